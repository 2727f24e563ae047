package com.lorlator.appl;

import com.lorlator.core.index.content.ContentField;
import com.lorlator.core.index.content.ContentResult;
import com.lorlator.dao.binders.ContentItem2;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * Attribute applier for {@link ContentResult} results, whose fields bind through a
 * {@link ContentItem2}.
 */
public class TemplateAttributeReader extends GenericAttributeApplier<ContentField, ContentItem2, ContentResult> {

    public TemplateAttributeReader(Document doc) {
		super(doc);
	}

    public TemplateAttributeReader(SolrDocument doc) {
    	super(doc);
    }

	
}
