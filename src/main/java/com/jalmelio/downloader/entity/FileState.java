package com.jalmelio.downloader.entity;

/**
 * State of a download, stored by name in the record's file_state column.
 */
public enum FileState {
    STATE_UNKNOW,
    STATE_PENDING,
    STATE_DOWNLOADING,
    STATE_PAUSE,
    STATE_CANCEL,
    STATE_FAIL,
    STATE_SUCCESS
}
