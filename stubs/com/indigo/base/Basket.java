/*
 * Stand-in for the trading host's API (com.indigo): a basket of symbols, kept in memory. Only
 * the members the plug-in calls, plus the constructor and addSymbol a host uses to build one.
 */
package com.indigo.base;

import com.indigo.message.ZOrder;

import java.util.Vector;

public class Basket {

	private String id;
	private String userID;
	private String side;
	private Vector symbols = new Vector();
	private Vector waves = new Vector();

	public Basket(String id, String userID, String side) {
		this.id = id;
		this.userID = userID;
		this.side = side;
	}

	public BasketSymbolStatus addSymbol(String symbol, long totalShares, String userGroup) {
		BasketSymbolStatus status = new BasketSymbolStatus(this, symbol, totalShares, userGroup);
		symbols.add(status);
		return status;
	}

	public String getID() {
		return id;
	}

	public String getUserID() {
		return userID;
	}

	public String getSide() {
		return side;
	}

	public Vector getStatusSymbols() {
		return symbols;
	}

	public BasketSymbolStatus getSymbol(String ticker) {
		for (int i = 0; i < symbols.size(); i++) {
			BasketSymbolStatus status = (BasketSymbolStatus) symbols.elementAt(i);
			if (status.getSymbol().equals(ticker)) return status;
		}
		return null;
	}

	public Vector getWaves() {
		return waves;
	}

	/**
	 * Sends the order as a new wave of one ticket; its quantity is committed and left open on the
	 * order's symbol.
	 */
	public Wave executeWave(ZOrder order) throws Exception {
		BasketSymbolStatus status = getSymbol(order.Symbol);
		if (status == null) throw new Exception("symbol " + order.Symbol + " is not in basket " + id);
		Wave wave = new Wave();
		wave.add(new Ticket(status, order));
		status.commit(order.OrderQty);
		waves.add(wave);
		return wave;
	}

	/**
	 * Copies the edit's UDFs onto its symbol.
	 */
	public void edit(EditBSS edit) throws Exception {
		BasketSymbolStatus status = getSymbol(edit.getNewSymbol());
		if (status == null) throw new Exception("symbol " + edit.getNewSymbol() + " is not in basket " + id);
		status.udfs.putAll(edit.udfs);
	}

	public boolean isActionHeld() {
		return false;
	}
}
