package com.app.groovemobile.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

/**
 * A ListPreference whose dialog shows a second, smaller line under each entry (its subtitle).
 * Picking an entry stores its entry value.
 */
public class TwoLinesListPreference extends ListPreference {

	private CharSequence[] mSubtitles;
	private int mClicked = -1;

	public TwoLinesListPreference(Context context) {
		super(context);
	}

	public TwoLinesListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEntriesSubtitles(CharSequence[] subtitles) {
		mSubtitles = subtitles;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries();
		if (entries == null || getEntryValues() == null)
			throw new IllegalStateException("TwoLinesListPreference requires entries and entry values.");
		CharSequence[] rows = new CharSequence[entries.length];
		for (int i = 0; i < entries.length; i++) {
			SpannableStringBuilder row = new SpannableStringBuilder(entries[i]);
			if (mSubtitles != null && i < mSubtitles.length && mSubtitles[i] != null) {
				int start = row.length() + 1;
				row.append('\n').append(mSubtitles[i]);
				row.setSpan(new RelativeSizeSpan(0.75f), start, row.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			rows[i] = row;
		}
		mClicked = findIndexOfValue(getValue());
		builder.setSingleChoiceItems(new ArrayAdapter<CharSequence>(getContext(),
				android.R.layout.simple_list_item_single_choice, rows), mClicked,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mClicked = which;
						TwoLinesListPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(null, null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult && mClicked >= 0) {
			String value = getEntryValues()[mClicked].toString();
			if (callChangeListener(value))
				setValue(value);
		}
	}
}
