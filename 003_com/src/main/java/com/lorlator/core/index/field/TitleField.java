/*
 * Handles a job profile's title for indexing, result filling, query building and highlighting.
 * Writes go through TitleFieldDocumentWriter or TitleFieldSolrWriter via the inherited
 * writeBundles. Results prefer a loaded profile's title, and queries read the locale-specific
 * stored value.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.JobProfile2;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.solr.common.SolrInputDocument;

public class TitleField extends JobProfileIndexField {

  @Override
  public void applyToResult(CIndexResult item, ObjectResultPopulator<CIndexField, JobProfile2, CIndexResult> populator, JobProfile2 profile) {
    // With no profile loaded, the stored index value fills the title. Otherwise the profile's
    // title is used.
    item.setTitle(profile == null ? populator.getFieldValue(getIndexField()) : profile.getTitle());
  }

  @Override
  protected CIndexField getIndexField() {
    return CIndexField.TITLE;
  }

  @Override
  public void addToDocument(JobProfileItem profile, Document doc) {
    // The writer holds the target document, and writeBundles supplies the values it writes.
    writeBundles(profile, new TitleFieldDocumentWriter(this, doc));
  }

  @Override
  public void addToSolrDocument(JobProfileItem profile, SolrInputDocument doc) {
    writeBundles(profile, new TitleFieldSolrWriter(this, doc));
  }
  
  @Override
  public boolean matches(JobProfile2 profile, String text, Highlighter highlighter, String locale) {
    // The match is judged on the profile's title in the given locale. The text argument is not
    // consulted.
    return matches(highlighter, profile.getTitle(), locale);
  }

  @Override
  public void applyToQuery(JobProfile2 query, ObjectResultPopulator<CIndexField, JobProfile2, CIndexResult> populator, String locale) {
    // Fills the query profile's title from the stored value for the given locale.
    query.setTitle(populator.getFieldValue(getIndexField(), locale));
  }
  
  @Override
  public boolean requiresHighlight() {
    // Returning true marks the title as a field whose matches are highlighted.
    return true;
  }

}
