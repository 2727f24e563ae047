package com.lorlator.core.index.fields;

import com.lorlator.appl.IndexResult;
import com.lorlator.appl.RecordResultPopulator;
import com.lorlator.appl.ResultFilterB;
import com.lorlator.view.catalogviewer.ResultBuilder;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.highlight.Highlighter;

/**
 * A single hit of a competency search, as read back from the competency index.
 */
public class CompetencyItem implements IndexResult {

	private String id;
	private String bundle;
	private String title;
	private String description;
	private String code;
	private String modelId;
	private String modelName;
	private String rootModelId;

	/**
	 * Reads the selected fields of one hit from the index document; title and description are
	 * highlighted when asked and a highlighter is given, the description cut to 200 characters.
	 */
	public static CompetencyItem load(final List<String> filterTerms, final FieldSelection selection, final boolean highlighting,
			final Highlighter highlighter, final String language, final ResultFilterB resultFilter, final RecordResultPopulator populator) {
		// Only the selected fields are read back; the others stay null.
		final CompetencyItem item = populator.populateResults(selection.getFields(), new CompetencyItem(), null);
		if (highlighting && highlighter != null) {
			// A null title is highlighted as an empty string rather than null.
			item.title = ResultBuilder.highlight(highlighter, StringUtils.stripToEmpty(item.title), BIndexField.TITLE.getFieldName());
			// The cut is made after highlighting, so the highlight markup counts toward the 200
			// characters. The abbreviation marker is included in that limit.
			item.description = StringUtils.abbreviate(
					ResultBuilder.highlight(highlighter, StringUtils.stripToEmpty(item.description), BIndexField.DESCRIPTION.getFieldName()), 200);
		}
		return item;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setBundle(final String bundle) {
		this.bundle = bundle;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public void setModelId(final String modelId) {
		this.modelId = modelId;
	}

	public void setModelName(final String modelName) {
		this.modelName = modelName;
	}

	public void setRootModelId(final String rootModelId) {
		this.rootModelId = rootModelId;
	}
}
