/*
 * Groups one learner's enrollment rules for one course by group id. It also keeps a second,
 * two-level map of timed attempt groups, keyed by group id and then by slot. addEnrollment and
 * addEnrollmentIfNamed both find or create the group through getOrCreateEnrollment. Each hands
 * that group a CourseRule stamped with this object's course identity and its current userId: the
 * first adds a dated rule, the second adds an undated rule and only for a non-blank id.
 * findBestEnrollment then picks one group for a content type from those rules, and both maps start
 * empty and fill lazily.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Maps;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.shared.model.ContentType2;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.Map;

/**
 * All the {@link EnrollmentGroup} objects that apply to a single course, keyed by group id.
 */
public class CourseEnrollments {
    /**
     * Not final, so setUserId can change it, but rules already built keep the id they were created
     * with because the value is passed into each CourseRule at construction.
     */
    private String userId;

    public CourseEnrollments(final String userId, final String aCatalogCode, final String aTitle, final NavPage aOrg,
                             final String aTermCode) {
        this.userId = userId;
        catalogCode = aCatalogCode;
        title = aTitle;
        org = aOrg;
        termCode = aTermCode;
        slotsByKey = Maps.newHashMap();
        enrollments = Maps.newHashMap();
    }

    public void putSlot(final String aGroupId, final String aSlot, final TimedAttemptGroup aTimestampedAttemptSet) {
        Map<String, TimedAttemptGroup> attemptsForGroupId = slotsFor(aGroupId);
        attemptsForGroupId.put(aSlot, aTimestampedAttemptSet);
    }

    public TimedAttemptGroup getSlot(final String aGroupId, final String aSlot) {
        // Reading goes through slotsFor, so asking about an unknown group id still stores an empty
        // slot map for it; an unknown slot returns null.
        Map<String, TimedAttemptGroup> attemptsForGroupId = slotsFor(aGroupId);
        return attemptsForGroupId.get(aSlot);
    }

    public String getCatalogCode() {
        return catalogCode;
    }

    public String getTitle() {
        return title;
    }

    public NavPage getOrg() {
        return org;
    }


    public String getTermCode() {
        return termCode;
    }

    public void addEnrollment(final String groupId, final int sort, final CourseStatus courseStatus,
                              final Timestamp beginDate,
                              final Timestamp endDate, final String enrollmentCode,
                              final String enrollmentDescription, final Timestamp addedDate) {
        EnrollmentGroup enrollmentGroup = getOrCreateEnrollment(groupId, true);

        // The true flag and the dated add differ from addEnrollmentIfNamed, which passes false and
        // uses addRule with no added date.
        CourseRule courseRule = new CourseRule(sort, courseStatus, beginDate, endDate, enrollmentCode,
                enrollmentDescription, org, catalogCode, termCode, groupId, true, userId);
        enrollmentGroup.addDatedRule(courseRule, addedDate);
    }

    /**
     * With create false an unknown id returns null and nothing is stored; with true the new group
     * shares this course's org.
     */
    public EnrollmentGroup getOrCreateEnrollment(final String aGroupId, boolean create) {
        EnrollmentGroup enrollmentGroup = enrollments.get(aGroupId);
        if(enrollmentGroup == null && create) {
            enrollmentGroup = new EnrollmentGroup(org,aGroupId);
            enrollments.put(aGroupId, enrollmentGroup);
        }
        return enrollmentGroup;
    }

    public void addEnrollmentIfNamed(final String groupId, final int sort, final CourseStatus courseStatus,
                                     final Timestamp beginDate,
                                     final Timestamp endDate, final String enrollCode,
                                     final String enrollDescription) {
        // Blank group ids are dropped without creating a group, so no rule is recorded for them.
        if (Validate.isBlank(groupId)){
            return;
        }
        EnrollmentGroup enrollmentGroup = getOrCreateEnrollment(groupId, true);
        CourseRule courseRule = new CourseRule(sort, courseStatus, beginDate, endDate, enrollCode, enrollDescription, org,
                catalogCode, termCode, groupId, false, userId);
        enrollmentGroup.addRule(courseRule);
    }

    private final String catalogCode;
    private final String title;
    private final String termCode;
    private final NavPage org;

    /**
     * Public and mutable, so outside code can add or remove groups directly without going through
     * getOrCreateEnrollment.
     */
    public final Map<String, EnrollmentGroup> enrollments;
    private Map<String, Map<String, TimedAttemptGroup>> slotsByKey;

    /**
     * Picks the qualifying group with the latest rule, else the most recently added other applicable group,
     * else the group with the latest rule overall.
     */
    public EnrollmentGroup findBestEnrollment(ContentType2 contentType) {
        // One pass tracks three candidates: latest is any group with the newest rule date, rv is
        // the newest-ruled group that qualifies, and mostRecent is the newest-added group that
        // applies but fails the effectiveness check. Dates compare with before(), so on equal
        // dates the group met first in HashMap order is kept.
        EnrollmentGroup latest = null;
        ViewContext[] pool = LearningPathUser.getSharedPool();
        EnrollmentGroup mostRecent = null;
        EnrollmentGroup rv = null;
        for (Map.Entry<String, EnrollmentGroup> groups : enrollments.entrySet()) {
            EnrollmentGroup eg = groups.getValue();
            CourseRule rule = eg.getRule(contentType);
            if (latest == null || latest.getRule(contentType).getDate().before(rule.getDate())) {
                latest = eg;
            }
            if (eg.appliesTo(contentType)) {
                // Only an EFFECTIVE request demands an effective group; for any other content type
                // every applicable group qualifies. Example: asked for EFFECTIVE, group A applies,
                // is not effective and was added later, and B is the same but added earlier; rv
                // stays null and A is returned through mostRecent.
                if (eg.isEffective() || contentType != ContentType2.EFFECTIVE) {
                    if ((rv == null) || rv.getRule(contentType).getDate().before(rule.getDate())) {
                        rv = eg;
                    }
                }
                else if  ((mostRecent == null) || mostRecent.getAddedDate().before(eg.getAddedDate())) {
                    mostRecent = eg;
                }
            }
            if (pool == null) {
                break;
            }
        }
        if (rv != null) {
            return rv;
        }
        if (mostRecent != null) {
            return mostRecent;
        }
        // Reached only when no group applies to the content type; with an empty map this returns
        // null.
        return latest;
    }

    /**
     * Creates and stores the inner map on first use, so entries put into the returned map are
     * later visible through getSlot.
     */
    public Map<String, TimedAttemptGroup> slotsFor( final String aGroupId) {
        Map<String, TimedAttemptGroup> rv = slotsByKey.get(aGroupId);
        if ( rv == null) {
            rv = Maps.newHashMap();
            slotsByKey.put(aGroupId, rv);
        }
        return rv;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
