/*
 * Wraps the system audio manager to request and release music focus with this object as listener,
 * and translates focus changes into calls on a MusicFocusable. requestFocus and abandonFocus
 * return true only when the system answers granted.
 */
package com.app.groovemobile.services;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
    AudioManager mAM;
    MusicFocusable mFocusable;

    public AudioFocusHelper(Context ctx, MusicFocusable focusable)
    {
        mAM= (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        mFocusable=focusable;
    }

    public boolean requestFocus()
    {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus()
    {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // With no focusable set, every change is ignored.
        if(this.mFocusable == null) return;
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;

            // Permanent and transient losses both report no ducking; only the can-duck case lets
            // the focusable keep playing quietly, and other codes such as transient gains fall to
            // default and do nothing.
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocusable.onLostAudioFocus(false);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                break;

            default:
                break;
        }

    }
}
