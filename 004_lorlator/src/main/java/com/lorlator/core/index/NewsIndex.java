/*
 * Indexes news articles under the NEWS type. Articles are read through an ArticleDao on a
 * caller-supplied connection and turned into documents by SearchDocumentFactory.
 */
package com.lorlator.core.index;

import com.lorlator.appl.article.Article;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.dao.appl.IndexDao;
import com.lorlator.dao.appl.article.ArticleDao;
import com.lorlator.dao.content.ContentType;

import java.sql.Connection;
import java.text.DateFormat;
import java.util.Optional;

public class NewsIndex extends AbstractIndex<Article> {

	NewsIndex(Info conf, String dir, AnalyzerProvider analyzer, ContextManager context) {
		super(conf, dir, Optional.empty(), analyzer, IndexType.NEWS, context);
	}

	@Override
	public IndexDao<Article> newDataAccess(
			Connection con) {
		return new ArticleDao(con);
	}

	@Override
	public DocumentCreator<Article> newViewHelper() {
		return new SearchDocumentFactory(this);
	}
	/**
	 * The two content kinds this index exposes: NEWS and ANNOUNCEMENT.
	 */
	public static final ContentType[] types = {ContentType.NEWS, ContentType.ANNOUNCEMENT};
	/**
	 * Held per thread because a DateFormat instance is not safe to share across threads, so each
	 * thread works with its own instance.
	 */
	public static ThreadLocal<DateFormat> dateFormat =
		new DateFormatThreadLocal();
}
