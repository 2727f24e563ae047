/*
 * Builds the HTML and inline script markup for a course enrollment page by appending to
 * StringBuilders. renderPage writes the enrollment form for the course held in the CatalogState,
 * picking hidden fields and buttons by role. When canEnroll allows, it registers the current
 * Enrollment in the context manager's enrollment cache and calls writePageWithParams, which hands
 * off to buildPage for the attribute scripts, errors, approval, payment, scheduling and form-field
 * sections. The assignment field must be set through setAssignment before any method that reads
 * it. Every markup literal comes from decodeString, which reads tables filled once by the static
 * initializer; several loops and branches also check whether the shared static string table is
 * null.
 */
package com.lorlator.view.catalog.registration;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.Course;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Property;
import com.lorlator.appl.catalog.AttributeField;
import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.AttributeCatalog;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.state.CatalogState;
import com.lorlator.appl.catalog.policy.AttributeOptions;
import com.lorlator.appl.catalog.policy.CatalogSettings;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.catalog.policy.Section;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.course.CourseOperation;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.course.CheckType;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.ScheduledCourse;
import com.lorlator.appl.course.Enrollment;
import com.lorlator.appl.course.AttemptTracker;
import com.lorlator.appl.course.PrerequisiteKey;
import com.lorlator.appl.course.StatusFormatter;
import com.lorlator.appl.course.ExternalRegistration;
import com.lorlator.appl.course.section.SectionFinder;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.WaitlistPolicy;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.language.BundleSelector;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.dao.content.LearningObjectContentDao;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.appl.course.CourseConfig;
import com.lorlator.appl.permission.ObjectPermission;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.porsche.attribute.model.codes.AttributeCodes;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.net.UrlBuilder;
import com.lorlator.net.NameValuePair;
import com.lorlator.cart.Action;
import com.lorlator.cart.PurchaseInfo;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.course.SetSessionSelection;
import com.lorlator.tx.review.cdc.ReviewSetSessionSelection;
import com.lorlator.html.HtmlFactory;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.JQuery;
import com.lorlator.util.Validate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.LocalizedText;
import com.lorlator.util.PageWriter;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.permission.PermissionRecord;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.attributes.AttributeLoader;
import com.lorlator.view.catalogviewer.DateDisplay;
import com.lorlator.view.course.AttributeAccess;
import com.lorlator.view.course.CourseAttributes;
import com.lorlator.view.course.CourseInfoView;
import com.lorlator.view.course.SourceTagView;
import com.lorlator.view.course.CourseSummaryView;
import com.lorlator.view.util.PageAttributes;
import com.lorlator.view.table.TableAdapter;

import java.sql.Connection;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Center;
import org.apache.ecs.html.DD;
import org.apache.ecs.html.DL;
import org.apache.ecs.html.DT;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.P;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.TextArea;
import org.apache.ecs.html.UL;

/**
 * Renders the registration page for a course.
 */
public class RegistrationPage {

	/**
	 * Request context for the page; it supplies the locale, connection, bundle, request parameters
	 * and, in writePageWithParams, the page buffer that output is written to.
	 */
	private final TransactionContext context;

	/**
	 * Catalog state for the course being shown; renderPage reads the session, course code, role
	 * flags and selection from it, and buildPage reads the course and override title from it.
	 */
	private final CatalogState courseInfo;

	/**
	 * Name and id of the comment text area, shared by createTextArea and the label in
	 * appendPaymentSection so the label's target matches the area; set at the end of the static
	 * initializer.
	 */
	private static final String textAreaId;

	/**
	 * Markup fragment that appendSection writes when the banner is off, or in addition when the
	 * shared table is null; set in the static initializer once the string tables exist.
	 */
	private static final String rowEnd;

	/**
	 * Enrollment being rendered; null until setAssignment is called, and getAssignmentKey,
	 * writePageWithParams, buildPage, appendPaymentSection and appendFormFields dereference it
	 * directly, so it must be set before any of them run.
	 */
	private Enrollment assignment;

	public RegistrationPage(final TransactionContext context) {
		// Creates a fresh CatalogState over the same context, so both fields describe one request.
		this.context = context;
		this.courseInfo = new CatalogState(context);
	}

	public RegistrationPage(final CatalogState courseInfo) {
		// Reuses the given state and takes the context from it, so the two fields can never point
		// at different requests.
		this.context = courseInfo.getContext();
		this.courseInfo = courseInfo;
	}

	/**
	 * Permissions to enroll
	 */
	private boolean canEnroll(final CatalogState pInfo) {
		// True only when the user is neither a supervisor nor a platform admin; for example
		// supervisor=false and admin=false gives true, and either flag set gives false.
		boolean showLoader = false;
		final boolean doWarning = pInfo.isSupervisor();
		final boolean broadcastEnabled = pInfo.isPlatformAdmin();
		if (!doWarning && !broadcastEnabled) {
			showLoader = true;
		}
		return showLoader;
	}

	public void renderPage(final StringBuilder buffer, final AttributeOptions m,
			final boolean isAssignmentPage, final List<ErrorMessage> errors) {
		// renderPage gathers every value it needs from the catalog state up front, then writes the
		// enrollment section, headings, date line, seat notice, role-specific hidden fields,
		// buttons and an optional supervisor form into buffer, in that order.
		final ResourceBundle bundle = this.courseInfo.getBundle();
		final Connection conn = this.courseInfo.getConnection();
		final ContextManager contextManager = this.courseInfo.getContextManager();
		// Gates the cache registration and the nested writePageWithParams call below, so only
		// users who are neither supervisor nor admin get that second page section.
		final boolean printPermission = canEnroll(this.courseInfo);
		final boolean supportsRoster = this.courseInfo.isReview();
		final boolean companyPermission = this.courseInfo.isOnline();
		// The session id and profile id are read once here and later written as hidden fields;
		// learningId also selects the session of a scheduled course.
		final String learningId = this.courseInfo.getSession();
		final String rosterUrl = this.courseInfo.getProfileId();
		final String learningType = this.courseInfo.getCode();
		final String courseTab = this.courseInfo.getTitle();
		final boolean doWarning = this.courseInfo.isSupervisor();
		// Snapshot of the shared static table; the null checks on it below cut several loops short
		// and add extra hidden fields and buttons.
		final String[] strings = getStringTable();
		final String courseTitle = this.courseInfo.getUserName();
		final boolean showTabs = this.courseInfo.isLoggedIn();

		final Module location = this.courseInfo.getMode();
		final boolean displayCourseView = this.courseInfo.isRealUser();
		// Row id from supervisor mode, written as a hidden number only in the supervisor branch
		// further down.
		final int supervisorPrintLimitCount = this.courseInfo.getSupervisorModeRowId();

		final Course courseObj = this.courseInfo.getCourse(learningType);
		String titleAndId = this.courseInfo.getCourseTitle(learningType);
		final boolean isBroadCastEnabled = this.courseInfo.isPlatformAdmin();

		// A non-null override title both replaces the displayed title here and is echoed back as a
		// hidden field near the end of the form.
		String mainTitleAndIdOverride = this.courseInfo.getOverrideTitle();
		// update the mainTitleAndID if it has a populated shortTitle attribute
		if (mainTitleAndIdOverride != null) {
			// getFieldLabel looks up localized course content by this override text and returns
			// that content's title.
			titleAndId = getFieldLabel(mainTitleAndIdOverride, courseObj);
		}

		boolean isRosterUser = false;
		// Roster status applies only in dual-cart mode: the order action resolved for the course
		// code must equal, ignoring case, one of two fixed values.
		if (this.courseInfo.isDualCart()) {
			String userRoster = com.lorlator.custom.commerce.order.OrderActions
					.resolve(conn, learningType);

			if (decodeString(-26574, -29966).equalsIgnoreCase(userRoster)
					|| decodeString(-26485, -22332).equalsIgnoreCase(
							userRoster)) {
				isRosterUser = true;
			}
		}
		// Supervisor handling needs review mode and a course whose kind is Module.TAIL; it drives
		// the style script, the two checkbox rows, the print button and the trailing assessment
		// form.
		boolean isSupervisorUser = supportsRoster
				&& courseObj.getKind() == Module.TAIL;

		/*** Enroll section */
		appendEnrollmentSection(this.courseInfo, buffer, isRosterUser,
				isSupervisorUser);

		buffer.append(decodeString(-26372, 18178));

		buffer.append(new H2(
				bundle.getString(decodeString(-26407, 29547))));

		// In review mode the names of all assigned users are joined, with a separator written only
		// before the second and later names; for three assignees the output is A, separator, B,
		// separator, C. A null shared table stops the loop after the first name.
		if (supportsRoster) {
			final StringBuilder sb = new StringBuilder();
			for (final String assignmentId : this.courseInfo.getAssignments()) {
				// The found user is dereferenced without a check, so every assignment id must
				// resolve to a user.
				final User person = User.find(contextManager,
						conn, assignmentId);
				if (sb.length() > 0) {
					sb.append(decodeString(-26525, -2847));
				}
				sb.append(person.getName().format(
						true, false));
				if (strings == null) {
					ViewContext.record(decodeString(-26589, 28840));
					break;
				}
			}

			buffer.append(" ").append(sb)
					.append(decodeString(-26494, 13182));

		}
		// The course title heading is written here only when the session-date layout feature is
		// off; with it on, the title heading is not written at all.
		if (!contextManager.getConfiguration().getFeatures().isSessionDateLayout()) {
			buffer.append(new H3(BundleLoader.format(decodeString(-26519, -11474),
					this.context.getLocale(), this.courseInfo.getTitleFormat()
							.format(new TitleAndId(titleAndId,
							courseObj.getCode(), learningType)))));
		}

		String date = "";
		String times = "";
		AssessmentItem session = null;
		// For any mode other than ROOT the course is cast to ScheduledCourse, so a non-scheduled
		// course here throws ClassCastException; date takes the session start and times the
		// session end.
		if (location != Module.ROOT) {
			session = ((ScheduledCourse) courseObj).getSession(learningId);
			date = DateDisplay.format(
					this.courseInfo.getDateContext(), session, session
							.getDateRange().start.orNull(), true);
			times = DateDisplay.format(this.courseInfo.getDateContext(),
					session, session.getDateRange().end.orNull(), true);
		}

		// Both start and end present gives a range, wrapped according to the layout feature; only
		// a start gives the start alone; with no date at all the course title from the state is
		// shown instead.
		if (!Validate.isBlank(times) && !Validate.isBlank(date)) {
			if (contextManager.getConfiguration().getFeatures().isSessionDateLayout()) {
				buffer.append(decodeString(-26494, 13182))
						.append(bundle.getString(decodeString(-26620, -21438)) +
										decodeString(-26383, 27042));
				buffer.append(date)
						.append(decodeString(-26524, 11884)).append(times);
			} else {
				buffer.append(
								decodeString(-26567, 8349))
						.append(date)
						.append(decodeString(-26524, 11884))
						.append(times)
						.append(decodeString(-26380, -13051));

			}
		} else if (!Validate.isBlank(date)) {
			buffer.append(decodeString(-26618, 8483)).append(date);
		} else if (!Validate.isBlank(courseTab)) {
			buffer.append(decodeString(-26436, 27534))
					.append(courseTab).append("");
		}
		// Under the session-date layout an extra line of bundle text follows the date block.
		if (contextManager.getConfiguration().getFeatures().isSessionDateLayout()) {
			buffer.append(decodeString(-26526, 11856));
			buffer.append(bundle.getString(decodeString(-26573, -17294)));
		}

		// Opens the form posting to the state's action URL; everything up to the closing fragment
		// near the end belongs to it.
		buffer.append(decodeString(-26595, -22402))
				.append(this.courseInfo.getActionUrl())
				.append(decodeString(-26405, -4748));

		// The enrollment is stored in the enrollment cache under the context's assignment id
		// before writePageWithParams runs, because appendPaymentSection later reads the enrollment
		// back from that cache under the same id. writePageWithParams writes into the context's
		// page buffer, not into buffer.
		if (printPermission) {

			contextManager.getEnrollmentCache().register(this.context
							.assignmentId().orNull(), this.assignment);
			writePageWithParams(
					this.courseInfo.getComments(), "", "", m,
					isAssignmentPage, errors, false,
					decodeString(-26469, -312));
		}
		// il is 1 while seats remain and 0 when the session is full; for ROOT it stays 1, so no
		// full notice and no waitlist label appear there.
		int il = 1;
		int openSeats = 0;
		boolean displayWaitListAttendeeOption = false;
		if (location != Module.ROOT) {
			session = ((ScheduledCourse) courseObj).getSession(learningId);
			// The session is fetched again here; one or more available seats gives 1, zero gives
			// 0.
			il = session.getAvailableSeats(conn) > 0 ? 1 : 0;
			openSeats = session.getVisibleSeatCount(conn, learningId);
			// With the policy that waitlists all learners, the regular users' button below shows
			// the waitlist label even when seats remain.
			displayWaitListAttendeeOption = WaitlistPolicy.WAITLIST_ALL_LEARNERS.equals(session
					.getWaitlistPolicy());
		}
		// Supervisors and everyone else start with different bundle labels; the full-session case
		// below may replace either one.
		String buttonName = doWarning ? bundle.getString(decodeString(-26493, 12300)) : bundle
				.getString(decodeString(-26521, -7436));

		if (il == 0) {
			// The notice formats openSeats with the locale's integer format, so 1200 shows as
			// 1,200 under an English locale. buttonName is only used by the supervisor and admin
			// buttons; regular users' label depends on the waitlist policy.
			buffer.append(decodeString(-26505, -5417)).append(
							MessageFormat.format(
									bundle.getString(decodeString(-26433, -31544)),
									NumberFormat.getIntegerInstance(
											this.courseInfo.getLocale()).format(openSeats)))
					.append(decodeString(-26476, -28653));

			// use waitlist button
			buttonName = bundle.getString(decodeString(-26455, 20424));
		}

		// Roster users get an extra bundle line followed by two fixed fragments.
		if (isRosterUser) {
			buffer.append(decodeString(-26494, 13182))
					.append(bundle.getString(decodeString(-26462, 16748))).append(" ");
			buffer.append(decodeString(-26582, 12259));

			buffer.append(decodeString(-26526, 11856));
		}
		buffer.append(decodeString(-26480, 2945));

		// Supervisor Assessment
		if (isSupervisorUser) {

			// The two checkbox rows start checked when the course requires the first or second
			// trial field.
			buffer.append(buildRow(
					decodeString(-26509, 219),
					bundle.getString(decodeString(-26482, -21426)),
					courseObj.isFirstTrialFieldRequired()));
			buffer.append(buildRow(decodeString(-26532, 31428), bundle
					.getString(decodeString(-26379, -384)), courseObj
					.isSecondTrialFieldRequired()));

			// The print button sits in a full-width two-column cell followed by two line breaks.
			final Input printInput = HtmlUtil.button(decodeString(-26473, 11236),
					this.courseInfo.getBundle().getString(decodeString(-26461, 15450)));
			printInput
					.setOnClick(
							decodeString(-26371, -22845));

			buffer.append(new TR().addElement(new TD().setColSpan(2).addElement(printInput).addElement(
					new BR()).addElement(new BR())));

			// Writes a hidden column count of 2 and the table rendered with the same id that the
			// supervisor form at the end registers its permission record under.
			buffer.append(HtmlUtil.hiddenNumber(decodeString(-26498, 6570), 2));
			buffer.append(TableAdapter.render(decodeString(-26488, 23125), false, false, "",
					2));
		}

		// Role branch: supervisors get a fixed transaction code plus the print limit; admins get
		// another code, the session id and the selected items; everyone else gets a form token and
		// checkout fields.
		if (doWarning) {
			buffer.append(HtmlUtil.hidden(decodeString(-26558, 24883), decodeString(-26501, -27713)));
			buffer.append(HtmlUtil.hiddenNumber(decodeString(-26623, -2528), supervisorPrintLimitCount));
		} else if (isBroadCastEnabled) {
			buffer.append(HtmlUtil.hidden(decodeString(-26558, 24883), decodeString(-26402, 8667)));
			buffer.append(HtmlUtil.hidden(decodeString(-26500, -10071), learningId));
			buffer.append(HtmlUtil.hidden(decodeString(-26386, 22694), com.lorlator.util.ObjectUtil
					.defaultIfNull(this.courseInfo.getSelection().getSelectedItems(), "")));
			// The selection is cleared after being written, so the same items are not carried into
			// a later render of this state.
			this.courseInfo.getSelection().setSelectedItems(new ArrayList());
		} else {
			buffer.append(HtmlUtil.formToken(this.context));
			boolean sendCheoutType = this.courseInfo.isBundleSelected();

			// When a bundle is selected and session selection is required, review mode writes the
			// review transaction code and the review submission; otherwise the plain
			// session-selection code is written.
			if (sendCheoutType) {
				if (this.courseInfo.requiresSessionSelection()) {

					if (supportsRoster) {
						buffer.append(HtmlUtil.hidden(decodeString(-26558, 24883), ReviewSetSessionSelection.TX_CODE));
						buffer.append(HtmlUtil.hidden(decodeString(-26503, 12146), this.courseInfo.getReviewSubmission()));

						// With a null table, a second field of the same name carrying the plain
						// session-selection code is also added in review mode.
						if (strings == null) {
							buffer.append(HtmlUtil
									.hidden(decodeString(-26558, 24883),
											SetSessionSelection.TX_CODE));
						}
					} else {
						buffer.append(HtmlUtil.hidden(decodeString(-26558, 24883), SetSessionSelection.TX_CODE));
					}

				}

				// The primary bundle, a blank field and the selection serialized for the review
				// flag are always written when a bundle is selected.
				buffer.append(HtmlUtil.hidden(decodeString(-26389, 22866), this.courseInfo.getPrimaryBundle()));

				buffer.append(HtmlUtil.hidden(decodeString(-26406, -20075), ""));

				buffer.append(HtmlUtil.hidden(decodeString(-26441, 29844), this.courseInfo.getSelection().toParameter(supportsRoster)));

				if (strings == null) {
					buffer.append(HtmlUtil.hidden(decodeString(-26558, 24883), decodeString(-26396, -20419)));
					buffer.append(HtmlUtil.hidden(decodeString(-26609, -24951), decodeString(-26490, -12689)));

				}

			} else {
				// Without a bundle the same pair of fixed hidden fields is written that the
				// null-table case above adds.
				buffer.append(HtmlUtil.hidden(decodeString(-26558, 24883), decodeString(-26396, -20419)));
				buffer.append(HtmlUtil.hidden(decodeString(-26609, -24951), decodeString(-26490, -12689)));
			}
		}

		// From here on, the fields are written for every role: page attributes, tab flag as Y/N,
		// mode name, session, user name, profile id, review flag and course code.
		buffer.append(this.courseInfo.getPageAttributes().toHtml());
		buffer.append(HtmlUtil.hidden(decodeString(-26489, -2065), BooleanStrings
				.toYn(showTabs)));
		buffer.append(HtmlUtil.hidden(decodeString(-26399, -18867), location
				.getName()));

		buffer.append(HtmlUtil.hidden(decodeString(-26387, 30346), learningId));
		buffer.append(HtmlUtil.hidden(decodeString(-26541, -27148), courseTitle));
		buffer.append(HtmlUtil.hidden(decodeString(-26500, -10071), rosterUrl));

		buffer.append(HtmlUtil.hidden(decodeString(-26373, -28594), BooleanStrings
				.toYn(supportsRoster)));

		buffer.append(HtmlUtil.hidden(decodeString(-26456, 794), learningType));
		// These parameters are read from the request and written back under the same name, so
		// their values survive the next post; the second one defaults to blank when absent.
		buffer.append(HtmlUtil.hidden(decodeString(-26496, 28826), this.context
				.getStringParameterIgnoreCase(decodeString(-26496, 28826))));

		buffer.append(HtmlUtil.hidden(decodeString(-26452, -22946), this.context
				.getStringParameterIgnoreCase(decodeString(-26452, -22946), "")));

		// The selection and submission parameters are echoed only when the selection parameter was
		// sent with the request.
		if (this.context.getStringParameterIgnoreCase(decodeString(-26441, 29844), null) != null) {
			buffer.append(
					HtmlUtil.hidden(decodeString(-26441, 29844), this.context
									.getStringParameterIgnoreCase(decodeString(-26441, 29844))));

			buffer.append(
					HtmlUtil.hidden(decodeString(-26503, 12146), this.context
									.getStringParameterIgnoreCase(decodeString(-26503, 12146))));

		}
		if (mainTitleAndIdOverride != null) {
			buffer.append(HtmlUtil.hidden(decodeString(-26575, -18599), mainTitleAndIdOverride));
		}

		// Submit control by role: a plain button for supervisors, a submit button for admins, and
		// for others an Input with an onclick handler whose label depends on the waitlist policy.
		if (doWarning) {
			buffer.append(HtmlUtil.button(decodeString(-26551, 4829), buttonName));

		} else if (isBroadCastEnabled) {
			buffer.append(HtmlUtil.submitButton(decodeString(-26478, 10451), buttonName));

		} else {
			final Input button = new Input();
			button.setName(decodeString(-26598, 18513));
			button.setType(decodeString(-26548, -22089));
			final String val = displayWaitListAttendeeOption ? bundle
					.getString(decodeString(-26455, 20424)) : bundle
					.getString(decodeString(-26521, -7436));
			button.setValue(val);
			button.setClass(decodeString(-26442, -969));
			button.setOnClick(decodeString(-26600, 3403));
			buffer.append(button);
		}

		// Secondary action: online courses get one action button; real users get a home button
		// plus, when the table is null, one more; everyone else gets one button with the same
		// label as the online case.
		if (companyPermission) {
			final Input addCompanyButton = HtmlFactory.actionButton(decodeString(-26504, 1926), bundle.getString(decodeString(-26470, 25243)));
			addCompanyButton.setClass(decodeString(-26442, -969));
			buffer.append(addCompanyButton);
		} else if (displayCourseView) {
			final Input linktohome = HtmlFactory.actionButton(decodeString(-26400, -18050), bundle.getString(decodeString(-26539, 22231)));
			linktohome.setClass(decodeString(-26442, -969));
			buffer.append(linktohome);
			if (strings == null) {
				final Input linkto = HtmlFactory.actionButton(decodeString(-26458, 1504), bundle.getString(decodeString(-26470, 25243)));
				linkto.setClass(decodeString(-26442, -969));
				buffer.append(linkto);
			}

		} else {
			final Input linkto = HtmlFactory.actionButton(decodeString(-26458, 1504), bundle.getString(decodeString(-26470, 25243)));
			linkto.setClass(decodeString(-26442, -969));
			buffer.append(linkto);
		}
		// A second form token is written just before the form closes, after the one already
		// written for regular users.
		buffer.append(HtmlUtil.formToken(this.context));

		buffer.append(decodeString(-26578, 18020));

		// For supervisors a permission record for the supervisor assessment is stored in the
		// selection under the table id used above, and a separate form posting to the same action
		// URL renders that table editable.
		if (isSupervisorUser) {
			final PermissionRecord link = new PermissionRecord(
					decodeString(-26488, 23125));
			link.setObjectId(courseObj.getId());
			link.setBundleId(courseObj.getLanguageId());
			link.setType(ObjectType.SUPERVISOR_ASSESSMENT);
			link.setParentId(courseObj.getId());
			link.setParentType(ObjectType.LEARNING_OBJECT);
			link.setLabel(bundle.getString(ObjectType.SUPERVISOR_ASSESSMENT
					.getBundleKey()));

			this.courseInfo.getSelection().putPermission(decodeString(-26488, 23125), link);
			buffer.append(new Form().setName(decodeString(-26535, -24423)).setAction(this.courseInfo.getActionUrl())
					.setTarget(decodeString(-26404, 9193))
					.setMethod(decodeString(-26516, -32590))
					.addElement(HtmlUtil.hidden(decodeString(-26558, 24883),
									decodeString(-26611, 32174))).addElement(HtmlUtil.hiddenNumber(decodeString(-26498, 6570), 2))
					.addElement(TableAdapter.render(decodeString(-26488, 23125), true, false, "", 2)));

		}
		// Closes the markup opened at the top of the form.
		buffer.append(decodeString(-26528, -9004));
	}

	private final String getAssignmentKey() {
		// Returns the enrollment's term code, or a fixed fallback key when it is blank; buildPage
		// uses the result to fetch both the catalog settings and the enrollment policy.
		String assignmentKey = assignment.getTermCode();

		if (StringUtils.isBlank(assignmentKey)) {
			assignmentKey = decodeString(-26552, 26457);
		}
		return assignmentKey;
	}

	private final void appendSection(final StringBuilder page,
			final MessageBundle bundle, final String venueId,
			final CatalogSettings policy) {
		// Writes one script block; with the banner enabled it embeds the venue id and a
		// script-escaped bundle string, otherwise it writes rowEnd. Only buildPage calls it, when
		// supervisor review is shown.
		PageWriter.openScript(page);
		final String[] strings = getStringTable();
		page.append(decodeString(-26576, 406));
		if (policy.isBannerEnabled()) {
			page.append(decodeString(-26468, 31474) + venueId +
							decodeString(-26606, -8151));
			page.append(decodeString(-26512, 22720) +
							bundle.getEscapedString(decodeString(-26388, -22737)) + decodeString(-26443, -30953));
			page.append(decodeString(-26568, 30346));
			page.append(decodeString(-26384, -32638)).append(
							decodeString(-26438, 22172));
			// With a null table, rowEnd is also appended after the banner lines.
			if (strings == null) {
				page.append(rowEnd).append(decodeString(-26438, 22172));
			}

		} else {
			page.append(rowEnd).append(decodeString(-26438, 22172));
		}
		page.append(decodeString(-26381, 11135));
		PageWriter.closeScript(page);
	}

	private final void appendAttributeScript(final StringBuilder page,
			final MessageBundle bundle, final String venueId,
			final CatalogSettings policy,
			final Map<String, AttributeField> localValues,
			final AttributeSet attributeSet,
			final SourceTagView installableLearningRenderer,
			final boolean translationAttributesAreBeingRendered,
			final Map<String, ObjectPermission> attributePermissions) {

		// Builds client-side checks for the transcript attributes: a first pass over localValues
		// writes a check per enabled, permitted attribute by type, and a second pass writes
		// conditional checks for the dependent attributes tied to the primary one.
		final String[] strings = getStringTable();
		PageWriter.openScript(page);
		page.append(decodeString(-26617, -8272));

		page.append(decodeString(-26621, -14627));
		String relearnAttributeName = "";
		String cdaNumberAttribute = "";
		String relearnDateAttributeName = "";
		String exceptionString = "";

		Map<String, String> translationsAttributeAndLabel = new HashMap<String, String>();

		// status is read here with the name's starting value; the loop below assigns
		// relearnAttributeName but does not read status again.
		final AttributeField status = localValues
				.get(relearnAttributeName);
		// All per-attribute script output depends on the custom-attributes feature; with it off,
		// only the fixed script and footer below are written.
		if (this.context.getContextManager().getConfiguration()
				.getFeatures().isCustomAttributesEnabled()) {
			final AttributeCodes relearningReasonCodes = AttributeAccess.getInstance()
					.getAttributeCodes(bundle);
			for (final String attributeName : localValues.keySet()) {

				// When translations are not being rendered, attributes with either dependent code
				// are skipped; because && binds tighter than ||, an attribute with the primary
				// code is skipped only when the table is non-null.
				if (!translationAttributesAreBeingRendered
						&& (attributeSet.getAttribute(attributeName).getCode()
								.equalsIgnoreCase(relearningReasonCodes.getFirstDependentCode()) ||
								attributeSet.getAttribute(attributeName).getCode()
										.equalsIgnoreCase(relearningReasonCodes.getSecondDependentCode()) || attributeSet.getAttribute(attributeName)
								.getCode()
								.equalsIgnoreCase(relearningReasonCodes.getPrimaryCode()) && strings != null)) {
					continue;
				}

				// Remembers which attribute carries the primary code, for the second pass and the
				// final block.
				if (attributeSet.getAttribute(attributeName).getCode()
						.equalsIgnoreCase(relearningReasonCodes.getPrimaryCode())) {
					relearnAttributeName = attributeName;
				}
				// Dependent attributes are collected with script-escaped labels for the second
				// pass; with a non-null table they skip the generic checks below.
				if (attributeSet.getAttribute(attributeName).getCode()
						.equalsIgnoreCase(relearningReasonCodes.getFirstDependentCode())
						|| attributeSet.getAttribute(attributeName).getCode()
								.equalsIgnoreCase(relearningReasonCodes.getSecondDependentCode())) {
					translationsAttributeAndLabel
							.put(attributeName,
									StringEscapeUtils
											.escapeEcmaScript(
													bundle.getString(
													attributeSet.getAttribute(attributeName)
															.getLabelKey())));
					if (strings != null) {
						continue;
					}
				}

				// A check is written only when the attribute has a value entry, that entry is
				// enabled and the permission is granted; the permission map must hold an entry for
				// every attribute that reaches here, since it is dereferenced without a check.
				if (localValues.get(attributeName) != null
						&& localValues.get(attributeName).isEnabled()
						&& attributePermissions.get(attributeName)
								.isGranted()) {

					// The label is escaped for ECMAScript because it is placed inside a script
					// string literal.
					final String attributeLabel = StringEscapeUtils
							.escapeEcmaScript(bundle
									.getString(attributeSet.getAttribute(attributeName)
											.getLabelKey()));

					// Date Attribute
					if (attributeSet.getAttribute(attributeName).getType()
							.equals(AttributeType.DATE)) {
						// Date attributes get their own check; with a null table the continue does
						// not fire, so the attribute also falls through to the type checks below.
						page.append(decodeString(-26547, -10650)
								+ localValues.get(attributeName).getFieldId()
								+ decodeString(-26378, 4476));
						page.append(decodeString(-26451, 13916) + attributeLabel
								+ decodeString(-26465, 4689));
						page.append(decodeString(-26514, -9911));
						page.append(decodeString(-26563, -11297));

						if (strings != null) {
							continue;
						}
					}

					// Drop Down Type Attribute
					if (attributeSet.getAttribute(attributeName).getType()
							.equals(AttributeType.DROP_DOWN)) {
						// Drop-down attributes get a check built the same way as dates, with a
						// different middle fragment.
						page.append(decodeString(-26547, -10650)
								+ localValues.get(attributeName).getFieldId()
								+ decodeString(-26376, -21220));
						page.append(decodeString(-26451, 13916) + attributeLabel
								+ decodeString(-26465, 4689));
						page.append(decodeString(-26514, -9911));
						page.append(decodeString(-26563, -11297));
						if (strings != null) {
							continue;
						}
					}

					// if we get here, its a regular attribute
					page.append(decodeString(-26545, 24294)
							+ localValues.get(attributeName).getFieldId()
							+ decodeString(-26559, -15261));

					page.append(decodeString(-26451, 13916) + attributeLabel
							+ decodeString(-26465, 4689));
					page.append(decodeString(-26514, -9911));
					page.append(decodeString(-26563, -11297));

					// Text areas get one more statement that embeds the attribute's text localized
					// for the bundle's locale, escaped for script.
					if (attributeSet.getAttribute(attributeName).getType()
							.equals(AttributeType.TEXT_AREA)) {
						final String fieldPrompt = StringEscapeUtils
								.escapeEcmaScript(
										attributeSet.getAttribute(attributeName)
												.localize(bundle.getLocale()));

						page.append(decodeString(-26565, 25667)
								+ localValues.get(attributeName).getFieldId()
								+ decodeString(-26593, 27093)
								+ fieldPrompt
								+ decodeString(-26487, -16410));
						if (strings != null) {
							continue;
						}
					}
					// Numeric attributes get a further statement built from the field id and the
					// localized, escaped text.
					if (attributeSet.getAttribute(attributeName).getType()
							.equals(AttributeType.NUMERIC)) {
						page.append(decodeString(-26495, 18252)
								+ localValues.get(attributeName).getFieldId()
								+ decodeString(-26593, 27093)
								+ StringEscapeUtils.escapeEcmaScript(
										attributeSet.getAttribute(attributeName)
												.localize(bundle.getLocale()))
								+ decodeString(-26572, 26168));
						if (strings != null) {
							continue;
						}
					}

					if (attributeSet.getAttribute(attributeName).getType()
							.equals(AttributeType.FREE_TEXT)) {
						// Free-text attributes use the attribute id rather than the field id in
						// their statement.
						page.append(decodeString(-26546, -12711)
								+ attributeSet.getAttribute(attributeName).getAttributeId()
								+ decodeString(-26593, 27093)
								+ StringEscapeUtils.escapeEcmaScript(
										attributeSet.getAttribute(attributeName)
												.localize(bundle.getLocale()))
								+ decodeString(-26572, 26168));
					}
				}
				// A null table stops the first pass after one attribute.
				if (strings == null) {
					break;
				}
			}

			// The second pass runs only when translations are rendered, a primary attribute was
			// found, at least one dependent was collected and status is non-null.
			if (translationAttributesAreBeingRendered && !Validate.isBlank(relearnAttributeName)
					&& !translationsAttributeAndLabel.isEmpty() && status != null) {

				// Scans the status attribute's choices and keeps the value of the choice whose
				// code matches the compared literal; if several match, the last one wins. That
				// value is embedded in the conditions below.
				for (final AttributeChoice choice : attributeSet.getAttribute(status.getFieldId())
						.getChoices()) {
					if ("".equalsIgnoreCase(choice.getCode())) {
						exceptionString = choice.getValue();
					}
					if (strings == null) {
						break;
					}
				}

				// Sorts each dependent into the first-code or second-code slot; the final block of
				// this method relies on both slots.
				for (final String attributeName : translationsAttributeAndLabel.keySet()) {
					if (attributeSet.getAttribute(attributeName).getCode()
							.equalsIgnoreCase(relearningReasonCodes.getFirstDependentCode())) {
						cdaNumberAttribute = attributeName;
					} else if (attributeSet.getAttribute(attributeName).getCode()
							.equalsIgnoreCase(relearningReasonCodes.getSecondDependentCode())) {
						relearnDateAttributeName = attributeName;
					}

					if (localValues.get(attributeName) != null
							&& localValues.get(attributeName).isShown()) {

						// For each shown dependent, a condition on the status field and the
						// captured choice value is opened.
						page.append(decodeString(-26391, 18815)
								+ status.getFieldId() + decodeString(-26484, -19519) +
								exceptionString + decodeString(-26466, 20144));

						if (localValues.get(attributeName).isEnabled()
								&& attributePermissions.get(attributeName).isGranted()) {
							// For enabled, permitted dependents the boolean type test is
							// concatenated into the script as the text true or false, followed by
							// the field id and label.
							page.append(decodeString(-26481, -8286) +
											attributeSet.getAttribute(attributeName)
													.getType().equals(AttributeType.DATE) +
											decodeString(-26460, -20640));

							page.append(decodeString(-26615, 3841) +
											localValues.get(attributeName).getFieldId() +
											decodeString(-26401, 23858));
							page.append(decodeString(-26393, 25092) +
											translationsAttributeAndLabel.get(attributeName) +
											decodeString(-26465, 4689));
							page.append(decodeString(-26566, 17160));
							page.append(decodeString(-26586, 23995));

						}
						// After the conditional part, four statements are written per dependent,
						// each built from its field id.
						page.append(decodeString(-26464, -9718));

						page.append(decodeString(-26544, -21683) +
										localValues.get(attributeName).getFieldId() +
										decodeString(-26449, -13384));
						page.append(decodeString(-26544, -21683) +
										localValues.get(attributeName).getFieldId() +
										decodeString(-26619, 10381));
						page.append(decodeString(-26544, -21683) +
										localValues.get(attributeName).getFieldId() +
										decodeString(-26450, 11507));
						page.append(decodeString(-26544, -21683) +
										localValues.get(attributeName).getFieldId() +
										decodeString(-26398, -30030));
						page.append(decodeString(-26587, -7560));
					}
					if (strings == null) {
						break;
					}
				}

			}

		}
		// Fixed script text follows, with the captured choice value embedded once.
		page.append(decodeString(-26602, 20832));
		page.append(decodeString(-26381, 11135));
		page.append(decodeString(-26507, 28933));
		page.append(decodeString(-26531, -10270));
		page.append(decodeString(-26518, -1494));
		page.append(decodeString(-26527, -28803) +
						exceptionString + decodeString(-26610, 6211));
		page.append(decodeString(-26605, -10495));
		page.append(decodeString(-26594, 8888));
		page.append(decodeString(-26513, 23110));
		page.append(decodeString(-26394, 6312));
		page.append(decodeString(-26581, -22942));
		page.append(decodeString(-26594, 8888));
		page.append(decodeString(-26381, 11135));
		page.append(decodeString(-26483, 26003));
		if (!Validate.isBlank(cdaNumberAttribute) &&
				!Validate.isBlank(relearnDateAttributeName)
				&& translationAttributesAreBeingRendered
				&& !Validate.isBlank(relearnAttributeName)
				&& !translationsAttributeAndLabel.isEmpty()
		) {

			for (final String attributeName : translationsAttributeAndLabel.keySet()) {
				if (strings == null) {
					break;
				}
			}

		}
		page.append(decodeString(-26444, -13378));
		page.append(decodeString(-26463, 28565));
		// The last block repeats the second-pass gate and also requires status to be shown and
		// enabled; it writes one condition on status and one statement per dependent label.
		if (this.context.getContextManager().getConfiguration()
				.getFeatures().isCustomAttributesEnabled()
				&& translationAttributesAreBeingRendered
				&& !Validate.isBlank(relearnAttributeName) && !
				translationsAttributeAndLabel.isEmpty() && status != null
				&& status.isShown() && status.isEnabled()) {
			page.append(
					decodeString(-26391, 18815) + status.getFieldId()
							+ decodeString(-26502, 26247) +
							exceptionString + decodeString(-26466, 20144));
			for (final String attributeName : translationsAttributeAndLabel.keySet()) {
				page.append(decodeString(-26385, -29696));
				page.append(decodeString(-26375, 15920) +
								translationsAttributeAndLabel.get(attributeName) +
								decodeString(-26465, 4689));
				page.append(decodeString(-26511, -16520));
				if (strings == null) {
					break;
				}
			}
			page.append(decodeString(-26381, 11135));
		}
		page.append(decodeString(-26604, -32367));
		page.append(decodeString(-26381, 11135));
		PageWriter.closeScript(page);
		// The shared attribute footer is appended after the script closes, using the bundle and
		// skin.
		com.lorlator.view.catalog.attributes.AttributeRenderer.appendFooter(page, bundle, this.context.getContextManager().getSkin());
	}

	private Div buildActionPanel(final ResourceBundle bundle) {
		// Builds the hidden confirmation panel: an id and class, a bundle title, a paragraph of
		// text, an empty div with its own id and a centered button with an inline style and click
		// handler. buildPage appends it right after the attribute script.
		final Div confirmPanel = new Div();
		confirmPanel.setID(decodeString(-26596, 5939));
		confirmPanel.setClass(decodeString(-26479, -5250));
		confirmPanel.setTitle(bundle.getString(decodeString(-26580, 19944)));
		confirmPanel.addElement(new P().addElement(bundle
				.getString(decodeString(-26534, -8907))));
		confirmPanel.addElement(new Div()
				.setID(decodeString(-26560, 3629)));
		final Input confirmButton = HtmlUtil.button(decodeString(-26613, 13165), bundle
				.getString(decodeString(-26540, 10905)));

		confirmButton.setStyle(decodeString(-26448, -7064));
		confirmButton
				.setOnClick(decodeString(-26472, -22680));
		confirmPanel.addElement(new Center().addElement(confirmButton));
		return confirmPanel;
	}

	private final String formatCount(final TransactionContext context, final int count) {
		// Formats with grouping for the context locale; 2500 becomes 2,500 under an English locale
		// and 2.500 under a German one.
		return NumberFormat.getIntegerInstance(context.getLocale()).format(
				count);
	}

	/**
	 * <p>
	 * Creates a new TextArea element.
	 * </p>
	 *
	 * @param value initial value; will be HTML-escaped
	 * @return text area with specified initial value
	 */
	public static final TextArea createTextArea(final String value) {
		// The name and id are both textAreaId, so the label built in appendPaymentSection points
		// at this area; the value is HTML-escaped, turning <b> into &lt;b&gt;, and the area is 10
		// rows by 85 columns.
		final TextArea area = new TextArea().setName(textAreaId);
		area.setRows(10);
		area.setCols(85);
		area.setID(textAreaId);
		area.addElement(StringEscapeUtils.escapeHtml4(value));
		return area;
	}

	protected void appendPaymentSection(final TransactionContext context, final String comments,
			final StringBuilder page, String userName, final boolean isPaid) {
		// Builds one fieldset holding the approver line, the required comment area with an
		// optional length error and, for online payment, a price summary, then appends the
		// fieldset to page.
		final MessageBundle bundle = context.getBundle();
		ContextManager contextManager = context.getContextManager();
		Connection conn = context.getConnection();
		String[] strings = getStringTable();
		final EnrollmentOutcome outcome = this.assignment.getOutcome();
		final FieldSet fieldSet = HtmlUtil.fieldSet(bundle
				.getString(decodeString(-26530, 20944)));
		final Div contentDiv = new Div();
		contentDiv.setClass(decodeString(-26536, 6162));
		fieldSet.addElement(contentDiv);

		final StringBuilder assignedUser = new StringBuilder();
		// With no appraiser for a pending approval a fixed message is shown; otherwise a missing
		// approver id is filled from the enrollment and shown formatted.
		if (outcome == EnrollmentOutcome.PENDING_APPROVAL_NO_APPRAISER) {
			assignedUser.append(HtmlFactory.paragraph(bundle
					.getString(decodeString(-26517, -23419))));
		} else {
			if (userName == null) {
				userName = this.assignment.getApproverId(context.getConnection());
			}
			assignedUser.append(HtmlFactory.paragraph(formatUserName(context, userName))
					.toString());
		}

		contentDiv.addElement(assignedUser.toString());
		contentDiv.addElement(new Label(textAreaId).addElement(
				bundle.getString(decodeString(-26434, -28600)))
				.addElement(HtmlUtil.requiredMark()));

		// Only paid requests check the comment length, so comments must be non-null then; with a
		// range of 10 to 500 and a 3-character comment, the error shows both bounds formatted with
		// formatCount.
		if (isPaid && !contextManager.getConfiguration().getCommentLengthRange()
				.contains(comments.length())) {
			final ErrorMessage error = new ErrorMessage(decodeString(-26612, -6281),
					formatCount(context, ((Integer) contextManager.getConfiguration()
							.getCommentLengthRange().lowerEndpoint()).intValue()),
					formatCount(context, ((Integer) contextManager.getConfiguration()
							.getCommentLengthRange().upperEndpoint()).intValue()));

			contentDiv.addElement(HtmlFactory.wrapErrorBlock(HtmlFactory.toErrorElement(error.localize(context.getLocale()))));
		}
		contentDiv.addElement(createTextArea(comments));

		// The enrollment is read back from the cache under the context's assignment id, which
		// renderPage filled before calling writePageWithParams; this local shadows the field, and
		// both are used below.
		final Enrollment assignment = context.getContextManager().getEnrollmentCache()
				.lookup((String) context.assignmentId().orNull());
		// ROOT mode charges against the guest catalog entry, other modes against the regular
		// entry.
		CatalogEntry chargeSource = assignment.getMode() == Module.ROOT ? assignment
				.getGuestCatalogEntry(conn) : assignment.getCatalogEntry(conn);

		ChargeType chargeMode = chargeSource.getChargeType();
		// An entry set to follow the module takes the module's charge type instead.
		if (chargeMode == ChargeType.USE_MODULE_SETTING) {
			chargeMode = assignment.getModule(conn).getChargeType();
		}

		if (chargeMode == ChargeType.ONLINE_PAYMENT) {
			// Online payment reads the price map and maximum cost; eligible is true only when the
			// maximum cost amount is above 0.0, and the summary is rendered only when the price
			// map is non-empty.
			final Map purchase = chargeSource.getPriceMap(conn, this.assignment.getModule(conn));

			final Property bestPrice = chargeSource.getMaximumCost(contextManager, conn);

			boolean eligible = false;

			if (bestPrice != null && bestPrice.getText() != null) {
				eligible = bestPrice.getText().getAmount() > 0.0;
			}
			if (!purchase.isEmpty()) {
				// The description comes from the minimum cost while the price shown is the maximum
				// cost.
				final LocalizedText description = chargeSource.getMinimumCost(contextManager, conn).getText();
				final PurchaseInfo purchaseInfo = PurchaseInfo.create(chargeSource,
						assignment.getItemId(),
						chargeSource.getMaximumCost(contextManager, conn).getText(),
								0.0, Action.APPROVE,
										null, description, eligible, null);
				contentDiv.addElement(new CourseSummaryView(
						purchaseInfo, chargeSource.getTitle(),
								purchase).render(context));
			}
		}
		// The fieldset is serialized only here, so all additions to contentDiv must happen before
		// this line.
		page.append(fieldSet.toString());

	}

	private void appendFormFields(final TransactionContext context,
			final PageAttributes viewRenderer,
			final StringBuilder page,
			final boolean isPaid, final boolean isExistingBroadcast,
			final boolean hasScheduling) {
		final MessageBundle bundle = context.getBundle();
		ContextManager contextManager = context.getContextManager();
		// Writes the closing form fields: transaction code, course code, paid flag as Y/N, mode
		// key, session, user name, an echoed Y/N parameter under a different name, page
		// attributes, a form token, then the buttons.
		page.append(decodeString(-26508, 11732));
		String[] strings = getStringTable();
		page.append(HtmlUtil.hidden(decodeString(-26558, 24883), decodeString(-26553, -8465)));
		page.append(HtmlUtil.hidden(decodeString(-26456, 794), this.assignment
				.getCourseCode()));
		page.append(HtmlUtil.hidden(decodeString(-26373, -28594), BooleanStrings
				.toYn(isPaid)));

		page.append(HtmlUtil.hidden(decodeString(-26399, -18867), this.assignment
				.getMode().getKey()));
		page.append(HtmlUtil.hidden(decodeString(-26387, 30346), this.assignment
				.getSessionId()));
		page.append(HtmlUtil.hidden(decodeString(-26541, -27148), this.assignment
				.getUserName()));
		page.append(HtmlUtil.hidden(decodeString(-26510, -926), BooleanStrings
				.toYn(context
						.getYnParameter(decodeString(-26584, 23723)))));
		page.append(viewRenderer.toHtml());

		page.append(HtmlUtil.formToken(context));
		// The button label key depends on whether a schedule section was rendered in buildPage.
		String buttonLabel = hasScheduling ? decodeString(-26491, 30842) : decodeString(-26492, -16549);
		// The broadcast form gets a single button; otherwise a scripted button is followed by a
		// submit button with the same label.
		if (isExistingBroadcast) {

			final Input submitBtn = HtmlUtil.button(decodeString(-26478, 10451),
					bundle.getString(buttonLabel));
			submitBtn.setOnClick(decodeString(-26597, -22156));
			page.append(submitBtn);
		} else {
			final Input submitBtn = HtmlUtil.button(decodeString(-26598, 18513),
					bundle.getString(buttonLabel));
			submitBtn.setClass(decodeString(-26408, -26869));
			submitBtn.setOnClick(decodeString(-26600, 3403));
			page.append(submitBtn);
			final Input spacer = HtmlUtil.submitButton(decodeString(-26522, 32461),
					bundle.getString(buttonLabel));
			spacer.setClass(decodeString(-26471, 7363));
			page.append(spacer);
		}

		page.append(decodeString(-26571, 23476));
		// With the back option enabled a back button is added; when the table is non-null the
		// markup is closed and the method returns at once, skipping the buttons below.
		if (contextManager
				.getSystemSettings().getRegistrationSettings().getBackOption().isEnabled()) {
			final Input backBtn = HtmlUtil.button(decodeString(-26506, -26233), bundle.getString(decodeString(-26585, -14498)));
			backBtn.setOnClick(decodeString(-26614, -28044));
			page.append(backBtn);
			if (strings != null) {
				page.append(decodeString(-26550, 9151));
				return;
			}
		}
		// By operator precedence this reads as a non-blank cancel URL, or a cancellable enrollment
		// together with non-empty page attributes.
		if (!Validate.isBlank(this.assignment.getCancelUrl())
				|| this.assignment.isCancellable() && !viewRenderer.isEmpty()) {
			final Input selectCompanyBtn = HtmlUtil.button(decodeString(-26537, 9455), bundle.getString(decodeString(-26470, 25243)));
			selectCompanyBtn
					.setOnClick(decodeString(-26614, -28044));
			page.append(selectCompanyBtn);
			if (strings == null) {
				page.append(HtmlUtil.backButton(bundle.getString(decodeString(-26470, 25243)),
						(String) null, false));
			}
		} else {
			page.append(HtmlUtil.backButton(bundle.getString(decodeString(-26470, 25243)),
					(String) null, false));
		}
		// Closes the fragment opened at the start of the method.
		page.append(decodeString(-26550, 9151));
	}

	private final boolean isManagerAssigned(final CourseOperation enrollmentOrigin) {
		// The same check is repeated inline in writePageWithParams.
		return CourseOperation.MANAGER_ASSIGNED == enrollmentOrigin;
	}

	public final void writePage(final String primaryTitle, final AttributeOptions currentModule,
			final boolean isBroadcastEnabled,
			final List<ErrorMessage> errorMessage,
			final boolean printMessages, final String extra) {
		// Passes blank view parameter and URL, unlike createView, which passes null.
		this.writePageWithParams(primaryTitle, "",
				"", currentModule, isBroadcastEnabled, errorMessage, printMessages, extra);
	}

	public final void writePageWithParams(final String primaryTitle,
			final String viewParam,
			final String viewUrl, final AttributeOptions currentModule,
			final boolean isBroadcastEnabled, final List<ErrorMessage> errorMessage,
			final boolean supressPageHandler, final String extra) {

		// Two scripts are appended to the context's page buffer before the page body, so they
		// precede it in the output.
		final StringBuilder page = this.context.getPageBuffer();

		com.lorlator.util.HtmlBuffer.appendScript(page, decodeString(-26497, 4130),
				this.context.getBundle(), this.context.getContextManager()
						.getSkin());
		com.lorlator.util.HtmlBuffer.appendScript(page, decodeString(-26395, 22140),
				this.context.getBundle(), this.context.getContextManager()
						.getSkin());

		// printMessages is true for manager-assigned enrollments or in review mode.
		// supressPageHandler is passed on as buildPage's isPendingPaymentStage, so the call from
		// renderPage with false skips the payment, schedule and form-field sections.
		page.append(buildPage(
				CourseOperation.MANAGER_ASSIGNED == this.assignment.getOrigin() || this.courseInfo.isReview(), primaryTitle, viewParam,
				viewUrl,
				currentModule, isBroadcastEnabled, errorMessage, supressPageHandler, extra));

	}

	/**
	 * Main page build method
	 */
	public String buildPage(final boolean printMessages, final String primaryTitle,
			final String viewParam,
			final String viewUrl, final AttributeOptions currentModule,
			final boolean isBroadcastEnabled,
			final List<ErrorMessage> errorMessage, final boolean isPendingPaymentStage,
			final String extra) {
		// buildPage loads catalog settings and the attribute data, then appends scripts, an
		// optional payment-stage header, errors, the attribute script, the confirm panel, the
		// source-tag block, payment and scheduling sections, the attribute and course info views,
		// hidden fields and form fields, in that order.
		final String[] strings = getStringTable();

		final PageAttributes viewRenderer = new PageAttributes(this.context);

		final MessageBundle bundle = this.context.getBundle();
		final StringBuilder output = new StringBuilder();
		final Connection conn = this.context.getConnection();
		// Requires the assignment to be set; the key picks both the catalog settings here and the
		// enrollment policy in the payment stage.
		final String assignmentKey = this.getAssignmentKey();
		final CatalogSettings policy = CatalogSettings.fetch(this.context.getConnection(),
				assignmentKey);

		ContextManager contextManager = this.context.getContextManager();
		// Supervisor review needs both the feature flag and valid settings; it adds appendSection
		// output and selects the broadcast button in appendFormFields.
		final boolean showSuperVisor = contextManager.getConfiguration()
				.getFeatures().isSupervisorReviewEnabled() && policy.isValid();

		boolean hasScheduling = false;
		String courseDialogTitle = "";
		Course module = this.courseInfo.getCourse(this.courseInfo.getCode());

		final CatalogEntry picker;
		// ROOT mode uses the guest entry; a null entry leaves the title blank, but picker is
		// dereferenced later once a schedule section is found.
		if (this.assignment.getMode().equals(Module.ROOT)) {
			picker = this.assignment.getGuestCatalogEntry(conn);
			if (picker != null) {
				courseDialogTitle = picker.getTitle();
			}
		} else {
			picker = this.assignment.getCatalogEntry(conn);
			if (picker != null) {
				courseDialogTitle = picker.getTitle();
			}
		}

		// Section for attribute rendering code
		final TimeZone tz = this.context.timeZone();

		// Attribute sets for transcript and session scope are loaded separately, and each gets its
		// own permissions and values for the current user.
		final AttributeSet moduleTranscriptAttributeSet = new AttributeSet(new com.lorlator.dao.appl.dynamicattributes.AttributeDao(
				conn).findByScope(AttributeScope.TRANSCRIPT));
		final AttributeSet moduleSessionAttributeSet = new AttributeSet(new com.lorlator.dao.appl.dynamicattributes.AttributeDao(
				conn).findByScope(AttributeScope.SESSION));

		final Map transcriptPermissions = AttributeLoader
				.loadPermissions(conn, this.context.getContextManager(),
						(User) this.context.assignment().orNull(), (Collection) moduleTranscriptAttributeSet
								.getAttributes(), AttributeScope.TRANSCRIPT);

		final Map sessionPermissions = AttributeLoader
				.loadPermissions(conn, contextManager,
						(User) this.context.assignment().orNull(), (Collection) moduleSessionAttributeSet
								.getAttributes(), AttributeScope.SESSION);
		final AttributeAccess dai = AttributeAccess.getInstance();
		// Values are looked up with a blank first key, the entry title and the course code.
		final Map transcriptValues = dai
				.loadValues(conn, moduleTranscriptAttributeSet,
						"", courseDialogTitle, this.courseInfo.getCode());
		final Map sessionValues = dai
				.loadValues(conn, moduleSessionAttributeSet,
						"", courseDialogTitle, this.courseInfo.getCode());
		if (showSuperVisor) {
			appendSection(output, bundle, extra, policy);
		}
		output.append(JQuery.newInstanceWithCore().dialog().datePicker().messageBar(this.context).spinner()
				.getScripts(this.context));
		EnrollmentPolicy ceAttr = null;
		List sessions = null;
		// In the payment stage a header, the short or formatted module title and hidden fields are
		// written, and the enrollment policy's prerequisites are listed; their count goes into a
		// hidden number. ceAttr and sessions stay null outside this stage and are used only in the
		// later stage block.
		if (isPendingPaymentStage) {
			output.append(new H2(bundle.getString(decodeString(-26459, 10635))));

			// use short title if available, otherwise use the full title and
			// id.
			final String shortTitle = this.courseInfo.getOverrideTitle();
			final String titleAndId = shortTitle != null ? getFieldLabel(shortTitle, module)
					: this.context.getTitleAndIdFormat().format(new com.lorlator.util.AttributeValue(
							this.assignment.getModule(conn)
									.getTitle(), ""));
			output.append(new H3(BundleLoader.format(decodeString(-26519, -11474),
					this.context.getLocale(), titleAndId)));

			output.append(decodeString(-26447, -6856))
					.append(this.context.getBaseUrl());
			output.append(decodeString(-26440, 23207))
					.append(extra);
			output.append(decodeString(-26477, 21774));
			ceAttr = contextManager.getEnrollmentPolicies()
					.find(conn, assignmentKey);
			sessions = ceAttr.listPrerequisites(contextManager, conn, contextManager.getSite());
			output.append(HtmlUtil.hiddenNumber(decodeString(-26382, 13592), sessions.size()));
		}

		// Each error is localized and followed by fixed text and a line break; a null table keeps
		// only the first error.
		if (errorMessage != null && !errorMessage.isEmpty()) {

			final Div errorDiv = new Div();
			errorDiv.setClass(decodeString(-26543, 16736));
			for (final ErrorMessage i : errorMessage) {
				errorDiv.addElement("" +
								i.localize(this.context.getLocale()) +
								decodeString(-26554, -13371));
				errorDiv.addElement(bundle.getString(decodeString(-26624, -3965)));
				errorDiv.addElement(new BR());
				if (strings == null) {
					break;
				}
			}
			output.append(errorDiv);
		}
		SourceTagView licenseRenderer = null;
		// The source-tag view is created only when the settings have a non-blank source tag; a
		// null renderer leaves its two hidden fields below blank.
		if (policy.hasSourceTag()
				&& !Validate.isBlank(policy.getSourceTag())) {
			final String templateId = policy.getSourceTag();
			licenseRenderer = new SourceTagView(conn, templateId,
							this.assignment.getEnrollmentId());
		}

		// Defaults to true; with custom attributes on it becomes the user's view right for
		// enrollment info, but a null table forces it back to true.
		boolean showEnrollmentInfo = true;
		if (contextManager.getConfiguration()
				.getFeatures().isCustomAttributesEnabled()) {
			showEnrollmentInfo = dai.canView(conn, bundle, contextManager, dai.getAttributeCodes(bundle),
							(User) this.context.assignment().orNull(),
							AttributeCatalog.ENROLLMENT_INFO);
			if (strings == null) {
				showEnrollmentInfo = true;
			}
		}

		// showEnrollmentInfo is passed as the translation-rendering flag, so it decides which
		// attributes the script skips.
		appendAttributeScript(output, bundle, extra, policy,
								transcriptValues, moduleTranscriptAttributeSet, licenseRenderer, showEnrollmentInfo,
								transcriptPermissions);

		output.append(buildActionPanel(bundle));

		if (licenseRenderer != null) {
			// proceed is true when an external registration already exists for the assignment,
			// source tag and enrollment.
			final boolean proceed = ExternalRegistration.exists(ExternalRegistration.load(conn, (String) this.context
							.assignmentId().orNull(), policy.getSourceTag(), this.assignment.getEnrollmentId()));
			licenseRenderer.render(this.context.getBaseUrl(),
					bundle, output, proceed);
		}

		if (isPendingPaymentStage) {
			// The selected approver id is passed in and echoed as a hidden field when present;
			// primaryTitle is passed as the comments and isBroadcastEnabled as the paid flag.
			final String userName = this.assignment
					.getSelectedApproverId(this.context.getConnection());
			appendPaymentSection(this.context, primaryTitle, output, userName, isBroadcastEnabled);
			if (userName != null) {
				output.append(HtmlUtil.hidden(decodeString(-26601, 5628), userName));
			}

			// A schedule section is shown only when a section is found and the maximum cost is
			// NO_CHARGE; it is appended only if its markup is non-blank, and finding one sets the
			// flag for the button label.
			final Section scheduleUser = SectionFinder.find(
					contextManager, conn, ceAttr,
							sessions, this.getAssignment(),
							(String) this.context.assignmentId().orNull());
			if (scheduleUser != null && picker.getMaximumCost(contextManager, conn).getKind() == ChargeType.NO_CHARGE) {
				hasScheduling = true;
				final com.lorlator.tx.schedule.ScheduleRenderer sessionSelectionUi = new com.lorlator.tx.schedule.ScheduleRenderer();
				final FieldSet allAssignmentsField = HtmlUtil.fieldSet(bundle
						.getString(decodeString(-26556, -3483)));

				final ElementContainer scheduledDiv = sessionSelectionUi.render(
						scheduleUser, viewParam, viewUrl, bundle);

				if (!Validate.isBlank(scheduledDiv.toString())) {
					allAssignmentsField.addElement(
							scheduledDiv);

					output.append(allAssignmentsField);
				}
			}
		}

		// The attribute table is built only with custom attributes on; it and valid settings are
		// the two ways the course info view gets rendered.
		Element transcriptViewRenderer = null;
		if (this.context.getContextManager()
				.getConfiguration().getFeatures().isCustomAttributesEnabled()) {
			transcriptViewRenderer = dai.renderAttributeTable(
					this.context, moduleTranscriptAttributeSet,
							moduleSessionAttributeSet, transcriptPermissions,
									sessionPermissions, transcriptValues,
											sessionValues, contextManager.getSkin().getName(),
													contextManager.getDisplaySettings(), extra,
															courseDialogTitle, module, conn, showEnrollmentInfo, null,
																	true,
																			AttributeCatalog.ENROLLMENT_INFO);

		}

		if (policy.isValid()
				|| transcriptViewRenderer != null) {
			final Element calendarView = CourseAttributes.getInstance()
					.renderAttributesInContainer(this.context,
							policy.getItems(), currentModule,
									contextManager.getSkin().getName(),
											tz, extra);
			final CourseInfoView section = new CourseInfoView(extra,
									policy, tz);
			output.append(section.render(this.context.getBundle(),
									contextManager.getSkin().getName(), this.context.calendarFactory(),
											currentModule, transcriptViewRenderer, calendarView));
		}

		output.append(HtmlUtil.hiddenWithId(
				decodeString(-26608, -11004), decodeString(-26608, -11004),
						licenseRenderer == null ? "" : licenseRenderer.getTypeValue()));
		output.append(HtmlUtil.hiddenWithId(
				decodeString(-26467, -31015), decodeString(-26467, -31015),
						licenseRenderer == null ? "" : licenseRenderer.getFlagValue()));
		output.append(HtmlUtil.hiddenWithId(decodeString(-26437, -20908),
				decodeString(-26437, -20908), extra));

		if (isPendingPaymentStage) {
			// printMessages becomes the paid flag and showSuperVisor the broadcast flag in
			// appendFormFields.
			this.appendFormFields(this.context, viewRenderer, output,
							printMessages, showSuperVisor, hasScheduling);
			output.append(decodeString(-26557, -23501));
		}

		final String result = output.toString();
		// After rendering, the shared static table is replaced by a one-element array whenever a
		// view context is current; because it is static, this affects every later call in the same
		// JVM.
		if (ViewContext.current() != null) {

			setStringTable(new String[1]);
		}
		return result;
	}

	private String getFieldLabel(String mainTitleAndIdOverride, Course pCourseObj) {
		// Finds course content whose description equals the override text; one fixed override
		// value instead picks the content matching the current user's bundle. A result must exist,
		// since its title is read directly.
		LearningObjectContent translation = LocalizedItem.findByDescription(new LearningObjectContentDao(this.context.getConnection())
				.findByObjectId(pCourseObj.getId()), mainTitleAndIdOverride);

		if (decodeString(-26599, -840).equals(mainTitleAndIdOverride)) {
			translation = BundleSelector.selectBundle(
					User.find(this.context
							.getContextManager(), this.context.getConnection(), this.context
									.getUserSession().getUserId()),
							new LearningObjectContentDao(this.context.getConnection()).findByObjectId(pCourseObj.getId()));
		}
		return translation.getTitle();
	}

	/**
	 * build up an html row string with text and text input
	 *
	 * @param id
	 * @param label
	 * @param value
	 * @return
	 */
	private TR buildRow(final String id, final String label, final boolean value) {
		// Joins the checkbox label and field with a fixed separator inside a full-width two-column
		// cell.
		final com.lorlator.view.widget.LabeledField row = HtmlUtil.checkboxRow(id, "", value, label);
		return new TR().addElement(new TD().setColSpan(2).addElement(
						row.getLabel() +
								decodeString(-26383, 27042) +
								row.getField()));
	}

	private void appendEnrollmentSection(final CatalogState pInfo,
			final StringBuilder page, final boolean displayListBox, final boolean displayPrintLink) {
		// renderPage passes its roster flag as displayListBox and its supervisor flag as
		// displayPrintLink; both outputs share one script block, followed by an external script.
		ContextManager contextManager = pInfo.getContextManager();

		PageWriter.openScript(page);

		if (displayPrintLink) {
			appendStyles(page);
		}

		if (displayListBox) {
			appendCourseInfo(pInfo, page);
		}
		PageWriter.closeScript(page);

		com.lorlator.util.HtmlBuffer.appendScript(page,
				decodeString(-26616, -3452),
				pInfo.getBundle(),
						contextManager.getSkin());
	}

	private final void appendStyles(final StringBuilder page) {
		// Writes fixed style text, then one rule per i from 1 to 8, each joining i, an empty
		// string and 2, so i=3 gives 32; a null table stops after i=1.
		final String[] strings = getStringTable();
		page.append(decodeString(-26390, -8892)).append(decodeString(-26374, -5778))
				.append(decodeString(-26404, 9193)).append(decodeString(-26443, -30953))
				.append(decodeString(-26555, 22539)).append(decodeString(-26607, -3783))
				.append(decodeString(-26453, -1184)).append(decodeString(-26564, -11742))
				.append(decodeString(-26583, 30337))
				.append(decodeString(-26392, 24996))
				.append(decodeString(-26561, -21026))
				.append(decodeString(-26562, 31889));

		int i = 1;
		while (i <= 8) {
			page.append(new StringBuilder().append(decodeString(-26588,
							-21434)).append(i).append("")
							.append(2).append(decodeString(-26370, -19671)).append(i)
					.append("").append(2).append(decodeString(-26474, 1668)).toString());
			i++;
			if (strings == null) {
				break;
			}
		}

		page.append(decodeString(-26533, -13975))
				.append(decodeString(-26607, -3783));
	}

	private void appendCourseInfo(final CatalogState info,
			final StringBuilder page) {
		// Writes a fixed script fragment with one escaped bundle string embedded between fixed
		// parts.
		page.append(decodeString(-26520,
						-20127));
		page.append(decodeString(-26475, -106));
		final String hoursBundle = info.getBundle()
				.getEscapedString(decodeString(-26454, -27767));
		page.append(decodeString(-26446, 888) + hoursBundle +
						decodeString(-26443, -30953));
		page.append(decodeString(-26579, -19520));
		page.append(decodeString(-26603, 25630));
		page.append(decodeString(-26523, 30602));
		page.append(decodeString(-26594, 8888));
		page.append(decodeString(-26381, 11135));
	}

	/**
	 * @return the assignment
	 */
	public Enrollment getAssignment() {
		return this.assignment;
	}

	/**
	 * @param assgn the assignment to set
	 */
	public void setAssignment(final Enrollment assgn) {
		// Must be called before any method that renders from the assignment.
		this.assignment = assgn;
	}

	/**
	 * create view function with no decorator
	 */
	public ItemCodeFunction createView(final TransactionContext context,
			final boolean printMessages, final String primaryTitle,
			final AttributeOptions currentModule,
			final ImmutableList<ErrorMessage> errorMessage) {
		// Passes null view parameters and URL through to createViewWithParams.
		return createViewWithParams(context, printMessages, primaryTitle, null, null,
				currentModule, errorMessage);
	}

	/**
	 * create view function with no decorator
	 */
	public ItemCodeFunction createViewWithParams(
			final TransactionContext context,
			final boolean printMessages,
			final String primaryTitle,
			final String viewParams,
			final String viewUrl, final AttributeOptions currentModule,
			final ImmutableList<ErrorMessage> errorMessage) {
		// The returned function holds this page, so the assignment set here is the one it renders.
		return new ItemCodeFunction(courseInfo.getCatalogContext(),
				printMessages, this, primaryTitle, viewParams, viewUrl,
				currentModule, errorMessage);
	}

	private boolean isInstructorLed(final Module navTo) {
		// True exactly when Module.isStandard accepts the mode.
		boolean isInstructorLed = false;
		if (Module.isStandard(navTo)) {
			isInstructorLed = true;
		}
		return isInstructorLed;
	}

	/**
	 * Builds the hidden roster markup for the selected enrollment.
	 */
	public String buildRosterInfo(final Module navTo, final String firstName,
			final String title, final String enrollment) {
		// Instructor-led modes read the parameters that renderPage wrote for the course code and
		// session id; other modes read two other parameters. Missing ones default to blank.
		final String userId = this.isInstructorLed(navTo) ? this.context.getStringParameter(decodeString(-26456, 794),
						"")
				: this.context
						.getStringParameter(
								decodeString(-26486, -5185),
								"");
		final String courseId = this.isInstructorLed(navTo) ? this.context.getStringParameter(decodeString(-26387, 30346),
						"")
				: this.context.getStringParameter(decodeString(-26590, -19559),
						"");
		String lastName = null;

		final Connection conn = this.context.getConnection();

		// Without a title, the transcript id is looked up for the target user with status
		// NOT_STARTED; with a title, it comes from the entry matched by firstName and enrollment.
		if (title == null) {
			final com.lorlator.dao.transcript.ApprovalDao dao = new com.lorlator.dao.transcript.ApprovalDao(conn);
			lastName = dao.findTranscriptId(this.context.getUserSession().getTargetUserId().get(), userId, courseId,
					null, CourseStatus.NOT_STARTED.name());
		} else {

			final com.lorlator.dao.transcript.ApprovalDao dao = new com.lorlator.dao.transcript.ApprovalDao(conn);
			final String userId1 = dao.findTranscriptId(firstName, userId, courseId, enrollment, null);

			final com.lorlator.dao.transcript.ApprovalDao dao2 = new com.lorlator.dao.transcript.ApprovalDao(conn);
			lastName = dao2.findTranscriptEntry(userId1).getTranscriptId();
		}
		final StringBuilder sb = new StringBuilder();
		// courseId and userId are HTML-escaped before they go into the markup; the transcript id
		// is appended as found.
		sb.append(decodeString(-26549, -955)).append(StringEscapeUtils.escapeHtml4(courseId))
				.append(decodeString(-26457, -30947)).append(lastName)
				.append(decodeString(-26538, -12169)).append(StringEscapeUtils.escapeHtml4(userId))
				.append(decodeString(-26542, 15915))
				.append(decodeString(-26369, -9748));
		return sb.toString();
	}

	public String renderCourseDetail(final Enrollment module) {
		final StringBuilder sb = new StringBuilder();
		// Delegates to CourseConfig with the context's connection, bundle, document root, title
		// format, time zone and enrollment cache.
		CourseConfig.appendDetails(this.context.getConnection(), sb, this.context
				.getBundle(), this.context.getDocumentRoot(),
						module, this.context.getTitleAndIdFormat(), this.context
								.timeZone(), this.context.getContextManager()
										.getEnrollmentCache());
		return sb.toString();
	}

	public String buildPrerequisiteList(final Module navTo,
			final Map<PrerequisiteKey, Prerequisite> prerequisiteSet,
			final boolean tagByRequestId, final String pdp, final String extra) {

		// Builds a definition list with a heading each time the check type changes and one item
		// holding a list of prerequisite links; for types A, A, B, headings appear before items 1
		// and 3.
		final StringBuilder debugOutput = new StringBuilder();
		boolean cutover = true;
		CheckType lastCheckType = CheckType.DEFAULT_CHECKTYPE;
		final String[] strings = getStringTable();
		final DL prereqCheckDiv = new DL();
		final DD prerequisiteItem = new DD();
		final UL prereqList = new UL();
		// ROOT mode also tracks the object code; when the code and the check type both change, the
		// formatted extra and pdp title is added to the item. With a non-null table ROOT returns
		// after this loop, otherwise the second loop appends to the same lists.
		if (navTo == Module.ROOT) {
			String pdpOrder = decodeString(-26622, -6749);
			for (final PrerequisiteKey pKey : prerequisiteSet.keySet()) {
				final Prerequisite pItem = prerequisiteSet.get(pKey);
				final String learningId = pItem.getLearningId();
				final String objectCode = pItem
						.generateKeyByCheckTypeAndLogic().getValue();
				final String prereqTitle = pItem.getTitle();
				final String linkTarget = pItem.getLearningType(this.context.getConnection()).getKey();
				final CheckType checkType = pItem.getCheckType();
				final boolean isNotPreviouslyEnrolled = CheckType.NOT_PREVIOUSLY_ENROLLED
						.equals(checkType);
				// The heading key depends on whether the check requires no earlier enrollment.
				String message = decodeString(-26569, -25633);
				if (isNotPreviouslyEnrolled) {
					message = decodeString(-26377, 30736);
				}
				if (cutover || !checkType.name().equals(lastCheckType.name())) {
					prereqCheckDiv.addElement(new DT(this.context.getBundle()
							.getString(message)));
				}
				final boolean newPdpObj = !pdpOrder.equals(objectCode);
				if (newPdpObj) {
					if (!checkType.name().equals(
							lastCheckType.name())) {
						prerequisiteItem.addElement(this.context
								.getTitleAndIdFormat().format(
										new TitleAndId(extra, pdp)));
					}
					pdpOrder = objectCode;
				}
				// Each link URL carries a fixed transaction code, the learning id, the type key
				// and the request flag as Y/N; the onclick script wraps the same URL.
				final UrlBuilder builder = new UrlBuilder(
						this.context.getBaseUrl(),
								new NameValuePair(
										decodeString(-26558, 24883),
												decodeString(-26515, 3325)),
														new NameValuePair(
																decodeString(-26529, -14248), learningId),
																		new NameValuePair(decodeString(-26397, 17512), linkTarget),
																				new NameValuePair(decodeString(-26373, -28594), BooleanStrings
																						.toYn(tagByRequestId)));
				final A displayLink = new A(builder.toString());
				final String displayedText = builder.toString();
				final String popupScript =
						decodeString(-26439, 21405) + displayedText +
								decodeString(-26570, -12936);
				displayLink.setOnClick(popupScript);
				displayLink.addElement(this.context.getTitleAndIdFormat().format(
						new TitleAndId(prereqTitle, learningId)));
				displayLink.setTarget(decodeString(-26592, 27926));
				prereqList.addElement(new LI().addElement(displayLink));
				lastCheckType = checkType;
				cutover = false;
				if (strings == null) {
					break;
				}
			}
			if (strings != null) {
				prerequisiteItem.addElement(prereqList);
				prereqCheckDiv.addElement(prerequisiteItem);
				debugOutput.append(prereqCheckDiv.toString());
				return debugOutput.toString();
			}
		}
		// The second loop resets cutover but keeps lastCheckType from the first loop, and reads
		// headings through getResourceString instead of the bundle.
		cutover = true;
		for (final PrerequisiteKey pKey : prerequisiteSet.keySet()) {
			final Prerequisite p = prerequisiteSet.get(pKey);
			final String objectCode = p.getLearningId();
			final String prereqTitle = p.getTitle();
			final String linkTarget = p.getLearningType(this.context.getConnection()).getKey();
			final CheckType checkType = p.getCheckType();
			final boolean isNotPreviouslyEnrolled = CheckType.NOT_PREVIOUSLY_ENROLLED
							.equals(checkType);
			String message = decodeString(-26569, -25633);
			if (isNotPreviouslyEnrolled) {
				message = decodeString(-26377, 30736);
			}
			if (cutover || !checkType.name().equals(
							lastCheckType.name())) {
				prereqCheckDiv.addElement(new DT(this.context
						.getResourceString(message)));
			}
			final UrlBuilder builder = new UrlBuilder(
					this.context.getBaseUrl(),
							new NameValuePair(
									decodeString(-26558, 24883),
											decodeString(-26515, 3325)),
													new NameValuePair(
															decodeString(-26529, -14248), objectCode),
																	new NameValuePair(decodeString(-26397, 17512), linkTarget),
																			new NameValuePair(decodeString(-26373, -28594), BooleanStrings
																					.toYn(tagByRequestId)));

			final A displayLink = new A(builder.toString());
			final String displayedText = builder.toString();
			final String popupScript =
					decodeString(-26439, 21405) + displayedText + decodeString(-26570, -12936);
			displayLink.setOnClick(popupScript);
			displayLink.addElement(this.context
					.getTitleAndIdFormat().format(
							new TitleAndId(prereqTitle, objectCode)));
			displayLink.setTarget(decodeString(-26592, 27926));
			prereqList.addElement(new LI().addElement(displayLink));
			cutover = false;
			lastCheckType = checkType;
			if (strings == null) {
				break;
			}
		}
		prerequisiteItem.addElement(prereqList);
		prereqCheckDiv.addElement(prerequisiteItem);
		debugOutput.append(prereqCheckDiv.toString());
		return debugOutput.toString();
	}

	public com.lorlator.appl.course.CourseItem findCourseProgress(final String learningType) {
		// Calls get() on the context's user without a check, so a user must be present.
		return this.context.assignment().get()
				.getCourseCache().findItem(this.context.getConnection(), learningType);
	}

	public String renderPlanSummary(final Enrollment moduleAssignment,
			final EnrollmentOutcome initialState) {
		// Delegates to StatusFormatter with the context's connection, bundle, calendar factory and
		// time zone.
		final StatusFormatter messageBuilder = new StatusFormatter(
				moduleAssignment);
		return messageBuilder.format(this.context.getConnection(),
				this.context.getBundle(), initialState,
				this.context.calendarFactory(),
				this.context.timeZone());
	}

	/**
	 * Formats the name and id of the given user for display.
	 *
	 * @param context
	 * @param userId
	 * @return
	 */
	public static String formatUserName(final TransactionContext context, final String userId) {
		// Falls back to the raw id when no user is found, so an unknown id u1 is put into the
		// bundle pattern as u1; a single space is always appended.
		String userName = userId;
		final User user = User.find(context
				.getContextManager(), context.getConnection(), userId);
		if (user != null) {
			userName = context.getContextManager()
					.getNameFormatter().formatNameAndPid(user.getName());
		}
		return MessageFormat.format(
				context.getBundle().getString(decodeString(-26435, -18078)),
						userName) + " ";
	}

	/**
	 * Shared static table; the static initializer sets a three-element array and buildPage
	 * replaces it with a one-element array, so it is null only after setStringTable(null). Many
	 * loops stop after one element, and some branches add output, when it is null.
	 */
	private static String[] stringTable;

	public static void setStringTable(final String[] table) {
		stringTable = table;
	}

	public static String[] getStringTable() {
		return stringTable;
	}

	/**
	 * encodedStrings holds 231 packed entries from the static initializer; decodedCache, of the
	 * same size, is filled lazily by decodeString.
	 */
	private static final String[] encodedStrings;
	private static final String[] decodedCache;

	private static String decodeString(int j, final int i) {
		// The first argument picks the entry: XOR with a fixed mask, then the low 16 bits; the
		// result must be below 231. Each decoded result is interned and cached, so later calls
		// return the same instance.
		final int index = (j ^ 0xffff983a) & 0xffff;
		if (decodedCache[index] == null) {
			final char[] cArray = encodedStrings[index].toCharArray();
			final int tableKey;
			// The low byte of the entry's first character selects the table key used to derive
			// both running keys.
			switch (cArray[0] & 0xff) {
				case 0: tableKey = 192; break;
				case 1: tableKey = 97; break;
				case 2: tableKey = 160; break;
				case 3: tableKey = 144; break;
				case 4: tableKey = 206; break;
				case 5: tableKey = 138; break;
				case 6: tableKey = 189; break;
				case 7: tableKey = 69; break;
				case 8: tableKey = 246; break;
				case 9: tableKey = 180; break;
				case 10: tableKey = 111; break;
				case 11: tableKey = 175; break;
				case 12: tableKey = 96; break;
				case 13: tableKey = 79; break;
				case 14: tableKey = 20; break;
				case 15: tableKey = 81; break;
				case 16: tableKey = 62; break;
				case 17: tableKey = 207; break;
				case 18: tableKey = 49; break;
				case 19: tableKey = 45; break;
				case 20: tableKey = 36; break;
				case 21: tableKey = 15; break;
				case 22: tableKey = 14; break;
				case 23: tableKey = 28; break;
				case 24: tableKey = 137; break;
				case 25: tableKey = 190; break;
				case 26: tableKey = 61; break;
				case 27: tableKey = 21; break;
				case 28: tableKey = 9; break;
				case 29: tableKey = 153; break;
				case 30: tableKey = 102; break;
				case 31: tableKey = 74; break;
				case 32: tableKey = 8; break;
				case 33: tableKey = 66; break;
				case 34: tableKey = 119; break;
				case 35: tableKey = 170; break;
				case 36: tableKey = 63; break;
				case 37: tableKey = 29; break;
				case 38: tableKey = 220; break;
				case 39: tableKey = 150; break;
				case 40: tableKey = 43; break;
				case 41: tableKey = 143; break;
				case 42: tableKey = 6; break;
				case 43: tableKey = 253; break;
				case 44: tableKey = 123; break;
				case 45: tableKey = 136; break;
				case 46: tableKey = 124; break;
				case 47: tableKey = 204; break;
				case 48: tableKey = 162; break;
				case 49: tableKey = 156; break;
				case 50: tableKey = 248; break;
				case 51: tableKey = 154; break;
				case 52: tableKey = 67; break;
				case 53: tableKey = 213; break;
				case 54: tableKey = 224; break;
				case 55: tableKey = 188; break;
				case 56: tableKey = 133; break;
				case 57: tableKey = 139; break;
				case 58: tableKey = 89; break;
				case 59: tableKey = 72; break;
				case 60: tableKey = 202; break;
				case 61: tableKey = 41; break;
				case 62: tableKey = 99; break;
				case 63: tableKey = 64; break;
				case 64: tableKey = 117; break;
				case 65: tableKey = 1; break;
				case 66: tableKey = 161; break;
				case 67: tableKey = 26; break;
				case 68: tableKey = 92; break;
				case 69: tableKey = 147; break;
				case 70: tableKey = 130; break;
				case 71: tableKey = 216; break;
				case 72: tableKey = 17; break;
				case 73: tableKey = 158; break;
				case 74: tableKey = 229; break;
				case 75: tableKey = 38; break;
				case 76: tableKey = 235; break;
				case 77: tableKey = 80; break;
				case 78: tableKey = 197; break;
				case 79: tableKey = 146; break;
				case 80: tableKey = 25; break;
				case 81: tableKey = 71; break;
				case 82: tableKey = 218; break;
				case 83: tableKey = 116; break;
				case 84: tableKey = 211; break;
				case 85: tableKey = 215; break;
				case 86: tableKey = 4; break;
				case 87: tableKey = 22; break;
				case 88: tableKey = 91; break;
				case 89: tableKey = 50; break;
				case 90: tableKey = 199; break;
				case 91: tableKey = 54; break;
				case 92: tableKey = 142; break;
				case 93: tableKey = 100; break;
				case 94: tableKey = 11; break;
				case 95: tableKey = 249; break;
				case 96: tableKey = 238; break;
				case 97: tableKey = 107; break;
				case 98: tableKey = 167; break;
				case 99: tableKey = 151; break;
				case 100: tableKey = 233; break;
				case 101: tableKey = 225; break;
				case 102: tableKey = 228; break;
				case 103: tableKey = 75; break;
				case 104: tableKey = 48; break;
				case 105: tableKey = 241; break;
				case 106: tableKey = 56; break;
				case 107: tableKey = 134; break;
				case 108: tableKey = 0; break;
				case 109: tableKey = 19; break;
				case 110: tableKey = 95; break;
				case 111: tableKey = 42; break;
				case 112: tableKey = 16; break;
				case 113: tableKey = 203; break;
				case 114: tableKey = 94; break;
				case 115: tableKey = 183; break;
				case 116: tableKey = 70; break;
				case 117: tableKey = 46; break;
				case 118: tableKey = 226; break;
				case 119: tableKey = 110; break;
				case 120: tableKey = 135; break;
				case 121: tableKey = 44; break;
				case 122: tableKey = 24; break;
				case 123: tableKey = 121; break;
				case 124: tableKey = 57; break;
				case 125: tableKey = 125; break;
				case 126: tableKey = 126; break;
				case 127: tableKey = 88; break;
				case 128: tableKey = 185; break;
				case 129: tableKey = 237; break;
				case 130: tableKey = 231; break;
				case 131: tableKey = 84; break;
				case 132: tableKey = 171; break;
				case 133: tableKey = 73; break;
				case 134: tableKey = 252; break;
				case 135: tableKey = 194; break;
				case 136: tableKey = 198; break;
				case 137: tableKey = 212; break;
				case 138: tableKey = 37; break;
				case 139: tableKey = 181; break;
				case 140: tableKey = 122; break;
				case 141: tableKey = 12; break;
				case 142: tableKey = 87; break;
				case 143: tableKey = 82; break;
				case 144: tableKey = 210; break;
				case 145: tableKey = 106; break;
				case 146: tableKey = 120; break;
				case 147: tableKey = 140; break;
				case 148: tableKey = 127; break;
				case 149: tableKey = 254; break;
				case 150: tableKey = 250; break;
				case 151: tableKey = 236; break;
				case 152: tableKey = 103; break;
				case 153: tableKey = 176; break;
				case 154: tableKey = 31; break;
				case 155: tableKey = 145; break;
				case 156: tableKey = 184; break;
				case 157: tableKey = 77; break;
				case 158: tableKey = 2; break;
				case 159: tableKey = 234; break;
				case 160: tableKey = 159; break;
				case 161: tableKey = 76; break;
				case 162: tableKey = 113; break;
				case 163: tableKey = 244; break;
				case 164: tableKey = 155; break;
				case 165: tableKey = 27; break;
				case 166: tableKey = 164; break;
				case 167: tableKey = 93; break;
				case 168: tableKey = 65; break;
				case 169: tableKey = 193; break;
				case 170: tableKey = 166; break;
				case 171: tableKey = 60; break;
				case 172: tableKey = 221; break;
				case 173: tableKey = 223; break;
				case 174: tableKey = 187; break;
				case 175: tableKey = 148; break;
				case 176: tableKey = 68; break;
				case 177: tableKey = 51; break;
				case 178: tableKey = 52; break;
				case 179: tableKey = 230; break;
				case 180: tableKey = 112; break;
				case 181: tableKey = 90; break;
				case 182: tableKey = 245; break;
				case 183: tableKey = 178; break;
				case 184: tableKey = 208; break;
				case 185: tableKey = 115; break;
				case 186: tableKey = 242; break;
				case 187: tableKey = 251; break;
				case 188: tableKey = 173; break;
				case 189: tableKey = 217; break;
				case 190: tableKey = 85; break;
				case 191: tableKey = 243; break;
				case 192: tableKey = 157; break;
				case 193: tableKey = 201; break;
				case 194: tableKey = 240; break;
				case 195: tableKey = 109; break;
				case 196: tableKey = 149; break;
				case 197: tableKey = 165; break;
				case 198: tableKey = 30; break;
				case 199: tableKey = 247; break;
				case 200: tableKey = 182; break;
				case 201: tableKey = 179; break;
				case 202: tableKey = 33; break;
				case 203: tableKey = 141; break;
				case 204: tableKey = 13; break;
				case 205: tableKey = 5; break;
				case 206: tableKey = 39; break;
				case 207: tableKey = 205; break;
				case 208: tableKey = 186; break;
				case 209: tableKey = 10; break;
				case 210: tableKey = 3; break;
				case 211: tableKey = 104; break;
				case 212: tableKey = 18; break;
				case 213: tableKey = 83; break;
				case 214: tableKey = 114; break;
				case 215: tableKey = 255; break;
				case 216: tableKey = 128; break;
				case 217: tableKey = 195; break;
				case 218: tableKey = 196; break;
				case 219: tableKey = 239; break;
				case 220: tableKey = 227; break;
				case 221: tableKey = 219; break;
				case 222: tableKey = 214; break;
				case 223: tableKey = 132; break;
				case 224: tableKey = 86; break;
				case 225: tableKey = 7; break;
				case 226: tableKey = 129; break;
				case 227: tableKey = 32; break;
				case 228: tableKey = 177; break;
				case 229: tableKey = 105; break;
				case 230: tableKey = 23; break;
				case 231: tableKey = 55; break;
				case 232: tableKey = 152; break;
				case 233: tableKey = 35; break;
				case 234: tableKey = 172; break;
				case 235: tableKey = 209; break;
				case 236: tableKey = 174; break;
				case 237: tableKey = 169; break;
				case 238: tableKey = 78; break;
				case 239: tableKey = 58; break;
				case 240: tableKey = 34; break;
				case 241: tableKey = 200; break;
				case 242: tableKey = 98; break;
				case 243: tableKey = 108; break;
				case 244: tableKey = 118; break;
				case 245: tableKey = 101; break;
				case 246: tableKey = 47; break;
				case 247: tableKey = 40; break;
				case 248: tableKey = 53; break;
				case 249: tableKey = 131; break;
				case 250: tableKey = 168; break;
				case 251: tableKey = 59; break;
				case 252: tableKey = 191; break;
				case 253: tableKey = 222; break;
				case 254: tableKey = 163; break;
				default: tableKey = 232; break;
			}
			// The low and high bytes of i, each minus the table key and wrapped into 0..255, seed
			// the two keys; a byte of 10 with a key of 30 gives -20, then 236.
			int evenKey = (i & 0xff) - tableKey;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((i & 0xffff) >>> 8) - tableKey;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even positions use one key and odd positions the other; after each character its key
			// is rotated right by 3 within a byte and XORed with the decoded character, so
			// 00001011 rotates to 01100001 before the XOR.
			for (int pos = 0; pos < cArray.length; pos++) {
				if (pos % 2 == 0) {
					cArray[pos] = (char) (cArray[pos] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ cArray[pos]) & 0xff;
				} else {
					cArray[pos] = (char) (cArray[pos] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ cArray[pos]) & 0xff;
				}
			}
			decodedCache[index] = new String(cArray).intern();
		}
		return decodedCache[index];
	}

	// Decodes the packed string table.
	static {
		// Splits packed text into pieces whose lengths are given by the character before each
		// piece, the first being 10. Each character is XORed with a piece key combined with a mask
		// that cycles every seven positions, and results fill temp in order.
		final String[] temp = new String[231];
		int position = 0;
		String curPiece = "";
		int maxLoop = curPiece.length();
		char increment = '\n';
		int offset = -1;
		// Installs the three-element shared table before any rendering can read it.
		setStringTable(new String[3]);
		run:
		while (true) {
			int pieceKey = 52;
			offset++;
			String nextPiece = curPiece.substring(offset, offset + increment);
			int stage = -1;
			while (true) {
				final char[] chars = nextPiece.toCharArray();
				int charIndex = 0;
				do {
					final int mask;
					switch (charIndex % 7) {
						case 0: mask = 237; break;
						case 1: mask = 111; break;
						case 2: mask = 140; break;
						case 3: mask = 57; break;
						case 4: mask = 154; break;
						case 5: mask = 39; break;
						default: mask = 207; break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (pieceKey ^ mask));
					charIndex++;
				} while (charIndex < chars.length);
				final String newStr = new String(chars).intern();
				switch (stage) {
					case 0:
						temp[position++] = newStr;
						if ((offset += increment) < maxLoop) {
							increment = curPiece.charAt(offset);
							break;
						}
						break run;
					default:
						temp[position++] = newStr;
						// At the end of the first text the walk switches to the second text, whose
						// first piece has length 25 and which uses a different piece key; the end
						// of the second text ends the walk.
						if ((offset += increment) < maxLoop) {
							increment = curPiece.charAt(offset);
							continue run;
						}
						curPiece =
								"";
						maxLoop = curPiece.length();
						increment = '\u0019';
						offset = -1;
						break;
				}
				pieceKey = 84;
				offset++;
				nextPiece = curPiece.substring(offset, offset + increment);
				stage = 0;
			}
		}
		// The arrays are published before rowEnd and textAreaId are set, because those two calls
		// read them through decodeString.
		encodedStrings = temp;
		decodedCache = new String[231];
		rowEnd = decodeString(-26445, -27106);
		textAreaId = decodeString(-26499, -1685);
	}
}
