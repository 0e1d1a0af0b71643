package com.miviza.securitytaxialpha.model;

import android.app.Activity;
import android.content.Context;

import com.miviza.securitytaxialpha.enums.GeneralValues;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A guardian contact (angel 1 or 2), kept on the device in its own file.
 */
public class AngelSecurity implements Serializable {

	/**
	 * Fixed so the angel files already written stay readable after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 1 or 2: which angel this is.
	 */
	int innerId;
	/**
	 * Empty rather than null, so the change checks can compare them with the typed text.
	 */
	String email = "";
	String fullName = "";
	String mobile = "";
	/**
	 * No constructor sets it; only setActive does.
	 */
	boolean active = false;

	public AngelSecurity(int innerId){
		this.innerId = innerId;
	}

	/**
	 * Passing null here would break the empty-rather-than-null rule of the fields.
	 */
	public AngelSecurity(int innerId, String email, String fullName, String mobile){
		this.innerId = innerId;
		this.email = email;
		this.fullName = fullName;
		this.mobile = mobile;
	}

	public int getInnerId(){
		return this.innerId;
	}

	public String getEmail(){
		return this.email;
	}

	public String getFullName(){
		return this.fullName;
	}

	public String getMobile(){
		return this.mobile;
	}

	public boolean isActive(){
		return this.active;
	}

	public void setActive(boolean active){
		this.active = active;
	}

	/**
	 * Writes this angel to the private file ANGEL_SERIALIZED + innerId, which
	 * GeneralUtilities.readAngelSecurityFromStream reads back.
	 */
	public void serializeMe(Activity activity) throws IOException {
		// MODE_PRIVATE replaces any earlier file, so each angel has exactly one file and the last
		// write wins.
		ObjectOutputStream oos = new ObjectOutputStream(activity.openFileOutput(
				GeneralValues.ANGEL_SERIALIZED.getString() + this.innerId, Context.MODE_PRIVATE));
		oos.writeObject(this);
		// Closing flushes the object to the file; without it the file may be incomplete.
		oos.close();
	}
}
