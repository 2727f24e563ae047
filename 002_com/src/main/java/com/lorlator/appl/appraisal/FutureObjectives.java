package com.lorlator.appl.appraisal;

import com.google.common.collect.Lists;
import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserPreferences;
import com.lorlator.dao.appraisal.ObjectiveDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.AccessibleRow;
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
import org.apache.ecs.html.P;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class FutureObjectives extends BaseSection {
	private static final int MAX_PERIOD_OPTIONS = 20;
	private static final int MAX_SCORE_OPTIONS = 20;
	private int maxObjectives;
	private int minObjectives;
	private int itemsPerRow;
	private boolean allowCopy;
	private String linkedCode;
	private final List<Column> columns;
	private final Map<Column, String> headers;
	private final List<Objective> objectives;
	private Visibility audience;
	private final List<Objective> previousObjectives;
	private FrameSettings frameSettings;

	private boolean showObjectives;
	private boolean showTargetDate;
	private boolean showHow;
	private boolean showDetails;

	private static final String[] ENCRYPTED_STRINGS;
	private static final String[] DECRYPTED_STRINGS;

	// Builds the encoded string table used by decrypt.
	static {
		String[] strings = new String[81];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0011';
		int offset = -1;
		int seed = 20;
		boolean lastSegment = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 253;
						break;
					case 1:
						mask = 252;
						break;
					case 2:
						mask = 62;
						break;
					case 3:
						mask = 22;
						break;
					case 4:
						mask = 169;
						break;
					case 5:
						mask = 83;
						break;
					default:
						mask = 224;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastSegment) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u0004';
			offset = -1;
			seed = 47;
			lastSegment = true;
		}
		ENCRYPTED_STRINGS = strings;
		DECRYPTED_STRINGS = new String[81];
	}

	public static FutureObjectives create(String anchor, int itemSeq, List<Person> personList) {
		FutureObjectives futureObjectives = new FutureObjectives(null, anchor, "", "", itemSeq, personList,
				Visibility.ALL, true, true, true, "", "", "", "", 6, 6, 1, false, "",
				null, null, new FrameSettings(null, 0, 0), "", false, false, false, false);

		return futureObjectives;
	}

	public FutureObjectives(String remark, String code, String title, String description, int scheduleId,
			List<Person> personList, Visibility audience, boolean showHow, boolean showDetails, boolean showTarget,
			String objectivesTitle, String howTitle, String detailsTitle, String targetDateTitle, int maxObjectives,
			int minObjectives, int itemsPerRow, boolean allowCopy, String linkedCode, List<Objective> objectives,
			List<Objective> previousObjectives, FrameSettings frameSettings, String attributes, boolean showObjectives1, boolean showTargetDate1, boolean showHow1, boolean showDetails1) {
		super(remark, SectionType.FUTURE_OBJECTIVES, code, title, description, scheduleId, personList, attributes);
		this.maxObjectives = maxObjectives;
		this.minObjectives = minObjectives;
		this.itemsPerRow = itemsPerRow;
		this.allowCopy = allowCopy;
		this.linkedCode = linkedCode;
		this.objectives = objectives;
		this.audience = audience;
		this.previousObjectives = previousObjectives;
		this.frameSettings = frameSettings;

		columns = new ArrayList<Column>();
		headers = new HashMap<Column, String>();

		columns.add(Column.OBJECTIVES);
		headers.put(Column.OBJECTIVES, objectivesTitle);

		if (showTarget) {
			columns.add(Column.TARGET_DATE);
			headers.put(Column.TARGET_DATE, targetDateTitle);
		}

		if (showHow) {
			columns.add(Column.HOW);
			headers.put(Column.HOW, howTitle);
		}

		if (showDetails) {
			columns.add(Column.DETAILS);
			headers.put(Column.DETAILS, detailsTitle);
		}

		this.showObjectives = showObjectives1;
		this.showTargetDate = showTargetDate1;
		this.showHow = showHow1;
		this.showDetails = showDetails1;
	}

	public List<Objective> getObjectives() {
		return objectives;
	}

	@Override
	public Element buildElement(
			ViewContext vc,
			String formName,
			AppraisalContext ac,
			boolean includeRequired,
			boolean hidden,
			boolean showRequired) {
		String anchor = suffix();

		IFrame iFrame = null;
		if (!StringUtils.isBlank(frameSettings.getUrl())) {
			User user = (User) vc.assignment().get();
			String userId = user.getUserId();
			iFrame = new IFrame()
					.setSrc(frameSettings.getUrlFor(userId))
					.setWidth(frameSettings.getWidth())
					.setHeight(frameSettings.getHeight())
					.setFrameBorder(false);
		}
		Div div = buildSectionDiv(vc, iFrame);

		Script script = new Script();
		script.setType(decrypt(32251, -9491));
		script.setLanguage(decrypt(32242, -22513));
		StringBuilder builder = new StringBuilder();

		int lastRow = -1;
		int groupCount = 0;
		if (previousObjectives != null) {
			for (Objective objective : previousObjectives) {
				if (objective.row != lastRow) {
					lastRow = objective.row;
					groupCount++;
				}
			}
		}
		int maxRows = Math.max(maxObjectives, groupCount);

		builder.append(decrypt(32254, 23653) + anchor + decrypt(32128, 20281) + maxRows + decrypt(32196, 20069));

		builder.append(addSettingFields0(vc, columns));

		builder.append(decrypt(32235, -11265) + anchor + decrypt(32239, -17645));
		builder.append(decrypt(32237, -21009) + anchor + decrypt(32212, 5824));

		if (columns.contains(Column.TARGET_DATE)) {
			builder.append(decrypt(32250, 11529) + maxRows + decrypt(32143, 28111))
					.append(decrypt(32198, -24871) + itemsPerRow + decrypt(32206, -4743))
					.append(decrypt(32146, 17496) + anchor + decrypt(32247, -23174))
					.append(decrypt(32213, -11787))
					.append(decrypt(32228, 22174));
		}

		builder.append(decrypt(32204, 7281));
		builder.append(decrypt(32133, 26603)).append(decrypt(32131, 16514)).append(decrypt(32195, -18713))
				.append(decrypt(32137, -3836)).append(decrypt(32216, 4765)).append(decrypt(32214, -616))
				.append(decrypt(32243, 4128)).append(decrypt(32199, -8141));
		builder.append(decrypt(32138, 14170) + anchor + decrypt(32239, -17645));

		if (previousObjectives == null || previousObjectives.isEmpty()) {
			builder.append(decrypt(32230, 1444) + vc.getBundle().getMessage(decrypt(32201, -14984))
					+ decrypt(32136, -29397));
		}
		else {
			builder.append(decrypt(32248, 22201)
					+ StringEscapeUtils.escapeEcmaScript(vc.getResourceString(decrypt(32221, 30417)))
					+ decrypt(32232, 19506));
			builder.append(decrypt(32225, -26625) + anchor + decrypt(32233, -10812));
			builder.append(decrypt(32245, 4490));

			int rowIndex = -1;
			lastRow = -1;
			for (Objective objective : previousObjectives) {
				if (objective.row != lastRow) {
					lastRow = objective.row;
					rowIndex++;
				}
				int column = objective.column;
				String optionName = "" + suffix() + "" + rowIndex;
				builder.append(decrypt(32141, 16920) + Column.OBJECTIVES.name() + optionName
						+ decrypt(32229, 8218) + StringEscapeUtils.escapeEcmaScript(objective.objective)
						+ decrypt(32135, 25664));
				String cellName = optionName + "" + column;
				builder.append(decrypt(32141, 16920) + Column.HOW.name() + cellName
						+ decrypt(32229, 8218) + StringEscapeUtils.escapeEcmaScript(objective.how)
						+ decrypt(32135, 25664));
			}
			builder.append(decrypt(32132, 32535));
			builder.append(decrypt(32200, 32004));
		}
		builder.append(decrypt(32204, 7281));
		script.addElement(builder.toString());
		div.addElement(script);

		boolean hasFilled = false;
		List<Objective> filledList = Lists.newArrayList();
		if (includeRequired) {
			filledList = getFilledObjectives();
			hasFilled = !filledList.isEmpty();
		}
		String requiredString = null;
		if (objectives != null && objectives.size() > maxObjectives * itemsPerRow) {
			requiredString =
					MessageFormat.format(vc.getResourceString(decrypt(32219, -1837)), new Object[] { maxObjectives });
		}
		else if (minObjectives > 0) {
			if (objectives == null || objectives.size() < minObjectives * itemsPerRow) {
				requiredString = MessageFormat.format(vc.getResourceString(decrypt(32222, -6368)),
						new Object[] { minObjectives });
			}
		}

		if (requiredString != null) {
			div.addElement(new P().setClass(decrypt(32202, 26161))).addElement(requiredString);
		}
		div.addElement(new BR());

		Input actionButton = com.lorlator.util.FormFields.button(decrypt(32226, -29084),
				vc.getResourceString(decrypt(32253, 30517)));
		actionButton.setOnClick(decrypt(32223, -29235) + anchor + decrypt(32130, -25178) + anchor
				+ decrypt(32192, -14876));
		actionButton.setDisabled(isHiddenFrom(ac));
		actionButton.setClass(decrypt(32205, 19641));
		div.addElement(actionButton);

		if (hasPastRecords(ac.getRecord())) {
			Input button = com.lorlator.util.FormFields
					.button(decrypt(32211, 20193), vc.getResourceString(decrypt(32208, 11442)));
			button.setOnClick(decrypt(32224, 3482) + anchor + decrypt(32140, 25381));
			button.setDisabled(isHiddenFrom(ac));
			div.addElement(button);
		}

		Table table = new Table().setWidth(decrypt(32142, 11010));
		int total = Column.totalWidth(columns);

		TR tr = new TR();
		HeaderCell headerCell = new HeaderCell(decrypt(32241, -1199));
		headerCell.setWidth(decrypt(32217, -11633));
		tr.addElement(headerCell);

		for (Column column : columns) {
			headerCell = new HeaderCell(vc.getResourceString(headers.get(column)));
			headerCell.setWidth(column.widthFor(total));
			tr.addElement(headerCell);
		}
		table.addElement(tr);

		int objectiveCount = 0;
		List<TR> rows = new ArrayList<TR>();
		Map<Column, Boolean> flags = getColumnFlags();
		for (int row = 0; row < maxRows; row++) {
			boolean isEmpty = true;
			rows.clear();
			for (int column = 0; column < itemsPerRow; column++) {
				String componentId = "" + row + column;
				tr = new TR();
				tr.setID(decrypt(32244, 23041) + anchor + componentId);

				Objective objective = null;
				if (objectives != null && !objectives.isEmpty() && objectiveCount < objectives.size()) {
					objective = objectives.get(objectiveCount);
				}
				if (objective == null || objective.column != column || objective.row != row) {
					objective =
							new Objective(null, null, null, "", "", "", null, row, column);
				}
				else {
					objectiveCount++;
					isEmpty = false;
				}

				String cellId = decrypt(32227, -29824) + anchor + componentId;
				String colId = "" + componentId;
				String columnId = decrypt(32227, -29824) + anchor;
				boolean hidden1 = false;
				AccessibleRow accessibleRow =
						com.lorlator.util.FormFields.accessibleRow(cellId, columnId, colId, hidden1, "");
				tr.addElement(new TD(accessibleRow.getElement()));

				boolean highlighted = false;
				if (objective != null && filledList.contains(objective)) {
					highlighted = true;
				}

				for (Column fieldType : columns) {
					String objectId = "" + row + column;
					if (fieldType == Column.OBJECTIVES) {
						objectId = "" + row;
						if (objective.column > 0) {
							tr.addElement(new TD());
							continue;
						}
					}

					String elementName = anchor + objectId;
					Object columnValue = getColumnValue(fieldType, objective);
					boolean allowEdits = isHiddenFrom(ac) ||
							fieldType.isEditableBy(null, ac.getAccess(), ac.getRole(), hidden);
					boolean flag = hasFilled && highlighted && (
							flags.get(fieldType));
					Element td = fieldType.render(
							vc,
							formName,
							elementName,
							null,
							columnValue,
							allowEdits,
							flag,
							!AppraisalRole.APPRAISEE.includes(ac.getRole()));
					tr.addElement(td);
				}
				rows.add(tr);
				table.addElement(tr);
			}
			if (row >= minObjectives && isEmpty) {
				for (TR trVal : rows) {
					trVal.setStyle(decrypt(32203, -1929));
				}
			}
		}
		div.addElement(new P().addElement(table));
		return div;
	}

	private boolean allAchieved(Collection<PastAchievementsSection> sections) {
		boolean condition = true;
		for (PastAchievementsSection pastAchievementsSection : sections) {
			if (!pastAchievementsSection.isShowDetails()) {
				condition = false;
			}
		}
		return condition;
	}

	private Collection<PastAchievementsSection> findPastAchievements(AppraisalRecord appraisalRecord) {
		Collection<PastAchievementsSection> list = new ArrayList<PastAchievementsSection>();
		SectionGroup group = appraisalRecord.getGroup(SectionTypeHolder.PAST_ACHIEVEMENTS);
		if (group != null) {
			for (BaseSection section : group.getSections(SectionType.PAST_ACHIEVEMENTS)) {
				PastAchievementsSection pastAchievementsSection = (PastAchievementsSection) section;
				if (pastAchievementsSection.getSummary() != null &&
						pastAchievementsSection.getSummary().equals(linkedCode)) {
					list.add(pastAchievementsSection);
				}
			}
		}
		return list;
	}

	private Collection<PastCompetencySection> findPastCompetencies(AppraisalRecord appraisalRecord) {
		Collection<PastCompetencySection> sections = new ArrayList<PastCompetencySection>();
		SectionGroup group = appraisalRecord.getGroup(SectionTypeHolder.PAST_ACHIEVEMENTS);
		if (group != null) {
			for (BaseSection section : group.getSections(SectionType.PAST_COMPETENCY)) {
				PastCompetencySection pastCompetencySection = (PastCompetencySection) section;
				if (pastCompetencySection.getReferenceCode() != null &&
						pastCompetencySection.getReferenceCode().equals(linkedCode)) {
					sections.add(pastCompetencySection);
				}
			}
		}
		return sections;
	}

	private boolean hasPastRecords(AppraisalRecord appraisalRecord) {
		if (!allowCopy && StringUtils.isBlank(linkedCode)) {
			return false;
		}
		Collection<PastCompetencySection> competencies = findPastCompetencies(appraisalRecord);
		if (!competencies.isEmpty()) {
			return true;
		}
		Collection<PastAchievementsSection> achievements = findPastAchievements(appraisalRecord);
		boolean isAchieved = allAchieved(achievements);
		return !achievements.isEmpty() && !isAchieved;
	}

	private static Object getColumnValue(Column fieldType, Objective objective) {
		switch (fieldType) {
			case OBJECTIVES:
				return objective.objective;
			case TARGET_DATE:
				return objective.targetDate;
			case HOW:
				return objective.how;
			case DETAILS:
				return objective.details;
		}

		throw new RuntimeException(decrypt(32129, 22475) + fieldType.name());
	}

	private String paramName(Column fieldType, String rowColumn) {
		return fieldType.name() + "" + suffix() + "" + rowColumn;
	}

	@Override
	public void saveObjectives(
			TransactionContext txnContext,
			AppraisalContext appraisalContext,
			boolean includeRequired) throws RuntimeException {
		ObjectiveDao objectiveDao = new ObjectiveDao(txnContext.getConnection(), txnContext.getIDManager());

		User currentUser = (User) txnContext.assignment().get();
		UserPreferences userPreferences = currentUser.getPreferences();
		TimeZone requestedTimeZone = txnContext.getContextManager().getTimeZone();
		TimeZone preferredTimeZone = userPreferences.resolveTimeZone(requestedTimeZone);
		int objectiveCount = 0;
		int objectiveRow = 0;
		boolean rowSaved = false;

		for (int row = 0; row < ((previousObjectives != null && maxObjectives <= previousObjectives.size())
				? previousObjectives.size()
				: maxObjectives); row++) {
			if (rowSaved) {
				objectiveRow++;
				rowSaved = false;
			}

			for (int column = 0; column < itemsPerRow; column++) {
				Objective objective =
						objectives == null || objectives.isEmpty() || objectives.size() <= objectiveCount
								? null
								: (Objective) objectives.get(objectiveCount);

				String rowId = row + "";
				String objectiveText = txnContext.getStringParameter(paramName(Column.OBJECTIVES, rowId));
				String componentId = rowId + "" + column;
				String howText = txnContext.getStringParameter(paramName(Column.HOW, componentId));
				String detailsText = txnContext.getStringParameter(paramName(Column.DETAILS, componentId));
				Timestamp timestamp = txnContext.getTimestampParameter(paramName(Column.TARGET_DATE, componentId));

				if (timestamp != null) {
					Timestamp convertedTimestamp = com.lorlator.hierarchy.Clock
							.convert(com.lorlator.hierarchy.Clock.fromDate((Date) timestamp), preferredTimeZone, requestedTimeZone);
					int comparison = EKPDate.compareTimestampInTermsOfDay(
							convertedTimestamp,
							appraisalContext.getSchedule().reviewDate,
							txnContext.calendarFactory());
					if (comparison < 0) {
						LoggerFactory.getLogger().log(
								LogLevel.ERROR,
								decrypt(32197, 1793) + com.lorlator.hierarchy.Clock
										.convert(com.lorlator.hierarchy.Clock.fromDate((Date) timestamp), preferredTimeZone, requestedTimeZone));
						timestamp = null;
					}
				}

				String targetDateString = timestamp != null ? timestamp.toString() : "";

				if (objective != null && objective.column == column) {
					objectiveCount++;
					if (column == 0 && allBlank(objectiveText, targetDateString, howText, detailsText) || column > 0 &&
							allBlank(howText, targetDateString, detailsText)) {
						objectiveDao.delete(objective.id);
					}
					else {
						Objective updatedObjective = new Objective(
								objective.id,
								objective.appraisalId,
								objective.ownerId,
								objectiveText,
								howText,
								detailsText,
								timestamp,
								objectiveRow,
								column);
						objectiveDao.update(updatedObjective);
						rowSaved = true;
					}
				}
				else if (column == 0 && !allBlank(objectiveText, targetDateString, howText, detailsText) || column > 0 &&
						!allBlank(howText, targetDateString, detailsText)) {
					Objective newObjective = new Objective(
							null,
							appraisalContext.getAppraisalId(),
							suffix(),
							objectiveText,
							howText,
							detailsText,
							timestamp,
							objectiveRow,
							column);
					objectiveDao.insert(newObjective);
					rowSaved = true;
				}
			}
		}
	}

	private boolean allBlank(String... values) {
		for (String item : values) {
			if (!StringUtils.isBlank(item)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isHidden(
			AppraisalContext ac,
			boolean hideDisabledSections,
			boolean includeRequired,
			boolean showRequired) {
		if (!showRequired && includeRequired) {
			return true;
		}
		if (isHiddenFrom(ac)) {
			return true;
		}
		if (objectives == null) {
			return minObjectives == 0;
		}
		if (objectives.size() < minObjectives * itemsPerRow ||
				objectives.size() > maxObjectives * itemsPerRow) {
			return false;
		}
		return getFilledObjectives().isEmpty();
	}

	// Collects the objectives that lack a value in a required column.
	private List<Objective> getFilledObjectives() {
		List<Objective> filledList = Lists.newArrayList();
		if (objectives != null) {
			Map<Column, Boolean> flags = getColumnFlags();
			for (Objective objective : objectives) {
				if (((Boolean) flags.get(Column.OBJECTIVES)) &&
						StringUtils.isBlank(objective.objective)) {
					filledList.add(objective);
					continue;
				}
				if (((Boolean) flags.get(Column.HOW)) && StringUtils.isBlank(objective.how)) {
					filledList.add(objective);
					continue;
				}
				if (((Boolean) flags.get(Column.DETAILS)) && StringUtils.isBlank(objective.details)) {
					filledList.add(objective);
					continue;
				}
				if (((Boolean) flags.get(Column.TARGET_DATE)) && objective.targetDate == null) {
					filledList.add(objective);
				}
			}
		}
		return filledList;
	}

	@Override
	public boolean isHiddenFrom(AppraisalContext ac) {
		return !audience.includes(ac.getRole());
	}

	@Override
	public Element buildReadOnlyView(ViewContext vc, AppraisalContext ac, boolean showRatings) {
		Div div = buildSectionDiv(vc, (Element) null);
		Table table = new Table().setWidth(decrypt(32142, 11010));
		TR tr = new TR();

		for (Column column : columns) {
			HeaderCell headerCell =
					new HeaderCell(vc.getResourceString(headers.get(column)));
			tr.addElement(headerCell);
		}
		table.addElement(tr);
		if (objectives != null) {
			for (Objective objective : objectives) {
				tr = new TR();
				for (Column column : columns) {
					if (column == Column.OBJECTIVES && objective.column > 0) {
						tr.addElement(new TD());
					}
					else {
						tr.addElement(column.renderValue(vc, null, getColumnValue(column, objective)));
					}
				}
				table.addElement(tr);
			}
		}
		div.addElement(new P().addElement(table));
		return div;
	}

	public List<Column> getColumns() {
		return columns;
	}

	public Map<Column, String> getHeaders() {
		return headers;
	}

	public int getMaxObjectives() {
		return maxObjectives;
	}

	public int getMinObjectives() {
		return minObjectives;
	}

	public final int getItemsPerRow() {
		return itemsPerRow;
	}

	public boolean isAllowCopy() {
		return allowCopy;
	}

	public String getLinkedCode() {
		return linkedCode;
	}

	public FrameSettings getFrameSettings() {
		return frameSettings;
	}

	public Visibility getAudience() {
		return audience;
	}

	private void addObjectiveFields(ViewContext vc, Div div, AppraisalSettings settings) {
		FieldSet fieldSet = com.lorlator.util.FormFields.fieldSet(vc.getBundle().getString(decrypt(32215, 32523)));

		Element audienceRow = buildElement0(vc, this, settings);
		fieldSet.addElement(audienceRow);

		Element audienceSelect = buildSelect0(vc, audience, false);
		fieldSet.addElement(audienceSelect);

		div.addElement(fieldSet);
	}

	private void addSettingFields(
			ViewContext vc,
			Div div,
			Appraisal appraisalElement) {
		FieldSet fieldSet = com.lorlator.util.FormFields.fieldSet(vc.getBundle().getString(decrypt(32218, -1953)));

		fieldSet.addElement(
				com.lorlator.util.FormFields
						.textField(
								decrypt(32234, 30151),
								getFrameSettings().getUrl(),
								100,
								50,
								vc.getResourceString(decrypt(32246, 17205)))
						.toElement());

		fieldSet.addElement(
				com.lorlator.util.FormFields
						.textField(
								decrypt(32194, 628),
								String.valueOf(getFrameSettings().getWidth()),
								4,
								5,
								vc.getResourceString(decrypt(32209, 5357)))
						.toElement());

		fieldSet.addElement(
				com.lorlator.util.FormFields
						.textField(
								decrypt(32249, -28544),
								String.valueOf(getFrameSettings().getHeight()),
								4,
								5,
								vc.getResourceString(decrypt(32139, 30596)))
						.toElement());

		Element minimumSelect = buildMinSelect(vc);
		fieldSet.addElement(minimumSelect);

		Element maxSelect = buildMaxSelect(vc);
		fieldSet.addElement(maxSelect);

		Element objectivesPerRow = com.lorlator.util.FormFields
				.textField(
						decrypt(32193, -11912),
						"" + itemsPerRow,
						2,
						2,
						vc.getResourceString(decrypt(32220, -7530)))
				.toElement();
		fieldSet.addElement(objectivesPerRow);

		Element gridSelect = buildColumnSelect(
				vc,
				new Column[] {
						Column.OBJECTIVES,
						Column.TARGET_DATE,
						Column.HOW,
						Column.DETAILS },
				columns,
				headers,
				appraisalElement.hasCount());
		fieldSet.addElement(gridSelect);

		Element allowCopyField = com.lorlator.util.FormFields
				.checkbox(
						decrypt(32255, 30753),
						"",
						allowCopy,
						Column.ALLOW_COPY.localize(vc.getLocale()))
				.toElement();
		fieldSet.addElement(allowCopyField);

		div.addElement(fieldSet);
	}

	private Element buildMinSelect(ViewContext vc) {
		return buildSelect(vc, 0, 20, minObjectives, decrypt(32207, -14150), decrypt(32240, 16337));
	}

	private Element buildMaxSelect(ViewContext vc) {
		return buildSelect(vc, 1, 20, maxObjectives, decrypt(32238, 11084), decrypt(32231, 8967));
	}

	private Element buildSelect(
			ViewContext vc,
			int startValue,
			int endValue,
			int currentValue,
			String elementId,
			String resourceName) {
		List<Option> options = new ArrayList<Option>();
		for (Integer n : com.lorlator.util.IntRanges.range(startValue, endValue + 1)) {
			Option option = new Option();
			option.setSelected(n.intValue() == currentValue);
			option.setValue(String.valueOf(n));
			option.setTagText(String.valueOf(n));
			options.add(option);
		}

		return new SelectField(elementId, vc.getResourceString(resourceName), elementId, options, vc.getLocale())
				.toElement();
	}

	private void addLinkedSet(ViewContext vc, Div div) {
		FieldSet fieldSet =
				com.lorlator.util.FormFields.fieldSet(vc.getBundle().getString(decrypt(32210, 22748)));

		Element linkedField = textFieldLinked(vc, linkedCode).toElement();
		fieldSet.addElement(linkedField);

		div.addElement(fieldSet);
	}

	@Override
	public void buildDetails(
			Div div,
			ViewContext vc,
			Appraisal appraisalElement,
			Map<String, FieldSpec> appraisalFieldSpecs,
			AppraisalSettings settings) {
		addObjectiveFields(vc, div, settings);
		addSettingFields(vc, div, appraisalElement);
		addLinkedSet(vc, div);
	}

	@Override
	protected BaseSection load(
			TransactionContext txnContext,
			RequestContext rc,
			AppraisalSettings settings) {
		headers.clear();
		columns.clear();
		List<Column> fieldTypes = findSelected(txnContext);
		for (Column fieldType : fieldTypes) {
			columns.add(fieldType);
			String columnHeader;
			if (fieldType.hasFixedLabel()) {
				columnHeader = fieldType.getFixedLabel();
			}
			else {
				String paramName = fieldType.name() + decrypt(32252, -2286);
				columnHeader = txnContext.getStringParameter(paramName);
			}
			headers.put(fieldType, columnHeader);
		}
		List<Column> appraisalFields = findAppraisalColumns(txnContext);
		showObjectives = allShown(fieldTypes, appraisalFields, Column.OBJECTIVES);
		showTargetDate = allShown(fieldTypes, appraisalFields, Column.TARGET_DATE);
		showHow = allShown(fieldTypes, appraisalFields, Column.HOW);
		showDetails = appraisalFields.contains(Column.DETAILS);
		audience = Visibility.parse(txnContext.getStringParameter(decrypt(32236, 3768)));
		maxObjectives = txnContext.getIntParameter(decrypt(32238, 11084));
		minObjectives = txnContext.getIntParameter(decrypt(32207, -14150));
		itemsPerRow = txnContext.getIntParameter(decrypt(32193, -11912));
		allowCopy = txnContext.getYnParameter(decrypt(32255, 30753));
		linkedCode = txnContext.getStringParameter(decrypt(32134, 15424));
		frameSettings = new FrameSettings(
				txnContext.getStringParameter(decrypt(32234, 30151)),
				txnContext.getIntParameter(decrypt(32194, 628), 0),
				txnContext.getIntParameter(decrypt(32249, -28544), 0));
		return this;
	}

	@Override
	public List<String> getErrors() {
		return Collections.emptyList();
	}

	@Override
	protected Map<Column, Boolean> getColumnFlags() {
		Map<Column, Boolean> flags = super.getColumnFlags();
		
		boolean showObjective = showObjectives && columns.contains(Column.OBJECTIVES);
		flags.put(Column.OBJECTIVES, showObjective);
		
		boolean showTarget = showTargetDate && columns.contains(Column.TARGET_DATE);
		flags.put(Column.TARGET_DATE, showTarget);
		
		boolean showHowColumn = showHow && columns.contains(Column.HOW);
		flags.put(Column.HOW, showHowColumn);
		
		boolean showDetailsColumn = showDetails && columns.contains(Column.DETAILS);
		flags.put(Column.DETAILS, showDetailsColumn);
		
		return flags;
	}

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

	// Decodes an entry of the string table and caches the result.
	private static String decrypt(int id, int key) {
		int index = (id ^ 0x7dc2) & 0xffff;
		if (DECRYPTED_STRINGS[index] == null) {
			char[] chars = ENCRYPTED_STRINGS[index].toCharArray();
			int shift = shiftFor(chars[0] & 0xff);
			int low = (key & 0xff) - shift;
			if (low < 0) {
				low += 256;
			}
			int high = ((key & 0xffff) >>> 8) - shift;
			if (high < 0) {
				high += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ low);
					low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
				}
				else {
					chars[i] = (char) (chars[i] ^ high);
					high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
				}
			}
			DECRYPTED_STRINGS[index] = new String(chars).intern();
		}
		return DECRYPTED_STRINGS[index];
	}

	// Substitution step used by decrypt.
	private static int shiftFor(int value) {
		switch (value) {
			case 0: return 24;
			case 1: return 62;
			case 2: return 185;
			case 3: return 118;
			case 4: return 133;
			case 5: return 247;
			case 6: return 163;
			case 7: return 170;
			case 8: return 192;
			case 9: return 234;
			case 10: return 240;
			case 11: return 38;
			case 12: return 32;
			case 13: return 43;
			case 14: return 23;
			case 15: return 198;
			case 16: return 134;
			case 17: return 227;
			case 18: return 204;
			case 19: return 68;
			case 20: return 63;
			case 21: return 200;
			case 22: return 230;
			case 23: return 73;
			case 24: return 5;
			case 25: return 112;
			case 26: return 114;
			case 27: return 41;
			case 28: return 176;
			case 29: return 71;
			case 30: return 174;
			case 31: return 243;
			case 32: return 135;
			case 33: return 124;
			case 34: return 92;
			case 35: return 197;
			case 36: return 235;
			case 37: return 183;
			case 38: return 89;
			case 39: return 208;
			case 40: return 22;
			case 41: return 137;
			case 42: return 255;
			case 43: return 229;
			case 44: return 126;
			case 45: return 109;
			case 46: return 221;
			case 47: return 9;
			case 48: return 105;
			case 49: return 79;
			case 50: return 226;
			case 51: return 143;
			case 52: return 18;
			case 53: return 87;
			case 54: return 75;
			case 55: return 127;
			case 56: return 195;
			case 57: return 254;
			case 58: return 13;
			case 59: return 214;
			case 60: return 166;
			case 61: return 76;
			case 62: return 82;
			case 63: return 218;
			case 64: return 93;
			case 65: return 138;
			case 66: return 246;
			case 67: return 15;
			case 68: return 20;
			case 69: return 83;
			case 70: return 220;
			case 71: return 184;
			case 72: return 85;
			case 73: return 52;
			case 74: return 178;
			case 75: return 190;
			case 76: return 181;
			case 77: return 111;
			case 78: return 86;
			case 79: return 194;
			case 80: return 201;
			case 81: return 228;
			case 82: return 250;
			case 83: return 132;
			case 84: return 12;
			case 85: return 186;
			case 86: return 202;
			case 87: return 11;
			case 88: return 81;
			case 89: return 231;
			case 90: return 131;
			case 91: return 107;
			case 92: return 199;
			case 93: return 206;
			case 94: return 119;
			case 95: return 6;
			case 96: return 211;
			case 97: return 35;
			case 98: return 189;
			case 99: return 2;
			case 100: return 251;
			case 101: return 167;
			case 102: return 91;
			case 103: return 203;
			case 104: return 219;
			case 105: return 144;
			case 106: return 172;
			case 107: return 123;
			case 108: return 164;
			case 109: return 253;
			case 110: return 36;
			case 111: return 78;
			case 112: return 139;
			case 113: return 28;
			case 114: return 168;
			case 115: return 160;
			case 116: return 125;
			case 117: return 129;
			case 118: return 60;
			case 119: return 136;
			case 120: return 70;
			case 121: return 54;
			case 122: return 7;
			case 123: return 236;
			case 124: return 196;
			case 125: return 216;
			case 126: return 67;
			case 127: return 142;
			case 128: return 150;
			case 129: return 115;
			case 130: return 193;
			case 131: return 161;
			case 132: return 97;
			case 133: return 99;
			case 134: return 96;
			case 135: return 0;
			case 136: return 187;
			case 137: return 173;
			case 138: return 72;
			case 139: return 128;
			case 140: return 141;
			case 141: return 69;
			case 142: return 169;
			case 143: return 29;
			case 144: return 245;
			case 145: return 149;
			case 146: return 95;
			case 147: return 48;
			case 148: return 39;
			case 149: return 232;
			case 150: return 212;
			case 151: return 147;
			case 152: return 1;
			case 153: return 65;
			case 154: return 25;
			case 155: return 222;
			case 156: return 53;
			case 157: return 37;
			case 158: return 94;
			case 159: return 224;
			case 160: return 157;
			case 161: return 51;
			case 162: return 64;
			case 163: return 26;
			case 164: return 158;
			case 165: return 88;
			case 166: return 252;
			case 167: return 10;
			case 168: return 49;
			case 169: return 249;
			case 170: return 241;
			case 171: return 50;
			case 172: return 74;
			case 173: return 55;
			case 174: return 188;
			case 175: return 14;
			case 176: return 58;
			case 177: return 140;
			case 178: return 165;
			case 179: return 27;
			case 180: return 151;
			case 181: return 207;
			case 182: return 4;
			case 183: return 162;
			case 184: return 159;
			case 185: return 154;
			case 186: return 148;
			case 187: return 66;
			case 188: return 108;
			case 189: return 152;
			case 190: return 103;
			case 191: return 90;
			case 192: return 209;
			case 193: return 46;
			case 194: return 121;
			case 195: return 80;
			case 196: return 3;
			case 197: return 179;
			case 198: return 113;
			case 199: return 57;
			case 200: return 242;
			case 201: return 98;
			case 202: return 45;
			case 203: return 77;
			case 204: return 155;
			case 205: return 182;
			case 206: return 31;
			case 207: return 191;
			case 208: return 44;
			case 209: return 116;
			case 210: return 233;
			case 211: return 42;
			case 212: return 61;
			case 213: return 205;
			case 214: return 177;
			case 215: return 225;
			case 216: return 237;
			case 217: return 34;
			case 218: return 213;
			case 219: return 21;
			case 220: return 156;
			case 221: return 153;
			case 222: return 47;
			case 223: return 122;
			case 224: return 30;
			case 225: return 84;
			case 226: return 223;
			case 227: return 16;
			case 228: return 130;
			case 229: return 210;
			case 230: return 171;
			case 231: return 40;
			case 232: return 146;
			case 233: return 59;
			case 234: return 56;
			case 235: return 102;
			case 236: return 248;
			case 237: return 117;
			case 238: return 104;
			case 239: return 106;
			case 240: return 120;
			case 241: return 33;
			case 242: return 239;
			case 243: return 238;
			case 244: return 8;
			case 245: return 244;
			case 246: return 100;
			case 247: return 19;
			case 248: return 180;
			case 249: return 17;
			case 250: return 217;
			case 251: return 175;
			case 252: return 215;
			case 253: return 145;
			case 254: return 110;
			default: return 101;
		}
	}
}
