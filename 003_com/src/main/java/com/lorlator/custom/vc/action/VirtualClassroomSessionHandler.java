/*
 * Handles batches of virtual-classroom session requests: for each module named in a Requests
 * message it adds, updates or deletes that module's course sessions and records a result per
 * module and per session in one Responses object, which is returned as an XML body. convert hands
 * this handler and the input to a RequestTask whose doInConnection is run by the
 * TransactionRunner. The static accessors near the end let other code in the package set the
 * catalog DAO, the module ID mapper and the locale, and call processRequests. Add and update share
 * the validation in applySessionFields, which may store a fetched WebEx schedule in the
 * webExSessionInfo field; applySessionDetails and applyWebExSchedule then read that field, so for
 * any one session they must run after it and in that order. Log texts, one XmlBody argument, a
 * date pattern and the instructor split regex all come from decryptString, which decodes entries
 * of a static table that the static initializer fills.
 */
package com.lorlator.custom.vc.action;

import com.google.common.base.Optional;
import com.lorlator.adapters.virtualclassroom.reporting.WebExApi;
import com.lorlator.adapters.virtualclassroom.reporting.WebExException;
import com.lorlator.adapters.virtualclassroom.schedule.ScheduleWindow;
import com.lorlator.adapters.virtualclassroom.reporting.api.schedule.VendorSession;
import com.lorlator.ai.jaxb.XmlBody;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseProvider;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.transcript.context.TranscriptContext;
import com.lorlator.appl.transcript.context.TranscriptContextBuilder;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.adapter.webex.PatchStep;
import com.lorlator.dao.adapter.webex.WebExAccountDao;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.IdFormatter;
import com.lorlator.db.TransactionRunner;
import com.lorlator.net.Content;
import com.lorlator.persistence.DataAccess;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.util.Converter2;
import com.lorlator.util.Range;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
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
 * Converter2 implementation. Only a Requests input triggers processing; any other input just logs
 * a warning and returns an XML body of the responses collected so far.
 */
public class VirtualClassroomSessionHandler implements Converter2 {

	/**
	 * Application context, used to get localized error messages, the catalog cache, the notifier,
	 * the index manager, the current user and the audit sink.
	 */
	private final ContextManager  context;
	private final TransactionRunner  executor;	
	/**
	 * Request context taken from the context once in the constructor, then passed to new sessions
	 * and transcript contexts.
	 */
	private final RequestContext dataContext;	
	private final CourseProvider course;
	private final String siteName;
	
	
	/**
	 * Not final and not set by the constructor; it is assigned only through setCatalogDao, and
	 * deleteSession needs it to count enrollments.
	 */
	private CatalogDao catalogDao;	
	/**
	 * Created once per handler, and every processed request appends to it, so each body returned
	 * by convert holds every response this instance has collected.
	 */
	private final Responses responses;	
	private final ObjectFactory objectFactory;	
	/**
	 * Per-session scratch value. applySessionFields resets it to null and may fill it from WebEx,
	 * and the detail and schedule steps for the same session read it afterwards.
	 */
	private ScheduleWindow webExSessionInfo;	
	/**
	 * One signature object for the site. Its last-updated date is refreshed before each session is
	 * handled, and applySessionDetails attaches it to every session that is saved.
	 */
	private ESignature updateTracker;
	
	/**
	 * Maps external module IDs to internal IDs for Enrollment.load. It is set only through
	 * setModuleDao and must be set before requests are processed.
	 */
	private CourseIdMapper moduleDao;
	
	/**
	 * Locale for every error message. It stays null until setLocale is called.
	 */
	private Locale locale;

	/**
	 * Derives dataContext from the context and builds the response factory and the site signature,
	 * so context must be non-null here.
	 */
	public VirtualClassroomSessionHandler ( final ContextManager context, final TransactionRunner executor, final CourseProvider course, final String siteName ) {

		this.context = context;			
		this.executor = executor;
		this.course = course;
		this.siteName = siteName;
		dataContext = this.context.getRequestContext();		
		objectFactory = new ObjectFactory();
		responses = objectFactory.createResponses();

		updateTracker = ESignature.forSite( siteName );
	}
	
	@Override
	public Content convert(Object input) {
		
		final Content content;
		if( input instanceof Requests ) {
			try {
				try {
					executor.run( new RequestTask(this, input)::doInConnection, java.util.Optional.empty() );
				} catch (ExecutionException ex) {
					// Wraps the cause rather than the ExecutionException itself, so callers see
					// the original failure as the nested exception.
					throw new RuntimeException(ex.getCause());
				}
			} catch(RuntimeException ex) {
				throw rethrow(ex);
			}
			// The body is built only after the transaction work has returned, so it already
			// includes the responses just appended.
			content = new XmlBody(decryptString(21373, 15839), responses);
		} else {
			BaseLogger.getDefaultLogger().warning( decryptString(21372, -11009) + input.getClass() );
			content = new XmlBody(responses);
		}
		
		return content;
	}

	/**
	 * Produces one Response per Request, in request order, and appends them to the shared
	 * responses list.
	 */
	private void processRequests ( final Connection connection, final Requests requests ) {
		for( final Request request : requests.getRequest() ) {
			responses.getResponse().add( buildModuleResponse(connection, request) );
		}
		
	}		
	
	/**
	 * Failures at the module level set Result.FAILED with code 101 for a blank module ID, 102 when
	 * no enrollment exists for the mapped ID, and 103 when the enrollment type cannot have
	 * sessions. In those cases sessions stays null, so the Response carries no Sessions element.
	 */
	private Response buildModuleResponse ( final Connection connection, final Request request ) {
		
		final Response response = objectFactory.createResponse();
		Sessions sessions = null;
		
		final String moduleID = request.getModuleID();
		if( Validate.isBlank(moduleID) ) {
			response.setResult( Result.FAILED );
			response.setError( ErrorCode.of(101).getMessage(locale, context) );
		} else {
			response.setModuleID( moduleID );
			// The external module ID is translated through moduleDao before loading, so moduleDao
			// must be set at this point.
			final Enrollment enrollment = Enrollment.load(connection, moduleDao.toInternalId( moduleID ));
			if( enrollment == null ) {
				response.setResult( Result.FAILED );
				response.setError( ErrorCode.of(102).getMessage(locale, context) );
			} else if( !Module.hasSessions( enrollment.getType() ) ) {
				response.setResult( Result.FAILED );
				response.setError( ErrorCode.of(103).getMessage(locale, context) );
			} else {
				sessions = objectFactory.createSessions();
			
				// Each session in the request gets its own response entry, whether its action
				// succeeds or fails.
				for( final Session session : request.getSessions().getSession() ) {
					final com.netdimensions._2016._04.response.Session responseSession = objectFactory.createSession();

					// The timestamp is refreshed even for sessions that later fail, since this
					// happens before the action is checked.
					updateTracker.setLastUpdatedDate(Clock.now());
				
					// Dispatch compares the action text exactly with the names of Action.A, U and
					// D. A null action gives code 104 and any other text gives code 105.
					final String action = session.getAction();
					if( action == null ) {
						responseSession.setResult( Result.FAILED );
						responseSession.setError( ErrorCode.of(104).getMessage(locale, context) );
					} else {
						responseSession.setSessionID( session.getSessionID() );
						if(Action.A.getName().equals(action)) {
							addSession(connection, enrollment, session, responseSession);
						} else if(Action.U.getName().equals(action)){
							updateSession(connection, enrollment, session, responseSession);
						} else if(Action.D.getName().equals(action)) {
							deleteSession(connection, enrollment, session, responseSession);
						} else {
							responseSession.setResult( Result.FAILED );
							responseSession.setError( ErrorCode.of(105).getMessage(locale, context) );
						}
					}

					// Added in request order, so response sessions line up one to one with the
					// request's sessions.
					sessions.getSession().add( responseSession );
				}
			
				// The session index is refreshed once per successful module, after all of its
				// sessions are handled, and only when both context and the index manager exist.
				if (context != null && context.getIndexManager() != null) {
	              context.getIndexManager().update(IndexType.LO_SESSION);
	            }
			}
		}

		response.setSessions( sessions );
		
		return response;
	}
	
	/**
	 * Removes the catalog cache entry stored under the course key and notifies listeners. Add,
	 * update and delete call it only after a success.
	 */
	private void invalidateCache(String cacheName){
		context.getCatalogCache().remove(cacheName);
		context.getNotifier().notifyChanged();
	}
	
	/**
	 * Steps run in order: a blank session ID fails with 106, an existing session whose code
	 * matches the ID ignoring case fails with 1081, and then field validation runs. Only after all
	 * of these pass is a session created, filled, saved and reported as SUCCESS.
	 */
	private void addSession(final Connection connection, final Enrollment enrollment, final Session session, final com.netdimensions._2016._04.response.Session responseSession) {
		final String courseKey = enrollment.getKey();
		final String sessionID = session.getSessionID();
	
		if (!isNonBlank(session.getSessionID())) {
		          responseSession.setResult(Result.FAILED);
		          responseSession.setError(ErrorCode.of(106).getMessage(locale, context));
		          return;
		}

		// Check uniqueness
		if (hasMatchingSession(connection, courseKey, sessionID)) {
		          responseSession.setResult(Result.FAILED);
		          responseSession.setError(ErrorCode.of(1081).getMessage(locale, context));
		          return;
		        }
		        
		        // On failure applySessionFields has already set the error text, so the else branch
		        // only sets the result.
		        boolean isValid = applySessionFields(connection, courseKey, session, responseSession);
		        if (isValid) {
		          CompositeEnrollment composite = (CompositeEnrollment)enrollment;
		          // A new session starts PENDING; applySessionDetails replaces that status when
		          // the request gives a non-blank session status.
		          CourseSession targetSession = composite.createSession(connection, dataContext, sessionID, EnrollmentStatus.PENDING,
		            null, context);
		          applySessionDetails(connection, session, responseSession, courseKey, targetSession);
		          TranscriptContext transcriptCtx = new TranscriptContextBuilder().appContext(context)
		            .connection(connection).requestContext(dataContext).user(context.getCurrentUser()).course(course).auditContext(context.getAuditSink())
		            .source(TranscriptSource.API).note("").reference("").build();
		          // Saving happens after the details and vendor records are applied, so the stored
		          // session includes title, status, instructors and schedule.
		          targetSession.save(transcriptCtx);
		          responseSession.setResult(Result.SUCCESS);
		          invalidateCache(courseKey);
		        } else {
		          responseSession.setResult(Result.FAILED);
		        }
	}
	
	/**
	 * An update needs an existing session with the same code ignoring case. If none exists it
	 * fails with code 999, with the session key inserted through MessageFormat, and logs an error.
	 * Otherwise the flow matches addSession but reuses the stored record.
	 */
	private void updateSession(final Connection connection, final Enrollment enrollment, final Session session, final com.netdimensions._2016._04.response.Session responseSession) {
        final String courseKey = enrollment.getKey();
        final String sessionKey = session.getSessionID();
        boolean isValid;

        if( !isNonBlank( session.getSessionID() ) ) {
          responseSession.setResult( Result.FAILED );
          responseSession.setError( ErrorCode.of(106).getMessage( locale, context ) );
        } else if( !hasMatchingSession( connection, courseKey, sessionKey ) ) {
          responseSession.setResult( Result.FAILED );
          responseSession.setError( MessageFormat.format( ErrorCode.of(999).getMessage( locale, context ), sessionKey ) );
          BaseLogger.getDefaultLogger().error( decryptString(21371, 17237) + sessionKey + decryptString(21370, 29035) );
        } else {
          // Validation also loads the WebEx schedule into webExSessionInfo when a WebEx key is
          // given, and the next steps rely on it.
          isValid = applySessionFields( connection, courseKey, session, responseSession );
          
          if( isValid ) {
            // hasMatchingSession has just found a record with this code, so this lookup with the
            // same arguments returns that session.
            final CourseSession targetSession = findSessionRecord( connection, courseKey, sessionKey );

            applySessionDetails( connection, session, responseSession, courseKey, targetSession );

            final TranscriptContext transcriptCtx = new TranscriptContextBuilder()
                .appContext( context )
                .connection( connection )
                .requestContext( dataContext )
                .user( context.getCurrentUser() )
                .course( course )
                .auditContext( context.getAuditSink() )
                .note( "" )
                .reference( "" )
                .source( TranscriptSource.API )
                .build();

            targetSession.save(transcriptCtx);
            responseSession.setResult( Result.SUCCESS );
            invalidateCache( courseKey);
          } else {
            responseSession.setResult( Result.FAILED );
          }
        }

	}
	
	/**
	 * A delete needs a non-blank ID and an existing session with that code. It is refused with
	 * code 109 when the catalog reports any enrollment for the session, so only sessions with zero
	 * enrollments are removed.
	 */
	private void deleteSession(final Connection connection, final Enrollment enrollment, final Session session, final com.netdimensions._2016._04.response.Session responseSession) {
		
		final String courseKey = enrollment.getKey();
        final String sessionKey = session.getSessionID();

        if( !isNonBlank(sessionKey) ) {
          responseSession.setResult( Result.FAILED );
          responseSession.setError( ErrorCode.of(106).getMessage( locale, context ) );
        } else if( !hasMatchingSession( connection, courseKey, sessionKey ) ) {
          responseSession.setResult( Result.FAILED );
          responseSession.setError( MessageFormat.format( ErrorCode.of(999).getMessage( locale, context ), sessionKey ) );
          BaseLogger.getDefaultLogger().error( decryptString(21371, 17237) + sessionKey + decryptString(21374, -1527) );
        } else {
          final CourseSession targetSession = findSessionRecord( connection, courseKey, sessionKey );
          // The count is taken for this session's ID and course ID through catalogDao, which must
          // already be set.
          final int enrollmentCount = catalogDao.countEnrollments( context, targetSession.getId(), targetSession.getCourseId() );

          if( enrollmentCount > 0 ) {
            responseSession.setResult( Result.FAILED );
            responseSession.setError( ErrorCode.of(109).getMessage( locale, context ) );
          } else {
            final DataAccess dba = DataAccessFactory.getHandler( context, null );
            final ConnectionCourseSource dataStore = new ConnectionCourseSource( connection );

            // Deletion goes through ConnectionCourseSource on the same connection and records the
            // current user's ID.
            dataStore.deleteSession( context.getCurrentUser().getId(), courseKey, targetSession.getId(), dba, ((CompositeEnrollment) enrollment), context);
            responseSession.setResult( Result.SUCCESS );
            invalidateCache( courseKey );
          }
        }

	}
	
	/**
	 * Checks run in a fixed order and the first failure wins: an unknown non-null session status
	 * gives 107, a non-blank WebEx key whose fetch fails keeps the error set by fetchWebExSession,
	 * an unknown non-null overall status gives 1082, and a missing instructor gives 204. A null
	 * status value skips its check.
	 */
	private boolean applySessionFields(final Connection connection, final String courseKey, final Session session, final com.netdimensions._2016._04.response.Session responseSession) {
		boolean valid = false;
		// Reset so that a schedule fetched for an earlier session cannot be applied to this one.
		webExSessionInfo = null;
		
		if( !SessionStatus.isValid( session.getSessionStatus() ) && !Validate.isNull(session.getSessionStatus())) {
			responseSession.setError( ErrorCode.of(107).getMessage( locale, context ) );
		} else if( !Validate.isBlank( session.getWebExSessionKey() ) && (webExSessionInfo = fetchWebExSession( connection, courseKey, session.getWebExSessionKey(), responseSession)) == null) {
		} else if( !OverallStatus.isValid( session.getOverallStatus() ) && !Validate.isNull(session.getOverallStatus()) ) {
			responseSession.setError( ErrorCode.of(1082).getMessage( locale, context ) );
		} else {
			// With instructors listed, valid ends true only if every name exists. For two names
			// where the second is unknown, the first sets true, the second sets false with 204 and
			// the loop stops.
			if(!Validate.isBlank( session.getInstructorAssignment() )){
				valid = false;
				
				// The assignment text is split with a decoded regex, and each piece is looked up
				// as a user as it stands.
				final List<String> instructors = Arrays.asList( session.getInstructorAssignment().split( decryptString(21368, 18930) ) );
				
				final AccessDao adao = new AccessDao(connection);
				for( final String instructor : instructors ) {
					if( !adao.userExists( instructor ) ) {
				        responseSession.setError( ErrorCode.of(204).getMessage( locale, context ) );
				        valid = false;
				        break;
					} else {
						valid = true;
					}
				}    
			} else {
				valid = true;
			}
		}

		return valid;
	}	
	
	/**
	 * Returns the WebEx schedule for the key, or null after setting an error on the response
	 * session; the caller treats null as a validation failure.
	 */
	private ScheduleWindow fetchWebExSession( final Connection connection, final String courseKey, final String webExSessionKey, final com.netdimensions._2016._04.response.Session responseSession ) {
        ScheduleWindow sessionInfo = null;
        // Whitespace is removed before parsing: StringUtils.split breaks on whitespace and join
        // glues the parts with no separator, so " 123 456 " becomes 123456. Text that is not all
        // digits after this makes Long.valueOf throw NumberFormatException, which is not caught
        // here.
        final Long sessionId = Long.valueOf( StringUtils.join( StringUtils.split( webExSessionKey ) ) );
        
        try {
          // WebEx account settings are looked up per course key, so different courses can use
          // different accounts.
          final WebExApi api = new WebExApi(WebExAccountDao.findSettings(connection, courseKey));
          sessionInfo = api.getSession( sessionId );
        } catch( final WebExException ex ) {
          // A WebExException appends its own message to the localized code 900 text.
          responseSession.setError( ErrorCode.of(900).getMessage( locale, context ) + ex.getMessage() );
        } catch( final Exception ex ) {
          // Any other exception is reported only as code 998, without its message.
          responseSession.setError( ErrorCode.of(998).getMessage( locale, context ) );
        }
        
        return sessionInfo;
	}		
	
	/**
	 * Linear scan of the course's sessions that returns the first whose code equals the given
	 * value ignoring case, or null. Callers pass the request's session ID here.
	 */
	private CourseSession findSessionRecord(final Connection connection, final String courseKey, final String webExSessionKey) {
        final List<CourseSession> targetSessions = new ConnectionCourseSource( connection ).getSessions(courseKey);

        for( final CourseSession targetSession : targetSessions ) {
          if( (targetSession).getCode().equalsIgnoreCase(webExSessionKey ) ) {
            return targetSession;
          }
        }
        
        return null;
	}	
	
	/**
	 * Same case-insensitive match as findSessionRecord, returning only whether a match exists.
	 * Each call reads the session list again.
	 */
	private boolean hasMatchingSession(final Connection connection, final String courseKey, final String webExSessionKey) {
		final List<CourseSession> targetSessions = new ConnectionCourseSource( connection ).getSessions(courseKey);
		for( final CourseSession targetSession : targetSessions ) {
          if( (targetSession).getCode().equalsIgnoreCase(webExSessionKey ) ) {
        	  return true;
          }
        }
		
		return false;
	}
	
	/**
	 * Copies request values onto the course session. A null title keeps the old title, while an
	 * empty one replaces it. A non-blank session status is mapped through its code to an
	 * EnrollmentStatus. With no WebEx schedule, the default time zone is used and both response
	 * dates are set to empty text.
	 */
	private void applySessionDetails(final Connection connection, final Session session, final com.netdimensions._2016._04.response.Session responseSession, final String courseKey, final CourseSession courseSession) {
		  courseSession.setSignature( updateTracker );
		  if( session.getSessionTitle() != null ) {
			 courseSession.setTitle( session.getSessionTitle() );
		  }

		  if( StringUtils.isNotBlank( session.getSessionStatus() ) ) {
			EnrollmentStatus status = EnrollmentStatus.fromCode( SessionStatus.fromValue( session.getSessionStatus() ).getCode() );
			courseSession.setStatus( status );
		  }

		  applyInstructors(connection, session, courseSession);

		  final ScheduleWindow sessionInfo = webExSessionInfo;
		  final Long webExSessionId;

		  // Non-null only when applySessionFields fetched a schedule for a non-blank WebEx key in
		  // this same session.
		  if( sessionInfo != null ) {
			        // Normalised exactly as in fetchWebExSession, so the stored key is the
			        // digits-only number.
			        webExSessionId = Long.valueOf( StringUtils.join( StringUtils.split( session.getWebExSessionKey() ) ) );

			        courseSession.setWebExSessionKey( String.valueOf( webExSessionId ) );
			        courseSession.setTimeZone( sessionInfo.getTimeZone() );
		  } else {
			        courseSession.setTimeZone( TimeZone.getDefault() );
			        webExSessionId = null;
	
			        responseSession.setStartDate( "" );
			        responseSession.setEndDate( "" );
						        
		  }

		  applyWebExSchedule(connection, session, responseSession, courseKey, courseSession, sessionInfo, webExSessionId);
	}
	
	/**
	 * A null assignment leaves instructors untouched. A non-null value first clears the existing
	 * ones, so a blank value leaves the session with none. Otherwise each name is resolved to its
	 * first user key and added with that user's name.
	 */
	private void applyInstructors(final Connection connection, final Session session, final CourseSession courseSession) {
		
		if( session.getInstructorAssignment() != null ) {
			if( !courseSession.getInstructors().isEmpty() ) {
				courseSession.clearInstructors();
			}
			if( !Validate.isBlank( session.getInstructorAssignment() )){
				final AccessDao adao = new AccessDao( connection );
				final List<String> instructors = Arrays.asList( session.getInstructorAssignment().split( decryptString(21368, 18930) ) );

				for( final String instructor : instructors ) {
					// Takes the first key found. applySessionFields has already checked that each
					// name exists before this runs.
					final String userKey = adao.findUserKeys( instructor ).get(0);
					final UserName contact = adao.getUserName( userKey );

					courseSession.addInstructor( contact.getUserKey(), contact);
				}    
			}
		}
	}	
		
	private boolean isNonBlank(final String what) {
		return !Validate.isBlank( what );
	}	

	/**
	 * Two phases. First, if the session has no vendor record attached, it loads one by course key
	 * and session ID, or inserts one and reads it back, or updates the loaded one. Then, when a
	 * WebEx schedule is present, it copies the times into the response, the session schedule and a
	 * linked Course.
	 */
	private void applyWebExSchedule(final Connection connection, final Session session, final com.netdimensions._2016._04.response.Session responseSession, final String courseKey, final CourseSession courseSession, final ScheduleWindow sessionInfo, final Long webExSessionId ) {
		
		 if( courseSession.getVendorSession() == null ) {
			   	final PatchStep daoAdapter = new PatchStep( connection );

			    VendorSession vendorSession = daoAdapter.find( courseKey, courseSession.getId() );

			    if( vendorSession == null ) {
			    	// A null overall status defaults to FINISHED_USING before the insert; this
			    	// changes the request's Session object itself.
			    	if( Validate.isNull( session.getOverallStatus() ) ) {
			    		session.setOverallStatus( OverallStatus.FINISHED_USING.getValue() );
			    	} 

			    	// The stored status comes from a chain: the request's overall status, then its
			    	// code, then the matching CourseStatus value.
			    	daoAdapter.insert( session.getWebExSessionKey(), session.getWebExSessionPassword(), CourseStatus.find( OverallStatus.fromValue( session.getOverallStatus() ).getCode() ).get().getValue(), Optional.absent(), 0, courseKey, courseSession.getId() );
			    	// Read back after inserting so the attached vendor session is the stored
			    	// record.
			    	vendorSession = daoAdapter.find( courseKey, courseSession.getId() );  		
			    } else {
			    	// On an existing vendor record, only supplied values are changed: status when
			    	// non-blank, key only when a schedule was fetched, and password when non-null.
			    	if( StringUtils.isNotBlank( session.getOverallStatus() ) ) {
			    	  vendorSession.setStatus( CourseStatus.find( OverallStatus.fromValue( session.getOverallStatus() ).getCode() ).get() );
			    	}

			    	if( sessionInfo != null ) {
			    	  vendorSession.setSessionKey( session.getWebExSessionKey() );
			    	}
			    
			    	if( session.getWebExSessionPassword() != null ) {
			    		vendorSession.setPassword( session.getWebExSessionPassword() );
			    	}

			    	daoAdapter.update( vendorSession, courseKey, courseSession.getId(), courseSession.getTitle() );
			    }

			    courseSession.setVendorSession( vendorSession );
		  } 

		  // The key is set again in its digits-only form, replacing any raw key set above.
		  if( sessionInfo != null ) {
		        courseSession.getVendorSession().setSessionKey( String.valueOf( webExSessionId ) );
		        
	            final TimeZone hostTimeZone = sessionInfo.getTimeZone();
	            final Timestamp begin = sessionInfo.getStart();
	            final Timestamp end = sessionInfo.getEnd();
	            final String pattern = decryptString(21375, -11722);
	            // No time zone is set on this formatter, so response dates use the JVM default
	            // zone, while the session schedule below is formatted in the host zone.
	            SimpleDateFormat sdf = new SimpleDateFormat( pattern );		          

		        responseSession.setStartDate( sdf.format(begin) );
		        responseSession.setEndDate( sdf.format(end) );

		        final Range window = new Range( begin, end );
		        // The schedule text and the session time zone both come from the WebEx host time
		        // zone.
		        courseSession.setSchedule( Clock.format( window, hostTimeZone ) );
		        courseSession.setTimeZone( hostTimeZone );

		        final AssignmentLoader assignmentLoader = new AssignmentLoader( connection );
		        final List<Course> linkedCourses = assignmentLoader.findByCourseSession( courseSession.getId() );

		        // When courses are linked, only the first one gets the new start and end dates.
		        if( linkedCourses.size() >= 1 ) {
		          final Course course = linkedCourses.get( 0 );
	              course.setStartDate((Timestamp) window.start.orNull());
	              course.setEndDate((Timestamp) window.end.orNull());
	              assignmentLoader.update( course, context.getRequestContext(), courseKey );
		        } else {
		        	// A new linked course is PENDING unless the request gives a non-blank session
		        	// status, mapped as in applySessionDetails.
		        	EnrollmentStatus status = EnrollmentStatus.PENDING;
		        	
		            if( StringUtils.isNotBlank( session.getSessionStatus() ) ) {
		              status = EnrollmentStatus.fromCode( SessionStatus.fromValue( session.getSessionStatus() ).getCode() );
		            }           	
		        	
		            // The new course uses the session's ID and title, the WebEx window and the
		            // default facility's id and name.
		            final Course newRecord = new Course(
                            context.getRequestContext(),
                            courseSession.getId(),
                            courseSession.getTitle(),
                            (Timestamp) window.start.orNull(),
                            (Timestamp) window.end.orNull(),
                            Facility.DEFAULT.id,
                            "",
                            Facility.DEFAULT.name,
                            false,
                            "",
                            status
		            );

		          assignmentLoader.insert( context.getRequestContext(), courseKey, newRecord );
		        }
		  }
	}

	// Accessors used by RequestTask
	static CatalogDao setCatalogDao(final VirtualClassroomSessionHandler handler, final CatalogDao catalogDao) {
		// Stores the DAO on the given handler and returns it unchanged.
		handler.catalogDao = catalogDao;
		return catalogDao;
	}

	static CourseIdMapper setModuleDao(final VirtualClassroomSessionHandler handler, final CourseIdMapper moduleDao) {
		// Stores the module ID mapper that buildModuleResponse needs; it must run before process.
		handler.moduleDao = moduleDao;
		return moduleDao;
	}

	static Locale setLocale(final VirtualClassroomSessionHandler handler, final Locale locale) {
		// Stores the locale used for all error messages.
		handler.locale = locale;
		return locale;
	}

	/**
	 * Exposes the handler's application context to other code in the package.
	 */
	static ContextManager getContext(final VirtualClassroomSessionHandler handler) {
		return handler.context;
	}

	static void process(final VirtualClassroomSessionHandler handler, final Connection connection, final Requests requests) {
		// Delegates to processRequests; responses accumulate in the handler's shared list.
		handler.processRequests(connection, requests);
	}
	
	// Guard state, set by the static initializer
	private static int guardState;

    /**
     * Overwrites the shared static state, which is visible to every instance.
     */
    public static void setGuardState(int gs) {
        guardState = gs;
    }

    public static int getGuardState() {
        return guardState;
    }

    /**
     * Returns 77 only when the state is 0, and 0 otherwise. After class initialization sets the
     * state to 51, it returns 0 until the state is set to 0.
     */
    public static int getGuardCode() {
        int r = getGuardState();
        if (r == 0) return 77;
        return 0;
    }
    
    /**
     * Eight slots filled once by the static initializer, holding encoded entries that
     * decryptString decodes.
     */
    private static final String[] stringTable;
    /**
     * Per-slot cache of decoded strings. It starts empty, and each slot is filled on first use by
     * decryptString.
     */
    private static final String[] internedStrings;

    static {
        // Room for eight entries, shared across two data blocks.
        final String[] strings = new String[8];
        int num = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLen = 37;
        // pos starts at -1 because every pass increments it first. After each chunk, the character
        // at the new position gives the next chunk length and is then skipped by that increment.
        int pos = -1;
        int seed = 244;
        boolean lastBlock = false;
        
        // Set before any entry is built.
        setGuardState(51);
        
        while (true) {
            pos++;
            // Extract a segment of chars at the current position
            final char[] chars = data.substring(pos, pos + chunkLen).toCharArray();

            int i = 0;
            do {
                int key;

                // The key cycles through seven constants by character position, and each is
                // combined with the block's seed.
                switch (i % 7) {
                	case 0: key = 221; break;
                	case 1: key = 151; break;
                	case 2: key = 120; break;
                	case 3: key = 215; break;
                	case 4: key = 167; break;
                	case 5: key = 38; break;
                	default: key = 13;
                }

                chars[i] = (char) (chars[i] ^ (seed ^ key));
                i++;
            } while (i < chars.length);

            // Entries are interned and stored in the order they are read, first block then second.
            strings[num++] = new String(chars).intern();

            pos += chunkLen;
            if (pos < dataLength) {
                chunkLen = data.charAt(pos);
                continue;
            }

            // The loop stops after the second block runs out. The first time, control falls
            // through to switch to the second block.
            if (lastBlock) {
                break;
            }

            // Continue with the second block, which uses another seed
            lastBlock = true;
            // The second block restarts at -1 with its own seed and first chunk length.
            pos = -1;
            data = "";
            dataLength = data.length();
            chunkLen = 14;
            seed = 218;
        }

        stringTable = strings;
        internedStrings = new String[8];
    }
    
    
    /**
     * Returns its argument unchanged, so callers write throw rethrow(ex) and the original
     * exception propagates.
     */
    private static RuntimeException rethrow(RuntimeException e) { return e; }
    
    // String decoder
    
    private static String decryptString(int index, int keyBase) {
    	
    	// The index is XORed with 0x537D and masked to 16 bits, so 21373 selects slot 0 and 21372
    	// selects slot 1.
    	index = (index ^ 0x537D) & 0xFFFF;

    	// Decoding happens only on the first request for a slot; later calls return the cached
    	// interned string.
    	if (internedStrings[index] == null) {
            char[] data = stringTable[index].toCharArray();
            // The low byte of the entry's first character selects a base value from the 256-way
            // switch below.
            int byteKey = data[0] & 0xFF;
            int base;

            switch (byteKey) {
                case 0: base = 240; break;
                case 1: base = 216; break;
                case 2: base = 33; break;
                case 3: base = 17; break;
                case 4: base = 79; break;
                case 5: base = 192; break;
                case 6: base = 126; break;
                case 7: base = 122; break;
                case 8: base = 219; break;
                case 9: base = 75; break;
                case 10: base = 194; break;
                case 11: base = 251; break;
                case 12: base = 14; break;
                case 13: base = 141; break;
                case 14: base = 96; break;
                case 15: base = 150; break;
                case 16: base = 204; break;
                case 17: base = 172; break;
                case 18: base = 220; break;
                case 19: base = 104; break;
                case 20: base = 243; break;
                case 21: base = 1; break;
                case 22: base = 212; break;
                case 23: base = 43; break;
                case 24: base = 245; break;
                case 25: base = 6; break;
                case 26: base = 76; break;
                case 27: base = 199; break;
                case 28: base = 178; break;
                case 29: base = 169; break;
                case 30: base = 193; break;
                case 31: base = 234; break;
                case 32: base = 78; break;
                case 33: base = 47; break;
                case 34: base = 135; break;
                case 35: base = 93; break;
                case 36: base = 247; break;
                case 37: base = 217; break;
                case 38: base = 173; break;
                case 39: base = 97; break;
                case 40: base = 115; break;
                case 41: base = 71; break;
                case 42: base = 124; break;
                case 43: base = 72; break;
                case 44: base = 146; break;
                case 45: base = 213; break;
                case 46: base = 227; break;
                case 47: base = 67; break;
                case 48: base = 226; break;
                case 49: base = 105; break;
                case 50: base = 252; break;
                case 51: base = 202; break;
                case 52: base = 148; break;
                case 53: base = 184; break;
                case 54: base = 198; break;
                case 55: base = 242; break;
                case 56: base = 36; break;
                case 57: base = 68; break;
                case 58: base = 207; break;
                case 59: base = 136; break;
                case 60: base = 152; break;
                case 61: base = 63; break;
                case 62: base = 107; break;
                case 63: base = 255; break;
                case 64: base = 19; break;
                case 65: base = 88; break;
                case 66: base = 87; break;
                case 67: base = 203; break;
                case 68: base = 153; break;
                case 69: base = 236; break;
                case 70: base = 13; break;
                case 71: base = 195; break;
                case 72: base = 137; break;
                case 73: base = 74; break;
                case 74: base = 182; break;
                case 75: base = 223; break;
                case 76: base = 69; break;
                case 77: base = 156; break;
                case 78: base = 103; break;
                case 79: base = 130; break;
                case 80: base = 82; break;
                case 81: base = 12; break;
                case 82: base = 187; break;
                case 83: base = 22; break;
                case 84: base = 174; break;
                case 85: base = 52; break;
                case 86: base = 127; break;
                case 87: base = 143; break;
                case 88: base = 128; break;
                case 89: base = 121; break;
                case 90: base = 98; break;
                case 91: base = 206; break;
                case 92: base = 70; break;
                case 93: base = 149; break;
                case 94: base = 18; break;
                case 95: base = 197; break;
                case 96: base = 185; break;
                case 97: base = 140; break;
                case 98: base = 167; break;
                case 99: base = 56; break;
                case 100: base = 238; break;
                case 101: base = 59; break;
                case 102: base = 44; break;
                case 103: base = 111; break;
                case 104: base = 254; break;
                case 105: base = 144; break;
                case 106: base = 244; break;
                case 107: base = 159; break;
                case 108: base = 41; break;
                case 109: base = 95; break;
                case 110: base = 158; break;
                case 111: base = 201; break;
                case 112: base = 239; break;
                case 113: base = 46; break;
                case 114: base = 134; break;
                case 115: base = 0; break;
                case 116: base = 224; break;
                case 117: base = 114; break;
                case 118: base = 208; break;
                case 119: base = 117; break;
                case 120: base = 165; break;
                case 121: base = 62; break;
                case 122: base = 125; break;
                case 123: base = 215; break;
                case 124: base = 102; break;
                case 125: base = 32; break;
                case 126: base = 161; break;
                case 127: base = 225; break;
                case 128: base = 60; break;
                case 129: base = 49; break;
                case 130: base = 133; break;
                case 131: base = 64; break;
                case 132: base = 205; break;
                case 133: base = 29; break;
                case 134: base = 160; break;
                case 135: base = 228; break;
                case 136: base = 100; break;
                case 137: base = 99; break;
                case 138: base = 86; break;
                case 139: base = 48; break;
                case 140: base = 106; break;
                case 141: base = 181; break;
                case 142: base = 157; break;
                case 143: base = 200; break;
                case 144: base = 183; break;
                case 145: base = 81; break;
                case 146: base = 118; break;
                case 147: base = 142; break;
                case 148: base = 229; break;
                case 149: base = 11; break;
                case 150: base = 20; break;
                case 151: base = 85; break;
                case 152: base = 180; break;
                case 153: base = 166; break;
                case 154: base = 61; break;
                case 155: base = 214; break;
                case 156: base = 53; break;
                case 157: base = 120; break;
                case 158: base = 57; break;
                case 159: base = 55; break;
                case 160: base = 45; break;
                case 161: base = 31; break;
                case 162: base = 233; break;
                case 163: base = 90; break;
                case 164: base = 119; break;
                case 165: base = 154; break;
                case 166: base = 211; break;
                case 167: base = 147; break;
                case 168: base = 34; break;
                case 169: base = 89; break;
                case 170: base = 196; break;
                case 171: base = 2; break;
                case 172: base = 35; break;
                case 173: base = 155; break;
                case 174: base = 162; break;
                case 175: base = 80; break;
                case 176: base = 51; break;
                case 177: base = 190; break;
                case 178: base = 109; break;
                case 179: base = 91; break;
                case 180: base = 132; break;
                case 181: base = 27; break;
                case 182: base = 50; break;
                case 183: base = 186; break;
                case 184: base = 37; break;
                case 185: base = 177; break;
                case 186: base = 66; break;
                case 187: base = 39; break;
                case 188: base = 151; break;
                case 189: base = 123; break;
                case 190: base = 237; break;
                case 191: base = 54; break;
                case 192: base = 58; break;
                case 193: base = 42; break;
                case 194: base = 84; break;
                case 195: base = 218; break;
                case 196: base = 189; break;
                case 197: base = 164; break;
                case 198: base = 235; break;
                case 199: base = 250; break;
                case 200: base = 30; break;
                case 201: base = 7; break;
                case 202: base = 176; break;
                case 203: base = 5; break;
                case 204: base = 21; break;
                case 205: base = 168; break;
                case 206: base = 249; break;
                case 207: base = 40; break;
                case 208: base = 253; break;
                case 209: base = 131; break;
                case 210: base = 23; break;
                case 211: base = 15; break;
                case 212: base = 92; break;
                case 213: base = 101; break;
                case 214: base = 24; break;
                case 215: base = 8; break;
                case 216: base = 179; break;
                case 217: base = 129; break;
                case 218: base = 246; break;
                case 219: base = 16; break;
                case 220: base = 210; break;
                case 221: base = 26; break;
                case 222: base = 113; break;
                case 223: base = 65; break;
                case 224: base = 112; break;
                case 225: base = 248; break;
                case 226: base = 9; break;
                case 227: base = 110; break;
                case 228: base = 77; break;
                case 229: base = 94; break;
                case 230: base = 191; break;
                case 231: base = 145; break;
                case 232: base = 231; break;
                case 233: base = 108; break;
                case 234: base = 10; break;
                case 235: base = 4; break;
                case 236: base = 38; break;
                case 237: base = 25; break;
                case 238: base = 163; break;
                case 239: base = 209; break;
                case 240: base = 138; break;
                case 241: base = 73; break;
                case 242: base = 188; break;
                case 243: base = 3; break;
                case 244: base = 241; break;
                case 245: base = 221; break;
                case 246: base = 232; break;
                case 247: base = 171; break;
                case 248: base = 83; break;
                case 249: base = 230; break;
                case 250: base = 139; break;
                case 251: base = 116; break;
                case 252: base = 170; break;
                case 253: base = 222; break;
                case 254: base = 28; break;
                default: base = 175;
            }

            // Two 8-bit keys are taken from keyBase and each is reduced by the base modulo 256.
            // For keyBase -11009, masking gives 54527, so the low byte is 255 and the high byte is
            // 212.
            int low = keyBase & 0xFF;
            int key1 = low - base;
            if (key1 < 0) {
                key1 += 256;
            }

            int high = (keyBase & 0xFFFF) >>> 8;
            int key2 = high - base;
            if (key2 < 0) {
                key2 += 256;
            }

            // Even positions use the first key, odd positions the second; each key rolls on
            for (int i = 0; i < data.length; i++) {
                if ((i % 2) == 0) {
                    data[i] ^= key1;
                    int rotated = (key1 << 5) | (key1 >>> 3);
                    key1 = (rotated ^ data[i]) & 0xFF;
                } else {
                    data[i] ^= key2;
                    int rotated = (key2 << 5) | (key2 >>> 3);
                    key2 = (rotated ^ data[i]) & 0xFF;
                }
            }

            // Interned and cached so every later call for this slot returns the same instance.
            internedStrings[index] = new String(data).intern();
        }

        return internedStrings[index];
    }

}
