/*
 * Reply to a query, carrying whichever result fields fit its queryType: an order list, a price
 * array, an open-orders value, currency and balance arrays, or a general variable array. The order
 * list is held in list as compressed serialized bytes. getOrderList() decompresses and
 * deserializes those bytes once and caches the result in alist, and both list setters clear that
 * cache.
 */
package com.dalrotec.match.common;

import com.dalrotec.match.util.Utils;

import java.util.ArrayList;

public class QueryResponse {

	private String username;
	private String market; 
	private byte[] list; //ArrayList<OrderPacket>
	private char queryType;
	private double[] prices;
	private double totalOpenOrdersValue;
	private long poolID;
	private String orderID;
	private String[] currencies;
	private double balances[];
	private double variable[];
	
	/**
	 * Transient so Java serialization and Kryo's default field serializer skip it; only the
	 * compressed bytes in list are sent.
	 */
	private transient ArrayList<OrderPacket> alist;
	
	private String memo;
	private double value;
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * On the first call, decompresses list and deserializes it into the cached ArrayList. If
	 * either step throws, the stack trace is printed and null is returned, and because alist stays
	 * null the next call tries again.
	 */
	public ArrayList<OrderPacket> getOrderList() {
		if (alist == null) {
			try {
				byte[] barr = Utils.decompress(list);
				alist = (ArrayList<OrderPacket>) Utils.byteArrayToObject(barr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.alist;
	}

	/**
	 * Serializes and compresses at once; clearing alist makes the next getOrderList() rebuild from
	 * these bytes. If this throws, list keeps its previous bytes.
	 */
	public void setOrderList(ArrayList<OrderPacket> orderList) {
		try {
			byte[] barr = Utils.toByteArray(orderList);
			this.list = Utils.compress(barr);
			this.alist = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public byte[] getList() {
		return this.list;
	}

	/**
	 * Clears the cache so getOrderList() does not return a list decoded from the old bytes.
	 */
	public void setList(byte[] list) {
		this.list = list;
		this.alist = null;
	}

	public long getPoolID() {
		return poolID;
	}

	public void setPoolID(long poolID) {
		this.poolID = poolID;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public char getQueryType() {
		return queryType;
	}

	public void setQueryType(char queryType) {
		this.queryType = queryType;
	}

	public double[] getPrices() {
		return prices;
	}

	public void setPrices(double[] prices) {
		this.prices = prices;
	}
	
	public double getTotalOpenOrdersValue() {
		return this.totalOpenOrdersValue;
	}
	
	public void setTotalOpenOrdersValue(double totalOpenOrdersValue) {
		this.totalOpenOrdersValue = totalOpenOrdersValue;
	}
	

	public String[] getCurrencies() {
		return this.currencies;
	}

	public void setCurrencies(String currencies[]) {
		this.currencies = currencies;
	}

	public double[] getBalances() {
		return this.balances;
	}

	public void setBalances(double balances[]) {
		this.balances = balances;
	}
	
	public double[] getVariable() {
		return this.variable;
	}
	
	public void setVariable(double[] variable) {
		this.variable = variable;
	}

	public String getMemo() {
		return memo;
	}

	public double getValue() {
		return value;
	}
	
}
