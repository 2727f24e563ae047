package com.lorlator.core.index.module;

import com.lorlator.appl.GroupBinder;
import com.lorlator.core.index.HighlightingIndex;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.view.catalogviewer.ResultBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.search.highlight.Highlighter;

/**
 * The fields of the learning object index as the learning object contents (language bundles) are
 * bound to search results: each reads its stored value back into a result, taking the bundle's text
 * where the bundle has one, and tells whether a bundle's text of the field holds a searched term.
 * The fields are stored under the names of the learning object index ({@link IndexField}).
 */
public enum ModuleIndex implements HighlightingIndex<ModuleIndex, LearningObjectContent, LearningObjectSearchResult> {

	/**
	 * The names equal IndexField's, so these read the same stored fields.
	 */
	LEARNING_ID("learningId"),
	DISPLAY_LID("displayLid"),
	LANGUAGE("language"),
	TITLE("title"),
	DESCRIPTION("description"),
	DURATION("duration"),
	PICTURE("picture"),
	CREATOR_ID("creatorId");

	private final String name;

	/** The names written to documents under this field. */
	private final Set<String> registeredNames = ConcurrentHashMap.newKeySet();

	ModuleIndex(final String name) {
		this.name = name;
	}

	/** All the fields. */
	public static List<ModuleIndex> all() {
		return Arrays.asList(values());
	}

	@Override
	public String getPrefix() {
		return name;
	}

	/** The values as one stored, searchable text, the value first. */
	@Override
	public Field createField(final String[] values) {
		// Tokenized; values[0] comes first in the joined text.
		return new TextField(name, String.join(" ", values), Field.Store.YES);
	}

	@Override
	public void registerField(final String fieldName) {
		registeredNames.add(fieldName);
	}

	@Override
	public void indexRecord(final LearningObjectSearchResult doc,
			final GroupBinder<ModuleIndex, LearningObjectContent, LearningObjectSearchResult> binder, final LearningObjectContent item) {
		// Read once; PICTURE and CREATOR_ID always take it, whatever the item holds.
		final String value = binder.getValue(this);
		switch (this) {
		case LEARNING_ID:
			doc.setLearningId(value);
			break;
		case DISPLAY_LID:
			doc.setDisplayId(value);
			break;
		case LANGUAGE:
			// The item's text wins unless it is null or blank; then the stored value is used.
			doc.setLanguage(item == null ? value : StringUtils.defaultIfBlank(item.getLanguage(), value));
			break;
		case TITLE:
			doc.setTitle(item == null ? value : StringUtils.defaultIfBlank(item.getTitle(), value));
			break;
		case DESCRIPTION:
			doc.setDescription(item == null ? value : StringUtils.defaultIfBlank(item.getDescription(), value));
			break;
		case DURATION:
			doc.setDuration(item == null ? value : StringUtils.defaultIfBlank(item.getDurationComments(), value));
			break;
		case PICTURE:
			doc.setPicture(value);
			break;
		case CREATOR_ID:
			doc.setCreateById(value);
			break;
		default:
			break;
		}
	}

	/** Whether the bundle's text of this field holds the searched term (highlighted, where a highlighter is given). */
	@Override
	public boolean highlightMatch(final LearningObjectContent article, final String text, final Highlighter highlighter,
			final String fieldName) {
		final String own;
		switch (this) {
		case TITLE:
			own = article.getTitle();
			break;
		case DESCRIPTION:
			own = article.getDescription();
			break;
		case DURATION:
			own = article.getDurationComments();
			break;
		default:
			own = null;
			break;
		}
		// Also covers every field but these three, which never match.
		if (StringUtils.isBlank(own)) {
			return false;
		}
		if (highlighter == null) {
			// Without a highlighter, a case-insensitive substring test decides.
			return StringUtils.containsIgnoreCase(own, text);
		}
		// The highlighter changes the text only where a term matches, so unchanged text means no
		// match.
		return !own.equals(ResultBuilder.highlight(highlighter, own, fieldName));
	}
}
