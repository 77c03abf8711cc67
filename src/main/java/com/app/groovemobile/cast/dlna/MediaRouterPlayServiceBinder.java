/*
 * Binder returned by MediaRouterPlayService.onBind, letting a bound client reach the service
 * instance.
 */
package com.app.groovemobile.cast.dlna;

import android.os.Binder;

public class MediaRouterPlayServiceBinder extends Binder{

	MediaRouterPlayService mService;
	
	public MediaRouterPlayServiceBinder (MediaRouterPlayService service)
	{	mService = service;
	
	}
	
	public MediaRouterPlayService getService() {
		
		return mService;
	}
	
	
	
}
