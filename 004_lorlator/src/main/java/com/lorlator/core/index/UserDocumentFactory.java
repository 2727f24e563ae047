/*
 * Turns a UserRecord into a Solr input document or a Lucene document by letting each IndexField
 * constant populate it in enum order. Only the Lucene path passes its result through the owner's
 * facetsConfig and the taxonomy writer. The factory also supplies a CjkAnalyzer and names
 * IndexField.ID as the id field.
 */
package com.lorlator.core.index;

import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.analysis.CjkAnalyzer;
import com.lorlator.core.index.user.IndexField;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

class UserDocumentFactory
  extends DocumentFactory<UserRecord>
{
  final UserIndex owner;
  
  UserDocumentFactory(UserIndex owner)
  {
    this.owner = owner;
  }
  
  @Override
  public SolrInputDocument toSolrDocument(UserRecord info)
  {
    SolrInputDocument doc = new SolrInputDocument(new String[0]);
    int b = BaseIndexer.flowFlag();
    IndexField[] arrayOfIndexField;
    int i1 = (arrayOfIndexField = IndexField.values()).length;
    for (int i = 0; i < i1; i++)
    {
      IndexField field = arrayOfIndexField[i];
      field.populate(info, doc);
      // The loop goes on to the next IndexField only while the flowFlag value is zero.
      if (b != 0) {
        break;
      }
    }
    return doc;
  }
  
  @Override
  public Document toDocument(UserRecord info, DirectoryTaxonomyWriter taxo)
    throws IOException
  {
    // This path uses loopFlag, and the loop goes on only while that value is nonzero, the reverse
    // test of toSolrDocument.
    int i = BaseIndexer.loopFlag();
    Document doc = new Document();
    IndexField[] arrayOfIndexField;
    int j = (arrayOfIndexField = IndexField.values()).length;
    for (int k = 0; k < j; k++)
    {
      IndexField field = arrayOfIndexField[k];
      field.populate(info, doc);
      if (i == 0) {
        break;
      }
    }
    // FacetsConfig.build returns a new Document with facet fields translated and their ordinals
    // written to taxo, so the returned document, not doc, is the one to index.
    return this.owner.facetsConfig.build(taxo, doc);
  }
  
  @Override
  public Analyzer createAnalyzer()
  {
    return new CjkAnalyzer();
  }
  
  @Override
  public String getIdFieldName()
  {
    return IndexField.ID.fieldName();
  }
}
