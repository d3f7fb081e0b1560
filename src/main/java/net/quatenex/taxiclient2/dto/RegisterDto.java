package net.quatenex.taxiclient2.dto;

import java.io.Serializable;

/**
 * 注册及找回密码时在界面间传递的信息
 */
public class RegisterDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String plateNumber;
	private String phoneNumber;
	private String verifyCode;

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
}
