package com.jalmelio.downloader.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Renames the file (or empty folder) to a unique name first and deletes it under that name, so a
     * file that is still open somewhere never blocks a new file of the old name. Returns true when
     * it is gone.
     */
    public static boolean deleteFileSafely(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File tmp = new File(file.getParentFile(),
                file.getName() + "." + System.currentTimeMillis() + ".del");
        if (file.renameTo(tmp)) {
            return tmp.delete();
        }
        return file.delete();
    }
}
