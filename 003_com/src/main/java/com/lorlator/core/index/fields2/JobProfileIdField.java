/*
 * Indexes each of a user's job profile ids under IndexField.JOB_PROFILE_ID, in either a Lucene
 * Document or a Solr input document, and registers that field as a multi-valued facet.
 * configureFacets maps the facet dimension named by getFieldName to the JOB_PROFILE_ID index field
 * name, so facet data for that dimension is kept in that field. addQueryClauses adds a hit on the
 * same field using the raw query text. populateUser leaves the record unchanged, so ids are not
 * read back into results here.
 */
package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.PopulateContext;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.appl.user.search.UserSearchQuery;
import com.lorlator.core.index.FacetConfigurable;
import com.lorlator.core.index.FacetMode;
import com.lorlator.core.index.query.clause.QueryClause;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class JobProfileIdField implements FacetConfigurable, UserFieldIndexer
{
  @Override
  public void addToDocument(final User doc, final Document pDoc)
  {
    String[] fieldNames = IndexField.fieldNames();
    // A null id collection adds nothing, and an empty one adds nothing because the loop body never
    // runs.
    if (doc.getJobProfileIds() != null)
    {
      for (String jid : doc.getJobProfileIds())
      {
        // Each id becomes its own single-value field. A user with ids a and b gets two
        // JOB_PROFILE_ID fields, which is what the multi-valued facet mode expects.
        pDoc.add(IndexField.JOB_PROFILE_ID.createField(new String[] { jid }));

        if (fieldNames == null)
        {
          break;
        }
      }
    }
  }

  @Override
  public void addToSolrDocument(final User doc, final SolrInputDocument pDoc)
  {
    String[] fieldNames = IndexField.fieldNames();
    if (doc.getJobProfileIds() != null)
    {
      for (String jid : doc.getJobProfileIds())
      {
        // The Solr path uses the facet field name from getFieldName and adds one value per id.
        pDoc.addField(getFieldName(), jid);
        if (fieldNames == null)
        {
          break;
        }
      }
    }
  }

  @Override
  public void configureFacets(FacetsConfig config)
  {
    // The interface's own configuration runs first, and then the index field name for this
    // dimension is set on top of it.
    FacetConfigurable.super.configureFacets(config);

    config.setIndexFieldName(getFieldName(),
                             IndexField.JOB_PROFILE_ID.getFieldName());
  }

  @Override
  public FacetMode getFacetType()
  {
    return FacetMode.MUTLI_VALUED;
  }

  @Override
  public String getFieldName()
  {
    return IndexField.JOB_PROFILE_ID.getNameSupplier().get();
  }

  @Override
  public void addQueryClauses(UserSearchQuery query,
                              Multimap<Occur, QueryClause> clauses)
  {
    // The clauses multimap is not touched. The hit is recorded on the query object instead.
    query.addHit(IndexField.JOB_PROFILE_ID, query.getQueryText());
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {}

}
