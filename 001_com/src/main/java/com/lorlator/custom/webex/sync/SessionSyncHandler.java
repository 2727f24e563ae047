/*
 * Processes batches of virtual-classroom session requests: each request names a module, and each
 * session entry in it carries an add, update or delete action that is checked, applied to the
 * module's course sessions and answered with a per-session result. handle runs RequestTask through
 * the transaction runner, and RequestTask sets catalogDao, courseDao and locale before
 * processRequest and the action methods read them. validateSession stores the fetched WebEx
 * schedule in webExSessionInfo, and applySessionDetails and syncWebExMeeting then read it, so
 * validation must run first for each session. All results pile up in one Responses object that
 * lives as long as the handler.
 */
package com.lorlator.custom.webex.sync;

import com.google.common.base.Optional;
import com.lorlator.adapters.virtualclassroom.reporting.WebExException;
import com.lorlator.adapters.virtualclassroom.reporting.WebExApi;
import com.lorlator.adapters.virtualclassroom.reporting.api.schedule.VendorSession;
import com.lorlator.adapters.virtualclassroom.schedule.ScheduleWindow;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.CourseProvider;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.transcript.context.TranscriptContext;
import com.lorlator.appl.transcript.context.TranscriptContextBuilder;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import javax.sql.DataSource;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.dao.adapter.webex.PatchStep;
import com.lorlator.dao.adapter.webex.WebExAccountDao;
import com.lorlator.db.TransactionRunner;
import com.lorlator.hierarchy.Clock;
import com.lorlator.persistence.DataAccess;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.net.Content;
import com.lorlator.ai.jaxb.XmlBody;
import com.lorlator.util.Range;
import com.lorlator.util.RequestHandler;
import com.lorlator.custom.vc.action.Action;
import com.lorlator.custom.vc.action.ErrorCode;
import com.lorlator.custom.vc.action.OverallStatus;
import com.lorlator.custom.vc.action.SessionStatus;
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

	/**
	 * Lookup table for decryptString: the low byte of a packed string's first char picks the base
	 * key from here.
	 */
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
		// Both arrays have 8 slots; the ids passed to decryptString in this class map to slots 0
		// to 6.
		final String[] strings = new String[8];
		int count = 0;
		// Each call reads a chunk sequence with its own first length and key and returns the next
		// free slot, so the second call appends after the first.
		count = unpackStrings("", '!', 207, strings, count);
		unpackStrings("", '?', 209, strings, count);
		PACKED_STRINGS = strings;
		STRING_CACHE = new String[8];
	}

	/**
	 * Supplies the data source, caches, notifier, index manager, request context, current user and
	 * audit sink used throughout.
	 */
	private final ContextManager appContext;
	private final TransactionRunner executor;
	private final DataSource dataSource;
	private final CourseProvider sessionOwner;
	private final String ownerId;
	/**
	 * Assigned in RequestTask.call for each run; deleteSession reads it to count enrollments.
	 */
	private CatalogDao catalogDao;
	/**
	 * Created once in the constructor and never cleared, so each handled batch adds to what
	 * earlier calls on this instance already added.
	 */
	private final Responses responses;
	private final ObjectFactory objectFactory;
	/**
	 * Per-session scratch value: reset by validateSession, set only when a WebEx key is given and
	 * the fetch works, then read by applySessionDetails.
	 */
	private ScheduleWindow webExSessionInfo;
	private ESignature esignatureService;
	/**
	 * Assigned in RequestTask.call; maps the external module ID to the internal item key.
	 */
	private CourseIdMapper courseDao;
	/**
	 * Set to the JVM default in RequestTask.call and used to pick the language of every error
	 * message.
	 */
	private Locale locale;



	public SessionSyncHandler(final ContextManager appContext, final TransactionRunner executor,
							  final CourseProvider sessionOwner, final String ownerId) {
		this.appContext = appContext;
		this.executor = executor;
		this.sessionOwner = sessionOwner;
		this.ownerId = ownerId;
		this.dataSource = appContext.getDataSource();
		this.objectFactory = new ObjectFactory();
		this.responses = objectFactory.createResponses();
		// The e-signature service is bound to ownerId once and then attached to every session this
		// handler adds or updates.
		this.esignatureService = ESignature.forUser(this.ownerId);
	}



	//
	// Interface methods
	//

	@Override
	public Content handle(final Object request) {
		// Only a Requests object is processed; any other type is logged by class and gets the
		// responses gathered so far.
		if (request instanceof Requests) {
			try {
				// The connection handed to the lambda goes unused; RequestTask opens its own
				// connection from dataSource.
				this.executor.run(connection -> new RequestTask(request).call(), java.util.Optional.empty());
				return new XmlBody(decryptString(-8114, -32175), responses);
			}
			catch (ExecutionException e) {
				// The runner wraps task failures, so the original cause is rethrown unchecked to
				// the caller.
				throw new RuntimeException(e.getCause());
			}
		}

		AbstractLogger.getLogger().warning(decryptString(-8118, 14007) + request.getClass());
		return new XmlBody(this.responses);
	}



	//
	// Class methods
	//

	private void processRequests(final Connection connection, final Requests requests) {
		// Responses are added in request order, one per request, whether it succeeded or failed.
		for (Request request : requests.getRequest()) {
			final Response response = processRequest(connection, request);
			responses.getResponse().add(response);
		}
	}



	/**
	 * A module-level result is set only on failure (101 blank ID, 102 unknown item, 103 type
	 * without sessions); then sessions stays null, so the response carries no session list.
	 */
	private Response processRequest(final Connection connection, final Request request) {
		final Response response = objectFactory.createResponse();
		final String courseId = request.getModuleID();
		Sessions sessions = null;
		if (Validate.isBlank(courseId)) {
			response.setResult(Result.FAILED);
			response.setError(ErrorCode.of(101).getMessage(this.locale, appContext));
		} else {
			response.setModuleID(courseId);
			final String itemRef = courseDao.toInternalId(courseId);
			// Null here means the mapped key matched no catalog item.
			Enrollment catalogItem = Enrollment.load(connection, itemRef);
			if (catalogItem == null) {
				response.setResult(Result.FAILED);
				response.setError(ErrorCode.of(102).getMessage(this.locale, appContext));
			} else if (Module.hasSessions(catalogItem.getType())) {
				sessions = objectFactory.createSessions();
				for (Session session : request.getSessions().getSession()) {
					final com.netdimensions._2016._04.response.Session aResponse = objectFactory.createSession();
					// Stamped once for each session entry, before dispatch, so the service
					// attached in applySessionDetails carries this time.
					esignatureService.setLastUpdatedDate(Clock.now());
					final String action = session.getAction();
					// A missing action gives 104 and an unrecognised one gives 105; in both cases
					// the session entry still gets a response with its failure.
					if (action != null) {
						aResponse.setSessionID(session.getSessionID());
						if (Action.A.getName().equals(action)) {
							addSession(connection, catalogItem, session, aResponse);
						} else if (Action.U.getName().equals(action)) {
							updateSession(connection, catalogItem, session, aResponse);
						} else if (Action.D.getName().equals(action)) {
							deleteSession(connection, catalogItem, session, aResponse);
						} else {
							aResponse.setResult(Result.FAILED);
							aResponse.setError(ErrorCode.of(105).getMessage(this.locale, appContext));
						}
					} else {
						aResponse.setResult(Result.FAILED);
						aResponse.setError(ErrorCode.of(104).getMessage(this.locale, appContext));
					}
					sessions.getSession().add(aResponse);
				}
				// The session index is refreshed once per module request after all its entries,
				// even when every entry failed.
				if (appContext != null && appContext.getIndexManager() != null) {
					appContext.getIndexManager().update(IndexType.LO_SESSION);
				}
			} else {
				response.setResult(Result.FAILED);
				response.setError(ErrorCode.of(103).getMessage(this.locale, appContext));
			}
		}
		response.setSessions(sessions);
		return response;
	}


	/**
	 * Evicts the item from the catalog cache so the next read reloads it, then signals that
	 * something changed.
	 */
	private void notifyChange(final String itemRef) {
		appContext.getCatalogCache().remove(itemRef);
		appContext.getNotifier().notifyChanged();
	}



	/**
	 * Rejects a blank ID (106) or an ID that already exists on the item (1081, matched
	 * case-insensitively); otherwise creates a PENDING session, applies the incoming details,
	 * saves it and evicts the cached item.
	 */
	private void addSession(final Connection connection, final Enrollment catalogItem, final Session session, final com.netdimensions._2016._04.response.Session aResponse) {
		final String itemRef = catalogItem.getKey();
		final String sessionID = session.getSessionID();
		if (hasValue(session.getSessionID())) {
			if (hasMatchingSession(connection, itemRef, sessionID)) {
				aResponse.setResult(Result.FAILED);
				aResponse.setError(ErrorCode.of(1081).getMessage(locale, appContext));
			} else {
				if (validateSession(connection, itemRef, session, aResponse)) {
					// The cast holds because processRequest only dispatches for item types where
					// Module.hasSessions is true.
					final CompositeEnrollment courseDetails = (CompositeEnrollment) catalogItem;
					// PENDING is only the starting status; applySessionDetails replaces it when
					// the request carries a session status.
					final CourseSession courseSession = courseDetails.createSession(connection, appContext.getRequestContext(), sessionID, EnrollmentStatus.PENDING, null, appContext);
					applySessionDetails(connection, session, aResponse, itemRef, courseSession);

					// Empty note and reference with API as source; the transcript course is the
					// handler's sessionOwner, not the item being edited.
					final TranscriptContext updateParams = new TranscriptContextBuilder().appContext(appContext).connection(connection).requestContext(appContext.getRequestContext()).user(appContext.getCurrentUser()).course(sessionOwner).auditContext(appContext.getAuditSink()).source(TranscriptSource.API).note("").reference("").build();
					courseSession.save(updateParams);
					aResponse.setResult(Result.SUCCESS);
					notifyChange(itemRef);
				} else {
					aResponse.setResult(Result.FAILED);
				}
			}
		} else {
			aResponse.setResult(Result.FAILED);
			aResponse.setError(ErrorCode.of(106).getMessage(locale, appContext));
		}
	}



	/**
	 * Same checks as addSession with the existence test reversed: an unknown ID gives error 999,
	 * formatted with the session ID and also logged.
	 */
	private void updateSession(final Connection connection, final Enrollment item, final Session session, final com.netdimensions._2016._04.response.Session aResponse) {
		final String itemRef = item.getKey();
		final String sessionID = session.getSessionID();
		if (hasValue(session.getSessionID())) {
			if (hasMatchingSession(connection, itemRef, sessionID)) {
				if (validateSession(connection, itemRef, session, aResponse)) {
					// Cannot be null here because hasMatchingSession just ran the same
					// case-insensitive scan on the same connection.
					final CourseSession courseSession = findCourseSession(connection, itemRef, sessionID);
					applySessionDetails(connection, session, aResponse, itemRef, courseSession);

					final TranscriptContext updateParams = new TranscriptContextBuilder().appContext(appContext).connection(connection).requestContext(appContext.getRequestContext()).user(appContext.getCurrentUser()).course(sessionOwner).auditContext(appContext.getAuditSink()).note("").reference("").source(TranscriptSource.API).build();
					courseSession.save(updateParams);
					aResponse.setResult(Result.SUCCESS);
					notifyChange(itemRef);
				} else {
					aResponse.setResult(Result.FAILED);
				}
			} else {
				aResponse.setResult(Result.FAILED);
				aResponse.setError(MessageFormat.format(ErrorCode.of(999).getMessage(locale, appContext), sessionID));
				AbstractLogger.getLogger().error(decryptString(-8115, -16881) + sessionID + decryptString(-8119, -29334));
			}
		} else {
			aResponse.setResult(Result.FAILED);
			aResponse.setError(ErrorCode.of(106).getMessage(locale, appContext));
		}
	}



	/**
	 * A session is removed only if it exists and has no enrollments; a count above zero gives
	 * error 109 and leaves it in place.
	 */
	private void deleteSession(final Connection connection, final Enrollment catalogItem, final Session session, final com.netdimensions._2016._04.response.Session aResponse) {
		final String itemRef = catalogItem.getKey();
		final String sessionID = session.getSessionID();
		if (hasValue(sessionID)) {
			if (hasMatchingSession(connection, itemRef, sessionID)) {
				CourseSession courseSession = findCourseSession(connection, itemRef, sessionID);
				int attemptCount = catalogDao.countEnrollments(appContext, courseSession.getId(), courseSession.getCourseId());
				if (attemptCount > 0) {
					aResponse.setResult(Result.FAILED);
					aResponse.setError(ErrorCode.of(109).getMessage(locale, appContext));
				} else {
					final DataAccess connectionLock = DataAccessFactory.getHandler(appContext, null);
					// Removal is logged against the current user's ID and needs the item cast to
					// CompositeEnrollment, which processRequest's type check allows.
					new ConnectionCourseSource(connection).deleteSession(appContext.getCurrentUser().getId(), itemRef, courseSession.getId(), connectionLock, (CompositeEnrollment) catalogItem, appContext);
					aResponse.setResult(Result.SUCCESS);
					notifyChange(itemRef);
				}
			} else {
				aResponse.setResult(Result.FAILED);
				aResponse.setError(MessageFormat.format(ErrorCode.of(999).getMessage(locale, appContext), sessionID));
				AbstractLogger.getLogger().error(decryptString(-8115, -16881) + sessionID + decryptString(-8116, 17729));
			}
		} else {
			aResponse.setResult(Result.FAILED);
			aResponse.setError(ErrorCode.of(106).getMessage(locale, appContext));
		}
	}


	/**
	 * Copies the request's fields onto the course session; a null title or blank status keeps the
	 * stored value, but an empty title is applied.
	 */
	private void applySessionDetails(final Connection connection, final Session session, final com.netdimensions._2016._04.response.Session aResponse, final String itemRef, final CourseSession courseSession) {
		courseSession.setSignature(esignatureService);
		if (session.getSessionTitle() != null) {
			courseSession.setTitle(session.getSessionTitle());
		}

		// session status
		if (StringUtils.isNotBlank(session.getSessionStatus())) {
			final SessionStatus sessionStatus = SessionStatus.fromValue(session.getSessionStatus());
			// The request's session status is converted to an enrollment status through their
			// shared code.
			final EnrollmentStatus audienceType = EnrollmentStatus.fromCode(sessionStatus.getCode());
			courseSession.setStatus(audienceType);
		}

		// instructor assignments
		syncInstructors(connection, session, courseSession);

		Long webExSessionKey = null;
		if (webExSessionInfo != null) {
			// StringUtils.split breaks on whitespace and join glues the parts, so a key " 123 456
			// " becomes 123456.
			webExSessionKey = Long.valueOf(StringUtils.join(StringUtils.split(session.getWebExSessionKey())));
			courseSession.setWebExSessionKey(String.valueOf(webExSessionKey));
			courseSession.setTimeZone(webExSessionInfo.getTimeZone());
		} else {
			// With no WebEx schedule the session falls back to the JVM time zone and the response
			// reports empty start and end dates.
			courseSession.setTimeZone(TimeZone.getDefault());
			aResponse.setStartDate("");
			aResponse.setEndDate("");
		}

		syncWebExMeeting(connection, session, aResponse, itemRef, courseSession, this.webExSessionInfo, webExSessionKey);
	}


	/**
	 * A null assignment leaves instructors as they are; any non-null value, even blank, first
	 * clears them, and only a non-blank one adds the listed users back.
	 */
	private void syncInstructors(final Connection connection, final Session session, final CourseSession courseSession) {
		if (session.getInstructorAssignment() != null) {
			if (!courseSession.getInstructors().isEmpty()) {
				courseSession.clearInstructors();
			}

			if (!Validate.isBlank(session.getInstructorAssignment())) {
				final AccessDao assignmentDao = new AccessDao(connection);
				for (final String item : Arrays.asList(session.getInstructorAssignment().split(decryptString(-8120, 30929)))) {
					final List<String> mapping = assignmentDao.findUserKeys(item);
					// Takes the first user key found for each listed ID; validateSession already
					// checked that each ID exists.
					final UserName personName = assignmentDao.getUserName(mapping.get(0));
					courseSession.addInstructor(personName.getUserId(), personName);
				}
			}
		}
	}



	private boolean hasValue(final String sessionID) {
		return !Validate.isBlank(sessionID);
	}



	/**
	 * Lists every session of the item and compares codes case-insensitively, so "abc" matches a
	 * stored "ABC".
	 */
	private boolean hasMatchingSession(final Connection connection, final String itemRef, final String sessionID) {
		final ConnectionCourseSource courseSessionRepository = new ConnectionCourseSource(connection);
		for (CourseSession courseSession : courseSessionRepository.getSessions(itemRef)) {
			if (courseSession.getCode().equalsIgnoreCase(sessionID)) {
				return true;
			}
		}
		return false;
	}



	/**
	 * Checks run in order (session status 107, WebEx lookup, overall status 1082, instructors 204)
	 * and the first failure returns false with its error set; a null status of either kind passes.
	 */
	private boolean validateSession(final Connection connection, final String itemRef, final Session session, final com.netdimensions._2016._04.response.Session aResponse) {
		final List<String> instructorAssignments;
		// Cleared first so a schedule fetched for an earlier session entry can never be carried
		// into this one.
		webExSessionInfo = null;
		if (!(SessionStatus.isValid(session.getSessionStatus())) && !(Validate.isNull(session.getSessionStatus()))) {
			aResponse.setError(ErrorCode.of(107).getMessage(locale, appContext));
			return false;
		}
		if (!(Validate.isBlank(session.getWebExSessionKey()))) {
			webExSessionInfo = fetchWebExSession(connection, itemRef, session.getWebExSessionKey(), aResponse);
			if (webExSessionInfo == null) {
				return false;
			}
		}
		if (!(OverallStatus.isValid(session.getOverallStatus())) && !(Validate.isNull(session.getOverallStatus()))) {
			aResponse.setError(ErrorCode.of(1082).getMessage(locale, appContext));
			return false;
		}
		// A blank instructor list skips the user checks; syncInstructors will then clear the
		// instructors.
		if (Validate.isBlank(session.getInstructorAssignment())) {
			return true;
		}
		instructorAssignments = Arrays.asList(session.getInstructorAssignment().split(decryptString(-8120, 30929)));
		AccessDao assignmentDao = new AccessDao(connection);
		// every listed instructor must exist; an empty list is rejected
		boolean valid = false;
		for (String clientUserId : instructorAssignments) {
			if (!assignmentDao.userExists(clientUserId)) {
				aResponse.setError(ErrorCode.of(204).getMessage(locale, appContext));
				return false;
			}
			valid = true;
		}
		return valid;
	}



	/**
	 * Looks up the meeting through the item's WebEx account settings; a WebEx error gives 900 plus
	 * its message and any other exception gives 998, and both return null so validation fails.
	 */
	private ScheduleWindow fetchWebExSession(final Connection connection, final String itemRef, final String webExKey, final com.netdimensions._2016._04.response.Session aResponse) {
		// Whitespace inside the key is removed before parsing, as in applySessionDetails.
		java.lang.Long webexMeetingKey = Long.valueOf(StringUtils.join(StringUtils.split(webExKey)));
		try {
			return new WebExApi(WebExAccountDao.findSettings(connection, itemRef)).getSession(webexMeetingKey);
		} catch (WebExException e) {
			aResponse.setError(ErrorCode.of(900).getMessage(this.locale, appContext) + e.getMessage());
			return null;
		} catch (Exception ex) {
			aResponse.setError(ErrorCode.of(998).getMessage(this.locale, appContext));
			return null;
		}
	}



	/**
	 * Returns the first session whose code matches case-insensitively, or null if none does.
	 */
	private CourseSession findCourseSession(final Connection connection, final String itemRef, final String sessionID) {
		final ConnectionCourseSource repository = new ConnectionCourseSource(connection);
		for (final CourseSession session : repository.getSessions(itemRef)) {
			if (session.getCode().equalsIgnoreCase(sessionID)) {
				return session;
			}
		}
		return null;
	}



	/**
	 * Ensures the course session has a stored WebEx meeting record, inserting or updating it from
	 * the request, and when a schedule was fetched copies its times into the session and its
	 * availability rule.
	 */
	private void syncWebExMeeting(final Connection connection, final Session session, final com.netdimensions._2016._04.response.Session aResponse, final String itemRef, final CourseSession courseSession, final ScheduleWindow sessionInfo, final Long webExSessionKey) {
		if (courseSession.getVendorSession() == null) {
			final PatchStep webExMeetingDao = new PatchStep(connection);
			VendorSession webExSession = webExMeetingDao.find(itemRef, courseSession.getId());
			// A new record with no overall status in the request defaults to FINISHED_USING before
			// it is mapped to a course status.
			if (webExSession == null && Validate.isNull(session.getOverallStatus())) {
				session.setOverallStatus(OverallStatus.FINISHED_USING.getValue());
			}
			if (webExSession == null) {
				final CourseStatus status = CourseStatus.find(OverallStatus.fromValue(session.getOverallStatus()).getCode()).get();
				webExMeetingDao.insert(session.getWebExSessionKey(), session.getWebExSessionPassword(), status.getValue(), Optional.absent(), 0, itemRef, courseSession.getId());
				// Read back after the insert so the session holds the stored record rather than a
				// locally built one.
				webExSession = webExMeetingDao.find(itemRef, courseSession.getId());
			} else {
				if (StringUtils.isNotBlank(session.getOverallStatus())) {
					webExSession.setStatus(CourseStatus.find(OverallStatus.fromValue(session.getOverallStatus()).getCode()).get());
				}
				// The stored key only changes when the new key was checked against WebEx; a null
				// password leaves the stored one.
				if (sessionInfo != null) {
					webExSession.setSessionKey(session.getWebExSessionKey());
				}
				if (!(session.getWebExSessionPassword() == null)) {
					webExSession.setPassword(session.getWebExSessionPassword());
				}
				webExMeetingDao.update(webExSession, itemRef, courseSession.getId(), courseSession.getTitle());
			}
			courseSession.setVendorSession(webExSession);
		}

		if (sessionInfo != null) {
			// Uses the whitespace-stripped key, which can differ from the raw key saved by insert
			// or setSessionKey above.
			courseSession.getVendorSession().setSessionKey(String.valueOf(webExSessionKey));
			final TimeZone tz = sessionInfo.getTimeZone();
			final Timestamp from = sessionInfo.getStart();
			final Timestamp to = sessionInfo.getEnd();
			final SimpleDateFormat dateFormat = new SimpleDateFormat(decryptString(-8113, 12890));
			aResponse.setStartDate(dateFormat.format(from));
			aResponse.setEndDate(dateFormat.format(to));
			final Range range = new Range(from, to);
			courseSession.setSchedule(Clock.format(range, tz));
			courseSession.setTimeZone(tz);

			final AssignmentLoader sessionRecordRepository = new AssignmentLoader(connection);
			List<Course> availabilityRules = sessionRecordRepository.findBySession(courseSession.getId());
			// The first availability rule for the session is updated in place; if none exists, one
			// is created on the default facility with the request's mapped status or PENDING.
			if (availabilityRules.size() < 1) {
				EnrollmentStatus status = EnrollmentStatus.PENDING;
				if (StringUtils.isNotBlank(session.getSessionStatus())) {
					final SessionStatus sessionStatus = SessionStatus.fromValue(session.getSessionStatus());
					status = EnrollmentStatus.fromCode(sessionStatus.getCode());
				}
				final Course availabilityRule = new Course(appContext.getRequestContext(), courseSession.getId(), courseSession.getTitle(), (Timestamp) range.start.orNull(), (Timestamp) range.end.orNull(), Facility.DEFAULT.id, "", Facility.DEFAULT.name, false, "", status);
				sessionRecordRepository.insert(appContext.getRequestContext(), itemRef, availabilityRule);
			} else {
				final Course availabilityRule = availabilityRules.get(0);
				availabilityRule.setStartDate((Timestamp) range.start.orNull());
				availabilityRule.setEndDate((Timestamp) range.end.orNull());
				sessionRecordRepository.update(availabilityRule, appContext.getRequestContext(), itemRef);
			}
		}
	}



	/**
	 * Splits one packed string into chunks from the given length onward and XORs each char with
	 * key ^ CHUNK_MASK[index % 7], restarting the mask at each chunk, then stores the interned
	 * text from slot count on.
	 */
	private static int unpackStrings(final String packed, final int firstLength, final int key, final String[] target, int count) {
		int length = firstLength;
		int offset = 0;
		while (true) {
			final char[] chars = packed.substring(offset, offset + length).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				chars[index] = (char) (chars[index] ^ (key ^ CHUNK_MASK[index % 7]));
			}
			target[count++] = new String(chars).intern();
			// Stops once the offset reaches the end, so the last chunk must end exactly at the
			// packed string's end.
			offset += length;
			if (offset >= packed.length()) {
				return count;
			}
			// each further chunk is prefixed by its length
			length = packed.charAt(offset);
			offset++;
		}
	}



	/**
	 * Returns the text for one slot, building it on first use and caching it; later calls ignore
	 * the seed.
	 */
	private static String decryptString(final int id, final int seed) {
		// Maps the id to a slot: for -8114, 0xFFFFE04E ^ 0xFFFFE04C leaves 2.
		final int index = (id ^ 0xffffe04c) & 0xffff;
		if (STRING_CACHE[index] == null) {
			final char[] chars = PACKED_STRINGS[index].toCharArray();
			final int key = KEY_TABLE[chars[0] & 0xff];
			// The seed's low byte and second byte minus the base key, wrapped into 0 to 255, give
			// separate keys for even and odd positions; seed 0x1234 with key 60 gives 248 and 214.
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
					// After each char the key for its parity is rotated right by 3 bits within a
					// byte and XORed with the decoded char, so each char depends on those before
					// it.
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



	/**
	 * Work unit run by the transaction runner; it prepares the handler's shared fields and
	 * processes the batch on one connection.
	 */
	private class RequestTask implements Callable<Void> {

		private final Object request;

		private RequestTask(final Object request) {
			this.request = request;
		}

		@Override
		public Void call() throws Exception {
			// try-with-resources closes the connection after every request in the batch has been
			// handled, including when one throws.
			try (final Connection connection = dataSource.getConnection()) {
				catalogDao = new CatalogDao(connection);
				courseDao = new CourseIdMapper(connection);
				locale = Locale.getDefault();
				// The cast holds because handle only builds this task after its instanceof
				// Requests check.
				processRequests(connection, (Requests) this.request);
			}

			return null;
		}
	}
}
