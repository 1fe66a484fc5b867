/*
 * Single-character codes for the queryType of QueryPacket and QueryResponse; all eleven letters
 * differ, and queryOrders and queryOpenOrder in QueryPacket both use QUERY_GET_ORDERS.
 */
package com.dalrotec.match.common;

public class QueryConstants {

	public static final transient char QUERY_GET_ORDERS = 'Q';
	public static final transient char QUERY_BID_ASK = 'O';
	public static final transient char QUERY_BOOK = 'B';
	public static final transient char QUERY_OPEN_ORDERS_VALUE = 'V';
	public static final transient char QUERY_BALANCES = 'D';
	
	public static final transient char QUERY_A1 = 'E';
	public static final transient char QUERY_A2 = 'F';
	public static final transient char QUERY_A3 = 'W';
	public static final transient char QUERY_A4 = 'X';
	public static final transient char QUERY_A5 = 'Y';
	public static final transient char QUERY_A6 = 'Z';
    
}
