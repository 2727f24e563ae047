/*
 * Indexes a non-blank manager name twice, once as entered in IndexField.MANAGER_NAME and once
 * lowercased in its lower field, for both Lucene and Solr. The as-entered value is read back,
 * trimmed, onto the user record.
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

public class ManagerNameField implements UserFieldIndexer
{
  @Override
  public void addToDocument(User doc, Document pDoc)
  {
    if (StringUtils.isNotBlank(doc.getManagerName()))
    {
      pDoc.add(IndexField.MANAGER_NAME.createField(new String[] { doc.getManagerName() }));
      // The lowercased copy uses the JVM default locale. For example, "Ann Lee" is stored both as
      // "Ann Lee" and as "ann lee".
      pDoc.add(IndexField.MANAGER_NAME.createLowerField(doc.getManagerName().toLowerCase()));
    }
  }

  @Override
  public void addToSolrDocument(User doc, SolrInputDocument pDoc)
  {
    if (StringUtils.isNotBlank(doc.getManagerName()))
    {
      pDoc.addField(IndexField.MANAGER_NAME.getFieldName(),
                    doc.getManagerName());
      // The Solr path writes the same pair of fields as the Lucene path, so both back ends keep
      // the as-entered and the lowercased value.
      pDoc.addField(IndexField.MANAGER_NAME.getLowerFieldName(),
                    doc.getManagerName().toLowerCase());
    }
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
    // Only the as-entered field is read back. The lowercase copy never reaches the record.
    user.setManagerName(StringUtils.stripToEmpty(resultPopulator.getFieldValue(IndexField.MANAGER_NAME)));
  }
}
