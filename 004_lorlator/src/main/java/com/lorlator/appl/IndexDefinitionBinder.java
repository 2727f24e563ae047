/*
 * Fixes GroupBinder's type parameters to attachment indexes, news content and news items, with
 * constructors for a Lucene Document or a Solr document.
 */
package com.lorlator.appl;

import com.lorlator.core.index.news.AttachmentIndex;
import com.lorlator.core.index.news.NewsItem;
import com.lorlator.dao.content.NewsContent;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class IndexDefinitionBinder extends GroupBinder<AttachmentIndex, NewsContent, NewsItem> {
	public IndexDefinitionBinder(Document doc) {
		super(doc);
	}

	public IndexDefinitionBinder(SolrDocument doc) {
		super(doc);
	}
	
}
