/*
 * Adds one field per call to a SolrInputDocument: the raw value under the spec's field name and
 * the lowercased value under pattern plus that name. The name is then registered with the spec.
 */
package com.lorlator.core.index;

import org.apache.lucene.document.Field;
import org.apache.solr.common.SolrInputDocument;

final class SolrFieldWriter
  implements FieldWriter
{
  private static final String pattern = "".intern();
  final SolrInputDocument doc;
  
  SolrFieldWriter(SolrInputDocument doc)
  {
    this.doc = doc;
  }
  
  @Override
  public void addField(FieldSpec<?> spec, String val, String title)
  {
    // The created Field is used here only for its name; the values written come from val.
    Field field = spec.createField(new String[] { val, title });
    this.doc.addField(field.name(), val);
    this.doc.addField(pattern + field.name(), val.toLowerCase());
    spec.registerField(field.name());
  }
}
