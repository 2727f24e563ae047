package com.lorlator.custom.virtualclassroom.sessions;

import com.google.common.base.Optional;
import com.lorlator.adapters.virtualclassroom.reporting.WebExApi;
import com.lorlator.adapters.virtualclassroom.reporting.WebExException;
import com.lorlator.adapters.virtualclassroom.assessment.WebExConfig;
import com.lorlator.adapters.virtualclassroom.reporting.api.schedule.VendorSession;
import com.lorlator.adapters.virtualclassroom.schedule.ScheduleWindow;
import com.lorlator.ai.jaxb.XmlBody;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.transcript.context.TranscriptContext;
import com.lorlator.appl.transcript.context.TranscriptContextBuilder;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.course.CourseProvider;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.RequestContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.dao.adapter.webex.WebExAccountDao;
import com.lorlator.dao.adapter.webex.PatchStep;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.QueryExecutor;
import com.lorlator.net.JsonResponse;
import com.lorlator.persistence.DataAccess;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.util.DateRange;
import com.lorlator.util.RequestHandler;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.custom.vc.action.Action;
import com.lorlator.custom.vc.action.ErrorCode;
import com.lorlator.custom.vc.action.OverallStatus;
import com.lorlator.custom.vc.action.SessionStatus;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;

public class SessionSyncHandler implements RequestHandler {
	private final ContextManager contextManager;
	private final QueryExecutor requestExecutor;
	private final RequestContext dataContext;
	private final CourseProvider course;
	private final String siteUrl;

	private CatalogDao capacityChecker;
	private final Responses responses;
	private final ObjectFactory objectFactory;
	private ScheduleWindow sessionTimes;
	private ESignature updateTracker;
	private CourseIdMapper moduleLookup;
	private Locale locale;

	private static int[] keyTable;
	private static final String[] stringTable;
	private static final String[] stringCache;

	public SessionSyncHandler(ContextManager contextManager, QueryExecutor requestExecutor,
			final CourseProvider course, final String siteUrl) {
		this.contextManager = contextManager;
		this.requestExecutor = requestExecutor;
		this.course = course;
		this.siteUrl = siteUrl;
		this.dataContext = this.contextManager.getRequestContext();
		this.objectFactory = new ObjectFactory();
		this.responses = this.objectFactory.createResponses();
		this.updateTracker = ESignature.forSite(this.siteUrl);
	}

	@Override
	public JsonResponse process(final Object obj) {
		if (obj instanceof Requests) {
			try {
				this.requestExecutor.runCallable(new ProcessRequestsTask(this, obj));
				return new XmlBody(lookupString(-27394, 14053), this.responses);
			} catch (ExecutionException ex) {
				throw new RuntimeException(ex.getCause());
			}
		} else {
			LoggerFactory.getLogger().warning(lookupString(-27398, -12876) + obj.getClass());
			return new XmlBody(this.responses);
		}
	}

	private final void processRequests(final Connection con, final Requests requests) {
		Iterator iterator = requests.getRequest().iterator();

		while (iterator.hasNext()) {
			Request request = (Request) iterator.next();
			Response response = this.processRequest(con, request);
			this.responses.getResponse().add(response);
		}
	}

	private final Response processRequest(final Connection con, final Request request) {
		Response response = this.objectFactory.createResponse();
		Sessions sessions = null;
		String moduleID = request.getModuleID();
		if (Validate.isBlank(moduleID)) {
			response.setResult(Result.FAILED);
			response.setError(ErrorCode.of(101).getMessage(this.locale, this.contextManager));
		} else {
			response.setModuleID(moduleID);
			Enrollment courseItem = Enrollment.find(con, this.moduleLookup.toInternalId(moduleID));
			if (courseItem == null) {
				response.setResult(Result.FAILED);
				response.setError(ErrorCode.of(102).getMessage(this.locale, this.contextManager));
			} else if (!Module.hasSessions(courseItem.getType())) {
				response.setResult(Result.FAILED);
				response.setError(ErrorCode.of(103).getMessage(this.locale, this.contextManager));
			} else {
				sessions = this.objectFactory.createSessions();
				Iterator iterator = request.getSessions().getSession().iterator();

				while (iterator.hasNext()) {
					Session session = (Session) iterator.next();
					com.netdimensions._2016._04.response.Session responseSession = this.objectFactory
							.createSession();
					this.updateTracker.setLastUpdatedDate(Clock.now());
					String action = session.getAction();
					if (action == null) {
						responseSession.setResult(Result.FAILED);
						responseSession.setError(ErrorCode.of(104).getMessage(this.locale, this.contextManager));
					} else {
						responseSession.setSessionID(session.getSessionID());
						if (Action.A.getName().equals(action)) {
							this.addSession(con, courseItem, session, responseSession);
						} else if (Action.U.getName().equals(action)) {
							this.updateSession(con, courseItem, session, responseSession);
						} else if (Action.D.getName().equals(action)) {
							this.deleteSession(con, courseItem, session, responseSession);
						} else {
							responseSession.setResult(Result.FAILED);
							responseSession.setError(ErrorCode.of(105).getMessage(this.locale, this.contextManager));
						}
					}

					sessions.getSession().add(responseSession);
				}

				if (this.contextManager != null && this.contextManager.getIndexManager() != null) {
					this.contextManager.getIndexManager().update(IndexType.LO_SESSION);
				}
			}
		}

		response.setSessions(sessions);
		return response;
	}

	private void flushChanges(final String key) {
		this.contextManager.getCatalogCache().remove(key);
		this.contextManager.getNotifier().notifyChanged();
	}

	private void addSession(final Connection con, final Enrollment courseItem, final Session session,
			final com.netdimensions._2016._04.response.Session responseSession) {
		String courseId = courseItem.getId();
		String sessionID = session.getSessionID();
		if (!this.hasSessionKey(session.getSessionID())) {
			responseSession.setResult(Result.FAILED);
			responseSession.setError(ErrorCode.of(106).getMessage(this.locale, this.contextManager));
		} else {
			if (this.sessionExists(con, courseId, sessionID)) {
				responseSession.setResult(Result.FAILED);
				responseSession.setError(ErrorCode.of(1081).getMessage(this.locale, this.contextManager));
			} else if (!this.validateSession(con, courseId, session, responseSession)) {
				responseSession.setResult(Result.FAILED);
			} else {
				CourseSession data = ((CompositeEnrollment) courseItem).createSession(con, this.dataContext, sessionID,
						EnrollmentStatus.PENDING, null, this.contextManager);
				this.applySessionFields(con, session, responseSession, courseId, data);
				TranscriptContext auditEvent = new TranscriptContextBuilder().appContext(this.contextManager).connection(con)
						.requestContext(this.dataContext).user(this.contextManager.getCurrentUser())
						.course(this.course).auditContext(this.contextManager.getAuditSink())
						.source(TranscriptSource.API).note("").reference("").build();
				data.save(auditEvent);
				responseSession.setResult(Result.SUCCESS);
				this.flushChanges(courseId);
			}
		}
	}

	private void updateSession(final Connection con, final Enrollment courseItem, final Session session,
			final com.netdimensions._2016._04.response.Session responseSession) {
		String courseId = courseItem.getId();
		String sessionID = session.getSessionID();
		if (!this.hasSessionKey(session.getSessionID())) {
			responseSession.setResult(Result.FAILED);
			responseSession.setError(ErrorCode.of(106).getMessage(this.locale, this.contextManager));
		} else {
			if (!this.sessionExists(con, courseId, sessionID)) {
				responseSession.setResult(Result.FAILED);
				responseSession.setError(MessageFormat.format(ErrorCode.of(999).getMessage(this.locale, this.contextManager), sessionID));
				LoggerFactory.getLogger()
						.error(lookupString(-27397, 12714) + sessionID + lookupString(-27395, -2728));
			} else if (!this.validateSession(con, courseId, session, responseSession)) {
				responseSession.setResult(Result.FAILED);
			} else {
				CourseSession data = this.findSessionByKey(con, courseId, sessionID);
				this.applySessionFields(con, session, responseSession, courseId, data);
				TranscriptContext auditEvent = new TranscriptContextBuilder().appContext(this.contextManager).connection(con)
						.requestContext(this.dataContext).user(this.contextManager.getCurrentUser())
						.course(this.course).auditContext(this.contextManager.getAuditSink()).note("")
						.reference("").source(TranscriptSource.API).build();
				data.save(auditEvent);
				responseSession.setResult(Result.SUCCESS);
				this.flushChanges(courseId);
			}
		}
	}

	private void deleteSession(final Connection con, final Enrollment courseItem, final Session session,
			final com.netdimensions._2016._04.response.Session responseSession) {
		String courseId = courseItem.getId();
		String sessionID = session.getSessionID();
		if (!this.hasSessionKey(sessionID)) {
			responseSession.setResult(Result.FAILED);
			responseSession.setError(ErrorCode.of(106).getMessage(this.locale, this.contextManager));
		} else {
			if (!this.sessionExists(con, courseId, sessionID)) {
				responseSession.setResult(Result.FAILED);
				responseSession.setError(MessageFormat.format(ErrorCode.of(999).getMessage(this.locale, this.contextManager), sessionID));
				LoggerFactory.getLogger()
						.error(lookupString(-27397, 12714) + sessionID + lookupString(-27396, -21716));
			} else {
				CourseSession data = this.findSessionByKey(con, courseId, sessionID);
				int capacity = this.capacityChecker.countEnrollments(this.contextManager, data.getId(), data.getCourseId());
				if (capacity > 0) {
					responseSession.setResult(Result.FAILED);
					responseSession.setError(ErrorCode.of(109).getMessage(this.locale, this.contextManager));
				} else {
					DataAccess auditLogger = DataAccessFactory.getHandler(this.contextManager, null);
					(new ConnectionCourseSource(con)).deleteSession(this.contextManager.getCurrentUser().getId(), courseId, data.getId(),
							auditLogger, (CompositeEnrollment) courseItem, this.contextManager);
					responseSession.setResult(Result.SUCCESS);
					this.flushChanges(courseId);
				}
			}
		}
	}

	private void applySessionFields(final Connection con, final Session session,
			final com.netdimensions._2016._04.response.Session responseSession, final String courseId,
			final CourseSession data) {
		data.setSignature(this.updateTracker);
		if (session.getSessionTitle() != null) {
			data.setTitle(session.getSessionTitle());
		}

		if (StringUtils.isNotBlank(session.getSessionStatus())) {
			data.setStatus(EnrollmentStatus.fromCode(SessionStatus.fromValue(session.getSessionStatus()).getCode()));
		}

		this.assignInstructors(con, session, data);
		ScheduleWindow schedule = this.sessionTimes;
		Long key = null;
		if (schedule != null) {
			key = Long.valueOf(StringUtils.join(StringUtils.split(session.getWebExSessionKey())));
			data.setWebExSessionKey(String.valueOf(key));
			data.setTimeZone(schedule.getTimeZone());
		} else {
			data.setTimeZone(TimeZone.getDefault());
			responseSession.setStartDate("");
			responseSession.setEndDate("");
		}

		this.applyWebExSession(con, session, responseSession, courseId, data, schedule, key);
	}

	private void assignInstructors(final Connection con, final Session session, final CourseSession data) {
		if (session.getInstructorAssignment() != null) {
			if (!data.getInstructors().isEmpty()) {
				data.clearInstructors();
			}

			if (!Validate.isBlank(session.getInstructorAssignment())) {
				AccessDao accessRecord = new AccessDao(con);
				List instructorIDs = Arrays.asList(session.getInstructorAssignment().split(lookupString(-27393, 12202)));
				Iterator iterator = instructorIDs.iterator();

				while (iterator.hasNext()) {
					String instructorID = (String) iterator.next();
					String pk = accessRecord.findUserKeys(instructorID).get(0);
					UserName userName = accessRecord.getUserName(pk);
					data.addInstructor(userName.getUserId(), userName);
				}
			}
		}

	}

	private boolean hasSessionKey(final String sessionKey) {
		return !Validate.isBlank(sessionKey);
	}

	private boolean sessionExists(final Connection con, final String courseId, final String sessionKey) {
		List sessions = (new ConnectionCourseSource(con)).getSessions(courseId);
		Iterator iterator = sessions.iterator();

		CourseSession oldSession;
		do {
			if (!iterator.hasNext()) {
				return false;
			}

			oldSession = (CourseSession) iterator.next();
		} while (!oldSession.getCode().equalsIgnoreCase(sessionKey));

		return true;
	}

	private boolean validateSession(final Connection con, final String moduleID, final Session session,
			final com.netdimensions._2016._04.response.Session responseSession) {
		this.sessionTimes = null;
		if (!SessionStatus.isValid(session.getSessionStatus()) && !Validate.isNull(session.getSessionStatus())) {
			responseSession.setError(ErrorCode.of(107).getMessage(this.locale, this.contextManager));
			return false;
		} else if (!Validate.isBlank(session.getWebExSessionKey())
				&& (this.sessionTimes = this.lookupWebExSession(con, moduleID, session.getWebExSessionKey(),
						responseSession)) == null) {
			return false;
		} else if (!OverallStatus.isValid(session.getOverallStatus()) && !Validate.isNull(session.getOverallStatus())) {
			responseSession.setError(ErrorCode.of(1082).getMessage(this.locale, this.contextManager));
			return false;
		} else if (Validate.isBlank(session.getInstructorAssignment())) {
			return true;
		} else {
			List instructors = Arrays.asList(session.getInstructorAssignment().split(lookupString(-27393, 12202)));
			AccessDao accessRecord = new AccessDao(con);
			boolean instructorsExist = false;
			Iterator iterator = instructors.iterator();

			while (iterator.hasNext()) {
				String instructor = (String) iterator.next();
				if (!accessRecord.userExists(instructor)) {
					responseSession.setError(ErrorCode.of(204).getMessage(this.locale, this.contextManager));
					return false;
				}

				instructorsExist = true;
			}

			return instructorsExist;
		}
	}

	private ScheduleWindow lookupWebExSession(final Connection con, final String courseId, final String webExKey,
			final com.netdimensions._2016._04.response.Session responseSession) {
		Long key = Long.valueOf(StringUtils.join(StringUtils.split(webExKey)));

		try {
			try {
				WebExConfig credentials = WebExAccountDao.findSettings(con, courseId);
				WebExApi lookup = new WebExApi(credentials);
				return lookup.getSession(key);
			} catch (WebExException ex) {
				responseSession.setError(ErrorCode.of(900).getMessage(this.locale, this.contextManager) + ex.getMessage());
				return null;
			}
		} catch (Exception ex) {
			responseSession.setError(ErrorCode.of(998).getMessage(this.locale, this.contextManager));
			return null;
		}
	}

	private CourseSession findSessionByKey(final Connection con, final String courseId, final String sessionKey) {
		List sessions = (new ConnectionCourseSource(con)).getSessions(courseId);
		Iterator iterator = sessions.iterator();

		CourseSession oldSession;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			oldSession = (CourseSession) iterator.next();
		} while (!oldSession.getCode().equalsIgnoreCase(sessionKey));

		return oldSession;
	}

	private void applyWebExSession(final Connection con, final Session session,
			final com.netdimensions._2016._04.response.Session responseSession, final String courseId,
			final CourseSession data, final ScheduleWindow meetingSchedule, final Long key) {
		if (data.getVendorSession() == null) {
			PatchStep dao = new PatchStep(con);
			VendorSession record = dao.find(courseId, data.getId());
			if (record == null) {
				if (Validate.isNull(session.getOverallStatus())) {
					session.setOverallStatus(OverallStatus.FINISHED_USING.getValue());
				}

				dao.insert(session.getWebExSessionKey(), session.getWebExSessionPassword(),
						CourseStatus.find(OverallStatus.fromValue(session.getOverallStatus()).getCode()).get().getValue(),
						Optional.absent(), 0, courseId, data.getId());
				record = dao.find(courseId, data.getId());
			} else {
				if (StringUtils.isNotBlank(session.getOverallStatus())) {
					record.setStatus(CourseStatus.find(OverallStatus.fromValue(session.getOverallStatus()).getCode()).get());
				}

				if (meetingSchedule != null) {
					record.setSessionKey(session.getWebExSessionKey());
				}

				if (session.getWebExSessionPassword() != null) {
					record.setPassword(session.getWebExSessionPassword());
				}

				dao.update(record, courseId, data.getId(), data.getTitle());
			}

			data.setVendorSession(record);
		}

		if (meetingSchedule != null) {
			data.getVendorSession().setSessionKey(String.valueOf(key));
			TimeZone siteTimeZone = meetingSchedule.getTimeZone();
			Timestamp sessionStartDate = meetingSchedule.getStart();
			Timestamp sessionEndDate = meetingSchedule.getEnd();
			lookupString(-27400, 21845);
			responseSession.setStartDate((new SimpleDateFormat(lookupString(-27400, 21845))).format(sessionStartDate));
			responseSession.setEndDate((new SimpleDateFormat(lookupString(-27400, 21845))).format(sessionEndDate));
			DateRange<Timestamp> sessionDateSpan = new DateRange<Timestamp>(sessionStartDate, sessionEndDate);
			data.setSchedule(Clock.format(sessionDateSpan, siteTimeZone));
			data.setTimeZone(siteTimeZone);
			AssignmentLoader courseDao = new AssignmentLoader(con);
			List entries = courseDao.findBySession(data.getId());
			if (entries.size() < 1) {
				EnrollmentStatus status = EnrollmentStatus.PENDING;
				if (StringUtils.isNotBlank(session.getSessionStatus())) {
					status = EnrollmentStatus.fromCode(SessionStatus.fromValue(session.getSessionStatus()).getCode());
				}

				Course courseEntry = new Course(this.contextManager.getRequestContext(), data.getId(), data.getTitle(),
						sessionDateSpan.start.orNull(), sessionDateSpan.end.orNull(),
						Facility.DEFAULT.id, "", Facility.DEFAULT.name, false, "", status);
				courseDao.insert(this.contextManager.getRequestContext(), courseId, courseEntry);
			} else {
				Course courseEntry = (Course) entries.get(0);
				courseEntry.setStartDate(sessionDateSpan.start.orNull());
				courseEntry.setEndDate(sessionDateSpan.end.orNull());
				courseDao.update(courseEntry, this.contextManager.getRequestContext(), courseId);
			}
		}

	}

	static CatalogDao setCatalogDao(final SessionSyncHandler handler, final CatalogDao dao) {
		return handler.capacityChecker = dao;
	}

	static CourseIdMapper setModuleDao(final SessionSyncHandler handler, final CourseIdMapper dao) {
		return handler.moduleLookup = dao;
	}

	static Locale setLocale(final SessionSyncHandler handler, final Locale locale) {
		return handler.locale = locale;
	}

	static ContextManager getSessionContext(final SessionSyncHandler handler) {
		return handler.contextManager;
	}

	static void handleRequests(final SessionSyncHandler handler, final Connection conn, final Requests requests) {
		handler.processRequests(conn, requests);
	}

	public static void setKeyTable(final int[] keys) {
		keyTable = keys;
	}

	public static int[] getKeyTable() {
		return keyTable;
	}

	// Returns the table entry for the given index, unpacking and caching it on first use.
	private static String lookupString(final int index, final int key) {
		int slot = (index ^ 0xffff94fe) & 0xffff;
		if (stringCache[slot] == null) {
			char[] chars = stringTable[slot].toCharArray();
			int shift;
			switch (chars[0] & 0xff) {
				case 0: shift = 43; break;
				case 1: shift = 191; break;
				case 2: shift = 158; break;
				case 3: shift = 246; break;
				case 4: shift = 176; break;
				case 5: shift = 19; break;
				case 6: shift = 219; break;
				case 7: shift = 153; break;
				case 8: shift = 87; break;
				case 9: shift = 188; break;
				case 10: shift = 250; break;
				case 11: shift = 211; break;
				case 12: shift = 239; break;
				case 13: shift = 34; break;
				case 14: shift = 13; break;
				case 15: shift = 72; break;
				case 16: shift = 151; break;
				case 17: shift = 23; break;
				case 18: shift = 150; break;
				case 19: shift = 138; break;
				case 20: shift = 112; break;
				case 21: shift = 88; break;
				case 22: shift = 200; break;
				case 23: shift = 82; break;
				case 24: shift = 137; break;
				case 25: shift = 173; break;
				case 26: shift = 109; break;
				case 27: shift = 64; break;
				case 28: shift = 145; break;
				case 29: shift = 36; break;
				case 30: shift = 1; break;
				case 31: shift = 125; break;
				case 32: shift = 183; break;
				case 33: shift = 156; break;
				case 34: shift = 224; break;
				case 35: shift = 162; break;
				case 36: shift = 78; break;
				case 37: shift = 196; break;
				case 38: shift = 213; break;
				case 39: shift = 130; break;
				case 40: shift = 233; break;
				case 41: shift = 122; break;
				case 42: shift = 131; break;
				case 43: shift = 77; break;
				case 44: shift = 214; break;
				case 45: shift = 165; break;
				case 46: shift = 143; break;
				case 47: shift = 59; break;
				case 48: shift = 75; break;
				case 49: shift = 147; break;
				case 50: shift = 44; break;
				case 51: shift = 11; break;
				case 52: shift = 9; break;
				case 53: shift = 172; break;
				case 54: shift = 80; break;
				case 55: shift = 186; break;
				case 56: shift = 110; break;
				case 57: shift = 159; break;
				case 58: shift = 85; break;
				case 59: shift = 102; break;
				case 60: shift = 50; break;
				case 61: shift = 25; break;
				case 62: shift = 6; break;
				case 63: shift = 178; break;
				case 64: shift = 33; break;
				case 65: shift = 189; break;
				case 66: shift = 47; break;
				case 67: shift = 223; break;
				case 68: shift = 81; break;
				case 69: shift = 10; break;
				case 70: shift = 251; break;
				case 71: shift = 84; break;
				case 72: shift = 95; break;
				case 73: shift = 195; break;
				case 74: shift = 115; break;
				case 75: shift = 54; break;
				case 76: shift = 231; break;
				case 77: shift = 70; break;
				case 78: shift = 103; break;
				case 79: shift = 22; break;
				case 80: shift = 32; break;
				case 81: shift = 164; break;
				case 82: shift = 171; break;
				case 83: shift = 218; break;
				case 84: shift = 29; break;
				case 85: shift = 55; break;
				case 86: shift = 146; break;
				case 87: shift = 144; break;
				case 88: shift = 91; break;
				case 89: shift = 60; break;
				case 90: shift = 230; break;
				case 91: shift = 169; break;
				case 92: shift = 192; break;
				case 93: shift = 100; break;
				case 94: shift = 24; break;
				case 95: shift = 148; break;
				case 96: shift = 5; break;
				case 97: shift = 177; break;
				case 98: shift = 108; break;
				case 99: shift = 205; break;
				case 100: shift = 166; break;
				case 101: shift = 12; break;
				case 102: shift = 179; break;
				case 103: shift = 17; break;
				case 104: shift = 128; break;
				case 105: shift = 222; break;
				case 106: shift = 157; break;
				case 107: shift = 48; break;
				case 108: shift = 69; break;
				case 109: shift = 254; break;
				case 110: shift = 111; break;
				case 111: shift = 42; break;
				case 112: shift = 194; break;
				case 113: shift = 225; break;
				case 114: shift = 73; break;
				case 115: shift = 114; break;
				case 116: shift = 124; break;
				case 117: shift = 116; break;
				case 118: shift = 56; break;
				case 119: shift = 99; break;
				case 120: shift = 199; break;
				case 121: shift = 133; break;
				case 122: shift = 216; break;
				case 123: shift = 226; break;
				case 124: shift = 154; break;
				case 125: shift = 62; break;
				case 126: shift = 26; break;
				case 127: shift = 97; break;
				case 128: shift = 106; break;
				case 129: shift = 190; break;
				case 130: shift = 247; break;
				case 131: shift = 66; break;
				case 132: shift = 204; break;
				case 133: shift = 212; break;
				case 134: shift = 61; break;
				case 135: shift = 170; break;
				case 136: shift = 121; break;
				case 137: shift = 221; break;
				case 138: shift = 155; break;
				case 139: shift = 245; break;
				case 140: shift = 86; break;
				case 141: shift = 139; break;
				case 142: shift = 249; break;
				case 143: shift = 242; break;
				case 144: shift = 4; break;
				case 145: shift = 235; break;
				case 146: shift = 67; break;
				case 147: shift = 52; break;
				case 148: shift = 53; break;
				case 149: shift = 35; break;
				case 150: shift = 227; break;
				case 151: shift = 83; break;
				case 152: shift = 8; break;
				case 153: shift = 161; break;
				case 154: shift = 182; break;
				case 155: shift = 113; break;
				case 156: shift = 45; break;
				case 157: shift = 21; break;
				case 158: shift = 206; break;
				case 159: shift = 3; break;
				case 160: shift = 89; break;
				case 161: shift = 117; break;
				case 162: shift = 181; break;
				case 163: shift = 174; break;
				case 164: shift = 14; break;
				case 165: shift = 135; break;
				case 166: shift = 20; break;
				case 167: shift = 185; break;
				case 168: shift = 210; break;
				case 169: shift = 58; break;
				case 170: shift = 79; break;
				case 171: shift = 202; break;
				case 172: shift = 198; break;
				case 173: shift = 126; break;
				case 174: shift = 0; break;
				case 175: shift = 39; break;
				case 176: shift = 76; break;
				case 177: shift = 127; break;
				case 178: shift = 193; break;
				case 179: shift = 57; break;
				case 180: shift = 90; break;
				case 181: shift = 49; break;
				case 182: shift = 232; break;
				case 183: shift = 184; break;
				case 184: shift = 96; break;
				case 185: shift = 140; break;
				case 186: shift = 163; break;
				case 187: shift = 120; break;
				case 188: shift = 229; break;
				case 189: shift = 15; break;
				case 190: shift = 237; break;
				case 191: shift = 208; break;
				case 192: shift = 180; break;
				case 193: shift = 209; break;
				case 194: shift = 31; break;
				case 195: shift = 248; break;
				case 196: shift = 37; break;
				case 197: shift = 141; break;
				case 198: shift = 234; break;
				case 199: shift = 51; break;
				case 200: shift = 167; break;
				case 201: shift = 98; break;
				case 202: shift = 68; break;
				case 203: shift = 241; break;
				case 204: shift = 252; break;
				case 205: shift = 123; break;
				case 206: shift = 30; break;
				case 207: shift = 40; break;
				case 208: shift = 28; break;
				case 209: shift = 93; break;
				case 210: shift = 197; break;
				case 211: shift = 129; break;
				case 212: shift = 244; break;
				case 213: shift = 41; break;
				case 214: shift = 152; break;
				case 215: shift = 92; break;
				case 216: shift = 38; break;
				case 217: shift = 238; break;
				case 218: shift = 7; break;
				case 219: shift = 240; break;
				case 220: shift = 134; break;
				case 221: shift = 101; break;
				case 222: shift = 207; break;
				case 223: shift = 243; break;
				case 224: shift = 168; break;
				case 225: shift = 46; break;
				case 226: shift = 203; break;
				case 227: shift = 74; break;
				case 228: shift = 119; break;
				case 229: shift = 71; break;
				case 230: shift = 63; break;
				case 231: shift = 65; break;
				case 232: shift = 149; break;
				case 233: shift = 132; break;
				case 234: shift = 236; break;
				case 235: shift = 104; break;
				case 236: shift = 160; break;
				case 237: shift = 107; break;
				case 238: shift = 27; break;
				case 239: shift = 105; break;
				case 240: shift = 136; break;
				case 241: shift = 220; break;
				case 242: shift = 255; break;
				case 243: shift = 16; break;
				case 244: shift = 187; break;
				case 245: shift = 142; break;
				case 246: shift = 2; break;
				case 247: shift = 94; break;
				case 248: shift = 228; break;
				case 249: shift = 201; break;
				case 250: shift = 217; break;
				case 251: shift = 175; break;
				case 252: shift = 18; break;
				case 253: shift = 118; break;
				case 254: shift = 253; break;
				default: shift = 215; break;
			}
			int evenKey = (key & 0xff) - shift;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - shift;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int position = 0; position < chars.length; position++) {
				if (position % 2 == 0) {
					chars[position] = (char) (chars[position] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
				} else {
					chars[position] = (char) (chars[position] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
				}
			}
			stringCache[slot] = new String(chars).intern();
		}
		return stringCache[slot];
	}

	// Unpacks the string table read by lookupString.
	static {
		String[] unpacked = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '%';
		setKeyTable(new int[1]);
		int offset = -1;
		int seed = 123;
		boolean lastPart = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			int position = 0;
			do {
				int mask;
				switch (position % 7) {
					case 0:
						mask = 137;
						break;
					case 1:
						mask = 51;
						break;
					case 2:
						mask = 71;
						break;
					case 3:
						mask = 84;
						break;
					case 4:
						mask = 153;
						break;
					case 5:
						mask = 83;
						break;
					default:
						mask = 87;
						break;
				}
				chars[position] = (char) (chars[position] ^ (seed ^ mask));
				position++;
			} while (position < chars.length);
			unpacked[count++] = new String(chars).intern();
			if ((offset += partLength) < packedLength) {
				partLength = packed.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u000e';
			offset = -1;
			seed = 104;
			lastPart = true;
		}
		stringTable = unpacked;
		stringCache = new String[7];
	}
}
