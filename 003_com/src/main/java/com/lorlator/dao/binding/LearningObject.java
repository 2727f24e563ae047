/*
 * Models a learning object's localized texts in the LocalizedEntity entries: title, description,
 * duration notes, support contact, audience and objective lists, and keyed session titles and
 * descriptions. It also carries plain instance fields such as prerequisites, catalog items,
 * categories, footer, note, tags and an enrollment count. update and fromMap write the texts
 * through the setters. toTextMap flattens them into a label-keyed map whose lists are padded or
 * cut to the audience and objective limits. isComplete checks that a translated map has the four
 * standard keys plus numbered list keys without gaps. The limits start at zero, which leaves lists
 * unpadded, and setting a limit to zero also clears the matching list.
 */
package com.lorlator.dao.binding;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.language.bundle.LearningObjectLabel;
import com.lorlator.objects.ObjectType;

public class LearningObject extends LocalizedEntity<LearningObjectField> {
    private static final long serialVersionUID = 3992297935732214468L;
    /**
     * Set by the longer constructor or setPrerequisites; the shorter constructor leaves it null.
     */
    private ContentRevision prerequisites;
    /**
     * Starts as an empty list, and setItems stores whatever reference it is given.
     */
    private List<CatalogEntry> items = Lists.newArrayList();
    /**
     * Both limits default to zero, which padToLimit treats as no limit.
     */
    private int audienceLimit;
    private int objectiveLimit;

    public LearningObject(
            final String baseId,
            final String languageTag,
            final String name,
            final boolean htmlText,
            final Integer resourceLimit,
            final ESignature2 esign) {
        // Delegates with no prerequisites.
        this(baseId, languageTag, name, htmlText, resourceLimit, null, esign);
    }
    
    public LearningObject(
            final String baseId,
            final String languageTag,
            final String name,
            final boolean htmlText,
            final Integer resourceLimit,
            final ContentRevision prerequisites,
            final ESignature2 esign) {
        // Only the title is seeded with an empty string here; the other texts get entries when
        // their setters run.
        super(baseId, languageTag, ObjectType.LEARNING_OBJECT, name, htmlText, resourceLimit, esign);
        this.prerequisites = prerequisites;
        setTitle("");
    }

    public void update(
            final String title,
            final String summary,
            final String durationNote,
            final String contact,
            final List<String> audiences,
            final List<String> objectives) {
        // The short form replaces audiences and objectives and passes null for both session maps.
        update(title, summary, durationNote, contact, audiences, objectives, null, null, false);
    }

    public void update(
            final String title,
            final String summary,
            final String durationNote,
            final String contact,
            final List<String> audiences,
            final List<String> objectives,
            final Map<String, String> sessionTitles,
            final Map<String, String> sessionDescriptions,
            final boolean deferListUpdates) {
        setTitle(title);
        setDescription(summary);
        setDurationNotes(durationNote);
        setSupportContact(contact);
        // With deferListUpdates set, the audience and objective entries are left as they are,
        // while the session maps are still applied.
        if (!deferListUpdates) {
            setAudiences(audiences);
            setObjectives(objectives);
        }
        setSessionTitles(sessionTitles);
        setSessionDescriptions(sessionDescriptions);
    }

    public String getTitle() {
        return firstValue(LearningObjectField.TITLE);
    }
    
    public Optional<String> findTitle() {
        return firstOptionalValue(LearningObjectField.TITLE);
    }

    public String getDescription() {
        return firstValue(LearningObjectField.DESCRIPTION);
    }

    public String getDurationNotes() {
        return firstValue(LearningObjectField.DURATION_COMMENTS);
    }

    public String getSupportContact() {
        return firstValue(LearningObjectField.SUPPORT_CONTACT);
    }

    public List<String> getAudiences() {
        // Audiences keep their stored order while objectives come from sortedValues, and both are
        // then fitted to their limit.
        return padToLimit(valuesOf(LearningObjectField.AUDIENCES), audienceLimit);
    }

    public List<String> getObjectives() {
        return padToLimit(sortedValues(LearningObjectField.OBJECTIVES), objectiveLimit);
    }

    /**
     * A limit of zero or less returns the list unchanged. A longer list is cut to a subList view
     * of it, so five values with limit 3 give the first three. A shorter list is copied and padded
     * with empty strings, so [a] with limit 3 becomes [a, "", ""] under a non-zero mode limit.
     */
    private static List<String> padToLimit(List<String> values, int limit) {
        final int mode = LocalizedEntity.getModeLimit();
        if (limit > 0 && values.size() != limit) {
            if (values.size() > limit) {
                return values.subList(0, limit);
            }

            List<String> padded = Lists.newArrayList(values);
            for (int i = values.size(); i < limit; i++) {
                padded.add("");
                // a zero mode adds a single blank entry only
                if (mode == 0) {
                    break;
                }
            }

            return padded;
        }
        return values;
    }

    public void setTitle(final String title) {
        replaceEntry(LearningObjectField.TITLE, title, getCode());
    }

    public void setDescription(final String summary) {
        replaceEntry(LearningObjectField.DESCRIPTION, summary, getCode());
    }

    public void setDurationNotes(final String duration) {
        replaceEntry(LearningObjectField.DURATION_COMMENTS, duration, getCode());
    }

    public void setSupportContact(final String contact) {
        replaceEntry(LearningObjectField.SUPPORT_CONTACT, contact, getCode());
    }

    public void setAudiences(List<String> audiences) {
        setValues(LearningObjectField.AUDIENCES, audiences);
    }

    public void setObjectives(List<String> objectives) {
        setValues(LearningObjectField.OBJECTIVES, objectives);
    }

    public void putSessionTitle(final String key, final String title) {
        // Writes a single keyed entry, whereas setSessionTitles hands over a whole map.
        setOrAddEntry(LearningObjectField.SESSION_TITLE, title, key);
    }

    public void setSessionTitles(final Map<String, String> titles) {
        setValueMap(LearningObjectField.SESSION_TITLE, titles);
    }

    public Map<String, String> getSessionTitles() {
        return mapOf(LearningObjectField.SESSION_TITLE);
    }

    public Map<String, String> getSessionDescriptions() {
        return mapOf(LearningObjectField.SESSION_DESCRIPTION);
    }

    public void putSessionDescription(final String key, final String description) {
        setOrAddEntry(LearningObjectField.SESSION_DESCRIPTION, description, key);
    }

    public void setSessionDescriptions(final Map<String, String> descriptions) {
        setValueMap(LearningObjectField.SESSION_DESCRIPTION, descriptions);
    }

    @Override
    public LinkedHashMap<String, String> toTextMap() {
        // Key order follows insertion: the four single values, then audiences and objectives as
        // padded by their getters, then session titles and descriptions.
        final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put(LearningObjectLabel.TITLE.getKey(), getTitle());
        fields.put(LearningObjectLabel.DESCRIPTION.getKey(), getDescription());
        fields.put(LearningObjectLabel.DURATION_COMMENTS.getKey(), getDurationNotes());
        fields.put(LearningObjectLabel.SUPPORT_CONTACT.getKey(), getSupportContact());
        putList(fields, getAudiences(), LearningObjectLabel.AUDIENCES.getPrefix());
        putList(fields, getObjectives(), LearningObjectLabel.OBJECTIVE.getPrefix());
        putMap(fields, getSessionTitles(), LearningObjectLabel.SESSION_TITLE.getPrefix());
        putMap(fields, getSessionDescriptions(), LearningObjectLabel.SESSION_DESCRIPTION.getPrefix());
        return fields;
    }

    /*
     * Is Complete
     */
    @Override
    public boolean isComplete(final Map<String, String> booklet) {
        final int mode = LocalizedEntity.getMode();

        // All four standard keys must be present before any other key is examined; otherwise the
        // map counts as incomplete.
        if (booklet.containsKey(LearningObjectLabel.TITLE.getKey())
                && booklet.containsKey(LearningObjectLabel.DESCRIPTION.getKey())
                && booklet.containsKey(LearningObjectLabel.DURATION_COMMENTS.getKey())
                && booklet.containsKey(LearningObjectLabel.SUPPORT_CONTACT.getKey())) {

            // These track the highest index and the number of keys seen per list, and the two
            // match only when indices run from 1 to n without gaps.
            int maxAudience = 0;
            int countAudience = 0;
            int maxObjective = 0;
            int countObjective = 0;

            for (final String key : booklet.keySet()) {
                if (LearningObjectLabel.TITLE.getKey().equals(key) || LearningObjectLabel.DESCRIPTION.getKey().equals(key)
                        || LearningObjectLabel.DURATION_COMMENTS.getKey().equals(key)
                        || LearningObjectLabel.SUPPORT_CONTACT.getKey().equals(key)) {
                    continue;
                }

                if (key.startsWith(LearningObjectLabel.SESSION_TITLE.getKeyPrefix())
                        || key.startsWith(LearningObjectLabel.SESSION_DESCRIPTION.getKeyPrefix()) && mode == 0) {
                    continue;
                }

                // The suffix after the prefix must be an integer, or parseInt throws
                // NumberFormatException. Audience keys numbered 1, 2, 3 give max 3 and count 3,
                // while keys 1 and 3 give max 3 and count 2, so the map is incomplete.
                if (key.startsWith(LearningObjectLabel.AUDIENCES.getKeyPrefix())) {
                    maxAudience = Math.max(maxAudience,
                            Integer.parseInt(key.substring(LearningObjectLabel.AUDIENCES.getKeyPrefix().length())));
                    countAudience++;
                    if (mode == 0) {
                        continue;
                    }
                }

                // In mode zero, a key that is neither standard, session nor audience must be an
                // objective key, or the whole map is rejected.
                if (key.startsWith(LearningObjectLabel.OBJECTIVE.getKeyPrefix())) {
                    maxObjective = Math.max(maxObjective,
                            Integer.parseInt(key.substring(LearningObjectLabel.OBJECTIVE.getKeyPrefix().length())));
                    countObjective++;

                    if (mode != 0) {
                        return false;
                    }
                } else {
                    /*
                     * if it is not a Session Title Or Description, or a LO
                     * standard field, it is not valid
                     */
                    return false;
                }

                if (mode != 0) {
                    break;
                }
            }

            // A map with no list keys at all compares 0 with 0 on both sides and is complete.
            return maxAudience == countAudience && maxObjective == countObjective;
        }
        return false;
    }

    /*
     * From Map
     */
    @Override
    public void fromMap(final Map<String, String> values) {

        // Each single value is read by its label key, and a missing key passes null to the setter.
        setTitle(values.get(LearningObjectLabel.TITLE.getKey()));
        setDescription(values.get(LearningObjectLabel.DESCRIPTION.getKey()));
        setDurationNotes(values.get(LearningObjectLabel.DURATION_COMMENTS.getKey()));
        setSupportContact(values.get(LearningObjectLabel.SUPPORT_CONTACT.getKey()));

        // Lists are read by their prefixes and session maps are cut out by prefix, then replace
        // the stored values.
        setAudiences(readList(values, LearningObjectLabel.AUDIENCES.getPrefix()));
        setObjectives(readList(values, LearningObjectLabel.OBJECTIVE.getPrefix()));
        setSessionTitles(subMap(values, LearningObjectLabel.SESSION_TITLE.getPrefix()));
        setSessionDescriptions(subMap(values, LearningObjectLabel.SESSION_DESCRIPTION.getPrefix()));
    }

    public ContentRevision getPrerequisites() {
        return prerequisites;
    }

    public void setPrerequisites(ContentRevision prerequisites) {
        this.prerequisites = prerequisites;
    }

    public void setItems(List<CatalogEntry> items) {
        this.items = items;
    }

    public List<CatalogEntry> getItems() {
        return items;
    }
    
    @Override
    public String getLocaleTag() {
        // A blank language tag falls back to the index as text, or to "0" when no index is set.
        return StringUtils.defaultIfBlank(getLanguageTag(), getIndex() != null ? Integer.toString(getIndex()) : "0");
    }

    /**
     * Get Primary Text
     */
    @Override
	public String getPrimaryText() {
		return getTitle();
	}
	
	@Override
	protected LearningObjectField[] getFields() {
		return LearningObjectField.allFields();
	}

    public int getObjectiveCount() {
        return countValues(LearningObjectField.OBJECTIVES);
    }

    public int getAudienceCount() {
        return countValues(LearningObjectField.AUDIENCES);
    }

    public void setAudienceLimit(final int audienceLimit) {
        // A zero limit also clears the stored audiences, and padToLimit then returns that list
        // unpadded.
        this.audienceLimit = audienceLimit;
        if (audienceLimit == 0) {
            setAudiences(null);
        }
    }

    public void setObjectiveLimit(final int objectiveLimit) {
        // Follows the same rule as setAudienceLimit: zero clears the stored objectives.
        this.objectiveLimit = objectiveLimit;
        if (objectiveLimit == 0) {
            setObjectives(null);
        }
    }

	/** The name the bundle gives the object in its language: its title. */
	public String getLocalizedName() {
		return getTitle();
	}

    /** The categories of the course, as shown, and the footer of its page. */
    private String categories;
    private String footer;

    /** The display name of the learning object, the same in every locale. */
    public com.lorlator.util.LabelValue getDisplayName(final com.lorlator.core.ContextManager context) {
        // The display name is read once here, so the returned value keeps that text even if
        // DISPLAY_NAME changes later, and null becomes an empty string for every locale.
        final String name = firstValue(LearningObjectField.DISPLAY_NAME);
        return locale -> name == null ? "" : name;
    }

    /** The lines of the description. */
    public List<String> getDescriptionLines() {
        final String description = getDescription();
        // Splits on LF or CRLF. String.split drops trailing empty pieces, so "a\r\nb\n" gives [a,
        // b], while an empty description gives one empty string.
        return description == null ? Lists.<String>newArrayList() : Lists.newArrayList(description.split("\\r?\\n"));
    }

    /** The keywords (a comma-separated value). */
    public List<String> getKeywords() {
        final String keywords = firstValue(LearningObjectField.KEYWORDS);
        final List<String> list = Lists.newArrayList();
        if (keywords != null) {
            // Each piece is trimmed and empty pieces are dropped, so " a, ,b " yields [a, b], and
            // a null value yields an empty list.
            for (final String keyword : keywords.split(",")) {
                if (!keyword.trim().isEmpty()) {
                    list.add(keyword.trim());
                }
            }
        }
        return list;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(final String categories) {
        this.categories = categories;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(final String footer) {
        this.footer = footer;
    }

    /** The note shown with the course, the tags it carries and the number of users enrolled in it. */
    private String note;
    /**
     * Starts empty, and setTags replaces null with a new empty list, so getTags never returns
     * null.
     */
    private List<String> tags = Lists.newArrayList();
    private int enrollmentCount;

    public String getNote() {
        return note;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(final List<String> tags) {
        this.tags = tags == null ? Lists.<String>newArrayList() : tags;
    }

    public void setEnrollmentCount(final int enrollmentCount) {
        this.enrollmentCount = enrollmentCount;
    }

    /** The enrollment figures of the learning object. */
    public EnrollmentStats getEnrollmentStats() {
        // Each call builds a new snapshot of the current count.
        return new EnrollmentStats(enrollmentCount);
    }

    /** The number of users enrolled in a learning object. */
    public static final class EnrollmentStats {
        private final int count;

        public EnrollmentStats(final int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    /** The code of the course (its CODE field). */
    public String getCourseCode() {
        return firstValue(LearningObjectField.CODE);
    }

    /** The language of the bundle, by its tag. */
    public String getLanguageCode() {
        return getLanguageTag();
    }

    /** The language of the bundle, named in the language of the locale it is shown in. */
    public com.lorlator.util.LabelValue getLanguage(final com.lorlator.core.ContextManager context) {
        // Locale.forLanguageTag expects hyphens, so a tag such as de_CH is first turned into
        // de-CH. The returned value names that language in whatever locale it is asked for.
        final java.util.Locale language = java.util.Locale.forLanguageTag(getLocaleTag().replace('_', '-'));
        return locale -> language.getDisplayName(locale);
    }
}
