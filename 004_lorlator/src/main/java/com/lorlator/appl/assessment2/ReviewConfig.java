/*
 * Holds the settings of one review: notification text, start and end dates, repeat frequency, one
 * RoleEntry per reviewer role with its score, workflow, notification and escalation flags, and
 * reminder texts and labels keyed by ReminderKind. The constructor seeds an entry for every role,
 * so role lookups find one until it is replaced, and the ordered and summed views walk those
 * entries in ReviewerRole.orderedValues() order. ParticipantStatus.createParticipant reads the
 * reviewers-selected and rated flags to choose a new participant's starting status. Subject, body,
 * footer and reminder labels are normalized so that blank text is stored as null.
 */
package com.lorlator.appl.assessment2;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ReviewConfig
{
    private String title;
    private String subject;
    private String body;
    private String footer;
    private Timestamp startDate;
    private Timestamp endDate;
    private ReviewFrequency frequency;
    /**
     * Keyed by role and visible to the whole package; every role accessor below reads or replaces
     * entries in this one map, so a replacement made through any of them is seen by all the
     * others.
     */
    final Map<ReviewerRole, RoleEntry> roleEntries;
    private boolean notifyReviewee;
    private boolean allowSelfReview;
    private boolean requireComment;
    private boolean anonymous;
    private boolean locked;
    private boolean reminderEnabled;
    private boolean closed;
    private boolean ratingEnabled;
    private boolean reviewersSelected;
    private boolean finalized;
    private boolean rated;
    private boolean archived;
    /**
     * Labels per reminder kind, written only through putReminderLabel.
     */
    private final Map<ReminderKind, String> reminderLabels;
    /**
     * Reminder values are stored exactly as given, blank text included, unlike the labels;
     * setReminder, setAcceptedReminder and setSelectReviewersReminder all write here, and
     * getReminder reads any of them back.
     */
    private final Map<ReminderKind, String> reminders;

    /**
     * allowSelfReview starts true while every other boolean setting starts false, and frequency
     * starts null, so getFrequency reports ONCE.
     */
    public ReviewConfig()
    {
        this.allowSelfReview = true;
        this.roleEntries = new HashMap<ReviewerRole, RoleEntry>();
        for (final ReviewerRole r : ReviewerRole.values())
        {
            // One fresh RoleEntry per enum constant means getEntry returns an entry for every role
            // until a caller stores null through setRevieweeEntry or setPrimaryEntry.
            this.roleEntries.put(r, new RoleEntry(r));
        }
        this.reminderLabels = new HashMap<ReminderKind, String>();
        this.reminders = new HashMap<ReminderKind, String>();
    }

    public String getTitle() {
        return this.title;
    }
    
    /**
     * The title is kept as given; unlike subject, body and footer, a blank title is not turned
     * into null.
     */
    public void setTitle(final String title) {
        this.title = title;
    }
    
    public String getSubject() {
        return this.subject;
    }
    
    public void setSubject(final String subject) {
        // defaultIfBlank maps null, empty and whitespace-only input to null, so setSubject("   ")
        // leaves getSubject() returning null, while " Hi " is kept untrimmed.
        this.subject = StringUtils.defaultIfBlank(subject, (String)null);
    }
    
    public String getBody() {
        return this.body;
    }
    
    public void setBody(final String body) {
        this.body = StringUtils.defaultIfBlank(body, (String)null);
    }
    
    public String getFooter() {
        return this.footer;
    }
    
    public void setFooter(final String footer) {
        this.footer = StringUtils.defaultIfBlank(footer, (String)null);
    }
    
    public Timestamp getStartDate() {
        return this.startDate;
    }
    
    public void setStartDate(final Timestamp startDate) {
        this.startDate = startDate;
    }
    
    public Timestamp getEndDate() {
        return this.endDate;
    }
    
    public void setEndDate(final Timestamp endDate) {
        this.endDate = endDate;
    }
    
    public RoleEntry getRevieweeEntry()
    {
        return this.roleEntries.get(ReviewerRole.REVIEWEE);
    }
    
    public void setRevieweeEntry(RoleEntry e)
    {
        // Stores e under REVIEWEE whatever e.getRole() returns, whereas putRoleEntry and
        // setEntries key each entry by its own role.
        this.roleEntries.put(ReviewerRole.REVIEWEE, e);
    }
    
    public RoleEntry getPrimaryEntry()
    {
        return this.roleEntries.get(ReviewerRole.PRIMARY);
    }
    
    public void setPrimaryEntry(RoleEntry e)
    {
        this.roleEntries.put(ReviewerRole.PRIMARY, e);
    }
    
    public void putRoleEntry(RoleEntry e)
    {
        // Replaces the entry for e's own role; e must not be null because its role is read to form
        // the key.
        this.roleEntries.put(e.getRole(), e);
    }
    
    public Collection<RoleEntry> getAllEntries()
    {
        // Returns the HashMap's live values view, whose order is unspecified; use
        // getOrderedEntries when order matters.
        return this.roleEntries.values();
    }
    
    public List<RoleEntry> getOrderedEntries()
    {
        // Builds a new list on each call in orderedValues() order; a role that orderedValues()
        // leaves out is missing here and from both score methods below.
        List<RoleEntry> list = new ArrayList<>();
        for (ReviewerRole r : ReviewerRole.orderedValues())
        {
            list.add(this.roleEntries.get(r));
        }
        return list;
    }
    
    public Map<ReviewerRole, Integer> getRoleScores()
    {
        // Each score is keyed by the entry's own role, so an entry stored under another key by
        // setRevieweeEntry or setPrimaryEntry is reported under its own role.
        Map<ReviewerRole, Integer> map = new HashMap<>();
        for (RoleEntry e : getOrderedEntries())
        {
            map.put(e.getRole(), e.getScore());
        }
        return map;
    }

    public int getTotalScore()
    {
        // Example: entries scoring 40, 35 and 25 in the ordered walk sum to 100.
        int sum = 0;
        for (RoleEntry e : getOrderedEntries())
        {
            sum += e.getScore();
        }
        return sum;
    }
    
    public void setEntries(List<RoleEntry> entries)
    {
        // Merges rather than replaces: roles absent from the list keep their current entries, and
        // if the list holds two entries for one role, the later one wins.
        for (RoleEntry e : entries)
        {
            this.roleEntries.put(e.getRole(), e);
        }
    }
    
    private void putReminderLabel(final ReminderKind k, final String label) {
        // Blank labels become null, so getReminderLabel returns null both for a kind never
        // labelled and for one labelled with blank text.
        this.reminderLabels.put(k, StringUtils.defaultIfBlank(label, (String)null));
    }
    
    public ReviewFrequency getFrequency() {
        // An unset frequency reads as ONCE, so callers never receive null here.
        if (this.frequency == null) {
            return ReviewFrequency.ONCE;
        }
        return this.frequency;
    }
    
    public void setFrequency(final ReviewFrequency frequency) {
        this.frequency = frequency;
    }
    
    public void setReminder(final ReminderKind k, final String value) {
        // Overwrites any earlier value for k; a null value is stored too, so getReminder(k) then
        // reads null just as for an unset kind.
        this.reminders.put(k, value);
    }
    
    public boolean isNotifyReviewee() {
        return this.notifyReviewee;
    }
    
    public void setNotifyReviewee(final boolean notifyReviewee) {
        this.notifyReviewee = notifyReviewee;
    }
    
    public boolean isAllowSelfReview() {
        return this.allowSelfReview;
    }
    
    public void setAllowSelfReview(final boolean allowSelfReview) {
        this.allowSelfReview = allowSelfReview;
    }
    
    public boolean isRequireComment() {
        return this.requireComment;
    }
    
    public void setRequireComment(final boolean requireComment) {
        this.requireComment = requireComment;
    }
    
    public boolean isAnonymous() {
        return this.anonymous;
    }
    
    public void setAnonymous(final boolean anonymous) {
        this.anonymous = anonymous;
    }
    
    public boolean isLocked() {
        return this.locked;
    }
    
    public void setLocked(final boolean locked) {
        this.locked = locked;
    }
    
    public boolean isReminderEnabled() {
        return this.reminderEnabled;
    }
    
    public void setReminderEnabled(final boolean reminderEnabled) {
        this.reminderEnabled = reminderEnabled;
    }
    
    public boolean isClosed() {
        return this.closed;
    }
    
    public void setClosed(final boolean closed) {
        this.closed = closed;
    }
    
    public boolean isRatingEnabled() {
        return this.ratingEnabled;
    }
    
    public void setRatingEnabled(final boolean ratingEnabled) {
        this.ratingEnabled = ratingEnabled;
    }
    
    public void setReviewersSelected(final boolean reviewersSelected) {
        this.reviewersSelected = reviewersSelected;
    }
    
    /**
     * Read by ParticipantStatus.createParticipant: when true, each non-PRIMARY participant starts
     * as WAITING_SELECTION.
     */
    public boolean isReviewersSelected() {
        return this.reviewersSelected;
    }
    
    public void setFinalized(final boolean finalized) {
        this.finalized = finalized;
    }
    
    public boolean isFinalized() {
        return this.finalized;
    }
    
    /**
     * Returns the seeded entry for that role or its replacement; a key never seeded, such as null,
     * yields null.
     */
    public RoleEntry getEntry(final ReviewerRole reviewerRole) {
        return this.roleEntries.get(reviewerRole);
    }
    
    public void setAcceptedReminder(final String selectedAcceptedReminder) {
        // Same effect as setReminder(ReminderKind.ACCEPTED_REMINDER, value); the value is stored
        // as given.
        this.reminders.put(ReminderKind.ACCEPTED_REMINDER, selectedAcceptedReminder);
    }
    
    /**
     * Read by ParticipantStatus.createParticipant: when true, a PRIMARY participant starts as
     * WAITING_RATING_CONTROL.
     */
    public boolean isRated() {
        return this.rated;
    }
    
    public void setRated(final boolean rated) {
        this.rated = rated;
    }
    
    public String getSelectReviewersReminder() {
        // Reads the same map as getReminder, so
        // getReminder(ReminderKind.SELECT_REVIEWERS_REMINDER) returns the same value.
        return this.reminders.get(ReminderKind.SELECT_REVIEWERS_REMINDER);
    }
    
    public void setSelectReviewersReminder(final String selectReviewersReminder) {
        this.reminders.put(ReminderKind.SELECT_REVIEWERS_REMINDER, selectReviewersReminder);
    }
    
    public String getReminderLabel(final ReminderKind k) {
        return this.reminderLabels.get(k);
    }
    
    public String getReminder(final ReminderKind k) {
        return this.reminders.get(k);
    }
    
    public void setReminderLabel(final ReminderKind pendingReminder, final String pendingReminderLabel) {
        // Goes through putReminderLabel, so the blank-to-null rule applies here too.
        this.putReminderLabel(pendingReminder, pendingReminderLabel);
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    private String id;
    private String description;
    private String notes;
    private com.lorlator.appl.assessment.config.ReminderFrequency reminderFrequency;
    private boolean notifyReviewers;
    private boolean notifyManager;
    private boolean notifyAdministrator;
    private boolean escalateToReviewee;
    private boolean escalateToManager;
    private boolean escalateToPrimary;
    private boolean escalateToAdministrator;
    private boolean escalateToAdditionalManagers;
    private boolean escalationNotifyReviewer;
    private boolean escalationNotifyManager;
    private boolean escalationNotifyAdministrator;
    private String code;
    private String comments;
    private String discriminator;
    /**
     * These EnumMaps are separate from reminders and reminderLabels, so text stored with
     * setReminder or setReminderLabel is not returned by getReminderValue or getReminderSubject; a
     * kind never stored here reads as null.
     */
    private final Map<ReminderKind, String> reminderSubjects = new java.util.EnumMap<ReminderKind, String>(ReminderKind.class);
    private final Map<ReminderKind, String> reminderValues = new java.util.EnumMap<ReminderKind, String>(ReminderKind.class);

    public String getCode() {
        return code;
    }

    public String getComments() {
        return comments;
    }

    public String getDiscriminator() {
        return discriminator;
    }

    public String getReminderSubject(final ReminderKind k) {
        return reminderSubjects.get(k);
    }

    public String getReminderValue(final ReminderKind k) {
        return reminderValues.get(k);
    }

    /** The id of the review's template; null for a review not yet saved. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * How often the reminder during the review repeats; an unset frequency reads as the first
     * (daily), so this getter never returns null.
     */
    public com.lorlator.appl.assessment.config.ReminderFrequency getReminderFrequency() {
        return reminderFrequency == null ? com.lorlator.appl.assessment.config.ReminderFrequency.values()[0] : reminderFrequency;
    }

    public void setReminderFrequency(com.lorlator.appl.assessment.config.ReminderFrequency reminderFrequency) {
        this.reminderFrequency = reminderFrequency;
    }

    /** Whether the reviewers are notified when the review opens. */
    public boolean isNotifyReviewers() {
        return notifyReviewers;
    }

    public void setNotifyReviewers(boolean notifyReviewers) {
        this.notifyReviewers = notifyReviewers;
    }

    /** Whether the reviewee's manager is notified when the review opens. */
    public boolean isNotifyManager() {
        return notifyManager;
    }

    public void setNotifyManager(boolean notifyManager) {
        this.notifyManager = notifyManager;
    }

    /** Whether the administrator is notified when the review opens. */
    public boolean isNotifyAdministrator() {
        return notifyAdministrator;
    }

    public void setNotifyAdministrator(boolean notifyAdministrator) {
        this.notifyAdministrator = notifyAdministrator;
    }

    /** Whether a late review is escalated to the reviewee. */
    public boolean isEscalateToReviewee() {
        return escalateToReviewee;
    }

    public void setEscalateToReviewee(boolean escalateToReviewee) {
        this.escalateToReviewee = escalateToReviewee;
    }

    /** Whether a late review is escalated to the reviewee's manager. */
    public boolean isEscalateToManager() {
        return escalateToManager;
    }

    public void setEscalateToManager(boolean escalateToManager) {
        this.escalateToManager = escalateToManager;
    }

    /** Whether a late review is escalated to the primary reviewer. */
    public boolean isEscalateToPrimary() {
        return escalateToPrimary;
    }

    public void setEscalateToPrimary(boolean escalateToPrimary) {
        this.escalateToPrimary = escalateToPrimary;
    }

    /** Whether a late review is escalated to the administrator. */
    public boolean isEscalateToAdministrator() {
        return escalateToAdministrator;
    }

    public void setEscalateToAdministrator(boolean escalateToAdministrator) {
        this.escalateToAdministrator = escalateToAdministrator;
    }

    /** Whether a late review is escalated to the additional managers. */
    public boolean isEscalateToAdditionalManagers() {
        return escalateToAdditionalManagers;
    }

    public void setEscalateToAdditionalManagers(boolean escalateToAdditionalManagers) {
        this.escalateToAdditionalManagers = escalateToAdditionalManagers;
    }

    /** Whether the reviewer is told of an escalation. */
    public boolean isEscalationNotifyReviewer() {
        return escalationNotifyReviewer;
    }

    public void setEscalationNotifyReviewer(boolean escalationNotifyReviewer) {
        this.escalationNotifyReviewer = escalationNotifyReviewer;
    }

    /** Whether the manager is told of an escalation. */
    public boolean isEscalationNotifyManager() {
        return escalationNotifyManager;
    }

    public void setEscalationNotifyManager(boolean escalationNotifyManager) {
        this.escalationNotifyManager = escalationNotifyManager;
    }

    /** Whether the administrator is told of an escalation. */
    public boolean isEscalationNotifyAdministrator() {
        return escalationNotifyAdministrator;
    }

    public void setEscalationNotifyAdministrator(boolean escalationNotifyAdministrator) {
        this.escalationNotifyAdministrator = escalationNotifyAdministrator;
    }
}
