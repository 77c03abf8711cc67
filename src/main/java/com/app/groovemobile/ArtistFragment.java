/*
 * Shows one artist's page. Once the bound MediaService connects, a worker thread fetches albums,
 * songs and bio through it and fills items with header and song rows. ShowPage, posted to the main
 * thread, then attaches ArtistAdapter to that same list, and each loaded cover triggers a refresh.
 * A retained instance that already has the service redraws from the built page when its view is
 * recreated, instead of binding and loading again. items is shared by the adapter and the click
 * listener, so a list position is an index into it.
 */
package com.app.groovemobile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.groovemobile.Enum.PlaylistsEnums;
import com.app.groovemobile.classes.Albums;
import com.app.groovemobile.classes.ArtistHeader;
import com.app.groovemobile.classes.ArtistItems;
import com.app.groovemobile.classes.ArtistSubItem;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.methods.ArtistGetAllAlbums;
import com.app.groovemobile.methods.ArtistGetArtistBio;
import com.app.groovemobile.methods.ArtistGetArtistSongs;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.services.MediaService.MediaServiceBinder;
import com.app.groovemobile.services.MediaService.PlayType;
import com.app.groovemobile.views.LoadingBlockView;
import com.app.groovemobile.views.LoadingBlockView.Mode;

import java.util.ArrayList;

/**
 * The artist page: the artist's albums, each a section with the artist's songs on it, and the
 * bio. A song row plays the song, an album row opens its songs, and "Similar artists" opens the
 * similar-artists screen. Reads "artist_name", "artist_id" and "UIndex" from the activity's intent.
 */
public class ArtistFragment extends Fragment implements IMediaService {
	/**
	 * Set in onCreate. The adapter reads it to pick text colours.
	 */
	public static int THEME = R.style.AppBaseTheme;
	private String artist_name = "";
	private int artist_id = 0;
	private int UserIndex = 0;
	/**
	 * Rows in display order: each ArtistHeader is followed by the ArtistSubItem songs of that
	 * album, up to the next header.
	 */
	private ArrayList<ArtistItems> items = new ArrayList<ArtistItems>();
	/**
	 * One entry per header, in insertion order. The cover loop walks this list.
	 */
	private ArrayList<Albums> albums = new ArrayList<Albums>();
	private String bio = "";
	/**
	 * Null until the binding connects, so song clicks before then do nothing.
	 */
	private MediaService mService = null;
	/**
	 * Created on the main thread in onCreate, so runnables posted from the worker thread run
	 * there.
	 */
	private Handler handler;
	private ListView list;
	private ArtistAdapter listViewAdapter;
	private TextView tvBio;
	private LinearLayout linlaHeaderProgress;
	private LoadingBlockView pbHeaderProgress;

	public static Fragment newInstance() {
		return new ArtistFragment();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String mTheme = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(getString(R.string.pref_theme_key), "Light");
		// Any stored value of five characters, such as the default "Light", picks the light theme.
		// Anything else picks the dark one.
		THEME = (mTheme.length() == 5) ? R.style.AppBaseTheme : R.style.DarkTheme;
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// The retained instance keeps the loaded page and mService across configuration changes.
		setRetainInstance(true);

		// An absent extra leaves its default: empty name, id 0, index 0.
		Intent intent = getActivity().getIntent();
		if (intent.hasExtra("artist_name"))
			artist_name = intent.getExtras().getString("artist_name");
		if (intent.hasExtra("artist_id"))
			artist_id = intent.getExtras().getInt("artist_id");
		if (intent.hasExtra("UIndex"))
			UserIndex = intent.getExtras().getInt("UIndex");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Another screen may have taken the service's client over meanwhile.
		if (mService != null)
			mService.setClient(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_artist, container, false);
		list = (ListView) view.findViewById(R.id.list);
		list.setOnItemClickListener(lvArtist_click);
		tvBio = (TextView) view.findViewById(R.id.tvBio);
		view.findViewById(R.id.tvSimilarArtists).setOnClickListener(tvSimilarArtists_Click);
		linlaHeaderProgress = (LinearLayout) view.findViewById(R.id.linlaHeaderProgress);
		pbHeaderProgress = (LoadingBlockView) view.findViewById(R.id.pbHeaderProgress);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(artist_name);

		// The loading indicator stays until LoadArtist has the page, which ShowPage then shows.
		pbHeaderProgress.setMode(Mode.PINGPONG);
		linlaHeaderProgress.setVisibility(View.VISIBLE);
		// The application context holds the binding across view recreation. onServiceConnected
		// then starts the load, so this branch runs only while mService is unset.
		if (mService == null) {
			Intent intent = new Intent(getActivity(), MediaService.class);
			getActivity().getApplicationContext().bindService(intent,
					mConnection, Context.BIND_AUTO_CREATE);
		} else if (listViewAdapter != null)
			ShowPage();
		return view;
	}

	/**
	 * Shows the loaded bio and list; an empty bio hides its view.
	 */
	private void ShowPage() {
		pbHeaderProgress.Stop();
		linlaHeaderProgress.setVisibility(View.GONE);
		tvBio.setText(bio);
		tvBio.setVisibility(bio.length() > 0 ? View.VISIBLE : View.GONE);
		// The adapter is made once and wraps items itself, so rows added later show after
		// notifyDataSetChanged.
		if (listViewAdapter == null)
			listViewAdapter = new ArtistAdapter(list.getContext(), items);
		list.setAdapter(listViewAdapter);
	}

	/**
	 * Fetches the albums, songs and bio on a worker thread and builds the rows: each album as a
	 * header followed by the artist's songs on it. A song on an album the album list lacks gets a
	 * header made from the song. Then the album covers are loaded one by one.
	 */
	private void LoadArtist() {
		final Activity activity = getActivity();
		// Activity and network state are read here on the calling thread, before the worker
		// starts, and are then handed to the cover loader.
		final boolean network = isNetworkAvailable();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The three calls run one after another on this thread, and any of them may return
				// null.
				ArtistGetAllAlbums.ArtistGetAllAlbumsResponse albumResult = mService.getAllArtistsAlbum(artist_id);
				ArtistGetArtistSongs.ArtistGetArtistSongsResponse songResult = mService.getArtistSongs(artist_id);
				ArtistGetArtistBio.ArtistGetArtistBioResponse bioResult = mService.getArtistBio(artist_id);
				// A failed call leaves its part of the page empty.
				if (albumResult != null && albumResult.result != null && albumResult.result.albums != null)
					for (ArtistGetAllAlbums.Album album : albumResult.result.albums)
						AddAlbum(album);
				if (songResult != null && songResult.result != null)
					for (ArtistGetArtistSongs.ArtistSongs s : songResult.result) {
						// FindAlbum scans items by album id. A song whose album is absent adds a
						// header at the end of items, and later songs of that album then find it.
						if (FindAlbum(s.AlbumID) == null) {
							ArtistGetAllAlbums.Album album = new ArtistGetAllAlbums.Album();
							album.AlbumID = s.AlbumID;
							album.Name = s.AlbumName;
							album.ArtistID = s.ArtistID;
							album.CoverArtFilename = s.CoverArtFilename;
							AddAlbum(album);
						}
						Song song = new Song();
						song.setTitle(s.Name);
						song.setArtistName(s.ArtistName);
						song.setAlbumName(s.AlbumName);
						// The concatenation turns the year into its string form.
						song.setYear("" + s.Year);
						song.setSongID(s.SongID);
						song.setAlbumID(s.AlbumID);
						song.setArtistID(s.ArtistID);
						song.setTrackNum(s.TrackNum);
						ArtistSubItem item = new ArtistSubItem();
						item.setSong(song);
						// The song goes after the last row of its album's section.
						int at = items.indexOf(FindAlbum(s.AlbumID)) + 1;
						// Example: with items [H1, S, H2] and a song of album 1, at starts at 1,
						// steps over S to 2, stops at section H2, and the song goes in at 2,
						// giving [H1, S, new, H2].
						while (at < items.size() && !items.get(at).isSection())
							at++;
						items.add(at, item);
					}
				if (bioResult != null && bioResult.result != null && bioResult.result.pageNames != null
						&& bioResult.result.pageNames.artist != null && bioResult.result.pageNames.artist.Data != null
						&& bioResult.result.pageNames.artist.Data.Bio != null)
					bio = bioResult.result.pageNames.artist.Data.Bio;

				// The page is shown before covers load, so the text rows appear first.
				handler.post(new Runnable() {
					@Override
					public void run() {
						ShowPage();
					}
				});

				// Covers are fetched in album order at the 120 passed to getBitmap. Each is stored
				// on the header found by that album's id.
				for (Albums album : albums) {
					Bitmap cover = album.getBitmap(120, activity, network);
					FindAlbum(album.getAlbum().AlbumID).setCover(cover);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// notifyDataSetChanged rebinds the visible rows, so getView picks up
							// the new cover.
							listViewAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Keeps albums and items in step: each album gets an Albums entry for the cover loop and a
	 * header row appended to items.
	 */
	private void AddAlbum(ArtistGetAllAlbums.Album album) {
		Albums a = new Albums();
		a.setAlbum(album);
		albums.add(a);
		ArtistHeader header = new ArtistHeader();
		header.setAlbum(album);
		items.add(header);
	}

	/**
	 * Returns the first header with that id, or null. If the album list repeats an id, only the
	 * first header ever gets songs or a cover.
	 */
	private ArtistHeader FindAlbum(int AlbumID) {
		for (ArtistItems item : items)
			if (item.isSection() && ((ArtistHeader) item).getAlbum().AlbumID == AlbumID)
				return (ArtistHeader) item;
		return null;
	}

	/**
	 * Album rows (item_album_header) and song rows (radio_item).
	 */
	private class ArtistAdapter extends BaseAdapter {
		private ArrayList<ArtistItems> artistList;
		private LayoutInflater inflator = null;

		public ArtistAdapter(Context context, ArrayList<ArtistItems> artistList) {
			this.artistList = artistList;
			inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getViewTypeCount() {
			// With two types, a recycled header view is only reused for a header and a song view
			// only for a song, which getView relies on when it reuses convertView. Headers are
			// type 0 and songs type 1.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return artistList.get(position).isSection() ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArtistItems item = artistList.get(position);
			if (item.isSection()) {
				if (convertView == null)
					convertView = inflator.inflate(R.layout.item_album_header, null);
				ArtistHeader header = (ArtistHeader) item;
				((TextView) convertView.findViewById(R.id.tvTitle)).setText(header.getAlbum().Name);
				ImageView imgCover = (ImageView) convertView.findViewById(R.id.imgCover);
				if (header.getCover() != null)
					imgCover.setImageBitmap(header.getCover());
				else
					imgCover.setImageResource(R.drawable.nocover);
			} else {
				if (convertView == null) {
					convertView = inflator.inflate(R.layout.radio_item, null);
					// The menu icon is hidden once when the view is inflated, and recycled song
					// views keep that state.
					convertView.findViewById(R.id.imgMenu).setVisibility(View.GONE);
				}
				Song song = ((ArtistSubItem) item).getSong();
				TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
				TextView album = (TextView) convertView.findViewById(R.id.tvArtistAndAlbum);
				title.setText(song.getTitle());
				album.setText(song.getAlbumName());
				// Colours are set on every bind because they follow THEME rather than the row.
				title.setTextColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.Black) : getResources().getColor(R.color.white));
				album.setTextColor((THEME == R.style.AppBaseTheme) ? getResources().getColor(R.color.ExpandGroupBackground) : getResources().getColor(R.color.light_gray));
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return artistList.size();
		}

		@Override
		public Object getItem(int position) {
			return artistList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	private AdapterView.OnItemClickListener lvArtist_click = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The adapter wraps this same list with no extra rows, so position indexes it
			// directly.
			ArtistItems item = items.get(position);
			if (item.isSection()) {
				Intent intent = new Intent();
				// The load type goes as its int value, the ALBUM ordinal, together with the album
				// id and the user index.
				intent.putExtra("load_type", PlaylistsEnums.LoadType.ALBUM.getValue());
				intent.putExtra("albumID", ((ArtistHeader) item).getAlbum().AlbumID);
				intent.setClass(getActivity(), SongsActivity.class).putExtra("UIndex", UserIndex);
				startActivity(intent);
			} else if (mService != null) {
				// As in the song lists: the song is queued and the queue plays from it.
				ArrayList<Song> selectedSongs = new ArrayList<Song>();
				selectedSongs.add(((ArtistSubItem) item).getSong());
				mService.addToQueue(selectedSongs);
				// The song is read back as the queue's last entry and started at index size - 1.
				final Song s = mService.QueueSongs.get(mService.QueueSongs.size() - 1);
				mService.StartSong(s, mService.QueueSongs.size() - 1);
				mService.setPlayType(PlayType.Queue);
				// The cover is fetched on its own thread, so the click handler returns at once.
				new Thread(new Runnable() {
					@Override
					public void run() {
						mService.getCover(s);
					}
				}).start();
			}
		}
	};

	private OnClickListener tvSimilarArtists_Click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SimilarArtistActivity.class);
			// The similar-artists screen gets the name and id this page was opened with, but not
			// UIndex.
			intent.putExtra("artist_name", artist_name);
			intent.putExtra("artist_id", artist_id);
			startActivity(intent);
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
			MediaServiceBinder binder = (MediaServiceBinder) serviceBinder;
			mService = binder.getService();
			// The fragment registers as client before loading. onResume registers it again on
			// later returns.
			mService.setClient(ArtistFragment.this);
			LoadArtist();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	// The page shows no player, so the service's events need no answer here.
	@Override
	public void DataCollected() {
	}

	@Override
	public void PlaylistUpdated() {
	}

	@Override
	public void StateChanged() {
	}

	@Override
	public void SongChanged() {
	}

	@Override
	public void QueueListUpdated() {
	}

	@Override
	public void RadioListUpdated() {
	}

	@Override
	public void OnBuffertChange(int percent, int duration) {
	}

	@Override
	public void CastServiceConnected() {
	}

	@Override
	public void CastButtonVisible(boolean visible) {
	}

	@Override
	public void CoverDownloaded() {
	}

	@Override
	public void OnSeekBarUpdating(int pos, int duration) {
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
}
