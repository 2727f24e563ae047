package com.lorlator.checkout;

import com.lorlator.util.LocalizedText;

/**
 * The sums of an order to pay: its total and its credit, each in the order's currency.
 */
public class PriceSummary {

	private final LocalizedText total;
	private final LocalizedText credit;

	/**
	 * Both sums are kept as given: null is not checked and neither is copied.
	 */
	public PriceSummary(final LocalizedText total, final LocalizedText credit) {
		this.total = total;
		this.credit = credit;
	}

	public LocalizedText getTotal() {
		return total;
	}

	public LocalizedText getCredit() {
		return credit;
	}
}
