/*
 * Stand-in for the trading host's API (com.indigo): receives the custom events fired through
 * AlgorithmManager.
 */
package com.indigo.main;

public interface CustomEventListener {

	void customEvent(String name, Object[] params);
}
