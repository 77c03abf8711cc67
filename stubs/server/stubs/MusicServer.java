// Stand-in for the music service's API server, which can't be had: a small working replacement on
// the JDK's HTTP server, for tests and local runs only. It speaks the protocol of
// com.galvetro.grooveshark.API (POST /more.php?METHOD with {"header","method","parameters"}, replies
// {"result":…} or {"fault":{"message":…}}, session, communication token and request-token check)
// and answers every method the app calls from music-data.json (artists, albums, songs, genre
// tags, users, their playlists, favourites and follows), kept in memory, so changes last while
// it runs. It also serves /stream.php (a short WAV tone per stream key) and the cover and
// profile images of the image hosts. Start: stubs.MusicServer [port]; the app reaches it when
// -Dgroovemobile.api.host=127.0.0.1:PORT is set.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class MusicServer {
	/** The client identity this server accepts; the app maker's server (MakerServer) hands it out. */
	public static final String CLIENT = "htmlshark", REVISION = "20100101", RANDOMIZER = "localStubSecret";

	private final HttpServer server;
	private final JsonObject data;
	private final Map<String, int[]> sessions = new HashMap<>(); // session -> {userID}
	private final Map<String, String> tokens = new HashMap<>(); // session -> communication token
	private final Map<String, int[]> streamKeys = new HashMap<>(); // key -> {songID, mobile}
	private final SecureRandom random = new SecureRandom();

	static class Fault extends Exception {
		Fault(String message) {
			super(message);
		}
	}

	public MusicServer(int port) throws IOException {
		data = JsonParser.parseReader(new InputStreamReader(MusicServer.class.getResourceAsStream("music-data.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/more.php", this::api);
		server.createContext("/stream.php", this::stream);
		server.createContext("/static/", this::image);
		server.start();
	}

	/** host:port, the value for -Dgroovemobile.api.host. */
	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		MusicServer s = new MusicServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Music API stub on http://" + s.address() + "  (app: -Dgroovemobile.api.host=" + s.address() + ")");
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- more.php: envelope, header and token ----

	private synchronized void api(HttpExchange ex) throws IOException {
		JsonObject reply = new JsonObject();
		try {
			JsonObject body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject h = body.getAsJsonObject("header");
			String method = body.get("method").getAsString();
			JsonObject p = body.get("parameters").isJsonObject() ? body.getAsJsonObject("parameters") : new JsonObject();
			if (!CLIENT.equals(str(h, "client")) || !REVISION.equals(str(h, "clientRevision")))
				throw new Fault("invalid client");
			String session = str(h, "session");
			JsonElement result;
			if (method.equals("initiateSession")) {
				session = hex(16);
				sessions.put(session, new int[] { 0 });
				result = json(session);
			} else if (!sessions.containsKey(session)) {
				throw new Fault("invalid token");
			} else if (method.equals("getCommunicationToken")) {
				if (!sha1(session).equals(str(p, "secretKey")))
					throw new Fault("invalid secret key");
				tokens.put(session, hex(8));
				result = json(tokens.get(session));
			} else {
				String token = str(h, "token");
				if (token.length() != 46 || !tokens.containsKey(session) || !token.substring(6).equals(
						sha1(method + ":" + tokens.get(session) + RANDOMIZER + token.substring(0, 6))))
					throw new Fault("invalid token");
				result = call(method, p, sessions.get(session), ex);
			}
			reply.add("result", result);
		} catch (Fault f) {
			JsonObject fault = new JsonObject();
			fault.addProperty("message", f.getMessage());
			reply.add("fault", fault);
		} catch (RuntimeException e) {
			JsonObject fault = new JsonObject();
			fault.addProperty("message", "bad request: " + e);
			reply.add("fault", fault);
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		String enc = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (enc != null && enc.contains("gzip")) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (GZIPOutputStream z = new GZIPOutputStream(b)) {
				z.write(out);
			}
			out = b.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		send(ex, 200, "application/json; charset=UTF-8", out);
	}

	private JsonElement json(Object v) {
		return new Gson().toJsonTree(v);
	}

	// ---- the methods ----

	private JsonElement call(String method, JsonObject p, int[] session, HttpExchange ex) throws Fault {
		switch (method) {
		case "searchArtist": {
			JsonObject r = new JsonObject();
			r.add("result", songs(s -> matches(s, str(p, "query"))));
			return r;
		}
		case "popularGetSongs": {
			JsonArray list = songs(s -> true);
			List<JsonElement> sorted = new ArrayList<>();
			list.forEach(sorted::add);
			sorted.sort((a, b) -> num(b.getAsJsonObject(), "Popularity") - num(a.getAsJsonObject(), "Popularity"));
			JsonObject r = new JsonObject();
			r.add("Songs", json(sorted));
			return r;
		}
		case "albumGetAllSongs":
			return songs(s -> num(s, "AlbumID") == num(p, "albumID"));
		case "albumGetSongs": {
			JsonObject r = new JsonObject();
			r.add("songs", songs(s -> num(s, "AlbumID") == num(p, "albumID")));
			r.addProperty("hasMore", false);
			return r;
		}
		case "artistGetSongs": {
			JsonObject r = new JsonObject();
			r.add("songs", songs(s -> num(s, "ArtistID") == num(p, "artistID")));
			return r;
		}
		case "artistGetArtistSongs": {
			JsonArray all = songs(s -> num(s, "ArtistID") == num(p, "artistID")), r = new JsonArray();
			int limit = p.has("limit") ? num(p, "limit") : 100;
			for (int i = 0; i < all.size() && i < limit; i++)
				r.add(all.get(i));
			return r;
		}
		case "artistGetAllAlbums": {
			JsonArray albums = new JsonArray();
			for (JsonObject al : list("albums"))
				if (num(al, "ArtistID") == num(p, "artistID"))
					albums.add(album(al));
			JsonObject r = new JsonObject();
			r.add("albums", albums);
			return r;
		}
		case "getProfileInfoByID":
			return profile(artist(num(p, "artistID")));
		case "artistGetSimilarArtists":
			return similar(artist(num(p, "artistID")));
		case "getArtistAutocomplete": {
			JsonArray r = new JsonArray();
			String q = str(p, "query").toLowerCase();
			for (JsonObject ar : list("artists")) {
				String name = str(ar, "Name").toLowerCase();
				if (q.length() > 0 && (name.startsWith(q) || name.contains(" " + q)))
					r.add(artistRef(ar, "Name"));
			}
			return r;
		}
		case "getAutocompleteEx":
			return autocomplete(str(p, "query").toLowerCase());
		case "getTopLevelTags": {
			JsonArray r = new JsonArray();
			for (JsonObject t : list("tags")) {
				JsonObject o = new JsonObject();
				o.addProperty("TagID", num(t, "TagID"));
				o.addProperty("Tag", str(t, "Tag"));
				o.add("Artists", tagArtists(num(t, "TagID"), "Name"));
				r.add(o);
			}
			return r;
		}
		case "getPageInfoByIDType":
			return tagPage(p);
		case "getStreamKeyFromSongIDEx": {
			JsonObject s = find("songs", "SongID", num(p, "songID"));
			if (s == null)
				throw new Fault("unknown song");
			String key = hex(16);
			boolean mobile = p.has("mobile") && p.get("mobile").getAsBoolean();
			streamKeys.put(key, new int[] { num(s, "SongID"), mobile ? 1 : 0 });
			JsonObject r = new JsonObject();
			r.addProperty("streamKey", key);
			r.addProperty("ip", ex.getRequestHeaders().getFirst("Host"));
			r.addProperty("SongID", num(s, "SongID"));
			r.addProperty("isMobile", mobile);
			r.addProperty("streamServerID", 1);
			r.addProperty("ts", System.currentTimeMillis() / 1000);
			return r;
		}
		case "markSongDownloadedEx": {
			int[] k = streamKeys.get(str(p, "streamKey"));
			boolean ok = k != null && k[0] == num(p, "songID");
			if (ok) {
				JsonObject s = find("songs", "SongID", k[0]);
				s.addProperty("Popularity", num(s, "Popularity") + 1);
			}
			return json(ok);
		}
		case "authenticateUserEx": {
			JsonObject u = userByName(str(p, "username"));
			boolean ok = u != null && str(u, "Password").equals(str(p, "password"));
			session[0] = ok ? num(u, "UserID") : 0;
			return account(ok ? u : null, 1);
		}
		case "logoutUser":
			session[0] = 0;
			return json(true);
		case "getIsUsernameEmailAvailable": {
			JsonObject r = new JsonObject();
			String mail = str(p, "emailAddress"), name = str(p, "username");
			r.addProperty("email", mail.length() > 0 && userByName(mail) == null);
			r.addProperty("username", name.length() == 0 || userByName(name) == null);
			return r;
		}
		case "registerUser": {
			String mail = str(p, "emailAddress"), name = str(p, "username");
			if (!mail.contains("@") || userByName(mail) != null || (name.length() > 0 && userByName(name) != null)
					|| str(p, "password").length() == 0)
				return account(null, 1);
			JsonObject u = new JsonObject();
			u.addProperty("UserID", nextId("users", "UserID"));
			u.addProperty("Email", mail);
			u.addProperty("Username", name);
			u.addProperty("Password", str(p, "password"));
			u.addProperty("FName", str(p, "firstName"));
			u.addProperty("LName", str(p, "lastName"));
			u.add("Favorites", new JsonArray());
			u.add("Following", new JsonArray());
			data.getAsJsonArray("users").add(u);
			session[0] = num(u, "UserID");
			return account(u, 1);
		}
		case "userForgotPassword":
			return json(userByName(str(p, "usernameOrEmail")) != null);
		case "userGetPlaylists": {
			JsonArray r = new JsonArray();
			for (JsonObject pl : list("playlists"))
				if (num(pl, "UserID") == num(p, "userID"))
					r.add(playlistInfo(pl));
			JsonObject o = new JsonObject();
			o.add("Playlists", r);
			return o;
		}
		case "playlistGetSongs": {
			JsonObject pl = find("playlists", "PlaylistID", num(p, "playlistID"));
			if (pl == null)
				throw new Fault("unknown playlist");
			JsonObject r = new JsonObject();
			r.add("Songs", songsOf(pl.getAsJsonArray("Songs")));
			return r;
		}
		case "createPlaylistEx": {
			int user = user(session);
			if (str(p, "playlistName").trim().length() == 0)
				return json(0);
			JsonObject pl = new JsonObject();
			pl.addProperty("PlaylistID", nextId("playlists", "PlaylistID"));
			pl.addProperty("UserID", user);
			pl.addProperty("About", str(p, "playlistAbout"));
			pl.addProperty("TSAdded", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			change(pl, str(p, "playlistName"), p.get("songIDs"));
			data.getAsJsonArray("playlists").add(pl);
			return json(num(pl, "PlaylistID"));
		}
		case "overwritePlaylistEx": {
			JsonObject pl = ownPlaylist(session, p);
			if (pl != null)
				change(pl, str(p, "playlistName"), p.get("songIDs"));
			return json(pl != null ? 1 : 0);
		}
		case "renamePlaylist": {
			JsonObject pl = ownPlaylist(session, p);
			boolean ok = pl != null && str(p, "playlistName").trim().length() > 0;
			if (ok)
				change(pl, str(p, "playlistName"), null);
			return json(ok);
		}
		case "deletePlaylist": {
			JsonObject pl = ownPlaylist(session, p);
			if (pl != null)
				data.getAsJsonArray("playlists").remove(pl);
			return json(pl != null ? 1 : 0);
		}
		case "userGetFavoriteSongsSongIDs":
			return find("users", "UserID", user(session)).get("Favorites");
		case "userGetFollowersFollowingEx":
			return follows(user(session));
		default:
			throw new Fault("unknown method " + method);
		}
	}

	// ---- songs, artists, albums ----

	interface SongFilter {
		boolean test(JsonObject record);
	}

	/** Every song as the record the API's song lists carry, filtered. */
	private JsonArray songs(SongFilter f) {
		JsonArray r = new JsonArray();
		for (JsonObject s : list("songs")) {
			JsonObject rec = song(s);
			if (f.test(rec))
				r.add(rec);
		}
		return r;
	}

	private JsonArray songsOf(JsonArray ids) {
		JsonArray r = new JsonArray();
		for (JsonElement id : ids)
			r.add(song(find("songs", "SongID", id.getAsInt())));
		return r;
	}

	private JsonObject song(JsonObject s) {
		JsonObject al = find("albums", "AlbumID", num(s, "AlbumID")), ar = find("artists", "ArtistID", num(al, "ArtistID"));
		JsonObject r = s.deepCopy();
		r.addProperty("AlbumName", str(al, "Name"));
		r.addProperty("ArtistID", num(ar, "ArtistID"));
		r.addProperty("ArtistName", str(ar, "Name"));
		r.addProperty("Year", num(al, "Year"));
		r.addProperty("CoverArtFilename", str(al, "CoverArtFilename"));
		r.addProperty("IsVerified", 1);
		r.addProperty("IsLowBitrateAvailable", 1);
		r.addProperty("Flags", 0);
		return r;
	}

	/** Every word of the query is in the song's name, artist or album. */
	private boolean matches(JsonObject rec, String query) {
		String text = (str(rec, "Name") + " " + str(rec, "ArtistName") + " " + str(rec, "AlbumName")).toLowerCase();
		String[] words = query.toLowerCase().trim().split("\\s+");
		if (words[0].length() == 0)
			return false;
		for (String w : words)
			if (!text.contains(w))
				return false;
		return true;
	}

	private JsonObject artist(int id) throws Fault {
		JsonObject ar = find("artists", "ArtistID", id);
		if (ar == null)
			throw new Fault("unknown artist");
		return ar;
	}

	private JsonObject artistRef(JsonObject ar, String nameKey) {
		JsonObject o = new JsonObject();
		o.addProperty("ArtistID", num(ar, "ArtistID"));
		o.addProperty(nameKey, str(ar, "Name"));
		o.addProperty("CoverArtFilename", str(ar, "CoverArtFilename"));
		o.addProperty("IsVerified", 1);
		return o;
	}

	private JsonObject album(JsonObject al) {
		JsonObject o = al.deepCopy();
		o.addProperty("IsVerified", 1);
		return o;
	}

	private JsonObject profile(JsonObject ar) {
		int id = num(ar, "ArtistID");
		JsonArray tags = new JsonArray();
		for (JsonElement t : ar.getAsJsonArray("Tags")) {
			JsonObject tag = new JsonObject();
			tag.addProperty("tid", t.getAsInt());
			tag.addProperty("tag", str(find("tags", "TagID", t.getAsInt()), "Tag"));
			tags.add(tag);
		}
		int fans = 0, albums = 0;
		JsonArray own = songs(s -> num(s, "ArtistID") == id);
		for (JsonObject u : list("users"))
			for (JsonElement f : own)
				if (u.getAsJsonArray("Favorites").contains(f.getAsJsonObject().get("SongID"))) {
					fans++;
					break;
				}
		for (JsonObject al : list("albums"))
			if (num(al, "ArtistID") == id)
				albums++;
		JsonObject d = new JsonObject();
		d.addProperty("Bio", str(ar, "Bio"));
		d.addProperty("SongCount", own.size());
		d.addProperty("AlbumCount", albums);
		d.addProperty("FavoriteCount", fans);
		d.add("Tags", tags);
		JsonObject page = new JsonObject();
		page.addProperty("ItemID", id);
		page.addProperty("Name", str(ar, "Name"));
		page.addProperty("NameFormatted", str(ar, "Name"));
		page.add("Data", d);
		JsonObject names = new JsonObject();
		names.add("artist", page);
		JsonObject r = new JsonObject();
		r.add("artist", artistRef(ar, "Name"));
		r.add("pageNames", names);
		return r;
	}

	/** Artists sharing a genre tag, the most shared first. */
	private JsonObject similar(JsonObject ar) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject o : list("artists")) {
			int shared = 0;
			for (JsonElement t : o.getAsJsonArray("Tags"))
				if (ar.getAsJsonArray("Tags").contains(t))
					shared++;
			if (shared > 0 && o != ar) {
				JsonObject s = artistRef(o, "Name");
				s.addProperty("ArtistName", str(o, "Name"));
				JsonObject w = new JsonObject();
				w.addProperty("Weight", shared * 100);
				w.addProperty("SourceArtistID", num(ar, "ArtistID"));
				w.addProperty("SimilarArtistID", num(o, "ArtistID"));
				s.add("weight", w);
				found.add(s);
			}
		}
		found.sort((a, b) -> num(b.getAsJsonObject("weight"), "Weight") - num(a.getAsJsonObject("weight"), "Weight"));
		JsonObject r = new JsonObject();
		r.add("SimilarArtists", json(found));
		return r;
	}

	private JsonObject autocomplete(String q) {
		JsonArray artists = new JsonArray(), albums = new JsonArray();
		for (JsonObject ar : list("artists"))
			if (q.length() > 0 && str(ar, "Name").toLowerCase().contains(q)) {
				JsonObject o = artistRef(ar, "Name");
				o.addProperty("ArtistName", str(ar, "Name"));
				artists.add(o);
			}
		for (JsonObject al : list("albums"))
			if (q.length() > 0 && str(al, "Name").toLowerCase().contains(q)) {
				JsonObject o = album(al);
				o.addProperty("AlbumName", str(al, "Name"));
				o.addProperty("ArtistName", str(find("artists", "ArtistID", num(al, "ArtistID")), "Name"));
				albums.add(o);
			}
		JsonArray songs = songs(s -> q.length() > 0 && str(s, "Name").toLowerCase().contains(q));
		for (JsonElement s : songs)
			s.getAsJsonObject().addProperty("SongName", str(s.getAsJsonObject(), "Name"));
		JsonObject r = new JsonObject();
		r.add("artist", artists);
		r.add("album", albums);
		r.add("song", songs);
		return r;
	}

	private JsonArray tagArtists(int tagID, String nameKey) {
		JsonArray r = new JsonArray();
		for (JsonObject ar : list("artists"))
			if (ar.getAsJsonArray("Tags").contains(json(tagID))) {
				JsonObject o = artistRef(ar, nameKey);
				o.addProperty("Weight", 1.0);
				r.add(o);
			}
		return r;
	}

	/** The radio page of a genre tag: its artists, their albums and songs, and the tags they also carry. */
	private JsonObject tagPage(JsonObject p) throws Fault {
		JsonObject tag = find("tags", "TagID", num(p, "id"));
		if (!"tag".equals(str(p, "type")) || tag == null)
			throw new Fault("unknown page");
		JsonArray artists = tagArtists(num(tag, "TagID"), "ArtistName"), albums = new JsonArray(), related = new JsonArray();
		List<Integer> ids = new ArrayList<>();
		for (JsonElement a : artists) {
			int id = num(a.getAsJsonObject(), "ArtistID");
			ids.add(id);
			for (JsonElement t : find("artists", "ArtistID", id).getAsJsonArray("Tags")) {
				JsonObject o = new JsonObject();
				o.addProperty("TagID", t.getAsInt());
				o.addProperty("TagName", str(find("tags", "TagID", t.getAsInt()), "Tag"));
				if (t.getAsInt() != num(tag, "TagID") && !related.contains(o))
					related.add(o);
			}
		}
		for (JsonObject al : list("albums"))
			if (ids.contains(num(al, "ArtistID"))) {
				JsonObject o = new JsonObject();
				o.addProperty("AlbumID", num(al, "AlbumID"));
				o.addProperty("AlbumName", str(al, "Name"));
				o.addProperty("CoverArtFilename", str(al, "CoverArtFilename"));
				o.addProperty("Weight", 1.0);
				albums.add(o);
			}
		JsonObject d = new JsonObject();
		d.addProperty("Description", str(tag, "Description"));
		d.add("RelatedTags", related);
		d.add("Albums", albums);
		d.add("Artists", artists);
		d.add("Songs", songs(s -> ids.contains(num(s, "ArtistID"))));
		JsonObject r = new JsonObject();
		r.addProperty("Name", str(tag, "Tag"));
		r.add("Data", d);
		return r;
	}

	// ---- users and playlists ----

	private JsonObject userByName(String name) {
		for (JsonObject u : list("users"))
			if (name.length() > 0 && (name.equalsIgnoreCase(str(u, "Email")) || name.equalsIgnoreCase(str(u, "Username"))))
				return u;
		return null;
	}

	private int user(int[] session) throws Fault {
		if (session[0] == 0)
			throw new Fault("not logged in");
		return session[0];
	}

	/** The login/registration reply; authRealm 0 and userID 0 when u is null. */
	private JsonObject account(JsonObject u, int realm) {
		JsonObject r = new JsonObject();
		r.addProperty("userID", u == null ? 0 : num(u, "UserID"));
		r.addProperty("authRealm", u == null ? 0 : realm);
		if (u != null) {
			r.addProperty("username", str(u, "Username"));
			r.addProperty("Email", str(u, "Email"));
			r.addProperty("FName", str(u, "FName"));
			r.addProperty("LName", str(u, "LName"));
			r.addProperty("authToken", hex(8));
			r.add("Favorites", u.get("Favorites"));
		}
		return r;
	}

	/** One entry per user following me (IsFollower 1) and one per user I follow (IsFollower 0). */
	private JsonArray follows(int me) {
		JsonArray r = new JsonArray();
		JsonObject mine = find("users", "UserID", me);
		for (JsonObject u : list("users"))
			for (int follower = 0; follower < 2; follower++)
				if (follower == 1 ? u.getAsJsonArray("Following").contains(json(me))
						: mine.getAsJsonArray("Following").contains(u.get("UserID"))) {
					JsonObject o = new JsonObject();
					o.addProperty("UserID", num(u, "UserID"));
					o.addProperty("FName", str(u, "FName"));
					o.addProperty("IsFollower", follower);
					r.add(o);
				}
		return r;
	}

	private JsonObject playlistInfo(JsonObject pl) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "PlaylistID", "Name", "About", "TSModified", "TSAdded" })
			o.add(k, pl.get(k));
		o.addProperty("SongCount", pl.getAsJsonArray("Songs").size());
		o.addProperty("Picture", "");
		return o;
	}

	/** The playlist named by playlistID if the session's user owns it, else null. */
	private JsonObject ownPlaylist(int[] session, JsonObject p) throws Fault {
		JsonObject pl = find("playlists", "PlaylistID", num(p, "playlistID"));
		return pl != null && num(pl, "UserID") == user(session) ? pl : null;
	}

	private void change(JsonObject pl, String name, JsonElement songIDs) {
		pl.addProperty("Name", name);
		if (songIDs != null) {
			JsonArray known = new JsonArray();
			for (JsonElement id : songIDs.getAsJsonArray())
				if (find("songs", "SongID", id.getAsInt()) != null)
					known.add(id.getAsInt());
			pl.add("Songs", known);
		}
		pl.addProperty("TSModified", System.currentTimeMillis() / 1000);
	}

	// ---- stream.php and the images ----

	private void stream(HttpExchange ex) throws IOException {
		Matcher m = Pattern.compile("streamKey=([0-9a-f]+)").matcher(String.valueOf(ex.getRequestURI().getQuery()));
		int[] k;
		synchronized (this) {
			k = m.find() ? streamKeys.get(m.group(1)) : null;
		}
		if (k == null) {
			send(ex, 404, "text/plain", "unknown stream key".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// Unlike the music service's stream server, which returns the song's recorded audio, this
		// stub answers every known key with a synthetic tone, sampled at 8000 Hz for keys
		// requested as mobile and 16000 Hz otherwise.
		send(ex, 200, "audio/wav", tone(k[0], k[1] == 1 ? 8000 : 16000));
	}

	/** One second of 8-bit mono PCM: a sine whose pitch depends on the song. */
	static byte[] tone(int songID, int rate) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] head = new byte[44];
		java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(head).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		h.put("RIFF".getBytes()).putInt(36 + rate).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(rate);
		b.write(head, 0, 44);
		double freq = 220 + 20 * (songID % 20);
		for (int i = 0; i < rate; i++)
			b.write((int) (128 + 100 * Math.sin(2 * Math.PI * freq * i / rate)));
		return b.toByteArray();
	}

	private synchronized void image(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Matcher m;
		JsonObject item = null;
		int size = 120;
		if ((m = Pattern.compile("/static/amazonart/([ls])(\\d+)\\.jpg").matcher(path)).matches()) {
			item = find("albums", "AlbumID", Integer.parseInt(m.group(2)));
			size = m.group(1).equals("l") ? 200 : 50;
		} else if ((m = Pattern.compile("/static/(albums|artists)/120_(.+)").matcher(path)).matches()) {
			for (JsonObject o : list(m.group(1)))
				if (str(o, "CoverArtFilename").equals(m.group(2)))
					item = o;
		} else if ((m = Pattern.compile("/static/users/200_(\\d+)\\.jpg").matcher(path)).matches()) {
			item = find("users", "UserID", Integer.parseInt(m.group(1)));
			size = 200;
		}
		if (item == null) {
			send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// Unlike the image hosts, which serve the actual album cover, artist picture or user
		// profile photo, this stub returns a square filled with one flat colour chosen from the
		// request path's hash.
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < size; x++)
			for (int y = 0; y < size; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", b);
		send(ex, 200, "image/jpeg", b.toByteArray());
	}

	// ---- data helpers ----

	private List<JsonObject> list(String name) {
		List<JsonObject> r = new ArrayList<>();
		data.getAsJsonArray(name).forEach(e -> r.add(e.getAsJsonObject()));
		return r;
	}

	private JsonObject find(String list, String key, int id) {
		for (JsonObject o : list(list))
			if (num(o, key) == id)
				return o;
		return null;
	}

	private int nextId(String list, String key) {
		int max = 0;
		for (JsonObject o : list(list))
			max = Math.max(max, num(o, key));
		return max + 1;
	}

	private static int num(JsonObject o, String k) {
		return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
	}

	private static String str(JsonObject o, String k) {
		return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	static String sha1(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
