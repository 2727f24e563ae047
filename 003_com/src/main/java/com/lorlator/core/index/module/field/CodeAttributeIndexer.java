/*
 * Copies the entry's keywords string into the CODE field of a Lucene or Solr document. On
 * read-back it puts the stored CODE value into the record's description. It keeps the base class's
 * empty search hook and non-searchable flag.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

/**
 * Indexes code attributes.
 */
public class CodeAttributeIndexer extends AttributeIndexer
{
  @Override
  public void addToDocument(ModuleIndexEntry indexable, Document doc)
  {
    String code = indexable.getKeywords();
    // Blank or null keywords add no field at all; the Solr path below follows the same rule.
    if(StringUtils.isNotBlank(code))
    {
      doc.add(IndexField.CODE.createField(code));
    }
  }

  @Override
  public void addToSolrDocument(ModuleIndexEntry indexable, SolrInputDocument doc)
  {
    String code = indexable.getKeywords();
    if(StringUtils.isNotBlank(code))
    {
      doc.addField(IndexField.CODE.getFieldName(), code);
    }
  }

  @Override
  public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator)
  {
    record.setDescription(populator.getFieldValue(IndexField.CODE));
  }
}
