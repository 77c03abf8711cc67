/*
 * Plays media on this device for a media route through a single Android MediaPlayer, turning
 * media-route control intents into player calls and reporting item status back to the router. A
 * play request resets the player and prepares it asynchronously, so the work is finished in
 * onPrepared, which seeks to the requested start, starts playback and only then registers the
 * completion listener. The fields mItemId, mStartPosition and mState carry state between these
 * callbacks and are read by getStatus to build each status bundle. Audio focus is requested on
 * select and given up on unselect, and onRelease frees the player.
 */
package com.app.groovemobile.cast.dlna.upnp.local;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouteProvider;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import java.io.IOException;

public class Controller extends MediaRouteProvider.RouteController implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private static final String TAG = "Controller";
    private final String mRouteId;
    private Context mContext;
    /**
     * Created with the controller and reused for every item: reset before each play and released
     * in onRelease.
     */
    private MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Data string of the item now loaded; getStatus reports full status only for a request whose
     * item id equals it.
     */
    private String mItemId;
    /**
     * Start offset from the play intent, applied in onPrepared; 0 means play from the start.
     */
    private long mStartPosition;
    /**
     * A MediaItemStatus playback-state constant, set by each control action and by the prepared
     * and completion callbacks.
     */
    private int mState;
    private AudioManager mAudio;

    AudioManager.OnAudioFocusChangeListener mFocusListener;

    public Controller(String routeId, Context context) {
        mContext = context;
        mRouteId = routeId;
        mAudio = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // The stream type is set here, before any data source is set on the player.
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Only the prepared listener is fixed here; onPrepared attaches the completion listener
        // once playback has started.
        mPlayer.setOnPreparedListener(this);
    }

    @Override
    public void onRelease() {
        mPlayer.release();
    }

    @Override
    public void onSelect() {
        mAudio.requestAudioFocus(mFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onUnselect() {
        mAudio.abandonAudioFocus(mFocusListener);
    }

    @Override
    public void onSetVolume(int volume) {
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Override
    public void onUpdateVolume(int delta) {
        int volume = mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Adds the delta to the current music stream volume and passes the sum to AudioManager as
        // is, e.g. volume 5 with delta -2 sets 3.
        int newVolume = volume + delta;
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    }

    @Override
    public boolean onControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) {
        final String sessionId = intent.getStringExtra(MediaControlIntent.EXTRA_SESSION_ID);
        final String itemId = intent.getStringExtra(MediaControlIntent.EXTRA_ITEM_ID);

        if (intent.getAction().equals(MediaControlIntent.ACTION_PLAY)) {
            try {
                // The player may be in any state from the last item, so it is reset before a new
                // data source is set.
                mPlayer.reset();
                mPlayer.setDataSource(mContext, intent.getData());
                // prepareAsync returns at once, so the state is BUFFERING until onPrepared
                // switches it to PLAYING.
                mPlayer.prepareAsync();
                mItemId = intent.getDataString();
                mStartPosition = intent.getLongExtra(MediaControlIntent.EXTRA_ITEM_CONTENT_POSITION, 0);
                mState = MediaItemStatus.PLAYBACK_STATE_BUFFERING;
                // mItemId is passed as the requested id, so the item check in getStatus matches
                // and the reply is a full BUFFERING status.
                getStatus(mItemId, mRouteId, callback);
                return true;
            } catch (IllegalArgumentException e) {
                // If the source is rejected, the state becomes ERROR and the method falls through
                // to return false with no result sent to the callback.
                mState = MediaItemStatus.PLAYBACK_STATE_ERROR;
                Log.d(TAG, "Failed to start playback", e);
            } catch (IOException e) {
                mState = MediaItemStatus.PLAYBACK_STATE_ERROR;
                Log.d(TAG, "Failed to start playback", e);
            }
        } else if (intent.getAction().equals(MediaControlIntent.ACTION_PAUSE)) {
            mPlayer.pause();
            mState = MediaItemStatus.PLAYBACK_STATE_PAUSED;
            getStatus(mItemId, mRouteId, callback);
            return true;
        } else if (intent.getAction().equals(MediaControlIntent.ACTION_RESUME)) {
            mPlayer.start();
            mState = MediaItemStatus.PLAYBACK_STATE_PLAYING;
            getStatus(mItemId, mRouteId, callback);
            return true;
        } else if (intent.getAction().equals(MediaControlIntent.ACTION_STOP)) {
            mPlayer.stop();
            mState = MediaItemStatus.PLAYBACK_STATE_CANCELED;
            getStatus(mItemId, mRouteId, callback);
            return true;
        } else if (intent.getAction().equals(MediaControlIntent.ACTION_SEEK)) {
            // The long position from the intent is cast to int for seekTo; the playback state is
            // left as it was.
            mPlayer.seekTo((int) intent.getLongExtra(
                    MediaControlIntent.EXTRA_ITEM_CONTENT_POSITION, 0));
            // Status here uses the intent's item id, so it is full only when that id equals the
            // current item.
            getStatus(itemId, sessionId, callback);
            return true;
        } else if (intent.getAction().equals(MediaControlIntent.ACTION_GET_STATUS)) {
            // A missing or different item id gets an INVALIDATED status.
            getStatus(itemId, sessionId, callback);
            return true;
        }

        // Any other action returns false, so the router treats the request as not handled.
        return false;
    }

    private void getStatus(String itemId, String sessionId, MediaRouter.ControlRequestCallback callback) {
        if (callback != null) {
            Bundle st;
            if (mItemId != null && mItemId.equals(itemId)) {
                st = new MediaItemStatus.Builder(
                        mState)
                        .setContentPosition(mPlayer.getCurrentPosition())
                        .setContentDuration(mPlayer.getDuration())
                        .setTimestamp(
                                SystemClock.elapsedRealtime())
                        .build().asBundle();
                st.putString(
                        MediaControlIntent.EXTRA_SESSION_ID,
                        mRouteId);
                st.putString(
                        MediaControlIntent.EXTRA_ITEM_ID,
                        mItemId);
            } else {
                st = new MediaItemStatus.Builder(
                        MediaItemStatus.PLAYBACK_STATE_INVALIDATED)
                        .build().asBundle();
            }
            callback.onResult(st);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mState = MediaItemStatus.PLAYBACK_STATE_FINISHED;
        // The listener is cleared once the item ends; onPrepared attaches it again for the next
        // item.
        mPlayer.setOnCompletionListener(null);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A song moved here mid-way goes on from where it was.
        if (mStartPosition > 0)
            mPlayer.seekTo((int) mStartPosition);
        mPlayer.start();
        mState = MediaItemStatus.PLAYBACK_STATE_PLAYING;
        // Attached after start so completion is reported only for an item that actually began
        // playing.
        mPlayer.setOnCompletionListener(this);
    }
}
