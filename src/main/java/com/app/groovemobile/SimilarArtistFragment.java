/*
 * Shows the artists similar to one artist, whose name and id come from the hosting activity's
 * intent, and surrounds that list with drawers for the player's playlist, queue and radio plus a
 * mini player bar. onCreateView builds the views and binds MediaService. Once onServiceConnected
 * delivers the service, a worker thread fetches the similar artists and hands them to
 * SearchAdapter on the UI thread, and the fragment registers as the service's IMediaService client
 * so the service's callbacks refresh the drawers, play button, progress bar and cover. The shared
 * artists list, the bound mService and the UI-thread handler are used by every adapter and
 * listener; blocking work runs on plain threads and returns through handler.post. onCreate must
 * run first because it sets the static THEME, which every color and icon choice reads.
 */
package com.app.groovemobile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.app.groovemobile.classes.SimilarArtistItem;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.methods.GetSimilarArtist.GetSimilarArtistResponse;
import com.app.groovemobile.methods.GetSimilarArtist.SimilarArtists;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.services.MediaService.MediaServiceBinder;
import com.app.groovemobile.services.MediaService.PlayType;
import com.app.groovemobile.services.MediaService.State;
import com.app.groovemobile.utils.Converters;
import com.app.groovemobile.utils.LazyLoad;
import com.app.groovemobile.views.LoadingBlockView;
import com.app.groovemobile.views.LoadingBlockView.Mode;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.galvetro.grooveshark.API.Functions.GetPageInfoByIDType;
import com.galvetro.grooveshark.API.Functions.GetTopLevelTags;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimilarArtistFragment extends Fragment implements IMediaService {
	/**
	 * Static, so it is set by any instance's onCreate and read by every instance. It holds either
	 * AppBaseTheme or DarkTheme and picks the light or dark colors and icons throughout.
	 */
	public static int THEME = R.style.AppBaseTheme;
	/**
	 * Fallback labels for the left drawer. onCreateView overwrites all five slots with localized
	 * strings by index, so the array must keep exactly five entries in this order.
	 */
	private String[] items = { "Player", "Search", "Playlists",
			"Settings", "About" };
	private String TAG = SimilarArtistFragment.class.getSimpleName();
	private ListView listView;
	private ListView RadioQueueList;
	private ListView RadioChannelList;

	private SearchAdapter listViewAdapter;
	/**
	 * Read from the activity's intent in onCreate. With no extra, the title stays empty and the id
	 * stays 0, which is then the id passed to getSimilarArtist.
	 */
	private String artist_name = "";
	private int artist_id = 0;
	/**
	 * Filled by the worker thread in onServiceConnected and handed by reference to SearchAdapter.
	 * List view positions are therefore indexes into this list, which lvSongs_click relies on.
	 */
	private ArrayList<SimilarArtistItem> artists = new ArrayList<SimilarArtistItem>();
	/**
	 * Null until onServiceConnected, and onResume uses null to decide whether to bind again. Many
	 * listeners dereference it without a check, so they assume a bound service.
	 */
	private MediaService mService = null;
	private ActionBarHelper mActionBar;
	private LinearLayout llMiniPlayer;
	private DrawerLayout mDrawerLayout;

	private SherlockActionBarDrawerToggle mDrawerToggle;
	private ListView list;
	/**
	 * Created in onCreate on the UI thread, so every runnable posted to it runs where views may be
	 * touched.
	 */
	private Handler handler;
	private TextView tvMediaPosAndDur;
	private TextView tvMediaArtist;
	private TextView tvMediaTitle;
	private ImageView imgCover;
	private ImageView btnMiniPausePlay;
	private ImageView btnMiniNext;
	private ProgressBar mProgress;
	/**
	 * Records which way the mini player was last animated, so StateChanged builds an open or close
	 * animation only when the state crosses between stopped and not stopped.
	 */
	private boolean IsMiniPlayerOpen = false;
	private LinearLayout linlaHeaderProgress;
	private LoadingBlockView pbHeaderProgress;
	private LinearLayout llToggleArea;

	private ToggleButton tgbRadio;
	private ToggleButton tgbPlaylist;

	private ToggleButton tgbQueue;
	private SongsAdapter QueueSongsAdapter;
	private ListView QueueDrawerList;

	private SongsAdapter RadioSongsAdapter;
	private LinearLayout RadioQueueLayout;
	private TextView tvClearQueue;
	private TextView tvChangeStation;
	private LinearLayout ToggleRightMenuButton;
	private PopupWindow pwMenuDropdown;
	private Menu menu;

	public static Fragment newInstance() {
		return new SimilarArtistFragment();
	}

	/**
	 * True only when an active network exists and reports itself connected. The result is passed
	 * to LazyLoad with each cover download.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mService != null) {
			mService.setClient(this);
			try {
				// Only the drawer matching the service's current play type is rebuilt. Any
				// exception is printed so the rest of the refresh still runs.
				if (mService.getPlayType() == PlayType.Playlist)
					PlaylistUpdated();
				else if (mService.getPlayType() == PlayType.Queue)
					QueueListUpdated();
				else if (mService.getPlayType() == PlayType.Radio)
					RadioListUpdated();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mService.CurrentSong != null) {
				try {
					tvMediaArtist.setText(mService.CurrentSong.getArtistName());
					tvMediaTitle.setText(mService.CurrentSong.getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mService.XSCover != null) {
				try {
					UpdateMiniPlayerCoverArt(mService.XSCover);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The icon shows the action a tap would take: pause while playing, play otherwise.
			if (mService.getState() == State.Playing)
				btnMiniPausePlay.setImageResource((THEME == R.style.AppBaseTheme) ? R.drawable.ic_action_pause_wid : R.drawable.ic_action_pause_dark);
			else
				btnMiniPausePlay.setImageResource((THEME == R.style.AppBaseTheme) ? R.drawable.ic_action_play_wid : R.drawable.ic_action_play_dark);
			// StateChanged sets the icon again and also syncs the mini player open flag.
			StateChanged();
		} else {
			Intent intent = new Intent(getActivity(), MediaService.class);
			getActivity().getApplicationContext().bindService(intent,
					mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onDestroy() {
		// Every bind went through mConnection, so unbinding it once lets go of them all.
		getActivity().getApplicationContext().unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is read here, before onCreateView, because onCreateView picks colors and icons
		// from THEME.
		String mTheme = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(getString(R.string.pref_theme_key), "Light");
		// The default "Light" has five letters, so any five-character preference value selects the
		// light base theme and any other length selects the dark one.
		THEME = (mTheme.length() == 5) ? R.style.AppBaseTheme : R.style.DarkTheme;
		super.onCreate(savedInstanceState);
		handler = new Handler();

		// Retained across configuration changes, so artists, listViewAdapter and the handler
		// survive while onCreateView rebuilds the views.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		// Each extra is read only when present; otherwise the field keeps its default.
		Intent intent = getActivity().getIntent();
		if (intent.hasExtra("artist_name"))
			artist_name = intent.getExtras().getString("artist_name");
		if (intent.hasExtra("artist_id"))
			artist_id = intent.getExtras().getInt("artist_id");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.menu = menu;
		// The item is always shown in the action bar, and its action view, the inflated toggle
		// layout, takes the place of the icon.
		MenuItem item = menu.add("Save");
		item.setIcon(R.drawable.ic_drawer_light);
		MenuItemCompat.setShowAsAction(item,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		ToggleRightMenuButton = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.right_toggle, null);
		ToggleRightMenuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// The raw screen location and these bounds feed only the log line below.
				Rect rect = locateView(v);
				Log.e(TAG, "X: " + location[0] + " Y: " + location[1] + " Bottom: " + rect.bottom + " Right: " + rect.right);

				// A tap while the right drawer is visible only closes it. Opening it also closes a
				// visible left drawer, so only the right one is open afterwards.
				if (mDrawerLayout.isDrawerVisible(Gravity.END))
					mDrawerLayout.closeDrawer(Gravity.END);
				else {
					mDrawerLayout.openDrawer(Gravity.END);
					if (mDrawerLayout.isDrawerVisible(Gravity.START))
						mDrawerLayout.closeDrawer(Gravity.START);
				}
			}
		});

		MenuItemCompat.setActionView(item, ToggleRightMenuButton);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_songs, container, false);
		// Wires the drawers, mini player and toggles to the listener fields declared further down.
		// Those fields are initialized when the fragment is constructed, so they already exist
		// when this runs.
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		listView = (ListView) view.findViewById(R.id.left_drawer);
		RadioQueueList = (ListView) view.findViewById(R.id.RadioQueue_drawer);
		RadioChannelList = (ListView) view
				.findViewById(R.id.RadioChannel_drawer);
		RadioChannelList.setOnItemClickListener(RadioChannellv_click);

		QueueDrawerList = (ListView) view.findViewById(R.id.QueueDrawerList);
		QueueDrawerList.setOnItemClickListener(Queuelv_click);
		RadioQueueList.setOnItemClickListener(RadioQueuelv_click);

		llMiniPlayer = (LinearLayout) view.findViewById(R.id.llMiniPlayer);
		llMiniPlayer.setOnClickListener(llMiniPlayer_Click);

		tvMediaPosAndDur = (TextView) view.findViewById(R.id.tvMediaPosAndDur);
		tvMediaArtist = (TextView) view.findViewById(R.id.tvMediaArtist);
		tvMediaTitle = (TextView) view.findViewById(R.id.tvMediaTitle);
		imgCover = (ImageView) view.findViewById(R.id.imgCover);
		mProgress = (ProgressBar) view.findViewById(R.id.mProgress);
		btnMiniPausePlay = (ImageView) view.findViewById(R.id.btnMiniPausePlay);
		btnMiniNext = (ImageView) view.findViewById(R.id.btnMiniNext);
		btnMiniNext.setImageResource((THEME == R.style.AppBaseTheme) ? R.drawable.ic_action_next_wid : R.drawable.ic_action_next_dark);
		llToggleArea = (LinearLayout) view.findViewById(R.id.llToggleArea);
		// Giving the toggle area a click listener makes it clickable, so taps on it are consumed
		// rather than passed to views beneath.
		llToggleArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		tvChangeStation = (TextView) view.findViewById(R.id.tvChangeStation);
		tvChangeStation.setOnClickListener(tvChangeStation_Click);

		tgbRadio = (ToggleButton) view.findViewById(R.id.tgbRadio);
		tgbPlaylist = (ToggleButton) view.findViewById(R.id.tgbPlaylist);
		tgbQueue = (ToggleButton) view.findViewById(R.id.tgbQueue);
		tgbRadio.setOnCheckedChangeListener(tgbRadio_CheckedChange);
		tgbPlaylist.setOnCheckedChangeListener(tgbPlaylist_CheckedChange);
		tgbQueue.setOnCheckedChangeListener(tgbQueue_CheckedChange);

		RadioQueueLayout = (LinearLayout) view
				.findViewById(R.id.RadioQueue_Layout);
		btnMiniPausePlay.setOnClickListener(btnMiniPausePlay_Click);
		btnMiniNext.setOnClickListener(btnMiniNext_Click);
		// The mini player starts at a zero position and duration with placeholder text until the
		// service reports a song or position.
		tvMediaPosAndDur.setText(new StringBuilder().append(Converters.ParseTime(0)).append("/").append(Converters.ParseTime(0)).toString());
		tvMediaArtist.setText("No song loaded");
		tvMediaTitle.setText("Not Playing");

		tvClearQueue = (TextView) view.findViewById(R.id.tvClearQueue);
		tvClearQueue.setOnClickListener(tvClearQueue_Click);

		mDrawerLayout
				.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		linlaHeaderProgress = (LinearLayout) view
				.findViewById(R.id.linlaHeaderProgress);

		// Replaces all five fallback labels with localized strings, keeping the same order.
		Resources res = getActivity().getResources();
		items[0] = res.getString(R.string.LeftMPlayer);
		items[1] = res.getString(R.string.LeftMSearch);
		items[2] = res.getString(R.string.LeftMPlaylist);
		items[3] = res.getString(R.string.LeftMSettings);
		items[4] = res.getString(R.string.LeftMAbout);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, items));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setScrollingCacheEnabled(false);
		listView.setScrollContainer(false);
		listView.setFastScrollEnabled(true);
		listView.setSmoothScrollbarEnabled(true);

		list = (ListView) view.findViewById(R.id.list);
		list.setOnItemClickListener(lvSongs_click);
		pbHeaderProgress = (LoadingBlockView) view
				.findViewById(R.id.pbHeaderProgress);
		mActionBar = createActionBarHelper();
		mActionBar.init();
		// The action bar title becomes the artist name from the intent.
		mActionBar.setTitle(artist_name);
		// The loading block animates until onServiceConnected's UI runnable stops and hides it
		// after the fetch, whether or not any artists came back.
		pbHeaderProgress.setMode(Mode.PINGPONG);

		pbHeaderProgress.setVisibility(View.VISIBLE);
		linlaHeaderProgress.setVisibility(View.VISIBLE);

		// Drawer, queue and mini player backgrounds follow the theme: the holo light background
		// for the base theme, the dark disabled-foreground color otherwise.
		listView.setBackgroundColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		RadioQueueList.setBackgroundColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		RadioChannelList.setBackgroundColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		tvClearQueue.setBackgroundColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		llToggleArea.setBackgroundColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		tvChangeStation.setBackgroundColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		QueueDrawerList.setBackgroundColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		llMiniPlayer.setBackgroundColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));

		mDrawerToggle = new SherlockActionBarDrawerToggle(getActivity(),
				mDrawerLayout, R.drawable.ic_drawer_light,
				R.string.drawer_open, R.string.drawer_close);

		// syncState aligns the drawer indicator with whether the drawer is currently open or
		// closed.
		mDrawerToggle.syncState();

		// Binding through the application context ties the binding to the application rather than
		// to this activity; onDestroy releases it.
		Intent intent = new Intent(getActivity(), MediaService.class);
		getActivity().getApplicationContext().bindService(intent,
				mConnection, Context.BIND_AUTO_CREATE);
		return view;
	}

	/**
	 * Returns the view's on-screen bounds, or null for a null view or when getLocationOnScreen
	 * throws a NullPointerException. For example, a 50 by 30 view at screen point (100, 200) gives
	 * left 100, top 200, right 150 and bottom 230.
	 */
	public static Rect locateView(View v) {
		Rect location = null;
		int[] loc_int = new int[2];
		if (v != null) {
			try {
				v.getLocationOnScreen(loc_int);
			} catch (NullPointerException npe) {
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
	 * Converts dp to pixels using the display density and truncates toward zero. At density 1.5,
	 * Dip(500) is 750 and Dip(3) is 4, since 4.5 is truncated.
	 */
	private int Dip(int value) {
		Resources r = getActivity().getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics());
		return (int) px;
	}

	/**
	 * Spins the mini player cover one full turn around its Y axis over 2000 ms and swaps in the
	 * new image partway through. The three calls configure the same animator for imgCover, setting
	 * duration and listener before rotationYBy queues the rotation.
	 */
	private void UpdateMiniPlayerCoverArt(final Bitmap img) {
		Animator.AnimatorListener coverFlipListener = new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// A separate thread does the waiting, so the UI thread is not blocked during the
				// delay.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The image is swapped 1300 ms into the 2000 ms flip, while the cover
							// is turned away. The swap is posted to the UI thread because views
							// may only be touched there; the handler is there also after the
							// fragment has left its activity.
							Thread.sleep(1300);
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Skipped if the source bitmap was recycled in the meantime.
									// The copy gives imgCover its own mutable bitmap, separate
									// from the one passed in.
									if (!img.isRecycled())
										imgCover.setImageBitmap(img.copy(img.getConfig(), true));
								}
							});
						} catch (InterruptedException e) {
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

		ViewPropertyAnimator.animate(imgCover).setDuration(2000);
		ViewPropertyAnimator.animate(imgCover).setListener(coverFlipListener);
		ViewPropertyAnimator.animate(imgCover).rotationYBy(360);
	}

	/**
	 * Binds each SimilarArtistItem to an item_album_header row showing the artist name and a
	 * cover. The cover is downloaded once per item and then kept on the item.
	 */
	private class SearchAdapter extends BaseAdapter {
		private ArrayList<SimilarArtistItem> Similarlist;
		private LayoutInflater inflator = null;

		public SearchAdapter(Context context, int resource,
				ArrayList<SimilarArtistItem> Similarlist) {
			this.Similarlist = Similarlist;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new row stores a ViewHolder in its tag so later binds skip the
			// findViewById lookups.
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.item_album_header,
						null);

				ImageView imgCover = (ImageView) convertView
						.findViewById(R.id.imgCover);
				TextView tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				CheckBox ckbMultiSelect = (CheckBox) convertView
						.findViewById(R.id.ckbMultiSelect);
				holder = new ViewHolder();
				holder.tvTitle = tvTitle;
				holder.imgCover = imgCover;
				holder.ckbMultiSelect = ckbMultiSelect;
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			final SimilarArtistItem similar = Similarlist.get(position);

			// The multi-select checkbox of the shared row layout is always hidden in this list.
			holder.ckbMultiSelect.setVisibility(View.GONE);
			holder.tvTitle.setText(similar.getArtist().ArtistName);
			Bitmap cover = similar.getCover();
			// The cover view is tagged with the artist its row shows. A row already waiting for
			// this artist's cover starts no second download, a reused row shows the placeholder
			// until its own cover comes, and a download lands only on a row still showing its
			// artist.
			boolean waiting = holder.imgCover.getTag() == similar;
			holder.imgCover.setTag(similar);
			if (cover == null && !waiting) {
				holder.imgCover.setImageResource(R.drawable.nocover);
				final ViewHolder holder1 = holder;
				// The download runs on its own thread. LazyLoad receives the artist's cover file
				// name, the nocover resource and the current network flag.
				new Thread(new Runnable() {

					@Override
					public void run() {
						final Bitmap bitmap = LazyLoad.loadBitmap(
								"http://images.gs-cdn.net/static/artists/120_"
										+ similar.getArtist().CoverArtFilename,
								getActivity(), R.drawable.nocover, isNetworkAvailable());
						// Storing the bitmap on the item makes the next bind of this position take
						// the cover != null branch instead of downloading again. set writes the
						// same object back at its position.
						similar.setCover(bitmap);
						Similarlist.set(position, similar);
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (holder1.imgCover.getTag() == similar)
									holder1.imgCover
											.setImageBitmap(bitmap);
							}
						});
					}
				}).start();
			} else if (cover != null)
				holder.imgCover.setImageBitmap(similar.getCover());
			return convertView;
		}

		@Override
		public int getCount() {
			// Counts the shared artists list directly, so items added there appear after
			// notifyDataSetChanged.
			return Similarlist.size();
		}

		@Override
		public Object getItem(int position) {
			return Similarlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, not artist ids.
			return position;
		}

		class ViewHolder {
			public TextView tvTitle;
			public ImageView imgCover;
			public CheckBox ckbMultiSelect;
		}
	}

	/**
	 * Receives the bound MediaService, starts the similar-artist fetch, and replays the current
	 * playback state into the mini player.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder serviceBinder) {

			MediaServiceBinder binder = (MediaServiceBinder) serviceBinder;
			mService = binder.getService();
			// Registering as the client lets the service call this fragment's IMediaService
			// methods.
			mService.setClient(SimilarArtistFragment.this);
			// getSimilarArtist runs on a worker thread. The list is filled there and handed to the
			// views through the handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					GetSimilarArtistResponse result = mService.getSimilarArtist(artist_id);
					// A null result leaves artists unchanged, but the UI runnable still runs and
					// hides the loading block over whatever the list holds.
					if (result != null) {
						for (SimilarArtists similar : result.result.SimilarArtists) {
							SimilarArtistItem item = new SimilarArtistItem();
							item.setArtist(similar);
							artists.add(item);
						}
					}

					handler.post(new Runnable() {

						@Override
						public void run() {
							// The adapter is created once and wraps artists itself, so on a later
							// connection only notifyDataSetChanged is needed.
							if (listViewAdapter == null)
								listViewAdapter = new SearchAdapter(getActivity(), R.layout.list_item, artists);

							pbHeaderProgress.Stop();
							pbHeaderProgress.setVisibility(View.GONE);
							linlaHeaderProgress.setVisibility(View.GONE);
							if (list.getAdapter() == null)
								list.setAdapter(listViewAdapter);
							else
								listViewAdapter.notifyDataSetChanged();
						}
					});
				}
			}).start();

			if (mService.CurrentSong != null) {
				try {
					tvMediaArtist.setText(mService.CurrentSong
							.getArtistName());
					tvMediaTitle.setText(mService.CurrentSong
							.getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mService.getState() == State.Playing)
				btnMiniPausePlay.setImageResource((THEME == R.style.AppBaseTheme) ? R.drawable.ic_action_pause_wid : R.drawable.ic_action_pause_dark);
			else
				btnMiniPausePlay.setImageResource((THEME == R.style.AppBaseTheme) ? R.drawable.ic_action_play_wid : R.drawable.ic_action_play_dark);

			if (mService.XSCover != null) {
				try {
					UpdateMiniPlayerCoverArt(mService.XSCover);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Left empty, so mService keeps its last value after a disconnect.
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	@Override
	public void PlaylistUpdated() {

		if (mService != null && mService.PlaylistSongs != null) {
			QueueSongsAdapter = new SongsAdapter(getActivity().getApplicationContext(), R.layout.list_item, mService.PlaylistSongs);
			QueueDrawerList.setAdapter(QueueSongsAdapter);
		}
	}

	/**
	 * Shows Song rows, title and artist, in radio_item layouts for the playlist, queue and radio
	 * drawers. It reads the list passed in, which in each use here is one of the service's own
	 * lists.
	 */
	private class SongsAdapter extends BaseAdapter {
		private ArrayList<Song> songlist;
		private LayoutInflater inflator = null;

		public SongsAdapter(Context context, int resource, ArrayList<Song> songlist) {
			this.songlist = songlist;
			inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.radio_item, null);
				TextView TitleText = (TextView) convertView.findViewById(R.id.tvTitle);
				TextView ArtistAlbum = (TextView) convertView.findViewById(R.id.tvArtistAndAlbum);
				ImageView imgMenus = (ImageView) convertView.findViewById(R.id.imgMenu);
				LinearLayout llBackground = (LinearLayout) convertView.findViewById(R.id.llBackground);
				holder = new ViewHolder();
				holder.title = TitleText;
				holder.ArtistAlbum = ArtistAlbum;
				holder.imgMenu = imgMenus;
				holder.llBackground = llBackground;

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			Song song = songlist.get(position);
			// The menu icon is tagged with the row's current song, so a tap on a recycled row logs
			// the song that row shows now.
			holder.imgMenu.setTag(song);
			holder.title.setText(song.getTitle());

			holder.ArtistAlbum.setText(song.getArtistName());
			
			// Colors and the overflow icon are reapplied on every bind, so a recycled row follows
			// the theme just like a new one.
			holder.title.setTextColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
			holder.ArtistAlbum.setTextColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.ExpandGroupBackground) : getResources().getColor(R.color.light_gray));
			holder.llBackground.setBackgroundColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
			holder.imgMenu.setImageResource((THEME == R.style.AppBaseTheme) ? R.drawable.abc_ic_menu_moreoverflow_normal_holo_light : R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);
			holder.imgMenu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView view = (ImageView) v;
					Log.e(TAG, ((Song) view.getTag()).getTitle());
				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return songlist.size();
		}

		@Override
		public Object getItem(int position) {
			return songlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			public TextView ArtistAlbum;
			public TextView title;
			public ImageView imgMenu;
			private LinearLayout llBackground;
		}
	}

	/**
	 * Orders channels by Tag with String.compareTo, which is case-sensitive: "Rock" sorts before
	 * "jazz" because capital letters come first.
	 */
	public class RadioSorter implements Comparator<GetTopLevelTags.TagInfo> {

		@Override
		public int compare(GetTopLevelTags.TagInfo o1, GetTopLevelTags.TagInfo o2) {
			return o1.Tag.compareTo(o2.Tag);
		}
	}

	/**
	 * Opens ArtistActivity for the tapped similar artist, passing the name and id under the same
	 * extra keys this fragment's onCreate reads. The position indexes artists directly because
	 * SearchAdapter shows that list in order.
	 */
	private AdapterView.OnItemClickListener lvSongs_click = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			SimilarArtists artist = artists.get(position).getArtist();
			Intent intent = new Intent();
			intent.setClass(getActivity(), ArtistActivity.class);
			intent.putExtra("artist_name", artist.ArtistName);
			intent.putExtra("artist_id", artist.ArtistID);
			startActivity(intent);
		}
	};

	/**
	 * The three toggles act as one choice: checking one unchecks the other two, whose listeners
	 * ignore the false value. Playlist shows the shared song drawer without the clear-queue
	 * button.
	 */
	private OnCheckedChangeListener tgbPlaylist_CheckedChange = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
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
	 * Queue shows the same drawer as playlist, plus the clear-queue button.
	 */
	private OnCheckedChangeListener tgbQueue_CheckedChange = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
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

	private OnCheckedChangeListener tgbRadio_CheckedChange = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// With radio songs already loaded, shows them and sets the title to the current
			// station. With none, it shows the station list instead.
			if (isChecked) {
				if (mService.RadioVisibleSongs.size() > 0) {
					tvClearQueue.setVisibility(View.GONE);
					RadioQueueLayout.setVisibility(View.VISIBLE);
					RadioChannelList.setVisibility(View.GONE);
					QueueDrawerList.setVisibility(View.GONE);
					mActionBar.setTitle(mService.getCurrentRadio());
					tgbPlaylist.setChecked(false);
					tgbQueue.setChecked(false);
					RadioSongsAdapter = new SongsAdapter(getActivity(), R.layout.list_item, mService.RadioVisibleSongs);
					// The adapter swap is posted, so it runs on a later pass of the UI thread
					// rather than inside the check-change callback.
					handler.post(new Runnable() {
						@Override
						public void run() {
							RadioQueueList.setAdapter(RadioSongsAdapter);
						}
					});
				} else {
					Log.d(TAG, "Radio");
					tvClearQueue.setVisibility(View.GONE);
					RadioChannelList.setVisibility(View.VISIBLE);
					RadioQueueLayout.setVisibility(View.GONE);
					QueueDrawerList.setVisibility(View.GONE);
					tgbPlaylist.setChecked(false);
					tgbQueue.setChecked(false);
					// Stations are fetched off the UI thread once and kept on the service. Later
					// toggles reuse them and only sort and bind.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (mService.RadioStations == null)
								mService.RadioStations = mService.getRadioStations();
							if (mService.RadioStations != null)
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Sorting happens on the UI thread just before binding and
										// reorders the service's list in place.
										Collections.sort(mService.RadioStations, new RadioSorter());
										RadioChannelListAdapter adapter = new RadioChannelListAdapter(getActivity(), 0, mService.RadioStations);
										RadioChannelList.setAdapter(adapter);
									}
								});
						}
					}).start();
				}
			}
		}
	};

	private AdapterView.OnItemClickListener Queuelv_click = new AdapterView.OnItemClickListener() {
		// Plays the tapped row from whichever list the drawer shows, chosen by which toggle is
		// checked; with neither checked, the tap does nothing. An empty list is skipped. The song
		// text updates at once while the cover is fetched on a worker thread.
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Log.d(TAG, "index2: " + position);

			if (tgbPlaylist.isChecked()) {
				if (mService.PlaylistSongs.size() > 0) {
					final Song s = mService.PlaylistSongs.get(position);
					// StartSong also receives the position, and the play type set next tells the
					// service which list that position belongs to.
					mService.StartSong(s, position);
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
			} else if (tgbQueue.isChecked()) {
				if (mService.QueueSongs.size() > 0) {
					final Song s = mService.QueueSongs.get(position);
					mService.StartSong(s, position);
					mService.setPlayType(PlayType.Queue);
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
		}
	};
	private AdapterView.OnItemClickListener RadioQueuelv_click = new AdapterView.OnItemClickListener() {
		// Follows the same flow as the queue drawer for the radio list, setting the play type to
		// Radio.
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Log.d(TAG, "index2: " + position);
			if (mService.RadioVisibleSongs.size() > 0) {
				final Song s = mService.RadioVisibleSongs.get(position);
				mService.StartSong(s, position);
				mService.setPlayType(PlayType.Radio);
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
	};
	private OnClickListener btnMiniPausePlay_Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Switches only between Paused and Playing; in any other state a tap does nothing. The
			// icon is left for StateChanged to update.
			if (mService.getState() == State.Paused)
				mService.StartPlayer();
			else if (mService.getState() == State.Playing)
				mService.PausePlayer();
		}
	};
	private OnClickListener btnMiniNext_Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing without a bound service.
			if (mService != null)
				mService.NextSong();
		}
	};

	private OnClickListener llMiniPlayer_Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), PlayerActivity.class);
			// REORDER_TO_FRONT brings an existing PlayerActivity forward instead of stacking a new
			// one.
			intent
					.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	};
	private OnClickListener tvClearQueue_Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clears the service's queue, then rebuilds the queue drawer over the now-empty list.
			mService.clearQueue();
			QueueListUpdated();
		}
	};
	private OnClickListener tvChangeStation_Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Emptying the visible radio songs returns to the station list, and the next radio
			// toggle also finds the list empty and shows stations.
			mService.RadioVisibleSongs.clear();
			RadioQueueLayout.setVisibility(View.GONE);
			RadioChannelList.setVisibility(View.VISIBLE);
		}
	};

	private AdapterView.OnItemClickListener RadioChannellv_click = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			RadioQueueLayout.setVisibility(View.VISIBLE);
			RadioChannelList.setVisibility(View.GONE);
			TextView text;
			// the clicked row is either the label itself or a layout wrapping it
			try {
				text = (TextView) v;
			} catch (Exception e) {
				LinearLayout lay = (LinearLayout) v;
				text = (TextView) lay.getChildAt(0);
			}
			final GetTopLevelTags.TagInfo tf = (GetTopLevelTags.TagInfo) text.getTag();
			// A row with no TagInfo leaves the queue view showing but selects nothing.
			if (tf != null) {
				// If setting the station throws, the view switch is undone and a toast asks the
				// user to wait for the radio channel.
				try {
					mService.setCurrentRadio(tf.Tag);
					mActionBar.setTitle(mService.getCurrentRadio());
				} catch (Exception e) {
					RadioQueueLayout.setVisibility(View.GONE);
					RadioChannelList.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), getResources().getString(R.string.toastWaitForRadioChannel),
							Toast.LENGTH_SHORT).show();
					return;
				}
				Log.e(TAG, "" + tf.TagID);
				// The station's songs are fetched on a worker thread. pi is only logged; the
				// adapter is built over the service's RadioVisibleSongs list.
				new Thread(new Runnable() {
					@Override
					public void run() {
						GetPageInfoByIDType.PageInfo pi = mService.getRadio(tf.TagID);
						Log.e(TAG, "number of songs in channel: " + pi.Name + " : " + pi.Data.Songs.size());
						RadioSongsAdapter = new SongsAdapter(getActivity().getApplicationContext(), R.layout.list_item, mService.RadioVisibleSongs);
						handler.post(new Runnable() {
							@Override
							public void run() {
								RadioQueueList.setAdapter(RadioSongsAdapter);
								tvClearQueue.setVisibility(View.GONE);
							}
						});
					}
				}).start();
			}
		}
	};

	@Override
	public void DataCollected() {

	}

	@Override
	public void RadioListUpdated() {
		RadioSongsAdapter = new SongsAdapter(getActivity(), R.layout.list_item, mService.RadioVisibleSongs);
		handler.post(new Runnable() {
			@Override
			public void run() {
				RadioQueueList.setAdapter(RadioSongsAdapter);
			}
		});
	}

	@Override
	public void QueueListUpdated() {
		QueueSongsAdapter = new SongsAdapter(getActivity(), R.layout.list_item, mService.QueueSongs);
		QueueDrawerList.setAdapter(QueueSongsAdapter);
	}

	@Override
	public void SongChanged() {
		tvMediaTitle.setText(mService.CurrentSong.getTitle());
		tvMediaArtist.setText(mService.CurrentSong.getArtistName());
	}

	@Override
	public void OnBuffertChange(final int value, final int total) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mProgress.setSecondaryProgress((total / 100) * value);
			}
		});
	}

	@Override
	public void OnSeekBarUpdating(final int value, final int maxValue) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				tvMediaPosAndDur.setText(new StringBuilder().append(Converters.ParseTime(value)).append("/")
								.append(Converters.ParseTime(maxValue)).toString());
				mProgress.setMax(maxValue);
				mProgress.setProgress(value);
			}
		});
	}

	@Override
	public void CoverDownloaded() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				UpdateMiniPlayerCoverArt(mService.XSCover);
			}
		});
	}

	@Override
	public void StateChanged() {
		if (mService.getState() == State.Playing)
			btnMiniPausePlay.setImageResource((THEME == R.style.AppBaseTheme) ? R.drawable.ic_action_pause_wid : R.drawable.ic_action_pause_dark);
		else
			btnMiniPausePlay.setImageResource((THEME == R.style.AppBaseTheme) ? R.drawable.ic_action_play_wid : R.drawable.ic_action_play_dark);

		if (mService.getState() == State.Stopped) {
			if (IsMiniPlayerOpen) {
				Animation mMiniPlayerAnimation = new MiniPlayerAnimation(false);
				mMiniPlayerAnimation.setDuration(400);
				IsMiniPlayerOpen = false;
			}
		} else if (!IsMiniPlayerOpen) {
			Animation mMiniPlayerAnimation = new MiniPlayerAnimation(true);
			mMiniPlayerAnimation.setDuration(400);
			IsMiniPlayerOpen = true;
		}
	}

	@Override
	public void LocalPlaylistsLoaded() {
	}

	/**
	 * Resizes llMiniPlayer: opening grows its height from 0 toward 500 dp, and closing shrinks it
	 * from 500 dp toward 0.
	 */
	class MiniPlayerAnimation extends Animation {
		private boolean AnimOpen = true;

		public MiniPlayerAnimation(boolean open) {
			AnimOpen = open;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// Halfway through, with interpolatedTime 0.5, newHeight is Dip(250); opening sets that
			// height, and closing sets Dip(500) minus it.
			int newHeight = Dip(Math.round(500 * interpolatedTime));
			LayoutParams layoutParams = llMiniPlayer.getLayoutParams();
			if (!AnimOpen) {
				// When closing, the height is only lowered, never raised, so a bar already shorter
				// than the target keeps its height.
				if (layoutParams.height >= Dip(500) - newHeight) {
					layoutParams.height = Dip(500) - newHeight;
					Log.e(TAG, "" + (Dip(500) - newHeight));
				}
			} else {
				layoutParams.height = newHeight;
				Log.e(TAG, "" + newHeight);
			}
			llMiniPlayer.setLayoutParams(layoutParams);
			llMiniPlayer.invalidate();
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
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
	@Override
	public void CastServiceConnected() {
		
	}
	@Override
	public void CastButtonVisible(boolean value) {
		
	}
	/**
	 * Lists station names, and each label carries its TagInfo as its tag for RadioChannellv_click
	 * to read.
	 */
	class RadioChannelListAdapter extends ArrayAdapter<GetTopLevelTags.TagInfo> {
		private List<GetTopLevelTags.TagInfo> channelList;
		private LayoutInflater inflator = null;

		public RadioChannelListAdapter(Context context, int resource, List<GetTopLevelTags.TagInfo> channels) {
			super(context, resource, channels);
			this.channelList = channels;
			inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.radio_channel_list_item, null);
				TextView TitleText = (TextView) convertView.findViewById(R.id.tbRadioName);
				holder = new ViewHolder();
				holder.title = TitleText;
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			GetTopLevelTags.TagInfo RadioInfo = channelList.get(position);
			holder.title.setTag(RadioInfo);
			holder.title.setText(RadioInfo.Tag);
			return convertView;
		}

		private class ViewHolder {
			public TextView title;
		}
	}
	/**
	 * Wraps the support action bar. The constructor requires the host activity to be an
	 * ActionBarActivity.
	 */
	private class ActionBarHelper {
		private final ActionBar mActionBar;
		private CharSequence mDrawerTitle;
		private CharSequence mTitle;

		public ActionBarHelper() {
			mActionBar = ((ActionBarActivity) getActivity())
					.getSupportActionBar();
		}

		public void init() {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			// Both titles start as the activity title, and setTitle later changes only the
			// closed-drawer title.
			mTitle = mDrawerTitle = getActivity().getTitle();
		}

		/**
		 * Restores the title last set through setTitle, while onDrawerOpened shows the activity's
		 * original title.
		 */
		public void onDrawerClosed() {
			Log.e("TAG", "Closed");
			mActionBar.setTitle(mTitle);
		}

		public void onDrawerOpened() {
			Log.e("TAG", "Opened");
			mActionBar.setTitle(mDrawerTitle);
		}

		public void setTitle(CharSequence title) {
			mTitle = title;
			mActionBar.setTitle(title);
		}
	}
	private ActionBarHelper createActionBarHelper() {
		return new ActionBarHelper();
	}
}
