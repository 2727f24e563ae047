/*
 * Writes a user's public-activity flag into IndexField.PUBLIC_ACTIVITY as text from
 * Values.booleanToText, for Lucene and Solr. When the flag is null the field is still written,
 * using the text for true, so each indexed user carries this field. populateUser reads nothing
 * back.
 */
package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.PopulateContext;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.util.Values;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class PublicActivityField implements UserFieldIndexer
{
  @Override
  public void addToDocument(User doc, Document pDoc)
  {
    String[] fieldNames = IndexField.fieldNames();
    if (doc.getPublicActivity() != null)
    {
      // A non-null flag is converted with the same helper as the default, so true and false use
      // one text form across both back ends.
      pDoc.add(IndexField.PUBLIC_ACTIVITY.createField(new String[] { Values.booleanToText(doc.getPublicActivity()) }));

      if (fieldNames != null)
        return;
    }
    // A null flag reaches this line and is indexed as true.
    pDoc.add(IndexField.PUBLIC_ACTIVITY.createField(new String[] { Values.booleanToText(true) }));
  }

  @Override
  public void addToSolrDocument(User doc, SolrInputDocument pDoc)
  {
    String[] fieldNames = IndexField.fieldNames();
    if (doc.getPublicActivity() != null)
    {
      pDoc.addField(IndexField.PUBLIC_ACTIVITY.getFieldName(),
                    Values.booleanToText(doc.getPublicActivity()));

      if (fieldNames != null)
        return;
    }
    // As on the Lucene path, a null flag reaches this line and is indexed as true.
    pDoc.addField(IndexField.PUBLIC_ACTIVITY.getFieldName(),
                  Values.booleanToText(true));
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
  }

}
