/*
 * Wraps a GroovesharkClient so an Android app can search, stream, manage playlists and read artist
 * data through plain method calls that mostly catch exceptions and return null, false or an empty
 * result. InitializeGrooveMobile must be called first: it builds the client on a background
 * thread, and until that thread assigns client, calls that use it fail inside their try blocks and
 * return null. Search is the one stateful path: it fills songsInList, marks songs found in the
 * list given to setCacheInfo, then notifies the OnDataCollectedListener so the caller can read
 * getSearchResults. Most request methods call CheckConnect, fill a Parameter object and send it
 * with MakeRequest.
 */
package com.app.groovemobile.connection;

import android.content.Context;
import android.util.Log;

import com.app.groovemobile.classes.CacheItem;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.listeners.OnDataCollectedListener;
import com.app.groovemobile.methods.AlbumGetAllSongs;
import com.app.groovemobile.methods.ArtistGetAllAlbums;
import com.app.groovemobile.methods.ArtistGetArtistBio;
import com.app.groovemobile.methods.ArtistGetArtistSongs;
import com.app.groovemobile.methods.GetAlbumSongs;
import com.app.groovemobile.methods.GetAutoCompleteEx;
import com.app.groovemobile.methods.GetSimilarArtist;
import com.app.groovemobile.methods.GetUserPlaylists;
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
import com.galvetro.grooveshark.API.Base.GroovesharkAudioStream;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Functions.AuthenticateUserEx;
import com.galvetro.grooveshark.API.Functions.GetArtistAutocomplete;
import com.galvetro.grooveshark.API.Functions.GetPageInfoByIDType;
import com.galvetro.grooveshark.API.Functions.GetStreamKeyFromSongIDEx;
import com.galvetro.grooveshark.API.Functions.GetTopLevelTags;
import com.galvetro.grooveshark.API.Functions.LogoutUser;
import com.galvetro.grooveshark.API.Functions.PlaylistGetSongs;
import com.galvetro.grooveshark.API.Functions.SearchArtist;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ApiHandles {

	/**
	 * List supplied by the caller through setCacheInfo; Search updates the artist and title of
	 * matching entries in place. While null, no search result is marked as cached.
	 */
	private ArrayList<CacheItem> CacheFiles;
	private String TAG = "ApiHandles";
	/**
	 * Fix text fetched through APIutils for the given IP and handed to the GroovesharkClient
	 * constructor; it may still be null when that happens.
	 */
	private String GrooveFixString;
	/**
	 * Null until the background thread in InitializeGrooveMobile assigns it; that thread also
	 * checks it for null, so a client is built only while none exists.
	 */
	private GroovesharkClient client;
	/**
	 * Type codes that select the data source in Search; any other value makes Search throw
	 * internally and end with an empty result list.
	 */
	public static final int SEARCH = 1, POPULARE = 2, ARTIST = 3, ALBUM = 4;
	/**
	 * One list reused by every GetAutoComplete call, so a list returned earlier is cleared and
	 * refilled by the next call.
	 */
	private ArrayList<String> AutoCompleteList = new ArrayList<String>();
	/**
	 * Volatile so a thread polling it sees the write made by the init thread; it becomes true only
	 * after Reconnect returns without throwing and is never reset here.
	 */
	public volatile boolean connected = false;

	/**
	 * Replaced by a new list on every Search call and read through getSearchResults.
	 */
	ArrayList<Song> songsInList;

	private OnDataCollectedListener mListener;
	private Context context;

	public ApiHandles(Context c)
	{
		context = c;
	}

	public void setOnDataCollectedListener(OnDataCollectedListener listener) {
		this.mListener = listener;
	}

	public OnDataCollectedListener getOnDataCollectedListener() {
		return this.mListener;
	}

	public void setCacheInfo(ArrayList<CacheItem> value)
	{
		CacheFiles = value;
	}

	public ArrayList<CacheItem> getCacheInfo()
	{
		return CacheFiles;
	}

	/**
	 * Opens the audio stream for a song ID, first marking the song as downloaded and only logging
	 * that result; returns null if any step throws, including when client is not yet built.
	 */
	public InputStream getMusicStream(int id)
	{
		InputStream stream = null;
		try
		{
			GroovesharkAudioStream gas = client.GetMusicStream(id);
			Log.e(TAG, "Homomomommommom:::    " + gas.MarkSongAsDownloaded());
			stream = gas.Stream();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * Does nothing while client is null, so a bitrate choice made before initialization finishes
	 * is not applied.
	 */
	public void UseLowBitrate(boolean value)
	{
		if (client != null)
		{
			client.setLowBitrate(value);
		}
	}

	/**
	 * Requests a stream key and reads the direct URL from its result; returns null on any failure.
	 */
	public String getSongUrl(int songID)
	{
		String s = null;
		try
		{
			s = client.GetStreamKey(songID).result.DirectURL();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Returns the login response, or null when the call throws.
	 */
	public AuthenticateUserEx.AuthenticateUserExResponse Login(String username, String password)
	{
		AuthenticateUserEx.AuthenticateUserExResponse session = null;
		try {
			session = client.Login(username, password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return session;
	}

	/**
	 * Fetches the playlists of the given user ID; returns null on failure.
	 */
	public GetUserPlaylists.GetUserPlaylistsResponse GetPlaylists(int userID) {

		GetUserPlaylists.GetUserPlaylistsResponse val = null;
		try {

			client.CheckConnect();
			GetUserPlaylists.GetUserPlaylistsRequest req = new GetUserPlaylists.GetUserPlaylistsRequest(client);
			
			req.Parameter = new GetUserPlaylists.GetUserPlaylistsParams();
			req.Parameter.userID = userID;

			val = req.MakeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
}

	public PlaylistGetSongs.PlaylistGetSongsResponse GetPlaylistSongs(int playlistId)
	{
		PlaylistGetSongs.PlaylistGetSongsResponse val = null;
		try
		{
			val = client.GetPlaylistSongs(playlistId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return val;
	}
	
	/**
	 * Returns at once because the network work runs on a new thread; callers learn of success
	 * through connected. A second call made while client is still null starts another thread that
	 * builds its own client.
	 */
	public void InitializeGrooveMobile(final String IP){
		try {
			
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {

					if (client == null)
						{
						GrooveFixString = APIutils.getGroovesharkFix(false, context, IP);
						// fetch the fix again when it does not look like a valid one
						if (GrooveFixString != null && GrooveFixString.length() > 9)
						{
							// A value longer than 9 characters without the expected prefix
							// triggers one refetch; a null or short value is only logged.
							if (!GrooveFixString.startsWith("<GrooveFix"))
							{
								GrooveFixString = APIutils.getGroovesharkFix(false, context, IP);
							}
						}
						else
						{
							Log.e(TAG, "No FIX 1");
						}
						
						// The same test runs on the refetched value, so the fix is fetched at most
						// three times in all; whatever remains, even null, is passed to the
						// client.
						if (GrooveFixString != null && GrooveFixString.length() > 9)
						{
							if (!GrooveFixString.startsWith("<GrooveFix"))
							{
								GrooveFixString = APIutils.getGroovesharkFix(false, context, IP);
							}
						}
						else
						{
							Log.e(TAG, "No FIX 2");
						}

							try
							{
								// If Reconnect throws, client stays assigned while connected stays
								// false, and later runs skip initialization because client is no
								// longer null.
								client = new GroovesharkClient(true, GrooveFixString);
								client.Reconnect();
								connected = true;
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}

						}
					}

				});
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * IsVerified is narrowed to a byte: 1 stays 1, while 256 becomes 0. Returns null on failure,
	 * which Search then dereferences inside its own try block.
	 */
	private GetAlbumSongs.GetAlbumSongsResponse SearchAlbumSongs(int AlbumID,int IsVerified)
	{
		GetAlbumSongs.GetAlbumSongsResponse value = null;
		try
		{
			client.CheckConnect();
			Log.e(TAG, "Album: " + AlbumID);
			Log.e(TAG, "Verified: " + IsVerified);

			GetAlbumSongs.GetAlbumSongsRequest GASreq = new GetAlbumSongs.GetAlbumSongsRequest(client);
			GASreq.Parameter = new GetAlbumSongs.GetAlbumSongsParams();
			GASreq.Parameter.albumID = AlbumID;
			GASreq.Parameter.isVerified =(byte)IsVerified;

			value = GASreq.MakeRequest();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * keyword is used only for SEARCH, Art_Alb only for ARTIST, and AlbumID with IsVerified only
	 * for ALBUM; the results land in songsInList rather than being returned.
	 */
	public void Search(String keyword, int type, SearchArtist.SearchArtistResult Art_Alb,
			int AlbumID, int IsVerified)

	{

		SearchArtist.SearchArtistResult[] songs = null;

		try {
			if (type == POPULARE) {
				songs = client.PopularSongs().result.Songs;
			} else if (type == SEARCH) {
				songs = client.SearchArtist(keyword).result.result;
			} else if (ARTIST == type) {
				songs = client.GetSongsByArtist(Art_Alb).result.songs;
			} else if (ALBUM == type) {
				songs = SearchAlbumSongs(AlbumID,IsVerified).result.songs;
			} else
				throw new Exception("Invalid search option: " + type);

		} catch (Exception e) {
			// The same message is logged for any exception here, network failures included, so
			// only the stack trace tells them apart.
			Log.e("error", "SearchError: Invalid search option!");
			e.printStackTrace();
		}

		// Created even when the lookup failed, so getSearchResults then returns an empty list
		// instead of the previous results.
		songsInList = new ArrayList<Song>();
		Song song;
	
		 
		if (songs != null) {
			for (int Index = 0; Index < songs.length; Index++) {
				song = new Song();
				song.setTitle(songs[Index].Name);
				song.setArtistName(songs[Index].ArtistName);
				song.setAlbumName(songs[Index].AlbumName);
				song.setYear(songs[Index].Year);
				song.setSongID(songs[Index].SongID);
				song.setAlbumID(songs[Index].AlbumID);
				song.setArtistID(songs[Index].ArtistID);
				// TrackNum arrives as a string; a null or non-numeric value leaves the Song's
				// track number unchanged.
				try
				{
					song.setTrackNum(Integer.parseInt(songs[Index].TrackNum));
				}catch (Exception e) {
				}

				boolean Exist = false;
				if (CacheFiles != null)
				{
					// Linear scan where the first entry with the same song ID gets its artist and
					// title refreshed; 50 results against 200 cache entries costs up to 10000
					// comparisons.
					for (int i = 0; i < CacheFiles.size(); i++)
					{
						if (CacheFiles.get(i).getSongID() == song.getSongID())
						{
							Exist = true;
							CacheFiles.get(i).setArtist(song.getArtistName());
							CacheFiles.get(i).setTitle(song.getTitle());
							break;
						}
					}
				}

				if (Exist)
				{
					song.isCashed = 1;
				}
				else
					song.isCashed = 0;

				// The ID is the song's position in this result list, starting at 0.
				song.setID(Index);
				songsInList.add(song);
			}

			// The callback fires whenever the lookup produced an array, even an empty one; after a
			// failed lookup no callback happens although songsInList was replaced.
			if (mListener != null) {
				mListener.onDataCollected();
			}
		}
	}


	public ArrayList<Song> getSearchResults() {
		return songsInList;

	}

	/**
	 * If the client call throws, the previous names are returned unchanged; if it returns a null
	 * result, the list is cleared before the loop throws, so it comes back empty.
	 */
	public ArrayList<String> GetAutoComplete(String query) {
		GetArtistAutocomplete.ArtistList[] respo = null;

		try {
			respo = client.GetArtistAutocomplete(query).result;
			if (AutoCompleteList == null) {
				AutoCompleteList = new ArrayList<String>();
			}

			AutoCompleteList.clear();

			for (GetArtistAutocomplete.ArtistList a : respo) {
				AutoCompleteList.add(a.Name);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return AutoCompleteList;
	}
	
	/**
	 * Requests suggestions of the fixed "combined" type for the query; null on failure.
	 */
	public GetAutoCompleteEx.GetAutoCompleteExResponse GetMoreAutoComplete(String query)
	{
		GetAutoCompleteEx.GetAutoCompleteExResponse resp = null;
		
		try
		{
			client.CheckConnect();
			GetAutoCompleteEx.GetAutoCompleteExRequest getAutoComplete = new GetAutoCompleteEx.GetAutoCompleteExRequest(client);
			
			getAutoComplete.Parameter = new GetAutoCompleteEx.GetAutoCompleteExParams();
			getAutoComplete.Parameter.query = query;
			getAutoComplete.Parameter.type = "combined";
			
			resp = getAutoComplete.MakeRequest();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return resp;
	}

	public ArrayList<GetTopLevelTags.TagInfo> getRadioStations() {
		ArrayList<GetTopLevelTags.TagInfo> ti = null;
		try {

			ti = client.GetRadioGenres();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both branches return ti, so the result is null on failure and the genre list otherwise.
		if (ti == null) {
			return null;
		} else {
			return ti;
		}

	}

	/**
	 * Shuffles the station's songs with a seed from System.nanoTime, so the order changes between
	 * calls. If the info is null, null is returned; if its song list is missing, the exception is
	 * caught and the info comes back unshuffled.
	 */
	public GetPageInfoByIDType.PageInfo getRadio(int ID) {

		GetPageInfoByIDType.PageInfo inf = null;

		try {

			inf = client.GetRadioInfo(ID);

			ArrayList<GetPageInfoByIDType.DataSongs> ds = inf.Data.Songs;
			long seed = System.nanoTime();
			Collections.shuffle(ds, new Random(seed));
			inf.Data.Songs = ds;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return inf;
	}

	/**
	 * Exceptions are swallowed without logging and null is returned.
	 */
	public GetStreamKeyFromSongIDEx.GetStreamKeyFromSongIDExResponse GetStreamKey(int id) {
		GetStreamKeyFromSongIDEx.GetStreamKeyFromSongIDExResponse resp = null;

		try {

			resp = client.GetStreamKey(id);

		} catch (Exception e) {

		}

		return resp;

	}

	
	/**
	 * Returns false both when the call fails and when the client reports false.
	 */
	public boolean MarkSongAsDownloaded(int SongId,String streamKey,String ip)
	{
		boolean resp = false;
		try {
			resp = client.MarkSongAsDownloaded(SongId,streamKey,ip);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * The argument is sent as the email address, with an empty username.
	 */
	public UserEmailAvailable.UserEmailAvailableResponse CheckEmailAvailable(String username)
	{
		UserEmailAvailable.UserEmailAvailableResponse resp = null;

		try {
			
			client.CheckConnect();
			
			UserEmailAvailable.UserEmailAvailableRequest mail = new UserEmailAvailable.UserEmailAvailableRequest(client);
			
			mail.Parameter = new UserEmailAvailable.UserEmailAvailableParams();
			mail.Parameter.emailAddress = username;
			mail.Parameter.username = "";
			
			resp = mail.MakeRequest();
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resp;
	}
	
	/**
	 * The request is built by GsRegister; if its result is not a UserRegisterResponse, the cast
	 * throws, the exception is caught and null is returned.
	 */
	public UserRegister.UserRegisterResponse RegisterUser(String username, String password)
	{
		UserRegister.UserRegisterResponse resp = null;
		
		try {
			
			client.CheckConnect();
			
			GsRegister g = new GsRegister();
			
			resp = (UserRegister.UserRegisterResponse) g.CreateRequest(username, password, client);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return resp;
	}
	
	/**
	 * Creates an empty playlist with no song IDs and an empty description; null on failure.
	 */
	public UserCreatePlaylist.CreatePlaylistResponse CreatePlaylistOnAccount(String name)
	{
		UserCreatePlaylist.CreatePlaylistResponse resp = null;
		
		try {
			
			client.CheckConnect();
			
			UserCreatePlaylist.CreatePlaylistRequest playlist = new UserCreatePlaylist.CreatePlaylistRequest(client);
			
			playlist.Parameter = new UserCreatePlaylist.CreatePlaylistParams();
			playlist.Parameter.playlistName = name;
			playlist.Parameter.songIDs = new int[]{};
			playlist.Parameter.playlistAbout = "";
			
			resp = playlist.MakeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
		return resp;
		
	}
	
	/**
	 * Sends both the ID array and the request array exactly as given, with the playlist's ID and
	 * name.
	 */
	public UserAddToPlaylist.UserAddToPlaylistResponse SetSongsToPlaylist(int plID,String plName,int[] songIDs,UserAddToPlaylist.MyRequest[] songs)
	{
		UserAddToPlaylist.UserAddToPlaylistResponse resp = null;
		
		try {
			
			client.CheckConnect();
			
			UserAddToPlaylist.UserAddToPlaylistRequest request = new UserAddToPlaylist.UserAddToPlaylistRequest(client);
			
			request.Parameter = new UserAddToPlaylist.UserAddToPlaylistParams();
			request.Parameter.playlistID = plID;
			request.Parameter.playlistName = plName;
			request.Parameter.songIDs = songIDs;
			request.Parameter.songs = songs;
			
			resp = request.MakeRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return resp;
	}
	
	/**
	 * Sends the rename with broadcast off; failures return null, and fillInStackTrace only records
	 * the trace without printing it.
	 */
	public UserRenamePlaylist.UserRenamePlaylistResponse RenamePlaylist(int PlaylistID,String PlaylistName)
	{
		UserRenamePlaylist.UserRenamePlaylistResponse resp = null;
		
		try {
			
			client.CheckConnect();
			
			UserRenamePlaylist.UserRenamePlaylistRequest request = new UserRenamePlaylist.UserRenamePlaylistRequest(client);
			
			request.Parameter = new UserRenamePlaylist.UserRenamePlaylistParams();
			request.Parameter.broadcast = false;
			request.Parameter.playlistID = PlaylistID;
			request.Parameter.playlistName = PlaylistName;
			
			resp = request.MakeRequest();
			
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		
		
		
		return resp;
	}
	
	/**
	 * Identifies the playlist by both its ID and its name; null on failure.
	 */
	public UserDeletePlaylist.UserDeletePlaylistResponse DeletePlaylist(int PlaylistID,String Name)
	{
		UserDeletePlaylist.UserDeletePlaylistResponse resp = null;
		
		try {
			
			client.CheckConnect();
			
			UserDeletePlaylist.UserDeletePlaylistRequest request = new UserDeletePlaylist.UserDeletePlaylistRequest(client);
			
			request.Parameter = new UserDeletePlaylist.UserDeletePlaylistParams();
			request.Parameter.playlistID = PlaylistID;
			request.Parameter.name = Name;
			
			resp = request.MakeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		return resp;
	}
	
	/**
	 * One field carries either an email address or a username.
	 */
	public UserForgotPassword.UserForgotPasswordResponse ResetPassword(String mailOrUsername)
	{
		UserForgotPassword.UserForgotPasswordResponse resp = null;
		
		try {
			
			client.CheckConnect();
			
			UserForgotPassword.UserForgetPasswordRequest request = new UserForgotPassword.UserForgetPasswordRequest(client);
			
			request.Parameter = new UserForgotPassword.UserForgotPasswordParams();
			request.Parameter.usernameOrEmail = mailOrUsername;
			
			resp = request.MakeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return resp;
	}
	
	/**
	 * Asks for metadata and the page name with no profile ID; null on failure.
	 */
	public ArtistGetArtistBio.ArtistGetArtistBioResponse getArtistBio(int  ArtistID)
	{
		ArtistGetArtistBio.ArtistGetArtistBioResponse resp = null;
		
		try
		{
			client.CheckConnect();
			
			ArtistGetArtistBio.ArtistGetArtistBioRequest request = new ArtistGetArtistBio.ArtistGetArtistBioRequest(client);
			
			request.Parameter = new ArtistGetArtistBio.ArtistGetArtistBioParams();
			request.Parameter.artistID=  ArtistID;
			request.Parameter.includeMetaData = true;
			request.Parameter.includePageName = true;
			request.Parameter.profileID = null;
			
			resp = request.MakeRequest();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
		return resp;
		
	}
	
	public ArtistGetAllAlbums.ArtistGetAllAlbumsResponse getAllArtistsAlbum(int ArtistID)
	{
		ArtistGetAllAlbums.ArtistGetAllAlbumsResponse resp = null;
		
		try
		{
			client.CheckConnect();
			
			ArtistGetAllAlbums.ArtistGetAllAlbumsRequest request = new ArtistGetAllAlbums.ArtistGetAllAlbumsRequest(client);
			
			request.Parameter = new ArtistGetAllAlbums.ArtistGetAllAlbumsParams();
			request.Parameter.artistID = ArtistID;
			
			resp = request.MakeRequest();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return resp;
	}
	
	/**
	 * Builds the album request straight from client and sends only the album ID, unlike
	 * SearchAlbumSongs, which also sends the verified flag.
	 */
	public AlbumGetAllSongs.AlbumGetAllSongsResponse getAlbumSongs(int AlbumID)
	{
		AlbumGetAllSongs.AlbumGetAllSongsResponse resp = null;
		
		try
		{
			AlbumGetAllSongs.AlbumGetAllSongsRequest request = new AlbumGetAllSongs.AlbumGetAllSongsRequest(client);
			
			request.Parameter = new AlbumGetAllSongs.AlbumGetAllSongsParams();
			request.Parameter.albumID = AlbumID;
			
			resp = request.MakeRequest();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return resp;
	}
	
	/**
	 * Looks up artists similar to the given artist ID; null on failure.
	 */
	public GetSimilarArtist.GetSimilarArtistResponse getSimilarArtist(int ArtistID)
	{
		GetSimilarArtist.GetSimilarArtistResponse resp = null;
		
		try
		{
			client.CheckConnect();
			
			GetSimilarArtist.GetSimilarArtistRequest request = new GetSimilarArtist.GetSimilarArtistRequest(client);
			
			request.Parameter = new GetSimilarArtist.GetSimilarArtistParams();
			request.Parameter.artistID = ArtistID;
			
			resp = request.MakeRequest();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return resp;
	}
	
	/**
	 * Sends an empty parameter object, so no user ID is passed from here; null on failure.
	 */
	public UserGetFavorites.UserGetFavoritesResponse getUserFavoriteSongs()
	{
		UserGetFavorites.UserGetFavoritesResponse resp = null;
		
		try
		{
			client.CheckConnect();
			
			UserGetFavorites.UserGetFavoritesRequest request = new UserGetFavorites.UserGetFavoritesRequest(client);
			
			request.Parameter = new UserGetFavorites.UserGetFavoritesParams();
			
			resp = request.MakeRequest();
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		return resp;
	}
	
	/**
	 * Also sends an empty parameter object; null on failure.
	 */
	public UserGetFollow.UserGetFollowResponse getUserFollow()
	{
		UserGetFollow.UserGetFollowResponse resp = null;
		
		try
		{
			client.CheckConnect();
			
			UserGetFollow.UserGetFollowRequest request = new UserGetFollow.UserGetFollowRequest(client);
			
			request.Parameter = new UserGetFollow.UserGetFollowParams();
			
			resp = request.MakeRequest();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return resp;
	}
	
	/**
	 * Fetches the artist's songs as a raw response, without the Song conversion and cache marking
	 * that Search does.
	 */
	public ArtistGetArtistSongs.ArtistGetArtistSongsResponse getArtistSongs(int ArtistID)
	{
		ArtistGetArtistSongs.ArtistGetArtistSongsResponse resp = null;
		
		try
		{
			client.CheckConnect();
			
			ArtistGetArtistSongs.ArtistGetArtistSongsRequest request = new ArtistGetArtistSongs.ArtistGetArtistSongsRequest(client);
			
			request.Parameter = new ArtistGetArtistSongs.ArtistGetArtistSongsParams();
			request.Parameter.artistID = ArtistID;
			
			resp = request.MakeRequest();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return resp;
	}
	
	/**
	 * Returns the logout response, or null when the call throws.
	 */
	public LogoutUser.LogoutUserResponse Logout()
	{
		LogoutUser.LogoutUserResponse resp = null;
		
		try
		{
			resp = client.Logout();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return resp;
	}


}
