package com.app.groovemobile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.app.groovemobile.cast.mediaRoute.CustomMediaRouteActionProvider;
import com.app.groovemobile.classes.Account;
import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.connection.Updater;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.utils.Installation;
import com.app.groovemobile.views.SearchViewCustom;
import com.groove.mobile.classes.ExpandListChild;
import com.groove.mobile.classes.Songs;
import com.galvetro.grooveshark.API.Functions.GetTopLevelTags;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlayListFragment extends Fragment implements SearchViewCustom.OnQueryTextListener,
                                                           SearchViewCustom.OnSuggestionListener,
                                                           IMediaService, DrawerLayout.DrawerListener
{

    /**
     * Static, so every instance and the play/pause icon choices read the last theme set in
     * onCreate.
     */
    public static int THEME = R.style.AppBaseTheme;
    private Account GsAccount;
    private ListView RadioChannelList;
    private LinearLayout RadioQueueLayout;
    private ListView RadioQueueList;
    private SongsAdapter RadioSongsAdapter;
    String UserID;
    MySuggestionAdapter adapter;
    CustomMediaRouteActionProvider mediaRouteActionProvider;

    private ToggleButton tgbPlaylist;
    private ToggleButton tgbQueue;
    private ToggleButton tgbRadio;

    private TextView tvMediaArtist;
    private TextView tvMediaTitle;
    private ImageView btnMiniPausePlay;
    private ImageView imgProfilePicture;
    private TextView tvClearQueue;
    private ActionBarHelper mActionBar;

    private DrawerLayout mDrawerLayout;

    private Updater u;
    public String TAG = "PlayListFragment";

    private Handler h;

    //Service
    private MediaService mService = null;


    private int screenWidth = 0;
    private int screenHeight = 0;
    private ArrayList<AwesomePlaylist> LocalplaylistArray = new ArrayList<AwesomePlaylist>();

    public static Fragment newInstance()
    {
        Fragment f = new PlayListFragment();

        return f;
    }

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo() returns null when no network is active, which counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        String mTheme = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(
                getString(R.string.pref_theme_key), "Light");
        // The theme is picked by the length of the stored value. A five-character value, such as
        // the default "Light", gives AppBaseTheme, and any other length gives DarkTheme.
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
        // The fragment instance survives configuration changes, so mService and the views' data
        // carry over instead of being rebound.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        UserID = Installation.id(getActivity());
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Once the service is bound, the UI is refreshed directly from it. Otherwise it is bound,
        // and onServiceConnected does the same refresh.
        if (mService != null)
        {
            mService.setClient(this);
            if (mService.CurrentSong != null)
            {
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
                // The pause icon shows while playing and the play icon otherwise, each in the
                // variant for the current theme.
                btnMiniPausePlay.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_pause_wid
                                                                               : R.drawable.ic_action_pause_dark);
            }
            else
            {
                btnMiniPausePlay.setImageResource(THEME == R.style.AppBaseTheme ? R.drawable.ic_action_play_wid
                                                                               : R.drawable.ic_action_play_dark);
            }
            // Gives UpdatePlaylistView a non-null list to show when the service has none yet.
            if (mService.getPlaylists() == null)
                mService.setPlaylists(new ArrayList<AwesomePlaylist>());
            UpdatePlaylistView();

            StateChanged();
        }
        else
        {
            Intent intent = new Intent(getActivity(), MediaService.class);
            // Bound through the application context, so the binding is not tied to the activity
            // that hosts this fragment.
            getActivity().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private AdapterView.OnItemClickListener RadioChannellv_click = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                RadioQueueLayout.setVisibility(View.VISIBLE);
                RadioChannelList.setVisibility(View.GONE);
                TextView t = null;
                // A row is either the TextView itself or a LinearLayout whose first child is that
                // TextView. A failed cast falls back to the layout form. The TextView's tag
                // carries the channel's TagInfo.
                try
                {
                    t = (TextView) v;
                }
                catch (Exception ex)
                {
                    LinearLayout ll = (LinearLayout) v;
                    t = (TextView) ll.getChildAt(0);
                }
                final GetTopLevelTags.TagInfo tf = (GetTopLevelTags.TagInfo) t.getTag();
                try
                {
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
                // The radio songs are fetched off the UI thread. The adapter is built and attached
                // through h, so list views are only touched on the UI thread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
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
     * Orders channels by Tag using String.compareTo, which is case-sensitive, so uppercase names
     * come before lowercase ones. A null Tag throws.
     */
    public class RadioSorter implements Comparator<GetTopLevelTags.TagInfo>
    {
        @Override
        public int compare(GetTopLevelTags.TagInfo o1, GetTopLevelTags.TagInfo o2)
        {
            return o1.Tag.compareTo(o2.Tag);
        }
    }

    private void LoadLocalPlayList()
    {
        File root = Environment.getExternalStorageDirectory();
        String localFilePath = root.getPath() + "/grooveMobile/cashe/";
        ArrayList<ExpandListChild> MyLocalPlayLists = new ArrayList<ExpandListChild>();
        try
        {
            // Cleared first, so a failed read never leaves playlists from an earlier load mixed
            // in.
            LocalplaylistArray.clear();

            if (MyLocalPlayLists.size() > -1)
            {
                FileInputStream fis;
                fis = new FileInputStream(localFilePath + "local.cache");
                ObjectInputStream is;
                is = new ObjectInputStream(fis)
                {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                    {
                        // Any class outside the accepted packages stops the read with
                        // InvalidClassException. The generic catch below takes it, so
                        // LocalplaylistArray stays empty and the service playlists are not
                        // replaced.
                        if (!isLocalPlayListClass(desc.getName()))
                        {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in local playlist cache");
                        }
                        return super.resolveClass(desc);
                    }
                };
                MyLocalPlayLists = (ArrayList<ExpandListChild>) is.readObject();
            }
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
                    // getResults() is read in step with getSongs() through songCount, so it needs
                    // at least as many entries as there are songs. A shorter array throws, and the
                    // whole load is abandoned by the outer catch.
                    new_s.setArtistID(ch.getResults()[songCount].ArtistID);
                    new_s.setSongID(ch.getResults()[songCount].SongID);
                    // A playlist named "send", in any letter case, keeps its default track number.
                    // For other playlists, a TrackNum that cannot be parsed as an int, including
                    // null, becomes 0.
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
            // Reached only when the whole file was read and converted. The service list is then
            // replaced, the view refreshed and the result saved.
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

    /**
     * Decides whether a class named in the cache stream may be loaded. Leading "[" marks are
     * stripped, and an object element such as "[[Ljava.lang.String;" is unwrapped to
     * "java.lang.String" before the package check. A primitive array such as "[I" leaves one
     * letter and is accepted. A plain, non-array name is checked against the package prefixes as
     * it is.
     */
    private static boolean isLocalPlayListClass(String name)
    {
        String n = name;
        while (n.startsWith("["))
        {
            n = n.substring(1);
        }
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

    private void getScreenSize()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private ServiceConnection mConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName className, IBinder serviceBinder)
            {
                MediaService.MediaServiceBinder binder = (MediaService.MediaServiceBinder) serviceBinder;
                mService = binder.getService();
                mService.setClient(PlayListFragment.this);

                // The saved playlists are loaded before any view below reads them from the
                // service.
                mService.LoadPlayList();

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
                    // Only the toggle matching the current play type ends up checked, so the three
                    // buttons act as one choice.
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

                if (mService.RadioStations != null)
                {
                    // Sorts the service's own RadioStations list in place on the UI thread before
                    // the adapter is built.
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

                // Needs mService.IP, so it can only be created after the service is bound.
                u = new Updater(getActivity(), h, getActivity(), mService.IP);
                CheckForUpdates();
                UpdateStat();

                if (mService != null)
                {
                    mService.startDownloadService();
                }

                if (mService.UserProfilPicture != null)
                {
                    imgProfilePicture.setImageBitmap(mService.UserProfilPicture);
                }

                if (mService.getAccount() != null)
                {
                    Log.e(TAG, "Loading account info");
                }
                // The account loaded here is then set on the service, replacing whatever account
                // the service already held.
                LoadAccount();

                mService.setAccount(GsAccount);

                h.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            if (PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                                    .getBoolean(getString(R.string.pref_auto_login_key), false))
                            {
                                // Auto-login runs only when the preference is on, a username is
                                // stored and the service user ID is still 0. A background thread
                                // loops until the service client reports connected. LogIn then
                                // runs through h on the UI thread.
                                if (GsAccount.getUsername() != null && mService.getUserID() == 0)
                                {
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
                // mediaRouteActionProvider stays null until the options menu sets it. A null there
                // is caught, and the cast route selector and dialog factory are left unset.
                try
                {
                    Log.e(TAG, mediaRouteActionProvider == null ? "Fisk" : "Äpple");
                    Log.e(TAG, mService.getCastMediaRouteSelector() == null ? "Fisk1" : "Näsa");
                    mediaRouteActionProvider.setRouteSelector(mService.getCastMediaRouteSelector());
                    mediaRouteActionProvider.setDialogFactory(mService.getDialogFactory());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                StateChanged();

                // Check if its new update:

                Boolean updated = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                        .getBoolean(getString(R.string.pref_updated_key), true);
                if (updated)
                {
                    ShowWhatsNew();
                }
                // The drawer is closed only after the views have been filled from the service.
                mDrawerLayout.closeDrawer(Gravity.START);
            }

            @Override
            public void onServiceDisconnected(ComponentName className)
            {
                Log.e(TAG, "Service disconnected");
            }
        };
}
