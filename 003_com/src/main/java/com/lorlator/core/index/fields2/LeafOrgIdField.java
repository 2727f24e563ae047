/*
 * Indexes a non-blank leaf org id into IndexField.LEAF_ORG_ID for Lucene or Solr, and reads it
 * back onto the user record. Both add methods skip null, empty and whitespace-only ids.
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

public class LeafOrgIdField implements UserFieldIndexer
{
  @Override
  public void addToDocument(User doc, Document pDoc)
  {
    if (StringUtils.isNotBlank(doc.getLeafOrgId()))
    {
      // The id is indexed exactly as given, untrimmed. Trimming only happens when it is read back.
      pDoc.add(IndexField.LEAF_ORG_ID.createField(new String[] { doc.getLeafOrgId() }));
    }
  }

  @Override
  public void addToSolrDocument(User doc, SolrInputDocument pDoc)
  {
    if (StringUtils.isNotBlank(doc.getLeafOrgId()))
    {
      // This writes the same field name and value as the Lucene path, so both index back ends hold
      // the same content.
      pDoc.addField(IndexField.LEAF_ORG_ID.getFieldName(), doc.getLeafOrgId());
    }
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
    // The value read back is stored through setLeafOrgId; stripToEmpty turns a missing value into "".
    user.setLeafOrgId(StringUtils.stripToEmpty(resultPopulator.getFieldValue(IndexField.LEAF_ORG_ID)));
  }

}
