/*
 * Reads attribute values from a Lucene Document, finding each field by the key's name with an
 * optional language suffix appended. Every field whose name starts with the key's name becomes a
 * dynamic attribute keyed by the rest of its name.
 */
package com.lorlator.appl;

import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.core.index.FieldDef;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;

class DocumentAttributeSource <T extends FieldDef<?>, S extends IndexResult> extends AttributeReader<T, S> {

  protected final Document document;

  protected DocumentAttributeSource(Document document) {
    this.document = document;
  }

  @Override
  public String getValue(T key, String lang) {
    // A null or blank language strips to empty, so the bare key name is read, and a missing field
    // comes back as an empty string.
    return StringUtils.stripToEmpty(document.get(key.getName() + StringUtils.stripToEmpty(lang)));
  }

  @Override
  public String getValue(T key) {
    return getValue(key, null);
  }

  @Override
  public String[] getValues(T key, String lang) {
    return ArrayUtils.nullToEmpty(document.getValues(key.getName() + StringUtils.stripToEmpty(lang)));
  }

  @Override
  public String[] getValues(T key) {
    return getValues(key, null);
  }

  @Override
  public void collectAttributes(Map<String, DynamicAttribute2> dynamicAttributes, AttributeSet set, T key) {
    for (IndexableField field : document.getFields()) {
      if (!field.name().startsWith(key.getName())) {
        continue;
      }
      // For key name "attr_", a field "attr_color" yields attribute "color", and a field named
      // exactly "attr_" yields an empty key. A later field with the same name replaces the earlier
      // map entry.
      String attrKey = field.name().substring(key.getName().length());
      dynamicAttributes.put(attrKey, new DynamicAttribute2(attrKey, field.stringValue(), set));
    }

  }
}
