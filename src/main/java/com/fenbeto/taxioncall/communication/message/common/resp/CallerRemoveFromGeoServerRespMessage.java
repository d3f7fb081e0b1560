/*
 * Holds taxi device ids paired by index with the ids of the location servers that hold them, and
 * turns that pairing into per-server cancel-display messages. The wire form is a short count, then
 * all device ids as ints, then each server id as a one-byte length followed by its bytes.
 * getDisplayMap groups the pairs by server through getTaxiServerDeviceIdMap and builds one
 * CancelDisplayTsMessage per distinct server. Both arrays must therefore be set, and of equal
 * length, before any getDisplayMap call.
 */
package com.fenbeto.taxioncall.communication.message.common.resp;

import com.fenbeto.taxioncall.communication.entity.QueryTaxi;
import com.fenbeto.taxioncall.communication.entity.enums.CityEnum;
import com.fenbeto.taxioncall.communication.message.AbstractMessage;
import com.fenbeto.taxioncall.communication.message.common.CancelDisplayTsMessage;
import com.fenbeto.taxioncall.communication.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 回应：乘客服务器通知geo删除乘客
 *
 */
public class CallerRemoveFromGeoServerRespMessage extends AbstractMessage{

	/**
	 * This count is set only by valueOf. The array constructor and getBytes leave it untouched, so
	 * it reflects decoded messages only.
	 */
	private short        numberOfTaxiDeviceIds;
	/** 定位服务器的Id列表*/
	private String[]          taxiServerIds;
	/** 出租车设备号列表，与taxiServerIds一一对应 */
	private Integer[]    taxiDeviceIds;
	
	public CallerRemoveFromGeoServerRespMessage(){
	}

	public CallerRemoveFromGeoServerRespMessage(Integer[] taxiDeviceIds, String[] taxiServerIds){
		this.taxiDeviceIds = taxiDeviceIds;
		this.taxiServerIds = taxiServerIds;
	}

	@Override
	public int getCommand() {
		return -2147465471;
	}

	@Override
	public byte[] getBytes() {
		IoBuffer bf = IoBuffer.allocate(10);
		bf.setAutoExpand(true);
		// Null arrays are replaced by empty ones and kept in the fields. A message with nothing
		// set therefore encodes as just the two-byte count 0.
		if (taxiDeviceIds == null){
			taxiDeviceIds = new Integer[0];
		}
		if (taxiServerIds == null){
			taxiServerIds = new String[0];
		}

		if (taxiServerIds.length != taxiDeviceIds.length){
			throw new IllegalStateException("taxiServerIds.length and taxiDeviceIds.length is not same!");
		}

		// Example: device ids {7, 9} with server ids {"a", "bc"} encode to 2 + 4 + 4 + (1+1) +
		// (1+2) = 15 bytes.
		bf.putShort((short)taxiDeviceIds.length);
		for(Integer i : taxiDeviceIds){
			bf.putInt(i);
		}
		for(String s : taxiServerIds){
			bf.put((byte) s.length());
			bf.put(StringUtils.getBytesISO88591(s));
		}

		bf.flip();
		byte[] bs = new byte[bf.remaining()];
		bf.get(bs);
		return bs;
	}

	@Override
	public void valueOf(IoBuffer bf) { 
		this.numberOfTaxiDeviceIds = bf.getShort();
		// Each entry needs at least 5 bytes, a 4-byte device id plus a 1-byte length. A count
		// above remaining/5 cannot fit and is rejected before any array is allocated; for example,
		// 14 remaining bytes allow at most 2 entries.
		if (numberOfTaxiDeviceIds < 0 || numberOfTaxiDeviceIds > bf.remaining() / 5){
			throw new IllegalArgumentException("Invalid numberOfTaxiDeviceIds: " + numberOfTaxiDeviceIds);
		}
		this.taxiDeviceIds = new Integer[numberOfTaxiDeviceIds];
		for (int i = 0; i < numberOfTaxiDeviceIds; i++){
			this.taxiDeviceIds[i] = bf.getInt();
		}

		this.taxiServerIds = new String[numberOfTaxiDeviceIds];
		for (int i = 0; i < numberOfTaxiDeviceIds; i++){
			// getUnsigned reads the length byte as a value from 0 to 255.
			byte [] bs = new byte[bf.getUnsigned()];
			bf.get(bs);
			this.taxiServerIds[i] = StringUtils.newStringISO88591(bs);
		}
	}

	public String[] getTaxiServerIds() {
		return taxiServerIds;
	}

	public void setTaxiServerIds(String[] taxiServerIds) {
		this.taxiServerIds = taxiServerIds;
	}

	public Integer[] getTaxiDeviceIds() {
		return taxiDeviceIds;
	}

	public void setTaxiDeviceIds(Integer[] taxiDeviceIds) {
		this.taxiDeviceIds = taxiDeviceIds;
	}

	/**
	 * 获得定位服务器对应的，取消显示信息。
	 */
	public Map<String, CancelDisplayTsMessage> getDisplayMap(String callerId, String orderId, int city){
		// Every device id stays in its server's list, and each message is marked as cancelled by
		// the caller.
		Map<String, CancelDisplayTsMessage> dispalyMap =new HashMap<String,CancelDisplayTsMessage>();
		Map<String, List<Integer>> taxiServerDeviceIdMap = getTaxiServerDeviceIdMap(callerId);
		for (Map.Entry<String, List<Integer>> map : taxiServerDeviceIdMap.entrySet()){
			CancelDisplayTsMessage m = new CancelDisplayTsMessage();
			m.setCallerId(callerId);
			m.setCanceledByCaller(true);
			List<Integer> temp = map.getValue();
			m.setTaxiDeviceIds(temp.toArray(new Integer[temp.size()]));
			m.setOrderId(orderId);
			m.setCity(CityEnum.valueOf(city));
			dispalyMap.put(map.getKey(), m);
		}
		return dispalyMap;
	}

	/**
	 * 获得定位服务器对应的，取消显示信息。
	 */
	public Map<String, CancelDisplayTsMessage> getDisplayMap(String callerId, String orderId, int city, int taxiDeviceId, String plateNumber){
		Map<String, CancelDisplayTsMessage> dispalyMap =new HashMap<String,CancelDisplayTsMessage>();
		Map<String, List<Integer>> taxiServerDeviceIdMap = getTaxiServerDeviceIdMap(callerId);
		for (Map.Entry<String, List<Integer>> map : taxiServerDeviceIdMap.entrySet()){
			CancelDisplayTsMessage m = new CancelDisplayTsMessage();
			m.setCallerId(callerId);
			List<Integer> temp = map.getValue();
			// Integer.valueOf makes this List.remove(Object), so it drops the chosen taxi's id
			// rather than the element at that index. Only the first occurrence is removed. A
			// server whose only taxi was that one still gets a message, with an empty id array.
			temp.remove(Integer.valueOf(taxiDeviceId));
			m.setTaxiDeviceIds(temp.toArray(new Integer[temp.size()]));
			m.setPlateNumber(plateNumber);
			m.setCanceledByCaller(false);
			m.setOrderId(orderId);
			m.setCity(CityEnum.valueOf(city));
			dispalyMap.put(map.getKey(), m);
		}
		return dispalyMap;
	}

	/**
	 * 获得定位服务器对应的，取消显示信息。
	 */
	public Map<String, CancelDisplayTsMessage> getDisplayMap(String callerId, String orderId, int city, List<QueryTaxi> taxis){
		Map<String, CancelDisplayTsMessage> dispalyMap =new HashMap<String,CancelDisplayTsMessage>();
		Map<String, List<Integer>> taxiServerDeviceIdMap = getTaxiServerDeviceIdMap(callerId);
		for (Map.Entry<String, List<Integer>> map : taxiServerDeviceIdMap.entrySet()){
			CancelDisplayTsMessage m = new CancelDisplayTsMessage();
			m.setCallerId(callerId);
			m.setCanceledByCaller(true);
			List<Integer> temp = map.getValue();
			// Removes every listed taxi's id from each group. The lists are built fresh on each
			// call, so the stored arrays stay unchanged.
			for (QueryTaxi taxi : taxis){
				temp.remove(Integer.valueOf(taxi.getTaxiDeviceId()));
			}
			m.setTaxiDeviceIds(temp.toArray(new Integer[temp.size()]));
			m.setOrderId(orderId);
			m.setCity(CityEnum.valueOf(city));
			dispalyMap.put(map.getKey(), m);
		}
		return dispalyMap;
	}

	/**
	 * Groups device ids by server id in array order. For example, servers {"A","B","A"} with
	 * devices {1,2,3} give A→[1,3] and B→[2]. The result is a HashMap, so the order of servers in
	 * the display maps is not defined.
	 */
	private Map<String, List<Integer>> getTaxiServerDeviceIdMap(String callerId){
		Map<String, List<Integer>> dispalyMap =new HashMap<String,List<Integer>>();
		for(int i = 0; i < taxiServerIds.length; i++){
			String taxiServerIdTemp = taxiServerIds[i];
			List<Integer> t = dispalyMap.get(taxiServerIdTemp);
			if (t == null){
				t = new ArrayList<Integer>();
			}
			t.add(taxiDeviceIds[i]);
			dispalyMap.put(taxiServerIdTemp, t);

		}
		return dispalyMap;
	}

}
