/*
 * Request for one query: each query method sets queryType from QueryConstants and the fields that
 * query needs, while poolID and memo are set through their own setters. Fields a method does not
 * touch keep their earlier values.
 */
package com.dalrotec.match.common;

public class QueryPacket extends Packet {
	
	private String username;
	private String marketName;
	private String memo;
	private char queryType;
	private long poolID;
	private String orderID;
	
	
	/**
	 * Only queryType and username are set, so reusing a packet after another query may still carry
	 * that query's marketName or orderID.
	 */
	public void queryOrders(String username) {
		this.queryType = QueryConstants.QUERY_GET_ORDERS;
		this.username = username;
	}
	
	/**
	 * Uses the same QUERY_GET_ORDERS code as queryOrders and differs only by also setting orderID.
	 */
	public void queryOpenOrder(String username, String orderID) {
		this.queryType = QueryConstants.QUERY_GET_ORDERS;
		this.username = username;
		this.orderID = orderID;
	}

	public void queryOrders(String username, String marketName) {
		this.queryType = QueryConstants.QUERY_GET_ORDERS;
		this.username = username;
		this.marketName = marketName;
	}
	
	public void queryBidAsk(String marketName) {
		this.queryType = QueryConstants.QUERY_BID_ASK;
		this.marketName = marketName;
	}
	
	public void queryOpenOrdersValue(String username) {
		this.queryType = QueryConstants.QUERY_OPEN_ORDERS_VALUE;
		this.username = username;
		this.orderID = orderID;
	}
	
	public void queryOpenOrdersValue(String username, String marketName) {
		this.queryType = QueryConstants.QUERY_OPEN_ORDERS_VALUE;
		this.username = username;
		this.marketName = marketName;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public long getPoolID() {
		return poolID;
	}

	public void setPoolID(long poolID) {
		this.poolID = poolID;
	}

	public String getUsername() {
		return username;
	}

	public String getMarketName() {
		return marketName;
	}

	public char getQueryType() {
		return queryType;
	}

	public String getOrderID() {
		return this.orderID;
	}
	
}
