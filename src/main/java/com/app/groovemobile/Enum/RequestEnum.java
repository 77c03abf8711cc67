package com.app.groovemobile.Enum;

import android.app.Activity;

/**
 * Result codes of the request screens. They are the platform's, so Back (no setResult) reads as
 * RESULT_CANCEL.
 */
public class RequestEnum {
	public static final int RESULT_OK = Activity.RESULT_OK;
	public static final int RESULT_CANCEL = Activity.RESULT_CANCELED;
}
