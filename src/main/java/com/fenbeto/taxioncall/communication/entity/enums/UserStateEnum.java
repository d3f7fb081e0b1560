/*
 * Encodes account states as ints 1–3, with UNKNOWN (-1) as the fallback. valueOf decodes them, and
 * getDescription gives a Chinese label.
 */
package com.fenbeto.taxioncall.communication.entity.enums;

/**
 * 用户状态枚举
 */
public enum UserStateEnum{
	
	NORMAL(1),
	CANCELED(2),
	WAIT_VERIFY(3),
	UNKNOWN(-1);
	
	private int value;
	private UserStateEnum(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	/**
	 * Any other code, including 0, returns UNKNOWN.
	 */
	public static UserStateEnum valueOf(int value){
		UserStateEnum state;
		switch (value) {
			case 1:
				state = NORMAL;
				break;
			case 2:
				state = CANCELED;
				break;
			case 3:
				state = WAIT_VERIFY;
				break;
			default:
				state = UNKNOWN;
				break;
		}
		return state;
	}
	
	/**
	 * Switches on the code rather than the constant, so UNKNOWN, and any constant without a case,
	 * gets "未知".
	 */
	public String getDescription(){
		String description;
		switch (value) {
			case 1:
				description = "正常";
				break;
			case 2:
				description = "注销";
				break;
			case 3:
				description = "等待审核";
				break;
			default:
				description = "未知";
				break;
		}
		return description;
	}
}
