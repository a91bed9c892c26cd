/*
 * Stand-in for the trading host's API (com.indigo): a security registered with SecurityMaster.
 */
package com.indigo.utils;

public class Security {

	private String tickerSymbol;
	private String exchange;

	public Security(String tickerSymbol, String exchange) {
		this.tickerSymbol = tickerSymbol;
		this.exchange = exchange;
	}

	public String getTickerSymbol() {
		return tickerSymbol;
	}

	public String getExchange() {
		return exchange;
	}
}
