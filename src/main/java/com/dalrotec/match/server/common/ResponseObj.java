/*
 * Carries the outcome of one order: a short status, order and pool ids, user and market, refunds
 * with base and quote currencies, original and transacted price and size, fees with their
 * currency, and a timestamp. It implements Result, so a ResultCollector can gather it. Except
 * memo, which starts as an empty string, every field keeps its Java default until a setter runs.
 */
package com.dalrotec.match.server.common;

public class ResponseObj implements Result {
	/**
	 * No status codes are defined in this class; the value is whatever the producer sets.
	 */
	short status;
	String orderID;
	private long poolID;
	String debugID;

	private String username;
	private String userCurrency;
	private String marketName;
	/**
	 * Holds the zero char until setOrderMode runs.
	 */
	private char orderMode;

	/**
	 * Refund amounts are stored exactly as set; no sign or currency check happens here.
	 */
	private double baseRefund;
	private double quoteRefund;
	private String baseCurrency;
	private String quoteCurrency;

	private boolean systemInstruction;
	/**
	 * transient, so Java serialization and Kryo's default field serializer leave it out, and a
	 * deserialized copy reads false.
	 */
	private transient boolean hasInsert;
	private boolean orderUserInitiated;
	private String userInitedOrderID; //referral to the user initiated order this order sprang off from
	private String userInitedUsername; //username of that user initiated order

	/**
	 * Set to "" in the constructor, so it is non-null unless setMemo(null) is called.
	 */
	private String memo;

	/**
	 * Zero until set; nothing in this class converts amounts with it.
	 */
	private double exchangeRate;

	/**
	 * Each price and size is stored as given; no relation between the original and transacted
	 * figures is checked here.
	 */
	private double originalPrice;
	private double transactedPrice;

	private double originalSize;
	private double transactedSize;

	/**
	 * fees and feeCurrency are set independently, and neither is checked against the other.
	 */
	private String feeCurrency;
	private double fees;
	/**
	 * The constructor doesn't set this, so it stays 0 until setTimestamp runs, unlike
	 * OrderBookResponse, whose constructor stamps the creation time.
	 */
	long timestamp;

	/**
	 * Deserializers such as Kryo's default instantiator construct through this no-argument
	 * constructor.
	 */
	public ResponseObj() {
		memo = "";
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getUserInitedUsername() {
		return userInitedUsername;
	}

	public void setUserInitedUsername(String userInitedUsername) {
		this.userInitedUsername = userInitedUsername;
	}

	public String getDebugID() {
		return debugID;
	}

	public void setDebugID(String debugID) {
		this.debugID = debugID;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public boolean isOrderUserInitiated() {
		return orderUserInitiated;
	}

	public void setOrderUserInitiated(boolean orderUserInitiated) {
		this.orderUserInitiated = orderUserInitiated;
	}

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public double getBaseRefund() {
		return baseRefund;
	}

	public void setBaseRefund(double baseRefund) {
		this.baseRefund = baseRefund;
	}

	public double getQuoteRefund() {
		return quoteRefund;
	}

	public void setQuoteRefund(double quoteRefund) {
		this.quoteRefund = quoteRefund;
	}

	public String getBaseCurrency() {
		return baseCurrency;
	}

	public void setBaseCurrency(String baseCurrency) {
		this.baseCurrency = baseCurrency;
	}

	public String getQuoteCurrency() {
		return quoteCurrency;
	}

	public void setQuoteCurrency(String quoteCurrency) {
		this.quoteCurrency = quoteCurrency;
	}

	public boolean isSystemInstruction() {
		return systemInstruction;
	}

	public void setSystemInstruction(boolean systemInstruction) {
		this.systemInstruction = systemInstruction;
	}

	public boolean isHasInsert() {
		return hasInsert;
	}

	public void setHasInsert(boolean hasInsert) {
		this.hasInsert = hasInsert;
	}

	public String getUserInitedOrderID() {
		return userInitedOrderID;
	}

	public void setUserInitedOrderID(String userInitedOrderID) {
		this.userInitedOrderID = userInitedOrderID;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public char getOrderMode() {
		return orderMode;
	}

	public void setOrderMode(char orderMode) {
		this.orderMode = orderMode;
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

	public long getPoolID() {
		return poolID;
	}

	public void setPoolID(long poolID) {
		this.poolID = poolID;
	}
}
