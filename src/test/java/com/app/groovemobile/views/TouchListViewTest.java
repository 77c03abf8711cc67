/*
 * Inflates the songs screen and backs its TouchListView with an adapter over songs. A DropListener
 * moves the dropped song to its new place. Row 0 is then dragged to row 2 twice: first with
 * reorganizing on, so the grabbers show, and then with it off, when the list must stay as it was.
 */
package com.app.groovemobile.views;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.groovemobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TouchListViewTest {
	/**
	 * A mutable copy, because drop removes and inserts and a bare Arrays.asList list has a fixed
	 * size.
	 */
	private final List<String> songs = new ArrayList<String>(Arrays.asList("A", "B", "C", "D"));

	/**
	 * As the songs screen uses it (frag_songs, list_item rows showing their grabber while
	 * reorganizing, and a drop listener that moves the song): a row dragged by its grabber is
	 * moved; without reorganizing, the same drag moves nothing.
	 */
	@Test
	public void aRowDraggedByItsGrabberMovesOnlyWhileReorganizing() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		View screen = LayoutInflater.from(a).inflate(R.layout.frag_songs, null);
		a.setContentView(screen);
		final TouchListView list = (TouchListView) screen.findViewById(R.id.list);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(a, R.layout.list_item, songs) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				if (row == null)
					row = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
				((TextView) row.findViewById(R.id.tvTitle)).setText(getItem(position));
				// The grabber's visibility is set only when a row is bound. Each flag change is
				// therefore followed by notifyDataSetChanged and a looper idle before a drag.
				row.findViewById(R.id.imgReorder).setVisibility(list.getIsReorganizeEnabled() ? View.VISIBLE : View.GONE);
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setDropListener(new TouchListView.DropListener() {
			public void drop(int from, int to) {
				// The song is read before removal because from indexes the list as it stands. For
				// example, drop(0, 2) on [A, B, C, D] removes A, leaving [B, C, D], then inserts
				// it at 2, giving [B, C, A, D].
				String song = adapter.getItem(from);
				songs.remove(song);
				songs.add(to, song);
				adapter.notifyDataSetChanged();
			}
		});

		list.setIsReorganizeEnabled(true);
		adapter.notifyDataSetChanged();
		ShadowLooper.idleMainLooper();
		drag(list, 0, 2);
		assertEquals("[B, C, A, D]", songs.toString());

		list.setIsReorganizeEnabled(false);
		adapter.notifyDataSetChanged();
		ShadowLooper.idleMainLooper();
		drag(list, 0, 2);
		assertEquals("[B, C, A, D]", songs.toString());
	}

	/** Presses row from's grabber (or where it would be), moves to the middle of row to, lets go. */
	private static void drag(TouchListView list, int from, int to) {
		// getChildAt counts visible children, which match adapter positions only while the list is
		// at its top, as it is here.
		View row = list.getChildAt(from);
		View grabber = row.findViewById(R.id.imgReorder);
		Rect r = new Rect(0, 0, grabber.getWidth(), grabber.getHeight());
		// When the grabber is hidden, the row's own offset is used, so x still falls at the row's
		// left edge, where the grabber would be.
		list.offsetDescendantRectToMyCoords(grabber.getVisibility() == View.VISIBLE ? grabber : row, r);
		// x is 5 px inside the left of that rect; y is the middle of the row.
		float x = r.left + 5, y = row.getTop() + row.getHeight() / 2f;
		float toY = list.getChildAt(to).getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The gesture is a press, a move halfway, a move to the target and a release. With 100 px
		// rows, dragging row 0 to row 2 presses at y 50, moves to 150 and then to 250, and lets go
		// at 250.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, (y + toY) / 2 },
				{ MotionEvent.ACTION_MOVE, toY }, { MotionEvent.ACTION_UP, toY } }) {
			MotionEvent m = MotionEvent.obtain(t, t, (int) e[0], x, e[1], 0);
			list.dispatchTouchEvent(m);
			m.recycle();
		}
		// Runs any work posted during the gesture before the caller checks the song order.
		ShadowLooper.idleMainLooper();
	}
}
