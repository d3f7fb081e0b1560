/*
 * Codes an evaluation as 0–2, plus UNKNOWN (-1). valueOf turns a stored code back into a constant,
 * and toString renders a Chinese label.
 */
package com.fenbeto.taxioncall.communication.entity.enums;

public enum Evaluation{
	
	SATISFIED(0),    
	NOT_SATISFIED(1),
	COMPLAIN(2),         
	UNKNOWN(-1);
	
	private int value;
	private Evaluation(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	public byte getByteValue(){
		return (byte) this.value;
	}
	
	public String getStringValue(){
		return String.valueOf(this.value);
	}
	
	/**
	 * Any code outside 0–2 becomes UNKNOWN; for example, 3 gives UNKNOWN.
	 */
	public static Evaluation valueOf(int value){
		Evaluation evaluation;
		switch (value) {
			case 0:
				evaluation = SATISFIED;
				break;
			case 1:
				evaluation = NOT_SATISFIED;
				break;
			case 2:
				evaluation = COMPLAIN;
				break;
			default:
				evaluation = UNKNOWN;
				break;
		}
		return evaluation;
	}

	public boolean equals(Evaluation type){
		return (type == null ) ? false : (this.value == type.value);
	}
	
	public boolean equals(int value){
		return this.value == value;
	}
	
	@Override
	public String toString() {
		// Unlike the numeric toString of the other enums here, this returns a display label, and
		// UNKNOWN shows as "未评价". Use getValue or getStringValue to serialize the code.
		String result;
		switch (value) {
			case 0:
				result = "满意";
				break;
			case 1:
				result = "不满意";
				break;
			case 2:
				result = "投诉";
				break;
			default:
				result = "未评价";
				break;
		}
		return result;
	}
}
