package com.lorlator.traininghistory;

import com.google.common.collect.Iterables;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.QueryExecutor;
import com.lorlator.report.ImportReport;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.TranscriptService;
import com.lorlator.appl.course.CourseResult;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.RequestContext;
import com.lorlator.core.CopyContext;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.net.Content;
import com.lorlator.mail.LogContext;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Elements;
import com.lorlator.util.Validate;
import com.lorlator.util.Converter2;
import com.lorlator.util.LocaleUtil;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Range;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;
import com.netdimensions._2010._03.traininghistory.TrainingHistory;
import com.netdimensions._2010._03.traininghistory.TrainingRecord;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Imports historical training information in the form of {@code TrainingRecord}s.
 */
public final class TrainingHistoryImporter implements Converter2 {
    private final QueryExecutor executor;
    private final CourseDao courseDao;
    private final TranscriptService courseService;
    private final LogContext sessionCache;
    private final boolean autoCreate;
    private final RequestContext options;
    private final ContextSettings settings;
    private final ImportReport issueLog;
    private final String sourceName;
    private static final String sourceTag;

    // Set to false in the static initializer.
    private static boolean enabled;

    // Encrypted string table; entries are decrypted lazily by decrypt().
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    static {
        String[] strings = new String[18];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        setEnabled(false);
        int chunkLength = 16;
        int index = -1;
        int key = 178;
        boolean secondPart = false;
        while (true) {
            index++;
            strings[count++] = unpack(packed.substring(index, index + chunkLength), key);
            index += chunkLength;
            if (index < packedLength) {
                // Each following chunk is prefixed by its length.
                chunkLength = packed.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 7;
            index = -1;
            key = 255;
            secondPart = true;
        }
        encryptedStrings = strings;
        decryptedStrings = new String[18];
        sourceTag = decrypt(-28855, 7221);
    }

    public TrainingHistoryImporter(QueryExecutor executor,
                                   CourseDao courseDao,
                                   TranscriptService courseService,
                                   LogContext sessionCache,
                                   final boolean autoCreate,
                                   final String sourceName,
                                   final RequestContext options,
                                   final ContextSettings settings) {
        this.executor = executor;
        this.courseDao = courseDao;
        this.courseService = courseService;
        final boolean disabled = isDisabled();
        this.sessionCache = sessionCache;
        this.autoCreate = autoCreate;
        this.options = options;
        this.settings = settings;
        issueLog = new ImportReport();
        this.sourceName = sourceName;
        if (!disabled) {
            ViewContext.register(new String[2]);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Content convert(final Object o) {
        if (o instanceof TrainingHistory) {
            try {
                executor.runQuery(new HistoryImportTask(this, o), Optional.empty());
            } catch (ExecutionException e) {
                throw new RuntimeException(e.getCause());
            }
        } else {
            LoggerFactory.getLogger().warning(decrypt(-28844, 16074) + o.getClass());
        }
        return issueLog.toContent();
    }

    /**
     * Executes interior operation for the importHistory method since transaction requires availability of a
     * Connection.
     * @param dao The database connection used to persist records.
     * @param history Collection of training records supplied from the caller.
     */
    private void importTrainingRecords(final Connection dao, final TrainingHistory history) {
        final boolean disabled = isDisabled();
        for (Object o : history.getTrainingRecord()) {
            if (o instanceof TrainingRecord) {
                final TrainingRecord tr = (TrainingRecord) o;
                final boolean continueOnError = tr.getLearningModule().getLearningType() != null;
                importRecord(dao, continueOnError, courseDao, tr);
            }
            if (!disabled) {
                break;
            }
        }
    }

    /**
     * Imports a single training record for its user.
    */
    private boolean importRecord(final Connection dbConnection,
                                 final boolean continueOnError,
                                 final CourseDao courseDao, final TrainingRecord tr) {
        final String courseId = tr.getLearningModule().getId();
        LoggerFactory.getLogger().info(decrypt(-28842, 19761) + tr.getUserId() +
                decrypt(-28839, 13658) + courseId + "");
        if (!isModuleIdValid(tr)) {
            return false;
        }
        final String sessionId = resolveSessionId(dbConnection, tr, continueOnError, tr.getUserId(),
                courseId, options);
        if (sessionId == null) {
            return false;
        }
        Enrollment course = courseDao.cache.load(dbConnection, sessionId);
        if (!Validate.isBlank(tr.getLearningModule().getTitle())) {
            course.setTitle(tr.getLearningModule().getTitle());
        }
        final List<CourseSession> offerings = processCourse(dbConnection, courseDao.requestContext, course, tr);
        if (offerings == null) {
            // The issue log will be appended to here and/or in the nested call
            // to processCourse.
            issueLog.addFailure(courseId, tr.getLearningModule().getSessionCode(),
                    tr.getUserId(), decrypt(-28848, -14015));
            return false;
        }

        final User user = findUser(dbConnection, tr);
        if (user == null) {
            return false;
        }
        tr.setUserId(user.getId());
        // Proceed with enrollment in the course for the user specified.
        final boolean enrollmentSuccess = enrollInSessions(dbConnection, user,
                offerings, tr, sessionId);
        // Make sure we flush so that this records is immediately available in the system.
        courseDao.cache.refreshUser(dbConnection, user.getId());
        LoggerFactory.getLogger().info(decrypt(-28847, -545) +
                user.getName() + decrypt(-28839, 13658) + courseId + "");
        return enrollmentSuccess;
    }
    
    private void createOffering(final Connection dbConnection,
                                    final CourseDao courseCortex,
                                    final TrainingRecord tr,
                                    final String courseId) {
        final String offering = Enrollment.newResultId(dbConnection);
        final String sessionTitle = tr.getLearningModule().getId();
        Enrollment.create(null,
                dbConnection,
                new ChoiceItem(tr.getLearningModule().getTitle(),
                sessionTitle, courseId),
                Module.DEFAULT,
                false,
                "",
                new String[0],
                courseCortex,
                offering,
                "",
                "",
                Collections.<String>emptySet(),
                courseCortex.requestContext.getUser(),
                sourceTag,
                Locale.getDefault(),
                ESignature.none());
    }

    private Module mapEnrollmentType(final TrainingRecord tr) {
        if (tr.getLearningModule().getLearningType() == null) {
            return Module.DEFAULT;
        }
        switch (tr.getLearningModule().getLearningType()) {
            case NOT_TRACKED:
                return Module.DEFAULT;
            case TRACKED:
                return Module.SINGLE_SESSION;
            default:
                return Module.DEFAULT;
        }
    }
    /**
     * Maps the overall status field as part of the transcript record.
     */
    private com.lorlator.appl.course.CourseStatus mapOverallStatus(final TrainingRecord tr) {
        switch (tr.getOverallStatus()) {
            case REGISTERED_OTHER_LMS:
                return com.lorlator.appl.course.CourseStatus.ADMINISTRATIVE_ENTRY;
            case CANCELLED:
                return com.lorlator.appl.course.CourseStatus.CANCELLED;
            case COMPLETED_ATTENDED:
                return com.lorlator.appl.course.CourseStatus.COMPLETED;
            case COMPLETED_SELF_CERTIFIED:
                return com.lorlator.appl.course.CourseStatus.COMPLETED_SELF_ASSERTED;
            case REGISTERED:
                return com.lorlator.appl.course.CourseStatus.UNKNOWN;
            case IN_PROCESS:
                return com.lorlator.appl.course.CourseStatus.IN_PROCESS;
            case COMPLETED_PERFORMED_BELOW_EXPECTATION:
                return com.lorlator.appl.course.CourseStatus.NOT_STARTED;
            case COMPLETED_NO_OPINION_ON_PERFORMANCE:
                return com.lorlator.appl.course.CourseStatus.NO_SHOW;
            case PENDING_APPROVAL:
                return com.lorlator.appl.course.CourseStatus.PENDING_APPROVAL;
            case READ:
                return com.lorlator.appl.course.CourseStatus.RESOURCE;
            case COMPLETED_PERFORMED_EXCEEDED_EXPECTATION:
                return com.lorlator.appl.course.CourseStatus.SHARED;
            case WAITLISTED_FOR_SESSION:
                return com.lorlator.appl.course.CourseStatus.WAITLISTED;
            case WITHDRAWN:
                return com.lorlator.appl.course.CourseStatus.WITHDRAWN;
            default:
                return com.lorlator.appl.course.CourseStatus.UNKNOWN;
        }
    }

    private boolean isModuleIdValid(final TrainingRecord tr) {
        final String userGuid = tr.getUserId();
        final String courseId = tr.getLearningModule().getId();
        if (!Enrollment.isValidModuleId(courseId)) {
            issueLog.addFailure(courseId, tr.getLearningModule().getSessionCode(),
                    userGuid, decrypt(-28833, -6943) + courseId + "");
            return false;
        }
        
        return true;
    }

    /**
     * Resolves the session ID that maps this imported record to the content
     * that has been deployed.
     * @param courseDao The database connection.
     * @param tr The training record in question.
     * @param continueOnError If true, then continue even if error occurs.
     * @param userGuid The GUID of the user.
     * @param courseId The ID of the course.
     * @param options Import options.
     * @return The session ID as resolved.  null if resolution is impossible.
     */
    private String resolveSessionId(final Connection courseDao,
                                    final TrainingRecord tr,
                                    final boolean continueOnError,
                                    final String userGuid,
                                    final String courseId,
                                    final RequestContext options) {
        // Try to match imported data to an existing course entry.
        String sessionId = new CourseIdMapper(courseDao).toInternalId(courseId);
        if (sessionId != null) {
            return sessionId;
        }
        if (autoCreate) {
            // Automatically create.
            final String autoOffering = Enrollment.newCourseId(options);
            if (continueOnError && mapEnrollmentType(tr) != Module.DEFAULT) {
                issueLog.addFailure(courseId, tr.getLearningModule().getSessionCode(),
                        userGuid,
                        decrypt(-28846, -2661) + courseId + "");
                return null;
            }
            if (continueOnError && mapEnrollmentType(tr) != Module.DEFAULT) {
                return autoOffering;
            }
            createOffering(courseDao, this.courseDao, tr, autoOffering);
            if (!isEnabled()) {
                return autoOffering;
            }
        }
        // This ball has bounced; there is no match for the historical
        // assertion as imported.
        issueLog.addFailure(courseId, tr.getLearningModule().getSessionCode(),
                    userGuid,
                    decrypt(-28841, -11361) + courseId + "");
        return null;
    }

    /**
     * Finds the prescribed session as indicate by the supplied sessionCode.
     */
    private CourseSession findSessionByCode(final CompositeEnrollment c,
            final String sessionCode) {
        final CourseSession session;
        Map<String, CourseSession> sessions = c.getSessionsByCode();
        if ((c.getType() != null)
            && (c.getType() == Module.SINGLE_SESSION)) {
            // Just grab the first session.
            CourseSession firstEntry = sessions.values().iterator().next();
            // It only matches if its code equals the supplied code.
            if (firstEntry.getCode().trim().equalsIgnoreCase(sessionCode.trim())) {
                session = firstEntry;
            } else {
                // Not found.
                session = null;
            }
        } else {
            // Otherwise, look the session up by its code.
            session = sessions.get(sessionCode);
        }
        return session;
    }

    /**
     * Returns the session of the course that matches the date range
     * prescribed by the parameter.
     * @param c The course record, guaranteed not null.
     * @param tr The training record in question.
     * @return The last session that matches the record; null if none.
     */
    private CourseSession findLatestSession(final CompositeEnrollment c,
                                           final TrainingRecord tr) {
        final List<CourseSession> possibleSessions = CollectionUtil.filter(c.getSessions(), new SessionMatcher(this, tr));
        if (possibleSessions.isEmpty()) {
            return null;
        }
        // Get the latest session on offer.
        return Iterables.getLast(possibleSessions);
    }
    
    /**
     * Converts an XMLGregorianCalendar instance into a {@code Timestamp} instance.
     * Null converts to null.
     * @param date The instance, possibly null, that is converted to a Timestamp.
     * @return The equivalent Timestamp.  Null if no input value.
     */
    private Timestamp toTimestamp(final XMLGregorianCalendar date) {
        Timestamp ts = null;
        if (date != null) {
            ts = new Timestamp(date.toGregorianCalendar().getTimeInMillis());
            if (!isEnabled()) {
                return ts;
            }
        }
        return null;
    }

    /**
     * Returns true if the two dates are on the same calendar date.
     * @param ts1 A valid reference to a Timestamp instance.
     * @param ts2 A valid reference to a Timestamp instance.
     * @return true if the two dates have the same year, month, and day of month.
     */
    private boolean sameDate(final Timestamp ts1, final Timestamp ts2) {
        if (ts1 == null) {
            return ts2 == null;
        }
        if (ts2 == null) {
            return false;
        }
        if (!sameDateField(ts1, ts2, Calendar.YEAR)) {
            return false;
        }
        if (!sameDateField(ts1, ts2, Calendar.MONTH)) {
            return false;
        }
        if (!sameDateField(ts1, ts2, Calendar.DAY_OF_MONTH)) {
            return false;
        }
        return true;
    }

    private boolean sameDateField(final Timestamp ts1, final Timestamp ts2, final int field) {
        return getCalendarField(ts1, field) == getCalendarField(ts2, field);
    }
        
    private int getCalendarField(final Timestamp ts, final int field) {
        final Calendar c = Calendar.getInstance();
        c.setTime(ts);
        return c.get(field);
    }

    // Indicates whether the course type requires a specific session (offering).
    private boolean isSessionFlagged(final CompositeEnrollment c) {
        return Module.hasSessions(c.getType());
    }

    /**
     * Resolves the session for the record, if possible.
     * @param c The CompositeEnrollment instance that holds the sessions.  Not null.
     * @param tr The training record in question.
     * @return A valid CourseSession instance if it can be resolved; null otherwise.
     */
    private CourseSession resolveSession(final CompositeEnrollment c, final TrainingRecord tr) {
        // Let's see if we have a viable offering already.
        CourseSession session = null;
        if (isSessionFlagged(c)) {
            // Look for the single session, explicitly indicated by the 
            // import assertion.
            // This expects the sessionCode to be at least present.
            session = findSessionByCode(c, tr.getLearningModule().getSessionCode());
        } else {
            // The single session
            session = Elements.onlyElement(c.getSessions());
        }
        if (session != null) {
            return session;
        }
        // We were not able to find the explicit session entry, so let's look
        // for any session that matches the criteria.
        if (isSessionFlagged(c)) {
            session = findLatestSession(c, tr);
        } else {
            session = Elements.onlyElement(c.getSessions());
        }
        return session;
    }

    private CourseSession createSession(final CourseDao courseCortex, final TrainingRecord tr, final CompositeEnrollment c, final Connection dbConnection) {
        final CatalogDao categoryService = new CatalogDao(dbConnection);
        CourseSession session = new CourseSession(settings.getDomain().getId(), c.getId(), c.getType(),
                categoryService.lookupCatalogCode(c.getId()), settings.getSessionDefaults());
        // Ensure that the session ID is properly generated.
        session.setCreated(true);
        session.setCourse(c);
        session.setDateRange(new Range<Timestamp>(toTimestamp(tr.getStartDate()),
                toTimestamp(tr.getEndDate())));
        if (c.getType().isScheduled()) {
            session.setNeedsReschedule(true);
        }
        session.setTitle(tr.getLearningModule().getSessionTitle());
        if (!Validate.isBlank(tr.getLearningModule().getSessionCode())) {
            session.setSessionCode(tr.getLearningModule().getSessionCode());
        }
        c.addSession(session);
        return session;
    }

    private void updateSession(final TrainingRecord tr, final CourseSession session, final boolean requiresEnrollmentDateChange) {
        session.setDateRange(new Range<Timestamp>(toTimestamp(tr.getStartDate()),
                toTimestamp(tr.getEndDate())));
        if (!Validate.isBlank(tr.getLearningModule().getSessionTitle())) {
            session.setTitle(tr.getLearningModule().getSessionTitle());
        }
        if (!Validate.isBlank(tr.getLearningModule().getSessionCode())) {
            session.setSessionCode(tr.getLearningModule().getSessionCode());
        }
        session.setUpdated(true);
        session.setNeedsReschedule(requiresEnrollmentDateChange);
    }

    /**
     * Updates the enrollment dates of the enrollment record when exactly one
     * record matches.
     */
    private boolean updateEnrollmentDates(final Connection dbConnection,
                                          final RequestContext options,
                                          final String courseId,
                                          final TrainingRecord tr,
                                          final List<Course> enrollmentRecords) {
        if (enrollmentRecords == null) {
            // Then we could not find _any_ record that matches the module.
            return false;
        } else if (enrollmentRecords.size() == 1) {
            final Course er = enrollmentRecords.get(0);
            er.setStartDate(toTimestamp(tr.getStartDate()));
            er.setEndDate(toTimestamp(tr.getEndDate()));
            AssignmentLoader d = new AssignmentLoader(dbConnection);
            d.update(er, options, courseId);
        }
        return true;
    }

    /**
     * Indicates if this imported record matches multiple sessions in the
     * database.  If so, the condition is logged explicitly before signaling the caller
     * that the result set is ambiguous.
     * @param enrollmentRecords Zero, one, or more results.
     * @param tr The source training record.
     * @return True if the set of enrollment records is ambiguous, and that an error
     * has been logged as a outcome.
     */
    private boolean isAmbiguousMatch(final List<Course> enrollmentRecords,
                                     final TrainingRecord tr) {
        if (enrollmentRecords != null
            && enrollmentRecords.size() > 1) {
            issueLog.addAmbiguous(tr.getLearningModule().getId(), tr.getLearningModule().getSessionCode(),
                    tr.getUserId(), decrypt(-28837, -13544));
            return true;
        } else {
            return false;
        }
    }
    
    private void enrollUser(final Connection dbConnection,
                            final User user,
                            final TranscriptService courseService,
                            final TrainingRecord tr,
                            final CourseSession session,
                            final Transcript te,
                            final String courseId) {
        final CourseResult reg = new CourseResult();
        // Stub the enrollment time to the system clock as a means of
        // resolving the enrollment's coming into existence.
        reg.setDate(Clock.now());
        reg.setImported(true);
        reg.setStatus(mapOverallStatus(tr));
        reg.setEnrollmentId(te.getEnrollmentId());
        // Link training assertions to owner user ID.
        reg.setUserId(user.getId());
        // Manually flag the transcript and enrollment as having descended from
        // a training assertion.
        reg.setTranscriptId(te.getId());
        courseService.recordResult(null,
                dbConnection,
                reg,
                courseId,
                session.getId(),
                false,
                LocaleUtil.firstNonNull(toTimestamp(tr.getEndDate()), Clock.now()),
                decrypt(-28843, 2693),
                ESignature.none(),
                TranscriptSource.DATA_LOADER);
    }
    /**
     * Resolves the user named by the training record.
     * @param dbConnection The database connection.
     * @param tr The training record in question.
     * @return The user; null if the user cannot be resolved.
     */
    private User findUser(final Connection dbConnection, final TrainingRecord tr) {
        // Validate that the performing user is available to this ecosystem.
        final String userId = tr.getUserId();
        final String courseId = tr.getLearningModule().getId();
        if (Validate.isBlank(userId)) {
            issueLog.addFailure(courseId, tr.getLearningModule().getSessionCode(), userId, decrypt(-28856, -15404));
            return null;
        } else if (!Validate.isValidId(userId)) {
            issueLog.addFailure(courseId, tr.getLearningModule().getSessionCode(), userId, decrypt(-28845, -3131) +
                        userId + "");
            return null;
        }
        // Retrieve the user to be exposed to the operation.
        User user = User.find(null, dbConnection, userId);
        if (user == null) {
            issueLog.addFailure(courseId, tr.getLearningModule().getSessionCode(), userId, decrypt(-28835, 8612) +
                    userId + "");
            return null;
        }
        return user;
    }


    /**
     * This method computes the session that is applied to the supplied course.
     * <p>
     * If the course has more than one session, or the matching enrollment
     * records are ambiguous, null is returned.
     * <p>
     * If an existing session is found that matches the session let it be
     * modified to reflect the disposition of the training record.
     */
    private List<CourseSession> resolveSessions(final Connection dbConnection,
                                               final RequestContext options,
                                               final CompositeEnrollment c,
                                               final TrainingRecord tr) {
        final List<CourseSession> offerings;

        if (c.getSessions().isEmpty()) {
            if (isSessionFlagged(c)) {
                // There are no sessions, so generate one.
                offerings = Collections.singletonList(createSession(courseDao, tr, c, dbConnection));
            } else {
                offerings = Collections.emptyList();
            }
        } else if (c.getSessions().size() > 1) {
            // We need one (and only one) session to use as the context for
            // the import session.
            issueLog.addAmbiguous(tr.getLearningModule().getId(), tr.getLearningModule().getSessionCode(),
                    tr.getUserId(), decrypt(-28840, 8245));
            return null;
        } else {
            final CourseSession session = Iterables.getLast(c.getSessions());
            final boolean requiresEnrollmentDateChange;
            if (c.getType().isScheduled()) {
                // Let's now look at the enrollment date modification implications.
                // Look to see if there is one or an ambiguous set of training records.
                final AssignmentLoader enrollmentDao = new AssignmentLoader(dbConnection);
                List<Course> trainingRecords =
                        enrollmentDao.findBySession(session.getId());
                if (isAmbiguousMatch(trainingRecords, tr)) {
                    // We already logged the error.
                    return null;
                }
                final boolean dateChanged = updateEnrollmentDates(dbConnection,
                        options, c.getId(), tr,
                                trainingRecords);
                requiresEnrollmentDateChange = dateChanged == false;
            } else {
                requiresEnrollmentDateChange = false;
            }
            // We update the session in either case.
            updateSession(tr, session, requiresEnrollmentDateChange);
            offerings = Collections.singletonList(session);
        }
        return offerings;
    }

    /**
     * Updates the Course instance using a number of parameters to guide
     * the allocation decision.
     * @param dbConnection The live database connection.
     * @param options The context settings for the import operation.
     * @param c The course to adjust; not null.
     * @param tr A valid reference to a training record raised to drive the adjustment operation.
     * @return The sessions to enroll in; null if they could not be resolved.
     */
    private List<CourseSession> processCourse(final Connection dbConnection,
            final RequestContext options,
            Enrollment c,
            final TrainingRecord tr) {
        List<CourseSession> offerings = Collections.emptyList();
        try {
            if (c instanceof CompositeEnrollment) {
                CompositeEnrollment courseRecord = (CompositeEnrollment) c;
                final CourseSession session;
                session = resolveSession(courseRecord, tr);
                if (session == null) {
                    offerings = resolveSessions(dbConnection, options, courseRecord, tr);
                    if (offerings == null) {
                        return null;
                    }
                } else {
                    final boolean isAmbiguous = courseRecord.getType().isScheduled()
                            && new AssignmentLoader(dbConnection).findBySession(session.getId()) == null;
                    updateSession(tr, session, isAmbiguous);
                    offerings = Collections.singletonList(session);
                }
            }
            c.save(courseService.saveOptions, new CopyContext(dbConnection, courseDao.requestContext, courseDao.cache), sessionCache,
                    courseService, courseDao.notifier, DataAccessFactory.defaultHandler, sourceTag, sourceName, TranscriptSource.DATA_LOADER);
        } catch (RuntimeException e) {
            if (c != null) {
                courseDao.cache.evict(c.getId());
            }
            throw e;
        }
        return offerings;
    }

    /**
     * Iterates through each course-entry match to create an enrollment record
     * for the user.
     */
    private boolean enrollInSessions(final Connection dbConnection, final User user,
            final List<CourseSession> offerings, final TrainingRecord tr,
            final String courseId) {
        boolean enrollmentSuccess = false;
        final boolean debugMode = isEnabled();
        // For each offering, look up the user's most recent training record.
        final String userName = user.getName().toString();
        for (CourseSession session : offerings) {
            final List<com.lorlator.appl.course.CourseStatus> statuses = mapOverallStatus(tr).getMatchingStatuses();
            final String localCourseId = tr.getLearningModule().getId();
            if (statuses.isEmpty()) {
                // No status corresponds to the imported status.
                issueLog.addFailure(localCourseId, session.getCode(),
                    userName, decrypt(-28834, -7921) +
                                tr.getOverallStatus());
                return enrollmentSuccess;
            }
            final List<Transcript> trainingEntries = new TranscriptDao(dbConnection).findByStatus(user.getId(),
                session.getId(),
                statuses.toArray(new com.lorlator.appl.course.CourseStatus[statuses.size() - 1]));
            // A logged conflict skips the enrollment for this session.
            boolean logged = false;
            if (trainingEntries.size() > 1) {
                final StringBuilder preExistingRecords =
                    new StringBuilder(decrypt(-28838, -19725));
                for (Transcript te : trainingEntries) {
                    preExistingRecords.append(" " + te.getId());
                    if (debugMode) {
                        break;
                    }
                }
                issueLog.addFailure(localCourseId, session.getCode(),
                    userName, preExistingRecords.toString());
                logged = !debugMode;
            }
            if (!logged && trainingEntries.size() < 1) {
                issueLog.addFailure(localCourseId, session.getCode(),
                    userName, decrypt(-28834, -7921) +
                                tr.getOverallStatus());
                logged = !debugMode;
            }
            if (!logged) {
                enrollUser(dbConnection, user, courseService, tr, session, trainingEntries.get(0), courseId);
            }
            enrollmentSuccess = true;
            if (debugMode) {
                break;
            }
        }
        return enrollmentSuccess;
    }

    static void importAll(TrainingHistoryImporter importer, Connection connection, TrainingHistory history) {
        importer.importTrainingRecords(connection, history);
    }

    static Timestamp timestampOf(TrainingHistoryImporter importer, XMLGregorianCalendar date) {
        return importer.toTimestamp(date);
    }

    static boolean datesMatch(TrainingHistoryImporter importer, Timestamp ts1, Timestamp ts2) {
        return importer.sameDate(ts1, ts2);
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }

    // Decodes one chunk of the packed string table.
    private static String unpack(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int position = 0;
        do {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 144;
                    break;
                case 1:
                    mask = 210;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 224;
                    break;
                case 4:
                    mask = 23;
                    break;
                case 5:
                    mask = 179;
                    break;
                default:
                    mask = 146;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (key ^ mask));
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    // Decrypts and caches an entry of the string table.
    private static String decrypt(int index, int seed) {
        int slot = (index ^ 0xffff8f59) & 0xffff;
        if (decryptedStrings[slot] == null) {
            char[] chars = encryptedStrings[slot].toCharArray();
            int key = cipherKey(chars[0] & 0xff);
            int evenMask = (seed & 0xff) - key;
            if (evenMask < 0) {
                evenMask += 256;
            }
            int oddMask = ((seed & 0xffff) >>> 8) - key;
            if (oddMask < 0) {
                oddMask += 256;
            }
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ evenMask);
                    evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (chars[position] ^ oddMask);
                    oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[position]) & 0xff;
                }
            }
            decryptedStrings[slot] = new String(chars).intern();
        }
        return decryptedStrings[slot];
    }

    private static int cipherKey(int selector) {
        switch (selector) {
            case 0: return 55; case 1: return 185; case 2: return 148; case 3: return 213;
            case 4: return 230; case 5: return 199; case 6: return 129; case 7: return 3;
            case 8: return 33; case 9: return 0; case 10: return 187; case 11: return 180;
            case 12: return 186; case 13: return 63; case 14: return 38; case 15: return 115;
            case 16: return 17; case 17: return 144; case 18: return 134; case 19: return 69;
            case 20: return 12; case 21: return 154; case 22: return 103; case 23: return 23;
            case 24: return 46; case 25: return 255; case 26: return 64; case 27: return 226;
            case 28: return 80; case 29: return 30; case 30: return 150; case 31: return 217;
            case 32: return 198; case 33: return 113; case 34: return 167; case 35: return 245;
            case 36: return 5; case 37: return 172; case 38: return 28; case 39: return 228;
            case 40: return 123; case 41: return 197; case 42: return 248; case 43: return 75;
            case 44: return 152; case 45: return 122; case 46: return 192; case 47: return 49;
            case 48: return 62; case 49: return 83; case 50: return 13; case 51: return 254;
            case 52: return 70; case 53: return 220; case 54: return 54; case 55: return 143;
            case 56: return 82; case 57: return 2; case 58: return 222; case 59: return 184;
            case 60: return 85; case 61: return 16; case 62: return 168; case 63: return 76;
            case 64: return 81; case 65: return 95; case 66: return 135; case 67: return 36;
            case 68: return 247; case 69: return 99; case 70: return 90; case 71: return 107;
            case 72: return 237; case 73: return 173; case 74: return 31; case 75: return 127;
            case 76: return 15; case 77: return 204; case 78: return 149; case 79: return 94;
            case 80: return 100; case 81: return 219; case 82: return 109; case 83: return 61;
            case 84: return 224; case 85: return 50; case 86: return 67; case 87: return 74;
            case 88: return 37; case 89: return 214; case 90: return 45; case 91: return 35;
            case 92: return 156; case 93: return 147; case 94: return 194; case 95: return 114;
            case 96: return 7; case 97: return 236; case 98: return 124; case 99: return 212;
            case 100: return 44; case 101: return 20; case 102: return 84; case 103: return 136;
            case 104: return 215; case 105: return 10; case 106: return 87; case 107: return 48;
            case 108: return 108; case 109: return 126; case 110: return 207; case 111: return 193;
            case 112: return 209; case 113: return 93; case 114: return 119; case 115: return 171;
            case 116: return 238; case 117: return 56; case 118: return 162; case 119: return 223;
            case 120: return 110; case 121: return 29; case 122: return 8; case 123: return 19;
            case 124: return 89; case 125: return 206; case 126: return 97; case 127: return 216;
            case 128: return 175; case 129: return 111; case 130: return 22; case 131: return 176;
            case 132: return 208; case 133: return 179; case 134: return 128; case 135: return 4;
            case 136: return 211; case 137: return 39; case 138: return 52; case 139: return 146;
            case 140: return 51; case 141: return 41; case 142: return 225; case 143: return 25;
            case 144: return 177; case 145: return 196; case 146: return 164; case 147: return 188;
            case 148: return 26; case 149: return 160; case 150: return 205; case 151: return 189;
            case 152: return 244; case 153: return 120; case 154: return 1; case 155: return 27;
            case 156: return 203; case 157: return 169; case 158: return 21; case 159: return 92;
            case 160: return 47; case 161: return 190; case 162: return 191; case 163: return 233;
            case 164: return 73; case 165: return 250; case 166: return 240; case 167: return 155;
            case 168: return 200; case 169: return 163; case 170: return 182; case 171: return 96;
            case 172: return 178; case 173: return 161; case 174: return 125; case 175: return 130;
            case 176: return 145; case 177: return 235; case 178: return 133; case 179: return 77;
            case 180: return 98; case 181: return 210; case 182: return 6; case 183: return 153;
            case 184: return 40; case 185: return 241; case 186: return 139; case 187: return 32;
            case 188: return 249; case 189: return 18; case 190: return 65; case 191: return 218;
            case 192: return 59; case 193: return 117; case 194: return 202; case 195: return 170;
            case 196: return 72; case 197: return 24; case 198: return 104; case 199: return 132;
            case 200: return 58; case 201: return 34; case 202: return 68; case 203: return 86;
            case 204: return 42; case 205: return 43; case 206: return 165; case 207: return 159;
            case 208: return 201; case 209: return 105; case 210: return 106; case 211: return 57;
            case 212: return 195; case 213: return 227; case 214: return 243; case 215: return 79;
            case 216: return 174; case 217: return 181; case 218: return 53; case 219: return 102;
            case 220: return 121; case 221: return 71; case 222: return 231; case 223: return 137;
            case 224: return 239; case 225: return 101; case 226: return 91; case 227: return 151;
            case 228: return 142; case 229: return 116; case 230: return 140; case 231: return 138;
            case 232: return 141; case 233: return 252; case 234: return 246; case 235: return 234;
            case 236: return 158; case 237: return 251; case 238: return 221; case 239: return 253;
            case 240: return 11; case 241: return 14; case 242: return 66; case 243: return 118;
            case 244: return 242; case 245: return 112; case 246: return 157; case 247: return 88;
            case 248: return 78; case 249: return 229; case 250: return 166; case 251: return 232;
            case 252: return 9; case 253: return 60; case 254: return 131;
            default: return 183;
        }
    }

}
