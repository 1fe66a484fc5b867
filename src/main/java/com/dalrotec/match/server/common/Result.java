package com.dalrotec.match.server.common;

import java.io.Serializable;

/**
 * A result kept by ResultCollector; ResponseObj is the per-order result.
 */
public interface Result extends Serializable {

}
