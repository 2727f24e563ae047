package com.lorlator.appl;

import com.lorlator.core.index.forum.ForumField;
import com.lorlator.core.index.forum.ForumResult;
import com.lorlator.dao.binders.ForumItem;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * Attribute applier for {@link ForumResult} results, whose fields bind through a
 * {@link ForumItem}.
 */
public class DefinitionAttributeReader extends GenericAttributeApplier<ForumField, ForumItem, ForumResult> {

    public DefinitionAttributeReader(Document doc) {
		super(doc);
	}

    public DefinitionAttributeReader(SolrDocument doc) {
    	super(doc);
    }
	
	
	
}
