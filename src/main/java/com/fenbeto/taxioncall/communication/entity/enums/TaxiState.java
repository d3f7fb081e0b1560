package com.fenbeto.taxioncall.communication.entity.enums;

/**
 * 车辆状态
 */
public enum TaxiState {

	EMPTY(1), //空车
	NOT_EMPTY_ALLOW_CARPOOLING(3), //载客，可拼车
	UNKNOWN(-1); //未知

	private int value;

	private TaxiState(int value){
		this.value = value;
	}

	public int getValue(){
		return this.value;
	}

	public byte getByteValue(){
		return (byte) this.value;
	}

	/**
	 * Codes other than 1 and 3 give UNKNOWN.
	 */
	public static TaxiState valueOf(int value){
		TaxiState result;
		switch (value) {
			case 1:
				result = EMPTY;
				break;
			case 3:
				result = NOT_EMPTY_ALLOW_CARPOOLING;
				break;
			default:
				result = UNKNOWN;
				break;
		}
		return result;
	}
}
