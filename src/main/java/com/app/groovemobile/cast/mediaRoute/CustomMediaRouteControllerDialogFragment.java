/*
 * Controller dialog fragment that builds a CustomMediaRouteControllerDialog and hands it the
 * chooser-dialog listener stored on the fragment. The listener is passed only when the dialog is
 * created, so it has to be set before the dialog is shown; a later change does not reach a dialog
 * that already exists.
 */
package com.app.groovemobile.cast.mediaRoute;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;

import com.app.groovemobile.listeners.OnChooserDialogCreateListener;

public class CustomMediaRouteControllerDialogFragment extends
		MediaRouteControllerDialogFragment {

	private OnChooserDialogCreateListener mListener;
	
    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        CustomMediaRouteControllerDialog dialog = new CustomMediaRouteControllerDialog(context);
        dialog.setOnChooserDialogCreateListener(mListener);
        return dialog;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Routes through onCreateControllerDialog with the hosting activity, so the custom dialog
        // and its listener are used in place of the default one.
        return onCreateControllerDialog(getActivity(), savedInstanceState);
    }
    
    public void setOnChooserDialogCreateListener(
			OnChooserDialogCreateListener listener) {
		this.mListener = listener; 
	}
    
    public OnChooserDialogCreateListener getOnChooserDialogCreateListener() {
		return mListener;
	}
}
