/*
 * Indexes the competency title per language through the text-field writers for Lucene or Solr, and
 * reads it back preferring the database record. It is highlightable, and matchesHighlight and
 * applyWithText work on the title the same way DescriptionField's do on the description.
 */
package com.lorlator.core.index.fields;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.Competency;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.solr.common.SolrInputDocument;

public class TitleField extends IndexField {

	@Override
	public void addToDocument(IndexedCompetency indexable, Document doc) {
		writeBundles(indexable, new LuceneTextFieldWriter(this, doc));
	}

	@Override
	public void addToSolrDocument(IndexedCompetency indexable, SolrInputDocument doc) {
		writeBundles(indexable, new SolrTextFieldWriter(this, doc));
	}

	@Override
	public void applyValue(CompetencyItem target, ObjectResultPopulator<BIndexField, Competency, CompetencyItem> populator, Competency record) {
		// Example: a record titled "Negotiation" sets that title on the target; with record null,
		// the stored TITLE value from the index is used.
		target.setTitle(record == null ? populator.getFieldValue(field()) : record.getTitle());
	}

	@Override
	protected BIndexField field() {
		return BIndexField.TITLE;
	}

	@Override
	public boolean matchesHighlight(final Competency entity, final String query, final Highlighter highlighter, String normalizedQuery) {
		// Matches the highlighter against the entity's current title using the normalized query.
		return matches(highlighter, entity.getTitle(), normalizedQuery);
	}

	@Override
	public void applyWithText(Competency record, ObjectResultPopulator<BIndexField, Competency, CompetencyItem> populator,
			final String normalizedQuery) {
		// Fetches the title using the normalized query and overwrites the record's title with it.
		String title = populator.getFieldValue(field(), normalizedQuery);
		record.setTitle(title);
	}
	
	@Override
	public boolean isHighlightable() {
		return true;
	}
}
