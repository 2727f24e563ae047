package com.lorlator.tx.home;

import com.lorlator.appl.R.ArticleView;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assignment.AssignmentAccessChecker;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Tab layout Home page of plain news: the hotspots; the tab bar decides which tabs the user may open.
 */
final class PlainNewsHomeView implements View {

	private final AssignmentAccessChecker tabBar;

	private final List<ArticleView> hotspots;

	PlainNewsHomeView(final TabPlainNewsHome home, final AssignmentAccessChecker tabBar, final List<ArticleView> hotspots,
			final TransactionContext context) {
		this.tabBar = tabBar;
		this.hotspots = hotspots;
	}

	@Override
	public void render(final ViewContext ctx) {
		final StringBuilder buffer = ctx.getPageBuffer();
		buffer.append("<div class=\"home\"><ul class=\"hotspots\">");
		// Hotspots are listed in the order of the list given, with names escaped.
		for (ArticleView article : hotspots) {
			buffer.append("<li>").append(StringEscapeUtils.escapeHtml4(article.getName())).append("</li>");
		}
		buffer.append("</ul></div>");
	}

	/** Whether the tab of the given code may be opened: only in the tab layout, as the tab bar allows. */
	boolean isTabAccessible(final ViewContext ctx, final String code) {
		// Outside the tab layout no tab may be opened, whatever the tab bar would allow; the tab
		// bar is not even asked then.
		return ctx.getLayout().isUseTab() && tabBar.canAccess(ctx, code);
	}
}
