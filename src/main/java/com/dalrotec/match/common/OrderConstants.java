/*
 * Single-character codes for an order's status, side and type, including non-order message types
 * under overheads such as cancels and rate updates. Letters are unique within each group but
 * repeat across classes, for example 'B' is also QueryConstants.QUERY_BOOK, so a code means
 * something only in its own field.
 */
package com.dalrotec.match.common;

public class OrderConstants {

	//basics
	public static final transient char STATUS_ACTIVE = 'A';
	public static final transient char STATUS_INACTIVE = 'X';
	
	public static final transient char MODE_BUY = 'B';
	public static final transient char MODE_SELL = 'S';
	
	public static final transient char TYPE_LIMIT = 'L';
	public static final transient char TYPE_MARKET = 'M';
	public static final transient char TYPE_PEG = 'P';
	
	//overheads
    public static final transient char TYPE_PEG_PRICE_UPDATE = 'Z';
    public static final transient char TYPE_CANCEL = 'D';
    public static final transient char TYPE_CANCEL_ALL = 'F';
    public static final transient char TYPE_EXCHANGE_RATE_UPDATE = 'R';

    public static final transient char TYPE_X1 = 'G';
    public static final transient char TYPE_X2 = 'H';
    public static final transient char TYPE_X3 = 'I';
    public static final transient char TYPE_X4 = 'J';
    public static final transient char TYPE_X5 = 'K';
}
