/*
 * Turns an Article into a Solr input document or a Lucene document by letting each AttachmentIndex
 * constant populate it in enum order. Unlike CatalogDocumentFactory, neither path calls a
 * preparation step on its NewsIndex owner first. AttachmentIndex.ID supplies the id field name.
 */
package com.lorlator.core.index;

import com.lorlator.appl.article.Article;
import com.lorlator.core.index.news.AttachmentIndex;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

class SearchDocumentFactory
  extends DocumentFactory<Article>
{
  final NewsIndex owner;
  
  SearchDocumentFactory(NewsIndex owner)
  {
    this.owner = owner;
  }
  
  @Override
  public SolrInputDocument toSolrDocument(Article info)
  {
    int b = BaseIndexer.flowFlag();
    SolrInputDocument doc = new SolrInputDocument(new String[0]);
    int i = b;
    AttachmentIndex[] arrayOfAttachmentIndex;
    int j = (arrayOfAttachmentIndex = AttachmentIndex.values()).length;
    for (int i1 = 0; i1 < j; i1++)
    {
      AttachmentIndex index = arrayOfAttachmentIndex[i1];
      index.populate(info, doc);
      // The loop goes on to the next AttachmentIndex only while the flowFlag value is zero.
      if (i != 0) {
        break;
      }
    }
    return doc;
  }
  
  @Override
  public Document toDocument(Article info, DirectoryTaxonomyWriter taxo)
    throws IOException
  {
    Document doc = new Document();
    int b = BaseIndexer.flowFlag();
    AttachmentIndex[] arrayOfAttachmentIndex;
    int j = (arrayOfAttachmentIndex = AttachmentIndex.values()).length;
    int i = b;
    for (int i1 = 0; i1 < j; i1++)
    {
      AttachmentIndex index = arrayOfAttachmentIndex[i1];
      index.populate(info, doc);
      // Same rule as the Solr path: the next constant is reached only while the flowFlag value is
      // zero.
      if (i != 0) {
        break;
      }
    }
    return doc;
  }
  
  @Override
  public String getIdFieldName()
  {
    return AttachmentIndex.ID.fieldName();
  }
}
