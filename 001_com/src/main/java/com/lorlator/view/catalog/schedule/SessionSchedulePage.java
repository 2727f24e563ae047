package com.lorlator.view.catalog.schedule;

import com.google.common.collect.ImmutableMap;
import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.navigation.Rule2;
import com.lorlator.appl.schedule.item.ScheduleItem;
import com.lorlator.appl.schedule.entry.ScheduleEntry;
import com.lorlator.appl.facility.Category;
import com.lorlator.appl.facility.CourseLookup;
import com.lorlator.appl.facility.LabelEntry;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.AccessRight;
import com.lorlator.appl.security.AccessRights;
import com.lorlator.appl.user.AccountStatus;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.Info;
import com.lorlator.html.HtmlFactory;
import com.lorlator.message.SessionMessage;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.catalog.session.ScheduleCriteria;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.JQuery;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.PageWriter;
import com.lorlator.util.TimeZones;
import com.lorlator.util.DateRange;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.ViewContext;
import com.lorlator.view.BasePage2;
import com.lorlator.view.catalog.schedule.cell.ScheduleCell;
import com.lorlator.view.component.help.HelpTip;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.selection.ScheduleSelection;
import com.lorlator.view.util.TimeField;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.CheckboxField;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.widget.SelectField;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H4;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Link;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.Strong;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class SessionSchedulePage extends BasePage2 {

	private static final String CONTAINER_ID;
	private static final String TEXT_ALIGN;
	private final PermittedObjectPool permittedObjectPool;
	private final ScheduleCriteria session;
	private final Calendar endDate;
	private final Calendar startDate;
	private final NavPage displayMode;
	private final String backUrlFilter;
	private final CalendarFactory userCache;
	private final String sessionId;
	private final TimeZone timeZone;
	private boolean alternateRow = false;
	private List<ReviewHelper> instructors;
	private List<CourseLookup> facilities;
	private List<ScheduleItem> courses;
	private final Rule2 sessionInfo;

	private static final int DEFAULT_COLSPAN = 3;
	public static final String TABLE_ID;
	private static final String DEFAULT_VALUE;
	private static final String ACTION_FIELD;
	private static final String NAME_FIELD;
	private static final String HEADER_CLASS;

	public SessionSchedulePage(PermittedObjectPool permittedObjectPool,
			CalendarFactory userCache,
			Calendar startDate,
			Calendar endDate,
			ScheduleCriteria session) {
		super();
		this.permittedObjectPool = permittedObjectPool;
		this.session = session;
		this.sessionId = session.getSessionId();
		this.backUrlFilter = session.getBackUrlFilter();
		this.userCache = userCache;
		this.startDate = startDate;
		this.endDate = endDate;
		this.displayMode = session.getOptions().getDisplayMode();
		this.timeZone = session.getOptions().getTimeZone();
		this.sessionInfo = session.getSessionInfo();
		this.courses = new ArrayList<ScheduleItem>();
	}

	public void setInstructors(List<ReviewHelper> instructors) {
		this.instructors = instructors;
	}
	
	public final void setCourses(List<ScheduleItem> list) {
		if (list != null) {
			this.courses = list;
		}
	}

	@Override
	protected void formatBody(ViewContext context) {
		StringBuilder pageBuffer = context.getPageBuffer();
		ResourceBundle bundle = context.getBundle();

		Table table = new Table();
		table.setWidth(decode(-25765, 4977));

		TR ruleRow = buildSessionRow(context, bundle, context
				.getContextManager().getInfo().getDateFormat(), this.userCache, this.session);

		table.addElement(ruleRow);
		TR blankRow = new TR();
		TD sessionDates = new TD(buildRuleTable(context, bundle,
				this.sessionInfo));
		blankRow.addElement(sessionDates);
		TD sessionDateRange = new TD();
		sessionDateRange.setAlign(decode(-25807, -13418));

		Table dateRangeTable = buildDateRangeTable(bundle, context.getBaseUrl());
		dateRangeTable.setClass(decode(-25690, -9015));
		if (context.getContextManager().getSystem().getConfiguration()
				.isAdvancedSchedulingEnabled()) {
			dateRangeTable.addElement(buildCheckboxRow(bundle));
		}
		sessionDateRange.addElement(dateRangeTable);
		blankRow.addElement(sessionDateRange);
		table.addElement(blankRow);

		table.addElement(HtmlUtil.hidden(decode(-25651, -20241), this.sessionId));

		addHelpRow(bundle, table);

		TD messageCell = new TD();
		messageCell.setColSpan(2);
		messageCell.addElement(bundle
				.getString(decode(-25797, -31703)));
		TR messageRow = new TR(messageCell);
		table.addElement(messageRow);

		Table buttonTable = buildButtonTable(context, bundle);

		Form sessionConfirmForm = new Form();
		sessionConfirmForm.setName(decode(-25614, -3334));
		sessionConfirmForm.setMethod(decode(-25653, -19442));
		sessionConfirmForm.setClass(decode(-25847, 23013));
		sessionConfirmForm.setAction(context.getBaseUrl());

		sessionConfirmForm.addElement(HtmlUtil.hidden(decode(-25781, 5427), decode(
				-25769, -28409)));
		sessionConfirmForm.addElement(HtmlUtil.hidden(decode(-25669, -26353),
				""));
		sessionConfirmForm.addElement(HtmlUtil.hidden(decode(-25641, 6213),
				""));
		sessionConfirmForm.addElement(HtmlUtil.hidden(decode(-25778, -25338),
				this.backUrlFilter));
		sessionConfirmForm.addElement(HtmlUtil.hidden(decode(-25843, -31612),
				this.session.getOptions().getPageMode()));
		sessionConfirmForm.addElement(HtmlUtil.hidden(decode(-25827, 7821),
				joinNames(this.session.getSelectedNames())));
		sessionConfirmForm.addElement(HtmlUtil.hidden(decode(-25642, 8164),
				""));
		this.session.addHiddenFields(sessionConfirmForm);

		sessionConfirmForm.addElement(table);
		sessionConfirmForm.addElement(new BR());
		Table schedule = buildScheduleSection(context);
		sessionConfirmForm.addElement(schedule);
		sessionConfirmForm.addElement(new BR()).addElement(new BR());
		sessionConfirmForm.addElement(buttonTable);

		pageBuffer.append(sessionConfirmForm);

		String spinnerCss = decode(-25706, -15483);
		Div spinner = new Div();
		spinner.setID(decode(-25761, -29177));
		spinner.setStyle(spinnerCss);
		spinner.setClass(decode(-25801, -32461));
		Div spinnerText = new Div();
		spinnerText.setClass(decode(-25803, 6326));
		spinner.addElement(spinnerText);
		pageBuffer.append(spinner);

		spinnerCss = decode(-25811, 143);
		spinner = new Div();
		spinner.setID(decode(-25710, -2634));
		spinner.setStyle(spinnerCss);
		pageBuffer.append(spinner);

		spinner = new Div();
		spinner.setID(decode(-25767, -8361));
		spinner.setStyle(spinnerCss);
		pageBuffer.append(spinner);

		spinner = new Div();
		spinner.setID(decode(-25630, -2431));
		spinner.setStyle(spinnerCss);
		pageBuffer.append(spinner);

	}

	private TR buildCheckboxRow(ResourceBundle bundle) {
		TR checkboxRow = new TR();
		TD col = new TD();
		col.setColSpan(2);
		col.setClass(decode(-25792, 3556));
		col.addElement(new Div(buildCheckboxes2(bundle)));
		col.addElement(new Div(buildCheckboxes1(bundle)));
		checkboxRow.addElement(col);
		return checkboxRow;
	}

	private String buildCheckboxes1(ResourceBundle bundle) {
		StringBuilder buffer = new StringBuilder();
		List<String> selections = this.session.getScheduleOptions();

		buffer.append(checkboxHtml(bundle, decode(-25727, -27734),
				decode(-25689, -6164),
				selections.contains(decode(-25689, -6164)),
				decode(-25806, 5152)));
		buffer.append(checkboxHtml(bundle, decode(-25727, -27734),
				decode(-25664, -17415),
				selections.contains(decode(-25664, -17415)),
				decode(-25711, -21997)));
		buffer.append(checkboxHtml(bundle, decode(-25727, -27734),
				decode(-25670, -3583),
				selections.contains(decode(-25670, -3583)),
				decode(-25772, -3496)));
		buffer.append(checkboxHtml(bundle, decode(-25727, -27734),
				decode(-25692, 16454),
				selections.contains(decode(-25692, 16454)),
				decode(-25676, -17402)));
		return buffer.toString();
	}

	private String buildCheckboxes2(ResourceBundle bundle) {
		StringBuilder buffer = new StringBuilder();
		List<String> selections = this.session.getScheduleOptions();

		buffer.append(checkboxHtml(bundle, decode(-25727, -27734),
				decode(-25698, -10085),
				selections.contains(decode(-25698, -10085)),
				decode(-25661, 20687)));
		buffer.append(checkboxHtml(bundle, decode(-25727, -27734),
				decode(-25787, -10385),
				selections.contains(decode(-25787, -10385)),
				decode(-25796, 24545)));
		buffer.append(checkboxHtml(bundle, decode(-25727, -27734),
				decode(-25671, -21024),
				selections.contains(decode(-25671, -21024)),
				decode(-25823, -8793)));
		buffer.append(checkboxHtml(bundle, decode(-25727, -27734),
				decode(-25668, 7976),
				selections.contains(decode(-25668, 7976)),
				decode(-25684, 22042)));
		buffer.append(checkboxHtml(bundle, decode(-25727, -27734),
				decode(-25799, -9821),
				selections.contains(decode(-25799, -9821)),
				decode(-25657, 17653)));
		return buffer.toString();
	}

	private String checkboxHtml(ResourceBundle bundle, String name,
			String value, boolean checked, String label) {
		CheckboxField checkboxField = HtmlFactory.linkedLabel(name, value,
				checked, bundle.getString(label));

		return checkboxField.getInput().toString() + " " + checkboxField.getLabel()
				+ new BR();
	}

	private String joinNames(List<String> names) {
		StringBuilder buff = new StringBuilder();
		for(String string : names) {
			buff.append(string).append("");
		}
		if (buff.length() != 0) {
			buff.deleteCharAt(buff.lastIndexOf(""));
		}
		return buff.toString();
	}

	private Table buildButtonTable(ViewContext context, ResourceBundle bundle) {
		Input freeSeat = HtmlUtil.submitButton(decode(-25682, -12382),
				decode(-25682, -12382),
				bundle.getString(decode(-25783, 27584)));
		freeSeat.setClass(decode(-25674, 32458));
		freeSeat.setOnClick(
				decode(-25647, 7360) + (
						NavPage.SCHEDULE_VIEW.equals(displayMode) ? decode(-25688,
								32461)
								: decode(-25640, -14514))
						+
						decode(-25795, -29030)
						+
						(startDate == null ? 0L : startDate.getTimeInMillis())
						+
						decode(-25795, -29030)
						+
						(endDate == null ? 0L : endDate.getTimeInMillis())
						+
						decode(-25791, 26204)
						+
						context.getBaseUrl() + decode(-25703, 21849));

		Input help = HtmlUtil.button(decode(-25628, 8818),
				bundle.getString(decode(-25853, 32723)));
		help.setOnClick(decode(-25828, -12375));

		Input next = HtmlUtil.submitButton(decode(-25774, -5830),
				decode(-25774, -5830),
				bundle.getString(decode(-25637, -13920)));
		next.setOnClick(
				decode(-25851, 29969) + context.getBaseUrl()
						+ decode(-25663, -26184));

		Input back = HtmlUtil.submitButton(decode(-25645, 24718),
				decode(-25645, 24718),
				bundle.getString(decode(-25846, -4647)));
		back.setOnClick(decode(-25833, 1839) + context.getBaseUrl()
				+ decode(-25663, -26184));

		Table table = new Table();
		table.setWidth(decode(-25765, 4977));
		TR buttonRow = new TR();
		buttonRow.addElement(new TD().addElement(freeSeat).setWidth(
				decode(-25623, -20498)));
		buttonRow.addElement(new TD().addElement(help)
				.setAlign(decode(-25707, -32385)).setWidth(
						decode(-25677, 29584)));
		buttonRow.addElement(new TD().addElement(back)
				.setAlign(decode(-25807, -13418)).setWidth(decode(-25623, -20498)));
		buttonRow.addElement(new TD().addElement(next)
				.setAlign(decode(-25807, -13418)).setWidth(decode(-25770, -939)));
		table.addElement(buttonRow);
		return table;
	}

	private void addHelpRow(ResourceBundle bundle, Table table) {
		TD col;
		col = new TD();
		Div helpBlock = new Div();
		helpBlock.setID(decode(-25819, -31167));
		helpBlock.setClass(decode(-25611, 5331));
		helpBlock.setTitle(bundle.getString(decode(-25841, 5083)));
		helpBlock.addElement(new org.apache.ecs.html.P()
				.addElement(bundle.getString(decode(-25845, 16205))));
		Input okButton = HtmlUtil.button(decode(-25658, 23043), bundle.getString(decode(-25853, 32723)));
		okButton.setOnClick(decode(-25776, 9183));
		Input closeButton = HtmlUtil.button(decode(-25809, 14836), bundle.getString(decode(-25720, 27636)));
		closeButton.setStyle(decode(-25693, 24864));
		closeButton.setOnClick(decode(-25712, -14242));
		helpBlock.addElement(closeButton);
		helpBlock.addElement(decode(-25632, 1836));
		helpBlock.addElement(okButton);
		col.addElement(helpBlock);
		table.addElement(new TR().addElement(col));
	}

	private Table buildDateRangeTable(ResourceBundle bundle, String urlString) {
		Table dates = new Table();
		dates.addElement(buildRangeRow(bundle, decode(-25775, -11488),
				decode(-25816, -18385),
				this.session.getStartDay(), this.session.getEndDay(), urlString));

		dates.addElement(buildDoubleRangeRow(bundle, decode(-25699, 12409),
				decode(-25816, -18385),
				this.session.getStartHour(), this.session.getStartMinute(), this.session
						.getEndHour(), this.session.getEndMinute(), urlString));
		return dates;
	}

	private Table buildRuleTable(ViewContext context, ResourceBundle bundle,
			Rule2 rules) {

		Table rulesTable = new Table();
		TR labelRow = new TR();
		TR ruleRow = new TR();
		AttributeWidget atrWidget = HtmlUtil.labeledInput(decode(-25700, 24206),
				decode(-25784, 18342), decode(-25700, 24206),
				this.session.isCustomLocation(),
				bundle.getString(decode(-25666, 32096)));
		ruleRow.addElement(new TD(atrWidget.getInput()).setStyle(decode(
				-25852, -24774)));
		addLabelRow(ruleRow, atrWidget.getLabel(), rules.getFacilityId(),
				rules.getFacilityName(),
				this.session.isCustomLocation());
		TD col = new TD();
		col.setColSpan(3);
		H4 messageHeader = new H4(bundle.getString(decode(-25606,
				-5903)));
		messageHeader.setClass(HEADER_CLASS);
		col.addElement(messageHeader);
		labelRow.addElement(col);

		TR blankRow = new TR();
		addTextRow(blankRow, bundle, rules.getFacilityId(),
				rules.getFacilityNote(),
				this.session.isCustomLocation());

		TR rowDropTime = new TR();
		addSelectRow(rowDropTime, bundle,
				!this.session.isCustomLocation());

		TR messageTextRow = buildSummaryRow(bundle);

		rulesTable.addElement(labelRow);
		rulesTable.addElement(ruleRow);
		rulesTable.addElement(blankRow);
		rulesTable.addElement(rowDropTime);
		rulesTable.addElement(messageTextRow);

		if (context.getContextManager().getSystem()
				.getConfiguration().isAdvancedSchedulingEnabled()) {

			rulesTable.addElement(buildCourseRow(bundle, this.session.getCategoryType()));
			rulesTable.addElement(buildEnumRow(bundle,
					!this.session.isCustomLocation()));
		}
		return rulesTable;
	}

	private TR buildSummaryRow(ResourceBundle bundle) {
		TR messageTextRow = new TR();
		TD blankRow = new TD();
		messageTextRow.addElement(blankRow);
		AttributeWidget messageCheckboxField = HtmlUtil.labeledTextField(false, "", 4, 4, decode(-25646, 20559),
				decode(-25646, 20559),
				bundle.getString(decode(-25719, 19760)) + decode(-25832, -21486));
		AttributeWidget blockCheckboxField = HtmlUtil.labeledTextField(false, "", 4, 4, decode(-25814, -18813),
				decode(-25814, -18813),
				bundle.getString(decode(-25816, -18385)) + decode(-25632, 1836));
		TD afterCol = new TD(messageCheckboxField.getLabel());
		messageTextRow.addElement(afterCol);
		TD messageTextCol = new TD();
		messageTextCol.addElement(messageCheckboxField.getInput());
		messageTextCol.addElement(decode(-25632, 1836)).addElement(
				decode(-25632, 1836));
		messageTextCol.addElement(blockCheckboxField.getField());

		messageTextRow.addElement(messageTextCol);
		return messageTextRow;
	}

	private TR buildEnumRow(ResourceBundle bundle, boolean disabled) {
		TR enumRow = new TR();
		enumRow.addElement(new TD());
		List<Option> categories = buildCategoryOptions(bundle);
		SelectField blackoutReason = new SelectField(
				decode(-25802, 14487), "",
				decode(-25609, -3898),
				categories, bundle);
		blackoutReason.setEnabled(!disabled);
		enumRow.addElement(new TD(bundle.getString(
				decode(-25789, 26679))));
		enumRow.addElement(new TD(blackoutReason.getSelect()));
		return enumRow;
	}

	private TR buildCourseRow(ResourceBundle bundle, String selectedEntry) {
		TR courseRow = new TR();
		courseRow.addElement(new TD());
		SelectField courseSelect = buildCategorySelect(bundle,
				selectedEntry);
		courseRow.addElement(new TD(courseSelect.getLabel()));
		courseRow.addElement(new TD(courseSelect.getSelect()
				+ HtmlUtil.hidden(decode(-25764, -3196), "").toString()));
		return courseRow;
	}

	private void addSelectRow(TR blankRow,
			ResourceBundle bundle, boolean dropped) {

		AttributeWidget atrWidget = HtmlUtil.labeledInput(decode(-25616, -20254),
				decode(-25784, 18342), decode(-25616, -20254), dropped,
				bundle.getString(decode(-25678, 28635)));

		blankRow.addElement(new TD(atrWidget.getInput()));
		List<Option> gradeOptions = buildEntryOptions();
		Option blank = new Option();
		blank.setTagText(bundle.getString(decode(-25634, 6046)));
		blank.setValue(decode(-25607, 28076));
		blank.setSelected(decode(-25607, 28076).equals(
				this.session.getSelectedEntry()));
		gradeOptions.add(blank);

		SelectField gradeSelectField = new SelectField(decode(
				-25837, 2926), "",
				decode(-25788, 10826),
				gradeOptions, bundle);
		gradeSelectField.setEnabled(!dropped);

		blankRow.addElement(new TD(atrWidget.getLabel()));
		blankRow.addElement(new TD(gradeSelectField.getSelect()));
	}

	private List<Option> buildEntryOptions() {
		List<Option> gradeOptions = new ArrayList<Option>();
		for (Map.Entry<String, String> e : this.session.getEntryOptions()
				.entrySet()) {
			gradeOptions.add(toOption(e));
		}
		return gradeOptions;
	}

	private Option toOption(Map.Entry<String, String> entry) {
		Option option = new Option();
		option.setValue(entry.getKey())
				.setTagText(entry.getValue());
		option.setSelected(isSelectedEntry(entry,
				this.session.getSelectedEntry()));
		return option;
	}

	private boolean isSelectedEntry(Map.Entry<String, String> entry,
			String grade) {
		if (entry.getKey().equals(grade)) {
			return true;
		}
		return Validate.isBlank(grade) && decode(-25848, 13633).equals(entry.getKey());
	}

	private List<Option> buildCategoryOptions(ResourceBundle bundle) {
		List<Option> options = new ArrayList<Option>();
		for (Category dropCategory : Category
				.values()) {
			Option optionEntry = new Option();
			if (dropCategory == Category.UNKNOWN) {
				optionEntry.setTagText(bundle
						.getString(decode(-25634, 6046)));
			} else {
				optionEntry.setTagText(bundle.getString(dropCategory.getLabelKey()));
			}
			optionEntry.setValue(dropCategory.getValue());
			optionEntry.setSelected(this.session.getCategory() == dropCategory);
			options.add(optionEntry);
		}
		return options;
	}

	@Override
	protected void formatHTMLHeader(ViewContext context) {
		StringBuilder buf = context.getPageBuffer();
		Info info = context.getContextManager().getInfo();

		JQuery jQuery = this.buildQuery();
		this.initScripts(jQuery, context);
		buf.append(jQuery.getScriptsElement(context));
		PageWriter.appendScript(buf, decode(-25618, 26390),
				context.getBundle(), context.getContextManager().getInfo());
		PageWriter.appendScript(buf, decode(-25615, -4417),
				context.getBundle(), context.getContextManager().getInfo());

		String cssName = info.getThemeUrl()
				+ decode(-25654, -28900);
		buf.append(new Link().setRel(
				decode(-25728, 2612)).setType(
				decode(-25793, -26415)).setHref(
				cssName));
	}

	@Override
	protected void initScripts(JQuery jQueryDocument,
			ViewContext contex) {
		jQueryDocument.dialog().justAnotherTooltip()
				.spinner().datePicker();
	}

	@Override
	protected void formatHeading(ViewContext context) {
		context.getPageBuffer().append(getTitle(context));
	}

	@Override
	protected String getTitle(ViewContext context) {
		boolean instructor = !StringUtils.isBlank(this.backUrlFilter);

		ResourceBundle bundle = context.getBundle();
		return instructor ? bundle
				.getString(decode(-25604, 25248))
				: bundle
						.getString(decode(-25804, -4900));
	}

	private void addLabelRow(TR row, Label firstRowLabel,
			String courseFacilityType,
			String firstRowValue,
			boolean enabled) {
		Input content = HtmlUtil.textInput(decode(-25639, 31621),
				CourseLookup.OTHER.id
						.equals(courseFacilityType) ?
						firstRowValue : "",
				255, 40, "")
				.getInput();
		content.setDisabled(!enabled);
		row.addElement(new TD(firstRowLabel));
		row.addElement(new TD(content));
	}

	private void addTextRow(TR row, ResourceBundle bundle,
			String courseFacilityType,
			String firstRowValue,
			boolean enabled) {
		AttributeWidget atrWidget = HtmlUtil.textInput(decode(-25633, -11297),
				CourseLookup.OTHER.id
						.equals(courseFacilityType) ?
						firstRowValue : "",
				255, 40, bundle.getString(decode(-25695, -26264)));
		Input content = atrWidget.getInput();
		content.setDisabled(!enabled);
		row.addElement(new TD());
		row.addElement(new TD(atrWidget.getLabel()));
		row.addElement(new TD(content));
	}

	private TR buildSessionRow(ViewContext context, ResourceBundle bundle,
			String urlString,
			CalendarFactory userCache,
			ScheduleCriteria sessionToUse) {
		TD sessionTitleCell = new TD();
		H4 sessionTitle = new H4(bundle.getString(
				decode(-25660, -12359)));
		sessionTitle.setClass(HEADER_CLASS);
		sessionTitleCell.addElement(sessionTitle);
		sessionTitleCell.addElement(bundle.getString(
				decode(-25652, -18002)) + decode(-25832, -21486));

		sessionTitleCell.addElement(
				HtmlUtil.dateField(bundle,
						urlString, sessionToUse.getStartDate(),
						decode(-25614, -3334),
						decode(-25794, 26868),
						userCache, sessionToUse.getStartHour(), sessionToUse
								.getStartMinute(),
						null, true, decode(-25855, 6748), context.timeZone()));
		sessionTitleCell.addElement(decode(-25632, 1836));
		sessionTitleCell.addElement(bundle
				.getString(decode(-25816, -18385)));
		sessionTitleCell.addElement(decode(-25632, 1836));
		if ((sessionToUse.getStartDate() == null)
				&& (sessionToUse.getDefaultDate() != null)) {
			List<Element> rules = EKPDate.appendHiddenParameter(
					decode(-25649, -23819),
					userCache,
					sessionToUse.getDefaultDate());
			for (Element field : rules) {
				sessionTitleCell.addElement(field);
			}
		}
		sessionTitleCell.addElement(HtmlUtil.dateField(bundle,
				urlString, sessionToUse.getEndDate(), decode(-25614, -3334),
				decode(-25672, 17562), userCache, sessionToUse.getEndHour(),
				sessionToUse.getEndMinute(),
				null, true, null, context.timeZone()));

		Input nextButton = HtmlUtil.submitButton(decode(-25815, 12593),
				decode(-25815, 12593),
				bundle.getString(decode(-25771, 17688)));
		nextButton.setOnClick(decode(-25822, -13504) + context.getBaseUrl()
				+ decode(-25663, -26184));
		sessionTitleCell.addElement(decode(-25632, 1836));
		sessionTitleCell.addElement(nextButton);

		sessionTitleCell.addElement(decode(-25830, -12090));
		Input doneButton = HtmlUtil.button(decode(-25696, -32716),
				bundle.getString(decode(-25681, -14314)));
		Input clearButton = HtmlUtil.button(decode(-25601, 1692),
				bundle.getString(decode(-25844, -16302)));

		sessionTitleCell.addElement(doneButton);
		sessionTitleCell.addElement(decode(-25632, 1836));
		sessionTitleCell.addElement(clearButton);

		TR row = new TR(sessionTitleCell.setColSpan(2));
		return row;
	}

	private TR buildRangeRow(ResourceBundle bundle, String blockLabel,
			String toExpression, int firstUnit,
			int firstUnitValue, String urlString) {
		TR row = new TR();
		row.addElement(new TD().addElement(bundle.getString(blockLabel) + "")
				.setAlign(decode(-25807, -13418)));

		ElementContainer timeContainer = new ElementContainer();
		String jsonData = decode(-25808, -8629) + urlString
				+ decode(-25644, -28247);

		timeContainer.addElement(HtmlUtil.daySelect(bundle, decode(-25631, -25622),
				firstUnit, 1,
				7, jsonData, false));

		timeContainer.addElement(decode(-25632, 1836))
				.addElement(decode(-25632, 1836))
				.addElement(decode(-25632, 1836))
				.addElement(bundle.getString(toExpression))
				.addElement(decode(-25632, 1836))
				.addElement(decode(-25632, 1836))
				.addElement(decode(-25632, 1836));

		timeContainer.addElement(HtmlUtil.daySelect(bundle, decode(-25820, -19499),
				firstUnitValue, 1, 7, jsonData, false));
		row.addElement(new TD().addElement(timeContainer).setAlign(
				decode(-25835, -12797)));
		return row;
	}

	private TR buildDoubleRangeRow(ResourceBundle bundle, String startLabelKey,
			String endLabelKey, int startHour, int startMinute,
			int endHour, int endMinute, String jsonRules) {
		TR row = new TR();
		row.addElement(new TD().addElement(bundle.getString(
				startLabelKey) + "").setAlign(
				decode(-25807, -13418)));

		ElementContainer timeSelect = new ElementContainer();
		String jsonData = decode(-25626, -15044) + jsonRules
				+ decode(-25663, -26184);

		TimeField startTimeSelect = new TimeField(bundle,
				decode(-25779, -18743),
				startHour, startMinute);
		startTimeSelect.setOnChange(jsonData);
		startTimeSelect.setOnBlur(jsonData);
		startTimeSelect.setMinuteInterval(30);
		timeSelect.addElement(startTimeSelect.getElement());

		timeSelect.addElement(decode(-25632, 1836))
				.addElement(decode(-25632, 1836))
				.addElement(decode(-25632, 1836))
				.addElement(bundle.getString(endLabelKey))
				.addElement(decode(-25632, 1836))
				.addElement(decode(-25632, 1836))
				.addElement(decode(-25632, 1836));

		TimeField endTimeSelect = new TimeField(bundle,
				decode(-25673, -6417), endHour,
				endMinute);
		endTimeSelect.setOnChange(jsonData);
		endTimeSelect.setOnBlur(jsonData);
		endTimeSelect.setMinuteInterval(30);
		timeSelect.addElement(endTimeSelect.getElement());

		row.addElement(new TD().addElement(timeSelect));
		return row;
	}

	private Table buildScheduleSection(ViewContext context) {
		Table mainCell = new Table();
		mainCell.setWidth(decode(-25765, 4977));
		Table scheduleTable = buildScheduleTable(context);
		mainCell.addElement(new TR().addElementToRegistry(new TD().setID(CONTAINER_ID)
				.addElementToRegistry(scheduleTable)));
		return mainCell;
	}

	public Table buildScheduleTable(ViewContext context) {
		MessageBundle bundle = context.getBundle();
		Comparator<PersonName> comparator = context
				.getContextManager().getNameSettings().getNameOrder(
						context.getLocale());
		Table table = new Table();
		table.setID(decode(-25842, 3325));
		table.setWidth(decode(-25765, 4977));
		List<DateRange<Timestamp>> timeRanges = getSchedule();
		table.addElement(buildDateHeaderRow(bundle, timeRanges, this.timeZone));

		if(!this.session.isCustomLocation()) {
			addCourseRows(table, bundle, timeRanges,
					context.getBaseUrl(),
					context.getContextManager().getSystem().getConfiguration()
							.isAdvancedSchedulingEnabled());
		}
		addInstructorRows(table, timeRanges, bundle, comparator,
				context.getBaseUrl());
		addScheduleRows(context, table, bundle, timeRanges,
				context.getBaseUrl());
		table.addElement(HtmlUtil.hidden(
				decode(-25818, 26018),
				this.session.isModified() ?
						"" : ""));

		table.addElement(buildSeparatorRow(timeRanges));

		return table;
	}

	private void addScheduleRows(ViewContext context, Table table, ResourceBundle bundle, List<DateRange<Timestamp>> timeRanges, String urlString) {
		TR schedHeader = buildHeaderRow(context, bundle,
				timeRanges, urlString);
		table.addElement(schedHeader);

		List<String> bookmarkedIds = this.session.getBookmarkedIds();
		if (!this.session.getScheduleEntries().isEmpty()) {
			for (ScheduleEntry entry : this.session.getScheduleEntries()) {
				TR row = new TR();
				alternate(row);
				addPlanCell(entry, row);
				TD nameCol = new TD();
				Element resourceName = this.buildScheduleEntry(entry,
						context.getAccessControl());
				nameCol.addElement(resourceName);
				nameCol.addElement(
						HtmlUtil.hiddenSpan(decode(-25798, -29485),
								decode(-25798, -29485), entry.getId()));
				if (bookmarkedIds.contains(entry.getId())) {
					Span expand = new Span();
					expand.setClass(decode(-25624, -27994));
					expand.addElement(new HelpTip(decode(-25629, 30529) + entry.getId()
							+ decode(-25726, 8927),
							IconType.BOOKMARK).setText(
							context.getResourceString(decode(
									-25856, -869)))
							.generate());
					nameCol.addElement(expand);
				}

				row.addElement(nameCol);
				org.apache.ecs.html.A expansionCol = new org.apache.ecs.html.A();
				expansionCol.setTitle(bundle.getString(decode(
						-25725, 13868)));
				Span expand = new Span();
				expand.setClass(decode(-25714, -26848));
				expansionCol.addElement(expand);
				expansionCol.setClass(decode(-25849, -21869));
				expansionCol.setHref(decode(-25723, 29793));
				TD operationCol = new TD(
						expansionCol);
				operationCol.setClass(decode(-25836, -18896));
				row.addElement(operationCol);

				addScheduleCells(row, entry, bundle, timeRanges);

				table.addElement(row);
			}
		}
	}

	Element buildScheduleEntry(ScheduleEntry entry,
			AccessRights reviewer) {
		ElementContainer cell = new ElementContainer();
		StringBuilder resourceName = new StringBuilder();
		resourceName.append(entry.getTypeName())
				.append(decode(-25832, -21486))
				.append(entry.getName()).append(decode(-25805, 22302))
				.append(entry.getCenterName()).append("");
		if(permittedObjectPool.isPermitted(ObjectType.TRAINING_CENTER,
				entry.getTrainingCenterId())) {
			org.apache.ecs.html.A nameLink = new org.apache.ecs.html.A()
					.addElement(resourceName.toString());
			nameLink.addAttribute(decode(-25766, -23037),
					entry.getId());
			nameLink.addAttribute(decode(-25622, -22397),
					reviewer
							.hasRight(AccessRight.FACILITY_MAINTENANCE));
			nameLink.setClass(decode(-25683, 17590));
			cell.addElement(nameLink);
		} else {
			cell.addElement(resourceName.toString());
		}
		return cell;
	}

	private void addPlanCell(ScheduleEntry entry, TR sectionRow)
	{
		String selectedPlanSlots = "";
		Map<String, Integer> mapToCheck = this.session.getPlanSlots();
		if (mapToCheck.get(entry.getId()) != null) {
			selectedPlanSlots = mapToCheck.get(entry.getId()).toString();
		}
		String checkboxName = entry.getId() + decode(-25685, 92);
		AttributeWidget checkboxField = HtmlUtil.textField(false, selectedPlanSlots,
				3, 3, checkboxName, "");
		Input plan = checkboxField.getInput();
		TD planCol = new TD(plan);
		sectionRow.addElement(planCol);
	}

	private void addScheduleCells(TR sectionRow, ScheduleEntry item,
			ResourceBundle bundle,
			List<DateRange<Timestamp>> timeRanges) {
		ScheduleCell schedCell = new ScheduleCell(this.sessionId,
				mergeLists(item.getBookings(), this.courses));
		TD schedCol;
		for (DateRange timeRange : timeRanges) {
			schedCol = new TD(schedCell.render(this.timeZone, bundle,
					timeRange, ScheduleRowType.RESOURCE));
			sectionRow.addElement(schedCol);
		}
	}

	private TR buildHeaderRow(ViewContext context, ResourceBundle bundle,
				List<DateRange<Timestamp>> timeRanges,
				String baseUrl) {
		TR headerRow = new TR();

		TD resourceNameCol = new TD();
		alternate(headerRow);
		headerRow.setID(decode(-25780, 15307));
		headerRow.addElement(new TD(decode(-25632, 1836)));
		SessionMessage conflictsMsg = new SessionMessage(
				decode(-25768, 22277),
				decode(-25614, -3334),
				decode(-25838, -3419),
				decode(-25838, -3419),

				bundle.getString(decode(-25625, 7831)),
				false, true);
		context.getUserSession().putMessage(conflictsMsg, decode(
				-25768, 22277));
		resourceNameCol.addElement(new Strong(bundle.getString(decode(
				-25659, 30158))));
		resourceNameCol.addElement(HtmlUtil.helpText(bundle
				.getString(decode(-25694, 5781))));
		resourceNameCol.setID(decode(-25638, -2218));
		headerRow.addElement(resourceNameCol);
		headerRow.addElement(HtmlUtil.hiddenSpan(decode(-25621, 32695),
				decode(-25621, 32695), ""));
		headerRow.addElement(HtmlUtil.hiddenSpan(decode(-25680, 30403),
				decode(-25680, 30403), ""));

		org.apache.ecs.html.A expansionCol = new org.apache.ecs.html.A(
				decode(-25723, 29793));
		expansionCol.setTitle(bundle.getString(decode(-25716,
				9625)));
		Span expand = new Span();
		expand.setClass(decode(-25691, 437));
		expansionCol.addElement(expand);
		expansionCol.setOnClick(decode(-25635, -6515));
		
		TD actionCell = new TD();
		actionCell.setStyle(decode(-25665, -17932));
		StringBuilder json = new StringBuilder();
		json.append("");
		json.append(baseUrl);
		json.append(decode(-25715, 3857));
		json.append(decode(-25667, 5520)).append(ScheduleSelection.SESSION_CLASS_SCHEDULE_RESOURCES.getValue());
		json.append("");

		actionCell.addElement(buildLink(bundle,
				decode(-25701, -29113), json.toString()));
		actionCell.addElement(expansionCol);
		headerRow.addElement(actionCell);

		int i = 0;
		TD separatorCol;
		while (i < timeRanges.size()) {
			separatorCol = new TD();
			headerRow.addElement(separatorCol);
			i++;
		}
		return headerRow;
	}

	private TR alternate(TR row) {
		row.setClass(alternateRow ? decode(-25826, 9721) : decode(
				-25721, 17020));
		alternateRow = !alternateRow;
		return row;
	}

	private TR buildTutorRow(ResourceBundle bundle,
			String baseUrl, int columnSize) {
		StringBuilder json = new StringBuilder();
		json.append("");
		json.append(baseUrl);
		json.append(decode(-25603, 20721));
		json.append(decode(-25713, 22546)).append(StringEscapeUtils.escapeHtml4(StringEscapeUtils.escapeEcmaScript(backUrlFilter)));
		json.append(decode(-25850, -8958)).append(BooleanStrings.getValue());
		json.append(decode(-25667, 5520)).append(ScheduleSelection.SESSION_CLASS_SCHEDULE_TUTORS.getValue());
		json.append("");
		return buildLabelRow(
				bundle, decode(-25643, -8072),
				decode(-25810, 16591),
				columnSize, json.toString());
	}

	private TR buildLabelRow(ResourceBundle bundle, String bundleLabel,
			String linkTitle, int colSize, String json) {
		TR tutorsRow = new TR();
		tutorsRow.addElement(new TD(decode(-25632, 1836)));
		tutorsRow.addElement(new TD(new Strong(bundle
				.getString(bundleLabel))));
		TD updateCell = new TD(buildLink(bundle, linkTitle, json));
		updateCell.setStyle(decode(-25722, -27186));
		tutorsRow.addElement(updateCell);
		int i = 0;
		while (i < colSize) {
			
			TD td = new TD(decode(-25632, 1836));
			tutorsRow.addElement(td);
			i++;
		}
		return tutorsRow;
	}

	private org.apache.ecs.html.A buildLink(ResourceBundle bundle, String linkTitle, String json) {
		org.apache.ecs.html.A updateLink = new org.apache.ecs.html.A(decode(-25723, 29793));
		updateLink.setTitle(bundle.getString(linkTitle));
		Span updateButton = new Span();
		updateButton.setClass(decode(-25777, -15261));
		updateLink.addElement(updateButton);
		updateLink.setOnClick(decode(-25709, -8441) + json + decode(-25636, 22747));
		return updateLink;
	}

	private void addInstructorRows(Table table, List<DateRange<Timestamp>> timeRanges,
			 ResourceBundle bundle,
			Comparator<PersonName> comparator, String baseUrl) {
		TR headerRow = buildTutorRow(bundle, baseUrl, timeRanges.size());
		alternate(headerRow);
		table.addElement(headerRow);
		if ((this.instructors != null)
				&& (this.instructors.size() > 0)) {
			Collections.sort(this.instructors,
					new ByComparatorOrder(this, comparator));
			for (ReviewHelper instructor : this.instructors) {
				TR instructorRow = buildInstructorRow(
						instructor, timeRanges, bundle,
						baseUrl);
				alternate(instructorRow);
				table.addElement(instructorRow);
			}
		}
	}
	
	private void addCourseRows(Table table, ResourceBundle bundle, List<DateRange<Timestamp>> timeRanges,
			String baseUrl,
			boolean advanced) {
		
		boolean hasFacilities = this.facilities != null
				&& !this.facilities.isEmpty();
		TR courseRow = new TR();
		TD courseCol = new TD();
		courseRow.addElement(courseCol);
		courseCol = new TD(new Strong(bundle.getString(decode(-25813, -20627))));
		courseCol.setID(decode(-25619,
						22793));
		courseRow.addElement(courseCol);

		TD expandCol = new TD();
		org.apache.ecs.html.A expansionCol = new org.apache.ecs.html.A(decode(-25723, 29793));
		expansionCol.setTitle(bundle.getString(decode(-25829,
				21256)));
		Span expand = new Span();
		expand.setClass(decode(-25691, 437));
		expansionCol.addElement(expand);
		expansionCol.setOnClick(decode(-25840, -19426));
		expandCol.addElement(expansionCol);
		expandCol.setStyle(decode(-25722, -27186));
		courseRow.addElement(expandCol);
		TR scheduleHeader = new TR();

		AttributeWidget radioButtonField = buildAttributeWidget(
				"",
				decode(-25704, -6064),
				(!hasFacilities
				&& StringUtils
						.isBlank(this.session.getSelectedCourse()))
				|| this.session.getSelectedCourse().equalsIgnoreCase(
								decode(-25704, -6064))
				|| this.session.getSelectedCourse().equalsIgnoreCase(
								decode(-25762, -1225)),
				bundle.getString(decode(-25724, -1072)), false);
		radioButtonField.getInput().setOnClick(decode(-25808, -8629) + baseUrl + decode(-25644, -28247));

		Input btn_ = radioButtonField.getInput();
		scheduleHeader.addElement(new TD(btn_).setAlign(decode(-25835, -12797)));
		scheduleHeader.addElement(new TD(radioButtonField.getLabel()));
		TD schedHCol;

		int i = 0;
		while (i <= timeRanges.size()) {
			schedHCol = new TD();
			courseRow.addElement(schedHCol);
			schedHCol = new TD();
			scheduleHeader.addElement(schedHCol);
			i++;
		}

		table.addElement(courseRow);
		table.addElement(alternate(scheduleHeader));
		if(hasFacilities) {
			for (CourseLookup course : this.facilities) {
				TR courseRow2 = buildCourseRowEntry(bundle, course, timeRanges, this.session.getSelectedCourse(),
						baseUrl, advanced);
				table.addElement(courseRow2);
			}
		}
	}

	private TR buildBoldRow(String col1, String col2) {
		TR row = new TR();
		row.addElement(new TD(new org.apache.ecs.html.B(col1)));
		row.addElement(new TD(new org.apache.ecs.html.B("")));
		row.addElement(new TD(new org.apache.ecs.html.B(col2)));
		return row;
	}

	private AttributeWidget buildAttributeWidget(String sessionCourseId, String selectedCourseId,
			boolean checked, String label,
			boolean disabled) {
		AttributeWidget radioButtonField = HtmlUtil.labeledInput(
				decode(-25687, -456) + sessionCourseId,
				decode(-25773, 15298),
				selectedCourseId, checked,
				label);
		radioButtonField.getInput().addAttribute(decode(-25602, -16259),
				disabled);
		if((this.sessionInfo != null) && (sessionCourseId.equals(this.sessionInfo.getFacilityId()))) {
			radioButtonField.getInput().addAttribute(decode(-25662,
					-15429),
					sessionInfo.getStatus().getCode());
		}
		return radioButtonField;
	}

	private TR buildCourseRowEntry(ResourceBundle bundle, CourseLookup item,
			List<DateRange<Timestamp>> timeRanges, String course,
								   String baseUrl,
								   boolean advanced) {
		TR entryRow = new TR();
		TD CourseCol;
		alternate(entryRow);

		Table details = new Table();

		for(Pair<String, String> pair : item.getDetails(bundle, advanced)) {
			details.addElement(buildBoldRow(pair.first, pair.second));
		}

		AttributeWidget rdoBtn = buildAttributeWidget(item.id,
				item.id,
				course.equalsIgnoreCase(item.id),
				item.getName(), item.disabled);
		rdoBtn.getInput().setOnClick(decode(-25808, -8629) + baseUrl + decode(-25644, -28247));
		org.apache.ecs.html.A info = new org.apache.ecs.html.A();
		info.setTitle(bundle.getString(decode(-25702, -32538)));
		Span infoButton = new Span();
		infoButton.setClass(decode(-25714, -26848));
		info.addElement(infoButton);

		info.setOnClick(decode(-25782, -3160) + item.id + decode(-25834, -9799));
		info.setHref("");
		CourseCol = new TD(rdoBtn.getInput()).setAlign(decode(-25835, -12797)).setStyle(
				decode(-25722, -27186));
		entryRow.addElement(CourseCol);

		rdoBtn.getLabel().setClass(decode(-25825, -1303));
		rdoBtn.getLabel().addAttribute(decode(-25824, 28524), item.disabled);
		rdoBtn.getLabel().setTitle(StringEscapeUtils.escapeHtml4(details.toString()));
		CourseCol = new TD(rdoBtn.getLabel());
		CourseCol.setStyle(decode(-25722, -27186));
		CourseCol.addElement(HtmlUtil.hidden(decode(-25800, -24157),
				item.id));
		entryRow.addElement(CourseCol);

		CourseCol = new TD(info);
		CourseCol.setStyle(decode(-25722, -27186));
		entryRow.addElement(CourseCol);
		if(item.bookings != null) {
			Collections.sort(item.bookings, new SortByName());
		}
		ScheduleCell schedCell = new ScheduleCell(this.sessionId,
				mergeLists(item.bookings, this.courses));
		TD schedCol;
		for (DateRange timeRange : timeRanges) {
			schedCol = new TD(schedCell.render(this.timeZone, bundle,
					timeRange, ScheduleRowType.FACILITY));
			entryRow.addElement(schedCol);
		}
		return entryRow;
	}

	private TR buildDateHeaderRow(ResourceBundle bundle, List<DateRange<Timestamp>> timeRanges, TimeZone timeZone) {
		TR headerRow = new TR();
		HeaderCell resourceHeader = new HeaderCell(bundle.getString(decode(-25612,
				12407)));
		resourceHeader.setWidth(decode(-25656, -25213));
		headerRow.addElement(resourceHeader);
		HeaderCell expand = new HeaderCell(bundle.getString(decode(-25790,
				23340)));
		expand.setWidth(decode(-25770, -939));
		headerRow.addElement(expand);
		HeaderCell chkPrereq = new HeaderCell("");
		chkPrereq.setWidth(decode(-25656, -25213));
		headerRow.addElement(chkPrereq);
		if (timeRanges != null) {
			for (DateRange timeRange : timeRanges) {
				ElementContainer timeLabel = new ElementContainer();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						decode(-25620, 10989),
						bundle.getLocale());

				Date dateValue = new Date(
						Clock.convert((Timestamp) timeRange.start.orNull(),
								TimeZones.getServerTimeZone(), timeZone).getTime());
				Calendar indexDate = Calendar.getInstance(bundle.getLocale());
				indexDate.setTimeInMillis(dateValue.getTime());
				timeLabel.addElement(dateFormat.format(dateValue));
				HeaderCell timeCol = new HeaderCell(timeLabel);
				timeCol.setAlign(decode(-25835, -12797));
				timeCol.setID(decode(-25817,
						-12499)
						+ indexDate.get(Calendar.YEAR)
						+ ""
						+ (indexDate.get(Calendar.MONTH) + 1) + ""
						+ indexDate.get(Calendar.DATE));
				headerRow.addElement(timeCol);
			}
		}
		return headerRow;
	}

	private TR buildSeparatorRow(List<DateRange<Timestamp>> timeRanges) {
		int span = 3 + (timeRanges == null ? 0 : timeRanges.size());
		TR row = new TR();
		TD col = new TD().setColSpan(span);
		col.addElement(new HR());
		row.addElement(col);
		return row;
	}

	private TR buildInstructorRow(ReviewHelper instructor, List<DateRange<Timestamp>> timeSlots,
			 ResourceBundle bundle, String baseUrl) {
		decode(-25655, 18039);
		TR tutorRow = new TR();
		CheckboxField filteringField = HtmlUtil.labeledCheckbox(
				decode(-25831, -19006) + instructor.getId(),
				decode(-25655, 18039),
				instructor.getId(), instructor.isSelected(),
				instructor.getName());
		Input filterBox = filteringField.getInput();
		filterBox.setOnClick(decode(-25808, -8629) + baseUrl + decode(-25644, -28247));
		TD filteringCol = new TD().setAlign(decode(-25835, -12797)).addElement(filterBox);
		filteringCol.setStyle(decode(-25722, -27186));
		tutorRow.addElement(filteringCol);
		TD nameCol = new TD();
		tutorRow
				.addElement(
						nameCol
								.addElement(
										filteringField
												.getLabel())
								.addElement(
										HtmlUtil.hidden(
												decode(-25718, 28909),
												instructor
														.getId())));
		if(instructor.getStatus() != AccountStatus.ACTIVE) {
			nameCol.addElement(decode(-25675, 24252) + bundle
					.getString(decode(-25650, 3717))
					+ decode(-25679, -16971));
		}
		if(instructor.isExternal()) {
			nameCol.addElement(decode(-25627, -32598) + bundle
					.getString(decode(-25812, -29166))
					+ decode(-25679, -16971));
		}
		org.apache.ecs.html.A info = new org.apache.ecs.html.A();
		info.setHref("");
		info.setTitle(bundle.getString(decode(-25854, -17675)));
		Span infoButton = new Span();
		infoButton.setClass(decode(-25714, -26848));
		info.addElement(infoButton);

		info.setOnClick(decode(-25686, 5793) + instructor.getId()
				+ decode(-25663, -26184));
		tutorRow.addElement(new TD().addElement(info).setStyle(
				decode(-25722, -27186)));
		if ((timeSlots != null) && (timeSlots.size() > 0)) {
			if (instructor.getBookings() != null) {
				Collections.sort(instructor.getBookings(),
						new SortByName());
			}
			ScheduleCell schedCell = new ScheduleCell(this.sessionId,
					mergeLists(instructor.getBookings(), this.courses));

			for (DateRange timeRange : timeSlots) {
				tutorRow.addElement(new TD(schedCell.render(this.timeZone, bundle,
						timeRange, ScheduleRowType.INSTRUCTOR)));
			}
		}
		return tutorRow;
	}

	private SelectField buildCategorySelect(ResourceBundle bundle, String blackoutReasonType) {
		ImmutableMap.Builder statusOptions = ImmutableMap.builder();
		statusOptions.put(decode(-25697, 14489), bundle.getString(decode(-25839, -29237)));

		for (LabelEntry drop : LabelEntry.values()) {
			statusOptions.put(drop.getValue(), bundle
					.getString(drop.getLabelKey()));
		}

		ImmutableMap statusOptionEntries = statusOptions.build();

		SelectField statusSelect = new SelectField(
				decode(-25763, -3076), bundle
						.getString(decode(-25648, -15716)) + decode(
								-25832, -21486),
				decode(-25763, -3076),
				statusOptionEntries, blackoutReasonType);
		return statusSelect;
	}

	public List<DateRange<Timestamp>> getSchedule() {
		List<DateRange<Timestamp>> rules = new ArrayList<DateRange<Timestamp>>();
		Calendar indexDate = Calendar.getInstance();
		if(this.session.getStartDate() != null) {
			indexDate.setTimeInMillis(this.session.getStartDate().getTime());
		}else if(this.session.getDefaultDate() != null) {
			indexDate
					.setTimeInMillis(this.session.getDefaultDate().getTime());
		}
		int firstSeatIndex = (this.session.getStartDay() <= this.session
				.getEndDay() ? this.session.getEndDay() - this.session.getStartDay() + 1
				: this.session.getEndDay() - this.session.getStartDay() + 8);

		int indexDay = indexDate.get(Calendar.DAY_OF_WEEK);
		if((this.session.getStartDay() > this.session.getEndDay())
				&& (this.session.getStartDay() > indexDay) && (this.session
				.getEndDay() >= indexDay)) {
			indexDay += 7;
		}
		if ((this.session.getStartDay() <= this.session.getEndDay())
				&& (this.session.getEndDay() < indexDay)) {
			indexDay -= 7;
		}
		indexDate.add(Calendar.DAY_OF_YEAR,
				this.session.getStartDay() - indexDay);

		if(this.session.getStartDate() == null) {
			this.session.setStartDate(new Timestamp(indexDate
					.getTimeInMillis()));
		}
		for (int i = 0; i < firstSeatIndex; i++) {
			Timestamp startTime = Clock.convert(startOfDay(indexDate,
					this.session.getStartHour(), this.session.getStartMinute()),
					this.timeZone,
					TimeZones.getServerTimeZone());
			Timestamp endTime = Clock.convert(endOfDay(indexDate, this.session.getEndHour(),
					this.session.getEndMinute()),
					this.timeZone,
					TimeZones.getServerTimeZone());
			rules.add(new DateRange(startTime, endTime));
			indexDate.add(Calendar.DAY_OF_YEAR, 1);
		}
		return rules;
	}

	private static Timestamp startOfDay(Calendar original, int hourOfDay, int minute) {
		Calendar calendar = (Calendar) original.clone();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return new Timestamp(calendar.getTimeInMillis());
	}

	private static Timestamp endOfDay(Calendar original, int hourOfDay, int minute) {
		Calendar calendar = (Calendar) original.clone();
		if((hourOfDay == 0) && (minute == 0)) {
			hourOfDay = 23;
			minute = 59;
			int second = 59;
			int milli = 999;

			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, second);
			calendar.set(Calendar.MILLISECOND, milli);
		} else {
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}
		return new Timestamp(calendar.getTimeInMillis());
	}


	public void setFacilities(List<CourseLookup> facilities) {
		this.facilities = facilities;
	}

	private final List<ScheduleItem> mergeLists(List<? extends ScheduleItem> list1,
			List<? extends ScheduleItem> list2) {
		List<ScheduleItem> list3 = new ArrayList<ScheduleItem>();
		
		if(list1 != null) {
			for(ScheduleItem m : list1) {
				list3.add(m);
			}
		}
		
		if(list2 != null) {
			for(ScheduleItem m : list2) {
				list3.add(m);
			}
		}
		
		return list3;
	}

    // Decodes the table entry selected by the first argument, keyed by the second, and caches it.
    private static String decode(int i, int i1) {
        int i2 = (i ^ 0xffff9b99) & 0xffff;
        if (DECODED_CACHE[i2] == null) {
            char [] cs = ENCODED_STRINGS[i2].toCharArray();
            int i4;
            switch ( cs[0] & 0xff ) {
                case 0:
                    i4 = 0x6d;
                    break;
                case 1:
                    i4 = 0x69;
                    break;
                case 2:
                    i4 = 0xae;
                    break;
                case 3:
                    i4 = 0xed;
                    break;
                case 4:
                    i4 = 0x59;
                    break;
                case 5:
                    i4 = 0x6a;
                    break;
                case 6:
                    i4 = 0xea;
                    break;
                case 7:
                    i4 = 0x13;
                    break;
                case 8:
                    i4 = 0xd;
                    break;
                case 9:
                    i4 = 0x26;
                    break;
                case 10:
                    i4 = 0xcc;
                    break;
                case 11:
                    i4 = 0xd1;
                    break;
                case 12:
                    i4 = 0x3c;
                    break;
                case 13:
                    i4 = 0xb1;
                    break;
                case 14:
                    i4 = 0xe6;
                    break;
                case 15:
                    i4 = 0x64;
                    break;
                case 16:
                    i4 = 0x62;
                    break;
                case 17:
                    i4 = 0xd2;
                    break;
                case 18:
                    i4 = 0x1e;
                    break;
                case 19:
                    i4 = 0x91;
                    break;
                case 20:
                    i4 = 0x56;
                    break;
                case 21:
                    i4 = 0xa1;
                    break;
                case 22:
                    i4 = 0xee;
                    break;
                case 23:
                    i4 = 0xbd;
                    break;
                case 24:
                    i4 = 0x9d;
                    break;
                case 25:
                    i4 = 0xc5;
                    break;
                case 26:
                    i4 = 0x1d;
                    break;
                case 27:
                    i4 = 0xc0;
                    break;
                case 28:
                    i4 = 0x28;
                    break;
                case 29:
                    i4 = 0xa4;
                    break;
                case 30:
                    i4 = 0x7c;
                    break;
                case 31:
                    i4 = 0x40;
                    break;
                case 32:
                    i4 = 0x3e;
                    break;
                case 33:
                    i4 = 0x94;
                    break;
                case 34:
                    i4 = 0x25;
                    break;
                case 35:
                    i4 = 0x27;
                    break;
                case 36:
                    i4 = 0xb6;
                    break;
                case 37:
                    i4 = 0x79;
                    break;
                case 38:
                    i4 = 0x57;
                    break;
                case 39:
                    i4 = 0x6e;
                    break;
                case 40:
                    i4 = 0x9a;
                    break;
                case 41:
                    i4 = 0xe7;
                    break;
                case 42:
                    i4 = 0x3a;
                    break;
                case 43:
                    i4 = 0xf2;
                    break;
                case 44:
                    i4 = 0x23;
                    break;
                case 45:
                    i4 = 0x3f;
                    break;
                case 46:
                    i4 = 0xc1;
                    break;
                case 47:
                    i4 = 0xfc;
                    break;
                case 48:
                    i4 = 0x95;
                    break;
                case 49:
                    i4 = 0xde;
                    break;
                case 50:
                    i4 = 0xc2;
                    break;
                case 51:
                    i4 = 0xc6;
                    break;
                case 52:
                    i4 = 0x21;
                    break;
                case 53:
                    i4 = 0x5a;
                    break;
                case 54:
                    i4 = 0x7b;
                    break;
                case 55:
                    i4 = 0x24;
                    break;
                case 56:
                    i4 = 0xaa;
                    break;
                case 57:
                    i4 = 0xf4;
                    break;
                case 58:
                    i4 = 0x8a;
                    break;
                case 59:
                    i4 = 0x4e;
                    break;
                case 60:
                    i4 = 0x3;
                    break;
                case 61:
                    i4 = 0x9c;
                    break;
                case 62:
                    i4 = 0x41;
                    break;
                case 63:
                    i4 = 0x7f;
                    break;
                case 64:
                    i4 = 0x71;
                    break;
                case 65:
                    i4 = 0x11;
                    break;
                case 66:
                    i4 = 0x2c;
                    break;
                case 67:
                    i4 = 0xd8;
                    break;
                case 68:
                    i4 = 0xa6;
                    break;
                case 69:
                    i4 = 0x34;
                    break;
                case 70:
                    i4 = 0x52;
                    break;
                case 71:
                    i4 = 0x72;
                    break;
                case 72:
                    i4 = 0x54;
                    break;
                case 73:
                    i4 = 0x86;
                    break;
                case 74:
                    i4 = 0x39;
                    break;
                case 75:
                    i4 = 0x2b;
                    break;
                case 76:
                    i4 = 0x38;
                    break;
                case 77:
                    i4 = 0xfe;
                    break;
                case 78:
                    i4 = 0x53;
                    break;
                case 79:
                    i4 = 0x8e;
                    break;
                case 80:
                    i4 = 0xab;
                    break;
                case 81:
                    i4 = 0xe3;
                    break;
                case 82:
                    i4 = 0x88;
                    break;
                case 83:
                    i4 = 0x10;
                    break;
                case 84:
                    i4 = 0xff;
                    break;
                case 85:
                    i4 = 0x51;
                    break;
                case 86:
                    i4 = 0x31;
                    break;
                case 87:
                    i4 = 0x4b;
                    break;
                case 88:
                    i4 = 0xce;
                    break;
                case 89:
                    i4 = 0xbc;
                    break;
                case 90:
                    i4 = 0xbf;
                    break;
                case 91:
                    i4 = 0xc4;
                    break;
                case 92:
                    i4 = 0xa9;
                    break;
                case 93:
                    i4 = 0xbb;
                    break;
                case 94:
                    i4 = 0x2d;
                    break;
                case 95:
                    i4 = 0x7a;
                    break;
                case 96:
                    i4 = 0x93;
                    break;
                case 97:
                    i4 = 0x3d;
                    break;
                case 98:
                    i4 = 0x81;
                    break;
                case 99:
                    i4 = 0xa0;
                    break;
                case 100:
                    i4 = 0x4c;
                    break;
                case 101:
                    i4 = 0xdd;
                    break;
                case 102:
                    i4 = 0x82;
                    break;
                case 103:
                    i4 = 0x99;
                    break;
                case 104:
                    i4 = 0x60;
                    break;
                case 105:
                    i4 = 0x18;
                    break;
                case 106:
                    i4 = 0x85;
                    break;
                case 107:
                    i4 = 0x74;
                    break;
                case 108:
                    i4 = 0xb5;
                    break;
                case 109:
                    i4 = 0xc8;
                    break;
                case 110:
                    i4 = 0xf9;
                    break;
                case 111:
                    i4 = 0x7d;
                    break;
                case 112:
                    i4 = 0x1c;
                    break;
                case 113:
                    i4 = 0x2a;
                    break;
                case 114:
                    i4 = 0xb0;
                    break;
                case 115:
                    i4 = 0xd0;
                    break;
                case 116:
                    i4 = 0xc9;
                    break;
                case 117:
                    i4 = 0x7e;
                    break;
                case 118:
                    i4 = 0xac;
                    break;
                case 119:
                    i4 = 0x4a;
                    break;
                case 120:
                    i4 = 0x1f;
                    break;
                case 121:
                    i4 = 0x30;
                    break;
                case 122:
                    i4 = 0xca;
                    break;
                case 123:
                    i4 = 0xd5;
                    break;
                case 124:
                    i4 = 0x5d;
                    break;
                case 125:
                    i4 = 0x5f;
                    break;
                case 126:
                    i4 = 0xd7;
                    break;
                case 127:
                    i4 = 0x9;
                    break;
                case 128:
                    i4 = 0x5c;
                    break;
                case 129:
                    i4 = 0x92;
                    break;
                case 130:
                    i4 = 0x46;
                    break;
                case 131:
                    i4 = 0x87;
                    break;
                case 132:
                    i4 = 0x6;
                    break;
                case 133:
                    i4 = 0xdc;
                    break;
                case 134:
                    i4 = 0xc3;
                    break;
                case 135:
                    i4 = 0xe9;
                    break;
                case 136:
                    i4 = 0x4f;
                    break;
                case 137:
                    i4 = 0xf5;
                    break;
                case 138:
                    i4 = 0xeb;
                    break;
                case 139:
                    i4 = 0xf7;
                    break;
                case 140:
                    i4 = 0xc;
                    break;
                case 141:
                    i4 = 0x42;
                    break;
                case 142:
                    i4 = 0xb;
                    break;
                case 143:
                    i4 = 0x9f;
                    break;
                case 144:
                    i4 = 0xd3;
                    break;
                case 145:
                    i4 = 0xa3;
                    break;
                case 146:
                    i4 = 0x4;
                    break;
                case 147:
                    i4 = 0x90;
                    break;
                case 148:
                    i4 = 0x9b;
                    break;
                case 149:
                    i4 = 0xb9;
                    break;
                case 150:
                    i4 = 0x68;
                    break;
                case 151:
                    i4 = 0x15;
                    break;
                case 152:
                    i4 = 0x32;
                    break;
                case 153:
                    i4 = 0xa5;
                    break;
                case 154:
                    i4 = 0x80;
                    break;
                case 155:
                    i4 = 0x84;
                    break;
                case 156:
                    i4 = 0x67;
                    break;
                case 157:
                    i4 = 0xad;
                    break;
                case 158:
                    i4 = 0xa7;
                    break;
                case 159:
                    i4 = 0x8c;
                    break;
                case 160:
                    i4 = 0xfa;
                    break;
                case 161:
                    i4 = 0x2e;
                    break;
                case 162:
                    i4 = 0xcd;
                    break;
                case 163:
                    i4 = 0xdf;
                    break;
                case 164:
                    i4 = 0xe0;
                    break;
                case 165:
                    i4 = 0x44;
                    break;
                case 166:
                    i4 = 0xba;
                    break;
                case 167:
                    i4 = 0x8d;
                    break;
                case 168:
                    i4 = 0x96;
                    break;
                case 169:
                    i4 = 0x5e;
                    break;
                case 170:
                    i4 = 0x1a;
                    break;
                case 171:
                    i4 = 0xcb;
                    break;
                case 172:
                    i4 = 0x63;
                    break;
                case 173:
                    i4 = 0x75;
                    break;
                case 174:
                    i4 = 0x73;
                    break;
                case 175:
                    i4 = 0xf;
                    break;
                case 176:
                    i4 = 0x6c;
                    break;
                case 177:
                    i4 = 0x5b;
                    break;
                case 178:
                    i4 = 0x5;
                    break;
                case 179:
                    i4 = 0xdb;
                    break;
                case 180:
                    i4 = 0x70;
                    break;
                case 181:
                    i4 = 0x16;
                    break;
                case 182:
                    i4 = 0x8;
                    break;
                case 183:
                    i4 = 0x29;
                    break;
                case 184:
                    i4 = 0xef;
                    break;
                case 185:
                    i4 = 0x3b;
                    break;
                case 186:
                    i4 = 0x65;
                    break;
                case 187:
                    i4 = 0xf0;
                    break;
                case 188:
                    i4 = 0xda;
                    break;
                case 189:
                    i4 = 0xb3;
                    break;
                case 190:
                    i4 = 0xfd;
                    break;
                case 191:
                    i4 = 0xf3;
                    break;
                case 192:
                    i4 = 0xf8;
                    break;
                case 193:
                    i4 = 0x43;
                    break;
                case 194:
                    i4 = 0x58;
                    break;
                case 195:
                    i4 = 0xd6;
                    break;
                case 196:
                    i4 = 0xbe;
                    break;
                case 197:
                    i4 = 0xe4;
                    break;
                case 198:
                    i4 = 0x12;
                    break;
                case 199:
                    i4 = 0x1;
                    break;
                case 200:
                    i4 = 0x6f;
                    break;
                case 201:
                    i4 = 0xb4;
                    break;
                case 202:
                    i4 = 0x8b;
                    break;
                case 203:
                    i4 = 0xd4;
                    break;
                case 204:
                    i4 = 0xfb;
                    break;
                case 205:
                    i4 = 0x1b;
                    break;
                case 206:
                    i4 = 0x89;
                    break;
                case 207:
                    i4 = 0x2;
                    break;
                case 208:
                    i4 = 0xd9;
                    break;
                case 209:
                    i4 = 0x49;
                    break;
                case 210:
                    i4 = 0x8f;
                    break;
                case 211:
                    i4 = 0xa;
                    break;
                case 212:
                    i4 = 0x20;
                    break;
                case 213:
                    i4 = 0x4d;
                    break;
                case 214:
                    i4 = 0x22;
                    break;
                case 215:
                    i4 = 0x61;
                    break;
                case 216:
                    i4 = 0x17;
                    break;
                case 217:
                    i4 = 0xb2;
                    break;
                case 218:
                    i4 = 0xc7;
                    break;
                case 219:
                    i4 = 0x76;
                    break;
                case 220:
                    i4 = 0x45;
                    break;
                case 221:
                    i4 = 0xf6;
                    break;
                case 222:
                    i4 = 0x19;
                    break;
                case 223:
                    i4 = 0x66;
                    break;
                case 224:
                    i4 = 0x83;
                    break;
                case 225:
                    i4 = 0x50;
                    break;
                case 226:
                    i4 = 0x9e;
                    break;
                case 227:
                    i4 = 0xa2;
                    break;
                case 228:
                    i4 = 0xb7;
                    break;
                case 229:
                    i4 = 0xaf;
                    break;
                case 230:
                    i4 = 0x97;
                    break;
                case 231:
                    i4 = 0x98;
                    break;
                case 232:
                    i4 = 0xa8;
                    break;
                case 233:
                    i4 = 0x2f;
                    break;
                case 234:
                    i4 = 0x35;
                    break;
                case 235:
                    i4 = 0x77;
                    break;
                case 236:
                    i4 = 0xec;
                    break;
                case 237:
                    i4 = 0xe8;
                    break;
                case 238:
                    i4 = 0x37;
                    break;
                case 239:
                    i4 = 0x33;
                    break;
                case 240:
                    i4 = 0xe1;
                    break;
                case 241:
                    i4 = 0x55;
                    break;
                case 242:
                    i4 = 0xcf;
                    break;
                case 243:
                    i4 = 0xe2;
                    break;
                case 244:
                    i4 = 0xf1;
                    break;
                case 245:
                    i4 = 0xe5;
                    break;
                case 246:
                    i4 = 0x36;
                    break;
                case 247:
                    i4 = 0x78;
                    break;
                case 248:
                    i4 = 0x7;
                    break;
                case 249:
                    i4 = 0xb8;
                    break;
                case 250:
                    i4 = 0x6b;
                    break;
                case 251:
                    i4 = 0xe;
                    break;
                case 252:
                    i4 = 0x48;
                    break;
                case 253:
                    i4 = 0x0;
                    break;
                case 254:
                    i4 = 0x47;
                    break;
                default:
                    i4 = 0x14;
                    break;
            }
            int s1 = i4;
            int offset1 = ( i1 & 0xff ) - s1;
            if ( offset1 < 0 ) {
                offset1 += 256;
            }
            int offset2 = (( ( i1 & 0xffff ) >>> 8 ) - s1 );
            if ( offset2 < 0 ) {
                offset2 += 256;
            }
            for ( int i0 = 0; i0 < cs.length; i0++ ) {
                switch ( i0 % 2 ) {
                    case 0:
                        cs[i0] = (char) ( cs[i0] ^ offset1 );
                        offset1 = ( offset1 >>> 3 | offset1 << 5 );
                        offset1 = ( offset1 ^ cs[i0] ) & 0xff;
                        break;
                    default:
                        cs[i0] = (char) ( cs[i0] ^ offset2 );
                        offset2 = ( offset2 >>> 3 | offset2 << 5 );
                        offset2 = ( offset2 ^ cs[i0] ) & 0xff;
                        break;
                }
            }
            DECODED_CACHE[i2] = new String(cs).intern();
        }
        return DECODED_CACHE[i2];
    }

    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_CACHE;

    // Unpacks the length-prefixed string table from two packed sources, each with its own key.
    static {
        String[] buffer = new String[222];
        int idx = 0;
        String source = "";
        int limit = source.length();
        char segmentLen = '\u0003';
        int packOffset = -1;
        int key = 147;
        boolean secondSource = false;
        while (true) {
            packOffset++;
            String segment = source.substring(packOffset, packOffset + segmentLen);
            char[] unpacked = segment.toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 200;
                        break;
                    case 2:
                        mask = 176;
                        break;
                    case 3:
                        mask = 255;
                        break;
                    case 4:
                        mask = 152;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 237;
                        break;
                }
                unpacked[pos] = (char) (unpacked[pos] ^ (key ^ mask));
                pos++;
            } while (pos < unpacked.length);
            buffer[idx++] = new String(unpacked).intern();
            packOffset += segmentLen;
            if (packOffset < limit) {
                segmentLen = source.charAt(packOffset);
                continue;
            }
            if (secondSource) {
                break;
            }
            secondSource = true;
            source = "";
            limit = source.length();
            segmentLen = '\t';
            packOffset = -1;
            key = 184;
        }
        ENCODED_STRINGS = buffer;
        DECODED_CACHE = new String[222];
        TEXT_ALIGN = decode(-25717, 9472);
        NAME_FIELD = decode(-25838, -3419);
        CONTAINER_ID = decode(-25821, 30148);
        TABLE_ID = decode(-25610, 12165);
        DEFAULT_VALUE = decode(-25613, -31781);
        HEADER_CLASS = decode(-25705, -20387);
        ACTION_FIELD = decode(-25608, 16948);
    }
}
