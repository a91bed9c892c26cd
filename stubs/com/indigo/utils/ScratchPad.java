/*
 * Stand-in for the trading host's API (com.indigo): the shared scratch pad where the algos leave
 * their feedback values for the desk, readable by key.
 */
package com.indigo.utils;

import java.util.HashMap;

public class ScratchPad {

	private static HashMap values = new HashMap();

	public static void put(String key, Object value) {
		values.put(key, value);
	}

	public static Object get(String key) {
		return values.get(key);
	}
}
