package com.app.groovemobile.services;

/**
 * AudioFocusHelper calls these when the system changes audio focus.
 */
public interface MusicFocusable
{
    /**
     * Signals that audio focus was gained.
     */
    public void onGainedAudioFocus();

    /**
     * Signals that audio focus was lost.
     *
     * @param canDuck
     *            If true, audio can continue at a low volume
     */
    public void onLostAudioFocus(boolean canDuck);
}
