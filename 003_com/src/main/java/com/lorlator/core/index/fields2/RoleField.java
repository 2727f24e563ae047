/*
 * Indexes a non-blank role into IndexField.ROLE for Lucene or Solr, and reads the stored value
 * back onto the user record. Through NamedFieldIndexer it exposes that field name via
 * getFieldName.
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

public class RoleField implements UserFieldIndexer, NamedFieldIndexer
{
  @Override
  public void addToDocument(User doc, Document pDoc)
  {
    // Null, empty and whitespace-only roles write no field, so such users read back with whatever
    // getFieldValue returns for an absent field.
    if (StringUtils.isNotBlank(doc.getRole()))
    {
      pDoc.add(IndexField.ROLE.createField(new String[] { doc.getRole() }));
    }
  }

  @Override
  public void addToSolrDocument(User doc, SolrInputDocument pDoc)
  {
    if (StringUtils.isNotBlank(doc.getRole()))
    {
      // The role is stored untrimmed, in its original case, under the same field name that
      // getFieldName reports.
      pDoc.addField(IndexField.ROLE.getFieldName(), doc.getRole());
    }
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
    // the stored value is passed on as is, without turning null into an empty string
    user.setRole(resultPopulator.getFieldValue(IndexField.ROLE));

  }

  @Override
  public String getFieldName()
  {
    return IndexField.ROLE.getFieldName();
  }

}
