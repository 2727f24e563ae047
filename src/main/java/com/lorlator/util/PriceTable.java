package com.lorlator.util;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.CourseItem2;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.ResourceBundle;

import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * The table of the prices of a catalog item: a row for each item of its cart (code and amount
 * with currency) and, where asked, a row with the total.
 */
public final class PriceTable {

	private PriceTable() {
	}

	/** The price table; null where the cart has no items. */
	public static Table create(final ContextManager context, final Connection connection, final ResourceBundle bundle,
			final Enrollment enrollment, final CourseItem item, final CartSummary cart, final boolean withTotal) {
		// A null cart, a null item list and an empty list all give null rather than an empty
		// table, so callers must handle null.
		if (cart == null || cart.getItems() == null || cart.getItems().isEmpty()) {
			return null;
		}
		final Table table = new Table();
		double total = 0;
		String currency = null;
		for (final CourseItem2 cartItem : cart.getItems()) {
			total += cartItem.price.amount;
			// The total row shows the currency of the last item in the cart.
			currency = cartItem.price.currency;
			table.addElement(new TR().addElement(new TD(cartItem.catalogEntry.code))
					.addElement(new TD(Values.formatMoney(cartItem.price.amount, bundle.getLocale()) + (cartItem.price.currency != null ? " " + cartItem.price.currency : ""))));
		}
		if (withTotal) {
			// The empty first cell keeps the total's amount in the same column as the item
			// amounts.
			table.addElement(new TR().addElement(new TD(""))
					.addElement(new TD(Values.formatMoney(total, bundle.getLocale()) + (currency != null ? " " + currency : ""))));
		}
		return table;
	}
}
