package com.app.groovemobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.methods.UserRenamePlaylist.UserRenamePlaylistResponse;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.services.MediaService.PlayType;
import com.app.groovemobile.views.SearchViewCustom;
import java.util.ArrayList;

/**
 * Playlist screen fragment that owns the playlist action popups and the rename dialog. It also
 * listens for search, suggestion, media service and drawer events.
 */
public class PlayListFragment extends Fragment implements SearchViewCustom.OnQueryTextListener, SearchViewCustom.OnSuggestionListener, IMediaService, DrawerLayout.DrawerListener {


	/**
	 * Static, so the theme choice is shared by every instance. The popups compare it with
	 * AppBaseTheme to pick light or dark backgrounds.
	 */
	public static int THEME = R.style.AppBaseTheme;
	
	private PopupWindow pwMenuPlaylist;
	private PopupWindow pwMenuPrivatePlaylist;
	private Dialog pwRenamePrivatePlaylist;
	public String TAG = "PlayListFragment";
 	private TextView tvMediaTitle, tvMediaArtist;
 	private Handler h;
 	private ToggleButton tgbPlaylist;
	private MediaService mService = null;
 	private int screenWidth = 0;
 	private int UserIndex = 0;
	

	// Popup that shows up for renaming a playlist
	private void ShowRenamePrivatePlaylist1(final AwesomePlaylist pl) {
		// A new dialog is built on each call, and the field keeps only the latest one, which the
		// save handler dismisses.
		pwRenamePrivatePlaylist = new Dialog(getActivity());
		pwRenamePrivatePlaylist.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pwRenamePrivatePlaylist.setContentView(R.layout.popup_rename_private_playlist);
		pwRenamePrivatePlaylist.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		final EditText txtRename_Name = (EditText)pwRenamePrivatePlaylist.findViewById(R.id.txtRename_Name);
		Button btnRename_Save = (Button)pwRenamePrivatePlaylist.findViewById(R.id.btnRename_Save);
		LinearLayout llMain = (LinearLayout)pwRenamePrivatePlaylist.findViewById(R.id.llMain);
		
		// The light theme gets a light button background, and any other theme gets the dark one.
		btnRename_Save.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		

			
		btnRename_Save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						int id = pl.getPlaylistID();
						// The rename call runs on this worker thread so the click handler returns
						// at once. Toasts and dismiss are posted rather than called here, because
						// they touch views.
						UserRenamePlaylistResponse result = mService.RenameServerPlaylist(id, txtRename_Name.getText().toString());
						if(result != null) {
							if(result.result) {
								h.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity(), 
												getResources().getString(R.string.renameSuccessful), 
												Toast.LENGTH_SHORT).show();
									}
								});
								
								// This runs on the worker thread, after the success toast has been
								// queued, so the toast can appear before or after the refresh.
								UpdatePrivatePlaylist();
							}
							else {
								h.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity(), 
												getResources().getString(R.string.renameUnsuccessful), 
												Toast.LENGTH_LONG).show();
									}
								});
							}
						}
						
						// The dismiss is posted on every outcome, including a null result. A null
						// result shows no toast at all, so the dialog simply closes.
						h.post(new Runnable() {
							public void run() {
								pwRenamePrivatePlaylist.dismiss();
							}
						});
					}
				}).start();
			}
			
		});
		

		pwRenamePrivatePlaylist.show();
		Window window = pwRenamePrivatePlaylist.getWindow();
		// The width is set after show() so the shown window takes it. For example, a screenWidth
		// of 1080 gives a dialog 1005 px wide, with the height fitting its content.
		window.setLayout(screenWidth - 75, LayoutParams.WRAP_CONTENT);
	}
	
	
	// Popup menu with the actions for a private playlist
	private void ShowPrivatePlaylistMenu2(final AwesomePlaylist pl) {
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.private_list_menu_popup, null);
		pwMenuPrivatePlaylist = new PopupWindow(layout, Dip(250), LayoutParams.WRAP_CONTENT, true);
		pwMenuPrivatePlaylist.setOutsideTouchable(true);
		// A background drawable, even an empty one, is set so that touches outside the popup
		// dismiss it. The true flag in the constructor makes the popup focusable.
		pwMenuPrivatePlaylist.setBackgroundDrawable(new BitmapDrawable());
		// The popup is shown before its listeners are attached. Clicks cannot arrive before this
		// method returns, since both run on the UI thread.
		pwMenuPrivatePlaylist.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		TextView mnuOpenList = (TextView)layout.findViewById(R.id.mnuOpenList);
		TextView mnuRename = (TextView)layout.findViewById(R.id.mnuRename);
		TextView mnuDeleteList = (TextView)layout.findViewById(R.id.mnuDeleteList);
		TextView mnuStorageSongs = (TextView)layout.findViewById(R.id.mnuStorageSongs);
		TextView mnuAddListToQueue = (TextView)layout.findViewById(R.id.mnuAddListToQueue);
		TextView mnuSendList = (TextView)layout.findViewById(R.id.mnuSendList);
		TextView mnuPlaylistTitle = (TextView)layout.findViewById(R.id.mnuPlaylistTitle);
		TextView mnuPlay_List = (TextView)layout.findViewById(R.id.mnuPlay_List);
		
		LinearLayout llMain = (LinearLayout)layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		
		mnuPlaylistTitle.setText(pl.getName());

		
		mnuPlay_List.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Song> sList = pl.getSongs();
				
				// Loop to check if we downloaded the song
				for(Song s : sList) {
					Log.e(TAG, "" + s.isCashed);
					boolean Exist = false;
					// Songs are matched to cache entries by song ID, so a full playlist costs
					// songs × cache entries comparisons. The first match gets the playlist's
					// artist and title copied onto the cached entry.
					for(int i=0; i<mService.CacheFiles.size(); i++) {
						if(mService.CacheFiles.get(i).getSongID() == s.getSongID()) {
							Exist = true;
							mService.CacheFiles.get(i).setArtist(s.getArtistName());
							mService.CacheFiles.get(i).setTitle(s.getTitle());
							break;
						}
					}
					// isCashed is stored as 1 or 0 rather than a boolean, and every song is reset
					// on each run.
					s.isCashed = (Exist == true) ? 1 : 0;
				}
				
				// The service's playlist is replaced before PlaylistSongs is read back, so the
				// first song comes from the new list.
				mService.SetPlaylistSongs(sList);
				// An empty playlist starts nothing, but the toggle below is still checked and the
				// menu still closes.
				if(mService.PlaylistSongs.size() > 0) {
					final Song s = mService.PlaylistSongs.get(0);
					mService.StartSong(s, 0);
					// The play type is set after StartSong has been called.
					mService.setPlayType(PlayType.Playlist);
					Log.d(TAG, "ChangeState - Playlist");
					tvMediaTitle.setText(s.getTitle());
					tvMediaArtist.setText(s.getArtistName());
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The cover is fetched off the click thread, and the handler does not
							// wait for it.
							mService.getCover(s);
						}
					}).start();
				}
				
				tgbPlaylist.setChecked(true);
				pwMenuPrivatePlaylist.dismiss();
			}
		});
		
		
		mnuOpenList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// indexOf relies on AwesomePlaylist equality. If pl is not in the list, -1 is sent
				// as the extra.
				int index = mService.getPlaylists().indexOf(pl);
				
				Intent intent = new Intent();
				// This key differs from the one used by the public playlist menu, so SongsActivity
				// can tell which menu opened it.
				intent.putExtra("view_playlist_private", index);
				// Reorders an existing SongsActivity to the front instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(getActivity(), SongsActivity.class).putExtra("UIndex", UserIndex);
				startActivity(intent);
				pwMenuPrivatePlaylist.dismiss();
			}
		});
		
		mnuRename.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rename popup is opened before this menu is dismissed.
				ShowRename_Popup(pl);
				pwMenuPrivatePlaylist.dismiss();
			}
		});
		
		mnuAddListToQueue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Song> sList = pl.getSongs();
				
				// Loop to check if we downloaded the song
				for(Song s : sList) {
					Log.e(TAG, "" + s.isCashed);
					boolean Exist = false;
					for(int i=0; i<mService.CacheFiles.size(); i++) {
						if(mService.CacheFiles.get(i).getSongID() == s.getSongID()) {
							Exist = true;
							mService.CacheFiles.get(i).setArtist(s.getArtistName());
							mService.CacheFiles.get(i).setTitle(s.getTitle());
							break;
						}
					}
					s.isCashed = (Exist == true) ? 1 : 0;
				}
				
				// Songs are queued with cache flags already refreshed, just as they are for
				// playing.
				mService.addToQueue(sList);
				pwMenuPrivatePlaylist.dismiss();
			}
		});
		
		mnuDeleteList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete prompt is opened first, and then this menu closes.
				ShowDeletePrivatePlaylist(pl);
				pwMenuPrivatePlaylist.dismiss();
			}
		});
		
		mnuStorageSongs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Download the playlist
				if(mService != null)
					mService.AddToDownloadQueue(pl.getSongs());
				
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	
				intent.setClass(getActivity(), CacheingActivity.class);
				getActivity().startActivity(intent);
				
				pwMenuPrivatePlaylist.dismiss();
			}
		});
		
		mnuSendList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwMenuPrivatePlaylist.dismiss();
			}
		});
	
	}
	
	
	
	
	
	// Popup menu with the actions for a playlist
	private void ShowPlaylistMenu(final AwesomePlaylist pl) {
		
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.playlists_menu_popup, null);
			pwMenuPlaylist = new PopupWindow(layout, Dip(250), LayoutParams.WRAP_CONTENT, true);
			pwMenuPlaylist.setOutsideTouchable(true);
			pwMenuPlaylist.setBackgroundDrawable(new BitmapDrawable());
			pwMenuPlaylist.showAtLocation(layout, Gravity.CENTER, 0, 0);
			
			TextView mnuOpenList = (TextView)layout.findViewById(R.id.mnuOpenList);
			TextView mnuRename = (TextView)layout.findViewById(R.id.mnuRename);
			TextView mnuDeleteList = (TextView)layout.findViewById(R.id.mnuDeleteList);
			TextView mnuStorageSongs = (TextView)layout.findViewById(R.id.mnuStorageSongs);
			TextView mnuAddListToQueue = (TextView)layout.findViewById(R.id.mnuAddListToQueue);
			TextView mnuSendList = (TextView)layout.findViewById(R.id.mnuSendList);
			TextView mnuPlaylistTitle = (TextView)layout.findViewById(R.id.mnuPlaylistTitle);
			TextView mnuPlay_List = (TextView)layout.findViewById(R.id.mnuPlay_List);
			LinearLayout mnuRenameSep = (LinearLayout)layout.findViewById(R.id.mnuRenameSep); 
			LinearLayout mnuDeleteListSep = (LinearLayout)layout.findViewById(R.id.mnuDeleteListSep); 
			LinearLayout llMain = (LinearLayout)layout.findViewById(R.id.llMain);
			
			
			// Renaming and deleting are hidden when no user is logged in
			if(mService.getUserID() == 0)
			{
				mnuRename.setVisibility(View.GONE);
				// Each separator is hidden together with its item so that no stray divider
				// remains.
				mnuRenameSep.setVisibility(View.GONE);
				mnuDeleteList.setVisibility(View.GONE);
				mnuDeleteListSep.setVisibility(View.GONE);
			}
			
			llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
			
			mnuPlaylistTitle.setText(pl.getName());
	
			
			mnuPlay_List.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<Song> sList = pl.getSongs();
					
					// Loop to check if we downloaded the song
					for(Song s : sList) {
						Log.e(TAG, "" + s.isCashed);
						boolean Exist = false;
						for(int i=0; i<mService.CacheFiles.size(); i++) {
							if(mService.CacheFiles.get(i).getSongID() == s.getSongID()) {
								Exist = true;
								mService.CacheFiles.get(i).setArtist(s.getArtistName());
								mService.CacheFiles.get(i).setTitle(s.getTitle());
								break;
							}
						}
						s.isCashed = (Exist == true) ? 1 : 0;
					}
					
					mService.SetPlaylistSongs(sList);
					if(mService.PlaylistSongs.size() > 0) {
						final Song s = mService.PlaylistSongs.get(0);
						mService.StartSong(s, 0);
						mService.setPlayType(PlayType.Playlist);
						Log.d(TAG, "ChangeState - Playlist");
						tvMediaTitle.setText(s.getTitle());
						tvMediaArtist.setText(s.getArtistName());
						
						new Thread(new Runnable() {
							@Override
							public void run() {
								mService.getCover(s);
							}
						}).start();
					}
					
					tgbPlaylist.setChecked(true);
					pwMenuPlaylist.dismiss();
				}
			});
			
			
			mnuOpenList.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = mService.getPlaylists().indexOf(pl);
					
					Intent intent = new Intent();
					intent.putExtra("view_playlist", index);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(getActivity(), SongsActivity.class).putExtra("UIndex", UserIndex);
					startActivity(intent);
					pwMenuPlaylist.dismiss();
				}
			});
			
			mnuRename.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowRename_Popup(pl);
					pwMenuPlaylist.dismiss();
				}
			});
			
			mnuAddListToQueue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no service or cache list, nothing happens and the menu stays open.
					if(mService == null || mService.CacheFiles == null) {
						
					}
					else {
						ArrayList<Song> sList = pl.getSongs();
						
						// Loop to check if we downloaded the song
						for(Song s : sList) {
							Log.e(TAG, "" + s.isCashed);
							boolean Exist = false;
							for(int i=0; i<mService.CacheFiles.size(); i++) {
								if(mService.CacheFiles.get(i).getSongID() == s.getSongID()) {
									Exist = true;
									mService.CacheFiles.get(i).setArtist(s.getArtistName());
									mService.CacheFiles.get(i).setTitle(s.getTitle());
									break;
								}
							}
							s.isCashed = (Exist == true) ? 1 : 0;
						}
						
						mService.addToQueue(sList);
						pwMenuPlaylist.dismiss();
					}
				}
			});
			
			mnuDeleteList.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowDeleteQuestion_Popup(pl);
					pwMenuPlaylist.dismiss();
				}
			});
			
			mnuStorageSongs.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Download the playlist
					if(mService != null)
						mService.AddToDownloadQueue(pl.getSongs());
					
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
					intent.setClass(getActivity(), CacheingActivity.class);
					getActivity().startActivity(intent);
					
					pwMenuPlaylist.dismiss();
				}
			});
			
			mnuSendList.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pwMenuPlaylist.dismiss();
				}
			});
		
	}
	
	
	
}
