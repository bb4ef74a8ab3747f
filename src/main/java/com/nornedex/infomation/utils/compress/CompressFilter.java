package com.nornedex.infomation.utils.compress;

/**
 * Decides per image path whether it is compressed; a path it refuses is handed back as it is.
 */
public interface CompressFilter {
    boolean apply(String path);
}
