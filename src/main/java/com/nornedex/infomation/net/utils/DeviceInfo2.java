/*
 * Collects device and app details into a process-wide singleton and packs them into a
 * DeviceSummaryEntity or its Gson JSON. getInstance must be given a non-null context on the first
 * call, and only that first context is kept, as its application context. Each getter loads its
 * value on first use and caches it in a field. getSummary caches the whole entity, so later calls
 * return the same values, including the network type seen at that moment.
 */
package com.nornedex.infomation.net.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nornedex.infomation.R;
import com.nornedex.infomation.net.entity.DeviceSummaryEntity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备信息<br>
 */
public class DeviceInfo2 {

    /** context **/
    private Context context;

    /** Imei **/
    private String imei;

    /** Imsi **/
    private String imsi;

    /** android id **/
    private String androidId;

    /** version name **/
    private String versionName;

    /** version code **/
    private int versionCode;

    /**渠道号*/
    private String channel;

    /**用于存储MAC地址*/
    private String mac = "";

    /**记录安装时间*/
    private long installTime = -1;

    /**缓存的summary***/
    private DeviceSummaryEntity summary;

    /**
     * Build fields are read once, when the singleton is created, and copied into the summary as
     * they are.
     */
    private String model = android.os.Build.MODEL;
    private String release = android.os.Build.VERSION.RELEASE;
    private String manufacturer = android.os.Build.MANUFACTURER;
    private int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Guards init so only the first caller's context is stored; contexts passed later are ignored.
     */
    private boolean contextInitialized = false;

    /**
     * holder 单例
     */
    private static class DeviceInfoHolder {
        /**
         * instance
         */
        private final static DeviceInfo2 instance = new DeviceInfo2();
    }

    /**
     * Creates the singleton on first access through the holder class and binds its context on the
     * first call; that context must not be null, since init calls getApplicationContext on it.
     */
    public static DeviceInfo2 getInstance(Context context) {
        return DeviceInfoHolder.instance.init(context);
    }

    /**
     * 构造函数
     */
    private DeviceInfo2() {
    }

    /**
     * Synchronized so two first callers cannot both set the context. Keeping the application
     * context rather than the caller's context stops the singleton from holding on to a
     * shorter-lived component such as an Activity.
     */
    private synchronized DeviceInfo2 init(Context context) {
        if (!contextInitialized) {
            this.context = context.getApplicationContext();
            contextInitialized = true;
        }

        return this;
    }

    /**
     * Serializes the cached summary with a new Gson instance on each call, building the summary
     * first if needed.
     */
    public String toJson() {
        return new Gson().toJson(getSummary());
    }

    /**
     * Builds the summary on the first call and returns the same object afterwards, so later
     * changes such as a new network type are not reflected. Fields that failed to load keep
     * whatever their getters returned at that time: null, empty or -1.
     */
    public DeviceSummaryEntity getSummary() {
        if (summary != null) {
            return summary;
        }

        summary = new DeviceSummaryEntity();

        summary.imei = getImei();
        summary.imsi = getImsi();
        summary.androidId = getAndroidId();
        summary.mac = getMac();
        summary.ver = getVersionName();
        summary.vcode = getVersionCode();
        summary.channel = getChannel();
        summary.net = getNetworkType();
        summary.install = getInstallTime();
        summary.model = model;
        summary.manufacturer = manufacturer;
        summary.sdk = sdkVersion;
        summary.release = release;
        summary.dpi = getScreenResolution();

        return summary;
    }

    /**
     * Maps the active connection to a label: wifi; wap for mobile behind a proxy; 3g or 2g by
     * radio type; unknown for other types; disconnect otherwise. It reads live state on every call
     * and is not cached.
     */
    public String getNetworkType() {
        String networkType = "disconnect";
        ConnectivityManager connectManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectManager) {
            networkType = "disconnect";
        } else {
            // A null active network leaves the default value, disconnect.
            NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
            if (null != activeNetInfo) {
                if (activeNetInfo.isConnected()) {
                    String typeName = activeNetInfo.getTypeName();
                    if ("WIFI".equalsIgnoreCase(typeName)) {
                        networkType = "wifi";
                    } else if ("MOBILE".equalsIgnoreCase(typeName)) {
                        // On mobile, a non-empty http.proxyHost system property marks a proxied
                        // connection, which is reported as wap before the radio type is checked.
                        if (!TextUtils.isEmpty(System.getProperty("http.proxyHost"))) {
                            networkType = "wap";
                        } else {
                            if (is3GNetwork(context)) {
                                networkType = "3g";
                            } else {
                                networkType = "2g";
                            }
                        }
                    } else {
                        networkType = "unknown";
                    }
                } else {
                    networkType = "disconnect";
                }
            }
        }
        return networkType;
    }

    /**
     * Returns true for the radio types set to true below, and LTE is one of them, so a 4G link is
     * reported as 3g. A missing TelephonyManager, or any type not listed, gives false.
     */
    private static boolean is3GNetwork(Context context) {
        boolean result = false;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            result = false;
        } else {
            switch (tm.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    result = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    result = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    result = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    result = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    result = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    /**
     * 获取 Imei
     * @return Imei
     */
    public String getImei() {
        // imei and imsi load together. If an id is still null after loading, for example because a
        // permission is missing, each later call tries the load again.
        if (imei == null) {
            loadTelephonyIds();
        }

        return imei;
    }

    /**
     * 获取 Imsi
     * @return Imsi
     */
    public String getImsi() {
        if (imsi == null) {
            loadTelephonyIds();
        }

        return imsi;
    }

    /**
     * 获取 Android Id
     * @return Android Id
     */
    public String getAndroidId() {
        if (androidId == null) {
            // Settings.Secure lookup; a null result is fetched again on the next call.
            androidId = Settings.Secure.getString(context
                    .getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return androidId;
    }

    /**
     * 获取 Version Name
     * @return Version Name
     */
    public String getVersionName() {
        if (versionName == null) {
            loadPackageInfo();
        }

        return versionName;
    }

    /**
     * 获取 Version Code
     * @return Version Code
     */
    public int getVersionCode() {
        // Zero is the not-loaded marker, so an app whose version code really is 0 reloads package
        // info on every call.
        if (versionCode == 0) {
            loadPackageInfo();
        }

        return versionCode;
    }

    public String getChannel(){
        if(channel == null){
            // Read from an app string resource and cached after the first call.
            channel = context.getResources().getString(R.string.t_market_theme_manager_child);
        }
        return channel;
    }

    public long getInstallTime() {
        // -1 marks not loaded; loadPackageInfo sets this to the package's first install time in
        // milliseconds.
        if (installTime == -1) {
            loadPackageInfo();
        }
        return installTime;
    }

    public String getMac() {
        // mac starts as the empty string, so empty means not yet found, and a later call tries
        // again.
        if (!TextUtils.isEmpty(mac)){
            return mac;
        }

        try{
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager or connection info throws here; the catch swallows it and leaves
            // mac unchanged.
            String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
            mac = m_szWLANMAC;
            // An empty answer from WifiManager falls back to reading the sysfs address files.
            if (TextUtils.isEmpty(m_szWLANMAC)){
                mac = readMacAddress();
            }
        }catch(Exception e){
            // 获取失败时保留已有的值
        }


        return mac;
        
    }

    /**
     * Fills version name, version code and install time from one PackageManager lookup of this
     * app's own package. On failure all three keep their not-loaded markers, so their getters try
     * again.
     */
    private void loadPackageInfo() {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;

        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);

            versionName = pi.versionName;
            versionCode = pi.versionCode;
            installTime = pi.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the width and height in pixels from the system display metrics with '*'; for example,
     * 1080 wide and 1920 high give "1080*1920".
     */
    private String getScreenResolution() {
    	String separator = "*";
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        return String.valueOf(width) + separator + String.valueOf(height);
    }
    
    /**
     * 从 Telephony 中检索状态, 包括 IMEI 和 IMSI
     */
    private void loadTelephonyIds() {
        // A missing TelephonyManager or a refused permission throws here. The catch leaves the ids
        // null, so the getters call this again.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            imei = tm.getDeviceId();
            imsi = tm.getSubscriberId();
        } catch (Exception ex) {
            // 没有需要记录的东西
        }
    }

    /**
     * 从 /sys/class/net/wlan0/address 或 /sys/class/net/eth0/address 读取mac地址<br>
     * @return mac address
     */
    private String readMacAddress() {
        // Returns the empty string when neither file can be opened.
        String mac = "";

        FileReader wifiFileReader = null;
        FileReader etherFileReader = null;
        BufferedReader bufferedReader = null;

        try {
            // wlan0 is tried first; eth0 only when the wlan0 file cannot be opened.
            wifiFileReader = new FileReader("/sys/class/net/wlan0/address");
        } catch (FileNotFoundException err) {
            try {
                etherFileReader = new FileReader("/sys/class/net/eth0/address");
            } catch (FileNotFoundException err2) {
                // 无法读取mac地址
            }
        }

        FileReader mFileReader = null;

        if (wifiFileReader != null) {
            mFileReader = wifiFileReader;
        } else if (etherFileReader != null) {
            mFileReader = etherFileReader;
        }

        if (mFileReader != null) {
            try {
                bufferedReader = new BufferedReader(mFileReader, 1024);
                // Only the first line is read. readLine gives null on an empty file, so that case
                // returns null rather than "".
                mac = bufferedReader.readLine();
            } catch (IOException e) {
                // 读取失败时返回已读到的值
            } finally {
                // The reader and its buffered wrapper are each closed in their own try, so a
                // failure closing one does not skip the other.
                if (mFileReader != null) {
                    try {
                        mFileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return mac;
    }
}
