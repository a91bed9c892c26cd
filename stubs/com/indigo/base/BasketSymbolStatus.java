/*
 * Stand-in for the trading host's API (com.indigo): the status of one symbol in a basket, with
 * its shares and user-defined fields (UDFs). setActionHeld is the host's hold button.
 */
package com.indigo.base;

import java.util.HashMap;

public class BasketSymbolStatus {

	private Basket basket;
	private String symbol;
	private String userGroup;
	private long totalShares;
	private long committedShares = 0;
	private long leavesShares = 0;
	private boolean actionHeld = false;
	HashMap udfs = new HashMap();

	BasketSymbolStatus(Basket basket, String symbol, long totalShares, String userGroup) {
		this.basket = basket;
		this.symbol = symbol;
		this.totalShares = totalShares;
		this.userGroup = userGroup;
	}

	void commit(long qty) {
		committedShares += qty;
		leavesShares += qty;
	}

	void fill(long qty) {
		leavesShares -= qty;
	}

	void release(long qty) {
		committedShares -= qty;
		leavesShares -= qty;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getBasketID() {
		return basket.getID();
	}

	public Basket getBasket() {
		return basket;
	}

	public String getSide() {
		return basket.getSide();
	}

	public String getUserGroup() {
		return userGroup;
	}

	public long getTotalShares() {
		return totalShares;
	}

	public long getCommitedShares() {
		return committedShares;
	}

	public long getLeavesShares() {
		return leavesShares;
	}

	public long getOpenShares() {
		return totalShares - committedShares;
	}

	public String getUDF(String name) {
		return (String) udfs.get(name);
	}

	public boolean getActionHeld() {
		return actionHeld;
	}

	public void setActionHeld(boolean held) {
		actionHeld = held;
	}
}
