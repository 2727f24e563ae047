package com.lorlator.appl;

import com.lorlator.core.index.module.hit.CatalogField;
import com.lorlator.core.index.module.hit.CatalogSearchHit;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * Attribute applier for {@link CatalogSearchHit} results, read through {@link CatalogField} fields.
 */
public class ModuleAttributeReader extends AttributeApplier<CatalogField, CatalogSearchHit> {

    public ModuleAttributeReader (Document doc) {
		super(doc);
	}

    public ModuleAttributeReader (SolrDocument doc) {
    	super(doc);
    }

	
	
}
