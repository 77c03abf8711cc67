package com.app.groovemobile.classes;

/**
 * One install's usage record from the stats server: its Android version id (see Android), its
 * start-up count and its device name.
 */
public class Stats {
	public int android_id;
	public int startups;
	public String device;
}
