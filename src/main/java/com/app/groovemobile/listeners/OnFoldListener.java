/*
 * Pair of callbacks marking the start and the end of a fold.
 */
package com.app.groovemobile.listeners;

public interface OnFoldListener {
    void onStartFold();
    void onEndFold();
}
