/*
 * Tells drivers (1) apart from callers (2). valueOf decodes codes and getDescription labels them;
 * unknown codes fall back to UNKNOWN (-1).
 */
package com.fenbeto.taxioncall.communication.entity.enums;

/**
 * 用户类型枚举
 */
public enum UserTypeEnum {

	DRIVER(1),
	CALLER(2),
	UNKNOWN(-1);
	
	private int value;
	private UserTypeEnum(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	/**
	 * For example, 2 gives CALLER and 0 gives UNKNOWN.
	 */
	public static UserTypeEnum valueOf(int value){
		UserTypeEnum type;
		switch (value) {
			case 1:
				type = DRIVER;
				break;
			case 2:
				type = CALLER;
				break;
			default:
				type = UNKNOWN;
				break;
		}
		return type;
	}
	
	/**
	 * UNKNOWN falls through to "未知".
	 */
	public String getDescription(){
		String description;
		switch (value) {
			case 1:
				description = "司机";
				break;
			case 2:
				description = "乘客";
				break;
			default:
				description = "未知";
				break;
		}
		return description;
	}
}
