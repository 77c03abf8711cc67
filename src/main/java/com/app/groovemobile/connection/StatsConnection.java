package com.app.groovemobile.connection;

import android.util.Log;

import com.app.groovemobile.classes.Android;
import com.app.groovemobile.classes.Stats;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Usage statistics from the app maker's server: one record per installation, and the names of
 * the Android versions they run. Form POSTs to http://<ip>/groove/<name>.php answered with JSON
 * arrays; they block, so they run off the UI thread.
 */
public class StatsConnection {

	private static final String TAG = "StatsConnection";

	/**
	 * Records from the given offset on; null on failure.
	 */
	public ArrayList<Stats> getStats(int from, String IP) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("from", from + ""));
		try {
			JSONArray jArray = new JSONArray(ReportConnection.post("http://" + IP + "/groove/get_stats.php", nameValuePairs));
			ArrayList<Stats> stats = new ArrayList<Stats>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json = jArray.getJSONObject(i);
				Stats s = new Stats();
				s.android_id = json.getInt("android_id");
				s.startups = json.getInt("startups");
				s.device = json.getString("device");
				stats.add(s);
			}
			return stats;
		} catch (Exception e) {
			Log.e(TAG, "getStats: " + e.toString());
			return null;
		}
	}

	/**
	 * Android versions from the given offset on; empty on failure.
	 */
	public ArrayList<Android> getAndroid(int from, String IP) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("from", from + ""));
		ArrayList<Android> androids = new ArrayList<Android>();
		try {
			JSONArray jArray = new JSONArray(ReportConnection.post("http://" + IP + "/groove/get_android.php", nameValuePairs));
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json = jArray.getJSONObject(i);
				Android a = new Android();
				a.id = json.getInt("id");
				a.name = json.getString("name");
				androids.add(a);
			}
		} catch (Exception e) {
			Log.e(TAG, "getAndroid: " + e.toString());
		}
		return androids;
	}
}
