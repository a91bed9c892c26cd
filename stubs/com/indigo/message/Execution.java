/*
 * Stand-in for the trading host's API (com.indigo): an execution report. Exec type "1" is a
 * partial fill, "2" a full one.
 */
package com.indigo.message;

public class Execution {

	private String basketID;
	private String execType;
	public double LastPx;
	public long LastShares;

	public Execution(String basketID, String execType, double lastPx, long lastShares) {
		this.basketID = basketID;
		this.execType = execType;
		this.LastPx = lastPx;
		this.LastShares = lastShares;
	}

	public String getBasketID() {
		return basketID;
	}

	public String getExecType() {
		return execType;
	}
}
