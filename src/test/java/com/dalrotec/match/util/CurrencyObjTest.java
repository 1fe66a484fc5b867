/*
 * Tests CurrencyObj coin registration by name and how its starting exchange rates depend on the
 * debug system property.
 */
package com.dalrotec.match.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class CurrencyObjTest {

	@Test
	void sameNameReplacesAndMapIsLive() {
		CurrencyObj usd = new CurrencyObj("USD", 1.0);
		// Taken before any registration, so the checks below show the returned map is the live
		// one, not a copy.
		HashMap<String, BaseCoinObj> coins = usd.getCoins();
		BaseCoinObj second = new BaseCoinObj("BTC");
		usd.registerCoin(new BaseCoinObj("BTC"));
		usd.registerCoin(second);
		usd.registerCoin(new BaseCoinObj("ETH"));
		assertSame(second, usd.getCoin("BTC"));
		assertEquals(2, coins.size());
		assertSame(second, coins.get("BTC"));
	}

	@Test
	void ratesStartUnsetUnlessDebug() {
		CurrencyObj plain = new CurrencyObj("USD", 1.5);
		assertEquals(-1, plain.getExchangeRate());
		assertEquals(0, plain.getBuyExchangeRate());
		assertEquals(0, plain.getSellExchangeRate());

		// Cleared in finally so the property does not leak into other tests in the same JVM.
		System.setProperty("debug", "true");
		try {
			CurrencyObj debug = new CurrencyObj("USD", 1.5);
			assertEquals(1.5, debug.getExchangeRate());
			assertEquals(1.5, debug.getBuyExchangeRate());
			assertEquals(1.5, debug.getSellExchangeRate());
		} finally {
			System.clearProperty("debug");
		}
	}
}
