/*
 * Stand-in for the trading host's API (com.indigo): the host's debug log, written to stderr.
 */
package com.indigo.utils;

public class Log {

	public static void debug(String source, String method, String message, Throwable t) {
		System.err.println("DEBUG " + source + " " + method + ": " + message);
		if (t != null) t.printStackTrace();
	}
}
