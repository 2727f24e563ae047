package com.lorlator.view.assignment;

import com.lorlator.synd.FeedHistoryRenderer;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

/**
 * Tab layout page listing the RSS and ATOM entries grouped by the channel they query; the tab bar
 * decides which tabs the user may open.
 */
public final class RssByChannelTabView implements View {

	private final TransactionContext context;

	private final AssignmentAccessChecker tabBar;

	public RssByChannelTabView(final TransactionContext context, final AssignmentAccessChecker tabBar) {
		this.context = context;
		this.tabBar = tabBar;
	}

	@Override
	public void render(final ViewContext ctx) {
		// Both settings are read on every render, so a changed setting applies without building a
		// new view.
		final int count = context.getContextManager().getSettings().feedEntryCount.getInt();
		final boolean details = context.getContextManager().getSettings().feedShowDetails.getBoolean();
		ctx.getPageBuffer().append("<div class=\"home feedView\">")
				.append(FeedHistoryRenderer.renderByChannel(context.getContextManager(), context.getBundle(), count, details))
				.append("</div>");
	}

	/** Whether the tab of the given code may be opened: only in the tab layout, as the tab bar allows. */
	public boolean isTabAccessible(final ViewContext ctx, final String code) {
		// Outside the tab layout every tab is refused, and the tab bar is not asked.
		return ctx.getLayout().isUseTab() && tabBar.canAccess(ctx, code);
	}
}
