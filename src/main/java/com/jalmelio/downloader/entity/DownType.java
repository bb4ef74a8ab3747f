package com.jalmelio.downloader.entity;

/**
 * Kind of a download. It decides how the task reports (AD_BROADCAST by broadcast, the others
 * through their Callback) and whether its record survives the end of the download (AD and
 * AD_BROADCAST records stay).
 */
public enum DownType {
    AD,
    AD_BROADCAST,
    THEME,
    PLUGIN,
    PHOTO,
    OTHER
}
