/*
 * Codes the reason a match ended as an int, with UNKNOWN (-1) for codes it does not list. The
 * code's range tells which side ended it: 10–49 for the caller, 50–99 for the taxi.
 */
package com.fenbeto.taxioncall.communication.entity.enums;

public enum CancelMatchReason {

	CALLER_CONFIRM(11), 
	CALLER_CANCEL(12),
	CALLER_CANCEL_FORCE(13),
	CALLER_TIMEOUT(14),
	TAXI_TIMEOUT(51),
	TAXI_CLICK(52),
	TAXI_COMPLAIN(53),
	UNKNOWN(-1);
	
	private int value;
	
	private CancelMatchReason(int value){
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
	 * Unlisted codes such as 0 or 15 return UNKNOWN instead of throwing, as the generated
	 * valueOf(String) would.
	 */
	public static CancelMatchReason valueOf(int value){
		CancelMatchReason result;
		switch (value) {
			case 11:
				result = CALLER_CONFIRM;
				break;
			case 12:
				result = CALLER_CANCEL;
				break;
			case 13:
				result = CALLER_CANCEL_FORCE;
				break;
			case 14:
				result = CALLER_TIMEOUT;
				break;
			case 51:
				result = TAXI_TIMEOUT;
				break;
			case 52:
				result = TAXI_CLICK;
				break;
			case 53:
				result = TAXI_COMPLAIN;
				break;
			default:
				result = UNKNOWN;
				break;
		}
		return result;
	}
	
	/**
	 * Tests a range, not a list of constants: CALLER_TIMEOUT (14) passes, and UNKNOWN (-1) fails
	 * both this test and isCanceledByTaxi.
	 */
	public boolean isCanceledByCaller() {
		return value >= 10 && value <= 49;
	}
	
	public boolean isCanceledByTaxi() {
		return value >= 50 && value <= 99;
	}
	
	/**
	 * This overloads Object.equals rather than overriding it, so Java picks it only when the
	 * argument's static type is CancelMatchReason.
	 */
	public boolean equals(CancelMatchReason type){
		return (type == null ) ? false : (this.value == type.value);
	}
	
	public boolean equals(int value){
		return this.value == value;
	}
	
	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
