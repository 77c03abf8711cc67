/*
 * Binds MediaService on creation and, once it connects, fills the controls from it and wires their
 * listeners, so no listener touches the service before ShowValues runs. Band and bass bars write
 * to the service only on user moves, so setProgress calls made while showing values do not write
 * back. The preset spinner lists a flat Standard preset plus the service's custom one. Picking one
 * copies it into the service as the selected preset and sends its bands. Save stores a copy of the
 * selected preset as the custom one and rebuilds the list, and mShownPreset tracks the spinner
 * position on both paths.
 */
package com.app.groovemobile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.groovemobile.classes.EqValues;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.utils.EqSeekbarBackgroundDrawer;

import java.util.ArrayList;

/**
 * The equaliser: switches MediaService's Equalizer and BassBoost on and off, moves the five bands
 * (0..20, 10 flat) and the bass boost, and saves the current bands as the custom preset, which can
 * be picked again beside the flat "Standard" one.
 */
public class EqualizerActivity extends Activity {

	/**
	 * Set in onCreate from the theme preference.
	 */
	public static int THEME = R.style.AppBaseTheme;
	private MediaService mService = null;
	private CheckBox ckbEqOn;
	private Spinner spEqPresets;
	private SeekBar sbBassBoost;
	private EditText etEqPresetName;
	/**
	 * Five bands, in the order ULow, Low, Mid, High, UHigh that bands() and copy() use.
	 */
	private SeekBar[] sbBands = new SeekBar[5];
	private ArrayList<EqValues> presets = new ArrayList<EqValues>();
	// The preset the spinner shows; picking it again changes nothing.
	private int mShownPreset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any stored value of five characters, such as the default "Light", picks the light theme.
		// Anything else picks the dark one.
		String mTheme = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.pref_theme_key), "Light");
		THEME = (mTheme.length() == 5) ? R.style.AppBaseTheme : R.style.DarkTheme;
		// The theme is set before super.onCreate and setContentView so that the inflated layout
		// uses it.
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activ_equalizer);
		ckbEqOn = (CheckBox) findViewById(R.id.ckbEqOn);
		spEqPresets = (Spinner) findViewById(R.id.spEqPresets);
		sbBassBoost = (SeekBar) findViewById(R.id.sbBassBoost);
		etEqPresetName = (EditText) findViewById(R.id.etEqPresetName);
		LinearLayout llEqBands = (LinearLayout) findViewById(R.id.llEqBands);
		EqSeekbarBackgroundDrawer drawer = new EqSeekbarBackgroundDrawer(this);
		for (int i = 0; i < sbBands.length; i++) {
			TextView label = new TextView(this);
			label.setText("Band " + (i + 1));
			sbBands[i] = new SeekBar(this);
			// Range 0..20. Progress is passed to the service as it is.
			sbBands[i].setMax(20);
			sbBands[i].setBackgroundDrawable(new BitmapDrawable(getResources(), drawer.getBackground()));
			// Labels and bars interleave from child index 2, so band i's label goes at 2 + 2i and
			// its bar at 3 + 2i: band 0 at 2 and 3, band 4 at 10 and 11. The layout needs at least
			// two children already, or the first insert at index 2 fails.
			llEqBands.addView(label, 2 + 2 * i);
			llEqBands.addView(sbBands[i], 3 + 2 * i);
		}
		Intent intent = new Intent(this, MediaService.class);
		// Bound through the application context, which is also where onDestroy unbinds.
		getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unbindService(mConnection);
		super.onDestroy();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = ((MediaService.MediaServiceBinder) service).getService();
			ShowValues();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mService = null;
		}
	};

	private void ShowValues() {
		// The stored state is set before the listener is attached, so showing it does not write
		// the preference or touch the effects.
		ckbEqOn.setChecked(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getString(R.string.pref_eq_activated), false));
		ckbEqOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
						.putBoolean(getString(R.string.pref_eq_activated), isChecked).commit();
				// Without a player the effects are made with the next one, as the preference says.
				if (isChecked)
					mService.createEqualizerIfNeeded();
				else
					mService.disableEqualizer();
			}
		});
		// Bars get their values before their listeners exist. Later ShowBands calls from the
		// spinner report fromUser false, so they do not write back.
		ShowBands(mService.getSelectedEQ());
		for (int i = 0; i < sbBands.length; i++) {
			// A final copy of i, taken per iteration for the anonymous listener.
			final short band = (short) i;
			sbBands[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser)
						mService.setEqValue(band, (short) progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}
		sbBassBoost.setProgress(mService.getBassBoostSetValue());
		sbBassBoost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// The int form keeps the value for this screen, the short form applies it.
					mService.setBassBoostValue(progress);
					mService.setBassBoostValue((short) progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		ShowPresets();
		spEqPresets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selecting the position already shown, including the one ShowPresets sets,
				// changes nothing.
				if (position == mShownPreset)
					return;
				mShownPreset = position;
				// A copy, so moving the bands later does not change the preset itself.
				EqValues picked = copy(presets.get(position), presets.get(position).getTitle());
				mService.setSelectedEq(picked);
				// Bands are sent in order 0..4, so picking Standard sends 10 five times.
				short[] values = bands(picked);
				for (short band = 0; band < values.length; band++)
					mService.setEqValue(band, values[band]);
				ShowBands(picked);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		((Button) findViewById(R.id.btnEqSave)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = etEqPresetName.getText().toString().trim();
				// A blank name falls back to "Custom". The values come from the service's selected
				// preset.
				EqValues saved = copy(mService.getSelectedEQ(), title.length() == 0 ? "Custom" : title);
				mService.setCustomEQ(saved);
				// The selected preset becomes a separate copy under the saved title, so
				// ShowPresets matches the custom entry by title and shows it.
				mService.setSelectedEq(copy(saved, saved.getTitle()));
				ShowPresets();
			}
		});
	}

	private void ShowBands(EqValues eq) {
		short[] values = bands(eq);
		for (int i = 0; i < sbBands.length; i++)
			sbBands[i].setProgress(values[i]);
	}

	private void ShowPresets() {
		presets.clear();
		EqValues standard = new EqValues();
		standard.setTitle("Standard");
		standard.setULow(10);
		standard.setLow(10);
		standard.setMid(10);
		standard.setHigh(10);
		standard.setUHigh(10);
		presets.add(standard);
		if (mService.getCustomEQ() != null)
			presets.add(mService.getCustomEQ());
		ArrayList<String> titles = new ArrayList<String>();
		// Falls back to position 0, Standard, when no title equals the selected one. If both
		// match, as when the custom preset is titled "Standard", the later index 1 wins.
		mShownPreset = 0;
		for (int i = 0; i < presets.size(); i++) {
			titles.add(presets.get(i).getTitle());
			if (presets.get(i).getTitle().equals(mService.getSelectedEQ().getTitle()))
				mShownPreset = i;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, titles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spEqPresets.setAdapter(adapter);
		spEqPresets.setSelection(mShownPreset, false);
	}

	/**
	 * Values are narrowed to short for the service, and 0..20 fits without loss.
	 */
	private static short[] bands(EqValues eq) {
		return new short[] { (short) eq.getULow(), (short) eq.getLow(), (short) eq.getMid(),
				(short) eq.getHigh(), (short) eq.getUHigh() };
	}

	/**
	 * A fresh object with the given title and the five band values of eq.
	 */
	private static EqValues copy(EqValues eq, String title) {
		EqValues c = new EqValues();
		c.setTitle(title);
		c.setULow(eq.getULow());
		c.setLow(eq.getLow());
		c.setMid(eq.getMid());
		c.setHigh(eq.getHigh());
		c.setUHigh(eq.getUHigh());
		return c;
	}
}
