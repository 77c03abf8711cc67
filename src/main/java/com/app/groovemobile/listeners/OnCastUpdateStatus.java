/*
 * Single callback reporting a visibility update, with a flag saying whether it finishes.
 */
package com.app.groovemobile.listeners;

public interface OnCastUpdateStatus {
    void onVisibilityUpdate(boolean isFinish);
}
