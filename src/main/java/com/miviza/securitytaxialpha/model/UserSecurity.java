package com.miviza.securitytaxialpha.model;

import java.io.Serializable;

/**
 * A user of the app as favorites, search results and monitors show it.
 */
public class UserSecurity implements Serializable {

	/**
	 * Instances travel as an Intent extra, so this id must stay fixed while sender and receiver
	 * share the class.
	 */
	private static final long serialVersionUID = 1L;

	int id;
	String email;
	String fullName;
	/**
	 * True when the user is already among the favorites (search results).
	 */
	boolean selected = false;

	public UserSecurity(int id, String email, String fullName){
		this.id = id;
		this.email = email;
		this.fullName = fullName;
	}

	/**
	 * Only the name is known, as in the socket's list of monitors.
	 */
	public UserSecurity(String fullName){
		// id stays 0 and email null.
		this.fullName = fullName;
	}

	public int getId(){
		return this.id;
	}

	public String getEmail(){
		return this.email;
	}

	public String getFullName(){
		return this.fullName;
	}

	public boolean isSelected(){
		return this.selected;
	}

	/**
	 * Search marks users that are already favorites; the check box shows it.
	 */
	public void setSelected(boolean selected){
		this.selected = selected;
	}
}
