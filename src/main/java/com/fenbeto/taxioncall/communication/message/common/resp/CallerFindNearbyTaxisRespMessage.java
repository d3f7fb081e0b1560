/*
 * Response to a nearby-taxi query: a 32-byte caller id, a taxi count, a one-byte cause code, then
 * one full QueryTaxi record per taxi. getBytes derives the count from the list. valueOf reads the
 * count and rejects the message if the parsed list has a different size.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.entity.QueryTaxi;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

public class CallerFindNearbyTaxisRespMessage extends AbstractMessage {
	
	private String               callerId;
	private short                numberOfNearbyTaxi;
	private byte                 cause;
	private List<QueryTaxi> taxis = new ArrayList<QueryTaxi>();

	@Override
	public int getCommand() {
		return -2147475454;
	}

	@Override
	public byte[] getBytes() {
		if (callerId == null || callerId.length() != 32) {
			throw new IllegalStateException("The length of callerId must be 32");
		}
		// The start size assumes about 40 bytes per taxi plus 20 for the header. The real header
		// is 32+2+1 = 35 bytes, and auto-expand covers any shortfall.
		IoBuffer buf = IoBuffer.allocate(taxis.size() * 40 + 20);
		buf.setAutoExpand(true);
		buf.put(StringUtils.getBytesISO88591(callerId));
		// The count written comes from the list size, not from numberOfNearbyTaxi, so setting that
		// field does not change the encoding.
		buf.putShort((short) taxis.size());
		buf.put(cause);
		for (QueryTaxi c : taxis) {
			buf.put(c.getFullBytes());
		}
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);

		return bs;
	}

	@Override
	public void valueOf(IoBuffer bf) {
		byte[] bs = new byte[32];
		bf.get(bs);
		callerId = StringUtils.newStringISO88591(bs);
		numberOfNearbyTaxi = bf.getShort();
		cause = bf.get();
		// The count check runs after the records are parsed. A mismatch throws
		// IllegalArgumentException with the fields already overwritten.
		taxis = QueryTaxi.toFullCallers(bf);
		if (taxis.size() != numberOfNearbyTaxi){
			throw new IllegalArgumentException();
		}
		
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public List<QueryTaxi> getTaxis() {
		return taxis;
	}

	public short getNumberOfNearbyTaxi() {
		return numberOfNearbyTaxi;
	}

	public void setNumberOfNearbyTaxi(short numberOfNearbyTaxi) {
		this.numberOfNearbyTaxi = numberOfNearbyTaxi;
	}

	public void setTaxis(List<QueryTaxi> taxis) {
		this.taxis = taxis;
	}

	public byte getCause() {
		return cause;
	}

	public void setCause(byte cause) {
		this.cause = cause;
	}

}
