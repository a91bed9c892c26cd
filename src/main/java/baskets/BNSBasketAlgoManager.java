package baskets;

import com.indigo.base.BasketSymbolStatus;
import com.indigo.main.AlgorithmManager;
import com.indigo.main.CustomEventListener;
import com.indigo.sahara.quotefeed.Quote;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Starts the plug-in: keeps one BNSBasketSymbolAlgo per basket symbol under its compKey
 * ("basketID%symbol"), hands each its quotes, and passes the black box results and the cleanup
 * events fired by the factory on to the algos.
 */
public class BNSBasketAlgoManager implements CustomEventListener {

	private HashMap algos = new HashMap();

	public BNSBasketAlgoManager() {
		BNSBasketMessageFactory.getInstance();
		AlgorithmManager.addCustomEventListener(this);
	}

	/**
	 * Creates the algo of the symbol from its UDFs, keeps it, sends its setup message and starts
	 * it. The maximum order size is set before the minimum, which is checked against it.
	 */
	public synchronized BNSBasketSymbolAlgo startAlgo(BasketSymbolStatus status) {
		BNSBasketSymbolAlgo algo = new BNSBasketSymbolAlgo(status.getBasketID(), status.getSymbol(), status);

		algo.SetAlgo(status.getUDF("UDF11"));
		algo.SetCurAggr(status.getUDF("UDF13"));
		algo.SetStartTime(status.getUDF("UDF15"));
		algo.SetEndTime(status.getUDF("UDF16"));
		algo.SetDistType(status.getUDF("UDF17"));
		algo.SetSliceDuration(status.getUDF("UDF18"));
		algo.SetMaxVolPct(status.getUDF("UDF20"));
		algo.SetLotSize(status.getUDF("UDF21"));
		algo.SetMaxAggr(status.getUDF("UDF24"));
		algo.SetClntPxLmt(status.getUDF("UDF26"));
		algo.SetFirmPxLmt(status.getUDF("UDF27"));
		algo.SetMaxOrdSize(status.getUDF("UDF28"));
		algo.SetMinOrdSize(status.getUDF("UDF29"));
		algo.SetMinJoinSize(status.getUDF("UDF31"));
		algo.SetRandomSizeRatio(status.getUDF("UDF33"));
		algo.SetRandomAnonRatio(status.getUDF("UDF34"));
		algo.SetProClient(status.getUDF("UDF38"));
		algo.SetMgfSize(status.getUDF("UDF39"));
		algo.SetVWAPAtStart(status.getUDF("UDF41"));
		algo.SetVolAtStart(status.getUDF("UDF42"));
		algo.SetVWAPAtEnd(status.getUDF("UDF43"));
		algo.SetVolAtEnd(status.getUDF("UDF44"));
		algo.SetVWAPAtEndRec(status.getUDF("UDF48"));
		algo.SetVolAtEndRec(status.getUDF("UDF49"));

		algos.put(algo.compKey, algo);
		BNSBasketMessageFactory.sendSetupMessage(status);
		algo.Start();
		return algo;
	}

	/**
	 * Broadcasts the quote and runs every algo on its symbol; type 1 is a timer, 2 a quote and 3 a
	 * trade.
	 */
	public synchronized void quoteChanged(int type, Quote quote) {
		Object[] all = algos.values().toArray();
		for (int i = 0; i < all.length; i++) {
			BNSBasketSymbolAlgo algo = (BNSBasketSymbolAlgo) all[i];
			if (algo.symbol.equals(quote.getSymbol())) {
				algo.broadcastQuote(quote);
				algo.ProcessAlgo(type, quote);
			}
		}
	}

	public synchronized void customEvent(String name, Object[] params) {
		if (name.equals("AlgoBlackBoxResult")) {
			BNSBasketSymbolAlgo algo = (BNSBasketSymbolAlgo) algos.get(params[1] + "%" + params[2]);
			if (algo == null) return;
			// Order instructions are type 20; algo results carry calculated fields, type 10.
			if ("Order".equals(params[0]))
				algo.ProcessAlgo(20, (HashMap) params[3]);
			else
				algo.ProcessAlgo(10, (HashMap) params[3]);
		} else if (name.equals("cleanUpBasketSymbolCaches")) {
			for (Iterator it = algos.values().iterator(); it.hasNext();)
				((BNSBasketSymbolAlgo) it.next()).clearTicketIDs();
		} else if (name.equals("cleanUpBSAWhenBasketDeleted")) {
			for (Iterator it = algos.values().iterator(); it.hasNext();)
				if (((BNSBasketSymbolAlgo) it.next()).basketID.equals(params[0])) it.remove();
		}
	}
}
