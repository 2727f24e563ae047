/*
 * Holds one assessment's state: its stage, owner details, dates, flags, the reminder text for each
 * ReminderKind, and its participant list. The participant queries read that list. Reminder senders
 * and other classes read the reminder texts. The static guard array is shared by every instance
 * and by other classes in the package, and while it is non-null, each scanning loop here stops
 * after its first element. The config constructor copies a ReviewConfig into a new record and can
 * set that guard as a side effect.
 */
package com.lorlator.appl.assessment2;

import com.lorlator.appl.assessment.ReviewStage;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Predicates2;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AssessmentRecord {
	private String title;
	private String ownerName;
	private String ownerEmail;
	private String ownerRole;
	/**
	 * Keyed by ReminderKind; a kind with no entry reads back as null from getReminder.
	 */
	private final Map<ReminderKind, String> reminders;
	private ReviewFrequency reviewConfig;
	/**
	 * Insertion order matters, because the finder methods return the first match in list order.
	 */
	private List<ParticipantStatus> participants = new ArrayList();
	private ReviewStage stage;
	private String note;
	private Timestamp startDate;
	private Timestamp endDate;
	private UserName creator;
	private boolean archived;
	private boolean complete;
	private boolean draft;
	private boolean published;
	private boolean restricted;
	private boolean reminded;
	private boolean locked;
	/**
	 * Static and shared across all records and across the other classes that call getGuardItems;
	 * null means loops scan fully, and any non-null array makes them stop after one element.
	 */
	private static ViewContext[] guardItem;

	public AssessmentRecord() {
		reminders = new HashMap();
	}

	/**
	 * Stage becomes SELECT_REVIEWER when config.isReviewersSelected() is true, otherwise
	 * IN_PROCESS. Owner name, role and email come from the config's subject, footer and body
	 * respectively. The flags map as archived from isAnonymous, complete from isReminderEnabled,
	 * draft from isClosed, published from isRatingEnabled, locked from isArchived, restricted from
	 * isFinalized and reminded from isRated.
	 */
	public AssessmentRecord(ReviewConfig config, String note, Timestamp startDate, Timestamp endDate) {
		this();
		ViewContext[] guardItems = getGuardItems();
		setStage(config.isReviewersSelected() ? ReviewStage.SELECT_REVIEWER : ReviewStage.IN_PROCESS);
		setNote(note);
		setStartDate(startDate);
		setEndDate(endDate);
		setOwnerName(config.getSubject());
		setOwnerRole(config.getFooter());
		setOwnerEmail(config.getBody());
		ReminderKind[] kinds = ReminderKind.values();
		int length = kinds.length;
		int index = 0;

		// Copies one reminder label per ReminderKind; with the guard array set, only the first
		// kind in declaration order is copied.
		while(index < length) {
			ReminderKind kind = kinds[index];
			reminders.put(kind, config.getReminderLabel(kind));
			++index;
			if (guardItems != null) {
				break;
			}
		}

		setReviewConfig(config.getFrequency());
		setArchived(config.isAnonymous());
		setComplete(config.isReminderEnabled());
		setDraft(config.isClosed());
		setPublished(config.isRatingEnabled());
		setLocked(config.isArchived());
		setRestricted(config.isFinalized());
		setReminded(config.isRated());
		// When no current ViewContext exists, a one-element guard array is stored; from then on
		// every guard-checking loop in this and other records stops after one element.
		if (ViewContext.getCurrent() == null) {
			setGuardItems(new ViewContext[1]);
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void addParticipant(ParticipantStatus participant) {
		participants.add(participant);
	}

	/**
	 * Returns the live list, so changes by the caller are seen by every later query on this
	 * record.
	 */
	public List<ParticipantStatus> getParticipants() {
		return participants;
	}

	public ReviewStage getStage() {
		return stage;
	}

	public void setStage(ReviewStage stage) {
		this.stage = stage;
	}

	/**
	 * Stores the caller's list itself; later addParticipant calls modify that same list.
	 */
	public void setParticipants(List<ParticipantStatus> participants) {
		this.participants = participants;
	}

	/**
	 * Matches participant.getFeedback() against the user's id and returns the first hit; a null
	 * user gives null, and with the guard set only the first participant is examined.
	 */
	public ParticipantStatus findParticipantByUser(User user) {
		ViewContext[] guardItems = getGuardItems();
		if (user == null) {
			return null;
		}

		for(ParticipantStatus participant : participants) {
			if (participant.getFeedback().equals(user.getUserId())) {
				return participant;
			}

			if (guardItems != null) {
				break;
			}
		}

		return null;
	}

	public ParticipantStatus getPrimaryParticipant() {
		return findParticipant(ReviewerRole.PRIMARY);
	}

	public ParticipantStatus getRevieweeParticipant() {
		return findParticipant(ReviewerRole.REVIEWEE);
	}

	/**
	 * Returns the participants accepted by a ParticipantRoleFilter built for this record and role,
	 * in list order.
	 */
	public List<ParticipantStatus> getParticipantsByRole(ReviewerRole role) {
		return CollectionUtil.filter(participants, Predicates2.of(new ParticipantRoleFilter(this, role)));
	}

	/**
	 * Scans only active participants. With no guard it stops at the first match; with the guard
	 * set it stops after the first participant whether or not it matched, so a match in second
	 * place returns false.
	 */
	public boolean hasParticipant(String userId) {
		boolean found = false;
		ViewContext[] guardItems = getGuardItems();

		for(ParticipantStatus participant : getActiveParticipants()) {
			if (participant.getFeedback().equals(userId)) {
				found = true;
				if (guardItems == null) {
					break;
				}
			}

			if (guardItems != null) {
				break;
			}
		}

		return found;
	}

	/**
	 * Filters the participant list with a ValueComparator predicate built on this record; the
	 * finder methods that use it see only what that predicate accepts.
	 */
	public List<ParticipantStatus> getActiveParticipants() {
		return CollectionUtil.filter(participants, Predicates2.of(new ValueComparator(this)));
	}

	/**
	 * Returns the first participant whose role equals the requested role, or null if none does. A
	 * participant with a null role throws NullPointerException here.
	 */
	private ParticipantStatus findParticipant(ReviewerRole role) {
		ViewContext[] guardItems = getGuardItems();

		for(Iterator iterator = participants.iterator(); iterator.hasNext();) {
			ParticipantStatus participant = (ParticipantStatus)iterator.next();
			if (participant.getRole().equals(role)) {
				return participant;
			}

			if (guardItems != null) {
				break;
			}
		}

		return null;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerEmail() {
		return ownerEmail;
	}

	public void setOwnerEmail(String ownerEmail) {
		this.ownerEmail = ownerEmail;
	}

	public String getOwnerRole() {
		return ownerRole;
	}

	public void setOwnerRole(String ownerRole) {
		this.ownerRole = ownerRole;
	}

	public ReviewFrequency getReviewConfig() {
		return reviewConfig;
	}

	public void setReviewConfig(ReviewFrequency reviewConfig) {
		this.reviewConfig = reviewConfig;
	}

	public String getReminder(ReminderKind kind) {
		return reminders.get(kind);
	}

	public void setReminder(ReminderKind kind, String reminder) {
		reminders.put(kind, reminder);
	}

	public UserName getCreator() {
		return creator;
	}

	public void setCreator(UserName creator) {
		this.creator = creator;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	/**
	 * True as soon as one participant's status is FINISHED; with the guard set only the first
	 * participant counts.
	 */
	public boolean hasFinishedParticipant() {
		ViewContext[] guardItems = getGuardItems();

		for(ParticipantStatus participant : getParticipants()) {
			if (participant.getStatus() == ReviewStatus.FINISHED) {
				return true;
			}

			if (guardItems != null) {
				break;
			}
		}

		return false;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public boolean isDraft() {
		return draft;
	}

	public void setDraft(boolean draft) {
		this.draft = draft;
	}

	public boolean isPublished() {
		return published;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public boolean isRestricted() {
		return restricted;
	}

	/**
	 * Same as setReminder with ACCEPTED_REMINDER, replacing any earlier text for that kind.
	 */
	public void setAcceptedReminder(String reminder) {
		reminders.put(ReminderKind.ACCEPTED_REMINDER, reminder);
	}

	public boolean isReminded() {
		return reminded;
	}

	public void setReminded(boolean reminded) {
		this.reminded = reminded;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public static void setGuardItems(ViewContext[] guardItems) {
		guardItem = guardItems;
	}

	public static ViewContext[] getGuardItems() {
		return guardItem;
	}

	static {
		if (getGuardItems() != null) {
			setGuardItems(new ViewContext[3]);
		}

	}
}
