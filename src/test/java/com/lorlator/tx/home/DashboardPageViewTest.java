package com.lorlator.tx.home;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.coursestatus.Widget;
import com.lorlator.view.TestPageContext;
import com.lorlator.view.ViewContext;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The dashboard page renders its four widgets side by side in one row, an empty column where a widget is
 * missing, and ends the row so that what follows starts below it.
 */
class DashboardPageViewTest {

	@Test
	void rendersFourWidgetColumns() {
		// The third widget is null and still takes a column, left empty. The fourth's type holds
		// angle brackets, which must come out escaped in data-type.
		final DashboardPageView page = new DashboardPageView(new WidgetContainerPage(), new Widget("news"),
				new Widget("calendar"), null, new Widget("<links>"), null);
		final ViewContext ctx = TestPageContext.create("Dashboard", Map.of());
		page.renderContent(ctx);
		final String html = ctx.getPageBuffer().toString();
		// The clearing div and the trailing newline are part of the expected output, so a change
		// to how the row ends breaks this test.
		assertEquals("<div class=\"widgetContainer\"><div class=\"widgetRow\">"
				+ "<div class=\"widgetColumn\"><div class=\"widget\" data-type=\"news\"></div></div>"
				+ "<div class=\"widgetColumn\"><div class=\"widget\" data-type=\"calendar\"></div></div>"
				+ "<div class=\"widgetColumn\"></div>"
				+ "<div class=\"widgetColumn\"><div class=\"widget\" data-type=\"&lt;links&gt;\"></div></div>"
				+ "</div></div><div style=\"clear:both\"></div>\n", html);
	}
}
