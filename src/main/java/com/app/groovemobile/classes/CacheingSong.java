package com.app.groovemobile.classes;

/**
 * The sender of a download's events: every OnDownloadedUpdatedListener callback passes the
 * CacheingSong that raised it. CacheWorker is one.
 */
public class CacheingSong {
}
