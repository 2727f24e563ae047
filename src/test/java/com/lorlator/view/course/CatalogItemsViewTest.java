/*
 * Renders the same two catalog items twice, first with a default OrderContext and then with debug
 * and cost display switched on. It checks that codes such as (A1) and costs such as 120.5 appear
 * only in the second rendering, while names appear in both. A LinkedHashMap keeps the items in
 * insertion order.
 */
package com.lorlator.view.course;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.catalog.item.CatalogItem;
import com.lorlator.order.OrderContext;
import com.lorlator.view.TestPageContext;
import com.lorlator.view.ViewContext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CatalogItemsViewTest {

	@Test
	void rendersItemsWithCodesAndCostsOnlyWhenSet() {
		final ViewContext viewContext = TestPageContext.create("CATALOG", Collections.emptyMap());
		final Map<String, CatalogItem> items = new LinkedHashMap<>();
		// The name "Safety <basics>" must come out escaped as &lt;basics&gt;.
		items.put("A1", new CatalogItem("A1", "Safety <basics>", 120.5));
		items.put("B2", new CatalogItem("B2", "First aid", 80));

		final String plain = new CatalogItemsView(new OrderContext(), "Options", items).render(viewContext).toString();
		assertTrue(plain.contains("Options"));
		assertTrue(plain.contains("Safety &lt;basics&gt;") && plain.contains("First aid"));
		assertFalse(plain.contains("(A1)") || plain.contains("120.5"));

		final OrderContext context = new OrderContext();
		// Both flags are set together, so this test does not tell which flag shows the codes and
		// which shows the costs.
		context.setDebug(true);
		context.setShowCost(true);
		final String full = new CatalogItemsView(context, "Options", items).render(viewContext).toString();
		assertTrue(full.contains("(A1)") && full.contains("(B2)"));
		assertTrue(full.contains("120.5") && full.contains("80"));
	}
}
