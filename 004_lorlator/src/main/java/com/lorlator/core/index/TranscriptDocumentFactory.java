package com.lorlator.core.index;

import com.lorlator.core.index.analysis.CjkAnalyzer;
import com.lorlator.core.index.field2.IndexDocumentSource;
import com.lorlator.core.index.field2.SearchField;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

class TranscriptDocumentFactory
  extends DocumentFactory<IndexDocumentSource>
{
  final TranscriptIndexer owner;
  
  TranscriptDocumentFactory(TranscriptIndexer owner)
  {
    this.owner = owner;
  }
  
  @Override
  public SolrInputDocument toSolrDocument(IndexDocumentSource command)
  {
    int i = BaseIndexer.flowFlag();
    SolrInputDocument sid = new SolrInputDocument(new String[0]);
    int j = i;
    SearchField[] arrayOfSearchField;
    int k = (arrayOfSearchField = SearchField.values()).length;
    for (int m = 0; m < k; m++)
    {
      SearchField field = arrayOfSearchField[m];
      field.populate(command, sid);
      // The loop goes on to the next SearchField only while the flowFlag value is zero.
      if (j != 0) {
        break;
      }
    }
    return sid;
  }
  
  @Override
  public Document toDocument(IndexDocumentSource command, DirectoryTaxonomyWriter taxo)
    throws IOException
  {
    Document doc = new Document();
    int b = BaseIndexer.flowFlag();
    SearchField[] arrayOfSearchField;
    int k = (arrayOfSearchField = SearchField.values()).length;
    int i = b;
    for (int m = 0; m < k; m++)
    {
      SearchField field = arrayOfSearchField[m];
      field.populate(command, doc);
      // Same rule as the Solr path: the next SearchField is reached only while the flowFlag value
      // is zero.
      if (i != 0) {
        break;
      }
    }
    return doc;
  }
  
  @Override
  public Analyzer createAnalyzer()
  {
    // Built with the no-argument constructor, unlike the CjkAnalyzer(true) that FieldQueryBuilder
    // uses for query parsing.
    return new CjkAnalyzer();
  }
  
  @Override
  public String getIdFieldName()
  {
    return SearchField.TRANSCRIPT_ID.fieldName();
  }
}
