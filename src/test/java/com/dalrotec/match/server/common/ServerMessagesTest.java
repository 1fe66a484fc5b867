/*
 * Unit tests for server-side message types: quote copies in OrderBookResponse, result order and
 * Java serialization in ResultCollector, and the ports MarketUtils derives per service type.
 */
package com.dalrotec.match.server.common;

import static org.junit.jupiter.api.Assertions.*;

import com.dalrotec.match.util.Utils;

import java.util.ArrayDeque;
import java.util.List;

import org.junit.jupiter.api.Test;

class ServerMessagesTest {

	@Test
	void quoteCopiesAreClonesInDequeOrder() {
		ArrayDeque<PriceQuote> buy = new ArrayDeque<>(List.of(new PriceQuote(10.5, 2), new PriceQuote(10.0, 3)));
		ArrayDeque<PriceQuote> sell = new ArrayDeque<>(List.of(new PriceQuote(11.0, 1), new PriceQuote(11.5, 4)));
		OrderBookResponse book = new OrderBookResponse("BTC-USD", buy, sell, 10.7, 0.5);

		PriceQuote[] buyCopy = book.getBuyQuoteCopy();
		PriceQuote[] sellCopy = book.getSellQuoteCopy();
		// Index 1 is the second quote added, so copies keep the deques' order.
		assertEquals(10.0, buyCopy[1].getPrice());
		assertEquals(3, buyCopy[1].getSize());
		assertEquals(11.5, sellCopy[1].getPrice());
		// Changing the copies leaves the original quotes unchanged, so each copy entry is a
		// distinct PriceQuote.
		buyCopy[0].setPrice(1);
		sellCopy[0].setSize(99);
		assertEquals(10.5, buy.getFirst().getPrice());
		assertEquals(1, sell.getFirst().getSize());
	}

	static ResponseObj result(String orderID) {
		ResponseObj r = new ResponseObj();
		r.setOrderID(orderID);
		return r;
	}

	@Test
	void collectorKeepsOrderAndSerializes() throws Exception {
		ResultCollector collector = new ResultCollector();
		collector.add(result("a"));
		// Single results, arrays and deques all append in the order given, so the list reads a, b,
		// c, d.
		collector.add(new Result[] { result("b"), result("c") });
		collector.add(new ArrayDeque<Result>(List.of(result("d"))));
		// A null array is rejected with NullPointerException rather than ignored.
		assertThrows(NullPointerException.class, () -> collector.add((Result[]) null));

		// A round trip through Utils Java serialization; the copy must keep the same order as the
		// original.
		ResultCollector copy = (ResultCollector) Utils.byteArrayToObject(Utils.toByteArray(collector));
		for (ResultCollector c : new ResultCollector[] { collector, copy }) {
			assertEquals(List.of("a", "b", "c", "d"), c.getResults().stream().map(r -> ((ResponseObj) r).getOrderID()).toList());
		}
	}

	@Test
	void portOffsetsByServiceType() {
		assertEquals(9020, MarketUtils.getPort(9000, MarketUtils.SERVICE_TYPE_SNAPSHOT));
		assertEquals(9030, MarketUtils.getPort(9000, MarketUtils.SERVICE_TYPE_REPLICATION));
		assertEquals(9060, MarketUtils.getPort(9000, MarketUtils.SERVICE_TYPE_ORDERBOOK));
		assertEquals(9080, MarketUtils.getPort(9000, MarketUtils.SERVICE_TYPE_TRADE_RESULT));
		assertEquals(9110, MarketUtils.getPort(9000, MarketUtils.SERVICE_TYPE_TRADE_QUERY));
		assertEquals(9200, MarketUtils.getPort(9000, MarketUtils.SERVICE_TYPE_TRADE));
		// A character that is no known service type gives -1 instead of a port.
		assertEquals(-1, MarketUtils.getPort(9000, 'Z'));
	}
}
