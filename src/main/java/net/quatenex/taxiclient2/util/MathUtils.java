package net.quatenex.taxiclient2.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {
	private MathUtils() {
	}

	/**
	 * Rounds half up to scale decimals, so round(1.005, 2) gives 1.01.
	 */
	public static double round(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP)
				.doubleValue();
	}
}
