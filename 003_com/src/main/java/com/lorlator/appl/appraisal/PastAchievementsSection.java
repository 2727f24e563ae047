/*
 * Renders, edits and saves an appraisal section that holds a grid of past-achievement cells, with
 * rowCount rows of columnCount cells and a configurable set of columns. The constructor or
 * readParameters fixes the column layout. renderContent walks the grid, pairing saved
 * AppraisalRecord3 entries with cells and filling gaps with placeholders. saveEntries walks the
 * posted form in the same way to insert, update or delete records. buildFields renders the layout
 * form whose parameter keys readParameters reads back. All fixed strings, such as parameter keys,
 * script text and bundle keys, come from the decode table filled by the static initializer.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.roles.AppraisalRole;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.Ranges;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widgets.HeaderCell;
import com.lorlator.view.widgets.SelectField;
import com.lorlator.dao.entries.EntryDao;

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

/**
 * Section that displays appraisee past achievements entries.
 *
 */
public class PastAchievementsSection extends AppraisalSection {

	/**
	 * Set once, at the end of the static initializer, from table slot 48, because (15583 ^ 0x3cef)
	 * & 0xffff = 0x3CDF ^ 0x3CEF = 0x30 = 48.
	 */
	static final String defaultTag;

	/**
	 * Number of visible rows in the layout. renderContent and saveEntries start their row walk
	 * from it and may walk further. saveEntries also stops inserting once new non-NA rows exceed
	 * it.
	 */
	private int rowCount;
	/**
	 * Number of cells walked per row. Each cell pairs with at most one AppraisalRecord3, matched
	 * by its columnNo.
	 */
	private int columnCount;
	/**
	 * Chooses the column whose totals addTotalsRow summarizes. RatingBasis.NONE produces no totals
	 * row.
	 */
	private RatingBasis totalsMode;
	/**
	 * Built from the rating-enabled flag. When a group is selected and the filter applies to a
	 * cell, buildCellContent shows its label and a hidden input in place of an editor.
	 */
	private NaOption ratingFilter;
	private String remarks;
	private String summaryText;
	/**
	 * Null when no group is chosen. Then rating columns are hidden and neither a group header nor
	 * a totals row is rendered.
	 */
	private FieldValue selectedGroup;

	/**
	 * Per-column fill flags read from the layout form. getVisibilityFlags combines each one with
	 * that column's presence in the layout.
	 */
	private boolean objectivesFilled;
	private boolean pastTargetDateFilled;
	private boolean howFilled;
	private boolean detailsFilled;

	private final List<Column> columns; //Entry columns, in display order.
	private final Map<Column, String> columnLabels; //Maps each column to label used for column header.
	/**
	 * Saved cell records, possibly null (create passes null). Both grid walks consume them with
	 * one moving index, so they must be ordered by row and then by column.
	 */
	private final List<AppraisalRecord3> entries;
	/**
	 * Decides through isOutOfScope which roles the section applies to. Out-of-scope viewers are
	 * skipped in shouldSkip but get editable cells in buildCellContent.
	 */
	private AccessScope scope;

	/**
	 * encryptedStrings holds the raw slots filled by the static initializer. decodedStrings caches
	 * each slot after decode first converts it, so each slot is converted at most once.
	 */
	private static final String[] encryptedStrings;
	private static final String[] decodedStrings;

	static {
		// Fills the 56 slots by cutting the data string into chunks. The first chunk's length is
		// the constant in chunkLength, and after each chunk the char at the new position gives the
		// next chunk's length. Each chunk's chars are XORed with the pass salt combined with a
		// mask that cycles by char index. A first pass runs with salt 40. Then new data is loaded
		// and a second pass runs with salt 253 in mode 0, which ends by publishing both arrays.
		String[] strings = new String[56];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		// Length of the first chunk. Every later length is read from the data itself.
		char chunkLength = '"';
		int position = -1;
		outer: while (true) {
			int salt = 40;
			// Steps past the length char, so the chunk begins right after it.
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				int modeCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int saltCopy = salt;
				int done;
				// Both branches reach the XOR step for the first char. done only decides whether
				// the completion check runs first.
				if (charCount <= 1) {
					done = 0;
				} else {
					done = 1;
				}
				while (true) {
					if (done != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int saltSnapshot = saltCopy;
						limit = limitCopy;
						// Once every char of the chunk is converted, the interned text goes into
						// the next slot. The mode then decides whether to read another chunk or
						// switch passes.
						if (limitCopy <= index) {
							String decoded = new String(buffer).intern();
							int limitSnapshot = limit;
							switch (currentMode) {
								case 0:
									strings[count++] = decoded;
									// Moves past the chunk. If data remains, the char found there
									// is the next chunk's length.
									if ((position += chunkLength) < dataLength) {
										chunkLength = data.charAt(position);
										break;
									}
									// Ends the whole load: the raw slots are published, a cache of
									// the same size is created, and only then is defaultTag
									// resolved, because decode reads both arrays.
									encryptedStrings = strings;
									decodedStrings = new String[56];
									defaultTag = decode(15583, -17566);
									break outer;
								default:
									strings[count++] = decoded;
									if ((position += chunkLength) < dataLength) {
										chunkLength = data.charAt(position);
										continue outer;
									}
									// The first pass has run out of data, so the data, its length
									// and the first chunk length are replaced, and the position is
									// reset for the second pass.
									data = "";
									dataLength = ""
											.length();
									chunkLength = '&';
									position = -1;
									break;
							}
							// Every chunk from here on is converted with salt 253 under mode 0.
							salt = 253;
							position++;
							chunk = data.substring(position, position + chunkLength);
							mode = 0;
							break;
						}
						done = 0;
						continue;
					}
					int mixSalt = saltCopy;
					char[] target = buffer;
					int targetIndex = index;
					while (true) {
						char[] targetChars = target;
						int charIndex = targetIndex;
						int mixValue = mixSalt;
						char original = target[targetIndex];
						int mask;
						// The mask repeats every seven chars, so a char's key is salt ^ mask. With
						// salt 40, for example, the char at index 3 is XORed with 40 ^ 64 = 104.
						switch (index % 7) {
							case 0:
								mask = 246;
								break;
							case 1:
								mask = 207;
								break;
							case 2:
								mask = 147;
								break;
							case 3:
								mask = 64;
								break;
							case 4:
								mask = 21;
								break;
							case 5:
								mask = 221;
								break;
							default:
								mask = 95;
								break;
						}
						targetChars[charIndex] = (char) (original ^ (mixValue ^ mask));
						index++;
						// saltCopy is 40 or 253, never zero, so one char is converted per trip
						// before control returns to the completion check.
						if (saltCopy != 0) {
							done = 1;
							break;
						}
						mixSalt = saltCopy;
						target = buffer;
						targetIndex = saltCopy;
					}
				}
			}
		}
	}

	/**
	 * Factory method for creating new section
	 * @param parent - Tag of parent section.
	 * @param order - Position of section in parent.
	 * @param participants - Initial participants list.
	 * @return Section object.
	 */
	public static PastAchievementsSection create(String parent, int order, List<Participant> participants) {
		// Default layout: scope ALL, 6 rows of 1 cell, and Objectives plus Past Target Date, How,
		// Details and Rating NA. It has no rating, Allow Copy or Auto Copy columns, no totals, the
		// rating option enabled, no group, null entries and all fill flags false.
		return new PastAchievementsSection(null, parent, "", "", order, participants,
				AccessScope.ALL, 6, 1,
				true, true, true, false, false, false, true, false, false,
				"", "", "", "", "",
				RatingBasis.NONE,
				true,
				"", "", null, null, "", false,
				false, false, false);
	}

	/**
	 * Creates section object.
	 * @param showPastTargetDate - True to show past targets column.
	 * @param showHow - True to show How column.
	 * @param showDetails - True to show Details column.
	 * @param showAppraiseeRating - True to show Appraisee Rating column.
	 * @param showAppraiserRating - True to show Appraiser Rating column.
	 * @param showAgreedRating - True to show Agreed Rating column.
	 * @param showRatingNa - True to show Rating NA column.
	 * @param showAllowCopy - True to show Allow Copy column.
	 * @param autoCopy - True to add the Auto Copy column when Allow Copy is shown.
	 * @param objectivesText - Text of Objectives header.
	 * @param pastTargetDateText - Text of Past Targets header.
	 * @param howText - Text of How header.
	 * @param detailsText - Text of Details header.
	 * @param allowCopyText - Text of Allow Copy header.
	 * @param totalsMode - Which column to use to show totals values.
	 * @param remarks - Remarks text.
	 */
	public PastAchievementsSection(String tag, String parent, String label, String subtitle, int order,
			List<Participant> participants, AccessScope scope, int rowCount, int columnCount,
			boolean showPastTargetDate, boolean showHow, boolean showDetails,
			boolean showAppraiseeRating, boolean showAppraiserRating, boolean showAgreedRating,
			boolean showRatingNa, boolean showAllowCopy, boolean autoCopy,
			String objectivesText, String pastTargetDateText, String howText, String detailsText, String allowCopyText,
			RatingBasis totalsMode,
			boolean ratingEnabled,
			String remarks, String summaryText, FieldValue selectedGroup, List<AppraisalRecord3> entries,
			String sectionTag, boolean objectivesFilled,
			boolean pastTargetDateFilled, boolean howFilled, boolean detailsFilled) {
		// Columns are added in a fixed order whatever the parameter order: Objectives always
		// first, then the optional text columns, Rating NA, the three ratings and Allow Copy.
		// Rating NA and the rating columns take their labels from the decode table, not from
		// parameters.
		super(tag, SectionType.PAST_ACHIEVEMENTS, parent, label, subtitle, order, participants, sectionTag);
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		columns = new ArrayList<Column>();
		columnLabels = new HashMap<Column, String>();
		columns.add(Column.OBJECTIVES);
		columnLabels.put(Column.OBJECTIVES, objectivesText);
		if (showPastTargetDate) {
			columns.add(Column.PAST_TARGET_DATE);
			columnLabels.put(Column.PAST_TARGET_DATE, pastTargetDateText);
		}
		if (showHow) {
			columns.add(Column.HOW);
			columnLabels.put(Column.HOW, howText);
		}
		if (showDetails) {
			columns.add(Column.DETAILS);
			columnLabels.put(Column.DETAILS, detailsText);
		}
		if (showRatingNa) {
			columns.add(Column.RATING_NA);
			columnLabels.put(Column.RATING_NA, decode(15594, 10394));
		}
		if (showAppraiseeRating) {
			columns.add(Column.APPRAISEE_RATING);
			columnLabels.put(Column.APPRAISEE_RATING, decode(15584, 17431));
		}
		if (showAppraiserRating) {
			columns.add(Column.APPRAISER_RATING);
			columnLabels.put(Column.APPRAISER_RATING, decode(15555, -20637));
		}
		if (showAgreedRating) {
			columns.add(Column.AGREED_RATING);
			columnLabels.put(Column.AGREED_RATING, decode(15556, 5728));
		}
		if (showAllowCopy) {
			columns.add(Column.ALLOW_COPY);
			columnLabels.put(Column.ALLOW_COPY, allowCopyText);
		}
		// Must run after the Allow Copy step, since setAutoCopy appends Auto Copy only when Allow
		// Copy is already present and reuses its label.
		setAutoCopy(autoCopy);
		this.totalsMode = totalsMode;
		// The rating-enabled flag lives only inside this NaOption. isRatingEnabled reads it back
		// from there.
		this.ratingFilter = new NaOption(ratingEnabled);
		this.remarks = remarks;
		this.summaryText = summaryText;
		// Stored as given and may be null. renderContent and filterEntries check for null before
		// iterating.
		this.entries = entries;
		this.scope = scope;
		this.selectedGroup = selectedGroup;
		this.objectivesFilled = objectivesFilled;
		this.pastTargetDateFilled = pastTargetDateFilled;
		this.howFilled = howFilled;
		this.detailsFilled = detailsFilled;
	}

	/**
	 * @return Objects for entry rows shown in this section.
	 */
	public List<AppraisalRecord3> getEntries() {
		return entries;
	}

	//Group header row, only when a rating column is present.
	private Element buildGroupRow(ViewContext context, FieldValue selectedGroup) {
		// A header row needs both a selected group and at least one rating column in the layout.
		// Otherwise null is handed on to addContent.
		if (selectedGroup != null) {
			for (Column column : columns) {
				if (column.isRating()) {
					return selectedGroup.renderHeader(context, columns);
				}
			}
		}
		return null;
	}

	@Override
	public Element renderContent(ViewContext context, String editTag, AppraisalContext2 model,
			boolean hideNaRows, boolean isProfile, boolean draftMode) {
		// Calendar pickers are offered only when the viewer's roles do not include the appraisee
		// role.
		boolean showCalendar = !AppraisalRole.APPRAISEE.isIn(model.getRoles());
		boolean hasFilteredEntries = false;
		List<AppraisalRecord3> filteredEntries = null;
		// With hideNaRows, the entries this participant may see are collected once. A non-empty
		// result marks rows for highlighting and widens the totals label cell by one.
		if (hideNaRows) {
			filteredEntries = filterEntries(model.getParticipant(), model.getRoles(), selectedGroup);
			hasFilteredEntries = !filteredEntries.isEmpty();
		}
		Div div = addContent(context, buildGroupRow(context, selectedGroup));

		// Profile views get no inline script, either before or after the table.
		if (!isProfile) {
			Script script = new Script().setLanguage(decode(15585, 17655));
			script.addElement(decode(15559, 14289) + getTag() + decode(15578, -23572));
			div.addElement(script);
		}

		//Show entry table.
		org.apache.ecs.html.Table table = new org.apache.ecs.html.Table().setWidth(decode(15554, -19864));

		TR tr = new TR();
		// Header widths are shares of the total width of all layout columns, including the ones
		// skipped below.
		int visibleColumnCount = Column.totalWidth(columns);
		// Without a group, or with a group that hides ratings, rating columns are left out of the
		// header and of every row.
		boolean showRemarksColumn = selectedGroup == null || selectedGroup.hidesRatings();
		boolean allowEditGroups = model.getTemplate().isCopyAllowed();
		boolean autoCopy = isAutoCopy();
		for (Column column : columns) {
			HeaderCell headerCell = new HeaderCell(context.getResourceString(columnLabels.get(column)));
			// These skip rules must stay identical to buildEntryRow's, or header cells and row
			// cells fall out of line.
			if (column.isRating() && showRemarksColumn ||
					(column == Column.ALLOW_COPY) && (autoCopy || !allowEditGroups) ||
					(column == Column.AUTO_COPY) && !allowEditGroups)
				continue;
			tr.addElement(headerCell.setWidth(column.width(visibleColumnCount)));
		}
		table.addElement(tr);

		int index = 0;
		int displayRowCount = rowCount;
		int shownRowCount = 0;
		int rowWithColumnZeroCount = 0;
		// contentRows collects rows with any flagged record. agreedRows collects rows where some
		// record has non-blank primary, secondary or tertiary text. Both are row-level and copied
		// onto every cell below.
		Set<Integer> contentRows = new HashSet<>();
		Set<Integer> agreedRows = new HashSet<>();
		// Counts saved column-0 records, one per saved row, so the walk below can grow until every
		// saved row is reached.
		if (entries != null) {
			for (AppraisalRecord3 record : entries) {
				if (record.columnNo == 0) {
					++rowWithColumnZeroCount;
				}
				if (record.isFlagged()) {
					contentRows.add(record.rowNo);
				}
				if (!allBlank(record.getPrimaryText(), record.getSecondaryText(), record.getTertiaryText())) {
					agreedRows.add(record.rowNo);
				}
			}
		}

		int rowNo = 0;
		// The walk covers displayRowCount rows and may extend itself. For example, with rowCount 6
		// and 8 saved column-0 entries, row 0 raises it to 7 and row 1 to 8. At row 2 the test 8 >
		// 8 fails, so rows 0 to 7 are walked, plus any rows addsRow adds.
		while (rowNo < displayRowCount) {
			int columnNo = 0;
			boolean hasVisibleColumns = false;
			while (columnNo < columnCount) {
				// The next unconsumed entry fills this cell only when both its row and column
				// match. An entry out of row-then-column order stops the index, and every later
				// entry is then left unmatched.
				AppraisalRecord3 record = entries != null && !entries.isEmpty() && index < entries.size()
						? entries.get(index) : null;
				if (record != null && record.columnNo == columnNo && record.rowNo == rowNo) {
					++index;
				} else {
					//No saved entry for this cell.
					record = new AppraisalRecord3("", null, null, rowNo, columnNo, "", null, "", "", null, null, null,
							false, false, false);
				}
				// Row-level flags are copied onto each cell record, so a placeholder in a row with
				// a flagged or written cell inherits them.
				record.setRowFlagged(contentRows.contains(record.rowNo));
				record.setRowBlank(!agreedRows.contains(record.rowNo));

				// Each cell record yields a full table row across all visible columns, and the row
				// is highlighted only if the record is in the filtered list.
				TR trHeader = buildEntryRow(record, context, editTag, model, showCalendar, isProfile, selectedGroup,
						hasFilteredEntries && filteredEntries.contains(record), filteredEntries, rowNo, draftMode);
				//Once a cell of a row is shown, the rest of that row is shown too.
				if (record.pending || record.isRatingNa() || shownRowCount < rowCount ||
						hasVisibleColumns) {
					table.addElement(trHeader);
					hasVisibleColumns = true;
				}
				// Only non-NA column-0 records count toward rowCount, so NA rows do not use up
				// visible rows.
				if (!record.isRatingNa() && record.columnNo == 0) {
					++shownRowCount;
				}
				// A column-0 cell extends the walk while fewer than rowCount rows are shown and
				// addsRow accepts the record, or while saved column-0 entries still outnumber the
				// rows to walk.
				if ((AppraisalRecord3.addsRow(record) && shownRowCount < rowCount ||
						rowWithColumnZeroCount > displayRowCount) && record.columnNo == 0) {
					++displayRowCount;
				}
				++columnNo;
			}
			++rowNo;
		}
		if (!isProfile) {
			// Writes the section tag, the final displayRowCount, the configured rowCount,
			// columnCount and a localized bundle string into the page script. saveEntries later
			// extends its own walk by matching rules.
			Script script = new Script().setLanguage(decode(15585, 17655));
			script.addElement(decode(15589, -15668) + getTag()
				+ decode(15561, 4357) + displayRowCount
				+ decode(15597, -22963));
			script.addElement(decode(15566, -18778) + getTag()
			+ decode(15561, 4357) + rowCount
			+ decode(15597, -22963));
			script.addElement(decode(15552, 22441)
				+ getTag() + decode(15561, 4357) + columnCount
				+ decode(15597, -22963));
			script.addElement(decode(15613, -10514));
			script.addElement(decode(15579, 28450) + getTag() + decode(15587, 29028));
			script.addElement(decode(15580, 922) + getTag() + decode(15604, 11227));
			script.addElement(decode(15565, 16200) + context.getBundle().getEscapedString(decode(15582, -7520))
					+ decode(15560, -19625));
			script.addElement(decode(15595, -14272));
			script.addElement(decode(15567, 21709));
			script.addElement(decode(15593, 31327));
			script.addElement(decode(15610, 32290) + getTag() + decode(15592, -24651) + getTag() +
					decode(15564, 14479) + getTag() + decode(15609, 6360));
			script.addElement(decode(15599, 27073) + getTag() + decode(15604, 11227));
			script.addElement(decode(15565, 16200) + context.getBundle().getEscapedString(decode(15582, -7520))
					+ decode(15560, -19625));
			script.addElement(decode(15586, -19974));
			script.addElement(decode(15567, 21709));
			script.addElement(decode(15593, 31327));
			script.addElement(decode(15606, -31727));
			div.addElement(script);
		}
		// Added after the entry rows, so the totals row is the table's last row.
		addTotalsRow(context, table, model, hasFilteredEntries);
		div.addElement(new org.apache.ecs.html.P().addElement(table));
		return div;
	}

	//Adds row displaying totals value at bottom of table.
	private void addTotalsRow(ViewContext context, org.apache.ecs.html.Table table, AppraisalContext2 model,
			boolean hasFilteredEntries) {
		// Totals need both a rating basis other than NONE and a selected group.
		if (totalsMode != RatingBasis.NONE && selectedGroup != null) {
			int columnOrdinal = columns.indexOf(totalsMode.getColumn());
			// An ordinal of 0 (totals on the first column) or -1 (column not in the layout)
			// produces no row.
			if (columnOrdinal >= 1) {
				int maxRating = model.getTemplate().getRatingScale().getMaxRating();
				String summary = totalsMode.summarize(context.getBundle(), selectedGroup, maxRating, entries, remarks);
				TR tr = new TR();
				// Spans are counted over the whole column list. For example, with columns
				// Objectives, How, Details and Appraiser Rating and totals on Appraiser Rating,
				// the ordinal is 3. The label cell then spans 3 (4 with filtered entries) and the
				// summary cell spans 4 - 3 = 1.
				tr.addElement(new TD(decode(15562, -17069)).setColSpan(columnOrdinal + (hasFilteredEntries ? 1 : 0)));
				tr.addElement(new TD(new org.apache.ecs.html.B(summary)).setColSpan(columns.size() - columnOrdinal));
				table.addElement(tr);
			}
		}
	}

	private TR buildEntryRow(AppraisalRecord3 record, ViewContext context, String editTag, AppraisalContext2 model,
			boolean showCalendar, boolean isProfile, FieldValue selectedGroup,
			boolean isFlagged, List<AppraisalRecord3> filteredEntries, int rowNo, boolean draftMode) {
		TR tr = new TR();
		// Row tag is the section tag followed by the row number. For example, tag "S1" and row 2
		// give "S12".
		String rowEditTag = getTag() + "" + rowNo;
		boolean isRemarksColumn = selectedGroup == null || selectedGroup.hidesRatings();
		boolean allowEditGroups = model.getTemplate().isCopyAllowed();
		boolean autoCopy = isAutoCopy();
		// Fetched once per row, then consulted per column to decide highlighting.
		Map<Column, Boolean> flags = getVisibilityFlags();
		for (Column column : columns) {
			// Same skip rules as the header in renderContent, so cells line up with header cells.
			if ((column.isRating() && isRemarksColumn) ||
					(column == Column.ALLOW_COPY) && (autoCopy || !allowEditGroups) ||
					(column == Column.AUTO_COPY) && !allowEditGroups) {
				continue;
			}

			// A cell is highlighted only when the record is in the filtered list and the column's
			// flag is Boolean.TRUE. A missing flag counts as false. Out-of-scope viewers get
			// editable cells.
			tr.addElement(buildCellContent(context, editTag,
					showCalendar, column, rowEditTag, selectedGroup, model.getParticipant(),
					record, isOutOfScope(model), isProfile, false,
					model.getRoles(), draftMode,
					isFlagged && Boolean.TRUE == flags.get(column)));
		}
		return tr;
	}

	private Element buildCell(ViewContext context, FieldValue selectedGroup, Column column, AppraisalRecord3 record,
			boolean showCalendar, Participant participant, List<AppraisalRole> participantRole) {
		// Display-only variant: no edit tags, out-of-scope, profile and display-view all true, no
		// draft mode and no highlight. Its showCalendar argument is whatever renderReadOnly passes
		// there.
		return buildCellContent(context, null, showCalendar, column, null, selectedGroup,
				participant, record, true, true, true, participantRole, false, false);
	}

	private Element buildCellContent(ViewContext context, String editTag,
			boolean showCalendar, Column column, String rowEditTag, FieldValue selectedGroup,
			Participant participant, AppraisalRecord3 record,
			boolean isOutOfScope, boolean isProfile, boolean isDisplayView,
			List<AppraisalRole> participantRole, boolean draftMode, boolean isFlagged) {
		// Editability is decided from the section's own group field, not from the group parameter.
		boolean showEditor = column.isEditable(this.selectedGroup, participant, participantRole, isProfile);
		if (column == Column.OBJECTIVES) {
			if (isDisplayView) {
				return column.renderView(context, selectedGroup, record.getValue(column));
			}
			// Only the first cell of a row gets the objectives editor. Other cells in the
			// Objectives column get an empty TD, so a multi-cell row shows its objectives once.
			return record.columnNo == 0 ? column.renderEdit(context, editTag,
					rowEditTag, selectedGroup, record.getValue(column), record.pending
					|| isOutOfScope || showEditor, isFlagged, showCalendar) : new TD();
		}
		//Edit tag of this cell.
		String editTagColumn = rowEditTag + "" + record.columnNo;
		// When a group is selected and the rating filter applies to this cell, the editor is
		// replaced by the filter's label and a hidden input named like the editor, so the current
		// value is still posted.
		if (selectedGroup != null && ratingFilter.appliesTo(column, record, participantRole,
				participant.belongsTo(selectedGroup.getGroupId()))) {
			Input input = FormFields.hiddenInput(column.name() + "" + editTagColumn,
					StringUtils.defaultString(String.valueOf(record.getValue(column))));
			return new TD(new org.apache.ecs.html.P().addElement(ratingFilter.buildLabel(context.getBundle())))
					.addElement(input);
		}
		if (isDisplayView) {
			return column.renderView(context, selectedGroup, record.getValue(column));
		}
		// How and Past Target Date stay editable for pending records. Rating NA has an editor only
		// in column 0. Every other column is editable only outside draft mode.
		return (column == Column.HOW || column == Column.PAST_TARGET_DATE)
					? column.renderEdit(context, editTag, editTagColumn, selectedGroup, record.getValue(column),
								record.pending || isOutOfScope || showEditor, isFlagged, showCalendar)
					: (column == Column.RATING_NA && record.columnNo > 0)
						? new TD()
						: column.renderEdit(context, editTag, editTagColumn, selectedGroup, record.getValue(column),
								(isOutOfScope || showEditor)
									&& !draftMode, isFlagged, showCalendar);
	}

	/**
	 * @return Number of rows in section.
	 */
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * @return Number of columns in section.
	 */
	public final int getColumnCount() {
		return columnCount;
	}

	/**
	 * @return Value used to total up in totals row.
	 */
	public RatingBasis getTotalsMode() {
		return totalsMode;
	}

	/**
	 * @return True if the rating option is enabled.
	 */
	public boolean isRatingEnabled() {
		// The flag is held by the NaOption built in the constructor or readParameters.
		return ratingFilter.isEnabled();
	}

	/**
	 * @return Remarks text.
	 */
	public String getRemarks() {
		return remarks;
	}

	/**
	 * @return Summary text of table.
	 */
	public String getSummaryText() {
		return summaryText;
	}

	/**
	 * @return Group for section.
	 */
	public FieldValue getSelectedGroup() {
		return selectedGroup;
	}

	/**
	 * Appends Auto Copy after the other columns, with Allow Copy's label, only when Allow Copy is
	 * present and autoCopy is true. Otherwise any Auto Copy column and its label are removed.
	 */
	public void setAutoCopy(boolean autoCopy) {
		if (columns.contains(Column.ALLOW_COPY) && autoCopy) {
			columns.add(Column.AUTO_COPY);
			columnLabels.put(Column.AUTO_COPY, columnLabels.get(Column.ALLOW_COPY));
		} else {
			columns.remove(Column.AUTO_COPY);
			columnLabels.remove(Column.AUTO_COPY);
		}
	}

	/**
	 * Auto copy has no separate flag: it is on exactly when AUTO_COPY is in the column list.
	 */
	public boolean isAutoCopy() {
		return columns.contains(Column.AUTO_COPY);
	}

	/**
	 * Returns the section's own list, so a caller's changes alter the layout.
	 */
	public List<Column> getColumns() {
		return columns;
	}

	public Map<Column, String> getColumnLabels() {
		return columnLabels;
	}

	/**
	 * Builds a record for one cell from the posted form. Objectives are keyed by row only,
	 * matching the single column-0 objectives editor; every other field is keyed by row and
	 * column. The past target date is parsed by EKPDate with the request's calendar factory. The
	 * record has no id and is not saved here.
	 */
	private AppraisalRecord3 readEntry(TransactionContext context, String ownerId, int rowNo, int columnNo, boolean isPending) {
		String rowEditTag = "" + rowNo;
		String objectives = context.getStringParameter(parameterName(Column.OBJECTIVES, rowEditTag));
		String columnEditTag = rowEditTag + "" + columnNo;
		Timestamp pastTargetDate = EKPDate.getTimestamp(parameterName(Column.PAST_TARGET_DATE, columnEditTag), context.getRequest(), context.calendarFactory());
		String how = context.getStringParameter(parameterName(Column.HOW, columnEditTag));
		String details = context.getStringParameter(parameterName(Column.DETAILS, columnEditTag));
		boolean ratingNa = context.getYnParameter(parameterName(Column.RATING_NA, columnEditTag));
		String appraiseeRating = context.getStringParameter(parameterName(Column.APPRAISEE_RATING, columnEditTag));
		String appraiserRating = context.getStringParameter(parameterName(Column.APPRAISER_RATING, columnEditTag));
		String agreedRating = context.getStringParameter(parameterName(Column.AGREED_RATING, columnEditTag));
		boolean allowCopy = context.getYnParameter(parameterName(Column.ALLOW_COPY, columnEditTag));

		return new AppraisalRecord3(null, ownerId, getTag(), rowNo, columnNo,
				objectives, pastTargetDate, how, details,
				appraiseeRating, appraiserRating, agreedRating, allowCopy, isPending, ratingNa);
	}

	/**
	 * True when every argument is null, empty or whitespace according to StringUtils.isBlank. With
	 * no arguments it is also true.
	 */
	private boolean allBlank(String... strings) {
		for (String string : strings) {
			if (!StringUtils.isBlank(string)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected AppraisalSection readParameters(TransactionContext context, ActionTarget target,
			ApproverChain approverChain) {
		// The layout is rebuilt from scratch. Columns and labels are cleared, then refilled in the
		// order readColumns returns, each label read from the column name plus a fixed suffix.
		columns.clear();
		columnLabels.clear();
		List<Column> definedColumns = readColumns(context);
		for (Column column : definedColumns) {
			String label = context.getStringParameter(column.name() + decode(15612, 29847));
			columnLabels.put(column, label);
			columns.add(column);
		}
		// Runs after the columns are refilled, because setAutoCopy checks for Allow Copy. The
		// auto-copy checkbox is read only when Allow Copy is in the new layout.
		if (columns.contains(Column.ALLOW_COPY)) {
			setAutoCopy(context.getYnParameter(decode(15576, -2502)));
		} else {
			setAutoCopy(false);
		}
		totalsMode = RatingBasis.fromCode(context.getStringParameter(decode(15615, -5364)));
		ratingFilter = new NaOption(context.getYnParameter(decode(15611, -26979)));
		remarks = context.getStringParameter(decode(15605, -28802));
		summaryText = context.getStringParameter(decode(15600, -22265));
		scope = AccessScope.fromCode(context.getStringParameter(decode(15596, 25373)));
		// Reads the keys that buildCountSelect and the column-count text field post.
		rowCount = context.getIntParameter(decode(15563, 15727));
		columnCount = context.getIntParameter(decode(15557, -19702));
		// The group select's blank choice posts an empty value, which becomes null here before the
		// tag is looked up in the target's group map.
		String groupTag = StringUtils.defaultIfEmpty(context.getStringParameter(decode(15601, -25524)), null);
		selectedGroup = target.getGroups().get(groupTag);
		//Fill flags of the text columns.
		List filledColumnNames = readFilledColumns(context);
		objectivesFilled = isFilled(definedColumns, filledColumnNames, Column.OBJECTIVES);
		pastTargetDateFilled = isFilled(definedColumns, filledColumnNames, Column.PAST_TARGET_DATE);
		howFilled = isFilled(definedColumns, filledColumnNames, Column.HOW);
		detailsFilled = isFilled(definedColumns, filledColumnNames, Column.DETAILS);

		return this;
	}

	@Override
	public void saveEntries(TransactionContext context, AppraisalContext2 model, boolean isNew) {
		// Walks the posted grid like renderContent. New cells with text are inserted, saved cells
		// are updated, and saved cells left blank are deleted. Ratings are merged through
		// resolveRating against any stored value.
		EntryDao dao = new EntryDao(context.getConnection(), context.getIDManager());
		int index = 0;
		int rowNo = 0;
		// Set when the current row wrote or kept a record. It decides whether the next posted row
		// gets a new stored row number.
		boolean hasEntriesInCurrentRow = false;
		int displayRowCount = rowCount;

		// As in renderContent, this count lets the walk grow until every saved row is reached.
		int rowWithColumnZeroCount = 0;
		int newRowCount = 0;
		for (AppraisalRecord3 record : entries) {
			if (record.columnNo == 0) {
				++rowWithColumnZeroCount;
			}
		}

		// n is the posted row index; rowNo is the stored one and advances only after a row wrote
		// or kept something, so blank rows close up. For example, if posted row 0 is blank and row
		// 1 is filled, row 1 is stored as row 0.
		for (int n = 0; n < displayRowCount; ++n) {
			if (hasEntriesInCurrentRow) {
				++rowNo;
				hasEntriesInCurrentRow = false;
			}
			// Reset for each row, then set from column 0's NA flag. Later cells of the same row
			// are saved with that value.
			boolean hideRow = false;
			for (int columnNo = 0; columnNo < columnCount; ++columnNo) {
				AppraisalRecord3 record = entries != null && !entries.isEmpty() && index < entries.size()
						? entries.get(index) : null;
				// Saved entries are matched by column only, in order. A missing or mismatched
				// entry makes the cell count as new.
				if (record == null || record.columnNo != columnNo) {
					//Create new entry.
					AppraisalRecord3 newRecord = readEntry(context, model.getOwnerId(), n, columnNo, false);
					if (newRecord.columnNo == 0) {
						hideRow = newRecord.isRatingNa();
						if (!hideRow) {
							++newRowCount;
							// Once new visible rows exceed rowCount, the method returns at once,
							// and later cells of the form are not saved.
							if (newRowCount > rowCount) {
								return;
							}
						}
					}

					// A new cell is stored only if it has text. Column 0 counts objectives,
					// details and How; other columns count details and How only.
					if ((newRecord.columnNo == 0 &&
							!allBlank(AppraisalRecord3.objectivesOf(newRecord), AppraisalRecord3.detailsOf(newRecord), AppraisalRecord3.howOf(newRecord))) ||
							(newRecord.columnNo > 0 && !allBlank(AppraisalRecord3.detailsOf(newRecord), AppraisalRecord3.howOf(newRecord)))) {
						// A new cell has no stored rating, so null is passed as the previous
						// value.
						String appraiseeRating = resolveRating(AppraisalRecord3.appraiseeRatingOf(newRecord), null, Column.APPRAISEE_RATING, model, selectedGroup);
						String appraiserRating = resolveRating(AppraisalRecord3.appraiserRatingOf(newRecord), null, Column.APPRAISER_RATING, model, selectedGroup);
						String agreedRating = resolveRating(AppraisalRecord3.agreedRatingOf(newRecord), null, Column.AGREED_RATING, model, selectedGroup);

						// Inserted at the compacted row number, never pending, with its NA flag
						// taken from the row's first cell.
						dao.insert(new AppraisalRecord3(null, newRecord.ownerId, getTag(), rowNo, newRecord.columnNo,
								AppraisalRecord3.objectivesOf(newRecord), newRecord.targetDate, AppraisalRecord3.howOf(newRecord), AppraisalRecord3.detailsOf(newRecord),
								appraiseeRating, appraiserRating, agreedRating, newRecord.allowCopy, false, hideRow));
						hasEntriesInCurrentRow = true;
					}
				} else {
					//Update record.
					++index;
					// Carries the stored pending state into the posted record, so readEntry's
					// result reflects it.
					AppraisalRecord3 newRecord = readEntry(context, model.getOwnerId(), n, columnNo, record.pending);

					String appraiseeRating = resolveRating(AppraisalRecord3.appraiseeRatingOf(newRecord), AppraisalRecord3.appraiseeRatingOf(record), Column.APPRAISEE_RATING, model, selectedGroup);
					String appraiserRating = resolveRating(AppraisalRecord3.appraiserRatingOf(newRecord), AppraisalRecord3.appraiserRatingOf(record), Column.APPRAISER_RATING, model, selectedGroup);
					String agreedRating = resolveRating(AppraisalRecord3.agreedRatingOf(newRecord), AppraisalRecord3.agreedRatingOf(record), Column.AGREED_RATING, model, selectedGroup);
					if (newRecord.columnNo == 0) {
						hideRow = newRecord.isRatingNa();
					}
					Timestamp editDate;
					// A pending record keeps its stored objectives, date and How and takes only
					// details, ratings and Allow Copy from the form. It is updated even when those
					// are blank.
					if (record.pending) {
						AppraisalRecord3 newRecord2 = new AppraisalRecord3(record.id, record.ownerId, record.sectionTag, rowNo, record.columnNo,
								AppraisalRecord3.objectivesOf(record), record.targetDate, AppraisalRecord3.howOf(record), AppraisalRecord3.detailsOf(newRecord),
								appraiseeRating, appraiserRating, agreedRating, newRecord.allowCopy, record.pending, hideRow);
						dao.update(newRecord2);
						hasEntriesInCurrentRow = true;
					} else if (newRecord.columnNo == 0 &&
							allBlank(AppraisalRecord3.objectivesOf(newRecord), AppraisalRecord3.detailsOf(newRecord), AppraisalRecord3.howOf(newRecord)) == false ||
							(newRecord.columnNo > 0 && allBlank(AppraisalRecord3.detailsOf(newRecord), AppraisalRecord3.howOf(newRecord)) == false)) {
						//Keep the stored date when none was entered.
						editDate = newRecord.targetDate == null ? record.targetDate : newRecord.targetDate;
						dao.update(new AppraisalRecord3(record.id, record.ownerId, record.sectionTag, rowNo, newRecord.columnNo,
								AppraisalRecord3.objectivesOf(newRecord), editDate, AppraisalRecord3.howOf(newRecord), AppraisalRecord3.detailsOf(newRecord),
								appraiseeRating, appraiserRating, agreedRating, newRecord.allowCopy, record.pending, hideRow));
						hasEntriesInCurrentRow = true;
					} else {
						// A saved, non-pending cell whose text fields are all blank is deleted
						// along with its ratings.
						dao.delete(record.id);
					}
					// Unlike inserts, updated cells can extend the walk at any column, whenever
					// addsRow accepts the posted record or saved column-0 entries outnumber the
					// rows walked.
					if (AppraisalRecord3.addsRow(newRecord) ||
							rowWithColumnZeroCount > displayRowCount) {
						++displayRowCount;
					}
				}
			}
		}
	}

	private String parameterName(Column column, String editTagColumn) {
		// Column name, then section tag, then the cell tag. For example, HOW with tag "S1" and
		// cell tag "20" gives "HOWS120".
		return column.name() + "" + getTag() + "" + editTagColumn;
	}

	@Override
	public boolean shouldSkip(AppraisalContext2 model, boolean includeAll, boolean itemsInResolution,
			boolean showResolution) {
		// Skips when resolution items exist but resolution is not shown, when the viewer is out of
		// scope, or when no entry passes the participant's filter.
		if (!showResolution && itemsInResolution) {
			return true;
		}
		if (isOutOfScope(model)) {
			return true;
		}
		//Skip when no entries remain for the participant.
		List<AppraisalRecord3> filteredEntries = filterEntries(model.getParticipant(),
				model.getRoles(), selectedGroup);
		return filteredEntries.isEmpty();
	}

	private List<AppraisalRecord3> filterEntries(Participant participant, List<AppraisalRole> participantRole, FieldValue selectedGroup) {
		List<AppraisalRecord3> includedEntries = new ArrayList<AppraisalRecord3>();
		// Gives an empty list when there are no entries or the participant may not view the
		// section. Otherwise it keeps each entry the EntryFilter does not exclude.
		if (entries != null && !entries.isEmpty() && canView(participant)) {
			EntryFilter filter = new EntryFilter(columns,
				getVisibilityFlags(), selectedGroup, participant, participantRole);
			for (AppraisalRecord3 entry : entries) {
				if (!filter.excludes(entry)) {
					includedEntries.add(entry);
				}
			}
		}
		return includedEntries;
	}

	@Override
	public boolean isOutOfScope(AppraisalContext2 model) {
		// Out of scope means the scope does not include the caller's roles.
		return !scope.includes(model.getRoles());
	}

	/**
	 * @return Scope this section applies to.
	 */
	public AccessScope getScope() {
		return scope;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Element renderReadOnly(ViewContext context, AppraisalContext2 model, boolean isPending) {
		// Lists saved entries as they are, one table row each, with no grid walk, placeholders or
		// editors.
		Div div = addContent(context, buildGroupRow(context, selectedGroup));

		//Show entry table.
		org.apache.ecs.html.Table table = new org.apache.ecs.html.Table().setWidth(decode(15554, -19864));
		TR tr = new TR();
		for (Column column : columns) {
			// Rating columns are shown only with a group that does not hide ratings. Allow Copy
			// and Auto Copy are not filtered here, unlike in renderContent.
			if ((!column.isRating() || (selectedGroup != null && !selectedGroup.hidesRatings()))) {
				tr.addElement(new HeaderCell(context.getResourceString(columnLabels.get(column))));
			}
		}
		table.addElement(tr);
		if (entries == null || entries.isEmpty()) {
			// With no entries, a single message row spans all layout columns.
			table.addElement(new TR(new TD(context.getBundle().getString(decode(15553, 22304))).setColSpan(columns.size())));
		} else {
			for (AppraisalRecord3 entry : entries) {
				tr = new TR();
				for (Column column : columns) {
					if ((!column.isRating() || (selectedGroup != null && !selectedGroup.hidesRatings()))) {
						// The isPending flag goes into buildCell's showCalendar slot.
						tr.addElement(buildCell(context, selectedGroup, column, entry, isPending, model.getParticipant(), model.getRoles()));
					}
				}
				table.addElement(tr);
			}
		}
		// No filtered-entry column is added in this view, so the label span is the bare column
		// ordinal.
		addTotalsRow(context, table, model, false);
		div.addElement(new org.apache.ecs.html.P().addElement(table));
		return div;
	}

	private void addScopeFields(ViewContext context, Div div, ApproverChain approvers) {
		// Groups the approver choice and the scope choice in one field set.
		FieldSet scopeSet = FormFields.fieldSet(context.getBundle().getString(decode(15591, -5229)));
		scopeSet.addElement(buildApproverField(context, this, approvers));
		scopeSet.addElement(buildScopeField(context, scope, false));
		div.addElement(scopeSet);
	}

	private void addEditFields(ViewContext context, Div div, ActionPolicy policy,
			Map<String, FieldValue> groups, ApproverChain approvers) {
		// Fields in this set post the keys readParameters reads: row count, column count, totals
		// basis, remarks, per-column settings, auto copy, group and rating option.
		FieldSet editSet = FormFields.fieldSet(context.getBundle().getString(decode(15614, 29044)));
		//Number of rows and columns.
		editSet.addElement(buildCountSelect(context));
		// Posts the column-count key that readParameters reads with getIntParameter.
		editSet.addElement(FormFields.textField(decode(15557, -19702),
				Integer.toString(columnCount),
				2, 2, context.getResourceString(decode(15588, -28581))).render());
		editSet.addElement(RatingBasis.buildSelect(context.getLocale(), totalsMode).build());
		editSet.addElement(FormFields.textField(decode(15605, -28802),
				remarks, 255, 50, context.getResourceString(decode(15607, 2676))).render());
		// Lists the nine configurable columns. Auto Copy is left out because its own checkbox sets
		// it.
		editSet.addElement(buildColumnFields(context,
				new Column[] {Column.OBJECTIVES, Column.PAST_TARGET_DATE,
			Column.HOW, Column.DETAILS, Column.RATING_NA,
				Column.APPRAISEE_RATING, Column.APPRAISER_RATING, Column.AGREED_RATING, Column.ALLOW_COPY},
				columns, columnLabels, policy.getColumnOptions()));
		editSet.addElement(buildAutoCopyField(context));
		editSet.addElement(new Label().setTagText(context.getResourceString(decode(15608, -20380))));
		editSet.addElement(buildGroupSelect(context, groups));
		// Uses the same key readParameters reads to build the NaOption.
		editSet.addElement(FormFields.checkbox(decode(15611, -26979),
			"", ratingFilter.isEnabled(),
			context.getResourceString(decode(15598, -6363))).render());
		div.addElement(editSet);
	}

	@SuppressWarnings("unchecked")
	private Element buildGroupSelect(ViewContext context, Map<String, FieldValue> groups) {
		// The first option, valued "", is selected when no group is set, and readParameters turns
		// it back into null.
		Select groupSelect = new Select().setName(decode(15601, -25524));
		groupSelect.addElement(new Option().setSelected(selectedGroup == null)
			.setValue("").setTagText(context.getResourceString(decode(15590, 22220))));
		for (Map.Entry<String, FieldValue> entry : groups.entrySet()) {
			String groupTag = entry.getKey();
			groupSelect.addElement(new Option().setSelected(selectedGroup != null && groupTag.equals(selectedGroup.getTag()))
					.setValue(groupTag).setTagText(entry.getValue().getName()));
		}
		return groupSelect;
	}

	@SuppressWarnings("unchecked")
	private Element buildCountSelect(ViewContext context) {
		List<Option> options = new ArrayList<Option>();
		// The option equal to rowCount is preselected. If rowCount lies outside the listed range,
		// no option is preselected.
		for (Integer n : Ranges.sequence(1, 11)) {
			Option option = new Option();
			option.setSelected(n == rowCount);
			option.setValue(String.valueOf(n));
			option.setTagText(String.valueOf(n));
			options.add(option);
		}
		// Name and id share the row-count key that readParameters reads.
		return new SelectField(decode(15563, 15727), context.getResourceString(decode(15558, 1892)),
			decode(15563, 15727), options, context.getLocale()).build();
	}

	@SuppressWarnings("unchecked")
	private Element buildAutoCopyField(ViewContext context) {
		Div div = new Div();
		// The checkbox key matches the one readParameters reads, and it is read only when Allow
		// Copy is in the layout.
		div.addElement(FormFields.checkbox(decode(15576, -2502),
			Values.booleanToText(true), isAutoCopy(),
			Column.AUTO_COPY.localize(context.getLocale())).render());
		div.setClass(decode(15602, 19259));
		return div;
	}

	private void addSummaryField(ViewContext context, Div div) {
		// The summary text entered here is stored in summaryText by readParameters.
		FieldSet summarySet = FormFields.fieldSet(context.getBundle().getString(decode(15581, -10873)));
		summarySet.addElement(buildSummaryField(context, summaryText).render());
		div.addElement(summarySet);
	}

	@Override
	public void buildFields(Div div, ViewContext context, ActionPolicy policy, Map<String, FieldValue> groups,
			ApproverChain approvers) {
		// Field sets are appended in a fixed order: scope, then layout edit fields, then summary.
		addScopeFields(context, div, approvers);
		addEditFields(context, div, policy, groups, approvers);
		addSummaryField(context, div);
	}

	@Override
	public List<String> getFieldNames() {
		// Reports a single field name taken from the decode table.
		return Arrays.asList(decode(15603, 30714));
	}

	@Override
	public void addScripts(JQuery query, Set<String> scriptKeys) {
		// Registers one script key taken from the decode table.
		scriptKeys.add(decode(15577, -9331));
	}

	@Override
	protected Map<Column, Boolean> getVisibilityFlags() {
		// Starts from the inherited flags and overrides the four text columns. The result feeds
		// EntryFilter and cell highlighting.
		Map<Column, Boolean> flags = super.getVisibilityFlags();

		//A text column is flagged only when it is filled and present in the layout.
		flags.put(Column.OBJECTIVES, objectivesFilled && columns.contains(Column.OBJECTIVES));
		flags.put(Column.PAST_TARGET_DATE, pastTargetDateFilled && columns.contains(Column.PAST_TARGET_DATE));
		flags.put(Column.HOW, howFilled && columns.contains(Column.HOW));
		flags.put(Column.DETAILS, detailsFilled && columns.contains(Column.DETAILS));

		return flags;
	}

	/**
	 * @return Filled flag of the objectives field.
	 */
	public boolean hasObjectives() {
		return objectivesFilled;
	}

	/**
	 * @return Filled flag of the past targets field.
	 */
	public boolean hasPastTargetDate() {
		return pastTargetDateFilled;
	}

	/**
	 * @return Filled flag of the How field.
	 */
	public boolean hasHow() {
		return howFilled;
	}

	/**
	 * @return Filled flag of the details field.
	 */
	public boolean hasDetails() {
		return detailsFilled;
	}

	/**
	 * Returns the text for a table slot, converting it on first use and caching it afterwards.
	 */
	private static String decode(int id, int seed) {
		// Maps the id to a slot. For example, 15583 is 0x3CDF, and 0x3CDF ^ 0x3CEF = 0x30 = 48.
		int slot = (id ^ 0x3cef) & 0xffff;
		// Converts a slot only once; later calls return the cached, interned text.
		if (decodedStrings[slot] == null) {
			char[] chars = encryptedStrings[slot].toCharArray();
			int base;
			// The starting offset is chosen from a fixed 256-entry table by the low byte of the
			// slot's first char.
			switch (chars[0] & 0xff) {
				case 0:
					base = 75;
					break;
				case 1:
					base = 197;
					break;
				case 2:
					base = 66;
					break;
				case 3:
					base = 137;
					break;
				case 4:
					base = 251;
					break;
				case 5:
					base = 97;
					break;
				case 6:
					base = 148;
					break;
				case 7:
					base = 219;
					break;
				case 8:
					base = 196;
					break;
				case 9:
					base = 102;
					break;
				case 10:
					base = 172;
					break;
				case 11:
					base = 185;
					break;
				case 12:
					base = 106;
					break;
				case 13:
					base = 115;
					break;
				case 14:
					base = 240;
					break;
				case 15:
					base = 243;
					break;
				case 16:
					base = 112;
					break;
				case 17:
					base = 188;
					break;
				case 18:
					base = 45;
					break;
				case 19:
					base = 21;
					break;
				case 20:
					base = 233;
					break;
				case 21:
					base = 227;
					break;
				case 22:
					base = 93;
					break;
				case 23:
					base = 170;
					break;
				case 24:
					base = 7;
					break;
				case 25:
					base = 151;
					break;
				case 26:
					base = 80;
					break;
				case 27:
					base = 187;
					break;
				case 28:
					base = 35;
					break;
				case 29:
					base = 95;
					break;
				case 30:
					base = 208;
					break;
				case 31:
					base = 33;
					break;
				case 32:
					base = 107;
					break;
				case 33:
					base = 140;
					break;
				case 34:
					base = 32;
					break;
				case 35:
					base = 207;
					break;
				case 36:
					base = 85;
					break;
				case 37:
					base = 92;
					break;
				case 38:
					base = 195;
					break;
				case 39:
					base = 57;
					break;
				case 40:
					base = 78;
					break;
				case 41:
					base = 10;
					break;
				case 42:
					base = 254;
					break;
				case 43:
					base = 220;
					break;
				case 44:
					base = 44;
					break;
				case 45:
					base = 186;
					break;
				case 46:
					base = 74;
					break;
				case 47:
					base = 242;
					break;
				case 48:
					base = 255;
					break;
				case 49:
					base = 119;
					break;
				case 50:
					base = 110;
					break;
				case 51:
					base = 218;
					break;
				case 52:
					base = 68;
					break;
				case 53:
					base = 145;
					break;
				case 54:
					base = 176;
					break;
				case 55:
					base = 147;
					break;
				case 56:
					base = 65;
					break;
				case 57:
					base = 96;
					break;
				case 58:
					base = 234;
					break;
				case 59:
					base = 249;
					break;
				case 60:
					base = 177;
					break;
				case 61:
					base = 30;
					break;
				case 62:
					base = 116;
					break;
				case 63:
					base = 17;
					break;
				case 64:
					base = 212;
					break;
				case 65:
					base = 216;
					break;
				case 66:
					base = 221;
					break;
				case 67:
					base = 215;
					break;
				case 68:
					base = 26;
					break;
				case 69:
					base = 103;
					break;
				case 70:
					base = 245;
					break;
				case 71:
					base = 61;
					break;
				case 72:
					base = 101;
					break;
				case 73:
					base = 46;
					break;
				case 74:
					base = 159;
					break;
				case 75:
					base = 73;
					break;
				case 76:
					base = 191;
					break;
				case 77:
					base = 129;
					break;
				case 78:
					base = 28;
					break;
				case 79:
					base = 82;
					break;
				case 80:
					base = 105;
					break;
				case 81:
					base = 87;
					break;
				case 82:
					base = 79;
					break;
				case 83:
					base = 23;
					break;
				case 84:
					base = 174;
					break;
				case 85:
					base = 180;
					break;
				case 86:
					base = 224;
					break;
				case 87:
					base = 250;
					break;
				case 88:
					base = 109;
					break;
				case 89:
					base = 43;
					break;
				case 90:
					base = 48;
					break;
				case 91:
					base = 179;
					break;
				case 92:
					base = 238;
					break;
				case 93:
					base = 204;
					break;
				case 94:
					base = 16;
					break;
				case 95:
					base = 34;
					break;
				case 96:
					base = 192;
					break;
				case 97:
					base = 42;
					break;
				case 98:
					base = 56;
					break;
				case 99:
					base = 111;
					break;
				case 100:
					base = 149;
					break;
				case 101:
					base = 55;
					break;
				case 102:
					base = 134;
					break;
				case 103:
					base = 203;
					break;
				case 104:
					base = 168;
					break;
				case 105:
					base = 1;
					break;
				case 106:
					base = 11;
					break;
				case 107:
					base = 62;
					break;
				case 108:
					base = 49;
					break;
				case 109:
					base = 239;
					break;
				case 110:
					base = 217;
					break;
				case 111:
					base = 0;
					break;
				case 112:
					base = 3;
					break;
				case 113:
					base = 160;
					break;
				case 114:
					base = 236;
					break;
				case 115:
					base = 127;
					break;
				case 116:
					base = 214;
					break;
				case 117:
					base = 52;
					break;
				case 118:
					base = 175;
					break;
				case 119:
					base = 133;
					break;
				case 120:
					base = 182;
					break;
				case 121:
					base = 31;
					break;
				case 122:
					base = 144;
					break;
				case 123:
					base = 100;
					break;
				case 124:
					base = 253;
					break;
				case 125:
					base = 157;
					break;
				case 126:
					base = 8;
					break;
				case 127:
					base = 171;
					break;
				case 128:
					base = 24;
					break;
				case 129:
					base = 2;
					break;
				case 130:
					base = 181;
					break;
				case 131:
					base = 5;
					break;
				case 132:
					base = 60;
					break;
				case 133:
					base = 9;
					break;
				case 134:
					base = 125;
					break;
				case 135:
					base = 19;
					break;
				case 136:
					base = 59;
					break;
				case 137:
					base = 108;
					break;
				case 138:
					base = 86;
					break;
				case 139:
					base = 226;
					break;
				case 140:
					base = 12;
					break;
				case 141:
					base = 156;
					break;
				case 142:
					base = 246;
					break;
				case 143:
					base = 18;
					break;
				case 144:
					base = 128;
					break;
				case 145:
					base = 77;
					break;
				case 146:
					base = 210;
					break;
				case 147:
					base = 205;
					break;
				case 148:
					base = 54;
					break;
				case 149:
					base = 178;
					break;
				case 150:
					base = 167;
					break;
				case 151:
					base = 76;
					break;
				case 152:
					base = 173;
					break;
				case 153:
					base = 155;
					break;
				case 154:
					base = 130;
					break;
				case 155:
					base = 232;
					break;
				case 156:
					base = 94;
					break;
				case 157:
					base = 63;
					break;
				case 158:
					base = 70;
					break;
				case 159:
					base = 122;
					break;
				case 160:
					base = 126;
					break;
				case 161:
					base = 193;
					break;
				case 162:
					base = 231;
					break;
				case 163:
					base = 88;
					break;
				case 164:
					base = 153;
					break;
				case 165:
					base = 37;
					break;
				case 166:
					base = 211;
					break;
				case 167:
					base = 230;
					break;
				case 168:
					base = 139;
					break;
				case 169:
					base = 241;
					break;
				case 170:
					base = 189;
					break;
				case 171:
					base = 166;
					break;
				case 172:
					base = 64;
					break;
				case 173:
					base = 84;
					break;
				case 174:
					base = 40;
					break;
				case 175:
					base = 83;
					break;
				case 176:
					base = 164;
					break;
				case 177:
					base = 27;
					break;
				case 178:
					base = 183;
					break;
				case 179:
					base = 67;
					break;
				case 180:
					base = 235;
					break;
				case 181:
					base = 141;
					break;
				case 182:
					base = 201;
					break;
				case 183:
					base = 104;
					break;
				case 184:
					base = 131;
					break;
				case 185:
					base = 98;
					break;
				case 186:
					base = 213;
					break;
				case 187:
					base = 132;
					break;
				case 188:
					base = 6;
					break;
				case 189:
					base = 225;
					break;
				case 190:
					base = 47;
					break;
				case 191:
					base = 150;
					break;
				case 192:
					base = 161;
					break;
				case 193:
					base = 113;
					break;
				case 194:
					base = 117;
					break;
				case 195:
					base = 25;
					break;
				case 196:
					base = 202;
					break;
				case 197:
					base = 69;
					break;
				case 198:
					base = 136;
					break;
				case 199:
					base = 206;
					break;
				case 200:
					base = 248;
					break;
				case 201:
					base = 124;
					break;
				case 202:
					base = 143;
					break;
				case 203:
					base = 29;
					break;
				case 204:
					base = 244;
					break;
				case 205:
					base = 121;
					break;
				case 206:
					base = 135;
					break;
				case 207:
					base = 142;
					break;
				case 208:
					base = 162;
					break;
				case 209:
					base = 158;
					break;
				case 210:
					base = 154;
					break;
				case 211:
					base = 209;
					break;
				case 212:
					base = 36;
					break;
				case 213:
					base = 114;
					break;
				case 214:
					base = 198;
					break;
				case 215:
					base = 252;
					break;
				case 216:
					base = 190;
					break;
				case 217:
					base = 22;
					break;
				case 218:
					base = 169;
					break;
				case 219:
					base = 14;
					break;
				case 220:
					base = 41;
					break;
				case 221:
					base = 165;
					break;
				case 222:
					base = 228;
					break;
				case 223:
					base = 163;
					break;
				case 224:
					base = 53;
					break;
				case 225:
					base = 118;
					break;
				case 226:
					base = 4;
					break;
				case 227:
					base = 123;
					break;
				case 228:
					base = 71;
					break;
				case 229:
					base = 247;
					break;
				case 230:
					base = 38;
					break;
				case 231:
					base = 51;
					break;
				case 232:
					base = 81;
					break;
				case 233:
					base = 138;
					break;
				case 234:
					base = 91;
					break;
				case 235:
					base = 200;
					break;
				case 236:
					base = 222;
					break;
				case 237:
					base = 229;
					break;
				case 238:
					base = 39;
					break;
				case 239:
					base = 223;
					break;
				case 240:
					base = 194;
					break;
				case 241:
					base = 58;
					break;
				case 242:
					base = 184;
					break;
				case 243:
					base = 199;
					break;
				case 244:
					base = 15;
					break;
				case 245:
					base = 237;
					break;
				case 246:
					base = 89;
					break;
				case 247:
					base = 20;
					break;
				case 248:
					base = 13;
					break;
				case 249:
					base = 72;
					break;
				case 250:
					base = 152;
					break;
				case 251:
					base = 50;
					break;
				case 252:
					base = 90;
					break;
				case 253:
					base = 99;
					break;
				case 254:
					base = 120;
					break;
				default:
					base = 146;
					break;
			}
			int offset = base;
			// Two 8-bit keys come from the seed's low and high bytes minus the offset, wrapped
			// into 0..255. For example, seed -17566 is 0xBB62 in 16 bits, so the bytes are 98 and
			// 187, and each becomes byte - offset, plus 256 if that is negative.
			int evenKey = (seed & 0xff) - offset;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - offset;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even positions use one rolling key and odd positions the other, so each key depends
			// only on earlier chars of its own parity.
			for (int pos = 0; pos < chars.length; pos++) {
				int parity = pos % 2;
				int at = pos;
				char c = chars[at];
				if (parity == 0) {
					chars[at] = (char) (c ^ evenKey);
					// The next key is the old key rotated right by three within 8 bits, XORed with
					// the char just produced.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[at] = (char) (c ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			// Interned and cached, so repeated calls with the same slot return the same String
			// instance.
			decodedStrings[slot] = new String(chars).intern();
		}
		return decodedStrings[slot];
	}

}
