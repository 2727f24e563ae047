/*
 * Handles a job profile's description for indexing, result filling, query building and
 * highlighting. Writing is passed to DescriptionDocumentWriter or DescriptionSolrWriter through
 * the inherited writeBundles, and both call back into sanitizeValue. Results prefer a loaded
 * profile's description over the stored index value.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.JobProfile2;
import com.lorlator.text.TextEscaper;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.solr.common.SolrInputDocument;

public class DescriptionField extends JobProfileIndexField {
  
  @Override
  public void applyToResult(CIndexResult result, ObjectResultPopulator<CIndexField, JobProfile2, CIndexResult> populator, JobProfile2 profile) {
    // With no profile loaded, the stored index value is used. Otherwise the profile's own
    // description wins.
    result.setDescription(profile == null ? populator.getFieldValue(getIndexField()) : profile.getDescription());
  }

  @Override
  protected CIndexField getIndexField() {
    return CIndexField.DESCRIPTION;
  }

  @Override
  public void addToDocument(JobProfileItem profile, Document doc) {
    writeBundles(profile, new DescriptionDocumentWriter(this, doc));
  }

  @Override
  public void addToSolrDocument(JobProfileItem profile, SolrInputDocument doc) {
    writeBundles(profile, new DescriptionSolrWriter(this, doc));
  }

  /**
   * Every indexed description passes through TextEscaper before it reaches any document.
   */
  private String sanitize(String value) {
    return TextEscaper.escape(value);
  }
  
  @Override
  public boolean matches(JobProfile2 profile, String text, Highlighter highlighter, String locale) {
    // Highlighting is checked against the profile's description in the given locale, not against
    // the text argument.
    return matches(highlighter, profile.getDescription(), locale);
  }

  @Override
  public void applyToQuery(JobProfile2 query, ObjectResultPopulator<CIndexField, JobProfile2, CIndexResult> populator, String locale) {
    // Reads the locale-specific stored value into the query profile.
    query.setDescription(populator.getFieldValue(getIndexField(), locale));
  }
  
  @Override
  public boolean requiresHighlight() {
    return true;
  }

  /**
   * Lets writers in the same package reach the private sanitize method through a field instance.
   */
  static String sanitizeValue(DescriptionField field, String value) {
    return field.sanitize(value);
  }
  
}
