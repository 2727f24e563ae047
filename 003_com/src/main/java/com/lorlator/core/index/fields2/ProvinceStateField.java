/*
 * Indexes a non-blank province or state into IndexField.PROVINCE_STATE for Lucene or Solr. On
 * read-back the stored text is trimmed and passed to the record's setState.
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

public class ProvinceStateField implements UserFieldIndexer
{
  @Override
  public void addToDocument(User doc, Document pDoc)
  {
    // Null, empty and whitespace-only values write no field. Other values are stored untrimmed, in
    // their original case.
    if (StringUtils.isNotBlank(doc.getProvinceState()))
    {
      pDoc.add(IndexField.PROVINCE_STATE.createField(new String[] { doc.getProvinceState() }));
    }
  }

  @Override
  public void addToSolrDocument(User doc, SolrInputDocument pDoc)
  {
    if (StringUtils.isNotBlank(doc.getProvinceState()))
    {
      pDoc.addField(IndexField.PROVINCE_STATE.getFieldName(),
                    doc.getProvinceState());
    }
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
    // A missing value reads back as "" rather than null, because stripToEmpty maps it to an empty
    // string.
    user.setState(StringUtils.stripToEmpty(resultPopulator.getFieldValue(IndexField.PROVINCE_STATE)));
  }

}
