/*
 * Holds the indexable attributes of one learning object. It is filled through setters and add
 * methods before the index modules read it to build Lucene or Solr documents. Identity rests on
 * objectId alone, which equals, hashCode and getIdentifier all use. The list attributes start
 * empty and are final, so callers grow them with addKeyword, addTag, addAudience and addHierarchy;
 * only dynamicAttributes can be replaced wholesale.
 */
package com.lorlator.core.index.module;

import com.lorlator.appl.PaymentConfig;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.language.LocalizedEntity;
import com.lorlator.core.index.DynamicAttributeSource;
import com.lorlator.dao.binders.CourseLabel;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public final class IndexedLearningObject extends LocalizedEntity<CourseLabel> implements Indexable, DynamicAttributeSource {

    /**
     * Set only by the constructor. hashCode falls back to 0 when it is null.
     */
    private final String objectId;
    private String headline;
    private String summary;
    /**
     * Exposed only as an array copy through getKeywords, so it changes only through addKeyword.
     */
    private final List<String> keywords = new ArrayList<>();
    private int majorVersion;
    private int minorVersion;
    /**
     * getTags returns this list itself, so changes made through the returned list reach this
     * object.
     */
    private final List<String> tags = new ArrayList<>();
    /**
     * Each inner list is an ordered path of nodes. The learner facet joins it with '/', and the
     * sys-admin facet indexes it as a hierarchical path. The excessive-learner module reads its
     * last element as the learner and checks all its nodes for repeats.
     */
    private final List<List<String>> hierarchies = new ArrayList<>();
    private NavItem schema;
    private boolean searchable;
    private String language;
    private String sourceUrl;
    private String ownerId;
    private double rankBoost;
    private PaymentConfig accessPolicy;
    /**
     * The archived module reads this on every index, so a flag that was never set is indexed as
     * false.
     */
    private boolean archived;
    /**
     * The create-date module indexes modifiedDate, so this value is not the one stored under
     * CREATE_DATE.
     */
    private Timestamp createDate;
    /**
     * Source of the CREATE_DATE index value; null is indexed as 0.
     */
    private Timestamp modifiedDate;
    private String author;
    private String publisher;
    private String contributor;
    private String rights;
    private String coverage;
    private String format;
    private String relation;
    private String source;
    private String subjectArea;
    private String educationLevel;
    /**
     * getAudiences returns this list itself. The audience module indexes its entries, and
     * populateRequest later copies them back onto the DTO for one language.
     */
    private final List<String> audiences = new ArrayList<>();
    private String name;
    /**
     * Unlike the other lists, this one isn't final: setDynamicAttributes replaces it with whatever
     * it is given, null included.
     */
    private List<DynamicAttribute2> dynamicAttributes = new ArrayList<>();
    private String locale;


    private String region;
    private boolean deleted;
    private String slug;

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     * objectId is the only constructor argument; every other field starts null, zero, false or
     * empty.
     */
    public IndexedLearningObject(String objectId) {
        this.objectId = objectId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public final int getMajorVersion() {
        return majorVersion;
    }

    public final void setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
    }

    public final int getMinorVersion() {
        return minorVersion;
    }

    public final void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    public final List<String> getTags() {
        return tags;
    }

    public final NavItem getSchema() {
        return schema;
    }

    public final void setSchema(NavItem schema) {
        this.schema = schema;
    }

    public final String getObjectId() {
        return objectId;
    }

    public final String getName() {
        return name;
    }

    public final String getHeadline() {
        return headline;
    }

    public final void setHeadline(String headline) {
        this.headline = headline;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Returns a fresh array on each call, so edits to it don't reach the keyword list.
     */
    public final String[] getKeywords() {
        return keywords.toArray(new String[keywords.size()]);
    }

    public final void addKeyword(String keyword) {
        this.keywords.add(keyword);
    }

    public final void addTag(String tag) {
        this.tags.add(tag);
    }

    public final boolean isSearchable() {
        return searchable;
    }

    public final void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public boolean equals(Object other) {

        if (other == null) {
            return false;
        } else {
            // Only objectId is compared, so two objects with the same id but different headlines
            // are equal. This matches hashCode.
            return this.objectId.equals(((IndexedLearningObject) other).objectId);
        }
    }

    @Override
    public int hashCode() {
        // Uses 0 for a null id, which keeps hashing consistent with equality on objectId.
        return objectId != null ? objectId.hashCode() : 0;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public double getRankBoost() {
        return rankBoost;
    }

    public void setRankBoost(double rankBoost) {
        this.rankBoost = rankBoost;
    }

    public PaymentConfig getAccessPolicy() {
        return accessPolicy;
    }

    public void setAccessPolicy(PaymentConfig accessPolicy) {
        this.accessPolicy = accessPolicy;
    }


    /**
     * The index identity is objectId, the same value equals compares.
     */
    @Override
    public String getIdentifier() {
        return objectId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getContributor() {
        return contributor;
    }

    public void setContributor(String contributor) {
        this.contributor = contributor;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public String getCoverage() {
        return coverage;
    }

    public void setCoverage(String coverage) {
        this.coverage = coverage;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Timestamp getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Timestamp modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getSubjectArea() {
        return subjectArea;
    }

    public void setSubjectArea(String subjectArea) {
        this.subjectArea = subjectArea;
    }

    public String getEducationLevel() {
        return educationLevel;
    }

    public void setEducationLevel(String educationLevel) {
        this.educationLevel = educationLevel;
    }

    public final List<String> getAudiences() {
        return audiences;
    }

    public final void addAudience(String audience) {
        this.audiences.add(audience);
    }

    @Override
    public List<DynamicAttribute2> getDynamicAttributes() {
        return dynamicAttributes;
    }

    public void setDynamicAttributes(List<DynamicAttribute2> dynamicAttributes) {
        this.dynamicAttributes = dynamicAttributes;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getLocale() {
        return this.locale;
    }

    public String getRegion() {
        return this.region;
    }

    /**
     * Overrides the LocalizedEntity setters; getLocale and getRegion return these stored values.
     */
    @Override
    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Returns the live list; the three hierarchy-based modules iterate it directly on every index
     * call.
     */
    public List<List<String>> getHierarchies() {
        return this.hierarchies;
    }

    /**
     * The list is stored as given, not copied, so later changes to it show up in the indexed
     * hierarchies.
     */
    public void addHierarchy(List<String> hierarchy) {
        hierarchies.add(hierarchy);
    }

    @Override
    public String getDisplayName() {
        // This type has no display name, so any caller of getDisplayName gets
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }


}
