/*
 * Holds one language's text for a learning object in the LocalizedItem base under BundleKey
 * fields. The text covers title, description, duration comments and support contact, ordered
 * audience and objective lists, keyword and field-definition lists, and session titles and
 * descriptions keyed by session. asMap flattens this into a string map named by
 * LearningObjectField, isValid checks that a submitted map has only the expected key shapes, and
 * fillFrom reads one back. Beside the stored text it keeps plain fields the base does not hold: a
 * parent record, catalog entries, the audience and objective limits that shape the list getters, a
 * field count, options and fields.
 */
package com.lorlator.dao.content;

import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.dao.binding.LearningObjectField;
import com.lorlator.objects.ObjectType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class LearningObjectContent extends LocalizedItem<BundleKey> {

	private static final long serialVersionUID = 3992297935732214468L;

	/**
	 * This is null when the six-argument constructor is used.
	 */
	private LanguageRecord parent;

	private List<CatalogEntry> catalogItems = Lists.newArrayList();

	/**
	 * getAudiences and getObjectives use these limits to cut or pad their lists. A limit of zero
	 * or less leaves the lists as stored.
	 */
	private int audienceLimit;
	private int objectiveLimit;
	private int fieldCount;
	private List<com.lorlator.dao.appl.OptionRecord> options = new ArrayList<com.lorlator.dao.appl.OptionRecord>();
	private List<com.lorlator.appl.BundleField> fields = new ArrayList<com.lorlator.appl.BundleField>();

	public LearningObjectContent(final String collection, final String key, final String language,
			final boolean fallback, final Integer position, final SignatureContext context) {
		this(collection, key, language, fallback, position, null, context);
	}

	public LearningObjectContent(final String collection, final String key, final String language,
			final boolean fallback, final Integer position, final LanguageRecord parent,
			final SignatureContext context) {
		super(collection, key, ObjectType.LEARNING_OBJECT, language, fallback, position, context);
		this.parent = parent;

		// Only the title is set here, to an empty string; the other fields are not set.
		setTitle("");
	}

	public void update(final String title, final String description, final String durationComments,
			final String supportContact, final List<String> audiences, final List<String> objectives) {
		// Passes null for both session maps, and passes false for the flag, so audiences and
		// objectives are always written.
		updateAll(title, description, durationComments, supportContact, audiences, objectives, null, null, false);
	}

	public void updateAll(final String title, final String description, final String durationComments,
			final String supportContact, final List<String> audiences, final List<String> objectives,
			final Map<String, String> sessionTitles, final Map<String, String> sessionDescriptions,
			final boolean ignoreAudiencesAndObjectives) {

		setTitle(title);
		setDescription5(description);
		setDurationComments(durationComments);
		setSupportContact(supportContact);
		// When the flag is true, audiences and objectives keep their stored values. The session
		// maps are replaced in either case, with whatever maps were passed, null included.
		if (!ignoreAudiencesAndObjectives) {
			setAudiences(audiences);
			setObjectives(objectives);
		}
		setSessionTitles(sessionTitles);
		setSessionDescriptions(sessionDescriptions);
	}

	/** @return the first title value */
	public String getTitle() {
		return firstValue(BundleKey.TITLE);
	}

	/** @return the title, if it exists, an empty Optional otherwise */
	public Optional<String> findTitle() {
		return firstOptional(BundleKey.TITLE);
	}

	/** @return the first description value */
	public String getDescription5() {
		return firstValue(BundleKey.DESCRIPTION);
	}

	public String getDurationComments() {
		return firstValue(BundleKey.DURATION_COMMENTS);
	}

	public String getSupportContact() {
		return firstValue(BundleKey.SUPPORT_CONTACT);
	}

	public List<String> getAudiences() {
		// Audiences keep their stored order while objectives go through sortedValues; both lists
		// are then cut or padded to their limit.
		return padToSize(valuesOf(BundleKey.AUDIENCES), audienceLimit);
	}

	public List<String> getObjectives() {
		return padToSize(sortedValues(BundleKey.OBJECTIVES), objectiveLimit);
	}

	/** Cuts or pads the list with empty strings to the given size; a size of zero or less keeps it as is. */
	private static List<String> padToSize(final List<String> list, final int limit) {
		// Example with limit 3: a one-element list becomes [value, "", ""], and a four-element
		// list becomes its first three elements.
		if ((limit > 0) && (list.size() != limit)) {
			if (list.size() > limit) {
				// subList returns a view backed by the given list, not a copy, so later changes to
				// either list show in the other.
				return list.subList(0, limit);
			}
			// Padding works on a copy, so it never writes into the list the base returned.
			final List<String> result = Lists.newArrayList(list);
			for (int i = list.size(); i < limit; i++) {
				result.add("");
			}
			return result;
		}
		// This line is also reached when the size already equals the limit; the same list object
		// is returned.
		return list;
	}

	public void setTitle(final String title) {
		replaceValue(BundleKey.TITLE, title, getKey());
	}

	public void setDescription5(final String description) {
		replaceValue(BundleKey.DESCRIPTION, description, getKey());
	}

	public void setDurationComments(final String durationComments) {
		replaceValue(BundleKey.DURATION_COMMENTS, durationComments, getKey());
	}

	public void setSupportContact(final String supportContact) {
		replaceValue(BundleKey.SUPPORT_CONTACT, supportContact, getKey());
	}

	public void setAudiences(final List<String> audiences) {
		replaceStrings(BundleKey.AUDIENCES, audiences);
	}

	public void setObjectives(final List<String> objectives) {
		replaceStrings(BundleKey.OBJECTIVES, objectives);
	}

	public void addSessionTitle(final String title, final String sessionKey) {
		// Sets or adds the title for one session key, whereas setSessionTitles replaces the whole
		// map.
		setOrAddValue(BundleKey.SESSION_TITLES, sessionKey, title);
	}

	public void setSessionTitles(final Map<String, String> titles) {
		replaceMap(BundleKey.SESSION_TITLES, titles);
	}

	public Map<String, String> getSessionTitles() {
		return valueMap(BundleKey.SESSION_TITLES); 
	}

	public Map<String, String> getSessionDescriptions() {
		return valueMap(BundleKey.SESSION_DESCRIPTIONS);
	}

	public void addSessionDescription(final String template, final String sessionKey) {
		setOrAddValue(BundleKey.SESSION_DESCRIPTIONS, sessionKey, template);
	}

	public void setSessionDescriptions(final Map<String, String> templates) {
		replaceMap(BundleKey.SESSION_DESCRIPTIONS, templates);
	}

	@Override
	public LinkedHashMap<String, String> asMap() {
		// Insertion order puts the four single fields first, then audiences, objectives, session
		// titles and session descriptions.
		final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put(LearningObjectField.TITLE.getName(), getTitle());
		map.put(LearningObjectField.DESCRIPTION.getName(), getDescription5());
		map.put(LearningObjectField.DURATION_COMMENTS.getName(), getDurationComments());
		map.put(LearningObjectField.SUPPORT_CONTACT.getName(), getSupportContact());

		// The lists are taken through their getters, so they are already cut or padded to the
		// current limits when written.
		putListValues(map, getAudiences(), LearningObjectField.AUDIENCES.getPrefix());
		putListValues(map, getObjectives(), LearningObjectField.OBJECTIVES.getPrefix());
		putMapValues(map, getSessionTitles(), LearningObjectField.SESSION_TITLE.getPrefix());
		putMapValues(map, getSessionDescriptions(), LearningObjectField.SESSION_DESCRIPTION.getPrefix());
		return map;
	}

	@Override
	public boolean isValid(final Map<String, String> params) {
		// All four single fields must be present as keys; their values may be null or empty.
		if (!params.containsKey(LearningObjectField.TITLE.getName())) {
			return false;
		}
		if (!params.containsKey(LearningObjectField.DESCRIPTION.getName())) {
			return false;
		}
		if (!params.containsKey(LearningObjectField.DURATION_COMMENTS.getName())) {
			return false;
		}
		if (!params.containsKey(LearningObjectField.SUPPORT_CONTACT.getName())) {
			return false;
		}
		int audiences = 0;
		int audiencesTotal = 0;
		int objectives = 0;
		int objectivesTotal = 0;
		// Every other key must be a session title or description key, or an indexed audience or
		// objective key. Any other key makes the whole map invalid.
		for (final String key : params.keySet()) {
			if (LearningObjectField.TITLE.getName().equals(key) || LearningObjectField.DESCRIPTION.getName().equals(key)
					|| LearningObjectField.DURATION_COMMENTS.getName().equals(key)
					|| LearningObjectField.SUPPORT_CONTACT.getName().equals(key)) {
				continue;
			}

			if (key.startsWith(LearningObjectField.SESSION_TITLE.getIndexPrefix())) {
				continue;
			}
			if (key.startsWith(LearningObjectField.SESSION_DESCRIPTION.getIndexPrefix())) {
				continue;
			}

			if (key.startsWith(LearningObjectField.AUDIENCES.getIndexPrefix())) {
				// Integer.parseInt throws NumberFormatException when the text after the prefix is
				// not a number.
				audiencesTotal = Math.max(
						audiencesTotal,
						Integer.parseInt(key.substring(LearningObjectField.AUDIENCES.getIndexPrefix().length())));
				audiences++;
				continue;
			}
			if (key.startsWith(LearningObjectField.OBJECTIVES.getIndexPrefix())) {
				objectivesTotal = Math.max(
						objectivesTotal,
						Integer.parseInt(key.substring(LearningObjectField.OBJECTIVES.getIndexPrefix().length())));
				objectives++;
			} else {
				return false;
			}
		}
		// The highest index must equal the number of keys seen, which holds when indices run from
		// 1 with no gaps. Audiences 1, 2, 3 give 3 and 3 and pass; 1 and 3 give 3 and 2, and 0 and
		// 1 give 1 and 2, so both fail. A map with no audiences gives 0 and 0 and passes.
		return (audiencesTotal == audiences) && (objectivesTotal == objectives);
	}

	@Override
	public void fillFrom(final Map<String, String> values) {
		setTitle(values.get(LearningObjectField.TITLE.getName()));
		setDescription5(values.get(LearningObjectField.DESCRIPTION.getName()));
		setDurationComments(values.get(LearningObjectField.DURATION_COMMENTS.getName()));
		setSupportContact(values.get(LearningObjectField.SUPPORT_CONTACT.getName()));
		setAudiences(readList(values, LearningObjectField.AUDIENCES.getPrefix()));
		setObjectives(readList(values, LearningObjectField.OBJECTIVES.getPrefix()));
		setSessionTitles(readPrefixed(values, LearningObjectField.SESSION_TITLE.getPrefix()));
		setSessionDescriptions(readPrefixed(values, LearningObjectField.SESSION_DESCRIPTION.getPrefix()));
	}

	public LanguageRecord getParent() {
		return parent;
	}

	public void setParent(final LanguageRecord parent) {
		this.parent = parent;
	}

	public void setCatalogItems(final List<CatalogEntry> bcatalogItems) {
		// The list is kept as passed, so later changes made by the caller show through
		// getCatalogItems.
		this.catalogItems = bcatalogItems;
	}

	public List<CatalogEntry> getCatalogItems() {
		return catalogItems;
	}

	@Override
	public String getDisplayText() {
		// When getDescription is blank, falls back to the position as a number, or to "0" when
		// there is no position; position 4 gives "4".
		return StringUtils.defaultIfBlank(getDescription(), (getPosition() != null ? Integer
				.toString(getPosition().intValue()) : "0"));
	}

	@Override
	public String getLabel() {
		return getTitle();
	}

	@Override
	protected BundleKey[] getFields() {
		return BundleKey.fieldValues();
	}

	public int getObjectiveCount() {
		// The count comes from the base rather than from getObjectives, so the objective limit
		// does not apply here.
		return countValues(BundleKey.OBJECTIVES);
	}

	public int getAudienceCount() {
		return countValues(BundleKey.AUDIENCES);
	}

	public void setAudienceLimit(final int limit) {
		audienceLimit = limit;
		// A limit of zero also passes null to setAudiences; padToSize ignores such a limit.
		if (limit == 0) {
			setAudiences(null);
		}
	}

	public void setObjectiveLimit(final int limit) {
		objectiveLimit = limit;
		// A limit of zero also passes null to setObjectives.
		if (limit == 0) {
			setObjectives(null);
		}
	}

	public int getAudienceLimit() {
		return audienceLimit;
	}

	public int getObjectiveLimit() {
		return objectiveLimit;
	}

	/** The id of the course whose bundle this is (the bundle's collection). */
	public String getCourseId() {
		return getName();
	}

	/** The language tag of this bundle. */
	public String getLanguage() {
		return getDescription();
	}

	/** Whether this is the course's own bundle, the one the others fall back to. */
	public boolean isParent() {
		return isEnabled();
	}

	public List<String> getKeywords() {
		return sortedValues(BundleKey.KEYWORDS);
	}

	public void setKeywords(final List<String> keywords) {
		replaceStrings(BundleKey.KEYWORDS, keywords);
	}

	/** The names of the course's fields, in order. */
	public List<String> getFieldDefinitions() {
		return sortedValues(BundleKey.FIELDS);
	}

	public void setFieldDefinitions(final List<String> fieldDefinitions) {
		replaceStrings(BundleKey.FIELDS, fieldDefinitions);
	}

	/** The number of fields the course has stored. */
	public int getFieldCount() {
		return fieldCount;
	}

	public void setFieldCount(final int fieldCount) {
		this.fieldCount = fieldCount;
	}

	/** The course's stored options, in order. */
	public List<com.lorlator.dao.appl.OptionRecord> getOptions() {
		return options;
	}

	public void setOptions(final List<com.lorlator.dao.appl.OptionRecord> options) {
		// The list is kept as passed, with no copy made.
		this.options = options;
	}

	/** Sets the course's stored fields, in order (getFields() is the base's list of field kinds). */
	public void setFields(final List<com.lorlator.appl.BundleField> fields) {
		this.fields = fields;
	}
}
