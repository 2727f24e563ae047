/*
 * Fixes the content writer's types to a News bundle and article data, so each field writer's write
 * receives both.
 */
package com.lorlator.core.index.news;

import com.lorlator.core.index.ContentWriter;
import com.lorlator.dao.binding.News;

public interface FieldWriter extends ContentWriter<News, com.lorlator.appl.R.ArticleData2> {

}
