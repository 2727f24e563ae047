/*
 * Indexes a non-blank status text both as entered in IndexField.STATUS and lowercased in its lower
 * field, for Lucene and Solr, and exposes the field name through NamedFieldIndexer. On read-back,
 * the stored STATUS text is parsed as an integer code, mapped to a UserStatus by
 * UserStatus.fromCode and set as the record's account.
 */
package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.PopulateContext;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class StatusField implements UserFieldIndexer, NamedFieldIndexer
{

  @Override
  public void addToDocument(User doc, Document pDoc)
  {
    if (StringUtils.isNotBlank(doc.getStatus()))
    {
      pDoc.add(IndexField.STATUS.createField(new String[] { doc.getStatus() }));
      // Lowercasing uses the JVM default locale. Digits are unchanged, so a numeric code such as
      // "2" gives the same text in both fields.
      pDoc.add(IndexField.STATUS.createLowerField(doc.getStatus()
                                                     .toLowerCase()));
    }
  }

  @Override
  public void addToSolrDocument(User doc, SolrInputDocument pDoc)
  {
    if (StringUtils.isNotBlank(doc.getStatus()))
    {
      pDoc.addField(IndexField.STATUS.getFieldName(), doc.getStatus());
      pDoc.addField(IndexField.STATUS.getLowerFieldName(),
                    doc.getStatus().toLowerCase());
    }
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
    String accountCode = resultPopulator.getFieldValue(IndexField.STATUS);
    // A blank or missing value leaves the account unset. A non-numeric value makes
    // Integer.parseInt throw NumberFormatException.
    if (StringUtils.isNotBlank(accountCode))
    {
      user.setAccount(UserStatus.fromCode(Integer.parseInt(accountCode)));
    }
  }

  @Override
  public String getFieldName()
  {
    return IndexField.STATUS.getFieldName();
  }
}
