package com.app.groovemobile.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.app.groovemobile.R;

/**
 * A ListView whose rows can be dragged to a new place while reorganizing is on. A drag starts on
 * a row's visible grabber (the view R.id.imgReorder); the row follows the finger, and where it is
 * let go the DropListener is told drop(from, to). With reorganizing off it is a plain ListView.
 */
public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private boolean mReorganize;
	private View mDragView;
	private int mFrom = INVALID_POSITION;
	private int mTo;
	private float mStartY;
	private final Rect mRect = new Rect();

	public TouchListView(Context context) {
		super(context);
	}

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setIsReorganizeEnabled(boolean enabled) {
		mReorganize = enabled;
	}

	public boolean getIsReorganizeEnabled() {
		return mReorganize;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mReorganize && mDropListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX(), y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				View grabber = row.findViewById(R.id.imgReorder);
				if (grabber != null && grabber.getVisibility() == VISIBLE) {
					grabber.getDrawingRect(mRect);
					offsetDescendantRectToMyCoords(grabber, mRect);
					if (mRect.contains(x, y)) {
						mFrom = mTo = position;
						mDragView = row;
						mStartY = y;
						row.setAlpha(0.6f);
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** The position of the row laid out under y (not moved by the drag), or the nearer end row. */
	private int rowAt(int y) {
		int i = 0;
		while (i < getChildCount() - 1 && y >= getChildAt(i).getBottom())
			i++;
		return getFirstVisiblePosition() + i;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragView == null)
			return super.onTouchEvent(ev);
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDragView.setTranslationY(y - mStartY);
			mTo = rowAt(y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragView.setTranslationY(0);
			mDragView.setAlpha(1f);
			mDragView = null;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && mTo != mFrom)
				mDropListener.drop(mFrom, mTo);
			break;
		}
		return true;
	}
}
