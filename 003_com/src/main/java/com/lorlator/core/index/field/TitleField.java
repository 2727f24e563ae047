package com.lorlator.core.index.field;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.LocalizedJobProfile;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.solr.common.SolrInputDocument;

/**
 * Localized title field; takes part in matching and highlighting.
 */
public class TitleField extends JobProfileIndexField {

  @Override
  public void applyToResult(JobProfileResult item, ObjectResultPopulator<JobProfileFieldType, LocalizedJobProfile, JobProfileResult> populator, LocalizedJobProfile profile) {
    // A localized profile takes priority; the stored index value is used only when none is given.
    item.setTitle(profile == null ? populator.valueOf(getIndexField()) : profile.getTitle());
  }

  @Override
  protected JobProfileFieldType getIndexField() {
    return JobProfileFieldType.TITLE;
  }

  @Override
  public void addToDocument(JobProfileItem profile, Document doc) {
    // One writer call per localized title value.
    forEachValue(profile, new TitleFieldDocumentWriter(this, doc));
  }

  @Override
  public void addToSolrDocument(JobProfileItem profile, SolrInputDocument doc) {
    forEachValue(profile, new TitleFieldSolrWriter(this, doc));
  }
  
  @Override
  public boolean matches(LocalizedJobProfile profile, String text, Highlighter highlighter, String locale) {
    // Matches on the profile's title rather than the passed text; a null profile fails here.
    return matchesText(highlighter, profile.getTitle(), locale);
  }

  @Override
  public void applyToQuery(LocalizedJobProfile query, ObjectResultPopulator<JobProfileFieldType, LocalizedJobProfile, JobProfileResult> populator, String locale) {
    // Fills the query title with the stored value for the requested locale.
    query.setTitle(populator.valueOf(getIndexField(), locale));
  }
  
  @Override
  public boolean requiresHighlight() {
    // Returning true makes this field take part in highlighting of search hits.
    return true;
  }

}
