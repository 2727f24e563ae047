/*
 * Indexes news articles as ArticleRecord items through FieldUtils, with category NEWS, an empty
 * optional argument, NewsDaoFactory as the DAO and RecordDocumentMapper as the adapter.
 */
package com.lorlator.core.index;

import com.lorlator.appl.article.ArticleRecord;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.dao.appl.DaoBase;
import com.lorlator.dao.appl.article.NewsDaoFactory;
import com.lorlator.dao.binders.NewsType;

import java.sql.Connection;
import java.text.DateFormat;
import java.util.Optional;

public class NewsIndex extends FieldUtils<ArticleRecord>{

	public static final NewsType[] newsTypes = new NewsType[]{
			NewsType.j,
			NewsType.l};

	NewsIndex(Info db, String languageCode, IndexManager im, ContextManager cm)
	{
		super(db, languageCode, Optional.empty(), im, IndexCategory.NEWS, cm);
	}

	@Override
	public DaoBase<ArticleRecord> createDao(Connection c) {
		return new NewsDaoFactory(c);
	}

	@Override
	public ItemViewTransform<ArticleRecord> createAdapter() {
		return new RecordDocumentMapper(this);
	}

	/**
	 * DateFormat instances are not thread-safe, so this ThreadLocal gives each thread its own
	 * copy.
	 */
	public static ThreadLocal<DateFormat> dateFormat = new ThreadLocalDateFormat();

}
