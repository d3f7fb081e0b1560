package com.fenbeto.taxioncall.communication;

/**
 * 
 * 类描述: 支持多个客户端访问
 * 
 */
public interface ToccMultiClientHandler extends ToccClientHandler {

}
