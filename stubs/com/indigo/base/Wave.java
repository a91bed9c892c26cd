/*
 * Stand-in for the trading host's API (com.indigo): one wave of orders sent from a basket.
 */
package com.indigo.base;

import java.util.Vector;

public class Wave {

	private Vector tickets = new Vector();

	public void add(Ticket ticket) {
		tickets.add(ticket);
	}

	/**
	 * The tickets for the symbol, or null when the wave has none.
	 */
	public Vector getTickets(String symbol) {
		Vector found = new Vector();
		for (int i = 0; i < tickets.size(); i++) {
			Ticket ticket = (Ticket) tickets.elementAt(i);
			if (ticket.getSymbol().equals(symbol)) found.add(ticket);
		}
		return found.size() > 0 ? found : null;
	}

	public Vector getOpenOrders() {
		Vector open = new Vector();
		for (int i = 0; i < tickets.size(); i++) {
			Ticket ticket = (Ticket) tickets.elementAt(i);
			if (ticket.isOpenOrder()) open.add(ticket);
		}
		return open;
	}
}
