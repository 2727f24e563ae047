/*
 * Reads item quantities from request parameters, looks up each subscription and prices the cart,
 * all during construction. parseQuantities keeps only parameters whose name starts with
 * paramPrefix and whose quantity is above zero. findPricingRule takes one subscription's type from
 * that map. buildItems then makes one CartItem per entry and, as a side effect, sets the subtotal
 * and total fields. The getters only return these results, so the constructor's order of calls is
 * what fills them.
 */
package com.lorlator.tx.catalog.payment;

import com.lorlator.appl.billing.Subscription;
import com.lorlator.appl.billing.SubscriptionService;
import com.lorlator.appl.billing.InvoiceKey;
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

public class PriceCalculator {
	
	/**
	 * This is resolved once, when the class loads, and hasPrefix compares every parameter name
	 * against it.
	 */
	private static final String paramPrefix = decode("");

	private CalendarFactory calendar;
	private InvoiceKey pricingRule;
	private BigDecimal subtotal;
	private BigDecimal total;
	private List<CartItem> items;

	public PriceCalculator(HttpServletRequest request, CalendarFactory calendar, SubscriptionService subscriptionService) {
		this.calendar = calendar;
		Map<String, Integer> subscriptions = parseQuantities(request);
		pricingRule = findPricingRule(subscriptions, subscriptionService);
		items = buildItems(subscriptions, subscriptionService);
	}

	// Decodes an obfuscated string constant with a rotating XOR key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles through seven values by index modulo 7. Each character is XORed with
			// 92 combined with that key, so running the routine twice restores the input.
			switch (i % 7) {
				case 0:
					key = 49;
					break;
				case 1:
					key = 14;
					break;
				case 2:
					key = 238;
					break;
				case 3:
					key = 178;
					break;
				case 4:
					key = 93;
					break;
				case 5:
					key = 175;
					break;
				default:
					key = 83;
					break;
			}
			chars[i] = (char) (chars[i] ^ (92 ^ key));
		}
		return new String(chars).intern();
	}
	
	public InvoiceKey getPricingRule() {
		return pricingRule;
	}

	public BigDecimal getSubtotal() {
		return subtotal;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public List<CartItem> getItems() {
		return items;
	}

	private List<CartItem> buildItems(Map<String, Integer> masks, SubscriptionService subscriptionService) {
		List<CartItem> list = new ArrayList<>();
		// Both sums start at zero with two decimals, and each addend is rounded to two decimals,
		// so the sums keep scale 2.
		BigDecimal subtotal = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
		BigDecimal total = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
		for (Map.Entry<String, Integer> mask : masks.entrySet()) {
			Subscription subscription = subscriptionService.findById(mask.getKey());
			list.add(buildItem(masks, mask.getKey(), subscription));
			// Subtotal adds gross times quantity and total adds the tax value times quantity, each
			// rounded half up to cents first. For example, a gross of 19.99 at quantity 3 adds
			// 59.97.
			subtotal = subtotal.add(scaleAmount(subscription.calculateGross(), mask.getValue()));
			total = total.add(scaleAmount(subscription.calculateTax(), mask.getValue()));
		}
		this.subtotal = subtotal;
		this.total = total;
		return list;
	}

	private BigDecimal scaleAmount(BigDecimal value, Integer multiplier) {
		// The absolute value of the multiplier is used. Parsed quantities are already above zero,
		// so for them this changes nothing.
		return value.multiply(new BigDecimal(multiplier.intValue()).abs()).setScale(2, RoundingMode.HALF_UP);
	}

	private CartItem buildItem(Map<String, Integer> masks, String id, Subscription subscription) {
		BigDecimal amount = lineAmount(subscription.getAmount(), masks.get(id));
		// The due date is derived from the current time given by the calendar factory.
		Timestamp reference = new Timestamp(calendar.get().getTimeInMillis());
		reference = subscription.nextDueDate(reference, calendar);
		return CartItem.builder()
				.principal(amount)
				.timestamp(reference)
				.fee(subscription.getTotal())
				.rate(lineAmount(subscription.getRate(), masks.get(id)))
				.build();
	}

	private BigDecimal lineAmount(BigDecimal price, Integer qty) {
		// Unlike scaleAmount, this does no rounding, so the result keeps the price's own scale.
		return price.multiply(new BigDecimal(qty.intValue()));
	}

	private Map<String, Integer> parseQuantities(HttpServletRequest request) {
		Map<String, Integer> masks = new HashMap<String, Integer>();
		Enumeration<?> names = request.getParameterNames();
		String name;
		while (names.hasMoreElements()) {
			name = (String) names.nextElement();
			// A parameter is skipped when getQuantity, with a default of 0, yields 0 or less.
			if (hasPrefix(name) && hasQuantity(name, request)) {
				// If two parameter names yield the same key, the later one in enumeration order
				// replaces the earlier one.
				masks.put(name.split("")[1], RequestParams.getQuantity(name, request, 0));				
			}
		}
		return masks;
	}

	private boolean hasQuantity(String name, HttpServletRequest request) {
		return RequestParams.getQuantity(name, request, 0) > 0;
	}

	private boolean hasPrefix(String name) {
		return name.indexOf(paramPrefix) == 0;
	}

	public InvoiceKey findPricingRule(Map<String, Integer> masks, SubscriptionService subscriptionService) {
		// The rule comes from whichever entry the HashMap yields first, which has no defined
		// order. An empty map makes next() throw NoSuchElementException, so a request with no
		// positive quantity fails here, before buildItems runs.
		Subscription subscription = subscriptionService.findById(masks.entrySet().iterator().next().getKey());
		return subscription.getType();
	}

}
