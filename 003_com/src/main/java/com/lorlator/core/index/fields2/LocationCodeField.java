/*
 * Indexes a non-blank location code into IndexField.LOCATION_CODE for Lucene or Solr, and copies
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

public class LocationCodeField implements UserFieldIndexer
{
  @Override
  public void addToDocument(User doc, Document pDoc)
  {
    // Null, empty and whitespace-only codes write no field, so a blank code is not indexed.
    if (StringUtils.isNotBlank(doc.getLocationCode()))
    {
      pDoc.add(IndexField.LOCATION_CODE.createField(new String[] { doc.getLocationCode() }));
    }
  }

  @Override
  public void addToSolrDocument(User doc, SolrInputDocument pDoc)
  {
    if (StringUtils.isNotBlank(doc.getLocationCode()))
    {
      pDoc.addField(IndexField.LOCATION_CODE.getFieldName(),
                    doc.getLocationCode());
    }
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
    // A user indexed without a code reads back as an empty string rather than null, because
    // stripToEmpty maps a missing value to "".
    user.setLocationCode(StringUtils.stripToEmpty(resultPopulator.getFieldValue(IndexField.LOCATION_CODE)));
  }

}
