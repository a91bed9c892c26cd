/*
 * Stand-in for the trading host's API (com.indigo): the basket callbacks a plug-in receives.
 */
package com.indigo.base;

public interface BasketListener {

	void basketAdded(BasketEvent event);

	void basketCancelled(BasketEvent event);

	void basketEdited(BasketEvent event);

	void basketExecuted(BasketEvent event);

	void basketRemoved(BasketEvent event);

	void basketReplaced(BasketEvent event);

	void quoteChanged(BasketEvent event);

	void symbolAdded(BasketEvent event);

	void symbolEdited(BasketEvent event);

	void symbolRemoved(BasketEvent event);

	void ticketCancelled(BasketEvent event);

	void ticketChanged(BasketEvent event);

	void ticketReplaced(BasketEvent event);

	void waveCancelled(BasketEvent event);

	void waveReplaced(BasketEvent event);

	void waveSymbolEdited(BasketEvent event);
}
