package com.jalmelio.downloader;

import android.os.Environment;

/**
 * Folders of the downloader. Both end with a separator, because FileDownloader appends file names
 * to them as strings.
 */
public class Constants {

    /**
     * Default target folder of a FileEntity that names none.
     */
    public static final String JALMELIO_DOWNLOAD_FOLDER_COMMON_FILE =
            Environment.getExternalStorageDirectory() + "/jalmelio/download/";

    /**
     * Folder of the crash logs FileDownloader writes when a download fails.
     */
    public static final String JALMELIO_FOLDER_ERROR_LOG =
            Environment.getExternalStorageDirectory() + "/jalmelio/log/";
}
