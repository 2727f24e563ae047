package com.lorlator.core.index.news;

import com.lorlator.core.index.ValueSink;
import com.lorlator.dao.binding.News;

public interface FieldWriter extends ValueSink<News, com.lorlator.appl.R.ArticleData2> {

}
