/*
 * Turns a news search hit into a News binding object; one stateless instance is shared through
 * NEWS_FACTORY.
 */
package com.lorlator.appl;

import com.lorlator.core.index.news.DIndexField;
import com.lorlator.core.index.news.NewsItem;
import com.lorlator.dao.binding.News;

/**
 * RecordFactory for news search results
 */
public final class NewsRecordFactory implements RecordFactory<DIndexField, News, NewsItem> {

	public static final RecordFactory<DIndexField, News, NewsItem> NEWS_FACTORY = new NewsRecordFactory();

	@Override
	public News create(ObjectResultPopulator<DIndexField, News, NewsItem> resultPopulator,
			String resourceKey, String identifier, String name, boolean archived, String languageCode,
			Integer anaId) {
		// Builds the News from the identifier, name, language code and archived flag; the
		// constructor takes the archived flag last.
		return new News(identifier, name, languageCode, archived);
	}

}
