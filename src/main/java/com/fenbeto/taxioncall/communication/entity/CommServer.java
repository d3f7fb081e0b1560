package com.fenbeto.taxioncall.communication.entity;

/**
 * A server to connect to; the name keys it among the clients.
 */
public class CommServer {

	private String name;
	private String address;
	private int port;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
