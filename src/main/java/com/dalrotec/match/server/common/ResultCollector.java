/*
 * Collects Result objects in arrival order in one ArrayDeque, which rejects null; getResults
 * returns that live deque, not a copy.
 */
package com.dalrotec.match.server.common;

import java.io.Serializable;
import java.util.ArrayDeque;

public class ResultCollector implements Serializable {
	private ArrayDeque<Result> results = null;

	public ResultCollector() {
		results = new ArrayDeque<>();
	}

	public void add(Result result) {
		results.add(result);
	}

	public void add(Result[] r_arr) {
		for (Result r : r_arr) {
			add(r);
		}
	}

	public void add(ArrayDeque<Result> rs) {
		results.addAll(rs);
	}

	public ArrayDeque<Result> getResults() {
		return results;
	}

}
