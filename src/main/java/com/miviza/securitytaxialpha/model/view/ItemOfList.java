package com.miviza.securitytaxialpha.model.view;

/**
 * An entry of a spinner (country or city): its id on the server and the name shown.
 */
public class ItemOfList {

	int id;
	String name;

	public ItemOfList(int id, String name){
		this.id = id;
		this.name = name;
	}

	/**
	 * The id goes to the server; the name is for display only.
	 */
	public int getId(){
		return this.id;
	}

	/**
	 * The name, as the spinner shows it.
	 */
	@Override
	public String toString(){
		return this.name;
	}
}
