/*
 * Single no-argument callback signalling that data collection has completed.
 */
package com.app.groovemobile.listeners;

public interface OnDataCollectedListener {
    void onDataCollected();
}
