/*
 * Stand-in for the trading host's API (com.indigo): the securities the host knows, by ticker.
 */
package com.indigo.utils;

import java.util.HashMap;

public class SecurityMaster {

	private static SecurityMaster instance = new SecurityMaster();

	private HashMap securities = new HashMap();

	public static SecurityMaster getInstance() {
		return instance;
	}

	public void addSecurity(Security security) {
		securities.put(security.getTickerSymbol(), security);
	}

	public Security getSecurity(String ticker) {
		return (Security) securities.get(ticker);
	}
}
