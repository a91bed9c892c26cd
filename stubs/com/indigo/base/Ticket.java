/*
 * Stand-in for the trading host's API (com.indigo): one order of a wave. It is acknowledged at
 * once; cancels, replaces and fills take effect at once and change the symbol's shares.
 */
package com.indigo.base;

import com.indigo.message.Execution;
import com.indigo.message.ZOrder;

public class Ticket {

	private static int lastID = 0;

	private String id;
	private BasketSymbolStatus status;
	private ZOrder order;
	private double price;
	private long leaves;
	private boolean canceled = false;

	Ticket(BasketSymbolStatus status, ZOrder order) {
		this.id = "T" + (++lastID);
		this.status = status;
		this.order = order;
		this.price = order.Price;
		this.leaves = order.OrderQty;
	}

	public String getID() {
		return id;
	}

	public String getSymbol() {
		return status.getSymbol();
	}

	public ZOrder getOrder() {
		return order;
	}

	public long getOrderQty() {
		return order.OrderQty;
	}

	public double getOrderPrice() {
		return price;
	}

	public long getLeavesShares() {
		return leaves;
	}

	public boolean isPendingAck() {
		return false;
	}

	public boolean isOpenOrder() {
		return !canceled && leaves > 0;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public boolean isCancelRequested() {
		return false;
	}

	public boolean isReplaceRequested() {
		return false;
	}

	public void cancel() {
		if (!isOpenOrder()) return;
		canceled = true;
		status.release(leaves);
		leaves = 0;
	}

	public void replace(ReplaceData data) {
		price = data.price;
	}

	/**
	 * A fill of qty at px for this ticket: exec type "2" when it takes all the leaves, else "1".
	 */
	public Execution createFill(double px, long qty, String contra, String text) {
		return new Execution(status.getBasketID(), qty >= leaves ? "2" : "1", px, qty);
	}

	public void execute(Execution e) {
		long qty = Math.min(e.LastShares, leaves);
		leaves -= qty;
		status.fill(qty);
	}
}
