package com.lorlator.core.index.module.reference;

import com.lorlator.appl.IndexResult;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.catalog.ReferenceType;
import com.lorlator.view.catalogviewer.ResultBuilder;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.highlight.Highlighter;

/**
 * A single hit of a reference resource search, as read back from the reference resource index.
 */
public class SearchHit implements IndexResult {

	private String id;
	private String learningId;
	private String displayLearningId;
	private String name;
	private String content;
	private String fileUrl;
	private Long fileSize;
	private String langTag;
	private ReferenceType refType;

	/**
	 * Reads the fields of the scope from one index document into a new hit; name and content are
	 * highlighted when asked and a highlighter is given, each cut to 200 characters.
	 */
	public static SearchHit create(final SearchScope scope, final boolean highlighting, final Highlighter highlighter,
			final ResultPopulator<FieldName, SearchHit> populator) {
		// The scope decides which fields are read into the hit.
		final SearchHit hit = populator.populateResults(new SearchHit(), scope.getFields());
		// Without highlighting, or without a highlighter, name and content are kept whole and
		// uncut.
		if (highlighting && highlighter != null) {
			// A null value is made empty before highlighting. The cut result is at most 200
			// characters, with the ellipsis counted within them.
			hit.name = StringUtils.abbreviate(
					ResultBuilder.highlight(highlighter, StringUtils.stripToEmpty(hit.name), FieldName.NAME.getTextFieldName()), 200);
			hit.content = StringUtils.abbreviate(
					ResultBuilder.highlight(highlighter, StringUtils.stripToEmpty(hit.content), FieldName.CONTENT.getTextFieldName()), 200);
		}
		return hit;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setLearningId(final String learningId) {
		this.learningId = learningId;
	}

	public void setDisplayLearningId(final String displayLearningId) {
		this.displayLearningId = displayLearningId;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setContent(final String content) {
		this.content = content;
	}

	public void setFileUrl(final String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setFileSize(final Long fileSize) {
		this.fileSize = fileSize;
	}

	public void setLangTag(final String langTag) {
		this.langTag = langTag;
	}

	public void setRefType(final ReferenceType refType) {
		this.refType = refType;
	}
}
