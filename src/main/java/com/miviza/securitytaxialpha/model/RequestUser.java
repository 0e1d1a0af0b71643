/*
 * Serializable record of one monitoring request. It is built from the server's request list and
 * read back with getSerializableExtra when a socket service starts. The three-argument constructor
 * leaves telephone and cabId as empty strings, and cabId is the only field that can change after
 * construction.
 */
package com.miviza.securitytaxialpha.model;

import java.io.Serializable;

public class RequestUser implements Serializable {

	private static final long serialVersionUID = 1L;
	
	String email;
	String fullName;
	String tokenRoute;
	/**
	 * These defaults hold only for the three-argument constructor; the five-argument one
	 * overwrites both with whatever it is given.
	 */
	String telephone ="";
	String cabId = "";

	public RequestUser(String email, String fullName, String tokenRoute){
		this.email = email;
		this.fullName = fullName;
		this.tokenRoute = tokenRoute;
	}

	public RequestUser(String email, String fullName, String tokenRoute, String telephone, String cabId){
		this.email = email;
		this.fullName = fullName;
		this.tokenRoute = tokenRoute;
		this.telephone = telephone;
		this.cabId = cabId;
	}

	public String getEmail(){
		return this.email;
	}

	public String getFullName(){
		return this.fullName;
	}

	public String getTokenRoute(){
		return this.tokenRoute;
	}

	public String getTelephone(){return this.telephone;}

	public String getCabId(){return this.cabId;}

	public void setCabId(String cabId){this.cabId = cabId;}


	
}
