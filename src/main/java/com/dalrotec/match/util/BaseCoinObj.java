package com.dalrotec.match.util;

/**
 * A coin registered with a CurrencyObj, kept by its name.
 */
public class BaseCoinObj {
	private String name;

	public BaseCoinObj(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
