package com.app.groovemobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.methods.UserCreatePlaylist;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.views.SearchViewCustom;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;
import java.util.ArrayList;

/**
 * Fragment showing the queue, playlist and radio songs, with popups to add one song, or several
 * when multi is set, to a local or an account playlist.
 */
public class PlayListFragment extends Fragment implements SearchViewCustom.OnQueryTextListener, SearchViewCustom.OnSuggestionListener, IMediaService, DrawerLayout.DrawerListener {

	public static int THEME = R.style.AppBaseTheme;
	public String TAG = "PlayListFragment";

	private Handler h;
	private SherlockActionBarDrawerToggle mDrawerToggle;
	private MediaService mService = null;
	private PopupWindow pwAddTo, pwAddToType;
	private Dialog pwNewPlayList, pwCreatePlaylist;
	MySuggestionAdapter adapter;
	private ToggleButton tgbPlaylist;
	private int screenWidth = 0;

	/**
	 * Asks whether the target is a local or an account playlist, then opens the matching chooser
	 * with the same arguments.
	 */
	private void ShowAddToType(final boolean multi, final int indexSong, final boolean Radio) {
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getLayoutInflater();
		final View layout = layoutInflater.inflate(R.layout.popup_add_to_menu, null);
		pwAddToType = new PopupWindow(layout, Dip(250), LayoutParams.WRAP_CONTENT, true);
		pwAddToType.setOutsideTouchable(true);
		// A non-null background lets a touch outside the popup dismiss it on older Android
		// versions.
		pwAddToType.setBackgroundDrawable(new BitmapDrawable());
		pwAddToType.showAtLocation(layout, Gravity.CENTER, 0, 0);

		TextView mnuAddToLocal = (TextView) layout.findViewById(R.id.mnuAddToLocal);
		TextView mnuAddToPrivate = (TextView) layout.findViewById(R.id.mnuAddToPrivate);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		// Every popup and dialog here picks the light background for AppBaseTheme and the dark one
		// for any other theme.
		llMain.setBackgroundResource((THEME == R.style.AppBaseTheme) ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);

		mnuAddToLocal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowAddToLocal_Popup(multi, indexSong, Radio);
				pwAddToType.dismiss();
			}
		});
		mnuAddToPrivate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowAddToPrivate_Popup2(multi, indexSong, Radio);
				pwAddToType.dismiss();
			}
		});
	}

	private void ShowAddToLocal_Popup(final boolean multi, final int indexSong, final boolean Radio) {
		// Create the popup window and inflate it with the list view
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getLayoutInflater();
		final View layout = layoutInflater.inflate(R.layout.popup_add_to_list, null);

		pwAddTo = new PopupWindow(layout, screenWidth - 75, LayoutParams.WRAP_CONTENT, true);
		pwAddTo.setOutsideTouchable(true);
		pwAddTo.setBackgroundDrawable(new BitmapDrawable());
		pwAddTo.showAtLocation(layout, Gravity.CENTER, 0, 0);

		ArrayList<String> strings = new ArrayList<String>();
		// Replaces a null list with an empty one so the size loop and later add calls always have
		// a list to work on.
		if (mService.getPlaylists() == null) {
			mService.setPlaylists(new ArrayList<AwesomePlaylist>());
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.playlist_list_item, strings);

		// Adapter rows are added in the same order as getPlaylists(), so a clicked row position is
		// also the playlist index used in onItemClick.
		for (int i = 0; i < mService.getPlaylists().size(); i++) {
			adapter.add(mService.getPlaylists().get(i).getName());
			adapter.notifyDataSetChanged();
		}

		final Button btnAddTo_New = (Button) layout.findViewById(R.id.btnAddTo_new);
		ListView lvPlaylists = (ListView) layout.findViewById(R.id.lvPlaylists);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource((THEME == R.style.AppBaseTheme) ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);

		lvPlaylists.setAdapter(adapter);

		btnAddTo_New.setBackgroundColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(R.color.abs__bright_foreground_disabled_holo_dark));

		lvPlaylists.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int indexPlaylist, long arg3) {
				AwesomePlaylist old = mService.getPlaylists().get(indexPlaylist);
				ArrayList<Song> li = old.getSongs();
				// With multi set, no song is added here, yet the playlist is still saved with its
				// existing songs.
				if (multi == false) {
					Song so = null;
					// The song comes from the list that indexSong was taken from: radio results,
					// or the playlist or queue view chosen by tgbPlaylist. The index must be valid
					// in that list.
					if (Radio) {
						so = mService.RadioVisibleSongs.get(indexSong);
					} else {
						if (tgbPlaylist.isChecked()) {
							so = mService.PlaylistSongs.get(indexSong);
						} else {
							so = mService.QueueSongs.get(indexSong);
						}
					}
					Log.e(TAG, "Add " + so.getTitle());
					li.add(so);
				}
				old.setSongs(li);
				// The app-modified stamp is always set to the fixed offset past getGSModified(),
				// not to the current time, so it stays ahead of that value by the same amount on
				// every add.
				old.setAppModified(old.getGSModified() + 86410000);
				mService.getPlaylists().set(indexPlaylist, old);
				mService.SavePlayList();
				pwAddTo.dismiss();
				onResume();
			}
		});

		btnAddTo_New.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pwAddTo.dismiss();
				ShowNewList_Popup(multi, indexSong, Radio);
			}
		});
	}

	/**
	 * Same chooser as ShowAddToLocal_Popup, but the chosen playlist is handed to AddSongsToPrivate
	 * instead of being saved locally.
	 */
	private void ShowAddToPrivate_Popup2(final boolean multi, final int indexSong, final boolean Radio) {
		// Create the popup window and inflate it with the list view
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getLayoutInflater();
		final View layout = layoutInflater.inflate(R.layout.popup_add_to_list, null);

		pwAddTo = new PopupWindow(layout, screenWidth - 75, LayoutParams.WRAP_CONTENT, true);
		pwAddTo.setOutsideTouchable(true);
		pwAddTo.setBackgroundDrawable(new BitmapDrawable());
		pwAddTo.showAtLocation(layout, Gravity.CENTER, 0, 0);

		ArrayList<String> strings = new ArrayList<String>();
		if (mService.getPlaylists() == null) {
			mService.setPlaylists(new ArrayList<AwesomePlaylist>());
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.playlist_list_item, strings);

		for (int i = 0; i < mService.getPlaylists().size(); i++) {
			adapter.add(mService.getPlaylists().get(i).getName());
			adapter.notifyDataSetChanged();
		}

		final Button btnAddTo_New = (Button) layout.findViewById(R.id.btnAddTo_new);
		ListView lvPlaylists = (ListView) layout.findViewById(R.id.lvPlaylists);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource((THEME == R.style.AppBaseTheme) ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);

		lvPlaylists.setAdapter(adapter);

		btnAddTo_New.setBackgroundColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(R.color.abs__bright_foreground_disabled_holo_dark));

		lvPlaylists.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int indexPlaylist, long arg3) {
				AwesomePlaylist old = mService.getPlaylists().get(indexPlaylist);

				ArrayList<Song> li = old.getSongs();
				if (multi == false) {
					Song so = null;
					if (Radio) {
						so = mService.RadioVisibleSongs.get(indexSong);
					} else {
						if (tgbPlaylist.isChecked()) {
							so = mService.PlaylistSongs.get(indexSong);
						} else {
							so = mService.QueueSongs.get(indexSong);
						}
					}
					Log.e(TAG, "Add " + so.getTitle());
					li.add(so);
				}
				old.setSongs(li);
				AddSongsToPrivate(old);
			}
		});

		btnAddTo_New.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pwAddTo.dismiss();
				ShowNewPrivateList_Popup2(multi, indexSong, Radio);
			}
		});
	}

	private void ShowNewPrivateList_Popup2(final boolean multi, final int indexSong, final boolean Radio) {
		pwCreatePlaylist = new Dialog(getActivity());
		// requestWindowFeature must come before setContentView, or Android throws.
		pwCreatePlaylist.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pwCreatePlaylist.setContentView(R.layout.popup_new_playlist);
		pwCreatePlaylist.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final EditText txtNewList_Name = (EditText) pwCreatePlaylist.findViewById(R.id.txtNewList_Name);
		final Button btnNewList_Create = (Button) pwCreatePlaylist.findViewById(R.id.btnNewList_Create);
		LinearLayout llMain = (LinearLayout) pwCreatePlaylist.findViewById(R.id.llMain);

		llMain.setBackgroundResource((THEME == R.style.AppBaseTheme) ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);

		btnNewList_Create.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// TryCreate runs off the UI thread so the request does not block the screen.
				new Thread(new Runnable() {
					public void run() {
						final UserCreatePlaylist.CreatePlaylistResponse result = mService.TryCreate(txtNewList_Name.getText().toString());

						// Posted through h because this runs on a worker thread and Android views
						// may only be touched on the UI thread. The dismiss is posted before the
						// result is checked, so the dialog closes on success, failure and a null
						// response alike.
						h.post(new Runnable() {
							public void run() {
								pwCreatePlaylist.dismiss();
							}
						});

						// A null response does nothing further: no playlist is made and no message
						// is shown.
						if (result != null) {
							// A nonzero result counts as success and becomes the new playlist's
							// tag. Zero only shows the failure toast.
							if (result.result != 0) {
								AwesomePlaylist pl = new AwesomePlaylist();
								pl.setName(txtNewList_Name.getText().toString());
								pl.setTag(result.result + "");

								final ArrayList<Song> li = new ArrayList<Song>();
								if (multi == false) {
									Song so = null;
									if (Radio) {
										so = mService.RadioVisibleSongs.get(indexSong);
									} else {
										if (tgbPlaylist.isChecked()) {
											so = mService.PlaylistSongs.get(indexSong);
										} else {
											so = mService.QueueSongs.get(indexSong);
										}
									}
									Log.e(TAG, "Add " + so.getTitle());
									li.add(so);
								}
								pl.setSongs(li);

								// Non-null on this path because ShowAddToPrivate_Popup2 fills in
								// an empty list before this dialog can open.
								ArrayList<AwesomePlaylist> plList = mService.getPlaylists();
								plList.add(pl);
								mService.setPlaylists(plList);
								mService.SavePlayList();
								AddSongsToPrivate(pl);
							} else {
								h.post(new Runnable() {
									public void run() {
										Toast.makeText(getActivity(), getResources().getString(R.string.createOnAccUnsuccessful), Toast.LENGTH_LONG).show();
										Log.e(TAG, result.result + "");
									}
								});
							}
						}
					}
				}).start();
			}
		});
		txtNewList_Name.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean eventWasConsumed = false;
				// Back closes the dialog and is consumed. Other keys return false and go on to the
				// text field.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (pwCreatePlaylist != null) {
						pwCreatePlaylist.dismiss();
					}
					eventWasConsumed = true;
				}
				return eventWasConsumed;
			}
		});

		// The window size is set after show(), once the dialog window is laid out. A size set
		// earlier can be overridden by the layout.
		pwCreatePlaylist.show();
		Window window = pwCreatePlaylist.getWindow();
		window.setLayout(screenWidth - 75, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Creates a local playlist named from the text field, holding the selected song unless multi
	 * is set, and saves all playlists.
	 */
	private void ShowNewList_Popup(final boolean multi, final int indexSong, final boolean Radio) {
		pwNewPlayList = new Dialog(getActivity());
		pwNewPlayList.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pwNewPlayList.setContentView(R.layout.popup_new_playlist);
		pwNewPlayList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final EditText txtNewList_Name = (EditText) pwNewPlayList.findViewById(R.id.txtNewList_Name);
		final Button btnNewList_Create = (Button) pwNewPlayList.findViewById(R.id.btnNewList_Create);
		LinearLayout llMain = (LinearLayout) pwNewPlayList.findViewById(R.id.llMain);

		btnNewList_Create.setBackgroundColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(R.color.abs__bright_foreground_disabled_holo_dark));

		llMain.setBackgroundResource((THEME == R.style.AppBaseTheme) ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);

		btnNewList_Create.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final ArrayList<Song> li = new ArrayList<Song>();
				if (multi == false) {
					Song so = null;
					if (Radio) {
						so = mService.RadioVisibleSongs.get(indexSong);
					} else {
						if (tgbPlaylist.isChecked()) {
							so = mService.PlaylistSongs.get(indexSong);
						} else {
							so = mService.QueueSongs.get(indexSong);
						}
					}
					Log.e(TAG, "Add " + so.getTitle());
					li.add(so);
				}
				AwesomePlaylist child = new AwesomePlaylist();
				child.setName(txtNewList_Name.getText().toString());
				// The "local" tag marks a playlist kept only on the device. Private playlists
				// carry the id returned by TryCreate.
				child.setTag("local");
				child.setSongs(li);
				child.setAppModified(Long.parseLong(System.currentTimeMillis() / 1000L + "000"));
				child.setAppModified(0);

				// Non-null on this path because ShowAddToLocal_Popup fills in an empty list before
				// this dialog can open.
				ArrayList<AwesomePlaylist> plList = mService.getPlaylists();
				plList.add(child);
				mService.setPlaylists(plList);

				mService.SavePlayList();

				pwNewPlayList.dismiss();
				onResume();
			}
		});

		txtNewList_Name.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean eventWasConsumed = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (pwNewPlayList != null) {
						pwNewPlayList.dismiss();
					}
					eventWasConsumed = true;
				}
				return eventWasConsumed;
			}
		});

		pwNewPlayList.show();
		Window window = pwNewPlayList.getWindow();
		window.setLayout(screenWidth - 75, LayoutParams.WRAP_CONTENT);
	}

	private void ShowOutOfSync_Popup() {
		String title = getResources().getString(R.string.loginOutOfSyncTitle);
		// The title is wrapped in a black font tag so it shows black whatever the dialog theme.
		String titleHTML = "<font color='#000000'>" + title + "</font>";

		AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity()).setTitle(Html.fromHtml(titleHTML)).setMessage(getResources().getString(R.string.loginOutOfSyncMsg))

		// set the "yes" button
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						SyncPlaylists();
					}
				})

				// set the "no" button
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

					// No just closes the dialog, leaving the playlists unsynced.
					public void onClick(DialogInterface arg0, int arg1) {

					}

				});

		// display the dialog
		alertbox.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance at a menu item, so the home button opens or
		// closes the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

}
