package com.fenbeto.taxioncall.communication.entity.enums;

/**
 * 聊天内容类型
 */
public enum ChatContentType {

	TEXT(1), //文字
	VOICE(2), //语音
	UNKNOWN(-1); //未知

	private int value;

	private ChatContentType(int value){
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
	public static ChatContentType valueOf(int value){
		ChatContentType result;
		switch (value) {
			case 1:
				result = TEXT;
				break;
			case 2:
				result = VOICE;
				break;
			default:
				result = UNKNOWN;
				break;
		}
		return result;
	}
}
