/*
 * Lucene writer for BundleIdField: for each language record it is handed, it adds the record's
 * bundle id under a field name localized by that record's language tag.
 */
package com.lorlator.core.index.fields;

import com.lorlator.dao.binding.Competency;

import org.apache.lucene.document.Document;

class LuceneBundleIdWriter implements FieldWriter {

	/**
	 * field() is protected in IndexField; the writer reaches it through owner because both classes
	 * share this package.
	 */
	final BundleIdField owner;

	final Document document;

	LuceneBundleIdWriter(BundleIdField owner, Document document) {
		this.owner = owner;
		this.document = document;
	}

	@Override
	public void write(IndexedCompetency entity, Competency record) {
		this.document.add(this.owner.field().localizedIndexedField(record.getLanguageTag(), new String[] { record.getBundleId() }));
	}

}
