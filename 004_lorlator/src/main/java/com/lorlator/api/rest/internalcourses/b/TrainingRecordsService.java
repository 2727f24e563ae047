package com.lorlator.api.rest.internalcourses.b;

import com.lorlator.api.rest.core.exception.ApiException;
import com.lorlator.api.rest.core.modelattribute.Pagination;
import com.lorlator.api.rest.course.dto.EnrollRequestBody;
import com.lorlator.api.rest.course.dto.SessionDto;
import com.lorlator.api.rest.course.dto.TrainingRecordInfo;
import com.lorlator.api.rest.course.service.CoursesService;
import com.lorlator.api.rest.course.service.SessionDataOption;
import com.lorlator.api.rest.internalcourses.dto.AvailableSessionsResponse;
import com.lorlator.api.rest.internalcourses.dto.TrainingRecordsResponse;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Course;
import com.lorlator.appl.EnrollmentChannel;
import com.lorlator.appl.catalog.policy.CatalogSettings;
import com.lorlator.appl.course.CatalogResolver;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.course.CourseConfig;
import com.lorlator.appl.course.CourseEntry;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.course.CourseOperation;
import com.lorlator.appl.course.CourseStateException;
import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.course.EntryStatus;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.enrollment.ActiveScheduleList;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.enrollment.EnrollmentLookup;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.ResultCache;
import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.enrollment2.EnrollmentQueries;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.language.MessageRouter;
import com.lorlator.appl.permission.FeatureFlags2;
import com.lorlator.appl.transcript.CourseStatusLoader;
import com.lorlator.appl.transcript.TranscriptComparators;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptLoader;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.appl.transcriptdelivery.AssignmentInfo;
import com.lorlator.appl.user.User;
import com.lorlator.auth.login.PreloadLoginUserTranscripts;
import com.lorlator.common.context.UserContext;
import com.lorlator.core.ApplicationContext;
import com.lorlator.core.index.module.LearningObjectSearchQuery;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.SearchExecutor;
import com.lorlator.core.index.module.SearchSource;
import com.lorlator.dao.appl.award.AwardDao;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.data.ResultHolder;
import com.lorlator.net.NameValuePair;
import com.lorlator.servlet.BadRequestException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.course.CourseRecord;
import com.lorlator.transcript.course.ProgramModuleEnrollerTx;
import com.lorlator.transcript.course.SessionEnroller;
import com.lorlator.transcript.course.SessionRules;
import com.lorlator.tx.course.learningspace.LearningSpace;
import com.lorlator.tx.course.learningspace.LearningSpaceFilter;
import com.lorlator.tx.course.learningspace.LearningSpaceRules;
import com.lorlator.util.ContextUtils;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TrainingRecordsService {

    public static final DateTimeFormatter dateFormatter;

    private static int callDepth;

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Builds the encoded string table from two data blocks of length-prefixed parts, then the date formatter.
    static {
        String[] strings = new String[34];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        setCallDepth(0);
        char partLength = '/';
        int position = -1;
        int key = 222;
        boolean lastBlock = false;

        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 168;
                        break;
                    case 1:
                        mask = 173;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 227;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 230;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();

            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock)
                break;

            data = "";
            dataLength = "".length();
            partLength = '\u000e';
            position = -1;
            key = 152;
            lastBlock = true;
        }

        encodedStrings = strings;
        decodedStrings = new String[34];
        dateFormatter = DateTimeFormat.forPattern(decryptString(-6325, 13272));
    }

    @Transactional
    public TrainingRecordsResponse searchTrainingRecords(Pagination pagination, String keywords, List<String> courseSets, List<String> topics,
                                                         DateTime fromDate, DateTime toDate, boolean isAscending, TransactionContext txc) {

        Connection conn = txc.getConnection();
        ApplicationContext appl = ApplicationContext.getInstance();

        List<TranscriptEntry> transcript = loadTranscripts(conn, appl, txc.assignment().orNull(), txc.assignmentId().orNull(), txc.getBundle());
        int flag = getFlagValue();
        Predicate<TranscriptEntry> filter = buildRecordFilter(keywords, courseSets, topics, fromDate, toDate,
                transcript.stream().map(TranscriptEntry::getLearningId).collect(Collectors.toList()), appl);
        List<TranscriptEntry> records = transcript.stream()
                .filter(filter)
                .filter(TrainingRecordsService::isNotAdministrative)
                .collect(Collectors.toList());

        Function<TranscriptEntry, TrainingRecordsResponse.TrainingRecordDto> mapper = buildRecordMapper(txc, records);
        Comparator<TranscriptEntry> sorter = buildSortComparator(isAscending);

        List<TrainingRecordsResponse.TrainingRecordDto> results = records.stream()
                .sorted(sorter)
                .map(mapper)
                .collect(Collectors.toList());

        TrainingRecordsResponse response = buildResponse(pagination, keywords, courseSets, topics, fromDate, toDate, results,
                txc.getSchemeAndAuthority(), appl.getContextPath());
        if (flag == 0)
            ViewContext.log(decryptString(-6334, -651));

        return response;
    }

    private Comparator<TranscriptEntry> buildSortComparator(boolean isAscending) {
        return isAscending ? TrainingRecordsService::compareRecords :
                Comparator.comparing(TranscriptEntry::getActivityDate).reversed();
    }

    private TrainingRecordsResponse buildResponse(Pagination pagination, String keywords, List<String> courseSets, List<String> topics,
                                                  DateTime fromDate, DateTime toDate,
                                                  List<TrainingRecordsResponse.TrainingRecordDto> results, String schemeAndAuthority, String path) {
        TrainingRecordsResponse response = new TrainingRecordsResponse(pagination);

        response.setResults(results.stream().skip(pagination.getOffset()).limit(pagination.getLimit()).collect(Collectors.toList()));

        List<NameValuePair> params = new ArrayList<>();

        if (StringUtils.isNotEmpty(keywords))
            params.add(new NameValuePair(decryptString(-6307, -8754), keywords));

        if (fromDate != null)
            params.add(new NameValuePair(decryptString(-6291, 28297), fromDate.toString(dateFormatter)));

        if (toDate != null)
            params.add(new NameValuePair(decryptString(-6318, -21519), toDate.toString(dateFormatter)));

        if (CollectionUtils.isNotEmpty(courseSets)) {
            params.add(new NameValuePair(decryptString(-6316, -2908), String.join("", courseSets)));
        }

        if (CollectionUtils.isNotEmpty(topics)) {
            params.add(new NameValuePair(decryptString(-6333, -8852), String.join("", topics)));
        }

        response.getPagination().setTotalResults(results.size());

        response.getPagination().withLinks(schemeAndAuthority, path, decryptString(-6315, 29218), params);

        return response;
    }

    private List<TranscriptEntry> loadTranscripts(Connection conn, ApplicationContext appl, User assignor,
                                                  String assignmentId, ResourceBundle bundle) {
        new PreloadLoginUserTranscripts(appl, assignmentId).execute(conn);

        List<TranscriptEntry> transcripts = new TranscriptLoader(appl, false, assignmentId)
                .load(conn, true, null, true).stream()
                .map(TrainingRecordsService::toRecord).collect(Collectors.toList());

        new MessageRouter(conn, appl, bundle).localize(assignor, transcripts);

        return transcripts;
    }

    private Predicate<TranscriptEntry> buildRecordFilter(String keywords, List<String> courseSets, List<String> topics,
                                                         DateTime fromDate, DateTime toDate, List<String> inclusionSet, ApplicationContext appl) {
        Predicate<TranscriptEntry> filter = buildKeywordFilter(keywords, inclusionSet, appl);

        if (CollectionUtils.isNotEmpty(courseSets))
            filter = filter.and(record -> matchesCodeFilter(courseSets, record));

        if (CollectionUtils.isNotEmpty(topics))
            filter = filter.and(record -> matchesTopicFilter(topics, record));

        if (fromDate != null)
            filter = filter.and(record -> isAfterStart(fromDate, record));

        if (toDate != null)
            filter = filter.and(record -> isBeforeEnd(toDate, record));

        return filter;
    }

    private Predicate<TranscriptEntry> buildKeywordFilter(String keywords, List<String> inclusionSet, ApplicationContext appl) {
        if (StringUtils.isEmpty(keywords))
            return TrainingRecordsService::acceptAll;

        LearningObjectSearchRequest request = new LearningObjectSearchRequest();
        request.withKeyword(keywords);
        request.addToInclusionSet(inclusionSet);
        LearningObjectSearchQuery lobSearchQuery = new LearningObjectSearchQuery(request);
        lobSearchQuery.reset();
        lobSearchQuery.setRange(1, inclusionSet.size());
        lobSearchQuery.setSource(SearchSource.LOID);

        SearchExecutor executor = new SearchExecutor(appl);
        Set<String> keywordIds = executor.search(lobSearchQuery).getResults().stream()
                .map(LearningObjectSearchResult::getLearningId)
                .collect(Collectors.toSet());

        return transcriptEntry -> matchesLearningIds(keywordIds, transcriptEntry);
    }

    private Function<TranscriptEntry, TrainingRecordsResponse.TrainingRecordDto> buildRecordMapper(TransactionContext txc, List<TranscriptEntry> records) {
        Connection conn = txc.getConnection();
        ApplicationContext appl = ApplicationContext.getInstance();

        List<String> learningIds = records.stream().map(TranscriptEntry::getLearningId)
                .collect(Collectors.toList());
        Set keys = records.stream().map(TranscriptEntry::getTranscriptId)
                .collect(Collectors.toSet());

        Map enrollmentMap = new ApprovalDao(conn).findByIds((Iterable) keys);
        Map sections = appl.getCourseLoader().loadCourses(txc.getConnection(), learningIds);
        Map assignmentInfo = new AwardDao(conn).findByAssignment(txc.assignmentId().orNull(), keys);
        Map statuses = CourseStatusLoader.loadStatusesByIds(conn, learningIds, appl);

        return transcript -> toTrainingRecordDto(txc, sections, enrollmentMap, assignmentInfo, statuses, transcript);
    }

    @Transactional
    public AvailableSessionsResponse getAvailableSessions(TransactionContext txc, String trainingId) throws BadRequestException {
        Connection conn = txc.getConnection();
        TranscriptEntry3 enrollment = loadSingleEntry(conn, txc.getBundle(), trainingId, txc.assignmentId().orNull());
        Course course = loadCourseSection(conn, txc.getBundle(), enrollment.getLearningId());
        CourseItem item = resolveProgramRecord(conn, txc.getBundle(), txc.assignment().orNull(), trainingId);
        CatalogEntry sessionEntry = course.getSessions().get(item.currentSessionId);

        boolean enrollOrReserve = enrollment.getStatus() == EntryStatus.SELECT_SESSION_NEEDED;
        if (enrollOrReserve && !sessionEntry.getEnrollmentWindow().isOpen(false))
            throw new FeatureFlags2(txc.getBundle().getString(decryptString(-6319, -18410)));

        List<AvailableSessionsResponse.AvailableSession> sessions = Collections.emptyList();
        Module scheme = course.getMode();

        if (ApplicationContext.getInstance().getSettings().getSessionSettings().isScheduleListEnabled() && Module.ROOT.equals(scheme))
            sessions = collectAvailableSessions(txc, course, enrollOrReserve);
        else if (!Module.ROOT.equals(scheme) && scheme.isDefaultEnabled())
            sessions = collectSessionsForCourse(txc, enrollment, course, enrollOrReserve);

        return AvailableSessionsResponse.builder()
                .data(sessions)
                .build();
    }

    private List<AvailableSessionsResponse.AvailableSession> collectAvailableSessions(TransactionContext txc, Course course, boolean enrollOrReserve) {
        ApplicationContext appl = ApplicationContext.getInstance();
        Connection conn = txc.getConnection();
        List<LearningSession> sessions = new ActiveScheduleList(conn, new ArrayList<>(((CourseCatalog) course).getSessions().values()),
                appl.getScheduleSettings(), UserContext.current().getConfiguration().getScheduleMode(), enrollOrReserve, appl,
                txc.assignment()).listAll(new ResultCache(conn));

        if (CollectionUtils.isNotEmpty(sessions)) {
            return sessions.stream()
                    .map(session -> toLegacySessionRecord(txc, course, session))
                    .collect(Collectors.toList());
        }

        return Collections.emptyList();
    }

    private List<AvailableSessionsResponse.AvailableSession> collectSessionsForCourse(TransactionContext txc, TranscriptEntry3 enrollment, Course course, boolean enrollOrReserve) {
        ApplicationContext appl = ApplicationContext.getInstance();
        Connection conn = txc.getConnection();
        EnrollmentLookup lookup = new EnrollmentLookup(conn, appl);
        LearningSpaceFilter space = new LearningSpaceFilter(enrollment);

        return lookup.findSessions(enrollment.getLearningId()).stream()
                .filter(section -> isSessionEligible(space, appl, conn, section))
                .collect(Collectors.toList())
                .stream()
                .filter(TrainingRecordsService::isSessionVisible)
                .filter(section -> isSessionActiveOrOpen(enrollOrReserve, section))
                .map(section -> toSessionRecord(txc, course, section))
                .collect(Collectors.toList());
    }

    private AvailableSessionsResponse.AvailableSession toAvailableSession(TransactionContext txc, Course course, CatalogEntry entry) {
        SessionDto data = CoursesService.getSessionDto(txc, entry.getId(), entry, course,
                Arrays.asList(SessionDataOption.CLASS_SCHEDULE, SessionDataOption.ENROLLMENT_AVAILABILITY));
        return AvailableSessionsResponse.AvailableSession.builder()
                .session(AvailableSessionsResponse.SessionInfo.builder()
                        .sessionDetails(data.getSessionDetails())
                        .classSchedule(data.getClassSchedule())
                        .build())
                .schedulingConflicts(!Module.ROOT.equals(course.getMode()) ? data.getEnrollmentAvailability().getSchedulingConflicts() : null)
                .build();
    }

    @Transactional
    public TrainingRecordInfo enrollInSession(TransactionContext txc, String trainingId, EnrollRequestBody req) throws BadRequestException {
        Connection conn = txc.getConnection();
        MessageBundle bundle = txc.getBundle();
        int depth = getCallDepth();
        String sessionId = req.getSessionId();

        TranscriptEntry3 enrollment = loadSingleEntry(conn, bundle, trainingId, txc.assignmentId().orNull());
        Course course = loadCourseSection(conn, bundle, enrollment.getLearningId());

        validateSessionId(bundle, course, sessionId);

        User assignor = txc.assignment().orNull();
        CourseItem item = resolveProgramRecord(conn, bundle, assignor, trainingId);
        CatalogEntry sessionEntry = course.getSessions().get(item.currentSessionId);

        TrainingRecordInfo record = null;

        if (item.getStatus() == EntryStatus.SELECT_SESSION_NEEDED) {
            if (!sessionEntry.getEnrollmentWindow().isOpen(false))
                throw new FeatureFlags2(bundle.getString(decryptString(-6292, -14188)));
            else
                record = enrollFromSession(txc, course, item, trainingId, req);
        } else
            enrollCourse(txc, course, sessionId, trainingId, sessionEntry);

        if (record == null) {
            ApprovalDao workflow = new ApprovalDao(conn);
            TranscriptEntry3 updated = workflow.findById(trainingId);
            return CoursesService.toTrainingRecordInfo(txc, updated, course, new AwardDao(conn).find(updated.getUserId(), updated.getId()),
                    CourseStatusLoader.loadStatus(conn, updated.getLearningId(), ApplicationContext.getInstance()),
                    txc.assignment().orNull(), false);
        }

        if (ViewContext.current() == null) {
            depth++;
            setCallDepth(depth);
        }

        return record;
    }

    private TranscriptEntry3 loadSingleEntry(Connection conn, MessageBundle bundle, String trainingId, String assignmentId) {
        ApprovalDao workflow = new ApprovalDao(conn);
        TranscriptEntry3 entry = workflow.findById(trainingId);
        if (!workflow.canAccess(ApplicationContext.getInstance(), entry, assignmentId))
            throw new FeatureFlags2(bundle.getString(decryptString(-6332, -8395)));

        return entry;
    }

    private Course loadCourseSection(Connection conn, MessageBundle bundle, String learningId) throws BadRequestException {
        Course course = ApplicationContext.getInstance().getLearningObjects().findCourse(conn, learningId);
        if (course == null)
            throw new ApiException(decryptString(-6329, 20400), learningId);
        if (!course.getMode().isDefaultEnabled())
            throw new BadRequestException(bundle.getString(decryptString(-6310, 26700)));

        return course;
    }

    private void validateSessionId(MessageBundle bundle, Course course, String sessionId) throws BadRequestException {
        if (StringUtils.isBlank(sessionId))
            throw new BadRequestException(bundle.getString(decryptString(-6317, 26357)));

        CatalogEntry sessionEntry = course.getSessions().get(sessionId);
        if (sessionEntry == null)
            throw new ApiException(decryptString(-6313, 17366), sessionId);
    }

    private void checkEnrollmentAllowed(Connection conn, MessageBundle bundle, Course course, String sessionId, String assignmentId) {
        ApplicationContext appl = ApplicationContext.getInstance();
        CatalogEntry sessionEntry = course.getSessions().get(sessionId);

        if (sessionEntry.getStatus() == SessionStatus.PROMPT_USER)
            throw new FeatureFlags2(bundle.getString(decryptString(-6330, -17508)));

        if (!SessionRules.isSessionValid(course, sessionId, appl))
            throw new FeatureFlags2(bundle.getString(decryptString(-6305, 7052)));

        if (!appl.getSettings().isPrerequisiteCheckEnabled())
            return;
        if (course.getPrerequisites().isEmpty())
            return;
        if (CourseConfig.arePrerequisitesMet(course, conn, assignmentId, appl, true))
            return;

        throw new FeatureFlags2(bundle.getString(decryptString(-6314, -14001)));
    }

    private CourseItem resolveProgramRecord(Connection conn, MessageBundle bundle, User assignor, String trainingId) {
        ApplicationContext appl = ApplicationContext.getInstance();
        CourseCache cache = assignor != null ? assignor.getCourseCache(appl, appl.getLearningCatalog()) : null;
        CourseItem item = cache != null ? Optional.ofNullable(LearningSpace.findEntry(conn, cache, trainingId)).map(CourseEntry::getItem).orElse(null) : null;
        if (item == null)
            throw new FeatureFlags2(bundle.getString(decryptString(-6331, -16325)));

        return item;
    }

    private TrainingRecordInfo enrollFromSession(TransactionContext txc, Course course, CourseItem item,
                                                 String trainingId, EnrollRequestBody req) throws BadRequestException {
        ApplicationContext appl = ApplicationContext.getInstance();
        Connection conn = txc.getConnection();
        MessageBundle bundle = txc.getBundle();

        String assignmentId = txc.assignmentId().orNull();
        String sessionId = req.getSessionId();
        checkEnrollmentAllowed(conn, bundle, course, sessionId, assignmentId);

        String cid = new CatalogResolver(appl.getCatalogService()).resolve(conn, course, txc.assignment()).getId();
        CatalogSettings config = CatalogSettings.fetch(conn, cid);

        CourseRecord record = new CourseRecord();
        record.name = item.name;
        record.code = item.code;
        record.sessionId = item.currentSessionId;
        record.status = item.getStatus();
        record.required = true;

        TrainingRecordInfo response = null;

        if (!CourseModule2.isOperationEnabled(appl, conn, course, CourseOperation.SESSION_TRANSFER, true, config, cid)) {
            EnrollmentOutcome outcome;

            try {
                outcome = SessionEnroller.enroll(txc, record, sessionId, assignmentId, TranscriptOptions.SELF);
            } catch (SQLException e) {
                throw new FeatureFlags2(decryptString(-6336, 5926));
            }

            if (EnrollmentOutcome.SUCCESSFUL == outcome)
                return response;
            else if (Prerequisite.isPrerequisiteFulfilled(outcome))
                throw new FeatureFlags2(bundle.getString(decryptString(-6292, -14188)));
            else
                throw new FeatureFlags2(bundle.getString(decryptString(-6312, 23139)));
        }

        txc.getUserSession().getCourseSelection().setPendingRecord(record);
        try {
            return CoursesService.enrollInSession(txc, course, sessionId, req, true, trainingId);
        } finally {
            txc.getUserSession().getCourseSelection().setPendingRecord((CourseRecord) null);
        }
    }

    private void enrollCourse(TransactionContext txc, Course course, String sessionKey, String sessionId, CatalogEntry sessionEntry) {
        int depth = getCallDepth();
        Connection conn = txc.getConnection();
        ResourceBundle bundle = txc.getBundle();

        ErrorMessage errorMessage = txc.getEnrollmentService().validateEnrollment(conn, bundle, txc.getAccessControl(), course,
                sessionId, sessionKey, txc.assignment().orNull(), false, false, EnrollmentChannel.KNOWLEDGE_CENTER, false);

        if (errorMessage == null || StringUtils.isBlank(errorMessage.getKey())) {
            Map<String, String> processed = txc.getEnrollmentService().enroll(conn, bundle, course.getModule(), sessionEntry,
                    sessionKey, ContextUtils.getRequester(txc), txc.isSystemAdministrator(), true,
                    false, txc, null, TranscriptOptions.SELF, sessionEntry.loadDetails(conn, false), false,
                    null, 0.0, null, txc.assignmentId().orNull(), txc.getUserSession(), false);

            if (StringUtils.isNotBlank(processed.get(sessionId)))
                throw new FeatureFlags2(processed.get(sessionId));
            if (depth == 0)
                return;
        }

        throw new FeatureFlags2(bundle.getString(errorMessage.getKey()));
    }

    @Transactional
    public TrainingRecordInfo enrollProgramOrCourse(TransactionContext txc, EnrollRequestBody req) throws BadRequestException {
        String recordId = req.getParentTrainingRecordId();
        String programId = req.getProgramId();
        String programSessionId = req.getProgramSessionId();

        if (StringUtils.isBlank(recordId) && StringUtils.isBlank(programId) && StringUtils.isBlank(programSessionId))
            return CoursesService.enroll(txc, req);
        else
            return enrollInProgram(txc, req);
    }

    private TrainingRecordInfo enrollInProgram(TransactionContext txc, EnrollRequestBody req) throws BadRequestException {
        Connection conn = txc.getConnection();
        ApplicationContext appl = ApplicationContext.getInstance();

        User assignor = txc.assignment().orNull();
        String assignmentId = txc.assignmentId().orNull();
        CourseItem item = resolveEnrollmentRecord(txc, req);

        String courseId = req.getCourseId();
        if (StringUtils.isBlank(courseId))
            throw new BadRequestException(decryptString(-6328, 19979));

        Course course = appl.getLearningObjects().findCourse(conn, courseId);
        if (course == null) {
            throw new ApiException(decryptString(-6329, 20400), courseId);
        }

        // Get the session Id
        String sessionId = CoursesService.resolveSessionId(req, course, txc.getBundle());

        //look if program training record for the session already exists.
        Optional<CourseItem> programRecord = item.getChildren().stream().filter(i -> matchesProgramAndSession(courseId, sessionId, i)).findFirst();
        if (programRecord.isPresent()) {
            LoggerFactory.getLogger().debug(decryptString(-6309, 16251));
            return CoursesService.toProgramTrainingRecordInfo(txc, programRecord.get().getTranscript(), course, assignor, false);
        }

        // Enroll the user in the program module
        try {
            String justification = StringUtils.defaultIfBlank(req.getJustification(), "");
            EnrollmentOutcome outcome = ProgramModuleEnrollerTx.create(txc, req.getParentTrainingRecordId(), courseId, sessionId).enroll(justification, appl, conn);

            // Only throw exception in case the program enrollment fails
            if (outcome.programChildEnrollmentStatus.isError)
                throw new BadRequestException(CourseModule2.getErrorMessage(txc.getBundle(), outcome));

            // Resync Program
            assignor.resyncPrograms(appl, conn);

            // Clear Learning Object cache
            appl.getLearningObjects().clearCache(conn, assignmentId);

            // Find and return the program user transcript entry to the user
            CourseItem newChildCourseItem = assignor.getCourseCache(appl, appl.getLearningCatalog())
                    .findChild(conn, courseId, item.getLearningId(), item.getSessionId(), txc.getBundle());
            if (newChildCourseItem == null)
                throw new BadRequestException(new ErrorMessage(decryptString(-6322, 9980), txc.formattedName()).localize(txc.getLocale()));
            return CoursesService.toProgramTrainingRecordInfo(txc, newChildCourseItem.getTranscript(), course, assignor, false);
        } catch (CourseStateException c) {
            throw new BadRequestException(new ErrorMessage(decryptString(-6322, 9980), txc.formattedName()).localize(txc.getLocale()));
        }
    }

    private CourseItem resolveEnrollmentRecord(TransactionContext txc, EnrollRequestBody req) throws BadRequestException {
        String recordId = req.getParentTrainingRecordId();
        String programId = req.getProgramId();
        String programSessionId = req.getProgramSessionId();

        if (StringUtils.isBlank(recordId) && (StringUtils.isBlank(programId) || StringUtils.isBlank(programSessionId)))
            throw new BadRequestException(decryptString(-6327, -22332));

        Connection conn = txc.getConnection();
        ApplicationContext appl = ApplicationContext.getInstance();

        CourseCache cache = txc.assignment().orNull().getCourseCache(appl, appl.getLearningCatalog());
        if (cache == null)
            throw new BadRequestException(decryptString(-6335, 24698));

        CourseItem item;
        if (StringUtils.isNotBlank(recordId)) {
            item = cache.findByRecordId(conn, recordId);
            if (item == null)
                throw new ApiException(decryptString(-6320, -30247), recordId);
            else if (StringUtils.isNotBlank(programId) && !StringUtils.equals(item.getLearningId(), programId))
                throw new BadRequestException(decryptString(-6311, 29007) + item.getLearningId());
            else if (StringUtils.isNotBlank(programSessionId) && !StringUtils.equals(item.getSessionId(), programSessionId))
                throw new BadRequestException(decryptString(-6321, 25910) + item.getLearningId());
        } else {
            item = cache.findByProgramId(conn, programId);
            if (item == null || item.getProgram() == null)
                throw new BadRequestException(decryptString(-6323, -8962) + programId);
            else if (StringUtils.equals(item.getLearningId(), programId) && StringUtils.equals(item.getSessionId(), programSessionId))
                req.setParentTrainingRecordId(item.getId());
            else
                throw new BadRequestException(decryptString(-6324, -25144) + item.getLearningId() + decryptString(-6326, 14961) + item.getSessionId());
        }

        LearningSession section = EnrollmentQueries.findProgramSession(conn, item.getLearningId(), item.getSessionId());
        if (section == null)
            throw new BadRequestException(decryptString(-6306, -29752));

        if (section.getSessionForCourse(req.getCourseId()) == null)
            throw new BadRequestException(decryptString(-6308, -27293));

        return item;
    }

    private static boolean matchesProgramAndSession(String courseId, String sessionId, CourseItem i) {
        if (!i.getLearningId().equals(courseId)) return false;
        return i.getSessionId().equals(sessionId);
    }

    private AvailableSessionsResponse.AvailableSession toSessionRecord(TransactionContext txc, Course course, AssessmentItem section) {
        return toAvailableSession(txc, course, (CatalogEntry) section);
    }

    private static boolean isSessionActiveOrOpen(boolean enrollOrReserve, AssessmentItem section) {
        return !enrollOrReserve || section.getStatus() == SessionStatus.ACTIVE;
    }

    private static boolean isSessionVisible(AssessmentItem section) {
        return !section.isHidden();
    }

    private static boolean isSessionEligible(LearningSpaceFilter space, ApplicationContext appl, Connection conn, AssessmentItem section) {
        return LearningSpaceRules.isAvailable(section, space, appl, conn, space.getOptions());
    }

    private AvailableSessionsResponse.AvailableSession toLegacySessionRecord(TransactionContext txc, Course course, LearningSession session) {
        return toAvailableSession(txc, course, (CatalogEntry) session);
    }

    private static TrainingRecordsResponse.TrainingRecordDto toTrainingRecordDto(TransactionContext txc, Map sections,
                                                                                 Map enrollmentMap,
                                                                                 Map assignmentInfo,
                                                                                 Map statuses, TranscriptEntry transcript) {
        return TrainingRecordsResponse.TrainingRecordDto.builder()
                .courseCoreInfo(CoursesService.toCourseCoreInfo(txc, (Course) sections.get(transcript.getLearningId())))
                .trainingRecordInfo(CoursesService.toTrainingRecordInfo(txc, (TranscriptEntry3) enrollmentMap.get(transcript.getTranscriptId()),
                        (Course) sections.get(transcript.getLearningId()), (AssignmentInfo) assignmentInfo.get(transcript.getTranscriptId()),
                        (Pair) statuses.get(transcript.getLearningId()),
                        txc.assignment().orNull(), false)
                ).build();
    }

    private static boolean matchesLearningIds(Set<String> keywordIds, TranscriptEntry transcriptEntry) {
        return keywordIds.contains(transcriptEntry.getLearningId());
    }

    private static boolean acceptAll(TranscriptEntry r) {
        return true;
    }

    private static boolean isAfterStart(DateTime fromDate, TranscriptEntry record) {
        return record.getValidityRange().isOnOrAfter(new Timestamp(fromDate.getMillis()));
    }

    private static boolean isBeforeEnd(DateTime toDate, TranscriptEntry record) {
        return record.getValidityRange().isOnOrBefore(new Timestamp(toDate.getMillis()));
    }

    private static boolean matchesCodeFilter(List<String> courseSets, TranscriptEntry record) {
        return courseSets.contains(record.getCatalogInfo().getCourseSetId());
    }

    private static boolean matchesTopicFilter(List<String> topics, TranscriptEntry record) {
        return topics.contains(record.getCourseInfo().getTopicId());
    }

    private static TranscriptEntry toRecord(ResultHolder input) {
        return (TranscriptEntry) input.value;
    }

    private static int compareRecords(TranscriptEntry a, TranscriptEntry b) {
        return TranscriptComparators.defaultOrder().compare(a, b);
    }

    private static boolean isNotAdministrative(TranscriptEntry record) {
        return record.status != EntryStatus.ADMINISTRATIVE_ENTRY;
    }

    public static void setCallDepth(int i) {
        callDepth = i;
    }

    public static int getCallDepth() {
        return callDepth;
    }

    // 51 while the call depth is unset, otherwise 0.
    public static int getFlagValue() {
        int depth = getCallDepth();
        if (depth == 0) {
            return 51;
        }
        return 0;
    }

    // Decodes and caches an entry of the encoded string table.
    private static String decryptString(int id, int seedKey) {
        int index = (id ^ 0xffffe74d) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int shift;
            switch (chars[0] & 0xff) {
                case 0: shift = 95; break;
                case 1: shift = 166; break;
                case 2: shift = 233; break;
                case 3: shift = 255; break;
                case 4: shift = 40; break;
                case 5: shift = 234; break;
                case 6: shift = 39; break;
                case 7: shift = 7; break;
                case 8: shift = 208; break;
                case 9: shift = 181; break;
                case 10: shift = 75; break;
                case 11: shift = 185; break;
                case 12: shift = 81; break;
                case 13: shift = 93; break;
                case 14: shift = 38; break;
                case 15: shift = 135; break;
                case 16: shift = 140; break;
                case 17: shift = 101; break;
                case 18: shift = 156; break;
                case 19: shift = 76; break;
                case 20: shift = 253; break;
                case 21: shift = 133; break;
                case 22: shift = 68; break;
                case 23: shift = 51; break;
                case 24: shift = 50; break;
                case 25: shift = 130; break;
                case 26: shift = 202; break;
                case 27: shift = 212; break;
                case 28: shift = 224; break;
                case 29: shift = 170; break;
                case 30: shift = 204; break;
                case 31: shift = 227; break;
                case 32: shift = 104; break;
                case 33: shift = 190; break;
                case 34: shift = 62; break;
                case 35: shift = 192; break;
                case 36: shift = 163; break;
                case 37: shift = 126; break;
                case 38: shift = 153; break;
                case 39: shift = 243; break;
                case 40: shift = 14; break;
                case 41: shift = 123; break;
                case 42: shift = 63; break;
                case 43: shift = 58; break;
                case 44: shift = 91; break;
                case 45: shift = 43; break;
                case 46: shift = 236; break;
                case 47: shift = 84; break;
                case 48: shift = 220; break;
                case 49: shift = 114; break;
                case 50: shift = 252; break;
                case 51: shift = 217; break;
                case 52: shift = 92; break;
                case 53: shift = 188; break;
                case 54: shift = 196; break;
                case 55: shift = 228; break;
                case 56: shift = 198; break;
                case 57: shift = 213; break;
                case 58: shift = 131; break;
                case 59: shift = 223; break;
                case 60: shift = 215; break;
                case 61: shift = 176; break;
                case 62: shift = 24; break;
                case 63: shift = 179; break;
                case 64: shift = 99; break;
                case 65: shift = 28; break;
                case 66: shift = 145; break;
                case 67: shift = 109; break;
                case 68: shift = 119; break;
                case 69: shift = 8; break;
                case 70: shift = 201; break;
                case 71: shift = 254; break;
                case 72: shift = 180; break;
                case 73: shift = 73; break;
                case 74: shift = 110; break;
                case 75: shift = 66; break;
                case 76: shift = 194; break;
                case 77: shift = 72; break;
                case 78: shift = 235; break;
                case 79: shift = 161; break;
                case 80: shift = 12; break;
                case 81: shift = 44; break;
                case 82: shift = 144; break;
                case 83: shift = 45; break;
                case 84: shift = 111; break;
                case 85: shift = 41; break;
                case 86: shift = 82; break;
                case 87: shift = 115; break;
                case 88: shift = 56; break;
                case 89: shift = 33; break;
                case 90: shift = 88; break;
                case 91: shift = 108; break;
                case 92: shift = 251; break;
                case 93: shift = 221; break;
                case 94: shift = 70; break;
                case 95: shift = 154; break;
                case 96: shift = 171; break;
                case 97: shift = 102; break;
                case 98: shift = 53; break;
                case 99: shift = 158; break;
                case 100: shift = 173; break;
                case 101: shift = 5; break;
                case 102: shift = 121; break;
                case 103: shift = 139; break;
                case 104: shift = 174; break;
                case 105: shift = 1; break;
                case 106: shift = 98; break;
                case 107: shift = 3; break;
                case 108: shift = 67; break;
                case 109: shift = 97; break;
                case 110: shift = 77; break;
                case 111: shift = 197; break;
                case 112: shift = 136; break;
                case 113: shift = 195; break;
                case 114: shift = 191; break;
                case 115: shift = 69; break;
                case 116: shift = 247; break;
                case 117: shift = 231; break;
                case 118: shift = 2; break;
                case 119: shift = 210; break;
                case 120: shift = 30; break;
                case 121: shift = 205; break;
                case 122: shift = 71; break;
                case 123: shift = 124; break;
                case 124: shift = 209; break;
                case 125: shift = 232; break;
                case 126: shift = 18; break;
                case 127: shift = 52; break;
                case 128: shift = 31; break;
                case 129: shift = 29; break;
                case 130: shift = 15; break;
                case 131: shift = 48; break;
                case 132: shift = 105; break;
                case 133: shift = 193; break;
                case 134: shift = 90; break;
                case 135: shift = 239; break;
                case 136: shift = 211; break;
                case 137: shift = 172; break;
                case 138: shift = 207; break;
                case 139: shift = 49; break;
                case 140: shift = 155; break;
                case 141: shift = 9; break;
                case 142: shift = 128; break;
                case 143: shift = 225; break;
                case 144: shift = 157; break;
                case 145: shift = 143; break;
                case 146: shift = 137; break;
                case 147: shift = 162; break;
                case 148: shift = 237; break;
                case 149: shift = 55; break;
                case 150: shift = 216; break;
                case 151: shift = 244; break;
                case 152: shift = 219; break;
                case 153: shift = 10; break;
                case 154: shift = 25; break;
                case 155: shift = 122; break;
                case 156: shift = 226; break;
                case 157: shift = 65; break;
                case 158: shift = 241; break;
                case 159: shift = 85; break;
                case 160: shift = 203; break;
                case 161: shift = 125; break;
                case 162: shift = 151; break;
                case 163: shift = 146; break;
                case 164: shift = 36; break;
                case 165: shift = 175; break;
                case 166: shift = 187; break;
                case 167: shift = 184; break;
                case 168: shift = 118; break;
                case 169: shift = 134; break;
                case 170: shift = 107; break;
                case 171: shift = 168; break;
                case 172: shift = 129; break;
                case 173: shift = 46; break;
                case 174: shift = 186; break;
                case 175: shift = 250; break;
                case 176: shift = 64; break;
                case 177: shift = 183; break;
                case 178: shift = 112; break;
                case 179: shift = 160; break;
                case 180: shift = 47; break;
                case 181: shift = 37; break;
                case 182: shift = 167; break;
                case 183: shift = 22; break;
                case 184: shift = 6; break;
                case 185: shift = 26; break;
                case 186: shift = 79; break;
                case 187: shift = 138; break;
                case 188: shift = 94; break;
                case 189: shift = 177; break;
                case 190: shift = 61; break;
                case 191: shift = 142; break;
                case 192: shift = 222; break;
                case 193: shift = 164; break;
                case 194: shift = 248; break;
                case 195: shift = 106; break;
                case 196: shift = 245; break;
                case 197: shift = 80; break;
                case 198: shift = 249; break;
                case 199: shift = 86; break;
                case 200: shift = 0; break;
                case 201: shift = 54; break;
                case 202: shift = 60; break;
                case 203: shift = 200; break;
                case 204: shift = 20; break;
                case 205: shift = 78; break;
                case 206: shift = 178; break;
                case 207: shift = 240; break;
                case 208: shift = 165; break;
                case 209: shift = 89; break;
                case 210: shift = 141; break;
                case 211: shift = 159; break;
                case 212: shift = 127; break;
                case 213: shift = 113; break;
                case 214: shift = 169; break;
                case 215: shift = 246; break;
                case 216: shift = 182; break;
                case 217: shift = 218; break;
                case 218: shift = 199; break;
                case 219: shift = 57; break;
                case 220: shift = 17; break;
                case 221: shift = 27; break;
                case 222: shift = 59; break;
                case 223: shift = 74; break;
                case 224: shift = 87; break;
                case 225: shift = 214; break;
                case 226: shift = 35; break;
                case 227: shift = 230; break;
                case 228: shift = 206; break;
                case 229: shift = 42; break;
                case 230: shift = 83; break;
                case 231: shift = 152; break;
                case 232: shift = 189; break;
                case 233: shift = 16; break;
                case 234: shift = 150; break;
                case 235: shift = 132; break;
                case 236: shift = 19; break;
                case 237: shift = 34; break;
                case 238: shift = 149; break;
                case 239: shift = 11; break;
                case 240: shift = 120; break;
                case 241: shift = 23; break;
                case 242: shift = 100; break;
                case 243: shift = 238; break;
                case 244: shift = 96; break;
                case 245: shift = 4; break;
                case 246: shift = 103; break;
                case 247: shift = 32; break;
                case 248: shift = 229; break;
                case 249: shift = 147; break;
                case 250: shift = 21; break;
                case 251: shift = 242; break;
                case 252: shift = 148; break;
                case 253: shift = 116; break;
                case 254: shift = 13; break;
                default: shift = 117; break;
            }

            int evenKey = (seedKey & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seedKey & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }

            for (int j = 0; j < chars.length; j++) {
                if (j % 2 == 0) {
                    chars[j] = (char) (chars[j] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
                } else {
                    chars[j] = (char) (chars[j] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
                }
            }

            decodedStrings[index] = new String(chars).intern();
        }

        return decodedStrings[index];
    }
}
