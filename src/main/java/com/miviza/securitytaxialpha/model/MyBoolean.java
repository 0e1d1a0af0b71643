/*
 * Mutable holder for one boolean value, read and changed through its getter and setter.
 */
package com.miviza.securitytaxialpha.model;

public class MyBoolean {

	boolean value;
	
	public MyBoolean(boolean myValue){
		this.value = myValue;
	}
	
	public boolean getValue(){
		return this.value;
	}
	
	public void setValue(boolean value){
		this.value = value;
	}
	
}
