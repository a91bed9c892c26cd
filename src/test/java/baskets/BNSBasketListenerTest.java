/*
 * Tests the basket listener and the factory's basket-level messages. setUp resets Desk and builds
 * basket L1 (side "1") with AAA and BBB. Each test fires listener callbacks or factory calls and
 * compares the Basket_Table_Message rows against HEAD plus a per-symbol Detail part. The logging
 * callbacks are checked by capturing System.out.
 */
package baskets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.indigo.base.Basket;
import com.indigo.base.BasketEvent;
import com.indigo.base.BasketSymbolStatus;
import com.indigo.base.EditBSS;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

public class BNSBasketListenerTest {

	/**
	 * The row prefix shared by every row of basket L1, owner U1, side 1.
	 */
	private static final String HEAD = "[Basket<BasketID=L1><BasketOwner=U1><BasketBuySell=1>";

	private BNSBasketListener listener = new BNSBasketListener();
	private Basket basket;
	private BasketSymbolStatus aaa;
	private BasketSymbolStatus bbb;

	@Before
	public void setUp() {
		Desk.reset();
		basket = Desk.basket("L1", "1", new String[] {"AAA", "BBB"});
		aaa = basket.getSymbol("AAA");
		bbb = basket.getSymbol("BBB");
	}

	/**
	 * The Detail part of a symbol with 1000 total shares and nothing committed; CUSIP repeats the
	 * symbol.
	 */
	private static String detail(String symbol) {
		return "<Detail<Owner=G1><Symbol=" + symbol + "><TotalShares=1000><CommittedShares=0><LeaveShares=0>"
				+ "<OpenShares=1000><CUSIP=" + symbol + "><Exchange=TSE>>]";
	}

	private BasketEvent event(BasketSymbolStatus[] symbols, EditBSS[] edits) {
		return new BasketEvent(basket, symbols, edits, null, null);
	}

	@Test
	public void logsEveryBasketTicketWaveAndQuoteCallback() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush makes each log line reach the buffer; the finally block restores System.out
		// even if a callback throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			BasketEvent e = event(null, null);
			listener.basketAdded(e);
			listener.basketCancelled(e);
			listener.basketEdited(e);
			listener.basketExecuted(e);
			listener.basketRemoved(e);
			listener.basketReplaced(e);
			listener.quoteChanged(e);
			listener.ticketCancelled(e);
			listener.ticketChanged(e);
			listener.ticketReplaced(e);
			listener.waveCancelled(e);
			listener.waveReplaced(e);
			listener.waveSymbolEdited(e);
		} finally {
			System.setOut(out);
		}
		String log = buffer.toString();
		// quoteChanged is left out of this list because its log line has no owner or basket id; it
		// is checked on its own below.
		String[] names = {"basketAdded", "basketCancelled", "basketEdited", "basketExecuted", "basketRemoved",
				"basketReplaced", "ticketCancelled", "ticketChanged", "ticketReplaced", "waveCancelled",
				"waveReplaced", "waveSymbolEdited"};
		for (int i = 0; i < names.length; i++)
			assertTrue(names[i], log.contains("==== " + names[i] + " ===U1==L1"));
		assertTrue(log.contains("==== quoteChanged ==="));
		assertTrue(log.contains("=== waves === null"));
		// None of the logging callbacks sends a table row.
		assertEquals(0, Desk.events("Basket_Table_Message").size());
	}

	@Test
	public void symbolAddedSendsRowsForTheAddedSymbolsOnly() {
		listener.symbolAdded(event(new BasketSymbolStatus[] {bbb}, null));
		// Only BBB is sent, although the basket also holds AAA.
		assertEquals(HEAD + detail("BBB"), Desk.tableRow());

		Desk.reset();
		// A null symbol array sends nothing.
		listener.symbolAdded(event(null, null));
		assertEquals(0, Desk.events("Basket_Table_Message").size());
	}

	@Test
	public void symbolRemovedSendsDeleteDetailsAndSkipsNullEntries() {
		listener.symbolRemoved(event(new BasketSymbolStatus[] {null, aaa}, null));
		Object[] rows = (Object[]) Desk.events("Basket_Table_Message").elementAt(0);
		// The rows array keeps one slot per input symbol, with null where the input was null.
		assertEquals(2, rows.length);
		assertNull(rows[0]);
		assertEquals(HEAD + "<DeleteDetail<Symbol=AAA>>]", rows[1]);
	}

	@Test
	public void editsReportTheEditedSymbolsFromSymbolEditedAndBasketExecuted() throws Exception {
		EditBSS edit = new EditBSS("AAA");
		edit.setUDF("UDF11", "101");
		basket.edit(edit);
		listener.symbolEdited(event(null, new EditBSS[] {edit}));
		// symbolEdited takes its symbols from the edits, not from the symbol array.
		assertEquals(HEAD + detail("AAA"), Desk.tableRow());

		Desk.reset();
		listener.basketExecuted(event(null, new EditBSS[] {new EditBSS("BBB")}));
		// basketExecuted reports the edited symbol in the same way.
		assertEquals(HEAD + detail("BBB"), Desk.tableRow());

		Desk.reset();
		listener.symbolEdited(event(null, null));
		assertEquals(0, Desk.events("Basket_Table_Message").size());
	}

	@Test
	public void newAndDeletedBasketsSendTheirRowsAndTheCleanUp() {
		BNSBasketMessageFactory.generateBasketMsgs("NewBasket", basket, null);
		Object[] rows = (Object[]) Desk.events("Basket_Table_Message").elementAt(0);
		// NewBasket sends one Detail row per symbol, in basket order.
		assertEquals(HEAD + detail("AAA"), rows[0]);
		assertEquals(HEAD + detail("BBB"), rows[1]);

		Desk.reset();
		BNSBasketMessageFactory.generateBasketMsgs("DeleteBasket", basket, null);
		assertEquals("[DeleteBasket<BasketID=L1><BasketOwner=U1><BasketBuySell=1>]", Desk.tableRow());
		// DeleteBasket also fires the cleanup event with the basket id as its first parameter,
		// which the manager uses to drop algos.
		Object[] ids = (Object[]) Desk.events("cleanUpBSAWhenBasketDeleted").elementAt(0);
		assertEquals("L1", ids[0]);

		Desk.reset();
		BNSBasketMessageFactory.generateBasketMsgs("Other", basket, new BasketSymbolStatus[] {aaa});
		// Any other message name sends no row.
		assertEquals(0, Desk.events("Basket_Table_Message").size());
	}
}
