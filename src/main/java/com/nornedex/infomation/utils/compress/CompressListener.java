package com.nornedex.infomation.utils.compress;

import java.io.File;

/**
 * Called on the main thread: onStart before the work, then onSuccess with the file to use (the
 * compressed copy, or the original when it needed no compression) or onError.
 */
public interface CompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
