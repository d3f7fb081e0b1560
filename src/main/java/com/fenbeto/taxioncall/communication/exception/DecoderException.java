/*
 * Checked exception for a badly formed client message, built from either a text message or an
 * underlying cause.
 */
package com.fenbeto.taxioncall.communication.exception;

/** 因客户端发送的消息格式有误，TOCP解码出现异常 */
public class DecoderException extends Exception {

	
	private static final long serialVersionUID = -5373294607669990970L;

	public DecoderException(String pMessage) {
		super(pMessage);
	}

	public DecoderException(Throwable e) {
		super(e);
	}
	
}
