/*
 * Static helpers for package metadata, update requests and byte handling. buildUpdateUrl appends
 * the version code, channel, an auto-update flag, package name and SDK level as query parameters
 * to the base update address. getVersionCode, getVersionName and isPackageInstalled query
 * PackageManager and fall back to -1, an empty string or false. compress runs a byte array through
 * deflateStream, which writes zlib-format output through DeflaterOutputStream. The remaining
 * helpers build random strings, join byte arrays and read one-character flags.
 */
package com.nornedex.infomation.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.nornedex.infomation.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;

public class AppInfoUtils {

	public static String getUpdateUrl() {
		return "http://soft.vendor.example/json.php?do=Update";
	}

	public static int getVersionCode(Context ctx) {
		// ComponentName takes its package name from ctx, so this reads the caller's own package.
		ComponentName comp = new ComponentName(ctx, ctx.getClass());

		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			return pinfo.versionCode;
		} catch (Exception e) {
			// -1 stands for any failed lookup.
			return -1;
		}
	}

	public static String buildUpdateUrl(Context context, int autoUpdate) {
		String url = AppInfoUtils.getUpdateUrl();
		PackageManager pm = context.getApplicationContext().getPackageManager();
		// Each value keeps its default if the try block throws before assigning it, e.g.
		// version_code=0&channel=default.
		int vercode = 0;
		String channel = "default";
		int sdkVersion = 0;
		try {
			PackageInfo packageInfo = pm
					.getPackageInfo(context
							.getApplicationContext().getPackageName(), 0);
			vercode = packageInfo.versionCode;

			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			// The channel comes from a string resource, the same one getChannelName returns.
			channel = context.getString(R.string.t_market_theme_manager_child);

			// 获取sdk号
			sdkVersion = android.os.Build.VERSION.SDK_INT;
			// 获取imei
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			String imei = telephonyManager.getDeviceId();
			if (imei == null) {
				// bound1 is 10^14, so the generated value lies between 10^14 and 2×10^14 - 1 and
				// has 15 digits.
				int bound1 = (int) Math.pow(10, 14);

				Random randomMachine1 = new Random();

				imei = "" + (bound1 + randomMachine1.nextInt(bound1));
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception ex) {
		}
		// autoUpdate of 1 gives auto_update=true; any other value gives false.
		url += (("&version_code=" + vercode + "&channel="
				+ channel + "&auto_update=" + (autoUpdate == 1)) + "&packagename=" + context.getPackageName() + "&sys_ver_code=" + sdkVersion);

		return url;
	}

	/**
	 * 获取应用版本名
	 */
	public static String getVersionName(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String versionName = "";
		try {
			PackageInfo packageInfo = pm
					.getPackageInfo(context
							.getApplicationContext().getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (OutOfMemoryError e) {
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static boolean isPackageInstalled(Context context, String pkgName) {
		// A null or empty name returns false without any lookup.
		if (pkgName != null && !"".equals(pkgName)) {
			try {
				context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	public static boolean isFlagEnabled(String flags, int position) {
		// Reads one character as a flag: with "0110", position 1 gives true and position 0 gives
		// false. A negative or out-of-range position gives false.
		return flags != null && position >= 0 && flags.length() > position ? flags.charAt(position) == '1' : false;
	}

	public static String randomString(int length) {
		// 36 symbols, each equally likely per character. A length of 0 or less gives an empty
		// string.
		String possible = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuffer buffer = new StringBuffer();
		Random random = new Random();

		for (int i = 0; i < length; i++) {
			buffer.append(possible.charAt(random.nextInt(possible.length())));
		}

		return buffer.toString();
	}

	/**
	 * Copies the first l1 bytes of b1, then the first l2 bytes of b2; l1=2 and l2=3 give a 5-byte
	 * array. A length larger than its array throws ArrayIndexOutOfBoundsException.
	 */
	public static byte[] concatBytes(byte[] b1, int l1, byte[] b2, int l2) {
		byte[] b3 = new byte[l1 + l2];

		for (int i = 0; i < l1; i++) {
			b3[i] = b1[i];
		}

		for (int i = 0; i < l2; i++) {
			b3[l1 + i] = b2[i];
		}

		return b3;
	}

	public static byte[] compress(byte[] input) {
		InputStream is = new ByteArrayInputStream(input);
		byte[] output = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			deflateStream(is, baos);
			output = baos.toByteArray();
			baos.flush();
			baos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null rather than partial output.
			output = null;
		}

		return output;
	}

	public static void deflateStream(InputStream is, OutputStream os) throws Exception {
		DeflaterOutputStream dos = new DeflaterOutputStream(os);

		byte[] buffer = new byte[1024];

		int len;

		// Copies in chunks of up to 1024 bytes until read returns -1 at the end of the input.
		while ((len = is.read(buffer, 0, buffer.length)) != -1) {
			dos.write(buffer, 0, len);
		}

		dos.flush();
		// close finishes the deflate stream and also closes os. compress reads baos afterwards,
		// which a ByteArrayOutputStream allows.
		dos.close();
	}

	public static String getChannelName(Context context) {
		// Returns the same string resource that buildUpdateUrl sends as channel.
		return (String) context.getResources().getText(R.string.t_market_theme_manager_child);
	}
}
