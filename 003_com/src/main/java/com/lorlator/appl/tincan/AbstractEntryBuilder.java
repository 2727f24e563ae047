/*
 * Builds the list of TincanAction2 items for a participant, one course element at a time, and
 * leaves the actual entries to subclasses. buildItems loads the course keys that match the course
 * filter and fetches all their enrollments in one cache call. For each course it runs a primary
 * pass, only while the core service is active, and then an optional pass; each pass is gated by
 * its enabled setting and by isEntryAllowed. The access helpers combine catalog rights, instructor
 * review rights and participant visibility. The signature and AICC helpers let subclasses sign an
 * attempt and write its AICC record.
 */
package com.lorlator.appl.tincan;

import com.google.common.collect.Lists;
import com.lorlator.aicc.runtime.data.record.AiccData;
import com.lorlator.aicc.runtime.data.record.AiccRecordWriter;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.catalog.access.KeyBuilder;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.tincan.json.TincanJsonActionInfo;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.dao.appl.course.CourseElementDao;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.transcript.course.CourseAttemptState;
import com.lorlator.util.EKPDate;
import com.lorlator.view.course.model.CourseKey;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for entry builders
 *
 */
public abstract class AbstractEntryBuilder extends TincanBuilderBase {

    /**
     * Created when the builder is built, after the base constructor has run, and shared by the
     * lookup helpers here and in subclasses.
     */
    protected TranscriptDao transcriptDao = new TranscriptDao(getConnection(), getEnvironment().getCache());

    public AbstractEntryBuilder(TincanStatementContext ctx, boolean participantVisible, boolean useInProgressForFilter) {
        super(ctx, participantVisible, useInProgressForFilter);
    }

    @Override
    public List<TincanAction2> buildItems() {
        // runtime flags that steer the loop below
        int[] flags = AttemptUtil.getFlags();
        // Consumer environments get no items; the returned empty list is immutable, so callers
        // must not add to it.
        boolean isConsumerEnvironment = getEnvironment().getConfiguration().getSettings().isConsumer();
        if (isConsumerEnvironment) {
            return Collections.emptyList();
        }

        List<TincanAction2> items = Lists.newArrayList();
        List<CourseKey> courseElements = loadCourseElements();
        // Guava's transform returns a lazy view, so EnrollmentNameFunction runs each time the
        // cache iterates the list, not once up front.
        List<String> courses = Lists.transform(courseElements, new EnrollmentNameFunction(this));
        Map<String, Enrollment> enrollments = getEnvironment().getCache().getEnrollmentCache().getAll(getConnection(), courses);

        for (CourseKey e : courseElements) {

            String course = e.getCourseId();
            String offering = e.getOfferingId();
            Enrollment enrollment = enrollments.get(course);

            if (enrollment.isExcluded() || enrollment.isRestricted() && flags != null) {
                continue;
            }

            // A break out of this labeled block skips the rest of this course's work, the optional
            // pass included, but still reaches the check at the end of the loop.
            entries:
            {
                if (coreService.isActive()) {
                    // When primary entry is disabled or not allowed, the optional pass for this
                    // course is skipped as well, because the break leaves the whole block.
                    if (!isPrimaryEntryEnabled() || !isEntryAllowed(enrollment, course, offering, false)) {
                        break entries;
                    }
                    addEntries(enrollment, course, offering, items);
                    if (flags != null) {
                        break entries;
                    }
                }

                // The optional pass asks isEntryAllowed with the seamless flag set, so subclasses
                // can apply stricter checks to it than to the primary pass.
                if (isOptionalEntryEnabled() && isEntryAllowed(enrollment, course, offering, true)) {
                    addOptionalEntries(enrollment, course, offering, items);
                }
            }

            if (flags == null) {
                break;
            }
        }

        return items;
    }

    private List<CourseKey> loadCourseElements() {
        CourseElementDao st = new CourseElementDao(getConnection());
        return st.findCourseElements(getConnection(), getCourseFilter());
    }

    /**
     * Returns true when the transcript DAO finds no entries for this course, offering and
     * participant; a null result counts as none.
     */
    protected boolean isNotYetRecorded(String course, String offering) {
        List<?> cmiOverrides = transcriptDao.findEntries(course, offering, getParticipant().getUserId());
        return cmiOverrides == null || cmiOverrides.isEmpty();
    }

    /**
     * Needs some access, either catalog access or instructor review access to the course, and also
     * needs the participant to be visible. For example, catalog access with a hidden participant
     * gives false.
     */
    protected boolean isEligible(Enrollment enrollment, String course, String offering) {
        boolean allowed = isCatalogAllowed(course, offering) || hasReviewAccess(enrollment, course);
        return allowed && isParticipantVisible();
    }

    /**
     * Unlike isEligible, this skips the visibility check. The review route also requires the right
     * to enroll participants from teach review.
     */
    protected boolean isAllowed(Enrollment enrollment, String course, String offering) {
        return isCatalogAllowed(course, offering) || canEnrollFromReview(enrollment, course);
    }

    /**
     * Catalog access is checked against the acting user's profile, not the participant's.
     */
    protected boolean isCatalogAllowed(String course, String offering) {
        return KeyBuilder.isAccessible(session.getPermissions(), getEnvironment().loadProfile(getActingUser().getUserId(), getConnection()),
                getConnection(), course, offering);
    }

    protected boolean hasReviewAccess(Enrollment enrollment, String course) {
        return session.getPermissions().has(AccessRight.INSTRUCTOR_REVIEW_DETAILS)
                && isAssignedTo(enrollment, course);
    }

    protected boolean canEnrollFromReview(Enrollment enrollment, String course) {
        return hasReviewAccess(enrollment, course)
                && session.getPermissions().has(AccessRight.ENROLL_PARTICIPANT_FROM_TEACH_REVIEW);
    }

    protected boolean isParticipantVisible() {
        return coreService.getVisibility().isVisible(ObjectType.VISIBLE_PARTICIPANT, getParticipant().getUserId());
    }

    /**
     * The acting user counts as assigned when their user id is among the instructor ids of the
     * course item stored under the course id.
     */
    private boolean isAssignedTo(Enrollment enrollment, String course) {
        CourseItem ci = (CourseItem) enrollment.getCourseItems().get(course);
        String instructorFkey = getActingUser().getUserId();
        return ci.getInstructorIds().contains(instructorFkey);
    }

    protected abstract void addEntries(Enrollment enrollment, String course, String offering, List<TincanAction2> items);

    protected abstract void addOptionalEntries(Enrollment enrollment, String course, String offering, List<TincanAction2> items);

    /**
     * Items carry the participant's display name and the current activity id, and the session id
     * is always zero.
     */
    protected TincanAction2 createItem(String course, String offering, ActionType type,
                                       TincanJsonActionInfo info) {
        int sessionId = 0;
        return new TincanAction2("", getParticipant().getDisplayName(), getActivity().getId(),
                course, offering, sessionId, type, info);
    }

    /**
     * Signs only when the attempt is unsigned, can be signed and needs a signature; otherwise it
     * changes nothing. The signature is recorded by the core service actor with an e-signature for
     * the acting user.
     */
    protected void recordSignature(Transcript t) {
        CourseAttemptState cas = new CourseAttemptState(getConnection(), t);

        boolean set = !cas.isSigned() && cas.canSign() && cas.requiresSignature();
        if (set) {
            cas.sign(coreService.getActor(), ESignature.forUser(getActingUser().getUserId()));
        }
    }

    /**
     * Only AICC content gets a record; other content types are ignored.
     */
    public void processAiccRecord(Transcript t) {
        if (t.getContentType().isAicc()) {
            AiccData aicc = AiccData.load(getConnection(), t.getAttemptId());
            saveAiccRecord(aicc);
        }
    }

    /**
     * Missing values are filled in first, and the data is saved only if one of them changed. For
     * example, attempt 0 with a start date set becomes attempt 1 and is saved. A record stamped
     * with the current time is then written for the data id either way.
     */
    protected void saveAiccRecord(AiccData aicc) {
        if (aicc.getAttemptNumber() == 0 || aicc.getStartDate() == null) {
            if (aicc.getAttemptNumber() == 0) {
                aicc.setAttemptNumber(1);
            }
            if (aicc.getStartDate() == null) {
                aicc.setStartDate(EKPDate.now());
            }
            aicc.save(coreService.getActor(), getConnection());
        }
        AiccRecordWriter writer = new AiccRecordWriter(aicc.getId(), EKPDate.now());
        writer.write(getConnection());
    }

    /**
     * The seamless flag is false for the primary pass and true for the optional pass.
     */
    protected abstract boolean isEntryAllowed(Enrollment enrollment, String course, String offering,
                                              boolean isSeamlessEntry);
}
