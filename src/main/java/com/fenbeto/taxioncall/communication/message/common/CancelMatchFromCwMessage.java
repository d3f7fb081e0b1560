/*
 * Converts a payload with command 14593 between fields and bytes. The payload holds a 4-byte taxi
 * device id, a 32-character caller id, one byte each for the cancel reason and the evaluation, and
 * an order id prefixed by one length byte. getBytes writes this order into an auto-expanding MINA
 * buffer and copies the written bytes out. valueOf reads it back, treating the order id as
 * optional.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CancelMatchFromCwMessage extends AbstractMessage
{
	private int taxiDeviceId;
	private String callerId;
	private CancelMatchReason cancelReason;
	private Evaluation evaluation;
	private String orderId;
	
	/**
	 * orderId is left null here, and getBytes then sends it as length 0.
	 */
	public CancelMatchFromCwMessage(String callerId, int taxiDeviceId, CancelMatchReason cancelReason, Evaluation evaluation)
	{
		this.callerId = callerId;
		this.taxiDeviceId = taxiDeviceId;
		this.cancelReason = cancelReason;
		this.evaluation = evaluation;
	}

	public CancelMatchFromCwMessage()
	{
		super();
	}
	
	@Override
	public int getCommand()
	{
		return 14593;
	}

	@Override
	public byte[] getBytes()
	{
        // cancelReason and evaluation must also be set, because getBytes calls getByteValue on
        // both.
        if(callerId == null || callerId.length() != 32)
        {
            throw new IllegalStateException("The length of callerId must be 32");
        }
		
        IoBuffer buf = IoBuffer.allocate(41);
        buf.setAutoExpand(true);

        buf.putInt(taxiDeviceId);
        buf.put(StringUtils.getBytesISO88591(callerId));
        // Each enum takes one byte, produced by getByteValue and turned back by valueOf(byte) when
        // parsing.
        buf.put(cancelReason.getByteValue());
        buf.put(evaluation.getByteValue());
        
        //add order id
		orderId = org.apache.commons.lang.StringUtils.defaultString(orderId);
		byte[] bs = StringUtils.getBytesISO88591(orderId);
		buf.put((byte) bs.length);
		buf.put(bs);
        
        buf.flip();
        bs = new byte[buf.remaining()];
        buf.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer bf)
	{
		taxiDeviceId = bf.getInt();
		byte[] bs = new byte[32];
		bf.get(bs);
		callerId = StringUtils.newStringISO88591(bs);
		cancelReason = CancelMatchReason.valueOf(bf.get());
		evaluation = Evaluation.valueOf(bf.get());
		
		// When nothing follows the evaluation byte, orderId keeps its current value, which is null
		// on a fresh instance.
		if(bf.hasRemaining()) {
			int orderIdLen = bf.get() & 0xFF;
			bs = new byte[orderIdLen];
			bf.get(bs);
			orderId = StringUtils.newStringISO88591(bs);
		}
	}

	public String getOrderId()
	{
		return orderId;
	}

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

	public Evaluation getEvaluation()
	{
		return evaluation;
	}
	
	public int getEvaluationInt()
	{
		return evaluation.getValue();
	}

	public void setEvaluation(Evaluation evaluation)
	{
		this.evaluation = evaluation;
	}

	public int getTaxiDeviceId()
	{
		return taxiDeviceId;
	}

	public void setTaxiDeviceId(int taxiDeviceId)
	{
		this.taxiDeviceId = taxiDeviceId;
	}

	public String getCallerId()
	{
		return callerId;
	}

	public void setCallerId(String callerId)
	{
		this.callerId = callerId;
	}

	public CancelMatchReason getCancelReason()
	{
		return cancelReason;
	}

	public int getCancelReasonInt()
	{
		return cancelReason.getValue();
	}
	
	public void setCancelReason(CancelMatchReason cancelReason)
	{
		this.cancelReason = cancelReason;
	}
		
}
