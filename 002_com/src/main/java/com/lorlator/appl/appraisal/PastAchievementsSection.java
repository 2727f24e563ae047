/*
 * Models an appraisal section whose rows record past objectives, with optional columns for target
 * date, how, details, ratings and copy flags, laid out as rowCount visible rows of columnCount
 * cells each. The constructor and loadFrom build the ordered column list and its title map, render
 * and renderReadOnly turn the entries into HTML tables, and save reads posted request parameters
 * back into entries and writes them through EntryWriter. render and save walk the entries list in
 * order while stepping through grid positions. Both grow the row limit lastRowIndex past rowCount
 * when they meet additional or surplus stored rows. The four changed flags feed
 * getEditableColumns, which decides which invalid cells are marked and which entries fail
 * validation. Markup fragments and parameter names come from decrypt, which decodes each string on
 * first use and caches it.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.dao.appraisal.EntryWriter;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.form.SelectField;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Holds the layout state (columns, titles, grid size) and the stored entries that the render and
 * save paths read.
 */
public class PastAchievementsSection extends BaseSection {

	/**
	 * Assigned at the end of the static initializer, once the tables decrypt reads are in place.
	 */
	static final String title;

	/**
	 * Rows shown before surplus blank rows are hidden; save also stops reading new rows once more
	 * than this many non-N/A rows have been posted.
	 */
	private int rowCount;
	/**
	 * Cells per row; cell 0 carries the row's objective and rating N/A flag.
	 */
	private int columnCount;

	/**
	 * GoalNavigation.NONE suppresses the rating total footer.
	 */
	private GoalNavigation ratingScale;
	/**
	 * Decides per cell whether a rating is replaced by a notice plus a hidden input.
	 */
	private AccessPolicy ratingPolicy;

	private String summaryText;
	private String summary;

	/**
	 * When null, rating columns, the FieldSpec header and the footer are all left out.
	 */
	private FieldSpec objectiveGroup;

	/**
	 * List order is header and cell order; OBJECTIVES sits at index 0, which addRatingFooter
	 * relies on by requiring a scale column index of at least 1.
	 */
	private final List<Column> columns;
	private final Map<Column, String> columnTitles;
	/**
	 * create passes null here, so readers other than save check for null or empty first.
	 */
	private final List<Entry> entries;

	private Visibility visibility;

	/**
	 * Set by loadFrom by comparing posted entries with the configured columns; getEditableColumns
	 * reads these four flags.
	 */
	private boolean objectivesChanged = false;
	private boolean pastTargetDateChanged = false;
	private boolean howChanged = false;
	private boolean detailsChanged = false;

	/**
	 * Defaults to visibility ALL, 6 rows of 1 column, with target date, how, details and rating
	 * N/A columns on, the three rating columns and copying off, no rating scale, a restricted
	 * rating policy, no objective group and no entries.
	 */
	public static PastAchievementsSection create(String title, int sequence, List<Person> persons) {
		return new PastAchievementsSection(
			null,
			title,
			"",
			"",
			sequence,
			persons,
			Visibility.ALL,
			6,
			1,
			true,
			true,
			true,
			false,
			false,
			false,
			true,
			false,
			false,
			"",
			"",
			"",
			"",
			"",
			GoalNavigation.NONE,
			true,
			"",
			"",
			null,
			null,
			"",
			false,
			false,
			false,
			false);
	}

	/**
	 * Builds the column list in a fixed order, each optional column with the caller's title,
	 * except the four rating-related columns whose titles come from decrypt.
	 */
	public PastAchievementsSection(
			String code,
			String title,
			String i18nKey,
			String cssClass,
			int sequence,
			List<Person> persons,
			Visibility visibility,
			int rowCount,
			int columnCount,
			boolean includeTargetDate,
			boolean includeHow,
			boolean includeDetails,
			boolean includeAppraiseeRating,
			boolean includeAppraiserRating,
			boolean includeAgreedRating,
			boolean includeRatingNa,
			boolean allowCopy,
			boolean autoCopy,
			String objectiveTitle,
			String targetDateTitle,
			String howTitle,
			String detailsTitle,
			String autoCopyTitle,
			GoalNavigation ratingScale,
			boolean ratingPolicyRestricted,
			String summaryText,
			String summary,
			FieldSpec objectiveGroup,
			List<Entry> entries,
			String createdBy,
			boolean objectivesChanged,
			boolean pastTargetDateChanged,
			boolean howChanged,
			boolean detailsChanged) {

		super(code, SectionType.PAST_ACHIEVEMENTS, title, i18nKey, cssClass, sequence, persons, createdBy);

		this.rowCount = rowCount;
		this.columnCount = columnCount;

		// Both collections must exist before setAutoCopy runs, since it reads and changes them.
		this.columns = new ArrayList<Column>();
		this.columnTitles = new HashMap<Column, String>();

		// Objectives are unconditional and first, so every configuration has at least this column.
		columns.add(Column.OBJECTIVES);
		columnTitles.put(Column.OBJECTIVES, objectiveTitle);

		if (includeTargetDate) {
			columns.add(Column.PAST_TARGET_DATE);
			columnTitles.put(Column.PAST_TARGET_DATE, targetDateTitle);
		}

		if (includeHow) {
			columns.add(Column.HOW);
			columnTitles.put(Column.HOW, howTitle);
		}

		if (includeDetails) {
			columns.add(Column.DETAILS);
			columnTitles.put(Column.DETAILS, detailsTitle);
		}

		if (includeRatingNa) {
			columns.add(Column.RATING_NA);
			columnTitles.put(Column.RATING_NA, decrypt(-1187, -18974));
		}

		if (includeAppraiseeRating) {
			columns.add(Column.APPRAISEE_RATING);
			columnTitles.put(Column.APPRAISEE_RATING, decrypt(-1171, 15902));
		}

		if (includeAppraiserRating) {
			columns.add(Column.APPRAISER_RATING);
			columnTitles.put(Column.APPRAISER_RATING, decrypt(-1155, -30913));
		}

		if (includeAgreedRating) {
			columns.add(Column.AGREED_RATING);
			columnTitles.put(Column.AGREED_RATING, decrypt(-1157, -20794));
		}

		if (allowCopy) {
			columns.add(Column.ALLOW_COPY);
			columnTitles.put(Column.ALLOW_COPY, autoCopyTitle);
		}

		// Must run after ALLOW_COPY may have been added: AUTO_COPY is only appended when
		// ALLOW_COPY is present, and it borrows that column's title, so it ends up last.
		setAutoCopy(autoCopy);

		this.ratingScale = ratingScale;
		this.ratingPolicy = new AccessPolicy(ratingPolicyRestricted);
		this.summaryText = summaryText;
		this.summary = summary;
		this.entries = entries;

		this.visibility = visibility;
		this.objectiveGroup = objectiveGroup;

		this.objectivesChanged = objectivesChanged;
		this.pastTargetDateChanged = pastTargetDateChanged;
		this.howChanged = howChanged;
		this.detailsChanged = detailsChanged;
	}

	public List<Entry> getEntries() {
		return entries;
	}

	/**
	 * Returns the FieldSpec header only when a spec exists and at least one rating column is
	 * configured; otherwise null goes to createSectionDiv.
	 */
	private Element buildHeader(ViewContext context, FieldSpec fs) {

		if (fs != null) {
			for (Column col : columns) {
				if (col.isRating()) {
					return fs.buildHeader(context, columns);
				}
			}
		}

		return null;
	}

	/**
	 * Renders the editable grid: header row, one table row per grid cell that passes the
	 * visibility rule, then client script and the rating footer.
	 */
	@Override
	public Element render(
			ViewContext context,
			String title,
			AppraisalContext c,
			boolean roles,
			boolean restricted,
			boolean allRoles) {

		// The objective code is shown to anyone whose roles do not include the appraisee.
		boolean displayObjectivesCode = !AppraisalRole.APPRAISEE.isIn(c.getRoles());

		List<Entry> invalidEntries = null;
		boolean hasInvalidEntries = false;

		// Invalid entries are only computed when roles is set; otherwise the list stays null and
		// hasInvalidEntries false, which short-circuits the contains call in the row loop.
		if (roles) {
			invalidEntries = findInvalidEntries(c.getCurrentUser(), c.getRoles(), objectiveGroup);
			hasInvalidEntries = !invalidEntries.isEmpty();
		}

		Div div = createSectionDiv(context, buildHeader(context, objectiveGroup));

		Table table = null;

		// Client script is only emitted for unrestricted rendering, both here and after the rows.
		if (!restricted) {
			Script script = new Script().setLanguage(decrypt(-1211, 7275));
			script.addElement(decrypt(-1215, -12222) + getId() + decrypt(-1201, -19695));
			div.addElement(script);
		}

		table = new Table().setWidth(decrypt(-1173, 20379));

		TR tr = new TR();
		// Header widths are shares of the total over all configured columns, including ones
		// skipped below.
		int fullWidth = Column.totalWidth(columns);
		boolean hideRatingColumns = objectiveGroup == null || objectiveGroup.isRatingHidden();
		boolean hasAllocated = c.getForm().isAllocated();
		boolean copyRow = isAutoCopy();
		for (Column col : columns) {
			HeaderCell th = new HeaderCell(context.getResourceString(columnTitles.get(col)));

			// Same skip rule as buildRow; the two must stay identical or headers and cells fall
			// out of line: rating columns drop when there is no spec or ratings are hidden,
			// ALLOW_COPY when auto copy is on or the form is not allocated, AUTO_COPY when not
			// allocated.
			if ((col.isRating() && hideRatingColumns)
					|| (col == Column.ALLOW_COPY && (copyRow || !hasAllocated))
					|| (col == Column.AUTO_COPY && !hasAllocated)) {
				continue;
			}

			tr.addElement(th.setWidth(col.width(fullWidth)));
		}

		table.addElement(tr);

		// vRowCount counts stored entries in column 0, i.e. stored rows; nextVRowCount counts
		// non-N/A column-0 cells walked so far; lastRowIndex starts at rowCount and may grow.
		int vRowCount = 0;
		int nextVRowCount = 0;
		int entryCount = 0;
		int lastRowIndex = rowCount;

		if (entries != null) {
			for (Entry e : entries) {
				if (e.column == 0) {
					vRowCount++;
				}
			}
		}

		// Row-level flags: a row is marked if any of its entries is flagged, and validated if any
		// entry has objectives, how or details text; every cell of that row then gets the same
		// flags.
		Set<Integer> entryRowsToMark = new HashSet<Integer>();
		Set<Integer> entryRowsToValidate = new HashSet<Integer>();
		if (entries != null) {
			for (Entry e : entries) {
				if (e.isRowFlagged()) {
					entryRowsToMark.add(e.row);
				}

				if (!allBlank(e.getObjectivesText(), e.getHowText(), e.getDetailsText())) {
					entryRowsToValidate.add(e.row);
				}
			}
		}

		// the number of rendered rows grows while filled rows are found
		for (int vri = 0; vri < lastRowIndex; vri++) {

			// Once any cell of a row is added, its remaining cells are added too so the row stays
			// complete.
			boolean vrowVisible = false;

			for (int vci = 0; vci < columnCount; vci++) {

				Entry ve = null;

				// Entries are consumed in list order: the next stored entry is used only when its
				// row and column equal the current position, otherwise a blank placeholder is
				// shown and the same entry is tried again later. With entries at (0,0) and (2,0)
				// and one column, row 1 gets a placeholder.
				if (entries != null && !entries.isEmpty() && entryCount < entries.size()) {

					ve = entries.get(entryCount);
					if (ve != null && ve.column == vci && ve.row == vri) {
						entryCount++;
					} else {
						ve = new Entry("", null, null, vri, vci, "", null, "", "", null, null, null, false, false, false);
					}
				} else {
					ve = new Entry("", null, null, vri, vci, "", null, "", "", null, null, null, false, false, false);
				}

				// Placeholders receive the row flags too, so blank cells in a flagged or filled
				// row render like their neighbours.
				ve.setRowFlagged(entryRowsToMark.contains(ve.row));
				ve.setRowEmpty(!entryRowsToValidate.contains(ve.row));

				tr = buildRow(
						ve,
						context,
						title,
						c,
						displayObjectivesCode,
						restricted,
						objectiveGroup,
						hasInvalidEntries && invalidEntries.contains(ve),
						invalidEntries,
						vri,
						allRoles);

				// A cell is shown if it is stored, rating N/A, still within the first rowCount
				// counted rows, or its row is already visible. With rowCount 6, rows 0 to 5 show
				// even when blank; row 6 shows only if stored or N/A.
				if (ve.existing || ve.isRatingNa() || nextVRowCount < rowCount || vrowVisible) {
					table.addElement(tr);
					vrowVisible = true;
				}

				// N/A rows do not use up the visible-row quota.
				if (!ve.isRatingNa() && ve.column == 0) {
					nextVRowCount++;
				}

				// Only column-0 cells extend the loop, one row each time. With 8 stored rows and
				// rowCount 6, rows 0 and 1 raise lastRowIndex to 7 and 8, then 8 > 8 fails, so
				// exactly 8 rows are walked.
				if ((Entry.isAdditionalRow(ve) && nextVRowCount < rowCount) || (vRowCount > lastRowIndex)) {
					if (ve.column == 0) {
						lastRowIndex++;
					}
				}
			}
		}

		// The final lastRowIndex, plus rowCount and columnCount, are written into the script, so
		// they reflect the rows actually walked above.
		if (!restricted) {
			Script script = new Script().setLanguage(decrypt(-1211, 7275));
			script.addElement(decrypt(-1194, 32731) + getId() + decrypt(-1210, -30805) + lastRowIndex + decrypt(-1163, -31075));
			script.addElement(decrypt(-1193, -17068) + getId() + decrypt(-1210, -30805) + rowCount + decrypt(-1163, -31075));
			script.addElement(decrypt(-1158, 32624) + getId() + decrypt(-1210, -30805) + columnCount + decrypt(-1163, -31075));
			script.addElement(decrypt(-1164, 7737));
			script.addElement(decrypt(-1176, 18575) + getId() + decrypt(-1212, 27362));
			script.addElement(decrypt(-1214, -29803) + getId() + decrypt(-1198, 13107));
			script.addElement(decrypt(-1156, 2134)
					+ context.getBundle().getEscapedString(decrypt(-1213, -7317))
					+ decrypt(-1207, 12433));
			script.addElement(decrypt(-1186, -28824));
			script.addElement(decrypt(-1174, -15211));
			script.addElement(decrypt(-1202, 11800));
			script.addElement(decrypt(-1154, 11952) + getId() + decrypt(-1170, 22136) + getId()
					+ decrypt(-1205, 15159) + getId() + decrypt(-1196, -19087));
			script.addElement(decrypt(-1175, 22551)
					+ getId() + decrypt(-1198, 13107));

			script.addElement(decrypt(-1156, 2134)
					+ context.getBundle().getEscapedString(decrypt(-1213, -7317))
					+ decrypt(-1207, 12433));
			script.addElement(decrypt(-1162, -22978));
			script.addElement(decrypt(-1174, -15211));
			script.addElement(decrypt(-1202, 11800));

			script.addElement(decrypt(-1172, -1123));

			div.addElement(script);
		}

		// Added after the rows so the total appears as the last table row.
		addRatingFooter(context, table, c, hasInvalidEntries);

		div.addElement(new org.apache.ecs.html.P().addElement(table));

		return div;
	}

	/**
	 * Adds a total row only with a rating scale, an objective group and the scale's column at
	 * index 1 or higher (indexOf gives -1 when absent). With 5 columns and index 3 the label spans
	 * 3 cells (4 with invalid entries) and the total spans 2.
	 */
	private void addRatingFooter(ViewContext context, Table table, AppraisalContext c, boolean hasInvalidEntries) {
		if (ratingScale != GoalNavigation.NONE && objectiveGroup != null) {
			int index = columns.indexOf(ratingScale.getColumn());
			if (index >= 1) {

				// The form-wide objective count and this section's entries both go to formatTotal.
				int nObjectives = c.getForm().getStatistics().getObjectiveCount();

				String ratingScaleName =
					ratingScale.formatTotal(
						context.getBundle(),
						objectiveGroup,
						nObjectives,
						entries,
						summaryText);

				TR tr = new TR();
				tr.addElement(new TD(decrypt(-1160, 7288)).setColSpan(index + (hasInvalidEntries ? 1 : 0)));
				tr.addElement(new TD(new org.apache.ecs.html.B(ratingScaleName)).setColSpan(columns.size() - index));
				table.addElement(tr);
			}
		}
	}

	/**
	 * Builds one table row; key is the section id followed by the row index, to which
	 * buildCellElement appends the column index.
	 */
	private TR buildRow(
			Entry e,
			ViewContext context,
			String title,
			AppraisalContext c,
			boolean code,
			boolean restricted,
			FieldSpec objectiveGroup,
			boolean hasInvalidEntries,
			List<Entry> invalidEntries,
			int rowIndex,
			boolean allRoles) {

		TR tr = new TR();
		String key = getId() + "" + rowIndex;
		boolean hideRatingColumns = objectiveGroup == null || objectiveGroup.isRatingHidden();
		boolean hasAllocated = c.getForm().isAllocated();
		boolean copyRow = isAutoCopy();
		// Each cell is marked invalid only when its entry is invalid and its column maps to
		// Boolean.TRUE; a missing map entry counts as not editable.
		Map<Column, Boolean> editableColumns = getEditableColumns();
		for (Column col : columns) {

			if ((col.isRating() && hideRatingColumns)
					|| (col == Column.ALLOW_COPY && (copyRow || !hasAllocated))
					|| (col == Column.AUTO_COPY && !hasAllocated)) {
				continue;
			}

			// isRestricted(c) fills the restricted slot and render's restricted fills the list
			// slot; showValue is false so editable inputs are produced.
			tr.addElement(
				buildCellElement(
						context,
						title,
						code,
						col,
						key,
						objectiveGroup,
						c.getCurrentUser(),
						e,
						isRestricted(c),
						restricted,
						false,
						c.getRoles(),
						allRoles,
						hasInvalidEntries && Boolean.TRUE == editableColumns.get(col)));

		}

		return tr;
	}

	/**
	 * Read-only variant: showValue is true, so every cell renders its value; no key is built
	 * because no inputs are produced.
	 */
	private Element buildCell(
			ViewContext context,
			FieldSpec fs,
			Column col,
			Entry e,
			boolean code,
			Person author,
			List<AppraisalRole> roles) {

		return buildCellElement(context, null, code, col, null, fs, author, e, true, true, true, roles, false, false);
	}

	/**
	 * Check order matters: objectives are handled before the rating policy, hidden ratings are
	 * replaced before showValue is considered, and how and target-date inputs use a different
	 * enable rule from the remaining columns.
	 */
	private Element buildCellElement(
			ViewContext context,
			String title,
			boolean code,
			Column col,
			String key,
			FieldSpec fs,
			Person author,
			Entry e,
			boolean restricted,
			boolean list,
			boolean showValue,
			List<AppraisalRole> roles,
			boolean allRoles,
			boolean invalid) {

		// Editability is asked of the section's own objectiveGroup, not of the fs argument.
		boolean allow = col.isEditable(objectiveGroup, author, roles, list);

		if (col == Column.OBJECTIVES) {
			if (showValue) {
				return col.renderValue(context, fs, e.getValue(col));
			}

			// objectives are only entered in the first column of a row
			if (e.column == 0) {

				return col.renderInput(
					context,
					title,
					key,
					fs,
					e.getValue(col),
					e.existing || restricted || allow,
					invalid,
					code);
			}

			return new TD();
		}

		// Cell key is row key plus column index; for row 3, column 1 it ends in "31", matching the
		// names readEntry builds through paramName.
		String eKey = key + "" + e.column;

		// A hidden rating still posts its current value through a hidden input, so saving does not
		// lose it.
		if (fs != null && ratingPolicy.hides(col, e, roles, author.getAttribute(fs.getKey()))) {

			Input input = FormFields.hiddenInput(
				col.name() + "" + eKey,
				StringUtils.defaultString(String.valueOf(e.getValue(col))));

			return new TD(new org.apache.ecs.html.P().addElement(ratingPolicy.buildNotice(context.getBundle()))).addElement(input);
		}

		if (showValue) {
			return col.renderValue(context, fs, e.getValue(col));
		}

		if (col == Column.HOW || col == Column.PAST_TARGET_DATE) {
			return col.renderInput(context, title, eKey, fs, e.getValue(col), e.existing || restricted || allow, invalid, code);
		}

		// Rating N/A is a row-level flag offered only in column 0.
		if (col == Column.RATING_NA && e.column > 0)

		{
			return new TD();
		}

		// Unlike how and target date, an existing entry does not enable this input, and allRoles
		// disables it.
		return col.renderInput(context, title, eKey, fs, e.getValue(col), (restricted || allow) && !allRoles, invalid, code);
	}

	public int getRowCount() {
		return rowCount;
	}

	public final int getColumnCount() {
		return columnCount;
	}

	public GoalNavigation getRatingScale() {
		return ratingScale;
	}

	public boolean isRatingPolicyEnabled() {
		return ratingPolicy.isEnabled();
	}

	public String getSummaryText() {
		return summaryText;
	}

	public String getSummary() {
		return summary;
	}

	public FieldSpec getObjectiveGroup() {
		return objectiveGroup;
	}

	/**
	 * AUTO_COPY is added only when ALLOW_COPY is configured and ac is true, taking ALLOW_COPY's
	 * title; any other call removes it.
	 */
	public void setAutoCopy(boolean ac) {
		if (columns.contains(Column.ALLOW_COPY) && ac) {
			columns.add(Column.AUTO_COPY);
			columnTitles.put(Column.AUTO_COPY, columnTitles.get(Column.ALLOW_COPY));
		} else {
			columns.remove(Column.AUTO_COPY);
			columnTitles.remove(Column.AUTO_COPY);
		}
	}

	/**
	 * Auto copy has no separate field; it is the presence of AUTO_COPY in the column list.
	 */
	public boolean isAutoCopy() {
		return columns.contains(Column.AUTO_COPY);
	}

	/**
	 * Returns the live list, so changes by callers affect rendering and saving.
	 */
	public List<Column> getColumns() {
		return columns;
	}

	public Map<Column, String> getColumnTitles() {
		return columnTitles;
	}

	/**
	 * Reads one posted cell: objectives are named by row only, so all cells of a row share them,
	 * while every other value is named by row plus column.
	 */
	private Entry readEntry(TransactionContext t, String owner, int rowIndex, int columnIndex, boolean rowExists) {

		String row = "" + rowIndex;

		String objectives = t.getStringParameter(paramName(Column.OBJECTIVES, row));

		String cell = row + "" + columnIndex;

		Timestamp pastTargetDate =
			EKPDate.getTimestamp(paramName(Column.PAST_TARGET_DATE, cell), t.getRequest(),
					t.calendarFactory());

		String how = t.getStringParameter(paramName(Column.HOW, cell));
		String details = t.getStringParameter(paramName(Column.DETAILS, cell));

		boolean ratingNa =
			t.getYnParameter(paramName(Column.RATING_NA, cell));

		String appraiseeRating =
			t.getStringParameter(paramName(Column.APPRAISEE_RATING, cell));

		String appraiserRating =
			t.getStringParameter(paramName(Column.APPRAISER_RATING, cell));

		String agreedRating =
			t.getStringParameter(paramName(Column.AGREED_RATING, cell));

		boolean allowCopy =
			t.getYnParameter(paramName(Column.ALLOW_COPY, cell));

		// The id stays null; save takes ids from the stored entry, and rowExists becomes the
		// existing flag.
		return new Entry(
			null,
			owner,
			getId(),
			rowIndex,
			columnIndex,
			objectives,
			pastTargetDate,
			how,
			details,
			appraiseeRating,
			appraiserRating,
			agreedRating,
			allowCopy,
			rowExists,
			ratingNa);
	}

	/**
	 * True when every argument is null, empty or whitespace, and also when no arguments are given.
	 */
	private boolean allBlank(String... ratingsOrObjectives) {
		for (String r : ratingsOrObjectives) {
			if (!StringUtils.isBlank(r)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Rebuilds the configuration from the editor form: columns in the order readColumns returns,
	 * each title from a parameter named after the column.
	 */
	@Override
	protected BaseSection loadFrom(
			TransactionContext t,
			RequestContext r,
			AppraisalSettings cfg) {

		columns.clear();
		columnTitles.clear();

		List<Column> availableColumns = readColumns(t);
		for (Column ft : availableColumns) {
			String title = t.getStringParameter(ft.name() + decrypt(-1197, 16276));
			columnTitles.put(ft, title);
			columns.add(ft);
		}

		// Auto copy is only read when ALLOW_COPY was posted, matching setAutoCopy's own
		// precondition.
		if (columns.contains(Column.ALLOW_COPY)) {
			setAutoCopy(t.getYnParameter(decrypt(-1168, -15884)));
		} else {
			setAutoCopy(false);
		}

		this.ratingScale = GoalNavigation.fromCode(t.getStringParameter(decrypt(-1200, -16110)));
		this.ratingPolicy = new AccessPolicy(t.getYnParameter(decrypt(-1189, -5405)));
		this.summaryText = t.getStringParameter(decrypt(-1216, -31314));
		this.summary = t.getStringParameter(decrypt(-1166, -4168));
		this.visibility = Visibility.fromCode(t.getStringParameter(decrypt(-1203, -13668)));

		this.rowCount = t.getIntParameter(decrypt(-1161, -14837));
		this.columnCount = t.getIntParameter(decrypt(-1208, 6794));

		// The empty "none" option of the objective select becomes null before the lookup.
		String objectiveCode = StringUtils.defaultIfEmpty(
			t.getStringParameter(decrypt(-1195, -12332)),
			null);

		this.objectiveGroup = r.getFieldSpecs().get(objectiveCode);

		// Changed flags compare newly read entries with the posted columns and are applied before
		// returning this section.
		List<Entry> newEntries = readEntries(t);

		this.objectivesChanged =
			isColumnChanged(availableColumns, newEntries, Column.OBJECTIVES);

		this.pastTargetDateChanged =
			isColumnChanged(availableColumns, newEntries, Column.PAST_TARGET_DATE);

		this.howChanged =
			isColumnChanged(availableColumns, newEntries, Column.HOW);

		this.detailsChanged =
			isColumnChanged(availableColumns, newEntries, Column.DETAILS);

		return this;
	}

	/**
	 * Mirrors render's row walk but writes rows compacted through vRowIndex, updating, deleting or
	 * inserting each cell.
	 */
	@Override
	public void save(
			TransactionContext t,
			AppraisalContext c,
			boolean destLocked) {

		EntryWriter writer = new EntryWriter(t.getConnection(), t.getIDManager());

		int vRowIndex = 0;
		boolean vrowVisible = false;
		int lastRowIndex = rowCount;
		int vRowCount = 0;
		int nextVRowCount = 0;
		int entryCount = 0;

		for (Entry e : entries) {
			if (e.column == 0) {
				vRowCount++;
			}
		}

		for (int vri = 0; vri < lastRowIndex; vri++) {

			// rows are stored compacted: the stored index only advances after a row was written
			if (vrowVisible) {
				vRowIndex++;
				vrowVisible = false;
			}

			// Reset per row; column 0 sets it from the rating N/A flag and later cells of the row
			// reuse it.
			boolean invisible = false;

			for (int vci = 0; vci < columnCount; vci++) {

				Entry e = null;

				if (entries != null && !entries.isEmpty() && entryCount < entries.size()) {
					e = entries.get(entryCount);
				}

				// Matches on column only, unlike render, which also compares the row.
				if (e != null && e.column == vci) {
					entryCount++;
					Entry ve = readEntry(t, c.getOwnerId(), vri, vci, e.existing);

					// Each rating is resolved from posted and stored values; the three results
					// fill the appraisee, appraiser and agreed slots of the written entry.
					String assignedRating = resolveRating(
							Entry.appraiseeRatingOf(ve), Entry.appraiseeRatingOf(e),
							Column.APPRAISEE_RATING,
							c,
							objectiveGroup);

					String agreedRating = resolveRating(
							Entry.appraiserRatingOf(ve), Entry.appraiserRatingOf(e),
							Column.APPRAISER_RATING,
							c,
							objectiveGroup);

					String finalRating = resolveRating(
							Entry.agreedRatingOf(ve), Entry.agreedRatingOf(e),
							Column.AGREED_RATING,
							c,
							objectiveGroup);

					if (ve.column == 0) {
						invisible = ve.isRatingNa();
					}

					// Stored rows keep their stored objectives, target date and how text; details,
					// ratings and the copy flag come from the posted values.
					if (e.existing) {
						writer.update(new Entry(
							e.id,
							e.ownerId,
							e.sectionId,
							vRowIndex,
							e.column,
							Entry.objectivesOf(e),
							e.pastTargetDate,
							Entry.howOf(e),
							Entry.detailsOf(ve),
							assignedRating,
							agreedRating,
							finalRating,
							ve.allowCopy,
							e.existing,
							invisible));

						vrowVisible = true;
					} else if ((ve.column == 0
							&& !allBlank(Entry.objectivesOf(ve), Entry.detailsOf(ve), Entry.howOf(ve)))
							|| (ve.column > 0 && !allBlank(Entry.detailsOf(ve), Entry.howOf(ve)))) {

						// A stored but non-existing entry keeps its stored date when none was
						// posted.
						Timestamp pastTargetDate = ve.pastTargetDate != null ? ve.pastTargetDate : e.pastTargetDate;

						writer.update(new Entry(
							e.id,
							e.ownerId,
							e.sectionId,
							vRowIndex,
							ve.column,
							Entry.objectivesOf(ve),
							pastTargetDate,
							Entry.howOf(ve),
							Entry.detailsOf(ve),
							assignedRating,
							agreedRating,
							finalRating,
							ve.allowCopy,
							e.existing,
							invisible));

						vrowVisible = true;
					} else {
						// A blank, non-existing stored cell is removed rather than kept.
						writer.delete(e.id);
					}

					// Grows for every matched stored cell, in any column, not just column 0 as in
					// render.
					if (Entry.isAdditionalRow(ve) || vRowCount > lastRowIndex) {
						lastRowIndex++;
					}
				} else {

					Entry ve = readEntry(t, c.getOwnerId(), vri, vci, false);

					if (ve.column == 0) {
						invisible = ve.isRatingNa();

						if (!invisible) {
							nextVRowCount++;

							// With rowCount 6, the seventh posted non-N/A new row ends the whole
							// save, so no later positions are read.
							if (nextVRowCount > rowCount) {
								return;
							}
						}
					}

					// Column 0 needs objectives, details or how to be stored; later columns need
					// details or how, since objectives belong to the row.
					if ((ve.column == 0
							&& !allBlank(Entry.objectivesOf(ve), Entry.detailsOf(ve), Entry.howOf(ve)))
							|| (ve.column > 0 && !allBlank(Entry.detailsOf(ve), Entry.howOf(ve)))) {

						String assignedRating = resolveRating(
								Entry.appraiseeRatingOf(ve), null,
								Column.APPRAISEE_RATING,
								c,
								objectiveGroup);

						String agreedRating = resolveRating(
								Entry.appraiserRatingOf(ve), null,
								Column.APPRAISER_RATING,
								c,
								objectiveGroup);

						String finalRating = resolveRating(
								Entry.agreedRatingOf(ve), null,
								Column.AGREED_RATING,
								c,
								objectiveGroup);

						writer.insert(new Entry(
							null,
							ve.ownerId,
							getId(),
							vRowIndex,
							ve.column,
							Entry.objectivesOf(ve),
							ve.pastTargetDate,
							Entry.howOf(ve),
							Entry.detailsOf(ve),
							assignedRating,
							agreedRating,
							finalRating,
							ve.allowCopy,
							false,
							invisible));

						vrowVisible = true;
					}
				}
			}
		}
	}

	/**
	 * Joins column name, section id and the row (or row plus column) string, e.g. HOW for row 2,
	 * column 0 ends in "20".
	 */
	private String paramName(Column col, String row) {
		return col.name() + "" + getId() + "" + row;
	}

	/**
	 * Passes without checking entries when the section is authorized and not being edited, or when
	 * the current roles cannot see it; otherwise every entry must pass the filter.
	 */
	@Override
	public boolean isValid(
			AppraisalContext c,
			boolean hasSavedFields,
			boolean authorized,
			boolean beingEdited) {

		if (!beingEdited && authorized) {
			return true;
		} else if (isRestricted(c)) {
			return true;
		}

		return findInvalidEntries(c.getCurrentUser(), c.getRoles(), objectiveGroup).isEmpty();
	}

	/**
	 * Empty for no entries or an author who cannot edit; otherwise holds each entry the
	 * EntryFilter rejects under the editable-column map.
	 */
	private List<Entry> findInvalidEntries(
			Person author,
			List<AppraisalRole> roles,
			FieldSpec fs) {

		List<Entry> invalid = new ArrayList<Entry>();

		if (entries == null || entries.isEmpty()) {
			return invalid;
		}

		if (isEditableBy(author)) {

			EntryFilter filter = new EntryFilter(
					columns,
					getEditableColumns(),
					fs,
					author,
					roles);

			for (Entry ve : entries) {
				if (!filter.accepts(ve)) {
					invalid.add(ve);
				}
			}
		}

		return invalid;
	}

	/**
	 * Restricted means the visibility setting excludes the current roles.
	 */
	@Override
	public boolean isRestricted(AppraisalContext c) {
		return !visibility.isVisibleTo(c.getRoles());
	}

	public Visibility getVisibility() {
		return visibility;
	}

	/**
	 * Renders one row per stored entry in list order, with no placeholders or row limit; only
	 * rating columns are skipped here, copy columns are not.
	 */
	@Override
	public Element renderReadOnly(
			ViewContext context,
			AppraisalContext c,
			boolean includeRating) {

		Div div = createSectionDiv(context, buildHeader(context, objectiveGroup));

		Table table = new Table().setWidth(decrypt(-1173, 20379));

		TR tr = new TR();
		for (Column col : columns) {
			if (col.isRating() && (objectiveGroup == null || objectiveGroup.isRatingHidden())) {
				continue;
			}

			HeaderCell th = new HeaderCell(context.getResourceString(columnTitles.get(col)));
			tr.addElement(th);
		}

		table.addElement(tr);

		// The empty message spans columns.size(), including rating columns skipped above.
		if (entries == null || entries.isEmpty()) {
			table.addElement(new TR(
				new TD(context.getBundle().getString(decrypt(-1209, 22637)))
					.setColSpan(columns.size())));
		} else {
			for (Entry entry : entries) {
				tr = new TR();

				for (Column col : columns) {

					if (col.isRating() && (objectiveGroup == null || objectiveGroup.isRatingHidden())) {
						continue;
					}

					Element td = buildCell(
							context,
							objectiveGroup,
							col,
							entry,
							includeRating,
							c.getCurrentUser(),
							c.getRoles());

					tr.addElement(td);
				}

				table.addElement(tr);
			}
		}

		// No invalid-entry column in read-only mode, so the label span is not widened.
		addRatingFooter(context, table, c, false);
		div.addElement(new org.apache.ecs.html.P().addElement(table));

		return div;
	}

	/**
	 * General fields and visibility selector, in their own field set.
	 */
	private void addHeaderSection(ViewContext context, Div div, AppraisalSettings cfg) {
		FieldSet section = FormFields.fieldSet(context.getBundle().getString(decrypt(-1169, 1819)));
		section.addElement(buildGeneralFields(context, this, cfg));
		section.addElement(buildVisibilityField(context, visibility, false));
		div.addElement(section);
	}

	private void addSettingsSection(
			ViewContext context,
			Div div,
			Appraisal a,
			Map<String, FieldSpec> specs,
			AppraisalSettings cfg) {

		// Field names below reuse the same decrypt ids that loadFrom reads, so editor and loader
		// must change together.
		FieldSet section = FormFields.fieldSet(context.getBundle().getString(decrypt(-1199, 14791)));

		section.addElement(buildRowCountSelect(context));

		section.addElement(FormFields.textField(
			decrypt(-1208, 6794),
			String.valueOf(columnCount),
			2,
			2,
			context.getResourceString(decrypt(-1191, -26446))).toElement());

		section.addElement(GoalNavigation.buildSelect(context.getLocale(), ratingScale).getElement());

		section.addElement(FormFields.textField(
			decrypt(-1216, -31314),
			summaryText,
			255,
			50,
			context.getResourceString(decrypt(-1190, 17267))).toElement());

		// Offers the nine configurable columns; AUTO_COPY is absent because it has its own
		// checkbox, read by loadFrom.
		section.addElement(buildColumnFields(
			context,
			new Column[] {
				Column.OBJECTIVES,
				Column.PAST_TARGET_DATE,
				Column.HOW,
				Column.DETAILS,
				Column.RATING_NA,
				Column.APPRAISEE_RATING,
				Column.APPRAISER_RATING,
				Column.AGREED_RATING,
				Column.ALLOW_COPY },
			columns,
			columnTitles,
			a.getColumnSettings()));

		section.addElement(buildAutoCopyCheckbox(context));

		section.addElement(new Label().setTagText(context.getResourceString(decrypt(-1165, -14580))));

		section.addElement(buildObjectiveSelect(context, specs));

		section.addElement(FormFields
			.checkbox(decrypt(-1189, -5405), "", ratingPolicy.isEnabled(), context.getResourceString(decrypt(-1167, -16567)))
			.toElement());

		div.addElement(section);
	}

	/**
	 * The first option has an empty value and is selected when no group is set; loadFrom turns it
	 * back into null.
	 */
	private Element buildObjectiveSelect(
			ViewContext context,
			Map<String, FieldSpec> specs) {

		Select select = new Select().setName(decrypt(-1195, -12332));

		select.addElement(new Option()
			.setSelected(objectiveGroup == null)
			.setValue("")
			.setTagText(context.getResourceString(decrypt(-1153, 25993))));

		// Options follow the map's iteration order; the one whose code equals the current group is
		// selected.
		for (Map.Entry<String, FieldSpec> entry : specs.entrySet()) {
			String obj = entry.getKey();
			select.addElement(new Option()
				.setSelected(objectiveGroup != null && obj.equals(objectiveGroup.getCode()))
				.setValue(obj)
				.setTagText(entry.getValue().getName()));
		}

		return select;
	}

	/**
	 * Builds the row-count choices from Ranges.range(1, 11), selecting the option equal to the
	 * current rowCount.
	 */
	private Element buildRowCountSelect(ViewContext context) {
		List<Option> options = new ArrayList<Option>();
		for (Integer rs : com.lorlator.util.Ranges.range(1, 11)) {
			Option option = new Option();
			option.setSelected(rs == rowCount);
			option.setValue(String.valueOf(rs));
			option.setTagText(String.valueOf(rs));
			options.add(option);
		}

		return new SelectField(
			decrypt(-1161, -14837),
			context.getResourceString(decrypt(-1159, -32580)),
			decrypt(-1161, -14837),
			options,
			context.getLocale()).getElement();
	}

	private Element buildAutoCopyCheckbox(ViewContext context) {
		Div div = new Div();

		// Posts BooleanStrings.toFlag(true) when checked, which loadFrom reads with
		// getYnParameter.
		div.addElement(FormFields.checkbox(
			decrypt(-1168, -15884),
			BooleanStrings.toFlag(true),
			isAutoCopy(),
			Column.AUTO_COPY.localize(context.getLocale())).toElement());

		div.setClass(decrypt(-1188, -11153));
		return div;
	}

	private void addSummarySection(ViewContext context, Div div) {
		FieldSet section = FormFields.fieldSet(context.getBundle().getString(decrypt(-1192, -7205)));
		section.addElement(buildSummaryField(context, summary).toElement());
		div.addElement(section);
	}

	/**
	 * Header, settings and summary field sets are appended to div in that order.
	 */
	@Override
	public void renderEditor(
			Div div,
			ViewContext context,
			Appraisal a,
			Map<String, FieldSpec> specs,
			AppraisalSettings cfg) {

		addHeaderSection(context, div, cfg);
		addSettingsSection(context, div, a, specs, cfg);
		addSummarySection(context, div);
	}

	@Override
	public List<String> getFieldNames() {
		return Arrays.asList(decrypt(-1204, -8937));
	}

	@Override
	public void addIncludes(JQuery jq, Set<String> libs) {
		libs.add(decrypt(-1206, 26863));
	}

	/**
	 * Overrides the four text columns: each is editable only when its changed flag is set and the
	 * column is configured; other entries from the superclass are kept.
	 */
	@Override
	protected Map<Column, Boolean> getEditableColumns() {
		Map<Column, Boolean> editableColumns = super.getEditableColumns();

		editableColumns.put(
			Column.OBJECTIVES,
			objectivesChanged && columns.contains(Column.OBJECTIVES));

		editableColumns.put(
			Column.PAST_TARGET_DATE,
			pastTargetDateChanged && columns.contains(Column.PAST_TARGET_DATE));

		editableColumns.put(
			Column.HOW,
			howChanged && columns.contains(Column.HOW));

		editableColumns.put(
			Column.DETAILS,
			detailsChanged && columns.contains(Column.DETAILS));

		return editableColumns;
	}

	public boolean isObjectivesChanged() {
		return objectivesChanged;
	}

	public boolean isPastTargetDateChanged() {
		return pastTargetDateChanged;
	}

	public boolean isHowChanged() {
		return howChanged;
	}

	public boolean isDetailsChanged() {
		return detailsChanged;
	}

	// per-string key, selected by the first character of the encoded string
	private static final int[] KEY_TABLE = {
		179, 159, 142, 94, 148, 45, 149, 139, 225, 41,
		105, 87, 33, 111, 31, 188, 75, 18, 12, 209,
		86, 200, 248, 218, 164, 96, 189, 221, 241, 130,
		240, 115, 104, 180, 8, 66, 157, 168, 230, 249,
		156, 76, 95, 79, 102, 167, 15, 190, 14, 252,
		0, 235, 17, 37, 59, 54, 161, 16, 185, 199,
		158, 97, 219, 118, 204, 103, 198, 196, 152, 117,
		11, 10, 100, 9, 5, 108, 121, 207, 28, 32,
		29, 210, 150, 246, 143, 80, 73, 98, 141, 1,
		65, 109, 146, 192, 46, 233, 223, 237, 213, 193,
		247, 166, 227, 57, 174, 52, 238, 106, 69, 23,
		113, 245, 133, 239, 99, 182, 171, 83, 63, 64,
		116, 186, 127, 119, 170, 55, 216, 85, 88, 48,
		126, 236, 226, 3, 222, 107, 27, 173, 191, 255,
		242, 208, 202, 224, 51, 120, 89, 93, 151, 178,
		228, 215, 6, 84, 165, 250, 195, 77, 70, 7,
		205, 112, 4, 254, 13, 25, 140, 253, 197, 21,
		187, 163, 234, 60, 135, 181, 74, 147, 251, 201,
		36, 35, 162, 2, 212, 19, 229, 62, 128, 71,
		49, 129, 122, 134, 82, 145, 34, 144, 114, 214,
		194, 20, 110, 91, 231, 42, 26, 169, 39, 124,
		101, 243, 90, 61, 172, 177, 154, 30, 184, 58,
		244, 175, 132, 232, 50, 136, 220, 53, 153, 67,
		72, 92, 38, 68, 217, 78, 211, 56, 44, 81,
		24, 183, 203, 137, 155, 206, 43, 125, 160, 123,
		47, 40, 22, 176, 138, 131 };

	/**
	 * Indexed by the position decrypt derives from its id; DECODED is a lazily filled cache of the
	 * same size.
	 */
	private static final String[] ENCODED;

	private static final String[] DECODED;

	static {
		// unpacks length-prefixed chunks from two packed strings, each chunk XOR-masked
		int[] masks = { 165, 22, 43, 18, 11, 244, 216 };
		String[] strings = new String[56];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '?';
		int pos = -1;
		int key = 116;
		boolean lastPart = false;

		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ masks[j % 7]));
				j++;
			} while (j < chars.length);

			strings[count++] = new String(chars).intern();

			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}

			if (lastPart) {
				break;
			}

			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\'';
			pos = -1;
			key = 240;
		}

		ENCODED = strings;
		DECODED = new String[56];
		// Last, because decrypt reads ENCODED and DECODED, which are only assigned just above.
		title = decrypt(-1185, 18911);
	}

	/**
	 * Maps id to an index, decodes that string once and returns the cached, interned result on
	 * every later call.
	 */
	private static String decrypt(int id, int seed) {
		int index = (id ^ 0xfffffb5e) & 0xffff;

		if (DECODED[index] == null) {
			char[] chars = ENCODED[index].toCharArray();
			int key = KEY_TABLE[chars[0] & 0xff];

			// Each running key is a seed byte minus the table key, wrapped into 0 to 255; a byte
			// of 10 with a table key of 20 gives 246.
			int evenKey = (seed & 0xff) - key;
			if (evenKey < 0) {
				evenKey += 256;
			}

			int oddKey = ((seed & 0xffff) >>> 8) - key;
			if (oddKey < 0) {
				oddKey += 256;
			}

			// Even and odd positions use separate keys; after each character its key is rotated
			// right by 3 bits within 8 bits and mixed with the decoded character.
			for (int j = 0; j < chars.length; j++) {
				if (j % 2 == 0) {
					chars[j] = (char) (chars[j] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
				} else {
					chars[j] = (char) (chars[j] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
				}
			}

			DECODED[index] = new String(chars).intern();
		}

		return DECODED[index];
	}

}
