package com.app.groovemobile.views;

import android.content.Context;
import android.support.v7.view.CollapsibleActionView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.app.groovemobile.R;

/**
 * A search action view: a search icon and a query field. The icon opens the field while it is
 * iconified and submits the query once it is open. Its suggestions come from any ListAdapter the
 * caller sets, and drop down under it until dismissed. Text changes and submits go to the
 * OnQueryTextListener, picked suggestions to the OnSuggestionListener.
 */
public class SearchViewCustom extends LinearLayout implements CollapsibleActionView {

	public interface OnQueryTextListener {
		boolean onQueryTextSubmit(String query);

		boolean onQueryTextChange(String newText);
	}

	public interface OnSuggestionListener {
		boolean onSuggestionSelect(int position);

		boolean onSuggestionClick(int position);
	}

	final EditText mQuery;
	final ImageView mIcon;
	final ListPopupWindow mPopup;
	private ListAdapter mAdapter;
	private boolean mIconifiedByDefault = true;
	private OnQueryTextListener mQueryListener;
	private OnSuggestionListener mSuggestionListener;

	public SearchViewCustom(Context context) {
		this(context, null);
	}

	public SearchViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		float dp = getResources().getDisplayMetrics().density;
		mQuery = new EditText(context);
		mQuery.setSingleLine(true);
		mQuery.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mQuery.setMinWidth((int) (180 * dp));
		addView(mQuery, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mIcon = new ImageView(context);
		mIcon.setImageResource(R.drawable.ic_search_inverse);
		mIcon.setPadding((int) (8 * dp), 0, (int) (8 * dp), 0);
		addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		mIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mQuery.getVisibility() != VISIBLE)
					onActionViewExpanded();
				else
					submit();
			}
		});
		mQuery.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mQueryListener != null)
					mQueryListener.onQueryTextChange(s.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});
		mQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				submit();
				return true;
			}
		});
		mQuery.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					dismissSuggestions();
			}
		});

		mPopup = new ListPopupWindow(context);
		mPopup.setAnchorView(this);
		mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mSuggestionListener == null || !mSuggestionListener.onSuggestionClick(position))
					dismissSuggestions();
			}
		});
		mPopup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mSuggestionListener != null)
					mSuggestionListener.onSuggestionSelect(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setIconified(true);
	}

	private void submit() {
		String query = mQuery.getText().toString();
		if (query.length() == 0)
			return;
		if (mQueryListener == null || !mQueryListener.onQueryTextSubmit(query)) {
			dismissSuggestions();
			setImeVisibility(false);
		}
	}

	private void setIconified(boolean iconified) {
		mQuery.setVisibility(iconified ? GONE : VISIBLE);
	}

	private void setImeVisibility(boolean visible) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (visible)
			imm.showSoftInput(mQuery, 0);
		else
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	public void setQueryHint(CharSequence hint) {
		mQuery.setHint(hint);
	}

	public void setQuery(CharSequence query, boolean submit) {
		mQuery.setText(query);
		mQuery.setSelection(mQuery.length());
		if (submit)
			submit();
	}

	public void setIconifiedByDefault(boolean iconified) {
		mIconifiedByDefault = iconified;
		setIconified(iconified);
	}

	public void setOnQueryTextListener(OnQueryTextListener l) {
		mQueryListener = l;
	}

	public void setOnSuggestionListener(OnSuggestionListener l) {
		mSuggestionListener = l;
	}

	/** Shows these suggestions under the view while the query field is open. */
	public void setSuggestionsAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		mPopup.setAdapter(adapter);
		if (adapter != null && adapter.getCount() > 0 && mQuery.getVisibility() == VISIBLE
				&& getWindowToken() != null) {
			mPopup.setWidth(Math.max(getWidth(), (int) (260 * getResources().getDisplayMetrics().density)));
			mPopup.show();
		} else {
			dismissSuggestions();
		}
	}

	public ListAdapter getSuggestionsAdapter() {
		return mAdapter;
	}

	public void dismissSuggestions() {
		mPopup.dismiss();
	}

	@Override
	public void onActionViewExpanded() {
		setIconified(false);
		mQuery.requestFocus();
		setImeVisibility(true);
	}

	@Override
	public void onActionViewCollapsed() {
		dismissSuggestions();
		clearFocus();
		setQuery("", false);
		setIconified(mIconifiedByDefault);
	}
}
