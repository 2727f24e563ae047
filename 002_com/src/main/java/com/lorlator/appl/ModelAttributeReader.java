package com.lorlator.appl;

import com.lorlator.core.index.competency.TextField;
import com.lorlator.core.index.competency.TextResult;
import com.lorlator.dao.binders.CompetencyItem;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * Attribute applier for {@link TextResult} results, whose fields bind through a
 * {@link CompetencyItem}.
 */
public class ModelAttributeReader extends GenericAttributeApplier<TextField, CompetencyItem, TextResult> {

    public ModelAttributeReader(Document doc) {
		super(doc);
	}

    public ModelAttributeReader(SolrDocument doc) {
    	super(doc);
    }

	
}
