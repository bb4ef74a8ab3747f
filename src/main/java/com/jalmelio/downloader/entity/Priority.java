package com.jalmelio.downloader.entity;

/**
 * Priority of a download, stored by name.
 */
public enum Priority {
    NORMAL
}
