/*
 * Media route action provider whose visibility is set by the app rather than worked out by the
 * superclass; it starts hidden.
 */
package com.app.groovemobile.cast.mediaRoute;

import android.content.Context;
import android.support.v7.app.MediaRouteActionProvider;

public class CustomMediaRouteActionProvider extends MediaRouteActionProvider{

	private boolean visible = false;
	
    public CustomMediaRouteActionProvider(Context context) {
        super(context);
    }

    
	@Override
	public boolean isVisible() {
		return visible;
	}
	
    public void setVisible(boolean value) {
        visible = value;
        // refreshVisibility makes the menu read isVisible again after the flag changes.
        refreshVisibility();
    }
}
