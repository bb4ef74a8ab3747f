/*
 * Blocking helpers for the update check: one sends a GET with Apache HttpClient and returns the
 * raw response, and the other reads a response stream into a string.
 */
package com.nornedex.infomation.moduel.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.CoreConnectionPNames;

public class HttpUtils {

    public static HttpResponse httpGet(String url) throws ClientProtocolException, IOException, Exception {
        HttpClient mHtpc = new DefaultHttpClient();
        // Route through the JVM's proxy settings, as OkHttp and HttpURLConnection do.
        ((DefaultHttpClient) mHtpc).setRoutePlanner(new ProxySelectorRoutePlanner(
                mHtpc.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        // Waits at most 10 seconds for data on the socket. A new client is built on every call,
        // and the response entity is left for the caller to read.
        mHtpc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
        return mHtpc.execute(new HttpGet(url));
    }

    public static String readStream(InputStream in) {
        // Decodes with the platform default charset. Every line gets "\n" appended, including the
        // last, so "a\r\nb" becomes "a\nb\n". On a read error the text read so far is returned,
        // and the stream is closed in every case.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder builder = new StringBuilder();
        try {
            String line = null;

            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return builder.toString();
    }
}
