/*
 * Writes a job profile value's sanitized description into a Lucene document, once under the plain
 * field and once under a field tied to the value's locale tag.
 */
package com.lorlator.core.index.field;

import com.lorlator.dao.binding.JobProfile2;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;

class DescriptionDocumentWriter implements ProfileValueWriter {

  final Document doc;
  final DescriptionField field;

  DescriptionDocumentWriter(DescriptionField field, Document doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(JobProfileItem profile, JobProfile2 value) {
    // Blank or empty descriptions add no fields at all, rather than empty ones.
    if (StringUtils.isNotBlank(value.getDescription())) {
      // Escaping happens once, and the same text feeds all four fields.
      String sanitizedValue = DescriptionField.sanitizeValue(field, value.getDescription());
      doc.add(field.getIndexField().tokenField(new String[]{sanitizedValue}));
      doc.add(field.getIndexField().valueField(sanitizedValue));
      // The localized pair lets searches be limited to one locale tag.
      doc.add(field.getIndexField().localizedTokenField(value.getLocaleTag(), new String[]{sanitizedValue}));
      doc.add(field.getIndexField().localizedValueField(value.getLocaleTag(), sanitizedValue));
    }
  }

}
