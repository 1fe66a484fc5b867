package com.dalrotec.match.server.common;

/**
 * A price level of an order book: the price and the size at that price.
 */
public class PriceQuote {
	private double price;
	private double size;

	public PriceQuote() {
	}

	public PriceQuote(double price, double size) {
		setPrice(price);
		setSize(size);
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	@Override
	public PriceQuote clone() {
		return new PriceQuote(price, size);
	}
}
