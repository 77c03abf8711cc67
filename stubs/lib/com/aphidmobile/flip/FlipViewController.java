// Stand-in for android-flip's FlipViewController (served by no registry): a view that shows its
// adapter's item at the selected position and moves to another one on setSelection. It draws no
// page-flip animation; the bitmap format and the animation direction are only kept.
package com.aphidmobile.flip;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlipViewController extends FrameLayout {
	private Adapter adapter;
	private int selected;
	private boolean flipByTouchEnabled = true;
	private boolean animateNext = true;
	private Bitmap.Config animationBitmapFormat = Bitmap.Config.ARGB_8888;

	public FlipViewController(Context context) {
		super(context);
	}

	public FlipViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void setAnimationBitmapFormat(Bitmap.Config format) {
		animationBitmapFormat = format;
	}

	public void setFlipByTouchEnabled(boolean enabled) {
		flipByTouchEnabled = enabled;
	}

	public void setAnimateNext(boolean next) {
		animateNext = next;
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		setSelection(0);
	}

	public int getSelectedItemPosition() {
		return selected;
	}

	public void setSelection(int position) {
		selected = position;
		removeAllViews();
		if (adapter != null && position >= 0 && position < adapter.getCount())
			addView(adapter.getView(position, null, this));
	}
}
