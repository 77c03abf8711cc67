/*
 * Runs the app's main screen: it binds to MediaService, mirrors the service's playback in a mini
 * player, and lets the user switch a drawer list between the play queue, the current playlist and
 * the radio stations. Playlists held by the service are listed, renamed, deleted, synced with the
 * account and extended through PopupWindows and Dialogs that are built fresh each time they are
 * opened. Server and service calls run on plain Threads and hand their view changes back through
 * the Handler h, created in onCreate, or through runOnUiThread. The service calls back through the
 * IMediaService methods near the end for state, song, cover, progress and list changes, and the
 * search view's listeners fetch autocomplete suggestions and open SongsActivity or ArtistActivity.
 * Code that touches mService needs it bound first, because the field stays null until
 * onServiceConnected runs; the light or dark look of every view comes from the static THEME chosen
 * in onCreate.
 */
package com.app.groovemobile;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.app.groovemobile.classes.Account;
import com.app.groovemobile.classes.AccountInfo;
import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.classes.CacheItem;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.connection.ApiHandles;
import com.app.groovemobile.connection.ReportConnection;
import com.app.groovemobile.connection.Updater;
import com.app.groovemobile.methods.GetAutoCompleteEx.GetAutoCompleteSeperator;
import com.app.groovemobile.methods.GetAutoCompleteEx.getAutoCompleteBase;
import com.app.groovemobile.methods.GetAutoCompleteEx;
import com.app.groovemobile.methods.GetUserPlaylists;
import com.app.groovemobile.methods.UserAddToPlaylist;
import com.app.groovemobile.methods.UserCreatePlaylist.CreatePlaylistResponse;
import com.app.groovemobile.methods.UserCreatePlaylist;
import com.app.groovemobile.methods.UserDeletePlaylist.UserDeletePlaylistResponse;
import com.app.groovemobile.methods.UserDeletePlaylist;
import com.app.groovemobile.methods.UserEmailAvailable;
import com.app.groovemobile.methods.UserForgotPassword;
import com.app.groovemobile.methods.UserGetFavorites;
import com.app.groovemobile.methods.UserGetFollow;
import com.app.groovemobile.methods.UserRegister;
import com.app.groovemobile.methods.UserRenamePlaylist.UserRenamePlaylistResponse;
import com.app.groovemobile.methods.UserRenamePlaylist;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService.PlayType;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.utils.Converters;
import com.app.groovemobile.utils.Installation;
import com.app.groovemobile.utils.LazyLoad;
import com.app.groovemobile.utils.UnCategorizedUtils;
import com.app.groovemobile.views.SearchViewCustom.OnQueryTextListener;
import com.app.groovemobile.views.SearchViewCustom.OnSuggestionListener;
import com.app.groovemobile.views.SearchViewCustom;
import com.galvetro.grooveshark.API.Functions.AuthenticateUserEx;
import com.galvetro.grooveshark.API.Functions.GetTopLevelTags.TagInfo;
import com.galvetro.grooveshark.API.Functions.GetTopLevelTags;
import com.galvetro.grooveshark.API.Functions.SearchArtist;
import com.groove.mobile.classes.ExpandListChild;
import com.groove.mobile.classes.Songs;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hosts the main screen: a left navigation drawer, a right drawer with the queue, radio and
 * playlist lists, and a mini player. It binds to MediaService when its view is created.
 *
 * Playlist screen fragment that owns the playlist action popups and the rename dialog. It also
 * listens for search, suggestion, media service and drawer events.
 *
 * Lists the local playlists held by MediaService and offers rename and delete popups. It also
 * checks for app updates. Work on the server is done on worker threads, and UI changes are posted
 * back through h.
 *
 * Fragment that shows the account dialogs (log in, register, reset password) and the playlist sync
 * dialog. Every dialog picks light or dark colours and backgrounds from THEME.
 *
 * Fragment showing the user's account and playlists; it implements the search, media service and
 * drawer listener interfaces.
 *
 * Fragment showing the queue, playlist and radio songs, with popups to add one song, or several
 * when multi is set, to a local or an account playlist.
 */
public class PlayListFragment extends Fragment implements SearchViewCustom.OnQueryTextListener,
        SearchViewCustom.OnSuggestionListener, IMediaService, DrawerLayout.DrawerListener {
    // Define the main theme
    /**
     * Static, so every instance and the play/pause icon choices read the last theme set in
     * onCreate.
     *
     * Every colour and icon choice below compares against AppBaseTheme: that theme gets the light
     * variants and any other value gets the dark ones. Set it before the view is created, because
     * the choice is made only once, in onCreateView.
     *
     * Static, so the theme choice is shared by every instance. The popups compare it with
     * AppBaseTheme to pick light or dark backgrounds.
     *
     * Static, so every instance shares it. AppBaseTheme selects the light colours; any other value
     * selects the dark ones.
     *
     * Static, so one value is shared by every instance. AppBaseTheme selects the light resources;
     * any other value selects the dark ones.
     *
     * Static, so a change here applies to every instance and to all adapters that read it.
     */
    public static int THEME = R.style.AppBaseTheme;
    /**
     * Built in onCreateView by createActionBarHelper; it swaps the action bar title as the drawer
     * opens and closes, and the radio handlers null-check it before storing the station name as
     * the title.
     */
    private ActionBarHelper mActionBar;
    /**
     * Created once, in GotDeepSettings, with the service IP; CheckForUpdates and
     * ShowReleaseNotePopup read it, so both depend on GotDeepSettings having run first.
     */
    private Updater u;
    /**
     * Taken from the media route menu item in onCreateOptionsMenu, so it is null until the menu
     * exists; the route setup is therefore attempted in onCreateOptionsMenu, onServiceConnected
     * and CastServiceConnected, each inside a try block.
     */
    CustomMediaRouteActionProvider mediaRouteActionProvider;
    /**
     * Replaced by a new MySuggestionAdapter on each autocomplete response in onQueryTextChange and
     * handed to searchView; onSuggestionClick reads items back through the search view's adapter
     * by position.
     */
    MySuggestionAdapter adapter;
    /**
     * The action view of the search menu item, assigned in onCreateOptionsMenu; this fragment is
     * registered as both its query listener and its suggestion listener.
     */
    SearchViewCustom searchView;
    /**
     * START holds the left navigation list (listView); the action bar's right toggle opens and
     * closes the END drawer.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Handles the home button for the drawer; onOptionsItemSelected and onConfigurationChanged
     * both forward to it.
     */
    private SherlockActionBarDrawerToggle mDrawerToggle;
    /**
     * The drawer order here is what lv_click relies on: position 0 is Player, 1 Search, 2
     * Playlists, 3 Settings, 4 About.
     *
     * These labels are overwritten from string resources in onCreateView at indexes 0 to 4, so the
     * array must keep exactly five entries in this order.
     */
    private String[] items = { "Player", "Search", "Playlists", "Settings",
			"About" };
    /**
     * Initial rows for RadioChannelList, set in onCreateView. Until the server's stations replace
     * this adapter, a tapped row carries no TagInfo tag, so RadioChannellv_click ends in its catch
     * block and shows the wait-for-channel toast.
     */
    private String[] radioChannelNames = { "Pop", "Classic Rock", "Punk", "Jazz",
			"Dubstep", "R&B", "Trance", "Reggae", "Metal", "Oldies" };
    // Used for Logging
    // Debugging
    public String TAG = "PlayListFragment";
    /**
     * Created in onCreate on the thread that creates the fragment, the UI thread, so runnables
     * posted from worker threads run there; setRetainInstance keeps the same Handler across
     * configuration changes.
     */
    private Handler h;
    /**
     * Left drawer navigation list; its click handler is lv_click.
     */
    private ListView listView;
    /**
     * Shared by the queue and playlist tabs: QueueListUpdated and PlaylistUpdated each replace its
     * adapter with a SongsAdapter over QueueSongs or PlaylistSongs, and Queuelv_click checks the
     * toggle buttons to decide which list a row position indexes.
     */
    private ListView QueueDrawerList;
    /**
     * Shows the songs of the chosen station; the radio handlers switch the visibility of
     * RadioQueueLayout and RadioChannelList so either the station list or the station songs are
     * visible.
     */
    private ListView RadioQueueList;
    private ListView RadioChannelList;
    /**
     * Recreated, not updated, whenever the radio songs change; it wraps the service's
     * RadioVisibleSongs list itself.
     */
    private SongsAdapter RadioSongsAdapter;
    private LinearLayout RadioQueueLayout;
    /**
     * Serves both the queue and the playlist tab, whichever set it last.
     */
    private SongsAdapter QueueSongsAdapter;
    private ListView lvLocalPlaylists;
    /**
     * Rebuilt by UpdatePlaylistView over mService.getPlaylists() each time the playlists change;
     * when the list becomes empty the existing instance is cleared instead.
     */
    private PlaylistListAdapter LocalPlayListAdapter; // Adapters for Local Playlists
    /*
     * User Playlists
     */
    private PrivatePlaylistListAdapter PrivatePlaylistAdapter;
    // Customer layout of miniplayer that will open up when a song is being
    // played
    private LinearLayout llMiniPlayer;
    /**
     * Its icon is set to pause while the service is Playing and to play otherwise, in onResume,
     * onServiceConnected and StateChanged.
     */
    private ImageView btnMiniPausePlay;
    private ImageView btnMiniNext;
    /**
     * Title and artist of the song the service is on; the row click handlers set them at once and
     * SongChanged sets them from the service's CurrentSong.
     */
    private TextView tvMediaTitle;
    private TextView tvMediaArtist;
    //Service
    // Member fields
    private MediaService mService = null;
    // Layout Views
    private ImageView imgCover;
    /**
     * Measured once in onCreateView from the default display; the dialogs and popups use
     * screenWidth - 75 pixels as their width, for example 1005 px on a 1080 px wide screen.
     */
    private int screenWidth = 0;
    /**
     * Passed on to Updater.DownloadUpdate together with the width.
     */
    private int screenHeight = 0;
	/**
	 * The same Installation id as UserID, read again in onCreateView; it goes out with the usage
	 * report and the update download.
	 */
	private String installation_id;
	/**
	 * Starts at 0 and is replaced by the value UpdateServerStat returns on a worker thread; most
	 * activity Intents here carry it as the UIndex extra, so intents sent before that report
	 * returns carry 0.
	 */
	private int UserIndex = 0;
	/**
	 * The per-install id from onCreate, sent as the id extra to PreferencesActivity; the account's
	 * user id is kept in the service instead (getUserID).
	 */
	String UserID;
	/**
	 * Filled only by LoadLocalPlayList, which clears it first and then passes it to
	 * mService.setPlaylists.
	 */
	private ArrayList<AwesomePlaylist> LocalplaylistArray = new ArrayList<AwesomePlaylist>();
	/**
	 * Visible only on the queue tab; the playlist and radio handlers hide it.
	 */
	private TextView tvClearQueue;
	/**
	 * The five account counters start as ? and are filled by LogIn and SyncPlaylists through
	 * intToKFormat; Logout resets them to ?.
	 */
	private TextView tvSongCount;
	private TextView tvPlaylistCount;
	/**
	 * Full and compact account panels; tapping either profile picture swaps which one is visible,
	 * both start hidden, and a successful login shows the compact one.
	 */
	private LinearLayout llAccountInfoHolder;
	/**
	 * Both sync icons start INVISIBLE and are shown after a successful login, so SyncPlaylists is
	 * reachable from them only while logged in.
	 */
	private ImageView imgSyncPlaylist;
	private ImageView imgSyncPlaylistCompact;
	/**
	 * SyncPlaylists dismisses this menu if the field is set, right after starting its worker
	 * thread.
	 */
	private PopupWindow pwAccountMenu;
	private LinearLayout llAccountInfoHolderCompact;
	private ImageView imgAccountMenuCompact;
	private TextView tvAccountNameCompact;
	private ListView rightList;
	/*
	 * Grooveshark Account
	 */
	private Account GsAccount;
	/**
	 * Started by the syncing dialog's show listener; it posts a single status update of the sync
	 * counters.
	 */
	private Thread mSyncUpdatingThread;
	/**
	 * Records whether the mini player was last animated open, so StateChanged starts an animation
	 * only when the service state crosses between Stopped and any other state.
	 */
	private boolean IsMiniPlayerOpen = false;
	private TextView tvChangeStation;
	private TextView tvMediaPosAndDur;
	/**
	 * Set once a server message dialog is shown, so GotDeepSettings shows at most one message per
	 * fragment instance.
	 */
	private boolean isMessageShowing = false;
	private ImageView imgProfilePicture;
	private TextView tvFollowingCount;
	private TextView tvFollowersCount;
	private TextView tvFavoritesCount;
	/*
	 * Tells us weather our playlist and the server one are in sync
	 */
	private boolean isAccountOutOfSync = false;
	private ImageView imgAccountMenu;
	/**
	 * Each popup field holds only the most recent window or dialog: its Show method replaces it
	 * every time, and the handlers dismiss whatever instance the field holds when they run.
	 */
	private PopupWindow pwMenuPlaylist;
	private PopupWindow pwMenuSongs;
	private PopupWindow pwDeleteQuestion;
	private PopupWindow pwMenuDropdown;
	private Dialog pwNewPlayList;
	private PopupWindow pwAddTo;
	private PopupWindow pwNewUpdate;
	/**	
	 * For registering a new account
	 */
	private Dialog pwCreateAccount;
	/**
	 * For logging in
	 */
	private Dialog pwLogin;
	private PopupWindow pwAddToType;
	private Dialog pwRename;
	private PopupWindow pwResetPw;
	/**
	 * Shared by ShowNewList_Popup and ShowNewPrivateList_Popup2; whichever ran last owns the
	 * field.
	 */
	private Dialog pwCreatePlaylist;
	private PopupWindow pwDeletePrivatePlaylist;
	private PopupWindow pwMenuPrivatePlaylist;
	private Dialog pwRenamePrivatePlaylist;
	private PopupWindow pwReleaseNote;
	/**
	 * Synchronizing Dialog 
	 */
	private Dialog diaSyncing;
	/**
	 * Action view of the right toggle menu item; clicking it opens or closes the END drawer.
	 */
	private LinearLayout ToggleRightMenuButton;
	private LinearLayout llToggleArea;
	private Menu menu;
	private ImageView imgProfilePictureCompact;
	/**
	 * The three toggles act as one choice: checking one unchecks the other two in its listener,
	 * and the click and add handlers read them to decide which service list a row position belongs
	 * to.
	 */
	private ToggleButton tgbQueue;
	// When checked, the user has opened Radio
	private ToggleButton tgbRadio;
	private ToggleButton tgbPlaylist;
	
	private SuggestionsAdapter mSuggestionsAdapter;
    /**
     * Rows for the search-suggestion cursor. CursorAdapter needs the _ID column, and
     * SuggestionsAdapter reads the text from SUGGEST_COLUMN_TEXT_1, so neither may be dropped or
     * renamed.
     *
     * CursorAdapter requires the "_id" column. The other names follow the search suggestion column
     * conventions.
     */
    private static final String[] COLUMNS = {
        BaseColumns._ID,
        SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_TEXT_2,
        "suggest_int_1"};

    /**
     * Keeps two titles for the support action bar: mTitle shows while the drawer is closed and
     * mDrawerTitle while it is open. The fragment's onDrawerOpened and onDrawerClosed forward
     * here.
     */
    private class ActionBarHelper {
        /**
         * Null when the host has no support action bar; init and both drawer callbacks then return
         * early, while setTitle still stores the title.
         */
        private final ActionBar mActionBar;
        private CharSequence mDrawerTitle;
        private CharSequence mTitle;
		
        /**
         * Casts the host to ActionBarActivity, so it must be built while the fragment is attached
         * to one; getActivity() is null otherwise.
         *
         * This requires a host that is an ActionBarActivity; any other activity throws
         * ClassCastException. It must also be built while the fragment is attached.
         */
        private ActionBarHelper() {
            mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        }

        /**
         * Enables the home-as-up affordance so the drawer toggle receives the home button.
         */
        public void init() {
            if (mActionBar == null) {
                return;
            }
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            // Both titles start as the activity title. setTitle only changes mTitle, which appears
            // once the drawer closes.
            // Both titles start as the activity title, so opening or closing the drawer leaves
            // the title unchanged until setTitle is called.
            mTitle = mDrawerTitle = getActivity().getTitle();
        }

        /**
         * When the drawer is closed we restore the action bar title.
         */
        public void onDrawerClosed() {
            Log.e("TAG", "Closed");
            if (mActionBar == null) {
                return;
            }
            // mTitle may have changed while the drawer was open, for example to the station name
            // set by the radio handlers.
            mActionBar.setTitle(mTitle);
        }

        /**
         * When the drawer is open we set the action bar to a generic title.
         */
        public void onDrawerOpened() {
            if (mActionBar == null) {
                return;
            }
            mActionBar.setTitle(mDrawerTitle);
        }

        /**
         * The radio handlers pass the current station name here.
         */
        public void setTitle(CharSequence title) {
            mTitle = title;
        }
    }

    /**
     * Mini-player progress bar: OnSeekBarUpdating sets its max and progress, OnBuffertChange its
     * secondary progress.
     */
    private ProgressBar mProgress;

    /**
     * Shows each cursor row as a single simple_list_item_1 text line taken from
     * SUGGEST_COLUMN_TEXT_1.
     */
    private class SuggestionsAdapter extends CursorAdapter {

        public SuggestionsAdapter(Context context, Cursor c) {
            // Flags 0 means the adapter neither requeries nor watches the cursor; a new cursor
            // must be swapped in by the caller.
            // Flags 0 registers no content observer and never auto-requeries; the cursor is only
            // refreshed when it is swapped.
            super(context, c, 0);
        }
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            // One plain text row per suggestion; bindView casts the root view to TextView, which
            // fits simple_list_item_1.
            return inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
            final TextView tv = (TextView) view;
            // getColumnIndex gives -1 if the cursor lacks this column, so cursors must be built
            // with COLUMNS.
            // getColumnIndex returns -1 when the cursor has no SUGGEST_COLUMN_TEXT_1 column.
            final int textIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
            tv.setText(cursor.getString(textIndex));
		}
    }

    /**
     * Used with Collections.sort on mService.RadioStations before the station list is shown, in
     * the radio toggle handler and in onServiceConnected; sorting changes the service's list in
     * place.
     */
    public class RadioSorter implements Comparator<GetTopLevelTags.TagInfo>
    {
    	@Override
    	public int compare(GetTopLevelTags.TagInfo o1, GetTopLevelTags.TagInfo o2) {
	    	  // Radio stations are listed in the order of their Tag values.
	    	  // Channels are ordered by the natural compareTo of their Tag. A null Tag on o1 throws.
	    	  return o1.Tag.compareTo(o2.Tag);
    	}
    }
   
    /**
     * Shared by the full and compact account menu icons.
     */
    private View.OnClickListener imgAccountMenu_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ShowAccountMenu();
		}
    	
    };
    
    /**
     * Clears the service queue and then rebuilds the queue adapter through QueueListUpdated;
     * mService must already be bound when it is clicked.
     */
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
			// Emptying RadioVisibleSongs matters: tgbRadio_CheckedChange shows the station songs
			// instead of the station list whenever this list has entries.
			mService.RadioVisibleSongs.clear();
			RadioQueueLayout.setVisibility(View.GONE);
			RadioChannelList.setVisibility(View.VISIBLE);
		}
    };
    
    /**
     * Opens SongsActivity on the tapped playlist. The row position indexes
     * mService.getPlaylists(), the same list UpdatePlaylistView gives the adapter, and indexOf
     * gives back the first index holding that playlist.
     */
    private AdapterView.OnItemClickListener lvLocalPlaylists_click = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
          	 
			AwesomePlaylist pl = mService.getPlaylists().get(arg2);
			int index = mService.getPlaylists().indexOf(pl);
          		Intent intent = new Intent();
                intent.putExtra("view_playlist", index);

                // REORDER_TO_FRONT brings an existing SongsActivity to the front instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        		intent.setClass(getActivity(), SongsActivity.class)
        			.putExtra("UIndex", UserIndex);
        		startActivity(intent);

        }
     };

     /**
      * Shows the private playlist menu for the tapped row, using the position as an index into
      * mService.getPlaylists().
      */
     private AdapterView.OnItemClickListener lvPrivatePlaylists_click1 = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
              	 
                    AwesomePlaylist pl = mService.getPlaylists().get(arg2);
                    ShowPrivatePlaylistMenu2(pl);

            }
         };
         
         
        /**
         * Closes the drawers first, then routes by row position in the order of items.
         */
        private AdapterView.OnItemClickListener lv_click = new AdapterView.OnItemClickListener() {
        	 
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	Log.d(TAG, "index: " + position);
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
            		
            		// Started through the activity, so the result with request code 0 goes to the
            		// host activity's onActivityResult, not to this fragment.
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
            	else if(position == 4)
            	{
            		ShowAbout();
            	}

            }
        };
     
    /**
     * Only the checked transition does work: it hides the clear-queue text, unchecks the other two
     * toggles and then shows either the chosen station's songs or the station list.
     */
    private CompoundButton.OnCheckedChangeListener tgbRadio_CheckedChange = new CompoundButton.OnCheckedChangeListener()  {
    	 	    @Override
    	 	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	 	    	if(mService != null && isChecked)
    	 	    	{
            			tvClearQueue.setVisibility(View.GONE);

    	 	    		// Created here so the size check below never meets null.
    	 	    		if(mService.RadioVisibleSongs == null)
    	 	    		{
    	 	    			mService.RadioVisibleSongs = new ArrayList<Song>();
    	 	    		}
    	 	    		// A non-empty list means a station was already chosen, so its songs are
    	 	    		// shown again instead of the station list.
    	 	    		if(mService.RadioVisibleSongs.size() > 0)
    	 	    		{
    	 	    			RadioQueueLayout.setVisibility(View.VISIBLE);
    	 	    			RadioChannelList.setVisibility(View.GONE);
    	 	    			QueueDrawerList.setVisibility(View.GONE);

                			if(mActionBar != null)
                			mActionBar.setTitle(mService.getCurrentRadio());
    	 	    			
    	 	    			// Unchecking the other toggles runs their listeners, which do nothing
    	 	    			// on the unchecked transition.
    	 	    			tgbPlaylist.setChecked(false);
    	 	    			tgbQueue.setChecked(false);
    	 	    			// The adapter is built in a post, after this callback returns, and
    	 	    			// wraps the service's RadioVisibleSongs list.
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
    	 							// Stations are fetched once and kept on the service; later
    	 							// checks reuse mService.RadioStations.
    	 							if(mService.RadioStations == null)
    	 						    mService.RadioStations = mService.getRadioStations();
    	 							// When the fetch gives null, the list keeps its current
    	 							// adapter and the next check of the toggle tries again.
    	 							if(mService.RadioStations != null)
    	 							{
    	 								h.post(new Runnable() {
	 	 	    	 						public void run() {

    	 									// Sorts the service's list in place by Tag before it
    	 									// is wrapped in the adapter.
    	 									Collections.sort(mService.RadioStations, new RadioSorter());
	    	 								// The resource id is 0 because
	    	 								// RadioChannelListAdapter.getView inflates
	    	 								// radio_channel_list_item itself.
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
    	
        /**
         * Shows QueueDrawerList with the current playlist's songs; PlaylistUpdated swaps its
         * adapter to PlaylistSongs.
         */
        private CompoundButton.OnCheckedChangeListener tgbPlaylist_CheckedChange = new CompoundButton.OnCheckedChangeListener() {
        	 	    @Override
        	 	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	 	    	if(isChecked)
        	 	    	{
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
     * Uses the same list view as the playlist tab, refilled from QueueSongs by QueueListUpdated;
     * only this tab shows the clear-queue text.
     */
    private CompoundButton.OnCheckedChangeListener tgbQueue_CheckedChange = new CompoundButton.OnCheckedChangeListener() {
   	 	    @Override
   	 	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
   	 	    	if(isChecked)
   	 	    	{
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
         * Moves between the service's Paused and Playing states; in any other state the click does
         * nothing. The icon is not changed here; StateChanged sets it from the service state.
         */
        private View.OnClickListener btnMiniPausePlay_Click = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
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
    	
    	  /**
    	   * QueueDrawerList shows PlaylistSongs or QueueSongs, so the checked toggle decides which
    	   * list the position indexes; with neither toggle checked the click is ignored.
    	   */
    	  private AdapterView.OnItemClickListener Queuelv_click = new AdapterView.OnItemClickListener() {
    	        @Override
    	        public void onItemClick(AdapterView<?> parent, View v, int position,
    	                long id) {
    	            // selected item
    	            Log.d(TAG, "index2: " + position);
    	            if(tgbPlaylist.isChecked())
       	 	    	{
    	            	// The size check only guards an empty list; the position must match the
    	            	// list the adapter was built from.
    	            	if(mService.PlaylistSongs.size() > 0)
    	            	{
	    	            	final Song s = mService.PlaylistSongs.get(position);
	    	            	// StartSong gets the row position as the song's index, and setPlayType
	    	            	// then records which list that index refers to.
	    	            	mService.StartSong(s, position);
	    	            	mService.setPlayType(MediaService.PlayType.Playlist);
	    	            	Log.d(TAG, "ChangeState - Playlist");
    	                    // Title and artist are shown at once from the tapped song.
    	                    tvMediaTitle.setText(s.getTitle());
    	                    tvMediaArtist.setText(s.getArtistName());
    	        			// getCover runs on its own thread so the UI thread does not wait for
    	        			// it.
    	        			new Thread(new Runnable() {
    	        				public void run() {
    	                            mService.getCover(s);
    	        				}
    	        			}).start();
    	            	}
       	 	    	}
    	            else if(tgbQueue.isChecked())
    	            {
    	            	// Same steps as the playlist branch, indexing QueueSongs and setting
    	            	// PlayType.Queue.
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
    	    
   	        /**
   	         * Plays the tapped station song; RadioVisibleSongs is the list RadioSongsAdapter was
   	         * built over, so positions line up.
   	         */
   	        private AdapterView.OnItemClickListener RadioQueuelv_click = new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int position,
	                long id) {
	            // selected item
	            Log.d(TAG, "index2: " + position);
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

		
		 /**
		  * Tapping anywhere on the mini player opens PlayerActivity, brought to the front if it
		  * already exists.
		  */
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

    	/**
    	 * Shared by the full and compact sync icons.
    	 */
    	private View.OnClickListener imgSyncPlaylists_Click = new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {

        		SyncPlaylists();
    			
    		}
        	
        };

    /**
     * Holds the e-mail check progress animation; each check thread assigns it in a post on the UI
     * thread and stops it from the worker thread after the server answers.
     */
    AnimationDrawable ab = null;

    /**
     * Takes no arguments; the screen's state comes from preferences and the bound service.
     */
    public static Fragment newInstance()
    {
        return new PlayListFragment();
    }

    /**
     * True only when an active network exists and reports connected; LogIn passes the result to
     * LazyLoad.loadBitmap for the profile picture.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Picks THEME before super.onCreate, then creates the Handler, keeps the instance across
     * configuration changes, enables the options menu and reads the installation id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme preference defaults to Light, and only its length is tested: any
        // five-character value, such as Light, selects AppBaseTheme and every other value selects
        // DarkTheme.
        String mTheme = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(
                getString(R.string.pref_theme_key), "Light");
        if (mTheme.length() == 5)
        {
            THEME = R.style.AppBaseTheme;
        }
        else
        {
            THEME = R.style.DarkTheme;
        }
        super.onCreate(savedInstanceState);
        // Creating Handler
        h = new Handler();
        // A retained fragment keeps mService, h and the popup fields across rotation, and onCreate
        // is not called again for it.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        UserID = Installation.id(getActivity());
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * With the service already bound, re-registers this fragment as its client and refreshes
     * title, list, cover, play icon, playlists and mini player; otherwise it binds, and
     * onServiceConnected does that work. The add-to-playlist handlers also call onResume directly
     * to force this refresh.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (mService != null)
        {
            // Registers this fragment as the service's client again on every resume.
            mService.setClient(this);
            if (mService.CurrentSong != null)
            {
                // Each refresh step has its own try block, so a failure in one step leaves the
                // later ones running.
                try
                {
                    tvMediaArtist.setText(mService.CurrentSong.getArtistName());
                    tvMediaTitle.setText(mService.CurrentSong.getTitle());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            try
            {
                // Only the list for the current play type is refreshed; unlike onServiceConnected,
                // the toggle buttons are left as they are.
                if (mService.getPlayType() == MediaService.PlayType.Playlist)
                    PlaylistUpdated();
                else if (mService.getPlayType() == MediaService.PlayType.Queue)
                    QueueListUpdated();
                else if (mService.getPlayType() == MediaService.PlayType.Radio)
                    RadioListUpdated();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // XSCover is the service's latest cover bitmap; it is applied again, with the flip
            // animation, on each resume.
            if (mService.XSCover != null)
                try
                {
                    UpdateMiniPlayerCoverArt(mService.XSCover);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            if (mService.getState() == MediaService.State.Playing)
            {
                btnMiniPausePlay.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_pause_wid
                                                                               : R.drawable.ic_action_pause_dark);
            }
            else
            {
                btnMiniPausePlay.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_play_wid
                                                                               : R.drawable.ic_action_play_dark);
            }
            // Guarantees a non-null playlist list before UpdatePlaylistView reads its size.
            if (mService.getPlaylists() == null)
                mService.setPlaylists(new ArrayList<AwesomePlaylist>());
            UpdatePlaylistView();

            // Opens or closes the mini player to match the service state.
            StateChanged();
        }
        else
        {
            // Binds through the application context; onServiceConnected completes the setup once
            // the service is connected.
            Intent intent = new Intent(getActivity(), MediaService.class);
            getActivity().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Switches from the station list to the station songs, reads the TagInfo stored on the row's
     * title view, makes it the current radio and fetches its songs on a worker thread. Without a
     * usable tag it switches back and shows the wait-for-channel toast.
     */
    private AdapterView.OnItemClickListener RadioChannellv_click = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                RadioQueueLayout.setVisibility(View.VISIBLE);
                RadioChannelList.setVisibility(View.GONE);
                TextView t = null;
                // The clicked row is either the TextView itself or a LinearLayout whose first
                // child is the title; a failed cast lands in the catch, which takes the child.
                try
                {
                    t = (TextView) v;
                }
                catch (Exception ex)
                {
                    LinearLayout ll = (LinearLayout) v;
                    t = (TextView) ll.getChildAt(0);
                }
                // RadioChannelListAdapter puts the TagInfo on the title view; rows of the initial
                // string adapter carry no tag, so tf is null for them.
                final GetTopLevelTags.TagInfo tf = (GetTopLevelTags.TagInfo) t.getTag();
                try
                {
                    // A null tf throws on tf.Tag here and takes the catch path below, which
                    // restores the station list.
                    mService.setCurrentRadio(tf.Tag);
                    if (mActionBar != null)
                    {
                        mActionBar.setTitle(mService.getCurrentRadio());
                    }
                }
                catch (Exception e)
                {
                    RadioQueueLayout.setVisibility(View.GONE);
                    RadioChannelList.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), getResources().getString(R.string.toastWaitForRadioChannel),
                                   Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.e(TAG, "" + tf.TagID);
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The adapter is built in the post only after getRadio returns, over
                        // mService.RadioVisibleSongs.
                        mService.getRadio(tf.TagID);
                        h.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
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

    /**
     * Used when the service finds no saved playlists (UnableToFindLocalPlaylists): reads
     * local.cache from external storage, turns each ExpandListChild into an AwesomePlaylist, gives
     * the list to the service, refreshes the view and saves through the service. A missing file is
     * ignored; other failures are printed.
     */
    private void LoadLocalPlayList()
    {
        File root = Environment.getExternalStorageDirectory();
        // The path must match the directory the cache file was written to.
        String localFilePath = root.getPath() + "/grooveMobile/cashe/";
        ArrayList<ExpandListChild> MyLocalPlayLists = new ArrayList<ExpandListChild>();
        try
        {
            // Cleared first, so loading again does not duplicate playlists.
            LocalplaylistArray.clear();

            if (MyLocalPlayLists.size() > -1)
            {
                FileInputStream fis;
                fis = new FileInputStream(localFilePath + "local.cache");
                ObjectInputStream is;
                is = new ObjectInputStream(fis)
                {
                    // Every class named in the stream, including array and element types, must
                    // pass isLocalPlayListClass before it is loaded; any other name aborts the
                    // read with InvalidClassException, which the generic catch below absorbs.
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                    {
                        if (!isLocalPlayListClass(desc.getName()))
                        {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in local playlist cache");
                        }
                        return super.resolveClass(desc);
                    }
                };
                // A stream whose top object is not an ArrayList fails here, and wrongly typed
                // elements fail in the loop below; both end in the generic catch.
                MyLocalPlayLists = (ArrayList<ExpandListChild>) is.readObject();
            }
            // Songs and getResults() are read in parallel: the n-th song takes its artist and song
            // ids from the n-th result, so the results array needs the same order and at least as
            // many entries as there are songs.
            for (ExpandListChild ch : MyLocalPlayLists)
            {
                AwesomePlaylist pl = new AwesomePlaylist();
                pl.setName(ch.getName());
                pl.setTag(ch.getTag());
                ArrayList<Song> sList = new ArrayList<Song>();
                int songCount = 0;
                for (Songs s : ch.getSongs())
                {
                    Song new_s = new Song();
                    new_s.setTitle(s.getTitle());
                    new_s.setArtistName(s.getLenght());
                    new_s.setAlbumName(s.getGenre());
                    new_s.setYear(s.getYear());
                    new_s.setAlbumID(s.getRate());
                    new_s.setID(s.getID());
                    new_s.setArtistID(ch.getResults()[songCount].ArtistID);
                    new_s.setSongID(ch.getResults()[songCount].SongID);
                    // Track numbers are parsed for every playlist except one named send in any
                    // letter case; a value that does not parse becomes 0, and the send playlist
                    // keeps the Song default.
                    if (!ch.getName().toLowerCase().equals("send"))
                    {
                        try
                        {
                            new_s.setTrackNum(Integer.parseInt(ch.getResults()[songCount].TrackNum));
                        }
                        catch (Exception ex)
                        {
                            new_s.setTrackNum(0);
                        }
                    }
                    songCount++;
                    sList.add(new_s);
                }
                pl.setSongs(sList);
                LocalplaylistArray.add(pl);
            }
            // The converted lists replace the service's playlists; the view is then refreshed and
            // the service saves them.
            mService.setPlaylists(LocalplaylistArray);
            UpdatePlaylistView();
            mService.SavePlayList();
            return;
        }
        catch (FileNotFoundException e)
        {
        }
        catch (Exception e)
        {
            e.printStackTrace();
            e.fillInStackTrace();
        }
    }

    private static boolean isLocalPlayListClass(String name)
    {
        String n = name;
        while (n.startsWith("["))
        {
            n = n.substring(1);
        }
        // A changed length means at least one [ was removed, so the name is an array.
        if (n.length() != name.length())
        {
            if (!(n.startsWith("L") && n.endsWith(";")))
            {
                return n.length() == 1;
            }
            n = n.substring(1, n.length() - 1);
        }
        return n.startsWith("java.lang.") || n.startsWith("java.util.")
                || n.startsWith("com.groove.mobile.") || n.startsWith("com.app.groovemobile.")
                || n.startsWith("com.galvetro.grooveshark.");
    }

    /**
     * Stores the full display size in pixels as of onCreateView; the popups read it later and it
     * is not measured again on rotation.
     */
    private void getScreenSize()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Runs the first setup once the service binds: registers this client, loads the playlists,
     * restores title, list tab, cover and play icon, shows the sorted stations, starts the
     * download service, loads the saved account and may log in automatically, wires the cast
     * button and may show the what's-new dialog.
     */
    private ServiceConnection mConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName className, IBinder serviceBinder)
            {
                // The cast holds only for the MediaServiceBinder of the in-process MediaService;
                // any other binder type throws ClassCastException.
                MediaService.MediaServiceBinder binder = (MediaService.MediaServiceBinder) serviceBinder;
                mService = binder.getService();
                mService.setClient(PlayListFragment.this);

                mService.LoadPlayList();

                // These restore steps mirror those in onResume, and the branch below also sets the
                // toggles.
                if (mService.CurrentSong != null)
                {
                    try
                    {
                        Log.e(TAG, "Settings song text");
                        tvMediaArtist.setText(mService.CurrentSong.getArtistName());
                        tvMediaTitle.setText(mService.CurrentSong.getTitle());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                try
                {
                    // Checking a toggle runs its listener, which unchecks the others and refreshes
                    // the list once more.
                    if (mService.getPlayType() == MediaService.PlayType.Playlist)
                    {
                        PlaylistUpdated();
                        tgbRadio.setChecked(false);
                        tgbPlaylist.setChecked(true);
                        tgbQueue.setChecked(false);
                    }
                    else if (mService.getPlayType() == MediaService.PlayType.Queue)
                    {
                        QueueListUpdated();
                        tgbRadio.setChecked(false);
                        tgbPlaylist.setChecked(false);
                        tgbQueue.setChecked(true);
                    }
                    else if (mService.getPlayType() == MediaService.PlayType.Radio)
                    {
                        RadioListUpdated();
                        tgbRadio.setChecked(true);
                        tgbPlaylist.setChecked(false);
                        tgbQueue.setChecked(false);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (mService.XSCover != null)
                    try
                    {
                        Log.e(TAG, "Settings cover");
                        UpdateMiniPlayerCoverArt(mService.XSCover);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                if (mService.getState() == MediaService.State.Playing)
                {
                    btnMiniPausePlay.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_pause_wid
                                                                                   : R.drawable.ic_action_pause_dark);
                }
                else
                {
                    btnMiniPausePlay.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_play_wid
                                                                                   : R.drawable.ic_action_play_dark);
                }

                // Stations the service already holds are shown at once, sorted, without a new
                // request.
                if (mService.RadioStations != null)
                {
                    h.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Collections.sort(mService.RadioStations, new RadioSorter());
                            RadioChannelListAdapter adapter = new RadioChannelListAdapter(getActivity(), 0,
                                                                                          mService.RadioStations);
                            RadioChannelList.setAdapter(adapter);
                        }
                    });
                }

                // The update check and the start-up ping need mService.IP from the settings, so
                // they start in GotDeepSettings.

                if (mService != null)
                {
                    mService.startDownloadService();
                }

                // Restores the profile picture LogIn stored on the service, so it reappears after
                // the screen is rebuilt.
                if (mService.UserProfilPicture != null)
                {
                    imgProfilePicture.setImageBitmap(mService.UserProfilPicture);
                }

                if (mService.getAccount() != null)
                {
                    Log.e(TAG, "Loading account info");
                }
                // LoadAccount fills GsAccount from account.cache, and the service then receives
                // it; it stays null when no file could be read.
                LoadAccount();

                mService.setAccount(GsAccount);

                // Posted, so the auto-login check runs after this callback returns.
                h.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            // Auto-login is opt-in through the pref_auto_login preference, which
                            // defaults to false.
                            if (PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                                    .getBoolean(getString(R.string.pref_auto_login_key), false))
                            {
                                // Logs in automatically only when a saved username exists and the
                                // service has no user yet, meaning user id 0.
                                if (GsAccount.getUsername() != null && mService.getUserID() == 0)
                                {
                                    // The wait for the service's client to report connected
                                    // happens on this extra thread; LogIn is then posted to the UI
                                    // thread and starts its own worker thread.
                                    Thread t = new Thread(new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {
                                            // Wait until the service client is connected
                                            while (!mService.client.connected)
                                            {
                                            }
                                            h.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    LogIn(GsAccount.getUsername(), GsAccount.getPassword());
                                                }
                                            });
                                        }
                                    });
                                    t.start();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            e.fillInStackTrace();
                        }
                    }
                });
                try
                {
                    Log.e(TAG, mediaRouteActionProvider == null ? "Fisk" : "Äpple");
                    Log.e(TAG, mService.getCastMediaRouteSelector() == null ? "Fisk1" : "Näsa");
                    // The provider is null when the menu has not been created yet; the exception
                    // is caught and onCreateOptionsMenu sets the selector later.
                    mediaRouteActionProvider.setRouteSelector(mService.getCastMediaRouteSelector());
                    mediaRouteActionProvider.setDialogFactory(mService.getDialogFactory());
                    mService.UpdateRouteButtonState();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                StateChanged();

                // Check if its new update:

                Boolean updated = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                        .getBoolean(getString(R.string.pref_updated_key), true);
                // pref_updated defaults to true, so the what's-new dialog appears on every connect
                // until its OK button stores false.
                if (updated)
                {
                    ShowWhatsNew();
                }
                // Leaves the left drawer closed after setup.
                mDrawerLayout.closeDrawer(Gravity.START);
            }

            @Override
            public void onServiceDisconnected(ComponentName className)
            {
                // Only logs; mService keeps its last value.
                Log.e(TAG, "Service disconnected");
            }
        };

	/**
	 * Inflates frag_playlists, finds and themes the views, wires the listeners, fills the left
	 * navigation list, builds the action bar helper and drawer toggle, and binds to MediaService.
	 * Service data is filled in later by onServiceConnected or onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_playlists, container, false);
		// Must run before any popup is built, since they size themselves from screenWidth.
		getScreenSize();

		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		listView = (ListView) view.findViewById(R.id.left_drawer);
		// Each background here follows one rule: the light holo background for AppBaseTheme and a
		// dark colour for any other theme.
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

		// ? marks counts that are unknown until a login or sync fills them.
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
		// The account menu and sync icons stay invisible until a login succeeds; LogIn shows them
		// and Logout hides them again.
		imgAccountMenuCompact.setVisibility(View.INVISIBLE);
		imgAccountMenu.setVisibility(View.INVISIBLE);
		imgSyncPlaylistCompact.setVisibility(View.INVISIBLE);
		imgSyncPlaylist.setVisibility(View.INVISIBLE);

		imgAccountMenuCompact.setOnClickListener(imgAccountMenu_Click);
		imgAccountMenu.setOnClickListener(imgAccountMenu_Click);
		llAccountInfoHolder.setVisibility(View.GONE);
		llAccountInfoHolderCompact.setVisibility(View.GONE);

		// The two profile pictures flip between the full and compact account panels.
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

		// An empty click listener makes the toggle area clickable, so taps on it are consumed
		// there instead of reaching the views behind it.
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

		// The listeners are attached before any setChecked call in this class, so those calls run
		// them; unchecking does nothing in these handlers.
		tgbRadio.setOnCheckedChangeListener(tgbRadio_CheckedChange);
		tgbPlaylist.setOnCheckedChangeListener(tgbPlaylist_CheckedChange);
		tgbQueue.setOnCheckedChangeListener(tgbQueue_CheckedChange);

		// Shows 0/0 in ParseTime format until OnSeekBarUpdating delivers real values.
		tvMediaPosAndDur.setText(Converters.ParseTime(0) + "/"
				+ Converters.ParseTime(0));
		tvMediaArtist.setText("No song loaded");
		tvMediaTitle.setText("Not Playing");

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		// This fragment receives the drawer events and passes open and close on to mActionBar.
		mDrawerLayout.setDrawerListener(this);
		mDrawerLayout.closeDrawers();

		final Resources r = getActivity().getResources();
		// get items from the strings.xml in the List View
		items[0] = r.getString(R.string.LeftMPlayer);
		items[1] = r.getString(R.string.LeftMSearch);
		items[2] = r.getString(R.string.LeftMPlaylist);
		items[3] = r.getString(R.string.LeftMSettings);
		items[4] = r.getString(R.string.LeftMAbout);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, items));
		// A view keeps one item click listener, so lv_click, set a few lines below, replaces this
		// DrawerItemClickListener.
		listView.setOnItemClickListener(new DrawerItemClickListener());
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setScrollingCacheEnabled(false);
		listView.setScrollContainer(false);
		listView.setFastScrollEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		listView.setOnItemClickListener(lv_click);
		RadioChannelList.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, radioChannelNames));
		// Likewise RadioChannellv_click, set below, replaces this listener.
		RadioChannelList.setOnItemClickListener(new DrawerItemClickListener());
		RadioChannelList.setCacheColorHint(Color.TRANSPARENT);
		RadioChannelList.setScrollingCacheEnabled(false);
		RadioChannelList.setScrollContainer(false);
		RadioChannelList.setFastScrollEnabled(true);
		RadioChannelList.setSmoothScrollbarEnabled(true);
		RadioChannelList.setOnItemClickListener(RadioChannellv_click);

		lvLocalPlaylists = (ListView) view.findViewById(R.id.lvLocalPlaylists);
		lvLocalPlaylists.setOnItemClickListener(lvLocalPlaylists_click);

		// mActionBar must exist before drawer events arrive, because onDrawerOpened and
		// onDrawerClosed call into it.
		mActionBar = createActionBarHelper();
		mActionBar.init();

		// The toggle draws the drawer icon in the home position; syncState matches that icon to
		// the drawer's current open state.
		mDrawerToggle = new SherlockActionBarDrawerToggle(getActivity(),
				mDrawerLayout,
				R.drawable.ic_drawer_light,
				R.string.drawer_open,
				R.string.drawer_close);
		mDrawerToggle.syncState();
		// The right panel starts on the queue list, with the radio views hidden and the radio and
		// playlist toggles unchecked.
		RadioQueueLayout.setVisibility(View.GONE);
		RadioChannelList.setVisibility(View.GONE);
		QueueDrawerList.setVisibility(View.VISIBLE);
		QueueDrawerList.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		tgbRadio.setChecked(false);
		tgbPlaylist.setChecked(false);
		// BIND_AUTO_CREATE creates the service if needed; onServiceConnected then runs all setup
		// that needs the service.
		Intent intent = new Intent(getActivity(), MediaService.class);
		getActivity().getApplicationContext().bindService(intent, mConnection,
				getActivity().getApplicationContext().BIND_AUTO_CREATE);

		installation_id = Installation.id(getActivity());

		return view;
	}
	
	/**
	 * Inflates the main menu and sets up its action views: the cast route button, the search view,
	 * an overflow image that opens ShowDropdownMenu and the right-drawer toggle. The cast part
	 * needs mService and is repeated in onServiceConnected for when the service binds later.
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

		// When the menu is created before the service binds, this block is skipped and
		// onServiceConnected wires the provider instead.
		if (mService != null) {
			try {
				Log.e(TAG, mediaRouteActionProvider == null ? "Fisk" : "Äpple");
				Log.e(TAG, mService.getCastMediaRouteSelector() == null ? "Fisk1"
						: "Näsa");
				mediaRouteActionProvider.setRouteSelector(mService
						.getCastMediaRouteSelector());
				mediaRouteActionProvider.setDialogFactory(mService
						.getDialogFactory());
				mService.UpdateRouteButtonState();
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

		// The search view starts collapsed with an empty query each time the menu is built.
		searchView.onActionViewCollapsed();
		searchView.setQuery("", false);

		// Overflow
		MenuItem SettingsMenuItem = menu.findItem(R.id.action_settings);
		// The overflow item's action view is a plain ImageView; its click opens ShowDropdownMenu
		// at the view's screen rectangle.
		ImageView imgSettings = (ImageView) MenuItemCompat
				.getActionView(SettingsMenuItem);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imgSettings.setLayoutParams(lp);
		imgSettings
				.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.abc_ic_menu_moreoverflow_normal_holo_light
						: R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);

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

		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.right_toggle, null);

		ToggleRightMenuButton.addView(v);
		ToggleRightMenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				int[] location = new int[2];
				v.getLocationOnScreen(location);

				locateView(v);
				// Closes the END drawer if it is showing; otherwise opens it and closes the START
				// drawer, so opening the right drawer also shuts the left one.
				if (mDrawerLayout.isDrawerVisible(GravityCompat.END))
					mDrawerLayout.closeDrawer(GravityCompat.END);
				else {
					mDrawerLayout.openDrawer(GravityCompat.END);
					if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
						mDrawerLayout.closeDrawer(GravityCompat.START);
				}
			}
		});
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		}
	}
	
	/**
	 * Converts dp to pixels with the display density and truncates the result. Example: 250 dp at
	 * density 2.0 gives 500 px; 66 dp at density 1.5 gives 99 px.
	 */
	private int Dip(int dip)
	{
		Resources r = getActivity().getResources();
	    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
	    return (int)px;
	}

	//----------------------------------------------------------------------
	private void ShowDropdownMenu(Rect location)
	{
		// Builds a 150 dp focusable popup offering settings, equalizer, log in, about and shut
		// down; the empty background drawable lets taps outside dismiss it.
		LayoutInflater layoutInflater 
            = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.menu_playlist_dropdown, null);
		pwMenuDropdown = new PopupWindow(
          		layout, Dip(150), LayoutParams.WRAP_CONTENT, true); 		
		pwMenuDropdown.setOutsideTouchable(true);
		pwMenuDropdown.setBackgroundDrawable(new BitmapDrawable());
		// Places the popup left of the anchor at x = left - (140 dp - anchor width) and 8 dp below
		// its bottom. Example at density 2 with an anchor at left 600 and width 96: x = 600 - (280
		// - 96) = 416.
		pwMenuDropdown.showAtLocation(layout, Gravity.TOP|Gravity.LEFT, location.left - (Dip(140) - location.width()), location.bottom + Dip(8));

		TextView mnuSettings = (TextView)layout.findViewById(R.id.mnuSettings);
		TextView mnuEqualizer = (TextView)layout.findViewById(R.id.mnuEqualizer);
		TextView mnuLogIn = (TextView)layout.findViewById(R.id.mnuLogIn);
		TextView mnuAbout = (TextView)layout.findViewById(R.id.mnuAbout);
		final TextView mnuShutDown = (TextView)layout.findViewById(R.id.mnuShutDown);
		
		LinearLayout llMain = (LinearLayout)layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource((THEME == R.style.AppBaseTheme)?R.drawable.dropdown_bg_light:R.drawable.dropdown_bg_dark); 
		
		mnuShutDown.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mService != null)
					mService.ShutMeDown();
			}
		});		
		
		mnuAbout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowAbout();
			}
		});	
		
		mnuLogIn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwMenuDropdown.dismiss();
				ShowLogIn_Popup();
			}
		});	
		
		mnuSettings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwMenuDropdown.dismiss();
				// The same PreferencesActivity start as the left drawer's Settings row, with the
				// ip, id and UIndex extras and request code 0.
				getActivity().startActivityForResult((new Intent(getActivity(), PreferencesActivity.class))
				.putExtra("ip", mService.IP)
				.putExtra("id", UserID)
				.putExtra("UIndex", UserIndex)
				, 0);
			}
		});	
		
		mnuEqualizer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwMenuDropdown.dismiss();
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(getActivity(), EqualizerActivity.class);
				getActivity().startActivity(intent);
			}
		});			
	}

	//-----------------------------------------------------------------------
	public static Rect locateView(View v)
	{
	    // Returns the view's rectangle in screen coordinates, or null for a null view or when
	    // getLocationOnScreen throws NullPointerException. Example: a 96 x 48 view at screen point
	    // (600, 50) gives left 600, top 50, right 696, bottom 98.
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
	
	/**
	 * Reports device model, Android version, app version name and today's date through
	 * ReportConnection on a worker thread and stores the returned index in UserIndex.
	 */
	private void UpdateStat() {
		String PModel = (Build.MANUFACTURER + " " + Build.MODEL);
		if (PModel.length() < 1)
			PModel = "Unknown";
		final String PhoneModel = PModel;
		
		String AVersion = Build.VERSION.RELEASE;
		// An empty release string is reported as Unknown.
		if (AVersion.length() < 1) 
			AVersion = "Unknown";
		final String AndroidVersion = AVersion;
		
		Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		// Calendar months count from 0, hence the + 1; the date is sent as year-month-day with no
		// zero padding.
		final int month = c.get(Calendar.MONTH) + 1;
		final int day = c.get(Calendar.DAY_OF_MONTH);
		
		final ReportConnection rc = new ReportConnection();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// UserIndex is written from this worker thread; intents built before the call
				// returns still carry the earlier value.
				UserIndex = rc.UpdateServerStat(installation_id, AndroidVersion, PhoneModel, 
						getString(R.string.version), 
						year + "-" + month + "-" + day, mService.IP);
			}
		}).start();
		
	}
	
	/** The About dialog, from the menu and from the left drawer. */
	private void ShowAbout()
	{
		// The OK button's listener is empty; AlertDialog closes itself after a button click.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String s = getResources().getString(R.string.menuAbout);
		final String s1 = "<font color='#000000'>"+s+"</font>";
		builder.setMessage(getResources().getString(R.string.aboutApp))
		       .setTitle(Html.fromHtml(s1))
		       .setCancelable(true)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();						
	}
	
	/**
	 * Asks for a name and creates a playlist on the account with TryCreate on a worker thread; the
	 * dialog closes whatever the outcome. A nonzero result pulls the playlists from the server
	 * through UpdatePrivatePlaylist, zero shows the failure toast, and a null result does nothing
	 * more.
	 */
	private void ShowNewList_Popup(){ 
	    pwCreatePlaylist = new Dialog(getActivity());
	    pwCreatePlaylist.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    pwCreatePlaylist.setContentView(R.layout.popup_new_playlist);
	    pwCreatePlaylist.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		
		final EditText txtNewList_Name = (EditText)pwCreatePlaylist.findViewById(R.id.txtNewList_Name);
		final Button btnNewList_Create = (Button)pwCreatePlaylist.findViewById(R.id.btnNewList_Create);	
		LinearLayout llMain = (LinearLayout)pwCreatePlaylist.findViewById(R.id.llMain);
		llMain.setBackgroundResource((THEME == R.style.AppBaseTheme)?R.drawable.dropdown_bg_light:R.drawable.dropdown_bg_dark); 
		
		
		btnNewList_Create.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The name is read from the EditText on the worker thread, after the
						// click.
						final CreatePlaylistResponse result = mService.TryCreate(txtNewList_Name.getText().toString());
						
						h.post(new Runnable() {
							
							@Override
							public void run() {
								pwCreatePlaylist.dismiss();
							}
						});
						
						if (result != null)
						if (result.result != 0) {
							// Runs on this worker thread; UpdatePrivatePlaylist only calls service
							// methods.
							UpdatePrivatePlaylist();
						} else {
							h.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getActivity(), 
									getResources().getString(R.string.createOnAccUnsuccessful), 
									Toast.LENGTH_LONG).show();
									
									Log.e(TAG,result.result + "");
								}
							});
						}
					}
				}).start();
			}
		});     	
		
		// Back pressed in the name field closes the dialog and consumes the key.
		txtNewList_Name.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (pwCreatePlaylist != null)
							pwCreatePlaylist.dismiss();
					res = true;
				}
				return res;
			}
		});        	
		
		pwCreatePlaylist.show();	      	
	    Window window = pwCreatePlaylist.getWindow();
	    // setLayout runs after show() and sets the window to screen width minus 75 px with
	    // wrap-content height.
	    window.setLayout(screenWidth - 75, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Centered 250 dp account menu with create-new-playlist and log out; each choice starts its
	 * action and then closes the menu.
	 */
	private void ShowAccountMenu()
	{
		LayoutInflater layoutInflater 
            = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.popup_account_menu, null);
		pwAccountMenu = new PopupWindow(
          		layout, Dip(250), LayoutParams.WRAP_CONTENT, true); 		
		pwAccountMenu.setOutsideTouchable(true);
		pwAccountMenu.setBackgroundDrawable(new BitmapDrawable());
		pwAccountMenu.showAtLocation(layout, Gravity.CENTER, 0, 0);		
		TextView mnuCreateNew = (TextView)layout.findViewById(R.id.mnuCreateNew);
		TextView mnuLogOut = (TextView)layout.findViewById(R.id.mnuLogOut);
		LinearLayout llMain = (LinearLayout)layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource((THEME == R.style.AppBaseTheme)?R.drawable.dropdown_bg_light:R.drawable.dropdown_bg_dark); 
		
		mnuCreateNew.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowNewList_Popup();
				pwAccountMenu.dismiss();
				
			}
		});	
		
		mnuLogOut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logout();
				pwAccountMenu.dismiss();
				
			}
		});			
	}
	
	/**
	 * Resets the three sync counters, shows the non-cancelable syncing dialog and, on a worker
	 * thread, reconciles each playlist with the server: refresh from the server, push or pull when
	 * the modification times lie more than twelve hours apart, upload lists never linked, then add
	 * lists found only on the server. The account counters are updated and the dialog closed on
	 * the UI thread at the end.
	 */
	private void SyncPlaylists() {
		mService.mSyncNewPlaylistsOnDevice = 0;
		mService.mSyncNewPlaylistsOnServer = 0;
		mService.mSyncPlaylistsOutOfSync = 0;
		
		ShowSyncingDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// The list reference is taken before GetPlaylists refreshes the service, so the
				// loop walks the list object held at this moment.
				ArrayList<AwesomePlaylist> allLists = mService.getPlaylists();
				mService.GetPlaylists(mService.getUserID());
				
				for (AwesomePlaylist pl : allLists) {
					// The absolute gap between the server and app modification times, in
					// milliseconds. Example: server 1,000 and app 5,000 give -4,000, and adding
					// 8,000 makes 4,000.
					long SyncTimeDif = pl.getGSModified() - pl.getAppModified();
					if (SyncTimeDif < 0)
						SyncTimeDif += -(SyncTimeDif * 2);
					
					Log.e(TAG, pl.getName() + " " + SyncTimeDif + " - " + 
							pl.getGSModified() + " - " + pl.getAppModified());
					
					// 43,200,000 ms is twelve hours. A gap of exactly that size matches neither
					// branch, and a gap as large as the current time is also left alone; otherwise
					// a later app time pushes to the server and a later server time pulls to the
					// device.
					if (SyncTimeDif >= 0 && SyncTimeDif < 43200000) {
						// within 12 hours: treated as in sync
					} else if (SyncTimeDif > 43200000 && SyncTimeDif < System.currentTimeMillis()) {
						boolean ToServer;
						
						if (pl.getAppModified() > pl.getGSModified() )
							ToServer = true;
						else
							ToServer = false;							
						
						if (ToServer)
							mService.SyncToServer(pl);
						else
							mService.SyncToDevice(pl);							
					}
					
					// A list the app never stamped (AppModified 0) or never linked (PlaylistID 0)
					// is uploaded as new, even if a push or pull already ran for it above.
					if (pl.getAppModified() == 0 || pl.getPlaylistID() == 0) {
						mService.SyncAddToServer(pl);
					}										
				}				
				
				// After the loop, server-only lists are added and the account totals fetched; ai
				// must be non-null, since the post reads it unchecked.
				mService.SyncFindNewServerLists();
				final AccountInfo ai = mService.SyncUpdateInfo();
				
				h.post(new Runnable() {
					
					@Override
					public void run() {
						
				        tvSongCount.setText(UnCategorizedUtils.intToKFormat(ai.getSongCount()));
				        tvFavoritesCount.setText(UnCategorizedUtils.intToKFormat(ai.getFavCount()));
				        tvPlaylistCount.setText(UnCategorizedUtils.intToKFormat(ai.getPlaylistCount()));
				        tvFollowingCount.setText(UnCategorizedUtils.intToKFormat(ai.getFollowing()));
				        tvFollowersCount.setText(UnCategorizedUtils.intToKFormat(ai.getFollowers()));
						
				        // The dialog closes only here, so it stays up until the whole sync has
				        // finished.
				        if (diaSyncing != null)
				        	diaSyncing.dismiss();
					}
				});
			}
		}).start();
		
		// Runs right after the thread starts, not after the sync ends.
		if (pwAccountMenu != null)
			pwAccountMenu.dismiss();
	}
	
	/**
	 * Yes deletes the server playlist by ID and name on a worker thread and closes the popup;
	 * result 1 shows the success toast and pulls the lists through UpdatePrivatePlaylist, any
	 * other result shows the failure toast. btnQNo only gets its colours, and outside taps dismiss
	 * the popup.
	 */
	private void ShowDeletePrivatePlaylist(final AwesomePlaylist pl)
	{
		LayoutInflater layoutInflater 
            = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.popup_delete_private_playlist, null);
		pwDeletePrivatePlaylist = new PopupWindow(
          		layout, Dip(250), LayoutParams.WRAP_CONTENT, true); 		
		pwDeletePrivatePlaylist.setOutsideTouchable(true);
		pwDeletePrivatePlaylist.setBackgroundDrawable(new BitmapDrawable());
		pwDeletePrivatePlaylist.showAtLocation(layout, Gravity.CENTER, 0, 0);		
		
		Button btnQNo = (Button)layout.findViewById(R.id.btnQNo);
		Button btnQYes = (Button)layout.findViewById(R.id.btnQYes);
		LinearLayout llMain = (LinearLayout)layout.findViewById(R.id.llMain);
		btnQNo.setBackgroundColor((THEME == R.style.AppBaseTheme)?getResources().getColor(R.color.abs__background_holo_light):getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		btnQYes.setBackgroundColor((THEME == R.style.AppBaseTheme)?getResources().getColor(R.color.abs__background_holo_light):getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		llMain.setBackgroundResource((THEME == R.style.AppBaseTheme)?R.drawable.dropdown_bg_light:R.drawable.dropdown_bg_dark); 
		
		btnQYes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						int id = pl.getPlaylistID();
						final UserDeletePlaylistResponse result = mService.DeletePlaylist(id, pl.getName());
						h.post(new Runnable() {
							
							@Override
							public void run() {
								pwDeletePrivatePlaylist.dismiss();
							}
						});
						
						
						if (result != null) {
							
							if (result.result == 1) {
								h.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getActivity(), getResources().getString(R.string.deletePrivateSuccessful)
												, Toast.LENGTH_SHORT).show();
									}
								});
								
								UpdatePrivatePlaylist();
							} else {
								h.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getActivity(), getResources().getString(R.string.deletePrivateUnsuccessful)
												, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}
				}).start();						
			}
		});				
	}
	

	// Popup that shows up for renaming a playlist
	private void ShowRenamePrivatePlaylist1(final AwesomePlaylist pl) {
		// Sends the new name for the playlist's ID to the server on a worker thread. Success shows
		// a toast and pulls the lists through UpdatePrivatePlaylist instead of renaming the local
		// object; failure shows a toast; the dialog closes in every case, a null result included.
		pwRenamePrivatePlaylist = new Dialog(getActivity());
		pwRenamePrivatePlaylist.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pwRenamePrivatePlaylist.setContentView(R.layout.popup_rename_private_playlist);
		pwRenamePrivatePlaylist.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		final EditText txtRename_Name = (EditText)pwRenamePrivatePlaylist.findViewById(R.id.txtRename_Name);
		Button btnRename_Save = (Button)pwRenamePrivatePlaylist.findViewById(R.id.btnRename_Save);
		LinearLayout llMain = (LinearLayout)pwRenamePrivatePlaylist.findViewById(R.id.llMain);
		
		btnRename_Save.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
		

			
		btnRename_Save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						int id = pl.getPlaylistID();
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
		window.setLayout(screenWidth - 75, LayoutParams.WRAP_CONTENT);
	}
	
	
	// Popup menu with the actions for a private playlist
	private void ShowPrivatePlaylistMenu2(final AwesomePlaylist pl) {
		
		// Menu for one playlist, titled with its name, with play, open, rename, add to queue,
		// delete, download and send; delete goes to ShowDeletePrivatePlaylist.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.private_list_menu_popup, null);
		pwMenuPrivatePlaylist = new PopupWindow(layout, Dip(250), LayoutParams.WRAP_CONTENT, true);
		pwMenuPrivatePlaylist.setOutsideTouchable(true);
		pwMenuPrivatePlaylist.setBackgroundDrawable(new BitmapDrawable());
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
				// Before the songs go to the service, each song's isCashed is set to 1 when
				// CacheFiles holds an item with the same song ID, and that item takes the song's
				// current artist and title; otherwise isCashed is 0.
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
				
				// The playlist's songs become the service's PlaylistSongs; playback starts at
				// index 0 only when the list is non-empty.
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
				
				// Checking the playlist toggle switches the drawer to this list, and its listener
				// unchecks queue and radio.
				tgbPlaylist.setChecked(true);
				pwMenuPrivatePlaylist.dismiss();
			}
		});
		
		
		mnuOpenList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the index in the service's list under view_playlist_private, where
				// ShowPlaylistMenu uses view_playlist.
				int index = mService.getPlaylists().indexOf(pl);
				
				Intent intent = new Intent();
				intent.putExtra("view_playlist_private", index);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(getActivity(), SongsActivity.class).putExtra("UIndex", UserIndex);
				startActivity(intent);
				pwMenuPrivatePlaylist.dismiss();
			}
		});
		
		mnuRename.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
				
				mService.addToQueue(sList);
				pwMenuPrivatePlaylist.dismiss();
			}
		});
		
		mnuDeleteList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
				// Send only closes the menu.
				pwMenuPrivatePlaylist.dismiss();
			}
		});
	
	}
	
	
	
	
	
	// Popup menu with the actions for a playlist
	private void ShowPlaylistMenu(final AwesomePlaylist pl) {
		
			// Built like ShowPrivatePlaylistMenu2, with these differences: rename and delete
			// disappear with their separators for user id 0, delete asks through
			// ShowDeleteQuestion_Popup, open passes view_playlist, and add to queue does nothing
			// without a service cache list.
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
				mnuRenameSep.setVisibility(View.GONE);
				mnuDeleteList.setVisibility(View.GONE);
				mnuDeleteListSep.setVisibility(View.GONE);
			}
			
			llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
			
			mnuPlaylistTitle.setText(pl.getName());
	
			
			mnuPlay_List.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same cache marking and start-at-the-first-song steps as the private playlist
					// menu.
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
					// With no service or no cache list the click does nothing and the menu stays
					// open.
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

    /**
     * Renames a playlist. An empty name shows a toast and keeps the dialog open. A list with a
     * server ID above 0 is renamed on the server on a worker thread, while a local list is renamed
     * at once with both modification stamps set; either way the list is saved, the dialog closed
     * and the view refreshed.
     */
    private void ShowRename_Popup(final AwesomePlaylist pl)
    {
        pwRename = new Dialog(getActivity());
        pwRename.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pwRename.setContentView(R.layout.popup_rename);
        pwRename.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText txtRename_Name = (EditText)pwRename.findViewById(R.id.txtRename_Name);
        LinearLayout llMain = (LinearLayout)pwRename.findViewById(R.id.llMain);
        txtRename_Name.setTextColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
        llMain.setBackgroundResource(THEME== R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);

        Button btnRename_Save = (Button)pwRename.findViewById(R.id.btnRename_Save);
        btnRename_Save.setBackgroundColor(THEME== R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
        btnRename_Save.setBackgroundColor(THEME== R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
        btnRename_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txtRename_Name.getText().toString() == "" || txtRename_Name.getText().toString().isEmpty())
                {
                    Toast.makeText(getActivity(), "You must enter a new name for the playlist", Toast.LENGTH_LONG).show();
                    return;
                }

                // Do the rename
                final int index = mService.getPlaylists().indexOf(pl);
                if(pl.getPlaylistID() > 0)
                {
                    // For server playlists this thread starts and the save below runs at once. The
                    // save stores the old name, and the new name is applied and saved later on the
                    // handler only if the server agrees.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Do the rename on the server
                            int id = pl.getPlaylistID();
                            UserRenamePlaylist.UserRenamePlaylistResponse result = mService.RenameServerPlaylist(id, txtRename_Name.getText().toString());

                            if (result != null) {
                                if (result.result) {
                                    // Update the local playlists
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pl.setName(txtRename_Name.getText().toString());
                                            // Both stamps are the current time in whole seconds
                                            // written as milliseconds, AppModified ending in 000
                                            // and GSModified in 100, so GSModified is 100 ms
                                            // later. Example: 5,123 ms gives 5,000 and 5,100, a
                                            // gap far below twelve hours, so the list counts as
                                            // synced.
                                            pl.setAppModified(Long.parseLong(System.currentTimeMillis() / 1000  + "000"));
                                            pl.setGSModified(Long.parseLong(System.currentTimeMillis() / 1000  + "100"));
                                            mService.SavePlayList();
                                            Toast.makeText(getActivity(), getResources().getString(R.string.renameSuccessful), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // Report to the user that the rename was not successful
                                    h.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.renameUnsuccessful), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    pwRename.dismiss();
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    // Same stamps as the server branch, set at once for a list with no server ID.
                    pl.setName(txtRename_Name.getText().toString());
                    pl.setAppModified(Long.parseLong(System.currentTimeMillis() / 1000  + "000"));
                    pl.setGSModified(Long.parseLong(System.currentTimeMillis() / 1000  + "100"));
                }

                // Update the service and trigger a save
                mService.getPlaylists().set(index, pl);
                mService.SavePlayList();
                pwRename.dismiss();
                UpdatePlaylistView();
            }
        });

        pwRename.show();

        Window window = pwRename.getWindow();
        window.setLayout(screenWidth - 75, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks before deleting a playlist. A list with a server ID above 0 is deleted on the server
     * first and removed locally only on result 1; a local list is removed, saved and redrawn at
     * once. The popup is dismissed right after the click in both cases.
     */
    private void ShowDeleteQuestion_Popup(final AwesomePlaylist pl)
    {
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_delete_question, null);

        int width = screenWidth - 75;
        int height = screenHeight - 100;
        pwDeleteQuestion = new PopupWindow(
                popupView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        pwDeleteQuestion.setOutsideTouchable(true);
        pwDeleteQuestion.setBackgroundDrawable(new BitmapDrawable());
        pwDeleteQuestion.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        Button btnQYes = (Button) popupView.findViewById(R.id.btnQYes);
        Button btnQNo = (Button) popupView.findViewById(R.id.btnQNo);
        LinearLayout llMain = (LinearLayout)popupView.findViewById(R.id.llMain);

        btnQYes.setBackgroundColor(THEME== R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
        btnQNo.setBackgroundColor(THEME== R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
        llMain.setBackgroundResource(THEME== R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);

        btnQYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<AwesomePlaylist> myPlaylists = mService.getPlaylists();
                // The index is taken at click time. The posted removal below removes pl itself,
                // since another delete may have shifted the list by the time the server replies.
                final int index = myPlaylists.indexOf(pl);

                // indexOf gives -1 when the list no longer holds pl, and then the click does
                // nothing.
                if(index != -1)
                {
                    if(pl.getPlaylistID() > 0)
                    {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Delete the playlist on the server
                                int id = pl.getPlaylistID();
                                UserDeletePlaylist.UserDeletePlaylistResponse result = mService.DeletePlaylist(id, pl.getName());

                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pwDeleteQuestion != null)
                                            pwDeleteQuestion.dismiss();
                                    }
                                });

                                if (result != null) {
                                    if (result.result == 1) {
                                        // Delete the local playlists and save
                                        h.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                myPlaylists.remove(pl);
                                                mService.setPlaylists(myPlaylists);
                                                mService.SavePlayList();
                                                UpdatePlaylistView();

                                                Toast.makeText(getActivity(), getResources().getString(R.string.deletePrivateSuccessful), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        // Report to the user that the delete was not successful
                                        h.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(),  getResources().getString(R.string.deletePrivateUnsuccessful), Toast.LENGTH_LONG).show();
                                                if (pwDeleteQuestion != null)
                                                    pwDeleteQuestion.dismiss();
                                            }
                                        });
                                    }
                                }
                            }
                        }).start();
                    }
                    else
                    {
                        // The index was looked up on the UI thread during this same click, so it
                        // still points at pl.
                        myPlaylists.remove(index);
                        mService.setPlaylists(myPlaylists);
                        mService.SavePlayList();
                        UpdatePlaylistView();
                    }

                    // Dismiss the popup
                    if(pwDeleteQuestion != null)
                        pwDeleteQuestion.dismiss();
                }
            }
        });

        btnQNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the popup
                pwDeleteQuestion.dismiss();
            }
        });
    }

    /**
     * With playlists present, builds a new adapter over the service's list and, in a post, sets it
     * and sizes the ListView with setListViewHeightBasedOnChildren; an empty list clears the
     * existing adapter instead. Needs a bound service whose list is not null.
     */
    private void UpdatePlaylistView()
    {
        if(mService.getPlaylists().size() > 0)
        {
            LocalPlayListAdapter =
                    new PlaylistListAdapter(getActivity(), R.layout.playlist_item, mService.getPlaylists());

            // The adapter is built on the calling thread and attached to the view in a post to h.
            h.post(new Runnable() {
                @Override
                public void run() {
                    lvLocalPlaylists.setAdapter(LocalPlayListAdapter);
                    if(lvLocalPlaylists.getAdapter().getCount() > 0)
                        UnCategorizedUtils.setListViewHeightBasedOnChildren(lvLocalPlaylists);
                }
            });
        }
        else
        {
            if(LocalPlayListAdapter != null)
            {
                LocalPlayListAdapter.clear();
                LocalPlayListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads the installed versionName and asks u whether a newer build exists, posting
     * ShowUpdatePopup on true; u must exist, which GotDeepSettings ensures just before calling
     * this.
     */
    private void CheckForUpdates()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays empty if the package lookup fails, and the empty string is still passed to
                // the check.
                String version = "";
                try {
                    version = getActivity().getPackageManager()
                            .getPackageInfo(getActivity().getPackageName(), 0).versionName;

                } catch (PackageManager.NameNotFoundException e) {
                    e.fillInStackTrace();
                    e.printStackTrace();
                }

                Boolean b = u.CheckForUpdates(getActivity(), version);
                if(b) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            ShowUpdatePopup();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows the page named by pref_whats_new_url in a WebView inside an AlertDialog; only OK
     * clears pref_updated, so closing it any other way lets it appear again on the next connect.
     */
    private void ShowWhatsNew()
    {
        // Show a web dialog
        WebView webView = new WebView(getActivity());
        webView.loadUrl(getString(R.string.pref_whats_new_url));

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        String title = getResources().getString(R.string.pref_whats_new);
        String html = "<font color='#000000'>" + title + "</font>";
        dialog.setTitle(Html.fromHtml(html));
        dialog.setView(webView);
        dialog.setPositiveButton(getString(R.string.renameOK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                edit.putBoolean(getActivity().getString(R.string.pref_updated_key), false);
                // commit writes synchronously, so the flag is stored before the dialog closes.
                edit.commit();

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Offers the update: yes opens the release note popup, no only closes this one.
     */
    private void ShowUpdatePopup()
    {
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_new_update, null);

        int width = screenWidth - 75;
        int height = screenHeight - 100;
        pwNewUpdate = new PopupWindow(
                popupView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        pwNewUpdate.setOutsideTouchable(true);
        pwNewUpdate.setBackgroundDrawable(new BitmapDrawable());
        pwNewUpdate.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        Button btnQYes = (Button) popupView.findViewById(R.id.btnYesPlease);
        Button btnQNo = (Button) popupView.findViewById(R.id.btnNoThanks);
        LinearLayout llMain = (LinearLayout)popupView.findViewById(R.id.llMain);

        llMain.setBackgroundResource(THEME== R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);

        btnQYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowReleaseNotePopup();
                pwNewUpdate.dismiss();
            }
        });

        btnQNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the popup
                pwNewUpdate.dismiss();
            }
        });
    }

    /**
     * Shows the note text of u.update and two buttons, each half the popup width minus 9 px;
     * Install runs Updater.DownloadUpdate on a worker thread with the handler, screen size, target
     * version and installation id, then closes the popup.
     */
    private void ShowReleaseNotePopup()
    {
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_whats_new, null);

        int width = screenWidth - 75;
        int height = screenHeight - 100;
        pwReleaseNote = new PopupWindow(
                popupView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        pwReleaseNote.setOutsideTouchable(true);
        pwReleaseNote.setBackgroundDrawable(new BitmapDrawable());
        pwReleaseNote.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        Button btnInstall = (Button) popupView.findViewById(R.id.btnInstall);
        Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
        LinearLayout llMain = (LinearLayout)popupView.findViewById(R.id.llMain);

        llMain.setBackgroundResource(THEME== R.style.AppBaseTheme ? R.drawable.dropdown_bg_light : R.drawable.dropdown_bg_dark);
        // Example: on a 1080 px screen the popup is 1005 px wide and each button 1005 / 2 - 9 =
        // 493 px, with integer division.
        btnCancel.setWidth(pwReleaseNote.getWidth() / 2 - 9);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pwReleaseNote.getWidth() / 2 - 9, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.width = pwReleaseNote.getWidth() / 2 - 9;
        btnCancel.setLayoutParams(lp);
        btnInstall.setWidth(pwReleaseNote.getWidth() / 2 - 9);
        // The same LayoutParams object serves both buttons.
        btnInstall.setLayoutParams(lp);

        TextView tvReleaseNote = (TextView)popupView.findViewById(R.id.tvReleaseNote);
        tvReleaseNote.setText(u.update.getNote());
        Log.d(TAG, "Note: " + tvReleaseNote.getText());

        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Begin downloading update
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        u.DownloadUpdate(getActivity(), h, screenWidth, screenHeight, u.update.getVersion(), installation_id);
                    }
                }).start();

                // Dismiss the popup
                pwReleaseNote.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the popup
                pwReleaseNote.dismiss();
            }
        });
    }

	
	/**
	 * Requests a password reset for the entered name on a worker thread, shows success or failure
	 * in the status text, then closes the popup two seconds later from the same thread.
	 */
	private void ShowResetPw_Popup(String username) {
		LayoutInflater layoutInflater = (LayoutInflater) 
				getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View popupView = layoutInflater.inflate(R.layout.popup_reset_password, null);  
		int width = screenWidth - 75;
		int height = screenHeight - 100;
		pwResetPw = new PopupWindow(
				popupView,
				width,
				LayoutParams.WRAP_CONTENT,true);
		pwResetPw.setOutsideTouchable(true);
		pwResetPw.setBackgroundDrawable(new BitmapDrawable());
		pwResetPw.showAtLocation(popupView, Gravity.CENTER, 0, 0);

		final EditText txbResetName = (EditText) popupView.findViewById(R.id.txbResetName);
		final TextView tvResetStatus = (TextView) popupView.findViewById(R.id.tvResetStatus);
		Button btnClose = (Button) popupView.findViewById(R.id.btnClose);
		Button btnReset = (Button) popupView.findViewById(R.id.btnReset);
		LinearLayout llMain = (LinearLayout) popupView.findViewById(R.id.LL_Login);
		btnClose.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		btnReset.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light: R.drawable.dropdown_bg_dark);
		txbResetName.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		tvResetStatus.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		btnClose.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		btnReset.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		// Prefilled with the name typed in the login dialog.
		txbResetName.setText(username);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pwResetPw != null) {
					pwResetPw.dismiss();
				}

			}
		});
		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Thread t = new Thread(new Runnable() {
					
					public void run() {
						
						final UserForgotPassword.UserForgotPasswordResponse URR = mService.ResetPassword(txbResetName.getText().toString());
						h.post(new Runnable() {
							
							@Override
							public void run() {
								if (URR.result) {
									tvResetStatus.setText(getResources().getString(R.string.resetPwSuccessful));
								}
								else{
									tvResetStatus.setText(getResources().getString(R.string.resetPwUnsuccessful));
								}
							}
						});
						try {
							Thread.sleep(2000);
							h.post(new Runnable() {
								
								@Override
								public void run() {
									if (pwResetPw != null) {
										pwResetPw.dismiss();
									}
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
				t.start();
			}
		});
		
	}
	
	/**
	 * Registration dialog. Leaving the name field with at least 5 characters, or pressing Next,
	 * checks on a worker thread whether the address is free: a free address enables Register, a
	 * taken one clears the field, shows an error and disables Register. Register sends name and
	 * password and closes the dialog only when authRealm is 1.
	 */
	private void ShowRegister_Popup() {
		pwCreateAccount = new Dialog(getActivity());
		pwCreateAccount.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pwCreateAccount.setContentView(R.layout.popup_register);
		pwCreateAccount.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final EditText txbLoginName = (EditText) pwCreateAccount.findViewById(R.id.txbLoginName);
		final EditText txbLoginPass = (EditText) pwCreateAccount.findViewById(R.id.txbLoginPass);
		final Button btnRegister = (Button) pwCreateAccount.findViewById(R.id.btnRegister);
		txbLoginName.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		txbLoginPass.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		Button btnClose = (Button) pwCreateAccount.findViewById(R.id.btnClose);
		LinearLayout llMain = (LinearLayout) pwCreateAccount.findViewById(R.id.llMain);
		btnRegister.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		btnClose.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light: R.drawable.dropdown_bg_dark);
		btnRegister.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		btnClose.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		
		// The check runs on every focus change of the password field, gained or lost, so it can
		// repeat for the same address.
		txbLoginPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final String mail = txbLoginName.getText().toString();
				if (mail.length() >= 5) {
					Thread checkMailThread =  new Thread(new Runnable() {
					
						@Override
						public void run() {
							
							// The progress drawable gets 25 dp bounds because setCompoundDrawables
							// draws with the bounds already set on it.
							final Drawable d = getResources().getDrawable(
									R.drawable.email_check_progress);
							d.setBounds(0, 0, Dip(25), Dip(25));
							// set the animated progress icon
							h.post(new Runnable() {
							
								@Override
								public void run() {
									
									txbLoginName.setCompoundDrawables(null, null, d, null);
									
									try {
										ab = (AnimationDrawable) d;
										ab.start();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							// The one-second pause after the answer delays the result, so the
							// progress icon stays visible for at least that second.
							UserEmailAvailable.UserEmailAvailableResponse result = mService.CheckEmailAvailable(mail);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ab.stop();
							if (result != null) {
								if (result.result.email) {
									//E-Mail is available
									
									h.post(new Runnable() {
										
										@Override
										public void run() {
											btnRegister.setEnabled(true);
											txbLoginName.setCompoundDrawables(null, null, null, null);
											txbLoginName.clearFocus();
											txbLoginPass.requestFocus();
										}
									});
									
								}
								else if (!result.result.email) {
									//E-Mail is not available
									h.post(new Runnable() {
										
										@Override
										public void run() {
											// A taken address clears the name field and disables
											// registering until a free address is checked.
											btnRegister.setEnabled(false);
											txbLoginName.setText("");
											txbLoginName.setError(getResources().getString(R.string.registerEmailNotAvailable));
											txbLoginPass.clearFocus();
											txbLoginName.requestFocus();
										}
									});
									
								}
							}
							
						
						}
					});
					checkMailThread.start();
				}
			}
		});
		
		// Same availability check, started by the keyboard's Next action; returning false lets the
		// default Next handling move focus.
		txbLoginName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// This path has no minimum length, unlike the focus listener.
				if(actionId == EditorInfo.IME_ACTION_NEXT) {
					final String mail = txbLoginName.getText().toString(); 
					Thread checkMailThread =  new Thread(new Runnable() {
					
						@Override
						public void run() {
							
							final Drawable d = getResources().getDrawable(
									R.drawable.email_check_progress);
							d.setBounds(0, 0, Dip(25), Dip(25));
							// set the animated progress icon
							h.post(new Runnable() {
							
								@Override
								public void run() {
									
									txbLoginName.setCompoundDrawables(null, null, d, null);
									
									// The progress icon just set is animated; unlike the focus
									// listener, the cast here has no try block.
									ab = (AnimationDrawable) d;
									ab.start();
								}
							});
							UserEmailAvailable.UserEmailAvailableResponse result = mService.CheckEmailAvailable(mail);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ab.stop();
							if (result != null) {
								if (result.result.email) {
									//E-Mail is available
									
									h.post(new Runnable() {
										
										@Override
										public void run() {
											btnRegister.setEnabled(true);
											txbLoginName.setCompoundDrawables(null, null, null, null);
										}
									});
									
								}
								else if (!result.result.email) {
									//E-Mail is not available
									h.post(new Runnable() {
										
										@Override
										public void run() {
											btnRegister.setEnabled(false);
											txbLoginName.setText("");
											txbLoginName.setError(getResources().getString(R.string.registerEmailNotAvailable));
											txbLoginName.requestFocus();
										}
									});
									
								}
							}
							
						
						}
					});
					checkMailThread.start();
				}
				return false;
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pwCreateAccount.dismiss();
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Thread t = new Thread(new Runnable() {
					
					public void run() {
						
						final UserRegister.UserRegisterResponse result = mService.RegisterUser(txbLoginName.getText().toString(), txbLoginPass.getText().toString());
						if (result != null) {
							// Any other authRealm, or a null result, leaves the dialog open with
							// no message.
							if (result.result.authRealm == 1) {
								h.post(new Runnable() {
									
									@Override
									public void run() {
										pwCreateAccount.dismiss();
									}
								});
							}
						}
					}
				});
				t.start();
			}
		});
		pwCreateAccount.show();
		Window window = pwCreateAccount.getWindow();
		window.setLayout(screenWidth - 75, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Non-cancelable dialog with an animated sync image; on show it starts the animation and a
	 * thread that posts the three sync counters once. SyncPlaylists dismisses it when it finishes.
	 */
	private void ShowSyncingDialog(){
		diaSyncing = new Dialog(getActivity());
		diaSyncing.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diaSyncing.setContentView(R.layout.popup_syncing_playlists);
		diaSyncing.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final ImageView image = (ImageView) diaSyncing.findViewById(R.id.imgSyncing);
		image.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.syncing_light : R.drawable.syncing_dark);
		final TextView txtStatus = (TextView) diaSyncing.findViewById(R.id.txtStatus);
		txtStatus.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		LinearLayout llMain = (LinearLayout) diaSyncing.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light: R.drawable.dropdown_bg_dark);
		// The themed image is used as an AnimationDrawable; starting it waits until onShow.
		final AnimationDrawable animation = (AnimationDrawable) image
				.getDrawable();

        
		diaSyncing.setCancelable(false);
		//On show, start the animation and set up the thread that posts the sync status
		
		diaSyncing.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				animation.start();
				txtStatus.setText("Syncing");
				// The thread posts a single update, so the status shows the counters at that
				// moment, soon after SyncPlaylists has reset them to 0.
				mSyncUpdatingThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						h.post(new Runnable() {
							
							@Override
							public void run() {
								txtStatus.setText("Status: " + "\nNew on server: "
										+ mService.mSyncNewPlaylistsOnServer + "\nNew on device: "
										+ mService.mSyncNewPlaylistsOnDevice + "\nOut of sync: "
										+ mService.mSyncPlaylistsOutOfSync);
							}
						});
					}
				});
				mSyncUpdatingThread.start();
				
			}
		});
		diaSyncing.show();
	}

	/**
	 * Login dialog, prefilled from the service's saved account when remember-login is on, with
	 * links to reset the password and to register. Log In starts LogIn, closes the dialog and, if
	 * Remember me is checked, stores name and password in GsAccount, the service and
	 * account.cache; the checkbox state goes to preferences either way.
	 */
	private void ShowLogIn_Popup() {
		pwLogin = new Dialog(getActivity());
		pwLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pwLogin.setContentView(R.layout.popup_login);
		pwLogin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final EditText txbLoginName = (EditText) pwLogin
				.findViewById(R.id.txbLoginName);
		final EditText txbLoginPass = (EditText) pwLogin
				.findViewById(R.id.txbLoginPass);
		final TextView tvForgotPassword = (android.widget.TextView) pwLogin
				.findViewById(R.id.tvForgotPassword);
		LinearLayout llMain = (LinearLayout) pwLogin.findViewById(R.id.LL_Login);
		txbLoginName.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		txbLoginPass.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light: R.drawable.dropdown_bg_dark);

		// Underline the text
		tvForgotPassword.setPaintFlags(tvForgotPassword.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getApplicationContext());
		boolean rememberLogin = pref.getBoolean(getString(R.string.pref_rememberLogin),
				false);

		// Needs a bound service; getAccount is null when no account.cache was loaded.
		if (mService.getAccount() != null) {
			if (rememberLogin) {
				txbLoginName.setText(mService.getAccount().getUsername());
				txbLoginPass.setText(mService.getAccount().getPassword());
			}
		}
		Button btnLogIn = (Button) pwLogin.findViewById(R.id.btnLogin);
		Button btnReg = (Button) pwLogin.findViewById(R.id.btnReg);
		btnLogIn.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		btnReg.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		btnLogIn.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		btnReg.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources().getColor(R.color.abs__background_holo_light) : getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
		
		final CheckBox CBRememberMe = (CheckBox) pwLogin
				.findViewById(R.id.CBRememberMe);
		CBRememberMe.setTextColor(THEME == R.style.AppBaseTheme? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
		CBRememberMe.setChecked(rememberLogin);

		tvForgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pwLogin.dismiss();
				ShowResetPw_Popup(txbLoginName.getText().toString());

			}
		});

		btnReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowRegister_Popup();
				pwLogin.dismiss();
				
			}
		});

		btnLogIn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				LogIn(txbLoginName.getText().toString(), txbLoginPass.getText()
						.toString());
				pwLogin.dismiss();
				// Auto-login in onServiceConnected reads GsAccount from account.cache, so only a
				// remembered login is repeated on a later start.
				if (CBRememberMe.isChecked()) {
					Account acc = new Account();
					acc.setUsername(txbLoginName.getText().toString());
					acc.setPassword(txbLoginPass.getText().toString());
					GsAccount = acc;
					if (mService != null) {
						mService.setAccount(acc);
					}
					SaveAccount();
				}
				SharedPreferences.Editor prefEditor = pref.edit();
				prefEditor.putBoolean(getString(R.string.pref_rememberLogin), CBRememberMe
						.isChecked());
				prefEditor.commit();

			}
		});

		pwLogin.show();
		Window window = pwLogin.getWindow();
		window.setLayout(screenWidth - 75, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Logs in on a worker thread. When authRealm is not 0 it stores the user id, fetches
	 * favourites, follows and playlists, shows the counts, links local playlists to server
	 * playlists by name, loads the profile picture and flags the account out of sync when any
	 * list's times differ by more than a day or it is unlinked. authRealm 0 leads to the failure
	 * toast; exceptions are only printed.
	 */
	private void LogIn(final String Username, final String Password) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					AuthenticateUserEx.AuthenticateUserExResponse aue = mService
							.Login(Username, Password);

					// Check if user is logged in properly
					if (aue.result.authRealm == 0) {
					} else {
						// This local UserID shadows the field of the same name, which holds the
						// installation id.
						final int UserID = aue.result.userID;
						mService.setUserID(UserID);

						Log.e(TAG, "UserID: " + UserID);

						final UserGetFavorites.UserGetFavoritesResponse userFav = mService
								.getUserFavoriteSongs();
						final UserGetFollow.UserGetFollowResponse userFollow = mService
								.getUserFollow();
						final GetUserPlaylists.GetUserPlaylistsResponse rep = mService
								.GetPlaylists(UserID);

							// Show the song, favorite, playlist and follower
							// counts
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The counts are shown only when favourites came back; rep is
									// read here as well, so the playlists response must also be
									// non-null.
									if (userFav != null) {
										int songCount = 0;
										// The song total is the sum of SongCount over all server
										// playlists. Example: lists of 12 and 30 songs show 42.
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
											// An entry counts as a follower when IsFollower is 1
											// and as followed otherwise. Example: entries 1, 0, 0
											// give one follower and two following.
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
							// A local list with no server list of the same name is unlinked:
							// AppModified and PlaylistID become 0, which makes the next sync
							// upload it as new.
							boolean foundItem = false;

							for (GetUserPlaylists.PlaylistResult result : pl) {
								if (result.Name.equals(privatePL.get(i)
										.getName()))
									foundItem = true;
							}

							if (!foundItem) {
								AwesomePlaylist plItem = privatePL.get(i);
								plItem.setAppModified(0);
								plItem.setPlaylistID(0);
								privatePL.set(i, plItem);
							}
						}

						mService.setPlaylists(privatePL);

						// For each server playlist: fetch its songs, take the local list with the
						// same name (the last one if names repeat) or start a new one with the
						// server's name, picture and ID, then set GSModified from the server time.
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

							// TSModified is in seconds; multiplying by 1000 gives milliseconds,
							// comparable with AppModified. Example: 1,000 s becomes 1,000,000 ms.
							plO.setGSModified(pl[i].TSModified * 1000L);

							// Replace the matching local playlist with the
							// updated one
							try {
								// A second name lookup puts plO back at the index of its local
								// match; a server playlist with no local match is added below by
								// SyncFindNewServerLists.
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
						mService.SyncFindNewServerLists();

						// Inform the user and show the compact account info
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(),
										getResources().getString(R.string.loggingInLoggedIn),
										Toast.LENGTH_SHORT).show();

								llAccountInfoHolder.setVisibility(View.GONE);
								llAccountInfoHolderCompact
										.setVisibility(View.VISIBLE);
							}
						});
						
						// Update the adapter for displaying the playlists
						PrivatePlaylistAdapter = new PrivatePlaylistListAdapter(
								getActivity(), R.layout.playlist_item,
								new ArrayList<AwesomePlaylist>(mService.getPlaylists()));

						// Runs after the account views above and shows the account menu and sync
						// icons with the theme's overflow image.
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

						// Stored on the service so onServiceConnected can show it again after the
						// screen is rebuilt.
						mService.UserProfilPicture = bmp;

						// Check if all the playlists are in sync
						for (AwesomePlaylist pl1 : mService.getPlaylists()) {
							// Same absolute-gap rule as SyncPlaylists but with a 24-hour limit of
							// 86,400,000 ms, as in the sync icon of PlaylistListAdapter; here the
							// flag is only set to true, and Logout resets it.
							long SyncTimeDif = pl1.getGSModified()
									- pl1.getAppModified();
							if (SyncTimeDif < 0)
								SyncTimeDif += -SyncTimeDif * 2;
							if (!(SyncTimeDif >= 0 && SyncTimeDif < 86400000))
								if (SyncTimeDif > 86400000
										&& SyncTimeDif < System
												.currentTimeMillis())
									isAccountOutOfSync = true;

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

								// The out-of-sync question comes after the name and picture are
								// shown.
								if (isAccountOutOfSync)
									ShowOutOfSync_Popup();
							}
						});
						// Returning here skips the failure toast below, which is reached only when
						// authRealm is 0.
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
	 * Logs out through the service on a worker thread, then on the UI thread resets the profile
	 * picture and counters, hides the account and sync icons and panels, sets the user id to 0 and
	 * clears the out-of-sync flag.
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

						llAccountInfoHolder.setVisibility(View.GONE);
						llAccountInfoHolderCompact.setVisibility(View.GONE);

						// Reset the UserID
						mService.setUserID(0);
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
		// Serializes GsAccount, name and password included, into the app-private file
		// account.cache; errors are printed and dropped.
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
		// Reads GsAccount back from account.cache; with no file it keeps its value, null on a
		// first start, and other failures are printed.
		try {
			FileInputStream fis = getActivity()
					.openFileInput("account.cache");
			ObjectInputStream is = new ObjectInputStream(fis);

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
	 * Pulls every playlist from the server into the device copy, then adds server-only lists; each
	 * caller in this class runs it on a worker thread.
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
	 * Song menu opened from a row's overflow icon: play, add to queue, add to playlist and more
	 * from the artist. index is the row position and Radio tells whether the row came from the
	 * radio list; play looks the song up again in the service list by index rather than using
	 * song.
	 */
	@SuppressWarnings("deprecation")
	private void ShowSongMenu2(final Song song, final int index,
			final boolean Radio) {
		final Song mSong = song;

		// We need to get the instance of the LayoutInflater, use the context of
		// this activity
		LayoutInflater inflater = getActivity()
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

				// Non-radio rows resolve as in Queuelv_click: the checked toggle picks
				// PlaylistSongs or QueueSongs.
				if (!Radio) {
					if (tgbPlaylist.isChecked()) {
						if (mService.PlaylistSongs.size() > 0) {
							final Song s = mService.PlaylistSongs.get(index);
							mService.StartSong(s, index);

							mService.setPlayType(MediaService.PlayType.Playlist);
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
				// A logged-in user first chooses a local or an account playlist; otherwise the
				// local picker opens directly.
				if (mService.getUserID() > 0)
					ShowAddToType(false, index, Radio);
				else
					ShowAddToLocal_Popup(false, index, Radio);
				pwMenuSongs.dismiss();
			}
		});

		mnuMoreFromArtist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
	 * Asks whether the song goes to a local or an account playlist and passes multi, indexSong and
	 * Radio on unchanged.
	 */
	private void ShowAddToType(final boolean multi, final int indexSong, final boolean Radio) {
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		final View layout = layoutInflater.inflate(R.layout.popup_add_to_menu, null);
		pwAddToType = new PopupWindow(layout, Dip(250), LayoutParams.WRAP_CONTENT, true);
		pwAddToType.setOutsideTouchable(true);
		pwAddToType.setBackgroundDrawable(new BitmapDrawable());
		pwAddToType.showAtLocation(layout, Gravity.CENTER, 0, 0);

		TextView mnuAddToLocal = (TextView) layout.findViewById(R.id.mnuAddToLocal);
		TextView mnuAddToPrivate = (TextView) layout.findViewById(R.id.mnuAddToPrivate);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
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

	/**
	 * Lists the service's playlists by name; picking one appends the selected song (unless multi),
	 * moves AppModified forward, saves, closes and refreshes through onResume. The new-list button
	 * opens ShowNewList_Popup with the same arguments.
	 */
	private void ShowAddToLocal_Popup(final boolean multi, final int indexSong, final boolean Radio) {
		// Create the popup window and inflate it with the list view
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		final View layout = layoutInflater.inflate(R.layout.popup_add_to_list, null);

		pwAddTo = new PopupWindow(layout, screenWidth - 75, LayoutParams.WRAP_CONTENT, true);
		pwAddTo.setOutsideTouchable(true);
		pwAddTo.setBackgroundDrawable(new BitmapDrawable());
		pwAddTo.showAtLocation(layout, Gravity.CENTER, 0, 0);

		ArrayList<String> strings = new ArrayList<String>();
		if (mService.getPlaylists() == null) {
			mService.setPlaylists(new ArrayList<AwesomePlaylist>());
		}
		// The adapter starts empty and gets one name per service playlist in order, so row i
		// matches mService.getPlaylists().get(i).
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
					// The song comes from the list its row index belongs to: radio, else the
					// playlist if its toggle is checked, else the queue.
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
				// AppModified becomes GSModified plus 86,410,000 ms, 24 hours and 10 seconds,
				// beyond both the 12 and 24 hour limits, so a linked list shows unsynced and the
				// next sync pushes it. Example: GSModified 1,000,000 gives AppModified 87,410,000.
				old.setAppModified(old.getGSModified() + 86410000);
				mService.getPlaylists().set(indexPlaylist, old);
				mService.SavePlayList();
				pwAddTo.dismiss();
				// onResume is called directly to redraw the lists from the service.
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
	 * Same picker as ShowAddToLocal_Popup, but after adding the song it sends the chosen
	 * playlist's whole song list to the server through AddSongsToPrivate, which closes the popup
	 * only on success.
	 */
	private void ShowAddToPrivate_Popup2(final boolean multi, final int indexSong, final boolean Radio) {
		// Create the popup window and inflate it with the list view
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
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

	/**
	 * Creates an account playlist from the typed name with TryCreate on a worker thread; on
	 * success a local playlist with the selected song (unless multi) is added and saved, and its
	 * songs are sent to the server.
	 */
	private void ShowNewPrivateList_Popup2(final boolean multi, final int indexSong, final boolean Radio) {
		pwCreatePlaylist = new Dialog(getActivity());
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
				new Thread(new Runnable() {
					public void run() {
						final UserCreatePlaylist.CreatePlaylistResponse result = mService.TryCreate(txtNewList_Name.getText().toString());

						h.post(new Runnable() {
							public void run() {
								pwCreatePlaylist.dismiss();
							}
						});

						if (result != null) {
							// A nonzero result counts as success and becomes the new playlist's
							// tag and ID. Zero only shows the failure toast.
							if (result.result != 0) {
								AwesomePlaylist pl = new AwesomePlaylist();
								pl.setName(txtNewList_Name.getText().toString());
								pl.setTag(result.result + "");
								pl.setPlaylistID(result.result);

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

								ArrayList<AwesomePlaylist> plList = mService.getPlaylists();
								// Added to the service's list and saved before the upload, so the
								// list exists on the device even if AddSongsToPrivate fails.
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
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (pwCreatePlaylist != null) {
						pwCreatePlaylist.dismiss();
					}
					eventWasConsumed = true;
				}
				return eventWasConsumed;
			}
		});

		pwCreatePlaylist.show();
		Window window = pwCreatePlaylist.getWindow();
		window.setLayout(screenWidth - 75, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Creates a device-only playlist tagged local holding the selected song (none when multi),
	 * saves it and refreshes through onResume; nothing is sent to the server.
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
				child.setTag("local");
				child.setSongs(li);
				// The second call leaves AppModified at 0, so the list shows as not synced and
				// SyncPlaylists uploads it as new.
				child.setAppModified(Long.parseLong(System.currentTimeMillis() / 1000L + "000"));
				child.setAppModified(0);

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

	/**
	 * Asks whether to sync now; yes runs SyncPlaylists, no does nothing.
	 */
	private void ShowOutOfSync_Popup() {
		String title = getResources().getString(R.string.loginOutOfSyncTitle);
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

					public void onClick(DialogInterface arg0, int arg1) {

					}

				});

		// display the dialog
		alertbox.show();
	}

	/**
	 * The drawer toggle consumes the home button; other items get the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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

	@Override
	public void DataCollected() {
	}

	private ActionBarHelper createActionBarHelper() {
		return new ActionBarHelper();
	}

	/**
	 * True when any service cache item has the song's ID, false with no service or no cache list;
	 * SongsAdapter calls it for each row it draws.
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

	/**
	 * Rebuilds the radio song adapter on the UI thread over the service's list; the checks skip
	 * the work when the fragment is detached or the list view does not exist yet.
	 */
	@Override
	public void RadioListUpdated() {
		Log.d(TAG, "RadioUpdate");

		try {

			h.post(new Runnable() {

				@Override
				public void run() {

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

	/**
	 * Replaces the drawer list's adapter with one over QueueSongs, even when the playlist tab is
	 * showing.
	 */
	@Override
	public void QueueListUpdated() {
		h.post(new Runnable() {

			@Override
			public void run() {
				// The post can run after the fragment has detached, as in RadioListUpdated.
				if (getActivity() == null)
					return;
				QueueSongsAdapter = new SongsAdapter(getActivity()
						.getApplicationContext(), R.layout.list_item,
						mService.QueueSongs);
				QueueDrawerList.setAdapter(QueueSongsAdapter);
			}

		});
	}

	/**
	 * Secondary progress is total / 100 * value with integer division. Example: total 250,000 and
	 * value 40 give 2,500 * 40 = 100,000.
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
	 * Updates the position text and the progress bar from the same pair of values.
	 */
	@Override
	public void OnSeekBarUpdating(final int value, final int maxValue) {
		h.post(new Runnable() {

			@Override
			public void run() {
				tvMediaPosAndDur.setText(Converters.ParseTime(value) + "/"
						+ Converters.ParseTime(maxValue));
				mProgress.setMax(maxValue);
				mProgress.setProgress(value);
			}

		});
	}

	/**
	 * Animates the service's latest cover into the mini player on the UI thread.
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
	 * Spins imgCover 360 degrees around the Y axis over 2 s and, 1.3 s after the spin starts,
	 * shows a copy of img unless it has been recycled.
	 */
	private void UpdateMiniPlayerCoverArt(final Bitmap img) {

		Animator.AnimatorListener coverFlipListener = new Animator.AnimatorListener() {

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

							Thread.sleep(1300);
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {

									if (!img.isRecycled()) {
										// The view gets its own mutable copy instead of the
										// service's bitmap.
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
				.setListener(coverFlipListener).rotationYBy(360);

	}

	/**
	 * Turns each song of pl into a UserAddToPlaylist request and sends them with the song ids to
	 * the server playlist with pl's ID. Result 1 puts pl back into the service list, saves, closes
	 * the add popup and pulls the lists from the server; any other result shows the failure toast;
	 * null does nothing.
	 */
	private void AddSongsToPrivate(final AwesomePlaylist pl) {
		ArrayList<Song> SongObject = pl.getSongs();
		final int[] songIDs = new int[SongObject.size()];
		ArrayList<UserAddToPlaylist.MyRequest> Songs = new ArrayList<UserAddToPlaylist.MyRequest>();

		for (int i = 0; i < SongObject.size(); i++) {
			Song s = SongObject.get(i);

			songIDs[i] = s.getSongID();
			UserAddToPlaylist.MyRequest So = new UserAddToPlaylist.MyRequest();
			// The ids go through their text form before parsing, so a value that is not a plain
			// integer throws NumberFormatException before the thread starts.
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
		final UserAddToPlaylist.MyRequest[] requests = Songs
				.toArray(new UserAddToPlaylist.MyRequest[songIDs.length]);

		new Thread(new Runnable() {

			@Override
			public void run() {

				UserAddToPlaylist.UserAddToPlaylistResponse result = mService.SetSongsToPlaylist(
						id, pl.getName(), songIDs, requests);
				if (result != null) {
					if (result.result == 1) {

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

	/**
	 * Looks up the clicked suggestion in the search view's adapter. Separator rows return false;
	 * artists open ArtistActivity, albums open SongsActivity in album mode, songs start a search
	 * and open SongsActivity in search mode. The keyboard is then hidden and the search view loses
	 * focus.
	 */
	@Override
	public boolean onSuggestionClick(int position) {
		GetAutoCompleteEx.getAutoCompleteBase item = (GetAutoCompleteEx.getAutoCompleteBase) searchView
				.getSuggestionsAdapter().getItem(position);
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
				mService.Search(item.Name, ApiHandles.SEARCH, null);
				searchView.dismissSuggestions();

			}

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
	 * Starts the service search, closes the suggestions and opens SongsActivity in SEARCH mode
	 * with the query; returning true marks the submit as handled.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {

		Toast.makeText(getActivity(), "You searched for: " + query,
				Toast.LENGTH_LONG).show();

		mService.Search(query, ApiHandles.SEARCH, null);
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

	/**
	 * Fetches suggestions only for queries longer than 3 characters. On a worker thread it calls
	 * getAutoComplete and getMoreAutoComplete, then on the UI thread lists albums, artists and
	 * songs, each group headed by a separator row, in a new MySuggestionAdapter. Returning false
	 * leaves default handling to the search view.
	 */
	@Override
	public boolean onQueryTextChange(final String newText) {

		if (newText.length() > 3) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					if (mService != null) {
						mService.getAutoComplete(newText);

						final GetAutoCompleteEx.GetAutoCompleteExResponse response = mService
								.getMoreAutoComplete(newText);

						if (response != null) {
							MatrixCursor cursor = new MatrixCursor(COLUMNS);
						}

						if (response != null) {

							h.post(new Runnable() {

								@Override
								public void run() {

									ArrayList<GetAutoCompleteEx.getAutoCompleteBase> items = new ArrayList<GetAutoCompleteEx.getAutoCompleteBase>();

									// id_count counts real items, not separators, and is only
									// logged. Example: 2 albums, a null artist array and 3 songs
									// give 5 items in 7 rows.
									int id_count = 0;
									if (response.result.album != null) {
										GetAutoCompleteEx.GetAutoCompleteSeperator sep = new GetAutoCompleteEx.GetAutoCompleteSeperator();
										sep.Name = "Albums";
										items.add(sep);
										for (int i = 0; i < response.result.album.length; i++) {
											GetAutoCompleteEx.GetAutoCompleteAlbum al = response.result.album[i];
											items.add(al);
											id_count++;

										}
									}
									if (response.result.artist != null) {
										GetAutoCompleteEx.GetAutoCompleteSeperator sep = new GetAutoCompleteEx.GetAutoCompleteSeperator();
										sep.Name = "Artists";
										items.add(sep);
										for (int i = 0; i < response.result.artist.length; i++) {
											GetAutoCompleteEx.GetAutoCompleteArtist art = response.result.artist[i];
											items.add(art);
											id_count++;

										}
									}
									if (response.result.song != null) {
										GetAutoCompleteEx.GetAutoCompleteSeperator sep = new GetAutoCompleteEx.GetAutoCompleteSeperator();
										sep.Name = "Songs";
										items.add(sep);
										for (int i = 0; i < response.result.song.length; i++) {
											GetAutoCompleteEx.GetAutoCompleteSongs song = response.result.song[i];
											items.add(song);
											id_count++;

										}
									}

									Log.e(TAG, id_count + "");

									if (items != null) {

										// If the fragment has detached meanwhile, the previous
										// adapter is kept.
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
		return false;

	}

	/**
	 * Like QueueListUpdated but over PlaylistSongs, and skipped when the service or its playlist
	 * songs are missing.
	 */
	@Override
	public void PlaylistUpdated() {

		if (mService != null && mService.PlaylistSongs != null) {
			h.post(new Runnable() {

				@Override
				public void run() {
					// The post can run after the fragment has detached, as in RadioListUpdated.
					if (getActivity() == null)
						return;
					QueueSongsAdapter = new SongsAdapter(getActivity()
							.getApplicationContext(), R.layout.list_item,
							mService.PlaylistSongs);
					QueueDrawerList.setAdapter(QueueSongsAdapter);
				}

			});
		}
	}

	/**
	 * Sets the play or pause icon from the service state and animates the mini player to 0 height
	 * when Stopped or to 66 dp otherwise; IsMiniPlayerOpen skips an animation that already
	 * matches. It touches views directly, so it must run on the UI thread.
	 */
	@Override
	public void StateChanged() {

		if (mService.getState() == MediaService.State.Playing) {
			btnMiniPausePlay
					.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_pause_wid
							: R.drawable.ic_action_pause_dark);
		} else {
			btnMiniPausePlay
					.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_play_wid
							: R.drawable.ic_action_play_dark);
		}
		// Stopped is the only state that closes the mini player; Playing, Paused and every other
		// state keep it open.
		if (mService.getState() == MediaService.State.Stopped) {
			if (IsMiniPlayerOpen) {
				ani anim = new ani(false);
				// Each open or close animation lasts 400 ms.
				anim.setDuration(400);
				llMiniPlayer.startAnimation(anim);
				IsMiniPlayerOpen = false;
			}
		} else {
			if (!IsMiniPlayerOpen) {
				ani anim = new ani(true);
				anim.setDuration(400);
				llMiniPlayer.startAnimation(anim);
				IsMiniPlayerOpen = true;
			}
		}

	}

	/**
	 * Needs a non-null CurrentSong and the UI thread, since it writes the text views directly.
	 */
	@Override
	public void SongChanged() {
		tvMediaTitle.setText(mService.CurrentSong.getTitle());
		tvMediaArtist.setText(mService.CurrentSong.getArtistName());
	}

	@Override
	public void LocalPlaylistsLoaded() {
		UpdatePlaylistView();
	}

	/**
	 * Falls back to reading local.cache through LoadLocalPlayList.
	 */
	@Override
	public void UnableToFindLocalPlaylists() {
		LoadLocalPlayList();
	}

	@Override
	public void UnableToCreateEq() {
	}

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
	 * Works from the service's settings. The first call with a bound service creates the Updater,
	 * checks for updates and sends the usage report. Then, until one is shown, the server message
	 * is displayed unless its MessageID is already in MessagesShown; OK records the id and saves
	 * the list.
	 */
	@Override
	public void GotDeepSettings() {
		// Once per screen: the settings' IP is known now.
		if (mService != null && u == null) {
			u = new Updater(getActivity(), h, getActivity(), mService.IP);
			CheckForUpdates();
			UpdateStat();
		}
		// Runs on each call until a message has been shown; a message already recorded leaves the
		// flag false, so the check repeats next time.
		if (mService != null && !isMessageShowing) {
			Log.e(TAG, "Time to show");
			boolean hasBeenShown = false;
			if (mService.MessagesShown.size() > 0) {
				for (Integer i : mService.MessagesShown) {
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
				// Set as soon as the dialog shows, so later calls skip the message check.
				isMessageShowing = true;

			}
		}
	}

	/**
	 * Wires the route selector and dialog factory into the menu's cast provider; a provider not
	 * created yet throws, and the error is only printed.
	 */
	@Override
	public void CastServiceConnected() {
		try {
			mediaRouteActionProvider
					.setRouteSelector(mService.getCastMediaRouteSelector());
			mediaRouteActionProvider.setDialogFactory(mService
					.getDialogFactory());
			mService.UpdateRouteButtonState();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Shows or hides the cast button; ignored until the menu has created the provider.
	 */
	@Override
	public void CastButtonVisible(boolean CastDeviceVisible) {
		if (mediaRouteActionProvider != null) {
			mediaRouteActionProvider.setVisible(CastDeviceVisible);
		}
	}
	
	/**
	 * Empty listener; both lists it is set on get a different listener right after it in
	 * onCreateView.
	 */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
		}
	}
	
	// -------------------------------------------------------------------------------
	// The Adapter for the expiandable listview
	// -------------------------------------------------------------------------------

	// For PlayListItems
	class PlaylistListAdapter extends ArrayAdapter<AwesomePlaylist> 
	{
		/**
		 * Holds the list passed in, the service's playlist list, so getView and getCount read it
		 * directly.
		 */
		private List<AwesomePlaylist> Playlists = null;
		private LayoutInflater inflator = null;

		public PlaylistListAdapter(Context context, int resource,
				List<AwesomePlaylist> Playlists) 
		{
			super(context, resource, Playlists);
			this.Playlists = Playlists;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Reuses rows through a ViewHolder kept as the view tag, fills the name, the pluralized
		 * song count, the theme icons and a sync status icon, and tags the row's menu area with
		 * its playlist so a click opens ShowPlaylistMenu for it.
		 */
		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) 
		{

			ViewHolder holder;
			if (convertView == null) 
			{
				convertView = inflator.inflate(R.layout.playlist_item, null);

				TextView tvChild = (TextView) convertView
						.findViewById(R.id.tvChild);

				TextView tvCount = (TextView) convertView
						.findViewById(R.id.tvChildCount);

				ImageView imgMenu = (ImageView) convertView
						.findViewById(R.id.imgMenu);

				ImageView imgNote = (ImageView) convertView
						.findViewById(R.id.imgNote);
				
				

				LinearLayout llMenu = (LinearLayout) convertView
						.findViewById(R.id.llMenu);
				
				ImageView imgSyncStatus = (ImageView)convertView.findViewById(R.id.imgSyncStatus);

				holder = new ViewHolder();
				holder.tvChild = tvChild;
				holder.tvCount = tvCount;
				holder.imgMenu = imgMenu;
				holder.imgNote = imgNote;
				holder.imgSyncStatus = imgSyncStatus;
				holder.llMenu = llMenu;
				convertView.setTag(holder);

			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}

			AwesomePlaylist pl = Playlists.get(position);

			holder.tvChild.setText(pl.getName());

			Resources res = getResources();
			// PlayListPlural picks its string by quantity and formats the same count into it.
			String TrackText = res.getQuantityString(R.plurals.PlayListPlural,
					pl.getSongs().size(), pl.getSongs().size());
			holder.tvCount.setText(TrackText);
			
			holder.imgNote
					.setImageResource(THEME == R.style.AppBaseTheme ?R.drawable.ic_media_note_dark
							: R.drawable.ic_media_note_light);
			holder.imgMenu
					.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.btn_quick_action_arrow_light
							: R.drawable.btn_quick_action_arrow_dark);
			
			// Sync status icon from the difference between the server and app modification times
			int imageResource = 0;
			long SyncTimeDif = pl.getGSModified() - pl.getAppModified();
			if(SyncTimeDif < 0)
			{
				long dif = -SyncTimeDif * 2;
				SyncTimeDif += dif;
			}
				
			// Synced below 24 hours (86,400,000 ms); unsynced above that while under the current
			// epoch time; no icon (resource 0) for exactly 24 hours or larger gaps; not synced
			// whenever AppModified or PlaylistID is 0, which overrides the rest. Example:
			// GSModified 100,000,000 and AppModified 10,000,000 give 90,000,000, so unsynced.
			if(SyncTimeDif >= 0 && SyncTimeDif < 24*60*60*1000)
				imageResource = R.drawable.sync_status_synced;
			else if(SyncTimeDif > 24*60*60*1000 && SyncTimeDif < System.currentTimeMillis())
				imageResource = R.drawable.sync_status_unsynced;
			
			if(pl.getAppModified() == 0 || pl.getPlaylistID() == 0)
				imageResource = R.drawable.sync_status_not_synced;
			
			
			holder.imgSyncStatus.setImageResource(imageResource);
			// The tag carries this row's playlist, so a recycled row opens the menu for the right
			// list.
			holder.llMenu.setTag(pl);
			holder.llMenu.setOnClickListener(new OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					AwesomePlaylist pl = (AwesomePlaylist) v.getTag();
					ShowPlaylistMenu(pl);
				}
			});
			return convertView;
		}
		
		public int getCount() 
		{
			return Playlists != null ? Playlists.size() : 0;
		}

		private class ViewHolder {
			public TextView tvChild;
			public TextView tvCount;
			public ImageView imgMenu;
			public ImageView imgNote;
			public ImageView imgSyncStatus;

			public LinearLayout llMenu;

		}
	}

	//For private playlists
	
	class PrivatePlaylistListAdapter extends ArrayAdapter<AwesomePlaylist> {
		/**
		 * LogIn builds this adapter over a copy of the service's list, so later changes to the
		 * service list do not reach it.
		 */
		private List<AwesomePlaylist> Playlists = null;
		private LayoutInflater inflator = null;

		public PrivatePlaylistListAdapter(Context context, int resource,
				List<AwesomePlaylist> Playlists) {
			super(context, resource, Playlists);
			this.Playlists = Playlists;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Like PlaylistListAdapter without the sync icon; the menu icon itself carries the
		 * playlist and opens ShowPrivatePlaylistMenu2.
		 */
		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.playlist_item, null);

				TextView tvChild = (TextView) convertView
						.findViewById(R.id.tvChild);

				TextView tvCount = (TextView) convertView
						.findViewById(R.id.tvChildCount);

				ImageView imgMenu = (ImageView) convertView
						.findViewById(R.id.imgMenu);

				ImageView imgNote = (ImageView) convertView
						.findViewById(R.id.imgNote);

				holder = new ViewHolder();
				holder.tvChild = tvChild;
				holder.tvCount = tvCount;
				holder.imgMenu = imgMenu;
				holder.imgNote = imgNote;
				convertView.setTag(holder);

			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			AwesomePlaylist pl = Playlists.get(position);

			holder.tvChild.setText(pl.getName());

			Resources res = getResources();
			String TrackText = res.getQuantityString(R.plurals.PlayListPlural,
					pl.getSongs().size(), pl.getSongs().size());
			holder.tvCount.setText(TrackText);
			
			holder.imgNote
					.setImageResource(THEME == R.style.AppBaseTheme ?R.drawable.ic_media_note_dark
							: R.drawable.ic_media_note_light);
			holder.imgMenu
					.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.btn_quick_action_arrow_light
							: R.drawable.btn_quick_action_arrow_dark);
			
			holder.imgMenu.setTag(pl);
			holder.imgMenu.setOnClickListener(new OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					AwesomePlaylist pl = (AwesomePlaylist) v.getTag();
					ShowPrivatePlaylistMenu2(pl);

				}
			});
			return convertView;

		}

		public int getCount() {
			return Playlists != null ? Playlists.size() : 0;
		}

		private class ViewHolder {
			public TextView tvChild;
			public TextView tvCount;
			public ImageView imgMenu;
			public ImageView imgNote;
		}
	}

	
	// -------------------------------------------------------------------------------
	// This is the adapater for the song list
	// -------------------------------------------------------------------------------

	private class SongsAdapter extends BaseAdapter {
		/**
		 * The caller's service list itself (QueueSongs, PlaylistSongs or RadioVisibleSongs);
		 * nothing is copied.
		 */
		private ArrayList<Song> songlist;

		private LayoutInflater inflator = null;

		/**
		 * context supplies the inflater and resource is not read; rows always inflate radio_item.
		 */
		public SongsAdapter(Context context, int resource,
				ArrayList<Song> songlist) {
			this.songlist = songlist;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Fills title, artist, theme colours and the cache marker for one song, and hooks the
		 * overflow icon to ShowSongMenu2 with the row position and the radio toggle's state.
		 */
		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.radio_item, null);

				TextView TitleText = (TextView) convertView
						.findViewById(R.id.tvTitle);
				TextView ArtistAlbum = (TextView) convertView
						.findViewById(R.id.tvArtistAndAlbum);
				ImageView imgMenus = (ImageView) convertView
						.findViewById(R.id.imgMenu);
				LinearLayout llBackground = (LinearLayout) convertView
						.findViewById(R.id.llBackground);
				LinearLayout cached = (LinearLayout) convertView
						.findViewById(R.id.lvCached);

				holder = new ViewHolder();
				holder.title = TitleText;
				holder.cached = cached;
				holder.ArtistAlbum = ArtistAlbum;
				holder.imgMenu = imgMenus;
				holder.llBackground = llBackground;
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Song song = songlist.get(position);
			holder.imgMenu.setTag(song);

			holder.title.setText(song.getTitle());
			holder.title
					.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
							.getColor(R.color.Black) : getResources().getColor(
							R.color.white));
			holder.ArtistAlbum.setText(song.getArtistName());
			holder.ArtistAlbum
					.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
							.getColor(R.color.ExpandGroupBackground)
							: getResources().getColor(R.color.light_gray));
			holder.llBackground
					.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
							.getColor(R.color.abs__background_holo_light)
							: getResources().getColor(
									R.color.abs__bright_foreground_disabled_holo_dark));
			holder.imgMenu
					.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.abc_ic_menu_moreoverflow_normal_holo_light
							: R.drawable.abc_ic_menu_moreoverflow_normal_holo_dark);

			int backgroundDraw = R.drawable.song_checked_xml;
			if (isAlreadyCached(song)) {
				holder.cached.setBackgroundDrawable(inflator.getContext()
						.getResources().getDrawable(backgroundDraw));
				holder.cached.setBackgroundColor(getResources().getColor(
						R.color.green_cache));
			} else {
				// Rows for songs that are not cached get a transparent marker, so a recycled row
				// loses the green of a cached song.
				int color = Color.parseColor("#00000000");
				holder.cached.setBackgroundColor(color);
			}
			holder.imgMenu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					ImageView view = (ImageView) v;
					Log.e(TAG, ((Song) view.getTag()).getTitle());

					// Uses the position this row was last bound with, since the listener is
					// replaced on every bind.
					ShowSongMenu2((Song) view.getTag(), position,
							tgbRadio.isChecked());
				}
			});
			return convertView;

		}

		/**
		 * Reads the list size on each call, so changes to the service list appear at the next
		 * layout.
		 */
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
			private LinearLayout cached;
			private LinearLayout llBackground;

		}
	}

	/**
	 * Suggestion list with two row kinds, separators and items, inflated fresh for every position
	 * without view reuse.
	 */
	private class MySuggestionAdapter extends BaseAdapter {
		private ArrayList<getAutoCompleteBase> suggestions;

		private LayoutInflater inflator = null;

		public MySuggestionAdapter(Context context, int resource,
				ArrayList<getAutoCompleteBase> suggestions) {
			this.suggestions = suggestions;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			getAutoCompleteBase suggestion = suggestions.get(position);
			// Separators use suggestion_seperator and other items suggestion_item; both layouts
			// must contain tvName.
			if (suggestions.get(position) instanceof GetAutoCompleteSeperator) {
				convertView = inflator.inflate(R.layout.suggestion_seperator,
						null);
				Log.e(TAG, suggestion.Name);
			} else
				convertView = inflator.inflate(R.layout.suggestion_item, null);

			ViewHolder holder;
			holder = new ViewHolder();
			holder.Name = (TextView) convertView.findViewById(R.id.tvName);
			holder.item = suggestion;
			convertView.setTag(holder);

			holder.Name.setText(suggestion.Name);
			holder.Name.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
					.getColor(R.color.Black) : getResources()
					.getColor(R.color.white));
			return convertView;

		}

		public int getCount() {
			return suggestions.size();
		}

		@Override
		public Object getItem(int position) {
			return suggestions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			public TextView Name;
			public getAutoCompleteBase item;
		}
	}
	
	// When the user wants to change radio channel
		class RadioChannelListAdapter extends ArrayAdapter<TagInfo> {
			/**
			 * channelList is mService.RadioStations after RadioSorter has ordered it; resource is
			 * passed to the superclass only, while getView inflates its own layout.
			 */
			public RadioChannelListAdapter(Context context, int resource,
					List<TagInfo> channelList) {
				super(context, resource, channelList);
				this.channelList = channelList;
				inflator = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			private List<TagInfo> channelList = null;
			private LayoutInflater inflator = null;

			@SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = inflator.inflate(R.layout.radio_channel_list_item,
							null);

					TextView TitleText = (TextView) convertView
							.findViewById(R.id.tbRadioName);

					holder = new ViewHolder();
					holder.title = TitleText;
					convertView.setTag(holder);

				} else
					holder = (ViewHolder) convertView.getTag();

				TagInfo RadioInfo = channelList.get(position);
				// RadioChannellv_click reads this TagInfo back from the title view.
				holder.title.setTag(RadioInfo);

				holder.title.setText(RadioInfo.Tag);
				return convertView;
			}

			private class ViewHolder {
				public TextView title;
			}
		}

	// Hide or show miniplayer animation by changing its height
	class ani extends Animation
	{
		/**
		 * true grows the mini player from 0 to 66 dp; false shrinks it from 66 dp to 0.
		 */
		private boolean AnimOpen = true;

		public ani(boolean Open)
		{
			AnimOpen = Open;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			// The step height is 66 dp scaled by the interpolated time, rounded before conversion.
			// Example at density 2 and time 0.5: round(33.0) = 33 dp, which is 66 px.
			int newHeight = Dip(Math.round(66.0f * interpolatedTime));
			ViewGroup.LayoutParams lp = llMiniPlayer.getLayoutParams();
			if (!AnimOpen)
			{
				// When closing, the height is set to 66 dp minus the step height only if the
				// current height is at least that much, so a smaller player is not enlarged.
				// Example at density 2 and time 0.25: 132 - Dip(17) = 132 - 34 = 98 px.
				if (lp.height >= Dip(66) - newHeight)
				{
					lp.height = Dip(66) - newHeight;
					Log.e(TAG, "" + (Dip(66) - newHeight));
				}
			}
			else
			{
				lp.height = newHeight;
				Log.e(TAG, "" + newHeight);
			}
			llMiniPlayer.setLayoutParams(lp);
			llMiniPlayer.invalidate();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight)
		{
			super.initialize(width, height, parentWidth, parentHeight);
		}

		/**
		 * Tells the animation framework that the bounds change on each frame, since the height is
		 * edited directly.
		 */
		@Override
		public boolean willChangeBounds()
		{
			return true;
		}
	}
}
