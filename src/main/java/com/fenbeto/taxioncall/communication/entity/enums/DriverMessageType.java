package com.fenbeto.taxioncall.communication.entity.enums;

/**
 * 发给司机的消息种类
 */
public enum DriverMessageType {

	UNKNOWN(-1); //未知

	private int value;

	private DriverMessageType(int value){
		this.value = value;
	}

	public int getValue(){
		return this.value;
	}

	public byte getByteValue(){
		return (byte) this.value;
	}

	/**
	 * Every code gives UNKNOWN.
	 */
	public static DriverMessageType valueOf(int value){
		DriverMessageType result;
		switch (value) {
			default:
				result = UNKNOWN;
				break;
		}
		return result;
	}
}
