/*
 * Builds a weekly report of organizations arranged in a four-level hierarchy, with one percentage
 * column per four-week period, and streams it to an OutputFormatter. generate reads the year,
 * week, organization and filter options from the request. It then collects organization ids by
 * level, adding descendants and the level-2 and level-3 ancestors, and works out up to 13 periods.
 * It writes the headers and then nested rows in the order level 2, level 3, level 4. Each row
 * holds names, one value from ReportQueries and one cell per period, filled by a fill*Row method
 * that runs SQL from a build*Sql method. Instance fields carry the requested year, week and filter
 * ids between these methods, and a static options array shared by every instance decides whether
 * each loop runs past its first pass.
 */
package com.lorlator.custom.tcc.newreports.weekly;

import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.tcc.queries.ReportQueries;
import com.lorlator.db.CriteriaBuilder;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class WeeklyReportGenerator2 implements ReportGenerator
{

	/**
	 * Receives all output, in this order: writeHeader, an optional writeTitle, startBody, one
	 * writeRow per row, then finish.
	 */
	private final OutputFormatter formatter;

	/**
	 * Upper bound on the number of period columns. The periodValues array in generate is sized
	 * with the literal 13, so the two values must change together.
	 */
	private final int periodCount = 13;

	/**
	 * Taken once when the generator is built and passed to every calculateValue call, so one
	 * instance reports against the same instant on every run.
	 */
	private final Timestamp generatedAt = EKPDate.now();

	/**
	 * Set from the request in generate and then advanced in place by the period loop, so after
	 * that loop it holds the year after the last period, not the requested year.
	 */
	private int reportYear = 0;

	private int startWeek = 0;

	/**
	 * These sets and the two ints above are overwritten on each generate call and read by the fill
	 * and build methods, so one instance should serve one generate call at a time.
	 */
	private Set<String> selectedOrgIds;
	private Set<String> orgIds;
	private Set<String> filterIds;

	/**
	 * The formatter is kept for the life of the instance and is not opened or closed here.
	 */
	public WeeklyReportGenerator2(OutputFormatter formatter)
	{
		this.formatter = formatter;
	}

	/**
	 * Runs the whole report in one pass. It reads the options, resolves the organization sets,
	 * builds the period table and headers, and then writes the rows depth-first so each level-3
	 * row follows its level-2 row and each level-4 row follows its level-3 row.
	 */
	@Override
	public void generate(ReportContext context) throws SQLException, ReportWizardException
	{

		ResourceBundle bundle = context.getResourceBundle();
		Connection dataConnection = context.getConnection();
		HttpServletRequest request = context.getRequest();
		Calendar calendar = context.getCalendarHolder().get();
		ContextManager manager2 = context.getContextManager();
		ViewContext[] options = getSharedOptions();
		// MONDAY (2) as first day and a minimum of 4 days in week one give ISO 8601 week
		// numbering. Fields 1 and 3 below are Calendar.YEAR and Calendar.WEEK_OF_YEAR under those
		// rules.
		calendar.setFirstDayOfWeek(2);
		calendar.setMinimalDaysInFirstWeek(4);
		int currentYear = calendar.get(1);
		int currentWeek = calendar.get(3);
		List<String> headerValues = new ArrayList();
		// Row 0 holds the week number and row 1 the year of each period, in ascending order; only
		// the first periodTotal columns are filled.
		int[][] periodValues = new int[2][13];

		int counter1 = 0;
		int periodTotal = 0;
		int counter3 = 0;

		// A null or empty organization selection is handled below by falling back to the user's
		// organization scope.
		selectedOrgIds = ReportOptionsKey.ORGANIZATION.getSelectedValues(context);
		String filterKey = ReportOptionsKey.FILTER.toString();
		filterIds = Utility.getParameterSet(filterKey, request);

		// If no year is sent, the current calendar year is used. Integer.valueOf below throws
		// NumberFormatException for any text that is not a decimal integer.
		String yearStr = Utility.getParameter(ReportOptionsKey.YEAR.toString(), request);
		if (yearStr == "") {
			yearStr = currentYear + "";
		} else {
			yearStr = Utility.getParameter(ReportOptionsKey.YEAR.toString(), request);
		}

		reportYear = Integer.valueOf(yearStr);

		String weekStr = Utility.getParameter(ReportOptionsKey.WEEK.toString(), request);

		if (weekStr == "") {
			weekStr = "";
		} else {
			weekStr = Utility.getParameter(ReportOptionsKey.WEEK.toString(), request);
		}
		// The week parameter is parsed the same way and gives the first period of the report.
		startWeek = Integer.valueOf(weekStr);

		// When no filter ids were sent, the year and week are read again by the same rules as
		// above.
		if (filterIds == null || filterIds.isEmpty()) {
			String currentYearStr = Utility.getParameter(ReportOptionsKey.YEAR.toString(), request);
			if (currentYearStr == "") {
				currentYearStr = currentYear + "";
			} else {
				currentYearStr = Utility.getParameter(ReportOptionsKey.YEAR.toString(), request);
			}

			reportYear = Integer.valueOf(currentYearStr);

			String yearStartStr2 = Utility.getParameter(ReportOptionsKey.WEEK.toString(), request);

			if (yearStartStr2 == "") {
				yearStartStr2 = "";
			} else {
				yearStartStr2 = Utility.getParameter(ReportOptionsKey.WEEK.toString(), request);
			}

			startWeek = Integer.valueOf(yearStartStr2);
		}

		orgIds = new HashSet();
		// When nothing is selected, or the selection holds one fixed marker value, the ids come
		// from the user's organization scope plus any extra ids listed in the report settings.
		// Otherwise exactly the selected ids are used.
		if (selectedOrgIds == null
				|| selectedOrgIds.isEmpty()
				|| selectedOrgIds.contains(decodeString(26954, -17912))) {
			orgIds
					.addAll(
							context.getOrganizationScope().getOrganizationIds(
									context.getContextManager(),
									dataConnection,
									context.getContextManager().getUserId()));
			Set<String> controlOrgIds = ReportQueries.getExtraOrganizationIds(
					context.getReportSettings(),
					dataConnection);
			if (controlOrgIds != null && !controlOrgIds.isEmpty()) {
				orgIds.addAll(controlOrgIds);
			}

			if (options == null) {
				orgIds.addAll(selectedOrgIds);
			}

		} else {
			orgIds.addAll(selectedOrgIds);
		}

		// The HashSets drop duplicates, so an organization reached both directly and as a
		// descendant or ancestor still gets a single row.
		Collection<String> level1OrgIds = new HashSet<String>();
		Collection<String> level2OrgIds = new HashSet<String>();
		Collection<String> level3OrgIds = new HashSet<String>();
		Collection<String> level4OrgIds = new HashSet<String>();

		// Only levels 1 to 3 keep Organization2 objects, because only those levels are expanded to
		// their descendants below.
		List<Organization2> level1OrgData = new ArrayList<Organization2>();
		List<Organization2> level2OrgData = new ArrayList<Organization2>();
		List<Organization2> level3OrgData = new ArrayList<Organization2>();
		// Sorts each chosen organization into the id set for its level. An organization whose
		// level is outside 1 to 4 is dropped.
		for (Iterator<String> orgIterator = orgIds.iterator(); orgIterator.hasNext();) {
			String orgId = orgIterator.next();
			Organization2 org = manager2.getOrganizationManager().getOrganization(dataConnection, orgId);
			if (org.getLevel(manager2, dataConnection) == 1) {
				level1OrgIds.add(org.getId());
				level1OrgData.add(org);
			}

			if (org.getLevel(manager2, dataConnection) == 2) {
				level2OrgIds.add(org.getId());
				level2OrgData.add(org);
			}

			if (org.getLevel(manager2, dataConnection) == 3) {
				level3OrgIds.add(org.getId());
				level3OrgData.add(org);
			}

			if (org.getLevel(manager2, dataConnection) == 4) {
				level4OrgIds.add(org.getId());
			}

			if (options == null) {
				break;
			}
		}

		// Each list is replaced by what getDescendants returns; the loops below sort those
		// organizations into the level id sets.
		level1OrgData = Organization2.getDescendants(
				level1OrgData,
				manager2,
				dataConnection);
		level2OrgData = Organization2.getDescendants(
				level2OrgData,
				manager2,
				dataConnection);
		level3OrgData = Organization2.getDescendants(
				level3OrgData,
				manager2,
				dataConnection);
		// Descendants of level-1 organizations can sit at levels 2 to 4, so all three deeper sets
		// are checked. Level-1 ids never get rows of their own.
		for (Iterator<Organization2> level1Iterator = level1OrgData.iterator(); level1Iterator.hasNext();) {
			Organization2 org = level1Iterator.next();
			if (org.getLevel(manager2, dataConnection) == 2) {
				level2OrgIds.add(org.getId());
			}

			if (org.getLevel(manager2, dataConnection) == 3) {
				level3OrgIds.add(org.getId());
			}

			if (org.getLevel(manager2, dataConnection) == 4) {
				level4OrgIds.add(org.getId());
			}

			if (options == null) {
				break;
			}
		}

		// Descendants of level-2 organizations can only add to levels 3 and 4.
		for (Iterator<Organization2> level2Iterator = level2OrgData.iterator(); level2Iterator.hasNext();) {
			Organization2 org = level2Iterator.next();
			if (org.getLevel(manager2, dataConnection) == 3) {
				level3OrgIds.add(org.getId());
			}

			if (org.getLevel(manager2,
					dataConnection) == 4) {
				level4OrgIds.add(org.getId());
			}

			if (options == null) {
				break;
			}
		}

		for (Iterator<Organization2> level3Iterator = level3OrgData.iterator(); level3Iterator.hasNext();) {
			Organization2 org = level3Iterator.next();
			if (org.getLevel(manager2, dataConnection) == 4) {
				level4OrgIds.add(org.getId());
			}

			if (options == null) {
				break;
			}
		}

		// Make sure the ancestors of level 3 and 4 organizations get their own rows
		for (Iterator<String> orgIterator = orgIds.iterator(); orgIterator.hasNext();) {
			// The output loop starts only from level-2 ids and nests deeper rows by exact parent
			// id. Without these ancestors, a chosen level-3 or level-4 organization whose parents
			// were not chosen would never be printed.
			String orgId = orgIterator.next();
			Organization2 org = manager2.getOrganizationManager().getOrganization(dataConnection, orgId);
			Organization2 level2Ancestor = null;
			Organization2 level3Ancestor = null;
			if (org.getLevel(manager2, dataConnection) == 3) {
				level2Ancestor = org.getAncestor(manager2,
						dataConnection, 2);
			}

			if (org.getLevel(manager2, dataConnection) == 4) {
				level3Ancestor = org.getAncestor(manager2,
						dataConnection, 3);
				level2Ancestor = org
						.getAncestor(manager2, dataConnection, 2);
			}

			if (level2Ancestor != null
					&& !level2OrgIds.contains(level2Ancestor.getId())) {
				level2OrgIds.add(level2Ancestor.getId());
			}

			if (level3Ancestor != null
					&& !level3OrgIds.contains(level3Ancestor.getId())) {
				level3OrgIds.add(level3Ancestor.getId());
			}

			if (options == null) {
				break;
			}
		}

		// The four fixed columns, which match the first four cells written for every row: three
		// name columns and the value column.
		headerValues.add(bundle.getString(decodeString(26968, -25664)));
		headerValues.add(bundle.getString(decodeString(26986, -29585)));
		headerValues.add(bundle.getString(decodeString(26960, -17996)));
		headerValues.add(bundle.getString(decodeString(26950, 25640)));
		// Steps through periods four weeks apart. Only a week of exactly 52 wraps, to week 4 of
		// the next year; any other week just gains 4. For example, with the current week 20,
		// outside December, and week 4 of the current year requested, the periods are weeks 4, 8,
		// 12, 16 and 20, then week 24 stops the loop. In December, Calendar.MONTH 11, later weeks
		// of the current year are kept, and the loop stops once the year passes the current one.
		int week = startWeek;
		for (int i = 0; i < periodCount; ++i) {
			if (week > currentWeek && reportYear == currentYear
					&& calendar.get(2) != 11) {
				break;
			}
			if (periodTotal > periodCount
					|| reportYear > currentYear && options != null) {
				break;
			}
			periodValues[0][i] = week;
			periodValues[1][i] = reportYear;
			if (week == 52) {
				week = 4;
				++reportYear;
			} else {
				week += 4;
				if (options == null) {
					week = 4;
					++reportYear;
				}
			}

			++periodTotal;
			if (options == null) {
				break;
			}
		}

		// Headers run from the latest period back to the earliest, and the fill methods also walk
		// i downward, so each period cell lands under its own header. The bundle key here is built
		// by adding the week number to a fixed prefix, so the bundle needs one key per week value
		// used. The year is appended outside the lookup.
		for (int i = periodTotal - 1; i >= 0; --i) {
			headerValues.add(bundle.getString(decodeString(26953, -5391) + periodValues[0][i])
					+ decodeString(26989, 21373) + periodValues[1][i] + "");
			if (options == null) {
				break;
			}
		}

		// headers.length, which is 4 plus periodTotal, sets the size of every row array below.
		String[] headers = (String[]) headerValues
				.toArray(new String[headerValues.size()]);

		formatter.writeHeader(bundle.getString(decodeString(26983, -29441)), bundle
				.getString(decodeString(26945, 14929)), headers);

		// The title comes from a request parameter and is written only when a context manager is
		// present.
		if (context.getContextManager() != null) {
			formatter.writeTitle(context.getParameter(decodeString(26958, -24452)));
		}

		formatter.startBody();

		boolean isReportFiltered = false;

		Collection<String> outerLoop = level2OrgIds;
		for (String level2OrgId : outerLoop) {
			// One array is reused for this organization and all its nested rows. Each row
			// overwrites the slots from index 0 onward before its writeRow call.
			CellValue[] rowCells = new CellValue[headers.length];
			Organization2 org4 = manager2.getOrganizationManager().getOrganization(dataConnection, level2OrgId);
			// isReportFiltered holds the hasData result. A row is written if either the org has
			// data or hasPeriodData finds data for any of the periods.
			isReportFiltered = ReportQueries.hasData(null, null,
					level2OrgId, 2, filterIds, dataConnection);
			if (isReportFiltered
					|| ReportQueries.hasPeriodData(null, null,
							level2OrgId, 2, periodValues, periodTotal,
							filterIds, dataConnection)) {
				int cellIndex = 0;
				Double valueadd = new Double(0.0D);
				rowCells[cellIndex++] = CellFactory.create(org4.getName());
				rowCells[cellIndex++] = CellFactory.create("");
				rowCells[cellIndex++] = CellFactory.create("");
				// The value column is calculateValue rounded to an int, for example 12.5 becomes
				// "13". Without data it holds a fixed placeholder string. The criteria flags and
				// the ids passed grow by one level for each deeper row.
				if (isReportFiltered) {
					valueadd = ReportQueries
							.calculateValue(dataConnection,
									valueadd,
									ReportQueries
											.buildCriteria(
													false,
													false,
													true,
													false,
													false,
													filterIds,
													dataConnection),
									null, null, level2OrgId, null, null,
									filterIds, generatedAt);
					rowCells[cellIndex++] = CellFactory.create((int) Math.round(valueadd
							.doubleValue())
							+ "");
					if (options == null) {
						rowCells[cellIndex++] = CellFactory.create(decodeString(
								26963, -9544));
					}
				} else {
					rowCells[cellIndex++] = CellFactory.create(decodeString(
							26963, -9544));
				}

				// The period cells start at cellIndex, which is 4 here, directly after the fixed
				// columns. The returned index is not used.
				this.fillPrimaryRow(dataConnection,
						periodValues, periodTotal, cellIndex, rowCells, level2OrgId);
				formatter.writeRow(rowCells);
			}

			// Every level-3 id is visited for each level-2 id, and only those whose parent id
			// equals the current level-2 id produce rows.
			for (Iterator<String> level3Iterator = level3OrgIds.iterator(); level3Iterator
					.hasNext();) {
				String level3OrgId = level3Iterator.next();
				Organization2 org5 = manager2.getOrganizationManager().getOrganization(dataConnection, level3OrgId);
				if (org5.getParentId().equals(level2OrgId)) {
					isReportFiltered = ReportQueries.hasData(
							null, null, level3OrgId, 3, filterIds,
							dataConnection);
					org5.getParent();
					if (isReportFiltered
							|| ReportQueries.hasPeriodData(null, null,
									level3OrgId, 3, periodValues, periodTotal,
									filterIds, dataConnection)) {
						int level3CellIndex = 0;
						Double level3Value = new Double(0.0D);
						// The level-2 name stays in the first column so each nested row shows its
						// full path.
						rowCells[level3CellIndex++] = CellFactory.create(org4.getName());
						rowCells[level3CellIndex++] = CellFactory.create(org5.getName());
						rowCells[level3CellIndex++] = CellFactory.create("");
						if (isReportFiltered) {
							level3Value = ReportQueries
									.calculateValue(
											dataConnection,
											level3Value,
											ReportQueries
													.buildCriteria(
															false,
															false,
															true,
															true,
															false,
															filterIds,
															dataConnection),
											null, null, level2OrgId, level3OrgId,
											null, filterIds, generatedAt);
							rowCells[level3CellIndex++] = CellFactory.create((int) Math.round(level3Value
									.doubleValue()) + "");
							if (options == null) {
								rowCells[level3CellIndex++] = CellFactory
										.create(decodeString(26963, -9544));
							}
						} else {
							rowCells[level3CellIndex++] = CellFactory
									.create(decodeString(26963, -9544));
						}

						this.fillSecondaryRow(
								dataConnection, periodValues, periodTotal,
								level3CellIndex, rowCells, level3OrgId);
						formatter.writeRow(rowCells);
					}
				}

				// This loop sits inside the level-3 loop but outside its parent check, so it runs
				// for every level-3 id. It prints only level-4 organizations whose parent is this
				// level-3 org, itself under the current level-2 org. As a result, each level-4
				// organization is fetched once for every level-2 and level-3 pair.
				Iterator<String> level4Iterator = level4OrgIds
						.iterator();

				while (level4Iterator.hasNext()) {
					String level4OrgId = level4Iterator
							.next();
					Organization2 org6 = manager2.getOrganizationManager().getOrganization(dataConnection, level4OrgId);
					if (org6.getParentId().equals(level3OrgId)
							&& org5.getParentId().equals(level2OrgId)) {
						isReportFiltered = ReportQueries
								.hasData(null, null, level4OrgId, 4, filterIds,
										dataConnection);
						if (isReportFiltered
								|| ReportQueries
										.hasPeriodData(
												null,
												null,
												level4OrgId,
												4,
												periodValues,
												periodTotal,
												filterIds,
												dataConnection)) {
							int level4CellIndex = 0;
							Double level4Value = new Double(
									0.0D);
							rowCells[level4CellIndex++] = CellFactory
									.create(org4.getName());
							rowCells[level4CellIndex++] = CellFactory
									.create(org5.getName());
							rowCells[level4CellIndex++] = CellFactory
									.create(org6.getName());
							if (isReportFiltered) {
								level4Value = ReportQueries
										.calculateValue(
												dataConnection,
												level4Value,
												ReportQueries
														.buildCriteria(
																false,
																false,
																true,
																true,
																true,
																filterIds,
																dataConnection),
												null, null,
												level2OrgId, level3OrgId,
												level4OrgId, filterIds,
												generatedAt);
								rowCells[level4CellIndex++] = CellFactory
										.create((int) Math
												.round(level4Value
														.doubleValue())
												+ "");
								if (options == null) {
									rowCells[level4CellIndex++] = CellFactory
											.create(decodeString(
													26963,
													-9544));
								}
							} else {
								rowCells[level4CellIndex++] = CellFactory
										.create(decodeString(
												26963,
												-9544));
							}

							// Level-4 rows use fillTertiaryRow, which runs the statement from
							// buildPrimarySql.
							this
									.fillTertiaryRow(
											dataConnection,
											periodValues,
											periodTotal,
											level4CellIndex,
											rowCells,
											level4OrgId);
							formatter.writeRow(rowCells);
						}
					}

					if (options == null) {
						break;
					}
				}

				if (options == null) {
					break;
				}
			}

			if (options == null) {
				break;
			}
		}

		formatter.finish();
	}

	/**
	 * Fills one percentage cell per period, latest first, for a level-4 row, using the statement
	 * from buildPrimarySql. Returns the index after the last cell written.
	 */
	private int fillTertiaryRow(Connection connection, int[][] periods,
			int count, int cellIndex, CellValue[] cells, String orgid)
			throws SQLException
	{
		ViewContext[] options = getSharedOptions();
		for (int i = count - 1; i >= 0; --i) {
			Double percent = new Double(0.0D);
			Double expendedRate = new Double(0.0D);
			Double expendedAmount = new Double(0.0D);
			// The statement is rebuilt and prepared again for each period, although its text does
			// not change within one call because filterIds is fixed.
			try (PreparedStatement stmt = connection
					.prepareStatement(this.buildPrimarySql(connection))) {
				// Binding order must match the placeholder order built into the SQL: week, year
				// and org id, then the filter values, then the same group again. bindFilter
				// returns the next free position after the filter values.
				int nextPos = 1;
				stmt.setInt(nextPos++, periods[0][i]);
				stmt.setInt(nextPos++, periods[1][i]);
				stmt.setString(nextPos++, orgid);
				nextPos = Utility
						.bindFilter(nextPos, stmt, filterIds, true);
				stmt.setInt(nextPos++, periods[0][i]);
				stmt.setInt(nextPos++, periods[1][i]);
				stmt.setString(nextPos++, orgid);
				Utility.bindFilter(nextPos, stmt, filterIds, true);
				try (ResultSet results = stmt.executeQuery()) {
					if (results.next()) {
						expendedRate = new Double(results
								.getDouble(decodeString(26985, 27199)));
						expendedAmount = new Double(
								results
										.getDouble(decodeString(
												26948, -12481)));
						// A zero denominator gives 0 instead of the Infinity or NaN that double
						// division would produce. For example, 37.5 and 150 give 0.25, which
						// becomes 25.0 and the cell "25".
						if (expendedAmount.doubleValue() == 0.0D) {
							percent = 0.0D;
							if (options == null) {
								percent = expendedRate.doubleValue()
										/ expendedAmount.doubleValue();
							}
						} else {
							percent = expendedRate.doubleValue()
									/ expendedAmount.doubleValue();
						}

						percent = percent.doubleValue() * 100.0D;
					}
				}
			}

			// If the query returns no row, the cell is "0". Math.round rounds halves up, so 24.5
			// gives "25".
			cells[cellIndex++] = CellFactory.create((int) Math
					.round(percent.doubleValue()) + "");
			if (options == null) {
				break;
			}
		}

		return cellIndex;
	}

	/**
	 * Same steps as fillTertiaryRow, but for level-3 rows, using the statement from
	 * buildSecondarySql.
	 */
	private int fillSecondaryRow(Connection connection, int[][] periods,
			int count, int cellIndex, CellValue[] cells, String orgId)
			throws SQLException
	{
		ViewContext[] options = getSharedOptions();
		for (int i = count - 1; i >= 0; --i) {
			Double percent = new Double(0.0D);
			Double expendedRate = new Double(0.0D);
			Double expendedAmount = new Double(0.0D);
			try (PreparedStatement stmt = connection
					.prepareStatement(this.buildSecondarySql(connection))) {
				int paramIndex = 1;
				stmt.setInt(paramIndex++, periods[0][i]);
				stmt.setInt(paramIndex++, periods[1][i]);
				stmt.setString(paramIndex++, orgId);
				paramIndex = Utility.bindFilter(
						paramIndex, stmt, filterIds, true);
				stmt.setInt(paramIndex++, periods[0][i]);
				stmt.setInt(paramIndex++, periods[1][i]);
				stmt.setString(paramIndex++, orgId);
				Utility.bindFilter(paramIndex, stmt, filterIds, true);
				try (ResultSet results = stmt.executeQuery()) {

					if (results.next()) {
						expendedRate = new Double(results
								.getDouble(decodeString(26985, 27199)));
						expendedAmount = new Double(
								results
										.getDouble(decodeString(
												26948, -12481)));
						if (expendedAmount.doubleValue() == 0.0D) {
							percent = 0.0D;
							if (options == null) {
								percent = expendedRate.doubleValue()
										/ expendedAmount.doubleValue();
							}
						} else {
							percent = expendedRate.doubleValue()
									/ expendedAmount.doubleValue();
						}

						percent = percent.doubleValue() * 100.0D;
					}
				}
			}

			cells[cellIndex++] = CellFactory.create((int) Math
					.round(percent.doubleValue()) + "");
			if (options == null) {
				break;
			}
		}

		return cellIndex;
	}

	/**
	 * Same steps as the other fill methods, but for level-2 rows, and it runs the statement from
	 * buildTertiarySql.
	 */
	private int fillPrimaryRow(Connection connection, int[][] periods,
			int size, int indexCell, CellValue[] cells, String orgId)
			throws SQLException
	{
		ViewContext[] options = getSharedOptions();
		for (int i = size - 1; i >= 0; --i) {
			Double d = new Double(0.0D);
			Double expendedRate = new Double(0.0D);
			Double expendedAmount = new Double(0.0D);
			try (PreparedStatement preparedStatement = connection
					.prepareStatement(this.buildTertiarySql(connection))) {
				int param = 1;
				preparedStatement.setInt(param++, periods[0][i]);
				preparedStatement.setInt(param++, periods[1][i]);
				preparedStatement.setString(param++, orgId);
				param = Utility.bindFilter(param,
						preparedStatement, filterIds, true);
				preparedStatement.setInt(param++, periods[0][i]);
				preparedStatement.setInt(param++, periods[1][i]);
				preparedStatement.setString(param++, orgId);
				Utility.bindFilter(param, preparedStatement,
						filterIds, true);
				// This ResultSet has no try block of its own; under JDBC rules, closing the
				// statement at the end of the try also closes it.
				ResultSet results = preparedStatement.executeQuery();
				if (results.next()) {
					expendedRate = new Double(results
							.getDouble(decodeString(26985, 27199)));
					expendedAmount = new Double(
							results.getDouble(decodeString(
									26948, -12481)));
					if (expendedAmount.doubleValue() == 0.0D) {
						d = 0.0D;
						if (options == null) {
							d = expendedRate.doubleValue()
									/ expendedAmount.doubleValue();
						}
					} else {
						d = expendedRate.doubleValue()
								/ expendedAmount.doubleValue();
					}

					d = d.doubleValue() * 100.0D;
				}
			}

			cells[indexCell++] = CellFactory.create((int) Math
					.round(d.doubleValue()) + "");
			if (options == null) {
				break;
			}
		}

		return indexCell;
	}

	/**
	 * Assembles the query fragment by fragment. The filter clause is appended twice, once for each
	 * group of parameters that the fill methods bind, so the number of placeholders and the number
	 * of bindings stay equal.
	 */
	private String buildTertiarySql(Connection connect) {

		StringBuilder sql = new StringBuilder();
		// Both expressions come from CriteriaBuilder for this connection's database, so the SQL
		// text can differ between databases.
		String nullRate = CriteriaBuilder.getInstance(connect)
				.ifNull(decodeString(26946, 18542),
						decodeString(26982, -13323));
		String nullTotal = CriteriaBuilder.getInstance(connect)
				.ifNull(decodeString(26987, 24775),
						decodeString(26962, -13974));
		sql.append(decodeString(26944, 15617));
		sql.append(decodeString(26966, 27829) + nullRate
				+ decodeString(26967, 20156));
		sql.append(decodeString(26971, 23571));
		sql.append(decodeString(26973, 19937));

		sql.append(decodeString(26959, -25914));
		sql.append(decodeString(26972, 4752));
		sql.append(decodeString(26990, 3659));
		sql.append(decodeString(26955, 19906));
		sql.append(decodeString(26981, -7002));
		sql.append(decodeString(26970, 12945));
		// appendFilter adds the placeholders for filterIds here; bindFilter must fill them at the
		// matching position.
		Utility.appendFilter(sql, decodeString(26961, 20092), filterIds);
		sql.append(decodeString(26949, -31086));
		sql.append(decodeString(26969, -26166)
				+ nullTotal + decodeString(26977, -196));
		sql.append(decodeString(26974, -2951));
		sql.append(decodeString(26956, -28224));

		sql.append(decodeString(26951, -29638));
		sql.append(decodeString(26947, -4822));
		sql.append(decodeString(26965, -30812));

		sql.append(decodeString(26957, -13047));
		sql.append(decodeString(26984, -21422));
		sql.append(decodeString(26964, -28425));
		Utility.appendFilter(sql, decodeString(26991, 31173), filterIds);
		sql.append(decodeString(26980, -25058));
		return sql.toString();
	}

	/**
	 * Shares every fragment with the other two builders except the one after the fourth fragment
	 * group and the block before the second filter.
	 */
	private String buildSecondarySql(Connection connect) {

		StringBuilder sql = new StringBuilder();
		String zERO = CriteriaBuilder.getInstance(connect)
				.ifNull(decodeString(26946, 18542),
						decodeString(26982, -13323));
		String ePCOST = CriteriaBuilder.getInstance(connect)
				.ifNull(decodeString(26987, 24775),
						decodeString(26962, -13974));
		sql.append(decodeString(26944, 15617));
		sql.append(decodeString(26966, 27829) + zERO
				+ decodeString(26967, 20156));
		sql.append(decodeString(26971, 23571));

		sql.append(decodeString(26973, 19937));
		sql.append(decodeString(26959, -25914));
		sql.append(decodeString(26972, 4752));
		sql.append(decodeString(26990, 3659));
		sql.append(decodeString(26976, 7811));

		sql.append(decodeString(26970, 12945));
		Utility.appendFilter(sql, decodeString(26961, 20092), filterIds);
		sql.append(decodeString(26949, -31086));
		sql.append(decodeString(26969, -26166)
				+ ePCOST + decodeString(26977, -196));
		sql.append(decodeString(26974, -2951));
		sql.append(decodeString(26956, -28224));

		sql.append(decodeString(26951, -29638));
		sql.append(decodeString(26947, -4822));
		sql.append(decodeString(26965, -30812));

		sql.append(decodeString(26952, -3005));
		sql.append(decodeString(26964, -28425));
		Utility.appendFilter(sql, decodeString(26991, 31173), filterIds);
		sql.append(decodeString(26980, -25058));
		return sql.toString();
	}

	/**
	 * Shares the common fragments but has its own fragment before the first filter and only one
	 * fragment before the second filter.
	 */
	private String buildPrimarySql(Connection connection) {

		StringBuilder sql = new StringBuilder();
		String epRate = CriteriaBuilder.getInstance(connection)
				.ifNull(decodeString(26946, 18542),
						decodeString(26982, -13323));
		String epCount = CriteriaBuilder.getInstance(connection)
				.ifNull(decodeString(26987, 24775),
						decodeString(26962, -13974));
		sql.append(decodeString(26944, 15617));
		sql.append(decodeString(26966, 27829) + epRate
				+ decodeString(26967, 20156));

		sql.append(decodeString(26971, 23571));
		sql.append(decodeString(26973, 19937));
		sql.append(decodeString(26959, -25914));

		sql.append(decodeString(26972, 4752));
		sql.append(decodeString(26990, 3659));
		sql.append(decodeString(26988, -6830));

		Utility.appendFilter(sql, decodeString(26961, 20092), filterIds);
		sql.append(decodeString(26949, -31086));
		sql.append(decodeString(26969, -26166)
				+ epCount + decodeString(26977, -196));
		sql.append(decodeString(26974, -2951));
		sql.append(decodeString(26956, -28224));

		sql.append(decodeString(26951, -29638));
		sql.append(decodeString(26947, -4822));
		sql.append(decodeString(26965, -30812));

		sql.append(decodeString(26975, -31614));
		Utility.appendFilter(sql, decodeString(26991, 31173), filterIds);
		sql.append(decodeString(26980, -25058));
		return sql.toString();
	}

	/**
	 * Static, so the value set here affects every instance and every thread. When it is null, each
	 * loop in generate and in the fill methods stops after its first pass.
	 */
	public static void setSharedOptions(ViewContext[] options)
	{
		sharedOptions = options;
	}

	public static ViewContext[] getSharedOptions()
	{
		return sharedOptions;
	}

	/**
	 * The static initializer sets this to a new five-element array of null entries, so it is not
	 * null unless setSharedOptions(null) is called.
	 */
	private static ViewContext[] sharedOptions;

	/**
	 * decodedStrings holds the 46 table entries; decodeCache keeps each final string once
	 * decodeString has worked it out.
	 */
	private static final String[] decodedStrings;
	private static final String[] decodeCache;

	// Unpacks the encoded string table used by decodeString
	static {
		// Each chunk's length is the character just before it, starting with 'A' (65) for the
		// first chunk. Every character is XORed with the key combined with one of seven masks
		// chosen by its position modulo 7.
		String[] strings = new String[46];
		int count = 0;
		ViewContext[] initialOptions = new ViewContext[5];
		String blob = "";
		int blobLength = blob.length();
		char chunkLength = 'A';
		// Runs before any instance exists, so getSharedOptions never returns the initial null.
		setSharedOptions(initialOptions);
		int position = -1;
		int key = 46;
		boolean secondBlob = false;
		while (true) {
			position++;
			char[] chars = blob.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0: mask = 171; break;
					case 1: mask = 18; break;
					case 2: mask = 228; break;
					case 3: mask = 235; break;
					case 4: mask = 247; break;
					case 5: mask = 233; break;
					default: mask = 175; break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			strings[count++] = new String(chars).intern();
			// Moving past a chunk reads the next length character. When the first blob is used up,
			// the loop switches once to the second blob with key 1 and starting length '-' (45),
			// then stops.
			if ((position += chunkLength) < blobLength) {
				chunkLength = blob.charAt(position);
				continue;
			}
			if (secondBlob) {
				break;
			}
			blob = "";
			blobLength = blob.length();
			chunkLength = '-';
			position = -1;
			key = 1;
			secondBlob = true;
		}
		decodedStrings = strings;
		decodeCache = new String[46];
	}

	/**
	 * Returns its argument unchanged.
	 */
	private static Throwable passThrough(final Throwable t) {
		return t;
	}

	/**
	 * Returns table entry number (first argument XOR 0x694c) & 0xffff, worked out on first use and
	 * then served from decodeCache. For example, 26956 is 0x694c and gives index 0.
	 */
	private static String decodeString(final int plaintext, final int encrypted) {
		int index = (plaintext ^ 0x694c) & 0xffff;
		if (decodeCache[index] == null) {
			char[] chars = decodedStrings[index].toCharArray();
			int mask;
			// The mask comes from a fixed lookup on the low byte of the entry's first character.
			switch (chars[0] & 0xff) {
				case 0: mask = 55; break;
				case 1: mask = 128; break;
				case 2: mask = 224; break;
				case 3: mask = 151; break;
				case 4: mask = 155; break;
				case 5: mask = 164; break;
				case 6: mask = 123; break;
				case 7: mask = 66; break;
				case 8: mask = 74; break;
				case 9: mask = 41; break;
				case 10: mask = 36; break;
				case 11: mask = 246; break;
				case 12: mask = 126; break;
				case 13: mask = 24; break;
				case 14: mask = 143; break;
				case 15: mask = 39; break;
				case 16: mask = 94; break;
				case 17: mask = 183; break;
				case 18: mask = 86; break;
				case 19: mask = 7; break;
				case 20: mask = 109; break;
				case 21: mask = 150; break;
				case 22: mask = 229; break;
				case 23: mask = 46; break;
				case 24: mask = 32; break;
				case 25: mask = 226; break;
				case 26: mask = 166; break;
				case 27: mask = 113; break;
				case 28: mask = 30; break;
				case 29: mask = 70; break;
				case 30: mask = 197; break;
				case 31: mask = 227; break;
				case 32: mask = 25; break;
				case 33: mask = 107; break;
				case 34: mask = 249; break;
				case 35: mask = 136; break;
				case 36: mask = 228; break;
				case 37: mask = 62; break;
				case 38: mask = 29; break;
				case 39: mask = 146; break;
				case 40: mask = 171; break;
				case 41: mask = 27; break;
				case 42: mask = 19; break;
				case 43: mask = 153; break;
				case 44: mask = 80; break;
				case 45: mask = 174; break;
				case 46: mask = 73; break;
				case 47: mask = 140; break;
				case 48: mask = 131; break;
				case 49: mask = 248; break;
				case 50: mask = 137; break;
				case 51: mask = 2; break;
				case 52: mask = 42; break;
				case 53: mask = 52; break;
				case 54: mask = 93; break;
				case 55: mask = 242; break;
				case 56: mask = 215; break;
				case 57: mask = 157; break;
				case 58: mask = 85; break;
				case 59: mask = 40; break;
				case 60: mask = 199; break;
				case 61: mask = 203; break;
				case 62: mask = 245; break;
				case 63: mask = 186; break;
				case 64: mask = 69; break;
				case 65: mask = 173; break;
				case 66: mask = 26; break;
				case 67: mask = 83; break;
				case 68: mask = 149; break;
				case 69: mask = 221; break;
				case 70: mask = 28; break;
				case 71: mask = 103; break;
				case 72: mask = 230; break;
				case 73: mask = 195; break;
				case 74: mask = 142; break;
				case 75: mask = 202; break;
				case 76: mask = 53; break;
				case 77: mask = 172; break;
				case 78: mask = 4; break;
				case 79: mask = 160; break;
				case 80: mask = 100; break;
				case 81: mask = 78; break;
				case 82: mask = 212; break;
				case 83: mask = 161; break;
				case 84: mask = 79; break;
				case 85: mask = 135; break;
				case 86: mask = 184; break;
				case 87: mask = 210; break;
				case 88: mask = 81; break;
				case 89: mask = 162; break;
				case 90: mask = 87; break;
				case 91: mask = 177; break;
				case 92: mask = 159; break;
				case 93: mask = 187; break;
				case 94: mask = 112; break;
				case 95: mask = 120; break;
				case 96: mask = 154; break;
				case 97: mask = 132; break;
				case 98: mask = 217; break;
				case 99: mask = 255; break;
				case 100: mask = 121; break;
				case 101: mask = 12; break;
				case 102: mask = 21; break;
				case 103: mask = 239; break;
				case 104: mask = 33; break;
				case 105: mask = 89; break;
				case 106: mask = 145; break;
				case 107: mask = 133; break;
				case 108: mask = 31; break;
				case 109: mask = 233; break;
				case 110: mask = 68; break;
				case 111: mask = 23; break;
				case 112: mask = 61; break;
				case 113: mask = 238; break;
				case 114: mask = 116; break;
				case 115: mask = 117; break;
				case 116: mask = 54; break;
				case 117: mask = 67; break;
				case 118: mask = 97; break;
				case 119: mask = 176; break;
				case 120: mask = 118; break;
				case 121: mask = 209; break;
				case 122: mask = 13; break;
				case 123: mask = 101; break;
				case 124: mask = 37; break;
				case 125: mask = 63; break;
				case 126: mask = 138; break;
				case 127: mask = 134; break;
				case 128: mask = 240; break;
				case 129: mask = 49; break;
				case 130: mask = 213; break;
				case 131: mask = 18; break;
				case 132: mask = 122; break;
				case 133: mask = 3; break;
				case 134: mask = 56; break;
				case 135: mask = 58; break;
				case 136: mask = 205; break;
				case 137: mask = 17; break;
				case 138: mask = 167; break;
				case 139: mask = 6; break;
				case 140: mask = 201; break;
				case 141: mask = 106; break;
				case 142: mask = 165; break;
				case 143: mask = 170; break;
				case 144: mask = 208; break;
				case 145: mask = 75; break;
				case 146: mask = 244; break;
				case 147: mask = 77; break;
				case 148: mask = 218; break;
				case 149: mask = 200; break;
				case 150: mask = 76; break;
				case 151: mask = 60; break;
				case 152: mask = 96; break;
				case 153: mask = 95; break;
				case 154: mask = 57; break;
				case 155: mask = 20; break;
				case 156: mask = 234; break;
				case 157: mask = 35; break;
				case 158: mask = 189; break;
				case 159: mask = 178; break;
				case 160: mask = 92; break;
				case 161: mask = 194; break;
				case 162: mask = 16; break;
				case 163: mask = 254; break;
				case 164: mask = 147; break;
				case 165: mask = 15; break;
				case 166: mask = 185; break;
				case 167: mask = 182; break;
				case 168: mask = 45; break;
				case 169: mask = 163; break;
				case 170: mask = 204; break;
				case 171: mask = 144; break;
				case 172: mask = 198; break;
				case 173: mask = 190; break;
				case 174: mask = 168; break;
				case 175: mask = 8; break;
				case 176: mask = 1; break;
				case 177: mask = 241; break;
				case 178: mask = 231; break;
				case 179: mask = 110; break;
				case 180: mask = 111; break;
				case 181: mask = 141; break;
				case 182: mask = 10; break;
				case 183: mask = 180; break;
				case 184: mask = 169; break;
				case 185: mask = 5; break;
				case 186: mask = 211; break;
				case 187: mask = 9; break;
				case 188: mask = 38; break;
				case 189: mask = 88; break;
				case 190: mask = 216; break;
				case 191: mask = 102; break;
				case 192: mask = 119; break;
				case 193: mask = 148; break;
				case 194: mask = 125; break;
				case 195: mask = 236; break;
				case 196: mask = 220; break;
				case 197: mask = 225; break;
				case 198: mask = 243; break;
				case 199: mask = 156; break;
				case 200: mask = 59; break;
				case 201: mask = 253; break;
				case 202: mask = 127; break;
				case 203: mask = 34; break;
				case 204: mask = 207; break;
				case 205: mask = 251; break;
				case 206: mask = 192; break;
				case 207: mask = 11; break;
				case 208: mask = 152; break;
				case 209: mask = 219; break;
				case 210: mask = 232; break;
				case 211: mask = 98; break;
				case 212: mask = 214; break;
				case 213: mask = 114; break;
				case 214: mask = 0; break;
				case 215: mask = 91; break;
				case 216: mask = 193; break;
				case 217: mask = 43; break;
				case 218: mask = 108; break;
				case 219: mask = 175; break;
				case 220: mask = 222; break;
				case 221: mask = 65; break;
				case 222: mask = 104; break;
				case 223: mask = 252; break;
				case 224: mask = 139; break;
				case 225: mask = 191; break;
				case 226: mask = 44; break;
				case 227: mask = 48; break;
				case 228: mask = 14; break;
				case 229: mask = 181; break;
				case 230: mask = 235; break;
				case 231: mask = 250; break;
				case 232: mask = 237; break;
				case 233: mask = 105; break;
				case 234: mask = 64; break;
				case 235: mask = 72; break;
				case 236: mask = 71; break;
				case 237: mask = 130; break;
				case 238: mask = 99; break;
				case 239: mask = 206; break;
				case 240: mask = 90; break;
				case 241: mask = 84; break;
				case 242: mask = 179; break;
				case 243: mask = 188; break;
				case 244: mask = 129; break;
				case 245: mask = 124; break;
				case 246: mask = 50; break;
				case 247: mask = 247; break;
				case 248: mask = 82; break;
				case 249: mask = 51; break;
				case 250: mask = 196; break;
				case 251: mask = 47; break;
				case 252: mask = 223; break;
				case 253: mask = 115; break;
				case 254: mask = 158; break;
				default: mask = 22; break;
			}
			// Two keys come from the low and high bytes of the second argument minus the mask,
			// wrapped into 0 to 255. For example, low byte 63 with mask 100 gives -37, which
			// becomes 219.
			int evenKey = (encrypted & 0xff) - mask;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((encrypted & 0xffff) >>> 8) - mask;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Characters at even and odd positions use separate keys. After each character, its
			// key is rotated right by 3 within a byte and XORed with the newly produced character,
			// so every output depends on all earlier ones at the same parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// Once cached, the entry is never worked out again. The cache has no locking, so two
			// threads may both compute the same entry.
			decodeCache[index] = new String(chars).intern();
		}
		return decodeCache[index];
	}

	/**
	 * Throws any Throwable without declaring it: the unchecked cast to R is erased at compile
	 * time, so checked exceptions pass through unwrapped. The declared return type only lets
	 * callers write "throw rethrow(e)".
	 */
	private static <R extends Throwable> RuntimeException rethrow(final Throwable cause)
			throws R
	{
		throw (R) cause;
	}
}
