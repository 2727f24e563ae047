/*
 * Configures the news index on IndexKeys with IndexType.NEWS and no hash version. It reads
 * ArticleData2 records through NewsDao and maps them with a ResourceDocumentMapper. It also
 * exposes the indexed NewsField list, title and content, and a per-thread date format.
 */
package com.lorlator.core.index;

import com.lorlator.appl.R.ArticleData2;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.dao.appl.RecordDao;
import com.lorlator.dao.appl.news.NewsDao;
import com.lorlator.dao.binding.NewsField;

import java.sql.Connection;
import java.text.DateFormat;
import java.util.Optional;

public class NewsIndex extends IndexKeys<ArticleData2> {

	public static final NewsField[] types = new NewsField[] {
			NewsField.TITLE, NewsField.CONTENT,
	};
	
	/**
	 * Holds one DateFormat per thread because DateFormat instances are not thread-safe; the static
	 * field itself is not final.
	 */
	public static ThreadLocal<DateFormat> dateFormat = new ThreadLocalDateFormat();
	
	NewsIndex(Info info, String version, Storage storage, ContextManager ctx) {
		super(info, version, Optional.empty(), storage, IndexType.NEWS, ctx);
	}

	@Override
	public RecordDao<ArticleData2> createDao(Connection con) {
		return new NewsDao(con);
	}

	@Override
	public DocumentMapper<ArticleData2> createView() {
		return new ResourceDocumentMapper(this);
	}
}
