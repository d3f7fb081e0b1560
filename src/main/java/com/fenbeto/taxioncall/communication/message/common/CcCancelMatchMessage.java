/*
 * Decodes and encodes a cancel-dispatch message body from a MINA IoBuffer, field by field in one
 * fixed order, and turns the decoded fields into a CancelMatchFromCwMessage or an
 * EvaluationMessage. valueOf and getBytes must list the fields in the same order and with the same
 * widths. callerId and orderId are 32-byte blocks, address, desAddress and evaluationContent carry
 * a 2-byte length, and taxiPlateNumber carries a 1-byte length. city has a getter and setter but
 * is neither read nor written on the wire.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.entity.enums.CancelMatchReason;
import com.fenbeto.taxioncall.communication.entity.enums.Evaluation;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import org.apache.mina.core.buffer.IoBuffer;

import java.nio.BufferUnderflowException;

/**
 * 客户端取消调度单消息
 */
public class CcCancelMatchMessage extends AbstractMessage {

	// 出租车ID
	private int taxiDeviceId;

	// 手机号
	private String callerId;

	// 经度
	private int callerLongitude;

	// 纬度
	private int callerLatitude;

	// 上车地址
	private String address;

	// 目的地
	private int desLongitude;

	private int desLatitude;

	private String desAddress;

	// 车牌号
	private String taxiPlateNumber;

	// 取消原因
	private byte cancelReason;

	// 评价
	private byte evaluation;

	// 评价内容
	private String evaluationContent;

	// 是否需要立即缴费
	private byte isFeeImmediately;

	// 费用
	private int fee;

	// 订单ID
	private String orderId;

	private int city;

	@Override
	public void valueOf(IoBuffer ioBuffer) {
		// Decoding starts at the buffer's current position and advances it; a short buffer makes
		// the fixed-width reads throw BufferUnderflowException, leaving the fields assigned so far
		// in place.
		taxiDeviceId = ioBuffer.getInt();
		// callerId is always taken as exactly 32 bytes, so getBytes only produces a matching
		// layout if the encoded callerId is 32 bytes long.
		byte[] bytes = new byte[32];
		ioBuffer.get(bytes);
		callerId = StringUtils.newStringISO88591(bytes);
		callerLongitude = ioBuffer.getInt();
		callerLatitude = ioBuffer.getInt();
		// getShort is signed, so a prefix of 0x8000 or more arrives negative and readBytes rejects
		// it; a prefix of 5 reads the next 5 bytes as the address.
		bytes = readBytes(ioBuffer, ioBuffer.getShort());
		address = StringUtils.newStringUTF8(bytes);
		desLongitude = ioBuffer.getInt();
		desLatitude = ioBuffer.getInt();
		bytes = readBytes(ioBuffer, ioBuffer.getShort());
		desAddress = StringUtils.newStringUTF8(bytes);
		// The plate length is one signed byte: 0 to 127 work, while a byte of 200 reads as -56 and
		// readBytes rejects it.
		bytes = readBytes(ioBuffer, ioBuffer.get());
		taxiPlateNumber = StringUtils.newStringUTF8(bytes);
		cancelReason = ioBuffer.get();
		evaluation = ioBuffer.get();
		bytes = readBytes(ioBuffer, ioBuffer.getShort());
		evaluationContent = StringUtils.newStringUTF8(bytes);
		isFeeImmediately = ioBuffer.get();
		fee = ioBuffer.getInt();
		bytes = new byte[32];
		ioBuffer.get(bytes);
		orderId = StringUtils.newStringISO88591(bytes);
	}

	/**
	 * Checks the prefix before allocating, so a negative or oversized length fails with
	 * BufferUnderflowException instead of reading past the end; with 3 bytes remaining, a length
	 * of 4 throws before anything is consumed.
	 */
	private static byte[] readBytes(IoBuffer ioBuffer, int length) {
		if (length < 0 || length > ioBuffer.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] bytes = new byte[length];
		ioBuffer.get(bytes);
		return bytes;
	}

	@Override
	public byte[] getBytes() {
		// The buffer grows from 10 bytes as fields are appended, and flip sets the limit to the
		// written size, so the returned array holds exactly the encoded body.
		IoBuffer ioBuffer = IoBuffer.allocate(10);
		ioBuffer.setAutoExpand(true);
		ioBuffer.putInt(taxiDeviceId);
		ioBuffer.put(StringUtils.getBytesISO88591(callerId));
		ioBuffer.putInt(callerLongitude);
		ioBuffer.putInt(callerLatitude);
		// The defaulted value is stored back into the field, so getBytes may change what
		// getAddress returns afterwards; desAddress, taxiPlateNumber and evaluationContent are
		// handled the same way.
		address = StringUtils.defaultString(address);
		byte[] byteArr = StringUtils.getBytesUTF8(address);
		// Because the length is cast to short, the UTF-8 form must stay within 32767 bytes for
		// readBytes to accept it on decode.
		ioBuffer.putShort((short) byteArr.length);
		ioBuffer.put(byteArr);
		ioBuffer.putInt(desLongitude);
		ioBuffer.putInt(desLatitude);
		desAddress = StringUtils.defaultString(desAddress);
		byteArr = StringUtils.getBytesUTF8(desAddress);
		ioBuffer.putShort((short) byteArr.length);
		ioBuffer.put(byteArr);
		taxiPlateNumber = StringUtils.defaultString(taxiPlateNumber);
		byteArr = StringUtils.getBytesUTF8(taxiPlateNumber);
		ioBuffer.put((byte) byteArr.length);
		ioBuffer.put(byteArr);
		ioBuffer.put(cancelReason);
		ioBuffer.put(evaluation);
		evaluationContent = StringUtils.defaultString(evaluationContent);
		byteArr = StringUtils.getBytesUTF8(evaluationContent);
		ioBuffer.putShort((short) byteArr.length);
		ioBuffer.put(byteArr);
		ioBuffer.put(isFeeImmediately);
		ioBuffer.putInt(fee);
		ioBuffer.put(StringUtils.getBytesISO88591(orderId));
		ioBuffer.flip();
		byteArr = new byte[ioBuffer.remaining()];
		ioBuffer.get(byteArr);
		return byteArr;
	}

	@Override
	public int getCommand() {
		return 20993;
	}

	public int getTaxiDeviceId() {
		return taxiDeviceId;
	}

	public void setTaxiDeviceId(int taxiDeviceId) {
		this.taxiDeviceId = taxiDeviceId;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public byte getCancelReason() {
		return cancelReason;
	}

	public void setCancelReason(byte cancelReason) {
		this.cancelReason = cancelReason;
	}

	public byte getIsFeeImmediately() {
		return isFeeImmediately;
	}

	public void setIsFeeImmediately(byte isFeeImmediately) {
		this.isFeeImmediately = isFeeImmediately;
	}

	public int getFee() {
		return fee;
	}

	public void setFee(int fee) {
		this.fee = fee;
	}

	public int getCallerLongitude() {
		return callerLongitude;
	}

	public void setCallerLongitude(int callerLongitude) {
		this.callerLongitude = callerLongitude;
	}

	public int getCallerLatitude() {
		return callerLatitude;
	}

	public void setCallerLatitude(int callerLatitude) {
		this.callerLatitude = callerLatitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTaxiPlateNumber() {
		return taxiPlateNumber;
	}

	public void setTaxiPlateNumber(String taxiPlateNumber) {
		this.taxiPlateNumber = taxiPlateNumber;
	}

	public int getDesLongitude() {
		return desLongitude;
	}

	public void setDesLongitude(int desLongitude) {
		this.desLongitude = desLongitude;
	}

	public int getDesLatitude() {
		return desLatitude;
	}

	public void setDesLatitude(int desLatitude) {
		this.desLatitude = desLatitude;
	}

	public String getDesAddress() {
		return desAddress;
	}

	public void setDesAddress(String desAddress) {
		this.desAddress = desAddress;
	}

	public byte getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(byte evaluation) {
		this.evaluation = evaluation;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getEvaluationContent() {
		return evaluationContent;
	}

	public void setEvaluationContent(String evaluationContent) {
		this.evaluationContent = evaluationContent;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	/**
	 * Copies only the caller, taxi, order and the two enum-converted codes; coordinates,
	 * addresses, fee and evaluation text are not carried over.
	 */
	public CancelMatchFromCwMessage toM3901() {
		CancelMatchFromCwMessage message = new CancelMatchFromCwMessage();
		message.setCallerId(callerId);
		message.setCancelReason(CancelMatchReason.valueOf(cancelReason));
		message.setEvaluation(Evaluation.valueOf(evaluation));
		message.setTaxiDeviceId(taxiDeviceId);
		message.setOrderId(orderId);
		return message;
	}

	/**
	 * Takes the order id from the argument rather than from the decoded orderId field.
	 */
	public EvaluationMessage toEvaluation(String orderId) {
		EvaluationMessage message = new EvaluationMessage();
		message.setCallerId(callerId);
		message.setTaxiDeviceId(taxiDeviceId);
		message.setOrderId(orderId);
		message.setEvaluation(Evaluation.valueOf(evaluation));
		message.setContent(evaluationContent);
		return message;
	}
}
