/*
 * Sends device and app details to a collection server and posts multipart forms. sendCollectData
 * wraps one JSON item with a block of device facts, encrypts it with the given key, passes it
 * through AppInfoUtils.compress and prefixes an auth head built from the same key. It then POSTs
 * the bytes and reports whether the server answered 200. Device identifiers and screen size are
 * read on the first call and kept in static fields for later calls. postMultipart is independent:
 * it writes form fields and file parts by hand and returns the response body as text, or "" on
 * failure.
 */
package com.nornedex.infomation.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nornedex.infomation.R;
import com.nornedex.infomation.utils.DesEncryptor;
import com.nornedex.infomation.utils.DisplayUtils;
import com.nornedex.infomation.utils.JsonArrayWrapper;
import com.nornedex.infomation.utils.JsonBuilder;
import com.nornedex.infomation.utils.MultipartPart;
import com.nornedex.infomation.utils.NetworkUtils;
import com.nornedex.infomation.utils.RequestSigner;
import com.nornedex.infomation.utils.SystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class NetworkReporter {
	/**
	 * Filled on first use by sendCollectData and kept for the life of the process.
	 */
	private static String imei = null;
	private static String macAddress = null;
	private static String androidId = null;
	/**
	 * 0 means the size has not been read yet; see the check in sendCollectData.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0; 
    
    /**
     * The class lock serialises calls, so the cached fields are not filled by two calls at once.
     */
    public synchronized static boolean sendCollectData(Context context,JSONObject dataContent,String key) {
		boolean ret = false;
		byte[] bytesAuthHead;
		NetworkUtils.NetStatus netstatus;
		try {
			// Any failure in this block, including building the auth head, returns false before
			// the network is touched.
			bytesAuthHead = RequestSigner.buildAuthHead(key, context);	
			netstatus = NetworkUtils.getNetStatus(context);
			if (imei == null) {imei = SystemInfo.getDeviceId(context);}
			if (androidId == null) {androidId = SystemInfo.getAndroidId();}
			if(macAddress ==null){macAddress = SystemInfo.getWifiMacAddress(context);}
		} catch (Exception e) {
			return ret;
		}
		// With no network nothing is sent and false is returned.
		if(netstatus != NetworkUtils.NetStatus.noNetStatus){// wifi or gprs has reachable
			try {
				int versionCode = 0;
				String versionName =null;
				PackageManager manager;
				// If the package lookup fails, vcode is sent as 0 and ver as null.
				try {
					manager = context.getPackageManager();
					PackageInfo info = manager.getPackageInfo(
							context.getPackageName(), 0);
					versionCode = info.versionCode;				
					versionName = info.versionName;				
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// A width below 1 means the size was never read; height is read in the same step,
				// so both are cached together.
				if (screenWidth < 1) {
					screenWidth = DisplayUtils.getScreenWidth();
					screenHeight = DisplayUtils.getScreenHeight();
				}
				String mChild;
				try {
					mChild = context.getString(R.string.t_market_theme_manager_child);
				} catch (Exception e) {
					// Used when the resource cannot be read.
					mChild = "new-applauncher";
				}
				JsonBuilder base = new JsonBuilder();
				base.put("imei", imei);
				base.put("model", Build.MODEL);
				base.put("manufacturer", Build.MANUFACTURER);
				base.put("androidsdk", Build.VERSION.SDK_INT);
				base.put("display", screenWidth + "*" + screenHeight);
				base.put("install",
						AppPreferences.getInstance(context)
								.getCmFirstInstallTime());
				base.put("child", mChild);
				base.put("timestamp", System.currentTimeMillis());
				base.put("net", netstatus);
				base.put("mac", macAddress);
				base.put("androidid", androidId);
				base.put("ipaddr", SystemInfo.getLocalIpAddress());
				base.put("ver", versionName);
				base.put("vcode", versionCode);

				// content is always an array, here holding exactly the one item passed in.
				JsonArrayWrapper itemWrapper = new JsonArrayWrapper();
				itemWrapper.put(dataContent);

				JsonBuilder itemsData = new JsonBuilder();
				itemsData.put("base", base);
				itemsData.put("content", itemWrapper);
				// The same key feeds both the auth head and this encryption.
				byte[] bytesEncryptData = DesEncryptor.encryptString(
						itemsData.toString(), key);
				if (null != bytesEncryptData) {
					bytesEncryptData = AppInfoUtils.compress(bytesEncryptData);
				}

				// The body is the auth head bytes first, then the encrypted and compressed
				// payload, in that order.
				byte[] reqBody = AppInfoUtils.concatBytes(bytesAuthHead,
						bytesAuthHead.length, bytesEncryptData,
						bytesEncryptData.length);
                
                String url = "http://alc.newsapp.example/collect/?app=YOUR_APP_ID&key=YOUR_APP_KEY";
    			URL httpUrl = new URL(url);
    			HttpURLConnection urlConnection = (HttpURLConnection) httpUrl.openConnection();
    			urlConnection.setConnectTimeout(5*1000);
    			urlConnection.setRequestMethod("POST");
    			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    			urlConnection.setRequestProperty("Content-Length", reqBody.length+"");
    			urlConnection.setDoOutput(true);        			
    			try {
    				OutputStream os = urlConnection.getOutputStream();
    				os.write(reqBody);
    				os.close();
    				// The body is fully written before the response is read; only code 200 counts
    				// as success, so any other code, even another 2xx, gives false.
    				ret = urlConnection.getResponseCode() == 200;
    			} finally {
    				// Runs whether writing or reading succeeded or threw.
    				urlConnection.disconnect();
    			}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException  e){
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return ret;
	}
    
	public static String postMultipart(String urlServer,
			Map<String, String> param, MultipartPart[] files) {
		HttpURLConnection conn = null;
		InputStream inputStream;
		String result=null;
		try {
			java.net.URL url = new URL(urlServer);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Waits up to 10 s to connect and 20 s on each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			String MULTIPART_FORM_DATA = "multipart/form-data";
			// The header carries the bare boundary; each part begins with it prefixed by "--", and
			// the body ends with it followed by "--".
			String BOUNDARY = "---------7d4a6d158c9";
			String MULTIPART_BOUNDARY = "--" + BOUNDARY;
			conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
					+ "; boundary=" + BOUNDARY);
			// 建立文件上传流
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// Each entry becomes one text part with its value encoded as UTF-8; a null param map
			// throws here and ends in the outer catch, returning "".
			Iterator<String> iter = param.keySet().iterator();
			try {
				while (iter.hasNext()) {
					String key = iter.next();
					String values = param.get(key);
					dos.writeBytes(MULTIPART_BOUNDARY + "\r\n");
					dos.writeBytes("Content-Disposition: form-data; name=\""
							+ key + "\"" + "\r\n");
					dos.writeBytes("\r\n");
					dos.write(values.getBytes("UTF-8"));
					dos.writeBytes("\r\n");
				}
			} catch (Exception e) {
				throw e;
			}
			// A null array and null entries are skipped, so a form with only fields still closes
			// properly.
			if (null != files) {
				for (MultipartPart filebean : files) {
					if (null != filebean) {
						dos.writeBytes(MULTIPART_BOUNDARY + "\r\n");
						dos.writeBytes("Content-Disposition: form-data; name=\""
								+ filebean.getLabel()
								+ "\"; filename=\"" + filebean.getFileName() + "\"" + "\r\n");
						// Every file is declared as application/octet-stream whatever its name;
						// the two CRLFs that follow end this header line and add the blank line
						// before the content.
						dos.writeBytes("Content-Type: "
								+ "application/octet-stream");
						dos.writeBytes("\r\n");
						dos.writeBytes("\r\n");
						dos.write(filebean.readBytes());
						dos.writeBytes("\r\n");
					}
				}
			}
			// The closing delimiter; without the trailing "--" the form would not be terminated.
			dos.writeBytes(MULTIPART_BOUNDARY + "--" + "\r\n");
			dos.flush();
			// 读取反馈数据
			inputStream = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
				bos.write(buffer, 0, len);
			}
			dos.close();
			inputStream.close();
			// Decodes the collected bytes with the platform default charset.
			result = bos.toString();

		} catch (Exception e) {
			e.printStackTrace();
			// Failures return "" rather than null.
			result = "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
