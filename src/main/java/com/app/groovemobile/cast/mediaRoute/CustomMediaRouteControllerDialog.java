package com.app.groovemobile.cast.mediaRoute;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.media.MediaRouter;
import android.view.View;

import com.app.groovemobile.listeners.OnChooserDialogCreateListener;

/**
 * Controller dialog of the selected route whose volume slider passes the user's moves to the
 * listener's onVolumeChange, as the chooser's sliders do. It replaces the library's own slider.
 */
public class CustomMediaRouteControllerDialog extends MediaRouteControllerDialog {

	private OnChooserDialogCreateListener mListener;

	public CustomMediaRouteControllerDialog(Context context) {
		super(context);
		setVolumeControlEnabled(false);
	}

	public void setOnChooserDialogCreateListener(
			OnChooserDialogCreateListener listener) {
		this.mListener = listener;
	}

	@Override
	public View onCreateMediaControlView(Bundle savedInstanceState) {
		if (getRoute().getVolumeHandling() != MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE) {
			return null;
		}
		return CustomMediaRouteChooserDialog.createVolumeItem(getLayoutInflater(), getRoute(),
				mListener);
	}
}
