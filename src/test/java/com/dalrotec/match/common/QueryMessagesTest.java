/*
 * Unit tests of the query messages without any network: each QueryPacket builder is checked for
 * the query type and fields it fills, and a QueryResponse order list is checked to survive moving
 * through its list form.
 */
package com.dalrotec.match.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class QueryMessagesTest {

	/**
	 * All four fields are checked, so a builder that fills an extra field fails too.
	 */
	static void assertQuery(QueryPacket q, char type, String username, String market, String orderID) {
		assertEquals(type, q.getQueryType());
		assertEquals(username, q.getUsername());
		assertEquals(market, q.getMarketName());
		assertEquals(orderID, q.getOrderID());
	}

	@Test
	void eachBuilderSetsItsTypeAndFields() {
		QueryPacket q = new QueryPacket();
		q.queryOrders("alice");
		assertQuery(q, QueryConstants.QUERY_GET_ORDERS, "alice", null, null);
		q = new QueryPacket();
		q.queryOrders("alice", "BTC-USD");
		assertQuery(q, QueryConstants.QUERY_GET_ORDERS, "alice", "BTC-USD", null);
		q = new QueryPacket();
		q.queryOpenOrder("alice", "o-1");
		// queryOpenOrder shares the get-orders type and differs only by carrying an order id.
		assertQuery(q, QueryConstants.QUERY_GET_ORDERS, "alice", null, "o-1");
		q = new QueryPacket();
		q.queryBidAsk("BTC-USD");
		assertQuery(q, QueryConstants.QUERY_BID_ASK, null, "BTC-USD", null);
		q = new QueryPacket();
		q.queryOpenOrdersValue("alice");
		assertQuery(q, QueryConstants.QUERY_OPEN_ORDERS_VALUE, "alice", null, null);
		q = new QueryPacket();
		q.queryOpenOrdersValue("alice", "BTC-USD");
		assertQuery(q, QueryConstants.QUERY_OPEN_ORDERS_VALUE, "alice", "BTC-USD", null);
	}

	@Test
	void orderListComesBackFromItsBytes() {
		QueryResponse response = new QueryResponse();
		response.setOrderList(new ArrayList<>(List.of(new OrderPacket(), new OrderPacket())));
		assertEquals(2, response.getOrderList().size());

		QueryResponse received = new QueryResponse();
		// Only the list form moves to the second response, so getOrderList there has to rebuild
		// both packets from it alone.
		received.setList(response.getList());
		ArrayList<OrderPacket> orders = received.getOrderList();
		assertEquals(2, orders.size());
		assertInstanceOf(OrderPacket.class, orders.get(1));
	}
}
