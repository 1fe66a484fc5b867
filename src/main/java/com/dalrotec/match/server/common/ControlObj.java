/*
 * Carries a control command as an int type code plus an untyped payload, with the codes 0 to 15
 * defined as static fields.
 */
package com.dalrotec.match.server.common;

public class ControlObj {
	/**
	 * Static fields belong to no instance, so only type and payload travel with a ControlObj.
	 */
	public static transient int OVERVIEW = 0;
	public static transient int IS_MASTER = 1;
	public static transient int GET_MARKETS = 2;
	public static transient int ADD_MARKET = 3;
	public static transient int ENABLE_MARKET = 4;
	public static transient int DISABLE_MARKET = 5;
	public static transient int SAVE_SNAPSHOT_MARKET = 6;
	public static transient int LOAD_SNAPSHOT_MARKET = 7;
	public static transient int CANCEL_ORDERS_MARKET = 8;

	public static transient int SAVE_ALL_MARKETS = 9;
	public static transient int LOAD_ALL_MARKETS = 10;

	public static transient int ENABLE_ALL_MARKETS = 11;
	public static transient int DISABLE_ALL_MARKETS = 12;
	public static transient int REFUND_ALL_MARKETS = 13;

	public static transient int DEMOTE_MASTER = 14;

	public static transient int DISABLE_SAVE_ALL_MARKETS = 15;

	/**
	 * Holds one of the codes above; nothing here checks that it is in range.
	 */
	int type;
	Object payload;

	public ControlObj() {
	}

	public ControlObj(int type) {
		setType(type);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}
}
