/*
 * Indexes a module's display name under the ID field, once as a regular field and once as an exact
 * field, and turns requested module ids into field criteria on the search wrapper. Modules with a
 * blank display name get neither field. Nothing is copied back into records from results.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.core.index.query.clause.QueryClause;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class IdField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		String title = course.getDisplayName();
		if (StringUtils.isNotBlank(title)) {
			// Two fields are added so the same name can be matched both through createField and
			// through createExactField.
			doc.add(IndexField.ID.createField(title));
			doc.add(IndexField.ID.createExactField(title));
		}
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		String title = course.getDisplayName();
		if (StringUtils.isNotBlank(title)) {
			sdoc.addField(IndexField.ID.getFieldName(), title);
			// Solr's exact field gets the lowercased name, so exact matches in Solr compare
			// against lowercase text; e.g. "Intro Course" is stored as "intro course".
			sdoc.addField(IndexField.ID.getExactFieldName(), StringUtils.lowerCase(title));
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		// no field mapping into ResultPopulator
	}

	@Override
	public void addSearchClauses(ModuleSearchCriteria wrapper, Multimap<Occur, QueryClause> multimap) {
		// An empty or null id collection adds no criteria; otherwise every requested id is
		// recorded on the wrapper against ID rather than added to the clause multimap.
		if (CollectionUtils.isNotEmpty(wrapper.getModuleIds())) {
			wrapper.addFieldCriteria(IndexField.ID, wrapper.getModuleIds());
		}
	}

}
