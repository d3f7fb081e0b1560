package net.quatenex.taxiclient2.entity;

import java.util.Date;

/**
 * 登录Taxi服务器(socket)所需的信息
 */
public class SocketLoginInfo {
	private String driverPhone;
	private String serverName;
	private String serverAddress;
	private int serverPort;
	private String driverId;
	private int taxiId;
	private String token;
	private String plateNumber;
	private String username;
	private String referencePhone;
	private String password;
	/**
	 * When the info was stored; set only when it is read back from preferences.
	 */
	private Date putTime;

	public SocketLoginInfo() {
	}

	public SocketLoginInfo(String driverPhone, String serverName, String serverAddress,
			int serverPort, String driverId, int taxiId, String token, String plateNumber,
			String username, String referencePhone, String password) {
		this.driverPhone = driverPhone;
		this.serverName = serverName;
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		this.driverId = driverId;
		this.taxiId = taxiId;
		this.token = token;
		this.plateNumber = plateNumber;
		this.username = username;
		this.referencePhone = referencePhone;
		this.password = password;
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public int getTaxiId() {
		return taxiId;
	}

	public void setTaxiId(int taxiId) {
		this.taxiId = taxiId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getReferencePhone() {
		return referencePhone;
	}

	public void setReferencePhone(String referencePhone) {
		this.referencePhone = referencePhone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPutTime(Date putTime) {
		this.putTime = putTime;
	}
}
