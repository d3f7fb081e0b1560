/*
 * Holds the int message codes used by the communication layer, grouped by the prefixes TOK_, CC_
 * and CW_. Most requests have a matching _RESP code made by setting the top bit of the request
 * code. A reply code is therefore found from its request as code | 0x80000000, and the request is
 * found from a reply as code & 0x7FFFFFFF. The class has only constants and is never instantiated
 * or called here.
 */
package com.fenbeto.taxioncall.communication;

/**
 * All values in this class are distinct, and a new code must not reuse one, because a number
 * shared by two names could not tell them apart.
 */
public class CommandConstants {
	public static final int TOK_HEART = 0x3001;
	/**
	 * As a Java int every _RESP value is negative: 0x80000000 is -2147483648, and adding 0x3001
	 * (12289) gives -2147471359. So every _RESP code sorts below every request code and fails a
	 * check such as code > 0.
	 */
	public static final int TOK_HEART_RESP = 0x80003001;
	public static final int TOK_MATCH_CALLER = 0x3102;
	public static final int TOK_MATCH_CALLER_RESP = 0x80003102;
	public static final int TOK_TAXISTATE = 0x3401;
	public static final int TOK_TAXISTATE_RESP = 0x80003401;
	/**
	 * Some codes, like this one, have no _RESP partner in this class; in this group the same holds
	 * for TOK_NETWORK_LOG, TOK_PUSH_MATCH_LOG, TOK_CANCEL_MATCH_TC and TOK_SEND_STATE.
	 */
	public static final int TOK_MANUAL = 0x5101;
	public static final int TOK_NETWORK = 0x5401;
	public static final int TOK_NETWORK_RESP = 0x80005401;
	public static final int TOK_QUERY_CALLERS = 0x1501;
	public static final int TOK_QUERY_CALLERS_RESP = 0x80001501;
	public static final int TOK_QUERY_CALLERS_GEO = 0x1502;
	public static final int TOK_QUERY_CALLERS_GEO_RESP = 0x80001502;
	public static final int TOK_NETWORK_LOG = 0x5403;

	public static final int TOK_PUSH_MATCH = 0x4801;
	public static final int TOK_PUSH_MATCH_RESP = 0x80004801;
	public static final int TOK_PUSH_MATCH_LOG = 0x4803;
	public static final int TOK_CANCEL_MATCH = 0x3202;
	public static final int TOK_CANCEL_MATCH_RESP = 0x80003202;
	public static final int TOK_CANCEL_MATCH_TC = 0x3201;
	public static final int TOK_REMOVE_TAXI = 0x4501;
	public static final int TOK_REMOVE_TAXI_RESP = 0x80004501;
	public static final int TOK_UPDATE_GEO = 0x4401;
	public static final int TOK_UPDATE_GEO_RESP = 0x80004401;
	public static final int TOK_READ_STATE= 0x9801;
	public static final int TOK_READ_STATE_RESP=0x80009801;
	public static final int TOK_SEND_STATE=0x9701;
	public static final int TOK_TEST_NETWORK=0x9901;
	public static final int TOK_TEST_NETWORK_RESP=0x80009901;


	/**
	 * Each CC_M name spells out its hex value, so CC_M5410 is 0x5410; the same holds for CW_M and
	 * TOK_M names, so a value and its name must change together.
	 */
	public static final int CC_M2001 = 0x2001;
	public static final int CC_M2001_RESP = 0x80002001;
	public static final int CC_M3601 = 0x3601;
	public static final int CC_M3601_RESP = 0x80003601;
	public static final int CC_M3801 = 0x3801;
	public static final int CC_M3801_RESP = 0x80003801;
	public static final int CC_M4901 = 0x4901;
	public static final int CC_M4901_RESP = 0x80004901;
	public static final int CC_M5102 = 0x5102;
	public static final int CC_M5102_RESP = 0x80005102;
	public static final int CC_M5201 = 0x5201;
	public static final int CC_M5201_RESP = 0x80005201;
	public static final int CC_M5301 = 0x5301;
	public static final int CC_M5301_RESP = 0x80005301;
	public static final int CC_M5410 = 0x5410;
	public static final int CC_M5410_RESP = 0x80005410;
	public static final int CC_M6101 = 0x6101;
	/**
	 * CC_M6101, CC_M6601, CC_M6820 and CC_M6830 have no _RESP partner, unlike the other CC_M codes
	 * around them.
	 */
	public static final int CC_M6601 = 0x6601;
	public static final int CC_M6701 = 0x6701;
	public static final int CC_M6701_RESP = 0x80006701;
	public static final int CC_M6709 = 0x6709;
	public static final int CC_M6709_RESP = 0x80006709;
	public static final int CC_M6810 = 0x6810;
	public static final int CC_M6810_RESP = 0x80006810;
	public static final int CC_M6820 = 0x6820;
	public static final int CC_M6830 = 0x6830;
	public static final int CC_M7001 = 0x7001;
	public static final int CC_M7001_RESP = 0x80007001;
	
	/**
	 * CC_SEND_STATE (0x9710) and CC_READ_STATE (0x9810) share their high byte with TOK_SEND_STATE
	 * (0x9701) and TOK_READ_STATE (0x9801) and differ only in the low byte, so a code must be
	 * matched whole, not by its high byte.
	 */
	public static final int CC_SEND_STATE = 0x9710;
	public static final int CC_READ_STATE = 0x9810;
	public static final int CC_READ_STATE_RESP = 0x80009810;

	public static final int CW_M2002 = 0x2002;
	public static final int CW_M2002_RESP = 0x80002002;
	public static final int CW_M3807 = 0x3807;
	public static final int CW_M3807_RESP = 0x80003807;
	public static final int CW_M4601 = 0x4601;
	public static final int CW_M4601_RESP = 0x80004601;
	public static final int CW_M4701 = 0x4701;
	public static final int CW_M4701_RESP = 0x80004701;

	public static final int TOK_UPDATE_CW = 0x3004;
	public static final int TOK_UPDATE_CW_RESP = 0x80003004;

	public static final int TOK_CANCEL_MATCH_FROM_CW = 0x3901;
	public static final int TOK_CANCEL_MATCH_FROM_CW_RESP = 0x80003901;

	public static final int TOK_NETWORK_FROM_CW = 0x5701;
	public static final int TOK_NETWORK_FROM_CW_RESP = 0x80005701;

	public static final int TOK_UPDATE_LOGGER = 0x3009;
	public static final int TOK_UPDATE_LOGGER_RESP = 0x80003009;

	public static final int TOK_UPDATE_TS = 0x3802;
	public static final int TOK_UPDATE_TS_RESP = 0x80003802;

	public static final int TOK_NETWORK_TC_FROM_CW = 0x5703;
	public static final int TOK_NETWORK_TC_FROM_CW_RESP = 0x80005703;

	public static final int TOK_MATCH_FROM_CALLER = 0x3701;
	public static final int TOK_MATCH_FROM_CALLER_RESP = 0x80003701;

	public static final int TOK_MATCH_TC_FROM_CALLER = 0x3703;
	public static final int TOK_MATCH_TC_FROM_CALLER_RESP = 0x80003703;
	
	//呼叫计价
	public static final int TOK_EVALUATION = 0x6201;
	public static final int TOK_EVALUATION_RESP = 0x80006201;
	
	//获取车型
	public static final int TOK_M9401 = 0x9401;
	public static final int TOK_M9401_RESP = 0x80009401;
	
	//计调指定电招
	public static final int TOK_M6301 = 0x6301;
	public static final int TOK_M6301_RESP = 0x80006301;
	/**
	 * 0x6303 has no response code, unlike 0x6301 just above it.
	 */
	public static final int TOK_M6303 = 0x6303;
	
	//电招指定计调
	public static final int TOK_M6401 = 0x6401;
	public static final int TOK_M6401_RESP = 0x80006401;
	public static final int TOK_M6402 = 0x6402;
	public static final int TOK_M6402_RESP = 0x80006402;
	
	//取消匹配
	public static final int TOK_M9601 = 0x9601;
	public static final int TOK_M9601_RESP = 0x80009601;
	
	//电召指令
	public static final int TOK_ORDER=0x6702;
	/**
	 * TOK_ORDER (0x6702) and TOK_ORDER_TC (0x6703) sit next to CC_M6701 (0x6701) in number, but
	 * they are separate codes with no _RESP pair.
	 */
	public static final int TOK_ORDER_TC=0x6703;
	
	//通知老司机发单
	public static final int TOK_ORDER_SUBSCRIBE_TS=0x6704;
	public static final int TOK_ORDER_SUBSCRIBE_TS_RESP=0x80006704;
	
	//通知老司机转发到车务
	public static final int TOK_ORDER_SUBSCRIBE_CW=0x6705;
	//通知老司机转发到车务
	public static final int TOK_ORDER_SUBSCRIBE_CW_RESP=0x80006705;
	
	//取消弹窗
	public static final int TOK_ORDER_CANCEL_DISPLAY=0x6710;
	
	//查询电招司机在线时间
	public static final int TOK_ONLINE_TIME=0x6801;
	
	//通知电招是否可接单
	public static final int TOK_NOTIFY_DUTY=0x6901;
	public static final int TOK_NOTIFY_DUTY_RESP=0x80006901;
}
