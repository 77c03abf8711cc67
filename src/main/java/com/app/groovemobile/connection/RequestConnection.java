package com.app.groovemobile.connection;

import android.util.Log;

import com.app.groovemobile.classes.BasicRequestItem;
import com.app.groovemobile.classes.RequestComment;
import com.app.groovemobile.classes.RequestVote;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The feature-request board on the app maker's server: requests with their comments and votes,
 * and the board's private accounts. Every call is a form POST to http://<ip>/groove/<name>.php
 * (see ReportConnection.post) and blocks, so it runs off the UI thread.
 * Lists come back as JSON arrays. A status list holds "success" or "error" first and a message
 * or status constant after it. Dates are "yyyy-MM-dd HH:mm:ss" in the server's time (CET).
 */
public class RequestConnection {

	private static final String TAG = "RequestConnection";

	// Statuses the server answers with
	public static final String INCORRECT_EMAIL = "INCORRECT_EMAIL";
	public static final String INCORRECT_PASSWORD = "INCORRECT_PASSWORD";
	public static final String DB_ERROR = "DB_ERROR";
	public static final String LOGIN_SUCCESSFUL = "LOGIN_SUCCESSFUL";
	public static final String NO_EMAIL_FOUND = "NO_EMAIL_FOUND";
	public static final String EMAIL_EXISTS_IN_DB = "EMAIL_EXISTS_IN_DB";
	public static final String ACCOUNT_CREATED = "ACCOUNT_CREATED";
	public static final String MAIL_SENT = "MAIL_SENT";

	/**
	 * [0] "success" or "error", [1] a status constant, [2] the account's id after
	 * LOGIN_SUCCESSFUL. An unreachable server gives DB_ERROR.
	 */
	public ArrayList<String> LoginPrivate(String IP, String email, String password) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		ArrayList<String> result = getStrings("http://" + IP + "/groove/login_private.php", nameValuePairs);
		if (result == null || result.size() < 2) {
			result = new ArrayList<String>();
			result.add("error");
			result.add(DB_ERROR);
		}
		return result;
	}

	/**
	 * NO_EMAIL_FOUND when the address is free, EMAIL_EXISTS_IN_DB when taken; null on failure.
	 */
	public String CheckEmailPrivate(String IP, String email) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		return ReportConnection.post("http://" + IP + "/groove/check_email_private.php", nameValuePairs);
	}

	/**
	 * ACCOUNT_CREATED on success; another status, or null on failure.
	 */
	public String CreatePrivateAccount(String IP, String email, String first_name, String last_name,
			String password, String user_id) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("first_name", first_name));
		nameValuePairs.add(new BasicNameValuePair("last_name", last_name));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("id", user_id));
		return ReportConnection.post("http://" + IP + "/groove/create_private_account.php", nameValuePairs);
	}

	/**
	 * MAIL_SENT when a reset mail went out; another status, DB_ERROR when unreachable.
	 */
	public String userForgotPassword(String IP, String email) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		String result = ReportConnection.post("http://" + IP + "/groove/forgot_password_private.php", nameValuePairs);
		return result != null ? result : DB_ERROR;
	}

	/**
	 * All requests for post_id 0, else the one request. With a user_id, My_id is that user's id
	 * on the board. Null on failure.
	 */
	public ArrayList<BasicRequestItem> getRequestList(int post_id, String user_id, String device,
			String android_version, String IP) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("post_id", post_id + ""));
		nameValuePairs.add(new BasicNameValuePair("id", user_id));
		nameValuePairs.add(new BasicNameValuePair("device", device));
		nameValuePairs.add(new BasicNameValuePair("a_version", android_version));
		try {
			JSONArray jArray = new JSONArray(ReportConnection.post("http://" + IP + "/groove/get_requests.php", nameValuePairs));
			ArrayList<BasicRequestItem> items = new ArrayList<BasicRequestItem>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json = jArray.getJSONObject(i);
				BasicRequestItem itm = new BasicRequestItem();
				itm.Id = json.getInt("Id");
				itm.Title = json.getString("Title");
				itm.Description = json.getString("Description");
				itm.User_id = json.getInt("User_id");
				itm.UpVotes = json.getInt("UpVotes");
				itm.DownVotes = json.getInt("DownVotes");
				itm.CommentCount = json.getInt("CommentCount");
				itm.My_id = json.optInt("My_id", -1);
				itm.Posted = parseDate(json.getString("Posted"));
				itm.type = json.getInt("type");
				itm.Votes = parseVotes(json.getJSONArray("Votes"));
				items.add(itm);
			}
			return items;
		} catch (Exception e) {
			Log.e(TAG, "getRequestList: " + e.toString());
			return null;
		}
	}

	/**
	 * [0] "success" or "error", [1] the message. Null on failure.
	 */
	public ArrayList<String> createNewRequest(String IP, String title, String description, String user_id,
			int type, String device, String android_version) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("title", title));
		nameValuePairs.add(new BasicNameValuePair("description", description));
		nameValuePairs.add(new BasicNameValuePair("id", user_id));
		nameValuePairs.add(new BasicNameValuePair("type", type + ""));
		nameValuePairs.add(new BasicNameValuePair("device", device));
		nameValuePairs.add(new BasicNameValuePair("a_version", android_version));
		return getStrings("http://" + IP + "/groove/create_request.php", nameValuePairs);
	}

	/**
	 * The request's comments, oldest first. Null on failure.
	 */
	public ArrayList<RequestComment> getComments(String IP, int post_id) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("post_id", post_id + ""));
		try {
			JSONArray jArray = new JSONArray(ReportConnection.post("http://" + IP + "/groove/get_comments.php", nameValuePairs));
			ArrayList<RequestComment> comments = new ArrayList<RequestComment>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json = jArray.getJSONObject(i);
				RequestComment com = new RequestComment();
				com.ID = json.getInt("ID");
				com.UserID = json.getInt("UserID");
				com.Comment = json.getString("Comment");
				com.Posted = parseDate(json.getString("Posted"));
				com.Votes = parseVotes(json.getJSONArray("Votes"));
				comments.add(com);
			}
			return comments;
		} catch (Exception e) {
			Log.e(TAG, "getComments: " + e.toString());
			return null;
		}
	}

	/**
	 * [0] "success" or "error", [1] the message. Null on failure.
	 */
	public ArrayList<String> setNewComment(String IP, int request_id, int my_id, String comment) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("request_id", request_id + ""));
		nameValuePairs.add(new BasicNameValuePair("my_id", my_id + ""));
		nameValuePairs.add(new BasicNameValuePair("comment", comment));
		return getStrings("http://" + IP + "/groove/set_comment.php", nameValuePairs);
	}

	/**
	 * Votes on a request, or on a comment when request_id is "". type "1" likes, "0" dislikes.
	 * Returns the votes now on it, or null on failure.
	 */
	public ArrayList<RequestVote> setNewVote(String IP, String request_id, String comment_id, String my_id,
			String type) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("request_id", request_id));
		nameValuePairs.add(new BasicNameValuePair("comment_id", comment_id));
		nameValuePairs.add(new BasicNameValuePair("my_id", my_id));
		nameValuePairs.add(new BasicNameValuePair("type", type));
		try {
			return parseVotes(new JSONArray(ReportConnection.post("http://" + IP + "/groove/set_vote.php", nameValuePairs)));
		} catch (Exception e) {
			Log.e(TAG, "setNewVote: " + e.toString());
			return null;
		}
	}

	/**
	 * [0] "success" or "error", [1] "GUEST" or "PRIVATE", [2] the user's id, [3] the name to
	 * show. An unreachable server gives a guest.
	 */
	public ArrayList<String> getUserInfo(String IP, String user_id) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id", user_id));
		ArrayList<String> result = getStrings("http://" + IP + "/groove/get_user_info.php", nameValuePairs);
		if (result == null || result.size() < 4) {
			result = new ArrayList<String>();
			result.add("error");
			result.add("GUEST");
		}
		return result;
	}

	private ArrayList<String> getStrings(String url, ArrayList<NameValuePair> nameValuePairs) {
		try {
			JSONArray jArray = new JSONArray(ReportConnection.post(url, nameValuePairs));
			ArrayList<String> result = new ArrayList<String>();
			for (int i = 0; i < jArray.length(); i++) {
				result.add(jArray.getString(i));
			}
			return result;
		} catch (Exception e) {
			Log.e(TAG, url + ": " + e.toString());
			return null;
		}
	}

	private ArrayList<RequestVote> parseVotes(JSONArray jArray) throws Exception {
		ArrayList<RequestVote> votes = new ArrayList<RequestVote>();
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject json = jArray.getJSONObject(i);
			RequestVote rv = new RequestVote();
			rv.UserID = json.getInt("UserID");
			rv.Type = json.getInt("Type");
			votes.add(rv);
		}
		return votes;
	}

	private Date parseDate(String posted) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(posted);
	}
}
