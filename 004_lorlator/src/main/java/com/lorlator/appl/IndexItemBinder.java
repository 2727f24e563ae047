/*
 * Fixes GroupBinder's type parameters to item indexes, competency content and catalog entries,
 * with constructors for a Lucene Document or a Solr document.
 */
package com.lorlator.appl;

import com.lorlator.core.index.document.CatalogEntry;
import com.lorlator.core.index.document.ItemIndex;
import com.lorlator.dao.content.CompetencyContent;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class IndexItemBinder extends GroupBinder<ItemIndex, CompetencyContent, CatalogEntry>  {

	public IndexItemBinder(Document doc) {
		super(doc);
	}

	public IndexItemBinder(SolrDocument doc) {
		super(doc);
	}
}
