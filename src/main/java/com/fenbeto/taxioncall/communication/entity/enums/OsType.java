package com.fenbeto.taxioncall.communication.entity.enums;

/**
 * 终端系统类型
 */
public enum OsType {

	ANDROID(1),
	IPHONE(2),
	UNKNOWN(-1); //未知

	private int value;

	private OsType(int value){
		this.value = value;
	}

	public int getValue(){
		return this.value;
	}

	public byte getByteValue(){
		return (byte) this.value;
	}

	/**
	 * Codes outside 1-2 give UNKNOWN.
	 */
	public static OsType valueOf(int value){
		OsType result;
		switch (value) {
			case 1:
				result = ANDROID;
				break;
			case 2:
				result = IPHONE;
				break;
			default:
				result = UNKNOWN;
				break;
		}
		return result;
	}
}
