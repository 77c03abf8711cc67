/*
 * Single callback fired once drawing is done.
 */
package com.app.groovemobile.listeners;

public interface OnDrawCompleteListener {
    void OnDrawDone();
}
