package com.lorlator.appl.progress.model;

import com.google.common.base.Optional;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.appl.equivalence.EnrollmentResolver;
import com.lorlator.appl.progress.ProgressEntry;
import com.lorlator.appl.user.User;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.tx.mail.MailConfiguration;
import com.lorlator.util.FormFields;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.ecs.html.Form;

/**
 * A request for a learner's progress view: who asks and for whom, the learner's course and
 * progress, and the options of the view, read from the request's parameters.
 */
public class ProgressRequest {

	private final ViewContext context;
	private final User viewer;
	private final User learner;
	private final Course2 course;
	private final ProgressEntry progressEntry;
	private final CourseTranscriptCache scope;
	private final Map<String, Course2> courses;
	private final MailConfiguration mailConfiguration;

	/**
	 * @param context the view context of the request
	 * @param viewer the user who looks at the view
	 * @param learner the learner whose progress it shows
	 * @param course the course the view is about, null for none
	 * @param progressEntry the learner's progress in that course, null for none
	 * @param scope the learner's course transcript
	 * @param courses the courses of the learner's plan by id
	 * @param mailConfiguration the defaults of a mail sent from the view
	 */
	public ProgressRequest(final ViewContext context, final User viewer, final User learner, final Course2 course,
			final ProgressEntry progressEntry, final CourseTranscriptCache scope, final Map<String, Course2> courses,
			final MailConfiguration mailConfiguration) {
		// Nothing is checked for null; course and progressEntry may be null, and methods that use
		// learner or courses need them set.
		this.context = context;
		this.viewer = viewer;
		this.learner = learner;
		this.course = course;
		this.progressEntry = progressEntry;
		this.scope = scope;
		this.courses = courses;
		this.mailConfiguration = mailConfiguration;
	}

	public ViewContext getViewContext() {
		return context;
	}

	public ContextManager getEnvironment() {
		return context.getContextManager();
	}

	public Connection getSite() {
		return context.getConnection();
	}

	public AccessRights getDataSource() {
		return context.getAccessControl();
	}

	/** The user who looks at the view. */
	public User getSession() {
		return viewer;
	}

	/** The learner whose progress the view shows. */
	public User getUser() {
		return learner;
	}

	public String getLearnerName() {
		return learner.getDisplayName();
	}

	public Course2 getCourse() {
		return course;
	}

	/** The course of the learner's plan with the given id; null where the plan has none. */
	public Course2 findCourse(final String courseId) {
		return courses.get(courseId);
	}

	public ProgressEntry getProgressEntry() {
		return progressEntry;
	}

	public CourseTranscriptCache getScope() {
		return scope;
	}

	public EnrollmentResolver getEnrollmentResolver() {
		// A new resolver on every call, on the request's connection.
		return new EnrollmentResolver(getSite(), getEnvironment());
	}

	public MailConfiguration getMailConfiguration() {
		return mailConfiguration;
	}

	/** What a mail from the view is merged with: the learner. */
	public String getMailContext() {
		// The learnerKey parameter when present, else the learner's id.
		return getLearnerKey();
	}

	public UserDirectory getUserDirectory() {
		return new UserDirectory(getEnvironment(), getSite());
	}

	public Locale getLocale() {
		return context.getLocale();
	}

	public TimeZone getTimeZone() {
		return context.timeZone();
	}

	public ResourceBundle getResourceBundle() {
		return context.getBundle();
	}

	/** The URL the view's forms post to: the transaction that shows it. */
	public String getActionUrl() {
		return context.getTransactionUrl(context.getTxCode());
	}

	// ----------------------------------------------------------- parameters

	public String getLearnerKey() {
		// The parameter wins over the learner passed to the constructor.
		return context.getStringParameter("learnerKey", learner.getId());
	}

	public String getId() {
		// These return an empty string, not null, when the parameter is absent.
		return context.getStringParameter("id", "");
	}

	public String getGroupId() {
		return context.getStringParameter("groupId", "");
	}

	public String getAdvisedUserId() {
		return context.getStringParameter("advisedUserId", "");
	}

	public String getCourseFilter() {
		return context.getStringParameter("courseFilter", "");
	}

	public CompletionFilter getCompletionFilter() {
		// An absent or unknown name gives ALL.
		return CompletionFilter.fromName(context.getStringParameter("completionFilter", ""));
	}

	public String getCourseMode() {
		// The raw code; CourseMode.fromCode turns it into a mode, and an unknown code becomes
		// ENROLLED.
		return context.getStringParameter("courseMode", CourseMode.ENROLLED.getCode());
	}

	public boolean isAdvisorMode() {
		// Each of these flags is false when the request does not set it.
		return context.getYnParameter("advisorMode", false);
	}

	public boolean isReadOnly() {
		return context.getYnParameter("readOnly", false);
	}

	public boolean isRequiredOnly() {
		return context.getYnParameter("requiredOnly", false);
	}

	public boolean isTeamView() {
		return context.getYnParameter("teamView", false);
	}

	public boolean isResettable() {
		return context.getYnParameter("resettable", false);
	}

	/** Adds the request's value of the named parameter to the form, as a hidden field. */
	public void copyParameter(final Form form, final String name) {
		// Read without a default, so a null value adds no field; an empty value is still copied.
		final String value = context.getStringParameter(name);
		if (value != null) {
			form.addElement(FormFields.hiddenInput(name, value));
		}
	}

	/** Now, in the time zone and locale of the request. */
	public Calendar getToday() {
		// A new Calendar on every call, set to the current moment.
		return Calendar.getInstance(getTimeZone(), getLocale());
	}

	/**
	 * The first day of the first month the view shows: the month of the request's year and month
	 * parameters, else five months before this one.
	 */
	public Calendar getDisplayStart() {
		final Calendar start = getToday();
		// A year of 0 or less, or none at all, means no month was chosen.
		final int year = context.getIntParameter("year", -1);
		if (year > 0) {
			start.set(Calendar.YEAR, year);
			// Calendar months count from 0, so a missing month gives January of that year.
			start.set(Calendar.MONTH, context.getIntParameter("month", 0));
		} else {
			// add carries into the year: in July this gives February, in March it gives October of
			// the year before.
			start.add(Calendar.MONTH, -5);
		}
		// Truncated to midnight on the first, in the request's time zone.
		start.set(Calendar.DAY_OF_MONTH, 1);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		return start;
	}

	/**
	 * The script that reloads the view from the given month on (months out of range roll over into
	 * the year before or after).
	 *
	 * @param refresh whether the whole view reloads, not only its table
	 */
	public String getLoadScript(final int year, final int month, final boolean refresh) {
		final Calendar start = getToday();
		// clear drops the current time, so only the year and month set below count; the zone and
		// locale stay.
		start.clear();
		start.set(year, 0, 1);
		// Overflowing months carry into the year: month 12 of year Y gives January of Y+1, month
		// -1 gives December of Y-1.
		start.add(Calendar.MONTH, month);
		// The month is passed 0-based, as Calendar keeps it. The trailing "return false" stops the
		// browser's default action for the element that runs the script.
		return "loadCalendar(" + start.get(Calendar.YEAR) + ',' + start.get(Calendar.MONTH) + ',' + refresh + ");return false;";
	}

	/** Finds the display names of users by id. */
	public static final class UserDirectory {

		private final ContextManager context;
		private final Connection connection;

		/**
		 * Built by getUserDirectory with the request's context and connection.
		 */
		UserDirectory(final ContextManager context, final Connection connection) {
			this.context = context;
			this.connection = connection;
		}

		/** The display name of the user with the given id; empty for a blank id. */
		public String getDisplayName(final String userId) {
			// A blank id gives "" without a lookup.
			if (Validate.isBlank(userId)) {
				return "";
			}
			// fromNullable lets a lookup that finds no user pass on as an absent Optional rather
			// than null.
			return context.getDisplayName(Optional.fromNullable(User.lookup(context, connection, userId)), connection);
		}
	}
}
