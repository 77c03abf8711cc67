/*
 * A serializable equalizer preset: a title and five band levels from ultra-low to ultra-high, each
 * behind a plain getter and setter.
 */
package com.app.groovemobile.classes;

import java.io.Serializable;

/**
 * An equalizer preset: a title and the five band levels on the 0..20 scale, 10 being flat.
 * Written to customEQ.cache.
 */
public class EqValues implements Serializable {

	/**
	 * Fixed so presets already written to customEQ.cache still deserialize; changing it makes
	 * those reads fail.
	 */
	private static final long serialVersionUID = 1L;

	private String mTitle;
	/**
	 * The setters do not clamp these levels, so nothing here keeps them inside 0..20.
	 */
	private double mULow;
	private double mLow;
	private double mMid;
	private double mHigh;
	private double mUHigh;

	public void setTitle(String value) {
		mTitle = value;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setULow(double value) {
		mULow = value;
	}

	public double getULow() {
		return mULow;
	}

	public void setLow(double value) {
		mLow = value;
	}

	public double getLow() {
		return mLow;
	}

	public void setMid(double value) {
		mMid = value;
	}

	public double getMid() {
		return mMid;
	}

	public void setHigh(double value) {
		mHigh = value;
	}

	public double getHigh() {
		return mHigh;
	}

	public void setUHigh(double value) {
		mUHigh = value;
	}

	public double getUHigh() {
		return mUHigh;
	}
}
