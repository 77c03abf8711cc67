/*
 * Android service that plays tracks on remote media routes, either a Cast device through the
 * ChromeCast wrapper or another remote-playback route through MediaRouter control intents carrying
 * DIDL metadata from DlnaMetaDataBuilder. onCreate wires up the router, selector and callback, the
 * phone-call listener and the self-rescheduling pollStatus loop. Each playback command branches on
 * mCast.isConnected(). On the non-Cast path, the session and item ids returned by the play request
 * feed later commands and status polls, whose results update lastStatus, dlnaPlaying and the
 * registered OnCastStatusUpdateListener. Cast events arrive through ChromeListener and are relayed
 * to that same listener.
 */
package com.app.groovemobile.cast.dlna;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.app.groovemobile.cast.ChromeCast;
import com.app.groovemobile.cast.mediaRoute.CustomMediaRouteChooserDialog;
import com.app.groovemobile.cast.mediaRoute.CustomMediaRouteDialogFactory;
import com.app.groovemobile.listeners.OnCastStatusUpdateListener;
import com.app.groovemobile.listeners.OnCastUpdateStatus;
import com.app.groovemobile.listeners.OnChooserDialogCreateListener;
import com.app.groovemobile.services.MediaService;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.item.Item;

public class MediaRouterPlayService extends Service 
{
	private static final int NOTIFICATION_ID = 1;
	public MediaRouteSelector mMediaRouteSelector;
	public MediaRouter mMediaRouter;
	private static final String TAG = "PlayService";
	/**
	 * Binder that wraps this instance; onBind returns it.
	 */
	private final MediaRouterPlayServiceBinder mBinder = new MediaRouterPlayServiceBinder(
			this);
	/**
	 * Route last passed to selectRoute. onRouteRemoved and onRouteAdded compare incoming routes
	 * against it.
	 */
	private MediaRouter.RouteInfo mCurrentRoute;
	private List<Item> mPlaylist = new ArrayList<Item>();
	private ChromeCast mCast;
	private boolean mShuffle = false;
	private boolean mRepeat = false;
	/**
	 * mItemId and mSessionId come from the play result bundle on non-Cast routes. They are sent
	 * with pause, resume, stop, seek and status requests, and pollStatus sends nothing while
	 * either is null.
	 */
	private String mItemId;
	private String mSessionId;
	/**
	 * Starts out holding null, so get() returns null until setMediaService is called.
	 */
	private WeakReference<MediaService> mMediaService = new WeakReference<MediaService>(null);
	private OnCastStatusUpdateListener mCastListener;
	private MediaInfo mCurrentTrack;
	private CustomMediaRouteDialogFactory mRouteDialogFactory;

	/**
	 * Turned on by the play result and by resume, and off by pause, stop and route unselect. It
	 * gates status requests, counts toward isPlaying and keeps onUnbind and onRouteRemoved from
	 * stopping the service.
	 */
	private boolean mPollingStatus = false;
	/**
	 * Set in onDestroy so the next scheduled pollStatus returns without posting again.
	 */
	private boolean mDestroyed = false;
	private PhoneCallListener mPhoneListener;
	private OnCastUpdateStatus mListener;

	public MediaRouter getMediaRouter() {
		return mMediaRouter;
	}

	/**
	 * Counts routes whose id contains the app package or "android.gms", whose name contains
	 * neither "Local Device" nor "Phone", and whose lowercased description lacks the excluded
	 * vendor text. Example: a route named "Phone" plus a gms route named "Living Room" gives av =
	 * 1, so onVisibilityUpdate(true) is called.
	 */
	public void UpdateButtonState() {

		if (mListener != null) {

			int av = 0;

			for (RouteInfo inf : mMediaRouter.getRoutes()) {
				{

					if ((inf.getId().contains("com.app.groovemobile") || inf
							.getId().contains("android.gms"))
							&& (!inf.getName().contains("Local Device") && !inf
									.getName().contains("Phone"))) {

						if (!inf.getDescription().toLowerCase()
								.contains("microsoft")) {
							

							Log.e(TAG, inf.getName());
							av++;

						}

					}
				}
			}

			// av never drops below zero, so exactly one of the two calls runs.
			if (av > 0) {
				mListener.onVisibilityUpdate(true);
			} else if (av == 0) {
				mListener.onVisibilityUpdate(false);
			}

		}

	}
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		mMediaRouter = MediaRouter.getInstance(this);
        
        // Starts the poll loop on this thread; no request goes out until a non-Cast play result
        // supplies the ids.
        pollStatus();
   
		

		// ChromeCast events reach mCastListener through ChromeListener.
		mCast = new ChromeCast(getBaseContext());
		mCast.setOnCastStatusUpdateListener(ChromeListener);

		mPhoneListener = new PhoneCallListener();
		// Call-state events drive pause and resume through PhoneCallListener; onDestroy
		// unregisters it with LISTEN_NONE.
		TelephonyManager telephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephoneManager.listen(mPhoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		mRouteDialogFactory = new CustomMediaRouteDialogFactory();
		mRouteDialogFactory.setOnChooserDialogCreateListener(mDialogListener);

		// The selector matches routes that offer remote playback or the Cast category for the app
		// id given to categoryForCast.
		mMediaRouteSelector = new MediaRouteSelector.Builder()
				.addControlCategory(
						"android.media.intent.category.REMOTE_PLAYBACK")
				.addControlCategory(
						CastMediaControlIntent
								.categoryForCast("FBB0492A")).build();
		
		// h is used only by isConnected.
		h = new Handler();
		// Active scanning stays on while this callback is registered; onDestroy removes it.
		mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
				MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting mDestroyed makes the pending pollStatus tick return without rescheduling.
		mMediaRouter.removeCallback(mMediaRouterCallback);
		mDestroyed = true;
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneListener,
				PhoneStateListener.LISTEN_NONE);

	}

	@Override
	public IBinder onBind(Intent intent) {
		// mBound is read by onRouteRemoved to decide whether the service may stop itself.
		mBound = true;
		
		return mBinder;
	}

	public CustomMediaRouteDialogFactory getDialogFactory() {
		return mRouteDialogFactory;
	}

	/**
	 * Normally onCreate has already built the selector, so it is returned as is. The selector is
	 * rebuilt and the callback registered again only when the field is null.
	 */
	public MediaRouteSelector getSelector() {
		
		if (mMediaRouteSelector == null)
		{
			
			mMediaRouteSelector = new MediaRouteSelector.Builder()
			.addControlCategory(
					"android.media.intent.category.REMOTE_PLAYBACK")
			.addControlCategory(
					CastMediaControlIntent
							.categoryForCast("FBB0492A")).build();

			mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
					MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
		}
		
		return mMediaRouteSelector;
	}

	public void setOnCastUpdateStatus(OnCastUpdateStatus listener) {
		mListener = listener;
	}

	public OnCastUpdateStatus getOnCastUpdateStatus() {
		return mListener;
	}

	boolean mBound;

	@Override
	public boolean onUnbind(Intent intent) {
		// The service stops when its last client unbinds unless a DLNA track's status is still
		// being polled.
		if (!mPollingStatus) {
			stopSelf();

		}
		mBound = false;

		return super.onUnbind(intent);
	}

	public void setMediaService(MediaService service) {
		mMediaService = new WeakReference<MediaService>(service);

	}

	/**
	 * Keeps the route so that, if a route with the same id is added again later, onRouteAdded can
	 * reselect it.
	 */
	public void selectRoute(RouteInfo route) {
		mMediaRouter.selectRoute(route);
		mCurrentRoute = route;
	}

	public void sendControlRequest(Intent intent) {

		// Goes to whatever route the router has selected, not necessarily mCurrentRoute, and no
		// result is awaited.
		mMediaRouter.getSelectedRoute().sendControlRequest(intent, null);

	}

	private MediaRouter.Callback mMediaRouterCallback = new MediaRouter.Callback() {
		@Override
		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
			if (route.equals(mCurrentRoute)) {
				// The current route went away, so leave the foreground state.
				stopForeground(true);

			}
			// Same visibility count as UpdateButtonState, taken over the router's remaining
			// routes.
			if (mListener != null) {

				int av = 0;

				for (RouteInfo inf : router.getRoutes()) {
					{

						if ((inf.getId().contains("com.app.groovemobile") || inf
								.getId().contains("android.gms"))
								&& (!inf.getName().contains("Local Device") && !inf
										.getName().contains("Phone"))) {

							if (!inf.getDescription().toLowerCase()
									.contains("microsoft")) {

								Log.e(TAG, inf.getName());
								av++;

							}

						}
					}
				}

				if (av > 0) {
					mListener.onVisibilityUpdate(true);
				} else if (av == 0) {
					mListener.onVisibilityUpdate(false);
				}

			}
			// With no bound client and no DLNA polling, losing a route ends the service.
			if (!mBound && !mPollingStatus) {
				stopSelf();

			}

		}

		/**
		 * Called when any route property changes.
		 */
		@Override
		public void onRouteChanged(MediaRouter router, RouteInfo route) {
			super.onRouteChanged(router, route);
		}

		@Override
		public void onRouteAdded(MediaRouter router, RouteInfo route) {

			if (mListener != null) {

				int av = 0;

				for (RouteInfo inf : router.getRoutes()) {
					{

						if ((inf.getId().contains("com.app.groovemobile") || inf
								.getId().contains("android.gms"))
								&& (!inf.getName().contains("Local Device") && !inf
										.getName().contains("Phone"))) {

							if (!inf.getDescription().toLowerCase()
									.contains("microsoft")) {

								av++;

							}

						}
					}
				}

				if (av > 0) {
					mListener.onVisibilityUpdate(true);
				} else if (av == 0) {
					mListener.onVisibilityUpdate(false);
				}

			}

			
			
			// When a route with the recorded id reappears, it is selected again and stored as
			// current.
			if (mCurrentRoute == null) {

			} else if (route.getId().equals(mCurrentRoute.getId())) {
				selectRoute(route);
			}

		}

		@Override
		public void onRouteSelected(MediaRouter router, RouteInfo route) {
			Log.e(TAG, "Selected: " + route.getName() + " -- " + route.getId());
				super.onRouteSelected(router, route);
			// A route whose extras carry a CastDevice is connected through ChromeCast. Any other
			// route is treated as DLNA: it is marked connected, and the listener is told to start
			// its update threads and that the application connected.
			if (CastDevice.getFromBundle(route.getExtras()) != null) {
				if (mCast != null) {
					mCast.Connect(route);
				}
				DlnaConnected = false;

			} else {

				DlnaConnected = true;

				if (mCastListener != null) {
					mCastListener.onRequestUpdateThreads(true);
					mCastListener.OnApplicationConnected();
				}

			}
		}

		@Override
		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
			// Cast routes only disconnect the ChromeCast session; the DLNA flags are left alone.
			if (CastDevice.getFromBundle(route.getExtras()) != null) {

				mCast.Disconnect();

			} else {

				// For a non-Cast route, clears the DLNA flags, stops polling and tells the listener
				// to stop its update threads.
				DlnaConnected = false;
				mPollingStatus = false;
				dlnaPlaying = false;

				if (mCastListener != null) {

					mCastListener.onRequestUpdateThreads(false);
					mCastListener.onApplicationDisconnected();
				}

				super.onRouteUnselected(router, route);


			}
		}
	};

	

	public void play(MediaInfo inf) {
		// Starts from position 0 with autoplay on.
		play(inf, true, 0);

	}

	/**
	 * On a connected Cast session, copies title, album artist, artist and album title plus the
	 * first image into fresh metadata and sends a buffered "audio/mp3" MediaInfo with the same
	 * content id. Otherwise sends ACTION_PLAY with DIDL metadata at the given position; autoPlay
	 * is not read on that path.
	 */
	public void play(MediaInfo inf, boolean autoPlay, long position) {

		if (mCast.isConnected()) {

			MediaMetadata mi = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
			
			mi.putString(MediaMetadata.KEY_TITLE, inf.getMetadata().getString(MediaMetadata.KEY_TITLE));
			
			mi.putString(MediaMetadata.KEY_ALBUM_ARTIST, inf.getMetadata().getString(MediaMetadata.KEY_ALBUM_ARTIST));
			
			mi.putString(MediaMetadata.KEY_ARTIST, inf.getMetadata().getString(MediaMetadata.KEY_ARTIST));
			
			mi.putString(MediaMetadata.KEY_ALBUM_TITLE, inf.getMetadata().getString(MediaMetadata.KEY_ALBUM_TITLE));
			
			mi.putString(MediaMetadata.KEY_ARTIST, inf.getMetadata().getString(MediaMetadata.KEY_ARTIST));
			
			mi.addImage(new WebImage(inf.getMetadata().getImages().get(0).getUrl()));
			
			MediaInfo main = new MediaInfo.Builder(inf.getContentId())
					.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
					.setContentType("audio/mp3").setMetadata(mi)
					.build();

			mCast.playMedia(main, autoPlay, position);

		} else {

			// mCurrentTrack is only updated on the non-Cast path.
			mCurrentTrack = inf;
			
            String metadata = "";
            DIDLParser parser = new DIDLParser();
            DIDLContent content = new DIDLContent();

            try {
                // createMetaXML already catches its own errors and returns "", so the metadata
                // extra can be empty.
                metadata = DlnaMetaDataBuilder.createMetaXML(inf);
            } catch (Exception e) {
                Log.w(TAG, "Metadata generation failed", e);
            }

            
            Intent intent = new Intent(MediaControlIntent.ACTION_PLAY);
            intent.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);

            // The content id is used directly as the media URI.
            intent.setData(Uri.parse(inf.getContentId()));
            
            intent.putExtra(MediaControlIntent.EXTRA_ITEM_METADATA, metadata);
            intent.putExtra(MediaControlIntent.EXTRA_ITEM_CONTENT_POSITION, position);
            
            mMediaRouter.getSelectedRoute().sendControlRequest(intent, new MediaRouter.ControlRequestCallback() {
                @Override
                public void onResult(Bundle data){
                    // These ids are needed by every later DLNA command and poll. Setting
                    // mPollingStatus lets the next 300 ms tick start querying status.
                    mSessionId = data.getString(
                            MediaControlIntent.EXTRA_SESSION_ID);
                    mItemId = data.getString(MediaControlIntent.EXTRA_ITEM_ID);
                    mPollingStatus = true;

                    mMediaService.get();


                }
            });
          

		}

	}

	/**
	 * On non-Cast routes, clearing mPollingStatus halts status queries, makes isPlaying report
	 * false and lets onUnbind stop the service.
	 */
	public void pause() {
		
        if (mCast.isConnected()){
            mCast.pauseMedia();
        }
        else {
            // send the control request to pause the media
            Intent intent = new Intent(MediaControlIntent.ACTION_PAUSE);
            intent.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
            intent.putExtra(MediaControlIntent.EXTRA_SESSION_ID, mSessionId);
            mMediaRouter.getSelectedRoute().sendControlRequest(intent, null);
            mPollingStatus = false;

            stopForeground(true);

        }
	}

	public void resume() {

		if (mCast.isConnected()){
            mCast.resumeMedia();
        }
        else {
            // send the control request to resume the media
            Intent intent = new Intent(MediaControlIntent.ACTION_RESUME);
            intent.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
            intent.putExtra(MediaControlIntent.EXTRA_SESSION_ID, mSessionId);
            mMediaRouter.getSelectedRoute().sendControlRequest(intent, null);
            // Turning polling back on resumes status queries with the existing session and item
            // ids.
            mPollingStatus = true;

        }
	}

	/**
	 * On a Cast session this calls pauseMedia. Otherwise it sends ACTION_STOP for the session,
	 * stops polling and leaves the foreground.
	 */
	public void stop() {
		
        if (mCast.isConnected()) {
            mCast.pauseMedia();
        } else {
            // send the control request to stop the media
            Intent intent = new Intent(MediaControlIntent.ACTION_STOP);
            intent.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
            intent.putExtra(MediaControlIntent.EXTRA_SESSION_ID, mSessionId);
            mMediaRouter.getSelectedRoute().sendControlRequest(intent, null);
            mPollingStatus = false;

            stopForeground(true);
        }
	}

	public void seek(int miliseconds) {
		if (mCast.isConnected()) {
            mCast.seek(miliseconds);
        } else {
            // The position goes out as a long in milliseconds, together with both the session id
            // and the item id.
            Intent intent = new Intent(MediaControlIntent.ACTION_SEEK);
            intent.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
            intent.putExtra(MediaControlIntent.EXTRA_SESSION_ID, mSessionId);
            intent.putExtra(MediaControlIntent.EXTRA_ITEM_ID, mItemId);
            intent.putExtra(MediaControlIntent.EXTRA_ITEM_CONTENT_POSITION,
                    (long) miliseconds);
            mMediaRouter.getSelectedRoute().sendControlRequest(intent, null);
        }
	}

	public long getPlayerPosition() {

		// For non-Cast routes the position comes from the last polled status, and is 0 before any
		// status has arrived.
		return mCast.isConnected() ? mCast.getPlayerPosition()
				: lastStatus == null ? 0 : lastStatus.getContentPosition();
	}

	/**
	 * 
	 * @return The length of the current track
	 */
	public long getPlayerDuration() {
		return mCast.isConnected() ? mCast.getPlayerDuration()
				: lastStatus == null ? 0 : lastStatus.getContentDuration();
	}

	/**
	 * @return Whether a track is playing on the cast or DLNA device.
	 */
	public boolean isPlaying() {
		// True if either side reports playing. The DLNA flag counts only while its status is
		// polled, so not after a pause or stop; it is cleared on a finished or canceled status and
		// when its route is unselected.
		return mCast.isPlaying || (mPollingStatus && dlnaPlaying);
	}

	public OnCastStatusUpdateListener getOnCastStatusUpdateListener() {
		return mCastListener;
	}

	public void setOnCastStatusUpdateListener(
			OnCastStatusUpdateListener listener) {
		mCastListener = listener;
	}

	public void setPlaylist(List<Item> list) {
		mPlaylist = list;
	}

	
	
	private Handler h;

	
	public MediaInfo getCurrentTrack() {
		return mCurrentTrack;
	}
	
	private void pollStatus() {
		// Sends a status request only while polling is on and both ids are known. The repost below
		// happens on every call until the service is destroyed, so the loop keeps running on the
		// looper of the thread that first called it.
		if (mDestroyed)
			return;
		if (mPollingStatus && mSessionId != null && mItemId != null) {
                Intent i = new Intent();
                i.setAction(MediaControlIntent.ACTION_GET_STATUS);
                i.putExtra(MediaControlIntent.EXTRA_SESSION_ID, mSessionId);
                i.putExtra(MediaControlIntent.EXTRA_ITEM_ID, mItemId);
                mMediaRouter.getSelectedRoute().sendControlRequest(i,
                        new MediaRouter.ControlRequestCallback() {
                            @Override
                            public void onError(String error, Bundle data) {
                                if (error != null) {
                                    Log.w(TAG, "Failed to get status: " + error);
                                }
                            }

                            @Override
                            public void onResult(Bundle data) {
                                MediaItemStatus status = MediaItemStatus
                                        .fromBundle(data);
                                if (status != null) {
                                    int state = status.getPlaybackState();
                                    // The state goes to MediaService in the Cast codes: 1 stopped, 2 playing, 3 paused, 4 preparing.
                                    if (mCastListener != null && (lastStatus == null || lastStatus.getPlaybackState() != state))
                                        mCastListener.OnPlayStatusUpdate(state == MediaItemStatus.PLAYBACK_STATE_PLAYING ? MediaStatus.PLAYER_STATE_PLAYING : state == MediaItemStatus.PLAYBACK_STATE_PAUSED ? MediaStatus.PLAYER_STATE_PAUSED
                                                : state == MediaItemStatus.PLAYBACK_STATE_PENDING || state == MediaItemStatus.PLAYBACK_STATE_BUFFERING ? MediaStatus.PLAYER_STATE_BUFFERING : MediaStatus.PLAYER_STATE_IDLE);
                                    // Stored after the comparison, so the listener hears only
                                    // changes; two PLAYING polls in a row notify once.
                                    lastStatus = status;
                                    // Any state other than pending, buffering or playing takes the
                                    // service out of the foreground.
                                    if (status.getPlaybackState() != MediaItemStatus.PLAYBACK_STATE_PENDING
                                            && status.getPlaybackState() != MediaItemStatus.PLAYBACK_STATE_BUFFERING
                                            && status.getPlaybackState() != MediaItemStatus.PLAYBACK_STATE_PLAYING) {

                                        stopForeground(true);

                                    }
                                    if (status.getPlaybackState() == MediaItemStatus.PLAYBACK_STATE_PLAYING) {
                                        dlnaPlaying = true;

                                    }

                                    if ((status.getPlaybackState() == MediaItemStatus.PLAYBACK_STATE_FINISHED || status
                                            .getPlaybackState() == MediaItemStatus.PLAYBACK_STATE_CANCELED)) {
                                        // The end of the song is told once, as the flag drops.
                                        if (dlnaPlaying && state == MediaItemStatus.PLAYBACK_STATE_FINISHED && mCastListener != null)
                                            mCastListener.onMediaFinished();
                                        dlnaPlaying = false;

                                    }
                                }
                            }
                        });

        }
		// poll again in 300 ms
		new Handler().postDelayed(new Runnable() {
		    @Override
		        public void run() {
		    	// Each run calls pollStatus again, which posts the next run, until mDestroyed is
		    	// set.
		    	pollStatus();
		        }
		   }, 300);
		
		
	}

	public void increaseVolume() {
		// Moves the selected route's volume one step up; decreaseVolume passes -1 for one step
		// down.
		mMediaRouter.getSelectedRoute().requestUpdateVolume(1);

		
	}

	public void decreaseVolume() {
		mMediaRouter.getSelectedRoute().requestUpdateVolume(-1);

	
	}
	
	public void setVolume(int volume) {
        // Sets an absolute volume on the selected route, whatever scale that route uses.
        mMediaRouter.getSelectedRoute().requestSetVolume(volume);
	}


	/**
	 * Latest polled DLNA status. While it is null, position and duration read 0 and the first
	 * status always notifies the listener.
	 */
	private MediaItemStatus lastStatus = null;
	/**
	 * Set by a PLAYING poll and cleared on FINISHED, CANCELED or route unselect; a FINISHED status
	 * reports onMediaFinished only while it is still true.
	 */
	private boolean dlnaPlaying = false;
	/**
	 * True while a non-Cast route is selected; isConnected checks it before asking ChromeCast.
	 */
	private boolean DlnaConnected = false;
	

	/**
	 * Relays each ChromeCast event to mCastListener when one is set, so a single listener gets
	 * events from both the Cast and DLNA paths.
	 */
	private OnCastStatusUpdateListener ChromeListener = new OnCastStatusUpdateListener() {

		@Override
		public void onMediaFinished() {
			if (mCastListener != null)
				mCastListener.onMediaFinished();
		}

		@Override
		public void onConnectionSuspended() {
			if (mCastListener != null)
				mCastListener.onConnectionSuspended();
		}

		@Override
		public void onConnectionFailed() {
			if (mCastListener != null)
				mCastListener.onConnectionFailed();
		}

		@Override
		public void onApplicationDisconnected() {
			if (mCastListener != null)
				mCastListener.onApplicationDisconnected();
		}

		@Override
		public void OnPlayStatusUpdate(int status) {
			if (mCastListener != null)
				mCastListener.OnPlayStatusUpdate(status);
		}

		@Override
		public void OnApplicationConnected() {
			if (mCastListener != null)
				mCastListener.OnApplicationConnected();
		}

		@Override
		public void onRequestUpdateThreads(boolean onOFF) {
			

			if (mCastListener != null) {

				mCastListener.onRequestUpdateThreads(onOFF);

			}

		}

		@Override
		public void onSeekStatusChange(boolean seeking) {
			if (mCastListener != null)
				mCastListener.onSeekStatusChange(seeking);
		}

	};
	
	/**
	 * Returns this service, though onBind hands out the MediaRouterPlayServiceBinder instead.
	 */
	public class ServiceBinder extends Binder {
		public MediaRouterPlayService getService() {
			return MediaRouterPlayService.this;
		}
	}

	public List<Item> getPlaylist() {
		return mPlaylist;
	}

	public void toggleShuffleEnabled() {
		mShuffle = !mShuffle;
	}

	public boolean getShuffleEnabled() {
		return mShuffle;
	}

	public void toggleRepeatEnabled() {
		mRepeat = !mRepeat;
	}

	public boolean getRepeatEnabled() {
		return mRepeat;
	}

	/**
	 * Pauses when a call rings or is answered, and resumes on idle only if it paused. Example:
	 * RINGING pauses, OFFHOOK pauses again, IDLE resumes once and clears the flag.
	 */
	private class PhoneCallListener extends PhoneStateListener {
		private boolean mPausedForCall = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (TelephonyManager.CALL_STATE_RINGING == state || TelephonyManager.CALL_STATE_OFFHOOK == state) {
				pause();
				mPausedForCall = true;
			}
			if (mPausedForCall && state == TelephonyManager.CALL_STATE_IDLE) {
				resume();
				mPausedForCall = false;
			}
		}
	}

	public MediaRouter.RouteInfo getCurrentRoute() {
		return mCurrentRoute;
	}

	public boolean isConnected() {

		h.post(new Runnable() {

			@Override
			public void run() {
				

			}
		});

		

		// A selected DLNA route counts as connected even without a Cast session.
		return DlnaConnected ? true : mCast.isConnected();
	}
	
	/**
	 * Volume changes made in the chooser dialog go straight to the route they came from.
	 */
	private OnChooserDialogCreateListener mDialogListener = new OnChooserDialogCreateListener() {

		@Override
		public void onDialogCreate(CustomMediaRouteChooserDialog dialog) {
			

		}

		@Override
		public void onVolumeChange(RouteInfo route, int volume) {
			route.requestSetVolume(volume);

		}

	};
}
