package baskets;

import com.indigo.base.BasketEvent;
import com.indigo.base.BasketListener;
import com.indigo.base.BasketSymbolStatus;
import com.indigo.base.EditBSS;
import com.indigo.base.Ticket;
import com.indigo.base.Wave;

import ext.JustPrint;

/**
 * Logs every basket callback through JustPrint. Only symbol adds, removals and edits, and
 * executions that carry edited fields, go on to build Basket_Table_Message events through the
 * factory.
 */
public class BNSBasketListener implements BasketListener {
			
	private JustPrint jp = JustPrint.getInstance();
	
	/**
	 * fires when a basket is added
	 */
	public void basketAdded(BasketEvent event) {
		  jp.dump("==== basketAdded ===" + event.getBasket().getUserID() + "==" + event.getBasket().getID());
	}

	/**
	 * fires when a basket is cancelled
	 */	
	public void basketCancelled(BasketEvent event) {
		  jp.dump("==== basketCancelled ===" + event.getBasket().getUserID() + "==" + event.getBasket().getID());
	}

	/**
	 * fires when a basket is edited
	 */	
	public void basketEdited(BasketEvent event) {
		  jp.dump("==== basketEdited ===" + event.getBasket().getUserID() + "==" + event.getBasket().getID());
	}

	/**
	 * fires when a basket is executed.
	 */	
	public void basketExecuted(BasketEvent event) {

		jp.dump("==== basketExecuted ===" + event.getBasket().getUserID() + "==" + event.getBasket().getID());
		
		// An execution can also carry edited symbol fields. When present, they are reported
		// exactly as in symbolEdited, with one table message per entry.
		EditBSS[] ebss = event.getSymbolFieldsEdited();
		if(ebss != null) {
			jp.dump("== symbol Edited ebss length == " + ebss.length);
			BNSBasketMessageFactory mf = BNSBasketMessageFactory.getInstance();
			mf.generateBasketMsgs(event.getBasket(), ebss);
		}

		Ticket ticket = event.getTicket();
		Wave w = event.getWave();
		  
		if(ticket != null)
			jp.dump("=== leavs shares == " + ticket.getLeavesShares());
			  
		// The wave may be null; string concatenation then prints "null" rather than throwing.
		jp.dump("=== waves === " + w);
	}

	/**
	 * fires when a basket removed from layout
	 */	
	public void basketRemoved(BasketEvent event) {
		  jp.dump("==== basketRemoved ===" + event.getBasket().getUserID() + "==" + event.getBasket().getID());
	}

	/**
	 * fires when a basket replaced
	 */	
	public void basketReplaced(BasketEvent event) {
		  jp.dump("==== basketReplaced ===" + event.getBasket().getUserID() + "==" + event.getBasket().getID());
	}

	/**
	 *  fires when qutoes arrives
	 */	
	public void quoteChanged(BasketEvent event) {
		  jp.dump("==== quoteChanged ===");
	}

	/**
	 * fires when symbol(s) is added to basket
	 */	
	public void symbolAdded(BasketEvent event) {

		jp.dump("==== symbolAdded ===" + event.getBasket().getUserID() + "==" + event.getBasket().getID());
		BasketSymbolStatus[] symbols = event.getSymbols();
		if(symbols == null) return;
		
		BNSBasketMessageFactory mf = BNSBasketMessageFactory.getInstance();
		// This event name must match the factory's "BasketSymbolAdded" constant exactly, or that
		// call sends nothing. Only the symbols carried by the event are reported, not the whole
		// basket.
		mf.generateBasketMsgs("BasketSymbolAdded", event.getBasket(), symbols);	
	}

	/**
	 * fires when symbol is edited (changes to shares/owner/open_shares, etc)
	 */	
	public void symbolEdited(BasketEvent event) {

		jp.dump("==== symbolEdited ===" + event.getBasket().getUserID() + "==" + event.getBasket().getID());
		EditBSS[] ebss = event.getSymbolFieldsEdited();
		
		// The factory indexes this array without checking it, so a null array has to stop here.
		if(ebss == null) return;
		
		jp.dump("== symbol Edited ebss length == " + ebss.length);
		
		BNSBasketMessageFactory mf = BNSBasketMessageFactory.getInstance();
		mf.generateBasketMsgs(event.getBasket(), ebss);	
	}

	/**
	 * fires when symbol(s) is removed from basket
	 */	
	public void symbolRemoved(BasketEvent event) {

		jp.dump("==== symbolRemoved ===" + event.getBasket().getUserID() + "==" + event.getBasket().getID());
		BasketSymbolStatus[] symbols = event.getSymbols();
		
		if(symbols == null) return;
		
		jp.dump("=== number of symbolRemoved === " + symbols.length);
		
		BNSBasketMessageFactory mf = BNSBasketMessageFactory.getInstance();
		// This must match the factory's "BasketSymbolDeleted" constant. Null entries inside the
		// array are skipped there.
		mf.generateBasketMsgs("BasketSymbolDeleted", event.getBasket(), symbols);	
	}

	/**
	 * fires when a ticket is cancelled
	 */	
	public void ticketCancelled(BasketEvent event) {
		  jp.dump("==== ticketCancelled ===" + event.getBasket().getUserID() + "==" + event.getBasket().getID());
   }

	/**
	 * fires when ticket changes (committed symbols changed on ticket-level)
	 */	
	public void ticketChanged(BasketEvent event) {
		  jp.dump("==== ticketChanged ===" + event.getBasket().getUserID() + "==" + event.getBasket().getID());
   }

	/**
	 * fires when ticket is replaced
	 */	
	public void ticketReplaced(BasketEvent event) {
		  jp.dump("==== ticketReplaced ===" + event.getBasket().getUserID() + "==" + event.getBasket().getID());
	}

	/**
	 * fires when a wave is cancelled
	 */	
	public void waveCancelled(BasketEvent event) {
		  jp.dump("==== waveCancelled ===" + event.getBasket().getUserID() + "==" + event.getBasket().getID());
	}

	/**
	 * fires when a wave is replaced
	 */	
	public void waveReplaced(BasketEvent event) {
		  jp.dump("==== waveReplaced ===" + event.getBasket().getUserID() + "==" + event.getBasket().getID());
	}

	/**
	 * fires when a wave's committed shares are editted
	 */	
	public void waveSymbolEdited(BasketEvent event) {
		  jp.dump("==== waveSymbolEdited ===" + event.getBasket().getUserID() + "==" + event.getBasket().getID());
	}
}
