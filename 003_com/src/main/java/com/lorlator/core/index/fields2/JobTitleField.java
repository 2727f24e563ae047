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

/**
 * Indexes the job title both as entered and lowercased; the lowercased copy serves
 * case-insensitive matching.
 */
public class JobTitleField implements UserFieldIndexer
{
  @Override
  public void addToDocument(final User doc, final Document pDoc)
  {
    // Blank or null titles add no field at all, and that also keeps toLowerCase from running on
    // null.
    if (StringUtils.isNotBlank(doc.getJobTitle()))
    {
      // index field must be of the exact same case as entered, and lowercased
      pDoc.add(IndexField.JOB_TITLE.createField(new String[] { doc.getJobTitle() }));
      // toLowerCase uses the default locale, so the lowercased form can differ between servers
      // with different locales.
      pDoc.add(IndexField.JOB_TITLE.createLowerField(doc.getJobTitle().toLowerCase()));
    }
  }

  @Override
  public void addToSolrDocument(final User doc, final SolrInputDocument pDoc)
  {
    if (StringUtils.isNotBlank(doc.getJobTitle()))
    {
      // index field must be of the exact same case as entered, and lowercased
      pDoc.addField(IndexField.JOB_TITLE.getFieldName(), doc.getJobTitle());
      pDoc.addField(IndexField.JOB_TITLE.getLowerFieldName(),
                    doc.getJobTitle().toLowerCase());
    }
  }


  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
    // doing this so that empty values are returned as empty strings always.
    user.setJobTitle(StringUtils.stripToEmpty(resultPopulator.getFieldValue(IndexField.JOB_TITLE)));
  }
}
