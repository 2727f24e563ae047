package com.lorlator.appl;

import com.lorlator.core.index.fields.IndexRow;
import com.lorlator.core.index.fields.TranscriptField;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * Attribute applier for {@link IndexRow} results, read through {@link TranscriptField} fields.
 */
public class FileAttributeReader extends AttributeApplier<TranscriptField, IndexRow> {

    public FileAttributeReader(Document doc) {
		super(doc);
	}

    public FileAttributeReader(SolrDocument doc) {
    	super(doc);
    }
 
}
