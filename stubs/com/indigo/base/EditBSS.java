/*
 * Stand-in for the trading host's API (com.indigo): an edit of one basket symbol's UDFs, applied
 * by Basket.edit.
 */
package com.indigo.base;

import java.util.HashMap;

public class EditBSS {

	private String symbol;
	HashMap udfs = new HashMap();

	public EditBSS(String symbol) {
		this.symbol = symbol;
	}

	public void setUDF(String name, String value) {
		udfs.put(name, value);
	}

	public String getNewSymbol() {
		return symbol;
	}
}
