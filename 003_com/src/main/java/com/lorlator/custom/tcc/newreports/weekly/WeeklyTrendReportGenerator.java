/*
 * Builds a hierarchical weekly report: one row per level-2 organization and per level-3 and
 * level-4 organization beneath it, each with organization names, an average value and one rounded
 * percentage per sampled week. generate reads the request options into instance fields, resolves
 * which organizations appear and where they sit in a four-level tree, builds up to thirteen
 * week/year pairs, writes the header through the OutputFormatter and then one row per organization
 * that has data. The per-week columns come from three fill methods, each running SQL text
 * assembled by its own builder method; all of them read filterIds, so generate must set it before
 * they run. SQL text and resource keys come from decodeString, which decodes entries of a string
 * table filled by the static initializer when first asked for them. A static mode value, shared by
 * all instances, makes most loops stop after their first pass when it is nonzero.
 */
package com.lorlator.custom.tcc.newreports.weekly;

import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.tcc.data.ReportQueries;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Each generate call overwrites the instance fields and the helper methods read them, so one
 * instance holds the state of one run at a time.
 */
public class WeeklyTrendReportGenerator implements ReportGenerator
{
	/**
	 * Receives, in this order, the header, an optional subtitle, startBody, each row and finish
	 * from generate.
	 */
	private final OutputFormatter formatter;
	/**
	 * Thirteen matches the size of the week table and the bound of the week loop in generate,
	 * which both use the literal 13.
	 */
	private final int weekCount = 13;
	/**
	 * Captured once at construction and passed to every computeAverage call, so all averages
	 * written by one instance use the same reference time.
	 */
	private final Timestamp createdAt = EKPDate.now();
	/**
	 * Organization ids from the report options; when null, empty or holding one fixed table entry,
	 * generate starts from the user's own organizations instead.
	 */
	private Set<String> selectedIds;
	/**
	 * Start ids for the organization tree, rebuilt on each run before they are bucketed by level.
	 */
	private Set<String> allIds;
	/**
	 * Filter values from the request; the query builders append list clauses for them and the fill
	 * methods bind their values, so both must see the same set for the placeholder count to match.
	 */
	private Set<String> filterIds;
	/**
	 * Starts as the requested year and is advanced by the week loop, so after that loop it no
	 * longer holds the requested year.
	 */
	private int year = 0;
	/**
	 * First week number to sample; the week loop steps up from it four weeks at a time.
	 */
	private int startWeek = 0;
	/**
	 * Static, so one setMode call changes the behaviour of every instance; the static initializer
	 * sets it to 0.
	 */
	private static int mode = 0;

	/**
	 * Fills one cell per sampled week for a level-2 organization, starting at firstColumn, and
	 * returns the next free column. Slots are read from the last down to slot 0, the same order
	 * the header loop in generate uses, so each value lands under its own label. Per week it
	 * builds the count query, binds week, year, org id and filter ids once for each half of the
	 * query, reads two columns and stores their ratio times 100, rounded. Example: values 3 and 4
	 * give 0.75 × 100 = 75, stored as "75".
	 */
	private int fillCounts(Connection conn, int[][] weeks, int numberOfWeeks, int firstColumn, CellValue[] data, String orgId)
			throws SQLException
	{
		int modeFlag = getMode();
		int idx = 0;
		int i = numberOfWeeks - 1;
		int nn = firstColumn;
		while (i >= 0) {
			idx = nn;
			Double val = new Double(0);
			Double stored = new Double(0);
			Double result = new Double(0);
			String queryPercent = buildCountQuery(conn);
			PreparedStatement pstPercent = conn.prepareStatement(queryPercent);
			try
			{
				// Parameter indexes start at 1 as JDBC requires; bindSetParametersTrimmed returns
				// the next free index after binding the filter values, so the second group
				// continues where the first ended.
				int number = 1;
				pstPercent.setInt(number++, weeks[0][i]);
				pstPercent.setInt(number++, weeks[1][i]);
				pstPercent.setString(number++, orgId);
				number = Utility.bindSetParametersTrimmed(number, pstPercent, filterIds, true);

				pstPercent.setInt(number++, weeks[0][i]);
				pstPercent.setInt(number++, weeks[1][i]);
				pstPercent.setString(number++, orgId);
				number = Utility.bindSetParametersTrimmed(number, pstPercent, filterIds, true);

				ResultSet res = pstPercent.executeQuery();
				// When the query returns no row, val stays 0 and the cell shows "0".
				if (res.next()) {
					val = new Double(res.getDouble(decodeString(-3837, -18306)));
					stored = new Double(res.getDouble(decodeString(-3806, -15063)));
					// In mode 0 a zero denominator gives 0 rather than a division.
					if (stored.doubleValue() == 0.0D) {
						result = 0d;
						if (modeFlag != 0) {
							result = val.doubleValue() / stored.doubleValue();
						}
					} else {
						result = val.doubleValue() / stored.doubleValue();
					}
					val = result * 100.0D;
				}
			}
			finally
			{
				// Closing in finally releases the statement even when binding or the query throws.
				pstPercent.close();
			}
			// Math.round rounds half up before the value is stored as text, so 74.6 becomes "75"
			// and 74.4 becomes "74".
			data[idx] = CellFactory.create(((int)Math.round(val)) + "");
			nn++;

			i--;
			if (modeFlag != 0) {
				break;
			}
		}
		return nn;
	}

	/**
	 * Assembles the SQL for fillPercentages from table entries. Two fragments are picked by the
	 * connection's database type, and each half of the statement ends with a list clause over
	 * filterIds. fillPercentages binds week, year, org id and then the filter values once per
	 * half, so this text must keep its placeholders in that order.
	 */
	private String buildPercentQuery(Connection conn)
	{
		StringBuilder sql = new StringBuilder();
		String fragment1 = DatabaseType.of(conn).pick(decodeString(-3780, 10664), decodeString(-3805, -504));
		String fragment2 = DatabaseType.of(conn).pick(decodeString(-3785, -30968), decodeString(-3826, 11294));
		sql.append(decodeString(-3803, 16002));
		sql.append(decodeString(-3800, -12990) + fragment1 + decodeString(-3791, -26920));
		sql.append(decodeString(-3797, -15305));
		sql.append(decodeString(-3793, -9410));
		sql.append(decodeString(-3792, 31189));
		sql.append(decodeString(-3832, 567));
		sql.append(decodeString(-3799, 27219));
		sql.append(decodeString(-3802, 24198));
		Utility.appendCollectionList(sql, decodeString(-3831, -11460), filterIds);
		sql.append(decodeString(-3829, -22697));
		sql.append(decodeString(-3777, 24552) + fragment2 + decodeString(-3790, -16932));
		sql.append(decodeString(-3784, -28418));
		sql.append(decodeString(-3801, -10729));
		sql.append(decodeString(-3838, 20471));
		sql.append(decodeString(-3778, 16643));
		sql.append(decodeString(-3796, -13108));
		sql.append(decodeString(-3833, 22094));
		Utility.appendCollectionList(sql, decodeString(-3808, -14363), filterIds);
		sql.append(decodeString(-3825, -7836));
		return sql.toString();
	}

	/**
	 * Same layout as buildPercentQuery with different segments in each half; fillPercentagesAlt
	 * runs it for level-3 rows.
	 */
	private String buildPercentQueryAlt(Connection conn)
	{
		StringBuilder sql = new StringBuilder();
		String fragment1 = DatabaseType.of(conn).pick(decodeString(-3780, 10664), decodeString(-3805, -504));
		String fragment2 = DatabaseType.of(conn).pick(decodeString(-3785, -30968), decodeString(-3826, 11294));
		sql.append(decodeString(-3803, 16002));
		sql.append(decodeString(-3800, -12990) + fragment1 + decodeString(-3791, -26920));
		sql.append(decodeString(-3797, -15305));
		sql.append(decodeString(-3793, -9410));
		sql.append(decodeString(-3792, 31189));
		sql.append(decodeString(-3832, 567));
		sql.append(decodeString(-3799, 27219));
		sql.append(decodeString(-3828, 3897));
		sql.append(decodeString(-3827, 5721));
		Utility.appendCollectionList(sql, decodeString(-3831, -11460), filterIds);
		sql.append(decodeString(-3829, -22697));
		sql.append(decodeString(-3777, 24552) + fragment2 + decodeString(-3790, -16932));
		sql.append(decodeString(-3784, -28418));
		sql.append(decodeString(-3801, -10729));
		sql.append(decodeString(-3838, 20471));
		sql.append(decodeString(-3778, 16643));
		sql.append(decodeString(-3796, -13108));
		sql.append(decodeString(-3781, 8154));
		sql.append(decodeString(-3830, 301));
		Utility.appendCollectionList(sql, decodeString(-3808, -14363), filterIds);
		sql.append(decodeString(-3825, -7836));
		return sql.toString();
	}

	/**
	 * Same layout again with its own extra segments per half; fillCounts runs it for level-2 rows.
	 * The three builders share their opening, their database-specific fragments and their closing,
	 * so changing a shared segment alters the week columns of every row level.
	 */
	private String buildCountQuery(Connection conn)
	{
		StringBuilder sql = new StringBuilder();
		String fragment1 = DatabaseType.of(conn).pick(decodeString(-3780, 10664), decodeString(-3805, -504));
		String fragment2 = DatabaseType.of(conn).pick(decodeString(-3785, -30968), decodeString(-3826, 11294));
		sql.append(decodeString(-3803, 16002));
		sql.append(decodeString(-3800, -12990) + fragment1 + decodeString(-3791, -26920));
		sql.append(decodeString(-3797, -15305));
		sql.append(decodeString(-3793, -9410));
		sql.append(decodeString(-3792, 31189));
		sql.append(decodeString(-3832, 567));
		sql.append(decodeString(-3799, 27219));
		sql.append(decodeString(-3789, 18600));
		sql.append(decodeString(-3783, 24706));
		sql.append(decodeString(-3827, 5721));
		Utility.appendCollectionList(sql, decodeString(-3831, -11460), filterIds);
		sql.append(decodeString(-3829, -22697));
		sql.append(decodeString(-3777, 24552) + fragment2 + decodeString(-3790, -16932));
		sql.append(decodeString(-3784, -28418));
		sql.append(decodeString(-3801, -10729));
		sql.append(decodeString(-3838, 20471));
		sql.append(decodeString(-3778, 16643));
		sql.append(decodeString(-3796, -13108));
		sql.append(decodeString(-3786, -17375));
		sql.append(decodeString(-3795, 4919));
		sql.append(decodeString(-3830, 301));
		Utility.appendCollectionList(sql, decodeString(-3808, -14363), filterIds);
		sql.append(decodeString(-3825, -7836));
		return sql.toString();
	}

	/**
	 * Only stores the formatter; every report input arrives later through the context passed to
	 * generate.
	 */
	public WeeklyTrendReportGenerator(OutputFormatter formatter)
	{
		this.formatter = formatter;
	}

	/**
	 * Runs one report: options into fields, organization tree into level sets, week pairs, header,
	 * then rows. Any Throwable is handed to rethrow, which throws it on unchanged.
	 */
	@Override
	public void generate(ReportContext ctx)throws SQLException, ReportWizardException
	{
		try
		{
			ResourceBundle res = ctx.getResourceBundle();
			Connection conn = ctx.getConnection();
			HttpServletRequest request = ctx.getRequest();
			Calendar calWeek = ctx.getCalendar().get();
			ContextManager context = ctx.getAppContext();
			// Monday as first day together with four minimal days in the first week gives ISO 8601
			// week numbers, which thisWeek and the week loop rely on.
			calWeek.setFirstDayOfWeek(Calendar.MONDAY);
			int modeFlag = getMode();
			calWeek.setMinimalDaysInFirstWeek(4);
			// The current year and week are the upper bound for the sampled weeks.
			int thisYear = calWeek.get(Calendar.YEAR);
			int thisWeek = calWeek.get(Calendar.WEEK_OF_YEAR);

			List headerRow = new ArrayList();
			//[0][i] holds the week, [1][i] the year
			int[][] weeks = new int[2][13];
			// Levels 1 to 3 keep Organization3 objects for the child lookups below; level 4 keeps
			// only ids because nothing under it is fetched.
			List level1Objects = new ArrayList();
			List level2Objects = new ArrayList();
			List level3Objects = new ArrayList();
			Set level1 = new HashSet();
			Set level2 = new HashSet();
			Set level3 = new HashSet();
			Set level4 = new HashSet();
			int hd = 0;
			int cnt = 0;
			int i = 0;

			String hds = "";
			String weeksStr = "";
			this.selectedIds = ReportOptionsKey.ORGANIZATIONS
					.getValues(ctx);
			// Every query builder and fill method reads this set, so it has to be assigned before
			// the first row is built.
			this.filterIds = Utility.readParamSet(ReportOptionsKey.FILTER.toString(), request);

			if (Utility.readTrimmedParam(ReportOptionsKey.YEAR.toString(), request) == "")
			{
				hds = thisYear + "";
			}
			else
			{
				hds = Utility.readTrimmedParam(ReportOptionsKey.YEAR.toString(), request);
			}

			this.year = Integer.valueOf(hds).intValue();
			if (Utility.readTrimmedParam(ReportOptionsKey.WEEK.toString(), request) == "")
			{
				weeksStr = "";
			}
			else
			{
				weeksStr = Utility.readTrimmedParam(ReportOptionsKey.WEEK.toString(), request);
			}
			this.startWeek = Integer.valueOf(weeksStr).intValue();

			if ((this.filterIds == null) || (this.filterIds.isEmpty()))
			{
				if (Utility.readTrimmedParam(ReportOptionsKey.YEAR.toString(), request) == "")
				{
					hds = thisYear + "";
				}
				else
				{
					hds = Utility.readTrimmedParam(ReportOptionsKey.YEAR.toString(), request);
				}
				this.year = Integer.valueOf(hds).intValue();
				if (Utility.readTrimmedParam(ReportOptionsKey.WEEK.toString(), request) == "")
				{
					weeksStr = "";
				}
				else
				{
					weeksStr = Utility.readTrimmedParam(ReportOptionsKey.WEEK.toString(), request);
				}
				this.startWeek = Integer.valueOf(weeksStr).intValue();
			}

			this.allIds = new HashSet();
			// With no selection, or when the selection holds one fixed table entry, the tree
			// starts from the user's organization plus those ReportQueries lists for the user;
			// otherwise it starts from the selected ids alone.
			if ((this.selectedIds == null) || (this.selectedIds.isEmpty()) ||
					(this.selectedIds.contains(decodeString(-3787, -32679))))
			{
				this.allIds.add(ctx.getCurrentUser().getOrganizationId());
				Set calcIds = ReportQueries.getUserOrganizationIds(ctx.getCurrentUser(), conn);
				if ((calcIds != null) && (!calcIds.isEmpty())) {
					this.allIds.addAll(calcIds);
				}
				if (modeFlag != 0) {
					this.allIds.addAll(this.selectedIds);
				}
			}
			else
			{
				this.allIds.addAll(this.selectedIds);
			}

			// Sorts each start id into the set for its level; an id whose level lies outside 1 to
			// 4 lands in no set.
			for (String t : this.allIds)
			{
				Organization3 current = Organization3.load(context, conn, t);
				if (current.getLevel(context, conn) == 1)
				{
					level1.add(current.getId());
					level1Objects.add(current);
				}
				if (current.getLevel(context, conn) == 2)
				{
					level2.add(current.getId());
					level2Objects.add(current);
				}
				if (current.getLevel(context, conn) == 3)
				{
					level3.add(current.getId());
					level3Objects.add(current);
				}
				if (current.getLevel(context, conn) == 4)
				{
					level4.add(current.getId());
				}
				if (modeFlag != 0) {
					break;
				}
			}
			// Children are fetched one level down from each object list and placed by their own
			// reported level, so the sets can hold organizations never named in the selection.
			List l2Obj = Organization3.getChildren(level1Objects, context, conn);
			List l3Obj = Organization3.getChildren(level2Objects, context, conn);
			List l4Obj = Organization3.getChildren(level3Objects, context, conn);

			for (Organization3 child : (List<Organization3>)l2Obj)
			{
				if (child.getLevel(context, conn) == 2) {
					level2.add(child.getId());
				}
				if (child.getLevel(context, conn) == 3) {
					level3.add(child.getId());
				}
				if (child.getLevel(context, conn) == 4) {
					level4.add(child.getId());
				}
				if (modeFlag != 0) {
					break;
				}
			}
			for (Organization3 child : (List<Organization3>)l3Obj)
			{
				if (child.getLevel(context, conn) == 3) {
					level3.add(child.getId());
				}
				if (child.getLevel(context, conn) == 4) {
					level4.add(child.getId());
				}
				if (modeFlag != 0) {
					break;
				}
			}
			for (Organization3 child : (List<Organization3>)l4Obj)
			{
				if (child.getLevel(context, conn) == 4) {
					level4.add(child.getId());
				}
				if (modeFlag != 0) {
					break;
				}
			}
			// Rows are only emitted by walking down from level-2 ids, so selected level-3 and
			// level-4 organizations need their ancestors in the level-2 and level-3 sets or they
			// would never be reached.
			for (String t : this.allIds)
			{
				Organization3 current = Organization3.load(context, conn, t);
				Organization3 parentTwo = null;
				Organization3 parentThree = null;
				if (current.getLevel(context, conn) == 3) {
					parentTwo = current.getAncestor(context, conn, 2);
				}
				if (current.getLevel(context, conn) == 4)
				{
					parentThree = current.getAncestor(context, conn, 3);

					parentTwo = current.getAncestor(context, conn, 2);
				}
				if ((parentTwo != null) && (!level2.contains(parentTwo.getId()))) {
					level2.add(parentTwo.getId());
				}
				if ((parentThree != null) && (!level3.contains(parentThree.getId()))) {
					level3.add(parentThree.getId());
				}
				if (modeFlag != 0) {
					break;
				}
			}
			// These four labels pair with the three name columns and the average column that open
			// every row.
			headerRow.add(res.getString(decodeString(-3835, -25741)));
			headerRow.add(res.getString(decodeString(-3788, -5611)));
			headerRow.add(res.getString(decodeString(-3807, 32616)));
			headerRow.add(res.getString(decodeString(-3779, 23242)));

			// cnt walks the week numbers; starting at 44 gives 44, 48, 52, then wraps to 4, 8 and
			// onward in the following year.
			cnt = this.startWeek;

			// collect up to 13 week/year pairs, stepping four weeks at a time
			for (i = 0; i < 13; i++)
			{
				// Stops when the candidate week lies past the current week of the current year,
				// unless the calendar month is December, or, in mode 0, when the year has moved
				// past the current one. Example: current week 20 and start 4 fill 4, 8, 12, 16 and
				// 20, then 24 ends the loop with hd at 5.
				if (((cnt > thisWeek) && (this.year == thisYear) && (calWeek.get(Calendar.MONTH) != Calendar.DECEMBER)) || (hd > 13) || (
						(this.year > thisYear) && (modeFlag == 0))) {
					break;
				}
				weeks[0][i] = cnt;
				weeks[1][i] = this.year;
				// Only an exact 52 wraps to week 4 of the next year.
				if (cnt == 52)
				{
					cnt = 4;
					this.year += 1;
				}
				else
				{
					cnt += 4;
					if (modeFlag != 0)
					{
						cnt = 4;
						this.year += 1;
					}
				}
				// hd counts the filled slots and becomes the number of week columns.
				hd++;
				if (modeFlag != 0) {
					break;
				}
			}
			// Walks the slots from last to first, so the header lists the latest week first; the
			// fill methods also count down from hd - 1, keeping each value under its own label.
			for (int j = hd - 1; j >= 0; j--)
			{
				// The resource key is a fixed prefix followed by the week number; a fixed
				// separator and the year are appended to the label it returns.
				weeksStr = res.getString(decodeString(-3794, -6041) + weeks[0][j]) + decodeString(-3798, 31543) +
						weeks[1][j] + "";
				headerRow.add(weeksStr);
				if (modeFlag != 0) {
					break;
				}
			}
			// The title row has 4 + hd entries, 17 for thirteen weeks; each row below fills three
			// names, one average and hd week cells, so in mode 0 every cell of the shared buffer
			// is rewritten for each row.
			String[] sTitleRow = (String[])headerRow.toArray(new String[headerRow.size()]);
			// Header, optional subtitle and startBody come before the first writeRow, and finish
			// follows the last one.
			this.formatter.writeHeader(res.getString(decodeString(-3836, 18476)),
					res.getString(decodeString(-3804, -15241)), sTitleRow);
			if (ctx
					.getAppContext() != null) {
				this.formatter.writeSubtitle(ctx
						.getMessage(decodeString(-3782, 6380)));
			}
			this.formatter.startBody();
			String tmpId = null;
			Organization3 tmpOrg = null;
			Organization3 tmpOrg2 = null;
			CellValue[] orgName = null;
			// Only level-2 ids open a block; level-1 organizations contribute children but get no
			// row of their own.
			for (String t : (Set<String>) level2)
			{
				// one row buffer is shared by every row written under this organization
				orgName = new CellValue[sTitleRow.length];
				tmpOrg = Organization3.load(context, conn, t);
				// hasData decides whether the average column is computed; without it,
				// hasWeeklyData over the sampled weeks can still bring the row in, with a fixed
				// table string in the average column.
				boolean isOrg2Filtered = ReportQueries.hasData(null, null, t, 2, this.filterIds, conn);
				if ((isOrg2Filtered) || (ReportQueries.hasWeeklyData(null, null, t, 2, weeks, hd, this.filterIds, conn)))
				{
					int column = 0;
					Double val = new Double(0);

					// Level-2 rows leave the second and third name columns blank.
					orgName[(column++)] = CellFactory.create(tmpOrg.getName());
					orgName[(column++)] = CellFactory.create("");
					orgName[(column++)] = CellFactory.create("");

					if (isOrg2Filtered)
					{
						Double median = new Double(0);

						// The third buildCondition flag together with the level-2 id scopes the
						// average; level-3 and level-4 rows switch on one more flag for each extra
						// id they pass.
						median = ReportQueries.computeAverage(conn, val, ReportQueries.buildCondition(false, false, true, false,
								false, this.filterIds, conn), null, null, t, null, null, this.filterIds, this.createdAt);

						orgName[(column++)] = CellFactory.create(((int)Math.round(median.doubleValue())) + "");
						if (modeFlag != 0)
						{
							orgName[(column++)] = CellFactory.create(decodeString(-3834, 27676));
						}
					}
					else
					{
						orgName[(column++)] = CellFactory.create(decodeString(-3834, 27676));
					}
					// Level-2 rows take their week cells from fillCounts, level-3 rows from
					// fillPercentagesAlt and level-4 rows from fillPercentages.
					fillCounts(conn, weeks, hd, column, orgName, t);
					this.formatter.writeRow(orgName);
				}
				// Every level-3 id is loaded again for each level-2 id and written only when its
				// parent is t.
				for (String t1 : (Set<String>) level3)
				{
					Organization3 curr = Organization3.load(context, conn, t1);
					if (curr.getParentId().equals(t))
					{
						boolean isOrg3Filtered = ReportQueries.hasData(null, null, t1, 3, this.filterIds, conn);
						curr.getCode();
						if ((isOrg3Filtered) || (ReportQueries.hasWeeklyData(null, null, t1, 3, weeks, hd, this.filterIds, conn)))
						{
							int column = 0;
							Double val = new Double(0);
							// Level-3 rows repeat the level-2 name in the first column.
							orgName[(column++)] = CellFactory.create(tmpOrg.getName());
							orgName[(column++)] = CellFactory.create(curr.getName());
							orgName[(column++)] = CellFactory.create("");
							if (isOrg3Filtered)
							{
								Double median = new Double(0);

								median = ReportQueries.computeAverage(conn, val, ReportQueries.buildCondition(false, false, true, true,
										false, this.filterIds, conn), null, null, t, t1, null, this.filterIds, this.createdAt);

								orgName[(column++)] = CellFactory.create(((int)Math.round(median.doubleValue())) + "");
								if (modeFlag != 0)
								{
									orgName[(column++)] = CellFactory.create(decodeString(-3834, 27676));
								}
							}
							else
							{
								orgName[(column++)] = CellFactory.create(decodeString(-3834, 27676));
							}
							fillPercentagesAlt(conn, weeks, hd, column, orgName, t1);
							this.formatter.writeRow(orgName);
						}
					}
					// This loop runs for every level-3 id, matched or not, and the second test in
					// the condition below drops those outside t.
					for (String t2 : (Set<String>) level4)
					{
						Organization3 czo = Organization3.load(context, conn, t2);

						// A level-4 row appears only when its parent is t1 and the parent of t1 is
						// t, so it is written under its own level-2 and level-3 names.
						if ((czo.getParentId().equals(t1)) && (curr.getParentId().equals(t)))
						{
							boolean isOrgFiltered = ReportQueries.hasData(null, null, t2, 4, this.filterIds, conn);
							if ((isOrgFiltered) || (ReportQueries.hasWeeklyData(null, null, t2, 4, weeks, hd, this.filterIds, conn)))
							{
								int column = 0;
								Double val = new Double(0);
								orgName[(column++)] = CellFactory.create(tmpOrg.getName());
								orgName[(column++)] = CellFactory.create(curr.getName());
								orgName[(column++)] = CellFactory.create(czo.getName());
								if (isOrgFiltered)
								{
									Double median = new Double(0);

									median = ReportQueries.computeAverage(conn, val, ReportQueries.buildCondition(false, false, true,
											true, true, this.filterIds, conn), null, null, t, t1, t2, this.filterIds, this.createdAt);

									orgName[(column++)] = CellFactory.create(((int)Math.round(median.doubleValue())) + "");
									if (modeFlag != 0)
									{
										orgName[(column++)] = CellFactory.create(decodeString(-3834, 27676));
									}
								}
								else
								{
									orgName[(column++)] = CellFactory.create(decodeString(-3834, 27676));
								}
								fillPercentages(conn, weeks, hd, column, orgName, t2);

								this.formatter.writeRow(orgName);
							}
						}
						if (modeFlag != 0) {
							break;
						}
					}
					if (modeFlag != 0) {
						break;
					}
				}
				if (modeFlag != 0) {
					break;
				}
			}
			this.formatter.finish();
		}
		catch (Throwable thrown)
		{
			// rethrow lets a checked or unchecked Throwable leave generate unwrapped; it never
			// returns, and the throw keyword only satisfies the method's control flow.
			throw rethrow(thrown);
		}
	}


	/**
	 * Same loop as fillCounts but runs buildPercentQuery, and try-with-resources closes both the
	 * result set and the statement after each week; used for level-4 rows.
	 */
	private int fillPercentages(Connection conn, int[][] weeks, int numberOfWeeks, int firstColumn, CellValue[] data, String orgId)
			throws SQLException
	{
		int modeFlag = getMode();
		int idx = firstColumn;
		int i = numberOfWeeks - 1;
		while (i >= 0)
		{
			Double val = new Double(0);
			Double stored = new Double(0);
			Double result = new Double(0);
			String queryPercent = buildPercentQuery(conn);
			try (PreparedStatement pstPercent = conn.prepareStatement(queryPercent))
			{
				int number = 1;
				pstPercent.setInt(number++, weeks[0][i]);
				pstPercent.setInt(number++, weeks[1][i]);
				pstPercent.setString(number++, orgId);
				number = Utility.bindSetParametersTrimmed(number, pstPercent, filterIds, true);

				pstPercent.setInt(number++, weeks[0][i]);
				pstPercent.setInt(number++, weeks[1][i]);
				pstPercent.setString(number++, orgId);
				number = Utility.bindSetParametersTrimmed(number, pstPercent, this.filterIds, true);

				try (ResultSet res = pstPercent.executeQuery())
				{
					if (res.next())
					{
						val = new Double(res.getDouble(decodeString(-3837, -18306)));
						stored = new Double(res.getDouble(decodeString(-3806, -15063)));
						if (stored.doubleValue() == 0.0D)
						{
							result = 0d;
							if (modeFlag != 0) {
								result = val.doubleValue() / stored.doubleValue();
							}
						}
						else
						{
							result = val.doubleValue() / stored.doubleValue();
						}
						val = result * 100.0D;
					}
				}
			}
			// idx advances here, so the return value is firstColumn plus the number of weeks
			// written.
			data[(idx++)] = CellFactory.create(((int)Math.round(val)) + "");

			i--;
			if (modeFlag != 0) {
				break;
			}
		}
		return idx;
	}

	/**
	 * Same as fillPercentages except that the query comes from buildPercentQueryAlt; used for
	 * level-3 rows.
	 */
	private int fillPercentagesAlt(Connection conn, int[][] weeks, int numberOfWeeks, int firstColumn, CellValue[] data, String orgId)
			throws SQLException
	{
		int modeFlag = getMode();
		int idx = firstColumn;
		int i = numberOfWeeks - 1;
		while (i >= 0)
		{
			Double val = new Double(0);
			Double stored = new Double(0);
			Double result = new Double(0);
			String queryPercent = buildPercentQueryAlt(conn);
			try (PreparedStatement pstPercent = conn.prepareStatement(queryPercent))
			{
				int number = 1;
				pstPercent.setInt(number++, weeks[0][i]);
				pstPercent.setInt(number++, weeks[1][i]);
				pstPercent.setString(number++, orgId);
				number = Utility.bindSetParametersTrimmed(number, pstPercent, filterIds, true);

				pstPercent.setInt(number++, weeks[0][i]);
				pstPercent.setInt(number++, weeks[1][i]);
				pstPercent.setString(number++, orgId);
				number = Utility.bindSetParametersTrimmed(number, pstPercent, filterIds, true);

				try (ResultSet res = pstPercent.executeQuery())
				{
					if (res.next())
					{
						val = new Double(res.getDouble(decodeString(-3837, -18306)));
						stored = new Double(res.getDouble(decodeString(-3806, -15063)));
						if (stored.doubleValue() == 0.0D)
						{
							result = 0d;
							if (modeFlag != 0) {
								result = val.doubleValue() / stored.doubleValue();
							}
						}
						else
						{
							result = val.doubleValue() / stored.doubleValue();
						}
						val = result * 100.0D;
					}
				}
			}
			data[(idx++)] = CellFactory.create(((int)Math.round(val)) + "");

			i--;
			if (modeFlag != 0) {
				break;
			}
		}
		return idx;
	}

	/**
	 * Changes the mode for every instance; generate and each fill method read it once when they
	 * start.
	 */
	public static void setMode(int m)
	{
		mode = m;
	}

	public static int getMode()
	{
		return mode;
	}
	/**
	 * Gives a fixed offset in mode 0 and zero in any other mode.
	 */
	public static int getOffset()
	{
		int off = 0;
		if (getMode() == 0) {
			off = 82;
		}
		return off;
	}

	/**
	 * Returns the table entry selected by the low 16 bits of seed1 XORed with a fixed mask,
	 * decoding it on first request and caching the interned result in decodedStrings. Later calls
	 * with the same seed1 return the cached string whatever seed2 they pass.
	 */
	private static String decodeString(int seed1, int seed2) {
		int secretKey = seed1 ^ 0xFFFFF12F;

		int entryIdx = secretKey & 0xFFFF;
		if (decodedStrings[entryIdx] == null)
		{
			char[] chars = encodedStrings[entryIdx].toCharArray();

			int skey;
			// The low byte of the entry's first character picks a key byte from this table; the
			// default branch covers 255, the one value the cases leave out.
			switch (chars[0] & 0xFF)
			{
				case 0:
					skey = 213;
					break;
				case 1:
					skey = 102;
					break;
				case 2:
					skey = 249;
					break;
				case 3:
					skey = 108;
					break;
				case 4:
					skey = 137;
					break;
				case 5:
					skey = 134;
					break;
				case 6:
					skey = 28;
					break;
				case 7:
					skey = 95;
					break;
				case 8:
					skey = 45;
					break;
				case 9:
					skey = 48;
					break;
				case 10:
					skey = 229;
					break;
				case 11:
					skey = 96;
					break;
				case 12:
					skey = 197;
					break;
				case 13:
					skey = 148;
					break;
				case 14:
					skey = 6;
					break;
				case 15:
					skey = 140;
					break;
				case 16:
					skey = 21;
					break;
				case 17:
					skey = 52;
					break;
				case 18:
					skey = 127;
					break;
				case 19:
					skey = 33;
					break;
				case 20:
					skey = 192;
					break;
				case 21:
					skey = 160;
					break;
				case 22:
					skey = 164;
					break;
				case 23:
					skey = 17;
					break;
				case 24:
					skey = 24;
					break;
				case 25:
					skey = 154;
					break;
				case 26:
					skey = 181;
					break;
				case 27:
					skey = 97;
					break;
				case 28:
					skey = 233;
					break;
				case 29:
					skey = 67;
					break;
				case 30:
					skey = 3;
					break;
				case 31:
					skey = 207;
					break;
				case 32:
					skey = 226;
					break;
				case 33:
					skey = 99;
					break;
				case 34:
					skey = 252;
					break;
				case 35:
					skey = 178;
					break;
				case 36:
					skey = 39;
					break;
				case 37:
					skey = 225;
					break;
				case 38:
					skey = 189;
					break;
				case 39:
					skey = 54;
					break;
				case 40:
					skey = 100;
					break;
				case 41:
					skey = 235;
					break;
				case 42:
					skey = 120;
					break;
				case 43:
					skey = 237;
					break;
				case 44:
					skey = 239;
					break;
				case 45:
					skey = 212;
					break;
				case 46:
					skey = 250;
					break;
				case 47:
					skey = 16;
					break;
				case 48:
					skey = 29;
					break;
				case 49:
					skey = 113;
					break;
				case 50:
					skey = 10;
					break;
				case 51:
					skey = 196;
					break;
				case 52:
					skey = 135;
					break;
				case 53:
					skey = 63;
					break;
				case 54:
					skey = 146;
					break;
				case 55:
					skey = 155;
					break;
				case 56:
					skey = 253;
					break;
				case 57:
					skey = 144;
					break;
				case 58:
					skey = 175;
					break;
				case 59:
					skey = 103;
					break;
				case 60:
					skey = 180;
					break;
				case 61:
					skey = 201;
					break;
				case 62:
					skey = 27;
					break;
				case 63:
					skey = 68;
					break;
				case 64:
					skey = 122;
					break;
				case 65:
					skey = 26;
					break;
				case 66:
					skey = 133;
					break;
				case 67:
					skey = 34;
					break;
				case 68:
					skey = 84;
					break;
				case 69:
					skey = 139;
					break;
				case 70:
					skey = 169;
					break;
				case 71:
					skey = 152;
					break;
				case 72:
					skey = 118;
					break;
				case 73:
					skey = 174;
					break;
				case 74:
					skey = 0;
					break;
				case 75:
					skey = 23;
					break;
				case 76:
					skey = 165;
					break;
				case 77:
					skey = 150;
					break;
				case 78:
					skey = 208;
					break;
				case 79:
					skey = 19;
					break;
				case 80:
					skey = 64;
					break;
				case 81:
					skey = 117;
					break;
				case 82:
					skey = 20;
					break;
				case 83:
					skey = 199;
					break;
				case 84:
					skey = 131;
					break;
				case 85:
					skey = 194;
					break;
				case 86:
					skey = 232;
					break;
				case 87:
					skey = 5;
					break;
				case 88:
					skey = 115;
					break;
				case 89:
					skey = 43;
					break;
				case 90:
					skey = 223;
					break;
				case 91:
					skey = 147;
					break;
				case 92:
					skey = 254;
					break;
				case 93:
					skey = 60;
					break;
				case 94:
					skey = 65;
					break;
				case 95:
					skey = 205;
					break;
				case 96:
					skey = 75;
					break;
				case 97:
					skey = 161;
					break;
				case 98:
					skey = 50;
					break;
				case 99:
					skey = 130;
					break;
				case 100:
					skey = 248;
					break;
				case 101:
					skey = 153;
					break;
				case 102:
					skey = 38;
					break;
				case 103:
					skey = 228;
					break;
				case 104:
					skey = 163;
					break;
				case 105:
					skey = 176;
					break;
				case 106:
					skey = 123;
					break;
				case 107:
					skey = 87;
					break;
				case 108:
					skey = 121;
					break;
				case 109:
					skey = 22;
					break;
				case 110:
					skey = 245;
					break;
				case 111:
					skey = 187;
					break;
				case 112:
					skey = 238;
					break;
				case 113:
					skey = 151;
					break;
				case 114:
					skey = 231;
					break;
				case 115:
					skey = 244;
					break;
				case 116:
					skey = 32;
					break;
				case 117:
					skey = 125;
					break;
				case 118:
					skey = 107;
					break;
				case 119:
					skey = 77;
					break;
				case 120:
					skey = 42;
					break;
				case 121:
					skey = 56;
					break;
				case 122:
					skey = 93;
					break;
				case 123:
					skey = 186;
					break;
				case 124:
					skey = 116;
					break;
				case 125:
					skey = 72;
					break;
				case 126:
					skey = 47;
					break;
				case 127:
					skey = 15;
					break;
				case 128:
					skey = 143;
					break;
				case 129:
					skey = 31;
					break;
				case 130:
					skey = 149;
					break;
				case 131:
					skey = 46;
					break;
				case 132:
					skey = 255;
					break;
				case 133:
					skey = 59;
					break;
				case 134:
					skey = 216;
					break;
				case 135:
					skey = 211;
					break;
				case 136:
					skey = 9;
					break;
				case 137:
					skey = 138;
					break;
				case 138:
					skey = 214;
					break;
				case 139:
					skey = 111;
					break;
				case 140:
					skey = 79;
					break;
				case 141:
					skey = 200;
					break;
				case 142:
					skey = 209;
					break;
				case 143:
					skey = 4;
					break;
				case 144:
					skey = 2;
					break;
				case 145:
					skey = 218;
					break;
				case 146:
					skey = 112;
					break;
				case 147:
					skey = 171;
					break;
				case 148:
					skey = 142;
					break;
				case 149:
					skey = 132;
					break;
				case 150:
					skey = 101;
					break;
				case 151:
					skey = 86;
					break;
				case 152:
					skey = 221;
					break;
				case 153:
					skey = 73;
					break;
				case 154:
					skey = 18;
					break;
				case 155:
					skey = 57;
					break;
				case 156:
					skey = 49;
					break;
				case 157:
					skey = 179;
					break;
				case 158:
					skey = 89;
					break;
				case 159:
					skey = 177;
					break;
				case 160:
					skey = 162;
					break;
				case 161:
					skey = 13;
					break;
				case 162:
					skey = 240;
					break;
				case 163:
					skey = 35;
					break;
				case 164:
					skey = 202;
					break;
				case 165:
					skey = 126;
					break;
				case 166:
					skey = 14;
					break;
				case 167:
					skey = 74;
					break;
				case 168:
					skey = 188;
					break;
				case 169:
					skey = 157;
					break;
				case 170:
					skey = 136;
					break;
				case 171:
					skey = 173;
					break;
				case 172:
					skey = 145;
					break;
				case 173:
					skey = 193;
					break;
				case 174:
					skey = 109;
					break;
				case 175:
					skey = 58;
					break;
				case 176:
					skey = 170;
					break;
				case 177:
					skey = 251;
					break;
				case 178:
					skey = 83;
					break;
				case 179:
					skey = 242;
					break;
				case 180:
					skey = 210;
					break;
				case 181:
					skey = 241;
					break;
				case 182:
					skey = 166;
					break;
				case 183:
					skey = 124;
					break;
				case 184:
					skey = 66;
					break;
				case 185:
					skey = 1;
					break;
				case 186:
					skey = 12;
					break;
				case 187:
					skey = 185;
					break;
				case 188:
					skey = 30;
					break;
				case 189:
					skey = 190;
					break;
				case 190:
					skey = 183;
					break;
				case 191:
					skey = 88;
					break;
				case 192:
					skey = 80;
					break;
				case 193:
					skey = 215;
					break;
				case 194:
					skey = 94;
					break;
				case 195:
					skey = 69;
					break;
				case 196:
					skey = 61;
					break;
				case 197:
					skey = 195;
					break;
				case 198:
					skey = 203;
					break;
				case 199:
					skey = 71;
					break;
				case 200:
					skey = 182;
					break;
				case 201:
					skey = 227;
					break;
				case 202:
					skey = 156;
					break;
				case 203:
					skey = 114;
					break;
				case 204:
					skey = 247;
					break;
				case 205:
					skey = 82;
					break;
				case 206:
					skey = 105;
					break;
				case 207:
					skey = 62;
					break;
				case 208:
					skey = 90;
					break;
				case 209:
					skey = 219;
					break;
				case 210:
					skey = 98;
					break;
				case 211:
					skey = 104;
					break;
				case 212:
					skey = 106;
					break;
				case 213:
					skey = 110;
					break;
				case 214:
					skey = 236;
					break;
				case 215:
					skey = 92;
					break;
				case 216:
					skey = 206;
					break;
				case 217:
					skey = 55;
					break;
				case 218:
					skey = 204;
					break;
				case 219:
					skey = 167;
					break;
				case 220:
					skey = 41;
					break;
				case 221:
					skey = 37;
					break;
				case 222:
					skey = 119;
					break;
				case 223:
					skey = 230;
					break;
				case 224:
					skey = 198;
					break;
				case 225:
					skey = 222;
					break;
				case 226:
					skey = 158;
					break;
				case 227:
					skey = 25;
					break;
				case 228:
					skey = 243;
					break;
				case 229:
					skey = 234;
					break;
				case 230:
					skey = 7;
					break;
				case 231:
					skey = 220;
					break;
				case 232:
					skey = 191;
					break;
				case 233:
					skey = 53;
					break;
				case 234:
					skey = 51;
					break;
				case 235:
					skey = 172;
					break;
				case 236:
					skey = 11;
					break;
				case 237:
					skey = 159;
					break;
				case 238:
					skey = 36;
					break;
				case 239:
					skey = 44;
					break;
				case 240:
					skey = 224;
					break;
				case 241:
					skey = 217;
					break;
				case 242:
					skey = 184;
					break;
				case 243:
					skey = 85;
					break;
				case 244:
					skey = 246;
					break;
				case 245:
					skey = 8;
					break;
				case 246:
					skey = 141;
					break;
				case 247:
					skey = 128;
					break;
				case 248:
					skey = 91;
					break;
				case 249:
					skey = 81;
					break;
				case 250:
					skey = 168;
					break;
				case 251:
					skey = 76;
					break;
				case 252:
					skey = 40;
					break;
				case 253:
					skey = 70;
					break;
				case 254:
					skey = 78;
					break;
				default:
					skey = 129;
					break;
			}

			// skey1 is the low byte of seed2 and skey2 its second byte, each reduced by the table
			// key modulo 256; for example, a low byte of 10 with a table key of 20 gives 10 − 20 =
			// −10, corrected to 246.
			int skey1 = seed2 & 0xFF;
			skey1 -= skey;
			if (skey1 < 0) {
				skey1 += 256;
			}
			int skey2 = seed2 & 0xFFFF;
			skey2 >>>= 8;
			skey2 -= skey;
			if (skey2 < 0) {
				skey2 += 256;
			}
			// Even positions use skey1 and odd positions skey2; after each character its key is
			// rotated right by three bits, XORed with the decoded character and masked to one
			// byte, so each output depends on every earlier character of the same parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0)
				{
					chars[i] = ((char)(chars[i] ^ skey1));

					skey1 = (skey1 >>> 3 | skey1 << 5) ^ chars[i];

					skey1 &= 255;
				}
				else
				{
					chars[i] = ((char)(chars[i] ^ skey2));

					skey2 = (skey2 >>> 3 | skey2 << 5) ^ chars[i];

					skey2 &= 255;
				}
			}
			// Interning makes repeated lookups of one entry return the identical String instance.
			decodedStrings[entryIdx] = new String(chars).intern();
		}
		return decodedStrings[entryIdx];
	}

	/**
	 * Returns its argument as is.
	 */
	private static Throwable unwrap(Throwable t) {
		return t;
	}
	/**
	 * The unchecked cast to T lets a checked Throwable leave a method that declares only T, which
	 * Java infers as RuntimeException at the call site; the RuntimeException return type lets
	 * callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw ((T)t);
	}

	/**
	 * Encoded table filled by the static initializer; decodeString reads an entry only when its
	 * cached slot is still empty.
	 */
	private static final String[] encodedStrings;

	/**
	 * Lazy cache of decoded entries, the same size as the encoded table and empty until each entry
	 * is first requested.
	 */
	private static final String[] decodedStrings;


	// fills the encoded string table; each entry is prefixed by its length
	static
	{
		// Forty-six slots; more chunks in the two data parts than this would overflow the array.
		String[] strings = new String[46];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The first chunk's length is given here; every later chunk's length is read from the
		// character just before that chunk.
		char chunkLength = '?';

		// Resets the shared mode whenever the class is loaded.
		setMode(0);
		int pos = -1;
		int key = 66;
		boolean lastPart = false;
		while (true)
		{
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do
			{
				int mask;
				// Each character is XORed with key ^ mask, the mask cycling over seven values by
				// position, so position 8 uses the same mask as position 1.
				switch (j % 7)
				{
					case 0:
						mask = 71;
						break;
					case 1:
						mask = 244;
						break;
					case 2:
						mask = 126;
						break;
					case 3:
						mask = 224;
						break;
					case 4:
						mask = 49;
						break;
					case 5:
						mask = 25;
						break;
					default:
						mask = 193;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			}
			while (j < chars.length);
			strings[count++] = new String(chars).intern();
			// pos now points at the next chunk's length character, and the pos++ at the top of the
			// loop steps past it.
			if ((pos += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			// When the second part runs out, the table is complete and the loop ends.
			if (lastPart)
			{
				break;
			}
			// the second part of the table uses its own key
			data = "";
			dataLength = "".length();
			chunkLength = '\b';
			pos = -1;
			key = 42;
			lastPart = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[46];
	}
}
