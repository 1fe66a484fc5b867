/*
 * Integration tests that start a real BaseServer and BaseClients on free loopback ports and check
 * pooled routing, raw sends, compressed classes, reconnecting and which fields survive the wire.
 * Servers and clients are made through server() and client(), which record them for the after-each
 * shutdown. Tests read what arrived from blocking queues filled by the listeners, and every wait
 * has a five-second limit so a lost message fails the test instead of hanging it.
 */
package com.dalrotec.match;

import static org.junit.jupiter.api.Assertions.*;

import com.dalrotec.match.common.BaseClient;
import com.dalrotec.match.common.BaseObj;
import com.dalrotec.match.common.Notification;
import com.dalrotec.match.common.QueryConstants;
import com.dalrotec.match.common.QueryPacket;
import com.dalrotec.match.common.QueryResponse;
import com.dalrotec.match.server.common.BaseServer;
import com.dalrotec.match.server.common.ControlObj;
import com.dalrotec.match.server.common.OrderBookResponse;
import com.dalrotec.match.server.common.PriceQuote;
import com.dalrotec.match.server.common.ResponseObj;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;

import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A real BaseServer on 127.0.0.1 and real BaseClient pools, registering the same classes in the
 * same order.
 */
class NetworkTest {
	static final String HOST = "127.0.0.1";
	/**
	 * Shared by server() and client() so both ends get one list in one order.
	 */
	static final Class[] CLASSES = { QueryPacket.class, QueryResponse.class, byte[].class, double[].class, String[].class, Notification.class,
			ControlObj.class, OrderBookResponse.class, ArrayDeque.class, PriceQuote.class, BaseObj.class, ResponseObj.class };

	/**
	 * Read inside server() and client(), so a test must change it before calling either for it to
	 * take effect.
	 */
	int objectSize = 1 << 16;
	/**
	 * Null unless a test sets it first, as deflatedClassArrivesIntact does.
	 */
	Class[] deflate;
	List<BaseServer> servers = new ArrayList<>();
	List<BaseClient> clients = new ArrayList<>();
	/** {connection, object} for each message the servers receive, pool ids and framework messages left out */
	BlockingQueue<Object[]> serverInbox = new LinkedBlockingQueue<>();

	/** Tests wait for each client's pool id to arrive first: KryoNet's Client.stop can deadlock with a send from connected(). */
	@AfterEach
	void shutdown() {
		clients.forEach(BaseClient::shutdown);
		servers.forEach(BaseServer::shutdown);
	}

	/**
	 * Binding port 0 lets the system pick a free loopback port; the socket closes again before the
	 * test binds that number.
	 */
	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
			return socket.getLocalPort();
		}
	}

	BaseServer server(int port) {
		BaseServer server = new BaseServer("server", port, 1 << 17, objectSize, 1000, 100, false, 1, 1);
		server.setBindAddress(HOST);
		server.setClasses(CLASSES);
		server.setDeflateSerializeClasses(deflate);
		server.setListeners(new Listener[] { new Listener() {
			public void received(Connection connection, Object object) {
				// Dropping Long values is what keeps pool ids out of serverInbox; framework
				// messages are KryoNet's own traffic such as keep-alives.
				if (!(object instanceof FrameworkMessage) && !(object instanceof Long)) {
					serverInbox.add(new Object[] { connection, object });
				}
			}
		} });
		// The server is recorded only after listen() returns, so a server whose setup throws, as
		// in listenFailsOnTakenPort, is not in the shutdown list.
		server.listen();
		servers.add(server);
		return server;
	}

	/** A client not yet connected; what it receives goes to inbox. */
	BaseClient client(int port, long poolID, BlockingQueue<Object> inbox) {
		// No connect here, so tests can set options such as doNotExpectReplies or setAutoReconnect
		// first.
		BaseClient client = new BaseClient("client", HOST, port, 1000, 50, 1 << 17, objectSize, false, 1, 1, poolID);
		client.setClasses(CLASSES);
		client.setDeflateSerializeClasses(deflate);
		client.setListeners(new Listener[] { new Listener() {
			public void received(Connection connection, Object object) {
				if (!(object instanceof FrameworkMessage)) {
					inbox.add(object);
				}
			}
		} });
		clients.add(client);
		return client;
	}

	static <T> T take(BlockingQueue<T> queue) throws InterruptedException {
		// poll gives null on timeout, which the assertion turns into a failure instead of a hang.
		T item = queue.poll(5, TimeUnit.SECONDS);
		assertNotNull(item, "nothing arrived");
		return item;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Polls every 10 ms for up to five seconds; the final check evaluates the condition again
		// so a late success still passes.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean(), "condition not met in time");
	}

	static Notification note(String memo) {
		Notification n = new Notification("user", "BTC-USD", (short) 1);
		n.setMemo(memo);
		return n;
	}

	static String memo(BlockingQueue<Object> inbox) throws InterruptedException {
		return ((Notification) take(inbox)).getMemo();
	}

	@Test
	void roundTripThroughPool() throws Exception {
		int port = freePort();
		BaseServer server = server(port);
		BlockingQueue<Object> inbox = new LinkedBlockingQueue<>();
		client(port, 42L, inbox).connect();
		// Waiting for the pooled connection shows the pool id reached the server, which also keeps
		// the after-each shutdown clear of the deadlock noted there.
		waitFor(() -> server.getPooledConnections().length == 1);

		QueryPacket query = new QueryPacket();
		query.queryOrders("alice", "BTC-USD");
		query.setPoolID(42L);
		assertTrue(clients.get(0).send(query));

		Object[] got = take(serverInbox);
		QueryPacket received = (QueryPacket) got[1];
		assertEquals("alice", received.getUsername());
		assertEquals("BTC-USD", received.getMarketName());
		assertEquals(QueryConstants.QUERY_GET_ORDERS, received.getQueryType());
		assertEquals(42L, received.getPoolID());
		// The server is expected to map the connection a packet came in on to the pool id that
		// client registered, here 42.
		assertEquals(42L, server.getPoolID((Connection) got[0]));

		QueryResponse response = new QueryResponse();
		response.setUsername("alice");
		// The reply goes straight back on the receiving connection rather than through the pool.
		assertTrue(server.send((Connection) got[0], response));
		assertEquals("alice", ((QueryResponse) take(inbox)).getUsername());
	}

	@Test
	void poolsSendAndUnregister() throws Exception {
		int port = freePort();
		BaseServer server = server(port);
		BlockingQueue<Object> inbox1 = new LinkedBlockingQueue<>();
		BlockingQueue<Object> inbox2 = new LinkedBlockingQueue<>();
		client(port, 1L, inbox1).connect();
		client(port, 2L, inbox2).connect();
		waitFor(() -> server.getPooledConnections().length == 2);

		clients.get(0).send(note("hello"));
		// Remembers pool 1's connection so it can be checked again after that client leaves.
		Connection first = (Connection) take(serverInbox)[0];
		assertEquals(1L, server.getPoolID(first));

		server.sendToAll(note("all"));
		// twice, as a round robin over the pools would reach the other pool once
		server.sendToPool(2L, note("two"));
		server.sendToPool(2L, note("two"));
		server.sendToPool(99L, note("any"));
		// Sent last to both clients, it marks where each inbox loop below stops.
		server.sendToAll(note("end"));
		List<String> got1 = new ArrayList<>();
		List<String> got2 = new ArrayList<>();
		// Collecting up to "end" relies on each connection delivering messages in the order they
		// were sent.
		for (String m = memo(inbox1); !m.equals("end"); m = memo(inbox1)) {
			got1.add(m);
		}
		for (String m = memo(inbox2); !m.equals("end"); m = memo(inbox2)) {
			got2.add(m);
		}
		// "any" fell back to send and reached exactly one pool
		assertTrue(got1.remove("any") ^ got2.remove("any"));
		// Pool 1 gets only the broadcast, while pool 2 gets the broadcast and both pool sends, in
		// order.
		assertEquals(List.of("all"), got1);
		assertEquals(List.of("all", "two", "two"), got2);

		clients.get(0).shutdown();
		// Once the client leaves, the server is expected to list pool 1 as unregistered, report
		// the old connection's pool id as 0 and keep only pool 2's connection.
		waitFor(() -> server.getUnregisteredPools().contains(1L));
		assertEquals(0L, server.getPoolID(first));
		assertEquals(1, server.getPooledConnections().length);
	}

	@Test
	void unpooledClientGetsRawSends() throws Exception {
		int port = freePort();
		BaseServer server = server(port);
		BlockingQueue<Object> inbox = new LinkedBlockingQueue<>();
		BaseClient client = client(port, 5L, inbox);
		// Set before connect; the test later expects the server to hold no pooled connection for
		// this client.
		client.doNotExpectReplies(true);
		client.connect();

		client.send(note("first"));
		// Waiting for this note ensures the server has the connection before it sends.
		take(serverInbox);
		// With no connection given, the send still reaches this client, the server's only
		// connection.
		server.send(note("to any"));
		assertEquals("to any", memo(inbox));
		// the client has connected in full by now: a pool id it sent would come before this
		client.send(note("second"));
		Connection connection = (Connection) take(serverInbox)[0];
		assertEquals(0, server.getPooledConnections().length);
		assertTrue(server.send(connection, note("to connection")));
		assertEquals("to connection", memo(inbox));
	}

	@Test
	void listenFailsOnTakenPort() throws Exception {
		try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
			// The port stays bound by the try-with-resources socket until the assertion ends, so
			// setting up a server there has to fail.
			assertThrows(UncheckedIOException.class, () -> server(taken.getLocalPort()));
		}
	}

	@Test
	void deflatedClassArrivesIntact() throws Exception {
		// too large for the object buffer unless it is compressed on the wire
		objectSize = 2048;
		deflate = new Class[] { Notification.class };
		int port = freePort();
		BaseServer server = server(port);
		BlockingQueue<Object> inbox = new LinkedBlockingQueue<>();
		client(port, 6L, inbox).connect();
		waitFor(() -> server.getPooledConnections().length == 1);

		// 20000 characters, far over the 2048-byte buffer raw but highly compressible.
		String big = "0123456789".repeat(2000);
		assertTrue(clients.get(0).send(note(big)));
		Object[] got = take(serverInbox);
		assertEquals(big, ((Notification) got[1]).getMemo());
		// Echoing the same object back checks compression in the server-to-client direction too.
		server.send((Connection) got[0], got[1]);
		assertEquals(big, memo(inbox));
	}

	@Test
	void clientReconnectsOnceServerListens() throws Exception {
		int port = freePort();
		BaseClient client = client(port, 7L, new LinkedBlockingQueue<>());
		client.setAutoReconnect(true);
		client.connect();
		// No server listens yet, so send reports false rather than throwing.
		assertFalse(client.send(note("too early")));

		BaseServer server = server(port);
		// Auto-reconnect must find the server that now listens on the same port; the pooled check
		// also guards the shutdown deadlock.
		waitFor(() -> client.isConnected() && server.getPooledConnections().length == 1);
		assertTrue(client.send(note("late")));
		assertEquals("late", ((Notification) take(serverInbox)[1]).getMemo());
	}

	@Test
	void messagesCrossTheWire() throws Exception {
		int port = freePort();
		BaseServer server = server(port);
		BaseClient client = client(port, 8L, new LinkedBlockingQueue<>());
		client.connect();
		waitFor(() -> server.getPooledConnections().length == 1);

		ArrayDeque<PriceQuote> buy = new ArrayDeque<>(List.of(new PriceQuote(10.5, 2), new PriceQuote(10.0, 3)));
		OrderBookResponse book = new OrderBookResponse("BTC-USD", buy, new ArrayDeque<>(), 10.7, 0.5);
		book.setCurrency("USD");
		book.setBaseObj(new BaseObj());
		assertTrue(client.send(book));
		OrderBookResponse gotBook = (OrderBookResponse) take(serverInbox)[1];
		assertEquals("BTC-USD", gotBook.getName());
		// Currency is set but arrives null, so that field does not cross the wire, while name,
		// quotes and base object do.
		assertNull(gotBook.getCurrency());
		assertNotNull(gotBook.getBaseObj());
		assertEquals(2, gotBook.getBuyQuote().size());
		// getLast is the second quote added, so deque order survives the trip.
		assertEquals(10.0, gotBook.getBuyQuote().getLast().getPrice());
		assertEquals(3, gotBook.getBuyQuote().getLast().getSize());

		ResponseObj result = new ResponseObj();
		result.setOrderID("o-1");
		result.setTransactedPrice(10.5);
		result.setHasInsert(true);
		assertTrue(client.send(result));
		ResponseObj gotResult = (ResponseObj) take(serverInbox)[1];
		assertEquals("o-1", gotResult.getOrderID());
		assertEquals(10.5, gotResult.getTransactedPrice());
		// hasInsert was set true but arrives false, and memo arrives as an empty string though it
		// was never set.
		assertFalse(gotResult.isHasInsert());
		assertEquals("", gotResult.getMemo());

		Notification notification = note("filled");
		notification.setFees(0.25);
		assertTrue(client.send(notification));
		Notification gotNotification = (Notification) take(serverInbox)[1];
		assertEquals("user", gotNotification.getUsername());
		assertEquals(1, gotNotification.getStatus());
		assertEquals(0.25, gotNotification.getFees());

		ControlObj control = new ControlObj(ControlObj.ADD_MARKET);
		control.setPayload("ETH-USD");
		assertTrue(client.send(control));
		ControlObj gotControl = (ControlObj) take(serverInbox)[1];
		assertEquals(ControlObj.ADD_MARKET, gotControl.getType());
		assertEquals("ETH-USD", gotControl.getPayload());
	}
}
