/*
 * Runs one scripted session against the basket plug-in and prints what happens at each step. It
 * sets a desk clock, registers two securities and builds basket B1, with AAA on VWAP (UDF11 101)
 * and BBB on POV (UDF11 201). It then drives the listener and the algo manager with quotes, a
 * fill, black-box server messages and a basket deletion. After each step it prints the tickets in
 * every wave and the ScratchPad feedback. The static helpers share no state. quote publishes each
 * quote to QuoteProvider before the manager runs the algos on it.
 */
import baskets.BNSBasketAlgoManager;
import baskets.BNSBasketListener;
import baskets.BNSBasketMessageFactory;

import com.indigo.base.Basket;
import com.indigo.base.BasketEvent;
import com.indigo.base.BasketSymbolStatus;
import com.indigo.base.EditBSS;
import com.indigo.base.Ticket;
import com.indigo.base.Wave;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.sahara.quotefeed.Quote;
import com.indigo.utils.QuoteProvider;
import com.indigo.utils.ScratchPad;
import com.indigo.utils.Security;
import com.indigo.utils.SecurityMaster;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

/**
 * One short session, playing the host's part: basket B1 buys AAA by VWAP and BBB by POV.
 * Run after the build with: java -cp target/classes examples/BasketSession.java
 */
public class BasketSession {

	public static void main(String[] args) throws Exception {
		// The desk's clock reads 12:00, whatever the machine's hour.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Milliseconds past UTC midnight; at 08:30:15 UTC this is ((8*60+30)*60+15)*1000 =
		// 30,615,000.
		long sinceMidnight = ((utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE)) * 60
				+ utc.get(Calendar.SECOND)) * 1000L;
		// The offset is 12h minus the UTC time of day, so UTC plus the offset reads 12:00:
		// 43,200,000 - 30,615,000 = 12,585,000 ms. The default zone is JVM-wide, so it is set
		// before anything else in the run reads the local time.
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600 * 1000L - sinceMidnight), "Desk"));
		// G1 is also the owner given to both symbols below.
		ZConnection.getInstance().getUserProfile().setSubId("G1");
		SecurityMaster.getInstance().addSecurity(new Security("AAA", "TSE"));
		SecurityMaster.getInstance().addSecurity(new Security("BBB", "TSE"));

		Basket basket = new Basket("B1", "U1", "1");
		// Each symbol gets 1000 shares; the returned statuses are what the listener and the
		// manager are later handed.
		BasketSymbolStatus aaa = basket.addSymbol("AAA", 1000, "G1");
		BasketSymbolStatus bbb = basket.addSymbol("BBB", 1000, "G1");
		// For AAA, start 09:30, end 15:00 and distribution type 0. For BBB, UDF20 10 is read as a
		// 10% volume cap, in the same way that "20" becomes 0.20.
		basket.edit(udfs("AAA", new String[] {"UDF11", "101", "UDF15", "0930", "UDF16", "1500", "UDF17", "0"}));
		basket.edit(udfs("BBB", new String[] {"UDF11", "201", "UDF15", "0930", "UDF16", "1500", "UDF20", "10"}));

		step("symbols added");
		// Sends table rows for exactly the two statuses in the event.
		new BNSBasketListener().symbolAdded(new BasketEvent(basket, new BasketSymbolStatus[] {aaa, bbb}, null, null, null));

		step("algos started");
		BNSBasketAlgoManager manager = new BNSBasketAlgoManager();
		// Each start reads the symbol's UDFs, files the algo under "B1%AAA" or "B1%BBB", sends its
		// AlgoSetup row and starts it.
		manager.startAlgo(aaa);
		manager.startAlgo(bbb);

		step("quotes: the first cycle notes that the black box is down, the next ones trade");
		// Type 1 is a timer cycle and type 2 a quote; the manager only runs algos whose symbol
		// matches the quote.
		quote(manager, 1, "AAA", 10.00, 10.05, 10000);
		quote(manager, 2, "AAA", 10.00, 10.05, 10000);
		quote(manager, 2, "BBB", 20.00, 20.10, 4500);
		// The ScratchPad keys are the compKey followed by "|" and a field name.
		feedback("B1%AAA");
		feedback("B1%BBB");
		orders(basket);

		step("100 AAA filled at 10.00");
		// Casts through the raw Vectors; it relies on the quote cycles above having left at least
		// one AAA ticket in the first wave.
		Ticket ticket = (Ticket) ((Wave) basket.getWaves().elementAt(0)).getTickets("AAA").elementAt(0);
		ticket.execute(ticket.createFill(10.00, 100, "CROSS", null));
		// Done shares are committed minus leaves.
		System.out.println("AAA done " + (aaa.getCommitedShares() - aaa.getLeavesShares()) + " leaves " + aaa.getLeavesShares());

		step("black box up: a timer cycle notes it, then the server's order and result arrive");
		BNSBasketMessageFactory.setBlackBoxUp(true);
		quote(manager, 1, "AAA", 10.00, 10.05, 11000);
		// An order message in bracket form reaches the AAA algo as type 20.
		BNSBasketMessageFactory.processServerMsgs("[order<basketID=B1><symbol=AAA><id=501><price=10.01><shares=200>]");
		// A "||"-separated AlgoResult reaches the BBB algo as type 10, with totrade 200.
		BNSBasketMessageFactory.processServerMsgs("AlgoResult||basketID=B1||symbol=BBB||totrade=200");
		orders(basket);

		step("basket deleted: a further quote moves nothing");
		// DeleteBasket fires cleanUpBSAWhenBasketDeleted with B1, and the manager drops both
		// algos; the next quote therefore finds none to run.
		BNSBasketMessageFactory.generateBasketMsgs("DeleteBasket", basket, null);
		quote(manager, 2, "AAA", 9.90, 10.00, 12000);
		orders(basket);
	}

	/**
	 * Takes alternating key and value entries; an odd-length array throws
	 * ArrayIndexOutOfBoundsException on the last pairs[i + 1].
	 */
	private static EditBSS udfs(String symbol, String[] pairs) {
		EditBSS edit = new EditBSS(symbol);
		for (int i = 0; i < pairs.length; i += 2)
			edit.setUDF(pairs[i], pairs[i + 1]);
		return edit;
	}

	private static void quote(BNSBasketAlgoManager manager, int type, String symbol, double bid, double ask, long volume) {
		// The arguments are bid, ask, bid size, ask size, last price, last size and volume; the
		// last price is set to the bid.
		Quote q = new Quote(symbol, bid, ask, 500, 500, bid, 100, volume);
		// The midpoint goes into the field that the quote message reports as ReutersVWAP; for
		// 10.00 and 10.05 it is 10.025.
		q.setNumber("1379", (bid + ask) / 2);
		q.setOpen(bid);
		QuoteProvider.publish(q);
		manager.quoteChanged(type, q);
	}

	/**
	 * Lists only AAA and BBB tickets, across every wave in order.
	 */
	private static void orders(Basket basket) {
		Vector waves = basket.getWaves();
		System.out.println("orders (" + waves.size() + " waves):");
		for (int i = 0; i < waves.size(); i++) {
			Wave wave = (Wave) waves.elementAt(i);
			String[] symbols = {"AAA", "BBB"};
			for (int s = 0; s < symbols.length; s++) {
				Vector tickets = wave.getTickets(symbols[s]);
				// A wave with no tickets for a symbol returns null, which this guard skips.
				for (int t = 0; tickets != null && t < tickets.size(); t++) {
					Ticket ticket = (Ticket) tickets.elementAt(t);
					System.out.println("  " + ticket.getOrder() + " price " + ticket.getOrderPrice() + " leaves "
							+ ticket.getLeavesShares() + (ticket.isCanceled() ? " cancelled" : ""));
				}
			}
		}
	}

	private static void feedback(String compKey) {
		String[] keys = {"Message", "CurTarget", "ToTrade", "CurAggr"};
		StringBuffer line = new StringBuffer("feedback " + compKey);
		for (int i = 0; i < keys.length; i++)
			line.append(" ").append(keys[i]).append("=").append(ScratchPad.get(compKey + "|" + keys[i]));
		System.out.println(line);
	}

	private static void step(String text) {
		System.out.println();
		System.out.println("== " + text);
	}
}
