package com.lorlator.core.index.field;

import com.lorlator.dao.binding.JobProfile2;

import org.apache.lucene.document.Document;

/**
 * Writes the language of the primary value, the first of the profile, as one stored term; the
 * other values add nothing.
 */
class PrimaryBundleDocumentWriter implements ProfileValueWriter {

  final Document doc;
  final PrimaryBundleField field;

  PrimaryBundleDocumentWriter(PrimaryBundleField field, Document doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(JobProfileItem profile, JobProfile2 value) {
    // Only the bundle at position 0 of the profile's list writes anything. A value not in the list
    // gives -1 and is skipped.
    if (profile.getLanguageBundles().indexOf(value) == 0) {
      doc.add(field.getIndexField().toLuceneField(new String[]{value.getLocaleTag()}));
    }
  }

}
