/*
 * Paints an equalizer slider background into a new 230 by 40 dip bitmap: a rounded gray shadow
 * bar, then gray tick marks, then a narrower dark gray track drawn last so it covers the ticks
 * where they cross. Every coordinate goes through Dip, so the picture scales with density.
 */
package com.app.groovemobile.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

public class EqSeekbarBackgroundDrawer {
	private Context context;
	private String TAG = "EqSeekbarBackgroundDrawer";

	public EqSeekbarBackgroundDrawer(Context c) {
		this.context = c;
	}

	private int Dip(int value) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, r.getDisplayMetrics());
		return (int) px;
	}

	public Bitmap getBackground() {
		Bitmap bmp;
		final Canvas c = new Canvas();
		Paint p = new Paint();
		bmp = Bitmap.createBitmap(Dip(230), Dip(40), Bitmap.Config.ARGB_8888);

		c.setBitmap(bmp);

		// Shifts the loop's ticks 5 dip right, in line with the first tick at 5 dip.
		int spicing = Dip(5);

		p.setColor(Color.GRAY);;
		p.setStrokeWidth(Dip(12));
		// This draws the Shadow
		c.drawLine(Dip(8), Dip(20), Dip(223), Dip(20), p);
		c.drawCircle(Dip(8), Dip(20), Dip(6), p);
		c.drawCircle(Dip(223), Dip(20), Dip(6), p);
		p.setStrokeWidth(Dip(1));

		c.drawLine(Dip(5), 0, Dip(5), Dip(40), p);
		// i runs 22 to 220 in steps of 22: i = 110 gives a 2 dip thick full-height centre tick at
		// about 115 dip, i = 220 a full-height end tick, the rest span 5 to 35 dip.
		for (int i = 22; i < 223; i += 22) {
			if (i == 110) {
				p.setStrokeWidth(Dip(2));
				c.drawLine(Dip(i) + spicing, 0, Dip(i) + spicing, Dip(40), p);
				p.setStrokeWidth(Dip(1));
			} else if (i == 220) {
				c.drawLine(Dip(i) + spicing, 0, Dip(i) + spicing, Dip(40), p);
			} else {
				c.drawLine(Dip(i) + spicing, Dip(5), Dip(i) + spicing, Dip(35),
						p);
			}
		}

		// A fresh Paint, so the track starts from default settings.
		p = new Paint();
		p.setColor(Color.DKGRAY);
		p.setStrokeWidth(Dip(8));
		// Draws the inner track
		c.drawLine(Dip(8), Dip(20), Dip(223), Dip(20), p);
		c.drawCircle(Dip(8), Dip(20), Dip(4), p);
		c.drawCircle(Dip(223), Dip(20), Dip(4), p);
		return bmp;
	}

}
