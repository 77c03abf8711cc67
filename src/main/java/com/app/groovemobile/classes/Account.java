/*
 * Serializable holder for a username and password with plain setters and getters; values are
 * stored unchecked and stay null until set.
 */
package com.app.groovemobile.classes;

import java.io.Serializable;

public class Account implements Serializable{

	private String m_Username;
    private String m_Password;
    
    public void setUsername(String value){
		m_Username = value;
	}
	
    public void setPassword(String value){
		m_Password = value;
	}
    
    public String getUsername(){
		return m_Username;
	}
	
    public String getPassword(){
		return m_Password;
	}
}
