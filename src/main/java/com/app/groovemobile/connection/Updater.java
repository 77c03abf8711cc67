/*
 * Checks a server for a newer app version, downloads the update package with a progress popup,
 * reports device statistics to the server, and launches the system installer only when the
 * downloaded package carries the installed app's signatures. CheckForUpdates sets the shared
 * fields update, beta_status and beta, and DownloadUpdate later reads beta_status and beta to pick
 * the download URL, so CheckForUpdates should run first. DownloadUpdate blocks the calling thread
 * for all network and file work. It posts every view change through the handler, and a timer
 * thread shares the downloaded and lastDownloaded counters with that loop.
 */
package com.app.groovemobile.connection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.groovemobile.R;
import com.app.groovemobile.utils.Converters;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
public class Updater {
	// The first record in the server's JSON array, set by CheckForUpdates when the array has at
	// least one entry.
	public Item update;
	// Copied from the beta preference during CheckForUpdates; true makes both the update check and
	// the download use the beta paths.
	boolean beta_status;
	// Text of the is_beta string resource; the value "true" selects the beta paths even when the
	// preference is off.
	String beta;

	private String TAG = "Updater";
	private Context context;

	// Holds one update record as parsed from a JSON object with id, version, note and date fields.
	public class Item {
		private int _id;
		private String _version;
		private String _note, _date;

		public void setId(int value) {
			_id = value;
		}

		public void setVersion(String value) {
			_version = value;
		}

		public void setNote(String value) {
			_note = value;
		}

		public void setDate(String value) {
			_date = value;
		}

		public int getId() {
			return _id;
		}

		public String getVersion() {
			return _version;
		}

		public String getNote() {
			return _note;
		}

		public String getDate() {
			return _date;
		}
	}

	// The context, handler and activity given here are used by the popup and the orientation lock;
	// DownloadUpdate replaces the context and handler with its own arguments.
	public Updater(Context c, Handler h, Activity a, String ip) {
		context = c;
		IP = ip;
		handlers = h;
		activity = a;
	}

	// Returns true only when the first server record's version, after normalising, is greater than
	// the current one; any network, parse or empty-result failure is logged or swallowed and gives
	// false.
	@SuppressWarnings("deprecation")
	public boolean CheckForUpdates(Context c, String current_version_name) {

		ArrayList<Item> Updates = null;
		InputStream is = null;
		String result = null;

		// Keeps the part before the first "-", so "5.4.2-beta" becomes "5.4.2". With no "-",
		// indexOf gives -1, substring throws, and the name stays unchanged.
		try {
			current_version_name = current_version_name.substring(0,
					current_version_name.indexOf("-"));
		} catch (Exception e) {

		}
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost;
			beta_status = PreferenceManager.getDefaultSharedPreferences(c)
					.getBoolean(c.getString(R.string.pref_beta_supplied), false);

			beta = c.getString(R.string.is_beta);

			// Uses the beta endpoint if either the preference or the resource flag asks for it,
			// and the stable endpoint otherwise; the id parameter is sent empty.
			if (beta_status) {
				httppost = new HttpPost("http://" + IP
						+ "/groove/get_beta_update.php?id=");
			} else if (beta.equals("true")) {
				httppost = new HttpPost("http://" + IP
						+ "/groove/get_beta_update.php?id=");
			} else {
				httppost = new HttpPost("http://" + IP
						+ "/groove/get_update.php?id=");
			}
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			is = entity.getContent();

		} catch (Exception e) {
			Log.e(TAG, "Error in http connection" + e.toString());
		}

		// convert response to string
		try {
			// Reads the whole body line by line as ISO-8859-1. If the connection failed, is is
			// null and the exception lands in the catch below, leaving result null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			sb.append(reader.readLine() + "\n");

			String line = "0";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e(TAG, "Error converting result " + e.toString());
		}

		// parse json data
		try {

			// Drops the first three characters of the body before parsing it as a JSON array. A
			// null result throws a NullPointerException, which the last catch absorbs, leaving
			// Updates null.
			JSONArray jArray = new JSONArray(result.substring(3));
			Updates = new ArrayList<Item>();
			for (int i = 0; i < jArray.length(); i++) {
				Item itm = new Item();
				JSONObject json = jArray.getJSONObject(i);
				itm.setId(json.getInt("id"));

				itm.setVersion(json.getString("version"));

				if (json.getString("note") != null) {
					itm.setNote(json.getString("note"));
				} else {
					Log.e(TAG, "null");
				}
				itm.setDate(json.getString("date"));
				Updates.add(itm);
			}

		} catch (JSONException e) {
			Log.e(TAG, "Hittade inget - " + e.getMessage());
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (NullPointerException npe) {
			npe.fillInStackTrace();
		}

		boolean NewUpdate = false;

		// A null Updates or an empty list throws here, and the catch keeps NewUpdate false.
		try {
			update = Updates.get(0);

			// Dots are removed and three-digit numbers below 600 are scaled by ten. For example,
			// server "5.4.2" gives 542, then 5420, and current "6.0.1" gives 601, so 5420 > 601
			// and an update is reported.
			int server_version = Integer.parseInt(update.getVersion().replace(
					".", ""));
			if (server_version < 600) {
				server_version *= 10;
			}
			int this_version = Integer.parseInt(current_version_name.replace(
					".", ""));
			if (this_version < 600) {
				this_version *= 10;
			}
			if (server_version > this_version) {
				NewUpdate = true;
			} else {
				NewUpdate = false;
			}
		} catch (Exception e) {

		}
		return NewUpdate;
	}

	private PopupWindow pwDownloading;
	private TextView pwDL_file;
	private TextView pwDL_speed;
	private TextView pwDL_Size;
	private ProgressBar pwDL_progress;

	// Inflates the download popup, centres it on the screen, and stores its text and progress
	// views in fields for the download callbacks; it must run on the handler's thread before those
	// callbacks touch the views.
	@SuppressWarnings("deprecation")
	private void ShowDownloading_Popup(int WIDTH, int HEIGHT) {
		LayoutInflater lf;
		lf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = lf.inflate(R.layout.popup_downloading_update, null);
		// The popup is 75 pixels narrower than the given width, takes its height from its content,
		// and is focusable.
		pwDownloading = new PopupWindow(layout, WIDTH - 75,
				LayoutParams.WRAP_CONTENT, true);
		pwDownloading.setOutsideTouchable(true);

		// display the popup in the center
		pwDownloading.setBackgroundDrawable(new BitmapDrawable());
		pwDownloading.showAtLocation(layout, Gravity.CENTER, 0, 0);

		pwDL_file = (TextView) layout.findViewById(R.id.tvDownloadingFile);
		pwDL_speed = (TextView) layout.findViewById(R.id.tvDownloadingSpeed);
		pwDL_Size = (TextView) layout.findViewById(R.id.tvFileSize);
		pwDL_progress = (ProgressBar) layout
				.findViewById(R.id.pbDownloadProgress);
	}

	// Posts the user id, platform version, device model, and new and old app versions as form
	// fields. The reply is read and discarded, and any failure is only logged.
	public void UpdateServerStat(String user_id, String android_version,
			String device_model, String app_new_version, String app_old_version) {
		Log.d(TAG, "ID = " + user_id);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("id", user_id));
		nameValuePairs.add(new BasicNameValuePair("a_version",
				android_version));
		nameValuePairs.add(new BasicNameValuePair("device", device_model));
		nameValuePairs.add(new BasicNameValuePair("gm_version",
				app_new_version));
		nameValuePairs.add(new BasicNameValuePair("old_version",
				app_old_version));
		Log.d(TAG, "building values complete");
		// http post
		try {
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost("http://" + IP
					+ "/groove/update_stats_update.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			InputStream is = entity.getContent();

			// convert response to string
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			sb.append(reader.readLine() + "\n");

			String line = "0";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (Exception e) {
			Log.e(TAG, "Error in http connection" + e.toString());
		}
	}

	// Bytes written so far; the loop, the timer task and the posted runnables all read it without
	// locking.
	int downloaded = 0;
	// Value of downloaded at the previous timer tick, used to work out the bytes per second.
	int lastDownloaded = 0;
	// Content length reported by the connection, which HttpURLConnection gives as -1 when the
	// length is unknown.
	int size = 0;
	String IP = "203.0.113.10";
	private int height = 0;
	private int width = 0;
	private Handler handlers;
	private Activity activity;

	// Runs the download on the calling thread and sends popup updates through h. After the
	// transfer it reports statistics and then installs only if the signature check passes, whether
	// or not the transfer itself succeeded.
	public void DownloadUpdate(Context c, final Handler h, int width,
			int height, final String new_version, final String id) {
		context = c;
		this.height = height;
		this.width = width;
		handlers = h;
		// Locks the current orientation and opens the popup on the handler's thread, so the
		// activity keeps its layout while the progress views are in use.
		handlers.post(new Runnable() {

			@Override
			public void run() {
				mLockScreenRotation();
				ShowDownloading_Popup(Updater.this.width, Updater.this.height);
				pwDL_file.setText("update.apk");
			}
		});
		Timer t = new Timer();
		try {
			URL url;
			if (!beta_status && beta != "true") {
				if (!beta_status && beta == "false") {
					url = new URL("http://" + IP + "/update.apk");
				} else if (!beta_status && beta == "true") {
					Log.e(TAG, "Smör");
					url = new URL("http://" + IP + "/beta/update.apk");
				} else if (beta_status && beta == "false") {
					Log.e(TAG, "Gröt");
					url = new URL("http://" + IP + "/beta/update.apk");
				}
			} else {
				url = new URL("http://" + IP + "/beta/update.apk");
			}
			// This chain sets the URL actually opened: the beta package if the preference or the
			// resource flag is set, otherwise the stable package.
			if (beta_status) {
				url = new URL("http://" + IP + "/beta/update.apk");
			} else if (beta.equals("true")) {
				url = new URL("http://" + IP + "/beta/update.apk");
			} else {
				url = new URL("http://" + IP + "/update.apk");
			}

			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			// The package is written to the app's private files directory as update.apk, replacing
			// any earlier copy; InstallUpdate and the signature check read the same name.
			FileOutputStream fos = c.getApplicationContext().openFileOutput(
					"update.apk", Context.MODE_WORLD_READABLE);
			size = urlConnection.getContentLength();

			handlers.post(new Runnable() {

				@Override
				public void run() {
					pwDL_Size.setText("Downloaded: "
							+ Converters.FormatDownloadSpeed(Long
									.parseLong("" + downloaded))
							+ " of "
							+ Converters.FormatDownloadSpeed(Long
									.parseLong("" + size)));
					pwDL_progress.setMax(size);
				}
			});

			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());
			BufferedReader r = new BufferedReader(new InputStreamReader(in,
					"UTF-8"));

			StringBuilder total = new StringBuilder();

			// Runs once a second on the timer thread. For example, if downloaded is 300000 and
			// lastDownloaded is 100000, it shows the formatted 200000 as the per-second speed,
			// then stores 300000 for the next tick.
			TimerTask task = new java.util.TimerTask() {
				public void run() {
					long download = downloaded;
					download -= lastDownloaded;
					final String s = Converters.FormatDownloadSpeed(download);
					lastDownloaded = downloaded;
					handlers.post(new Runnable() {

						@Override
						public void run() {

							String speed = s;
							// A formatted negative difference contains "-", so "0b" is shown in
							// its place.
							if (s.contains("-")) {
								speed = "0b";
							}
							pwDL_speed.setText("Downloading at: " + speed + "/s");
						}
					});

				}
			};
			// The first tick runs at once and the rest follow every 1000 ms until t.cancel stops
			// them.
			t.scheduleAtFixedRate(task, 0, 1000);
			byte[] buffer = new byte[8192];
			int len = 0;
			// Copies 8192-byte chunks until end of stream, posting a size label and progress bar
			// refresh after each chunk.
			while ((len = in.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				downloaded += len;
				h.post(new Runnable() {

					@Override
					public void run() {
						pwDL_Size
								.setText("Downloaded: "
										+ Converters
												.FormatDownloadSpeed(Long
														.parseLong("" + downloaded))
										+ " of "
										+ Converters.FormatDownloadSpeed(Long
												.parseLong("" + size)));
						pwDL_progress.setProgress(downloaded);
					}
				});
			}
			// On success the file is closed, the speed timer stopped, and the popup dismissed and
			// orientation unlocked on the handler's thread.
			fos.close();
			t.cancel();
			h.post(new Runnable() {

				@Override
				public void run() {
					if (pwDownloading != null)
						pwDownloading.dismiss();
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			});

		} catch (MalformedURLException e) {
			Log.d("Updater", e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			t.cancel();
			Log.d("Updater", e.getMessage());
			e.printStackTrace();
		}

		String PhoneModel = Build.MANUFACTURER + " " + Build.MODEL;
		String AndroidVersion = Build.VERSION.RELEASE;
		UpdateServerStat(id, AndroidVersion, PhoneModel, new_version,
				c.getString(R.string.version));
		// If the download failed, this file may be partial or absent, and the signature check then
		// returns false, so nothing is installed.
		File apk = c.getApplicationContext().getFileStreamPath("update.apk");
		if (!hasSameSignature(c, apk)) {
			Log.e(TAG, "Downloaded update does not match the installed app signature");
			return;
		}
		InstallUpdate(c, "");
	}

	// Returns true only when the archive parses, names this app's package, and has exactly the
	// same set of signatures as the installed app; order and duplicates do not matter because both
	// sides become sets.
	private boolean hasSameSignature(Context c, File apk) {
		PackageManager pm = c.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(c.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !c.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// Pins the activity to whichever of portrait or landscape it is in now; any other
	// configuration value leaves the orientation request unchanged.
	private void mLockScreenRotation() {
		// Stop the screen orientation changing during an event
		switch (activity.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
	}

	// Opens the stored update.apk through a file URI with the package-archive MIME type, so the
	// system installer handles it; link is not read.
	public void InstallUpdate(Context c, String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = c.getApplicationContext().getFileStreamPath("update.apk");
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		c.startActivity(intent);
	}

}
