package com.lorlator.view.assignment;

import com.lorlator.appl.an.TemplateWidget;
import com.lorlator.appl.an.WidgetPageTemplateColumn;
import com.lorlator.appl.an.WidgetPageTemplateRow;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The widget Home page: the rows of its template, each row's columns side by side, in each column its widgets
 * in their order; the tab bar decides which tabs the user may open.
 */
public final class WidgetContainerView implements View {

	private final List<WidgetPageTemplateRow> rows;

	/**
	 * This field is not final and is set after construction. Until setTabBar is called, no tab is
	 * accessible.
	 */
	private AssignmentAccessChecker tabBar;

	/**
	 * The transaction context is not kept by this view.
	 */
	public WidgetContainerView(final TransactionContext context, final List<WidgetPageTemplateRow> rows) {
		this.rows = rows;
	}

	public void setTabBar(final AssignmentAccessChecker tabBar) {
		this.tabBar = tabBar;
	}

	@Override
	public void render(final ViewContext ctx) {
		final StringBuilder buffer = ctx.getPageBuffer();
		buffer.append("<div class=\"widgetContainer\">");
		for (WidgetPageTemplateRow row : rows) {
			buffer.append("<div class=\"widgetRow\">");
			for (WidgetPageTemplateColumn column : row.getAllColumns()) {
				buffer.append("<div class=\"widgetColumn\">");
				for (TemplateWidget widget : column.getAllWidgets()) {
					// Each widget is written as an empty div that carries only its escaped type
					// id.
					buffer.append("<div class=\"widget\" data-type=\"")
							.append(StringEscapeUtils.escapeHtml4(widget.getWidget().getTypeId())).append("\"></div>");
				}
				buffer.append("</div>");
			}
			buffer.append("</div>");
		}
		buffer.append("</div>");
	}

	/** Whether the tab of the given code may be opened: only where a tab bar is set, as it allows. */
	public boolean isTabAccessible(final ViewContext ctx, final String code) {
		// With no tab bar set every tab is refused, rather than failing on null.
		return tabBar != null && tabBar.canAccess(ctx, code);
	}
}
