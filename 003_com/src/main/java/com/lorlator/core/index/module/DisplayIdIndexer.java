/*
 * Indexes the owner name under DISPLAY_LID, and filters and reads the display id through that
 * field. Lucene gets three variants for a non-blank name, while Solr gets the value and a
 * lowercased copy. populateResult copies the indexed value into the result's display id.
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

public class DisplayIdIndexer extends SearchFieldModule {
  @Override
  public void populateResult(LearningObjectSearchResult result,
                             ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,
                             LearningObject object) {
    result.setDisplayId(populator.getValue(IndexField.DISPLAY_LID));
  }

  @Override
  public void addRequestCriteria(LearningObjectSearchRequest request, Multimap<BooleanClause.Occur, QueryClause> criteria) {
    String lid = request.getDisplayId();

    // A blank or null display id adds no criterion.
    if (StringUtils.isNotBlank(lid)) {
      request.addFieldCriteria(IndexField.DISPLAY_LID, lid);
    }
  }

  @Override
  public void write(IndexedLearningObject doc, Document document) {
    if (StringUtils.isNotBlank(doc.getOwnerName())) {
      // The same name goes to three DISPLAY_LID variants (plain, keyword and lowercase), so a
      // blank name adds none of them.
      document.add(IndexField.DISPLAY_LID.field(new String[]{doc.getOwnerName()}));
      document.add(IndexField.DISPLAY_LID.keywordField(doc.getOwnerName()));
      document.add(IndexField.DISPLAY_LID.lowercaseField(doc.getOwnerName()));
    }
  }

  @Override
  public void write(IndexedLearningObject doc, SolrInputDocument document) {
    // Unlike the Lucene path there is no blank check here: a null name is passed through, and
    // StringUtils.lowerCase(null) returns null.
    document.addField(IndexField.DISPLAY_LID.fieldName(), doc.getOwnerName());
    document.addField(IndexField.DISPLAY_LID.lowercaseFieldName(), StringUtils.lowerCase(doc.getOwnerName()));
  }
}
