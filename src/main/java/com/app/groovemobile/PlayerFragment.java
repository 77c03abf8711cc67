/*
 * Drives the player screen. The screen binds to MediaService and registers as its client, then
 * mirrors what the service reports: title, artist, cover, progress, the play, repeat and shuffle
 * icons, and the song list for the playlist, queue or radio mode. Button taps, seeks, list clicks
 * and search input go back to the service. Three toggle buttons pick which list the drawer shows,
 * and that same toggle state later decides which service list an index refers to when a song is
 * played or added to a playlist. Service callbacks and background threads (autocomplete, radio
 * stations, playlist creation and upload) post their view changes through Handler h. onCreateView
 * builds the views and starts binding, and mService stays null until onServiceConnected restores
 * the whole screen; onResume repeats that refresh once the service is bound.
 */
package com.app.groovemobile;

import android.app.AlertDialog;
import android.app.SearchManager;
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
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.aphidmobile.flip.FlipViewController;
import com.app.groovemobile.Enum.PlaylistsEnums;
import com.app.groovemobile.cast.mediaRoute.CustomMediaRouteActionProvider;
import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.classes.CacheItem;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.connection.ApiHandles;
import com.app.groovemobile.graphics.GlRenderer;
import com.app.groovemobile.graphics.SubRenderers.CircleBarRendererGL;
import com.app.groovemobile.graphics.SubRenderers.CircleRendererGL;
import com.app.groovemobile.graphics.SubRenderers.DualBarsRendererGL;
import com.app.groovemobile.graphics.SubRenderers.EllipseRendererGL;
import com.app.groovemobile.graphics.SubRenderers.LineRendererGL;
import com.app.groovemobile.graphics.SubRenderers.PeakBarRendererGL;
import com.app.groovemobile.methods.GetAutoCompleteEx;
import com.app.groovemobile.methods.UserAddToPlaylist;
import com.app.groovemobile.methods.UserCreatePlaylist;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.utils.Converters;
import com.app.groovemobile.utils.Installation;
import com.app.groovemobile.views.Arcen;
import com.app.groovemobile.views.SearchViewCustom;
import com.galvetro.grooveshark.API.Functions.GetPageInfoByIDType;
import com.galvetro.grooveshark.API.Functions.GetTopLevelTags;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Implements the search view's query and suggestion listeners, the service's client interface and
 * the drawer listener, so one object receives all of these events and can reach every view and the
 * bound service directly.
 */
public class PlayerFragment extends Fragment implements SearchViewCustom.OnQueryTextListener,
		SearchViewCustom.OnSuggestionListener,IMediaService,DrawerLayout.DrawerListener
{
	
	/**
	 * Filled in onCreate from Installation.id and passed as the "id" extra whenever
	 * PreferencesActivity is started.
	 */
	String UserID;	
	/**
	 * Static, so it is shared by every instance. onCreate sets it from the theme preference, and
	 * every icon, color and background choice below compares against AppBaseTheme to choose
	 * between the light and dark resources.
	 */
	public static int THEME = R.style.AppBaseTheme;
	/**
	 * Flip view over flipAdapter; with touch flipping turned off, only ChangeCover moves it,
	 * alternating between pages 1 and 2.
	 */
	private FlipViewController imgCover;
	private FlipAdapter flipAdapter;
	private TextView tvSongPosition;
	private TextView tvSongLenght;
	private TextView tvMediaArtist;
	private TextView tvMediaTitle;
	private ImageView btnMediaNext;
	private ImageView btnMediaPrev;
	private ImageView btnMediaPlay;
	private ImageView btnMediaRepeat;
	private ImageView btnMediaShuffle;
	private ToggleButton tgbRadio;
	private ToggleButton tgbPlaylist;
	private ToggleButton tgbQueue;
	private TextView tvClearQueue;
	private GLSurfaceView mVisualizerView;
	private LinearLayout ToggleRightMenuButton;
	/**
	 * Placeholder labels that onCreateView overwrites with localized strings; their positions are
	 * the ones Leftlv_click tests.
	 */
	private String[] items = { "Player", "Search", "Playlists", "Settings", "About" };
	/**
	 * Initial rows of the channel list; the list is given a RadioChannelListAdapter over the
	 * service's stations once they are loaded.
	 */
	private String[] radioChannelNames = { "Pop", "Classic Rock", "Punk",
			"Jazz", "Dubstep", "R&B", "Trance", "Reggae", "Metal", "Oldies" };
	/**
	 * Index of the visualizer effect now queued; 0 matches the LineRendererGL that onCreateView
	 * starts with, and the tap handler uses it to avoid drawing the same effect twice in a row.
	 */
	private int RenderIndex = 0;
	/**
	 * Built only when null, so with the retained instance the same renderer is reused each time
	 * onCreateView rebuilds the views.
	 */
	private GlRenderer mRenderer;
	private ListView listView;
	private ListView RadioQueueList;
	private ListView RadioChannelList;
	private ListView QueueDrawerList;
	private Menu menu;
	private String TAG = "PlayerFragment";
	/**
	 * Set in onServiceConnected; handlers that test for null do nothing until the binding has
	 * completed.
	 */
	private MediaService mService = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Created in onCreate on the main thread, so every Runnable posted to it runs there; service
	 * callbacks and worker threads use it for all view changes.
	 */
	private Handler h;
	private PopupWindow pwMenuDropdown;
	private PopupWindow pwCreatePlaylist;
	private PopupWindow pwNewPlayList;
	private PopupWindow pwAddTo;
	private PopupWindow pwAddToType;
	private PopupWindow pwMenuSongs;
	/**
	 * Backs QueueDrawerList and wraps either the service's PlaylistSongs or its QueueSongs,
	 * depending on which toggle is on.
	 */
	private SongsAdapter QueueSongsAdapter;
	private SongsAdapter RadioSongsAdapter;
	private DrawerLayout mDrawerLayout;
	private SherlockActionBarDrawerToggle mDrawerToggle;
	private MySuggestionAdapter SuggestionAdapter;
	private SearchViewCustom searchView;
	CustomMediaRouteActionProvider mediaRouteActionProvider;
	/**
	 * "_id" is the column CursorAdapter requires, and the second name is the value of
	 * SearchManager.SUGGEST_COLUMN_TEXT_1, which SuggestionsAdapter reads back.
	 */
	private static final String[] COLUMNS = { "_id", "suggest_text_1" };
	private CursorAdapter mSuggestionsAdapter;
	private RelativeLayout LayCoverAndVis;
	private LinearLayout RadioQueueLayout;
	private TextView tvChangeStation;
	private Arcen mProgress;
	private LinearLayout llToggleArea;
	/**
	 * Taken from the launching intent's "UIndex" extra and forwarded under the same key to the
	 * activities this screen starts.
	 */
	private int UserIndex = 0;
	
	private ActionBarHelper mActionBar;
	public static Fragment newInstance(){
		return new PlayerFragment();
	}
	
	
	/**
	 * With the instance retained this runs once per fragment, not each time the views are rebuilt.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		// Reads the theme preference, falling back to "Light" when nothing is stored.
		String mTheme = PreferenceManager.getDefaultSharedPreferences(
				getActivity().getApplicationContext()).getString(
				getString(R.string.pref_theme_key), "Light");
		// Tests only the length: the default "Light" has five characters and selects AppBaseTheme,
		// while any stored value of another length, for example one of four characters, selects
		// DarkTheme.
		THEME = mTheme.length() == 5 ? R.style.AppBaseTheme : R.style.DarkTheme;
		
        super.onCreate(savedInstanceState);
        // The user index is optional; without the extra UserIndex stays 0.
        Intent i = getActivity().getIntent();
        if (i.hasExtra("UIndex"))
			UserIndex = i.getExtras().getInt("UIndex");
        h = new Handler();
        // Keeps this instance, with mService, mRenderer and the popups, across configuration
        // changes while onCreateView rebuilds the views.
        setRetainInstance(true);
        // Needed for onCreateOptionsMenu to be called at all, which sets up search, the settings
        // dropdown, the right toggle and the media route button.
        setHasOptionsMenu(true);
        UserID = Installation.id(getActivity());
    }
	
	
    
    @Override
    public void onResume(){
    	super.onResume();
    	// On the first resume the binding has not completed, so mService is null and nothing
    	// happens; onServiceConnected does the same refresh once it arrives.
    	if (mService != null){
	    	// Registers again as the service's client so callbacks reach this instance after it
	    	// was away.
	    	mService.setClient(this);
	    	// Rebuilds only the list that matches the service's play type; an exception is printed
	    	// and the icon updates below still run.
	    	try{
	    		if (mService.getPlayType() == MediaService.PlayType.Playlist){
	    			PlaylistUpdated();
	    		}else if (mService.getPlayType() == MediaService.PlayType.Queue){
	    			QueueListUpdated();
	    		}else if (mService.getPlayType() == MediaService.PlayType.Radio){
	    			RadioListUpdated();
	    		}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	if (mService.getState() == MediaService.State.Playing){
	    		btnMediaPlay.setImageResource(THEME == R.style.AppBaseTheme?R.drawable.ic_action_pause_wid:R.drawable.ic_action_pause_dark);
	    	}else{
	    		btnMediaPlay.setImageResource(THEME == R.style.AppBaseTheme?R.drawable.ic_action_play_wid:R.drawable.ic_action_play_dark);
	    	}
	    	// The visualizer preference defaults to off when it has never been set.
	    	boolean showVis = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean(getString(R.string.pref_vis_key), false);
	    	// With the preference on, the GL renderer is resumed and shown; with it off the view
	    	// is only hidden, and the renderer stays in whatever state it was.
	    	if (mRenderer != null && showVis){
	    		mRenderer.onResume();
	    		mVisualizerView.setVisibility(View.VISIBLE);
	    	}else if (!showVis){
	    		mVisualizerView.setVisibility(View.INVISIBLE);
	    	}
	    	if (imgCover != null)
	    		imgCover.onResume();
	    	// The "on" drawables for repeat and shuffle are the same in both themes; only the
	    	// "off" state has a dark variant.
	    	if (mService.Repeat){
	    		btnMediaRepeat.setImageResource(R.drawable.btn_repeat_all_on_jb_light);
			}else{
				btnMediaRepeat.setImageResource(THEME == R.style.AppBaseTheme?R.drawable.btn_repeat_all_off_jb_light:R.drawable.btn_repeat_all_off_jb_dark);
			}
	    	if (mService.Shuffle){
	    		btnMediaShuffle.setImageResource(R.drawable.btn_shuffle_on_jb_light);
			}else{
				btnMediaShuffle.setImageResource(THEME == R.style.AppBaseTheme?R.drawable.btn_shuffle_off_jb_light:R.drawable.btn_shuffle_off_jb_dark);
			}
    	}
    }
    
    @Override
    public void onPause(){
    	// Pauses the GL renderer and the flip view so neither keeps drawing while the screen is
    	// not in front; onResume resumes them.
    	super.onPause();
    	if (mRenderer != null)
    		mRenderer.onPause();
    	if (imgCover != null)
    		imgCover.onPause();
    }
    
    @Override
    public void onDestroy(){
    	// Each view bound the service through mConnection; unbinding it once lets go of them all.
    	getActivity().getApplicationContext().unbindService(mConnection);
    	super.onDestroy();
    }
    
    /**
     * Stores the default display's size in pixels. onCreateView calls it first because the cover
     * area and the playlist popups (screenWidth - 75) are sized from screenWidth.
     */
    private void getScreenSize()
    {
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth     = metrics.widthPixels;
        screenHeight    = metrics.heightPixels;
    }
    

    
    /**
     * Inflates frag_player, wires every control to its listener, sizes the cover and visualizer
     * area, fills the drawers, starts the service binding and sets up the GL visualizer, which is
     * left paused.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_player, container, false);
        getScreenSize();
        
        tgbRadio = (ToggleButton) view.findViewById(R.id.tgbRadio);
        tgbPlaylist = (ToggleButton) view.findViewById(R.id.tgbPlaylist);
        tgbQueue = (ToggleButton) view.findViewById(R.id.tgbQueue);
        // Each toggle's listener unchecks the other two, so at most one of radio, playlist and
        // queue is on at a time.
        tgbRadio.setOnCheckedChangeListener(tgbRadio_CheckedChange);
        tgbPlaylist.setOnCheckedChangeListener(tgbPlaylist_CheckedChange);
        tgbQueue.setOnCheckedChangeListener(tgbQueue_CheckedChange);
        
        
        // The context argument is not kept by FlipAdapter; it only holds a list of bitmaps.
        flipAdapter = new FlipAdapter(getActivity().getApplicationContext());
		Bitmap noCoverFlip = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.nocover)).getBitmap();
		// Four copies of the no-cover image: ChangeCover writes into positions 1 and 2, so the
		// list must have at least three entries before the first cover arrives.
		flipAdapter.add(noCoverFlip);
		flipAdapter.add(noCoverFlip);
		flipAdapter.add(noCoverFlip);
		flipAdapter.add(noCoverFlip);
		imgCover = (FlipViewController) view.findViewById(R.id.imgCover);
		// RGB_565 uses two bytes per pixel for the flip animation bitmaps, half of what ARGB_8888
		// needs.
		imgCover.setAnimationBitmapFormat(Bitmap.Config.RGB_565);
		imgCover.setAdapter(flipAdapter);
		// Touch flipping is off, so the page only changes when ChangeCover calls setSelection.
		imgCover.setFlipByTouchEnabled(false);
        
		
		btnMediaNext = (ImageView) view.findViewById(R.id.btnMediaNext);
		btnMediaPlay = (ImageView) view.findViewById(R.id.btnMediaPlay);
		btnMediaPrev = (ImageView) view.findViewById(R.id.btnMediaPrev);
		btnMediaRepeat = (ImageView) view.findViewById(R.id.btnMediaRepeat);
		btnMediaShuffle = (ImageView) view.findViewById(R.id.btnMediaShuffle);
		btnMediaPlay.setOnClickListener(btnMediaPlay_Click);
		btnMediaPrev.setOnClickListener(btnMediaPrev_Click);
		btnMediaNext.setOnClickListener(btnMediaNext_Click);
		btnMediaRepeat.setOnClickListener(btnMediaRepeat_Click);
		btnMediaShuffle.setOnClickListener(btnMediaSnuffle_Click);
		
		// The play button's icon is not set here; it depends on the player state and is set once
		// the service is known.
		btnMediaPrev
				.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_previous_wid
						: R.drawable.ic_action_previous_dark);
		btnMediaNext
				.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_next_wid
						: R.drawable.ic_action_next_dark);
		
		llToggleArea = (LinearLayout) view.findViewById(R.id.llToggleArea);
		// A clickable view with a listener consumes the touches it receives, so taps on the toggle
		// area do nothing here.
		llToggleArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		
		tvChangeStation = (TextView) view.findViewById(R.id.tvChangeStation);
		tvSongPosition = (TextView) view.findViewById(R.id.tvSongPosition);
		tvSongLenght = (TextView) view.findViewById(R.id.tvSongLenght);
		tvMediaTitle = (TextView) view.findViewById(R.id.tvMediaTitle);
		tvMediaArtist = (TextView) view.findViewById(R.id.tvMediaArtist);
		tvClearQueue = (TextView) view.findViewById(R.id.tvClearQueue);
		tvClearQueue.setOnClickListener(tvClearQueue_Click);
		listView = (ListView) view.findViewById(R.id.left_drawer);
		RadioQueueList = (ListView) view.findViewById(R.id.RadioQueue_drawer);
		RadioChannelList = (ListView) view.findViewById(R.id.RadioChannel_drawer);
		QueueDrawerList = (ListView) view.findViewById(R.id.QueueDrawerList);
		QueueDrawerList.setOnItemClickListener(Queuelv_click);
		RadioQueueList.setOnItemClickListener(RadioQueuelv_click);
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		RadioQueueLayout = (LinearLayout) view.findViewById(R.id.RadioQueue_Layout);
		mProgress = (Arcen) view.findViewById(R.id.arcen1);
		mProgress.setOnSeekBarChangeListener(mProgress_Change);
		// Drawer open and close events come to this fragment's onDrawerOpened and onDrawerClosed,
		// which set the action bar title.
		mDrawerLayout.setDrawerListener(this);
		tvChangeStation.setOnClickListener(tvChangeStation_Click);
		// Both time labels start at the formatted value for zero until OnSeekBarUpdating reports
		// real numbers.
		tvSongPosition.setText(Converters.ParseTime(0));
		tvSongLenght.setText(Converters.ParseTime(0));
		LayCoverAndVis = (RelativeLayout) view.findViewById(R.id.LayCoverAndVis);
		LinearLayout.LayoutParams lp;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
	    // Picks the square size of the cover and visualizer area from screenWidth. For example, a
	    // 720-pixel-wide high-density screen gets 710 by 710; a medium-density 480-wide screen
	    // gets 400 by 400; a non-medium screen with a height from 671 to 729 pixels and a width of
	    // 480 gets 430 by 370. The density test runs first, so a medium-density screen never takes
	    // the height branch.
	    if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM){
			lp = new LinearLayout.LayoutParams(screenWidth - 80,screenWidth - 80);
	    }else if (metrics.heightPixels < 730 && metrics.heightPixels > 670){
			lp = new LinearLayout.LayoutParams(screenWidth - 50,screenWidth - 110);
	    }else{
			lp = new LinearLayout.LayoutParams(screenWidth - 10,screenWidth - 10);
	    }

		lp.gravity = Gravity.CENTER_HORIZONTAL;
		LayCoverAndVis.setLayoutParams(lp);
        
        
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		Resources r = getActivity().getResources();

		// The order here must match the positions Leftlv_click tests: 1 search, 2 playlists, 3
		// settings, 4 about.
		items[0] = r.getString(R.string.LeftMPlayer);
		items[1] = r.getString(R.string.LeftMSearch);
		items[2] = r.getString(R.string.LeftMPlaylist);
		items[3] = r.getString(R.string.LeftMSettings);
		items[4] = r.getString(R.string.LeftMAbout);

		// The raw ArrayAdapter lists the five localized labels from items.
		listView.setAdapter(new ArrayAdapter(getActivity(),
				android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new DrawerItemClickListener());
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setScrollingCacheEnabled(false);
		listView.setScrollContainer(false);
		listView.setFastScrollEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		// A ListView keeps one item click listener, so this call replaces the
		// DrawerItemClickListener set above and Leftlv_click is what runs.
		listView.setOnItemClickListener(Leftlv_click);

		// Starts with the left menu labels as placeholder rows; RadioListUpdated and the radio
		// click handlers replace the adapter with a SongsAdapter over the radio songs.
		RadioQueueList.setAdapter(new ArrayAdapter(getActivity(),
				android.R.layout.simple_list_item_1, items));
		RadioQueueList.setOnItemClickListener(new DrawerItemClickListener());
		RadioQueueList.setCacheColorHint(Color.TRANSPARENT);
		RadioQueueList.setScrollingCacheEnabled(false);
		RadioQueueList.setScrollContainer(false);
		RadioQueueList.setFastScrollEnabled(true);
		RadioQueueList.setSmoothScrollbarEnabled(true);
		RadioQueueList.setOnItemClickListener(RadioQueuelv_click);
		
		RadioChannelList.setAdapter(new ArrayAdapter(getActivity(),
				android.R.layout.simple_list_item_1, radioChannelNames));
		RadioChannelList.setOnItemClickListener(new DrawerItemClickListener());
		RadioChannelList.setCacheColorHint(Color.TRANSPARENT);
		RadioChannelList.setScrollingCacheEnabled(false);
		RadioChannelList.setScrollContainer(false);
		RadioChannelList.setFastScrollEnabled(true);
		RadioChannelList.setSmoothScrollbarEnabled(true);
		RadioChannelList.setOnItemClickListener(RadioChannellv_click);

		// ActionBarHelper casts the activity to ActionBarActivity, so the host activity must be
		// one.
		mActionBar = createActionBarHelper();
		mActionBar.init();
		// The service is bound through the application context, so the binding does not follow the
		// activity; it lasts until the retained fragment's onDestroy. mService stays null until
		// mConnection.onServiceConnected runs, after this method returns, so code reached before
		// then must allow for a null service.
		Intent intent = new Intent(getActivity(), MediaService.class);
		getActivity().getApplicationContext().bindService(intent, mConnection,
				Context.BIND_AUTO_CREATE);
		// The toggle ties the home button to mDrawerLayout; syncState sets its icon to match
		// whether the drawer is open.
		mDrawerToggle = new SherlockActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.drawable.ic_drawer_light, R.string.drawer_open,
				R.string.drawer_close);
		mDrawerToggle.syncState();
		// Starts with the queue list showing and the radio layouts hidden, and clears the radio
		// and playlist toggles; onServiceConnected checks the toggle that matches the service's
		// play type.
		RadioQueueLayout.setVisibility(View.GONE);
		RadioChannelList.setVisibility(View.GONE);
		QueueDrawerList.setVisibility(View.VISIBLE);
		tgbRadio.setChecked(false);
		tgbPlaylist.setChecked(false);
		
		// Every drawer list and strip gets the same background, picked by THEME, so the drawers
		// match the chosen theme.
		listView.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		RadioQueueList.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		RadioChannelList.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		tvClearQueue.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light): getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		llToggleArea.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		tvChangeStation.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light): getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		QueueDrawerList.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
	
		
		// Tapping the visualizer switches to a different random effect through
		// mVisualizerView_Click.
		mVisualizerView = (GLSurfaceView) view.findViewById(R.id.visualizerView1);
		mVisualizerView.setOnClickListener(mVisualizerView_Click);
		if (mRenderer == null){
			mRenderer = new GlRenderer(new LineRendererGL(),mVisualizerView);	
		}
		// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no stencil
		// buffer.
		mVisualizerView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		mVisualizerView.setRenderer(mRenderer);
		// The second setFormat call replaces the first, leaving the surface TRANSLUCENT so the
		// visualizer is drawn over what lies behind it.
		mVisualizerView.getHolder().setFormat(PixelFormat.RGBA_8888);
		mVisualizerView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		mVisualizerView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		// Puts the GL surface above the window's other content so the overlay over the cover
		// shows.
		mVisualizerView.setZOrderOnTop(true);
		mVisualizerView.setZOrderMediaOverlay(true);
		mVisualizerView.setVisibility(View.VISIBLE);
		mVisualizerView.setBackgroundDrawable(null);
		// The renderer starts paused; onResume, StateChanged and onServiceConnected resume it only
		// when the visualizer preference is on.
		mRenderer.onPause();
		
		
		return view;
    }
    
    /**
     * Maps indices 0 to 5 to a sub-renderer. Any other value queues nothing but is still logged.
     */
    private void setRender(int RenderIndex){
		if (RenderIndex == 0){
			addLineRenderer();
		}else if (RenderIndex == 1){
			addCircleRenderer();
    	}else if (RenderIndex == 2){
    		addCircleBarRenderer();
    	}else if (RenderIndex == 3){
    		addDualBarsRenderer();
    	}else if (RenderIndex == 4){
    		addPeakBarRenderer();
    	}else if (RenderIndex == 5){
    		addEllipseRenderer();
    	}
		// Logs the chosen index at error level, including values that queued nothing.
		Log.e(TAG, ""+RenderIndex);
    }
	
    /**
     * Inflates the main menu and wires four action items: the media route button, the search view,
     * the settings dropdown and the right drawer toggle.
     */
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.menu = menu;
		MenuInflater menuInflater = getActivity().getMenuInflater();
		menuInflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu,menuInflater);
		MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
		mediaRouteActionProvider = (CustomMediaRouteActionProvider)MenuItemCompat.getActionProvider(mediaRouteMenuItem);
		// If the service is already bound, the media route button gets its selector and dialog
		// factory now; otherwise onServiceConnected and CastServiceConnected do it later. Any
		// exception, for example a null provider, is swallowed.
		if (mService != null){
			try{
				Log.e(TAG,mediaRouteActionProvider == null ? "Fisk" : "Äpple");
	    		Log.e(TAG,mService.getCastMediaRouteSelector() == null ? "Fisk1" : "Näsa");
				mediaRouteActionProvider.setRouteSelector( mService.getCastMediaRouteSelector());
				mediaRouteActionProvider.setDialogFactory(  mService.getDialogFactory());
				if (mService != null)
					mService.UpdateRouteButtonState();
			}catch(Exception e){}
		}
		
		
		// The search view starts collapsed with an empty query; this fragment receives both query
		// text and suggestion events.
		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		searchMenuItem.setIcon(R.drawable.ic_search_inverse);
		searchView = (SearchViewCustom) MenuItemCompat.getActionView(searchMenuItem);
		
		searchView.setQueryHint(getString(R.string.hintSearch));
		searchView.setOnQueryTextListener( this);
		searchView.setOnSuggestionListener(this);
		searchView.setIconifiedByDefault(true);
		searchView.onActionViewCollapsed();
		searchView.setQuery("", false);
		
		MenuItem SettingsMenuItem = menu.findItem(R.id.action_settings);
		ImageView imgSettings = (ImageView) MenuItemCompat.getActionView(SettingsMenuItem);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imgSettings.setLayoutParams(lp);
		imgSettings.setImageResource(THEME == R.style.AppBaseTheme?R.drawable.abc_ic_menu_moreoverflow_normal_holo_light:R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);
		// The dropdown is placed from the on-screen rectangle of the tapped settings view.
		imgSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Rect r = locateView(v);
				ShowDropdownMenu(r);
			}
		});
		
		MenuItem RightToggleMenuItem = menu.findItem(R.id.action_rightToggle);
		ToggleRightMenuButton = (LinearLayout) MenuItemCompat.getActionView(RightToggleMenuItem);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ToggleRightMenuButton.setLayoutParams(lp1);
		RightToggleMenuItem.setIcon(R.drawable.ic_drawer_light);
		
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.right_toggle, null);
		ToggleRightMenuButton.addView(v);
		// Opens or closes the end-side drawer, and closes the start-side drawer when opening it,
		// so both are never open together.
		ToggleRightMenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				locateView(v);
				if (mDrawerLayout.isDrawerVisible(Gravity.END)){
					mDrawerLayout.closeDrawer(Gravity.END);
				}else{
					mDrawerLayout.openDrawer(Gravity.END);
					if(mDrawerLayout.isDrawerVisible(Gravity.START))
						mDrawerLayout.closeDrawer(Gravity.START);
				}
			}
		});
	}
	
	
	/**
	 * Returns the view's on-screen rectangle, or null for a null view or when getLocationOnScreen
	 * throws NullPointerException. For a 50 by 40 view at screen position (100, 200) the result is
	 * left 100, top 200, right 150, bottom 240.
	 */
	public static Rect locateView(View v) {
		int[] loc_int = new int[2];
		Rect location = null;
		if (v != null ){
			try{
				v.getLocationOnScreen(loc_int);
		    }catch(NullPointerException npe){
		        return location;
		    }
			location = new Rect();
			location.left = loc_int[0];
			location.top = loc_int[1];
			
			location.right = location.left + v.getWidth();
			location.bottom = location.top + v.getHeight();
		}
	return location;
	}
	/**
	 * Shows a new cover by writing it into the flip page that is not showing and jumping there
	 * without animation.
	 */
	private void ChangeCover(Bitmap cover){
		// A null or recycled bitmap is ignored, so the current cover stays.
		if (cover != null && !cover.isRecycled()){
			Bitmap coverCpoy = Bitmap.createScaledBitmap(cover,cover.getWidth(), cover.getHeight(), false);
			// Bitmap.copy with true returns a new mutable bitmap, so the adapter holds its own
			// bitmap rather than the one passed in.
			coverCpoy = coverCpoy.copy(coverCpoy.getConfig(), true);
			// From page 1 the cover goes to page 2 and the view jumps there; from page 2 it goes
			// to page 1. Any other position, such as the initial 0, also goes to page 1, so later
			// covers alternate between 1 and 2.
			if (imgCover.getSelectedItemPosition() == 1){
				Log.e(TAG, "SELECTED " + imgCover.getSelectedItemPosition() + " settings to 2");
				flipAdapter.set(coverCpoy, 2);
				imgCover.setAnimateNext(false);
			    imgCover.setSelection(2);
			}else if (imgCover.getSelectedItemPosition() == 2){
				Log.e(TAG, "SELECTED " + imgCover.getSelectedItemPosition() + " settings to 1");
				flipAdapter.set(coverCpoy, 1);
				imgCover.setAnimateNext(false);
			    imgCover.setSelection(1);
			}else{
				Log.e(TAG, "SELECTED " + imgCover.getSelectedItemPosition() + " settings to 1");
				flipAdapter.set(coverCpoy, 1);
				imgCover.setAnimateNext(false);
			    imgCover.setSelection(1);
			}
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getTitle();
		// Lets the drawer toggle handle the home button first; other items go to the default
		// handling.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
    /**
     * Its onItemClick does nothing; each list that gets one later has it replaced by its own
     * listener.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	
		
        }

    }
    
	
    /**
     * Holds the bitmaps shown by the flip cover view, one per page.
     */
    class FlipAdapter extends BaseAdapter {
		private List<Bitmap> images = new ArrayList<Bitmap>();

		public FlipAdapter(Context ctx) {
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int index) {
			return images.get(index);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i;
			if (convertView == null) {
				Context c = parent.getContext();

				i = new ImageView(c);
				i.setImageBitmap(images.get(position));
			} else {
				i = (ImageView) convertView;
				i.setImageBitmap(images.get(position));
			}
			return i;
		}

		public void setItems(ArrayList<Bitmap> newItems) {
			// Replaces the list reference with the one passed in; later add, remove and set calls
			// change that list.
			this.images = newItems;
		}

		public void add(Bitmap newItem) {
			this.images.add(newItem);
		}
		
		public void remove(int position){
			this.images.remove(position);
		}
		
		public void set(Bitmap newItem, int position){
			// Replaces the bitmap at an existing position; the index must be below getCount().
			this.images.set(position, newItem);
		}
	}
    
	/**
	 * Each of these helpers creates a new sub-renderer and passes it to
	 * mRenderer.queueSubRenderer; setRender picks one by index.
	 */
	private void addLineRenderer() {
		final LineRendererGL LineRend = new LineRendererGL();
		mRenderer.queueSubRenderer(LineRend);
	}
	private void addCircleBarRenderer() {
		final CircleBarRendererGL CBarRend = new CircleBarRendererGL();
		mRenderer.queueSubRenderer(CBarRend);
	}
	private void addDualBarsRenderer() {
		final DualBarsRendererGL dualBarRenderer = new DualBarsRendererGL();
		mRenderer.queueSubRenderer(dualBarRenderer);
	}
	private void addCircleRenderer() {
		final CircleRendererGL CircleRend = new CircleRendererGL();
		mRenderer.queueSubRenderer(CircleRend);
	}
	private void addEllipseRenderer() {
		final EllipseRendererGL EllipseRend = new EllipseRendererGL();
		mRenderer.queueSubRenderer(EllipseRend);
	}
	private void addPeakBarRenderer() {
		final PeakBarRendererGL PeakBarRend = new PeakBarRendererGL();
		mRenderer.queueSubRenderer(PeakBarRend);
	}
    
	/**
	 * Converts density-independent pixels to whole pixels: the value is multiplied by the display
	 * density and truncated. At density 2.0, Dip(150) is 300; at 1.5, Dip(9) is 13.
	 */
	private int Dip(int value){
		Resources r = getActivity().getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value
				, r.getDisplayMetrics());
		return (int) px;
	}
	
	/**
	 * Shows the settings, equalizer, about and shutdown dropdown anchored under the given screen
	 * rectangle.
	 */
	private void ShowDropdownMenu(Rect location) {

		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.menu_player_dropdown, null);
		// The popup is focusable, and with a background drawable and outside touches allowed it
		// closes when the user taps outside it.
		pwMenuDropdown = new PopupWindow(layout, Dip(150),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pwMenuDropdown.setOutsideTouchable(true);
		pwMenuDropdown.setBackgroundDrawable(new BitmapDrawable());
		// Places the popup so its right edge sits Dip(10) past the anchor's right edge and its top
		// Dip(8) below the anchor. At density 2.0 with an anchor 96 wide at left 600 and bottom
		// 100: x = 600 - (280 - 96) = 416, y = 116, and the 300-wide popup ends at 716, 20 pixels
		// past the anchor's right edge at 696.
		pwMenuDropdown.showAtLocation(layout, Gravity.TOP | Gravity.LEFT,
				location.left - (Dip(140 ) - location.width()), location.bottom + Dip(8));
		TextView mnuSettings = (TextView) layout
				.findViewById(R.id.mnuSettings);
		TextView mnuEqualizer = (TextView) layout
				.findViewById(R.id.mnuEqualizer);
		TextView mnuAbout = (TextView) layout.findViewById(R.id.mnuAbout);
		TextView mnuShutDown = (TextView) layout.findViewById(R.id.mnuShutDown);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light
				: R.drawable.dropdown_bg_dark);
		mnuShutDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mService != null){
					mService.ShutMeDown();
				}
			}
		});
		mnuAbout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowAbout();
			}
		});
		mnuSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pwMenuDropdown.dismiss();
				
				// Started for a result on the activity, so the result goes to the activity's
				// onActivityResult, not to this fragment.
				getActivity().startActivityForResult(new Intent(getActivity(),
						PreferencesActivity.class).putExtra("ip",
						mService.IP).putExtra("id",
								UserID).putExtra("UIndex",UserIndex), 0);
			}
		});
		mnuEqualizer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pwMenuDropdown.dismiss();
				
				Intent intent = new Intent();
				// REORDER_TO_FRONT brings an existing equalizer activity forward instead of
				// stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(getActivity(), EqualizerActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}
	
    private View.OnClickListener mVisualizerView_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				int Last = RenderIndex;
				Random r = new Random();
				// nextInt(6) yields 0 to 5, the range setRender handles. The loop draws again
				// until the index differs from the last one, so each tap changes the effect.
				RenderIndex = r.nextInt(6);
				while (RenderIndex == Last)
					RenderIndex = r.nextInt(6);
				setRender(RenderIndex);
				
			}catch(Exception e){
				e.fillInStackTrace();
			}
		}
	};
    
    /**
     * Empties the service's queue, then rebuilds the queue adapter so the drawer shows the empty
     * list.
     */
    private View.OnClickListener tvClearQueue_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mService.clearQueue();
			QueueListUpdated();
		}
	};
	
    private AdapterView.OnItemClickListener Leftlv_click =  new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			// Both drawers are closed first, whichever row was tapped.
			mDrawerLayout.closeDrawers();
			
			// Position 0 only closes the drawers.
			if (position == 1){
				// Position 1 opens the song search screen with the user index.
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(getActivity(), SongsActivity.class).putExtra("UIndex",UserIndex);
				startActivity(intent);
			}else if (position == 2){
				Intent intent = new Intent();
				intent.setClass(getActivity(),MainActivity.class);
				startActivity(intent);
			}else if (position == 3){
				// Position 3 starts the preferences with the service's IP, the installation id and
				// the user index; the result returns to the activity.
				getActivity().startActivityForResult(new Intent(getActivity(),
						PreferencesActivity.class).putExtra("ip",
								mService.IP).putExtra("id",
								UserID).putExtra("UIndex",UserIndex), 0);
			}else if (position == 4){
				ShowAbout();
			}
		}
	};

	/** The About dialog, from the menu and from the left drawer. */
	private void ShowAbout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.aboutApp))
		       .setTitle(getResources().getString(R.string.menuAbout))
		       .setCancelable(true)
		       .setPositiveButton("OK",  new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		            
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
    /**
     * Skips ahead through the service; the title, artist and cover update when the service reports
     * the change.
     */
    private View.OnClickListener btnMediaNext_Click = new View.OnClickListener() {
		public void onClick(View v) {
			mService.NextSong();
		}
	};

	private View.OnClickListener btnMediaPrev_Click = new View.OnClickListener() {
		public void onClick(View v) {
			mService.PrevSong();
		}
	};
	
	/**
	 * Only the Paused and Playing states are toggled; in any other state a tap does nothing. The
	 * icon changes when StateChanged is called.
	 */
	private View.OnClickListener btnMediaPlay_Click = new View.OnClickListener() {
		public void onClick(View v) {
			if (mService.getState() == MediaService.State.Paused)
				mService.StartPlayer();
			else if (mService.getState() == MediaService.State.Playing){
				mService.PausePlayer();
			}
		}
	};
	
    /**
     * Flips the service's repeat flag and shows the matching icon; nothing happens before the
     * service is bound.
     */
    private View.OnClickListener btnMediaRepeat_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mService != null){
				if (mService.Repeat){
					mService.setRepeat(false);
					btnMediaRepeat.setImageResource(THEME == R.style.AppBaseTheme?R.drawable.btn_repeat_all_off_jb_light:R.drawable.btn_repeat_all_off_jb_dark);
				}else{
					mService.setRepeat(true);
					btnMediaRepeat.setImageResource(R.drawable.btn_repeat_all_on_jb_light);
				}
			}
		}
	};
	
	/**
	 * Flips the service's shuffle flag and shows the matching icon, in the same way as the repeat
	 * button.
	 */
	private View.OnClickListener btnMediaSnuffle_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mService != null){
				if (mService.Shuffle){
					mService.setShuffle(false);
					btnMediaShuffle.setImageResource(THEME == R.style.AppBaseTheme?R.drawable.btn_shuffle_off_jb_light:R.drawable.btn_shuffle_off_jb_dark);
				}else{
					mService.setShuffle(true);
					btnMediaShuffle.setImageResource(R.drawable.btn_shuffle_on_jb_light);
				}
			}
		}
	};
    
    /**
     * Plays the tapped row of the shared queue drawer list, reading it from PlaylistSongs or
     * QueueSongs according to the checked toggle.
     */
    private AdapterView.OnItemClickListener Queuelv_click =  new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			Log.d(TAG, "index2: " + position);
			if(tgbPlaylist.isChecked()){
				// Ignores taps on positions past the end of the list; for a list of 5 songs,
				// positions 0 to 4 play.
				if (mService.PlaylistSongs.size() > 0 && position <= mService.PlaylistSongs.size() - 1){
					final Song s = mService.PlaylistSongs.get(position);
					// Starts the song first, then records the play type, so later next and
					// previous steps use the same list.
					mService.StartSong(s,position);
					mService.setPlayType(MediaService.PlayType.Playlist);
					Log.d(TAG, "ChangeState - Playlist");
					// Title and artist are set immediately instead of waiting for SongChanged.
					tvMediaTitle.setText(s.getTitle());
					tvMediaArtist.setText(s.getArtistName());
					// getCover runs on its own thread so the click returns without waiting for it.
					new Thread(new Runnable() {
						public void run() {
							mService.getCover(s);
						}
					}).start();	
				}
			}else if (tgbQueue.isChecked()){
				if (mService.QueueSongs.size() > 0  && position <= mService.QueueSongs.size() - 1){
					final Song s = mService.QueueSongs.get(position);
					mService.StartSong(s,position);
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
	
    /**
     * Plays the tapped radio song; unlike the queue handler it only checks that the list is not
     * empty.
     */
    private AdapterView.OnItemClickListener RadioQueuelv_click =  new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			Log.d(TAG, "index2: " + position);
			if(mService.RadioVisibleSongs.size() > 0){
				Song s = mService.RadioVisibleSongs.get(position);
				mService.StartSong(s,position);
				mService.setPlayType(MediaService.PlayType.Radio);
				Log.d(TAG, "ChangeState - Queue");
				tvMediaTitle.setText(s.getTitle());
				tvMediaArtist.setText(s.getArtistName());
				final Song song = s;
				new Thread(new Runnable() {
					public void run() {
						mService.getCover(song);
					}
				}).start();
				
			}
			
		}
	};
	
    /**
     * Starts the chosen radio station: shows the radio queue in place of the channel list, sets
     * the station on the service, then loads its songs in the background.
     */
    private AdapterView.OnItemClickListener RadioChannellv_click =  new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			RadioQueueLayout.setVisibility(View.VISIBLE);
			RadioChannelList.setVisibility(View.GONE);
			TextView text;
			// The row view is either the TextView itself or a LinearLayout whose first child is
			// that TextView; a failed cast falls through to the second form.
			try{
				text = (TextView) v;
			}catch(Exception e){
				LinearLayout lay = (LinearLayout) v;
				text = (TextView) lay.getChildAt(0);
			}
			// RadioChannelListAdapter stores each station's TagInfo as the title TextView's tag;
			// rows from the placeholder adapter have no tag and are ignored.
			final GetTopLevelTags.TagInfo tf = (GetTopLevelTags.TagInfo) text.getTag();
			if (tf != null){
				try{
					// If the service will not take the station yet, the channel list comes back
					// and a toast asks the user to wait.
					mService.setCurrentRadio(tf.Tag);
					if (mActionBar != null)
						mActionBar.setTitle(mService.getCurrentRadio());
				}catch(Exception e){
					RadioQueueLayout.setVisibility(View.GONE);
					RadioChannelList.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), getResources().getString(R.string.toastWaitForRadioChannel), Toast.LENGTH_SHORT).show();
					return;
				}
				Log.e(TAG,""+tf.TagID);
				new Thread(new Runnable() {
					public void run() {
						// getRadio runs on a worker thread; only a non-null result updates the
						// list.
						GetPageInfoByIDType.PageInfo pi = mService.getRadio(tf.TagID);
						if (pi != null){
							// The adapter is built on the worker thread but attached through h, so
							// the ListView is only changed on the main thread.
							RadioSongsAdapter = new SongsAdapter(getActivity().getApplicationContext(),R.layout.list_item,mService.RadioVisibleSongs);
							h.post(new Runnable() {
								public void run() {
									
									RadioQueueList.setAdapter(RadioSongsAdapter);
									tvClearQueue.setVisibility(View.GONE);
								}
								});
						}
					}
				}).start();	
			}
		}
	};
	
	private View.OnClickListener tvChangeStation_Click = new View.OnClickListener() {
		public void onClick(View v) {
			RadioQueueLayout.setVisibility(View.GONE);
			RadioChannelList.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Turning radio on shows the radio queue if the service already has radio songs, and the
	 * station list otherwise. Turning it off does nothing here, because the toggle that was turned
	 * on handles the views.
	 */
	private CompoundButton.OnCheckedChangeListener tgbRadio_CheckedChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked){
				if (mService != null && mService.RadioVisibleSongs.size() > 0){
					tvClearQueue.setVisibility(View.GONE);
					RadioQueueLayout.setVisibility(View.VISIBLE);
					RadioChannelList.setVisibility(View.GONE);
					QueueDrawerList.setVisibility(View.GONE);
					if (mActionBar != null)
						mActionBar.setTitle(mService.getCurrentRadio());
					// Unchecking the other two toggles calls their listeners with false, and those
					// ignore it.
					tgbPlaylist.setChecked(false);
					tgbQueue.setChecked(false);
					RadioSongsAdapter = new SongsAdapter(getActivity().getApplicationContext(),R.layout.list_item,mService.RadioVisibleSongs);
					h.post(new Runnable() {
						public void run() {
							RadioQueueList.setAdapter(RadioSongsAdapter);
						}
					});
				}else{
					tvClearQueue.setVisibility(View.GONE);
					RadioChannelList.setVisibility(View.VISIBLE);
					RadioQueueLayout.setVisibility(View.GONE);
					QueueDrawerList.setVisibility(View.GONE);
					tgbPlaylist.setChecked(false);
					tgbQueue.setChecked(false);
					// The station list is fetched only while the service has none; the sort and
					// adapter are then applied on the main thread through h.
					new Thread(new Runnable() {
						public void run() {
							if (mService != null && mService.RadioStations == null)
								mService.RadioStations = mService.getRadioStations();
							if (mService != null && mService.RadioStations != null){
								h.post(new Runnable() {
									public void run() {
										// Sorts the service's own list in place, by station name,
										// using RadioSorter.
										Collections.sort(mService.RadioStations,new RadioSorter());
										RadioChannelListAdapter ChannelListAdapter = new RadioChannelListAdapter(getActivity(),0,mService.RadioStations);
										RadioChannelList.setAdapter(ChannelListAdapter);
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
			// Playlist mode shows the shared queue drawer list filled from PlaylistSongs and hides
			// the clear-queue button.
			if (isChecked){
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
	
	private CompoundButton.OnCheckedChangeListener tgbQueue_CheckedChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked){
				// The clear-queue button shows only in queue mode, because it empties QueueSongs
				// alone.
				tvClearQueue.setVisibility(View.VISIBLE);
				RadioQueueLayout.setVisibility(View.GONE);
				RadioChannelList.setVisibility(View.GONE);
				QueueDrawerList.setVisibility(View.VISIBLE);
				tgbRadio.setChecked(false);
				tgbPlaylist.setChecked(false);
				QueueSongsAdapter = new SongsAdapter(getActivity().getApplicationContext(),R.layout.list_item,mService.QueueSongs);
				QueueDrawerList.setAdapter(QueueSongsAdapter);
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener mProgress_Change = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar arg0) { 
			
		}
		
		// Tells the service a seek is starting as soon as the user touches the progress control.
		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
			if (mService != null)
				mService.startSeek();
		}
		
		@Override
		public void onProgressChanged(SeekBar arg0, int value, boolean fromUser) {
			// Only user changes reach seekTo, so progress set through setProcess in
			// OnSeekBarUpdating is not sent back as a seek unless the control reports it as coming
			// from the user.
			if (mService != null && fromUser){
				mService.seekTo(value);
			}
		}
	};


	private ActionBarHelper createActionBarHelper() {
		return new ActionBarHelper();
	}

	/**
	 * Wraps the support action bar so callers need not check for null, and keeps the last title
	 * set through setTitle.
	 */
	private class ActionBarHelper {
		private final ActionBar mActionBar;
		private CharSequence mDrawerTitle;
		private CharSequence mTitle;

		private ActionBarHelper() {
			mActionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		}

		public void init() {
			if (mActionBar == null)
				return;
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			// Both stored titles start as the activity's title.
			mTitle = mDrawerTitle = getActivity().getTitle();
		}

		/**
		 * Restores the stored title when the drawer is closed.
		 */
		public void onDrawerClosed() {
			if (mActionBar == null)
				return;
			mActionBar.setTitle(mTitle);
		}

		/**
		 * Shows the drawer title when the drawer is open.
		 */
		public void onDrawerOpened() {
			if (mActionBar == null)
				return;
			mActionBar.setTitle(mDrawerTitle);
		}
		
		public void setTitle(CharSequence title){
			// Stores the title as well as showing it, so onDrawerClosed of this helper can restore
			// it.
			mTitle = title;
			if (mActionBar != null)
				mActionBar.setTitle(title);
		}
	}
	
    /**
     * Called when a previously closed drawer becomes open.
     */
    public void onDrawerOpened(View drawerView) {
		// When the end-side drawer is open, the title shows the service's current radio station.
		if(mDrawerLayout.isDrawerVisible(Gravity.END)){
			if (mActionBar != null)
				mActionBar.setTitle(mService.getCurrentRadio());
		}
    }

    /** Called when a drawer has settled in a completely closed state. */
    public void onDrawerClosed(View view) {
		// Closing any drawer replaces the title with a fixed string.
		if (mActionBar != null)
			mActionBar.setTitle("GrooveMobile");
    }


	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}


	@Override
	public void onDrawerStateChanged(int newState) {		
	}

	
	
	
	/**
	 * Buffer progress from the service, applied on the main thread through h.
	 */
	@Override
	public void OnBuffertChange(final int value,final int total) {
		h.post(new Runnable() {
			public void run() {
				// Computes total / 100 first in integer arithmetic, then multiplies by value, so
				// value acts as a percentage. With total 20000 and value 50: 20000 / 100 = 200,
				// and 200 × 50 = 10000.
				mProgress.setSecondaryProcess((total/100)*value);
			}
		});
	}


	/**
	 * Position and length arrive together; the maximum is set before the progress so the progress
	 * is measured against the new length, and both labels are formatted by Converters.ParseTime.
	 */
	@Override
	public void OnSeekBarUpdating(final int value, final int maxValue) {
		h.post(new Runnable() {
			public void run() {
				mProgress.setMaxValue(maxValue);
				mProgress.setProcess(value);
				tvSongPosition.setText(Converters.ParseTime(value));
				tvSongLenght.setText(Converters.ParseTime(maxValue));
			}
		});
	}


	/**
	 * Reads mService.XLCover when the posted Runnable runs on the main thread, not when the
	 * callback arrives.
	 */
	@Override
	public void CoverDownloaded() {
		Log.d(TAG,"Cover downloaded");
		h.post(new Runnable() {
			public void run() {
				ChangeCover(mService.XLCover);
			}
		});
	}


	/**
	 * Sets the adapter directly without posting, so it has to run on the main thread; nothing
	 * happens while the service or its playlist list is null.
	 */
	@Override
	public void PlaylistUpdated() {
		if(mService != null && mService.PlaylistSongs != null){
			QueueSongsAdapter = new SongsAdapter(getActivity().getApplicationContext(),R.layout.list_item,mService.PlaylistSongs);
			QueueDrawerList.setAdapter(QueueSongsAdapter);
		}
	}


	/**
	 * Builds the radio adapter where it is called and attaches it through h, so it may be called
	 * from any thread; exceptions are printed and ignored.
	 */
	@Override
	public void RadioListUpdated() {
		try {
			Log.d(TAG, "RadioUpdate");
			RadioSongsAdapter = new SongsAdapter(getActivity().getApplicationContext(),R.layout.list_item,mService.RadioVisibleSongs);
			h.post(new Runnable() {
				public void run() {
					RadioQueueList.setAdapter(RadioSongsAdapter);
				}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void QueueListUpdated() {
		// Sets the adapter directly, so like PlaylistUpdated it must be called on the main thread.
		QueueSongsAdapter = new SongsAdapter(getActivity().getApplicationContext(), R.layout.list_item,
				mService.QueueSongs);
		QueueDrawerList.setAdapter(QueueSongsAdapter);
	}


	/**
	 * The service client interface requires these callbacks; this screen has nothing to do for
	 * them.
	 */
	@Override
	public void DataCollected() { 
	}


	/**
	 * While playing, resumes the renderer only if it is not already enabled and the preference is
	 * on, and shows the pause icon. Any other state shows the play icon.
	 */
	@Override
	public void StateChanged() {
		
		if (mService.getState() == MediaService.State.Playing){
			// The visualizer and the pause icon change only while the fragment is attached to an
			// activity, because the preference read needs its context.
			if (getActivity() != null && getActivity().getApplicationContext() != null){
				boolean showVis = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean(getString(R.string.pref_vis_key), false);
		    	if (!mRenderer.VissEnable && showVis){
		    		mRenderer.onResume();
		    		mVisualizerView.setVisibility(View.VISIBLE);
		    	}else if (!showVis){
		    		mVisualizerView.setVisibility(View.INVISIBLE);
		    	}
				btnMediaPlay.setImageResource(THEME == R.style.AppBaseTheme?R.drawable.ic_action_pause_wid:R.drawable.ic_action_pause_dark);
			}
		}else{
			btnMediaPlay.setImageResource(THEME == R.style.AppBaseTheme?R.drawable.ic_action_play_wid:R.drawable.ic_action_play_dark);
		}
	}


	@Override
	public void SongChanged() {
		// Shows the service's current song; CurrentSong has to be set when this is called.
		tvMediaTitle.setText(mService.CurrentSong.getTitle());
		tvMediaArtist.setText(mService.CurrentSong.getArtistName());
	
	}


	@Override
	public void LocalPlaylistsLoaded() {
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
	 * Gives the media route button its selector and dialog factory once the cast service is
	 * connected; if the menu has not been created yet the provider is null and the exception is
	 * printed.
	 */
	@Override
	public void CastServiceConnected() {
		try{
			mediaRouteActionProvider.setRouteSelector( mService.getCastMediaRouteSelector());
			mediaRouteActionProvider.setDialogFactory( mService.getDialogFactory());
			if (mService != null)
				mService.UpdateRouteButtonState();
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Has no effect until onCreateOptionsMenu has found the media route provider.
	 */
	@Override
	public void CastButtonVisible(boolean value) {
		if (mediaRouteActionProvider != null)
			mediaRouteActionProvider.setVisible(value);
	}
	
	/**
	 * Receives the binding started in onCreateView through the application context.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		
		// Takes the service from the binder, registers as its client, then brings every part of
		// the screen in line with the service's current state.
		public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
			Log.e(TAG, "Service connected");
			MediaService.MediaServiceBinder binder = (MediaService.MediaServiceBinder)serviceBinder;
			mService = binder.getService();
			mService.setClient(PlayerFragment.this);
			// A song already playing, for example after the views were rebuilt, is shown at once.
			if (mService.CurrentSong != null){
				try {
					tvMediaArtist.setText(mService.CurrentSong.getArtistName());
					tvMediaTitle.setText(mService.CurrentSong.getTitle());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				}
			// Fills the list for the current play type, then checks the matching toggle; checking
			// it runs that toggle's listener, which unchecks the others and sets the drawer views.
			if (mService.getPlayType() == MediaService.PlayType.Playlist){
				PlaylistUpdated();
				tgbRadio.setChecked(false);
				tgbPlaylist.setChecked(true);
				tgbQueue.setChecked(false);
			}else if (mService.getPlayType() == MediaService.PlayType.Queue){
				QueueListUpdated();
				tgbRadio.setChecked(false);
				tgbPlaylist.setChecked(false);
				tgbQueue.setChecked(true);
			}else if (mService.getPlayType() == MediaService.PlayType.Radio){
				RadioListUpdated();
				tgbRadio.setChecked(true);
				tgbPlaylist.setChecked(false);
				tgbQueue.setChecked(false);
			}
			// Shows the cover the service already holds, if any.
			if (mService.XLCover != null){
				try {
					ChangeCover(mService.XLCover);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			if (mService.getState() == MediaService.State.Playing){
				btnMediaPlay.setImageResource(THEME == R.style.AppBaseTheme?R.drawable.ic_action_pause_wid:R.drawable.ic_action_pause_dark);
				boolean showVis = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean(getString(R.string.pref_vis_key), false);
		    	if (mRenderer != null && showVis){
		    		mRenderer.onResume();
		    		mVisualizerView.setVisibility(View.VISIBLE);
		    	}else if (!showVis){
		    		mVisualizerView.setVisibility(View.INVISIBLE);
		    	}
			}else{
				btnMediaPlay.setImageResource(THEME == R.style.AppBaseTheme?R.drawable.ic_action_play_wid:R.drawable.ic_action_play_dark);
			}
			// Stations already loaded are sorted and shown through h, as in the radio toggle
			// handler.
			if (mService.RadioStations != null){
				h.post(new Runnable() {
					public void run() {
						Collections.sort(mService.RadioStations,new RadioSorter());
						RadioChannelListAdapter ChannelListAdapter = new RadioChannelListAdapter(getActivity(),0,mService.RadioStations);
						RadioChannelList.setAdapter(ChannelListAdapter);
				}
			});
			}
			if (mService.Repeat){
				btnMediaRepeat.setImageResource(R.drawable.btn_repeat_all_on_jb_light);
			}else{
				btnMediaRepeat.setImageResource(THEME == R.style.AppBaseTheme?R.drawable.btn_repeat_all_off_jb_light:R.drawable.btn_repeat_all_off_jb_dark);
			}
			if (mService.Shuffle){
				btnMediaShuffle.setImageResource(R.drawable.btn_shuffle_on_jb_light);
			}else{
				btnMediaShuffle.setImageResource(THEME == R.style.AppBaseTheme?R.drawable.btn_shuffle_off_jb_light:R.drawable.btn_shuffle_off_jb_dark);
			}
			// Wires the media route button if the menu exists by now; with the menu not yet
			// created the provider is null, the exception is printed, and onCreateOptionsMenu does
			// the wiring later.
			try{
				Log.e(TAG,mediaRouteActionProvider == null ? "Fisk" : "Äpple");
	    		Log.e(TAG,mService.getCastMediaRouteSelector() == null ? "Fisk1" : "Näsa");
				mediaRouteActionProvider.setRouteSelector( mService.getCastMediaRouteSelector());
				mediaRouteActionProvider.setDialogFactory( mService.getDialogFactory());
				if (mService != null)
					mService.UpdateRouteButtonState();
			}catch(Exception e1){e1.printStackTrace();}
		}
	

		// Only logs; mService keeps its last reference.
		public void onServiceDisconnected(ComponentName className) {
			Log.e(TAG, "Service disconnected");
		}
	};

	/**
	 * Returning false leaves highlighting a suggestion to the search view's default behavior.
	 */
	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	/**
	 * Handles a tapped suggestion according to its type: an artist opens the artist screen, an
	 * album opens its songs, and a song runs a search. Separators are ignored.
	 */
	@Override
	public boolean onSuggestionClick(int position) {
		GetAutoCompleteEx.getAutoCompleteBase item = (GetAutoCompleteEx.getAutoCompleteBase) searchView.getSuggestionsAdapter().getItem(position);
		// A separator header returns false so the search view treats the tap as unhandled.
		if (item instanceof GetAutoCompleteEx.GetAutoCompleteSeperator)
			return false;
		Toast.makeText(getActivity(), "Suggestion clicked: " + item.Name,
				Toast.LENGTH_LONG).show();
		// The type checks are independent ifs; each suggestion class is expected to match only one
		// of them.
		if (item instanceof GetAutoCompleteEx.GetAutoCompleteArtist){
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(getActivity(),ArtistActivity.class);
			intent.putExtra("artist_name", item.ArtistName);
			intent.putExtra("artist_id", item.ArtistID);
			intent.putExtra("UIndex", UserIndex);
			
			startActivity(intent);
		}
		if (item instanceof GetAutoCompleteEx.GetAutoCompleteAlbum){
			Intent intent = new Intent();
			intent.putExtra("load_type",
					 PlaylistsEnums.LoadType.ALBUM.getValue());
			intent.putExtra("albumID", ((GetAutoCompleteEx.GetAutoCompleteAlbum)item).AlbumID);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(getActivity(), SongsActivity.class).putExtra("UIndex",UserIndex);
			startActivity(intent);
		}
		if (item instanceof GetAutoCompleteEx.GetAutoCompleteSongs){
			Intent intent = new Intent();
			intent.putExtra("load_type",
					 PlaylistsEnums.LoadType.SEARCH.getValue());
			intent.putExtra("search_query", item.Name);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(getActivity(), SongsActivity.class).putExtra("UIndex",UserIndex);
			startActivity(intent);
			// Starts the search on the service as well as opening the songs screen, then closes
			// the suggestion list.
			mService.Search(item.Name, ApiHandles.SEARCH, null);
			searchView.dismissSuggestions();
		}
		// Hides the soft keyboard and clears focus after any handled suggestion.
		InputMethodManager in = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(searchView.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		searchView.clearFocus();
		return true;
	}

	/**
	 * Starts the service search, closes the suggestions, opens the songs screen for the query and
	 * hides the keyboard; true tells the search view the submit was handled.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		Toast.makeText(getActivity(), "You searched for: " + query,
				Toast.LENGTH_LONG).show();
		mService.Search(query, ApiHandles.SEARCH,null);
		searchView.dismissSuggestions();
		Intent intent = new Intent();
		intent.putExtra("load_type",
				 PlaylistsEnums.LoadType.SEARCH.getValue());
		intent.putExtra("search_query", query);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setClass(getActivity(), SongsActivity.class).putExtra("UIndex",UserIndex);
		startActivity(intent);
		InputMethodManager in = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(searchView.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		return true;
	}

	@Override
	public boolean onQueryTextChange(final String newText) {
		// Autocomplete starts at four characters; shorter text does nothing.
		if (newText.length() > 3){
			new Thread(new Runnable() {
				public void run() {
					// Both autocomplete calls run on a worker thread, once for each text change of
					// four or more characters; only getMoreAutoComplete's response is shown.
					if (mService != null){
						mService.getAutoComplete(newText);
						final GetAutoCompleteEx.GetAutoCompleteExResponse response = mService.getMoreAutoComplete(newText);
						MatrixCursor cursor;
						if (response != null){
							cursor = new MatrixCursor(COLUMNS);}
						if (response != null){
							h.post(new Runnable() {
								public void run() {
									// Builds the suggestion rows on the main thread: albums, then
									// artists, then songs, each group led by a named separator and
									// left out when the response has none.
									final ArrayList<GetAutoCompleteEx.getAutoCompleteBase> items = new ArrayList<GetAutoCompleteEx.getAutoCompleteBase>();
									// Counts real suggestions without separators; two albums and
									// three songs give 5, logged at error level.
									int id_count = 0;
									if (response.result.album != null){
										GetAutoCompleteEx.GetAutoCompleteSeperator separator = new GetAutoCompleteEx.GetAutoCompleteSeperator();
										separator.Name = "Albums";
										items.add(separator);
										for (int i = 0; i < response.result.album.length; i++){
											GetAutoCompleteEx.GetAutoCompleteAlbum al = response.result.album[i];
											items.add(al);
											id_count++;
										}
									}
									if (response.result.artist != null){
										GetAutoCompleteEx.GetAutoCompleteSeperator separator = new GetAutoCompleteEx.GetAutoCompleteSeperator();
										separator.Name = "Artists";
										items.add(separator);
										for (int i = 0; i < response.result.artist.length; i++){
											GetAutoCompleteEx.GetAutoCompleteArtist art = response.result.artist[i];
											items.add(art);
											id_count++;
										}
									}
									if (response.result.song != null){
										GetAutoCompleteEx.GetAutoCompleteSeperator separator = new GetAutoCompleteEx.GetAutoCompleteSeperator();
										separator.Name = "Songs";
										items.add(separator);
										for (int i = 0; i < response.result.song.length; i++){
											GetAutoCompleteEx.GetAutoCompleteSongs song = response.result.song[i];
											items.add(song);
											id_count++;
										}
									}
									Log.e(TAG,id_count+"");
									
									// A new MySuggestionAdapter replaces the search view's adapter
									// for each response, while the fragment is attached to an
									// activity.
									if (items != null && PlayerFragment.this != null){
										if (PlayerFragment.this != null && PlayerFragment.this.getActivity() != null)
											SuggestionAdapter = new MySuggestionAdapter(getActivity(),0,items);
										if (searchView != null && searchView != null){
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
		// Returning false keeps the search view's default handling of text changes.
		return false;
	}
	
	
	/**
	 * Binds each cursor row to a simple list item showing the text column named in COLUMNS.
	 */
	private class SuggestionsAdapter extends CursorAdapter {

		public SuggestionsAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView tv = (TextView) view;
			final int textIndex = cursor
					.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
			tv.setText(cursor.getString(textIndex));
		}
	}
	
	/**
	 * Shows one row per song with title, artist, a cached mark and a menu button; it wraps the
	 * service's list itself, so rows reflect that list's current contents.
	 */
	private class SongsAdapter extends BaseAdapter{
		private ArrayList<Song> songlist;
		private LayoutInflater inflator = null;
		
		public SongsAdapter(Context ctx, int resource,ArrayList<Song> objects) {
			this.songlist = objects;
			inflator = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}

		@Override
		public int getCount() {return songlist.size();	}

		@Override
		public Object getItem(int position){ return songlist.get(position);	}

		@Override
		public long getItemId(int position) {return position;	}



		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// New rows are inflated once and keep their child views in a ViewHolder tag; recycled
			// rows reuse that holder.
			if (convertView == null) {  
				view = inflator.inflate(R.layout.radio_item, null);
				TextView TitleText = (TextView) view.findViewById(R.id.tvTitle);
				TextView ArtistAlbum = (TextView) view.findViewById(R.id.tvArtistAndAlbum);
				ImageView imgMenus = (ImageView) view.findViewById(R.id.imgMenu);
				LinearLayout llBackground = (LinearLayout) view.findViewById(R.id.llBackground);
				LinearLayout cached = (LinearLayout) view.findViewById(R.id.lvCached);
				                        
				ViewHolder holder = new ViewHolder();                     
				holder.title = TitleText; 
				holder.ArtistAlbum = ArtistAlbum;
				holder.imgMenu = imgMenus;
				holder.llBackground = llBackground;
				holder.cached = cached;
				view.setTag(holder);
				} else {
					view = convertView;
				}
			final ViewHolder holder = (ViewHolder) view.getTag();
				final Song song = songlist.get(position);
				// The menu button's tag holds the row's song, so the click handler reads the song
				// bound most recently.
				holder.imgMenu.setTag(song);
				holder.title.setText(song.getTitle());
				holder.ArtistAlbum.setText(song.getArtistName());
				holder.title.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
						.getColor(R.color.Black) : getResources().getColor(R.color.white));
				holder.ArtistAlbum.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
						.getColor(R.color.ExpandGroupBackground) : getResources().getColor(R.color.light_gray));
				holder.llBackground.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
						.getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
				holder.imgMenu.setImageResource(THEME == R.style.AppBaseTheme?R.drawable.abc_ic_menu_moreoverflow_normal_holo_light:R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);
				int backgroundDraw = R.drawable.song_checked_xml;
				// Songs the service has cached get the checked drawable and then a green
				// background color; others get a fully transparent color.
				if (isAlreadyCached(song)){
					
					holder.cached.setBackgroundDrawable(inflator.getContext().getResources().getDrawable(backgroundDraw));
					holder.cached.setBackgroundColor(getResources().getColor(R.color.green_cache));
				} else{
					int color = Color.parseColor("#00000000"); 
					holder.cached.setBackgroundColor(color);
				}
				// The listener is set on every bind and keeps this position; the radio toggle
				// decides whether ShowSongMenu2 reads the index from the radio list.
				holder.imgMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ImageView i = (ImageView) v;
						Log.e(TAG,((Song)i.getTag()).getTitle());
						if (tgbRadio.isChecked()){
							ShowSongMenu2((Song)i.getTag(),position,true);
						}else{
							ShowSongMenu2((Song)i.getTag(),position,false);
						}
					}
				});
			
				
			
			return view;
		}
		
		class ViewHolder {
			public TextView title;
			public TextView ArtistAlbum;
			public ImageView imgMenu;
			private LinearLayout llBackground;
			private LinearLayout cached;
		}
	}
	
	
	/**
	 * Shows autocomplete rows, using a separator layout for group headers and an item layout for
	 * suggestions.
	 */
	private class MySuggestionAdapter extends BaseAdapter{
		private ArrayList<GetAutoCompleteEx.getAutoCompleteBase> suggestions;
		private LayoutInflater inflator = null;
		
		public MySuggestionAdapter(Context ctx, int resource,ArrayList<GetAutoCompleteEx.getAutoCompleteBase> objects) {
			this.suggestions = objects;
			inflator = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}

		@Override
		public int getCount() {return suggestions.size();	}

		@Override
		public Object getItem(int position){ return suggestions.get(position);	}

		@Override
		public long getItemId(int position) {return position;	}



		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final GetAutoCompleteEx.getAutoCompleteBase suggestion = suggestions.get(position);
			View view;
			// A fresh view is inflated on every call and convertView is never used, so a recycled
			// header can never stand in for an item or the reverse.
			if (suggestions.get(position) instanceof GetAutoCompleteEx.GetAutoCompleteSeperator){
				view = inflator.inflate(R.layout.suggestion_seperator, null);
				Log.e(TAG, suggestion.Name);
			}else{
				view = inflator.inflate(R.layout.suggestion_item, null);
			}
			ViewHolder holder = new ViewHolder();
			holder.Name = (TextView) view.findViewById(R.id.tvName);
			holder.item = suggestion;
			view.setTag(holder);
			holder.Name.setText(suggestion.Name);
			holder.Name.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
						.getColor(R.color.Black) : getResources().getColor(R.color.white));
			
			return view;
		}
		
		class ViewHolder {
			public TextView Name;
			public GetAutoCompleteEx.getAutoCompleteBase item;
		}
	}
	
	/**
	 * Orders stations by name with String.compareTo, which is case-sensitive: "Jazz" comes before
	 * "Pop", and "R&B" before "Reggae" because '&' sorts before 'e'.
	 */
	public class RadioSorter implements Comparator<GetTopLevelTags.TagInfo>{
		@Override
		public int compare(GetTopLevelTags.TagInfo arg0, GetTopLevelTags.TagInfo arg1) {
			return arg0.Tag.compareTo(arg1.Tag);
		}
	}
	
	/**
	 * Lists radio stations by name, one row each, reusing recycled rows through a ViewHolder.
	 */
	class RadioChannelListAdapter extends ArrayAdapter<GetTopLevelTags.TagInfo>{
		private List<GetTopLevelTags.TagInfo> channelList;
		private LayoutInflater inflator = null;
		
		public RadioChannelListAdapter(Context ctx, int resource,List<GetTopLevelTags.TagInfo> channels) {
			super(ctx, resource, channels);
			channelList = channels;
			inflator = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {  
				view = inflator.inflate(R.layout.radio_channel_list_item, null);
				TextView TitleText = (TextView) view.findViewById(R.id.tbRadioName);     
				ViewHolder holder = new ViewHolder();          
				             
				holder.title = TitleText;
				view.setTag(holder);
				} else {
					view = convertView;
				}
			final ViewHolder holder = (ViewHolder) view.getTag();
			final GetTopLevelTags.TagInfo RadioInfo = channelList.get(position);
			// Stores the station on the title TextView, which RadioChannellv_click reads back to
			// learn which station was tapped.
			holder.title.setTag(RadioInfo);
			holder.title.setText(RadioInfo.Tag);
			
			return view;
		}
		
		private class ViewHolder {
			public TextView title;
		}
	}
	
	/**
	 * Scans the service's cached items for one with the same song id; with no service or no cache
	 * list the answer is false.
	 */
	private boolean isAlreadyCached(Song s){
		boolean exists = false;
		if (mService != null &&mService.CacheFiles != null){
			for (CacheItem itm:mService.CacheFiles)
				if (itm.getSongID() == s.getSongID())
					exists = true;
		}else{
			return false;
		}
		return exists;
	}

	/**
	 * Shows the per-song popup; index is the song's position in the list chosen by Radio and the
	 * toggles, and every action reads it from there.
	 */
	private void ShowSongMenu2(final Song song,final int index, final boolean Radio) {
		final Song mSong = song;
		View layout = getActivity().getLayoutInflater().inflate(R.layout.menu_songs_special, null);
		pwMenuSongs = new PopupWindow(layout, Dip(250),ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pwMenuSongs.setOutsideTouchable(true);
		pwMenuSongs.setBackgroundDrawable(new BitmapDrawable());
		// A focusable popup centred on the screen; tapping outside it closes it.
		pwMenuSongs.showAtLocation(layout, Gravity.CENTER, 0,0);
		TextView mnuPlaySong = (TextView) layout.findViewById(R.id.mnuPlaySong);
		TextView mnuAddToQueue = (TextView) layout
				.findViewById(R.id.mnuAddToQueue);
		TextView mnuAddToPlaylist = (TextView) layout
				.findViewById(R.id.mnuAddToPlaylist);
		TextView mnuMoreFromArtist = (TextView) layout
				.findViewById(R.id.mnuMoreFromArtist);
		TextView mnuSongTitle = (TextView) layout
				.findViewById(R.id.mnuSongTitle);
		LinearLayout llMain = (LinearLayout) layout
				.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light
				: R.drawable.dropdown_bg_dark);
		// The header joins artist and title with "- ", so artist "A" and title "T" show as "A- T".
		mnuSongTitle.setText(new StringBuilder(String.valueOf(mSong
				.getArtistName())).append("- ").append(mSong.getTitle())
				.toString());
		mnuPlaySong.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Play reads the song again from the service list by index rather than using the
				// song passed in, in the same way as the list click handlers.
				if (!Radio){
					if(tgbPlaylist.isChecked()){
						if (mService.PlaylistSongs.size() > 0){
							final Song s = mService.PlaylistSongs.get(index);
							mService.StartSong(s,index);
							mService.setPlayType(MediaService.PlayType.Playlist);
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
							mService.StartSong(s,index);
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
				}else{
					if(mService.RadioVisibleSongs.size() > 0){
						final Song s = mService.RadioVisibleSongs.get(index);
						mService.StartSong(s,index);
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
				pwMenuSongs.dismiss();
			}
		});
		// Queues just this song by passing the service a one-item list.
		mnuAddToQueue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getActivity(),
						mSong.getTitle(), Toast.LENGTH_SHORT).show();
				ArrayList<Song> selectedSongs = new ArrayList<Song>();
				selectedSongs.add(mSong);
				mService.addToQueue(selectedSongs);
				pwMenuSongs.dismiss();
			}
		});
		// Goes straight to the local playlist picker for a single song (multi false).
		mnuAddToPlaylist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowAddToLocal_Popup2(false,index,Radio);
				pwMenuSongs.dismiss();
			}
		});
		// Opens the artist screen with this song's artist name and id.
		mnuMoreFromArtist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(getActivity(), ArtistActivity.class);
				intent.putExtra("artist_name", song.getArtistName());
				intent.putExtra("artist_id", song.getArtistID());
				startActivity(intent);
				pwMenuSongs.dismiss();
			}
		});
	}

	/**
	 * Lets the user choose between local and account playlists and opens the matching picker with
	 * the same arguments.
	 */
	private void ShowAddToType(final boolean multi, final int indexSong,final boolean Radio) {
	View layout = getActivity().getLayoutInflater().inflate(R.layout.popup_add_to_menu, null);
	pwAddToType = new PopupWindow(layout, Dip(250),
			ViewGroup.LayoutParams.WRAP_CONTENT, true);
	pwAddToType.setOutsideTouchable(true);
	pwAddToType.setBackgroundDrawable(new BitmapDrawable());
	pwAddToType.showAtLocation(layout, Gravity.CENTER, 0, 0);
	TextView mnuAddToLocal = (TextView) layout
			.findViewById(R.id.mnuAddToLocal);
	TextView mnuAddToPrivate = (TextView) layout
			.findViewById(R.id.mnuAddToPrivate);
	LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
	llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light
			: R.drawable.dropdown_bg_dark);
	mnuAddToLocal.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			
			ShowAddToLocal_Popup2(multi,indexSong,Radio);
			pwAddToType.dismiss();
		}
	});
	mnuAddToPrivate.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ShowAddToPrivate_Popup(multi,indexSong,Radio);
			pwAddToType.dismiss();
		}
	});
}

	/**
	 * Lists the service's playlists by name; tapping one appends the chosen song, saves, and
	 * refreshes the screen, and the new-list button opens ShowNewList_Popup2.
	 */
	private void ShowAddToLocal_Popup2(final boolean multi, final int indexSong, final boolean Radio) {
	View layout = getActivity().getLayoutInflater().inflate(
			R.layout.popup_add_to_list, null);
	pwAddTo = new PopupWindow(layout, screenWidth - 75,
			ViewGroup.LayoutParams.WRAP_CONTENT, true);
	pwAddTo.setOutsideTouchable(true);
	pwAddTo.setBackgroundDrawable(new BitmapDrawable());
	pwAddTo.showAtLocation(layout, Gravity.CENTER, 0, 0);
	ArrayList<String> strings = new ArrayList<String>();
	// An empty list is created on the service when it has none, so the code below can always read
	// it.
	if (mService.getPlaylists() == null)
		mService.setPlaylists(new ArrayList<AwesomePlaylist>());
	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
			getActivity(), R.layout.playlist_list_item, strings);
	for (int i = 0; i < mService.getPlaylists().size(); i++){
		adapter.add(mService.getPlaylists().get(i).getName());
		adapter.notifyDataSetChanged();
	}
	Button btnAddTo_New = (Button) layout.findViewById(R.id.btnAddTo_new);
	ListView lvPlaylists = (ListView) layout.findViewById(R.id.lvPlaylists);
	LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
	llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light
			: R.drawable.dropdown_bg_dark);
	btnAddTo_New.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
			.getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
	lvPlaylists.setAdapter(adapter);
	lvPlaylists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int indexPlaylist, long arg3) {
			AwesomePlaylist old = mService.getPlaylists().get(indexPlaylist);
			ArrayList<Song> li = old.getSongs();
			// With multi false the song at indexSong is taken from the radio, playlist or queue
			// list in that order of checks; with multi true no song is added and the playlist is
			// saved as it was.
			if (multi == false){
				Song so;
				if (Radio)
					so = mService.RadioVisibleSongs.get(indexSong);
				else if (tgbPlaylist.isChecked())
					so = mService.PlaylistSongs.get(indexSong);
				else
					so = mService.QueueSongs.get(indexSong);
				
				Log.e(TAG,"Add " + so.getTitle());
				li.add(so);
			}
			old.setSongs(li);
			// The app-modified stamp is set to the playlist's GS-modified stamp plus a fixed
			// offset.
			old.setAppModified(old.getGSModified() + 86410000l);
			mService.getPlaylists().set(indexPlaylist, old);
			mService.SavePlayList();
			pwAddTo.dismiss();
			// Calls onResume directly to rebuild the visible list and icons after the change.
			PlayerFragment.this.onResume();
		}
	});
	btnAddTo_New.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			pwAddTo.dismiss();
			ShowNewList_Popup2(multi,indexSong,Radio);
		}
	});
	}

	/**
	 * Same picker as the local one, but a tapped playlist is sent to the account through
	 * AddSongsToPrivate, which also closes the popup when the upload succeeds.
	 */
	private void ShowAddToPrivate_Popup(final boolean multi, final int indexSong, final boolean Radio) {
	View layout = getActivity().getLayoutInflater().inflate(
			R.layout.popup_add_to_list, null);
	pwAddTo = new PopupWindow(layout, screenWidth - 75,
			ViewGroup.LayoutParams.WRAP_CONTENT, true);
	pwAddTo.setOutsideTouchable(true);
	pwAddTo.setBackgroundDrawable(new BitmapDrawable());
	pwAddTo.showAtLocation(layout, Gravity.CENTER, 0, 0);
	ArrayList<String> strings = new ArrayList<String>();
	if (mService.getPlaylists() == null)
		mService.setPlaylists(new ArrayList<AwesomePlaylist>());
	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
			getActivity(), R.layout.playlist_list_item, strings);
	for (int i = 0; i < mService.getPlaylists().size(); i++){
		adapter.add(mService.getPlaylists().get(i).getName());
		adapter.notifyDataSetChanged();
	}
	Button btnAddTo_New = (Button) layout.findViewById(R.id.btnAddTo_new);
	ListView lvPlaylists = (ListView) layout.findViewById(R.id.lvPlaylists);
	LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
	llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light
			: R.drawable.dropdown_bg_dark);
	btnAddTo_New.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light
			: R.drawable.dropdown_bg_dark);
	lvPlaylists.setAdapter(adapter);
	lvPlaylists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int indexPlaylist, long arg3) {
			AwesomePlaylist old = mService.getPlaylists().get(indexPlaylist);
			ArrayList<Song> li = old.getSongs();
			if (multi == false){
				Song so;
				if (Radio)
					so = mService.RadioVisibleSongs.get(indexSong);
				else if (tgbPlaylist.isChecked())
					so = mService.PlaylistSongs.get(indexSong);
				else
					so = mService.QueueSongs.get(indexSong);
				
				Log.e(TAG,"Add " + so.getTitle());
				li.add(so);
			}
			old.setSongs(li);
			// Only the song list is changed here; saving and closing the popup wait for the
			// server's answer in AddSongsToPrivate.
			AddSongsToPrivate(old);
		}
	});
	btnAddTo_New.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			pwAddTo.dismiss();
			ShowNewPrivateList_Popup2(multi,indexSong,Radio);
		}
	});
	}

	/**
	 * Creates an account playlist with the typed name and then uploads the chosen song to it.
	 */
	private void ShowNewPrivateList_Popup2(final boolean multi,final int indexSong,final boolean Radio) {
	View layout = getActivity().getLayoutInflater().inflate(
			R.layout.popup_new_playlist, null);
	pwCreatePlaylist = new PopupWindow(layout, screenWidth - 75,
			ViewGroup.LayoutParams.WRAP_CONTENT, true);
	pwCreatePlaylist.setOutsideTouchable(true);
	pwCreatePlaylist.setBackgroundDrawable(new BitmapDrawable());
	pwCreatePlaylist.showAtLocation(layout, Gravity.CENTER, 0, 0);

	final EditText txtNewList_Name = (EditText) layout
			.findViewById(R.id.txtNewList_Name);
	Button btnNewList_Create = (Button) layout
			.findViewById(R.id.btnNewList_Create);
	LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
	llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light
			: R.drawable.dropdown_bg_dark);
	btnNewList_Create.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// TryCreate runs on a worker thread; the popup is closed through h whatever the
			// outcome.
			new Thread(new Runnable() {
				public void run() {
					final UserCreatePlaylist.CreatePlaylistResponse result = mService.TryCreate(txtNewList_Name.getText().toString());
					h.post(new Runnable() {
						public void run() {
							pwCreatePlaylist.dismiss();}
						});
					if (result != null){
						// A non-zero result is the new playlist's id, used for both its tag and
						// its id; zero shows a failure toast, and a null result does nothing more.
						if (result.result != 0){
							final AwesomePlaylist pl = new AwesomePlaylist();
							pl.setName(txtNewList_Name.getText().toString());
							pl.setTag(""+result.result);
							pl.setPlaylistID(result.result);
							Song so;
							ArrayList<Song> li = new ArrayList<Song>();
							if (multi == false){
								if (Radio)
									so = mService.RadioVisibleSongs.get(indexSong);
								else if (tgbPlaylist.isChecked())
									so = mService.PlaylistSongs.get(indexSong);
								else
									so = mService.QueueSongs.get(indexSong);
								
								Log.e(TAG,"Add " + so.getTitle());
								li.add(so);
							}
							pl.setSongs(li);
							
							// The new playlist is added to the service's list and saved before the
							// upload, so AddSongsToPrivate can find it there by indexOf.
							ArrayList<AwesomePlaylist> plList = mService.getPlaylists();
							plList.add(pl);
							mService.setPlaylists(plList);
							mService.SavePlayList();
							AddSongsToPrivate(pl);
						}else{
							h.post(new Runnable() {
								public void run() {
									Toast.makeText(getActivity(), getResources().getString(R.string.createOnAccUnsuccessful), Toast.LENGTH_LONG).show();
									Log.e(TAG,""+result.result);
								}
							});
						}
					}
				}
			}).start();
		}
	});
	// Back while typing closes this popup and consumes the key; other keys go through.
	txtNewList_Name.setOnKeyListener(new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (pwCreatePlaylist != null)
					pwCreatePlaylist.dismiss();
				handled = true;
			}
			return handled;
		}
	});
	}

	/**
	 * Creates a local playlist with the typed name holding the chosen song, adds it to the
	 * service's list, saves, and refreshes the screen.
	 */
	private void ShowNewList_Popup2(final boolean multi,final int indexSong,final boolean Radio) {
	View layout = getActivity().getLayoutInflater().inflate(
			R.layout.popup_new_playlist, null);
	pwNewPlayList = new PopupWindow(layout, screenWidth - 75,
			ViewGroup.LayoutParams.WRAP_CONTENT, true);
	pwNewPlayList.setOutsideTouchable(true);
	pwNewPlayList.setBackgroundDrawable(new BitmapDrawable());
	pwNewPlayList.showAtLocation(layout, Gravity.CENTER, 0, 0);
	final EditText txtNewList_Name = (EditText) layout
			.findViewById(R.id.txtNewList_Name);
	Button btnNewList_Create = (Button) layout
			.findViewById(R.id.btnNewList_Create);
	btnNewList_Create.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
			.getColor(R.color.Black) : getResources().getColor(R.color.white));
	txtNewList_Name.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
			.getColor(R.color.Black) : getResources().getColor(R.color.white));
	LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
	llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light
			: R.drawable.dropdown_bg_dark);
	btnNewList_Create.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Song so;
			ArrayList<Song> li = new ArrayList<Song>();
			if (multi == false){
				if (Radio)
					so = mService.RadioVisibleSongs.get(indexSong);
				else if (tgbPlaylist.isChecked())
					so = mService.PlaylistSongs.get(indexSong);
				else
					so = mService.QueueSongs.get(indexSong);
				
				Log.e(TAG,"Add " + so.getTitle());
				li.add(so);
			}
			
			AwesomePlaylist child = new AwesomePlaylist();
			child.setName(txtNewList_Name.getText().toString());
			// The "local" tag marks the list as stored on the device rather than on the account.
			child.setTag("local");
			child.setSongs(li);
			child.setAppModified(Long.parseLong(System.currentTimeMillis() / 1000 + "" + "000"));
			child.setAppModified(0);
			ArrayList<AwesomePlaylist> plList = mService.getPlaylists();
			plList.add(child);
			mService.setPlaylists(plList);
			mService.SavePlayList();
			pwNewPlayList.dismiss();
			PlayerFragment.this.onResume();
		}
	});
	txtNewList_Name.setOnKeyListener(new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (pwNewPlayList != null)
					pwNewPlayList.dismiss();
				handled = true;
			}
			return handled;
		}
	});
	}
	
	
	/**
	 * Sends every song of the playlist to the account playlist with its id, then saves the
	 * service's list on success or shows a toast on failure.
	 */
	private void AddSongsToPrivate(final AwesomePlaylist pl){
		ArrayList<Song> SongObject = pl.getSongs();
		final int songIDs[] = new int[SongObject.size()];
		ArrayList<UserAddToPlaylist.MyRequest> Songs = new ArrayList<UserAddToPlaylist.MyRequest>();
		// Builds two parallel sets from the songs: an array of song ids, and one request per song
		// with album, artist, title and track number.
		for (int o = 0; o < SongObject.size(); o++){
			Song s = SongObject.get(o);
			songIDs[o] = s.getSongID();
			UserAddToPlaylist.MyRequest So = new UserAddToPlaylist.MyRequest();
			// The ids are turned into text and parsed back to int; a value that is not an integer
			// within int range throws NumberFormatException.
			So.albumID = Integer.parseInt(s.getAlbumID() + "");
			So.albumName = s.getAlbumName();
			So.artFilename = "";
			So.artistID = Integer.parseInt(s.getArtistID() + "");
			So.artistName = s.getArtistName();
			// Every request is marked verified, with an empty token and art file name.
			So.isVerified = 1;
			So.songID = s.getSongID();
			So.songName = s.getTitle();
			So.token = "";
			So.track = s.getTrackNum();
			
			Songs.add(So);
		}
		final int id = pl.getPlaylistID();
		// The target array is exactly the list size, so toArray fills it and returns it.
		final UserAddToPlaylist.MyRequest[] requests = Songs.toArray(new UserAddToPlaylist.MyRequest[songIDs.length]);
		new Thread(new Runnable() {
			public void run() {
				// The upload runs on a worker thread; a null result does nothing, not even closing
				// the popup.
				UserAddToPlaylist.UserAddToPlaylistResponse result = mService.SetSongsToPlaylist(id,pl.getName(),songIDs,requests);
				if (result != null){
					// A result of 1 counts as success; any other value shows the failure toast on
					// the main thread.
					if (result.result == 1){
						ArrayList<AwesomePlaylist> plList = mService.getPlaylists();
						// pl is the same object that was taken from the service's list or added to
						// it, so indexOf finds its place before the list is saved.
						final int index = plList.indexOf(pl);
						plList.set(index, pl);
						mService.setPlaylists(plList);
						mService.SavePlayList();
						h.post(new Runnable() {
							public void run() {
							if (pwAddTo != null)
								pwAddTo.dismiss();
							}
						});
					}else{
						h.post(new Runnable() {
							public void run() {
									Toast.makeText(getActivity(), getResources().getString(R.string.addPRivateSongUnsuccessful), Toast.LENGTH_LONG).show();
								}
							});
					}
				}
			}
		}).start();
		
	}
	
}
