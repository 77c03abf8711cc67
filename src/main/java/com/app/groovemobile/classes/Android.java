/*
 * Plain holder of a public id and name.
 */
package com.app.groovemobile.classes;

public class Android {
	
 public int id;
 public String name;
 
}
