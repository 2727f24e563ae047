/*
 * Builds a tabular report of one average value and one ratio per four-week period for a hierarchy
 * of organizations at levels 2 to 4, and streams it to an OutputFormatter. generate reads the
 * year, week, organization and filter options from the request and stores them in instance fields.
 * It then sorts the chosen organizations by level, widens the sets with descendants and ancestors,
 * and fills up to 13 week/year periods. Next it writes the header and one row per level-2
 * organization, each followed by rows for its level-3 children and their level-4 children. The
 * fill methods and query builders read the reportOptions field, so generate must set it before
 * they run. Every SQL fragment, column name and resource key comes from decode, which reads a
 * static table that the static initializer fills.
 */
package com.lorlator.custom.tcc.newreports.weekly;

import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.appl.organization.Organization2;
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
 * One instance drives one report run; generate keeps the request values in mutable fields, so two
 * runs on the same instance at the same time would overwrite each other's state.
 */
public class PeriodRatioReport implements ReportGenerator {
    private final OutputFormatter formatter;
    private final int weekCount = 13;
    /**
     * Taken once at construction and passed to every computeAverage call, so all rows of a run
     * share one reference time.
     */
    private final Timestamp generatedAt = EKPDate.now();

    /**
     * Overwritten by generate from the request; the period loop also increments reportYear, so
     * after that loop it no longer holds the requested year.
     */
    private int reportYear = 0;
    private int reportWeek = 0;

    /**
     * Organization ids from the ORGANIZATION option; the report falls back to the user's own
     * organizations when this is null or empty.
     */
    private Set<String> selectedIds;
    /**
     * The organizations the report starts from, either the selected ones or the user's own; later
     * steps load each one to find its level.
     */
    private Set<String> orgIds;
    /**
     * Filter values from the request; the query builders turn them into IN clauses, and the fill
     * methods bind them in the same order.
     */
    private Set<String> reportOptions;

    /**
     * Static and public through setMarker/getMarker, so every instance shares one value; the
     * static initializer sets it.
     */
    private static String marker;
    /**
     * Filled once by the static initializer with 46 parts; decode reads them by index.
     */
    private static final String[] encodedStrings;
    /**
     * Same length as encodedStrings; an entry stays null until decode first computes it, and is
     * then reused.
     */
    private static final String[] decodedStrings;

    // Unpacks the encoded string table that decode() reads from.
    static {
        String[] strings = new String[46];
        int count = 0;
        String data = "";
        int length = data.length();
        // The length of the next part is read as a char taken from the data, so each part is
        // prefixed by its own length.
        char partLength = '2';
        setMarker("");
        int position = -1;
        int key = 117;
        boolean secondBlock = false;
        while (true) {
            position++;
            // Each step takes position+1 up to that plus partLength, and then moves position past
            // the part, where the length char of the next part sits.
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The XOR mask cycles through seven values by position inside the part, combined
                // with a key that stays fixed for the whole block.
                switch (index % 7) {
                    case 0: mask = 36; break;
                    case 1: mask = 211; break;
                    case 2: mask = 240; break;
                    case 3: mask = 82; break;
                    case 4: mask = 65; break;
                    case 5: mask = 133; break;
                    default: mask = 30; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Parts are stored in the order they are read, so the order of parts across both
            // blocks fixes the index that decode uses.
            strings[count++] = new String(chars).intern();
            position += partLength;
            if (position < length) {
                partLength = data.charAt(position);
                continue;
            }
            // There are exactly two blocks; after the first one runs out, the loop restarts on the
            // second with its own key and first length, and it stops after the second.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            length = data.length();
            partLength = '.';
            position = -1;
            key = 126;
        }
        encodedStrings = strings;
        decodedStrings = new String[46];
    }

    /**
     * Only keeps the formatter; all other state is set per run inside generate.
     */
    public PeriodRatioReport(OutputFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public void generate(ReportContext context) throws SQLException, ReportWizardException {
        ResourceBundle bundle = context.getResourceBundle();
        Connection conn = context.getConnection();
        HttpServletRequest request = context.getRequest();
        Calendar calendar = context.getCalendar().get();
        ContextManager cm = context.getContextManager();
        // Monday-first weeks with at least four days in the first week give ISO-style week
        // numbers, so currentWeek can be compared with the requested week numbers.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        int currentYear = calendar.get(Calendar.YEAR);
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        List<String> headers = new ArrayList();
        // Row 0 holds week numbers and row 1 the matching years, one column per period; slots past
        // weekIndex stay 0 and are never read because every consumer loops only up to weekIndex.
        int[][] weekYearPairs = new int[2][13];


		selectedIds= ReportOptionsKey.ORGANIZATION.getSelectedValues(context);
		reportOptions=Utility.getRequestValues(ReportOptionsKey.FILTER.toString(), request);

		// A blank year falls back to the current calendar year.
		String yearParam = "".equals(Utility.getRequestValue(ReportOptionsKey.YEAR.toString(), request))
				? currentYear+"" : Utility.getRequestValue(ReportOptionsKey.YEAR.toString(), request);
		reportYear = Integer.valueOf(yearParam);

		// The week has no default: a blank or non-numeric week parameter reaches Integer.valueOf
		// and throws NumberFormatException, so a week must always be supplied.
		String weekParam = "".equals(Utility.getRequestValue(ReportOptionsKey.WEEK.toString(), request))
				? "" : Utility.getRequestValue(ReportOptionsKey.WEEK.toString(), request);
		reportWeek = Integer.valueOf(weekParam);

		if (reportOptions == null || reportOptions.isEmpty()) {
			yearParam = "".equals(Utility.getRequestValue(ReportOptionsKey.YEAR.toString(), request))
					? currentYear+"" : Utility.getRequestValue(ReportOptionsKey.YEAR.toString(), request);
			reportYear = Integer.valueOf(yearParam);

			weekParam = "".equals(Utility.getRequestValue(ReportOptionsKey.WEEK.toString(), request))
					? "" : Utility.getRequestValue(ReportOptionsKey.WEEK.toString(), request);
			reportWeek = Integer.valueOf(weekParam);
		}

		// Being a set, orgIds ignores ids that appear more than once; with no selection, or with
		// the particular table value checked below, it holds the user's organization plus any ids
		// from ReportQueries.getUserOrganizationIds.
		orgIds = new HashSet();
		if (selectedIds == null || selectedIds.isEmpty() || selectedIds.contains(decode(-12445, 17867))) {
			orgIds.add(context.getUser().getOrganizationId());
			Set<String> hcos = ReportQueries.getUserOrganizationIds(context.getUser(), conn);
			if (hcos != null && !hcos.isEmpty())
				orgIds.addAll(hcos);
		}
		else
			orgIds.addAll(selectedIds);

		// The four id sets decide which rows exist; level-1 organizations never get rows and only
		// serve to reach their descendants.
		Set<String> level1Ids = new HashSet();
		Set<String> level2Ids = new HashSet();
		Set<String> level3Ids = new HashSet();
		Set<String> level4Ids = new HashSet();
		List<Organization2> level1Orgs=new ArrayList();
		List<Organization2> level2Orgs=new ArrayList();
		List<Organization2> level3Orgs=new ArrayList();
		// Each level check calls getLevel again on the same object, and an organization goes into
		// exactly one bucket because the levels are exclusive.
		for (String id:orgIds)
		{
			Organization2  org=Organization2.load(cm, conn, id);
            if (org.getLevel(cm,conn)==1) 
            {
            	level1Ids.add(org.getId());
    			level1Orgs.add(org);
            }
            if (org.getLevel(cm,conn)==2) 
            {
            	level2Ids.add(org.getId());
    			level2Orgs.add(org);
            }
            if (org.getLevel(cm,conn)==3) 
            {
            	level3Ids.add(org.getId());
    			level3Orgs.add(org);
            }
            if (org.getLevel(cm,conn)==4) 
            	level4Ids.add(org.getId());
		
		}
		// Descendants of each selected level are sorted into the deeper level sets, so picking a
		// level-1 or level-2 organization brings in every level-2/3/4 organization below it.
		List<Organization2> l1s=Organization2.getDescendants(level1Orgs, cm, conn);
		List<Organization2> l2s=Organization2.getDescendants(level2Orgs, cm, conn);
		List<Organization2> l3s=Organization2.getDescendants(level3Orgs, cm, conn);
		for (Organization2 org:l1s)
		{
            if (org.getLevel(cm,conn)==2) 
            	level2Ids.add(org.getId());
            if (org.getLevel(cm,conn)==3) 
            	level3Ids.add(org.getId());
            if (org.getLevel(cm,conn)==4) 
            	level4Ids.add(org.getId());
		}
		for (Organization2 org:l2s)
		{
            if (org.getLevel(cm,conn)==3) 
            	level3Ids.add(org.getId());
            if (org.getLevel(cm,conn)==4) 
            	level4Ids.add(org.getId());
		}
		for (Organization2 org:l3s)
		{		
            if (org.getLevel(cm,conn)==4) 
            	level4Ids.add(org.getId());
		}
		
		// Adds the level-2 and level-3 ancestors of selected deeper organizations; without this, a
		// selected level-4 organization would have no parent rows, and the nested loops below
		// would never reach it.
		for (String id:orgIds)
		{
			Organization2 org=Organization2.load(cm, conn, id);
			Organization2 level3Ancestor=null;Organization2 level2Ancestor=null;
			if (org.getLevel(cm,conn)==3)
				level2Ancestor=org.getAncestor(cm,conn,2);
			if (org.getLevel(cm,conn)==4)
			{
				level3Ancestor=org.getAncestor(cm,conn,3);
				level2Ancestor=org.getAncestor(cm,conn,2);
			}
			if (level2Ancestor!=null)
				if (!level2Ids.contains(level2Ancestor.getId()))
					level2Ids.add(level2Ancestor.getId());
			if (level3Ancestor!=null)
				if (!level3Ids.contains(level3Ancestor.getId()))
					level3Ids.add(level3Ancestor.getId());
		}
		
		// The four fixed headers match the three name columns and the average column that every
		// row fills before its period cells.
		headers.add(bundle.getString(decode(-12448, 7746)));
		headers.add(bundle.getString(decode(-12447, 23018)));
		headers.add(bundle.getString(decode(-12418, 517)));
		headers.add(bundle.getString(decode(-12427, -18482)));

		// Example: current week 20 of year C, not December, requested week 4 of year C; the loop
		// stores weeks 4, 8, 12, 16 and 20, then stops because 24 > 20, leaving weekIndex at 5.
		int week = reportWeek;
		int weekIndex = 0;
		
		// Collects up to 13 four-week periods, rolling over to the next year after week 52
		for (int i = 0; i < 13; i++) {
			// Periods after the current week of the current year are left out, except when the
			// calendar month is December (Calendar.MONTH 11), which lets the last weeks of the
			// year in.
			if ((week > currentWeek) && reportYear==currentYear&&calendar.get(Calendar.MONTH)!=11)
				break;
			// Also stops once the year has rolled past the current year, so no period in a later
			// year is ever listed.
			if (weekIndex > 13 || reportYear > currentYear)
				break;
			weekYearPairs[0][i] = week;
			weekYearPairs[1][i] = reportYear;

			// The step to the next year happens only when the week equals exactly 52; week 52 of
			// year Y is followed by week 4 of year Y+1.
			if (week == 52) {
				week = 4;
				reportYear++;
			} else {
				week += 4;
			}
			weekIndex++;
		}

		// Headers go in reverse, newest period first; the fill methods also walk i from
		// weekIndex-1 down to 0, so each cell lines up under its header.
		for (int i=weekIndex-1;i>=0;i--)
		{
			headers.add(bundle.getString(decode(-12463, 8683)+weekYearPairs[0][i])+decode(-12429, -30843)+weekYearPairs[1][i]+"");
		}
		
		// The array length, 4 + weekIndex, fixes the size of every row array built below.
		String[] headerArray=headers.toArray(new String[headers.size()]);
		formatter.writeHeader(bundle.getString(decode(-12442, -5671)), bundle.getString(decode(-12443, 25708)), headerArray);
		// Writes the criteria line only when a ContextManager is present; the header is written in
		// every case.
		if (context.getContextManager()!=null)
		{
			formatter.writeCriteria(context.getParameterSummary(decode(-12435, 4056)));
		}
		formatter.startRows();
		
		// Iteration follows HashSet order, so level-2 groups appear in hash order rather than
		// sorted by name; each level-2 group is written in full before the next starts.
		for (String level2OrgId : level2Ids) {
			// One array per level-2 organization is refilled for that row and for every nested
			// level-3 and level-4 row; each row overwrites all 4 + weekIndex columns before
			// writeRow.
			CellValue[] row = new CellValue[headerArray.length];
			Organization2 level2Org = Organization2.load(cm, conn, level2OrgId);

			// A row is written if the organization has direct data or any weekly data in the
			// chosen periods; with neither, its own row is skipped, but the nested loops still
			// run.
			boolean hasDirectData = ReportQueries.hasData(null,
					null, level2OrgId, 2, reportOptions, conn);

			if (hasDirectData || ReportQueries.hasWeeklyData(null,
					null, level2OrgId, 2, weekYearPairs, weekIndex,
					reportOptions, conn)) {
				int index = 0;
				Double avgHeat = 0.0D;


				row[index++] = CellFactory.create(level2Org.getName());
				row[index++] = CellFactory.create("");
				row[index++] = CellFactory.create("");


				// Without direct data the average column gets a fixed string from the table
				// instead of a number, while the period cells are still computed.
				if (hasDirectData) {
					Double heat = ReportQueries.computeAverage(conn,
							avgHeat, ReportQueries.buildCondition(false, false, true, false, false,
									reportOptions, conn), null, null,
							level2OrgId, null,null,  reportOptions,generatedAt);
					row[index++] = CellFactory
							.create((int) Math.round(heat)+"");
				} else {
					row[index++] = CellFactory.create(decode(-12454, -15000));
				}

				// Level-2 rows get their period cells from fillLevelThreeRatios, which builds its
				// SQL with buildLevelOneQuery.
				index = fillLevelThreeRatios(conn, weekYearPairs,
						weekIndex, index, row, level2OrgId);
				formatter.writeRow(row);
			}
			// Every level-3 id is checked against the current level-2 id, so each level-2 group
			// costs one load per level-3 id.
			for (String level3OrgId : level3Ids) {
				Organization2 level3Org = Organization2.load(cm, conn, level3OrgId);
				if (level3Org.getParentId().equals(level2OrgId)) {
					hasDirectData = ReportQueries.hasData(
							null, null, level3OrgId, 3, reportOptions, conn);
					level3Org.getCode();

					if (hasDirectData || ReportQueries.hasWeeklyData(null, null,
							level3OrgId, 3, weekYearPairs, weekIndex, reportOptions, conn)) {
						int index = 0;
						Double avgHeat = 0.0D;

						row[index++] = CellFactory.create(level2Org.getName());
						row[index++] = CellFactory.create(level3Org.getName());
						row[index++] = CellFactory.create("");
						
						// The condition sets one more flag than at level 2, and the level-3 id is
						// passed along with the level-2 id.
						if (hasDirectData) {
							Double heat = ReportQueries.computeAverage(conn,
									avgHeat,
									ReportQueries.buildCondition(false, false, true, true,
											false, reportOptions, conn),
									null, null, level2OrgId,level3OrgId, null, reportOptions,generatedAt);
							row[index++] = CellFactory.create((int) Math.round(heat)+"");
						} else {
							row[index++] = CellFactory.create(decode(-12454, -15000));
						}

						// Level-3 rows use fillLevelTwoRatios, which builds its SQL with
						// buildLevelTwoQuery.
						index = fillLevelTwoRatios(conn, weekYearPairs, weekIndex, index, row, level3OrgId);
						formatter.writeRow(row);
					}
				}

				// Runs for every level-3 id, including ones under another level-2 parent; the two
				// parent checks below make sure a level-4 row is written only under its own
				// level-3 and level-2 parents.
				for (String level4Id : level4Ids) {
					Organization2 level4 = Organization2.load(cm, conn, level4Id);
					if (level4.getParentId().equals(level3OrgId)&&level3Org.getParentId().equals(level2OrgId)) {
						hasDirectData = ReportQueries.hasData(null, null, level4Id, 4, reportOptions, conn);

						if (hasDirectData || ReportQueries.hasWeeklyData(null, null, level4Id, 4, weekYearPairs, weekIndex, reportOptions, conn)) {
							int index = 0;
							Double avgHeat = 0.0D;

							row[index++] = CellFactory.create(level2Org.getName());
							row[index++] = CellFactory.create(level3Org.getName());
							row[index++] = CellFactory.create(level4.getName());

							if (hasDirectData) {
								// At level 4 all three of the last condition flags are set, and
								// the level-2, level-3 and level-4 ids are all passed.
								Double heat = ReportQueries.computeAverage(conn,
										avgHeat,
										ReportQueries.buildCondition(false, false, true, true,
												true, reportOptions, conn),
										null, null, level2OrgId,level3OrgId, level4Id, reportOptions,generatedAt);
								row[index++] = CellFactory.create((int) Math.round(heat)+"");
							} else {
								row[index++] = CellFactory.create(decode(-12454, -15000));
							}
    							
							// Level-4 rows use fillLevelOneRatios, which builds its SQL with
							// buildLevelThreeQuery.
							index = fillLevelOneRatios(conn, weekYearPairs,
									weekIndex, index, row, level4Id);
							formatter.writeRow(row);
						}
					}
				}
			}
		}
		// Called only after all groups are written; an SQLException earlier leaves the output
		// without this call.
		formatter.finish();
	}


	/**
	 * Writes one cell per period, from column startColumn onward, and returns the next free
	 * column; the caller passes index 4 so the cells follow the name and average columns.
	 */
	private int fillLevelOneRatios(Connection conn, int[][] dateInfo,
			int numberOfWeeks, int startColumn, CellValue[] row,
			String organizationId) throws SQLException {
		int currentColumn = startColumn;

		// Walks periods newest first to match the reversed header order set up in generate.
		for (int i = numberOfWeeks - 1; i >= 0; i--) {
            Double heat=new Double(0.0D);
			Double allTestsCount = new Double(0.0D);
			Double detectionPercentage = new Double(0.0D);
            StringBuilder query = new StringBuilder();

            query=new StringBuilder(buildLevelThreeQuery(conn));

			// A fresh statement is built and prepared for every period, so a row with 13 periods
			// runs 13 queries.
			try (PreparedStatement ps = conn.prepareStatement(query.toString())) {
				int param = 1;
				ps.setInt(param++, dateInfo[0][i]);
				ps.setInt(param++, dateInfo[1][i]);
				ps.setString(param++, organizationId);

				// The binding order is week, year, id, then the filter values, and the same four
				// again; it must follow the placeholder order of the builder, which appends its
				// filter IN clause twice.
				param=Utility.bindValues(param,ps,reportOptions,true);
		        ps.setInt(param++, dateInfo[0][i]);
		        ps.setInt(param++, dateInfo[1][i]);
		        ps.setString(param++, organizationId);
		        param=Utility.bindValues(param,ps,reportOptions,true);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						allTestsCount = new Double(rs.getDouble(decode(-12461, -3627)));
						detectionPercentage = new Double(rs.getDouble(decode(-12452, -6109)));
						// A zero divisor column gives a zero cell instead of dividing; for
						// example, 3 in the first column and 12 in the second give 3/12 = 0.25,
						// shown as 25.
						if (detectionPercentage == 0.0D)
							detectionPercentage = 0.0D;
						else
							detectionPercentage = allTestsCount / detectionPercentage;
						heat = detectionPercentage * 100;
					}
				}
			}
			// When the query returns no row, heat keeps its 0.0 start value and the cell shows 0.
			row[currentColumn++] = CellFactory
						.create((int) Math.round(heat)+"");
		}
		return currentColumn;
	}

	/**
	 * Same steps as fillLevelOneRatios, except that the SQL comes from buildLevelTwoQuery.
	 */
	private int fillLevelTwoRatios(Connection conn, int[][] dateInfo,
			int numberOfWeeks, int startColumn, CellValue[] row,
			String organizationId) throws SQLException {
		int currentColumn = startColumn;

		for (int i = numberOfWeeks - 1; i >= 0; i--) {
			Double heat=new Double(0.0D);
            Double allTestsCount = new Double(0.0D);
            Double detectionPercentage = new Double(0.0D);
            StringBuilder query = new StringBuilder();
        
            query=new StringBuilder(buildLevelTwoQuery(conn));

			try (PreparedStatement ps = conn.prepareStatement(query.toString())) {
				int param = 1;
				ps.setInt(param++, dateInfo[0][i]);
				ps.setInt(param++, dateInfo[1][i]);
				ps.setString(param++, organizationId);

				param=Utility.bindValues(param,ps,reportOptions,true);
		        ps.setInt(param++, dateInfo[0][i]);
		        ps.setInt(param++, dateInfo[1][i]);
		        ps.setString(param++, organizationId);
		        param=Utility.bindValues(param,ps,reportOptions,true);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						allTestsCount = new Double(rs.getDouble(decode(-12461, -3627)));
						detectionPercentage = new Double(rs.getDouble(decode(-12452, -6109)));
						if (detectionPercentage == 0.0D)
							detectionPercentage =  0.0D;
						else
							detectionPercentage = allTestsCount / detectionPercentage;
						heat = detectionPercentage * 100;
					}
				}
			}
			row[currentColumn++] = CellFactory
							.create((int) Math.round(heat)+"");
		}
		return currentColumn;
	}
	
	/**
	 * Same steps as the other two fill methods, except that the SQL comes from buildLevelOneQuery
	 * and the statement is closed in a finally block instead of try-with-resources.
	 */
	private int fillLevelThreeRatios(Connection conn, int[][] dateInfo,
			int numberOfWeeks, int startColumn, CellValue[] row,
			String organizationId) throws SQLException {
		int currentColumn = startColumn;

		for (int i = numberOfWeeks - 1; i >= 0; i--) {
			Double heat=new Double(0.0D);
            Double allTestsCount = new Double(0.0D);
            Double detectionPercentage = new Double(0.0D);
            StringBuilder query = new StringBuilder();
        
            query=new StringBuilder(buildLevelOneQuery(conn));

			// Closing the statement in finally also closes its ResultSet under JDBC rules, even
			// when binding or execution throws.
			PreparedStatement ps = conn.prepareStatement(query.toString());
			try {
				int param = 1;
				ps.setInt(param++, dateInfo[0][i]);
				ps.setInt(param++, dateInfo[1][i]);
				ps.setString(param++, organizationId);

				param=Utility.bindValues(param,ps,reportOptions,true);
		        ps.setInt(param++, dateInfo[0][i]);
		        ps.setInt(param++, dateInfo[1][i]);
		        ps.setString(param++, organizationId);
		        param=Utility.bindValues(param,ps,reportOptions,true);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					allTestsCount = new Double(rs.getDouble(decode(-12461, -3627)));
					detectionPercentage = new Double(rs.getDouble(decode(-12452, -6109)));
					if (detectionPercentage == 0.0D)
						detectionPercentage =  0.0D;
					else
						detectionPercentage = allTestsCount / detectionPercentage;
					heat = detectionPercentage * 100;
				}
			} finally {
				ps.close();
			}
			row[currentColumn++] = CellFactory
							.create((int) Math.round(heat)+"");
		}
		return currentColumn;
	}

	/**
	 * Builds the SQL from table fragments around two table expressions that DatabaseType turns
	 * into the right form for the connected database; the three builders differ only in a few
	 * fragments.
	 */
	private String buildLevelOneQuery(Connection conn)
	{
		StringBuilder query=new StringBuilder();
		// v and u are resolved again on each call, and each call comes once per period from a fill
		// method.
		String v=DatabaseType.forConnection(conn).getTableExpression(decode(-12437, -7934), decode(-12434, 15405));
		String u=DatabaseType.forConnection(conn).getTableExpression(decode(-12420, -23041), decode(-12444, 24392));
	    query.append(decode(-12432, -9110));
	    query.append(decode(-12417, 14189)+v+decode(-12450, -4587));
	    query.append(decode(-12438, 3936));
	    query.append(decode(-12423, 9217));
	    query.append(decode(-12456, -3546));
	    query.append(decode(-12462, 29854));
	    query.append(decode(-12453, 19781));
	    query.append(decode(-12441, 23645));
	    query.append(decode(-12455, -25709));
	    query.append(decode(-12464, -5856));
		// The first filter IN clause; the number of placeholders it adds depends on reportOptions,
		// which must not change between building and binding.
		Utility.appendInClause(query,decode(-12440, 11866),reportOptions);
	    query.append(decode(-12449, -20903));
	    query.append(decode(-12433, -2471)+u+decode(-12428, 299));
	    query.append(decode(-12426, 10841));
	    query.append(decode(-12425, 27799));
	    query.append(decode(-12421, 16163));
	    query.append(decode(-12446, 17686));
	    query.append(decode(-12460, 15570));
	    query.append(decode(-12422, 17683));
	    query.append(decode(-12424, -30980));
	    query.append(decode(-12436, 11738));
	    // The second filter IN clause, bound by the second Utility.bindValues call in the fill
	    // methods.
	    Utility.appendInClause(query,decode(-12451, -28774),reportOptions);
	    query.append(decode(-12459, 13869));
		return query.toString();
	}
	/**
	 * Differs from buildLevelOneQuery in the fragment after the first block of conditions and in
	 * one later fragment; the binding order stays the same.
	 */
	private String buildLevelTwoQuery(Connection conn)
	{
		StringBuilder query=new StringBuilder();
		String v=DatabaseType.forConnection(conn).getTableExpression(decode(-12437, -7934), decode(-12434, 15405));
		String u=DatabaseType.forConnection(conn).getTableExpression(decode(-12420, -23041), decode(-12444, 24392));
	    query.append(decode(-12432, -9110));
	    query.append(decode(-12417, 14189)+v+decode(-12450, -4587));
	    query.append(decode(-12438, 3936));
	    query.append(decode(-12423, 9217));
	    query.append(decode(-12456, -3546));
	    query.append(decode(-12462, 29854));
	    query.append(decode(-12453, 19781));
	    query.append(decode(-12419, -20927));
	    query.append(decode(-12464, -5856));
		Utility.appendInClause(query,decode(-12440, 11866),reportOptions);
	    query.append(decode(-12449, -20903));
	    query.append(decode(-12433, -2471)+u+decode(-12428, 299));
	    query.append(decode(-12426, 10841));
	    query.append(decode(-12425, 27799));
	    query.append(decode(-12421, 16163));
	    query.append(decode(-12446, 17686));
	    query.append(decode(-12460, 15570));
	    query.append(decode(-12439, -25811));
	    query.append(decode(-12436, 11738));
	    Utility.appendInClause(query,decode(-12451, -28774),reportOptions);
	    query.append(decode(-12459, 13869));
		return query.toString();
	}
	/**
	 * Unlike the other two builders, one fragment is missing from the middle of the second half;
	 * the two IN clauses and the binding order stay the same.
	 */
	private String buildLevelThreeQuery(Connection conn)
	{
		StringBuilder query=new StringBuilder();
		String v=DatabaseType.forConnection(conn).getTableExpression(decode(-12437, -7934), decode(-12434, 15405));
		String u=DatabaseType.forConnection(conn).getTableExpression(decode(-12420, -23041), decode(-12444, 24392));
	    query.append(decode(-12432, -9110));
	    query.append(decode(-12417, 14189)+v+decode(-12450, -4587));
	    query.append(decode(-12438, 3936));
	    query.append(decode(-12423, 9217));
	    query.append(decode(-12456, -3546));
	    query.append(decode(-12462, 29854));
	    query.append(decode(-12453, 19781));
	    query.append(decode(-12430, 31242));
		Utility.appendInClause(query,decode(-12440, 11866),reportOptions);
	    query.append(decode(-12449, -20903));
	    query.append(decode(-12433, -2471)+u+decode(-12428, 299));
	    query.append(decode(-12426, 10841));
	    query.append(decode(-12425, 27799));
	    query.append(decode(-12421, 16163));
	    query.append(decode(-12446, 17686));
	    query.append(decode(-12460, 15570));
	    query.append(decode(-12431, -8750));
	    Utility.appendInClause(query,decode(-12451, -28774),reportOptions);
	    query.append(decode(-12459, 13869));
		return query.toString();
	}

	/**
	 * Public and static, so any caller can replace the shared value at any time; the static
	 * initializer calls it once.
	 */
	public static void setMarker(String value) {
		marker = value;
	}

	public static String getMarker() {
		return marker;
	}

	// Decodes and caches an entry of the encoded string table.
	private static String decode(int id, int seed) {
		// Maps the id to a slot of the 46-entry table; an id that maps outside that range throws
		// ArrayIndexOutOfBoundsException.
		int index = (id ^ 0xffffcf78) & 0xffff;
		// The first call for a slot decodes it with its seed and caches the result; later calls
		// return the cache and ignore their seed.
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int offset;
			// The low byte of the first stored char picks an offset from this 256-entry table, and
			// the offset is subtracted from both key bytes below.
			switch (chars[0] & 0xff) {
				case 0: offset = 200; break;
				case 1: offset = 34; break;
				case 2: offset = 40; break;
				case 3: offset = 54; break;
				case 4: offset = 239; break;
				case 5: offset = 191; break;
				case 6: offset = 15; break;
				case 7: offset = 179; break;
				case 8: offset = 26; break;
				case 9: offset = 101; break;
				case 10: offset = 97; break;
				case 11: offset = 163; break;
				case 12: offset = 56; break;
				case 13: offset = 67; break;
				case 14: offset = 84; break;
				case 15: offset = 63; break;
				case 16: offset = 176; break;
				case 17: offset = 95; break;
				case 18: offset = 77; break;
				case 19: offset = 105; break;
				case 20: offset = 43; break;
				case 21: offset = 157; break;
				case 22: offset = 228; break;
				case 23: offset = 149; break;
				case 24: offset = 110; break;
				case 25: offset = 177; break;
				case 26: offset = 127; break;
				case 27: offset = 249; break;
				case 28: offset = 158; break;
				case 29: offset = 226; break;
				case 30: offset = 44; break;
				case 31: offset = 13; break;
				case 32: offset = 185; break;
				case 33: offset = 124; break;
				case 34: offset = 131; break;
				case 35: offset = 161; break;
				case 36: offset = 213; break;
				case 37: offset = 10; break;
				case 38: offset = 109; break;
				case 39: offset = 244; break;
				case 40: offset = 94; break;
				case 41: offset = 64; break;
				case 42: offset = 79; break;
				case 43: offset = 30; break;
				case 44: offset = 229; break;
				case 45: offset = 155; break;
				case 46: offset = 165; break;
				case 47: offset = 28; break;
				case 48: offset = 115; break;
				case 49: offset = 96; break;
				case 50: offset = 196; break;
				case 51: offset = 103; break;
				case 52: offset = 100; break;
				case 53: offset = 113; break;
				case 54: offset = 70; break;
				case 55: offset = 208; break;
				case 56: offset = 116; break;
				case 57: offset = 207; break;
				case 58: offset = 19; break;
				case 59: offset = 178; break;
				case 60: offset = 29; break;
				case 61: offset = 7; break;
				case 62: offset = 243; break;
				case 63: offset = 37; break;
				case 64: offset = 171; break;
				case 65: offset = 241; break;
				case 66: offset = 172; break;
				case 67: offset = 192; break;
				case 68: offset = 57; break;
				case 69: offset = 181; break;
				case 70: offset = 214; break;
				case 71: offset = 209; break;
				case 72: offset = 73; break;
				case 73: offset = 9; break;
				case 74: offset = 75; break;
				case 75: offset = 173; break;
				case 76: offset = 184; break;
				case 77: offset = 108; break;
				case 78: offset = 232; break;
				case 79: offset = 74; break;
				case 80: offset = 81; break;
				case 81: offset = 251; break;
				case 82: offset = 42; break;
				case 83: offset = 189; break;
				case 84: offset = 180; break;
				case 85: offset = 135; break;
				case 86: offset = 238; break;
				case 87: offset = 219; break;
				case 88: offset = 132; break;
				case 89: offset = 48; break;
				case 90: offset = 122; break;
				case 91: offset = 175; break;
				case 92: offset = 98; break;
				case 93: offset = 46; break;
				case 94: offset = 25; break;
				case 95: offset = 33; break;
				case 96: offset = 223; break;
				case 97: offset = 92; break;
				case 98: offset = 27; break;
				case 99: offset = 125; break;
				case 100: offset = 50; break;
				case 101: offset = 123; break;
				case 102: offset = 68; break;
				case 103: offset = 104; break;
				case 104: offset = 206; break;
				case 105: offset = 205; break;
				case 106: offset = 245; break;
				case 107: offset = 221; break;
				case 108: offset = 14; break;
				case 109: offset = 193; break;
				case 110: offset = 85; break;
				case 111: offset = 138; break;
				case 112: offset = 182; break;
				case 113: offset = 211; break;
				case 114: offset = 186; break;
				case 115: offset = 89; break;
				case 116: offset = 130; break;
				case 117: offset = 236; break;
				case 118: offset = 53; break;
				case 119: offset = 156; break;
				case 120: offset = 102; break;
				case 121: offset = 69; break;
				case 122: offset = 199; break;
				case 123: offset = 2; break;
				case 124: offset = 6; break;
				case 125: offset = 58; break;
				case 126: offset = 142; break;
				case 127: offset = 107; break;
				case 128: offset = 247; break;
				case 129: offset = 164; break;
				case 130: offset = 252; break;
				case 131: offset = 183; break;
				case 132: offset = 90; break;
				case 133: offset = 248; break;
				case 134: offset = 222; break;
				case 135: offset = 31; break;
				case 136: offset = 39; break;
				case 137: offset = 106; break;
				case 138: offset = 18; break;
				case 139: offset = 139; break;
				case 140: offset = 227; break;
				case 141: offset = 237; break;
				case 142: offset = 187; break;
				case 143: offset = 246; break;
				case 144: offset = 118; break;
				case 145: offset = 220; break;
				case 146: offset = 71; break;
				case 147: offset = 198; break;
				case 148: offset = 36; break;
				case 149: offset = 242; break;
				case 150: offset = 136; break;
				case 151: offset = 210; break;
				case 152: offset = 23; break;
				case 153: offset = 240; break;
				case 154: offset = 216; break;
				case 155: offset = 147; break;
				case 156: offset = 66; break;
				case 157: offset = 1; break;
				case 158: offset = 195; break;
				case 159: offset = 117; break;
				case 160: offset = 38; break;
				case 161: offset = 194; break;
				case 162: offset = 11; break;
				case 163: offset = 59; break;
				case 164: offset = 62; break;
				case 165: offset = 254; break;
				case 166: offset = 255; break;
				case 167: offset = 143; break;
				case 168: offset = 152; break;
				case 169: offset = 119; break;
				case 170: offset = 16; break;
				case 171: offset = 41; break;
				case 172: offset = 86; break;
				case 173: offset = 4; break;
				case 174: offset = 5; break;
				case 175: offset = 145; break;
				case 176: offset = 133; break;
				case 177: offset = 134; break;
				case 178: offset = 93; break;
				case 179: offset = 141; break;
				case 180: offset = 140; break;
				case 181: offset = 129; break;
				case 182: offset = 146; break;
				case 183: offset = 111; break;
				case 184: offset = 188; break;
				case 185: offset = 144; break;
				case 186: offset = 231; break;
				case 187: offset = 8; break;
				case 188: offset = 121; break;
				case 189: offset = 148; break;
				case 190: offset = 32; break;
				case 191: offset = 128; break;
				case 192: offset = 0; break;
				case 193: offset = 202; break;
				case 194: offset = 99; break;
				case 195: offset = 47; break;
				case 196: offset = 201; break;
				case 197: offset = 49; break;
				case 198: offset = 20; break;
				case 199: offset = 203; break;
				case 200: offset = 150; break;
				case 201: offset = 233; break;
				case 202: offset = 17; break;
				case 203: offset = 253; break;
				case 204: offset = 21; break;
				case 205: offset = 55; break;
				case 206: offset = 83; break;
				case 207: offset = 159; break;
				case 208: offset = 190; break;
				case 209: offset = 22; break;
				case 210: offset = 24; break;
				case 211: offset = 91; break;
				case 212: offset = 225; break;
				case 213: offset = 3; break;
				case 214: offset = 170; break;
				case 215: offset = 35; break;
				case 216: offset = 218; break;
				case 217: offset = 52; break;
				case 218: offset = 234; break;
				case 219: offset = 114; break;
				case 220: offset = 169; break;
				case 221: offset = 88; break;
				case 222: offset = 235; break;
				case 223: offset = 230; break;
				case 224: offset = 174; break;
				case 225: offset = 45; break;
				case 226: offset = 151; break;
				case 227: offset = 126; break;
				case 228: offset = 78; break;
				case 229: offset = 204; break;
				case 230: offset = 168; break;
				case 231: offset = 166; break;
				case 232: offset = 197; break;
				case 233: offset = 72; break;
				case 234: offset = 212; break;
				case 235: offset = 12; break;
				case 236: offset = 154; break;
				case 237: offset = 51; break;
				case 238: offset = 153; break;
				case 239: offset = 120; break;
				case 240: offset = 167; break;
				case 241: offset = 82; break;
				case 242: offset = 224; break;
				case 243: offset = 87; break;
				case 244: offset = 76; break;
				case 245: offset = 112; break;
				case 246: offset = 80; break;
				case 247: offset = 137; break;
				case 248: offset = 60; break;
				case 249: offset = 162; break;
				case 250: offset = 215; break;
				case 251: offset = 217; break;
				case 252: offset = 250; break;
				case 253: offset = 61; break;
				case 254: offset = 160; break;
				default: offset = 65; break;
			}
			// The low byte of the seed minus the offset, wrapped into 0..255; for example, a low
			// byte of 10 with offset 30 gives -20, which becomes 236.
			int evenKey = (seed & 0xff) - offset;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// The second byte of the seed gives the key for odd positions, wrapped into 0..255 the
			// same way.
			int oddKey = ((seed & 0xffff) >>> 8) - offset;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions each keep their own running key, so a char's result depends
			// on the chars before it at the same parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					// The key is rotated right by 3 within 8 bits and mixed with the char just
					// decoded; for example, a key of 1 rotates to 32 before the XOR.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// Interning means that repeated decodes of the same text, across instances too, return
			// one shared String instance.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
