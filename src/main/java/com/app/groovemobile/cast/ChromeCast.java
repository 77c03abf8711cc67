package com.app.groovemobile.cast;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.app.groovemobile.listeners.OnCastStatusUpdateListener;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.io.IOException;

/**
 * Plays on the Cast device of a MediaRouter route: connects to it through Google Play services,
 * launches the receiver app and drives its media channel (Cast.CastApi and RemoteMediaPlayer). The
 * connection, the player state and the end of each song go to the OnCastStatusUpdateListener.
 */
public class ChromeCast {
	private static final String TAG = "ChromeCast";
	/**
	 * The receiver app, the same id that MediaRouterPlayService selects routes with.
	 */
	private static final String APP_ID = "FBB0492A";

	private Context mContext;
	private GoogleApiClient mApiClient;
	private RemoteMediaPlayer mRemoteMediaPlayer;
	private String mSessionId;
	private boolean mApplicationStarted = false;
	private boolean mUpdating = false;
	private OnCastStatusUpdateListener mListener;

	public boolean isPlaying = false;

	public ChromeCast(Context context) {
		mContext = context;
	}

	public void setOnCastStatusUpdateListener(OnCastStatusUpdateListener listener) {
		mListener = listener;
	}

	public void Connect(MediaRouter.RouteInfo route) {
		teardown();
		CastDevice device = CastDevice.getFromBundle(route.getExtras());
		Cast.CastOptions options = Cast.CastOptions.builder(device, mCastListener).build();
		mApiClient = new GoogleApiClient.Builder(mContext)
				.addApi(Cast.API, options)
				.addConnectionCallbacks(mConnectionCallbacks)
				.addOnConnectionFailedListener(mConnectionFailedListener)
				.build();
		mApiClient.connect();
	}

	/**
	 * Tells the listener while the session still answers for its position, and only when one had
	 * started, then leaves it.
	 */
	public void Disconnect() {
		requestUpdateThreads(false);
		if (mApplicationStarted) {
			mListener.onApplicationDisconnected();
		}
		teardown();
	}

	public boolean isConnected() {
		return mApiClient != null && mApiClient.isConnected() && mApplicationStarted
				&& mRemoteMediaPlayer != null;
	}

	public void playMedia(MediaInfo media, boolean autoPlay, long positionMs) {
		mRemoteMediaPlayer.load(mApiClient, media, autoPlay, positionMs).setResultCallback(
				new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
					@Override
					public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
						if (!result.getStatus().isSuccess()) {
							Log.e(TAG, "Failed to load media: " + result.getStatus());
						}
					}
				});
	}

	public void pauseMedia() {
		mRemoteMediaPlayer.pause(mApiClient);
	}

	public void resumeMedia() {
		mRemoteMediaPlayer.play(mApiClient);
	}

	public void seek(int ms) {
		mListener.onSeekStatusChange(true);
		mRemoteMediaPlayer.seek(mApiClient, ms).setResultCallback(
				new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
					@Override
					public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
						mListener.onSeekStatusChange(false);
					}
				});
	}

	public long getPlayerPosition() {
		return mRemoteMediaPlayer.getApproximateStreamPosition();
	}

	public long getPlayerDuration() {
		return mRemoteMediaPlayer.getStreamDuration();
	}

	/**
	 * Leaves the receiver app and the connection. Nothing is reported here.
	 */
	private void teardown() {
		if (mApiClient != null) {
			if (mApplicationStarted && mApiClient.isConnected()) {
				try {
					Cast.CastApi.removeMessageReceivedCallbacks(mApiClient,
							mRemoteMediaPlayer.getNamespace());
				} catch (IOException e) {
					Log.e(TAG, "Failed to remove the media channel", e);
				}
				Cast.CastApi.stopApplication(mApiClient, mSessionId);
			}
			mApiClient.disconnect();
		}
		mApiClient = null;
		mRemoteMediaPlayer = null;
		mSessionId = null;
		mApplicationStarted = false;
		mUpdating = false;
		isPlaying = false;
	}

	/**
	 * Each call to the listener starts or stops one refresh loop, so only changes are passed on.
	 */
	private void requestUpdateThreads(boolean on) {
		if (mUpdating != on) {
			mUpdating = on;
			mListener.onRequestUpdateThreads(on);
		}
	}

	/**
	 * Opens the media channel of the launched receiver app.
	 */
	private void attachMediaChannel() {
		try {
			Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
					mRemoteMediaPlayer.getNamespace(), mRemoteMediaPlayer);
		} catch (IOException e) {
			Log.e(TAG, "Failed to open the media channel", e);
		}
		mRemoteMediaPlayer.requestStatus(mApiClient);
	}

	private final Cast.Listener mCastListener = new Cast.Listener() {
		@Override
		public void onApplicationDisconnected(int statusCode) {
			Disconnect();
		}
	};

	private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
		@Override
		public void onConnected(Bundle connectionHint) {
			if (mApplicationStarted) {
				// Back after a suspension: the receiver app still runs, the channel must be opened again.
				attachMediaChannel();
				return;
			}
			Cast.CastApi.launchApplication(mApiClient, APP_ID, false).setResultCallback(
					new ResultCallback<Cast.ApplicationConnectionResult>() {
						@Override
						public void onResult(Cast.ApplicationConnectionResult result) {
							if (!result.getStatus().isSuccess()) {
								teardown();
								mListener.onConnectionFailed();
								return;
							}
							mSessionId = result.getSessionId();
							mApplicationStarted = true;
							mRemoteMediaPlayer = new RemoteMediaPlayer();
							mRemoteMediaPlayer.setOnStatusUpdatedListener(mStatusListener);
							attachMediaChannel();
							mListener.OnApplicationConnected();
						}
					});
		}

		@Override
		public void onConnectionSuspended(int cause) {
			mListener.onConnectionSuspended();
		}
	};

	private final GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			Log.e(TAG, "Connection failed: " + result);
			teardown();
			mListener.onConnectionFailed();
		}
	};

	/**
	 * Passes on the player state (MediaStatus.PLAYER_STATE_*: 1 idle, 2 playing, 3 paused, 4
	 * buffering). The position threads run while a song is loaded, and stop when the player goes
	 * idle. A song that played to its end is reported as finished.
	 */
	private final RemoteMediaPlayer.OnStatusUpdatedListener mStatusListener = new RemoteMediaPlayer.OnStatusUpdatedListener() {
		@Override
		public void onStatusUpdated() {
			MediaStatus status = mRemoteMediaPlayer == null ? null : mRemoteMediaPlayer.getMediaStatus();
			if (status == null) {
				return;
			}
			int state = status.getPlayerState();
			isPlaying = state == MediaStatus.PLAYER_STATE_PLAYING;
			mListener.OnPlayStatusUpdate(state);
			if (state == MediaStatus.PLAYER_STATE_IDLE) {
				requestUpdateThreads(false);
				if (status.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
					mListener.onMediaFinished();
				}
			} else if (state != MediaStatus.PLAYER_STATE_UNKNOWN) {
				requestUpdateThreads(true);
			}
		}
	};
}
