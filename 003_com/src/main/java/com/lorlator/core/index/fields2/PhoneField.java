/*
 * Indexes a non-blank phone value into IndexField.PHONE for Lucene or Solr, and copies it back
 * onto the user record, trimmed and never null.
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

public class PhoneField implements UserFieldIndexer
{
  @Override
  public void addToDocument(User doc, Document pDoc)
  {
    // The phone text is stored exactly as given. No normalising of digits or separators happens
    // here.
    if (StringUtils.isNotBlank(doc.getPhone()))
    {
      pDoc.add(IndexField.PHONE.createField(new String[] { doc.getPhone() }));
    }
  }

  @Override
  public void addToSolrDocument(User doc, SolrInputDocument pDoc)
  {
    if (StringUtils.isNotBlank(doc.getPhone()))
    {
      pDoc.addField(IndexField.PHONE.getFieldName(), doc.getPhone());
    }
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
    // A user indexed without a phone reads back as "" because stripToEmpty maps a missing value to
    // an empty string.
    user.setPhone(StringUtils.stripToEmpty(resultPopulator.getFieldValue(IndexField.PHONE)));
  }

}
