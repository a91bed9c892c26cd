/*
 * Stand-in for the trading host's API (com.indigo): what a basket callback carries. Any part may
 * be null, as the host leaves out what an event does not concern.
 */
package com.indigo.base;

public class BasketEvent {

	private Basket basket;
	private BasketSymbolStatus[] symbols;
	private EditBSS[] edited;
	private Ticket ticket;
	private Wave wave;

	public BasketEvent(Basket basket, BasketSymbolStatus[] symbols, EditBSS[] edited, Ticket ticket, Wave wave) {
		this.basket = basket;
		this.symbols = symbols;
		this.edited = edited;
		this.ticket = ticket;
		this.wave = wave;
	}

	public Basket getBasket() {
		return basket;
	}

	public BasketSymbolStatus[] getSymbols() {
		return symbols;
	}

	public EditBSS[] getSymbolFieldsEdited() {
		return edited;
	}

	public Ticket getTicket() {
		return ticket;
	}

	public Wave getWave() {
		return wave;
	}
}
