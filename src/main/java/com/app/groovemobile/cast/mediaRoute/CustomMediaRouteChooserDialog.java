package com.app.groovemobile.cast.mediaRoute;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.media.MediaRouter;
import android.support.v7.mediarouter.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.groovemobile.listeners.OnChooserDialogCreateListener;

import java.util.List;

/**
 * Route chooser that tells its listener when it is created, and shows a volume slider under the
 * list for each listed route with variable volume. Slider moves go to the listener's onVolumeChange.
 */
public class CustomMediaRouteChooserDialog extends MediaRouteChooserDialog {

	private OnChooserDialogCreateListener mListener;
	private LinearLayout mVolumeList;

	public CustomMediaRouteChooserDialog(Context context) {
		super(context);
	}

	public void setOnChooserDialogCreateListener(
			OnChooserDialogCreateListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVolumeList = new LinearLayout(getContext());
		mVolumeList.setOrientation(LinearLayout.VERTICAL);
		View list = findViewById(R.id.mr_chooser_list);
		ViewGroup root = (ViewGroup) list.getParent();
		root.addView(mVolumeList, root.indexOfChild(list) + 1);
		if (mListener != null) {
			mListener.onDialogCreate(this);
		}
	}

	@Override
	public void onFilterRoutes(List<MediaRouter.RouteInfo> routes) {
		super.onFilterRoutes(routes);
		// Called with the routes the list is about to show, each time they change.
		mVolumeList.removeAllViews();
		for (MediaRouter.RouteInfo route : routes) {
			if (route.getVolumeHandling() == MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE) {
				mVolumeList.addView(createVolumeItem(getLayoutInflater(), route, mListener));
			}
		}
	}

	/**
	 * A row with the route's name and a slider at its volume. Moves by the user are passed to the
	 * listener, which sets the route's volume.
	 */
	static View createVolumeItem(LayoutInflater inflater, final MediaRouter.RouteInfo route,
			final OnChooserDialogCreateListener listener) {
		View item = inflater.inflate(R.layout.mr_controller_volume_item, null);
		((TextView) item.findViewById(R.id.mr_name)).setText(route.getName());
		SeekBar slider = (SeekBar) item.findViewById(R.id.mr_volume_slider);
		slider.setMax(route.getVolumeMax());
		slider.setProgress(route.getVolume());
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && listener != null) {
					listener.onVolumeChange(route, progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		return item;
	}
}
