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
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.RegistrationType;
import com.lorlator.appl.catalog.submission.Batch;
import com.lorlator.appl.course.AssignmentType;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseRequest;
import com.lorlator.appl.course.CourseService;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseStatusView;
import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.enrollment.rule.SectionLoader;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.cache.CacheGuard;
import com.lorlator.dao.appl.course.CourseModuleDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.persistence.DataAccess;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transaction.catalog.ProgressWriter;
import com.lorlator.util.AuthorizationRecord;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Messages;
import com.lorlator.util.Values;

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

public final class CatalogEnrollmentProcessor {
    private final Map<String, Transcript> transcriptCache = Maps.newHashMap();
    private final ContextManager contextManager;
    private final DataAccess messageSource;
    private final User currentUser;
    private final Connection connection;
    private final String assignmentId;
    private final MessageBundle bundle;
    private final CalendarFactory calendarFactory;
    private final TimeZone timeZone;
    private final AccessChecker logicalDomain;
    private final boolean isAdministrator;
    private final TransactionContext transactionContext;

    public CatalogEnrollmentProcessor(TransactionContext context) {
        this.transactionContext = context;
        this.contextManager = context.getContextManager();
        this.messageSource = DataAccessFactory.getHandler(contextManager, decode(-1136, -27236));
        this.currentUser = createUser(context);
        this.connection = context.getConnection();
        this.assignmentId = context.assignmentId().get();
        this.bundle = context.getBundle();
        this.timeZone = context.timeZone();
        this.calendarFactory = context.calendarFactory();
        this.logicalDomain = context.getLogicalDomain();
        this.isAdministrator = context.assignment().orNull().isAdministrator();
    }

    public final List<EnrollmentRequest> processEnrollments(TaggedKey taggedKey) throws SQLException {
        List<EnrollmentRequest> requests = new ArrayList<>();
        List<CourseModule> courseModules = CourseModuleDao.findByProgram(connection,
            taggedKey.key.programId, taggedKey.key.versionId);
        List<SummaryRecord> summaryRecords = ItemChecker.findSummaries(connection,
            taggedKey.key.programId, taggedKey.key.versionId);
        Set<CourseItem> termCourses = new HashSet<>();
        PrintWriter printWriter = transactionContext.getWriter();
        ProgressWriter.write(printWriter, ProgressWriter.message(bundle, 0, summaryRecords.size()));

        ImmutableList<String> codes = FluentIterable.from(summaryRecords).transform(new NameFunction(this))
            .toList();
        Map<String, User> users = contextManager.getUsers().loadByIds(connection, codes);
        Multimap<String, Batch> permissions = loadPermittedPersons(taggedKey, codes);
        TranscriptDao transcriptDao = new TranscriptDao(connection, contextManager.getCache());

        for (int index = 1; index <= summaryRecords.size(); index++) {
            SummaryRecord summary = summaryRecords.get(index - 1);
            EnrollmentRequest request = new EnrollmentRequest();
            request.setType(RequestType.UPDATE);
            request.setSummary(summary);

            CourseRecord[] courseRecords = buildRequests(connection, summary.label, courseModules);
            String pid = summary.code;
            User person = users.get(pid);
            Collection<Batch> permissionBatches = permissions.get(person.getId());

            boolean personChanged = false;

            if (courseRecords.length > 0) {
                for (CourseRecord courseRecord : courseRecords) {
                    Enrollment enrollment = contextManager.getPrograms().load(connection,
                        courseRecord.courseTitle);
                    LearningObject dataItem = enrollment.loadLearningObject(person, courseRecord.sectionCode,
                        connection);

                    CourseEnrollment courseEnrollment = new CourseEnrollment(person, enrollment,
                        courseRecord.sectionCode, dataItem, contextManager.getSettings(), assignmentId);
                    courseEnrollment.setAssignmentType(AssignmentType.PROGRAM_UPDATE);
                    courseEnrollment.setProgramId(taggedKey.key.programId);
                    courseEnrollment.setVersionId(taggedKey.key.versionId);
                    courseEnrollment.setBatches(permissionBatches);

                    String message;
                    EnrollStatus status = EnrollStatus.OK;
                    try {
                        switch (courseRecord.detail) {
                            case ACTION_MARK_AS_DEACTIVATED: { // NOPMD
                                // Remove enrollment for title no longer in program.
                                message = processCourseAction(courseEnrollment, courseRecord);
                                personChanged = true;
                                if (enrollment.getCourseType() == Module.CURRICULUM) {
                                    break;
                                }
                                CourseItem courseItem = enrollment.getSections().get(courseRecord.sectionCode);
                                termCourses.add(courseItem);
                                break;
                            }
                            case ACTION_UPDATE: { // NOPMD
                                // Record the administrative entry for the existing course record.
                                message = processUpdateAction(taggedKey, summary, courseRecord);
                                personChanged = true;
                                break;
                            }
                            case ACTION_ENROLL: { // NOPMD
                                // Enroll in the course and section of the program
                                message = processEnrollAction(courseEnrollment, summary, enrollment);
                                personChanged = true;
                                break;
                            }
                            case ACTION_REPORT_SHARED_TRANSCRIPT: { // NOPMD
                                // When transcript is shared only the record is reported.
                                message = bundle
                                    .getString(decode(-1129, -1474));
                                personChanged = true;
                                break;
                            }
                            default: {
                                throw new RuntimeException(
                                    decode(-1135, -3950) + courseRecord.detail);
                            }
                        }
                    } catch (ExecutionException error) {
                        message = error.getCause().getMessage();
                        status = EnrollStatus.FAIL;
                    }
                    ReportRow reportRow = new ReportRow(courseRecord, message, status, enrollment.getTitle());
                    request.addRow(reportRow);
                }
                // Notify the person when requested.
                if (taggedKey.flag) {
                    sendNotification(currentUser, person, taggedKey.label);
                }
            } else {
                request.setStatus(EnrollStatus.OK);
                request.setMessage(decode(-1130, -32058));
            }
            if (personChanged) {
                transcriptDao.refreshStatus(summary.label, contextManager, messageSource, person,
                    permissionBatches, TranscriptSource.CATALOG_EDITOR, null);
            }
            requests.add(request);
            if (index % 50 == 0 || index == summaryRecords.size()) {
                ProgressWriter.write(printWriter, ProgressWriter.message(bundle, index, summaryRecords.size()));
            }
        }

        if (!termCourses.isEmpty()) {
            ESignature esignature = ESignature.forContext(transactionContext);
            for (CourseItem courseItem : termCourses) {
                CourseService courseService = contextManager.getCourseService(esignature);
                courseItem.recalculate(connection, courseService);
            }
        }
        return requests;
    }

    private Multimap<String, Batch> loadPermittedPersons(TaggedKey taggedKey, ImmutableList<String> codes) {
        if (codes.isEmpty()) {
            return ImmutableMultimap.of();
        }
        ListMultimap<String, Batch> notes = new CacheGuard(contextManager, connection).loadAll();
        if (notes.isEmpty()) {
            return ImmutableMultimap.of();
        }
        Map<String, Batch> idMap = Batch.indexByNote(notes);
        SectionLoader sectionLoader = new SectionLoader(contextManager, connection, idMap, notes,
            HashMultimap.create());
        sectionLoader.loadModules(Collections.singletonList(taggedKey.key.programId));
        PermittedObjectPool permittedObjectPool = new PermittedObjectPool(contextManager, connection,
            null);
        return Multimaps.transformValues(permittedObjectPool.findPermitted(
            ObjectType.PERSON_EQUIVALENCY_RULE_TARGET, codes, sectionLoader.getModuleCodes()),
            Functions.forMap(idMap));
    }

    // Converts the program's course modules and the person's existing
    // course records into the actions to apply.
    private CourseRecord[] buildRequests(Connection connection, String id,
            List<CourseModule> courses) throws SQLException {
        List<CourseRecord> requests = new ArrayList<>();
        List<CourseRecord> records = ItemChecker.findCourseRecords(connection, id);
        for (CourseRecord record : records) {
            boolean match = false;
            for (CourseModule course : courses) {
                if (record.courseTitle.equals(course.getCourseTitle())) {
                    match = true;
                    break;
                }
            }
            if (!match && (record.gradingScheme == CourseStatus.SHARED
                    || record.gradingScheme == CourseStatus.WAITLISTED
                    || record.gradingScheme == CourseStatus.SELECT_SESSION_NEEDED
                    || record.gradingScheme == CourseStatus.PENDING_APPROVAL
                    || record.gradingScheme == CourseStatus.IN_PROCESS
                    || record.gradingScheme == CourseStatus.NOT_STARTED)) {
                record.detail = ActionType.ACTION_MARK_AS_DEACTIVATED;
                requests.add(record);
            } else if (record.gradingScheme == CourseStatus.ADMINISTRATIVE_ENTRY) {
                record.detail = ActionType.ACTION_UPDATE;
                requests.add(record);
            }
        }
        for (CourseModule mod : courses) {
            if (!mod.isEnrollable()) {
                continue;
            }
            ActionType action = null;
            if (hasSharedTranscript(records, mod)) {
                action = ActionType.ACTION_REPORT_SHARED_TRANSCRIPT;
            } else if (!hasActiveEnrollment(records, mod)) {
                action = ActionType.ACTION_ENROLL;
            }
            if (action != null) {
                CourseRecord request = new CourseRecord("", mod.getCourseTitle(), mod.getTerm(),
                    mod.getSectionCode(), CourseStatus.NOT_STARTED, action);
                requests.add(request);
            }
        }
        return requests.toArray(new CourseRecord[requests.size()]);
    }

    private final String processCourseAction(final CourseEnrollment enrollment, final CourseRecord record) throws ExecutionException {
        final ESignature esignature = ESignature.forContext(transactionContext);
        return contextManager.getSignatureExecutor().execute(
            new DeactivationTask(this, enrollment, record, esignature), Optional.ofNullable(connection),
            esignature);
    }

    private String processEnrollAction(final CourseEnrollment enrollment, final SummaryRecord summary, final Enrollment program) throws ExecutionException {
        return contextManager.getSignatureExecutor().execute(
            new EnrollmentTask(this, enrollment, summary, program), Optional.ofNullable(connection),
            ESignature.forContext(transactionContext));
    }

    // Enrolls the person in the program course section and returns the
    // status message; any outcome other than the accepted ones fails.
    private String processAdministratorEntry(CourseEnrollment enrollment,
            SummaryRecord summary, Enrollment program, Connection connection) throws EnrollmentException {
        enrollment.setProgramEnrollment(true);
        enrollment.setLabel(summary.label);
        enrollment.setTransactionContext(transactionContext);

        if (!Module.CURRICULUM.equals(enrollment.getCourseType())) {
            CourseItem matchingItem = program.getSections().get(enrollment.getSectionId());
            if (RegistrationType.INVITATION
                .equals(matchingItem.getRegistrationType())) {
                enrollment.setSkipApproval(true);
            }
        }
        if (summary.enabled) {
            enrollment.setAssignmentType(AssignmentType.ADMINISTRATOR_SETUP);
            enrollment.setSkipApproval(true);
            enrollment.setSendNotification(false);
        }
        ESignature esignature = ESignature.forContext(transactionContext);
        CourseService courseService = contextManager.getCourseService(esignature);
        EnrollmentStatus status = courseService.enroll(connection, enrollment);
        CourseStatusView statusView = new CourseStatusView(enrollment);
        String message = statusView.describe(connection, bundle, status,
            calendarFactory, timeZone);
        switch (status) {
            case ENROLLED:
                TranscriptDao transcriptDao = new TranscriptDao(connection,
                    contextManager.getCache());
                recordTranscripts(enrollment, transcriptDao);
                //$FALLTHROUGH$
            case ALREADY_ENROLLED:
                //$FALLTHROUGH$
            case WAITLISTED: {
                return message;
            }
            default: {
                break;
            }
        }
        throw new EnrollmentException(message);
    }

    private final String processUpdateAction(final TaggedKey taggedKey, final SummaryRecord summary, final CourseRecord record) throws ExecutionException {
        return contextManager.getSignatureExecutor().execute(
            new AdministrativeEntryTask(this, taggedKey, record, summary), Optional.ofNullable(connection),
            ESignature.forContext(transactionContext));
    }

    private final String processDropAction(final Connection connection, final SummaryRecord summary,
            CourseRecord record, final String courseTitle)
            throws EnrollmentException {
        CourseRequest request = buildCourseRequest(summary, record, courseTitle);
        ESignature esignature = ESignature.forContext(transactionContext);
        CourseService courseService = contextManager.getCourseService(esignature);
        Boolean result = courseService.applyRequest(connection, request,
            record.courseTitle, record.sectionCode, record.term,
            AuthorizationRecord.from(transactionContext), isAdministrator,
            transactionContext, TranscriptSource.CATALOG_EDITOR);
        if (result) {
            return bundle
                    .getString(decode(-1133, 9549));
        }
        throw new EnrollmentException(bundle
                .getString(decode(-1131, -7670)));
    }

    // For a curriculum, the related child transcripts are handled along with it.
    private String notifyCourseAction(final Connection connection, final SummaryRecord summary,
            final CourseRecord course, DataAccess messageSource) {
        TranscriptDao transcriptDao = new TranscriptDao(connection, contextManager.getCache());
        if (course.term == Module.CURRICULUM) {
            List<String> pids = transcriptDao.findChildIds(course.courseId,
                summary.code);
            pids.add(course.courseId);
            for (String pid : pids) {
                Transcript transcript = transcriptDao.findById(pid);
                transcriptDao.deactivate(transcript, messageSource);
            }
        } else {
            Transcript transcript = transcriptDao.findById(course.courseId);
            transcriptDao.deactivate(transcript, messageSource);
        }
        return bundle.getString(decode(-1134, -24361));
    }

    private CourseRequest buildCourseRequest(SummaryRecord summary, CourseRecord course,
            String courseTitle) {
        CourseRequest request = new CourseRequest();
        request.setPersonId(summary.code);
        request.setTranscriptId(course.courseId);
        request.setComment(courseTitle);
        request.setStatus(CourseStatus.ADMINISTRATIVE_ENTRY);
        return request;
    }

    private final User createUser(TransactionContext context) {
        User user = User.load(context.getContextManager(), context.getConnection(),
            context.getLogicalDomain().getSystemUserId());
        user.initialize(context.getContextManager(), context.getConnection());
        context.getContextManager().getCache().refresh(context.getConnection());
        return user;
    }

    private final void sendNotification(User sender, User recipient,
            String moduleTitle) {
        String title = Messages.getMessage(decode(-1121, -3901), recipient.getLocale());
        String body = MessageFormat
                .format(Messages.getMessage(decode(-1132, 13491), recipient.getLocale()),
                    contextManager.getNameFormatter().formatNameAndPid(recipient.getProfile()),
                    moduleTitle, "", Values.formatUserLabel(sender, contextManager.getNameFormatter()));
        contextManager.getMessenger().send(connection, logicalDomain.getDomainId(),
            Collections.singletonList(recipient.getId()), Collections.<String>emptyList(),
            title, body, recipient.getLocale());
    }

    private final boolean hasActiveEnrollment(List<CourseRecord> records, CourseModule module) {
        for (CourseRecord record : records) {
            if (record.courseTitle.equals(module.getCourseTitle())
                    && (record.gradingScheme == CourseStatus.IN_PROCESS
                    || record.gradingScheme == CourseStatus.WAITLISTED
                    || record.gradingScheme == CourseStatus.NOT_STARTED
                    || record.gradingScheme == CourseStatus.SHARED
                    || record.gradingScheme == CourseStatus.PENDING_APPROVAL
                    || record.gradingScheme == CourseStatus.ADMINISTRATIVE_ENTRY
                    || CourseStatus.isCompleted(record.gradingScheme)
                    || record.gradingScheme == CourseStatus.SELECT_SESSION_NEEDED
                    || CourseStatus.isExempted(record.gradingScheme))) {
                return true;
            }
        }
        return false;
    }

    private boolean hasSharedTranscript(List<CourseRecord> records, CourseModule module) {
        for (CourseRecord record : records) {
            if (record.courseTitle.equals(module.getCourseTitle())
                    && record.gradingScheme == CourseStatus.SHARED &&
                    transcriptCache.containsKey(record.courseId)) {
                return true;
            }
        }
        return false;
    }

    private void recordTranscripts(CourseEnrollment enrollment,
            TranscriptDao transcriptDao) {
        List<Transcript> transcripts = transcriptDao.findRelated(
            enrollment.getTranscriptId());
        for (Transcript transcript : transcripts) {
            if (!transcript.getId().equals(enrollment.getTranscriptId())) {
                transcriptCache.put(transcript.getId(), transcript);
            }
        }
    }

    static ContextManager contextManagerOf(CatalogEnrollmentProcessor processor) {
        return processor.contextManager;
    }

    static MessageBundle bundleOf(CatalogEnrollmentProcessor processor) {
        return processor.bundle;
    }

    static String runAdministratorEntry(CatalogEnrollmentProcessor processor, CourseEnrollment enrollment,
            SummaryRecord summary, Enrollment program, Connection connection) throws EnrollmentException {
        return processor.processAdministratorEntry(enrollment, summary, program, connection);
    }

    static DataAccess messageSourceOf(CatalogEnrollmentProcessor processor) {
        return processor.messageSource;
    }

    static String runNotifyCourseAction(CatalogEnrollmentProcessor processor, Connection connection,
            SummaryRecord summary, CourseRecord course, DataAccess messageSource) {
        return processor.notifyCourseAction(connection, summary, course, messageSource);
    }

    static String runDropAction(CatalogEnrollmentProcessor processor, Connection connection,
            SummaryRecord summary, CourseRecord record, String courseTitle) throws EnrollmentException {
        return processor.processDropAction(connection, summary, record, courseTitle);
    }

    static String assignmentIdOf(CatalogEnrollmentProcessor processor) {
        return processor.assignmentId;
    }

    private static String decode(int key, int seed) {
        int index = (key ^ -1129) & '\uffff';
        if (decodedStrings[index] == null) {
            char[] chars = stringTable[index].toCharArray();
            int shift;
            switch (chars[0] & 255) {
                case 0:
                    shift = 196;
                    break;
                case 1:
                    shift = 6;
                    break;
                case 2:
                    shift = 135;
                    break;
                case 3:
                    shift = 33;
                    break;
                case 4:
                    shift = 243;
                    break;
                case 5:
                    shift = 204;
                    break;
                case 6:
                    shift = 96;
                    break;
                case 7:
                    shift = 45;
                    break;
                case 8:
                    shift = 176;
                    break;
                case 9:
                    shift = 21;
                    break;
                case 10:
                    shift = 48;
                    break;
                case 11:
                    shift = 113;
                    break;
                case 12:
                    shift = 142;
                    break;
                case 13:
                    shift = 181;
                    break;
                case 14:
                    shift = 104;
                    break;
                case 15:
                    shift = 121;
                    break;
                case 16:
                    shift = 50;
                    break;
                case 17:
                    shift = 211;
                    break;
                case 18:
                    shift = 223;
                    break;
                case 19:
                    shift = 20;
                    break;
                case 20:
                    shift = 5;
                    break;
                case 21:
                    shift = 73;
                    break;
                case 22:
                    shift = 30;
                    break;
                case 23:
                    shift = 166;
                    break;
                case 24:
                    shift = 109;
                    break;
                case 25:
                    shift = 134;
                    break;
                case 26:
                    shift = 118;
                    break;
                case 27:
                    shift = 235;
                    break;
                case 28:
                    shift = 220;
                    break;
                case 29:
                    shift = 122;
                    break;
                case 30:
                    shift = 237;
                    break;
                case 31:
                    shift = 98;
                    break;
                case 32:
                    shift = 225;
                    break;
                case 33:
                    shift = 38;
                    break;
                case 34:
                    shift = 94;
                    break;
                case 35:
                    shift = 149;
                    break;
                case 36:
                    shift = 215;
                    break;
                case 37:
                    shift = 24;
                    break;
                case 38:
                    shift = 253;
                    break;
                case 39:
                    shift = 222;
                    break;
                case 40:
                    shift = 90;
                    break;
                case 41:
                    shift = 165;
                    break;
                case 42:
                    shift = 4;
                    break;
                case 43:
                    shift = 47;
                    break;
                case 44:
                    shift = 2;
                    break;
                case 45:
                    shift = 35;
                    break;
                case 46:
                    shift = 244;
                    break;
                case 47:
                    shift = 86;
                    break;
                case 48:
                    shift = 52;
                    break;
                case 49:
                    shift = 171;
                    break;
                case 50:
                    shift = 249;
                    break;
                case 51:
                    shift = 179;
                    break;
                case 52:
                    shift = 147;
                    break;
                case 53:
                    shift = 221;
                    break;
                case 54:
                    shift = 108;
                    break;
                case 55:
                    shift = 155;
                    break;
                case 56:
                    shift = 175;
                    break;
                case 57:
                    shift = 19;
                    break;
                case 58:
                    shift = 70;
                    break;
                case 59:
                    shift = 200;
                    break;
                case 60:
                    shift = 80;
                    break;
                case 61:
                    shift = 177;
                    break;
                case 62:
                    shift = 233;
                    break;
                case 63:
                    shift = 82;
                    break;
                case 64:
                    shift = 168;
                    break;
                case 65:
                    shift = 184;
                    break;
                case 66:
                    shift = 105;
                    break;
                case 67:
                    shift = 74;
                    break;
                case 68:
                    shift = 85;
                    break;
                case 69:
                    shift = 138;
                    break;
                case 70:
                    shift = 206;
                    break;
                case 71:
                    shift = 23;
                    break;
                case 72:
                    shift = 192;
                    break;
                case 73:
                    shift = 55;
                    break;
                case 74:
                    shift = 136;
                    break;
                case 75:
                    shift = 43;
                    break;
                case 76:
                    shift = 132;
                    break;
                case 77:
                    shift = 187;
                    break;
                case 78:
                    shift = 79;
                    break;
                case 79:
                    shift = 91;
                    break;
                case 80:
                    shift = 145;
                    break;
                case 81:
                    shift = 137;
                    break;
                case 82:
                    shift = 180;
                    break;
                case 83:
                    shift = 120;
                    break;
                case 84:
                    shift = 169;
                    break;
                case 85:
                    shift = 252;
                    break;
                case 86:
                    shift = 119;
                    break;
                case 87:
                    shift = 3;
                    break;
                case 88:
                    shift = 93;
                    break;
                case 89:
                    shift = 53;
                    break;
                case 90:
                    shift = 58;
                    break;
                case 91:
                    shift = 65;
                    break;
                case 92:
                    shift = 127;
                    break;
                case 93:
                    shift = 141;
                    break;
                case 94:
                    shift = 241;
                    break;
                case 95:
                    shift = 57;
                    break;
                case 96:
                    shift = 1;
                    break;
                case 97:
                    shift = 78;
                    break;
                case 98:
                    shift = 60;
                    break;
                case 99:
                    shift = 111;
                    break;
                case 100:
                    shift = 242;
                    break;
                case 101:
                    shift = 103;
                    break;
                case 102:
                    shift = 110;
                    break;
                case 103:
                    shift = 115;
                    break;
                case 104:
                    shift = 31;
                    break;
                case 105:
                    shift = 203;
                    break;
                case 106:
                    shift = 238;
                    break;
                case 107:
                    shift = 178;
                    break;
                case 108:
                    shift = 183;
                    break;
                case 109:
                    shift = 67;
                    break;
                case 110:
                    shift = 100;
                    break;
                case 111:
                    shift = 250;
                    break;
                case 112:
                    shift = 28;
                    break;
                case 113:
                    shift = 213;
                    break;
                case 114:
                    shift = 202;
                    break;
                case 115:
                    shift = 254;
                    break;
                case 116:
                    shift = 64;
                    break;
                case 117:
                    shift = 84;
                    break;
                case 118:
                    shift = 116;
                    break;
                case 119:
                    shift = 128;
                    break;
                case 120:
                    shift = 231;
                    break;
                case 121:
                    shift = 161;
                    break;
                case 122:
                    shift = 49;
                    break;
                case 123:
                    shift = 89;
                    break;
                case 124:
                    shift = 72;
                    break;
                case 125:
                    shift = 59;
                    break;
                case 126:
                    shift = 227;
                    break;
                case 127:
                    shift = 255;
                    break;
                case 128:
                    shift = 163;
                    break;
                case 129:
                    shift = 230;
                    break;
                case 130:
                    shift = 232;
                    break;
                case 131:
                    shift = 42;
                    break;
                case 132:
                    shift = 219;
                    break;
                case 133:
                    shift = 71;
                    break;
                case 134:
                    shift = 37;
                    break;
                case 135:
                    shift = 95;
                    break;
                case 136:
                    shift = 8;
                    break;
                case 137:
                    shift = 133;
                    break;
                case 138:
                    shift = 198;
                    break;
                case 139:
                    shift = 102;
                    break;
                case 140:
                    shift = 126;
                    break;
                case 141:
                    shift = 54;
                    break;
                case 142:
                    shift = 191;
                    break;
                case 143:
                    shift = 146;
                    break;
                case 144:
                    shift = 164;
                    break;
                case 145:
                    shift = 14;
                    break;
                case 146:
                    shift = 162;
                    break;
                case 147:
                    shift = 246;
                    break;
                case 148:
                    shift = 106;
                    break;
                case 149:
                    shift = 158;
                    break;
                case 150:
                    shift = 99;
                    break;
                case 151:
                    shift = 209;
                    break;
                case 152:
                    shift = 101;
                    break;
                case 153:
                    shift = 201;
                    break;
                case 154:
                    shift = 195;
                    break;
                case 155:
                    shift = 212;
                    break;
                case 156:
                    shift = 189;
                    break;
                case 157:
                    shift = 16;
                    break;
                case 158:
                    shift = 160;
                    break;
                case 159:
                    shift = 144;
                    break;
                case 160:
                    shift = 148;
                    break;
                case 161:
                    shift = 150;
                    break;
                case 162:
                    shift = 234;
                    break;
                case 163:
                    shift = 214;
                    break;
                case 164:
                    shift = 46;
                    break;
                case 165:
                    shift = 185;
                    break;
                case 166:
                    shift = 112;
                    break;
                case 167:
                    shift = 239;
                    break;
                case 168:
                    shift = 193;
                    break;
                case 169:
                    shift = 131;
                    break;
                case 170:
                    shift = 172;
                    break;
                case 171:
                    shift = 41;
                    break;
                case 172:
                    shift = 87;
                    break;
                case 173:
                    shift = 7;
                    break;
                case 174:
                    shift = 0;
                    break;
                case 175:
                    shift = 10;
                    break;
                case 176:
                    shift = 228;
                    break;
                case 177:
                    shift = 123;
                    break;
                case 178:
                    shift = 22;
                    break;
                case 179:
                    shift = 66;
                    break;
                case 180:
                    shift = 167;
                    break;
                case 181:
                    shift = 11;
                    break;
                case 182:
                    shift = 56;
                    break;
                case 183:
                    shift = 208;
                    break;
                case 184:
                    shift = 248;
                    break;
                case 185:
                    shift = 151;
                    break;
                case 186:
                    shift = 197;
                    break;
                case 187:
                    shift = 13;
                    break;
                case 188:
                    shift = 157;
                    break;
                case 189:
                    shift = 130;
                    break;
                case 190:
                    shift = 125;
                    break;
                case 191:
                    shift = 97;
                    break;
                case 192:
                    shift = 12;
                    break;
                case 193:
                    shift = 39;
                    break;
                case 194:
                    shift = 61;
                    break;
                case 195:
                    shift = 92;
                    break;
                case 196:
                    shift = 124;
                    break;
                case 197:
                    shift = 207;
                    break;
                case 198:
                    shift = 140;
                    break;
                case 199:
                    shift = 152;
                    break;
                case 200:
                    shift = 68;
                    break;
                case 201:
                    shift = 107;
                    break;
                case 202:
                    shift = 199;
                    break;
                case 203:
                    shift = 216;
                    break;
                case 204:
                    shift = 34;
                    break;
                case 205:
                    shift = 186;
                    break;
                case 206:
                    shift = 194;
                    break;
                case 207:
                    shift = 29;
                    break;
                case 208:
                    shift = 182;
                    break;
                case 209:
                    shift = 210;
                    break;
                case 210:
                    shift = 25;
                    break;
                case 211:
                    shift = 174;
                    break;
                case 212:
                    shift = 129;
                    break;
                case 213:
                    shift = 240;
                    break;
                case 214:
                    shift = 44;
                    break;
                case 215:
                    shift = 63;
                    break;
                case 216:
                    shift = 17;
                    break;
                case 217:
                    shift = 75;
                    break;
                case 218:
                    shift = 251;
                    break;
                case 219:
                    shift = 153;
                    break;
                case 220:
                    shift = 245;
                    break;
                case 221:
                    shift = 9;
                    break;
                case 222:
                    shift = 188;
                    break;
                case 223:
                    shift = 69;
                    break;
                case 224:
                    shift = 226;
                    break;
                case 225:
                    shift = 114;
                    break;
                case 226:
                    shift = 170;
                    break;
                case 227:
                    shift = 159;
                    break;
                case 228:
                    shift = 83;
                    break;
                case 229:
                    shift = 154;
                    break;
                case 230:
                    shift = 156;
                    break;
                case 231:
                    shift = 18;
                    break;
                case 232:
                    shift = 217;
                    break;
                case 233:
                    shift = 77;
                    break;
                case 234:
                    shift = 229;
                    break;
                case 235:
                    shift = 27;
                    break;
                case 236:
                    shift = 40;
                    break;
                case 237:
                    shift = 205;
                    break;
                case 238:
                    shift = 173;
                    break;
                case 239:
                    shift = 247;
                    break;
                case 240:
                    shift = 88;
                    break;
                case 241:
                    shift = 143;
                    break;
                case 242:
                    shift = 15;
                    break;
                case 243:
                    shift = 51;
                    break;
                case 244:
                    shift = 62;
                    break;
                case 245:
                    shift = 190;
                    break;
                case 246:
                    shift = 26;
                    break;
                case 247:
                    shift = 81;
                    break;
                case 248:
                    shift = 224;
                    break;
                case 249:
                    shift = 117;
                    break;
                case 250:
                    shift = 236;
                    break;
                case 251:
                    shift = 76;
                    break;
                case 252:
                    shift = 36;
                    break;
                case 253:
                    shift = 218;
                    break;
                case 254:
                    shift = 32;
                    break;
                default:
                    shift = 139;
            }

            int evenKey = seed & 255;
            evenKey -= shift;
            if (evenKey < 0) {
                evenKey += 256;
            }

            int oddKey = (seed & '\uffff') >>> 8;
            oddKey -= shift;
            if (oddKey < 0) {
                oddKey += 256;
            }

            for (int position = 0; position < chars.length; ++position) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ evenKey);
                    evenKey = (evenKey >>> 3 | evenKey << 5) & 255;
                    evenKey ^= chars[position] & 255;
                } else {
                    chars[position] = (char) (chars[position] ^ oddKey);
                    oddKey = (oddKey >>> 3 | oddKey << 5) & 255;
                    oddKey ^= chars[position] & 255;
                }
            }

            decodedStrings[index] = (new String(chars)).intern();
        }

        return decodedStrings[index];
    }

    private static final String[] stringTable;
    private static final String[] decodedStrings;

    // Unpacks the string table in two passes; each chunk is xor-masked
    // and, after the first, prefixed by its length.
    static {
        String[] table = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 'A';
        int position = -1;
        int key = 107;
        boolean secondPass = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 249;
                        break;
                    case 1:
                        mask = 109;
                        break;
                    case 2:
                        mask = 176;
                        break;
                    case 3:
                        mask = 171;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 34;
                        break;
                    default:
                        mask = 133;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPass) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            key = 35;
            secondPass = true;
        }
        stringTable = table;
        decodedStrings = new String[9];
    }
}
