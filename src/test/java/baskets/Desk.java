package baskets;

import com.indigo.base.Basket;
import com.indigo.base.EditBSS;
import com.indigo.base.Ticket;
import com.indigo.base.Wave;
import com.indigo.main.AlgorithmManager;
import com.indigo.main.CustomEventListener;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.sahara.quotefeed.Quote;
import com.indigo.utils.QuoteProvider;
import com.indigo.utils.Security;
import com.indigo.utils.SecurityMaster;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Test helper playing the host's side: records every custom event fired and builds baskets of
 * registered securities.
 */
public class Desk implements CustomEventListener {

	private static Desk recorder = null;
	private static int lastBasket = 0;

	private Vector names = new Vector();
	private Vector params = new Vector();

	public void customEvent(String name, Object[] p) {
		names.add(name);
		params.add(p);
	}

	/** Starts recording afresh. */
	public static void reset() {
		if (recorder == null) {
			recorder = new Desk();
			AlgorithmManager.addCustomEventListener(recorder);
		}
		recorder.names.clear();
		recorder.params.clear();
	}

	/** The parameters of each event of that name fired since reset, in order. */
	public static Vector events(String name) {
		Vector found = new Vector();
		for (int i = 0; i < recorder.names.size(); i++)
			if (recorder.names.elementAt(i).equals(name)) found.add(recorder.params.elementAt(i));
		return found;
	}

	/** The one string row of the only Basket_Table_Message fired since reset. */
	public static String tableRow() {
		Vector rows = events("Basket_Table_Message");
		org.junit.Assert.assertEquals(1, rows.size());
		Object[] row = (Object[]) rows.elementAt(0);
		org.junit.Assert.assertEquals(1, row.length);
		return (String) row[0];
	}

	/** A basket owned by U1 holding each symbol with 1000 shares for group G1. */
	public static Basket basket(String id, String side, String[] symbols) {
		Basket basket = new Basket(id, "U1", side);
		for (int i = 0; i < symbols.length; i++) {
			SecurityMaster.getInstance().addSecurity(new Security(symbols[i], "TSE"));
			basket.addSymbol(symbols[i], 1000, "G1");
		}
		return basket;
	}

	/**
	 * Sets the desk's time zone so that the local clock reads hour:minute now, and starts a new
	 * session: events recorded afresh, the black box down and already known to be down, the user
	 * logged in as G1.
	 */
	public static void session(int hour, int minute) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long now = ((utc.get(Calendar.HOUR_OF_DAY) * 60L + utc.get(Calendar.MINUTE)) * 60 + utc.get(Calendar.SECOND))
				* 1000 + utc.get(Calendar.MILLISECOND);
		long offset = (hour * 60L + minute) * 60000 - now;
		if (offset > 12 * 3600000L) offset -= 24 * 3600000L;
		if (offset < -12 * 3600000L) offset += 24 * 3600000L;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "Desk"));
		ZConnection.getInstance().getUserProfile().setSubId("G1");
		BNSBasketMessageFactory.setBlackBoxUp(false);
		BNSBasketMessageFactory.setBlackBoxUpBefore(false);
		reset();
	}

	/** A new basket of one symbol, AAA, with the given UDFs as name, value pairs. */
	public static Basket basket(String side, String[] udfs) throws Exception {
		Basket basket = basket("T" + (++lastBasket), side, new String[] {"AAA"});
		EditBSS edit = new EditBSS("AAA");
		for (int i = 0; i < udfs.length; i += 2)
			edit.setUDF(udfs[i], udfs[i + 1]);
		basket.edit(edit);
		return basket;
	}

	/** Publishes a quote of AAA: bid 10.00 / ask 10.05, 300 shares each side, last 10.02. */
	public static Quote quote(long volume) {
		Quote q = new Quote("AAA", 10.00, 10.05, 300, 300, 10.02, 100, volume);
		q.setNumber("1379", 10.01);
		q.setOpen(9.90);
		QuoteProvider.publish(q);
		return q;
	}

	/** Every ticket sent from the basket, in order. */
	public static Vector tickets(Basket basket) {
		Vector all = new Vector();
		for (int i = 0; i < basket.getWaves().size(); i++)
			all.addAll(((Wave) basket.getWaves().elementAt(i)).getTickets("AAA"));
		return all;
	}

	public static Ticket ticket(Basket basket, int i) {
		return (Ticket) tickets(basket).elementAt(i);
	}
}
