package com.app.groovemobile;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.app.groovemobile.cast.mediaRoute.CustomMediaRouteActionProvider;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.utils.Converters;
import com.app.groovemobile.utils.Installation;
import com.app.groovemobile.views.SearchViewCustom;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

/**
 * Hosts the main screen: a left navigation drawer, a right drawer with the queue, radio and
 * playlist lists, and a mini player. It binds to MediaService when its view is created.
 */
public class PlayListFragment extends Fragment implements SearchViewCustom.OnQueryTextListener,
		SearchViewCustom.OnSuggestionListener, IMediaService, DrawerLayout.DrawerListener {
	/**
	 * Every colour and icon choice below compares against AppBaseTheme: that theme gets the light
	 * variants and any other value gets the dark ones. Set it before the view is created, because
	 * the choice is made only once, in onCreateView.
	 */
	public static int THEME = R.style.AppBaseTheme;
	/**
	 * These labels are overwritten from string resources in onCreateView at indexes 0 to 4, so the
	 * array must keep exactly five entries in this order.
	 */
	private String[] items = { "Player", "Search", "Playlists", "Settings",
			"About" };
	/**
	 * Shown as-is in the radio channel list, so a click position maps to an index in this array.
	 */
	private String[] items2 = { "Pop", "Classic Rock", "Punk", "Jazz",
			"Dubstep", "R&B", "Trance", "Reggae", "Metal", "Oldies" };
	public String TAG = "PlayListFragment";
	private SherlockActionBarDrawerToggle mDrawerToggle;

	SearchViewCustom searchView;
	CustomMediaRouteActionProvider mediaRouteActionProvider;
	private Menu menu;
	
	private ActionBarHelper mActionBar;

	private DrawerLayout mDrawerLayout;

	/**
	 * Stays null until the service connection delivers the service. Handlers that check for null
	 * do nothing before then.
	 */
	private MediaService mService = null;
	private String installation_id;

	private ListView QueueDrawerList;
	private ListView listView, RadioChannelList, RadioQueueList;
	private LinearLayout RadioQueueLayout;

	private TextView tvMediaTitle, tvMediaArtist, tvMediaPosAndDur;
	private TextView tvClearQueue;
	private ProgressBar mProgress;
	private ImageView imgCover;
	private ImageView btnMiniPausePlay, btnMiniNext;
	private LinearLayout llMiniPlayer;
	private LinearLayout llToggleArea;
	private TextView tvChangeStation;

	private ToggleButton tgbRadio, tgbPlaylist, tgbQueue;

	private ImageView imgProfilePicture, imgAccountMenu, imgAccountMenuCompact;
	private ImageView imgSyncPlaylist, imgSyncPlaylistCompact;
	private TextView tvFavoritesCount, tvPlaylistCount, tvSongCount,
			tvFollowersCount, tvFollowingCount, tvAccountNameCompact;
	private ImageView imgProfilePictureCompact;
	private LinearLayout llAccountInfoHolder, llAccountInfoHolderCompact;

	private ListView lvLocalPlaylists;
	private LinearLayout ToggleRightMenuButton;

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

	// leaves the radio queue and shows the station list again
	private View.OnClickListener tvChangeStation_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mService.RadioVisibleSongs.clear();
			RadioQueueLayout.setVisibility(View.GONE);
			RadioChannelList.setVisibility(View.VISIBLE);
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

	private View.OnClickListener imgSyncPlaylists_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SyncPlaylists();
		}
	};

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_playlists, container, false);
		getScreenSize();

		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		listView = (ListView) view.findViewById(R.id.left_drawer);
		listView.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(R.color.abs__bright_foreground_disabled_holo_dark));

		RadioQueueList = (ListView) view.findViewById(R.id.RadioQueue_drawer);
		RadioQueueList
				.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
						.getColor(R.color.abs__background_holo_light)
						: getResources().getColor(
								R.color.abs__bright_foreground_disabled_holo_dark));

		RadioChannelList = (ListView) view
				.findViewById(R.id.RadioChannel_drawer);
		RadioChannelList.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		QueueDrawerList = (ListView) view
				.findViewById(R.id.QueueDrawerList);
		QueueDrawerList.setOnItemClickListener(Queuelv_click);
		RadioQueueList.setOnItemClickListener(RadioQueuelv_click);

		tvMediaPosAndDur = (TextView) view
				.findViewById(R.id.tvMediaPosAndDurList);
		tvMediaArtist = (TextView) view.findViewById(R.id.tvMediaArtistList);
		tvMediaTitle = (TextView) view.findViewById(R.id.tvMediaTitleList);
		tvClearQueue = (TextView) view.findViewById(R.id.tvClearQueue);

		tvSongCount = (TextView) view.findViewById(R.id.tvSongCount);
		tvFavoritesCount = (TextView) view
				.findViewById(R.id.tvFavoritesCount);
		tvPlaylistCount = (TextView) view.findViewById(R.id.tvPlaylistCount);
		tvFollowingCount = (TextView) view
				.findViewById(R.id.tvFollowingCount);
		tvFollowersCount = (TextView) view
				.findViewById(R.id.tvFollowersCount);

		imgSyncPlaylistCompact = (ImageView) view
				.findViewById(R.id.imgSyncPlaylistCompact);
		imgSyncPlaylist = (ImageView) view.findViewById(R.id.imgSyncPlaylist);

		imgSyncPlaylistCompact.setOnClickListener(imgSyncPlaylists_Click);
		imgSyncPlaylist.setOnClickListener(imgSyncPlaylists_Click);

		imgAccountMenuCompact = (ImageView) view
				.findViewById(R.id.imgAccountMenuCompact);
		imgProfilePictureCompact = (ImageView) view
				.findViewById(R.id.imgProfilePictureCompact);
		tvAccountNameCompact = (TextView) view
				.findViewById(R.id.tvAccountNameCompact);
		llAccountInfoHolderCompact = (LinearLayout) view
				.findViewById(R.id.llAccountInfoHolderCompact);

		// The account counters start as "?" placeholders.
		tvSongCount.setText("?");
		tvFavoritesCount.setText("?");
		tvPlaylistCount.setText("?");
		tvFollowingCount.setText("?");
		tvFollowersCount.setText("?");

		llAccountInfoHolder = (LinearLayout) view
				.findViewById(R.id.llAccountInfoHolder);
		llAccountInfoHolder.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(R.color.Gray_trans));
		llAccountInfoHolderCompact.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(R.color.Gray_trans));

		tvClearQueue.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(R.color.abs__bright_foreground_disabled_holo_dark));

		imgSyncPlaylistCompact
				.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_sync
						: R.drawable.ic_action_sync_dark);
		imgSyncPlaylist
				.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_sync
						: R.drawable.ic_action_sync_dark);

		tvClearQueue.setOnClickListener(tvClearQueue_Click);

		imgCover = (ImageView) view.findViewById(R.id.imgCoverList);
		mProgress = (ProgressBar) view.findViewById(R.id.mProgressList);
		btnMiniPausePlay = (ImageView) view
				.findViewById(R.id.btnMiniPausePlay);
		btnMiniNext = (ImageView) view.findViewById(R.id.btnMiniNext);
		btnMiniNext
				.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_next_wid
						: R.drawable.ic_action_next_dark);

		llMiniPlayer = (LinearLayout) view.findViewById(R.id.llMiniPlayer);
		llMiniPlayer.setOnClickListener(llMiniPlayer_Click);
		llMiniPlayer.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(R.color.abs__bright_foreground_disabled_holo_dark));

		imgProfilePicture = (ImageView) view
				.findViewById(R.id.imgProfilePicture);
		imgAccountMenu = (ImageView) view.findViewById(R.id.imgAccountMenu);
		// The account menu and sync buttons start hidden, and both account info holders start
		// collapsed.
		imgAccountMenuCompact.setVisibility(View.INVISIBLE);
		imgAccountMenu.setVisibility(View.INVISIBLE);
		imgSyncPlaylistCompact.setVisibility(View.INVISIBLE);
		imgSyncPlaylist.setVisibility(View.INVISIBLE);

		imgAccountMenuCompact.setOnClickListener(imgAccountMenu_Click);
		imgAccountMenu.setOnClickListener(imgAccountMenu_Click);
		llAccountInfoHolder.setVisibility(View.GONE);
		llAccountInfoHolderCompact.setVisibility(View.GONE);

		// Tapping a profile picture swaps between the full and compact account panels, so at most
		// one of the two is visible.
		imgProfilePicture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				llAccountInfoHolder.setVisibility(View.GONE);
				llAccountInfoHolderCompact.setVisibility(View.VISIBLE);
			}
		});

		imgProfilePictureCompact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				llAccountInfoHolder.setVisibility(View.VISIBLE);
				llAccountInfoHolderCompact.setVisibility(View.GONE);
			}
		});

		llToggleArea = (LinearLayout) view.findViewById(R.id.llToggleArea);
		llToggleArea.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(R.color.abs__bright_foreground_disabled_holo_dark));

		// Setting a click listener makes the area clickable, so taps here are consumed instead of
		// reaching the views behind it.
		llToggleArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		btnMiniPausePlay.setOnClickListener(btnMiniPausePlay_Click);
		btnMiniNext.setOnClickListener(btnMiniNext_Click);

		tvChangeStation = (TextView) view.findViewById(R.id.tvChangeStation);
		tvChangeStation.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		tvChangeStation.setOnClickListener(tvChangeStation_Click);

		RadioQueueLayout = (LinearLayout) view
				.findViewById(R.id.RadioQueue_Layout);

		tgbRadio = (ToggleButton) view.findViewById(R.id.tgbRadio);
		tgbPlaylist = (ToggleButton) view.findViewById(R.id.tgbPlaylist);
		tgbQueue = (ToggleButton) view.findViewById(R.id.tgbQueue);

		tgbRadio.setOnCheckedChangeListener(tgbRadio_CheckedChange);
		tgbPlaylist.setOnCheckedChangeListener(tgbPlaylist_CheckedChange);
		tgbQueue.setOnCheckedChangeListener(tgbQueue_CheckedChange);

		// With no song loaded, the time shows as zero position over zero duration.
		tvMediaPosAndDur.setText(Converters.ParseTime(0) + "/"
				+ Converters.ParseTime(0));
		tvMediaArtist.setText("No song loaded");
		tvMediaTitle.setText("Not Playing");

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerLayout.closeDrawers();

		// The drawer labels come from resources, so they follow the device language instead of the
		// English defaults above.
		final Resources r = getActivity().getResources();
		// get items from the strings.xml in the List View
		items[0] = r.getString(R.string.LeftMPlayer);
		items[1] = r.getString(R.string.LeftMSearch);
		items[2] = r.getString(R.string.LeftMPlaylist);
		items[3] = r.getString(R.string.LeftMSettings);
		items[4] = r.getString(R.string.LeftMAbout);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new DrawerItemClickListener());
		// A zero cache colour hint is transparent. It stops the list from painting a solid
		// background while it scrolls.
		listView.setCacheColorHint(0);
		listView.setScrollingCacheEnabled(false);
		listView.setScrollContainer(false);
		listView.setFastScrollEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		// A ListView keeps only one item click listener, so this replaces the
		// DrawerItemClickListener set just above.
		listView.setOnItemClickListener(lv_click);
		RadioChannelList.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, items2));
		RadioChannelList.setOnItemClickListener(new DrawerItemClickListener());
		RadioChannelList.setCacheColorHint(0);
		RadioChannelList.setScrollingCacheEnabled(false);
		RadioChannelList.setScrollContainer(false);
		RadioChannelList.setFastScrollEnabled(true);
		RadioChannelList.setSmoothScrollbarEnabled(true);
		// Same replacement here: RadioChannellv_click is the listener that stays in effect.
		RadioChannelList.setOnItemClickListener(RadioChannellv_click);

		lvLocalPlaylists = (ListView) view.findViewById(R.id.lvLocalPlaylists);
		lvLocalPlaylists.setOnItemClickListener(lvLocalPlaylists_click);

		mActionBar = createActionBarHelper();
		mActionBar.init();

		mDrawerToggle = new SherlockActionBarDrawerToggle(getActivity(),
				mDrawerLayout,
				R.drawable.ic_drawer_light,
				R.string.drawer_open,
				R.string.drawer_close);
		// Aligns the toggle's indicator with the drawer's current open or closed state.
		mDrawerToggle.syncState();
		// The right drawer starts on the queue, with the radio station and radio queue lists
		// hidden.
		RadioQueueLayout.setVisibility(View.GONE);
		RadioChannelList.setVisibility(View.GONE);
		QueueDrawerList.setVisibility(View.VISIBLE);
		QueueDrawerList.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		// The checked-change listeners are already registered above, so these calls run them if a
		// toggle was checked.
		tgbRadio.setChecked(false);
		tgbPlaylist.setChecked(false);
		// The service is bound through the application context rather than the activity.
		// BIND_AUTO_CREATE starts the service if it is not already running.
		Intent intent = new Intent(getActivity(), MediaService.class);
		getActivity().getApplicationContext().bindService(intent, mConnection,
				getActivity().getApplicationContext().BIND_AUTO_CREATE);

		installation_id = Installation.id(getActivity());

		return view;
	}
	
	/**
	 * Inflates through the activity's inflater instead of the supplied one, and keeps the menu for
	 * later use.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu1, MenuInflater mi) {
		menu = menu1;
		MenuInflater inflater = getActivity().getMenuInflater();

		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);

		// Cast Items
		MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
		mediaRouteActionProvider = (CustomMediaRouteActionProvider) MenuItemCompat
				.getActionProvider(mediaRouteMenuItem);

		// The cast button is wired only if the service is already bound when the menu is built.
		// Any exception here leaves the cast button without a selector or dialog factory.
		if (mService != null) {
			try {
				Log.e(TAG, mediaRouteActionProvider == null ? "Fisk" : "Äpple");
				Log.e(TAG, mService.getCastMediaRouteSelector() == null ? "Fisk1"
						: "Näsa");
				mediaRouteActionProvider.setRouteSelector(mService
						.getCastMediaRouteSelector());
				mediaRouteActionProvider.setDialogFactory(mService
						.getDialogFactory());
			} catch (Exception ex) {

			}
		}

		// Search
		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		searchMenuItem.setIcon(R.drawable.ic_search_inverse);
		searchView = (SearchViewCustom) MenuItemCompat
				.getActionView(searchMenuItem);
		searchView.setQueryHint(getString(R.string.hintSearch));
		searchView.setOnQueryTextListener(this);
		searchView.setOnSuggestionListener(this);
		searchView.setIconifiedByDefault(true);

		// The search view is collapsed and its query emptied every time the menu is rebuilt.
		searchView.onActionViewCollapsed();
		searchView.setQuery("", false);

		// Overflow
		MenuItem SettingsMenuItem = menu.findItem(R.id.action_settings);
		ImageView imgSettings = (ImageView) MenuItemCompat
				.getActionView(SettingsMenuItem);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imgSettings.setLayoutParams(lp);
		imgSettings
				.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.abc_ic_menu_moreoverflow_normal_holo_light
						: R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);

		// The custom overflow opens a dropdown positioned from the button's on-screen rectangle.
		imgSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Rect r = locateView(v);
				ShowDropdownMenu(r);
			}
		});

		// Toggle right
		MenuItem RightToggleMenuItem = menu.findItem(R.id.action_rightToggle);
		ToggleRightMenuButton = (LinearLayout) MenuItemCompat
				.getActionView(RightToggleMenuItem);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		ToggleRightMenuButton.setLayoutParams(lp1);

		RightToggleMenuItem.setIcon(R.drawable.ic_drawer_light);

		// Inflated with no parent, so the root's layout_* attributes are dropped. The holder's own
		// layout params set above control sizing instead.
		View v = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.right_toggle, null);

		ToggleRightMenuButton.addView(v);
		// Toggles the right drawer. Opening it also closes the left drawer, so both are never left
		// open by this button.
		ToggleRightMenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				int[] location = new int[2];
				v.getLocationOnScreen(location);

				locateView(v);
				if (mDrawerLayout.isDrawerVisible(GravityCompat.END))
					mDrawerLayout.closeDrawer(GravityCompat.END);
				else {
					mDrawerLayout.openDrawer(GravityCompat.END);
					if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
						mDrawerLayout.closeDrawer(GravityCompat.START);
				}
			}
		});
		// Each menu build closes the left drawer.
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		}
	}
}
