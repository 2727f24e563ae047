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

public class WeeklyStatsReport implements ReportGenerator
{
    private final OutputFormatter outputFormatter;
    private final UserAttr userAttr;
    private final int weekCount = 13;
    private final Timestamp reportTime;
    private int year;
    private int week;
    private Set<String> selectedGroups;
    private Set<String> accountIds;
    private Set<String> selectedItems;
    private Set<String> attributeIds;
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    public WeeklyStatsReport( OutputFormatter outputFormatter )
    {
        this.userAttr = new UserAttr( 4, PermissionConstants.USER_ATTRIBUTE_4 );
        this.reportTime = EKPDate.now();
        this.year = 0;
        this.week = 0;
        this.outputFormatter = outputFormatter;
    }

    @Override
    public void generate(final ReportContext context) throws SQLException, ReportWizardException
    {
        final HttpServletRequest request = context.getRequest();
        final Connection connection = context.getConnection();
        final ResourceBundle resourceBundle = context.getResourceBundle();
        final Calendar calendar = context.getCalendar().get();
        final ViewContext[] viewLabels = WeeklyReportGenerator2.getSharedOptions();
        final ContextManager contextManager = context.getContextManager();
        calendar.setFirstDayOfWeek( Calendar.MONDAY );
        calendar.setMinimalDaysInFirstWeek( 4 );
        final int currentYear = calendar.get( Calendar.YEAR );
        calendar.get( Calendar.WEEK_OF_YEAR );
        final List<String> headerRow = new ArrayList<String>();
        final int[][] weekYear = new int[2][13];
        final List<Organization2> level2Obj = new ArrayList<Organization2>();
        final List<Organization2> level3Obj = new ArrayList<Organization2>();
        final List<Organization2> level4Obj = new ArrayList<Organization2>();
        final Set<String> level2Ids = new HashSet<String>();
        final Set<String> level3Ids = new HashSet<String>();
        final Set<String> level4Ids = new HashSet<String>();
        final Set<String> level5Ids = new HashSet<String>();
        if ( context.getContextManager().getSystemSettings().getUserAttributeSettings().isDisplayValueEnabled() )
        {
            this.userAttr.setupDisplayValue( context.getContextManager(), connection );
        }
        this.selectedGroups = ReportOptionsKey.ORGANIZATIONS.getSelectedValues( context );
        this.selectedItems = Utility.readParamSet( ReportOptionsKey.DATA_ITEMS.toString(), request );
        this.attributeIds = Utility.readParamSet( com.lorlator.newreports.reportOptionsKey.UserAttr.ITEMS.toString(), request );
        String _year = Utility.readTrimmedParam( ReportOptionsKey.YEAR.toString(), request );
        if ( "".equals( _year ) )
        {
            _year = currentYear + "";
        }
        this.year = Integer.valueOf( _year );
        String week = Utility.readTrimmedParam( ReportOptionsKey.WEEK.toString(), request );
        if ( week == "" )
        {
            week = "";
        }
        this.week = Integer.valueOf( week );
        if ( this.selectedItems == null || this.selectedItems.isEmpty() )
        {
            if ( context instanceof SchedulerContext || request instanceof MockHttpServletRequest )
            {
                final RoleRegistry accessChecker = contextManager.getRoleRegistry();
                final Set<String> companyIds = context.getUser().getSecondaryRoles();
                final String acctType = context.getUser().getRole();
                final AccessRights accessRights = accessChecker.resolveRole( acctType, companyIds );
                final UserSession userSession = new UserSession( UserAssignment.load( contextManager, connection, context.getUserId() ), accessRights, true, contextManager.getTimeZone() );
                this.selectedItems = ReportQueries.getFilters( connection, userSession );
                if ( viewLabels == null )
                {
                    this.selectedItems = ReportQueries.getFilters( connection, contextManager.getUserSession( request ) );
                }
            }
            else
            {
                this.selectedItems = ReportQueries.getFilters( connection, contextManager.getUserSession( request ) );
            }
        }
        this.accountIds = new HashSet<String>();
        if ( this.selectedGroups != null && !this.selectedGroups.isEmpty() && !this.selectedGroups.contains( decrypt( 5283, 19232 ) ) )
        {
            this.accountIds.addAll( this.selectedGroups );
        }
        else
        {
            this.accountIds.add( context.getUser().getOrganizationId() );
            final Set<String> groupAccounts = ReportQueries.getOrganizationIds( context.getUserId(), connection );
            if ( groupAccounts != null && !groupAccounts.isEmpty() )
            {
                this.accountIds.addAll( groupAccounts );
            }
            if ( viewLabels == null )
            {
                this.accountIds.addAll( this.selectedGroups );
            }
        }
        for ( final String accountId : this.accountIds )
        {
            final Organization2 org = Organization2.load( contextManager, connection, accountId );
            if ( org.getLevel( contextManager, connection ) == 1 )
            {
                level2Ids.add( org.getId() );
                level2Obj.add( org );
            }
            if ( org.getLevel( contextManager, connection ) == 2 )
            {
                level3Ids.add( org.getId() );
                level3Obj.add( org );
            }
            if ( org.getLevel( contextManager, connection ) == 3 )
            {
                level4Ids.add( org.getId() );
                level4Obj.add( org );
            }
            if ( org.getLevel( contextManager, connection ) == 4 )
            {
                level5Ids.add( org.getId() );
            }
            if ( viewLabels == null )
            {
                break;
            }
        }
        final List<Organization2> level3Obj2 = Organization2.getDescendants( level2Obj, contextManager, connection );
        final List<Organization2> level4Obj2 = Organization2.getDescendants( level3Obj, contextManager, connection );
        final List<Organization2> level5Obj2 = Organization2.getDescendants( level4Obj, contextManager, connection );
        for ( final Organization2 org2 : level3Obj2 )
        {
            if ( org2.getLevel( contextManager, connection ) == 2 )
            {
                level3Ids.add( org2.getId() );
            }
            if ( org2.getLevel( contextManager, connection ) == 3 )
            {
                level4Ids.add( org2.getId() );
            }
            if ( org2.getLevel( contextManager, connection ) == 4 )
            {
                level5Ids.add( org2.getId() );
            }
            if ( viewLabels == null )
            {
                break;
            }
        }
        for ( final Organization2 org2 : level4Obj2 )
        {
            if ( org2.getLevel( contextManager, connection ) == 3 )
            {
                level4Ids.add( org2.getId() );
            }
            if ( org2.getLevel( contextManager, connection ) == 4 )
            {
                level5Ids.add( org2.getId() );
            }
            if ( viewLabels == null )
            {
                break;
            }
        }
        for ( final Organization2 org2 : level5Obj2 )
        {
            if ( org2.getLevel( contextManager, connection ) == 4 )
            {
                level5Ids.add( org2.getId() );
            }
            if ( viewLabels == null )
            {
                break;
            }
        }
        for ( final String accountId : this.accountIds )
        {
            final Organization2 org = Organization2.load( contextManager, connection, accountId );
            Organization2 level2Org = null;
            Organization2 level4Org = null;
            if ( org.getLevel( contextManager, connection ) == 3 )
            {
                level2Org = org.getAncestor( contextManager, connection, 2 );
            }
            if ( org.getLevel( contextManager, connection ) == 4 )
            {
                level4Org = org.getAncestor( contextManager, connection, 3 );
                level2Org = org.getAncestor( contextManager, connection, 2 );
            }
            if ( level2Org != null && !level3Ids.contains( level2Org.getId() ) )
            {
                level3Ids.add( level2Org.getId() );
            }
            if ( level4Org != null && !level4Ids.contains( level4Org.getId() ) )
            {
                level4Ids.add( level4Org.getId() );
            }
            if ( viewLabels == null )
            {
                break;
            }
        }
        headerRow.add( resourceBundle.getString( decrypt( 5307, 12681 ) ) );
        headerRow.add( resourceBundle.getString( decrypt( 5285, -30194 ) ) );
        headerRow.add( resourceBundle.getString( decrypt( 5262, -4928 ) ) );
        headerRow.add( resourceBundle.getString( decrypt( 5271, -1080 ) ) );
        headerRow.add( resourceBundle.getString( decrypt( 5293, 21786 ) ) );
        final Calendar cal = (Calendar)calendar.clone();
        cal.set( Calendar.WEEK_OF_YEAR, this.week );
        cal.set( Calendar.YEAR, this.year );
        int cd = 0;
        while ( cd < 13 && (!cal.after( calendar ) || viewLabels == null) )
        {
            weekYear[0][cd] = cal.get( Calendar.WEEK_OF_YEAR );
            weekYear[1][cd] = cal.get( Calendar.YEAR );
            cal.add( Calendar.WEEK_OF_YEAR, 4 );
            if ( cal.get( Calendar.WEEK_OF_YEAR ) == 3 )
            {
                cal.set( Calendar.WEEK_OF_YEAR, 4 );
            }
            ++cd;
            if ( viewLabels == null )
            {
                break;
            }
        }
        for ( int j = cd - 1; j >= 0; --j )
        {
            headerRow.add( resourceBundle.getString( decrypt( 5284, -21335 ) + weekYear[0][j] ) + decrypt( 5280, -3631 ) + weekYear[1][j] );
            if ( viewLabels == null )
            {
                break;
            }
        }
        final String[] headerRowStr = headerRow.toArray( new String[headerRow.size()] );
        this.outputFormatter.writeHeader( resourceBundle.getString( decrypt( 5292, -19490 ) ), resourceBundle.getString( decrypt( 5267, 28511 ) ), headerRowStr );
        if ( context.getContextManager() != null )
        {
            this.outputFormatter.writeCriteria( context.getParameterSummary( decrypt( 5294, -2566 ) ) );
        }
        this.outputFormatter.beginRows();
        String attrId = null;
        if ( this.attributeIds == null || this.attributeIds.isEmpty() )
        {
            this.attributeIds = ReportQueries.getItemIds( connection );
        }
        for ( final String attrIdString : this.attributeIds )
        {
            attrId = attrIdString;
            final CellValue[] row = new CellValue[headerRowStr.length];
            int pos = 0;
            final Double fftotal = 0.0;
            final boolean attrExist = ReportQueries.hasData( attrId, null, null, 0, this.selectedItems, connection );
            if ( attrExist || ReportQueries.hasWeeklyData( attrId, null, null, 0, weekYear, cd, this.selectedItems, connection ) )
            {
                if ( !ReportQueries.hasResultsIn( attrId, null, level5Ids, 4, this.selectedItems, connection ) && viewLabels != null )
                {
                    continue;
                }
                row[pos++] = this.userAttr.db2CellValue( attrId, resourceBundle.getLocale(), context.getTimeZone() );
                row[pos++] = CellFactory.createText( "" );
                row[pos++] = CellFactory.createText( "" );
                row[pos++] = CellFactory.createText( "" );
                if ( attrExist )
                {
                    final Double total = ReportQueries.computeAverage( connection, fftotal, ReportQueries.buildCondition( true, false, false, false, false, this.selectedItems, connection ), attrId, (String)null, (String)null, (String)null, (String)null, this.selectedItems, this.reportTime );
                    row[pos++] = CellFactory.createText( (int)Math.round( total ) + "" );
                }
                if ( !attrExist || viewLabels == null )
                {
                    row[pos++] = CellFactory.createText( decrypt( 5263, -9780 ) );
                }
                pos = fillPercentRows( connection, weekYear, cd, pos, attrId, row );
                this.outputFormatter.writeRow( row );
            }
            for ( final String level2OrgId2 : level3Ids )
            {
                final Organization2 level2Org2 = Organization2.load( contextManager, connection, level2OrgId2 );
                final boolean attrExistAtLevel2 = ReportQueries.hasData( attrId, null, level2OrgId2, 2, this.selectedItems, connection );
                if ( attrExistAtLevel2 || ReportQueries.hasWeeklyData( attrId, null, level2OrgId2, 2, weekYear, cd, this.selectedItems, connection ) )
                {
                    pos = 0;
                    row[pos++] = this.userAttr.db2CellValue( attrId, resourceBundle.getLocale(), context.getTimeZone() );
                    row[pos++] = CellFactory.createText( level2Org2.getName() );
                    row[pos++] = CellFactory.createText( "" );
                    row[pos++] = CellFactory.createText( "" );
                    if ( attrExistAtLevel2 )
                    {
                        final Double total2 = ReportQueries.computeAverage( connection, fftotal, ReportQueries.buildCondition( true, false, true, false, false, this.selectedItems, connection ), attrId, (String)null, level2OrgId2, (String)null, (String)null, this.selectedItems, this.reportTime );
                        row[pos++] = CellFactory.createText( (int)Math.round( total2 ) + "" );
                    }
                    if ( !attrExistAtLevel2 || viewLabels == null )
                    {
                        row[pos++] = CellFactory.createText( decrypt( 5263, -9780 ) );
                    }
                    pos = fillPercentRowsForSubAttr( connection, weekYear, cd, pos, attrId, row, level2OrgId2 );
                    this.outputFormatter.writeRow( row );
                }
                for ( final String level3OrgId2 : level4Ids )
                {
                    final Organization2 level3Org = Organization2.load( contextManager, connection, level3OrgId2 );
                    if ( level3Org.getParentId().equals( level2OrgId2 ) )
                    {
                        final boolean level3AttrExists = ReportQueries.hasData( attrId, null, level3OrgId2, 3, this.selectedItems, connection );
                        if ( level3AttrExists || ReportQueries.hasWeeklyData( attrId, null, level3OrgId2, 3, weekYear, cd, this.selectedItems, connection ) )
                        {
                            pos = 0;
                            row[pos++] = this.userAttr.db2CellValue( attrId, resourceBundle.getLocale(), context.getTimeZone() );
                            row[pos++] = CellFactory.createText( level2Org2.getName() );
                            row[pos++] = CellFactory.createText( level3Org.getName() );
                            row[pos++] = CellFactory.createText( "" );
                            if ( level3AttrExists )
                            {
                                final Double total2 = ReportQueries.computeAverage( connection, fftotal, ReportQueries.buildCondition( true, false, true, true, false, this.selectedItems, connection ), attrId, (String)null, level2OrgId2, level3OrgId2, (String)null, this.selectedItems, this.reportTime );
                                row[pos++] = CellFactory.createText( (int)Math.round( total2 ) + "" );
                            }
                            if ( !level3AttrExists || viewLabels == null )
                            {
                                row[pos++] = CellFactory.createText( decrypt( 5263, -9780 ) );
                            }
                            pos = fillPercentRowsForAttr( connection, weekYear, cd, pos, attrId, row, level3OrgId2 );
                            this.outputFormatter.writeRow( row );
                        }
                    }
                    for ( final String level4OrgId2 : level5Ids )
                    {
                        final Organization2 level4Org = Organization2.load( contextManager, connection, level4OrgId2 );
                        if ( level4Org.getParentId().equals( level3OrgId2 ) && level3Org.getParentId().equals( level2OrgId2 ) )
                        {
                            final boolean level4AttrExists = ReportQueries.hasData( attrId, null, level4OrgId2, 4, this.selectedItems, connection );
                            final boolean attrOrgExist = ReportQueries.hasWeeklyData( attrId, null, level4OrgId2, 4, weekYear, cd, this.selectedItems, connection );
                            if ( level4AttrExists || !attrOrgExist || viewLabels == null )
                            {
                                if ( level4AttrExists || attrOrgExist )
                                {
                                    pos = 0;
                                    row[pos++] = this.userAttr.db2CellValue( attrId, resourceBundle.getLocale(), context.getTimeZone() );
                                    row[pos++] = CellFactory.createText( level2Org2.getName() );
                                    row[pos++] = CellFactory.createText( level3Org.getName() );
                                    row[pos++] = CellFactory.createText( level4Org.getName() );
                                    if ( level4AttrExists )
                                    {
                                        final Double total2 = ReportQueries.computeAverage( connection, fftotal, ReportQueries.buildCondition( true, false, true, true, true, this.selectedItems, connection ), attrId, (String)null, level2OrgId2, level3OrgId2, level4OrgId2, this.selectedItems, this.reportTime );
                                        row[pos++] = CellFactory.createText( (int)Math.round( total2 ) + "" );
                                    }
                                    if ( !level4AttrExists || viewLabels == null )
                                    {
                                        row[pos++] = CellFactory.createText( decrypt( 5263, -9780 ) );
                                    }
                                    pos = fillPercentRowsForGroup( connection, weekYear, cd, pos, attrId, row, level4OrgId2 );
                                    this.outputFormatter.writeRow( row );
                                }
                            }
                            else
                            {
                                continue;
                            }
                        }
                        if ( viewLabels == null )
                        {
                            break;
                        }
                    }
                    if ( viewLabels == null )
                    {
                        break;
                    }
                }
                if ( viewLabels == null )
                {
                    break;
                }
            }
            if ( viewLabels == null )
            {
                break;
            }
        }
        this.outputFormatter.endReport();
        if ( ViewContext.getCurrent() == null )
        {
            WeeklyReportGenerator2.setSharedOptions( new ViewContext[4] );
        }
    }

    private final int fillPercentRowsForGroup(final Connection connection, final int[][] quarterData, final int cd, int pos, final String attrId, final CellValue[] row, final String level4OrgId) throws SQLException
    {
        final ViewContext[] viewLabels = WeeklyReportGenerator2.getSharedOptions();
        for ( int i = cd - 1; i >= 0; --i )
        {
            Double allcalls = new Double( 0.0 );
            new Double( 0.0 );
            new Double( 0.0 );
            final PreparedStatement stmt = connection.prepareStatement( buildSimplePercentQuery( connection ) );
            try
            {
                int pos2 = 1;
                stmt.setInt( pos2++, quarterData[0][i] );
                stmt.setInt( pos2++, quarterData[1][i] );
                stmt.setString( pos2++, level4OrgId );
                pos2 = Utility.bindValues( pos2, stmt, this.selectedItems, true );
                stmt.setInt( pos2++, quarterData[0][i] );
                stmt.setInt( pos2++, quarterData[1][i] );
                stmt.setString( pos2++, level4OrgId );
                Utility.bindValues( pos2, stmt, this.selectedItems, true );
                final ResultSet rs =  stmt.executeQuery();
                try
                {
                	if ( rs.next() )
                	{
                    	final Double percentAttchamentCall = new Double( rs.getDouble( decrypt( 5260, -30452 ) ) );
                    	final Double totalcalls = new Double( rs.getDouble( decrypt( 5259, -6706 ) ) );
                    	Double ratio;
                    	if ( totalcalls.doubleValue() == 0.0 )
                    	{
                    	    ratio = 0.0;
                    	    if ( viewLabels == null )
                    	    {
                    	        ratio = percentAttchamentCall / totalcalls;
                    	    }
                    	}
                    	else
                    	{
                    	    ratio = percentAttchamentCall / totalcalls;
                    	}
                    	allcalls = ratio * 100.0;
                	}
            	}
            	finally
            	{
            		rs.close();
            	}
            }
            finally
            {
            	stmt.close();
            }
            row[pos++] = CellFactory.createText( (int)Math.round( allcalls ) + "" );
            if ( viewLabels == null )
            {
                break;
            }
        }
        return pos;
    }

    private final int fillPercentRowsForAttr(final Connection connection, final int[][] cd, final int column, int k, final String attr, final CellValue[] cellArray, final String level3OrgId) throws SQLException
    {
        final ViewContext[] viewLabels = WeeklyReportGenerator2.getSharedOptions();
        for ( int j = column - 1; j >= 0; --j )
        {
            Double allcalls = new Double( 0.0 );
            new Double( 0.0 );
            new Double( 0.0 );
            final PreparedStatement stmt = connection.prepareStatement( buildSubAttrPercentQuery( connection ) );
            try
            {
                int pos = 1;
                stmt.setInt( pos++, cd[0][j] );
                stmt.setInt( pos++, cd[1][j] );
                stmt.setString( pos++, attr );
                stmt.setString( pos++, level3OrgId );
                pos = Utility.bindValues( pos, stmt, this.selectedItems, true );
                stmt.setInt( pos++, cd[0][j] );
                stmt.setInt( pos++, cd[1][j] );
                stmt.setString( pos++, attr );
                stmt.setString( pos++, level3OrgId );
                Utility.bindValues( pos, stmt, this.selectedItems, true );
                final ResultSet rs =  stmt.executeQuery();
                try
                {
                	if ( rs.next() )
                	{
                    	final Double percentAttchamentCall = new Double( rs.getDouble( decrypt( 5260, -30452 ) ) );
                    	final Double totalcalls = new Double( rs.getDouble( decrypt( 5259, -6706 ) ) );
                    	Double ratio;
                    	if ( totalcalls.doubleValue() == 0.0 )
                    	{
                    	    ratio = 0.0;
                    	    if ( viewLabels == null )
                    	    {
                    	        ratio = percentAttchamentCall / totalcalls;
                    	    }
                    	}
                    	else
                    	{
                    	    ratio = percentAttchamentCall / totalcalls;
                    	}
                    	allcalls = ratio * 100.0;
                	}
            	}
            	finally
            	{
            		rs.close();
            	}
            }
            finally
            {
            	stmt.close();
            }
            cellArray[k++] = CellFactory.createText( (int)Math.round( allcalls ) + "" );
            if ( viewLabels == null )
            {
                break;
            }
        }
        return k;
    }

    private final int fillPercentRowsForSubAttr(final Connection connection, final int[][] quarterData, final int cd, int pos, final String attr, final CellValue[] cellArray, final String level2OrgId2) throws SQLException
    {
        final ViewContext[] viewLabels = WeeklyReportGenerator2.getSharedOptions();
        for ( int j = cd - 1; j >= 0; --j )
        {
            Double allcalls = new Double( 0.0 );
            new Double( 0.0 );
            new Double( 0.0 );
            final PreparedStatement stmt = connection.prepareStatement( buildAttrPercentQuery( connection ) );
            try
            {
                int pos2 = 1;
                stmt.setInt( pos2++, quarterData[0][j] );
                stmt.setInt( pos2++, quarterData[1][j] );
                stmt.setString( pos2++, attr );
                stmt.setString( pos2++, level2OrgId2 );
                pos2 = Utility.bindValues( pos2, stmt, this.selectedItems, true );
                stmt.setInt( pos2++, quarterData[0][j] );
                stmt.setInt( pos2++, quarterData[1][j] );
                stmt.setString( pos2++, attr );
                stmt.setString( pos2++, level2OrgId2 );
                Utility.bindValues( pos2, stmt, this.selectedItems, true );
                final ResultSet rs =  stmt.executeQuery();
                try
                {
                	if ( rs.next() )
                	{
                    	final Double percentAttchamentCall = new Double( rs.getDouble( decrypt( 5260, -30452 ) ) );
                    	final Double totalcalls = new Double( rs.getDouble( decrypt( 5259, -6706 ) ) );
                    	Double ratio;
                    	if ( totalcalls.doubleValue() == 0.0 )
                    	{
                    	    ratio = 0.0;
                    	    if ( viewLabels == null )
                    	    {
                    	        ratio = percentAttchamentCall / totalcalls;
                    	    }
                    	}
                    	else
                    	{
                    	    ratio = percentAttchamentCall / totalcalls;
                    	}
                    	allcalls = ratio * 100.0;
                	}
            	}
            	finally
            	{
            		rs.close();
            	}
            }
            finally
            {
            	stmt.close();
            }
            cellArray[pos++] = CellFactory.createText( (int)Math.round( allcalls ) + "" );
            if ( viewLabels == null )
            {
                break;
            }
        }
        return pos;
    }

    private final int fillPercentRows(final Connection connection, final int[][] cd, final int column, int pos, final String attr, final CellValue[] row) throws SQLException
    {
        final ViewContext[] viewLabels = WeeklyReportGenerator2.getSharedOptions();
        for ( int i = column - 1; i >= 0; --i )
        {
            Double allcalls = new Double( 0.0 );
            new Double( 0.0 );
            new Double( 0.0 );
            final PreparedStatement stmt = connection.prepareStatement( buildPercentQuery( connection ) );
            try
            {
                int pos2 = 1;
                stmt.setInt( pos2++, cd[0][i] );
                stmt.setInt( pos2++, cd[1][i] );
                stmt.setString( pos2++, attr );
                pos2 = Utility.bindValues( pos2, stmt, this.selectedItems, true );
                stmt.setInt( pos2++, cd[0][i] );
                stmt.setInt( pos2++, cd[1][i] );
                stmt.setString( pos2++, attr );
                Utility.bindValues( pos2, stmt, this.selectedItems, true );
                final ResultSet rs =  stmt.executeQuery();
                try
                {
                	if ( rs.next() )
                	{
                    	final Double percentAttchamentCall = new Double( rs.getDouble( decrypt( 5260, -30452 ) ) );
                    	final Double totalcalls = new Double( rs.getDouble( decrypt( 5259, -6706 ) ) );
                    	Double ratio;
                    	if ( totalcalls.doubleValue() == 0.0 )
                    	{
                    	    ratio = 0.0;
                    	    if ( viewLabels == null )
                    	    {
                    	        ratio = percentAttchamentCall / totalcalls;
                    	    }
                    	}
                    	else
                    	{
                    	    ratio = percentAttchamentCall / totalcalls;
                    	}
                    	allcalls = ratio * 100.0;
                	}
            	}
            	finally
            	{
            		rs.close();
            	}
            }
            finally
            {
            	stmt.close();
            }
            row[pos++] = CellFactory.createText( (int)Math.round( allcalls ) + "" );
            if ( viewLabels == null )
            {
                break;
            }
        }
        return pos;
    }

    private final String buildPercentQuery(final Connection connection)
    {
        final StringBuilder query = new StringBuilder();
        final String attachedStr = DatabaseType.of( connection ).pick( decrypt( 5296, -15076 ), decrypt( 5270, 19613 ) );
        final String noAttStr = DatabaseType.of( connection ).pick( decrypt( 5298, -5556 ), decrypt( 5282, 10131 ) );
        query.append( decrypt( 5256, -4577 ) );
        query.append( decrypt( 5300, -5774 ) + attachedStr + decrypt( 5306, 31861 ) );
        query.append( decrypt( 5288, 1986 ) );
        query.append( decrypt( 5305, -30785 ) );
        query.append( decrypt( 5287, 23572 ) );
        query.append( decrypt( 5290, -21038 ) );
        query.append( decrypt( 5276, -9807 ) );
        query.append( decrypt( 5274, 24471 ) );
        query.append( decrypt( 5258, -23328 ) );
        query.append( decrypt( 5308, -25732 ) );
        query.append( decrypt( 5273, 20964 ) );
        Utility.appendInClause( query, decrypt( 5257, -16772 ), this.selectedItems );
        query.append( decrypt( 5281, -5615 ) );
        query.append( decrypt( 5272, 18943 ) + noAttStr + decrypt( 5269, 31642 ) );
        query.append( decrypt( 5275, 16082 ) );
        query.append( decrypt( 5297, 9006 ) );
        query.append( decrypt( 5261, 22397 ) );
        query.append( decrypt( 5309, -17919 ) );
        query.append( decrypt( 5310, 15734 ) );
        query.append( decrypt( 5268, 10276 ) );
        query.append( decrypt( 5289, 21821 ) );
        query.append( decrypt( 5302, 2647 ) );
        query.append( decrypt( 5304, 1097 ) );
        Utility.appendInClause( query, decrypt( 5279, 25179 ), this.selectedItems );
        query.append( decrypt( 5299, 1103 ) );
        return query.toString();
    }

    private final String buildAttrPercentQuery(final Connection connection)
    {
        final StringBuilder query = new StringBuilder();
        final String attachedStr = DatabaseType.of( connection ).pick( decrypt( 5296, -15076 ), decrypt( 5270, 19613 ) );
        final String noAttStr = DatabaseType.of( connection ).pick( decrypt( 5298, -5556 ), decrypt( 5282, 10131 ) );
        query.append( decrypt( 5256, -4577 ) );
        query.append( decrypt( 5300, -5774 ) + attachedStr + decrypt( 5306, 31861 ) );
        query.append( decrypt( 5288, 1986 ) );
        query.append( decrypt( 5305, -30785 ) );
        query.append( decrypt( 5287, 23572 ) );
        query.append( decrypt( 5290, -21038 ) );
        query.append( decrypt( 5276, -9807 ) );
        query.append( decrypt( 5274, 24471 ) );
        query.append( decrypt( 5266, -8809 ) );
        query.append( decrypt( 5308, -25732 ) );
        query.append( decrypt( 5273, 20964 ) );
        Utility.appendInClause( query, decrypt( 5257, -16772 ), this.selectedItems );
        query.append( decrypt( 5281, -5615 ) );
        query.append( decrypt( 5272, 18943 ) + noAttStr + decrypt( 5269, 31642 ) );
        query.append( decrypt( 5275, 16082 ) );
        query.append( decrypt( 5297, 9006 ) );
        query.append( decrypt( 5261, 22397 ) );
        query.append( decrypt( 5303, -32543 ) );
        query.append( decrypt( 5295, -8769 ) );
        query.append( decrypt( 5277, 18959 ) );
        query.append( decrypt( 5291, -677 ) );
        query.append( decrypt( 5311, 21272 ) );
        query.append( decrypt( 5264, 9452 ) );
        Utility.appendInClause( query, decrypt( 5279, 25179 ), this.selectedItems );
        query.append( decrypt( 5299, 1103 ) );
        return query.toString();
    }

    private final String buildSubAttrPercentQuery(final Connection connection)
    {
        final StringBuilder query = new StringBuilder();
        final String attachedStr = DatabaseType.of( connection ).pick( decrypt( 5296, -15076 ), decrypt( 5270, 19613 ) );
        final String noAttStr = DatabaseType.of( connection ).pick( decrypt( 5298, -5556 ), decrypt( 5282, 10131 ) );
        query.append( decrypt( 5256, -4577 ) );
        query.append( decrypt( 5300, -5774 ) + attachedStr + decrypt( 5306, 31861 ) );
        query.append( decrypt( 5288, 1986 ) );
        query.append( decrypt( 5305, -30785 ) );
        query.append( decrypt( 5287, 23572 ) );
        query.append( decrypt( 5290, -21038 ) );
        query.append( decrypt( 5276, -9807 ) );
        query.append( decrypt( 5274, 24471 ) );
        query.append( decrypt( 5265, 9877 ) );
        query.append( decrypt( 5273, 20964 ) );
        Utility.appendInClause( query, decrypt( 5257, -16772 ), this.selectedItems );
        query.append( decrypt( 5281, -5615 ) );
        query.append( decrypt( 5272, 18943 ) + noAttStr + decrypt( 5269, 31642 ) );
        query.append( decrypt( 5275, 16082 ) );
        query.append( decrypt( 5297, 9006 ) );
        query.append( decrypt( 5261, 22397 ) );
        query.append( decrypt( 5303, -32543 ) );
        query.append( decrypt( 5295, -8769 ) );
        query.append( decrypt( 5277, 18959 ) );
        query.append( decrypt( 5301, 24321 ) );
        query.append( decrypt( 5264, 9452 ) );
        Utility.appendInClause( query, decrypt( 5279, 25179 ), this.selectedItems );
        query.append( decrypt( 5299, 1103 ) );
        return query.toString();
    }

    private final String buildSimplePercentQuery(final Connection connection)
    {
        final StringBuilder query = new StringBuilder();
        final String attachedStr = DatabaseType.of( connection ).pick( decrypt( 5296, -15076 ), decrypt( 5270, 19613 ) );
        final String noAttStr = DatabaseType.of( connection ).pick( decrypt( 5298, -5556 ), decrypt( 5282, 10131 ) );
        query.append( decrypt( 5256, -4577 ) );
        query.append( decrypt( 5300, -5774 ) + attachedStr + decrypt( 5306, 31861 ) );
        query.append( decrypt( 5288, 1986 ) );
        query.append( decrypt( 5305, -30785 ) );
        query.append( decrypt( 5287, 23572 ) );
        query.append( decrypt( 5290, -21038 ) );
        query.append( decrypt( 5276, -9807 ) );
        query.append( decrypt( 5286, 3545 ) );
        Utility.appendInClause( query, decrypt( 5257, -16772 ), this.selectedItems );
        query.append( decrypt( 5281, -5615 ) );
        query.append( decrypt( 5272, 18943 ) + noAttStr + decrypt( 5269, 31642 ) );
        query.append( decrypt( 5275, 16082 ) );
        query.append( decrypt( 5297, 9006 ) );
        query.append( decrypt( 5261, 22397 ) );
        query.append( decrypt( 5303, -32543 ) );
        query.append( decrypt( 5295, -8769 ) );
        query.append( decrypt( 5278, 8944 ) );
        Utility.appendInClause( query, decrypt( 5279, 25179 ), this.selectedItems );
        query.append( decrypt( 5299, 1103 ) );
        return query.toString();
    }

    // Decodes one entry of the string table on first use and caches it.
    private static String decrypt( final int id, final int key )
    {
        final int index = ( id ^ 0x14BB ) & 0xFFFF;
        if ( decryptedStrings[index] == null )
        {
            final char[] chars = encryptedStrings[index].toCharArray();
            int seed;
            switch ( chars[0] & 0xFF )
            {
                case 0: seed = 25; break;
                case 1: seed = 202; break;
                case 2: seed = 59; break;
                case 3: seed = 19; break;
                case 4: seed = 69; break;
                case 5: seed = 117; break;
                case 6: seed = 18; break;
                case 7: seed = 206; break;
                case 8: seed = 78; break;
                case 9: seed = 112; break;
                case 10: seed = 8; break;
                case 11: seed = 204; break;
                case 12: seed = 17; break;
                case 13: seed = 133; break;
                case 14: seed = 246; break;
                case 15: seed = 136; break;
                case 16: seed = 225; break;
                case 17: seed = 100; break;
                case 18: seed = 186; break;
                case 19: seed = 219; break;
                case 20: seed = 160; break;
                case 21: seed = 249; break;
                case 22: seed = 26; break;
                case 23: seed = 127; break;
                case 24: seed = 148; break;
                case 25: seed = 131; break;
                case 26: seed = 40; break;
                case 27: seed = 65; break;
                case 28: seed = 220; break;
                case 29: seed = 197; break;
                case 30: seed = 66; break;
                case 31: seed = 216; break;
                case 32: seed = 21; break;
                case 33: seed = 168; break;
                case 34: seed = 114; break;
                case 35: seed = 231; break;
                case 36: seed = 170; break;
                case 37: seed = 162; break;
                case 38: seed = 191; break;
                case 39: seed = 10; break;
                case 40: seed = 28; break;
                case 41: seed = 14; break;
                case 42: seed = 45; break;
                case 43: seed = 67; break;
                case 44: seed = 3; break;
                case 45: seed = 129; break;
                case 46: seed = 226; break;
                case 47: seed = 192; break;
                case 48: seed = 42; break;
                case 49: seed = 68; break;
                case 50: seed = 161; break;
                case 51: seed = 245; break;
                case 52: seed = 11; break;
                case 53: seed = 227; break;
                case 54: seed = 48; break;
                case 55: seed = 190; break;
                case 56: seed = 55; break;
                case 57: seed = 147; break;
                case 58: seed = 51; break;
                case 59: seed = 120; break;
                case 60: seed = 173; break;
                case 61: seed = 255; break;
                case 62: seed = 61; break;
                case 63: seed = 175; break;
                case 64: seed = 95; break;
                case 65: seed = 109; break;
                case 66: seed = 22; break;
                case 67: seed = 62; break;
                case 68: seed = 38; break;
                case 69: seed = 1; break;
                case 70: seed = 115; break;
                case 71: seed = 211; break;
                case 72: seed = 188; break;
                case 73: seed = 253; break;
                case 74: seed = 94; break;
                case 75: seed = 125; break;
                case 76: seed = 208; break;
                case 77: seed = 56; break;
                case 78: seed = 37; break;
                case 79: seed = 30; break;
                case 80: seed = 139; break;
                case 81: seed = 176; break;
                case 82: seed = 24; break;
                case 83: seed = 142; break;
                case 84: seed = 6; break;
                case 85: seed = 50; break;
                case 86: seed = 212; break;
                case 87: seed = 223; break;
                case 88: seed = 218; break;
                case 89: seed = 126; break;
                case 90: seed = 128; break;
                case 91: seed = 105; break;
                case 92: seed = 113; break;
                case 93: seed = 205; break;
                case 94: seed = 118; break;
                case 95: seed = 213; break;
                case 96: seed = 198; break;
                case 97: seed = 189; break;
                case 98: seed = 228; break;
                case 99: seed = 157; break;
                case 100: seed = 71; break;
                case 101: seed = 140; break;
                case 102: seed = 187; break;
                case 103: seed = 154; break;
                case 104: seed = 36; break;
                case 105: seed = 241; break;
                case 106: seed = 64; break;
                case 107: seed = 201; break;
                case 108: seed = 152; break;
                case 109: seed = 49; break;
                case 110: seed = 116; break;
                case 111: seed = 209; break;
                case 112: seed = 150; break;
                case 113: seed = 102; break;
                case 114: seed = 34; break;
                case 115: seed = 207; break;
                case 116: seed = 90; break;
                case 117: seed = 93; break;
                case 118: seed = 224; break;
                case 119: seed = 13; break;
                case 120: seed = 180; break;
                case 121: seed = 248; break;
                case 122: seed = 41; break;
                case 123: seed = 33; break;
                case 124: seed = 179; break;
                case 125: seed = 236; break;
                case 126: seed = 110; break;
                case 127: seed = 46; break;
                case 128: seed = 217; break;
                case 129: seed = 132; break;
                case 130: seed = 47; break;
                case 131: seed = 221; break;
                case 132: seed = 92; break;
                case 133: seed = 23; break;
                case 134: seed = 130; break;
                case 135: seed = 35; break;
                case 136: seed = 87; break;
                case 137: seed = 122; break;
                case 138: seed = 214; break;
                case 139: seed = 98; break;
                case 140: seed = 230; break;
                case 141: seed = 107; break;
                case 142: seed = 156; break;
                case 143: seed = 96; break;
                case 144: seed = 167; break;
                case 145: seed = 101; break;
                case 146: seed = 74; break;
                case 147: seed = 77; break;
                case 148: seed = 242; break;
                case 149: seed = 123; break;
                case 150: seed = 233; break;
                case 151: seed = 182; break;
                case 152: seed = 243; break;
                case 153: seed = 222; break;
                case 154: seed = 193; break;
                case 155: seed = 178; break;
                case 156: seed = 15; break;
                case 157: seed = 237; break;
                case 158: seed = 184; break;
                case 159: seed = 166; break;
                case 160: seed = 137; break;
                case 161: seed = 43; break;
                case 162: seed = 57; break;
                case 163: seed = 181; break;
                case 164: seed = 185; break;
                case 165: seed = 84; break;
                case 166: seed = 145; break;
                case 167: seed = 159; break;
                case 168: seed = 31; break;
                case 169: seed = 52; break;
                case 170: seed = 72; break;
                case 171: seed = 195; break;
                case 172: seed = 39; break;
                case 173: seed = 70; break;
                case 174: seed = 200; break;
                case 175: seed = 171; break;
                case 176: seed = 73; break;
                case 177: seed = 244; break;
                case 178: seed = 203; break;
                case 179: seed = 53; break;
                case 180: seed = 196; break;
                case 181: seed = 60; break;
                case 182: seed = 138; break;
                case 183: seed = 153; break;
                case 184: seed = 9; break;
                case 185: seed = 235; break;
                case 186: seed = 2; break;
                case 187: seed = 199; break;
                case 188: seed = 141; break;
                case 189: seed = 85; break;
                case 190: seed = 20; break;
                case 191: seed = 12; break;
                case 192: seed = 83; break;
                case 193: seed = 135; break;
                case 194: seed = 144; break;
                case 195: seed = 54; break;
                case 196: seed = 164; break;
                case 197: seed = 174; break;
                case 198: seed = 151; break;
                case 199: seed = 29; break;
                case 200: seed = 252; break;
                case 201: seed = 169; break;
                case 202: seed = 103; break;
                case 203: seed = 149; break;
                case 204: seed = 76; break;
                case 205: seed = 251; break;
                case 206: seed = 238; break;
                case 207: seed = 247; break;
                case 208: seed = 146; break;
                case 209: seed = 250; break;
                case 210: seed = 82; break;
                case 211: seed = 44; break;
                case 212: seed = 163; break;
                case 213: seed = 215; break;
                case 214: seed = 79; break;
                case 215: seed = 32; break;
                case 216: seed = 99; break;
                case 217: seed = 158; break;
                case 218: seed = 234; break;
                case 219: seed = 177; break;
                case 220: seed = 75; break;
                case 221: seed = 194; break;
                case 222: seed = 229; break;
                case 223: seed = 121; break;
                case 224: seed = 111; break;
                case 225: seed = 27; break;
                case 226: seed = 239; break;
                case 227: seed = 124; break;
                case 228: seed = 86; break;
                case 229: seed = 89; break;
                case 230: seed = 88; break;
                case 231: seed = 143; break;
                case 232: seed = 240; break;
                case 233: seed = 232; break;
                case 234: seed = 165; break;
                case 235: seed = 134; break;
                case 236: seed = 254; break;
                case 237: seed = 210; break;
                case 238: seed = 4; break;
                case 239: seed = 0; break;
                case 240: seed = 108; break;
                case 241: seed = 58; break;
                case 242: seed = 119; break;
                case 243: seed = 155; break;
                case 244: seed = 7; break;
                case 245: seed = 97; break;
                case 246: seed = 91; break;
                case 247: seed = 81; break;
                case 248: seed = 63; break;
                case 249: seed = 16; break;
                case 250: seed = 5; break;
                case 251: seed = 106; break;
                case 252: seed = 80; break;
                case 253: seed = 104; break;
                case 254: seed = 183; break;
                default: seed = 172; break;
            }
            int evenKey = ( key & 0xFF ) - seed;
            if ( evenKey < 0 )
            {
                evenKey += 256;
            }
            int oddKey = ( ( key & 0xFFFF ) >>> 8 ) - seed;
            if ( oddKey < 0 )
            {
                oddKey += 256;
            }
            for ( int i = 0; i < chars.length; ++i )
            {
                if (( i % 2 ) == 0 )
                {
                    chars[i] = (char)( chars[i] ^ evenKey );
                    evenKey = ( ( evenKey >>> 3 | evenKey << 5 ) ^ chars[i] ) & 0xFF;
                }
                else
                {
                    chars[i] = (char)( chars[i] ^ oddKey );
                    oddKey = ( ( oddKey >>> 3 | oddKey << 5 ) ^ chars[i] ) & 0xFF;
                }
            }
            decryptedStrings[index] = new String( chars ).intern();
        }
        return decryptedStrings[index];
    }

    // Unpacks the length-prefixed string table from its two packed parts.
    static
    {
        final String[] strings = new String[56];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u000f';
        int offset = -1;
        int key = 122;
        boolean lastPart = false;
        while ( true )
        {
            ++offset;
            final char[] chars = data.substring( offset, offset + partLength ).toCharArray();
            int i = 0;
            do
            {
                int mask;
                switch ( i % 7 )
                {
                    case 0: mask = 87; break;
                    case 1: mask = 49; break;
                    case 2: mask = 4; break;
                    case 3: mask = 242; break;
                    case 4: mask = 241; break;
                    case 5: mask = 138; break;
                    default: mask = 253; break;
                }
                chars[i] = (char)( chars[i] ^ ( key ^ mask ) );
                ++i;
            }
            while ( i < chars.length );
            strings[count++] = new String( chars ).intern();
            offset += partLength;
            if ( offset < dataLength )
            {
                partLength = data.charAt( offset );
                continue;
            }
            if ( lastPart )
            {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = 'W';
            offset = -1;
            key = 173;
            lastPart = true;
        }
        encryptedStrings = strings;
        decryptedStrings = new String[56];
    }
}
