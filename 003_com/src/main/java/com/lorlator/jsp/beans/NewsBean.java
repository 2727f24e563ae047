/*
 * Wraps a list of news article beans that starts as an empty list rather than null.
 */
package com.lorlator.jsp.beans;

import java.util.ArrayList;
import java.util.List;

public class NewsBean
{
	private List<NewsArticleBean> newsArticleBeans = new ArrayList<NewsArticleBean>();

	/**
	 * @return the newsArticleBeans
	 */
	public final List<NewsArticleBean> getNewsArticleBeans() {
		return newsArticleBeans;
	}

	/**
	 * @param newsArticleBeans the newsArticleBeans to set
	 */
	public final void setNewsArticleBeans(List<NewsArticleBean> newsArticleBeans) {
		// Keeps the given list itself, so a null passed here makes the getter return null.
		this.newsArticleBeans = newsArticleBeans;
	}
	
	
}
