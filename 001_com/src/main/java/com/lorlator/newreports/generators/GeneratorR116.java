package com.lorlator.newreports.generators;

import com.google.common.collect.Lists;
import com.lorlator.text.YesNoText;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.CompetencyDao;
import com.lorlator.dao.competency.GroupLookup;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.jobprofile.model.JobGroupRecord;
import com.lorlator.jobprofile.model.RequirementRecord;
import com.lorlator.util.EKPDate;
import com.lorlator.util.SqlLists;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.cells.CellValue;
import com.lorlator.util.cells.CellFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public final class GeneratorR116 extends AbstractReportGenerator {

    private static final String lastColumnKey;
    private static final String extraText;
    private static final String reserveText;
    private static final String secondColumnKey;
    private static final String firstColumnKey;
    private static final String spareText;
    private static final String groupNoteLabelKey;
    private ResourceBundle resourceBundle;
    private NameFormat nameFormat;
    private boolean multipleFilters;
    private String[][] rows = GeneratorR116.DEFAULT_ROWS;

    String lastCourseId = null;

    String lastGroupId = null;

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Unpacks the encoded string table; each entry is decoded on first use by decode(int, int).
    static {
        String[] strings = new String[61];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = '\u0003';
        int position = -1;
        int key = 116;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 135;
                        break;
                    case 1:
                        mask = 215;
                        break;
                    case 2:
                        mask = 201;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 35;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 159;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u0014';
            position = -1;
            key = 218;
            lastBlock = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[61];
        secondColumnKey = decode(11304, 12975);
        extraText = decode(11320, 14933);
        groupNoteLabelKey = decode(11296, -31886);
        firstColumnKey = decode(11268, 20196);
        lastColumnKey = decode(11269, 10964);
        reserveText = decode(11301, 3644);
        spareText = decode(11313, 15884);
    }

    public GeneratorR116(String name, OutputFormatter formatter) {
        super(name, formatter);
    }

    @Override
    protected String getTitle() {
        return decode(11278, -15737);
    }

    @Override
    protected Collection<String> getColumnKeys(ReportContext context) {
        List<String> keys = new ArrayList<>();
        keys.add(decode(11268, 20196));
        keys.add(decode(11304, 12975));
        keys.add(decode(11287, -31092));
        keys.add(decode(11314, 30458));
        keys.add(decode(11269, 10964));
        return keys;
    }

    @Override
    protected void writeReport(ReportContext context, OutputFormatter formatter) throws SQLException {
        String label = ReportGeneratorConstants.getCurrentLabel();
        ContextManager contextManager = context.getContextManager();
        String currentLabel = label;
        resourceBundle = context.getResourceBundle();
        nameFormat = context.getNameFormat();
        Connection connection = context.getConnection();
        Organization2 organization = Organization2.load(contextManager, connection, ReportOptionsKey.ORGANIZATION.getValue(context));
        Set<String> profileIds = context.getOptions().getValues(ReportOptionsKey.JOB_PROFILES);
        multipleFilters = profileIds.isEmpty() || profileIds.size() > 1;
        String query = buildQuery(Utility.getExtendedParams(context), profileIds);
        String[] columnHeaders = getColumnHeaders();

        Double total = null;
        try {
            PreparedStatement preparedStatement = connection.prepareStatement(query);
            Throwable failure = null;
            try {
                preparedStatement.setString(1, organization.getId());
                total = writeRowsAndGetTotal(context, formatter, preparedStatement, columnHeaders.length);
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                if (preparedStatement != null) {
                    if (failure != null) {
                        try {
                            preparedStatement.close();
                        } catch (Throwable closeFailure) {
                            failure.addSuppressed(closeFailure);
                            if (currentLabel != null) {
                                preparedStatement.close();
                            }
                        }
                    } else {
                        preparedStatement.close();
                    }
                }
            }
        } finally {
            if (total != null) {
                rows = new String[][]{
                        {
                                resourceBundle.getString(decode(11284, 20448)),
                                total != null
                                        ? BooleanStrings.formatNumber(2, total.doubleValue()) + ""
                                        : decode(11282, 1225)
                        }
                };
            } else {
                rows = new String[0][0];
            }
        }
    }

    @Override
    protected String[][] getRows() {
        return rows;
    }

    private final String[] getColumnHeaders() {
        return new String[]{
                resourceBundle.getString(decode(11268, 20196)),
                resourceBundle.getString(decode(11304, 12975)),
                resourceBundle.getString(decode(11287, -31092)),
                resourceBundle.getString(decode(11314, 30458)),
                resourceBundle.getString(decode(11269, 10964))
        };
    }

    private final String[] getSummaryHeaders(ReportContext context) {
        List<String> headers = Lists.newArrayList();
        headers.add(resourceBundle.getString(decode(11302, -9566)));
        headers.add(resourceBundle.getString(decode(11288, -3467)));
        headers.add(resourceBundle.getString(decode(11307, 32734)));
        headers.add(resourceBundle.getString(decode(11319, -12460)));
        headers.add(resourceBundle.getString(decode(11273, -30236)));
        headers.add(resourceBundle.getString(decode(11322, -16041)));
        headers.add(resourceBundle.getString(decode(11274, -28581)));
        if (context.getContextManager().isFlagColumnEnabled()) {
            headers.add(resourceBundle.getString(decode(11272, 26812)));
        }

        headers.add(resourceBundle.getString(decode(11275, 20654)));
        return headers.toArray(new String[headers.size()]);
    }

    private final Double writeRowsAndGetTotal(ReportContext context, OutputFormatter formatter, PreparedStatement statement, int columnCount) throws SQLException {
        Locale locale = resourceBundle.getLocale();
        String label = ReportGeneratorConstants.getCurrentLabel();
        ResultSet resultSet = null;
        String currentLabel = label;
        ReportData reportData;

        try {
            resultSet = statement.executeQuery();
            reportData = readRows(resultSet);
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }

        if (reportData == null) {
            return null;
        }

        List<String> profileIds = reportData.getRowData().stream().map(GeneratorR116::getRowKey).collect(Collectors.toList());
        Map<String, List<JobGroupRecord>> groupsByProfile = GroupLookup.findByProfileIds(context.getConnection(), profileIds);

        for (RowData rowData : reportData.getRowData()) {
            String firstName = rowData.getFirstName();
            String lastName = rowData.getLastName();
            String userId = rowData.getUserId();
            String userCode = rowData.getUserCode();
            String department = (rowData.getDepartment() == null) ? resourceBundle.getString(decode(11286, 31013)) : rowData.getDepartment();
            String jobTitle = rowData.getJobTitle();
            String displayName = nameFormat.formatNameAndPid(new PersonName(userId, firstName, lastName));
            String profileId = rowData.getProfileId();
            boolean sameUser = userId.equals(this.lastCourseId);
            boolean sameProfile = profileId.equals(this.lastGroupId);
            String noteKey = rowData.getNoteKey();

            if (!sameUser || !sameProfile) {
                if (this.lastCourseId != null) {
                    formatter.endSection();
                    formatter.addBlankLine();
                }

                if (!sameUser) {
                    CellValue[] userCells = new CellValue[columnCount];
                    int cell = 0;
                    userCells[cell++] = CellFactory.of(userCode);
                    userCells[cell++] = CellFactory.of(displayName);
                    userCells[cell++] = CellFactory.of(department);
                    userCells[cell++] = CellFactory.of(jobTitle);
                    Boolean allMet = reportData.getResults().get(rowData.getMemberKey());
                    boolean met = (allMet != null) ? allMet.booleanValue() : true;
                    userCells[cell++] = CellFactory.of((new YesNoText(met)).localize(locale));
                    formatter.writeRow(userCells);
                }

                List<JobGroupRecord> groups = groupsByProfile.get(rowData.getProfileId());
                String groupText = joinParts(groups);
                writeGroupHeader(rowData.getProfileName(), groupText, noteKey, formatter);
                formatter.writeHeaderRow(getSummaryHeaders(context));
                this.lastGroupId = profileId;
                this.lastCourseId = userId;
            }

            String requirementId = rowData.getRequirementId();
            String requirementName = rowData.getRequirementName();
            boolean required = rowData.isRequired();
            String requirementType = rowData.getRequirementType();
            String requirementLevel = rowData.getRequirementLevel();
            String requirementDetail = rowData.getRequirementDetail();
            String memberKey = rowData.getMemberKey();
            RequirementRecord[] records = CompetencyDao.listActivePlans(context.getContextManager(), context.getConnection(), memberKey, profileId, false);
            int flagColumn = context.getContextManager().isFlagColumnEnabled() ? 1 : 0;
            CellValue[] requirementCells = new CellValue[8 + flagColumn];
            requirementCells[0] = CellFactory.of(requirementName);
            requirementCells[1] = CellFactory.of(requirementType);
            requirementCells[2] = CellFactory.of(requirementLevel);
            requirementCells[3] = CellFactory.of(requirementDetail);
            requirementCells[4] = CellFactory.of((new YesNoText(required)).localize(locale));
            boolean firstMatch = true;
            boolean matched = false;
            for (RequirementRecord requirementRecord : records) {
                if (requirementRecord.getRequirementId().equals(requirementId)) {
                    matched = true;
                    // Later matches for the same requirement leave the requirement columns empty.
                    if (!firstMatch) {
                        requirementCells[0] = CellFactory.of("");
                        requirementCells[1] = CellFactory.of("");
                        requirementCells[2] = CellFactory.of("");
                        requirementCells[3] = CellFactory.of("");
                        requirementCells[4] = CellFactory.of("");
                        if (currentLabel != null) {
                            firstMatch = false;
                        }
                    } else {
                        firstMatch = false;
                    }

                    requirementCells[5] = CellFactory.of(requirementRecord.getName());
                    String statusText = "";
                    String metText = "";
                    String metDate = "";
                    boolean met = requirementRecord.isMet();
                    if (met) {
                        metText = (new YesNoText(met)).localize(locale);
                        metDate = EKPDate.showDate(requirementRecord.getDate(), locale, context.getTimeZone());
                    }

                    if ((!met || currentLabel != null) && requirementRecord.getStatus() != CourseStatus.UNKNOWN.ordinal()) {
                        statusText = CourseStatus.fromValue(requirementRecord.getStatus()).getLabel().localize(context.getUserLocale()).toUpperCase();
                        if (CourseStatus.isCompleted(requirementRecord.getStatus())) {
                            metText = (new YesNoText(requirementRecord.isMet())).localize(locale);
                            metDate = EKPDate.showDate(requirementRecord.getDate(), context.getUserLocale(), context.getTimeZone());
                        }
                    }

                    requirementCells[6] = CellFactory.of(statusText);
                    if (flagColumn == 1) {
                        requirementCells[7] = CellFactory.of(metText);
                    }
                    requirementCells[7 + flagColumn] = CellFactory.of(metDate);
                    formatter.writeRow(requirementCells);
                }
                if (currentLabel != null) {
                    break;
                }
            }

            if (!matched) {
                requirementCells[5] = CellFactory.of("");
                requirementCells[6] = CellFactory.of("");
                requirementCells[7] = CellFactory.of("");
                if (flagColumn == 1) {
                    requirementCells[8] = CellFactory.of("");
                }
                formatter.writeRow(requirementCells);
            }
            if (currentLabel != null) {
                break;
            }
        }

        if (this.lastCourseId != null) {
            formatter.endSection();
            formatter.addBlankLine();
        }

        return (new PercentageOfAllJobProfileRequirementsMet(reportData.getResults())).calculate();
    }

    private void writeGroupHeader(String profileName, String groupText, String noteKey, OutputFormatter formatter) {
        String currentLabel = ReportGeneratorConstants.getCurrentLabel();
        if (this.multipleFilters) {
            String profileLine = this.resourceBundle.getString(decode(11323, 18276)) + decode(11325, -1106) + profileName;
            if (StringUtils.isNotEmpty(groupText)) {
                String groupLine = this.resourceBundle.getString(decode(11281, -10516)) + decode(11325, -1106) + groupText;
                formatter.writeHeaderRow(new String[]{profileLine, groupLine, "", "", ""});
                formatter.endSection();
                if (currentLabel != null) {
                    formatter.writeText(profileLine);
                }
            } else {
                formatter.writeText(profileLine);
            }

            if (StringUtils.isNotBlank(noteKey)) {
                formatter.writeText(this.resourceBundle.getString(decode(11296, -31886)) + decode(11325, -1106) + this.resourceBundle.getString(noteKey));
            }

        }
    }

    private static final String buildQuery(Utility.ExtendedParams params, Set<String> profileIds) {
        StringBuilder query = new StringBuilder(255);
        query.append(decode(11291, 22411))
                .append(decode(11309, 28443))
                .append(decode(11310, -12698))
                .append(decode(11277, 18973))
                .append(decode(11276, -31292))
                .append(decode(11321, -9551))
                .append(decode(11300, -29715))
                .append(decode(11289, 7721))
                .append(decode(11290, 19723))
                .append(decode(11279, -28242))
                .append(decode(11271, 20140));
        if (profileIds != null && !profileIds.isEmpty()) {
            query.append(decode(11308, 11837) + SqlLists.toInList(profileIds) + decode(11292, 29001));
        }

        Utility.appendExtendedParams(query, decode(11311, 26247), params);
        query.append(decode(11317, 28517));
        return query.toString();
    }

    private ReportData readRows(ResultSet resultSet) throws SQLException {
        String currentMember = null;
        String label = ReportGeneratorConstants.getCurrentLabel();
        String currentProfile = null;
        String currentLabel = label;
        boolean allMet = true;
        Map<String, Boolean> results = new HashMap<>();
        List<RowData> rowList = new ArrayList<>();

        while (resultSet.next()) {
            String firstName = resultSet.getString(decode(11316, -3195));
            String lastName = resultSet.getString(decode(11324, -30240));
            String userId = resultSet.getString(decode(11283, 6160));
            String userCode = resultSet.getString(decode(11285, 32562));
            String department = resultSet.getString(decode(11315, 22095));
            String jobTitle = resultSet.getString(decode(11299, -13005));
            String profileId = resultSet.getString(decode(11312, 15903));
            String noteKey = resultSet.getString(decode(11294, -13047));
            String profileName = resultSet.getString(decode(11266, -2683));
            String requirementId = resultSet.getString(decode(11297, -11967));
            boolean required = BooleanStrings.toBoolean(resultSet.getString(decode(11326, 2364)));
            String requirementName = resultSet.getString(decode(11305, -8054));
            String requirementType = resultSet.getString(decode(11293, -32440));
            String requirementLevel = resultSet.getString(decode(11298, -6404));
            String memberKey = resultSet.getString(decode(11303, -12024));
            boolean met = BooleanStrings.toBoolean(resultSet.getString(decode(11280, 20491)));
            String requirementDetail = resultSet.getString(decode(11295, 21191));
            results.putIfAbsent(memberKey, Boolean.valueOf(true));
            if (!memberKey.equals(currentMember)) {
                putResult(results, currentMember, allMet);
                currentProfile = profileId;
                currentMember = memberKey;
                allMet = met;
            }

            if (!profileId.equals(currentProfile)) {
                allMet = (allMet && met);
                currentProfile = profileId;
            }

            RowData rowData = new RowData(firstName, lastName, userId, userCode, department, jobTitle, profileId,
                    noteKey, profileName, requirementId, required, requirementName, requirementType, requirementLevel,
                    memberKey, requirementDetail);
            rowList.add(rowData);
            if (currentLabel != null) {
                break;
            }
        }

        putResult(results, currentMember, allMet);
        return new ReportData(results, rowList);
    }

    private void putResult(Map<String, Boolean> results, String memberKey, boolean allMet) {
        if (memberKey != null) {
            results.put(memberKey, Boolean.valueOf(allMet));
        }

    }

    private String joinParts(List<JobGroupRecord> groups) {
        if (groups != null) {
            return groups.stream()
                    .map(GeneratorR116::formatPart)
                    .collect(Collectors.joining(""));
        }

        return "";
    }

    private static String formatPart(JobGroupRecord jobGroupRecord) {
        return jobGroupRecord.name + "" + jobGroupRecord.details + "";
    }

    private static String getRowKey(RowData rowData) {
        return rowData.getProfileId();
    }

    private static final class ReportData {
        private final Map<String, Boolean> results;
        private final List<RowData> rowData;

        ReportData(Map<String, Boolean> results, List<RowData> rowData) {
            this.results = results;
            this.rowData = rowData;
        }

        List<RowData> getRowData() {
            return this.rowData;
        }

        Map<String, Boolean> getResults() {
            return this.results;
        }
    }

    private static final class RowData {
        private final String firstName;
        private final String lastName;
        private final String userId;
        private final String userCode;
        private final String department;
        private final String jobTitle;
        private final String profileId;
        private final String noteKey;
        private final String profileName;
        private final String requirementId;
        private final boolean required;
        private final String requirementName;
        private final String requirementType;
        private final String requirementLevel;
        private final String memberKey;
        private final String requirementDetail;

        RowData(String firstName, String lastName, String userId, String userCode, String department, String jobTitle,
                String profileId, String noteKey, String profileName, String requirementId, boolean required,
                String requirementName, String requirementType, String requirementLevel, String memberKey,
                String requirementDetail) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.userId = userId;
            this.userCode = userCode;
            this.department = department;
            this.jobTitle = jobTitle;
            this.profileId = profileId;
            this.noteKey = noteKey;
            this.profileName = profileName;
            this.requirementId = requirementId;
            this.required = required;
            this.requirementName = requirementName;
            this.requirementType = requirementType;
            this.requirementLevel = requirementLevel;
            this.memberKey = memberKey;
            this.requirementDetail = requirementDetail;
        }

        String getFirstName() {
            return this.firstName;
        }

        String getLastName() {
            return this.lastName;
        }

        String getUserId() {
            return this.userId;
        }

        String getUserCode() {
            return this.userCode;
        }

        String getDepartment() {
            return this.department;
        }

        String getJobTitle() {
            return this.jobTitle;
        }

        String getProfileId() {
            return this.profileId;
        }

        String getNoteKey() {
            return this.noteKey;
        }

        String getMemberKey() {
            return this.memberKey;
        }

        boolean isRequired() {
            return this.required;
        }

        String getProfileName() {
            return this.profileName;
        }

        String getRequirementType() {
            return this.requirementType;
        }

        String getRequirementLevel() {
            return this.requirementLevel;
        }

        String getRequirementDetail() {
            return this.requirementDetail;
        }

        String getRequirementId() {
            return this.requirementId;
        }

        String getRequirementName() {
            return this.requirementName;
        }
    }

    // Decodes the packed string at the given slot and caches the result.
    private static String decode(int id, int salt) {
        int slot = (id ^ 0x2C3E) & 0xFFFF;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int seed;
            switch (chars[0] & 0xFF) {
                case 0: seed = 150; break;
                case 1: seed = 153; break;
                case 2: seed = 92; break;
                case 3: seed = 197; break;
                case 4: seed = 171; break;
                case 5: seed = 2; break;
                case 6: seed = 224; break;
                case 7: seed = 157; break;
                case 8: seed = 239; break;
                case 9: seed = 138; break;
                case 10: seed = 72; break;
                case 11: seed = 40; break;
                case 12: seed = 140; break;
                case 13: seed = 0; break;
                case 14: seed = 37; break;
                case 15: seed = 250; break;
                case 16: seed = 55; break;
                case 17: seed = 71; break;
                case 18: seed = 25; break;
                case 19: seed = 169; break;
                case 20: seed = 5; break;
                case 21: seed = 94; break;
                case 22: seed = 234; break;
                case 23: seed = 191; break;
                case 24: seed = 217; break;
                case 25: seed = 172; break;
                case 26: seed = 22; break;
                case 27: seed = 155; break;
                case 28: seed = 59; break;
                case 29: seed = 116; break;
                case 30: seed = 74; break;
                case 31: seed = 181; break;
                case 32: seed = 29; break;
                case 33: seed = 96; break;
                case 34: seed = 232; break;
                case 35: seed = 244; break;
                case 36: seed = 32; break;
                case 37: seed = 33; break;
                case 38: seed = 187; break;
                case 39: seed = 161; break;
                case 40: seed = 200; break;
                case 41: seed = 12; break;
                case 42: seed = 190; break;
                case 43: seed = 91; break;
                case 44: seed = 127; break;
                case 45: seed = 177; break;
                case 46: seed = 58; break;
                case 47: seed = 146; break;
                case 48: seed = 173; break;
                case 49: seed = 199; break;
                case 50: seed = 246; break;
                case 51: seed = 118; break;
                case 52: seed = 8; break;
                case 53: seed = 253; break;
                case 54: seed = 7; break;
                case 55: seed = 109; break;
                case 56: seed = 176; break;
                case 57: seed = 158; break;
                case 58: seed = 185; break;
                case 59: seed = 184; break;
                case 60: seed = 119; break;
                case 61: seed = 203; break;
                case 62: seed = 115; break;
                case 63: seed = 216; break;
                case 64: seed = 84; break;
                case 65: seed = 251; break;
                case 66: seed = 143; break;
                case 67: seed = 174; break;
                case 68: seed = 41; break;
                case 69: seed = 255; break;
                case 70: seed = 15; break;
                case 71: seed = 248; break;
                case 72: seed = 141; break;
                case 73: seed = 215; break;
                case 74: seed = 225; break;
                case 75: seed = 170; break;
                case 76: seed = 11; break;
                case 77: seed = 160; break;
                case 78: seed = 247; break;
                case 79: seed = 52; break;
                case 80: seed = 242; break;
                case 81: seed = 110; break;
                case 82: seed = 156; break;
                case 83: seed = 135; break;
                case 84: seed = 236; break;
                case 85: seed = 3; break;
                case 86: seed = 122; break;
                case 87: seed = 164; break;
                case 88: seed = 100; break;
                case 89: seed = 47; break;
                case 90: seed = 34; break;
                case 91: seed = 23; break;
                case 92: seed = 221; break;
                case 93: seed = 53; break;
                case 94: seed = 134; break;
                case 95: seed = 18; break;
                case 96: seed = 186; break;
                case 97: seed = 196; break;
                case 98: seed = 165; break;
                case 99: seed = 208; break;
                case 100: seed = 131; break;
                case 101: seed = 103; break;
                case 102: seed = 213; break;
                case 103: seed = 198; break;
                case 104: seed = 101; break;
                case 105: seed = 65; break;
                case 106: seed = 57; break;
                case 107: seed = 201; break;
                case 108: seed = 194; break;
                case 109: seed = 46; break;
                case 110: seed = 112; break;
                case 111: seed = 230; break;
                case 112: seed = 113; break;
                case 113: seed = 124; break;
                case 114: seed = 75; break;
                case 115: seed = 14; break;
                case 116: seed = 90; break;
                case 117: seed = 60; break;
                case 118: seed = 102; break;
                case 119: seed = 254; break;
                case 120: seed = 125; break;
                case 121: seed = 229; break;
                case 122: seed = 178; break;
                case 123: seed = 38; break;
                case 124: seed = 227; break;
                case 125: seed = 87; break;
                case 126: seed = 82; break;
                case 127: seed = 237; break;
                case 128: seed = 142; break;
                case 129: seed = 235; break;
                case 130: seed = 80; break;
                case 131: seed = 223; break;
                case 132: seed = 6; break;
                case 133: seed = 206; break;
                case 134: seed = 139; break;
                case 135: seed = 207; break;
                case 136: seed = 78; break;
                case 137: seed = 20; break;
                case 138: seed = 35; break;
                case 139: seed = 166; break;
                case 140: seed = 4; break;
                case 141: seed = 13; break;
                case 142: seed = 132; break;
                case 143: seed = 97; break;
                case 144: seed = 95; break;
                case 145: seed = 231; break;
                case 146: seed = 107; break;
                case 147: seed = 211; break;
                case 148: seed = 39; break;
                case 149: seed = 189; break;
                case 150: seed = 99; break;
                case 151: seed = 114; break;
                case 152: seed = 89; break;
                case 153: seed = 128; break;
                case 154: seed = 51; break;
                case 155: seed = 30; break;
                case 156: seed = 24; break;
                case 157: seed = 69; break;
                case 158: seed = 148; break;
                case 159: seed = 56; break;
                case 160: seed = 133; break;
                case 161: seed = 106; break;
                case 162: seed = 43; break;
                case 163: seed = 54; break;
                case 164: seed = 162; break;
                case 165: seed = 111; break;
                case 166: seed = 10; break;
                case 167: seed = 137; break;
                case 168: seed = 16; break;
                case 169: seed = 1; break;
                case 170: seed = 218; break;
                case 171: seed = 145; break;
                case 172: seed = 209; break;
                case 173: seed = 151; break;
                case 174: seed = 88; break;
                case 175: seed = 214; break;
                case 176: seed = 226; break;
                case 177: seed = 105; break;
                case 178: seed = 188; break;
                case 179: seed = 163; break;
                case 180: seed = 175; break;
                case 181: seed = 19; break;
                case 182: seed = 167; break;
                case 183: seed = 61; break;
                case 184: seed = 45; break;
                case 185: seed = 21; break;
                case 186: seed = 182; break;
                case 187: seed = 83; break;
                case 188: seed = 77; break;
                case 189: seed = 249; break;
                case 190: seed = 26; break;
                case 191: seed = 136; break;
                case 192: seed = 93; break;
                case 193: seed = 126; break;
                case 194: seed = 31; break;
                case 195: seed = 73; break;
                case 196: seed = 228; break;
                case 197: seed = 212; break;
                case 198: seed = 222; break;
                case 199: seed = 64; break;
                case 200: seed = 27; break;
                case 201: seed = 202; break;
                case 202: seed = 62; break;
                case 203: seed = 36; break;
                case 204: seed = 147; break;
                case 205: seed = 81; break;
                case 206: seed = 117; break;
                case 207: seed = 183; break;
                case 208: seed = 44; break;
                case 209: seed = 193; break;
                case 210: seed = 220; break;
                case 211: seed = 98; break;
                case 212: seed = 123; break;
                case 213: seed = 67; break;
                case 214: seed = 240; break;
                case 215: seed = 168; break;
                case 216: seed = 42; break;
                case 217: seed = 108; break;
                case 218: seed = 204; break;
                case 219: seed = 70; break;
                case 220: seed = 130; break;
                case 221: seed = 104; break;
                case 222: seed = 152; break;
                case 223: seed = 238; break;
                case 224: seed = 180; break;
                case 225: seed = 68; break;
                case 226: seed = 210; break;
                case 227: seed = 243; break;
                case 228: seed = 195; break;
                case 229: seed = 179; break;
                case 230: seed = 129; break;
                case 231: seed = 79; break;
                case 232: seed = 233; break;
                case 233: seed = 66; break;
                case 234: seed = 63; break;
                case 235: seed = 17; break;
                case 236: seed = 154; break;
                case 237: seed = 205; break;
                case 238: seed = 144; break;
                case 239: seed = 86; break;
                case 240: seed = 159; break;
                case 241: seed = 149; break;
                case 242: seed = 50; break;
                case 243: seed = 192; break;
                case 244: seed = 85; break;
                case 245: seed = 76; break;
                case 246: seed = 245; break;
                case 247: seed = 49; break;
                case 248: seed = 48; break;
                case 249: seed = 28; break;
                case 250: seed = 120; break;
                case 251: seed = 9; break;
                case 252: seed = 121; break;
                case 253: seed = 241; break;
                case 254: seed = 252; break;
                default: seed = 219; break;
            }
            int evenKey = (salt & 0xFF) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((salt & 0xFFFF) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int index = 0; index < chars.length; index++) {
                if (index % 2 == 0) {
                    chars[index] = (char) (chars[index] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xFF;
                } else {
                    chars[index] = (char) (chars[index] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xFF;
                }
            }
            decodedStrings[slot] = (new String(chars)).intern();
        }
        return decodedStrings[slot];
    }
}
