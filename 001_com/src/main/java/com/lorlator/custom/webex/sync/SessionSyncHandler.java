package com.lorlator.custom.webex.sync;

import com.google.common.base.Optional;
import com.lorlator.adapters.virtualclassroom.webex.WebExException;
import com.lorlator.adapters.virtualclassroom.webex.WebExMeetingService;
import com.lorlator.adapters.virtualclassroom.schedule.CourseSession;
import com.lorlator.adapters.virtualclassroom.schedule.ScheduleWindow;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.course.AttemptTracker;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.event.session.SessionUpdate;
import com.lorlator.appl.event.session.SessionUpdateBuilder;
import com.lorlator.appl.navigation.AudienceType;
import com.lorlator.appl.navigation.AvailabilityRule;
import com.lorlator.appl.navigation.CourseSection;
import com.lorlator.appl.navigation.CourseSessionRepository;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.navigation.SessionRecordRepository;
import com.lorlator.appl.reference.CourseLookup;
import com.lorlator.appl.transcript.SessionOrigin;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.DataSource;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.CourseDao;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.user.AssignmentDao;
import com.lorlator.dao.virtualclassroom.webex.WebExMeetingDao;
import com.lorlator.dao.virtualclassroom.webex.WebExMeetingFactory;
import com.lorlator.hierarchy.AsyncExecutor;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.CollectionConverter;
import com.lorlator.lookup.ConnectionLock;
import com.lorlator.lookup.LookupFactory;
import com.lorlator.net.ServiceResponse;
import com.lorlator.rest.response.ResponseWrapper;
import com.lorlator.util.DateRange;
import com.lorlator.util.RequestHandler;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;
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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;

public class SessionSyncHandler implements RequestHandler {

	// Strings of this class are stored encoded and decoded on first use.
	private static final int[] CHUNK_MASK = {45, 103, 217, 194, 4, 166, 152};

	private static final int[] KEY_TABLE = {
			213, 193, 5, 60, 59, 122, 249, 31, 41, 165, 239, 14, 77, 125, 83, 6,
			124, 210, 223, 145, 161, 232, 143, 32, 46, 76, 199, 155, 176, 107, 168, 187,
			103, 73, 194, 200, 183, 96, 177, 86, 74, 93, 156, 241, 197, 117, 182, 195,
			33, 219, 49, 67, 234, 162, 209, 11, 204, 87, 230, 58, 179, 121, 233, 45,
			129, 53, 236, 71, 17, 144, 27, 85, 217, 221, 203, 9, 231, 137, 212, 166,
			30, 29, 191, 105, 139, 205, 238, 57, 123, 252, 8, 202, 34, 134, 54, 178,
			247, 149, 180, 63, 0, 2, 130, 82, 225, 216, 126, 16, 40, 163, 7, 222,
			244, 250, 173, 147, 152, 47, 169, 146, 26, 140, 141, 106, 196, 184, 88, 51,
			110, 113, 127, 38, 62, 243, 133, 114, 116, 23, 181, 55, 64, 154, 167, 92,
			98, 94, 242, 3, 224, 201, 136, 75, 43, 102, 95, 115, 50, 255, 218, 151,
			228, 226, 251, 190, 1, 70, 186, 44, 172, 69, 159, 81, 240, 100, 189, 79,
			235, 66, 10, 229, 254, 198, 35, 119, 135, 52, 4, 207, 104, 61, 89, 37,
			215, 208, 90, 237, 12, 97, 18, 245, 170, 24, 99, 164, 111, 246, 91, 171,
			157, 22, 227, 56, 131, 28, 192, 48, 206, 25, 65, 36, 248, 15, 39, 211,
			42, 138, 108, 253, 214, 118, 158, 112, 174, 132, 220, 68, 142, 78, 84, 13,
			150, 109, 80, 101, 120, 21, 188, 153, 160, 185, 148, 128, 19, 72, 175, 20
	};

	private static final String[] PACKED_STRINGS;
	private static final String[] STRING_CACHE;

	static {
		final String[] strings = new String[8];
		int count = 0;
		count = unpackStrings("", '!', 207, strings, count);
		unpackStrings("", '?', 209, strings, count);
		PACKED_STRINGS = strings;
		STRING_CACHE = new String[8];
	}

	private final ContextManager appContext;
	private final AsyncExecutor executor;
	private final DataSource dataSource;
	private final AttemptTracker sessionOwner;
	private final String ownerId;
	private CatalogDao catalogDao;
	private final Responses responses;
	private final ObjectFactory objectFactory;
	private ScheduleWindow webExSessionInfo;
	private ESignatureHelper esignatureService;
	private CourseDao courseDao;
	private Locale locale;



	public SessionSyncHandler(final ContextManager appContext, final AsyncExecutor executor,
							  final AttemptTracker sessionOwner, final String ownerId) {
		this.appContext = appContext;
		this.executor = executor;
		this.sessionOwner = sessionOwner;
		this.ownerId = ownerId;
		this.dataSource = appContext.getDataSource();
		this.objectFactory = new ObjectFactory();
		this.responses = objectFactory.createResponses();
		this.esignatureService = ESignatureHelper.forUser(this.ownerId);
	}



	//
	// Interface methods
	//

	@Override
	public ServiceResponse handle(final Object request) {
		if (request instanceof Requests) {
			try {
				this.executor.execute(new RequestTask(request));
				return new ResponseWrapper(decryptString(-8114, -32175), responses);
			}
			catch (ExecutionException e) {
				throw new RuntimeException(e.getCause());
			}
		}

		AbstractLogger.getLogger().warning(decryptString(-8118, 14007) + request.getClass());
		return new ResponseWrapper(this.responses);
	}



	//
	// Class methods
	//

	private void processRequests(final Connection connection, final Requests requests) {
		for (Request request : requests.getRequest()) {
			final Response response = processRequest(connection, request);
			responses.getResponse().add(response);
		}
	}



	private Response processRequest(final Connection connection, final Request request) {
		final Response response = objectFactory.createResponse();
		final String courseId = request.getModuleID();
		Sessions sessions = null;
		if (Validate.isBlank(courseId)) {
			response.setResult(Result.FAILED);
			response.setError(ErrorMessages.forCode(101).getMessage(this.locale, appContext));
		} else {
			response.setModuleID(courseId);
			final String itemRef = courseDao.findItemRef(courseId);
			CatalogItem catalogItem = CatalogItem.load(connection, itemRef);
			if (catalogItem == null) {
				response.setResult(Result.FAILED);
				response.setError(ErrorMessages.forCode(102).getMessage(this.locale, appContext));
			} else if (NavPage.COURSE_SESSION.getId() == catalogItem.getNavPage().getId()) {
				sessions = objectFactory.createSessions();
				for (Session session : request.getSessions().getSession()) {
					final com.netdimensions._2016._04.response.Session aResponse = objectFactory.createSession();
					esignatureService.setLastUpdatedDate(Clock.now());
					final String action = session.getAction();
					if (action != null) {
						aResponse.setSessionID(session.getSessionID());
						if (SessionAction.ADD.getValue().equals(action)) {
							addSession(connection, catalogItem, session, aResponse);
						} else if (SessionAction.UPDATE.getValue().equals(action)) {
							updateSession(connection, catalogItem, session, aResponse);
						} else if (SessionAction.DELETE.getValue().equals(action)) {
							deleteSession(connection, catalogItem, session, aResponse);
						} else {
							aResponse.setResult(Result.FAILED);
							aResponse.setError(ErrorMessages.forCode(105).getMessage(this.locale, appContext));
						}
					} else {
						aResponse.setResult(Result.FAILED);
						aResponse.setError(ErrorMessages.forCode(104).getMessage(this.locale, appContext));
					}
					sessions.getSession().add(aResponse);
				}
				if (appContext != null && appContext.getSearchIndex() != null) {
					appContext.getSearchIndex().update(IndexType.LO_SESSION, connection, CollectionConverter.toList(catalogItem.getItemRef()), true);
				}
			} else {
				response.setResult(Result.FAILED);
				response.setError(ErrorMessages.forCode(103).getMessage(this.locale, appContext));
			}
		}
		response.setSessions(sessions);
		return response;
	}


	private void notifyChange(final String itemRef) {
		appContext.getCatalogCache().remove(itemRef);
		appContext.getChangeListener().itemChanged(appContext, itemRef);
	}



	private void addSession(final Connection connection, final CatalogItem catalogItem, final Session session, final com.netdimensions._2016._04.response.Session aResponse) {
		final String itemRef = catalogItem.getItemRef();
		final String sessionID = session.getSessionID();
		if (hasValue(session.getSessionID())) {
			if (hasMatchingSession(connection, itemRef, sessionID)) {
				aResponse.setResult(Result.FAILED);
				aResponse.setError(ErrorMessages.forCode(1081).getMessage(locale, appContext));
			} else {
				if (validateSession(connection, itemRef, session, aResponse)) {
					final CourseDetails courseDetails = (CourseDetails) catalogItem;
					final CourseSection courseSession = courseDetails.createSession(connection, dataSource, sessionID, AudienceType.PENDING, null, appContext);
					applySessionDetails(connection, session, aResponse, itemRef, courseSession);

					final SessionUpdate updateParams = new SessionUpdateBuilder().context(appContext).connection(connection).dataSource(dataSource).userContext(appContext.getUserContext()).owner(sessionOwner).siteSettings(appContext.getSiteSettings()).origin(SessionOrigin.API).comment("").reason("").build();
					courseSession.save(updateParams);
					aResponse.setResult(Result.SUCCESS);
					notifyChange(itemRef);
				} else {
					aResponse.setResult(Result.FAILED);
				}
			}
		} else {
			aResponse.setResult(Result.FAILED);
			aResponse.setError(ErrorMessages.forCode(106).getMessage(locale, appContext));
		}
	}



	private void updateSession(final Connection connection, final CatalogItem item, final Session session, final com.netdimensions._2016._04.response.Session aResponse) {
		final String itemRef = item.getItemRef();
		final String sessionID = session.getSessionID();
		if (hasValue(session.getSessionID())) {
			if (hasMatchingSession(connection, itemRef, sessionID)) {
				if (validateSession(connection, itemRef, session, aResponse)) {
					final CourseSection courseSession = findCourseSession(connection, itemRef, sessionID);
					applySessionDetails(connection, session, aResponse, itemRef, courseSession);

					final SessionUpdate updateParams = new SessionUpdateBuilder().context(appContext).connection(connection).dataSource(dataSource).userContext(appContext.getUserContext()).owner(sessionOwner).siteSettings(appContext.getSiteSettings()).comment("").reason("").origin(SessionOrigin.API).build();
					courseSession.save(updateParams);
					aResponse.setResult(Result.SUCCESS);
					notifyChange(itemRef);
				} else {
					aResponse.setResult(Result.FAILED);
				}
			} else {
				aResponse.setResult(Result.FAILED);
				aResponse.setError(MessageFormat.format(ErrorMessages.forCode(999).getMessage(locale, appContext), sessionID));
				AbstractLogger.getLogger().error(decryptString(-8115, -16881) + sessionID + decryptString(-8119, -29334));
			}
		} else {
			aResponse.setResult(Result.FAILED);
			aResponse.setError(ErrorMessages.forCode(106).getMessage(locale, appContext));
		}
	}



	private void deleteSession(final Connection connection, final CatalogItem catalogItem, final Session session, final com.netdimensions._2016._04.response.Session aResponse) {
		final String itemRef = catalogItem.getItemRef();
		final String sessionID = session.getSessionID();
		if (hasValue(sessionID)) {
			if (hasMatchingSession(connection, itemRef, sessionID)) {
				CourseSection courseSession = findCourseSession(connection, itemRef, sessionID);
				int attemptCount = catalogDao.countAttempts(appContext, courseSession.getId(), courseSession.getCatalogId());
				if (attemptCount > 0) {
					aResponse.setResult(Result.FAILED);
					aResponse.setError(ErrorMessages.forCode(109).getMessage(locale, appContext));
				} else {
					final ConnectionLock connectionLock = LookupFactory.create(appContext.getLookupSource(), null);
					new CourseSessionRepository(connection).delete(appContext.getCurrentUser(), itemRef, courseSession.getId(), connectionLock, (CourseDetails) catalogItem, appContext);
					aResponse.setResult(Result.SUCCESS);
					notifyChange(itemRef);
				}
			} else {
				aResponse.setResult(Result.FAILED);
				aResponse.setError(MessageFormat.format(ErrorMessages.forCode(999).getMessage(locale, appContext), sessionID));
				AbstractLogger.getLogger().error(decryptString(-8115, -16881) + sessionID + decryptString(-8116, 17729));
			}
		} else {
			aResponse.setResult(Result.FAILED);
			aResponse.setError(ErrorMessages.forCode(106).getMessage(locale, appContext));
		}
	}


	private void applySessionDetails(final Connection connection, final Session session, final com.netdimensions._2016._04.response.Session aResponse, final String itemRef, final CourseSection courseSession) {
		courseSession.setESignatureHelper(esignatureService);
		if (session.getSessionTitle() != null) {
			courseSession.setTitle(session.getSessionTitle());
		}

		// session status
		if (StringUtils.isNotBlank(session.getSessionStatus())) {
			final SessionStatus sessionStatus = SessionStatus.fromValue(session.getSessionStatus());
			final AudienceType audienceType = AudienceType.fromCode(sessionStatus.getCode());
			courseSession.setStatus(audienceType);
		}

		// instructor assignments
		syncInstructors(connection, session, courseSession);

		Long webExSessionKey = null;
		if (webExSessionInfo != null) {
			webExSessionKey = Long.valueOf(StringUtils.join(StringUtils.split(session.getWebExSessionKey())));
			courseSession.setMeetingKey(String.valueOf(webExSessionKey));
			courseSession.setTimeZone(webExSessionInfo.getTimeZone());
		} else {
			courseSession.setTimeZone(TimeZone.getDefault());
			aResponse.setStartDate("");
			aResponse.setEndDate("");
		}

		syncWebExMeeting(connection, session, aResponse, itemRef, courseSession, this.webExSessionInfo, webExSessionKey);
	}


	private void syncInstructors(final Connection connection, final Session session, final CourseSection courseSession) {
		if (session.getInstructorAssignment() != null) {
			if (!courseSession.getInstructors().isEmpty()) {
				courseSession.clearInstructors();
			}

			if (!Validate.isBlank(session.getInstructorAssignment())) {
				final AssignmentDao assignmentDao = new AssignmentDao(connection);
				for (final String item : Arrays.asList(session.getInstructorAssignment().split(decryptString(-8120, 30929)))) {
					final List<String> mapping = assignmentDao.findUserIds(item);
					final PersonName personName = assignmentDao.getPersonName(mapping.get(0));
					courseSession.addInstructor(personName.getUserId(), personName);
				}
			}
		}
	}



	private boolean hasValue(final String sessionID) {
		return !Validate.isBlank(sessionID);
	}



	private boolean hasMatchingSession(final Connection connection, final String itemRef, final String sessionID) {
		final CourseSessionRepository courseSessionRepository = new CourseSessionRepository(connection);
		for (CourseSection courseSession : courseSessionRepository.findByItem(itemRef)) {
			if (courseSession.getSessionId().equalsIgnoreCase(sessionID)) {
				return true;
			}
		}
		return false;
	}



	private boolean validateSession(final Connection connection, final String itemRef, final Session session, final com.netdimensions._2016._04.response.Session aResponse) {
		final List<String> instructorAssignments;
		webExSessionInfo = null;
		if (!(SessionStatus.isValid(session.getSessionStatus())) && !(Validate.isNull(session.getSessionStatus()))) {
			aResponse.setError(ErrorMessages.forCode(107).getMessage(locale, appContext));
			return false;
		}
		if (!(Validate.isBlank(session.getWebExSessionKey()))) {
			webExSessionInfo = fetchWebExSession(connection, itemRef, session.getWebExSessionKey(), aResponse);
			if (webExSessionInfo == null) {
				return false;
			}
		}
		if (!(SessionOverallStatus.isValid(session.getOverallStatus())) && !(Validate.isNull(session.getOverallStatus()))) {
			aResponse.setError(ErrorMessages.forCode(1082).getMessage(locale, appContext));
			return false;
		}
		if (Validate.isBlank(session.getInstructorAssignment())) {
			return true;
		}
		instructorAssignments = Arrays.asList(session.getInstructorAssignment().split(decryptString(-8120, 30929)));
		AssignmentDao assignmentDao = new AssignmentDao(connection);
		// every listed instructor must exist; an empty list is rejected
		boolean valid = false;
		for (String clientUserId : instructorAssignments) {
			if (!assignmentDao.exists(clientUserId)) {
				aResponse.setError(ErrorMessages.forCode(204).getMessage(locale, appContext));
				return false;
			}
			valid = true;
		}
		return valid;
	}



	private ScheduleWindow fetchWebExSession(final Connection connection, final String itemRef, final String webExKey, final com.netdimensions._2016._04.response.Session aResponse) {
		java.lang.Long webexMeetingKey = Long.valueOf(StringUtils.join(StringUtils.split(webExKey)));
		try {
			return new WebExMeetingService(WebExMeetingFactory.create(connection, itemRef)).findSession(webexMeetingKey);
		} catch (WebExException e) {
			aResponse.setError(ErrorMessages.forCode(900).getMessage(this.locale, appContext) + e.getMessage());
			return null;
		} catch (Exception ex) {
			aResponse.setError(ErrorMessages.forCode(998).getMessage(this.locale, appContext));
			return null;
		}
	}



	private CourseSection findCourseSession(final Connection connection, final String itemRef, final String sessionID) {
		final CourseSessionRepository repository = new CourseSessionRepository(connection);
		for (final CourseSection session : repository.findByItem(itemRef)) {
			if (session.getSessionId().equalsIgnoreCase(sessionID)) {
				return session;
			}
		}
		return null;
	}



	private void syncWebExMeeting(final Connection connection, final Session session, final com.netdimensions._2016._04.response.Session aResponse, final String itemRef, final CourseSection courseSession, final ScheduleWindow sessionInfo, final Long webExSessionKey) {
		if (courseSession.getWebExMeeting() == null) {
			final WebExMeetingDao webExMeetingDao = new WebExMeetingDao(connection);
			CourseSession webExSession = webExMeetingDao.find(itemRef, courseSession.getId());
			if (webExSession == null && Validate.isNull(session.getOverallStatus())) {
				session.setOverallStatus(SessionOverallStatus.FINISHED_USING.getValue());
			}
			if (webExSession == null) {
				final CourseStatus status = (CourseStatus) CourseStatus.find(SessionOverallStatus.fromValue(session.getOverallStatus()).getCode()).get();
				webExMeetingDao.insert(session.getWebExSessionKey(), session.getWebExSessionPassword(), status.getCode(), Optional.absent(), 0, itemRef, courseSession.getId());
				webExSession = webExMeetingDao.find(itemRef, courseSession.getId());
			} else {
				if (StringUtils.isNotBlank(session.getOverallStatus())) {
					webExSession.setStatus((CourseStatus) CourseStatus.find(SessionOverallStatus.fromValue(session.getOverallStatus()).getCode()).get());
				}
				if (sessionInfo != null) {
					webExSession.setSessionKey(session.getWebExSessionKey());
				}
				if (!(session.getWebExSessionPassword() == null)) {
					webExSession.setPassword(session.getWebExSessionPassword());
				}
				webExMeetingDao.update(webExSession, itemRef, courseSession.getId(), courseSession.getTitle());
			}
			courseSession.setWebExMeeting(webExSession);
		}

		if (sessionInfo != null) {
			courseSession.getWebExMeeting().setSessionKey(String.valueOf(webExSessionKey));
			final TimeZone tz = sessionInfo.getTimeZone();
			final Timestamp from = sessionInfo.getStartTime();
			final Timestamp to = sessionInfo.getEndTime();
			final SimpleDateFormat dateFormat = new SimpleDateFormat(decryptString(-8113, 12890));
			aResponse.setStartDate(dateFormat.format(from));
			aResponse.setEndDate(dateFormat.format(to));
			final DateRange range = new DateRange(from, to);
			courseSession.setSchedule(Clock.toLocal(range, tz));
			courseSession.setTimeZone(tz);

			final SessionRecordRepository sessionRecordRepository = new SessionRecordRepository(connection);
			List<AvailabilityRule> availabilityRules = sessionRecordRepository.findBySession(courseSession.getId());
			if (availabilityRules.size() < 1) {
				AudienceType status = AudienceType.PENDING;
				if (StringUtils.isNotBlank(session.getSessionStatus())) {
					final SessionStatus sessionStatus = SessionStatus.fromValue(session.getSessionStatus());
					status = AudienceType.fromCode(sessionStatus.getCode());
				}
				final AvailabilityRule availabilityRule = new AvailabilityRule(appContext.getDataSource(), courseSession.getId(), courseSession.getName(), (Timestamp) range.start.orNull(), (Timestamp) range.end.orNull(), CourseLookup.SessionConstants.DEFAULT_AVAILABILITY, "", CourseLookup.SessionConstants.DEFAULT_VISIBILITY, false, "", status);
				sessionRecordRepository.insert(appContext.getDataSource(), itemRef, availabilityRule);
			} else {
				final AvailabilityRule availabilityRule = availabilityRules.get(0);
				availabilityRule.setStartDate((Timestamp) range.start.orNull());
				availabilityRule.setEndDate((Timestamp) range.end.orNull());
				sessionRecordRepository.update(availabilityRule, appContext.getDataSource(), itemRef);
			}
		}
	}



	private static int unpackStrings(final String packed, final int firstLength, final int key, final String[] target, int count) {
		int length = firstLength;
		int offset = 0;
		while (true) {
			final char[] chars = packed.substring(offset, offset + length).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				chars[index] = (char) (chars[index] ^ (key ^ CHUNK_MASK[index % 7]));
			}
			target[count++] = new String(chars).intern();
			offset += length;
			if (offset >= packed.length()) {
				return count;
			}
			// each further chunk is prefixed by its length
			length = packed.charAt(offset);
			offset++;
		}
	}



	private static String decryptString(final int id, final int seed) {
		final int index = (id ^ 0xffffe04c) & 0xffff;
		if (STRING_CACHE[index] == null) {
			final char[] chars = PACKED_STRINGS[index].toCharArray();
			final int key = KEY_TABLE[chars[0] & 0xff];
			int evenKey = (seed & 0xff) - key;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - key;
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
			STRING_CACHE[index] = new String(chars).intern();
		}
		return STRING_CACHE[index];
	}



	private class RequestTask implements Callable<Void> {

		private final Object request;

		private RequestTask(final Object request) {
			this.request = request;
		}

		@Override
		public Void call() throws Exception {
			try (final Connection connection = dataSource.getConnection()) {
				catalogDao = new CatalogDao(connection);
				courseDao = new CourseDao(connection);
				locale = Locale.getDefault();
				processRequests(connection, (Requests) this.request);
			}

			return null;
		}
	}
}
