package com.lorlator.appl.R;

import com.google.common.base.Function;
import com.lorlator.appl.article.ArticleData;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.news.ArticleDao;

import java.io.Serializable;
import java.net.URI;
import java.sql.Connection;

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
	private ArticleData articleData;

	/**
	 * Leaves both id and data null until the setters run.
	 */
	public Article() {
	}

	/**
	 * articleData must not be null; its id is read at once.
	 */
	public Article(final ArticleData articleData) {
		this.articleData = articleData;
		// The id is copied once; a later setArticleData does not update it, so the two can differ.
		this.articleId = articleData.getArticleId();
	}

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
		return base.resolve("#article-" + articleId);
	}

	/**
	 * The article of the given id read from the database, past the cache; null where there is
	 * none.
	 */
	public static Article loadNoCache(final ContextManager context, final Connection connection, final String articleId) {
		final ArticleData data = new ArticleDao(connection).loadArticle(context, null, articleId);
		return data == null ? null : new Article(data);
	}
}
