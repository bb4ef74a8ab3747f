/*
 * An OkHttp interceptor that swaps each request body for an encrypted, compressed form before
 * sending. The body is read into memory and DES-encrypted with a fresh random 8-character
 * password, then deflated. The password itself is RSA-encrypted and placed in front of that
 * payload. The rebuilt POST goes to the same URL as application/octet-stream. If any step, or the
 * call itself, throws, a local empty 400 response is returned instead.
 */
package com.jalmelio.sdk.statistics.model.http.interceptor;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import com.jalmelio.sdk.statistics.crypto.DES;
import com.jalmelio.sdk.statistics.crypto.RSA;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.zip.DeflaterOutputStream;

public class EncryptInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Buffer requestBuffer = new Buffer();
        // This runs outside the try, so an IOException from writing the body propagates rather
        // than becoming the 400 response.
        request.body().writeTo(requestBuffer);

        Response response;
        try {
            byte[] content = requestBuffer.readByteArray();

            // A new password is generated for every request, and its bytes are the DES key
            // material.
            String password = getRandomString(8);
            byte[] encryptedContent = new DES().encrypt(content, password.getBytes());

            byte[] requestPassword = new RSA().encrypt(password);
            // Layout of the sent body: the RSA-encrypted password bytes first, then the deflated
            // ciphertext, because mergeBytes puts its second argument first.
            byte[] requestContent = mergeBytes(compress(encryptedContent), requestPassword);

            Request newRequest = request.newBuilder().url(request.url()).post(RequestBody.create(MediaType.parse("application/octet-stream"), requestContent)).build();
            response = chain.proceed(newRequest);
        } catch (Throwable throwable) {
            // Built locally with no network round trip, so callers see isSuccessful() as false.
            response = new Response.Builder().code(400).protocol(Protocol.HTTP_1_1).request(request).body(ResponseBody.create(MediaType.parse("application/octet-stream"), new byte[0])).message("").build();
        }

        return response;
    }

    /**
     * Returns second followed by first. For example, first of length 3 and second of length 2 give
     * s0 s1 f0 f1 f2.
     */
    private byte[] mergeBytes(byte[] first, byte[] second) {
        byte[] result = new byte[first.length + second.length];
        for (int i = 0; i < second.length; i++) {
            result[i] = second[i];
        }
        for (int i = 0; i < first.length; i++) {
            result[second.length + i] = first[i];
        }
        return result;
    }

    /**
     * Each character is drawn uniformly from the 36 lowercase letters and digits.
     */
    private String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(str.length());
            char charAt = str.charAt(number);
            sb.append(charAt);
        }
        return sb.toString();
    }

    private byte[] compress(byte[] data) throws Exception {
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        compress(input, output);

        // The bytes are complete here only because the helper closed the DeflaterOutputStream,
        // which writes the final deflate data.
        byte[] result = output.toByteArray();
        output.flush();
        output.close();
        input.close();

        return result;
    }

    private void compress(InputStream is, OutputStream os) throws Exception {
        // Writes zlib-format deflate data using the default Deflater, copying input in 1024-byte
        // chunks.
        DeflaterOutputStream dos = new DeflaterOutputStream(os);
        int count;
        byte data[] = new byte[1024];
        while ((count = is.read(data)) != -1) {
            dos.write(data, 0, count);
        }
        dos.flush();
        // close() finishes compression and also closes os.
        dos.close();
    }
}
