/*
 * Specializes SearchResultFilter for DIndexField fields, News records and NewsItem results.
 */
package com.lorlator.appl;

import com.lorlator.core.index.news.DIndexField;
import com.lorlator.core.index.news.NewsItem;
import com.lorlator.dao.binding.News;

public class ResultFilterD extends SearchResultFilter<DIndexField,News,NewsItem> {

}
