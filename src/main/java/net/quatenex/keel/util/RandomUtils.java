package net.quatenex.keel.util;

import java.util.Random;

public class RandomUtils {

	private static final Random RANDOM = new Random();

	private RandomUtils() {
	}

	/**
	 * A string of n random digits.
	 */
	public static String getRandomNum(int n) {
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	/**
	 * A random int from min to max, both included.
	 */
	public static int getRandomInt(int min, int max) {
		return min + RANDOM.nextInt(max - min + 1);
	}
}
