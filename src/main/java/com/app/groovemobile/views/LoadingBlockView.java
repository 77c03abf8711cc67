package com.app.groovemobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.app.groovemobile.classes.Block;

/**
 * A loading indicator: a row of blocks in which one lit block moves. In CONTINUES mode it runs
 * from left to right and starts again at the left; in PINGPONG mode it goes back and forth.
 */
public class LoadingBlockView extends View {

	public enum Mode { CONTINUES, PINGPONG }

	private static final int COUNT = 5;
	private static final long STEP_MS = 120;
	private static final int LIT = 0xff33b5e5;
	private static final int DIM = 0xff9e9e9e;

	final Block[] blocks = new Block[COUNT];
	int lit;
	private int direction = 1;
	private Mode mMode;
	private final Paint mPaint = new Paint();

	private final Runnable mStep = new Runnable() {
		public void run() {
			if (mMode == Mode.PINGPONG && (lit + direction < 0 || lit + direction >= COUNT))
				direction = -direction;
			light(mMode == Mode.CONTINUES ? (lit + 1) % COUNT : lit + direction);
			postDelayed(this, STEP_MS);
		}
	};

	public LoadingBlockView(Context context) {
		this(context, null);
	}

	public LoadingBlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < COUNT; i++)
			blocks[i] = new Block();
		light(0);
	}

	/** Starts the animation in the given mode from the first block. */
	public void setMode(Mode mode) {
		removeCallbacks(mStep);
		mMode = mode;
		direction = 1;
		light(0);
		postDelayed(mStep, STEP_MS);
	}

	public void Stop() {
		removeCallbacks(mStep);
	}

	private void light(int index) {
		lit = index;
		for (int i = 0; i < COUNT; i++)
			blocks[i].setColor(i == index ? LIT : DIM);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() / (float) COUNT;
		float gap = w / 5;
		for (int i = 0; i < COUNT; i++) {
			mPaint.setColor(blocks[i].getColor());
			canvas.drawRect(i * w + gap / 2, 0, (i + 1) * w - gap / 2, getHeight(), mPaint);
		}
	}
}
