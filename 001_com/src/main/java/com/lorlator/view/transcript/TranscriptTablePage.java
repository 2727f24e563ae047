/*
 * Renders a transcript page as an HTML element tree: a table with one row per course-item progress
 * record and twelve month columns, plus a legend and navigation header, a filter form, a toolbar,
 * an empty details box, a mail-merge dialog and a profile box. The constructor stores the request
 * and records and builds the header panel and dialog; initialize, decorate and formatBody follow
 * the BasePage lifecycle, and formatBody and renderElement both go through buildBody.
 * addTableHeader fills the per-instance monthBoundaries array, which the body code and every month
 * test read, so the header must be built before the body. itemsByCode must be set before
 * rendering. The static builders for the details panel and status text take all their inputs as
 * parameters and do not touch instance state.
 */
package com.lorlator.view.transcript;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.JQuery;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Pair;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.Validate;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;
import com.lorlator.appl.Attachment;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.equivalence.EnrollmentResolver;
import com.lorlator.appl.equivalence.Row2;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.progress.model.CompletionFilter;
import com.lorlator.appl.progress.CourseItemProgress;
import com.lorlator.appl.progress.model.CourseMode;
import com.lorlator.appl.progress.Outcome;
import com.lorlator.appl.progress.ProgressBuilder;
import com.lorlator.appl.progress.ProgressEntry;
import com.lorlator.appl.progress.model.ProgressRequest;
import com.lorlator.appl.review.ReviewAccessChecker;
import com.lorlator.appl.transcript.Assignment;
import com.lorlator.appl.transcript.EvaluatedRecord;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.User;
import com.lorlator.content.ContentSink;
import com.lorlator.format.ProgressText;
import com.lorlator.html.HtmlHelper;
import com.lorlator.tx.mail.MailConfiguration;
import com.lorlator.util.FormFields;
import com.lorlator.util.ProgressContext;
import com.lorlator.view.component.ViewToggle;
import com.lorlator.view.component.filter.FilterPanel;
import com.lorlator.view.component.icon.ComponentType;
import com.lorlator.view.component.select.SelectItem;
import com.lorlator.view.component.select.SelectList;
import com.lorlator.view.component.select.SelectOption;
import com.lorlator.view.ag.assignment.PageComponent;
import com.lorlator.view.ag.assignment.PageContext;
import com.lorlator.view.mail.DisplayMode;
import com.lorlator.view.mail.MailMergeDialog;
import com.lorlator.view.progress.ProgressRowRenderer;
import com.lorlator.view.util.ElementRenderer;
import com.lorlator.view.util.ViewUrlHelper;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.GenericElement;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.DD;
import org.apache.ecs.html.DL;
import org.apache.ecs.html.DT;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.H4;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.UL;

public class TranscriptTablePage
			extends BasePage
			implements PageComponent
{
	/**
	 * Limits year navigation around the year of context.getToday(). The header arrows keep the
	 * shown year within YEAR_SPAN - 1 of it; for a current year of 2024 that is 2021 to 2027. Row
	 * links to off-screen dates need a year strictly within YEAR_SPAN of it.
	 */
	private static final int YEAR_SPAN = 4;
	private static final int FIRST_MONTH = Calendar.JANUARY;
	/**
	 * Calendar.DECEMBER is 11, so loops written as i <= LAST_MONTH run over exactly twelve month
	 * columns, indexes 0 to 11.
	 */
	private static final int LAST_MONTH = Calendar.DECEMBER;
	private static final String fallbackTitle;
	/**
	 * SimpleDateFormat pattern for the month column labels. It is assigned in the static
	 * initializer after the string table exists, because decodeString reads that table.
	 */
	private static final String monthPattern;

	/**
	 * Entry i is the start of month column i and entry i + 1 is its exclusive end, so the
	 * thirteenth entry closes the last column. addTableHeader fills it; until then every entry is
	 * null and isInMonth, isInRange, cellClass and hasOverride would throw NullPointerException.
	 */
	private Timestamp[] monthBoundaries = new Timestamp[13];
	/**
	 * Built in the constructor from the learner key. decorate adds its scripts and buildBody
	 * renders it into the profile box.
	 */
	private ElementRenderer headerPanel;
	/**
	 * Request state read by most instance methods. buildTable and the table helpers also take a
	 * context parameter, but cellClass, getDeadline, buildStudentCell and buildMonthLink always
	 * read this field.
	 */
	private ProgressRequest context;
	/**
	 * One table row is produced per element, in list order.
	 */
	private List<CourseItemProgress> records;
	/**
	 * Built in the constructor. initialize, decorate and buildBody check it for null before use,
	 * and buildHeaderForm is only reached under that check.
	 */
	private MailMergeDialog dialog;
	/**
	 * Evaluated records keyed by learning id. buildStudentCell calls get on this map without a
	 * null check, so the map has to be supplied before the table is built.
	 */
	private Map<String, List<EvaluatedRecord>> itemsByCode;

	/**
	 * Keeps the request and records, then builds the two helpers that need request data.
	 * context.getMailConfiguration() has to return a configuration, because its sender, subject
	 * and message are read straight away.
	 */
	public TranscriptTablePage(ProgressRequest context, List<CourseItemProgress> records)
	{
		this.context = context;
		this.records = records;
		headerPanel = new ElementRenderer(context.getLearnerKey(), decodeString(6551, -6184),
				String.valueOf(decodeString(6515, 1408)), decodeString(6446, 19287));
		MailConfiguration mailServer = context.getMailConfiguration();
		// The dialog takes its sender, subject and message text from the mail configuration and
		// its language from the session. withDisplayMode(DISPLAY) makes it render as a dialog.
		dialog = new MailMergeDialog(mailServer, mailServer.getSender(), mailServer.getSubject(), null,
					mailServer.getMessage(), null, context.getSession().getLanguageId(), "", context.getMailContext(), false, "")
				.withDisplayMode(DisplayMode.DIALOG);
	}

	/**
	 * Fluent setter, so the map can be supplied in the same expression as the constructor. It must
	 * be called before buildBody or buildTable runs.
	 */
	public TranscriptTablePage itemsByCode(Map<String, List<EvaluatedRecord>> itemsByCode)
	{
		this.itemsByCode = itemsByCode;
		return this;
	}

	@Override
	protected boolean isHeadingEnabled()
	{
		return true;
	}
	
	/**
	 * The superclass is initialized first. The dialog is then initialized with the same view
	 * context, and its CSS files are merged into this page's list through appendCssFileNames.
	 */
	@Override
	public void initialize(ViewContext pageBuffer)
	{
		super.initialize(pageBuffer);
		if (dialog != null)
		{
			dialog.initialize(pageBuffer);
			appendCssFileNames(dialog.getCssFileNames());
		}
	}
	
	/**
	 * The header panel scripts are added to the original chain before anything else. The
	 * superclass receives the chain returned by jMessage(pageBuffer).dialog(), while the dialog
	 * decorates the original html object.
	 */
	@Override
	public void decorate(JQuery html, ViewContext pageBuffer)
	{
		headerPanel.addScripts(html);
		super.decorate(html.jMessage(pageBuffer).dialog(), pageBuffer);
		if (dialog != null)
		{
			dialog.decorate(html, pageBuffer);
		}
	}
	
	/**
	 * Adds four script files in a fixed order; each call appends, so earlier entries in the list
	 * are kept.
	 */
	@Override
	public void appendJavaScriptFileNames(List<String> fileNames)
	{
		fileNames.add(decodeString(6492, 20976));
		fileNames.add(decodeString(6474, -10908));
		fileNames.add(decodeString(6445, 24613));
		fileNames.add(decodeString(6423, -25155));
	}

	/**
	 * The superclass header is written first, so content added by appendHeaderContent follows it.
	 */
	@Override
	protected void formatHTMLHeader(ViewContext pageBuffer)
	{
		super.formatHTMLHeader(pageBuffer);
		appendHeaderContent(pageBuffer);
	}
	
	/**
	 * The title is a localized resource string looked up by a constant key.
	 */
	@Override
	protected String getTitle(ViewContext pageBuffer)
	{
		return pageBuffer.getResourceString(decodeString(6467, -24176));
	}
	
	/**
	 * Writes the same localized title as getTitle directly into the page buffer, with no element
	 * wrapper.
	 */
	@Override
	protected void formatHeading(ViewContext pageBuffer)
	{
		pageBuffer.getPageBuffer().append(getTitle(pageBuffer));
	}
	
	/**
	 * Builds one legend entry: a list item that holds an empty span styled by iconClass, followed
	 * by the localized text, with itemClass on the item itself.
	 */
	private Element makeListItem(String itemClass, String iconClass, String textKey, ViewContext viewPage)
	{
		return new LI(new Span().setClass(iconClass))
			.addElement(viewPage.getResourceString(textKey)).setClass(itemClass);
	}
	
	/**
	 * Builds the full element tree and appends its serialized HTML to the page buffer in one step.
	 */
	@Override
	protected void formatBody(ViewContext pageBuffer)
	{
		Element body = buildBody(pageBuffer);
		pageBuffer.getPageBuffer().append(body.toString());
	}
	
	/**
	 * Builds two groups. The first holds an icon label. The second holds a button with a fixed
	 * client script, an optional mail button, a view toggle and the completion-filter select,
	 * which is preselected with the request's current filter.
	 */
	private Element buildToolbar(ResourceBundle resources, boolean showMailButton)
	{
		Div toolbar = new Div();
		Span container = new Span();
		container.addElement(HtmlUtil.iconLabel(
					decodeString(6433, -29045), "",
					resources.getString(decodeString(6512, -20640))));
		toolbar.addElement(container.setClass(decodeString(6429, -27251)));
		container = new Span();
		Button button = new Button();
		button.setClass(decodeString(6558, -13618));
		button.addElement(new Span().setClass(decodeString(6488, -28462)));
		button.addElement(resources.getString(decodeString(6550, 12397)));
		button.setOnClick(decodeString(6426, -3072));
		container.addElement(button);
		// buildBody passes true here only when mail is not disabled in the configuration. The
		// button gets an id and a CSS class but no onclick handler in this method.
		if (showMailButton)
		{
			Button mailButton = new Button();
			mailButton.addElement(ComponentType.ENVELOPE_ALT.toElement());
			mailButton.addElement(resources.getString(decodeString(6439, 1929)));
			mailButton.setID(decodeString(6476, -23723));
			mailButton.setClass(decodeString(6558, -13618));
			container.addElement(mailButton);
		}
		container.addElement(new ViewToggle(
				resources.getString(decodeString(6482, -26336)), decodeString(6521, -4800)).generate());
		container.addElement(buildStatusSelector(
				resources, context.getCompletionFilter().name()).generate());
		toolbar.addElement(container.setClass(decodeString(6436, -30270)));
		return toolbar.setClass(decodeString(6464, -30169));
	}
	
	/**
	 * Creates one option per CompletionFilter constant, in declaration order. Each label comes
	 * from the constant's label key and each value is the constant's name. Only an option whose
	 * value equals filterValue is selected; if none matches, no option is selected.
	 */
	private SelectList buildStatusSelector(
					ResourceBundle resources, String filterValue)
	{
		List<SelectItem> options = new ArrayList<SelectItem>();
		for (CompletionFilter filter : CompletionFilter.values())
		{
			SelectOption option = new SelectOption(
			            resources.getString(filter.getLabelKey()),
			            filter.name());
			options.add(option);
			if (option.getValue().equals(filterValue))
			{
				option.setSelected(true);
			}
		}
		SelectList filter = new SelectList(
				options.toArray(new SelectOption[options.size()]));
		// Uses the same field name as the hidden completion-filter field added in
		// buildGradeEditor, so both carry the filter under one parameter name.
		filter.setName(decodeString(6549, -15020));
		filter.setId(decodeString(6403, -25808));
		return filter;
	}
	
	/**
	 * Writes two header rows. The first has a label cell spanning both rows, worded for team or
	 * single-learner view, and a navigation cell spanning all twelve columns. The second has one
	 * labelled cell per month and fills monthBoundaries.
	 */
	private void addTableHeader(
			ProgressRequest context, Table table, ResourceBundle resources)
	{
		THead header = new THead();
		TR titleRow = new TR();
		titleRow.addElement(new TH(resources.getString(
					context.isTeamView() ? decodeString(6544, -29337) : decodeString(6478, -25817)))
				.setRowSpan(2).setClass(decodeString(6442, -13563)));
		// today fixes the year the navigation limits are based on. The display start sets the year
		// being shown and the first month column.
		Calendar earliest = context.getToday();
		int startYear = earliest.get(Calendar.YEAR);
		Calendar calendar = context.getDisplayStart();
		int year = calendar.get(Calendar.YEAR);
		int firstMonth = calendar.get(Calendar.MONTH);
		Button previousButton = new Button()
			.addElement(new Span().setClass(decodeString(6413, -8510)));
		Button forwardButton = new Button()
			.addElement(new Span().setClass(decodeString(6490, 14670)));
		// Worked example, with a current year of 2024: showing 2022 enables the back arrow (2022 >
		// 2021), which loads 2021; showing 2021 disables it. The forward arrow is handled the same
		// way, up to 2027. Both arrows keep the current first month.
		if (year > startYear - (YEAR_SPAN - 1))
		{
			previousButton.setOnClick(
					context.getLoadScript(year - 1, firstMonth, true));
		}
		else
		{
			previousButton.setDisabled(true);
		}
		if (year < startYear + (YEAR_SPAN - 1))
		{
			forwardButton.setOnClick(context.getLoadScript(year + 1, firstMonth, true));
		}
		else
		{
			forwardButton.setDisabled(true);
		}
		String yearRepresentation = Integer.toString(year);
		// When the window does not start in January, its twelve columns cross into the next year.
		// A window from July 2024 is therefore labelled "2024/2025".
		if (firstMonth != Calendar.JANUARY)
		{
			yearRepresentation += '/' + Integer.toString(year + 1);
		}
		titleRow.addElement(new TH()
				.addElement(previousButton.setClass(decodeString(6428, -28851)))
				.addElement(MessageFormat.format(resources.getString(decodeString(6434, -6112)), yearRepresentation))
				.addElement(forwardButton.setClass(decodeString(6436, -30270)))
				.setColSpan(12).setClass(decodeString(6539, -10031)));
		// The formatter uses the bundle's locale and the same calendar the loop advances, so
		// labels follow that calendar's time zone.
		SimpleDateFormat monthFormat = new SimpleDateFormat(monthPattern, resources.getLocale());
		monthFormat.setCalendar(calendar);
		StringBuilder classValue = new StringBuilder(decodeString(6452, -24056));
		TR monthRow = new TR();
		// Each column can be marked as January, as lying outside today's year, or as today's month
		// in today's year; the latter two exclude each other. The loop records the column start in
		// monthBoundaries, writes start and end attributes, then moves the calendar forward one
		// month.
		for (int i = 0; i <= LAST_MONTH; ++i)
		{
			boolean inStartMonth = false;
			int month = calendar.get(Calendar.MONTH);
			// keep only the common prefix of the class list
			classValue.setLength(5);
			if (month == Calendar.JANUARY)
			{
				classValue.append(decodeString(6489, -3161));
			}
			if (calendar.get(Calendar.YEAR) != startYear)
			{
				classValue.append(decodeString(6407, 1317));
			}
			else if (month == earliest.get(Calendar.MONTH))
			{
				classValue.append(decodeString(6438, -27127));
				inStartMonth = true;
			}
			// The label is formatted before the calendar is advanced, so it names the month that
			// starts this column.
			TH monthHeader = new TH(monthFormat.format(calendar.getTime()));
			monthRow.addElement(monthHeader.setClass(classValue.toString()));
			monthBoundaries[i] = new Timestamp(calendar.getTimeInMillis());
			// For today's month the start attribute is today's instant, not the start of the
			// column. A partly elapsed current month therefore reports only from today onward.
			monthHeader.addAttribute(decodeString(6554, 2123), Long.valueOf(
					inStartMonth ? earliest.getTimeInMillis() : calendar.getTimeInMillis()));
			// Advancing here makes the end attribute of this column equal the start of the next
			// one, so the columns share edges with no gap.
			calendar.add(Calendar.MONTH, 1);
			monthHeader.addAttribute(decodeString(6506, 25076), Long.valueOf(
					calendar.getTimeInMillis()));
		}
		// After twelve advances the calendar sits one month past the last column start. This
		// closes the window: a window from March 2024 ends at the same point in March 2025.
		monthBoundaries[12] = new Timestamp(calendar.getTimeInMillis());
		header.addElement(titleRow).addElement(monthRow);
		table.addElement(header);
	}

	/**
	 * Builds one row per record: a student cell, then twelve timeline cells. Each timeline cell
	 * gets a class from cellClass, marker spans for override, status, note, deadline and
	 * completion, and, at the two edges, links that move the window to dates outside it.
	 */
	private void addTableBody(ProgressRequest context, Table table,
			ResourceBundle resources, ViewContext buffer,
			List<CourseItemProgress> records)
	{
		// The deadline is the same for every row, so it is computed once before the loop.
		Course2 enrollmentRules = context.getCourse();
		Timestamp deadline = getDeadline(enrollmentRules);
		boolean dialogMode = context.isResettable();
		ReviewAccessChecker accessChecker = new ReviewAccessChecker(
				context.getDataSource(), context.getSession(), context.getSite(), context.getEnvironment());
		TBody body = new TBody();
		for (CourseItemProgress record : records)
		{
			// The date used for a record is its effective date, replaced by the deadline when it
			// is null or after the deadline. For an effective date of June 10 and a deadline of
			// May 31, May 31 is used; for a null effective date the deadline is used, even if that
			// is null too.
			Timestamp completionDate = record.getEffectiveDate();
			if (completionDate == null
					|| ((deadline != null)
						&& deadline.before(completionDate)))
			{
				completionDate = deadline;
			}
			TR row = new TR();
			row.addElement(buildStudentCell(buffer, resources, record, accessChecker));
			// This calendar is reused within the row as scratch space for neighbor years and
			// day-of-month values, so each read follows its own setTime call.
			Calendar calendar = context.getToday();
			int startYear = calendar.get(Calendar.YEAR);
			// Cell classes and override checks compare against the environment's current time,
			// while the year limits use context.getToday().
			Timestamp today = context.getEnvironment().getCurrentTime();
			// From six candidate dates of the record, findNeighbors picks the latest one before
			// the window and the earliest one at or after its end. These drive the edge links in
			// the first and last columns.
			Pair<CalendarMarker, CalendarMarker> neighbors =
					findNeighbors(
							monthBoundaries[0], monthBoundaries[12],
							new CalendarMarker(this, record.startTime, true),
							new CalendarMarker(this, record.earliestStart, true),
							new CalendarMarker(this, record.endTime, false),
							new CalendarMarker(this, record.latestEnd, false),
							new CalendarMarker(this, record.getEffectiveDate(), false),
							new CalendarMarker(this, deadline, false));
			for (int monthIndex = 0; monthIndex <= LAST_MONTH; ++monthIndex)
			{
				TD timeline = new TD();
				timeline.addAttribute(
						decodeString(6410, -2001),
						cellClass(record, completionDate, today, monthIndex, dialogMode));
				StringBuilder classValue = new StringBuilder(decodeString(6452, -24056));
				// hasOverride marks months affected by first or last access, as defined there.
				if (hasOverride(record, monthIndex, today))
				{
					classValue.append(decodeString(6496, 16737));
				}
				// getCellStatus and getCellNote each return a class suffix and add a marker span.
				// Start markers take precedence over earliest-start markers, and end markers over
				// latest-end markers.
				String status = getCellStatus(record, monthIndex);
				if (status != null)
				{
					classValue.append(status);
					timeline.addElement(new Span().setClass(decodeString(6418, 19736)));
				}
				String note = getCellNote(record, monthIndex);
				if (note != null)
				{
					classValue.append(note);
					timeline.addElement(new Span().setClass(decodeString(6412, 30406)));
				}
				// Only the first column gets a backward link, and only when the neighbor's year is
				// above the current year minus YEAR_SPAN. For a current year of 2024, a neighbor
				// in 2021 gets a link and one in 2020 does not.
				if ((monthIndex == 0) && (neighbors.getFirst() != null))
				{
					calendar.setTime(neighbors.getFirst().getDate());
					if (calendar.get(Calendar.YEAR) > startYear - YEAR_SPAN)
					{
						timeline.addElement(buildMonthLink(neighbors.getFirst(), calendar,
								decodeString(6514, -26892), decodeString(6463, -13880)));
					}
				}
				// The same rule mirrored for the last column: a link appears when the neighbor's
				// year is below the current year plus YEAR_SPAN.
				if ((monthIndex == LAST_MONTH) && (neighbors.getSecond() != null))
				{
					calendar.setTime(neighbors.getSecond().getDate());
					if (calendar.get(Calendar.YEAR) < startYear + YEAR_SPAN)
					{
						timeline.addElement(buildMonthLink(neighbors.getSecond(), calendar,
								decodeString(6522, 24313), decodeString(6556, -18764)));
					}
				}
				// These two flags stop a second marker span from being added when the registration
				// also falls in this month, and decide whether the completion day is shown with
				// the deadline day.
				boolean registrationMonth = isInMonth(record.getStartBound(), monthIndex);
				boolean completionMonth = isInMonth(record.getEffectiveDate(), monthIndex);
				// The deadline month takes precedence over the completion-only branch below. The
				// day text is the deadline day converted with the course duration and time zone,
				// or both days when completion falls in the same month on a different day.
				if (isInMonth(deadline, monthIndex))
				{
					classValue.append(decodeString(6513, -28769));
					if (! registrationMonth)
					{
						timeline.addElement(new Span().setClass(decodeString(6412, 30406)));
					}
					calendar.setTime(CourseItem.toLocalDate(
							deadline, enrollmentRules.getDuration(), enrollmentRules.getTimeZone()));
					int endDay = calendar.get(Calendar.DATE);
					String endDayString = Integer.toString(endDay);
					if (completionMonth)
					{
						calendar.setTime(record.getResolvedDate());
						int completeDay = calendar.get(Calendar.DATE);
						if (endDay != completeDay)
						{
							// Reference equality is true only when the row's date was replaced by
							// the deadline, meaning the effective date came after it, so the
							// deadline day is written first. Otherwise the earlier completion day
							// comes first. With a deadline on the 10th, completion on the 20th
							// gives 10 then 20, and completion on the 5th gives 5 then 10.
							endDayString = (deadline == completionDate)
									? endDay + decodeString(6421, -548) + completeDay
									: completeDay + decodeString(6421, -548) + endDay;
						}
					}
					String endDateText = MessageFormat.format(resources.getString(
							decodeString(6494, -10144)), endDayString);
					timeline.addElement(new Span(endDateText).setClass(decodeString(6420, 5711)));
				}
				else if (completionMonth)
				{
					classValue.append(decodeString(6513, -28769));
					if (! registrationMonth)
					{
						timeline.addElement(new Span().setClass(decodeString(6412, 30406)));
					}
					calendar.setTime(record.getResolvedDate());
					String completionText =
							MessageFormat.format(resources.getString(decodeString(6494, -10144)),
							Integer.valueOf(calendar.get(Calendar.DATE)));
					timeline.addElement(new Span(completionText).setClass(decodeString(6420, 5711)));
				}
				// The class is set after all the appends so the cell carries every suffix gathered
				// above.
				row.addElement(timeline.setClass(classValue.toString()));
			}
			body.addElement(row);
		}
		table.addElement(body);
	}

	/**
	 * Decides a timeline cell's state class. A cell is blank when the record is not required
	 * outside team view, or when first access comes after this column, the record is not completed
	 * by then and is not exempt. Otherwise complete records whose end bound is missing or falls
	 * before the column end get the first class, exempt, completed or hidden records the second,
	 * and the rest the third.
	 */
	private String cellClass(
					CourseItemProgress record,
					Timestamp completionDate,
					Timestamp today,
					int monthIndex, boolean dialogMode)
	{
		boolean unassigned = ! record.required && ! context.isTeamView();
		// True when first access is at or after this column's end, meaning the month lies entirely
		// before the record was first accessed.
		boolean notRetired =
				record.getFirstAccess() != null
				&& ! record.getFirstAccess().before(monthBoundaries[monthIndex + 1]);
		// Exemption counts only for required records and only when the request is not resettable.
		boolean substitute =
				record.required
				&& ! dialogMode
				&& CourseStatus.isExempt(record.activityStatus);
		// A missing end bound counts as passed, so complete records without one always take the
		// first class.
		boolean expiryPassed =
				record.getEndBound() == null
				|| record.getEndBound().before(monthBoundaries[monthIndex + 1]);
		boolean completed = isInRange(completionDate, today, monthIndex);
		if (unassigned || (notRetired && ! completed && ! substitute))
		{
			return "";
		}
		if (record.isComplete() && expiryPassed)
		{
			return decodeString(6450, 19559);
		}
		if (substitute || completed || record.hidden)
		{
			return decodeString(6559, -30249);
		}
		return decodeString(6510, 1686);
	}
	
	/**
	 * Reports whether first lies before the reference point of this column. That point is maximum
	 * (today) when maximum falls inside the column, and otherwise the column start. A null first
	 * gives false.
	 */
	private boolean isInRange(
			Timestamp first, Timestamp maximum, int monthIndex)
	{
		if (first == null)
		{
			return false;
		}
		Timestamp last;
		boolean lastInMonth = isInMonth(maximum, monthIndex);
		// Worked example: completion on March 15 and today in June. The April column compares
		// against April's start and gives true. The March column compares against March's start
		// and gives false. If today were March 20, the March column would compare against today
		// and give true.
		if (! lastInMonth)
		{
			last = monthBoundaries[monthIndex];
		}
		else
		{
			last = maximum;
		}
		return last.after(first);
	}

	/**
	 * Fills the first cell of a row with the record's rule span, a title link and a status
	 * paragraph. The status wording depends on the review-access check for this record and on
	 * whether any evaluated records exist for its learning id.
	 */
	private TD buildStudentCell(
			ViewContext buffer, ResourceBundle resources,
			CourseItemProgress record, ReviewAccessChecker accessLevel)
	{
		boolean canViewElements = accessLevel.checkAccess(
				context.getUser(), record.learningId, record.code);
		List<EvaluatedRecord> packages =
				itemsByCode.get(record.learningId);
		// A key that is absent and a key that maps to an empty list both count as having no
		// elements.
		boolean hasElements = (packages != null) && (packages.size() > 0);
		GenericElement status = buildStatusElement(
							resources, record.activityStatus,
							record.getEntry(), hasElements,
							canViewElements, false);
		// Outside team view the status is followed by a label saying whether the record is
		// required, joined with the same separator used in the timeline day text.
		if (! context.isTeamView())
		{
			String assigned = resources.getString(record.required
					? decodeString(6424, 17387) : decodeString(6401, 21542));
			if (status == null)
			{
				status = new StringElement(assigned);
			}
			else
			{
				status.setTagText(status.getTagText() + decodeString(6421, -548) + assigned);
			}
		}
		return new TD()
				.addElement(record.rule.createSpan(resources.getLocale(), "", false))
				.addElement(buildTitleLink(buffer, context, record))
				.addElement(HtmlHelper.wrapInParagraph(status).setClass(decodeString(6526, 29529)));
	}

	/**
	 * Link text is the attempt formatted by the view's title-and-id format. With a title, the
	 * click script gets the encrypted title and the request id. Without a title it gets the raw
	 * learning id, code and request id, each pair joined by the same separator string.
	 */
	private static Element buildTitleLink(ViewContext buffer, ProgressRequest context, CourseItemProgress record)
	{
		A course = new A("",
				buffer.getTitleAndIdFormat().format(record.getAttempt()));
		if (record.title != null)
		{
			course.setOnClick(
					decodeString(6475, 26884) + buffer.encryptStringParameter(record.title)
					+ decodeString(6538, 15965) + context.getId() + decodeString(6416, -24745));
		}
		else
		{
		    course.setOnClick(
                    decodeString(6497, -12405)
                    + record.learningId
                    + decodeString(6538, 15965) + record.code
                    + decodeString(6538, 15965) + context.getId() + decodeString(6416, -24745));
		}
		return course;
	}
	
	/**
	 * Builds status text, or an icon label when localizeIcon is true. A null status gives a fixed
	 * localized placeholder. When showSubstitute is set, the text describes substitution instead
	 * of the status. Otherwise it is the status label, replaced when the override is
	 * COMPLETED_BY_SUBSTITUTE, or given a suffix when itemsInPlan is set.
	 */
	public static GenericElement buildStatusElement(
					ResourceBundle resources,
					CourseStatus completionStatus, ProgressEntry override,
					boolean itemsInPlan, boolean showSubstitute,
					boolean localizeIcon)
	{
		if (completionStatus != null)
		{
			if (showSubstitute)
			{
				// canSubstitute chooses between two icon and label pairs. An override of
				// COMPLETED_BY_SUBSTITUTE then forces the substituted label together with the
				// first icon.
				boolean cancelled = CourseStatus.canSubstitute(completionStatus);
				String icon = cancelled ? decodeString(6508, -19989) : decodeString(6427, -10402);
				String substitution = resources.getString(
						cancelled ? decodeString(6499, 15334)
								  : decodeString(6425, -21328));
				if ((override != null)
						&& (override.getStatus() ==
						Outcome.COMPLETED_BY_SUBSTITUTE))
				{
					substitution = resources.getString(decodeString(6527, -12246));
					icon = decodeString(6508, -19989);
				}
				return (GenericElement) (localizeIcon
						? FormFields.createIconLabel(icon,
                            ComponentType.SIGN_BLANK,
                            resources.getString(substitution), null)
                        : new StringElement(substitution));
			}
			// The label is localized with the bundle's locale. The CSS class is appended to a
			// fixed prefix to name the icon when localizeIcon is set.
			String status = completionStatus.getLabel().localize(resources.getLocale());
			String completionName = completionStatus.getCssClass();
			// A substitute completion reuses COMPLETED's CSS class, so it looks like a normal
			// completion. The plan suffix is added only when no such override applies.
			if ((override != null)
					&& override.getStatus()
					== Outcome.COMPLETED_BY_SUBSTITUTE)
			{
				status = resources.getString(decodeString(6527, -12246));
				completionName =
						CourseStatus.COMPLETED.getCssClass();
			}
			else if (itemsInPlan)
			{
				status += ' ' + resources.getString(decodeString(6536, -28718));
			}
			return (GenericElement) (localizeIcon
					? FormFields.createIconLabel(decodeString(6520, 19897) + completionName, ComponentType.SIGN_BLANK,
					        status, null)
					: new StringElement(status));
		}
		return new StringElement(
				resources.getString(decodeString(6414, -10413)));
	}

	/**
	 * Builds the details panel for one learning object. The definition list always shows the
	 * module, and the plan prompt when a plan id is given. A registration adds status, language,
	 * completion date, description, substitutions or plan items, and deadline details. Two or
	 * three hidden forms follow the list.
	 */
	public static Div buildDetailsPanel(
			ProgressRequest context, Course2 deadlineRules,
			Transcript student,
			Transcript registration,
			Enrollment site,
			String learningPlanId,
			LearningObject content,
			Map<String, ProgressEntry> overrides,
			List<Pair<Transcript, Enrollment>> substitutions,
			Map<String, List<EvaluatedRecord>> itemsByCode,
			Course2 course, boolean showLabels)
	{
		ResourceBundle resources = context.getResourceBundle();
		Div panel = new Div();
		// The title is HTML-escaped before being placed in the heading.
		panel.addElement(new H4(StringEscapeUtils.escapeHtml4(content.getTitle())));
		DL details = new DL();
		details.addElement(new DT(resources.getString(
				decodeString(6555, 332)) + ':'));
		details.addElement(new DD()
				.addElement(site.getModule().createSpan(resources.getLocale(), "", true)));
		// A blank or null plan id leaves out the prompt row, and buildPromptCell is never called
		// with it.
		if (! Validate.isBlank(learningPlanId))
		{
			details.addElement(new DT(resources.getString(
					decodeString(6422, -10737)) + ':'));
			details.addElement(new DD().addElement(
					buildPromptCell(context, site, learningPlanId, registration)));
		}
		boolean showCourseDeadline = false;
		if (registration != null)
		{
			// Review access is checked against the site code and plan id. The result decides
			// whether statuses below show substitution wording.
			boolean canViewElements =
					(new ReviewAccessChecker(context.getDataSource(), context.getSession(), context.getSite(),
							context.getEnvironment()))
					.checkAccess(context.getUser(), site.getCode(), learningPlanId);
			// The override is looked up by the student's learning id, but the evaluated records by
			// its program code.
			ProgressEntry gradeOverride = overrides.get(student.getLearningId());
			List<EvaluatedRecord> packages =
					itemsByCode.get(student.getProgramCode());
			boolean hasPlan = packages != null && packages.size() > 0;
			details.addElement(new DT(resources.getString(
					decodeString(6437, -23567)) + ':'));
			details.addElement(new DD().addElement(
                    buildStatusElement(resources,
                    		registration.getCompletionStatus(), gradeOverride, hasPlan, canViewElements, true)));
			String language = LanguageResolver.localize(context.getEnvironment(), resources, content.getLocaleTag());
			details.addElement(new DT(resources.getString(
					decodeString(6524, 17003)) + ':'));
			details.addElement(new DD().addElement(language));
			// The completion date row appears when the override is completed or the status allows
			// substitution, and the registration has an end date.
			if (((gradeOverride != null 
                             && gradeOverride.isCompleted())
                            || CourseStatus.canSubstitute(
                                    registration.getCompletionStatus()))
                    && getCompletionDate(registration) != null)
            {
                Timestamp completionDate = getCompletionDate(registration);
                
                details.addElement(new DT(resources.getString(decodeString(6447, -15313)) + ""));
                details.addElement(new DD().addElement(EKPDate.dateFormat(
                    false, context.getLocale(), Calendar.getInstance()).format(completionDate)));
            }
			details.addElement(new DT(resources.getString(decodeString(6457, -19028)) + ':'));
			details.addElement(new DD().addElement(
					getNameOrDefault(content.getDescription(), resources)));
            // Substitution details and plan items are exclusive. A substitute completion shows the
            // list of substituted registrations, or no row when that list is empty; otherwise any
            // evaluated records are listed.
            if (gradeOverride != null
					&& gradeOverride.getStatus()
					== Outcome.COMPLETED_BY_SUBSTITUTE)
			{
				Element substitutionList = buildSubstitutionList(
                                context, substitutions, resources, canViewElements);
				if (substitutionList != null)
				{
					details.addElement(new DT(resources.getString(decodeString(6545, -15017)) + ':'));
					details.addElement(new DD().addElement(substitutionList));
				}
			}
			else if (hasPlan)
			{
                ViewUrlHelper courseHelper =
					new ViewUrlHelper(context.getViewContext().getBaseUrl());
				UL itemList = new UL();
				// Each evaluated record becomes one list item. Its assignments are joined with a
				// separator, which the isEmpty check adds before every assignment after the first.
				for (EvaluatedRecord learningPlan : packages)
				{
					LI item = new LI();
					for (Assignment planEdge : learningPlan.getAssignments())
					{
						if (! item.isEmpty())
						{
							item.addElement(decodeString(6431, 14579));
						}
						Course2 enrollmentRules = context.findCourse(planEdge.getCodeName());
						Enrollment packageSite =
								context.getEnvironment().getCacheManager().getEnrollmentCache().findEnrollment(
										context.getSite(), planEdge.getCodeName());
						// The course is shown as a link only when its rules are found and the
						// request is not in advisor mode. Otherwise the escaped title of the
						// matching learning object from the cached enrollment is shown as plain
						// text.
						if ((enrollmentRules != null) && ! context.isAdvisorMode())
						{
							item.addElement(
									courseHelper.createLink(enrollmentRules, packageSite,
											decodeString(6454, 32471)));
						}
						else
						{
							item.addElement(StringEscapeUtils.escapeHtml4(packageSite.getLearningObject(
									planEdge.getCode()).getTitle()));
						}
					}
					itemList.addElement(item);
				}
				details.addElement(new DT(resources.getString(decodeString(6411, 23172)) + ':'));
				details.addElement(new DD().addElement(itemList.setClass(decodeString(6472, -26475))));
			}
			// Deadline details only apply to an incomplete override. Course-specific details are
			// shown when deadline rules exist; without them, site-level details are shown only
			// when showLabels is set.
			if (gradeOverride != null && ! gradeOverride.isCompleted())
			{
				if (deadlineRules != null)
				{
					Element deadlineInfo = buildDeadlineLink(
							context, overrides, deadlineRules,
							student, resources, gradeOverride);
					if (deadlineInfo != null)
					{
						details.addElement(new DT(resources.getString(decodeString(6501, 8025)) + ':'));
						details.addElement(new DD().addElement(deadlineInfo));
					}
				}
				else if (showLabels)
				{
					showCourseDeadline = true;
				}
			}
		}
		else
		{
			// Without a registration, the site-level deadline is always tried.
			showCourseDeadline = true;
		}
		if (showCourseDeadline)
		{
		    Element deadlineInfo = buildSiteDeadlineLink(
                    context, overrides, resources, course,
                    site, content, learningPlanId);
            if (deadlineInfo != null)
			{
			    details.addElement(new DT(resources.getString(decodeString(6501, 8025)) + ':'));
                details.addElement(new DD().addElement(deadlineInfo));
			}
		}
		Form presentationForm = new Form();
		// A gradable registration gets a form posting to the action URL that carries the
		// registration's learning id. Otherwise the form carries the site code and locale tag, and
		// a read-only flag is appended to the panel after it.
		if (canSubmitGrade(context, student, registration, overrides))
		{
			presentationForm.setAction(context.getActionUrl());
			presentationForm.setID(decodeString(6473, 29940));
            presentationForm.addElement(
                    HtmlUtil.hiddenInput(decodeString(6406, -673), decodeString(6477, 27986)));
			presentationForm.addElement(
                    HtmlUtil.hiddenInput(decodeString(6483, 31967), registration.getLearningId()));
            addHiddenFields(context, presentationForm);
            panel.addElement(details).addElement(presentationForm);
		}
		else
		{
			presentationForm.setID(decodeString(6466, 2202));
			presentationForm.addElement(
	                HtmlUtil.hiddenInput(decodeString(6415, 15506), site.getCode()));
	        presentationForm.addElement(
	                HtmlUtil.hiddenInput(decodeString(6486, 27588), content.getLocaleTag()));
	        addHiddenFields(context, presentationForm);
	        panel.addElement(details).addElement(presentationForm)
	                    .addElement(HtmlUtil.hiddenInput(decodeString(6548, 987),
	                    				BooleanStrings.valueOf(context.isReadOnly())));
		}
		// A third form, which copies four request parameters, is added only for scheduled modules
		// that have deadline rules.
		if (deadlineRules != null && site.getModule() == Module.SCHEDULED)
		{
			Form deadlineForm = new Form();
			deadlineForm.setID(decodeString(6460, -29652));
			context.copyParameter(deadlineForm, decodeString(6406, -673));
			context.copyParameter(deadlineForm, decodeString(6483, 31967));
			context.copyParameter(deadlineForm, decodeString(6430, -23627));
			context.copyParameter(deadlineForm, decodeString(6498, -19395));
			addHiddenFields(context, deadlineForm);
			panel.addElement(deadlineForm);
		}
		return panel;
	}
	
	/**
	 * Returns false without a registration and always false in advisor mode. Otherwise it returns
	 * true only when the status exists and is gradable and the student's override exists and is
	 * not completed.
	 */
	private static boolean canSubmitGrade(
					ProgressRequest context,
					Transcript student,
					Transcript registration,
					Map<String, ProgressEntry> overrides)
	{
		if (registration != null)
		{
			CourseStatus completionStatus =
					registration.getCompletionStatus();
			ProgressEntry override =
					overrides.get(student.getLearningId());
			if (context.isAdvisorMode())
			{
				return false;
			}
			
			return (completionStatus != null)
					&& CourseStatus.isGradable(completionStatus)
					&& (override != null)
					&& ! override.isCompleted();
		}
		return false;
	}
	
	/**
	 * Returns the registration's end date, or null when there is no registration, so callers can
	 * test and read the date without their own null check.
	 */
	private static Timestamp getCompletionDate(Transcript registration)
    {
        if (registration != null)
        {
            return registration.getEndDate();
        }
        return null;
    }
	
	/**
	 * Looks up the plan item by promptKey; a key with no item causes a NullPointerException on the
	 * first call. A PROMPT_USER item with a registration outside advisor mode is rendered through
	 * the module. Otherwise only its escaped display name is shown.
	 */
	private static Element buildPromptCell(
			ProgressRequest context,
            Enrollment learningPlan,
			String promptKey, Transcript registration)
	{
		CourseItem prompt =
				learningPlan.getItems().get(promptKey);
		String language = context.getGroupId();
		if ((prompt.getEnrollmentStatus() == EnrollmentStatus.PROMPT_USER)
					&& registration != null
					&& ! context.isAdvisorMode())
		{
			return learningPlan.getModule()
					.render(context.getViewContext(), context.getSite(),
							learningPlan, context.getAdvisedUserId(), language, null,
							decodeString(6503, -20315), context.getGroupId(),
							null);
		}
		return new StringElement(
				StringEscapeUtils.escapeHtml4(prompt.getDisplayName()));
	}
	
	/**
	 * Returns null for a null or empty list, which the caller uses to leave out the row. Otherwise
	 * it returns one list item per pair, holding the registration's kind span, the formatted title
	 * and id of its learning object, and its status text with no override or plan suffix.
	 */
	private static Element buildSubstitutionList(
			ProgressRequest context,
			List<Pair<Transcript, Enrollment>> registrations,
			ResourceBundle resources, boolean testQuestions)
	{
		if ((registrations != null) && ! registrations.isEmpty())
		{
			UL list = new UL();
			for (Pair<Transcript, Enrollment> pair : registrations)
			{
				LI item = new LI();
				Transcript registration = pair.getFirst();
				Enrollment testEntry = pair.getSecond();
				LearningObject testData =
						testEntry.getLearningObject(registration.getLocator());
				item.addElement(registration.getKind().createSpan(
			            resources.getLocale(), "", false));
				item.addElement(context.getViewContext().getTitleAndIdFormat().format(
			            new TitleAndId(testData.getTitle(),
			            				testEntry.getDisplayId(),
			            				testEntry.getCode())));
				// Concatenating with the status element inserts that element's string form into
				// the item.
				item.addElement(decodeString(6421, -548) +
						buildStatusElement(resources, registration.getCompletionStatus(), null, false, testQuestions, false));
				list.addElement(item);
			}
			return list;
		}
		return null;
	}
	/**
	 * Builds site-level deadline details only when the course override has an entry for this site
	 * code with an earliest date; otherwise it returns null. The result is a link whose text is
	 * the formatted deadline, or a fallback label, and which wraps a list holding the rendered
	 * override table.
	 */
	private static Element buildSiteDeadlineLink(
			ProgressRequest context, Map<String, ProgressEntry> enrollmentRules,
			ResourceBundle resources, Course2 deadlineRules,
			Enrollment site, LearningObject course, String projectId)
	{
		EnrollmentResolver plans = context.getEnrollmentResolver();
		// The course override is found by the rules' learning id, then narrowed to this site's
		// entry by ProgressBuilder.entryFor.
		ProgressEntry courseOverride = enrollmentRules.get(deadlineRules.getLearningId());
		ProgressEntry siteOverride =
				ProgressBuilder.entryFor(
			            courseOverride, site.getCode());
		if ((siteOverride != null)
				&& (siteOverride.getEarliestDate() != null))
		{
			List<Row2> organizations = Lists.newArrayList(
					new Row2[] { plans.makeRow(
			                deadlineRules, courseOverride,
			                (siteOverride != null)
			                ? siteOverride.getEarliestDate() : null) });
			// The plan item is looked up by projectId, so the caller's plan id has to name an
			// existing item.
			CourseItem prompt = site.getItems().get(projectId);
			Attachment user = prompt.getAttachment();
			Row2 plan =
					new Row2(
							course.getTitle(),
			                prompt.getId(),
			                null, true, site.getModule(),
			                site.getCode(), null);
			ElementContainer deadlineElement = new ElementContainer();
			Element deadlineOverrideTable = ProgressRowRenderer.render(
	                        context.getViewContext(), false, site.getModule(),
	                        plan, user, siteOverride,
	                        Lists.newArrayList(), organizations);
			// The formatting context gets the site entry, its earliest date, the item's deadline
			// and the item id. The remaining fields are null.
			ProgressContext enrollmentData = new ProgressContext(siteOverride,
	                        null, null, siteOverride.getEarliestDate(),
	                        null, null, prompt.getDeadline(),
	                        prompt.getId());
			String deadlineInfo = ProgressText.PROGRESS_STATUS_DEADLINE.format(
			                    enrollmentData,
			                    resources, context.getLocale(),
			                    context.getTimeZone());
			// A blank formatted deadline falls back to a fixed localized label, so the link always
			// has text.
			A deadlineLink = new A("", Validate.isBlank(deadlineInfo)
					? resources.getString(decodeString(6432, 4749))
					: deadlineInfo);
			deadlineLink.setOnClick(decodeString(6504, 6378));
			return deadlineElement.addElement(
								deadlineLink.addElement(new UL()
								.addElement(deadlineOverrideTable)
								.setStyle(decodeString(6441, 28320))));
		}
		return null;
	}
	
	/**
	 * Formats the course session date first. If the registration's learning id is among the
	 * enrollable keys, it returns that date followed by a link whose text is the formatted
	 * deadline, wrapping an override table. Otherwise it returns the plain date, or null when the
	 * date is blank.
	 */
	private static Element buildDeadlineLink(
			ProgressRequest context, Map<String, ProgressEntry> enrollmentRules,
			Course2 deadlineRules, Transcript registration,
			ResourceBundle resources, ProgressEntry gradeOverride)
	{
		EnrollmentResolver plans = context.getEnrollmentResolver();
		String deadlineString = EKPDate.showCourseDate(
				deadlineRules.getSessionStart(), deadlineRules.getTimeZone(), true,
				deadlineRules.getDuration(), context.getTimeZone(), context.getLocale());
		String courseId = registration.getLearningId();
		if (plans.collectEnrollableKeys(
						context.getSite(), context.getScope(),
						enrollmentRules).contains(courseId))
		{
			ElementContainer deadlineElement = new ElementContainer();
			if (! Validate.isBlank(deadlineString))
			{
				deadlineElement.addElement(deadlineString + decodeString(6421, -548));
			}
			Attachment userRef = plans.deadlineFor(
					context.getSite(),
					deadlineRules.transcript);
			// Substitute rows come from this registration and course rows from the rules' key.
			// Both are passed to the renderer along with the override stored for this learning id.
			List courses =
					plans.rowsForSubstitutes(
                            context.getSession(), context.getScope(),
                            registration, enrollmentRules);
			List organizations =
					plans.rowsForCourse(
                            deadlineRules.getKey(), context.getScope(),
                            enrollmentRules);
			Element deadlineOverrideTable = ProgressRowRenderer.render(
							context.getViewContext(), false,
							deadlineRules.transcript.getKind(),
							plans.transcriptToRow(
									deadlineRules.transcript, context.getScope()),
                            userRef,
                            enrollmentRules.get(registration.getLearningId()),
                            courses, organizations);
			ProgressContext enrollmentData =
    		            new ProgressContext(gradeOverride, deadlineRules);
			String deadlineInfo =
					ProgressText.PROGRESS_STATUS_DEADLINE.format(
					                        enrollmentData, resources,
					                        context.getLocale(), context.getTimeZone());
			A deadlineLink = new A("", Validate.isBlank(deadlineInfo)
					? resources.getString(decodeString(6432, 4749))
					: deadlineInfo);
			deadlineLink.setOnClick(decodeString(6504, 6378));
			return deadlineElement.addElement(
					deadlineLink.addElement(new UL()
										.addElement(deadlineOverrideTable)
										.setStyle(decodeString(6441, 28320))));
		}
        return Validate.isBlank(deadlineString) ? null : new StringElement(deadlineString);
	}
	
	/**
	 * Falls back to a fixed localized text when the value is blank. The caller passes the content
	 * description here.
	 */
	private static String getNameOrDefault(
	        String projectId, ResourceBundle resources)
	{
	    return Validate.isBlank(projectId)
	                ? resources.getString(decodeString(6517, -5686))
	                : projectId;
	}
	
	/**
	 * Tests the half-open range from this column's start up to the next column's start, and treats
	 * null as outside. A timestamp exactly at the next column's start belongs to that next column.
	 */
	private boolean isInMonth(
			Timestamp timestamp, int monthIndex)
	{
		if (timestamp == null)
		{
			return false;
		}
		return (! timestamp.before(monthBoundaries[monthIndex]))
					&& timestamp.before(monthBoundaries[monthIndex + 1]);
	}
	
	/**
	 * Gives callers that embed this page as a component the same tree as formatBody, without
	 * writing it to the page buffer.
	 */
	@Override
	public Element renderElement(PageContext viewContext)
	{
		return buildBody(viewContext.getView());
	}
	
	
	/**
	 * initialize sends the dialog's CSS files through this method, which passes them straight to
	 * the superclass.
	 */
	@Override
	public void appendCssFileNames(List<String> scripts)
	{
		super.appendCssFileNames(scripts);
	}
	
	/**
	 * Builds the outer container. It holds a navigation box with three legend items and the
	 * learner or team header, then the filter form, the toolbar, the table, an empty details box,
	 * the mail dialog when one exists, and the profile box the header panel renders into.
	 */
	private Element buildBody(ViewContext viewContext)
	{
		// Mail availability is read from the context manager's configuration and only controls
		// whether the toolbar shows the mail button.
		boolean mailAvailable = ! (
					viewContext.getContextManager().getConfiguration()
					.getMailSettings().isMailDisabled());
		Div body = new Div();
		body.setClass(decodeString(6468, 24776));
		MessageBundle resources = viewContext.getBundle();
		Div content = new Div();
		content.setClass(decodeString(6449, -2120));
		Div navigationBox = new Div();
		navigationBox.setClass(decodeString(6461, -19878));
		navigationBox.addElement(new Div()
				.addElement(new UL()
					.addElement(makeListItem(decodeString(6465, -20910), decodeString(6505, 19239), decodeString(6487, 11984), viewContext))
					.addElement(makeListItem(decodeString(6511, 20286), decodeString(6481, 15414), decodeString(6495, 85), viewContext))
					.addElement(makeListItem(decodeString(6509, 9482), decodeString(6537, -6025), decodeString(6453, 7275), viewContext)))
                .setClass(decodeString(6458, -5966)));
		navigationBox.addElement(buildOrganizationHeader(viewContext));
		content.addElement(navigationBox);
		content.addElement(buildGradeEditor(viewContext, decodeString(6500, -23403)));
		content.addElement(buildToolbar(resources, mailAvailable));
		Div transcriptTable = new Div();
		transcriptTable.setID(decodeString(6456, 16516));
		// Building the table here fills monthBoundaries as a side effect.
		transcriptTable.addElement(buildTable(
					context, records));
		content.addElement(transcriptTable);
		Div detailsBox = new Div();
		detailsBox.setID(decodeString(6448, 28730));
		detailsBox.setStyle(decodeString(6441, 28320));
		content.addElement(detailsBox);
		if (dialog != null)
		{
		    content.addElement(HtmlUtil.dialogDiv(decodeString(6417, 26002))
		            .addElement(buildHeaderForm(viewContext)));
		}
		Div profileBox = new Div();
        profileBox.setID(decodeString(6443, -20620));
		profileBox.setClass(decodeString(6455, 13808));
        profileBox.addAttribute(decodeString(6507, -23693), BooleanStrings.valueOf(true));
		content.addElement(detailsBox);
		headerPanel.render(viewContext, profileBox, null);
        content.addElement(profileBox);
        body.addElement(content);
		return body;
	}
	
	/**
	 * Joins first, middle and last name with single spaces and skips a blank middle name, so "A",
	 * "" and "B" give "A B". A null first name makes the StringBuilder constructor throw
	 * NullPointerException.
	 */
	public static final String formatUserName(
	            User user)
	{
	    StringBuilder name = new StringBuilder(user.getFirstName());
	    if (! Validate.isBlank(user.getMiddleName()))
	    {
	        name.append(" " + user.getMiddleName());
	    }
	    name.append(" " + user.getLastName());
	    return name.toString();
	}
	
    /**
     * Builds the dialog's instruction paragraph: an add link, a box holding the current user's
     * picture and the tooltip text with the escaped user name, and a close link. It stores the
     * paragraph on the dialog and returns the dialog's form, which means the dialog must exist.
     */
    private Form buildHeaderForm(ViewContext viewContext)
	{
		P header = new P();
		header.setID(decodeString(6462, -1763));
		header.addElement(new A()
		            .setID(decodeString(6409, -19241))
		            .addElementToRegistry(ComponentType.PLUS.toElement())
		            .addElementToRegistry(viewContext
		            		.getResourceString(decodeString(6523, -249))));
		// The name is escaped before going into both the title attribute and the visible text.
		String userName = StringEscapeUtils.escapeHtml4(formatUserName(context.getUser()));
		String tooltip = viewContext.getResourceString(decodeString(6553, 16098)) + ""
		                    + userName;
		A userBox = new A();
		userBox.setID(decodeString(6491, -5443));
		userBox.addAttribute(decodeString(6525, 15741), tooltip);
		userBox.addElementToRegistry(ComponentType.PICTURE.toElement());
		userBox.addElementToRegistry(tooltip + decodeString(6435, 25992));
		header.addElement(userBox);
		header.addElement(new A()
                    .setID(decodeString(6419, 17181))
                    .addElementToRegistry(ComponentType.CIRCLE_CLOSE.toElement()));
	    dialog.setInstruction(header);
		return dialog.buildForm(viewContext);
	}
	
	/**
	 * Shows a fixed team label in team view, or the escaped learner name otherwise, followed by a
	 * link to change the selection that runs a fixed client script.
	 */
	private Element buildOrganizationHeader(ViewContext viewContext)
	{
		H3 header = new H3();
		header.setClass(decodeString(6547, 17527));
		header.addElement(new Span(
	                context.isTeamView()
	                        ? viewContext.getResourceString(decodeString(6519, 4572))
	                        : StringEscapeUtils.escapeHtml4(context.getLearnerName()))
	            .setClass(decodeString(6469, 24197)));
		A changeOrganization = new A();
		changeOrganization.setOnClick(decodeString(6493, -28628));
		changeOrganization.setClass(decodeString(6518, 32359));
	    changeOrganization.addElement(""
	                + viewContext.getResourceString(decodeString(6479, -25007))
	                + "");
		Span changeButton = new Span();
		changeButton.addElement(changeOrganization);
		changeButton.setClass(decodeString(6404, -24282));
		header.addElement(changeButton);
		return header;
	}
	
	/**
	 * Adds fields only in advisor mode: a true flag, the advised user's display name and a copied
	 * request parameter. Each form in the details panel calls this, so all of them carry the same
	 * advisor state.
	 */
	private static void addHiddenFields(
			ProgressRequest context, Form form)
	{
	    if (context.isAdvisorMode())
		{
			form.addElement(
                            HtmlUtil.hiddenInput(decodeString(6485, 24251), BooleanStrings.valueOf(true)));
            form.addElement(
                            HtmlUtil.hiddenValue(decodeString(6459, -5570),
					context.getUserDirectory().getDisplayName(context.getAdvisedUserId())));
            context.copyParameter(form, decodeString(6451, -26137));
		}
	}
	/**
	 * Builds an always-expanded filter form with a submit button that posts to the action URL. Its
	 * hidden fields carry the learner key, request id, upper-cased course filter and completion
	 * filter name, plus the advisor fields. It also holds a course-mode select and, when a group
	 * id is set, a checkbox.
	 */
	private Div buildGradeEditor(ViewContext viewContext, String submitLabel)
	{
		Div gradeEditor = new Div();
		ResourceBundle resources = viewContext.getBundle();
		FilterPanel gradeForm = FilterPanel.create(decodeString(6516, 20452),
		            context.getActionUrl(), resources);
		gradeForm.setView(submitLabel);
		gradeForm.setExpanded(true);
		gradeForm.setSubmitButton(true, null);
		gradeForm.addHiddenField(decodeString(6470, -7446), decodeString(6470, -7446), context.getLearnerKey());
		gradeForm.addHiddenField(decodeString(6483, 31967), context.getId());
		// The course filter is upper-cased before submission, so getCourseFilter() must not return
		// null.
		gradeForm.addHiddenField(decodeString(6406, -673), context.getCourseFilter().toUpperCase());
		gradeForm.addHiddenField(decodeString(6549, -15020), context.getCompletionFilter().name());
		// Advisor fields repeat those from addHiddenFields, except that the advised user id is
		// written directly instead of being copied from the request.
		if (context.isAdvisorMode())
		{
		    gradeForm.addHiddenField(decodeString(6485, 24251), BooleanStrings.valueOf(true));
		    gradeForm.addHiddenField(decodeString(6459, -5570),
		            context.getUserDirectory().getDisplayName(context.getAdvisedUserId()) + "");
		    gradeForm.addHiddenField(decodeString(6451, -26137), context.getAdvisedUserId());
		}
		ElementContainer statuses = new ElementContainer();
		statuses.addElement(new Label().addElement(resources.getString(decodeString(6444, 1332))));
		// The course mode whose value matches the request's mode code is preselected. A code that
		// matches no mode leaves every option unselected.
		CourseMode statusFilter =
				CourseMode.fromCode(context.getCourseMode());
		List<SelectItem> options = new ArrayList<SelectItem>();
		for (CourseMode filter : CourseMode.values())
		{
			SelectOption option = new SelectOption(
			            resources.getString(filter.getLabelKey()),
			            filter.getCode());
			if (filter == statusFilter)
			{
				option.setSelected(true);
			}
			options.add(option);
		}
		SelectList filter = new SelectList();
		filter.setItems(options);
		filter.setName(decodeString(6552, 29114));
		statuses.addElement(filter.generate());
		gradeForm.addSection(statuses);
		boolean readOnly = context.isRequiredOnly();
		gradeForm.addHiddenField(decodeString(6405, -19727), readOnly ? "" : "");
		ElementContainer enabled = new ElementContainer();
		// The checkbox appears only when the request has a non-blank group id, and isRequiredOnly
		// is passed as one of its arguments.
		if (! Validate.isBlank(context.getGroupId()))
		{
			enabled.addElement(HtmlUtil.checkbox(
                        decodeString(6440, 935), "", "", readOnly, resources.getString(decodeString(6471, 1412))).build());
		}
		gradeForm.addSection(enabled);
		gradeEditor.addElement(gradeForm.generate());
		return gradeEditor;
	}
	
	/**
	 * The header must be added before the body, because addTableHeader fills the month boundaries
	 * that every body cell reads.
	 */
	public Table buildTable(ProgressRequest context, List<CourseItemProgress> records)
	{
		ResourceBundle resources = context.getResourceBundle();
		Table table = new Table();
		addTableHeader(context, table, resources);
		addTableBody(context, table, resources,
				context.getViewContext(), records);
		table.setClass(decodeString(6546, 5133));
		return table;
	}
	
	/**
	 * Drops markers with a null date or a date of zero milliseconds, then sorts the rest by date.
	 * The first marker at or after latestBoundary becomes the second result, and the last one
	 * before earliestBoundary the first. Either is null when no marker qualifies.
	 */
	private Pair<CalendarMarker, CalendarMarker> findNeighbors(
			Timestamp earliestBoundary, Timestamp latestBoundary,
			CalendarMarker... dates)
	{
		List<CalendarMarker> nonEmpty = Lists.newArrayList();
		for (CalendarMarker current : dates)
		{
			if ((current.getDate() != null)
					&& (current.getDate().getTime() != 0L))
			{
				nonEmpty.add(current);
			}
		}
		List<CalendarMarker> ordered =
                    Ordering.natural()
                        .onResultOf(CalendarMarker::getDate)
                        .sortedCopy(nonEmpty);
		CalendarMarker earliestNeighbor = null;
		CalendarMarker latestNeighbor = null;
		// Example: for a window from March 2024 to March 2025 and dates of January 2024, June 2024
		// and May 2025, the first result is January and the second May. The June date lies inside
		// the window and is ignored.
		for (CalendarMarker current : ordered)
		{
			if (current.getDate().equals(latestBoundary)
					|| current.getDate().after(latestBoundary))
			{
				latestNeighbor = current;
				break;
			}
		}
		for (int i = ordered.size() - 1; i >= 0; --i)
		{
			CalendarMarker current = ordered.get(i);
			if (current.getDate().before(earliestBoundary))
			{
				earliestNeighbor = current;
				break;
			}
		}
		return new Pair<CalendarMarker, CalendarMarker>(earliestNeighbor, latestNeighbor);
	}
	
	/**
	 * Combines the course start date, when a course is given, with the earlier of the override's
	 * last and due dates. An override of COMPLETED_BY_SUBSTITUTE is ignored. The final value is
	 * ProgressBuilder.earliestOf the two.
	 */
	private Timestamp getDeadline(Course2 course)
	{
		Timestamp termDeadline = (course == null)
						? null : context.getCourse().getStartDate();
		ProgressEntry override = context.getProgressEntry();
		Timestamp organizationOverride =
				(override != null) && (override.getStatus() != Outcome.COMPLETED_BY_SUBSTITUTE)
					? ProgressBuilder.earliestOf(override.getLastDate(), override.getDueDate()) : null;
		return ProgressBuilder.earliestOf(termDeadline, organizationOverride);
	}
	
	/**
	 * Marks a month as affected when first or last access, ignoring null and zero, occurs before
	 * the column ends, and the column is in a qualifying position. For first access that means at
	 * or before the start bound, or, with no start bound, a column starting before today. For last
	 * access the column must start before today.
	 */
	private boolean hasOverride(
					CourseItemProgress record,
					int monthIndex, Timestamp today)
	{
		boolean startOverride = (record.getFirstAccess() != null)
				&& (record.getFirstAccess().getTime() != 0L)
				&& record.getFirstAccess().before(monthBoundaries[monthIndex + 1])
				&& (((record.getStartBound() != null)
						&& ! record.getStartBound().before(monthBoundaries[monthIndex]))
					|| ((record.getStartBound() == null)
						&& monthBoundaries[monthIndex].before(today)));
		// Example: with last access on February 10 and today in June, columns February through
		// June match. January fails because February 10 is not before February 1, and July fails
		// because July has not started.
		boolean endOverride = 
				(record.getLastAccess() != null)
				&& (record.getLastAccess().getTime() != 0L)
				&& record.getLastAccess().before(monthBoundaries[monthIndex + 1])
				&& monthBoundaries[monthIndex].before(today);
		return startOverride || endOverride;
	}
	
	/**
	 * A start time in this month wins over an earliest start in the same month. null means no
	 * marker.
	 */
	private String getCellStatus(
					CourseItemProgress record,
					int monthIndex)
	{
		if (isInMonth(record.startTime, monthIndex))
		{
			return decodeString(6480, -16447);
		}
		else if (isInMonth(record.earliestStart, monthIndex))
		{
			return decodeString(6484, 6132);
		}
		return null;
	}
	
	/**
	 * An end time in this month wins over a latest end in the same month. null means no marker.
	 */
	private String getCellNote(CourseItemProgress record, int monthIndex)
	{
		if (isInMonth(record.endTime, monthIndex))
		{
			return decodeString(6408, 25782);
		}
		else if (isInMonth(record.latestEnd, monthIndex))
		{
			return decodeString(6557, -6554);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Requests a window that starts five months before the neighbor's month in the neighbor's
	 * year, which would put the neighbor in column index 5. A neighbor in August, month 7, asks
	 * for a start at month 2, March.
	 */
	private A buildMonthLink(CalendarMarker neighbor, Calendar calendar, String classValue, String logicalClass)
	{
		A link = new A(context.getLoadScript(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) - 5,
				false),
				new Span().setClass(logicalClass));
		link.setClass(classValue);
		return link;
	}
	
	// Unpacks the encoded string table used by decodeString.
	static
	{
		// Builds a table of 148 strings from two encoded blocks, each with its own starting part
		// length and seed. Every character of a part is XORed with the seed combined with one of
		// seven keys chosen by its position modulo 7.
		String[] table = new String[148];
		int stringCount = 0;
		String buffer = "";
		int length = "".length();
		int partLength = 19;
		int partIndex = -1;
		int seed = 78;
		boolean secondPart = false;
		while (true)
		{
			++partIndex;
			char[] chars = buffer.substring(partIndex, partIndex + partLength).toCharArray();
			int j = 0;
			do
			{
				int key;
				switch (j % 7)
				{
					case 0:
						key = 187;
						break;
					case 1:
						key = 35;
						break;
					case 2:
						key = 57;
						break;
					case 3:
						key = 121;
						break;
					case 4:
						key = 175;
						break;
					case 5:
						key = 224;
						break;
					default:
						key = 120;
						break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ key));
				++j;
			}
			while (j < chars.length);
			table[stringCount++] = new String(chars).intern();
			partIndex += partLength;
			if (partIndex < length)
			{
				// After each part, the character at the next position gives the length of the
				// following part, and the read position then starts from there.
				partLength = buffer.charAt(partIndex);
				continue;
			}
			// The end of the first block switches to the second block's settings; the end of the
			// second block ends the loop.
			if (secondPart)
			{
				break;
			}
			// the remaining entries follow in a second block with another seed
			buffer = "";
			length = "".length();
			partLength = 16;
			partIndex = -1;
			seed = 17;
			secondPart = true;
		}
		// Both arrays are assigned before the two decodeString calls below, because decodeString
		// reads them.
		decodeTable = table;
		decodeCache = new String[148];
		fallbackTitle = decodeString(6400, -20095);
		monthPattern = decodeString(6502, -7748);
	}
	
	private static final String[] decodeTable;
	private static final String[] decodeCache;
	
	// Decodes and caches one entry of the string table.
	private static String decodeString(int index, int hash)
	{
		// The index argument is XORed with a fixed value and masked to 16 bits to get a table
		// slot. It must land inside the 148 entries, or the array access throws.
		index = (index ^ 6425) & 65535;
		// Each slot is decoded only once; later calls return the cached, interned string.
		if (decodeCache[index] == null)
		{
			char[] chars = decodeTable[index].toCharArray();
			int prime = -1;
			// The low byte of the entry's first character selects a value from a fixed 256-case
			// mapping.
			switch (0xFF & chars[0])
			{
				case 0:
					prime = 180;
					break;
				case 1:
					prime = 98;
					break;
				case 2:
					prime = 33;
					break;
				case 3:
					prime = 63;
					break;
				case 4:
					prime = 5;
					break;
				case 5:
					prime = 186;
					break;
				case 6:
					prime = 192;
					break;
				case 7:
					prime = 105;
					break;
				case 8:
					prime = 172;
					break;
				case 9:
					prime = 239;
					break;
				case 10:
					prime = 217;
					break;
				case 11:
					prime = 28;
					break;
				case 12:
					prime = 38;
					break;
				case 13:
					prime = 44;
					break;
				case 14:
					prime = 179;
					break;
				case 15:
					prime = 1;
					break;
				case 16:
					prime = 125;
					break;
				case 17:
					prime = 96;
					break;
				case 18:
					prime = 184;
					break;
				case 19:
					prime = 34;
					break;
				case 20:
					prime = 130;
					break;
				case 21:
					prime = 52;
					break;
				case 22:
					prime = 113;
					break;
				case 23:
					prime = 86;
					break;
				case 24:
					prime = 46;
					break;
				case 25:
					prime = 146;
					break;
				case 26:
					prime = 135;
					break;
				case 27:
					prime = 218;
					break;
				case 28:
					prime = 8;
					break;
				case 29:
					prime = 21;
					break;
				case 30:
					prime = 103;
					break;
				case 31:
					prime = 95;
					break;
				case 32:
					prime = 49;
					break;
				case 33:
					prime = 99;
					break;
				case 34:
					prime = 228;
					break;
				case 35:
					prime = 241;
					break;
				case 36:
					prime = 221;
					break;
				case 37:
					prime = 59;
					break;
				case 38:
					prime = 209;
					break;
				case 39:
					prime = 62;
					break;
				case 40:
					prime = 203;
					break;
				case 41:
					prime = 138;
					break;
				case 42:
					prime = 227;
					break;
				case 43:
					prime = 235;
					break;
				case 44:
					prime = 76;
					break;
				case 45:
					prime = 254;
					break;
				case 46:
					prime = 70;
					break;
				case 47:
					prime = 176;
					break;
				case 48:
					prime = 226;
					break;
				case 49:
					prime = 45;
					break;
				case 50:
					prime = 84;
					break;
				case 51:
					prime = 29;
					break;
				case 52:
					prime = 55;
					break;
				case 53:
					prime = 129;
					break;
				case 54:
					prime = 106;
					break;
				case 55:
					prime = 85;
					break;
				case 56:
					prime = 231;
					break;
				case 57:
					prime = 67;
					break;
				case 58:
					prime = 81;
					break;
				case 59:
					prime = 229;
					break;
				case 60:
					prime = 215;
					break;
				case 61:
					prime = 170;
					break;
				case 62:
					prime = 246;
					break;
				case 63:
					prime = 114;
					break;
				case 64:
					prime = 189;
					break;
				case 65:
					prime = 244;
					break;
				case 66:
					prime = 48;
					break;
				case 67:
					prime = 123;
					break;
				case 68:
					prime = 109;
					break;
				case 69:
					prime = 245;
					break;
				case 70:
					prime = 91;
					break;
				case 71:
					prime = 31;
					break;
				case 72:
					prime = 206;
					break;
				case 73:
					prime = 57;
					break;
				case 74:
					prime = 232;
					break;
				case 75:
					prime = 73;
					break;
				case 76:
					prime = 9;
					break;
				case 77:
					prime = 255;
					break;
				case 78:
					prime = 252;
					break;
				case 79:
					prime = 220;
					break;
				case 80:
					prime = 193;
					break;
				case 81:
					prime = 173;
					break;
				case 82:
					prime = 238;
					break;
				case 83:
					prime = 148;
					break;
				case 84:
					prime = 149;
					break;
				case 85:
					prime = 26;
					break;
				case 86:
					prime = 200;
					break;
				case 87:
					prime = 120;
					break;
				case 88:
					prime = 102;
					break;
				case 89:
					prime = 37;
					break;
				case 90:
					prime = 18;
					break;
				case 91:
					prime = 32;
					break;
				case 92:
					prime = 36;
					break;
				case 93:
					prime = 60;
					break;
				case 94:
					prime = 50;
					break;
				case 95:
					prime = 108;
					break;
				case 96:
					prime = 194;
					break;
				case 97:
					prime = 11;
					break;
				case 98:
					prime = 80;
					break;
				case 99:
					prime = 204;
					break;
				case 100:
					prime = 182;
					break;
				case 101:
					prime = 163;
					break;
				case 102:
					prime = 77;
					break;
				case 103:
					prime = 196;
					break;
				case 104:
					prime = 35;
					break;
				case 105:
					prime = 230;
					break;
				case 106:
					prime = 100;
					break;
				case 107:
					prime = 233;
					break;
				case 108:
					prime = 207;
					break;
				case 109:
					prime = 14;
					break;
				case 110:
					prime = 20;
					break;
				case 111:
					prime = 185;
					break;
				case 112:
					prime = 51;
					break;
				case 113:
					prime = 251;
					break;
				case 114:
					prime = 145;
					break;
				case 115:
					prime = 152;
					break;
				case 116:
					prime = 116;
					break;
				case 117:
					prime = 167;
					break;
				case 118:
					prime = 214;
					break;
				case 119:
					prime = 132;
					break;
				case 120:
					prime = 12;
					break;
				case 121:
					prime = 111;
					break;
				case 122:
					prime = 92;
					break;
				case 123:
					prime = 141;
					break;
				case 124:
					prime = 69;
					break;
				case 125:
					prime = 191;
					break;
				case 126:
					prime = 133;
					break;
				case 127:
					prime = 144;
					break;
				case 128:
					prime = 112;
					break;
				case 129:
					prime = 243;
					break;
				case 130:
					prime = 74;
					break;
				case 131:
					prime = 219;
					break;
				case 132:
					prime = 54;
					break;
				case 133:
					prime = 71;
					break;
				case 134:
					prime = 153;
					break;
				case 135:
					prime = 101;
					break;
				case 136:
					prime = 124;
					break;
				case 137:
					prime = 3;
					break;
				case 138:
					prime = 174;
					break;
				case 139:
					prime = 134;
					break;
				case 140:
					prime = 75;
					break;
				case 141:
					prime = 137;
					break;
				case 142:
					prime = 213;
					break;
				case 143:
					prime = 175;
					break;
				case 144:
					prime = 17;
					break;
				case 145:
					prime = 40;
					break;
				case 146:
					prime = 115;
					break;
				case 147:
					prime = 10;
					break;
				case 148:
					prime = 210;
					break;
				case 149:
					prime = 240;
					break;
				case 150:
					prime = 188;
					break;
				case 151:
					prime = 131;
					break;
				case 152:
					prime = 143;
					break;
				case 153:
					prime = 154;
					break;
				case 154:
					prime = 2;
					break;
				case 155:
					prime = 155;
					break;
				case 156:
					prime = 236;
					break;
				case 157:
					prime = 119;
					break;
				case 158:
					prime = 216;
					break;
				case 159:
					prime = 197;
					break;
				case 160:
					prime = 78;
					break;
				case 161:
					prime = 25;
					break;
				case 162:
					prime = 53;
					break;
				case 163:
					prime = 168;
					break;
				case 164:
					prime = 88;
					break;
				case 165:
					prime = 166;
					break;
				case 166:
					prime = 253;
					break;
				case 167:
					prime = 242;
					break;
				case 168:
					prime = 22;
					break;
				case 169:
					prime = 97;
					break;
				case 170:
					prime = 195;
					break;
				case 171:
					prime = 178;
					break;
				case 172:
					prime = 42;
					break;
				case 173:
					prime = 250;
					break;
				case 174:
					prime = 82;
					break;
				case 175:
					prime = 118;
					break;
				case 176:
					prime = 90;
					break;
				case 177:
					prime = 87;
					break;
				case 178:
					prime = 225;
					break;
				case 179:
					prime = 127;
					break;
				case 180:
					prime = 79;
					break;
				case 181:
					prime = 6;
					break;
				case 182:
					prime = 224;
					break;
				case 183:
					prime = 190;
					break;
				case 184:
					prime = 30;
					break;
				case 185:
					prime = 128;
					break;
				case 186:
					prime = 126;
					break;
				case 187:
					prime = 117;
					break;
				case 188:
					prime = 212;
					break;
				case 189:
					prime = 247;
					break;
				case 190:
					prime = 198;
					break;
				case 191:
					prime = 162;
					break;
				case 192:
					prime = 19;
					break;
				case 193:
					prime = 234;
					break;
				case 194:
					prime = 199;
					break;
				case 195:
					prime = 64;
					break;
				case 196:
					prime = 121;
					break;
				case 197:
					prime = 72;
					break;
				case 198:
					prime = 56;
					break;
				case 199:
					prime = 122;
					break;
				case 200:
					prime = 248;
					break;
				case 201:
					prime = 47;
					break;
				case 202:
					prime = 211;
					break;
				case 203:
					prime = 147;
					break;
				case 204:
					prime = 89;
					break;
				case 205:
					prime = 41;
					break;
				case 206:
					prime = 66;
					break;
				case 207:
					prime = 94;
					break;
				case 208:
					prime = 110;
					break;
				case 209:
					prime = 104;
					break;
				case 210:
					prime = 169;
					break;
				case 211:
					prime = 58;
					break;
				case 212:
					prime = 61;
					break;
				case 213:
					prime = 15;
					break;
				case 214:
					prime = 24;
					break;
				case 215:
					prime = 161;
					break;
				case 216:
					prime = 208;
					break;
				case 217:
					prime = 136;
					break;
				case 218:
					prime = 181;
					break;
				case 219:
					prime = 23;
					break;
				case 220:
					prime = 237;
					break;
				case 221:
					prime = 151;
					break;
				case 222:
					prime = 93;
					break;
				case 223:
					prime = 156;
					break;
				case 224:
					prime = 165;
					break;
				case 225:
					prime = 139;
					break;
				case 226:
					prime = 171;
					break;
				case 227:
					prime = 27;
					break;
				case 228:
					prime = 177;
					break;
				case 229:
					prime = 83;
					break;
				case 230:
					prime = 201;
					break;
				case 231:
					prime = 13;
					break;
				case 232:
					prime = 68;
					break;
				case 233:
					prime = 16;
					break;
				case 234:
					prime = 0;
					break;
				case 235:
					prime = 222;
					break;
				case 236:
					prime = 142;
					break;
				case 237:
					prime = 107;
					break;
				case 238:
					prime = 150;
					break;
				case 239:
					prime = 140;
					break;
				case 240:
					prime = 223;
					break;
				case 241:
					prime = 202;
					break;
				case 242:
					prime = 205;
					break;
				case 243:
					prime = 43;
					break;
				case 244:
					prime = 183;
					break;
				case 245:
					prime = 160;
					break;
				case 246:
					prime = 158;
					break;
				case 247:
					prime = 65;
					break;
				case 248:
					prime = 4;
					break;
				case 249:
					prime = 157;
					break;
				case 250:
					prime = 164;
					break;
				case 251:
					prime = 7;
					break;
				case 252:
					prime = 249;
					break;
				case 253:
					prime = 187;
					break;
				case 254:
					prime = 39;
					break;
				default:
					prime = 159;
			}
			// The selected value is subtracted, modulo 256, from the low and high bytes of hash,
			// giving two running keys.
			int key = hash & 255;
			key = key - prime;
			if (key < 0)
			{
				key += 256;
			}
			int key2 = (hash & 65535) >>> 8;
			key2 = key2 - prime;
			if (key2 < 0)
			{
				key2 += 256;
			}

			// Even positions are XORed with the first key and odd positions with the second. After
			// each step that key is rotated right by three bits within a byte and XORed with the
			// character just produced, so each character depends on those before it at the same
			// parity.
			for (int i = 0; i < chars.length; ++i)
			{
				if (i % 2 == 0)
				{
					chars[i] = (char) (chars[i] ^ key);
					key = ((key >>> 3 | key << 5) ^ chars[i]) & 255;
				}
				else
				{
					chars[i] = (char) (chars[i] ^ key2);
					key2 = ((key2 >>> 3 | key2 << 5) ^ chars[i]) & 255;
				}
			}
			decodeCache[index] = (new String(chars)).intern();
		}
		return decodeCache[index];
	}

	/**
	 * Component binding does nothing for this page.
	 */
	@Override
	public void bind(ContentSink event) { }
	/**
	 * The component title is null, unlike getTitle(ViewContext), which returns the localized page
	 * title.
	 */
	@Override
	public String getTitle() { return null; }
}
