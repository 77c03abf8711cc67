package com.app.groovemobile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.app.groovemobile.classes.Account;
import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.methods.GetUserPlaylists;
import com.app.groovemobile.methods.UserGetFavorites;
import com.app.groovemobile.methods.UserGetFollow;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.utils.LazyLoad;
import com.app.groovemobile.utils.UnCategorizedUtils;
import com.app.groovemobile.views.SearchViewCustom;
import com.galvetro.grooveshark.API.Functions.AuthenticateUserEx;
import com.galvetro.grooveshark.API.Functions.SearchArtist;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Fragment showing the user's account and playlists; it implements the search, media service and
 * drawer listener interfaces.
 */
public class PlayListFragment extends Fragment implements SearchViewCustom.OnQueryTextListener, SearchViewCustom.OnSuggestionListener, IMediaService, DrawerLayout.DrawerListener {

	// Define the main theme
	public static int THEME = R.style.AppBaseTheme;

	// Used for Logging
	public String TAG = "PlayListFragment";

	/**
	 * Posts view updates from the login and logout worker threads.
	 */
	private Handler h;

	private MediaService mService = null;

	private ToggleButton tgbQueue, tgbPlaylist;

	private TextView tvMediaTitle, tvMediaArtist;

	private Dialog pwLogin;
	private PopupWindow pwMenuSongs;
	private LinearLayout llAccountInfoHolder, llAccountInfoHolderCompact;

	private ImageView imgSyncPlaylist, imgSyncPlaylistCompact, imgAccountMenu,
			imgAccountMenuCompact, imgProfilePicture, imgProfilePictureCompact;
	private TextView tvAccountNameCompact, tvSongCount, tvFavoritesCount,
			tvPlaylistCount, tvFollowingCount, tvFollowersCount;

	/*
	 * Grooveshark Account
	 */
	private Account GsAccount;
	String UserID;

	/*
	 * User Playlists
	 */
	private PrivatePlaylistListAdapter PrivatePlaylistAdapter;

	/*
	 * Tells us weather our playlist and the server one are in sync
	 */
	private boolean isAccountOutOfSync = false;

	/**
	 * Runs the login and every server call on a worker thread; views are touched only inside
	 * runOnUiThread or h.post runnables. An authRealm of 0 means the login failed and falls
	 * through to the failure toast; success returns early.
	 */
	private void LogIn(final String Username, final String Password) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				// Any exception here, including a network failure, is only printed; the user sees
				// no failure toast.
				try {
					AuthenticateUserEx.AuthenticateUserExResponse aue = mService
							.Login(Username, Password);

					// Check if user is logged in properly
					if (aue.result.authRealm == 0) {
					} else {
						final int UserID = aue.result.userID;
						mService.setUserID(UserID);

						Log.e(TAG, "UserID: " + UserID);

						final UserGetFavorites.UserGetFavoritesResponse userFav = mService
								.getUserFavoriteSongs();
						final UserGetFollow.UserGetFollowResponse userFollow = mService
								.getUserFollow();
						final GetUserPlaylists.GetUserPlaylistsResponse rep = mService
								.GetPlaylists(UserID);

						// The counts and the login-successful toast are posted only when the
						// server returns at least one playlist; with none, the count views keep
						// their previous text.
						if (rep.result.Playlists.length > 0)
							// Show the song, favorite, playlist and follower
							// counts
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Without favorites no count is updated; follow counts are set
									// only when the follow result is non-null.
									if (userFav != null) {
										int songCount = 0;
										// The song count is the sum of SongCount over all server
										// playlists, so a song on two playlists counts twice.
										for (int i = 0; i < rep.result.Playlists.length; i++) {
											songCount += rep.result.Playlists[i].SongCount;
										}
										tvSongCount
												.setText(UnCategorizedUtils
														.intToKFormat(songCount));

										tvFavoritesCount
												.setText(UnCategorizedUtils
														.intToKFormat(userFav.result.length));

										tvPlaylistCount
												.setText(UnCategorizedUtils
														.intToKFormat(rep.result.Playlists.length));

										int follower = 0, following = 0;
										if (userFollow != null
												&& userFollow.result != null) {
											// IsFollower of 1 counts as a follower; any other
											// value counts as a followed user.
											for (int i = 0; i < userFollow.result.length; i++)
												if (userFollow.result[i].IsFollower == 1)
													follower++;
												else
													following++;

											tvFollowingCount
													.setText(UnCategorizedUtils
															.intToKFormat(following));
											tvFollowersCount
													.setText(UnCategorizedUtils
															.intToKFormat(follower));
										}
									}

									// Inform the user that he is now logged in
									Toast.makeText(
											getActivity(),
											getResources()
													.getString(
															R.string.loginSuccessful),
											Toast.LENGTH_SHORT).show();
								}
							});

						final GetUserPlaylists.PlaylistResult[] pl = rep.result.Playlists;
						final ArrayList<AwesomePlaylist> privatePL = mService
								.getPlaylists();

						// Check if all the local playlist are linked with the
						// right grooveshark playlists
						for (int i = 0; i < privatePL.size(); i++) {
							boolean foundItem = false;

							for (GetUserPlaylists.PlaylistResult result : pl) {
								// Matching is by exact, case-sensitive name only; IDs are not
								// compared.
								if (result.Name.equals(privatePL.get(i)
										.getName()))
									foundItem = true;
							}

							// A local playlist with no server playlist of the same name loses its
							// link: app-modified time and playlist ID go to 0, which marks the
							// account out of sync further down.
							if (!foundItem) {
								AwesomePlaylist plItem = privatePL.get(i);
								plItem.setAppModified(0);
								plItem.setPlaylistID(0);
								privatePL.set(i, plItem);
							}
						}

						mService.setPlaylists(privatePL);

						// Each server playlist updates its local match by name with the server's
						// modified time; without a match, name, picture and ID are taken from the
						// server.
						for (int i = 0; i < pl.length; i++) {
							SearchArtist.SearchArtistResult[] results = mService
									.GetPlaylistSongs(pl[i].PlaylistID).result.Songs;
							AwesomePlaylist plO = new AwesomePlaylist(), apl = null;
							for (AwesomePlaylist apl1 : privatePL) {
								if (apl1.getName().equals(pl[i].Name))
									apl = privatePL.get(privatePL
											.indexOf(apl1));
							}

							if (apl != null)
								plO = apl;

							if (apl == null) {
								// Create playlist and add it to the
								// AwesomePlaylist variable
								plO.setName(pl[i].Name);
								plO.setAppModified(0);
								plO.setPicture(pl[i].Picture);
								plO.setPlaylistID(pl[i].PlaylistID);
							}

							// Scaled by 1000 so it compares with getAppModified() and the one-day
							// window below; 1,500 becomes 1,500,000.
							plO.setGSModified(pl[i].TSModified * 1000L);

							// Replace the matching local playlist with the
							// updated one
							try {
								// A second name lookup puts plO back at the index of its local
								// match; a server playlist with no local match is built but not
								// placed in privatePL.
								apl = null;
								for (AwesomePlaylist apl1 : privatePL)
									if (apl1.getName().equals(pl[i].Name))
										apl = privatePL.get(privatePL
												.indexOf(apl1));

								if (apl != null)
									privatePL.set(
											privatePL.indexOf(apl),
											plO);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						mService.setPlaylists(privatePL);

						// Inform the user and show the compact account info
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(),
										getResources().getString(R.string.loggingInLoggedIn),
										Toast.LENGTH_SHORT).show();

								// Once logged in, the compact account info replaces the full one.
								llAccountInfoHolder.setVisibility(View.GONE);
								llAccountInfoHolderCompact
										.setVisibility(View.VISIBLE);
							}
						});
						
						// Update the adapter for displaying the playlists
						PrivatePlaylistAdapter = new PrivatePlaylistListAdapter(
								getActivity(), R.layout.playlist_item,
								mService.getPlaylists());

						h.post(new Runnable() {
							@SuppressWarnings("deprecation")
							@Override
							public void run() {
								if (pwLogin != null)
									pwLogin.dismiss();

								imgAccountMenu.setVisibility(View.VISIBLE);
								imgAccountMenuCompact
										.setVisibility(View.VISIBLE);
								imgSyncPlaylistCompact
										.setVisibility(View.VISIBLE);
								imgSyncPlaylist.setVisibility(View.VISIBLE);

								imgAccountMenu
										.setImageResource((THEME == R.style.AppBaseTheme) ? R.drawable.abc_ic_menu_moreoverflow_normal_holo_light
												: R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);
								imgAccountMenuCompact
										.setImageResource((THEME == R.style.AppBaseTheme) ? R.drawable.abc_ic_menu_moreoverflow_normal_holo_light
												: R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);
							}
						});

						// Get Profile Picture
						final Bitmap bmp = LazyLoad.loadBitmap(
								"http://images.gs-cdn.net/static/users/200_"
										+ mService.getUserID() + ".jpg",
								getActivity(), R.drawable.no_profile_picture,
								isNetworkAvailable());

						mService.UserProfilPicture = bmp;

						// Check if all the playlists are in sync
						for (AwesomePlaylist pl1 : mService.getPlaylists()) {
							long SyncTimeDif = pl1.getGSModified()
									- pl1.getAppModified();
							// Adding twice the negated value turns a negative difference into its
							// absolute value, so -5,000 becomes 5,000 and the order of the two
							// timestamps does not matter.
							if (SyncTimeDif < 0)
								SyncTimeDif += -SyncTimeDif * 2;
							// 86,400,000 ms is 24 hours. A playlist is flagged only when the gap
							// is over a day and still below the current epoch time in
							// milliseconds; a gap of exactly 86,400,000 is never flagged.
							if (!(SyncTimeDif >= 0 && SyncTimeDif < 86400000))
								if (SyncTimeDif > 86400000
										&& SyncTimeDif < System
												.currentTimeMillis())
									isAccountOutOfSync = true;

							// A playlist with no app-modified time or no server ID is always out
							// of sync, whatever the time gap.
							if (pl1.getAppModified() == 0
									|| pl1.getPlaylistID() == 0)
								isAccountOutOfSync = true;
						}
						// Show account name and profile picture
						h.post(new Runnable() {
							@Override
							public void run() {
								Username.contains("listener@mail.example");
								tvAccountNameCompact.setText(Username);
								imgProfilePicture.setImageBitmap(bmp);
								imgProfilePictureCompact.setImageBitmap(bmp);

								if (isAccountOutOfSync)
									ShowOutOfSync_Popup();
							}
						});
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.loginUnsuccessful),
									Toast.LENGTH_LONG).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					e.fillInStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Logs out on a worker thread, then resets every account view through h to its logged-out
	 * state.
	 */
	private void Logout() {

		new Thread(new Runnable() {
			@Override
			public void run() {

				mService.Logout();

				// Change profile picture
				final Bitmap bmp = ((BitmapDrawable) getActivity()
						.getResources().getDrawable(
								R.drawable.no_profile_picture)).getBitmap();

				h.post(new Runnable() {
					@Override
					public void run() {
						// Set all the lists and views to default
						PrivatePlaylistAdapter.clear();

						imgProfilePicture.setImageBitmap(bmp);
						imgProfilePictureCompact.setImageBitmap(bmp);

						tvSongCount.setText("?");
						tvFavoritesCount.setText("?");
						tvPlaylistCount.setText("?");
						tvFollowingCount.setText("?");
						tvFollowersCount.setText("?");

						imgAccountMenu.setVisibility(View.INVISIBLE);
						imgAccountMenuCompact.setVisibility(View.INVISIBLE);
						imgSyncPlaylistCompact.setVisibility(View.INVISIBLE);
						imgSyncPlaylist.setVisibility(View.INVISIBLE);

						// Both the full and the compact account holders are hidden, unlike after
						// login where the compact one is shown.
						llAccountInfoHolder.setVisibility(View.GONE);
						llAccountInfoHolderCompact.setVisibility(View.GONE);

						// Reset the UserID
						mService.setUserID(0);
						// LogIn only ever sets this flag to true, so it must be cleared here or
						// the next login would inherit it.
						isAccountOutOfSync = false;
					}
				});
			}
		}).start();

	}

	/*
	 * Save account information
	 */
	private void SaveAccount() {
		// Overwrites account.cache in app-private storage; GsAccount must be serializable. Any
		// failure is only printed.
		try {
			FileOutputStream fos = getActivity().openFileOutput("account.cache",
					android.content.Context.MODE_PRIVATE);

			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(GsAccount);
			oos.flush();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
			e.fillInStackTrace();
		}
	}

	/*
	 * Load account information
	 */
	private void LoadAccount() {
		try {
			FileInputStream fis = getActivity()
					.openFileInput("account.cache");
			ObjectInputStream is = new ObjectInputStream(fis);

			// If the file is missing or unreadable, GsAccount keeps its previous value.
			GsAccount = (Account) is.readObject();

			Log.e(TAG, GsAccount.getUsername());
		} catch (FileNotFoundException fex) {
			fex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			e.fillInStackTrace();
		}
	}

	/**
	 * Does nothing until the media service is set. Every local playlist is synced to the device
	 * before SyncFindNewServerLists runs.
	 */
	private void UpdatePrivatePlaylist() {
		if (mService != null) {
			ArrayList<AwesomePlaylist> privatePL = mService.getPlaylists();
			for (AwesomePlaylist pl : privatePL) {
				mService.SyncToDevice(pl);
			}

			mService.SyncFindNewServerLists();
		}
	}

	/**
	 * index points into the list chosen when the menu was opened: RadioVisibleSongs when Radio is
	 * true, otherwise PlaylistSongs or QueueSongs depending on the checked toggle. It must be
	 * within that list's range; the size checks below only rule out an empty list.
	 */
	@SuppressWarnings("deprecation")
	private void ShowSongMenu2(final Song song, final int index,
			final boolean Radio) {
		final Song mSong = song;

		// We need to get the instance of the LayoutInflater, use the context of
		// this activity
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getLayoutInflater();
		// Inflate the view from a predefined XML layout
		View layout = inflater.inflate(R.layout.menu_songs_special, null);

		// create a 250dp wide PopupWindow that wraps its content in height
		pwMenuSongs = new PopupWindow(layout, Dip(250),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// close the popup when touched outside
		pwMenuSongs.setOutsideTouchable(true);

		// Empty background so outside touches dismiss the popup; display it in
		// the center
		pwMenuSongs.setBackgroundDrawable(new BitmapDrawable());
		pwMenuSongs.showAtLocation(layout, Gravity.CENTER, 0, 0);

		TextView mnuPlaySong = (TextView) layout.findViewById(R.id.mnuPlaySong);
		TextView mnuAddToQueue = (TextView) layout
				.findViewById(R.id.mnuAddToQueue);
		TextView mnuAddToPlaylist = (TextView) layout
				.findViewById(R.id.mnuAddToPlaylist);
		TextView mnuMoreFromArtist = (TextView) layout
				.findViewById(R.id.mnuMoreFromArtist);

		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource((THEME == R.style.AppBaseTheme) ? R.drawable.dropdown_bg_light
				: R.drawable.dropdown_bg_dark);

		TextView mnuSongTitle = (TextView) layout.findViewById(R.id.mnuSongTitle);
		mnuSongTitle.setText(song.getArtistName() + "- " + song.getTitle());

		mnuPlaySong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!Radio) {
					// The playlist toggle wins over the queue toggle; with neither checked nothing
					// starts, but the popup still closes.
					if (tgbPlaylist.isChecked()) {
						if (mService.PlaylistSongs.size() > 0) {
							final Song s = mService.PlaylistSongs.get(index);
							mService.StartSong(s, index);

							mService.setPlayType(MediaService.PlayType.Playlist);
							Log.d(TAG, "ChangeState - Playlist");
							tvMediaTitle.setText(s.getTitle());
							tvMediaArtist.setText(s.getArtistName());
							// The cover is fetched on its own thread so the click handler returns
							// at once.
							new Thread(new Runnable() {
								@Override
								public void run() {
									mService.getCover(s);
								}
							}).start();
						}
					} else if (tgbQueue.isChecked()) {
						if (mService.QueueSongs.size() > 0) {
							final Song s = mService.QueueSongs.get(index);
							mService.StartSong(s, index);

							mService.setPlayType(MediaService.PlayType.Queue);
							Log.d(TAG, "ChangeState - Queue");
							tvMediaTitle.setText(s.getTitle());
							tvMediaArtist.setText(s.getArtistName());
							new Thread(new Runnable() {
								@Override
								public void run() {
									mService.getCover(s);
								}
							}).start();
						}
					}
				} else {
					if (mService.RadioVisibleSongs.size() > 0) {
						final Song s = mService.RadioVisibleSongs.get(index);
						mService.StartSong(s, index);

						mService.setPlayType(MediaService.PlayType.Radio);
						Log.d(TAG, "ChangeState - Radio");
						tvMediaTitle.setText(s.getTitle());
						tvMediaArtist.setText(s.getArtistName());
						new Thread(new Runnable() {
							@Override
							public void run() {
								mService.getCover(s);
							}
						}).start();
					}
				}
				pwMenuSongs.dismiss();
			}

		});

		mnuAddToQueue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), mSong.getTitle(),
						Toast.LENGTH_SHORT).show();

				ArrayList<Song> selectedSongs = new ArrayList<Song>();
				selectedSongs.add(mSong);
				mService.addToQueue(selectedSongs);

				pwMenuSongs.dismiss();
			}
		});

		mnuAddToPlaylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowAddToLocal_Popup(false, index, Radio);
				pwMenuSongs.dismiss();
			}
		});

		mnuMoreFromArtist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Brings a running ArtistActivity to the front instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(getActivity(), ArtistActivity.class);
				intent.putExtra("artist_name", song.getArtistName());
				// Stored as an int, so the receiving activity must read "artist_id" as an int.
				intent.putExtra("artist_id", (int) song.getArtistID());
				startActivity(intent);
				pwMenuSongs.dismiss();
			}
		});
	}
}
