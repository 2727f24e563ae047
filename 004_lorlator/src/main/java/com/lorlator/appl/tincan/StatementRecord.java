/*
 * Mutable holder for one Tincan statement: its identity, timestamp, actor, object, verb, score
 * bounds, success, comment and context data, plus a validity flag. The seventeen-argument
 * constructor binds the outcome fields in one step. Each field also has a setter, so a record can
 * be filled piecewise, as StatementConverter does with setContext after StatementFactory.toRecord.
 * The constructor drops negative whole-number scores to null, and setScore does the same when
 * TincanFlags.current() returns null. getVerb and findContextActivity derive their values from the
 * stored fields on each call rather than caching them.
 */
package com.lorlator.appl.tincan;

import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.math.NumberUtils;
import org.joda.time.Instant;
import com.lorlator.view.ViewContext;

/**
 * Represents a single Tincan statement.
 * 
 */
public class StatementRecord {

	private String                    statementId;
	private Instant                   timestamp;
	private String                    actor;
	private String                    objectType;
	private String                    objectId;
	private String                    verbId;
	private String                    context;
	private StudentRecord             result;
	/**
	 * Kept as text so that non-numeric scores pass through unchanged; it is null when a negative
	 * whole number was supplied.
	 */
	private String                    score;
	private BigDecimal                minScore;
	private BigDecimal                maxScore;
	private Boolean                   success;
	private String                    comment;
	private String                    instructor;
	private String                    location;
	private String                    language;
	private AccessNames               authority;
	private List<ContextActivity>     attachments;
	private Set<String>               groupIds;
	private String                    parentId;
	private String                    platform;
	private String                    revision;
	private String                    description;
	private List<ContextEntry>        contextActivities;
	/**
	 * Starts true in both constructors, and only setValid changes it afterwards.
	 */
	private boolean                   valid;
	private Map<String, Object>       extensions;

	private static final String logTag = "".intern();

	/**
	 * Leaves every field except valid at its default, which is null for the object fields.
	 */
	public StatementRecord() {
		valid = true;
	}
	/**
	 * authority, attachments, groupIds, platform, revision, description, contextActivities and
	 * extensions are not parameters here and stay null until their setters are called.
	 */
	public StatementRecord(
		String outcomeId, Instant servertimestamp, String personId, String courseId,
		String moduleid, String context, String outcomeType, String outcomeScore,
		BigDecimal outcomeMinScore, BigDecimal outcomeMaxScore, Boolean outcomeSuccess,
		String outcomeComment, String actorEmail, String xapiPlatform,
		String outcomeLanguage, StudentRecord result, String outcomeParentId) {
		// Read once up front; its only use in this constructor is deciding whether to call
		// ViewContext.trace at the end.
		String[] flags = TincanFlags.current();
		valid = true;
		// bind properties
		this.statementId = outcomeId;
		this.timestamp = servertimestamp;
		this.actor = personId;
		this.objectId = courseId;
		this.verbId = moduleid;
		this.context = context;
		this.objectType = outcomeType;
		// negative numeric scores are not stored
		if(NumberUtils.isNumber(outcomeScore) && Integer.parseInt(outcomeScore) < 0) {
			// For example, "-3" is numeric and below zero, so score becomes null, while "7" and
			// non-numeric text such as "pass" are stored unchanged.
			this.score = null;
		} else this.score = outcomeScore;
		this.minScore = outcomeMinScore;
		this.maxScore = outcomeMaxScore;
		this.success = outcomeSuccess;
		this.comment = outcomeComment;
		this.instructor = actorEmail;
		this.location = xapiPlatform;
		this.language = outcomeLanguage;
		this.result = result;
		this.parentId = outcomeParentId;
		// Tracing runs only after all fields are bound, and only when TincanFlags.current()
		// returned non-null.
		if(flags != null) ViewContext.trace(logTag);
	}
	public String getStatementId() {
		return statementId;
	}
	public void setStatementId(String outcomeId) {
		this.statementId = outcomeId;
	}
	public Instant getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Instant servertimestamp) {
		this.timestamp = servertimestamp;
	}
	public String getActor() {
		return actor;
	}
	public void setActor(String personId) {
		this.actor = personId;	
	}
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String courseId) {
		this.objectId = courseId;
	}
	public String getVerbId() {
		return verbId;
	}
	public void setVerbId(String moduleid) {
		this.verbId = moduleid;
	}
	/**
	 * Resolved from verbId on every call, so a later setVerbId changes the result.
	 */
	public Verb getVerb() {
		return Verb.fromId(verbId);
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public String getObjectType() {
		return objectType;
	}
	public void setObjectType(String outcomeType) {
		this.objectType = outcomeType;
	}
	public String getScore() {
		return score;
	}
	/**
	 * Applies the constructor's negative-score rule, but only when TincanFlags.current() returns
	 * null.
	 */
	public void setScore(String outcomeScore) {
		String[] flags = TincanFlags.current();
		if(NumberUtils.isNumber(outcomeScore) && Integer.parseInt(outcomeScore) < 0) {
			this.score = null;
			// With non-null flags, execution falls through to the assignment below, so the given
			// value, even "-3", replaces the null just set.
			if(flags == null) return;
		}
		this.score = outcomeScore;
	}
	public StudentRecord getResult() {
		return result;
	}
	public void setResult(StudentRecord result) {
		this.result = result;
	}
	public BigDecimal getMinScore() {
		return minScore;
	}
	public void setMinScore(BigDecimal outcomeMinScore) {
		this.minScore = outcomeMinScore;
	}
	public BigDecimal getMaxScore() {
		return maxScore;
	}
	public void setMaxScore(BigDecimal outcomeMaxScore) {
		this.maxScore = outcomeMaxScore;
	}
	public Boolean getSuccess() {
		return success;
	}
	public void setSuccess(Boolean outcomeSuccess) {
		this.success = outcomeSuccess;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getInstructor() {
		return instructor;
	}
	public void setInstructor(String actorEmail) {
		this.instructor = actorEmail;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String xapiPlatform) {
		this.location = xapiPlatform;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String outcomeLanguage) {
		this.language = outcomeLanguage;
	}
	public AccessNames getAuthority() {
		return authority;
	}
	public void setAuthority(AccessNames authority) {
		this.authority = authority;
	}
	public List<ContextActivity> getAttachments() {
		return attachments;
	}
	public void setAttachments(List<ContextActivity> attachments) {
		this.attachments = attachments;
	}
	public Set<String> getGroupIds() {
		return groupIds;
	}
	public void setGroupIds(Set<String> groupIds) {
		this.groupIds = groupIds;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String outcomeParentId) {
		this.parentId = outcomeParentId;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public String getRevision() {
		return revision;
	}
	public void setRevision(String revision) {
		this.revision = revision;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public List<ContextEntry> getContextActivities() {
		return contextActivities;
	}
	/**
	 * Returns null for a null or empty list; otherwise it returns the first entry that matches a
	 * ContextEntryPredicate built from this record.
	 */
	public ContextEntry findContextActivity() {
		if(contextActivities != null && !contextActivities.isEmpty()) {
			// Guava's Iterables.find throws NoSuchElementException rather than returning null when
			// no entry in a non-empty list matches.
			return Iterables.find(
				contextActivities, new ContextEntryPredicate(this));
		} else return null;
	}
	public void setContextActivities(List<ContextEntry> contextActivities) {
		this.contextActivities = contextActivities;
	}
	public Map<String, Object> getExtensions() {
		return extensions;
	}
	public void setExtensions(Map<String, Object> extensions) {
		this.extensions = extensions;
	}
	/**
	 * The only way to change the validity flag after construction.
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	public boolean isValid() {
		return valid;
	}
}
