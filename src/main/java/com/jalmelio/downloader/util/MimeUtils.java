package com.jalmelio.downloader.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME type and file extension lookups, through the platform's MimeTypeMap.
 */
public class MimeUtils {

    /**
     * "apk" gives "application/vnd.android.package-archive"; an empty or unknown extension gives
     * null.
     */
    public static String guessMimeTypeFromExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        return MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    /**
     * Takes a Content-Type value, parameters included ("image/png; charset=binary" gives "png");
     * an empty or unknown type gives null.
     */
    public static String guessExtensionFromMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        int end = mimeType.indexOf(';');
        String type = (end >= 0 ? mimeType.substring(0, end) : mimeType).trim()
                .toLowerCase(Locale.US);
        if (type.length() == 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
    }
}
