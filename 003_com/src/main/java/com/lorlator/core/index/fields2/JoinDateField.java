/*
 * Stores a user's join date in IndexField.JOIN_DATE as its epoch-millisecond count written in
 * decimal, for both Lucene and Solr documents. When a search result is populated, that text is
 * turned back into a Timestamp. A null date writes no field, and a blank stored value leaves the
 * record's join date unset.
 */
package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.PopulateContext;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class JoinDateField implements UserFieldIndexer
{
  @Override
  public void addToDocument(User doc, Document pDoc)
  {
    if (doc.getJoinDate() != null)
    {
      // For example, a date whose getTime is 1500000000000 is stored as the text "1500000000000".
      // populateUser parses exactly this form back.
      pDoc.add(IndexField.JOIN_DATE.createField(new String[] { String.valueOf(doc.getJoinDate()
                                                                                 .getTime()) }));
    }
  }

  @Override
  public void addToSolrDocument(User doc, SolrInputDocument pDoc)
  {
    if (doc.getJoinDate() != null)
    {
      pDoc.addField(IndexField.JOIN_DATE.getFieldName(),
                    String.valueOf(doc.getJoinDate().getTime()));
    }
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
    // Long.parseLong throws NumberFormatException when the stored text is not a plain integer, so
    // only text in the form the add methods write can be read back.
    if (StringUtils.isNotBlank(resultPopulator.getFieldValue(IndexField.JOIN_DATE)))
    {
      // The join date is written back through setJoinDate.
      user.setJoinDate(new Timestamp(Long.parseLong(resultPopulator.getFieldValue(IndexField.JOIN_DATE))));
    }
  }

}
