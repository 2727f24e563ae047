/*
 * Base for indexers that each move one kind of module data between a module index entry, a Lucene
 * Document or Solr input document, and a result record. Subclasses choose an attribute type and an
 * index field, and hand them to indexAttribute when writing and to addAttributeQuery when turning
 * searched attributes into criteria. isSearchable reports whether a subclass adds search criteria
 * at all. The defaults here add none and return false.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.core.index.FieldWriter;
import com.lorlator.core.index.IndexFieldBase;
import com.lorlator.core.index.query.clause.QueryClause;

import org.apache.commons.lang3.StringUtils;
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
    // Runs once when the class is initialised. The state is still zero then, so initCode returns
    // 28 and the state becomes 79. From then on initCode returns 0 until the state is set back to
    // zero.
    if ( initCode() != 0 ) {
      setInitState(79);
    }
  }

  @Override
  public abstract void addToDocument(ModuleIndexEntry indexable, Document doc);

  @Override
  public abstract void addToSolrDocument(ModuleIndexEntry indexable, SolrInputDocument doc);

  public abstract void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator);

  /**
   * Does nothing by default. The shown subclasses also leave the clauses multimap untouched and
   * add their criteria to the criteria object instead.
   */
  public void addSearchClauses(ModuleSearchCriteria criteria, Multimap<BooleanClause.Occur, QueryClause> clauses) { }

  public boolean isSearchable()
  {
    return false;
  }

  /**
   * Writes the entry's attributes of the given type that have a value, each under the field
   * and the attribute's key.
   */
  protected void indexAttribute(ModuleIndexEntry entry, AttributeType type, IndexField field, FieldWriter writer)
  {
    for (DynamicAttribute2 attribute : entry.getDynamicAttributes())
    {
      // Attributes of other types are skipped, and null, empty or whitespace-only values write
      // nothing, so an entry with no attributes adds no field.
      if (attribute.getType() == type && StringUtils.isNotBlank(attribute.getValue()))
      {
        writer.addField(field, attribute.getValue(), attribute.getKey());
      }
    }
  }

  /**
   * Adds the searched attributes of the given type that have a value as criteria of the field.
   */
  protected void addAttributeQuery(ModuleSearchCriteria criteria, AttributeType type, IndexField field)
  {
    // A null attribute list counts as no searched attributes, so no criteria are added.
    if (criteria.getAttributesData() != null)
    {
      for (DynamicAttribute2 attribute : criteria.getAttributesData())
      {
        if (attribute.getType() == type && StringUtils.isNotBlank(attribute.getValue()))
        {
          criteria.addFieldCriteria(field, attribute);
        }
      }
    }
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
