/*
 * Tab-layout portal home: it gathers the hotspots and the top article from the assigned user's
 * home content. When there is a top article, it counts its hits and loads the latest news. A
 * prepared tab bar and these results are handed to a TabHomeView.
 */
package com.lorlator.tx.home;

import com.lorlator.appl.R.ArticleView;
import com.lorlator.dao.appl.news.NewsDao;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.assignment.AssignmentAccessChecker;
import com.lorlator.view.assignment.TabHomeView;

import java.util.Collections;
import java.util.List;

/**
 * Display portal home.
 */
public final class TabHomeTx implements Transaction {

    /**
     * {@inheritDoc}
     */
    @Override
    public final void execute(final TransactionContext context) {
        // Sets the same page section as the other tab home transactions.
        context.getContextManager().getPageState().setSection(48);
        final List hotspots = context.assignment().get().getHomeContent().getHotspots(context);
        final ArticleView topArticle = context.assignment().get().getHomeContent().getTopArticle(
                context.getContextManager(), context.getUserSession().getUserId(), context.getConnection());

        Integer topArticleHits = null;
        final NewsDao newsDao = new NewsDao(context
                .getConnection());
        // Hits are counted only when a top article exists, so topArticleHits stays null without
        // one.
        if (topArticle != null) {
            topArticleHits = newsDao.countHits(topArticle.getCode(), topArticle.getName(), context
                    .getUserSession().getSessionId());
        }

        // With null hits the latest news is an empty list, and getLastNews is never called with a
        // null article.
        final List lastNews = topArticleHits == null ? Collections.emptyList() : newsDao.getLastNews(topArticle);
        AssignmentAccessChecker tabBar = new AssignmentAccessChecker();
        // Access must be prepared before the tab bar is handed to the view.
        tabBar.prepareAccess(context);
        context.setView(new TabHomeView(context, tabBar, hotspots, topArticle,
                topArticleHits, lastNews));
    }

}
