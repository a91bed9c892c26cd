package baskets;

import com.indigo.base.Basket;
import com.indigo.main.AlgorithmManager;
import com.indigo.main.CustomEventListener;
import com.indigo.utils.Security;
import com.indigo.utils.SecurityMaster;

import java.util.Vector;

/**
 * Test helper playing the host's side: records every custom event fired and builds baskets of
 * registered securities.
 */
public class Desk implements CustomEventListener {

	private static Desk recorder = null;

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
}
