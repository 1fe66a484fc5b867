/*
 * Derives each service's port from one base service port by adding a fixed offset for the
 * service's type letter.
 */
package com.dalrotec.match.server.common;

public class MarketUtils {
	public static final char SERVICE_TYPE_SNAPSHOT = 'S';
	public static final char SERVICE_TYPE_REPLICATION = 'R';
	public static final char SERVICE_TYPE_ORDERBOOK = 'O';
	public static final char SERVICE_TYPE_TRADE = 'T';
	public static final char SERVICE_TYPE_TRADE_RESULT = 'X';
	public static final char SERVICE_TYPE_TRADE_QUERY = 'Q';

	/**
	 * Example: a base of 9000 gives 9060 for 'O' and 9200 for 'T'. Any other letter returns -1,
	 * which callers need to test for.
	 */
	public static int getPort(int servicePort, char serviceType) {
		if (serviceType == SERVICE_TYPE_SNAPSHOT) {
			return servicePort + 20;
		}

		if (serviceType == SERVICE_TYPE_REPLICATION) {
			return servicePort + 30;
		}

		if (serviceType == SERVICE_TYPE_ORDERBOOK) {
			return servicePort + 60;
		}

		if (serviceType == SERVICE_TYPE_TRADE_RESULT) {
			return servicePort + 80;
		}

		if (serviceType == SERVICE_TYPE_TRADE_QUERY) {
			return servicePort + 110;
		}

		if (serviceType == SERVICE_TYPE_TRADE) {
			return servicePort + 200;
		}

		return -1;
	}
}
