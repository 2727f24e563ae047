/*
 * Indexes a non-blank personal title into IndexField.PERSONAL_TITLE for Lucene or Solr, and copies
 * the stored value back onto the user record, trimmed and never null.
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

public class PersonalTitleField implements UserFieldIndexer
{
  @Override
  public void addToDocument(User doc, Document pDoc)
  {
    // Null, empty and whitespace-only titles write no field. The title is stored untrimmed, in its
    // original case.
    if (StringUtils.isNotBlank(doc.getPersonalTitle()))
    {
      pDoc.add(IndexField.PERSONAL_TITLE.createField(new String[] { doc.getPersonalTitle() }));
    }
  }

  @Override
  public void addToSolrDocument(User doc, SolrInputDocument pDoc)
  {
    if (StringUtils.isNotBlank(doc.getPersonalTitle()))
    {
      pDoc.addField(IndexField.PERSONAL_TITLE.getFieldName(),
                    doc.getPersonalTitle());
    }
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
    // A missing title reads back as "" rather than null, because of stripToEmpty.
    user.setPersonalTitle(StringUtils.stripToEmpty(resultPopulator.getFieldValue(IndexField.PERSONAL_TITLE)));
  }
}
