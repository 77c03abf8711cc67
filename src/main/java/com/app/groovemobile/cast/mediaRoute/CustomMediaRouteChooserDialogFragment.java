/*
 * Replaces the library chooser dialog with CustomMediaRouteChooserDialog and gives it the listener
 * held here.
 */
package com.app.groovemobile.cast.mediaRoute;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.app.MediaRouteChooserDialogFragment;

import com.app.groovemobile.listeners.OnChooserDialogCreateListener;

/**
 * Chooser dialog fragment that builds a CustomMediaRouteChooserDialog and hands it the listener.
 */
public class CustomMediaRouteChooserDialogFragment extends
		MediaRouteChooserDialogFragment {

	private OnChooserDialogCreateListener mListener;

	@Override
	public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
		CustomMediaRouteChooserDialog dialog = new CustomMediaRouteChooserDialog(context);
		// The listener is copied when the dialog is built. A later call to
		// setOnChooserDialogCreateListener does not reach a dialog that already exists.
		dialog.setOnChooserDialogCreateListener(mListener);
		return dialog;
	}

	/**
	 * This must be called before the dialog is created to take effect. Null is allowed, because
	 * the dialog checks for it.
	 */
	public void setOnChooserDialogCreateListener(
			OnChooserDialogCreateListener listener) {
		this.mListener = listener;
	}
}
