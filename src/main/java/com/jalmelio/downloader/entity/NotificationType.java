package com.jalmelio.downloader.entity;

/**
 * NO shows no notification for the download; PROGRESS shows its progress and its end state.
 */
public enum NotificationType {
    NO,
    PROGRESS
}
