/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.dalrotec.match.common;

public class BaseObj {

	public BaseObj() {
	}
}
