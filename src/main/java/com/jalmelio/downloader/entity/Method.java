package com.jalmelio.downloader.entity;

/**
 * HTTP method of a download request.
 */
public enum Method {
    GET,
    POST
}
