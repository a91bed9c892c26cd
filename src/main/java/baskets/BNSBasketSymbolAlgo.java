/*
 * Runs one basket symbol through its trading algorithm on each cycle. The quote-driven ProcessAlgo
 * works out a share target and an aggressiveness level for VWAP, POV or manual trading. For VWAP,
 * POV and arrival-price symbols it instead hands control to processAlgo_BlackBox while the message
 * factory reports the black box alive. The map-driven ProcessAlgo either loads computed values
 * into public fields by reflection or carries out an explicit new, cancel or replace instruction.
 * Local quote cycles and type-10 map updates both finish in executeTradesAndUpdatePortWareUDFs,
 * which flushes the UDF values batched in portMap in one edit, writes feedback and a status
 * message, then decides whether to send, cancel or replace the child order. Targets, snapshot
 * flags and aggressiveness live in inherited state that persists across cycles, and both entry
 * points are synchronized on the instance.
 */
package baskets;

import com.indigo.base.BasketSymbolStatus;
import com.indigo.base.EditBSS;
import com.indigo.sahara.quotefeed.Quote;
import com.indigo.utils.QuoteProvider;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Handles a single symbol for a basket that may involve algorithmic order placement and quoting.
 */
public class BNSBasketSymbolAlgo extends BNSBasketSymbolBase {

    /**
     * One clock reading per cycle, taken by setUpTimes: now and nowSec hold the same seconds
     * value, so every slice, snapshot and end-time decision in a cycle sees the same instant.
     */
    private long now = 0L;
    private long nowSec = 0L;
    /**
     * Clock as an HHMMSS-style number, compared with mktOpen, mktClose and the literal 154500 that
     * starts the near-close slice cap.
     */
    private long nowHHMMSS = 0L;

    /** Number of shares to add this cycle (might not trade all of it). */
    public long totrade = 0L;
    /** Maximum volume percentage in shares. */
    public long volPctMax = -1L;
    /** Number of shares that we actually decide to add this cycle (might be 0). */
    public long tradenow = 0L;
    /** How old the current pending order is, in seconds. */
    public long orderAge = 0L;

    /**
     * Status prefix for the cycle's "Message" feedback: the quote cycle resets it to empty, the
     * VWAP and manual paths overwrite it ("TWAP. ", "MANUAL. "), POV appends to it, and
     * transcribeAndScratch adds the final status text.
     */
    private String msg = null;

    /** Temporary storage for PortWare UDF values. */
    HashMap portMap = null;
    /**
     * Lets the black-box stop message go out once per stop: set when the inactive branch sends it,
     * cleared again on any active black-box cycle.
     */
    private boolean algoStopped = false;

    /**
     * Constructor.
     * @param id Basket id.
     * @param key Symbol key.
     * @param basketData Recently retrieved basket data for this symbol.
     */
    public BNSBasketSymbolAlgo(String id, String key, BasketSymbolStatus basketData) {
        super(id, key, basketData);
        // Created once and reused as the batch of UDF name/value pairs for one PortWare edit; the
        // quote-driven ProcessAlgo clears it at the start of each cycle.
        portMap = new HashMap();
    }

    /**
     * Setup fields for algorithm and alert if necessary.
     * @param type Whether has a stock price quote/trade or a messages from the Blackbox
     * @param map Map containing prices and other data needed to calculate an algorithm.
     */
    public synchronized void ProcessAlgo(int type, HashMap map) {
        if (map == null) {
            return;
        }

        // Type 10 carries computed values whose keys name public fields; type 20 carries one order
        // instruction; any other type does nothing.
        if (type == 10) {
            // The trade checks below read the clock at this result, not at the last quote cycle.
            setUpTimes();

            // setup all different fields properly from the calculated values
            setCalculatedResult(map);

            // Minimum-size gate: with minOrdSize 500, totrade 300 and targetPct 0.4, tradenow is 0
            // and nothing is sent; with targetPct 1 the 300 shares go out, so a final remainder
            // smaller than the minimum can still finish.
            if (minOrdSize > 0 && totrade < minOrdSize && targetPct < 1) {
                tradenow = 0;
            } else {
                tradenow = totrade;
            }

            long myDoneShs;
            long totalShares = bss.getTotalShares();
            long committedShs = bss.getCommitedShares();
            long leavesShs = bss.getLeavesShares();

            // Shares committed but no longer open: committed 1000 with 200 leaves gives 800.
            myDoneShs = committedShs - leavesShs;

            // This path carries no quote, so the current one for the symbol is fetched from
            // QuoteProvider.
            Quote quote = QuoteProvider.getQuote(symbol).copy();

            // Runs after setCalculatedResult, so totrade and any other fields sent in the map
            // already drive this cycle's order decision.
            executeTradesAndUpdatePortWareUDFs(algo, type, quote, totalShares, myDoneShs, leavesShs);
        } else if (type == 20) {
            // order instruction with price, quantity and order id
            double limitPrice = Double.parseDouble((String) map.get("price"));
            int qty = Integer.parseInt((String) map.get("shares"));
            int orderID = Integer.parseInt((String) map.get("id"));

            // The branch depends on existingOrder for this id: an unknown id may create a child
            // order, while a known one is cancelled or repriced.
            if (!existingOrder(orderID, true)) {
                if (isOrderFilledOrCancelled(orderID)) {
                    // We don't want to cancel any order that might be late.
                    return;
                }

                // A non-positive price for an order that does not exist has nothing to cancel, so
                // it is dropped.
                if (limitPrice <= 0) {
                    return;
                }

                // new a child order
                NewOrder(qty, limitPrice, orderID);
            } else {
                // For a known order, a price of zero or below is the cancel signal and any
                // positive price reprices it; the shares value is not used on this branch.
                if (limitPrice <= 0) {
                    CancelOrder(orderID);
                } else {
                    ReplaceOrder(orderID, limitPrice);
                }
            }
        }
    }

    /**
     * Sets the public fields named by the map's keys to the map's values.
     */
    protected void setCalculatedResult(HashMap map) {
        Collection set = map.keySet();

        if (set == null) {
            return;
        }

        Iterator iter = set.iterator();

        if (iter == null) {
            return;
        }

        // getClass returns the runtime class, and getField finds only public fields, inherited
        // ones included, so only public fields can be set this way.
        Class cls = this.getClass();
        Field fld = null;

        while (iter.hasNext()) {
            // Keys and values are cast to String outside the try, so a non-string entry ends the
            // method with ClassCastException. A parse or reflection failure inside the try skips
            // only that entry.
            String fieldName = (String) iter.next();
            String newValue = (String) map.get(fieldName);

            if (newValue == null) {
                continue;
            }

            try {
                // Values are trimmed and parsed by field type: {"totrade": " 1200 "} sets the long
                // totrade to 1200. Fields of any other type are left unchanged, and for booleans
                // any text but "true" (in any case) gives false.
                fld = cls.getField(fieldName);

                if (fld.getType().getName().equals("double")) {
                    double d = Double.parseDouble(newValue.trim());

                    fld.setDouble(this, d);
                } else if (fld.getType().getName().equals("int")) {
                    int i = Integer.parseInt(newValue.trim());

                    fld.setInt(this, i);
                } else if (fld.getType().getName().equals("long")) {
                    long l = Long.parseLong(newValue.trim());

                    fld.setLong(this, l);
                } else if (fld.getType().getName().equals("boolean")) {
                    boolean o = Boolean.parseBoolean(newValue.trim());

                    fld.setBoolean(this, o);
                }
            } catch (NoSuchFieldException e) {
                // doesn't matter. 
            } catch (IllegalAccessException e) {
                // doesn't matter. 
            } catch (Exception e) {
                // Doesn't matter.
            }
        }

    }

    /**
     * Black-box counterpart of the local trading path: it records start/end snapshots and tells
     * the message factory whether the symbol should run, but it places no orders except the final
     * cancel. Types 2 and 3 return at once.
     */
    protected void processAlgo_BlackBox(int type, Quote quote, int algo_) {
        if (type == 3) {
            return;
        }

        if (type == 2) {
            return;
        }

        // Done shares come from the status read now, before any cancel below changes the order.
        long totalShares = bss.getTotalShares();
        long committedShs = bss.getCommitedShares();
        long leavesShs = bss.getLeavesShares();
        long myDoneShs = committedShs - leavesShs;

        jp.dump("BlackBox trading...." + Calendar.getInstance().getTime().toString());
        // setup the basket essentials
        if (algo_ == BNSUtil.BNS_T_VWAP) {
            // TV
            setUpVolumeRelatedFields_VWAP(quote, totalShares, myDoneShs);
        } else if (algo_ == BNSUtil.BNS_POV) {
            // POV
            setUpVolumeRelatedFields_POV(quote, totalShares, myDoneShs);
        }

        // This path never reaches executeTradesAndUpdatePortWareUDFs, so this is its only flush of
        // the UDF batch.
        if (portMap.size() > 0) {
            // finalize updating the portware at one time.
            updatePortWareFields(portMap, symbol);
        }

        // Once the symbol goes inactive, open leaves are cancelled and the stop message is sent on
        // the first such cycle only.
        if (!IsActive()) {

            // The job is done.
            if (leavesShs > 0) {
                CancelOrder();
            }

            if (!algoStopped) {
                algoStopped = true;
                BNSBasketMessageFactory.getInstance().sendExecuteAlgoMsg(basketID, symbol, false);
            }

            return;
        }

        // Any active cycle re-arms the stop message and sends the run message again, so the run
        // message repeats every cycle while the symbol is active.
        algoStopped = false;

        BNSBasketMessageFactory.getInstance().sendExecuteAlgoMsg(basketID, symbol, true);
    }

    /**
     * Local VWAP/TWAP schedule: it takes a time-sliced target, records volume snapshots, derives
     * the traded interval's volume and VWAP, caps the target by a volume participation limit,
     * picks an aggressiveness level and sets totrade.
     */
    protected void processVWAPAlgo(int type, Quote quote) {
        long totalShares = bss.getTotalShares();
        long committedShs = bss.getCommitedShares();
        long leavesShs = bss.getLeavesShares();
        long myDoneShs = committedShs - leavesShs;

        // Must run first: it sets targetPct, curTarget and the msg prefix, and returns the 0..9
        // position inside the current slice that indexes aggrStep.
        int step = setUpTargetPctAndAggrStep(totalShares);

        setUpVolumeRelatedFields_VWAP(quote, totalShares, myDoneShs);

        // Market volume since the start snapshot, frozen at volEnd once the order is done: start
        // 100000 with 160000 now gives 60000. Without a start snapshot it is 0.
        if (isVolStartSet) {
            if (isVolEndSet) {
                orderVol = volEnd - volStart;
            } else {
                orderVol = quote.getVolume() - volStart;
            }
        } else {
            orderVol = 0L;
        }

        if (isVWAPStartSet && isVolStartSet && orderVol > 0) {
            double vwapEndVar = 0.0D;
            double volEndVar = 0.0D;

            if (isVWAPEndSet) {
                vwapEndVar = vwapEnd;
            } else {
                vwapEndVar = quote.getAsNumber("1379");
            }

            if (isVolEndSet) {
                volEndVar = volEnd;
            } else {
                volEndVar = quote.getVolume();
            }

            // Interval VWAP from two volume-weighted averages: start 10.00 at 100000 and end 10.20
            // at 150000 give (1530000 - 1000000) / 50000 = 10.60.
            orderVWAP = (vwapEndVar * volEndVar - vwapStart * volStart) / orderVol;
        } else {
            orderVWAP = 0.0D;
        }

        // Largest done total T with T equal to maxVolPct of (orderVol - done + T). For maxVolPct
        // 0.2, orderVol 60000 and done 10000: (12000 - 10000) / 0.8 = 2500, plus 10000 is 12500,
        // which then goes to roundLot.
        if (isVolStartSet && maxVolPct > 0.0D) {
            long tmp = (long) ((maxVolPct * orderVol - myDoneShs) / (1 - maxVolPct))
                    + myDoneShs;

            if (tmp <= 0) {
                volPctMax = 0;
            } else {
                volPctMax = roundLot(tmp, lotSize);
            }
        }

        if (BNSUtil.currentTimeSeconds() < endTimeSecs) {
            // Before end: defend with caller's max aggr if there is one

            if (curAggr != BNSUtil.BNS_AGGR_PENNY_ONCE && curAggr != BNSUtil.BNS_AGGR_PENNY_ME_ONCE
                    && curAggr != BNSUtil.BNS_AGGR_MID_ONCE && curAggr != BNSUtil.BNS_AGGR_LIFT_ONCE) {
                // The four one-shot levels listed pass through with BNS_AGGR_LIFT_ALL as the
                // ceiling. Any other current level is replaced by the level for this position in
                // the slice, capped by maxAggr.
                aggrNow = SetAggrParams(aggrStep[step],
                        maxAggr);
            } else {
                aggrNow = SetAggrParams(curAggr, BNSUtil.BNS_AGGR_LIFT_ALL);
            }
        } else {
            // After end: use the max aggr, or the highest level if there is none
            aggrNow = SetAggrParams(
                    (maxAggr > 0) ? maxAggr : BNSUtil.BNS_AGGR_LIFT_ALL, maxAggr);
        }

        // With curTarget 20000, done 10000 and volPctMax 12500, the cap wins and totrade is 2500.
        // If volPctMax were at or below 10000, totrade would be 0.
        if (maxVolPct > 0.0D && volPctMax < curTarget) {
            // Reduce trade if necessary to respect volPctMax
            if (volPctMax > myDoneShs) {
                totrade = volPctMax - myDoneShs;
            } else {
                totrade = 0L;
            }
        } else {
            // Uncapped, totrade can go negative when done shares exceed the target; the status
            // messages report that case as over-traded.
            totrade = curTarget - myDoneShs;
        }
    }

    /**
     * Manual schedule: it uses the same interval volume and VWAP math as VWAP, but the target
     * comes straight from targetPct and the aggressiveness is whatever curAggr holds, with no time
     * slicing.
     */
    protected void processMANUALAlgo(int type, Quote quote) {
        long totalShares = bss.getTotalShares();
        long committedShs = bss.getCommitedShares();
        long leavesShs = bss.getLeavesShares();
        long myDoneShs = committedShs - leavesShs;

        // Overwrites the prefix instead of appending to it.
        msg = "MANUAL. ";

        // Manual snapshots wait for market open and an active symbol, not a start time.
        setUpVolumeRelatedFields_MANUAL(quote, totalShares, myDoneShs);

        if (isVolStartSet) {
            if (isVolEndSet) {
                orderVol = volEnd - volStart;
            } else {
                orderVol = quote.getVolume() - volStart;
            }
        } else {
            orderVol = 0L;
        }

        if (isVWAPStartSet && isVolStartSet && orderVol > 0) {
            double vwapEndVar = 0.0D;
            double volEndVar = 0.0D;

            if (isVWAPEndSet) {
                vwapEndVar = vwapEnd;
            } else {
                vwapEndVar = quote.getAsNumber("1379");
            }

            if (isVolEndSet) {
                volEndVar = volEnd;
            } else {
                volEndVar = quote.getVolume();
            }

            orderVWAP = (vwapEndVar * volEndVar - vwapStart * volStart) / orderVol;
        } else {
            orderVWAP = 0.0D;
        }

        if (targetPct >= 1.0D) {
            curTarget = totalShares;
            targetPct = 1.0D;
        } else {
            // Target as a fraction of the order: targetPct 0.37 of 10000 shares passes 3700 to
            // roundLot. A targetPct of 1 or more is clamped to the whole order.
            curTarget = roundLot((long) (targetPct * totalShares),
                    lotSize);
        }

        if (isVolStartSet && maxVolPct > 0.0D) {
            long tmp = (long) ((maxVolPct * orderVol - myDoneShs) / (1 - maxVolPct))
                    + myDoneShs;

            if (tmp <= 0) {
                volPctMax = 0;
            } else {
                volPctMax = roundLot(tmp, lotSize);
            }
        }

        // Manual trading never derives a level; curAggr is applied with BNS_AGGR_LIFT_ALL as the
        // ceiling.
        aggrNow = SetAggrParams(curAggr,
                BNSUtil.BNS_AGGR_LIFT_ALL);

        if (maxVolPct > 0.0D && volPctMax < curTarget) {
            // Reduce trade if necessary to respect volPctMax
            if (volPctMax > myDoneShs) {
                totrade = volPctMax - myDoneShs;
            } else {
                totrade = 0L;
            }
        } else {
            totrade = curTarget - myDoneShs;
        }
    }

    /**
     * Percent-of-volume: the target is derived from participation in market volume since the start
     * snapshot, then order age and remaining size pick a cell of povAggr for the aggressiveness.
     */
    protected void processPOVAlgo(int type, Quote quote) {
        long totalShares = bss.getTotalShares();
        long committedShs = bss.getCommitedShares();
        long leavesShs = bss.getLeavesShares();
        // Open shares are read only for the diagnostic line at the end.
        long openShs = bss.getOpenShares();

        long myDoneShs = committedShs - leavesShs;

        int ageStep = 0;
        int volStep = 0;

        setUpVolumeRelatedFields_POV(quote, totalShares, myDoneShs);

        if (isVolStartSet) {
            if (isVolEndSet) {
                orderVol = volEnd - volStart;
            } else {
                orderVol = quote.getVolume() - volStart;
            }
        } else {
            orderVol = 0;
        }

        if (isVWAPStartSet && isVolStartSet && orderVol > 0) {
            double vwapEndVar = 0.0D;
            double volEndVar = 0.0D;

            if (isVWAPEndSet) {
                vwapEndVar = vwapEnd;
            } else {
                vwapEndVar = quote.getAsNumber("1379");
            }

            if (isVolEndSet) {
                volEndVar = volEnd;
            } else {
                volEndVar = quote.getVolume();
            }

            orderVWAP = (vwapEndVar * volEndVar - vwapStart * volStart) / orderVol;
        } else {
            orderVWAP = 0.0D;
        }

        // Participation target, with ignoredVol removed from the market volume. For maxVolPct 0.1,
        // orderVol 50000, ignoredVol 0 and done 2000: (5000 - 2000) / 0.9 truncates to 3333, plus
        // 2000 is 5333. That value is clamped to totalShares when larger, otherwise lot-rounded.
        if (isVolStartSet && maxVolPct > 0.0D) {
            long tmp = (long) ((maxVolPct * (orderVol - ignoredVol) - myDoneShs) / (1 - maxVolPct))
                    + myDoneShs;

            if (tmp <= 0) {
                curTarget = 0;
                targetPct = 0.0D;
            } else if (tmp >= totalShares) {
                curTarget = totalShares;
                targetPct = 1.0D;
            } else {
                curTarget = roundLot(tmp, lotSize);
                targetPct = (double) curTarget / totalShares;
            }
        } else {
            // Without a start snapshot or a positive maxVolPct, the POV target is zero, so nothing
            // new is traded.
            curTarget = 0L;
            targetPct = 0.0D;
        }

        // Update number of shares to trade; don't allow negative
        if (curTarget > myDoneShs) {
            totrade = curTarget - myDoneShs;
        } else {
            totrade = 0;
        }

        // Determine age & vol bias to use for market-making
        //
        if (orderSentTime <= 0 || leavesShs <= 0) {
            ageStep = 0;
            volStep = 0;
            orderAge = -1;
        } else {
            orderAge = BNSUtil.currentTimeSeconds() - orderSentTime;
            if (ageFlex > 0 && orderAge > 0) {
                // Age as tenths of ageFlex, clamped to 0..9: with ageFlex 60, an age of 30 gives
                // step 5 and an age of 90 gives 15, clamped to 9.
                ageStep = (int) (10.0D * ((double) orderAge / ageFlex));

                if (ageStep > 9) {
                    ageStep = 9;
                } else if (ageStep < 0) {
                    ageStep = 0;
                }
            } else {
                ageStep = 0;
            }

            if (volFlex > 0.0D && totrade > 0) {
                // Remaining size as tenths of volFlex times the order: volFlex 0.05 on 20000
                // shares is 1000, so totrade 400 gives step 4.
                volStep = (int) (10.0D * (totrade / (volFlex * totalShares)));

                if (volStep > 9) {
                    volStep = 9;
                } else if (volStep < 0) {
                    volStep = 0;
                }
            } else {
                volStep = 0;
            }
        }

        // And then the market-making algorithm selects aggr, unless overridden
        //
        if (curAggr == BNSUtil.BNS_AGGR_PENNY_ONCE || curAggr == BNSUtil.BNS_AGGR_PENNY_ME_ONCE
                || curAggr == BNSUtil.BNS_AGGR_PENNYING || curAggr == BNSUtil.BNS_AGGR_LIFT_ONCE) {
            // The override set here includes BNS_AGGR_PENNYING where the VWAP path has
            // BNS_AGGR_MID_ONCE; a level in this set passes through with BNS_AGGR_LIFT_ALL as the
            // ceiling.
            aggrNow = SetAggrParams(curAggr, BNSUtil.BNS_AGGR_LIFT_ALL);

            msg = msg + "AggrOvrride. ";
        } else {
            // povAggr is indexed by age step and then volume step, both already clamped to 0..9,
            // and the result is capped by maxAggr.
            aggrNow = SetAggrParams(povAggr[ageStep][volStep],
                    maxAggr);
        }

        msg(
                "algo=pov targetPct="
                + targetPct
                + " curTarget="
                + curTarget
                + " ordervol="
                + orderVol
                + " lvshs="
                + leavesShs
                + " opnshs="
                + openShs
                + " excshs="
                + myDoneShs
                + " agestep="
                + ageStep
                + " volstep="
                + volStep
                + "aggrNow=" + aggrNow);

    }

    /**
     * Adjusts sizing once per symbol, only when the prior close is positive and below 1. Below
     * 0.10 the lot size becomes 1000, otherwise 500. A smaller minOrdSize is raised to the lot and
     * maxOrdSize becomes ten times that, so minOrdSize 100 under a 0.05 close ends at 1000 and
     * 10000. If minOrdSize is already at least the lot, maxOrdSize is untouched.
     */
    protected void checkPennyStock(Quote quote) {
        // Check for penny stock.
        double priorClosePrice = quote.getPriorClose();

        if (!(bPennyStockAdjusted) && priorClosePrice > 0 && priorClosePrice < 1.0D) {
            // Override defaults
            if (priorClosePrice < 0.10D) {
                lotSize = 1000;
                if (minOrdSize < lotSize) {
                    minOrdSize = lotSize;
                    maxOrdSize = 10 * minOrdSize;
                }
                if (minJoinSize < lotSize) {
                    minJoinSize = lotSize;
                }
            } else if (priorClosePrice < 1) {
                lotSize = 500;
                if (minOrdSize < lotSize) {
                    minOrdSize = lotSize;
                    maxOrdSize = 10 * minOrdSize;
                }
                if (minJoinSize < lotSize) {
                    minJoinSize = lotSize;
                }
            }

            //set Lot size, minOrdSize, maxOrdSize, MinJoinSize into the UDF.
            updatePortWareField("UDF21", String.valueOf(lotSize), symbol);
            // Each of the four adjusted values goes out in its own updatePortWareField edit, not
            // through the portMap batch.
            updatePortWareField("UDF29", String.valueOf(minOrdSize), symbol);
            updatePortWareField("UDF28", String.valueOf(maxOrdSize), symbol);
            updatePortWareField("UDF31", String.valueOf(minJoinSize), symbol);

            // Set after the UDF writes so the adjustment is not repeated on later quotes.
            bPennyStockAdjusted = true;
        }

        // Runs on every call, so lastLotPx always reflects the new lot size after an adjustment.
        if (quote.getLastSize() >= lotSize) {
            // lastLotPx is the price from the last trade with size >= lotSize
            lastLotPx = quote.getLast();
        }
    }

    protected void broadcastQuote(Quote quote) {
        BNSBasketMessageFactory.getInstance().generateBasketAndSymbolMsgs(quote, this);
    }

    /**
     * Setup fields for algorithm and alert if necessary.
     * @param type Whether has a stock price quote/trade or a messages from the Blackbox
     * @param quote Giving quote from MarketQuote Service or RealTimeQueue 
     */
    public synchronized void ProcessAlgo(int type, Quote quote) {
        // Share counts are read before anything else, and the same values flow through to
        // executeTradesAndUpdatePortWareUDFs at the end of the cycle.
        long totalShares = bss.getTotalShares();
        long committedShs = bss.getCommitedShares();
        long leavesShs = bss.getLeavesShares();
        long myDoneShs = committedShs - leavesShs;

        // A null quote is replaced with the current quote for the symbol from QuoteProvider.
        if (quote == null) {
            quote = QuoteProvider.getQuote(symbol).copy();
        }

        // The penny-stock check runs only for type-3 quotes.
        if (type == 3) {
            checkPennyStock(quote);
        }

        // At initial, all these Updates are supposed updated with PortWare. 
        // But later on, we need to check which UDF has been got updated in portware.
        portMap.clear();
        // Cleared before any algorithm method runs; VWAP and manual replace it, and POV appends to
        // it.
        msg = "";

        // Must run before trading so curPxLmt reflects the current client and firm limits.
        setUpPrices(type, quote);

        // Must run before the algorithm methods, which read now and nowHHMMSS.
        setUpTimes();

        if (algo == BNSUtil.BNS_T_VWAP
                || algo == BNSUtil.BNS_POV
                || algo == BNSUtil.BNS_ARRIVAL_PRICE) {
            // Black-box handoff: the first cycle after the box is reported alive only records that
            // and returns, then later alive cycles go to processAlgo_BlackBox. The first cycle
            // after it is reported down clears the flag and returns, and only later cycles trade
            // locally. A switch either way therefore costs one cycle with no order action.
            if (BNSBasketMessageFactory.getInstance().isBlackBoxAlive()) {
                // BlackBox alive so trade on BlackBox, don't need to do technical analysis for VWAP or POV algos
                if (!(BNSBasketMessageFactory.getInstance().isBlackBoxAliveBefore())) {
                    BNSBasketMessageFactory.getInstance().setBlackBoxUpBefore(true);
                    return;
                }

                processAlgo_BlackBox(type, quote, algo);

                return;
            } else if (BNSBasketMessageFactory.getInstance().isBlackBoxAliveBefore()) {
                BNSBasketMessageFactory.getInstance().setBlackBoxUpBefore(false);
                return;
            }

            jp.dump("Portware trading....");

            // BNS_ARRIVAL_PRICE reaches here with no algorithm method, so its totrade is whatever
            // earlier cycles or setCalculatedResult left.
            if (algo == BNSUtil.BNS_T_VWAP) {
                processVWAPAlgo(type, quote);
            } else if (algo == BNSUtil.BNS_POV) {
                processPOVAlgo(type, quote);
            }
        }

        if (algo == BNSUtil.BNS_MANUAL) {
            processMANUALAlgo(type, quote);
        }

        // The minimum-size gate applies only to these three algorithms; any other algorithm trades
        // totrade as computed.
        if (algo == BNSUtil.BNS_T_VWAP || algo == BNSUtil.BNS_MANUAL || algo == BNSUtil.BNS_POV) {
            if (minOrdSize > 0L && totrade < minOrdSize && targetPct < 1) {
                tradenow = 0;
            } else {
                tradenow = totrade;
            }
        } else {
            tradenow = totrade;
        }

        // The share counts passed here are from the start of the cycle, not re-read after the
        // algorithm ran.
        executeTradesAndUpdatePortWareUDFs(algo, type, quote, totalShares, myDoneShs, leavesShs);
    }

    protected void setUpPrices(int type, Quote quote) {
        // Only type-3 quotes update lastLotPx here.
        if (type == 3) {
            if (quote.getLastSize() >= lotSize) {
                // lastLotPx is the price from the last trade with size >= lotSize
                lastLotPx = quote.getLast();
            }
        }

        // for BUY orders, use the lower of the client and firm limits
        double tmpLmtPx;

        // Sides "1", "b" and "3" take the tighter (lower) of two positive limits, or the only
        // positive one. For example, client 10.50 and firm 10.40 give 10.40, and both at or below
        // zero give 0.
        if (side.equals("1") || side.equals("b") || side.equals("3")) {
            if (clntPxLmt > 0 && firmPxLmt > 0) {
                tmpLmtPx = (clntPxLmt > firmPxLmt ? firmPxLmt : clntPxLmt);
            } else if (clntPxLmt <= 0 && firmPxLmt <= 0) {
                tmpLmtPx = 0.0D;
            } else if (clntPxLmt > 0) {
                tmpLmtPx = clntPxLmt;
            } else {
                tmpLmtPx = firmPxLmt;
            }
        } // for SELL orders, use the higher of the client and firm limits
        else {
            // Any other side takes the higher of the two: client 10.50 and firm 10.60 give 10.60,
            // and a 0 on one side yields the other.
            tmpLmtPx = clntPxLmt < firmPxLmt ? firmPxLmt : clntPxLmt;
        }

        curPxLmt = tmpLmtPx;
    }

    protected void setUpTimes() {
        // Both second fields come from one clock read, so they always agree within a cycle.
        now = BNSUtil.currentTimeSeconds();
        nowSec = now;
        nowHHMMSS = BNSUtil.currentTimeHHMMSS();
    }

    /**
     * Returns the 0..9 position of now within the current slice. It also sets the cumulative
     * target up to the end of the current slice as targetPct and as lot-rounded curTarget, and
     * sets the "TWAP." or "VWAP-n." msg prefix.
     */
    protected int setUpTargetPctAndAggrStep(long totalShares) {
        long epoch;
        int aggrStep = 0;
        int tmp = sliceDuration;

        // From 154500 until mktClose, a slice of 300 seconds or more shrinks to 300 and one of 180
        // to 299 shrinks to 180. For example, 600 becomes 300, 240 becomes 180 and 120 stays 120.
        // sliceDuration must be positive, because it is a divisor below.
        if (nowHHMMSS >= 154500L && nowHHMMSS < mktClose) {
            // Near the close, cap the slice length at 5 minutes (or 3 minutes)

            if (sliceDuration >= 300) {
                tmp = 300;
            } else if (sliceDuration >= 180) {
                tmp = 180;
            }
        }

        // Determine end of current time slice
        epoch = (int) ((now - startTimeSecs) / tmp + 1) * tmp + startTimeSecs;

        // Don't go past end
        if (epoch > endTimeSecs) {
            epoch = endTimeSecs;
        }

        // Determine target fraction of total shares
        double totalWeights = SumOfWeights(startTimeSecs, endTimeSecs);
        // The slice end is aligned to startTimeSecs: with a 600-second slice and now 1250 s after
        // start, (1250 / 600 + 1) * 600 puts it 1800 s after start. The target is the weight share
        // up to that point, so if the covered buckets carry equal weights, a two-hour window whose
        // slice ends 30 minutes in gives 0.25.
        double sliceWeights = SumOfWeights(startTimeSecs, epoch);

        if (distType == 0) {
            // TWAP
            msg = "TWAP. ";
        } else {
            msg = "VWAP-" + distType + ". ";
        }

        // Flag that the slice was shortened near the close
        if (sliceDuration > tmp) {
            // The extra note is added only when the near-close cap actually shortened the slice.
            msg = msg + "ShortSlc. ";
        }

        // Total weight should be positive
        if (totalWeights > 0) {
            targetPct = sliceWeights / totalWeights;
        } else {
            // Zero total weight, including an empty or reversed start/end window, gives a zero
            // target.
            targetPct = 0.0D;
        }

        // Don't allow target fraction to exceed 1
        if (targetPct >= 1.0D) {
            curTarget = totalShares;
            targetPct = 1.0D;
        } else {
            curTarget = roundLot((long) (targetPct * totalShares), lotSize); // round to lot size
        }

        // Determine which part of slice we are in (0..9)
        aggrStep = (int) ((double) ((now - startTimeSecs) % tmp) / tmp * 10);

        // Position within the slice: 470 s into a 600 s slice gives 470 / 600 * 10 = 7.8,
        // truncated to 7. A time before the start gives a negative remainder, which is clamped to
        // 0.
        if (aggrStep < 0) {
            aggrStep = 0;
        } else if (aggrStep > 9) {
            aggrStep = 9;
        }

        return aggrStep;
    }

    /**
     * Weight of the VWAPWeights[distType] curve between two times, counted in 900-second buckets
     * from open930. Each endpoint's cumulative weight is the sum of the whole buckets before it
     * plus a pro-rated part of its own bucket, and the result is their difference. An empty or
     * reversed range gives 0.
     */
    protected double SumOfWeights(long start, long stop) {
        if (start >= stop) {
            return 0.0D;
        }

        double startWeight = 0.0D, stopWeight = 0.0D;
        // Example: start = open930 + 1350 lands in bucket 1, 450 s in, so its weight is w0 + w1 *
        // 450 / 900.
        int i = (int) ((start - open930) / 900); // 15 minute steps
        if (i < 0) {
            i = 0;
        } else if (i > 26) {

            i = 26;
        }

        for (int j = 0; j < i; ++j) {
            startWeight += VWAPWeights[distType][j];
        }

        // Bucket index is clamped at 26. From there, only buckets 0..25 are summed and no fraction
        // is added, so times beyond 26 buckets all carry the same cumulative weight.
        if (i < 26) {
            startWeight += VWAPWeights[distType][i]
                    * ((start - open930) % 900) / 900.0D;
        }

        int k = (int) ((stop - open930) / 900); // 15 minute steps
        if (k < 0) {
            k = 0;
        } else if (k > 26) {
            k = 26;
        }

        for (int l = 0; l < k; ++l) {
            stopWeight += VWAPWeights[distType][l];
        }

        if (k < 26) {
            stopWeight += VWAPWeights[distType][k]
                    * ((stop - open930) % 900) / 900.0D;
        }

        // Both endpoints use the same curve row, so any change to distType alters the target
        // profile of every later slice.
        return stopWeight - startWeight;
    }

    protected void updatePortWareField(String name, String value, String symbol) {
        try {
            // A single-UDF edit sent at once. A failure goes to alert and is not thrown, so the
            // cycle continues.
            EditBSS editBss = new EditBSS(symbol);

            editBss.setUDF(name, value);

            bskt.edit(editBss);
        } catch (Exception x) {
            alert("algo=t-vwap cannot set " + name + " with value=" + value + " for symbol == " + symbol, x);
        }
    }

    protected void updatePortWareFields(HashMap portMap, String symbol) {
        try {
            // Every batched entry goes into one EditBSS and one bskt.edit, so a failure loses the
            // whole batch and is reported once. The map is not cleared here.
            EditBSS editBss = new EditBSS(symbol);
            Object key = null, value = null;

            for (Iterator iterator = portMap.keySet().iterator(); iterator.hasNext();) {
                key = iterator.next();
                value = portMap.get(key);

                editBss.setUDF((String) key, (String) value);
            }

            bskt.edit(editBss);
        } catch (Exception x) {
            alert("algo=t-vwap cannot set " + " with value == " + symbol, x);
        }
    }

    protected void setUpVolumeRelatedFields_VWAP(Quote quote, long totalShares, long myDoneShs) {
        // Start snapshot, taken on the first cycle at or after startTimeSecs. If the start is at
        // or before open930, the whole day's volume counts, so volStart is 0.
        if (!(isVolStartSet) && now >= startTimeSecs) {
            isVolStartSet = true;

            if (startTimeSecs > open930) {
                volStart = quote.getVolume();
            } else {
                volStart = 0L;
            }

            portMap.put("UDF42", Long.toString(volStart));
        }

        if (!(isVWAPStartSet) && now >= startTimeSecs) {
            double vwapStartTmp = 0.0D;
            double startPxTmp = 0.0D;

            isVWAPStartSet = true;

            // Starting later than open930 records the current values, with the start price taken
            // from lastLotPx when positive and otherwise the last trade. Starting at or before
            // open930 uses zero and the open price.
            if (startTimeSecs > open930) {
                vwapStartTmp = quote.getAsNumber("1379");
                startPxTmp = ((lastLotPx > 0.0D) ? lastLotPx : quote.getLast());
            } else {
                vwapStartTmp = 0.0D;
                startPxTmp = quote.getOpen();
            }

            vwapStart = vwapStartTmp;
            portMap.put("UDF41", Double.toString(vwapStart));
            portMap.put("UDF52", Double.toString(startPxTmp));
            portMap.put("UDF53", Double.toString(quote.getBid()));
            portMap.put("UDF54", Double.toString(quote.getAsk()));
            portMap.put("UDF46", Long.toString(BNSUtil.currentTimeHHMMSS()));
        }

        // set the volume end record at the end time. This will be UDF49
        if (!(isVolEndRecSet) && now >= endTimeSecs) {
            // End-time records are taken once at endTimeSecs, whether or not the order is done.
            // They are reported only and do not feed orderVol.
            isVolEndRecSet = true;

            volEndRec = quote.getVolume();

            portMap.put("UDF49", Long.toString(volEndRec));
        }

        // set the vwap end record at the end time. This will be UDF48
        if (!(isVWAPEndRecSet) && now >= endTimeSecs) {
            isVWAPEndRecSet = true;

            vwapEndRec = quote.getAsNumber("1379");
            portMap.put("UDF48", Double.toString(vwapEndRec));
            portMap.put("UDF50", Long.toString(BNSUtil.currentTimeHHMMSS()));
        }

        // Record end volume and vwap once all shares are done.
        if (!(isVolEndSet) && myDoneShs >= totalShares) {
            // Done snapshots are taken once all shares are done. volEnd and vwapEnd then freeze
            // orderVol and orderVWAP for later cycles.
            isVolEndSet = true;

            volEnd = quote.getVolume();

            portMap.put("UDF44", Long.toString(volEnd));
        }

        if (!(isVWAPEndSet) && myDoneShs >= totalShares) {
            isVWAPEndSet = true;

            vwapEnd = quote.getAsNumber("1379");
            portMap.put("UDF43", Double.toString(vwapEnd));
            portMap.put("UDF47", Long.toString(BNSUtil.currentTimeHHMMSS()));
        }
    }

    protected void setUpVolumeRelatedFields_MANUAL(Quote quote, long totalShares, long myDoneShs) {
        // Manual start snapshots wait for an active symbol and market open. A first active cycle
        // exactly at mktOpen counts volume from 0, while a later one uses the current volume.
        if (!(isVolStartSet) && IsActive() && nowHHMMSS >= mktOpen) {
            isVolStartSet = true;

            if (nowHHMMSS > mktOpen) {
                volStart = quote.getVolume();
            } else {
                volStart = 0L;
            }

            portMap.put("UDF42", Long.toString(volStart));
        }

        if (!(isVWAPStartSet) && IsActive() && nowHHMMSS >= mktOpen) {
            double vwapStartTmp = 0.0D;
            double startPxTmp = 0.0D;

            isVWAPStartSet = true;

            if (nowHHMMSS > mktOpen) {
                vwapStartTmp = quote.getAsNumber("1379");
                startPxTmp = ((lastLotPx > 0.0D) ? lastLotPx : quote.getLast());
            } else {
                vwapStartTmp = 0.0D;
                startPxTmp = quote.getOpen();
            }

            vwapStart = vwapStartTmp;
            portMap.put("UDF41", Double.toString(vwapStart));
            portMap.put("UDF52", Double.toString(startPxTmp));
            portMap.put("UDF53", Double.toString(quote.getBid()));
            portMap.put("UDF54", Double.toString(quote.getAsk()));
            portMap.put("UDF46", Long.toString(BNSUtil.currentTimeHHMMSS()));
        }

        // Record end volume and vwap once all shares are done.
        if (!(isVolEndSet) && myDoneShs >= totalShares) {
            isVolEndSet = true;

            volEnd = quote.getVolume();

            portMap.put("UDF44", Long.toString(volEnd));
        }

        if (!(isVWAPEndSet) && myDoneShs >= totalShares) {
            isVWAPEndSet = true;

            vwapEnd = quote.getAsNumber("1379");
            portMap.put("UDF43", Double.toString(vwapEnd));
            portMap.put("UDF47", Long.toString(BNSUtil.currentTimeHHMMSS()));
        }
    }

    protected void setUpVolumeRelatedFields_POV(Quote quote, long totalShares, long myDoneShs) {
        // With a positive startTimeSecs this behaves like the VWAP start. With none, it behaves
        // like the manual start, waiting for an active symbol and market open.
        if (!(isVolStartSet) && ((startTimeSecs > 0 && now >= startTimeSecs) || (startTimeSecs <= 0 && IsActive() && nowHHMMSS >= mktOpen))) {
            // activate only if (activate time is defined) and (current time is after activate time)
            isVolStartSet = true;

            // The volume baseline follows whichever trigger fired: the configured start compared
            // with open930, or the current time compared with mktOpen.
            if (startTimeSecs > 0) {
                if (startTimeSecs > open930) {
                    volStart = quote.getVolume();
                } else {
                    volStart = 0L;
                }
            } else if (nowHHMMSS > mktOpen) {
                volStart = quote.getVolume();
            } else {
                volStart = 0L;
            }

            portMap.put("UDF42", Long.toString(volStart));
        }

        if (!(isVWAPStartSet) && ((startTimeSecs > 0 && now >= startTimeSecs) || (startTimeSecs <= 0 && IsActive() && nowHHMMSS >= mktOpen))) {
            double vwapStartTmp = 0.0D;
            double startPxTmp = 0.0D;

            isVWAPStartSet = true;

            if (startTimeSecs > 0) {
                if (startTimeSecs > open930) {
                    vwapStartTmp = quote.getAsNumber("1379");
                    startPxTmp = ((lastLotPx > 0.0D) ? lastLotPx : quote.getLast());
                } else {
                    vwapStartTmp = 0.0D;
                    startPxTmp = quote.getOpen();
                }
            } else if (nowHHMMSS > mktOpen) {
                vwapStartTmp = quote.getAsNumber("1379");
                startPxTmp = ((lastLotPx > 0.0D) ? lastLotPx : quote.getLast());
            } else {
                vwapStartTmp = 0.0D;
                startPxTmp = quote.getOpen();
            }

            vwapStart = vwapStartTmp;
            portMap.put("UDF41", Double.toString(vwapStart));
            portMap.put("UDF52", Double.toString(startPxTmp));
            portMap.put("UDF53", Double.toString(quote.getBid()));
            portMap.put("UDF54", Double.toString(quote.getAsk()));
            portMap.put("UDF46", Long.toString(BNSUtil.currentTimeHHMMSS()));
        }

        // set the volume end record at the end time. This will be UDF49
        // this is the official volume at end time.
        if (!(isVolEndRecSet) && endTimeSecs > 0 && now >= endTimeSecs) {
            // End-time records need a positive endTimeSecs, since POV may run without an end time.
            isVolEndRecSet = true;

            volEndRec = quote.getVolume();

            portMap.put("UDF49", Long.toString(volEndRec));
        }

        // set the vwap end record at the end time. This will be UDF48
        if (!(isVWAPEndRecSet) && endTimeSecs > 0 && now >= endTimeSecs) {
            isVWAPEndRecSet = true;

            vwapEndRec = quote.getAsNumber("1379");
            portMap.put("UDF48", Double.toString(vwapEndRec));
            portMap.put("UDF50", Long.toString(BNSUtil.currentTimeHHMMSS()));
        }

        // Record end volume once all shares are done,
        // separate from the record at endTimeSecs.
        if (!(isVolEndSet) && myDoneShs >= totalShares) {
            // Done snapshots behave as in the VWAP path, freezing interval volume and VWAP once
            // all shares are done.
            isVolEndSet = true;

            volEnd = quote.getVolume();

            portMap.put("UDF44", Long.toString(volEnd));
        }

        // this will go to UDF43
        if (!(isVWAPEndSet) && myDoneShs >= totalShares) {
            isVWAPEndSet = true;

            vwapEnd = quote.getAsNumber("1379");
            portMap.put("UDF43", Double.toString(vwapEnd));
            portMap.put("UDF47", Long.toString(BNSUtil.currentTimeHHMMSS()));
        }
    }

    /**
     * Final step of a local cycle. It flushes the UDF batch, writes feedback and status, then
     * handles orders: cancel leaves when inactive or past a POV end time, send tradenow when
     * nothing is open, and cancel or replace an open order otherwise. No new order goes out at or
     * after mktClose or at or before mktOpen.
     */
    private void executeTradesAndUpdatePortWareUDFs(int algo, int type, Quote quote, long totalShares, long myDoneShs, long leavesShs) {
        // The symbol comes from the quote and is used only for the UDF batch flush.
        String symbol = quote.getSymbol();

        if (portMap.size() > 0) {
            // finalize updating the portware at one time.
            updatePortWareFields(portMap, symbol);
        }

        // Status and feedback are written before the early returns below, so they still appear
        // when no order action follows.
        transcribeAndScratch(algo, type, quote, totalShares, myDoneShs, leavesShs);

        // An inactive symbol gets its open leaves cancelled and no new order.
        if (!IsActive()) {

            // The job is done.
            if (leavesShs > 0) {
                CancelOrder();
            }

            return;
        }

        // The open check uses <=, so no new order goes in exactly at mktOpen.
        if (nowHHMMSS >= mktClose || (IsActive() && nowHHMMSS <= mktOpen)) {
            // Ensure new orders do not go in after close or before open
            return;
        }

        if (algo == BNSUtil.BNS_POV && endTimeSecs > 0) {
            // check stop. 
            if (nowSec >= endTimeSecs) {
                // A POV run with an end time stops at that time and cancels any open leaves.
                if (leavesShs > 0) {
                    CancelOrder();
                }

                return;
            }
        }

        // Judge if order has completely filled.
        if (leavesShs == 0) {
            // No open order

            // Use @tradenow instead of @totrade here.
            // @totrade may not be traded here.
            if (totrade > 0
                    && IsDelayEnough()
                    && (algo == BNSUtil.BNS_MANUAL || (algo == BNSUtil.BNS_T_VWAP && BNSUtil.currentTimeSeconds() >= startTimeSecs) || (algo == BNSUtil.BNS_POV && (startTimeSecs <= 0 || startTimeSecs > 0 && BNSUtil.currentTimeSeconds() >= startTimeSecs)))) {
                // Algos 81, 101 (after its start time) and 201 (after its start time, when it has
                // one) reach this call. tradenow is sent rather than totrade, so the minimum-size
                // gate applies, and tradenow may be 0 here.
                NewOrder(tradenow, quote);
            }
        } else if (leavesShs > 0) {
            // There is some open shares.

            // If leaves are small compared to what we want to trade,
            // cancel them so a larger order can be placed.
            if (smallLvsFactor > 0
                    && leavesShs >= lotSize
                    && leavesShs < 1000) {
                // Small open leaves (at least one lot and under 1000) are cancelled when the
                // intended size is at least a lot and at least smallLvsFactor times them. With lot
                // 100, leaves 200 and factor 3: totrade 900 with no maximum cancels (900 >= 600),
                // but a maxOrdSize of 500 caps it below 600 and keeps the order.
                long tmpNumber = 0;

                if (maxOrdSize > 0) {
                    tmpNumber = (totrade > maxOrdSize) ? maxOrdSize : totrade;
                } else {
                    tmpNumber = totrade;
                }

                // The intended size is totrade, capped at maxOrdSize when one is set.
                if (tmpNumber >= lotSize
                        && tmpNumber >= leavesShs * smallLvsFactor) {
                    // @tmpNumber is at least full lot size, but also greater than
                    // smallLvsFactor * @leavesShs.
                    CancelOrder();

                    return;
                }
            }

            // Alert for over-trade case and cancel any pending trade.
            if (leavesShs > totrade
                    || (maxOrdSize > 0 && leavesShs > maxOrdSize)) {
                // Open leaves above totrade, including any leaves when totrade is 0 or negative,
                // or above maxOrdSize, are cancelled instead of repriced.
                CancelOrder();

                return;
            }

            // Type 1 reprices at once; other types wait until IsDelayEnough allows it.
            if (type == 1
                    || IsDelayEnough()) {
                // Tweak the order if the quantity is same, but the aggressiveness
                // level is different from the fix price.
                ReplaceOrder(quote, 0.25D);
            }
        }
    }

    private void transcribeAndScratch(int algo, int type, Quote quote, long totalShares, long myDoneShs, long leavesShs) {
        // With nothing to trade this cycle, the reported level drops to BNS_AGGR_NO. For VWAP and
        // POV, curAggr also drops to BNS_AGGR_NO, which ends any one-shot level those paths would
        // keep passing through.
        if (tradenow <= 0) {
            aggrNow = BNSUtil.BNS_AGGR_NO;
            if (algo == BNSUtil.BNS_T_VWAP || algo == BNSUtil.BNS_POV) {
                curAggr = BNSUtil.BNS_AGGR_NO;
                try {
                    String value = bss.getUDF("UDF13");
                    boolean updateNeeded = false;

                    // UDF13 is written only when it holds a non-empty value, so idle cycles do not
                    // cause an edit every time.
                    if (value != null && !(value.equals(""))) {
                        updateNeeded = true;
                    }

                    if (updateNeeded) {
                        updatePortWareField("UDF13", "", symbol);
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
        }

        // These values are passed to fb on every call, before any status branch can return.
        fb("CurTarget", curTarget);
        fb("VolPctMax", volPctMax);
        fb("ToTrade", totrade);
        fb("CurAggr", aggrNow);
        fb("TradeNow", tradenow);
        fb("TargetPct", targetPct);
        fb("LastLotPx", lastLotPx);
        fb("CurPxLmt", curPxLmt);
        fb("OrderAge", orderAge);

        // A basket owned by another user group gets the "Unacquired!" note added to msg.
        if (!(bss.getUserGroup().equalsIgnoreCase(usr))) {
            msg = msg + "Unacquired! ";
        }

        if (IsHeld()) {
            msg = msg + "Hold. ";
        }

        if (IsActive()) {
            // Complain about missing quotes as a courtesy
            if (quote == null || quote.getBid() <= 0 || quote.getAsk() <= 0) {
                msg = msg + "No Quote! ";
            }

            // With no leaves, a finished order reports "All Done". Before open and after close
            // return at once, skipping the counter feedback at the end. The schedule-specific
            // status is chosen only while the market is open.
            if (leavesShs == 0) {
                if (totalShares <= myDoneShs) {
                    fb("Message", msg + "All Done");
                } else {
                    if (nowHHMMSS < mktOpen) {
                        fb("Message", msg + "Before Open");
                        return;
                    } else if (nowHHMMSS >= mktClose) {
                        fb("Message", msg + "After Close");
                        return;
                    } else {
                        if (algo == BNSUtil.BNS_T_VWAP) {
                            // For VWAP, status follows the window: before start, after end, or in
                            // progress. Each compares totrade against zero and then checks whether
                            // the volume cap is the limiting factor.
                            if (nowSec < startTimeSecs) {
                                fb("Message", msg + "Before Start");
                            } else if (nowSec >= endTimeSecs) {
                                // After end time
                                if (totrade > 0) {
                                    fb("Message", msg + "After End In Progress");
                                } else if (totrade < 0) {
                                    fb("Message", msg + "After End Over Traded");
                                } else if (maxVolPct > 0.0D && volPctMax < curTarget) {
                                    fb("Message", msg + "After End VolPctMax Met");
                                } else {
                                    fb("Message", msg + "After End Target Met");
                                }
                            } else {
                                // Regular operation
                                if (totrade > 0) {
                                    fb("Message", msg + "In Progress");
                                } else if (totrade < 0) {
                                    fb("Message", msg + "Over Traded");
                                } else if (maxVolPct > 0.0D && volPctMax < curTarget) {
                                    fb("Message", msg + "VolPctMax Met");
                                } else {
                                    fb("Message", msg + "Target Met");
                                }
                            }
                        } else if (algo == BNSUtil.BNS_POV) {
                            // POV status checks start and end only when they are configured, and
                            // returns after the end-time status, skipping the counter feedback.
                            if (startTimeSecs > 0 && nowSec < startTimeSecs) {
                                fb("Message", msg + "Before Start");
                            } else if (endTimeSecs > 0 && nowSec >= endTimeSecs) {
                                if (totrade > 0) {
                                    fb("Message", msg + "After End Stopped");
                                } else if (totrade < 0) {
                                    fb("Message", msg + "After End Over Traded");
                                } else {
                                    fb("Message", msg + "After End Target Met");
                                }
                                return;
                            } else {
                                // Regular operation
                                if (totrade > 0) {
                                    fb("Message", msg + "In Progress");
                                } else if (totrade < 0) {
                                    fb("Message", msg + "Over Traded");
                                } else {
                                    fb("Message", msg + "Target Met");
                                }
                            }
                        } else {

                            if (totrade > 0) {
                                fb("Message", msg + "In Progress");
                            } else if (totrade < 0) {
                                fb("Message", msg + "Over Traded");
                            } else if (maxVolPct > 0.0D && volPctMax < curTarget) {
                                fb("Message", msg + "VolPctMax Met");
                            } else {
                                fb("Message", msg + "Target Met");
                            }
                        }
                    }
                }
            } else if (leavesShs > 0) {
                // With open leaves, the close check uses a fresh clock read instead of nowHHMMSS.
                if (BNSUtil.currentTimeHHMMSS() >= mktClose) {
                    fb("Message", msg + "After Close No Action");
                    return;
                } else {
                    if (algo == BNSUtil.BNS_T_VWAP) {
                        if (nowSec < startTimeSecs) {
                            fb("Message", msg + "Before Start");
                        } else if (nowSec >= endTimeSecs) {
                            // After end time
                            if (totrade > 0) {
                                fb("Message", msg + "After End In Progress");
                            } else if (totrade < 0) {
                                fb("Message", msg + "After End Over Traded");
                            } else if (maxVolPct > 0.0D && volPctMax < curTarget) {
                                fb("Message", msg + "After End VolPctMax Met");
                            } else {
                                fb("Message", msg + "After End Target Met");
                            }
                        } else {
                            // Regular operation
                            if (totrade > 0) {
                                fb("Message", msg + "In Progress");
                            } else if (totrade < 0) {
                                fb("Message", msg + "Over Traded");
                            } else if (maxVolPct > 0.0D && volPctMax < curTarget) {
                                fb("Message", msg + "VolPctMax Met");
                            } else {
                                fb("Message", msg + "Target Met");
                            }
                        }
                    } else if (algo == BNSUtil.BNS_POV) {
                        if (startTimeSecs > 0 && nowSec < startTimeSecs) {
                            fb("Message", msg + "Before Start");
                        } else if (endTimeSecs > 0 && nowSec >= endTimeSecs) {
                            if (totrade > 0) {
                                fb("Message", msg + "After End Stopped");
                            } else if (totrade < 0) {
                                fb("Message", msg + "After End Over Traded");
                            } else {
                                fb("Message", msg + "After End Target Met");
                            }
                            return;
                        } else {
                            // Regular operation
                            if (totrade > 0) {
                                fb("Message", msg + "In Progress");
                            } else if (totrade < 0) {
                                fb("Message", msg + "Over Traded");
                            } else {
                                fb("Message", msg + "Target Met");
                            }
                        }
                    } else {
                        if (totrade > 0) {
                            fb("Message", msg + "In Progress");
                        } else if (totrade < 0) {
                            fb("Message", msg + "Over Traded");
                        } else if (maxVolPct > 0.0D && volPctMax < curTarget) {
                            fb("Message", msg + "VolPctMax Met");
                        } else {
                            fb("Message", msg + "Target Met");
                        }
                    }
                }
            } else {
                // Negative leaves get a diagnostic and a warning status instead of a schedule
                // status.
                msg("-ve fill " + compKey);
                fb("Message", msg + "Negative Leaves!!");
            }
        } else {
            // Inactive status distinguishes done, before open, after close and plain inactive.
            // Open leaves only trigger a diagnostic here; the cancel itself happens in the caller.
            if (totalShares <= myDoneShs) {
                fb("Message", msg + "All Done");
            } else if (nowHHMMSS < mktOpen) {
                fb("Message", msg + "Inactive, Before Open");
            } else if (nowHHMMSS >= mktClose) {
                fb("Message", msg + "Inactive, After Close");
            } else {
                fb("Message", msg + "Inactive");
            }

            if (leavesShs > 0) {
                msg("inactive & lvs>0 -> cxl " + compKey);
            }
        }

        // Counter feedback is reached only when no earlier branch returned.
        fb("iNew", iNew);
        fb("iReplace", iReplace);
        fb("iCancel", iCancel);
    }
}
