/*
 * Settings screen that fills switch and list preferences from stored values, opens other screens
 * or popups when preferences are clicked, and makes server calls on background threads that report
 * back through runOnUiThread. onCreate stores the light or dark style in the static THEME, reads
 * the "ip", "id" and "UIndex" extras, sets up the preferences, measures the screen, loads a saved
 * account and binds to the media service. Every popup later reads THEME to pick its colours and
 * screenWidth to size itself, so both must be set before any popup opens. The bound service is
 * used only when clearing cached files, to reset its cache lists.
 */
package com.app.groovemobile;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.app.groovemobile.classes.Account;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.connection.ReportConnection;
import com.app.groovemobile.connection.RequestConnection;
import com.app.groovemobile.services.IMediaService;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.services.MediaService.MediaServiceBinder;
import com.app.groovemobile.utils.StorageManager;
import com.app.groovemobile.utils.StorageManager.StorageInfo;
import com.app.groovemobile.views.TwoLinesListPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.jraf.android.backport.switchwidget.SwitchPreference;

/**
 * Implements the media service listener interface, but every callback body below is empty, so
 * service events have no effect here; the binding in onCreate is used only to reach the service's
 * song and cache lists directly.
 */
public class PreferencesActivity extends PreferenceActivity implements
		IMediaService
{
	/**
	 * Filled from the Build fields when the activate button is pressed and sent with the beta key,
	 * so they are null until then.
	 */
	String AndroidVersion;
	String PhoneModel;

	/**
	 * Held in fields so listeners created later can dismiss them; each Show method replaces the
	 * field with a new instance every time it runs.
	 */
	private Dialog pwLogin, pwCreateAccount;
	private PopupWindow pwLoggingIn, pwDeleteQuestion, pwResetPw,
			pwEnterBeta;
	/**
	 * Set only by ShowDeletingIn_Popup; the cache-clearing thread writes each file name into it,
	 * so that popup has to be shown before the thread starts.
	 */
	private TextView tvConnectInfo;

	private EditText tbBetaKey;
	private String TAG = "Preferences";
	private Account GMAccount;
	/**
	 * One connection object shared by the login thread and the password reset thread.
	 */
	RequestConnection rc = new RequestConnection();
	/**
	 * Static, so it outlives this activity; it holds 0 until a successful login stores the user id
	 * parsed from the server's reply.
	 */
	public static int LOG_IN_USER = 0;
	/**
	 * Measured once in onCreate; every popup and dialog is screenWidth - 75 pixels wide, for
	 * example 645 pixels on a 720 pixel wide screen.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int UserIndex = 0;
	/**
	 * Server address used when the starting intent has no "ip" extra; it is forwarded to every
	 * other screen and to every server call made here.
	 */
	String IP = "203.0.113.1";
	/**
	 * Stays null unless the starting intent carries an "id" extra; it is passed on to the report
	 * screen, the request screens and account creation.
	 */
	String id;
	private MediaService mService = null;
	/**
	 * Static and shared by every popup in this class: only the value AppBaseTheme gives light
	 * colours, and any other value gives the dark ones.
	 */
	public static int THEME = R.style.AppBaseTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The stored theme string decides by its length alone: the default "Light" has 5
		// characters and selects AppBaseTheme, while a stored value of any other length selects
		// DarkTheme.
		String mTheme = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString(
				getString(R.string.pref_theme_key), "Light");

		if (mTheme.length() == 5)
		{
			THEME = R.style.AppBaseTheme;
		}
		else
		{
			THEME = R.style.DarkTheme;
		}
		// Set before super.onCreate and before the preferences are inflated, so the views are
		// created with the chosen style.
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// Each extra is read only if present, so a missing "ip" keeps the default address, a
		// missing "id" leaves id null, and a missing "UIndex" keeps 0.
		Intent i = getIntent();
		if (i.hasExtra("ip") == true)
		{
			IP = i.getStringExtra("ip");
		}
		if (i.hasExtra("id") == true)
		{
			id = i.getExtras().getString("id");
		}
		if (i.hasExtra("UIndex") == true)
		{
			UserIndex = i.getExtras().getInt("UIndex");
		}
		// Must follow addPreferencesFromResource, because findPreference only finds preferences
		// already inflated from the XML; called earlier, every lookup would return null.
		initPreferences();
		getScreenSize();

		Intent intent = new Intent(this, MediaService.class);
		// Loads the saved account before any dialog can open, so ShowLogIn_Popup can prefill the
		// name and password fields from GMAccount.
		LoadAccount();

		// Bound through the application context, so onDestroy has to unbind through the same
		// context. BIND_AUTO_CREATE creates the service if needed, and mService stays null until
		// onServiceConnected runs.
		getApplicationContext().bindService(intent, mConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy()
	{
		getApplicationContext().unbindService(mConnection);
		super.onDestroy();
	}

	/**
	 * Takes the pixel size of the default display at the moment of the call; this runs only from
	 * onCreate.
	 */
	private void getScreenSize()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * Each of the four switches is set from its stored value, with pre-buffer and lock screen
	 * defaulting to on and auto-login and the vis switch defaulting to off, and all four share one
	 * change listener that writes the new value back.
	 */
	private void initPreferences()
	{
		((SwitchPreference) findPreference(getString(R.string.pref_pre_buffer_key)))
				.setChecked(PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).getBoolean(
						getString(R.string.pref_pre_buffer_key), true));
		((SwitchPreference) findPreference(getString(R.string.pref_pre_buffer_key)))
				.setOnPreferenceChangeListener(booleanPreferenceChangeListener);
		((SwitchPreference) findPreference(getString(R.string.pref_lock_screen_key)))
				.setChecked(PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).getBoolean(
						getString(R.string.pref_lock_screen_key), true));
		((SwitchPreference) findPreference(getString(R.string.pref_lock_screen_key)))
				.setOnPreferenceChangeListener(booleanPreferenceChangeListener);
		((SwitchPreference) findPreference(getString(R.string.pref_auto_login_key)))
				.setChecked(PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).getBoolean(
						getString(R.string.pref_auto_login_key), false));
		((SwitchPreference) findPreference(getString(R.string.pref_auto_login_key)))
				.setOnPreferenceChangeListener(booleanPreferenceChangeListener);
		((SwitchPreference) findPreference(getString(R.string.pref_vis_key)))
				.setChecked(PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).getBoolean(
						getString(R.string.pref_vis_key), false));
		((SwitchPreference) findPreference(getString(R.string.pref_vis_key)))
				.setOnPreferenceChangeListener(booleanPreferenceChangeListener);

		// Each of these preferences only opens another screen, a popup or an external link when
		// clicked; none of them stores a value.
		findPreference(getString(R.string.pref_report_key))
				.setOnPreferenceClickListener(ReportPreferenceClickListener);
		findPreference(getString(R.string.pref_dev_info_key))
				.setOnPreferenceClickListener(PlannedPreferenceClickListener);
		findPreference(getString(R.string.pref_request_key))
				.setOnPreferenceClickListener(RequestClickListener);
		findPreference(getString(R.string.pref_donate_key))
				.setOnPreferenceClickListener(donatePreferenceClickListener);
		findPreference(getString(R.string.pref_facebook))
				.setOnPreferenceClickListener(facebookPreferenceClickListener);
		findPreference(getString(R.string.pref_stats_key))
				.setOnPreferenceClickListener(StatsClickListener);
		findPreference(getString(R.string.pref_beta_key))
				.setOnPreferenceClickListener(EnterBetaKeyClickListener);

		// fill the storage location list with name, path and free space
		TwoLinesListPreference listPreferenceCategory = (TwoLinesListPreference) findPreference("mStorageTo");
		// When no preference with the key "mStorageTo" exists the storage list is left unfilled
		// and only an error is logged.
		if (listPreferenceCategory != null)
		{
			StorageManager sm = new StorageManager();
			ArrayList<StorageInfo> categoryList = sm
					.getAvailableStorage(getApplicationContext());

			// Three parallel arrays that share the index i: entry i is shown with name i and
			// subtitle i and stores path i; an empty storage list gives zero-length arrays.
			CharSequence entries[] = new String[categoryList.size()];
			CharSequence entryValues[] = new String[categoryList.size()];
			CharSequence entriesSubTitel[] = new String[categoryList.size()];

			int i = 0;

			for (StorageManager.StorageInfo category : categoryList)
			{
				entries[i] = category.getName();
				entryValues[i] = category.getPath();

				// For example a volume reporting "3 GB" available and "8 GB" total gets the
				// subtitle "Free space: 3 GB of 8 GB".
				entriesSubTitel[i] = "Free space: "
						+ category.getFormatedAvailable() + " of "
						+ category.getFormatedSize();
				++i;
			}
			listPreferenceCategory.setEntries(entries);
			listPreferenceCategory.setEntryValues(entryValues);
			listPreferenceCategory.setEntriesSubtitles(entriesSubTitel);

		}
		else
		{
			Log.e(TAG, "TwoLinesListPreference is null");
		}

		// The clear-storage preference asks for confirmation first through
		// ShowClearQuestion_Popup.
		findPreference(getString(R.string.pref_storage_clear_key))
				.setOnPreferenceClickListener(ClearPreferenceClickListener);

	}

	/**
	 * Shows a yes/no question before deleting cached files. setOutsideTouchable together with a
	 * background drawable lets a touch outside the popup close it without deleting anything.
	 */
	private void ShowClearQuestion_Popup()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_clear_question, null);
		int popupWidth = screenWidth - 75;
		pwDeleteQuestion = new PopupWindow(layout, popupWidth,
				LayoutParams.WRAP_CONTENT, true);
		pwDeleteQuestion.setOutsideTouchable(true);
		pwDeleteQuestion.setBackgroundDrawable(new BitmapDrawable());
		pwDeleteQuestion.showAtLocation(layout, Gravity.CENTER, 0, 0);

		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		// The same THEME test picks the background, button colour and text colour here and in
		// every other popup.
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light
				: R.drawable.dropdown_bg_dark);

		Button btnQYes = (Button) layout.findViewById(R.id.btnQYes);
		Button btnQNo = (Button) layout.findViewById(R.id.btnQNo);

		btnQYes.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(
						R.color.abs__bright_foreground_disabled_holo_dark));

		btnQNo.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(
						R.color.abs__bright_foreground_disabled_holo_dark));

		btnQYes.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));

		btnQNo.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));

		btnQYes.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The progress popup is shown before the worker starts, because
				// ShowDeletingIn_Popup sets tvConnectInfo, which the worker's UI updates write
				// into.
				pwDeleteQuestion.dismiss();
				ShowDeletingIn_Popup();
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						// File discovery and deletion run off the UI thread; only the progress
						// text and the final bookkeeping are posted back to it.
						StorageManager sm = new StorageManager();
						ArrayList<StorageInfo> files = sm
								.getAllCacheFiles(getApplicationContext());

						Log.e(TAG, files.size() + " number of files");

						for (StorageInfo info : files)
						{
							final File f = new File(info.getPath());
							// f is final so this posted runnable can show the name of the file
							// being deleted at that moment.
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									tvConnectInfo.setText("Deleteing "
											+ f.getName());

								}
							});
							// A failed delete is only logged; the loop carries on with the next
							// file and no count of failures is kept.
							boolean del = f.delete();

							if (!del)
							{
								Log.e(TAG, "Unable to delete file");
							}
						}

						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{

								// If the service has not bound yet the files are still deleted,
								// but the service's cache list and the songs' cached marks are
								// left as they were.
								if (mService != null)
								{
									mService.CacheFiles.clear();
									// the songs in the service's lists lose their cached mark too
									for (Song s : mService.QueueSongs)
										s.isCashed = 0;
									for (Song s : mService.PlaylistSongs)
										s.isCashed = 0;
									for (Song s : mService.RadioSongs)
										s.isCashed = 0;
									// Called after the cache list is emptied and every song in the
									// three lists is marked 0, so the service saves the reset
									// state.
									mService.SaveCacheInfo();
								}

								// Checked for null because the progress popup field is only set by
								// ShowDeletingIn_Popup.
								if (pwLoggingIn != null)
									pwLoggingIn.dismiss();
							}
						});

					}
				}).start();
			}
		});
		btnQNo.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pwDeleteQuestion.dismiss();
			}
		});
	}

	/**
	 * Shared by the four switches: a Boolean value is applied to the switch and written under the
	 * preference's own key, any other value type is skipped, and commit writes synchronously
	 * either way.
	 */
	private OnPreferenceChangeListener booleanPreferenceChangeListener = new OnPreferenceChangeListener()
	{
		@Override
		public boolean onPreferenceChange(Preference preference,
				Object newValue)
		{
			Editor edit = PreferenceManager.getDefaultSharedPreferences(
					getApplicationContext()).edit();

			if (newValue.getClass().equals(Boolean.class))
			{
				((SwitchPreference) preference)
						.setChecked((Boolean) newValue);
				edit.putBoolean(preference.getKey(), (Boolean) newValue);
			}
			edit.commit();
			// Returning true lets the preference framework accept the change as well.
			return true;
		}

	};

	/**
	 * Opens a fixed payment URL with ACTION_VIEW, so the system picks the app that handles it.
	 */
	private OnPreferenceClickListener donatePreferenceClickListener = new OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri
					.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID"));
			startActivity(i);
			return true;
		}
	};

	/**
	 * getPackageInfo throws when the named package is not installed, so the catch branch supplies
	 * the web page URI; when the package is present, a profile URI in its app scheme is used
	 * instead.
	 */
	public static Intent getOpenFacebookIntent(Context context)
	{
		Intent i;
		try
		{
			context.getPackageManager().getPackageInfo(
					"com.facebook.katana", 0);
			i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("fb://profile/000000000000000"));
		}
		catch (Exception e)
		{
			i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/ExamplePage"));
		}
		return i;
	}

	private OnPreferenceClickListener facebookPreferenceClickListener = new OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			startActivity(getOpenFacebookIntent(PreferencesActivity.this));
			return true;
		}
	};

	/**
	 * Opens the report screen with the user id and server address it needs to send a report.
	 */
	private OnPreferenceClickListener ReportPreferenceClickListener = new OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			startActivity(new Intent(PreferencesActivity.this,
					WriteReport.class).putExtra("id", id).putExtra("ip", IP));
			return true;
		}
	};

	private OnPreferenceClickListener ClearPreferenceClickListener = new OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			ShowClearQuestion_Popup();
			return true;
		}
	};

	private OnPreferenceClickListener PlannedPreferenceClickListener = new OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			startActivity(new Intent(PreferencesActivity.this,
					PlansActivity.class).putExtra("ip", IP));
			return true;
		}
	};
	/**
	 * Requests go through the login dialog first, where the user can log in, continue as a guest
	 * or register.
	 */
	private OnPreferenceClickListener RequestClickListener = new OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			ShowLogIn_Popup();
			return true;
		}

	};
	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing stats screen to the front instead of
	 * starting a second one.
	 */
	private OnPreferenceClickListener StatsClickListener = new OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			i.setClass(PreferencesActivity.this, StatsActivity.class);
			i.putExtra("ip", IP);
			startActivity(i);
			return true;
		}

	};

	private OnPreferenceClickListener EnterBetaKeyClickListener = new OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			ShowEnterKey_Popup();
			// Returns false, so the click is not reported as handled after the popup opens.
			return false;
		}

	};

	/**
	 * Beta key popup: the activate button is disabled on every text change and is only enabled
	 * again once the server's validation answer contains "Key Is valid".
	 */
	private void ShowEnterKey_Popup()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_enter_beta_key, null);
		int popupWidth = screenWidth - 75;
		pwEnterBeta = new PopupWindow(layout, popupWidth,
				LayoutParams.WRAP_CONTENT, true);
		pwEnterBeta.showAtLocation(layout, Gravity.CENTER, 0, 0);

		tbBetaKey = (EditText) layout.findViewById(R.id.tbBetaKey);
		final ProgressBar pbVerifying = (ProgressBar) layout
				.findViewById(R.id.pbVerifying);
		final LinearLayout GrdWorking = (LinearLayout) layout
				.findViewById(R.id.GrdWorking);

		final TextView tvVerifyStatus = (TextView) layout
				.findViewById(R.id.tvVerifyStatus);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light
				: R.drawable.dropdown_bg_dark);

		Button btnClose = (Button) layout.findViewById(R.id.btnCancelBeta);
		final Button btnActivate = (Button) layout
				.findViewById(R.id.btnActivateBeta);

		btnClose.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(
						R.color.abs__bright_foreground_disabled_holo_dark));

		btnActivate.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(
						R.color.abs__bright_foreground_disabled_holo_dark));

		btnClose.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				pwEnterBeta.dismiss();

			}
		});
		btnActivate.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The device description is captured on the UI thread at click time and read by
				// the worker below.
				PhoneModel = Build.MANUFACTURER + " " + Build.MODEL;
				AndroidVersion = android.os.Build.VERSION.RELEASE;

				final ReportConnection rc = new ReportConnection();
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						// The result of ActivateKey is not read; once the call returns, the beta
						// flag is stored and the popup closes.
						rc.ActivateKey(tbBetaKey.getText().toString(), id,
								AndroidVersion, PhoneModel, IP);

						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Stores the beta-supplied flag as true and commits synchronously
								// before dismissing the popup.
								Editor edit = PreferenceManager
										.getDefaultSharedPreferences(
												getApplicationContext()).edit();
								edit.putBoolean(
										getString(R.string.pref_beta_supplied),
										true);
								edit.commit();
								pwEnterBeta.dismiss();
							}
						});

					}
				}).start();

			}

		});
		// Only afterTextChanged does work; the other two callbacks are empty because TextWatcher
		// requires all three.
		tbBetaKey.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String key = tbBetaKey.getText().toString();
				// Disabled first, so any edit, including one that turns a valid key invalid, needs
				// a fresh validation.
				btnActivate.setEnabled(false);

				// Only 17-character input is sent, and only if splitting on "-" gives exactly 3
				// parts; for example three groups of five characters joined by two hyphens is
				// 5+1+5+1+5 = 17. String.split drops trailing empty parts, so a key ending in
				// hyphens fails this check.
				if (key.length() == 17)
				{
					String[] split = key.split("-");
					if (split.length == 3)
					{
						final ReportConnection rc = new ReportConnection();

						GrdWorking.setVisibility(View.VISIBLE);

						tvVerifyStatus.setText("Verifying..");
						pbVerifying.setIndeterminate(true);
						new Thread(new Runnable()
						{

							@Override
							public void run()
							{

								// Each qualifying edit starts its own validation thread, and the
								// key is read again from the field at the time the thread runs.
								final String status = rc
										.Validate_BetaKey(tbBetaKey.getText()
												.toString(), IP);

								Log.d(TAG, status);

								runOnUiThread(new Runnable()
								{

									@Override
									public void run()
									{

										tvVerifyStatus.setText(status);
										// The server's status text is shown as it is, and the
										// button is enabled only when that text contains the exact
										// substring "Key Is valid".
										if (status.contains("Key Is valid"))
										{
											btnActivate.setEnabled(true);
										}

										// Stops the spinner and resets progress whatever the
										// answer was.
										pbVerifying.setIndeterminate(false);
										pbVerifying.setProgress(0);
									}
								});

							}
						}).start();

					}
				}

			}
		});

	}

	/**
	 * Progress popup for clearing the cache; it assigns pwLoggingIn and tvConnectInfo, which the
	 * deletion worker later uses to show progress and to close the popup.
	 */
	private void ShowDeletingIn_Popup()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_clearing_cashe, null);
		int popupWidth = screenWidth - 75;
		pwLoggingIn = new PopupWindow(layout, popupWidth,
				LayoutParams.WRAP_CONTENT, true);
		pwLoggingIn.showAtLocation(layout, Gravity.CENTER, 0, 0);

		tvConnectInfo = (TextView) layout.findViewById(R.id.tvClearInfo);
		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.llMain);
		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light
				: R.drawable.dropdown_bg_dark);

	}

	/**
	 * Shared by both email-check paths in the registration dialog; each check stores its drawable
	 * here and a later check overwrites it.
	 */
	AnimationDrawable ab = null;

	/**
	 * Login dialog: a transparent window background lets the layout's own rounded background show
	 * as the frame, and saved credentials are filled in when GMAccount was loaded.
	 */
	private void ShowLogIn_Popup()
	{
		pwLogin = new Dialog(PreferencesActivity.this);
		pwLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pwLogin.setContentView(R.layout.popup_request_login);
		pwLogin.setCancelable(true);
		pwLogin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final EditText txbLoginName = (EditText) pwLogin
				.findViewById(R.id.txbLoginName);
		final EditText txbLoginPass = (EditText) pwLogin
				.findViewById(R.id.txbLoginPass);

		final TextView tvForgotPassword = (TextView) pwLogin
				.findViewById(R.id.tvForgotPassword);

		LinearLayout llMain = (LinearLayout) pwLogin
				.findViewById(R.id.LL_Login);

		txbLoginName.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));

		txbLoginPass.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));

		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light
				: R.drawable.dropdown_bg_dark);

		tvForgotPassword.setPaintFlags(tvForgotPassword.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		// This key is read here only to preset the checkbox; nothing in this class writes it.
		final boolean rememberLogin = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean(
				getString(R.string.pref_rememberLogin), false);
		// GMAccount is null when no account file was found, in which case both fields start empty.
		if (GMAccount != null)
		{
			txbLoginName.setText(GMAccount.getUsername());
			txbLoginPass.setText(GMAccount.getPassword());
		}

		final Button btnLogIn = (Button) pwLogin.findViewById(R.id.btnLogin);
		final Button btnGuest = (Button) pwLogin.findViewById(R.id.btnGuest);
		final TextView tvReg = (TextView) pwLogin.findViewById(R.id.tvReg);

		btnLogIn.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));
		btnGuest.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));

		tvReg.setPaintFlags(tvReg.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		btnLogIn.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(
						R.color.abs__bright_foreground_disabled_holo_dark));

		btnGuest.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(
						R.color.abs__bright_foreground_disabled_holo_dark));

		final CheckBox CBRememberMe = (CheckBox) pwLogin
				.findViewById(R.id.CBRememberMe);

		CBRememberMe.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));
		CBRememberMe.setChecked(rememberLogin);

		// Closes the login dialog and opens the reset popup with the name typed so far already
		// filled in.
		tvForgotPassword.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				pwLogin.dismiss();
				ShowResetPw_Popup(txbLoginName.getText().toString());
			}
		});
		tvReg.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ShowRegister_Popup();
				pwLogin.dismiss();

			}
		});

		// Guest access opens the request browser with the LOG_IN_GUEST marker instead of a user
		// id.
		btnGuest.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				i.setClass(PreferencesActivity.this,
						RequestBrowserActivity.class);
				i.putExtra("ip", IP);
				i.putExtra("id", id);
				i.putExtra("UIndex", UserIndex);
				i.putExtra("login_id",
						RequestBrowserActivity.LOG_IN_GUEST);
				startActivity(i);

				pwLogin.dismiss();

			}
		});

		btnLogIn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Disabled until the server answers, so a second tap cannot start a second login.
				btnLogIn.setEnabled(false);
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						// The reply list holds a status code at index 1 and, on success, the
						// numeric user id at index 2; a code other than the four checked below
						// shows no message and only re-enables the button.
						final ArrayList<String> status = rc.LoginPrivate(IP,
								txbLoginName.getText().toString(),
								txbLoginPass.getText().toString());
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{

								if (status.get(1).equals(
										RequestConnection.INCORRECT_EMAIL)
										|| status.get(1)
												.equals(RequestConnection.INCORRECT_PASSWORD))
								{
									txbLoginName.setError(getResources()
											.getString(
													R.string.loginUnsuccessful));
									txbLoginName.requestFocus();
								}
								else if (status.get(1).equals(
										RequestConnection.DB_ERROR))
								{
									txbLoginName.setError(getResources()
											.getString(R.string.loginError));
									txbLoginName.requestFocus();
								}
								else if (status.get(1).equals(
										RequestConnection.LOGIN_SUCCESSFUL))
								{
									// The id is kept in the static LOG_IN_USER and also passed as
									// "login_id" to the request browser.
									LOG_IN_USER = Integer.parseInt(status
											.get(2));

									Intent i = new Intent();
									i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									i.setClass(PreferencesActivity.this,
											RequestBrowserActivity.class);
									i.putExtra("ip", IP);
									i.putExtra("id", id);
									i.putExtra("UIndex", UserIndex);
									i.putExtra("login_id",
											Integer.parseInt(status.get(2)));
									startActivity(i);

									pwLogin.dismiss();

								}
								btnLogIn.setEnabled(true);
							}
						});
					}
				}).start();

				// Runs on the UI thread right after the login thread starts, before its answer
				// arrives, so the typed name and password are saved whether or not the login
				// succeeds.
				if (CBRememberMe.isChecked())
				{
					Account acc = new Account();

					acc.setUsername(txbLoginName.getText().toString());
					acc.setPassword(txbLoginPass.getText().toString());
					GMAccount = acc;
					SaveAccount();
				}

			}
		});

		pwLogin.show();
		Window window = pwLogin.getWindow();
		// The size is set on the shown dialog's window, making it screenWidth - 75 pixels wide
		// with its height following the content.
		window.setLayout(screenWidth - 75, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Registration dialog: the email field is checked against the server when its focus changes or
	 * when the keyboard's next action is used, and the register button sends the form on a worker
	 * thread.
	 */
	private void ShowRegister_Popup()
	{
		pwCreateAccount = new Dialog(PreferencesActivity.this);
		pwCreateAccount.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pwCreateAccount.setContentView(R.layout.popup_request_register);
		pwCreateAccount.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final EditText txbLoginName = (EditText) pwCreateAccount
				.findViewById(R.id.txbLoginName);
		final EditText txbLoginPass = (EditText) pwCreateAccount
				.findViewById(R.id.txbLoginPass);
		final EditText txbFirstName = (EditText) pwCreateAccount
				.findViewById(R.id.txbFirstName);
		final EditText txbLastName = (EditText) pwCreateAccount
				.findViewById(R.id.txbLastName);

		final Button btnRegister = (Button) pwCreateAccount
				.findViewById(R.id.btnRegister);

		txbLoginName.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));
		txbLoginPass.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));
		txbFirstName.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));
		txbLastName.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));

		Button btnClose = (Button) pwCreateAccount.findViewById(R.id.btnClose);

		LinearLayout llMain = (LinearLayout) pwCreateAccount
				.findViewById(R.id.llMain);

		btnRegister.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(
						R.color.abs__bright_foreground_disabled_holo_dark));

		btnClose.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(
						R.color.abs__bright_foreground_disabled_holo_dark));

		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light
				: R.drawable.dropdown_bg_dark);

		btnRegister.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));

		btnClose.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));

		// hasFocus is not tested, so a check starts both when the field gains focus and when it
		// loses it.
		txbLoginName.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				final String mail = txbLoginName.getText().toString();
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						// The indicator is sized to 25 by 25 dp using Dip, for example 50 by 50
						// pixels at a density of 2.0.
						final Drawable d = getResources().getDrawable(
								R.drawable.email_check_progress);

						d.setBounds(0, 0, Dip(25), Dip(25));

						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								txbLoginName.setCompoundDrawables(null, null,
										d, null);
								// The cast requires that email_check_progress is an animation
								// drawable; it is stored in the shared field ab so the worker can
								// stop it later.
								ab = (AnimationDrawable) d;
								ab.start();
							}
						});

						String result = new RequestConnection()
								.CheckEmailPrivate(IP, mail);

						try
						{
							// After the server answers, the worker waits one more second before it
							// stops the indicator.
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						ab.stop();

						// A null answer, or any answer other than the two checked, leaves the
						// stopped indicator in place and changes nothing else.
						if (result != null)
						{
							if (result.equals(RequestConnection.NO_EMAIL_FOUND))
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										txbLoginName.setCompoundDrawables(null,
												null, null, null);

									}
								});
							}
							else if (result
									.equals(RequestConnection.EMAIL_EXISTS_IN_DB))
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// A taken address disables the register button, clears the
										// field and shows the not-available error on it.
										btnRegister.setEnabled(false);

										txbLoginName.setText("");
										txbLoginName.setError(getResources()
												.getString(
														R.string.registerEmailNotAvailable));
										txbLoginName.requestFocus();
									}
								});
							}
						}

					}
				}).start();

			}
		});
		// Repeats the focus check when the keyboard's next action is used; returning false in both
		// branches lets the default handling of the action go ahead.
		txbLoginName.setOnEditorActionListener(new OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{

				if (actionId == EditorInfo.IME_ACTION_NEXT)
				{

					final String mail = txbLoginName.getText().toString();
					new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							final Drawable d = getResources().getDrawable(
									R.drawable.email_check_progress);

							d.setBounds(0, 0, Dip(25), Dip(25));

							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									txbLoginName.setCompoundDrawables(null,
											null, d, null);

									ab = (AnimationDrawable) d;
									ab.start();

								}
							});

							String result = new RequestConnection()
									.CheckEmailPrivate(IP, mail);

							try
							{
								Thread.sleep(1000);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}

							ab.stop();

							if (result != null)
							{
								if (result
										.equals(RequestConnection.NO_EMAIL_FOUND))
								{
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											txbLoginName.setCompoundDrawables(
													null, null, null, null);

										}
									});
								}
								else if (result
										.equals(RequestConnection.EMAIL_EXISTS_IN_DB))
								{
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											btnRegister.setEnabled(false);

											txbLoginName.setText("");
											txbLoginName
													.setError(getResources()
															.getString(
																	R.string.registerEmailNotAvailable));
											txbLoginName.requestFocus();
										}
									});
								}
							}

						}
					}).start();
					return false;
				}

				return false;
			}
		});

		btnClose.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				pwCreateAccount.dismiss();

			}
		});
		// The form values are read on the UI thread before the worker starts, so later edits do
		// not change what is sent.
		btnRegister.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				final String mail = txbLoginName.getText().toString();
				final String firstName = txbFirstName.getText().toString();
				final String lastName = txbLastName.getText().toString();
				final String passWord = txbLoginPass.getText().toString();

				new Thread(new Runnable()
				{

					@Override
					public void run()
					{

						// The device id from the starting intent is sent with the new account's
						// details.
						final String result = new RequestConnection()
								.CreatePrivateAccount(IP, mail, firstName,
										lastName, passWord, id);

						if (result != null)
							Log.e(TAG, result);

						// Only ACCOUNT_CREATED closes the dialog; any other non-null answer is
						// only logged and the dialog stays open for another try.
						if (result != null
								&& result.equals(RequestConnection.ACCOUNT_CREATED))
						{
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									pwCreateAccount.dismiss();
								}
							});

						}
					}
				}).start();

			}
		});

		pwCreateAccount.show();
		Window window = pwCreateAccount.getWindow();
		window.setLayout(screenWidth - 75, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Reset popup: it shows a contacting message, calls the server, shows success or failure, and
	 * closes itself two seconds later.
	 */
	private void ShowResetPw_Popup(String username)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_reset_password, null);

		int screenh = screenHeight - 100;
		pwResetPw = new PopupWindow(layout, screenWidth - 75,
				LayoutParams.WRAP_CONTENT, true);
		pwResetPw.setOutsideTouchable(true);
		pwResetPw.setBackgroundDrawable(new BitmapDrawable());
		pwResetPw.showAtLocation(layout, Gravity.CENTER, 0, 0);

		final EditText txbResetName = (EditText) layout
				.findViewById(R.id.txbResetName);
		final TextView tvResetStatus = (TextView) layout
				.findViewById(R.id.tvResetStatus);

		Button btnClose = (Button) layout.findViewById(R.id.btnClose);
		Button btnReset = (Button) layout.findViewById(R.id.btnReset);

		LinearLayout llMain = (LinearLayout) layout.findViewById(R.id.LL_Login);

		btnClose.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(
						R.color.abs__bright_foreground_disabled_holo_dark));

		btnReset.setBackgroundColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.abs__background_holo_light) : getResources()
				.getColor(
						R.color.abs__bright_foreground_disabled_holo_dark));

		llMain.setBackgroundResource(THEME == R.style.AppBaseTheme ? R.drawable.dropdown_bg_light
				: R.drawable.dropdown_bg_dark);

		txbResetName.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));

		tvResetStatus.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));

		btnClose.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));

		btnReset.setTextColor(THEME == R.style.AppBaseTheme ? getResources()
				.getColor(R.color.Black) : getResources()
				.getColor(
						R.color.white));

		// Prefilled with the name from the login dialog, which may be empty.
		txbResetName.setText(username);

		btnClose.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (pwResetPw != null)
					pwResetPw.dismiss();

			}
		});
		btnReset.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				final String mail = txbResetName.getText().toString();
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						// The contacting message is posted before the blocking server call, so it
						// is visible while the call runs.
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								tvResetStatus
										.setText(getResources()
												.getString(
														R.string.requestContactingServer));
							}
						});

						final String result = rc.userForgotPassword(IP, mail);

						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{

								// Only MAIL_SENT counts as success; any other answer shows the
								// unsuccessful message.
								if (result
										.equals(RequestConnection.MAIL_SENT))
								{
									tvResetStatus.setText(getResources()
											.getString(
													R.string.resetPwSuccessful));
								}
								else
								{
									tvResetStatus
											.setText(getResources()
													.getString(
															R.string.resetPwUnsuccessful));
								}
							}
						});

						// The result stays on screen for two seconds before the popup closes; if
						// the sleep is interrupted, the popup stays open.
						try
						{
							Thread.sleep(2000);
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									if (pwResetPw != null)
										pwResetPw.dismiss();
								}
							});
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Converts dp to pixels with the display density and truncates; for example 25 dp at density
	 * 1.5 is 37.5, which becomes 37.
	 */
	private int Dip(int value)
	{
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, r.getDisplayMetrics());
		return (int) px;
	}

	/**
	 * Receives the binder for the bind started in onCreate; mService is null until
	 * onServiceConnected has run.
	 */
	private ServiceConnection mConnection = new ServiceConnection()
	{

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder serviceBinder)
		{
			// The cast to MediaServiceBinder requires the service to return that binder type, as
			// it does for an in-process bind.
			MediaService.MediaServiceBinder binder = (MediaServiceBinder) serviceBinder;
			mService = binder.getService();
		}

		// Leaves mService set, so after a disconnect the clear-cache step still uses the last
		// service object.
		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
		}
	};

	/**
	 * Serialises GMAccount into the app-private file "gmPrivate.cache", replacing any previous
	 * contents; any failure is only printed.
	 */
	private void SaveAccount()
	{
		try
		{
			FileOutputStream fos = openFileOutput("gmPrivate.cache",
					MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(GMAccount);
			oos.flush();
			oos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			e.fillInStackTrace();
		}
	}

	/**
	 * Reads the Account written by SaveAccount; when the file is missing or cannot be read,
	 * GMAccount stays null and the login dialog starts with empty fields.
	 */
	private void LoadAccount()
	{

		try
		{
			FileInputStream fis = openFileInput("gmPrivate.cache");
			ObjectInputStream is = new ObjectInputStream(fis);
			GMAccount = (Account) is.readObject();
			// Logs the loaded user name.
			Log.e(TAG, GMAccount.getUsername());
		}
		catch (FileNotFoundException e)
		{

			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			e.fillInStackTrace();

		}
	}

	/**
	 * This and the following IMediaService callbacks are intentionally empty, since this screen
	 * does not show playback state.
	 */
	@Override
	public void DataCollected()
	{
	}

	@Override
	public void RadioListUpdated()
	{
	}

	@Override
	public void QueueListUpdated()
	{
	}

	@Override
	public void PlaylistUpdated()
	{
	}

	@Override
	public void SongChanged()
	{
	}

	@Override
	public void OnBuffertChange(int progress, int buffer)
	{
	}

	@Override
	public void OnSeekBarUpdating(int progress, int dur)
	{
	}

	@Override
	public void CoverDownloaded()
	{
	}

	@Override
	public void StateChanged()
	{
	}

	@Override
	public void LocalPlaylistsLoaded()
	{
	}

	@Override
	public void UnableToFindLocalPlaylists()
	{
	}

	@Override
	public void UnableToCreateEq()
	{
	}

	@Override
	public void GotDeepSettings()
	{
	}

	@Override
	public void CastServiceConnected()
	{
	}

	@Override
	public void CastButtonVisible(boolean visible)

	{
	}

}
