/*
 * Stand-in for the trading host's API (com.indigo): one quote of a symbol. The host publishes a
 * new Quote for each update; numbered fields such as "1379", the day's VWAP, are read with
 * getAsNumber.
 */
package com.indigo.sahara.quotefeed;

import java.io.Serializable;
import java.util.HashMap;

public class Quote implements Serializable {

	private String symbol;
	private double bid;
	private double ask;
	private long bidSize;
	private long askSize;
	private double last;
	private long lastSize;
	private long volume;
	private double dayLow = 0;
	private double dayHigh = 0;
	private double open = 0;
	private double priorClose = 0;
	private int lastDirection = 0;
	private String industry = "";
	private HashMap numbers = new HashMap();

	public Quote(String symbol, double bid, double ask, long bidSize, long askSize, double last, long lastSize,
			long volume) {
		this.symbol = symbol;
		this.bid = bid;
		this.ask = ask;
		this.bidSize = bidSize;
		this.askSize = askSize;
		this.last = last;
		this.lastSize = lastSize;
		this.volume = volume;
	}

	public Quote copy() {
		Quote q = new Quote(symbol, bid, ask, bidSize, askSize, last, lastSize, volume);
		q.dayLow = dayLow;
		q.dayHigh = dayHigh;
		q.open = open;
		q.priorClose = priorClose;
		q.lastDirection = lastDirection;
		q.industry = industry;
		q.numbers = new HashMap(numbers);
		return q;
	}

	public void setNumber(String field, double value) {
		numbers.put(field, Double.valueOf(value));
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public void setPriorClose(double priorClose) {
		this.priorClose = priorClose;
	}

	public void setLastDirection(int lastDirection) {
		this.lastDirection = lastDirection;
	}

	public double getAsNumber(String field) {
		Double value = (Double) numbers.get(field);
		return value == null ? 0 : value.doubleValue();
	}

	public String getSymbol() {
		return symbol;
	}

	public double getBid() {
		return bid;
	}

	public double getAsk() {
		return ask;
	}

	public long getBidSize() {
		return bidSize;
	}

	public long getAskSize() {
		return askSize;
	}

	public double getLast() {
		return last;
	}

	public long getLastSize() {
		return lastSize;
	}

	public long getVolume() {
		return volume;
	}

	public double getDayLow() {
		return dayLow;
	}

	public double getDayHigh() {
		return dayHigh;
	}

	public double getOpen() {
		return open;
	}

	public double getPriorClose() {
		return priorClose;
	}

	public int getLastDirection() {
		return lastDirection;
	}

	public String getIndustry() {
		return industry;
	}
}
