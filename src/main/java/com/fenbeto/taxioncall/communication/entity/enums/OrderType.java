package com.fenbeto.taxioncall.communication.entity.enums;

/**
 * 订单类型
 */
public enum OrderType {

	UNKNOWN(-1); //未知

	private int value;

	private OrderType(int value){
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
	public static OrderType valueOf(int value){
		OrderType result;
		switch (value) {
			default:
				result = UNKNOWN;
				break;
		}
		return result;
	}
}
