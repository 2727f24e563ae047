/*
 * Writes a job profile value's bundle id into a Lucene document as a token field tied to that
 * value's locale tag.
 */
package com.lorlator.core.index.field;

import com.lorlator.dao.binding.JobProfile2;

import org.apache.lucene.document.Document;

class DocumentValueWriter implements ProfileValueWriter {

  final Document doc;
  final BundleIdIndexField field;
  
  DocumentValueWriter(BundleIdIndexField field, Document doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(JobProfileItem profile, JobProfile2 value) {
    // Only the localized token is added, with no plain or value field and no blank check.
    doc.add(field.getIndexField().localizedTokenField(value.getLocaleTag(), new String[]{value.getBundleId()}));
  }

}
