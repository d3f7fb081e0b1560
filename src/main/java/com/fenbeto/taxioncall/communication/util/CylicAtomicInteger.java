/*
 * Lock-free counter that returns the current value and advances it, wrapping from
 * Integer.MAX_VALUE back to 0 so results are never negative.
 */
package com.fenbeto.taxioncall.communication.util;

import java.util.concurrent.atomic.AtomicInteger;

public class CylicAtomicInteger {
	private final AtomicInteger atomicInteger = new AtomicInteger(0);

	public int getAndIncrement() {
		for (;;) {
			int tempIntValue = atomicInteger.get();
			if (tempIntValue == Integer.MAX_VALUE) {
				// A failed compareAndSet means another thread changed the value, and the loop
				// retries with a fresh read.
				if (atomicInteger.compareAndSet(tempIntValue, 0)) {
					return tempIntValue;
				}
			} else {
				if (atomicInteger.compareAndSet(tempIntValue, tempIntValue + 1)) {
					return tempIntValue;
				}
			}
		}
	}

	public int get() {
		return atomicInteger.get();
	}
}
