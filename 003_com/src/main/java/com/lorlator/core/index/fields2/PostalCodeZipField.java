/*
 * Indexes a non-blank postal or zip code into IndexField.POSTAL_CODE_ZIP for Lucene or Solr, and
 * copies the stored value back onto the user record, trimmed and never null.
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

public class PostalCodeZipField implements UserFieldIndexer
{
  @Override
  public void addToDocument(User doc, Document pDoc)
  {
    // Null, empty and whitespace-only codes write no field. Other values are stored untrimmed, in
    // their original case.
    if (StringUtils.isNotBlank(doc.getPostalCodeZip()))
    {
      pDoc.add(IndexField.POSTAL_CODE_ZIP.createField(new String[] { doc.getPostalCodeZip() }));
    }
  }

  @Override
  public void addToSolrDocument(User doc, SolrInputDocument pDoc)
  {
    if (StringUtils.isNotBlank(doc.getPostalCodeZip()))
    {
      pDoc.addField(IndexField.POSTAL_CODE_ZIP.getFieldName(),
                    doc.getPostalCodeZip());
    }
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
    // A missing code reads back as "" rather than null, because of stripToEmpty.
    user.setPostalCodeZip(StringUtils.stripToEmpty(resultPopulator.getFieldValue(IndexField.POSTAL_CODE_ZIP)));
  }

}
