/*
 * Routes date dynamic attributes through the shared base helpers under SESSION_ATTRIBUTE_DATE.
 * indexAttribute writes them to Lucene or Solr through a writer from IndexFieldWriterFactory, the
 * populator restores them into the record, and addAttributeQuery turns searched date attributes
 * into field criteria. Each value is written as the attribute's string, with no date parsing in
 * this class.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.core.index.IndexFieldWriterFactory;
import com.lorlator.core.index.query.clause.QueryClause;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

/**
 * Indexes Date attribute.
 */
public class DateAttributeIndexer extends AttributeIndexer
{
  @Override
  public void addToDocument(ModuleIndexEntry indexable, Document doc)
  {
    indexAttribute(indexable, AttributeType.DATE, IndexField.SESSION_ATTRIBUTE_DATE,
      IndexFieldWriterFactory.forDocument(doc));
  }

  @Override
  public void addToSolrDocument(ModuleIndexEntry indexable, SolrInputDocument doc)
  {
    indexAttribute(indexable, AttributeType.DATE, IndexField.SESSION_ATTRIBUTE_DATE,
      IndexFieldWriterFactory.forSolrDocument(doc));
  }

  @Override
  public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator)
  {
    populator.populateDynamicAttributes(record, AttributeType.DATE, IndexField.SESSION_ATTRIBUTE_DATE);
  }

  @Override
  public void addSearchClauses(ModuleSearchCriteria criteria, Multimap<BooleanClause.Occur, QueryClause> clauses)
  {
    // Ignores the clauses multimap; only searched DATE attributes with a non-blank value become
    // criteria on the criteria object.
    addAttributeQuery(criteria, AttributeType.DATE, IndexField.SESSION_ATTRIBUTE_DATE);
  }


  @Override
  public boolean isSearchable()
  {
    return true;
  }
}
