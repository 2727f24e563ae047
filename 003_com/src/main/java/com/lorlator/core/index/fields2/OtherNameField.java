/*
 * Indexes a non-blank other name under IndexField.OTHER_NAME. The Lucene path writes a main field
 * and a value field, while the Solr path writes only the main field. On read-back the stored
 * OTHER_NAME text is trimmed and passed to the record's setSuffix.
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

public class OtherNameField implements UserFieldIndexer
{
  @Override
  public void addToDocument(User doc, Document pDoc)
  {
    if (StringUtils.isNotBlank(doc.getOtherName()))
    {
      pDoc.add(IndexField.OTHER_NAME.createField(new String[] { doc.getOtherName() }));
      // The value field is added only on the Lucene path. addToSolrDocument writes just the main
      // field.
      pDoc.add(IndexField.OTHER_NAME.createValueField(doc.getOtherName()));
    }
  }

  @Override
  public void addToSolrDocument(User doc, SolrInputDocument pDoc)
  {
    if (StringUtils.isNotBlank(doc.getOtherName()))
    {
      pDoc.addField(IndexField.OTHER_NAME.getFieldName(), doc.getOtherName());
    }
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
    // stripToEmpty turns a missing value into "", so the setter always receives a non-null string.
    user.setSuffix(StringUtils.stripToEmpty(resultPopulator.getFieldValue(IndexField.OTHER_NAME)));
  }

}
