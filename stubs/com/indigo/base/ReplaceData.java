/*
 * Stand-in for the trading host's API (com.indigo): the new terms of a replaced order.
 */
package com.indigo.base;

public class ReplaceData {

	double price;

	public ReplaceData(String type, int field, double price) {
		this.price = price;
	}
}
