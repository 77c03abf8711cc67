/*
 * Lists plans fetched from a server. onCreate shows a loading text as the list's empty view, takes
 * the host from the "ip" extra if present, and on a worker thread posts an empty form to the plans
 * endpoint. The reply is parsed as a JSON array of objects with title and description, which fill
 * two-line rows on the UI thread.
 */
package com.app.groovemobile;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.app.groovemobile.connection.ReportConnection;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The developer's plans: the list the app maker's server at the "ip" extra gives at
 * /groove/get_plans.php, each with a title and a description.
 */
public class PlansActivity extends ActionBarActivity {

	public static int THEME = R.style.AppBaseTheme;
	private String TAG = "PlansActivity";
	/**
	 * Host used when the intent has no "ip" extra.
	 */
	private String IP = "203.0.113.10";

	private ListView lvPlans;
	private TextView tvStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String mTheme = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.pref_theme_key), "Light");
		THEME = (mTheme.length() == 5) ? R.style.AppBaseTheme : R.style.DarkTheme;
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_plans);
		setTitle(R.string.plansTitle);

		lvPlans = (ListView) findViewById(R.id.lvPlans);
		tvStatus = (TextView) findViewById(R.id.tvPlansStatus);
		tvStatus.setText(R.string.statsLoading);
		lvPlans.setEmptyView(tvStatus);

		Intent i = getIntent();
		if (i.hasExtra("ip")) {
			IP = i.getStringExtra("ip");
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<HashMap<String, String>> plans = new ArrayList<HashMap<String, String>>();
				// Any failure, whether network or parse, is logged and keeps the plans read so
				// far, so a bad entry midway still shows the earlier ones.
				try {
					JSONArray jArray = new JSONArray(ReportConnection.post("http://" + IP + "/groove/get_plans.php",
							new ArrayList<NameValuePair>()));
					for (int n = 0; n < jArray.length(); n++) {
						JSONObject json = jArray.getJSONObject(n);
						HashMap<String, String> plan = new HashMap<String, String>();
						plan.put("title", json.getString("title"));
						plan.put("description", json.getString("description"));
						plans.add(plan);
					}
				} catch (Exception e) {
					Log.e(TAG, "No plans: " + e.toString());
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The status turns to the "none" message but shows only as the empty view,
						// that is, when no plan was read.
						tvStatus.setText(R.string.plansNone);
						lvPlans.setAdapter(new SimpleAdapter(PlansActivity.this, plans, android.R.layout.simple_list_item_2,
								new String[] { "title", "description" }, new int[] { android.R.id.text1, android.R.id.text2 }));
					}
				});
			}
		}).start();
	}
}
