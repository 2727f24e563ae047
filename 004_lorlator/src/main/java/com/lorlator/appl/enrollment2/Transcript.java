/*
 * Reconciles each user's section enrollments with the charge items of one catalog item version and
 * returns one EditResult per enrollment record. process loads the items, the records, the users
 * and each user's permitted order details in bulk. For every record, collectSections decides a
 * list of section actions, and each action is either reported directly or run inside the
 * transaction runner through a callback object. Successful enrollments store child transcript
 * entries in transcriptsByKey, and hasSharedEnrollment reads that map for later records, so one
 * instance carries state across the whole run. Static package accessors give the callback classes
 * entry to the private helpers, and progress lines go to the context writer.
 */
package com.lorlator.appl.enrollment2;

import com.google.common.base.Functions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.lorlator.appl.Course;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.course.CourseConfig;
import com.lorlator.appl.course.SortableCourse;
import com.lorlator.appl.course.EnrollmentOutcomeFormatter;
import com.lorlator.appl.course.MeetingSchedule;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.transcript.TimeRange;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.appl.course.CourseOperation;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.appl.user.User;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.enrollment4.EnrollmentLoader;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.cache.CacheUtils;
import com.lorlator.dao.appl.course.CourseItemDao;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.dao.catalog.CatalogBundle;
import com.lorlator.audit.AuditLog;
import com.lorlator.audit.AuditLogFactory;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transaction.catalog.ProgressOutput;
import com.lorlator.util.RequestOrigin;
import com.lorlator.util.BooleanText;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.MessageBundle;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

/**
 * Every collaborator comes from the single TransactionContext given to the constructor, so an
 * instance works on that context's connection, bundle, time zone and logical domain only.
 */
public final class Transcript {

    private final ContextManager contextManager;
    private final AuditLog auditLog;
    /**
     * Administrator of the logical domain, loaded once; it is only used as the issuing
     * administrator named in user notifications.
     */
    private final User assignedUser;
    private final TransactionContext transactionContext;
    /**
     * Read from the context's assignment and handed to each CourseModule2 built in process.
     */
    private final String assignmentId;
    private final MessageBundle resourceBundle;
    private final CalendarFactory calendarFactory;
    private final TimeZone timeZone;
    private final AccessFilter logicalDomain;
    /**
     * Copied from the assignment and passed to saveEntry when an administrative entry is saved.
     */
    private final boolean administrative;
    private final Connection connection;
    /**
     * Filled by cacheTranscripts after each plain OK enrollment and read by hasSharedEnrollment.
     * Nothing in this class removes entries, so keys cached while handling one record stay visible
     * to the records handled after it.
     */
    private final Map<String, TranscriptEntry3> transcriptsByKey = Maps.newHashMap();

    /**
     * Nine raw entries built by the static initializer; decodeString turns an entry into text on
     * first use.
     */
    private static final String[] decodedStrings;
    /**
     * Same size as decodedStrings; a slot stays null until decodeString first decodes that index.
     */
    private static final String[] decodeCache;

    static {
        // Builds the nine raw entries by reading two embedded blocks chunk by chunk; the first
        // chunk of a block has a fixed length, and each later chunk's length is the character that
        // follows the previous chunk.
        String[] strings = new String[9];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 10;
        int position = -1;
        int key = 92;
        boolean lastChunk = false;
        while (true) {
            position++;
            char[] part = data.substring(position, position + partLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0: mask = 54; break;
                    case 1: mask = 132; break;
                    case 2: mask = 19; break;
                    case 3: mask = 76; break;
                    case 4: mask = 122; break;
                    case 5: mask = 5; break;
                    default: mask = 109; break;
                }
                // Each character is XOR-ed with the block key combined with a mask that repeats
                // every seven positions.
                part[n] = (char) (part[n] ^ (key ^ mask));
                n++;
            } while (n < part.length);
            strings[count++] = new String(part).intern();
            position += partLength;
            // More characters in the current block means another chunk follows, its length taken
            // from the character at the current position.
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            // The flag marks that the second block has been read, which ends the loop.
            if (lastChunk) {
                break;
            }
            // Switch over to the second block of encoded strings
            data = "";
            dataLength = data.length();
            partLength = 14;
            position = -1;
            key = 222;
            lastChunk = true;
        }
        decodedStrings = strings;
        decodeCache = new String[9];
    }

    /**
     * The field order matters: contextManager must be set before the audit log is created from it.
     * Both assignmentId and administrative expect the context to carry an assignment.
     */
    public Transcript(TransactionContext transactionContext) {
        this.transactionContext = transactionContext;
        this.contextManager     = transactionContext.getContextManager();
        this.auditLog           = AuditLogFactory.create(this.contextManager, decodeString(-32355, -29423));
        // Runs before this.connection is assigned, which is why loadAssignedUser reads everything
        // from the context argument.
        this.assignedUser       = this.loadAssignedUser(transactionContext);
        this.connection         = transactionContext.getConnection();
        this.assignmentId       = transactionContext.assignmentId().get();
        this.resourceBundle     = transactionContext.getBundle();
        this.timeZone           = transactionContext.timeZone();
        this.calendarFactory    = transactionContext.calendarFactory();
        this.logicalDomain      = transactionContext.getLogicalDomain();
        this.administrative     = transactionContext.assignment().orNull().isAdministrative();
    }

    /**
     * Handles every enrollment record of the requested catalog item version. For each user it
     * builds section actions, applies them, optionally notifies the user and refreshes approvals.
     * After all records it updates every catalog entry touched by an update action. SQLException
     * from the loading queries propagates. A failure inside the transaction runner is recorded as
     * a FAIL action result, and processing continues with the next section.
     */
    public final List<EditResult> process(CatalogEditRequest catalogItemRequest) throws SQLException {
        List<EditResult> results = new ArrayList<>();

        // The charge items of this id and version define which courses the program currently
        // contains; collectSections compares every user's enrollments against them.
        List<ChargeItem> courseItems = CourseItemDao.findChargeItems(this.connection, catalogItemRequest.catalogItem.id, catalogItemRequest.catalogItem.version);

        // One record per user to process; its size drives the progress messages.
        List<EnrollmentRecord2> enrollmentRecords = EnrollmentQueries.findEnrollmentRecords(this.connection, catalogItemRequest.catalogItem.id, catalogItemRequest.catalogItem.version);
        // A set, so a catalog entry touched by several users or sections is updated only once
        // after the loop.
        Set<CatalogEntry> catalogEntries = new HashSet<>();

        final PrintWriter writer = this.transactionContext.getWriter();

        // Inform user of progress
        ProgressOutput.write(writer, ProgressOutput.format(this.resourceBundle, 0, enrollmentRecords.size()));

        // Retrieve users
        ImmutableList<String> pidsAndPkeys = FluentIterable
                .from(enrollmentRecords)
                .transform(record -> record.userKey)
                .toList();
        // Users keyed by user key, loaded in one call for all records.
        Map<String, User> usersBypkey = this.contextManager.getUserManager().loadUsers(this.connection, pidsAndPkeys);
        // Permitted order details per user key, also loaded in bulk. The same collection is handed
        // to every section's module and to the approval update for that user.
        Multimap<String, OrderDetail> orderDetailsByPid = this.loadEntries(catalogItemRequest, pidsAndPkeys);
        ApprovalDao approvalDao = new ApprovalDao(this.connection, this.contextManager.getSessionCache());
        // Starts at 1 so that, when checked, it equals the number of records already finished.
        int count = 1;

        for (EnrollmentRecord2 enrollmentRecord : enrollmentRecords) {
            EditResult result = new EditResult();
            result.setActionType(ActionType.UPDATE);
            result.setEnrollmentRecord(enrollmentRecord);


            // The record's transcript key is passed as the collectSections pid argument; an empty
            // array means nothing changes for this user.
            SectionEnrollment[] sectionEnrollments = this.collectSections(this.connection, enrollmentRecord.transcriptKey, courseItems);
            final String id = enrollmentRecord.userKey;
            // Becomes true once any handled action of the enroll, update, deactivate or report
            // kind runs for the user, and triggers the single approval update below.
            boolean applyApprovals = false;
            final User user = usersBypkey.get(id);
            // Order details are looked up by the loaded user's own key, not by the record's key.
            Collection<OrderDetail> transcripts = orderDetailsByPid.get(user.getUserKey());
            if (sectionEnrollments.length > 0) {
                for (SectionEnrollment section : sectionEnrollments) {
                    String actionResult;
                    Course course = this.contextManager.getCourseManager().findCourse(this.connection, section.courseId);
                    CatalogBundle catalogBundle = course.loadBundle(user, section.entryId, this.connection);
                    // A fresh module is built for every section, so operation, catalog item id,
                    // version and order details are set anew each time.
                    CourseModule2 courseModule = new CourseModule2(user, course, section.entryId, catalogBundle, this.contextManager.getEnrollmentPolicy(), this.assignmentId);
                    courseModule.setOperation(CourseOperation.PROGRAM_UPDATE);
                    courseModule.setCatalogItemId(catalogItemRequest.catalogItem.id);
                    courseModule.setCatalogItemVersion(catalogItemRequest.catalogItem.version);
                    courseModule.setOrderDetails(transcripts);
                    // Stays OK unless the transaction runner throws ExecutionException; the
                    // message of that exception's cause then becomes the action text.
                    Outcome status = Outcome.OK;
                    try {
                        switch (section.action) {
                            case ACTION_ENROLL:
                                actionResult = this.applyOutcome(courseModule, enrollmentRecord, course);
                                applyApprovals = true;
                                break;

                            case ACTION_UPDATE:
                                actionResult = this.applyChange(courseModule, section);
                                applyApprovals = true;
                                // Only non-ROOT courses have a catalog entry collected for the
                                // final update pass.
                                if (!Module.ROOT.equals(course.getMode())) {
                                    catalogEntries.add((CatalogEntry) course.getCatalogEntries().get(section.entryId));
                                }
                                break;

                            case ACTION_MARK_AS_DEACTIVATED:
                                applyApprovals = true;
                                actionResult = this.applyTranscriptChange(catalogItemRequest, enrollmentRecord, section);
                                break;

                            // Needs no transaction: it only adds a localized message, while still
                            // requesting the approval update.
                            case ACTION_REPORT_SHARED_TRANSCRIPT:
                                applyApprovals = true;
                                actionResult = this.resourceBundle.getString(Transcript.decodeString(-32356, -11831));
                                break;

                            default:
                                // An unknown action is not caught by the ExecutionException
                                // handler, so it aborts the whole run.
                                throw new RuntimeException(Transcript.decodeString(-32357, 25702) + section.action);
                        }
                    } catch (ExecutionException e) {
                        status = Outcome.FAIL;
                        actionResult = e.getCause().getMessage();
                    }

                    // One action result is added per section, failed or not, with the course
                    // display name.
                    result.addActionResult(new ActionResult(section, actionResult, status, course.getDisplayName()));
                }
                // Sent once per user after all of that user's sections, whether or not some of
                // them failed.
                if (catalogItemRequest.notifyUsers) {
                    this.sendNotification(this.assignedUser, user, catalogItemRequest.reason);
                }
            } else {
                // A user with no section actions still gets a result, marked OK with a fixed
                // message and no action entries.
                result.setOutcome(Outcome.OK);
                result.setMessage(Transcript.decodeString(-32354, 7336));
            }
            if (applyApprovals) {
                // Runs once per user, after all of that user's sections, using the same order
                // details given to the modules.
                approvalDao.updateApprovals(enrollmentRecord.transcriptKey, this.contextManager, this.auditLog, user, transcripts, TranscriptOptions.CATALOG_EDITOR, null);
            }

            results.add(result);

            // Inform user of progress
            if (count % 50 == 0 || count == enrollmentRecords.size()) {
                ProgressOutput.write(writer, ProgressOutput.format(this.resourceBundle, count, enrollmentRecords.size()));
            }
            ++count;
        }

        // Each distinct catalog entry collected from update actions is updated once, each with a
        // course configuration fetched for the same signature context.
        if (!catalogEntries.isEmpty()) {
            ESignatureContext eSignatureContext = ESignatureContext.of(this.transactionContext);
            for (CatalogEntry catalogEntry : catalogEntries) {
                final CourseConfig catalogEvent = this.contextManager.getCourseConfig(eSignatureContext);
                catalogEntry.update(this.connection, catalogEvent);
            }
        }

        return results;
    }

    /**
     * Returns a multimap from user key to the order details that user is permitted to see, limited
     * to those the enrollment loader finds for the requested catalog item. It returns an empty
     * immutable multimap when there are no users or nothing is cached.
     */
    private Multimap<String, OrderDetail> loadEntries(CatalogEditRequest catalogItemRequest, ImmutableList<String> userPks) {
        if (userPks.isEmpty()) {
            return ImmutableMultimap.of();
        }

        // All cached order details are loaded first; they feed the loader and back the index used
        // to turn keys into objects.
        ListMultimap<String, OrderDetail> orderDetails = new CacheUtils(this.contextManager, this.connection).loadAll();

        if (orderDetails.isEmpty()) {
            return ImmutableMultimap.of();
        }

        // The index maps the key strings returned by findPermitted back to OrderDetail objects.
        Map<String, OrderDetail> index = OrderDetail.indexByNotes(orderDetails);

        final Multimap<String, OrderDetail> potentialOrderDetailsMap = HashMultimap.create();
        EnrollmentLoader enrollmentSpecificLoader = new EnrollmentLoader(this.contextManager, this.connection, index, orderDetails, potentialOrderDetailsMap);
        // The loader only considers the one catalog item id of the request.
        enrollmentSpecificLoader.load(Collections.singletonList(catalogItemRequest.catalogItem.id));

        final PermittedObjectPool pool = new PermittedObjectPool(this.contextManager, this.connection, null);

        // Yields, for each user key, the keys of the permitted loader results of this object type.
        final Multimap<String, String> orderDetailKeysBypkey = pool.findPermitted(
                ObjectType.PERSON_EQUIVALENCY_RULE_TARGET,
                userPks,
                enrollmentSpecificLoader.getResults());

        // Guava's transformValues returns a lazy view, so the index lookup runs when values are
        // read. Functions.forMap throws IllegalArgumentException for a key missing from the index.
        return Multimaps.transformValues(orderDetailKeysBypkey, Functions.forMap(index));
    }

    /**
     * Builds the action list for one user in two passes over existing enrollments and charge
     * items. Existing sections are listed first, then new or reported items. Sections that match
     * no rule are left out.
     */
    private SectionEnrollment[] collectSections(Connection connection, String pid, List<ChargeItem> courseItems) throws SQLException {

        List<SectionEnrollment> sections = new ArrayList<>();

        // Identify sections in which a user is already enrolled.
        List<SectionEnrollment> sectionEnrollments = EnrollmentQueries.findSectionEnrollments(connection, pid);

        // Example: a WAITLISTED section whose course is no longer among the items is marked for
        // deactivation. A COMPLETED one is ignored. An ADMINISTRATIVE_ENTRY section is marked for
        // update whether or not its course is listed.
        for (SectionEnrollment sectionEnrollment : sectionEnrollments) {
            boolean display = false;

            // Check whether the section's course is still among the items
            for (final ChargeItem item : courseItems) {
                if (sectionEnrollment.courseId.equals(item.getCourseId())) {
                    display = true;
                    break;
                }
            }

            // Open enrollments in courses no longer listed are deactivated; administrative entries are updated.
            if (!display && (sectionEnrollment.status == CourseStatus.SHARED ||
                    sectionEnrollment.status == CourseStatus.WAITLISTED ||
                    sectionEnrollment.status == CourseStatus.SELECT_SESSION_NEEDED ||
                    sectionEnrollment.status == CourseStatus.PENDING_APPROVAL ||
                    sectionEnrollment.status == CourseStatus.IN_PROCESS ||
                    sectionEnrollment.status == CourseStatus.NOT_STARTED)) {
                sectionEnrollment.action = ActionKind.ACTION_MARK_AS_DEACTIVATED;
                sections.add(sectionEnrollment);
            } else if (sectionEnrollment.status == CourseStatus.ADMINISTRATIVE_ENTRY) {
                sectionEnrollment.action = ActionKind.ACTION_UPDATE;
                sections.add(sectionEnrollment);
            }
        }

        for (ChargeItem item : courseItems) {
            // Only auto-enroll items can add sections in this pass.
            if (item.isAutoEnroll()) {
                // Shared enrollments with cached transcripts are reported; items without an enrollment are enrolled.
                ActionKind action = null;

                // The shared check runs first. A SHARED enrollment with a cached transcript is
                // reported, while a SHARED one without a cached transcript counts as active below
                // and gets no action.
                if (this.hasSharedEnrollment(sectionEnrollments, item)) {
                    action = ActionKind.ACTION_REPORT_SHARED_TRANSCRIPT;
                } else if (!this.hasActiveEnrollment(sectionEnrollments, item)) {
                    action = ActionKind.ACTION_ENROLL;
                }

                if (action != null) {
                    final MeetingSchedule meetingSchedule  = item.getSchedule();
                    // The threshold range is built from the item's threshold and the context
                    // clock, and checked against the enrollment date of the entry found by pid.
                    TimeRange thresholdTimeRange = new TimeRange(Integer.valueOf(item.getThreshold()), this.contextManager.getClock());

                    final ApprovalDao approvalDao = new ApprovalDao(connection);
                    TranscriptEntry3 entry = approvalDao.findEntry(pid);

                    // Items outside the threshold window are dropped, even when enrollment or a
                    // report was chosen.
                    if (meetingSchedule.isWithinThreshold(thresholdTimeRange, item.getThreshold(), entry.getEnrollmentDate(), this.contextManager.getClock())) {
                        // The new section starts as NOT_STARTED and carries the chosen action
                        // together with the item's course, mode and entry id.
                        sections.add(new SectionEnrollment(
                                "",
                                item.getCourseId(),
                                item.getMode(),
                                item.getEntryId(),
                                CourseStatus.NOT_STARTED,
                                action));
                    }
                }
            }
        }

        return sections.toArray(new SectionEnrollment[sections.size()]);
    }

    /**
     * Applies the changes specified in the {@link SectionEnrollment} object within a transaction.
     *
     * @param courseModule {@link CourseModule2}
     * @param sectionEnrollment {@link SectionEnrollment}
     * @throws ExecutionException
     * @see CourseModule2
     * @see CatalogEntry
     */
    private final String applyChange(CourseModule2 courseModule, SectionEnrollment sectionEnrollment) throws ExecutionException {
        // The same signature context is given to the callback and to the runner. Failures come
        // back as ExecutionException, which process turns into a FAIL result.
        final ESignatureContext signature = ESignatureContext.of(this.transactionContext);

        return this.contextManager
                .getTransactionRunner()
                .execute(new TransactionCallback(this, courseModule, sectionEnrollment, signature),
                        Optional.ofNullable(this.connection),
                        signature);
    }

    /**
     * Runs the enrollment inside the transaction runner; applyCourseOutcomeFor is the package
     * entry point through which a callback can reach applyCourseOutcome.
     */
    private String applyOutcome(CourseModule2 courseModule, EnrollmentRecord2 enrollmentRecord, Course course) throws ExecutionException {
        return this.contextManager
                .getTransactionRunner()
                .execute(new CourseActionCallback(this, courseModule, enrollmentRecord, course),
                        Optional.ofNullable(this.connection),
                        ESignatureContext.of(this.transactionContext));
    }

    /**
     * Enrolls the user in the module's course on the given connection and returns the formatted
     * outcome text. It throws TranscriptException carrying that text for any outcome other than
     * OK, course full or waitlisted.
     */
    private String applyCourseOutcome(CourseModule2 courseModule, EnrollmentRecord2 enrollmentRecord, Course course, Connection connection) throws TranscriptException {
        final String outcome;

        // Forced enrollment with the record's transcript key as parent; cacheTranscripts later
        // reads child entries under this parent key.
        courseModule.setForced(true);
        courseModule.setParentKey(enrollmentRecord.transcriptKey);
        courseModule.setTransactionContext(this.transactionContext);

        // Invitation sessions outside guest mode
        if (!Module.ROOT.equals(courseModule.getMode()) && SessionStatus.INVITATION.equals(((CatalogEntry) course.getCatalogEntries().get(courseModule.getEntryId())).getStatus())) {
            courseModule.setBypassApproval(true);
        }

        // Admin setup replaces the PROGRAM_UPDATE operation set in process, skips approval and
        // turns notification off.
        if (enrollmentRecord.adminSetup) {
            courseModule.setOperation(CourseOperation.ADMINISTRATOR_SETUP);
            courseModule.setBypassApproval(true);
            courseModule.setNotify(false);
        }

        final ESignatureContext signature = ESignatureContext.of(this.transactionContext);

        final CourseConfig catalogEvent = this.contextManager.getCourseConfig(signature);
        EnrollmentOutcome entryOutcome = catalogEvent.enroll(connection, courseModule);

        EnrollmentOutcomeFormatter impl = new EnrollmentOutcomeFormatter(courseModule);
        // Formatted before the switch so the same text serves as the returned result and as the
        // exception message.
        final String plainTextResult = impl.format(connection, this.resourceBundle, entryOutcome, this.calendarFactory, this.timeZone);

        switch (entryOutcome) {
            case ENROLLMENT_OUTCOME_OK:
                // Only a plain OK caches child transcripts; course-full and waitlisted outcomes
                // return their text without touching transcriptsByKey.
                this.cacheTranscripts(courseModule, new ApprovalDao(connection, this.contextManager.getSessionCache()));
                outcome = plainTextResult;
                break;

            case ENROLLMENT_OUTCOME_OK_COURSE_FULL:
            case ENROLLMENT_OUTCOME_OK_WAITLISTED:
                outcome = plainTextResult;
                break;

            default:
                throw new TranscriptException(plainTextResult);
        }
        return outcome;
    }

    /**
     * Runs the deactivation of one section inside the transaction runner; the action object
     * receives this instance, the request, the section and the record.
     */
    private final String applyTranscriptChange(final CatalogEditRequest catalogItemRequest, final EnrollmentRecord2 enrollmentRecord, final SectionEnrollment sectionEnrollment) throws ExecutionException {
        final EnrollmentUpdateAction updateAction = new EnrollmentUpdateAction(this, catalogItemRequest, sectionEnrollment, enrollmentRecord);

        return this.contextManager
                .getTransactionRunner()
                .execute(updateAction,
                        Optional.ofNullable(this.connection),
                        ESignatureContext.of(this.transactionContext));
    }

    /**
     * Builds a {@link SortableCourse} record for the specified enrollment record, section enrollment and
     * reason and saves it as an administrative entry.
     *
     * @param connection       {@link Connection} to database
     * @param enrollmentRecord {@link EnrollmentRecord2}
     * @param sectionEnrollment {@link SectionEnrollment}
     * @param reason           The reason
     * @return The confirmation message
     * @throws TranscriptException if the entry could not be saved
     */
    private final String saveSection(Connection connection, EnrollmentRecord2 enrollmentRecord, SectionEnrollment sectionEnrollment, String reason) throws TranscriptException {

        // The record always carries ADMINISTRATIVE_ENTRY status, whatever the section's current
        // status is.
        final SortableCourse configuration = buildSectionRecord(enrollmentRecord, sectionEnrollment, reason);

        Boolean status = this.contextManager
                .getCourseConfig(ESignatureContext.of(this.transactionContext))
                .saveEntry(connection,
                        configuration,
                        sectionEnrollment.courseId,
                        sectionEnrollment.entryId,
                        sectionEnrollment.mode,
                        RequestOrigin.from(this.transactionContext),
                        this.administrative,
                        this.transactionContext,
                        TranscriptOptions.CATALOG_EDITOR);

        // A true result gives a localized confirmation, and false becomes a TranscriptException
        // with a localized message.
        if (status) {
            return this.resourceBundle.getString(decodeString(-32353, -11622));
        } else {
            throw new TranscriptException(this.resourceBundle.getString(decodeString(-32360, 20442)));
        }
    }

    /**
     * Removes the specified section for the specified enrollment record.
     *
     * @param conn             {@link Connection} to the database
     * @param enrollmentRecord The {@link EnrollmentRecord2}
     * @param sectionEnrollment      The {@link SectionEnrollment}
     * @param entry            The {@link AuditLog}
     * @return The confirmation message
     */
    private String removeSection(Connection conn, EnrollmentRecord2 enrollmentRecord, SectionEnrollment sectionEnrollment, AuditLog entry) {

        final ApprovalDao approvalDao = new ApprovalDao(conn, contextManager.getSessionCache());

        // In ROOT mode the section's related entries are removed along with its own entry; other
        // modes remove only the section's own entry.
        if (Module.ROOT.equals(sectionEnrollment.mode)) {
            List<String> enrollmentKeys = approvalDao.findRelatedKeys(sectionEnrollment.transcriptKey, enrollmentRecord.userKey);
            // The section's own key is appended to the returned list, so it is removed last, after
            // its related entries.
            enrollmentKeys.add(sectionEnrollment.transcriptKey);

            for (String enrollmentKey : enrollmentKeys) {
                TranscriptEntry3 approvalEntry = approvalDao.findEntry(enrollmentKey);
                approvalDao.removeEntry(approvalEntry, entry);
            }
        } else {
            TranscriptEntry3 approvalEntry = approvalDao.findEntry(sectionEnrollment.transcriptKey);
            approvalDao.removeEntry(approvalEntry, entry);
        }
        return this.resourceBundle.getString(decodeString(-32359, 17371));
    }

    /**
     * Creates a {@link SortableCourse} object for the specified enrollment record and section enrollment.
     *
     * @param enrollmentRecord The {@link EnrollmentRecord2}
     * @param sectionEnrollment      The {@link SectionEnrollment}
     * @param reason           The reason
     * @return The created {@link SortableCourse} object
     */
    private SortableCourse buildSectionRecord(EnrollmentRecord2 enrollmentRecord, SectionEnrollment sectionEnrollment, String reason) {
        // Only user key, transcript key, reason and status are set; no other fields are filled
        // here.
        final SortableCourse result = new SortableCourse();
        result.setUserKey(enrollmentRecord.userKey);
        result.setTranscriptKey(sectionEnrollment.transcriptKey);
        result.setReason(reason);
        result.setStatus(CourseStatus.ADMINISTRATIVE_ENTRY);
        return result;
    }

    /**
     * Loads the assigned user for the specified transaction
     *
     * @param tCtx {@link TransactionContext}
     * @return The {@link User}
     */
    private final User loadAssignedUser(final TransactionContext tCtx) {
        // Loads the administrator named by the logical domain, initializes it, then refreshes the
        // session cache on the same connection before returning.
        final User result = User.load(tCtx.getContextManager(), tCtx.getConnection(), tCtx.getLogicalDomain().getAdministratorKey());
        result.initialize(tCtx.getContextManager(), tCtx.getConnection());
        tCtx.getContextManager().getSessionCache().refresh(tCtx.getConnection());
        return result;
    }

    /**
     * Sends a notification about the specified edit request.
     *
     * @param admin      The {@link User} of the issuing administrator
     * @param user       The {@link User} of the recipient of the notification
     * @param reason     The reason for the edit
     */
    private final void sendNotification(User admin, User user, String reason) {
        // Sends to the single recipient, with subject and body localized to that user's locale.
        // The body pattern receives the recipient's formatted name and pid as argument 0, the
        // reason as argument 1, and the administrator text as argument 3.
        this.contextManager
                .getNotificationService()
                .send(this.connection,
                        this.logicalDomain.getNotificationSender(),
                        Collections.singletonList(user.getUserKey()),
                        Collections.emptyList(),
                        LocaleMessages.getString2(decodeString(-32358, -12763), user.getLocale()),
                        MessageFormat.format(LocaleMessages.getString2(decodeString(-32368, 31862), user.getLocale()),
                                this.contextManager.getNameFormatter().formatNameAndPid(user.getPerson()),
                                reason,
                                "",
                                BooleanText.formatUser(admin, this.contextManager.getNameFormatter())),
                        user.getLocale());
    }

    /**
     * Returns <code>true</code> if an enrollment in the item's course exists with one of the tracked statuses.
     *
     * @param sectionEnrollments {@link List} of {@link SectionEnrollment} object.
     * @param item               The {@link ChargeItem} object yielding the unique identifier of the course.
     * @return <code>true</code> if such an enrollment exists
     */
    private final boolean hasActiveEnrollment(List<SectionEnrollment> sectionEnrollments, ChargeItem item) {

        // Returns on the first enrollment in the item's course whose status is one of those
        // listed, including any completed or failed status; an empty list gives false.
        for (final SectionEnrollment sectionEnrollment : sectionEnrollments) {
            if (sectionEnrollment.courseId.equals(item.getCourseId())) {
                if (sectionEnrollment.status == CourseStatus.IN_PROCESS ||
                        sectionEnrollment.status == CourseStatus.WAITLISTED ||
                        sectionEnrollment.status == CourseStatus.NOT_STARTED ||
                        sectionEnrollment.status == CourseStatus.SHARED ||
                        sectionEnrollment.status == CourseStatus.PENDING_APPROVAL ||
                        sectionEnrollment.status == CourseStatus.ADMINISTRATIVE_ENTRY ||
                        CourseStatus.isCompleted(sectionEnrollment.status) ||
                        sectionEnrollment.status == CourseStatus.SELECT_SESSION_NEEDED ||
                        CourseStatus.isFailed(sectionEnrollment.status)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns <code>true</code> if a shared enrollment in the item's course exists whose transcript is cached.
     *
     * @param sectionEnrollments {@link List} of {@link SectionEnrollment} object
     * @param item               The {@link ChargeItem} object yielding the unique identifier of the course
     * @return <code>true</code> if such a shared enrollment exists
     */
    private boolean hasSharedEnrollment(List<SectionEnrollment> sectionEnrollments, ChargeItem item) {
        // True only for a SHARED enrollment whose transcript key is already in transcriptsByKey.
        // That map is filled by earlier plain OK enrollments of this instance, so the first
        // records processed cannot match on that basis.
        for (SectionEnrollment sectionEnrollment : sectionEnrollments) {
            if (sectionEnrollment.courseId.equals(item.getCourseId())) {
                if (sectionEnrollment.status == CourseStatus.SHARED) {
                    if (this.transcriptsByKey.containsKey(sectionEnrollment.transcriptKey)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stores the parent's child entries by key, skipping the entry whose key equals the parent key
     * itself.
     */
    private void cacheTranscripts(CourseModule2 courseModule, ApprovalDao approvalDao) {
        List<TranscriptEntry3> approvalEntries = approvalDao.findChildEntries(courseModule.getParentKey());

        for (TranscriptEntry3 transcriptEntry : approvalEntries) {
            if (!transcriptEntry.getKey().equals(courseModule.getParentKey())) {
                this.transcriptsByKey.put(transcriptEntry.getKey(), transcriptEntry);
            }
        }
    }

    // Accessors used by the callback classes of this package.
    static ContextManager contextManagerOf(Transcript transcript) {
        return transcript.contextManager;
    }

    static MessageBundle resourceBundleOf(Transcript transcript) {
        return transcript.resourceBundle;
    }

    /**
     * Lets a callback run applyCourseOutcome on the connection it passes in.
     */
    static String applyCourseOutcomeFor(Transcript transcript, CourseModule2 courseModule, EnrollmentRecord2 enrollmentRecord, Course course, Connection connection) throws TranscriptException {
        return transcript.applyCourseOutcome(courseModule, enrollmentRecord, course, connection);
    }

    static AuditLog auditLogOf(Transcript transcript) {
        return transcript.auditLog;
    }

    /**
     * Lets a callback remove a section on its own connection, writing to the audit log it
     * supplies.
     */
    static String removeSectionFor(Transcript transcript, Connection connection, EnrollmentRecord2 enrollmentRecord, SectionEnrollment sectionEnrollment, AuditLog entry) {
        return transcript.removeSection(connection, enrollmentRecord, sectionEnrollment, entry);
    }

    /**
     * Lets a callback save an administrative entry on its own connection.
     */
    static String saveSectionFor(Transcript transcript, Connection connection, EnrollmentRecord2 enrollmentRecord, SectionEnrollment sectionEnrollment, String reason) throws TranscriptException {
        return transcript.saveSection(connection, enrollmentRecord, sectionEnrollment, reason);
    }

    static String assignmentIdOf(Transcript transcript) {
        return transcript.assignmentId;
    }

    /**
     * Returns the text for one of the nine entries, decoding it on first request. The index comes
     * from code: -32355 is 0xFFFF819D, and XOR with 0xFFFF8198 leaves 5. Once a slot is cached,
     * later calls return it without using key.
     */
    private static String decodeString(int code, int key) {
        int index = (code ^ 0xffff8198) & 0xffff;
        if (null == decodeCache[index]) {
            char[] decoded = decodedStrings[index].toCharArray();

            int seed;
            // A fixed 256-entry table picks the seed from the low byte of the entry's first
            // character, with 255 falling to the default branch.
            switch (decoded[0] & 0xff) {
                case 0: seed = 103; break; case 1: seed = 138; break; case 2: seed = 98; break;
                case 3: seed = 4; break; case 4: seed = 177; break; case 5: seed = 228; break;
                case 6: seed = 93; break; case 7: seed = 223; break; case 8: seed = 100; break;
                case 9: seed = 32; break; case 10: seed = 110; break; case 11: seed = 122; break;
                case 12: seed = 75; break; case 13: seed = 162; break; case 14: seed = 55; break;
                case 15: seed = 68; break; case 16: seed = 123; break; case 17: seed = 129; break;
                case 18: seed = 186; break; case 19: seed = 45; break; case 20: seed = 227; break;
                case 21: seed = 161; break; case 22: seed = 24; break; case 23: seed = 187; break;
                case 24: seed = 27; break; case 25: seed = 145; break; case 26: seed = 17; break;
                case 27: seed = 149; break; case 28: seed = 124; break; case 29: seed = 89; break;
                case 30: seed = 185; break; case 31: seed = 116; break; case 32: seed = 215; break;
                case 33: seed = 20; break; case 34: seed = 51; break; case 35: seed = 22; break;
                case 36: seed = 109; break; case 37: seed = 142; break; case 38: seed = 224; break;
                case 39: seed = 87; break; case 40: seed = 85; break; case 41: seed = 182; break;
                case 42: seed = 126; break; case 43: seed = 199; break; case 44: seed = 86; break;
                case 45: seed = 40; break; case 46: seed = 118; break; case 47: seed = 242; break;
                case 48: seed = 38; break; case 49: seed = 16; break; case 50: seed = 169; break;
                case 51: seed = 63; break; case 52: seed = 158; break; case 53: seed = 33; break;
                case 54: seed = 102; break; case 55: seed = 96; break; case 56: seed = 190; break;
                case 57: seed = 70; break; case 58: seed = 36; break; case 59: seed = 194; break;
                case 60: seed = 205; break; case 61: seed = 254; break; case 62: seed = 67; break;
                case 63: seed = 101; break; case 64: seed = 137; break; case 65: seed = 104; break;
                case 66: seed = 135; break; case 67: seed = 73; break; case 68: seed = 184; break;
                case 69: seed = 77; break; case 70: seed = 121; break; case 71: seed = 1; break;
                case 72: seed = 134; break; case 73: seed = 163; break; case 74: seed = 10; break;
                case 75: seed = 204; break; case 76: seed = 91; break; case 77: seed = 19; break;
                case 78: seed = 229; break; case 79: seed = 119; break; case 80: seed = 99; break;
                case 81: seed = 105; break; case 82: seed = 79; break; case 83: seed = 28; break;
                case 84: seed = 52; break; case 85: seed = 251; break; case 86: seed = 76; break;
                case 87: seed = 213; break; case 88: seed = 197; break; case 89: seed = 37; break;
                case 90: seed = 26; break; case 91: seed = 15; break; case 92: seed = 218; break;
                case 93: seed = 65; break; case 94: seed = 84; break; case 95: seed = 127; break;
                case 96: seed = 241; break; case 97: seed = 113; break; case 98: seed = 49; break;
                case 99: seed = 157; break; case 100: seed = 39; break; case 101: seed = 107; break;
                case 102: seed = 210; break; case 103: seed = 255; break; case 104: seed = 132; break;
                case 105: seed = 2; break; case 106: seed = 29; break; case 107: seed = 74; break;
                case 108: seed = 48; break; case 109: seed = 111; break; case 110: seed = 176; break;
                case 111: seed = 146; break; case 112: seed = 115; break; case 113: seed = 81; break;
                case 114: seed = 243; break; case 115: seed = 125; break; case 116: seed = 133; break;
                case 117: seed = 141; break; case 118: seed = 72; break; case 119: seed = 192; break;
                case 120: seed = 207; break; case 121: seed = 78; break; case 122: seed = 250; break;
                case 123: seed = 7; break; case 124: seed = 69; break; case 125: seed = 175; break;
                case 126: seed = 0; break; case 127: seed = 180; break; case 128: seed = 214; break;
                case 129: seed = 31; break; case 130: seed = 108; break; case 131: seed = 112; break;
                case 132: seed = 220; break; case 133: seed = 95; break; case 134: seed = 88; break;
                case 135: seed = 61; break; case 136: seed = 147; break; case 137: seed = 128; break;
                case 138: seed = 60; break; case 139: seed = 167; break; case 140: seed = 230; break;
                case 141: seed = 237; break; case 142: seed = 6; break; case 143: seed = 139; break;
                case 144: seed = 201; break; case 145: seed = 53; break; case 146: seed = 203; break;
                case 147: seed = 154; break; case 148: seed = 47; break; case 149: seed = 92; break;
                case 150: seed = 46; break; case 151: seed = 83; break; case 152: seed = 18; break;
                case 153: seed = 164; break; case 154: seed = 56; break; case 155: seed = 238; break;
                case 156: seed = 225; break; case 157: seed = 25; break; case 158: seed = 248; break;
                case 159: seed = 232; break; case 160: seed = 196; break; case 161: seed = 5; break;
                case 162: seed = 212; break; case 163: seed = 178; break; case 164: seed = 239; break;
                case 165: seed = 35; break; case 166: seed = 41; break; case 167: seed = 94; break;
                case 168: seed = 253; break; case 169: seed = 181; break; case 170: seed = 156; break;
                case 171: seed = 172; break; case 172: seed = 97; break; case 173: seed = 150; break;
                case 174: seed = 235; break; case 175: seed = 198; break; case 176: seed = 247; break;
                case 177: seed = 155; break; case 178: seed = 59; break; case 179: seed = 62; break;
                case 180: seed = 64; break; case 181: seed = 54; break; case 182: seed = 21; break;
                case 183: seed = 246; break; case 184: seed = 165; break; case 185: seed = 209; break;
                case 186: seed = 160; break; case 187: seed = 168; break; case 188: seed = 71; break;
                case 189: seed = 11; break; case 190: seed = 80; break; case 191: seed = 42; break;
                case 192: seed = 208; break; case 193: seed = 219; break; case 194: seed = 200; break;
                case 195: seed = 234; break; case 196: seed = 233; break; case 197: seed = 249; break;
                case 198: seed = 216; break; case 199: seed = 153; break; case 200: seed = 8; break;
                case 201: seed = 151; break; case 202: seed = 30; break; case 203: seed = 3; break;
                case 204: seed = 117; break; case 205: seed = 170; break; case 206: seed = 244; break;
                case 207: seed = 195; break; case 208: seed = 23; break; case 209: seed = 159; break;
                case 210: seed = 43; break; case 211: seed = 245; break; case 212: seed = 240; break;
                case 213: seed = 66; break; case 214: seed = 143; break; case 215: seed = 188; break;
                case 216: seed = 13; break; case 217: seed = 114; break; case 218: seed = 171; break;
                case 219: seed = 120; break; case 220: seed = 231; break; case 221: seed = 131; break;
                case 222: seed = 191; break; case 223: seed = 148; break; case 224: seed = 206; break;
                case 225: seed = 44; break; case 226: seed = 34; break; case 227: seed = 166; break;
                case 228: seed = 252; break; case 229: seed = 152; break; case 230: seed = 173; break;
                case 231: seed = 58; break; case 232: seed = 183; break; case 233: seed = 174; break;
                case 234: seed = 217; break; case 235: seed = 236; break; case 236: seed = 189; break;
                case 237: seed = 90; break; case 238: seed = 136; break; case 239: seed = 202; break;
                case 240: seed = 144; break; case 241: seed = 9; break; case 242: seed = 221; break;
                case 243: seed = 12; break; case 244: seed = 82; break; case 245: seed = 50; break;
                case 246: seed = 140; break; case 247: seed = 193; break; case 248: seed = 57; break;
                case 249: seed = 106; break; case 250: seed = 130; break; case 251: seed = 226; break;
                case 252: seed = 14; break; case 253: seed = 179; break; case 254: seed = 211; break;
                default: seed = 222; break;
            }

            // Both offsets subtract the seed from one byte of key and wrap below zero, for example
            // 16 minus 32 gives -16, which becomes 240.
            int offsetA = (key & 0xff) - seed;
            if (offsetA < 0) {
                offsetA += 0x100;
            }
            int offsetB = ((key & 0xffff) >>> 8) - seed;
            if (offsetB < 0) {
                offsetB += 0x100;
            }
            // Even positions use offsetA and odd positions use offsetB. After each character its
            // offset is rotated right by three bits within a byte and XOR-ed with the character
            // just decoded, so every result depends on the earlier ones in its lane.
            for (int n = 0; n < decoded.length; n++) {
                if (n % 2 == 0) {
                    decoded[n] ^= offsetA;
                    offsetA = 0xff & ((offsetA >>> 3 | offsetA << 5) ^ decoded[n]);
                } else {
                    decoded[n] ^= offsetB;
                    offsetB = 0xff & ((offsetB >>> 3 | offsetB << 5) ^ decoded[n]);
                }
            }
            // The decoded text is interned and stored, so each index is decoded at most once.
            decodeCache[index] = new String(decoded).intern();
        }
        return decodeCache[index];
    }
}
