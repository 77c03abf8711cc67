/*
 * Static converters for display and text: dip to pixels for the current screen, milliseconds to
 * m:ss text, and byte counts to short strings with a binary unit.
 */
package com.app.groovemobile.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class Converters {
	/**
	 * Truncates after scaling by density, so 3 dip at density 1.5 gives 4 px, not 5.
	 */
	public static int Dip(int value, Context c){
		 Resources r = c.getResources();
		 float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics());
		 return (int) px;
	}
	
	/**
	 * 125000 ms gives 125 s, then 2 min 5 s, shown as 2:05; above 1000 minutes the result is 0:00.
	 */
	public static String ParseTime(int value){
		int seconds, minutes = 0;
		seconds = value / 1000;
		if (seconds > 59) {
			minutes = seconds / 60;
			seconds = seconds - (minutes * 60);
		}
		if (minutes > 1000) {
			return "0:00";	
		}
		if (seconds < 10) {
			return minutes + ":0" + seconds;
		} else {
			return minutes + ":" + seconds;
		}

	}
	/**
	 * Units step every 1000 of the lower unit and digits are cut, not rounded: 1024000 gives
	 * 0.9765625 Mb, shown as 0.97Mb; negatives stay 0b.
	 */
	public static String FormatDownloadSpeed(double size){
		String s = "0b";
		int KB = 1024;
		int MB = KB * KB;
		int GB = MB * KB;
		String value;
		if (size < KB){
			if (size > -1.0){
				s = size+"b";
			}
		}else if((int)(size / KB) < 1000){
			value = size / KB+"";
			if (value.length() > 3){
				value = value.substring(0,3);
			}
			s = value+"Kb";
		}else if((int)(size / KB) < 100000){
			value = size / MB+"";
			if (value.length() > 4){
				value = value.substring(0,4);
			}
			s = value+"Mb";
		}else if((int)(size / KB) < 10000000){
			value = size / MB / KB+"";
			if (value.length() > 4){
				value = value.substring(0,4);
			}
			s = value+"Gb";
		}else if((int)(size / KB) < 100000000){
			value = size / GB /MB / KB+"";
			if (value.length() > 3){
				value = value.substring(0,3);
			}
			s = value+"Tb";
		}else{
			s = size+"b";
		}
		return s;
		
		
	}

}
