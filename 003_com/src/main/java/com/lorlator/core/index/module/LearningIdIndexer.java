/*
 * Indexes the object id under LEARNING_ID, filters requests by a learning id, and copies the
 * indexed id back into results. Lucene gets extra case variants and a sort field, while Solr gets
 * only the original value.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.LearningObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public class LearningIdIndexer extends SearchFieldModule {
  @Override
  public void populateResult(LearningObjectSearchResult result,
                             ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,
                             LearningObject object) {
    result.setLearningId(populator.getValue(IndexField.LEARNING_ID));
  }

  @Override
  public void addRequestCriteria(LearningObjectSearchRequest request, Multimap<BooleanClause.Occur, QueryClause> criteria) {
    String lid = request.getLearningId();

    // A blank or null learning id adds no criterion.
    if (StringUtils.isNotBlank(lid)) {
      request.addFieldCriteria(IndexField.LEARNING_ID, lid);
    }
  }

  @Override
  public void write(IndexedLearningObject doc, Document document) {
    if (StringUtils.isNotBlank(doc.getObjectId())) {
      String title = doc.getObjectId();
      // The id is stored as given, lowercased and uppercased, so "Ab-12" yields "Ab-12", "ab-12"
      // and "AB-12" in the same field; the sort field uses the original form.
      document.add(IndexField.LEARNING_ID.field(new String[]{title}));
      document.add(IndexField.LEARNING_ID.field(new String[]{title.toLowerCase()}));
      document.add(IndexField.LEARNING_ID.field(new String[]{title.toUpperCase()}));
      document.add(IndexField.LEARNING_ID.sortField(title));
    }
  }

  @Override
  public void write(IndexedLearningObject doc, SolrInputDocument document) {
    if (StringUtils.isNotBlank(doc.getObjectId())) {
      String title = doc.getObjectId();
      // Solr receives one unchanged value, and blank ids are skipped as on the Lucene side.
      document.addField(IndexField.LEARNING_ID.fieldName(), title);
    }
  }
}
