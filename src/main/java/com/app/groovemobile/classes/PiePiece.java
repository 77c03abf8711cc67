package com.app.groovemobile.classes;

/**
 * One slice of a PieChart: its label, its value, and the colour the chart gives it when the
 * piece is added.
 */
public class PiePiece {

	public String Text;
	public int value;
	public int color;

}
