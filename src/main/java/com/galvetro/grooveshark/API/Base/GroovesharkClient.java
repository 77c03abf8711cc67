package com.galvetro.grooveshark.API.Base;

import com.galvetro.grooveshark.API.Functions.ArtistGetSongs;
import com.galvetro.grooveshark.API.Functions.AuthenticateUserEx;
import com.galvetro.grooveshark.API.Functions.GetArtistAutocomplete;
import com.galvetro.grooveshark.API.Functions.GetCommunicationToken;
import com.galvetro.grooveshark.API.Functions.GetPageInfoByIDType;
import com.galvetro.grooveshark.API.Functions.GetStreamKeyFromSongIDEx;
import com.galvetro.grooveshark.API.Functions.GetTopLevelTags;
import com.galvetro.grooveshark.API.Functions.InitiateSession;
import com.galvetro.grooveshark.API.Functions.LogoutUser;
import com.galvetro.grooveshark.API.Functions.MarkSongDownloadedEx;
import com.galvetro.grooveshark.API.Functions.PlaylistGetSongs;
import com.galvetro.grooveshark.API.Functions.PopularGetSongs;
import com.galvetro.grooveshark.API.Functions.SearchArtist;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.UUID;

/**
 * One connection to the API: the client identity (the GrooveFix), the session and the
 * communication token, and the calls the app makes through it.
 */
public class GroovesharkClient {

    /**
     * System property naming host[:port] on this machine that stands in for the API and its
     * image hosts. Unset, the original hosts are used.
     */
    public static final String HOST_PROPERTY = "groovemobile.api.host";

    public GrooveFix HtmlShark;
    public boolean UseGZip;

    private String userId = UUID.randomUUID().toString().toUpperCase();
    private String sessionID = "";
    private String communicationToken;
    private GroovesharkCountry country = new GroovesharkCountry();
    private boolean lowBitrate = false;

    public GroovesharkClient(boolean useGZip, String grooveFix) {
        UseGZip = useGZip;
        HtmlShark = new GrooveFix(grooveFix);
    }

    /**
     * The one place the host setting is read: with it set, an address on grooveshark.com,
     * beta.grooveshark.com or images.gs-cdn.net goes to that host instead, in plain http.
     */
    public static String HostUrl(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.length() == 0)
            return url;
        return url.replaceFirst("^https?://(grooveshark\\.com|beta\\.grooveshark\\.com|images\\.gs-cdn\\.net)/", "http://" + host + "/");
    }

    public String UserId() {
        return userId;
    }

    public String SessionID() {
        return sessionID;
    }

    public String CommunicationToken() {
        return communicationToken;
    }

    public GroovesharkCountry Country() {
        return country;
    }

    public void setLowBitrate(boolean value) {
        lowBitrate = value;
    }

    /**
     * Starts a new session and fetches its communication token.
     */
    public void Reconnect() throws Exception {
        sessionID = "";
        communicationToken = null;
        InitiateSession.InitiateSessionRequest session = new InitiateSession.InitiateSessionRequest(this);
        session.Parameter = new InitiateSession.InitiateSessionParams();
        sessionID = session.MakeRequest().result;

        GetCommunicationToken.GetCommunicationTokenRequest token = new GetCommunicationToken.GetCommunicationTokenRequest(this);
        token.Parameter = new GetCommunicationToken.GetCommunicationTokenParams();
        token.Parameter.secretKey = HashHelper.GetSHA1Hash(sessionID);
        communicationToken = token.MakeRequest().result;
    }

    public void CheckConnect() throws Exception {
        if (communicationToken == null)
            Reconnect();
    }

    public GetStreamKeyFromSongIDEx.GetStreamKeyFromSongIDExResponse GetStreamKey(int songID) throws Exception {
        CheckConnect();
        GetStreamKeyFromSongIDEx.GetStreamKeyFromSongIDExRequest req = new GetStreamKeyFromSongIDEx.GetStreamKeyFromSongIDExRequest(this);
        req.Parameter = new GetStreamKeyFromSongIDEx.GetStreamKeyFromSongIDExParams();
        req.Parameter.country = country;
        req.Parameter.songID = songID;
        req.Parameter.mobile = lowBitrate;
        return req.MakeRequest();
    }

    /**
     * Fetches a stream key and opens the song's audio.
     */
    public GroovesharkAudioStream GetMusicStream(int songID) throws Exception {
        GetStreamKeyFromSongIDEx.StreamKey key = GetStreamKey(songID).result;
        URLConnection connection = new URL(key.DirectURL()).openConnection();
        connection.setConnectTimeout(5000);
        return new GroovesharkAudioStream(this, songID, key.streamKey, key.ip, connection.getInputStream());
    }

    public boolean MarkSongAsDownloaded(int songID, String streamKey, String ip) throws Exception {
        CheckConnect();
        MarkSongDownloadedEx.MarkSongDownloadedExRequest req = new MarkSongDownloadedEx.MarkSongDownloadedExRequest(this);
        req.Parameter = new MarkSongDownloadedEx.MarkSongDownloadedExParams();
        req.Parameter.songID = songID;
        req.Parameter.streamKey = streamKey;
        req.Parameter.ip = ip;
        return req.MakeRequest().result;
    }

    public AuthenticateUserEx.AuthenticateUserExResponse Login(String user, String pass) throws Exception {
        CheckConnect();
        AuthenticateUserEx.AuthenticateUserExRequest req = new AuthenticateUserEx.AuthenticateUserExRequest(this);
        req.Parameter = new AuthenticateUserEx.AuthenticateUserExParams();
        req.Parameter.username = user;
        req.Parameter.password = pass;
        return req.MakeRequest();
    }

    public LogoutUser.LogoutUserResponse Logout() throws Exception {
        CheckConnect();
        LogoutUser.LogoutUserRequest req = new LogoutUser.LogoutUserRequest(this);
        req.Parameter = new LogoutUser.LogoutUserParams();
        return req.MakeRequest();
    }

    public PlaylistGetSongs.PlaylistGetSongsResponse GetPlaylistSongs(int playlistID) throws Exception {
        CheckConnect();
        PlaylistGetSongs.PlaylistGetSongsRequest req = new PlaylistGetSongs.PlaylistGetSongsRequest(this);
        req.Parameter = new PlaylistGetSongs.PlaylistGetSongsParams();
        req.Parameter.playlistID = playlistID;
        return req.MakeRequest();
    }

    public PopularGetSongs.PopularGetSongsResponse PopularSongs() throws Exception {
        CheckConnect();
        PopularGetSongs.PopularGetSongsRequest req = new PopularGetSongs.PopularGetSongsRequest(this);
        req.Parameter = new PopularGetSongs.PopularGetSongsParams();
        return req.MakeRequest();
    }

    public SearchArtist.SearchArtistResponse SearchArtist(String query) throws Exception {
        CheckConnect();
        SearchArtist.SearchArtistRequest req = new SearchArtist.SearchArtistRequest(this);
        req.Parameter = new SearchArtist.SearchArtistParams();
        req.Parameter.query = query;
        return req.MakeRequest();
    }

    public ArtistGetSongs.ArtistGetSongsResponse GetSongsByArtist(SearchArtist.SearchArtistResult artist) throws Exception {
        CheckConnect();
        ArtistGetSongs.ArtistGetSongsRequest req = new ArtistGetSongs.ArtistGetSongsRequest(this);
        req.Parameter = new ArtistGetSongs.ArtistGetSongsParams();
        req.Parameter.artistID = artist.ArtistID;
        return req.MakeRequest();
    }

    public GetArtistAutocomplete.GetArtistAutocompleteResponse GetArtistAutocomplete(String query) throws Exception {
        CheckConnect();
        GetArtistAutocomplete.GetArtistAutocompleteRequest req = new GetArtistAutocomplete.GetArtistAutocompleteRequest(this);
        req.Parameter = new GetArtistAutocomplete.GetArtistAutocompleteParams();
        req.Parameter.query = query;
        return req.MakeRequest();
    }

    public ArrayList<GetTopLevelTags.TagInfo> GetRadioGenres() throws Exception {
        CheckConnect();
        GetTopLevelTags tags = new GetTopLevelTags();
        GetTopLevelTags.GetTopLevelTagsRequest req = tags.new GetTopLevelTagsRequest(this);
        req.Parameter = tags.new GetTopLevelTagsParams();
        return req.MakeRequest().result;
    }

    public GetPageInfoByIDType.PageInfo GetRadioInfo(int tagID) throws Exception {
        CheckConnect();
        GetPageInfoByIDType page = new GetPageInfoByIDType();
        GetPageInfoByIDType.GetPageInfoByIDRequest req = page.new GetPageInfoByIDRequest(this);
        req.Parameter = page.new GetPageInfoByIDParams();
        req.Parameter.id = tagID;
        return req.MakeRequest().result;
    }
}
