package com.lorlator.core.index.module;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.core.index.Highlightable;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.view.catalogviewer.ResultBuilder;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.util.BytesRef;

/**
 * The fields of the learning object index. A field reads its stored value back into a search result
 * (renderHit) and, for the texts kept per language bundle, into the bundle (populate); the indexer
 * modules write documents through its field builders. Attribute fields hold one dynamic field per
 * attribute key, named by the field's prefix and the key.
 */
public enum IndexField implements Highlightable<IndexField, LearningObject, LearningObjectSearchResult> {

	LEARNING_ID("learningId"),
	DISPLAY_LID("displayLid"),
	PRIMARY_BUNDLE("primaryBundle"),
	LANGUAGE("language"),
	TITLE("title"),
	DESCRIPTION("description"),
	OBJECTIVE("objective"),
	DURATION("duration"),
	LEARNINGTYPE("learningtype"),
	CATALOG("catalog"),
	PICTURE("picture"),
	PRICE_AMOUNT("priceAmount"),
	PRICE_CURRENCY("priceCurrency"),
	CREATOR_ID("creatorId"),
	LAST_MODIFY_ID("lastModifyId"),
	LAST_UPDATED_DATE("lastUpdatedDate"),
	/**
	 * Names ending in "_" are prefixes. Each attribute key is appended to form a dynamic field
	 * name.
	 */
	MODULE_ATTRIBUTE_CHECKBOX("moduleAttributeCheckbox_"),
	MODULE_ATTRIBUTE_DATE("moduleAttributeDate_"),
	MODULE_ATTRIBUTE_DROPDOWN("moduleAttributeDropdown_"),
	MODULE_ATTRIBUTE_FREETEXT("moduleAttributeFreetext_"),
	MODULE_ATTRIBUTE_NUMERIC("moduleAttributeNumeric_"),
	MODULE_ATTRIBUTE_TEXTAREA("moduleAttributeTextarea_");

	private final String name;

	/** The names written to documents under this field, the dynamic ones included. */
	private final Set<String> recordedNames = ConcurrentHashMap.newKeySet();

	IndexField(final String name) {
		this.name = name;
	}

	public static List<IndexField> getAll() {
		return Arrays.asList(values());
	}

	public String fieldName() {
		return name;
	}

	@Override
	public String getFieldName() {
		return name;
	}

	public Supplier<String> getNameSupplier() {
		return () -> name;
	}

	/** The name facets of this field are kept under. */
	public Supplier<String> facetName() {
		// E.g. TITLE gives "title_facet".
		return () -> name + "_facet";
	}

	public String getLabelFieldName() {
		return name + "_label";
	}

	public String lowercaseFieldName() {
		return name + "_lc";
	}

	@Override
	public String getAlternateFieldName() {
		return lowercaseFieldName();
	}

	@Override
	public String getPrefix() {
		return name;
	}

	@Override
	public Field createField(final String value, final String fieldName) {
		// E.g. MODULE_ATTRIBUTE_DATE with fieldName "start" gives "moduleAttributeDate_start".
		return new StringField(getPrefix() + fieldName, value, Field.Store.YES);
	}

	@Override
	public void recordFieldName(final String fieldName) {
		recordedNames.add(fieldName);
	}

	/** The value as one stored term. */
	public IndexableField createField(final String value) {
		// Untokenized, so only the whole value matches.
		return new StringField(name, value, Field.Store.YES);
	}

	/** The label as a stored, searchable text. */
	public IndexableField createLabelField(final String label) {
		return new TextField(getLabelFieldName(), label, Field.Store.YES);
	}

	/** The values as one stored, searchable text, separated by spaces. */
	public IndexableField field(final String[] values) {
		// Tokenized, so a term from any of the values matches. The joined string is what is
		// stored.
		return new TextField(name, String.join(" ", values), Field.Store.YES);
	}

	/** The value as one stored term, for exact matches. */
	public IndexableField keywordField(final String value) {
		return createField(value);
	}

	/** The value in lower case as one term, for matches that ignore case. */
	public IndexableField lowercaseField(final String value) {
		// Locale.ROOT keeps lower-casing independent of the server's locale. The value is not
		// stored and serves only for matching.
		return new StringField(lowercaseFieldName(), StringUtils.lowerCase(value, Locale.ROOT), Field.Store.NO);
	}

	/** The value as the sort key of the document. */
	public IndexableField sortField(final String value) {
		// A null value sorts as the empty string.
		return new SortedDocValuesField(name + "_sort", new BytesRef(StringUtils.defaultString(value)));
	}

	/** Reads the field's text kept for one language bundle (its resource key) into the bundle. */
	public void populate(final LearningObject bundle,
			final ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator, final String key) {
		// The suffix handed to the populator is "_" plus the resource key, e.g. "_en" for key
		// "en". A null key gives just "_".
		final String part = "_" + StringUtils.defaultString(key);
		switch (this) {
		case TITLE:
			bundle.setTitle(populator.getFieldValue(this, part));
			break;
		case DESCRIPTION:
			bundle.setDescription(populator.getFieldValue(this, part));
			break;
		case DURATION:
			bundle.setDurationNotes(populator.getFieldValue(this, part));
			break;
		case OBJECTIVE:
			// Objectives are multi-valued, so every value is read, in stored order.
			bundle.setObjectives(Arrays.asList(populator.getFieldValues(this, part)));
			break;
		// Other fields have no text per bundle.
		default:
			break;
		}
	}

	/** Reads the field's stored value into the result; the bundle, when there is one, gives its texts (the stored value where it has none). */
	@Override
	public void renderHit(final LearningObjectSearchResult result,
			final ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,
			final LearningObject bundle) {
		// Read once; arms that need every value call getFieldValues instead.
		final String value = populator.getFieldValue(this);
		switch (this) {
		case LEARNING_ID:
			result.setLearningId(value);
			break;
		case DISPLAY_LID:
			result.setDisplayId(value);
			break;
		case LANGUAGE:
			// The bundle's text wins unless it is null or blank; then the stored value is used.
			result.setLanguage(bundle == null ? value : StringUtils.defaultIfBlank(bundle.getLanguageTag(), value));
			break;
		case TITLE:
			result.setTitle(bundle == null ? value : StringUtils.defaultIfBlank(bundle.getTitle(), value));
			break;
		case DESCRIPTION:
			result.setDescription(bundle == null ? value : StringUtils.defaultIfBlank(bundle.getDescription(), value));
			break;
		case OBJECTIVE:
			// An empty objectives list in the bundle counts as none, so the stored values are
			// used.
			result.setObjectives(bundle == null || bundle.getObjectives() == null || bundle.getObjectives().isEmpty()
					? Arrays.asList(populator.getFieldValues(this)) : bundle.getObjectives());
			break;
		case DURATION:
			result.setDuration(bundle == null ? value : StringUtils.defaultIfBlank(bundle.getDurationNotes(), value));
			break;
		case LEARNINGTYPE:
			// A blank label gives null without calling fromLabel.
			result.setLearningType(StringUtils.isBlank(value) ? null : Module.fromLabel(value));
			break;
		case CATALOG:
			result.setCatalogIds(populator.getFieldValues(this));
			break;
		case PICTURE:
			result.setPicture(value);
			break;
		case PRICE_AMOUNT:
			// A missing or non-numeric amount gives null instead of throwing.
			result.setPriceAmount(NumberUtils.isCreatable(value) ? Double.valueOf(value) : null);
			break;
		case PRICE_CURRENCY:
			result.setPriceCurrency(value);
			break;
		case CREATOR_ID:
			result.setCreateById(value);
			break;
		case LAST_MODIFY_ID:
			result.setLastUpdateById(value);
			break;
		case LAST_UPDATED_DATE:
			// Holds epoch milliseconds as plain digits. A sign, blank or null gives null.
			result.setLastUpdatedDate(NumberUtils.isDigits(value) ? new Timestamp(Long.parseLong(value)) : null);
			break;
		case MODULE_ATTRIBUTE_CHECKBOX:
			// The populator reads this field's dynamic names, one per attribute key.
			populator.populateDynamicAttributes(result, AttributeType.CHECKBOX, this);
			break;
		case MODULE_ATTRIBUTE_DATE:
			populator.populateDynamicAttributes(result, AttributeType.DATE, this);
			break;
		case MODULE_ATTRIBUTE_DROPDOWN:
			populator.populateDynamicAttributes(result, AttributeType.DROP_DOWN, this);
			break;
		case MODULE_ATTRIBUTE_FREETEXT:
			populator.populateDynamicAttributes(result, AttributeType.FREE_TEXT, this);
			break;
		case MODULE_ATTRIBUTE_NUMERIC:
			populator.populateDynamicAttributes(result, AttributeType.NUMERIC, this);
			break;
		case MODULE_ATTRIBUTE_TEXTAREA:
			populator.populateDynamicAttributes(result, AttributeType.TEXT_AREA, this);
			break;
		default:
			break;
		}
	}

	/** Whether the bundle's text of this field holds the searched term (highlighted, where a highlighter is given). */
	@Override
	public boolean highlightField(final LearningObject bundle, final String term, final Highlighter highlighter,
			final String fieldName) {
		final String text;
		switch (this) {
		case TITLE:
			text = bundle.getTitle();
			break;
		case DESCRIPTION:
			text = bundle.getDescription();
			break;
		case DURATION:
			text = bundle.getDurationNotes();
			break;
		case OBJECTIVE:
			// Objectives are joined with spaces so a term in any one of them counts.
			text = bundle.getObjectives() == null ? null : String.join(" ", bundle.getObjectives());
			break;
		default:
			text = null;
			break;
		}
		// Also covers every field other than these four, which never match.
		if (StringUtils.isBlank(text)) {
			return false;
		}
		if (highlighter == null) {
			// Without a highlighter, a case-insensitive substring test decides.
			return StringUtils.containsIgnoreCase(text, term);
		}
		// The highlighter changes the text only where a term matches, so unchanged text means no
		// match.
		return !text.equals(ResultBuilder.highlight(highlighter, text, fieldName));
	}
}
