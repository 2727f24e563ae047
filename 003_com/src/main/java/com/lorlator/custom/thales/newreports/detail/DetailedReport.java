package com.lorlator.custom.thales.newreports.detail;

import com.lorlator.appl.advisors.entries.AppEntry;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.appraisal.AppraisalItem;
import com.lorlator.appl.ap.assessment.PageConfig;
import com.lorlator.appl.appraisal.responses.ItemPairs;
import com.lorlator.appl.appraisal.responses.ItemValue;
import com.lorlator.appl.appraisal.responses.PermissionCheck;
import com.lorlator.appl.attributes.AttributeRecord;
import com.lorlator.appl.attributes.PageLookup;
import com.lorlator.appl.attributes.PoolIdLookup;
import com.lorlator.appl.attributes.PoolNodeDao;
import com.lorlator.appl.cache.ReportCache;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.model.AssessmentItem;
import com.lorlator.appl.catalog.model.CatalogEntry;
import com.lorlator.appl.organization.OrgExtendRepository;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.thales.newreports.options.CustomOptionsKey;
import com.lorlator.dao.accounts.AccountDao;
import com.lorlator.dao.appl.choices.data.MultiRecord;
import com.lorlator.dao.appl.choices.data.PartRecord;
import com.lorlator.dao.appl.records.SectionDao;
import com.lorlator.dao.catalog.items.AssessmentItemDao;
import com.lorlator.dao.catalog.items.AssessmentItemQuery;
import com.lorlator.db.params.NullableIntParam;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.db.RowMapper;
import com.lorlator.text.TextEscaper;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Messages;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * Report generator for displaying a detail report in a tabular format.
 * </p>
 */
public final class DetailedReport extends BaseReportGenerator //NOSONAR
{
        private final OutputFormatter formatter;
        private final String paramName = decode(-23368, -29099); //NOSONAR
        private String sortKey = decode(-23387, 9692);
        private final Map<String, AttributeRecord> accountCache = new HashMap<String, AttributeRecord>(); // NOSONAR
        private final Map<String, List<Pair<String, Integer>>> pairCache = new HashMap<String, List<Pair<String, Integer>>>(); // NOSONAR
        private final Map<String, List<PageConfig>> memberCache = new HashMap<String, List<PageConfig>>(); // NOSONAR
        private final Map<String, PermissionCheck> propertyCache = new HashMap<String, PermissionCheck>(); // NOSONAR
        private final Map<String, Collection<Integer>> idCache = new HashMap<String, Collection<Integer>>(); // NOSONAR
        private Map<String, List<String>> lookupOptionsAl;
        private Map<String, List<String>> lookupOptionsH;
        private Map<String, List<String>> lookupOptionsK;
        private Map<String, List<String>> lookupOptionsE;
        private static final RowMapper<Pair<String, Integer>> pairFormat; // NOSONAR
        private static final String[] encodedStrings;
        private static final String[] decodedStrings;

        // Unpacks the encoded string table read by decode(int, int)
        static {
            String[] table = new String[102];
            int count = 0;
            String packed = "";
            int packedLength = ""
                        .length();
            char chunkLength = '\u0002';
            int position = -1;
            unpack: while (true) {
                int key = 75;
                position++;
                String chunk = packed.substring(position, position + chunkLength);
                int mode = -1;
                while (true) {
                    int currentMode = mode;
                    char[] chars = chunk.toCharArray();
                    int charCount = chars.length;
                    int index = 0;
                    int limit = charCount;
                    char[] buffer = chars;
                    int salt = key;
                    int pending;
                    if (charCount <= 1) {
                        pending = 0;
                    } else {
                        pending = 1;
                    }
                    while (true) {
                        if (pending != 0) {
                            if (limit <= index) {
                                String decoded = new String(buffer).intern();
                                switch (currentMode) {
                                    case 0:
                                        table[count++] = decoded;
                                        if ((position += chunkLength) < packedLength) {
                                            chunkLength = packed.charAt(position);
                                            break;
                                        }
                                        encodedStrings = table;
                                        decodedStrings = new String[102];
                                        pairFormat = new PairFormat();
                                        break unpack;
                                    default:
                                        table[count++] = decoded;
                                        if ((position += chunkLength) < packedLength) {
                                            chunkLength = packed.charAt(position);
                                            continue unpack;
                                        }
                                        packed = "";
                                        packedLength = ""
                                                    .length();
                                        chunkLength = '\u001f';
                                        position = -1;
                                        break;
                                }
                                key = 226;
                                position++;
                                chunk = packed.substring(position, position + chunkLength);
                                mode = 0;
                                break;
                            }
                            pending = 0;
                            continue;
                        }
                        int xorKey = salt;
                        char[] source = buffer;
                        int pos = index;
                        while (true) {
                            char[] target = source;
                            int targetPos = pos;
                            int currentKey = xorKey;
                            char original = source[pos];
                            int mask;
                            switch (index % 7) {
                                case 0:
                                    mask = 1;
                                    break;
                                case 1:
                                    mask = 55;
                                    break;
                                case 2:
                                    mask = 36;
                                    break;
                                case 3:
                                    mask = 19;
                                    break;
                                case 4:
                                    mask = 9;
                                    break;
                                case 5:
                                    mask = 25;
                                    break;
                                default:
                                    mask = 26;
                                    break;
                            }
                            target[targetPos] = (char) (original ^ (currentKey ^ mask));
                            index++;
                            if (salt != 0) {
                                pending = 1;
                                break;
                            }
                            xorKey = salt;
                            source = buffer;
                            pos = salt;
                        }
                    }
                }
            }
        }

        /**
         * Constructor with the associated parameter
         */
        public DetailedReport(OutputFormatter formatter) {
            this.formatter = formatter;
        }

        /**
         * Generate an report from the given context
         */
        @Override
        public void generate(ReportContext reportContext) throws SQLException, ReportWizardException { //NOSONAR

            super.initializeLabels(reportContext);
            Connection connection = reportContext.getConnection();
            ResourceBundle rb = reportContext.getResourceBundle();
            HttpServletRequest request = reportContext.getRequest();
            CalendarFactory calendarFactory = reportContext.getCalendarFactory();
            sortKey = lookupLabel(sortKey, decode(-23368, -29099), rb);
            fillReport(connection);
            Set<String> certIds = ReportOptionsKey.CERTIFICATIONS.getValues(reportContext);
            Timestamp startDate = EKPDate.getTimestamp(ReportOptionsKey.START_DATE.toString(), request, calendarFactory);
            Timestamp endDate = EKPDate.getDayEndTimestamp(ReportOptionsKey.END_DATE.toString(), request, calendarFactory);
            Set<String> applicationIds = Utility.getParameterSet(CustomOptionsKey.APPLICATIONS.toString(), request);
            Set<String> assessmentIds = Utility.getParameterSet(ReportOptionsKey.ASSESSMENTS.toString(), request);
            Set<String> instructorIds = ReportOptionsKey.INSTRUCTORS.getValues(reportContext);
            String scoreRange = Utility.getParameter(ReportOptionsKey.SCORE_RANGE.toString(), request);
            Set<String> questionCategories = Utility.getParameterSet(ReportOptionsKey.QUESTION_CATEGORIES.toString(), request);
            String contentChoiceId = ReportOptionsKey.CONTENT_CHOICE.getValue(reportContext);
            String[] columnLabels = new String[] { //NOSONAR
                        Messages.get(decode(-23420, 3334), reportContext.getLocale()),
                        Messages.get(decode(-23383, 23709), reportContext.getLocale()),
                        Messages.get(decode(-23386, -29645), reportContext.getLocale()),
                        Messages.get(decode(-23385, -30644), reportContext.getLocale()),
                        Messages.get(decode(-23361, 17795), reportContext.getLocale()),
                        Messages.get(decode(-23398, -8574), reportContext.getLocale()),
                        Messages.get(decode(-23327, -29234), reportContext.getLocale()),
                        Messages.get(decode(-23413, 9767), reportContext.getLocale()),
                        Messages.get(decode(-23407, -26278), reportContext.getLocale()),
                        Messages.get(decode(-23404, 879), reportContext.getLocale()),
                        Messages.get(decode(-23380, -9469), reportContext.getLocale()),
                        Messages.get(decode(-23322, 5433), reportContext.getLocale()),
                        Messages.get(decode(-23393, 24835), reportContext.getLocale()),
                        Messages.get(decode(-23329, 12867), reportContext.getLocale()),
                        Messages.get(decode(-23399, 28402), reportContext.getLocale()),
                        Messages.get(decode(-23391, -22744), reportContext.getLocale()),
                        Messages.get(decode(-23332, 15518), reportContext.getLocale()),
                        Messages.get(decode(-23374, 3890), reportContext.getLocale()),
                        Messages.get(decode(-23353, 5037), reportContext.getLocale()),
                        Messages.get(decode(-23415, -11921), reportContext.getLocale()),
                        Messages.get(decode(-23422, 9920), reportContext.getLocale()),
                        Messages.get(decode(-23355, -9090), reportContext.getLocale()),
                        Messages.get(decode(-23372, 10918), reportContext.getLocale()),
                        Messages.get(decode(-23342, -18480), reportContext.getLocale()),
                        Messages.get(decode(-23411, -18543), reportContext.getLocale()),
                        Messages.get(decode(-23389, -3621), reportContext.getLocale()),
                        Messages.get(decode(-23354, -10026), reportContext.getLocale()),
                        Messages.get(decode(-23336, -23000), reportContext.getLocale()),
                        Messages.get(decode(-23360, 5416), reportContext.getLocale()),
                        Messages.get(decode(-23406, 31496), reportContext.getLocale()),
                        Messages.get(decode(-23324, -4993), reportContext.getLocale()),
                        Messages.get(decode(-23350, 9010), reportContext.getLocale()),
                        Messages.get(decode(-23392, -14397), reportContext.getLocale()),
                        Messages.get(decode(-23370, -3201), reportContext.getLocale()),
                        Messages.get(decode(-23333, 30029), reportContext.getLocale()),
                        Messages.get(decode(-23349, 4264), reportContext.getLocale()),
                        Messages.get(decode(-23362, 10726), reportContext.getLocale()),
                        Messages.get(decode(-23417, 31425), reportContext.getLocale()),
                        Messages.get(decode(-23335, 21874), reportContext.getLocale()),
                        Messages.get(decode(-23377, 923), reportContext.getLocale()),
                        Messages.get(decode(-23384, 16979), reportContext.getLocale()), };

            formatter.start(
                        Messages.get(decode(-23421, 11275), reportContext.getLocale()),
                        reportContext.getResourceBundle().getString(decode(-23365, -3036)), columnLabels);

            formatter.writeCriteria(reportContext.getOption(decode(-23364, 30351)));
            formatter.startRows();

            String reportSql = buildQuery(certIds, startDate, endDate,
                        applicationIds, assessmentIds, instructorIds,
                        scoreRange, rb);

            try (PreparedStatement statement = connection
                        .prepareStatement(reportSql)) {
                int index = 1;
                statement.setString(index++, resultLabel);
                statement.setString(index++, sortKey);
                statement.setString(index++, instructorLabel);
                statement.setString(index++, courseLabel);
                if (startDate != null) {
                    statement.setTimestamp(index++, startDate);
                    statement.setTimestamp(index++, startDate);
                }
                if (endDate != null) {
                    statement.setTimestamp(index++, endDate);
                    statement.setTimestamp(index++, endDate);
                }
                statement.setFetchSize(10000);
                writeRows(statement, reportContext, columnLabels.length,
                            questionCategories, contentChoiceId);
            } finally {
                formatter.finish();
            }

        }

        /**
         * Generate the SQL statement for the report
         * 
         * @return sql statement
         */
        private String buildQuery(Set<String> certIds, Timestamp startDate,
                    Timestamp endDate, Set<String> applicationIds,
                    Set<String> assessmentIds, Set<String> instructorIds,
                    String scoreRange, ResourceBundle rs) {

            StringBuilder builder = new StringBuilder();
            builder.append(decode(-23394, -6081));
            builder.append(decode(-23347, -24591));
            builder.append(decode(-23345, -3427));
            builder.append(decode(-23424, -12542) + Module.QUERY_STATUS.getCode() + decode(-23373, 12435));
            builder.append(decode(-23379, -8713));
            builder.append(decode(-23343, 31549));
            builder.append(decode(-23346, -23702));
            builder.append(decode(-23416, 22343));
            builder.append(decode(-23345, -3427));
            builder.append(decode(-23424, -12542) + Module.QUERY_STATUS.getCode() + decode(-23382, -21648));
            builder.append(decode(-23337, 25255));
            builder.append(decode(-23376, 14653));
            builder.append(decode(-23345, -3427));
            builder.append(decode(-23424, -12542) + Module.QUERY_STATUS.getCode() + decode(-23400, 32095));
            builder.append(decode(-23330, -14651));
            builder.append(decode(-23408, 1679));
            builder.append(decode(-23418, 7789));
            builder.append(decode(-23396, 4066));
            builder.append(decode(-23423, 11184));
            builder.append(decode(-23359, 2891));
            builder.append(decode(-23366, -3001));
            builder.append(decode(-23352, -3324));
            builder.append(decode(-23357, 19771));
            builder.append(decode(-23321, 24999));
            builder.append(decode(-23414, 15637));
            builder.append(decode(-23378, 4009));

            builder.append(buildOrderClause(decode(-23358, -7531), "", AttributeType.DROP_DOWN));
            builder.append(buildFilterClause(decode(-23410, -27902), "", decode(-23403, 21638), AttributeType.DROP_DOWN));
            builder.append(buildFilterClause(decode(-23388, -4268), "", decode(-23403, 21638), AttributeType.DROP_DOWN));
            builder.append(buildFilterClause(decode(-23381, -13770), "", decode(-23403, 21638), AttributeType.DROP_DOWN));

            builder.append(decode(-23331, 27642));
            builder.append(decode(-23328, -1949));
            builder.append(decode(-23412, -23653));
            builder.append(decode(-23334, -10460));
            builder.append(decode(-23371, 27374));
            builder.append(decode(-23375, 1610));
            builder.append(decode(-23405, 26308));

            if (certIds != null && (!certIds.isEmpty())
                        && !certIds.contains(decode(-23390, -5259))) {
                builder.append(decode(-23363, 22974)).append(Utility.toSqlList(certIds))
                            .append(decode(-23409, 28928));
            }

            if (startDate != null) {
                builder.append(decode(-23338, 266));
            }
            if (endDate != null) {
                builder.append(decode(-23351, 20046));
            }

            if (applicationIds != null && (!applicationIds.isEmpty())) {
                builder.append(decode(-23341, -19860))
                            .append(Utility.toSqlList(applicationIds, true))
                            .append(decode(-23401, 7259))
                            .append(Utility.toSqlList(applicationIds, true))
                            .append(decode(-23409, 28928));
            }

            if (assessmentIds != null && (!assessmentIds.isEmpty())) {
                builder.append(decode(-23348, 12011)).append(Utility.toSqlList(assessmentIds))
                            .append(decode(-23339, 14056));
            }

            if (instructorIds != null && (!instructorIds.isEmpty())) {
                builder.append(decode(-23402, -8824)).append(Utility.toSqlList(instructorIds))
                            .append(decode(-23339, 14056));
            }

            if (!Validate.isNull(scoreRange)) {
                // the request value is put into the SQL text: its backslashes and quotes escaped
                builder.append(decode(-23323, 17116) + scoreRange.replace("\\", "\\\\").replace("'", "''") + " ");
            }

            builder.append(decode(-23344, -4766));
            return builder.toString();

        }

        /**
         * Write the rows to the report
         * 
         * @throws SQLException
         */
        private void writeRows(PreparedStatement statement,
                    ReportContext context, int width, Set<String> categories,
                    String attribId) throws SQLException {
            Locale locale = context.getLocale();
            Connection connection = context.getConnection();
            ContextManager appContext = context.getAppContext();
            ResourceBundle rb = context.getResourceBundle();
            NameFormat nameFormat = context.getNameFormat();
            ReportCache cache = context.getReportCache();

            boolean isWeighted = appContext.getSettings().getDisplaySettings().isEnabled();
            int timeLimit = appContext.getSettings().getLimitSettings().getLimit();
            OrgExtendRepository orgExtendRepository = appContext.getOrgExtendRepository();

            // Caches
            Map<String, Pair<String, String>> orgCache = new HashMap<String, Pair<String, String>>(); //NoSonar
            Map<String, List<AssessmentItem>> assessmentItemCache = new HashMap<String, List<AssessmentItem>>();
            AssessmentItemDao itemRepository = new AssessmentItemDao(connection);
            List<CatalogEntry> entries = itemRepository.findAll();

            for (CatalogEntry item : entries) {
                String code = item.getCode();
                List<AssessmentItem> children = AssessmentItemQuery.findByCatalog(connection, code);
                assessmentItemCache.put(code, children);
            }

            AppEntry executor = null;
            if (!Validate.isNull(attribId)) {   
                User employee = User.load(appContext, connection,
                            attribId);
                executor = new AppEntry(
                            new UserName(employee.getFirstName(), employee.getMiddleName(), employee.getLastName()),
                            employee.getUserId());
            }

            try (ResultSet rs = statement.executeQuery()) {

                Pair<String, String> orgInfo;
                while (rs.next()) {
                    CellValue[] row = new CellValue[width];
                    int i = 0;
                    int col = 1;
                    String type = rs.getString(col++);
                    String qid = rs.getString(col++);
                    String qt = rs.getString(col++);

                    List<AppEntry> uList = loadAdvisors(connection, qid, qt);
                    // Filter by advisor, if provided
                    if (executor != null) {
                        if (!uList.contains(executor)) {
                            continue;
                        }
                    }
                    row[i++] = CellFactory.fromDate(rs.getDate(col++));
                    Module sa = Module
                                .fromCode(rs.getString(col++));
                    row[i++] = CellFactory.fromText(sa
                                .getLabel(locale));
                    row[i++] = CellFactory.fromText(rs.getString(col++));
                    row[i++] = CellFactory.fromText(rs.getString(col++));
                    row[i++] = CellFactory.fromText(rs.getString(col++));
                    row[i++] = CellFactory.fromText(rs.getString(col++));
                    row[i++] = CellFactory.fromText(rs.getString(col++));
                    row[i++] = CellFactory.fromText(rs.getString(col++));
                    row[i++] = CellFactory.fromText(rs.getString(col++));

                    String orgId = rs.getString(col++);

                    Organization3 org = null;
                    org = orgExtendRepository.findOrganization(connection, orgId);

                    if (!orgCache.keySet().contains(orgId)) {
                        String tn = org.getTreeName(connection, isWeighted,
                                    timeLimit, orgExtendRepository);
                        String taxId = org
                                    .getDetails(appContext, connection)
                                    .getOrgCode();
                        orgInfo = new Pair<String, String>(tn, taxId);
                        orgCache.put(orgId, orgInfo);
                    } else {
                        orgInfo = orgCache.get(orgId);
                    }

                    row[i++] = (org != null) ? CellFactory.fromText(orgInfo.first)
                                : CellFactory.EMPTY;
                    row[i++] = (org != null) ? CellFactory.fromText(orgInfo.second)
                                : CellFactory.EMPTY;
                    int j = 25;
                    StringBuilder advisorName = new StringBuilder();
                    for (AppEntry u : uList) {
                        if (advisorName.toString().length() > 0) {
                            advisorName.append(decode(-23419, 14914));
                        }
                        advisorName.append(nameFormat.formatName(u.getName()));
                    }
                    row[j++] = CellFactory.fromText(advisorName.toString());

                    row[j++] = CellFactory.fromText(rs.getString(col++));
                    row[j++] = CellFactory.fromText(rs.getString(col++));
                    row[j++] = CellFactory.fromText(rs.getString(col++));
                    row[j++] = CellFactory.fromText(TextEscaper.escape(rs.getString(col++)));

                    row[j++] = CellFactory
                                .fromText(cache.getLookups().getNameMap().get(rs.getString(col++)));

                    String r = rs.getString(col++);
                    fillRanges(rb, row, j, sortKey, r, lookupOptionsAl);
                    j += 2;

                    String courseValue = rs.getString(col++);
                    fillRanges(rb, row, j, courseLabel, courseValue, lookupOptionsE);
                    j += 2;

                    String w = rs.getString(col++);
                    String ww = loadCachedSetting(connection, 1, w);
                    row[j++] = CellFactory.fromText(w);
                    row[j++] = CellFactory.fromText(ww);
                    String sr = rs.getString(col++);
                    fillRanges(rb, row, j, resultLabel, sr, lookupOptionsK);
                    j += 2;

                    String instructorValue = rs.getString(col++);
                    fillRanges(rb, row, j, instructorLabel, instructorValue, lookupOptionsH);
                    j += 2;
                    int opCount = 11;
                    row[opCount++] = CellFactory.EMPTY;
                    row[opCount++] = CellFactory.EMPTY;
                    row[opCount++] = CellFactory.EMPTY;
                    row[opCount++] = CellFactory.EMPTY;
                    row[opCount++] = CellFactory.EMPTY;
                    row[opCount++] = CellFactory.EMPTY;
                    row[opCount++] = CellFactory.EMPTY;
                    row[opCount++] = CellFactory.EMPTY;
                    row[opCount++] = CellFactory.EMPTY;
                    row[opCount++] = CellFactory.EMPTY;
                    row[opCount++] = CellFactory.EMPTY;
                    row[opCount++] = CellFactory.EMPTY;
                    row[opCount++] = CellFactory.EMPTY;
                    row[opCount++] = CellFactory.EMPTY;
                    fillItemColumns(context, connection, assessmentItemCache,
                                row, opCount, type, qid, qt, sa, org, locale,
                                categories);

                }

            }

        }

    /**
     * Fill row with assessment item details.
     * 
     * @return column id
     */
    private int fillItemColumns(ReportContext context, Connection connection,
                Map<String, List<AssessmentItem>> assessmentItemCache,
                CellValue[] row, int j, 
                String type,
                String qid, String qt,
                Module sa,
                Organization3 org,
                Locale locale, Set<String> categories) { //NOSONAR
        String assessmentName = this.resolveAssessmentName(context, connection, qid, qt, org, sa);

        if (Validate.isNull(assessmentName)) {
            return j;
        }

        List<AssessmentItem> items = assessmentItemCache.get(assessmentName);
        this.indexLinkedPairs(this.queryNamePairs(connection, type));

        if (items != null) {
            for (AssessmentItem item : items) {

                j = 11;
                CellValue[] newRow = row.clone();
                String id = item.getId();
                if (categories != null && !categories.isEmpty()
                            && !categories.contains(id)) {
                    continue;
                }
                newRow[j++] = CellFactory.fromText(id);
                AppraisalItem page = this.queryFirstValue(connection, id);
                List<String> relatedIds = getLinkedValues(id);
                if (page != null) {
                    newRow[j++] = CellFactory.fromText(page.getStatus().getDisplayName(locale));
                    newRow[j++] = CellFactory.fromText(page.title);
                    List<PageConfig> members = getCachedMembers(connection, id);

                    if (relatedIds != null && (!relatedIds.isEmpty())) {
                        for (String relatedId : relatedIds) {
                            cachePropertyRows(connection, relatedId);
                            if (members != null) {
                                for (PageConfig member : members) {

                                    fillMemberColumns(context, connection,
                                                locale, newRow, id, relatedId,
                                                member);

                                }
                            }
                        }
                    }

                }
            }
        }
        return j;
    }

    /**
     * Clear and populate <code>propertyCache</code> from sequence property values
     * list for the given item.
     */
    private void cachePropertyRows(Connection connection, String associatedKey) {
        propertyCache.clear();
        
        List<PermissionCheck> properties = PermissionCheck.listFor(connection,
                    associatedKey);

        final String keySeperator = "";
        for (PermissionCheck prop : properties) {
            String key = prop.getSectionNumber() + keySeperator
                        + prop.getItemNumber();
            propertyCache.put(key, prop);
        }
    }

    /**
     * Get or query the list of pages for the given item id.
     * @return list of page configurations
     */
    private List<PageConfig> getCachedMembers(Connection connection, String id) {
        List<PageConfig> pages = null;
        if (!memberCache.keySet().contains(id)) {
            pages = SectionDao.findByItem(connection,
                        id);
            memberCache.put(id, pages);
        } else {
            pages = memberCache.get(id);
        }
        return pages;
    }

    /**
     * Fill columns from section data
     * 
     * @return column id
     */
    private int fillMemberColumns(ReportContext context, Connection connection,
                Locale locale, CellValue[] newRow, String id, String relatedId,
                PageConfig section) {
        int j = 14;
        int m = section.getSequence();
        CellValue[] sectionRow = newRow.clone();
        sectionRow[j++] = CellFactory
                    .fromText(section.getTitle());
        List<Pair<String, Integer>> attribs = loadPairs(connection, id, m);
        if (attribs != null) {
            fillPairColumns(context, connection, j, locale, sectionRow,
                        attribs, m, relatedId,
                        new HashMap<Integer, String>());
        }
        return j;
    }

    /**
     * Get or Query attribute pairs for the given item id and sequence
     * 
     * @param m
     *            sequence number
     * @return list of pairs
     */
    private List<Pair<String, Integer>> loadPairs(Connection connection,
                String id, int m) {
        List<Pair<String, Integer>> attribs;
        String key = id + "" + m;
        if (!pairCache.keySet().contains(key)) {
            attribs = QueryRunner.queryList(decode(-23369, 27556), connection,
                        decode(-23356, -8831), pairFormat, new StringParam(
                                    id), new NullableIntParam(m));
            pairCache.put(key, attribs);
        } else {
            attribs = pairCache.get(key);
        }

        return attribs;
    }

    /**
     * Fill row with Account id's, attributes and names, item properties and
     * values from for the given id list.
     * 
     * @param m
     *            sequence number
     * @param qt
     *            associated id
     * @return column id
     */
    private int fillPairColumns(ReportContext context, Connection connection,
                int j, Locale locale, CellValue[] newRow,
                List<Pair<String, Integer>> attribs, int m,
                String qt, Map<Integer, String> lookupCache) { //NOSONAR
        ResourceBundle rb = context.getResourceBundle();
        if (attribs != null) {
            cacheIds(connection, attribs);
            for (Pair<String, Integer> pair : attribs) {
                String id = pair.first;
                int sequenceNumber = pair.second;
                j = 15;
                CellValue[] attribRow = newRow.clone();
                PageLookup page = context.getReportCache().getPage(connection,
                            id);
                if (page != null) {
                    attribRow[j++] = CellFactory.fromText(page.getQuestion().translate(locale));
                    attribRow[j++] = CellFactory.fromNumber(sequenceNumber);
                    attribRow[j++] = CellFactory.fromText(id);
                    AttributeRecord record = getAccount(connection, id);
                    attribRow[j++] = record != null ? CellFactory.fromText(record.getAccountId()) : CellFactory.EMPTY;
                    attribRow[j++] = record != null ? CellFactory
                                .fromText(record.getUserName().format(locale)) : CellFactory.EMPTY;
                    attribRow[j++] = CellFactory.fromText(TextEscaper.escape(page
                                .getContent().getBody()));
                    j = 22;
                    int ids[] = getIds(id);
                    attribRow[j++] = ((ids.length >= 2) & (ids[1] != -1)) ? CellFactory
                                .fromText(PoolNodeDao.getNodeName(connection, ids[1], context.getReportCache()))
                                : CellFactory.EMPTY;
                    attribRow[j++] = ((ids.length >= 3) & (ids[2] != -1)) ? CellFactory
                                .fromText(PoolNodeDao.getNodeName(connection, ids[2], context.getReportCache()))
                                : CellFactory.EMPTY;
                    attribRow[j++] = (record != null) ? CellFactory.fromDate(record
                                .getDate()) : CellFactory.EMPTY;

                    if (!Validate.isNull(qt)) {
                        fillValueColumn(connection, id, sequenceNumber, m, qt,
                                    attribRow, page, rb, lookupCache);

                        formatter.writeRow(attribRow);
                    }
                }
            }
        }

        return j;
    }

    /**
     * Get or query Account record for the given id
     * @return {@link AttributeRecord} object
     */
    private AttributeRecord getAccount(Connection connection, String id) {
        AttributeRecord record = null;
        if (!accountCache.keySet().contains(id)) {
            record = AccountDao.findAccount(connection, id);
            accountCache.put(id, record);
        } else {
            record = accountCache.get(id);
        }
        return record;
    }

    /**
     * Fill value column for the given id.
     * @return column id
     */
    private int fillValueColumn(Connection connection, String id, int itemId,
                int m, String qt, CellValue[] attribRow, PageLookup page,
                ResourceBundle rb, Map<Integer, String> lookupCache) {
        int selectedOption;
        int j = 21;

        String value = "";
        PermissionCheck prop = propertyCache.get(m + "" + itemId);
        if (prop != null) {
            switch (page.getType()) {
                case 1:                
                    selectedOption = Integer.parseInt(prop.getValue());
                    if (selectedOption > 0) {
                        PartRecord record = PartRecord.fetch(
                                    connection, id);
                        value = record != null ? record.getOptions()
                                    .get(selectedOption - 1).getOptionText() : "";
                    }
                    break;

                case 2:
                    value = prop.getValue().equals("") ? rb.getString(decode(-23367, -8202))
                                : rb.getString(decode(-23395, -1478));
                    break;
                case 4:
                    value = lookupValue(connection, itemId, m, qt, lookupCache);
                    break;
                case 5:
                    ItemValue itemValue = ItemValue
                                .lookup(connection, qt, m, itemId);
                    value = itemValue != null ? itemValue.getText() : "";
                    break;
                case 6:
                    value = prop.getValue();
                    break;
                case 7:
                    String strIds = prop.getValue();
                    MultiRecord record = MultiRecord.find(
                                connection, id);

                    List<String> selectedOptions = new ArrayList<>();

                    if (record != null && !strIds.equals("")) {
                        selectedOptions = Arrays.asList(strIds
                                    .split(decode(-23397, -4755)));
                    }
                    value = Utility.join(selectedOptions, " ", "");
                    break;
                default:
                    value = rb.getString(decode(-23340, -1892));

            }
        }
        attribRow[j++] = CellFactory.fromText(value);
        return j;
    }

    /**
     * Get or query id's for the given attribute list
     */
    private void cacheIds(Connection connection,
                List<Pair<String, Integer>> attribs) {
        List<String> keysToQuery = new ArrayList<String>();
        for (Pair<String, Integer> pair : attribs) {
            if (!idCache.containsKey(pair.first)) {
                keysToQuery.add(pair.first);
            }
        }
        idCache.putAll(PoolIdLookup.lookupIds(connection, keysToQuery));
    }

    /**
     * @return array of id's for the given id
     */
    private int[] getIds(String id) {

        Collection<Integer> rs = idCache.get(id);
        int[] ids = new int[16];
        Arrays.fill(ids, -1);
        int i = 1;
        for (int activeId : rs) {
            ids[i++] = activeId;
        }
        return ids;
    }

    /**
     * Load and cache lookup for the given attribId
     * @return item name
     */
    private String lookupValue(Connection connection, int itemId, int attribId,
                String id, Map<Integer, String> lookupCache) {
        if (!lookupCache.containsKey(itemId)) {

            List<Pair<String, Integer>> pairs = ItemPairs.list(
                        connection, id, attribId);

            if (pairs != null) {
                for (Pair<String, Integer> pair : pairs) {
                    lookupCache.put(pair.second, pair.first);
                }
            } else {
                return "";
            }
        }
        String itemName = lookupCache.get(itemId);

        return itemName == null ? "" : itemName;
    }

    @Override
    protected void fillReport(Connection connection) throws SQLException {

        lookupOptionsAl = loadOptionMap(sortKey, AttributeType.DROP_DOWN,
                    connection);
        lookupOptionsH = loadOptionMap(instructorLabel, AttributeType.DROP_DOWN,
                    connection);
        lookupOptionsK = loadOptionMap(resultLabel, AttributeType.DROP_DOWN,
                    connection);
        lookupOptionsE = loadOptionMap(courseLabel, AttributeType.DROP_DOWN,
                    connection);
        
    }

    /**
     * Decodes an entry of the encoded string table on first use and caches it.
     */
    private static String decode(int id, int seed) {
        int index = (id ^ 0xffffa485) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int offset;
            switch (chars[0] & 0xff) {
                case 0: offset = 148; break;
                case 1: offset = 74; break;
                case 2: offset = 129; break;
                case 3: offset = 124; break;
                case 4: offset = 133; break;
                case 5: offset = 22; break;
                case 6: offset = 233; break;
                case 7: offset = 86; break;
                case 8: offset = 1; break;
                case 9: offset = 163; break;
                case 10: offset = 196; break;
                case 11: offset = 165; break;
                case 12: offset = 150; break;
                case 13: offset = 206; break;
                case 14: offset = 104; break;
                case 15: offset = 101; break;
                case 16: offset = 167; break;
                case 17: offset = 151; break;
                case 18: offset = 204; break;
                case 19: offset = 215; break;
                case 20: offset = 203; break;
                case 21: offset = 8; break;
                case 22: offset = 197; break;
                case 23: offset = 20; break;
                case 24: offset = 178; break;
                case 25: offset = 33; break;
                case 26: offset = 106; break;
                case 27: offset = 68; break;
                case 28: offset = 19; break;
                case 29: offset = 155; break;
                case 30: offset = 205; break;
                case 31: offset = 0; break;
                case 32: offset = 32; break;
                case 33: offset = 229; break;
                case 34: offset = 247; break;
                case 35: offset = 61; break;
                case 36: offset = 100; break;
                case 37: offset = 226; break;
                case 38: offset = 140; break;
                case 39: offset = 160; break;
                case 40: offset = 250; break;
                case 41: offset = 159; break;
                case 42: offset = 126; break;
                case 43: offset = 188; break;
                case 44: offset = 190; break;
                case 45: offset = 16; break;
                case 46: offset = 58; break;
                case 47: offset = 91; break;
                case 48: offset = 153; break;
                case 49: offset = 73; break;
                case 50: offset = 10; break;
                case 51: offset = 62; break;
                case 52: offset = 169; break;
                case 53: offset = 139; break;
                case 54: offset = 192; break;
                case 55: offset = 97; break;
                case 56: offset = 95; break;
                case 57: offset = 253; break;
                case 58: offset = 127; break;
                case 59: offset = 43; break;
                case 60: offset = 114; break;
                case 61: offset = 145; break;
                case 62: offset = 29; break;
                case 63: offset = 176; break;
                case 64: offset = 227; break;
                case 65: offset = 234; break;
                case 66: offset = 182; break;
                case 67: offset = 30; break;
                case 68: offset = 57; break;
                case 69: offset = 189; break;
                case 70: offset = 149; break;
                case 71: offset = 170; break;
                case 72: offset = 103; break;
                case 73: offset = 65; break;
                case 74: offset = 44; break;
                case 75: offset = 67; break;
                case 76: offset = 75; break;
                case 77: offset = 136; break;
                case 78: offset = 228; break;
                case 79: offset = 105; break;
                case 80: offset = 5; break;
                case 81: offset = 131; break;
                case 82: offset = 128; break;
                case 83: offset = 220; break;
                case 84: offset = 84; break;
                case 85: offset = 116; break;
                case 86: offset = 37; break;
                case 87: offset = 216; break;
                case 88: offset = 11; break;
                case 89: offset = 69; break;
                case 90: offset = 52; break;
                case 91: offset = 142; break;
                case 92: offset = 211; break;
                case 93: offset = 78; break;
                case 94: offset = 177; break;
                case 95: offset = 222; break;
                case 96: offset = 219; break;
                case 97: offset = 122; break;
                case 98: offset = 181; break;
                case 99: offset = 64; break;
                case 100: offset = 208; break;
                case 101: offset = 252; break;
                case 102: offset = 87; break;
                case 103: offset = 119; break;
                case 104: offset = 174; break;
                case 105: offset = 254; break;
                case 106: offset = 4; break;
                case 107: offset = 47; break;
                case 108: offset = 63; break;
                case 109: offset = 141; break;
                case 110: offset = 13; break;
                case 111: offset = 38; break;
                case 112: offset = 118; break;
                case 113: offset = 179; break;
                case 114: offset = 94; break;
                case 115: offset = 48; break;
                case 116: offset = 2; break;
                case 117: offset = 255; break;
                case 118: offset = 115; break;
                case 119: offset = 80; break;
                case 120: offset = 134; break;
                case 121: offset = 12; break;
                case 122: offset = 18; break;
                case 123: offset = 71; break;
                case 124: offset = 56; break;
                case 125: offset = 34; break;
                case 126: offset = 89; break;
                case 127: offset = 98; break;
                case 128: offset = 187; break;
                case 129: offset = 25; break;
                case 130: offset = 85; break;
                case 131: offset = 241; break;
                case 132: offset = 72; break;
                case 133: offset = 117; break;
                case 134: offset = 109; break;
                case 135: offset = 143; break;
                case 136: offset = 36; break;
                case 137: offset = 210; break;
                case 138: offset = 66; break;
                case 139: offset = 53; break;
                case 140: offset = 76; break;
                case 141: offset = 77; break;
                case 142: offset = 9; break;
                case 143: offset = 183; break;
                case 144: offset = 70; break;
                case 145: offset = 49; break;
                case 146: offset = 168; break;
                case 147: offset = 42; break;
                case 148: offset = 27; break;
                case 149: offset = 184; break;
                case 150: offset = 214; break;
                case 151: offset = 251; break;
                case 152: offset = 193; break;
                case 153: offset = 199; break;
                case 154: offset = 237; break;
                case 155: offset = 60; break;
                case 156: offset = 90; break;
                case 157: offset = 191; break;
                case 158: offset = 51; break;
                case 159: offset = 232; break;
                case 160: offset = 207; break;
                case 161: offset = 164; break;
                case 162: offset = 166; break;
                case 163: offset = 23; break;
                case 164: offset = 154; break;
                case 165: offset = 186; break;
                case 166: offset = 238; break;
                case 167: offset = 130; break;
                case 168: offset = 224; break;
                case 169: offset = 152; break;
                case 170: offset = 123; break;
                case 171: offset = 96; break;
                case 172: offset = 99; break;
                case 173: offset = 82; break;
                case 174: offset = 240; break;
                case 175: offset = 111; break;
                case 176: offset = 112; break;
                case 177: offset = 213; break;
                case 178: offset = 40; break;
                case 179: offset = 92; break;
                case 180: offset = 230; break;
                case 181: offset = 198; break;
                case 182: offset = 83; break;
                case 183: offset = 21; break;
                case 184: offset = 242; break;
                case 185: offset = 158; break;
                case 186: offset = 202; break;
                case 187: offset = 209; break;
                case 188: offset = 249; break;
                case 189: offset = 173; break;
                case 190: offset = 14; break;
                case 191: offset = 200; break;
                case 192: offset = 218; break;
                case 193: offset = 45; break;
                case 194: offset = 46; break;
                case 195: offset = 180; break;
                case 196: offset = 50; break;
                case 197: offset = 195; break;
                case 198: offset = 217; break;
                case 199: offset = 35; break;
                case 200: offset = 135; break;
                case 201: offset = 24; break;
                case 202: offset = 244; break;
                case 203: offset = 113; break;
                case 204: offset = 120; break;
                case 205: offset = 239; break;
                case 206: offset = 161; break;
                case 207: offset = 175; break;
                case 208: offset = 125; break;
                case 209: offset = 172; break;
                case 210: offset = 15; break;
                case 211: offset = 55; break;
                case 212: offset = 108; break;
                case 213: offset = 185; break;
                case 214: offset = 88; break;
                case 215: offset = 132; break;
                case 216: offset = 246; break;
                case 217: offset = 231; break;
                case 218: offset = 6; break;
                case 219: offset = 144; break;
                case 220: offset = 102; break;
                case 221: offset = 28; break;
                case 222: offset = 223; break;
                case 223: offset = 212; break;
                case 224: offset = 171; break;
                case 225: offset = 39; break;
                case 226: offset = 225; break;
                case 227: offset = 31; break;
                case 228: offset = 236; break;
                case 229: offset = 221; break;
                case 230: offset = 7; break;
                case 231: offset = 156; break;
                case 232: offset = 201; break;
                case 233: offset = 147; break;
                case 234: offset = 137; break;
                case 235: offset = 235; break;
                case 236: offset = 157; break;
                case 237: offset = 248; break;
                case 238: offset = 110; break;
                case 239: offset = 245; break;
                case 240: offset = 54; break;
                case 241: offset = 146; break;
                case 242: offset = 243; break;
                case 243: offset = 162; break;
                case 244: offset = 121; break;
                case 245: offset = 3; break;
                case 246: offset = 138; break;
                case 247: offset = 17; break;
                case 248: offset = 26; break;
                case 249: offset = 194; break;
                case 250: offset = 41; break;
                case 251: offset = 79; break;
                case 252: offset = 107; break;
                case 253: offset = 93; break;
                case 254: offset = 81; break;
                default: offset = 59; break;
            }
            int shift = offset;
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                int parity = i % 2;
                char c = chars[i];
                if (parity == 0) {
                    chars[i] = (char) (c ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (c ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

}
