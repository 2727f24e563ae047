package com.lorlator.dao.content;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.export.ExportRecord;

import java.io.Serializable;

/**
 * The record a learning object's language bundle belongs to: the sequence level it completes (and
 * an alternative one), how often and how long it may be attempted, and whether it, its review and
 * its quiz are published; for a course also its content and how it is launched (its settings, the
 * content's format and launch type, tracking and window).
 */
public class LanguageRecord implements Serializable {

	/**
	 * Kept fixed so that serialized records stay readable after compatible field additions.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Level and the limits are primitives, so a missing value reads as 0; altLevel may be null.
	 */
	private int level;
	private Integer altLevel;
	private int attemptLimit;
	private int availabilityLimit;
	/**
	 * These Boolean fields start FALSE only through the no-arg constructor. The full constructor
	 * may set reviewEnabled and published to null.
	 */
	private Boolean reviewEnabled = Boolean.FALSE;
	private Boolean published = Boolean.FALSE;
	/**
	 * quizPublished is neither taken by the constructor nor stored in course_bundle_records;
	 * loaded records keep FALSE.
	 */
	private Boolean quizPublished = Boolean.FALSE;
	private String contentId;
	private String bundleId;
	private String courseId;
	private String version;
	private ExportRecord settings;
	/**
	 * The signature is not stored in course_bundle_records, so a loaded record has none.
	 */
	private SignatureContext signature;
	private String launchType;
	private String contentFormat;
	private Boolean trackCompletion = Boolean.FALSE;
	private Boolean trackScore = Boolean.FALSE;
	private Integer windowWidth;
	private Integer windowHeight;
	private String windowOptions;

	public LanguageRecord() {
	}

	/**
	 * The course id, launch type, format, tracking and window settings are left to the setters.
	 */
	public LanguageRecord(String contentId, String bundleId, int level, Integer altLevel, int attemptLimit, int availabilityLimit,
			Boolean reviewEnabled, Boolean published, String version, ExportRecord settings, SignatureContext signature) {
		this.contentId = contentId;
		this.bundleId = bundleId;
		this.level = level;
		this.altLevel = altLevel;
		this.attemptLimit = attemptLimit;
		this.availabilityLimit = availabilityLimit;
		this.reviewEnabled = reviewEnabled;
		this.published = published;
		this.version = version;
		this.settings = settings;
		this.signature = signature;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Integer getAltLevel() {
		return altLevel;
	}

	public void setAltLevel(Integer altLevel) {
		this.altLevel = altLevel;
	}

	public int getAttemptLimit() {
		return attemptLimit;
	}

	public void setAttemptLimit(int attemptLimit) {
		this.attemptLimit = attemptLimit;
	}

	public int getAvailabilityLimit() {
		return availabilityLimit;
	}

	public void setAvailabilityLimit(int availabilityLimit) {
		this.availabilityLimit = availabilityLimit;
	}

	/**
	 * Returns a Boolean that may be null; unboxing it in a condition then throws a
	 * NullPointerException.
	 */
	public Boolean isReviewEnabled() {
		return reviewEnabled;
	}

	public void setReviewEnabled(Boolean reviewEnabled) {
		this.reviewEnabled = reviewEnabled;
	}

	public Boolean isPublished() {
		return published;
	}

	public void setPublished(Boolean published) {
		this.published = published;
	}

	public Boolean isQuizPublished() {
		return quizPublished;
	}

	public void setQuizPublished(Boolean quizPublished) {
		this.quizPublished = quizPublished;
	}

	/**
	 * Content id and version have no setters; only the full constructor sets them.
	 */
	public String getContentId() {
		return contentId;
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getVersion() {
		return version;
	}

	/** How the content is launched: its type (version), launch address (format) and content path (path). */
	public ExportRecord getSettings() {
		return settings;
	}

	public void setSettings(ExportRecord settings) {
		this.settings = settings;
	}

	public SignatureContext getSignature() {
		return signature;
	}

	public void setSignature(SignatureContext signature) {
		this.signature = signature;
	}

	public String getLaunchType() {
		return launchType;
	}

	public void setLaunchType(String launchType) {
		this.launchType = launchType;
	}

	public String getContentFormat() {
		return contentFormat;
	}

	public void setContentFormat(String contentFormat) {
		this.contentFormat = contentFormat;
	}

	public Boolean getTrackCompletion() {
		return trackCompletion;
	}

	public void setTrackCompletion(Boolean trackCompletion) {
		this.trackCompletion = trackCompletion;
	}

	public Boolean getTrackScore() {
		return trackScore;
	}

	public void setTrackScore(Boolean trackScore) {
		this.trackScore = trackScore;
	}

	public Integer getWindowWidth() {
		return windowWidth;
	}

	public void setWindowWidth(Integer windowWidth) {
		this.windowWidth = windowWidth;
	}

	public Integer getWindowHeight() {
		return windowHeight;
	}

	public void setWindowHeight(Integer windowHeight) {
		this.windowHeight = windowHeight;
	}

	public String getWindowOptions() {
		return windowOptions;
	}

	public void setWindowOptions(String windowOptions) {
		this.windowOptions = windowOptions;
	}

	/** The launcher of the content (not stored: LanguageBundleService builds it from the settings) and its launch parameters. */
	private transient com.lorlator.launch.Launcher launcher;
	/**
	 * Serialized with the record but not stored in course_bundle_records.
	 */
	private String launchParameters;

	public com.lorlator.launch.Launcher getLauncher() {
		return launcher;
	}

	public void setLauncher(com.lorlator.launch.Launcher launcher) {
		this.launcher = launcher;
	}

	/** The parameters the content is launched with (held by the record once loaded; the connection is not read). */
	public String getLaunchParameters(java.sql.Connection connection) {
		return launchParameters;
	}

	public void setLaunchParameters(String launchParameters) {
		this.launchParameters = launchParameters;
	}
}
