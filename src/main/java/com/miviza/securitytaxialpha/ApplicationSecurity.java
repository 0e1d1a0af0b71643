package com.miviza.securitytaxialpha;

import android.app.Application;

import com.miviza.securitytaxialpha.model.RequestUser;

import java.util.ArrayList;

/**
 * Application subclass that holds process-wide state; its fields live only as long as the process,
 * so nothing here survives a restart.
 */
public class ApplicationSecurity extends Application {

	ArrayList<RequestUser> usersRequestList;
	
	// Variable para conocer si la aplicacion ya fue iniciada
	boolean started;

	// Variable para conocer si la aplicación se encuentra en el Home
	boolean isInHome;

	// Variable para conocer si los datos en SharedPreferences debe resetear los datos
	boolean requireResetUserData;



	public ApplicationSecurity() {
		super();
		this.usersRequestList = new ArrayList<RequestUser>();
		this.started = false;
		this.isInHome = false;
		// Starts true, so a fresh process asks for stored user data to be reset until something
		// clears this flag.
		this.requireResetUserData = true;
	}

	public ArrayList<RequestUser> getUsersRequestList() {
		return usersRequestList;
	}

	public void setUsersRequestList(ArrayList<RequestUser> usersRequestList) {
		// Stores the given list itself, so later changes by the caller show through the getter.
		this.usersRequestList = usersRequestList;
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public boolean isInHome() {
		return isInHome;
	}

	public void setInHome(boolean isInHome) {
		this.isInHome = isInHome;
	}

	public boolean isRequireResetUserData() {
		return requireResetUserData;
	}

	public void setRequireResetUserData(boolean requireResetUserData) {
		this.requireResetUserData = requireResetUserData;
	}


	
	
}
