/*
 * Imports a training-history document into courses, course sessions and transcript results, and
 * returns an import report as content. convert runs the work through the transaction runner with a
 * TrainingHistoryTask; through importHistory it reaches importRecords. Each training record then
 * goes through module-id checks, course-id resolution (which may create the course), session
 * matching and course saving, user lookup and result recording. The failureLog report is an
 * instance field that is never cleared, so one importer collects entries from every convert call.
 * A static mode, set to 49 during class initialization and changed by setMode, switches branches
 * in computeFlag, toTimestamp, resolveCourseId and enrollInItems.
 */
package com.lorlator.history.importer;

import com.google.common.collect.Iterables;
import com.lorlator.db.TransactionRunner;
import com.lorlator.hierarchy.Clock;
import com.lorlator.report.ImportReport;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.TranscriptService;
import com.lorlator.appl.course.CourseResult;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.User;
import com.lorlator.core.CopyContext;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.mail.LogContext;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.net.Content;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Converter2;
import com.lorlator.util.Elements;
import com.lorlator.util.Hashes;
import com.lorlator.util.Range;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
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
 * Implements Converter2 so that callers can pass any object to convert, but only TrainingHistory
 * inputs are imported.
 */
public final class TrainingHistoryImporter implements Converter2 {
  private final TransactionRunner taskRunner;
  private final CourseDao courseDao;
  private final TranscriptService transcriptLoader;
  /**
   * When false, a module id with no mapped internal course id is reported as a failure instead of
   * creating a new course.
   */
  private final boolean autoCreate;
  private final RequestContext context;
  private final ContextSettings portalSettings;
  /**
   * Collects failure and ambiguity entries for every record; no shown code clears it, so each
   * convert result also holds entries from earlier calls on the same instance.
   */
  private final ImportReport failureLog = new ImportReport();
  /**
   * Only passed on to Enrollment.save when a course is saved.
   */
  private final LogContext sessionCache;
  /**
   * Passed to Enrollment.save as the acting user id for saved course changes.
   */
  private final String loaderUserId;
  /**
   * Filled at the end of class initialization by decodeString, after both string tables exist.
   */
  private static final String label;
  /**
   * Shared by every instance: the static initializer sets it to 49 before any constructor runs,
   * and setMode changes it for all importers at once; zero selects the alternate branches in
   * computeFlag, toTimestamp, resolveCourseId and enrollInItems.
   */
  private static int mode = 0;
  /**
   * Table of 19 entries built by the static initializer; decodeString reads one entry per id.
   */
  private static final String[] encodedStrings;
  /**
   * Lazy cache parallel to encodedStrings; a null slot means that entry has not been decoded yet.
   */
  private static final String[] decodedStrings;

  public TrainingHistoryImporter(TransactionRunner taskRunner, CourseDao courseDao, TranscriptService transcriptLoader2, LogContext sessionCache,
      boolean autoCreate, String loaderUserId, RequestContext context, ContextSettings portalSettings) {
    this.taskRunner = taskRunner;
    this.courseDao = courseDao;
    this.transcriptLoader = transcriptLoader2;
    this.sessionCache = sessionCache;
    this.autoCreate = autoCreate;
    this.context = context;
    this.portalSettings = portalSettings;
    this.loaderUserId = loaderUserId;

    // Every field is assigned before this check, so the early return only skips the rest of the
    // constructor; computeFlag is nonzero only when mode is 0, so the message is shown only in
    // that mode.
    if (computeFlag() != 0) {
      ViewContext.show(decodeString(-18772, -2182));
      return;
    }
  }

  @Override
  public Content convert(Object sourceObject) {
    // Any other type is logged with its class name and the report is still returned; a null
    // argument fails the instanceof test and then throws NullPointerException at getClass.
    if (sourceObject instanceof TrainingHistory) {
      try {
        // The runner receives the task's perform method as the unit of work and no extra option;
        // the task holds this importer and the source object.
        taskRunner.run(new TrainingHistoryTask(this, sourceObject)::perform, Optional.empty());
      } catch (ExecutionException ex) {
        // The executor wrapper is dropped so that callers see the underlying cause, wrapped in an
        // unchecked exception.
        throw new RuntimeException(ex.getCause());
      }
    } else {
      BaseLogger.getDefaultLogger().warning(decodeString(-18771, 14770) + sourceObject.getClass());
    }
    // Both branches return the report, so a rejected input yields the entries gathered by earlier
    // calls.
    return failureLog.toContent();
  }

  /**
   * Visits records in document order; items that are not TrainingRecord are skipped, and
   * importRecord's result is ignored because each failing stage has already written to failureLog.
   */
  private void importRecords(Connection connection, TrainingHistory sourceObject) {
    for (Object r : sourceObject.getTrainingRecord()) {
      if (r instanceof TrainingRecord) {
        TrainingRecord trainingRecord = (TrainingRecord) r;
        // True whenever the module declares any learning type, whatever its value; resolveCourseId
        // uses it to decide whether a new course's type must be checked.
        boolean learningType = (trainingRecord.getLearningModule().getLearningType() != null);
        importRecord(connection, learningType, courseDao, trainingRecord);
      }
      // When mode is 0, computeFlag is nonzero, so the loop stops after the first item of any
      // kind; in any other mode every item is visited.
      if (computeFlag() != 0) {
        return;
      }
    }
  }

  /**
   * Runs one record through the pipeline and stops at the first stage that returns false or null;
   * those stages, or this method at the session step, have already logged the reason. Returns true
   * only when enrollInItems recorded at least one result.
   */
  private boolean importRecord(Connection connection, boolean learningType, CourseDao components, TrainingRecord r) {
    String moduleId = r.getLearningModule().getId();

    // Logged before validation, so rejected records also appear in the log.
    BaseLogger.getDefaultLogger().info(decodeString(-18753, -32366) + r.getUserId() + decodeString(-18761, 14704) + moduleId + "");

    if (!isModuleValid(r)) {
      return false;
    }
    String courseId = resolveCourseId(connection, r, learningType, r.getUserId(), moduleId, this.context);
    if (null == courseId) {
      return false;
    }
    // The components parameter is the courseDao field as passed by importRecords; the course is
    // loaded through its cache for the resolved id.
    Enrollment enrollment = components.cache.load(connection, courseId);
    // A blank title in the record keeps the course's existing title.
    if (!Validate.isBlank(r.getLearningModule().getTitle())) {
      enrollment.setTitle(r.getLearningModule().getTitle());
    }
    List<CourseSession> altItems;
    // resolveItemsFor also saves the course, so a record whose user is later not found has still
    // updated course and session data.
    altItems = resolveItemsFor(connection, components.requestContext, enrollment, r);
    // null means a failed or ambiguous session match; an empty list, from a non-composite course
    // or an untracked course with no sessions, continues and ends up enrolling nothing.
    if (null == altItems) {
      failureLog.addFailure(moduleId, r.getLearningModule().getSessionCode(), r.getUserId(), decodeString(-18765, 19865));
      return false;
    }

    User user = findUser(connection, r);
    if (null == user) {
      return false;
    }
    // The record's user id is replaced with the found user's id, so later failure entries for this
    // record use it.
    r.setUserId(user.getId());

    boolean itemEnrolled = enrollInItems(connection, user, altItems, r, courseId);
    // Runs even when nothing was enrolled, after any results have been recorded for the user.
    components.cache.refreshUser(connection, user.getId());
    BaseLogger.getDefaultLogger().info(decodeString(-18758, 2531) + user.getName() + decodeString(-18761, 14704) + moduleId + "");
    return itemEnrolled;
  }

  /**
   * Creates the course for a newly allocated course id with the record's title and module id and
   * the default module type; the result id comes from Enrollment.newResultId on the same
   * connection.
   */
  private final void createTrainingSession(Connection connection, CourseDao components, TrainingRecord r, String courseId) {
    String newTrainingResultId = Enrollment.newResultId(connection);
    String moduleId = r.getLearningModule().getId();

    // Most optional arguments are empty values; the creating user is the DAO request context's
    // user.
    Enrollment.create(null, connection,
        new ChoiceItem(r.getLearningModule().getTitle(), moduleId, courseId), Module.DEFAULT,
        false, "", new String[0], components, newTrainingResultId, "", "",
        Collections.emptySet(), components.requestContext.getUser(), decodeString(-18762, -20002),
        Locale.getDefault(), ESignature.none());
  }

  /**
   * Only TRACKED maps to SINGLE_SESSION; a missing learning type, NOT_TRACKED and any other value
   * give DEFAULT.
   */
  private Module resolveRegistrationType(TrainingRecord r) {
    if (r.getLearningModule().getLearningType() == null) {
      return Module.DEFAULT;
    }
    switch (r.getLearningModule().getLearningType()) {
      case NOT_TRACKED:
        return Module.DEFAULT;
      case TRACKED:
        return Module.SINGLE_SESSION;
      default:
        return Module.DEFAULT;
    }
  }

  /**
   * A fixed switch turns the record's overall status into a course status, and unlisted values
   * fall to UNKNOWN; a null status makes the enum switch throw NullPointerException. enrollInItems
   * uses the result's matching statuses to find transcripts, and enrollUser stores the result
   * itself as the imported status.
   */
  private CourseStatus mapOverallStatus(TrainingRecord trainingRecord) {
    switch (trainingRecord.getOverallStatus()) {
      case REGISTERED_OTHER_LMS:
        return CourseStatus.ADMINISTRATIVE_ENTRY;
      case CANCELLED:
        return CourseStatus.CANCELLED;
      case COMPLETED_ATTENDED:
        return CourseStatus.COMPLETED;
      case COMPLETED_NO_OPINION_ON_PERFORMANCE:
        return CourseStatus.NO_SHOW;
      case COMPLETED_PERFORMED_BELOW_EXPECTATION:
        return CourseStatus.NOT_STARTED;
      case COMPLETED_PERFORMED_EXCEEDED_EXPECTATION:
        return CourseStatus.SHARED;
      case COMPLETED_PERFORMED_MET_EXPECTATION:
        return CourseStatus.UNKNOWN;
      case COMPLETED_SELF_CERTIFIED:
        return CourseStatus.COMPLETED_SELF_ASSERTED;
      case IN_PROCESS:
        return CourseStatus.IN_PROCESS;
      case PENDING_APPROVAL:
        return CourseStatus.PENDING_APPROVAL;
      case READ:
        return CourseStatus.RESOURCE;
      case REGISTERED:
        return CourseStatus.UNKNOWN;
      case WAITLISTED_FOR_SESSION:
        return CourseStatus.WAITLISTED;
      case WITHDRAWN:
        return CourseStatus.WITHDRAWN;
      default:
        return CourseStatus.UNKNOWN;
    }
  }

  /**
   * Only Enrollment.isValidModuleId decides validity; the failure entry carries the rejected
   * module id.
   */
  private final boolean isModuleValid(TrainingRecord r) {
    String userId = r.getUserId();
    String moduleId = r.getLearningModule().getId();
    if (!Enrollment.isValidModuleId(moduleId)) {
      failureLog.addFailure(moduleId, r.getLearningModule().getSessionCode(), userId, decodeString(-18756, 20784) + moduleId + "");
      return false;
    }
    return true;
  }

  /**
   * An existing mapping from CourseIdMapper is returned at once, without checking autoCreate or
   * the learning type; only unmapped module ids reach the creation branches.
   */
  private String resolveCourseId(Connection connection, TrainingRecord r, boolean learningType, String userId, String moduleId, RequestContext context) {
    String courseId = new CourseIdMapper(connection).toInternalId(moduleId);
    if (courseId != null) {
      return courseId;
    }
    if (!autoCreate) {
      failureLog.addFailure(moduleId, r.getLearningModule().getSessionCode(), userId, decodeString(-18757, 24685) + moduleId + "");
      return null;
    }
    // The new id is obtained before the type check, even when the record is then rejected.
    courseId = Enrollment.newCourseId(context);
    // Example: learning type TRACKED maps to SINGLE_SESSION, which is not DEFAULT, so the record
    // is reported and rejected; NOT_TRACKED or no learning type go on to course creation.
    if (learningType && resolveRegistrationType(r) != Module.DEFAULT) {
      failureLog.addFailure(moduleId, r.getLearningModule().getSessionCode(), userId, decodeString(-18767, -18992) + moduleId + "");
      return null;
    } else if (!learningType || resolveRegistrationType(r) == Module.DEFAULT) {
      createTrainingSession(connection, courseDao, r, courseId);
      // When mode is 0 the course has already been created, yet the record is still reported with
      // the unknown-module message and null is returned, so no session or result is recorded for
      // it.
      if (getMode() == 0) {
        failureLog.addFailure(moduleId, r.getLearningModule().getSessionCode(), userId, decodeString(-18757, 24685) + moduleId + "");
        return null;
      }
    }
    return courseId;
  }

  /**
   * For any type other than SINGLE_SESSION this is an exact map lookup by session code. For
   * SINGLE_SESSION it takes the map's first value and compares codes trimmed and ignoring case, so
   * " A1 " matches "a1"; that path requires at least one entry and a non-null code on both sides.
   */
  private final CourseSession findItemBySessionCode(CompositeEnrollment course, String sessionCode) {
    Map<String, CourseSession> items = course.getSessionsByCode();
    if (course.getType() == null || course.getType() != Module.SINGLE_SESSION) {
      return items.get(sessionCode);
    }
    CourseSession item = items.values().iterator().next();
    if (item.getSessionCode().trim().equalsIgnoreCase(sessionCode.trim())) {
      return item;
    }
    return null;
  }

    /**
     * Keeps the sessions accepted by TrainingRecordFilter for this record and returns the last in
     * the course's session order, or null when none pass.
     */
    private final CourseSession findLatestItem(CompositeEnrollment course, TrainingRecord r) {
      List<CourseSession> subset = CollectionUtil.filter(course.getSessions(), new TrainingRecordFilter(this, r));
      if (subset.isEmpty()) {
        return null;
      }
      return Iterables.getLast(subset);
    }

    /**
     * Converts the XML date through GregorianCalendar to epoch milliseconds; a null input gives
     * null.
     */
    private final Timestamp toTimestamp(XMLGregorianCalendar xmlGregorianCalendar) {
      Timestamp timestamp = null;
      if (xmlGregorianCalendar != null) {
        long timeInMillis = xmlGregorianCalendar.toGregorianCalendar().getTimeInMillis();
        timestamp = new Timestamp(timeInMillis);
        // computeFlag is 0 in every mode except 0, so only then is the timestamp returned; with
        // mode 0 every record date becomes null.
        if (computeFlag() == 0) {
          return timestamp;
        }
      }
      return null;
    }

    /**
     * Two nulls count as the same date and one null as different; otherwise year, month and day
     * are compared and the time is ignored. Example: 23:30 and 00:10 the next day differ although
     * they are 40 minutes apart.
     */
    private final boolean sameDate(Timestamp lhs, Timestamp rhs) {
      if (lhs == null) {
        return rhs == null;
      }
      if (rhs == null) {
        return false;
      }
      if (!sameField(lhs, rhs, Calendar.YEAR)) {
        return false;
      }
      if (!sameField(lhs, rhs, Calendar.MONTH)) {
        return false;
      }
      return sameField(lhs, rhs, Calendar.DAY_OF_MONTH);
    }

    private final boolean sameField(Timestamp lhs, Timestamp rhs, int field) {
      return getCalendarField(lhs, field) == getCalendarField(rhs, field);
    }

    /**
     * A new Calendar per call uses the default time zone, so which day a timestamp falls on
     * depends on the JVM's zone.
     */
    private final int getCalendarField(Timestamp timestamp, int field) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(timestamp);
      return calendar.get(field);
    }

    /**
     * Decides whether sessions are matched by code and date or the course's first session is
     * taken.
     */
    private final boolean isTrackingEnabled(CompositeEnrollment course) {
      return Module.hasSessions(course.getType());
    }

    /**
     * Tries a direct match first: by session code for session-bearing types, else the first
     * session. If that gives null, session-bearing types fall back to the filter-based latest
     * match, while other types repeat the same first-session query.
     */
    private final CourseSession resolveItem(CompositeEnrollment course, TrainingRecord trainingRecord) {
      CourseSession item = null;
      boolean itemBySessionCode = isTrackingEnabled(course);
      if (itemBySessionCode) {
        item = findItemBySessionCode(course, trainingRecord.getLearningModule().getSessionCode());
      } else {
        item = Elements.first(course.getSessions());
      }
      if (item != null) {
        return item;
      }
      // Same value as itemBySessionCode, computed again for the fallback step.
      boolean trackingEnabled = isTrackingEnabled(course);
      if (trackingEnabled) {
        item = findLatestItem(course, trainingRecord);
      } else {
        item = Elements.first(course.getSessions());
      }
      return item;
  }

  /**
   * Builds a new session from the portal domain id, the course id and type, the catalog code and
   * the portal's session defaults, marks it created and links it both ways through setCourse and
   * addSession.
   */
  private final CourseSession createItem(CourseDao components, TrainingRecord trainingRecord, CompositeEnrollment course, Connection connection) {
    CatalogDao catalog = new CatalogDao(connection);
    CourseSession item = new CourseSession(portalSettings.getDomain().getId(),
        course.getId(), course.getType(),
        catalog.lookupCatalogCode(course.getId()),
        portalSettings.getSessionDefaults());
    item.setCreated(true);
    item.setCourse(course);
    // Missing record dates, and every date when mode is 0, become null bounds of the range.
    item.setDateRange(new Range<Timestamp>(toTimestamp(trainingRecord.getStartDate()),
      toTimestamp(trainingRecord.getEndDate())));
    if (course.getType().isScheduled()) {
      item.setNeedsReschedule(true);
    }

    // The title is set even when blank, while the session code is only set when not blank.
    item.setTitle(trainingRecord.getLearningModule().getSessionTitle());
    if (!Validate.isBlank(trainingRecord.getLearningModule().getSessionCode())) {
      item.setSessionCode(trainingRecord.getLearningModule().getSessionCode());
    }
    course.addSession(item);
    return item;
  }

  /**
   * Dates are always replaced, nulls included; title and code change only when the record's values
   * are not blank. The reschedule flag is overwritten both ways, so a true from earlier processing
   * can be reset to false.
   */
  private final void updateItemFromRecord(TrainingRecord trainingRecord, CourseSession item, boolean needsReschedule) {
    item.setDateRange(new Range<Timestamp>(toTimestamp(trainingRecord.getStartDate()),
      toTimestamp(trainingRecord.getEndDate())));
    if (!Validate.isBlank(trainingRecord.getLearningModule().getSessionTitle())) {
      item.setTitle(trainingRecord.getLearningModule().getSessionTitle());
    }
    if (!Validate.isBlank(trainingRecord.getLearningModule().getSessionCode())) {
      item.setSessionCode(trainingRecord.getLearningModule().getSessionCode());
    }
    item.setUpdated(true);
    item.setNeedsReschedule(needsReschedule);
  }

  /**
   * Returns false only when the assignment list is null, which the caller turns into a reschedule
   * flag. A single assignment gets the record's dates and is written through
   * AssignmentLoader.update; empty or longer lists are left unchanged and still return true.
   */
  private final boolean updateEnrollmentDates(Connection connection, RequestContext requestContext, String userId, TrainingRecord trainingRecord, List<Course> assignments) {
    if (assignments == null) {
      return false;
    }
    if (assignments.size() == 1) {
      Course course = assignments.get(0);
      course.setStartDate(toTimestamp(trainingRecord.getStartDate()));
      course.setEndDate(toTimestamp(trainingRecord.getEndDate()));
      (new AssignmentLoader(connection)).update(course, requestContext, userId);
    }
    return true;
  }

  /**
   * True only for more than one assignment, after logging an ambiguity entry; null, empty or
   * single lists return false.
   */
  private final boolean reportMultipleItems(List<Course> assignments, TrainingRecord r) {
    if (assignments != null && assignments.size() > 1) {
      failureLog.addAmbiguous(r.getLearningModule().getId(), r.getLearningModule().getSessionCode(), r.getUserId(), decodeString(-18764, -21797));
      return true;
    }
    return false;
  }

  /**
   * Builds an imported result stamped with Clock.now, carrying the mapped overall status and the
   * matched transcript's enrollment and transcript ids, then records it through the transcript
   * service for the session.
   */
  private final void enrollUser(Connection connection, User user, TranscriptService transcriptLoader, TrainingRecord trainingRecord, CourseSession item, Transcript transcriptXref, String courseId) {
    CourseResult courseResult = new CourseResult();
    courseResult.setDate(Clock.now());
    courseResult.setImported(true);
    courseResult.setStatus(mapOverallStatus(trainingRecord));
    courseResult.setEnrollmentId(transcriptXref.getEnrollmentId());
    courseResult.setUserId(user.getId());
    courseResult.setTranscriptId(transcriptXref.getId());

    // The completion date is the record's end date, or the current time when that is missing or
    // when mode 0 makes toTimestamp return null.
    transcriptLoader.recordResult(null, connection,
      courseResult, courseId, item.getId(), false,
        Hashes.<Timestamp>firstNonNull(toTimestamp(trainingRecord.getEndDate()), Clock.now()),
      decodeString(-18754, 4855),
      ESignature.none(), TranscriptSource.DATA_LOADER);
  }

  /**
   * Three checks in order (blank id, invalid id format, no such user) each log their own failure
   * and return null.
   */
  private final User findUser(Connection connection, TrainingRecord r) {
    String userId = r.getUserId();
    String moduleId = r.getLearningModule().getId();
    if (Validate.isBlank(userId)) {
      failureLog.addFailure(moduleId, r.getLearningModule().getSessionCode(), userId, decodeString(-18769, -5499));
      return null;
    }
    if (!Validate.isValidId(userId)) {
      failureLog.addFailure(moduleId, r.getLearningModule().getSessionCode(), userId, decodeString(-18766, -1098) + userId + "");
      return null;
    }
    User user = User.find(null, connection, userId);
    if (null == user) {
      failureLog.addFailure(moduleId, r.getLearningModule().getSessionCode(), userId, decodeString(-18759, -11844) + userId + "");
      return null;
    }
    return user;
  }

  /**
   * Reached only when resolveItem found no session for the record.
   */
  private final List<CourseSession> resolveItemsForCourse(Connection connection, RequestContext context, CompositeEnrollment course, TrainingRecord r) {
    // A course with no sessions gets one built from the record if its type has sessions; otherwise
    // an empty list means there is nothing to enroll in.
    if (course.getSessions().isEmpty()) {
      if (isTrackingEnabled(course)) {
        return Collections.singletonList(createItem(courseDao, r, course, connection));
      }
      return Collections.emptyList();
    }
    // With several sessions none can be chosen, so the record is logged as ambiguous and null
    // returned.
    if (!course.getSessions().isEmpty() && course.getSessions().size() > 1) {
      failureLog.addAmbiguous(r.getLearningModule().getId(), r.getLearningModule().getSessionCode(), r.getUserId(), decodeString(-18768, 31258));
      return null;
    }

    // Exactly one session remains at this point, so the last session is the only one.
    CourseSession item = Iterables.getLast(course.getSessions());
    boolean needsReschedule = false;
    // For scheduled types, the assignments on that session decide the outcome: several are
    // reported as ambiguous, none (a null list) sets the reschedule flag.
    if (course.getType().isScheduled()) {
      AssignmentLoader assignmentLoader = new AssignmentLoader(connection);
      List<Course> assignments = assignmentLoader.findBySession(item.getId());
      if (reportMultipleItems(assignments, r)) {
        return null;
      }
      // Example: one assignment gets the record's dates, updateEnrollmentDates returns true and
      // needsReschedule is false; a null list returns false, so needsReschedule becomes true.
      needsReschedule = !updateEnrollmentDates(connection, context, course.getId(), r, assignments);
    }

    updateItemFromRecord(r, item, needsReschedule);
    return Collections.singletonList(item);
  }

  /**
   * Only CompositeEnrollment courses go through session matching; any other course keeps an empty
   * list but is still saved.
   */
  private final List<CourseSession> resolveItemsFor(Connection connection, RequestContext context, Enrollment enrollment, TrainingRecord trainingRecord) {
    List<CourseSession> items = Collections.emptyList();
    try {
      if (enrollment instanceof CompositeEnrollment) {
        CompositeEnrollment course = (CompositeEnrollment) enrollment;
        CourseSession item = resolveItem(course, trainingRecord);
        if (item == null) {
          items = resolveItemsForCourse(connection, context, course, trainingRecord);
          if (items == null) {
            // Returning here skips the save, so nothing is persisted for an ambiguous record.
            return null;
          }
        } else {
          // On a direct match, scheduled types only check for a null assignment list; unlike
          // resolveItemsForCourse, this path neither reports several assignments nor copies dates
          // to them.
          boolean needsReschedule = false;
          if (course.getType().isScheduled()) {
            AssignmentLoader assignmentLoader = new AssignmentLoader(connection);
            List<Course> assignments = assignmentLoader.findBySession(item.getId());
            if (assignments == null) {
              needsReschedule = true;
            }
          }

          updateItemFromRecord(trainingRecord, item, needsReschedule);
          items = Collections.singletonList(item);
        }
      }

      // Saving after the session changes persists new or updated sessions together with the
      // course, under the loader user id and the DATA_LOADER source.
      enrollment.save(transcriptLoader.saveOptions, new CopyContext(connection, courseDao.requestContext, courseDao.cache), sessionCache, transcriptLoader, courseDao.notifier,
          DataAccessFactory.defaultHandler, decodeString(-18762, -20002), loaderUserId, TranscriptSource.DATA_LOADER);
    } catch (RuntimeException ex) {
      // Drop the partly updated course from the cache before passing the failure on
      if (enrollment != null) {
        courseDao.cache.evict(enrollment.getId());
      }
      // The same exception is rethrown, so it propagates out of the import loop after the
      // eviction.
      throw ex;
    }
    return items;
  }

  /**
   * For each session, looks up the user's transcripts whose status is among those matching the
   * mapped status, and records a result against the first one found.
   */
  private final boolean enrollInItems(Connection connection, User user, List<CourseSession> items, TrainingRecord r, String courseId) {
    // Read once, so the whole loop uses a single setting even if setMode is called meanwhile.
    int loaderMode = getMode();
    boolean enrolled = false;
    for (CourseSession item : items) {
      List<CourseStatus> mapped = mapOverallStatus(r).getMatchingStatuses();
      String userName = user.getName().getDisplayName();
      String moduleId = r.getLearningModule().getId();
      // No matching statuses ends the whole loop, skipping any remaining sessions, and returns
      // what has been enrolled so far.
      if (mapped.isEmpty()) {
        failureLog.addFailure(moduleId, item.getSessionCode(), userName, decodeString(-18760, 5834) + r.getOverallStatus());
        return enrolled;
      }
      // toArray allocates a correctly sized array when the one passed in is too short, so the
      // result holds every mapped status.
      CourseStatus[] arrayOfStatus = mapped.toArray(new CourseStatus[mapped.size() - 1]);
      TranscriptDao transcriptDao = new TranscriptDao(connection);
      List<Transcript> xrefs = transcriptDao.findByStatus(user
          .getId(), item
          .getId(), arrayOfStatus);
      // Example with transcripts T1 and T2: in mode 0 the message ends with " T1" and the loop
      // goes on to record a result against T1; in other modes it lists " T1 T2", records nothing,
      // counts the session as enrolled and moves on.
      if (xrefs.size() > 1) {
        StringBuilder msg = new StringBuilder(decodeString(-18755, 529));
        for (Transcript transcriptXref : xrefs) {
          msg.append(" " + transcriptXref.getId());
          if (loaderMode == 0) {
            break;
          }
        }
        failureLog.addFailure(moduleId, item.getSessionCode(), userName, msg.toString());
        if (loaderMode != 0) {
          enrolled = true;
          continue;
        }
      }
      // In a nonzero mode, a session with no matching transcript is logged, counted as enrolled
      // and skipped.
      if (xrefs.size() < 1) {
        failureLog.addFailure(moduleId, item.getSessionCode(), userName, decodeString(-18760, 5834) + r.getOverallStatus());
        if (loaderMode != 0) {
          enrolled = true;
          continue;
        }
      }
      enrollUser(connection, user, transcriptLoader, r, item, xrefs.get(0), courseId);
      enrolled = true;
      // In mode 0 only the first session that reaches this point is handled.
      if (loaderMode == 0) {
        break;
      }
    }
    return enrolled;
  }

  // Entry points for TrainingHistoryTask and TrainingRecordFilter.
  static void importHistory(TrainingHistoryImporter importer, Connection connection, TrainingHistory history) {
    importer.importRecords(connection, history);
  }

  /**
   * Gives TrainingRecordFilter the same mode-dependent date conversion used elsewhere in this
   * class.
   */
  static Timestamp timestampOf(TrainingHistoryImporter importer, XMLGregorianCalendar calendar) {
    return importer.toTimestamp(calendar);
  }

  /**
   * Gives TrainingRecordFilter the same day-level date comparison used elsewhere in this class.
   */
  static boolean isSameDate(TrainingHistoryImporter importer, Timestamp lhs, Timestamp rhs) {
    return importer.sameDate(lhs, rhs);
  }

  /**
   * Changes the mode for every instance, including importers already constructed.
   */
  public static void setMode(int m) {
    mode = m;
  }

  public static int getMode() {
    return mode;
  }

  /**
   * Returns 12 when mode is 0 and 0 otherwise; all callers only test for zero or nonzero.
   */
  public static int computeFlag() {
    return (getMode()==0)?12:0;
  }

  // Unpacks the encoded string table.
  static {
    // 19 slots, the same size as the decodedStrings cache.
    String[] s = new String[19];
    int i = 0;

    String string = "";
    int length = string.length();
    // Runs during class initialization, so mode starts at 49 before any constructor reads it.
    setMode(49);
    // The first chunk has a fixed length of 64; each later length is read from the character just
    // after the previous chunk.
    int chunkLength = 64;
    int pos = -1;
    int key = 113;
    boolean lastPart = false;
    while (true) {
      pos++;
      // pos starts at -1 and is incremented first, so each chunk starts one character past the
      // length character before it.
      char[] chars = string.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // Each character is XORed with the key combined with one of seven masks chosen by its
        // position modulo 7.
        switch (index % 7) {
          case 0:
            mask = 20;
            break;
          case 1:
            mask = 155;
            break;
          case 2:
            mask = 232;
            break;
          case 3:
            mask = 182;
            break;
          case 4:
            mask = 66;
            break;
          case 5:
            mask = 14;
            break;
          default:
            mask = 228;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      s[i++] = new String(chars).intern();
      // If data remains after the chunk, the character at the new position gives the next chunk's
      // length.
      if ((pos += chunkLength) < length) {
        chunkLength = string.charAt(pos);
        continue;
      }
      // The loop ends only after the second source has been read.
      if (lastPart) {
        break;
      }
      // Switches to the second source with first chunk length 6 and key 85.
      string = "";
      length = string.length();
      chunkLength = 6;
      pos = -1;
      key = 85;
      lastPart = true;
    }
    encodedStrings = s;
    decodedStrings = new String[19];
    // Must come after both tables are assigned, because decodeString reads them.
    label = decodeString(-18763, 29251);
  }

  // Decodes the table entry selected by id and caches the result.
  private static String decodeString(int id, int key) {
    // The low 16 bits of id XOR 0xffffb6bd give the table index; for example id -18772 is 0xB6AC
    // in its low 16 bits, and 0xB6AC XOR 0xB6BD gives index 17.
    int index = (id ^ 0xffffb6bd) & 0xffff;
    // Each entry is decoded once; later calls for the same index return the cached text and ignore
    // their key, so only the first call's key matters.
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      int seed;
      // The low byte of the first character selects a seed from a fixed 256-entry table.
      switch (chars[0] & 0xff) {
        case 0:
          seed = 39;
          break;
        case 1:
          seed = 144;
          break;
        case 2:
          seed = 129;
          break;
        case 3:
          seed = 17;
          break;
        case 4:
          seed = 91;
          break;
        case 5:
          seed = 234;
          break;
        case 6:
          seed = 175;
          break;
        case 7:
          seed = 218;
          break;
        case 8:
          seed = 49;
          break;
        case 9:
          seed = 32;
          break;
        case 10:
          seed = 213;
          break;
        case 11:
          seed = 222;
          break;
        case 12:
          seed = 148;
          break;
        case 13:
          seed = 80;
          break;
        case 14:
          seed = 104;
          break;
        case 15:
          seed = 204;
          break;
        case 16:
          seed = 211;
          break;
        case 17:
          seed = 150;
          break;
        case 18:
          seed = 173;
          break;
        case 19:
          seed = 176;
          break;
        case 20:
          seed = 224;
          break;
        case 21:
          seed = 105;
          break;
        case 22:
          seed = 29;
          break;
        case 23:
          seed = 147;
          break;
        case 24:
          seed = 5;
          break;
        case 25:
          seed = 15;
          break;
        case 26:
          seed = 205;
          break;
        case 27:
          seed = 19;
          break;
        case 28:
          seed = 43;
          break;
        case 29:
          seed = 84;
          break;
        case 30:
          seed = 225;
          break;
        case 31:
          seed = 231;
          break;
        case 32:
          seed = 125;
          break;
        case 33:
          seed = 69;
          break;
        case 34:
          seed = 245;
          break;
        case 35:
          seed = 83;
          break;
        case 36:
          seed = 88;
          break;
        case 37:
          seed = 179;
          break;
        case 38:
          seed = 131;
          break;
        case 39:
          seed = 235;
          break;
        case 40:
          seed = 8;
          break;
        case 41:
          seed = 162;
          break;
        case 42:
          seed = 99;
          break;
        case 43:
          seed = 41;
          break;
        case 44:
          seed = 201;
          break;
        case 45:
          seed = 28;
          break;
        case 46:
          seed = 119;
          break;
        case 47:
          seed = 77;
          break;
        case 48:
          seed = 253;
          break;
        case 49:
          seed = 191;
          break;
        case 50:
          seed = 233;
          break;
        case 51:
          seed = 154;
          break;
        case 52:
          seed = 159;
          break;
        case 53:
          seed = 237;
          break;
        case 54:
          seed = 111;
          break;
        case 55:
          seed = 215;
          break;
        case 56:
          seed = 183;
          break;
        case 57:
          seed = 132;
          break;
        case 58:
          seed = 7;
          break;
        case 59:
          seed = 146;
          break;
        case 60:
          seed = 76;
          break;
        case 61:
          seed = 94;
          break;
        case 62:
          seed = 63;
          break;
        case 63:
          seed = 243;
          break;
        case 64:
          seed = 51;
          break;
        case 65:
          seed = 254;
          break;
        case 66:
          seed = 27;
          break;
        case 67:
          seed = 246;
          break;
        case 68:
          seed = 228;
          break;
        case 69:
          seed = 196;
          break;
        case 70:
          seed = 209;
          break;
        case 71:
          seed = 59;
          break;
        case 72:
          seed = 170;
          break;
        case 73:
          seed = 142;
          break;
        case 74:
          seed = 134;
          break;
        case 75:
          seed = 236;
          break;
        case 76:
          seed = 149;
          break;
        case 77:
          seed = 101;
          break;
        case 78:
          seed = 178;
          break;
        case 79:
          seed = 31;
          break;
        case 80:
          seed = 165;
          break;
        case 81:
          seed = 197;
          break;
        case 82:
          seed = 157;
          break;
        case 83:
          seed = 95;
          break;
        case 84:
          seed = 248;
          break;
        case 85:
          seed = 181;
          break;
        case 86:
          seed = 249;
          break;
        case 87:
          seed = 172;
          break;
        case 88:
          seed = 116;
          break;
        case 89:
          seed = 2;
          break;
        case 90:
          seed = 72;
          break;
        case 91:
          seed = 127;
          break;
        case 92:
          seed = 92;
          break;
        case 93:
          seed = 74;
          break;
        case 94:
          seed = 143;
          break;
        case 95:
          seed = 189;
          break;
        case 96:
          seed = 65;
          break;
        case 97:
          seed = 167;
          break;
        case 98:
          seed = 155;
          break;
        case 99:
          seed = 199;
          break;
        case 100:
          seed = 61;
          break;
        case 101:
          seed = 166;
          break;
        case 102:
          seed = 73;
          break;
        case 103:
          seed = 78;
          break;
        case 104:
          seed = 252;
          break;
        case 105:
          seed = 219;
          break;
        case 106:
          seed = 216;
          break;
        case 107:
          seed = 128;
          break;
        case 108:
          seed = 193;
          break;
        case 109:
          seed = 79;
          break;
        case 110:
          seed = 24;
          break;
        case 111:
          seed = 38;
          break;
        case 112:
          seed = 221;
          break;
        case 113:
          seed = 174;
          break;
        case 114:
          seed = 26;
          break;
        case 115:
          seed = 160;
          break;
        case 116:
          seed = 58;
          break;
        case 117:
          seed = 52;
          break;
        case 118:
          seed = 85;
          break;
        case 119:
          seed = 62;
          break;
        case 120:
          seed = 103;
          break;
        case 121:
          seed = 239;
          break;
        case 122:
          seed = 97;
          break;
        case 123:
          seed = 117;
          break;
        case 124:
          seed = 46;
          break;
        case 125:
          seed = 169;
          break;
        case 126:
          seed = 206;
          break;
        case 127:
          seed = 44;
          break;
        case 128:
          seed = 9;
          break;
        case 129:
          seed = 118;
          break;
        case 130:
          seed = 203;
          break;
        case 131:
          seed = 186;
          break;
        case 132:
          seed = 96;
          break;
        case 133:
          seed = 82;
          break;
        case 134:
          seed = 232;
          break;
        case 135:
          seed = 100;
          break;
        case 136:
          seed = 54;
          break;
        case 137:
          seed = 194;
          break;
        case 138:
          seed = 13;
          break;
        case 139:
          seed = 10;
          break;
        case 140:
          seed = 16;
          break;
        case 141:
          seed = 1;
          break;
        case 142:
          seed = 114;
          break;
        case 143:
          seed = 36;
          break;
        case 144:
          seed = 122;
          break;
        case 145:
          seed = 238;
          break;
        case 146:
          seed = 45;
          break;
        case 147:
          seed = 56;
          break;
        case 148:
          seed = 151;
          break;
        case 149:
          seed = 223;
          break;
        case 150:
          seed = 188;
          break;
        case 151:
          seed = 3;
          break;
        case 152:
          seed = 250;
          break;
        case 153:
          seed = 11;
          break;
        case 154:
          seed = 33;
          break;
        case 155:
          seed = 6;
          break;
        case 156:
          seed = 0;
          break;
        case 157:
          seed = 244;
          break;
        case 158:
          seed = 182;
          break;
        case 159:
          seed = 67;
          break;
        case 160:
          seed = 64;
          break;
        case 161:
          seed = 47;
          break;
        case 162:
          seed = 68;
          break;
        case 163:
          seed = 93;
          break;
        case 164:
          seed = 57;
          break;
        case 165:
          seed = 4;
          break;
        case 166:
          seed = 35;
          break;
        case 167:
          seed = 130;
          break;
        case 168:
          seed = 102;
          break;
        case 169:
          seed = 171;
          break;
        case 170:
          seed = 21;
          break;
        case 171:
          seed = 180;
          break;
        case 172:
          seed = 158;
          break;
        case 173:
          seed = 140;
          break;
        case 174:
          seed = 240;
          break;
        case 175:
          seed = 185;
          break;
        case 176:
          seed = 163;
          break;
        case 177:
          seed = 55;
          break;
        case 178:
          seed = 53;
          break;
        case 179:
          seed = 195;
          break;
        case 180:
          seed = 198;
          break;
        case 181:
          seed = 121;
          break;
        case 182:
          seed = 60;
          break;
        case 183:
          seed = 30;
          break;
        case 184:
          seed = 255;
          break;
        case 185:
          seed = 229;
          break;
        case 186:
          seed = 48;
          break;
        case 187:
          seed = 70;
          break;
        case 188:
          seed = 141;
          break;
        case 189:
          seed = 12;
          break;
        case 190:
          seed = 42;
          break;
        case 191:
          seed = 22;
          break;
        case 192:
          seed = 107;
          break;
        case 193:
          seed = 109;
          break;
        case 194:
          seed = 138;
          break;
        case 195:
          seed = 220;
          break;
        case 196:
          seed = 98;
          break;
        case 197:
          seed = 75;
          break;
        case 198:
          seed = 18;
          break;
        case 199:
          seed = 124;
          break;
        case 200:
          seed = 120;
          break;
        case 201:
          seed = 242;
          break;
        case 202:
          seed = 108;
          break;
        case 203:
          seed = 110;
          break;
        case 204:
          seed = 241;
          break;
        case 205:
          seed = 34;
          break;
        case 206:
          seed = 86;
          break;
        case 207:
          seed = 37;
          break;
        case 208:
          seed = 66;
          break;
        case 209:
          seed = 23;
          break;
        case 210:
          seed = 123;
          break;
        case 211:
          seed = 137;
          break;
        case 212:
          seed = 71;
          break;
        case 213:
          seed = 90;
          break;
        case 214:
          seed = 207;
          break;
        case 215:
          seed = 230;
          break;
        case 216:
          seed = 251;
          break;
        case 217:
          seed = 184;
          break;
        case 218:
          seed = 136;
          break;
        case 219:
          seed = 210;
          break;
        case 220:
          seed = 152;
          break;
        case 221:
          seed = 135;
          break;
        case 222:
          seed = 156;
          break;
        case 223:
          seed = 126;
          break;
        case 224:
          seed = 212;
          break;
        case 225:
          seed = 87;
          break;
        case 226:
          seed = 113;
          break;
        case 227:
          seed = 81;
          break;
        case 228:
          seed = 226;
          break;
        case 229:
          seed = 133;
          break;
        case 230:
          seed = 202;
          break;
        case 231:
          seed = 214;
          break;
        case 232:
          seed = 89;
          break;
        case 233:
          seed = 187;
          break;
        case 234:
          seed = 14;
          break;
        case 235:
          seed = 200;
          break;
        case 236:
          seed = 40;
          break;
        case 237:
          seed = 115;
          break;
        case 238:
          seed = 25;
          break;
        case 239:
          seed = 112;
          break;
        case 240:
          seed = 168;
          break;
        case 241:
          seed = 208;
          break;
        case 242:
          seed = 227;
          break;
        case 243:
          seed = 50;
          break;
        case 244:
          seed = 177;
          break;
        case 245:
          seed = 192;
          break;
        case 246:
          seed = 139;
          break;
        case 247:
          seed = 164;
          break;
        case 248:
          seed = 145;
          break;
        case 249:
          seed = 20;
          break;
        case 250:
          seed = 153;
          break;
        case 251:
          seed = 217;
          break;
        case 252:
          seed = 190;
          break;
        case 253:
          seed = 106;
          break;
        case 254:
          seed = 161;
          break;
        default:
          seed = 247;
          break;
      }
      // The even-position key is the key's low byte minus the seed, wrapped into 0 to 255; for
      // example a low byte of 178 with seed 200 gives -22, then 234.
      int evenKey = (key & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // The odd-position key comes the same way from bits 8 to 15 of the key.
      int oddKey = ((key & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate running keys; after each character is XORed, its key
      // is rotated right by 3 within 8 bits and mixed with the decoded character, so every output
      // depends on the earlier characters of the same parity.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // The decoded text is interned and cached in the slot for later calls.
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }
}
