/*
 * Generates a tabular report of weekly percentages in which each row is labelled by a user
 * attribute 4 value, optionally a user attribute 8 value, and then a region, area and store from
 * the organization tree. generate reads the report options from the request and settles which
 * users filter the figures. It sorts the relevant organizations by level (1 division, 2 region, 3
 * area, 4 store) and works out up to 13 week-and-year periods that mostly lie four weeks apart. It
 * then writes header, criteria and body to the OutputFormatter through nested loops over row keys,
 * column keys, regions, areas and stores. Each written line holds five label cells, an overall
 * average or a marker cell, and one cell per period filled by a fill method that prepares SQL from
 * its matching build method and binds period, keys and filter ids twice. The fill and build
 * methods read the filterIds field, so they depend on generate having set it first, and each
 * generate call overwrites the per-run fields.
 */
package com.lorlator.custom.tcc.newreports.weekly;

import com.mockobjects.servlet.MockHttpServletRequest;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.permission.constants.PermissionConstants;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RoleRegistry;
import com.lorlator.core.UserSession;
import com.lorlator.custom.tcc.data.ReportQueries;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.SchedulerContext;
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
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/*
 * Builds a report of weekly percentages by user attribute and organization
 */
public class WeeklyReportGenerator implements ReportGenerator
{	 
    /**
     * Receives output in a fixed order within generate: writeHeader, then writeCriteria when a
     * context manager is present, then startBody, any number of writeRow calls, and finally
     * finish.
     */
    private final OutputFormatter 	outputFormatter;
    /**
     * Formats the row key into the first cell of every body line through db2CellValue; generate
     * loads its display values only when the matching user attribute setting is defined.
     */
    private final UserAttr 			userAttribute4	= new UserAttr(4,PermissionConstants.USER_ATTRIBUTE_4);
    /**
     * Formats the column key into the second cell of every line below the row-only level; its
     * display values are set up the same way as for userAttribute4.
     */
    private final UserAttr 			userAttribute8	= new UserAttr(8,PermissionConstants.USER_ATTRIBUTE_8);
	/**
	 * Caps the number of periods: it sizes both rows of the periods array and bounds the loop that
	 * fills them, so a header and a row carry at most 13 period columns.
	 */
	private final int				weekCount		= 13;
    /**
     * Taken once when the generator is constructed and passed to every computeAverage call, so all
     * averages written by one instance share the same reference time, however long the report
     * takes.
     */
    private final	Timestamp		startTime		= EKPDate.now();
    /**
     * Starts as the requested year; the period loop increments it each time it rolls into a new
     * year, so after that loop it no longer holds the requested year.
     */
    private 		int				year  			= 0;
    /**
     * Requested starting week parsed from the request; the period loop copies it into a local and
     * leaves this field unchanged.
     */
    private 		int				week  			= 0;

    /**
     * Read from ReportOptionsKey.SELECTED_USERS; when null or empty, generate covers the report
     * user's own organizations instead.
     */
    private 		Set<String>		selectedKeys; 	// all the users selected 	
    private 		Set<String>		userIds;      	// the users in the report
    /**
     * Read from the request and replaced through ReportQueries.getFilters when null or empty.
     * Every hasData, hasWeeklyData, computeAverage, query builder and bind call uses this set, so
     * the IN clauses appended by the builders and the values bound by the fill methods come from
     * the same set.
     */
    private 		Set<String>		filterIds;    	// the filtered users
	/**
	 * Row keys from the user attribute 4 option; generate falls back to ReportQueries.getItemIds
	 * when none are passed.
	 */
	private 		Set<String>		rowKeys;
	/**
	 * Column keys from the user attribute 8 option; generate falls back to
	 * ReportQueries.getGroupIds when none are passed.
	 */
	private 		Set<String>		columnKeys;

    /**
     * Holds the table entries after the first XOR pass of the static initializer; decrypt applies
     * a second, seed-dependent pass to an entry when it is first requested.
     */
    private static final String[]	ENCODED_STRINGS;
    /**
     * Lazily filled cache of the same size as ENCODED_STRINGS; an index that already holds a value
     * is returned by decrypt without decoding it again.
     */
    private static final String[]	DECODED_STRINGS;

    // loads the encoded string table; entries are decoded on demand by decrypt
    static {
        // Reads the packed data as a run of chunks. The character that follows each chunk gives
        // the length of the next one, and each chunk is XORed and stored as one entry. Once the
        // first block is used up, a second block with its own starting length and key is read the
        // same way.
        final String[] encoded = new String[64];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = 'u';
        // Starts at -1 because the loop increments it at the top of each pass; this starts the
        // first chunk at position 0 and steps over the length character before each later chunk.
        int offset = -1;
        int key = 121;
        boolean lastBlock = false;
        while (true) {
            offset++;
            final char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                // Seven masks repeat by position within a chunk, so character 7 uses the same mask
                // as character 0; each mask is XORed with the block key before it is applied.
                switch (index % 7) {
                    case 0: mask = 37; break;
                    case 1: mask = 197; break;
                    case 2: mask = 107; break;
                    case 3: mask = 4; break;
                    case 4: mask = 74; break;
                    case 5: mask = 190; break;
                    default: mask = 194; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Entries are stored in read order, and interning makes equal entries share one String
            // instance.
            encoded[count++] = new String(chars).intern();
            // Moves past the current chunk; while data remains, the character there gives the next
            // chunk length and the loop reads on.
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            // Ends the loop once the second block is used up; lastBlock is set only when switching
            // to that block.
            if (lastBlock) {
                break;
            }
            // Switches to the second block by resetting the data, offset, first chunk length and
            // key before reading on.
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u001d';
            offset = -1;
            key = 56;
            lastBlock = true;
        }
        // Both static arrays are assigned only after both blocks are read.
        ENCODED_STRINGS = encoded;
        DECODED_STRINGS = new String[64];
    }
	
    /**
     * Creates this report with the given output formatter
     */
    public WeeklyReportGenerator(final OutputFormatter outputFormatter)
    {
        // Every generate call on this instance writes to this formatter.
        this.outputFormatter = outputFormatter;
    }
    
    /**
     * This method generate the report
     */
    @Override
    public void generate(final ReportContext context) throws SQLException, ReportWizardException
    {
    	// The context supplies all inputs of the run: the bundle for titles and labels, the
    	// connection for every query, the request for the report options and the calendar for the
    	// current date.
    	final ResourceBundle bundle = context.getResourceBundle();
		// Read once per run and tested throughout; wherever it is null, loops end after their
		// first pass and the store-based skip checks are bypassed.
		final String itemCode = ItemCodeFunction.getValue();
		final Connection conn = context.getConnection();
		final HttpServletRequest request = context.getRequest();
		final Calendar cal = context.getCalendar().get();
		final ContextManager mgr = context.getContextManager();
		
		// Monday as first day and at least four days in week one give ISO-8601 week numbering; for
		// example, a year whose 1 January is a Friday begins week 1 on the following Monday, 4
		// January.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setMinimalDaysInFirstWeek(4);

		// Current year and week bound the period loop below, so periods stop at the current week
		// of the current year unless the calendar is in December.
		final int currentYear	= cal.get(Calendar.YEAR);
		final int currentWeek	= cal.get(Calendar.WEEK_OF_YEAR);
		
    	// Collects six fixed titles and then one title per period; its final size sets the length
    	// of every row's cell array.
    	final List<String> headers = new ArrayList<String>();
    	// Row 0 holds week numbers and row 1 the matching years; only the first c columns are
    	// filled and read.
    	final int[][] periods = new int[2][weekCount];
    	// The lists keep the Organization2 objects whose descendants are expanded later, while the
    	// id sets remove duplicates among the ids that drive the nested row loops and the store
    	// checks.
    	final List<Organization2> 	divisions 	= new ArrayList<Organization2>();
    	final List<Organization2> 	regions 	= new ArrayList<Organization2>();
    	final List<Organization2> 	areas 		= new ArrayList<Organization2>();
    	final Set<String> 			divisionIds	= new HashSet<String>();
    	final Set<String> 			regionIds	= new HashSet<String>();
    	final Set<String>			areaIds 	= new HashSet<String>();
    	final Set<String> 			storeIds 	= new HashSet<String>();

		// w walks the period weeks, and c counts the periods stored; c is then passed as the
		// period count to every weekly check and fill method.
		int  w			= 0; // week
		int  c			= 0; // count of weeks
		
		// Display values are loaded only for defined attributes, and this happens before any
		// db2CellValue call formats a row label.
		if (context.getContextManager().getSettings().getUserAttribute4Setting().isDefined())	// get the displayvalues for User Attribute 4 and 8 only if they are defined 
		{
			userAttribute4.setupDisplayValue(context.getContextManager(), conn);
		}

		if (context.getContextManager().getSettings().getUserAttribute8Setting().isDefined())
		{
			userAttribute8.setupDisplayValue(context.getContextManager(), conn);
		}

		// Get all of the parameters passed to the report to filter the results
		// Get all user selected
		selectedKeys = ReportOptionsKey.SELECTED_USERS.getValues(context);
		// Get all the filtered users
		filterIds = Utility.getRequestValues(ReportOptionsKey.FILTERED_USERS.toString(), request);


		// Get all the User Attribute filtres
		rowKeys = Utility.getRequestValues(com.lorlator.newreports.reportOptionsKey.UserAttr.USER_ATTRIBUTE_4.toString(), request);
		// Either key set may come back null or empty; both cases are resolved to full defaults
		// just before the body is written.
		columnKeys = Utility.getRequestValues(com.lorlator.newreports.reportOptionsKey.UserAttr.USER_ATTRIBUTE_8.toString(), request);
		String yearString = Utility.getRequestValue(ReportOptionsKey.YEAR.toString(), request); // year passed to the report  
		if (yearString == "") {
			yearString = currentYear + "";
		}
		
		this.year = Integer.valueOf(yearString);
		String weekString = Utility.getRequestValue(ReportOptionsKey.WEEK.toString(), request); // week passed to the report 		 		
		if (weekString == "") {
			weekString = "";
		}
		
		this.week = Integer.valueOf(weekString);

		// if the list of filtered users is empty, re-generate the filtered list of users
		if ((filterIds == null) || filterIds.isEmpty())	{
			// Outside the scheduler and outside mocked requests, the filter comes from the session
			// of the live request; otherwise a session is built for the report's user.
			if (!(context instanceof SchedulerContext) && !(request instanceof MockHttpServletRequest)) {
				// outside the scheduler the list comes from the session of the request
				filterIds = ReportQueries.getFilters(conn, mgr.getUserSession(request));
			} else {  // scheduled or mocked requests build a session for the report user
				// Access rights are resolved from the user's primary role id plus the secondary
				// roles, and the session combines them with the user's assignment and the
				// manager's time zone before getFilters reads it.
				final RoleRegistry roleRegistry = mgr.getRoleRegistry();
				final Set<String> permissions = context.getUser().getSecondaryRoles();
				final AccessRights accessRights = roleRegistry.resolveRole(context.getUser().getRoleId(), permissions);
				final UserSession userSession = new UserSession( UserAssignment.load(mgr, conn, context.getUserId()), accessRights, true, mgr.getTimeZone());
				filterIds = ReportQueries.getFilters(conn, userSession);
				// When itemCode is null, a log entry is written and the filter is taken again from
				// the session of the request.
				if (itemCode == null) {
					ViewContext.log(decrypt(-9296, 18637));
					filterIds = ReportQueries.getFilters(conn, mgr.getUserSession(request));
				}
			}
		}

		// Re-generate the list of userIds for getting the organizations
		userIds = new HashSet<String>();
		// Without a selection, or when the selection contains a fixed key from the string table,
		// the report covers the user's own organization plus those returned by getOrganizationIds;
		// otherwise it covers exactly the selected keys.
		if (selectedKeys == null || selectedKeys.isEmpty() || selectedKeys.contains(decrypt(-9287, -16005)))
		{
			userIds.add(context.getUser().getOrganizationId());
			// A null or empty result from getOrganizationIds adds nothing to the set.
			Set<String> includeInactiveKeySet = ReportQueries.getOrganizationIds(context.getUserId(), conn);
			if (includeInactiveKeySet != null && !includeInactiveKeySet.isEmpty()) userIds.addAll(includeInactiveKeySet);
			if (itemCode == null)
				userIds.addAll(selectedKeys);
		}
		else
		{
			userIds.addAll(selectedKeys);
		}
		
		// Loop over all the users and sort their organizations by level
		for (final String userId : userIds) {
			// Each id is loaded as an organization and filed by level: 1 division, 2 region, 3
			// area and 4 store. An organization at any other level is not filed, and because
			// userIds is a set, every id is loaded once in this loop.
			final Organization2 o = Organization2.load(mgr, conn, userId);

			if (o.getLevel(mgr, conn) == 1) {	// division
				divisionIds.add(o.getId());
				divisions.add(o);
			}

			if (o.getLevel(mgr, conn) == 2) {	// region
				regionIds.add(o.getId());
				regions.add(o);
			}

			if (o.getLevel(mgr, conn) == 3) {	// Area
				areaIds.add(o.getId());
				areas.add(o);
			}

			if (o.getLevel(mgr, conn) == 4) {	// Store
				storeIds.add(o.getId());
			}
			
			if (itemCode == null) {
				break;
			}
		}
		
		// Add the organizations below the ones found
		for (Organization2 org : Organization2.getDescendants(divisions, mgr, conn)) {
			// Descendants of the found divisions supply region, area and store ids at levels 2, 3
			// and 4.
			if (org.getLevel(mgr, conn) == 2) {
				regionIds.add(org.getId());
			}
			if (org.getLevel(mgr, conn) == 3) {
				areaIds.add(org.getId());
			}
			if (org.getLevel(mgr, conn) == 4) {
				storeIds.add(org.getId());
			}
			if (itemCode == null) {
				break;
			}
		}
		// Descendants of the found regions add areas and stores; an id already reached through a
		// division is absorbed by the set.
		for (Organization2 org : Organization2.getDescendants(regions, mgr, conn)) {
			if (org.getLevel(mgr, conn) == 3) {
				areaIds.add(org.getId());
			}				
			if (org.getLevel(mgr, conn) == 4) {
				storeIds.add(org.getId());
			}
			if (itemCode == null) {
				break;
			}
		}
		// Descendants of the found areas add only store ids.
		for (Organization2 org : Organization2.getDescendants(areas, mgr, conn)) {
			if (org.getLevel(mgr, conn) == 4)
				storeIds.add(org.getId());
			if (itemCode == null) {
				break;
			}
		}

		// Upward pass: an area adds its region and a store adds its area and region. The nested
		// loops reach an area only through its region and a store only through its area, so
		// without these parents such organizations would produce no line.
		for (final String userId : userIds) {
			final Organization2 o = Organization2.load(mgr, conn, userId);
			Organization2 region = null;
			Organization2 area = null;

			if (o.getLevel(mgr, conn) == 3) {	// area
				region = o.getAncestor(mgr, conn, 2);
			}

			if (o.getLevel(mgr, conn) == 4) {	// store
				area = o.getAncestor(mgr, conn, 3);
				region = o.getAncestor(mgr, conn, 2);
			}

			if ((region != null) && (!regionIds.contains(region.getId()))) {
				regionIds.add(region.getId());
			}

			if ((area != null) && (!areaIds.contains(area.getId())))
			{
				areaIds.add(area.getId());
			}
			if (itemCode == null) {
				break;
			}
		}
            
		// Create headers rows for the report
		headers.add(bundle.getString(decrypt(-9301, 12751)));
		// The six fixed titles come from the bundle and match the five label cells and the
		// overall-average cell at the start of every row.
		headers.add(bundle.getString(decrypt(-9283, 12629)));
		headers.add(bundle.getString(decrypt(-9334, -27190)));
		headers.add(bundle.getString(decrypt(-9300, -4267)));
		headers.add(bundle.getString(decrypt(-9281, 30787)));
		headers.add(bundle.getString(decrypt(-9290, -18728)));
		
		// Accumulate the weeks and years to calculate the average per each week
        w = this.week;
        // Builds the periods forward from the requested week, normally four weeks apart. For
        // example, starting at week 44 of year Y in a past year gives 44, 48 and 52 of Y, then 4
        // and 8 of Y+1, and so on up to 13 periods.
        for (int i = 0; i < weekCount; i++ ) {
        	// Stops at the first week later than the current week of the current year, unless the
        	// calendar month is December.
        	if ((w > currentWeek) && (this.year == currentYear) && (cal.get(Calendar.MONTH) != Calendar.DECEMBER)) { 
        		break;
        	}
        	// With itemCode set, the loop also stops once the year has moved past the current
        	// year.
        	if ((c > weekCount) || ((this.year > currentYear) && (itemCode != null))) {
        		break;
        	}
        	
        	periods[0][i] = w; 
        	periods[1][i] = this.year;
			// An exact week 52 rolls over to week 4 of the next year; any other week advances by
			// four within the same year.
			if (w == 52)
			{
				w = 4;  this.year++;
			}
			else
			{
				w = w + 4;
				if (itemCode == null)
				{
					w = 4;  this.year++;
				}
			}
        	// If the first check already stops the loop, c stays 0 and rows get no period cells.
        	c++;
			if (itemCode == null)
			{
				break;
			}
        }
       
        // Period titles are added in reverse, last period first, and every fill method walks the
        // periods from index c-1 down to 0, so each row's period cells line up with these titles.
        for (int i = c-1; i >= 0; i-- ) {
        	// The bundle key is a fixed prefix plus the week number, so each week number needs its
        	// own bundle entry; the separator and year are appended after the lookup.
        	headers.add(bundle.getString(decrypt(-9303, 12383) + periods[0][i]) + decrypt(-9311, 14830) + periods[1][i] + "");
			if (itemCode == null) {
				break;
			}
        }
        
        
        // The header has 6 titles plus one per period, and that length sizes the cells array of
        // every body line.
        final String[] headerArray = headers.toArray(new String[headers.size()]);
        // Title and subtitle are bundle entries looked up by keys from the string table.
        this.outputFormatter.writeHeader(bundle.getString(decrypt(-9297, 19752)),
                bundle.getString(decrypt(-9322, 6909)), headerArray);
        
        if (context.getContextManager() != null) {
        	this.outputFormatter.writeCriteria(context.getParameterSummary(decrypt(-9286, -7251)));
        }
       
        // Body lines may be written only after startBody.
        this.outputFormatter.startBody();

        // Defaults are resolved after the header is written and replace an empty selection with
        // the full item and group id lists.
        if ((rowKeys == null) || rowKeys.isEmpty()) { // user didn't pass any row
			rowKeys = ReportQueries.getItemIds(conn);
        }
        if ((columnKeys == null) || columnKeys.isEmpty()) { // user didn't pass any column
			columnKeys = ReportQueries.getGroupIds(conn);
        }

        // Outer loop, one attribute 4 key per pass. A pass writes an optional row-only line, then
        // for each column key its own line and the nested region, area and store lines. One cells
        // array serves every line of the pass, and each line overwrites it from index 0.
        for (String s: rowKeys) {
        	final CellValue[] cells = new CellValue[headerArray.length];        	
        	// Null keys at level 0 ask about the row key across all organizations; the weekly
        	// check covers only the c stored periods.
        	final boolean hasRowData = ReportQueries.hasData(s, null, null, 0, filterIds, conn);
        	// DECIDE IF WE NEED TO CALCULATE THE WEEK DATA FOR THE HEADER 1 AND PRINT IT 
        	if ((hasRowData) || (ReportQueries.hasWeeklyData(s, null, null, 0, periods, c, filterIds, conn))) { 
        		// With itemCode set, the continue moves to the next row key, so a row with no
        		// results in any known store loses its column, region, area and store lines as
        		// well.
        		if (!(ReportQueries.hasResultsIn(s, null, storeIds, 4, filterIds, conn)) && 
        				(itemCode != null)) { // nobody has data on this row in any store
        			continue;
        		}

        		int currentCell = 0;
        		Double percentage = 0.0;
        		// Row-only lines leave the column, region, area and store labels blank.
        		cells[currentCell++] = userAttribute4.db2CellValue(s, bundle.getLocale(), context.getTimeZone());
        		// need to add empty cells here
        		cells[currentCell++] = CellFactory.createCell("");	// user attribute (column) 
        		cells[currentCell++] = CellFactory.createCell("");	// region
        		cells[currentCell++] = CellFactory.createCell("");	// area
        		cells[currentCell++] = CellFactory.createCell("");	// store

				// The overall average is computed only when the row has data; otherwise a marker
				// cell from the string table takes the average slot, so the period cells still
				// begin at index 6.
				if (hasRowData) {
					percentage = ReportQueries.computeAverage(conn, percentage, ReportQueries.buildCondition(true, false, false, false, false, filterIds, conn), s, 
				    		null, 
				    		null, 
				    		null,
				    		null, 
				    		filterIds, 
				    		startTime);
					// Rounded to the nearest whole number, so 66.5 shows as 67 and 66.4 as 66.
					cells[currentCell++] = CellFactory.createCell((int) Math.round(percentage)+"");
				}
				if (!hasRowData || (itemCode == null)) {
					cells[currentCell++] = CellFactory.createCell(decrypt(-9313, 3628));
				}
        	    // Fills one cell per period from the current index and returns the next free
        	    // index.
        	    currentCell = fillSimpleCells(conn, periods, c, currentCell, s, cells);

        		outputFormatter.writeRow(cells);
        	}
            // Runs for every row key that the store check did not skip, whether or not the
            // row-only line was written.
            for (String u: columnKeys) {
            	// Same checks as at the row level, now narrowed to the row and column key pair.
            	final boolean hasColumnRowData = ReportQueries.hasData(s, u, null, 0, filterIds, conn);
            	if ((hasColumnRowData) || (ReportQueries.hasWeeklyData(s, u, null, 0, periods, c, filterIds, conn))) { 
            		// With itemCode set, this continue moves to the next column key and skips that
            		// pair's region, area and store lines.
            		if (!(ReportQueries.hasResultsIn(s, u, storeIds, 4, filterIds, conn)) && 
            				(itemCode != null)) { // nobody has data on this row and column in any store
            			continue;
            		}
            		int currentCell = 0;
            		Double percentage = 0.0;
            		cells[currentCell++] = userAttribute4.db2CellValue(s, bundle.getLocale(), context.getTimeZone());
            		cells[currentCell++] = userAttribute8.db2CellValue(u, bundle.getLocale(), context.getTimeZone());
            		cells[currentCell++] = CellFactory.createCell("");	// region
            		cells[currentCell++] = CellFactory.createCell("");	// area
            		cells[currentCell++] = CellFactory.createCell("");	// store
					if (hasColumnRowData) {
						percentage = ReportQueries.computeAverage(conn, percentage, ReportQueries.buildCondition(true, true, false, false, false, filterIds, conn), s, 
								u, 
								null, 
								null,
								null, 
								filterIds, 
								startTime);
						cells[currentCell++] = CellFactory.createCell((int) Math.round(percentage)+"");
					}
					if (!hasColumnRowData || (itemCode == null)) {
						cells[currentCell++] = CellFactory.createCell(decrypt(-9313, 3628));
					}

					currentCell = fillNamedCells(conn, periods, c, currentCell, s, cells, u);

            		outputFormatter.writeRow(cells);
            	}

            	// Regions are tried under every column key. A region with no data for the pair
            	// writes no line but still lets its areas and stores be tried, and unlike the
            	// levels above it is not checked against storeIds.
            	for (String regionId: regionIds) {
            		final Organization2 region = Organization2.load(mgr, conn, regionId);

            		// Level 2 passes regionId to ReportQueries as a region-level organization.
            		final boolean hasRegionRowData = ReportQueries.hasData(s, u, regionId, 2, filterIds, conn);
            		if ((hasRegionRowData) || 
            				(ReportQueries.hasWeeklyData(s, u, regionId, 2, periods, c, filterIds, conn))) {
            			int currentCell = 0;
            			Double percentage = 0.0;
            			cells[currentCell++] = userAttribute4.db2CellValue(s, bundle.getLocale(), context.getTimeZone());
            			cells[currentCell++] = userAttribute8.db2CellValue(u, bundle.getLocale(), context.getTimeZone());
            			cells[currentCell++] = CellFactory.createCell(region.getName());
            			cells[currentCell++] = CellFactory.createCell(""); // for area
            			cells[currentCell++] = CellFactory.createCell(""); // for store
						if (hasRegionRowData) {
							percentage = ReportQueries.computeAverage(conn, percentage, ReportQueries.buildCondition(true, true, true, false, false, filterIds, conn), s, 
									u, 
									regionId, 
									null,
									null, 
									filterIds, 
									startTime);
							cells[currentCell++] = CellFactory.createCell((int) Math.round(percentage)+"");
						}
						if (!hasRegionRowData || (itemCode == null)) {
							cells[currentCell++] = CellFactory.createCell(decrypt(-9313, 3628));
						}
            			// Region period cells come from fillLeafCells, which binds the row key,
            			// column key and region id.
            			currentCell = fillLeafCells(conn, periods, c, currentCell, s, cells, u, regionId);
            			outputFormatter.writeRow(cells);
            		}

            		// Every area id is tried under every region, but only an area whose parent id
            		// equals this region writes a line, so each area appears under its own region.
            		for (String areaId: areaIds) {
            			final Organization2 area = Organization2.load(mgr, conn, areaId);

            			if (area.getParentId().equals(regionId)) {
            				final boolean hasAreaRowData = ReportQueries.hasData(s, u, areaId, 3, filterIds, conn);
            				if ((hasAreaRowData) || 
            						(ReportQueries.hasWeeklyData(s, u, areaId, 3, periods, c, filterIds, conn))) { // does somebody has data on row and user attribute
            					int currentCell = 0;
            					Double percentage = 0.0;
            					cells[currentCell++] = userAttribute4.db2CellValue(s, bundle.getLocale(), context.getTimeZone());
            					cells[currentCell++] = userAttribute8.db2CellValue(u, bundle.getLocale(), context.getTimeZone());
            					cells[currentCell++] = CellFactory.createCell(region.getName());
            					cells[currentCell++] = CellFactory.createCell(area.getName());
            					cells[currentCell++] = CellFactory.createCell(""); // for store
								if (hasAreaRowData) {
									percentage = ReportQueries.computeAverage(conn, percentage, ReportQueries.buildCondition(true, true, true, true, false, filterIds, conn), s, 
											u, 
											regionId, 
											areaId,
											null, 
											filterIds, 
											startTime);
									cells[currentCell++] = CellFactory.createCell((int) Math.round(percentage)+"");
								}
								if (!hasAreaRowData || (itemCode == null)) {
									cells[currentCell++] = CellFactory.createCell(decrypt(-9313, 3628));
								}	
            					// Area period cells come from fillTotalCells, which binds the row
            					// key, column key and area id.
            					currentCell = fillTotalCells(conn, periods, c, currentCell, s, cells, u, areaId);
            					outputFormatter.writeRow(cells);
            				}
            			}

            			for (String storeId: storeIds) {
            				final Organization2 store = Organization2.load(mgr, conn, storeId);

            				// A store writes a line only when its parent is this area and the
            				// area's parent is this region; the store loop runs for every area,
            				// including those that failed the parent test above.
            				if (store.getParentId().equals(areaId) && area.getParentId().equals(regionId)) {

            					final boolean hasStoreData = ReportQueries.hasData(s, u, storeId, 4, filterIds, conn);
            					final boolean hasMoreStoreData = ReportQueries.hasWeeklyData(s, u, storeId, 4, periods, c, filterIds, conn);
            					// With itemCode set, only stores with overall data remain: a store
            					// with only weekly data is skipped here, and a store with no data
            					// fails the next test.
            					if (!hasStoreData && hasMoreStoreData && (itemCode != null)) {
            						continue;
            					}
            					if ((hasStoreData) || 
            							(hasMoreStoreData)) {
            						// does somebody has data on row and user attribute
            						int currentCell = 0;
            						Double percentage = 0.0;
                					cells[currentCell++] = userAttribute4.db2CellValue(s, bundle.getLocale(), context.getTimeZone());
                					cells[currentCell++] = userAttribute8.db2CellValue(u, bundle.getLocale(), context.getTimeZone());
                					cells[currentCell++] = CellFactory.createCell(region.getName());
                					cells[currentCell++] = CellFactory.createCell(area.getName());
                					cells[currentCell++] = CellFactory.createCell(store.getName());
                					
                					if (hasStoreData) {
										percentage = ReportQueries.computeAverage(conn, percentage, ReportQueries.buildCondition(true, true, true, true, true, filterIds, conn), s, 
                								u, 
                								regionId, 
                								areaId,
                								storeId,
                								filterIds, 
                								startTime);
                						cells[currentCell++] = CellFactory.createCell((int) Math.round(percentage)+"");
                					}
                					if (!hasStoreData || (itemCode == null)) {
                						cells[currentCell++] = CellFactory.createCell(decrypt(-9313, 3628));
                					}	
                					
                					// Store period cells come from fillPercentCells, which binds
                					// only the store id.
                					currentCell = fillPercentCells(conn, periods, c, currentCell, s, cells, u, storeId);
        					        outputFormatter.writeRow(cells);
            					}
            				}
            				// When itemCode is null, each nested loop ends after its first pass.
            				if (itemCode == null) {
            					break;
            				}
            			}
            			if (itemCode == null) {
            				break;
            			}
            		}
            		if (itemCode == null) {
            			break;
            		}
                }
                if (itemCode == null) {
                	break;
                }
            }
            if (itemCode == null) {
            	break;
            }
        }
        // finish is reached only when no query threw; an SQLException propagates out of generate
        // before the formatter is finished.
        outputFormatter.finish();
    }   

    /******************************************************************************************************
     * This method fills the week cells of a row (percentage by weeks)
     ******************************************************************************************************/
    private final int fillSimpleCells(final Connection conn, 
								final int[][] periods, 
								final int c, 
								int currentCell, 
								final String x, 
								final CellValue[] cells)  throws SQLException {
    	// Walks the periods in header order and appends one rounded percentage cell per period for
    	// the row key x; the returned index lets generate continue from the cell after the last
    	// one written.
    	final String itemCode = ItemCodeFunction.getValue();

		for (int i = c - 1; i >= 0; i--) // loop over count of weeks getting the percentage by weeks
    	{
        	Double percentage = 0.0;
        	Double y = 0.0;
        	Double z = 0.0;
    	    
    	    // The SQL is rebuilt and prepared for every period, and try-with-resources closes the
    	    // statement even when a bind or the query fails.
    	    try (final PreparedStatement ps = conn.prepareStatement(buildWeeklyQuery(conn))) 
    		{
        		// Placeholders are bound in query order: week, year, row key and filter ids for
        		// the first half, then the same sequence again for the second half.
        		int s = 1;
	    	    ps.setInt(s++, periods[0][i]); // sets the week number
    	    	ps.setInt(s++, periods[1][i]); // sets the year number
	        
    	    	ps.setString(s++, x);
	        
    			// bindValues returns the next free index, from which the second half continues;
    			// the return of the final call is not needed.
    			s = Utility.bindValues(s, ps, this.filterIds, true);
	        
    			ps.setInt(s++, periods[0][i]); // sets the week number
    			ps.setInt(s++, periods[1][i]); // sets the year number
	        
    			ps.setString(s++, x);
	        
				Utility.bindValues(s, ps, this.filterIds, true);
	        
    			try (ResultSet rs = ps.executeQuery()) {
    				// Only the first result row is read; when the query returns no row, the cell
    				// shows 0.
    				if (rs.next()) {
    					y =  new Double(rs.getDouble(decrypt(-9288, -2955)));
    					z =  new Double(rs.getDouble(decrypt(-9323, -21019)));
    					// With itemCode set, a zero denominator gives 0 instead of a division.
    					if (z == 0) {
    						percentage = 0.0;
    						if (itemCode == null) {
    							percentage = y / z;
    						}
    					}
    					else {
    						percentage = y / z;
    					}
    					// Scaled to a percentage before rounding: 3 out of 8 gives 0.375, then
    					// 37.5, shown as 38.
    					percentage= percentage * 100;
    				}
    			}
    		}

    		// Cells fill consecutive slots from currentCell, one per period while itemCode is set.
    		cells[currentCell++] = CellFactory.createCell((int) Math.round(percentage)+"");
    		if (itemCode == null) {
    			break;
    		}
    	}
    	
    	return currentCell;

	}

    /*************************************************************************************************************
     * This method fills the week cells (percentage by weeks) for Stores only
     *************************************************************************************************************/
    private final int fillPercentCells(final Connection conn, 
								final int[][] periods, 
								final int c, 
								int  currentCell, 
								final String x, 
								final CellValue[] cells, 
								final String z, 
								final String xx)  throws SQLException {
    	// Store variant of the per-period loop, using buildSummaryQuery; each half binds week,
    	// year and the store id passed as xx, followed by the filter ids.
    	final String itemCode = ItemCodeFunction.getValue();

		for (int i = c - 1; i >= 0; i--) {	// loop over count of weeks getting the percentage by weeks
        	Double pc = 0.0;
        	Double nu = 0.0;
        	Double de = 0.0;
    	    
    	    // Prepared before the try, so only a statement that was actually created reaches the
    	    // finally that closes it.
    	    final PreparedStatement ps = conn.prepareStatement(buildSummaryQuery(conn));
    	    try {
        		int s = 1;
    			ps.setInt(s++, periods[0][i]); // sets the week number
    			ps.setInt(s++, periods[1][i]); // sets the year number
	        
    			ps.setString(s++, xx);
	        
    			s = Utility.bindValues(s, ps, this.filterIds, true);
	        
    			ps.setInt(s++, periods[0][i]); // sets the week number
    			ps.setInt(s++, periods[1][i]); // sets the year number
	        
    			ps.setString(s++, xx);
	        
				Utility.bindValues(s, ps, this.filterIds, true);
	        
    			try (ResultSet rs = ps.executeQuery()) {
    				if ((rs.next())) {
    					nu =  new Double(rs.getDouble(decrypt(-9288, -2955)));
    					de =  new Double(rs.getDouble(decrypt(-9323, -21019)));
    					if (de == 0) {
    						pc = 0.0;
    						if (itemCode == null) {
    							pc = nu / de;
    						}
    					}
    					else {
    						pc = nu / de;
    					}
    					pc = pc * 100;
    				}
    			}
             } finally {
            	 // Runs for each period whether the query succeeded or threw, so no statement
            	 // stays open from one period to the next.
            	 ps.close();
             }
    	    
    		cells[currentCell++] = CellFactory.createCell((int) Math.round(pc)+"");
    		if (itemCode == null) {
    			break;
    		}
    	}
    	
    	return currentCell;

	}
    
	/*************************************************************************************************************
	 * This method fills the week cells (percentage by weeks) for Area
	 *************************************************************************************************************/
	private final int fillTotalCells(final Connection conn, 
							  final int[][] periods, 
							  final int c, 
							  int  currentCell, 
							  final String x, 
							  final CellValue[] cells, 
							  final String y, 
							  final String z)  throws SQLException {
    	// Area variant using buildGroupQuery; each half binds week, year, row key x, column key y
    	// and area id z in that order, followed by the filter ids.
    	final String itemCode = ItemCodeFunction.getValue();

		for (int i = c - 1; i >= 0; i--) {	// loop over count of weeks getting the percentage by weeks
			Double pc = 0.0;
			Double nu = 0.0;
			Double de = 0.0;

			// A new statement per period, closed by try-with-resources along with its result set.
			try (PreparedStatement ps = conn.prepareStatement(buildGroupQuery(conn)))  {
				int s = 1;
				ps.setInt(s++, periods[0][i]); // sets the week number
				ps.setInt(s++, periods[1][i]); // sets the year number
    	    
				ps.setString(s++, x);
    	    
				ps.setString(s++, y);
    	    
				ps.setString(s++, z);
    	    
				s = Utility.bindValues(s, ps, this.filterIds, true);
    	    
				ps.setInt(s++, periods[0][i]); // sets the week number
				ps.setInt(s++, periods[1][i]); // sets the year number
    	    
				ps.setString(s++, x);
    	    
				ps.setString(s++, y);
    	    
				ps.setString(s++, z);
    	    
				Utility.bindValues(s, ps, this.filterIds, true);

				try (ResultSet rs = ps.executeQuery()) {
					if ((rs.next())) {
						nu =  new Double(rs.getDouble(decrypt(-9288, -2955)));
						de =  new Double(rs.getDouble(decrypt(-9323, -21019)));
						if (de == 0) {
							pc = 0.0;
							if (itemCode == null) {
								pc = nu / de;
							}
						}
						else {
							pc = nu / de;
						}
						pc = pc * 100;
					}
				}
			}


			// One rounded percentage per period, in the same order as the period titles.
			cells[currentCell++] = CellFactory.createCell((int) Math.round(pc)+"");
			if (itemCode == null) {
				break;
			}
		}

		return currentCell;

	}
	
	/***************************************************************************************************************************************************************
	 * This method fills the week cells (percentage by weeks) for Region
	 ***************************************************************************************************************************************************************/
	private int fillLeafCells(final Connection conn, 
							  final int[][] periods, 
							  final int c, 
							  int  currentCell, 
							  final String x, 
							  final CellValue[] cells, 
							  final String y, 
							  final String z) throws SQLException {
		// Region variant using buildUserQuery; each half binds week, year, row key x, column key y
		// and region id z, followed by the filter ids.
		final String itemCode = ItemCodeFunction.getValue();

		for (int i = c - 1; i >= 0; i--) {	// loop over count of weeks getting the percentage by weeks
			Double pc = 0.0;
			Double nu = 0.0;
			Double de = 0.0;

			final PreparedStatement ps = conn.prepareStatement(buildUserQuery(conn));
			try {
				int s = 1;
				ps.setInt(s++, periods[0][i]); // sets the week number
				ps.setInt(s++, periods[1][i]); // sets the year number

				ps.setString(s++, x);

				ps.setString(s++, y);

				ps.setString(s++, z);

				s = Utility.bindValues(s, ps, this.filterIds, true);

				ps.setInt(s++, periods[0][i]); // sets the week number
				ps.setInt(s++, periods[1][i]); // sets the year number

				ps.setString(s++, x);

				ps.setString(s++, y);

				ps.setString(s++, z);

				Utility.bindValues(s, ps, this.filterIds, true);

				// The result set is read once and is closed with its statement by the close in the
				// finally block, as JDBC closes a statement's result sets together with it.
				final ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					nu = new Double(rs.getDouble(decrypt(-9288, -2955)));
					de = new Double(rs.getDouble(decrypt(-9323, -21019)));
					if (de == 0) {
						pc = 0.0;
						if (itemCode == null) {
							pc = nu / de;
						}
					}
					else {
						pc = nu / de;
					}
					pc = pc * 100;
				}
			} finally {
				ps.close();
			}


			cells[currentCell++] = CellFactory.createCell((int) Math.round(pc)+"");
			if (itemCode == null) {
				break;
			}
		}

		return currentCell;

	}

	/***************************************************************************************************************************************************************
	 * This method fills the week cells (percentage by weeks) for a row and column attribute pair
	 ***************************************************************************************************************************************************************/
	private final int fillNamedCells(final Connection conn, 
							   final int[][] periods, 
							   final int c, 
							   int  currentCell, 
							   final String x, 
							   final CellValue[] cells, 
							   final String y) throws SQLException {
		// Row and column pair variant using buildOrgQuery; each half binds week, year, row key x
		// and column key y, with no organization id, followed by the filter ids.
		final String itemCode = ItemCodeFunction.getValue();

		for (int i = c - 1; i >= 0; i--) {	// loop over count of weeks getting the percentage by weeks
			Double pc = 0.0;
			Double nu = 0.0;
			Double de = 0.0;

			// The statement is prepared for every period and closed in the finally below.
			final PreparedStatement ps = conn.prepareStatement(buildOrgQuery(conn));
			try {
				int s = 1;
				ps.setInt(s++, periods[0][i]); // sets the week number
				ps.setInt(s++, periods[1][i]); // sets the year number

				ps.setString(s++, x);

				ps.setString(s++, y);

				s = Utility.bindValues(s, ps, this.filterIds, true);

				ps.setInt(s++, periods[0][i]); // sets the week number
				ps.setInt(s++, periods[1][i]); // sets the year number

				ps.setString(s++, x);

				ps.setString(s++, y);

				Utility.bindValues(s, ps, this.filterIds, true);

				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						nu = new Double(rs.getDouble(decrypt(-9288, -2955)));
						de = new Double(rs.getDouble(decrypt(-9323, -21019)));
						if (de == 0) {
							pc = 0.0;
							if (itemCode == null) {
								pc = nu / de;
							}
						}
						else {
							pc = nu / de;
						}
						pc = pc * 100;
					}
				}
			} finally {
				ps.close();
			}


			cells[currentCell++] = CellFactory.createCell((int) Math.round(pc)+"");
			if (itemCode == null) {
				break;
			}
		}

		return currentCell;

	}

	/***********************************************************************************************
	 * This method builds the query for the week cells of a row
	 ***********************************************************************************************/
	private final String buildWeeklyQuery(final Connection conn) {

		// Assembles the SQL from string table fragments in a fixed order; the placeholders it
		// produces must follow the bind order of fillSimpleCells, so reordering fragments means
		// reordering the binds too.
		final StringBuilder strBuf = new StringBuilder();

		// DatabaseType supplies a dialect-specific table expression for each pair of arguments,
		// and one expression is spliced into each half of the query.
		final String firstDialectPart = DatabaseType.forConnection(conn).getTableExpression(decrypt(-9337, -18012), decrypt(-9305, -554));
		final String secondDialectPart = DatabaseType.forConnection(conn).getTableExpression(decrypt(-9329, -31794), decrypt(-9292, 21140));

		// builds the query that will be run for each period
		strBuf.append(decrypt(-9314, -22063));
		strBuf.append(decrypt(-9299, -16324) + firstDialectPart + decrypt(-9309, -19899));
		strBuf.append(decrypt(-9302, -16385));
		strBuf.append(decrypt(-9293, -14919));
		strBuf.append(decrypt(-9295, 27944));
		strBuf.append(decrypt(-9335, 27886));
		strBuf.append(decrypt(-9291, 10381));
		strBuf.append(decrypt(-9308, 3601));
		strBuf.append(decrypt(-9321, -21191));
		strBuf.append(decrypt(-9327, -9560));
		strBuf.append(decrypt(-9298, -29460));
		strBuf.append(decrypt(-9316, 18482));
		// First IN clause over filterIds; the first bindValues call in fillSimpleCells fills the
		// filter ids at this position.
		Utility.appendInClause(strBuf, decrypt(-9320, 18113), filterIds);
		strBuf.append(decrypt(-9333, 28059));
		// The second half of the query begins with the second dialect expression.
		strBuf.append(decrypt(-9318, 1947) + secondDialectPart + decrypt(-9306, 27764));
		strBuf.append(decrypt(-9317, 7577));
		strBuf.append(decrypt(-9343, 32691));
		strBuf.append(decrypt(-9340, 7014));
		strBuf.append(decrypt(-9289, -3148));
		strBuf.append(decrypt(-9332, 7366));
		strBuf.append(decrypt(-9338, 4290));
		strBuf.append(decrypt(-9284, -3229));
		strBuf.append(decrypt(-9282, -23314));
		strBuf.append(decrypt(-9285, 30557));
		strBuf.append(decrypt(-9294, -18933));
		// Second IN clause over filterIds, matched by the second bindValues call.
		Utility.appendInClause(strBuf, decrypt(-9339, -23322), filterIds);
		strBuf.append(decrypt(-9310, -19846));

		// A fresh string on every call, since each fill method calls its builder once per period.
		return strBuf.toString();
	}

	/***********************************************************************************************
	 * This method builds the query for the week cells of a row and column pair
	 ***********************************************************************************************/
	private final String buildOrgQuery(final Connection conn) {

		// Shares its frame with buildWeeklyQuery but differs in several fragments; its
		// placeholders must match fillNamedCells, which binds a column key after the row key in
		// each half.
		final StringBuilder strBuf = new StringBuilder();

		final String firstDialectPart = DatabaseType.forConnection(conn).getTableExpression(decrypt(-9337, -18012), decrypt(-9305, -554));
		final String secondDialectPart = DatabaseType.forConnection(conn).getTableExpression(decrypt(-9329, -31794), decrypt(-9292, 21140));

		// builds the query that will be run for each period
		strBuf.append(decrypt(-9314, -22063));
		strBuf.append(decrypt(-9299, -16324) + firstDialectPart + decrypt(-9309, -19899));
		strBuf.append(decrypt(-9344, 5967));
		strBuf.append(decrypt(-9293, -14919));
		strBuf.append(decrypt(-9295, 27944));
		strBuf.append(decrypt(-9335, 27886));
		strBuf.append(decrypt(-9291, 10381));
		strBuf.append(decrypt(-9308, 3601));
		strBuf.append(decrypt(-9330, 31068));
		strBuf.append(decrypt(-9327, -9560));
		strBuf.append(decrypt(-9298, -29460));
		strBuf.append(decrypt(-9316, 18482));
		Utility.appendInClause(strBuf, decrypt(-9320, 18113), filterIds);
		strBuf.append(decrypt(-9333, 28059));
		strBuf.append(decrypt(-9318, 1947) + secondDialectPart + decrypt(-9306, 27764));
		strBuf.append(decrypt(-9317, 7577));
		strBuf.append(decrypt(-9343, 32691));
		strBuf.append(decrypt(-9340, 7014));
		strBuf.append(decrypt(-9336, -32212));
		strBuf.append(decrypt(-9324, -21258));
		strBuf.append(decrypt(-9326, -18887));
		strBuf.append(decrypt(-9331, -32295));
		strBuf.append(decrypt(-9341, 26564));
		strBuf.append(decrypt(-9342, 23280));
		strBuf.append(decrypt(-9328, 32334));
		Utility.appendInClause(strBuf, decrypt(-9339, -23322), filterIds);
		strBuf.append(decrypt(-9310, -19846));

		return strBuf.toString();
	}

	/******************************************************************************************
	 * This method builds the query for the week cells of a region row
	 ******************************************************************************************/
	private final String buildUserQuery(final Connection conn) {

		// Differs from buildOrgQuery in two fragments; its placeholders must match fillLeafCells,
		// which binds row key, column key and region id in each half.
		final StringBuilder strBuf = new StringBuilder();


		final String firstDialectPart = DatabaseType.forConnection(conn).getTableExpression(decrypt(-9337, -18012), decrypt(-9305, -554));
		final String secondDialectPart = DatabaseType.forConnection(conn).getTableExpression(decrypt(-9329, -31794), decrypt(-9292, 21140));

		// builds the query that will be run for each period
		strBuf.append(decrypt(-9314, -22063));
		strBuf.append(decrypt(-9299, -16324) + firstDialectPart + decrypt(-9309, -19899));
		strBuf.append(decrypt(-9344, 5967));
		strBuf.append(decrypt(-9293, -14919));
		strBuf.append(decrypt(-9295, 27944));
		strBuf.append(decrypt(-9335, 27886));
		strBuf.append(decrypt(-9291, 10381));
		strBuf.append(decrypt(-9308, 3601));
		strBuf.append(decrypt(-9330, 31068));
		strBuf.append(decrypt(-9315, 10034));
		strBuf.append(decrypt(-9298, -29460));
		strBuf.append(decrypt(-9316, 18482));
		Utility.appendInClause(strBuf, decrypt(-9320, 18113), filterIds);
		strBuf.append(decrypt(-9333, 28059));
		strBuf.append(decrypt(-9318, 1947) + secondDialectPart + decrypt(-9306, 27764));
		strBuf.append(decrypt(-9317, 7577));
		strBuf.append(decrypt(-9343, 32691));
		strBuf.append(decrypt(-9340, 7014));
		strBuf.append(decrypt(-9336, -32212));
		strBuf.append(decrypt(-9324, -21258));
		strBuf.append(decrypt(-9326, -18887));
		strBuf.append(decrypt(-9331, -32295));
		strBuf.append(decrypt(-9312, -689));
		strBuf.append(decrypt(-9342, 23280));
		strBuf.append(decrypt(-9328, 32334));
		Utility.appendInClause(strBuf, decrypt(-9339, -23322), filterIds);
		strBuf.append(decrypt(-9310, -19846));
		return strBuf.toString();

	}
	
	/******************************************************************************************
	 * This method builds the query for the week cells of an area row
	 ******************************************************************************************/
	private final String buildGroupQuery(final Connection conn) {

		// Differs from buildUserQuery by replacing two fragments in each half with a single one;
		// its placeholders must match fillTotalCells, which binds row key, column key and area id
		// in each half.
		final StringBuilder strBuf = new StringBuilder();

		final String firstDialectPart = DatabaseType.forConnection(conn).getTableExpression(decrypt(-9337, -18012), decrypt(-9305, -554));
		final String secondDialectPart = DatabaseType.forConnection(conn).getTableExpression(decrypt(-9329, -31794), decrypt(-9292, 21140));

		// builds the query that will be run for each period
		strBuf.append(decrypt(-9314, -22063));
		strBuf.append(decrypt(-9299, -16324) + firstDialectPart + decrypt(-9309, -19899));
		strBuf.append(decrypt(-9344, 5967));
		strBuf.append(decrypt(-9293, -14919));
		strBuf.append(decrypt(-9295, 27944));
		strBuf.append(decrypt(-9335, 27886));
		strBuf.append(decrypt(-9291, 10381));
		strBuf.append(decrypt(-9308, 3601));
		strBuf.append(decrypt(-9330, 31068));
		strBuf.append(decrypt(-9307, -46));
		strBuf.append(decrypt(-9316, 18482));
		Utility.appendInClause(strBuf, decrypt(-9320, 18113), filterIds);
		strBuf.append(decrypt(-9333, 28059));
		strBuf.append(decrypt(-9318, 1947) + secondDialectPart + decrypt(-9306, 27764));
		strBuf.append(decrypt(-9317, 7577));
		strBuf.append(decrypt(-9343, 32691));
		strBuf.append(decrypt(-9340, 7014));
		strBuf.append(decrypt(-9336, -32212));
		strBuf.append(decrypt(-9324, -21258));
		strBuf.append(decrypt(-9326, -18887));
		strBuf.append(decrypt(-9331, -32295));
		strBuf.append(decrypt(-9325, 28159));
		strBuf.append(decrypt(-9328, 32334));
		Utility.appendInClause(strBuf, decrypt(-9339, -23322), filterIds);
		strBuf.append(decrypt(-9310, -19846));

		return strBuf.toString();
	}
	
/*******************************************************************************************************************
 * This method builds the query for the week cells of a store row
 *******************************************************************************************************************/
private final String buildSummaryQuery(final Connection conn) {

	// Shortest of the builders, with fewer fragments per half; its placeholders must match
	// fillPercentCells, which binds week, year, store id and the filter ids in each half.
	final StringBuilder strBuf = new StringBuilder();

	final String firstDialectPart = DatabaseType.forConnection(conn).getTableExpression(decrypt(-9337, -18012), decrypt(-9305, -554));
	final String secondDialectPart = DatabaseType.forConnection(conn).getTableExpression(decrypt(-9329, -31794), decrypt(-9292, 21140));

	// builds the query that will be run for each period
	strBuf.append(decrypt(-9314, -22063));
	strBuf.append(decrypt(-9299, -16324) + firstDialectPart + decrypt(-9309, -19899));
	strBuf.append(decrypt(-9344, 5967));
	strBuf.append(decrypt(-9293, -14919));
	strBuf.append(decrypt(-9295, 27944));
	strBuf.append(decrypt(-9335, 27886));
	strBuf.append(decrypt(-9291, 10381));
	strBuf.append(decrypt(-9319, 9232));
	Utility.appendInClause(strBuf, decrypt(-9320, 18113), filterIds);
	strBuf.append(decrypt(-9333, 28059));
	strBuf.append(decrypt(-9318, 1947) + secondDialectPart + decrypt(-9306, 27764));
	strBuf.append(decrypt(-9317, 7577));
	strBuf.append(decrypt(-9343, 32691));
	strBuf.append(decrypt(-9340, 7014));
	strBuf.append(decrypt(-9336, -32212));
	strBuf.append(decrypt(-9324, -21258));
	strBuf.append(decrypt(-9304, 24059));
	Utility.appendInClause(strBuf, decrypt(-9339, -23322), filterIds);
	strBuf.append(decrypt(-9310, -19846));

	return strBuf.toString();
}

    // decodes an entry of the string table once and caches it
    private static String decrypt(int id, int seed) {
        // Maps the id to a table index by XOR with a fixed mask, keeping the low 16 bits; the
        // index must fall within the 64 entries or the array access throws.
        final int index = (id ^ 0xffffdbb1) & 0xffff;
        // Decodes only on the first call for an index; later calls return the cached string, and
        // their seed plays no part.
        if (DECODED_STRINGS[index] == null) {
            final char[] chars = ENCODED_STRINGS[index].toCharArray();
            final int key;
            // The low byte of the entry's first character selects the base key from a fixed table
            // that covers all 256 byte values.
            switch (chars[0] & 0xff) {
                case 0: key = 36; break;
                case 1: key = 19; break;
                case 2: key = 72; break;
                case 3: key = 133; break;
                case 4: key = 44; break;
                case 5: key = 55; break;
                case 6: key = 194; break;
                case 7: key = 39; break;
                case 8: key = 229; break;
                case 9: key = 210; break;
                case 10: key = 138; break;
                case 11: key = 7; break;
                case 12: key = 191; break;
                case 13: key = 43; break;
                case 14: key = 30; break;
                case 15: key = 215; break;
                case 16: key = 93; break;
                case 17: key = 116; break;
                case 18: key = 67; break;
                case 19: key = 62; break;
                case 20: key = 189; break;
                case 21: key = 149; break;
                case 22: key = 199; break;
                case 23: key = 139; break;
                case 24: key = 96; break;
                case 25: key = 20; break;
                case 26: key = 205; break;
                case 27: key = 49; break;
                case 28: key = 197; break;
                case 29: key = 109; break;
                case 30: key = 245; break;
                case 31: key = 160; break;
                case 32: key = 81; break;
                case 33: key = 157; break;
                case 34: key = 251; break;
                case 35: key = 182; break;
                case 36: key = 237; break;
                case 37: key = 2; break;
                case 38: key = 136; break;
                case 39: key = 127; break;
                case 40: key = 88; break;
                case 41: key = 117; break;
                case 42: key = 208; break;
                case 43: key = 82; break;
                case 44: key = 223; break;
                case 45: key = 137; break;
                case 46: key = 108; break;
                case 47: key = 150; break;
                case 48: key = 24; break;
                case 49: key = 176; break;
                case 50: key = 161; break;
                case 51: key = 180; break;
                case 52: key = 162; break;
                case 53: key = 172; break;
                case 54: key = 201; break;
                case 55: key = 37; break;
                case 56: key = 225; break;
                case 57: key = 253; break;
                case 58: key = 243; break;
                case 59: key = 106; break;
                case 60: key = 111; break;
                case 61: key = 130; break;
                case 62: key = 142; break;
                case 63: key = 209; break;
                case 64: key = 41; break;
                case 65: key = 158; break;
                case 66: key = 115; break;
                case 67: key = 236; break;
                case 68: key = 0; break;
                case 69: key = 69; break;
                case 70: key = 70; break;
                case 71: key = 107; break;
                case 72: key = 91; break;
                case 73: key = 63; break;
                case 74: key = 74; break;
                case 75: key = 250; break;
                case 76: key = 248; break;
                case 77: key = 174; break;
                case 78: key = 145; break;
                case 79: key = 17; break;
                case 80: key = 188; break;
                case 81: key = 9; break;
                case 82: key = 54; break;
                case 83: key = 168; break;
                case 84: key = 151; break;
                case 85: key = 147; break;
                case 86: key = 112; break;
                case 87: key = 203; break;
                case 88: key = 156; break;
                case 89: key = 125; break;
                case 90: key = 186; break;
                case 91: key = 100; break;
                case 92: key = 163; break;
                case 93: key = 175; break;
                case 94: key = 45; break;
                case 95: key = 1; break;
                case 96: key = 240; break;
                case 97: key = 247; break;
                case 98: key = 228; break;
                case 99: key = 122; break;
                case 100: key = 68; break;
                case 101: key = 192; break;
                case 102: key = 64; break;
                case 103: key = 31; break;
                case 104: key = 222; break;
                case 105: key = 26; break;
                case 106: key = 242; break;
                case 107: key = 104; break;
                case 108: key = 79; break;
                case 109: key = 85; break;
                case 110: key = 185; break;
                case 111: key = 40; break;
                case 112: key = 233; break;
                case 113: key = 123; break;
                case 114: key = 213; break;
                case 115: key = 118; break;
                case 116: key = 5; break;
                case 117: key = 249; break;
                case 118: key = 58; break;
                case 119: key = 119; break;
                case 120: key = 11; break;
                case 121: key = 95; break;
                case 122: key = 200; break;
                case 123: key = 99; break;
                case 124: key = 56; break;
                case 125: key = 169; break;
                case 126: key = 206; break;
                case 127: key = 60; break;
                case 128: key = 8; break;
                case 129: key = 35; break;
                case 130: key = 129; break;
                case 131: key = 238; break;
                case 132: key = 135; break;
                case 133: key = 48; break;
                case 134: key = 14; break;
                case 135: key = 134; break;
                case 136: key = 153; break;
                case 137: key = 195; break;
                case 138: key = 103; break;
                case 139: key = 254; break;
                case 140: key = 53; break;
                case 141: key = 23; break;
                case 142: key = 173; break;
                case 143: key = 202; break;
                case 144: key = 235; break;
                case 145: key = 128; break;
                case 146: key = 87; break;
                case 147: key = 255; break;
                case 148: key = 155; break;
                case 149: key = 120; break;
                case 150: key = 141; break;
                case 151: key = 226; break;
                case 152: key = 146; break;
                case 153: key = 212; break;
                case 154: key = 190; break;
                case 155: key = 187; break;
                case 156: key = 220; break;
                case 157: key = 231; break;
                case 158: key = 27; break;
                case 159: key = 224; break;
                case 160: key = 214; break;
                case 161: key = 65; break;
                case 162: key = 166; break;
                case 163: key = 234; break;
                case 164: key = 22; break;
                case 165: key = 124; break;
                case 166: key = 164; break;
                case 167: key = 66; break;
                case 168: key = 252; break;
                case 169: key = 241; break;
                case 170: key = 216; break;
                case 171: key = 71; break;
                case 172: key = 159; break;
                case 173: key = 16; break;
                case 174: key = 171; break;
                case 175: key = 227; break;
                case 176: key = 92; break;
                case 177: key = 239; break;
                case 178: key = 221; break;
                case 179: key = 4; break;
                case 180: key = 50; break;
                case 181: key = 144; break;
                case 182: key = 184; break;
                case 183: key = 183; break;
                case 184: key = 110; break;
                case 185: key = 3; break;
                case 186: key = 12; break;
                case 187: key = 181; break;
                case 188: key = 13; break;
                case 189: key = 94; break;
                case 190: key = 114; break;
                case 191: key = 244; break;
                case 192: key = 154; break;
                case 193: key = 42; break;
                case 194: key = 83; break;
                case 195: key = 75; break;
                case 196: key = 18; break;
                case 197: key = 113; break;
                case 198: key = 204; break;
                case 199: key = 47; break;
                case 200: key = 6; break;
                case 201: key = 98; break;
                case 202: key = 232; break;
                case 203: key = 61; break;
                case 204: key = 193; break;
                case 205: key = 89; break;
                case 206: key = 167; break;
                case 207: key = 28; break;
                case 208: key = 25; break;
                case 209: key = 21; break;
                case 210: key = 105; break;
                case 211: key = 33; break;
                case 212: key = 90; break;
                case 213: key = 196; break;
                case 214: key = 121; break;
                case 215: key = 218; break;
                case 216: key = 86; break;
                case 217: key = 207; break;
                case 218: key = 230; break;
                case 219: key = 80; break;
                case 220: key = 140; break;
                case 221: key = 152; break;
                case 222: key = 84; break;
                case 223: key = 131; break;
                case 224: key = 77; break;
                case 225: key = 178; break;
                case 226: key = 211; break;
                case 227: key = 57; break;
                case 228: key = 102; break;
                case 229: key = 34; break;
                case 230: key = 59; break;
                case 231: key = 10; break;
                case 232: key = 38; break;
                case 233: key = 217; break;
                case 234: key = 148; break;
                case 235: key = 52; break;
                case 236: key = 170; break;
                case 237: key = 179; break;
                case 238: key = 143; break;
                case 239: key = 76; break;
                case 240: key = 101; break;
                case 241: key = 29; break;
                case 242: key = 15; break;
                case 243: key = 126; break;
                case 244: key = 177; break;
                case 245: key = 46; break;
                case 246: key = 32; break;
                case 247: key = 219; break;
                case 248: key = 73; break;
                case 249: key = 132; break;
                case 250: key = 246; break;
                case 251: key = 78; break;
                case 252: key = 165; break;
                case 253: key = 198; break;
                case 254: key = 97; break;
                default: key = 51; break;
            }
            // The seed's low byte minus the base key, wrapped into 0 to 255, starts the key for
            // even positions; for example, a low byte of 10 with a base key of 36 gives 10 - 36 +
            // 256 = 230.
            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The seed's second byte starts the key for odd positions in the same way.
            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions keep separate running keys.
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    // After each character, the key is rotated right by three within 8 bits and
                    // XORed with the decoded character, so each key depends on every earlier
                    // character of the same parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            // Interned and cached so that repeat calls return the same instance.
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }
}
