/*
 * Maps the integer recommendation states 0, 1 and 2 to constants, with UNKNOWN (-1) as the
 * catch-all, and gives each state a display label.
 */
package net.quatenex.taxiclient2.entity;

public enum RecommendStateEnum {
	/**
	 * 未注册
	 */
	NOT_REGISTERED(0),

	/**
	 * 推荐成功
	 */
	RECOMMEND_SUCCESS(1),

	/**
	 * 推荐成功，话费已充
	 */
	MONEY_SENDED(2),

	/**
	 * 未知
	 */
	UNKNOWN(-1);

	private int value;

	RecommendStateEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * Any number outside 0 to 2, such as -1 or 7, comes back as UNKNOWN. This overload takes an
	 * int and sits beside the built-in valueOf(String).
	 */
	public static RecommendStateEnum valueOf(int value) {
		switch (value) {
		case 0:
			return NOT_REGISTERED;
		case 1:
			return RECOMMEND_SUCCESS;
		case 2:
			return MONEY_SENDED;
		default:
			return UNKNOWN;
		}
	}

	/**
	 * toString returns this label.
	 */
	public String getDescription() {
		switch (value) {
		case 0:
			return "未注册";
		case 1:
			return "推荐成功";
		case 2:
			return "推荐成功，话费已充";
		default:
			return "未知";
		}
	}

	@Override
	public String toString() {
		return getDescription();
	}
}
