/*
 * Moves a course attempt through enrollment, re-enrollment, approval and reopening, using one JDBC
 * connection and context manager. Each operation writes the attempt and its content revision
 * through DAOs. It then invalidates the course in the shared course cache, and in the session when
 * one is given, via refreshCourse. approveAttempt and reopenAttempt both rewrite the revision
 * through saveAttemptState and return a BookingPosition that pairs the attempt with follow-up
 * tasks from buildNotifications. enrollAt calls approveAttempt itself when it receives a
 * completion policy other than PREVIEW.
 */
package com.lorlator.appl.course;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache.CourseCache;
import com.lorlator.appl.course.completion.BookingPosition;
import com.lorlator.appl.course.completion.CourseQuery;
import com.lorlator.appl.esignature.ESignatureData;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.core.ContextManager;
import com.lorlator.core.tasks.CompetencyRevocationTask;
import com.lorlator.core.notify.CourseRevisionMigration;
import com.lorlator.dao.appl.course.CourseActivityDao;
import com.lorlator.dao.appl.course.CourseAttemptDao;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.binding.ContentRevision;
import com.lorlator.dao.binding.ContentRevisionDao;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.export.ExportRecord;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.tx.catalog.importer.CatalogImportRequest;
import com.lorlator.tx.catalog.importer.contentpackage.ContentPackageException;
import com.lorlator.util.SessionAccess;
import com.lorlator.util.cache.AbstractTask;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

public class EnrollmentManager {

    private final Connection connection;
    private final ContextManager context;
    /**
     * Taken from the context at construction; refreshCourse and buildNotifications invalidate
     * entries in it.
     */
    private final CourseCache courseContext;
    /**
     * Bound to the same connection; recordEnrollment uses it to write enrollments after a
     * re-enrollment.
     */
    private final CourseEntryWriter enrollmentHelper;
    /**
     * Message for every ContentPackageException raised by throwError; set once in the static
     * block.
     */
    private static final String errorMessage;

    public EnrollmentManager(Connection connection, ContextManager context) {
        this.connection = connection;
        this.context = context;
        courseContext = context.getCourseCache();
        enrollmentHelper = new CourseEntryWriter(connection);
    }

    public BookingPosition enroll(String userId, String courseId, String entryId, CourseQuery completion, ESignatureData lockInfo, SessionAccess sessionAccess,
            CourseOrganization organization, String reference) {
        // Same as enrollAt with sequence 0 and no timestamp or extra info.
        return enrollAt(userId, courseId, entryId, completion, lockInfo, sessionAccess, organization, reference, 0, null, null);
    }

    public BookingPosition enrollAt(String userId, String courseId, String entryId, CourseQuery completion, ESignatureData lockInfo, SessionAccess sessionAccess,
            CourseOrganization organization, String reference, int sequence, Timestamp timestamp, String extraInfo) {
        // Any throwable, checked or unchecked, is rethrown unchanged through rethrow, so callers
        // see the original exception even though it is not declared.
        try {
            BookingPosition bookingPosition;
            CourseAttempt courseAttempt;
            // The attempt is created first because the approval step below needs it and reads its
            // timestamp.
            courseAttempt = CourseAttempt.enroll(connection, courseId, entryId, completion, lockInfo,
                    true, organization, reference, sequence, timestamp, extraInfo);

            // With no completion policy or with PREVIEW, no approval happens and the attempt is
            // returned with an empty task list.
            if (completion == null || completion == CourseQuery.PREVIEW) {
                bookingPosition = new BookingPosition(courseAttempt, Collections.emptyList());
            } else {
                try {
                    bookingPosition = approveAttempt(courseAttempt, completion, lockInfo, userId, sessionAccess, courseAttempt.getTimestamp());
                } catch (ContentPackageException ex) {
                    // If approval fails with ContentPackageException, the attempt is still
                    // returned with no tasks, and the refreshCourse call below is skipped on this
                    // path.
                    return new BookingPosition(courseAttempt, Collections.emptyList());
                }
            }

            // Cached course data is invalidated after the writes so that later reads see the new
            // attempt.
            refreshCourse(sessionAccess, courseId);
            return bookingPosition;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public CourseAttempt reenroll(String userId, String courseId, String entryId, CourseQuery completion, Integer revisionNumber,
            ESignatureData lockInfo, SessionAccess sessionAccess, CourseAttempt previousAttempt) {
        // Read once up front; it decides below whether the archiving cases also reset transcript
        // records.
        boolean skipReset = CourseStatus.isTranscriptResetSkipped();
        String latestRevisionId;
        CourseAttempt newAttempt;

        // The new attempt is created against the course's latest revision id, then marked approved
        // at course level and saved as its revision's approved version.
        latestRevisionId = Enrollment.getLatestRevisionId(context.getCourseCache(), connection, courseId);
        newAttempt = CourseAttempt.reenroll(connection, courseId, entryId, completion, revisionNumber, lockInfo, latestRevisionId);
        CourseDao.markApproved(context, connection, newAttempt.getCourseId(), newAttempt.getVersion(), newAttempt.getBaseUrl(), newAttempt.getSupportUrl(),
                newAttempt.getResumeOption(), lockInfo);
        saveAttemptState(newAttempt, lockInfo, true);

        // The cases fall through. default records the enrollment and returns with no transcript
        // change. ALL and the three NOT_COMPLETED options archive the previous attempt's
        // transcript records, then either return when resets are skipped or continue into
        // NOT_ATTEMPTED. NOT_ATTEMPTED goes straight to the reset below.
        switch (newAttempt.getReenrollOption()) {
            default:
                recordEnrollment(userId, courseId, lockInfo, sessionAccess, newAttempt);
                return newAttempt;
            case ALL:
            case NOT_COMPLETED_RE_ENROLL_NONE:
            case NOT_COMPLETED_RE_ENROLL_COMPLETED_IGNORE_PROGRAMS:
            case NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS:
            {
                TranscriptDao transcriptDao = new TranscriptDao(this.connection, this.context.getCourseCache());
                transcriptDao.archiveRecords(previousAttempt, lockInfo, this.context.getActor(),
                        TranscriptSource.MEKP);
            }
            if (skipReset) {
                recordEnrollment(userId, courseId, lockInfo, sessionAccess, newAttempt);
                return newAttempt;
            }
            case NOT_ATTEMPTED:
        }
        // Reached for NOT_ATTEMPTED, and for the archiving cases when resets are not skipped. The
        // previous attempt's transcript records are reset before the enrollment is recorded.
        TranscriptDao transcriptDao = new TranscriptDao(this.connection, this.context.getCourseCache());
        transcriptDao.resetRecords(previousAttempt, lockInfo, this.context.getActor(),
                TranscriptSource.MEKP);
        recordEnrollment(userId, courseId, lockInfo, sessionAccess, newAttempt);
        return newAttempt;
    }

    public void refreshCourseFor(String courseId, SessionAccess sessionAccess) {
        // A null sessionAccess limits invalidation to the shared course cache.
        refreshCourse(sessionAccess, courseId);
    }

    public CourseAttempt createAttempt(String courseId, int version, String entryId, CourseQuery completion, Integer revisionNumber, SessionAccess sessionAccess) {
        // Creates an attempt without approving it or touching its revision, then invalidates
        // cached course data.
        CourseAttempt courseAttempt = CourseAttempt.create(connection, courseId, version, entryId, completion, revisionNumber);
        refreshCourse(sessionAccess, courseId);
        return courseAttempt;
    }

    public BookingPosition approveAttempt(CourseAttempt attempt, CourseQuery completion, ESignatureData lockInfo, String userId, SessionAccess sessionAccess, Timestamp timestamp)
            throws ContentPackageException {
        // Read before any writes and used at the end to compute the first-attempt flag for the
        // task builder.
        boolean keepPending = CourseStatus.isPendingVersionKept();
        // A null attempt, a null completion or PREVIEW is rejected with ContentPackageException
        // before anything is read or written.
        if (attempt == null || completion == null || completion == CourseQuery.PREVIEW) {
            throwError();
        }
        ContentRevisionDao dao = new ContentRevisionDao(context, connection);
        ContentRevision revision = dao.find(attempt.getRevisionId());
        // The attempt's version must pass CompositeEnrollment.isCurrent against the revision's
        // approved and pending versions; otherwise approval stops here.
        if (!CompositeEnrollment.isCurrent(attempt.getVersion(), revision.getApprovedVersion(), revision.getPendingVersion())) {
            throwError();
        }
        boolean matches;
        {
            String latestRevisionId;
            latestRevisionId = Enrollment.getLatestRevisionId(context.getCourseCache(), connection, attempt.getCourseId());
            // Course-level approval is written only when the attempt belongs to the course's
            // latest revision. The revision state, approval record and activity are updated either
            // way.
            matches = latestRevisionId.equals(attempt.getRevisionId());
        }
        boolean isLatestRevisionMatch = matches;

        if (isLatestRevisionMatch) {
            CourseDao.markApproved(context, connection, attempt.getCourseId(), attempt.getVersion(), attempt.getBaseUrl(),
                    attempt.getSupportUrl(), attempt.getResumeOption(), lockInfo);
        }
        saveAttemptState(attempt, lockInfo, true);
        CourseAttemptDao courseAttemptDao = new CourseAttemptDao(connection);
        courseAttemptDao.recordApproval(context, attempt.getCourseId(), attempt.getVersion(), timestamp, completion, lockInfo, attempt.getRevisionId());
        // The completion policy becomes the attempt's re-enroll option, which buildNotifications
        // uses to create the policy tasks.
        attempt.setReenrollOption(completion);
        CourseActivityDao.update(connection, attempt.getCourseId(), null, timestamp);
        // Set only when the attempt is the pending version and pending versions are not kept.
        boolean firstAttempt;
        // The decision uses the revision loaded at the start of this method. If pending is null
        // and keepPending is false, the result is false through the break. If pending is 3, the
        // attempt version is 3 and keepPending is false, the result is true. If a pending version
        // exists and keepPending is true, the result is false.
        decide: {
            if (revision.getPendingVersion() == null) {
                firstAttempt = false;
                if (!keepPending) {
                    break decide;
                }
            }
            firstAttempt = attempt.getVersion() == revision.getPendingVersion().intValue() && !keepPending;
        }

        // Building the tasks also invalidates the course and learning-path caches.
        Iterable<AbstractTask> notifications = buildNotifications(attempt, userId, sessionAccess, lockInfo, firstAttempt);
        return new BookingPosition(attempt, notifications);
    }

    private void saveAttemptState(CourseAttempt courseAttempt, ESignatureData lockInfo, boolean flag) {
        ContentRevisionDao dao = new ContentRevisionDao(context, connection);
        boolean keepPending;
        keepPending = CourseStatus.isPendingVersionKept();
        ContentRevision revision = dao.find(courseAttempt.getRevisionId());
        ExportRecord exportRecord = revision.getExportRecord();
        boolean flag2 = keepPending;
        // With approval, the approved version becomes the attempt's version and pending is
        // cleared, unless pending versions are kept. For example, an attempt at version 4 with
        // keepPending gives approved 4 and pending 4; without keepPending it gives approved 4 and
        // pending null.
        if (flag) {
            revision.setApprovedVersion(courseAttempt.getVersion());
            revision.setPendingVersion((Integer) null);
            if (flag2) {
                revision.setPendingVersion(Integer.valueOf(courseAttempt.getVersion()));
            }
        } else {
            // With reopening, only the pending version changes and the approved version stays as
            // it was.
            revision.setPendingVersion(Integer.valueOf(courseAttempt.getVersion()));
        }
        // The export record is rebuilt with the attempt's support URL, base URL and resume option;
        // every other field is copied from the stored record.
        revision.setExportRecord(new ExportRecord(exportRecord.title, exportRecord.author, exportRecord.published, exportRecord.hidden,
                courseAttempt.getSupportUrl(), exportRecord.locked, courseAttempt.getBaseUrl(), exportRecord.owner, exportRecord.pageCount,
                Integer.valueOf(courseAttempt.getResumeOption())));
        revision.setSignature(lockInfo);
        // The signature and all revision changes are persisted in one save.
        dao.save(revision);
    }

    public BookingPosition reopenAttempt(CourseAttempt courseAttempt, Timestamp timestamp, ESignatureData lockInfo, String userId, SessionAccess sessionAccess)
            throws ContentPackageException {
        // Only null is rejected up front; the attempt's re-enroll option is forced to
        // NOT_COMPLETED_ON_PREV_APPROVED further down.
        if (courseAttempt == null) {
            throwError();
        }
        String courseId = courseAttempt.getCourseId();
        int version = courseAttempt.getVersion();
        ContentRevisionDao contentRevisionDao = new ContentRevisionDao(context, connection);
        ContentRevision contentRevision = contentRevisionDao.find(courseAttempt.getRevisionId());
        // Uses isCurrentAt, which is a different check from the isCurrent call in approveAttempt.
        if (!CompositeEnrollment.isCurrentAt(version, contentRevision.getApprovedVersion(), contentRevision.getPendingVersion())) {
            throwError();
        }
        String latestRevisionId = Enrollment.getLatestRevisionId(context.getCourseCache(), connection, courseAttempt.getCourseId());

        // As with approval, course-level reopen data is written only for the latest revision.
        if (latestRevisionId.equals(courseAttempt.getRevisionId())) {
            CourseDao.markReopened(context, connection, courseId, version, courseAttempt.getBaseUrl(), courseAttempt.getSupportUrl(),
                    courseAttempt.getResumeOption(), lockInfo);
        }
        saveAttemptState(courseAttempt, lockInfo, false);
        CourseAttemptDao courseAttemptDao = new CourseAttemptDao(connection);
        courseAttemptDao.recordReopen(courseId, version, timestamp, lockInfo, courseAttempt.getRevisionId());
        courseAttempt.setReenrollOption(CourseQuery.NOT_COMPLETED_ON_PREV_APPROVED);
        // No session is passed here, so only the shared cache is cleared; buildNotifications then
        // invalidates again, this time including the session.
        refreshCourse(null, courseAttempt.getCourseId());
        // The first-attempt flag is always false when reopening.
        Iterable<AbstractTask> persistentTasks = buildNotifications(courseAttempt, userId, sessionAccess, lockInfo, false);
        BookingPosition result = new BookingPosition(courseAttempt, persistentTasks);
        return result;
    }

    private Iterable<AbstractTask> buildNotifications(CourseAttempt attempt, String userId, SessionAccess access,
            ESignatureData lockInfo, boolean flag) {
        String courseId = attempt.getCourseId();
        Enrollment enrollment = this.courseContext.getCourses().load(this.connection, courseId);
        // The first key of the enrollment's roles map is taken as the role, so the result depends
        // on the map's iteration order. An empty map makes next() throw NoSuchElementException.
        String notificationRole = (String) enrollment.getRoles().keySet().iterator().next();
        CourseRevisionMigration notificationMigration = new CourseRevisionMigration(context, userId, lockInfo, courseId, attempt);
        CompetencyRevocationTask competencyRevocation = new CompetencyRevocationTask(this.context, courseId, notificationRole, null, userId);
        CatalogImportRequest importRequest = new CatalogImportRequest(this.context, courseId, notificationRole, enrollment.getId(), attempt.getRevisionId());

        // The caches are invalidated here, before the tasks are returned, including the
        // learning-path cache.
        refreshCourse(access, courseId);
        this.courseContext.invalidate(CacheConfig.LEARNING_PATH);

        // Revision migration and competency revocation always come first, followed by whatever
        // tasks the attempt's re-enroll policy builds from the import request.
        List<AbstractTask> migrations = ImmutableList.of(notificationMigration, competencyRevocation);
        CourseQuery policy = attempt.getReenrollOption();
        Iterable<AbstractTask> bookingItems = policy.createTasks(importRequest, userId, attempt.getVersion(),
                flag);

        // Iterables.concat returns a lazy view over both sources rather than a copied list.
        Iterable<AbstractTask> results = Iterables.concat(migrations, bookingItems);
        return results;
    }

    private void throwError() throws ContentPackageException {
        // Always throws; callers rely on this to stop before they use a rejected attempt.
        throw new ContentPackageException(errorMessage);
    }

    private void recordEnrollment(String userId, String courseId, ESignatureData lockInfo, SessionAccess sessionAccess,
            CourseAttempt courseAttempt) {
        // The data-access handler is resolved for the user id, while the locale comes from the
        // context's acting user.
        enrollmentHelper.processCourse(context, userId, courseId, courseAttempt, DataAccessFactory.getHandler(context, userId), context.getActor()
                .getLocale(), lockInfo);
        refreshCourse(sessionAccess, courseId);
    }

    private void refreshCourse(SessionAccess sessionAccess, String courseId) {
        // Session invalidation is optional, but the shared course cache is always invalidated.
        if (sessionAccess != null) {
            sessionAccess.invalidateCourse(courseId);
        }
        this.courseContext.invalidateCourse(courseId);
    }

    // Decodes the message text when the class loads.
    static {
        // The array is rewritten in place: each character is XORed with the seed and a key chosen
        // by index modulo 7, then the result is interned as errorMessage.
        char[] chars = ""
                .toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int seed = 117;
        int state;
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                int currentSeed = seed;
                char[] source = buffer;
                int position = index;
                while (true) {
                    char[] target = source;
                    int targetPosition = position;
                    int mask = currentSeed;
                    char ch = source[position];
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 203;
                            break;
                        case 1:
                            key = 158;
                            break;
                        case 2:
                            key = 203;
                            break;
                        case 3:
                            key = 253;
                            break;
                        case 4:
                            key = 38;
                            break;
                        case 5:
                            key = 44;
                            break;
                        default:
                            key = 203;
                            break;
                    }
                    target[targetPosition] = (char) (ch ^ (mask ^ key));
                    index++;
                    if (seed != 0) {
                        break;
                    }
                    currentSeed = seed;
                    source = buffer;
                    position = seed;
                }
                state = 1;
                continue;
            }
            int remaining = limit;
            char[] bufferCopy = buffer;
            int seedCopy = seed;
            limit = remaining;
            if (remaining <= index) {
                String text = new String(buffer).intern();
                int limitCopy = limit;
                errorMessage = text;
                break;
            }
            state = 0;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable propagates as it is. The
        // RuntimeException return type lets enrollAt write throw rethrow(thrown), which tells the
        // compiler the method ends there.
        throw (T) thrown;
    }
}
