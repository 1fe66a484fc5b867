/*
 * Starts a query server and a pooled query client in one process, sends one orders query per
 * username for the given market, and waits for every reply. The server's listener answers each
 * QueryPacket with an empty QueryResponse that echoes the user, market, query type and pool id,
 * and sends it to that pool. The client's listener prints each reply and counts the latch down.
 * The process exits with status 1 when answers are still missing after ten seconds.
 */
package com.dalrotec.match.example;

import com.dalrotec.match.common.BaseClient;
import com.dalrotec.match.common.OrderPacket;
import com.dalrotec.match.common.QueryPacket;
import com.dalrotec.match.common.QueryResponse;
import com.dalrotec.match.server.common.BaseServer;
import com.dalrotec.match.server.common.MarketUtils;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Serves order queries on 127.0.0.1 with a BaseServer and asks them from a BaseClient pool.
 * Arguments: servicePort market username [username ...]
 */
public class QueryExample {

	static final String HOST = "127.0.0.1";
	static final long POOL_ID = 1001L;
	// both sides register the same classes in the same order
	static final Class[] CLASSES = { QueryPacket.class, QueryResponse.class, byte[].class, double[].class, String[].class };

	public static void main(String[] args) throws Exception {
		// The port comes from the base port plus a per-service offset; ServerMessagesTest expects
		// base 9000 to give 9110 for trade queries.
		int port = MarketUtils.getPort(Integer.parseInt(args[0]), MarketUtils.SERVICE_TYPE_TRADE_QUERY);
		String market = args[1];

		BaseServer server = new BaseServer("QueryServer", port, 1 << 20, 1 << 16, 5000, 1000, false, 1, 1);
		server.setBindAddress(HOST);
		server.setClasses(CLASSES);
		server.setListeners(new Listener[] { new Listener() {
			public void received(Connection connection, Object object) {
				if (object instanceof QueryPacket) {
					QueryPacket query = (QueryPacket) object;
					QueryResponse response = new QueryResponse();
					response.setUsername(query.getUsername());
					response.setMarket(query.getMarketName());
					response.setQueryType(query.getQueryType());
					response.setPoolID(query.getPoolID());
					response.setOrderList(new ArrayList<OrderPacket>());
					server.sendToPool(query.getPoolID(), response);
				}
			}
		} });
		server.listen();

		// One count per username argument, args[2] onward; with exactly two arguments the count is
		// zero and await returns at once.
		CountDownLatch answers = new CountDownLatch(args.length - 2);
		BaseClient client = new BaseClient("QueryClient", HOST, port, 5000, 1000, 1 << 20, 1 << 16, false, 1, 1, POOL_ID);
		client.setClasses(CLASSES);
		client.setListeners(new Listener[] { new Listener() {
			public void received(Connection connection, Object object) {
				if (object instanceof QueryResponse) {
					QueryResponse response = (QueryResponse) object;
					System.out.println("user=" + response.getUsername() + " market=" + response.getMarket() + " query=" + response.getQueryType()
							+ " pool=" + response.getPoolID() + " orders=" + response.getOrderList().size());
					answers.countDown();
				}
			}
		} });
		client.connect();

		for (int i = 2; i < args.length; i++) {
			QueryPacket query = new QueryPacket();
			query.queryOrders(args[i], market);
			query.setPoolID(POOL_ID);
			client.send(query);
		}

		// Both shutdowns run whether or not every answer came, so the sockets close before the
		// exit below.
		boolean all = answers.await(10, TimeUnit.SECONDS);
		client.shutdown();
		server.shutdown();
		if (!all) {
			System.out.println("missing answers: " + answers.getCount());
			System.exit(1);
		}
	}
}
