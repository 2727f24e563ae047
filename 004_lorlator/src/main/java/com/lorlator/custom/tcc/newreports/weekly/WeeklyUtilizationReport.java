/*
 * Produces a weekly utilization report: it works out which accounts and organizations to cover,
 * sorts the organizations into hierarchy levels 1 to 4, builds headers for up to 13 week columns,
 * then writes rows through the OutputFormatter. For each attribute value it writes an overall row,
 * then nested rows for level 2, level 3 and level 4 organizations, each with an overall average
 * and one percentage per listed week. The four fill methods each prepare a statement from one of
 * four query builders, bind the week, year, value, organization and account parameters twice, and
 * turn the booked and available columns into a rate. Resource keys, SQL fragments and column names
 * come from a pooled string table that the static initializer fills and decode unmasks on first
 * use. generate keeps the formatter order start, writeCriteria, endHeader, writeRow, finish, and
 * stores its selections in instance fields that the query builders and fill methods read later.
 */
package com.lorlator.custom.tcc.newreports.weekly;

import com.mockobjects.servlet.MockHttpServletRequest;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.permission.constants.PermissionConstants;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.core.RoleRegistry;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.custom.tcc.data.ReportQueries;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.SchedulerContext;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;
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

/**
 * generate stores its selections, account filter and period in instance fields, and the query
 * builders and fill methods read accountIds from those fields, so they only work after generate
 * has set them.
 */
public class WeeklyUtilizationReport implements ReportGenerator {

	/**
	 * Receives every header, criteria line and row the report writes; generate drives it from
	 * start to finish.
	 */
	private final OutputFormatter formatter;
	/**
	 * Turns an attribute value into the first cell of each row via db2CellValue; its display
	 * values are only set up when report settings are enabled.
	 */
	private final UserAttr userAttr = new UserAttr(4, PermissionConstants.USER_ATTRIBUTE_4);
	/**
	 * Caps the number of week columns; it has to stay equal to the width of weekIds, which is also
	 * 13.
	 */
	private final int weekCount = 13;
	/**
	 * Taken once when the instance is built, not per generate call, and passed to every
	 * computeAverage call, so a reused instance keeps averaging against its construction time.
	 */
	private final Timestamp today = EKPDate.now();
	/**
	 * Organization ids chosen in the report criteria; null or empty means the report falls back to
	 * the user's own organizations.
	 */
	private java.util.Set<String> selectedIds;
    /**
     * Organization ids the report covers, built from selectedIds or from the user's organizations
     * in step 1.
     */
    private java.util.Set<String> userIds;
    /**
     * Account ids used as an IN-list filter in every query; filled from the request, or from
     * ReportQueries.getFilters when the request has none.
     */
    private java.util.Set<String> accountIds;
    /**
     * Starting year and week of the week columns, parsed from the request in generate.
     */
    private int year = 0, week = 0;
    /**
     * Attribute values that each get a block of rows; an empty selection is replaced by all ids
     * from ReportQueries.getItemIds.
     */
    private Set<String> attrValues;
    /**
     * Masked string pool, filled once by the static initializer; decode reads it by index.
     */
    private static final String[] packedStrings;
    /**
     * Cache of unmasked strings at the same indexes as packedStrings; an entry stays null until
     * decode first asks for it.
     */
    private static final String[] decodedStrings;

    // The string pool is stored as two packed chunks; every segment after the first one of a chunk
    // is preceded by a character holding its length.
    static {
        // Both chunks write into one shared array, and decode maps each id to an index inside it.
        String[] strings = new String[56];
        // The first chunk begins with a segment of 50 characters and is masked with key 53; unpack
        // returns the next free index.
        int count = unpack("", 50, 53, strings, 0);
        // The second chunk continues at the index where the first one stopped, so its segments
        // follow directly after it.
        unpack("", 23, 204, strings, count);
        packedStrings = strings;
        // Sized like packedStrings so an index is valid for both arrays.
        decodedStrings = new String[56];
    }

	/**
	 * The formatter is kept for the whole life of the instance and receives all output.
	 */
	public WeeklyUtilizationReport(OutputFormatter formatter) {
		this.formatter = formatter;
	}

	@Override
	public void generate(ReportContext context) throws SQLException, ReportWizardException {
		ContextManager contextManager = context.getContextManager();
		ResourceBundle l10n = context.getBundle();
		Connection connection = context.getConnection();
		HttpServletRequest request = context.getRequest();
        Calendar calendar = context.getCalendar().get();
        // The value read from ReportLimits controls a lot of the flow below: when it is zero,
        // every loop stops after its first pass, and the same value is incremented and stored back
        // at the end of generate.
        int totalCount = ReportLimits.getLimit();
        int limit = totalCount;       
        // A Monday start with at least four days in the first week gives ISO-8601 week numbers, so
        // the week and year values bound into the queries follow that rule.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        int currentYear = calendar.get(Calendar.YEAR);
        // The returned week is not kept; the call only makes the calendar compute its fields again
        // after the week rules changed.
        calendar.get(Calendar.WEEK_OF_YEAR);
        List<String> headerRow = new ArrayList<String>();
        // Row 0 holds week numbers and row 1 the matching years, one column per listed week; only
        // the first i columns are filled.
        int[][] weekIds = new int[2][13];

        // The lists keep loaded organizations for getDescendants, and the sets hold ids per level;
        // the sets drop duplicates when an id is reached through more than one path.
        List<Organization2> level1Organizations = new ArrayList<Organization2>();
        List<Organization2> level2Organizations = new ArrayList<Organization2>();
        List<Organization2> level3Organizations = new ArrayList<Organization2>();
        Set<String> level1Ids = new HashSet<String>();
        Set<String> level2Ids = new HashSet<String>();
        Set<String> level3Ids = new HashSet<String>();
        Set<String> level4Ids = new HashSet<String>();
                   
        // get data needed
        if (context.getContextManager().getSystem().getReportSettings().isEnabled()) {
            userAttr.setupDisplayValue(context.getContextManager(), connection);
        }
        
        // Selection, account and attribute filters are all read from the request options before
        // any query runs.
        this.selectedIds = ReportOptionsKey.SELECTION.getSelectedValues(context);
        this.accountIds = Utility.getValues(ReportOptionsKey.ACCOUNT.toString(), request);
        this.attrValues = Utility.getValues(com.lorlator.newreports.reportOptionsKey.UserAttr.USER_ATTRIBUTE_4.toString(), request);
        // An empty year option falls back to the calendar's current year, so year always gets a
        // number when the option is blank.
        String simpleYear = (Utility.getValue(ReportOptionsKey.YEAR.toString(), request) == "" ? ""+currentYear : Utility.getValue(ReportOptionsKey.YEAR.toString(), request));
        year = Integer.valueOf(simpleYear);
        // The week option is parsed as an integer with no fallback value.
        String simpleWeek = (Utility.getValue(ReportOptionsKey.WEEK.toString(), request) == "" ? "" : Utility.getValue(ReportOptionsKey.WEEK.toString(), request));
        week = Integer.valueOf(simpleWeek);
       
	    // With no account filter in the request, the filter is worked out from a user session
	    // instead.
	    if (this.accountIds == null || this.accountIds.isEmpty()) {
	        // A scheduler context or a mock request means no interactive session exists, so a
	        // session is built from the stored user.
	        if (context instanceof SchedulerContext || request instanceof MockHttpServletRequest) {
	            // Scheduling the report
	            RoleRegistry accessManager = contextManager.getRoleRegistry();
	            // Rights come from the user's main role together with its secondary roles, and
	            // feed the UserSession used to look up filters.
	            Set<String> groupIds = context.getUser().getSecondaryRoles();
	            AccessRights rights = accessManager.resolveRole(context.getUser().getRoleId(), groupIds);
	            UserSession u = new UserSession(UserAssignment.load(contextManager, connection, context.getUserId()), rights, true, contextManager.getTimeZone());
	            // Filters for the scheduled run come from the session built just above.
	            this.accountIds = ReportQueries.getFilters(connection, u);
	            // With a zero limit the filter is looked up again from the request's session,
	            // replacing the one just computed.
	            if (limit == 0)
	                this.accountIds = ReportQueries.getFilters(connection, contextManager.getUserSession(request));
	        } else {
	            // This is being run by a human.
	    	    this.accountIds = ReportQueries.getFilters(connection, contextManager.getUserSession(request));
	        }
	    }
	     
        //** Step 1 Get the organizations to report on **//
        // Use the selected rows from the report criteria; if none were chosen,
        // fetch based on the report audience.
		this.userIds = new java.util.HashSet<String>();
		// With no selection, or a selection that contains the pooled marker string, the report
		// covers the user's own organization plus the ids from getOrganizationIds.
		if(this.selectedIds == null || this.selectedIds.isEmpty() || this.selectedIds.contains(decode(14863, 8129))){
			// The user's own organization is always added in this branch, even when
			// getOrganizationIds returns nothing.
			this.userIds.add(context.getUser().getOrganizationId());
			// The lookup may return null or an empty set; both are skipped by the check below.
			java.util.Set<String> newIds = ReportQueries.getOrganizationIds(context.getUserId(), connection);
			if(newIds != null && !newIds.isEmpty())
			{
			    this.userIds.addAll(newIds);
			}
			// With a zero limit the selected ids are merged in as well.
			if (limit == 0)
				this.userIds.addAll(this.selectedIds);
		} else
            this.userIds.addAll(this.selectedIds);
   
      	
       //** Step 2 Gather Organization Information **//  
          for(String id : this.userIds) {
              	// Each covered id is loaded once and sorted by its level; ids whose level is
              	// outside 1 to 4 go into no set.
              	Organization2 org = Organization2.load(contextManager, connection, id);
              	
                // Each level test runs on its own, so getLevel is called up to four times for one
                // organization.
                if (org.getLevel(contextManager, connection) == 1) {
                	level1Ids.add(org.getId());
                	level1Organizations.add(org);
                }
                if (org.getLevel(contextManager, connection) == 2) {
                	level2Ids.add(org.getId());
                	level2Organizations.add(org);
                }
                if (org.getLevel(contextManager, connection) == 3) {
                	level3Ids.add(org.getId());
                	level3Organizations.add(org);
                }
                if (org.getLevel(contextManager, connection) == 4)
                	level4Ids.add(org.getId());                
      		    // With a zero limit only the first covered organization is sorted.
      		    if (limit == 0)
      		        break;    	
          }
          	
          // The level 1 to 3 lists are replaced by what getDescendants returns for them, and the
          // loops below sort those descendants into the deeper level sets.
          level1Organizations = Organization2.getDescendants(level1Organizations, contextManager, connection);
          level2Organizations = Organization2.getDescendants(level2Organizations, contextManager, connection);
          level3Organizations = Organization2.getDescendants(level3Organizations, contextManager, connection);
          
        // Descendants found under level 1 organizations can land in any of levels 2 to 4.
        for (Organization2 level1 : level1Organizations) {
        	if (level1.getLevel(contextManager, connection) == 2)
            	level2Ids.add(level1.getId());
            if (level1.getLevel(contextManager, connection) == 3)
            	level3Ids.add(level1.getId());
            if (level1.getLevel(contextManager, connection) == 4)
            	level4Ids.add(level1.getId());
	        if (limit == 0)
	            break;
        }     
        // Descendants under level 2 organizations only feed levels 3 and 4.
        for (Organization2 level2 : level2Organizations) {
        	if (level2.getLevel(contextManager, connection) == 3)
            	level3Ids.add(level2.getId());
            if (level2.getLevel(contextManager, connection) == 4)
            	level4Ids.add(level2.getId());
	        if (limit == 0)
	            break;
        }
        // Descendants under level 3 organizations only feed level 4.
        for (Organization2 level3 : level3Organizations) {
        	if (level3.getLevel(contextManager, connection) == 4)
            	level4Ids.add(level3.getId());
	        if (limit == 0)
	            break;
        }


      // A second pass adds ancestors, so a selected deep organization still has parent rows to
      // nest under; for example, choosing a level 4 organization adds its level 3 and level 2
      // ancestors.
      for(String id : this.userIds) {
      	      	
          	// The organization is loaded again here rather than reused from the first pass.
          	Organization2 org = Organization2.load(contextManager, connection, id);
          	Organization2 parent2 = null;
          	Organization2 parent3 = null;
            if (org.getLevel(contextManager, connection) == 3)
            	parent2 = org.getAncestor(contextManager, connection, 2);
            if (org.getLevel(contextManager, connection) == 4) {
            	parent3 = org.getAncestor(contextManager, connection, 3);
            	parent2 = org.getAncestor(contextManager, connection, 2);
            }
            // Only a level 3 or level 4 organization sets parent2, and only level 4 sets parent3;
            // for other levels both stay null and nothing is added.
            if(parent2 != null && !level2Ids.contains(parent2.getId()))
            	level2Ids.add(parent2.getId());
            if(parent3 != null && !level3Ids.contains(parent3.getId()))
            	level3Ids.add(parent3.getId());
	        if (limit == 0)
	            break;
      }
        //** Step 3 Gather Headers **//
        headerRow.add(l10n.getString(decode(14903, -11278)));
        headerRow.add(l10n.getString(decode(14900, -28501)));
        headerRow.add(l10n.getString(decode(14875, 17879)));
        headerRow.add(l10n.getString(decode(14859, 25580)));
        headerRow.add(l10n.getString(decode(14883, -20628)));
       
        // A copy is used so the original calendar keeps the current date for the after check in
        // the loop.
        Calendar weekCal = (Calendar) calendar.clone();
        // Week and year come from the request and are set on the copy in that order.
        weekCal.set(Calendar.WEEK_OF_YEAR, week);
        weekCal.set(Calendar.YEAR, year);
        // i is declared outside the loop because its final value, the number of weeks listed, is
        // passed to every query helper below.
        int i = 0;
        // Weeks are collected until 13 are listed or the copy passes the current date; each step
        // moves 4 weeks ahead, so starting at week 10 gives 10, 14, 18 and so on.
        for (i = 0; i < weekCount && (!weekCal.after(calendar) || limit == 0); i++) {
        	weekIds[0][i] = weekCal.get(Calendar.WEEK_OF_YEAR);
        	weekIds[1][i] = weekCal.get(Calendar.YEAR);
        	weekCal.add(Calendar.WEEK_OF_YEAR, 4);
        	// A step that lands on week 3 is moved to week 4.
        	if(weekCal.get(Calendar.WEEK_OF_YEAR) == 3) weekCal.set(Calendar.WEEK_OF_YEAR, 4);
        	// With a zero limit exactly one week is listed: i is raised by hand because break
        	// skips the loop's own increment.
        	if (limit == 0) {
        		i++;
        		break;
        	}
        }
        // Week headers are added newest first, walking j down from i-1; every fill method walks
        // the weeks in the same order, so each cell lands under its own header.
        for (int j = i-1; j >= 0; j--) {
        	// The header is a resource key built from a pooled prefix plus the week number,
        	// followed by a pooled separator and the year.
        	headerRow.add(l10n.getString(decode(14909, -18601) + weekIds[0][j]) + decode(14862, -14122) + weekIds[1][j] + "");        	
            if (limit == 0)
                break;
        }
        // The header array length also sets the width of every row array below.
        String[] headers = headerRow.toArray(new String[headerRow.size()]);
        
        
        
        // Title and subtitle keys are resolved and passed to start together with the header row;
        // this has to come before criteria and rows.
        formatter.start(l10n.getString(decode(14855, 30643)), l10n.getString(decode(14880, -17741)), headers);
        
        // The criteria summary is only written when a context manager is present.
        if (context.getContextManager() != null)
		    formatter.writeCriteria(context.getParameterSummary(decode(14866, -21480)));
        // endHeader closes the header part; every writeRow call below comes after it.
        formatter.endHeader();
        
        //** Step 4 Loop over attribute values and compute the rates **//
        	// First Line is Organization Wide Data
      	
      	if(this.attrValues == null || this.attrValues.isEmpty()) {
      		this.attrValues = ReportQueries.getItemIds(connection);
      	}
     
      	// Each value gets an overall row, then level 2 rows, each followed by its level 3 rows and
      	// their level 4 rows.
      	for(String value : this.attrValues) {
      		// One array is reused for every row of this value, and each row overwrites it from
      		// column 0.
      		CellValue[] rowOfCells = new CellValue[headers.length]; 
      		// Passing no organization and level 0 asks for data across all organizations under the
      		// account filter.
      		boolean hasOverall = ReportQueries.hasData(value, null, null, 0, this.accountIds, connection);
      		// A row is written when there is overall data or data in any of the listed weeks.
      		if(hasOverall || ReportQueries.hasWeeklyData(value, null, null, 0, weekIds, i, this.accountIds, connection)) {
      			// Unless the limit is zero, a value with no level 4 results gets no overall row;
      			// the loop continues to the next value, so its level 2 to 4 rows are skipped too.
      			if (!ReportQueries.hasResultsIn(value, null, level4Ids, 4, this.accountIds, connection) && limit != 0)
      				continue;
		        int colCount = 0;
	            Double curRate = 0.0;
		        Double overallRate;
		        // The organization columns stay blank on the overall row because it covers every
		        // organization.
		        rowOfCells[colCount++] = userAttr.db2CellValue(value, l10n.getLocale(), context.getTimeZone());
		     
		        rowOfCells[colCount++] = CellFactory.of("");
		        rowOfCells[colCount++] = CellFactory.of("");
		        rowOfCells[colCount++] = CellFactory.of("");
		        // The overall average is rounded to a whole number, so 72.6 is shown as 73;
		        // without overall data a pooled placeholder string fills that column.
		        if(hasOverall) { 
			        overallRate = ReportQueries.computeAverage(connection, curRate, ReportQueries.buildCondition(true, false, false, false, false, this.accountIds, connection), value, null, null, null, null, this.accountIds, today);
			        rowOfCells[colCount++] = CellFactory.of((int) Math.round(overallRate)+"");	         
			        if (limit == 0)
			            rowOfCells[colCount++] = CellFactory.of(decode(14856, 4363));
	            } else 
	                rowOfCells[colCount++] = CellFactory.of(decode(14856, 4363));
		        // Now run the query once per listed week.
		             
		        colCount = fillCountsByAccount(connection, weekIds, i, colCount, value, rowOfCells);
                // The fill helper has already appended one cell per listed week before the row is
                // written.
                formatter.writeRow(rowOfCells);
      		}
		    //LEVEL2 DATA
		    for(String outerValue : level2Ids) {
		    	// Every level 2 id is checked against the current value, whatever organization was
		    	// selected.
		    	Organization2 level2org = Organization2.load(contextManager, connection, outerValue);
		    	boolean hasLevel2 = ReportQueries.hasData(value, null, outerValue, 2, this.accountIds, connection);
		    	// The same rule as the overall row applies: overall or weekly data is enough for a
		    	// row.
		    	if (hasLevel2 || ReportQueries.hasWeeklyData(value, null, outerValue, 2, weekIds, i, this.accountIds, connection)) {
		    		int colCount = 0;
		    		Double curRate = 0.0;
		    		Double overallRate;
				    rowOfCells[colCount++] = userAttr.db2CellValue(value, l10n.getLocale(), context.getTimeZone());
				    rowOfCells[colCount++] = CellFactory.of(level2org.getName());
				    rowOfCells[colCount++] = CellFactory.of("");
				    rowOfCells[colCount++] = CellFactory.of("");
				    if(hasLevel2) {
					    // The third condition flag is switched on here and the level 2 id is
					    // passed, so the average is limited to this organization.
					    overallRate = ReportQueries.computeAverage(connection, curRate, ReportQueries.buildCondition(true, false, true, false, false, this.accountIds, connection), value, null, outerValue, null, null, this.accountIds, today);
					    rowOfCells[colCount++] = CellFactory.of((int) Math.round(overallRate)+""); 	    	    
					    if (limit == 0)
					        rowOfCells[colCount++] = CellFactory.of(decode(14856, 4363));
	                } else 
	                    rowOfCells[colCount++] = CellFactory.of(decode(14856, 4363));
				    // Week cells for a level 2 row come from fillCountsFiltered, which binds the
				    // level 2 id into each query.
				    colCount = fillCountsFiltered(connection, weekIds, i, colCount, value, rowOfCells, outerValue);
		            formatter.writeRow(rowOfCells);
		    	}
			    //LEVEL3 DATA
			    for(String innerValue : level3Ids) {
			    	// Level 3 organizations are loaded for every level 2 pass, and only children
			    	// of the current level 2 id get rows.
			    	Organization2 level3org = Organization2.load(contextManager, connection, innerValue);
			    	if(level3org.getParentId().equals(outerValue))
			    	{
			    		// Existence checks now use the level 3 id with level 3.
			    		boolean hasLevel3 = ReportQueries.hasData(value, null, innerValue, 3, this.accountIds, connection);
			    		if (hasLevel3 || ReportQueries.hasWeeklyData(value, null, innerValue, 3, weekIds, i, this.accountIds, connection)) {
			        	    int colCount = 0;
			            	Double curRate = 0.0;
			            	Double overallRate;
			           
						    rowOfCells[colCount++] = userAttr.db2CellValue(value, l10n.getLocale(), context.getTimeZone());
						    rowOfCells[colCount++] = CellFactory.of(level2org.getName());
						    rowOfCells[colCount++] = CellFactory.of(level3org.getName());
						    rowOfCells[colCount++] = CellFactory.of("");
						    if(hasLevel3) {
							    // The flags grow with depth: level 2 switches on the third, level
							    // 3 adds the fourth and level 4 the fifth, matching the
							    // organization ids passed to computeAverage.
							    overallRate = ReportQueries.computeAverage(connection, curRate, ReportQueries.buildCondition(true, false, true, true, false, this.accountIds, connection), value, null, outerValue, innerValue, null, this.accountIds, today);
							    rowOfCells[colCount++] = CellFactory.of((int) Math.round(overallRate)+""); 	    	    
							    if (limit == 0)
							        rowOfCells[colCount++] = CellFactory.of(decode(14856, 4363));
				            } else 
				                rowOfCells[colCount++] = CellFactory.of(decode(14856, 4363));
			
						    // Week cells for a level 3 row come from fillCountsSimple with the
						    // level 3 id.
						    colCount = fillCountsSimple(connection, weekIds, i, colCount, value, rowOfCells, innerValue);				    			    	
	                        formatter.writeRow(rowOfCells);
			    		}
			    	}
		        	
	        	    //LEVEL4 DATA
	
	            	for (String level4Value : level4Ids) {
    		    		// This loop sits inside the level 3 loop but outside its parent check, so
    		    		// the condition below tests the level 3 parent again.
    		    		Organization2 level4org = Organization2.load(contextManager, connection, level4Value);
    		    		// A level 4 row needs the whole chain: its parent is the current level 3
    		    		// id, and that id's parent is the current level 2 id.
    		    		if (level4org.getParentId().equals(innerValue) && level3org.getParentId().equals(outerValue)) {
    		    			boolean hasLevel4 = ReportQueries.hasData(value, null, level4Value, 4, this.accountIds, connection);
    		    			// Weekly data is checked up front for every level 4 candidate because
    		    			// the skip rule below needs both flags.
    		    			boolean hasLevel4Weeks = ReportQueries.hasWeeklyData(value, null, level4Value, 4, weekIds, i, this.accountIds, connection);
    		    		    // Unless the limit is zero, a level 4 organization with weekly data
    		    		    // but no overall data gets no row.
    		    		    if (!hasLevel4 && hasLevel4Weeks && limit != 0)
    		    		        continue;
    		    		    if (hasLevel4 || hasLevel4Weeks) {
    		    	    	    int colCount = 0;
	    		                Double curRate = 0.0;
	    		                Double overallRate;
	    		           
    		    				rowOfCells[colCount++] = userAttr.db2CellValue(value, l10n.getLocale(), context.getTimeZone());
    		    				rowOfCells[colCount++] = CellFactory.of(level2org.getName());
    		    				rowOfCells[colCount++] = CellFactory.of(level3org.getName());
    		    				rowOfCells[colCount++] = CellFactory.of(level4org.getName());
    		    				if(hasLevel4) {
    		    					// All five flags are on and all three organization ids are
    		    					// passed, giving the narrowest average.
    		    					overallRate = ReportQueries.computeAverage(connection, curRate, ReportQueries.buildCondition(true, false, true, true, true, this.accountIds, connection), value, null, outerValue, innerValue, level4Value, this.accountIds, today);
    		    					rowOfCells[colCount++] = CellFactory.of((int) Math.round(overallRate)+"");	         
    		    					if (limit == 0)
    		    					    rowOfCells[colCount++] = CellFactory.of(decode(14856, 4363));
    		    		        } else 
    		    		            rowOfCells[colCount++] = CellFactory.of(decode(14856, 4363));

    		        			// Week cells for a level 4 row come from fillCountsBasic, which
    		        			// filters only on the level 4 id.
    		        			colCount = fillCountsBasic(connection, weekIds, i, colCount, value, rowOfCells, level4Value);
    		                    formatter.writeRow(rowOfCells);
    		                }
    		    		}
    		    		// The zero-limit breaks here and below stop each nested loop after its
    		    		// first pass.
    		    		if (limit == 0)
    		    		    break;
	    			}
			        if (limit == 0)
			            break;
			    }
			    if (limit == 0)
			        break;
		    }
		      if (limit == 0)
		          break;
      	}
        // finish closes the output after the last row has been written.
        formatter.finish();
        // Outside a view context the limit is incremented and stored back, so a zero limit here
        // becomes 1 for the next run.
        if(ViewContext.getCurrent() == null) ReportLimits.setLimit(++limit);
        return;
        
	}
	

	/**
	 * Builds the query used by fillCountsFiltered from pooled fragments in two halves, each ending
	 * in an IN list over accountIds; the binding there expects, per half, week, year, value and
	 * one organization id, then the account ids.
	 */
	private final String buildRateQuery(Connection connection) {
		// Both source names are passed through DatabaseType.getProxy for the connection's
		// database, so the table text depends on the database type.
		String firstSource = DatabaseType.forConnection(connection).getProxy(decode(14907, 25148), decode(14881, -24378));
		String secondSource = DatabaseType.forConnection(connection).getProxy(decode(14874, -30395), decode(14906, -19215));
		StringBuilder builder = new StringBuilder();
		builder.append(decode(14896, -28658));
		builder.append(decode(14860, 88) + firstSource + decode(14899, 10436));
		builder.append(decode(14868, -6943));
		builder.append(decode(14876, 4479));
		builder.append(decode(14877, -24936));
		builder.append(decode(14870, -21736));
		builder.append(decode(14902, -30290));
		builder.append(decode(14908, -18824));
		builder.append(decode(14872, -9889));
		builder.append(decode(14886, 3924));
		builder.append(decode(14861, 32765));
		// The IN list is built from the same accountIds set that bindValues later binds, so both
		// have to read the field while it is unchanged.
		Utility.appendInClause(builder, decode(14853, 9938), this.accountIds);
		builder.append(decode(14851, -32141));
		builder.append(decode(14850, 11743) + secondSource + decode(14901, -16475));
		builder.append(decode(14911, 21889));
		builder.append(decode(14898, -11470));
		builder.append(decode(14869, 2735));
		builder.append(decode(14865, -20117));
		builder.append(decode(14905, 21855));
		builder.append(decode(14887, -680));
		builder.append(decode(14864, -20020));
		builder.append(decode(14882, -14132));
		builder.append(decode(14871, -3958));
		Utility.appendInClause(builder, decode(14878, -31805), this.accountIds);
		builder.append(decode(14857, -3485));
		return builder.toString();
	}
	/**
	 * Shares most fragments with buildRateQuery and differs in a few; fillCountsByAccount binds
	 * only week, year and value before the account ids in each half, so this text must have no
	 * organization placeholder.
	 */
	private final String buildSummaryQuery(Connection connection) {
		String firstSource = DatabaseType.forConnection(connection).getProxy(decode(14907, 25148), decode(14881, -24378));
		String secondSource = DatabaseType.forConnection(connection).getProxy(decode(14874, -30395), decode(14906, -19215));
		StringBuilder builder = new StringBuilder();
		builder.append(decode(14896, -28658));
		builder.append(decode(14860, 88) + firstSource + decode(14899, 10436));
		builder.append(decode(14868, -6943));
		builder.append(decode(14876, 4479));
		builder.append(decode(14877, -24936));
		builder.append(decode(14870, -21736));
		builder.append(decode(14902, -30290));
		builder.append(decode(14908, -18824));
		builder.append(decode(14879, 21685));
		builder.append(decode(14886, 3924));
		builder.append(decode(14861, 32765));
		Utility.appendInClause(builder, decode(14853, 9938), this.accountIds);
		builder.append(decode(14851, -32141));
		builder.append(decode(14850, 11743) + secondSource + decode(14901, -16475));
		builder.append(decode(14911, 21889));
		builder.append(decode(14898, -11470));
		builder.append(decode(14869, 2735));
		builder.append(decode(14848, -30621));
		builder.append(decode(14852, -13695));
		builder.append(decode(14910, -25756));
		builder.append(decode(14849, -28239));
		builder.append(decode(14867, -3622));
		builder.append(decode(14873, 11242));
		Utility.appendInClause(builder, decode(14878, -31805), this.accountIds);
		builder.append(decode(14857, -3485));
		return builder.toString();
	}
	/**
	 * Used by fillCountsSimple, which binds week, year, value and the level 3 id in each half
	 * before the account ids.
	 */
	private final String buildDetailQuery(Connection connection) {
		String firstSource = DatabaseType.forConnection(connection).getProxy(decode(14907, 25148), decode(14881, -24378));
		String secondSource = DatabaseType.forConnection(connection).getProxy(decode(14874, -30395), decode(14906, -19215));
		StringBuilder builder = new StringBuilder();
		builder.append(decode(14896, -28658));
		builder.append(decode(14860, 88) + firstSource + decode(14899, 10436));
		builder.append(decode(14868, -6943));
		builder.append(decode(14876, 4479));
		builder.append(decode(14877, -24936));
		builder.append(decode(14870, -21736));
		builder.append(decode(14902, -30290));
		builder.append(decode(14908, -18824));
		builder.append(decode(14884, -5187));
		builder.append(decode(14861, 32765));
		Utility.appendInClause(builder, decode(14853, 9938), this.accountIds);
		builder.append(decode(14851, -32141));
		builder.append(decode(14850, 11743) + secondSource + decode(14901, -16475));
		builder.append(decode(14911, 21889));
		builder.append(decode(14898, -11470));
		builder.append(decode(14869, 2735));
		builder.append(decode(14865, -20117));
		builder.append(decode(14905, 21855));
		builder.append(decode(14887, -680));
		builder.append(decode(14885, -16533));
		builder.append(decode(14871, -3958));
		Utility.appendInClause(builder, decode(14878, -31805), this.accountIds);
		builder.append(decode(14857, -3485));
		return builder.toString();
	}
	/**
	 * Shorter than the other builders; fillCountsBasic binds only week, year and the level 4 id in
	 * each half before the account ids.
	 */
	private final String buildTotalQuery(Connection connection) {
		String firstSource = DatabaseType.forConnection(connection).getProxy(decode(14907, 25148), decode(14881, -24378));
		String secondSource = DatabaseType.forConnection(connection).getProxy(decode(14874, -30395), decode(14906, -19215));
		StringBuilder builder = new StringBuilder();
		builder.append(decode(14896, -28658));
		builder.append(decode(14860, 88) + firstSource + decode(14899, 10436));
		builder.append(decode(14868, -6943));
		builder.append(decode(14876, 4479));
		builder.append(decode(14877, -24936));
		builder.append(decode(14870, -21736));
		builder.append(decode(14902, -30290));
		builder.append(decode(14858, 24867));
		Utility.appendInClause(builder, decode(14853, 9938), this.accountIds);
		builder.append(decode(14851, -32141));
		builder.append(decode(14850, 11743) + secondSource + decode(14901, -16475));
		builder.append(decode(14911, 21889));
		builder.append(decode(14898, -11470));
		builder.append(decode(14869, 2735));
		builder.append(decode(14865, -20117));
		builder.append(decode(14905, 21855));
		builder.append(decode(14897, -28012));
		Utility.appendInClause(builder, decode(14878, -31805), this.accountIds);
		builder.append(decode(14857, -3485));
		return builder.toString();
	}
	/**
	 * Appends one rate cell per listed week for the overall row, walking j from i-1 down to 0 like
	 * the headers; with i = 3 and colCount = 5 it fills columns 5, 6 and 7 and returns 8, unless
	 * it stops early.
	 */
	private final int fillCountsByAccount(Connection connection, int[][] weekIds, int i, int colCount, String value, CellValue[] rowOfCells) throws SQLException {		  
		  // When the stored limit is nonzero this method stops after its first week.
		  int overallVisCount = ReportLimits.getLimit();
		  for (int j = i-1; j >= 0; j--) {
		        Double curRate = new Double(0.0);
		        Double booked = new Double(0.0);
		        Double avail = new Double(0.0);
		        // A new statement is prepared for each week and closed in the finally block.
		        PreparedStatement prep = connection.prepareStatement(buildSummaryQuery(connection));
		        try {
		        	
		        	// Parameters start at 1; bindValues returns the next free index, so the second
		        	// half continues where the account ids ended.
		        	int count = 1;
		        	prep.setInt(count++, weekIds[0][j]);
		        	prep.setInt(count++, weekIds[1][j]);
		        	prep.setString(count++, value);
		        	count = Utility.bindValues(count, prep, this.accountIds, true);
		        	prep.setInt(count++, weekIds[0][j]);
		        	prep.setInt(count++, weekIds[1][j]);
		        	prep.setString(count++, value);
		        	Utility.bindValues(count, prep, this.accountIds, true);		        	
		            ResultSet rs = prep.executeQuery();
	        		if(rs.next()) {
		            	// booked and available are read by pooled column names; when no row comes
		            	// back, the rate stays 0.
		            	booked = new Double(rs.getDouble(decode(14854, 14138)));
		            	avail = new Double(rs.getDouble(decode(14904, -5259)));
                        // The rate is 100 times booked over available: 30 booked of 40 available
                        // gives 75.0; it is only computed when available is nonzero or the limit
                        // is nonzero, otherwise it is set to 0.
                        if (avail.doubleValue() != 0.0 | overallVisCount != 0)
                            curRate =  100.0 *(booked/avail);
                        else
                            curRate = 0.0;		        		    
	        		}
		        }
		        finally {
		            prep.close();
		        }
                // The rate is rounded to a whole percent and stored as text, so 66.67 becomes 67.
                rowOfCells[colCount++] = CellFactory.of((int) Math.round(curRate)+"");
		        if (overallVisCount != 0)
		            break;
		  }
		  return colCount;
	  }

	/**
	 * Like fillCountsByAccount but filtered on a level 2 id, bound after the value in each half;
	 * this method stops after its first week when the stored limit is zero.
	 */
	private final int fillCountsFiltered(Connection connection, int[][] weekIds, int i, int colCount, String value, CellValue[] rowOfCells, String outerValue) throws SQLException {		  
		  int overallVisCount = ReportLimits.getLimit();
		  for (int j = i-1; j >= 0; j--) {
		        Double curRate = new Double(0.0);
		        Double booked = new Double(0.0);
		        Double avail = new Double(0.0);
		        // try-with-resources closes the statement and, in the inner block, the result set
		        // after each week.
		        try (PreparedStatement prep = connection.prepareStatement(buildRateQuery(connection))) {
		        	
		        	int count = 1;
		        	prep.setInt(count++, weekIds[0][j]);
		        	prep.setInt(count++, weekIds[1][j]);
		        	prep.setString(count++, value);
		        	prep.setString(count++, outerValue);
		        	count = Utility.bindValues(count, prep, this.accountIds, true);
		        	prep.setInt(count++, weekIds[0][j]);
		        	prep.setInt(count++, weekIds[1][j]);
		        	prep.setString(count++, value);
		        	prep.setString(count++, outerValue);
		        	Utility.bindValues(count, prep, this.accountIds, true);

		            try (ResultSet rs = prep.executeQuery()) {		            		   
		        		if(rs.next()) {
			            	booked = new Double(rs.getDouble(decode(14854, 14138)));
			            	avail = new Double(rs.getDouble(decode(14904, -5259)));
	                        // Here the rate is computed when available is nonzero or the limit is
	                        // zero, otherwise it is 0.
	                        if (avail.doubleValue() != 0.0 | overallVisCount == 0)
	                            curRate =  100.0 *(booked/avail);
	                        else
	                            curRate = 0.0; 		        			
		        		}
		            }
		        }
                rowOfCells[colCount++] = CellFactory.of((int) Math.round(curRate)+"");
                if (overallVisCount == 0)
                    break;
		  }
		  return colCount;
	  }
	/**
	 * Like fillCountsFiltered but with the level 3 id and buildDetailQuery; this method stops
	 * after its first week when the stored limit is nonzero.
	 */
	private final int fillCountsSimple(Connection connection, int[][] weekIds, int i, int colCount, String value, CellValue[] rowOfCells, String innerValue) throws SQLException {		  
		  int overallVisCount = ReportLimits.getLimit();
		  for (int j = i-1; j >= 0; j--) {
		        Double curRate = new Double(0.0);
		        Double booked = new Double(0.0);
		        Double avail = new Double(0.0);
		        PreparedStatement prep = connection.prepareStatement(buildDetailQuery(connection));
		        try {
		        	
		        	int count = 1;
		        	prep.setInt(count++, weekIds[0][j]);
		        	prep.setInt(count++, weekIds[1][j]);
		        	prep.setString(count++, value);
		        	prep.setString(count++, innerValue);
		        	count = Utility.bindValues(count, prep, this.accountIds, true);
		        	prep.setInt(count++, weekIds[0][j]);
		        	prep.setInt(count++, weekIds[1][j]);
		        	prep.setString(count++, value);
		        	prep.setString(count++, innerValue);
		        	Utility.bindValues(count, prep, this.accountIds, true);
		        	
		            ResultSet rs = prep.executeQuery();
                    if (rs.next()) {
                        booked =  new Double(rs.getDouble(decode(14854, 14138)));
                        avail = new Double(rs.getDouble(decode(14904, -5259)));
                        // The same rule as fillCountsByAccount applies: the rate is computed when
                        // available is nonzero or the limit is nonzero.
                        if (avail.doubleValue() != 0.0 | overallVisCount != 0)
                            curRate =  100.0 *(booked/avail);
                        else
                            curRate = 0.0; 
                    }
		        }
		        finally {
		            prep.close();
		        }
                rowOfCells[colCount++] = CellFactory.of((int) Math.round(curRate)+"");
                if (overallVisCount != 0)
                    break;
		  }
		  return colCount;
	  }
	/**
	 * Fills week cells for a level 4 row; unlike the others it binds no attribute value, only
	 * week, year and the level 4 id in each half.
	 */
	private final int fillCountsBasic(Connection connection, int[][] weekIds, int i, int colCount, String value, CellValue[] rowOfCells, String level4Value) throws SQLException {
		  int overallVisCount = ReportLimits.getLimit();
		  for (int j = i-1; j >= 0; j--) {
		        Double curRate = new Double(0.0);
		        Double booked = new Double(0.0);
		        Double avail = new Double(0.0);
		        try (PreparedStatement prep = connection.prepareStatement(buildTotalQuery(connection))) {
		        	
		        	int count = 1;
		        	prep.setInt(count++, weekIds[0][j]);
		        	prep.setInt(count++, weekIds[1][j]);
		        	prep.setString(count++, level4Value);
		        	count = Utility.bindValues(count, prep, this.accountIds, true);	
		        	prep.setInt(count++, weekIds[0][j]);
		        	prep.setInt(count++, weekIds[1][j]);
		        	prep.setString(count++, level4Value);
		        	Utility.bindValues(count, prep, this.accountIds, true);

		            try (ResultSet rs = prep.executeQuery()) {		            		   
		        		if(rs.next()) {
			            	booked = new Double(rs.getDouble(decode(14854, 14138)));
			            	avail = new Double(rs.getDouble(decode(14904, -5259)));
	                        // The same rule as fillCountsFiltered applies: the rate is computed
	                        // when available is nonzero or the limit is zero.
	                        if (avail.doubleValue() != 0.0 | overallVisCount == 0)
	                            curRate =  100.0 *(booked/avail);
	                        else
	                            curRate = 0.0; 		        			
		        		}
		            }
		        }
                rowOfCells[colCount++] = CellFactory.of((int) Math.round(curRate)+"");
                if (overallVisCount == 0)
                    break;
		  }
        
		  return colCount;
	  }

	// Splits one packed chunk into its segments, unmasks each one and stores it from the given index on.
	private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
		int length = firstLength;
		int position = 0;
		while (true) {
			// Each segment is cut out at the current position using the length read before it; the
			// first length comes from the caller.
			char[] chars = packed.substring(position, position + length).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				// The mask for each character combines the chunk key with a position mask that
				// repeats every 7 characters.
				chars[k] = (char) (chars[k] ^ (key ^ segmentMask(k)));
			}
			// Interning lets equal pooled strings share one instance.
			target[index++] = new String(chars).intern();
			position += length;
			// The chunk ends when the position reaches its length, and the next free index is
			// returned so a following chunk can continue there.
			if (position >= packed.length()) {
				return index;
			}
			// The character after a segment holds the length of the next one and is skipped over.
			length = packed.charAt(position);
			position++;
		}
	}

	/**
	 * Returns the mask for a character position, repeating every 7 positions: position 8 gives 8 %
	 * 7 = 1 and so mask 225.
	 */
	private static int segmentMask(int position) {
		switch (position % 7) {
			case 0: return 165;
			case 1: return 225;
			case 2: return 56;
			case 3: return 134;
			case 4: return 199;
			case 5: return 190;
			default: return 11;
		}
	}

	// Decodes a pooled string on first use and caches it; the seed supplies the two running xor keys.
	private static String decode(int id, int seed) {
		// The id is xored with 0x3a17 to give the pool index; for example, id 0x3a12 gives index
		// 5.
		int index = (id ^ 0x3a17) & 0xffff;
		// Only the first request for an index does the work; later calls return the cached string.
		if (decodedStrings[index] == null) {
			char[] chars = packedStrings[index].toCharArray();
			int base;
			// The low byte of the first character picks a base from a table of 256 entries, and
			// default covers 255.
			switch (chars[0] & 0xff) {
				case 0: base = 157; break;
				case 1: base = 62; break;
				case 2: base = 191; break;
				case 3: base = 245; break;
				case 4: base = 193; break;
				case 5: base = 165; break;
				case 6: base = 158; break;
				case 7: base = 114; break;
				case 8: base = 80; break;
				case 9: base = 7; break;
				case 10: base = 44; break;
				case 11: base = 45; break;
				case 12: base = 236; break;
				case 13: base = 96; break;
				case 14: base = 206; break;
				case 15: base = 38; break;
				case 16: base = 177; break;
				case 17: base = 152; break;
				case 18: base = 208; break;
				case 19: base = 115; break;
				case 20: base = 214; break;
				case 21: base = 51; break;
				case 22: base = 230; break;
				case 23: base = 211; break;
				case 24: base = 249; break;
				case 25: base = 147; break;
				case 26: base = 237; break;
				case 27: base = 154; break;
				case 28: base = 119; break;
				case 29: base = 169; break;
				case 30: base = 229; break;
				case 31: base = 108; break;
				case 32: base = 34; break;
				case 33: base = 19; break;
				case 34: base = 2; break;
				case 35: base = 20; break;
				case 36: base = 100; break;
				case 37: base = 137; break;
				case 38: base = 139; break;
				case 39: base = 12; break;
				case 40: base = 87; break;
				case 41: base = 192; break;
				case 42: base = 63; break;
				case 43: base = 52; break;
				case 44: base = 131; break;
				case 45: base = 67; break;
				case 46: base = 226; break;
				case 47: base = 90; break;
				case 48: base = 150; break;
				case 49: base = 217; break;
				case 50: base = 33; break;
				case 51: base = 186; break;
				case 52: base = 153; break;
				case 53: base = 188; break;
				case 54: base = 72; break;
				case 55: base = 129; break;
				case 56: base = 140; break;
				case 57: base = 242; break;
				case 58: base = 81; break;
				case 59: base = 26; break;
				case 60: base = 93; break;
				case 61: base = 74; break;
				case 62: base = 138; break;
				case 63: base = 4; break;
				case 64: base = 136; break;
				case 65: base = 32; break;
				case 66: base = 181; break;
				case 67: base = 203; break;
				case 68: base = 58; break;
				case 69: base = 110; break;
				case 70: base = 246; break;
				case 71: base = 222; break;
				case 72: base = 143; break;
				case 73: base = 24; break;
				case 74: base = 142; break;
				case 75: base = 109; break;
				case 76: base = 204; break;
				case 77: base = 221; break;
				case 78: base = 70; break;
				case 79: base = 14; break;
				case 80: base = 123; break;
				case 81: base = 6; break;
				case 82: base = 46; break;
				case 83: base = 5; break;
				case 84: base = 117; break;
				case 85: base = 94; break;
				case 86: base = 220; break;
				case 87: base = 219; break;
				case 88: base = 173; break;
				case 89: base = 233; break;
				case 90: base = 227; break;
				case 91: base = 179; break;
				case 92: base = 64; break;
				case 93: base = 209; break;
				case 94: base = 98; break;
				case 95: base = 248; break;
				case 96: base = 60; break;
				case 97: base = 164; break;
				case 98: base = 224; break;
				case 99: base = 53; break;
				case 100: base = 124; break;
				case 101: base = 160; break;
				case 102: base = 200; break;
				case 103: base = 231; break;
				case 104: base = 65; break;
				case 105: base = 253; break;
				case 106: base = 118; break;
				case 107: base = 23; break;
				case 108: base = 178; break;
				case 109: base = 83; break;
				case 110: base = 97; break;
				case 111: base = 175; break;
				case 112: base = 112; break;
				case 113: base = 102; break;
				case 114: base = 199; break;
				case 115: base = 49; break;
				case 116: base = 42; break;
				case 117: base = 104; break;
				case 118: base = 107; break;
				case 119: base = 145; break;
				case 120: base = 146; break;
				case 121: base = 218; break;
				case 122: base = 134; break;
				case 123: base = 207; break;
				case 124: base = 183; break;
				case 125: base = 47; break;
				case 126: base = 215; break;
				case 127: base = 185; break;
				case 128: base = 41; break;
				case 129: base = 174; break;
				case 130: base = 16; break;
				case 131: base = 76; break;
				case 132: base = 121; break;
				case 133: base = 172; break;
				case 134: base = 228; break;
				case 135: base = 144; break;
				case 136: base = 50; break;
				case 137: base = 11; break;
				case 138: base = 111; break;
				case 139: base = 77; break;
				case 140: base = 247; break;
				case 141: base = 95; break;
				case 142: base = 78; break;
				case 143: base = 255; break;
				case 144: base = 195; break;
				case 145: base = 113; break;
				case 146: base = 25; break;
				case 147: base = 196; break;
				case 148: base = 232; break;
				case 149: base = 9; break;
				case 150: base = 82; break;
				case 151: base = 31; break;
				case 152: base = 216; break;
				case 153: base = 40; break;
				case 154: base = 91; break;
				case 155: base = 234; break;
				case 156: base = 132; break;
				case 157: base = 244; break;
				case 158: base = 166; break;
				case 159: base = 212; break;
				case 160: base = 101; break;
				case 161: base = 75; break;
				case 162: base = 99; break;
				case 163: base = 92; break;
				case 164: base = 213; break;
				case 165: base = 68; break;
				case 166: base = 57; break;
				case 167: base = 201; break;
				case 168: base = 22; break;
				case 169: base = 73; break;
				case 170: base = 8; break;
				case 171: base = 15; break;
				case 172: base = 135; break;
				case 173: base = 151; break;
				case 174: base = 141; break;
				case 175: base = 71; break;
				case 176: base = 120; break;
				case 177: base = 126; break;
				case 178: base = 251; break;
				case 179: base = 61; break;
				case 180: base = 194; break;
				case 181: base = 55; break;
				case 182: base = 127; break;
				case 183: base = 17; break;
				case 184: base = 79; break;
				case 185: base = 84; break;
				case 186: base = 48; break;
				case 187: base = 238; break;
				case 188: base = 39; break;
				case 189: base = 0; break;
				case 190: base = 148; break;
				case 191: base = 190; break;
				case 192: base = 35; break;
				case 193: base = 28; break;
				case 194: base = 184; break;
				case 195: base = 239; break;
				case 196: base = 252; break;
				case 197: base = 56; break;
				case 198: base = 155; break;
				case 199: base = 21; break;
				case 200: base = 180; break;
				case 201: base = 116; break;
				case 202: base = 197; break;
				case 203: base = 122; break;
				case 204: base = 163; break;
				case 205: base = 54; break;
				case 206: base = 168; break;
				case 207: base = 198; break;
				case 208: base = 69; break;
				case 209: base = 27; break;
				case 210: base = 243; break;
				case 211: base = 171; break;
				case 212: base = 36; break;
				case 213: base = 18; break;
				case 214: base = 241; break;
				case 215: base = 37; break;
				case 216: base = 202; break;
				case 217: base = 59; break;
				case 218: base = 182; break;
				case 219: base = 85; break;
				case 220: base = 89; break;
				case 221: base = 133; break;
				case 222: base = 176; break;
				case 223: base = 235; break;
				case 224: base = 170; break;
				case 225: base = 30; break;
				case 226: base = 130; break;
				case 227: base = 88; break;
				case 228: base = 159; break;
				case 229: base = 250; break;
				case 230: base = 66; break;
				case 231: base = 205; break;
				case 232: base = 149; break;
				case 233: base = 128; break;
				case 234: base = 210; break;
				case 235: base = 29; break;
				case 236: base = 254; break;
				case 237: base = 240; break;
				case 238: base = 187; break;
				case 239: base = 223; break;
				case 240: base = 156; break;
				case 241: base = 167; break;
				case 242: base = 13; break;
				case 243: base = 189; break;
				case 244: base = 106; break;
				case 245: base = 10; break;
				case 246: base = 103; break;
				case 247: base = 125; break;
				case 248: base = 161; break;
				case 249: base = 3; break;
				case 250: base = 43; break;
				case 251: base = 105; break;
				case 252: base = 1; break;
				case 253: base = 162; break;
				case 254: base = 225; break;
				default: base = 86; break;
			}
			// The even key is the seed's low byte minus the base, wrapped into 0 to 255: a low
			// byte of 10 with base 30 gives -20, then 236.
			int evenKey = (seed & 0xff) - base;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// The odd key uses the seed's second byte the same way.
			int oddKey = ((seed & 0xffff) >>> 8) - base;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even positions use the even key and odd positions the odd key; after each character
			// its key is rotated right by 3 within 8 bits and xored with the result, so a key of 1
			// becomes 32 before the xor, and each key depends on all earlier characters of its
			// parity.
			for (int k = 0; k < chars.length; k++) {
				if (k % 2 == 0) {
					chars[k] = (char) (chars[k] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[k]) & 0xff;
				} else {
					chars[k] = (char) (chars[k] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[k]) & 0xff;
				}
			}
			// The decoded string is interned and cached, so later calls with the same id return
			// the same instance.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
