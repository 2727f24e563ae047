/*
 * Indexes a user's slash-separated organisation id path as a single-valued hierarchical facet
 * under IndexField.ORG_ID_PATH. The Lucene path passes the split segments to createField, while
 * the Solr path stores the list that FacetReader.prefixesOf builds from those segments.
 * configureFacets points the facet dimension named by getFieldName at the ORG_ID_PATH index field.
 * populateUser reads nothing back.
 */
package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.PopulateContext;
import com.lorlator.appl.search.core.FacetReader;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.FacetConfigurable;
import com.lorlator.core.index.FacetMode;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.solr.common.SolrInputDocument;

public class OrgIdPathField implements UserFieldIndexer, FacetConfigurable
{
  @Override
  @SuppressWarnings("deprecation")
  public void addToDocument(final User doc, final Document pDoc)
  {
    if (doc.getOrgIdPath() != null)
    {
      // split("/") drops trailing empty strings but keeps a leading one. So "/1/2" yields ["",
      // "1", "2"], while "1/2/" yields ["1", "2"].
      pDoc.add(IndexField.ORG_ID_PATH.createField(doc.getOrgIdPath().split("/")));
    }
  }

  @Override
  public void addToSolrDocument(final User doc, final SolrInputDocument pDoc)
  {
    if (StringUtils.isNotBlank(doc.getOrgIdPath()))
    {
      String[] path = doc.getOrgIdPath().split("/");
      // Each entry of the returned list becomes a separate value of the same Solr field.
      List<String> prefixes = FacetReader.prefixesOf(path);
      pDoc.addField(getFieldName(), prefixes);
    }
  }

  @Override
  public void configureFacets(FacetsConfig config)
  {
    FacetConfigurable.super.configureFacets(config);
    // The facet dimension named by getFieldName is mapped to the ORG_ID_PATH index field name, in
    // the same way as the other facet fields.
    config.setIndexFieldName(getFieldName(),
                             IndexField.ORG_ID_PATH.getFieldName());
  }

  @Override
  public FacetMode getFacetType()
  {
    return FacetMode.SINGLE_VALUED_HIERARCHICAL;
  }

  @Override
  public String getFieldName()
  {
    return IndexField.ORG_ID_PATH.getNameSupplier().get();
  }

  @Override
  public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
                           Map<IndexField, Cache<String, String>> buildCaches,
                           PopulateContext reference)
  {
  }

}
