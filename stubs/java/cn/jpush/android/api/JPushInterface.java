package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for JPush's JPushInterface, which isn't served: a push service that reaches no server.
 * It keeps the tags, the alias and the stopped/resumed state set on it (in its own shared
 * preferences) and gives a registration id made from the device's and the app's ids. It never shows
 * a notification.
 */
public class JPushInterface {

    private static final String PREFERENCES_NAME = "jpush_stand_in";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_ALIAS = "alias";

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Clears the notifications JPush showed: the stand-in shows none. */
    public static void clearAllNotifications(Context context) {
    }

    public static void stopPush(Context context) {
        preferences(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        preferences(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return preferences(context).getBoolean(KEY_STOPPED, false);
    }

    /** Replaces the device's tags; sequence numbers the request, as in the SDK. */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        preferences(context).edit()
                .putStringSet(KEY_TAGS, tags == null ? new HashSet<String>() : new HashSet<>(tags))
                .apply();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        preferences(context).edit().putString(KEY_ALIAS, alias).apply();
    }

    /** A 19-character id derived from the device's Android id (or build) and the app's package. */
    public static String getRegistrationID(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null || device.isEmpty()) {
            device = Build.FINGERPRINT;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((device + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (byte b : digest) {
                id.append(String.format("%02x", b & 0xff));
            }
            return id.substring(0, 19);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
