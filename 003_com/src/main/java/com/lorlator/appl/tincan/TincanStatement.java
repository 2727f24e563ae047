/*
 * Holds one learning-record statement: who did what, to which object, when, with result values,
 * context and extensions. Its only logic is in score handling, version parsing and actor lookup;
 * everything else is plain storage. The score rule applies in both the long constructor and
 * setScore: text that NumberUtils accepts as a number and parses to a negative integer is not
 * stored. getActor searches the actors list with StatementActorPredicate to pick out the
 * ACTOR-typed participant.
 */
package com.lorlator.appl.tincan;

import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.math.NumberUtils;
import org.joda.time.Instant;

public class TincanStatement {
    private String id;
    private Instant timestamp;
    private String verb;
    private String registration;
    private String objectId;
    private String version;
    private String authority;
    private ContextInfo context;
    private String score;
    /**
     * Numeric bounds for the score, kept as BigDecimal, while the score itself stays as text.
     */
    private BigDecimal maxScore;
    private BigDecimal minScore;
    private Boolean success;
    private String completion;
    private String duration;
    private String response;
    private String remark;
    private ScheduleContext attachment;
    private List<ResourceDescriptor> activities;
    private Set<String> groupingIds;
    private String language;
    private String title;
    private String description;
    private String source;
    private List<TincanParticipant> actors;
    /**
     * Starts true for both constructors and changes only through setActive.
     */
    private boolean active = true;
    private Map<String,Object> extensions;

    /**
     * Creates an empty statement with every field null except active, which is true.
     */
    public TincanStatement(){}

    /**
     * Assigns the arguments directly except for score; attachment, activities, groupingIds, title,
     * description, source, actors and extensions stay null until set.
     */
    public TincanStatement(String id, Instant timestamp, String verb, String objectId, String version, String authority, String registration,
        String score, BigDecimal maxScore, BigDecimal minScore, Boolean success, String completion, String duration,
        String response, String remark, ContextInfo context, String language) {
        this.id = id;
        this.timestamp = timestamp;
        this.verb = verb;
        this.objectId = objectId;
        this.version = version;
        this.authority = authority;
        this.registration = registration;
        // With score "-4", isNumber is true and parseInt gives -4, so the field stays null; with
        // "7" or non-numeric text such as "A", the value is stored unchanged.
        if(!NumberUtils.isNumber(score) || Integer.parseInt(score) >= 0) {
            this.score = score;
        }
        this.maxScore = maxScore;
        this.minScore = minScore;
        this.success = success;
        this.completion = completion;
        this.duration = duration;
        this.response = response;
        this.remark = remark;
        this.context = context;
        this.language = language;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Instant getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Instant timestamp) {
        this.timestamp = timestamp;
    }

    public String getVerb() {
        return verb;
    }

    public void setVerb(String verb) {
        this.verb = verb;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Parses the stored version string again on every call; nothing is cached.
     */
    public TincanVersion getParsedVersion() {
        return TincanVersion.fromString(version);
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getRegistration() {
        return registration;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }

    public String getScore() {
        return score;
    }

    /**
     * Unlike the constructor, this overwrites any earlier value, so setting "-2" erases a
     * previously stored score.
     */
    public void setScore(String score) {
        if(NumberUtils.isNumber(score) && Integer.parseInt(score) < 0) {
            this.score = null; //Scores < 0 are ignored.
        } else {
            this.score = score;
        }
    }

    public ContextInfo getContext() {
        return context;
    }

    public void setContext(ContextInfo context) {
        this.context = context;
    }

    public BigDecimal getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(BigDecimal maxScore) {
        this.maxScore = maxScore;
    }

    public BigDecimal getMinScore() {
        return minScore;
    }

    public void setMinScore(BigDecimal minScore) {
        this.minScore = minScore;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getCompletion() {
        return completion;
    }

    public void setCompletion(String completion) {
        this.completion = completion;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ScheduleContext getAttachment() {
        return attachment;
    }

    public void setAttachment(ScheduleContext attachment) {
        this.attachment = attachment;
    }

    public List<ResourceDescriptor> getActivities() {
        return activities;
    }

    public void setActivities(List<ResourceDescriptor> activities) {
        this.activities = activities;
    }

    public Set<String> getGroupingIds() {
        return groupingIds;
    }

    public void setGroupingIds(Set<String> groupingIds) {
        this.groupingIds = groupingIds;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<TincanParticipant> getActors() {
        return actors;
    }

    /**
     * Returns null when actors is null or empty. Otherwise Guava's Iterables.find returns the
     * first participant whose object type is ACTOR, and it throws NoSuchElementException if none
     * matches.
     */
    public TincanParticipant getActor() {
        if(actors == null || actors.isEmpty()) {
            return null;
        } else {
            // The predicate receives this statement, but its test looks only at each participant's
            // object type.
            return Iterables.find(actors, new StatementActorPredicate(this));
        }
    }

    /**
     * Stores the list reference as given, so later changes the caller makes to that list are
     * visible through getActors and getActor.
     */
    public void setActors(List<TincanParticipant> actors) {
        this.actors = actors;
    }

    public Map<String, Object> getExtensions() {
        return extensions;
    }

    public void setExtensions(Map<String, Object> extensions) {
        this.extensions = extensions;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
