/*
 * Holder of a single color stored as an int.
 */
package com.app.groovemobile.classes;

public class Block {

	int mColor;

	public void setColor(int value){
		mColor = value;
	}
	
	public int getColor(){
		return mColor;
	}
	
}
