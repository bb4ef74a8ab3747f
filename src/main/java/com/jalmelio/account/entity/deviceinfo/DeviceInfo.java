/*
 * Collects device, app-package, network and channel facts for one process-wide instance, loading
 * most values lazily on first request and caching them in fields. getInstance must be called
 * first: init keeps the first Context and opens the preference file that the identifier fallbacks
 * and sub-channel use. IMEI, IMSI and ANDROID_ID fall back to a stored value, or else to a newly
 * generated one that is saved, so they are never empty. getSummary bundles IMEI, version and
 * channel into a DeviceSummaryEntity once, and getSummaryString serializes it with Gson.
 */
package com.jalmelio.account.entity.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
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
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 手机基本参数，包括：
 * <pre>
 *     1.手机设备基本信息，IMEI，IMSI，ANDROID_ID等
 *     2.当前apk包信息，版本号，First Install Time取除
 *     3.当前联网类型，2G, 3G, WIFI, DISCONNECT 等
 *     4.渠道号
 * </pre>
 */
public class DeviceInfo {
    /**
     * account sharePreference文件
     */
    public static final String GROWTH_SP_FILE = "account_preference";


    /**
     * Values returned by getNetworkTypeName; disconnect is also returned when the connectivity
     * service is unavailable.
     */
    public static final String NETWORK_TYPE_2G = "2g";
    public static final String NETWORK_TYPE_3G = "3g";
    public static final String NETWORK_TYPE_WIFI = "wifi";
    public static final String NETWORK_TYPE_WAP = "wap";
    public static final String NETWORK_TYPE_DISCONNECT = "disconnect";
    public static final String NETWORK_TYPE_UNKNOWN = "unknown";


    /**
     * Holder idiom: the JVM creates the instance only when getInstance first touches this class,
     * and class initialization runs once even under concurrent callers.
     */
    private static class SingletonHolder {
        static final DeviceInfo instance = new DeviceInfo();
    }

    /**
     * Every call goes through init, but only the Context from the first call is stored; later
     * contexts are ignored and the same instance is returned.
     */
    public static DeviceInfo getInstance(Context mContext) {
        return SingletonHolder.instance.init(mContext);
    }

    private Context mContext;

    private boolean isInitialized = false;

    /**
     * isInitialized is read and set under this object's lock, so only the first call runs this
     * block and later callers see the preferences it set.
     */
    private synchronized DeviceInfo init(Context mContext) {

        if (!isInitialized) {
            this.mContext = mContext;
            isInitialized = true;

            // Generated identifiers and the sub-channel live in this file, so they survive process
            // restarts; every method that reads mPreferences depends on this line having run.
            mPreferences = mContext.getSharedPreferences(GROWTH_SP_FILE, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        }

        return this;

    }

    /**
     * @return String类型的Json
     */
    public String getSummaryString() {
        Log.e("ZGP", "DeviceInfo-->getSummaryString()");
        return new Gson().toJson(getSummary());
    }

    private DeviceSummaryEntity summary;

    public DeviceSummaryEntity getSummary() {

        // The summary is built once and reused, so a later change to a source value, such as a
        // channel retried after a failed lookup, is not reflected; the check is not synchronized.
        if (summary != null) return summary;
        summary = new DeviceSummaryEntity();
        summary.imei = getImei();
        summary.ver = getVersionName();
        summary.vcode = getVersionCode();
        summary.channel = getChannel();

        return summary;
    }


    /**
     * -1 means not loaded yet; while it stays -1, for example after a failed package lookup,
     * getFistInstallTime repeats the lookup on each call.
     */
    private long firstInstallTime = -1L;


    private String model = android.os.Build.MODEL;


    private String release = android.os.Build.VERSION.RELEASE;

    private String manufacturer = Build.MANUFACTURER;

    private int sdk = Build.VERSION.SDK_INT;
    private String imei;
    private String imsi;

    private String androidId;

    private String netType;
    private String versionName;
    /**
     * 0 means not loaded, so an app whose real versionCode is 0 repeats the package lookup on
     * every getVersionCode call.
     */
    private int versionCode;

    private String channel;
    private SharedPreferences mPreferences;
    private String subChannel;

    /**
     * 获取联网类型，包括wifi以及2g，3g，wap类型
     *
     * @return 联网类型的字符串表示
     *
     *         <pre>
     *         <p/>
     *         联网类型有：
     *         disconnect
     *         wifi
     *         2g
     *         3g
     *         wap
     *         unknown
     *         </pre>
     */
    public String getNetworkTypeName() {

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        String typeName = "unknown";

        if (connectivityManager == null) {// 系统Service不可用时
            typeName = "disconnect";
            return typeName;
        }

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            typeName = "disconnect";
        } else if (info.isConnected()) {
            typeName = info.getTypeName();
            if ("WIFI".equalsIgnoreCase(typeName)) {
                typeName = NETWORK_TYPE_WIFI;
            } else if ("MOBILE".equalsIgnoreCase(typeName)) {
                // A non-empty http.proxyHost system property is treated as a WAP connection;
                // otherwise the radio type decides, e.g. an active MOBILE network on LTE with no
                // proxy gives "3g".
                if (TextUtils.isEmpty(System.getProperty("http.proxyHost"))) {
                    typeName = isFastMobileNetwork(mContext) ? NETWORK_TYPE_3G : NETWORK_TYPE_2G;
                } else {
                    typeName = NETWORK_TYPE_WAP;
                }
            } else {
                typeName = NETWORK_TYPE_UNKNOWN;
            }
        } else {
            typeName = NETWORK_TYPE_DISCONNECT;
        }
        return typeName;
    }

    /**
     * whether the network is disconnected
     *
     * @return true if there is no connected network
     */
    public boolean disConnectNetWork() {
        return getNetworkTypeName() == NETWORK_TYPE_DISCONNECT;
    }

    /**
     * EVDO, HSPA-family, UMTS, EHRPD and LTE count as fast; 1xRTT, CDMA, EDGE, GPRS, IDEN and any
     * type not listed here return false.
     */
    private static boolean isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return false;
        }
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            default:
                return false;
        }
    }


    /**
     * One ensureTelephonyManager call fills both imei and imsi, so calling getImei also loads the
     * value getImsi returns.
     */
    public String getImei() {
        if (imei == null) {
            ensureTelephonyManager();
        }
        return imei;
    }


    public String getImsi() {
        if (imsi == null) {
            ensureTelephonyManager();
        }
        return imsi;
    }


    public String getAndroidID() {
        if (androidId == null) {
            androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);
            // An empty ANDROID_ID is replaced through the same stored-or-generated fallback that
            // the IMEI and IMSI use.
            androidId = genKeyWithNotEmpty("androidId", androidId);
        }
        return androidId;
    }


    public String getVersionName() {
        if (versionName == null) {
            ensurePackageInfo();
        }
        return versionName;
    }


    public int getVersionCode() {
        if (versionCode == 0) {
            ensurePackageInfo();
        }
        return versionCode;
    }


    public void setSubChannel(String subChannel) {
        // commit writes synchronously; the value is read back from preferences on each
        // getSubChannel call rather than kept in the subChannel field.
        mPreferences.edit().putString("subChannel", subChannel).commit();
    }

    public String getSubChannel() {
        return mPreferences.getString("subChannel", null);
    }

    /**
     * Reads the CHANNEL meta-data entry from the manifest; a missing or empty entry yields
     * "default", while a failed package lookup leaves channel null so the next call tries again.
     */
    public String getChannel() {
        if (channel == null) {
            ApplicationInfo ai;
            try {
                ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                channel = ai.metaData == null ? null : ai.metaData.getString("CHANNEL"); // 读取渠道号
                if (TextUtils.isEmpty(channel)) {
                    channel = "default";
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return channel;
    }


    public long getFistInstallTime() {
        if (firstInstallTime == -1)
            ensurePackageInfo();
        return firstInstallTime;
    }

    private String mac;

    public String getMacAddress() {
        // Any non-null result is cached, including an empty string from the file fallback; only
        // null leads to another lookup.
        if (this.mac != null) return this.mac;

        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        this.mac = wifiManager.getConnectionInfo().getMacAddress();

        // When WifiManager reports no address, the interface address is read from sysfs instead.
        if (TextUtils.isEmpty(this.mac)) {
            this.mac = getMacAddressByFile();
        }

        return this.mac;
    }

    /**
     * A single PackageInfo lookup fills versionName, versionCode and firstInstallTime together; on
     * NameNotFoundException all three keep their previous values.
     */
    private void ensurePackageInfo() {
        PackageManager pm = mContext.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            firstInstallTime = pi.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备屏幕分辨率
     */
    private String getDpi() {
        int screenW = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenH = Resources.getSystem().getDisplayMetrics().heightPixels;
        return String.valueOf(screenW) + "*" + String.valueOf(screenH);
    }

    private void ensureTelephonyManager() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The IMEI is resolved before the subscriber lookup, and both are passed through
        // genKeyWithNotEmpty under separate keys.
        String deviceId = tm.getDeviceId();
        imei = genKeyWithNotEmpty("imei", deviceId);

        try {
            // Any exception from getSubscriberId is swallowed, which leaves imsi null, and the
            // fallback below then supplies a stored or generated value.
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            //ignore.
        }

        imsi = genKeyWithNotEmpty("imsi", imsi);

    }

    /**
     * Fallback chain: a non-empty value is returned as-is; otherwise the value stored under key is
     * used; if that is empty too, ShortUUID.generate() is stored and returned. Example: an empty
     * deviceId on first run saves a generated value under "imei", and later runs with an empty
     * deviceId return that same saved value.
     */
    private String genKeyWithNotEmpty(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            value = mPreferences.getString(key, null);
            if (TextUtils.isEmpty(value)) {
                value = ShortUUID.generate();
                mPreferences.edit().putString(key, value).commit();
            }
        }
        return value;
    }

    /**
     * Tries the wlan0 address file, then eth0; returns "" if neither opens or reading throws, and
     * null if the opened file has no first line, since readLine returns null at end of stream.
     */
    private String getMacAddressByFile() {
        String result = "";

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/sys/class/net/" + "wlan0" + "/address");
        } catch (FileNotFoundException e) {
            try {
                fileReader = new FileReader("/sys/class/net/" + "eth0" + "/address");
            } catch (FileNotFoundException errE) {
                //ignore
            }
        }

        if (fileReader != null) {
            try {
                bufferedReader = new BufferedReader(fileReader, 1024);
                result = bufferedReader.readLine();
            } catch (IOException e) {
                //ignore
            } finally {
                // Both readers are closed in finally so the file handle is released even when
                // readLine throws.
                if (fileReader != null) {
                    try {
                        fileReader.close();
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
        return result;
    }
}
