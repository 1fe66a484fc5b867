/*
 * Carries one event for a user and market as a plain mutable bean: a username, market name and
 * short status code, plus optional order ID, memo, connection ID, timestamp and fill details such
 * as original and transacted price and size, exchange rate, currencies and fees. It holds no
 * logic: each getter returns what its setter stored, unset numbers read as zero and unset strings
 * as null.
 */
package com.dalrotec.match.common;

public class Notification {

	String username;
	String marketName;
	short status;
	int connectionID;
	String orderID;
	
	String memo;
	private String userCurrency;
	/**
	 * Stored as given; no conversion between prices, sizes or currencies is done in this class.
	 */
	private double exchangeRate;
	private double originalPrice;
	private double transactedPrice;
	private double originalSize;
	private double transactedSize;
	private String feeCurrency;
	private double fees;
	long timestamp;
	
	/**
	 * Kept so serializers that build an empty instance by reflection and then fill its fields, as
	 * Kryo does by default, can create one.
	 */
	public Notification() {
		
	}
	
	/**
	 * Sets only the three identifying fields; all others keep their defaults until their setters
	 * are called.
	 */
	public Notification(String username, String marketName, short status) {
		setUsername(username);
		setMarketName(marketName);
		setStatus(status);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public int getConnectionID() {
		return connectionID;
	}

	public void setConnectionID(int connectionID) {
		this.connectionID = connectionID;
	}

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getUserCurrency() {
		return userCurrency;
	}

	public void setUserCurrency(String userCurrency) {
		this.userCurrency = userCurrency;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public double getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public double getTransactedPrice() {
		return transactedPrice;
	}

	public void setTransactedPrice(double transactedPrice) {
		this.transactedPrice = transactedPrice;
	}

	public double getOriginalSize() {
		return originalSize;
	}

	public void setOriginalSize(double originalSize) {
		this.originalSize = originalSize;
	}

	public double getTransactedSize() {
		return transactedSize;
	}

	public void setTransactedSize(double transactedSize) {
		this.transactedSize = transactedSize;
	}

	public String getFeeCurrency() {
		return feeCurrency;
	}

	public void setFeeCurrency(String feeCurrency) {
		this.feeCurrency = feeCurrency;
	}

	public double getFees() {
		return fees;
	}

	public void setFees(double fees) {
		this.fees = fees;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
}
