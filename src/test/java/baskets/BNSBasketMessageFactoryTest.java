/*
 * Tests the message factory's static entry points against the events captured by Desk. It covers
 * the wave row followed by StartAlgo or StopAlgo, and the AlgoSetup row whose fields depend on the
 * type in UDF11. It also covers the parsing of both server formats into AlgoBlackBoxResult events,
 * the black-box flags with their cleanup event, and the quote message that is resent only when the
 * quote changed. setUp resets Desk and builds basket F1 (side "5") holding AAA.
 */
package baskets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.indigo.base.Basket;
import com.indigo.base.BasketSymbolStatus;
import com.indigo.base.EditBSS;
import com.indigo.sahara.quotefeed.Quote;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

public class BNSBasketMessageFactoryTest {

	private Basket basket;

	@Before
	public void setUp() {
		Desk.reset();
		basket = Desk.basket("F1", "5", new String[] {"AAA"});
	}

	/**
	 * The end time 1500 and distribution 2 are fixed, so only the type and start time vary between
	 * cases.
	 */
	private BasketSymbolStatus symbolWith(String udf11, String udf15) throws Exception {
		EditBSS edit = new EditBSS("AAA");
		edit.setUDF("UDF11", udf11);
		edit.setUDF("UDF15", udf15);
		edit.setUDF("UDF16", "1500");
		edit.setUDF("UDF17", "2");
		basket.edit(edit);
		return basket.getSymbol("AAA");
	}

	@Test
	public void waveRowCarriesTheTicketInfoThenStartsOrStopsTheAlgo() {
		BNSBasketMessageFactory.generateBasketWaveMsgs(basket, null, "AAA", true, "<Ticket<id=7>>");
		Object[] row = (Object[]) Desk.events("Basket_Table_Message").elementAt(0);
		// The ticket info is placed at the end of the symbol's Detail part.
		assertTrue((String) row[0], ((String) row[0]).endsWith("<Exchange=TSE><Ticket<id=7>>>]"));
		row = (Object[]) Desk.events("Basket_Table_Message").elementAt(1);
		// With the flag true, the second row is StartAlgo.
		assertEquals("[StartAlgo<BasketID=F1><Symbol=AAA>]", row[0]);

		Desk.reset();
		BNSBasketMessageFactory.generateBasketWaveMsgs(basket, null, "AAA", false, null);
		row = (Object[]) Desk.events("Basket_Table_Message").elementAt(1);
		assertEquals("[StopAlgo<BasketID=F1><Symbol=AAA>]", row[0]);
	}

	@Test
	public void setupMessageFollowsTheAlgoType() throws Exception {
		BNSBasketMessageFactory.sendSetupMessage(symbolWith("101", "1000"));
		String row = Desk.tableRow();
		// Type 101 gives the full VWAP field list; UDFs that were never set appear as the text
		// "null".
		assertTrue(row, row.startsWith("[AlgoSetup<Type=VWAP><BasketID=F1><Symbol=AAA><StartTime=1000>"
				+ "<EndTime=1500><DistributionType=2><SliceDuration=null>"));
		assertTrue(row, row.endsWith("<BenchmarkType=null><ManualBenchPrice=null>]"));

		Desk.reset();
		BNSBasketMessageFactory.sendSetupMessage(symbolWith("401", "1000"));
		// Type 401 gives ArrivalPrice, with riskLevel taken from UDF17.
		assertEquals("[AlgoSetup<Type=ArrivalPrice><BasketID=F1><Symbol=AAA><StartTime=1000><EndTime=1500>"
				+ "<riskLevel=2>]", Desk.tableRow());

		Desk.reset();
		BNSBasketMessageFactory.sendSetupMessage(symbolWith("201", "1000"));
		assertEquals("[AlgoSetup<Type=POV><BasketID=F1><Symbol=AAA><StartTime=1000><EndTime=1500>]",
				Desk.tableRow());

		Desk.reset();
		BNSBasketMessageFactory.sendSetupMessage(symbolWith("81", "1000"));
		// Type 81 has no setup fields at all.
		assertEquals("[AlgoSetup]", Desk.tableRow());
	}

	@Test
	public void serverResultsAndOrdersGoToTheAlgoListeners() {
		// The value is split at the first "=" only, so "%=20" stays whole.
		BNSBasketMessageFactory.processServerMsgs("AlgoResult||basketID=F1||symbol=AAA||totrade=300||completionType=%=20");
		Object[] result = (Object[]) Desk.events("AlgoBlackBoxResult").elementAt(0);
		assertEquals("AlgoResult", result[0]);
		assertEquals("F1", result[1]);
		assertEquals("AAA", result[2]);
		HashMap map = (HashMap) result[3];
		assertEquals("300", map.get("totrade"));
		assertEquals("%=20", map.get("completionType"));
		// basketID and symbol are taken out of the map and become parameters 1 and 2, so only two
		// fields remain.
		assertEquals(2, map.size());

		Desk.reset();
		BNSBasketMessageFactory.processServerMsgs("[order<basketID=F1><symbol=AAA><id=12><price=10.01><shares=200>]");
		result = (Object[]) Desk.events("AlgoBlackBoxResult").elementAt(0);
		assertEquals("Order", result[0]);
		map = (HashMap) result[3];
		assertEquals("12", map.get("id"));
		assertEquals("10.01", map.get("price"));
		assertEquals("200", map.get("shares"));
	}

	@Test
	public void optimalScheduleHelloAndMalformedServerMessages() {
		// An order whose id is OptimalSchedule goes to Algo_Arrival_Price_Result instead of to the
		// algos.
		BNSBasketMessageFactory.processServerMsgs("[order<basketID=F1><symbol=AAA><id=OptimalSchedule><schedule=1=10,2=30>]");
		assertEquals(1, Desk.events("Algo_Arrival_Price_Result").size());
		Object[] result = (Object[]) Desk.events("Algo_Arrival_Price_Result").elementAt(0);
		assertEquals("1=10,2=30", ((HashMap) result[3]).get("schedule"));
		assertEquals(0, Desk.events("AlgoBlackBoxResult").size());

		Desk.reset();
		BNSBasketMessageFactory.processServerMsgs("[HelloMsg<Status=Up>]");
		// A HelloMsg is passed through as a table row unchanged.
		assertEquals("[HelloMsg<Status=Up>]", Desk.tableRow());

		Desk.reset();
		// These cases cover a missing symbol, a space before the key, a missing id, symbol before
		// basketID, an empty id and a bare word; none of them yields an event or a row.
		BNSBasketMessageFactory.processServerMsgs("AlgoResult||basketID=F1||totrade=300");
		BNSBasketMessageFactory.processServerMsgs("AlgoResult||basketID=F1|| symbol=AAA");
		BNSBasketMessageFactory.processServerMsgs("[order<basketID=F1><symbol=AAA><price=10.01>]");
		BNSBasketMessageFactory.processServerMsgs("[order<symbol=AAA><basketID=F1><id=1>]");
		BNSBasketMessageFactory.processServerMsgs("[order<basketID=F1><symbol=AAA><id=><price=10.01>]");
		BNSBasketMessageFactory.processServerMsgs("Hello");
		assertEquals(0, Desk.events("AlgoBlackBoxResult").size());
		assertEquals(0, Desk.events("Basket_Table_Message").size());
	}

	@Test
	public void cachesAreClearedOnlyWhenTheBlackBoxGoesFromUpToDown() {
		BNSBasketMessageFactory.setBlackBoxUp(true);
		assertTrue(BNSBasketMessageFactory.isBlackBoxAlive());
		BNSBasketMessageFactory.setBlackBoxUp(false);
		assertFalse(BNSBasketMessageFactory.isBlackBoxAlive());

		// Only a change from true to false fires the cleanup: true to false counts 1, false to
		// false and false to true add nothing, and true to false again counts 2.
		BNSBasketMessageFactory.setBlackBoxUpBefore(true);
		BNSBasketMessageFactory.setBlackBoxUpBefore(false);
		assertFalse(BNSBasketMessageFactory.isBlackBoxAliveBefore());
		assertEquals(1, Desk.events("cleanUpBasketSymbolCaches").size());
		BNSBasketMessageFactory.setBlackBoxUpBefore(false);
		BNSBasketMessageFactory.setBlackBoxUpBefore(true);
		assertEquals(1, Desk.events("cleanUpBasketSymbolCaches").size());
		BNSBasketMessageFactory.setBlackBoxUpBefore(false);
		assertEquals(2, Desk.events("cleanUpBasketSymbolCaches").size());
	}

	private static Quote quote(String symbol, double last, int direction) {
		// Everything but the last price and tick direction is fixed, so only those two vary
		// between calls.
		Quote q = new Quote(symbol, 10.00, 10.05, 500, 700, last, 200, 10000);
		q.setNumber("1379", 10.02);
		q.setOpen(9.90);
		q.setPriorClose(9.80);
		q.setLastDirection(direction);
		return q;
	}

	@Test
	public void quoteMessageGoesOutOnlyWhenTheQuoteChanged() {
		BNSBasketMessageFactory f = BNSBasketMessageFactory.getInstance();
		f.generateBasketAndSymbolMsgs(quote("QQQ", 10.03, 1), null);
		Object[] msg = (Object[]) Desk.events("Reuter_Quote_Message").elementAt(0);
		assertEquals("[Quote<Ticker=QQQ><Bid=10.0><Ask=10.05><BidSize=500><AskSize=700><LastPrice=10.03>"
				+ "<LastSize=200><DayLow=0.0><DayHigh=0.0><Volume=10000><ReutersVWAP=10.02><LastTick=Up>"
				+ "<Industry=><OpenPrice=9.9><PrevCLose=9.8>]", msg[0]);

		f.generateBasketAndSymbolMsgs(quote("QQQ", 10.03, -1), null);
		// Only the direction changed, so no new message is sent.
		assertEquals(1, Desk.events("Reuter_Quote_Message").size());

		f.generateBasketAndSymbolMsgs(quote("QQQ", 10.02, -1), null);
		f.generateBasketAndSymbolMsgs(quote("QQQ", 10.04, 0), null);
		// A changed last price sends again, with -1 printed as Down and 0 as Flat.
		assertEquals(3, Desk.events("Reuter_Quote_Message").size());
		assertTrue(((String) ((Object[]) Desk.events("Reuter_Quote_Message").elementAt(1))[0]).contains("<LastTick=Down>"));
		assertTrue(((String) ((Object[]) Desk.events("Reuter_Quote_Message").elementAt(2))[0]).contains("<LastTick=Flat>"));
	}
}
