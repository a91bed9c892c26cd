/*
 * Stand-in for the trading host's API (com.indigo): the custom event bus. Each event is printed,
 * one line for its name and one for each parameter, then handed to the registered listeners.
 */
package com.indigo.main;

import java.util.Vector;

public class AlgorithmManager {

	private static Vector listeners = new Vector();

	public static void addCustomEventListener(CustomEventListener listener) {
		listeners.add(listener);
	}

	public static void fireCustomEvent(String name, Object[] params) {
		System.out.println("event " + name);
		for (int i = 0; i < params.length; i++)
			System.out.println("  " + params[i]);
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++)
			((CustomEventListener) all[i]).customEvent(name, params);
	}
}
