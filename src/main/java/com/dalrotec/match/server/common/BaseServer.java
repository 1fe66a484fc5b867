/*
 * Runs a Kryonet TCP server that registers the configured message classes, some of them
 * deflate-compressed, and groups client connections into pools keyed by a long id that each client
 * sends after connecting. PoolHandler feeds registerConnection and unregisterConnection, which
 * keep pool (id to pool), registry (connection ID to pool) and the pooledConnections array in step
 * under the shared lock. Sends go round robin: across pools by pool_counter and, inside a pool,
 * across its members by that pool's own counter. With no pools at all, they rotate over the raw
 * server connections instead. Configuration setters must run before listen(), which reads them
 * when it builds, binds and starts the server.
 */
package com.dalrotec.match.server.common;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serializers.DeflateSerializer;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BaseServer {
	private static Logger log = LogManager.getLogger();
	String name = "";
	Server server;
	int port;
	String bindAddress;
	int totalBufferSize;
	int objectSize;
	Class[] classes;
	Class[] deflate_serialize;
	Listener[] listeners;
	/**
	 * Pool id to pool; entries are added and removed only under lock.
	 */
	ConcurrentHashMap<Long, PooledConnection> pool = new ConcurrentHashMap<>();
	/**
	 * Kryonet connection ID to the pool that connection joined, one entry per registered
	 * connection.
	 */
	ConcurrentHashMap<Integer, PooledConnection> registry = new ConcurrentHashMap<>();

	public BaseServer(String name, int port, int bufferSize, int objectSize, int clientTimeout,
					  int clientReconnectDelay, boolean clientAutoReconnect, int clientMinPoolSize, int clientMaxPoolSize) {
		super();

		this.name = name;
		setPort(port);
		setObjectSize(objectSize);
		setTotalBufferSize(bufferSize);
	}

	public String getName() {
		return name;
	}

	public void listen() {
		init();
	}

	private void init() {
		server = new Server(totalBufferSize, objectSize);

		Kryo kryo = server.getKryo();
		// classes must be set before listen(). Kryo numbers registrations in this order, so the
		// peer must register the same classes in the same order.
		for (Class c : classes) {
			boolean serialized = false;
			if (deflate_serialize != null) {
				for (Class s : deflate_serialize) {
					if (c == s) {
						serialized = true;
						// Wraps the class's default serializer, so objects of that class travel
						// deflate-compressed.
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
				server.addListener(l);
			}
		}

		// Turns a received Long into pool membership and a disconnect into removal from the pool.
		server.addListener(new PoolHandler());

		try {
			if (bindAddress == null) {
				server.bind(getPort());
			} else {
				// A null second argument binds no UDP port, so only TCP listens, on the given
				// address.
				server.bind(new InetSocketAddress(bindAddress, getPort()), null);
			}
			log.info(getName() + " LISTEN - " + getPort());
		} catch (IOException e) {
			log.info("Error binding to port " + getPort());
			// The failure is logged and rethrown unchecked, so listen() fails and start() is never
			// reached.
			throw new UncheckedIOException(e);
		}

		server.start();
	}

	class PoolHandler extends Listener {
		@Override
		public void connected(Connection connection) {
			log.info(getName() + " - client connected ID: " + connection.getID() + "  - " + connection.getRemoteAddressTCP().toString());
		}

		@Override
		public void received(Connection connection, Object object) {
			// Any Long from a client is read as its pool id; other objects are left to the
			// configured listeners.
			if (object instanceof Long) {
				Long poolID = (Long) object;
				registerConnection(connection, poolID);
			}
		}

		@Override
		public void disconnected(Connection connection) {
			unregisterConnection(connection);
			log.info(getName() + " - client disconnected ID: " + connection.getID());
		}
	}

	/**
	 * Connections sharing one pool id. connections, counter and max_size are changed only under
	 * this object's own lock.
	 */
	public class PooledConnection {
		long poolID;
		Object lock = new Object();
		ArrayList<Connection> connections = new ArrayList<>();
		int counter;
		/**
		 * Kept equal to connections.size() by add and remove; 0 means the pool is empty.
		 */
		int max_size;

		public long getPoolID() {
			return poolID;
		}

		/**
		 * Returns false when no connected member is found or when sendTCP reports zero bytes
		 * written.
		 */
		public boolean send(Object o) {
			Connection connection = getConnection();

			if (connection != null) {
				int status = connection.sendTCP(o);
				return status > 0;
			}

			return false;
		}

		/**
		 * Advances counter one step, wrapping to 0 at max_size, then scans forward and wraps
		 * around for the first connected member, leaving counter on it. A disconnected member seen
		 * on the way is noted for removal.
		 */
		public Connection getConnection() {
			Connection active_connection = null;
			Connection remove_connection = null;
			synchronized (lock) {
				if (max_size > 0) {
					counter++;
					if (counter >= max_size) {
						counter = 0;
					}
					// Example: with three members and counter at 0, counter becomes 1. If member 1
					// is closed and member 2 is open, member 1 is noted and member 2 is chosen.
					for (int i = counter; i < max_size; i++) {
						Connection connection = connections.get(i);

						if ((connection != null) && !connection.isConnected()) {
							remove_connection = connection;
						} else if (connection != null && connection.isConnected()) {
							counter = i;
							active_connection = connection;
							break;
						}
					}

					//wrap around to the start of the array
					if (active_connection == null) {
						for (int i = 0; i < counter; i++) {
							Connection connection = connections.get(i);
							if (connection != null && connection.isConnected()) {
								counter = i;
								active_connection = connection;
								break;
							}
						}
					}
				}
			}

			// Removal happens after the lock is released, and the search then restarts while
			// members remain. Each round removes one member, so the recursion ends.
			if (remove_connection != null) {
				this.removeConnection(remove_connection);

				if (this.max_size > 0) {
					return getConnection();
				}
			}

			return active_connection;
		}

		/**
		 * A connection whose ID is already present is ignored, so registering it again doesn't add
		 * a second slot to the rotation.
		 */
		public void addConnection(Connection connection) {
			synchronized (lock) {
				boolean exists = false;

				for (Iterator<Connection> it = connections.iterator(); it.hasNext(); ) {
					Connection c = it.next();
					if (c.getID() == connection.getID()) {
						exists = true;
						break;
					}
				}

				if (!exists) {
					connections.add(connection);
					max_size = connections.size();
					log.info("Adding connection " + connection.getID() + " -> pool " + this.poolID);
				}
			}
		}

		/**
		 * Matches by connection ID and removes at most one entry; max_size is refreshed even if
		 * nothing matched.
		 */
		public void removeConnection(Connection connection) {
			synchronized (lock) {
				for (Iterator<Connection> it = connections.iterator(); it.hasNext(); ) {
					Connection c = it.next();
					if (c.getID() == connection.getID()) {
						log.info("Removing connection " + c.getID());
						it.remove();
						break;
					}
				}
				max_size = connections.size();
			}
		}
	}

	/**
	 * Guards changes to pool, registry, the pooledConnections array and pool_counter across
	 * register, unregister and send.
	 */
	Object lock = new Object();
	/**
	 * Array copy of pool.values(), rebuilt whenever a pool is created or emptied, so send can
	 * index pools by position.
	 */
	private PooledConnection[] pooledConnections = new PooledConnection[0];

	public void registerConnection(Connection connection, long poolID) {
		synchronized (lock) {
			PooledConnection pooledConnection = pool.get(poolID);

			if (pooledConnection == null) {
				pooledConnection = new PooledConnection();
				pooledConnection.poolID = poolID;
				pool.put(poolID, pooledConnection);
				pooledConnections = pool.values().toArray(new PooledConnection[0]);
				log.info(getName() + " - Creating new pool entry: " + poolID);
			}

			// A connection that is already registered keeps its first pool. A later id from it
			// still creates that pool entry if the entry is new.
			if (registry.get(connection.getID()) == null) {
				pooledConnection.addConnection(connection);
				registry.put(connection.getID(), pooledConnection);
			}
		}
	}

	/**
	 * Returns 0 for a connection that is in no pool.
	 */
	public long getPoolID(int connectionID) {
		PooledConnection pooledConnection = registry.get(connectionID);
		if (pooledConnection != null) {
			return pooledConnection.poolID;
		}
		return 0l;
	}

	public long getPoolID(Connection connection) {
		PooledConnection pooledConnection = registry.get(connection.getID());
		if (pooledConnection != null) {
			return pooledConnection.poolID;
		}
		return 0l;
	}

	ConcurrentLinkedDeque<Long> unregisteredPools = new ConcurrentLinkedDeque<>();

	//pool ids of pools left empty by a disconnect are queued here
	public ConcurrentLinkedDeque<Long> getUnregisteredPools() {
		return unregisteredPools;
	}

	/**
	 * An emptied pool leaves the map and is queued in unregisteredPools. A pool that still has
	 * members stays under the same id.
	 */
	public void unregisterConnection(Connection connection) {

		try {
			synchronized (lock) {
				PooledConnection pooledConnection = registry.get(connection.getID());

				if (pooledConnection != null) {
					pooledConnection.removeConnection(connection);
					registry.remove(connection.getID());

					// A max_size of 0 after removal means this was the last member. Nothing in
					// this class takes the queued ids back out of unregisteredPools.
					if (pooledConnection.max_size == 0) {
						log.info(getName() + " - unregistering empty pool: " + pooledConnection.poolID);
						pool.remove(pooledConnection.poolID);
						unregisteredPools.add(pooledConnection.poolID);
						pooledConnections = pool.values().toArray(new PooledConnection[0]);
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, so the disconnect callback still goes on to log the
			// disconnect.
			log.error(e.getStackTrace());
		}

	}

	int counter;
	int pool_counter;

	/**
	 * Synchronized on this object, not on lock, with its own counter. It rotates like
	 * getConnection over server.getConnections(). Example: with 4 connections and counter at 3,
	 * counter wraps to 0, so connection 0 is tried first. Any exception is printed, and the method
	 * returns false.
	 */
	private synchronized boolean nonPoolSend(Object object) {
		counter++;
		try {
			if (counter >= server.getConnections().length) {
				counter = 0;
			}
			for (int i = counter; i < server.getConnections().length; i++) {
				Connection conn = server.getConnections()[i];

				if (conn != null && conn.isConnected()) {
					if (conn.sendTCP(object) > 0) {
						counter = i;
						return true;
					}
				}
			}

			for (int i = 0; i < counter; i++) {
				Connection conn = server.getConnections()[i];

				if (conn != null && conn.isConnected()) {
					if (conn.sendTCP(object) > 0) {
						counter = i;
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * The first length check runs without the lock, so it is repeated once the lock is held,
	 * because register or unregister may have replaced the array. Example: with 3 pools and
	 * pool_counter at 1, pool 2 is tried first, then pools 0 and 1.
	 */
	public boolean send(Object object) {
		if (pooledConnections.length == 0) {
			return nonPoolSend(object);
		} else {
			synchronized (lock) {
				if (pooledConnections.length > 0) {
					pool_counter++;
					if (pool_counter >= pooledConnections.length) {
						pool_counter = 0;
					}
					for (int i = pool_counter; i < pooledConnections.length; i++) {
						boolean success = pooledConnections[i].send(object);
						if (success) {
							pool_counter = i;
							return true;
						}
					}

					for (int i = 0; i < pool_counter; i++) {
						boolean success = pooledConnections[i].send(object);
						if (success) {
							pool_counter = i;
							return true;
						}
					}
				} else {
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Without pools, every server connection gets the object. With pools, one member of each pool
	 * gets it, and the loop iterates the map rather than the array.
	 */
	public void sendToAll(Object object) {
		if (pooledConnections.length == 0) {
			server.sendToAllTCP(object);
		} else {
			for (PooledConnection pooledConnection : pool.values()) {
				boolean status = pooledConnection.send(object);

				if (!status) {
					log.error("Exception - sendToAll failed to pool: " + pooledConnection.poolID);
				}
			}
		}
	}

	/**
	 * The pool's send result is dropped. An unknown id falls back to the round-robin send.
	 */
	public void sendToPool(long poolID, Object object) {
		PooledConnection c = pool.get(poolID);
		if (c != null) {
			c.send(object);
		} else {
			//fall back
			send(object);
		}
	}

	/**
	 * With pools, the object goes to whichever member the connection's pool picks, and an unknown
	 * ID drops it. With no pools, the ID is only logged and the object goes out round robin.
	 */
	public void sendToConnection(int connectionID, Object object) {
		if (pooledConnections.length > 0) {
			PooledConnection c = registry.get(connectionID);
			if (c != null) {
				c.send(object);
			}
		} else {
			try {
				log.info(getName() + " Exception: fall back 1 - id:" + connectionID);
				//fall back to any available connection
				send(object);
			} catch (Exception e) {
				System.out.println(getClass().getName() + " - " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * With pools, the connection is used only to look up its pool, and an unpooled connection
	 * falls back to round robin.
	 */
	public boolean send(Connection connection, Object object) {
		if (pooledConnections.length > 0) {
			PooledConnection c = registry.get(connection.getID());
			try {
				if (c != null) {
					return c.send(object);
				} else {
					return send(object);
				}
			} catch (Exception e) {
				log.error(e.getStackTrace());
				return false;
			}
		} else if (connection.sendTCP(object) > 0) {
			return true;
		}

		return false;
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

	public Class[] getClasses() {
		return classes;
	}

	/**
	 * Read only when listen() registers classes, so a later change has no effect on a running
	 * server.
	 */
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

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getBindAddress() {
		return bindAddress;
	}

	/**
	 * The address listen() binds to, such as 127.0.0.1; null, the default, binds all interfaces.
	 */
	public void setBindAddress(String bindAddress) {
		this.bindAddress = bindAddress;
	}

	/**
	 * Valid only after listen(), because server is created there.
	 */
	public int getConnectionSize() {
		return server.getConnections().length;
	}

	public PooledConnection[] getPooledConnections() {
		return pooledConnections;
	}

	/**
	 * Does nothing if listen() was never called.
	 */
	public void shutdown() {
		if (server != null) {
			log.info(getName() + " Shutdown -> Closing server");
			server.close();
			server.stop();
		}
	}
}
