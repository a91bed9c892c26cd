/*
 * Stand-in for the trading host's API (com.indigo): an order message with its FIX-style fields
 * and user-defined fields by tag.
 */
package com.indigo.message;

import java.util.HashMap;

public class ZOrder {

	public String Symbol;
	public String Side;
	public long OrderQty;
	public double Price;
	public String Route;
	public String Rule80A;
	public String TimeInForce;
	public String ExecInst;
	public String Account;
	public String ExDestination;
	private HashMap userFields = new HashMap();

	public static ZOrder createOrder(String symbol, String side, long qty, String ordType, double price,
			String handlInst, int version, String route) throws Exception {
		if (qty <= 0) throw new Exception("order quantity must be positive: " + qty);
		ZOrder order = new ZOrder();
		order.Symbol = symbol;
		order.Side = side;
		order.OrderQty = qty;
		order.Price = price;
		order.Route = route;
		return order;
	}

	public void setUserDefinedField(int tag, String value) {
		userFields.put(Integer.valueOf(tag), value);
	}

	public String getUserDefinedField(int tag) {
		return (String) userFields.get(Integer.valueOf(tag));
	}

	public String toString() {
		return Symbol + " " + Side + " " + OrderQty + " @ " + Price + " route " + Route + "/" + ExDestination
				+ " " + userFields;
	}
}
