/*
 * Turns a checkout request into a priced cart: the constructor reads item quantities from the
 * request parameters, takes the offering type from the catalog, then builds one CartItem per
 * catalog entry and adds up the rounded totals. Quantities flow from parseQuantities into both
 * findOffering and buildItems, and buildItems also fills the two total fields, so the getters only
 * return values once construction has finished.
 */
package com.lorlator.tx.catalog.payment;

import com.lorlator.appl.billing.InvoiceKey;
import com.lorlator.appl.billing.Subscription;
import com.lorlator.appl.billing.SubscriptionService;
import com.lorlator.appl.receivable.CartItem;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.RequestParams;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CartBuilder {
	/**
	 * Sum of each entry's gross times its quantity, with each line rounded to two places before it
	 * is added.
	 */
	private BigDecimal totalAmount;
	/**
	 * Built like totalAmount, but from each entry's calculated tax.
	 */
	private BigDecimal totalCredit;
	private List<CartItem> items;
	private InvoiceKey offering;
	private CalendarFactory calendarFactory;
	private static final String itemParamPrefix = "";

	public CartBuilder(HttpServletRequest request, 
			CalendarFactory calendarFactory, SubscriptionService catalog) {
		this.calendarFactory = calendarFactory;
		// Must run after calendarFactory is assigned, because buildItems uses it to compute due
		// dates.
		final Map<String, Integer> quantities = parseQuantities(request);
		this.offering = findOffering(quantities, catalog);
		this.items = buildItems(quantities, catalog);
	}

	public InvoiceKey getOffering() {
		return this.offering;
	}

	public BigDecimal getTotalAmount() {
		return this.totalAmount;
	}

	public BigDecimal getTotalCredit() {
		return this.totalCredit;
	}

	public List<CartItem> getItems() {
		return this.items;
	}
	
	private List<CartItem> buildItems(final Map<String, Integer> quantities, 
			final SubscriptionService catalog) {
		final List<CartItem> cartItems = new ArrayList<CartItem>();
		// The sum starts at scale 2, so an empty map still yields 0.00.
		BigDecimal totalAmount = new BigDecimal(0).setScale(2, 
				RoundingMode.HALF_UP);
		BigDecimal totalCredit = new BigDecimal(0).setScale(2, 
				RoundingMode.HALF_UP);
		for (final Map.Entry<String, Integer> quantity : quantities.entrySet()) {
			// The map key is the catalog id, so each distinct key is looked up once.
			final Subscription entry = catalog.findById(quantity.getKey());
			cartItems.add(buildItem(quantities, quantity.getKey(), entry));
			totalAmount = totalAmount.add(
					scaleAmount(entry.calculateGross(), quantity.getValue()));
			totalCredit = totalCredit.add(
					scaleAmount(entry.calculateTax(), quantity.getValue()));
		}
		this.totalAmount = totalAmount;
		this.totalCredit = totalCredit;
		return cartItems;
	}
	
	/**
	 * Rounds each line on its own, for example unit 9.995 times quantity 3 gives 29.985, which
	 * becomes 29.99 with HALF_UP.
	 */
	private BigDecimal scaleAmount(final BigDecimal unitAmount, 
			final Integer quantity) {
		final BigDecimal quantityAmount = new BigDecimal(
				quantity.intValue()).abs();
		return unitAmount.multiply(quantityAmount).setScale(2, 
				RoundingMode.HALF_UP);
	}

	private CartItem buildItem(final Map<String, Integer> quantities, 
			final String noticeId, final Subscription entry) {
		// Principal and rate are multiplied without rounding, unlike the totals, so their scale
		// follows the catalog values.
		final BigDecimal amount = extend(entry.getAmount(), 
				quantities.get(noticeId));
		// The due date is computed from the current time taken from the factory, so each item is
		// dated relative to when the cart is built.
		final Timestamp date = entry.nextDueDate(new Timestamp(
				calendarFactory.get().getTimeInMillis()), calendarFactory);
		return CartItem.builder().principal(amount).timestamp(date)
				.code(entry.getName())
				.rate(extend(entry.getRate(), quantities.get(noticeId)))
				.build();
	}

	private BigDecimal extend(final BigDecimal item, final Integer extension) {
		return item.multiply(new BigDecimal(extension.intValue()));
	}

	// Collects the positive quantities of prefixed request parameters, keyed by catalog key.
	private Map<String, Integer> parseQuantities(final HttpServletRequest request) {
		final Map<String, Integer> quantities = new HashMap<String, Integer>();
		final Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			final String name = names.nextElement();
			// A parameter is kept only if it matches the prefix and parses to a positive int;
			// getInt's default of 0 drops missing or non-numeric values.
			if (isItemParam(name) && hasQuantity(name, request)) {
				quantities.put(name.split("")[1], 
						RequestParams.getInt(name, request, 0));
			}
		}
		return quantities;
	}

	private boolean hasQuantity(final String paramName, 
			final HttpServletRequest request) {
		final int quantity = RequestParams.getInt(
				paramName, request, 0);
		return (quantity > 0);
	}

	private boolean isItemParam(final String paramName) {
		return (paramName.indexOf(itemParamPrefix) == 0);
	}

	/**
	 * Takes the first entry of a HashMap, whose order is unspecified, so with several items the
	 * type comes from any one of them; an empty map makes next() throw NoSuchElementException.
	 */
	public InvoiceKey findOffering(final Map<String, Integer> quantities, 
			final SubscriptionService catalog) {
		final Map.Entry<String, Integer> entry = quantities.entrySet().iterator().
				next();
		return catalog.findById(entry.getKey()).getType();
	}
}
