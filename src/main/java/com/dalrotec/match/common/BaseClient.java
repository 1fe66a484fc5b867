/*
 * Keeps a pool of KryoNet clients that all connect to one server address and spreads outgoing
 * objects across them. connect() fills the first minPoolSize slots of an array sized maxPoolSize,
 * and each slot is built by newClient(), which registers classes, attaches listeners, starts the
 * client and connects it. send() takes a connected client from getConnection() in round-robin
 * order. The first time a client's write buffer passes half its size, send() asks addConnection()
 * to fill one empty slot. With auto-reconnect on, failed or dropped connections are retried until
 * shutdown() sets the shared volatile flag.
 */
package com.dalrotec.match.common;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serializers.DeflateSerializer;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import java.util.concurrent.ThreadLocalRandom;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BaseClient {
	
	private static Logger log = LogManager.getLogger();
	
	/**
	 * Sent to the server on every connect unless doNotExpectReplies is set; a zero passed to the
	 * constructor is replaced with a random value.
	 */
	long poolID;
	String ip;
	int port;
	int timeout;
	int reconnectDelay;
	
	int totalBufferSize;
	int objectSize;
	
	int minPoolSize;
	int maxPoolSize;
	
	/**
	 * Created by connect() with maxPoolSize slots, so isConnected(), getConnection(), send() and
	 * shutdown() need connect() to have run first; unused slots stay null.
	 */
	Client[] clients;
	Class[] classes;
	Class[] deflate_serialize;
	Listener[] listeners;
	
	boolean autoReconnect;
	/**
	 * Volatile because reconnect threads and KryoNet listener threads read it while shutdown()
	 * sets it from another thread.
	 */
	volatile boolean shutdown;
	/**
	 * Once true, send() skips the buffer check, so the warning and the extra connection it
	 * triggers happen at most once per instance.
	 */
	boolean early_warn;
	
	/**
	 * Round-robin cursor used by getConnection(), kept between 0 and maxPoolSize - 1.
	 */
	int counter;
	/**
	 * Set when addConnection() finds no null slot; after that, addConnection() returns without
	 * scanning.
	 */
	boolean full;
	
	boolean createServer;
	String name;
	
	boolean doNotExpectReplies = false;
	
	
	public BaseClient(String name, String ip, int port, int timeout, int reconnectDelay, int bufferSize, int objectSize, boolean autoReconnect, int minPoolSize, int maxPoolSize ) {
		this(name, ip, port, timeout, reconnectDelay, bufferSize, objectSize, autoReconnect, minPoolSize, maxPoolSize, 0L, true);
	}
	
	public BaseClient(String name, String ip, int port, int timeout, int reconnectDelay, int bufferSize, int objectSize, boolean autoReconnect, int minPoolSize, int maxPoolSize, long poolID ) {
		this(name, ip, port, timeout, reconnectDelay, bufferSize, objectSize, autoReconnect, minPoolSize, maxPoolSize, poolID, true);
	}
	
	public BaseClient(String name, String ip, int port, int timeout, int reconnectDelay, int bufferSize, int objectSize, boolean autoReconnect, int minPoolSize, int maxPoolSize, long poolID, boolean createServer ) {
		setName(name);
		setIP(ip);
		setPort(port);
		setTimeout(timeout);
		setReconnectDelay(reconnectDelay);
		setObjectSize(objectSize);
		setTotalBufferSize(bufferSize);
		
		this.minPoolSize = minPoolSize;
		this.maxPoolSize = maxPoolSize;
		
		// Zero means no pool ID was given, so a random long is drawn and passed through Math.abs;
		// any other value is kept as is.
		if (poolID == 0) {
			this.poolID = Math.abs(ThreadLocalRandom.current().nextLong(Long.MIN_VALUE, Long.MAX_VALUE));
		} else {
			this.poolID = poolID;
		}
		
		setAutoReconnect(autoReconnect);
		
		log.info(getName() + " INIT: " + ip + ":" + port + ", Timeout:" + timeout + ", Buffer:" + bufferSize + ", Obj:" + objectSize + ", Auto-Reconnect:" + autoReconnect + ", PoolSize:" + minPoolSize + " " + maxPoolSize);
	}
	
	public void doNotExpectReplies(boolean doNotExpectReplies) {
		this.doNotExpectReplies = doNotExpectReplies; 
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Added to every client; on each connect, including reconnects, it sends poolID as an object
	 * so the server can group this pool's connections.
	 */
	class LogStatusHandler extends Listener {
		public void connected(Connection connection) {
			log.info(getName() + " - Connected to server - " + getIP() + ":" + getPort());
			
			if (!doNotExpectReplies) {
				connection.sendTCP(poolID);//send pool id to server
			}
		}

		public void disconnected(Connection connection) {
			log.info(getName() + " - Disconnected to server - " + getIP() + ":" + getPort());
		}
	}

	/**
	 * Kryo assigns registration IDs in the order classes are registered, so classes must be set
	 * before the first call and listed in the same order the server uses. A null classes array
	 * throws here, and connect() catches that per slot. User listeners are added before the
	 * logging and reconnect listeners, so they see events first.
	 */
	public Client newClient() {
		Client client = new Client(totalBufferSize, objectSize);
		Kryo kryo = client.getKryo();
		for (Class c : classes) {
			boolean serialized = false;
			if (deflate_serialize != null) {
				for (Class s : deflate_serialize) {
					if (c == s) {
						serialized = true;
						// Classes also listed in deflate_serialize keep their default serializer
						// but are wrapped so their bytes are Deflate-compressed on the wire.
						kryo.register(c, new DeflateSerializer(kryo.getDefaultSerializer(s)));
					}
				}
			}
			if (!serialized) {
				kryo.register(c);
			}
		}
		
		if (listeners != null) {
			for (Listener l : listeners) {
				client.addListener(l);
			}
		}
		
		client.addListener(new LogStatusHandler());
		
		if (isAutoReconnect()) {
			client.addListener(new Listener() {
				public void disconnected(Connection connection) {
					log.error(getName() + " Auto reconnecting..");
					if (!isShutdown()) {
						// A dropped connection is retried through connect(client), which starts a
						// background retry thread if this first attempt also fails.
						connect(client);
					}
				}
			});
		}
		
		// start() runs the client's update thread, which the connect call below relies on to
		// finish the handshake.
		client.start();
		
		connect(client);
		
		return client;
	}
	
	/**
	 * A failure building one slot is printed and leaves that slot null while the loop goes on;
	 * slots from minPoolSize up to maxPoolSize - 1 are left for addConnection().
	 */
	public void connect() {
		clients = new Client[maxPoolSize];
		for (int i = 0; i < minPoolSize; i++) {
			try {
				clients[i] = newClient();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Tries once on the calling thread. On failure with auto-reconnect, a new thread sleeps
	 * reconnectDelay milliseconds and retries, ignoring each error, until the client connects or
	 * shutdown() is called. Without auto-reconnect it only logs, leaving the client unconnected.
	 */
	private void connect(final Client client)  {
		try {
			client.connect(this.timeout, this.ip, this.port);
		} catch (Exception e) {
			if (isAutoReconnect()) {
				Thread thread = new Thread() {
					public void run() {
						while (!client.isConnected() && !isShutdown()) {
							try {
								sleep(reconnectDelay);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							try {
								client.connect(timeout, ip, port);
							} catch (Exception e) {

							}
						}
					}
				};
				thread.start();
			} else {
				log.error(getName() + " - Could not connect to server - " + ip + ":" + port + " - " + e.getMessage());
			}
		}
	}
	
	/**
	 * Returns false when no client is connected, when sendTCP reports zero or fewer bytes written,
	 * or when anything throws.
	 */
	public boolean send(Object o) {
		try {
			Client client = getConnection();
			
			if (client == null || !client.isConnected()) {
				return false;
			}
			
			// With totalBufferSize 16384, a client holding more than 8192 pending write bytes adds
			// one pooled connection before this send goes out.
			if (!early_warn && client.getTcpWriteBufferSize() > getTotalBufferSize() * 0.5) {
				//spin up new client
				addConnection();
				log.info(getName() + "  Exception: Warning buffer 50% - " + client.getTcpWriteBufferSize() + " Max buffer size: " + getTotalBufferSize());
				early_warn = true;
			}
			
			int result = client.sendTCP(o);
			if (result <= 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			log.info(getName() + " - " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	public Class[] getClasses() {
		return classes;
	}

	public void setClasses(Class[] classes) {
		this.classes = classes;
	}

	public Class[] getDeflateSerializeClasses() {
		return deflate_serialize;
	}

	public void setDeflateSerializeClasses(Class[] classes) {
		this.deflate_serialize = classes;
	}
	
	public Listener[] getListeners() {
		return listeners;
	}

	public void setListeners(Listener[] listeners) {
		this.listeners = listeners;
	}

	/**
	 * True as soon as any slot holds a connected client.
	 */
	public boolean isConnected() {
		for (int i = 0; i < maxPoolSize; i++) {
			if (clients[i] != null && clients[i].isConnected()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Advances the cursor, then scans from it to the end and wraps to the start, skipping null and
	 * unconnected slots. Example: maxPoolSize 4, counter 1, only slots 0 and 3 connected: counter
	 * becomes 2, the scan finds 3 and stores counter 3. The next call wraps 4 to 0 and returns
	 * slot 0. Returns null if nothing is connected.
	 */
	public synchronized Client getConnection() {
		
		counter++;
		
		if (counter >= maxPoolSize) {
			counter = 0;
		}
		
		for (int i = counter; i < maxPoolSize; i++) {
			if (clients[i] != null) {
				if (clients[i].isConnected()) {
					counter = i;
					return clients[counter];
				}
			}
		}
		
		for (int i = 0; i < counter; i++) {
			if (clients[i] != null) {
				if (clients[i].isConnected()) {
					counter = i;
					return clients[i];
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Synchronized so two senders cannot fill the same null slot; newClient() connects before
	 * returning, so the lock is held through that connect attempt.
	 */
	private synchronized void addConnection() {
		if (!full) {
			for (int i = 0; i < maxPoolSize; i++) {
				if (clients[i] == null) {
					Client client = newClient();
					clients[i] = client;
					log.info(getName() + "  adding new connection " + i);
					return;
				}
			}
		}
		full = true;
	}
	
	/**
	 * The flag is set before stopping, so disconnect listeners fired by stop() see it and do not
	 * reconnect. Each slot is nulled before stop() so getConnection() no longer hands that client
	 * out.
	 */
	public void shutdown() {
		shutdown = true;
		for (int i = 0; i < maxPoolSize; i++) {
			if (clients[i] != null) {
				Client c = clients[i];
				clients[i] = null;
				c.stop();
			}
		}
	}
	
	public String getIP() {
		return ip;
	}

	public void setIP(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getReconnectDelay() {
		return reconnectDelay;
	}

	public void setReconnectDelay(int reconnectDelay) {
		this.reconnectDelay = reconnectDelay;
	}

	public int getTotalBufferSize() {
		return totalBufferSize;
	}

	public void setTotalBufferSize(int totalBufferSize) {
		this.totalBufferSize = totalBufferSize;
	}

	public int getObjectSize() {
		return objectSize;
	}

	public void setObjectSize(int objectSize) {
		this.objectSize = objectSize;
	}

	public boolean isAutoReconnect() {
		return autoReconnect;
	}

	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}

	public boolean isShutdown() {
		return shutdown;
	}


}
