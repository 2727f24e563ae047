package com.lorlator.appl.article;

import com.google.common.base.Function;

import java.io.Serializable;
import java.net.URI;

/**
 * A news article: its id and its data (texts, type, display settings), as kept in the article
 * cache.
 */
public class Article implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The data of an article. */
	public static final Function<Article, ArticleData> TO_ARTICLE_DATA = new Function<Article, ArticleData>() {
		@Override
		public ArticleData apply(final Article article) {
			return article.getArticleData();
		}
	};

	private String articleId;
	/**
	 * Starts as empty data, so getArticleData is non-null unless null is set.
	 */
	private ArticleData articleData = new ArticleData();

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(final String articleId) {
		this.articleId = articleId;
	}

	public ArticleData getArticleData() {
		return articleData;
	}

	public void setArticleData(final ArticleData articleData) {
		this.articleData = articleData;
	}

	/**
	 * The permanent link of an article under the feed's base address.
	 */
	public static URI permalink(final URI base, final String articleId) {
		// A fragment-only reference keeps the rest of the base: /news?page=2 with id 42 gives
		// /news?page=2#article-42. An id with characters such as spaces makes resolve throw.
		return base.resolve("#article-" + articleId);
	}
}
