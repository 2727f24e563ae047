/*
 * Turns a CatalogItem into a Solr input document or a Lucene document. The owning CatalogIndexer
 * first prepares the item, then each FieldName constant adds its own fields in enum order. Both
 * paths keep this prepare-then-populate order. The factory also names the FieldName fields that
 * hold the record id and the learning id.
 */
package com.lorlator.core.index;

import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.core.index.module.fulltext.FieldName;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

class CatalogDocumentFactory
  extends DocumentFactory<CatalogItem>
{
  final CatalogIndexer owner;
  
  CatalogDocumentFactory(CatalogIndexer owner)
  {
    this.owner = owner;
  }
  
  @Override
  public SolrInputDocument toSolrDocument(CatalogItem r)
  {
    int i = BaseIndexer.flowFlag();
    SolrInputDocument doc = new SolrInputDocument(new String[0]);
    int j = i;
    // prepare runs before any FieldName reads the item, so fields populated below see the prepared
    // state.
    this.owner.prepare(r);
    FieldName[] arrayOfFieldName;
    int m = (arrayOfFieldName = FieldName.values()).length;
    for (int k = 0; k < m; k++)
    {
      FieldName field = arrayOfFieldName[k];
      field.populate(r, doc);
      // The loop goes on to the next FieldName only while the flag read from
      // BaseIndexer.flowFlag() is zero.
      if (j != 0) {
        break;
      }
    }
    return doc;
  }
  
  @Override
  public Document toDocument(CatalogItem r, DirectoryTaxonomyWriter taxo)
    throws IOException
  {
    int i = BaseIndexer.flowFlag();
    Document doc = new Document();
    this.owner.prepare(r);
    FieldName[] arrayOfFieldName;
    int n = (arrayOfFieldName = FieldName.values()).length;
    int k = i;
    for (int m = 0; m < n; m++)
    {
      FieldName field = arrayOfFieldName[m];
      field.populate(r, doc);
      // Same rule as the Solr path: the next FieldName is reached only while the flowFlag value is
      // zero.
      if (k != 0) {
        break;
      }
    }
    return doc;
  }
  
  @Override
  public String getIdFieldName()
  {
    return FieldName.ID.fieldName();
  }
  
  @Override
  public String getLearningIdFieldName()
  {
    return FieldName.LEARNING_ID.fieldName();
  }
}
