/*
 * Writes the primary-bundle field by passing conditional writers for Lucene or Solr to
 * writeBundles. Which language records produce a value is decided inside those writers.
 */
package com.lorlator.core.index.fields;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.Competency;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class PrimaryBundleField extends IndexField {

	@Override
	public void applyValue(CompetencyItem target, ObjectResultPopulator<BIndexField, Competency, CompetencyItem> populator, Competency record) {
		
	}

	@Override
	public void addToDocument(IndexedCompetency indexable, Document doc) {
		writeBundles(indexable, new LuceneConditionalWriter(this, doc));
	}

	@Override
	public void addToSolrDocument(IndexedCompetency indexable, SolrInputDocument doc) {
		writeBundles(indexable, new SolrConditionalWriter(this, doc));
	}

	@Override
	protected BIndexField field() {
		return BIndexField.PRIMARY_BUNDLE;
	}

}
