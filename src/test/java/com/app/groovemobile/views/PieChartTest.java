package com.app.groovemobile.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.app.groovemobile.classes.PiePiece;
import com.app.groovemobile.listeners.OnDrawCompleteListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PieChartTest {
	private int done;

	/** As StatsActivity fills it: the max grows with each piece added, then the list is built once drawn. */
	@Test
	public void slicesTakeTheirShareInTheirColourAndTheListenerHearsWhenDrawn() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PieChart pie = new PieChart(a);
		a.setContentView(pie, new FrameLayout.LayoutParams(200, 200));
		pie.setOnDrawCompleteListener(new OnDrawCompleteListener() {
			public void OnDrawDone() {
				done++;
			}
		});
		pie.clearPieces();
		int total = 0;
		for (int v : new int[] { 3, 1 }) {
			PiePiece p = new PiePiece();
			p.value = v;
			total += v;
			pie.setMax(total, pie.pieces.size() > 0);
			pie.addPiece(p);
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, done);
		PiePiece big = pie.pieces.get(0), small = pie.pieces.get(1);
		assertNotEquals(big.color, small.color);

		// 3 of 4 from the top clockwise is the first piece, the last quarter the second; the
		// selected piece is pulled out along its middle (up and left for the second)
		pie.setSelectedPiece(1, false);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		final List<float[]> arcs = new ArrayList<float[]>();
		pie.draw(new Canvas() {
			@Override
			public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
				arcs.add(new float[] { start, sweep, paint.getColor(), oval.centerX(), oval.centerY() });
			}
		});
		assertEquals(2, arcs.size());
		assertArrayEquals(new float[] { -90, 270, big.color, 100, 100 }, arcs.get(0), 0.01f);
		assertArrayEquals(new float[] { 180, 90, small.color }, Arrays.copyOf(arcs.get(1), 3), 0.01f);
		assertTrue(arcs.get(1)[3] < 100 && arcs.get(1)[4] < 100);
	}
}
