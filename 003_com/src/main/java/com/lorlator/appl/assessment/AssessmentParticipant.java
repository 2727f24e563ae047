/*
 * Holds one review run for a recipient: its stage, dates, text fields, flags, reminder messages
 * keyed by type, and the list of ReviewStatus entries for everyone taking part. The ReviewRequest
 * constructor fills all of this from a definition in one pass and picks the starting stage from
 * whether the reviewee is notified. The lookup methods scan the participant list by user id, by
 * role, or by the group of peers, subordinates and additional managers. ReminderSender reads these
 * lookups and the stored messages to decide who gets which notice.
 */
package com.lorlator.appl.assessment;

import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Predicates2;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssessmentParticipant {

	private String department;
	private String division;
	private String region;
	private RoleSelectFactory category;
	/**
	 * Final and created in both constructors, so getMessage and putMessage never see a null map. A
	 * type with no entry gives null from getMessage, and ReminderSender then sends nothing for
	 * that type.
	 */
	private final Map<ReminderType, String> messagesByType;
	private String name;
	/**
	 * Mutable list. getParticipants returns this same list, and setParticipants puts the caller's
	 * list in its place without copying, so changes made outside show up in every lookup.
	 */
	private List<ReviewStatus> participants = new ArrayList<ReviewStatus>();
	private ReviewStage stage;
	private String recipientId;
	private Timestamp startDate;
	private Timestamp endDate;
	private UserName userName;
	private boolean active;
	private boolean approved;
	private boolean submitted;
	private boolean archived;
	private boolean reviewStarted;
	private boolean deferred;
	private boolean reviewersSelected;

	public AssessmentParticipant() {
		this.messagesByType = new HashMap<ReminderType, String>();
	}
	public AssessmentParticipant(ReviewRequest definition, String recipientId, Timestamp startDate, Timestamp endDate) {
		this.messagesByType = new HashMap<ReminderType, String>();
		// When the definition notifies the reviewee, the stage starts at SELECT_REVIEWER;
		// otherwise it starts at IN_PROCESS.
		setStage(definition.isNotifyReviewee() ? ReviewStage.SELECT_REVIEWER : ReviewStage.IN_PROCESS);
		setRecipientId(recipientId);
		setStartDate(startDate);
		setEndDate(endDate);
		setDepartment(definition.getIntro());
		setRegion(definition.getSignature());
		setDivision(definition.getClosing());
		// Copies the notice text for every ReminderType, so each type has a key afterwards even
		// when the definition's text for it is null.
		for(ReminderType rt: ReminderType.values()) {
			messagesByType.put(rt, definition.getNoticeText(rt));
		}
		setCategory(definition.getSchedule());
		setActive(definition.isAllowDelegate());
		setApproved(definition.isLockedAfterDue());
		setSubmitted(definition.isSendDigest());
		setArchived(definition.isAllowSelfReview());
		setReviewersSelected(definition.isArchived());
		setReviewStarted(definition.isHideScores());
		setDeferred(definition.isClosed());

	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addParticipant(ReviewStatus participant) {
		this.participants.add(participant);
	}

	public List<ReviewStatus> getParticipants() {
		return this.participants;
	}

	public ReviewStage getStage() {
		return stage;
	}

	public void setStage(ReviewStage state) {
		this.stage = state;
	}

	public void setParticipants(List<ReviewStatus> participants) {
		this.participants = participants;
	}

	/**
	 * Returns the first entry whose detail equals the user's id. It returns null for a null user
	 * or when nothing matches; detail is also the value ReminderSender uses as the user name to
	 * send to.
	 */
	public ReviewStatus findParticipantByUser(User user) {
		if(user == null)
			return null;
		for(ReviewStatus rb : this.participants) {
			if(rb.getDetail().equals(user.getUserId())) {
				return rb;
			}
		}
		return null;
	}
	public ReviewStatus getPrimaryParticipant() {
		return findParticipantByRole(RecipientRole.PRIMARY);
	}
	public ReviewStatus getRevieweeParticipant() {
		return findParticipantByRole(RecipientRole.REVIEWEE);
	}
	public List<ReviewStatus> getParticipantsByRole(RecipientRole role) {
		return CollectionUtil.filter(participants, Predicates2.from(new RoleMatchPredicate(this, role)));
	}
	/**
	 * Searches only peers, subordinates and additional managers through getOtherParticipants, so a
	 * name held only by the primary or reviewee entry gives false.
	 */
	public boolean hasParticipant(String userName) {
		boolean has = false;
		for (ReviewStatus s : getOtherParticipants()) {
			if(s.getDetail().equals(userName)) {
				has = true;
				break;
			}
		}
		return has;
	}
	public List<ReviewStatus> getOtherParticipants() {
		return CollectionUtil.filter(participants, Predicates2.from(new PeerOrSubordinatePredicate(this)));
	}
	/**
	 * The first entry with the role wins. It returns null when none matches, and
	 * getPrimaryParticipant and getRevieweeParticipant pass that null straight through.
	 */
	private ReviewStatus findParticipantByRole(RecipientRole role) {
		for(ReviewStatus rs: participants) {
			if(rs.getRole().equals(role)) {
				return rs;
			}
		}
		return null;
	}
	public String getRecipientId() {
		return recipientId;
	}
	public void setRecipientId(String recipientId) {
		this.recipientId = recipientId;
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
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String area) {
		this.department = area;
	}
	public String getDivision() {
		return division;
	}
	public void setDivision(String division) {
		this.division = division;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public RoleSelectFactory getCategory() {
		return category;
	}
	public void setCategory(RoleSelectFactory category) {
		this.category = category;
	}
	public String getMessage(ReminderType reminderType) {
		return messagesByType.get(reminderType);
	}
	public void putMessage(ReminderType reviewComplete, String message) {
		messagesByType.put(reviewComplete, message);
	}
	public UserName getUserName() {
		return userName;
	}
	public void setUserName(UserName userName) {
		this.userName = userName;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	/**
	 * True as soon as any entry is FINISHED, and an empty list gives false. ReminderSender uses
	 * this result to choose between updating and inserting a reminder row.
	 */
	public boolean hasFinishedParticipant() {
		for(ReviewStatus rs: getParticipants()) {
			if(rs.getState() == ReviewState.FINISHED) {
				return true;
			}
		}
		return false;
	}
	public boolean isApproved() {
		return approved;
	}
	public void setApproved(boolean approved) {
		this.approved = approved;
	}
	public boolean isSubmitted() {
		return submitted;
	}
	public void setSubmitted(boolean submitted) {
		this.submitted = submitted;
	}
	public boolean isArchived() {
		return archived;
	}
	public void setArchived(boolean archived) {
		this.archived = archived;
	}
	public void setReviewStarted(boolean reviewStarted) {
		this.reviewStarted = reviewStarted;
	}
	public boolean isReviewStarted() {
		return reviewStarted;
	}
	/**
	 * Same as putMessage with ACCEPTED_REMINDER; it overwrites any text the constructor copied for
	 * that type.
	 */
	public void setAcceptedReminder(String message) {
		this.messagesByType.put(ReminderType.ACCEPTED_REMINDER, message);
	}
	public boolean isDeferred() {
		return deferred;
	}
	public void setDeferred(boolean deferred) {
		this.deferred = deferred;
	}
	public boolean isReviewersSelected() {
		return reviewersSelected;
	}
	public void setReviewersSelected(boolean reviewersSelected) {
		this.reviewersSelected = reviewersSelected;
	}

    /**
     * Static, so one array reference is shared by every instance and every caller, and it is
     * stored exactly as given.
     */
    public static void setCachedFlags(String[] expiredCols) {
        AssessmentParticipant.cachedFlags = expiredCols;
    }

    public static String[] getCachedFlags() {
        return AssessmentParticipant.cachedFlags;
    }

    private static String[] cachedFlags = null;
    static {
        if (AssessmentParticipant.getCachedFlags() != null) {
            AssessmentParticipant.setCachedFlags(new String[1]);
        }
    }
}
