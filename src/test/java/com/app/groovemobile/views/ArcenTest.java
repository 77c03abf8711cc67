package com.app.groovemobile.views;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ArcenTest {
	private final List<String> heard = new ArrayList<String>();

	/** As the player uses it: the service's position is shown, a touch on the arc seeks to the value under it. */
	@Test
	public void aTouchSeeksToTheValueUnderItsAngle() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Arcen arc = new Arcen(a);
		a.setContentView(arc, new FrameLayout.LayoutParams(200, 200));
		ShadowLooper.idleMainLooper();
		arc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar s) {
				heard.add("start");
			}

			public void onProgressChanged(SeekBar s, int value, boolean fromUser) {
				heard.add(value + (fromUser ? " user" : ""));
			}

			public void onStopTrackingTouch(SeekBar s) {
				heard.add("stop");
			}
		});
		arc.setMaxValue(1000);
		arc.setProcess(100);
		touch(arc, MotionEvent.ACTION_DOWN, 100, 10); // top: half way along the 270 degrees
		touch(arc, MotionEvent.ACTION_MOVE, 190, 100); // right: 225 of 270 degrees
		touch(arc, MotionEvent.ACTION_MOVE, 110, 190); // in the gap at the bottom, near the end
		touch(arc, MotionEvent.ACTION_MOVE, 90, 190); // in the gap, near the start
		touch(arc, MotionEvent.ACTION_UP, 90, 190);
		assertEquals("[100, start, 500 user, 833 user, 1000 user, 0 user, stop]", heard.toString());
	}

	private static void touch(Arcen arc, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		arc.dispatchTouchEvent(e);
		e.recycle();
	}
}
