/*
 * Builds, renders and saves an appraisal section whose objectives are laid out as numbered groups,
 * each group holding a fixed number of slots that share one objective text and carry their own
 * per-slot columns. render turns the section settings, the current objective records and the
 * previously saved records into an editable table plus an embedded script. save reads the posted
 * table back using the same group and slot numbering and inserts, updates or deletes rows through
 * ObjectiveDao2. addContent writes a settings form, and load reads those same parameters back into
 * this instance, rebuilding the column list and show flags that getColumnVisibility,
 * incompleteObjectives and isHiddenFor rely on. Text constants come from decodeString, which
 * decodes lazily from a table that the static initializer fills once.
 */
package com.lorlator.appl.appraisal;

import com.google.common.collect.Lists;
import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserSettings;
import com.lorlator.dao.entries.ObjectiveDao2;
import com.lorlator.hierarchy.Clock;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.Ranges;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.CellWidget;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.form.SelectField;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.IFrame;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class ObjectivesSection extends AppraisalSection {

	/**
	 * Builds a section with default settings: no source name, empty description and report, access
	 * scope ALL, target date, how and details columns enabled with empty labels, six as both
	 * maximum and minimum, one slot per objective, copying off, no competency code, no records, a
	 * frame with no URL and zero size, and every show flag off. With every show flag off,
	 * getColumnVisibility reports no column as visible until load sets the flags.
	 */
	public static ObjectivesSection create(final String appraisalType, final int sortNumber, final List<Participant> participants) {
		return new ObjectivesSection(null, appraisalType, "", "", sortNumber, participants, AccessScope.ALL, true, true, true, "", "", "", "", 6, 6, 1, false, "", null, null, new FrameSettings(null, 0, 0), "",
				false, false, false, false);
	}

	public ObjectivesSection(final String sourceName, final String appraisalType, final String description, final String report, final int sortNumber, final List<Participant> participants, final AccessScope appraisalModeName,
			final boolean enableHow, final boolean enableDetailedNotes, final boolean enableTargetDate, final String colLabelTXT, final String colLabelHOW, final String colLabelDET, final String colLabelTGT,
			final int maxObjectives, final int minObjectives, final int slotsPerObjective, final boolean allowCopy, final String competencyCode, final List<ObjectiveRecord> objectiveRecords, final List<ObjectiveRecord> savedObjectives,
			final FrameSettings frameSettings, String moduleId, boolean showObjectives, boolean showTargetDate, boolean showHow, boolean showDetails) {
		// The section type is always FUTURE_OBJECTIVES, whatever the caller passes.
		super(sourceName, SectionType.FUTURE_OBJECTIVES, appraisalType, description, report, sortNumber, participants, moduleId);
		this.maxObjectives = maxObjectives;
		this.minObjectives = minObjectives;
		this.slotsPerObjective = slotsPerObjective;
		this.allowCopy = allowCopy;
		this.competencyCode = competencyCode;
		this.objectives = objectiveRecords;
		this.appraisalMode = appraisalModeName;
		this.savedObjectives = savedObjectives;
		this.frameSettings = frameSettings;
		// Columns are added in a fixed order, OBJECTIVES first and always present, then
		// TARGET_DATE, HOW and DETAILS only when enabled. Table columns in both render methods
		// follow this order, and the label map holds exactly the columns in the list.
		columns = new ArrayList<Column>();
		columnLabels = new HashMap<Column, String>();
		columns.add(Column.OBJECTIVES);
		columnLabels.put(Column.OBJECTIVES, colLabelTXT);
		if (enableTargetDate) {
			columns.add(Column.TARGET_DATE);
			columnLabels.put(Column.TARGET_DATE, colLabelTGT);
		}
		if (enableHow) {
			columns.add(Column.HOW);
			columnLabels.put(Column.HOW, colLabelHOW);
		}
		if (enableDetailedNotes) {
			columns.add(Column.DETAILS);
			columnLabels.put(Column.DETAILS, colLabelDET);
		}
		// Show flags are separate from the enable flags; getColumnVisibility treats a column as
		// visible only when both its show flag is set and it is in the column list.
		this.showObjectives = showObjectives;
		this.showTargetDate = showTargetDate;
		this.showHow = showHow;
		this.showDetails = showDetails;
	}

	/**
	 * Returns the list given to the constructor, which may be null, not a copy.
	 */
	public List<ObjectiveRecord> getObjectives() {
		return objectives;
	}

	@Override
	public Element render(final ViewContext uiContext, final String viewOrder, final AppraisalContext2 appraisee, final boolean viewPast, final boolean viewBundle, final boolean viewTotals) {
		// An embedded frame is built only when the frame URL is non-blank; its address comes from
		// getUrl with the current user's id, which requires the context assignment to hold a User.
		IFrame objFrame = null;
		if (!StringUtils.isBlank(frameSettings.getUrl())) {
			String userId = ((User) uiContext.assignment().get()).getUserId();
			objFrame = new IFrame().setSrc(frameSettings.getUrl(userId)).setWidth(frameSettings.getWidth()).setHeight(frameSettings.getHeight()).setFrameBorder(false);
		}
		Div langReturn = createSectionDiv(uiContext, objFrame);
		Script script = new Script();
		script.setType(decodeString(1105, -19466));
		script.setLanguage(decodeString(1046, 13481));
		StringBuilder js = new StringBuilder();
		// count the groups of the previously saved objectives
		int groupsInModel = -1;
		// Counts changes of group value while walking the saved records in order, so records that
		// share a group must be adjacent to be counted once. For example, saved groups 0,0,1,3,3
		// give groupIndex 3.
		int groupIndex = 0;
		if (savedObjectives != null)
			for (ObjectiveRecord objectiveRecord : savedObjectives)
				if (objectiveRecord.group != groupsInModel) {
					groupsInModel = objectiveRecord.group;
					groupIndex++;
				}
		// The table has more than maxObjectives groups only when saved data has more groups. For
		// example, a maximum of 6 with 8 saved groups gives 8 rows, and groups 6 and 7 are hidden
		// later if they hold no current record.
		int rows = Math.max(maxObjectives, groupIndex);
		// The script is built from decoded constants placed around the section key and the row
		// count, followed by the column script for the active columns.
		js.append(decodeString(1047, -1098) + getSectionKey() + decodeString(1109, -22349) + rows + decodeString(1107, -633));
		js.append(columnScript(uiContext, columns));
		js.append(decodeString(1055, 12624) + getSectionKey() + decodeString(1026, 8869));
		js.append(decodeString(1087, 22076) + getSectionKey() + decodeString(1070, -23616));
		// The target-date part of the script is emitted only when that column is active, and it
		// carries both the row count and slotsPerObjective.
		if (columns.contains(Column.TARGET_DATE))
			js.append(decodeString(1027, 17778) + rows + decodeString(1114, 12245)).append(decodeString(1086, 7584) + slotsPerObjective + decodeString(1064, -22936))
					.append(decodeString(1041, -15082) + getSectionKey() + decodeString(1068, 25912)).append(decodeString(1045, -17550)).append(decodeString(1051, 24460));
		js.append(decodeString(1077, -13097));
		js.append(decodeString(1081, -14518)).append(decodeString(1048, -23888)).append(decodeString(1029, 11855))
				.append(decodeString(1035, 27130)).append(decodeString(1053, 9165)).append(decodeString(1049, 28288)).append(decodeString(1024, -15868))
				.append(decodeString(1083, 6883));
		js.append(decodeString(1060, 11787) + getSectionKey() + decodeString(1026, 8869));
		// With nothing saved, the script receives a bundle string that getEscapedString has
		// already escaped. Otherwise it receives a resource string escaped for ECMAScript,
		// followed by one pair of entries for each saved record.
		if (savedObjectives == null || savedObjectives.isEmpty())
			js.append(decodeString(1061, 9356) + uiContext.getBundle().getEscapedString(decodeString(1116, 13673)) + decodeString(1057, 13920));
		else {
			js.append(decodeString(1028, -2521) + StringEscapeUtils.escapeEcmaScript(uiContext.getResourceString(decodeString(1033, -18079)))
					+ decodeString(1043, 174));
			js.append(decodeString(1080, -12572) + getSectionKey() + decodeString(1097, -6051));
			js.append(decodeString(1042, 3345));
			// previously saved texts, keyed by column, section, group and position
			int savedGroup = -1;
			// savedGroup renumbers groups from 0 in the order they are met, so stored group values
			// such as 2,2,5 become 0,0,1. The objective text is keyed by column, section and group
			// only, and it is written again for each record of that group. HOW text is also keyed
			// by position. escapeEcmaScript stops quotes or line breaks in user text from ending
			// the generated string literal.
			int lastGroup = -1;
			for (ObjectiveRecord saved : savedObjectives) {
				if (saved.group != lastGroup) {
					lastGroup = saved.group;
					savedGroup++;
				}
				String groupKey = "" + getSectionKey() + "" + savedGroup;
				js.append(decodeString(1079, -27256) + Column.OBJECTIVES.name() + groupKey + decodeString(1071, 28020)
						+ StringEscapeUtils.escapeEcmaScript(saved.objective) + decodeString(1096, -7363));
				String slotKey = groupKey + "" + saved.position;
				js.append(decodeString(1079, -27256) + Column.HOW.name() + slotKey + decodeString(1071, 28020)
						+ StringEscapeUtils.escapeEcmaScript(saved.how) + decodeString(1096, -7363));
			}
			js.append(decodeString(1118, 23652));
			js.append(decodeString(1073, 5188));
		}
		js.append(decodeString(1077, -13097));
		script.addElement(js.toString());
		langReturn.addElement(script);
		int hasIncomplete = 0;
		List<ObjectiveRecord> incompleteObjectives = Lists.newArrayList();
		// Incomplete records are looked up only for the past view; otherwise the list stays empty
		// and hasIncomplete stays 0, so no cell is marked missing.
		if (viewPast) {
			incompleteObjectives = incompleteObjectives();
			hasIncomplete = incompleteObjectives.isEmpty() ? 0 : 1;
		}
		String restrMessage = null;
		// Limits are checked against the number of records, not groups. With a maximum of 6 and 2
		// slots, more than 12 records gives the maximum message. With a minimum of 3 and 2 slots,
		// fewer than 6 records, or null objectives, gives the minimum message. The maximum test
		// runs first, so at most one message is added.
		if (objectives != null && objectives.size() > maxObjectives * slotsPerObjective)
			restrMessage = MessageFormat.format(uiContext.getResourceString(decodeString(1119, 17367)), maxObjectives);
		else if (minObjectives > 0 && (objectives == null || objectives.size() < minObjectives * slotsPerObjective))
			restrMessage = MessageFormat.format(uiContext.getResourceString(decodeString(1067, -3785)), minObjectives);
		if (restrMessage != null)
			langReturn.addElement(new org.apache.ecs.html.P().setClass(decodeString(1066, 29592))).addElement(restrMessage);
		langReturn.addElement(new BR());
		Input buttonShowAll = FormFields.button(decodeString(1074, -8565), uiContext.getResourceString(decodeString(1115, 29193)));
		buttonShowAll.setOnClick(decodeString(1038, 28907) + getSectionKey() + decodeString(1069, -20540) + getSectionKey() + decodeString(1113, 32244));
		// Both buttons are disabled when the viewer's role is outside the section's access scope.
		buttonShowAll.setDisabled(isHiddenFromUser(appraisee));
		buttonShowAll.setClass(decodeString(1040, 26077));
		langReturn.addElement(buttonShowAll);
		// The past-records button appears only when hasPastRecords finds matching past competency
		// or achievement sections.
		if (hasPastRecords(appraisee.getRecord())) {
			Input buttonShowPastCompetencies = FormFields.button(decodeString(1050, 22322), uiContext.getResourceString(decodeString(1110, -5427)));
			buttonShowPastCompetencies.setOnClick(decodeString(1076, -8573) + getSectionKey() + decodeString(1058, -4794));
			buttonShowPastCompetencies.setDisabled(isHiddenFromUser(appraisee));
			langReturn.addElement(buttonShowPastCompetencies);
		}
		Table table = new Table().setWidth(decodeString(1104, -25055));
		// The first header cell sits over the row checkboxes. Each following header gets the width
		// that the column computes from a divisor taken over the active columns.
		int widthDivisor = Column.widthDivisor(columns);
		TR tr = new TR();
		tr.addElement(new HeaderCell(decodeString(1108, -26978)).setWidth(decodeString(1117, -13743)));
		for (Column column : columns)
			tr.addElement(new HeaderCell(uiContext.getResourceString(columnLabels.get(column))).setWidth(column.width(widthDivisor)));
		table.addElement(tr);
		// objI is a cursor into objectives that moves forward only when a record fills the current
		// cell.
		int objI = 0;
		List<TR> trList = new ArrayList<TR>();
		// getColumnVisibility always puts all four column keys, so canEdit.get never returns null
		// when it is unboxed below.
		Map<Column, Boolean> canEdit = getColumnVisibility();
		// Cells are visited in group order, then position order. A record is used only when its
		// group and position equal the current cell, so objectives must be sorted the same way.
		// For example, records (0,0),(0,1),(2,0) with two slots fill group 0, leave group 1 blank
		// and fill slot 0 of group 2.
		for (int objectiveGroup = 0; objectiveGroup < rows; objectiveGroup++) {
			boolean emptryObjectiveGroup = true;
			trList.clear();
			for (int position = 0; position < slotsPerObjective; position++) {
				// rowNum joins the group and position digits with no separator; for example, group
				// 2, slot 1 gives "21". It is used in the row id and in the checkbox name and
				// value.
				String rowNum = objectiveGroup + "" + position;
				TR tr2 = new TR();
				tr2.setID(decodeString(1025, 31507) + getSectionKey() + rowNum);
				ObjectiveRecord objective = null;
				if (objectives != null && !objectives.isEmpty() && objI < objectives.size())
					objective = objectives.get(objI);
				if (objective == null || objective.position != position || objective.group != objectiveGroup)
					objective = new ObjectiveRecord(null, null, null, "", "", "", null, objectiveGroup, position);
				else {
					objI++;
					emptryObjectiveGroup = false;
				}
				// One checkbox per row; its name includes rowNum, and its second argument is
				// shared by all rows of the section.
				CellWidget disperseDisByColFun = FormFields.createCheckbox(decodeString(1085, -20175) + getSectionKey() + rowNum, decodeString(1085, -20175) + getSectionKey(), rowNum, false, "");
				tr2.addElement(new TD(disperseDisByColFun.getContent()));
				boolean isIncomplete = objective != null
						&& incompleteObjectives.contains(objective);
				for (Column c : columns) {
					String col = objectiveGroup + "" + position;
					// The OBJECTIVES field is named by group alone, so each group has one
					// objective input, in slot 0, and later slots get an empty cell. save reads
					// the objective text back with the same group-only number.
					if (c == Column.OBJECTIVES) {
						col = objectiveGroup + "";
						if (objective.position > 0) {
							tr2.addElement(new TD());
							continue;
						}
					}
					String fieldName = getSectionKey() + col;
					Object fieldValue = columnValue(c, objective);
					// A cell is read-only when the section is hidden from the viewer's role, or
					// when the column reports read-only for the appraisee's stage and role in
					// bundle view.
					boolean readOnly = isHiddenFromUser(appraisee) || c.isReadOnly(null, appraisee.getStage(), appraisee.getRole(), viewBundle);
					// A cell is marked missing only in the past view, only for a record found
					// incomplete, and only in a visible column.
					boolean markMissing = hasIncomplete != 0 && isIncomplete && canEdit.get(c);
					boolean notAppraisee = !AppraisalRole.APPRAISEE.matches(appraisee.getRole());
					tr2.addElement(c.renderInput(uiContext, viewOrder, fieldName, null, fieldValue, readOnly, markMissing, notAppraisee));
				}
				trList.add(tr2);
				table.addElement(tr2);
			}
			// Groups past maxObjectives exist only because of extra saved groups. When such a
			// group has no current record, the same style is set on every row of the group.
			if (objectiveGroup >= maxObjectives && emptryObjectiveGroup)
				for (TR trForHide : trList)
					trForHide.setStyle(decodeString(1106, 28637));
		}
		langReturn.addElement(new org.apache.ecs.html.P().addElement(table));
		// Tracing runs only when a view context is bound to the current thread of work.
		if (ViewContext.current() != null)
			AppraisalSection.trace(decodeString(1030, 12989));
		return langReturn;
	}

	/**
	 * Returns true when every given section auto-copies, and also for an empty collection;
	 * hasPastRecords checks for emptiness separately.
	 */
	private boolean allAchieved(final Collection<PastAchievementsSection> pastAchievementsSections) {
		boolean allAchievements = true;
		for (PastAchievementsSection section : pastAchievementsSections) {
			if (!section.isAutoCopy())
				allAchievements = false;
		}
		return allAchievements;
	}

	/**
	 * Keeps the past-achievement sections of the record's PAST_ACHIEVEMENTS part whose summary
	 * text equals competencyCode. A null summary is skipped, and a null competencyCode matches
	 * nothing.
	 */
	private Collection<PastAchievementsSection> pastAchievementsFor(final AppraisalRecord2 record) {
		Collection<PastAchievementsSection> pastAchievementsSections = new ArrayList<PastAchievementsSection>();
		BaseSection section = record.getSection(RecordKind.PAST_ACHIEVEMENTS);
		if (section != null) {
			for (AppraisalSection sectionData : section.getSections(SectionType.PAST_ACHIEVEMENTS)) {
				PastAchievementsSection pastAchievementsSectionRecord = (PastAchievementsSection) sectionData;
				if (pastAchievementsSectionRecord.getSummaryText() != null && pastAchievementsSectionRecord.getSummaryText().equals(competencyCode))
					pastAchievementsSections.add(pastAchievementsSectionRecord);
			}
		}
		return pastAchievementsSections;
	}

	/**
	 * Same filter as pastAchievementsFor, but over PAST_COMPETENCY sections from the same record
	 * part, matched by reference code.
	 */
	private Collection<PastCompetencySection> pastCompetenciesFor(final AppraisalRecord2 record) {
		Collection<PastCompetencySection> pastCompetencySections = new ArrayList<PastCompetencySection>();
		BaseSection section = record.getSection(RecordKind.PAST_ACHIEVEMENTS);
		if (section != null) {
			for (AppraisalSection sectionData : section.getSections(SectionType.PAST_COMPETENCY)) {
				PastCompetencySection pastCompetencySectionRecord = (PastCompetencySection) sectionData;
				if (pastCompetencySectionRecord.getReferenceCode() != null && pastCompetencySectionRecord.getReferenceCode().equals(competencyCode))
					pastCompetencySections.add(pastCompetencySectionRecord);
			}
		}
		return pastCompetencySections;
	}

	/**
	 * Returns false when copying is off and no competency code is set. Otherwise, any matching
	 * past competency section is enough. Failing that, there must be matching past-achievement
	 * sections and at least one of them must not auto-copy.
	 */
	private boolean hasPastRecords(final AppraisalRecord2 record) {
		if (!allowCopy && StringUtils.isBlank(competencyCode))
			return false;
		Collection<PastCompetencySection> pastCompetenciesSections = pastCompetenciesFor(record);
		if (!pastCompetenciesSections.isEmpty())
			return true;
		Collection<PastAchievementsSection> pastAchievementsSections = pastAchievementsFor(record);
		boolean allAchieved = allAchieved(pastAchievementsSections);
		return !pastAchievementsSections.isEmpty() && !allAchieved;
	}

	/**
	 * Maps each editable column to its record field. Any other column, such as ALLOW_COPY, throws
	 * with the column name in the message.
	 */
	private static Object columnValue(final Column column, final ObjectiveRecord objective) {
		switch (column) {
		case OBJECTIVES:
			return objective.objective;
		case HOW:
			return objective.how;
		case DETAILS:
			return objective.details;
		case TARGET_DATE:
			return objective.targetDate;
		default:
			throw new RuntimeException(decodeString(1078, 13929) + column.name());
		}
	}

	/**
	 * Builds a request parameter name from the column name, the section key and a number. For
	 * example, HOW with number "12" gives HOW, then the key, then 12. The number is the group
	 * alone for OBJECTIVES and group plus slot for the other columns.
	 */
	private String paramName(final Column column, final String number) {
		return column.name() + "" + getSectionKey() + "" + number;
	}

	@Override
	public void save(final TransactionContext context, final AppraisalContext2 appraisee, final boolean sourceChanged) throws RuntimeException {
		// The DAO works on the transaction's connection, so inserts, updates and deletes commit or
		// roll back with the rest of the transaction.
		ObjectiveDao2 objectiveDao = new ObjectiveDao2(context.getConnection(), context.getIDManager());
		UserSettings settings = ((User) context.assignment().get()).getSettings();
		TimeZone loginTimeZone = context.getContextManager().getTimeZone();
		// Posted dates are in the user's display zone; the user settings fall back to the login
		// zone when no zone of their own is set.
		TimeZone displayTimeZone = settings.getTimeZone(loginTimeZone);
		int objuectivesCnt = 0;
		int groupIndex = 0;
		boolean newGroup = false;
		// Reads maxObjectives groups, or more when the saved list is larger. The saved list size
		// counts records, so a maximum of 6 with 9 saved records reads 9 groups.
		int lentObjectives = savedObjectives == null || maxObjectives > savedObjectives.size() ? maxObjectives : savedObjectives.size();
		for (int i = 0; i < lentObjectives; i++) {
			// The stored group number advances only after a group that wrote something, so empty
			// form groups are closed up. For example, form groups 0 and 2 filled with group 1
			// empty are stored as groups 0 and 1.
			if (newGroup) {
				groupIndex++;
				newGroup = false;
			}
			for (int ii = 0; ii < slotsPerObjective; ii++) {
				ObjectiveRecord objectiveForAdjust = null;
				// objuectivesCnt walks objectives in order alongside the slots, as objI does in
				// render.
				if (objectives != null && !objectives.isEmpty() && objectives.size() > objuectivesCnt)
					objectiveForAdjust = objectives.get(objuectivesCnt);
				String hiddenColName = i + "";
				String objectiveVal = context.getStringParameter(paramName(Column.OBJECTIVES, hiddenColName));
				String otherColId = hiddenColName + "" + ii;
				String howVal = context.getStringParameter(paramName(Column.HOW, otherColId));
				String detailsVal = context.getStringParameter(paramName(Column.DETAILS, otherColId));
				Timestamp targetDateVal = context.getTimestampParameter(paramName(Column.TARGET_DATE, otherColId));
				// The date is converted from the display zone to the login zone and compared by
				// day with the start of the appraisal period. A date before that start is logged
				// and dropped rather than saved.
				if (targetDateVal != null) {
					int c = EKPDate.compareTimestampInTermsOfDay(Clock.convert(Clock.toTimestamp((Date) targetDateVal), displayTimeZone, loginTimeZone), appraisee.getPeriod()
							.startDate, context.calendarFactory());
					if (c < 0) {
						BaseLogger.getDefaultLogger().log(LogLevel.ERROR, decodeString(1034, -6806)
								+ Clock.convert(Clock.toTimestamp((Date) targetDateVal), displayTimeZone, loginTimeZone));
						targetDateVal = null;
					}
				}
				// The date's text form lets allBlank test it together with the string fields.
				String dummyValue = "";
				if (targetDateVal != null)
					dummyValue = targetDateVal.toString();
				// An existing record is reused when its position matches the current slot; its
				// group is not compared, and the record gets the current groupIndex on update.
				if (objectiveForAdjust != null && objectiveForAdjust.position == ii) {
					objuectivesCnt++;
					// Slot 0 counts the objective text when testing for blank; later slots ignore
					// it because the objective text belongs to the group. An all-blank slot
					// deletes its existing record.
					if (ii == 0 && allBlank(objectiveVal, dummyValue, howVal, detailsVal) || ii > 0
							&& allBlank(howVal, dummyValue, detailsVal))
						objectiveDao.delete(objectiveForAdjust.id);
					else {
						objectiveDao.update(new ObjectiveRecord(objectiveForAdjust.id, objectiveForAdjust.owner,
								objectiveForAdjust.key, objectiveVal, howVal, detailsVal, targetDateVal, groupIndex, ii));
						newGroup = true;
					}
				} else if (ii == 0 && !allBlank(objectiveVal, dummyValue, howVal, detailsVal) || ii > 0
						&& !allBlank(howVal, dummyValue, detailsVal)) {
					objectiveDao.insert(new ObjectiveRecord(null, appraisee.getOwnerId(), getSectionKey(),
							objectiveVal, howVal, detailsVal, targetDateVal, groupIndex, ii));
					newGroup = true;
				}
			}
		}
	}

	/**
	 * StringUtils.isBlank treats null, empty and whitespace-only strings as blank; with no
	 * arguments the result is true.
	 */
	private boolean allBlank(String... strings) {
		for (String string : strings)
			if (!StringUtils.isBlank(string))
				return false;
		return true;
	}

	@Override
	public boolean isHiddenFor(final AppraisalContext2 content, final boolean showObjectives, final boolean viewPast, final boolean viewTotals) {
		if (!viewTotals && viewPast)
			return true;
		if (isHiddenFromUser(content))
			return true;
		if (objectives == null)
			return minObjectives == 0 ? true : false;
		if (objectives.size() >= minObjectives * slotsPerObjective && objectives.size() <= maxObjectives * slotsPerObjective)
			return incompleteObjectives().isEmpty();
		return false;
	}

	// objectives that leave a required column blank
	private List<ObjectiveRecord> incompleteObjectives() {
		// Because && binds tighter than ||, a column is checked only when visible. Text columns
		// count as missing when blank, and the target date counts as missing when null.
		List<ObjectiveRecord> incompleteObjectives = Lists.newArrayList();
		if (objectives != null) {
			Map<Column, Boolean> canEdit = getColumnVisibility();
			for (ObjectiveRecord objectiveRecord : objectives) {
				if (canEdit.get(Column.OBJECTIVES) && StringUtils.isBlank(objectiveRecord.objective)
						|| canEdit.get(Column.HOW) && StringUtils.isBlank(objectiveRecord.how)
						|| canEdit.get(Column.DETAILS) && StringUtils.isBlank(objectiveRecord.details)
						|| canEdit.get(Column.TARGET_DATE) && objectiveRecord.targetDate == null)
					incompleteObjectives.add(objectiveRecord);
			}
		}
		return incompleteObjectives;
	}

	@Override
	public boolean isHiddenFromUser(final AppraisalContext2 appraisee) {
		return !appraisalMode.includes(appraisee.getRole());
	}

	@Override
	public Element render(final ViewContext uiContext, final AppraisalContext2 applraisee, final boolean viewTotals) {
		Div div = createSectionDiv(uiContext, (Element) null);
		Table table = new Table().setWidth(decodeString(1104, -25055));
		TR tr = new TR();
		for (Column column : columns)
			tr.addElement(new HeaderCell(uiContext.getResourceString(columnLabels.get(column))));
		table.addElement(tr);
		if (objectives != null)
			for (ObjectiveRecord objectiveRecord : objectives) {
				TR tr2 = new TR();
				for (Column column : columns) {
					if (column == Column.OBJECTIVES && objectiveRecord.position > 0)
						tr2.addElement(new TD());
					else
						tr2.addElement(column.renderValue(uiContext, null, columnValue(column, objectiveRecord)));
				}
				table.addElement(tr2);
			}
		div.addElement(new org.apache.ecs.html.P().addElement(table));
		return div;
	}

	/**
	 * Returns the live list, so changes made by a caller alter the columns that this section
	 * renders and saves.
	 */
	public List<Column> getColumns() {
		return columns;
	}

	public Map<Column, String> getColumnLabels() {
		return columnLabels;
	}

	public int getMaxObjectives() {
		return maxObjectives;
	}

	public int getMinObjectives() {
		return minObjectives;
	}

	public final int getSlotsPerObjective() {
		return slotsPerObjective;
	}

	public boolean isAllowCopy() {
		return allowCopy;
	}

	public String getCompetencyCode() {
		return competencyCode;
	}

	public FrameSettings getFrameSettings() {
		return frameSettings;
	}

	public AccessScope getAppraisalMode() {
		return appraisalMode;
	}

	private void addObjectivesFieldSet(final ViewContext content, final Div div, final ApproverChain approverChain) {
		// The objectives fieldset holds the general section fields and the access-scope selector,
		// which load reads back into appraisalMode.
		FieldSet fieldSet = FormFields.createFieldSet(content.getBundle().getString(decodeString(1063, -31989)));
		fieldSet.addElement(createGeneralFields(content, this, approverChain));
		fieldSet.addElement(createAccessScopeField(content, appraisalMode, false));
		div.addElement(fieldSet);
	}

	private void addSettingsFieldSet(final ViewContext content, final Div div, final ActionPolicy policy) {
		FieldSet fieldSet = FormFields.createFieldSet(content.getBundle().getString(decodeString(1065, -3091)));
		// The frame URL, width and height fields use the same decoded names that load reads back
		// into frameSettings.
		fieldSet.addElement(FormFields.createTextField(decodeString(1036, 16024), getFrameSettings().getUrl(), 100, 50, content.getResourceString(decodeString(1037, -3057)))
				.toElement());
		fieldSet.addElement(FormFields.createTextField(decodeString(1111, -11501), String.valueOf(getFrameSettings().getWidth()), 4, 5,
				content.getResourceString(decodeString(1075, 29883))).toElement());
		fieldSet.addElement(FormFields.createTextField(decodeString(1031, -26066), String.valueOf(getFrameSettings().getHeight()), 4, 5,
				content.getResourceString(decodeString(1032, 18178))).toElement());
		fieldSet.addElement(buildMinSelect(content));
		fieldSet.addElement(buildMaxSelect(content));
		fieldSet.addElement(FormFields.createTextField(decodeString(1072, 17687), "" + slotsPerObjective, 2, 2, content.getResourceString(decodeString(1052, 15711))).toElement());
		// All four columns are offered in a fixed order, whatever columns are currently active, so
		// load can enable any of them.
		Column[] columnsValues = { Column.OBJECTIVES, Column.TARGET_DATE, Column.HOW, Column.DETAILS };
		fieldSet.addElement(createColumnFields(content, columnsValues, columns, columnLabels, policy.getSettings()));
		// The allow-copy yes/no field uses the same name that load reads with getYnParameter.
		fieldSet.addElement(FormFields.createYesNoField(decodeString(1084, -10502), "", allowCopy, Column.ALLOW_COPY.localize(content.getLocale())).toElement());
		div.addElement(fieldSet);
	}

	private Element buildMinSelect(ViewContext uiContext) {
		// The minimum list starts at 0, so no minimum can be chosen; the name is the one load
		// reads into minObjectives.
		return buildNumberSelect(uiContext, 0, OBJECTIVE_OPTION_LIMIT, minObjectives, decodeString(1044, 27224), decodeString(1039, -14672));
	}

	private Element buildMaxSelect(ViewContext uiContext) {
		// The maximum list starts at 1; the name is the one load reads into maxObjectives.
		return buildNumberSelect(uiContext, 1, OBJECTIVE_OPTION_LIMIT, maxObjectives, decodeString(1059, 30409), decodeString(1054, -23935));
	}

	private Element buildNumberSelect(ViewContext uiContext, int from, int limit, int selected, String name, String label) {
		List<Element> elements = new ArrayList<Element>();
		// One option per value in the range, marking the option equal to the current setting as
		// selected; the upper bound passed is limit + 1.
		for (Integer i : Ranges.range(from, limit + 1)) {
			Option option = new Option();
			option.setSelected(i.intValue() == selected);
			option.setValue(String.valueOf(i));
			option.setTagText(String.valueOf(i));
			elements.add(option);
		}
		return new SelectField(name, uiContext.getResourceString(label), name, elements, uiContext.getLocale())
				.toElement();
	}

	/**
	 * Upper bound for the minimum and maximum objective selects.
	 */
	private static final int OBJECTIVE_OPTION_LIMIT = 20;

	private static final int COMPETENCY_OPTION_LIMIT = 20;

	private void addCompetencyField(final ViewContext content, final Div div) {
		FieldSet fieldSet = FormFields.createFieldSet(content.getBundle().getString(decodeString(1056, 21637)));
		fieldSet.addElement(createCompetencyField(content, competencyCode).toElement());
		div.addElement(fieldSet);
	}

	@Override
	public void addContent(final Div div, final ViewContext content, final ActionPolicy policy, final Map<String, FieldValue> codeMap, final ApproverChain approverChain) {
		addObjectivesFieldSet(content, div, approverChain);
		addSettingsFieldSet(content, div, policy);
		addCompetencyField(content, div);
	}

	@Override
	protected AppraisalSection load(TransactionContext context, ActionTarget appraisal, ApproverChain approverChain) {
		columnLabels.clear();
		columns.clear();
		List<Column> columnsInSelect = readColumns(context);
		for (Column column : columnsInSelect) {
			String label = null;
			columns.add(column);
			if (column.hasFixedLabel()) {
				label = column.getFixedLabel();
			} else {
				// A column without a fixed label takes its label from a parameter named by the
				// column name plus a fixed suffix.
				label = context.getStringParameter(column.name() + decodeString(1112, 3528));
			}
			columnLabels.put(column, label);
		}
		List<Column> columnsToHide = readColumnFlags(context);
		// The objectives, target-date and how show flags come from isColumnFlagged over the
		// selected and flagged columns, while the details flag comes straight from the flagged
		// list.
		showObjectives = isColumnFlagged(columnsInSelect, columnsToHide, Column.OBJECTIVES);
		showTargetDate = isColumnFlagged(columnsInSelect, columnsToHide, Column.TARGET_DATE);
		showHow = isColumnFlagged(columnsInSelect, columnsToHide, Column.HOW);
		showDetails = columnsToHide.contains(Column.DETAILS);
		appraisalMode = AccessScope.fromCode(context.getStringParameter(decodeString(1082, -27077)));
		maxObjectives = context.getIntParameter(decodeString(1059, 30409));
		minObjectives = context.getIntParameter(decodeString(1044, 27224));
		slotsPerObjective = context.getIntParameter(decodeString(1072, 17687));
		allowCopy = context.getYnParameter(decodeString(1084, -10502));
		competencyCode = context.getStringParameter(decodeString(1062, -30104));
		// The frame width and height default to 0 when their parameters are absent; the URL is
		// read as given.
		frameSettings = new FrameSettings(context.getStringParameter(decodeString(1036, 16024)), context.getIntParameter(decodeString(1111, -11501), 0), context.getIntParameter(decodeString(1031, -26066),
				0));
		return this;
	}

	@Override
	public List<String> getErrors() {
		// Always returns an empty list.
		return Collections.emptyList();
	}

	@Override
	protected Map<Column, Boolean> getColumnVisibility() {
		Map<Column, Boolean> map = super.getColumnVisibility();
		map.put(Column.OBJECTIVES, showObjectives && columns.contains(Column.OBJECTIVES));
		map.put(Column.TARGET_DATE, showTargetDate && columns.contains(Column.TARGET_DATE));
		map.put(Column.HOW, showHow && columns.contains(Column.HOW));
		map.put(Column.DETAILS, showDetails && columns.contains(Column.DETAILS));
		return map;
	}

	/**
	 * Number of groups shown by default; the maximum record count is this times slotsPerObjective.
	 */
	private int maxObjectives;

	private int minObjectives;

	/**
	 * Slots per group; slot 0 holds the group's objective text, and every slot has its own target
	 * date, how and details.
	 */
	private int slotsPerObjective;

	private boolean allowCopy;

	private String competencyCode;

	private final List<Column> columns;

	private final Map<Column, String> columnLabels;

	/**
	 * Current records, expected in group then position order, used for table cells, incomplete
	 * checks and matching during save; may be null.
	 */
	private final List<ObjectiveRecord> objectives;

	private AccessScope appraisalMode;

	/**
	 * Previously saved records that size the table and feed the embedded script; may be null.
	 */
	private final List<ObjectiveRecord> savedObjectives;

	private FrameSettings frameSettings;

	private boolean showObjectives;

	private boolean showTargetDate;

	private boolean showHow;

	private boolean showDetails;

	public boolean isShowObjectives() {
		return showObjectives;
	}

	public boolean isShowTargetDate() {
		return showTargetDate;
	}

	public boolean isShowHow() {
		return showHow;
	}

	public boolean isShowDetails() {
		return showDetails;
	}

	/**
	 * Encoded entries indexed by decodeString's computed index.
	 */
	private static final String[] encodedStrings;

	/**
	 * Cache of decoded entries, filled on first use of each index.
	 */
	private static final String[] decodedStrings;

	static {
		// Fills 82 entries from two packed texts. The first segment of each text has a preset
		// length, and the length of each later segment is the char that follows the previous
		// segment.
		String[] strings = new String[82];
		int count = 0;
		String text = "";
		int textLength = text.length();
		int len = 23;
		int pos = -1;
		int key = 17;
		boolean secondPart = false;
		while (true) {
			// pos is moved past the length char before the segment is cut, so the length char is
			// not part of the entry.
			char[] chars = text.substring(++pos, pos + len).toCharArray();
			int i = 0;
			do {
				int mask;
				// The mask repeats every seven chars and is combined with the current text's key,
				// so char 7 uses the same mask as char 0.
				switch (i % 7) {
				case 0:
					mask = 91;
					break;
				case 1:
					mask = 105;
					break;
				case 2:
					mask = 95;
					break;
				case 3:
					mask = 112;
					break;
				case 4:
					mask = 85;
					break;
				case 5:
					mask = 103;
					break;
				default:
					mask = 193;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			strings[count++] = new String(chars).intern();
			// When more text remains, the char at pos gives the next segment's length; the loop
			// does not move pos here, because the next cut moves it first.
			if ((pos += len) < textLength) {
				len = text.charAt(pos);
				continue;
			}
			// After the first text, the loop runs once more over the second text with its own
			// first length and key, then stops.
			if (secondPart)
				break;
			// continue with the second encoded block
			text = "";
			textLength = text.length();
			len = 4;
			pos = -1;
			key = 199;
			secondPart = true;
		}
		encodedStrings = strings;
		// Decoded entries start empty and are filled by decodeString on first request.
		decodedStrings = new String[82];
	}

	private static String decodeString(int id, int sub) {
		// The index is the id XORed with 0x419 and kept to 16 bits. For example, 1105 is 0x451,
		// and 0x451 XOR 0x419 is 0x48, which is 72; 1024 gives 25.
		id = id ^ 0x419;
		id = id & 0xffff;
		if (decodedStrings[id] == null) {
			char chars[] = encodedStrings[id].toCharArray();

			int key = 0;
			// The encoded first char's low byte picks a base key from a fixed table of 255 cases;
			// any other value uses 173.
			switch (chars[0] & 0xff) {
			case 0: key = 168; break;
			case 1: key = 232; break;
			case 2: key = 23; break;
			case 3: key = 240; break;
			case 4: key = 103; break;
			case 5: key = 32; break;
			case 6: key = 50; break;
			case 7: key = 119; break;
			case 8: key = 150; break;
			case 9: key = 216; break;
			case 10: key = 5; break;
			case 11: key = 57; break;
			case 12: key = 96; break;
			case 13: key = 233; break;
			case 14: key = 55; break;
			case 15: key = 33; break;
			case 16: key = 189; break;
			case 17: key = 120; break;
			case 18: key = 200; break;
			case 19: key = 45; break;
			case 20: key = 226; break;
			case 21: key = 227; break;
			case 22: key = 195; break;
			case 23: key = 68; break;
			case 24: key = 199; break;
			case 25: key = 13; break;
			case 26: key = 102; break;
			case 27: key = 81; break;
			case 28: key = 166; break;
			case 29: key = 202; break;
			case 30: key = 138; break;
			case 31: key = 72; break;
			case 32: key = 220; break;
			case 33: key = 88; break;
			case 34: key = 237; break;
			case 35: key = 132; break;
			case 36: key = 29; break;
			case 37: key = 255; break;
			case 38: key = 230; break;
			case 39: key = 24; break;
			case 40: key = 243; break;
			case 41: key = 73; break;
			case 42: key = 95; break;
			case 43: key = 219; break;
			case 44: key = 83; break;
			case 45: key = 4; break;
			case 46: key = 186; break;
			case 47: key = 100; break;
			case 48: key = 160; break;
			case 49: key = 66; break;
			case 50: key = 113; break;
			case 51: key = 90; break;
			case 52: key = 170; break;
			case 53: key = 184; break;
			case 54: key = 105; break;
			case 55: key = 39; break;
			case 56: key = 54; break;
			case 57: key = 151; break;
			case 58: key = 146; break;
			case 59: key = 117; break;
			case 60: key = 224; break;
			case 61: key = 208; break;
			case 62: key = 6; break;
			case 63: key = 163; break;
			case 64: key = 225; break;
			case 65: key = 47; break;
			case 66: key = 16; break;
			case 67: key = 61; break;
			case 68: key = 179; break;
			case 69: key = 157; break;
			case 70: key = 134; break;
			case 71: key = 155; break;
			case 72: key = 162; break;
			case 73: key = 147; break;
			case 74: key = 228; break;
			case 75: key = 75; break;
			case 76: key = 244; break;
			case 77: key = 235; break;
			case 78: key = 49; break;
			case 79: key = 94; break;
			case 80: key = 35; break;
			case 81: key = 101; break;
			case 82: key = 177; break;
			case 83: key = 31; break;
			case 84: key = 254; break;
			case 85: key = 207; break;
			case 86: key = 212; break;
			case 87: key = 137; break;
			case 88: key = 118; break;
			case 89: key = 141; break;
			case 90: key = 223; break;
			case 91: key = 250; break;
			case 92: key = 108; break;
			case 93: key = 148; break;
			case 94: key = 71; break;
			case 95: key = 64; break;
			case 96: key = 41; break;
			case 97: key = 126; break;
			case 98: key = 196; break;
			case 99: key = 98; break;
			case 100: key = 149; break;
			case 101: key = 12; break;
			case 102: key = 172; break;
			case 103: key = 14; break;
			case 104: key = 107; break;
			case 105: key = 106; break;
			case 106: key = 205; break;
			case 107: key = 111; break;
			case 108: key = 2; break;
			case 109: key = 213; break;
			case 110: key = 238; break;
			case 111: key = 129; break;
			case 112: key = 127; break;
			case 113: key = 70; break;
			case 114: key = 185; break;
			case 115: key = 82; break;
			case 116: key = 79; break;
			case 117: key = 85; break;
			case 118: key = 159; break;
			case 119: key = 17; break;
			case 120: key = 204; break;
			case 121: key = 63; break;
			case 122: key = 58; break;
			case 123: key = 1; break;
			case 124: key = 135; break;
			case 125: key = 253; break;
			case 126: key = 27; break;
			case 127: key = 78; break;
			case 128: key = 211; break;
			case 129: key = 26; break;
			case 130: key = 193; break;
			case 131: key = 74; break;
			case 132: key = 19; break;
			case 133: key = 123; break;
			case 134: key = 218; break;
			case 135: key = 190; break;
			case 136: key = 92; break;
			case 137: key = 174; break;
			case 138: key = 40; break;
			case 139: key = 28; break;
			case 140: key = 56; break;
			case 141: key = 131; break;
			case 142: key = 209; break;
			case 143: key = 133; break;
			case 144: key = 139; break;
			case 145: key = 21; break;
			case 146: key = 51; break;
			case 147: key = 67; break;
			case 148: key = 109; break;
			case 149: key = 53; break;
			case 150: key = 187; break;
			case 151: key = 115; break;
			case 152: key = 8; break;
			case 153: key = 248; break;
			case 154: key = 84; break;
			case 155: key = 171; break;
			case 156: key = 15; break;
			case 157: key = 215; break;
			case 158: key = 210; break;
			case 159: key = 245; break;
			case 160: key = 188; break;
			case 161: key = 10; break;
			case 162: key = 154; break;
			case 163: key = 22; break;
			case 164: key = 156; break;
			case 165: key = 140; break;
			case 166: key = 145; break;
			case 167: key = 143; break;
			case 168: key = 125; break;
			case 169: key = 164; break;
			case 170: key = 60; break;
			case 171: key = 93; break;
			case 172: key = 69; break;
			case 173: key = 136; break;
			case 174: key = 201; break;
			case 175: key = 36; break;
			case 176: key = 175; break;
			case 177: key = 167; break;
			case 178: key = 178; break;
			case 179: key = 76; break;
			case 180: key = 77; break;
			case 181: key = 128; break;
			case 182: key = 87; break;
			case 183: key = 242; break;
			case 184: key = 91; break;
			case 185: key = 252; break;
			case 186: key = 80; break;
			case 187: key = 89; break;
			case 188: key = 197; break;
			case 189: key = 144; break;
			case 190: key = 18; break;
			case 191: key = 7; break;
			case 192: key = 142; break;
			case 193: key = 62; break;
			case 194: key = 222; break;
			case 195: key = 234; break;
			case 196: key = 153; break;
			case 197: key = 37; break;
			case 198: key = 42; break;
			case 199: key = 104; break;
			case 200: key = 241; break;
			case 201: key = 48; break;
			case 202: key = 158; break;
			case 203: key = 203; break;
			case 204: key = 110; break;
			case 205: key = 198; break;
			case 206: key = 192; break;
			case 207: key = 3; break;
			case 208: key = 251; break;
			case 209: key = 183; break;
			case 210: key = 114; break;
			case 211: key = 43; break;
			case 212: key = 65; break;
			case 213: key = 180; break;
			case 214: key = 165; break;
			case 215: key = 97; break;
			case 216: key = 194; break;
			case 217: key = 214; break;
			case 218: key = 182; break;
			case 219: key = 9; break;
			case 220: key = 206; break;
			case 221: key = 44; break;
			case 222: key = 130; break;
			case 223: key = 25; break;
			case 224: key = 176; break;
			case 225: key = 59; break;
			case 226: key = 0; break;
			case 227: key = 46; break;
			case 228: key = 34; break;
			case 229: key = 161; break;
			case 230: key = 236; break;
			case 231: key = 122; break;
			case 232: key = 247; break;
			case 233: key = 169; break;
			case 234: key = 246; break;
			case 235: key = 99; break;
			case 236: key = 11; break;
			case 237: key = 20; break;
			case 238: key = 181; break;
			case 239: key = 221; break;
			case 240: key = 116; break;
			case 241: key = 38; break;
			case 242: key = 217; break;
			case 243: key = 191; break;
			case 244: key = 152; break;
			case 245: key = 231; break;
			case 246: key = 249; break;
			case 247: key = 124; break;
			case 248: key = 30; break;
			case 249: key = 112; break;
			case 250: key = 86; break;
			case 251: key = 121; break;
			case 252: key = 52; break;
			case 253: key = 229; break;
			case 254: key = 239; break;
			default:
				key = 173;
			}
			// sub supplies two start keys, its low byte and its second byte, each minus the base
			// key modulo 256. For example, sub 8869 is 0x22A5, giving bytes 165 and 34 before
			// subtracting; for -19466, masking gives 0xB3F6, so the second byte is 179.
			int nextKey = (sub&0xff) - key;
			
			if (nextKey < 0)
				nextKey += 256;
			
			int keyBIS = ((sub&0xffff)>>>8) - key;
			if (keyBIS < 0)
				keyBIS += 256;
			
			// Even positions use one key stream and odd positions the other. After each char is
			// XORed, its key is rotated right by 3 within 8 bits and mixed with the decoded char,
			// so every char depends on the ones before it at the same parity.
			for (int i = 0; i < chars.length; i++) {
				
				if (i % 2 == 0) {
					chars[i] ^= nextKey;
					nextKey = ((nextKey>>>3)|(nextKey<<5)) ^ chars[i];
					nextKey &= 0xff;
				} else {
					chars[i] ^= keyBIS;
					keyBIS  = ((keyBIS>>>3 )|(keyBIS<<5)) ^ chars[i];
					keyBIS &= 0xff;
				}

			}
			// The interned result is stored, so each index is decoded once and later calls return
			// the cached string.
			decodedStrings[id] = new String(chars).intern();
		}
			
		return decodedStrings[id];
	}

}
