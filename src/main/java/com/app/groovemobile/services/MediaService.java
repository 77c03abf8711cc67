package com.app.groovemobile.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.app.groovemobile.NotificationActivity;
import com.app.groovemobile.R;
import com.app.groovemobile.cast.dlna.MediaRouterPlayService;
import com.app.groovemobile.cast.dlna.MediaRouterPlayServiceBinder;
import com.app.groovemobile.cast.mediaRoute.CustomMediaRouteDialogFactory;
import com.app.groovemobile.classes.Account;
import com.app.groovemobile.classes.AccountInfo;
import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.classes.CacheItem;
import com.app.groovemobile.classes.CacheingSong;
import com.app.groovemobile.classes.DeepSettings;
import com.app.groovemobile.classes.EqValues;
import com.app.groovemobile.classes.Playlist;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.connection.ApiHandles;
import com.app.groovemobile.connection.BugReportSender;
import com.app.groovemobile.listeners.OnCastStatusUpdateListener;
import com.app.groovemobile.listeners.OnCastUpdateStatus;
import com.app.groovemobile.listeners.OnDataCollectedListener;
import com.app.groovemobile.methods.AlbumGetAllSongs;
import com.app.groovemobile.methods.ArtistGetAllAlbums;
import com.app.groovemobile.methods.ArtistGetArtistBio;
import com.app.groovemobile.methods.ArtistGetArtistSongs;
import com.app.groovemobile.methods.GetAutoCompleteEx;
import com.app.groovemobile.methods.GetSimilarArtist;
import com.app.groovemobile.methods.GetUserPlaylists;
import com.app.groovemobile.methods.RemoteControlClientCompat;
import com.app.groovemobile.methods.RemoteControlHelper;
import com.app.groovemobile.methods.UserAddToPlaylist;
import com.app.groovemobile.methods.UserCreatePlaylist;
import com.app.groovemobile.methods.UserDeletePlaylist;
import com.app.groovemobile.methods.UserEmailAvailable;
import com.app.groovemobile.methods.UserForgotPassword;
import com.app.groovemobile.methods.UserGetFavorites;
import com.app.groovemobile.methods.UserGetFollow;
import com.app.groovemobile.methods.UserRegister;
import com.app.groovemobile.methods.UserRenamePlaylist;
import com.app.groovemobile.utils.APIutils;
import com.app.groovemobile.utils.IcyStreamMeta;
import com.app.groovemobile.utils.LazyLoad;
import com.app.groovemobile.utils.StorageManager;
import com.app.groovemobile.utils.StreamingMediaPlayer;
import com.app.groovemobile.utils.UnCategorizedUtils;
import com.app.groovemobile.views.GMWidget;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.galvetro.grooveshark.API.Functions.AuthenticateUserEx;
import com.galvetro.grooveshark.API.Functions.GetPageInfoByIDType;
import com.galvetro.grooveshark.API.Functions.GetStreamKeyFromSongIDEx;
import com.galvetro.grooveshark.API.Functions.GetTopLevelTags;
import com.galvetro.grooveshark.API.Functions.LogoutUser;
import com.galvetro.grooveshark.API.Functions.PlaylistGetSongs;
import com.galvetro.grooveshark.API.Functions.SearchArtist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.acra.ACRA;

/**
 * Besides being the service, this object is the listener for the media player, the audio focus
 * helper, the API client, the cache service and the cast service, so all of those callbacks share
 * its fields, from worker threads as well as the main thread.
 */
public class MediaService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MusicFocusable, OnDataCollectedListener, ICacheService, OnCastStatusUpdateListener
{
	/**
	 * Length in ms of the song the local player prepared, set in onPrepared and set back to 0 when
	 * that song's progress loop ends; onBufferingUpdate forwards it with the buffer percent.
	 */
	private int CurrentSongLenght=0;
	/**
	 * Mutable copies of the current album art made in getCover: the large one feeds the expanded
	 * notification, the small one the widget, the collapsed notification and the lock screen.
	 */
	public Bitmap XLCover = null;
	public Bitmap XSCover = null;
	public Bitmap UserProfilPicture=null;
	/**
	 * Full list of songs for the selected radio station, filled by getRadio; RadioVisibleSongs
	 * holds the part revealed so far, seeded with the first song and grown by NextSong.
	 */
	public ArrayList<Song> RadioSongs = new ArrayList<Song>();
	public ArrayList<Song> QueueSongs = new ArrayList<Song>();
	public ArrayList<Song> PlaylistSongs = new ArrayList<Song>();
	public ArrayList<Song> RadioVisibleSongs = new ArrayList<Song>();
	private ArrayList<AwesomePlaylist> LocalPlaylist = new ArrayList<AwesomePlaylist>();
	/**
	 * Index of songs cached on storage, persisted to cache.gmc, replaced wholesale by
	 * LoadCacheInfo, findOldCacheFiles and onDataCollected, and handed by reference to
	 * CacheService.
	 */
	public ArrayList<CacheItem> CacheFiles = new ArrayList<CacheItem>();
	public Song CurrentSong=null;
	/**
	 * Gate for automatic advance: onCompletion moves to the next song only if this is true. It
	 * becomes true after more than 2000 ms of play or on the first buffering update, and every
	 * song change sets it back to false.
	 */
	private boolean nextSongAcctualyStarted=false;
	public boolean isLoadingSearch = false;
	private EqValues EqSet;
	private EqValues customEQ = null;
	private int BassBoostValue=0;
	/**
	 * Bound download service; stays null until startDownloadService has been called and
	 * mConnection has connected.
	 */
	private CacheService mService = null;
	public DeepSettings deepSet;
	/**
	 * Server address used for the API client and crash reports; onCreate replaces it with the
	 * value from the deep settings when those load.
	 */
	public String IP="203.0.113.10";
	
	public boolean Repeat = false;
	public boolean Shuffle=false;
	public Equalizer equalizer_;
	public BassBoost BassBoost_;
	public static String TAG = "MediaService";
	/**
	 * IDs of messages already shown, loaded by LoadShownMessageList and persisted by
	 * SaveShownMessageList.
	 */
	public ArrayList<Integer> MessagesShown = new ArrayList<Integer>();
	/**
	 * Action strings for service intents. onStartCommand matches them with contains, so
	 * WIDGET_PAUSE_PLAY, whose text also contains WIDGET_PAUSE, must be tested before
	 * WIDGET_PAUSE.
	 */
	public static String WIDGET_PAUSE_PLAY="com.groove.mobile.WIDGET_PAUSE_PLAY";
	public static String WIDGET_NEXT="com.groove.mobile.WIDGET_NEXT";
	public static String WIDGET_PREV="com.groove.mobile.WIDGET_PREV";
	public static String WIDGET_PAUSE="com.groove.mobile.WIDGET_PAUSE";
	public static String WIDGET_PLAY="com.groove.mobile.WIDGET_PLAY";
	private static String NOTIFICATION_KILL_APP = "com.groove.mobile.KILL_APP";
	public String WIDGET_REPEAT = "com.groove.mobile.WIDGET_REPEAT";
	public String WIDGET_SHUFFLE = "com.groove.mobile.WIDGET_SHUFFLE";
	
	private HeadSetReceiver headsetReceiver;
	/**
	 * True after a cast session took over a song the local player was playing; the next local
	 * onPrepared then seeks to mStartPosition and clears it.
	 */
	private boolean wasPlayingOnCast = false;
	private boolean isWidgetEnabled = false;
	private MediaRouterPlayService mMediaRouterPlayService;
	private MediaRouteActionProvider mediaRouteActionProvider;
	
	/**
	 * Stays null below API 8, where onCreate instead marks focus as permanently held.
	 */
	AudioFocusHelper mAudioFocusHelper =null;
	enum AudioFocus {
		NoFocusNoDuck,    // we don't have audio focus, and can't duck
		NoFocusCanDuck,   // we don't have focus, but can play at a low volume
						  // ("ducking")
		Focused           // we have full audio focus
	}
	
	/**
	 * Intents from the widget, the notification buttons and MediaButtonReceiver all arrive here as
	 * actions; each start runs exactly one branch of the chain below.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		
		// A null intent or one without an action does nothing and the service just returns
		// START_NOT_STICKY.
		if(intent!=null && intent.getAction()!=null)
		{
			String action = intent.getAction();
			if(action.contains(WIDGET_PREV))
			{
				PrevSong();
			}
			else if(action.contains(WIDGET_NEXT))
			{
				NextSong();
			}
			else if(action.contains(WIDGET_PAUSE_PLAY))
			{
				if(mPlayer!=null)
					try
					{
						if (mState == State.Playing)
							PausePlayer();
						else
							StartPlayer();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
			}
			else if(action.contains(WIDGET_PAUSE))
			{
				PausePlayer();
			}
			else if(action.contains(WIDGET_PLAY))
			{
				StartPlayer();
			}
			else if(action.contains(NOTIFICATION_KILL_APP))
			{
				stopForeground(true);
				updateWidgetText("GrooveMobile", "No song is currently playing", ((BitmapDrawable) getResources().getDrawable(R.drawable.nocover)).getBitmap());
				UpdateWidgetProgress(100, 0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			else if(action.contains("android.appwidget.action.APPWIDGET_ENABLED"))
			{
				Log.d(TAG,action);
				SetWidgetListener();
				if(mPlayer!=null)
					updateWidgetText("", "",XSCover);
				else{
					updateWidgetText("GrooveMobile", "No song is currently playing", ((BitmapDrawable) getResources().getDrawable(R.drawable.nocover)).getBitmap());
					UpdateWidgetProgress(0, 0);
				}
				isWidgetEnabled = true;
				UpdateWidgetImages(this.Repeat,this.Shuffle);
				
			}
			else if(action.contains("android.appwidget.action.APPWIDGET_UPDATE_OPTIONS"))
			{	
				Log.d(TAG,action);
				SetWidgetListener();
				if(mPlayer!=null)
					updateWidgetText("", "",XSCover);
				else{
					updateWidgetText("GrooveMobile", "No song is currently playing", ((BitmapDrawable) getResources().getDrawable(R.drawable.nocover)).getBitmap());
					UpdateWidgetProgress(0, 0);
				}
				UpdateWidgetImages(this.Repeat,this.Shuffle);
			}
			else if(action.contains("android.appwidget.action.APPWIDGET_DISABLED"))
			{	
				isWidgetEnabled = false;
			}
			else if(action.contains(Intent.ACTION_MEDIA_BUTTON))
			{
				Log.e(TAG,"I'm getting something");
				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) 
				{
					Log.e(TAG,"PLAY");
			    } else if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode()) 
			    {
			    	Log.e(TAG,"NEXT");
			    } else if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode()) 
			    {
			    	Log.e(TAG,"PLAY_PAUSE");
			    }
			}
			else if(action.contains(Intent.ACTION_MEDIA_BUTTON))
			{
				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) 
				{
					PausePlayer();
			    } else if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode()) 
			    {
			    	NextSong();
			    }
			    else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode()) 
			    {
			    	PrevSong();
			    }
			    else if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode()) 
			    {
			    	if(mState == State.Playing)
			    		PausePlayer();
			    	else if(mState == State.Paused)
			    		StartPlayer();
			    }
			}
		}
		
		// The service is not recreated if the system kills it.
	    return START_NOT_STICKY;
	}
	
	/**
	 * Hands bound clients the service object itself, so they call its methods directly on their
	 * own thread rather than through messages.
	 */
	public class MediaServiceBinder extends Binder 
	{
	    public MediaService getService() 
	    {
	      return MediaService.this;	      
	    }
	} 
	/**
	 * True only when there is an active network and it is connected; getCover passes the result to
	 * LazyLoad.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	
	/**
	 * Checks the Wi-Fi network specifically, so a connected mobile network still gives false;
	 * StartSong uses it to choose the bitrate.
	 */
	private boolean isWifiConnected() {
	    boolean haveConnectedWifi = false;
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if (mWifi != null && mWifi.isConnected()) {
	        haveConnectedWifi = true;
	    }
	    return haveConnectedWifi;
	}
	
	/**
	 * Start caching songs
	 * @param songs songs to be cached
	 */
	public void AddToDownloadQueue(ArrayList<Song> songs)
	{
		// No-op until startDownloadService has bound CacheService and mConnection has set
		// mService. CacheService skips the songs already in the cache list it is handed.
		if(mService!=null)
		{
			// The cache service gets the same list object, so entries either side adds are seen by
			// both.
			mService.CacheFiles = CacheFiles;
			mService.addToDownloadQueue(songs);
		}
	}
	/**
	 * Save the previously shown messages ID to the phone
	 */
	public void SaveShownMessageList()
	{
		// Written on a new thread so the caller is not blocked; each save overwrites the whole
		// private file with the current list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					FileOutputStream fos = openFileOutput("ShownMessages.cache",Context.MODE_PRIVATE);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(MessagesShown);
					oos.flush();
					oos.close();
			 
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Reads the IDs of the messages already shown. Blocks, so it runs off the main thread.
	 */
	public void LoadShownMessageList()
	{
		// A missing file keeps the current in-memory list; any other read or cast error rebuilds
		// the cache index from storage through findOldCacheFiles.
		FileInputStream fis;
		try
		{
			fis = openFileInput("ShownMessages.cache");
			ObjectInputStream is = new ObjectInputStream(fis);
	 
			// The stored list replaces the field instead of being merged into it.
			MessagesShown = (ArrayList<Integer>) is.readObject();
			
			Log.e(TAG,"Got the messages: "+MessagesShown.size());
	 
			} catch (FileNotFoundException e)
			{
			} catch (Exception e)
			{
				findOldCacheFiles();
				e.printStackTrace();
			}
	}
	
	
	/**
	 * Save the custom EQ values
	 */
	public void SaveCustomEQ()
	{
		// The EQ object is serialized on a background thread, overwriting the previous file.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					FileOutputStream fos = openFileOutput("customEQ.cache",Context.MODE_PRIVATE);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(customEQ);
					oos.flush();
					oos.close();
			 
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Reads on a background thread, so getCustomEQ can still return null for a short time after
	 * onCreate even when a file exists.
	 */
	public void LoadCustomEQ()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileInputStream fis;
				try
				{
					fis = openFileInput("customEQ.cache");
					ObjectInputStream is = new ObjectInputStream(fis);
			 
					// The loaded object replaces any value setCustomEQ set meanwhile.
					customEQ = (EqValues) is.readObject();
			 
				} catch (FileNotFoundException e)
				{
					// None saved yet, as on first use: getCustomEQ stays null. A saved cache index
					// is kept; only without one are the stored songs indexed from storage.
					if (!getFileStreamPath("cache.gmc").exists())
						findOldCacheFiles();
				} catch (Exception e)
				{
					findOldCacheFiles();
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Save playlist to the phone
	 */
	public void SavePlayList()
	{
		// Writes the whole list in the new AwesomePlaylist format, which LoadPlayList then reads
		// on its second attempt.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					FileOutputStream fos = openFileOutput("local.cache",Context.MODE_PRIVATE);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(LocalPlaylist);
					oos.flush();
					oos.close();
			 
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
		// The client is told at once on the calling thread, before the worker has finished
		// writing, so listeners read the in-memory list rather than the file.
		mClient.LocalPlaylistsLoaded();
	}
	
	/**
	 * Save information about the cache file to the phone
	 */
	public void SaveCacheInfo()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					FileOutputStream fos = openFileOutput("cache.gmc",Context.MODE_PRIVATE);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(CacheFiles);
					oos.flush();
					oos.close();
					// The API client receives the list only after the write succeeded; a failed
					// write skips it as well.
					client.setCacheInfo(CacheFiles);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Load information about the cache files
	 */
	public void LoadCacheInfo()
	{
		// Reads cache.gmc on a worker thread; a missing or unreadable file falls back to
		// rebuilding the index from the files on storage.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileInputStream fis;
				try
				{
					if(CacheFiles==null)
						CacheFiles = new ArrayList<CacheItem>();
					// A list size is never negative, so this branch always runs and the stored
					// index replaces whatever was in memory.
					if(CacheFiles.size()>-1)
					{
						// The field stays null until readObject returns; if the read throws,
						// findOldCacheFiles creates a new list.
						CacheFiles=null;
						fis = openFileInput("cache.gmc");
						ObjectInputStream is = new ObjectInputStream(fis);
						CacheFiles = (ArrayList<CacheItem>) is.readObject();
						client.setCacheInfo(CacheFiles);

					}
					
				} catch (FileNotFoundException e)
				{
					findOldCacheFiles();
				} catch (Exception e)
				{
					findOldCacheFiles();
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	/**
	 * Rebuilds the Cache File List from the cache files found on storage
	 */
	public synchronized void findOldCacheFiles()
	{
		// Runs on the caller's thread: the storage scan and SaveCacheInfo happen directly. At start
		// two loaders may call it at once; one rebuild at a time lists each file once.
		StorageManager manager = new StorageManager(); 
		// Lists every file in the cache storage through StorageManager, the same scan GetFilePath
		// uses.
		ArrayList<StorageManager.StorageInfo> files =manager.getAllCacheFiles(this);
		
		if(CacheFiles==null)
			CacheFiles = new ArrayList<CacheItem>();
		else
			CacheFiles.clear();
		
		for(StorageManager.StorageInfo inf : files)
		{
			// Only plain song files count: names containing "_", "local" or "search" are skipped.
			if(!inf.getName().contains("_"))
			{
				if(!inf.getName().contains("local"))
				{
					if(!inf.getName().contains("search"))
					{
						CacheItem itm = new CacheItem();
						try
						{
							// The song ID is the name up to the first dot, so "12345.mp3" gives
							// 12345. A name with no dot or a non-numeric prefix throws, is printed
							// and is left out.
							itm.setSongID(Long.parseLong(inf.getName().subSequence(0,inf.getName().indexOf("."))+""));
							// Artist and title are unknown when rebuilding from files, so the text
							// "null" stands in until DownloadFinish fills them.
							itm.setArtist("null");
							itm.setCoverExist(false);
							itm.setTitle("null");
							itm.setFileSize(inf.getSize());
							CacheFiles.add(itm);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Persists the rebuilt list, which also pushes it to the API client once written.
		SaveCacheInfo();
	}
	
	/**
	 * Load local playlists to the phone (these are only locally saved)
	 */
	public void LoadPlayList()
	{
		// Reads local.cache on a worker thread. It first tries the older ArrayList<Playlist>
		// format, converts any such lists to AwesomePlaylist and saves them back, so the
		// conversion happens only once.
		Log.e(TAG,"Load playlists!!!");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				File extDir = Environment.getExternalStorageDirectory();
				FileInputStream fis;
				try
				{
					if(LocalPlaylist==null)
					{
						LocalPlaylist = new ArrayList<AwesomePlaylist>();
					}
					
					ArrayList<Playlist> oldLists = new ArrayList<Playlist>();
					
					// Always true, since a size is never below zero; the branch reads the file on
					// every load.
					if(LocalPlaylist.size()>-1)
					{
						fis = openFileInput("local.cache");
						ObjectInputStream is = new ObjectInputStream(fis);
						boolean oldPlaylist=true;
						try
						{
							// Generic types are erased at run time, so this cast succeeds for
							// either format; the get(0) call is what fails with a
							// ClassCastException on a new-format file, or with an index error on
							// an empty one, sending control to the catch.
							oldLists = (ArrayList<Playlist>) is.readObject();
							Log.e(TAG,oldLists.get(0).getName());
						}
						catch(Exception e)
						{
							// Not the old format, read the file again as the new playlist format
							oldPlaylist=false;
							FileInputStream fis1 = openFileInput("local.cache");
							ObjectInputStream is1 = new ObjectInputStream(fis1);
							LocalPlaylist = (ArrayList<AwesomePlaylist>) is1.readObject();
							mClient.LocalPlaylistsLoaded();
							for(AwesomePlaylist playlist : LocalPlaylist)
							{
								
							}
						}

						// New-format data has already replaced LocalPlaylist, so the conversion
						// below is skipped.
						if(!oldPlaylist)
							return;
					}
					for(Playlist pl : oldLists)
					{
						// Converts one old playlist: a numeric tag becomes the playlist ID, any
						// other tag is kept as the tag with ID 0, and both modification times are
						// set to now.
						AwesomePlaylist apl = new AwesomePlaylist();
						apl.setName(pl.getName());
						apl.setSongs(pl.getSongs());
						try
						{
							apl.setPlaylistID(Integer.parseInt(pl.getTag()));
						}
						catch(Exception e)
						{
							apl.setTag(pl.getTag());
							apl.setPlaylistID(0);
						}
						apl.setGSModified(System.currentTimeMillis());
						apl.setAppModified(System.currentTimeMillis());
						LocalPlaylist.add(apl);
					}
					mClient.LocalPlaylistsLoaded();
					// Writing the converted lists makes the next load take the new-format path.
					SavePlayList();
				
				} catch (FileNotFoundException e)
				{
					// Without a saved file the client is told no local playlists exist, and
					// LocalPlaylist keeps its current contents.
					mClient.UnableToFindLocalPlaylists();
				} catch (Exception e)
				{
					mClient.UnableToFindLocalPlaylists();
					e.printStackTrace();
				}
			}
		}).start();
	
	}
	/**
	 * Clears the notification and the widget, sends the user to the home screen, then exits the
	 * process.
	 */
	public void ShutMeDown()
	{
		stopForeground(true);
		updateWidgetText("GrooveMobile", "No song is currently playing", ((BitmapDrawable) getResources().getDrawable(R.drawable.nocover)).getBitmap());
		UpdateWidgetProgress(100, 0);
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		System.runFinalization();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 
	 * @return Get custom EQ values
	 */
	public EqValues getCustomEQ() {
		return customEQ;
	}
	
	/**
	 * Set custom EQ values
	 * @param customEQ 
	 */
	public void setCustomEQ(EqValues customEQ) {
		this.customEQ = customEQ;
		SaveCustomEQ();
	}

	/**
	 * 
	 * @return Get currently logged in account information
	 */
	public Account getAccount() {
		return GsAccount;
	}
	
	/**
	 * Set currently logged in user
	 * @param gsAccount 
	 */
	public void setAccount(Account gsAccount) {
		this.GsAccount = gsAccount;
	}
	
	/**
	 * Needs the cast service to be bound first; mPlayServiceConnection sets
	 * mMediaRouterPlayService when it connects.
	 */
	public CustomMediaRouteDialogFactory getDialogFactory()
	{
		return mMediaRouterPlayService.getDialogFactory();
	}
	private Account GsAccount;
	
	/**
	 * Update the covers of provided song
	 * @param song to get cover for
	 */
	public void getCover(Song song)
	{
		XLCover = LazyLoad.loadBitmap("http://beta.grooveshark.com/static/amazonart/l"+song.getAlbumID()+".jpg",MediaService.this,R.drawable.nocover,isNetworkAvailable());
		// copy with true gives a mutable bitmap owned by this service, separate from whatever
		// LazyLoad hands back.
		if(XLCover!=null)
			XLCover = XLCover.copy(XLCover.getConfig(), true);
		XSCover = LazyLoad.loadBitmap("http://beta.grooveshark.com/static/amazonart/s"+song.getAlbumID()+".jpg",MediaService.this,R.drawable.nocover,isNetworkAvailable());
		if(XSCover!=null)
			XSCover = XSCover.copy(XSCover.getConfig(), true);
		// The client hears about new covers before the lock screen and notification are updated.
		mClient.CoverDownloaded();
		if(XLCover!=null)
		{
			if(!XSCover.isRecycled() && mRemoteControlClientCompat!=null)
				mRemoteControlClientCompat
	            .editMetadata(true)
	            .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, CurrentSong.getArtistName())
	            .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, CurrentSong.getAlbumName())
	            .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, CurrentSong.getTitle())
	            .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, mPlayer.getDuration())
	            .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, XSCover)
	            .apply();
			// Rebuilding the foreground notification is how the new cover reaches it.
			setUpAsForeground();
		}
	}
	
	/**
	 * @return The index of the currently selected song in the correct playlist
	 */
	public int getSongIndex() {
		return SongIndex;
	}
	
	/**
	 * Set the index of the currently selected song in the correct playlist
	 * @param SongIndex
	 */
	public void setSongIndex(int SongIndex) {
		this.SongIndex = SongIndex;
	}
	
	/**
	 * 
	 * @return Get currently selected radio
	 */
	public String getCurrentRadio() {
		return CurrentRadioStation;
	}
	
	/**
	 * 
	 * @param Set the radio station which is currently being played
	 */
	public void setCurrentRadio(String CurrentRadioStation) {
		this.CurrentRadioStation = CurrentRadioStation;
	}
	
	/**
	 * 
	 * @return Get name of the currently selected playlist
	 */
	public String getCurrentPlaylistName() {
		return CurrentPlaylist;
	}
	
	/**
	 * 
	 * @param Set the playlist name which is currently being played
	 */
	public void setCurrentPlaylistName(String CurrentPlaylist) {
		this.CurrentPlaylist = CurrentPlaylist;
	}
	
	/**
	 * 
	 * @return Get a list of all the locally stored playlists
	 */
	public ArrayList<AwesomePlaylist> getPlaylists() {
		return LocalPlaylist;
	}
	
	/**
	 * Set a list of all the locally stored playlists
	 * @param Playlists
	 */
	public void setPlaylists(ArrayList<AwesomePlaylist> Playlists) {
		this.LocalPlaylist = Playlists;
		SavePlayList();
	}
	private String CurrentRadioStation ="";
	private String CurrentPlaylist="";
	
	private int SongIndex=0;
	/**
	 * List of radio stations
	 */
	public ArrayList<GetTopLevelTags.TagInfo> RadioStations=null;
	
	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}
	/**
	 * Instance of Grooveshark API
	 */
	public ApiHandles client = new ApiHandles(this);
	
	private int UserID=0;
	
	/**
	 * Logout currently logged in user if any
	 * @return Status of logout call
	 */
	public LogoutUser.LogoutUserResponse Logout()
	{
		return client.Logout();
	}
	/**
	 * Method to fetch similar artist to provided artist (if server is online). Use Asyncronous request where possible to avoid GUI freezes
	 * @param ArtistID get the artistID of the artist you are looking for similar result
	 * @return returns a list of similar artist to provided
	 */
	public GetSimilarArtist.GetSimilarArtistResponse getSimilarArtist(int ArtistID)
	{
		return client.getSimilarArtist(ArtistID);
	}
	
	/**
	 * Method to fetch all songs in album  (if server is online). Use Asyncronous request where possible to avoid GUI freezes
	 * @param AlbumID the album ID you wan't to fetch song for
	 * @return return all songs in album
	 */
	public AlbumGetAllSongs.AlbumGetAllSongsResponse getAlbumSongs(int AlbumID)
	{
		return client.getAlbumSongs(AlbumID);
	}
	
	/**
	 * Method to fetch all albums of an artist  (if server is online). Use Asyncronous request where possible to avoid GUI freezes
	 * @param ArtistID the artist ID you wan't to fetch albums for
	 * @return return a list of all artist's albums
	 */
	public ArtistGetAllAlbums.ArtistGetAllAlbumsResponse getAllArtistsAlbum(int ArtistID)
	{
		return client.getAllArtistsAlbum(ArtistID);
	}
	
	/**
	 * Method to fetch artist bio information  (if server is online). Use Asyncronous request where possible to avoid GUI freezes
	 * @param ArtistID the artist ID you wan't to fetch bio for
	 * @return return artist bio
	 */
	public ArtistGetArtistBio.ArtistGetArtistBioResponse getArtistBio(int ArtistID)
	{
		return client.getArtistBio(ArtistID);
	}
	
	
	/**
	 * Sends both the playlist ID and its name to the server's delete call.
	 */
	public UserDeletePlaylist.UserDeletePlaylistResponse DeletePlaylist(int PlaylistID,String PlaylistName)
	{
		return client.DeletePlaylist(PlaylistID,PlaylistName);
	}
	
	/**
	 * Rename a playlist on the server  (if server is online). Use Asyncronous request where possible to avoid GUI freezes
	 * @param PlaylistID the playlistID you wan't to assign a new name
	 * @param PlaylistName the new name of the Plalist
	 * @return returns the status of the attemt
	 */
	public UserRenamePlaylist.UserRenamePlaylistResponse RenameServerPlaylist(int PlaylistID,String PlaylistName)
	{
		return client.RenamePlaylist(PlaylistID,PlaylistName);
	}
	
	/**
	 * Check if an email is available when attempting to register (if server is online). Use Asyncronous request where possible to avoid GUI freezes
	 * @param username email you wan't to check for availability
	 * @return returns the availability of the email
	 */
	public UserEmailAvailable.UserEmailAvailableResponse CheckEmailAvailable(String username)
	{
		return client.CheckEmailAvailable(username);
	}
	
	/**
	 * Attempt to register a user on Grooveshark (if server is online). Use Asyncronous request where possible to avoid GUI freezes
	 * @param username email of the new account
	 * @param password password you want to be associated with the account
	 * @return Returns the status of the registration
	 */
	public UserRegister.UserRegisterResponse RegisterUser(String username,String password)
	{
		return client.RegisterUser(username, password);
	}
	
	/**
	 * Reset the current password on needeed account  (if server is online). Use Asyncronous request where possible to avoid GUI freezes
	 * @param mailOrUsername email or username of the account
	 * @return returns the status of the request
	 */
	public UserForgotPassword.UserForgotPasswordResponse ResetPassword(String mailOrUsername)
	{	
		return client.ResetPassword(mailOrUsername);
	}
	
	/**
	 * Method for creating a playlist on provided account
	 * @param name name of new playlist
	 * @return returns the playlists ID
	 */
	public UserCreatePlaylist.CreatePlaylistResponse TryCreate(String name)
	{
		return client.CreatePlaylistOnAccount(name);
	}
	
	/**
	 * Update songs in the playlist
	 * @param plID of the Playlist
	 * @param plName Name of the playlist
	 * @param songIDs array of song IDs
	 * @param songs Songs to be added to playlist
	 * @return Was the update a sucess or did error occour during the update
	 */
	public UserAddToPlaylist.UserAddToPlaylistResponse SetSongsToPlaylist(int plID,String plName,int[] songIDs,UserAddToPlaylist.MyRequest[] songs)
	{
		return client.SetSongsToPlaylist(plID, plName,songIDs,songs);
	}
	
	/**
	 * Delete Songs from server playlist
	 * @param plID of the playlist
	 * @param plName Name of the playlist
	 * @param songIDs to delete
	 * @param songs Song Object to be deleted
	 * @return Was the update a sucess or did error occour during the update 
	 */
	public UserAddToPlaylist.UserAddToPlaylistResponse DeleteSongsFromPrivatePlaylist(int plID,String plName,int[] songIDs,UserAddToPlaylist.MyRequest[] songs)
	{
		return client.SetSongsToPlaylist(plID, plName,songIDs,songs);
	}
	
	/**
	 * Get List of the favorite song for logged in user
	 * @return List of logged in user favorite songs
	 */
	public UserGetFavorites.UserGetFavoritesResponse getUserFavoriteSongs()
	{
		return client.getUserFavoriteSongs();
	}
	
	/**
	 * Get List of people currently following and followed by logged in user
	 * @return List of loggged in user followers and following users
	 */
	public UserGetFollow.UserGetFollowResponse getUserFollow()
	{
		return client.getUserFollow();
	}
	
	/**
	 * Returns songs registered on an artist
	 * @param ArtistID
	 * @return List of all songs associated with artistID
	 */
	public ArtistGetArtistSongs.ArtistGetArtistSongsResponse getArtistSongs(int ArtistID)
	{
		return client.getArtistSongs(ArtistID);
	}
	/**
	 * Does nothing until the cast service is bound.
	 */
	public void UpdateRouteButtonState()
	{
		if(mMediaRouterPlayService!=null)
			mMediaRouterPlayService.UpdateButtonState();
	}
	/**
	 * Clear the current queue playlist
	 */
	public void clearQueue()
	{
		QueueSongs.clear();
	}
	
	/**
	 * Add an list of songs to the current queue
	 * @param songs songs to be added
	 */
	public void addToQueue(ArrayList<Song> songs)
	{
		for (Song s : songs)
		{
			QueueSongs.add(s);
		}
		if(mPlayType==PlayType.Queue)
			mClient.QueueListUpdated();
	}
	
	/**
	 * Fill a playlist with songs
	 * @param songs new SongList for the playlist
	 */
	public void SetPlaylistSongs(ArrayList<Song> songs)
	{
		PlaylistSongs=songs;
		if(mPlayType==PlayType.Playlist)
			mClient.PlaylistUpdated();
	}
	
	/**
	 * Polls the cast player while it plays: runs onRefreshEvent, then posts itself again after
	 * REFRESH_INTERVAL_MS until cancelRefreshTimer removes it.
	 */
	private Runnable mRefreshRunnable;

    /**
	* The refresh interval (ms)
	*/
	private static final int REFRESH_INTERVAL_MS = 100;
    
    /**
     * True while a seek is in progress; onRefreshEvent skips updates so the seek bar is not pulled
     * back. startSeek sets it for local playback, onSeekStatusChange for cast.
     */
    private boolean mSeeking;
    
	/**
	 * Play next song
	 */
	public void NextSong()
	{	
		nextSongAcctualyStarted=false;
		if(mPlayType == PlayType.Radio)
		{
			if(RadioSongs.size()!=0)
			{
				Log.d(TAG, "NextSong - Radio");
				// Shuffle draws a new index only for lists longer than two songs; with one or two
				// songs the index stays put and the same song starts again.
				if(Shuffle)
				{
					if(RadioSongs.size()>2)
						SongIndex=UnCategorizedUtils.RandomNumber(RadioSongs.size()-1,0,SongIndex);
				}
				else
				{
					if(RadioSongs.size()-1==SongIndex)
					{
						return;
					}
					SongIndex++;
				}
				// Each radio song reached is added to the visible list so the UI can show what has
				// played.
				RadioVisibleSongs.add(RadioSongs.get(SongIndex));
				mClient.RadioListUpdated();
				// Covers load on a worker thread, which reads SongIndex when it runs rather than
				// when it was started.
				new Thread(new Runnable() {
					@Override
					public void run() {
							getCover(RadioSongs.get(SongIndex));
					}
				}).start();
				if(SongIndex<RadioSongs.size())
					StartSong(RadioSongs.get(SongIndex),SongIndex);
			}
		}
		else if(mPlayType == PlayType.Playlist)
		{
			if(PlaylistSongs.size()!=0)
			{
				Log.d(TAG, "NextSong - Playlist");
				if(Shuffle)
				{
					if(PlaylistSongs.size()>2)
						SongIndex=UnCategorizedUtils.RandomNumber(PlaylistSongs.size()-1,0,SongIndex);
				}
				else
				{
					if(PlaylistSongs.size()-1==SongIndex)
					{
						if(!Repeat)
							return;
						else
							SongIndex=0;
					}
					else				
						SongIndex++;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
							getCover(PlaylistSongs.get(SongIndex));
					}
				}).start();
				if(SongIndex<PlaylistSongs.size())
					StartSong(PlaylistSongs.get(SongIndex),SongIndex);
			}
			
		}
		else if(mPlayType == PlayType.Queue)
		{
			if(QueueSongs.size()!=0)
			{
				Log.d(TAG, "NextSong - Queue");
				if(Shuffle)
				{
					if(QueueSongs.size()>2)
						SongIndex=UnCategorizedUtils.RandomNumber(QueueSongs.size()-1,0,SongIndex);
				}
				else
				{
					if(QueueSongs.size()-1==SongIndex)
					{
						if(!Repeat)
							return;
						else
							SongIndex=0;
					}
					else
						SongIndex++;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						// If the queue shrank before the worker ran, the index is pulled back to
						// the last entry.
						if(SongIndex>=QueueSongs.size())
							SongIndex = QueueSongs.size()-1;
						if(QueueSongs!=null && QueueSongs.size()>SongIndex) 
							getCover(QueueSongs.get(SongIndex));
					}
				}).start();
				if(SongIndex<QueueSongs.size())
					StartSong(QueueSongs.get(SongIndex),SongIndex);
			}
		}
	}
	
	/**
	 * Play previous song
	 */
	public void PrevSong()
	{

		// Resets the gate so the new song must play or buffer again before it can auto-advance.
		nextSongAcctualyStarted=false;
		Log.d(TAG, "PrefSong");
		// More than 4000 ms into the song, the button restarts the current song instead of going
		// back; at 3000 ms it moves to the previous one.
		if(mPlayer!=null && mPlayer.getCurrentPosition()>4000)
		{
			mPlayer.seekTo(0);
		}
		else if(mPlayType == PlayType.Radio)
		{
			// Radio steps back without wrapping and simply returns at index 0, even with Repeat
			// on.
			if(Shuffle)
			{
				if(RadioSongs.size()>2)
					SongIndex=UnCategorizedUtils.RandomNumber(RadioSongs.size()-1,0,SongIndex);
			}
			else
			{
				if(SongIndex==0)
				{
					return;
				}
				SongIndex--;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
						getCover(RadioSongs.get(SongIndex));
				}
			}).start();
			StartSong(RadioSongs.get(SongIndex),SongIndex);
		}
		else if(mPlayType == PlayType.Playlist)
		{
			if(Shuffle)
			{
				if(PlaylistSongs.size()>2)
					SongIndex=UnCategorizedUtils.RandomNumber(PlaylistSongs.size()-1,0,SongIndex);
			}
			else
			{
				// With Repeat on, index 0 of a five-song playlist goes to index 4.
				if(0==SongIndex)
				{
					//If repeat is activated, move to back end of list.
					if(!Repeat)
						return;
					else
						SongIndex=PlaylistSongs.size()-1;
				}
				else
					SongIndex--;
			}
				new Thread(new Runnable() {
					@Override
					public void run() {
							getCover(PlaylistSongs.get(SongIndex));
					}
				}).start();
				StartSong(PlaylistSongs.get(SongIndex),SongIndex);
		}
		else if(mPlayType == PlayType.Queue)
		{
			if(Shuffle)
			{
				if(QueueSongs.size()>2)
				{
					SongIndex=UnCategorizedUtils.RandomNumber(QueueSongs.size()-1,0,SongIndex);
				}
			}
			else
			{
				// With Repeat on, index 0 of the queue goes to its last index.
				if(0==SongIndex)
				{
					if(!Repeat)
						return;
					else
						SongIndex=QueueSongs.size()-1;
				}
				else
					SongIndex--;
			}
				new Thread(new Runnable() {
				@Override
				public void run() {
						getCover(QueueSongs.get(SongIndex));
				}
				}).start();
				StartSong(QueueSongs.get(SongIndex),SongIndex);
		}
	}
	
	/**
	 * Reason a pause happened, kept in mPauseReason.
	 */
	enum PauseReason {
		UserRequest, // paused by user request
		FocusLoss,   // paused because of audio focus loss
	};
	
	/**
	 * The single listener for UI notifications; setClient replaces it. Most methods call it
	 * without a null check, so it must be set before playback, loading or sync begins.
	 */
	private IMediaService mClient;
	
	/**
	 * mState is written by the local player callbacks, by cast status updates and by PausePlayer
	 * and StartPlayer; StartPlayer only acts from Paused and PausePlayer only from Playing.
	 */
	public enum State {
		Stopped,    // media player is stopped and not prepared to play
		Preparing,  // media player is preparing...
		Playing,    // playback active (media player ready!). (but the media player may actually be
					// paused in this state if we don't have audio focus. But we stay in this state
					// so that we know we have to resume playback once we get focus back)
		Paused      // playback paused (media player ready!)
	};
	public State getState()
	{
		return mState;
	}
	
	/**
	 * Sets the state directly, without touching either player or notifying the client.
	 */
	public void setState(State state)
	{
		mState=state;
	}
	public void setRepeat(boolean repeat)
	{
		Repeat = repeat;
	}
	public void setShuffle(boolean shuffle)
	{
		Shuffle = shuffle;
	}
	public PlayType getPlayType()
	{
		return mPlayType;
	}
	public void setPlayType(PlayType state)
	{
		mPlayType=state;
	}
	/**
	 * Selects which list NextSong, PrevSong and SongIndex refer to; the default is Queue.
	 */
	public enum PlayType
	{
		Radio,
		Queue,
		Playlist
	}
	
	/**
	 * Releases resources when the MediaService is destroyed
	 */
	@Override
	public void onDestroy()
	{
		// Stopped is set first, so the notification rebuilt inside relaxResources shows the play
		// icon.
		mState = State.Stopped;
		// Releases the effects and the player; relaxResources also rebuilds the foreground
		// notification first.
		relaxResources(true);
		giveUpAudioFocus();
		updateWidgetText("GrooveMobile", "No song is currently playing", ((BitmapDrawable) getResources().getDrawable(R.drawable.nocover)).getBitmap());
		UpdateWidgetProgress(100, 0);
		if(mRemoteControlClientCompat!=null) 
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		// The cast service was started in onCreate, so it is stopped explicitly here as well as
		// being unbound.
		this.getApplicationContext().stopService(new Intent(this.getApplicationContext(), MediaRouterPlayService.class));
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(headsetReceiver);
	}
	
	/**
	 * Method for initializing the MediaService
	 */
	@Override
	public void onCreate()
	{
		// Settings load off the main thread. Until they arrive, IP keeps its default and the API
		// client is not initialized with it. A client set before they arrive gets GotDeepSettings
		// once they are in; setClient reports it to a later one.
		new Thread(new Runnable() {
            @Override
            public void run() {
                // The shown messages are read first, so GotDeepSettings knows them.
                LoadShownMessageList();
                // Loads the deep settings; a null result leaves the default IP, an uninitialized
                // API client and the default crash report sender.
                deepSet = UnCategorizedUtils.getDeapSettingsXML();
                if(deepSet!=null)
                {
                	IP = deepSet.IP;
                	// GotDeepSettings is posted to the main looper so the client handles it on the
                	// UI thread.
                	new Handler(Looper.getMainLooper()).post(new Runnable() {
                		@Override
                		public void run() {
                			if(mClient!=null)
                				mClient.GotDeepSettings();
                		}
                	});
                	client.InitializeGrooveMobile(IP);
                	// Crash reports are sent through a sender built with the server address from
                	// the settings.
                	ACRA.getErrorReporter().setReportSender(new BugReportSender(IP));
                }
            }
        }).start();
		try
		{
			// A failure while wiring the widget buttons is only printed, so service creation
			// carries on.
			SetWidgetListener();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
		
		
		// Listens for headset plug events while the service lives; onDestroy unregisters it.
		headsetReceiver = new HeadSetReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
        
		// Created on the thread running onCreate, the main thread, so cast play calls and the
		// refresh timer posted here run on it.
		mHandler=new Handler();
		// Default preset: all five bands at 10, which setEqOnSetup turns into a level of 0 on
		// every band.
		EqSet = new EqValues();
        EqSet.setTitle("Standard");
        EqSet.setULow(10);
        EqSet.setLow(10);
        EqSet.setMid(10);
        EqSet.setHigh(10);
        EqSet.setUHigh(10);
        // Both loaders run on their own threads; either may end up calling findOldCacheFiles.
        LoadCacheInfo();
		
		Log.i(TAG, "debug: Creating service");
		LoadCustomEQ();
		
		// Search and cache results come back through onDataCollected on this service.
		client.setOnDataCollectedListener(this);
		mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Build.VERSION.SDK is the API level as a string; audio focus arrived in API 8, so older
		// devices get no helper.
		if(Integer.parseInt(Build.VERSION.SDK)>=8)
		{
			mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		}
		
		else
			mAudioFocus=AudioFocus.Focused; // no focus feature, so we always "have" audio focus
		// Runs before playback starts so the cache path is settled first.
		fixKitKatStorage();
		// The same component is registered here for media buttons and later wrapped in the
		// lock-screen PendingIntent.
		mReceiver = new ComponentName(this,MediaButtonReceiver.class);
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).registerMediaButtonEventReceiver(mReceiver);
		// The cast service is started as well as bound so it runs on its own;
		// mMediaRouterPlayService is set only when mPlayServiceConnection connects. seekTo,
		// startSeek, StartPlayer and StartSong's worker call it without a null check, so they need
		// that connection first.
		getApplicationContext().startService(new Intent(getApplicationContext(), MediaRouterPlayService.class));
		this.getApplicationContext().bindService(new Intent(this.getApplicationContext(), MediaRouterPlayService.class), mPlayServiceConnection, Context.BIND_AUTO_CREATE);
		mRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                onRefreshEvent();
                startRefreshTimer();
            }
        };
	}
	/**
	 * Fix KitKat storage method on all devices with version code > 18
	 */
	private void fixKitKatStorage()
	{
		String StoragePath = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.pref_storage_to_key), Environment.getExternalStorageDirectory().getPath());
		if(Integer.parseInt(Build.VERSION.SDK)>18)
		{
			Log.e(TAG,getObbDir().getPath());
			if(!StoragePath.contains(getApplicationInfo().packageName))
			{
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
				edit.putString(getString(R.string.pref_storage_to_key), getObbDir().getPath());
				edit.commit();
				// Deleting and saving run on a worker thread so onCreate is not blocked by the
				// storage scan.
				new Thread(new Runnable() {
					@Override
					public void run() {
						StorageManager sm = new StorageManager();
						ArrayList<StorageManager.StorageInfo> files = sm.getAllCacheFiles(getApplicationContext());
						Log.e(TAG,files.size()+" number of files");
						for(StorageManager.StorageInfo info : files)
						{
							File f = new File(info.getPath());
							boolean del = f.delete();
							if(!del)
								Log.e(TAG,"Unable to delete file");
						}
						CacheFiles.clear();
						// Saving the emptied index also pushes it to the API client.
						SaveCacheInfo();

					}
				}).start();
			}
			else
				Log.e(TAG,"Yes");
			
		}
	}
	// our media player
	StreamingMediaPlayer mPlayer = null;
	
	// indicates the state our service:

	State mState = State.Stopped;
	PlayType mPlayType = PlayType.Queue;
	PauseReason mPauseReason = PauseReason.UserRequest;
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	// The volume we set the media player to when we lose audio focus, but are allowed to reduce
	// the volume instead of stopping playback.
	public final float DUCK_VOLUME = 0.1f;
	
	/**
	 * Make sure the media player exists and has been reset. This will create the media player
	 * if needed, or reset the existing media player if one already exists.
	 */
	void createMediaPlayerIfNeeded()
	{
		// Only a newly created player gets the listeners and, when the preference is on, the
		// equalizer; an existing player is just reset, which stops whatever it was playing.
		if(mPlayer == null)
		{
			mPlayer = new StreamingMediaPlayer(MediaService.this);

			// we want the media player to notify us when it's ready preparing,
			// and when it's done playing:
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnBufferingUpdateListener(this);
			boolean eq_active = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getString(R.string.pref_eq_activated), false);
			if(eq_active)
			createEqualizerIfNeeded();
		}
		else		{
			mPlayer.reset();
		}
	}
	
	/**
	 * Sets up this service as a Foreground Service
	 */
	private void setUpAsForeground()
	{
		
		Context context = getApplicationContext();
	 	Intent notifyIntent = new Intent(this, NotificationActivity.class);
	 	notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	 	
		// The content intent reopens NotificationActivity; FLAG_UPDATE_CURRENT refreshes the
		// extras of an existing PendingIntent with the same request code.
		PendingIntent intent =
		        PendingIntent.getActivity(
		       	MediaService.this,
		      		0,
		      		notifyIntent,
		      		PendingIntent.FLAG_UPDATE_CURRENT | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR
		        );
		
		if(Integer.parseInt(Build.VERSION.SDK)<=15)
		{
			if(CurrentSong!=null)
			{
				// Built only for its ticker text, which the compat builder below reuses.
				Notification notifyDetails = new Notification(R.drawable.icon_32, CurrentSong.getArtistName() + " - " + CurrentSong.getTitle(),System.currentTimeMillis() );
				CharSequence contentTitle = CurrentSong.getArtistName(); // expanded message title
		 		CharSequence contentText =  CurrentSong.getTitle(); // expanded message text
		 		notifyDetails.flags=Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
		 		notifyDetails = new android.support.v4.app.NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon_32).setTicker(notifyDetails.tickerText).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(intent).build();
		 		// Flags are set again because build returns a new notification object.
		 		notifyDetails.flags=Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
		 		startForeground(1337,notifyDetails);
			}
		}
		else if(Integer.parseInt(Build.VERSION.SDK)>=16 && CurrentSong!=null)
		{
			 Notification.Builder nb = new Notification.Builder(context);
	         nb.setTicker(CurrentSong.getArtistName() + " - " + CurrentSong.getTitle());
	         nb.setSmallIcon(R.drawable.icon_32);
	         nb.setContentText(CurrentSong.getTitle());
	         nb.setContentTitle(CurrentSong.getArtistName());
	         nb.setContentIntent(intent);
	         nb.setAutoCancel(false);
	         nb.setOngoing(true);
	         nb.setOnlyAlertOnce(true);
	         
	         // All button intents share request code 0 but carry different actions, and
	         // PendingIntents are compared by action, so each button gets its own.
	         Intent Widget_Prev_intent = new Intent(MediaService.this, MediaService.class);
	         Widget_Prev_intent.setAction(WIDGET_PREV);
	         PendingIntent WidgetPrev = PendingIntent.getService(MediaService.this, 0, Widget_Prev_intent, 0);
	         
	         
	         Intent WIDGET_PAUSE_PLAY_intent = new Intent(MediaService.this, MediaService.class);
	         WIDGET_PAUSE_PLAY_intent.setAction(WIDGET_PAUSE_PLAY);
	         PendingIntent WidgetPausePlay = PendingIntent.getService(MediaService.this, 0, WIDGET_PAUSE_PLAY_intent, 0);
	         
	         Intent Widget_Next_intent = new Intent(MediaService.this, MediaService.class);
	         Widget_Next_intent.setAction(WIDGET_NEXT);
	         PendingIntent WidgetNext = PendingIntent.getService(MediaService.this, 0, Widget_Next_intent, 0);
	         
	         Intent Notification_kill_app = new Intent(MediaService.this, MediaService.class);
	         Notification_kill_app.setAction(NOTIFICATION_KILL_APP);
	         PendingIntent NotifiKillApp = PendingIntent.getService(MediaService.this, 0, Notification_kill_app, 0);
	         
	         RemoteViews rContentViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
	         // The small cover is copied before scaling to 65 for the collapsed view, so XSCover
	         // itself is left untouched.
	         if(XSCover!=null && !XSCover.isRecycled())
	         {
		            Bitmap icon = XSCover.copy(XSCover.getConfig(), true);
		            icon = UnCategorizedUtils.scaleDownBitmap(icon,65,MediaService.this);
		            if(icon!=null)
		            rContentViews.setImageViewBitmap(R.id.imgViewIcon, icon);
	         }
	         rContentViews.setTextViewText(R.id.textViewTitle, CurrentSong.getTitle());
	         rContentViews.setTextViewText(R.id.textViewArtist, CurrentSong.getArtistName());
	         // The play/pause icon reflects mState at build time, so state changes need this
	         // method called again; StartPlayer and relaxResources do so.
	         if(getState()==State.Playing)
	        	 rContentViews.setImageViewResource(R.id.imgBtnNotifPlayPause, R.drawable.ic_action_pause_dark);
	         else
	        	 rContentViews.setImageViewResource(R.id.imgBtnNotifPlayPause, R.drawable.ic_action_play_dark);
	         rContentViews.setOnClickPendingIntent(R.id.imgBtnNotifPrevious, WidgetPrev);
	         rContentViews.setOnClickPendingIntent(R.id.imgBtnNotifPlayPause, WidgetPausePlay);
	         rContentViews.setOnClickPendingIntent(R.id.imgBtnNotifNext, WidgetNext);
	         rContentViews.setOnClickPendingIntent(R.id.imgBtnKill, NotifiKillApp);
	     
	         nb.setContent(rContentViews);

	         RemoteViews rBigViews = new RemoteViews(getPackageName(), R.layout.notification_bigview);
	         // The large cover scaled to 150 goes into the expanded view.
	         Bitmap icon = XLCover;
	         if(icon!=null && !XLCover.isRecycled())
	         {
		            icon = UnCategorizedUtils.scaleDownBitmap(icon,150,MediaService.this);
		            rBigViews.setImageViewBitmap(R.id.imgViewIcon, icon);
	         }
	         
	         if(getState()==State.Playing)
	        	 rBigViews.setImageViewResource(R.id.imgBtnNotifPlayPause, R.drawable.ic_action_pause_dark);
	         else
	        	 rBigViews.setImageViewResource(R.id.imgBtnNotifPlayPause, R.drawable.ic_action_play_dark);
	         
	         rBigViews.setTextViewText(R.id.textViewTitle, CurrentSong.getTitle());
	         rBigViews.setTextViewText(R.id.textViewArtist, CurrentSong.getArtistName());
	         rBigViews.setOnClickPendingIntent(R.id.imgBtnNotifPrevious, WidgetPrev);
	         rBigViews.setOnClickPendingIntent(R.id.imgBtnNotifPlayPause, WidgetPausePlay);
	         rBigViews.setOnClickPendingIntent(R.id.imgBtnNotifNext, WidgetNext);
	         rBigViews.setOnClickPendingIntent(R.id.imgBtnKillBig, NotifiKillApp);	         
	         Notification notifyDetails = nb.build();
	         // bigContentView is the API 16 field for the expanded layout; the builder itself only
	         // gets the collapsed views.
	         notifyDetails.bigContentView = rBigViews;
	         startForeground(1337,notifyDetails);
		}
	}
	/**
	 * Wires the widget: its text opens NotificationActivity, and its three buttons send
	 * PAUSE_PLAY, NEXT and PREV to this service, where onStartCommand handles them.
	 */
	public void SetWidgetListener()
	{
		ComponentName thisWidget = new ComponentName(this, GMWidget.class);
		RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget);
		
		Intent notifyIntent = new Intent(this, NotificationActivity.class);
		 	PendingIntent intent =
		        PendingIntent.getActivity(
		      		this,
		      		0,
		      		notifyIntent,
		      		Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR
		        );
		updateViews.setOnClickPendingIntent(R.id.tvWidArt, intent);
		updateViews.setOnClickPendingIntent(R.id.tvWidTit, intent);
		
		Intent WIDGET_PAUSE_PLAY_intent = new Intent(this, MediaService.class);
		WIDGET_PAUSE_PLAY_intent.setAction(WIDGET_PAUSE_PLAY);
		PendingIntent WidgetPausePlay = PendingIntent.getService(this, 0, WIDGET_PAUSE_PLAY_intent, 0);
		updateViews.setOnClickPendingIntent(R.id.pbWidMediaPlay, WidgetPausePlay);
		
		Intent Widget_Next_intent = new Intent(this, MediaService.class);
		Widget_Next_intent.setAction(WIDGET_NEXT);
		PendingIntent WidgetNext = PendingIntent.getService(this, 0, Widget_Next_intent, 0);
		updateViews.setOnClickPendingIntent(R.id.pbWidMediaNext, WidgetNext);
         
		Intent Widget_Prev_intent = new Intent(this, MediaService.class);
		Widget_Prev_intent.setAction(WIDGET_PREV);
		PendingIntent WidgetPrev = PendingIntent.getService(this, 0, Widget_Prev_intent, 0);
		updateViews.setOnClickPendingIntent(R.id.pbWidMediaPrev, WidgetPrev);
        

		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(thisWidget, updateViews);
	}
	/**
	 * Also broadcasts LOCKSCREEN_UPDATE so lock-screen listeners refresh; calling it with (100, 0)
	 * shows an empty bar when nothing plays.
	 */
	public void UpdateWidgetProgress(int max,int current)
	{
		Intent i = new Intent();
		i.setAction("com.groove.mobile.LOCKSCREEN_UPDATE");
	    sendBroadcast(i);
		RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget);
		updateViews.setProgressBar(R.id.pbWid, max, current, false);
		ComponentName thisWidget = new ComponentName(this, GMWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(thisWidget, updateViews);
	}
	/**
	 * Shows the play icon when paused and the pause icon when playing; in Stopped or Preparing the
	 * button image is not changed.
	 */
	public void UpdateWidgetImages(boolean repeat,boolean shuffle)
	{
		RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget);
		
		if(getState()==MediaService.State.Paused)
        	updateViews.setImageViewBitmap(R.id.pbWidMediaPlay,((BitmapDrawable) getResources().getDrawable(R.drawable.ic_action_play_wid)).getBitmap());
		else if(getState()==MediaService.State.Playing)
        	updateViews.setImageViewBitmap(R.id.pbWidMediaPlay,((BitmapDrawable) getResources().getDrawable(R.drawable.ic_action_pause_wid)).getBitmap());
		
		ComponentName thisWidget = new ComponentName(this, GMWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(thisWidget, updateViews);
	}
	/**
	 * Two empty strings mean "show CurrentSong", with artist names longer than 45 characters cut
	 * to 45 plus "...", so a 50-character name shows its first 45; two non-empty strings are shown
	 * as given. The checks compare references, so the branch depends on callers passing the
	 * literal empty string.
	 */
	public void updateWidgetText(String artist,String title,Bitmap bmp)
	{
		RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget);
		if(artist!="" && title!="")
		{
			updateViews.setTextViewText(R.id.tvWidArt, artist);
			updateViews.setTextViewText(R.id.tvWidTit, title);
		}
		else if((artist=="")&(title==""))
		{
			if(CurrentSong.getArtistName().length()>45)
				updateViews.setTextViewText(R.id.tvWidArt, CurrentSong.getArtistName().substring(0, 45)+"...");
			else
				updateViews.setTextViewText(R.id.tvWidArt, CurrentSong.getArtistName());
			updateViews.setTextViewText(R.id.tvWidTit, CurrentSong.getTitle());
		}
		// The widget cover always comes from XSCover scaled to 75.
		if(XSCover!=null && !XSCover.isRecycled())
        {
			Bitmap cover = UnCategorizedUtils.scaleDownBitmap(XSCover, 75, MediaService.this);
			if(cover!=null && updateViews!=null)
				updateViews.setImageViewBitmap(R.id.imgWidget, cover);
        }
		UpdateWidgetImages(false, false);
		ComponentName thisWidget = new ComponentName(this, GMWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(thisWidget, updateViews);
	}
	
	/**
	 * Starts the download service
	 */
	public void startDownloadService()
	{
		Intent intent = new Intent(this, CacheService.class);
		getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Used for automaticly adding new playlist registered on current users account to the phone
	 */
	public void SyncFindNewServerLists()
	{
		GetUserPlaylists.GetUserPlaylistsResponse rep = GetPlaylists(this.UserID);
		if(rep==null)
			return;
		if(rep.result==null)
			return;
		if(rep.result.Playlists==null)
			return;
		GetUserPlaylists.PlaylistResult[] pl = rep.result.Playlists;
		//Check if any new Playlist is found on Server that do no exists on phone
		ArrayList<AwesomePlaylist> privatePL = getPlaylists();
		ArrayList<GetUserPlaylists.PlaylistResult> newLists = new ArrayList<GetUserPlaylists.PlaylistResult>();
		// A server playlist counts as new only if no local playlist has its ID; each one adds to
		// mSyncNewPlaylistsOnServer.
		for(int i=0;i<pl.length;i++)
		{
			boolean found=false;
			for(AwesomePlaylist apl : privatePL)
			{
				if(apl.getPlaylistID()==pl[i].PlaylistID)
				{
					found=true;
				}
			}
			if(!found)
			{
				newLists.add(pl[i]);
				mSyncNewPlaylistsOnServer++;
			}			
		}
		//Loop through all new Playlist and add them to the phone
		for(int i=0;i<newLists.size();i++)
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(newLists.get(i).TSModified * 1000L);
	   		SearchArtist.SearchArtistResult[] re =null;
	   		try
	   		{
	   			 	// If fetching the songs of any new list fails, the method returns at once and
	   			 	// the lists built so far are not saved.
	   			 	re = GetPlaylistSongs(newLists.get(i).PlaylistID).result.Songs;
	   		}catch(Exception e)
	   		{
	   			e.printStackTrace();
	   			return;
	   		}
   	   		AwesomePlaylist plO = new AwesomePlaylist();
       		plO.setName(newLists.get(i).Name);
       		ArrayList<Song> sList = new ArrayList<Song>();
       		int songCount=0;
       		for(SearchArtist.SearchArtistResult s : re)
       		{
        		Song new_s = new Song();
           		new_s.setTitle(s.Name);
               	new_s.setArtistName(s.ArtistName);
              	new_s.setAlbumName(s.AlbumName);
               	new_s.setYear(s.Year);
               	new_s.setAlbumID(s.AlbumID);
               	// Each song's ID is its position in the list; non-numeric track numbers become 0.
               	new_s.setID(songCount);
               	new_s.setArtistID(re[songCount].ArtistID);
               	new_s.setSongID(re[songCount].SongID);
               	try
               	{
               		new_s.setTrackNum(Integer.parseInt(re[songCount].TrackNum));
               	}
               	catch(Exception e)
               	{
               		new_s.setTrackNum(0);
               	}
               	songCount++;
               	sList.add(new_s);
           	}
       		plO.setSongs(sList);
       		plO.setTag(""+newLists.get(i).PlaylistID);
       		// The server gives seconds, stored here as ms; the app time is now cut to whole
       		// seconds, so 12345 ms becomes "12" + "000" = 12000.
       		plO.setGSModified(newLists.get(i).TSModified*1000L);
       		plO.setAppModified(Long.parseLong((System.currentTimeMillis()/1000)+"000"));
       		plO.setPicture(newLists.get(i).Picture);
       		plO.setPlaylistID(newLists.get(i).PlaylistID);
       		
       		AwesomePlaylist found = null;
       		try
       		{
	           	// The loop does not stop at the first match, so the last local playlist with that
	           	// name is the one replaced.
	           	for(AwesomePlaylist apl : privatePL)
	           	{
		   			if(apl.getName().equals(newLists.get(i).Name))
		   			{
		   				found = privatePL.get(privatePL.indexOf(apl));
		   			}            			
	           	}
	        	if(found!=null)
	        		privatePL.set(privatePL.indexOf(found), plO);
	           	else
	           		privatePL.add(plO);
       		}
       		catch(Exception e)
       		{
       			e.printStackTrace();
       		}
		}
		Log.e(TAG,"Found "+newLists.size()+" new playlists");
		// setPlaylists already saves; the extra save and notify repeat that work.
		setPlaylists(privatePL);
		SavePlayList();
		mClient.LocalPlaylistsLoaded();
	}
	
	/**
	 * Check if playlist exists on the phone an return the index
	 * @param pl Playlist object
	 * @return index of Playlist object in relation to the save playlists
	 */
	private int findPlaylistIndex(AwesomePlaylist pl)
	{
		int index =0;
		ArrayList<AwesomePlaylist> plList = getPlaylists();
		for(int i=0;i<plList.size();i++)
		{
			Log.e(TAG,plList.get(i).getName());
			if(plList.get(i).equals(pl))
			{
				Log.d(TAG,"Found");
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Synchronize a playlist from phone to the server
	 * @param pl Playlist to be synchronized
	 */
	public void SyncAddToServer(AwesomePlaylist pl)
	{
		ArrayList<AwesomePlaylist> plList = getPlaylists();
		int index = findPlaylistIndex(pl);
		UserCreatePlaylist.CreatePlaylistResponse result = TryCreate(pl.getName());
		pl.setPlaylistID(result.result);
		mSyncNewPlaylistsOnDevice++;
		if(pl.getSongs().size()>0)
		{
			SyncToServer(pl);
		}
		else
		{
			// Both times use now in whole seconds: at 12345 ms the app time is 12000 and the
			// server time 12100, 100 ms later.
			pl.setAppModified(Long.parseLong((System.currentTimeMillis()/1000)+"000"));
			pl.setGSModified(Long.parseLong((System.currentTimeMillis()/1000)+"100"));
			plList.set(index, pl);
			setPlaylists(plList);
			mClient.LocalPlaylistsLoaded();
			SavePlayList();
		}
	}
	
	/**
	 * Synchronize a playlist from server to phone
	 * @param pl Playlist to be synchronized
	 */
	public void SyncToDevice(AwesomePlaylist pl)
	{
		GetUserPlaylists.GetUserPlaylistsResponse rep = GetPlaylists(this.UserID);
		GetUserPlaylists.PlaylistResult[] pls = rep.result.Playlists;
		ArrayList<AwesomePlaylist> privatePL = getPlaylists();
		mSyncPlaylistsOutOfSync++;
		for(int i=0;i<pls.length;i++)
		{
			if(pls[i].PlaylistID==pl.getPlaylistID())
			{
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(pls[i].TSModified * 1000L);
				// The songs are converted the same way as in SyncFindNewServerLists: position as
				// ID, non-numeric track numbers as 0.
				SearchArtist.SearchArtistResult[] re = GetPlaylistSongs(pls[i].PlaylistID).result.Songs;
				AwesomePlaylist plO = new AwesomePlaylist();
				plO.setName(pls[i].Name);
				ArrayList<Song> sList = new ArrayList<Song>();
				int songCount=0;
				for(SearchArtist.SearchArtistResult s : re)
				{
					Song new_s = new Song();
					new_s.setTitle(s.Name);
					new_s.setArtistName(s.ArtistName);
					new_s.setAlbumName(s.AlbumName);
					new_s.setYear(s.Year);
					new_s.setAlbumID(s.AlbumID);
					new_s.setID(songCount);
					new_s.setArtistID(re[songCount].ArtistID);
					new_s.setSongID(re[songCount].SongID);
					try
					{
						new_s.setTrackNum(Integer.parseInt(re[songCount].TrackNum));
					}
					catch(Exception e)
					{
						new_s.setTrackNum(0);
					}
					songCount++;
					sList.add(new_s);
				}
				plO.setSongs(sList);
				plO.setTag(pls[i].PlaylistID+"");
				plO.setGSModified(pls[i].TSModified*1000L);
				plO.setAppModified(Long.parseLong((System.currentTimeMillis()/1000)+"000"));
				plO.setPicture(pls[i].Picture);
				plO.setPlaylistID(pls[i].PlaylistID);
				
				AwesomePlaylist found = null;
				try
				{
					for(AwesomePlaylist apl : privatePL)
					{
						if(apl.getName().equals(pls[i].Name) && apl.getPlaylistID()==pls[i].PlaylistID)
						{
							found = privatePL.get(privatePL.indexOf(apl));
						}            			
					}
					if(found!=null)
						privatePL.set(privatePL.indexOf(found), plO);
					else
						privatePL.add(plO);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}			
		}
		setPlaylists(privatePL);
		mClient.LocalPlaylistsLoaded();
		SavePlayList();
	}
	
	/**
	 * Synchronize a playlist from phone to server
	 * @param pl Playlist to be synchronized
	 */
	public void SyncToServer(final AwesomePlaylist pl)
	{
		ArrayList<Song> SongObject = pl.getSongs();
		final int[] songIDs = new int[SongObject.size()];
		ArrayList<UserAddToPlaylist.MyRequest> Songs = new ArrayList<UserAddToPlaylist.MyRequest>();
		mSyncPlaylistsOutOfSync++;
		for(int i=0;i<SongObject.size();i++)
		{
			Song s = SongObject.get(i);
			songIDs[i] = s.getSongID();
			UserAddToPlaylist.MyRequest So = new UserAddToPlaylist.MyRequest();
			// The ID goes through its string form to become an int for the request.
			So.albumID = Integer.parseInt(""+s.getAlbumID());
			So.albumName = s.getAlbumName();
			So.artFilename = "";
			So.artistID = Integer.parseInt(""+s.getArtistID());
			So.artistName = s.getArtistName();
			// Every song is sent as verified, with empty token and art file name.
			So.isVerified = 1;
			So.songID = s.getSongID();
			So.songName = s.getTitle();
			So.token = "";
			So.track = s.getTrackNum();
			Songs.add(So);
		}

		final int id = pl.getPlaylistID();
		final UserAddToPlaylist.MyRequest[] requests = Songs.toArray(new UserAddToPlaylist.MyRequest[songIDs.length]);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				UserAddToPlaylist.UserAddToPlaylistResponse result = SetSongsToPlaylist(id,pl.getName(), songIDs, requests);
				if(result!=null && result.result == 1)
				{
					
					try
					{
						ArrayList<AwesomePlaylist> plList = getPlaylists();
						// If pl is no longer in the list, indexOf gives -1, set throws, and the
						// catch skips the save.
						int index = plList.indexOf(pl);
						pl.setAppModified(Long.parseLong((System.currentTimeMillis()/1000)+"000"));
						pl.setGSModified(Long.parseLong((System.currentTimeMillis()/1000)+"100"));
						plList.set(index, pl);
						setPlaylists(plList);
						mClient.LocalPlaylistsLoaded();
						SavePlayList();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Get informations about the currently logged in users Favorites and playlists
	 * @return Multiple diffrent fields of information
	 */
	public AccountInfo SyncUpdateInfo()
	{
		AccountInfo ai = new AccountInfo();
		UserGetFavorites.UserGetFavoritesResponse userFav = getUserFavoriteSongs();
		UserGetFollow.UserGetFollowResponse userFollow = getUserFollow();
		GetUserPlaylists.GetUserPlaylistsResponse rep = GetPlaylists(this.UserID);
		
		int songCount=0;
		if(rep.result.Playlists!=null)
		{
			for(int i=0;i<rep.result.Playlists.length;i++)
			{
				songCount+=rep.result.Playlists[i].SongCount;
			}
		}
		int followers=0;
		int following=0;
		for(int i=0;i<userFollow.result.length;i++)
		{
			if(userFollow.result[i].IsFollower==1)
				followers++;
			else
				following++;
		}
		
		ai.setSongCount(songCount);
		ai.setPlaylistCount(rep.result.Playlists==null ? 0 : rep.result.Playlists.length);
		ai.setFavCount(userFav.result.length);
		ai.setFollowers(followers);
		ai.setFollowing(following);
		return ai;
	}
	/**
	 * Counters the sync methods increment; nothing in this class resets them.
	 */
	public int mSyncNewPlaylistsOnServer=0;
	public int mSyncNewPlaylistsOnDevice=0;
	public int mSyncPlaylistsOutOfSync = 0;
	/**
	 * Connection to CacheService: on connect it gives the cache service a back-reference and the
	 * shared API client; a disconnect leaves mService as it was.
	 */
	private ServiceConnection mConnection = new ServiceConnection()
	 {
	    /** Called when the connection with the service is established */
	    public void onServiceConnected(ComponentName className,IBinder service)
	    {
	      // Because we have bound to an explicit service, we will get the Service object
	      Log.d(TAG,"Connected NextService");
	      // in onServiceConnected()
	      final CacheService.CacheServiceBinder binder = (CacheService.CacheServiceBinder) service;
	      mService = binder.getService();
	      mService.setClientFromService(MediaService.this);
	      if(mService!=null && client!=null)
	      {
	    	  mService.setApiClient(client);
	      }
	    }

	    /** Called when the connection with the service disconnects unexpectedly */
	    public void onServiceDisconnected(ComponentName className) 
	    {
	    }
	 };
	
	 /**
	  * Connection to the cast service: on connect it stores the service, tells the client and
	  * registers this object for play status and button visibility updates, so mClient must
	  * already be set.
	  */
	 private ServiceConnection mPlayServiceConnection = new ServiceConnection() {

	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) {

	    	final MediaRouterPlayServiceBinder binder = (MediaRouterPlayServiceBinder) service;
		     mMediaRouterPlayService = binder.getService();
		     Log.e(TAG,"DLNA Service connected");
		     mClient.CastServiceConnected();
		     mMediaRouterPlayService.setOnCastStatusUpdateListener(MediaService.this);
		     mMediaRouterPlayService.setOnCastUpdateStatus(CastStatusUpdateListener);
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName name) {

	        mMediaRouterPlayService = null;
	    }

	};
	/**
	 * Forwards the cast button visibility straight to the client.
	 */
	private OnCastUpdateStatus CastStatusUpdateListener = new OnCastUpdateStatus() {
		
		@Override
		public void onVisibilityUpdate(boolean isVisible) {
			mClient.CastButtonVisible(isVisible);
		}
	};
	/**
	 * Requires the cast service to be bound; the log shows whether it is.
	 */
	public MediaRouteSelector getCastMediaRouteSelector()
	{
		Log.e(TAG,mMediaRouterPlayService==null?"Null":"Not null");
		return mMediaRouterPlayService.getSelector();
	}
	/**
	 * Returns the client's station list, or null when there is no client or it has none.
	 */
	public ArrayList<GetTopLevelTags.TagInfo> getRadioStations()
	{
		ArrayList<GetTopLevelTags.TagInfo> stations = null;
		if(client!=null)
		stations =client.getRadioStations();
		if(stations==null)
			stations=null;
		return stations;
	}
	
	/**
	 * Playback position in ms to resume from. -1 means start from the beginning; cast polling,
	 * OnApplicationConnected and onApplicationDisconnected update it.
	 */
	private long mStartPosition=-1;
	/**
	 * Marks a local seek in progress; during casting the flag comes from onSeekStatusChange
	 * instead.
	 */
	public void startSeek() {
		
        if (!mMediaRouterPlayService.isConnected())
            mSeeking = true;
        
    }
	
	/**
	 * Requires a local player even when casting, and acts only while Paused or Playing; a local
	 * seek clears mSeeking, a cast seek waits for onSeekStatusChange.
	 */
	public void seekTo(int seek) {
		
		if (mPlayer == null)
            return;
        
        if (mState == State.Paused || mState == State.Playing)
        {
            if (mMediaRouterPlayService.isConnected()) 
            {
            	mMediaRouterPlayService.seek(seek);
            }
            else
            {
            	mPlayer.seekTo(seek);
		    	mSeeking=false;   
            }                
            
        }        
        
    }
	/**
	 * Pauses the cast player if it is connected and playing, else the local one. The player is
	 * kept, but relaxResources(false) rebuilds the notification so it shows the play icon, focus
	 * is given up, and the lock screen shows paused.
	 */
	public void PausePlayer()
	{
		if(mState== State.Playing)
		{
			if (mMediaRouterPlayService != null
	                && mMediaRouterPlayService.isConnected()
	                && mMediaRouterPlayService.isPlaying())
				mMediaRouterPlayService.pause();
			else
				mPlayer.pause();
			mState=State.Paused;
			mClient.StateChanged();
			relaxResources(false); // while paused, we always retain the MediaPlayer
			giveUpAudioFocus();
			if(mRemoteControlClientCompat!=null) 
	            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
			
		}
	}
	
	/**
	 * Resumes from Paused only, on the cast player when connected, otherwise locally, and takes
	 * the duration from that player for the lock-screen metadata.
	 */
	public void StartPlayer()
	{
		if(mState == State.Paused)
		{
			long duration=0;
			if(mMediaRouterPlayService.isConnected())
			{
				 mMediaRouterPlayService.resume();
				 duration=mMediaRouterPlayService.getPlayerDuration();
			}
			else
			{
				mPlayer.start();
				duration=mPlayer.getDuration();
			}
				
			mState=State.Playing;
			mClient.StateChanged();
			// Rebuilds the notification so its button shows the pause icon.
			setUpAsForeground();
			// Tell any remote controls that our playback state is 'playing'.
			// The lock-screen controls are set up only while the setting is on.
			if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getString(R.string.pref_lock_screen_key), true))
				return;
	        // The lock-screen client is created once and kept; its PendingIntent targets
	        // MediaButtonReceiver through mReceiver.
	        if(mRemoteControlClientCompat==null) 
	        {
	            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
	            intent.setComponent(mReceiver);
	            mRemoteControlClientCompat=new RemoteControlClientCompat(
	                    PendingIntent.getBroadcast(this , 0, intent, 0));
	            RemoteControlHelper.registerRemoteControlClient((AudioManager)getSystemService(Context.AUDIO_SERVICE), 
	                    mRemoteControlClientCompat);
	        }
	        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
	        mRemoteControlClientCompat.setTransportControlFlags(
	                RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
	                RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
	                RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
	                RemoteControlClient.FLAG_KEY_MEDIA_STOP);
	        if(XSCover!=null && !XSCover.isRecycled())
	        {
	        	// The lock screen gets the bitmap from createScaledBitmap at the cover's own width
	        	// and height.
	        	Bitmap cover = Bitmap.createScaledBitmap(XSCover, XSCover.getWidth(), XSCover.getHeight(),false);
		        mRemoteControlClientCompat
		        .editMetadata(true)
		        .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, CurrentSong.getArtistName())
		        .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, CurrentSong.getAlbumName())
		        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, CurrentSong.getTitle())
		        .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION,duration)
		        .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, cover)
		        .apply();
	        }
	        if(mRemoteControlClientCompat!=null) 
	            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
	        		   
		}
	}

	/**
	 * Blocking: fetches a station and turns its songs into RadioSongs, each with its position as
	 * ID. SongIndex and the list are cleared before the null checks, so a failed fetch leaves the
	 * radio empty and returns null.
	 */
	public GetPageInfoByIDType.PageInfo getRadio(int ID)
	{
		GetPageInfoByIDType.PageInfo radio =client.getRadio(ID);
		SongIndex=0;
		RadioSongs.clear();
		if(radio==null)
			return null;
		if(radio.Data==null)
			return null;
		if(radio.Data.Songs==null)
			return null;
		for (int i = 0; i < radio.Data.Songs.size(); i++)
		{
				Song song = new Song();
				GetPageInfoByIDType.DataSongs s = radio.Data.Songs.get(i);
				song.setAlbumID(s.AlbumID);
				song.setAlbumName(s.AlbumName);
				song.setArtistID(s.ArtistID);
				song.setArtistName(s.ArtistName);
				song.setSongID(s.SongID);
				song.setTitle(s.Name);
				song.setTrackNum(s.TrackNum);
				song.setYear(s.Year);
				song.setID(i);
				RadioSongs.add(song);
		}
		RadioVisibleSongs.clear();
		// Only the first song is visible at first; NextSong reveals the rest one by one.
		RadioVisibleSongs.add(RadioSongs.get(0));
		return radio;
	}
	public ArrayList<String> getAutoComplete(String query)
	{
		return client.GetAutoComplete(query);
	}
	
	public GetAutoCompleteEx.GetAutoCompleteExResponse getMoreAutoComplete(String query)
	{
		return client.GetMoreAutoComplete(query);
	}
	/**
	 * Set a new client for the service to return notifications to
	 * @param client
	 */
	public void setClient(IMediaService client)
	{
		mClient=client;
		if(deepSet!=null)
			mClient.GotDeepSettings();
	}
	
	/**
	 * Search for a new keyword
	 * @param keyword Search Terms
	 * @param type Type of Search
	 * @param IsVerified Is verified?
	 */
	public void Search(final String keyword,final int type,final SearchArtist.SearchArtistResult Art_Alb,final int AlbumID,final int IsVerified)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				client.Search(keyword, type,Art_Alb,AlbumID,IsVerified);				
			}
		}).start();
		isLoadingSearch =true;
	}
	/**
	 * Searches with AlbumID and IsVerified both 0.
	 */
	public void Search(String keyword,int type, SearchArtist.SearchArtistResult Art_Alb)
	{
		Search(keyword, type, Art_Alb,0,0);
	}
	/**
	 * Get results from current search
	 * @return SearchResults
	 */
	public ArrayList<Song> getSearchResults()
	{
		return client.getSearchResults();
	}
	
	/**
	 * Method performed to login user
	 * @param username Grooveshark Username
	 * @param password Grooveshark password
	 * @return 
	 */
	public AuthenticateUserEx.AuthenticateUserExResponse Login(String username,String password)
	{
		return client.Login(username, password);
	}
	
	/**
	 * Get a list of playlists for an user with ID
	 * @param userId The user who's playlists we retrive
	 * @return A list of playlist that user has
	 */
	public GetUserPlaylists.GetUserPlaylistsResponse GetPlaylists(int userId)
	{
		return client.GetPlaylists(userId);
	}
	
	/**
	 * Fetch Songs from a playlist
	 * @param playlistId Id of playlist to fetch songs from
	 * @return A list of song from a playlist
	 */
	public PlaylistGetSongs.PlaylistGetSongsResponse GetPlaylistSongs(int playlistId)
	{
		return client.GetPlaylistSongs(playlistId);
	}

	/**
	 * Set Selected Equalizer Preset
	 * @param value
	 */
	public void setSelectedEq(EqValues value)
	{
		EqSet=null;
		EqSet=value;
	}
	/**
	 * Method to set equalizer value
	 * @param band
	 * @param value
	 */
	public void setEqValue(short band,short value)
	{
		
		setEqSetProp(band,value);
		if(equalizer_!=null)
		{
			setEqOnSetup(band,value);
		} 
	}
	
	/**
	 * Set Bass Boost value
	 * @param value
	 */
	public void setBassBoostValue(short value)
	{
		if(BassBoost_!=null)
			BassBoost_.setStrength(value);
	}
	/**
	 * Returns the band's current level as the platform Equalizer reports it (millibels), or -1
	 * without an equalizer.
	 */
	public int getEqValue(short band)
	{
		int value=-1;
		if(equalizer_!=null)
			value =(int) equalizer_.getBandLevel(band);
		return value;
	}
	public int getBassBoostValue()
	{
		int value=-1;
		if(BassBoost_!=null)
			value =(int) BassBoost_.getRoundedStrength();
		return value;
	}
	/**
	 * Returns the equalizer's [min, max] band level, or null when no equalizer exists.
	 */
	public short[] getEqRange()
	{
		if(equalizer_!=null)
		{
			return equalizer_.getBandLevelRange();
		}
		return null;
	}
	public EqValues getSelectedEQ()
	{
		return EqSet;
	}
	
	/**
	 * Set bass boost value
	 * @param value
	 */
	public void setBassBoostValue(int value)
	{
		// Stores the strength that createEqualizerIfNeeded gives a newly created BassBoost.
		BassBoostValue=value;
	}
	/**
	 * Get bass boost value
	 * @return
	 */
	public int getBassBoostSetValue()
	{
		return BassBoostValue;
	}
	/**
	 * Turns off and releases both effects, so the next createEqualizerIfNeeded builds new ones;
	 * with no player it does nothing.
	 */
	public void disableEqualizer()
	{
		if(equalizer_ != null && mPlayer!=null)
		{
			int result = equalizer_.setEnabled(false);
			Log.e(TAG,"Eq Disabled: "+result);
			equalizer_.release();
			equalizer_=null;
		}
		else if(mPlayer==null)
		{
			return;
		}
		if(BassBoost_ != null && mPlayer!=null)
		{
			int result = BassBoost_.setEnabled(false);
			Log.e(TAG,"BassBoost Disabled: "+result);
			BassBoost_.release();
			BassBoost_=null;
		}
		else if(mPlayer==null)
		{
			return;
		}
	}
	/**
	 * Create Android Equalizer
	 */
	public void createEqualizerIfNeeded()
	{
		try
		{
			if(equalizer_==null && mPlayer!=null)
			{
				// The effect follows the player's audio session, so it has to be recreated when
				// the player is.
				equalizer_ = new Equalizer(0, mPlayer.getAudioSessionId());
				equalizer_.setEnabled(true);
				
			}
			else if(mPlayer==null)
			{
				return;
			}
			if(BassBoost_==null && mPlayer!=null)
			{
				BassBoost_ = new BassBoost(0,mPlayer.getAudioSessionId());
				BassBoost_.setEnabled(true);
				// The new effect takes the strength last set on the equaliser screen.
				BassBoost_.setStrength((short) BassBoostValue);
			}
			else if(mPlayer==null)
			{
				return;
			}
			short bands = equalizer_.getNumberOfBands();
			Log.d(TAG, "NumberOfBands: "+bands);
			final short minEQLevel = equalizer_.getBandLevelRange()[0];
			final short maxEQLevel = equalizer_.getBandLevelRange()[1];
			Log.d(TAG, "minEQLevel: "+String.valueOf(minEQLevel));
			Log.d(TAG, "maxEQLevel: "+String.valueOf(maxEQLevel));
		
				// EqSet's five presets go to bands 0 to 4 in order, from ULow to UHigh.
				setEqOnSetup((short) 0, (short) EqSet.getULow());
				setEqOnSetup((short) 1, (short) EqSet.getLow());
				setEqOnSetup((short) 2, (short) EqSet.getMid());
				setEqOnSetup((short) 3, (short) EqSet.getHigh());
				setEqOnSetup((short) 4, (short) EqSet.getUHigh());
			
			Log.d(TAG,"bb "+BassBoost_.getStrengthSupported());
		}
		catch(Exception e)
		{
			mClient.UnableToCreateEq();
		}
	}
	/**
	 * Channels outside 0 to 4 are ignored.
	 */
	private void setEqSetProp(short channel,short progress)
	{
		if(channel == 0)
		{
			EqSet.setULow((double)progress);
			
		}
		else if(channel == 1)
		{
			EqSet.setLow((double)progress);
		}
		else if(channel == 2)
		{
			EqSet.setMid((double)progress);
		}
		else if(channel == 3)
		{
			EqSet.setHigh((double)progress);
		}
		else if(channel == 4)
		{
			EqSet.setUHigh((double)progress);
		}
	}
	// Maps a 0..20 progress value (10 = flat) onto the equalizer's band level range
	private void setEqOnSetup(short channel,short progress)
	{

		// With a level range of [-1500, 1500], progress 15 gives 1500/10 = 150 per step, so 5 ×
		// 150 = 750. Progress 4 gives 6 × (-150) = -900, and progress 20 and 0 reach the ends of
		// the range.
		if(progress>10)
		{
			int high =(int)( equalizer_.getBandLevelRange()[1]);
			// Integer division truncates, so a maximum of 1455 gives 145 per step and progress 20
			// reaches 1450.
			high=high/10;
			equalizer_.setBandLevel(channel, (short) ((progress-10)*high));
		}
		else if(progress<10)
		{
			int low = (int)equalizer_.getBandLevelRange()[0];
			low=low/10;
			equalizer_.setBandLevel(channel, (short) ((10-progress)*low));
		}
		else if(progress==10)
		{
			equalizer_.setBandLevel(channel, (short) 0);
		}
	}

	/**
	 * Release all media player resources
	 * @param releaseMediaPlayer
	 */
	void relaxResources(boolean releaseMediaPlayer) {
		// Runs on every call, including pause, so the notification always matches mState.
		setUpAsForeground();

		if (releaseMediaPlayer && mPlayer != null) 
		{
			// The effects are released before the player whose audio session they are attached to.
			if(BassBoost_!=null)
				BassBoost_.release();
			BassBoost_=null;
			if(equalizer_!=null)
				equalizer_.release();
			equalizer_=null;
			mPlayer.reset();
			mPlayer.release();
			// Null makes the next createMediaPlayerIfNeeded build a new player with its listeners.
			mPlayer = null;
		}
	}

	/**
	 * Get Audio Focus for media player
	 */
	void tryToGetAudioFocus()
	{
	
		// Asks only when focus is not already held and a helper exists; a refused request leaves
		// mAudioFocus unchanged. Below API 8 focus was set to Focused in onCreate and stays so.
		if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.requestFocus()) {
			mAudioFocus = AudioFocus.Focused;
		}
	}

	/**
	 * Remove Audio focus from media player
	 */
	void giveUpAudioFocus()
	{
		
		// Only a successful abandon moves the state to NoFocusNoDuck; without a helper the state
		// stays Focused.
		if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.abandonFocus())
		{
			mAudioFocus = AudioFocus.NoFocusNoDuck;
		}
	}

	/**
	 * Set up the correct configuration for the mediaplayer
	 */
	void configAndStartMediaPlayer() 
	{

		// Without focus the player is paused but mState stays Playing, so onGainedAudioFocus can
		// resume it.
		if (mAudioFocus == AudioFocus.NoFocusNoDuck)
		{
			if (mPlayer.isPlaying())
			{
				mPlayer.pause();
			}
			return;
		} 
		else if (mAudioFocus == AudioFocus.NoFocusCanDuck)
		{
			mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);  // we'll be relatively quiet
		} 
		else 
		{
			mPlayer.setVolume(1.0f, 1.0f); // we can be loud
		}

		if (!mPlayer.isPlaying())
		{
			mPlayer.start();
		}
	}

	/**
	 * Scans storage on each call and returns the path of the file whose name up to the first dot
	 * equals songID, or an empty string when none does. A name with a dot and a non-numeric prefix
	 * makes parseInt throw out of here, and StartSong's worker catches it.
	 */
	private String GetFilePath(int songID)
	{
		StorageManager manager = new StorageManager(); 
		ArrayList<StorageManager.StorageInfo> files =manager.getAllCacheFiles(this);
		String path="";
		for(StorageManager.StorageInfo inf : files)
		{
			if(!inf.getName().contains("_"))
			{
				if(!inf.getName().contains("local"))
				{
					if(!inf.getName().contains("search"))
					{
						Log.e(TAG,inf.getName().subSequence(0,inf.getName().indexOf("."))+" - "+songID);
						if(Integer.parseInt(inf.getName().subSequence(0,inf.getName().indexOf("."))+"")==songID)
						{
							path=inf.getPath();
							break;
						}
					}
				}
			}
		}
		return path;
	}
	/**
	 * Starts the song selected
	 * @param song
	 * @param Index
	 */
	public void StartSong(final Song song,final int Index)
	{
		StartSong(song, Index,-1);
	}
	private void getMetadata(final InputStream songStream)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				IcyStreamMeta streamMeta = new IcyStreamMeta();
				 
				 try {
					streamMeta.readHeader(songStream);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	/**
	 * Starts streaming the song
	 * @param song Song
	 * @param Index Position in current playlist
	 * @param startPosition Where to start playback
	 */
	public void StartSong(final Song song,final int Index,final long startPosition)
	{
		CurrentSong = song;
		SongIndex=Index;
		mStartPosition=startPosition;
		mClient.SongChanged();
		nextSongAcctualyStarted=false;
		createMediaPlayerIfNeeded();
		Log.e(TAG,"START SONG!");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					
					// Bitrate setting "0" always uses low, "1" always high, and "2" uses high only
					// on Wi-Fi, so setting 2 on mobile data gives low; while casting, high is
					// always used.
					int bitRateSettings = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.pref_low_bitrate_key), "0"));
					Log.e(TAG,"Wifi connected: "+isWifiConnected());
					
					boolean exCon=mMediaRouterPlayService.isConnected();
					Log.e(TAG,"External connected: "+exCon);
					if(exCon)
						client.UseLowBitrate(false);
					else
					{
						if(bitRateSettings==0 || (bitRateSettings==2 && !isWifiConnected()))
						{
							Log.e(TAG,"Use low");
							client.UseLowBitrate(true);
						}
						else if(bitRateSettings==1 || (bitRateSettings==2 && isWifiConnected()))
						{
							Log.e(TAG,"Use high");
							client.UseLowBitrate(false);
						}
					}
					
					// Focus is requested before the stream starts, so configAndStartMediaPlayer
					// finds the right state.
					tryToGetAudioFocus();
					String url="";
					GetStreamKeyFromSongIDEx.GetStreamKeyFromSongIDExResponse response=null;
					// A cast device always gets a stream URL from the server. Locally, isCashed 1
					// plays the cached file and 0 asks for a stream key; any other value leaves
					// the URL empty and no response.
					if(exCon)
					{
						response = client.GetStreamKey(song.getSongID());
						url = response.result.DirectURL();
					}
					else
					{
						if(song.isCashed==1)
						{
							url=GetFilePath(song.getSongID());
						}
						else if(song.isCashed==0)
						{
							response = client.GetStreamKey(song.getSongID());
							url = response.result.DirectURL();
						}
					}
					if(response!=null)
					{
						Log.e(TAG,"-- Stream INFO --");
						Log.e(TAG,"URL: " + url);
						Log.e(TAG,"Song ID: " + song.getSongID());
						Log.e(TAG,"Local IP: " + APIutils.getLocalIpAddress());
						// The song is marked with the server only when a stream key was fetched,
						// not for cached files.
						Log.e(TAG,"Marked: " + client.MarkSongAsDownloaded(song.getSongID(), response.result.streamKey, response.result.ip));
					}
					else
					{
						Log.e(TAG,"Local File: No info");
					}
					
					// The widget buttons are wired again for each new song.
					SetWidgetListener();
					if(exCon)
					{
						MediaMetadata mi = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
						mi.putString(MediaMetadata.KEY_TITLE, song.getTitle());
						mi.putString(MediaMetadata.KEY_ALBUM_ARTIST, song.getArtistName());
						mi.putString(MediaMetadata.KEY_ARTIST, song.getArtistName());
						mi.putString(MediaMetadata.KEY_ALBUM_TITLE, song.getAlbumName());
						mi.putString(MediaMetadata.KEY_ARTIST, song.getArtistName());
						mi.addImage(new WebImage(Uri.parse("http://beta.grooveshark.com/static/amazonart/l"+song.getAlbumID()+".jpg")));
						
						Log.e(TAG,url);
						final MediaInfo mediaInfo = new MediaInfo.Builder(url)
				        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
				        .setContentType("audio/mp3")
				        .setMetadata(mi)
				        .build();
						// The cast play call is posted to the main-thread handler. With a start
						// position it resumes there, auto-playing unless the service is Paused.
						mHandler.post(new Runnable() {
				            @Override
				            public void run() {
				            	if(startPosition> -1)
				            		mMediaRouterPlayService.play(mediaInfo,getState() != State.Paused, startPosition);
				            	else
				            		mMediaRouterPlayService.play(mediaInfo);
				            }
				        });
						
					}
					else
					{
						// Preparation ends in onPrepared, which starts playback and sets Playing.
						if(song.isCashed==1)
							mPlayer.startLocalFile(url);
						else
							mPlayer.startStreaming(url);
						mState = State.Preparing;
						Log.e(TAG,"Preparing song");
					}
				
				} catch (IllegalArgumentException e) {
					
						e.printStackTrace(); 
				} catch (SecurityException e) {
						e.printStackTrace();
				} catch (IllegalStateException e) {
						e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).registerMediaButtonEventReceiver(mReceiver);
        // Use the media button APIs (if available) to register ourselves for media button
        // events. The lock-screen controls are set up only while the setting is on.
        if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getString(R.string.pref_lock_screen_key), true))
        	return;
        if(mRemoteControlClientCompat==null) 
        {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON );
            intent.setComponent(mReceiver);
            mRemoteControlClientCompat=new RemoteControlClientCompat(
                PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0));
            RemoteControlHelper.registerRemoteControlClient((AudioManager) getSystemService(Context.AUDIO_SERVICE), 
            		mRemoteControlClientCompat);
        }
        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

        mRemoteControlClientCompat.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                RemoteControlClient.FLAG_KEY_MEDIA_STOP);
       
        // editMetadata(true) starts from empty metadata, so the previous song's artwork is dropped
        // until getCover adds the new one.
        mRemoteControlClientCompat.editMetadata(true)
        .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, CurrentSong.getArtistName())
        .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, CurrentSong.getAlbumName())
        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, CurrentSong.getTitle())
        .putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, CurrentSong.getArtistName())
        .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, mPlayer.getDuration())
        .apply();
        
        if(mRemoteControlClientCompat!=null) 
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
	}

	 /**
	  * Broadcast actions sent by bluetoothNotifyChange, which attaches the current track details
	  * as extras.
	  */
	 private static final String AVRCP_META_CHANGED = "com.android.music.metachanged";
	 private static final String AVRCP_PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
	
	/**
	 * Needs a local player and a current song; sends the audio session ID as "id" along with
	 * artist, album, track, playing flag, duration and position.
	 */
	private void bluetoothNotifyChange(String what) {
	     Intent i = new Intent(what);
	     
	     i.putExtra("id", Long.valueOf(mPlayer.getAudioSessionId()));
	     i.putExtra("artist", CurrentSong.getArtistName());
	     i.putExtra("album",CurrentSong.getAlbumName());
	     i.putExtra("track", CurrentSong.getTitle());
	     i.putExtra("playing", mPlayer.isPlaying());
	     i.putExtra("duration", mPlayer.getDuration());
	     i.putExtra("position", mPlayer.getCurrentPosition());
	     sendBroadcast(i);
	}
	RemoteControlClientCompat mRemoteControlClientCompat;

	ComponentName mReceiver;

	NotificationManager mNotificationManager;
	Notification mNotification = null;

	final int NOTIFICATION_ID = 1;
	
	/**
	 * Main-thread handler from onCreate, used for the refresh timer and cast calls.
	 */
	protected Handler mHandler;
	protected final void startRefreshTimer() 
	{
        // Each call schedules another run, so repeated pushes give extra polling chains;
        // cancelRefreshTimer removes every pending post of the runnable.
        mHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL_MS);
    }
	
	protected final void cancelRefreshTimer() 
	{
        mHandler.removeCallbacks(mRefreshRunnable);
    }
	
    /**
     * While casting and not seeking, it keeps the cast position in mStartPosition so a disconnect
     * can resume locally, sends position and duration to the client, and opens the auto-advance
     * gate after 2000 ms.
     */
    protected void onRefreshEvent() {
        if (!mSeeking) 
        {
        	mStartPosition = mMediaRouterPlayService.getPlayerPosition();
            mClient.OnSeekBarUpdating((int)mMediaRouterPlayService.getPlayerPosition(), (int)mMediaRouterPlayService.getPlayerDuration());
            if(nextSongAcctualyStarted==false && mMediaRouterPlayService.getPlayerPosition()>2000)
    		{
            	nextSongAcctualyStarted=true;

    		}
        }
        
    }
	/**
	 * Starts song on ready notification
	 */
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// Duration is taken once per song and bounds the progress loop below.
		CurrentSongLenght = mPlayer.getDuration();
		mClient.OnSeekBarUpdating(0,CurrentSongLenght);
		// Progress loop: once a second it updates the client, the widget bar and the widget text,
		// and opens the gate after 2000 ms. It stops when the song reaches its length, the player
		// is gone, the sleep fails, or a cast session connects.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(mPlayer!=null && mPlayer.getCurrentPosition()<CurrentSongLenght)
				{
					mClient.OnSeekBarUpdating(mPlayer.getCurrentPosition(), CurrentSongLenght);
					UpdateWidgetProgress(CurrentSongLenght,mPlayer.getCurrentPosition());
					updateWidgetText("", "", XSCover);
					if(nextSongAcctualyStarted==false && mPlayer.getCurrentPosition()>2000)
					{
						nextSongAcctualyStarted=true;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					if(mMediaRouterPlayService.isConnected())
					{
						Log.e(TAG,"Stop updating internal Media Player");
						return;
					}
				}
				CurrentSongLenght=0;
			}
		}).start();
		
		mPlayer.start();
		// When a song comes back from a cast device, the local player continues at the cast
		// position instead of 0.
		if(wasPlayingOnCast)
			mPlayer.seekTo((int) mStartPosition);
		mState=State.Playing;
		mClient.StateChanged();
		UpdateWidgetImages(false,false);
		wasPlayingOnCast=false;
		// The track change is sent before the play state change.
		bluetoothNotifyChange(AVRCP_META_CHANGED);
        bluetoothNotifyChange(AVRCP_PLAYSTATE_CHANGED);
	}
	
	
	/**
	 * Stops and advances only if the gate shows the song got going; a song that ends before 2000
	 * ms of play and before any buffering update just stops.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		mState = State.Stopped;
		if(nextSongAcctualyStarted)
		{
			NextSong();
		}
		nextSongAcctualyStarted=false;
	}
	
	 @Override
	 public boolean onError(MediaPlayer mp, int what, int extra)
	 {
	 	// Returning false tells a platform MediaPlayer the error was not handled, in which case it
	 	// goes on to call onCompletion.
	 	mState = State.Stopped;
	 	
	 	return false;
	 }

	/**
	 * Registered in onCreate for ACTION_HEADSET_PLUG only.
	 */
	private class HeadSetReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context,Intent intent)
		{
		 
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
			{
			    // 0 means unplugged, which pauses, and 1 plugged. A missing extra gives -1 and is
			    // ignored.
			    int state = intent.getIntExtra("state", -1);
			    switch (state)
			    {
			        case 0:
			            Log.d(TAG, "Headset unplugged");
			            PausePlayer();
			            break;
			        case 1:
			            Log.d(TAG, "Headset plugged");
			            break;
			        default:
			            break;
			    }
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same binder, and through it this same service object.
		return mBinder;
	}
	
	private final Binder mBinder = new MediaServiceBinder();


	/**
	 * 
	 * Called by AudioFocusHelper when we regain audio focus
	 */
	@Override
	public void onGainedAudioFocus()
	{
		// Resumes only if playback was meant to continue; a user pause left mState Paused, so it
		// stays paused.
		mAudioFocus = AudioFocus.Focused;
		if (mState == State.Playing)
			configAndStartMediaPlayer();
	}

	/** Called by AudioFocusHelper when we lose audio focus. 
	 * @param canDuck */
	@Override
	public void onLostAudioFocus(boolean canDuck)
	{
		// Only an actually playing local player is adjusted: ducking lowers the volume, otherwise
		// it pauses with mState still Playing.
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
		if (mPlayer != null && mPlayer.isPlaying())
			configAndStartMediaPlayer();
	}

	/**
	 * Called by the API client when a request finishes: ends the search loading state, takes over
	 * the client's cache list, saves it and tells the UI.
	 */
	@Override
	public void onDataCollected() 
	{
		isLoadingSearch =false;
		CacheFiles = client.getCacheInfo();
		Log.d(TAG,"CacheFiles: "+CacheFiles.size());
		SaveCacheInfo();
		mClient.DataCollected();
	
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Any buffering update counts as the song having started, so a streamed song can
		// auto-advance even if it ends within 2000 ms.
		if(nextSongAcctualyStarted==false)
		{
			nextSongAcctualyStarted=true;
		}
		mClient.OnBuffertChange(percent, CurrentSongLenght);
		
	}
	
	@Override
	public void DownloadingTimerTick(CacheingSong item, Song s, String speed) {
		
		
	}

	@Override
	public void DownloadChange(CacheingSong item, Song s, long Downloaded, long Size) {
		
	}

	/**
	 * Records a finished download: updates the matching cache entry or appends a new one, shares
	 * the list with CacheService, and marks the song cached so StartSong plays the local file next
	 * time.
	 */
	@Override
	public void DownloadFinish(CacheingSong item, Song s, long size) 
	{
		boolean Exist =false;
		for(int i=0;i<CacheFiles.size();i++)
		{
			if(CacheFiles.get(i).getSongID()==s.getSongID())
			{
				Exist=true;
				CacheFiles.get(i).setArtist(s.getArtistName());
				CacheFiles.get(i).setTitle(s.getTitle());
				CacheFiles.get(i).setFileSize(size);
				break;
			}
		}
		SaveCacheInfo();
		CacheItem cItem = new CacheItem();
		cItem.setArtist(s.getArtistName());
		cItem.setFileSize(size);
		cItem.setSongID(s.getSongID());
		cItem.setTitle(s.getTitle());
		if(!Exist)
			CacheFiles.add(cItem);
		// mService is bound whenever downloads run, since downloads start through it.
		mService.CacheFiles = CacheFiles;
		SaveCacheInfo();
		s.isCashed=1;
	}
	

	@Override
	public void DownloadQueueListUpdated() {
		
		
	}

	@Override
	public void DownloadError(CacheingSong item, Song s) {
		
		
	}


	@Override
	public void DownloadedStarted(CacheingSong item, Song s) {
		
		
	}
	/**
	 * Maps cast player states onto mState. Only Playing notifies the client, the widget and the
	 * Bluetooth broadcasts; the other states change mState silently.
	 */
	@Override
	public void OnPlayStatusUpdate(int status) 
	{
		switch(status)
		{
		case MediaStatus.PLAYER_STATE_PLAYING:
			mState=State.Playing;
			mClient.StateChanged();
			UpdateWidgetImages(false,false);
			bluetoothNotifyChange(AVRCP_META_CHANGED);
	        bluetoothNotifyChange(AVRCP_PLAYSTATE_CHANGED);
			break;
		case MediaStatus.PLAYER_STATE_PAUSED:
			mState=State.Paused;
			break;
		case MediaStatus.PLAYER_STATE_IDLE:
			mState=State.Stopped;
			break;
		case MediaStatus.PLAYER_STATE_BUFFERING:
			mState=State.Preparing;
			
			break;
		}
	}

	@Override
	public void onSeekStatusChange(boolean isSeeked) 
	{
		// Mirrors the cast seek state so onRefreshEvent pauses updates during a seek.
		mSeeking = isSeeked;
		
	}

	/**
	 * The cast service asks to start or stop polling its position.
	 */
	@Override
	public void onRequestUpdateThreads(boolean push) 
	{
		if(push)
		{
			startRefreshTimer();
		}
		else
		{
			cancelRefreshTimer();
		}
	}

	@Override
	public void onConnectionSuspended() 
	{
		
		
	}

	@Override
	public void onConnectionFailed() 
	{
		// The cancel is posted so it runs on the handler's thread, where the timer was scheduled.
		mHandler.post(new Runnable() 
		{
            @Override
            public void run()
            {
                cancelRefreshTimer();
            }
        });
		
	}

	/**
	 * The cast session ended: polling stops, and if a local player exists the cast position
	 * becomes the resume point. The current song is then restarted; with no route connected
	 * StartSong plays it locally, and onPrepared seeks there.
	 */
	@Override
	public void onApplicationDisconnected() 
	{
		onRequestUpdateThreads(false);
        
        if (mPlayer != null) {
            mStartPosition = mMediaRouterPlayService.getPlayerPosition();
        }
        if (CurrentSong != null && SongIndex > -1)
        	StartSong(CurrentSong,  SongIndex, mStartPosition);
        
		
	}

	@Override
	public void onMediaFinished() 
	{
		// A cast song end goes through the same gate as local completion; onRefreshEvent opens it
		// after 2000 ms.
		onCompletion(null);
		
	}

	/**
	 * A cast session started: the local position is kept, say 63000 ms, and wasPlayingOnCast set,
	 * so the same song starts on the cast device at 63000 and the local player is stopped
	 * afterwards.
	 */
	@Override
	public void OnApplicationConnected() 
	{
		 if (mPlayer != null)
		 {
             mStartPosition = mPlayer.getCurrentPosition();
             wasPlayingOnCast=true;
		 }
		 else
			 mStartPosition=0;
		 
		 // With no current song, only the local player is stopped.
		 if (CurrentSong != null && SongIndex > -1)
		 {
			 StartSong(CurrentSong,  SongIndex, mStartPosition);
		 }
		 if(mPlayer!=null)
		 {
			 mPlayer.stop();
		 }
		
	}
	/**
	 * Registered by component name for hardware media buttons. On key down it sends the matching
	 * WIDGET_ action to MediaService, where onStartCommand runs it, so each press acts once and
	 * key-up events are ignored.
	 */
	public static class MediaButtonReceiver extends BroadcastReceiver 
	{
		public MediaButtonReceiver() {

		}

	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	final String intentAction = intent.getAction();
	    	KeyEvent event;
	    	Log.e("TAG",intentAction);
	    	// The key event is read before the action is checked, so the receiver expects an
	    	// EXTRA_KEY_EVENT in every intent.
	    	event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	    	Log.e(TAG,"Action: "+event.getAction() + " code: "+event.getKeyCode());
	        if (event.getAction() == KeyEvent.ACTION_DOWN)
	        {
	            if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) 
	            {
	                Intent _intent = new Intent(context, MediaService.class);
	    			_intent.setAction(WIDGET_PLAY);
	    			PendingIntent WidgetPlay = PendingIntent.getService(context, 0, _intent, 0);
	        		try {
	        			WidgetPlay.send();
	        		} catch (PendingIntent.CanceledException e2) {
						e2.printStackTrace();
	        		}
	    	     }
	    	    else if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode()) 
	    	    {
	    	    	Intent _intent = new Intent(context, MediaService.class);
	    			_intent.setAction(WIDGET_NEXT);
	    			PendingIntent WidgetNext = PendingIntent.getService(context, 0, _intent, 0);
	        		try {
	        			WidgetNext.send();
	        		} catch (PendingIntent.CanceledException e2) {
						e2.printStackTrace();
	        		}
	    	    } else if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode()) 
	    	    {
	    	    	Intent _intent = new Intent(context, MediaService.class);
	    			_intent.setAction(WIDGET_PAUSE_PLAY);
	    			PendingIntent WidgetPausePlay = PendingIntent.getService(context, 0, _intent, 0);
	        		try {
	        			WidgetPausePlay.send();
	        		} catch (PendingIntent.CanceledException e2) {
						e2.printStackTrace();
	        		}
	    	    }
				 else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode()) 
				 {
						Intent _intent = new Intent(context, MediaService.class);
						_intent.setAction(WIDGET_PREV);
						PendingIntent WidgetPrev = PendingIntent.getService(context, 0, _intent, 0);
						try {
						WidgetPrev.send();
						} catch (PendingIntent.CanceledException e2) {
						e2.printStackTrace();
						}
				 } 
				 else if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode()) 
				 {
						Intent _intent = new Intent(context, MediaService.class);
						_intent.setAction(WIDGET_PAUSE);
						PendingIntent WidgetPause = PendingIntent.getService(context, 0, _intent, 0);
							try {
								WidgetPause.send();
							} catch (PendingIntent.CanceledException e2) {
								e2.printStackTrace();
							}
				 }
				 else if (KeyEvent.KEYCODE_HEADSETHOOK == event.getKeyCode())
				 {
						Intent _intent = new Intent(context, MediaService.class);
						_intent.setAction(WIDGET_PAUSE);
						PendingIntent WidgetPause = PendingIntent.getService(context, 0, _intent, 0);
							try {
								WidgetPause.send();
							} catch (PendingIntent.CanceledException e2) {
								e2.printStackTrace();
							}
				 }
	        }
	    }

	}
}
