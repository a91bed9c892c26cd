/*
 * Tests the per-symbol algo's trading rules and setters. Each test starts an algo on AAA of a Desk
 * basket with a given side and UDFs, and drives it through the manager with quotes. It then checks
 * the tickets left in the basket, the feedback written to ScratchPad under compKey, and the fields
 * the setters parse and clamp. manual builds on start with algo type 81 and a target percentage,
 * and runs one quote cycle, so an order is usually already open. Calling manual again replaces
 * basket and algo, but the manager keeps the earlier algos, and they also run on every AAA quote.
 */
package baskets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.indigo.base.Basket;
import com.indigo.base.BasketSymbolStatus;
import com.indigo.base.Ticket;
import com.indigo.message.Execution;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.sahara.quotefeed.Quote;
import com.indigo.utils.QuoteProvider;
import com.indigo.utils.ScratchPad;

import org.junit.Before;
import org.junit.Test;

public class BNSBasketSymbolAlgoTest {

	private BNSBasketAlgoManager manager;
	private Basket basket;
	private BNSBasketSymbolAlgo algo;

	@Before
	public void setUp() {
		Desk.session(12, 0);
		manager = new BNSBasketAlgoManager();
	}

	private void start(String side, String[] udfs) throws Exception {
		basket = Desk.basket(side, udfs);
		algo = manager.startAlgo(basket.getSymbol("AAA"));
	}

	/** A manual algo at pct percent of its 1000 shares, after one quote; its orders are in basket. */
	private void manual(String side, String pct, String[] udfs) throws Exception {
		// UDF11 81 is put first, and the caller's UDFs follow it.
		String[] all = new String[udfs.length + 2];
		all[0] = "UDF11";
		all[1] = "81";
		System.arraycopy(udfs, 0, all, 2, udfs.length);
		start(side, all);
		algo.SetManualTargetPct(pct);
		manager.quoteChanged(2, Desk.quote(1000));
	}

	private Object feedback(String key) {
		return ScratchPad.get(algo.compKey + "|" + key);
	}

	/**
	 * Publishes without running the manager; the caller decides the cycle type.
	 */
	private static Quote quote(double bid, double ask) {
		Quote q = new Quote("AAA", bid, ask, 300, 300, bid, 100, 2000);
		QuoteProvider.publish(q);
		return q;
	}

	private void assertOrder(long qty, double price) {
		// Exactly one ticket must exist; every order check reads ticket 0.
		assertEquals(1, Desk.tickets(basket).size());
		assertEquals(qty, Desk.ticket(basket, 0).getOrderQty());
		assertEquals(price, Desk.ticket(basket, 0).getOrderPrice(), 1e-9);
	}

	@Test
	public void vwapSendsTheTargetOfTheCurrentSliceAtTheBid() throws Exception {
		start("1", new String[] {"UDF11", "101", "UDF15", "0930", "UDF16", "1500", "UDF17", "0"});
		manager.quoteChanged(2, Desk.quote(10000));
		assertOrder(400, 10.00);
		Ticket ticket = Desk.ticket(basket, 0);
		assertEquals("AutoOrder", ticket.getOrder().getUserDefinedField(23000));
		assertEquals("TSES", ticket.getOrder().ExDestination);
		// With distribution type 0, the feedback names TWAP, although UDF11 is 101.
		assertEquals("TWAP. In Progress", feedback("Message"));
		assertEquals(400.0, feedback("CurTarget"));
		assertEquals("0", basket.getSymbol("AAA").getUDF("UDF42"));
	}

	@Test
	public void povTradesItsShareOfTheVolumeAndStopsAtItsEndTime() throws Exception {
		start("1", new String[] {"UDF11", "201", "UDF15", "0930", "UDF16", "1500", "UDF20", "10"});
		manager.quoteChanged(2, Desk.quote(4500));
		assertOrder(500, 10.00);
		basket.getSymbol("AAA").setActionHeld(true);
		// A held symbol sends nothing on this cycle; once the hold is released, the algo carries
		// on.
		manager.quoteChanged(2, Desk.quote(4500));
		basket.getSymbol("AAA").setActionHeld(false);
		manager.quoteChanged(2, Desk.quote(4500));
		assertEquals("In Progress", feedback("Message"));

		// An end time of 11:30 is already past at the 12:00 session clock, so the next cycle
		// cancels the open order.
		algo.SetEndTime("1130");
		manager.quoteChanged(2, Desk.quote(4600));
		assertTrue(Desk.ticket(basket, 0).isCanceled());
	}

	@Test
	public void manualTradesItsTargetPercentage() throws Exception {
		manual("1", "50", new String[0]);
		// 50% of 1000 shares is 500, at the bid.
		assertOrder(500, 10.00);
		assertEquals("MANUAL. In Progress", feedback("Message"));
	}

	@Test
	public void smallLeavesAreCancelledToMakeRoomForALargerOrder() throws Exception {
		manual("1", "20", new String[0]);
		assertOrder(200, 10.00);
		algo.SetManualTargetPct("100");
		// Raising the target to 100% cancels the 200-share leaves so that one larger order can
		// replace them; iCancel counts that one cancel.
		manager.quoteChanged(2, Desk.quote(1100));
		assertTrue(Desk.ticket(basket, 0).isCanceled());
		assertEquals(1, algo.iCancel);
	}

	@Test
	public void leavesOverTheTargetOrOverTheMaximumSizeAreCancelled() throws Exception {
		manual("1", "50", new String[0]);
		// A target lowered to 20% (200 shares) is below the 500 leaves, so they are cancelled.
		algo.SetManualTargetPct("20");
		manager.quoteChanged(2, Desk.quote(1100));
		assertTrue(Desk.ticket(basket, 0).isCanceled());

		manual("1", "50", new String[0]);
		// A maximum of 300 is below the 500 leaves, so they are cancelled too.
		algo.SetMaxOrdSize("300");
		manager.quoteChanged(2, Desk.quote(1100));
		assertTrue(Desk.ticket(basket, 0).isCanceled());
	}

	@Test
	public void timerCycleRepricesTheOpenOrder() throws Exception {
		manual("1", "50", new String[0]);
		// A timer cycle with a new bid of 9.98 moves the buy order to it and counts one replace.
		manager.quoteChanged(1, quote(9.98, 10.03));
		assertEquals(9.98, Desk.ticket(basket, 0).getOrderPrice(), 1e-9);
		assertEquals(1, algo.iReplace);
	}

	/**
	 * Sets the level and the once-flag, then asks needReplaceOrder with a fresh detail about the
	 * near price, the size there, the new price and the peg price.
	 */
	private boolean replace(Ticket ticket, int level, boolean once, double near, long size, double px, double pegPx) {
		algo.aggrNow = level;
		algo.hasOnce = once;
		return algo.needReplaceOrder(near, size, ticket, px, pegPx, algo.new OrderReplacementDetail());
	}

	@Test
	public void replaceRulesFollowLevelSideAndSize() throws Exception {
		manual("1", "50", new String[0]);
		Ticket buy = Desk.ticket(basket, 0);
		// at the bid, leaves over the bid size
		assertTrue(replace(buy, 2, false, 10.00, 300, 9.99, 9.99));
		// At level 2 only a move to a less aggressive price, here 9.99, is taken; 10.01 is not.
		assertFalse(replace(buy, 2, false, 10.00, 300, 10.01, 10.01));
		assertTrue(replace(buy, 8, false, 10.00, 300, 10.01, 10.01));
		// Level 4 replaces once and sets hasOnce, which blocks the next level-4 replace.
		assertTrue(replace(buy, 4, false, 10.00, 300, 10.01, 10.01));
		assertTrue(algo.hasOnce);
		assertFalse(replace(buy, 4, true, 10.00, 300, 10.01, 10.01));
		// at the bid, joined by a small size
		assertFalse(replace(buy, 5, false, 10.00, 550, 10.01, 10.01));
		assertTrue(replace(buy, 5, false, 10.00, 550, 9.99, 9.99));
		// at the bid among a medium size
		assertTrue(replace(buy, 5, false, 10.00, 800, 10.01, 10.01));
		assertFalse(replace(buy, 3, true, 10.00, 800, 10.01, 10.01));
		// behind the bid
		BNSBasketSymbolBase.OrderReplacementDetail detail = algo.new OrderReplacementDetail();
		algo.aggrNow = 3;
		// When the near price 10.02 is above the order, a replace at level 3 is flagged to use the
		// join price.
		assertTrue(algo.needReplaceOrder(10.02, 50, buy, 10.03, 10.02, detail));
		assertTrue(detail.useJoinPrice);
		assertTrue(replace(buy, 1, false, 10.02, 500, 10.02, 10.02));
		assertFalse(replace(buy, 7, true, 10.02, 500, 10.03, 10.03));
		// A price of 0 gives no replace even at level 8.
		assertFalse(replace(buy, 8, false, 10.02, 500, 0, 10.02));
		// level 1 drops back by cancelling once the drop-back count is spent
		algo.SetDropBackDelay("0");
		detail = algo.new OrderReplacementDetail();
		algo.aggrNow = 1;
		assertTrue(algo.needReplaceOrder(10.00, 300, buy, 10.00, 10.00, detail));
		assertTrue(detail.cancelOrderFlag);

		manual("2", "50", new String[0]);
		Ticket sell = Desk.ticket(basket, 0);
		// On the sell side the order sits at the ask. The rule is mirrored: level 2 takes 10.06
		// but not 10.04.
		assertEquals(10.05, sell.getOrderPrice(), 1e-9);
		assertTrue(replace(sell, 2, false, 10.05, 300, 10.06, 10.06));
		assertFalse(replace(sell, 2, false, 10.05, 300, 10.04, 10.04));
	}

	@Test
	public void orderSizeAndPriceFollowTheLimitsAndLevels() throws Exception {
		manual("1", "100", new String[] {"UDF28", "300", "UDF33", "0"});
		// The 300 maximum caps the 1000-share target; UDF33 0 keeps the size exact.
		assertOrder(300, 10.00);
		manual("1", "50", new String[] {"UDF26", "9.95"});
		// The 9.95 client limit caps the buy price below the 10.00 bid.
		assertOrder(500, 9.95);
		manual("1", "50", new String[] {"UDF13", "7"});
		// Level 7 pays the ask of 10.05, and curAggr reads 2 afterwards.
		assertOrder(500, 10.05);
		assertEquals(2, algo.curAggr);
		manual("1", "50", new String[] {"UDF13", "6"});
		// Level 6 prices between bid and ask, unless proClient is "I"; in that case the order
		// stays at the bid.
		assertOrder(500, 10.02);
		manual("1", "50", new String[] {"UDF13", "6", "UDF38", "I"});
		assertOrder(500, 10.00);
		// 40% gives 400 shares, which is below the 500 minimum, so no order is sent.
		manual("1", "40", new String[] {"UDF29", "500"});
		assertEquals(0, Desk.tickets(basket).size());

		start("5", new String[] {"UDF11", "81"});
		algo.SetSSE("1");
		algo.SetManualTargetPct("50");
		manager.quoteChanged(2, Desk.quote(1000));
		// For a side "5" basket with SSE set, the order is placed at the ask and its Side becomes
		// "6".
		assertOrder(500, 10.05);
		assertEquals("6", Desk.ticket(basket, 0).getOrder().Side);
	}

	@Test
	public void heldSymbolsAndClosedMarketsSendNothing() throws Exception {
		start("1", new String[] {"UDF11", "81"});
		// A held symbol sends no order, and the feedback message gains "Hold".
		basket.getSymbol("AAA").setActionHeld(true);
		algo.SetManualTargetPct("50");
		manager.quoteChanged(2, Desk.quote(1000));
		assertEquals(0, Desk.tickets(basket).size());
		assertEquals("MANUAL. Hold. In Progress", feedback("Message"));

		// At 08:00 the market is not open, and at 16:10 it is closed, so no order is sent.
		Desk.session(8, 0);
		manual("1", "50", new String[0]);
		assertEquals(0, Desk.tickets(basket).size());
		assertEquals("MANUAL. Before Open", feedback("Message"));

		Desk.session(16, 10);
		manual("1", "50", new String[0]);
		assertEquals(0, Desk.tickets(basket).size());
		assertEquals("MANUAL. After Close", feedback("Message"));
	}

	@Test
	public void fillsOfOtherBasketsArePaperFilledHereAtHalfTheirSize() throws Exception {
		start("1", new String[] {"UDF11", "81"});
		Desk.quote(1000);
		BasketSymbolStatus status = basket.getSymbol("AAA");
		// Fills from the algo's own basket are skipped, and so is second argument "4".
		algo.fillItHere(new Execution(basket.getID(), "2", 10.01, 300));
		algo.fillItHere(new Execution("OTHER", "4", 10.01, 300));
		assertEquals(0, Desk.tickets(basket).size());

		algo.fillItHere(new Execution("OTHER", "1", 10.01, 301));
		Ticket ticket = Desk.ticket(basket, 0);
		// A fill of 301 from another basket becomes a paper order of 150, half rounded down. It is
		// committed with no leaves.
		assertEquals(150, ticket.getOrderQty());
		assertEquals(10.01, ticket.getOrderPrice(), 1e-9);
		assertEquals("PAPER", ticket.getOrder().Route);
		assertEquals(150, status.getCommitedShares());
		assertEquals(0, status.getLeavesShares());
	}

	@Test
	public void timeAndAggressionSettersParseAndClamp() throws Exception {
		start("1", new String[] {"UDF11", "81"});
		// Start times are clamped: 0800 becomes 93000 and 1600 becomes 155900. "x" keeps the
		// previous 103000, and startTimeSecs follows it.
		algo.SetStartTime("0800");
		assertEquals(93000, algo.startTime);
		algo.SetStartTime("1600");
		assertEquals(155900, algo.startTime);
		algo.SetStartTime("1030");
		algo.SetStartTime("x");
		assertEquals(103000, algo.startTime);
		assertEquals(BNSUtil.convertTimeToSeconds(103000), algo.startTimeSecs);
		// End times are clamped to between 93100 and 155900.
		algo.SetEndTime("0900");
		assertEquals(93100, algo.endTime);
		algo.SetEndTime("1700");
		assertEquals(155900, algo.endTime);
		// Aggression settings stay within 0..8 for the maximum and 1..8 for the current level; "x"
		// keeps 8.
		algo.SetMaxAggr("9");
		assertEquals(8, algo.maxAggr);
		algo.SetMaxAggr("-1");
		assertEquals(0, algo.maxAggr);
		algo.SetCurAggr("0");
		assertEquals(1, algo.curAggr);
		algo.SetCurAggr("12");
		algo.SetCurAggr("x");
		assertEquals(8, algo.curAggr);
		// Distribution type 5 is kept, but 111 falls back to 0. Slice duration is clamped to
		// 30..3600.
		algo.SetDistType("5");
		assertEquals(5, algo.distType);
		algo.SetDistType("111");
		assertEquals(0, algo.distType);
		algo.SetSliceDuration("10");
		assertEquals(30, algo.sliceDuration);
		algo.SetSliceDuration("5000");
		assertEquals(3600, algo.sliceDuration);
		// A procDelay of 3 is raised to 5, an ageFlex of 0 becomes 1800, and a dropBackDelay of -2
		// becomes 0.
		algo.SetProcDelay("3");
		assertEquals(5, algo.procDelay);
		algo.SetAgeFlex("0");
		assertEquals(1800, algo.ageFlex);
		algo.SetVolFlex("150");
		algo.SetVolFlex("5.5");
		assertEquals(1.0, algo.volFlex, 1e-9);
		algo.SetDropBackDelay("-2");
		assertEquals(0, algo.dropBackDelay);
		algo.hasOnce = true;
		algo.ResetHasOnce("1");
		assertFalse(algo.hasOnce);
		// SetAggrParams(9, 5) returns 5 with peg option 10 and param 0.01, while (6, 0) returns 6
		// with peg option 30.
		assertEquals(5, algo.SetAggrParams(9, 5));
		assertEquals(10, algo.pegOption);
		assertEquals(0.01, algo.pegParam, 1e-9);
		assertEquals(6, algo.SetAggrParams(6, 0));
		assertEquals(30, algo.pegOption);
	}

	@Test
	public void sizePriceAndClientSettersParseAndClamp() throws Exception {
		start("1", new String[] {"UDF11", "81"});
		// The volume percentage is capped at 0.75 and floored at 0.
		algo.SetMaxVolPct("80");
		assertEquals(0.75, algo.maxVolPct, 1e-9);
		algo.SetMaxVolPct("-5");
		assertEquals(0, algo.maxVolPct, 1e-9);
		algo.SetLotSize("0");
		assertEquals(100, algo.lotSize);
		algo.SetTickSize("-1");
		assertEquals(100, algo.tickSize);
		// A minimum of 1500 above the 1000 maximum is not kept; minOrdSize becomes 100.
		algo.SetMaxOrdSize("1000");
		algo.SetMinOrdSize("1500");
		assertEquals(100, algo.minOrdSize);
		algo.SetClntPxLmt("-1");
		assertEquals(0, algo.clntPxLmt, 1e-9);
		algo.SetRandomSizeRatio("150");
		assertEquals(1.0, algo.randomSizeRatio, 1e-9);
		algo.SetRandomAnonRatio("25");
		assertEquals(0.25, algo.randomAnonRatio, 1e-9);
		algo.SetManualTargetPct("150");
		assertEquals(1.0, algo.targetPct, 1e-9);
		algo.SetIgnoredVol("-3");
		assertEquals(0, algo.ignoredVol);
		// "IN" gives "I" with the mgf override on, null keeps the last value, "NC" gives "P" with
		// the override off, and "Z" gives "A".
		algo.SetProClient("IN");
		assertEquals("I", algo.proClient);
		assertTrue(algo.mgfOverride);
		algo.SetProClient(null);
		assertEquals("I", algo.proClient);
		algo.SetProClient("NC");
		assertEquals("P", algo.proClient);
		assertFalse(algo.mgfOverride);
		algo.SetProClient("Z");
		assertEquals("A", algo.proClient);
		algo.SetSSE("1");
		assertTrue(algo.sse);
		algo.SetSSE("x");
		assertFalse(algo.sse);
		algo.SetVolAtStart("500");
		assertTrue(algo.isVolStartSet);
		// A negative start volume clears the flag.
		algo.SetVolAtStart("-1");
		assertEquals(-1, algo.volStart);
		assertFalse(algo.isVolStartSet);
		algo.SetDestination("BLZ:XYZ");
		assertEquals("BLZ:XYZ", algo.destination);
		// An empty destination becomes BLZ:TSES. With a null destination under sub id trader01, it
		// becomes Simulator.
		algo.SetDestination("");
		assertEquals("BLZ:TSES", algo.destination);
		ZConnection.getInstance().getUserProfile().setSubId("trader01");
		algo.SetDestination(null);
		assertEquals("Simulator", algo.destination);
	}

	private void tradeAt(int type, double priorClose) {
		// The price sits around 0.05, so the lot rule depends only on the prior close.
		Quote q = new Quote("AAA", 0.04, 0.05, 300, 300, 0.05, 1000, 2000);
		q.setPriorClose(priorClose);
		QuoteProvider.publish(q);
		manager.quoteChanged(type, q);
	}

	@Test
	public void pennyStocksTradeInLargerLotsOnce() throws Exception {
		start("1", new String[] {"UDF11", "81"});
		// On a type 3 trade with a 0.05 prior close, the penny lot sizes are 1000 lot, minimum and
		// join size, and 10000 maximum. They are written back to UDF21 and UDF28.
		tradeAt(3, 0.05);
		assertEquals(1000, algo.lotSize);
		assertEquals(1000, algo.minOrdSize);
		assertEquals(10000, algo.maxOrdSize);
		assertEquals(1000, algo.minJoinSize);
		assertEquals(0.05, algo.lastLotPx, 1e-9);
		assertEquals("1000", basket.getSymbol("AAA").getUDF("UDF21"));
		assertEquals("10000", basket.getSymbol("AAA").getUDF("UDF28"));
		// A later trade at 0.5 leaves the 1000 lot in place, since the change is made once.
		tradeAt(3, 0.5);
		assertEquals(1000, algo.lotSize);

		start("1", new String[] {"UDF11", "81"});
		// A type 2 quote does not change the lot size; only a trade does.
		tradeAt(2, 0.5);
		assertEquals(100, algo.lotSize);
		tradeAt(3, 0.5);
		// A prior close of 0.5 gives a 500 lot and a 5000 maximum; 1.5 keeps the 100 lot.
		assertEquals(500, algo.lotSize);
		assertEquals(5000, algo.maxOrdSize);

		start("1", new String[] {"UDF11", "81"});
		tradeAt(3, 1.5);
		assertEquals(100, algo.lotSize);
	}
}
