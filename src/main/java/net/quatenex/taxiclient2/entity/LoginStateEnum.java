package net.quatenex.taxiclient2.entity;

/**
 * 司机的登录状态
 */
public enum LoginStateEnum {
	/**
	 * 正在上班
	 */
	ON_DUTY(0),

	/**
	 * 已登录，非值班状态
	 */
	OUT_DUTY(1),

	/**
	 * 下班中
	 */
	OFFLINE(2),

	/**
	 * 未知
	 */
	UNKNOWN(-1);

	private int value;

	LoginStateEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * Any unlisted int maps to UNKNOWN instead of throwing.
	 */
	public static LoginStateEnum valueOf(int value) {
		switch (value) {
		case 0:
			return ON_DUTY;
		case 1:
			return OUT_DUTY;
		case 2:
			return OFFLINE;
		default:
			return UNKNOWN;
		}
	}
}
