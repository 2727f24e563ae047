/*
 * Indexes a non-blank middle name under IndexField.MIDDLE_NAME and reads it back, trimmed and
 * never null, onto the user record. The Lucene path writes both a main field and a value field,
 * while the Solr path writes only the main field.
 */
package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.PopulateContext;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class MiddleNameField implements UserFieldIndexer
{
  @Override
  public void addToDocument(User doc, Document pDoc)
  {
    if (StringUtils.isNotBlank(doc.getMiddleName()))
    {
      pDoc.add(IndexField.MIDDLE_NAME.createField(new String[] { doc.getMiddleName() }));
      // The second, value field is added only on the Lucene path. addToSolrDocument writes just
      // the main field.
      pDoc.add(IndexField.MIDDLE_NAME.createValueField(doc.getMiddleName()));
    }
  }

  @Override
  public void addToSolrDocument(User doc, SolrInputDocument pDoc)
  {
    if (StringUtils.isNotBlank(doc.getMiddleName()))
    {
      pDoc.addField(IndexField.MIDDLE_NAME.getFieldName(), doc.getMiddleName());
    }
  }

  @Override
  public void populateUser(UserRecord record,
                           ResultPopulator<IndexField, UserRecord> populator,
                           Map<IndexField, Cache<String, String>> caches, PopulateContext r)
  {
    // A name that was never indexed comes back as "" because stripToEmpty maps a missing value to
    // an empty string.
    record.setMiddleName(StringUtils.stripToEmpty(populator.getFieldValue(IndexField.MIDDLE_NAME)));
  }

}
