package com.app.groovemobile.connection;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * User reports, beta keys and the start-up statistic on the app maker's server. Every call is a
 * form POST to http://<ip>/groove/<name>.php and blocks, so it runs off the UI thread.
 */
public class ReportConnection {

	private static final String TAG = "ReportConnection";

	/**
	 * Sends a user's report. Returns the server's reply, or null when it could not be sent.
	 */
	public String set_report(String title, String device, String android_version, String app_version,
			String category, String message, String date, String user_id, String IP) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("title", title));
		nameValuePairs.add(new BasicNameValuePair("device", device));
		nameValuePairs.add(new BasicNameValuePair("a_version", android_version));
		nameValuePairs.add(new BasicNameValuePair("gm_version", app_version));
		nameValuePairs.add(new BasicNameValuePair("category", category));
		nameValuePairs.add(new BasicNameValuePair("message", message));
		nameValuePairs.add(new BasicNameValuePair("date", date));
		nameValuePairs.add(new BasicNameValuePair("id", user_id));
		return post("http://" + IP + "/groove/set_report.php", nameValuePairs);
	}

	/**
	 * Ties a beta key to this installation. Returns the server's reply, or null.
	 */
	public String ActivateKey(String key, String user_id, String android_version, String device, String IP) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", key));
		nameValuePairs.add(new BasicNameValuePair("id", user_id));
		nameValuePairs.add(new BasicNameValuePair("a_version", android_version));
		nameValuePairs.add(new BasicNameValuePair("device", device));
		return post("http://" + IP + "/groove/activate_beta_key.php", nameValuePairs);
	}

	/**
	 * The server's verdict on a beta key, shown as it is; it contains "Key Is valid" for a key
	 * that can be activated.
	 */
	public String Validate_BetaKey(String key, String IP) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("key", key));
		String result = post("http://" + IP + "/groove/validate_beta_key.php", nameValuePairs);
		return result != null ? result : "Unable to reach the server";
	}

	/**
	 * Counts a start-up of this installation. Returns the user's index on the server, or -1 when
	 * it is unknown.
	 */
	public int UpdateServerStat(String user_id, String android_version, String device, String app_version,
			String date, String IP) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id", user_id));
		nameValuePairs.add(new BasicNameValuePair("a_version", android_version));
		nameValuePairs.add(new BasicNameValuePair("device", device));
		nameValuePairs.add(new BasicNameValuePair("gm_version", app_version));
		nameValuePairs.add(new BasicNameValuePair("date", date));
		try {
			return Integer.parseInt(post("http://" + IP + "/groove/update_server_stat.php", nameValuePairs));
		} catch (Exception e) {
			Log.e(TAG, "No user index: " + e.toString());
			return -1;
		}
	}

	/**
	 * Posts the form and returns the reply's text (trimmed), or null when the server could not be
	 * reached or did not answer 200.
	 */
	public static String post(String url, List<NameValuePair> nameValuePairs) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.e(TAG, url + ": " + response.getStatusLine());
				return null;
			}
			return sb.toString().trim();
		} catch (Exception e) {
			Log.e(TAG, "Error in http connection " + e.toString());
			return null;
		}
	}
}
