/*
 * Shows one list of songs, plus a mini player, a left navigation drawer and a right drawer for the
 * queue, the playlist or radio stations. The list can hold search results, an album's tracks, a
 * stored local playlist or an account playlist. The fragment binds to MediaService through
 * mConnection and registers itself as the service's IMediaService client. Service callbacks and
 * worker threads post their view changes through the Handler h, so those changes run on the UI
 * thread. Launch extras read in onCreate decide what onServiceConnected loads first. Song
 * selection in the multi-select action mode feeds popups that add songs to the queue, to local
 * playlists or to account playlists, and each account change goes through a worker thread before
 * the UI is updated.
 */
package com.app.groovemobile;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.app.groovemobile.Enum.PlaylistsEnums;
import com.app.groovemobile.cast.mediaRoute.CustomMediaRouteActionProvider;
import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.classes.CacheItem;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.connection.ApiHandles;
import com.app.groovemobile.methods.AlbumGetAllSongs;
import com.app.groovemobile.methods.GetAutoCompleteEx;
import com.app.groovemobile.methods.GetAutoCompleteEx.GetAutoCompleteAlbum;
import com.app.groovemobile.methods.GetAutoCompleteEx.GetAutoCompleteArtist;
import com.app.groovemobile.methods.GetAutoCompleteEx.GetAutoCompleteExResponse;
import com.app.groovemobile.methods.GetAutoCompleteEx.GetAutoCompleteSeperator;
import com.app.groovemobile.methods.GetAutoCompleteEx.GetAutoCompleteSongs;
import com.app.groovemobile.methods.GetAutoCompleteEx.getAutoCompleteBase;
import com.app.groovemobile.methods.UserAddToPlaylist.MyRequest;
import com.app.groovemobile.methods.UserAddToPlaylist.UserAddToPlaylistResponse;
import com.app.groovemobile.methods.UserCreatePlaylist;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.services.MediaService.PlayType;
import com.app.groovemobile.services.MediaService.State;
import com.app.groovemobile.utils.Converters;
import com.app.groovemobile.utils.Installation;
import com.app.groovemobile.views.LoadingBlockView;
import com.app.groovemobile.views.LoadingBlockView.Mode;
import com.app.groovemobile.views.SearchViewCustom;
import com.app.groovemobile.views.TouchListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.galvetro.grooveshark.API.Functions.GetTopLevelTags.TagInfo;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements IMediaService so the bound service can call back into it, the custom search view's
 * query and suggestion listeners, and DrawerListener so opening and closing a drawer can swap the
 * action bar title.
 */
public class SongsFragment extends Fragment implements IMediaService,
SearchViewCustom.OnQueryTextListener, SearchViewCustom.OnSuggestionListener, DrawerLayout.DrawerListener{
	private ImageView btnMiniPausePlay;
	private ImageView btnMiniNext;
	private TextView tvMediaTitle;
	private TextView tvMediaArtist;
	private TextView tvMediaPosAndDur;
	private ProgressBar mProgress;
	private LinearLayout ToggleRightMenuButton;
	private ImageView imgCover;
	private ToggleButton tgbRadio;
	private ToggleButton tgbPlaylist;
	private ToggleButton tgbQueue;
	private TextView tvChangeStation;
	private ListView  RadioQueueList;
	private ListView RadioChannelList;
	private ListView QueueDrawerList;
	private Menu menu;
	private PopupWindow pwMenuDropdown;
	private LinearLayout linlaHeaderProgress;
	
	/**
	 * Column names for a suggestion cursor; SuggestionsAdapter.bindView reads the second one by
	 * name.
	 */
	private static final String[] COLUMNS = {"_id", "suggest_text_1" };
	private DrawerLayout mDrawerLayout;
	private ListView listView;
	private SherlockActionBarDrawerToggle mDrawerToggle;
	private LoadingBlockView pbHeaderProgress;
	private TouchListView list;
	/**
	 * Drawer labels. onCreateView replaces each entry with its localized string, and lv_click acts
	 * on positions in this same order.
	 */
	private String[] items = { "Player", "Search", "Playlists", "Settings", "About" };
	/**
	 * The list shown in the main ListView. Each loader replaces it and wraps it in a new
	 * SearchAdapter, so the adapter's songlist and this field refer to the same list until the
	 * next load.
	 */
	ArrayList<Song> songsInList;
	private SearchAdapter listViewAdapter;
	private LinearLayout llMiniPlayer;
	private MediaService mService = null;
	private String TAG = "SongsFragment";
	/**
	 * True while the multi-select action mode runs. SearchAdapter shows a checkbox instead of the
	 * menu arrow on every row while it is set, and onDestroyActionMode clears it.
	 */
	private boolean mModeActive = false;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it from worker threads or
	 * service callbacks run on the UI thread.
	 */
	private Handler h;
	private ActionBarHelper mActionBar;
	private PopupWindow pwCreatePlaylist;
	private PopupWindow pwAddTo;
	private PopupWindow pwNewPlayList;
	private PopupWindow pwMenuSongs;
	private PopupWindow pwMenuMultiSelect;
	private PopupWindow pwAddToType;
	/**
	 * Filled by getScreenSize in onCreateView. The add-to and new-playlist popups are this width
	 * minus 75 pixels, so a 1080-pixel screen gives a 1005-pixel popup.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private LinearLayout llToggleArea;
	MySuggestionAdapter SuggestionAdapter;
	String mQuery = "";
	SearchViewCustom searchView;
	/**
	 * -1 means no stored playlist was requested. Any other value is an index into
	 * mService.getPlaylists() for a local list; PrivatePlaylistIndex works the same way for an
	 * account playlist in that same list.
	 */
	private int PlaylistIndex = -1;
	private int PrivatePlaylistIndex = -1;
	private TextView tvClearQueue;
	private SongsAdapter QueueSongsAdapter;
	private SongsAdapter RadioSongsAdapter;
	/**
	 * StateChanged flips this when the player moves between Stopped and any other state.
	 */
	private boolean IsMiniPlayerOpen = false;
	/**
	 * Drives the select-all entry of the multi-select popup: while true the entry reads
	 * unselect-all and a tap clears every selection.
	 */
	private boolean isAllSelected = false;
	private int UserIndex =  0;
	/**
	 * Static, so the choice made in onCreate is read by every themed branch below, adapters
	 * included. It is always either AppBaseTheme or DarkTheme.
	 */
	public static int THEME = R.style.AppBaseTheme;
	ActionMode mMode;
	String UserID ;
	private int AlbumID = 0;
	PlaylistsEnums.LoadType loadType;
	CustomMediaRouteActionProvider mediaRouteActionProvider;
	SuggestionsAdapter mSuggestionsAdapter;
	private LinearLayout RadioQueueLayout;
	/**
	 * Only LOCAL_LIST makes the dropdown menu offer reordering; searches and album loads leave it
	 * at SEARCH.
	 */
	ViewType currentView = ViewType.SEARCH;
	private boolean AlbumLoaded = false;
	
	public static Fragment newInstance() {
		return new SongsFragment();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is chosen by the length of the stored value: exactly five characters, as with
		// the default "Light", gives the base theme, and any other length gives the dark theme.
		String mTheme = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(getString(R.string.pref_theme_key),"Light");
		THEME =   mTheme.length()==5 ? R.style.AppBaseTheme : R.style.DarkTheme;
		super.onCreate(savedInstanceState);
		Intent i = getActivity().getIntent();
		// Every extra is optional. When several are present, the later checks win for currentView:
		// a private playlist index overrides a local one, and a local one overrides a search
		// query.
		if (i.hasExtra("load_type")){
			// load_type is read as an ordinal into LoadType.values(). onServiceConnected uses it
			// to load an album or to show a search that has already finished.
			loadType =  PlaylistsEnums.LoadType.values()[i.getExtras().getInt("load_type")];
		}
		if (i.hasExtra("search_query")){
			mQuery = i.getExtras().getString("search_query");
			currentView = ViewType.SEARCH;
		}
		if (i.hasExtra("view_playlist")){
			PlaylistIndex = i.getExtras().getInt("view_playlist");
			currentView = ViewType.LOCAL_LIST;
		}
		if (i.hasExtra("view_playlist_private")){
			PrivatePlaylistIndex = i.getExtras().getInt("view_playlist_private");
			currentView = ViewType.PRIVATE_LIST;
		}
		if (i.hasExtra("UIndex")){
			UserIndex = i.getExtras().getInt("UIndex");
		}
		if (i.hasExtra("albumID")){
			AlbumID = i.getExtras().getInt("albumID");
		}
		
		// The handler must be created here on the main thread; every post below relies on it
		// running there.
		h = new Handler();
		// Retaining the instance keeps fields such as mService, the playlist indexes and
		// songsInList across activity recreation. Only the views are rebuilt, in onCreateView.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		// UserID is passed on to PreferencesActivity from both the dropdown menu and the drawer.
		UserID = Installation.id(getActivity());
	}

	@SuppressWarnings("deprecation")
	private void getScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Every bind went through mConnection, so unbinding it once lets go of them all.
		getActivity().getApplicationContext().unbindService(mConnection);
		super.onDestroy();
	}


	@Override
	public void onResume() {
		
		super.onResume();
	
		// When the service is already bound, the fragment registers itself as the client again and
		// repaints the drawer list, the mini player text, the cover and the play icon from the
		// service's current state. The first resume binds instead, and onServiceConnected does
		// this work.
		if (mService != null) {
			mService.setClient(this);
			try {
				// The drawer list that is refreshed follows the service's play type; each branch
				// rebuilds the matching adapter.
				if (mService.getPlayType() == PlayType.Playlist) {
					PlaylistUpdated();
				} else if (mService.getPlayType() == PlayType.Queue) {
					QueueListUpdated();
				} else if (mService.getPlayType() == PlayType.Radio) {
					RadioListUpdated();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (mService.CurrentSong != null){
				try {
					tvMediaArtist.setText(mService.CurrentSong.getArtistName());
					tvMediaTitle.setText(mService.CurrentSong.getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mService.XSCover != null){
				try {
					UpdateMiniPlayerCoverArt(mService.XSCover);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The button shows pause while the player is playing and play otherwise. StateChanged
			// then repeats the check and updates the mini player flag.
			if (mService.getState() == State.Playing) {
				btnMiniPausePlay.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_pause_wid : R.drawable.ic_action_pause_dark);
			}else{
				btnMiniPausePlay.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_play_wid : R.drawable.ic_action_play_dark);
			}
			StateChanged();
		} else {
			// Bind to MediaService
			Intent intent = new Intent(getActivity(), MediaService.class);
			// Binding through the application context ties the connection to the process rather
			// than the activity. That matches a fragment retained across activity recreation;
			// onDestroy releases it.
			getActivity().getApplicationContext().bindService(intent, mConnection,	Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are rebuilt on every creation, so each listener is attached again to the new views
		// while the retained fields keep their data.
		View view = inflater.inflate(R.layout.frag_songs, container,false);
		
		getScreenSize();
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		listView = (ListView) view.findViewById(R.id.left_drawer);
		RadioQueueList = (ListView) view.findViewById(R.id.RadioQueue_drawer);
		RadioChannelList = (ListView) view.findViewById(R.id.RadioChannel_drawer);
		RadioChannelList.setOnItemClickListener(RadioChannellv_click);
		QueueDrawerList = (ListView)view.findViewById(R.id.QueueDrawerList);
		QueueDrawerList.setOnItemClickListener(Queuelv_click);
		RadioQueueList.setOnItemClickListener(RadioQueuelv_click);
		llMiniPlayer = (LinearLayout) view.findViewById(R.id.llMiniPlayer);
		llMiniPlayer.setOnClickListener(llMiniPlayer_Click); 
		llToggleArea = (LinearLayout) view.findViewById(R.id.llToggleArea);
		llToggleArea.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
		});
		tvMediaPosAndDur = (TextView) view.findViewById(R.id.tvMediaPosAndDur);
		tvMediaArtist = (TextView) view.findViewById(R.id.tvMediaArtist);
		tvMediaTitle = (TextView) view.findViewById(R.id.tvMediaTitle);
		imgCover = (ImageView) view.findViewById(R.id.imgCover);
		mProgress = (ProgressBar) view.findViewById(R.id.mProgress);
		btnMiniPausePlay = (ImageView) view.findViewById(R.id.btnMiniPausePlay);
		btnMiniNext = (ImageView) view.findViewById(R.id.btnMiniNext);
		btnMiniNext.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_next_wid : R.drawable.ic_action_next_dark);
		tvChangeStation = (TextView) view.findViewById(R.id.tvChangeStation);
		tvChangeStation.setOnClickListener(tvChangeStation_Click);
		tgbRadio = (ToggleButton) view.findViewById(R.id.tgbRadio);
		tgbPlaylist  = (ToggleButton) view.findViewById(R.id.tgbPlaylist);
		tgbQueue = (ToggleButton) view.findViewById(R.id.tgbQueue);
		tgbRadio.setOnCheckedChangeListener(tgbRadio_CheckedChange);
		tgbPlaylist.setOnCheckedChangeListener(tgbPlaylist_CheckedChange);
		tgbQueue.setOnCheckedChangeListener(tgbQueue_CheckedChange);
		RadioQueueLayout = (LinearLayout)view.findViewById(R.id.RadioQueue_Layout);
		btnMiniPausePlay.setOnClickListener(btnMiniPausePlay_Click);
		btnMiniNext.setOnClickListener(btnMiniNext_Click);
		// The time label starts at zero over zero and keeps that text until OnSeekBarUpdating
		// posts real values.
		tvMediaPosAndDur.setText(new StringBuilder().append(Converters.ParseTime(0)).append("/").append(Converters.ParseTime(0)).toString());
		tvMediaArtist.setText("No song loaded");
		tvMediaTitle.setText("Not Playing");
		tvClearQueue = (TextView) view.findViewById(R.id.tvClearQueue);
		tvClearQueue.setOnClickListener(tvClearQueue_Click);
		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerLayout.setDrawerListener(this);
		
		linlaHeaderProgress = (LinearLayout)view.findViewById(R.id.linlaHeaderProgress);
		Resources r = getActivity().getResources();
		// Localized labels overwrite the defaults in the same order, so the positions lv_click
		// expects stay valid.
		items[0] = r.getString(R.string.LeftMPlayer);
		items[1] = r.getString(R.string.LeftMSearch);
		items[2] = r.getString(R.string.LeftMPlaylist);
		items[3] = r.getString(R.string.LeftMSettings);
		items[4] = r.getString(R.string.LeftMAbout);
		
        // Set the adapter for the list view
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
        // Set the list's click listener
        listView.setOnItemClickListener(new DrawerItemClickListener());
        
        // These list settings give the drawer list a transparent cache color hint and no scrolling
        // cache, so its themed background stays visible while scrolling.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setScrollingCacheEnabled(false);
        listView.setScrollContainer(false);
        listView.setFastScrollEnabled(true);
        listView.setSmoothScrollbarEnabled(true);
        listView.setOnItemClickListener(lv_click);
     	// The main song list. A long press starts multi-select, a tap queues and plays the song,
     	// and a drop after dragging goes to onDrop.
     	list = (TouchListView) view.findViewById(R.id.list);
     	list.setOnItemLongClickListener(lvSongs_LongClick);
     	list.setOnItemClickListener(lvSongs_click);
     	list.setDropListener(onDrop);
     	
     	pbHeaderProgress = (LoadingBlockView) view.findViewById(R.id.pbHeaderProgress);
		// The helper records each title it is given, so closing the drawer later restores the
		// latest one.
		mActionBar = createActionBarHelper();
		mActionBar.init();
		mActionBar.setTitle(mQuery);
		
		// onCreateOptionsMenu later points searchView at the menu's own action view and registers
		// the same listeners there.
		searchView = new SearchViewCustom(((ActionBarActivity)getActivity()).getSupportActionBar().getThemedContext());
		searchView.setQueryHint(getString(R.string.hintSearch));
		searchView.setOnQueryTextListener(this);
		searchView.setOnSuggestionListener(this);
		// The loading header stays up until the service connects and HideLoading runs, or until
		// DataCollected runs if the service is still searching.
		ShowLoading();
		
		// Each drawer panel and the mini player get the holo light background under the base theme
		// and a dark color otherwise.
		listView.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark)); 
		RadioQueueList.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark)); 
		RadioChannelList.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		tvClearQueue.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark)); 
		llToggleArea.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		tvChangeStation.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		QueueDrawerList.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		llMiniPlayer.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		
		// The toggle ties the home button to the left drawer; onOptionsItemSelected and
		// onConfigurationChanged forward their events to it.
		mDrawerToggle =new SherlockActionBarDrawerToggle(getActivity(), mDrawerLayout, R.drawable.ic_drawer_light,
        		R.string.drawer_open, R.string.drawer_close);
		
		// syncState sets the drawer indicator to match whether the drawer is open.
		mDrawerToggle.syncState();
		// Bind to MediaService
     	Intent intent = new Intent(getActivity() , MediaService.class);
     	getActivity().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		return view;  
	}
	
	    /**
	     * Returns true only when reorder mode was on. In that case it turns reorder mode off and
	     * refreshes the rows so the drag handles disappear. Otherwise it returns false and leaves
	     * the back press to the caller.
	     */
	    public boolean onBackPressed() {
		 boolean result = false;
		 
	        if (list != null && list.getIsReorganizeEnabled()) {
	        	list.setIsReorganizeEnabled(false);
	        	listViewAdapter.notifyDataSetChanged();
	        	result = true;
	        }
	      
	        return result;
	    }
	 
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // The drawer toggle consumes taps on the home button to open or close the left drawer;
	        // every other item gets the default handling.
	        if (this.mDrawerToggle.onOptionsItemSelected(item)) {
	            return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		this.menu = menu;
		MenuInflater menuInflater = getActivity().getMenuInflater();
		menuInflater.inflate(R.menu.main, menu);
		
		super.onCreateOptionsMenu(menu, menuInflater);
		//Set up cast button.
			MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
			mediaRouteActionProvider =   (CustomMediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem ); 
		if(mService != null ){
			try {
				Log.e(TAG,mediaRouteActionProvider == null ? "Fisk" : "Äpple");
			    Log.e(TAG, mService.getCastMediaRouteSelector() == null ? "Fisk1" : "Näsa");
				mediaRouteActionProvider.setRouteSelector(mService.getCastMediaRouteSelector());
				mediaRouteActionProvider.setDialogFactory(mService.getDialogFactory());
				if (mService != null) {
					mService.UpdateRouteButtonState();
				}
			} catch (Exception e) {
			}
		}
		
		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
    	searchMenuItem.setIcon(R.drawable.ic_search_inverse);
		// The menu's action view replaces the SearchView built in onCreateView, so it gets the
		// hint and listeners again.
		searchView = (SearchViewCustom) MenuItemCompat.getActionView(searchMenuItem);
		searchView.setQueryHint(getString(R.string.hintSearch));
		searchView.setOnQueryTextListener(this);
		searchView.setOnSuggestionListener(this);
		searchView.setIconifiedByDefault(true); 
		// Starting collapsed with an empty query leaves only the search icon in the action bar.
		searchView.onActionViewCollapsed();
		searchView.setQuery("", false);
		
		MenuItem SettingsMenuItem = menu.findItem(R.id.action_settings);
		ImageView imgSettings = (ImageView) MenuItemCompat.getActionView(SettingsMenuItem);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		imgSettings.setLayoutParams(lp);
		// The overflow-style icon opens the dropdown menu just below itself, placed from its
		// on-screen rectangle.
		imgSettings.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.abc_ic_menu_moreoverflow_normal_holo_light : R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);
		imgSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Rect r =	locateView(v);
				ShowDropdownMenu(r);
			}
		});
		
		MenuItem RightToggleMenuItem = menu.findItem(R.id.action_rightToggle);
		ToggleRightMenuButton = (LinearLayout) MenuItemCompat.getActionView(RightToggleMenuItem);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		ToggleRightMenuButton.setLayoutParams(lp1);
		RightToggleMenuItem.setIcon(R.drawable.ic_drawer_light);
		LinearLayout v = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.right_toggle, null);
		
		ToggleRightMenuButton.addView(v);
		
		// A tap closes the right drawer when it is visible. Otherwise it opens the right drawer
		// and closes the left one, so this button never leaves both drawers open.
		ToggleRightMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int[] location = new int[2] ;
				 v.getLocationOnScreen(location);
				 locateView(v);
				 if (mDrawerLayout.isDrawerVisible(GravityCompat.END)){
					 mDrawerLayout.closeDrawer(GravityCompat.END);
				 } else{
					 mDrawerLayout.openDrawer(GravityCompat.END);
					 if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
						 mDrawerLayout.closeDrawer(GravityCompat.START);
					 }
				 }
			}
		});
			
		}

	/**
	 * The popup is 150 dp wide and placed near the anchor's right edge, with x = anchor left -
	 * (140 dp - anchor width) and y = anchor bottom + 8 dp. At density 1, an anchor at left 400
	 * that is 48 wide gives x = 400 - (140 - 48) = 308.
	 */
	private void ShowDropdownMenu(Rect location) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.menu_song_dropdown, null);
        
        pwMenuDropdown = new PopupWindow(layout, Dip(150), LayoutParams.WRAP_CONTENT, true);
        pwMenuDropdown.setOutsideTouchable(true);
        // The empty BitmapDrawable background is what lets an outside-touchable PopupWindow close
        // on taps outside it on older platform versions.
        pwMenuDropdown.setBackgroundDrawable(new BitmapDrawable());
        pwMenuDropdown.showAtLocation(layout, Gravity.LEFT |Gravity.TOP, location.left - (Dip(140) -   location.width() ) , location.bottom + Dip(8));
        
        final TextView mnuGetPopular = (TextView) layout.findViewById(R.id.mnuGetPopular);
        final TextView mnuSettings = (TextView) layout.findViewById(R.id.mnuSettings);
        final TextView mnuEqualizer = (TextView) layout.findViewById(R.id.mnuEqualizer);
        final TextView mnuAbout = (TextView) layout.findViewById(R.id.mnuAbout);
        final TextView mnuReorder = (TextView) layout.findViewById(R.id.mnuReorder);
        final LinearLayout mnuReorderSep= (LinearLayout) layout.findViewById(R.id.mnuReorderSep);
        final TextView mnuShutDown = (TextView) layout.findViewById(R.id.mnuShutDown);
        // Reordering is offered only while a local playlist is shown.
        mnuReorder.setVisibility(currentView == ViewType.LOCAL_LIST ? View.VISIBLE : View.GONE);
        mnuReorderSep.setVisibility(currentView == ViewType.LOCAL_LIST ? View.VISIBLE : View.GONE);
        final LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
        llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
        
        mnuShutDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mService != null) {
					// Asks the service to shut down; the menu stays open.
					mService.ShutMeDown();
				}
			}
		});
        mnuReorder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Flips drag reordering and refreshes the rows so each one shows or hides its
					// drag handle.
					list.setIsReorganizeEnabled(!list.getIsReorganizeEnabled());
					
					if (listViewAdapter != null) {
						listViewAdapter.notifyDataSetChanged();
					}
					pwMenuDropdown.dismiss();
			}
		});
        mnuAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowAbout();
				pwMenuDropdown.dismiss();
			}
		});
        
        mnuGetPopular.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mService != null) {
					// An empty query with the POPULARE handle asks the service for popular songs.
					// The results come back through DataCollected while the loading header shows.
					mService.Search("", ApiHandles.POPULARE,null);
				}
				mActionBar.setTitle("Popular");
				
				ShowLoading();
				// Collapsing the search view and clearing its text keeps a stale query from
				// showing next to the "Popular" title.
				searchView.onActionViewCollapsed();
				searchView.setQuery("", false);
				pwMenuDropdown.dismiss();
				currentView = ViewType.SEARCH;
			}
		});
        mnuSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwMenuDropdown.dismiss();
				// Settings receive the service's IP, the installation ID and the user index.
				// Reading mService.IP relies on the service being bound.
				getActivity().startActivityForResult(
						new Intent(getActivity(), PreferencesActivity.class).putExtra("ip", mService.IP).putExtra("id",UserID).putExtra("UIndex", UserIndex),
						0);
			}
		});
        mnuEqualizer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwMenuDropdown.dismiss();
				Intent i = new Intent();
				// REORDER_TO_FRONT brings an existing equalizer activity forward instead of
				// stacking a new one.
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				i.setClass(getActivity(),
						EqualizerActivity.class);
				getActivity().startActivity(i);
			}
		});
	}

	/**
	 * Returns the view's on-screen bounds as a Rect, or null when the view is null or its location
	 * lookup throws a NullPointerException. A 48 by 48 view at (400, 100) gives left 400, top 100,
	 * right 448 and bottom 148.
	 */
	public static Rect locateView(View v)
	{
	    int[] loc_int = new int[2];
	    if (v == null) return null;
	    try
	    {
	        v.getLocationOnScreen(loc_int);
	    } catch (NullPointerException npe)
	    {
	        return null;
	    }
	    Rect location = new Rect();
	    location.left = loc_int[0];
	    location.top = loc_int[1];
	    location.right = location.left + v.getWidth();
	    location.bottom = location.top + v.getHeight();
	    return location;
	}

	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the drawer toggle can refresh its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
     
     /**
     * A click listener for items in the navigation drawer's list view
     */
     private class DrawerItemClickListener implements ListView.OnItemClickListener {
       
		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
     
        }
    }
	
     /**
      * Goes through runOnUiThread so service callbacks and worker threads can call it. It shows
      * the header and its continuous indicator.
      */
     private void ShowLoading(){
    	
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					pbHeaderProgress.setMode(Mode.CONTINUES);
					pbHeaderProgress.setVisibility(View.VISIBLE);
					linlaHeaderProgress.setVisibility(View.VISIBLE);
				}
			});
     }
     
     /**
      * Stops the indicator before hiding it and its container. Like ShowLoading, it can be called
      * from any thread.
      */
     private void HideLoading(){
    	
 			getActivity().runOnUiThread(new Runnable() {
 				
 				@Override
 				public void run() {
 					pbHeaderProgress.Stop();
 					pbHeaderProgress.setVisibility(View.GONE);
 					linlaHeaderProgress.setVisibility(View.GONE);
 				}
 			});
      }
	
    /**
     * Shared by every bindService call in this class. On connect it registers the fragment as the
     * service's client, then fills the screen in this order: the requested playlist, the mini
     * player, the radio channels, the drawer mode, the cast button, and last the album or search
     * launch.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
			Log.e(TAG , "Service connected");
			// The binder is cast to MediaService's own binder type, so the service runs in this
			// process and is used directly.
			MediaService.MediaServiceBinder binder = (MediaService.MediaServiceBinder) serviceBinder;
			mService = binder.getService();
			mService.setClient(SongsFragment.this);
			// A search started before this binding may still be running; in that case the header
			// stays up until DataCollected hides it.
			if (mService.isLoadingSearch){
				ShowLoading();
			} else {
				HideLoading();
			}
			// The index is used only when it falls inside the service's playlist list, so -1 or an
			// index past the end loads nothing.
			if (PlaylistIndex > -1 && PlaylistIndex < mService.getPlaylists().size()) {
				songsInList = mService.getPlaylists().get(PlaylistIndex).getSongs();
				
				// For each song, a linear search of CacheFiles by song ID sets isCashed to 1 or 0.
				// A match also copies the song's artist and title onto the cache entry. The cost
				// is the number of songs times the number of cache entries.
				for(Song s : songsInList){
					boolean Exist = false;
					for (int i = 0; i < mService.CacheFiles.size(); i++) {
						if (mService.CacheFiles.get(i).getSongID() ==  s.getSongID()) {
							Exist = true;
							mService.CacheFiles.get(i).setArtist(s.getArtistName());
							mService.CacheFiles.get(i).setTitle(s.getTitle());
							break;
						} 
					}
					s.isCashed =  Exist ?  1 : 0;
				}
				// Writing the list back and saving both stores keeps the refreshed isCashed flags
				// and the updated cache metadata.
				mService.getPlaylists().get(PlaylistIndex).setSongs(songsInList);
				mService.SavePlayList();
			 mService.SaveCacheInfo();	
			 
				mActionBar.setTitle(mService.getPlaylists().get(PlaylistIndex).getName());
				
				listViewAdapter = new SearchAdapter(getActivity(),
						R.layout.list_item, songsInList);
				
				// The post puts the adapter swap on the UI thread, after the preparation above.
				h.post(new Runnable() {

					@Override
					public void run() {
						HideLoading();
						list.setAdapter(listViewAdapter);
					  
						mActionBar.setTitle(mQuery);
					}
				});
			}
			// Same steps as above for an account playlist; both indexes point into the same
			// getPlaylists() list.
			if (PrivatePlaylistIndex > -1 && PrivatePlaylistIndex < mService.getPlaylists().size()) {
				songsInList = mService.getPlaylists().get(PrivatePlaylistIndex).getSongs();

				for(Song s : songsInList){
					Log.e(TAG,"" + s.isCashed);
					boolean Exist = false;
					for (int i = 0; i < mService.CacheFiles.size(); i++) {
						if (mService.CacheFiles.get(i).getSongID() ==  s.getSongID()) {
							Exist = true;
							mService.CacheFiles.get(i).setArtist(s.getArtistName());
							mService.CacheFiles.get(i).setTitle(s.getTitle());
							break;
						} 
					}
					s.isCashed =  Exist ?  1 : 0;
				}
				mService.getPlaylists().get(PrivatePlaylistIndex).setSongs(songsInList);
				mService.SavePlayList();
			 
			 mService.SaveCacheInfo();	
			 mActionBar.setTitle(mService.getPlaylists().get(PrivatePlaylistIndex).getName());
				listViewAdapter = new SearchAdapter(getActivity(),
						R.layout.list_item, songsInList);
				
				h.post(new Runnable() {

					@Override
					public void run() {
						HideLoading();
						
						list.setAdapter(listViewAdapter);
					  
						mActionBar.setTitle(mQuery);
					}
				});
			}
		
		// The mini player text is taken from whatever the service is already playing, so reopening
		// the screen shows the current song at once.
		if (mService.CurrentSong != null){
			try {
				tvMediaArtist.setText(mService.CurrentSong.getArtistName());
				tvMediaTitle.setText(mService.CurrentSong.getTitle());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mService.getState() == State.Playing) {
			btnMiniPausePlay.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_pause_wid : R.drawable.ic_action_pause_dark);
		}else{
			btnMiniPausePlay.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_play_wid : R.drawable.ic_action_play_dark);
		}
		if (mService.XSCover != null){
			try {
				UpdateMiniPlayerCoverArt(mService.XSCover);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Stations the service has already fetched are sorted by tag name and shown straight away,
		// without waiting for the radio toggle.
		if (mService.RadioStations != null){
			h.post(new Runnable() {
				
				@Override
				public void run() {
					Collections.sort(mService.RadioStations, new RadioSorter());
					RadioChannelListAdapter adapter = new RadioChannelListAdapter(getActivity(), 0, mService.RadioStations);
					RadioChannelList.setAdapter(adapter);
				}
			});
			
		}
		// Checking one toggle unchecks the other two. Their listeners ignore a false value, so
		// only the checked toggle's refresh runs.
		if (mService.getPlayType() == PlayType.Playlist){
			QueueDrawerList.setVisibility(View.VISIBLE);
			PlaylistUpdated();
			tgbRadio.setChecked(false);
			tgbPlaylist.setChecked(true);
			tgbQueue.setChecked(false);
		} else if (mService.getPlayType() == PlayType.Queue){
			QueueDrawerList.setVisibility(View.VISIBLE);
			QueueListUpdated();
			tgbRadio.setChecked(false);
			tgbPlaylist.setChecked(false);
			tgbQueue.setChecked(true);
		}else if (mService.getPlayType() == PlayType.Radio){
			RadioListUpdated();
			tgbRadio.setChecked(true);
			tgbPlaylist.setChecked(false);
			tgbQueue.setChecked(false);
		}
		try {
			Log.e(TAG,mediaRouteActionProvider == null ? "Fisk" : "Äpple");
		    Log.e(TAG, mService.getCastMediaRouteSelector() == null ? "Fisk1" : "Näsa");
			// Same cast setup as in onCreateOptionsMenu; whichever of the two runs last with both
			// the provider and the service present sets the selector.
			mediaRouteActionProvider.setRouteSelector(mService.getCastMediaRouteSelector());
			mediaRouteActionProvider.setDialogFactory(mService.getDialogFactory());
			if (mService != null) {
				mService.UpdateRouteButtonState();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An album launch fetches the album's tracks on a worker thread; the loading header stays
		// until they are shown.
		if (loadType == PlaylistsEnums.LoadType.ALBUM)
		{
			 ShowLoading();
			 getAlbumSongs(AlbumID);
		}
		// A SEARCH launch whose search the service finished before this binding shows its results
		// here; one still running reaches DataCollected.
		else if (loadType == PlaylistsEnums.LoadType.SEARCH && !mService.isLoadingSearch && mService.getSearchResults() != null)
		{
			 DataCollected();
		}
	}

		public void onServiceDisconnected(ComponentName className) {
			Log.e(TAG,"Service disconnected");
		}
	};
	
	/**
	 * Emptying RadioVisibleSongs makes the next radio toggle open the channel list instead of the
	 * last station's songs.
	 */
	private View.OnClickListener tvChangeStation_Click =  new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			mService.RadioVisibleSongs.clear();
			RadioQueueLayout.setVisibility(View.GONE);
			RadioChannelList.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Opens the full player with the current user index, reusing an existing player through
	 * REORDER_TO_FRONT.
	 */
	private View.OnClickListener llMiniPlayer_Click =  new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Intent i = new Intent();
			i.setClass(getActivity(), PlayerActivity.class).putExtra("UIndex", UserIndex);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);

		}
	};
	
	/**
	 * A long press on any row starts multi-select for the whole list; the pressed row itself is
	 * not selected.
	 */
	private OnItemLongClickListener lvSongs_LongClick = new OnItemLongClickListener()
	{
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
		{
			Log.d(TAG, "ActionMode started");
			mMode = ((ActionBarActivity)getActivity()).startSupportActionMode(new AnActionModeOfEpicProportions());
			mModeActive =true;
			listViewAdapter.notifyDataSetChanged();
			return false;
		}
	};
	
	/**
	 * The same drawer list shows either the playlist or the queue, so the checked toggle decides
	 * which service list the tapped position indexes. The song starts and the play type follows
	 * the list. The mini player text updates at once, and the cover is fetched on a new thread so
	 * the UI thread does not wait for it.
	 */
	private OnItemClickListener Queuelv_click = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			Log.d(TAG, "index2: " + position);
			if (tgbPlaylist .isChecked()){
				if (mService.PlaylistSongs.size() > 0){
					final Song s = mService.PlaylistSongs.get(position);
					mService.StartSong(s, position);
					mService.setPlayType(PlayType.Playlist);
					Log.d(TAG, "ChangeState - Playlist");
					tvMediaTitle.setText(s.getTitle());
					tvMediaArtist.setText(s.getArtistName());
					 new Thread(new Runnable() {
				           public void run() {
				              mService.getCover(s);
				           }
					  }).start();
				}
			}else if (tgbQueue.isChecked()){
				
				if (mService.QueueSongs.size() > 0){
					final Song s = mService.QueueSongs.get(position);
					mService.StartSong(s, position);
					mService.setPlayType(PlayType.Queue);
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

	/**
	 * Same as the queue drawer, for the current station's visible songs.
	 */
	private OnItemClickListener RadioQueuelv_click = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			Log.d(TAG, "index2: " + position);
			if (mService.RadioVisibleSongs.size() > 0){
				final  Song s = mService.RadioVisibleSongs.get(position);
				mService.StartSong(s, position);
				mService.setPlayType(PlayType.Radio);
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
	
	/**
	 * Outside multi-select, a tap appends the song to the queue and starts the queue's last entry.
	 * With a queue of 3 songs, the tapped song lands at index 3 and StartSong gets index 3.
	 * Checking tgbQueue afterwards switches the drawer to the queue.
	 */
	private OnItemClickListener lvSongs_click = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, final int position, long id)
		{
			// During multi-select a tap does nothing here; rows are selected through their
			// checkboxes.
			if (!mModeActive){
				Song mSong = listViewAdapter.songlist.get(position);
				Toast.makeText(getActivity(), mSong.getTitle(), Toast.LENGTH_SHORT).show();
				ArrayList<Song> selectedSongs = new ArrayList<Song>();
				selectedSongs.add(mSong);
				mService.addToQueue(selectedSongs);
				if (mService.QueueSongs.size() > 0){
					final Song s = mService.QueueSongs.get(mService.QueueSongs.size() -1);
					mService.StartSong(s, mService.QueueSongs.size() -1);
					mService.setPlayType(PlayType.Queue);
					Log.d(TAG, "ChangeState - Queue");
					tvMediaTitle.setText(s.getTitle());
					tvMediaArtist.setText(s.getArtistName());
					 new Thread(new Runnable() {
				           public void run() {
				              mService.getCover(s);
				           }
					  }).start();
				}
				tgbQueue.setChecked(true);
			}
		}
	};

	
	/**
	 * Acts only on a check, with the service bound and a non-null visible list. If a station's
	 * songs are loaded, the drawer shows them under the station name. Otherwise it shows the
	 * channel list, fetching stations on a worker thread the first time and sorting them on the UI
	 * thread.
	 */
	private OnCheckedChangeListener tgbRadio_CheckedChange = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			if (arg1 && mService != null && mService.RadioVisibleSongs != null) {
				if (mService.RadioVisibleSongs.size() > 0){
					
					tvClearQueue.setVisibility(View.GONE);
					RadioQueueLayout.setVisibility(View.VISIBLE);
					RadioChannelList.setVisibility(View.GONE);
					QueueDrawerList.setVisibility(View.GONE);
					mActionBar.setTitle(mService.getCurrentRadio());
					tgbPlaylist.setChecked(false);
					tgbQueue.setChecked(false);
					// The adapter is built here, but it is attached in a post so the list change
					// happens after the visibility changes above.
					RadioSongsAdapter = new SongsAdapter(getActivity(),
							R.layout.list_item, mService.RadioVisibleSongs);

					h.post(new Runnable() {

						@Override
						public void run() {
							RadioQueueList.setAdapter(RadioSongsAdapter);
						}
					});
				}else{
				Log.d(TAG, "Radio");
				tvClearQueue.setVisibility(View.GONE);
				RadioChannelList.setVisibility(View.VISIBLE);
				RadioQueueLayout.setVisibility(View.GONE);
				QueueDrawerList.setVisibility(View.GONE);
				tgbPlaylist.setChecked(false);
				tgbQueue.setChecked(false);
				new Thread(new Runnable() {
		   	           public void run() {

		   	        	// Stations are fetched once and kept on the service, so later toggles
		   	        	// reuse them.
		   	        	if (mService.RadioStations == null){
		   	        		mService.RadioStations = mService.getRadioStations();
						}

			       		if (mService.RadioStations != null) {
			       			h.post(new Runnable() {
								
								@Override
								public void run() {
									// Sorting happens on the UI thread, right before the adapter
									// is attached, so the list is not reordered while it is shown.
									Collections.sort(mService.RadioStations, new RadioSorter());
									RadioChannelListAdapter adapter = new RadioChannelListAdapter(getActivity(), 0, mService.RadioStations);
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

	
	/**
	 * Shows the shared drawer list filled with the service's playlist songs. Clear-queue is hidden
	 * because it applies only to the queue.
	 */
	private OnCheckedChangeListener tgbPlaylist_CheckedChange = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			if (arg1) {
				tvClearQueue.setVisibility(View.GONE);
				RadioQueueLayout.setVisibility(View.GONE);
				RadioChannelList.setVisibility(View.GONE);
				QueueDrawerList.setVisibility(View.VISIBLE);
				tgbRadio.setChecked(false);
				tgbQueue.setChecked(false);
				PlaylistUpdated();
			}
		}
	};
	/**
	 * Like the playlist toggle, but the clear-queue control is shown.
	 */
	private OnCheckedChangeListener tgbQueue_CheckedChange = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			if (arg1) {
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

	/**
	 * After the queue is cleared, the drawer adapter is rebuilt from the now empty queue.
	 */
	private View.OnClickListener tvClearQueue_Click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mService.clearQueue();
			QueueListUpdated();
		}
	};

	/**
	 * Moves the dragged song from position from to position to in the adapter's list, so dropping
	 * index 2 onto 0 turns [A, B, C] into [C, A, B]. The first visible row and its top offset are
	 * reapplied after the refresh so the list does not jump. Then the playlists are saved.
	 */
	private TouchListView.DropListener onDrop = new TouchListView.DropListener()
	{
		public void drop(int from, int to)
		{
			Song item = (Song)listViewAdapter.getItem(from);
			
			listViewAdapter.songlist.remove(item);
			listViewAdapter.songlist.add(to, item);
			listViewAdapter.notifyDataSetChanged();
			int index = list.getFirstVisiblePosition();

			View v = list.getChildAt(0);
			int i = (v == null) ? 0 : v.getTop();
			list.setSelectionFromTop(index, i);
			mService.SavePlayList();
		}
	};
	 
	
	/**
	 * Paused resumes and Playing pauses; any other state ignores the tap. The icon is changed in
	 * StateChanged, not here.
	 */
	private View.OnClickListener btnMiniPausePlay_Click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mService.getState() == State.Paused) {
				mService.StartPlayer();
			} else if (mService.getState() == State.Playing) {
				mService.PausePlayer();
			}
		}
	};
	private View.OnClickListener btnMiniNext_Click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mService != null) {
				mService.NextSong();
			}
		}
	};

	/**
	 * Switches the drawer to the station's song list, reads the TagInfo the channel adapter stored
	 * on the row's TextView, and shows the station name. If setting the station throws, the
	 * channel list comes back with a toast. Otherwise the station's songs are fetched on a worker
	 * thread and the list adapter is rebuilt on the UI thread.
	 */
	private OnItemClickListener RadioChannellv_click = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			RadioQueueLayout.setVisibility(View.VISIBLE);
			RadioChannelList.setVisibility(View.GONE);
			// The row is either the TextView itself or a layout holding it.
			TextView text;
			try {
				text = (TextView) v;
			} catch (Exception e) {
				LinearLayout lay = (LinearLayout) v;
				text = (TextView) lay.getChildAt(0);
			}
			final TagInfo tf = (TagInfo) text.getTag();
			try {
				mService.setCurrentRadio(tf.Tag);
				mActionBar.setTitle(mService.getCurrentRadio());
			} catch (Exception e) {
				RadioQueueLayout.setVisibility(View.GONE);
				RadioChannelList.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), getResources().getString(R.string.toastWaitForRadioChannel), Toast.LENGTH_SHORT).show();
				return;
			}
			Log.e(TAG, "" + tf.TagID);
			new Thread(new Runnable() {
				public void run() {
					// getRadio blocks this worker thread, and RadioVisibleSongs is read only
					// afterwards, inside the post.
					mService.getRadio(tf.TagID);
					h.post(new Runnable() {

						@Override
						public void run() {
							RadioSongsAdapter = new SongsAdapter(getActivity().getApplicationContext(),
									R.layout.list_item, mService.RadioVisibleSongs);
							RadioQueueList.setAdapter(RadioSongsAdapter);
							tvClearQueue.setVisibility(View.GONE);
						}
					});
				}
			}).start();
		}
	};

	private OnItemClickListener lv_click = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Log.d(TAG, "index: " + position);
			// Closing the drawers first keeps the drawer from staying open behind the activity
			// that is started next.
			mDrawerLayout.closeDrawers();
			// Positions follow the items array: 0 Player, 1 Search (this screen, so nothing
			// happens), 2 Playlists, 3 Settings, 4 About.
			if (position != 1) {
				if (position == 2) {
					Intent i = new Intent();
					i.setClass(getActivity(), MainActivity.class);
					startActivity(i);
				} else if (position == 3) {
					getActivity().startActivityForResult(
							new Intent(getActivity(), PreferencesActivity.class).putExtra("ip", mService.IP).putExtra("id", UserID).putExtra("UIndex", UserIndex),
							0);
				} else if (position == 0) {
					Intent i = new Intent();
					i.setClass(getActivity(), PlayerActivity.class).putExtra("UIndex", UserIndex);
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i);
				} else if (position == 4) {
					ShowAbout();
				}
			}
		}
	};

	/** The About dialog, from the menu and from the left drawer. */
	private void ShowAbout() {
		// A cancelable dialog with one OK button that only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.aboutApp))
		.setTitle(getResources().getString(R.string.menuAbout))
		.setCancelable(true)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * Runs off the UI thread. It fetches the album, turns each entry into a Song with year "0",
	 * sets isCashed from CacheFiles as the playlist load does, and numbers the IDs in response
	 * order. A null response builds nothing further. Sorting by track number and the adapter swap
	 * happen on the UI thread.
	 */
	private void getAlbumSongs(final int Album){
		 new Thread(new Runnable() {
	           public void run() {
	       		AlbumGetAllSongs.AlbumGetAllSongsResponse result = mService.getAlbumSongs(Album);
	       		songsInList = new ArrayList<Song>();
	       		if (result != null){
	       			for (int Index = 0; Index < result.result.length; Index++) {
	       				com.app.groovemobile.classes.Song song = new com.app.groovemobile.classes.Song();
	       				song.setTitle(result.result[Index].Name);
	       				song.setArtistName(result.result[Index].ArtistName);
	       				song.setAlbumName(result.result[Index].AlbumName);
	       				song.setYear("0");
	       				song.setSongID(result.result[Index].SongID);
	       				song.setAlbumID(result.result[Index].AlbumID);
	       				song.setArtistID(result.result[Index].ArtistID);
	       				// A track number that cannot be set is ignored, and the song keeps its
	       				// default value.
	       				try {
	       					song.setTrackNum(result.result[Index].TrackNum);
						} catch (Exception ignored) {
					}
	       				boolean Exist = false;
						// Unlike the playlist load, this check allows a null cache list; with no
						// list, every song counts as not cached.
						if (mService.CacheFiles != null){
							for (int i = 0; i < mService.CacheFiles.size(); i++) {
								if (mService.CacheFiles.get(i).getSongID() == song.getSongID()) {
									Exist = true;
									mService.CacheFiles.get(i).setArtist(song.getArtistName());
									mService.CacheFiles.get(i).setTitle(song.getTitle());
									break;
								} 
							}
						}
	       				song.isCashed = Exist ? 1 : 0;
	       				// setID records the position in the response before the sort reorders the
	       				// list.
	       				song.setID(Index);
	       				songsInList.add(song);
	       			}
	       			getActivity().runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// SongSorter orders by track number, so tracks 3, 1, 2
											// are shown as 1, 2, 3.
											Collections.sort(songsInList, new SongSorter());
											listViewAdapter = new SearchAdapter(getActivity(), R.layout.list_item, songsInList);
			   				
											h.post(new Runnable() {

												@Override
												public void run() {
													HideLoading();
													
													list.setAdapter(listViewAdapter);
												  
													mActionBar.setTitle(mQuery);
												}
											});
										}
									});
	   			}
	           }
		  }).start();
	}
	
	/**
	 * Adapter for the main list. Its public songlist is read and changed directly by the click,
	 * drop, selection and add-to code, which then calls notifyDataSetChanged.
	 */
	private class SearchAdapter extends BaseAdapter {
		private LayoutInflater inflator = null;
		public ArrayList<Song> songlist;

		public SearchAdapter(Context context, int resource,
				ArrayList<Song> songlist) {
			this.songlist = songlist;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			String backgroundColor;
			int backgroundDraw;
			final ViewHolder holder;
			// A new row looks up its child views once and keeps them in a ViewHolder tag; a
			// recycled row reuses that tag.
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.list_item, null);
				TextView TitleText = (TextView) convertView
						.findViewById(R.id.tvTitle);
				TextView ArtistAlbum = (TextView) convertView
						.findViewById(R.id.tvArtistAndAlbum);
				LinearLayout llBackground = (LinearLayout) convertView
						.findViewById(R.id.llBackground);
				ImageView img = (ImageView) convertView.findViewById(R.id.imgCheck);
				LinearLayout cached = (LinearLayout) convertView
						.findViewById(R.id.lvCached);
				ImageView imgPlay = (ImageView) convertView.findViewById(R.id.imgCurPlay);
				ImageView imgMenus = (ImageView) convertView.findViewById(R.id.imgMenu);
				CheckBox ckbMultiSelect = (CheckBox) convertView.findViewById(R.id.ckbMultiSelect);
				ImageView imgReorder= (ImageView) convertView.findViewById(R.id.imgReorder);
				LinearLayout llMenu = (LinearLayout) convertView.findViewById(R.id.llMenu);
				holder = new ViewHolder();
				holder.title = TitleText;
				holder.cached = cached;
				holder.llBackground = llBackground;
				holder.ArtistAlbum = ArtistAlbum;
				holder.imgCheck = img;
				holder.imgCurPlay = imgPlay;
				holder.imgMenu = imgMenus;
				holder.ckbMultiSelect = ckbMultiSelect;
				holder.imgReorder = imgReorder;
				holder.llMenu = llMenu;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			backgroundDraw = R.drawable.song_checked_xml;
			backgroundColor = "#00000000";
			
			 final Song song = songlist.get(position);
			 holder.llMenu.setTag(song);
			holder.title.setText(song.getTitle());
			
			// Artist and album share one line, separated by four spaces.
			holder.ArtistAlbum.setText(song.getArtistName() + "    "
					+ song.getAlbumName());
			// Cached songs get a green marker. Other songs get an explicitly transparent one,
			// because a recycled row may still carry the green.
			if (isAlreadyCached(song)) {
				holder.cached.setBackgroundDrawable(inflator.getContext()
						.getResources().getDrawable(backgroundDraw));
				holder.cached.setBackgroundColor(getResources().getColor(R.color.green_cache));
				
			} else {
				int color = Color.parseColor(backgroundColor);
				holder.cached.setBackgroundColor(color);
			}
			holder.llBackground.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__background_holo_dark));
			// Drag handles show only in reorder mode.
			holder.imgReorder.setVisibility(list.getIsReorganizeEnabled() ? View.VISIBLE : View.GONE);
			// In multi-select each row shows a checkbox that mirrors the song's selected flag, in
			// place of the menu arrow.
			if (mModeActive) {
				holder.ckbMultiSelect.setVisibility(View.VISIBLE);
				
				holder.ckbMultiSelect.setChecked(song.getSelected());
				holder.imgMenu.setVisibility(View.GONE);
			} else {
				holder.ckbMultiSelect.setVisibility(View.GONE);
				holder.imgMenu.setVisibility(View.VISIBLE);
			}
			holder.imgMenu.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.btn_quick_action_arrow_light : R.drawable.btn_quick_action_arrow_dark);
			final ViewHolder holder1 = holder;
			// The song's selected flag follows the checkbox. Then every song is counted to title
			// the action mode, so three set flags give "3 selected".
			holder.ckbMultiSelect.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox ckb = holder1.ckbMultiSelect;
					if (ckb.isChecked()){
						holder1.ckbMultiSelect.setChecked(true);
						listViewAdapter.songlist.get(position).setSelected(true);
						listViewAdapter.notifyDataSetChanged();
					}else{
						holder1.ckbMultiSelect.setChecked(false);
						listViewAdapter.songlist.get(position).setSelected(false);
						listViewAdapter.notifyDataSetChanged();
					}
					int number = 0;
					for (int i = 0; i < listViewAdapter.songlist.size(); i++){
						if (listViewAdapter.songlist.get(i).getSelected()){
				    		number++;
				    	}
					}
					mMode.setTitle(number + " selected");
				}
			});
			
			// The now-playing image is cleared on every bind, so a recycled row never keeps an old
			// image.
			holder.imgCurPlay.setImageDrawable(null);
			
			// The menu opens for the Song stored on llMenu's tag, together with the row position.
			holder.llMenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v2) {
					LinearLayout view = (LinearLayout)v2;
					Song mSong = (Song)view.getTag();
					ShowSongMenu(mSong,position);	
				}
			});
			
			return convertView;
		}

		public int getCount() {
			return songlist.size();
		}

		public Object getItem(int position) {
			return songlist.get(position);
		}

		/**
		 * Row IDs are positions, so they change when the list is reordered.
		 */
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			public TextView title;
			private LinearLayout cached;
			private LinearLayout llBackground;
			public TextView ArtistAlbum;
			public ImageView imgCheck;
			public ImageView imgCurPlay;
			public ImageView imgMenu;
			public CheckBox ckbMultiSelect;
			public ImageView imgReorder;
			public LinearLayout llMenu;

		}
	}

	/**
	 * Adapter for the drawer lists: queue, playlist and station songs. It holds a reference to the
	 * service list it is given, so its positions match the indexes used by the play and add-to
	 * code.
	 */
	private class SongsAdapter extends BaseAdapter {
		private LayoutInflater inflator = null;
		private ArrayList<Song> songlist;

		public SongsAdapter(Context context, int resource,
				ArrayList<Song> songlist) {
			this.songlist = songlist;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.radio_item, null);
				TextView TitleText = (TextView) convertView
						.findViewById(R.id.tvTitle);
				TextView ArtistAlbum = (TextView) convertView
						.findViewById(R.id.tvArtistAndAlbum);
				ImageView imgMenus = (ImageView) convertView.findViewById(R.id.imgMenu);
				LinearLayout llBackground = (LinearLayout) convertView
						.findViewById(R.id.llBackground);
				LinearLayout cached = (LinearLayout) convertView
						.findViewById(R.id.lvCached);
				holder = new ViewHolder();
				holder.title = TitleText;
				holder.ArtistAlbum = ArtistAlbum;
				holder.imgMenu = imgMenus;
				holder.llBackground = llBackground;
				holder.cached = cached;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Song song = songlist.get(position);
			holder.imgMenu.setTag(song);
			holder.title.setText(song.getTitle());
			holder.ArtistAlbum.setText(song.getArtistName());
			// Text colors are set on every bind because the drawer rows have no themed style of
			// their own.
			holder.title.setTextColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
			holder.ArtistAlbum.setTextColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.ExpandGroupBackground) : getResources().getColor(R.color.light_gray));
			holder.llBackground.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
			holder.imgMenu.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.abc_ic_menu_moreoverflow_normal_holo_light : R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);
			int backgroundDraw = R.drawable.song_checked_xml;
			if (isAlreadyCached(song)) {
				holder.cached.setBackgroundDrawable(inflator.getContext()
						.getResources().getDrawable(backgroundDraw));
				holder.cached.setBackgroundColor(getResources().getColor(R.color.green_cache));
			} else {
				int color = Color.parseColor("#00000000");
				holder.cached.setBackgroundColor(color);
			}

			// The overflow icon opens ShowSongMenu2 with the tapped position and whether the radio
			// toggle is checked. That flag decides which service list the position indexes.
			holder.imgMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView view = (ImageView) v;
					Log.e(TAG, ((Song) view.getTag()).getTitle());
					ShowSongMenu2((Song) view.getTag(), position, tgbRadio.isChecked());
				}
			});

			return convertView;
		}

		public int getCount() {
			return songlist.size();
		}

		public Object getItem(int position) {
			return songlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			public TextView title;
			public TextView ArtistAlbum;
			public ImageView imgMenu;
			private LinearLayout llBackground;
			private LinearLayout cached;
		}
	}
	
	
	private void ToggleSelection(int id) {

		if (listViewAdapter.songlist.get(id).getSelected()) {
			listViewAdapter.songlist.get(id).setSelected(false);
		} else {
			listViewAdapter.songlist.get(id).setSelected(true);
		}
		listViewAdapter.notifyDataSetChanged();

	}

	private ActionBarHelper createActionBarHelper() {
		
		return new ActionBarHelper();
	}

	/**
	 * Wraps the support action bar and remembers the latest title set through setTitle, so closing
	 * the drawer restores it. Opening the drawer shows the activity title captured in init.
	 */
	private class ActionBarHelper {
		private final ActionBar mActionBar;
		private CharSequence mDrawerTitle;
		private CharSequence mTitle;
		public ActionBarHelper() {
			mActionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		}

		public void init() {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			// Both titles start as the activity title; only setTitle changes mTitle afterwards.
			mTitle = mDrawerTitle = getActivity().getTitle();
		}

		/** 
		 * When the drawer is closed we restore the action bar title.
		 */
		public void onDrawerClosed() {
			 Log.e("TAG", "Closed");
			mActionBar.setTitle(mTitle);
		}

		/** 
		 * When the drawer is open we set the action bar to a generic title.
		 */
		public void onDrawerOpened() {
			Log.e("TAG", "Opened");
			mActionBar.setTitle(mDrawerTitle);
		}

		public void setTitle(CharSequence title) {
			mTitle = title;
			mActionBar.setTitle(title);
		}
	}

	/**
	 * Checks every cache entry for the song's ID and returns false when the service is unbound or
	 * has no cache list. The scan goes on after a match, so it always costs the full cache size.
	 */
	private boolean isAlreadyCached(Song s){
		if (mService != null && mService.CacheFiles != null){
			boolean exists = false;
			for (CacheItem itm : mService.CacheFiles){
				if(itm.getSongID() == s.getSongID()){
					exists =  true;
				}
			}
			return exists;
		}
		return false;
	}
	/**
	 * Converts dp to pixels with the display density and truncates the result. At density 1.5,
	 * Dip(150) is 225 and Dip(45) is 67.
	 */
	private int Dip(int value) {
		Resources r = getActivity().getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, r.getDisplayMetrics());
		return (int) px;
	}
	
	/**
	 * Asks whether to add to a local or an account playlist, then opens the matching picker with
	 * the same arguments.
	 */
	private void ShowAddToType1(final boolean multi, final int indexSong){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup_add_to_menu, null);

		pwAddToType = new PopupWindow(layout, Dip(250), LayoutParams.WRAP_CONTENT, true);
		pwAddToType.setOutsideTouchable(true);
		pwAddToType.setBackgroundDrawable(new BitmapDrawable());
		pwAddToType.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		TextView mnuAddToLocal = (TextView) layout.findViewById(R.id.mnuAddToLocal);
		TextView mnuAddToPrivate = (TextView) layout.findViewById(R.id.mnuAddToPrivate);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		mnuAddToLocal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowAddToLocal_Popup(multi, indexSong);
				pwAddToType.dismiss();
			}
		});
		mnuAddToPrivate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowAddToPrivate_Popup1(multi, indexSong);
				pwAddToType.dismiss();
			}
		});
	}

	/**
	 * Song popup for the main list. index is the song's position in listViewAdapter.songlist,
	 * which the add-to path uses to find the song again.
	 */
	private void ShowSongMenu(final Song song, final int index) {
		final Song mSong = song;
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.menu_song, null);

		pwMenuSongs = new PopupWindow(layout, Dip(250), LayoutParams.WRAP_CONTENT, true);
		pwMenuSongs.setOutsideTouchable(true);
		pwMenuSongs.setBackgroundDrawable(new BitmapDrawable());
		pwMenuSongs.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		TextView mnuPlaySong = (TextView) layout.findViewById(R.id.mnuPlaySong);
		TextView mnuAddToQueue = (TextView) layout.findViewById(R.id.mnuAddToQueue);
		TextView mnuAddToPlaylist = (TextView) layout.findViewById(R.id.mnuAddToPlaylist);
		TextView mnuMoreFromArtist = (TextView) layout.findViewById(R.id.mnuMoreFromArtist);
		TextView mnuMoreFromAlbum = (TextView) layout.findViewById(R.id.mnuMoreFromAlbum);
		TextView mnuActivateMultiSelect = (TextView) layout.findViewById(R.id.mnuActivateMultiSelect);
		TextView mnuSongTitle = (TextView) layout.findViewById(R.id.mnuSongTitle);
		TextView mnuRemoveFromPlaylist = (TextView) layout.findViewById(R.id.mnuRemoveFromPlaylist);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		// The header reads artist, a dash, then title.
		mnuSongTitle.setText(new StringBuilder().append(mSong.getArtistName()).append("- ").append(mSong.getTitle()).toString());
		// Same as tapping the row: append the song to the queue, start the queue's last entry, and
		// switch the drawer to the queue.
		mnuPlaySong.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), mSong.getTitle(), Toast.LENGTH_SHORT).show();
				ArrayList<Song> selectedSongs = new ArrayList<Song>();
				selectedSongs.add(mSong);
				mService.addToQueue(selectedSongs);
				if (mService.QueueSongs.size() > 0){
					final Song s = mService.QueueSongs.get(mService.QueueSongs.size() -1);
					mService.StartSong(s, mService.QueueSongs.size() -1);
					mService.setPlayType(PlayType.Queue);
					Log.d(TAG, "ChangeState - Queue");
					tvMediaTitle.setText(s.getTitle());
					tvMediaArtist.setText(s.getArtistName());
					 new Thread(new Runnable() {
				           public void run() {
				              mService.getCover(s);
				           }
					  }).start();
				}
				tgbQueue.setChecked(true);
				pwMenuSongs.dismiss();
			}
		});
		// Queues the song without starting it.
		mnuAddToQueue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), mSong.getTitle(), Toast.LENGTH_SHORT).show();
				ArrayList<Song> selectedSongs = new ArrayList<Song>();
				selectedSongs.add(mSong);
				mService.addToQueue(selectedSongs);
				pwMenuSongs.dismiss();
			}
		});
		mnuAddToPlaylist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The song is found again by index in the main list, so this relies on the list
				// not changing while the picker is open.
				ShowAddToLocal_Popup(false, index);
				pwMenuSongs.dismiss();
			}
		});
		mnuRemoveFromPlaylist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwMenuSongs.dismiss();
			}
		});
		// Opens the artist screen with the song's artist name, ID and the user index.
		mnuMoreFromArtist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				i.setClass(getActivity(), ArtistActivity.class);
				i.putExtra("artist_name", song.getArtistName());
				i.putExtra("artist_id",  song.getArtistID());
				i.putExtra("UIndex", UserIndex);
				startActivity(i);
				pwMenuSongs.dismiss();
			}
		});
		mnuMoreFromAlbum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwMenuSongs.dismiss();
			}
		});
		// Starts multi-select from the menu, as a long press does.
		mnuActivateMultiSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMode =	((ActionBarActivity)getActivity()).startSupportActionMode(new AnActionModeOfEpicProportions());
				mModeActive = true;
				listViewAdapter.notifyDataSetChanged();
				pwMenuSongs.dismiss();
			}
		});
	}

	/**
	 * Popup for the multi-select action mode. It is anchored under the action mode's icon with the
	 * same offset rule as ShowDropdownMenu, but is 190 dp wide.
	 */
	private void ShowMultiSelect_Popup(Rect location) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.multi_select_menu, null);
        
        pwMenuMultiSelect = new PopupWindow(layout, Dip(190), LayoutParams.WRAP_CONTENT, true);
        pwMenuMultiSelect.setOutsideTouchable(true);
        pwMenuMultiSelect.setBackgroundDrawable(new BitmapDrawable());
        pwMenuMultiSelect.showAtLocation(layout, Gravity.LEFT |Gravity.TOP, location.left - (Dip(140) -   location.width() ) , location.bottom + Dip(8));
        
        final TextView mnuAddToPlaylist = (TextView) layout.findViewById(R.id.mnuAddToPlaylist);
        final TextView mnuAddToQueue = (TextView) layout.findViewById(R.id.mnuAddToQueue);
        final TextView mnuRemoveFromPlaylist = (TextView) layout.findViewById(R.id.mnuRemoveFromPlaylist);
        final TextView mnuSelectAll = (TextView) layout.findViewById(R.id.mnuSelectAll);
        mnuAddToPlaylist.setTextColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
        mnuAddToQueue.setTextColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
        mnuRemoveFromPlaylist.setTextColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
        mnuSelectAll.setTextColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
        final LinearLayout mnuConditionalDivider= (LinearLayout) layout.findViewById(R.id.mnuConditionalDivider);
        final LinearLayout mnuSelectAllSep= (LinearLayout) layout.findViewById(R.id.mnuSelectAllSep);
        final LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
        llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
        // Removal applies only to a stored playlist, so it is hidden for search and album lists.
        if (PlaylistIndex == -1 && PrivatePlaylistIndex == -1){
       	 mnuConditionalDivider.setVisibility(View.GONE);
       	 mnuRemoveFromPlaylist.setVisibility(View.GONE);
        }
        // Select-all is offered only while multi-select is running.
        if (!mModeActive){
        	mnuSelectAll.setVisibility(View.GONE);
            mnuSelectAllSep.setVisibility(View.GONE);
        }
        if (isAllSelected) {
			mnuSelectAll.setText(getResources().getString(R.string.menuUnselectAll));
		}
        // Every song gets the opposite of isAllSelected, then the flag flips: the first tap
        // selects all songs and the next clears them all.
        mnuSelectAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (int i = 0; i < listViewAdapter.songlist.size(); i++){
		    		listViewAdapter.songlist.get(i).setSelected(!isAllSelected);
		    	}
				listViewAdapter.notifyDataSetChanged();
				isAllSelected = isAllSelected ? false : true;
				pwMenuMultiSelect.dismiss();
			}
		});
        mnuRemoveFromPlaylist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// For a local playlist, selected songs are removed by position from the stored
					// list, from the last position down, so each removal leaves the positions
					// still to check unchanged. With [A, B, C] and A and C selected, index 2 goes
					// first, then index 0, leaving [B].
					if (PlaylistIndex > -1 ) {
					Log.e(TAG,"okej då");
					AwesomePlaylist old = mService.getPlaylists().get(PlaylistIndex);
					ArrayList<Song> songs = old.getSongs();
					Log.e(TAG,"" + songs.size());
					int size = listViewAdapter.songlist.size();
					for(int i = 0; i < size; i++){
						int reverseIndex = (size -1 - i);
						Log.e(TAG,"d " + reverseIndex + " - " + i);
						if(listViewAdapter.songlist.get(reverseIndex).getSelected()){
							listViewAdapter.songlist.get(reverseIndex).setSelected(false);
							songs.remove(reverseIndex);
						}
					}
					Log.e(TAG,"" + songs.size());
					old.setSongs(songs);
					old.setAppModified(old.getGSModified() + 86410000L);
					ArrayList<AwesomePlaylist> plList = mService.getPlaylists();
					plList.set(PlaylistIndex, old);
					mService.setPlaylists(plList);
					mService.SavePlayList();
					
					pwMenuMultiSelect.dismiss();
					// Finishing the action mode clears mModeActive and any remaining selections
					// before the list is rebuilt from the stored playlist.
					mMode.finish();
					
					songsInList = mService.getPlaylists().get(PlaylistIndex).getSongs();
					mActionBar.setTitle(mService.getPlaylists().get(PlaylistIndex).getName());
					
					listViewAdapter = new SearchAdapter(getActivity(),
							R.layout.list_item, songsInList);
					
					h.post(new Runnable() {

						@Override
						public void run() {
							HideLoading();
							
							list.setAdapter(listViewAdapter);
						  
							mActionBar.setTitle(mQuery);
						}
					});
					
				} else if (PrivatePlaylistIndex > -1) {
					// The account keeps the songs not selected; DeleteSongsFromPrivate sends them
					// and, once the account has them, closes the menu and shows the list.
					AwesomePlaylist pl = mService.getPlaylists().get(PrivatePlaylistIndex);
					// For an account playlist, the songs to keep are gathered in list order and
					// sent as the playlist's new contents.
					ArrayList<Song> songs = new ArrayList<Song>();
					for (Song s : listViewAdapter.songlist)
						if (!s.getSelected())
							songs.add(s);
					pl.setSongs(songs);
					DeleteSongsFromPrivate(pl);
				}
			}
		});
        mnuAddToPlaylist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With multi set, the picker ignores the index and takes every selected song.
				ShowAddToLocal_Popup(true, 0);
				pwMenuMultiSelect.dismiss();
			}
		});
        // Selected songs are queued in list order and deselected; the action mode stays open.
        mnuAddToQueue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<Song> selectedSongs = new ArrayList<Song>();
				for (int i = 0; i < listViewAdapter.songlist.size(); i++){
					if (listViewAdapter.songlist.get(i).getSelected()){
						listViewAdapter.songlist.get(i).setSelected(false);
						selectedSongs.add(listViewAdapter.songlist.get(i));
				    	}
					}
				mService.addToQueue(selectedSongs);
				pwMenuMultiSelect.dismiss();
			}
		});
        
	}
	
	/**
	 * Lists every stored playlist by name. An empty list is first given to the service, so the
	 * popup also works when there are no playlists. The adapter's positions follow getPlaylists()
	 * order, so the tapped position indexes the playlist directly.
	 */
	private void ShowAddToLocal_Popup(final boolean multi, final int indexSong){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup_add_to_list, null);

		pwAddTo = new PopupWindow(layout, screenWidth - 75, LayoutParams.WRAP_CONTENT, true);
		pwAddTo.setOutsideTouchable(true);
		pwAddTo.setBackgroundDrawable(new BitmapDrawable());
		pwAddTo.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		ArrayList<String> strings = new ArrayList<String>();
		// Use adapter to load list of playlists in user account.
		if (mService.getPlaylists() == null) {
			mService.setPlaylists(new ArrayList<AwesomePlaylist>());
		}

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.playlist_list_item, strings);

		for (int i = 0; i < mService.getPlaylists().size(); i++) {
			adapter.add(mService.getPlaylists().get(i).getName());
			adapter.notifyDataSetChanged();
		}
		Button btnAddTo_New = (Button) layout.findViewById(R.id.btnAddTo_new);
		final ListView lvPlaylists = (ListView) layout.findViewById(R.id.lvPlaylists);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		btnAddTo_New.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		lvPlaylists.setAdapter(adapter);

		lvPlaylists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int indexPlaylist, long arg3) {
				AwesomePlaylist old = mService.getPlaylists().get(indexPlaylist);
					ArrayList<Song> li = old.getSongs();
					// A single add takes the song at indexSong in the main list. A multi add takes
					// every selected song and clears its flag.
					if (!multi) {
						Song so =	listViewAdapter.songlist.get(indexSong);
						Log.e(TAG, "Add " + so.getTitle());
						li.add(so);
					} else {
						for (int i = 0; i < listViewAdapter.songlist.size(); i++){
				    		if (listViewAdapter.songlist.get(i).getSelected()){
				    			listViewAdapter.songlist.get(i).setSelected(false);
				    			li.add(listViewAdapter.songlist.get(i));
				    		}
						}
					}
					old.setSongs(li);
					old.setAppModified(old.getGSModified() + 86410000L);
					mService.getPlaylists().set(indexPlaylist, old);
					mService.SavePlayList();
					pwAddTo.dismiss();	
					// mMode stays null until the first multi-select starts. Finishing it also
					// clears any remaining selections through onDestroyActionMode.
					if (mMode != null){
						mMode.finish();
					}
			}
		});
		// Choosing a new list closes this popup first and carries the same song choice forward.
		btnAddTo_New.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwAddTo.dismiss();	
				ShowNewList_Popup(multi,indexSong);
			}
		});
		
	}
	/**
	 * The same picker as ShowAddToLocal_Popup, but the tapped playlist's updated song list is sent
	 * to the account through AddSongsToPrivate. That method saves the list and closes the popup
	 * only on success.
	 */
	private void ShowAddToPrivate_Popup1(final boolean multi, final int indexSong){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup_add_to_list, null);

		pwAddTo = new PopupWindow(layout, screenWidth - 75, LayoutParams.WRAP_CONTENT, true);
		pwAddTo.setOutsideTouchable(true);
		pwAddTo.setBackgroundDrawable(new BitmapDrawable());
		pwAddTo.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		ArrayList<String> strings = new ArrayList<String>();
		// Use adapter to load list of playlists in user account.
		if (mService.getPlaylists() == null) {
			mService.setPlaylists(new ArrayList<AwesomePlaylist>());
		}

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.playlist_list_item, strings);

		for (int i = 0; i < mService.getPlaylists().size(); i++) {
			adapter.add(mService.getPlaylists().get(i).getName());
			adapter.notifyDataSetChanged();
		}
		Button btnAddTo_New = (Button) layout.findViewById(R.id.btnAddTo_new);
		final ListView lvPlaylists = (ListView) layout.findViewById(R.id.lvPlaylists);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		btnAddTo_New.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		lvPlaylists.setAdapter(adapter);

		lvPlaylists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int indexPlaylist, long arg3) {
				AwesomePlaylist old = mService.getPlaylists().get(indexPlaylist);
					ArrayList<Song> li = old.getSongs();
					if (!multi) {
						Song so =	listViewAdapter.songlist.get(indexSong);
						Log.e(TAG, so.getTitle());
						li.add(so);
					} else {
						for (int i = 0; i < listViewAdapter.songlist.size(); i++){
				    		if (listViewAdapter.songlist.get(i).getSelected()){
				    			listViewAdapter.songlist.get(i).setSelected(false);
				    			li.add(listViewAdapter.songlist.get(i));
				    		}
						}
					}
					old.setSongs(li);
					AddSongsToPrivate(old);	
			}
		});
		btnAddTo_New.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwAddTo.dismiss();	
				ShowNewPrivateList_Popup1(multi,indexSong);
			}
		});
		
	}
	/**
	 * Creates an account playlist. TryCreate runs on a worker thread, and the name popup closes on
	 * the UI thread whatever the outcome. On success the chosen songs are stored locally under the
	 * returned ID and then sent to the account.
	 */
	private void ShowNewPrivateList_Popup1(final boolean multi, final int indexSong){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup_new_playlist, null);

		pwCreatePlaylist = new PopupWindow(layout, screenWidth - 75, LayoutParams.WRAP_CONTENT, true);
		pwCreatePlaylist.setOutsideTouchable(true);
		pwCreatePlaylist.setBackgroundDrawable(new BitmapDrawable());
		pwCreatePlaylist.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		final EditText txtNewList_Name = (EditText) layout.findViewById(R.id.txtNewList_Name);
		Button btnNewList_Create = (Button) layout.findViewById(R.id.btnNewList_Create);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		btnNewList_Create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 new Thread(new Runnable() {
			           public void run() {
			       		
			       		final UserCreatePlaylist.CreatePlaylistResponse result = mService.TryCreate(txtNewList_Name.getText().toString());
			       		 h.post( new Runnable() {
								
								@Override
								public void run() {
									pwCreatePlaylist.dismiss();
								}
							});
			       		if (result != null) {
			       			
			       			// A non-zero result counts as success and is kept as the new
			       			// playlist's tag and ID. Zero shows a toast; a null result does nothing
			       			// further.
			       			if (result.result != 0){
			       				AwesomePlaylist pl = new AwesomePlaylist();
			       				pl.setName(txtNewList_Name.getText().toString());
			       				pl.setTag("" + result.result);
			       				pl.setPlaylistID(result.result);
			       				ArrayList<Song> li = new ArrayList<Song>();
			       				if (!multi) {
			       					Song so =	listViewAdapter.songlist.get(indexSong);
			       					Log.e(TAG, so.getTitle());
			       					li.add(so);
			       				} else {
			       					for (int i = 0; i < listViewAdapter.songlist.size(); i++){
			       						if (listViewAdapter.songlist.get(i).getSelected()){
			       							listViewAdapter.songlist.get(i).setSelected(false);
			       							li.add(listViewAdapter.songlist.get(i));
			       						}
			       					}
			       				}
			       				pl.setSongs(li);
			       				ArrayList<AwesomePlaylist> plList = mService.getPlaylists();
								// The new playlist is appended and saved locally before the
								// account call, so AddSongsToPrivate finds it in the list.
								plList.add(pl);
								mService.setPlaylists(plList);
								mService.SavePlayList();
			       				AddSongsToPrivate(pl);
			       			} else{
			       				h.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getActivity(), getResources().getString(R.string.createOnAccUnsuccessful), Toast.LENGTH_LONG).show();
										Log.e(TAG, "" + result.result);
									}
								});
			       				
			       			}
			       				
			       		}
			       		
			           }
				  }).start();
				
			}
		});
		txtNewList_Name.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				 // Returning true consumes the back key, so only the popup closes.
				 if (keyCode == KeyEvent.KEYCODE_BACK)
			        {
			            //Back key pressed
				   	 if (pwCreatePlaylist != null){
				   		 pwCreatePlaylist.dismiss();
				   	 }

			            return true;    // to tell Android you have handled the action yourself
			        }

			        return false;
			}
		});
		
	}

	/**
	 * Creates a local playlist tagged "local" from the chosen songs and saves it; nothing is sent
	 * to the account.
	 */
	private void ShowNewList_Popup(final boolean multi, final int index){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup_new_playlist, null);

		pwNewPlayList = new PopupWindow(layout, screenWidth - 75, LayoutParams.WRAP_CONTENT, true);
		pwNewPlayList.setOutsideTouchable(true);
		pwNewPlayList.setBackgroundDrawable(new BitmapDrawable());
		pwNewPlayList.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		final EditText txtNewList_Name = (EditText) layout.findViewById(R.id.txtNewList_Name);
		Button btnNewList_Create = (Button) layout.findViewById(R.id.btnNewList_Create);
		btnNewList_Create.setTextColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		txtNewList_Name.setTextColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		btnNewList_Create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					ArrayList<Song> li = new ArrayList<Song>();
	
					if (!multi) {
						li.add(listViewAdapter.songlist.get(index));
					} else {
						
						for (int i = 0; i < listViewAdapter.songlist.size(); i++){
				    		if (listViewAdapter.songlist.get(i).getSelected()){
				    			listViewAdapter.songlist.get(i).setSelected(false);
				    			li.add(listViewAdapter.songlist.get(i));
				    		}
						}
					}
					AwesomePlaylist child = new AwesomePlaylist();
	
					child.setName(txtNewList_Name.getText().toString());
					child.setTag("local");
					child.setSongs(li);
					child.setAppModified(Long.parseLong(new StringBuilder().append(System.currentTimeMillis() / 1000).append("000").toString()));
					child.setAppModified(0);
					ArrayList<AwesomePlaylist> plList = mService.getPlaylists();
					plList.add(child);
					mService.setPlaylists(plList);
					mService.SavePlayList();
					pwNewPlayList.dismiss();
				if (mMode != null){
					mMode.finish();
				}
				
			}
		});
		txtNewList_Name.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				 if (keyCode == KeyEvent.KEYCODE_BACK)
			        {
			            //Back key pressed
				   	 if (pwNewPlayList != null){
				   		 pwNewPlayList.dismiss();
				   	 }
				   	if (mMode != null){
						mMode.finish();
					}
				   	 
			            return true;    // to tell Android you have handled the action yourself
			        }

			        return false;
			}
		});
	}
	
	/**
	 * Builds two parallel arrays from the playlist's songs, the song IDs and one request record
	 * per song, and sends both on a worker thread with the playlist's ID and name. A result of 1
	 * puts the playlist back at its own position in the service list, saves it, and on the UI
	 * thread closes the picker, ends multi-select and restores the title. Any other result shows a
	 * toast, and a null result does nothing.
	 */
	private void AddSongsToPrivate(final AwesomePlaylist pl){
		ArrayList<Song> SongObject= pl.getSongs();
		final int[] songIDs = new int[SongObject.size()];
		ArrayList<MyRequest> Songs = new ArrayList<MyRequest>();
		for ( int i = 0; i < SongObject.size(); i++){
			Song s = SongObject.get(i);
			songIDs[i] = s.getSongID();
			MyRequest So = new MyRequest();
			// The string round trip turns the album and artist IDs into ints for the request.
			So.albumID = Integer.parseInt("" + s.getAlbumID());
			So.albumName = s.getAlbumName();
			So.artFilename = "";
			So.artistID =  Integer.parseInt("" + s.getArtistID());
			So.artistName = s.getArtistName();
			So.isVerified = 1;
			So.songID = s.getSongID();
			So.songName = s.getTitle();
			So.token = "";
			So.track = s.getTrackNum();
			Songs.add(So);
		}
		
		final int id = pl.getPlaylistID();
		// The array is sized to the list, so toArray fills it rather than allocating another.
		final MyRequest[] requests = Songs.toArray(new MyRequest[songIDs.length]);
		 new Thread(new Runnable() {
	           public void run() {
			final UserAddToPlaylistResponse result = mService.SetSongsToPlaylist(id, pl.getName(), songIDs, requests);
			if (result != null){
				if (result.result == 1){
					ArrayList<AwesomePlaylist> plList = mService.getPlaylists();
					// indexOf finds the playlist by equality, which gives its own position for a
					// playlist taken from this list or just added to it.
					int index = plList.indexOf(pl);
					plList.set(index, pl);
					mService.setPlaylists(plList);
					mService.SavePlayList();
					
					h.post(new Runnable() {
						
						@Override
						public void run() {
							if (pwAddTo != null){
								pwAddTo.dismiss();
							}
							
							if (mMode != null){
								mMode.finish();
							}
							// The null checks let this post run whichever popup or mode opened the
							// flow.
							if (mActionBar != null){
								mActionBar.setTitle(mQuery);
							}
						}
					});
				}else{
					h.post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getActivity(), getResources().getString(R.string.addPRivateSongUnsuccessful) , Toast.LENGTH_LONG).show();
						}
					});
				}
			}
	           }
		  }).start();
	}
	
	/**
	 * Sends the account the songs to keep, in the same two-array form as AddSongsToPrivate. On a
	 * result of 1 the playlist replaces the one at PrivatePlaylistIndex and is saved; then the UI
	 * thread closes the menu, ends multi-select and rebuilds the main list from it. Any other
	 * result shows a toast.
	 */
	private void DeleteSongsFromPrivate(final AwesomePlaylist pl){
		ArrayList<Song> SongObject= pl.getSongs();
		final int[] songIDs = new int[SongObject.size()];
		ArrayList<MyRequest> Songs = new ArrayList<MyRequest>();
		for ( int i = 0; i < SongObject.size(); i++){
			Song s = SongObject.get(i);
			songIDs[i] = s.getSongID();
			MyRequest So = new MyRequest();
			So.albumID = Integer.parseInt("" + s.getAlbumID());
			So.albumName = s.getAlbumName();
			So.artFilename = "";
			So.artistID =  Integer.parseInt("" + s.getArtistID());
			So.artistName = s.getArtistName();
			So.isVerified = 1;
			So.songID = s.getSongID();
			So.songName = s.getTitle();
			So.token = "";
			So.track = s.getTrackNum();
			Songs.add(So);
		}
		
		final int id = pl.getPlaylistID();
		final MyRequest[] requests = Songs.toArray(new MyRequest[songIDs.length]);
		 new Thread(new Runnable() {
	           public void run() {
			final UserAddToPlaylistResponse result = mService.DeleteSongsFromPrivatePlaylist(id, pl.getName(), songIDs, requests);
			if (result != null){
				if (result.result == 1){
					
					ArrayList<AwesomePlaylist> plList = mService.getPlaylists();
					plList.set(PrivatePlaylistIndex, pl);
					mService.setPlaylists(plList);
					mService.SavePlayList();
					
					h.post(new Runnable() {
						
						@Override
						public void run() {
							pwMenuMultiSelect.dismiss();
							mMode.finish();
							songsInList = mService.getPlaylists().get(PrivatePlaylistIndex).getSongs();
						
							mActionBar.setTitle(mService.getPlaylists().get(PrivatePlaylistIndex).getName());
							
							listViewAdapter = new SearchAdapter(getActivity(),
									R.layout.list_item, songsInList);
							
								HideLoading();
								
								list.setAdapter(listViewAdapter);
							  
								mActionBar.setTitle(mQuery);
							
						}
					});
				}else{
					h.post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getActivity(), getResources().getString(R.string.deletePrivateSongUnsuccessful), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
	           }
		  }).start();
	}
	
	/**
	 * Song popup for the drawer lists. index is a position in the drawer's service list. Radio
	 * records whether that list holds the station songs; otherwise the playlist toggle picks
	 * between playlist and queue.
	 */
	private void ShowSongMenu2(final Song song, final int index, final boolean Radio) {
		final Song mSong = song;
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.menu_songs_special, null);

		pwMenuSongs = new PopupWindow(layout, Dip(250), LayoutParams.WRAP_CONTENT, true);
		pwMenuSongs.setOutsideTouchable(true);
		pwMenuSongs.setBackgroundDrawable(new BitmapDrawable());
		pwMenuSongs.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		TextView mnuPlaySong = (TextView) layout.findViewById(R.id.mnuPlaySong);
		TextView mnuAddToQueue = (TextView) layout.findViewById(R.id.mnuAddToQueue);
		TextView mnuAddToPlaylist = (TextView) layout.findViewById(R.id.mnuAddToPlaylist);
		TextView mnuMoreFromArtist = (TextView) layout.findViewById(R.id.mnuMoreFromArtist);
		TextView mnuSongTitle = (TextView) layout.findViewById(R.id.mnuSongTitle);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		mnuSongTitle.setText(new StringBuilder().append(mSong.getArtistName()).append("- ").append(mSong.getTitle()).toString());
		mnuPlaySong.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Radio){
					if (tgbPlaylist .isChecked()){
						if (mService.PlaylistSongs.size() > 0){
							final Song s = mService.PlaylistSongs.get(index);
							mService.StartSong(s, index);
							mService.setPlayType(PlayType.Playlist);
							Log.d(TAG, "ChangeState - Playlist");
							tvMediaTitle.setText(s.getTitle());
							tvMediaArtist.setText(s.getArtistName());
							 new Thread(new Runnable() {
						           public void run() {
						              mService.getCover(s);
						           }
							  }).start();
						}
					}else if (tgbQueue.isChecked()){
						
						if (mService.QueueSongs.size() > 0){
							final Song s = mService.QueueSongs.get(index);
							mService.StartSong(s, index);
							mService.setPlayType(PlayType.Queue);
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
				} else {
					if (mService.RadioVisibleSongs.size() > 0){
						final  Song s = mService.RadioVisibleSongs.get(index);
						mService.StartSong(s, index);
						mService.setPlayType(PlayType.Radio);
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
				pwMenuSongs.dismiss();
			}
		});
		mnuAddToQueue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), mSong.getTitle(), Toast.LENGTH_SHORT).show();
				ArrayList<Song> selectedSongs = new ArrayList<Song>();
				selectedSongs.add(mSong);
				mService.addToQueue(selectedSongs);
				pwMenuSongs.dismiss();
			}
		});
		mnuAddToPlaylist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Users whose account ID is above zero choose between local and account playlists;
				// everyone else goes straight to local ones.
				if (mService.getUserID() > 0){
					ShowAddToType2(false, index,Radio);
				} else {
					ShowAddToLocal_Popup2(false, index,Radio);
				}
				
				pwMenuSongs.dismiss();
			}
		});
		mnuMoreFromArtist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				i.setClass(getActivity(), ArtistActivity.class);
				i.putExtra("artist_name", song.getArtistName());
				i.putExtra("artist_id",  song.getArtistID());
				i.putExtra("UIndex", UserIndex);
				startActivity(i);
				pwMenuSongs.dismiss();
			}
		});
	}
	
	/**
	 * Like ShowAddToType1, but it passes on the Radio flag so the picker can find the song in the
	 * right service list.
	 */
	private void ShowAddToType2(final boolean multi, final int indexSong, final boolean Radio){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup_add_to_menu, null);

		pwAddToType = new PopupWindow(layout, Dip(250), LayoutParams.WRAP_CONTENT, true);
		pwAddToType.setOutsideTouchable(true);
		pwAddToType.setBackgroundDrawable(new BitmapDrawable());
		pwAddToType.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		TextView mnuAddToLocal = (TextView) layout.findViewById(R.id.mnuAddToLocal);
		TextView mnuAddToPrivate = (TextView) layout.findViewById(R.id.mnuAddToPrivate);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		mnuAddToLocal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowAddToLocal_Popup2(multi, indexSong,Radio);
				pwAddToType.dismiss();
			}
		});
		mnuAddToPrivate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowAddToPrivate_Popup2(multi, indexSong,Radio);
				pwAddToType.dismiss();
			}
		});
	}
	
	/**
	 * Like ShowAddToLocal_Popup, but a single song comes from the drawer's service list, chosen as
	 * in ShowSongMenu2. The multi path still reads selections from the main list.
	 */
	private void ShowAddToLocal_Popup2(final boolean multi, final int indexSong, final boolean Radio){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup_add_to_list, null);

		pwAddTo = new PopupWindow(layout, screenWidth - 75, LayoutParams.WRAP_CONTENT, true);
		pwAddTo.setOutsideTouchable(true);
		pwAddTo.setBackgroundDrawable(new BitmapDrawable());
		pwAddTo.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		ArrayList<String> strings = new ArrayList<String>();
		// Use adapter to load list of playlists in user account.
		if (mService.getPlaylists() == null) {
			mService.setPlaylists(new ArrayList<AwesomePlaylist>());
		}

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.playlist_list_item, strings);

		for (int i = 0; i < mService.getPlaylists().size(); i++) {
			adapter.add(mService.getPlaylists().get(i).getName());
			adapter.notifyDataSetChanged();
		}
		Button btnAddTo_New = (Button) layout.findViewById(R.id.btnAddTo_new);
		final ListView lvPlaylists = (ListView) layout.findViewById(R.id.lvPlaylists);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		btnAddTo_New.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		lvPlaylists.setAdapter(adapter);

		lvPlaylists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int indexPlaylist, long arg3) {
				AwesomePlaylist old = mService.getPlaylists().get(indexPlaylist);
					ArrayList<Song> li = old.getSongs();
					if (!multi) {
						Song so = null;
						if (Radio){
							so =	mService.RadioVisibleSongs.get(indexSong);
						}else if (tgbPlaylist .isChecked()){
							so= mService.PlaylistSongs.get(indexSong);
						} else {
							so= mService.QueueSongs.get(indexSong);
						}
						
						Log.e(TAG, "Add " + so.getTitle());
						li.add(so);
					} else {
						for (int i = 0; i < listViewAdapter.songlist.size(); i++){
				    		if (listViewAdapter.songlist.get(i).getSelected()){
				    			listViewAdapter.songlist.get(i).setSelected(false);
				    			li.add(listViewAdapter.songlist.get(i));
				    		}
						}
					}
					old.setSongs(li);
					mService.getPlaylists().set(indexPlaylist, old);
					mService.SavePlayList();
					pwAddTo.dismiss();	
					if (mMode != null){
						mMode.finish();
					}
			}
		});
		btnAddTo_New.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwAddTo.dismiss();	
				ShowNewList_Popup2(multi,indexSong,Radio);
			}
		});
		
	}

	/**
	 * Account version of ShowAddToLocal_Popup2: the updated playlist goes through
	 * AddSongsToPrivate instead of a local save.
	 */
	private void ShowAddToPrivate_Popup2(final boolean multi, final int indexSong, final boolean Radio){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup_add_to_list, null);

		pwAddTo = new PopupWindow(layout, screenWidth - 75, LayoutParams.WRAP_CONTENT, true);
		pwAddTo.setOutsideTouchable(true);
		pwAddTo.setBackgroundDrawable(new BitmapDrawable());
		pwAddTo.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		ArrayList<String> strings = new ArrayList<String>();
		// Use adapter to load list of playlists in user account.
		if (mService.getPlaylists() == null) {
			mService.setPlaylists(new ArrayList<AwesomePlaylist>());
		}

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.playlist_list_item, strings);

		for (int i = 0; i < mService.getPlaylists().size(); i++) {
			adapter.add(mService.getPlaylists().get(i).getName());
			adapter.notifyDataSetChanged();
		}
		Button btnAddTo_New = (Button) layout.findViewById(R.id.btnAddTo_new);
		final ListView lvPlaylists = (ListView) layout.findViewById(R.id.lvPlaylists);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		btnAddTo_New.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		lvPlaylists.setAdapter(adapter);

		lvPlaylists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int indexPlaylist, long arg3) {
				AwesomePlaylist old = mService.getPlaylists().get(indexPlaylist);
					ArrayList<Song> li = old.getSongs();
					if (!multi) {
						Song so = null;
						if (Radio){
							so =	mService.RadioVisibleSongs.get(indexSong);
						}else if (tgbPlaylist .isChecked()){
							so= mService.PlaylistSongs.get(indexSong);
						} else {
							so= mService.QueueSongs.get(indexSong);
						}
						
						Log.e(TAG, "Add " + so.getTitle());
						li.add(so);
					} else {
						for (int i = 0; i < listViewAdapter.songlist.size(); i++){
				    		if (listViewAdapter.songlist.get(i).getSelected()){
				    			listViewAdapter.songlist.get(i).setSelected(false);
				    			li.add(listViewAdapter.songlist.get(i));
				    		}
						}
					}
					old.setSongs(li);
					AddSongsToPrivate(old);	
			}
		});
		btnAddTo_New.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwAddTo.dismiss();	
				ShowNewPrivateList_Popup2(multi,indexSong,Radio);
			}
		});
		
	}

	/**
	 * The same flow as ShowNewPrivateList_Popup1, with a single song taken from the drawer's
	 * service list.
	 */
	private void ShowNewPrivateList_Popup2(final boolean multi, final int indexSong, final boolean Radio){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup_new_playlist, null);

		pwCreatePlaylist = new PopupWindow(layout, screenWidth - 75, LayoutParams.WRAP_CONTENT, true);
		pwCreatePlaylist.setOutsideTouchable(true);
		pwCreatePlaylist.setBackgroundDrawable(new BitmapDrawable());
		pwCreatePlaylist.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		final EditText txtNewList_Name = (EditText) layout.findViewById(R.id.txtNewList_Name);
		Button btnNewList_Create = (Button) layout.findViewById(R.id.btnNewList_Create);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		btnNewList_Create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 new Thread(new Runnable() {
			           public void run() {
			       		
			       		final UserCreatePlaylist.CreatePlaylistResponse result = mService.TryCreate(txtNewList_Name.getText().toString());
			       		 h.post( new Runnable() {
								
								@Override
								public void run() {
									pwCreatePlaylist.dismiss();
								}
							});
			       		if (result != null) {
			       			
			       			if (result.result != 0){
			       				AwesomePlaylist pl = new AwesomePlaylist();
			       				pl.setName(txtNewList_Name.getText().toString());
			       				pl.setTag("" + result.result);
			       				pl.setPlaylistID(result.result);
			       				ArrayList<Song> li = new ArrayList<Song>();
			       				if (!multi) {
			       					Song so = null;
			    						if (Radio){
			    							so =	mService.RadioVisibleSongs.get(indexSong);
			    						}else if (tgbPlaylist .isChecked()){
			    							so= mService.PlaylistSongs.get(indexSong);
			    						} else {
			    							so= mService.QueueSongs.get(indexSong);
			    						}
			    					Log.e(TAG, "Add " + so.getTitle());
			       					li.add(so);
			       				} else {
			       					for (int i = 0; i < listViewAdapter.songlist.size(); i++){
			       						if (listViewAdapter.songlist.get(i).getSelected()){
			       							listViewAdapter.songlist.get(i).setSelected(false);
			       							li.add(listViewAdapter.songlist.get(i));
			       						}
			       					}
			       				}
			       				pl.setSongs(li);
			       				ArrayList<AwesomePlaylist> plList = mService.getPlaylists();
								plList.add(pl);
								mService.setPlaylists(plList);
								mService.SavePlayList();
			       				AddSongsToPrivate(pl);
			       			} else{
			       				h.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getActivity(), getResources().getString(R.string.createOnAccUnsuccessful), Toast.LENGTH_LONG).show();
										Log.e(TAG, "" + result.result);
									}
								});
			       				
			       			}
			       				
			       		}
			       		
			           }
				  }).start();
				
			}
		});
		txtNewList_Name.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				 if (keyCode == KeyEvent.KEYCODE_BACK)
			        {
			            //Back key pressed
				   	 if (pwCreatePlaylist != null){
				   		 pwCreatePlaylist.dismiss();
				   	 }

			            return true;    // to tell Android you have handled the action yourself
			        }

			        return false;
			}
		});
		
	}

	/**
	 * Makes a new local playlist from a drawer song or from the main list's selection, stamped
	 * with the current time in milliseconds as its app-modified value.
	 */
	private void ShowNewList_Popup2(final boolean multi, final int indexSong, final boolean Radio){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup_new_playlist, null);

		pwNewPlayList = new PopupWindow(layout, screenWidth - 75, LayoutParams.WRAP_CONTENT, true);
		pwNewPlayList.setOutsideTouchable(true);
		pwNewPlayList.setBackgroundDrawable(new BitmapDrawable());
		pwNewPlayList.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		final EditText txtNewList_Name = (EditText) layout.findViewById(R.id.txtNewList_Name);
		Button btnNewList_Create = (Button) layout.findViewById(R.id.btnNewList_Create);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		btnNewList_Create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					ArrayList<Song> li = new ArrayList<Song>();
	
					if (!multi) {
						Song so =  null;
	    					if (Radio){
	    							so =	mService.RadioVisibleSongs.get(indexSong);
	    					}else if (tgbPlaylist .isChecked()){
	    							so= mService.PlaylistSongs.get(indexSong);
	    					} else {
	    							so= mService.QueueSongs.get(indexSong);
	    					}
						Log.e(TAG, "Add " + so.getTitle());
						li.add(so);
					} else {
						
						for (int i = 0; i < listViewAdapter.songlist.size(); i++){
				    		if (listViewAdapter.songlist.get(i).getSelected()){
				    			listViewAdapter.songlist.get(i).setSelected(false);
				    			li.add(listViewAdapter.songlist.get(i));
				    		}
						}
					}
					AwesomePlaylist child = new AwesomePlaylist();
	
					child.setName(txtNewList_Name.getText().toString());
					child.setTag("local");
					child.setSongs(li);
					child.setAppModified(System.currentTimeMillis());
					ArrayList<AwesomePlaylist> plList = mService.getPlaylists();
					plList.add(child);
					mService.setPlaylists(plList);
					mService.SavePlayList();
					pwNewPlayList.dismiss();
				if (mMode != null){
					mMode.finish();
				}
				
			}
		});
		txtNewList_Name.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				 if (keyCode == KeyEvent.KEYCODE_BACK)
			        {
			            //Back key pressed
				   	 if (pwNewPlayList != null){
				   		 pwNewPlayList.dismiss();
				   	 }
				   	if (mMode != null){
						mMode.finish();
					}
				   	 
			            return true;    // to tell Android you have handled the action yourself
			        }

			        return false;
			}
		});
	}
	/**
	 * Callback for multi-select. The mode has one always-shown item whose view is an overflow icon
	 * that opens ShowMultiSelect_Popup beneath it. Destroying the mode, whether by finish or by
	 * the user, clears mModeActive and every selection.
	 */
	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

    	@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			
			ImageView imgSettings = new ImageView(getActivity());
			// The icon is 45 dp wide and as tall as the action bar.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Dip(45), LinearLayout.LayoutParams.MATCH_PARENT);
			imgSettings.setLayoutParams(layoutParams);
			imgSettings.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.abc_ic_menu_moreoverflow_normal_holo_light : R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);
			imgSettings.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Rect r =	locateView(v);
					ShowMultiSelect_Popup(r);
				}
			});
			
        	MenuItem itm = menu.add("Radio")
                .setIcon(THEME != R.style.AppBaseTheme ? R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark : R.drawable.abc_ic_menu_moreoverflow_normal_holo_light);
	   		MenuItemCompat.setActionView(itm, imgSettings);
	   		MenuItemCompat.setShowAsAction(itm, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	   		
            return true;
		}
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu did not change.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Toast.makeText(getActivity(), "Got click: " + item, Toast.LENGTH_SHORT).show();
			mode.finish();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
    		// Clearing here covers every way the mode can end, so no song stays selected
    		// afterwards.
    		mModeActive = false;
    		for (int i = 0; i < listViewAdapter.songlist.size(); i++){
    			listViewAdapter.songlist.get(i).setSelected(false);
    		}
    		
    		listViewAdapter.notifyDataSetChanged();
		}
	}
	
 
	/**
	 * Spins the cover once around its vertical axis over 2000 ms. A worker thread started with the
	 * spin sleeps 1300 ms, then on the UI thread shows a copy of the new bitmap unless that bitmap
	 * has been recycled.
	 */
	private void UpdateMiniPlayerCoverArt(final Bitmap img){
	AnimatorListener coverFlipListener = new AnimatorListener() {
	    
	    @Override
	    public void onAnimationStart(Animator arg0) {
	    	
	    	// Swap the cover halfway through the spin.
	    	new Thread(new Runnable() {
		           public void run() {
				
				try {
					Thread.sleep(1300);
					getActivity().runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
					   							if (!img.isRecycled()){
					   								// copy makes a new Bitmap, so the ImageView does not
					   								// hold the same object as the service's cover.
					   								imgCover.setImageBitmap(img.copy( img.getConfig(), true));
					   							}
											}
										});
		   	        	} catch (Exception e) {
		   	        		e.printStackTrace();
		   				}
		   	           }
		 		  }).start();
	    	
	    }
	    
	    @Override
	    public void onAnimationRepeat(Animator arg0) {
	    }
	    
	    @Override
	    public void onAnimationEnd(Animator arg0) {
	    }
	    
	    @Override
	    public void onAnimationCancel(Animator arg0) {
	    }
		};
	// Duration and listener are set before rotationYBy starts the rotation, so the listener sees
	// the start.
	ViewPropertyAnimator.animate(imgCover).setDuration(2000);

	ViewPropertyAnimator.animate(imgCover).setListener(coverFlipListener);
	ViewPropertyAnimator.animate(imgCover).rotationYBy(360f);
	}
	
	@Override
	public void DataCollected() {
		Log.e(TAG,"Homo");
		songsInList =	mService.getSearchResults();
		listViewAdapter = new SearchAdapter(getActivity(), R.layout.list_item, songsInList);
		h.post(new Runnable() {

			@Override
			public void run() {
				if (loadType != null) {
	   				Log.e(TAG, loadType.name());
				}	
				
				 HideLoading();
				list.setAdapter(listViewAdapter);
			  
				mActionBar.setTitle(mQuery);
				currentView = ViewType.SEARCH;
			}
		});
		
	}

	
	@Override
	public boolean onQueryTextChange(final String newText) {
		// Suggestions are fetched only past three characters, so "abcd" starts a lookup and "abc"
		// does not. Both lookups run on a worker thread, and returning false leaves the default
		// text handling to the SearchView.
		if (newText.length() > 3){
			 new Thread(new Runnable() {
		           public void run() {
		           	if (mService != null) {
		      		mService.getAutoComplete(newText);
		      		final GetAutoCompleteExResponse response = mService.getMoreAutoComplete(newText);
		      		
		     	 if (response != null) {
		     		final MatrixCursor c = new MatrixCursor(COLUMNS);
		     		}
		     		
		     	 if (response != null) {
		 			h.post(new Runnable() {
		 				
		 				@Override
		 				public void run() {
		 					int id_count=0;
		 					// Suggestions are flattened in the order albums, artists, songs, and
		 					// each present group is headed by a separator whose Name is the group
		 					// label. id_count counts only real items, so 2 albums and 3 songs give
		 					// 5 items in 7 rows.
		 					ArrayList<getAutoCompleteBase> items = new ArrayList<GetAutoCompleteEx.getAutoCompleteBase>();
		 					if (response.result.album != null) {
		 						GetAutoCompleteSeperator sep = new GetAutoCompleteSeperator();
		 						sep.Name = "Albums";
		 						items.add(sep);
		 						for (int i = 0; i < response.result.album.length; i++) {
		 							GetAutoCompleteAlbum al = response.result.album[i];
		 							items.add(al);
		 							id_count ++;
		 						}
		 					}
		 					if (response.result.artist != null) {
		 						GetAutoCompleteSeperator sep = new GetAutoCompleteSeperator();
		 						sep.Name = "Artists";
		 						items.add(sep);
		 						for (int i = 0; i < response.result.artist.length; i++) {
		 							GetAutoCompleteArtist art = response.result.artist[i];
		 							items.add(art);
		 							id_count ++;
		 						}
		 					}

		 					if (response.result.song != null) {
		 						GetAutoCompleteSeperator sep = new GetAutoCompleteSeperator();
		 						sep.Name = "Songs";
		 						items.add(sep);
		 						for (int i = 0; i < response.result.song.length; i++) {
		 							GetAutoCompleteSongs song = response.result.song[i];
		 							items.add(song);
		 							id_count ++;
		 						}
		 					}
		 					
		 					Log.e(TAG,""+id_count);
		 					if (items != null && SongsFragment.this != null) {
		 						if (SongsFragment.this != null && getActivity() != null){
		 						SuggestionAdapter = new MySuggestionAdapter(getActivity(),0, items);
		 					}
		 					if (searchView != null && searchView != null){
		 					 // A new adapter replaces the previous one every time the text
		 					 // changes.
		 					 searchView.setSuggestionsAdapter(SuggestionAdapter);
		 					 SuggestionAdapter.notifyDataSetChanged();
		 					}
		 					}
		 				}
		 			});
		     	 }
		     	 
		         }
		           }
			  }).start();
			
		}
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		getAutoCompleteBase item = (getAutoCompleteBase) searchView.getSuggestionsAdapter().getItem(position);
		
		if (item instanceof GetAutoCompleteSeperator) {
			return false;
		}
		Toast.makeText(getActivity(), "Suggestion clicked: " + item.Name, Toast.LENGTH_LONG).show();
		if (item instanceof GetAutoCompleteArtist) {
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			i.setClass(getActivity(), ArtistActivity.class);
			i.putExtra("artist_name", item.ArtistName);
			i.putExtra("artist_id", item.ArtistID);
			i.putExtra("UIndex", UserIndex);
			startActivity(i);
		}
		
		if (item instanceof GetAutoCompleteAlbum) {
			// values()[getValue()] picks the constant whose ordinal equals getValue(), so this
			// relies on ALBUM's value matching its position in the enum.
			loadType = PlaylistsEnums.LoadType.values()[PlaylistsEnums.LoadType.ALBUM.getValue()];
			AlbumID =	((GetAutoCompleteAlbum) item).AlbumID;
			ShowLoading();
			getAlbumSongs(AlbumID);
		}
		if (item instanceof GetAutoCompleteSongs) {
			String query = item.Name;
			loadType = PlaylistsEnums.LoadType.values()[PlaylistsEnums.LoadType.SEARCH.getValue()];
			// The song's name becomes an ordinary search query; the results arrive through
			// DataCollected.
			mService.Search(query, ApiHandles.SEARCH,null);
			mActionBar.setTitle(query);
			mQuery = query;
			ShowLoading();
			currentView = ViewType.SEARCH;
		}
		
		InputMethodManager in = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		searchView.clearFocus();
		return true;
	}

	@Override
	public boolean onSuggestionSelect(int index) {
		 return false;
	}
	/**
	 * Starts a service search for the text. The results arrive through DataCollected, so the title
	 * and the loading header are set now. Returning true marks the submit as handled.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		Toast.makeText(getActivity(), "You searched for: " + query, Toast.LENGTH_LONG).show();
		mService.Search(query, ApiHandles.SEARCH,null);
		mActionBar.setTitle(query);
		mQuery = query;
		ShowLoading();
		searchView.dismissSuggestions();
		currentView = ViewType.SEARCH;
		InputMethodManager in = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		searchView.clearFocus();
		return true;
	}

	/**
	 * Adapter for the flattened suggestion list. getItem returns the raw item so onSuggestionClick
	 * can test its type.
	 */
	private class MySuggestionAdapter extends BaseAdapter {
		private LayoutInflater inflator = null;
		private ArrayList<getAutoCompleteBase> suggestions;

		public MySuggestionAdapter(
				Context context, int resource,
				ArrayList<getAutoCompleteBase> suggestions) {
			this.suggestions = suggestions;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}

  public View getView(final int position, View convertView, ViewGroup parent) {
	  final ViewHolder holder;
	  final getAutoCompleteBase suggestion = suggestions.get(position);
	  // Separators and items use different layouts, and every call inflates a new view, so a
	  // recycled row of one kind is never reused for the other.
	  if (suggestions.get(position) instanceof GetAutoCompleteSeperator){
		  convertView = inflator.inflate(R.layout.suggestion_seperator, null);
		  Log.e(TAG,suggestion.Name);
	  } else {
	    convertView = inflator.inflate(R.layout.suggestion_item, null);
	  }
          holder = new ViewHolder();

          holder.Name = (TextView) convertView.findViewById(R.id.tvName);
          holder.item = suggestion;
          convertView.setTag(holder);
          
          holder.Name.setText(suggestion.Name);
          holder.Name.setTextColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
      
      return convertView;

}

 class ViewHolder {
public TextView Name;

getAutoCompleteBase item;
}

  public int getCount() {
    return suggestions.size();
  }

  public Object getItem(int position) {
    return suggestions.get(position);
  }

  public long getItemId(int position) {
    return position;
  }
		}

 
 /**
  * Shows each station's Tag and stores the TagInfo on the title TextView, where
  * RadioChannellv_click reads it back.
  */
 class RadioChannelListAdapter extends ArrayAdapter<TagInfo> {
		private LayoutInflater inflator = null;
		private List<TagInfo> channelList;

		public RadioChannelListAdapter(Context context, int resource,
				List<TagInfo> channelList) {
			super(context, resource, channelList);
			this.channelList = channelList;
			this.inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null){
						convertView =  inflator.inflate(R.layout.radio_channel_list_item,
								null);
						TextView TitleText = (TextView) convertView.findViewById(R.id.tbRadioName);

						holder = new ViewHolder();
						holder.title = TitleText;
						
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}

					TagInfo RadioInfo = channelList.get(position);

					holder.title.setTag(RadioInfo);

					holder.title.setText(RadioInfo.Tag);

					return convertView;
				}

				private class ViewHolder {
					public TextView title;

				}
	}
 /**
  * Ascending by track number. Equal numbers compare as 0, and Collections.sort is stable, so such
  * songs keep their order.
  */
 public class SongSorter implements Comparator<Song>
 {
     public int compare(Song o1, Song o2)
     {
         return  ((Integer)o1.getTrackNum()).compareTo(o2.getTrackNum());
     }
 }
/**
 * Orders stations by Tag with String.compareTo, which compares by character code, so uppercase
 * letters sort before lowercase ones.
 */
public class RadioSorter implements Comparator<TagInfo>
{
    public int compare(TagInfo o1, TagInfo o2)
    {
        return  o1.Tag.compareTo(o2.Tag);
    }
}

/**
 * Animates the mini player's height over a 500 dp range. Opening sets the height to Dip(500 × t).
 * Closing lowers it to Dip(500) minus that value and never raises it. At density 2 and t = 0.25,
 * opening gives Dip(125) = 250 px and closing aims at 1000 − 250 = 750 px.
 */
class MiniPlayerAnimation extends Animation {
	public MiniPlayerAnimation(boolean Open) {
		AnimOpen = Open; 
	}
	private boolean AnimOpen = true;	
	  @Override
	  protected void applyTransformation(float interpolatedTime, Transformation t) {
		  final int newHeight = Dip(Math.round(500 * interpolatedTime));

		LayoutParams lp =	llMiniPlayer.getLayoutParams();
		if (AnimOpen == false){
			if (lp.height >= Dip(500) - newHeight){
				lp.height=(Dip(500) - newHeight) ;
				Log.e(TAG,"" + (Dip(500) - newHeight));
			} 
			
		} else {
			lp.height =newHeight;
			Log.e(TAG,"" +newHeight);
		}
		
		llMiniPlayer.setLayoutParams(lp);
		llMiniPlayer.invalidate();
	  }


    @Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
	    super.initialize(width, height, parentWidth, parentHeight);

	  }

	  @Override
	  public boolean willChangeBounds() {
	    return true;
	  }
}
/**
 * Drawer events restore or replace the action bar title through the helper.
 */
@Override
public void onDrawerClosed(View arg0) {
	mActionBar.onDrawerClosed();
}
@Override
public void onDrawerOpened(View arg0) {
	mActionBar.onDrawerOpened();
}
@Override
public void onDrawerSlide(View arg0, float arg1) {
	
}
@Override
public void onDrawerStateChanged(int arg0) {
	
}
/**
 * Rebuilds the station song adapter from the service list and attaches it on the UI thread.
 */
@Override
public void RadioListUpdated() {
 RadioSongsAdapter = new SongsAdapter(getActivity(),
			R.layout.list_item, mService.RadioVisibleSongs);
	h.post(new Runnable() {

		@Override
		public void run() {
			RadioQueueList.setAdapter(RadioSongsAdapter);
		}
	});
	
}
/**
 * Rebuilds the shared drawer list from the service queue; nothing happens until both the service
 * and its queue exist.
 */
@Override
public void QueueListUpdated() {
	Log.d(TAG, "Queue");
	if (mService != null && mService.QueueSongs != null){
		QueueSongsAdapter = new SongsAdapter(getActivity().getApplicationContext(),
				R.layout.list_item, mService.QueueSongs);
		QueueDrawerList.setAdapter(QueueSongsAdapter);
	}
}
/**
 * The secondary progress is total / 100 * value in integer arithmetic, with the division done
 * first, so total 250 and value 40 give 2 * 40 = 80.
 */
@Override
public void OnBuffertChange(final int value, final int total) {
	h.post(new Runnable() {

		@Override
		public void run() {
			mProgress.setSecondaryProgress(total / 100 * value);
		} 
	});
}

/**
 * The max is set before the progress, so a position beyond the old max is not clamped to it.
 */
@Override
public void OnSeekBarUpdating(final int value,final int maxValue) {
	h.post(new Runnable() {
		
		@Override
		public void run() {
			tvMediaPosAndDur.setText(new StringBuilder().append(Converters.ParseTime(value)).append("/").append(Converters.ParseTime(maxValue)).toString());
			mProgress.setMax(maxValue);
			mProgress.setProgress(value);
		}
	});
}
/**
 * Runs the cover spin on the UI thread with the service's newest small cover.
 */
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
 * Fills the same drawer list and adapter field as the queue, but with the service's playlist
 * songs.
 */
@Override
public void PlaylistUpdated() {
	if (mService != null && mService.PlaylistSongs != null){
		QueueSongsAdapter = new SongsAdapter(getActivity().getApplicationContext(),
				R.layout.list_item, mService.PlaylistSongs);
		QueueDrawerList.setAdapter(QueueSongsAdapter);
	}
}

/**
 * Cursor adapter that shows each row's suggest_text_1 column in a simple one-line item.
 */
private class SuggestionsAdapter extends CursorAdapter{

    public SuggestionsAdapter(Context context, Cursor c){

        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent){
        return LayoutInflater.from(context).inflate(
                android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor){
        TextView tv = (TextView) view;
        final int textIndex = cursor.getColumnIndex("suggest_text_1");
        tv.setText(cursor.getString(textIndex));
    }
}
@Override
public void StateChanged() {
	if (mService.getState() == State.Playing) {
		btnMiniPausePlay.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_pause_wid : R.drawable.ic_action_pause_dark);
	} else{
		btnMiniPausePlay.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_play_wid : R.drawable.ic_action_play_dark);
	} 
	
	if (mService.getState() == State.Stopped) {
		if (IsMiniPlayerOpen) {
			MiniPlayerAnimation anim   =   new  MiniPlayerAnimation(false); 
			 anim.setDuration( 400 ); 
			IsMiniPlayerOpen = false;
			
		}
	}else {
		
		if (!IsMiniPlayerOpen) {
			MiniPlayerAnimation anim   =   new  MiniPlayerAnimation(true); 
			 anim.setDuration( 400 ); 
			IsMiniPlayerOpen = true;
		}
	}
	
}
@Override
public void LocalPlaylistsLoaded() {
	
}
/**
 * Updates the mini player's text from the service's current song.
 */
@Override
public void SongChanged() {
	tvMediaTitle.setText(mService.CurrentSong.getTitle());
	tvMediaArtist.setText(mService.CurrentSong.getArtistName());
}
@Override
public void UnableToFindLocalPlaylists() {
	
}
@Override
public void UnableToCreateEq() {
	
}
@Override
public void GotDeepSettings() {
	
}
/**
 * Called when the cast service is ready. If the menu has not yet created the provider, the
 * exception is printed, and onCreateOptionsMenu sets the provider up later.
 */
@Override
public void CastServiceConnected() {
	//Set up cast button.
	try {
		mediaRouteActionProvider.setRouteSelector(mService.getCastMediaRouteSelector());
		mediaRouteActionProvider.setDialogFactory(mService.getDialogFactory());
		if (mService != null) {
			mService.UpdateRouteButtonState();
		}
	} catch (Exception e) {
		e.printStackTrace();
		
	}
}
/**
 * The provider exists only after the menu is built, so calls that arrive earlier are ignored.
 */
@Override
public void CastButtonVisible(boolean value) {
	if(mediaRouteActionProvider != null){
		mediaRouteActionProvider.setVisible(value);
	}
}
/**
 * What the main list is showing; ShowDropdownMenu offers reordering only for LOCAL_LIST.
 */
enum ViewType{
	SEARCH,
	PRIVATE_LIST,
	LOCAL_LIST
}

}
