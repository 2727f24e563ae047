/*
 * Stores the item's description under the catalog name field in Lucene and Solr documents. It
 * reads that stored value back into the result's catalog name and does not use the JobProfile2
 * argument.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.JobProfile2;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class CatalogNameIndexField extends JobProfileIndexField {
	public CatalogNameIndexField() {
	}

	@Override
	public void applyToResult(CIndexResult result,
			ObjectResultPopulator<CIndexField, JobProfile2, CIndexResult> recordPopulator, JobProfile2 jobProfile2) {
		result.setCatalogName(recordPopulator.getFieldValue(this.getIndexField()));
	}

	@Override
	protected CIndexField getIndexField() {
		return CIndexField.CATALOG_NAME;
	}

	@Override
	public void addToDocument(JobProfileItem jobProfileItem, Document document) {
		// toLuceneField takes its values as a String array, so the single description is wrapped
		// in a one-element array.
		document.add(this.getIndexField().toLuceneField(new String[] { jobProfileItem.getDescription() }));
	}

	@Override
	public void addToSolrDocument(JobProfileItem ins, SolrInputDocument doc) {
		doc.addField(this.getIndexField().getFieldName(), ins.getDescription());
	}
}
