package com.app.groovemobile.views;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.groovemobile.classes.PiePiece;
import com.app.groovemobile.listeners.OnDrawCompleteListener;

/**
 * A pie chart of PiePieces: each piece gets a slice of value / max of the circle, clockwise from
 * the top, in a colour the chart gives it when it is added. The slices grow in; when they are
 * whole the OnDrawCompleteListener is told. The selected piece is drawn pulled out of the pie.
 * setMax may be called from any thread; the other calls belong on the UI thread.
 */
public class PieChart extends View {

	private static final int[] COLORS = { 0xff33b5e5, 0xffff8800, 0xff99cc00, 0xffaa66cc,
			0xffff4444, 0xff0099cc, 0xffffbb33, 0xff669900, 0xff9933cc, 0xffcc0000 };
	private static final int STEPS = 10;
	private static final long STEP_MS = 40;

	public ArrayList<PiePiece> pieces = new ArrayList<PiePiece>();
	private volatile int mMax;
	private int mSelected = -1;
	int grow = STEPS;
	int pull = STEPS;
	private boolean growing;
	private OnDrawCompleteListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	private final Runnable mTick = new Runnable() {
		public void run() {
			if (grow < STEPS)
				grow++;
			if (pull < STEPS)
				pull++;
			invalidate();
			if (grow < STEPS || pull < STEPS)
				postDelayed(this, STEP_MS);
			else if (growing) {
				growing = false;
				if (mListener != null)
					mListener.OnDrawDone();
			}
		}
	};

	private final Runnable mRestart = new Runnable() {
		public void run() {
			grow = 0;
			growing = true;
			removeCallbacks(mTick);
			post(mTick);
		}
	};

	public PieChart(Context context) {
		this(context, null);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawCompleteListener(OnDrawCompleteListener l) {
		mListener = l;
	}

	/**
	 * Sets the value of the whole circle. Unless keep is true (the chart already holds pieces
	 * and goes on growing), the slices grow in again from nothing.
	 */
	public void setMax(int max, boolean keep) {
		mMax = max;
		if (!keep)
			post(mRestart);
		postInvalidate();
	}

	public void addPiece(PiePiece piece) {
		piece.color = COLORS[pieces.size() % COLORS.length];
		pieces.add(piece);
		invalidate();
	}

	public void clearPieces() {
		pieces.clear();
		mSelected = -1;
		invalidate();
	}

	public void setSelectedPiece(int position, boolean animate) {
		mSelected = position;
		pull = animate ? 0 : STEPS;
		removeCallbacks(mTick);
		post(mTick);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int max = mMax;
		if (max <= 0)
			return;
		float r = Math.min(getWidth(), getHeight()) / 2f * 0.85f;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float start = -90;
		for (int i = 0; i < pieces.size(); i++) {
			PiePiece p = pieces.get(i);
			float sweep = 360f * p.value / max * grow / STEPS;
			float dx = 0, dy = 0;
			if (i == mSelected) {
				double mid = Math.toRadians(start + sweep / 2);
				dx = (float) Math.cos(mid) * r * 0.15f * pull / STEPS;
				dy = (float) Math.sin(mid) * r * 0.15f * pull / STEPS;
			}
			mOval.set(cx - r + dx, cy - r + dy, cx + r + dx, cy + r + dy);
			mPaint.setColor(p.color);
			canvas.drawArc(mOval, start, sweep, true, mPaint);
			start += sweep;
		}
	}
}
