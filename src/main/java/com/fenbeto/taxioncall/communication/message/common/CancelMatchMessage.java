/*
 * Converts a payload with command 12802 between fields and bytes. The payload holds the fields of
 * CancelMatchTcMessage preceded by a 4-byte taxi device id. The layout is: device id, 32-character
 * caller id, reason byte, evaluation byte, the order id with a length byte, the evaluation type
 * byte, and the evaluation text with a length byte. The copy constructor builds an instance from a
 * CancelMatchTcMessage plus a device id. valueOf reads the order id and the evaluation section
 * only when bytes remain for them.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.ChatContentType;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CancelMatchMessage extends AbstractMessage
{
    private int taxiDeviceId;
    private String callerId;
    private CancelMatchReason cancelReason;
    private Evaluation evaluation;
    private String orderId;
    private ChatContentType evaluationStrType;
    private String evaluationStr;
    
    public CancelMatchMessage()
    {
        super();
        // TEXT is the default, so a parsed payload without the evaluation section still reports
        // TEXT.
        evaluationStrType = ChatContentType.TEXT;
    }

    public CancelMatchMessage(int taxiDeviceId, String callerId, CancelMatchReason cancelReason, Evaluation evaluation)
    {
    	super();
        evaluationStrType = ChatContentType.TEXT;

        this.taxiDeviceId = taxiDeviceId;
        this.callerId = callerId;
        this.cancelReason = cancelReason;
        this.evaluation = evaluation;
	}

    /**
     * Copies every field of m and adds the device id that m lacks. The evaluation type is taken
     * from m as is, so it is TEXT unless it was changed on m.
     */
    public CancelMatchMessage(CancelMatchTcMessage m, int taxiDeviceId)
    {
    	super();
    	this.taxiDeviceId = taxiDeviceId;
        this.callerId = m.getCallerId();
        this.cancelReason = m.getCancelReason();
        this.evaluation = m.getEvaluation();
        this.orderId = m.getOrderId();
        
        this.evaluationStrType = m.getEvaluationStrType();
        this.evaluationStr = m.getEvaluationStr();
    }

    @Override
    public int getCommand()
    {
        return 12802;
    }

    @Override
    public byte[] getBytes()
    {
    	if(callerId == null || callerId.length() != 32)
    	{
    	    throw new IllegalStateException("The length of callerId must be 32");
    	}
    	
    	// Example size: device id 4, caller id 32, reason and evaluation 1 each, a 10-byte order
    	// id plus its length byte 11, type 1, and 20 bytes of text plus its length byte 21. That
    	// gives 71 bytes, and the buffer grows past its starting 40.
    	IoBuffer buf = IoBuffer.allocate(40);
        buf.setAutoExpand(true);

        buf.putInt(taxiDeviceId);
        buf.put(StringUtils.getBytesISO88591(callerId));
        buf.put(cancelReason.getByteValue());
        buf.put(evaluation.getByteValue());
        
        //add order id
		orderId = org.apache.commons.lang.StringUtils.defaultString(orderId);
		byte[] bs = StringUtils.getBytesISO88591(orderId);
		// The length byte is masked on read, so lengths 0 to 255 survive. For example, 200 is
		// written as byte -56 and read back as 200.
		buf.put((byte) bs.length);
		buf.put(bs);
        
		//add evaluation in Chat format
		buf.put(evaluationStrType.getByteValue());
		// A null text is stored back as "" and sent with length 0; the length byte counts UTF-8
		// bytes, so longer text is cut at the last whole character within 255 bytes.
		evaluationStr = org.apache.commons.lang.StringUtils.defaultString(evaluationStr);
		bs = StringUtils.getBytesUTF8(evaluationStr, 255);
		buf.put((byte) bs.length);
		buf.put(bs);
		
        buf.flip();
        bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf)
    {
        taxiDeviceId = buf.getInt();
        byte[] bs = new byte[32];
        buf.get(bs);
        callerId = StringUtils.newStringISO88591(bs);
        cancelReason = CancelMatchReason.valueOf(buf.get());
        evaluation = Evaluation.valueOf(buf.get());
		// A payload that ends after the evaluation byte leaves orderId and evaluationStr null, and
		// the type stays TEXT on a fresh instance.
		if (buf.hasRemaining()) {
			int orderIdLen = buf.get() & 0xFF;
			bs = new byte[orderIdLen];
			buf.get(bs);
			orderId = StringUtils.newStringISO88591(bs);
		}
		if (buf.hasRemaining()) {
			evaluationStrType =  ChatContentType.valueOf(buf.get());
			bs = new byte[buf.get() & 0xFF];
	        buf.get(bs);
	        evaluationStr = StringUtils.newStringUTF8(bs);
		}
    }

    public Evaluation getEvaluation()
    {
        return evaluation;
    }
    
    public String getOrderId()
	{
		return orderId;
	}

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

    public int getEvaluationInt()
    {
        return evaluation.getValue();
    }
    
    public void setEvaluation(Evaluation evaluation)
    {
        this.evaluation = evaluation;
    }
    
    /**
     * Converts through Evaluation.valueOf(int). setCancelReasonInt and setEvaluationStrTypeInt do
     * the same for their enums.
     */
    public void setEvaluationInt(int evaluation)
    {
        this.evaluation = Evaluation.valueOf(evaluation);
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
    
    public void setCancelReasonInt(int cancelReason)
    {
        this.cancelReason = CancelMatchReason.valueOf(cancelReason);
    }

    public void setCallerId(String callerId)
    {
        this.callerId = callerId;
    }

	public ChatContentType getEvaluationStrType()
	{
		return evaluationStrType;
	}

	public void setEvaluationStrType(ChatContentType evaluationStrType)
	{
		this.evaluationStrType = evaluationStrType;
	}
	
	/**
	 * Throws NullPointerException if the type was set to null.
	 */
	public int getEvaluationStrTypeInt()
	{
		return this.evaluationStrType.getValue();
	}
	
	public void setEvaluationStrTypeInt(int evaluationStrTypeInt)
	{
		this.evaluationStrType = ChatContentType.valueOf(evaluationStrTypeInt);
	}

	public String getEvaluationStr()
	{
		return evaluationStr;
	}

	public void setEvaluationStr(String evaluationStr)
	{
		this.evaluationStr = evaluationStr;
	}
}
