/*
 * Stand-in for the trading host's API (com.indigo): the last quote the host published for each
 * symbol.
 */
package com.indigo.utils;

import com.indigo.sahara.quotefeed.Quote;

import java.util.HashMap;

public class QuoteProvider {

	private static HashMap quotes = new HashMap();

	public static void publish(Quote quote) {
		quotes.put(quote.getSymbol(), quote);
	}

	public static Quote getQuote(String symbol) {
		return (Quote) quotes.get(symbol);
	}
}
