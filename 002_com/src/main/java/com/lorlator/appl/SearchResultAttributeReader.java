/*
 * Reads a Lucene or Solr document into LearningObjectSearchResult objects. Its LearningObjectField
 * fields apply through a CourseLabel binder when applyAll from GenericAttributeApplier is called.
 */
package com.lorlator.appl;

import com.lorlator.core.index.module.LearningObjectField;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.dao.binders.CourseLabel;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * Attribute applier for {@link LearningObjectSearchResult} results, whose fields
 * bind through a {@link CourseLabel}.
 */
public class SearchResultAttributeReader extends GenericAttributeApplier<LearningObjectField, CourseLabel, LearningObjectSearchResult> {

    /**
     * Public, unlike the protected base constructors, so callers create this reader directly.
     */
    public SearchResultAttributeReader(Document doc) {
		super(doc);
	}
    
    public SearchResultAttributeReader(SolrDocument doc) {
    	super(doc);
    }
	
    
}
