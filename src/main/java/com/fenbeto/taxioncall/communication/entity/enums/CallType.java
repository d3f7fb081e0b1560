package com.fenbeto.taxioncall.communication.entity.enums;

/**
 * 叫车类型
 */
public enum CallType {

	NORMAL(1), //普通
	VIP(2), //VIP，带调度费
	RED_PACKAGE(3), //红包单
	UNKNOWN(-1); //未知

	private int value;

	private CallType(int value){
		this.value = value;
	}

	public int getValue(){
		return this.value;
	}

	public byte getByteValue(){
		return (byte) this.value;
	}

	/**
	 * Codes outside 1-3 give UNKNOWN.
	 */
	public static CallType valueOf(int value){
		CallType result;
		switch (value) {
			case 1:
				result = NORMAL;
				break;
			case 2:
				result = VIP;
				break;
			case 3:
				result = RED_PACKAGE;
				break;
			default:
				result = UNKNOWN;
				break;
		}
		return result;
	}
}
