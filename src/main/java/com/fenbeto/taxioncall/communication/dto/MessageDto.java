/*
 * Pairs an outgoing message with a send deadline fixed at construction: now plus the given delay,
 * or 20000 ms by default. needSend stays true until the clock passes that deadline.
 */
package com.fenbeto.taxioncall.communication.dto;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

/**
 * 临时存放待发送的消息
 */
public class MessageDto {
	private final AbstractMessage message;
	private final long timeOutMillis;

	public MessageDto(AbstractMessage message, long delayMillis) {
		this.message = message;
		this.timeOutMillis = System.currentTimeMillis() + delayMillis;
	}

	public MessageDto(AbstractMessage message) {
		this.message = message;
		this.timeOutMillis = System.currentTimeMillis() + 20000;
	}

	public AbstractMessage getMessage() {
		return message;
	}

	public boolean needSend() {
		return System.currentTimeMillis() <= timeOutMillis;
	}
}
