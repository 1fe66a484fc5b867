/*
 * Holds a snapshot of one market's order book: buy and sell price levels as PriceQuote deques, the
 * last price and size, a peg index price, gain figures, a timestamp and an optional BaseObj.
 */
package com.dalrotec.match.server.common;

import com.dalrotec.match.common.BaseObj;

import java.util.ArrayDeque;

public class OrderBookResponse {
	/**
	 * transient, so Java serialization and Kryo's default field serializer skip it, and a received
	 * copy has a null currency.
	 */
	private transient String currency;
	private String name;
	private ArrayDeque<PriceQuote> buyQuote;
	private ArrayDeque<PriceQuote> sellQuote;
	private double lastPrice;
	private double lastSize;
	private double pegIndexPrice;
	private long timestamp;
	private int gain;
	private double gainVal;

	private BaseObj baseObj;

	/**
	 * Leaves every field at its default, with null deques and a timestamp of 0; deserializers
	 * instantiate through it.
	 */
	public OrderBookResponse() {}

	public OrderBookResponse(String name, ArrayDeque<PriceQuote> buyQuote, ArrayDeque<PriceQuote> sellQuote, double lastPrice, double lastSize) {
		this.name = name;
		this.buyQuote = buyQuote;
		this.sellQuote = sellQuote;
		this.lastPrice = lastPrice;
		this.lastSize = lastSize;
		// Stamped with the creation time in milliseconds; setTimestamp can overwrite it.
		timestamp = System.currentTimeMillis();
	}

	public ArrayDeque<PriceQuote> getBuyQuote() {
		return buyQuote;
	}

	public ArrayDeque<PriceQuote> getSellQuote() {
		return sellQuote;
	}

	/**
	 * Clones each quote into a new array in the deque's iteration order, head first. sellQuote
	 * must be non-null, and it has no setter, so only the five-argument constructor or a
	 * deserializer fills it.
	 */
	public PriceQuote[] getSellQuoteCopy() {
		PriceQuote[] quotes = new PriceQuote[sellQuote.size()];
		int i = 0;
		for (PriceQuote quote : sellQuote) {
			quotes[i] = quote.clone();
			i++;
		}
		return quotes;
	}

	public PriceQuote[] getBuyQuoteCopy() {
		PriceQuote[] quotes = new PriceQuote[buyQuote.size()];
		int i = 0;
		for (PriceQuote quote : buyQuote) {
			quotes[i] = quote.clone();
			i++;
		}
		return quotes;
	}


	public double getLastPrice() {
		return lastPrice;
	}

	public void setLastPrice(double lastPrice) {
		this.lastPrice = lastPrice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLastSize() {
		return lastSize;
	}

	public void setLastSize(double lastSize) {
		this.lastSize = lastSize;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getGain() {
		return gain;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public double getPegIndexPrice() {
		return pegIndexPrice;
	}

	public void setPegIndexPrice(double pegIndexPrice) {
		this.pegIndexPrice = pegIndexPrice;
	}

	public double getGainVal() {
		return gainVal;
	}

	public void setGainVal(double gainVal) {
		this.gainVal = gainVal;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public BaseObj getBaseObj() {
		return baseObj;
	}

	public void setBaseObj(BaseObj baseObj) {
		this.baseObj = baseObj;
	}
}
