/*
 * Dialog factory that makes the custom chooser and controller fragments and gives each the one
 * listener stored here. Each call builds a new fragment that receives the listener held at that
 * moment, so setOnChooserDialogCreateListener has to be called before the router asks for dialogs;
 * fragments made earlier keep the value they were given.
 */
package com.app.groovemobile.cast.mediaRoute;

import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

import com.app.groovemobile.listeners.OnChooserDialogCreateListener;

public class CustomMediaRouteDialogFactory extends MediaRouteDialogFactory {
	
	private OnChooserDialogCreateListener mListener;
	
	@Override
	public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
		CustomMediaRouteChooserDialogFragment dialog = new CustomMediaRouteChooserDialogFragment();
		dialog.setOnChooserDialogCreateListener(mListener);
		return dialog;
	}
	
	@Override
	public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
		CustomMediaRouteControllerDialogFragment dialog = new CustomMediaRouteControllerDialogFragment();
		dialog.setOnChooserDialogCreateListener(mListener);
		return dialog;
	}
	
	public void setOnChooserDialogCreateListener(
			OnChooserDialogCreateListener listener) {
		this.mListener = listener; 
	}
    
    public OnChooserDialogCreateListener getOnChooserDialogCreateListener() {
		return mListener;
	}
};
