package com.lorlator.tx.util;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.lorlator.view.View;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The views of the news selector, named by the request's view type; ArticleIdPredicate keeps the
 * view it was made for.
 */
enum NewsViewType {
	/** Every news article, to choose from. */
	LIST {
		@Override
		View createView(final NewsRequest request) throws SQLException {
			// Lists.transform is lazy: each article becomes a pair only when the page reads it.
			return new SelectionView(Lists.transform(request.getArticles(), new ArticleToPairFunction()));
		}
	},
	/** The articles the request names as chosen. */
	SELECTED {
		@Override
		View createView(final NewsRequest request) throws SQLException {
			// Collections2.filter gives a live Collection, not a List. The copy makes the List
			// that Lists.transform needs and tests each article once.
			return new SelectionView(Lists.transform(new ArrayList<>(Collections2.filter(request.getArticles(),
					new ArticleIdPredicate(this, request.getSelectedIds()))), new ArticleToPairFunction()));
		}
	};

	abstract View createView(NewsRequest request) throws SQLException;
}
