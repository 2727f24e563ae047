/*
 * Indexes a non-blank profile picture value into IndexField.PROFILE_PICT_URL for Lucene or Solr.
 * On read-back the stored text is trimmed and passed to the record's setDisplayPid.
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

public class ProfilePictUrlField implements UserFieldIndexer
{
  @Override
  public void addToDocument(User doc, Document pDoc)
  {
    // Null, empty and whitespace-only values write no field. Other values are stored exactly as
    // given.
    if (StringUtils.isNotBlank(doc.getProfilePictUrl()))
    {
      pDoc.add(IndexField.PROFILE_PICT_URL.createField(new String[] { doc.getProfilePictUrl() }));
    }
  }

  @Override
  public void addToSolrDocument(User doc, SolrInputDocument pDoc)
  {
    if (StringUtils.isNotBlank(doc.getProfilePictUrl()))
    {
      pDoc.addField(IndexField.PROFILE_PICT_URL.getFieldName(),
                    doc.getProfilePictUrl());
    }
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
    // stripToEmpty turns a missing value into "", so the setter always receives a non-null string.
    user.setDisplayPid(StringUtils.stripToEmpty(resultPopulator.getFieldValue(IndexField.PROFILE_PICT_URL)));
  }

}
