/*
 * Hands out two independent wrapping sequence numbers: an int for getSequenceNo and a short for
 * getMsgIdSequenceNo. Each returns the current value and then advances it, using a compareAndSet
 * retry loop, so concurrent callers get distinct values until a wrap.
 */
package com.fenbeto.taxioncall.communication.util;

import java.util.concurrent.atomic.AtomicInteger;

public class SequenceFactory {
	private final AtomicInteger currentIntValue = new AtomicInteger(0);
	private final AtomicInteger currentshortValue = new AtomicInteger(0);

	public int getSequenceNo() {
		for (;;) {
			int tempIntValue = currentIntValue.get();
			if (tempIntValue == Integer.MAX_VALUE) {
				if (currentIntValue.compareAndSet(tempIntValue, 0)) {
					return tempIntValue;
				}
			} else {
				if (currentIntValue.compareAndSet(tempIntValue, tempIntValue + 1)) {
					return tempIntValue;
				}
			}
		}
	}

	public short getMsgIdSequenceNo() {
		for (;;) {
			int tempShortValue = currentshortValue.get();
			// Wraps from 32767 to 0, so the cast to short never yields a negative message id.
			if (tempShortValue == Short.MAX_VALUE) {
				if (currentshortValue.compareAndSet(tempShortValue, 0)) {
					return (short) tempShortValue;
				}
			} else {
				if (currentshortValue.compareAndSet(tempShortValue, tempShortValue + 1)) {
					return (short) tempShortValue;
				}
			}
		}
	}
}
