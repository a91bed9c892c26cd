/*
 * Builds bracketed, tag-delimited text messages from basket, symbol, quote and algo data and
 * publishes them with AlgorithmManager.fireCustomEvent, mostly on "Basket_Table_Message". Every
 * message starts with "[", then a type word, then "<key=value>" items, and ends with "]". Inbound
 * strings from the black box server go through processServerMsgs, which picks the result, order or
 * hello handler by the message prefix; each handler fires its own event. State is static and
 * shared by all callers: a symbol-to-last-quote map that suppresses repeated quotes, and two black
 * box status flags. The quote map exists only after getInstance has run once, so getInstance must
 * come before any quote is handled.
 */
package baskets;

import com.indigo.base.Basket;
import com.indigo.base.BasketSymbolStatus;
import com.indigo.base.EditBSS;
import com.indigo.base.Wave;
import com.indigo.main.AlgorithmManager;
import com.indigo.sahara.quotefeed.Quote;
import com.indigo.utils.SecurityMaster;

import ext.JustPrint;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Builds basket, quote and algo messages and fires them as custom events.
 */
public class BNSBasketMessageFactory {

	/**
	 * Created lazily by getInstance; the other methods are static and never read it.
	 */
	private static BNSBasketMessageFactory anInstance = null;

	/**
	 * The four tag strings frame every message: "[" and "]" wrap a whole message, "<" and ">" wrap
	 * each item, and processServerOrderMsg relies on the same "<" and ">" framing.
	 */
	final private static String msgStartTag = "[";

	final private static String msgEndTag = "]";

	final private static String itemStartTag = "<";

	final private static String itemEndTag = ">";

	final private static String HashMapClassName = "java.util.HashMap";

	final private static String StringClassName = "java.lang.String";

	/**
	 * Keyed by symbol, holding the last Quote whose tracked fields differed from the one stored
	 * before; read and written only by quoteChanged.
	 */
	private static HashMap quoteStore = null; // store symbol/last quote

	/**
	 * Set only through setBlackBoxUp and read through isBlackBoxAlive; starts false.
	 */
	private static boolean blackBoxUp = false; // black box server

	/**
	 * Starts true, so the first setBlackBoxUpBefore(false) call fires the cache cleanup.
	 */
	private static boolean blackBoxUpBefore = true;

	private static JustPrint jp = JustPrint.getInstance();

	/**
	 * Private constructor
	 */
	private BNSBasketMessageFactory() {
		// quoteStore is static but assigned here, so quoteChanged fails with a
		// NullPointerException on a null map if getInstance has never been called.
		quoteStore = new HashMap();
		quoteStore.clear();
	}

	/**
	 * Singleton pattern.
	 */
	public synchronized static BNSBasketMessageFactory getInstance() {

		// Because the method is synchronized and static, two threads calling it at once still get
		// one instance.
		if (anInstance == null)
			anInstance = new BNSBasketMessageFactory();

		return anInstance;
	}

	/**
	 * Opens a "<Detail" item and adds nine fields but leaves it open; every caller appends
	 * itemEndTag afterwards to close it. SecurityMaster is looked up by ticker twice, once for the
	 * CUSIP item and once for the Exchange item, and the lookup must return a non-null security or
	 * this throws. A null status throws at once on getSymbol.
	 */
	private synchronized static void appendBasketInfo(StringBuffer msgBuffer,
			BasketSymbolStatus status) {

		String ticker = status.getSymbol();

		msgBuffer.append(itemStartTag).append("Detail");
		msgBuffer.append(itemStartTag).append("Owner=").append(status.getUserGroup())
				.append(itemEndTag);
		msgBuffer.append(itemStartTag).append("Symbol=").append(ticker)
				.append(itemEndTag);
		msgBuffer.append(itemStartTag).append("TotalShares=").append(
				status.getTotalShares()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("CommittedShares=")
				.append(status.getCommitedShares()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("LeaveShares=").append(
				status.getLeavesShares()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("OpenShares=").append(
				status.getOpenShares()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("CUSIP=").append(
				SecurityMaster.getInstance().getSecurity(ticker)
						.getTickerSymbol()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("Exchange=").append(
				SecurityMaster.getInstance().getSecurity(ticker).getExchange())
				.append(itemEndTag);
	}

	/**
	 * Handles four event types by name. "NewBasket" sends one message per status symbol in the
	 * basket, "BasketSymbolAdded" sends one per entry in symbols, "DeleteBasket" sends one delete
	 * message plus an id cleanup event, and "BasketSymbolDeleted" sends one short delete detail
	 * per symbol. Any other type returns without firing anything. For example, "NewBasket" on a
	 * basket with three status symbols fires a single event carrying three strings.
	 */
	public synchronized static void generateBasketMsgs(String eventType,
			Basket basket, BasketSymbolStatus[] symbols) {

		BasketSymbolStatus status = null;

		// Placeholder; every branch that reads size assigns it first.
		int size = -1;

		final String symbolEvt = "BasketSymbolAdded";
		final String basketEvt = "NewBasket";
		final String deleteBasketEvt = "DeleteBasket";
		final String deleteSymbolEvt = "BasketSymbolDeleted";

		if (eventType.equals(symbolEvt) || eventType.equals(basketEvt)) { // normal basket event

			// Read even for "BasketSymbolAdded", where size is then replaced by symbols.length and
			// the vector goes unused.
			Vector symbolStatus = basket.getStatusSymbols();
			size = symbolStatus.size();

			if (eventType.equals(symbolEvt)) {
				// symbolAdded() was called
				if (symbols == null) return;
				size = symbols.length;
			}

			String[] msgs = new String[size];
			// The basket header is the same for every symbol, so it is built once and reused for
			// each message.
			String bstr = makeBasketString(basket);

			for (int i = 0; i < size; i++) {
				// For added symbols the event's array is the source; for a new basket it is the
				// basket's full status vector.
				if (eventType.equals(symbolEvt))
					status = symbols[i];
				else
					status = (BasketSymbolStatus) symbolStatus.elementAt(i);

				StringBuffer msgBuffer = new StringBuffer(msgStartTag);
				// generate basket info
				msgBuffer.append("Basket").append(bstr);
				// generate the detail info
				appendBasketInfo(msgBuffer, status);

				// Closes the Detail item that appendBasketInfo left open, giving
				// "[Basket<BasketID=..><BasketOwner=..><BasketBuySell=..><Detail<Owner=..>...<Exchange=..>>]".
				msgBuffer.append(itemEndTag);

				msgBuffer.append(msgEndTag);

				msgs[i] = msgBuffer.toString();

			}

			// for Basket_Table
			AlgorithmManager.fireCustomEvent("Basket_Table_Message", msgs);

		} else if (eventType.equals(deleteBasketEvt)) {

			// Gives "[DeleteBasket<BasketID=..><BasketOwner=..><BasketBuySell=..>]", with no
			// per-symbol detail.
			StringBuffer msgBuffer = new StringBuffer(msgStartTag);
			msgBuffer.append(deleteBasketEvt).append(
					makeBasketString(basket)).append(msgEndTag);

			String[] msgs = new String[1];
			msgs[0] = msgBuffer.toString();
			// for Basket_Table
			AlgorithmManager.fireCustomEvent("Basket_Table_Message", msgs);

			// A second event carries only the basket id, so its listeners can drop state held for
			// that basket.
			String[] ids = new String[1];
			ids[0] = basket.getID();
			AlgorithmManager.fireCustomEvent(
					"cleanUpBSAWhenBasketDeleted", ids);

		} else if (eventType.equals(deleteSymbolEvt)) {

			// A null array fires nothing, not even an empty event.
			if (symbols == null) return;

			size = symbols.length;
			String[] msgs = new String[size];

			for (int i = 0; i < size; i++) {
				// Skipping a null entry leaves msgs[i] null, so the fired array can hold null
				// slots in those positions.
				if (symbols[i] == null) continue;

				status = symbols[i];

				StringBuffer msgBuffer = new StringBuffer(msgStartTag);

				// Unlike the add path, the basket header is rebuilt for every symbol here; the
				// result is the same each time.
				msgBuffer.append("Basket").append(makeBasketString(basket));

				// "<DeleteDetail" is left open by this line and closed two lines below, after the
				// Symbol item.
				msgBuffer.append(itemStartTag).append("DeleteDetail");
				msgBuffer.append(itemStartTag).append("Symbol=").append(
						status.getSymbol()).append(itemEndTag);
				msgBuffer.append(itemEndTag);

				msgBuffer.append(msgEndTag);

				msgs[i] = msgBuffer.toString();
				jp.dump(msgs[i]);
			}
			// for Basket_Table
			AlgorithmManager.fireCustomEvent("Basket_Table_Message", msgs);
		} else
			return;

	}

	/**
	 * Sends one full detail message per edit record, all in one event. bss must be non-null; both
	 * listener callers check for null before calling. Two edits on the same symbol yield two
	 * messages with the same current status.
	 */
	public synchronized static void generateBasketMsgs(Basket basket,
			EditBSS[] bss) {

		BasketSymbolStatus status = null;

		String[] msgs = new String[bss.length];
		String bstr = makeBasketString(basket);

		for (int i = 0; i < bss.length; i++) {

			// The status is fetched by the symbol the edit reports as new, so a renamed symbol is
			// reported under its new ticker.
			String ticker = bss[i].getNewSymbol();
			status = basket.getSymbol(ticker);

			StringBuffer msgBuffer = new StringBuffer(msgStartTag);

			// generate basket info
			msgBuffer.append("Basket").append(bstr);
			// generate the detail info
			appendBasketInfo(msgBuffer, status);

			msgBuffer.append(itemEndTag);
			msgBuffer.append(msgEndTag);

			msgs[i] = msgBuffer.toString();
		}
		AlgorithmManager.fireCustomEvent("Basket_Table_Message", msgs);
	}

	/**
	 * Fires two events in order: the basket detail for one ticker, then a StartAlgo or StopAlgo
	 * message for the same basket and ticker.
	 */
	public synchronized static void generateBasketWaveMsgs(Basket basket,
			Wave w, String ticker, boolean isStart, String wInfo) {

		String[] msgs = new String[1];
		String bstr = makeBasketString(basket);

		StringBuffer msgBuffer = new StringBuffer(msgStartTag);

		// generate basket info
		msgBuffer.append("Basket").append(bstr);

		// generate the detail info

		appendBasketInfo(msgBuffer, basket.getSymbol(ticker));

		// append wave info
		if (wInfo != null) msgBuffer.append(wInfo);

		// wInfo was appended before this close, so the wave text ends up inside the Detail item
		// rather than after it.
		msgBuffer.append(itemEndTag);
		msgBuffer.append(msgEndTag);

		msgs[0] = msgBuffer.toString();

		// for Basket_Table
		AlgorithmManager.fireCustomEvent("Basket_Table_Message", msgs);
		// for algo execution
		sendExecuteAlgoMsg(basket.getID(), ticker, isStart);
	}

	/**
	 * Gives the three-item header "<BasketID=..><BasketOwner=..><BasketBuySell=..>" that every
	 * basket-level message starts with.
	 */
	private static String makeBasketString(Basket basket) {
		StringBuffer basketBuffer = new StringBuffer("");
		basketBuffer.append(itemStartTag).append("BasketID=")
				.append(basket.getID()).append(itemEndTag);
		basketBuffer.append(itemStartTag).append("BasketOwner=").append(
				basket.getUserID()).append(itemEndTag);
		basketBuffer.append(itemStartTag).append("BasketBuySell=").append(
				basket.getSide()).append(itemEndTag);

		return basketBuffer.toString();
	}

	/**
	 * Sends the Reuter_Quote_Message for q when quoteChanged reports a change; an unchanged quote
	 * sends nothing.
	 * 
	 * @param q
	 *            the quote event
	 * @param basketListener
	 *            the basket listener with quotes fields
	 */
	public synchronized static void generateBasketAndSymbolMsgs(Quote q,
			BNSBasketSymbolAlgo basketListener) {
		// Uses quoteChanged as a filter, so a repeat of an unchanged quote for a symbol does not
		// resend the message.
		if (quoteChanged(q)) generateQuoteMessages(q);
	}

	/**
	 * Check if the quote changed
	 */
	private synchronized static boolean quoteChanged(Quote q) {

		// The first quote seen for a symbol is stored and always counts as changed.
		if (!quoteStore.containsKey(q.getSymbol())) { // new quote

			quoteStore.put(q.getSymbol(), q);
			return true;
		} else { // there is a quote already stored.

			boolean changed = false;
			Quote oldquote = (Quote) quoteStore.get(q.getSymbol());

			// A key mapped to null is treated as unchanged and is not replaced.
			if (oldquote == null) return changed;

			// Only seven fields are compared: bid, ask, their sizes, last, last size and volume. A
			// quote that differs only in day low, day high, open, prior close or industry counts
			// as unchanged and is not stored.
			if (q.getBid() == oldquote.getBid()
					&& q.getAsk() == oldquote.getAsk()
					&& q.getBidSize() == oldquote.getBidSize()
					&& q.getAskSize() == oldquote.getAskSize()
					&& q.getLast() == oldquote.getLast()
					&& q.getLastSize() == oldquote.getLastSize()
					&& q.getVolume() == oldquote.getVolume())

				return false;
			else { // quote changed
				changed = true;
				// The stored quote is replaced only on a change, so later quotes are always
				// compared with the last one that was sent.
				quoteStore.put(q.getSymbol(), q);
			}

			return changed;
		}
	}

	/**
	 * send out general quote information
	 */
	private static void generateQuoteMessages(Quote q) {

		StringBuffer msgBuffer = new StringBuffer(msgStartTag);
		msgBuffer.append("Quote");
		msgBuffer.append(itemStartTag).append("Ticker=").append(q.getSymbol())
				.append(itemEndTag);
		msgBuffer.append(itemStartTag).append("Bid=").append(q.getBid())
				.append(itemEndTag);
		msgBuffer.append(itemStartTag).append("Ask=").append(q.getAsk())
				.append(itemEndTag);
		msgBuffer.append(itemStartTag).append("BidSize=").append(
				q.getBidSize()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("AskSize=").append(
				q.getAskSize()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("LastPrice=").append(
				q.getLast()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("LastSize=").append(
				q.getLastSize()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("DayLow=").append(
				q.getDayLow()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("DayHigh=").append(
				q.getDayHigh()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("Volume=").append(
				q.getVolume()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("ReutersVWAP=").append(
				q.getAsNumber("1379")).append(itemEndTag);

		// A direction of 1 maps to Up and -1 to Down; every other value, including 0, is reported
		// as Flat.
		int tick = q.getLastDirection();
		if (tick == 1)
			msgBuffer.append(itemStartTag).append("LastTick=Up").append(
					itemEndTag);
		else if (tick == -1)
			msgBuffer.append(itemStartTag).append("LastTick=Down").append(
					itemEndTag);
		else
			msgBuffer.append(itemStartTag).append("LastTick=Flat").append(
					itemEndTag);

		msgBuffer.append(itemStartTag).append("Industry=").append(
				q.getIndustry()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("OpenPrice=").append(
				q.getOpen()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("PrevCLose=").append(
				q.getPriorClose()).append(itemEndTag);

		msgBuffer.append(msgEndTag);

		// for Reuters quotes
		Object[] msgArray = new Object[1];
		// Unlike the basket events, this one carries an Object array holding the single quote
		// string.
		msgArray[0] = msgBuffer.toString();
		AlgorithmManager.fireCustomEvent("Reuter_Quote_Message", msgArray);
	}

	/**
	 * send start/stop algo message to basket table.
	 * 
	 * @param bid --
	 *            basket id
	 * @param ticker --
	 *            symbol
	 * @param isStart --
	 *            algo status
	 */
	public static void sendExecuteAlgoMsg(String bid, String ticker,
			boolean isStart) {

		// For example, bid "B1", ticker "XYZ" and isStart true give
		// "[StartAlgo<BasketID=B1><Symbol=XYZ>]".
		StringBuffer msgBuffer = new StringBuffer(msgStartTag);

		if (isStart) {
			msgBuffer.append("StartAlgo");
		} else {
			msgBuffer.append("StopAlgo");
		}

		msgBuffer.append(itemStartTag).append("BasketID=").append(bid)
				.append(itemEndTag);
		msgBuffer.append(itemStartTag).append("Symbol=").append(ticker)
				.append(itemEndTag);

		msgBuffer.append(msgEndTag);

		// for Basket_Table
		String[] fmsg = new String[1];
		fmsg[0] = msgBuffer.toString();
		AlgorithmManager.fireCustomEvent("Basket_Table_Message", fmsg);
	}

	/**
	 * construct setup info message
	 * 
	 * @param status --
	 *            basket symbol status
	 * @param msgBuffer --
	 *            message to be sent
	 */
	public static void sendVwapSetupMessage(BasketSymbolStatus status,
			StringBuffer msgBuffer) {
		// Only appends items to the caller's buffer and fires nothing; sendSetupMessage opens and
		// closes the message and fires it. Each setting is read from the named user-defined field
		// on the status, and the text returned is appended as is.
		msgBuffer.append(itemStartTag).append("Type=").append("VWAP").append(
				itemEndTag);
		msgBuffer.append(itemStartTag).append("BasketID=").append(
				status.getBasketID()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("Symbol=").append(
				status.getSymbol()).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("StartTime=").append(
				status.getUDF("UDF15")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("EndTime=").append(
				status.getUDF("UDF16")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("DistributionType=").append(
				status.getUDF("UDF17")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("SliceDuration=").append(
				status.getUDF("UDF18")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("MaxVolume=").append(
				status.getUDF("UDF20")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("MaxAggression=").append(
				status.getUDF("UDF24")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("ClientPriceLimit=").append(
				status.getUDF("UDF26")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("FirmPriceLimit=").append(
				status.getUDF("UDF27")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("MaxOrderSize=").append(
				status.getUDF("UDF28")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("MinOrderSize=").append(
				status.getUDF("UDF29")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("MinJoinSize=").append(
				status.getUDF("UDF31")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("RandomSizePercentage=").append(
				status.getUDF("UDF33")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("RandomAnonPercentage=").append(
				status.getUDF("UDF34")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("ProClientType=").append(
				status.getUDF("UDF38")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("MFGSize=").append(
				status.getUDF("UDF39")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("BenchmarkType=").append(
				status.getUDF("UDF51")).append(itemEndTag);
		msgBuffer.append(itemStartTag).append("ManualBenchPrice=").append(
				status.getUDF("UDF45")).append(itemEndTag);
	}

	/**
	 * construct setup info message
	 * 
	 * @param status --
	 *            basket symbol status
	 * @param msgBuffer --
	 *            message to be sent
	 */
	public static void sendAVPSetupMessage(BasketSymbolStatus status,
			StringBuffer msgBuffer) {
		// Appends only the Type, BasketID, Symbol, StartTime, EndTime and riskLevel items to the
		// caller's buffer.
		msgBuffer.append(itemStartTag).append("Type=")
				.append("ArrivalPrice").append(itemEndTag);

		msgBuffer.append(itemStartTag).append("BasketID=").append(
				status.getBasketID()).append(itemEndTag);

		msgBuffer.append(itemStartTag).append("Symbol=").append(
				status.getSymbol()).append(itemEndTag);

		msgBuffer.append(itemStartTag).append("StartTime=").append(
				status.getUDF("UDF15")).append(itemEndTag);

		msgBuffer.append(itemStartTag).append("EndTime=").append(
				status.getUDF("UDF16")).append(itemEndTag);

		msgBuffer.append(itemStartTag).append("riskLevel=").append(
				status.getUDF("UDF17")).append(itemEndTag);
	}

	/**
	 * construct setup info message
	 * 
	 * @param status --
	 *            basket symbol status
	 * @param msgBuffer --
	 *            message to be sent
	 */
	public static void sendPOVSetupMessage(BasketSymbolStatus status,
			StringBuffer msgBuffer) {
		// Appends the smallest setup: Type, BasketID, Symbol, StartTime and EndTime.
		msgBuffer.append(itemStartTag).append("Type=").append("POV").append(
				itemEndTag);

		msgBuffer.append(itemStartTag).append("BasketID=").append(
				status.getBasketID()).append(itemEndTag);

		msgBuffer.append(itemStartTag).append("Symbol=").append(
				status.getSymbol()).append(itemEndTag);

		msgBuffer.append(itemStartTag).append("StartTime=").append(
				status.getUDF("UDF15")).append(itemEndTag);

		msgBuffer.append(itemStartTag).append("EndTime=").append(
				status.getUDF("UDF16")).append(itemEndTag);
	}

	/**
	 * send setup info to black box server.
	 * 
	 * @param status --
	 *            symbol's status to be sent
	 */
	public static void sendSetupMessage(BasketSymbolStatus status) {

		StringBuffer msgBuffer = new StringBuffer(msgStartTag);
		msgBuffer.append("AlgoSetup");

		// UDF11 must hold an integer; a non-numeric or null value throws NumberFormatException
		// before anything is fired.
		int type = Integer.parseInt(status.getUDF("UDF11"));
		// A type that matches none of the three constants still fires "[AlgoSetup]" with no items.
		if (type == BNSUtil.BNS_T_VWAP) {
			sendVwapSetupMessage(status, msgBuffer);
		} else if (type == BNSUtil.BNS_ARRIVAL_PRICE) {
			sendAVPSetupMessage(status, msgBuffer);
		} else if (type == BNSUtil.BNS_POV) {
			sendPOVSetupMessage(status, msgBuffer);
		}

		msgBuffer.append(msgEndTag);

		String[] msgArray = new String[1];
		msgArray[0] = msgBuffer.toString();
		AlgorithmManager.fireCustomEvent("Basket_Table_Message", msgArray);
	}

	/**
	 * Process an algo result message from the server.
	 * 
	 * @param msg --
	 *            msgs in string format.
	 */
	protected static void processServerExecutionMsg(String msg) {

		// Parses "AlgoResult||key=value||..." into a basket id, a symbol and a map of the
		// remaining pairs, and fires them as one four-element array on "AlgoBlackBoxResult".
		final String msgKey = "AlgoResult";
		final String basketIDKey = "basketID";
		final String symbolKey = "symbol";

		String basketID = null;
		String symbol = null;
		HashMap hm = new HashMap();
		hm.clear();

		// 1). crack the msg and send to event to listener
		StringTokenizer st = new StringTokenizer(msg, "||");

		// AlgoResult || basketID=2232 || symbol=GGG || completionType = %=20
		// || schedule = 1=10,1=20,2=30

		while (st.hasMoreTokens()) {
			// The delimiter string is a set of characters, so each "|" splits and "||" yields no
			// empty tokens. For "AlgoResult||basketID=2232||symbol=GGG" the tokens are
			// "AlgoResult", "basketID=2232" and "symbol=GGG".
			String kv = st.nextToken();
			if (!kv.equals(msgKey)) { // pvalues
				// Only the first '=' splits key from value, so "completionType=%=20" stores "%=20"
				// under completionType.
				String[] items = (kv.split("=", 2));
				// A token with no "=" or with an empty value is dropped; a later duplicate key
				// overwrites an earlier one.
				if (items.length < 2 || items[1].length() == 0) continue;
				if (items[0].equals(basketIDKey))
					basketID = new String(items[1]);
				else if (items[0].equals(symbolKey))
					symbol = new String(items[1]);
				else
					hm.put(items[0], items[1]);
			}
		}

		// 2). fire the msg to everyone.
		if (basketID == null || symbol == null) {
			// Both ids are required for listeners to find the basket symbol; without them nothing
			// is fired.
			jp.dump(
					"algoResult does not contain basketID or symbol, unable to process the result string!");
			return;
		}

		Object[] msgArray = new Object[4];
		msgArray[0] = msgKey;
		msgArray[1] = basketID;
		msgArray[2] = symbol;
		msgArray[3] = hm;

		// for listeners
		AlgorithmManager.fireCustomEvent("AlgoBlackBoxResult", msgArray);

	}

	/**
	 * process and instructions sent from black box server.
	 * <p>
	 * 
	 * @param msg --
	 *            instruction string.
	 */
	protected synchronized static void processServerOrderMsg(String msg) {

		// Parses "[order<k=v><k=v>...]" items into basketID, symbol, id and a map of the other
		// pairs, then picks the event from the id.
		final String msgKey = "Order";
		final String basketIDKey = "basketID";
		final String symbolKey = "symbol";
		final String idKey = "id";

		String id = null;
		String basketID = null;
		String symbol = null;
		HashMap hm = new HashMap();
		hm.clear();

		// strip the leading "[order" and the trailing "]"
		String msgStr = msg.substring(6, msg.length() - 1);

		// Each token is one item with its leading "<" consumed as the delimiter. For
		// "[order<basketID=B1><symbol=XYZ><id=7>]" the tokens are "basketID=B1>", "symbol=XYZ>"
		// and "id=7>".
		StringTokenizer st = new StringTokenizer(msgStr, "<");

		while (st.hasMoreTokens()) {
			String kv = st.nextToken();

			// Drops the trailing ">" of each item; StringTokenizer never returns an empty token,
			// so the length here is at least one.
			kv = kv.substring(0, kv.length() - 1);
			String[] items = (kv.split("=", 2));
			if (items.length < 2 || items[1].length() == 0) continue;
			if (items[0].equals(basketIDKey))
				basketID = new String(items[1]);
			else if (items[0].equals(symbolKey))
				symbol = new String(items[1]);
			else if (items[0].equals(idKey)) {
				// id is kept in its own variable for the routing check and also in the map, so
				// listeners see it too.
				id = new String(items[1]);
				hm.put(items[0], items[1]);
			} else
				hm.put(items[0], items[1]);
		}

		// 2). fire the msg
		if (basketID == null || symbol == null || id == null) {
			jp.dump(
					"order instruction does not contain basketID or symbol or id, unable to process the order!");
			return;
		}

		Object[] msgArray = new Object[4];
		msgArray[0] = msgKey;
		msgArray[1] = basketID;
		msgArray[2] = symbol;
		msgArray[3] = hm;

		// Only the exact id "OptimalSchedule" goes to the arrival price listeners; every other id
		// goes to the general result event.
		if (id.equals("OptimalSchedule"))
			AlgorithmManager.fireCustomEvent("Algo_Arrival_Price_Result",
					msgArray);
		else
			// for listeners
			AlgorithmManager.fireCustomEvent("AlgoBlackBoxResult", msgArray);

	}

	/**
	 * process all msgs received from black box server.
	 * 
	 * @param msg --
	 *            received msg.
	 */
	public synchronized static void processServerMsgs(String msg) {

		// Every inbound message is logged first; a message matching none of the three prefixes is
		// logged and then ignored.
		jp.dumpWithMills(msg);

		if (msg.startsWith("AlgoResult||basketID=")) {
			processServerExecutionMsg(msg);
			return;
		}

		// This prefix guarantees the message is long enough for the fixed six-character strip in
		// processServerOrderMsg.
		if (msg.startsWith("[order<basketID=")) {
			processServerOrderMsg(msg);
			return;
		}

		if (msg.startsWith("[HelloMsg")) {
			processHelloMsg(msg);
			return;
		}

	}

	/**
	 * process the msg returned from black box sever telling its status.
	 * 
	 * @param msg --
	 *            msg received.
	 */
	public synchronized static void processHelloMsg(String msg) {

		// The hello text is forwarded unchanged, as a one-element array, to the basket table
		// listeners.
		String[] msgArray = new String[1];
		msgArray[0] = msg;
		// for Basket Table
		AlgorithmManager.fireCustomEvent("Basket_Table_Message", msgArray);
	}

	public synchronized static void setBlackBoxUp(boolean b) {
		blackBoxUp = b;
	}

	public synchronized static boolean isBlackBoxAlive() {
		return blackBoxUp;
	}

	public synchronized static void clear() {

		// The single slot is left null; this event carries no data, only the signal to clear the
		// caches.
		Object[] params = new Object[1];
		AlgorithmManager.fireCustomEvent("cleanUpBasketSymbolCaches", params);
	}

	public synchronized static void setBlackBoxUpBefore(boolean b) {
		// Cleanup fires only on a change from true to false, so repeated false calls clear once
		// until the flag is set true again.
		if (blackBoxUpBefore && !b) clear();
		blackBoxUpBefore = b;

		return;
	}

	public synchronized static boolean isBlackBoxAliveBefore() {
		return blackBoxUpBefore;
	}

}
