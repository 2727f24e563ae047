/*
 * Builds an export table in which one SQL result row fans out into many output rows. fillRows
 * reads the row's fixed columns into a 41-cell array, and fillExtras picks a catalog group and
 * walks its assessments. fillItemRow then walks each assessment's sections, and fillPairRows
 * writes one row per course pair found for a section. Cell arrays are cloned at every level, so a
 * deeper level writes only its own columns and the prefix from the level above stays intact.
 * Instance maps cache catalog items, section lists, course pairs and index lists across rows,
 * while detailCache is refilled per mapped value and must be loaded before the rows that read it.
 * SQL text, headers and resource keys come from a string table decoded on demand by decryptString.
 */
package com.lorlator.custom.thales.newreports.assessment;

import com.lorlator.appl.quiz.Exam;
import com.lorlator.appl.ap.assessment.PageConfig;
import com.lorlator.appl.assessment.detail.DetailLookup;
import com.lorlator.appl.assessment.detail.NameLookup;
import com.lorlator.appl.assessment.detail.ProductDetail;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.group.CatalogGroup;
import com.lorlator.appl.catalog.group.CatalogGroupItem;
import com.lorlator.appl.data.ReportData;
import com.lorlator.appl.model.CatalogItem;
import com.lorlator.appl.model.CourseLookup;
import com.lorlator.appl.model.IndexLoader;
import com.lorlator.appl.model.ItemLookup;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.organization.OrganizationCache;
import com.lorlator.appl.rules.model.UserNameEntry;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.thales.newreports.options.CustomOptionsKey;
import com.lorlator.dao.appl.records.SectionDao;
import com.lorlator.dao.appl.response.detail.DetailDao;
import com.lorlator.dao.appl.response.detail.DetailSearch;
import com.lorlator.dao.catalog.group.CatalogGroupDao;
import com.lorlator.dao.catalog.group.CatalogGroupItemDao;
import com.lorlator.dao.item.CatalogItemDao;
import com.lorlator.jdbc.IntegerParam;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.text.TextEscaper;
import com.lorlator.db.RowMapper;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Report generator whose state outlives one row. The drop-down maps set by populate and the lookup
 * caches persist between rows. generate does not clear them, so a reused instance keeps the
 * entries of its earlier runs.
 */
public final class ExportReport
extends BaseReportGenerator {
    /**
     * Called in this order: open with the title, a bundle string and the headers, then
     * writeCaption and startTable, then writeRow for every output row from fillPairRows, and
     * finish from the outer finally of generate.
     */
    private final OutputFormatter outputFormatter;
    private final String sortLabel;
    /**
     * Not final because generate replaces the constructor's decoded value with its localized form
     * from getLocalizedString. populate and the second bound query parameter read the replaced
     * value, so that replacement has to happen first.
     */
    private String clientField;
    /**
     * Maps a course id to the catalog item found by CatalogItemDao. A null result is stored too,
     * and getCatalogItem tests key-set membership rather than the value, so a missing item is
     * looked up once per instance.
     */
    private final Map<String, CatalogItem> catalogItemCache;
    /**
     * Holds the course pairs of one section, keyed by the assessment id joined directly to the
     * section sequence. Assessment "A1" with sequence 3 uses the key "A13".
     */
    private final Map<String, List<Pair<String, Integer>>> attributeCache;
    /**
     * Maps an assessment id to the section list returned by SectionDao.findByItem, so later rows
     * that name the same assessment reuse it without a query.
     */
    private final Map<String, List<PageConfig>> attributeValueCache;
    /**
     * Holds the details of the mapped value loaded last, keyed by score number and position
     * written together as text. loadDetails clears it before refilling it.
     */
    private final Map<String, ProductDetail> detailCache;
    /**
     * Maps a course id to its index values from IndexLoader. loadIndexes fills it in batches, and
     * getIndexArray reads it expecting an entry for the course.
     */
    private final Map<String, Collection<Integer>> indexCache;
    /**
     * Drop-down value maps loaded by populate, paired with labels as follows: first with
     * clientField, second with septenaryLabel, third with denaryLabel and fourth with
     * quaternaryLabel. fillRows passes each label to fillBounds together with its own map.
     */
    private Map<String, List<String>> firstDropDownValues;
    private Map<String, List<String>> secondDropDownValues;
    private Map<String, List<String>> thirdDropDownValues;
    private Map<String, List<String>> fourthDropDownValues;
    /**
     * Row mapper that getAttributes hands to QueryExecutor to turn result rows into string and
     * integer pairs, which fillPairRows reads as a course id and a position.
     */
    private static final RowMapper<Pair<String, Integer>> pairType;
    /**
     * Decoded once at class load by the static block. decryptString then decodes a slot of it a
     * second time using the salt of the first call for that slot.
     */
    private static final String[] stringTable;
    /**
     * Memo of decryptString results by slot, the same length as stringTable. A null slot means the
     * entry has not been decoded yet.
     */
    private static final String[] decodedStringCache;

    /**
     * Sets the two labels from the string table and creates empty caches. The formatter is only
     * kept here; it is opened later in generate.
     */
    public ExportReport(OutputFormatter outputFormatter) {
        this.sortLabel = ExportReport.decryptString(12937, -14798);
        this.clientField = ExportReport.decryptString(13051, -12616);
        this.catalogItemCache = new HashMap<String, CatalogItem>();
        this.attributeCache = new HashMap<String, List<Pair<String, Integer>>>();
        this.attributeValueCache = new HashMap<String, List<PageConfig>>();
        this.detailCache = new HashMap<String, ProductDetail>();
        this.indexCache = new HashMap<String, Collection<Integer>>();
        this.outputFormatter = outputFormatter;
    }

    /**
     * Initializes the base class, localizes clientField and loads the drop-down maps. It then
     * reads the filter options from the request and context, opens the formatter with localized
     * headers, builds and runs the query, and hands the statement to fillRows. The formatter is
     * finished in a finally block, so output is closed even when the query or a row fails.
     */
    @Override
    public void generate(ReportContext reportContext) throws SQLException, ReportWizardException {
        super.initialize(reportContext);
        Connection connection = reportContext.getConnection();
        ResourceBundle resourceBundle = reportContext.getResourceBundle();
        HttpServletRequest httpServletRequest = reportContext.getRequest();
        boolean notCached = BaseReportGenerator.isNotCached();
        CalendarFactory calendarFactory = reportContext.getCalendarFactory();
        // The localized clientField must be set before populate, which loads the first drop-down
        // map under that label. The second argument is the same decoded entry the constructor
        // assigns to sortLabel.
        this.clientField = this.getLocalizedString(this.clientField, ExportReport.decryptString(12937, -14798), resourceBundle);
        this.populate(connection);
        Set<String> codeSelection = ReportOptionsKey.CODE_SELECTION.getValues(reportContext);
        // The from bound is read as a point in time and the to bound as the end of its day, so a
        // range ending on a date includes that whole day. Either bound may be null; its clause and
        // its parameters are then left out.
        Timestamp fromDate = EKPDate.getTimestamp(ReportOptionsKey.FROM_DATE.toString(), httpServletRequest, calendarFactory);
        Timestamp toDate = EKPDate.getDayEndTimestamp(ReportOptionsKey.TO_DATE.toString(), httpServletRequest, calendarFactory);
        Set<String> customSelection = Utility.readParamSet(CustomOptionsKey.CUSTOM_SELECTION.toString(), httpServletRequest);
        Set<String> groupSelection = Utility.readParamSet(ReportOptionsKey.GROUP_SELECTION.toString(), httpServletRequest);
        Set<String> typeSelection = ReportOptionsKey.TYPE_SELECTION.getValues(reportContext);
        String extraCondition = Utility.readTrimmedParam(ReportOptionsKey.EXTRA_CONDITION.toString(), httpServletRequest);
        Set<String> assessmentSelection = Utility.readParamSet(ReportOptionsKey.ASSESSMENT_SELECTION.toString(), httpServletRequest);
        String userId = ReportOptionsKey.USER_ID.getValue(reportContext);
        // Forty-one localized headers. headers.length becomes the cell count in fillRows, so a new
        // column needs a header here and a cell write in fillRows or one of the methods it calls.
        String[] headers = new String[]{
                BundleLoader.getString(ExportReport.decryptString(12958, 9130), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(13033, -32598), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12979, 20970), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(13013, 28379), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12961, 25589), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12978, 12304), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(13025, -20711), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12981, 31810), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12977, -26804), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(13010, -8614), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(13036, -13521), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(13024, 29980), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(13027, 652), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12957, 21810), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(13045, -25677), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12941, 11530), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12964, -12019), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12988, 16698), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12959, -14698), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12931, -11290), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12954, 14596), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12945, 19077), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(13034, 22162), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(13035, 8901), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12987, 17387), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(13031, -3713), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12946, -18761), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(13030, -31162), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(13037, 12345), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12965, -10070), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12968, 921), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12947, 32739), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12962, -30352), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12955, -1905), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12984, 16247), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12991, 20868), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12973, 2997), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12986, 24781), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(13038, 30262), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(12989, 10591), reportContext.getLocale()),
                BundleLoader.getString(ExportReport.decryptString(13044, -18144), reportContext.getLocale())};
        // The formatter is opened before the caption and startTable, and rows reach it only later
        // from inside fillRows.
        this.outputFormatter.open(BundleLoader.getString(ExportReport.decryptString(12929, -7617), reportContext.getLocale()), reportContext.getResourceBundle().getString(ExportReport.decryptString(13048, 4804)), headers);
        this.outputFormatter.writeCaption(reportContext.getCaption(ExportReport.decryptString(12950, -26519)));
        this.outputFormatter.startTable();
        // The code, custom, group and type filters and the extra condition are written into the
        // SQL text itself; only the four labels and the dates are bound below.
        String query = this.buildQuery(codeSelection, fromDate, toDate, customSelection, groupSelection, typeSelection, extraCondition, resourceBundle);
        try {
            PreparedStatement preparedStatement = connection.prepareStatement(query);
            Throwable primary = null;
            try {
                // Binding follows the placeholder order of the query text: four label strings
                // first, then two per date that is present, matching the clauses buildQuery
                // appends under the same null tests. With both dates, indexes 1 to 4 are labels, 5
                // and 6 the from date, and 7 and 8 the to date.
                int parameterIndex = 1;
                preparedStatement.setString(parameterIndex++, this.denaryLabel);
                preparedStatement.setString(parameterIndex++, this.clientField);
                preparedStatement.setString(parameterIndex++, this.septenaryLabel);
                preparedStatement.setString(parameterIndex++, this.quaternaryLabel);
                if (fromDate != null) {
                    preparedStatement.setTimestamp(parameterIndex++, fromDate);
                    preparedStatement.setTimestamp(parameterIndex++, fromDate);
                }
                if (toDate != null) {
                    preparedStatement.setTimestamp(parameterIndex++, toDate);
                    preparedStatement.setTimestamp(parameterIndex++, toDate);
                }
                // A fetch size of 10000 asks the driver to pull rows in large batches, since
                // fillRows reads the whole result in one forward pass.
                preparedStatement.setFetchSize(10000);
                this.fillRows(preparedStatement, reportContext, headers.length, assessmentSelection, userId);
            }
            catch (Throwable throwable) {
                primary = throwable;
                throw throwable;
            }
            finally {
                if (primary != null) {
                    try {
                        preparedStatement.close();
                    }
                    catch (Throwable closeError) {
                        primary.addSuppressed(closeError);
                        if (!notCached) {
                            preparedStatement.close();
                        }
                    }
                } else {
                    preparedStatement.close();
                }
            }
        }
        finally {
            // Runs whether preparing, binding or filling failed, so the formatter is finished
            // after partial output too.
            this.outputFormatter.finish();
        }
    }

    /**
     * Assembles the report SQL from fixed decoded fragments in a set order, then appends the
     * optional filter clauses and a closing fragment. The fixed part must yield the 23 columns
     * that fillRows reads by position, and exactly four placeholders ahead of any date
     * placeholder.
     */
    private final String buildQuery(Set<String> codeSelection, Timestamp fromDate, Timestamp toDate, Set<String> customSelection, Set<String> groupSelection, Set<String> typeSelection, String extraCondition, ResourceBundle resourceBundle) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ExportReport.decryptString(12971, -31688));
        stringBuilder.append(ExportReport.decryptString(12952, -2066));
        stringBuilder.append(ExportReport.decryptString(12936, 9284));
        // The name of Module.ROOT is spliced into three fragments built the same way: the same
        // opening fragment, the name, then a different closing fragment each time.
        stringBuilder.append(ExportReport.decryptString(12960, 9010) + Module.ROOT.getName() + ExportReport.decryptString(12985, -22320));
        stringBuilder.append(ExportReport.decryptString(12982, 23971));
        stringBuilder.append(ExportReport.decryptString(13012, 11839));
        stringBuilder.append(ExportReport.decryptString(12939, -10801));
        stringBuilder.append(ExportReport.decryptString(12932, 27349));
        stringBuilder.append(ExportReport.decryptString(12936, 9284));
        stringBuilder.append(ExportReport.decryptString(12960, 9010) + Module.ROOT.getName() + ExportReport.decryptString(12940, -18056));
        stringBuilder.append(ExportReport.decryptString(12990, 4309));
        stringBuilder.append(ExportReport.decryptString(12972, -17241));
        stringBuilder.append(ExportReport.decryptString(12936, 9284));
        stringBuilder.append(ExportReport.decryptString(12960, 9010) + Module.ROOT.getName() + ExportReport.decryptString(12966, 23897));
        stringBuilder.append(ExportReport.decryptString(12935, -25298));
        stringBuilder.append(ExportReport.decryptString(13043, -29682));
        stringBuilder.append(ExportReport.decryptString(12934, 12240));
        stringBuilder.append(ExportReport.decryptString(13039, -23693));
        stringBuilder.append(ExportReport.decryptString(12983, 2773));
        stringBuilder.append(ExportReport.decryptString(13052, -16183));
        stringBuilder.append(ExportReport.decryptString(13049, -17451));
        stringBuilder.append(ExportReport.decryptString(13014, 21373));
        stringBuilder.append(ExportReport.decryptString(13029, 29003));
        stringBuilder.append(ExportReport.decryptString(13042, 568));
        stringBuilder.append(ExportReport.decryptString(12956, -25014));
        stringBuilder.append(ExportReport.decryptString(12975, -3040));
        // Four dynamic attribute joins for drop-down attributes, built by inherited helpers; three
        // of them take the same extra decoded value.
        stringBuilder.append(this.buildDynamicLink(ExportReport.decryptString(13054, -1591), "", AttributeSet.DROP_DOWN));
        stringBuilder.append(this.buildDynamicLinkWithValue(ExportReport.decryptString(12969, 26167), "", ExportReport.decryptString(13055, -6241), AttributeSet.DROP_DOWN));
        stringBuilder.append(this.buildDynamicLinkWithValue(ExportReport.decryptString(12938, 23594), "", ExportReport.decryptString(13055, -6241), AttributeSet.DROP_DOWN));
        stringBuilder.append(this.buildDynamicLinkWithValue(ExportReport.decryptString(13050, -763), "", ExportReport.decryptString(13055, -6241), AttributeSet.DROP_DOWN));
        stringBuilder.append(ExportReport.decryptString(13026, -238));
        stringBuilder.append(ExportReport.decryptString(12951, 438));
        stringBuilder.append(ExportReport.decryptString(12963, 9291));
        stringBuilder.append(ExportReport.decryptString(12953, -3256));
        stringBuilder.append(ExportReport.decryptString(12948, 21769));
        stringBuilder.append(ExportReport.decryptString(12942, -30036));
        stringBuilder.append(ExportReport.decryptString(13015, -3633));
        // The code filter is skipped when the selection is null, is empty, or contains one
        // particular decoded value, so that value acts as no restriction.
        if (codeSelection != null && !codeSelection.isEmpty() && !codeSelection.contains(ExportReport.decryptString(12980, 29853))) {
            stringBuilder.append(ExportReport.decryptString(12928, 22150)).append(Utility.joinSet(codeSelection)).append(ExportReport.decryptString(13028, -29071));
        }
        // Each date clause must hold two placeholders, since generate binds the same timestamp
        // twice.
        if (fromDate != null) {
            stringBuilder.append(ExportReport.decryptString(12933, -9750));
        }
        if (toDate != null) {
            stringBuilder.append(ExportReport.decryptString(12943, 23212));
        }
        // The trimmed custom values are joined twice into one clause, placed between three
        // fragments.
        if (customSelection != null && !customSelection.isEmpty()) {
            stringBuilder.append(ExportReport.decryptString(13053, -25771)).append(Utility.joinSetWithTrim(customSelection, true)).append(ExportReport.decryptString(13041, -9469)).append(Utility.joinSetWithTrim(customSelection, true)).append(ExportReport.decryptString(13028, -29071));
        }
        if (groupSelection != null && !groupSelection.isEmpty()) {
            // The group and type filters end with the same closing fragment after their joined
            // value lists.
            stringBuilder.append(ExportReport.decryptString(12930, -13780)).append(Utility.joinSet(groupSelection)).append(ExportReport.decryptString(12944, -11573));
        }
        if (typeSelection != null && !typeSelection.isEmpty()) {
            stringBuilder.append(ExportReport.decryptString(12976, -25172)).append(Utility.joinSet(typeSelection)).append(ExportReport.decryptString(12944, -11573));
        }
        if (!Validate.isNull(extraCondition)) {
            // the request value is put into the SQL text: its backslashes and quotes escaped
            stringBuilder.append(ExportReport.decryptString(13047, 25203) + extraCondition.replace("\\", "\\\\").replace("'", "''") + " ");
        }
        stringBuilder.append(ExportReport.decryptString(13046, 26484));
        return stringBuilder.toString();
    }

    /**
     * Runs the query and, per result row, fills the shared columns 0 to 10 and 25 to 40 of a fresh
     * cell array, blanks 11 to 24, and hands the array to fillExtras, which produces the written
     * rows. Result columns are read strictly in order through columnIndex, so the select list and
     * this sequence must change together.
     */
    private final void fillRows(PreparedStatement preparedStatement, ReportContext reportContext, int columnCount, Set<String> assessmentSelection, String userId) throws SQLException {
        Locale locale = reportContext.getLocale();
        boolean notCached = BaseReportGenerator.isNotCached();
        Connection connection = reportContext.getConnection();
        ContextManager contextManager = reportContext.getContextManager();
        ResourceBundle resourceBundle = reportContext.getResourceBundle();
        NameFormat nameFormat = reportContext.getNameFormat();
        ReportData registry = reportContext.getReportData();
        boolean pathEnabled = contextManager.getSettings().getOrganizationSettings().isEnabled();
        int depth = contextManager.getSettings().getDisplaySettings().getDepth();
        OrganizationCache organizationManager = contextManager.getOrganizationCache();
        Map<String, Pair<String, String>> organizationNames = new HashMap<String, Pair<String, String>>();
        // All catalog groups and their items are read before the query runs, one lookup per group.
        // fillExtras later reads this map by the group key of a row.
        List<CatalogGroup> groups = new CatalogGroupDao(connection).findAll();
        Map<String, List<CatalogGroupItem>> groupItems = new HashMap<String, List<CatalogGroupItem>>();
        Iterator<CatalogGroup> groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            String groupKey = groupIterator.next().getKey();
            groupItems.put(groupKey, CatalogGroupItemDao.findByGroup(connection, groupKey));
            if (!notCached) break;
        }
        // When a user id option is given, that user's name entry is built once here and compared
        // with the user list of every row below.
        UserNameEntry userNameEntry = null;
        if (!Validate.isNull(userId)) {
            UserAssignment userAssignment = UserAssignment.load(contextManager, connection, userId);
            userNameEntry = new UserNameEntry(new PersonName(userAssignment.getFirstName(), userAssignment.getMiddleName(), userAssignment.getLastName()), userAssignment.getUserId());
        }
        // The result set is closed with the same suppressed-exception pattern that generate uses
        // for the statement.
        ResultSet resultSet = preparedStatement.executeQuery();
        Throwable primary = null;
        try {
            while (resultSet.next()) {
                CellValue[] cells = new CellValue[columnCount];
                int cellIndex = 0;
                int columnIndex = 1;
                // The first three columns are ids used only for lookups: rowId feeds loadPairs,
                // and itemId with subItemId feed the user list and the group key.
                String rowId = resultSet.getString(columnIndex++);
                String itemId = resultSet.getString(columnIndex++);
                String subItemId = resultSet.getString(columnIndex++);
                List<UserNameEntry> userEntries = this.loadCachedList(connection, itemId, subItemId);
                // Rows whose user list lacks the selected user are skipped. The test uses
                // List.contains, so it depends on UserNameEntry.equals.
                if (userNameEntry != null) {
                    boolean contained = userEntries.contains(userNameEntry);
                    if (!contained && notCached) continue;
                }
                // Cell 0 holds the date, cell 1 the localized label of the module named in result
                // column 5, and cells 2 to 8 the text of columns 6 to 12. The result of
                // Module.fromLabel is dereferenced, so it must recognise the stored label.
                cells[cellIndex++] = CellFactory.date(resultSet.getDate(columnIndex++));
                Module navPage = Module.fromLabel(resultSet.getString(columnIndex++));
                cells[cellIndex++] = CellFactory.ofText(navPage.getLabel(locale));
                cells[cellIndex++] = CellFactory.ofText(resultSet.getString(columnIndex++));
                cells[cellIndex++] = CellFactory.ofText(resultSet.getString(columnIndex++));
                cells[cellIndex++] = CellFactory.ofText(resultSet.getString(columnIndex++));
                cells[cellIndex++] = CellFactory.ofText(resultSet.getString(columnIndex++));
                cells[cellIndex++] = CellFactory.ofText(resultSet.getString(columnIndex++));
                cells[cellIndex++] = CellFactory.ofText(resultSet.getString(columnIndex++));
                cells[cellIndex++] = CellFactory.ofText(resultSet.getString(columnIndex++));
                // The organization is loaded on every row that reaches this point, but its
                // cost-centre path and department name are cached per organization id in
                // organizationNames for this run.
                String organizationId = resultSet.getString(columnIndex++);
                Organization2 organization2 = Organization2.load(contextManager, connection, organizationId);
                Pair<String, String> pair;
                if (!organizationNames.keySet().contains(organizationId)) {
                    String organizationPath = organization2.getCostCentre(connection, pathEnabled, depth, organizationManager);
                    String organizationName = organization2.getDepartment(contextManager, connection).getName();
                    pair = new Pair<String, String>(organizationPath, organizationName);
                    organizationNames.put(organizationId, pair);
                    if (!notCached) {
                        pair = organizationNames.get(organizationId);
                    }
                } else {
                    pair = organizationNames.get(organizationId);
                }
                // Cells 9 and 10 take the cached path and name, or stay empty when
                // Organization2.load returns null.
                cells[cellIndex++] = organization2 != null ? CellFactory.ofText(pair.first) : CellFactory.EMPTY;
                cells[cellIndex++] = organization2 != null ? CellFactory.ofText(pair.second) : CellFactory.EMPTY;
                // Cell 25 gets the formatted names of the row's users from loadCachedList. The
                // decoded separator is added only once names is non-empty, so it sits between
                // names and not in front of the first.
                int column = 25;
                StringBuilder names = new StringBuilder();
                Iterator<UserNameEntry> entryIterator = userEntries.iterator();
                while (entryIterator.hasNext()) {
                    UserNameEntry entry = entryIterator.next();
                    if (names.toString().length() > 0) {
                        names.append(ExportReport.decryptString(12949, -31226));
                    }
                    names.append(nameFormat.formatName(entry.getName()));
                    if (!notCached) break;
                }
                cells[column++] = CellFactory.ofText(names.toString());
                // Cells 26 to 28 take result columns 14 to 16 as text, cell 29 takes column 17
                // escaped by TextEscaper, and cell 30 the transaction type name mapped from the
                // code in column 18.
                cells[column++] = CellFactory.ofText(resultSet.getString(columnIndex++));
                cells[column++] = CellFactory.ofText(resultSet.getString(columnIndex++));
                cells[column++] = CellFactory.ofText(resultSet.getString(columnIndex++));
                cells[column++] = CellFactory.ofText(TextEscaper.escape(resultSet.getString(columnIndex++)));
                cells[column++] = CellFactory.ofText(registry.getLookups().getTransactionTypes().get(resultSet.getString(columnIndex++)));
                String clientValue = resultSet.getString(columnIndex++);
                // Column advances by two after every fillBounds call, so each label owns two
                // cells: 31 and 32 here, 33 and 34 for quaternaryLabel, 37 and 38 for denaryLabel,
                // 39 and 40 for septenaryLabel.
                this.fillBounds(resourceBundle, cells, column, this.clientField, clientValue, this.firstDropDownValues);
                column += 2;
                String quaternaryValue = resultSet.getString(columnIndex++);
                this.fillBounds(resourceBundle, cells, column, this.quaternaryLabel, quaternaryValue, this.fourthDropDownValues);
                column += 2;
                String code = resultSet.getString(columnIndex++);
                // Cells 35 and 36 hold the raw code from result column 21 and the value
                // getCachedValue returns for it with the argument 1.
                String codeName = this.getCachedValue(connection, 1, code);
                cells[column++] = CellFactory.ofText(code);
                cells[column++] = CellFactory.ofText(codeName);
                String denaryValue = resultSet.getString(columnIndex++);
                this.fillBounds(resourceBundle, cells, column, this.denaryLabel, denaryValue, this.thirdDropDownValues);
                column += 2;
                String septenaryValue = resultSet.getString(columnIndex++);
                this.fillBounds(resourceBundle, cells, column, this.septenaryLabel, septenaryValue, this.secondDropDownValues);
                column += 2;
                // columns 11 to 24 are filled per assessment in fillExtras
                int extraIndex = 11;
                cells[extraIndex++] = CellFactory.EMPTY;
                cells[extraIndex++] = CellFactory.EMPTY;
                cells[extraIndex++] = CellFactory.EMPTY;
                cells[extraIndex++] = CellFactory.EMPTY;
                cells[extraIndex++] = CellFactory.EMPTY;
                cells[extraIndex++] = CellFactory.EMPTY;
                cells[extraIndex++] = CellFactory.EMPTY;
                cells[extraIndex++] = CellFactory.EMPTY;
                cells[extraIndex++] = CellFactory.EMPTY;
                cells[extraIndex++] = CellFactory.EMPTY;
                cells[extraIndex++] = CellFactory.EMPTY;
                cells[extraIndex++] = CellFactory.EMPTY;
                cells[extraIndex++] = CellFactory.EMPTY;
                cells[extraIndex++] = CellFactory.EMPTY;
                // The base row itself is never written; writeRow is called only in fillPairRows. A
                // result row with no group, assessment, section or course pair therefore produces
                // no output.
                this.fillExtras(reportContext, connection, groupItems, cells, extraIndex, rowId, itemId, subItemId, navPage, organization2, locale, assessmentSelection);
                if (!notCached) break;
            }
        }
        catch (Throwable throwable) {
            primary = throwable;
            throw throwable;
        }
        finally {
            if (primary != null) {
                try {
                    resultSet.close();
                }
                catch (Throwable closeError) {
                    primary.addSuppressed(closeError);
                    if (!notCached) {
                        resultSet.close();
                    }
                }
            } else {
                resultSet.close();
            }
        }
    }

    /**
     * Fans one base row out over the assessments of the catalog group named by getAssessmentText,
     * then over mapped values and sections, passing a fresh clone of the row down per assessment.
     * When no group key is found, it returns the given index and writes nothing.
     */
    private int fillExtras(ReportContext reportContext, Connection connection, Map<String, List<CatalogGroupItem>> groupItems, CellValue[] cells, int index, String rowId, String itemId, String subItemId, Module navPage, Organization2 organization2, Locale locale, Set<String> assessmentSelection) {
        boolean notCached = BaseReportGenerator.isNotCached();
        String groupKey = this.getAssessmentText(reportContext, connection, itemId, subItemId, organization2, navPage);
        if (Validate.isNull(groupKey)) {
            return index;
        }
        List<CatalogGroupItem> items = groupItems.get(groupKey);
        // indexPairs receives the pairs loaded for rowId before getMappedValues is asked about any
        // assessment of this row.
        this.indexPairs(this.loadPairs(connection, rowId));
        if (items != null) {
            for (CatalogGroupItem item : items) {
                // Restarting at 11 and cloning the base row keeps values of an earlier assessment
                // out of this one. If getCachedItem returns null, cells 12 and 13 stay empty
                // rather than showing the previous assessment's category and name.
                index = 11;
                CellValue[] rowCells = cells.clone();
                String assessmentId = item.getItemId();
                // When an assessment selection is given, items outside it are skipped; a null or
                // empty selection keeps all items.
                if (assessmentSelection != null && !assessmentSelection.isEmpty() && !assessmentSelection.contains(assessmentId) && notCached) continue;
                rowCells[index++] = CellFactory.ofText(assessmentId);
                Exam assessment = this.getCachedItem(connection, assessmentId);
                List<String> mappedValues = this.getMappedValues(assessmentId);
                if (assessment != null) {
                    rowCells[index++] = CellFactory.ofText(assessment.getCategory().getLabel(locale));
                    rowCells[index++] = CellFactory.ofText(assessment.getName());
                    List<PageConfig> attemptScores = this.getCachedValues(connection, assessmentId);
                    if (mappedValues != null && !mappedValues.isEmpty()) {
                        Iterator<String> valueIterator = mappedValues.iterator();
                        while (valueIterator.hasNext()) {
                            String mappedValue = valueIterator.next();
                            // loadDetails must run before fillItemRow for this mapped value,
                            // because fillDetailValue reads detailCache, which holds only the
                            // details of the value loaded last.
                            this.loadDetails(connection, mappedValue);
                            if (attemptScores != null) {
                                Iterator<PageConfig> scoreIterator = attemptScores.iterator();
                                while (scoreIterator.hasNext()) {
                                    this.fillItemRow(reportContext, connection, locale, rowCells, assessmentId, mappedValue, scoreIterator.next());
                                    if (!notCached) break;
                                }
                            }
                            if (!notCached) break;
                        }
                    }
                }
                if (!notCached) {
                    return index;
                }
            }
            return index;
        }
        return index;
    }

    /**
     * Replaces the contents of detailCache with the product details of one mapped value.
     */
    private void loadDetails(Connection connection, String mappedValue) {
        this.detailCache.clear();
        boolean notCached = BaseReportGenerator.isNotCached();
        for (ProductDetail productDetail : ProductDetail.load(connection, mappedValue)) {
            // The key joins the two numbers as text, so score 3 and position 7 give "37";
            // fillDetailValue builds its key the same way.
            String key = productDetail.getScoreNumber() + "" + productDetail.getPosition();
            this.detailCache.put(key, productDetail);
            if (!notCached) break;
        }
    }

    /**
     * Returns the section list for an assessment, querying SectionDao once per id. A null answer
     * is cached as well, because membership is tested on the key set.
     */
    private List<PageConfig> getCachedValues(Connection connection, String assessmentId) {
        List<PageConfig> list;
        if (!this.attributeValueCache.keySet().contains(assessmentId)) {
            list = SectionDao.findByItem(connection, assessmentId);
            this.attributeValueCache.put(assessmentId, list);
        } else {
            list = this.attributeValueCache.get(assessmentId);
        }
        return list;
    }

    /**
     * Puts the section title in cell 14 of a clone of the assessment row, then passes this
     * section's course pairs to fillPairRows. A new empty name map is created per section, so
     * names cached by lookupName are shared only within this section.
     */
    private int fillItemRow(ReportContext reportContext, Connection connection, Locale locale, CellValue[] cells, String assessmentId, String mappedValue, PageConfig attemptScore) {
        int index = 14;
        int scoreNumber = attemptScore.getSequence();
        CellValue[] rowCells = cells.clone();
        rowCells[index++] = CellFactory.ofText(attemptScore.getTitle());
        List<Pair<String, Integer>> list = this.getAttributes(connection, assessmentId, scoreNumber);
        if (list != null) {
            this.fillPairRows(reportContext, connection, index, locale, rowCells, list, scoreNumber, mappedValue, new HashMap<Integer, String>());
        }
        return index;
    }

    /**
     * Returns the course id and position pairs for one section of an assessment. It queries once
     * per key through QueryExecutor, with the assessment id and section sequence as parameters,
     * and caches null results too.
     */
    private List<Pair<String, Integer>> getAttributes(Connection connection, String assessmentId, int scoreNumber) {
        String key = assessmentId + "" + scoreNumber;
        List<Pair<String, Integer>> list;
        if (!this.attributeCache.keySet().contains(key)) {
            ExportReport.decryptString(13032, -5900);
            list = QueryExecutor.queryForList(ExportReport.decryptString(13040, 10691), connection, ExportReport.decryptString(13032, -5900), pairType, new StringParam(assessmentId), new IntegerParam(scoreNumber));
            this.attributeCache.put(assessmentId + "" + scoreNumber, list);
        } else {
            list = this.attributeCache.get(key);
        }
        return list;
    }

    /**
     * Fills cells 15 to 24 on a clone of the section row and writes one output row per course pair
     * whose course lookup succeeds and whose mapped value is present. Index lists for the pairs'
     * courses are batch-loaded first, so getIndexArray can find them.
     */
    private int fillPairRows(ReportContext reportContext, Connection connection, int index, Locale locale, CellValue[] cells, List<Pair<String, Integer>> pairs, int scoreNumber, String mappedValue, Map<Integer, String> map) {
        boolean notCached = BaseReportGenerator.isNotCached();
        ResourceBundle resourceBundle = reportContext.getResourceBundle();
        if (pairs != null) {
            this.loadIndexes(connection, pairs);
            Iterator<Pair<String, Integer>> iterator = pairs.iterator();
            while (iterator.hasNext()) {
                Pair<String, Integer> pair = iterator.next();
                String courseId = pair.first;
                int position = pair.second;
                index = 15;
                CellValue[] rowCells = cells.clone();
                CourseLookup courseLookup = reportContext.getReportData().findCourse(connection, courseId);
                // A pair whose course is not found by findCourse produces no row.
                if (courseLookup != null) {
                    rowCells[index++] = CellFactory.ofText(courseLookup.getTitle().getText(locale));
                    rowCells[index++] = CellFactory.ofNumber(position);
                    rowCells[index++] = CellFactory.ofText(courseId);
                    CatalogItem catalogItem = this.getCatalogItem(connection, courseId);
                    rowCells[index++] = catalogItem != null ? CellFactory.ofText(catalogItem.getCode()) : CellFactory.EMPTY;
                    rowCells[index++] = catalogItem != null ? CellFactory.ofText(catalogItem.getTitle().getLabel(locale)) : CellFactory.EMPTY;
                    // Cell 20 takes the escaped owner id. Cell 21 is left for fillDetailValue, so
                    // the index then jumps to 22.
                    rowCells[index++] = CellFactory.ofText(TextEscaper.escape(courseLookup.getOwner().getId()));
                    index = 22;
                    // Slots 1 and 2 of the index array are resolved to names through ItemLookup,
                    // and a slot holding -1 gives an empty cell. For indexes [40, 57], cell 22
                    // shows the name for 40 and cell 23 the name for 57.
                    int[] levels = this.getIndexArray(courseId);
                    rowCells[index++] = levels.length >= 2 & levels[1] != -1 ? CellFactory.ofText(ItemLookup.getName(connection, levels[1], reportContext.getReportData())) : CellFactory.EMPTY;
                    rowCells[index++] = levels.length >= 3 & levels[2] != -1 ? CellFactory.ofText(ItemLookup.getName(connection, levels[2], reportContext.getReportData())) : CellFactory.EMPTY;
                    rowCells[index++] = catalogItem != null ? CellFactory.date(catalogItem.getDate()) : CellFactory.EMPTY;
                    // The row is written only after fillDetailValue has set cell 21. When
                    // Validate.isNull reports the mapped value absent, the row is built but not
                    // written.
                    if (!Validate.isNull(mappedValue)) {
                        this.fillDetailValue(connection, courseId, position, scoreNumber, mappedValue, rowCells, courseLookup, resourceBundle, map);
                        this.outputFormatter.writeRow(rowCells);
                    }
                }
                if (!notCached) break;
            }
        }
        return index;
    }

    /**
     * Returns the catalog item for a course, looking it up once per course id for this instance,
     * with null results cached as well.
     */
    private CatalogItem getCatalogItem(Connection connection, String courseId) {
        CatalogItem catalogItem;
        if (!this.catalogItemCache.keySet().contains(courseId)) {
            catalogItem = CatalogItemDao.find(connection, courseId);
            this.catalogItemCache.put(courseId, catalogItem);
        } else {
            catalogItem = this.catalogItemCache.get(courseId);
        }
        return catalogItem;
    }

    /**
     * Sets cell 21 to the answer text for one course in one section, read from detailCache by
     * score number and position and rendered according to the course type. With no stored detail,
     * the text stays an empty string.
     */
    private int fillDetailValue(Connection connection, String courseId, int position, int scoreNumber, String mappedValue, CellValue[] cells, CourseLookup courseLookup, ResourceBundle resourceBundle, Map<Integer, String> map) {
        boolean cachedFlag = BaseReportGenerator.getCachedFlag();
        int index = 21;
        String text = "";
        ProductDetail productDetail = this.detailCache.get(scoreNumber + "" + position);
        if (productDetail != null) {
            // each case falls through to the next one only while the flag is set
            switch (courseLookup.getType()) {
                // Type 1: the stored value is a 1-based option number, so "3" selects
                // options.get(2) of the DetailDao found for the course. Zero or a negative number
                // leaves the text empty, and a non-numeric value makes parseInt throw
                // NumberFormatException.
                case 1: {
                    int optionNumber = Integer.parseInt(productDetail.getValue());
                    if (optionNumber <= 0) break;
                    DetailDao detailDao = DetailDao.find(connection, courseId);
                    text = detailDao != null ? detailDao.getOptions().get(optionNumber - 1).getText() : "";
                    if (!cachedFlag) break;
                }
                // Type 2: one of two bundle strings, chosen by whether the stored value is empty.
                case 2:
                    text = productDetail.getValue().equals("") ? resourceBundle.getString(ExportReport.decryptString(12967, 25575)) : resourceBundle.getString(ExportReport.decryptString(12970, -15318));
                    if (!cachedFlag) break;
                // Type 4: the name registered for this position in the section's name map, or
                // empty text.
                case 4:
                    text = this.lookupName(connection, position, scoreNumber, mappedValue, map);
                    if (!cachedFlag) break;
                // Type 5: the text of the DetailLookup for the mapped value, score number and
                // position, or empty text if none is found.
                case 5: {
                    DetailLookup detailLookup = DetailLookup.find(connection, mappedValue, scoreNumber, position);
                    text = detailLookup != null ? detailLookup.getText() : "";
                    if (!cachedFlag) break;
                }
                // Type 6: the stored value as it is.
                case 6:
                    text = productDetail.getValue();
                    if (!cachedFlag) break;
                // Type 7: the stored value is split on a decoded separator and joined with spaces
                // when a DetailSearch exists for the course and the value is non-empty; otherwise
                // an empty list is joined.
                case 7: {
                    String rawValue = productDetail.getValue();
                    DetailSearch detailSearch = DetailSearch.find(connection, courseId);
                    List<String> parts = new ArrayList<String>();
                    if (detailSearch != null && !rawValue.equals("")) {
                        parts = Arrays.asList(rawValue.split(ExportReport.decryptString(13011, -21151)));
                    }
                    text = Utility.join(parts, " ", "");
                    if (!cachedFlag) break;
                }
                // Type 3 and any type not listed get one fixed bundle string.
                default:
                    text = resourceBundle.getString(ExportReport.decryptString(12974, -18232));
            }
        }
        // The cell is written as text even when no detail was stored, replacing the empty cell
        // from the clone.
        cells[index++] = CellFactory.ofText(text);
        return index;
    }

    /**
     * Collects the course ids of the pairs that have no cached index list and loads them in one
     * IndexLoader call, so ids already cached are not queried again.
     */
    private void loadIndexes(Connection connection, List<Pair<String, Integer>> pairs) {
        List<String> missing = new ArrayList<String>();
        boolean notCached = BaseReportGenerator.isNotCached();
        for (Pair<String, Integer> pair : pairs) {
            if (!this.indexCache.containsKey(pair.first)) {
                missing.add(pair.first);
            }
            if (!notCached) break;
        }
        // putAll adds only what IndexLoader returns; a course missing from that map stays uncached
        // and is requested again by the next call that meets it.
        this.indexCache.putAll(IndexLoader.load(connection, missing));
    }

    /**
     * Spreads the cached index values of a course into a 16-slot array from slot 1 onward, in the
     * collection's iteration order. Slot 0 and unused slots hold -1, so values [40, 57] give -1,
     * 40, 57, then -1 through slot 15.
     */
    private int[] getIndexArray(String courseId) {
        Collection<Integer> indexes = this.indexCache.get(courseId);
        boolean notCached = BaseReportGenerator.isNotCached();
        int[] result = new int[16];
        Arrays.fill(result, -1);
        int index = 1;
        for (Integer value : indexes) {
            result[index++] = value;
            if (!notCached) break;
        }
        return result;
    }

    /**
     * Returns the name stored for a position in the section's map, first loading the
     * position-to-name pairs for the mapped value and score number when that position is missing.
     */
    private String lookupName(Connection connection, int position, int scoreNumber, String mappedValue, Map<Integer, String> map) {
        boolean notCached = BaseReportGenerator.isNotCached();
        if (!map.containsKey(position)) {
            // Pairs arrive as name then position and are stored the other way round, position to
            // name. A null list returns empty text without caching anything, and a position still
            // absent after loading triggers another load on its next lookup.
            List names = NameLookup.load(connection, mappedValue, scoreNumber);
            if (names == null) {
                return "";
            }
            Iterator iterator = names.iterator();
            while (iterator.hasNext()) {
                Pair pair = (Pair)iterator.next();
                ((Map)map).put(pair.second, pair.first);
                if (!notCached) break;
            }
        }
        // A position that is still absent yields empty text.
        String name = map.get(position);
        return name == null ? "" : name;
    }

    /**
     * Loads the four drop-down maps by label. generate calls this after localizing clientField, so
     * the first map is loaded under the localized label.
     */
    @Override
    protected void populate(Connection connection) throws SQLException {
        this.firstDropDownValues = this.loadMapping(this.clientField, AttributeSet.DROP_DOWN, connection);
        this.secondDropDownValues = this.loadMapping(this.septenaryLabel, AttributeSet.DROP_DOWN, connection);
        this.thirdDropDownValues = this.loadMapping(this.denaryLabel, AttributeSet.DROP_DOWN, connection);
        this.fourthDropDownValues = this.loadMapping(this.quaternaryLabel, AttributeSet.DROP_DOWN, connection);
    }

    // Decodes the table entry selected by id with the given salt and caches the result.
    private static String decryptString(int id, int salt) {
        // XORs the id with 0x32b6 and keeps 16 bits to get the slot; for example id 12928, hex
        // 3280, gives hex 36, which is slot 54.
        int slot = (id ^ 0x32b6) & 0xffff;
        if (decodedStringCache[slot] == null) {
            char[] chars = stringTable[slot].toCharArray();
            int seed;
            // The low byte of the slot's first character selects a seed from a fixed 256-entry
            // table.
            switch (chars[0] & 0xff) {
                case 0: seed = 131; break;
                case 1: seed = 143; break;
                case 2: seed = 82; break;
                case 3: seed = 203; break;
                case 4: seed = 33; break;
                case 5: seed = 0; break;
                case 6: seed = 34; break;
                case 7: seed = 207; break;
                case 8: seed = 29; break;
                case 9: seed = 171; break;
                case 10: seed = 77; break;
                case 11: seed = 72; break;
                case 12: seed = 40; break;
                case 13: seed = 41; break;
                case 14: seed = 150; break;
                case 15: seed = 254; break;
                case 16: seed = 57; break;
                case 17: seed = 120; break;
                case 18: seed = 183; break;
                case 19: seed = 156; break;
                case 20: seed = 152; break;
                case 21: seed = 225; break;
                case 22: seed = 140; break;
                case 23: seed = 79; break;
                case 24: seed = 192; break;
                case 25: seed = 36; break;
                case 26: seed = 91; break;
                case 27: seed = 161; break;
                case 28: seed = 7; break;
                case 29: seed = 241; break;
                case 30: seed = 32; break;
                case 31: seed = 108; break;
                case 32: seed = 147; break;
                case 33: seed = 226; break;
                case 34: seed = 109; break;
                case 35: seed = 228; break;
                case 36: seed = 2; break;
                case 37: seed = 95; break;
                case 38: seed = 169; break;
                case 39: seed = 56; break;
                case 40: seed = 174; break;
                case 41: seed = 110; break;
                case 42: seed = 195; break;
                case 43: seed = 172; break;
                case 44: seed = 73; break;
                case 45: seed = 223; break;
                case 46: seed = 187; break;
                case 47: seed = 215; break;
                case 48: seed = 130; break;
                case 49: seed = 233; break;
                case 50: seed = 137; break;
                case 51: seed = 38; break;
                case 52: seed = 107; break;
                case 53: seed = 248; break;
                case 54: seed = 100; break;
                case 55: seed = 213; break;
                case 56: seed = 185; break;
                case 57: seed = 20; break;
                case 58: seed = 197; break;
                case 59: seed = 1; break;
                case 60: seed = 28; break;
                case 61: seed = 105; break;
                case 62: seed = 199; break;
                case 63: seed = 235; break;
                case 64: seed = 101; break;
                case 65: seed = 210; break;
                case 66: seed = 90; break;
                case 67: seed = 104; break;
                case 68: seed = 246; break;
                case 69: seed = 124; break;
                case 70: seed = 4; break;
                case 71: seed = 189; break;
                case 72: seed = 209; break;
                case 73: seed = 167; break;
                case 74: seed = 19; break;
                case 75: seed = 219; break;
                case 76: seed = 151; break;
                case 77: seed = 214; break;
                case 78: seed = 123; break;
                case 79: seed = 47; break;
                case 80: seed = 84; break;
                case 81: seed = 114; break;
                case 82: seed = 94; break;
                case 83: seed = 134; break;
                case 84: seed = 146; break;
                case 85: seed = 249; break;
                case 86: seed = 51; break;
                case 87: seed = 6; break;
                case 88: seed = 236; break;
                case 89: seed = 97; break;
                case 90: seed = 78; break;
                case 91: seed = 127; break;
                case 92: seed = 24; break;
                case 93: seed = 144; break;
                case 94: seed = 148; break;
                case 95: seed = 221; break;
                case 96: seed = 205; break;
                case 97: seed = 157; break;
                case 98: seed = 253; break;
                case 99: seed = 163; break;
                case 100: seed = 237; break;
                case 101: seed = 118; break;
                case 102: seed = 5; break;
                case 103: seed = 154; break;
                case 104: seed = 141; break;
                case 105: seed = 23; break;
                case 106: seed = 111; break;
                case 107: seed = 13; break;
                case 108: seed = 142; break;
                case 109: seed = 43; break;
                case 110: seed = 8; break;
                case 111: seed = 218; break;
                case 112: seed = 188; break;
                case 113: seed = 66; break;
                case 114: seed = 153; break;
                case 115: seed = 173; break;
                case 116: seed = 103; break;
                case 117: seed = 224; break;
                case 118: seed = 31; break;
                case 119: seed = 227; break;
                case 120: seed = 46; break;
                case 121: seed = 250; break;
                case 122: seed = 212; break;
                case 123: seed = 245; break;
                case 124: seed = 93; break;
                case 125: seed = 113; break;
                case 126: seed = 217; break;
                case 127: seed = 21; break;
                case 128: seed = 80; break;
                case 129: seed = 160; break;
                case 130: seed = 98; break;
                case 131: seed = 244; break;
                case 132: seed = 119; break;
                case 133: seed = 138; break;
                case 134: seed = 170; break;
                case 135: seed = 196; break;
                case 136: seed = 179; break;
                case 137: seed = 3; break;
                case 138: seed = 139; break;
                case 139: seed = 251; break;
                case 140: seed = 14; break;
                case 141: seed = 89; break;
                case 142: seed = 168; break;
                case 143: seed = 59; break;
                case 144: seed = 76; break;
                case 145: seed = 75; break;
                case 146: seed = 58; break;
                case 147: seed = 247; break;
                case 148: seed = 86; break;
                case 149: seed = 234; break;
                case 150: seed = 208; break;
                case 151: seed = 240; break;
                case 152: seed = 182; break;
                case 153: seed = 220; break;
                case 154: seed = 193; break;
                case 155: seed = 194; break;
                case 156: seed = 239; break;
                case 157: seed = 198; break;
                case 158: seed = 180; break;
                case 159: seed = 159; break;
                case 160: seed = 162; break;
                case 161: seed = 61; break;
                case 162: seed = 81; break;
                case 163: seed = 231; break;
                case 164: seed = 126; break;
                case 165: seed = 17; break;
                case 166: seed = 64; break;
                case 167: seed = 18; break;
                case 168: seed = 145; break;
                case 169: seed = 115; break;
                case 170: seed = 92; break;
                case 171: seed = 74; break;
                case 172: seed = 102; break;
                case 173: seed = 53; break;
                case 174: seed = 121; break;
                case 175: seed = 136; break;
                case 176: seed = 242; break;
                case 177: seed = 178; break;
                case 178: seed = 62; break;
                case 179: seed = 22; break;
                case 180: seed = 158; break;
                case 181: seed = 11; break;
                case 182: seed = 186; break;
                case 183: seed = 15; break;
                case 184: seed = 112; break;
                case 185: seed = 60; break;
                case 186: seed = 16; break;
                case 187: seed = 52; break;
                case 188: seed = 55; break;
                case 189: seed = 10; break;
                case 190: seed = 243; break;
                case 191: seed = 201; break;
                case 192: seed = 68; break;
                case 193: seed = 45; break;
                case 194: seed = 211; break;
                case 195: seed = 135; break;
                case 196: seed = 200; break;
                case 197: seed = 67; break;
                case 198: seed = 35; break;
                case 199: seed = 27; break;
                case 200: seed = 165; break;
                case 201: seed = 69; break;
                case 202: seed = 42; break;
                case 203: seed = 166; break;
                case 204: seed = 117; break;
                case 205: seed = 202; break;
                case 206: seed = 177; break;
                case 207: seed = 181; break;
                case 208: seed = 229; break;
                case 209: seed = 87; break;
                case 210: seed = 164; break;
                case 211: seed = 149; break;
                case 212: seed = 255; break;
                case 213: seed = 99; break;
                case 214: seed = 85; break;
                case 215: seed = 191; break;
                case 216: seed = 12; break;
                case 217: seed = 122; break;
                case 218: seed = 129; break;
                case 219: seed = 37; break;
                case 220: seed = 48; break;
                case 221: seed = 252; break;
                case 222: seed = 128; break;
                case 223: seed = 216; break;
                case 224: seed = 132; break;
                case 225: seed = 206; break;
                case 226: seed = 83; break;
                case 227: seed = 232; break;
                case 228: seed = 175; break;
                case 229: seed = 63; break;
                case 230: seed = 230; break;
                case 231: seed = 25; break;
                case 232: seed = 155; break;
                case 233: seed = 133; break;
                case 234: seed = 70; break;
                case 235: seed = 204; break;
                case 236: seed = 190; break;
                case 237: seed = 30; break;
                case 238: seed = 39; break;
                case 239: seed = 238; break;
                case 240: seed = 125; break;
                case 241: seed = 176; break;
                case 242: seed = 26; break;
                case 243: seed = 96; break;
                case 244: seed = 222; break;
                case 245: seed = 184; break;
                case 246: seed = 88; break;
                case 247: seed = 106; break;
                case 248: seed = 54; break;
                case 249: seed = 71; break;
                case 250: seed = 50; break;
                case 251: seed = 49; break;
                case 252: seed = 116; break;
                case 253: seed = 9; break;
                case 254: seed = 44; break;
                default: seed = 65; break;
            }
            // The salt supplies two starting keys, both reduced by the seed and wrapped into 0 to
            // 255: its low byte for even positions and its next byte for odd positions. For salt
            // -14798 the low 16 bits are hex C632, so the even key starts from hex 32 and the odd
            // key from hex C6.
            int evenKey = (salt & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((salt & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Every character is XORed with the running key of its parity. That key is then
            // rotated right by three within eight bits and XORed with the decoded character. Each
            // character therefore depends on the earlier ones of the same parity, and decoding
            // must run from the start.
            for (int index = 0; index < chars.length; index++) {
                if (index % 2 == 0) {
                    chars[index] = (char) (chars[index] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                } else {
                    chars[index] = (char) (chars[index] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }
            // The interned result is stored in the slot, so later calls with the same id return it
            // without decoding, and their salt is not used once the slot is filled.
            decodedStringCache[slot] = new String(chars).intern();
        }
        return decodedStringCache[slot];
    }

    // Unpacks the length-prefixed string table: the first block uses key 252, the second key 219.
    static {
        // Reads length-prefixed parts from two packed blocks into the 102-entry table in order,
        // XOR-ing every character with the block key combined with a mask that repeats every seven
        // characters.
        String[] table = new String[102];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0015';
        int position = -1;
        int key = 252;
        boolean secondBlock = false;
        while (true) {
            position++;
            // position is moved past the length character before the part is cut. The first part
            // starts at 0 with the initial length 21, and the next length character sits directly
            // after it.
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Masks cycle by index modulo 7, so characters 0 and 7 of a part share a mask.
                switch (index % 7) {
                    case 0: mask = 7; break;
                    case 1: mask = 183; break;
                    case 2: mask = 20; break;
                    case 3: mask = 238; break;
                    case 4: mask = 194; break;
                    case 5: mask = 55; break;
                    default: mask = 64; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            // If the position after the part is still inside the block, the character there gives
            // the length of the next part; otherwise the block is finished.
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            // After the second block the loop ends; after the first it restarts on the second
            // block with that block's key and an initial part length of 36.
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '$';
            position = -1;
            key = 219;
            secondBlock = true;
        }
        // The table is assigned only after the loop, together with a decode cache of the same size
        // and the row mapper used by getAttributes.
        stringTable = table;
        decodedStringCache = new String[102];
        pairType = new ItemCodeFunction();
    }

}
