/*
 * Exercises the algo manager together with the message factory. Each test builds a basket holding
 * AAA with chosen UDFs through Desk, starts the AAA algo and feeds it quotes and server messages.
 * It then checks the algo's parsed fields, the captured table rows and events, and the basket's
 * tickets. setUp puts the session clock at 12:00 and makes a new manager, which registers itself
 * for the factory's custom events.
 */
package baskets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.indigo.base.Basket;
import com.indigo.base.Ticket;
import com.indigo.base.Wave;

import org.junit.Before;
import org.junit.Test;

public class BNSBasketAlgoManagerTest {

	private BNSBasketAlgoManager manager;

	@Before
	public void setUp() {
		Desk.session(12, 0);
		manager = new BNSBasketAlgoManager();
	}

	private BNSBasketSymbolAlgo start(Basket basket) {
		return manager.startAlgo(basket.getSymbol("AAA"));
	}

	/**
	 * A price of "0" is used further on to cancel the order with that id.
	 */
	private static String order(Basket basket, String id, String price, String shares) {
		return "[order<basketID=" + basket.getID() + "><symbol=AAA><id=" + id + "><price=" + price + "><shares=" + shares + ">]";
	}

	@Test
	public void startAlgoSetsTheAlgoFromTheSymbolUdfsAndStartsIt() throws Exception {
		// The values are chosen to show each parse: "1000" becomes 100000 (HHMM to HHMMSS), "20"
		// becomes 0.20 and "10" becomes 0.10. The minimum 2500 is kept because the maximum 3000 is
		// set first and is above it.
		Basket basket = Desk.basket("1", new String[] {"UDF11", "101", "UDF13", "3", "UDF15", "1000", "UDF16", "1500",
				"UDF17", "2", "UDF18", "600", "UDF20", "20", "UDF21", "200", "UDF24", "5", "UDF26", "10.5",
				"UDF27", "10.2", "UDF28", "3000", "UDF29", "2500", "UDF31", "300", "UDF33", "10", "UDF34", "50",
				"UDF38", "I", "UDF39", "1500", "UDF41", "9.95", "UDF42", "5000", "UDF43", "10.1", "UDF44", "9000",
				"UDF48", "10.2", "UDF49", "9900"});
		BNSBasketSymbolAlgo algo = start(basket);

		assertEquals(basket.getID() + "%AAA", algo.compKey);
		assertTrue(algo.IsActive());
		assertEquals(101, algo.algo);
		assertEquals(3, algo.curAggr);
		assertEquals(100000, algo.startTime);
		assertEquals(150000, algo.endTime);
		assertEquals(2, algo.distType);
		assertEquals(600, algo.sliceDuration);
		assertEquals(0.20, algo.maxVolPct, 1e-9);
		assertEquals(200, algo.lotSize);
		assertEquals(5, algo.maxAggr);
		assertEquals(10.5, algo.clntPxLmt, 1e-9);
		assertEquals(10.2, algo.firmPxLmt, 1e-9);
		assertEquals(3000, algo.maxOrdSize);
		assertEquals(2500, algo.minOrdSize);
		assertEquals(300, algo.minJoinSize);
		assertEquals(0.10, algo.randomSizeRatio, 1e-9);
		assertEquals(0.50, algo.randomAnonRatio, 1e-9);
		assertEquals("I", algo.proClient);
		assertEquals(1500, algo.mgfSize);
		assertEquals(9.95, algo.vwapStart, 1e-9);
		assertEquals(5000, algo.volStart);
		assertEquals(10.1, algo.vwapEnd, 1e-9);
		assertEquals(9000, algo.volEnd);
		assertEquals(10.2, algo.vwapEndRec, 1e-9);
		assertEquals(9900, algo.volEndRec);
		// UDF11 101 is the type that the setup row names VWAP.
		assertTrue(Desk.tableRow().startsWith("[AlgoSetup<Type=VWAP><BasketID=" + basket.getID() + "><Symbol=AAA>"));
	}

	@Test
	public void blackBoxCyclesReportStartThenStopOnceAndCancelWhenStopped() throws Exception {
		Basket basket = Desk.basket("1", new String[] {"UDF11", "101", "UDF15", "0930", "UDF16", "1500"});
		BNSBasketSymbolAlgo algo = start(basket);
		BNSBasketMessageFactory.setBlackBoxUp(true);
		// With the black box up, a timer cycle records that it was alive before.
		manager.quoteChanged(1, Desk.quote(1000));
		assertTrue(BNSBasketMessageFactory.isBlackBoxAliveBefore());
		Desk.reset();
		// The events are reset so that only rows sent after the order arrives are counted.
		BNSBasketMessageFactory.processServerMsgs(order(basket, "7", "10.01", "300"));
		// A quote cycle sends no table row; the StartAlgo report waits for the next timer cycle.
		manager.quoteChanged(2, Desk.quote(1100));
		assertEquals(0, Desk.events("Basket_Table_Message").size());
		manager.quoteChanged(1, Desk.quote(1200));
		assertEquals("[StartAlgo<BasketID=" + basket.getID() + "><Symbol=AAA>]", Desk.tableRow());

		algo.Stop();
		Desk.reset();
		// The StopAlgo row is expected after two timer cycles, and the first ticket is cancelled.
		manager.quoteChanged(1, Desk.quote(1300));
		manager.quoteChanged(1, Desk.quote(1400));
		assertEquals("[StopAlgo<BasketID=" + basket.getID() + "><Symbol=AAA>]", Desk.tableRow());
		assertTrue(Desk.ticket(basket, 0).isCanceled());
	}

	@Test
	public void blackBoxOrdersAreSentReplacedAndCancelledByTheirId() throws Exception {
		Basket basket = Desk.basket("1", new String[] {"UDF11", "101", "UDF15", "0930", "UDF16", "1500"});
		start(basket);
		// The VWAP quote cycle creates ticket 0, so the server order becomes ticket 1.
		manager.quoteChanged(2, Desk.quote(10000));
		BNSBasketMessageFactory.processServerMsgs(order(basket, "7", "10.01", "300"));
		Ticket ticket = Desk.ticket(basket, 1);
		assertEquals("7", ticket.getOrder().getUserDefinedField(23001));
		assertEquals(300, ticket.getOrderQty());

		// The same id with a new price replaces that ticket rather than adding one.
		BNSBasketMessageFactory.processServerMsgs(order(basket, "7", "10.03", "300"));
		assertEquals(10.03, ticket.getOrderPrice(), 1e-9);
		// Price 0 for an unknown id creates nothing, and a basket with no algo is dropped by the
		// manager; the count therefore stays at 2.
		BNSBasketMessageFactory.processServerMsgs(order(basket, "8", "0", "300"));
		BNSBasketMessageFactory.processServerMsgs("[order<basketID=XX><symbol=AAA><id=9><price=10.01><shares=100>]");
		assertEquals(2, Desk.tickets(basket).size());
		// Cancelling id 7 leaves the algo's own ticket 0 untouched.
		BNSBasketMessageFactory.processServerMsgs(order(basket, "7", "0", "300"));
		assertTrue(ticket.isCanceled());
		assertFalse(Desk.ticket(basket, 0).isCanceled());
	}

	@Test
	public void blackBoxResultsSetTheCalculatedFieldsAndTrade() throws Exception {
		Basket basket = Desk.basket("1", new String[] {"UDF11", "101", "UDF15", "0930", "UDF16", "1500"});
		BNSBasketSymbolAlgo algo = start(basket);
		BNSBasketMessageFactory.setBlackBoxUp(true);
		BNSBasketMessageFactory.setBlackBoxUpBefore(true);
		// A quote is on hand, but no quote cycle has run for the algo when the result comes.
		Desk.quote(1000);
		BNSBasketMessageFactory.processServerMsgs("AlgoResult||basketID=" + basket.getID()
				+ "||symbol=AAA||totrade=300||targetPct=0.3||pegOption=10||lotSize=x||nosuchfield=1");
		assertEquals(300, algo.totrade);
		assertEquals(0.3, algo.targetPct, 1e-9);
		assertEquals(100, algo.lotSize);
		assertEquals(300, Desk.ticket(basket, 0).getOrderQty());
		assertEquals(10.00, Desk.ticket(basket, 0).getOrderPrice(), 1e-9);
	}

	@Test
	public void cachesAreClearedAndDeletedBasketsDropTheirAlgos() throws Exception {
		Basket basket = Desk.basket("1", new String[] {"UDF11", "101", "UDF15", "0930", "UDF16", "1500"});
		BNSBasketSymbolAlgo algo = start(basket);
		Desk.quote(1000);
		BNSBasketMessageFactory.processServerMsgs(order(basket, "7", "10.01", "300"));
		assertTrue(algo.existingOrder(7, false));
		// An up-then-down change of the before-flag fires the cache cleanup, which clears the
		// remembered ticket ids.
		BNSBasketMessageFactory.setBlackBoxUpBefore(true);
		BNSBasketMessageFactory.setBlackBoxUpBefore(false);
		assertFalse(algo.existingOrder(7, false));

		BNSBasketMessageFactory.generateBasketMsgs("DeleteBasket", basket, null);
		Desk.reset();
		manager.quoteChanged(2, Desk.quote(5000));
		// Once deleted, the algo is gone: no quote is broadcast and no ticket is added.
		assertEquals(0, Desk.events("Reuter_Quote_Message").size());
		assertEquals(1, Desk.tickets(basket).size());
	}

	@Test
	public void ticketInfoReportsOwnOrdersAndMarksFilledOnes() throws Exception {
		Basket basket = Desk.basket("1", new String[] {"UDF11", "81"});
		BNSBasketSymbolAlgo algo = start(basket);
		algo.SetManualTargetPct("20");
		manager.quoteChanged(2, Desk.quote(1000));
		// The wave holds only the manual algo's own order, which has no black-box id, so nothing
		// is reported.
		assertNull(algo.generateTicketsMsgs(algo.wave));

		BNSBasketMessageFactory.processServerMsgs(order(basket, "7", "10.01", "300"));
		Ticket ticket = Desk.ticket(basket, 1);
		ticket.execute(ticket.createFill(10.01, 100, "CROSS", null));
		// After 100 of 300 shares fill, 200 are left and the order is still open.
		assertEquals("<Ticket<id=7><OrderPrice=10.01><LeaveShrs=200><TotalShrs=300>>", algo.generateTicketsMsgs(algo.wave));
		assertFalse(algo.isOrderFilledOrCancelled(7));
		ticket.execute(ticket.createFill(10.01, 200, "CROSS", null));
		// The second fill of 200 leaves 0, which counts as filled.
		assertEquals("<Ticket<id=7><OrderPrice=10.01><LeaveShrs=0><TotalShrs=300>>", algo.generateTicketsMsgs(algo.wave));
		assertTrue(algo.isOrderFilledOrCancelled(7));

		BNSBasketMessageFactory.processServerMsgs(order(basket, "8", "10.02", "100"));
		Wave both = new Wave();
		both.add(ticket);
		both.add(Desk.ticket(basket, 2));
		// For a hand-built wave, entries are concatenated in the order the tickets were added.
		assertEquals("<Ticket<id=7><OrderPrice=10.01><LeaveShrs=0><TotalShrs=300>>"
				+ "<Ticket<id=8><OrderPrice=10.02><LeaveShrs=100><TotalShrs=100>>", algo.generateTicketsMsgs(both));
	}
}
