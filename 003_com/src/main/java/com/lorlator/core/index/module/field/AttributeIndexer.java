package com.lorlator.core.index.module.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.core.index.IndexFieldBase;
import com.lorlator.core.index.query.clause.QueryClause;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

/**
 * Abstract superclass of attribute column indexers.
 */
public abstract class AttributeIndexer extends IndexFieldBase<IndexField, ModuleIndexEntry, LearningObjectRecord>
{
  private static int initState;
  static {
    if ( initCode() != 0 ) {
      setInitState(79);
    }
  }

  @Override
  public abstract void indexDocument(ModuleIndexEntry indexable, Document doc);

  @Override
  public abstract void indexSolrDocument(ModuleIndexEntry indexable, SolrInputDocument doc);

  public abstract void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator);

  public void addSearchClauses(ModuleSearchCriteria criteria, Multimap<BooleanClause.Occur, QueryClause> clauses) { }

  public boolean isSearchable()
  {
    return false;
  }

  public static void setInitState(int state) {
    initState = state;
  }

  public static int getInitState() {
    return initState;
  }

  public static int initCode() {
    int mask = getInitState() == 0 ? 28 : 0;
    return mask;
  }
}
