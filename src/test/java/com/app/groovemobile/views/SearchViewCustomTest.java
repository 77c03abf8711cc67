/*
 * Two Robolectric tests. The first inflates R.menu.main into a support PopupMenu and checks the
 * types of its action views and action provider. The second wires query and suggestion listeners
 * onto a SearchViewCustom and drives its mIcon, mQuery and mPopup fields directly. It then
 * compares the ordered log of listener calls in heard with the expected one.
 */
package com.app.groovemobile.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.groovemobile.R;
import com.app.groovemobile.cast.mediaRoute.CustomMediaRouteActionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchViewCustomTest {
	/**
	 * The last assertion compares this list's toString, so both the entries and their order
	 * matter.
	 */
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Kept as a field so the anonymous listeners can call back into the view under test.
	 */
	private SearchViewCustom search;

	/** menu/main gives the screens the action views and provider they cast its items to. */
	@Test
	public void theMainMenuHoldsTheActionViewsTheScreensCast() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The anchor view is needed only by the constructor; the popup itself is never shown here.
		PopupMenu popup = new PopupMenu(a, new View(a));
		popup.inflate(R.menu.main);
		Menu menu = popup.getMenu();
		assertTrue(MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) instanceof SearchViewCustom);
		assertTrue(MenuItemCompat.getActionView(menu.findItem(R.id.action_settings)) instanceof ImageView);
		assertTrue(MenuItemCompat.getActionView(menu.findItem(R.id.action_rightToggle)) instanceof LinearLayout);
		assertTrue(MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item)) instanceof CustomMediaRouteActionProvider);
	}

	/**
	 * As the screens set it up: collapsed, it opens on its icon; typing and submitting reach the
	 * query listener, and a suggestion picked from the adapter the screen gives reaches the
	 * suggestion listener, which reads it back from the adapter and dismisses the list.
	 */
	@Test
	public void handsQueriesAndPickedSuggestionsToItsListeners() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		search = new SearchViewCustom(a);
		a.setContentView(search, new FrameLayout.LayoutParams(300, 60));
		search.setQueryHint("Search");
		search.setOnQueryTextListener(new SearchViewCustom.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				heard.add("submit " + query);
				search.dismissSuggestions();
				return true;
			}

			public boolean onQueryTextChange(String newText) {
				heard.add("change " + newText);
				return false;
			}
		});
		search.setOnSuggestionListener(new SearchViewCustom.OnSuggestionListener() {
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			public boolean onSuggestionClick(int position) {
				heard.add("picked " + search.getSuggestionsAdapter().getItem(position));
				search.dismissSuggestions();
				return true;
			}
		});
		search.setIconifiedByDefault(true);
		// With iconified-by-default set, collapsing should hide the query field. The looper is
		// idled so posted work runs before the GONE check.
		search.onActionViewCollapsed();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, search.mQuery.getVisibility());

		search.mIcon.performClick();
		assertEquals(View.VISIBLE, search.mQuery.getVisibility());
		// The expected log has an empty change entry before this one. The submit entry after it
		// comes from IME_ACTION_SEARCH on the next line.
		search.mQuery.setText("abba");
		search.mQuery.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		// Nothing else runs between this call and the isShowing check, so setting the adapter is
		// what must open the popup. Position 2 of this adapter is "SOS", which the click listener
		// reads back.
		search.setSuggestionsAdapter(new ArrayAdapter<String>(a, R.layout.suggestion_item, R.id.tvName,
				new String[] { "Songs", "Waterloo", "SOS" }));
		assertTrue(search.mPopup.isShowing());
		// This must reach onSuggestionClick(2), whose dismissSuggestions call closes the popup
		// checked next.
		search.mPopup.performItemClick(2);
		assertFalse(search.mPopup.isShowing());
		assertEquals("[change , change abba, submit abba, picked SOS]", heard.toString());
	}
}
