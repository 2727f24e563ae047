package com.lorlator.custom.b.a.a;

import com.lorlator.appl.user.MaterialSource.MaterialCount;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assignment.AssignmentAccessChecker;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * My Home page: the user's courses with how many learning modules each holds; the access checker
 * decides which tabs the user may open.
 */
public final class HomeView implements View {

	private final AssignmentAccessChecker accessChecker;

	private final List<MaterialCount> materialCounts;

	public HomeView(final Transaction transaction, final AssignmentAccessChecker accessChecker,
			final List<MaterialCount> materialCounts, final TransactionContext context) {
		this.accessChecker = accessChecker;
		this.materialCounts = materialCounts;
	}

	@Override
	public void render(final ViewContext ctx) {
		// Appends to the page buffer; nothing here clears what is already in it.
		final StringBuilder buffer = ctx.getPageBuffer();
		buffer.append("<ul class=\"materials\">");
		// An empty list still writes an empty ul element.
		for (MaterialCount materialCount : materialCounts) {
			// Titles are HTML-escaped because they are free text, while the count is a number; a
			// null title is written as "null".
			buffer.append("<li>").append(StringEscapeUtils.escapeHtml4(materialCount.getTitle()))
					.append(" <span class=\"count\">").append(materialCount.getCount()).append("</span></li>");
		}
		buffer.append("</ul>");
	}

	/** Whether the tab of the given code may be opened: only in the tab layout, as the access checker allows. */
	public boolean isTabAccessible(final ViewContext ctx, final String code) {
		// The layout is checked first, so the access checker is never asked outside the tab
		// layout.
		return ctx.getLayout().isUseTab() && accessChecker.canAccess(ctx, code);
	}
}
