/*
 * Numbers the channels an order came from. valueOf turns a stored code back into a constant, and
 * toString gives the bare number.
 */
package com.fenbeto.taxioncall.communication.entity.enums;

/**
 * 下单来源
 */
public enum OrderFrom {	
	
	YJC(1),
	QUNAER(2),
	WEIXIN(3),  //微信约车
	SCHEDULE(4),//预约下单
	OTHER(5),   //其他
	UNKNOWN(-1); //未知

	private int value;
	
	private OrderFrom(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	/**
	 * Every code fits a signed byte, and UNKNOWN casts to -1.
	 */
	public byte getByteValue(){
		return (byte) this.value; 
	}
	
	public String getStringValue(){
		return String.valueOf(this.value); 
	}
	
	/**
	 * Codes other than 1–5 map to UNKNOWN instead of throwing.
	 */
	public static OrderFrom valueOf(int value){
		OrderFrom from;
		switch (value) {
			case 1:
				from = YJC;
				break;
			case 2:
				from = QUNAER;
				break;
			case 3:
				from = WEIXIN;
				break;
			case 4:
				from = SCHEDULE;
				break;
			case 5:
				from = OTHER;
				break;
			default:
				from = UNKNOWN;
				break;
		}
		return from;
	}
	
	public boolean equals(OrderFrom type){
		return (type == null) ? false : (this.value == type.value);
	}
	
	public boolean equals(int value){
		return this.value == value;
	}
	
	@Override
	public String toString() {
		// Returns the code, for example "3" for WEIXIN, the same as getStringValue.
		return String.valueOf(value);
	};
	
}
