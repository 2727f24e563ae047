/*
 * Builds an HTML table of the current user's courses: a header row, then one row per loaded entry
 * with a title or launch link, start date, completion date, status label and action cell. The
 * constructor gathers services from the transaction context and may refresh the user before taking
 * the user's course cache. loadEntries fills the entry list from that cache through one shared
 * CourseSession, and render then walks the entries, carrying group state from row to row. Class
 * names, URL fragments and bundle keys come from decodeString, which decodes and caches entries of
 * a table built once in the static initializer.
 */
package com.lorlator.custom.coursetable;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.m.d.CourseSession;
import com.lorlator.error.AppException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.html.HtmlCell;
import com.lorlator.view.util.TitleFormatter;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Renders the current user's courses as an HTML table.
 */
public final class CourseTableRenderer extends CourseTableBase
{
	/**
	 * Locale and calendar factory from the transaction context; both are used only when formatting
	 * the start and completion dates.
	 */
	private Locale locale;
	private CalendarFactory calendarFactory;
	private final ResourceBundle bundle;
	private final ContextManager settings;
	/**
	 * The current user's course cache: the source of the courses in loadEntries and the backing
	 * store of the shared courseSession.
	 */
	private final CourseCache courseService;
	private final AccessRights permissions;
	private final String baseUrl;
	/**
	 * Query-string tail appended to preview links: a decoded prefix followed by the course cache
	 * id.
	 */
	private final String hrefSuffix;
	/**
	 * One session object reused for every course in loadEntries; it is reset before each
	 * initialization so state from the previous course does not carry into the next.
	 */
	private final CourseSession courseSession;
	private final CourseActionRenderer actionRenderer;
	/**
	 * Stays null until loadEntries receives a non-null course list; render treats null and empty
	 * alike when it builds the message row.
	 */
	private List<CourseEntry> entries;
	private final TitleFormatter titleFormatter;
	private final TransactionContext context;
	/**
	 * Encoded literals built once by the static initializer, and their decoded forms filled on
	 * demand; both arrays have 31 slots and are indexed by the same value computed in
	 * decodeString.
	 */
	private static final String[] encodedStrings;
	private static final String[] decodedCache;

	static {
		// Fills the 31-slot table from two packed blocks. Within a block, each chunk is preceded
		// by a length character, except the first chunk, whose length is preset in ch. Trace: i
		// starts at -1, the i++ makes it 0 and six characters are read; i += 6 then points at the
		// next length character, and the next loop's i++ steps past it to the chunk's first
		// character.
		String[] arr = new String[31];
		int arrLen = 0;
		String data = "";
		int dataLen = "".length();
		char ch = 6;
		int i = -1;
		int key = 16;
		boolean lastBlock = false;
		for (; ; ) {
			i++;
			final char[] buf = data.substring(i, i + ch).toCharArray();
			int n = 0;
			do {
				int mask;
				// Each character is XORed with the block key combined with a mask that cycles
				// every seven positions, so positions 0, 7 and 14 share one mask.
				switch (n % 7) {
					case 0:
						mask = 4;
						break;
					case 1:
						mask = 122;
						break;
					case 2:
						mask = 252;
						break;
					case 3:
						mask = 135;
						break;
					case 4:
						mask = 210;
						break;
					case 5:
						mask = 20;
						break;
					default:
						mask = 42;
						break;
				}
				buf[n] = (char) (buf[n] ^ (key ^ mask));
				n++;
			} while (n < buf.length);
			// The chunk is stored after this first transformation; decodeString applies a second
			// one when the slot is first requested.
			arr[arrLen++] = new String(buf).intern();
			if ((i += ch) < dataLen) {
				ch = data.charAt(i);
				continue;
			}
			// lastBlock is set only when switching to the second block, so the loop ends once that
			// block is exhausted; both blocks write into the same array, continuing from arrLen.
			if (lastBlock) {
				break;
			}
			// continue with the second block of encoded strings
			data = "";
			dataLen = "".length();
			ch = 5;
			i = -1;
			key = 105;
			lastBlock = true;
		}
		encodedStrings = arr;
		// Decoded forms start empty and are filled one slot at a time by decodeString.
		decodedCache = new String[31];
	}

	/**
	 * The course cache is taken after the optional refresh below, so it reflects the reloaded
	 * user. AppException is thrown here without a throws clause, so it is unchecked; wrap returns
	 * it unchanged, and failures propagate as they came.
	 */
	public CourseTableRenderer(final TransactionContext context,
		final ContextManager settings)
	{
		this.bundle = context.getBundle();
		this.settings = settings;
		this.baseUrl = context.getBaseUrl();
		final User user = (User) context.assignment().get();
		try {

			// When this yes/no request parameter is set, the user object and its user registry
			// entry are reloaded through the context's connection before anything else reads them.
			if (context.getYnParameter(decodeString((-9821), (29160)))) {
				user.refresh(context.getContextManager(),
					context.getConnection());
				context.getContextManager().getUserRegistry().reload(
					context.getConnection(), user.getId());
			}
		} catch (AppException gerr) {

			throw wrap(gerr);
		}
		try {

			this.courseService
				= user.getCourseCache(context.getContextManager(),
				context.getContextManager().getCourseRegistry());
		} catch (AppException gerr) {

			throw wrap(gerr);
		}
		this.permissions = context.getUserSession().getAccessRights();
		// getCourseCache is called a second time here to read the cache id for the link suffix.
		this.hrefSuffix = decodeString((-9806), (-29695))
			+ user.getCourseCache(context.getContextManager(),
			context.getContextManager().getCourseRegistry())
				.getId();
		// The session wraps the same cache, so loadEntries resolves each course's details through
		// it.
		this.courseSession = new CourseSession(this.courseService);
		this.actionRenderer
			= new CourseActionRenderer(context.getBaseUrl(), context.getBundle());
		this.locale = context.getLocale();
		this.calendarFactory = context.calendarFactory();
		this.titleFormatter = new TitleFormatter(context);
		this.context = context;
		// Runs outside an active ViewContext. The loops in loadEntries, render and buildHeader
		// read FlowFlag.get() and stop after their first pass when it returns null.
		if (ViewContext.current() == null) {

			FlowFlag.set(decodeString((-9818),
				(15079)));
		}
	}

	/**
	 * Pulls the course list from the cache and turns each active course into a CourseEntry holding
	 * the course, the session's course, its roster and its loaded flag. A null list leaves entries
	 * untouched. When a course's session fails to initialize, the failure is logged at INFO and
	 * the loop moves on to the isActive check, so that failure alone does not stop the remaining
	 * courses.
	 */
	public final void loadEntries(final Connection connection,
		final ContextManager settings, final ResourceBundle bundle)
		throws SQLException
	{
		final List<CourseItem> currentCourses = this.courseService.getCourses(connection,
			bundle);

		String flag = FlowFlag.get();
		if (currentCourses != null) {
			this.entries = new ArrayList<CourseEntry>();
			for (CourseItem columnManager : currentCourses) {
				// Clears state left by the previous course before the next one is initialized.
				this.courseSession.reset();
				try {

					this.courseSession.initialize(columnManager, connection,
						settings, bundle);
				} catch (AppException gerr) {

					// The log message places the course id between two decoded fragments; the
					// exception goes to the logger as the cause.
					final String msg = decodeString((-9808),
						(281))
						+ columnManager.id
						+ decodeString(
						(-9814),
						(10669));
					LoggerFactory.getLogger().log(LogLevel.INFO,
						msg, gerr);
				}
				try {

					// Only courses the session reports as active become entries. An AppException
					// here, unlike one from initialize, ends the whole load.
					if (this.courseSession.isActive()) {
						this.entries
							.add(new CourseEntry(columnManager,
								this.courseSession.getCourse(),
								this.courseSession.getRoster(),
								this.courseSession.isLoaded()));
					}
				} catch (AppException gerr) {

					throw wrap(gerr);
				}

				// With FlowFlag unset, loading ends after the first course.
				if (flag == null) {
					return;
				}
			}
		}
	}

	/**
	 * Produces either a message row, when there are no entries, or the header plus one row per
	 * entry, followed by a trailing decoded element. Each row's markup depends on state carried
	 * between iterations: the previous row's parent key, the last root-mode course seen in the
	 * current group run, and the alternating row class.
	 */
	@Override
	public final Element render()
	{
		String flag = FlowFlag.get();
		final String value = (decodeString((-9801), (-26052)));
		final Table table = new Table().setWidth(value);
		try {
			// Null and empty entry lists both get one row: a localized message in a span with an
			// id, inside a styled paragraph.
			if ((null == this.entries) || (this.entries.isEmpty())) {
				final Element span = new Span().addElement((this.bundle.getString((decodeString(
					(-9793), (-11421)))))).setID(
					(decodeString(
						(-9803), (-19667))));
				table.addElement(new TR(new TD(
					new P().addElement(span)
							.setClass(
								(decodeString(
									(-9817),
									(-18476)))))));

				// With FlowFlag set, the message row ends the table; the trailing element is added
				// here too, so both paths close the table the same way.
				if (flag != null) {

					final String value2 = (decodeString(
						(-9802), (-11347)));
					table.addElement(value2);
					return table;
				}
			}
		} catch (AppException gerr) {

			throw wrap(gerr);
		}
		// lastGroup holds the parent key of the previous row's group. guestModeCourseItem holds
		// the latest root-mode course in the current group run and is cleared whenever a new run
		// starts.
		String lastGroup = "";
		CourseItem guestModeCourseItem = null;
		// Starts as the first of two decoded class names; the toggle below flips it before each
		// row, so the first row gets the second name and the rows alternate from there.
		String rowClass = (decodeString(
			(-9807), (18709)))
			.toLowerCase();
		table.addElement(buildHeader());

		for (CourseEntry column : this.entries) {
			final CourseItem course = column.getCourse();
			final CourseItem group = column.getGroup();
			final StringBuilder href = new StringBuilder(100);
			final StringBuilder coursePreview = new StringBuilder(200);

			// A new group is made its own parent. isDifferentFrom then returns true for it,
			// because its first condition fails once key equals parent key, so the row also clears
			// guestModeCourseItem below.
			final boolean newGroup = isNewGroup(group, guestModeCourseItem);
			if (newGroup) {
				guestModeCourseItem = null;
				group.setParentKey(group.key);
			}

			final boolean saveCourse = isDifferentFrom(group, lastGroup);

			// Read after the possible setParentKey above, so a new group's own key becomes the
			// reference for the next row.
			lastGroup = column.getGroup().getParentKey();

			// For a row that continues the previous parent, a group-member course under a non-lead
			// group marks the held root-mode course as followed by the group.
			if (!saveCourse) {
				if (course.isGroupMember() && (guestModeCourseItem != null)
					&& (!group.isGroupLead()))
				{
					guestModeCourseItem.setGroupFollowed(true);
				}
			} else {
				guestModeCourseItem = null;
			}

			// Set after the check above, so a root-mode course is held only for the rows that
			// follow it.
			if (Module.ROOT.equals(course.mode)) {
				guestModeCourseItem = course;
			}

			// The comparison ignores case because rowClass holds the lowercased form. Trace: row
			// one starts at the first name, does not match the second, and becomes the second; row
			// two matches the second and becomes the first.
			if (rowClass.equalsIgnoreCase((decodeString(
				(-9819), (15019)))))
			{
				rowClass = (decodeString(
					(-9807), (18709)))
					.toLowerCase();
				if (flag == null) {
					rowClass = (decodeString(
						(-9819), (15019))).toLowerCase();
				}
			} else {
				rowClass = (decodeString(
					(-9819), (15019))).toLowerCase();
			}
			// All five cells share the row's class; the four columns right of the title share one
			// decoded alignment.
			final TR trow = new TR();
			trow.setClass(rowClass);

			final TD nameEntry = new TD();
			nameEntry.setClass(rowClass);
			final TD startDate = new TD();
			startDate.setClass(rowClass);
			startDate.setAlign((decodeString(
				(-9795), (4178))));
			final TD completeDate = new TD();
			completeDate.setClass(rowClass);
			completeDate.setAlign((decodeString(
				(-9795), (4178))));
			final TD courseEnroll = new TD();
			courseEnroll.setClass(rowClass);
			courseEnroll.setAlign((decodeString(
				(-9795), (4178))));
			final TD courseAction = new TD();
			courseAction.setClass(rowClass);
			courseAction.setAlign((decodeString(
				(-9795), (4178))));
			// The row and its cells are attached to the table before the cells get their content
			// below.
			table.addElement(trow.addElement(nameEntry)
					.addElement(startDate).addElement(completeDate)
					.addElement(courseEnroll).addElement(
					courseAction));

			coursePreview.setLength(0);
			// A preview link needs all four: the knowledge center setting on, the user's
			// KNOWLEDGE_CENTER access, the course preview setting on, and preview enabled in the
			// catalog settings of the entry's offering.
			final boolean preview = this.settings.getSettings().knowledgeCenter.isOn()
				&& permissions
					.hasAccess(MenuPermission.KNOWLEDGE_CENTER)
				&& this.settings.getSettings().coursePreview.isOn()
				&& column.getEnrollment().getOffering()
							.getCatalogSettings().isPreviewEnabled();

			String launchMode = null;
			boolean external = false;
			// Preview link: base URL plus a decoded path and parameter name, then the course key
			// and the cache-id suffix; the launch mode comes from the site settings through
			// getLaunchMode.
			if (preview) {
				coursePreview.append(this.baseUrl + decodeString((-9822), (1974)))
					.append(decodeString((-9810), (8785)))
					.append(course.key).append(this.hrefSuffix);
				launchMode = getLaunchMode(this.settings.getSettings());
				external = false;
			}
			// The non-preview link carries the course key, a fixed 0, the course id, the revision
			// and one escaped value, each after its own decoded parameter name; it uses a decoded
			// launch mode and the course's own external flag.
			if (!preview || flag == null) {
				coursePreview.append(this.baseUrl + decodeString((-9800), (-25816)))
					.append(decodeString((-9824), (-30990))).append(course.key);
				coursePreview.append(decodeString((-9809), (-1630))).append(0);
				coursePreview.append(decodeString((-9797), (-10046))).append(course.id);
				coursePreview.append(decodeString((-9812), (-27416))).append(course.revision);
				coursePreview.append(decodeString((-9798), (27225)))
					.append(UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty("")));
				launchMode = decodeString((-9794), (23922));
				external = course.external;
			}

			// Root-mode courses get this title handling only when the knowledge center setting is
			// on and its module is enabled; otherwise the else branch shows the plain title.
			if ((!Module.ROOT.equals(course.mode))
				|| (this.settings.getSettings().knowledgeCenter.isOn()
				&& this.settings.getModules().isEnabled(MenuPermission.KNOWLEDGE_CENTER)))
			{
				boolean plainTitle = true;
				// Pending courses get a link instead of a plain title; the link cell is styled
				// when the row continues the previous parent.
				if (isPending(course)) {
					if (!saveCourse) {
						nameEntry.setStyle(decodeString((-9823),
							(26441)));
					}
					href.setLength(0);
					final boolean blankLaunchMode = Validate.isBlank(launchMode);
					// A blank launch mode yields a plain anchor to the built URL. A non-blank one
					// passes the URL, mode, title, external flag, enrollment, course mode and
					// formatted enrollment title to FormFields.appendLaunchLink, which writes into
					// href.
					if (blankLaunchMode) {
						final A anchor = new A();
						anchor.setHref(coursePreview.toString());
						anchor.addElement(renderTitle(course));
						href.append(anchor);
					}
					if (!blankLaunchMode || flag == null) {

						FormFields.appendLaunchLink(href,
							launchMode, coursePreview.toString(),
							renderTitle(course), external,
							column.getEnrollment(), course.mode,
							this.titleFormatter.format(column.getEnrollment()),
							this.settings.getSettings());
					}
					nameEntry.addElement(href.toString());
					// With FlowFlag set, a linked title suppresses the plain title below.
					plainTitle = flag == null;
				}
				if (plainTitle) {

					// Non-pending courses show the formatted title, with the same style as
					// continuing rows when the course has a group key.
					if (course.groupKey != null) {
						nameEntry.setStyle(decodeString((-9823),
							(26441)));
					}
					nameEntry.addElement(renderTitle(course));
					if (flag == null) {
						nameEntry.addElement(renderTitle(course));
					}
				}
			} else {

				nameEntry.addElement(renderTitle(course));
			}

			// A start date equal to the to-be-confirmed marker is shown as localized text for
			// scheduled courses; for unscheduled ones the marker is not matched here and is
			// formatted like any other date.
			if (course.startDate != null) {
				boolean showStartDate = true;
				if ((course.startDate.equals(EKPDate.toBeConfirmed()))
					&& (course.mode.isScheduled()))
				{
					startDate.addElement(this.bundle.getString((decodeString(
						(-9804), (-15166)))));
					showStartDate = flag == null;
				}
				if (showStartDate) {

					startDate.addElement(EKPDate.showCourseDate(
						course.startDate, null, course.mode,
						this.calendarFactory, this.locale));
				}
			}

			// Completion dates appear only for unscheduled courses that have one. The stored value
			// is cast to Timestamp before it is compared with the to-be-confirmed marker, which is
			// replaced by localized text.
			if ((!course.mode.isScheduled())
				&& (course.getCompletion().date.orNull() != null))
			{
				boolean showCompleteDate = true;
				if (((Timestamp) course
					.getCompletion().date.orNull())
				.equals(EKPDate
					.toBeConfirmed()))
				{
					completeDate.addElement(this.bundle.getString((decodeString(
						(-9816), (5435)))));
					showCompleteDate = flag == null;
				}
				if (showCompleteDate) {

					completeDate.addElement(EKPDate.showCourseDate(
						(Date) course.getCompletion().date.orNull(), null,
						course.mode, this.calendarFactory,
						this.locale));
				}
			}
			// The status label is localized with the bundle's locale, not the context locale used
			// for dates, and is shown upper-cased in bold.
			courseEnroll.addElement(new B(course
				.getStatus().getLabel().localize(this.bundle.getLocale())
				.toUpperCase()));
			// Action markup comes from the shared CourseActionRenderer, which gets the whole entry
			// and the transaction context.
			courseAction.addElement(this.actionRenderer.render(this.context,
				column));

			if (flag == null) {
				break;
			}
		}
		// The trailing decoded element is appended after all rows.
		table.addElement((decodeString(
			(-9802), (-11347))));
		return table;
	}

	/**
	 * Builds the header row from five localized labels, one for each body column, all with the
	 * same decoded alignment and header class.
	 */
	private final Element buildHeader()
	{
		String flag = FlowFlag.get();
		final String[] headers = {
			this.bundle.getString((decodeString((-9805),
				(24503)))),
			this.bundle.getString((decodeString((-9811),
				(-21167)))),
			this.bundle.getString((decodeString((-9820),
				(-5736)))),
			this.bundle.getString((decodeString((-9796),
				(-17859)))),
			this.bundle.getString((decodeString((-9813),
				(-16580))))};

		TR thr = new TR();

		for (String header : headers) {
			thr.addElement(new HtmlCell(
				header)
				.setAlign(
					(decodeString(
						(-9795),
						(4178))))
				.setClass(
					(decodeString(
						(-9815),
						(-26376)))));

			if (flag == null) {
				break;
			}
		}
		return thr;
	}

	/**
	 * Formats the course title together with its id through the context's title-and-id format,
	 * wraps the result in a Div and returns it as an HTML string for use in a cell or a link.
	 */
	private final String renderTitle(final CourseItem columnManager)
	{
		return new Div().addElement(
			this.context
				.getTitleAndIdFormat()
				.format(
					new AttributeValue(
						columnManager.title,
						columnManager.id)))
			.toString();
	}

	/**
	 * Decides whether a row starts a new group run. Root-mode groups and groups that are already
	 * their own parent never do. Otherwise the row is new when no root-mode course is held or the
	 * held course's group key differs. The second argument is render's held root-mode course, not
	 * the previous row.
	 */
	private final boolean isNewGroup(final CourseItem newCourse,
		final CourseItem previousCourse)
	{
		try {
			if (Module.ROOT
				.equals(newCourse.mode))
			{
				return false;
			}
			if ((newCourse.key)
				.equals(newCourse.getParentKey()))
			{
				return false;
			}
			if ((previousCourse == null)
				|| (((previousCourse.groupKey)
					.equals(newCourse.groupKey)) == false))
			{
				return true;
			}

			return false;
		} catch (AppException gerr) {

			throw wrap(gerr);
		}
	}

	/**
	 * Pending covers NOT_STARTED, IN_PROCESS and COMPLETED_SELF_ASSERTED, plus any status
	 * CourseStatus.isOpen accepts; the catch only rethrows through wrap.
	 */
	private static final boolean isPending(CourseItem columnManager)
	{
		CourseStatus courseStatus = columnManager.getStatus();
		try {
			if (courseStatus == CourseStatus.NOT_STARTED) {
				return true;
			}
			if (courseStatus == CourseStatus.IN_PROCESS) {
				return true;
			}
			if (courseStatus == CourseStatus.COMPLETED_SELF_ASSERTED) {
				return true;
			}
			return CourseStatus.isOpen(courseStatus);
		} catch (AppException gerr) {

			throw wrap(gerr);
		}
	}

	/**
	 * Returns false only when the group is not its own parent and its parent key matches the
	 * previous row's. Example: parent keys P then P give false, P then Q give true, and a group
	 * that is its own parent always gives true.
	 */
	private final boolean isDifferentFrom(CourseItem newCourse,
		String previousGroupFolder)
	{
		try {
			if (!newCourse.key
				.equals(newCourse.getParentKey())
				&& previousGroupFolder.equals(newCourse.getParentKey()))
			{
				return false;
			}
			return true;
		} catch (AppException gerr) {

			throw wrap(gerr);
		}
	}

	/**
	 * Returns the given exception as it is, so callers can write throw wrap(e) to rethrow it
	 * unchanged.
	 */
	private static AppException wrap(final AppException ex)
	{
		return ex;
	}

	/**
	 * Returns the decoded literal for one slot, decoding it on first use and caching it. key
	 * selects the slot and id supplies the two starting XOR keys, so each call site passes a fixed
	 * pair.
	 */
	private static String decodeString(int key, int id)
	{
		// Example: -9821 has low 16 bits 0xD9A3, and XOR with 0xD9A6 leaves 5, so slot 5. The 31
		// keys used in this class map to distinct slots 0 through 30.
		final int index = (key ^ 0xFFFFD9A6) & 0x0000FFFF;
		if (decodedCache[index] == null) {
			char[] buf = encodedStrings[index].toCharArray();
			int seed = 0;
			// The low byte of the stored first character picks a seed from a fixed 256-way table;
			// 255 falls to the default.
			switch (((int) buf[0] & 255)) {
				case 0:
					seed = 76;
					break;
				case 1:
					seed = 166;
					break;
				case 2:
					seed = 12;
					break;
				case 3:
					seed = 35;
					break;
				case 4:
					seed = 50;
					break;
				case 5:
					seed = 3;
					break;
				case 6:
					seed = 157;
					break;
				case 7:
					seed = 162;
					break;
				case 8:
					seed = 14;
					break;
				case 9:
					seed = 177;
					break;
				case 10:
					seed = 66;
					break;
				case 11:
					seed = 2;
					break;
				case 12:
					seed = 87;
					break;
				case 13:
					seed = 141;
					break;
				case 14:
					seed = 180;
					break;
				case 15:
					seed = 137;
					break;
				case 16:
					seed = 229;
					break;
				case 17:
					seed = 109;
					break;
				case 18:
					seed = 254;
					break;
				case 19:
					seed = 246;
					break;
				case 20:
					seed = 222;
					break;
				case 21:
					seed = 31;
					break;
				case 22:
					seed = 92;
					break;
				case 23:
					seed = 163;
					break;
				case 24:
					seed = 117;
					break;
				case 25:
					seed = 111;
					break;
				case 26:
					seed = 103;
					break;
				case 27:
					seed = 1;
					break;
				case 28:
					seed = 143;
					break;
				case 29:
					seed = 30;
					break;
				case 30:
					seed = 173;
					break;
				case 31:
					seed = 238;
					break;
				case 32:
					seed = 71;
					break;
				case 33:
					seed = 139;
					break;
				case 34:
					seed = 4;
					break;
				case 35:
					seed = 10;
					break;
				case 36:
					seed = 219;
					break;
				case 37:
					seed = 63;
					break;
				case 38:
					seed = 118;
					break;
				case 39:
					seed = 52;
					break;
				case 40:
					seed = 40;
					break;
				case 41:
					seed = 202;
					break;
				case 42:
					seed = 182;
					break;
				case 43:
					seed = 105;
					break;
				case 44:
					seed = 16;
					break;
				case 45:
					seed = 212;
					break;
				case 46:
					seed = 13;
					break;
				case 47:
					seed = 245;
					break;
				case 48:
					seed = 154;
					break;
				case 49:
					seed = 161;
					break;
				case 50:
					seed = 203;
					break;
				case 51:
					seed = 234;
					break;
				case 52:
					seed = 49;
					break;
				case 53:
					seed = 195;
					break;
				case 54:
					seed = 134;
					break;
				case 55:
					seed = 146;
					break;
				case 56:
					seed = 43;
					break;
				case 57:
					seed = 0;
					break;
				case 58:
					seed = 53;
					break;
				case 59:
					seed = 126;
					break;
				case 60:
					seed = 82;
					break;
				case 61:
					seed = 34;
					break;
				case 62:
					seed = 152;
					break;
				case 63:
					seed = 221;
					break;
				case 64:
					seed = 207;
					break;
				case 65:
					seed = 158;
					break;
				case 66:
					seed = 235;
					break;
				case 67:
					seed = 216;
					break;
				case 68:
					seed = 115;
					break;
				case 69:
					seed = 153;
					break;
				case 70:
					seed = 15;
					break;
				case 71:
					seed = 188;
					break;
				case 72:
					seed = 54;
					break;
				case 73:
					seed = 27;
					break;
				case 74:
					seed = 6;
					break;
				case 75:
					seed = 7;
					break;
				case 76:
					seed = 32;
					break;
				case 77:
					seed = 125;
					break;
				case 78:
					seed = 209;
					break;
				case 79:
					seed = 58;
					break;
				case 80:
					seed = 41;
					break;
				case 81:
					seed = 223;
					break;
				case 82:
					seed = 190;
					break;
				case 83:
					seed = 142;
					break;
				case 84:
					seed = 218;
					break;
				case 85:
					seed = 225;
					break;
				case 86:
					seed = 227;
					break;
				case 87:
					seed = 22;
					break;
				case 88:
					seed = 210;
					break;
				case 89:
					seed = 36;
					break;
				case 90:
					seed = 96;
					break;
				case 91:
					seed = 84;
					break;
				case 92:
					seed = 204;
					break;
				case 93:
					seed = 108;
					break;
				case 94:
					seed = 194;
					break;
				case 95:
					seed = 17;
					break;
				case 96:
					seed = 89;
					break;
				case 97:
					seed = 255;
					break;
				case 98:
					seed = 47;
					break;
				case 99:
					seed = 65;
					break;
				case 100:
					seed = 239;
					break;
				case 101:
					seed = 250;
					break;
				case 102:
					seed = 98;
					break;
				case 103:
					seed = 135;
					break;
				case 104:
					seed = 95;
					break;
				case 105:
					seed = 67;
					break;
				case 106:
					seed = 240;
					break;
				case 107:
					seed = 129;
					break;
				case 108:
					seed = 72;
					break;
				case 109:
					seed = 150;
					break;
				case 110:
					seed = 253;
					break;
				case 111:
					seed = 8;
					break;
				case 112:
					seed = 9;
					break;
				case 113:
					seed = 29;
					break;
				case 114:
					seed = 20;
					break;
				case 115:
					seed = 242;
					break;
				case 116:
					seed = 226;
					break;
				case 117:
					seed = 75;
					break;
				case 118:
					seed = 193;
					break;
				case 119:
					seed = 19;
					break;
				case 120:
					seed = 187;
					break;
				case 121:
					seed = 251;
					break;
				case 122:
					seed = 37;
					break;
				case 123:
					seed = 11;
					break;
				case 124:
					seed = 200;
					break;
				case 125:
					seed = 24;
					break;
				case 126:
					seed = 18;
					break;
				case 127:
					seed = 85;
					break;
				case 128:
					seed = 175;
					break;
				case 129:
					seed = 183;
					break;
				case 130:
					seed = 133;
					break;
				case 131:
					seed = 164;
					break;
				case 132:
					seed = 169;
					break;
				case 133:
					seed = 44;
					break;
				case 134:
					seed = 248;
					break;
				case 135:
					seed = 74;
					break;
				case 136:
					seed = 56;
					break;
				case 137:
					seed = 39;
					break;
				case 138:
					seed = 5;
					break;
				case 139:
					seed = 77;
					break;
				case 140:
					seed = 171;
					break;
				case 141:
					seed = 88;
					break;
				case 142:
					seed = 113;
					break;
				case 143:
					seed = 106;
					break;
				case 144:
					seed = 252;
					break;
				case 145:
					seed = 28;
					break;
				case 146:
					seed = 114;
					break;
				case 147:
					seed = 199;
					break;
				case 148:
					seed = 214;
					break;
				case 149:
					seed = 79;
					break;
				case 150:
					seed = 124;
					break;
				case 151:
					seed = 80;
					break;
				case 152:
					seed = 123;
					break;
				case 153:
					seed = 51;
					break;
				case 154:
					seed = 217;
					break;
				case 155:
					seed = 132;
					break;
				case 156:
					seed = 26;
					break;
				case 157:
					seed = 38;
					break;
				case 158:
					seed = 59;
					break;
				case 159:
					seed = 168;
					break;
				case 160:
					seed = 57;
					break;
				case 161:
					seed = 69;
					break;
				case 162:
					seed = 151;
					break;
				case 163:
					seed = 112;
					break;
				case 164:
					seed = 120;
					break;
				case 165:
					seed = 116;
					break;
				case 166:
					seed = 184;
					break;
				case 167:
					seed = 104;
					break;
				case 168:
					seed = 25;
					break;
				case 169:
					seed = 119;
					break;
				case 170:
					seed = 64;
					break;
				case 171:
					seed = 230;
					break;
				case 172:
					seed = 178;
					break;
				case 173:
					seed = 232;
					break;
				case 174:
					seed = 236;
					break;
				case 175:
					seed = 244;
					break;
				case 176:
					seed = 62;
					break;
				case 177:
					seed = 201;
					break;
				case 178:
					seed = 249;
					break;
				case 179:
					seed = 99;
					break;
				case 180:
					seed = 86;
					break;
				case 181:
					seed = 46;
					break;
				case 182:
					seed = 197;
					break;
				case 183:
					seed = 237;
					break;
				case 184:
					seed = 147;
					break;
				case 185:
					seed = 174;
					break;
				case 186:
					seed = 231;
					break;
				case 187:
					seed = 70;
					break;
				case 188:
					seed = 68;
					break;
				case 189:
					seed = 208;
					break;
				case 190:
					seed = 33;
					break;
				case 191:
					seed = 136;
					break;
				case 192:
					seed = 247;
					break;
				case 193:
					seed = 172;
					break;
				case 194:
					seed = 131;
					break;
				case 195:
					seed = 48;
					break;
				case 196:
					seed = 144;
					break;
				case 197:
					seed = 140;
					break;
				case 198:
					seed = 73;
					break;
				case 199:
					seed = 23;
					break;
				case 200:
					seed = 233;
					break;
				case 201:
					seed = 83;
					break;
				case 202:
					seed = 170;
					break;
				case 203:
					seed = 176;
					break;
				case 204:
					seed = 189;
					break;
				case 205:
					seed = 198;
					break;
				case 206:
					seed = 220;
					break;
				case 207:
					seed = 60;
					break;
				case 208:
					seed = 224;
					break;
				case 209:
					seed = 243;
					break;
				case 210:
					seed = 55;
					break;
				case 211:
					seed = 102;
					break;
				case 212:
					seed = 61;
					break;
				case 213:
					seed = 122;
					break;
				case 214:
					seed = 128;
					break;
				case 215:
					seed = 186;
					break;
				case 216:
					seed = 110;
					break;
				case 217:
					seed = 191;
					break;
				case 218:
					seed = 81;
					break;
				case 219:
					seed = 101;
					break;
				case 220:
					seed = 215;
					break;
				case 221:
					seed = 181;
					break;
				case 222:
					seed = 165;
					break;
				case 223:
					seed = 155;
					break;
				case 224:
					seed = 130;
					break;
				case 225:
					seed = 107;
					break;
				case 226:
					seed = 145;
					break;
				case 227:
					seed = 148;
					break;
				case 228:
					seed = 185;
					break;
				case 229:
					seed = 42;
					break;
				case 230:
					seed = 241;
					break;
				case 231:
					seed = 228;
					break;
				case 232:
					seed = 211;
					break;
				case 233:
					seed = 156;
					break;
				case 234:
					seed = 91;
					break;
				case 235:
					seed = 78;
					break;
				case 236:
					seed = 167;
					break;
				case 237:
					seed = 205;
					break;
				case 238:
					seed = 45;
					break;
				case 239:
					seed = 21;
					break;
				case 240:
					seed = 160;
					break;
				case 241:
					seed = 149;
					break;
				case 242:
					seed = 127;
					break;
				case 243:
					seed = 179;
					break;
				case 244:
					seed = 93;
					break;
				case 245:
					seed = 213;
					break;
				case 246:
					seed = 159;
					break;
				case 247:
					seed = 94;
					break;
				case 248:
					seed = 121;
					break;
				case 249:
					seed = 138;
					break;
				case 250:
					seed = 196;
					break;
				case 251:
					seed = 97;
					break;
				case 252:
					seed = 192;
					break;
				case 253:
					seed = 206;
					break;
				case 254:
					seed = 90;
					break;
				default:
					seed = 100;
					break;
			}

			// Each starting key subtracts the seed from one byte of id and wraps into 0..255.
			// Example: id 29160 is 0x71E8; with a seed of 240, the even key is 232 - 240 + 256 =
			// 248 and the odd key is 113 - 240 + 256 = 129.
			int evenKey
				= (id & 0x000000FF)
				- seed;
			if (evenKey < 0)
				evenKey += 256;
			int oddKey
				= ((id & 0x0000FFFF) >>> 8)
				- seed;
			if (oddKey < 0)
				oddKey += 256;
			int pos = 0;
			// Even and odd positions use separate rolling keys. After each character is decoded,
			// its key is rotated right by three bits within one byte and XORed with the decoded
			// character, so each output depends on all earlier characters of the same parity.
			while (pos < buf.length) {
				if (pos % 2 == 0) {

					buf[pos] = (char) (buf[pos] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5)
						^ buf[pos])
						& 0xFF;
				} else {

					buf[pos] = (char) (buf[pos] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5)
						^ buf[pos])
						& 0xFF;
				}
				++pos;
			}
			// Interned and cached, so later calls for this slot return the same instance without
			// decoding again.
			decodedCache[index] = new String(buf).intern();
		}
		return decodedCache[index];
	}

}
