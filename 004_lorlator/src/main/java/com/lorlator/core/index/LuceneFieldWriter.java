/*
 * Adds one field per call to a Lucene Document: the spec's created field, plus a sorted doc-values
 * copy of the lowercased value under pattern plus the field name. The name is then registered with
 * the spec.
 */
package com.lorlator.core.index;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.util.BytesRef;

final class LuceneFieldWriter
  implements FieldWriter
{
  private static final String pattern = "".intern();
  final Document doc;
  
  LuceneFieldWriter(Document doc)
  {
    this.doc = doc;
  }
  
  @Override
  public void addField(FieldSpec<?> spec, String val, String title)
  {
    Field field = spec.createField(new String[] { val, title });
    this.doc.add(field);
    this.doc.add(new SortedDocValuesField(pattern + field.name(), new BytesRef(val.toLowerCase())));
    spec.registerField(field.name());
  }
}
