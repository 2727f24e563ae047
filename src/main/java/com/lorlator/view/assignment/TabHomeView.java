package com.lorlator.view.assignment;

import com.lorlator.appl.R.ArticleView;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Tab layout portal Home page: the top article with how many sessions read it, the news before it
 * and the hotspots; the tab bar decides which tabs the user may open.
 */
public final class TabHomeView implements View {

	private final AssignmentAccessChecker tabBar;

	private final List<ArticleView> hotspots;

	private final ArticleView topArticle;

	private final Integer topArticleHits;

	private final List<ArticleView> lastNews;

	/**
	 * The transaction context is not kept by this view.
	 */
	public TabHomeView(final TransactionContext context, final AssignmentAccessChecker tabBar, final List<ArticleView> hotspots,
			final ArticleView topArticle, final Integer topArticleHits, final List<ArticleView> lastNews) {
		this.tabBar = tabBar;
		this.hotspots = hotspots;
		this.topArticle = topArticle;
		this.topArticleHits = topArticleHits;
		this.lastNews = lastNews;
	}

	@Override
	public void render(final ViewContext ctx) {
		final StringBuilder buffer = ctx.getPageBuffer();
		buffer.append("<div class=\"home\">");
		// The top article block is written only when there is a top article. The hit count is
		// appended as it is.
		if (topArticle != null) {
			buffer.append("<div class=\"topArticle\"><h2>").append(StringEscapeUtils.escapeHtml4(topArticle.getName()))
					.append("</h2><p>").append(StringEscapeUtils.escapeHtml4(topArticle.getDescription()))
					.append("</p><span class=\"hits\">").append(topArticleHits).append("</span></div>");
		}
		// News comes before hotspots. Both lists must be non-null; an empty list writes an empty
		// ul.
		appendArticles(buffer, "news", lastNews);
		appendArticles(buffer, "hotspots", hotspots);
		buffer.append("</div>");
	}

	/**
	 * The style becomes the list's class and is written without escaping, so only fixed names
	 * should be passed.
	 */
	static void appendArticles(final StringBuilder buffer, final String style, final List<ArticleView> articles) {
		buffer.append("<ul class=\"").append(style).append("\">");
		for (ArticleView article : articles) {
			buffer.append("<li>").append(StringEscapeUtils.escapeHtml4(article.getName())).append("</li>");
		}
		buffer.append("</ul>");
	}

	/** Whether the tab of the given code may be opened: only in the tab layout, as the tab bar allows. */
	public boolean isTabAccessible(final ViewContext ctx, final String code) {
		// Outside the tab layout every tab is refused, and the tab bar is not asked.
		return ctx.getLayout().isUseTab() && tabBar.canAccess(ctx, code);
	}
}
