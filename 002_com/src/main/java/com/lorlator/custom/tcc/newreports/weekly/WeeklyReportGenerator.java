/*
 * Builds a weekly tabular report through an OutputFormatter. generate resolves the filter users
 * and the selected organizations, expanding them into level 2 to 4 id sets, and picks up to 13
 * week columns spaced four weeks apart. It writes the headers, then walks attribute-4 values,
 * attribute-8 values and level 2, 3 and 4 organizations as nested loops, writing a row for
 * combinations that have records. A row holds label cells, a rounded remaining total from
 * TccReportQueries, and one percentage per week column, computed by an addPercentRow helper from a
 * query built by a matching build method. The filterIds field is shared state: generate must set
 * it before any helper or builder runs, because both the IN clauses and their bound values come
 * from it.
 */
package com.lorlator.custom.tcc.newreports.weekly;

import com.mockobjects.servlet.MockHttpServletRequest;
import com.lorlator.appl.access.Rights;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.permission.attribute.PermissionAttributes;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.core.AccessChecker;
import com.lorlator.core.ContextManager;
import com.lorlator.core.SchedulerUser;
import com.lorlator.custom.tcc.query.TccReportQueries;
import com.lorlator.db.CriteriaBuilder;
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

/**
 * Holds per-run state in its fields, and generate overwrites them on each call, so two concurrent
 * generate calls on one instance would share selectedYear, filterIds and the sort key sets. When
 * WeeklyReportGenerator2.getSharedOptions() returns null, most loops here stop after their first
 * element. Every SQL fragment, bundle key and fixed cell text comes from the static table read
 * through decodeString.
 */
public class WeeklyReportGenerator implements ReportGenerator {

    /**
     * Receives begin, an optional caption, startBody, the rows and end, in that order, from
     * generate; rows are only written between startBody and end.
     */
    private final OutputFormatter outputFormatter;
    /**
     * Built with index 4 and the matching permission attribute. generate prepares its display
     * value only when the attribute-4 setting is enabled, then uses db2CellValue to render the
     * first label cell of each row.
     */
    private final UserAttr userAttr4           = new UserAttr( 4, PermissionAttributes.USER_ATTRIBUTE_4);
    /**
     * Same as userAttr4 but for attribute 8; it renders the second label cell of the rows nested
     * under an attribute-8 value.
     */
    private final UserAttr userAttr8           = new UserAttr( 8, PermissionAttributes.USER_ATTRIBUTE_8);
    /**
     * Caps the number of week columns and sizes weekscol, so the week loop in generate fills at
     * most 13 slots.
     */
    private final int columnCount              = 13;
    /**
     * Taken once when the generator is built, so every getTotalRemaining call made through this
     * instance, across all generate runs, measures against the same instant.
     */
    private final Timestamp reportTime         = EKPDate.now();
    /**
     * Starts as the requested year. The week loop increments it each time a column wraps past week
     * 52, so afterwards it no longer equals the requested year.
     */
    private int selectedYear                   = 0;
    /**
     * First week number of the column series, read from the request in generate.
     */
    private int selectedWeek                   = 0;
    /**
     * Organization ids chosen in the report options. When null or empty, generate falls back to
     * the user's own organizations.
     */
    private Set<String> selectedKeys;
    /**
     * Holds the organization ids that generate resolves and then looks up through
     * cm.getOrganizations().
     */
    private Set<String> userIds;
    /**
     * User ids whose records count. Every query builder puts them in two IN clauses, and every
     * addPercentRow helper binds them twice, so the set must not change between building a query
     * and binding it.
     */
    private Set<String> filterIds;
    /**
     * Attribute-4 values that drive the outermost row loop. When the request gives none, generate
     * loads all values from the database.
     */
    private Set<String> sortKeysA;
    /**
     * Attribute-8 values that drive the second row loop, with the same database fallback as
     * sortKeysA.
     */
    private Set<String> sortKeysB;
    
    /**
     * Stores the formatter that every row and header is written to; no output happens until
     * generate runs.
     */
    public WeeklyReportGenerator(final OutputFormatter outputFormatter) {
        this.outputFormatter = outputFormatter;
    }

    /**
     * Runs the whole report in one pass. It sets up attribute display, reads options, resolves
     * filter users and organization ids, expands them by level, picks week columns, writes
     * headers, then writes rows. Any SQLException is rethrown through wrapException, which returns
     * it unchanged.
     */
    @Override
	public void generate(final ReportContext rc) throws SQLException, ReportWizardException {
    	final ResourceBundle             bundle        = rc.getBundle();
        final Connection                 con           = rc.getConnection();
        final HttpServletRequest         req           = rc.getRequest();
        // A null result from this shared options call switches the method into a mode where most
        // loops break after one element and several branches differ.
        final ViewContext[]              rangeValues   = WeeklyReportGenerator2.getSharedOptions();
        final Calendar                   cal           = rc.getCalendar().get();
        // Collects the six fixed headers first and then one header per week column. Its final size
        // sets the length of every row array.
        List<String>                     headers       = new ArrayList<String>();
        final ContextManager             cm            = rc.getContextManager();
        List<Organization2>              list1, list2, list3;
        list1 = new ArrayList<Organization2>();
        list2 = new ArrayList<Organization2>();
        list3 = new ArrayList<Organization2>();
        Set<String> level1Ids = new HashSet<String>();
        Set<String> level2Ids = new HashSet<String>();
        Set<String> level3Ids = new HashSet<String>();
        Set<String> level4Ids = new HashSet<String>();
        // Row 0 holds week numbers and row 1 years, filled in slot order. Only the first dataExist
        // slots are meaningful, and the helpers read exactly that many.
        int[][] weekscol      = new int[2][columnCount];
		// Counts the filled week slots and is passed to every addPercentRow helper as weekCount.
		int dataExist         = 0;
        int toYear            = 0;
        int colCount          = 0;

        // Calendar
        cal.setFirstDayOfWeek(2);
        // With the Monday start set just above, a four-day minimum for the first week gives
        // ISO-8601 week numbering, so week is the ISO week of the context calendar's current date.
        cal.setMinimalDaysInFirstWeek(4);
        // year and week describe the calendar's current date and cap how far the week columns may
        // run into the future.
        int year = cal.get(Calendar.YEAR);
        int week = cal.get(Calendar.WEEK_OF_YEAR);
        
        try {
            // Display setup for attribute 4 runs only when its setting is enabled; a failure is
            // rethrown as the same SQLException.
            if(rc.getContextManager().getSettings().getUserAttribute4Setting().isEnabled()) {
                userAttr4.setupDisplayValue(rc.getContextManager(), con);
            }
        } catch (final SQLException e) { throw (SQLException) wrapException(e); }
        try {
            if(rc.getContextManager().getSettings().getUserAttribute8Setting().isEnabled()) {
                userAttr8.setupDisplayValue(rc.getContextManager(), con);
            }
        } catch (final SQLException e) { throw (SQLException) wrapException(e); }
        
        try {
            // Reads the organization selection, the explicit filter users and the two sort-key
            // lists from the options and the request.
            selectedKeys   = ReportOptionsKey.SELECTED_ORGANIZATIONS.getValues(rc);
            filterIds      = Utility.getParameterValues(ReportOptionsKey.FILTER_USERS.toString(), req);
            //sort label
            sortKeysA      = Utility.getParameterValues(com.lorlator.newreports.reportOptionsKey.UserAttr.ATTRIBUTE_4.toString(), req);
            sortKeysB      = Utility.getParameterValues(com.lorlator.newreports.reportOptionsKey.UserAttr.ATTRIBUTE_8.toString(), req);
            
            // The year parameter falls back to the calendar's current year. Integer.valueOf throws
            // NumberFormatException on non-numeric text, and nothing here catches it.
            String year2 = Utility.getParameter(ReportOptionsKey.YEAR.toString(), req) == "" ? year+"" : Utility.getParameter(ReportOptionsKey.YEAR.toString(), req);
            selectedYear   = Integer.valueOf(year2);
            
            String week2 = Utility.getParameter(ReportOptionsKey.WEEK.toString(), req) == "" ? "" : Utility.getParameter(ReportOptionsKey.WEEK.toString(), req);
            // selectedWeek becomes the first week column that the week loop stores.
            selectedWeek   = Integer.valueOf(week2);
            
            //subordinates
            if(filterIds==null || filterIds.isEmpty()) {
	            // No explicit filter users: a scheduled run, detected by a SchedulerContext or a
	            // mock request, derives them from a SchedulerUser. An interactive run uses the
	            // request's user instead.
	            if(rc instanceof SchedulerContext || req instanceof MockHttpServletRequest) { //scheduled report
	                final AccessChecker ac = cm.getAccessChecker();
	                final Set<String> subordinateIds        = rc.getUser().getSubordinateIds();
	                // Access rights are computed over the user's subordinates, so the scheduled
	                // filter covers the users that this user may see.
	                final Rights accessRights    = ac.getAccessRights(rc.getUser().getAccessRights(), subordinateIds);
	                final SchedulerUser scheduleUser  = new SchedulerUser(rc.getUser(), accessRights, true, cm.getSystemConfig().getDefaultSetting());
	                filterIds = TccReportQueries.getFilterUserIds(con, scheduleUser);
	                // With null shared options, the view context is reset and the scheduled result
	                // is replaced by the request user's filter ids.
	                if(rangeValues == null) {
	                    ViewContext.reset(new String[1]);
	                    filterIds   = TccReportQueries.getFilterUserIds(con, cm.getUser(req));
	                }
	            } else {
	                filterIds   = TccReportQueries.getFilterUserIds(con, cm.getUser(req));
	            }
            }
            
            // Recreated on each run so organization ids from an earlier generate call never leak
            // in.
            userIds = new HashSet<String>();
            // Default selection: nothing chosen, or the marker string at table index 12 present,
            // means the user's own organizations plus the destination's organizations.
            if(selectedKeys == null || selectedKeys.isEmpty() ||  selectedKeys.contains(decodeString(-18078, -10558))) {
            	userIds.addAll(rc.getUser().getOrganizationIds(rc.getContextManager(), con, rc.getContextManager().getAccessChecker()));
            	// Destination organizations are added only when the query returns a non-empty set.
            	Set<String> destinationDownuserIds = TccReportQueries.getDestinationOrganizationIds(rc.getDestination(), con);
	            if(destinationDownuserIds != null && !destinationDownuserIds.isEmpty()) {
	            	userIds.addAll(destinationDownuserIds);
	            }
	            if(rangeValues == null) {
		            userIds.addAll(selectedKeys);          	
	            }
            } else {
            	// An explicit selection is used exactly as given, with no own or destination
            	// organizations added.
            	userIds.addAll(selectedKeys);          
            }
            // Sorts each resolved organization into its level id set. Levels 1 to 3 are also kept
            // as Organization2 lists so their descendants can be expanded next. Organizations at
            // other levels are ignored.
            for (final String userId : userIds) {
            	Organization2 orgs = cm.getOrganizations().find(con, userId);
                //level1
                if(orgs.getLevel(cm, con) == 1) {
                    level1Ids.add(orgs.getId());
                    list1.add(orgs);
                }
                //level2
                if(orgs.getLevel(cm, con) == 2) {
                    level2Ids.add(orgs.getId());
                    list2.add(orgs);
                }       
                //level3
                if(orgs.getLevel(cm, con) == 3) {
                    level3Ids.add(orgs.getId());
                    list3.add(orgs);
                }       
                //level4
                if(orgs.getLevel(cm, con) == 4) {
                    level4Ids.add(orgs.getId());
                }       
                if (rangeValues == null) {
                    break;
                }
            }
            
            // Expands each level list to its descendants so the level-2 to level-4 id sets cover
            // the whole subtree of a selected organization. For example, selecting a level-1
            // organization pulls in every level-2, 3 and 4 organization below it.
            List<Organization2> listA1 = Organization2.getDescendants(list1, cm, con);
            List<Organization2> listA2 = Organization2.getDescendants(list2, cm, con);
            List<Organization2> listA3 = Organization2.getDescendants(list3, cm, con);
            
            // Descendants of level-1 organizations may sit at levels 2, 3 or 4, so all three sets
            // are checked.
            for(Organization2 org : listA1) {
                //level2
                if(org.getLevel(cm, con) == 2) {
                    level2Ids.add(org.getId());
                }        
                //level3
                if(org.getLevel(cm, con) == 3) {
                    level3Ids.add(org.getId());
                }       
                //level4
                if(org.getLevel(cm, con) == 4) {
                    level4Ids.add(org.getId());
                }       
                if (rangeValues == null) {
                    break;
                }
            }        
            
            // Descendants of level-2 organizations can only land in the level-3 or level-4 sets.
            for(Organization2 org : listA2) {
                //level3
                if(org.getLevel(cm, con) == 3) {
                    level3Ids.add(org.getId());
                }       
                //level4
                if(org.getLevel(cm, con) == 4) {
                    level4Ids.add(org.getId());
                }       
                if (rangeValues == null) {
                    break;
                }
            }        
            
            // Descendants of level-3 organizations only feed the level-4 set.
            for(Organization2 org : listA3) {
                //level4
                if(org.getLevel(cm, con) == 4) {
                    level4Ids.add(org.getId());
                }       
                if (rangeValues == null) {
                    break;
                }
            }        
            
            // Adds ancestors of selected deep organizations so their rows have parents to nest
            // under. A level-3 selection adds its level-2 ancestor; a level-4 selection adds both
            // its level-3 and level-2 ancestors.
            for (final String userId : userIds) {
            	Organization2 org        = cm.getOrganizations().find(con, userId);
                Organization2 orgLevel2 = null;
                Organization2 orgLevel3 = null;
                //level2
                if(org.getLevel(cm, con) == 3) {
                    orgLevel2 = org.getAncestor(cm, con, 2);
                }
                //level3
                if(org.getLevel(cm, con) == 4) {
                    orgLevel3 = org.getAncestor(cm, con, 3);
                    orgLevel2 = org.getAncestor(cm, con, 2);
                } 
                if(orgLevel2 != null && !level2Ids.contains(orgLevel2.getId())) {
                    level2Ids.add(orgLevel2.getId());
                }
                if(orgLevel3 != null && !level3Ids.contains(orgLevel3.getId())) {
                    level3Ids.add(orgLevel3.getId());
                }

                if (rangeValues == null) {
                    break;
                }
            }        
            
            // Six fixed headers, one for each of the five label columns and one for the
            // remaining-total column, read from the bundle under keys taken from the string table.
            headers.add(bundle.getString(decodeString(-18049, -27942)));
            headers.add(bundle.getString(decodeString(-18058, -29737)));
            headers.add(bundle.getString(decodeString(-18060, 25984)));
            headers.add(bundle.getString(decodeString(-18102, 24167)));
            headers.add(bundle.getString(decodeString(-18068, -5613)));
            headers.add(bundle.getString(decodeString(-18106, -20167)));
            
            // Walks forward from the requested week in steps of four. Example with current week 50
            // in the requested year: starting at 44 stores 44 and 48. Then 52 exceeds 50 and,
            // outside December, the loop stops with dataExist 2.
            int wcol   = selectedWeek;
            // collect the week/year pairs of the columns, stepping four weeks at a time
            for(int slot=0;slot<columnCount;slot++) {
            	// A column later than the current week in the current year is allowed only in
            	// December, when week numbers can wrap into the next year.
            	if(wcol > week && selectedYear == year) {
                    if(cal.get(Calendar.MONTH) != Calendar.DECEMBER) {
                   	 break;
                   }
            	}
            	
            	// Once the series has wrapped into a year after the current one, no more columns
            	// are added. With null shared options this check is not applied.
            	if(dataExist > columnCount || selectedYear > year && rangeValues != null) {
            		break;
            	}
            	
            	//week and year
            	weekscol[0][slot] = wcol;
            	weekscol[1][slot] = selectedYear;
            	// Week 52 wraps to week 4 of the next year. So 40, 44, 48, 52 is followed by 4 of
            	// the next year, and week 53 is never produced.
            	if(wcol == 52) {
            		wcol = 4;
            		selectedYear = selectedYear + 1;
            	} else {
            		wcol = wcol+4;
            		if(rangeValues == null) {
            			wcol = 4;
            			selectedYear = selectedYear + 1;
            		}
            	}
            	dataExist++;
            	if(rangeValues == null) {
            		break;
            	}
            }
            
            // Headers are added newest first. Every addPercentRow helper also iterates from
            // dataExist-1 down to 0, which keeps each percentage under its own week header.
            for(int n=dataExist-1;n>=0;n--) {
            	// Header text is the bundle entry for a table prefix joined with the week number,
            	// followed by a table separator and the year.
            	headers.add(bundle.getString(decodeString(-18056, 31211)+weekscol[0][n]) + decodeString(-18069, 20396) + weekscol[1][n] + "");
            	if(rangeValues == null) {
            		break;
            	}            	
            }
            // Length is 6 plus dataExist: five label cells, one remaining-total cell and one cell
            // per week.
            final String[] headerArray = headers.toArray(new String[headers.size()]);

            // Title and subtitle come from the bundle; this call must precede the caption and
            // startBody.
            outputFormatter.begin(bundle.getString(decodeString(-18067, -9030)),bundle.getString(decodeString(-18073, -6233)), headerArray);

            if (rc.getContextManager() != null) {
                // The caption is written only when the context manager is present.
                outputFormatter.writeCaption(rc.getMessage(decodeString(-18065, 20682)));
            }
            
            outputFormatter.startBody();
            
            Object obj  = null;
            Object obj2  = null;
            int colNum  = 0;
            int cou = 0;
            
            // With no attribute filter in the request, all attribute-4 values and all attribute-8
            // values from the database become the row keys. Failures are rethrown unchanged.
            if(sortKeysA == null || sortKeysA.isEmpty()) {
    	        try {
    	        	sortKeysA = TccReportQueries.getUserAttribute4Values(con);
    	        } catch (SQLException e) { throw (SQLException) wrapException(e); }            	
        	}
        	if(sortKeysB == null || sortKeysB.isEmpty()) {
    	        try {
    	        	sortKeysB = TccReportQueries.getUserAttribute8Values(con);
    	        } catch (SQLException e) { throw (SQLException) wrapException(e); }
        	}
            //Base
            for (String sK1 : sortKeysA) {
                // One array per attribute-4 value is refilled from column 0 for each row written
                // beneath it.
                final CellValue[] row = new CellValue[headerArray.length]; 
                // A row is written if there are any records for the key or any records within the
                // chosen week columns. has alone decides whether the remaining total is computed.
                boolean has = TccReportQueries.hasRecords(sK1, null, null, 0, filterIds, con);
                if(has || TccReportQueries.hasWeeklyRecords(sK1, null, null, 0, weekscol, dataExist, filterIds, con)) {
                    // With shared options present, an attribute-4 value with no records in any
                    // level-4 organization is skipped entirely. The continue also skips every
                    // nested row for that value.
                    if(!TccReportQueries.hasRecordsInAny(sK1, null, level4Ids, 4, filterIds, con) && rangeValues != null) {
                        continue;
                    }
                    colNum = 0;
                    // Zero starting value handed to getTotalRemaining for this row.
                    final Double actualtime = 0.0;
                    row[colNum++] = userAttr4.db2CellValue(sK1, bundle.getLocale(), rc.getDisplayContext());
                    // The attribute-4 row leaves the four deeper label cells empty; each deeper
                    // level fills one more label cell.
                    row[colNum++] = CellFactory.text("");
                    row[colNum++] = CellFactory.text("");
                    row[colNum++] = CellFactory.text("");
                    row[colNum++] = CellFactory.text("");
                    if(has) {
                        // The buildRemainingQuery flags mark which keys are bound: only the first
                        // here, then one more per nesting level down to all five for level-4 rows.
                        Double totalremainph = TccReportQueries.getTotalRemaining(con, actualtime, TccReportQueries.buildRemainingQuery(true, false, false, false, false, filterIds, con), sK1, null, null, null, null, filterIds, reportTime);
                     
                        // Rounded to the nearest whole number, for example 12.5 gives 13 and 12.4
                        // gives 12, then written as text.
                        row[colNum++] = CellFactory.text( (int)Math.round(totalremainph) + "");
                        if(rangeValues == null) {
                            row[colNum++] = CellFactory.text(decodeString(-18050, 28374));
                        }
                    } else {
     			  // Without overall records the remaining-total cell holds fixed text from the
     			  // table instead of a number.
     			  row[colNum++] = CellFactory.text(decodeString(-18050, 28374));
                    }                        
                    // Appends one percentage cell per week column and returns the next free column
                    // index.
                    colNum = addPercentRowBase(con, weekscol, dataExist, colNum, sK1, row);
                    outputFormatter.writeRow(row);        
                }
                    //SECOND LOOP
    			  for (final String su : sortKeysB) {
    				  boolean hasA= TccReportQueries.hasRecords(sK1, su, null, 0, filterIds, con);
    				  if(hasA || TccReportQueries.hasWeeklyRecords(sK1, su, null, 0, weekscol, dataExist, filterIds, con)) {
    					  if(!TccReportQueries.hasRecordsInAny(sK1, su, level4Ids, 4, filterIds, con) && rangeValues != null) {
    						  // A skip here also skips the level-2, 3 and 4 rows for this
    						  // attribute-8 value, because those loops sit inside this one.
    						  continue;
    					  }
                    colNum = 0;
                    final Double actualtime2 = 0.0;
                    row[colNum++] = userAttr4.db2CellValue(sK1, bundle.getLocale(), rc.getDisplayContext());
                    row[colNum++] = userAttr8.db2CellValue(su, bundle.getLocale(), rc.getDisplayContext());
                    row[colNum++] = CellFactory.text("");
                    row[colNum++] = CellFactory.text("");
                    row[colNum++] = CellFactory.text("");
                    if(hasA) {
                        // Adds the attribute-8 key to the remaining-total query by setting its
                        // second flag and passing su.
                        Double totalremainph = TccReportQueries.getTotalRemaining(con, actualtime2, TccReportQueries.buildRemainingQuery(true, true, false, false, false, filterIds, con), sK1, su, null, null, null, filterIds, reportTime);
                        row[colNum++] = CellFactory.text( (int)Math.round(totalremainph) + "");
                        if(rangeValues == null) {
                            row[colNum++] = CellFactory.text(decodeString(-18050, 28374));
                        }
                    } else {
     			  row[colNum++] = CellFactory.text(decodeString(-18050, 28374));
                    }        

                    // Percentages for this row are filtered on both attribute keys.
                    colNum = addPercentRowOneKey(con, weekscol, dataExist, colNum, sK1, row, su);
                    outputFormatter.writeRow(row);        
    				  }
                    //THIRD LOOP
                    for(String slv2 : level2Ids) {
                        Organization2 org2 = cm.getOrganizations().find(con, slv2);  
                        // has is reused from the attribute-4 row and overwritten here for the
                        // level-2 organization.
                        has = TccReportQueries.hasRecords(sK1, su,  slv2, 2, filterIds, con);
                        if(has || TccReportQueries.hasWeeklyRecords(sK1, su, slv2, 2, weekscol,dataExist, filterIds, con)) {
                            colNum = 0;
                            final Double actualtime3 = 0.0;
                            row[colNum++] = userAttr4.db2CellValue(sK1, bundle.getLocale(), rc.getDisplayContext());
                            row[colNum++] = userAttr8.db2CellValue(su, bundle.getLocale(), rc.getDisplayContext());
                            row[colNum++] = CellFactory.text(org2.getName());
                            row[colNum++] = CellFactory.text("");
                            row[colNum++] = CellFactory.text("");
                            if(has) {
                                Double totalremainph = TccReportQueries.getTotalRemaining(con, actualtime3, TccReportQueries.buildRemainingQuery(true, true, true, false, false, filterIds, con), sK1, su, slv2, null, null, filterIds, reportTime);
                                 
                                row[colNum++] = CellFactory.text( (int)Math.round(totalremainph) + "");
                                if(rangeValues == null) {
                                    row[colNum++] = CellFactory.text(decodeString(-18050, 28374));
                                }

                            } else {
         			  row[colNum++] = CellFactory.text(decodeString(-18050, 28374));
                            }                        
                            
                            // The level-2 percentage query binds both attribute keys and the
                            // level-2 id.
                            colNum = addPercentRowFourKeys(con, weekscol, dataExist, colNum, sK1, row, su, slv2);
                            outputFormatter.writeRow(row);        
                        }
                            //FOURTH LOOP
                            for(String slv3 : level3Ids) {
                                Organization2 org3 = cm.getOrganizations().find(con, slv3);  
                                // Parent id must equal the level-2 id; getParentId is assumed
                                // non-null for every level-3 organization.
                                if(org3.getParentId().equals(slv2)) {
                                has = TccReportQueries.hasRecords(sK1, su,  slv3, 3, filterIds, con);
                                if(has || TccReportQueries.hasWeeklyRecords(sK1, su,  slv3, 3, weekscol, dataExist, filterIds, con)) {
                                    colNum = 0;
                                    final Double actualtime4 = 0.0;
                                    row[colNum++] = userAttr4.db2CellValue(sK1, bundle.getLocale(), rc.getDisplayContext());
                                    row[colNum++] = userAttr8.db2CellValue(su, bundle.getLocale(), rc.getDisplayContext());
                                    row[colNum++] = CellFactory.text(org2.getName());
                                    row[colNum++] = CellFactory.text(org3.getName());
                                    row[colNum++] = CellFactory.text("");
                                    if(has) {
                                        // Remaining total filtered on both attributes, the level-2
                                        // parent and the level-3 organization.
                                        Double totalremainph = TccReportQueries.getTotalRemaining(con, actualtime4, TccReportQueries.buildRemainingQuery(true, true, true, true, false, filterIds, con), sK1, su,  slv2, slv3, null, filterIds, reportTime);
                                        
                                        row[colNum++] = CellFactory.text( (int)Math.round(totalremainph) + "");
                                        if(rangeValues == null) {
                                            row[colNum++] = CellFactory.text(decodeString(-18050, 28374));
                                        }

                                    } else {
         			  row[colNum++] = CellFactory.text(decodeString(-18050, 28374));
                                    }                        
                                    
                                    // The level-3 percentage query binds both attribute keys and
                                    // the level-3 id, not the level-2 parent.
                                    colNum = addPercentRowThreeKeys(con, weekscol, dataExist, colNum, sK1, row, su, slv3);
                                    outputFormatter.writeRow(row);        
                                }
                                }
                                
                                    //FIFTH LOOP
                                    for(String slv4 : level4Ids) {
                                        Organization2 org4 = cm.getOrganizations().find(con, slv4);
                                        // Writes only level-4 organizations under the current
                                        // level-3 organization, which must itself belong to the
                                        // current level-2 organization.
                                        if(org4.getParentId().equals(slv3) && org3.getParentId().equals(slv2)) {
                                        has = TccReportQueries.hasRecords(sK1, su,  slv4, 4, filterIds, con);
                                        boolean hasData = TccReportQueries.hasWeeklyRecords(sK1, su,  slv4, 4, weekscol, dataExist, filterIds, con);
                                        // With shared options present, a level-4 organization that
                                        // has only in-week records and no overall records produces
                                        // no row.
                                        if(!has && hasData && rangeValues != null) {
                                            continue;
                                        }
                                        if(has || hasData) {
                                        colNum = 0;
                                        final Double actualtime5 = 0.0;
                                        row[colNum++] = userAttr4.db2CellValue(sK1, bundle.getLocale(), rc.getDisplayContext());
                                        row[colNum++] = userAttr8.db2CellValue(su, bundle.getLocale(), rc.getDisplayContext());
                                        row[colNum++] = CellFactory.text(org2.getName());
                                        row[colNum++] = CellFactory.text(org3.getName());
                                        row[colNum++] = CellFactory.text(org4.getName());
                                        if(has) {
                                            Double totalremainph = TccReportQueries.getTotalRemaining(con, actualtime5, TccReportQueries.buildRemainingQuery(true, true, true, true, true, filterIds, con), sK1, su, slv2, slv3, slv4, filterIds, reportTime);
                                            
                                            row[colNum++] = CellFactory.text( (int)Math.round(totalremainph) + "");
                                            if(rangeValues == null) {
                                                row[colNum++] = CellFactory.text(decodeString(-18050, 28374));
                                            }

                                        } else {
         			  row[colNum++] = CellFactory.text(decodeString(-18050, 28374));
                                        }                        
                                        
                                        // The level-4 percentage query binds only the week, the
                                        // year and the level-4 id, not the attribute keys.
                                        colNum = addPercentRowTwoKeys(con, weekscol, dataExist, colNum, sK1, row, su, slv4);
                                        outputFormatter.writeRow(row);        
                                        }
                                        }
                                        if (rangeValues == null) {
                                            break;
                                        }
                                    }
                                if (rangeValues == null) {
                                    break;
                                }
                            }
                        if (rangeValues == null) {
                            break;
                        }
                    }
                    if (rangeValues == null) {
                        break;
                    }
                }
                if (rangeValues == null) {
                    break;
                }
            }
            
            
            // Closes the output; it is reached only when no SQLException escaped the rows.
            outputFormatter.end();
            
        } catch(final SQLException e) {
            // Rethrows the same exception so the caller sees the original SQL error.
            throw (SQLException) wrapException(e);
        }
    }
    
    /**
     * Appends one percentage per week column using buildQuerySummary. The query has two halves,
     * and each binds the week, the year, slv2 and the filter users. Returns the column index after
     * the last cell written.
     */
    private final int addPercentRowTwoKeys(final Connection connection, int[][] weekscol, int weekCount, int colNo, String sU, final CellValue[] row, String su, String slv2) throws SQLException {
        
        // Read again here, so the helper follows the same null-options mode as generate.
        final ViewContext[] rangeValues = WeeklyReportGenerator2.getSharedOptions();
        
        // Iterates from the newest slot down to match the header order written by generate.
        for(int i= weekCount-1;i>=0;i--) {
            Double threshold  = new Double(0.0);
            Double value      = new Double(0.0);
            Double remained   = new Double(0.0);
            // A fresh statement per week column, closed in the finally block, so no statement
            // outlives its column.
            final PreparedStatement getDataStmt =  connection.prepareStatement(buildQuerySummary(connection));
            try {
                int count = 1;
                getDataStmt.setInt(count++, weekscol[0][i]);
                getDataStmt.setInt(count++, weekscol[1][i]);
                getDataStmt.setString(count++, slv2);
                // bindValues binds each filter id from count onward and returns the next free
                // index; the order must match the IN clause built from the same set.
                count = Utility.bindValues(count, getDataStmt, filterIds, true);

                getDataStmt.setInt(count++, weekscol[0][i]);
                getDataStmt.setInt(count++, weekscol[1][i]);
                getDataStmt.setString(count++, slv2);
                count = Utility.bindValues(count, getDataStmt, filterIds, true);

                final ResultSet result = getDataStmt.executeQuery();
                try {            
                    if (result.next()) {
                        // Reads the two result columns by name from the table. Without a row, both
                        // stay 0 and the cell shows 0.
                        threshold        = new Double(result.getDouble(decodeString(-18051, -8509)));
                        remained         = new Double(result.getDouble(decodeString(-18112, 18362)));
                        // A zero divisor yields 0 when shared options are present.
                        if(remained == 0) {
                            value    = 0.0;
                            if(rangeValues == null) {
                                value = threshold / remained;
                            }
                        } else {
                            value    = threshold / remained;
                        }
                        // Converts the ratio to a percentage. For example, 30 over 120 gives 0.25,
                        // which becomes 25 and is written as "25".
                        value = value * 100;
                    }
                    
            } finally {
                    if (result != null) result.close();
                    
                }
                // One cell per week column, advancing colNo so the caller can continue after the
                // last percentage.
                row[colNo++] = CellFactory.text( (int)Math.round(value) + "");
            } finally {
                getDataStmt.close();
            }        
            if (rangeValues == null) {
                break;
            }
        }
        return colNo;
    }

    /**
     * Same percentage scheme as addPercentRowTwoKeys, but with buildQueryWithUserAttrAndDate. Each
     * half binds the week, the year, division, projectNumber, orgId and then the filter users.
     * generate calls it for level-2 rows.
     */
    private int addPercentRowFourKeys(final Connection connection, int[][] weekscol, int weekCount, int colNo, String division, final CellValue[] row, String projectNumber, String orgId) throws SQLException {
        final ViewContext[] rangeValues = WeeklyReportGenerator2.getSharedOptions();
        
        for(int i= weekCount-1;i>=0;i--) {
            Double threshold  = new Double(0.0);
            Double value      = new Double(0.0);
            Double remained   = new Double(0.0);
            // The query text is rebuilt for every week column, so filterIds must keep its size
            // across the loop.
            final PreparedStatement getDataStmt =  connection.prepareStatement(buildQueryWithUserAttrAndDate(connection));
            try {
              int count = 1;
              // The binding order must follow the placeholder order of
              // buildQueryWithUserAttrAndDate: week, year, three string keys, then filter ids,
              // repeated for the second half.
              getDataStmt.setInt(count++, weekscol[0][i]);
              getDataStmt.setInt(count++, weekscol[1][i]);
              getDataStmt.setString(count++, division);
              getDataStmt.setString(count++, projectNumber);
              getDataStmt.setString(count++, orgId);
              count = Utility.bindValues(count, getDataStmt, filterIds, true);
              
              getDataStmt.setInt(count++, weekscol[0][i]);
              getDataStmt.setInt(count++, weekscol[1][i]);
              getDataStmt.setString(count++, division);
              getDataStmt.setString(count++, projectNumber);
              getDataStmt.setString(count++, orgId);
              count = Utility.bindValues(count, getDataStmt, filterIds, true);
              
              final ResultSet result = getDataStmt.executeQuery();
                         
                // Only the first result row is read; further rows are ignored.
                if (result.next()) {
                    threshold        = new Double(result.getDouble(decodeString(-18051, -8509)));
                    remained         = new Double(result.getDouble(decodeString(-18112, 18362)));
                    if(remained == 0) {
                        value    = 0.0;
                        if(rangeValues == null) {
                            value = threshold / remained;
                        }
                    } else {
                        value    = threshold / remained;
                    }
                    value = value * 100;
                }
                row[colNo++] = CellFactory.text( (int)Math.round(value) + "");

            } finally {
                getDataStmt.close();
            }
            if (rangeValues == null) {
                break;
            }
        }
        return colNo;
    }
    
    /**
     * Percentage helper for level-3 rows. It uses buildQueryWithDateRange and binds the week, the
     * year, sK1, su, roleName and the filter users in each of the two halves.
     */
    private final int addPercentRowThreeKeys(final Connection connection, int[][] weekscol, int weekCount, int colNo, String sK1, final CellValue[] row, String su, String roleName) throws SQLException {
        final ViewContext[] rangeValues = WeeklyReportGenerator2.getSharedOptions();
        
        for(int i= weekCount-1;i>=0;i--) {
            Double threshold  = new Double(0.0);
            Double value      = new Double(0.0);
            Double remained   = new Double(0.0);
            final PreparedStatement getDataStmt =  connection.prepareStatement(buildQueryWithDateRange(connection));
            try {
              int count = 1;
              getDataStmt.setInt(count++, weekscol[0][i]);
              getDataStmt.setInt(count++, weekscol[1][i]);
              getDataStmt.setString(count++, sK1);
              getDataStmt.setString(count++, su);
              getDataStmt.setString(count++, roleName);
              count = Utility.bindValues(count, getDataStmt, filterIds, true);
              
              getDataStmt.setInt(count++, weekscol[0][i]);
              getDataStmt.setInt(count++, weekscol[1][i]);
              getDataStmt.setString(count++, sK1);
              getDataStmt.setString(count++, su);
              getDataStmt.setString(count++, roleName);
              count = Utility.bindValues(count, getDataStmt, filterIds, true);
              
              final ResultSet result = getDataStmt.executeQuery();
              // The result set is closed in its own finally before the statement's finally closes
              // the statement.
              try {
                if (result.next()) {
                    threshold        = new Double(result.getDouble(decodeString(-18051, -8509)));
                    remained         = new Double(result.getDouble(decodeString(-18112, 18362)));
                    if(remained == 0) {
                        value    = 0.0;
                        if(rangeValues == null) {
                            value = threshold / remained;
                        }
                    } else {
                        value    = threshold / remained;
                    }
                    value = value * 100;
                }
              } finally {
                    if (result != null) result.close();
              }
                row[colNo++] = CellFactory.text( (int)Math.round(value) + "");

            } finally {
                getDataStmt.close();
            }
            if (rangeValues == null) {
                break;
            }
        }
        return colNo;
    }

    /**
     * Percentage helper for attribute-8 rows. It uses buildQueryWithUserAttr and binds the week,
     * the year, sK1, sK2 and the filter users in each half.
     */
    private final int addPercentRowOneKey(final Connection connection, int[][] weekscol, int weekCount, int colNo, String sK1, final CellValue[] row, String sK2) throws SQLException {
        final ViewContext[] rangeValues = WeeklyReportGenerator2.getSharedOptions();
        
        for(int i= weekCount-1;i>=0;i--) {
            Double threshold  = new Double(0.0);
            Double value      = new Double(0.0);
            Double remained   = new Double(0.0);
            final PreparedStatement getDataStmt =  connection.prepareStatement(buildQueryWithUserAttr(connection));
            try {
              int count = 1;
              getDataStmt.setInt(count++, weekscol[0][i]);
              getDataStmt.setInt(count++, weekscol[1][i]);
              getDataStmt.setString(count++, sK1);
              getDataStmt.setString(count++, sK2);
              count = Utility.bindValues(count, getDataStmt, filterIds, true);
              
              getDataStmt.setInt(count++, weekscol[0][i]);
              getDataStmt.setInt(count++, weekscol[1][i]);
              getDataStmt.setString(count++, sK1);
              getDataStmt.setString(count++, sK2);
              count = Utility.bindValues(count, getDataStmt, filterIds, true);
              
              final ResultSet result = getDataStmt.executeQuery();
              try {
                if (result.next()) {
                    threshold        = new Double(result.getDouble(decodeString(-18051, -8509)));
                    remained         = new Double(result.getDouble(decodeString(-18112, 18362)));
                    if(remained == 0) {
                        value    = 0.0;
                        if(rangeValues == null) {
                            value = threshold / remained;
                        }
                    } else {
                        value    = threshold / remained;
                    }
                    value = value * 100;
                }
              } finally {
                    if (result != null) result.close();
              }
                row[colNo++] = CellFactory.text( (int)Math.round(value) + "");

            } finally {
                getDataStmt.close();
            }
            if (rangeValues == null) {
                break;
            }
        }
        return colNo;
    }
    
    /**
     * Percentage helper for attribute-4 rows. It uses buildBaseQuery and binds the week, the year,
     * sK1 and the filter users in each of the two halves.
     */
    private final int addPercentRowBase(final Connection connection, int[][] weekscol, int weekCount, int colNo, String sK1, final CellValue[] row) throws SQLException {
        
        final ViewContext[] rangeValues = WeeklyReportGenerator2.getSharedOptions();
        
        for(int i= weekCount-1;i>=0;i--) {
            Double threshold  = new Double(0.0);
            Double value      = new Double(0.0);
            Double remained   = new Double(0.0);
            final PreparedStatement getDataStmt =  connection.prepareStatement(buildBaseQuery(connection));
	          try {
                int count = 1;
                getDataStmt.setInt(count++, weekscol[0][i]);
                getDataStmt.setInt(count++, weekscol[1][i]);
                getDataStmt.setString(count++, sK1);
                
                count = Utility.bindValues(count, getDataStmt, filterIds, true);
                
                getDataStmt.setInt(count++, weekscol[0][i]);
                getDataStmt.setInt(count++, weekscol[1][i]);
                getDataStmt.setString(count++, sK1);
                
                count = Utility.bindValues(count, getDataStmt, filterIds, true);
                
                final ResultSet result = getDataStmt.executeQuery();
                
                try {
            
                    if (result.next()) {
                        threshold        = new Double(result.getDouble(decodeString(-18051, -8509)));
                        remained         = new Double(result.getDouble(decodeString(-18112, 18362)));
                        if(remained == 0) {
                            value    = 0.0;
                            if(rangeValues == null) {
                                value = threshold / remained;
                            }
                        } else {
                            value    = threshold / remained;
                        }
                        value = value * 100;
                    }
                
            } finally {
                    if (result != null) result.close();
                    
            }
                row[colNo++] = CellFactory.text( (int)Math.round(value) + "");
            } finally {
                getDataStmt.close();
            }        
            if (rangeValues == null) {
                break;
            }
        }
        return colNo;
    }

    /**
     * Assembles the SQL for addPercentRowBase from table fragments around two connection-specific
     * table aliases. Each of its two halves ends in an IN clause over filterIds, matching the two
     * bindValues calls in the helper.
     */
    private final String buildBaseQuery(final Connection con) {
        final StringBuilder query = new StringBuilder();
        // CriteriaBuilder produces the alias text for this connection, which is spliced between
        // fixed fragments.
        final String orgs  = CriteriaBuilder.forConnection(con).tableAlias(decodeString(-18107, -19891), decodeString(-18081, 2150));
        final String eaplans   = CriteriaBuilder.forConnection(con).tableAlias(decodeString(-18076, 14527), decodeString(-18108, 29104));
        query.append(decodeString(-18097, -32034));
        query.append(decodeString(-18075, -26640) + orgs + decodeString(-18082, 21001));
        query.append(decodeString(-18101, -23330));
        query.append(decodeString(-18087, 15480));
        query.append(decodeString(-18053, -12696));
        query.append(decodeString(-18104, -26164));
        query.append(decodeString(-18105, -21882));
        query.append(decodeString(-18088, 32072));
        query.append(decodeString(-18090, -6813));
        query.append(decodeString(-18089, 21198));
        query.append(decodeString(-18084, 16937));
        query.append(decodeString(-18094, -1314));
        // First IN clause over filterIds. An empty or changed set alters the placeholder count,
        // which the helper's bindValues must match.
        Utility.appendInClause(query, decodeString(-18057, 21491), filterIds);
        query.append(decodeString(-18072, -29655));
        query.append(decodeString(-18052, 13593) + eaplans + decodeString(-18110, -14136));
        query.append(decodeString(-18070, 25553));
        query.append(decodeString(-18064, -30824));
        query.append(decodeString(-18071, -31284));
        query.append(decodeString(-18066, 10778));
        query.append(decodeString(-18085, 20723));
        query.append(decodeString(-18092, 21347));
        query.append(decodeString(-18096, -1390));
        query.append(decodeString(-18100, 16491));
        query.append(decodeString(-18103, -14789));
        query.append(decodeString(-18098, 29390));
        // Second IN clause, for the query's second half; it uses the same set as the first so both
        // halves bind identical filter ids.
        Utility.appendInClause(query, decodeString(-18077, 27030), filterIds);
        query.append(decodeString(-18083, -25618));
        return query.toString();
    }

    /**
     * Built for addPercentRowOneKey. It shares the aliases, skeleton and both IN clauses with
     * buildBaseQuery, and its differing fragments must yield placeholders for two string keys per
     * half instead of one.
     */
    private final String buildQueryWithUserAttr(final Connection con) {
        final StringBuilder query = new StringBuilder();
        final String orgs  = CriteriaBuilder.forConnection(con).tableAlias(decodeString(-18107, -19891), decodeString(-18081, 2150));
        final String eaplans   = CriteriaBuilder.forConnection(con).tableAlias(decodeString(-18076, 14527), decodeString(-18108, 29104));
        query.append(decodeString(-18097, -32034));
        query.append(decodeString(-18075, -26640) + orgs + decodeString(-18082, 21001));
        query.append(decodeString(-18099, -11270));
        query.append(decodeString(-18087, 15480));
        query.append(decodeString(-18053, -12696));
        query.append(decodeString(-18104, -26164));
        query.append(decodeString(-18105, -21882));
        query.append(decodeString(-18088, 32072));
        query.append(decodeString(-18079, 13563));
        query.append(decodeString(-18089, 21198));
        query.append(decodeString(-18084, 16937));
        query.append(decodeString(-18094, -1314));
        Utility.appendInClause(query, decodeString(-18057, 21491), filterIds);
        query.append(decodeString(-18072, -29655));
        query.append(decodeString(-18052, 13593) + eaplans + decodeString(-18110, -14136));
        query.append(decodeString(-18070, 25553));
        query.append(decodeString(-18064, -30824));
        query.append(decodeString(-18071, -31284));
        query.append(decodeString(-18063, 21598));
        query.append(decodeString(-18074, 1996));
        query.append(decodeString(-18080, -17725));
        query.append(decodeString(-18091, 12908));
        query.append(decodeString(-18093, 4281));
        query.append(decodeString(-18054, 12516));
        query.append(decodeString(-18055, -24116));
        Utility.appendInClause(query, decodeString(-18077, 27030), filterIds);
        query.append(decodeString(-18083, -25618));
        return query.toString();
    }

    /**
     * Built for addPercentRowFourKeys. The fragment choices must yield placeholders for three
     * string keys per half, ahead of each IN clause.
     */
    private final String buildQueryWithUserAttrAndDate(final Connection con) {
        final StringBuilder query = new StringBuilder();
        final String orgs  = CriteriaBuilder.forConnection(con).tableAlias(decodeString(-18107, -19891), decodeString(-18081, 2150));
        final String eaplans   = CriteriaBuilder.forConnection(con).tableAlias(decodeString(-18076, 14527), decodeString(-18108, 29104));
        query.append(decodeString(-18097, -32034));
        query.append(decodeString(-18075, -26640) + orgs + decodeString(-18082, 21001));
        query.append(decodeString(-18099, -11270));
        query.append(decodeString(-18087, 15480));
        query.append(decodeString(-18053, -12696));
        query.append(decodeString(-18104, -26164));
        query.append(decodeString(-18105, -21882));
        query.append(decodeString(-18088, 32072));
        query.append(decodeString(-18079, 13563));
        query.append(decodeString(-18061, -6484));
        query.append(decodeString(-18084, 16937));
        query.append(decodeString(-18094, -1314));
        Utility.appendInClause(query, decodeString(-18057, 21491), filterIds);
        query.append(decodeString(-18072, -29655));
        query.append(decodeString(-18052, 13593) + eaplans + decodeString(-18110, -14136));
        query.append(decodeString(-18070, 25553));
        query.append(decodeString(-18064, -30824));
        query.append(decodeString(-18071, -31284));
        query.append(decodeString(-18063, 21598));
        query.append(decodeString(-18074, 1996));
        query.append(decodeString(-18080, -17725));
        query.append(decodeString(-18091, 12908));
        query.append(decodeString(-18111, -22572));
        query.append(decodeString(-18054, 12516));
        query.append(decodeString(-18055, -24116));
        Utility.appendInClause(query, decodeString(-18077, 27030), filterIds);
        query.append(decodeString(-18083, -25618));
        return query.toString();
    }

    
    /**
     * Built for addPercentRowThreeKeys. Like buildQueryWithUserAttrAndDate, it needs three string
     * keys per half, but a few of its fragments differ.
     */
    private final String buildQueryWithDateRange(final Connection con) {
        final StringBuilder query = new StringBuilder();
        final String orgs  = CriteriaBuilder.forConnection(con).tableAlias(decodeString(-18107, -19891), decodeString(-18081, 2150));
        final String eaplans   = CriteriaBuilder.forConnection(con).tableAlias(decodeString(-18076, 14527), decodeString(-18108, 29104));
        query.append(decodeString(-18097, -32034));
        query.append(decodeString(-18075, -26640) + orgs + decodeString(-18082, 21001));
        query.append(decodeString(-18099, -11270));
        query.append(decodeString(-18087, 15480));
        query.append(decodeString(-18053, -12696));
        query.append(decodeString(-18104, -26164));
        query.append(decodeString(-18105, -21882));
        query.append(decodeString(-18088, 32072));
        query.append(decodeString(-18079, 13563));
        query.append(decodeString(-18109, 540));
        query.append(decodeString(-18094, -1314));
        Utility.appendInClause(query, decodeString(-18057, 21491), filterIds);
        query.append(decodeString(-18072, -29655));
        query.append(decodeString(-18052, 13593) + eaplans + decodeString(-18110, -14136));
        query.append(decodeString(-18070, 25553));
        query.append(decodeString(-18064, -30824));
        query.append(decodeString(-18071, -31284));
        query.append(decodeString(-18063, 21598));
        query.append(decodeString(-18074, 1996));
        query.append(decodeString(-18080, -17725));
        query.append(decodeString(-18091, 12908));
        query.append(decodeString(-18059, -14642));
        query.append(decodeString(-18055, -24116));
        Utility.appendInClause(query, decodeString(-18077, 27030), filterIds);
        query.append(decodeString(-18083, -25618));
        return query.toString();
    }

    
    /**
     * Built for addPercentRowTwoKeys, with the shortest skeleton: each half takes the week, the
     * year and one string key before its IN clause.
     */
    private final String buildQuerySummary(final Connection con) {
        final StringBuilder query = new StringBuilder();
        final String orgs  = CriteriaBuilder.forConnection(con).tableAlias(decodeString(-18107, -19891), decodeString(-18081, 2150));
        final String eaplans   = CriteriaBuilder.forConnection(con).tableAlias(decodeString(-18076, 14527), decodeString(-18108, 29104));
        query.append(decodeString(-18097, -32034));
        query.append(decodeString(-18075, -26640) + orgs + decodeString(-18082, 21001));
        query.append(decodeString(-18099, -11270));
        query.append(decodeString(-18087, 15480));
        query.append(decodeString(-18053, -12696));
        query.append(decodeString(-18104, -26164));
        query.append(decodeString(-18105, -21882));
        query.append(decodeString(-18086, 26798));
        Utility.appendInClause(query, decodeString(-18057, 21491), filterIds);
        query.append(decodeString(-18072, -29655));
        query.append(decodeString(-18052, 13593) + eaplans + decodeString(-18110, -14136));
        query.append(decodeString(-18070, 25553));
        query.append(decodeString(-18064, -30824));
        query.append(decodeString(-18071, -31284));
        query.append(decodeString(-18063, 21598));
        query.append(decodeString(-18074, 1996));
        query.append(decodeString(-18062, 19973));
        Utility.appendInClause(query, decodeString(-18077, 27030), filterIds);
        query.append(decodeString(-18083, -25618));
        return query.toString();
    }

    /**
     * Returns its argument unchanged, so each catch block rethrows the SQLException it caught and
     * the cast there holds.
     */
    private static Throwable wrapException(final Throwable t) {
        return t;
    }
    
	/**
	 * Filled once by the static initializer with 63 entries; decodeString transforms them on first
	 * use.
	 */
	private static final String[] encodedStrings;
	/**
	 * Lazily filled, one slot per table entry, so each entry is transformed only once per class
	 * load.
	 */
	private static final String[] decodedCache;

	// builds the string table read by decodeString
	static {
		// Room for 63 entries. The initializer writes entries in order using count, and
		// decodeString indexes the same array.
		String[] strings  = new String[63];
		int count         = 0;
		String data       = "";
		int dataLength    = data.length();
		// partLength holds a segment length stored as a char. After each segment, the next length
		// is read from the char that follows it.
		char partLength   = '-';
		int position      = -1;
		outer:
		while (true) {
			// The first pass uses one key and the second pass uses another, chosen when the loop
			// switches to mode 0.
			int key = 50;
			position++;
			String part = data.substring(position, position + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int pos = 0;
				do {
					int mask;
					// The mask cycles through seven values by character position; each character
					// is XORed with the pass key XORed with that mask.
					switch (pos % 7) {
						case 0:  mask = 150; break;
						case 1:  mask = 112; break;
						case 2:  mask = 47;  break;
						case 3:  mask = 56;  break;
						case 4:  mask = 143; break;
						case 5:  mask = 155; break;
						default: mask = 161; break;
					}
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
					pos++;
				} while (pos < chars.length);
				// Interned so identical entries share one String instance.
				String decoded = new String(chars).intern();
				// Mode 0 marks the second pass; when its data runs out, the whole initializer loop
				// ends.
				if (mode == 0) {
					strings[count++] = decoded;
					if ((position += partLength) < dataLength) {
						partLength = data.charAt(position);
					} else {
						break outer;
					}
				} else {
					strings[count++] = decoded;
					if ((position += partLength) < dataLength) {
						partLength = data.charAt(position);
						continue outer;
					}
					// After the first data block is used up, the same loop is pointed at a second
					// block with a new first length and position.
					data        = "";
					dataLength  = data.length();
					partLength  = '2';
					position    = -1;
				}
				// Switches the pass key and mode for the second block, then slices its first
				// segment.
				key = 166;
				position++;
				part = data.substring(position, position + partLength);
				mode = 0;
			}
		}
		encodedStrings = strings;
		// Same length as the entry table, so any index valid for one is valid for the other.
		decodedCache   = new String[63];
	}
	
	/**
	 * Returns table entry number derived from id, transformed with a key taken from salt and from
	 * the entry's first char. The result is cached by index alone, so later calls with the same id
	 * return the cached text whatever salt they pass.
	 */
	private static String decodeString(int id, int salt) {
		String originalString;
		// Every id used here lies between -18112 and -18049, so its high byte is 0xB9 and cancels,
		// leaving the low byte XOR 0x6E. For example, -18078 is 0xB962, and 0x62 XOR 0x6E gives
		// 12.
		int arrayIndex = (id ^ 0xffffb96e) & 0xffff;

		if (decodedCache[arrayIndex] == null) {
			originalString   = encodedStrings[arrayIndex];
			char[] charArray = originalString.toCharArray(); 
			int key          = 0;

			// The key comes from a 256-way table indexed by the low byte of the entry's
			// still-untransformed first char. The default case covers 255.
			switch(charArray[0] & 0xFF) {
				case 0:   key = 208; break;
				case 1:   key = 197; break;
				case 2:   key = 188; break;
				case 3:   key = 38;  break;
				case 4:   key = 133; break;
				case 5:   key = 206; break;
				case 6:   key = 64;  break;
				case 7:   key = 230; break;
				case 8:   key = 178; break;
				case 9:   key = 199; break;
				case 10:  key = 161; break;
				case 11:  key = 82;  break;
				case 12:  key = 159; break;
				case 13:  key = 223; break;
				case 14:  key = 46;  break;
				case 15:  key = 79;  break;
				case 16:  key = 56;  break;
				case 17:  key = 100; break;
				case 18:  key = 224; break;
				case 19:  key = 243; break;
				case 20:  key = 16;  break;
				case 21:  key = 49;  break;
				case 22:  key = 13;  break;
				case 23:  key = 157; break;
				case 24:  key = 9;   break;
				case 25:  key = 239; break;
				case 26:  key = 203; break;
				case 27:  key = 42;  break;
				case 28:  key = 187; break;
				case 29:  key = 1;   break;
				case 30:  key = 27;  break;
				case 31:  key = 61;  break;
				case 32:  key = 90;  break;
				case 33:  key = 25;  break;
				case 34:  key = 164; break;
				case 35:  key = 177; break;
				case 36:  key = 68;  break;
				case 37:  key = 115; break;
				case 38:  key = 204; break;
				case 39:  key = 217; break;
				case 40:  key = 99;  break;
				case 41:  key = 50;  break;
				case 42:  key = 91;  break;
				case 43:  key = 48;  break;
				case 44:  key = 30;  break;
				case 45:  key = 124; break;
				case 46:  key = 117; break;
				case 47:  key = 163; break;
				case 48:  key = 71;  break;
				case 49:  key = 196; break;
				case 50:  key = 134; break;
				case 51:  key = 218; break;
				case 52:  key = 169; break;
				case 53:  key = 170; break;
				case 54:  key = 149; break;
				case 55:  key = 2;   break;
				case 56:  key = 238; break;
				case 57:  key = 184; break;
				case 58:  key = 98;  break;
				case 59:  key = 88;  break;
				case 60:  key = 92;  break;
				case 61:  key = 147; break;
				case 62:  key = 225; break;
				case 63:  key = 135; break;
				case 64:  key = 47;  break;
				case 65:  key = 242; break;
				case 66:  key = 52;  break;
				case 67:  key = 105; break;
				case 68:  key = 51;  break;
				case 69:  key = 15;  break;
				case 70:  key = 251; break;
				case 71:  key = 232; break;
				case 72:  key = 146; break;
				case 73:  key = 104; break;
				case 74:  key = 202; break;
				case 75:  key = 144; break;
				case 76:  key = 246; break;
				case 77:  key = 113; break;
				case 78:  key = 216; break;
				case 79:  key = 93;  break;
				case 80:  key = 60;  break;
				case 81:  key = 70;  break;
				case 82:  key = 3;   break;
				case 83:  key = 160; break;
				case 84:  key = 29;  break;
				case 85:  key = 141; break;
				case 86:  key = 138; break;
				case 87:  key = 228; break;
				case 88:  key = 57;  break;
				case 89:  key = 0;   break;
				case 90:  key = 186; break;
				case 91:  key = 213; break;
				case 92:  key = 53;  break;
				case 93:  key = 193; break;
				case 94:  key = 162; break;
				case 95:  key = 212; break;
				case 96:  key = 165; break;
				case 97:  key = 43;  break;
				case 98:  key = 174; break;
				case 99:  key = 139; break;
				case 100: key = 106; break;
				case 101: key = 151; break;
				case 102: key = 7;   break;
				case 103: key = 81;  break;
				case 104: key = 73;  break;
				case 105: key = 145; break;
				case 106: key = 87;  break;
				case 107: key = 110; break;
				case 108: key = 168; break;
				case 109: key = 192; break;
				case 110: key = 249; break;
				case 111: key = 166; break;
				case 112: key = 14;  break;
				case 113: key = 94;  break;
				case 114: key = 6;   break;
				case 115: key = 112; break;
				case 116: key = 167; break;
				case 117: key = 119; break;
				case 118: key = 191; break;
				case 119: key = 33;  break;
				case 120: key = 209; break;
				case 121: key = 179; break;
				case 122: key = 66;  break;
				case 123: key = 86;  break;
				case 124: key = 241; break;
				case 125: key = 253; break;
				case 126: key = 235; break;
				case 127: key = 195; break;
				case 128: key = 76;  break;
				case 129: key = 190; break;
				case 130: key = 244; break;
				case 131: key = 21;  break;
				case 132: key = 126; break;
				case 133: key = 226; break;
				case 134: key = 72;  break;
				case 135: key = 131; break;
				case 136: key = 59;  break;
				case 137: key = 155; break;
				case 138: key = 55;  break;
				case 139: key = 136; break;
				case 140: key = 12;  break;
				case 141: key = 80;  break;
				case 142: key = 236; break;
				case 143: key = 173; break;
				case 144: key = 44;  break;
				case 145: key = 114; break;
				case 146: key = 231; break;
				case 147: key = 215; break;
				case 148: key = 150; break;
				case 149: key = 78;  break;
				case 150: key = 103; break;
				case 151: key = 240; break;
				case 152: key = 233; break;
				case 153: key = 32;  break;
				case 154: key = 20;  break;
				case 155: key = 194; break;
				case 156: key = 74;  break;
				case 157: key = 211; break;
				case 158: key = 96;  break;
				case 159: key = 221; break;
				case 160: key = 227; break;
				case 161: key = 123; break;
				case 162: key = 89;  break;
				case 163: key = 107; break;
				case 164: key = 182; break;
				case 165: key = 248; break;
				case 166: key = 185; break;
				case 167: key = 101; break;
				case 168: key = 219; break;
				case 169: key = 201; break;
				case 170: key = 198; break;
				case 171: key = 153; break;
				case 172: key = 83;  break;
				case 173: key = 77;  break;
				case 174: key = 140; break;
				case 175: key = 63;  break;
				case 176: key = 28;  break;
				case 177: key = 247; break;
				case 178: key = 130; break;
				case 179: key = 5;   break;
				case 180: key = 116; break;
				case 181: key = 254; break;
				case 182: key = 24;  break;
				case 183: key = 111; break;
				case 184: key = 214; break;
				case 185: key = 142; break;
				case 186: key = 122; break;
				case 187: key = 229; break;
				case 188: key = 237; break;
				case 189: key = 143; break;
				case 190: key = 207; break;
				case 191: key = 175; break;
				case 192: key = 97;  break;
				case 193: key = 45;  break;
				case 194: key = 10;  break;
				case 195: key = 118; break;
				case 196: key = 69;  break;
				case 197: key = 4;   break;
				case 198: key = 172; break;
				case 199: key = 18;  break;
				case 200: key = 22;  break;
				case 201: key = 132; break;
				case 202: key = 250; break;
				case 203: key = 176; break;
				case 204: key = 154; break;
				case 205: key = 183; break;
				case 206: key = 26;  break;
				case 207: key = 41;  break;
				case 208: key = 148; break;
				case 209: key = 54;  break;
				case 210: key = 252; break;
				case 211: key = 35;  break;
				case 212: key = 255; break;
				case 213: key = 34;  break;
				case 214: key = 102; break;
				case 215: key = 171; break;
				case 216: key = 180; break;
				case 217: key = 158; break;
				case 218: key = 85;  break;
				case 219: key = 11;  break;
				case 220: key = 23;  break;
				case 221: key = 62;  break;
				case 222: key = 152; break;
				case 223: key = 108; break;
				case 224: key = 67;  break;
				case 225: key = 121; break;
				case 226: key = 129; break;
				case 227: key = 36;  break;
				case 228: key = 39;  break;
				case 229: key = 222; break;
				case 230: key = 8;   break;
				case 231: key = 234; break;
				case 232: key = 245; break;
				case 233: key = 17;  break;
				case 234: key = 40;  break;
				case 235: key = 137; break;
				case 236: key = 37;  break;
				case 237: key = 58;  break;
				case 238: key = 31;  break;
				case 239: key = 181; break;
				case 240: key = 125; break;
				case 241: key = 156; break;
				case 242: key = 19;  break;
				case 243: key = 200; break;
				case 244: key = 120; break;
				case 245: key = 109; break;
				case 246: key = 75;  break;
				case 247: key = 189; break;
				case 248: key = 95;  break;
				case 249: key = 220; break;
				case 250: key = 205; break;
				case 251: key = 65;  break;
				case 252: key = 84;  break;
				case 253: key = 128; break;
				case 254: key = 127; break;
				default:  key = 210; break;
				} // switch

			// Two running keys: the salt's low byte and its high byte, each minus the table key,
			// wrapped into 0 to 255. For example, salt low byte 194 with key 208 gives 194 - 208 +
			// 256 = 242.
			int keyA          = (salt & 0xFF) - key;
			if (keyA < 0) keyA += 256;
			int keyB          = ((salt & 0xFFFF) >>> 8) - key;
			if (keyB < 0) keyB += 256; 
		
			// Even positions use keyA and odd positions use keyB. After each char, that key is
			// rotated right by three bits within a byte and XORed with the char just produced, so
			// each output depends on all earlier ones at the same parity.
			for (int s = 0; s < charArray.length; s++) {
				if (s % 2 == 0) {
					charArray[s]  = (char) (charArray[s] ^ keyA);
					keyA          = (((keyA >>> 3) | (keyA << 5)) ^ charArray[s]) & 0xFF;
				} else {
					charArray[s]  = (char) (charArray[s] ^ keyB);
					keyB          = (((keyB >>> 3) | (keyB << 5)) ^ charArray[s]) & 0xFF;
				} 
			} 

			// Stored interned in the cache before returning, so the loop above runs at most once
			// per index.
			decodedCache[arrayIndex] = (new String(charArray)).intern();		
		} 
				
		// Repeated calls for the same id return the same interned instance.
		return decodedCache[arrayIndex];
	}
}
