package com.app.groovemobile.classes;

/**
 * Settings read from the app maker's settings XML (UnCategorizedUtils.getDeapSettingsXML): the
 * server every later maker call goes to, a one-time message and the thresholds of the stats
 * screen.
 */
public class DeepSettings {
	public String IP;
	public String Message;
	public int MessageID;
	public int AndroidStartMin;
	public int AndroidStartMax;
	public int DeviceStartMin;
	public int DeviceStartMax;
	public int AndroidUserMin;
	public int AndroidUserMax;
	public int DeviceUserMin;
	public int DeviceUserMax;
}
