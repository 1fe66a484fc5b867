package com.dalrotec.match.common;

import java.io.Serializable;

/**
 * Base of the packets that travel between clients and servers; Serializable so that packets can
 * also go through Java serialization.
 */
public class Packet implements Serializable {

}
