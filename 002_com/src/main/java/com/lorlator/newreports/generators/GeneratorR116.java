/*
 * Produces a report of users' course requirements: `fillReport` reads the organization and course
 * options, builds SQL with `buildQuery`, and binds the organization id. `readReportData` then
 * loads every result row into memory, together with a met flag for each group key.
 * `processResults` writes one section per change of user or group key, each with a course table,
 * and returns a percentage that becomes the one-row summary served by `getRows`. `fillReport` sets
 * `bundle`, `nameFormat` and `showDetails` before anything reads them, and
 * `lastGroupKey`/`lastPid` carry the previous row's user and group across the loop. Every constant
 * string comes from `decryptString`, whose two tables the static initializer fills.
 */
package com.lorlator.newreports.generators;

import com.google.common.collect.Lists;
import com.lorlator.label.BooleanLabel;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.dao.jobprofile.CompetencyStatusDao;
import com.lorlator.dao.jobprofile.GroupTokenDao;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.Utility$ExtendedParams;
import com.lorlator.learning.compare.CourseRecord;
import com.lorlator.s.compare.ArticleRow;
import com.lorlator.util.EKPDate;
import com.lorlator.util.SqlFormat;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;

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

/**
 * Report of the course requirement records of users, grouped by user and group,
 * with the share of met requirements as summary row.
 */
public final class GeneratorR116 extends AbstractReportGenerator {

    /**
     * Column keys, assigned at the end of the static initializer. Each serves both as a column key
     * for `getColumnKeys` and as a resource key whose label `getHeaderLabels` looks up in the
     * bundle.
     */
    private static final String competencyColumnKey;
    private static final String userColumnKey;
    private static final String statusColumnKey;
    private static final String profileColumnKey;
    private static final String requirementMetColumnKey;

    /**
     * Returned by `getReportName`; like the column keys, it gets its value from `decryptString`
     * during static initialization.
     */
    private static final String reportNameKey;
    private static final String secondaryKey;

    /**
     * Set at the start of `fillReport`; `getHeaderLabels`, `getSummaryHeaders`, `processResults`
     * and `writeNameRow` all read it, so they only work once `fillReport` has assigned it.
     */
    private ResourceBundle bundle;
    private NameFormat nameFormat;
    /**
     * Computed in `fillReport` from the course option set and read by `writeNameRow`, which writes
     * nothing when it is false.
     */
    private boolean showDetails;

    /**
     * Starts as the inherited `DEFAULT_ROWS` and is replaced in `fillReport`'s finally block,
     * either by the one-row summary or by an empty array.
     */
    private String[][] rows = DEFAULT_ROWS;
    /**
     * Holds the user name of the section most recently opened by `processResults`, while `lastPid`
     * holds that section's group key; both stay on the instance after a run.
     */
    String lastGroupKey = null;
    String lastPid = null;

    /**
     * Constructor
     *
     * @param id
     *            the id
     * @param formatter
     *            the formatter
     */
    public GeneratorR116(String id, OutputFormatter formatter) {
        super(id, formatter);
    }

    /**
     * Returns the name of the report
     *
     * @return the name of the report
     */
    @Override
    protected String getReportName() {
        return reportNameKey;
    }

    /**
     * Returns the five keys in the same order as the labels in `getHeaderLabels` and the five
     * cells of the user row written in `processResults`; a new list is built on each call and `rc`
     * is not read.
     */
    @Override
    protected Collection<String> getColumnKeys(ReportContext rc) {
        List<String> columnKeys = new ArrayList<>();
        columnKeys.add(competencyColumnKey);
        columnKeys.add(userColumnKey);
        columnKeys.add(statusColumnKey);
        columnKeys.add(profileColumnKey);
        columnKeys.add(requirementMetColumnKey);
        return columnKeys;
    }

    @Override
    protected void fillReport(ReportContext rc, OutputFormatter formatter) throws SQLException {
        // These two must be assigned before `getHeaderLabels` and `processResults` run, because
        // both read the fields rather than the context.
        bundle = rc.getBundle();
        nameFormat = rc.getNameFormat();

        final Connection conn = rc.getConnection();

        //get selections from the report options
        Organization2 organization = Organization2.load(rc.getContextManager(), conn, ReportOptionsKey.ORGANIZATION.getValue(rc));
        // The set is tested with `isEmpty` below, so a non-null set is expected here, although
        // `buildQuery` would also accept null.
        final Set<String> courseReportOptionSet = rc.getOptions().getValues(ReportOptionsKey.COURSES);

        //the details lines are shown unless exactly one course was selected.
        showDetails = courseReportOptionSet.isEmpty() ? true : courseReportOptionSet.size() > 1 ? true : false;

        // The course selection is written into the SQL text through `SqlFormat.toInList`; only the
        // organization id is bound as a parameter, at index 1.
        final String sql = buildQuery(Utility.getExtendedParams(rc), courseReportOptionSet);

        // Stays null when `processResults` throws or returns null, and the finally block then
        // stores an empty row array instead of a summary.
        Double completionPercentage = null;
        final String[] headerLabels = getHeaderLabels();

        // Try-with-resources closes the statement even when `processResults` throws. The finally
        // block still sets `rows` before the `SQLException` propagates to the caller.
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, organization.getId());
            completionPercentage = processResults(rc, formatter, stmt, headerLabels.length);

        } finally {
            if (null != completionPercentage) {
                // The summary is a single row of two cells: a label from the bundle and the
                // percentage formatted by `BooleanStrings.format` with the argument 2.
                String[][] summary = new String[1][2];
                summary[0][0] = bundle.getString(decryptString(-15318, -9343));
                summary[0][1] = (null != completionPercentage)
                        ? BooleanStrings.format(2, completionPercentage) + ""
                        : decryptString(-15328, -23291);
                rows = summary;

            } else {
                // With no report data, `getRows` yields an array with no rows at all.
                rows = new String[0][0];
            }
        }
    }

    /**
     * Returns whatever `fillReport` last stored; before the first `fillReport` it returns the
     * inherited default rows.
     */
    @Override
    protected String[][] getRows() {
        return rows;
    }

    /**
     * The length of this array, five, sizes the user row's cell array in `processResults`, so
     * adding a label here needs a matching cell there.
     */
    private String[] getHeaderLabels() {
        return new String[] { bundle.getString(competencyColumnKey),
                bundle.getString(userColumnKey),
                bundle.getString(statusColumnKey),
                bundle.getString(profileColumnKey),
                bundle.getString(requirementMetColumnKey) };
    }

    /**
     * Builds the header for the course table of each section: eight labels, or nine when scores
     * are enabled. The count matches the `cellValues` array built for each course row, so the
     * header and data columns line up.
     */
    private String[] getSummaryHeaders(ReportContext rc) {
        List<String> courseheaderLabels = Lists.newArrayList();
        courseheaderLabels.add(bundle.getString(decryptString(-15336, -1514)));
        courseheaderLabels.add(bundle.getString(decryptString(-15344, 24325)));
        courseheaderLabels.add(bundle.getString(decryptString(-15337, 14274)));
        courseheaderLabels.add(bundle.getString(decryptString(-15331, -25681)));
        courseheaderLabels.add(bundle.getString(decryptString(-15345, -12364)));
        courseheaderLabels.add(bundle.getString(decryptString(-15326, -29285)));
        courseheaderLabels.add(bundle.getString(decryptString(-15332, 1654)));
        // Same test as the `showScores` flag in `processResults`; if the two ever differ, the
        // score column's header and cells would be offset by one.
        if (rc.getContextManager().isScoreEnabled()) {
            courseheaderLabels.add(bundle.getString(decryptString(-15317, 18864)));
        }
        courseheaderLabels.add(bundle.getString(decryptString(-15330, 27763)));

        // The array is presized to the list's size, so `toArray` fills it and returns it rather
        // than allocating a new one.
        String[] temp = new String[courseheaderLabels.size()];
        return courseheaderLabels.toArray(temp);
    }

    /**
     * Reads and closes the whole result set first, then loads group tokens in one call, then walks
     * the rows in order, writing sections through the formatter. Returns the met percentage, or
     * null when there is no report data.
     */
    private Double processResults(ReportContext rc, OutputFormatter formatter, PreparedStatement stmt, int columnCount)
            throws SQLException {

        // The bundle's locale localizes the yes/no labels and completed dates, while status labels
        // and the dates in the second branch below use `rc.getLocale()`.
        final Locale locale = bundle.getLocale();

        ResultSet rs = null;
        final GeneratorR116$ReportData reportData;
        try {
            // The rows are fully read into memory before any output, so the connection is free
            // again for the later `GroupTokenDao` and `CompetencyStatusDao` calls.
            rs = stmt.executeQuery();
            reportData = readReportData(rs);
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        if (reportData != null) {
            // Load the tokens of all group keys in a single call.
            List<String> groupKeys = GeneratorR116$ReportData.rows(reportData).stream().map(x -> getGroupKey(x)).collect(Collectors.toList());
            // The key list has one entry per result row, so a group key appears as often as its
            // rows do. The returned map is looked up by group key for each section's name row.
            Map<String, List<ArticleRow>> map = GroupTokenDao.loadTokens(rc.getConnection(), groupKeys);

            for (GeneratorR116$RowData rowData : GeneratorR116$ReportData.rows(reportData)) {
                final String firstName = GeneratorR116$RowData.firstName(rowData);
                final String lastName = GeneratorR116$RowData.lastName(rowData);
                final String userName = GeneratorR116$RowData.userName(rowData);
                final String path = GeneratorR116$RowData.competencyName(rowData);
                // A null status from the query shows as a label read from the bundle instead.
                final String pathStatus = GeneratorR116$RowData.status(rowData) == null
                        ? bundle.getString(decryptString(-15300, 7331))
                        : GeneratorR116$RowData.status(rowData);
                final String pathName = GeneratorR116$RowData.profileName(rowData);

                final String userDisplayName = nameFormat.formatNameAndPid(new UserName(userName, firstName, lastName));
                String groupKey = GeneratorR116$RowData.groupKey(rowData);

                // `newUser` is true when this row has the same user name as the open section, and
                // `newPID` is true when it has the same group key. Both are true only when the row
                // continues the current section. A null user name or group key throws
                // `NullPointerException` here.
                final boolean newUser = userName.equals(lastGroupKey);
                final boolean newPID = groupKey.equals(lastPid);

                String detailsPath = GeneratorR116$RowData.detailsKey(rowData);

                // A new section starts when the user or the group key differs from the previous
                // row. Trace with rows (u1,g1), (u1,g1), (u1,g2), (u2,g3): row 1 opens a section
                // with a user row; row 2 adds only a course row; row 3 closes the section and
                // opens one without a user row; row 4 closes it and opens one with a user row.
                if (!newUser || !newPID) {
                    // On the first row nothing is open yet, since the field is still null, so
                    // nothing is closed.
                    if (null != lastGroupKey) {
                        // closes the prior group if one is open
                        formatter.closeRow();
                        formatter.closeSection();
                    }

                    // The user row with competency, name, status, profile and met flag is written
                    // only when the user changes, so consecutive groups of one user share a single
                    // user row.
                    if (!newUser) {
                        CellValue[] values = new CellValue[columnCount];

                        int i = 0;
                        values[i++] = CellFactory.of(path);
                        values[i++] = CellFactory.of(userDisplayName);
                        values[i++] = CellFactory.of(pathStatus);
                        values[i++] = CellFactory.of(pathName);
                        // The row's item key is looked up in the met map; a missing entry is shown
                        // as met, because null maps to true.
                        Boolean requirementMet = GeneratorR116$ReportData.metMap(reportData).get(GeneratorR116$RowData.itemKey(rowData));
                        values[i++] = CellFactory.of(new BooleanLabel((requirementMet == null ? true : requirementMet.booleanValue())).localize(locale));

                        formatter.writeRow(values);
                    }

                    // `map.get` returns null for a group without tokens, and `joinTokens` turns
                    // that into an empty string, so `writeNameRow` writes the plain profile line.
                    writeNameRow(GeneratorR116$RowData.profileVersionName(rowData), joinTokens(map.get(GeneratorR116$RowData.groupKey(rowData))), detailsPath, formatter);

                    // The course header follows the name row, and the state is then updated so the
                    // next rows with the same user and group append to this section.
                    formatter.writeHeader(getSummaryHeaders(rc));
                    lastPid = groupKey;
                    lastGroupKey = userName;
                }

                // Summary RowData
                String courseName = GeneratorR116$RowData.courseName(rowData);
                String courseType = GeneratorR116$RowData.courseType(rowData);
                boolean courseReq = GeneratorR116$RowData.required(rowData);
                String courseBlockTime = GeneratorR116$RowData.courseBlockTime(rowData);
                String courseTaken = GeneratorR116$RowData.courseTaken(rowData);
                String courseScore = GeneratorR116$RowData.courseScore(rowData);

                String itemKey = GeneratorR116$RowData.itemKey(rowData);

                // Loads the course records once per result row, so a section with ten course rows
                // makes ten DAO calls.
                final CourseRecord[] courseDataRecords =
                        CompetencyStatusDao.getCourseRecords(rc.getContextManager(), rc.getConnection(), itemKey, groupKey, false);

                // the score column is only shown when enabled
                final boolean showScores = rc.getContextManager().isScoreEnabled();
                // Layout: indexes 0–4 hold type, block time, taken, score and required; 5 holds
                // the title; 6 the status; 7 the score when shown; the last index holds the
                // completion date.
                final CellValue[] cellValues = new CellValue[(showScores) ? 9 : 8];

                int i = 0;
                cellValues[i++] = CellFactory.of(courseType);
                cellValues[i++] = CellFactory.of(courseBlockTime);
                cellValues[i++] = CellFactory.of(courseTaken);
                cellValues[i++] = CellFactory.of(courseScore);
                cellValues[i++] = CellFactory.of(new BooleanLabel(courseReq).localize(locale));

                // flags whether a matching record was already written and whether any record matched.
                boolean firstRecord = true;
                boolean attempted = false;

                // One output row is written for each record whose key equals this row's course
                // name; the same cell array is rewritten and passed to the formatter each time.
                for (CourseRecord courseDataRecord : courseDataRecords) {
                    if (courseDataRecord.getKey().equals(courseName)) {
                        attempted = true;

                        // Further records of the same course leave the course columns blank.
                        if (!firstRecord) {
                            // After the first matching record, the five course columns are
                            // blanked. A course with three records therefore shows its details on
                            // the first row, followed by two rows that carry only record data.
                            cellValues[0] = CellFactory.of("");
                            cellValues[1] = CellFactory.of("");
                            cellValues[2] = CellFactory.of("");
                            cellValues[3] = CellFactory.of("");
                            cellValues[4] = CellFactory.of("");
                        }
                        firstRecord = false;

                        cellValues[5] = CellFactory.of(courseDataRecord.getTitle());
                        String statusBar = "";
                        String score = "";
                        String completionDate = "";

                        // A completed record gets the localized true label in the score column and
                        // its completion date, and its status column stays empty.
                        final boolean completed = courseDataRecord.isCompleted();
                        if (completed) {
                            score = new BooleanLabel(completed).localize(locale);
                            completionDate = EKPDate.showDate(courseDataRecord.getCompletionDate(), locale, rc.getTimeZone());

                        } else if (courseDataRecord.getStatus() != CourseStatus.UNKNOWN.ordinal()) {
                            // For a record that is neither completed nor of unknown status, the
                            // status column shows the upper-cased localized status label. Score
                            // and date are filled as well only when `CourseStatus.isComplete`
                            // accepts that status, and the score label then localizes the record's
                            // false completion flag.
                            statusBar = CourseStatus.fromOrdinal(courseDataRecord.getStatus()).getLabel().localize(rc.getLocale())
                                    .toUpperCase();

                            if (CourseStatus.isComplete(courseDataRecord.getStatus())) {
                                score = new BooleanLabel(courseDataRecord.isCompleted()).localize(locale);
                                completionDate = EKPDate.showDate(courseDataRecord.getCompletionDate(), rc.getLocale(),
                                        rc.getTimeZone());
                            }
                        }
                        // Empty for completed records and for records of unknown status.
                        cellValues[6] = CellFactory.of(statusBar);
                        if (showScores) {
                            cellValues[7] = CellFactory.of(score);
                        }
                        // The date goes to index 8 when scores are shown and to index 7 otherwise.
                        // With scores disabled the array has eight cells, so index 8 would be out
                        // of range.
                        cellValues[showScores ? 8 : 7] = CellFactory.of(completionDate);
                        // Written once for each matching record, so one query row can yield
                        // several report rows.
                        formatter.writeRow(cellValues);
                    }
                }

                // Fill in the blanks if no record matched the course.
                if (!attempted) {
                    // Without scores, index 7 is the date column; with scores, index 7 is the
                    // score and index 8 the date, blanked below.
                    cellValues[5] = CellFactory.of("");
                    cellValues[6] = CellFactory.of("");
                    cellValues[7] = CellFactory.of("");

                    if (showScores) {
                        cellValues[8] = CellFactory.of("");
                    }

                    // With no matching record, exactly one row is still written, holding the
                    // course columns and blank record columns.
                    formatter.writeRow(cellValues);
                }
            }

            // The loop only closes a section when the next one opens, so the last open section is
            // closed here; when there were no rows the field is still null.
            if (null != lastGroupKey) {

                // Closes the prior group if one is open
                formatter.closeRow();
                formatter.closeSection();
            }

            // The percentage is computed from the whole met map, over every group key seen, not
            // only from the rows written.
            return new PercentageOfAllJobProfileRequirementsMet(GeneratorR116$ReportData.metMap(reportData)).calculate();
        }

        // `fillReport` turns a null result into an empty row array, without a summary.
        return null;
    }

    /**
     * When `showDetails` is false, nothing at all is written. Otherwise the profile label,
     * separator and version name go first. With tokens they are written as a five-column row,
     * profile text and tokens followed by three blanks, and that row is closed; without tokens
     * they go as a single line. A non-blank details value is then looked up in the bundle, so a
     * value that is not a bundle key makes `ResourceBundle.getString` throw
     * `MissingResourceException`.
     */
    private void writeNameRow(String profileVersionName, String profileTokens, String detailsHierarchy, OutputFormatter formatter) {

        final String profileLabelKey = decryptString(-15359, -14058);
        final String separator = decryptString(-15311, -28689);

        if (showDetails) {
            final String profileString = bundle.getString(profileLabelKey) + separator + profileVersionName;

            if (StringUtils.isNotEmpty(profileTokens)) {

                final String tokenLabelKey = decryptString(-15357, -9755);
                final String stringHeader = bundle.getString(tokenLabelKey) + separator + profileTokens;

                formatter.writeColumns(profileString, stringHeader, "", "", "");

                formatter.closeRow();

            } else {
                formatter.writeLine(profileString);
            }

            // the details value is itself a resource key
            if (StringUtils.isNotBlank(detailsHierarchy)) {
                final String prefix_string = bundle.getString(decryptString(-15312, 12721)) + separator;
                formatter.writeLine(prefix_string + bundle.getString(detailsHierarchy));
            }
        }
    }

    /**
     * Appends fixed fragments in a fixed order, then the optional course restriction, the unit
     * filter and a closing fragment. `fillReport` binds parameter 1, so the text must contain that
     * placeholder. `readReportData` and `processResults` compare each row only with the one before
     * it, so rows of one group, and of one user, must come back next to each other.
     */
    private static final String buildQuery(Utility$ExtendedParams userUnitParams, Set<String> catalogs) {
        StringBuilder query = new StringBuilder(255);

        query.append(decryptString(-15313, 5030)).
                append(decryptString(-15334, 27432)).
                append(decryptString(-15309, -12882)).
                append(decryptString(-15307, 13510)).
                append(decryptString(-15327, -14397)).
                append(decryptString(-15314, 27558)).
                append(decryptString(-15305, 28262)).
                append(decryptString(-15340, 22624)).
                append(decryptString(-15310, -18343)).
                append(decryptString(-15298, 26117)).
                append(decryptString(-15348, 8960));

        // A null or empty course set adds no course restriction, so all courses are reported.
        if (catalogs != null && !catalogs.isEmpty()) {
            query.append(decryptString(-15320, 28567) + SqlFormat.toInList(catalogs) + decryptString(-15321, 26961));
        }
        // The user and unit filter from the extended parameters is always appended after the
        // course restriction and before the closing fragment.
        Utility.appendFilter(query, decryptString(-15358, 22644), userUnitParams);

        query.append(decryptString(-15352, -25126));

        return query.toString();
    }

    /**
     * Turns each result row into a `RowData` in query order and computes one met flag per group
     * key. Within a group, the flag is the AND of the met values of the first row of each run of
     * equal course names. Trace for group g with rows (c1, true), (c1, false), (c2, true): the
     * flag starts true, the second c1 row is ignored, and c2 gives true && true, so g is stored as
     * true.
     */
    private GeneratorR116$ReportData readReportData(ResultSet rs) throws SQLException {
        // These locals shadow the instance fields of the same name; this method neither reads nor
        // changes the section state used by `processResults`.
        String lastGroupKey = null;
        String lastCourseKey = null;
        boolean lastMetKey = true;
        Map<String, Boolean> _metMap = new HashMap<>();
        List<GeneratorR116$RowData> _rows = new ArrayList<>();

        while (rs.next()) {
            final String firstName = rs.getString(decryptString(-15347, 24885));
            final String lastName = rs.getString(decryptString(-15335, -31972));
            final String userName = rs.getString(decryptString(-15329, 21131));
            String competencyName = rs.getString(decryptString(-15299, 31544));
            final String status = rs.getString(decryptString(-15353, 17680));
            final String profileName = rs.getString(decryptString(-15360, 29974));
            final String courseName = rs.getString(decryptString(-15342, 6366));
            final String courseType = rs.getString(decryptString(-15325, 19916));
            final String courseBlockTime = rs.getString(decryptString(-15351, -25405));
            final String completionScore = rs.getString(decryptString(-15354, -3060));
            // Both boolean columns are read as strings and converted with
            // `BooleanStrings.toBoolean`.
            final boolean required = BooleanStrings.toBoolean(rs.getString(decryptString(-15350, -5621)));
            final String completionTaken = rs.getString(decryptString(-15333, 16438));
            final String itemKey = rs.getString(decryptString(-15319, 3848));
            final String profileVersionName = rs.getString(decryptString(-15316, -3337));
            final String groupKey = rs.getString(decryptString(-15308, 23604));
            final boolean metCompetency = BooleanStrings.toBoolean(rs.getString(decryptString(-15301, 15906)));
            final String details = rs.getString(decryptString(-15356, 29470));

            // Put the default value for meeting the requirement.
            _metMap.putIfAbsent(groupKey, true);

            // Every group key first gets a default of true through `putIfAbsent`. A group change
            // stores the flag finished for the previous group; on the first row the previous key
            // is null and nothing is stored. A null group key throws here.
            if (!groupKey.equals(lastGroupKey)) {
                // Stores the met flag of the previous group.
                addCompetencyToStatusMap(_metMap, lastGroupKey, lastMetKey);

                // Course tracking restarts for each group, so the first row of a group always sets
                // its flag directly.
                lastCourseKey = courseName;
                lastGroupKey = groupKey;
                lastMetKey = metCompetency;

            } else if (!courseName.equals(lastCourseKey)) {
                // Only a change of course name within the same group joins in a new met value;
                // repeated rows of the same course do not.
                lastMetKey = lastMetKey && metCompetency;
                lastCourseKey = courseName;
            }

            // Every result row is kept, whatever its flags, and in query order, which
            // `processResults` relies on for its grouping.
            _rows.add(new GeneratorR116$RowData(firstName, lastName, userName, competencyName, status, profileName, courseName, courseType, courseBlockTime, completionScore, required, completionTaken, itemKey, profileVersionName, groupKey, details));
        }

        // Stores the met flag of the last group.
        addCompetencyToStatusMap(_metMap, lastGroupKey, lastMetKey);

        // With an empty result set, both the map and the list are empty, since no group key was
        // ever seen.
        return new GeneratorR116$ReportData(_metMap, _rows);
    }

    /**
     * The null check skips the first group change, when no group has been processed yet.
     */
    private void addCompetencyToStatusMap(Map<String, Boolean> _metMap, String lastGroupKey, boolean lastMetKey) {
        if (lastGroupKey != null) {
            _metMap.put(lastGroupKey, lastMetKey);
        }
    }

    /**
     * Joins the formatted tokens in list order with no separator; a null list gives an empty
     * string.
     */
    private String joinTokens(List<ArticleRow> tokens) {
        return tokens != null
                ? tokens.stream()
                .map(x -> formatToken(x))
                .collect(Collectors.joining(""))
                : "";
    }

    /**
     * Concatenates the code and value by string conversion, so a null field appears as the text
     * "null".
     */
    private static String formatToken(ArticleRow t) {
        return t.code + "" + t.value + "";
    }

    private static String getGroupKey(GeneratorR116$RowData t) {
        return (GeneratorR116$RowData.groupKey(t));
    }

    /**
     * Filled by the static initializer with 61 transformed strings, indexed as `decryptString`
     * computes.
     */
    private static final String[] ENCODED_STRINGS;

    /**
     * Cache parallel to `ENCODED_STRINGS`: each slot stays null until the first `decryptString`
     * call for that index fills it.
     */
    private static final String[] DECODED_STRINGS;

    static {
        // Reads `data` in chunks, turns each chunk into one string by XOR with `key ^ mask`, and
        // stores the strings in order. The mask depends on the position modulo 7, so positions 0
        // and 7 share a mask. Two blocks run with different starting lengths and keys.
        String[] strings = new String[61];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 8;
        int index = -1;
        int key = 169;
        boolean secondBlock = false;
        while (true) {
            index++;
            final char[] chars = data.substring(index, index + chunkLength).toCharArray();
            int p = 0;
            do {
                int mask;
                switch (p % 7) {
                    case 0:
                        mask = 242;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 95;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 123;
                        break;
                    case 5:
                        mask = 136;
                        break;
                    default:
                        mask = 240;
                        break;
                }
                chars[p] = (char) (chars[p] ^ (key ^ mask));
                p++;
            } while (p < chars.length);
            // Interning makes equal strings share one instance; `count` advances once per chunk,
            // so `strings` fills from index 0.
            strings[count++] = new String(chars).intern();

            // each chunk is followed by the length of the next one
            index += chunkLength;
            // If data remains, the character after the chunk gives the next chunk's length, and
            // the `index++` at the top of the loop skips that length character.
            if (index < dataLength) {
                chunkLength = data.charAt(index);
                continue;
            }
            // The loop ends after the second block runs out of data; the first time it runs out,
            // the state below switches to the second block.
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            // The second block starts with a chunk length of 21 and key 101, instead of 8 and 169.
            chunkLength = 21;
            index = -1;
            key = 101;
            secondBlock = true;
        }
        // Both arrays must be set before the `decryptString` calls below, since `decryptString`
        // reads `ENCODED_STRINGS` and writes `DECODED_STRINGS`.
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[61];
        reportNameKey = decryptString(-15297, -30932);
        secondaryKey = decryptString(-15341, 3305);
        userColumnKey = decryptString(-15323, -26103);
        statusColumnKey = decryptString(-15306, 12944);
        profileColumnKey = decryptString(-15322, 104);
        competencyColumnKey = decryptString(-15324, -3311);
        requirementMetColumnKey = decryptString(-15315, 8472);
    }


    /**
     * Maps `id` to a table index, then on the first call for that index reverses a per-character
     * XOR keyed by `seed` and the first character, and caches the result. Later calls with the
     * same index return the cached string whatever their seed.
     */
    private static String decryptString(final int id, final int seed) {
        // Example: id -15297 is `0xFFFFC43F`; XOR with `0xFFFFC407` gives `0x38`, so index 56. The
        // index must fall within the 61 table entries, or the array access throws.
        final int i = (id ^ 0xFFFFC407) & 0xFFFF;
        if (null == DECODED_STRINGS[i]) {
            final char[] key = ENCODED_STRINGS[i].toCharArray();
            final int kL = key.length;

            int this_val;
            // The low byte of the first stored character selects a start value from this 256-entry
            // table.
            switch (key[0] & 0xff) {
                case 0:
                    this_val = 0xb6;
                    break;
                case 1:
                    this_val = 0xbb;
                    break;
                case 2:
                    this_val = 0x1b;
                    break;
                case 3:
                    this_val = 0x07;
                    break;
                case 4:
                    this_val = 0xb1;
                    break;
                case 5:
                    this_val = 0x9e;
                    break;
                case 6:
                    this_val = 0xd5;
                    break;
                case 7:
                    this_val = 0x44;
                    break;
                case 8:
                    this_val = 0x09;
                    break;
                case 9:
                    this_val = 0xd1;
                    break;
                case 10:
                    this_val = 0x8a;
                    break;
                case 11:
                    this_val = 0x89;
                    break;
                case 12:
                    this_val = 0xcd;
                    break;
                case 13:
                    this_val = 0x9f;
                    break;
                case 14:
                    this_val = 0x53;
                    break;
                case 15:
                    this_val = 0xf3;
                    break;
                case 16:
                    this_val = 0xcc;
                    break;
                case 17:
                    this_val = 0x33;
                    break;
                case 18:
                    this_val = 0x40;
                    break;
                case 19:
                    this_val = 0x8f;
                    break;
                case 20:
                    this_val = 0x7f;
                    break;
                case 21:
                    this_val = 0x7e;
                    break;
                case 22:
                    this_val = 0x80;
                    break;
                case 23:
                    this_val = 0x6f;
                    break;
                case 24:
                    this_val = 0x91;
                    break;
                case 25:
                    this_val = 0x27;
                    break;
                case 26:
                    this_val = 0xa0;
                    break;
                case 27:
                    this_val = 0x3c;
                    break;
                case 28:
                    this_val = 0x88;
                    break;
                case 29:
                    this_val = 0x0a;
                    break;
                case 30:
                    this_val = 0x1e;
                    break;
                case 31:
                    this_val = 0xb0;
                    break;
                case 32:
                    this_val = 0xd3;
                    break;
                case 33:
                    this_val = 0xca;
                    break;
                case 34:
                    this_val = 0xde;
                    break;
                case 35:
                    this_val = 0x4b;
                    break;
                case 36:
                    this_val = 0x6d;
                    break;
                case 37:
                    this_val = 0x2b;
                    break;
                case 38:
                    this_val = 0xf4;
                    break;
                case 39:
                    this_val = 0x49;
                    break;
                case 40:
                    this_val = 0x47;
                    break;
                case 41:
                    this_val = 0x38;
                    break;
                case 42:
                    this_val = 0x5b;
                    break;
                case 43:
                    this_val = 0x6a;
                    break;
                case 44:
                    this_val = 0xc7;
                    break;
                case 45:
                    this_val = 0x62;
                    break;
                case 46:
                    this_val = 0xdb;
                    break;
                case 47:
                    this_val = 0x30;
                    break;
                case 48:
                    this_val = 0xed;
                    break;
                case 49:
                    this_val = 0x71;
                    break;
                case 50:
                    this_val = 0x54;
                    break;
                case 51:
                    this_val = 0x73;
                    break;
                case 52:
                    this_val = 0x64;
                    break;
                case 53:
                    this_val = 0x1a;
                    break;
                case 54:
                    this_val = 0x1c;
                    break;
                case 55:
                    this_val = 0xc4;
                    break;
                case 56:
                    this_val = 0x10;
                    break;
                case 57:
                    this_val = 0x25;
                    break;
                case 58:
                    this_val = 0xa5;
                    break;
                case 59:
                    this_val = 0x0e;
                    break;
                case 60:
                    this_val = 0x99;
                    break;
                case 61:
                    this_val = 0x6e;
                    break;
                case 62:
                    this_val = 0xc6;
                    break;
                case 63:
                    this_val = 0x60;
                    break;
                case 64:
                    this_val = 0x70;
                    break;
                case 65:
                    this_val = 0xc3;
                    break;
                case 66:
                    this_val = 0x59;
                    break;
                case 67:
                    this_val = 0xb8;
                    break;
                case 68:
                    this_val = 0x78;
                    break;
                case 69:
                    this_val = 0xa8;
                    break;
                case 70:
                    this_val = 0x5d;
                    break;
                case 71:
                    this_val = 0x96;
                    break;
                case 72:
                    this_val = 0xec;
                    break;
                case 73:
                    this_val = 0x66;
                    break;
                case 74:
                    this_val = 0xeb;
                    break;
                case 75:
                    this_val = 0x52;
                    break;
                case 76:
                    this_val = 0x94;
                    break;
                case 77:
                    this_val = 0x03;
                    break;
                case 78:
                    this_val = 0x67;
                    break;
                case 79:
                    this_val = 0x06;
                    break;
                case 80:
                    this_val = 0xf9;
                    break;
                case 81:
                    this_val = 0x5c;
                    break;
                case 82:
                    this_val = 0xe7;
                    break;
                case 83:
                    this_val = 0x42;
                    break;
                case 84:
                    this_val = 0x8c;
                    break;
                case 85:
                    this_val = 0xa7;
                    break;
                case 86:
                    this_val = 0x21;
                    break;
                case 87:
                    this_val = 0x08;
                    break;
                case 88:
                    this_val = 0xc9;
                    break;
                case 89:
                    this_val = 0xb4;
                    break;
                case 90:
                    this_val = 0x34;
                    break;
                case 91:
                    this_val = 0xb3;
                    break;
                case 92:
                    this_val = 0x31;
                    break;
                case 93:
                    this_val = 0x4d;
                    break;
                case 94:
                    this_val = 0x3d;
                    break;
                case 95:
                    this_val = 0x85;
                    break;
                case 96:
                    this_val = 0x23;
                    break;
                case 97:
                    this_val = 0xad;
                    break;
                case 98:
                    this_val = 0x69;
                    break;
                case 99:
                    this_val = 0xe4;
                    break;
                case 100:
                    this_val = 0xc8;
                    break;
                case 101:
                    this_val = 0x43;
                    break;
                case 102:
                    this_val = 0x5e;
                    break;
                case 103:
                    this_val = 0xf0;
                    break;
                case 104:
                    this_val = 0x2c;
                    break;
                case 105:
                    this_val = 0xac;
                    break;
                case 106:
                    this_val = 0xbf;
                    break;
                case 107:
                    this_val = 0x00;
                    break;
                case 108:
                    this_val = 0x5a;
                    break;
                case 109:
                    this_val = 0xc5;
                    break;
                case 110:
                    this_val = 0x2a;
                    break;
                case 111:
                    this_val = 0x58;
                    break;
                case 112:
                    this_val = 0xf8;
                    break;
                case 113:
                    this_val = 0xc2;
                    break;
                case 114:
                    this_val = 0xe3;
                    break;
                case 115:
                    this_val = 0x3e;
                    break;
                case 116:
                    this_val = 0xaf;
                    break;
                case 117:
                    this_val = 0xbd;
                    break;
                case 118:
                    this_val = 0x90;
                    break;
                case 119:
                    this_val = 0x92;
                    break;
                case 120:
                    this_val = 0xcf;
                    break;
                case 121:
                    this_val = 0x17;
                    break;
                case 122:
                    this_val = 0xce;
                    break;
                case 123:
                    this_val = 0x63;
                    break;
                case 124:
                    this_val = 0x41;
                    break;
                case 125:
                    this_val = 0x7a;
                    break;
                case 126:
                    this_val = 0xa4;
                    break;
                case 127:
                    this_val = 0xa3;
                    break;
                case 128:
                    this_val = 0x4e;
                    break;
                case 129:
                    this_val = 0x24;
                    break;
                case 130:
                    this_val = 0x37;
                    break;
                case 131:
                    this_val = 0x68;
                    break;
                case 132:
                    this_val = 0xc1;
                    break;
                case 133:
                    this_val = 0xef;
                    break;
                case 134:
                    this_val = 0x48;
                    break;
                case 135:
                    this_val = 0x32;
                    break;
                case 136:
                    this_val = 0x86;
                    break;
                case 137:
                    this_val = 0xfa;
                    break;
                case 138:
                    this_val = 0x65;
                    break;
                case 139:
                    this_val = 0xf2;
                    break;
                case 140:
                    this_val = 0x19;
                    break;
                case 141:
                    this_val = 0x2d;
                    break;
                case 142:
                    this_val = 0x1d;
                    break;
                case 143:
                    this_val = 0x0d;
                    break;
                case 144:
                    this_val = 0x11;
                    break;
                case 145:
                    this_val = 0x4c;
                    break;
                case 146:
                    this_val = 0x51;
                    break;
                case 147:
                    this_val = 0x3b;
                    break;
                case 148:
                    this_val = 0x12;
                    break;
                case 149:
                    this_val = 0x05;
                    break;
                case 150:
                    this_val = 0x6c;
                    break;
                case 151:
                    this_val = 0xff;
                    break;
                case 152:
                    this_val = 0x2e;
                    break;
                case 153:
                    this_val = 0xa6;
                    break;
                case 154:
                    this_val = 0x39;
                    break;
                case 155:
                    this_val = 0xd8;
                    break;
                case 156:
                    this_val = 0x7d;
                    break;
                case 157:
                    this_val = 0xd0;
                    break;
                case 158:
                    this_val = 0x0c;
                    break;
                case 159:
                    this_val = 0xb5;
                    break;
                case 160:
                    this_val = 0xe6;
                    break;
                case 161:
                    this_val = 0xbc;
                    break;
                case 162:
                    this_val = 0x45;
                    break;
                case 163:
                    this_val = 0xf7;
                    break;
                case 164:
                    this_val = 0x3f;
                    break;
                case 165:
                    this_val = 0xf1;
                    break;
                case 166:
                    this_val = 0x95;
                    break;
                case 167:
                    this_val = 0xe5;
                    break;
                case 168:
                    this_val = 0x13;
                    break;
                case 169:
                    this_val = 0xbe;
                    break;
                case 170:
                    this_val = 0xda;
                    break;
                case 171:
                    this_val = 0x98;
                    break;
                case 172:
                    this_val = 0x01;
                    break;
                case 173:
                    this_val = 0x04;
                    break;
                case 174:
                    this_val = 0xf5;
                    break;
                case 175:
                    this_val = 0xd4;
                    break;
                case 176:
                    this_val = 0x75;
                    break;
                case 177:
                    this_val = 0xd7;
                    break;
                case 178:
                    this_val = 0xd6;
                    break;
                case 179:
                    this_val = 0x6b;
                    break;
                case 180:
                    this_val = 0x0f;
                    break;
                case 181:
                    this_val = 0x4a;
                    break;
                case 182:
                    this_val = 0xe0;
                    break;
                case 183:
                    this_val = 0x4f;
                    break;
                case 184:
                    this_val = 0xb7;
                    break;
                case 185:
                    this_val = 0xdc;
                    break;
                case 186:
                    this_val = 0x16;
                    break;
                case 187:
                    this_val = 0x15;
                    break;
                case 188:
                    this_val = 0xa9;
                    break;
                case 189:
                    this_val = 0x9b;
                    break;
                case 190:
                    this_val = 0xfe;
                    break;
                case 191:
                    this_val = 0x8d;
                    break;
                case 192:
                    this_val = 0x79;
                    break;
                case 193:
                    this_val = 0x72;
                    break;
                case 194:
                    this_val = 0xd9;
                    break;
                case 195:
                    this_val = 0x18;
                    break;
                case 196:
                    this_val = 0x87;
                    break;
                case 197:
                    this_val = 0xee;
                    break;
                case 198:
                    this_val = 0x55;
                    break;
                case 199:
                    this_val = 0x8e;
                    break;
                case 200:
                    this_val = 0xf6;
                    break;
                case 201:
                    this_val = 0xe1;
                    break;
                case 202:
                    this_val = 0xdd;
                    break;
                case 203:
                    this_val = 0xb2;
                    break;
                case 204:
                    this_val = 0x9d;
                    break;
                case 205:
                    this_val = 0x7c;
                    break;
                case 206:
                    this_val = 0x2f;
                    break;
                case 207:
                    this_val = 0xe8;
                    break;
                case 208:
                    this_val = 0x61;
                    break;
                case 209:
                    this_val = 0x84;
                    break;
                case 210:
                    this_val = 0x83;
                    break;
                case 211:
                    this_val = 0xba;
                    break;
                case 212:
                    this_val = 0x74;
                    break;
                case 213:
                    this_val = 0x8b;
                    break;
                case 214:
                    this_val = 0xcb;
                    break;
                case 215:
                    this_val = 0x0b;
                    break;
                case 216:
                    this_val = 0x7b;
                    break;
                case 217:
                    this_val = 0x35;
                    break;
                case 218:
                    this_val = 0xe9;
                    break;
                case 219:
                    this_val = 0x57;
                    break;
                case 220:
                    this_val = 0x56;
                    break;
                case 221:
                    this_val = 0x22;
                    break;
                case 222:
                    this_val = 0x02;
                    break;
                case 223:
                    this_val = 0x14;
                    break;
                case 224:
                    this_val = 0xea;
                    break;
                case 225:
                    this_val = 0xdf;
                    break;
                case 226:
                    this_val = 0x82;
                    break;
                case 227:
                    this_val = 0x97;
                    break;
                case 228:
                    this_val = 0x9a;
                    break;
                case 229:
                    this_val = 0xae;
                    break;
                case 230:
                    this_val = 0xc0;
                    break;
                case 231:
                    this_val = 0x1f;
                    break;
                case 232:
                    this_val = 0x77;
                    break;
                case 233:
                    this_val = 0xa2;
                    break;
                case 234:
                    this_val = 0xb9;
                    break;
                case 235:
                    this_val = 0x28;
                    break;
                case 236:
                    this_val = 0x81;
                    break;
                case 237:
                    this_val = 0xfb;
                    break;
                case 238:
                    this_val = 0xfd;
                    break;
                case 239:
                    this_val = 0x93;
                    break;
                case 240:
                    this_val = 0x26;
                    break;
                case 241:
                    this_val = 0x50;
                    break;
                case 242:
                    this_val = 0x9c;
                    break;
                case 243:
                    this_val = 0xe2;
                    break;
                case 244:
                    this_val = 0x46;
                    break;
                case 245:
                    this_val = 0xd2;
                    break;
                case 246:
                    this_val = 0x36;
                    break;
                case 247:
                    this_val = 0xab;
                    break;
                case 248:
                    this_val = 0x76;
                    break;
                case 249:
                    this_val = 0xfc;
                    break;
                case 250:
                    this_val = 0xaa;
                    break;
                case 251:
                    this_val = 0x5f;
                    break;
                case 252:
                    this_val = 0x29;
                    break;
                case 253:
                    this_val = 0x20;
                    break;
                case 254:
                    this_val = 0x3a;
                    break;
                default:
                    // The cases cover 0 through 254, so only 255 reaches this default.
                    this_val = 0xa1;
                    break;
            }

            // Example: seed -30932 is `0xFFFF872C`, so `ka` is `0x2C` (44) and `pka` is `0x87`
            // (135).
            final int ka = seed & 0xFF;
            final int pka = (seed & 0xFFFF) >>> 8;

            // Subtraction modulo 256: with `ka` 44 and a start value of `0xb6` (182), 44 − 182 =
            // −138, which becomes 118.
            int xor = (ka - this_val) < 0 ? 0x100 + (ka - this_val) : ka - this_val;
            int pXOR = (pka - this_val) < 0 ? 0x100 + (pka - this_val) : pka - this_val;

            // even and odd positions use separate keys, each fed by the decoded characters
            for (int p = 0; p < kL; p++) {
                if (p % 2 == 0) {
                    key[p] = (char) (key[p] ^ xor);
                    // The key is rotated right by 3 within 8 bits and then XORed with the
                    // character just produced. For 118 (`01110110`) the rotation gives `11001110`,
                    // which is 206, before the XOR.
                    xor = (((xor >>> 3) | (xor << 5)) ^ key[p]) & 0xFF;
                } else {
                    key[p] = (char) (key[p] ^ pXOR);
                    pXOR = (((pXOR >>> 3) | (pXOR << 5)) ^ key[p]) & 0xFF;
                }
            }

            // The result is interned and cached, so the transformation runs at most once per
            // index.
            DECODED_STRINGS[i] = new String(key).intern();
        }

        return DECODED_STRINGS[i];
    }


}
