/*
 * Converts a payload with command 12801 between fields and bytes. The payload holds a 32-character
 * caller id, one byte each for the cancel reason and evaluation, and an order id with one length
 * byte. After these come a content type byte and UTF-8 evaluation text with one length byte.
 * getBytes writes that order into an auto-expanding MINA buffer and copies the written bytes out.
 * valueOf reads the same order, and the order id and evaluation sections are optional at the end
 * of the payload. CancelMatchMessage can be built from an instance of this class.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.ChatContentType;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

public class CancelMatchTcMessage extends AbstractMessage
{
    private String callerId;
    private CancelMatchReason cancelReason;
    private Evaluation evaluation;
    private String orderId;
    private ChatContentType evaluationStrType;
    private String evaluationStr;
    
    public CancelMatchTcMessage()
    {
        super();
        this.evaluationStrType = ChatContentType.TEXT;
    }
    
    /**
     * orderId and evaluationStr stay null here. getBytes sends both as length 0 and stores "" back
     * in the fields.
     */
    public CancelMatchTcMessage(String callerId, CancelMatchReason cancelReason, Evaluation evaluation)
    {
        super();
        this.evaluationStrType = ChatContentType.TEXT;
        this.callerId = callerId;
        this.cancelReason = cancelReason;
        this.evaluation = evaluation;
    }

    @Override
    public int getCommand()
    {
        return 12801;
    }

    @Override
    public byte[] getBytes()
    {
        // cancelReason, evaluation and evaluationStrType must also be non-null, because getBytes
        // calls a method on each of them.
        if(callerId == null || callerId.length() != 32)
        {
            throw new IllegalStateException("The length of callerId must be 32");
        }
        
        IoBuffer buf = IoBuffer.allocate(40);
        buf.setAutoExpand(true);

        // The layout starts with the caller id, whereas CancelMatchMessage puts a 4-byte device id
        // first. The remaining fields follow in the same order in both classes.
        buf.put(StringUtils.getBytesISO88591(callerId));
        buf.put(cancelReason.getByteValue());
        buf.put(evaluation.getByteValue());
        
        //add order id
		orderId = org.apache.commons.lang.StringUtils.defaultString(orderId);
		byte[] bs = StringUtils.getBytesISO88591(orderId);
		buf.put((byte) bs.length);
		buf.put(bs);
        
        //add evaluation in Chat format
        buf.put(evaluationStrType.getByteValue());
        evaluationStr = org.apache.commons.lang.StringUtils.defaultString(evaluationStr);
        // The length byte counts UTF-8 bytes, so longer text is cut at the last whole character
        // within 255 bytes.
        bs = StringUtils.getBytesUTF8(evaluationStr, 255);
        buf.put((byte)bs.length);
        buf.put(bs);
        
        buf.flip();
        bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;
    }

    @Override
    public void valueOf(IoBuffer buf)
    {
        byte[] bs = new byte[32];
        buf.get(bs);
        callerId = StringUtils.newStringISO88591(bs);
        cancelReason = CancelMatchReason.valueOf(buf.get());
        evaluation = Evaluation.valueOf(buf.get());
		// If nothing follows the evaluation byte, orderId and evaluationStr keep their prior
		// values, and the type stays TEXT on a fresh instance.
		if (buf.hasRemaining()) {
			int orderIdLen = buf.get() & 0xFF;
			bs = new byte[orderIdLen];
			buf.get(bs);
			orderId = StringUtils.newStringISO88591(bs);
		}
		if (buf.hasRemaining()) {
			evaluationStrType =  ChatContentType.valueOf(buf.get());
			bs = new byte[buf.get() & 0xFF];
	        // For example, a length byte of 0xC8 masks to 200, so 200 bytes are consumed and
	        // decoded as UTF-8.
	        buf.get(bs);
	        evaluationStr = StringUtils.newStringUTF8(bs);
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

	public String getCallerId()
    {
        return callerId;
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
    
    /**
     * Converts the int through Evaluation.valueOf. setCancelReasonInt and setEvaluationStrTypeInt
     * work the same way.
     */
    public void setEvaluationInt(int evaluation)
    {
        this.evaluation = Evaluation.valueOf(evaluation);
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
    
    public void setCancelReasonInt(int cancelReason)
    {
        this.cancelReason = CancelMatchReason.valueOf(cancelReason);
    }

	public String getEvaluationStr()
	{
		return evaluationStr;
	}

	public void setEvaluationStr(String evaluationStr)
	{
		this.evaluationStr = evaluationStr;
	}

	public ChatContentType getEvaluationStrType()
	{
		return evaluationStrType;
	}

	public void setEvaluationStrType(ChatContentType evaluationStrType)
	{
		this.evaluationStrType = evaluationStrType;
	}
	
	public void setEvaluationStrTypeInt(int evaluationStrType)
	{
		this.evaluationStrType = ChatContentType.valueOf(evaluationStrType);
	}
}
