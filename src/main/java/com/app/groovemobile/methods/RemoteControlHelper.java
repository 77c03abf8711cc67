package com.app.groovemobile.methods;

import android.media.AudioManager;

/**
 * Registers a RemoteControlClientCompat with the AudioManager, so the lock screen shows it.
 */
@SuppressWarnings("deprecation")
public class RemoteControlHelper {

	public static void registerRemoteControlClient(AudioManager audioManager,
			RemoteControlClientCompat remoteControlClient) {
		audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClientObject());
	}
}
