/*
 * Turns incoming WebEx virtual-classroom Requests into course sessions on a course and answers
 * with a Responses document. process hands a Requests object to the TaskExecutor and returns the
 * shared responses. processRequests, reached through dispatchRequests with a JDBC connection,
 * builds one Response per Request and routes each nested Session by its action text to
 * createSession, updateSession or deleteSession, which record a result and error per session.
 * Create and update first pass validateSession, which stores the fetched WebEx meeting in the
 * schedule field; applySessionDetails and syncSchedule then read that field, so validation must
 * run just before them for the same session. moduleDao, catalog and locale are filled by the
 * static package-level setters and must be set before requests are dispatched.
 */
package com.lorlator.custom.webex;

import com.google.common.base.Optional;
import com.lorlator.graph.TaskExecutor;
import com.lorlator.hierarchy.Clock;
import com.lorlator.adapters.virtualclassroom.reporting.WebExApi;
import com.lorlator.adapters.virtualclassroom.reporting.WebExException;
import com.lorlator.adapters.virtualclassroom.schedule.ScheduleWindow;
import com.lorlator.adapters.virtualclassroom.reporting.api.schedule.VendorSession;
import com.lorlator.ai.jaxb.XmlBody;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseProvider;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.transcript.context.TranscriptContext;
import com.lorlator.appl.transcript.context.TranscriptContextBuilder;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.adapter.webex.PatchStep;
import com.lorlator.dao.adapter.webex.WebExAccountDao;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.persistence.DataAccess;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.net.Content;
import com.lorlator.util.Validate;
import com.lorlator.util.RequestHandler;
import com.lorlator.util.DateRange;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.custom.vc.action.Action;
import com.lorlator.custom.vc.action.ErrorCode;
import com.lorlator.custom.vc.action.OverallStatus;
import com.lorlator.custom.vc.action.SessionStatus;
import com.lorlator.view.ViewContext;
import com.netdimensions._2016._04.response.ObjectFactory;
import com.netdimensions._2016._04.response.Response;
import com.netdimensions._2016._04.response.Responses;
import com.netdimensions._2016._04.response.Result;
import com.netdimensions._2016._04.response.Sessions;
import com.netdimensions._2016._04.webexvirtualclassroom.Request;
import com.netdimensions._2016._04.webexvirtualclassroom.Requests;
import com.netdimensions._2016._04.webexvirtualclassroom.Session;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * This is a WebEx Session Handler.
 * This processes webex requests. See dispatchRequests.
 * The WebEx integration sends Requests with one or more Session Requests.
 * This processes the Session Requests and sets up the associated CourseSession(s) for the Course.
 *
 */
public class WebExSessionHandler implements RequestHandler {

    /**
     * Class-wide switch shared by all instances; the static initializer turns it on, and in this
     * class the constructor logs a debug message when it is off but processing does not check it.
     */
    private static boolean enabled;

    private final ContextManager context;
    private final TaskExecutor executor;
    private final ObjectFactory factory;
    /**
     * Created once per handler and returned by every call to process; processRequests appends one
     * Response per Request, and nothing in this class removes entries, so it keeps growing across
     * calls on the same handler.
     */
    private final Responses responses;
    /**
     * Request-level context taken from the ContextManager at construction; it is passed when
     * creating session items and as the request context of each transcript.
     */
    private final AssessmentContext provider;
    private final CourseProvider course;
    /**
     * Site key; the constructor uses it to pick the ESignature for that site.
     */
    private final String key;


    /**
     * Maps external module IDs to internal IDs in processRequest; set through setModuleDao and
     * null until then.
     */
    private CourseIdMapper moduleDao;
    private CatalogDao catalog;
    private Locale locale;
    private ESignature esignature;
    /**
     * Meeting fetched by the latest validateSession call, or null when that session had no WebEx
     * session key or the fetch failed; applySessionDetails reads it afterwards for the same
     * session.
     */
    private ScheduleWindow schedule;

    public WebExSessionHandler(final ContextManager context, final TaskExecutor executor, final CourseProvider course, final String key) {
        super();
        this.context = context;
        this.executor = executor;
        this.course = course;
        this.key = key;
        provider = context.getAssessmentContext();
        factory = new ObjectFactory();
        responses = factory.createResponses();

        // One signature object per handler; processRequest stamps its last-updated date before
        // each session, and applySessionDetails attaches it to every session item it touches.
        esignature = ESignature.forSite(key);
        if (isDisabled()) ViewContext.debug(decode(14167, -10551));
    }

    /**
     * Only a Requests payload is processed: it is wrapped in a WebExRequestTask with this handler
     * and run by the executor, and an ExecutionException is rethrown unchecked with its cause. Any
     * other payload logs a warning naming its class. Both paths return an XmlBody around the
     * shared responses, the first with an extra label from the string table.
     */
    @Override public Content process(final Object incoming) {
        if(incoming instanceof Requests) {
            try {
                executor.execute(new WebExRequestTask(this, incoming), java.util.Optional.empty());
            }
            catch (final ExecutionException e) { throw new RuntimeException(e.getCause()); }
            return new XmlBody(decode(14163, -50), this.responses);
        }
        else {
            AbstractLogger.getLogger().warning(decode(14162, -17756) + incoming.getClass());
            return new XmlBody(this.responses);
        }
    }

    /**
     * Keeps input order: the n-th Response added belongs to the n-th Request.
     */
    private final void processRequests(final Connection connection, final Requests requests) {
        for(final Request request: requests.getRequest()) {
            final Response response = processRequest(connection, request);
            this.responses.getResponse().add(response);
        }
    }

    /**
     * A labelled do-while(false) block serves as an early exit: each failed check sets result and
     * error, then breaks out and leaves sessions null. Checks run in order: blank module ID (code
     * 101), no Enrollment for the internal ID (102), then a type for which Module.hasSessions is
     * false (103). Otherwise every nested Session gets a response Session; a null action gives
     * 104, and text matching none of the three Action names gives 105. The LO_SESSION index update
     * runs only when no check broke out.
     */
    private final Response processRequest(final Connection connection, final Request request) {
        final Response response = factory.createResponse();
        Sessions sessions = null;
        check:
            do {
                final String moduleID = request.getModuleID();

                if(Validate.isBlank(moduleID)) {
                    response.setResult(Result.FAILED);
                    response.setError(ErrorCode.of(101).getMessage(this.locale, context));
                    break check;
                }

                response.setModuleID(moduleID);

                // moduleDao must be set before this point, or this line throws a
                // NullPointerException.
                final Enrollment course = Enrollment.load(connection, this.moduleDao.toInternalId(moduleID));

                if(course == null) {
                    //no article found
                    response.setResult(Result.FAILED);
                    response.setError(ErrorCode.of(102).getMessage(this.locale, context));
                    break check;
                }
                else if(!Module.hasSessions(course.getType())) {
                    response.setResult(Result.FAILED);
                    response.setError(ErrorCode.of(103).getMessage(this.locale, context));
                    break check;
                }
                else {

                    sessions = factory.createSessions();

                    for (final Session session : request.getSessions().getSession()) {
                        final com.netdimensions._2016._04.response.Session session1 = factory.createSession();
                        // Stamped before every session, whatever its action, so the shared
                        // signature carries the time of the latest session handled.
                        esignature.setLastUpdatedDate(Clock.now());
                        final String action = session.getAction();
                        if (action != null) {
                            // The session ID is echoed only when an action was given; a session
                            // with a null action is reported without it.
                            session1.setSessionID(session.getSessionID());
                            if (Action.A.getName().equals(action)) {
                                createSession(connection, course, session, session1);
                            } else if (Action.U.getName().equals(action)) {
                                updateSession(connection, course, session, session1);
                            } else if (Action.D.getName().equals(action)) {
                                deleteSession(connection, course, session, session1);
                            } else {
                                session1.setResult(Result.FAILED);
                                session1.setError(ErrorCode.of(105).getMessage(this.locale, context));
                            }
                        } else {
                            session1.setResult(Result.FAILED);
                            session1.setError(ErrorCode.of(104).getMessage(this.locale, context));
                        }
                        sessions.getSession().add(session1);
                    }
                }

                if(context != null && context.getIndexManager() != null)
                    context.getIndexManager().update(IndexType.LO_SESSION);
            }
            while(false);

            response.setSessions(sessions);
        return response;
    }

    /**
     * Called only after a session was saved or deleted successfully; it drops the catalog cache
     * entry for the course key, then notifies listeners.
     */
    private void notifyChange(final String key) {
        context.getCatalogCache().remove(key);
        context.getNotifier().notifyChanged();
    }

    /**
     * Needs a non-blank session ID (else code 106) that no existing session of the course has
     * under a case-insensitive match (else 1081), then a passing validateSession, which sets its
     * own error. The new item starts as PENDING and gets the request details. It is then saved
     * with an API-sourced transcript context for the current user, and only then is the result
     * SUCCESS and the cache notified.
     */
    private void createSession(final Connection connection, final Enrollment course, final Session session, final com.netdimensions._2016._04.response.Session session1) {
        final String itemKey = course.getKey();

        SubCheck:
            do {
                if(hasText(session.getSessionID())) {
                    final String sessionKey = session.getSessionID();
                    if (containsSessionKey(connection, itemKey, sessionKey)) {
                        session1.setResult(Result.FAILED);
                        session1.setError(ErrorCode.of(1081).getMessage(this.locale, context));
                        break SubCheck;
                    }
                    if (!validateSession(connection, itemKey, session, session1)) {
                        session1.setResult(Result.FAILED);
                        break SubCheck;
                    }

                    // The Enrollment is cast to CompositeEnrollment here; processRequest only
                    // reaches this point after Module.hasSessions accepted the course type.
                    final CourseSession li = ((CompositeEnrollment) course).createSession(connection, this.provider, sessionKey, EnrollmentStatus.PENDING, null, context);
                    // Must follow validateSession, because applySessionDetails reads the schedule
                    // field that validation has just set.
                    applySessionDetails(connection, session, session1, itemKey, li);

                    final TranscriptContext ctx = new TranscriptContextBuilder()
                    .appContext(context)
                    .connection(connection)
                    .requestContext(provider)
                    .user(context.getCurrentUser())
                    .course(this.course)
                    .auditContext(context.getAuditSink())
                    .source(TranscriptSource.API)
                    .note("")
                    .reference("")
                    .build();


                    li.save(ctx);
                    session1.setResult(Result.SUCCESS);
                    notifyChange(itemKey);
                }
                else {
                    session1.setResult(Result.FAILED);
                    session1.setError(ErrorCode.of(106).getMessage(this.locale, context));
                }
            }
            while(false);
    }

    /**
     * An existing session is required: an unknown ID gives code 999 formatted with the session
     * key, plus an error log. For a known ID, a failed validateSession falls through to the FAILED
     * result after the if and keeps whatever error validation set. A passing one loads the item,
     * applies the details, saves it and reports SUCCESS. Example: ID "ab12" finds a stored code
     * "AB12", since lookups ignore case.
     */
    private void updateSession(final Connection connection, final Enrollment course, final Session session, final com.netdimensions._2016._04.response.Session session1) {
        final String itemKey = course.getKey();
        SubCheck:
            do {
                if(hasText(session.getSessionID())) {
                    final String sessionKey = session.getSessionID();
                    if (containsSessionKey(connection, itemKey, sessionKey)) {

                        if (validateSession(connection, itemKey, session, session1)) {
                            // Matches by the same case-insensitive rule as containsSessionKey.
                            final CourseSession li = findSession(connection, itemKey, sessionKey);

                            applySessionDetails(connection, session, session1, itemKey, li);

                            final TranscriptContext ctx = new TranscriptContextBuilder()
                            .appContext(context)
                            .connection(connection)
                            .requestContext(provider)
                            .user(context.getCurrentUser())
                            .course(this.course)
                            .auditContext(context.getAuditSink())
                            .note("")
                            .reference("")
                            .source(TranscriptSource.API)
                            .build();


                            li.save(ctx);
                            session1.setResult(Result.SUCCESS);
                            notifyChange(itemKey);
                            break SubCheck;
                        }
                    } else {
                        session1.setResult(Result.FAILED);
                        session1.setError(MessageFormat.format(ErrorCode.of(999).getMessage(this.locale, context), sessionKey));

                        AbstractLogger.getLogger().error(decode(14161, 30279) + sessionKey + decode(14165, -13808));
                        break SubCheck;
                    }

                    session1.setResult(Result.FAILED);
                }
                else {
                    session1.setResult(Result.FAILED);
                    session1.setError(ErrorCode.of(106).getMessage(this.locale, context));
                }
            }
            while(false);
    }

    /**
     * Deletes only a session nobody is enrolled in: a positive count from the catalog gives code
     * 109 and leaves the item in place. The delete goes through ConnectionCourseSource with the
     * current user's ID and a DataAccess handler from the factory. Unlike create and update, no
     * validation or WebEx call is made.
     */
    private void deleteSession(final Connection connection, final Enrollment course, final Session session, final com.netdimensions._2016._04.response.Session session1) {

        final String itemKey = course.getKey();

        SubCheck:
            do {
                if(hasText(session.getSessionID())) {
                    final String sessionKey = session.getSessionID();
                    if (containsSessionKey(connection, itemKey, sessionKey)) {
                        final CourseSession li = findSession(connection, itemKey, sessionKey);

                        // catalog must be set through setCatalog before this runs.
                        final int cnt = this.catalog.countEnrollments(context, li.getId(), li.getCourseId());
                        if (cnt > 0) {
                            session1.setResult(Result.FAILED);
                            session1.setError(ErrorCode.of(109).getMessage(this.locale, context));
                        } else {
                            final DataAccess logger = DataAccessFactory.getHandler(context, null);
                            new ConnectionCourseSource(connection).deleteSession(context.getCurrentUser().getId(), itemKey, li.getId(), logger, (CompositeEnrollment) course, context);

                            session1.setResult(Result.SUCCESS);
                            notifyChange(itemKey);
                        }
                        break SubCheck;
                    } else {
                        session1.setResult(Result.FAILED);
                        session1.setError(MessageFormat.format(ErrorCode.of(999).getMessage(this.locale, context), sessionKey));

                        AbstractLogger.getLogger().error(decode(14161, 30279) + sessionKey + decode(14166, 3140));
                        break SubCheck;
                    }
                }
                else {
                    session1.setResult(Result.FAILED);
                    session1.setError(ErrorCode.of(106).getMessage(this.locale, context));
                }
            }
            while(false);
    }

    /**
     * Copies title, status, instructors and the WebEx meeting times of the request onto the session item.
     */
    private void applySessionDetails(final Connection connection, final Session session, final com.netdimensions._2016._04.response.Session session1, final String itemKey, final CourseSession li) {

        li.setSignature(esignature);

        // Null means no change, but an empty title is copied as is; the status applies only when
        // non-blank and is mapped through the SessionStatus value's code to an EnrollmentStatus.
        if(session.getSessionTitle() != null) li.setTitle(session.getSessionTitle());
        if(StringUtils.isNotBlank(session.getSessionStatus())) li.setStatus(EnrollmentStatus.fromCode(SessionStatus.fromValue(session.getSessionStatus()).getCode()));

        assignInstructors(connection, session, li);

        // A non-null schedule means fetchMeeting already parsed this same key, so the parse here
        // succeeds. Splitting on whitespace and joining with nothing drops all spaces, e.g. "123
        // 456" becomes 123456. sessionId stays null when there is no meeting.
        Long sessionId = null;
        if (schedule != null) {
            sessionId = Long.valueOf(StringUtils.join(StringUtils.split(session.getWebExSessionKey())));
            li.setWebExSessionKey(String.valueOf(sessionId));
            li.setTimeZone(schedule.getTimeZone());
        }else {
            li.setTimeZone(TimeZone.getDefault());
            session1.setStartDate("");
            session1.setEndDate("");
        }

        syncSchedule(connection, session, session1, itemKey, li, schedule, sessionId);
    }

    /**
     * A null assignment leaves instructors untouched; any non-null value, blank included, first
     * clears the current list. A non-blank value is split on the separator from the string table.
     * Each name is resolved through AccessDao to its first user key and then to a UserName added
     * as instructor. validateSession has already checked each name with userExists before this
     * runs.
     */
    private void assignInstructors(final Connection connection, final Session session, final CourseSession li) {
        if((session.getInstructorAssignment() != null)) {
            boolean instructor_assigned = (!li.getInstructors().isEmpty());
            if(instructor_assigned) {
                li.clearInstructors();
            }
            if(!Validate.isBlank(session.getInstructorAssignment())) {
                final AccessDao dao = new AccessDao(connection);
                for(String username: Arrays.asList(session.getInstructorAssignment().split(decode(14164, -32523)))) {
                    final List<String> uuid_list = dao.findUserKeys(username);
                    // Takes only the first key returned for the name; any further matches are
                    // ignored.
                    final UserName faculty = dao.getUserName(uuid_list.get(0));
                    li.addInstructor(faculty.getUserId(), faculty);
                }
            }
        }
    }


    private boolean hasText(final String itemKey) { return !Validate.isBlank(itemKey); }

    /**
     * Check for existence
     */
    private boolean containsSessionKey(final Connection connection, final String itemKey, final String sessionKey) {
        // Reads all sessions of the course and compares codes ignoring case, so "S1" and "s1"
        // count as the same key; an empty list gives false.
        final List<CourseSession> assessmentItems = new ConnectionCourseSource(connection).getSessions(itemKey);
        for(CourseSession li: assessmentItems) {
            if (li.getCode().equalsIgnoreCase(sessionKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the session's statuses, its WebEx meeting and its instructors; the fetched meeting is kept in schedule.
     */
    private boolean validateSession(final Connection connection, final String itemKey, final Session session, final com.netdimensions._2016._04.response.Session session1) {
        // Clearing first keeps a meeting fetched for an earlier session in the same request from
        // being used for this one. Checks stop at the first failure, in order: a non-null session
        // status that SessionStatus rejects (107), a WebEx key whose meeting cannot be fetched
        // (error set by fetchMeeting), a non-null overall status that OverallStatus rejects
        // (1082), then any listed instructor that does not exist (204).
        schedule=null;
        if(!SessionStatus.isValid(session.getSessionStatus()) && !Validate.isNull(session.getSessionStatus())) {
            session1.setError(ErrorCode.of(107).getMessage(this.locale, context));
            return false;
        }
        // Only a non-blank WebEx key triggers a remote fetch; with no key, schedule stays null and
        // the session can still pass.
        if(!Validate.isBlank(session.getWebExSessionKey())) {
            schedule = fetchMeeting(connection, itemKey, session.getWebExSessionKey(), session1) ;
            if ( schedule == null )return false;
        }

        if(!OverallStatus.isValid(session.getOverallStatus()) && !Validate.isNull(session.getOverallStatus())) {
            session1.setError(ErrorCode.of(1082).getMessage(this.locale, context));
            return false;
        }

        // A blank instructor list passes.
        if(Validate.isBlank(session.getInstructorAssignment())) {
            return true;
        }


        final List<String> users = Arrays.asList(session.getInstructorAssignment().split(decode(14164, -32523)));
        final AccessDao dao = new AccessDao(connection);

        // ok becomes true once any name passes; it stays false only if the split yields no names,
        // and then false is returned with no error message set.
        boolean ok = false;
        for(String username :users) {
            final boolean isApproved = dao.userExists(username);
            if(!isApproved) {
                session1.setError(ErrorCode.of(204).getMessage(this.locale, context));
                return false;
            }
            ok = true;
        }
        return ok;
    }

    /**
     * The key is parsed, with whitespace removed, before the try, so a key that is not a whole
     * number after that, such as "12a", throws NumberFormatException to the caller. The API is
     * built from the WebEx account settings of the course. A WebExException gives code 900
     * followed by its message, and any other exception from these calls gives 998. Both return
     * null, which validateSession treats as failure.
     */
    private ScheduleWindow fetchMeeting(final Connection connection, final String itemKey, final String webExSessionKey, final com.netdimensions._2016._04.response.Session session1) {
        final Long sessionId = Long.valueOf(StringUtils.join(StringUtils.split(webExSessionKey)));

        try {
            try {
                final WebExApi wc = new WebExApi(WebExAccountDao.findSettings(connection, itemKey));
                return wc.getSession(sessionId);
            }
            catch (final WebExException ex) {
                session1.setError(ErrorCode.of(900).getMessage(this.locale, context) + ex.getMessage());
                return null;
            }
        }
        catch (final Exception ex) {
            session1.setError(ErrorCode.of(998).getMessage(this.locale, context));
            return null;
        }
    }

    /**
     * Same case-insensitive match as containsSessionKey; null when no session has the code, so
     * callers check containsSessionKey first.
     */
    private CourseSession findSession(final Connection connection, final String itemKey, final String webExSessionKey) {
        for(final CourseSession session: new ConnectionCourseSource(connection).getSessions(itemKey)) {
            if(session.getCode().equalsIgnoreCase(webExSessionKey))
                return session;
        }

        return null;
    }

    /**
     * Step one runs only when the item has no vendor session yet: the stored WebEx settings for
     * course key and session ID are loaded, or inserted when absent. On update, only a non-blank
     * status, the key when a meeting was fetched, and a non-null password are changed. Step two
     * runs with a meeting and writes its times and zone to the item, the response and the course
     * date row.
     */
    private void syncSchedule(final Connection connection, final Session session, final com.netdimensions._2016._04.response.Session session1, final String itemKey, final CourseSession li, final ScheduleWindow meeing, final Long sessionId) {

        if (li.getVendorSession() == null) {
            final PatchStep webex = new PatchStep(connection);
            VendorSession settings = webex.find(itemKey, li.getId());

            if(settings == null) {
                if (Validate.isNull(session.getOverallStatus()))
                    session.setOverallStatus(OverallStatus.FINISHED_USING.getValue());
                // A null overall status defaults to FINISHED_USING before insert; the status goes
                // through OverallStatus, its code and CourseStatus.find, and the key and password
                // are stored as sent, whitespace kept.
                webex.insert(session.getWebExSessionKey(), session.getWebExSessionPassword(), CourseStatus.find(OverallStatus.fromValue(session.getOverallStatus()).getCode()).get().getValue(), Optional.absent(), 0, itemKey, li.getId());
                // Re-read after the insert so the item gets the stored settings object.
                settings = webex.find(itemKey, li.getId());
            }
            else {
                if(StringUtils.isNotBlank(session.getOverallStatus())) settings.setStatus(CourseStatus.find(OverallStatus.fromValue(session.getOverallStatus()).getCode()).get());
                if(meeing != null) settings.setSessionKey(session.getWebExSessionKey());
                if(session.getWebExSessionPassword() != null) settings.setPassword(session.getWebExSessionPassword());

                webex.update(settings, itemKey, li.getId(), li.getTitle());
            }
            li.setVendorSession(settings);
        }

        if (meeing != null) {
            // Replaces the stored key with its parsed form, e.g. " 42" is stored as "42".
            li.getVendorSession().setSessionKey(String.valueOf(sessionId));
            final TimeZone tz = meeing.getTimeZone();
            final Timestamp start = meeing.getStart();
            final Timestamp end = meeing.getEnd();
            decode(14160, -18192);
            // Start and end use the same pattern from the string table and the formatter's default
            // zone, not the meeting zone tz.
            session1.setStartDate(new SimpleDateFormat(decode(14160, -18192)).format(start));
            session1.setEndDate(new SimpleDateFormat(decode(14160, -18192)).format(end));
            final DateRange<Timestamp> windows = new DateRange<>(start, end);

            // The display schedule is built from the same window in the meeting zone.
            li.setSchedule(Clock.format(windows, tz));
            li.setTimeZone(tz);

            final AssignmentLoader dao = new AssignmentLoader(connection);

            // The session's date rows decide insert versus update. With none, a new row is made at
            // the default facility with status PENDING, or the mapped session status when one is
            // given, and the method returns. Otherwise only the first row's start and end move,
            // and any further rows stay as they are.
            final List<Course> dates = dao.findBySession(li.getId());
            if (dates.size() < 1) {
                EnrollmentStatus status = EnrollmentStatus.PENDING;
                if(StringUtils.isNotBlank(session.getSessionStatus())) {
                    status = EnrollmentStatus.fromCode(SessionStatus.fromValue(session.getSessionStatus()).getCode());
                }

                final Course override = new Course(context.getAssessmentContext(), li.getId(), li.getTitle(), windows.start.orNull(), windows.end.orNull(), Facility.DEFAULT.id, "", Facility.DEFAULT.name, false, "", status);
                dao.insert(context.getAssessmentContext(), itemKey, override);
                return;
            }

            final Course override = dates.get(0);
            override.setStartDate(windows.start.orNull());
            override.setEndDate(windows.end.orNull());
            dao.update(override, context.getAssessmentContext(), itemKey);

        }
    }

    /**
     * Getters/Setters
     */
    static CatalogDao setCatalog(final WebExSessionHandler handler, final CatalogDao catalog) {
        // Package-level setters used in place of instance setters; each stores the value on the
        // given handler and returns it.
        handler.catalog = catalog;
        return catalog;
    }

    static CourseIdMapper setModuleDao(final WebExSessionHandler handler, final CourseIdMapper moduleDao) {
        handler.moduleDao = moduleDao;
        return moduleDao;
    }

    /**
     * Passed as set to every ErrorCode message lookup.
     */
    static Locale setLocale(final WebExSessionHandler handler, final Locale locale) {
        handler.locale = locale;
        return locale;
    }

    static ContextManager getContext(final WebExSessionHandler handler) {
        return handler.context;
    }


    /**
     * Entry point for code in this package that holds a connection; runs processRequests, which
     * appends to the handler's shared responses.
     */
    static void dispatchRequests(final WebExSessionHandler handler, final Connection connection, final Requests requests) {
        handler.processRequests(connection, requests);
    }

    /**
     * Static, so it switches all handlers at once.
     */
    public static void setEnabled(final boolean enabled) {
        WebExSessionHandler.enabled = enabled;
    }

    public static boolean isEnabled() {
        return WebExSessionHandler.enabled == true;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }

    private static final String[] stringTable;
    private static final String[] decodedStrings;

    // Decodes an entry of the string table once and caches it.
    private static String decode(final int index, final int key) {
        // Maps the index to a slot by XOR with 0x3753, keeping 16 bits; for example 14160 is
        // 0x3750, giving slot 3, and 14161 to 14167 map to slots 2, 1, 0, 7, 6, 5 and 4, so the
        // calls here use all eight slots.
        final int i = (index ^ 0x3753) & 0xFFFF;
        // Each slot is unpacked once and then served from decodedStrings.
        if (decodedStrings[i] == null) {
            final char[] charArray = stringTable[i].toCharArray();
            // The low byte of the first character picks a seed from a fixed 256-entry table.
            final int seed = new int[] {
                252, 31, 104, 193, 191, 102, 189, 168, 83, 162, 153, 26, 132, 28, 97, 93,
                172, 58, 223, 227, 214, 170, 182, 150, 110, 171, 82, 126, 183, 0, 61, 178,
                53, 67, 108, 21, 7, 22, 241, 140, 24, 74, 174, 211, 216, 196, 143, 188,
                179, 46, 164, 201, 68, 212, 73, 23, 120, 19, 52, 156, 42, 243, 133, 114,
                14, 79, 202, 119, 166, 85, 249, 10, 66, 4, 90, 69, 13, 123, 75, 141,
                55, 204, 221, 224, 44, 127, 231, 251, 25, 101, 57, 105, 157, 117, 220, 27,
                219, 80, 190, 84, 254, 218, 45, 176, 35, 118, 49, 255, 209, 106, 181, 235,
                38, 30, 138, 116, 111, 9, 136, 89, 250, 50, 222, 11, 155, 59, 47, 107,
                226, 160, 8, 130, 248, 163, 122, 195, 187, 207, 137, 237, 240, 98, 208, 121,
                81, 5, 148, 167, 230, 129, 198, 200, 210, 205, 239, 213, 96, 186, 37, 173,
                238, 146, 100, 144, 109, 161, 184, 151, 36, 185, 203, 229, 20, 86, 125, 77,
                165, 76, 180, 56, 192, 95, 236, 54, 206, 34, 87, 91, 39, 113, 169, 145,
                41, 17, 154, 92, 51, 62, 234, 88, 71, 225, 247, 94, 64, 72, 233, 70,
                149, 197, 12, 18, 32, 135, 152, 1, 115, 245, 103, 3, 78, 63, 159, 175,
                134, 29, 199, 131, 99, 40, 177, 43, 2, 142, 128, 15, 147, 246, 228, 65,
                217, 16, 48, 194, 6, 60, 242, 253, 158, 112, 215, 139, 244, 124, 232, 33 }[charArray[0] & 0xFF];
            // Two starting keys come from the low and high bytes of key's lower 16 bits, each
            // minus the seed and wrapped into 0..255; for key -50 those bytes are 206 and 255.
            int evenKey = (key & 0xFF) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xFFFF) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even positions use the first key and odd positions the second. After each character
            // its key is rotated right three bits within a byte and XORed with the character just
            // produced, so each output depends on the earlier ones of the same parity.
            for (int k = 0; k < charArray.length; k++) {
                if (k % 2 == 0) {
                    charArray[k] ^= (char) evenKey;
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[k]) & 0xFF;
                }
                else {
                    charArray[k] ^= (char) oddKey;
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[k]) & 0xFF;
                }
            }
            // Interned, so repeated calls return the identical String instance.
            decodedStrings[i] = new String(charArray).intern();
        }
        return decodedStrings[i];
    }

    static {
        // Builds the eight-entry table that decode reads, and turns enabled on when the class
        // loads.
        final String[] strings = new String[8];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        setEnabled(true);
        char chunkLength = '%';
        int position = -1;
        int key = 237;
        boolean lastBlock = false;
        // Each chunk starts one past position, and its length is the character stored just before
        // it, the first length being 37 ('%'). Every character is XORed with key ^ mask, where
        // mask cycles through seven values by index; for example index 8 uses 8 % 7 = 1, so mask
        // 176.
        while (true) {
            final char[] chars = encoded.substring(++position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 176;
                        break;
                    case 2:
                        mask = 162;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 194;
                        break;
                    default:
                        mask = 42;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // The first block ends once position reaches its length; the loop then resets for a
            // second block with key 127 and first chunk length 33 ('!'), and stops after that one.
            if (lastBlock) {
                break;
            }
            // the second block of the table is decoded with another key
            lastBlock = true;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '!';
            position = -1;
            key = 127;
        }
        stringTable = strings;
        // Cache slots start empty and are filled lazily by decode.
        decodedStrings = new String[8];
    }
}
