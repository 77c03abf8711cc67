// Stand-in for the app maker's server, part two (served by MakerServer on the same port): the
// feature-request board (requests, comments, votes and the board's accounts), the usage
// statistics, user and crash reports and the plans list. Form POSTs to /groove/<name>.php answered
// in the formats the app's connection classes read (JSON arrays or a status word). Everything is
// kept in memory, seeded from maker-board.json, so changes last while it runs; mails are not sent,
// they are kept in `mails`.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;

public class MakerBoard {
	public static class User {
		public int id;
		public String install, email, password, first_name, last_name;
	}

	public static class Vote {
		public int UserID, Type;

		Vote(int user, int type) {
			UserID = user;
			Type = type;
		}
	}

	public static class Request {
		public int Id, User_id, type;
		public String Title, Description, Posted;
		public List<Vote> Votes = new ArrayList<>();
	}

	public static class Comment {
		public int ID, UserID, request;
		public String Comment, Posted;
		public List<Vote> Votes = new ArrayList<>();
	}

	/** One installation: what its start-ups reported. */
	public static class Install {
		public String id, device, android;
		public int startups;
	}

	public final List<User> users = new ArrayList<>();
	public final List<Request> requests = new ArrayList<>();
	public final List<Comment> comments = new ArrayList<>();
	public final List<Install> installs = new ArrayList<>();
	/** Android version names; a version's id is its index + 1. */
	public final List<String> androids = new ArrayList<>();
	/** The forms of the user reports (set_report) and crash reports (upload_crash_report) received. */
	public final List<Map<String, String>> reports = new ArrayList<>(), crashes = new ArrayList<>();
	/** Addresses a password reset mail would have gone to. */
	public final List<String> mails = new ArrayList<>();
	private final JsonArray plans;
	private final Gson gson = new Gson();

	MakerBoard(HttpServer server) {
		JsonObject data = JsonParser.parseReader(new InputStreamReader(
				MakerBoard.class.getResourceAsStream("maker-board.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		users.addAll(Arrays.asList(gson.fromJson(data.get("users"), User[].class)));
		requests.addAll(Arrays.asList(gson.fromJson(data.get("requests"), Request[].class)));
		comments.addAll(Arrays.asList(gson.fromJson(data.get("comments"), Comment[].class)));
		// An entry stands for `users` installations of one device and Android version, their
		// start-ups shared out among them.
		for (JsonElement e : data.getAsJsonArray("installs")) {
			JsonObject o = e.getAsJsonObject();
			int n = o.get("users").getAsInt(), startups = o.get("startups").getAsInt();
			for (int i = 0; i < n; i++) {
				Install in = new Install();
				in.device = o.get("device").getAsString();
				in.android = o.get("android").getAsString();
				in.startups = startups / n + (i < startups % n ? 1 : 0);
				add(in);
			}
		}
		plans = data.getAsJsonArray("plans");
		on(server, "login_private", this::login);
		on(server, "check_email_private", f -> find(f.get("email")) == null ? "NO_EMAIL_FOUND" : "EMAIL_EXISTS_IN_DB");
		on(server, "create_private_account", this::createAccount);
		on(server, "forgot_password_private", this::forgotPassword);
		on(server, "get_user_info", this::userInfo);
		on(server, "get_requests", this::getRequests);
		on(server, "create_request", this::createRequest);
		on(server, "get_comments", this::getComments);
		on(server, "set_comment", this::setComment);
		on(server, "set_vote", this::setVote);
		on(server, "get_stats", this::getStats);
		on(server, "get_android", f -> gson.toJson(from(f, androidList())));
		on(server, "set_report", f -> keep(reports, f));
		on(server, "upload_crash_report", f -> keep(crashes, f));
		on(server, "get_plans", f -> plans.toString());
	}

	/** A refusal, answered with its HTTP status and message. */
	static class Refused extends RuntimeException {
		final int code;

		Refused(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private void on(HttpServer server, String name, Function<Map<String, String>, String> handler) {
		server.createContext("/groove/" + name + ".php", ex -> {
			int code = 200;
			String reply;
			try {
				Map<String, String> form = form(ex);
				synchronized (this) {
					reply = handler.apply(form);
				}
			} catch (Refused r) {
				code = r.code;
				reply = r.getMessage();
			}
			MusicServer.send(ex, code, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
		});
	}

	/** The URL-encoded form of the body (and query); a name without a value reads as "". */
	static Map<String, String> form(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "ISO-8859-1";
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> form = new HashMap<>();
		for (String pair : ((query != null ? query + "&" : "") + body).split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
		return form;
	}

	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("CET"));
		return f.format(new Date());
	}

	private static int num(Map<String, String> f, String k) {
		try {
			return Integer.parseInt(f.getOrDefault(k, ""));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String text(Map<String, String> f, String k) {
		return f.getOrDefault(k, "");
	}

	private String list(String... items) {
		return gson.toJson(items);
	}

	// ---- accounts ----

	private User find(String email) {
		for (User u : users)
			if (u.email != null && u.email.equalsIgnoreCase(email))
				return u;
		return null;
	}

	private User user(int id) {
		return id > 0 && id <= users.size() ? users.get(id - 1) : null;
	}

	/** The board user of an installation; a new one is a guest. Null for no installation. */
	private User userOf(String install) {
		if (install.isEmpty())
			return null;
		User found = null;
		for (User u : users)
			if (install.equals(u.install))
				found = u;
		return found != null ? found : newUser(install);
	}

	private User newUser(String install) {
		User u = new User();
		u.id = users.size() + 1;
		u.install = install;
		users.add(u);
		return u;
	}

	private String login(Map<String, String> f) {
		User u = find(text(f, "email"));
		if (u == null)
			return list("error", "INCORRECT_EMAIL");
		if (!u.password.equals(text(f, "password")))
			return list("error", "INCORRECT_PASSWORD");
		return list("success", "LOGIN_SUCCESSFUL", u.id + "");
	}

	/** The installation's guest user becomes the account; an installation with one gets another. */
	private String createAccount(Map<String, String> f) {
		String email = text(f, "email");
		if (!email.contains("@"))
			return "INCORRECT_EMAIL";
		if (text(f, "password").isEmpty())
			return "INCORRECT_PASSWORD";
		if (find(email) != null)
			return "EMAIL_EXISTS_IN_DB";
		User u = userOf(text(f, "id"));
		if (u == null || u.email != null)
			u = newUser(text(f, "id"));
		u.email = email;
		u.password = text(f, "password");
		u.first_name = text(f, "first_name");
		u.last_name = text(f, "last_name");
		return "ACCOUNT_CREATED";
	}

	private String forgotPassword(Map<String, String> f) {
		if (find(text(f, "email")) == null)
			return "NO_EMAIL_FOUND";
		mails.add(text(f, "email"));
		return "MAIL_SENT";
	}

	private String userInfo(Map<String, String> f) {
		User u = user(num(f, "id"));
		if (u == null)
			return list("error", "NO_USER");
		if (u.email == null)
			return list("success", "GUEST", u.id + "", "Guest");
		return list("success", "PRIVATE", u.id + "", (u.first_name + " " + u.last_name).trim());
	}

	// ---- requests, comments, votes ----

	private Request request(int id) {
		for (Request r : requests)
			if (r.Id == id)
				return r;
		return null;
	}

	/** post_id 0: every request, newest first; else that one. My_id is the asking installation's user. */
	private String getRequests(Map<String, String> f) {
		User me = userOf(text(f, "id"));
		JsonArray out = new JsonArray();
		for (int i = requests.size() - 1; i >= 0; i--) {
			Request r = requests.get(i);
			if (num(f, "post_id") != 0 && r.Id != num(f, "post_id"))
				continue;
			JsonObject o = gson.toJsonTree(r).getAsJsonObject();
			o.addProperty("UpVotes", count(r.Votes, 1));
			o.addProperty("DownVotes", count(r.Votes, 0));
			int n = 0;
			for (Comment c : comments)
				if (c.request == r.Id)
					n++;
			o.addProperty("CommentCount", n);
			o.addProperty("My_id", me != null ? me.id : -1);
			out.add(o);
		}
		if (num(f, "post_id") != 0 && out.size() == 0)
			throw new Refused(404, "No such request");
		return out.toString();
	}

	private static int count(List<Vote> votes, int type) {
		int n = 0;
		for (Vote v : votes)
			if (v.Type == type)
				n++;
		return n;
	}

	private String createRequest(Map<String, String> f) {
		User u = userOf(text(f, "id"));
		if (u == null)
			return list("error", "Unknown user");
		if (text(f, "title").trim().isEmpty() || text(f, "description").trim().isEmpty())
			return list("error", "The title and the description are needed");
		if (num(f, "type") != 1 && num(f, "type") != 2)
			return list("error", "Unknown request type");
		Request r = new Request();
		r.Id = requests.isEmpty() ? 1 : requests.get(requests.size() - 1).Id + 1;
		r.User_id = u.id;
		r.Title = text(f, "title");
		r.Description = text(f, "description");
		r.type = num(f, "type");
		r.Posted = now();
		requests.add(r);
		return list("success", "Request created");
	}

	private String getComments(Map<String, String> f) {
		List<Comment> out = new ArrayList<>();
		for (Comment c : comments)
			if (c.request == num(f, "post_id"))
				out.add(c);
		return gson.toJson(out);
	}

	private String setComment(Map<String, String> f) {
		if (request(num(f, "request_id")) == null)
			return list("error", "No such request");
		if (user(num(f, "my_id")) == null)
			return list("error", "Unknown user");
		if (text(f, "comment").trim().isEmpty())
			return list("error", "The comment is empty");
		Comment c = new Comment();
		c.ID = comments.size() + 1;
		c.UserID = num(f, "my_id");
		c.request = num(f, "request_id");
		c.Comment = text(f, "comment");
		c.Posted = now();
		comments.add(c);
		return list("success", "Comment posted");
	}

	/** One vote per user on a request or comment, none on one's own; answers the votes now on it. */
	private String setVote(Map<String, String> f) {
		int me = num(f, "my_id"), type = num(f, "type");
		int owner;
		List<Vote> votes;
		if (!text(f, "request_id").isEmpty()) {
			Request r = request(num(f, "request_id"));
			if (r == null)
				throw new Refused(404, "No such request");
			owner = r.User_id;
			votes = r.Votes;
		} else {
			int id = num(f, "comment_id");
			if (id < 1 || id > comments.size())
				throw new Refused(404, "No such comment");
			owner = comments.get(id - 1).UserID;
			votes = comments.get(id - 1).Votes;
		}
		if (user(me) == null || (type != 0 && type != 1))
			throw new Refused(400, "Bad vote");
		if (owner == me)
			throw new Refused(403, "Own post");
		for (Vote v : votes)
			if (v.UserID == me)
				throw new Refused(403, "Already voted");
		votes.add(new Vote(me, type));
		return gson.toJson(votes);
	}

	// ---- statistics ----

	private void add(Install in) {
		version(in.android);
		installs.add(in);
	}

	private void version(String name) {
		if (!androids.contains(name))
			androids.add(name);
	}

	/**
	 * A start-up ping that MakerServer hands on: counts a start-up of an installation for the
	 * statistics; answers its index here (a new one is added last).
	 */
	String startup(Map<String, String> f) {
		String id = text(f, "id");
		for (int i = 0; i < installs.size(); i++) {
			Install in = installs.get(i);
			if (!id.isEmpty() && id.equals(in.id)) {
				in.startups++;
				in.device = text(f, "device");
				in.android = text(f, "a_version");
				version(in.android);
				return i + "";
			}
		}
		if (id.isEmpty())
			throw new Refused(400, "No installation id");
		Install in = new Install();
		in.id = id;
		in.device = text(f, "device");
		in.android = text(f, "a_version");
		in.startups = 1;
		add(in);
		return (installs.size() - 1) + "";
	}

	private List<Object> androidList() {
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < androids.size(); i++) {
			Map<String, Object> a = new HashMap<>();
			a.put("id", i + 1);
			a.put("name", androids.get(i));
			out.add(a);
		}
		return out;
	}

	private String getStats(Map<String, String> f) {
		List<Object> out = new ArrayList<>();
		for (Install in : installs) {
			Map<String, Object> s = new HashMap<>();
			s.put("android_id", androids.indexOf(in.android) + 1);
			s.put("startups", in.startups);
			s.put("device", in.device);
			out.add(s);
		}
		return gson.toJson(from(f, out));
	}

	private static List<Object> from(Map<String, String> f, List<Object> all) {
		int from = Math.max(0, num(f, "from"));
		return all.subList(Math.min(from, all.size()), all.size());
	}

	// ---- reports ----

	private String keep(List<Map<String, String>> into, Map<String, String> f) {
		into.add(f);
		return "Report received";
	}
}
