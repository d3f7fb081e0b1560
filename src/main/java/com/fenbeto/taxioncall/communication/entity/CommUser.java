package com.fenbeto.taxioncall.communication.entity;

/**
 * A user of a connection: the login name and the password that feeds the sign.
 */
public class CommUser {

	private String name;
	private String password;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
