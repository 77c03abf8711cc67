package com.app.groovemobile;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.app.groovemobile.cast.mediaRoute.CustomMediaRouteActionProvider;
import com.app.groovemobile.classes.Account;
import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.connection.Updater;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.views.SearchViewCustom;
import com.galvetro.grooveshark.API.Functions.GetTopLevelTags;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlayListFragment extends Fragment implements SearchViewCustom.OnQueryTextListener,
        SearchViewCustom.OnSuggestionListener, IMediaService, DrawerLayout.DrawerListener {
    public static int THEME = R.style.AppBaseTheme;
    private ActionBarHelper mActionBar;
    private Updater u;
    CustomMediaRouteActionProvider mediaRouteActionProvider;
    MySuggestionAdapter adapter;
    SearchViewCustom searchView;
    private DrawerLayout mDrawerLayout;
    private SherlockActionBarDrawerToggle mDrawerToggle;
    /**
     * The drawer order here is what lv_click relies on: position 0 is Player, 1 Search, 2
     * Playlists, 3 Settings.
     */
    private String[] items = { "Player","Search", "Playlists", "Settings", "About" };
    private String[] items2 = { "Pop", "Classic Rock", "Punk", "Jazz", "Dubstep", "R&B", "Trance", "Reggae", "Metal", "Oldies" };
    public String TAG = "PlayListFragment";
    private Handler h;
    private ListView listView;
    private ListView QueueDrawerList;
    private ListView RadioQueueList;
    private ListView RadioChannelList;
    private SongsAdapter RadioSongsAdapter;
    private LinearLayout RadioQueueLayout;
    private SongsAdapter QueueSongsAdapter;
    private ListView lvLocalPlaylists;
    private PlaylistListAdapter LocalPlayListAdapter;
    private PrivatePlaylistListAdapter PrivatePlaylistAdapter;
    private LinearLayout llMiniPlayer;
    private ImageView btnMiniPausePlay;
    private ImageView btnMiniNext;
    private TextView tvMediaTitle;
    private TextView tvMediaArtist;
    private MediaService mService = null;
    private ImageView imgCover;
    private int screenWidth = 0;
    private int screenHeight = 0;
	private String installation_id;
	private int UserIndex = 0;
	String UserID;
	private ArrayList<AwesomePlaylist> LocalplaylistArray = new ArrayList<AwesomePlaylist>();
	private TextView tvClearQueue;
	private TextView tvSongCount;
	private TextView tvPlaylistCount;
	private LinearLayout llAccountInfoHolder;
	private ImageView imgSyncPlaylist;
	private ImageView imgSyncPlaylistCompact;
	private PopupWindow pwAccountMenu;
	private LinearLayout llAccountInfoHolderCompact;
	private ImageView imgAccountMenuCompact;
	private TextView tvAccountNameCompact;
	private ListView rightList;
	private Account GsAccount;
	private Thread mSyncUpdatingThread;
	private boolean IsMiniPlayerOpen = false;
	private TextView tvChangeStation;
	private TextView tvMediaPosAndDur;
	private boolean isMessageShowing = false;
	private ImageView imgProfilePicture;
	private TextView tvFollowingCount;
	private TextView tvFollowersCount;
	private TextView tvFavoritesCount;
	private boolean isAccountOutOfSync = false;
	private ImageView imgAccountMenu;
	private PopupWindow pwMenuPlaylist;
	private PopupWindow pwMenuSongs;
	private PopupWindow pwDeleteQuestion;
	private PopupWindow pwMenuDropdown;
	private Dialog pwNewPlayList;
	private PopupWindow pwAddTo;
	private PopupWindow pwNewUpdate;
	private Dialog pwCreateAccount;
	private Dialog pwLogin;
	private PopupWindow pwAddToType;
	private Dialog pwRename;
	private PopupWindow pwResetPw;
	private Dialog pwCreatePlaylist;
	private PopupWindow pwDeletePrivatePlaylist;
	private PopupWindow pwMenuPrivatePlaylist;
	private Dialog pwRenamePrivatePlaylist;
	private PopupWindow pwReleaseNote;
	private Dialog diaSyncing;
	private LinearLayout ToggleRightMenuButton;
	private LinearLayout llToggleArea;
	private Menu menu;
	private ImageView imgProfilePictureCompact;
	private ToggleButton tgbQueue;
	private ToggleButton tgbRadio;
	private ToggleButton tgbPlaylist;
	
	private SuggestionsAdapter mSuggestionsAdapter;
    /**
     * Rows for the search-suggestion cursor. CursorAdapter needs the _ID column, and
     * SuggestionsAdapter reads the text from SUGGEST_COLUMN_TEXT_1, so neither may be dropped or
     * renamed.
     */
    private static final String[] COLUMNS = {
        BaseColumns._ID,
        SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_TEXT_2,
        "suggest_int_1"};

    private class ActionBarHelper {
        private final ActionBar mActionBar;
        private CharSequence mDrawerTitle;
        private CharSequence mTitle;
		
        /**
         * Casts the host to ActionBarActivity, so it must be built while the fragment is attached
         * to one; getActivity() is null otherwise.
         */
        private ActionBarHelper() {
            mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        }

        public void init() {
            // The support action bar can be null, so every method here returns early instead of
            // failing.
            if (mActionBar == null) {
                return;
            }
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            // Both titles start as the activity title. setTitle only changes mTitle, which appears
            // once the drawer closes.
            mTitle = mDrawerTitle = getActivity().getTitle();
        }

        public void onDrawerClosed() {
            Log.e("TAG", "Closed");
            if (mActionBar == null) {
                return;
            }
            mActionBar.setTitle(mTitle);
        }

        public void onDrawerOpened() {
            if (mActionBar == null) {
                return;
            }
            mActionBar.setTitle(mDrawerTitle);
        }

        public void setTitle(CharSequence title) {
            mTitle = title;
        }
    }

    private ProgressBar mProgress;

    private class SuggestionsAdapter extends CursorAdapter {

        public SuggestionsAdapter(Context context, Cursor c) {
            // Flags 0 means the adapter neither requeries nor watches the cursor; a new cursor
            // must be swapped in by the caller.
            super(context, c, 0);
        }
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false because the list view adds the row itself.
            final View v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            return v;
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
            // The cast holds only because simple_list_item_1 has a TextView as its root.
            final TextView tv = (TextView) view;
            // getColumnIndex gives -1 if the cursor lacks this column, so cursors must be built
            // with COLUMNS.
            final int textIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
            tv.setText(cursor.getString(textIndex));
		}
    }

    public class RadioSorter implements Comparator<GetTopLevelTags.TagInfo>
    {
    	@Override
    	public int compare(GetTopLevelTags.TagInfo o1, GetTopLevelTags.TagInfo o2) {
	    	  // Radio stations are listed in the order of their Tag values.
	    	  return o1.Tag.compareTo(o2.Tag);
    	}
    }
   
    private View.OnClickListener imgAccountMenu_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ShowAccountMenu();
		}
    	
    };
    
    private View.OnClickListener tvClearQueue_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
        	mService.clearQueue();
        	QueueListUpdated();
		}
    };
    
    private View.OnClickListener tvChangeStation_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With the visible radio songs emptied, the next time the radio toggle is checked it
			// opens the channel list instead of the old station queue.
			mService.RadioVisibleSongs.clear();
			RadioQueueLayout.setVisibility(View.GONE);
			RadioChannelList.setVisibility(View.VISIBLE);
		}
    };
    
    private AdapterView.OnItemClickListener lvLocalPlaylists_click = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
          	 
			// The row position is used as an index into getPlaylists(), so the adapter rows must
			// be in that list's order.
			AwesomePlaylist pl = mService.getPlaylists().get(arg2);
			// indexOf returns the first equal entry, so this differs from arg2 only if an equal
			// playlist sits earlier in the list.
			int index = mService.getPlaylists().indexOf(pl);
          		Intent intent = new Intent();
                intent.putExtra("view_playlist", index);

                // REORDER_TO_FRONT reuses a running SongsActivity, which then gets these extras
                // through onNewIntent rather than onCreate.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        		intent.setClass(getActivity(), SongsActivity.class)
        			.putExtra("UIndex", UserIndex);
        		startActivity(intent);

        }
     };

     private AdapterView.OnItemClickListener lvPrivatePlaylists_click1 = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
              	 
                    // Same rule as the local list: the row position must match the order of
                    // getPlaylists().
                    AwesomePlaylist pl = mService.getPlaylists().get(arg2);
                    ShowPrivatePlaylistMenu2(pl);

            }
         };
         
         
        private AdapterView.OnItemClickListener lv_click = new AdapterView.OnItemClickListener() {
        	 
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	Log.d(TAG, "index: " + position);
            	// The drawer closes before any navigation, whatever row was picked.
            	mDrawerLayout.closeDrawers();

            	if(position == 1)
            	{
            		Intent intent = new Intent();
            		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            		intent.setClass(getActivity(), SongsActivity.class);
                	intent.putExtra("UIndex", UserIndex);
            		startActivity(intent);
            	}
            	else if(position == 2)
            	{
            		((MainActivity)getActivity()).ChangeFragment();
                	mDrawerLayout.closeDrawers();
            		
            	}
            	else if(position == 3)
            	{
            		
            		// Started through the activity, so the result with request code 0 reaches the
            		// activity's onActivityResult, not this fragment's.
            		getActivity().startActivityForResult(
            				new Intent(getActivity(),PreferencesActivity.class)
                			.putExtra("ip", mService.IP)
                			.putExtra("id", UserID)
                			.putExtra("UIndex", UserIndex), 0);
            	}
            	else if(position == 0)
            	{
            		Intent intent = new Intent();
            		intent.setClass(getActivity(), PlayerActivity.class);
            		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            		intent.putExtra("UIndex", UserIndex);
            		startActivity(intent);
            	}

            }
        };
     
    /**
     * The three toggles act as one choice. Unchecking the others here calls their listeners with
     * false, and those listeners do nothing when unchecked, so the calls do not bounce back.
     */
    private CompoundButton.OnCheckedChangeListener tgbRadio_CheckedChange = new CompoundButton.OnCheckedChangeListener()  {
    	 	    @Override
    	 	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	 	    	if(mService != null && isChecked)
    	 	    	{
            			tvClearQueue.setVisibility(View.GONE);

    	 	    		// Created on demand so the size check below and the adapter never see
    	 	    		// null.
    	 	    		if(mService.RadioVisibleSongs == null)
    	 	    		{
    	 	    			mService.RadioVisibleSongs = new ArrayList<Song>();
    	 	    		}
    	 	    		// Visible radio songs mean a station is already chosen, so its queue is
    	 	    		// shown. An empty list shows the station picker.
    	 	    		if(mService.RadioVisibleSongs.size() > 0)
    	 	    		{
    	 	    			RadioQueueLayout.setVisibility(View.VISIBLE);
    	 	    			RadioChannelList.setVisibility(View.GONE);
    	 	    			QueueDrawerList.setVisibility(View.GONE);

                			if(mActionBar != null)
                			mActionBar.setTitle(mService.getCurrentRadio());
    	 	    			
    	 	    			tgbPlaylist.setChecked(false);
    	 	    			tgbQueue.setChecked(false);
    	 	    			h.post(new Runnable() {
    	 						public void run() {
    	 			    			RadioSongsAdapter = new SongsAdapter(
    	 			    					getActivity().getApplicationContext(),
    	 								R.layout. list_item, 
    	 								mService.RadioVisibleSongs);
    	 			    			
    	 			    			RadioQueueList.setAdapter(RadioSongsAdapter);
    	 						}
    	 	    			});

    	 	    		}
    	 	    		else
    	 	    		{
    	 	    			Log.d(TAG, "Radio");
    	 	    			tvClearQueue.setVisibility(View.GONE);

    	 	    			RadioChannelList.setVisibility(View.VISIBLE);
    	 	    			RadioQueueLayout.setVisibility(View.GONE);
    	 	    			QueueDrawerList.setVisibility(View.GONE);
    	 	    			tgbPlaylist.setChecked(false);
    	 	    			tgbQueue.setChecked(false);
    	 	    			// Radio stations are loaded off the UI thread, then shown through the handler
    	 	    			new Thread(new Runnable() {
    	 						public void run() {
    	 							// Stations are fetched once and kept on the service. If the
    	 							// fetch returns null, nothing is posted, the old list stays,
    	 							// and the next check tries again.
    	 							if(mService.RadioStations == null)
    	 						    mService.RadioStations = mService.getRadioStations();
    	 							if(mService.RadioStations != null)
    	 							{
    	 								h.post(new Runnable() {
	 	 	    	 						public void run() {

    	 									// The shared station list is sorted inside the posted
    	 									// runnable, just before the adapter is built from it.
    	 									Collections.sort(mService.RadioStations, new RadioSorter());
	    	 								RadioChannelListAdapter adapter = 
	    	 	 								new RadioChannelListAdapter(getActivity(),
	    	 	 								0, 
	    	 	 								mService.RadioStations);


    	 	    	 						RadioChannelList.setAdapter(adapter);
    	 	    	 	 							}
    	 									});
    	 			            	}
    	 		               }
    	 		   		}).start();
    	 	    			
    	 	    		}
    	 	    	}
    	 	    }
    	};
    	
        private CompoundButton.OnCheckedChangeListener tgbPlaylist_CheckedChange = new CompoundButton.OnCheckedChangeListener() {
        	 	    @Override
        	 	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	 	    	// An unchecked state is ignored, so being switched off by another toggle
        	 	    	// leaves the views to that toggle.
        	 	    	if(isChecked)
        	 	    	{
                			tvClearQueue.setVisibility(View.GONE);

        	 	    		RadioQueueLayout.setVisibility(View.GONE);
        	 	    		RadioChannelList.setVisibility(View.GONE);
        	 	    		// QueueDrawerList is shared by playlist and queue modes. Queuelv_click
        	 	    		// uses the checked toggle to tell which list a row belongs to.
        	 	    		QueueDrawerList.setVisibility(View.VISIBLE);
        	 	    		tgbRadio.setChecked(false);
        	 	    		tgbQueue.setChecked(false);
        	 	    		PlaylistUpdated();
        	 	    	}
        	 	    }
        	};
        		
    private CompoundButton.OnCheckedChangeListener tgbQueue_CheckedChange = new CompoundButton.OnCheckedChangeListener() {
   	 	    @Override
   	 	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
   	 	    	if(isChecked)
   	 	    	{
        			// Of the three modes, only the queue view shows the clear-queue action.
        			tvClearQueue.setVisibility(View.VISIBLE);

   	 	    		RadioQueueLayout.setVisibility(View.GONE);
   	 	    		RadioChannelList.setVisibility(View.GONE);
   	 	    		QueueDrawerList.setVisibility(View.VISIBLE);
   	 	    		tgbRadio.setChecked(false);
   	 	    		tgbPlaylist.setChecked(false);
    	 	    		QueueListUpdated();

   	 	    	}
   	 	    }
   	    };
    	    
    	    
        private View.OnClickListener btnMiniPausePlay_Click = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Only Paused and Playing react. In any other state the button does nothing.
    			if(mService.getState() == MediaService.State.Paused)
    			{
    				mService.StartPlayer();
    				
    			}
    			else if(mService.getState() == MediaService.State.Playing)
    			{
    				mService.PausePlayer();
    			}
   
    		}
    	};
        
       private View.OnClickListener btnMiniNext_Click = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if(mService != null)
    				mService.NextSong();

    		}
    	};
    	
    	  private AdapterView.OnItemClickListener Queuelv_click = new AdapterView.OnItemClickListener() {
    	        @Override
    	        public void onItemClick(AdapterView<?> parent, View v, int position,
    	                long id) {
    	            // selected item
    	            Log.d(TAG, "index2: " + position);
    	            // The clicked position indexes PlaylistSongs or QueueSongs, depending on which
    	            // toggle is checked. With neither checked, the click is ignored.
    	            if(tgbPlaylist.isChecked())
       	 	    	{
    	            	// This only guards an empty list. The position is assumed to be in range,
    	            	// so the adapter must hold the same songs as PlaylistSongs.
    	            	if(mService.PlaylistSongs.size() > 0)
    	            	{
	    	            	final Song s = mService.PlaylistSongs.get(position);
	    	            	mService.StartSong(s, position);
	    	            	mService.setPlayType(MediaService.PlayType.Playlist);
	    	            	Log.d(TAG, "ChangeState - Playlist");
    	                    tvMediaTitle.setText(s.getTitle());
    	                    tvMediaArtist.setText(s.getArtistName());
    	        			// A new thread is started for each click so getCover runs outside the
    	        			// click handler.
    	        			new Thread(new Runnable() {
    	        				public void run() {
    	                            mService.getCover(s);
    	        				}
    	        			}).start();
    	            	}
       	 	    	}
    	            else if(tgbQueue.isChecked())
    	            {
    	            	// As with the playlist branch, the adapter rows must mirror QueueSongs for
    	            	// this position to be valid.
    	            	if(mService.QueueSongs.size() > 0)
	    	            {
	    	            	final Song s = mService.QueueSongs.get(position);
	    	            	mService.StartSong(s, position);
	    	            	mService.setPlayType(MediaService.PlayType.Queue);
	    	            	Log.d(TAG, "ChangeState - Queue");
	                        tvMediaTitle.setText(s.getTitle());
	                        tvMediaArtist.setText(s.getArtistName());
	           				new Thread(new Runnable() {
	           					public void run() {
	                               mService.getCover(s);
	           					}
	           				}).start();
	    	            	} 	  
    	            }
    	            
    	        }
    	    };
    	    
   	        private AdapterView.OnItemClickListener RadioQueuelv_click = new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int position,
	                long id) {
	            // selected item
	            Log.d(TAG, "index2: " + position);
    			// The position indexes RadioVisibleSongs, which RadioSongsAdapter was built from,
    			// so the two must stay in step.
    			if(mService.RadioVisibleSongs.size() > 0)
    			{
	            	final Song s = mService.RadioVisibleSongs.get(position);
	            	mService.StartSong(s, position);
	            	mService.setPlayType(MediaService.PlayType.Radio);
	            	Log.d(TAG, "ChangeState - Radio");
                    tvMediaTitle.setText(s.getTitle());
                    tvMediaArtist.setText(s.getArtistName());
        			new Thread(new Runnable() {
        				public void run() {
                            mService.getCover(s);
        				}
        			}).start();               
    			}
	         
	            
    	        }
    	    };

		
		 private View.OnClickListener llMiniPlayer_Click = new View.OnClickListener() {
			    @Override
				public void onClick(View v) {
		    		Intent intent = new Intent();
		    		intent.setClass(getActivity(), PlayerActivity.class)
		    			.putExtra("UIndex", UserIndex);
	        		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    		startActivity(intent);
		   	 
				}
			};

    	private View.OnClickListener imgSyncPlaylists_Click = new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {

        		SyncPlaylists();
    			
    		}
        	
        };

    AnimationDrawable ab = null;
}
