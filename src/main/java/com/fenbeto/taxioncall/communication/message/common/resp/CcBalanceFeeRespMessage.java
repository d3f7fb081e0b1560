/*
 * Carries a caller's balance, a fee and a lock flag as a 7-byte body: a 4-byte float, a 2-byte
 * short and one flag byte, written and read in that order.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

public class CcBalanceFeeRespMessage extends AbstractMessage{
	/** 乘客的最新帐户余额*/
	private float balance;
	/** 费用 */
	private short fee;
	/** 账户是否锁定 */
	private boolean locked;

	@Override
	public byte[] getBytes() {
		IoBuffer b = IoBuffer.allocate(10);
		b.setAutoExpand(true);
		b.putFloat(balance);
		b.putShort(fee);
		// The lock flag is written as byte 1 when locked and 0 otherwise.
		b.put(locked==false?(byte)0:(byte)1);
		b.flip();
		byte [] bs = new byte[b.remaining()];
		b.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer b) {
		this.balance = b.getFloat();
		this.fee = b.getShort();
		// Only byte value 1 reads as locked; any other value, not just 0, reads as unlocked.
		this.locked = b.get()==1;
	}

	@Override
	public int getCommand() {
		return -2147454975;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public short getFee() {
		return fee;
	}

	public void setFee(short fee) {
		this.fee = fee;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

}
