package com.dalrotec.match.common;

/**
 * One order, as listed in a QueryResponse's order list.
 */
public class OrderPacket extends Packet {

}
