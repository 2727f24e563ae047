/*
 * Holds the settings of one assessment template: descriptive text, a time window, a review policy,
 * on/off flags, one Rating per ParticipantRole, and reminder messages and texts per ReminderType.
 * The constructor seeds the ratings map with a Rating for every role, so each role has an entry
 * from the start and setters only replace entries. The owner, category, location and
 * reminder-message setters turn blank input into null, so callers test these for null and not for
 * empty strings. Score aggregates walk the ratings in ParticipantRole.ordered() sequence.
 */
package com.lorlator.appl.assessment.review;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AssessmentTemplate {
	private String title;
	private String ownerName;
	private String category;
	private String location;
	private Timestamp startTime;
	private Timestamp endTime;
	private ReviewPolicy policy;
	/**
	 * Keyed by role; putRating, setRatings and the role-specific setters overwrite an entry, and
	 * no method here removes one.
	 */
	final Map<ParticipantRole, Rating> ratings;
	private boolean draft;
	/**
	 * The only flag that starts true; every other boolean flag starts false.
	 */
	private boolean enabled = true;
	private boolean urgent;
	private boolean escalated;
	private boolean archived;
	private boolean locked;
	private boolean notified;
	private boolean reviewed;
	private boolean waitingSelection;
	private boolean anonymous;
	private boolean ratingControl;
	private boolean debugMode;
	/**
	 * Filled only through putReminderMessage, so a blank message is stored as null.
	 */
	private final Map<ReminderType, String> reminderMessages;
	/**
	 * Unlike reminderMessages, values here are stored exactly as given, so an empty string stays
	 * empty.
	 */
	private final Map<ReminderType, String> reminderTexts;

	public AssessmentTemplate() {
		this.ratings = new HashMap<ParticipantRole, Rating>();
		// Gives every role a fresh Rating up front, so getOrderedRatings and getTotalScore find an
		// entry for each role without null checks.
		for (ParticipantRole role : ParticipantRole.values()) {
			this.ratings.put(role, new Rating(role));
		}
		this.reminderMessages = new HashMap<ReminderType, String>();
		this.reminderTexts = new HashMap<ReminderType, String>();
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOwnerName() {
		return this.ownerName;
	}

	public void setOwnerName(String ownerName) {
		// defaultIfBlank maps null, "" and whitespace-only input such as "  " to null; any other
		// text is kept unchanged, including its spaces.
		this.ownerName = StringUtils.defaultIfBlank(ownerName, null);
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = StringUtils.defaultIfBlank(category, null);
	}

	public String getLocation() {
		return this.location;
	}

	public void setLocation(String location) {
		this.location = StringUtils.defaultIfBlank(location, null);
	}

	public Timestamp getStartTime() {
		return this.startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return this.endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public Rating getRevieweeRating() {
		return this.ratings.get(ParticipantRole.REVIEWEE);
	}

	public void setRevieweeRating(Rating rating) {
		// Replaces the Rating seeded in the constructor for this role.
		this.ratings.put(ParticipantRole.REVIEWEE, rating);
	}

	public Rating getPrimaryRating() {
		return this.ratings.get(ParticipantRole.PRIMARY);
	}

	public void setPrimaryRating(Rating rating) {
		this.ratings.put(ParticipantRole.PRIMARY, rating);
	}

	public void putRating(Rating rating) {
		// The key comes from the rating's own role, so a later rating with the same role replaces
		// the earlier one.
		this.ratings.put(rating.getRole(), rating);
	}

	public Collection<Rating> getRatings() {
		// Returns the map's live values view in HashMap order, not role order; use
		// getOrderedRatings when the order matters.
		return this.ratings.values();
	}

	public List<Rating> getOrderedRatings() {
		// A new list on each call, following ParticipantRole.ordered() and not the map's iteration
		// order.
		List<Rating> result = new ArrayList<Rating>();
		for (ParticipantRole role : ParticipantRole.ordered()) {
			result.add(this.ratings.get(role));
		}
		return result;
	}

	public Map<ParticipantRole, Integer> getScoresByRole() {
		// Keyed by role, so the order of getOrderedRatings is not kept in the result.
		Map<ParticipantRole, Integer> result = new HashMap<ParticipantRole, Integer>();
		for (Rating rating : getOrderedRatings()) {
			result.put(rating.getRole(), rating.getScore());
		}
		return result;
	}

	public int getTotalScore() {
		// Adds the score of each rating in ordered() sequence, e.g. role scores 3 and 4 give 7.
		int result = 0;
		for (Rating rating : getOrderedRatings()) {
			result += rating.getScore();
		}
		return result;
	}

	public void setRatings(List<Rating> ratings) {
		// Merges rather than replaces: roles absent from the list keep their current Rating, an
		// empty list changes nothing, and for a role listed twice the last one wins.
		for (Rating rating : ratings) {
			this.ratings.put(rating.getRole(), rating);
		}
	}

	/**
	 * Only setReminderMessage calls this; blank text is stored as null.
	 */
	private void putReminderMessage(ReminderType type, String message) {
		this.reminderMessages.put(type, StringUtils.defaultIfBlank(message, null));
	}

	public ReviewPolicy getPolicy() {
		// An unset or null policy reads as ONCE, so this getter never returns null and
		// setPolicy(null) restores the default.
		if (this.policy == null) {
			return ReviewPolicy.ONCE;
		}
		return this.policy;
	}

	public void setPolicy(ReviewPolicy policy) {
		this.policy = policy;
	}

	public void setReminderText(ReminderType type, String message) {
		// Stored without blank handling, unlike setReminderMessage.
		this.reminderTexts.put(type, message);
	}

	public boolean isDraft() {
		return this.draft;
	}

	public void setDraft(boolean draft) {
		this.draft = draft;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isUrgent() {
		return this.urgent;
	}

	public void setUrgent(boolean urgent) {
		this.urgent = urgent;
	}

	public boolean isEscalated() {
		return this.escalated;
	}

	public void setEscalated(boolean escalated) {
		this.escalated = escalated;
	}

	public boolean isArchived() {
		return this.archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public boolean isLocked() {
		return this.locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isNotified() {
		return this.notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	public boolean isReviewed() {
		return this.reviewed;
	}

	public void setReviewed(boolean reviewed) {
		this.reviewed = reviewed;
	}

	public void setWaitingSelection(boolean waitingSelection) {
		this.waitingSelection = waitingSelection;
	}

	public boolean isWaitingSelection() {
		return this.waitingSelection;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public boolean isAnonymous() {
		return this.anonymous;
	}

	public Rating getRating(ParticipantRole role) {
		return this.ratings.get(role);
	}

	public void setAcceptedReminder(String text) {
		// Same as setReminderText with ACCEPTED_REMINDER.
		this.reminderTexts.put(ReminderType.ACCEPTED_REMINDER, text);
	}

	public boolean hasRatingControl() {
		return this.ratingControl;
	}

	public void setRatingControl(boolean ratingControl) {
		this.ratingControl = ratingControl;
	}

	public String getSelectReviewersReminder() {
		return this.reminderTexts.get(ReminderType.SELECT_REVIEWERS_REMINDER);
	}

	public void setSelectReviewersReminder(String text) {
		// Same as setReminderText with SELECT_REVIEWERS_REMINDER.
		this.reminderTexts.put(ReminderType.SELECT_REVIEWERS_REMINDER, text);
	}

	public String getReminderMessage(ReminderType type) {
		// Null both when nothing was set for this type and when a blank message was set.
		return this.reminderMessages.get(type);
	}

	public String getReminderText(ReminderType type) {
		return this.reminderTexts.get(type);
	}

	public void setReminderMessage(ReminderType type, String message) {
		putReminderMessage(type, message);
	}

	public boolean isDebugMode() {
		return this.debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/** The template's id, description and motivation. */
	private String id;
	private String description;
	private String motivation;

	/** Which of the reminder notices, escalations and secondary escalations are sent. */
	private boolean firstNotificationFlag;
	private boolean secondNotificationFlag;
	private boolean thirdNotificationFlag;
	private boolean fourthNotificationFlag;
	private boolean firstEscalationFlag;
	private boolean secondEscalationFlag;
	private boolean thirdEscalationFlag;
	private boolean fourthEscalationFlag;
	private boolean fifthEscalationFlag;
	private boolean firstSecondaryEscalationFlag;
	private boolean secondSecondaryEscalationFlag;
	private boolean thirdSecondaryEscalationFlag;

	public String getId() {
		return this.id;
	}

	public String getDescription() {
		return this.description;
	}

	public String getMotivation() {
		return this.motivation;
	}

	public boolean isFirstNotificationFlag() {
		return this.firstNotificationFlag;
	}

	public boolean isSecondNotificationFlag() {
		return this.secondNotificationFlag;
	}

	public boolean isThirdNotificationFlag() {
		return this.thirdNotificationFlag;
	}

	public boolean isFourthNotificationFlag() {
		return this.fourthNotificationFlag;
	}

	public boolean isFirstEscalationFlag() {
		return this.firstEscalationFlag;
	}

	public boolean isSecondEscalationFlag() {
		return this.secondEscalationFlag;
	}

	public boolean isThirdEscalationFlag() {
		return this.thirdEscalationFlag;
	}

	public boolean isFourthEscalationFlag() {
		return this.fourthEscalationFlag;
	}

	public boolean isFifthEscalationFlag() {
		return this.fifthEscalationFlag;
	}

	public boolean isFirstSecondaryEscalationFlag() {
		return this.firstSecondaryEscalationFlag;
	}

	public boolean isSecondSecondaryEscalationFlag() {
		return this.secondSecondaryEscalationFlag;
	}

	public boolean isThirdSecondaryEscalationFlag() {
		return this.thirdSecondaryEscalationFlag;
	}

	/** The reminder template chosen per reminder type (name and id), and the template's created and last distribution dates. */
	private final Map<ReminderType, String> reminderTemplateNames = new HashMap<ReminderType, String>();
	private final Map<ReminderType, String> reminderTemplateIds = new HashMap<ReminderType, String>();
	private Timestamp createdDate;
	private Timestamp lastDistributionDate;

	/**
	 * Null when no template name is stored for the type.
	 */
	public String getReminderTemplateName(ReminderType type) {
		return this.reminderTemplateNames.get(type);
	}

	public String getReminderTemplateId(ReminderType type) {
		return this.reminderTemplateIds.get(type);
	}

	public Timestamp getCreatedDate() {
		return this.createdDate;
	}

	public Timestamp getLastDistributionDate() {
		return this.lastDistributionDate;
	}
}
