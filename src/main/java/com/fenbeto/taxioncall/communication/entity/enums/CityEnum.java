/*
 * Maps the supported cities between int codes, plate prefixes and Chinese city names, with UNKNOWN
 * (-1) as the fallback. Each conversion checks the same four cities one after another. Adding a
 * city means extending valueOf, both prefix chains and both name chains.
 */
package com.fenbeto.taxioncall.communication.entity.enums;

public enum CityEnum {
	
	HANG_ZHOU(330100), 
	TAI_ZHOU(331000),
	NAN_CHANG(360100),
	SU_ZHOU(320500),
	
	UNKNOWN(-1);
	
	private int value;
	private CityEnum(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	public String getStringValue(){
		return String.valueOf(this.value);
	}
	
	/**
	 * Any code not listed, including 0, returns UNKNOWN.
	 */
	public static CityEnum valueOf(int value){
		CityEnum ce;
		switch (value) {
			case 330100:
				ce = HANG_ZHOU;
				break;
			case 331000:
				ce = TAI_ZHOU;
				break;
			case 360100:
				ce = NAN_CHANG;
				break;
			case 320500:
				ce = SU_ZHOU;
				break;
			default:
				ce = UNKNOWN;
				break;
		}
		return ce;
	}

	/**
	 * Only the prefix matters: "浙A12345" gives HANG_ZHOU, while null or any other prefix gives
	 * UNKNOWN.
	 */
	public static CityEnum fromPlateNumber(String plateNumber){
		return null == plateNumber ? CityEnum.UNKNOWN : plateNumber.startsWith("浙A") ? HANG_ZHOU : plateNumber.startsWith("赣A") ? NAN_CHANG : plateNumber.startsWith("浙J") ? TAI_ZHOU : plateNumber.startsWith("苏E") ? SU_ZHOU : CityEnum.UNKNOWN;
	}
	
	public String toPlateNumber(){
		// UNKNOWN returns the placeholder "****".
		return HANG_ZHOU == this ? "浙A" : NAN_CHANG == this ? "赣A" : TAI_ZHOU == this ? "浙J" :  SU_ZHOU == this ? "苏E" : "****";
	}
	
	/**
	 * Compares the raw int with each constant's code, so 331000 gives "台州" and an unmatched code
	 * gives "****".
	 */
	public static String toCityStr(int cityCode){
		return HANG_ZHOU.getValue() == cityCode ? "杭州" : NAN_CHANG.getValue() == cityCode ? "南昌" : TAI_ZHOU.getValue() == cityCode ? "台州" : SU_ZHOU.getValue() == cityCode ? "苏州" : "****";
	}
	
	
	public static CityEnum fromCityName(String cityName) {
		// Matches a substring, so a longer name such as "杭州市" still resolves to HANG_ZHOU; null
		// gives UNKNOWN.
		return null == cityName ? CityEnum.UNKNOWN : cityName.contains("杭州") ? HANG_ZHOU : cityName.contains("南昌") ? NAN_CHANG : cityName.contains("台州") ? TAI_ZHOU : cityName.contains("苏州") ? SU_ZHOU : CityEnum.UNKNOWN;
	}

	public boolean equals(CityEnum type) {
		return (type == null) ? false : (this.value == type.value);
	}

	public boolean equals(int value){
		return this.value == value;
	}
	
	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
