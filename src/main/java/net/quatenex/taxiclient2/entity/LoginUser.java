package net.quatenex.taxiclient2.entity;

/**
 * 当前登录的司机
 */
public class LoginUser {
	private int taxiId;
	private String id;
	private String phone;
	private String plateNumber;
	private String referencePhone;
	private String username;
	private LoginStateEnum state;
	private SocketLoginInfo socketLoginInfo;

	public int getTaxiId() {
		return taxiId;
	}

	public void setTaxiId(int taxiId) {
		this.taxiId = taxiId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getReferencePhone() {
		return referencePhone;
	}

	public void setReferencePhone(String referencePhone) {
		this.referencePhone = referencePhone;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public LoginStateEnum getState() {
		return state;
	}

	public void setState(LoginStateEnum state) {
		this.state = state;
	}

	public SocketLoginInfo getSocketLoginInfo() {
		return socketLoginInfo;
	}

	public void setSocketLoginInfo(SocketLoginInfo socketLoginInfo) {
		this.socketLoginInfo = socketLoginInfo;
	}
}
