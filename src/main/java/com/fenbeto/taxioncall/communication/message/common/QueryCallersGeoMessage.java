/*
 * Extends the fields of a QueryCallersMessage, a device id, coordinates, two search radii, a
 * result cap and three flags, with the device's free-seat count. getBytes writes a fixed 22-byte
 * body, longitude before latitude, with freeSeats as the final byte, and valueOf reads the same
 * order back. It differs from QueryCallersMessage only by that trailing byte and by its command
 * code.
 */
package com.fenbeto.taxioncall.communication.message.common;

import com.fenbeto.taxioncall.communication.message.AbstractMessage;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * <pre>
 * @description 附近抢单乘客位置查询
 * 
 *  
 * 
 * </pre>
 */
public class QueryCallersGeoMessage extends AbstractMessage {

	//对应数据库Taxi表的主键id
	private int taxiDeviceID;
	
	//车机所在经度,纬度
	private int taxiLatitude;  
	/**
	 * Declared after latitude but sent before it on the wire.
	 */
	private int taxiLongitude; 
	
	//最大搜索半径
	private short searchScope1;
	
	//合乘最大搜索半径
	private short searchScope2;
	
	//返回的最大记录数，超过忽略
	private short uptoN;
	
	/**
	 * Sent as 1 or 0, and valueOf treats only 1 as true.
	 */
	private boolean isFetchAll;
	
	//车机携带情况,0表示满载,1表示车机空出一个位置,2表示车机空出两个位置
	private byte taxiCarryStatus;
	
	//是否接单,true表示允许合乘,false表示不允许合乘
	private boolean isAllowCarpooling;
	
	//车机可用的空座数,不含前排座位
	private byte freeSeats;
	
	/**
	 * construct
	 */
	public QueryCallersGeoMessage() {
		super();
	}

	/**
	 * freeSeats is supplied separately because QueryCallersMessage has no such field, and
	 * everything else is copied from m.
	 */
	public QueryCallersGeoMessage(QueryCallersMessage m,byte freeSeats) {
		super();
		this.taxiDeviceID = m.getTaxiDeviceID();
		this.taxiLatitude=m.getTaxiLatitude();
		this.taxiLongitude=m.getTaxiLongitude();
		this.searchScope1=m.getSearchScope1();
		this.searchScope2=m.getSearchScope2();
		this.uptoN=m.getUptoN();
		this.isFetchAll=m.isFetchAll();
		this.taxiCarryStatus=m.getTaxiCarryStatus();
		this.isAllowCarpooling=m.isAllowCarpooling();
		this.freeSeats=freeSeats;
	}
	
	@Override
	public int getCommand() {
		// 0x1502 is one above QueryCallersMessage's 0x1501.
		return 0x1502;
	}

	@Override
	public byte[] getBytes() {
		// No auto-expand is set, and the fixed 22 bytes fit within the 100 allocated.
		IoBuffer buf = IoBuffer.allocate(100);
		buf.putInt(taxiDeviceID);
		// Longitude precedes latitude on the wire, the reverse of the field declarations.
		buf.putInt(taxiLongitude);
		buf.putInt(taxiLatitude);
		buf.putShort(searchScope1);
		buf.putShort(searchScope2);
		buf.putShort(uptoN);
		buf.put(isFetchAll==true?(byte)1:(byte)0);
		buf.put(taxiCarryStatus);
		buf.put(isAllowCarpooling==false?(byte)0:(byte) 1);
		// The only byte not in the QueryCallersMessage layout.
		buf.put(freeSeats);
		// flip bounds the buffer to the 22 written bytes, which are then copied out.
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer buf) {
		// Must read in getBytes order, since swapping longitude and latitude here would exchange
		// the coordinates without any error.
		taxiDeviceID = buf.getInt();
		taxiLongitude = buf.getInt();
		taxiLatitude=buf.getInt();
		searchScope1=buf.getShort();
		searchScope2=buf.getShort();
		uptoN=buf.getShort();
		// Any flag byte other than 1 decodes as false.
		isFetchAll=buf.get()==(byte)1;
		taxiCarryStatus=buf.get();
		isAllowCarpooling=buf.get()==(byte)1;
		freeSeats=buf.get();
	}

	public int getTaxiDeviceID() {
		return taxiDeviceID;
	}

	public void setTaxiDeviceID(int taxiDeviceID) {
		this.taxiDeviceID = taxiDeviceID;
	}

	public byte getTaxiCarryStatus() {
		return taxiCarryStatus;
	}

	
	public byte getFreeSeats() {
		return freeSeats;
	}

	public void setFreeSeats(byte freeSeats) {
		this.freeSeats = freeSeats;
	}

	public void setTaxiCarryStatus(byte taxiCarryStatus) {
		this.taxiCarryStatus = taxiCarryStatus;
	}

	public boolean isAllowCarpooling() {
		return isAllowCarpooling;
	}

	public void setAllowCarpooling(boolean isAllowCarpooling) {
		this.isAllowCarpooling = isAllowCarpooling;
	}

	public boolean isFetchAll() {
		return isFetchAll;
	}

	public void setFetchAll(boolean isFetchAll) {
		this.isFetchAll = isFetchAll;
	}

	public int getTaxiLongitude() {
		return taxiLongitude;
	}

	public void setTaxiLongitude(int taxiLongitude) {
		this.taxiLongitude = taxiLongitude;
	}

	public int getTaxiLatitude() {
		return taxiLatitude;
	}

	public void setTaxiLatitude(int taxiLatitude) {
		this.taxiLatitude = taxiLatitude;
	}

	public short getSearchScope1() {
		return searchScope1;
	}

	public void setSearchScope1(short searchScope1) {
		this.searchScope1 = searchScope1;
	}

	public short getSearchScope2() {
		return searchScope2;
	}

	public void setSearchScope2(short searchScope2) {
		this.searchScope2 = searchScope2;
	}

	public short getUptoN() {
		return uptoN;
	}

	public void setUptoN(short uptoN) {
		this.uptoN = uptoN;
	}

}
