/*
 * Builds, checks and stores a grid of appraisal objectives. Each grid row holds one objective text
 * plus columnCount slots, and each slot holds how, details and target-date values. render draws
 * the editable table with an inline script, renderReadOnly lists the stored entries, and save
 * reads the posted parameters named by paramName back into ObjectiveDAO inserts, updates and
 * deletes. The settings come from the constructor or are overwritten by load from the admin form
 * that renderForm draws. render and save walk entries with one forward cursor, so entries must be
 * ordered by row and then by column.
 */
package com.lorlator.appl.appraisal;

import com.google.common.collect.Lists;
import com.lorlator.appl.appraisal.role.Role;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.dao.appraisal.ObjectiveDAO;
import com.lorlator.hierarchy.Clock;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.NumberRange;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.CheckboxField;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.widget.SelectField;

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

public class ObjectivesSection extends AppraisalComponent
{

	/**
	 * Upper bound of both row-count selects in the admin form: minimum rows offers values from 0
	 * and maximum rows from 1.
	 */
	private static final int DEFAULT_ROWS = 20;

	private static final int DEFAULT_COLUMNS = 20;


	/**
	 * Number of grid rows always rendered visible; maxRows * columnCount is also the upper limit
	 * on entries before render shows a message and shouldSkip refuses to skip.
	 */
	private int maxRows;

	/**
	 * When above zero, fewer than minRows * columnCount entries (or null entries) makes render
	 * show a message and shouldSkip return false.
	 */
	private int minRows;

	/**
	 * Slots per grid row: render emits this many table rows per grid row, and save reads this many
	 * parameter sets per row.
	 */
	private int columnCount;

	/**
	 * Either this flag or a non-blank competencyCode lets hasPastRecords look for past records
	 * that enable the copy button.
	 */
	private boolean allowCopy;

	/**
	 * Past achievement and competency components count only when their competency code equals this
	 * value.
	 */
	private String competencyCode;

	/**
	 * Shown columns in display order; OBJECTIVES is always first after construction, and load
	 * clears and refills the list.
	 */
	private final List<ColumnKey> columns;

	/**
	 * Label per column, passed through getResourceString when headers are drawn.
	 */
	private final Map<ColumnKey,String> columnLabels;

	/**
	 * Stored entries shared with the caller by reference; getEntries hands out the same list.
	 */
	private final List<ObjectiveEntry> entries;

	/**
	 * Decides through isReadOnly which roles may edit this section.
	 */
	private AccessMode scope;

	/**
	 * Entries used for the inline script and the row count; consecutive entries with the same row
	 * value count as one objective.
	 */
	private final List<ObjectiveEntry> objectiveRows;

	/**
	 * Embedded page shown above the grid; a blank URL means no frame.
	 */
	private IframeConfig iframe;

	/**
	 * Required flag for the objectives column; getColumnVisibility also requires the column to be
	 * shown.
	 */
	private boolean hasObjectives;

	private boolean hasTargetDate;

	private boolean hasHow;

	private boolean hasDetails;

	/**
	 * Stored text pieces, filled once by the static block below.
	 */
	private static final String[] ENCODED_STRINGS;

	/**
	 * Lazy cache for decode, one slot per stored piece, each null until its first decode.
	 */
	private static final String[] DECODED_STRINGS;

	static
	{
		// The second unpack call continues writing at the count returned by the first, so both
		// runs land in one array; the cache gets the same length.
		String[] strings = new String[81];
		int count = unpack("", 4, 84, strings, 0);
		unpack("", '$', 32, strings, count);
		ENCODED_STRINGS = strings;
		DECODED_STRINGS = new String[81];
	}


    /**
     * Default section: every role may edit, target date, how and details shown, six minimum and
     * maximum rows, one slot per row, no copy, no entries, no iframe URL and no required columns.
     */
    public static ObjectivesSection create(String appraiseeNote, int sectionOrder, List<ObjectiveDefinition> requiredObjectives)
    {
        return new ObjectivesSection(null,
	                                 appraiseeNote,
	                                 "", "", sectionOrder, requiredObjectives,
	                                 AccessMode.ALL,
	                                 true, true, true,
	                                 "", "", "", "",
	                                 6, 6, 1,
	                                 false,
	                                 "",
	                                 null,
	                                 null,
	                                 new IframeConfig(null, 0, 0),
	                                 "",
	                                 false, false, false, false);
    }

	public ObjectivesSection(
			final String appraisalId,
			final String globalNote,
			final String appraiserNote,
			final String approverNote,
			final int    sectionOrder,
			final List<ObjectiveDefinition> requiredObjectives,
			final AccessMode access,
			final boolean showHows,
			final boolean showDetails,
			final boolean showTargetDate,
			final String   columnObjectives,
			final String   columnHow,
			final String   columnDetails,
			final String   columnTargetDate,
			final int    maxRows,
			final int    minRows,
			final int    columnCount,
			final boolean allowCopy,
			final String competencyCode,
			final List<ObjectiveEntry> entries,
			final List<ObjectiveEntry> objectiveRows,
			final IframeConfig iframe,
			final String userProfileId,
			final boolean showRequiredObjectives,
			final boolean showRequiredTargetDate,
			final boolean showRequiredHow,
			final boolean showRequiredDetails
			)
	{
		// The section type is fixed to FUTURE_OBJECTIVES whatever the caller passes.
		super(appraisalId, SectionType.FUTURE_OBJECTIVES, globalNote, appraiserNote, approverNote, sectionOrder, requiredObjectives, userProfileId);
		this.maxRows = maxRows;
		this.minRows = minRows;
		this.columnCount = columnCount;
		this.allowCopy = allowCopy;
		this.competencyCode = competencyCode;
		this.entries = entries;
		this.scope = access;

		this.objectiveRows = objectiveRows;
		this.iframe = iframe;
		this.columns = new ArrayList<>();
		this.columnLabels = new HashMap<>();

		// The order of these adds fixes the header order: OBJECTIVES, then TARGET_DATE, HOW and
		// DETAILS, each only when its show flag is set.
		this.columns.add(ColumnKey.OBJECTIVES);
		this.columnLabels.put(ColumnKey.OBJECTIVES, columnObjectives);

		if (showTargetDate)
		{
			this.columns.add(ColumnKey.TARGET_DATE);
			columnLabels.put(ColumnKey.TARGET_DATE, columnTargetDate);
		}

		if (showHows)
		{
			this.columns.add(ColumnKey.HOW);
			columnLabels.put(ColumnKey.HOW, columnHow);
		}

		if (showDetails)
		{
			this.columns.add(ColumnKey.DETAILS);
			columnLabels.put(ColumnKey.DETAILS, columnDetails);
		}

		// Required flags are stored as given; a required but hidden column is still ignored
		// because getColumnVisibility also checks columns.
		this.hasObjectives      = showRequiredObjectives;
		this.hasTargetDate      = showRequiredTargetDate;
		this.hasHow             = showRequiredHow;
		this.hasDetails         = showRequiredDetails;
	}


	/**
	 * Returns the live list, not a copy.
	 */
	public List<ObjectiveEntry> getEntries()
	{
		return entries;
	}

	@Override
	public Element render(
			ViewContext pageContext,
			String skinName,
			AppraisalContext appraisalContext,
			boolean showStandardInstructions,
			boolean showRequiredFields,
			boolean viewMode)
	{
		IFrame iframe = null;
		// The frame is built only for a non-blank URL; buildUrl receives the current user's id.
		if (!StringUtils.isBlank(this.iframe.getUrl()))
		{
			String userId = ((UserAssignment) pageContext.assignment().get()).getUserId();
			iframe = new IFrame()
			.setSrc(this.iframe.buildUrl(userId))
			.setWidth(this.iframe.getWidth())
			.setHeight(this.iframe.getHeight())
			.setFrameBorder(false);
		}
		final Div div = createContainer(pageContext, iframe);
		final Script tab = new  Script();
		tab.setType(decode(25293, -5642));
		tab.setLanguage(decode(25319, -3127));

		StringBuilder sb = new StringBuilder();
		// Counts runs of equal row values: rows 0,0,1,1,3 give 3 objectives. Equal values that are
		// not adjacent count again.
		int prevRowNumber = -1;
		int objCount = 0;
		if (objectiveRows != null)
		{
			for (ObjectiveEntry e : objectiveRows)
			{
				if (e.row != prevRowNumber)
				{
					prevRowNumber = e.row;
					objCount++;
				}
			}
		}

		// With maxRows 6 and 8 counted objectives, 8 grid rows are rendered; the rows past the
		// sixth are hidden only while empty.
		int trCount = Math.max(this.maxRows, objCount);
		sb.append(decode(25322, 25700) + prefix() + decode(25289, 21246) + trCount + decode(25307, 15265));
		sb.append(buildColumnScript(pageContext, this.columns));
		sb.append(decode(25270, 17782) + prefix() + decode(25301, -15675));
		sb.append(decode(25285, 30055) + prefix() + decode(25282, -25785));

		// The extra target-date script is emitted only when that column is shown, and it embeds
		// trCount and columnCount.
		if (this.columns.contains(ColumnKey.TARGET_DATE))
		{
			sb.append(decode(25266, 20984) + trCount + decode(25324, -17642))
			.append(decode(25311, -22254) + columnCount + decode(25278, 12629))
			.append(decode(25283, 29092) + prefix() + decode(25275, 10509))
			.append(decode(25340, -3682))
			.append(decode(25337, -12042));
		}

		sb.append(decode(25274, -15928));
		sb.append(decode(25338, 11874)).append(decode(25328, -9330)).append(decode(25316, 2484))
		.append(decode(25334, -19105)).append(decode(25264, -5656)).append(decode(25269, -4039))
		.append(decode(25329, 19629)).append(decode(25313, 4470));
		sb.append(decode(25287, -23261) + prefix() + decode(25301, -15675));
		// With no objective rows the script gets a bundle JS string; otherwise a resource string
		// escaped by escapeEcmaScript goes into the script before the per-entry values.
		if (objectiveRows == null || objectiveRows.isEmpty())
		{
			sb.append(decode(25272, -3276) + pageContext.getBundle().getJsString(decode(25343, 14965)) + decode(25267, 9590));
		}
		else
		{
			sb.append(decode(25312, -25173) + StringEscapeUtils.escapeEcmaScript(pageContext.getResourceString(decode(25291, 29123))) + decode(25298, -29974));
			sb.append(decode(25309, 3909) + prefix() + decode(25341, -17473));
			sb.append(decode(25317, -22664));

			// objectiveIndex goes up once per new row value, giving dense indices: stored rows
			// 0,0,2 become 0,0,1.
			int objectiveIndex = -1;
			int rowNumber = -1;
			int index = 0;
			for (ObjectiveEntry e : objectiveRows)
			{
				if (e.row != rowNumber)
				{
					rowNumber = e.row;
					objectiveIndex++;
				}
				int column = e.column;
				String rowColumnIdentifier = "" + prefix() + "" + objectiveIndex;
				// Objective and how texts pass through escapeEcmaScript so quotes and line breaks
				// cannot end the JS string literal. The objective id uses only the index, while
				// the how id adds the column.
				sb.append(decode(25262, 22551) + ColumnKey.OBJECTIVES.name() + rowColumnIdentifier + decode(25302, 24149) + StringEscapeUtils.escapeEcmaScript(e.objective) + decode(25331, 27679));
				String cellIdentifier = rowColumnIdentifier + "" + column;
				sb.append(decode(25262, 22551) + ColumnKey.HOW.name() + cellIdentifier + decode(25302, 24149) + StringEscapeUtils.escapeEcmaScript(e.how) + decode(25331, 27679));
				column++;
			}
			sb.append(decode(25286, -24505));
			sb.append(decode(25281, 27515));
		}

		sb.append(decode(25274, -15928));
		tab.addElement(sb.toString());
		div.addElement(tab);

		// Incomplete entries are computed only when standard instructions are shown; otherwise the
		// list stays empty and no cell is highlighted.
		boolean hasIncomplete = false;
		List<ObjectiveEntry> incomplete = Lists.newArrayList();
		if (showStandardInstructions)
		{
			incomplete = incompleteEntries();
			hasIncomplete = !incomplete.isEmpty();
		}


		String maxEntries = null;
		// Example with maxRows 6 and columnCount 2: 13 entries give the maximum message. With
		// minRows 3, 5 entries give the minimum message. The first check wins, so only one message
		// appears.
		if (entries != null && entries.size() > maxRows * columnCount)
		{
			maxEntries = MessageFormat.format(pageContext.getResourceString(decode(25292, 31914)), this.maxRows);
		}
		else if(minRows > 0)
		{
			if( (entries == null || entries.size() < minRows * columnCount))
			{
				maxEntries = MessageFormat.format(pageContext.getResourceString(decode(25279, -28026)), this.minRows);
			}
		}

		if (maxEntries != null)
		{
			div.addElement(new P().setClass(decode(25339, -4222))).addElement(maxEntries);
		}

		div.addElement(new BR());

		// The add button's click handler embeds prefix() twice, and the button is disabled for
		// read-only roles.
		final Input addObjective = HtmlUtil.createButton(decode(25288, 24731),
				pageContext.getResourceString(decode(25296, -17127)));
		addObjective.setOnClick(decode(25336, 21120) + prefix() + decode(25299, -32744) + prefix() + decode(25305, -20237));
		addObjective.setDisabled(isReadOnly(appraisalContext));
		addObjective.setClass(decode(25327, -28999));
		div.addElement(addObjective);


		// The copy button appears only when hasPastRecords finds a qualifying past rating or
		// achievement.
		if (hasPastRecords(appraisalContext.getRecordSource()))
		{
			final Input copyObjective = HtmlUtil.createButton(decode(25342, -8163),
					pageContext.getResourceString(decode(25271, -4795)));
			copyObjective.setOnClick(decode(25268, 31653) + prefix() + decode(25310, -8532));
			copyObjective.setDisabled(isReadOnly(appraisalContext));
			div.addElement(copyObjective);
		}

		final Table table = new Table().setWidth(decode(25295, 31318));
		// Each header width is derived from the summed weight of the shown columns; the first
		// header cell sits over the checkbox column.
		final int width = ColumnKey.totalWeight(columns);
		final TR headerRow = new TR();
		headerRow.addElement(new HeaderCell(decode(25318, 6781)).setWidth(decode(25300, -19739)));
		for (ColumnKey column : columns)
		{
			final HeaderCell hc = new HeaderCell(pageContext.getResourceString(columnLabels.get(column)));
			hc.setWidth(column.width(width));
			headerRow.addElement(hc);
		}
		table.addElement(headerRow);



		// Cursor into entries. It moves only when the entry under it matches the current row and
		// column. Example with two slots and entries (0,0),(0,1),(2,0): row 0 uses both, row 1
		// gets blanks and row 2 uses slot 0.
		int objectivesRead = 0;
		final List<TR> objectiveTRs = new ArrayList<>();

		Map<ColumnKey, Boolean> columnVisibility = getColumnVisibility();
		for (int row = 0; row < trCount; row++)
		{
			boolean emptyRow = true;
			// Holds the table rows of the current grid row so they can all be hidden together
			// below.
			objectiveTRs.clear();

			for (int column = 0; column < this.columnCount; column++)
			{

				// The row and column numbers are joined without a separator: row 1, column 2 gives
				// "12".
				final String rowCol = "" + row + "" + column;
				final TR tr = new TR();
				tr.setID(decode(25280, -19072) + prefix() + rowCol);

				ObjectiveEntry dataLine = null;
				if (entries != null && !entries.isEmpty() && objectivesRead < entries.size())
				{
					dataLine = entries.get(objectivesRead);
				}
				if (dataLine != null && dataLine.column == column && dataLine.row == row)
				{
					objectivesRead++;
					emptyRow = false;
				}
				else
				{
					// A placeholder with a null id still carries row and column, so cellValue and
					// the objectives-column check below work on empty slots.
					dataLine = new ObjectiveEntry(null, null, null, "", "", "", null, row, column);
				}

				// Every checkbox shares one group name; its value is the row-column key.
				final CheckboxField checkboxField = HtmlUtil.createCheckbox(decode(25330, -23088) + prefix() + rowCol, decode(25330, -23088) + prefix(), rowCol, false, "");
				tr.addElement(new TD(checkboxField.getElement()));

				boolean isIncomplete = false;
				if (dataLine != null && incomplete.contains(dataLine))
				{
					isIncomplete = true;
				}

				for (ColumnKey key : this.columns)
				{
					// The objective cell id uses the row alone, and other cells use row plus
					// column, matching the parameter names save reads.
					String rowId = rowCol;
					if (key == ColumnKey.OBJECTIVES)
					{
						rowId = "" + row;
						// Slots after the first get an empty objectives cell, so the objective
						// text appears once per grid row.
						if (dataLine.column > 0)
						{
							tr.addElement(new TD());
							continue;
						}
					}

					final String elementId = prefix() + rowId;
					final Object value = cellValue(key, dataLine);
					// A cell is read-only when the whole section is, or when the column is locked
					// for the current stage and role.
					final boolean readOnly = isReadOnly(appraisalContext) || key.isLocked(null, appraisalContext.getStage(), appraisalContext.getRole(), showRequiredFields);
					// Highlighting needs three things: instructions shown, the entry incomplete,
					// and the column required and shown.
					boolean highlight = hasIncomplete && isIncomplete && columnVisibility.get(key);
					// The list icon is shown to every role except the appraisee.
					boolean showListIcon = !Role.APPRAISEE.matches(appraisalContext.getRole());
					tr.addElement(key.renderCell(pageContext, skinName, elementId, null, value, readOnly, highlight, showListIcon));
				}

				objectiveTRs.add(tr);
				table.addElement(tr);
			}

			// surplus rows beyond the configured maximum stay hidden while empty
			if ((row >= maxRows) && emptyRow)
			{
				// The hiding style goes on every slot row of the grid row, not just the first.
				for (TR tr : objectiveTRs)
				{
					tr.setStyle(decode(25294, 11524));
				}
			}
		}

		div.addElement(new P().addElement(table));

		return div;
	}

	private boolean allAchieved(final Collection<PastAchievementSection> pastAchievements)
	{
		int l = 1;

		// True for an empty collection; false as soon as any achievement is not achieved, though
		// the loop still visits all of them.
		boolean achieved = true;
		for (PastAchievementSection achievement : pastAchievements)
		{
			if (!achievement.isAchieved())
			{
				achieved = false;
			}

				if (l == 0) break;

		}
		return achieved;
	}

	/**
	 * Collects past-achievement components from the past-achievements group whose competency code
	 * equals this section's; a missing group or a null code yields nothing.
	 */
	private Collection<PastAchievementSection> pastAchievements(final RecordSource source)
	{
		final Collection<PastAchievementSection> res = new ArrayList<>();
		RecordGroup achievementGroup = source.getGroup(RecordType.PAST_ACHIEVEMENTS);
		if (achievementGroup != null)
		{
			for (AppraisalComponent component : achievementGroup.getComponents(SectionType.PAST_ACHIEVEMENTS))
			{
				PastAchievementSection section = (PastAchievementSection) component;
				if (section.getCompetencyCode() == null || !section.getCompetencyCode().equals(this.competencyCode))
					continue;
				res.add(section);
			}
		}
		return res;
	}

	/**
	 * Same filter as pastAchievements, applied to PAST_COMPETENCY components of the same group.
	 */
	private Collection<PastCompetencyRating> pastCompetencies(final RecordSource source)
	{
		final Collection<PastCompetencyRating> res = new ArrayList<>();
		RecordGroup achievementGroup = source.getGroup(RecordType.PAST_ACHIEVEMENTS);
		if (achievementGroup != null)
		{
			for (AppraisalComponent component : achievementGroup.getComponents(SectionType.PAST_COMPETENCY))
			{
				PastCompetencyRating section = (PastCompetencyRating) component;
				if (section.getCompetencyCode() == null || !section.getCompetencyCode().equals(this.competencyCode))
					continue;
				res.add(section);
			}
		}
		return res;
	}

	private boolean hasPastRecords(final RecordSource source)
	{
		// With allowCopy set but competencyCode null, equals(null) is false for every component,
		// so nothing matches and the result is false.
		if (allowCopy || !StringUtils.isBlank(this.competencyCode))
		{
			Collection<PastCompetencyRating> pastComp = pastCompetencies(source);
			if (!pastComp.isEmpty()) return true;

			Collection<PastAchievementSection> pastAchievements = pastAchievements(source);
			// Any matching past rating is enough; otherwise the result needs matching achievements
			// with at least one not achieved.
			return !pastAchievements.isEmpty() && !allAchieved(pastAchievements);
		}

		return false;
	}

	/**
	 * Maps a column to the entry field it shows; any other key throws a RuntimeException naming
	 * the key.
	 */
	private static Object cellValue(final ColumnKey key, ObjectiveEntry o)
	{
		switch (key)
		{
		case OBJECTIVES:
			return o.objective;
		case HOW: return o.how;
		case TARGET_DATE :
			return o.targetDate;
		case DETAILS:
			return o.details;
		default:
			throw new RuntimeException(decode(25297, 15034) + key.name());
		}
	}

	private String paramName(final ColumnKey key, final String rowColumnId)
	{
		// Example: HOW with rowColumnId "01" gives "HOW" + prefix() + "01"; save reads every
		// posted value through these names.
		return key.name() + "" +prefix() + "" + rowColumnId;
	}

	@Override
	public void save(TransactionContext context, AppraisalContext actx, boolean rmdsPhase)
	throws RuntimeException
	{
		// Walks the same grid shape render drew, but the row count here uses the size of
		// objectiveRows rather than its distinct-row count.
		ObjectiveDAO dao = new ObjectiveDAO(context.getConnection(), context.getIDManager());

		int originalIndex = 0;
		// savedRow is the row number written. It goes up only after a row that kept an entry, so
		// blank form rows close up: rows 0 blank and 1 filled are stored as row 0.
		int savedRow = 0;
		boolean empty = true;
		UserProfile profile = ((UserAssignment) context.assignment().get()).getProfile();
		TimeZone storedTimeZone = context.getContextManager().getTimeZone();
		// The user's zone comes from the profile, which is given the stored zone; dates are
		// converted from the user's zone to the stored zone before comparison.
		TimeZone userTimeZone = profile.getTimeZone(storedTimeZone);

		int rows = Math.max(this.maxRows, this.objectiveRows == null ? 0 : this.objectiveRows.size());
		for (int row = 0; row < rows; row++)
		{
			ObjectiveEntry dataLine = null;
			if (!empty)
			{
				savedRow++;
				empty = true;
			}
			for (int column = 0; column < this.columnCount; column++)
			{
				if (this.entries != null && !this.entries.isEmpty() && this.entries.size() > originalIndex)
				{
					dataLine = this.entries.get(originalIndex);
				}
				else
				{
					dataLine = null;
				}

				String currRow = row + "";
				// The objective is read under the row-only name, so every slot of a row sees the
				// same objective text.
				String objective = context.getStringParameter(paramName(ColumnKey.OBJECTIVES, currRow));

				String rowCol = currRow + "" + column;
				String how = context.getStringParameter(paramName(ColumnKey.HOW, rowCol));
				String details = context.getStringParameter(paramName(ColumnKey.DETAILS, rowCol));
				Timestamp target = context.getTimestampParameter(paramName(ColumnKey.TARGET_DATE, rowCol));

				// A target date that falls, by day, before the appraisal period start is logged as
				// an error and dropped, and is then treated as blank.
				if (target != null)
				{
					Timestamp targetUserTime = Clock.convert(Clock.fromDate((Date) target), userTimeZone, storedTimeZone);
					int cmp = EKPDate.compareTimestampInTermsOfDay(targetUserTime, actx.getPeriod().start, context.calendarFactory());
					if (cmp < 0)
					{
						AbstractLogger.getLogger().log(LogLevel.ERROR, decode(25335, 16615) + Clock.convert(Clock.fromDate((Date) target), userTimeZone, storedTimeZone));
						target = null;
					}

				}
				// An empty string for a missing date lets allBlank treat the date like the text
				// fields.
				String targetDateString = target != null ? target.toString() : "";

				// The cursor entry is taken when its column equals the current column; its row is
				// not compared.
				if (dataLine != null && dataLine.column == column)
				{
					originalIndex++;

					// Slot 0 is deleted only when the objective and all its fields are blank;
					// later slots ignore the objective text. Otherwise the entry is updated under
					// the compacted savedRow.
					if (column == 0 && allBlank(objective, targetDateString, how, details))
					{
						dao.delete(dataLine.id);
					}
					else if (column > 0 && allBlank(how, targetDateString, details))
					{
						dao.delete(dataLine.id);
					}
					else
					{
						dao.update(new ObjectiveEntry(dataLine.id, dataLine.ownerId, dataLine.ownerKey,
											  	objective, how, details, target, savedRow, column));
						empty = false;
					}
				}
				else if (column == 0 && !allBlank(objective, targetDateString, how, details) ||
				column > 0 && !allBlank(how, targetDateString, details))
				{
					ObjectiveEntry obj = new ObjectiveEntry(null, actx.getOwnerId(), this.prefix(),
																objective, how, details, target, savedRow, column);
					dao.insert(obj);
					empty = false;
				}
			}
		}
	}

	/**
	 * True when every argument is null, empty or whitespace by StringUtils.isBlank; also true with
	 * no arguments.
	 */
	private boolean allBlank(String ... strings)
	{
		int l = 1;

		for (String string : strings)
		{
			if (!StringUtils.isBlank(string)) return false;
			if (l == 0) break;
		}
		return true;
	}

	@Override
	public boolean shouldSkip(
			AppraisalContext appraisalContext,
			boolean showStandardInstructions,
			boolean showRequiredFields,
			boolean viewMode)
	{
		// The section is skipped when required fields are shown outside view mode, or when the
		// current role cannot edit.
		if (!viewMode && showRequiredFields) return true;
		if (isReadOnly(appraisalContext)) return true;

		// With no entries the section is skipped only if no minimum applies.
		if (entries == null) return minRows == 0;

		// Example with minRows 1, maxRows 6 and columnCount 2: 4 complete entries fall within 2 to
		// 12 and are skipped, while 13 entries are not.
		if (entries.size() >= minRows * columnCount &&
		entries.size() <= maxRows * columnCount)
		{
			return incompleteEntries().isEmpty();
		}

		return false;
	}

	/**
	 * Entries in which at least one required column is still blank.
	 */
	private List<ObjectiveEntry> incompleteEntries()
	{
		int l = 1;

		List<ObjectiveEntry> incomplete = Lists.newArrayList();
		if (entries != null)
		{
			// A column counts only when it is both required and shown; a missing target date is
			// null rather than blank text.
			Map<ColumnKey, Boolean> columnVisibility = getColumnVisibility();
			for (ObjectiveEntry o : entries)
			{
				if ((columnVisibility.get(ColumnKey.OBJECTIVES) && StringUtils.isBlank(o.objective)) ||
				(columnVisibility.get(ColumnKey.HOW) && StringUtils.isBlank(o.how)) ||
				(columnVisibility.get(ColumnKey.DETAILS) && StringUtils.isBlank(o.details)) ||
				(columnVisibility.get(ColumnKey.TARGET_DATE) && o.targetDate == null))
				{
					incomplete.add(o);
				}

				if (l == 0) break;
			}
		}
		return incomplete;
	}

	@Override
	public boolean isReadOnly(AppraisalContext appraisalContext)
	{
		// Read-only means the access mode does not allow the current role.
		return !scope.allows(appraisalContext.getRole());
	}

	@Override
	public Element renderReadOnly(ViewContext pageContext, AppraisalContext appraisalContext, boolean viewMode)
	{
		// One table row per stored entry, with no frame, widths or inputs; entries after slot 0
		// get an empty objectives cell.
		final Div div = createContainer(pageContext, (Element) null);

		final Table table = new Table().setWidth(decode(25295, 31318));
		final TR headerRow = new TR();
		for (ColumnKey column : columns)
		{
			headerRow.addElement(new HeaderCell(pageContext.getResourceString(columnLabels.get(column))));
		}
		table.addElement(headerRow);

		if (entries != null)
		{
			for (ObjectiveEntry e : this.entries)
			{
				final TR tr = new TR();

				for (ColumnKey column : columns)
				{
					if (!(column == ColumnKey.OBJECTIVES && e.column > 0))
					{
						tr.addElement(column.renderValue(pageContext, null, cellValue(column, e)));
					}
					else
					{
						tr.addElement(new TD());
					}
				}
				table.addElement(tr);
			}
		}

		div.addElement(new P().addElement(table));

		return div;
	}


	/**
	 * Live list; load clears and refills it in place.
	 */
	public List<ColumnKey> getColumns()
	{
		return columns;
	}

	public Map<ColumnKey, String> getColumnLabels()
	{
		return columnLabels;
	}

	public int getMaxRows()
	{
		return maxRows;
	}

	public int getMinRows()
	{
		return minRows;
	}

	public final int getColumnCount()
	{
		return columnCount;
	}

	public boolean isAllowCopy()
	{
		return allowCopy;
	}

	public String getCompetencyCode()
	{
		return competencyCode;
	}

	public IframeConfig getIframe()
	{
		return iframe;
	}

	public AccessMode getScope()
	{
		return scope;
	}

	private void addScopeFields(ViewContext pageContext, Div div, ParticipantChain chain)
	{
		// Groups the participant chain and the access-mode control under one labelled fieldset.
		FieldSet fs = HtmlUtil.createFieldSet(pageContext.getBundle().getString(decode(25323, -30586)));
		fs.addElement(renderParticipants(pageContext, this, chain));
		fs.addElement(renderAccessMode(pageContext, this.scope, false));
		div.addElement(fs);
	}

	private void addFieldSet(ViewContext p, Div div, Form2 form)
	{
		FieldSet fs = HtmlUtil.createFieldSet(p.getBundle().getString(decode(25321, 13355)));
		// These field names are the same stored strings load reads back, so changing one side
		// breaks the round trip of the admin form.
		fs.addElement(HtmlUtil.createTextField(decode(25308, 9837), getIframe().getUrl(), 100, 50, p.getResourceString(decode(25303, -25423))).toElement());
		fs.addElement(HtmlUtil.createTextField(decode(25333, 25847), String.valueOf(getIframe().getWidth()), 4, 5, p.getResourceString(decode(25273, -21744))).toElement());
		fs.addElement(HtmlUtil.createTextField(decode(25326, 18576), String.valueOf(getIframe().getHeight()), 4, 5, p.getResourceString(decode(25332, 22572))).toElement());
		fs.addElement(minRowsSelect(p));
		fs.addElement(maxRowsSelect(p));
		fs.addElement(HtmlUtil.createTextField(decode(25314, -29843), ""+this.columnCount, 2, 2, p.getResourceString(decode(25325, 2273))).toElement());


		// The selector offers all four columns, with the currently shown ones marked, in the same
		// order the constructor uses.
		ColumnKey[] allColumns = new ColumnKey[] {ColumnKey.OBJECTIVES, ColumnKey.TARGET_DATE, ColumnKey.HOW, ColumnKey.DETAILS};
		fs.addElement(renderColumnSelector(p, allColumns, columns, columnLabels, form.getMode()));


		// The allow-copy field is a yes/no control read back by load through getYnParameter.
		fs.addElement(HtmlUtil.createYesNoField(decode(25277, 2972), "", allowCopy, ColumnKey.ALLOW_COPY.localize(p.getLocale())).toElement());
		div.addElement(fs);
	}

	private Element minRowsSelect(ViewContext pageContext)
	{
		return buildNumberSelect(pageContext, 0, DEFAULT_ROWS, this.minRows, decode(25320, 3820), decode(25265, -5721) );
	}

	private Element maxRowsSelect(ViewContext pageContext)
	{
		// The maximum starts at 1, so the form cannot set zero visible rows; the field name
		// matches the one load reads for maxRows.
		return buildNumberSelect(pageContext, 1, DEFAULT_ROWS, this.maxRows, decode(25284, 14247), decode(25306, -11768) );
	}

	private Element buildNumberSelect(ViewContext pageContext, int min, int max, int selected, String fieldName, String resourceKey)
	{
		List<Option> options = new ArrayList<>();
		int l = 1;
		// One option per value NumberRange yields from min to max + 1; the option equal to
		// selected is marked selected.
		for (Integer rows : NumberRange.of(min, max + 1))
		{
			Option o = new Option();
			o.setSelected(rows == selected);
			o.setValue(String.valueOf(rows));
			o.setTagText(String.valueOf(rows));
			options.add(o);
			if (l == 0) break;
		}
		return new SelectField(fieldName, pageContext.getResourceString(resourceKey), fieldName, options, pageContext.getLocale()).render();
	}

	private void addCompetencyField(ViewContext pageContext, Div div)
	{
		// Renders the competency code field inside its own fieldset.
		FieldSet fieldSet = HtmlUtil.createFieldSet(pageContext.getBundle().getString(decode(25290, -15978)));
		fieldSet.addElement(competencyField(pageContext, this.competencyCode).toElement());
		div.addElement(fieldSet);
	}


	@Override
	public void renderForm(Div div, ViewContext pageContext, Form2 form, Map<String,Appraisal> cache, ParticipantChain chain)
	{
		// Admin form order: scope and participants, then grid settings, then the competency field.
		addScopeFields(pageContext, div, chain);
		addFieldSet(pageContext, div, form);
		addCompetencyField(pageContext, div);
	}

	@Override
	protected AppraisalComponent load(TransactionContext context, ComponentContext ctx, ParticipantChain chain)
	{
		// Load rebuilds this same object from request parameters and returns it, so earlier
		// columns and labels are discarded first.
		columnLabels.clear();
		columns.clear();

		int l = 1;

		List<ColumnKey> selectedColumns = readSelectedColumns(context);
		for (ColumnKey key : selectedColumns)
		{
			columns.add(key);
			// Columns with a fixed label keep it; the others read their label from a parameter
			// named after the key plus a stored suffix.
			String columnValue = key.hasFixedLabel() ? key.getFixedLabel() :
				context.getStringParameter(key.name() + decode(25276, 1901));
			columnLabels.put(key, columnValue);
			if (l == 0) break;
		}

		List<ColumnKey> requiredColumns = readRequiredColumns(context);
		// Objectives, target date and how must be both selected and marked required; details
		// checks only the required list, though getColumnVisibility still needs it shown.
		hasObjectives   = isColumnRequired(selectedColumns, requiredColumns, ColumnKey.OBJECTIVES);
		hasTargetDate   = isColumnRequired(selectedColumns, requiredColumns, ColumnKey.TARGET_DATE);
		hasHow          = isColumnRequired(selectedColumns, requiredColumns, ColumnKey.HOW);
		hasDetails      = requiredColumns.contains(ColumnKey.DETAILS);


		this.scope = AccessMode.parse(context.getStringParameter(decode(25304, 27113)));
		this.maxRows = context.getIntParameter(decode(25284, 14247));
		this.minRows = context.getIntParameter(decode(25320, 3820));
		this.columnCount = context.getIntParameter(decode(25314, -29843));
		this.allowCopy = context.getYnParameter(decode(25277, 2972));
		this.competencyCode = context.getStringParameter(decode(25315, -3263));
		// A missing iframe width or height defaults to 0.
		this.iframe = new IframeConfig(
			context.getStringParameter(decode(25308, 9837)),
			context.getIntParameter(decode(25333, 25847), 0),
			context.getIntParameter(decode(25326, 18576), 0));
		return this;
	}

	@Override
	public List<String> getIgnoredFields()
	{
		// No posted fields are excluded for this section.
		return Collections.emptyList();
	}

	@Override
	protected Map<ColumnKey, Boolean> getColumnVisibility()
	{
		// Starts from the parent's map and overwrites the four column keys, each true only when
		// required and shown; this is what incompleteEntries and render's highlighting rely on.
		final Map<ColumnKey, Boolean> visibility = super.getColumnVisibility();
		visibility.put( ColumnKey.OBJECTIVES, hasObjectives && columns.contains(ColumnKey.OBJECTIVES));
		visibility.put( ColumnKey.TARGET_DATE, hasTargetDate && columns.contains(ColumnKey.TARGET_DATE));
		visibility.put( ColumnKey.HOW, hasHow && columns.contains(ColumnKey.HOW));
		visibility.put( ColumnKey.DETAILS, hasDetails && columns.contains(ColumnKey.DETAILS));
		return visibility;
	}

	public boolean getShowObjectives()
	{
		// Returns the required flag for objectives, as set by the constructor or load.
		return hasObjectives;
	}

	public boolean getShowTargetDate()
	{
		return hasTargetDate;
	}

	public boolean getShowHow()
	{
		return hasHow;
	}

	public boolean getShowDetails()
	{
		return hasDetails;
	}

	/**
	 * Splits a packed block of length-prefixed pieces and stores each unscrambled piece.
	 */
	private static int unpack(String packed, int firstLength, int salt, String[] target, int count)
	{
		// Pieces are laid out as piece, one length char, piece and so on. pos starts at -1 because
		// each pass first steps over the length char; only the first piece has no length char
		// before it.
		int length = firstLength;
		int pos = -1;
		while (true)
		{
			pos++;
			target[count++] = unscramble(packed.substring(pos, pos + length), salt);
			pos += length;
			if (pos >= packed.length())
			{
				return count;
			}
			length = packed.charAt(pos);
		}
	}

	private static String unscramble(String part, int salt)
	{
		char[] chars = part.toCharArray();
		int index = 0;
		do
		{
			// Each char is XORed with the salt combined with a key that cycles every seven
			// positions, and the result is interned.
			chars[index] = (char) (chars[index] ^ (salt ^ scrambleKey(index % 7)));
			index++;
		}
		while (index < chars.length);
		return new String(chars).intern();
	}

	private static int scrambleKey(int position)
	{
		// Key per position within the seven-step cycle; position 6 uses the default.
		switch (position)
		{
		case 0: return 134;
		case 1: return 81;
		case 2: return 131;
		case 3: return 166;
		case 4: return 134;
		case 5: return 151;
		default: return 12;
		}
	}

	/**
	 * Decodes the stored string with the given id on first use and caches it.
	 */
	private static String decode(int id, int key)
	{
		// The id is XORed with 0x62fe to get the array slot: id 25342 maps to slot 0. Ids from
		// 25262 to 25343 map into the 81 slots.
		int index = (id ^ 0x62fe) & 0xffff;
		if (DECODED_STRINGS[index] == null)
		{
			char[] chars = ENCODED_STRINGS[index].toCharArray();
			// The first char's low byte picks an offset that is subtracted mod 256 from two
			// running keys. Example: key -5642 has low 16 bits 0xE9F6, so the even-position key
			// starts from 246 and the odd one from 233.
			int offset = substitution(chars[0] & 0xff);
			int evenKey = (key & 0xff) - offset;
			if (evenKey < 0)
			{
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - offset;
			if (oddKey < 0)
			{
				oddKey += 256;
			}
			for (int i = 0; i < chars.length; i++)
			{
				if (i % 2 == 0)
				{
					chars[i] = (char) (chars[i] ^ evenKey);
					// After each char its key is rotated right by 3 within a byte and XORed with
					// the decoded char, so every char depends on those before it at the same
					// parity.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				}
				else
				{
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// Stored so later calls with the same id return the cached interned string without
			// decoding again.
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}

	private static int substitution(int value)
	{
		// Fixed per-byte table used by decode for its offset; callers pass only 0 to 255, and 255
		// takes the default.
		switch (value)
		{
		case 0: return 23;
		case 1: return 107;
		case 2: return 110;
		case 3: return 176;
		case 4: return 224;
		case 5: return 42;
		case 6: return 65;
		case 7: return 248;
		case 8: return 220;
		case 9: return 124;
		case 10: return 122;
		case 11: return 82;
		case 12: return 63;
		case 13: return 223;
		case 14: return 85;
		case 15: return 70;
		case 16: return 141;
		case 17: return 239;
		case 18: return 44;
		case 19: return 40;
		case 20: return 195;
		case 21: return 130;
		case 22: return 14;
		case 23: return 134;
		case 24: return 38;
		case 25: return 193;
		case 26: return 230;
		case 27: return 188;
		case 28: return 199;
		case 29: return 61;
		case 30: return 160;
		case 31: return 81;
		case 32: return 8;
		case 33: return 242;
		case 34: return 240;
		case 35: return 129;
		case 36: return 149;
		case 37: return 115;
		case 38: return 137;
		case 39: return 90;
		case 40: return 98;
		case 41: return 64;
		case 42: return 31;
		case 43: return 35;
		case 44: return 116;
		case 45: return 105;
		case 46: return 13;
		case 47: return 58;
		case 48: return 27;
		case 49: return 207;
		case 50: return 196;
		case 51: return 228;
		case 52: return 155;
		case 53: return 50;
		case 54: return 34;
		case 55: return 150;
		case 56: return 114;
		case 57: return 148;
		case 58: return 205;
		case 59: return 47;
		case 60: return 169;
		case 61: return 217;
		case 62: return 213;
		case 63: return 173;
		case 64: return 102;
		case 65: return 71;
		case 66: return 234;
		case 67: return 192;
		case 68: return 22;
		case 69: return 212;
		case 70: return 157;
		case 71: return 171;
		case 72: return 37;
		case 73: return 89;
		case 74: return 247;
		case 75: return 135;
		case 76: return 49;
		case 77: return 66;
		case 78: return 45;
		case 79: return 237;
		case 80: return 32;
		case 81: return 62;
		case 82: return 76;
		case 83: return 139;
		case 84: return 162;
		case 85: return 253;
		case 86: return 209;
		case 87: return 249;
		case 88: return 119;
		case 89: return 74;
		case 90: return 7;
		case 91: return 236;
		case 92: return 243;
		case 93: return 57;
		case 94: return 15;
		case 95: return 20;
		case 96: return 170;
		case 97: return 244;
		case 98: return 189;
		case 99: return 2;
		case 100: return 16;
		case 101: return 103;
		case 102: return 232;
		case 103: return 118;
		case 104: return 175;
		case 105: return 91;
		case 106: return 4;
		case 107: return 211;
		case 108: return 181;
		case 109: return 18;
		case 110: return 19;
		case 111: return 88;
		case 112: return 186;
		case 113: return 56;
		case 114: return 60;
		case 115: return 255;
		case 116: return 80;
		case 117: return 73;
		case 118: return 156;
		case 119: return 238;
		case 120: return 197;
		case 121: return 231;
		case 122: return 5;
		case 123: return 1;
		case 124: return 221;
		case 125: return 227;
		case 126: return 214;
		case 127: return 174;
		case 128: return 241;
		case 129: return 138;
		case 130: return 109;
		case 131: return 159;
		case 132: return 36;
		case 133: return 250;
		case 134: return 165;
		case 135: return 194;
		case 136: return 131;
		case 137: return 158;
		case 138: return 46;
		case 139: return 133;
		case 140: return 113;
		case 141: return 210;
		case 142: return 185;
		case 143: return 12;
		case 144: return 183;
		case 145: return 254;
		case 146: return 53;
		case 147: return 219;
		case 148: return 226;
		case 149: return 198;
		case 150: return 204;
		case 151: return 75;
		case 152: return 28;
		case 153: return 97;
		case 154: return 190;
		case 155: return 154;
		case 156: return 108;
		case 157: return 151;
		case 158: return 191;
		case 159: return 11;
		case 160: return 99;
		case 161: return 179;
		case 162: return 101;
		case 163: return 142;
		case 164: return 41;
		case 165: return 128;
		case 166: return 48;
		case 167: return 225;
		case 168: return 168;
		case 169: return 206;
		case 170: return 208;
		case 171: return 136;
		case 172: return 33;
		case 173: return 178;
		case 174: return 112;
		case 175: return 200;
		case 176: return 77;
		case 177: return 86;
		case 178: return 52;
		case 179: return 121;
		case 180: return 164;
		case 181: return 145;
		case 182: return 202;
		case 183: return 182;
		case 184: return 143;
		case 185: return 93;
		case 186: return 106;
		case 187: return 125;
		case 188: return 152;
		case 189: return 43;
		case 190: return 59;
		case 191: return 9;
		case 192: return 215;
		case 193: return 0;
		case 194: return 6;
		case 195: return 25;
		case 196: return 30;
		case 197: return 146;
		case 198: return 132;
		case 199: return 3;
		case 200: return 72;
		case 201: return 127;
		case 202: return 184;
		case 203: return 10;
		case 204: return 92;
		case 205: return 83;
		case 206: return 246;
		case 207: return 167;
		case 208: return 144;
		case 209: return 96;
		case 210: return 229;
		case 211: return 245;
		case 212: return 26;
		case 213: return 95;
		case 214: return 79;
		case 215: return 163;
		case 216: return 252;
		case 217: return 222;
		case 218: return 104;
		case 219: return 94;
		case 220: return 100;
		case 221: return 67;
		case 222: return 117;
		case 223: return 120;
		case 224: return 21;
		case 225: return 166;
		case 226: return 123;
		case 227: return 201;
		case 228: return 78;
		case 229: return 51;
		case 230: return 84;
		case 231: return 55;
		case 232: return 39;
		case 233: return 203;
		case 234: return 111;
		case 235: return 29;
		case 236: return 172;
		case 237: return 147;
		case 238: return 126;
		case 239: return 69;
		case 240: return 187;
		case 241: return 180;
		case 242: return 161;
		case 243: return 140;
		case 244: return 68;
		case 245: return 251;
		case 246: return 17;
		case 247: return 87;
		case 248: return 153;
		case 249: return 235;
		case 250: return 218;
		case 251: return 233;
		case 252: return 216;
		case 253: return 24;
		case 254: return 177;
		default: return 54;
		}
	}
}
