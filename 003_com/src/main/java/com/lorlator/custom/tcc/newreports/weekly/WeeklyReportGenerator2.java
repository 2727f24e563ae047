/*
 * Builds a weekly trend report as rows written through an OutputFormatter. For each user attribute
 * it writes a total row, then a row per level-2 organization, per level-3 organization under it
 * and per level-4 organization under that. Each row holds a current percentage and percentages for
 * week/year pairs spaced four weeks apart. generate reads the request options, resolves the user
 * filter and the organization key sets, collects the weeks, writes the headers and then the rows.
 * The fill helpers run one prepared query per week, built by a matching build*Query method; both
 * read the filterKeys field, so generate must set it before any helper runs. A mode counter held
 * by WeeklyTrendReportGenerator changes many loop limits and guards, and generate increments it
 * after a run inside a view context.
 */
package com.lorlator.custom.tcc.newreports.weekly;

import com.mockobjects.servlet.MockHttpServletRequest;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.appl.permission.rule.RuleGroup;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RoleManager;
import com.lorlator.core.UserSession;
import com.lorlator.custom.tcc.report.ReportCalculator;
import com.lorlator.db.DatabaseType;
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

public class WeeklyReportGenerator2 implements ReportGenerator {
    private final OutputFormatter formatter;    // spreadsheet-like output, one row per call to formatter.writeRow()
    private final UserAttr userAttr = new UserAttr( 4, RuleGroup.USER_ATTRIBUTE_4 );

    /**
     * Upper bound on collected weeks: it sizes both rows of weeksYears and stops the collection
     * loop in generate, so at most 13 week headers can appear.
     */
    private final int weekCount = 13;

    /**
     * Taken once when the generator is created and passed to every calculatePercent call, so every
     * current-value cell of every run of this instance uses this same instant, not the time of the
     * run.
     */
    private final Timestamp currentTime = EKPDate.now();
    /**
     * Start year and start week read from the request in generate; the week collection loop begins
     * at this pair.
     */
    private int year = 0;
    private int week = 0;

    /**
     * Organization keys chosen in the report options; null, empty or holding the special entry
     * tested in generate means all accessible organizations.
     */
    private Set<String> selectedKeys;
    /**
     * Organizations actually reported, rebuilt on each generate call from selectedKeys or from the
     * accessible and owner organizations.
     */
    private Set<String> targetKeys;
    /**
     * User keys that restrict every query; the build*Query methods size their placeholder lists
     * from it and the fill helpers bind the same set, so it must not change between building and
     * binding a statement.
     */
    private Set<String> filterKeys;
    /**
     * Attribute keys, each producing one block of rows; when nothing was chosen, generate replaces
     * this with every attribute key from ReportCalculator.
     */
    private Set<String> userAttributeKeys;

    public WeeklyReportGenerator2(OutputFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * Works in a fixed order, each stage depending on the ones before: read the options, resolve
     * the user filter, resolve target organizations, file them by level and add their descendants
     * and ancestors, collect the weeks, write headers, then write the rows of each attribute.
     */
    @Override
    public void generate(final ReportContext context) throws SQLException, ReportWizardException {

        final ResourceBundle bundle = context.getBundle();  // resource bundle for current user's locale
        final Connection con = context.getConnection();         // database connection to use
        final HttpServletRequest request = context.getRequest();        // request containing user-chosen report options


        // This calendar is the upper bound for collected weeks; it is cloned before stepping so it
        // stays unchanged.
        final Calendar cal     = context.getCalendar().get();
        final ContextManager appContext = context.getAppContext();

        // Monday-first weeks with at least four days in the first week give ISO 8601 week
        // numbering; clone copies these settings, so every WEEK_OF_YEAR value read below follows
        // the same rule.
        cal.setFirstDayOfWeek( Calendar.MONDAY );
        cal.setMinimalDaysInFirstWeek( 4 );

        // Shared counter kept by WeeklyTrendReportGenerator. When it is nonzero, most loops in
        // this method stop after their first element and several skip guards are bypassed. The
        // last lines of this method raise it.
        int prepass=WeeklyTrendReportGenerator.getMode();

        // Current year, used only as the fallback when the start-year parameter is an empty
        // string.
        final int nowYear = cal.get( Calendar.YEAR );
        cal.get( Calendar.WEEK_OF_YEAR );

        final List<String> header = new ArrayList<String>();
        // Row 0 holds week numbers and row 1 the matching years; column i is the i-th collected
        // week, oldest first, and only the first filledWeeks columns are filled.
        final int[][] weeksYears = new int[2][weekCount];
        List<Organization3> adManagers = new ArrayList<Organization3>();    // organizations at level 1
        List<Organization3> managers = new ArrayList<Organization3>();    // organizations at level 2
        List<Organization3> teams = new ArrayList<Organization3>();    // organizations at level 3

        // One key set per organization level 1 to 4; being sets, they absorb the same key arriving
        // from the selection, from descendants and from ancestors.
        final Set<String> adManagerKeys = new HashSet<String>();
        final Set<String> managerKeys = new HashSet<String>();
        final Set<String> teamKeys = new HashSet<String>();
        final Set<String> userKeys = new HashSet<String>();


        if(context.getAppContext().getConfiguration().getCustomization().isEnabled())
            setupDisplayValue(context.getAppContext(), con);

        //get year and week number

        this.selectedKeys   = ReportOptionsKey.ORGANIZATIONS.getValues( context );

        // Users and attribute selections come straight from request parameters; null or empty
        // results trigger the defaults further down.
        this.filterKeys     = Utility.getParameterValues( ReportOptionsKey.USERS.toString(), request );
        this.userAttributeKeys     = Utility.getParameterValues(com.lorlator.newreports.reportOptionsKey.UserAttr.SELECTION.toString(), request);

        // An empty start-year parameter falls back to nowYear; any other text, including a
        // non-numeric one, is passed to Integer.valueOf.
        String yearString = "".equals(Utility.getParameterValue(  ReportOptionsKey.START_YEAR.toString(), request)) ?
                (nowYear + "") : (Utility.getParameterValue( ReportOptionsKey.START_YEAR.toString(), request ));
        this.year = Integer.valueOf(yearString);

        String weekString = "".equals(Utility.getParameterValue(  ReportOptionsKey.START_WEEK.toString(), request)) ?
                "" : (Utility.getParameterValue( ReportOptionsKey.START_WEEK.toString(), request ));
       // Both branches hand the parameter text to Integer.valueOf, so the start-week parameter
       // must hold an integer for the report to run.
       this.week = Integer.valueOf(weekString);


        // When no users were chosen, the filter becomes the set of users the running user may
        // access, taken from one of two sessions.
        if (this.filterKeys == null || this.filterKeys.isEmpty()) {
            // Scheduled runs and mock requests have no live session for the request, so a
            // UserSession is built here from the report user's id, resolved role access and the
            // default settings.
            if (context instanceof SchedulerContext || request instanceof MockHttpServletRequest) {
                final RoleManager roleManager = appContext.getRoleManager();
                final Set roleids = context.getUser().getRoleIds();
                final AccessRights accessRights = roleManager.resolveAccess(
                        context.getUser().getId(), roleids
                );
                final UserSession userSession = new UserSession(
                        context.getUser(), accessRights, true,
                        appContext.getSettings().getDefaults()
                );
                this.filterKeys = ReportCalculator.getAccessibleUserKeys(con,
                        userSession);
                // With a nonzero mode, the keys from the session just built are replaced by those
                // from the request's session.
                if (prepass != 0) {
                        this.filterKeys = ReportCalculator.getAccessibleUserKeys(con, appContext.getUserSession(request));
                    }
            } else {
                // Interactive runs take the accessible users from the session tied to the request.
                this.filterKeys = ReportCalculator.getAccessibleUserKeys(con, appContext.getUserSession(request));
            }
        }
        // A fresh set on each call, so keys from an earlier run never carry over.
        this.targetKeys=new HashSet<String>();
        // No selection, or a selection holding the entry decodeString returns for this pair,
        // widens the report to every organization the user can access plus the report owner's
        // organizations.
        if ( this.selectedKeys == null || this.selectedKeys.isEmpty() || this.selectedKeys.contains( decodeString(-19899, -15698) ) ) {

            this.targetKeys.addAll( context.getUser().getAccessibleOrganizations(context.getAppContext(), con, context.getAppContext().getRoleManager()) );

            // The owner's organization keys may be null or empty; only a non-empty result is
            // added.
            final Set<String> roleSet = ReportCalculator.getOwnerOrganizationKeys(context.getReportOwner(), con);
            if (roleSet != null && !roleSet.isEmpty())
            {
                this.targetKeys.addAll(roleSet);
            }
            // With a nonzero mode the selected keys are added as well, on top of the accessible
            // and owner keys.
            if (prepass !=0) {
                this.targetKeys.addAll(this.selectedKeys );
            }
        } else {
            // An explicit selection is used exactly as chosen, without adding accessible or owner
            // organizations.
            this.targetKeys.addAll(this.selectedKeys );
        }



        // Loop through users list and organize users into hashsets for each org level
        for( String key : this.targetKeys ) {
            // Each target organization is filed by its level: levels 1 to 3 go into both a key set
            // and an object list that later seeds the descendant lookups, level 4 only into
            // userKeys, and other levels are ignored. With a nonzero mode only the first key in
            // HashSet iteration order is filed.
            final Organization3  org = appContext.getOrganizations().find( con, key );

            if( org.getLevel( appContext, con) == 1 ) {
                adManagerKeys.add( org.getKey() );
                adManagers.add(org);
            }

            if( org.getLevel( appContext, con) == 2 ) {
                managerKeys.add( org.getKey() );
                managers.add(org);
            }

            if( org.getLevel( appContext, con) == 3 ) {
                teamKeys.add( org.getKey() );
                teams.add(org);
            }

            if( org.getLevel( appContext, con) == 4 ) {
                userKeys.add(org.getKey() );
            }

            if (prepass != 0) {
                   break;
                }
        }

        // Add the descendants of the collected organizations to the sets of the lower levels
        List<Organization3>  adManager = Organization3.getDescendants(adManagers, appContext, con);
        // Descendants are fetched so that choosing a high-level organization brings in all lower
        // levels below it: level-1 choices reach levels 2 to 4, level-2 choices levels 3 and 4,
        // level-3 choices level 4.
        List<Organization3>  manager = Organization3.getDescendants(managers, appContext, con);
        List<Organization3>  team = Organization3.getDescendants(teams, appContext, con);

        // Descendants of level-1 organizations feed the manager, team and user sets; any level-1
        // descendant is ignored.
        for( Organization3 org : adManager ) {
            if( org.getLevel( appContext, con) == 2  ) {
                    managerKeys.add( org.getKey() );
            }

            if( org.getLevel( appContext, con) == 3 ) {
                teamKeys.add( org.getKey() );
            }

            if( org.getLevel( appContext, con) == 4 ) {
                userKeys.add(org.getKey() );
            }

            if (prepass != 0) {
                   break;
                }
        }

        // Descendants of level-2 organizations feed only the team and user sets.
        for( Organization3 org : manager ) {
            if( org.getLevel( appContext, con) == 3 ) {
                teamKeys.add( org.getKey() );
            }

            if( org.getLevel( appContext, con) == 4 ) {
                userKeys.add(org.getKey() );
            }

            if (prepass != 0) {
                   break;
                }
        }

        // Descendants of level-3 organizations feed only the user set.
        for( Organization3 org : team ) {
            if( org.getLevel( appContext, con) == 4 ) {
                userKeys.add(org.getKey() );
            }

            if (prepass != 0) {
                   break;
                }
        }

        // The row loops reach teams only through managerKeys and users only through teamKeys, so
        // selected teams and users need their ancestors in those sets or their rows would never be
        // written. Example: selecting only a level-4 key K adds K's level-3 ancestor to teamKeys
        // and its level-2 ancestor to managerKeys, and K's row then appears under that pair.
        for( String key : this.targetKeys ) {
              final Organization3  org = appContext.getOrganizations().find( con, key );
              Organization3 parent = null;
              Organization3 gParent = null;

              if( org.getLevel( appContext, con) == 3 ){
                  parent = org.getAncestor(appContext, con, 2);
              }

              if( org.getLevel( appContext, con) == 4 ) {
                    gParent = org.getAncestor(appContext, con, 3);
                    parent = org.getAncestor(appContext, con, 2);
              }

              if (!(parent == null) && !managerKeys.contains(parent.getKey() )) {
                    managerKeys.add(parent.getKey());
              }


              if (!(gParent == null) && !teamKeys.contains(gParent.getKey() )) {
                    teamKeys.add(gParent.getKey());
              }

              if (prepass != 0) {
                   break;
                }
        }

        // Generate column headers
        header.add( bundle.getString( decodeString(-19884, 9317) ) );
        // The five fixed headers line up with the first five cells of each row: the attribute,
        // three organization-name cells and the current-value cell.
        header.add( bundle.getString( decodeString(-19875, -362) ) );
        header.add( bundle.getString( decodeString(-19851, 26748) ) );
        header.add( bundle.getString( decodeString(-19862, -12039) ) );
        header.add( bundle.getString( decodeString(-19891, -23705) ) );

        // Stepping is done on a clone so cal keeps marking the upper bound of the weeks collected.
        final Calendar toothy = (Calendar) cal.clone();

        // Week is set before year; the calendar resolves both together on the next get, so the
        // pair reads back as given for valid week numbers.
        toothy.set( Calendar.WEEK_OF_YEAR, this.week );
        toothy.set( Calendar.YEAR, this.year );

        // Collect up to weekCount (week, year) pairs, four weeks apart, that do not lie after today
        int filledWeeks = 0;
        // With mode 0, collection stops after weekCount entries or once the candidate lies after
        // cal; with a nonzero mode the date test is off and one week is taken. Example: start week
        // 1 with a current date late in the year gives weeks 1, 5, 9 up to 49, which is 13
        // entries.
        while( filledWeeks<weekCount && !(toothy.after( cal ) && prepass==0) ) {
            weeksYears[0][filledWeeks] = toothy.get( Calendar.WEEK_OF_YEAR );
            weeksYears[1][filledWeeks] = toothy.get( Calendar.YEAR );
            // Each step adds four weeks, but a step landing on week 3 is moved to week 4. In a
            // 52-week year, week 51 therefore goes to week 4 of the next year, a five-week gap.
            toothy.add( Calendar.WEEK_OF_YEAR, 4 );
            if( toothy.get( Calendar.WEEK_OF_YEAR ) == 3 ) {
                toothy.set( Calendar.WEEK_OF_YEAR, 4 );
            }
            filledWeeks++;
            if (prepass != 0) {
                break;
            }
        }

        // Headers run newest week first, reversing the collection order, which matches the fill
        // helpers that also walk weeksYears from the last index down. Each header is a bundle
        // entry whose key ends in the week number, followed by a separator and the year, so the
        // bundle needs one entry per week number used.
        for( int i=filledWeeks-1; i>-1; i-- ) {
            header.add( bundle.getString( decodeString(-19878, 7122) + weeksYears[0][i] ) +
                decodeString(-19852, -24769) + weeksYears[1][i] + "" );
            if (prepass != 0) {
                break;
            }
        }

        // Write the report title and column headers

        final String[] strings = header.toArray( new String[header.size()] );
        // The header array's length fixes the size of every row's cell array below.
        formatter.begin(bundle.getString(decodeString(-19904, 22145)), bundle.getString(decodeString(-19863, -20033)), strings);
        // The caption is written only when an application context is present; rows begin after it
        // either way.
        if(context.getAppContext()!=null){
        formatter.writeCaption(context.getValue( decodeString(-19848, -23447) ));
        }
        formatter.beginRows();


       // With no attribute chosen, every attribute key from the database gets its own block of
       // rows.
       if(this.userAttributeKeys == null || this.userAttributeKeys.isEmpty())
        {
            this.userAttributeKeys = ReportCalculator.getAttributeKeys(con);
        }

        // Each attribute gives a total row, then each manager followed by its teams and each
        // team's users. One cells array is created per attribute and refilled from index 0 for
        // every row of that block.
        for(String attrKey:this.userAttributeKeys)
        {
            final CellValue[]     cells   = new CellValue[strings.length];
            // Null keys with level 0 ask about the whole filtered user population; the total row
            // appears if there is current or weekly data.
            final boolean hasCurrent = ReportCalculator.hasData(attrKey, (String) null, (String) null, 0, this.filterKeys, con);
            if(hasCurrent || ReportCalculator.hasWeeklyData(attrKey, null, null, 0, weeksYears, filledWeeks, this.filterKeys, con))
            {
                // With mode 0, an attribute with no data for any level-4 key is dropped entirely:
                // continue moves to the next attribute, so its manager, team and user rows are
                // skipped too.
                if (!ReportCalculator.hasDataForAny(attrKey, null, userKeys, 4, this.filterKeys, con) && prepass == 0) {
                    continue;
                }
                int cellHead=0;
                // Starting value handed to calculatePercent, which receives it as its second
                // argument.
                Double divid  = 0.0d;  // Used as temporary division result holder
                // The three name cells stay empty on the total row because it belongs to no
                // organization.
                cells[cellHead++] = db2CellValue( attrKey, bundle.getLocale(), context.getDisplayFormat() );
                cells[cellHead++] = CellFactory.create( "" );
                cells[cellHead++] = CellFactory.create( "" );
                cells[cellHead++] = CellFactory.create( "" );


                // The current percentage is rounded to a whole number, e.g. 66.6 becomes "67". The
                // third, fourth and fifth buildFlags arguments are switched on as the manager,
                // team and user keys are supplied to calculatePercent; all three are off here.
                if (hasCurrent) {
                    Double percent =   ReportCalculator.calculatePercent(con, divid, ReportCalculator.buildFlags(true, false, false, false, false, filterKeys, con), attrKey, null, null, null, null, filterKeys, currentTime);
                    cells[cellHead++] = CellFactory.create((int) Math.round(percent) + "");
                }
                // Without current data a fixed placeholder cell is written. With a nonzero mode it
                // is written even after a percentage, so both take a cell and the week cells start
                // one column later.
                if (!hasCurrent || prepass != 0) {

                    cells[cellHead++] = CellFactory.create(decodeString(-19857, 4781));
                }

                // The attribute key is passed as fillCells' userKey argument; the returned index
                // is the next free cell.
                cellHead = fillCells(con, weeksYears, filledWeeks, cellHead, attrKey, cells);

                formatter.writeRow( cells );
            }
            // Every manager in managerKeys is checked, whether or not the total row was written.
            for( String managerKey:managerKeys ) {
                final Organization3  managerOrg = appContext.getOrganizations().find( con, managerKey );
                final boolean managerHasCurrent = ReportCalculator.hasData(attrKey, null, managerKey, 2, this.filterKeys, con);

                // Unlike the total row, a manager row has no level-4 check: current or weekly data
                // at level 2 is enough.
                if (managerHasCurrent  || ReportCalculator.hasWeeklyData(attrKey, null, managerKey, 2, weeksYears, filledWeeks, this.filterKeys, con))
                {
                    int cellHead = 0;
                    Double divid  = 0.0d;
                    cells[cellHead++] = db2CellValue( attrKey, bundle.getLocale(), context.getDisplayFormat() );
                    cells[cellHead++] = CellFactory.create( managerOrg.getName() );
                    cells[cellHead++] = CellFactory.create( "" );
                    cells[cellHead++] = CellFactory.create( "" );

                    if (managerHasCurrent) {

                        // Only the manager flag is on, matching the single organization key
                        // passed.
                        Double percent =   ReportCalculator.calculatePercent(con, divid, ReportCalculator.buildFlags(true, false, true, false, false, filterKeys, con), attrKey, null, managerKey, null, null, filterKeys, currentTime);
                        cells[cellHead++] = CellFactory.create((int) Math.round(percent) + "");
                    }
                    if (!managerHasCurrent || prepass != 0) {
                        cells[cellHead++] = CellFactory.create(decodeString(-19857, 4781));
                    }

                    // Manager rows take their week cells from fillRatioCellsFlagged, which reads
                    // getMode rather than getOffset.
                    cellHead = fillRatioCellsFlagged(con, weeksYears, filledWeeks, cellHead, attrKey, cells, managerKey);

                    formatter.writeRow( cells );

                }

                // Every team is scanned for each manager and kept only if its parent is this
                // manager. The user loop below runs for every team and repeats that parent test
                // itself.
                for( String teamKey:teamKeys ) {
                    final Organization3  teamOrg = appContext.getOrganizations().find( con, teamKey );

                    if (teamOrg.getParentKey().equals(managerKey))
                    {
                        final boolean teamHasCurrent = ReportCalculator.hasData(attrKey, null, teamKey, 3, this.filterKeys, con);
                        if (teamHasCurrent || ReportCalculator.hasWeeklyData(attrKey, null, teamKey, 3, weeksYears, filledWeeks, this.filterKeys, con))
                        {
                            int cellHead=0;
                            Double divid  = 0.0d;
                            cells[cellHead++] = db2CellValue( attrKey, bundle.getLocale(), context.getDisplayFormat() );
                            cells[cellHead++] = CellFactory.create( managerOrg.getName() );
                            cells[cellHead++] = CellFactory.create( teamOrg.getName() );
                            cells[cellHead++] = CellFactory.create( "" );
                            if (teamHasCurrent) {
                                // Manager and team flags are on, matching the two organization
                                // keys passed.
                                Double percent =  ReportCalculator.calculatePercent(con, divid, ReportCalculator.buildFlags(true, false, true, true, false, filterKeys, con), attrKey, null, managerKey, teamKey, null, filterKeys, currentTime);
                                cells[cellHead++] = CellFactory.create((int) Math.round(percent) + "");
                            }
                            if (!teamHasCurrent || prepass != 0)
                            {
                                cells[cellHead++] = CellFactory.create(decodeString(-19857, 4781));
                            }

                            // Team rows use fillRatioCells with the attribute key and the team
                            // key.
                            cellHead = fillRatioCells(con, weeksYears, filledWeeks, cellHead, attrKey, cells, teamKey);

                            formatter.writeRow( cells );
                        }
                    }

                    for( String userKey:userKeys ) {
                        final Organization3  userOrg = appContext.getOrganizations().find( con, userKey );
                        // Requiring both links, user to team and team to manager, places each user
                        // row under exactly one manager/team pair.
                        if (userOrg.getParentKey().equals(teamKey) && teamOrg.getParentKey().equals(managerKey))
                        {
                            final boolean userHasCurrent = ReportCalculator.hasData(attrKey, null, userKey, 4, this.filterKeys, con);
                            final boolean userHasWeekly = ReportCalculator.hasWeeklyData(attrKey, null, userKey, 4, weeksYears, filledWeeks, this.filterKeys, con);
                            // With mode 0, users with only weekly data and no current value get no
                            // row.
                            if (!userHasCurrent && userHasWeekly && prepass == 0) {
                                continue;
                            }
                            if (userHasCurrent || userHasWeekly)
                            {
                                int cellHead =0;
                                Double divid  = 0.0d;
                                cells[cellHead++] = db2CellValue( attrKey, bundle.getLocale(), context.getDisplayFormat() );
                                cells[cellHead++] = CellFactory.create( managerOrg.getName() );
                                cells[cellHead++] = CellFactory.create( teamOrg.getName() );
                                cells[cellHead++] = CellFactory.create( userOrg.getName() );

                                if (userHasCurrent) {
                                    // All three organization flags are on because the manager,
                                    // team and user keys are all passed.
                                    Double percent =  ReportCalculator.calculatePercent(con, divid, ReportCalculator.buildFlags(true, false, true, true, true, filterKeys, con), attrKey, null, managerKey, teamKey, userKey, filterKeys, currentTime);
                                    cells[cellHead++] = CellFactory.create((int) Math.round(percent) + "");
                                }
                                if (!userHasCurrent || prepass != 0) {
                                    cells[cellHead++] = CellFactory.create(decodeString(-19857, 4781));
                                }

                                // User rows use fillPercentCells, which binds only the
                                // organization key, not the attribute key.
                                cellHead = fillPercentCells(con, weeksYears, filledWeeks, cellHead, attrKey, cells, userKey);

                                formatter.writeRow( cells );
                            }
                        }
                        // With a nonzero mode only the first user, team, manager and attribute are
                        // processed before each loop exits.
                        if (prepass != 0) {
                                break;
                            }
                    }
                    if (prepass != 0) {
                        break;
                    }
                }
                if (prepass != 0) {
                    break;
                }
            }
            if (prepass != 0) {
                break;
            }
        }


        // Output is closed before the mode update, so the update has no effect on this run's rows.
        formatter.end();
        // Only inside a view context is the mode raised and stored back; later generate calls and
        // fillRatioCellsFlagged then read a nonzero value. Outside a view context the mode stays
        // as it was.
        if (ViewContext.getCurrent() != null) {
            prepass++;
            WeeklyTrendReportGenerator.setMode(prepass);
        }
    }

    /**
     * Writes the week cells of a user row starting at nameCell and returns the index after the
     * last cell written. It walks weeksYears from newest to oldest and runs one buildWeekQuery
     * statement per week. The mode comes from getOffset; when it is 0 the loop stops after the
     * newest week, so only one cell is written.
     */
    private int fillPercentCells( final Connection con, final int[][] weeksYears, final int filledWeeks, int nameCell, final String userKey,
                                       final CellValue[] cells, String orgKey ) throws SQLException {

        final int prepass     = WeeklyTrendReportGenerator.getOffset();
        final int lastWeekIdx = filledWeeks-1;
        int       weekNumber = 0;
        Double    divid     = 0.0d;  // Used as temporary division result holder
        Double    weekTotal = 0.0d;
        Double    summTotal = 0.0d;

        for( int weekIdx=lastWeekIdx; weekIdx>-1; weekIdx-- ) {
            // Reset for every week, so a week whose query returns no row yields a 0 cell rather
            // than the previous week's value.
            divid = 0.0d;
            weekTotal = 0.0d;


            summTotal = 0.0d;


                // Rebuilt per week; its placeholder count follows the current size of filterKeys.
                final String select = buildWeekQuery( con );
                try (final PreparedStatement statement = con.prepareStatement( select )) {
                    weekNumber = 1;
                    // Bind order must match the placeholders: week, year, organization key, then
                    // the filter list, repeated for the second half. The helper's return value is
                    // the next free index. E.g. if it binds one parameter per key, three filter
                    // keys use indexes 1 to 3, 4 to 6, 7 to 9 and 10 to 12.
                    statement.setInt( weekNumber++, weeksYears[0][weekIdx] );
                    statement.setInt( weekNumber++, weeksYears[1][weekIdx] );
                    statement.setString( weekNumber++, orgKey );
                    weekNumber = Utility.bindParametersTrimmed( weekNumber, statement, this.filterKeys, true );
                    statement.setInt( weekNumber++, weeksYears[0][weekIdx] );
                    statement.setInt( weekNumber++, weeksYears[1][weekIdx] );
                    statement.setString( weekNumber++, orgKey );
                    weekNumber = Utility.bindParametersTrimmed( weekNumber, statement, this.filterKeys, true );

                    // Only the first result row is read; two total columns are read by name.
                    try (final ResultSet result = statement.executeQuery()) {
                        if( result.next() ) {
                            weekTotal = new Double( result.getDouble( decodeString(-19883, -28562) ) );
                            summTotal = new Double( result.getDouble( decodeString(-19901, 5647) ) );
                            // The ratio is scaled to a percentage, e.g. totals 3 and 4 give 75.
                            // When the second total is 0 and getOffset is nonzero the value is 0;
                            // otherwise the division is done as written.
                            divid  = (summTotal==0.0d) ? ((prepass==0)?weekTotal/summTotal:0.0d) : weekTotal/summTotal;
                            divid  = divid * 100.0;
                        }
                    }
                }



            // Rounded to a whole number, with halves rounding up: 74.5 becomes "75".
            cells[nameCell++] = CellFactory.create( (int) Math.round( divid ) + "" );
            // A getOffset value of 0 ends the walk after the newest week.
            if (prepass == 0) {
                break;
            }
        }

        return nameCell;
    }

    /**
     * Same walk as fillPercentCells, but runs buildSummaryQuery and binds userKey, which the
     * caller fills with the attribute key, plus orgKey in each half. Closing the statement in
     * finally also closes its current ResultSet under JDBC rules, so results do not outlive the
     * week they belong to.
     */
    private int fillRatioCells( final Connection con, final int[][] weeksYears, final int filledWeeks, int nameCell, final String userKey,
                                       final CellValue[] cells, String orgKey ) throws SQLException {

        final int prepass     = WeeklyTrendReportGenerator.getOffset();
        final int lastWeekIdx = filledWeeks-1;
        int       weekNumber = 0;
        Double    divid     = 0.0d;  // Used as temporary division result holder
        Double    weekTotal = 0.0d;
        Double    summTotal = 0.0d;

        ResultSet result  = null;

        for( int weekIdx=lastWeekIdx; weekIdx>-1; weekIdx-- ) {
            divid = 0.0d;
            weekTotal = 0.0d;


            summTotal = 0.0d;


                final String select = buildSummaryQuery( con );
                final PreparedStatement statement = con.prepareStatement( select );
                try {
                    weekNumber = 1;
                    // Order per half is week, year, attribute key, organization key, filter list;
                    // buildSummaryQuery must place its placeholders in that order.
                    statement.setInt( weekNumber++, weeksYears[0][weekIdx] );
                    statement.setInt( weekNumber++, weeksYears[1][weekIdx] );
                    statement.setString( weekNumber++, userKey );
                    statement.setString( weekNumber++, orgKey );
                    weekNumber = Utility.bindParametersTrimmed( weekNumber, statement, this.filterKeys, true );
                    statement.setInt( weekNumber++, weeksYears[0][weekIdx] );
                    statement.setInt( weekNumber++, weeksYears[1][weekIdx] );
                    statement.setString( weekNumber++, userKey );
                    statement.setString( weekNumber++, orgKey );
                    weekNumber = Utility.bindParametersTrimmed( weekNumber, statement, this.filterKeys, true );
                    result  = statement.executeQuery();

                    // Same percentage rule as fillPercentCells: totals 1 and 8 give 12.5, written
                    // as "13".
                    if( result.next() ) {
                        weekTotal = new Double( result.getDouble( decodeString(-19883, -28562) ) );
                        summTotal = new Double( result.getDouble( decodeString(-19901, 5647) ) );
                        divid  = (summTotal==0.0d) ? ((prepass==0)?weekTotal/summTotal:0.0d) : weekTotal/summTotal;
                        divid  = divid * 100.0;
                    }
                } finally {
                    statement.close();
                }



            cells[nameCell++] = CellFactory.create( (int) Math.round( divid ) + "" );
            // As in the other getOffset-based helpers, a value of 0 leaves only the newest week's
            // cell.
            if (prepass == 0) {
                break;
            }
        }

        return nameCell;
    }

    /**
     * Week cells for manager rows, running buildDetailQuery. The mode comes from getMode, and the
     * early exit and zero-divisor rule are the reverse of the other helpers: with mode 0 every
     * collected week is filled newest first, while a nonzero mode writes one cell.
     */
    private int fillRatioCellsFlagged(final Connection con, final int[][] weeksYears,
        final int filledWeeks, int nameCell, final String userKey,
        final CellValue[] cells, String orgKey) throws SQLException {

        final int prepass     = WeeklyTrendReportGenerator.getMode();
        final int lastWeekIdx = filledWeeks-1;
        int       weekNumber = 0;
        Double    divid     = 0.0d;  // Used as temporary division result holder
        Double    weekTotal = 0.0d;
        Double    summTotal = 0.0d;

        for( int weekIdx=lastWeekIdx; weekIdx>-1; weekIdx-- ) {
            divid = 0.0d;
            weekTotal = 0.0d;


            summTotal = 0.0d;

                final String select = buildDetailQuery( con );
                try (final PreparedStatement statement = con.prepareStatement( select )) {
                    weekNumber = 1;
                    // Bound in the same order as fillRatioCells: week, year, attribute key,
                    // organization key, filter list, twice.
                    statement.setInt( weekNumber++, weeksYears[0][weekIdx] );
                    statement.setInt( weekNumber++, weeksYears[1][weekIdx] );
                    statement.setString( weekNumber++, userKey );
                    statement.setString( weekNumber++, orgKey );
                    weekNumber
                        = Utility.bindParametersTrimmed
                            ( weekNumber, statement, this.filterKeys, true );

                    statement.setInt( weekNumber++, weeksYears[0][weekIdx] );
                    statement.setInt( weekNumber++, weeksYears[1][weekIdx] );
                    statement.setString( weekNumber++, userKey );
                    statement.setString( weekNumber++, orgKey );
                    weekNumber
                        = Utility.bindParametersTrimmed
                            ( weekNumber, statement, this.filterKeys, true );

                    try (final ResultSet result = statement.executeQuery()) {
                        if( result.next() ) {
                            weekTotal = new Double( result.getDouble( decodeString(-19883, -28562) ) );
                            summTotal = new Double( result.getDouble( decodeString(-19901, 5647) ) );
                            // Example: with mode 0 and a second total of 0 the cell is 0; with
                            // totals 2 and 5 it is 40.
                            divid  = (summTotal==0.0d) ? ((prepass!=0)?weekTotal/summTotal:0.0d) : weekTotal/summTotal;
                            divid  = divid * 100.0;     // turn into ratio of 100 (percentage)
                        }
                    }
                }

            cells[nameCell++] = CellFactory.create( (int) Math.round( divid ) + "" );
            if (prepass != 0) {
                break;
            }
        }

        return nameCell;
    }


    /**
     * Week cells for the total row, running buildQuery. Each half binds only week, year and the
     * attribute key passed as userKey, then the filter list, with no organization key; the
     * getOffset rule ends the walk after the newest week when it is 0.
     */
    private int fillCells( final Connection con, final int[][] weeksYears, final int filledWeeks, int nameCell, final String userKey,
                                       final CellValue[] cells ) throws SQLException {

        final int prepass     = WeeklyTrendReportGenerator.getOffset();
        final int lastWeekIdx = filledWeeks-1;
        int       weekNumber = 0;
        Double    divid     = 0.0d;  // Used as temporary division result holder
        Double    weekTotal = 0.0d;
        Double    summTotal = 0.0d;

        ResultSet result  = null;

        for( int weekIdx=lastWeekIdx; weekIdx>-1; weekIdx-- ) {
            divid = 0.0d;
            weekTotal = 0.0d;


            summTotal = 0.0d;


                final String select = buildQuery( con );
                final PreparedStatement statement = con.prepareStatement( select );
                try {
                    weekNumber = 1;
                    // Three fixed parameters per half, one fewer than the organization helpers, so
                    // buildQuery must expose exactly week, year and key before each filter list.
                    statement.setInt( weekNumber++, weeksYears[0][weekIdx] );
                    statement.setInt( weekNumber++, weeksYears[1][weekIdx] );
                    statement.setString( weekNumber++, userKey );
                    weekNumber = Utility.bindParametersTrimmed( weekNumber, statement, this.filterKeys, true );
                    statement.setInt( weekNumber++, weeksYears[0][weekIdx] );
                    statement.setInt( weekNumber++, weeksYears[1][weekIdx] );
                    statement.setString( weekNumber++, userKey );
                    weekNumber = Utility.bindParametersTrimmed( weekNumber, statement, this.filterKeys, true );
                    result  = statement.executeQuery();

                    // Percentage as elsewhere: totals 5 and 20 give 25.
                    if( result.next() ) {
                        weekTotal = new Double( result.getDouble( decodeString(-19883, -28562) ) );
                        summTotal = new Double( result.getDouble( decodeString(-19901, 5647) ) );
                        divid  = (summTotal==0.0d) ? ((prepass==0)?weekTotal/summTotal:0.0d) : weekTotal/summTotal;
                        divid  = divid * 100.0;
                    }
                } finally {
                    statement.close();
                }



            cells[nameCell++] = CellFactory.create( (int) Math.round( divid ) + "" );
            if (prepass == 0) {
                break;
            }
        }

        return nameCell;
    }

    /**
     * Assembles the total-row query from fixed fragments. choose picks one of two fragments
     * according to the connection's database type, once for each half. After each half,
     * appendPlaceholders adds a placeholder list for filterKeys, so the statement's parameter
     * count grows with the filter and must match fillCells' binding.
     */
    private String buildQuery( final Connection con ) {

        final StringBuilder q = new StringBuilder();
        // Both dialect choices depend only on the connection, so one call per connection type
        // returns the same text.
        final String firstDialectPart = DatabaseType.forConnection(con).choose( decodeString(-19874, -21087), decodeString(-19895, -475) );
        final String secondDialectPart = DatabaseType.forConnection(con).choose( decodeString(-19860, 25547), decodeString(-19846, 12257) );

        q.append( decodeString(-19876, 3738) );
        q.append( decodeString(-19902, -29077) + firstDialectPart + decodeString(-19847, -10137) );
        q.append( decodeString(-19898, -28105) );
        q.append( decodeString(-19861, 9783) );
        q.append( decodeString(-19856, -23218) );
        q.append( decodeString(-19886, 21813) );
        q.append( decodeString(-19842, 5117) );
        q.append( decodeString(-19873, 28640) );
        q.append( decodeString(-19887, 13424) );
        q.append( decodeString(-19850, -21642) );
        q.append( decodeString(-19890, 24303) );
        // The first filter placeholder list closes the first half; the second half repeats the
        // structure with its own list at the end.
        Utility.appendPlaceholders( q, decodeString(-19880, -21939), this.filterKeys );
        q.append( decodeString(-19864, -26541) );
        q.append( decodeString(-19894, 6647) + secondDialectPart + decodeString(-19903, 27396) );
        q.append( decodeString(-19843, 28717) );
        q.append( decodeString(-19882, 9672) );
        q.append( decodeString(-19897, 8675) );
        q.append( decodeString(-19855, 21269) );
        q.append( decodeString(-19844, -4918) );
        q.append( decodeString(-19854, -18032) );
        q.append( decodeString(-19859, 21951) );
        q.append( decodeString(-19881, 6796) );
        q.append( decodeString(-19896, -14919) );
        Utility.appendPlaceholders( q, decodeString(-19849, 31407), this.filterKeys );
        q.append( decodeString(-19853, 11360) );

        return q.toString();
    }

    /**
     * Builds the SQL query used by this report
     *
     * @param con Database connection for determining product-specific syntax
     *
     * @return SQL query text
     */
    private String buildDetailQuery( final Connection con ) {
        // Shares its opening fragments with buildQuery but differs in one fragment of the first
        // half and in the tail of the second. fillRatioCellsFlagged binds week, year, two keys and
        // the filter list per half, so the fragments must keep that placeholder order.
        final StringBuilder q = new StringBuilder();
        final String firstDialectPart = DatabaseType.forConnection(con).choose( decodeString(-19874, -21087), decodeString(-19895, -475) );
        final String secondDialectPart = DatabaseType.forConnection(con).choose( decodeString(-19860, 25547), decodeString(-19846, 12257) );

        q.append( decodeString(-19876, 3738) );
        q.append( decodeString(-19902, -29077) + firstDialectPart + decodeString(-19847, -10137) );
        q.append( decodeString(-19898, -28105) );
        q.append( decodeString(-19861, 9783) );
        q.append( decodeString(-19856, -23218) );
        q.append( decodeString(-19886, 21813) );
        q.append( decodeString(-19842, 5117) );
        q.append( decodeString(-19873, 28640) );
        q.append( decodeString(-19841, -23722) );
        q.append( decodeString(-19850, -21642) );
        q.append( decodeString(-19890, 24303) );
        Utility.appendPlaceholders( q, decodeString(-19880, -21939), this.filterKeys );
        q.append( decodeString(-19864, -26541) );
        q.append( decodeString(-19894, 6647) + secondDialectPart + decodeString(-19903, 27396) );
        q.append( decodeString(-19843, 28717) );
        q.append( decodeString(-19882, 9672) );
        q.append( decodeString(-19897, 8675) );
        q.append( decodeString(-19900, -16757) );
        q.append( decodeString(-19885, -30981) );
        q.append( decodeString(-19893, 10277) );
        q.append( decodeString(-19889, -713) );
        q.append( decodeString(-19879, 20732) );
        q.append( decodeString(-19858, -26728) );
        Utility.appendPlaceholders( q, decodeString(-19849, 31407), this.filterKeys );
        q.append( decodeString(-19853, 11360) );

        return q.toString();
    }


     /**
     * Builds the SQL query used by this report
     *
     * @param con Database connection for determining product-specific syntax
     *
     * @return SQL query text
     */
    private String buildSummaryQuery( final Connection con ) {
        // Same fragments as buildDetailQuery except that two fragments in each half are replaced
        // by one. fillRatioCells binds it in the same order as the detail query.
        final StringBuilder q = new StringBuilder();
        final String firstDialectPart = DatabaseType.forConnection(con).choose( decodeString(-19874, -21087), decodeString(-19895, -475) );
        final String secondDialectPart = DatabaseType.forConnection(con).choose( decodeString(-19860, 25547), decodeString(-19846, 12257) );

        q.append( decodeString(-19876, 3738) );
        q.append( decodeString(-19902, -29077) + firstDialectPart + decodeString(-19847, -10137) );
        q.append( decodeString(-19898, -28105) );
        q.append( decodeString(-19861, 9783) );
        q.append( decodeString(-19856, -23218) );
        q.append( decodeString(-19886, 21813) );
        q.append( decodeString(-19842, 5117) );
        q.append( decodeString(-19873, 28640) );
        q.append( decodeString(-19888, -7766) );
        q.append( decodeString(-19890, 24303) );
        Utility.appendPlaceholders( q, decodeString(-19880, -21939), this.filterKeys );
        q.append( decodeString(-19864, -26541) );
        q.append( decodeString(-19894, 6647) + secondDialectPart + decodeString(-19903, 27396) );
        q.append( decodeString(-19843, 28717) );
        q.append( decodeString(-19882, 9672) );
        q.append( decodeString(-19897, 8675) );
        q.append( decodeString(-19900, -16757) );
        q.append( decodeString(-19885, -30981) );
        q.append( decodeString(-19893, 10277) );
        q.append( decodeString(-19845, -28385) );
        q.append( decodeString(-19858, -26728) );
        Utility.appendPlaceholders( q, decodeString(-19849, 31407), this.filterKeys );
        q.append( decodeString(-19853, 11360) );

        return q.toString();
    }


     /**
     * Builds the SQL query used by this report
     *
     * @param con Database connection for determining product-specific syntax
     *
     * @return SQL query text
     */
    private String buildWeekQuery( final Connection con ) {

       // The shortest of the four builders: each half adds one distinct fragment before its filter
       // list. fillPercentCells binds week, year and one organization key per half.
       final StringBuilder q = new StringBuilder();
        final String firstDialectPart = DatabaseType.forConnection(con).choose( decodeString(-19874, -21087), decodeString(-19895, -475) );
        final String secondDialectPart = DatabaseType.forConnection(con).choose( decodeString(-19860, 25547), decodeString(-19846, 12257) );

        q.append( decodeString(-19876, 3738) );
        q.append( decodeString(-19902, -29077) + firstDialectPart + decodeString(-19847, -10137) );
        q.append( decodeString(-19898, -28105) );
        q.append( decodeString(-19861, 9783) );
        q.append( decodeString(-19856, -23218) );
        q.append( decodeString(-19886, 21813) );
        q.append( decodeString(-19842, 5117) );
        q.append( decodeString(-19892, -23746) );
        Utility.appendPlaceholders( q, decodeString(-19880, -21939), this.filterKeys );
        q.append( decodeString(-19864, -26541) );
        q.append( decodeString(-19894, 6647) + secondDialectPart + decodeString(-19903, 27396) );
        q.append( decodeString(-19843, 28717) );
        q.append( decodeString(-19882, 9672) );
        q.append( decodeString(-19897, 8675) );
        q.append( decodeString(-19900, -16757) );
        q.append( decodeString(-19885, -30981) );
        q.append( decodeString(-19877, 24950) );
        Utility.appendPlaceholders( q, decodeString(-19849, 31407), this.filterKeys );
        q.append( decodeString(-19853, 11360) );


        return q.toString();
    }

    /**
     * Filled once by the static initializer with 56 entries, indexed by the slot decodeString
     * computes.
     */
    private static final String[] encodedStrings;
    /**
     * Per-slot cache: a slot stays null until decodeString first asks for it.
     */
    private static final String[] decodedStrings;

    // Builds the encoded string table read by decodeString
    static {
        // Reads the data as chunks whose length comes from the character just before each chunk.
        // Every character is XORed with the current key combined with a mask that cycles through
        // seven values by position, and the result is interned into the next table slot. When the
        // first data runs out, the data, key and starting length are reset for a second pass,
        // which ends the loop once its data is used up.
        final String[] strings = new String[56];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '\u0013';
        int position = -1;
        readChunks:
        while (true) {
            int key = 6;
            position++;
            // Each chunk starts one character past the length character that precedes it.
            String chunk = data.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                final char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    final int mask;
                    // The mask depends only on the position within the chunk, repeating every
                    // seven characters.
                    switch (index % 7) {
                        case 0:  mask = 247; break;
                        case 1:  mask = 184; break;
                        case 2:  mask = 25; break;
                        case 3:  mask = 95; break;
                        case 4:  mask = 224; break;
                        case 5:  mask = 126; break;
                        default:  mask = 21; break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                // count advances once per chunk, so the table holds one entry per chunk in reading
                // order.
                strings[count++] = new String(chars).intern();
                // mode is -1 during the first pass and 0 during the second; only the second pass
                // may leave the outer loop.
                if (mode == 0) {
                    if ((position += chunkLength) >= dataLength) {
                        break readChunks;
                    }
                    chunkLength = data.charAt(position);
                } else {
                    // When more data remains, the next length is read and the outer loop continues
                    // with the same key.
                    if ((position += chunkLength) < dataLength) {
                        chunkLength = data.charAt(position);
                        continue readChunks;
                    }
                    data = "";
                    dataLength = data.length();
                    chunkLength = '?';
                    position = -1;
                }
                // The second pass uses a different key and marks itself with mode 0.
                key = 17;
                position++;
                chunk = data.substring(position, position + chunkLength);
                mode = 0;
            }
        }
        // The cache array matches the table's size, so any valid slot has a cache entry.
        encodedStrings = strings;
        decodedStrings = new String[56];
    }

      // Decodes an entry of the string table once and caches it
      private static String decodeString(int num, int num2){
      // Only the low 16 bits of num matter: the mask removes the sign bits of negative arguments,
      // leaving the low half XORed with 0xB25D. The cache is keyed by slot alone, so whatever num2
      // the first call passes for a slot fixes the text returned for that slot afterwards.
      int idx = (num ^ 0xFFFFB25D) & 0xFFFF;
      return decodedStrings[idx] == null
      ? decodedStrings[idx] = decodeStringImpl(encodedStrings[idx].toCharArray(), num2)
      : decodedStrings[idx];
      }

       /**
        * Turns one table entry into text using two 8-bit keys derived from num2 and a base chosen
        * by the entry's first character.
        */
       private static String decodeStringImpl(final char[] chars, int num2) {
        // The first character is read before the loop changes it, so the base depends on the
        // stored character, not on its decoded value; a low byte of 255 keeps the default base.
        final int parity = chars[0] & 0xFF;
        int base = 25;
        switch (parity){
        case 0: base = 130;break;case 1: base = 76;break;case 2: base = 217;break;
        case 3: base = 164;break;case 4: base = 18;break;case 5: base = 127;break;
        case 6: base = 247;break;case 7: base = 62;break;case 8: base = 236;break;
        case 9: base = 162;break;case 10: base = 108;break;case 11: base = 149;break;
        case 12: base = 47;break;case 13: base = 245;break;case 14: base = 9;break;
        case 15: base = 243;break;case 16: base = 104;break;case 17: base = 115;break;
        case 18: base = 235;break;case 19: base = 83;break;case 20: base = 96;break;
        case 21: base = 101;break;case 22: base = 100;break;case 23: base = 136;break;
        case 24: base = 221;break;case 25: base = 77;break;case 26: base = 24;break;
        case 27: base = 197;break;case 28: base = 140;break;case 29: base = 188;break;
        case 30: base = 21;break;case 31: base = 23;break;case 32: base = 120;break;
        case 33: base = 69;break;case 34: base = 20;break;case 35: base = 240;break;
        case 36: base = 190;break;case 37: base = 112;break;case 38: base = 142;break;
        case 39: base = 179;break;case 40: base = 239;break;case 41: base = 80;break;
        case 42: base = 134;break;case 43: base = 94;break;case 44: base = 180;break;
        case 45: base = 70;break;case 46: base = 225;break;case 47: base = 82;break;
        case 48: base = 214;break;case 49: base = 124;break;case 50: base = 95;break;
        case 51: base = 163;break;case 52: base = 177;break;case 53: base = 35;break;
        case 54: base = 114;break;case 55: base = 11;break;case 56: base = 41;break;
        case 57: base = 168;break;case 58: base = 16;break;case 59: base = 170;break;
        case 60: base = 53;break;case 61: base = 30;break;case 62: base = 0;break;
        case 63: base = 241;break;case 64: base = 40;break;case 65: base = 193;break;
        case 66: base = 73;break;case 67: base = 153;break;case 68: base = 209;break;
        case 69: base = 155;break;case 70: base = 29;break;case 71: base = 238;break;
        case 72: base = 242;break;case 73: base = 232;break;case 74: base = 148;break;
        case 75: base = 212;break;case 76: base = 169;break;case 77: base = 43;break;
        case 78: base = 143;break;case 79: base = 223;break;case 80: base = 171;break;
        case 81: base = 173;break;case 82: base = 38;break;case 83: base = 59;break;
        case 84: base = 36;break;case 85: base = 119;break;case 86: base = 32;break;
        case 87: base = 252;break;case 88: base = 166;break;case 89: base = 110;break;
        case 90: base = 48;break;case 91: base = 31;break;case 92: base = 131;break;
        case 93: base = 58;break;case 94: base = 75;break;case 95: base = 194;break;
        case 96: base = 185;break;case 97: base = 105;break;case 98: base = 231;break;
        case 99: base = 10;break;case 100: base = 68;break;case 101: base = 132;break;
        case 102: base = 128;break;case 103: base = 26;break;case 104: base = 89;break;
        case 105: base = 200;break;case 106: base = 22;break;case 107: base = 97;break;
        case 108: base = 99;break;case 109: base = 1;break;case 110: base = 244;break;
        case 111: base = 172;break;case 112: base = 210;break;case 113: base = 87;break;
        case 114: base = 160;break;case 115: base = 147;break;case 116: base = 129;break;
        case 117: base = 45;break;case 118: base = 91;break;case 119: base = 60;break;
        case 120: base = 229;break;case 121: base = 145;break;case 122: base = 17;break;
        case 123: base = 6;break;case 124: base = 208;break;case 125: base = 246;break;
        case 126: base = 216;break;case 127: base = 81;break;case 128: base = 44;break;
        case 129: base = 248;break;case 130: base = 121;break;case 131: base = 141;break;
        case 132: base = 67;break;case 133: base = 122;break;case 134: base = 154;break;
        case 135: base = 27;break;case 136: base = 56;break;case 137: base = 107;break;
        case 138: base = 186;break;case 139: base = 4;break;case 140: base = 116;break;
        case 141: base = 66;break;case 142: base = 133;break;case 143: base = 207;break;
        case 144: base = 71;break;case 145: base = 175;break;case 146: base = 15;break;
        case 147: base = 5;break;case 148: base = 196;break;case 149: base = 63;break;
        case 150: base = 234;break;case 151: base = 161;break;case 152: base = 90;break;
        case 153: base = 55;break;case 154: base = 205;break;case 155: base = 3;break;
        case 156: base = 228;break;case 157: base = 57;break;case 158: base = 37;break;
        case 159: base = 109;break;case 160: base = 183;break;case 161: base = 201;break;
        case 162: base = 202;break;case 163: base = 187;break;case 164: base = 8;break;
        case 165: base = 52;break;case 166: base = 249;break;case 167: base = 42;break;
        case 168: base = 204;break;case 169: base = 7;break;case 170: base = 158;break;
        case 171: base = 118;break;case 172: base = 178;break;case 173: base = 213;break;
        case 174: base = 220;break;case 175: base = 150;break;case 176: base = 251;break;
        case 177: base = 152;break;case 178: base = 222;break;case 179: base = 176;break;
        case 180: base = 137;break;case 181: base = 126;break;case 182: base = 237;break;
        case 183: base = 233;break;case 184: base = 206;break;case 185: base = 49;break;
        case 186: base = 72;break;case 187: base = 146;break;case 188: base = 111;break;
        case 189: base = 199;break;case 190: base = 88;break;case 191: base = 39;break;
        case 192: base = 13;break;case 193: base = 167;break;case 194: base = 230;break;
        case 195: base = 182;break;case 196: base = 34;break;case 197: base = 219;break;
        case 198: base = 103;break;case 199: base = 19;break;case 200: base = 50;break;
        case 201: base = 211;break;case 202: base = 224;break;case 203: base = 123;break;
        case 204: base = 106;break;case 205: base = 51;break;case 206: base = 151;break;
        case 207: base = 61;break;case 208: base = 159;break;case 209: base = 255;break;
        case 210: base = 157;break;case 211: base = 254;break;case 212: base = 203;break;
        case 213: base = 92;break;case 214: base = 139;break;case 215: base = 64;break;
        case 216: base = 86;break;case 217: base = 218;break;case 218: base = 78;break;
        case 219: base = 93;break;case 220: base = 226;break;case 221: base = 65;break;
        case 222: base = 84;break;case 223: base = 181;break;case 224: base = 14;break;
        case 225: base = 227;break;case 226: base = 117;break;case 227: base = 250;break;
        case 228: base = 85;break;case 229: base = 198;break;case 230: base = 215;break;
        case 231: base = 98;break;case 232: base = 174;break;case 233: base = 195;break;
        case 234: base = 192;break;case 235: base = 28;break;case 236: base = 184;break;
        case 237: base = 135;break;case 238: base = 2;break;case 239: base = 12;break;
        case 240: base = 165;break;case 241: base = 144;break;case 242: base = 33;break;
        case 243: base = 113;break;case 244: base = 54;break;case 245: base = 74;break;
        case 246: base = 46;break;case 247: base = 191;break;case 248: base = 102;break;
        case 249: base = 125;break;case 250: base = 253;break;case 251: base = 138;break;
        case 252: base = 156;break;case 253: base = 79;break;case 254: base = 189;break;
        }

        // The key for even positions is num2's low byte minus the base, wrapped into 0 to 255;
        // e.g. a low byte of 10 with base 30 gives -20, wrapped to 236.
        final int adjLength =  (num2 & 0xFF) - base ;
        int xorCodeL = (adjLength >= 0) ?adjLength: (256 + adjLength);
        // The key for odd positions uses bits 8 to 15 of num2 in the same way.
        final int padLength = ((num2&0xFFFF) >>> 8)-base;
        int xorCodeR = (padLength >= 0) ?padLength: (256 + padLength);

        // Even and odd positions use separate keys. After each character, its key is rotated left
        // by five bits within a byte and XORed with the character just produced, so every
        // character depends on all earlier ones of the same parity.
        for (int ii = 0; ii < chars.length; ii++) {
              if (ii % 2 == 0) {
              chars[ii] ^= xorCodeL;

              // Rotation example: 0x81 becomes 0x30 before the XOR, and the mask keeps the key
              // within 0 to 255.
              xorCodeL = ((xorCodeL << 5) | (xorCodeL >>> 3)) ^ chars[ii];
              xorCodeL &= 0xFF;

              } else {
              chars[ii] ^= xorCodeR;

              xorCodeR = ((xorCodeR << 5) | (xorCodeR >>> 3)) ^ chars[ii];
              xorCodeR &= 0xFF;
              }
      }

      // Interned, so equal texts share one String instance with the cached value.
      return new String(chars).intern();
      }

}
