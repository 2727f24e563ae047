/*
 * Renders course entries as HTML for a transcript-style listing. buildCourseHtml turns one course
 * item into a launch link or a plain title. When curriculum support is on and the item is in guest
 * mode, it calls appendCourseRows, which walks the item's access list and appends one table row
 * per child course. Launch URLs come from buildCourseLaunchHtml, which picks a CourseView with
 * chooseCourseView and lets that view build the URL. Most literal text comes from a packed table
 * through decodeString, and several helpers read the static connection, so setConnection must run
 * before buildEntryStatus, formatGrade, buildCourseStatusText or buildEntryContainer.
 */
package com.lorlator.transcript.course;

import com.google.common.collect.Lists;
import com.lorlator.action.UrlAction;
import com.lorlator.aicc.core.data.model.AiccRecord;
import com.lorlator.appl.AccessPermissions;
import com.lorlator.appl.Course;
import com.lorlator.appl.SessionTypes;
import com.lorlator.appl.ai.access.TranscriptAccessChecker;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.course.CourseEntry;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment2.EnrollmentQueries;
import com.lorlator.appl.rights.AccessRights;
import com.lorlator.appl.transcript.TranscriptUtil;
import com.lorlator.appl.user.UserRecord;
import com.lorlator.config.settings.UserContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.format.TitleFormat;
import com.lorlator.html.HtmlFactory;
import com.lorlator.net.QueryUrl;
import com.lorlator.screen.Layout;
import com.lorlator.theme.icon.ToggleIcons;
import com.lorlator.tx.course.learningspace.WithdrawalNotice;
import com.lorlator.tx.manager.ManagerAction;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.BooleanText;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.course.CourseView;
import com.lorlator.view.course.CourseViewParams;
import com.lorlator.view.html.HtmlLink;
import com.lorlator.view.util.CourseListPermissionCheck;
import com.lorlator.view.util.KnowledgeCenterCheck;
import com.lorlator.view.util.UsageChecker;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

/**
 * Declares no instance members, so callers use it only through its static methods; the
 * package-level get methods near the end expose private helpers to the rest of the package.
 */
public abstract class CourseHtml {

	/**
	 * Public constants filled at the end of the static initializer, so they are readable only once
	 * class initialization completes; attrF and attrG are decoded from the same slot and hold the
	 * same string.
	 */
	public static final String attrA;
	public static final String attrB;
	/**
	 * CSS class applied to the span built by buildTitleSpan.
	 */
	protected static final String classAttr;
	public static final String attrD;
	public static final String attrE;
	public static final String attrF;
	public static final String attrG;

	@Deprecated
	private static Connection connection;

	@Deprecated
	private static CourseCache courseContext;

	@Deprecated
	private static boolean sessionFlag;

	@Deprecated
	private static String label;

	/**
	 * Packed table filled once by the static initializer; decodeString indexes into it by slot.
	 */
	private static final String[] strings;
	/**
	 * Cache parallel to strings, where a null slot means that entry has not been decoded yet.
	 */
	private static final String[] decodedStrings;

	// Unpacks the encrypted string table; each part is prefixed by its length.
	static {
		// Has 92 slots, the same size as decodedStrings, and the loop writes one slot per packed
		// part, so the packed data must hold no more parts than that.
		String[] packedStrings = new String[92];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Length of the first part of the first block; the length of every later part is read from
		// the char that precedes it.
		int partLength = 27;
		// Starts at -1 because the loop pre-increments, so the first part starts at offset 0 with
		// no length char in front of it.
		int position = -1;
		// Per-block key, combined with the positional mask below; the second block switches to its
		// own key.
		int key = 26;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int i = 0;
			do {
				int mask;
				// The mask cycles with period 7 over the chars of a part and is XORed with the
				// block key, so the same stored char turns into different output at different
				// positions.
				switch (i % 7) {
					case 0:
						mask = 189;
						break;
					case 1:
						mask = 209;
						break;
					case 2:
						mask = 247;
						break;
					case 3:
						mask = 4;
						break;
					case 4:
						mask = 88;
						break;
					case 5:
						mask = 28;
						break;
					default:
						mask = 214;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			// Interned so that equal decoded strings share one instance.
			packedStrings[count++] = new String(chars).intern();
			// After this step position sits on the next part's length char, and the pre-increment
			// at the top of the loop steps past it.
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			// Two blocks are processed: when the first is used up, the state resets for the second
			// with its own first-part length and key, and using up the second ends the loop.
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = 17;
			position = -1;
			key = 159;
			secondBlock = true;
		}
		strings = packedStrings;
		// Starts all null; decodeString fills each slot the first time it is asked for.
		decodedStrings = new String[92];
		// These are the first calls to decodeString, and they must come after strings is assigned
		// because decodeString reads from it.
		attrB = decodeString(26428, -30621);
		attrF = decodeString(26490, -14457);
		attrG = decodeString(26490, -14457);
		attrA = decodeString(26369, -15570);
		attrD = decodeString(26374, 7440);
		classAttr = decodeString(26471, 11707);
		attrE = decodeString(26481, -12715);
	}

	@Deprecated
	public static void setConnection(Connection connection) {
		CourseHtml.connection = connection;
	}

	@Deprecated
	public static void setCourseContext(CourseCache courseContext) {
		CourseHtml.courseContext = courseContext;
	}

	@Deprecated
	public static void setSessionFlag(boolean sessionFlag) {
		CourseHtml.sessionFlag = sessionFlag;
	}

	@Deprecated
	public static String getLabel() {
		return label;
	}

	@Deprecated
	public static void setLabel(String label) {
		CourseHtml.label = label;
	}

	/**
	 * The mode's decorate of itemId becomes the link target, and the mode's label for the locale
	 * serves as both the link text and the tooltip.
	 */
	public static Span buildTitleSpan(Locale locale, SessionTypes.Mode courseMode, String itemId) {
		String courseMessage = courseMode.getLabel(locale);
		Span span = new Span();
		span.setClass(classAttr);
		HtmlLink link = new HtmlLink(courseMode.decorate(itemId), courseMessage);
		link.setTitle(courseMessage);
		span.addElement(link);
		return span;
	}

	/**
	 * Request parameter name for the toggle state of one list index: the table prefix followed by
	 * the decimal index, so index 3 gives the prefix then "3".
	 */
	private final static String paramKey(final int index) {
		return decodeString(26478, -831) + index;
	}

	/**
	 * The parameter name is matched without regard to case; Boolean.parseBoolean returns true only
	 * for "true" in any case, so a missing parameter reads as false.
	 */
	public final static boolean readBooleanParam(final ViewContext view, final int index) {
		return Boolean.parseBoolean(view.getStringParameterIgnoreCase(paramKey(index)));
	}

	/**
	 * Builds a CourseListPermissionCheck from the page context and passes every other argument
	 * through unchanged.
	 */
	public static final StringBuilder buildCourseHtmlForView(ViewContext pageContext, Connection connection, CourseCache courseCache, boolean recordView, String targetUserId, String defaultValue, CourseItem gradebookItem, List<SessionTypes.CourseNode> accessList, int index, boolean boolParam, List<CoursePermission> permissionsList, boolean flag3) {
		return buildCourseHtml(
				pageContext, connection, courseCache, recordView,
				targetUserId, defaultValue, gradebookItem, accessList, index,
				boolParam, permissionsList,
				new CourseListPermissionCheck(pageContext), flag3);
	}

	/**
	 * Renders one course item in two stages: a link section that runs when access is allowed or a
	 * session must still be chosen, then a trailing section with the title and any child rows.
	 * With the TabListSessions secondary flag set, the method returns straight after the first
	 * section whenever that section ran.
	 */
	public static final StringBuilder buildCourseHtml(
			ViewContext vc,
			Connection conn,
			CourseCache courseCache,
			boolean recordView,
			String targetUserId,
			String defaultValue,
			CourseItem gradebookItem,
			List<SessionTypes.CourseNode> accessList,
			int index,
			boolean boolParam,
			List<CoursePermission> permissionsList,
			CourseListPermissionCheck courseListPermCheck,
			boolean flag3) {
		final StringBuilder html = new StringBuilder();

		// Decides how the labeled block below exits and whether the method returns after the first
		// section.
		final boolean fastExit = TabListSessions.secondaryFlag();

		final ContextManager cm = vc.getContextManager();
		final UserContext versionManager = cm.getSettings();

		final UserSession userSession = vc.getUserSession();

		AccessRights accessRights = vc.getAccessControl();
		// The checker is built for the session's own user, which is loaded again on every call.
		UserRecord checkedUser = UserRecord.load(cm, conn, userSession.getUserId());
		TranscriptAccessChecker accessChecker = new TranscriptAccessChecker(accessRights, checkedUser, conn, cm);
		// Checks whether the viewer may see the target user's transcript for this item's course
		// and class; when true, the formatted title is appended.
		final boolean accessOk = accessChecker.canViewUserTranscriptForCourse(cm, targetUserId, gradebookItem.courseId, gradebookItem.classId);
		// True outside record view; in record view it is true only when TranscriptUtil allows
		// recording this course for the session.
		final boolean recordOnly = !recordView || TranscriptUtil.canRecord(versionManager, userSession, conn, gradebookItem.courseId);
		final Course course = cm.getCourseManager().getCourse(conn, gradebookItem.courseId);
		// SELECT_SESSION_NEEDED enters the block even when recordOnly is false or the status is
		// not okToAccess.
		boolean courseOk = (recordOnly && gradebookItem.getStatus().okToAccess) || (gradebookItem.getStatus() == CourseStatus.SELECT_SESSION_NEEDED);

		if (courseOk) {
			// The launch URL is built once and reused by every branch; buildCourseKey ties it to
			// the cache's load time.
			final String courseLaunchHtml = buildCourseLaunchHtml(
					cm,
					vc.getUserSession(),
					gradebookItem,
					vc.getBaseUrl(),
					buildCourseKey(courseCache),
					recordView,
					targetUserId,
					defaultValue,
					course,
					true,
					flag3, vc);

			// With the secondary flag set, the first matching branch breaks out of the block; with
			// it clear, every applicable branch appends in turn and the launch link at the end is
			// always appended.
			linkBlock: {
				if (recordView && isSessionTracked(vc)) {
					appendCourseLink(html, vc.getBundle(), courseLaunchHtml, buildTitleAndId(vc, gradebookItem),
							SessionTypes.Mode.guestMode.equals(gradebookItem.mode));
					if (fastExit)
						break linkBlock;
				}
				// Popup form is used only when the launch URL contains the table marker after
				// position 0, so an indexOf result of 0 or -1 skips it.
				if (cm.getSystem().getOptions().isPopupLaunch() && courseLaunchHtml.indexOf(decodeString(26394, -24216)) > 0) {
					html.append(decodeString(26398, 24779)).append(courseLaunchHtml).append(decodeString(26416, -25163))
							.append(buildTitleAndId(vc, gradebookItem)).append(decodeString(26379, -19459));
					if (fastExit)
						break linkBlock;
				}
				if (accessOk) {
					html.append(buildTitleAndId(vc, gradebookItem));
					if (fastExit)
						break linkBlock;
				}
				StringBuilder builder = new StringBuilder();
				builder.append(buildTitleAndId(vc, gradebookItem));
				// The note under the title is added only when a session must be chosen and a
				// non-blank target user differs from the session's own user.
				if (gradebookItem.getStatus() == CourseStatus.SELECT_SESSION_NEEDED && !Validate.isBlank(targetUserId) && !targetUserId.equals(vc.getUserSession().getUserId())) {
					builder.append(new BR())
							.append(new Span().addElement(vc.getBundle().getString(decodeString(26380, -15001))).setClass(decodeString(26475, -3957)));
				}

				FormFields.appendLaunchLink(html, getCourseCssClass(vc), courseLaunchHtml, builder.toString(),
						isDelegatedRecord(vc, gradebookItem), course, gradebookItem.mode, true,
						new KnowledgeCenterCheck(vc).isKnowledgeCenterCourse(course), versionManager);
			}
			// Child rows follow the link only when curriculum support is enabled and the item is
			// in guest mode.
			if (isCourseEnabled(vc) && SessionTypes.Mode.guestMode.equals(gradebookItem.mode)) {
				appendCourseRows(
						vc,
						courseCache,
						conn,
						html,
						buildCourseKey(courseCache),
						isDelegatedRecord(vc, gradebookItem),
						getCourseCssClass(vc),
						accessList,
						recordView,
						targetUserId,
						defaultValue,
						index,
						boolParam,
						permissionsList,
						courseListPermCheck.isAllowed(),
						flag3);
			}
			if (fastExit)
				return html;
		}

		// The trailing section writes the opening fragment twice in total: once here and once at
		// the start of the next append.
		html.append(decodeString(26467, 29584));

		// Guest-mode items get their title wrapped in a styled span, and other items get the bare
		// title.
		html.append(decodeString(26467, 29584)
				+ (SessionTypes.Mode.guestMode.equals(gradebookItem.mode)
						? new Span(buildTitleAndId(vc, gradebookItem)).setClass(decodeString(26399, 8933)).toString()
						: buildTitleAndId(vc, gradebookItem))
				+ decodeString(26476, -5575));

		if (isCourseEnabled(vc) && SessionTypes.Mode.guestMode.equals(gradebookItem.mode)) {
			appendCourseRows(vc, courseCache, conn, html, buildCourseKey(courseCache),
					isDelegatedRecord(vc, gradebookItem), getCourseCssClass(vc), accessList, recordView,
					targetUserId, defaultValue, index, boolParam, permissionsList, courseListPermCheck.isAllowed(), flag3);
		}
		// Closing fragment appended after any child rows from the block above.
		html.append(decodeString(26476, -5575));
		return html;
	}

	/**
	 * Rejects null items, hidden statuses and, in tab layout, statuses hidden in tabs; after that,
	 * a null today skips the date test, and a non-null one must fall inside the item's term by
	 * day.
	 */
	public static final boolean isCourseVisible(final ViewContext view, final Date today, final CourseItem item) {
		if (item == null)
			return false;
		final CourseStatus status = item.getStatus();
		if (CourseStatus.isHidden(status))
			return false;
		if (view.getLayout().isUseTab() && CourseStatus.isHiddenInTab(status))
			return false;
		return today == null || EKPDate.containsInTermOfDay(item.getTerm(), today, view.calendarFactory());
	}

	private final static boolean isSessionTracked(final ViewContext view) {
		return view.getContextManager().getSystem().getOptions().isTrackingEnabled();
	}

	/**
	 * Returns the current request's query string with this index's toggle flipped; a null or empty
	 * query string yields an empty string.
	 */
	private final static String buildLaunchUrl(final ViewContext view, final int index) {
		final String params = QueryUrl.toQueryString(buildParamMap(view, index));
		return params == null || "".equals(params) ? "" : "" + params;
	}

	/**
	 * Copies the request's UTF-8 parameters in insertion order and overwrites this index's toggle
	 * with the negation of its current value, so a page where it reads false links to one with
	 * "true". The map is wrapped read-only before it is returned.
	 */
	private final static Map<String, String[]> buildParamMap(final ViewContext view, final int index) {
		final Map<String, String[]> map = new LinkedHashMap(view.getUtf8ParameterMap());
		map.put(paramKey(index), new String[] { Boolean.toString(!readBooleanParam(view, index)) });
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Chooses the status text for an entry. An AICC item with no term start gets a resource
	 * message. A session-needed item viewed by its own user, with a blank target, or by the
	 * target's manager gets a session link and a line break. Any other item gets its formatted
	 * dates plus a table suffix. With the primary flag set, the first two results are replaced and
	 * the dates are returned.
	 */
	private final static String buildEntryStatus(ViewContext vc, CourseEntry entry, String targetUserId) {
		final boolean fastExit = TabListSessions.primaryFlag();
		final CourseItem courseItem = entry.getCourseItem();
		final CourseItem enrollmentItem = entry.getEnrollmentItem();

		// The target user is loaded through the static connection before any branch runs.
		UserRecord targetUser = UserRecord.load(vc.getContextManager(), connection, targetUserId);

		String result;
		// orNull unwraps the optional term start, so an absent start reaches EKPDate.isNull as
		// null.
		if (EKPDate.isNull((Date) courseItem.getTerm().start.orNull()) && courseItem.mode.isAicc()) {
			result = vc.getResourceString(decodeString(26396, -6144));
			if (!fastExit)
				return result;
		}

		// The manager test compares the view's assigned user id with the target's manager id; the
		// blank and self tests come first and short-circuit it.
		if (courseItem.getStatus().equals(CourseStatus.SELECT_SESSION_NEEDED)
				&& (Validate.isBlank(targetUserId) || targetUserId.equals(vc.getUserSession().getUserId())
						|| ((UserRecord) vc.assignment().get()).getId().equals(targetUser.getManagerId().orNull()))) {
			final String courseId = courseItem.getBaseCourseId();
			final Course course = vc.getContextManager().getCourseManager().getCatalog().findCourse(connection, courseId);
			result = courseItem.mode
					.buildSessionLink(vc, connection, course, targetUserId, courseItem.id, null, null, enrollmentItem.id, SessionTypes.Role.LEARNER)
					.addElement(new BR()).toString();
			if (!fastExit)
				return result;
		}

		result = courseItem.formatDates(vc.calendarFactory(), vc.getLocale(), vc.timeZone())
				+ decodeString(26492, -2271);
		return result;
	}

	/**
	 * Zero or negative attempts give an empty string, and any exception raised while formatting
	 * also gives an empty string rather than propagating.
	 */
	private static String buildAttemptsText(ViewContext view, CourseItem item) {
		try {
			final int attempts = item.attempts;
			return attempts <= 0 ? ""
					: LocaleMessages.getFormattedString(decodeString(26426, -11977), view.getLocale(), attempts);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A null passed value is reported as "false", the same as an explicit false.
	 */
	private static String formatBooleanFlag(CourseItem item) {
		return Boolean.toString(item.passed == null ? false : item.passed.booleanValue());
	}

	/**
	 * A null score yields the table placeholder; otherwise the score is formatted as a float for
	 * the view's locale, so 87.5 prints as "87.5" in an English locale and "87,5" in a German one.
	 */
	public static String formatScore(final ViewContext view, final CourseItem item) {
		return item.score == null ? decodeString(26492, -2271)
				: NumberFormat.getNumberInstance(view.getLocale()).format(item.score.floatValue());
	}

	/**
	 * Ungraded items give the placeholder, and so does a stored score of exactly 0.0; the score is
	 * read through the static connection.
	 */
	private final static String formatGrade(final ViewContext view, final CourseItem item) {
		if (!item.isGraded())
			return decodeString(26492, -2271);
		final float grade = EnrollmentQueries.getScore(connection, item.id);
		return grade == 0.0F ? decodeString(26492, -2271)
				: NumberFormat.getNumberInstance(view.getLocale()).format(grade);
	}

	/**
	 * Guest-mode items report their attempt status, and AICC and super-user items report the
	 * status of their AICC record when one exists; every other case, including a missing record,
	 * gives the placeholder.
	 */
	public static String buildCourseStatusText(ViewContext view, CourseItem item) {
		if (SessionTypes.Mode.guestMode.equals(item.mode))
			return item.attempt.getStatus().getValue().toString();
		if (item.mode.isAicc() || SessionTypes.Mode.superUserMode.equals(item.mode)) {
			final AiccRecord record = item.getAiccRecord(view.getContextManager(), connection);
			if (record != null)
				return record.getStatus().getValue().toString();
		}
		return decodeString(26492, -2271);
	}

	/**
	 * The URL is HTML-escaped and the bundle text is escaped for JavaScript before being written
	 * into the anchor.
	 */
	private final static void appendCourseLink(
		StringBuilder html,
		final ResourceBundle bundle,
		final String url,
		final String title,
		final boolean guest) {
		final boolean fastExit = TabListSessions.secondaryFlag();
		html.append(decodeString(26398, 24779)).append(StringEscapeUtils.escapeHtml4(url)).append(decodeString(26412, 22078))
				.append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(26370, 8651))))
				.append(decodeString(26389, 28820));
		// Guest titles are wrapped in a styled span, and when the secondary flag is clear the raw
		// title is appended after the span as well.
		if (guest) {
			html.append(new Span(title).setClass(decodeString(26399, 8933)));
			if (!fastExit)
				html.append(title);
		} else {
			html.append(title);
		}
		html.append(decodeString(26379, -19459));
	}

	/**
	 * Guest-mode rows get an optional prefix line, then either a highlighted label, returned at
	 * once unless the primary flag is set, or a toggle link and a styled label. Other rows get a
	 * plain cell holding the label, styled when highlighted.
	 */
	public final static TD buildCell(final ViewContext view, final CourseRow row, final int index) {
		final boolean fastExit = TabListSessions.primaryFlag();
		if (SessionTypes.Mode.guestMode.equals(row.entry.getCourseItem().mode)) {
			final TD td = new TD();
			if (!Validate.isBlank(row.prefix))
				td.addElement(row.prefix).addElement(new BR());
			if (row.highlighted) {
				td.addElement(row.label);
				td.setStyle(decodeString(26392, -24873));
				if (!fastExit)
					return td;
			}
			final Layout layout = view.getLayout();
			// The toggle link is left out for users limited to top-level objects.
			if (!isTopLevelOnly(view)) {
				final boolean value = readBooleanParam(view, index);
				// The link targets the current URL with this index's flag flipped; its icon and
				// text follow the current value.
				td.addElement(new org.apache.ecs.html.A(buildLaunchUrl(view, index),
						new HtmlLink(ToggleIcons.getIcon(layout, value), 0,
								view.getResourceString(value ? decodeString(26493, 2561) : decodeString(26418, 4781)))));
			}
			td.addElement(new Span(row.label).setClass(decodeString(26494, -11637)));
			return td;
		} else {
			final TD td = new TD(row.label);
			if (row.highlighted)
				td.setStyle(decodeString(26392, -24873));
			return td;
		}
	}

	public final static boolean isTopLevelOnly(final ViewContext view) {
		return view.getUserSession().getAccessRights()
				.hasPermission(AccessPermissions.MenuPermission.RO_SHOW_TOP_LEVEL_OBJECTS_ONLY);
	}

	/**
	 * True only for delegatable items when knowledge-center access is off for the session's user.
	 */
	public final static boolean isDelegatedRecord(final ViewContext view, final CourseItem item) {
		return item.delegatable && !hasKnowledgeCenterAccess(view.getContextManager(), view.getUserSession().getAccessRights());
	}

	/**
	 * The CSS class depends only on whether the session's user has knowledge-center access.
	 */
	public final static String getCourseCssClass(final ViewContext view) {
		return hasKnowledgeCenterAccess(view.getContextManager(), view.getUserSession().getAccessRights())
				? decodeString(26397, -31225)
				: decodeString(26491, -32309);
	}

	public final static String buildTitleAndId(final ViewContext view, final CourseItem item) {
		return view.getTitleAndIdFormat().format(item.getDisplayName());
	}

	/**
	 * Builds the status element for one entry through the static connection. A usage element is
	 * added when the checker applies, the course launches through the knowledge center, and
	 * chooseCourseView does not pick KNOWLEDGE_CENTER. Waitlisted or pending-approval entries get
	 * a message block, and otherwise the placeholder is added. With the primary flag set, every
	 * matching part is added and the placeholder always comes last.
	 */
	private final static ElementContainer buildEntryContainer(final ViewContext view, final boolean filter,
			final CourseEntry entry, final boolean view1) {
		final CourseItem courseItem = entry.getCourseItem();
		final boolean fastExit = TabListSessions.primaryFlag();
		final CourseItem enrollmentItem = entry.getEnrollmentItem();
		final Course course = view.getContextManager().getCourseManager().getCourse(connection, courseItem.courseId);
		final CourseStatus status = courseItem.getStatus();
		final UsageChecker usageChecker = new UsageChecker(
				view.getContextManager(), view.getUserSession());
		final ElementContainer container = new ElementContainer();
		// chooseCourseView returns RECORD or DELEGATED_RECORD whenever filter is true, so with
		// filter set only the usage and launch-setting tests decide this branch.
		if (usageChecker.isApplicable(filter, enrollmentItem) && course.getConfiguration().getLaunchSettings().isKnowledgeCenterLaunch()
				&& chooseCourseView(view.getContextManager(), view.getUserSession(), status, filter, course,
						view1) != CourseView.KNOWLEDGE_CENTER) {
			container.addElement(usageChecker.createElement(filter, enrollmentItem, false));
			if (!fastExit)
				return container;
		}
		if (status == CourseStatus.WAITLISTED || status == CourseStatus.PENDING_APPROVAL) {
			StringBuilder builder = new StringBuilder();
			// The message block receives both the raw enrollment id and its encryptStringParameter
			// form.
			appendMessageBlock(view.getBundle(), builder, view.getBaseUrl(), enrollmentItem.id,
					view.encryptStringParameter(enrollmentItem.id));
			container.addElement(builder.toString());
			if (!fastExit)
				return container;
		}
		container.addElement(decodeString(26492, -2271));
		return container;
	}

	/**
	 * Table prefix followed by the cache's load time, so a reloaded cache yields a different key.
	 */
	public final static String buildCourseKey(final CourseCache context) {
		return decodeString(26489, 18453) + context.getLoadTime();
	}

	private final static String buildStatusLabel(final ViewContext view, final CourseItem item) {
		return item.getStatus().getLabel().localize(view.getLocale());
	}

	private final static String buildLocalizedType(final ViewContext view, final CourseItem item) {
		return item.mode.getLabel(view.getLocale());
	}

	/**
	 * Puts the term start date in the cell, followed by the entry status computed with a null
	 * target user.
	 */
	private final static TD buildDateCell(final ViewContext view, final CourseRow row) {
		final TD td = new TD().setAlign(decodeString(26429, 21429));
		td.addElement(FormFields.formatDate((Timestamp) row.entry.getCourseItem().getTerm().start.orNull()));
		td.addElement(buildEntryStatus(view, row.entry, null));
		return td;
	}

	/**
	 * Needs a license for the knowledge center, the knowledge-center setting on, the permission in
	 * the user's rights and the catalog setting on; the license and setting checks run first and
	 * short-circuit the rest.
	 */
	public final static boolean hasKnowledgeCenterAccess(final ContextManager contextManager, final AccessRights rights) {
		if (!contextManager.getLicense().isLicensed(AccessPermissions.MenuPermission.KNOWLEDGE_CENTER))
			return false;
		if (!contextManager.getSettings().knowledgeCenterSetting.isOn())
			return false;
		return rights.hasPermission(AccessPermissions.MenuPermission.KNOWLEDGE_CENTER)
				&& contextManager.getSettings().knowledgeCenterCatalogSetting.isOn();
	}

	/**
	 * Passes everything through with boolParam6 set to true.
	 */
	public final static void appendCourseRows(ViewContext view, CourseCache courseCache, Connection conn,
			StringBuilder html, String courseKey, boolean delegatedRecord, String cssClass, List<SessionTypes.CourseNode> accessList,
			boolean recordView, String targetUserId, String defaultValue, int index, boolean checkAvailability,
			List<CoursePermission> permissionsList, boolean boolParam4, boolean delegatedLaunch) {

		appendCourseRowsFlagged(view, courseCache, conn, html, courseKey, delegatedRecord, cssClass, accessList,
				recordView, targetUserId, defaultValue, index, checkAvailability, permissionsList, boolParam4, delegatedLaunch, true);
	}

	/**
	 * Calls appendCourseRowsFull with boolParam3 fixed to true and a null suffix.
	 */
	public final static void appendCourseRowsFlagged(ViewContext view, CourseCache courseCache, Connection conn,
			StringBuilder html, String courseKey, boolean delegatedRecord, String cssClass,
			List<SessionTypes.CourseNode> accessList, boolean recordView, String targetUserId, String defaultValue, int index,
			boolean checkAvailability, List<CoursePermission> permissionsList, boolean boolParam4, boolean delegatedLaunch, boolean boolParam6) {
		appendCourseRowsFull(view, courseCache, conn, html, courseKey, delegatedRecord, cssClass, accessList, recordView,
				targetUserId, defaultValue, index, checkAvailability, true, permissionsList, boolParam4, null, delegatedLaunch, boolParam6);
	}

	/**
	 * Appends one table row per course node in accessList. Nothing is written when this index's
	 * toggle parameter is true or the user sees only top-level objects. Unresolved nodes are
	 * logged and skipped, and with checkAvailability set, items unavailable to the session's user
	 * are skipped. With the primary flag set, the method returns after the first row.
	 */
	public final static void appendCourseRowsFull(
			ViewContext view,
			CourseCache courseCache,
			Connection conn,
			StringBuilder html,
			String courseKey,
			boolean delegatedRecord,
			String cssClass,
			List<SessionTypes.CourseNode> accessList,
			boolean recordView,
			String targetUserId,
			String defaultValue,
			int index,
			boolean checkAvailability,
			boolean boolParam3,
			List<CoursePermission> permissionsList,
			boolean boolParam4,
			String suffix,
			boolean delegatedLaunch,
			boolean boolParam6) {
		ContextManager cm = view.getContextManager();
		final UserContext versionManager = cm.getSettings();

		final boolean fastExit = TabListSessions.primaryFlag();
		final ResourceBundle bundle = view.getBundle();
		final TitleFormat titleFormat = view.getTitleAndIdFormat();
		final String baseUrl = view.getBaseUrl();
		final UserSession userSession = view.getUserSession();
		final boolean trackingEnabled = cm.getSystem().getOptions().isTrackingEnabled();

		if (readBooleanParam(view, index) || isTopLevelOnly(view))
			return;

		// Lists.transform gives a lazy view, so each node is converted only when the loop reaches
		// it.
		List<CourseItem> courseItems = Lists.transform(accessList, new CourseTransformer());

		AccessRights accessRights = view.getAccessControl();
		UserRecord checkedUser = UserRecord.load(cm, conn, userSession.getUserId());
		// One access checker is built per call and reused for every row.
		TranscriptAccessChecker accessChecker = new TranscriptAccessChecker(accessRights, checkedUser, conn, cm);

		for (CourseItem listedItem : courseItems) {
			CourseItem item = listedItem.resolve(conn, courseCache, bundle);
			if (item == null) {
				// Logs the key of the node that failed to resolve; the continue below runs only
				// when the primary flag is clear.
				LoggerFactory.getLogger().info(decodeString(26421, -25929) + listedItem.getKey());
				if (!fastExit)
					continue;
			}

			if (checkAvailability && !item.isAvailableTo(cm, conn, view.getUserSession().getUserId()) && !fastExit)
				continue;

			final ElementContainer container = new ElementContainer();
			final CourseStatus status = item.getStatus();
			final boolean sessionNeeded = item.getStatus() == CourseStatus.SELECT_SESSION_NEEDED;
			final boolean recordOnly = !recordView || TranscriptUtil.canRecord(versionManager, userSession, conn, item.courseId);

			final Course course = cm.getCourseManager().getCatalog().findCourse(conn, item.courseId);
			// Guest-mode items are passed visible as false; a non-null suffix is appended after a
			// table separator.
			final String courseLaunchHtml = buildCourseLaunchHtml(cm, userSession, item, baseUrl, courseKey,
					recordView, targetUserId, defaultValue, course,
					!SessionTypes.Mode.guestMode.equals(item.mode), delegatedLaunch, view) + (suffix == null ? "" : decodeString(26417, -3629) + suffix);

			ElementContainer container1 = new ElementContainer();

			// In record view the transcript check uses the effective user id, and otherwise the
			// session's own user id.
			boolean accessOk = accessChecker.canViewUserTranscriptForCourse(cm, recordView ? userSession.getEffectiveUserId() : userSession.getUserId(), item.courseId, item.classId);

			rowBlock: {
				// Link handling applies unless the item is in guest mode with no session to choose
				// and no knowledge-center launch with the setting on; those rows show only the
				// display title.
				if (!SessionTypes.Mode.guestMode.equals(item.mode) || sessionNeeded
						|| cm.getSettings().knowledgeCenterSetting.isOn() && course.getConfiguration().getLaunchSettings().isKnowledgeCenterLaunch()) {
					// A link is built only when the transcript check fails, recording is allowed,
					// and the status permits access or needs a session.
					if (!accessOk && recordOnly && (status.okToAccess || sessionNeeded)) {
						StringBuilder builder = new StringBuilder(titleFormat.format(new AttributeValue(item.title, item.courseId)));
						if (sessionNeeded && !Validate.isBlank(targetUserId) && !targetUserId.equals(view.getUserSession().getUserId())) {
							builder.append(new BR()).append(new Span().addElement(bundle.getString(decodeString(26380, -15001))).setClass(decodeString(26475, -3957)));
						}
						StringBuilder builder1 = new StringBuilder();
						linkBlock: {
							// With the primary flag clear, the first matching branch ends the
							// block; with it set, the tracked link, the popup link and the launch
							// link can all be appended.
							if (trackingEnabled && recordView) {
								appendCourseLink(builder1, bundle, courseLaunchHtml, builder.toString(), SessionTypes.Mode.guestMode.equals(item.mode));
								if (!fastExit)
									break linkBlock;
							}
							if (view.getContextManager().getSystem().getOptions().isPopupLaunch() && courseLaunchHtml.indexOf(decodeString(26394, -24216)) > 0) {
								builder1.append(decodeString(26398, 24779)).append(courseLaunchHtml).append(decodeString(26416, -25163))
										.append(buildTitleAndId(view, item)).append(decodeString(26379, -19459));
								if (!fastExit)
									break linkBlock;
							}
							FormFields.appendLaunchLink(builder1, cssClass, courseLaunchHtml, builder.toString(),
									delegatedRecord, course, item.mode, true,
									new KnowledgeCenterCheck(view).isKnowledgeCenterCourse(course), versionManager);
						}
						container1.addElement(builder1.toString());
						if (!fastExit)
							break rowBlock;
					}
					// Reached when no link was built, or with the primary flag set even after a
					// link; with the flag set the display title is added twice.
					container1.addElement(titleFormat.format(item.getDisplayName()));
					if (fastExit) {
						container1.addElement(titleFormat.format(item.getDisplayName()));
					}
				} else {
					container1.addElement(titleFormat.format(item.getDisplayName()));
				}
			}

			// Each row is a single-cell TR in its own container, serialized straight into html.
			container.addElement(new TR(new TD(container1)));
			html.append(container.toString());
			if (fastExit)
				return;

		}

		return;
	}

	/**
	 * Maps null to 0, false to 1 and true to 2.
	 */
	private final static int levelOf(Boolean flag) {
		return flag == null ? 0 : (flag.booleanValue() ? 2 : 1);
	}

	/**
	 * In record mode (flag1) the choice is DELEGATED_RECORD or RECORD by flag3; otherwise it is
	 * LAUNCH, unless the course is a knowledge-center course or a session must still be chosen,
	 * both of which give KNOWLEDGE_CENTER.
	 */
	private final static CourseView chooseCourseView(ContextManager cm, UserSession session,
			CourseStatus status, boolean flag1, Course course, boolean flag3) {
		if (flag1) {
			return flag3 ? CourseView.DELEGATED_RECORD : CourseView.RECORD;
		} else {
			KnowledgeCenterCheck room = new KnowledgeCenterCheck(cm, session);
			return !room.isKnowledgeCenterCourse(course) && status != CourseStatus.SELECT_SESSION_NEEDED
					? CourseView.LAUNCH
					: CourseView.KNOWLEDGE_CENTER;
		}
	}

	/**
	 * The view chosen from the item's status and record mode builds the URL from a
	 * CourseViewParams carrying the arguments; deptId receives the value callers pass as
	 * defaultValue.
	 */
	private final static String buildCourseLaunchHtml(ContextManager cm, UserSession session, CourseItem item,
			String baseUrl, String courseKey, boolean recordMode, String targetUserId, String deptId, Course course,
			boolean visible, boolean flag4, ViewContext vc) {
		final CourseView view = chooseCourseView(cm, session, item.getStatus(), recordMode, course, flag4);
		return view.buildUrl(new CourseViewParams(baseUrl, item, deptId, session, targetUserId,
				recordMode, courseKey, visible, vc));
	}

	/**
	 * Returns false for a child whose parent id equals prevParentCourse, and true otherwise. A
	 * non-guest item that is not its own parent and has no parent, or whose group differs from the
	 * parent's, is first made its own parent, which mutates currentItem and leads to true. When a
	 * child is kept, the parent is marked as having children only if prevItem is expanded and the
	 * child is not hidden.
	 */
	public static final boolean shouldSkipCourse(String prevParentCourse, CourseItem parentItem, CourseItem currentItem,
			CourseItem prevItem) {
		if (!SessionTypes.Mode.guestMode.equals(currentItem.mode) && !currentItem.id.equals(currentItem.getParentId())
				&& (parentItem == null || !parentItem.groupId.equals(currentItem.groupId))) {
			parentItem = null;
			currentItem.setParentId(currentItem.id);
		}
		if (!currentItem.id.equals(currentItem.getParentId()) && prevParentCourse.equals(currentItem.getParentId())) {
			if (prevItem.isExpanded() && parentItem != null && !currentItem.isHidden()) {
				parentItem.setHasChildren(true);
			}
			return false;
		}
		return true;
	}

	/**
	 * The row id is a table prefix plus the enrollment id, and buildDetailDiv builds its wrapper
	 * id from the same slot, so the click handler here addresses that panel.
	 */
	private final static Input buildWithdrawInput(ViewContext view, CourseRow row) {
		String enrollmentId = row.entry.getEnrollmentItem().id;
		String rowId = decodeString(26385, -19505) + enrollmentId;
		Input input = FormFields.button(decodeString(26469, -30204), view.getResourceString(decodeString(26477, 32382)));
		input.setType(decodeString(26464, 10441));
		// The click handler embeds the row id three times between table fragments.
		input.setOnClick(decodeString(26377, 18617) + rowId + decodeString(26483, 2204) + rowId + decodeString(26495, 551)
				+ rowId + decodeString(26473, 10676));
		return input;
	}

	/**
	 * Builds the confirmation panel: a wrapper whose id matches the withdraw button's target, a
	 * paragraph of bundle text, an optional notice, and submit and cancel buttons. The submit
	 * handler embeds the dialog id and the WITHDRAW action name, and the cancel handler targets
	 * the wrapper by row id.
	 */
	private final static Div buildDetailDiv(ViewContext view, Connection conn, CourseRow row,
			String confirmationDialogId) {
		ResourceBundle bundle = view.getBundle();
		ContextManager cm = view.getContextManager();
		String enrollmentId = row.entry.getEnrollmentItem().id;
		String rowId = decodeString(26385, -19505) + enrollmentId;
		Div wrapperDiv = new Div();
		wrapperDiv.setID(rowId);
		wrapperDiv.setTitle(bundle.getString(decodeString(26403, -27782)));
		wrapperDiv.setClass(decodeString(26368, -20761));
		wrapperDiv.addElement(new org.apache.ecs.html.P().addElement(bundle.getString(decodeString(26474, -31159))));
		// The notice is looked up for the view's assigned user, which is cast to UserRecord, and
		// is added only when it is not blank.
		String withdrawMessage = WithdrawalNotice.getMessage(conn, cm, bundle,
				row.entry.getEnrollmentItem().id, ((UserRecord) view.assignment().get()).getId());
		if (!Validate.isBlank(withdrawMessage)) {
			wrapperDiv.addElement(new org.apache.ecs.html.P().addElement(withdrawMessage));
		}
		Input submitWithdrawInput = FormFields.submitButton(
				decodeString(26390, 20348) + enrollmentId,
				bundle.getString(decodeString(26401, 21118)));
		submitWithdrawInput.setStyle(decodeString(26430, -5917));
		submitWithdrawInput.setOnClick(decodeString(26391, -9004)
				+ confirmationDialogId + decodeString(26373, -30382)
				+ ManagerAction.WITHDRAW.name()
				+ decodeString(26372, -29115)
				+ confirmationDialogId + decodeString(26465, 30210));
		Input cancelInput = FormFields.submitButton(decodeString(26480, 21206) + enrollmentId, bundle.getString(decodeString(26375, 24753)));
		cancelInput.setOnClick(decodeString(26377, 18617) + rowId + decodeString(26400, -15111));
		Div actionsDiv = new Div();
		actionsDiv.setClass(decodeString(26470, 1716));
		actionsDiv.addElement(submitWithdrawInput);
		actionsDiv.addElement(cancelInput);
		wrapperDiv.addElement(actionsDiv);
		return wrapperDiv;
	}

	/**
	 * Builds the click handler from four appends: table fragments, a JavaScript-escaped pair of
	 * resource strings joined by a space, an escaped bundle string, and the SUBSTITUTE action
	 * name.
	 */
	private final static Input buildSubstituteInput(ViewContext view) {
		Input input = FormFields.button(decodeString(26376, -8063), view.getResourceString(decodeString(26423, 6825)));
		StringBuilder handlerBuilder = new StringBuilder();
		handlerBuilder.append(decodeString(26479, 21962));
		handlerBuilder.append(decodeString(26382, -22863)
				+ StringEscapeUtils.escapeEcmaScript(view.getResourceString(decodeString(26482, 12438)) + " "
						+ view.getResourceString(decodeString(26405, -20558)))
				+ decodeString(26386, -25856));
		handlerBuilder
				.append(decodeString(26402, -23448) + view.getBundle().getEscaped(decodeString(26408, -12008))
						+ decodeString(26419, -10004));
		handlerBuilder.append(decodeString(26393, -5038) + ManagerAction.SUBSTITUTE.name()
				+ decodeString(26404, -1612));
		handlerBuilder.append(decodeString(26427, -27401));
		input.setOnClick(handlerBuilder.toString());
		input.setType(decodeString(26464, 10441));
		return input;
	}

	/**
	 * Registers a non-cacheable UrlAction on the user session, keyed by the enrollment item's id.
	 * Its condition joins the effective user id, course id, class id and the NOT_STARTED and
	 * IN_PROCESS statuses. The returned button points at the base URL with that id, so
	 * registration happens before the button is handed back.
	 */
	private final static Input buildEnrollLink(ViewContext view, CourseRow row) {
		CourseItem item = row.entry.getEnrollmentItem();
		UrlAction urlAction = new UrlAction(
				item.id, decodeString(26420, 8591) + item.id, decodeString(26411, -7554),
				decodeString(26381, 6904), null, false, true);
		urlAction.setCondition(decodeString(26425, -22301) + view.getUserSession().getEffectiveUserId()
				+ decodeString(26371, 31187) + item.courseId + decodeString(26410, 6409) + item.classId
				+ decodeString(26468, 27672) + CourseStatus.join(CourseStatus.NOT_STARTED, CourseStatus.IN_PROCESS)
				+ "");

		urlAction.setCacheable(false);
		view.getUserSession().registerAction(urlAction, item.id);
		String encKey = view.getBaseUrl() + decodeString(26406, 6604) + item.id + decodeString(26431, -15746)
				+ BooleanText.value();
		return HtmlFactory.createButton(decodeString(26383, 23624) + encKey + decodeString(26415, 4571),
				view.getResourceString(decodeString(26387, -2712)));
	}

	/**
	 * Writes the escaped message, then a link made from the base URL and encodedId with the
	 * escaped title and a bundle label; the link buffer is pre-sized to 200 chars.
	 */
	private final static void appendMessageBlock(MessageBundle bundle, StringBuilder html,
			String baseUrl, String itemId, String encodedId) {
		StringBuilder fragment = new StringBuilder(200);
		String title = bundle.getEscaped(decodeString(26388, 25318));
		String msg = bundle.getEscaped(decodeString(26477, 32382));
		fragment.append(baseUrl + decodeString(26378, -18942));
		fragment.append(decodeString(26409, -29152)).append(encodedId);
		html.append(decodeString(26424, 28717));
		html.append(decodeString(26414, -22082)).append(msg).append(decodeString(26413, -24111));
		html.append(decodeString(26395, 12583));
		html.append(decodeString(26407, 16277)).append(title).append(decodeString(26488, -23342))
				.append(fragment.toString())
				.append(decodeString(26384, -5335)).append(bundle.getString(decodeString(26466, 29328)))
				.append(decodeString(26472, 8588));
	}

	/**
	 * Returns true at the first item that resolves with an okToAccess status; with the primary
	 * flag set only the first item is examined, and an empty iterable gives false.
	 */
	public final static boolean anyCourseAccessible(Connection conn, CourseCache courseCache, Iterable<CourseItem> courseItems, ResourceBundle bundle) {
		boolean early = TabListSessions.primaryFlag();
		for (CourseItem item : courseItems) {
			final CourseItem normalized = item.resolve(conn, courseCache, bundle);
			if (normalized != null && normalized.getStatus().okToAccess)
				return true;
			if (early)
				break;
		}
		return false;
	}

	/**
	 * Requires both the system option and the curriculum setting to be on.
	 */
	public final static boolean isCourseEnabled(final ViewContext view) {
		return view.getContextManager().getSystem().getOptions().isCurriculumEnabled()
				&& view.getContextManager().getSettings().curriculumSetting.isOn();
	}

	static String getLocalizedType(ViewContext view, CourseItem item) {
		return buildLocalizedType(view, item);
	}

	static String getAttemptsText(ViewContext view, CourseItem item) {
		return buildAttemptsText(view, item);
	}

	static String getEntryStatus(ViewContext view, CourseEntry entry, String targetUserId) {
		return buildEntryStatus(view, entry, targetUserId);
	}

	static TD getCell(final ViewContext view, final CourseRow row) {
		return buildDateCell(view, row);
	}

	static String getBooleanFlag(CourseItem item) {
		return formatBooleanFlag(item);
	}

	static int toLevel(Boolean flag) {
		return levelOf(flag);
	}

	static String getGrade(final ViewContext view, final CourseItem item) {
		return formatGrade(view, item);
	}

	/**
	 * Returns whatever setConnection last stored, or null if it was never called.
	 */
	static Connection getConnection() {
		return connection;
	}

	static String getStatusLabel(final ViewContext view, final CourseItem item) {
		return buildStatusLabel(view, item);
	}

	static boolean isSessionFlag() {
		return sessionFlag;
	}

	static ElementContainer getEntryContainer(ViewContext view, boolean filter,
			CourseEntry entry, boolean view1) {
		return buildEntryContainer(view, filter, entry, view1);
	}

	static Div getDetailDiv(ViewContext view, Connection conn,
			CourseRow row, String step) {
		return buildDetailDiv(view, conn, row, step);
	}

	static Input getWithdrawInput(final ViewContext view,
			final CourseRow row) {
		return buildWithdrawInput(view, row);
	}

	static Input getSubstituteInput(ViewContext view) {
		return buildSubstituteInput(view);
	}

	static Input getEnrollLink(final ViewContext view,
			final CourseRow row) {
		return buildEnrollLink(view, row);
	}

	// Decrypts a string from the table on first use and caches it.
	private static String decodeString(int hash, int key0) {
		// The first argument selects the slot: XORed with 0x6728 and masked to 16 bits, 26368
		// (0x6700) gives 0x28, which is slot 40.
		int index = (hash ^ 0x6728) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = strings[index].toCharArray();
			int seed;
			// The seed comes from a fixed 256-entry mapping of the low byte of the slot's first
			// char; that char is then decoded along with the rest.
			switch (chars[0] & 0xff) {
				case 0: seed = 84; break;
				case 1: seed = 167; break;
				case 2: seed = 33; break;
				case 3: seed = 251; break;
				case 4: seed = 118; break;
				case 5: seed = 23; break;
				case 6: seed = 63; break;
				case 7: seed = 168; break;
				case 8: seed = 174; break;
				case 9: seed = 115; break;
				case 10: seed = 22; break;
				case 11: seed = 152; break;
				case 12: seed = 239; break;
				case 13: seed = 182; break;
				case 14: seed = 229; break;
				case 15: seed = 208; break;
				case 16: seed = 228; break;
				case 17: seed = 38; break;
				case 18: seed = 60; break;
				case 19: seed = 129; break;
				case 20: seed = 104; break;
				case 21: seed = 159; break;
				case 22: seed = 16; break;
				case 23: seed = 160; break;
				case 24: seed = 119; break;
				case 25: seed = 20; break;
				case 26: seed = 183; break;
				case 27: seed = 62; break;
				case 28: seed = 185; break;
				case 29: seed = 31; break;
				case 30: seed = 247; break;
				case 31: seed = 11; break;
				case 32: seed = 110; break;
				case 33: seed = 203; break;
				case 34: seed = 225; break;
				case 35: seed = 127; break;
				case 36: seed = 27; break;
				case 37: seed = 24; break;
				case 38: seed = 113; break;
				case 39: seed = 187; break;
				case 40: seed = 75; break;
				case 41: seed = 166; break;
				case 42: seed = 204; break;
				case 43: seed = 32; break;
				case 44: seed = 58; break;
				case 45: seed = 86; break;
				case 46: seed = 13; break;
				case 47: seed = 103; break;
				case 48: seed = 213; break;
				case 49: seed = 0; break;
				case 50: seed = 140; break;
				case 51: seed = 137; break;
				case 52: seed = 218; break;
				case 53: seed = 186; break;
				case 54: seed = 195; break;
				case 55: seed = 139; break;
				case 56: seed = 161; break;
				case 57: seed = 124; break;
				case 58: seed = 82; break;
				case 59: seed = 48; break;
				case 60: seed = 226; break;
				case 61: seed = 180; break;
				case 62: seed = 122; break;
				case 63: seed = 67; break;
				case 64: seed = 49; break;
				case 65: seed = 6; break;
				case 66: seed = 153; break;
				case 67: seed = 35; break;
				case 68: seed = 98; break;
				case 69: seed = 176; break;
				case 70: seed = 126; break;
				case 71: seed = 54; break;
				case 72: seed = 155; break;
				case 73: seed = 157; break;
				case 74: seed = 14; break;
				case 75: seed = 93; break;
				case 76: seed = 4; break;
				case 77: seed = 189; break;
				case 78: seed = 156; break;
				case 79: seed = 101; break;
				case 80: seed = 133; break;
				case 81: seed = 236; break;
				case 82: seed = 112; break;
				case 83: seed = 94; break;
				case 84: seed = 136; break;
				case 85: seed = 105; break;
				case 86: seed = 44; break;
				case 87: seed = 7; break;
				case 88: seed = 59; break;
				case 89: seed = 242; break;
				case 90: seed = 171; break;
				case 91: seed = 164; break;
				case 92: seed = 83; break;
				case 93: seed = 158; break;
				case 94: seed = 246; break;
				case 95: seed = 179; break;
				case 96: seed = 244; break;
				case 97: seed = 224; break;
				case 98: seed = 233; break;
				case 99: seed = 114; break;
				case 100: seed = 227; break;
				case 101: seed = 61; break;
				case 102: seed = 170; break;
				case 103: seed = 100; break;
				case 104: seed = 66; break;
				case 105: seed = 121; break;
				case 106: seed = 255; break;
				case 107: seed = 141; break;
				case 108: seed = 26; break;
				case 109: seed = 34; break;
				case 110: seed = 5; break;
				case 111: seed = 46; break;
				case 112: seed = 194; break;
				case 113: seed = 91; break;
				case 114: seed = 42; break;
				case 115: seed = 223; break;
				case 116: seed = 146; break;
				case 117: seed = 134; break;
				case 118: seed = 102; break;
				case 119: seed = 188; break;
				case 120: seed = 138; break;
				case 121: seed = 147; break;
				case 122: seed = 173; break;
				case 123: seed = 142; break;
				case 124: seed = 181; break;
				case 125: seed = 90; break;
				case 126: seed = 220; break;
				case 127: seed = 154; break;
				case 128: seed = 219; break;
				case 129: seed = 249; break;
				case 130: seed = 206; break;
				case 131: seed = 125; break;
				case 132: seed = 211; break;
				case 133: seed = 45; break;
				case 134: seed = 50; break;
				case 135: seed = 15; break;
				case 136: seed = 198; break;
				case 137: seed = 64; break;
				case 138: seed = 222; break;
				case 139: seed = 55; break;
				case 140: seed = 80; break;
				case 141: seed = 18; break;
				case 142: seed = 3; break;
				case 143: seed = 191; break;
				case 144: seed = 97; break;
				case 145: seed = 205; break;
				case 146: seed = 117; break;
				case 147: seed = 106; break;
				case 148: seed = 151; break;
				case 149: seed = 252; break;
				case 150: seed = 230; break;
				case 151: seed = 212; break;
				case 152: seed = 144; break;
				case 153: seed = 81; break;
				case 154: seed = 232; break;
				case 155: seed = 202; break;
				case 156: seed = 29; break;
				case 157: seed = 162; break;
				case 158: seed = 85; break;
				case 159: seed = 172; break;
				case 160: seed = 72; break;
				case 161: seed = 175; break;
				case 162: seed = 241; break;
				case 163: seed = 79; break;
				case 164: seed = 199; break;
				case 165: seed = 190; break;
				case 166: seed = 53; break;
				case 167: seed = 92; break;
				case 168: seed = 131; break;
				case 169: seed = 108; break;
				case 170: seed = 177; break;
				case 171: seed = 150; break;
				case 172: seed = 43; break;
				case 173: seed = 193; break;
				case 174: seed = 250; break;
				case 175: seed = 217; break;
				case 176: seed = 192; break;
				case 177: seed = 36; break;
				case 178: seed = 116; break;
				case 179: seed = 71; break;
				case 180: seed = 37; break;
				case 181: seed = 28; break;
				case 182: seed = 240; break;
				case 183: seed = 243; break;
				case 184: seed = 253; break;
				case 185: seed = 89; break;
				case 186: seed = 9; break;
				case 187: seed = 248; break;
				case 188: seed = 30; break;
				case 189: seed = 237; break;
				case 190: seed = 21; break;
				case 191: seed = 70; break;
				case 192: seed = 77; break;
				case 193: seed = 135; break;
				case 194: seed = 207; break;
				case 195: seed = 178; break;
				case 196: seed = 234; break;
				case 197: seed = 68; break;
				case 198: seed = 40; break;
				case 199: seed = 165; break;
				case 200: seed = 10; break;
				case 201: seed = 8; break;
				case 202: seed = 200; break;
				case 203: seed = 214; break;
				case 204: seed = 210; break;
				case 205: seed = 238; break;
				case 206: seed = 109; break;
				case 207: seed = 143; break;
				case 208: seed = 2; break;
				case 209: seed = 221; break;
				case 210: seed = 215; break;
				case 211: seed = 73; break;
				case 212: seed = 57; break;
				case 213: seed = 25; break;
				case 214: seed = 231; break;
				case 215: seed = 95; break;
				case 216: seed = 87; break;
				case 217: seed = 163; break;
				case 218: seed = 41; break;
				case 219: seed = 197; break;
				case 220: seed = 123; break;
				case 221: seed = 1; break;
				case 222: seed = 76; break;
				case 223: seed = 216; break;
				case 224: seed = 132; break;
				case 225: seed = 196; break;
				case 226: seed = 65; break;
				case 227: seed = 52; break;
				case 228: seed = 145; break;
				case 229: seed = 149; break;
				case 230: seed = 39; break;
				case 231: seed = 88; break;
				case 232: seed = 128; break;
				case 233: seed = 96; break;
				case 234: seed = 69; break;
				case 235: seed = 245; break;
				case 236: seed = 254; break;
				case 237: seed = 169; break;
				case 238: seed = 111; break;
				case 239: seed = 56; break;
				case 240: seed = 184; break;
				case 241: seed = 74; break;
				case 242: seed = 47; break;
				case 243: seed = 130; break;
				case 244: seed = 19; break;
				case 245: seed = 209; break;
				case 246: seed = 235; break;
				case 247: seed = 107; break;
				case 248: seed = 17; break;
				case 249: seed = 78; break;
				case 250: seed = 148; break;
				case 251: seed = 201; break;
				case 252: seed = 51; break;
				case 253: seed = 120; break;
				case 254: seed = 99; break;
				default: seed = 12; break;
			}
			// Subtraction wraps modulo 256: a low byte of 10 with seed 20 gives -10, corrected to
			// 246.
			int k0 = (key0 & 0xff) - seed;
			if (k0 < 0) {
				k0 += 256;
			}
			// Takes bits 8 to 15 of key0 after masking to 16 bits, so a negative key0 still yields
			// a byte value from 0 to 255 before the seed is subtracted.
			int k1 = ((key0 & 0xffff) >>> 8) - seed;
			if (k1 < 0) {
				k1 += 256;
			}
			// Even and odd positions use separate running keys, so each output char depends on the
			// earlier chars of the same parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ k0);
					// Once masked, the shift pair rotates the 8-bit key right by 3, and the char
					// just decoded is folded in.
					k0 = ((k0 >>> 3 | k0 << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ k1);
					k1 = ((k1 >>> 3 | k1 << 5) ^ chars[i]) & 0xff;
				}
			}
			// Interned and cached, so later calls for this slot return the same instance without
			// decoding again.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
