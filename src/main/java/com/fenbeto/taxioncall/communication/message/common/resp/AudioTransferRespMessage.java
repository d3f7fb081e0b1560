/*
 * Response message whose only own behavior is its fixed command code; everything else is inherited
 * from BasicResponseMessage.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.BasicResponseMessage;

public class AudioTransferRespMessage extends BasicResponseMessage{

	@Override
	public int getCommand() {
		return -2147458303;
	}
	
}
