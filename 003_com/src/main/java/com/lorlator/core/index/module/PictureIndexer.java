/*
 * Stores the object's region value in the PICTURE field for Lucene or Solr, and reads the indexed
 * PICTURE value back into the result's picture.
 */
package com.lorlator.core.index.module;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.LearningObject;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class PictureIndexer extends SearchFieldModule
{
  @Override
  public void populateResult(LearningObjectSearchResult result, ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator, LearningObject object)
  {
    result.setPicture(populator.getValue(IndexField.PICTURE));
  }

  @Override
  public void write(IndexedLearningObject doc, Document document)
  {
    // A null region writes nothing, but an empty string is still written.
    if (doc.getRegion() != null) {
      document.add(IndexField.PICTURE.field(new String[]{doc.getRegion()}));
    }
  }

  @Override
  public void write(IndexedLearningObject doc, SolrInputDocument document)
  {
    // Same null rule as the Lucene path.
    if (doc.getRegion() != null) {
      document.addField(IndexField.PICTURE.fieldName(), doc.getRegion());
    }
  }

}
