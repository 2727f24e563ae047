/*
 * Indexes a module entry's title into Lucene and Solr as a searchable field plus a sort field when
 * it is not blank. When results are read, the stored title is copied back into the candidate's
 * title.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class TitleField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		String title = moduleIndexEntry.getTitle(); 
        
		if (StringUtils.isNotBlank(title)) {
            document.add(IndexField.TITLE.toIndexable(title));
            // The sort field lets results be ordered by title, and it is added only when the
            // search field is.
            document.add(IndexField.TITLE.toSortField(title));
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord candidate,	ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {
		// Entries indexed without a title leave the result to whatever the populator returns for
		// an absent field.
		candidate.setTitle(resultPopulator.getFieldValue(IndexField.TITLE));
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		String title = moduleIndexEntry.getTitle(); 
        
		if (StringUtils.isNotBlank(title)) {
            document.addField(IndexField.TITLE.getSolrName(), title);
            // The Solr sort value is lowercased, so ordering ignores case. The search field keeps
            // the original text.
            document.addField(IndexField.TITLE.getSortName(), StringUtils.lowerCase(title));
		}
	}
}
