/*
 * Runs one program enrollment pass for a course and term. It loads the program's course items and
 * catalog sections, works out for each section which enrollment items to deactivate, update,
 * enroll or report as a shared transcript, and runs each action through the context's transaction
 * runner, giving one EnrollmentResult per section. The learners' equivalent catalog courses are
 * computed once up front and attached to every assignment record and transcript notification. The
 * transcriptsByKey map is filled when an assignment outcome is SKIP and is read by later
 * shared-item checks, so within one instance the results can depend on section order. String
 * constants come from decode, which decodes entries of a static table built at class load and
 * caches them.
 */
package com.lorlator.appl.enrollment;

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
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.catalog.equivalency.CatalogCourse;
import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.AssignmentRecord;
import com.lorlator.appl.course.AssignmentRenderer;
import com.lorlator.appl.course.AssignmentStatus;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentRule;
import com.lorlator.appl.course.EntryRecord;
import com.lorlator.appl.equivalency.rules.EquivalenceIndex;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptRole;
import com.lorlator.appl.transcript.TranscriptSubject;
import com.lorlator.appl.user.User;
import com.lorlator.appl.workflow.ApprovalWorkflow;
import com.lorlator.audit.AuditLogger;
import com.lorlator.audit.AuthSessionFactory;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.equivalency.CatalogDao;
import com.lorlator.dao.appl.course.CourseItemDao2;
import com.lorlator.dao.binders.CourseLabel;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.policy.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.catalog.ProgressWriter;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EnrollmentContextFactory;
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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Helper class to process enrollment
 */
public final class EnrollmentProcessor {

    /**
     * Source of the user, course, message and transaction managers. It is assigned first in the
     * constructor because the audit logger built next depends on it.
     */
    private final ContextManager contextManager;
    /**
     * Audit logger created from the context manager. It is passed to the transcript notifications
     * sent for each section.
     */
    private final AuditLogger messages;
    /**
     * User named by the logical domain's admin id, with roles loaded. It is named as the assigning
     * user in learner notifications.
     */
    private final User assignmentUser;
    private final Connection connection;
    /**
     * Assignment id taken from the transaction context. It is stamped on every AssignmentRecord
     * built in enroll.
     */
    private final String assignmentId;
    private final MessageBundle bundle;
    private final CalendarFactory calendarFactory;
    private final TimeZone timeZone;
    /**
     * Supplies the sender id for learner notifications. The same object also gives the admin id
     * used to load assignmentUser.
     */
    private final ApprovalWorkflow logicalDomain;
    /**
     * Administrator flag of the context's assignment. It is passed unchanged to every enroll call
     * made for administrative entries.
     */
    private final boolean adminFlag;
    /**
     * Transcripts linked to an assignment whose outcome was SKIP, keyed by transcript id and
     * excluding the record's own transcript. hasSharedItem reads this map. It is never cleared, so
     * entries collected for earlier sections stay visible to later sections and later enroll calls
     * on the same instance.
     */
    private final Map<String, TranscriptEntry3> transcriptsByKey = Maps.newHashMap();
    private final TransactionContext transactionContext;
    /**
     * Encoded string table filled once by the static initializer and indexed by decode. It holds
     * nine entries.
     */
    private static final String[] strings;
    /**
     * Per-index cache of decoded strings, the same length as strings. Each slot is filled on first
     * use of that index.
     */
    private static final String[] decodeCache;

    /**
     * Captures everything from the transaction context once, so the enroll pass works against one
     * connection, bundle, time zone and calendar factory. The context must carry an assignment id
     * and an assignment: the first is read through get() and the second is dereferenced after
     * orNull().
     */
    public EnrollmentProcessor(TransactionContext transactionContext) {
        this.transactionContext = transactionContext;
        this.contextManager = transactionContext.getContextManager();
        this.messages = AuthSessionFactory.create(contextManager, decode(30905, 13352));
        // loadAssignmentUser reads the connection and context manager through the context itself,
        // because the connection field is not assigned until the next line. It also refreshes the
        // domain cache on every construction.
        this.assignmentUser = loadAssignmentUser(transactionContext);
        this.connection = transactionContext.getConnection();
        this.assignmentId = transactionContext.assignmentId().get();
        this.bundle = transactionContext.getBundle();
        this.timeZone = transactionContext.timeZone();
        this.calendarFactory = transactionContext.calendarFactory();
        this.logicalDomain = transactionContext.getLogicalDomain();
        this.adminFlag = transactionContext.assignment().orNull().isAdministrator();
    }

    /**
     * Processes every catalog section of the requested course and term and returns one result per
     * section, in section order. Items of a section are handled one by one. A failing item is
     * recorded as FAIL and does not stop the section or the run. A SQLException from the lookups,
     * or an unknown item action, ends the whole call.
     */
    public final List<EnrollmentResult> enroll(final EnrollmentRequest request) throws SQLException {
        final List<EnrollmentResult> enrollmentResults = new ArrayList<>();
        // Program items for the course and term. resolveItems compares each section against this
        // list.
        final List<CourseItem> items = CourseItemDao2.findItems(this.connection, request.key.courseId, request.key.termId);
        // Sections to process. Their count is the denominator for progress output.
        final List<CatalogSection> sections = ItemMatcher.findSections(this.connection, request.key.courseId,
                request.key.termId);
        // Filters whose enrollments are audited once all sections are processed
        final Set<CourseFilter> filtersToAudit = new HashSet<>();

        int index = 0;

        // Progress starts at 0 of n before any lookup. It is then rewritten every 50 sections and
        // after the last one.
        final PrintWriter out = this.transactionContext.getWriter();
        ProgressWriter.write(out, ProgressWriter.format(this.bundle, index, sections.size()));

        // pids of the learners in the sections
        final ImmutableList<String> pids = FluentIterable.from(sections).transform(section -> section.pid).toList();
        final Map<String, User> personsById = this.contextManager.getUserManager().loadUsers(this.connection, pids);
        // Built once for all learners, so the equivalency rules are loaded a single time per call
        // instead of once per section.
        final Multimap<String, CatalogCourse> equivalenciesByUserId = buildCourseMultimap(request, pids);

        // One DAO is shared by the whole loop and is used only for the per-section transcript
        // notifications.
        final TranscriptDao2 tdao = new TranscriptDao2(this.connection, this.contextManager.getDomainCache());
        for (final CatalogSection section : sections) {
            // The result code each item starts from. Only a caught ExecutionException changes an
            // item to FAIL.
            final ResultCode resultCode = ResultCode.OK;
            final EnrollmentResult enrollmentResult = new EnrollmentResult();
            enrollmentResult.setAction(ResultAction.UPDATE);
            enrollmentResult.setSection(section);

            // Set by any item whose branch completes, and before the call in the update and shared
            // branches. It decides whether the section's transcript notification is sent after all
            // items.
            boolean sendTranscriptNoTification = false;
            // Resolves the actions for this section's existing and new items. An empty array means
            // the section is reported as OK with a fixed message and nothing runs.
            final EnrollmentItem[] enrollmentItems = resolveItems(this.connection, section.id, items);
            final User person = personsById.get(section.pid);
            // Learners without permitted equivalencies get an empty collection from the multimap,
            // not null, so the records and notifications always receive a collection.
            final Collection<CatalogCourse> courses = equivalenciesByUserId.get(person.getId());

            if (enrollmentItems.length > 0) {
                for (final EnrollmentItem item : enrollmentItems) {
                    final Course course = this.contextManager.getCourseManager().findCourse(this.connection,
                            item.courseId);
                    final CourseLabel label = course.getLabel(person, item.filterId, this.connection);
                    // One record per item carries learner, course, filter, label and assignment
                    // id. Its status is preset to PROGRAM_UPDATE, and runCourseAction may override
                    // it for admin-setup sections.
                    final AssignmentRecord record = new AssignmentRecord(person, course, item.filterId, label,
                            this.contextManager.getAssignmentSettings(), this.assignmentId);
                    record.setStatus(AssignmentStatus.PROGRAM_UPDATE);
                    record.setCourseId(request.key.courseId);
                    record.setTermId(request.key.termId);
                    record.setEquivalentCourses(courses);

                    String responseMessage;
                    ResultCode newResultCode = resultCode;

                    try {
                        // The action was fixed by resolveItems. Enroll and deactivate use the
                        // assignment record, update uses the section's administrative entry, and
                        // shared only reports a message.
                        switch (item.action) {

                        case ACTION_ENROLL:
                            // Runs in its own transaction. The notification flag is set only after
                            // this returns, so a failed enrollment on its own does not trigger the
                            // section's transcript notification.
                            responseMessage = runItemAction(record, item);
                            sendTranscriptNoTification = true;

                            // HOME items have no filter. For other items the filter goes into a
                            // set, so a filter used by several learners is audited only once after
                            // the loop.
                            if (course.getItemType() != NavItem.HOME) {
                                final CourseFilter filter = (CourseFilter) course.getFilters().get(item.filterId);
                                filtersToAudit.add(filter);
                            }
                            break;

                        case ACTION_UPDATE:
                            // Here the flag is set before the transactional call, so the
                            // notification is sent even if the update fails.
                            sendTranscriptNoTification = true;
                            responseMessage = runEnrollmentAction(request, section, item);
                            break;
                        case ACTION_MARK_AS_DEACTIVATED:
                            // Deactivation runs the full assignment path of runCourseAction inside
                            // a transaction.
                            responseMessage = runAdminAction(record, section, course);
                            sendTranscriptNoTification = true;
                            break;

                        case ACTION_REPORT_SHARED_TRANSCRIPT:
                            // Nothing is written for a shared transcript; only a localized message
                            // is recorded, but the notification still goes out.
                            sendTranscriptNoTification = true;
                            responseMessage = this.bundle.getString(decode(30904, -1251));
                            break;
                        default:
                            // A RuntimeException is not caught by the ExecutionException handler
                            // below, so an unknown action aborts the whole enroll call, not just
                            // this item.
                            throw new RuntimeException(decode(30899, 4244) + item.action);
                        }
                    } catch (final ExecutionException e) {
                        responseMessage = e.getCause().getMessage();
                        newResultCode = ResultCode.FAIL;
                    }

                    enrollmentResult.addItemResult(new ItemResult(item, responseMessage, newResultCode,
                            course.getTitle()));
                }

                // Sent once per section after all items, whatever each item's result was. The
                // request's message is the free text of the notification.
                if (request.notify) {
                    sendNotification(this.assignmentUser, person, request.message);
                }

            } else {
                enrollmentResult.setResultCode(ResultCode.OK);
                enrollmentResult.setMessage(decode(30908, -11301));
            }

            // One transcript notification per section, naming the learner's equivalent courses, as
            // catalog editor. It is skipped for sections with no items.
            if (sendTranscriptNoTification) {
                tdao.sendNotifications(section.id, this.contextManager, this.messages, person, courses,
                        TranscriptRole.CATALOG_EDITOR, null);
            }

            enrollmentResults.add(enrollmentResult);
            index += 1;
            // Limits progress output. For 120 sections it is written at 50, 100 and 120. For 30
            // sections it is written only at 30, after the initial 0.
            if (index % 50 == 0 || index == sections.size()) {
                ProgressWriter.write(out, ProgressWriter.format(this.bundle, index, sections.size()));
            }
        }

        // Filters are audited only after every section is processed, under one shared e-signature,
        // with a fresh ActionOutcome for each filter.
        if (!filtersToAudit.isEmpty()) {
            final ESignature signature = ESignature.create(this.transactionContext);

            for (final CourseFilter filter : filtersToAudit) {
                final ActionOutcome filterAuditActionOutcome = this.contextManager.getActionOutcome(signature);
                filter.audit(this.connection, filterAuditActionOutcome);
            }
        }

        return enrollmentResults;
    }

    /**
     * Create a multimap that links learner ids to the catalog courses they are equivalent for.
     *
     * @param request request for enrollment
     * @param pids    pids of learners to enroll
     * @return map of learner ids to corresponding courses
     */
    private Multimap<String, CatalogCourse> buildCourseMultimap(final EnrollmentRequest request,
            final ImmutableList<String> pids) {
        // With no learners the catalog and equivalency lookups are skipped entirely.
        if (pids.isEmpty()) {
            return ImmutableMultimap.of();
        }

        final CatalogDao catalogDao = new CatalogDao(this.contextManager, this.connection);
        // With no catalog items there is nothing to be equivalent to, so an empty map is returned.
        final ListMultimap catalogItemByCourseId = catalogDao.findItemsByCourse();
        if (catalogItemByCourseId.isEmpty()) {
            return ImmutableMultimap.of();
        }

        final Map<String, CatalogCourse> catalogCourseById = CatalogCourse.mapById(catalogItemByCourseId);
        // The index is loaded only for the requested course. getTargets then gives the catalog
        // targets that the permission lookup checks each learner against.
        final EquivalenceIndex equivalenceIndex = new EquivalenceIndex(this.contextManager, this.connection,
                catalogCourseById, catalogItemByCourseId, HashMultimap.create());
        equivalenceIndex.load(Collections.singletonList(request.key.courseId));
        final PermittedObjectPool pool = new PermittedObjectPool(this.contextManager, this.connection, null);
        // Gives, for each learner pid, the target course ids that learner is permitted under the
        // equivalency rules. Learners with none get no entry.
        final Multimap<String, String> coursesByUserIds = pool.findPermitted(ObjectType.PERSON_EQUIVALENCY_RULE_TARGET,
                pids, equivalenceIndex.getTargets());
        // Multimaps.transformValues returns a lazy view, so ids are mapped to CatalogCourse
        // objects each time values are read in enroll. Functions.forMap throws
        // IllegalArgumentException for an id missing from catalogCourseById, and that would happen
        // at read time, not here.
        return Multimaps.transformValues(coursesByUserIds, Functions.forMap(catalogCourseById));
    }

    /**
     * Helper method to resolve the enrollment items of a section.
     * <ol>
     * <li>An existing item whose course is no longer in the program and which is still active (in process, not
     * started, waitlisted, shared, pending approval or awaiting a session) is marked as deactivated.</li>
     * <li>An existing administrative entry is updated.</li>
     * <li>An active program item that passes its enrollment rule is enrolled, or reported as shared transcript, unless
     * a conflicting item exists.</li>
     * </ol>
     *
     * @param connection connection to database
     * @param catalogId  catalog id to look for
     * @param items      catalog items from current catalog
     * @return list of enrollment items with updated actions
     * @throws SQLException if error with the database
     */
    private EnrollmentItem[] resolveItems(final Connection connection, final String catalogId,
            final List<CourseItem> items) throws SQLException {
        final List<EnrollmentItem> enrollmentItems = new ArrayList<>();
        // Items already recorded for this section. They are the input of both the
        // deactivate/update pass and the shared and conflict checks for new items.
        final List<EnrollmentItem> existing = ItemMatcher.findEnrollmentItems(connection, catalogId);
        // Linear scan of the program items for each existing item. found means the course is still
        // in the program.
        for (final EnrollmentItem eitem : existing) {
            boolean found = false;
            for (final CourseItem item : items) {
                if (eitem.courseId.equals(item.getCourseId())) {
                    found = true;
                    break;
                }
            }

            // dropped from the program while still active: deactivate; administrative entries: update
            if (!found && (eitem.status == CourseStatus.IN_PROCESS
                    || eitem.status == CourseStatus.NOT_STARTED
                    || eitem.status == CourseStatus.WAITLISTED
                    || eitem.status == CourseStatus.SHARED
                    || eitem.status == CourseStatus.SELECT_SESSION_NEEDED
                    || eitem.status == CourseStatus.PENDING_APPROVAL)) {
                // Existing items keep their transcript id and status; only the action changes, so
                // enroll can run the deactivation against the existing assignment.
                eitem.action = ActionType.ACTION_MARK_AS_DEACTIVATED;
                enrollmentItems.add(eitem);
            } else if (eitem.status == CourseStatus.ADMINISTRATIVE_ENTRY) {
                eitem.action = ActionType.ACTION_UPDATE;
                enrollmentItems.add(eitem);
            }
        }
        // Add new items
        for (final CourseItem item : items) {
            // Only auto-enroll program items can create new enrollment items.
            if (!item.isAutoEnroll()) {
                continue;
            }

            ActionType action = null;
            // The shared check must come before the conflict check. SHARED is also a conflicting
            // status, so reversing them would skip every shared item instead of reporting it. A
            // SHARED item whose transcript was never cached falls through to the conflict check
            // and is skipped.
            if (hasSharedItem(existing, item)) {
                action = ActionType.ACTION_REPORT_SHARED_TRANSCRIPT;
            } else if (hasConflictingItem(existing, item)) {
                continue;
            } else {
                action = ActionType.ACTION_ENROLL;
            }

            // The rule is evaluated for every candidate, including shared reports. A candidate
            // that fails its rule is dropped without any result entry.
            final EnrollmentRule currentRule = item.getEnrollmentRule();
            final TranscriptSubject student = new TranscriptSubject(item.getPriority(),
                    this.contextManager.getRuleContext());
            // Looks up the transcript stored under the section id, using a new DAO for each item.
            // Its completion date is one of the inputs to the rule check.
            final TranscriptEntry3 certTranscript = new TranscriptDao2(connection).find(catalogId);
            if (currentRule.isSatisfied(student, item.getPriority(), certTranscript.getCompletionDate(),
                    this.contextManager.getRuleContext())) {
                // New items have an empty transcript id and start as NOT_STARTED, with the action
                // chosen above.
                final EnrollmentItem eitem = new EnrollmentItem("", item.getCourseId(), item.getFilterId(),
                        item.getItemType(), CourseStatus.NOT_STARTED, action);
                enrollmentItems.add(eitem);
            }
        }
        // The returned array lists deactivations and updates first, in existing-item order, then
        // new items in program order.
        final EnrollmentItem[] itemArray = new EnrollmentItem[enrollmentItems.size()];
        return enrollmentItems.toArray(itemArray);
    }

    /**
     * Assigns the record inside one transaction and returns the rendered message. The e-signature
     * is created once and used both to start the runner and for the assignment inside it.
     */
    private final String runItemAction(final AssignmentRecord record, final EnrollmentItem item)
            throws ExecutionException {
        final ESignature esignature = ESignature.create(this.transactionContext);
        return this.contextManager.getTransactionRunner().run(
                new Callable<String>() {

                    @Override
                    public String call() throws Exception {
                        // The outcome of the assignment feeds the renderer, which turns it into
                        // the localized message stored in the item result.
                        final ActionOutcome approvalState = contextManager.getActionOutcome(esignature)
                                .assign(connection, record);
                        return new AssignmentRenderer(record).render(connection, bundle, approvalState,
                                calendarFactory, timeZone);
                    }
                }, Optional.ofNullable(this.connection), esignature);
    }

    /**
     * Runs runCourseAction inside a transaction with a fresh e-signature. enroll reports an
     * ExecutionException from the runner as a failed item.
     */
    private String runAdminAction(final AssignmentRecord record, final CatalogSection section, final Course course)
            throws ExecutionException {
        return this.contextManager.getTransactionRunner().run(
                new Callable<String>() {

                    @Override
                    public String call() throws Exception {
                        return runCourseAction(record, section, course, connection);
                    }
                }, Optional.ofNullable(this.connection), ESignature.create(this.transactionContext));
    }

    /**
     * Marks the record as a program enrollment for the section, assigns it, and turns the outcome
     * into a message or an exception. A Guard carries the rendered message of any outcome other
     * than SKIP, EXCEPTION_ITEM or COMPLETE.
     */
    private String runCourseAction(final AssignmentRecord record, final CatalogSection section, final Course course,
            final Connection cn) throws Guard {

        record.setProgramEnrollment(true);
        record.setSectionId(section.id);
        record.setTransactionContext(this.transactionContext);

        // Only non-HOME items have a filter to consult for the prompt mode.
        if (!NavItem.HOME.equals(record.getItemType())) {
            final CourseFilter filter = (CourseFilter) course.getFilters().get(record.getFilterId());
            // Invitation-mode filters make the assignment pre-approved.
            if (PromptMode.INVITATION.equals(filter.getPromptMode())) {
                record.setPreApproved(true);
            }
        }

        // Checked after the invitation rule, so an admin-setup section is always pre-approved,
        // gets ADMINISTRATOR_SETUP status and does not notify the learner, whatever the filter
        // says.
        if (section.adminSetup) {
            record.setStatus(AssignmentStatus.ADMINISTRATOR_SETUP);
            record.setPreApproved(true);
            record.setNotifyLearner(false);
        }

        final ESignature esignature = ESignature.create(this.transactionContext);
        final ActionOutcome approvalState = this.contextManager.getActionOutcome(esignature).assign(cn, record);
        final AssignmentRenderer renderer = new AssignmentRenderer(record);
        // The message is rendered before the outcome is checked, so it is available both for the
        // return value and for the Guard.
        final String message = renderer.render(cn, this.bundle, approvalState, this.calendarFactory, this.timeZone);

        // SKIP also records the record's linked transcripts, which later makes hasSharedItem
        // report matching SHARED items. EXCEPTION_ITEM and COMPLETE just return the message.
        switch (approvalState) {
            case SKIP:
                cacheTranscripts(record, new TranscriptDao2(cn, this.contextManager.getDomainCache()));
                return message;
            case EXCEPTION_ITEM:
            case COMPLETE:
                return message;
            default:
                throw new Guard(message);
        }
    }

    /**
     * Runs enrollInSection in a transaction with a fresh e-signature. The request's message is
     * stored as the entry notes.
     */
    private final String runEnrollmentAction(final EnrollmentRequest request, final CatalogSection section,
            final EnrollmentItem item) throws ExecutionException {
        return this.contextManager.getTransactionRunner().run(
                new Callable<String>() {

                    @Override
                    public String call() throws Exception {
                        return enrollInSection(connection, section, item, request.message);
                    }
                }, Optional.ofNullable(this.connection), ESignature.create(this.transactionContext));
    }

    /**
     * Enrolls the section's learner through an administrative entry built from the existing item's
     * transcript id. A false result from enroll becomes a Guard carrying a localized failure
     * message.
     */
    private final String enrollInSection(final Connection cn, final CatalogSection section, final EnrollmentItem item,
            final String notes) throws Guard {

        final EntryRecord entry = buildEntryRecord(section, item, notes);

        final ActionOutcome actionedOutcome = this.contextManager.getActionOutcome(
                ESignature.create(this.transactionContext));
        // The flag from the constructor and the catalog editor role go along with the item's
        // course, filter and item type.
        final Boolean result = actionedOutcome.enroll(cn, entry, item.courseId, item.filterId, item.itemType,
                EnrollmentContextFactory.create(this.transactionContext), this.adminFlag, this.transactionContext,
                TranscriptRole.CATALOG_EDITOR);
        if (!result) {
            throw new Guard(this.bundle.getString(decode(30911, -10559)));
        }

        return this.bundle.getString(decode(30910, 19385));
    }

    /**
     * Expire the transcript of the given item. For home items, the related transcripts of the learner are expired as
     * well.
     *
     * @param cn       connection class
     * @param section  catalog section
     * @param item     enrollment item
     * @param messages audit logger for the changes
     * @return message for the result
     */
    private String notifyUsers(final Connection cn, final CatalogSection section, final EnrollmentItem item,
            final AuditLogger messages) {
        final TranscriptDao2 tdao = new TranscriptDao2(cn, this.contextManager.getDomainCache());
        if (item.itemType == NavItem.HOME) {

            final List<String> sections = tdao.findRelatedIds(item.transcriptId, section.pid);
            sections.add(item.transcriptId);
            for (final String section_id : sections) {
                TranscriptEntry3 entry = tdao.find(section_id);
                tdao.expire(entry, messages);
            }
        } else {
            final TranscriptEntry3 entry = tdao.find(item.transcriptId);
            tdao.expire(entry, messages);
        }

        return this.bundle.getString(decode(30906, -10145));
    }

    /**
     * Always uses ADMINISTRATIVE_ENTRY status. On a later run resolveItems sees that status and
     * chooses ACTION_UPDATE for the item again.
     */
    private EntryRecord buildEntryRecord(final CatalogSection section, final EnrollmentItem item, final String notes) {
        final EntryRecord entry = new EntryRecord();
        entry.setPid(section.pid);
        entry.setTranscriptId(item.transcriptId);
        entry.setNotes(notes);
        entry.setStatus(CourseStatus.ADMINISTRATIVE_ENTRY);
        return entry;
    }

    /**
     * Load the assignment user. This involves
     * <ol>
     * <li>loading the user of the logical domain,</li>
     * <li>loading the roles of the user from the database,</li>
     * <li>refreshing the domain cache of the context manager.</li>
     * </ol>
     *
     * @param tc transaction context
     * @return assignment user
     */
    private final User loadAssignmentUser(final TransactionContext tc) {
        final User user = User.load(tc.getContextManager(), tc.getConnection(),
                tc.getLogicalDomain().getAdminId());
        user.loadRoles(tc.getContextManager(), tc.getConnection());
        tc.getContextManager().getDomainCache().refresh(tc.getConnection());
        return user;
    }

    /**
     * Sends one localized message from the logical domain's sender to the learner alone, with an
     * empty second recipient list. Subject and body use the learner's locale. The body pattern
     * gets, in order, the learner's name and pid, the request message, an empty string and the
     * assigning user's formatted name.
     */
    private final void sendNotification(final User assignUser, final User siteUser, final String message) {
        this.contextManager.getMessageService().send(this.connection, this.logicalDomain.getSenderId(),
                Collections.singletonList(siteUser.getId()), Collections.emptyList(),
                LocaleMessages.getString2(decode(30909, -21029), siteUser.getLocale()),
                MessageFormat.format(LocaleMessages.getString2(decode(30907, -20841), siteUser.getLocale()),
                        this.contextManager.getNameFormatter().formatNameAndPid(siteUser.getProfile()),
                        message, "", BooleanStrings.formatName(assignUser, this.contextManager.getNameFormatter())),
                siteUser.getLocale());
    }

    /**
     * Check if the existing items hold an item for the same course that is still active, an administrative entry,
     * shared, or in one of the finished states.
     *
     * @param existing existing enrollment items
     * @param item     program item
     * @return true if such an item exists
     */
    private final boolean hasConflictingItem(final List<EnrollmentItem> existing, final CourseItem item) {
        for (final EnrollmentItem eitem : existing) {
            if (eitem.courseId.equals(item.getCourseId())) {
                if (eitem.status == CourseStatus.IN_PROCESS
                        || eitem.status == CourseStatus.WAITLISTED
                        || eitem.status == CourseStatus.NOT_STARTED
                        || eitem.status == CourseStatus.SHARED
                        || eitem.status == CourseStatus.PENDING_APPROVAL
                        || eitem.status == CourseStatus.ADMINISTRATIVE_ENTRY
                        || CourseStatus.isCompleted(eitem.status)
                        || eitem.status == CourseStatus.SELECT_SESSION_NEEDED
                        || CourseStatus.isWithdrawn(eitem.status)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only for an existing SHARED item of the same course whose transcript id was cached by
     * cacheTranscripts after an earlier SKIP outcome in this instance.
     */
    private boolean hasSharedItem(final List<EnrollmentItem> list, final CourseItem item) {
        for (final EnrollmentItem eitem : list) {
            if (eitem.courseId.equals(item.getCourseId()) && eitem.status == CourseStatus.SHARED) {
                if (this.transcriptsByKey.containsKey(eitem.transcriptId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Caches the transcripts linked to the record's transcript, leaving out the record's own
     * transcript. A later entry with the same id replaces the earlier one.
     */
    private void cacheTranscripts(final AssignmentRecord record, final TranscriptDao2 tdao) {
        final List<TranscriptEntry3> entries = tdao.findLinkedTranscripts(record.getTranscriptId());
        for (final TranscriptEntry3 entry : entries) {
            if (!entry.getId().equals(record.getTranscriptId())) {
                this.transcriptsByKey.put(entry.getId(), entry);
            }
        }
    }

    // Decodes the string constant with the given id and caches it
    private static String decode(final int id, final int key) {
        // Maps the id to a table slot by XOR with a fixed mask, keeping 16 bits. For example, id
        // 30905 gives slot 2. Each id used here must land inside the nine-entry table.
        final int index = (id ^ 0x78bb) & '\uffff';
        // A cached slot is returned directly, so each string is decoded at most once per slot.
        if (EnrollmentProcessor.decodeCache[index] != null) {
            return EnrollmentProcessor.decodeCache[index];
        }

        // Works on a copy of the table entry, leaving the static table unchanged.
        final char[] chars = EnrollmentProcessor.strings[index].toCharArray();
        // The low byte of the first encoded char picks the seed from the fixed table below. Only
        // the value 255 has no case and keeps this default.
        int seed = 135;
        switch (chars[0] & 255) {
            case 0:
                seed = 86;
                break;
            case 1:
                seed = 224;
                break;
            case 2:
                seed = 183;
                break;
            case 3:
                seed = 40;
                break;
            case 4:
                seed = 136;
                break;
            case 5:
                seed = 71;
                break;
            case 6:
                seed = 102;
                break;
            case 7:
                seed = 241;
                break;
            case 8:
                seed = 7;
                break;
            case 9:
                seed = 235;
                break;
            case 10:
                seed = 99;
                break;
            case 11:
                seed = 115;
                break;
            case 12:
                seed = 248;
                break;
            case 13:
                seed = 53;
                break;
            case 14:
                seed = 125;
                break;
            case 15:
                seed = 195;
                break;
            case 16:
                seed = 165;
                break;
            case 17:
                seed = 43;
                break;
            case 18:
                seed = 17;
                break;
            case 19:
                seed = 100;
                break;
            case 20:
                seed = 231;
                break;
            case 21:
                seed = 113;
                break;
            case 22:
                seed = 255;
                break;
            case 23:
                seed = 220;
                break;
            case 24:
                seed = 168;
                break;
            case 25:
                seed = 47;
                break;
            case 26:
                seed = 190;
                break;
            case 27:
                seed = 161;
                break;
            case 28:
                seed = 210;
                break;
            case 29:
                seed = 129;
                break;
            case 30:
                seed = 137;
                break;
            case 31:
                seed = 174;
                break;
            case 32:
                seed = 171;
                break;
            case 33:
                seed = 200;
                break;
            case 34:
                seed = 36;
                break;
            case 35:
                seed = 81;
                break;
            case 36:
                seed = 179;
                break;
            case 37:
                seed = 39;
                break;
            case 38:
                seed = 10;
                break;
            case 39:
                seed = 180;
                break;
            case 40:
                seed = 249;
                break;
            case 41:
                seed = 46;
                break;
            case 42:
                seed = 50;
                break;
            case 43:
                seed = 74;
                break;
            case 44:
                seed = 91;
                break;
            case 45:
                seed = 157;
                break;
            case 46:
                seed = 118;
                break;
            case 47:
                seed = 6;
                break;
            case 48:
                seed = 193;
                break;
            case 49:
                seed = 31;
                break;
            case 50:
                seed = 217;
                break;
            case 51:
                seed = 73;
                break;
            case 52:
                seed = 199;
                break;
            case 53:
                seed = 192;
                break;
            case 54:
                seed = 245;
                break;
            case 55:
                seed = 75;
                break;
            case 56:
                seed = 221;
                break;
            case 57:
                seed = 9;
                break;
            case 58:
                seed = 123;
                break;
            case 59:
                seed = 159;
                break;
            case 60:
                seed = 247;
                break;
            case 61:
                seed = 252;
                break;
            case 62:
                seed = 169;
                break;
            case 63:
                seed = 181;
                break;
            case 64:
                seed = 238;
                break;
            case 65:
                seed = 144;
                break;
            case 66:
                seed = 25;
                break;
            case 67:
                seed = 94;
                break;
            case 68:
                seed = 229;
                break;
            case 69:
                seed = 164;
                break;
            case 70:
                seed = 148;
                break;
            case 71:
                seed = 12;
                break;
            case 72:
                seed = 134;
                break;
            case 73:
                seed = 225;
                break;
            case 74:
                seed = 21;
                break;
            case 75:
                seed = 13;
                break;
            case 76:
                seed = 33;
                break;
            case 77:
                seed = 236;
                break;
            case 78:
                seed = 166;
                break;
            case 79:
                seed = 132;
                break;
            case 80:
                seed = 28;
                break;
            case 81:
                seed = 158;
                break;
            case 82:
                seed = 143;
                break;
            case 83:
                seed = 38;
                break;
            case 84:
                seed = 57;
                break;
            case 85:
                seed = 55;
                break;
            case 86:
                seed = 93;
                break;
            case 87:
                seed = 154;
                break;
            case 88:
                seed = 242;
                break;
            case 89:
                seed = 237;
                break;
            case 90:
                seed = 208;
                break;
            case 91:
                seed = 116;
                break;
            case 92:
                seed = 223;
                break;
            case 93:
                seed = 101;
                break;
            case 94:
                seed = 26;
                break;
            case 95:
                seed = 162;
                break;
            case 96:
                seed = 2;
                break;
            case 97:
                seed = 139;
                break;
            case 98:
                seed = 212;
                break;
            case 99:
                seed = 56;
                break;
            case 100:
                seed = 127;
                break;
            case 101:
                seed = 76;
                break;
            case 102:
                seed = 175;
                break;
            case 103:
                seed = 85;
                break;
            case 104:
                seed = 151;
                break;
            case 105:
                seed = 178;
                break;
            case 106:
                seed = 207;
                break;
            case 107:
                seed = 120;
                break;
            case 108:
                seed = 65;
                break;
            case 109:
                seed = 109;
                break;
            case 110:
                seed = 111;
                break;
            case 111:
                seed = 18;
                break;
            case 112:
                seed = 244;
                break;
            case 113:
                seed = 209;
                break;
            case 114:
                seed = 37;
                break;
            case 115:
                seed = 176;
                break;
            case 116:
                seed = 126;
                break;
            case 117:
                seed = 117;
                break;
            case 118:
                seed = 228;
                break;
            case 119:
                seed = 185;
                break;
            case 120:
                seed = 90;
                break;
            case 121:
                seed = 202;
                break;
            case 122:
                seed = 84;
                break;
            case 123:
                seed = 131;
                break;
            case 124:
                seed = 191;
                break;
            case 125:
                seed = 130;
                break;
            case 126:
                seed = 66;
                break;
            case 127:
                seed = 92;
                break;
            case 128:
                seed = 156;
                break;
            case 129:
                seed = 70;
                break;
            case 130:
                seed = 246;
                break;
            case 131:
                seed = 49;
                break;
            case 132:
                seed = 80;
                break;
            case 133:
                seed = 104;
                break;
            case 134:
                seed = 67;
                break;
            case 135:
                seed = 189;
                break;
            case 136:
                seed = 184;
                break;
            case 137:
                seed = 205;
                break;
            case 138:
                seed = 106;
                break;
            case 139:
                seed = 98;
                break;
            case 140:
                seed = 89;
                break;
            case 141:
                seed = 61;
                break;
            case 142:
                seed = 22;
                break;
            case 143:
                seed = 51;
                break;
            case 144:
                seed = 138;
                break;
            case 145:
                seed = 197;
                break;
            case 146:
                seed = 27;
                break;
            case 147:
                seed = 35;
                break;
            case 148:
                seed = 96;
                break;
            case 149:
                seed = 103;
                break;
            case 150:
                seed = 173;
                break;
            case 151:
                seed = 194;
                break;
            case 152:
                seed = 204;
                break;
            case 153:
                seed = 163;
                break;
            case 154:
                seed = 201;
                break;
            case 155:
                seed = 253;
                break;
            case 156:
                seed = 214;
                break;
            case 157:
                seed = 42;
                break;
            case 158:
                seed = 3;
                break;
            case 159:
                seed = 124;
                break;
            case 160:
                seed = 215;
                break;
            case 161:
                seed = 150;
                break;
            case 162:
                seed = 54;
                break;
            case 163:
                seed = 211;
                break;
            case 164:
                seed = 196;
                break;
            case 165:
                seed = 142;
                break;
            case 166:
                seed = 59;
                break;
            case 167:
                seed = 213;
                break;
            case 168:
                seed = 243;
                break;
            case 169:
                seed = 147;
                break;
            case 170:
                seed = 112;
                break;
            case 171:
                seed = 206;
                break;
            case 172:
                seed = 182;
                break;
            case 173:
                seed = 24;
                break;
            case 174:
                seed = 58;
                break;
            case 175:
                seed = 60;
                break;
            case 176:
                seed = 4;
                break;
            case 177:
                seed = 187;
                break;
            case 178:
                seed = 29;
                break;
            case 179:
                seed = 19;
                break;
            case 180:
                seed = 16;
                break;
            case 181:
                seed = 110;
                break;
            case 182:
                seed = 250;
                break;
            case 183:
                seed = 219;
                break;
            case 184:
                seed = 133;
                break;
            case 185:
                seed = 41;
                break;
            case 186:
                seed = 72;
                break;
            case 187:
                seed = 52;
                break;
            case 188:
                seed = 153;
                break;
            case 189:
                seed = 14;
                break;
            case 190:
                seed = 121;
                break;
            case 191:
                seed = 149;
                break;
            case 192:
                seed = 23;
                break;
            case 193:
                seed = 230;
                break;
            case 194:
                seed = 20;
                break;
            case 195:
                seed = 64;
                break;
            case 196:
                seed = 222;
                break;
            case 197:
                seed = 167;
                break;
            case 198:
                seed = 1;
                break;
            case 199:
                seed = 114;
                break;
            case 200:
                seed = 251;
                break;
            case 201:
                seed = 254;
                break;
            case 202:
                seed = 15;
                break;
            case 203:
                seed = 0;
                break;
            case 204:
                seed = 83;
                break;
            case 205:
                seed = 145;
                break;
            case 206:
                seed = 177;
                break;
            case 207:
                seed = 218;
                break;
            case 208:
                seed = 146;
                break;
            case 209:
                seed = 88;
                break;
            case 210:
                seed = 203;
                break;
            case 211:
                seed = 239;
                break;
            case 212:
                seed = 234;
                break;
            case 213:
                seed = 140;
                break;
            case 214:
                seed = 141;
                break;
            case 215:
                seed = 108;
                break;
            case 216:
                seed = 152;
                break;
            case 217:
                seed = 82;
                break;
            case 218:
                seed = 105;
                break;
            case 219:
                seed = 128;
                break;
            case 220:
                seed = 172;
                break;
            case 221:
                seed = 198;
                break;
            case 222:
                seed = 34;
                break;
            case 223:
                seed = 216;
                break;
            case 224:
                seed = 95;
                break;
            case 225:
                seed = 188;
                break;
            case 226:
                seed = 30;
                break;
            case 227:
                seed = 11;
                break;
            case 228:
                seed = 63;
                break;
            case 229:
                seed = 87;
                break;
            case 230:
                seed = 233;
                break;
            case 231:
                seed = 78;
                break;
            case 232:
                seed = 8;
                break;
            case 233:
                seed = 107;
                break;
            case 234:
                seed = 232;
                break;
            case 235:
                seed = 122;
                break;
            case 236:
                seed = 240;
                break;
            case 237:
                seed = 170;
                break;
            case 238:
                seed = 32;
                break;
            case 239:
                seed = 5;
                break;
            case 240:
                seed = 97;
                break;
            case 241:
                seed = 77;
                break;
            case 242:
                seed = 48;
                break;
            case 243:
                seed = 68;
                break;
            case 244:
                seed = 186;
                break;
            case 245:
                seed = 119;
                break;
            case 246:
                seed = 160;
                break;
            case 247:
                seed = 226;
                break;
            case 248:
                seed = 227;
                break;
            case 249:
                seed = 45;
                break;
            case 250:
                seed = 155;
                break;
            case 251:
                seed = 44;
                break;
            case 252:
                seed = 79;
                break;
            case 253:
                seed = 69;
                break;
            case 254:
                seed = 62;
                break;
        }

        // Even-position key: the low byte of the key minus the seed, wrapped into 0..255. For
        // example, a low byte of 20 with seed 135 gives 20 - 135 + 256 = 141.
        int evenKey = (key & 0xff) - seed;
        if (evenKey < 0) {
            evenKey += 256;
        }
        // Odd-position key: the second byte of the key's low 16 bits minus the seed, wrapped the
        // same way. The 0xffff mask lets negative keys work.
        int oddKey = ((key & 0xffff) >>> 8) - seed;
        if (oddKey < 0) {
            oddKey += 256;
        }

        // Even and odd positions use separate running keys. After each XOR the key is rotated
        // right by 3 within 8 bits and mixed with the char just decoded, so every char depends on
        // the ones before it and decoding must run front to back.
        for (int position = 0; position < chars.length; position++) {
            if (position % 2 == 0) {
                chars[position] = (char) (chars[position] ^ evenKey);
                evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
            } else {
                chars[position] = (char) (chars[position] ^ oddKey);
                oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
            }
        }

        // Interned and cached in the slot, so later calls for the same id return the same
        // instance.
        EnrollmentProcessor.decodeCache[index] = new String(chars).intern();
        return EnrollmentProcessor.decodeCache[index];
    }

    // Builds the encoded string table from its two sources
    static {
        // Nine slots, matching decodeCache. Each chunk read below fills the next slot in order.
        final String[] decoded = new String[9];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        // Length of the first chunk of the first source. Later chunk lengths are read from the
        // source itself.
        char chunkLength = '\u0011';
        int position = -1;
        int seed = 205;
        boolean lastSource = false;

        while (true) {
            // Each chunk follows its length char, so position first steps past that char. The
            // initial -1 makes the first chunk start at 0.
            position++;
            final char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int key;
                // The per-char key cycles through seven constants by position within the chunk,
                // and each is combined with the source seed before the XOR.
                switch (index % 7) {
                    case 0:
                        key = 129;
                        break;
                    case 1:
                        key = 40;
                        break;
                    case 2:
                        key = 133;
                        break;
                    case 3:
                        key = 103;
                        break;
                    case 4:
                        key = 129;
                        break;
                    case 5:
                        key = 154;
                        break;
                    default:
                        key = 47;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            // Moves to the char after the chunk. If it is inside the source, it gives the next
            // chunk's length.
            position += chunkLength;
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            // Ends the loop once the second source is used up.
            if (lastSource) {
                break;
            }
            // Switches to the second source with its own first chunk length and seed. lastSource
            // makes the next exhaustion end the loop.
            source = "";
            sourceLength = "".length();
            chunkLength = '=';
            position = -1;
            seed = 196;
            lastSource = true;
        }

        // Publishes the table, and an empty cache of the same size, only after both sources have
        // been read.
        strings = decoded;
        decodeCache = new String[9];
    }
}
