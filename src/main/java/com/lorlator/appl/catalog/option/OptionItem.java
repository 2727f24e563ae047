package com.lorlator.appl.catalog.option;

import com.lorlator.appl.Fee;
import com.lorlator.appl.catalog.Catalog;

import java.io.Serializable;

/**
 * An option taken with a catalog item (an extra charged by the unit): its label, the text shown
 * for it, how many are taken, the rate of one, and the catalog (the currency) it is priced in.
 */
public class OptionItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** How an option is priced: the catalog whose currency its amounts are in. */
	public static class Pricing implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Serializing an option writes this catalog too, and that fails at write time unless
		 * Catalog is Serializable.
		 */
		public final Catalog category;

		public Pricing(final Catalog category) {
			this.category = category;
		}
	}

	private final String label;
	private final String displayText;
	private final int quantity;
	/**
	 * The same holds for the rate: Fee.Cost must be Serializable for the option to serialize.
	 */
	private final Fee.Cost rate;
	private final Pricing pricing;

	public OptionItem(final String label, final String displayText, final int quantity, final Fee.Cost rate, final Pricing pricing) {
		this.label = label;
		this.displayText = displayText;
		this.quantity = quantity;
		this.rate = rate;
		this.pricing = pricing;
	}

	public String getLabel() {
		return label;
	}

	public String getDisplayText() {
		return displayText;
	}

	public int getQuantity() {
		return quantity;
	}

	public Fee.Cost getRate() {
		return rate;
	}

	public Pricing getPricing() {
		return pricing;
	}
}
