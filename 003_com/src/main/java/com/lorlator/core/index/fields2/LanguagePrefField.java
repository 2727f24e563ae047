/*
 * Copies a user's language preference into IndexField.LANGUAGE_PREF for Lucene or Solr when it is
 * not blank, and reads it back onto the user record. Through NamedFieldIndexer it also exposes
 * that field's name via getFieldName.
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

public class LanguagePrefField implements UserFieldIndexer, NamedFieldIndexer
{
  @Override
  public void addToDocument(User doc, Document pDoc)
  {
    // Null, empty and whitespace-only values write no field, so such users have no LANGUAGE_PREF
    // entry at all.
    if (StringUtils.isNotBlank(doc.getLanguagePref()))
    {
      pDoc.add(IndexField.LANGUAGE_PREF.createField(new String[] { doc.getLanguagePref() }));
    }
  }

  @Override
  public void addToSolrDocument(User doc, SolrInputDocument pDoc)
  {
    if (StringUtils.isNotBlank(doc.getLanguagePref()))
    {
      pDoc.addField(IndexField.LANGUAGE_PREF.getFieldName(),
                    doc.getLanguagePref());
    }
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
    // stripToEmpty trims the stored value and turns a missing one into an empty string, so the
    // record is never given null here.
    user.setLanguagePref(StringUtils.stripToEmpty(resultPopulator.getFieldValue(IndexField.LANGUAGE_PREF)));

  }

  @Override
  public String getFieldName()
  {
    return IndexField.LANGUAGE_PREF.getFieldName();
  }
}
