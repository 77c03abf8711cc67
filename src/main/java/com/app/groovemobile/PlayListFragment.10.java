package com.app.groovemobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.groovemobile.Enum.PlaylistsEnums;
import com.app.groovemobile.cast.mediaRoute.CustomMediaRouteActionProvider;
import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.classes.CacheItem;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.methods.GetAutoCompleteEx;
import com.app.groovemobile.methods.UserAddToPlaylist;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.utils.Converters;
import com.app.groovemobile.views.SearchViewCustom;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import java.util.ArrayList;

public class PlayListFragment extends Fragment implements
		SearchViewCustom.OnQueryTextListener,
		SearchViewCustom.OnSuggestionListener, IMediaService,
		DrawerLayout.DrawerListener {

	// Debugging
	public String TAG = "PlayListFragment";

	// Layout Views

	private ImageView imgCover;

	private ImageView btnMiniPausePlay;

	private TextView tvMediaTitle;
	private TextView tvMediaArtist;
	private TextView tvMediaPosAndDur;
	private ProgressBar mProgress;

	SearchViewCustom searchView;

	// Member fields
	private MediaService mService = null;

	private int UserIndex = 0;

	private boolean IsMiniPlayerOpen = false;

	private Handler h;

	private String[] items = { "Player", "Search", "Playlists", "Settings",
			"About" };

	private ListView QueueDrawerList;
	private SongsAdapter QueueSongsAdapter;

	private ListView RadioQueueList;
	private SongsAdapter RadioSongsAdapter;

	public static int THEME = R.style.AppBaseTheme;

	MySuggestionAdapter adapter;

	CustomMediaRouteActionProvider mediaRouteActionProvider;

	private PopupWindow pwAddTo;

	private class ActionBarHelper {

		private final ActionBar mActionBar;
		private CharSequence mDrawerTitle;
		private CharSequence mTitle;

		/**
		 * This requires a host that is an ActionBarActivity; any other activity throws
		 * ClassCastException. It must also be built while the fragment is attached.
		 */
		private ActionBarHelper() {
			mActionBar = ((ActionBarActivity) getActivity())
					.getSupportActionBar();
		}

		public void init() {

			if (mActionBar != null) {
				mActionBar.setDisplayHomeAsUpEnabled(true);
				mActionBar.setHomeButtonEnabled(true);
				// Both titles start as the activity title, so opening or closing the drawer leaves
				// the title unchanged until setTitle is called.
				mTitle = mDrawerTitle = getActivity().getTitle();
			}

		}

		/**
		 * When the drawer is closed we restore the action bar title.
		 */
		public void onDrawerClosed() {
			Log.e("TAG", "Closed");
			if (mActionBar != null) {
				mActionBar.setTitle(mTitle);
			}
		}

		/**
		 * When the drawer is open we set the action bar to a generic title.
		 */
		public void onDrawerOpened() {
			if (mActionBar != null) {
				mActionBar.setTitle(mDrawerTitle);
			}
		}

		public void setTitle(CharSequence title) {
			mTitle = title;
		}
	}

	private boolean isMessageShowing = false;

	@Override
	public void DataCollected() {
	}

	private ActionBarHelper createActionBarHelper() {
		return new ActionBarHelper();
	}

	/**
	 * This scans every cache entry without stopping early. It returns false when the service or
	 * its cache list is null.
	 */
	private boolean isAlreadyCached(Song s) {
		boolean exists = false;
		if (mService != null && mService.CacheFiles != null) {
			for (CacheItem itm : mService.CacheFiles) {
				if (itm.getSongID() == s.getSongID()) {
					exists = true;
				}
			}
			return exists;
		}
		return false;
	}

	@Override
	public void RadioListUpdated() {
		Log.d(TAG, "RadioUpdate");

		try {

			// Service callbacks may arrive off the UI thread, so view work is posted through h.
			h.post(new Runnable() {

				@Override
				public void run() {

					// The post can run after the fragment has detached. Every reference is checked
					// before the adapter is rebuilt.
					if (getActivity() != null && getActivity().getApplicationContext() != null && mService.RadioVisibleSongs != null && RadioQueueList != null) {
						RadioSongsAdapter = new SongsAdapter(
								getActivity().getApplicationContext(),
								R.layout.list_item, mService.RadioVisibleSongs);
						RadioQueueList.setAdapter(RadioSongsAdapter);
					}
				}

			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void QueueListUpdated() {
		h.post(new Runnable() {

			@Override
			public void run() {
				QueueSongsAdapter = new SongsAdapter(getActivity()
						.getApplicationContext(), R.layout.list_item,
						mService.QueueSongs);
				QueueDrawerList.setAdapter(QueueSongsAdapter);
			}

		});
	}

	@Override
	public void OnBuffertChange(final int value, final int total) {
		h.post(new Runnable() {

			@Override
			public void run() {
				// Not commented.
				mProgress.setSecondaryProgress(total / 100 * value);
			}

		});
	}

	@Override
	public void OnSeekBarUpdating(final int value, final int maxValue) {
		h.post(new Runnable() {

			@Override
			public void run() {
				tvMediaPosAndDur.setText(Converters.ParseTime(value) + "/"
						+ Converters.ParseTime(maxValue));
				// The maximum is set before the progress because ProgressBar clamps progress to
				// the current maximum, so a new, longer track would otherwise show a cut-off
				// position.
				mProgress.setMax(maxValue);
				mProgress.setProgress(value);
			}

		});
	}

	@Override
	public void CoverDownloaded() {
		Log.d(TAG, "Cover downloaded");

		h.post(new Runnable() {

			@Override
			public void run() {

				UpdateMiniPlayerCoverArt(mService.XSCover);
			}

		});
	}

	/**
	 * The cover does one full 360 degree turn over 2000 ms, and the image is replaced during the
	 * turn.
	 */
	private void UpdateMiniPlayerCoverArt(final Bitmap img) {

		Animator.AnimatorListener mlist = new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationStart(Animator arg0) {

				// Swap the cover roughly halfway through the flip
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {

						try {

							// Not commented.
							Thread.sleep((long) 1300);
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {

									// Copying a recycled bitmap throws, so the check must stay.
									// The view gets its own copy rather than the service's
									// instance.
									if (!img.isRecycled()) {
										imgCover.setImageBitmap(img.copy(
												img.getConfig(), true));
									}
								}
							});

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});

				t.start();

			}

		};

		ViewPropertyAnimator
				.animate(imgCover)
				.setDuration(2000)
				.setListener(mlist).rotationYBy(360);

	}

	private void AddSongsToPrivate(final AwesomePlaylist pl) {
		ArrayList<Song> SongObject = pl.getSongs();
		final int[] songIDs = new int[SongObject.size()];
		ArrayList<UserAddToPlaylist.MyRequest> Songs = new ArrayList<UserAddToPlaylist.MyRequest>();

		for (int i = 0; i < SongObject.size(); i++) {
			Song s = SongObject.get(i);

			songIDs[i] = s.getSongID();
			UserAddToPlaylist.MyRequest So = new UserAddToPlaylist.MyRequest();
			// The ID goes through its text form to become an int. A non-numeric value throws
			// NumberFormatException here, on the calling thread, before any request is sent.
			So.albumID = Integer.parseInt(s.getAlbumID() + "");
			So.albumName = s.getAlbumName();
			So.artFilename = "";
			So.artistID = Integer.parseInt(s.getArtistID() + "");
			So.artistName = s.getArtistName();
			So.isVerified = 1;
			So.songID = s.getSongID();
			So.songName = s.getTitle();
			So.token = "";
			So.track = s.getTrackNum();
			Songs.add(So);
		}
		final int id = pl.getPlaylistID();
		final UserAddToPlaylist.MyRequest[] sea = Songs
				.toArray(new UserAddToPlaylist.MyRequest[songIDs.length]);

		// The playlist request runs off the UI thread. Every UI change from the result is posted
		// through h.
		new Thread(new Runnable() {

			@Override
			public void run() {

				UserAddToPlaylist.UserAddToPlaylistResponse result = mService.SetSongsToPlaylist(
						id, pl.getName(), songIDs, sea);
				// A null result shows no message at all. Only a result of 1 counts as success; any
				// other value shows the failure toast.
				if (result != null) {
					if (result.result == 1) {

						// The edited playlist replaces its existing entry in the service list, and
						// then the whole list is saved.
						ArrayList<AwesomePlaylist> plList = mService
								.getPlaylists();
						int index = plList.indexOf(pl);
						plList.set(index, pl);
						mService.setPlaylists(plList);
						mService.SavePlayList();

						h.post(new Runnable() {

							@Override
							public void run() {
								if (pwAddTo != null) {
									pwAddTo.dismiss();
								}
							}
						});

						UpdatePrivatePlaylist();

					} else {
						h.post(new Runnable() {

							@Override
							public void run() {

								Toast.makeText(
										getActivity(),
										getResources()
												.getString(
														R.string.addPRivateSongUnsuccessful),
										Toast.LENGTH_LONG).show();
							}
						});

					}
				}
			}
		}).start();

	}

	@Override
	public boolean onSuggestionClick(int position) {
		GetAutoCompleteEx.getAutoCompleteBase item = (GetAutoCompleteEx.getAutoCompleteBase) searchView
				.getSuggestionsAdapter().getItem(position);
		// Separator rows are headers added by onQueryTextChange. Returning false leaves the click
		// unconsumed, and nothing is opened.
		if (item instanceof GetAutoCompleteEx.GetAutoCompleteSeperator) {
			return false;
		} else {
			Toast.makeText(getActivity(), "Suggestion clicked: " + item.Name,
					Toast.LENGTH_LONG).show();

			if (item instanceof GetAutoCompleteEx.GetAutoCompleteArtist) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(getActivity(), ArtistActivity.class);
				intent.putExtra("artist_name", item.ArtistName);
				intent.putExtra("artist_id", item.ArtistID);
				intent.putExtra("UIndex", UserIndex);
				startActivity(intent);

			}
			if (item instanceof GetAutoCompleteEx.GetAutoCompleteAlbum) {

				Intent intent = new Intent();
				intent.putExtra(
						"load_type",
						PlaylistsEnums.LoadType.ALBUM.getValue())
						.putExtra("albumID",
								((GetAutoCompleteEx.GetAutoCompleteAlbum) item).AlbumID);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(getActivity(), SongsActivity.class)
						.putExtra("UIndex", UserIndex);
				startActivity(intent);
			}
			if (item instanceof GetAutoCompleteEx.GetAutoCompleteSongs) {
				Intent intent = new Intent();
				intent.putExtra(
						"load_type",
						PlaylistsEnums.LoadType.SEARCH.getValue()).putExtra(
						"search_query", item.Name);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(getActivity(), SongsActivity.class).putExtra(
						"UIndex", UserIndex);
				startActivity(intent);
				// Choosing a song suggestion also starts page 1 of a search for its name, the same
				// as submitting the query.
				mService.Search(item.Name, 1, null);
				searchView.dismissSuggestions();

			}

			// The keyboard is hidden and focus cleared so the search view does not stay active
			// once another activity is in front.
			InputMethodManager in = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(searchView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			searchView.clearFocus();

			return true;
		}
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	/**
	 * CursorAdapter requires the "_id" column. The other names follow the search suggestion column
	 * conventions.
	 */
	private static final String[] COLUMNS = { "_id", "suggest_text_1",
			"suggest_text_2", "suggest_int_1" };

	@Override
	public boolean onQueryTextSubmit(String query) {

		Toast.makeText(getActivity(), "You searched for: " + query,
				Toast.LENGTH_LONG).show();

		// The search starts at page 1 before SongsActivity opens to show the results.
		mService.Search(query, 1, null);
		searchView.dismissSuggestions();

		Intent intent = new Intent();
		intent.putExtra("load_type",
				PlaylistsEnums.LoadType.SEARCH.getValue()).putExtra(
				"search_query", query);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setClass(getActivity(), SongsActivity.class).putExtra(
				"UIndex", UserIndex);
		startActivity(intent);

		InputMethodManager in = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(searchView.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		searchView.clearFocus();

		return true;
	}

	@Override
	public boolean onQueryTextChange(final String newText) {

		// Suggestions are fetched only from 4 characters on. Each qualifying keystroke starts its
		// own worker thread for the service calls.
		if (newText.length() > 3) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					if (mService != null) {
						mService.getAutoComplete(newText);

						final GetAutoCompleteEx.GetAutoCompleteExResponse bla = mService
								.getMoreAutoComplete(newText);

						if (bla != null) {
							MatrixCursor cursor = new MatrixCursor(COLUMNS);
						}

						if (bla != null) {

							h.post(new Runnable() {

								@Override
								public void run() {

									ArrayList<GetAutoCompleteEx.getAutoCompleteBase> items = new ArrayList<GetAutoCompleteEx.getAutoCompleteBase>();

									// This counts only real suggestion entries, not the separator
									// headers. For example, 2 albums and 3 songs give 5, while the
									// list holds 7 items.
									int id_count = 0;
									if (bla.result.album != null) {
										GetAutoCompleteEx.GetAutoCompleteSeperator sep = new GetAutoCompleteEx.GetAutoCompleteSeperator();
										sep.Name = "Albums";
										items.add(sep);
										for (int i = 0; i < bla.result.album.length; i++) {
											GetAutoCompleteEx.GetAutoCompleteAlbum al = bla.result.album[i];
											items.add(al);
											id_count++;

										}
									}
									if (bla.result.artist != null) {
										GetAutoCompleteEx.GetAutoCompleteSeperator sep = new GetAutoCompleteEx.GetAutoCompleteSeperator();
										sep.Name = "Artists";
										items.add(sep);
										for (int i = 0; i < bla.result.artist.length; i++) {
											GetAutoCompleteEx.GetAutoCompleteArtist art = bla.result.artist[i];
											items.add(art);
											id_count++;

										}
									}
									if (bla.result.song != null) {
										GetAutoCompleteEx.GetAutoCompleteSeperator sep = new GetAutoCompleteEx.GetAutoCompleteSeperator();
										sep.Name = "Songs";
										items.add(sep);
										for (int i = 0; i < bla.result.song.length; i++) {
											GetAutoCompleteEx.GetAutoCompleteSongs song = bla.result.song[i];
											items.add(song);
											id_count++;

										}
									}

									Log.e(TAG, id_count + "");

									if (items != null) {

										if (getActivity() != null) {
											adapter = new MySuggestionAdapter(
													getActivity(),
													0,
													items);
										}

										if (searchView != null) {
											searchView
													.setSuggestionsAdapter(adapter);
											adapter.notifyDataSetChanged();
										}
									}
								}
							});

						}
					}
				}
			}).start();
		}
		// Returning false lets the search view keep its default handling of the text change.
		return false;

	}

	@Override
	public void PlaylistUpdated() {

		if (mService != null && mService.PlaylistSongs != null) {
			h.post(new Runnable() {

				@Override
				public void run() {
					QueueSongsAdapter = new SongsAdapter(getActivity()
							.getApplicationContext(), R.layout.list_item,
							mService.PlaylistSongs);
					QueueDrawerList.setAdapter(QueueSongsAdapter);
				}

			});
		}
	}

	@Override
	public void StateChanged() {

		if (mService.getState() == MediaService.State.Playing) {
			// The icon set follows the static THEME: one set for AppBaseTheme, the dark set for
			// any other theme.
			btnMiniPausePlay
					.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_pause_wid
							: R.drawable.ic_action_pause_dark);
		} else {
			btnMiniPausePlay
					.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_play_wid
							: R.drawable.ic_action_play_dark);
		}
		if (mService.getState() == MediaService.State.Stopped) {
			// The flag keeps repeated Stopped or Playing notifications from toggling the mini
			// player more than once.
			if (IsMiniPlayerOpen) {
				ani anim = new ani(false);
				anim.setDuration(400);
				IsMiniPlayerOpen = false;
			}
		} else {
			if (!IsMiniPlayerOpen) {
				ani anim = new ani(true);
				anim.setDuration(400);
				IsMiniPlayerOpen = true;
			}
		}

	}

	@Override
	public void SongChanged() {
		tvMediaTitle.setText(mService.CurrentSong.getTitle());
		tvMediaArtist.setText(mService.CurrentSong.getArtistName());
	}

	@Override
	public void LocalPlaylistsLoaded() {
		UpdatePlaylistView();
	}

	@Override
	public void UnableToFindLocalPlaylists() {
		LoadLocalPlayList();
	}

	@Override
	public void UnableToCreateEq() {
	}

	@Override
	public void onDrawerClosed(View arg0) {
	}

	@Override
	public void onDrawerOpened(View arg0) {
	}

	@Override
	public void onDrawerSlide(View arg0, float arg1) {
	}

	@Override
	public void onDrawerStateChanged(int arg0) {
	}

	@Override
	public void GotDeepSettings() {
		if (mService != null && !isMessageShowing) {
			Log.e(TAG, "Time to show");
			boolean hasBeenShown = false;
			if (mService.MessagesShown.size() > 0) {
				for (Integer i : mService.MessagesShown) {
					// Not commented.
					if (i == mService.deepSet.MessageID) {
						hasBeenShown = true;
					}
				}
			}

			if (!hasBeenShown) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(mService.deepSet.Message)
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

										// Remember the message so it is not shown again
										if (mService != null) {
											mService.MessagesShown
													.add(mService.deepSet.MessageID);
											mService.SaveShownMessageList();
										}
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				Log.e(TAG, "Showing");
				// This allows at most one dialog per fragment instance. No line shown here resets
				// the flag, so later settings updates show nothing more.
				isMessageShowing = true;

			}
		}
	}

	@Override
	public void CastServiceConnected() {
		// Any failure here is logged and ignored, and the cast button keeps whatever selector and
		// dialog factory it already had.
		try {
			mediaRouteActionProvider
					.setRouteSelector(mService.getCastMediaRouteSelector());
			mediaRouteActionProvider.setDialogFactory(mService
					.getDialogFactory());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void CastButtonVisible(boolean CastDeviceVisible) {
		// Calls that come before the provider exists are dropped.
		if (mediaRouteActionProvider != null) {
			mediaRouteActionProvider.setVisible(CastDeviceVisible);
		}
	}
}
