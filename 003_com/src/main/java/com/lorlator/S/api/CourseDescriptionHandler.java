/*
 * Builds the course description for one learning id and sets it as the result on the
 * CourseResponse. execute takes the connection, caches, locale, message bundle and formatters from
 * the transaction context, loads the enrollment from the enrollment cache and copies its
 * descriptive fields into a CourseDescriptionBean. It then builds one ModuleSessionBean per
 * session. For a learning path it walks every group item and looks each session up through
 * ConnectionCourseSource; otherwise it reads the sessions of the enrollment cast to
 * CompositeEnrollment. When PortalApi.getViewContexts() is non-null, each loop stops after its
 * first element, and any exception is stored on the response and rethrown as ApiException2.
 */
package com.lorlator.S.api;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.SessionDateFormatter;
import com.lorlator.appl.cache.CacheManager;
import com.lorlator.appl.certification.CertificationLog;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.jsp.beans.CourseDescriptionBean;
import com.lorlator.jsp.beans.ModuleSessionBean;
import com.lorlator.S.context.PortalApiContext;
import com.lorlator.portal.exception.ApiException2;
import com.lorlator.portal.request.CourseRequest;
import com.lorlator.portal.response.CourseResponse;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.TimeZoneProvider;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.SessionDisplayHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CourseDescriptionHandler implements
		ServiceHandler<CourseRequest, CourseResponse> {

	/**
	 * Message handed to ViewContext.interrupt in the objectives loop when view contexts are
	 * present.
	 */
	private static final String interruptMessage = "";

	/**
	 * Nothing is set up here; all reading and building happens in execute.
	 */
	@Override
	public void prepare(PortalApiContext context, CourseRequest request) {
	}

	@Override
	public void execute(PortalApiContext context, CourseRequest request,
			CourseResponse response) throws ApiException2 {

		// Read once; whether it is null decides, in every loop below, between handling all
		// elements and stopping after the first.
		ViewContext[] viewContexts = PortalApi.getViewContexts();

		try {
			TransactionContext t = context.getContext();
			Connection c = t.getConnection();
			CertificationLog log = t.getContextManager().getCertificationLog();
			CacheManager cache = t.getContextManager().getCacheManager();
			Locale locale = t.getLocale();
			MessageBundle bundle = t.getBundle();
			CalendarFactory calendarFactory = t.calendarFactory();
			TimeZone timeZone = t.timeZone();
			String learningId = request.getLearningId();
			NameFormat nameFormat = t.getContextManager().getNameFormat();


			CourseDescriptionBean beanTemp = new CourseDescriptionBean();

			log.record(5);


			// Built once and shared by every session's getVenue call, so venues are not resolved
			// against the database per row.
			Map locationMap = Facility.getLocationMap(c, true, t
					.getTitleAndIdFormat(), t.getContextManager());

			// The module of the cached enrollment decides which session branch runs below.
			Enrollment courseTemp = cache.getEnrollmentCache().getEnrollment(c, learningId);
			Module module = courseTemp.getModule();

			List<ModuleSessionBean> moduleSessionBeans = new ArrayList<ModuleSessionBean>();
			List<String> listObjectives = new ArrayList<String>();

			// Objectives are copied by index; with view contexts present only the first is copied,
			// so three objectives yield a one-element list.
			for (int i = 0; i < courseTemp.getObjectives().length; i++) {
				listObjectives.add(courseTemp.getObjective(i));
				if (viewContexts != null) {
					ViewContext.interrupt(interruptMessage);
					break;
				}
			}

			beanTemp.setLearningId(learningId);
			beanTemp.setTitle(courseTemp.getTitle());
			// The module code is mapped back to a Module constant so that the label can be
			// localized to the request locale.
			beanTemp.setLearningType(Module.fromLabel(
					courseTemp.getModule().getCode()).getLabel(locale));
			// The subject is resolved through the cached subject map keyed by the enrollment's
			// subject id.
			beanTemp.setSubject(cache.getSubjectCache().getSubjects().get(
					courseTemp.getSubjectId()));
			beanTemp.setLanguage(LanguageResolver.localize(t
					.getContextManager(), t.getBundle(), courseTemp.getLanguageId()));
			beanTemp.setDescription(courseTemp.getDescription());
			beanTemp.setObjectives(listObjectives);
			beanTemp.setAdditionalInfo(courseTemp.getAdditionalInfo());


			// Wraps the same connection; only the learning path branch uses it to resolve
			// sessions.
			ConnectionCourseSource courseDao = new ConnectionCourseSource(c);

			// a learning path lists the sessions of every course it contains
			if (module == Module.LEARNING_PATH) {

				// The cast relies on every learning path enrollment being a CourseContainer; any
				// other type throws and ends in the catch below.
				CourseContainer pathCourse = (CourseContainer) courseTemp;
				Iterator iterator = pathCourse.getGroupIds().iterator();
				while (iterator.hasNext()) {
					String id = (String) iterator.next();

					for (CourseItem itemTemp : pathCourse.getGroup(id).getItems()) {
						ModuleSessionBean moduleSessionBean = new ModuleSessionBean();
						// Each path item names a course id and a session id, which are resolved
						// against the enrollment cache.
						CourseSession courseSession = courseDao.getSession(cache.getEnrollmentCache(), itemTemp.getCourseId(), itemTemp.getSessionId());

						moduleSessionBean.setModuleTitle(courseSession.getModuleTitle());
						moduleSessionBean.setModuleId(courseSession.getModuleId());
						moduleSessionBean.setModuleSessionId(courseSession.getSessionId());
						moduleSessionBean.setLearningType(Module.fromLabel(courseSession.getModule()
								.getCode()).getLabel(locale));
						moduleSessionBean.setSessionDateTime(SessionDateFormatter.format(courseSession,
								locale, null));
						moduleSessionBean.setGeographicRegion(TimeZoneProvider.getDisplayName(
								courseSession.getTimeZone(), locale));
						moduleSessionBean.setInstructor(SessionDisplayHelper.formatInstructors(courseSession,
								bundle, nameFormat));
						moduleSessionBean.setVenue(courseSession.getVenue(bundle, locationMap));
						moduleSessionBean
						.setEnrollmentPeriod(SessionDisplayHelper.formatEnrollmentPeriod(locale, calendarFactory,
								timeZone, courseSession, bundle));
						// Remaining seats are computed from live data on the connection using the
						// portal settings.
						moduleSessionBean.setRemainingSeats(courseSession.getRemainingSeats(c, bundle, t.getContextManager().getSettings()));


						moduleSessionBean.setSessionStatus(courseSession.getStatus().getLabel(locale));

						moduleSessionBeans.add(moduleSessionBean);

						if (viewContexts != null) {
							break;
						}
					}
					if (viewContexts != null) {
						break;
					}
				}
				// Without view contexts the path result is complete and returned here; otherwise
				// control falls through and the enrollment is also read as a CompositeEnrollment,
				// whose sessions join the same list.
				if (viewContexts == null) {
					beanTemp.setModuleSessions(moduleSessionBeans);
					response.setResult(beanTemp);
					return;
				}
			}


			// Non-path enrollments are treated as CompositeEnrollment; an enrollment of another
			// type throws ClassCastException, which the catch turns into an ApiException2.
			List<CourseSession> listCourseSession =  ((CompositeEnrollment) courseTemp).getSessions();

			for (CourseSession courseSession : listCourseSession) {
				ModuleSessionBean moduleSessionBean = new ModuleSessionBean();

				moduleSessionBean.setModuleTitle(courseSession.getModuleTitle());
				moduleSessionBean.setModuleId(courseSession.getModuleId());
				moduleSessionBean.setModuleSessionId(courseSession.getSessionId());
				moduleSessionBean.setLearningType(Module.fromLabel(courseSession.getModule()
						.getCode()).getLabel(locale));
				moduleSessionBean.setSessionDateTime(SessionDateFormatter.format(courseSession,
						locale, null));
				moduleSessionBean.setGeographicRegion(TimeZoneProvider.getDisplayName(
						courseSession.getTimeZone(), locale));
				moduleSessionBean.setInstructor(SessionDisplayHelper.formatInstructors(courseSession,
						bundle, nameFormat));
				moduleSessionBean.setVenue(courseSession.getVenue(bundle, locationMap));
				moduleSessionBean
				.setEnrollmentPeriod(SessionDisplayHelper.formatEnrollmentPeriod(locale, calendarFactory,
						timeZone, courseSession, bundle));
				moduleSessionBean.setRemainingSeats(courseSession.getRemainingSeats(c, bundle, t.getContextManager().getSettings()));


				moduleSessionBean.setSessionStatus(courseSession.getStatus().getLabel(locale));

				moduleSessionBeans.add(moduleSessionBean);

				if (viewContexts != null) {
					break;
				}
			}


			beanTemp.setModuleSessions(moduleSessionBeans);
			response.setResult(beanTemp);



		} catch (Exception e) {
			// The cause is kept on the response before the exception, labelled with the API name,
			// is thrown to the caller.
			response.setError(e);
			throw new ApiException2(PortalApi.PortalAPIListCourseDescription
					.name(), e.getMessage());
		}
	}
}
