/*
 * Indexes and reads back the competency description. On the Lucene side, the text for each
 * language record comes from buildDescription, which appends the aliases to the escaped
 * description, so alias words become searchable as description text. Solr is written through
 * SolrLocalizedTextWriter. Results prefer the database record's description, and the field is
 * highlightable.
 */
package com.lorlator.core.index.fields;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.Competency;
import com.lorlator.text.TextEscaper;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.solr.common.SolrInputDocument;

public class DescriptionField extends IndexField {

	@Override
	public void applyValue(CompetencyItem target, ObjectResultPopulator<BIndexField, Competency, CompetencyItem> populator, Competency record) {
		// A record's description wins; only when record is null is the stored index value used.
		target.setDescription(record == null ? populator.getFieldValue(field()) : record.getDescription());
	}

	private String describe(IndexedCompetency indexable, String desc) {
		return buildDescription(indexable, desc);
	}

	@Override
	public void addToDocument(IndexedCompetency indexable, Document doc) {
		writeBundles(indexable, new LuceneDescriptionWriter(this, doc));
	}

	@Override
	public void addToSolrDocument(IndexedCompetency indexable, SolrInputDocument doc) {
		writeBundles(indexable, new SolrLocalizedTextWriter(this, doc));
	}

	@Override
	public boolean matchesHighlight(final Competency entity, final String query, final Highlighter highlighter, String normalizedQuery) {
		return matches(highlighter, entity.getDescription(), normalizedQuery);
	}

	@Override
	protected BIndexField field() {
		return BIndexField.DESCRIPTION;
	}

	@Override
	public void applyWithText(Competency record, ObjectResultPopulator<BIndexField, Competency, CompetencyItem> populator,
			final String normalizedQuery) {
		// The two-argument lookup fetches the description using the normalized query, and its
		// result overwrites the record's description.
		String desc = populator.getFieldValue(field(), normalizedQuery);
		record.setDescription(desc);
	}
	
	@Override
	public boolean isHighlightable() {
		return true;
	}

	/**
	 * Example: escaped text "Leads teams" with aliases ["LT"] gives "Leads teams LT", with trim
	 * dropping the trailing space. Only the raw text is escaped; aliases are appended as given.
	 * Blank escaped text with no aliases ends up empty, which LuceneDescriptionWriter skips.
	 */
	public static String buildDescription(IndexedCompetency indexable, String rawText) {
		final boolean stop = IndexField.isInitialized();

		StringBuilder builder = new StringBuilder();
		builder.append(TextEscaper.escape(rawText)).append(" ");
		for (String curr : indexable.aliases()) {
			builder.append(curr).append(" ");

			if (stop) {
				break;
			}
		}

		return builder.toString().trim();
	}

	// lets the document writers of this package reach the private describe method
	static String describeFor(DescriptionField field, IndexedCompetency indexable, String desc) {
		return field.describe(indexable, desc);
	}
}
