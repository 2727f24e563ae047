/*
 * Produces an assessment report by turning request options into one SQL statement, running it, and
 * writing one output row per matching assessment role for each result row. generate reads the
 * filters and calls populate to fill the four attribute option maps before any row is read. It
 * writes the header, gets the SQL text from buildQuery, binds parameters in step with that text,
 * and hands the statement to writeRows. writeRows builds a 38-cell base row from each result row,
 * then writeDetailRows overwrites the role-specific cells and writes the row once per role. Labels
 * and SQL fragments come from lookupString, which decodes entries of tables that the static
 * initializer fills when the class loads.
 */
package com.lorlator.custom.thales.newreports.assessment;

import com.lorlator.appl.rules.model.UserNameEntry;
import com.lorlator.appl.catalog.assessment.AssessmentModule;
import com.lorlator.appl.catalog.assessment.AssessmentRole;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.data.ReportData;
import com.lorlator.appl.quiz.Exam;
import com.lorlator.appl.item.mapping.ItemMapping;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.organization.OrganizationCache;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.thales.newreports.options.CustomOptionsKey;
import com.lorlator.dao.appraisal.assessment.AssessmentRoleDAO;
import com.lorlator.dao.appraisal.assessment.AssessmentTypeDAO;
import com.lorlator.localization.LocalizedBoolean;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.text.TextEscaper;
import com.lorlator.tx.catalog.assessment.AppraiserType;
import com.lorlator.util.BooleanUtil;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Messages;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewTracker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

// custom report sql generator based on BaseReportGenerator
public class AssessmentReport extends BaseReportGenerator
{
    /**
     * Dropdown option map for the quinaryLabel attribute, filled by populate and read by
     * fillBounds for cells 27 and 28 of each row.
     */
    private Map<String, List<String>> attributeOptions1;
    /**
     * Dropdown option map for quaternaryLabel, used by fillBounds for cells 29 and 30.
     */
    private Map<String, List<String>> attributeOptions2;
    /**
     * Dropdown option map for denaryLabel, used by fillBounds for cells 33 and 34.
     */
    private Map<String, List<String>> attributeOptions3;
    /**
     * Dropdown option map for septenaryLabel, used by fillBounds for cells 35 and 36.
     */
    private Map<String, List<String>> attributeOptions4;

    /**
     * Receives the header, subtitle, every row and the final finish call; it is supplied by the
     * caller and never replaced.
     */
    private final OutputFormatter outputFormatter;

    public AssessmentReport(OutputFormatter outputFormatter)
    {
        super();
        this.outputFormatter = outputFormatter;
    }
    
    /**
     * Runs the whole report: read options, prepare the statement, stream the rows, then close the
     * statement and finish the output. Any Throwable raised on the way, checked or not, leaves
     * through rethrow unchanged, so callers see the original exception type.
     */
    @Override
    public void generate(ReportContext context) throws SQLException, ReportWizardException {
        try
        {
        // The base class must be initialized before populate and the option reads, which depend on
        // the label fields it sets up.
        super.initialize(context);
        Connection connection = context.getConnection();
        HttpServletRequest httpRequest = context.getRequest();
        CalendarFactory calendarFactory = context.getCalendarFactory();
        // Fills the four attribute maps now, because writeRows passes them to fillBounds for every
        // row.
        populate(connection);

        // A missing start or end date gives null here, and null turns off both the date clause in
        // buildQuery and the matching bindings below.
        Timestamp startDate = EKPDate.getTimestamp(ReportOptionsKey.START_DATE.toString(), httpRequest, calendarFactory);
        // The end timestamp is taken at the end of the chosen day, so rows from anywhere on that
        // last day still pass the filter.
        Timestamp endDate = EKPDate.getDayEndTimestamp(ReportOptionsKey.END_DATE.toString(), httpRequest, calendarFactory);
        Set<String> courseItemIds = ReportOptionsKey.COURSE_ITEMS.getValues(context);
        Set<String> assessmentTypes = Utility.readParamSet(
                ReportOptionsKey.ASSESSMENT_TYPES.toString(), httpRequest);
        Set<String> appraisers = Utility.readParamSet(
                ReportOptionsKey.APPRAISERS.toString(), httpRequest);
        String interviewDate = Utility.readTrimmedParam(
                CustomOptionsKey.INTERVIEW_DATE.toString(), httpRequest);

        // This user id option is passed to writeRows as viewLocationUserId, where a non-null value
        // limits rows to those whose assessor list contains that user.
        String sortType = ReportOptionsKey.USER_ID.getValue(context);

        Set<String> selectedColumns = ReportOptionsKey.SELECTED_COLUMNS.getValues(context);
        // Read once here so the ViewTracker call at the end uses the flag as it stood at the start
        // of the run.
        boolean notCached = BaseReportGenerator.isNotCached();

        String viewLocationType = Utility.readTrimmedParam(ReportOptionsKey.VIEW_LOCATION_TYPE.toString(), httpRequest);

        // Compile list of columns selected:
        String[] columns = new String[] {
        		Messages.getMessage(lookupString(-23907, -16677), context.getLocale()),
        		Messages.getMessage(lookupString(-23908, 29857), context.getLocale()),
        		Messages.getMessage(lookupString(-23882, -516), context.getLocale()), 
        		Messages.getMessage(lookupString(-23879, -16677), context.getLocale()),
        		Messages.getMessage(lookupString(-23888, 31189), context.getLocale()),
        		Messages.getMessage(lookupString(-23824, -10234), context.getLocale()),
        		Messages.getMessage(lookupString(-23874, -29838), context.getLocale()),
        		Messages.getMessage(lookupString(-23909, -18942), context.getLocale()),
        		Messages.getMessage(lookupString(-23894, 15899), context.getLocale()),
        		Messages.getMessage(lookupString(-23827, -9739), context.getLocale()),
        		Messages.getMessage(lookupString(-23863, -20615), context.getLocale()),
        		Messages.getMessage(lookupString(-23899, -7991), context.getLocale()),
        		Messages.getMessage(lookupString(-23910, 15628), context.getLocale()),
        		Messages.getMessage(lookupString(-23912, 8413), context.getLocale()),
        		Messages.getMessage(lookupString(-23832, 22997), context.getLocale()),
        		Messages.getMessage(lookupString(-23840, -7472), context.getLocale()),
        		Messages.getMessage(lookupString(-23828, -3714), context.getLocale()),
        		Messages.getMessage(lookupString(-23822, 15704), context.getLocale()),
        		Messages.getMessage(lookupString(-23892, 2480), context.getLocale()),
        		Messages.getMessage(lookupString(-23935, 953), context.getLocale()),
        		Messages.getMessage(lookupString(-23818, 15481), context.getLocale()),
        		Messages.getMessage(lookupString(-23835, -16517), context.getLocale()),
        		Messages.getMessage(lookupString(-23880, 12315), context.getLocale()),
        		Messages.getMessage(lookupString(-23821, 8271), context.getLocale()),
        		Messages.getMessage(lookupString(-23814, 18179), context.getLocale()),
        		Messages.getMessage(lookupString(-23823, -30810), context.getLocale()),
        		Messages.getMessage(lookupString(-23819, -25763), context.getLocale()),
        		Messages.getMessage(lookupString(-23934, 23666), context.getLocale()),
        		Messages.getMessage(lookupString(-23820, 10856), context.getLocale()),
        		Messages.getMessage(lookupString(-23896, 9755), context.getLocale()),
        		Messages.getMessage(lookupString(-23906, -27628), context.getLocale()),
        		Messages.getMessage(lookupString(-23815, -18262), context.getLocale()),
        		Messages.getMessage(lookupString(-23837, -25488), context.getLocale()),
        		Messages.getMessage(lookupString(-23810, 13902), context.getLocale()),
        		Messages.getMessage(lookupString(-23838, 20952), context.getLocale()),
        		Messages.getMessage(lookupString(-23911, 25080), context.getLocale()),
        		Messages.getMessage(lookupString(-23914, 19001), context.getLocale()),
        		Messages.getMessage(lookupString(-23878, -8687), context.getLocale())
        			};
        
        // The header receives all 38 column titles, so the base row built in writeRows must have
        // exactly 38 cells in the same order.
        outputFormatter.writeHeader(Messages.getMessage(lookupString(-23924, 18242), context.getLocale()), context.getBundle().getString(lookupString(-23920, -17373)), columns);
        outputFormatter.writeSubtitle(context.getMessage(lookupString(-23877, -11697)));
        // startRows must come before any writeRow call made from writeDetailRows.
        outputFormatter.startRows();

        //
        // Assemble and prepare the query to be executed:
        //
        String sql = buildQuery(startDate, endDate, courseItemIds,
                appraisers, interviewDate, selectedColumns, viewLocationType);

        // Its placeholders are filled strictly in the order below, which has to match the order
        // the placeholders appear in the built SQL text.
        PreparedStatement ps = connection.prepareStatement(sql);

        // JDBC parameter indexes start at 1, and parm++ moves to the next placeholder after each
        // bind.
        int parm = 1;
        boolean cachedFlag = notCached;

        try
        {
            // The four attribute labels are always bound first, at positions 1 to 4, before any
            // date parameter.
            ps.setString(parm++, quinaryLabel);
            ps.setString(parm++, quaternaryLabel);
            ps.setString(parm++, denaryLabel);
            ps.setString(parm++, septenaryLabel);

            // Each date is bound twice, and only when buildQuery appended its clause under the
            // same null check. With both dates set, the positions run 1 to 8; with neither, only 1
            // to 4 are used.
            if (startDate != null)
            {
                ps.setTimestamp(parm++, startDate);
                ps.setTimestamp(parm++, startDate);
            }
        }
        catch (SQLException error)
        {
            // wrapError returns the exception unchanged, so the outer catch passes the same
            // SQLException to rethrow.
            throw wrapError(error);
        }

        try
        {
            if (endDate != null)
            {
                ps.setTimestamp(parm++, endDate);
                ps.setTimestamp(parm++, endDate);
            }
        }
        catch (SQLException error)
        {
            throw wrapError(error);
        }

        // Asks the driver to fetch up to 10000 rows per round trip while writeRows streams the
        // result.
        ps.setFetchSize(10000);
            try
            {
                // The assessment-type set goes in as the role filter that writeDetailRows checks
                // against item ids, and the user id option goes in as the assessor filter.
                writeRows(ps, context, columns.length, assessmentTypes,
                        sortType);
            }
            finally
            {
                // Closing in finally releases the statement even when writing a row fails. finish
                // is called afterwards so the output is completed in both cases.
                ps.close();

                outputFormatter.finish();
            }
            // The view is recorded only after rows were written without error, and only when the
            // cache flag read at the start was false.
            if (!cachedFlag)
                ViewTracker
                        .track(lookupString(-23889, 5580));
        }
        catch (Throwable thrown)
        {
            // rethrow never returns; the outer throw only satisfies the compiler.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds the SQL text by appending fixed fragments from lookupString and adding optional
     * filter clauses, each guarded by the same emptiness check as its option. Its placeholders
     * must stay in step with the bindings in generate.
     */
    private final String buildQuery(final Timestamp startDate,
            final Timestamp endDate, final Set<String> courseItemIds,
            final Set<String> appraisers, final String interviewDate,
            final Set<String> selectedColumns, final String viewLocationType)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(lookupString(-23895, -23391));

        sb.append(lookupString(-23930, 9988));

        sb.append(lookupString(-23884, -25959));
        // The DASHBOARD module name is spliced between two fragments here and in the two similar
        // appends below.
        sb.append(lookupString(-23917, -30086) + Module.DASHBOARD.getName() + lookupString(-23918, -19363));

         sb.append(lookupString(-23928, 27622));
        sb.append(lookupString(-23919, 26678));
        sb.append(lookupString(-23901, 17394)); 

        sb.append(lookupString(-23884, -25959)); 
        sb.append(lookupString(-23813, -19499) + Module.DASHBOARD.getName() + lookupString(-23913, -20101)); 
   
        sb.append(lookupString(-23811, 27504)); 
        sb.append(lookupString(-23923, 2812));

        sb.append(lookupString(-23884, -25959));
        sb.append(lookupString(-23813, -19499) + Module.DASHBOARD.getName() + lookupString(-23883, -1332)); 
        sb.append(lookupString(-23817, -30959)); 
        sb.append(lookupString(-23933, -22476));
        sb.append(lookupString(-23931, -18452)); 
        sb.append(lookupString(-23927, -13693));
        sb.append(lookupString(-23893, -745));   
        sb.append(lookupString(-23873, 19233)); 
        sb.append(lookupString(-23875, -6489));  
        sb.append(lookupString(-23881, 4394));  
        sb.append(lookupString(-23829, -22289));
        sb.append(lookupString(-23812, -11131));
        sb.append(lookupString(-23900, -20876)); 

        sb.append(lookupString(-23936, 27093)); 
        sb.append(lookupString(-23904, -11202)); 

        sb.append(lookupString(-23887, -160));

        sb.append(lookupString(-23886, -13448));
        sb.append(lookupString(-23897, 17036)); 
        sb.append(lookupString(-23891, -28563));
        sb.append(lookupString(-23861, -24257));
        sb.append(lookupString(-23915, 17497));
        sb.append(lookupString(-23839, -16854));

        // buildDynamicLinkWithValue and buildDynamicLink add the SQL for three dropdown attributes
        // with a value fragment and one without, all using AttributeSet.DROP_DOWN.
        sb.append(buildDynamicLinkWithValue(lookupString(-23826, 11641), "",
                lookupString(-23830, -20616), AttributeSet.DROP_DOWN)); 
        sb.append(buildDynamicLinkWithValue(lookupString(-23916, -15192), "", lookupString(-23830, -20616), AttributeSet.DROP_DOWN));
        sb.append(buildDynamicLink(lookupString(-23816, -30791), "", AttributeSet.DROP_DOWN)); 
        sb.append(buildDynamicLinkWithValue(lookupString(-23890, 19866), "",
                lookupString(-23830, -20616), AttributeSet.DROP_DOWN)); 

        sb.append(lookupString(-23876, -28789));

        sb.append(lookupString(-23925, 14833));

        // These two date clauses are the only conditional parts that add placeholders; generate
        // binds two timestamps for each clause present.
        if (startDate != null)
        {
            sb.append(lookupString(-23809, -1097));
        }
        if (endDate != null)
        {
            sb.append(lookupString(-23922, -6959));
        }

        // The course filter is skipped when the set is null or empty, and also when it contains
        // the value returned by lookupString(-23864, -18829). In every other case Utility.joinSet
        // splices the ids straight into the SQL text.
        if ((courseItemIds != null) && !courseItemIds.isEmpty()
                && !courseItemIds.contains(lookupString(-23864, -18829)))
        {
            sb.append(lookupString(-23833, 13359))
                    .append(Utility.joinSet(courseItemIds))
                    .append(lookupString(-23902, -13241));
        }

        // The same joined appraiser list is inserted twice, between three fragments, so one chosen
        // set limits two parts of the condition.
        if ((appraisers != null) && !appraisers.isEmpty())
        {
            sb.append(lookupString(-23929, -4756))
                    .append(Utility.joinSet(appraisers))
                    .append(lookupString(-23825, 11605))
                    .append(Utility.joinSet(appraisers))
                    .append(lookupString(-23898, -13450));
        }

        // request values are embedded in the SQL text, so backslashes and quotes are doubled
        if (!Validate.isBlank(interviewDate))
        {
            sb.append(lookupString(-23831, -11918)).append(interviewDate.replace("\\", "\\\\").replace("'", "''"))
                    .append(lookupString(-23834, -5755)).append(interviewDate.replace("\\", "\\\\").replace("'", "''"))
                    .append(lookupString(-23885, 28930));
        }

        // The set passed here as selectedColumns is read from the SELECTED_COLUMNS option and
        // spliced in the same way as the course ids.
        if ((selectedColumns != null) && !selectedColumns.isEmpty())
        {
            sb.append(lookupString(-23926, 28099))
                    .append(Utility.joinSet(selectedColumns))
                    .append(lookupString(-23903, 29079));
        }


        // The view location type uses the same doubling as the interview date, and a trailing
        // space keeps it apart from the closing fragment.
        if (!Validate.isNull(viewLocationType))
        {
            sb.append(lookupString(-23905, -21126) + viewLocationType.replace("\\", "\\\\").replace("'", "''") + " ");
        }

        // This closing fragment is always appended, so every optional clause above must come
        // before it.
        sb.append(lookupString(-23836, 18358));

        return sb.toString();
    }

    /**
     * Streams the result set and builds a fixed 38-cell base row for each record, then passes it
     * to writeDetailRows to be expanded per role. srcCol walks 27 result columns in SELECT order,
     * so a column added to buildQuery must be read here at the matching position.
     */
    private final void writeRows(PreparedStatement ps, ReportContext context,
            int columnCount, Set<String> selectedColumns,
            String viewLocationUserId) throws SQLException
    {
        Locale locale = context.getLocale();
        Connection connection = context.getConnection();
        ContextManager contextManager = context.getContextManager();
        // When this flag is true, the type loop stops after the first type and the method returns
        // after the first result row has been handled.
        boolean cachedFlag = BaseReportGenerator.getCachedFlag();
        ResourceBundle bundle = context.getBundle();
        NameFormat format = context.getNameFormat();
        boolean cachedFlag2 = cachedFlag;
        ReportData reportData = context.getReportData();

        // Caches the cost centre and department description per organization id, so rows that
        // share an organization load them only once during this call.
        Map<String, Pair<String, String>> departmentMap = new HashMap<String, Pair<String, String>>();

        OrganizationCache assessorDAO = contextManager.getOrganizationCache();
        boolean inheritCostCentre = contextManager.getSettings().getOrganizationSettings().isInherited();
        int netPropertyId = contextManager.getSettings().getPropertySettings().getPropertyId();

        UserNameEntry selectedAssessor = null;
        // When a user id is given, it is loaded once and wrapped as a UserNameEntry, and rows are
        // later tested for it with List.contains.
        if (!Validate.isNull(viewLocationUserId))
        {
            User assessor = User.load(
                    contextManager, connection, viewLocationUserId);
            selectedAssessor = new UserNameEntry(new PersonName(
                    assessor.getFirstName(), assessor.getMiddleName(), assessor.getLastName()),
                    assessor.getUserId());
        }

        AssessmentTypeDAO assessmentTypeDAO = new AssessmentTypeDAO(
                connection);

        // All assessment roles are loaded per type before the query runs, so every row and role
        // lookup shares one map instead of querying for each row.
        List assessmentTypes = assessmentTypeDAO.findAll();

        Map<String, List<AssessmentRole>> rolesByType = new HashMap<String, List<AssessmentRole>>();

        for (Object module : assessmentTypes)
        {
            String assessmentModuleType = ((AssessmentModule) module).getType();

            rolesByType.put(assessmentModuleType, AssessmentRoleDAO.findByType(
                            connection, assessmentModuleType));
            
            if (cachedFlag) {
                break;
            }
        }

        try (ResultSet resultSet = ps.executeQuery())
        {
            while (resultSet.next())
            {
                CellValue[] columns = new CellValue[columnCount];

                int colIdx = 0;
                int srcCol = 1;

                // Columns 1 to 5 are read before any cell is built because they are needed for the
                // assessor filter and for writeDetailRows, and not only for display.
                String assessorUserId_asr2 = resultSet.getString(srcCol++);
                String participantUserId_par = resultSet.getString(srcCol++);
                Module assessmentType_mby = Module.fromLabel(resultSet
                        .getString(srcCol++));
                String userProperty = resultSet.getString(srcCol++);
                String participantOrganizationId_ipr = resultSet.getString(srcCol++);
                
                // The assessor list loaded from the property and organization ids decides whether
                // the row passes the user filter, and it is also shown formatted in cell 6.
                List selectedAssessors = loadCachedList(connection, userProperty, participantOrganizationId_ipr);
                
                // A row is skipped only when a user filter exists, that user is not in the
                // assessor list, and the cache flag is false.
                if (selectedAssessor != null && !selectedAssessors.contains(selectedAssessor)
                        && !cachedFlag2)
                {
                    continue;
                }

                // Cell 0 shows the module found from the third column's label, localized to the
                // report locale.
                columns[colIdx++] = CellFactory
                        .text(assessmentType_mby.getLabel(locale));
                columns[colIdx++] = CellFactory
                        .text(resultSet.getString(srcCol++));
                columns[colIdx++] = CellFactory
                        .text(resultSet.getString(srcCol++));
                columns[colIdx++] = CellFactory
                        .text(resultSet.getString(srcCol++));
                
                columns[colIdx++] = CellFactory.text(userProperty);
                
                // Cell 5 takes the timestamp at source column 9 and leaves the formatting to the
                // date cell.
                columns[colIdx++] = CellFactory
                        .date(resultSet.getTimestamp(srcCol++));

                columns[colIdx++] = CellFactory.text(formatNames(selectedAssessors, format));

                columns[colIdx++] = CellFactory
                    .text(resultSet.getString(srcCol++));
                columns[colIdx++] = CellFactory
                    .text(resultSet.getString(srcCol++));
                columns[colIdx++] = CellFactory
                    .text(resultSet.getString(srcCol++));
               
                String participantOrganizationName_con = resultSet.getString(srcCol++);
                    // Only the participant organization name in cell 10 goes through TextEscaper;
                    // the other text cells are stored as read.
                    columns[colIdx++] = CellFactory
                    .text(TextEscaper.escape(participantOrganizationName_con));
                    
                columns[colIdx++] = CellFactory.text(resultSet.getString(srcCol++));
                columns[colIdx++] = CellFactory.text(resultSet.getString(srcCol++));
                // Cells 13 and 14 start empty and are replaced per role with the appraiser name
                // and login in writeDetailRows.
                columns[colIdx++] = CellFactory.EMPTY;
                columns[colIdx++] = CellFactory.EMPTY;
            
                String userPostCode = resultSet.getString(srcCol++);
                User assessorName = null;
                // A blank id at source column 16 skips the user load and leaves cell 15 empty. The
                // same id is passed on to resolveAppraiser as the owner of the participant.
                if  (!Validate.isBlank(userPostCode))
                {
                    assessorName = 
                        User.load(contextManager, connection, userPostCode);
                    
                }             
                if (assessorName != null)
                {
                    columns[colIdx++] = CellFactory
                            .text(format.formatName(assessorName.getPersonName()));
                }
                else
                {
                    columns[colIdx++] = CellFactory.EMPTY;
                }
                // Cell 16 is a placeholder for the exam type; cell 17 starts with the default
                // status text that writeDetailRows also falls back to.
                columns[colIdx++] = CellFactory.EMPTY;
                columns[colIdx++] = CellFactory
                        .text(bundle.getString(lookupString(-23932, -21946)));
                // getInt returns 0 for SQL NULL, so a null status column is passed to fromCode as
                // code 0.
                CourseStatus courseType_typ = CourseStatus
                        .fromCode(resultSet.getInt(srcCol++));
                columns[colIdx++] = CellFactory.text(courseType_typ.getLabel()
                        .localize(locale));
                // Cells 19 and 20 are placeholders for the item legacy code and the mapping date
                // set per role.
                columns[colIdx++] = CellFactory.EMPTY;
                columns[colIdx++] = CellFactory.EMPTY;

                String currentOuId = resultSet.getString(srcCol++);

                // The organization at source column 18 feeds cells 21, 24 and 25; when it is not
                // found, all three are left empty.
                Organization2 currentOu = Organization2.load(contextManager, connection, currentOuId);
                String departmentCode = "";

                Pair<String, String> departments = null;

                if (currentOu != null)
                {
                    // On a cache miss, both values are computed with the platform's inheritance
                    // and property settings and stored under the organization id.
                    if (!departmentMap.keySet().contains(currentOuId))
                    {
                        String cachedCostCentre = currentOu.getCostCentre(connection,
                                inheritCostCentre, netPropertyId, assessorDAO);

                        String immediateAssignedDepartment = currentOu.getDepartment(contextManager,
                                connection).getDescription();
                        departments = new Pair<String, String>(cachedCostCentre,
                                immediateAssignedDepartment);

                        departmentMap.put(currentOuId, departments);
                    }
                    else
                    {
                        departments = departmentMap.get(currentOuId);
                    }

                    // Splitting on an empty pattern breaks the department description into
                    // single-character strings; element 3 becomes the department code, and
                    // descriptions too short for it leave the code empty.
                    String[] descOrgArray = departments.second
                            .split("");

                    if (descOrgArray.length >= 4)
                    {
                        departmentCode = descOrgArray[3];
                    }
                }

                columns[colIdx++] = (currentOu != null) ? CellFactory.text(departmentCode) : CellFactory.EMPTY;

                columns[colIdx++] = CellFactory.text(resultSet.getString(srcCol++));
                                                                                                
                    
                columns[colIdx++] = CellFactory.date(resultSet
                        .getTimestamp(srcCol++));

                columns[colIdx++] = (currentOu != null) ? CellFactory
                        .text(departments.first)

                        : CellFactory.EMPTY;

                columns[colIdx++] = (currentOu != null) ? CellFactory
                        .text(departments.second)
                        : CellFactory.EMPTY;

                // The value at source column 21 is a key into the transaction-type lookups; a key
                // that is not there gives null text in cell 26.
                String txtype = reportData.getLookups().getTransactionTypes().get(resultSet.getString(srcCol++)); 
                columns[colIdx++] = CellFactory.text(txtype);
                
                String headingA_trm = resultSet.getString(srcCol++);
                fillBounds(
                        bundle, columns, colIdx, quinaryLabel, headingA_trm,
                        attributeOptions1);
                // fillBounds fills two cells starting at colIdx, so the index moves forward by two
                // after each call to stay aligned with the header.
                colIdx += 2;

                String headingB_ttp = resultSet.getString(srcCol++);
                fillBounds(bundle, columns, colIdx, quaternaryLabel,
                        headingB_ttp, attributeOptions2);
                colIdx += 2;
                
                String denaryLabel_txi = resultSet.getString(srcCol++);
                // The denary attribute is shown as raw text in cell 31 and as the value found by
                // getCachedValue with selector 1 in cell 32.
                String denaryValue  = getCachedValue(connection, 1, denaryLabel_txi);
                columns[colIdx++] = CellFactory.text(denaryLabel_txi);
                columns[colIdx++] = CellFactory.text(denaryValue);

                String septenaryLabel_csi = resultSet.getString(srcCol++);
                fillBounds(bundle, columns, colIdx, denaryLabel,
                        septenaryLabel_csi, attributeOptions3);
                colIdx += 2;
                
                String septenaryValue = resultSet.getString(srcCol++);
                fillBounds(bundle, columns, colIdx, septenaryLabel,
                        septenaryValue, attributeOptions4);
                colIdx += 2;

                // Visibility is read for every row, which keeps srcCol aligned, but it is shown as
                // a localized yes/no only for enabled modules. Other modules get a fixed bundle
                // text in cell 37.
                boolean isVisible = BooleanUtil.parse(resultSet.getString(srcCol++));
                if (Module.enabledModules.contains(assessmentType_mby))
                {
                    columns[colIdx++] = CellFactory
                            .text(new LocalizedBoolean(isVisible)
                                    .localize(locale));
                }
                else
                {
                    columns[colIdx++] = CellFactory.text(bundle
                            .getString(lookupString(-23921, -6239)));
                }

                // At this point colIdx is 38; writeDetailRows changes only cells 13, 14, 16, 17,
                // 19 and 20 of this array.
                writeDetailRows(context, connection, rolesByType, columns,
                        colIdx, assessorUserId_asr2, userProperty,
                        participantOrganizationId_ipr, assessmentType_mby,
                        currentOu, locale, selectedColumns, participantUserId_par, userPostCode);

                // With the cache flag set, processing stops after the first result row that passes
                // the filter, whatever writeDetailRows wrote for it.
                if (cachedFlag2)
                    return;
            }
        }
    }

    /**
     * Writes one output row per role of the row's assessment type whose item id passes the filter
     * and whose item is found, reusing the base array for each one. Each role overwrites all six
     * role cells, so nothing from an earlier role is carried into a later row. A type or item with
     * no match writes nothing for that result row.
     */
    private void writeDetailRows(ReportContext context,
            Connection connection,
            Map<String, List<AssessmentRole>> rolesByCourseType,
            CellValue[] baseColumns, int colIdx,
            String assessorUserId_asr2, String userProperty,
            String participantOrganizationId_ipr,
            Module mby,
            Organization2 currentOu,
            Locale locale, Set<String> selectedColumns, String participantUserId_par, String userPostCode)
    {
        final ResourceBundle bundle = context.getBundle();
        final boolean cachedFlag = BaseReportGenerator.getCachedFlag();

        // getAssessmentText decides which assessment type the row belongs to; a null result ends
        // the method without writing any row.
        String typ = getAssessmentText(context, connection, userProperty,
                participantOrganizationId_ipr, currentOu, mby);

        if (!Validate.isNull(typ)) {

            List<AssessmentRole> rolesForType = rolesByCourseType
                    .get(typ);
            // Runs once per result row, before the role loop, loading pairs for the assessor and
            // handing them to indexPairs.
            indexPairs(loadPairs(
                    connection, assessorUserId_asr2));

            if (rolesForType != null)
            {
                for (AssessmentRole aRole : rolesForType)
                {
                    String cts_cki = aRole.getItemId();

                    // Roles are filtered only when the set passed in is non-empty; an empty or
                    // null set keeps every role. The cache flag turns this filter off.
                    if (selectedColumns != null && !selectedColumns.isEmpty()
                            && !selectedColumns.contains(cts_cki) && !cachedFlag)
                    {
                        continue;
                    }

                    Exam item = getCachedItem(connection, cts_cki);

                    if (item != null)
                    {                        
                    	// Cell 16 gets the localized exam type label and cell 19 the item's legacy
                    	// code, replacing the placeholders set in writeRows.
                    	baseColumns[16] = CellFactory.text(item.getExamType().getLabel(locale));
                        baseColumns[19] = CellFactory.text(item.getLegacyCode());

                        // Which user is the appraiser depends on the role's appraiser type, as
                        // decided in resolveAppraiser.
                        User appraiser = resolveAppraiser(context, connection,
                                participantUserId_par, userPostCode, aRole.getAppraiserType());
                        if (appraiser != null)
                        {
                            baseColumns[13] = CellFactory.text(context.getNameFormat().formatName(appraiser.getPersonName()));
                            baseColumns[14] = CellFactory.text(appraiser.getLoginId());
                            if (cachedFlag)
                            {
                                baseColumns[13] = CellFactory.EMPTY;
                                baseColumns[14] = CellFactory.EMPTY;
                            }
                        }
                        else
                        {
                            baseColumns[13] = CellFactory.EMPTY;
                            baseColumns[14] = CellFactory.EMPTY;
                        }
                        
                        // The mapped values for the role's item id choose the status and date
                        // shown in cells 17 and 20.
                        List<String> selectedAssessors = getMappedValues(cts_cki);

                            if (selectedAssessors != null && !selectedAssessors.isEmpty()) {
                            // Each mapping found overwrites cells 17 and 20, so the last entry in
                            // the list decides what is shown. An id with no mapping resets the two
                            // cells to the default text and an empty date.
                            for (String usp_pja : selectedAssessors) {
                                ItemMapping mapping = ItemMapping.load(connection, usp_pja);
                                
                                if (mapping != null){
                                    baseColumns[17] = CellFactory.text( 
                                         mapping.getStatus().getLabel().localize(locale));
                                    baseColumns[20] = CellFactory.date( mapping.getDate() );
                                    if (cachedFlag){
                                        baseColumns[17] = CellFactory.text(bundle.getString(lookupString(-23932, -21946)));
                                        baseColumns[20] = CellFactory.EMPTY;
                                    }
                                } else {
                                    baseColumns[17] = CellFactory.text(bundle.getString(lookupString(-23932, -21946)));
                                    baseColumns[20] = CellFactory.EMPTY;
                                }
                                
                                
                                // With the cache flag set, only the first mapped value is
                                // examined, and the default status and empty date replace whatever
                                // it produced.
                                if (cachedFlag){
                                    baseColumns[17] = CellFactory.text(bundle.getString(lookupString(-23932, -21946)));
                                    baseColumns[20] = CellFactory.EMPTY;
                                    break;
                                }
                            } 
                        } else {
                            baseColumns[17] = CellFactory.text(bundle.getString(lookupString(-23932, -21946)));
                            baseColumns[20] = CellFactory.EMPTY;
                        }

                        // The same array is written again for each qualifying role, with only the
                        // six role cells changed.
                        outputFormatter.writeRow(baseColumns);
                    }

                    // With the cache flag set, at most one role is examined for each result row.
                    if (cachedFlag)
                        break;
                }
            }
        }
    }
    
    /**
     * Picks the user id for the role: a DIRECT_APPRAISER role uses the participant's owner id (the
     * participant id when the cache flag is set), and every other role uses the participant id. A
     * blank id returns null with no load.
     */
    private User resolveAppraiser(ReportContext context,
            Connection connection, String participant,
            String participantOwner,
            AppraiserType role)
    {
        String userId = "";
        boolean cached = BaseReportGenerator.getCachedFlag();
        User appraiser = null;

        if (AppraiserType.DIRECT_APPRAISER.equals(role))
        {
            userId = (cached) ? participant : participantOwner;
        }
        else
        {
            userId = participant;
        }

        if (!Validate.isBlank(userId))
        {
            appraiser = User.load(context.getContextManager(), connection,
                    userId);
        }

        return appraiser;
    }

    /**
     * Loads the four dropdown option maps keyed by the base class labels; generate calls it before
     * any row is read.
     */
    @Override
    protected void populate(Connection connection) throws SQLException
    {
        attributeOptions1 = loadMapping(quinaryLabel, AttributeSet.DROP_DOWN, connection);
        attributeOptions2 = loadMapping(quaternaryLabel, AttributeSet.DROP_DOWN, connection);
        attributeOptions3 = loadMapping(denaryLabel, AttributeSet.DROP_DOWN, connection);
        attributeOptions4 = loadMapping(septenaryLabel, AttributeSet.DROP_DOWN, connection);
    }
    
    /**
     * Returns its argument as is, so a caller's throw keeps the original exception object.
     */
    private static Throwable wrapError(Throwable error) {
		return error;
	}

	/**
	 * Returns the string for a seed, decoding it from encodedStrings once and then serving the
	 * cached copy. The slot index is the seed XORed with 0xffffa2a9 and cut to 16 bits; for
	 * example, seed -23907 is 0xffffa29d, which gives index 0x34, or 52.
	 */
	private static String lookupString(int seed, int encoded) {
		int key = ((seed^0xffffa2a9)&0xffff);
		if(decodedStrings[key] == null) {
            char[] chars = encodedStrings[key].toCharArray();
            int keychar;
            // The low byte of the first encoded character picks one value from a fixed 256-way
            // table. Both starting keys below depend on that value.
            switch(chars[0] & 0xff) {
                case 0: keychar = 241; break;
                case 1: keychar = 127; break;
                case 2: keychar = 204; break;
                case 3: keychar = 196; break;
                case 4: keychar = 143; break;
                case 5: keychar = 84; break;
                case 6: keychar = 207; break;
                case 7: keychar = 202; break;
                case 8: keychar = 173; break;
                case 9: keychar = 200; break;
                case 10: keychar = 141; break;
                case 11: keychar = 157; break;
                case 12: keychar = 120; break;
                case 13: keychar = 44; break;
                case 14: keychar = 243; break;
                case 15: keychar = 145; break;
                case 16: keychar = 171; break;
                case 17: keychar = 186; break;
                case 18: keychar = 8; break;
                case 19: keychar = 222; break;
                case 20: keychar = 249; break;
                case 21: keychar = 156; break;
                case 22: keychar = 232; break;
                case 23: keychar = 187; break;
                case 24: keychar = 179; break;
                case 25: keychar = 50; break;
                case 26: keychar = 113; break;
                case 27: keychar = 140; break;
                case 28: keychar = 124; break;
                case 29: keychar = 85; break;
                case 30: keychar = 39; break;
                case 31: keychar = 159; break;
                case 32: keychar = 176; break;
                case 33: keychar = 252; break;
                case 34: keychar = 43; break;
                case 35: keychar = 80; break;
                case 36: keychar = 162; break;
                case 37: keychar = 26; break;
                case 38: keychar = 216; break;
                case 39: keychar = 99; break;
                case 40: keychar = 79; break;
                case 41: keychar = 175; break;
                case 42: keychar = 82; break;
                case 43: keychar = 62; break;
                case 44: keychar = 136; break;
                case 45: keychar = 0; break;
                case 46: keychar = 57; break;
                case 47: keychar = 168; break;
                case 48: keychar = 87; break;
                case 49: keychar = 92; break;
                case 50: keychar = 126; break;
                case 51: keychar = 30; break;
                case 52: keychar = 240; break;
                case 53: keychar = 181; break;
                case 54: keychar = 123; break;
                case 55: keychar = 118; break;
                case 56: keychar = 211; break;
                case 57: keychar = 94; break;
                case 58: keychar = 107; break;
                case 59: keychar = 27; break;
                case 60: keychar = 192; break;
                case 61: keychar = 91; break;
                case 62: keychar = 177; break;
                case 63: keychar = 239; break;
                case 64: keychar = 255; break;
                case 65: keychar = 58; break;
                case 66: keychar = 110; break;
                case 67: keychar = 172; break;
                case 68: keychar = 17; break;
                case 69: keychar = 102; break;
                case 70: keychar = 210; break;
                case 71: keychar = 245; break;
                case 72: keychar = 1; break;
                case 73: keychar = 133; break;
                case 74: keychar = 205; break;
                case 75: keychar = 236; break;
                case 76: keychar = 224; break;
                case 77: keychar = 199; break;
                case 78: keychar = 2; break;
                case 79: keychar = 40; break;
                case 80: keychar = 97; break;
                case 81: keychar = 38; break;
                case 82: keychar = 100; break;
                case 83: keychar = 111; break;
                case 84: keychar = 10; break;
                case 85: keychar = 88; break;
                case 86: keychar = 185; break;
                case 87: keychar = 238; break;
                case 88: keychar = 214; break;
                case 89: keychar = 223; break;
                case 90: keychar = 114; break;
                case 91: keychar = 31; break;
                case 92: keychar = 197; break;
                case 93: keychar = 64; break;
                case 94: keychar = 244; break;
                case 95: keychar = 125; break;
                case 96: keychar = 170; break;
                case 97: keychar = 103; break;
                case 98: keychar = 150; break;
                case 99: keychar = 66; break;
                case 100: keychar = 45; break;
                case 101: keychar = 201; break;
                case 102: keychar = 83; break;
                case 103: keychar = 166; break;
                case 104: keychar = 251; break;
                case 105: keychar = 225; break;
                case 106: keychar = 144; break;
                case 107: keychar = 41; break;
                case 108: keychar = 220; break;
                case 109: keychar = 131; break;
                case 110: keychar = 89; break;
                case 111: keychar = 18; break;
                case 112: keychar = 117; break;
                case 113: keychar = 132; break;
                case 114: keychar = 218; break;
                case 115: keychar = 165; break;
                case 116: keychar = 235; break;
                case 117: keychar = 248; break;
                case 118: keychar = 152; break;
                case 119: keychar = 116; break;
                case 120: keychar = 37; break;
                case 121: keychar = 42; break;
                case 122: keychar = 101; break;
                case 123: keychar = 139; break;
                case 124: keychar = 16; break;
                case 125: keychar = 184; break;
                case 126: keychar = 72; break;
                case 127: keychar = 53; break;
                case 128: keychar = 59; break;
                case 129: keychar = 9; break;
                case 130: keychar = 19; break;
                case 131: keychar = 212; break;
                case 132: keychar = 228; break;
                case 133: keychar = 25; break;
                case 134: keychar = 130; break;
                case 135: keychar = 109; break;
                case 136: keychar = 155; break;
                case 137: keychar = 221; break;
                case 138: keychar = 135; break;
                case 139: keychar = 48; break;
                case 140: keychar = 47; break;
                case 141: keychar = 35; break;
                case 142: keychar = 174; break;
                case 143: keychar = 15; break;
                case 144: keychar = 75; break;
                case 145: keychar = 129; break;
                case 146: keychar = 250; break;
                case 147: keychar = 4; break;
                case 148: keychar = 61; break;
                case 149: keychar = 98; break;
                case 150: keychar = 28; break;
                case 151: keychar = 119; break;
                case 152: keychar = 134; break;
                case 153: keychar = 90; break;
                case 154: keychar = 230; break;
                case 155: keychar = 191; break;
                case 156: keychar = 122; break;
                case 157: keychar = 254; break;
                case 158: keychar = 36; break;
                case 159: keychar = 112; break;
                case 160: keychar = 69; break;
                case 161: keychar = 148; break;
                case 162: keychar = 77; break;
                case 163: keychar = 193; break;
                case 164: keychar = 63; break;
                case 165: keychar = 34; break;
                case 166: keychar = 105; break;
                case 167: keychar = 167; break;
                case 168: keychar = 22; break;
                case 169: keychar = 11; break;
                case 170: keychar = 178; break;
                case 171: keychar = 206; break;
                case 172: keychar = 217; break;
                case 173: keychar = 51; break;
                case 174: keychar = 203; break;
                case 175: keychar = 76; break;
                case 176: keychar = 21; break;
                case 177: keychar = 195; break;
                case 178: keychar = 158; break;
                case 179: keychar = 161; break;
                case 180: keychar = 183; break;
                case 181: keychar = 95; break;
                case 182: keychar = 182; break;
                case 183: keychar = 56; break;
                case 184: keychar = 247; break;
                case 185: keychar = 32; break;
                case 186: keychar = 121; break;
                case 187: keychar = 153; break;
                case 188: keychar = 106; break;
                case 189: keychar = 7; break;
                case 190: keychar = 246; break;
                case 191: keychar = 71; break;
                case 192: keychar = 20; break;
                case 193: keychar = 194; break;
                case 194: keychar = 146; break;
                case 195: keychar = 74; break;
                case 196: keychar = 115; break;
                case 197: keychar = 213; break;
                case 198: keychar = 24; break;
                case 199: keychar = 6; break;
                case 200: keychar = 86; break;
                case 201: keychar = 65; break;
                case 202: keychar = 138; break;
                case 203: keychar = 253; break;
                case 204: keychar = 160; break;
                case 205: keychar = 226; break;
                case 206: keychar = 3; break;
                case 207: keychar = 208; break;
                case 208: keychar = 149; break;
                case 209: keychar = 137; break;
                case 210: keychar = 242; break;
                case 211: keychar = 231; break;
                case 212: keychar = 96; break;
                case 213: keychar = 12; break;
                case 214: keychar = 33; break;
                case 215: keychar = 52; break;
                case 216: keychar = 189; break;
                case 217: keychar = 81; break;
                case 218: keychar = 234; break;
                case 219: keychar = 60; break;
                case 220: keychar = 5; break;
                case 221: keychar = 233; break;
                case 222: keychar = 219; break;
                case 223: keychar = 104; break;
                case 224: keychar = 46; break;
                case 225: keychar = 67; break;
                case 226: keychar = 55; break;
                case 227: keychar = 198; break;
                case 228: keychar = 215; break;
                case 229: keychar = 128; break;
                case 230: keychar = 13; break;
                case 231: keychar = 14; break;
                case 232: keychar = 190; break;
                case 233: keychar = 68; break;
                case 234: keychar = 29; break;
                case 235: keychar = 209; break;
                case 236: keychar = 54; break;
                case 237: keychar = 73; break;
                case 238: keychar = 151; break;
                case 239: keychar = 229; break;
                case 240: keychar = 188; break;
                case 241: keychar = 169; break;
                case 242: keychar = 237; break;
                case 243: keychar = 93; break;
                case 244: keychar = 49; break;
                case 245: keychar = 108; break;
                case 246: keychar = 180; break;
                case 247: keychar = 78; break;
                case 248: keychar = 164; break;
                case 249: keychar = 154; break;
                case 250: keychar = 163; break;
                case 251: keychar = 70; break;
                case 252: keychar = 147; break;
                case 253: keychar = 227; break;
                case 254: keychar = 23; break;
                default: keychar = 142; break;
            }
            // The starting key for even positions is the low byte of encoded minus keychar,
            // wrapped into 0..255. For encoded -16677, the low 16 bits are 0xbedb, so this starts
            // from 0xdb.
            int xor8key = (encoded & 0xff) - keychar;
            if (xor8key < 0) {
                xor8key += 256;
            }
            // The starting key for odd positions uses the high byte of encoded's low 16 bits,
            // which is 0xbe in the -16677 example, with the same subtraction and wrap.
            int xoreshiro8key = ((encoded & 0xffff) >>> 8) - keychar;
            if (xoreshiro8key < 0) {
                xoreshiro8key += 256;
            }
            // Characters at even and odd positions use separate keys. After each character, its
            // key is rotated right by 3 within 8 bits (0x01 becomes 0x20) and XORed with the
            // decoded character. Each result therefore depends on all earlier characters at the
            // same parity, so decoding has to run from left to right.
            for(int i = 0; i < chars.length; i ++) {
                if (i % 2 == 0) {
                    chars[i] = (char)(chars[i] ^ xor8key);
                    xor8key = ((xor8key >>> 3 | xor8key << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char)(chars[i] ^ xoreshiro8key);
                    xoreshiro8key = ((xoreshiro8key >>> 3 | xoreshiro8key << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interning and storing the result means later calls for the same index return the
            // same String instance without decoding again.
            decodedStrings[key] = new String(chars).intern();
        }
        return decodedStrings[key];
    }
    /**
     * Filled once by the static initializer; lookupString reads an entry at the index it derives
     * from a seed.
     */
    private static final String[] encodedStrings;
    /**
     * Starts all null and has the same 99 slots as encodedStrings; each slot is filled the first
     * time lookupString asks for it.
     */
    private static final String[] decodedStrings;

    // Unpacks the length-prefixed chunks of two blobs, each XOR-masked with its own key
    static {
        // Unpacks two blobs into at most 99 encoded strings. The first chunk of each blob has a
        // fixed length, and every later chunk's length is stored in the character just before it.
        String[] strings = new String[99];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int chunkLength = 7;
        int key = 151;
        int pos = -1;
        boolean lastBlob = false;
        while (true) {
            pos++;
            // The pos++ at the top skips the length character that was read for this chunk.
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Masks repeat every seven characters, and each is combined with the current
                // blob's key before the XOR.
                switch (index % 7) {
                    case 0: mask = 39; break;
                    case 1: mask = 8; break;
                    case 2: mask = 19; break;
                    case 3: mask = 3; break;
                    case 4: mask = 250; break;
                    case 5: mask = 77; break;
                    default: mask = 86; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // After a chunk of 7 starting at 0, pos is 7: the character there gives the next
            // length, and the next pass starts at 8.
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            // The second blob is the last one; reaching its end finishes the loop.
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            // The second blob starts with a chunk of 6 and uses key 220 instead of 151.
            chunkLength = 6;
            key = 220;
            pos = -1;
            lastBlob = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[99];
    }

    /**
     * The unchecked cast to a type parameter lets any Throwable, checked exceptions included, be
     * thrown from a method that declares no checked exception. The RuntimeException return type
     * lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

}
