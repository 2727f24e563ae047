/*
 * Imports a TrainingHistory message into courses, course sessions and learner transcripts, one
 * TrainingRecord at a time. load passes the message, wrapped in a LoadTask, to the
 * TransactionRunner and then returns the content of the instance's ImportReport. Each record goes
 * through a fixed chain: a module id check, course id resolution (which may create a catalog
 * entry), section lookup or creation, a save of the course, a user lookup, and finally recording a
 * result against one matching transcript. Most rejections are written to reportLog as failures or
 * ambiguities and the record is dropped, while runtime exceptions still propagate. Report and log
 * strings come from decodeString, which reads the static tables that the initializer builds.
 */
package com.lorlator.q.trainingfilter;

import com.google.common.collect.Iterables;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.TranscriptService;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseResult;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.mail.LogContext;
import com.lorlator.core.RequestContext;
import com.lorlator.core.CopyContext;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.db.TransactionRunner;
import com.lorlator.hierarchy.Clock;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.net.Content;
import com.lorlator.report.ImportReport;
import com.lorlator.util.Hashes;
import com.lorlator.util.Range;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.ListHelper;
import com.lorlator.util.RequestHandler;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;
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
 * Implements RequestHandler through load. One instance owns a single ImportReport that is never
 * replaced, so every load call on the same instance reports into the same object.
 */
public final class TrainingHistoryLoader implements RequestHandler
{
    private static final String sourceTag;
    /**
     * Runs the LoadTask for each accepted message. load unwraps the ExecutionException it throws
     * into a RuntimeException that carries the cause.
     */
    private final TransactionRunner executor;
    private final CourseDao courseDao;
    /**
     * Supplies saveOptions for every catalog save and records the imported results in enrollUser.
     */
    private final TranscriptService courseManager;
    /**
     * Passed unchanged to catalogItem.save and not read anywhere else in this class.
     */
    private final LogContext enrollmentCache;
    /**
     * When false, a module code that CourseIdMapper cannot resolve is reported as a failure
     * instead of causing a new catalog entry to be created.
     */
    private final boolean autoCreateCourse;
    private final RequestContext requestContext;
    private final ContextSettings settings;
    /**
     * Created in the constructor and never reset. Every failure or ambiguity from any record of
     * any load call is added here, and load returns its content.
     */
    private final ImportReport reportLog;
    /**
     * Handed to catalogItem.save together with TranscriptSource.DATA_LOADER, so each save carries
     * this loader's name.
     */
    private final String sourceName;
    /**
     * Static and replaceable through setHandles, so all instances share one array. The static
     * block sets it to a new four-element array whose entries are all null.
     */
    private static ViewContext[] handles;
    /**
     * Holds the first-stage strings built by the static block. decodeString reads entries by index
     * and never writes to this array.
     */
    private static final String[] stringTable;
    /**
     * Filled lazily by decodeString, one slot per stringTable entry. Both arrays have 19 slots, so
     * an index that is valid for one is valid for the other.
     */
    private static final String[] decodedCache;

    static {
        // Receives one string per chunk. Its 19 slots match decodedCache, so the combined chunk
        // count of both phases must stay within 19.
        final String[] decoded = new String[19];
        // Passed to setHandles before any decoding starts, so handles is set even if a later step
        // of this block throws.
        final ViewContext[] contexts = new ViewContext[4];
        int count = 0;
        setHandles(contexts);
        String packed = "";
        int packedLength = ""
                .length();
        // Length of the first chunk. The length of each later chunk is read from the character
        // that directly follows the previous chunk in packed.
        char chunkLength = '&';
        // Starts one before the first character because every substring call pre-increments
        // position before it reads.
        int position = -1;
        chunks:
        while (true) {
            // Key for the first phase. When the first source runs out, the key changes to 47 and
            // pass changes to 0 for the second phase.
            int chunkKey = 194;
            String chunk = packed.substring(++position, position + chunkLength);
            // -1 marks the first phase, whose default branch either moves on to the next chunk or
            // switches to the second source. 0 marks the second phase, whose branch finally
            // publishes the tables and leaves the outer loop.
            int pass = -1;
            while (true) {
                final char[] chars = chunk.toCharArray();
                int index = 0;
                // the first character is decoded before the length is checked
                do {
                    final int salt;
                    // The salt cycles through seven values by character position, so characters 0
                    // and 7 of a chunk get the same salt.
                    switch (index % 7) {
                        case 0: {
                            salt = 231;
                            break;
                        }
                        case 1: {
                            salt = 144;
                            break;
                        }
                        case 2: {
                            salt = 163;
                            break;
                        }
                        case 3: {
                            salt = 78;
                            break;
                        }
                        case 4: {
                            salt = 196;
                            break;
                        }
                        case 5: {
                            salt = 184;
                            break;
                        }
                        default: {
                            salt = 102;
                            break;
                        }
                    }
                    // Each character is XORed with the phase key combined with its position salt.
                    // XOR with the same pair again would restore the input character.
                    chars[index] = (char) (chars[index] ^ (chunkKey ^ salt));
                    index++;
                } while (index < chars.length);
                // Interning makes equal values share one String instance.
                final String value = new String(chars).intern();
                switch (pass) {
                    case 0: {
                        decoded[count++] = value;
                        // Skips past the chunk. If characters remain, the one at the new position
                        // is the next chunk's length, and the next pre-increment steps over it to
                        // the chunk's first character.
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        // Publishing happens only when the second phase has no chunks left.
                        // stringTable and decodedCache must both be assigned before the
                        // decodeString call just below, because that call reads both arrays.
                        stringTable = decoded;
                        decodedCache = new String[19];
                        // The only static field assigned through decodeString, so it depends on
                        // the two assignments directly above it.
                        sourceTag = decodeString(31427, -3341);
                        break chunks;
                    }
                    default: {
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue chunks;
                        }
                        // After the first source is used up, position, length and source are reset
                        // so that the second phase starts from its own first chunk.
                        packed = "";
                        packedLength = ""
                                .length();
                        chunkLength = '@';
                        position = -1;
                        break;
                    }
                }
                // Reached after that reset and after every second-phase chunk that has a
                // successor. As a result, every second-phase chunk uses key 47 and pass 0.
                chunkKey = 47;
                chunk = packed.substring(++position, position + chunkLength);
                pass = 0;
            }
        }
    }

    /**
     * Only stores collaborators and creates an empty report. Nothing is loaded or checked until
     * load is called.
     */
    public TrainingHistoryLoader(final TransactionRunner executor, final CourseDao courseDao, final TranscriptService courseManager, final LogContext enrollmentCache, final boolean autoCreateCourse, final String sourceName, final RequestContext requestContext, final ContextSettings settings) {
        this.executor = executor;
        this.courseDao = courseDao;
        this.courseManager = courseManager;
        this.enrollmentCache = enrollmentCache;
        this.autoCreateCourse = autoCreateCourse;
        this.requestContext = requestContext;
        this.settings = settings;
        this.reportLog = new ImportReport();
        this.sourceName = sourceName;
    }

    /**
     * Only TrainingHistory messages are imported. Any other message is logged as a warning with
     * its class name, and the current report is still returned. A null message fails with
     * NullPointerException at getClass, because instanceof is false for null.
     */
    @Override
    public final Content load(final Object message) {
        try {
            if (message instanceof TrainingHistory) {
                try {
                    // Optional.empty() is passed as the second argument of run for every message.
                    this.executor.run(new LoadTask(this, message), Optional.empty());
                }
                catch (ExecutionException ee) {
                    // Unwraps the executor's wrapper so that callers see the underlying cause. A
                    // checked cause is still wrapped, inside this RuntimeException.
                    throw new RuntimeException(ee.getCause());
                }
            }
            else {
                AbstractLogger.getLogger().warning(decodeString(31431, -25766) + message.getClass());
            }
            // Returned even when no record was processed. The same report backs every call on this
            // instance.
            return this.reportLog.toContent();
        }
        catch (RuntimeException ex) {
            throw wrapException(ex);
        }
    }

    /**
     * Entries that are not TrainingRecord instances are skipped with no report entry. The boolean
     * from importRecord is ignored, so a rejected record never stops the loop. Only a runtime
     * exception stops it, which skips the remaining records.
     */
    private final void importRecords(final Connection connection, final TrainingHistory history) {
        for (final Object o : history.getTrainingRecord()) {
            try {
                if (o instanceof TrainingRecord) {
                    final TrainingRecord record = (TrainingRecord)o;
                    // Computed once per record. Later it decides whether resolveCourseId may
                    // auto-create a course for this record.
                    final boolean hasLearningType = record.getLearningModule().getLearningType() != null;
                    this.importRecord(connection, hasLearningType, this.courseDao, record);
                }
            }
            catch (RuntimeException ex) {
                throw wrapException(ex);
            }
        }
    }

    /**
     * The steps run in a fixed order, and each rejecting step writes to reportLog before false is
     * returned. The order is: module id check, course id resolution, course load and section
     * processing, user lookup, then enrollment. The course is saved inside processCourse before
     * the user is looked up, so a record with an unknown user still leaves its course changes in
     * place.
     */
    private final boolean importRecord(final Connection connection, final boolean hasLearningType, final CourseDao courseDao, final TrainingRecord record) {
        final String userId = record.getUserId();
        final String moduleCode = record.getLearningModule().getId();
        // The module code is concatenated into the log text, so a null code appears as the text
        // "null" and does not throw.
        AbstractLogger.getLogger().info(decodeString(31438, 12363) + userId + decodeString(31430, -14514) + moduleCode + "");
        if (!this.hasValidModuleId(record)) {
            return false;
        }
        // May allocate an id and create a catalog entry when autoCreateCourse is set. A null
        // result means the reason has already been reported.
        final String catalogItemId = this.resolveCourseId(connection, record, hasLearningType, userId, moduleCode, this.requestContext);
        if (catalogItemId == null) {
            return false;
        }
        // Reads through the DAO cache. If saving fails, processCourse evicts this same entry
        // again.
        final Enrollment catalogItem = courseDao.cache.load(connection, catalogItemId);
        // A blank incoming title leaves the stored title as it was.
        if (!Validate.isBlank(record.getLearningModule().getTitle())) {
            catalogItem.setTitle(record.getLearningModule().getTitle());
        }
        final List<CourseSession> sectionList = this.processCourse(connection, courseDao.requestContext, catalogItem, record);
        // A null list means resolveSections or hasMultipleEnrollments has already reported an
        // ambiguity. A failure entry is added on top of it here.
        if (sectionList == null) {
            this.reportLog.addFailure(moduleCode, record.getLearningModule().getSessionCode(), userId, decodeString(31424, 8643));
            return false;
        }
        // Runs only after the course has been processed and saved. A missing or invalid user is
        // reported inside findUser.
        final UserAssignment user = this.findUser(connection, record);
        if (user == null) {
            return false;
        }
        // From here on the record holds the internal user id instead of the raw input, so later
        // reads of record.getUserId see the loaded user's id.
        record.setUserId(user.getId());
        // catalogItemId is passed as the moduleCode argument of enrollInSections and from there
        // reaches recordResult.
        final boolean enrolled = this.enrollInSections(connection, user, sectionList, record, catalogItemId);
        // The user's cached state is refreshed after enrollment whatever its outcome, including
        // when no section was handled.
        courseDao.cache.refreshUser(connection, user.getId());
        AbstractLogger.getLogger().info(decodeString(31433, 19308) + user.getLoginId() + decodeString(31430, -14514) + moduleCode + "");
        return enrolled;
    }

    /**
     * Creates a DEFAULT-type catalog entry whose ChoiceItem carries the record title, the external
     * module id and the new internal id. creatorId comes from Enrollment.newResultId, and the
     * acting user is the requestContext user of courseDao. No signature is attached, and the
     * default locale is used.
     */
    private final void createCatalogEntry(final Connection connection, final CourseDao courseDao, final TrainingRecord record, final String catalogItemId) {
        final String creatorId = Enrollment.newResultId(connection);
        final String recordId = record.getLearningModule().getId();
        Enrollment.create(null, connection, new ChoiceItem(record.getLearningModule().getTitle(), recordId, catalogItemId), Module.DEFAULT, false, "", new String[0], courseDao, creatorId, "", "", Collections.emptySet(), courseDao.requestContext.getUser(), decodeString(31429, -24950), Locale.getDefault(), ESignature.none());
    }

    /**
     * Only TRACKED maps to SINGLE_SESSION. A null, NOT_TRACKED or any other learning type maps to
     * DEFAULT. resolveCourseId relies on this to refuse auto-creation for tracked modules.
     */
    private Module mapLearningType(final TrainingRecord record) {
        try {
            if (record.getLearningModule().getLearningType() == null) {
                return Module.DEFAULT;
            }
            switch (record.getLearningModule().getLearningType()) {
                case NOT_TRACKED: {
                    return Module.DEFAULT;
                }
                case TRACKED: {
                    return Module.SINGLE_SESSION;
                }
                default: {
                    return Module.DEFAULT;
                }
            }
        }
        catch (RuntimeException ex) {
            throw wrapException(ex);
        }
    }

    /**
     * Turns the record's overall status into the CourseStatus used both to match existing
     * transcripts and to stamp the new result. Any status not listed falls back to UNKNOWN, which
     * is also the explicit result for COMPLETED_PERFORMED_MET_EXPECTATION. A null overall status
     * throws NullPointerException from the switch.
     */
    private CourseStatus mapEnrollmentStatus(final TrainingRecord record) {
        try {
            switch (record.getOverallStatus()) {
                case REGISTERED_OTHER_LMS: {
                    return CourseStatus.ADMINISTRATIVE_ENTRY;
                }
                case COMPLETED_ATTENDED: {
                    return CourseStatus.COMPLETED;
                }
                case COMPLETED_PERFORMED_BELOW_EXPECTATION: {
                    return CourseStatus.NOT_STARTED;
                }
                case COMPLETED_SELF_CERTIFIED: {
                    return CourseStatus.COMPLETED_SELF_ASSERTED;
                }
                case IN_PROCESS: {
                    return CourseStatus.IN_PROCESS;
                }
                case PENDING_APPROVAL: {
                    return CourseStatus.PENDING_APPROVAL;
                }
                case READ: {
                    return CourseStatus.RESOURCE;
                }
                case COMPLETED_PERFORMED_EXCEEDED_EXPECTATION: {
                    return CourseStatus.SHARED;
                }
                case COMPLETED_PERFORMED_MET_EXPECTATION: {
                    return CourseStatus.UNKNOWN;
                }
                case WAITLISTED_FOR_SESSION: {
                    return CourseStatus.WAITLISTED;
                }
                case WITHDRAWN: {
                    return CourseStatus.WITHDRAWN;
                }
                case COMPLETED_NO_OPINION_ON_PERFORMANCE: {
                    return CourseStatus.NO_SHOW;
                }
                case CANCELLED: {
                    return CourseStatus.CANCELLED;
                }
                default: {
                    return CourseStatus.UNKNOWN;
                }
            }
        }
        catch (RuntimeException ex) {
            throw wrapException(ex);
        }
    }

    /**
     * An invalid id is reported with the id appended to the message. The catch only rethrows
     * through wrapException, which returns the same exception.
     */
    private final boolean hasValidModuleId(final TrainingRecord record) {
        final String userId = record.getUserId();
        final String moduleCode = record.getLearningModule().getId();
        try {
            if (!Enrollment.isValidModuleId(moduleCode)) {
                this.reportLog.addFailure(moduleCode, record.getLearningModule().getSessionCode(), userId, decodeString(31449, 27578) + moduleCode + "");
                return false;
            }
            return true;
        }
        catch (RuntimeException ex) {
            throw wrapException(ex);
        }
    }

    /**
     * Maps the external module code to an internal course id with CourseIdMapper on the same
     * connection. When no mapping exists and autoCreateCourse is on, a new id is allocated first.
     * A tracked learning type is then reported and null returned; otherwise createCatalogEntry
     * stores a DEFAULT entry under the new id. Example: an unmapped code with autoCreateCourse
     * true and a null learning type gives hasLearningType false, so the entry is created and the
     * new id is returned.
     */
    private String resolveCourseId(final Connection connection, final TrainingRecord record, final boolean hasLearningType, final String userId, final String moduleCode, final RequestContext requestContext) {
        String catalogItemId = new CourseIdMapper(connection).toInternalId(moduleCode);
        if (catalogItemId == null) {
            // An unmapped code with auto-creation off is reported and null returned, and no new id
            // is requested.
            if (!this.autoCreateCourse) {
                this.reportLog.addFailure(moduleCode, record.getLearningModule().getSessionCode(), userId, decodeString(31435, -3437) + moduleCode + "");
                return null;
            }
            // newCourseId is called before the learning-type check, even when the record is
            // rejected right after.
            catalogItemId = Enrollment.newCourseId(requestContext);
            if (hasLearningType && this.mapLearningType(record) != Module.DEFAULT) {
                this.reportLog.addFailure(moduleCode, record.getLearningModule().getSessionCode(), userId, decodeString(31432, -14995) + moduleCode + "");
                return null;
            }
            if (hasLearningType && this.mapLearningType(record) != Module.DEFAULT) {
                return catalogItemId;
            }
            try {
                this.createCatalogEntry(connection, this.courseDao, record, catalogItemId);
            }
            catch (RuntimeException ex) {
                throw wrapException(ex);
            }
        }
        // Either the mapped existing id or the id of the entry just created.
        return catalogItemId;
    }

    /**
     * For SINGLE_SESSION courses only the first session in the map's iteration order is
     * considered, compared after trimming and ignoring case. It needs at least one entry and a
     * non-null sessionCode, since next() and trim() throw otherwise. Other types use a plain map
     * lookup by the untrimmed code. Example: code " S1 " matches a single-session course whose
     * session code is "s1".
     */
    private final CourseSession findSectionBySessionCode(final CompositeEnrollment course, final String sessionCode) {
        CourseSession match = null;
        final Map<String, CourseSession> sessionMap = course.getSessionsByCode();
        if (course.getType() != null && course.getType() == Module.SINGLE_SESSION) {
            final CourseSession firstSession = sessionMap.values().iterator().next();
            if (firstSession.getCode().trim().equalsIgnoreCase(sessionCode.trim())) {
                match = firstSession;
            }
        }
        else {
            match = sessionMap.get(sessionCode);
        }
        return match;
    }

    /**
     * Filters the course's sessions with a TrainingRecordFilter built for this loader and record.
     * It returns the last match in list order, or null when none passes.
     */
    private final CourseSession findMatchingSection(final CompositeEnrollment course, final TrainingRecord record) {
        final List<CourseSession> sectionList = CollectionUtil.filter(course.getSessions(), new TrainingRecordFilter(this, record));
        if (sectionList.isEmpty()) {
            return null;
        }
        return Iterables.getLast(sectionList);
    }

    /**
     * Null in gives null out, and callers pass the null straight into date ranges. Otherwise the
     * instant is taken from the calendar's own time zone, so an offset in the XML value is
     * respected.
     */
    private final Timestamp toTimestamp(final XMLGregorianCalendar date) {
        Timestamp conv = null;
        if (date != null) {
            conv = new Timestamp(date.toGregorianCalendar().getTimeInMillis());
        }
        return conv;
    }

    /**
     * Two nulls count as the same date; exactly one null does not. Otherwise year, month and day
     * of month (Calendar fields 1, 2 and 5) are compared in the default time zone, ignoring the
     * time of day. Example: 08:00 and 23:30 on the same local day compare equal.
     */
    private final boolean sameDate(final Timestamp d1, final Timestamp d2) {
        try {
            if (d1 == null) {
                return d2 == null;
            }
            if (d2 != null && this.sameCalendarField(d1, d2, 1) && this.sameCalendarField(d1, d2, 2) && this.sameCalendarField(d1, d2, 5)) {
                return true;
            }
            return false;
        }
        catch (RuntimeException ex) {
            throw wrapException(ex);
        }
    }

    /**
     * Each side builds its own Calendar, so one full sameDate check creates up to six Calendar
     * instances.
     */
    private final boolean sameCalendarField(final Timestamp d1, final Timestamp d2, final int field) {
        try {
            return this.getCalendarField(d1, field) == this.getCalendarField(d2, field);
        }
        catch (RuntimeException ex) {
            throw wrapException(ex);
        }
    }

    /**
     * Uses Calendar.getInstance, so the result depends on the JVM's default time zone and locale.
     */
    private final int getCalendarField(final Timestamp d, final int field) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        return cal.get(field);
    }

    /**
     * Delegates to Module.hasSessions for the course type. Section lookup, section creation and
     * resolveSections all branch on this result.
     */
    private final boolean requiresSection(final CompositeEnrollment course) {
        return Module.hasSessions(course.getType());
    }

    /**
     * Only looks things up and creates nothing. For course types with sessions it searches by
     * session code and then falls back to findMatchingSection. For other types it takes the first
     * existing session. A null result makes processCourse call resolveSections, which may create a
     * section.
     */
    private final CourseSession findOrCreateSection(final CompositeEnrollment course, final TrainingRecord record) {
        final CourseSession section = requiresSection(course) ? this.findSectionBySessionCode(course, record.getLearningModule().getSessionCode()) : ListHelper.first(course.getSessions());
        if (section == null) {
            if (requiresSection(course)) {
                return this.findMatchingSection(course, record);
            }
            return ListHelper.first(course.getSessions());
        }
        else {
            return section;
        }
    }

    /**
     * Builds a new session from the domain id, course id and type, the catalog code from
     * CatalogDao and the configured session defaults. It then fills dates, title and session code
     * from the record, flags the session as created, links it to the course, and flags it for
     * rescheduling when the type is scheduled. The course gains it through addSession before it is
     * returned; no save call is made here.
     */
    private final CourseSession createSection(final CourseDao courseDao, final TrainingRecord record, final CompositeEnrollment course, final Connection connection) {
        final CatalogDao organization = new CatalogDao(connection);
        final CourseSession newSection = new CourseSession(this.settings.getDomain().getId(), course.getId(), course.getType(), organization.lookupCatalogCode(course.getId()), this.settings.getSessionDefaults());
        newSection.setCreated(true);
        newSection.setCourse(course);
        newSection.setDateRange(new Range<Timestamp>(this.toTimestamp(record.getStartDate()), this.toTimestamp(record.getEndDate())));
        if (course.getType().isScheduled()) {
            newSection.setNeedsReschedule(true);
        }
        // The session title is copied even when blank, while the session code below is set only
        // when non-blank.
        newSection.setTitle(record.getLearningModule().getSessionTitle());
        if (!Validate.isBlank(record.getLearningModule().getSessionCode())) {
            newSection.setSessionCode(record.getLearningModule().getSessionCode());
        }
        course.addSession(newSection);
        return newSection;
    }

    /**
     * The date range is always overwritten, so missing start or end dates in the record become
     * null bounds. Title and code change only when the record has non-blank values. newSession is
     * used directly as the reschedule flag, so passing false clears a flag set earlier.
     */
    private final void updateSection(final TrainingRecord record, final CourseSession section, final boolean newSession) {
        section.setDateRange(new Range<Timestamp>(this.toTimestamp(record.getStartDate()), this.toTimestamp(record.getEndDate())));
        if (!Validate.isBlank(record.getLearningModule().getSessionTitle())) {
            section.setTitle(record.getLearningModule().getSessionTitle());
        }
        if (!Validate.isBlank(record.getLearningModule().getSessionCode())) {
            section.setSessionCode(record.getLearningModule().getSessionCode());
        }
        section.setUpdated(true);
        section.setNeedsReschedule(newSession);
    }

    /**
     * Returns false only when the lookup result is null, and callers turn that into newSession
     * true. With exactly one entry, its start and end dates are replaced by the record dates and
     * stored through AssignmentLoader.update. An empty list or several entries return true with
     * nothing changed.
     */
    private final boolean updateSessionDates(final Connection connection, final RequestContext requestContext, final String courseId, final TrainingRecord record, final List<Course> sessions) {
        if (sessions == null) {
            return false;
        }
        if (sessions.size() == 1) {
            final Course existing = sessions.get(0);
            existing.setStartDate(this.toTimestamp(record.getStartDate()));
            existing.setEndDate(this.toTimestamp(record.getEndDate()));
            new AssignmentLoader(connection).update(existing, requestContext, courseId);
        }
        return true;
    }

    /**
     * More than one entry is reported as ambiguous and returns true. A null or single-entry lookup
     * passes.
     */
    private final boolean hasMultipleEnrollments(final List<Course> sessions, final TrainingRecord record) {
        if (sessions != null && sessions.size() > 1) {
            this.reportLog.addAmbiguous(record.getLearningModule().getId(), record.getLearningModule().getSessionCode(), record.getUserId(), decodeString(31428, 10909));
            return true;
        }
        return false;
    }

    /**
     * Builds an imported CourseResult dated now, carrying the mapped status plus the enrollment id
     * and transcript id of the matched transcript, then hands it to the TranscriptService. The
     * Timestamp argument is the record's end date, or now when the record has none.
     */
    private final void enrollUser(final Connection connection, final UserAssignment user, final TranscriptService courseManager, final TrainingRecord record, final CourseSession section, final Transcript target, final String moduleCode) {
        final CourseResult courseRecord = new CourseResult();
        courseRecord.setDate(Clock.now());
        courseRecord.setImported(true);
        courseRecord.setStatus(this.mapEnrollmentStatus(record));
        courseRecord.setEnrollmentId(target.getEnrollmentId());
        courseRecord.setUserId(user.getId());
        courseRecord.setTranscriptId(target.getId());
        // section.getId() ties the result to the section being handled, and
        // TranscriptSource.DATA_LOADER marks where it came from.
        courseManager.recordResult(null, connection, courseRecord, moduleCode, section.getId(), false, Hashes.<Timestamp>firstNonNull(this.toTimestamp(record.getEndDate()), Clock.now()), decodeString(31439, -3363), ESignature.none(), TranscriptSource.DATA_LOADER);
    }

    /**
     * Rejects blank ids, ids that fail Validate.isValidId, and ids with no UserAssignment, each
     * with its own report entry. A blank or malformed id therefore never reaches the database
     * lookup.
     */
    private final UserAssignment findUser(final Connection connection, final TrainingRecord record) {
        final String userId = record.getUserId();
        final String moduleCode = record.getLearningModule().getId();
        if (Validate.isBlank(userId)) {
            this.reportLog.addFailure(moduleCode, record.getLearningModule().getSessionCode(), userId, decodeString(31426, -14945));
            return null;
        }
        if (!Validate.isValidId(userId)) {
            this.reportLog.addFailure(moduleCode, record.getLearningModule().getSessionCode(), userId, decodeString(31436, -5469) + userId + "");
            return null;
        }
        final UserAssignment user = UserAssignment.load(null, connection, userId);
        if (user == null) {
            this.reportLog.addFailure(moduleCode, record.getLearningModule().getSessionCode(), userId, decodeString(31451, -19662) + userId + "");
            return null;
        }
        return user;
    }

    /**
     * Handles the case where no section was found. With no sessions, a sessionless course type
     * yields an empty list, so enrollInSections handles nothing and returns false; a type that
     * needs sessions gets a newly created one. With several sessions the record is reported as
     * ambiguous and null is returned. With exactly one, that session is updated from the record.
     * For a scheduled type, multiple assignments are checked first and the assignment dates are
     * synced.
     */
    private final List<CourseSession> resolveSections(final Connection connection, final RequestContext requestContext, final CompositeEnrollment course, final TrainingRecord record) {
        final String sessionOwnerId = record.getUserId();
        if (course.getSessions().isEmpty()) {
            if (!requiresSection(course)) {
                return Collections.emptyList();
            }
            return Collections.singletonList(this.createSection(this.courseDao, record, course, connection));
        }
        else {
            if (!course.getSessions().isEmpty() && course.getSessions().size() > 1) {
                this.reportLog.addAmbiguous(record.getLearningModule().getId(), record.getLearningModule().getSessionCode(), sessionOwnerId, decodeString(31425, -4491));
                return null;
            }
            // Exactly one session remains at this point, so getLast returns that session.
            final CourseSession existingSection = Iterables.getLast(course.getSessions());
            boolean newSession = false;
            if (course.getType().isScheduled()) {
                final List<Course> sessions = new AssignmentLoader(connection).findBySession(existingSection.getId());
                if (this.hasMultipleEnrollments(sessions, record)) {
                    return null;
                }
                // A null assignment lookup makes newSession true, which flags the section for
                // rescheduling in updateSection.
                newSession = !this.updateSessionDates(connection, requestContext, course.getId(), record, sessions);
            }
            this.updateSection(record, existingSection, newSession);
            return Collections.singletonList(existingSection);
        }
    }

    /**
     * Non-composite catalog items skip all section work, are still saved, and return an empty
     * list. For composite courses, a found section is updated from the record; otherwise
     * resolveSections decides, and its null is returned before any save. On a runtime exception
     * the course is evicted from the DAO cache and the original exception is rethrown. If eviction
     * itself fails, that exception is thrown in its place.
     */
    private final List<CourseSession> processCourse(final Connection connection, final RequestContext requestContext, final Enrollment catalogItem, final TrainingRecord record) {
        List<CourseSession> sections = Collections.emptyList();
        try {
            if (catalogItem instanceof CompositeEnrollment) {
                final CompositeEnrollment course = (CompositeEnrollment)catalogItem;
                CourseSession section = this.findOrCreateSection(course, record);
                if (section == null) {
                    sections = this.resolveSections(connection, requestContext, course, record);
                    if (sections == null) {
                        return null;
                    }
                }
                else {
                    boolean newSession = false;
                    // For scheduled types, a section whose assignment lookup returns null counts
                    // as new and is flagged for rescheduling.
                    if (course.getType().isScheduled()) {
                        final AssignmentLoader sessionManager = new AssignmentLoader(connection);
                        newSession = (sessionManager.findBySession(section.getId()) == null);
                    }
                    this.updateSection(record, section, newSession);
                    sections = Collections.singletonList(section);
                }
            }
            // Every path that returns a list passes through this save, including the non-composite
            // path. The CopyContext is built on the same connection as all earlier reads.
            catalogItem.save(this.courseManager.saveOptions, new CopyContext(connection, this.courseDao.requestContext, this.courseDao.cache), this.enrollmentCache, this.courseManager, this.courseDao.notifier, DataAccessFactory.defaultHandler, decodeString(31429, -24950), this.sourceName, TranscriptSource.DATA_LOADER);
            return sections;
        }
        catch (RuntimeException ex) {
            try {
                if (catalogItem != null) {
                    this.courseDao.cache.evict(catalogItem.getId());
                }
            }
            catch (RuntimeException ex2) {
                throw wrapException(ex2);
            }
            throw ex;
        }
    }

    /**
     * For each section, the mapped status is expanded into the statuses to match. An empty
     * expansion reports a failure and stops at once, returning whether earlier sections were
     * handled. Otherwise the user's transcripts in the section with those statuses are fetched.
     * Several matches are reported with their ids, none is reported as missing, and exactly one
     * receives the result through enrollUser. Reports carry the login id, while lookups use the
     * internal id.
     */
    private final boolean enrollInSections(final Connection connection, final UserAssignment user, final List<CourseSession> sections, final TrainingRecord record, final String moduleCode) {
        boolean enrolled = false;
        final String userId = user.getLoginId();
        for (final CourseSession section : sections) {
            // Recomputed for each section even though it depends only on the record.
            final List<CourseStatus> sectionStatuses = this.mapEnrollmentStatus(record).getMatchingStatuses();
            final String recordId = record.getLearningModule().getId();
            if (sectionStatuses.isEmpty()) {
                this.reportLog.addFailure(recordId, section.getCode(), userId, decodeString(31434, 28907) + record.getOverallStatus());
                return enrolled;
            }
            final List<Transcript> existing = new TranscriptDao(connection).findByStatus(user.getId(), section.getId(), sectionStatuses.toArray(new CourseStatus[sectionStatuses.size() - 1]));
            if (existing.size() > 1) {
                // The message is followed by each duplicate transcript id, each preceded by a
                // space.
                final StringBuilder sb = new StringBuilder(decodeString(31448, 9846));
                for (final Transcript e : existing) {
                    sb.append(" " + e.getId());
                }
                this.reportLog.addFailure(recordId, section.getCode(), userId, sb.toString());
            }
            else if (existing.size() < 1) {
                this.reportLog.addFailure(recordId, section.getCode(), userId, decodeString(31434, 28907) + record.getOverallStatus());
            }
            else {
                // existing.get(0) is the only transcript that matched, and it supplies the
                // enrollment and transcript ids for the result.
                this.enrollUser(connection, user, this.courseManager, record, section, existing.get(0), moduleCode);
            }
            // a section counts as handled even when it was only reported
            enrolled = true;
        }
        return enrolled;
    }

    /**
     * Static entry point that gives code in the package access to the private importRecords.
     */
    static void importHistory(final TrainingHistoryLoader loader, final Connection connection, final TrainingHistory history) {
        loader.importRecords(connection, history);
    }

    /**
     * Package-level access to the private toTimestamp, with the same null handling.
     */
    static Timestamp suspend(final TrainingHistoryLoader loader, final XMLGregorianCalendar date) {
        return loader.toTimestamp(date);
    }

    /**
     * Package-level access to the private sameDate, with the same null rules.
     */
    static boolean fetch(final TrainingHistoryLoader loader, final Timestamp d1, final Timestamp d2) {
        return loader.sameDate(d1, d2);
    }

    /**
     * Replaces the shared static array for all instances. The given reference is stored as it is.
     */
    public static void setHandles(final ViewContext[] handles) {
        TrainingHistoryLoader.handles = handles;
    }

    public static ViewContext[] getHandles() {
        return TrainingHistoryLoader.handles;
    }

    /**
     * Returns the exception unchanged, so each throw wrapException(ex) rethrows the same object.
     */
    private static RuntimeException wrapException(final RuntimeException ex) {
        return ex;
    }

    /**
     * Maps id to a table slot by XOR with a fixed constant, keeping the low 16 bits. The slot is
     * decoded only on first use; after that the interned result is served from decodedCache. The
     * key's low byte and its second byte, each reduced by a seed chosen from the first stored
     * character, become two starting keys. A negative result wraps by adding 256: a low byte of 10
     * with a seed of 20 gives -10, then 246.
     */
    private static String decodeString(final int id, final int key) {
        final int index = (id ^ 0x7ac9) & 0xFFFF;
        // The cache is keyed only by index, so after the first decode a later call with the same
        // id returns the cached string whatever key it passes.
        if (TrainingHistoryLoader.decodedCache[index] == null) {
            final char[] data = TrainingHistoryLoader.stringTable[index].toCharArray();
            int seed;
            // Only the low eight bits of the first stored character choose the seed. Cases cover 0
            // to 254, so the default branch is taken only for 255.
            switch (data[0] & 0xFF) {
                case 0: {
                    seed = 203;
                    break;
                }
                case 1: {
                    seed = 71;
                    break;
                }
                case 2: {
                    seed = 219;
                    break;
                }
                case 3: {
                    seed = 242;
                    break;
                }
                case 4: {
                    seed = 43;
                    break;
                }
                case 5: {
                    seed = 227;
                    break;
                }
                case 6: {
                    seed = 184;
                    break;
                }
                case 7: {
                    seed = 148;
                    break;
                }
                case 8: {
                    seed = 134;
                    break;
                }
                case 9: {
                    seed = 151;
                    break;
                }
                case 10: {
                    seed = 153;
                    break;
                }
                case 11: {
                    seed = 54;
                    break;
                }
                case 12: {
                    seed = 104;
                    break;
                }
                case 13: {
                    seed = 191;
                    break;
                }
                case 14: {
                    seed = 107;
                    break;
                }
                case 15: {
                    seed = 89;
                    break;
                }
                case 16: {
                    seed = 105;
                    break;
                }
                case 17: {
                    seed = 241;
                    break;
                }
                case 18: {
                    seed = 79;
                    break;
                }
                case 19: {
                    seed = 215;
                    break;
                }
                case 20: {
                    seed = 236;
                    break;
                }
                case 21: {
                    seed = 226;
                    break;
                }
                case 22: {
                    seed = 190;
                    break;
                }
                case 23: {
                    seed = 73;
                    break;
                }
                case 24: {
                    seed = 174;
                    break;
                }
                case 25: {
                    seed = 42;
                    break;
                }
                case 26: {
                    seed = 93;
                    break;
                }
                case 27: {
                    seed = 155;
                    break;
                }
                case 28: {
                    seed = 233;
                    break;
                }
                case 29: {
                    seed = 147;
                    break;
                }
                case 30: {
                    seed = 118;
                    break;
                }
                case 31: {
                    seed = 100;
                    break;
                }
                case 32: {
                    seed = 10;
                    break;
                }
                case 33: {
                    seed = 212;
                    break;
                }
                case 34: {
                    seed = 5;
                    break;
                }
                case 35: {
                    seed = 20;
                    break;
                }
                case 36: {
                    seed = 182;
                    break;
                }
                case 37: {
                    seed = 19;
                    break;
                }
                case 38: {
                    seed = 95;
                    break;
                }
                case 39: {
                    seed = 111;
                    break;
                }
                case 40: {
                    seed = 84;
                    break;
                }
                case 41: {
                    seed = 45;
                    break;
                }
                case 42: {
                    seed = 230;
                    break;
                }
                case 43: {
                    seed = 106;
                    break;
                }
                case 44: {
                    seed = 119;
                    break;
                }
                case 45: {
                    seed = 159;
                    break;
                }
                case 46: {
                    seed = 251;
                    break;
                }
                case 47: {
                    seed = 245;
                    break;
                }
                case 48: {
                    seed = 185;
                    break;
                }
                case 49: {
                    seed = 179;
                    break;
                }
                case 50: {
                    seed = 239;
                    break;
                }
                case 51: {
                    seed = 8;
                    break;
                }
                case 52: {
                    seed = 31;
                    break;
                }
                case 53: {
                    seed = 152;
                    break;
                }
                case 54: {
                    seed = 224;
                    break;
                }
                case 55: {
                    seed = 218;
                    break;
                }
                case 56: {
                    seed = 125;
                    break;
                }
                case 57: {
                    seed = 115;
                    break;
                }
                case 58: {
                    seed = 202;
                    break;
                }
                case 59: {
                    seed = 59;
                    break;
                }
                case 60: {
                    seed = 149;
                    break;
                }
                case 61: {
                    seed = 55;
                    break;
                }
                case 62: {
                    seed = 4;
                    break;
                }
                case 63: {
                    seed = 112;
                    break;
                }
                case 64: {
                    seed = 7;
                    break;
                }
                case 65: {
                    seed = 220;
                    break;
                }
                case 66: {
                    seed = 33;
                    break;
                }
                case 67: {
                    seed = 176;
                    break;
                }
                case 68: {
                    seed = 74;
                    break;
                }
                case 69: {
                    seed = 75;
                    break;
                }
                case 70: {
                    seed = 250;
                    break;
                }
                case 71: {
                    seed = 126;
                    break;
                }
                case 72: {
                    seed = 28;
                    break;
                }
                case 73: {
                    seed = 53;
                    break;
                }
                case 74: {
                    seed = 166;
                    break;
                }
                case 75: {
                    seed = 49;
                    break;
                }
                case 76: {
                    seed = 70;
                    break;
                }
                case 77: {
                    seed = 235;
                    break;
                }
                case 78: {
                    seed = 35;
                    break;
                }
                case 79: {
                    seed = 88;
                    break;
                }
                case 80: {
                    seed = 195;
                    break;
                }
                case 81: {
                    seed = 77;
                    break;
                }
                case 82: {
                    seed = 216;
                    break;
                }
                case 83: {
                    seed = 132;
                    break;
                }
                case 84: {
                    seed = 223;
                    break;
                }
                case 85: {
                    seed = 58;
                    break;
                }
                case 86: {
                    seed = 61;
                    break;
                }
                case 87: {
                    seed = 238;
                    break;
                }
                case 88: {
                    seed = 3;
                    break;
                }
                case 89: {
                    seed = 60;
                    break;
                }
                case 90: {
                    seed = 98;
                    break;
                }
                case 91: {
                    seed = 52;
                    break;
                }
                case 92: {
                    seed = 108;
                    break;
                }
                case 93: {
                    seed = 172;
                    break;
                }
                case 94: {
                    seed = 62;
                    break;
                }
                case 95: {
                    seed = 26;
                    break;
                }
                case 96: {
                    seed = 86;
                    break;
                }
                case 97: {
                    seed = 102;
                    break;
                }
                case 98: {
                    seed = 117;
                    break;
                }
                case 99: {
                    seed = 0;
                    break;
                }
                case 100: {
                    seed = 27;
                    break;
                }
                case 101: {
                    seed = 99;
                    break;
                }
                case 102: {
                    seed = 197;
                    break;
                }
                case 103: {
                    seed = 40;
                    break;
                }
                case 104: {
                    seed = 51;
                    break;
                }
                case 105: {
                    seed = 2;
                    break;
                }
                case 106: {
                    seed = 140;
                    break;
                }
                case 107: {
                    seed = 94;
                    break;
                }
                case 108: {
                    seed = 114;
                    break;
                }
                case 109: {
                    seed = 85;
                    break;
                }
                case 110: {
                    seed = 164;
                    break;
                }
                case 111: {
                    seed = 37;
                    break;
                }
                case 112: {
                    seed = 48;
                    break;
                }
                case 113: {
                    seed = 121;
                    break;
                }
                case 114: {
                    seed = 229;
                    break;
                }
                case 115: {
                    seed = 249;
                    break;
                }
                case 116: {
                    seed = 25;
                    break;
                }
                case 117: {
                    seed = 138;
                    break;
                }
                case 118: {
                    seed = 204;
                    break;
                }
                case 119: {
                    seed = 157;
                    break;
                }
                case 120: {
                    seed = 142;
                    break;
                }
                case 121: {
                    seed = 6;
                    break;
                }
                case 122: {
                    seed = 156;
                    break;
                }
                case 123: {
                    seed = 154;
                    break;
                }
                case 124: {
                    seed = 221;
                    break;
                }
                case 125: {
                    seed = 87;
                    break;
                }
                case 126: {
                    seed = 145;
                    break;
                }
                case 127: {
                    seed = 141;
                    break;
                }
                case 128: {
                    seed = 136;
                    break;
                }
                case 129: {
                    seed = 198;
                    break;
                }
                case 130: {
                    seed = 101;
                    break;
                }
                case 131: {
                    seed = 120;
                    break;
                }
                case 132: {
                    seed = 130;
                    break;
                }
                case 133: {
                    seed = 83;
                    break;
                }
                case 134: {
                    seed = 192;
                    break;
                }
                case 135: {
                    seed = 34;
                    break;
                }
                case 136: {
                    seed = 167;
                    break;
                }
                case 137: {
                    seed = 217;
                    break;
                }
                case 138: {
                    seed = 72;
                    break;
                }
                case 139: {
                    seed = 183;
                    break;
                }
                case 140: {
                    seed = 209;
                    break;
                }
                case 141: {
                    seed = 44;
                    break;
                }
                case 142: {
                    seed = 211;
                    break;
                }
                case 143: {
                    seed = 187;
                    break;
                }
                case 144: {
                    seed = 96;
                    break;
                }
                case 145: {
                    seed = 207;
                    break;
                }
                case 146: {
                    seed = 189;
                    break;
                }
                case 147: {
                    seed = 208;
                    break;
                }
                case 148: {
                    seed = 15;
                    break;
                }
                case 149: {
                    seed = 200;
                    break;
                }
                case 150: {
                    seed = 165;
                    break;
                }
                case 151: {
                    seed = 162;
                    break;
                }
                case 152: {
                    seed = 146;
                    break;
                }
                case 153: {
                    seed = 150;
                    break;
                }
                case 154: {
                    seed = 64;
                    break;
                }
                case 155: {
                    seed = 160;
                    break;
                }
                case 156: {
                    seed = 177;
                    break;
                }
                case 157: {
                    seed = 193;
                    break;
                }
                case 158: {
                    seed = 65;
                    break;
                }
                case 159: {
                    seed = 210;
                    break;
                }
                case 160: {
                    seed = 181;
                    break;
                }
                case 161: {
                    seed = 213;
                    break;
                }
                case 162: {
                    seed = 194;
                    break;
                }
                case 163: {
                    seed = 143;
                    break;
                }
                case 164: {
                    seed = 237;
                    break;
                }
                case 165: {
                    seed = 41;
                    break;
                }
                case 166: {
                    seed = 186;
                    break;
                }
                case 167: {
                    seed = 246;
                    break;
                }
                case 168: {
                    seed = 228;
                    break;
                }
                case 169: {
                    seed = 175;
                    break;
                }
                case 170: {
                    seed = 128;
                    break;
                }
                case 171: {
                    seed = 80;
                    break;
                }
                case 172: {
                    seed = 214;
                    break;
                }
                case 173: {
                    seed = 66;
                    break;
                }
                case 174: {
                    seed = 161;
                    break;
                }
                case 175: {
                    seed = 240;
                    break;
                }
                case 176: {
                    seed = 1;
                    break;
                }
                case 177: {
                    seed = 67;
                    break;
                }
                case 178: {
                    seed = 180;
                    break;
                }
                case 179: {
                    seed = 169;
                    break;
                }
                case 180: {
                    seed = 11;
                    break;
                }
                case 181: {
                    seed = 253;
                    break;
                }
                case 182: {
                    seed = 69;
                    break;
                }
                case 183: {
                    seed = 57;
                    break;
                }
                case 184: {
                    seed = 244;
                    break;
                }
                case 185: {
                    seed = 36;
                    break;
                }
                case 186: {
                    seed = 76;
                    break;
                }
                case 187: {
                    seed = 13;
                    break;
                }
                case 188: {
                    seed = 103;
                    break;
                }
                case 189: {
                    seed = 170;
                    break;
                }
                case 190: {
                    seed = 133;
                    break;
                }
                case 191: {
                    seed = 158;
                    break;
                }
                case 192: {
                    seed = 91;
                    break;
                }
                case 193: {
                    seed = 92;
                    break;
                }
                case 194: {
                    seed = 231;
                    break;
                }
                case 195: {
                    seed = 116;
                    break;
                }
                case 196: {
                    seed = 163;
                    break;
                }
                case 197: {
                    seed = 127;
                    break;
                }
                case 198: {
                    seed = 38;
                    break;
                }
                case 199: {
                    seed = 24;
                    break;
                }
                case 200: {
                    seed = 97;
                    break;
                }
                case 201: {
                    seed = 248;
                    break;
                }
                case 202: {
                    seed = 252;
                    break;
                }
                case 203: {
                    seed = 173;
                    break;
                }
                case 204: {
                    seed = 168;
                    break;
                }
                case 205: {
                    seed = 50;
                    break;
                }
                case 206: {
                    seed = 206;
                    break;
                }
                case 207: {
                    seed = 81;
                    break;
                }
                case 208: {
                    seed = 113;
                    break;
                }
                case 209: {
                    seed = 135;
                    break;
                }
                case 210: {
                    seed = 109;
                    break;
                }
                case 211: {
                    seed = 22;
                    break;
                }
                case 212: {
                    seed = 254;
                    break;
                }
                case 213: {
                    seed = 68;
                    break;
                }
                case 214: {
                    seed = 171;
                    break;
                }
                case 215: {
                    seed = 16;
                    break;
                }
                case 216: {
                    seed = 63;
                    break;
                }
                case 217: {
                    seed = 46;
                    break;
                }
                case 218: {
                    seed = 247;
                    break;
                }
                case 219: {
                    seed = 243;
                    break;
                }
                case 220: {
                    seed = 234;
                    break;
                }
                case 221: {
                    seed = 255;
                    break;
                }
                case 222: {
                    seed = 137;
                    break;
                }
                case 223: {
                    seed = 131;
                    break;
                }
                case 224: {
                    seed = 232;
                    break;
                }
                case 225: {
                    seed = 47;
                    break;
                }
                case 226: {
                    seed = 110;
                    break;
                }
                case 227: {
                    seed = 188;
                    break;
                }
                case 228: {
                    seed = 78;
                    break;
                }
                case 229: {
                    seed = 129;
                    break;
                }
                case 230: {
                    seed = 9;
                    break;
                }
                case 231: {
                    seed = 12;
                    break;
                }
                case 232: {
                    seed = 18;
                    break;
                }
                case 233: {
                    seed = 205;
                    break;
                }
                case 234: {
                    seed = 17;
                    break;
                }
                case 235: {
                    seed = 178;
                    break;
                }
                case 236: {
                    seed = 124;
                    break;
                }
                case 237: {
                    seed = 222;
                    break;
                }
                case 238: {
                    seed = 30;
                    break;
                }
                case 239: {
                    seed = 21;
                    break;
                }
                case 240: {
                    seed = 199;
                    break;
                }
                case 241: {
                    seed = 201;
                    break;
                }
                case 242: {
                    seed = 82;
                    break;
                }
                case 243: {
                    seed = 39;
                    break;
                }
                case 244: {
                    seed = 122;
                    break;
                }
                case 245: {
                    seed = 90;
                    break;
                }
                case 246: {
                    seed = 123;
                    break;
                }
                case 247: {
                    seed = 29;
                    break;
                }
                case 248: {
                    seed = 225;
                    break;
                }
                case 249: {
                    seed = 56;
                    break;
                }
                case 250: {
                    seed = 14;
                    break;
                }
                case 251: {
                    seed = 144;
                    break;
                }
                case 252: {
                    seed = 32;
                    break;
                }
                case 253: {
                    seed = 196;
                    break;
                }
                case 254: {
                    seed = 139;
                    break;
                }
                default: {
                    seed = 23;
                    break;
                }
            }
            // evenKey starts from the low byte of key minus the seed, kept within 0 to 255.
            int evenKey = (key & 0xFF) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // oddKey starts from bits 8 to 15 of key minus the seed, kept within 0 to 255.
            int oddKey = ((key & 0xFFFF) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // even and odd positions use separate rolling keys fed by the decoded characters
            for (int i = 0; i < data.length; ++i) {
                final char c = data[i];
                if (i % 2 == 0) {
                    data[i] = (char)(c ^ evenKey);
                    // The key rotates right by three within eight bits and then mixes in the
                    // decoded character. Example: a key of 1 rotates to 32 before the XOR. Each
                    // output therefore depends on every earlier output at positions of the same
                    // parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ data[i]) & 0xFF;
                }
                else {
                    data[i] = (char)(c ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ data[i]) & 0xFF;
                }
            }
            // Interned before caching, so repeated lookups return the identical String instance.
            TrainingHistoryLoader.decodedCache[index] = new String(data).intern();
        }
        return TrainingHistoryLoader.decodedCache[index];
    }
}
