package com.seltezo.ausunandroid;

/**
 * One row of a province/city/district list: its name and its code.
 */
public class CommonItem {
	/**
	 * Both fields stay null until their setters are called.
	 */
	private String name;
	private String pcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
