package com.app.groovemobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

/**
 * A seek bar drawn as an arc of 270 degrees, open at the bottom. It shows the played part and the
 * buffered (secondary) part, and a touch on it seeks to the value under the finger. The listener
 * is a SeekBar.OnSeekBarChangeListener; this view is no SeekBar, so its callbacks get null for
 * the bar.
 */
public class Arcen extends View {

	private static final float START = 135f;
	private static final float SWEEP = 270f;

	private int mMax = 100;
	private int mProcess;
	private int mSecondary;
	private boolean mTracking;
	private SeekBar.OnSeekBarChangeListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public Arcen(Context context) {
		this(context, null);
	}

	public Arcen(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
		mListener = l;
	}

	public void setMaxValue(int max) {
		mMax = Math.max(max, 0);
		invalidate();
	}

	public void setProcess(int value) {
		setValue(value, false);
	}

	public void setSecondaryProcess(int value) {
		mSecondary = Math.max(0, Math.min(value, mMax));
		invalidate();
	}

	private void setValue(int value, boolean fromUser) {
		value = Math.max(0, Math.min(value, mMax));
		if (value == mProcess)
			return;
		mProcess = value;
		invalidate();
		if (mListener != null)
			mListener.onProgressChanged(null, value, fromUser);
	}

	/** The value under a point, from its angle around the centre; past the ends it takes the nearer end. */
	private int valueAt(float x, float y) {
		double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
		double along = ((angle - START) % 360 + 360) % 360;
		if (along > SWEEP)
			along = along > SWEEP + (360 - SWEEP) / 2 ? 0 : SWEEP;
		return (int) Math.round(along / SWEEP * mMax);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTracking = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			if (mListener != null)
				mListener.onStartTrackingTouch(null);
			setValue(valueAt(event.getX(), event.getY()), true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mTracking)
				setValue(valueAt(event.getX(), event.getY()), true);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTracking) {
				mTracking = false;
				if (mListener != null)
					mListener.onStopTrackingTouch(null);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 14f;
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		mOval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(0xff9e9e9e);
		canvas.drawArc(mOval, START, SWEEP, false, mPaint);
		if (mMax > 0) {
			mPaint.setColor(0xff90caf9);
			canvas.drawArc(mOval, START, SWEEP * mSecondary / mMax, false, mPaint);
			mPaint.setColor(0xff1e88e5);
			canvas.drawArc(mOval, START, SWEEP * mProcess / mMax, false, mPaint);
		}
	}
}
