/*
 * Collects device identifiers and network details, returning an empty string where a lookup fails
 * rather than throwing. The Wi-Fi MAC lookup falls back from the Wi-Fi service to the wlan0
 * interface and finally to a randomly generated address, so its result can differ between calls.
 * The telephony service is cached in a static field after the first request.
 */
package com.nornedex.infomation.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nornedex.infomation.application.MyApplication;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.http.conn.util.InetAddressUtils;

public class SystemInfo {
    private static TelephonyManager telephonyManager;

    private static TelephonyManager getTelephonyManager(Context context) {
        // The manager is obtained from whichever context is passed first and reused afterwards.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            deviceId = getTelephonyManager(context).getDeviceId();
        } catch (SecurityException e) {
            deviceId = "";
        } catch (Exception e) {
            deviceId = "";
        }
        // The telephony call can return null or throw, for example without phone-state permission;
        // both become "".
        return deviceId == null ? "" : deviceId;
    }

    public static String getWifiMacAddress(Context context) {
        String mac = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            // The Wi-Fi service is queried only if the app holds ACCESS_WIFI_STATE; otherwise mac
            // stays "" and the fallback runs.
            if (packageManager.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context
                    .getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                mac = wifiManager.getConnectionInfo().getMacAddress();
            }
        } catch (Exception ex) {
            mac = "";
        }

        // An empty result or the fixed address compared here both switch to reading wlan0.
        if (TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equals(mac)) {
            mac = getWlan0MacAddress();
        }
        return mac;
    }

    //通过 wlan0 网卡读取WiFi的MAC地址
    public static String getWlan0MacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the first interface named wlan0, ignoring case, is used.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A missing hardware address returns "" here rather than a random one.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte is printed as two uppercase hex digits followed by a colon, and
                    // negative bytes print unsigned, so {0x0A, (byte) 0xB1} gives 0A:B1: before
                    // the trailing colon is removed.
                    mac.append(String.format("%02X:", b));
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ex) {
        }

        //如果上面不能正常取到WiFi的MAC地址，这里使用一个随机生成的MAC地址替代。
        return generateRandomMac();
    }

    //随机生成一个6段的MAC地址替代
    private static String generateRandomMac() {
        StringBuilder builder = new StringBuilder();
        // Builds six random byte values as hex pairs joined by colons, so values 10 and 255 become
        // 0A:FF after upper-casing; the address is new on every call.
        for (int i = 0; i < 6; i++) {
            builder.append(String.format("%02x", new Random().nextInt(256)));
            if (i != 5) {
                builder.append(":");
            }
        }
        return builder.toString().toUpperCase();
    }

    /**
     * 获取ip地址
     *
     * @return 第一个非回环的IPv4地址，取不到时返回 ""
     */
    public static String getLocalIpAddress() {
        String ipAddress = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            // Returns the first non-loopback address whose text is IPv4, in the order the
            // interfaces are enumerated; IPv6 addresses are skipped.
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (isIPv4) {
                            return sAddr;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ipAddress = "";
        } catch (Exception ex) {
            ipAddress = "";
        }
        return ipAddress;
    }

    /**
     * @return ANDROID_ID "" if error
     */
    public static String getAndroidId() {
        String result = "";

        try {
            // Reads ANDROID_ID through the application's context, so MyApplication must be
            // initialised; any exception leaves the result as "".
            result += Settings.Secure.getString(MyApplication.getInstance().getApplicationContext()
                    .getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        return result;
    }
}
