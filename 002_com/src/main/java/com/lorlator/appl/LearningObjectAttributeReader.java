package com.lorlator.appl;

import com.lorlator.core.index.module.fields.FieldKey;
import com.lorlator.core.index.module.fields.SearchHit;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * Attribute applier for {@link SearchHit} results, read through {@link FieldKey} fields.
 */
public class LearningObjectAttributeReader extends AttributeApplier<FieldKey , SearchHit> {

    public LearningObjectAttributeReader(Document doc) {
		super(doc);
	}

    public LearningObjectAttributeReader(SolrDocument doc) {
    	super(doc);
    }

	
	
}
