/*
 * Holds the data of one competency of a learning plan as a mutable bean, with the nested value
 * types Code and Text. Only the id is fixed at construction. Every other field starts at its Java
 * default and is filled through its setter with no checks, so any of them may read as null, false
 * or 0. Setters store the reference they receive and getters hand that same reference back, so the
 * Code, Text and AvailabilityInfo values and the attributes map are shared with callers rather
 * than copied.
 */
package com.lorlator.selection;

import com.lorlator.util.AvailabilityInfo;

/**
 * The data of a competency of a learning plan, known by its id: its texts, codes and periods.
 */
public class LearningPlanData {

	/** A value stored by its code. */
	public static final class Code {

		/**
		 * Stored as given; the constructor accepts null and nothing here checks it.
		 */
		private final String code;

		public Code(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}

		/**
		 * Returns the bare code, so a Code concatenated into a string or log shows just that code;
		 * a Code holding null makes this return null.
		 */
		@Override
		public String toString() {
			return code;
		}
	}

	/** A text with the code of its format. */
	public static final class Text {

		/**
		 * Both parts are fixed at construction and either may be null; the format is kept as a
		 * Code, so its raw value is read through getFormat().getCode().
		 */
		private final String text;
		private final Code format;

		public Text(String text, Code format) {
			this.text = text;
			this.format = format;
		}

		public String getText() {
			return text;
		}

		public Code getFormat() {
			return format;
		}
	}

	/**
	 * The only final field and the only one the constructor sets; everything below begins as null,
	 * false or 0 until its setter is called.
	 */
	private final String id;
	private String code;
	private String type;
	private String title;
	private String description;
	private String keywords;
	private String owner;
	private String category;
	private String notes;
	private String externalId;
	private String author;
	private String version;
	private String url;
	private String language;
	private String typeCode;
	private String reference;
	private String comments;
	private String imageUrl;
	private String customCode;
	private String domainId;
	/**
	 * These fields hold a Code object, so a null field (never set) differs from a set Code whose
	 * own code is null; callers must check both before reading getCode().
	 */
	private Code status;
	private Code scale;
	private Code source;
	private Code level;
	private Code ratingModel;
	private Text summary;
	private Text objectives;
	private Text instructions;
	private Text behaviors;
	private Text guidance;
	/**
	 * The setters keep the AvailabilityInfo passed in, not a copy, so later changes to that object
	 * also show through these getters.
	 */
	private AvailabilityInfo validity;
	private AvailabilityInfo reminder;
	private AvailabilityInfo gracePeriod;
	private AvailabilityInfo expiry;
	private AvailabilityInfo renewal;
	/**
	 * Boxed types allow a third state: null means the value was never set, and unboxing it into
	 * int or boolean throws a NullPointerException.
	 */
	private Integer targetLevel;
	private Boolean renewable;
	private Boolean expires;
	/**
	 * Primitive flags cannot be unset: before their setter runs they read as false.
	 */
	private boolean rolling;
	private boolean restricted;
	private boolean dynamicItems;
	/**
	 * Starts at 0; the setter takes any int, including negative values.
	 */
	private int itemCount;

	public LearningPlanData(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Like every setter here, it stores the argument without validation or trimming, so null and
	 * empty strings pass through unchanged.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCustomCode() {
		return customCode;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public String getDomainId() {
		return domainId;
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	public Code getStatus() {
		return status;
	}

	public void setStatus(Code status) {
		this.status = status;
	}

	public Code getScale() {
		return scale;
	}

	public void setScale(Code scale) {
		this.scale = scale;
	}

	public Code getSource() {
		return source;
	}

	public void setSource(Code source) {
		this.source = source;
	}

	public Code getLevel() {
		return level;
	}

	public void setLevel(Code level) {
		this.level = level;
	}

	public Code getRatingModel() {
		return ratingModel;
	}

	public void setRatingModel(Code ratingModel) {
		this.ratingModel = ratingModel;
	}

	public Text getSummary() {
		return summary;
	}

	public void setSummary(Text summary) {
		this.summary = summary;
	}

	public Text getObjectives() {
		return objectives;
	}

	public void setObjectives(Text objectives) {
		this.objectives = objectives;
	}

	public Text getInstructions() {
		return instructions;
	}

	public void setInstructions(Text instructions) {
		this.instructions = instructions;
	}

	public Text getBehaviors() {
		return behaviors;
	}

	public void setBehaviors(Text behaviors) {
		this.behaviors = behaviors;
	}

	public Text getGuidance() {
		return guidance;
	}

	public void setGuidance(Text guidance) {
		this.guidance = guidance;
	}

	public AvailabilityInfo getValidity() {
		return validity;
	}

	public void setValidity(AvailabilityInfo validity) {
		this.validity = validity;
	}

	public AvailabilityInfo getReminder() {
		return reminder;
	}

	public void setReminder(AvailabilityInfo reminder) {
		this.reminder = reminder;
	}

	public AvailabilityInfo getGracePeriod() {
		return gracePeriod;
	}

	public void setGracePeriod(AvailabilityInfo gracePeriod) {
		this.gracePeriod = gracePeriod;
	}

	public AvailabilityInfo getExpiry() {
		return expiry;
	}

	public void setExpiry(AvailabilityInfo expiry) {
		this.expiry = expiry;
	}

	public AvailabilityInfo getRenewal() {
		return renewal;
	}

	public void setRenewal(AvailabilityInfo renewal) {
		this.renewal = renewal;
	}

	/**
	 * May return null when no target level was set; compare or unbox only after a null check.
	 */
	public Integer getTargetLevel() {
		return targetLevel;
	}

	public void setTargetLevel(Integer targetLevel) {
		this.targetLevel = targetLevel;
	}

	public Boolean getRenewable() {
		return renewable;
	}

	public void setRenewable(Boolean renewable) {
		this.renewable = renewable;
	}

	public Boolean getExpires() {
		return expires;
	}

	public void setExpires(Boolean expires) {
		this.expires = expires;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public boolean isRolling() {
		return rolling;
	}

	public void setRolling(boolean rolling) {
		this.rolling = rolling;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	/** Whether the number of items that reach the competency is counted from its items, rather than stored. */
	public boolean hasDynamicItems() {
		return dynamicItems;
	}

	public void setDynamicItems(boolean dynamicItems) {
		this.dynamicItems = dynamicItems;
	}

	/** How the competency's grants are approved. */
	private Code approvalMode;
	/** How the competency is assessed. */
	private String assessmentMethod;
	/**
	 * Boxed like targetLevel, so null stands for no priority rather than 0.
	 */
	private Integer priority;
	private String scoreType;
	/** The weight of the competency in its parent. */
	private Float weight;
	/** The competency this one belongs to; null for a top one. */
	private Code parent;
	/** The position of the competency among its siblings. */
	private int order;
	/** The other texts of the competency, by name. */
	private java.util.Map<String, String> attributes = new java.util.HashMap<>();

	public Code getApprovalMode() {
		return approvalMode;
	}

	public void setApprovalMode(Code approvalMode) {
		this.approvalMode = approvalMode;
	}

	public String getAssessmentMethod() {
		return assessmentMethod;
	}

	public void setAssessmentMethod(String assessmentMethod) {
		this.assessmentMethod = assessmentMethod;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getScoreType() {
		return scoreType;
	}

	public void setScoreType(String scoreType) {
		this.scoreType = scoreType;
	}

	public Float getWeight() {
		return weight;
	}

	/**
	 * Any Float is stored as given, including null, negative values or NaN.
	 */
	public void setWeight(Float weight) {
		this.weight = weight;
	}

	public Code getParent() {
		return parent;
	}

	public void setParent(Code parent) {
		this.parent = parent;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Starts at 0, so a competency whose order was never set shares position 0 with one set
	 * explicitly to 0.
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Returns the live HashMap itself: entries a caller puts or removes change this object, and
	 * with no setter the same map is kept for the object's life. It starts empty, accepts null
	 * keys and values, and iterates in no fixed order.
	 */
	public java.util.Map<String, String> getAttributes() {
		return attributes;
	}
}
