/*
 * Builds a tabular report of per-user competency and reminder rows for one organization, plus a
 * one-row summary holding a percentage of requirements met. Labels, bundle keys, column names and
 * SQL fragments all come from a masked string table that the static initializer unpacks at class
 * load and decodePackedString unmasks and caches on first use. populate must run first: it stores
 * the resource bundle, name format and selection flag that the other instance methods read, then
 * builds and runs the query and streams rows to the formatter. writeDataRows groups output into
 * blocks by the lastGroupKey and lastSectionKey fields, and getRows afterwards returns the summary
 * that populate left in rows.
 */
package com.lorlator.newreports.generators;

import com.google.common.collect.Lists;
import com.lorlator.labels.YesNoLabel;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.CompetencyLookup;
import com.lorlator.dao.competency.CompetencyStatusDao;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.reminder.mail.ReminderRecord;
import com.lorlator.reminder.mail.ReminderSegment;
import com.lorlator.util.EKPDate;
import com.lorlator.util.SqlUtil;
import com.lorlator.util.Values;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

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

public final class GeneratorR116
    extends AbstractReportGenerator
{
    /**
     * Resolved once in the static initializer after both string arrays exist; footerKey uses the
     * same slot and mask as the fourth entry of getColumnKeys, so both hold the same text.
     */
    private static final String headerKey, footerKey;
    private static final String titleKey, statusKey;
    private static final String nameKey, ownerKey, dateKey;
    /**
     * Assigned in populate; getSummaryLabels, getColumnHeaders, writeRequirementLines and
     * writeDataRows all read it, so none of them may be called before populate.
     */
    private ResourceBundle bundle;
    private NameFormat nameFormat;
    /**
     * When false, writeRequirementLines writes nothing, so the per-block requirement and profile
     * lines appear only for an empty or multi-course selection.
     */
    private boolean multipleSelections;
    /**
     * Holds DEFAULT_ROWS until populate replaces it with either a single two-cell summary row or
     * an empty array.
     */
    private String[][] rows = DEFAULT_ROWS;
    /**
     * User id of the block currently open on the formatter; together with lastSectionKey (its
     * course id) it decides when writeDataRows closes one block and opens the next. Only
     * writeDataRows sets these two fields, and populate does not reset them.
     */
    String lastGroupKey = null;
    String lastSectionKey = null;

    // Unpacks the masked string table; parts of the first block use key 51, parts of the second block key 58
    static {
        // Slots fill in order through count, and decodePackedString later maps its key to one of
        // these 61 slots.
        final String[] strings = new String[61];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Length of the first part of the current block; every later part length is read from the
        // char that follows the previous part.
        char partLength = '\u0012';
        int position = -1;
        // Combined with the seven-step cycle key below, so the same char value unmasks differently
        // in each block and at each position.
        int partKey = 51;
        boolean lastBlock = false;
        while (true) {
            // The pre-increment steps position past the length char (or from -1 to 0 at the
            // start), so the substring holds only the part's own chars.
            final char[] chars = packed.substring(++position, position + partLength).toCharArray();
            int index = 0;
            do {
                int cycleKey;
                // The cycle key repeats every seven chars: index 0 and 7 both use the first value,
                // index 1 and 8 the second, and so on.
                switch (index % 7) {
                    case 0:  cycleKey = 140; break;
                    case 1:  cycleKey = 112; break;
                    case 2:  cycleKey = 69;  break;
                    case 3:  cycleKey = 187; break;
                    case 4:  cycleKey = 247; break;
                    case 5:  cycleKey = 130; break;
                    default: cycleKey = 123; break;
                }
                // XOR is its own inverse, so applying partKey ^ cycleKey to each char restores the
                // stored value for that slot.
                chars[index] = (char) (chars[index] ^ (partKey ^ cycleKey));
                index++;
            } while (index < chars.length);
            // Interning makes equal unpacked texts share one instance.
            strings[count++] = new String(chars).intern();
            // When another part remains in this block, the char at the new position is the next
            // part length and is skipped by the next pre-increment.
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }//if
            // Two blocks are read in all; after the second block ends the loop stops.
            if (lastBlock)
                break;
            // Switches to the second block, restarting position at -1 and changing the block key
            // so its parts use their own mask.
            packed = "";
            packedLength = ""
                    .length();
            partLength = ' ';
            position = -1;
            partKey = 58;
            lastBlock = true;
        }//while
        // Both arrays must be assigned before the first decodePackedString call below, which reads
        // encodedStrings and writes into decodedStrings.
        encodedStrings = strings;
        decodedStrings = new String[61];
        headerKey = decodePackedString(21227, -18007);
        statusKey = decodePackedString(21215, -23989);
        footerKey = decodePackedString(21192, 5571);
        dateKey = decodePackedString(21222, 29173);
        nameKey = decodePackedString(21240, 14925);
        ownerKey = decodePackedString(21205, 24424);
        titleKey = decodePackedString(21209, 19625);
    }

    /** @param title see {@link AbstractReportGenerator#AbstractReportGenerator(String, OutputFormatter)} */
    public GeneratorR116(final String title, final OutputFormatter ofmt) {
        // Only forwards the title and formatter to the base class; the report's state is set up
        // later by populate.
        super(title, ofmt);
    }//GeneratorR116()
    
    /* @see com.lorlator.newreports.generators.AbstractReportGenerator#getTitle() */
    @Override protected String getTitle() { return decodePackedString(21199, -5413); }

    /* @see com.lorlator.newreports.generators.AbstractReportGenerator#getColumnKeys(com.lorlator.newreports.ReportContext) */
    @Override 
	protected Collection<String> getColumnKeys(final ReportContext rctx)
    {
        // Five column keys in a fixed order; getSummaryLabels localizes the same five slots in the
        // same order, so the two lists line up index for index.
        final List<String> result = new ArrayList<>();
        result.add(decodePackedString(21204, -20924));
        result.add(decodePackedString(21208, 3345));
        result.add(decodePackedString(21186, -6228));
        result.add(decodePackedString(21192, 5571));
        result.add(decodePackedString(21190, 23327));
        return result;
    }//getColumnKeys()
    
    /* @see com.lorlator.newreports.generators.AbstractReportGenerator#populate(com.lorlator.newreports.ReportContext, com.lorlator.newreports.OutputFormatter) */
    @Override
	protected void populate(final ReportContext rctx, final OutputFormatter ofmt)
    throws SQLException
    {
        // The bundle and name format are stored on the instance here because helper methods called
        // later read them from fields rather than parameters.
        final ContextManager actx = rctx.getAppContext();
        bundle = rctx.getResourceBundle();
        this.nameFormat = rctx.getNameFormat();
        final Connection connection = rctx.getConnection();        
        // The organization chosen in the report options supplies the id bound as the query's only
        // parameter.
        final Organization3 organization = Organization3.get(actx, connection, ReportOptionsKey.organization.getValue(rctx));
        final Set<String> selectedCourseIds = ReportOptionsKey.courses.getValues(rctx);
        // an empty selection also counts as multiple
        multipleSelections = (selectedCourseIds.isEmpty() || selectedCourseIds.size() > 1);
        // Course ids are passed so buildQuery can add a course filter; an empty set produces no
        // filter.
        final String query = buildQuery(Utility.buildExtendedParams(rctx), selectedCourseIds);
        final String[] columnHeaders = getSummaryLabels();
        Double percentage = null;
        // try-with-resources closes the statement even when writing rows throws.
        try
        (final	PreparedStatement ps_generatorR116 = connection.prepareStatement(query)) {
	            // Parameter 1 is the only bind set on this statement, so any placeholder added to
	            // the SQL fragments needs a matching setter here.
	            ps_generatorR116.setString(1, organization.getId());
	            percentage = writeDataRows(rctx, ofmt, ps_generatorR116, columnHeaders.length);
        } finally {
			// Runs whether or not writing succeeded; if writeDataRows threw or returned null,
			// percentage is still null and rows becomes an empty array, so getRows never returns
			// stale DEFAULT_ROWS after a populate call.
			if (percentage!=null) {
                rows = new String[][] { { bundle.getString(decodePackedString(21230, 9903)), percentage != null? Values.round(2, percentage)+"":decodePackedString(21191, 29753) } };
			} else
                rows = new String[0][0];
        }
    }//populate()
    
    /* @see com.lorlator.newreports.generators.AbstractReportGenerator#getRows() */
    @Override protected String[][] getRows() { return this.rows; }
    /**
     * Localized labels for the five column keys; the array's length (5) becomes columnCount, the
     * size of each user header row written by writeDataRows.
     */
    private final String[] getSummaryLabels() { return new String[] { this.bundle.getString(decodePackedString(21204, -20924)), this.bundle.getString(decodePackedString(21208, 3345)), this.bundle.getString(decodePackedString(21186, -6228)), this.bundle.getString(decodePackedString(21192, 5571)), this.bundle.getString(decodePackedString(21190, 23327)) }; }

	/**
	 * Header row for the competency lines: eight labels, or nine when the application shows email,
	 * matching the 8 + 1 cells that writeDataRows puts into each competency row.
	 */
	private final String[] getColumnHeaders(final ReportContext rctx) {
        final List<String> headers = Lists.newArrayList();
        headers.add(this.bundle.getString(decodePackedString(21231, 13333)));
        headers.add(this.bundle.getString(decodePackedString(21207, -18107)));
        headers.add(this.bundle.getString(decodePackedString(21221, 3293)));
        headers.add(this.bundle.getString(decodePackedString(21223, 8778)));
        headers.add(this.bundle.getString(decodePackedString(21233, -18678)));
        headers.add(this.bundle.getString(decodePackedString(21236, -22238)));
        headers.add(this.bundle.getString(decodePackedString(21198, -25548)));
        // The optional column sits second to last, before the final label, mirroring the position
        // of the optional cell in compRow.
        if (rctx.getAppContext().isEmailShown()) {
            headers.add(this.bundle.getString(decodePackedString(21247, 14790)));
        }//if
        headers.add(this.bundle.getString(decodePackedString(21229, 13175)));
        return headers.toArray(new String[headers.size()]);
    }//getColumnHeaders()
    
	/**
	 * Writes all detail rows to ofmt and returns the share of requirements met, or null when no
	 * ReportData is available. The result set is read fully and closed before any output, so the
	 * database cursor is not held while reminder lookups run per row.
	 */
	private final Double writeDataRows(final ReportContext rctx, final OutputFormatter ofmt, final PreparedStatement ps, final int columnCount)
    throws SQLException
    {
        final Locale locale = this.bundle.getLocale();
        ResultSet rs = null;
        final ReportData data;
		try {
            rs = ps.executeQuery();
            data = this.readResults(rs);
		} finally {
            if (rs != null)
                rs.close();
		}
        // Course ids are gathered from every row (getOwnerKey returns courseId) so the competency
        // codes for all courses are fetched in one lookup, and codesMap is then read by course id
        // per block.
        if (data != null) {
            final List<String> userIds = data.rows.stream()
                                               .map(GeneratorR116::getOwnerKey)
                                               .collect(Collectors.toList());
            final Map<String, List<ReminderSegment>> codesMap = CompetencyLookup.findByKeys(rctx.getConnection(), userIds);
            for (final RowData rowData : data.rows) {
                final String firstName = rowData.firstName;
                final String lastName = rowData.lastName;
                final String userId = rowData.userId;
                final String courseName = rowData.courseName;
                // A null level is replaced by a localized default text so the header cell is never
                // empty.
                String repLevel = (rowData.repLevel == null) ? this.bundle.getString(decodePackedString(21188, -15971)) : rowData.repLevel;
                final String savedLevel = rowData.savedLevel;
                final String userFullName = nameFormat.formatNameAndPid(new UserName(userId, firstName, lastName));
                final String courseId = rowData.courseId;
                // Blocks are keyed on the previous row only, so all rows for one user and course
                // must arrive consecutively; a repeated pair appearing later opens a second block
                // with a second header.
                final boolean sameUserId = userId.equals(this.lastGroupKey);
                final boolean sameCourseId = courseId.equals(this.lastSectionKey);
                final String jobProfileName = rowData.jobProfileName;
                // A change of user or of course starts a new block: close the open one, write a
                // user header row only when the user changed, then the requirement lines and
                // column headers.
                if (!sameUserId || !sameCourseId) {
                    // Null only before the first block, so no empty row or endBlock is written
                    // ahead of the first header.
                    if (this.lastGroupKey != null) {
                        ofmt.writeEmpty();
                        ofmt.endBlock();
                    }//if
                    if (!sameUserId) {
                        final CellValue[] userHeaderRow = new CellValue[columnCount];
                        int i = 0;
                        userHeaderRow[i++] = CellFactory.create(courseName);
                        userHeaderRow[i++] = CellFactory.create(userFullName);
                        userHeaderRow[i++] = CellFactory.create(repLevel);
                        userHeaderRow[i++] = CellFactory.create(savedLevel);
                        // requirementsMet is keyed by compositeId; a missing entry is shown as yes
                        // because of the default true.
                        final Boolean completed = data.requirementsMet.get(rowData.compositeId);
                        userHeaderRow[i++] = CellFactory.create(new YesNoLabel((completed != null) ? completed : true).localize(locale));
                        ofmt.writeRow(userHeaderRow);
                    }//if
                    // Passes only when multipleSelections is true; codes for this course are
                    // joined into one string, or empty when the lookup had no entry.
                    writeRequirementLines(rowData.requirementLabel, joinParts(codesMap.get(rowData.courseId)), jobProfileName, ofmt);
                    ofmt.writeHeaders(getColumnHeaders(rctx));
                    this.lastSectionKey = courseId;
                    this.lastGroupKey = userId;
                }//if
                final String competencyName = rowData.competencyName;
                final String competencyDesc = rowData.competencyDesc;
                final boolean achieved = rowData.achieved;
                final String assessedLevel = rowData.assessedLevel;
                final String assignDate = rowData.assignDate;
                final String completionDate = rowData.completionDate;
                final String compositeId = rowData.compositeId;
                // Reminder records for this row's composite id and course; only those whose label
                // equals the competency name produce lines below.
                final ReminderRecord[] reminders = CompetencyStatusDao.findRecords(rctx.getAppContext(), rctx.getConnection(), compositeId, courseId, false);
                final boolean showEmail = rctx.getAppContext().isEmailShown();
                // Eight cells, or nine with email; the last cell always holds the reminder date
                // label, at index 7 or 8.
                final CellValue[] compRow = new CellValue[8 + (showEmail ? 1 : 0)];
                compRow[0] = CellFactory.create(competencyDesc);
                compRow[1] = CellFactory.create(assessedLevel);
                compRow[2] = CellFactory.create(assignDate);
                compRow[3] = CellFactory.create(completionDate);
                compRow[4] = CellFactory.create(new YesNoLabel(achieved).localize(locale));
                // The same compRow array is rewritten and written once per matching reminder, so
                // the first five cells must be cleared explicitly for the second and later
                // matches.
                boolean firstRemEntry = true;
                boolean foundRemEntry = false;
                for (final ReminderRecord reminder : reminders) {
                    if (reminder.getLabel().equals(competencyName)) {
                        foundRemEntry = true;
                        // From the second match on, the competency details are blanked so they
                        // print only on the first line for that competency.
                        if (!firstRemEntry) {
                            compRow[0] = CellFactory.create("");
                            compRow[1] = CellFactory.create("");
                            compRow[2] = CellFactory.create("");
                            compRow[3] = CellFactory.create("");
                            compRow[4] = CellFactory.create("");
                        } else
                            firstRemEntry = false;
                        compRow[5] = CellFactory.create(reminder.getEmail());
                        String shortReminders = "";
                        String longReminders = "";
                        String reminderLabel = "";
                        // An enabled reminder shows yes and its date; otherwise a known status
                        // count shows the status text, and a finished status also adds the yes/no
                        // cell and the date.
                        if (reminder.getEnabled()) {
                            longReminders = new YesNoLabel(reminder.getEnabled()).localize(locale);
                            reminderLabel = EKPDate.showDate(reminder.getDate(), locale, rctx.getTimeZone());
                        } else if (reminder.getCount() != CourseStatus.UNKNOWN.ordinal()) {
                            // The count is read as a CourseStatus ordinal; its display text is
                            // localized with the report locale and upper-cased.
                            shortReminders = CourseStatus.fromOrdinal(reminder.getCount()).getDisplayText().localize(rctx.getLocale()).toUpperCase();
                            // In this branch getEnabled() is false, so the yes/no label written
                            // here always reads no.
                            if (CourseStatus.isFinished(reminder.getCount())) {
                                longReminders = new YesNoLabel(reminder.getEnabled()).localize(locale);
                                reminderLabel = EKPDate.showDate(reminder.getDate(), rctx.getLocale(), rctx.getTimeZone());
                            }//if
                        }//if                    
                        
                        
                        // Without email the long status text has no column; the date label then
                        // moves to index 7.
                        compRow[6] = CellFactory.create(shortReminders);
                        if (showEmail)
                            compRow[7] = CellFactory.create(longReminders);
                        // Example: with email shown the array has nine cells and the date goes to
                        // index 8; without email it has eight and goes to index 7.
                        compRow[7 + (showEmail ? 1 : 0)] = CellFactory.create(reminderLabel);
                        ofmt.writeRow(compRow);
                    }//if
                }//for
                // A competency with no matching reminder still gets one line, with every reminder
                // cell blank.
                if (!foundRemEntry) {
                    compRow[5] = CellFactory.create("");
                    compRow[6] = CellFactory.create("");
                    compRow[7] = CellFactory.create("");
                    if (showEmail)
                        compRow[8] = CellFactory.create("");
                    ofmt.writeRow(compRow);
                }//if
            }//for
            // Closes the last open block; lastGroupKey is non-null here once any block has been
            // opened.
            if (this.lastGroupKey != null) {
                ofmt.writeEmpty();
                ofmt.endBlock();
            }//if
            // The percentage is computed from the per-composite flags gathered by readResults, not
            // from the rows written above.
            return new PercentageOfAllJobProfileRequirementsMet(data.requirementsMet).calculatePercentage();
        } else
            return null;
    }//writeDataRows()
    
    /**
     * Writes the requirement label, its joined codes and an optional job profile line above a
     * block's column headers.
     */
    private void writeRequirementLines(final String requirementLabel, final String requirementCodes,
                                       final String profileKey, final OutputFormatter ofmt)
    {
		// With exactly one course selected none of these lines is written.
		if (multipleSelections) {
            final String itemLine = this.bundle.getString(decodePackedString(21206, 17322)) + decodePackedString(21246, -17863) + requirementLabel;
            // With codes, item and code lines share one five-cell row (matching the summary column
            // count) followed by an empty row; without codes, the item line is written as plain
            // text.
            if (StringUtils.isNotEmpty(requirementCodes)) {
                final String codeLine = this.bundle.getString(decodePackedString(21214, 5910)) + decodePackedString(21246, -17863) + requirementCodes;
	                ofmt.writeRow(CellFactory.create(itemLine), CellFactory.create(codeLine), CellFactory.create(""), CellFactory.create(""), CellFactory.create(""));
	                ofmt.writeEmpty();
            } else
                ofmt.writeText(itemLine);
            // profileKey is looked up as a bundle key, so a profile name with no entry in the
            // bundle makes ResourceBundle.getString throw MissingResourceException.
            if (StringUtils.isNotBlank(profileKey))
                ofmt.writeText(this.bundle.getString(decodePackedString(21210, 16058)) + decodePackedString(21246, -17863) + this.bundle.getString(profileKey));
        }//if
    }//writeRequirementLines()
    
    /**
     * Concatenates fixed SQL fragments, an optional course filter, then the extended report
     * parameters and a closing fragment; the capacity is only an initial hint.
     */
    private final static String buildQuery(final Utility.ExtendedParams params, final Set<String> courseIds) {
        final StringBuilder sqlBuilder = new StringBuilder(255);
        sqlBuilder.append(decodePackedString(21224, -25192)).append(decodePackedString(21239, -15883))
                  .append(decodePackedString(21212, -8299)).append(decodePackedString(21220, 4872))
                  .append(decodePackedString(21185, 28453)).append(decodePackedString(21225, 8710))
                  .append(decodePackedString(21235, -19952)).append(decodePackedString(21242, 4278))
                  .append(decodePackedString(21202, -2092)).append(decodePackedString(21234, -18057))
                  .append(decodePackedString(21219, -27281));
        // Course ids are written into the SQL text by SqlUtil.toInList rather than bound, so the
        // statement still has just the organization placeholder.
        if (courseIds != null && !courseIds.isEmpty())
            sqlBuilder.append(decodePackedString(21203, -11686) + SqlUtil.toInList(new ArrayList<>(courseIds)) + decodePackedString(21238, -8414));
        // Extended filters from the report context are appended after the course filter and before
        // the closing fragment, in that order.
        Utility.appendExtendedParams(sqlBuilder, decodePackedString(21213, 11729), params);
        sqlBuilder.append(decodePackedString(21241, -20598));
        return sqlBuilder.toString();
    }//buildQuery()
    
    /**
     * Copies every result row into RowData and, in one pass, works out a met flag per composite
     * id. The flag logic compares each row only with the previous one, so rows for one composite
     * id must be consecutive.
     */
    private ReportData readResults(final ResultSet rs)
    throws SQLException
    {
        String currentUserId = null;
        String currentCourseId = null;
        // Running flag for the current composite id; it is reset from the first row of each new
        // group and only narrowed afterwards.
        boolean sufficientlyCompetent = true;
        final Map<String, Boolean> competencyStatus = new HashMap<>();
        final List<RowData> gradeList = new ArrayList<>();        
        while (rs.next()) {
            final String firstName = rs.getString(decodePackedString(21187, -27155));
            final String lastName = rs.getString(decodePackedString(21226, 30915));
            final String userId = rs.getString(decodePackedString(21196, -32739));
            final String courseName = rs.getString(decodePackedString(21232, 22490));
            final String repLevel = rs.getString(decodePackedString(21211, 21095));
            final String savedLevel = rs.getString(decodePackedString(21237, 13360));
            final String courseId = rs.getString(decodePackedString(21243, 25917));
            final String jobProfileName = rs.getString(decodePackedString(21216, 22817));
            final String competencyName = rs.getString(decodePackedString(21189, 5665));
            final String competencyDesc = rs.getString(decodePackedString(21200, -28393));
            // achieved and isRequired are the results of Values.isEmpty on their columns, not the
            // column values themselves.
            final boolean achieved = Values.isEmpty(rs.getString(decodePackedString(21197, -31181)));
            final String assessedLevel = rs.getString(decodePackedString(21184, -17187));
            final String assignDate = rs.getString(decodePackedString(21217, -17072));
            final String completionDate = rs.getString(decodePackedString(21244, -28806));
            final String compositeId = rs.getString(decodePackedString(21228, 27444));
            final boolean isRequired = Values.isEmpty(rs.getString(decodePackedString(21201, 12190)));
            final String licenceCode = rs.getString(decodePackedString(21218, -13805));
            // Every composite id gets an entry, true by default, before the group flag later
            // replaces it.
            competencyStatus.putIfAbsent(compositeId, true);
            // currentUserId actually tracks the composite id. On a change the finished group's
            // flag is stored and a new group starts from this row's isRequired.
            if (!compositeId.equals(currentUserId)) {
                this.recordGroupFlag(competencyStatus, currentUserId, sufficientlyCompetent);
                currentUserId = compositeId;
                currentCourseId = courseId;
                sufficientlyCompetent = isRequired;
            }//if
            // Within one group the flag is ANDed only when the course changes, not for every row.
            // Example: rows (c1,true), (c1,false), (c2,false) give true, then true unchanged, then
            // true & false = false.
            if (!courseId.equals(currentCourseId)) {
                sufficientlyCompetent &= isRequired;
                currentCourseId = courseId;
            }//if
            gradeList.add(new RowData(firstName, lastName, userId, courseName, repLevel, savedLevel, courseId, jobProfileName, competencyName, competencyDesc, achieved, assessedLevel, assignDate, completionDate, compositeId, licenceCode));            
        }//while
        // Stores the flag of the last group, which no change of composite id inside the loop would
        // have recorded; on an empty result currentUserId is null and nothing is stored.
        this.recordGroupFlag(competencyStatus, currentUserId, sufficientlyCompetent);
        return new ReportData(competencyStatus, gradeList);
    }//readResults()
    
    /**
     * put overwrites the default written by putIfAbsent; a composite id seen in two separate runs
     * ends with the flag of the later run.
     */
    private void recordGroupFlag(final Map<String, Boolean> competencyStatus, final String name, final boolean groupFlag) {
        if (name != null)
            competencyStatus.put(name, groupFlag);
    }//recordGroupFlag()
    
    /**
     * Concatenates all segments with no separator; a null list gives an empty string.
     */
    private String joinParts(final List<ReminderSegment> parts) {
        if (parts != null)
            return parts.stream()
                          .map(GeneratorR116::formatPart)
                          .collect(Collectors.joining(""));
        else
            return "";
    }//joinParts()
    
    /**
     * Joins key and value by string concatenation, so a segment with key "X" and value "7" becomes
     * "X7".
     */
    private static String formatPart(final ReminderSegment part) { return part.key+""+part.value+""; }
    /**
     * Returns the course id, which is what writeDataRows passes to CompetencyLookup.findByKeys.
     */
    private static String getOwnerKey(final RowData data) { return data.courseId; }
    
    /**
     * Masked texts filled once by the static initializer, one per slot.
     */
    private static final String[] encodedStrings;
    /**
     * Per-slot cache of unmasked texts, filled lazily by decodePackedString; same size as
     * encodedStrings.
     */
    private static final String[] decodedStrings;

    // Decodes and caches the string at the slot selected by key, unmasking even and odd characters with two rolling keys
    private static String decodePackedString(final int key, final int mask) {
        // The slot index is the low 16 bits of key XOR 0x52f4; for example key 21236 (0x52f4)
        // selects slot 0.
        final int index = (key ^ 0x52f4) & 0xffff;
        // Each slot is unmasked once; later calls for the same key return the cached instance.
        if (GeneratorR116.decodedStrings[index] == null) {
            final char[] charArray = GeneratorR116.encodedStrings[index].toCharArray();
            int xorKey;
            // The first char's low byte picks a per-string key from the table; the mask argument
            // is then offset by it.
            switch (charArray[0] & 255) {
                case 0:     xorKey = 91;   break;
                case 1:     xorKey = 239;  break;
                case 2:     xorKey = 148;  break;
                case 3:     xorKey = 220;  break;
                case 4:     xorKey = 53;   break;
                case 5:     xorKey = 5;    break;
                case 6:     xorKey = 205;  break;
                case 7:     xorKey = 58;   break;
                case 8:     xorKey = 163;  break;
                case 9:     xorKey = 212;  break;
                case 10:    xorKey = 166;  break;
                case 11:    xorKey = 21;   break;
                case 12:    xorKey = 125;  break;
                case 13:    xorKey = 242;  break;
                case 14:    xorKey = 105;  break;
                case 15:    xorKey = 198;  break;
                case 16:    xorKey = 154;  break;
                case 17:    xorKey = 123;  break;
                case 18:    xorKey = 158;  break;
                case 19:    xorKey = 22;   break;
                case 20:    xorKey = 204;  break;
                case 21:    xorKey = 191;  break;
                case 22:    xorKey = 201;  break;
                case 23:    xorKey = 42;   break;
                case 24:    xorKey = 55;   break;
                case 25:    xorKey = 200;  break;
                case 26:    xorKey = 96;   break;
                case 27:    xorKey = 168;  break;
                case 28:    xorKey = 129;  break;
                case 29:    xorKey = 238;  break;
                case 30:    xorKey = 82;   break;
                case 31:    xorKey = 140;  break;
                case 32:    xorKey = 214;  break;
                case 33:    xorKey = 13;   break;
                case 34:    xorKey = 126;  break;
                case 35:    xorKey = 65;   break;
                case 36:    xorKey = 131;  break;
                case 37:    xorKey = 49;   break;
                case 38:    xorKey = 165;  break;
                case 39:    xorKey = 36;   break;
                case 40:    xorKey = 247;  break;
                case 41:    xorKey = 120;  break;
                case 42:    xorKey = 222;  break;
                case 43:    xorKey = 103;  break;
                case 44:    xorKey = 189;  break;
                case 45:    xorKey = 172;  break;
                case 46:    xorKey = 18;   break;
                case 47:    xorKey = 177;  break;
                case 48:    xorKey = 133;  break;
                case 49:    xorKey = 206;  break;
                case 50:    xorKey = 84;   break;
                case 51:    xorKey = 107;  break;
                case 52:    xorKey = 51;   break;
                case 53:    xorKey = 132;  break;
                case 54:    xorKey = 92;   break;
                case 55:    xorKey = 128;  break;
                case 56:    xorKey = 178;  break;
                case 57:    xorKey = 144;  break;
                case 58:    xorKey = 81;   break;
                case 59:    xorKey = 219;  break;
                case 60:    xorKey = 194;  break;
                case 61:    xorKey = 70;   break;
                case 62:    xorKey = 88;   break;
                case 63:    xorKey = 31;   break;
                case 64:    xorKey = 79;   break;
                case 65:    xorKey = 100;  break;
                case 66:    xorKey = 72;   break;
                case 67:    xorKey = 113;  break;
                case 68:    xorKey = 143;  break;
                case 69:    xorKey = 234;  break;
                case 70:    xorKey = 192;  break;
                case 71:    xorKey = 56;   break;
                case 72:    xorKey = 146;  break;
                case 73:    xorKey = 255;  break;
                case 74:    xorKey = 235;  break;
                case 75:    xorKey = 57;   break;
                case 76:    xorKey = 44;   break;
                case 77:    xorKey = 121;  break;
                case 78:    xorKey = 226;  break;
                case 79:    xorKey = 149;  break;
                case 80:    xorKey = 95;   break;
                case 81:    xorKey = 155;  break;
                case 82:    xorKey = 193;  break;
                case 83:    xorKey = 216;  break;
                case 84:    xorKey = 213;  break;
                case 85:    xorKey = 41;   break;
                case 86:    xorKey = 187;  break;
                case 87:    xorKey = 76;   break;
                case 88:    xorKey = 175;  break;
                case 89:    xorKey = 17;   break;
                case 90:    xorKey = 139;  break;
                case 91:    xorKey = 162;  break;
                case 92:    xorKey = 15;   break;
                case 93:    xorKey = 134;  break;
                case 94:    xorKey = 0;    break;
                case 95:    xorKey = 227;  break;
                case 96:    xorKey = 37;   break;
                case 97:    xorKey = 223;  break;
                case 98:    xorKey = 24;   break;
                case 99:    xorKey = 10;   break;
                case 100:   xorKey = 50;   break;
                case 101:   xorKey = 43;   break;
                case 102:   xorKey = 153;  break;
                case 103:   xorKey = 254;  break;
                case 104:   xorKey = 142;  break;
                case 105:   xorKey = 30;   break;
                case 106:   xorKey = 8;    break;
                case 107:   xorKey = 159;  break;
                case 108:   xorKey = 127;  break;
                case 109:   xorKey = 87;   break;
                case 110:   xorKey = 16;   break;
                case 111:   xorKey = 71;   break;
                case 112:   xorKey = 147;  break;
                case 113:   xorKey = 74;   break;
                case 114:   xorKey = 225;  break;
                case 115:   xorKey = 104;  break;
                case 116:   xorKey = 229;  break;
                case 117:   xorKey = 185;  break;
                case 118:   xorKey = 195;  break;
                case 119:   xorKey = 218;  break;
                case 120:   xorKey = 9;    break;
                case 121:   xorKey = 122;  break;
                case 122:   xorKey = 4;    break;
                case 123:   xorKey = 202;  break;
                case 124:   xorKey = 221;  break;
                case 125:   xorKey = 174;  break;
                case 126:   xorKey = 236;  break;
                case 127:   xorKey = 54;   break;
                case 128:   xorKey = 20;   break;
                case 129:   xorKey = 243;  break;
                case 130:   xorKey = 180;  break;
                case 131:   xorKey = 176;  break;
                case 132:   xorKey = 169;  break;
                case 133:   xorKey = 115;  break;
                case 134:   xorKey = 246;  break;
                case 135:   xorKey = 38;   break;
                case 136:   xorKey = 97;   break;
                case 137:   xorKey = 110;  break;
                case 138:   xorKey = 69;   break;
                case 139:   xorKey = 47;   break;
                case 140:   xorKey = 48;   break;
                case 141:   xorKey = 145;  break;
                case 142:   xorKey = 136;  break;
                case 143:   xorKey = 230;  break;
                case 144:   xorKey = 83;   break;
                case 145:   xorKey = 156;  break;
                case 146:   xorKey = 130;  break;
                case 147:   xorKey = 12;   break;
                case 148:   xorKey = 241;  break;
                case 149:   xorKey = 114;  break;
                case 150:   xorKey = 52;   break;
                case 151:   xorKey = 252;  break;
                case 152:   xorKey = 11;   break;
                case 153:   xorKey = 25;   break;
                case 154:   xorKey = 80;   break;
                case 155:   xorKey = 117;  break;
                case 156:   xorKey = 150;  break;
                case 157:   xorKey = 240;  break;
                case 158:   xorKey = 244;  break;
                case 159:   xorKey = 90;   break;
                case 160:   xorKey = 124;  break;
                case 161:   xorKey = 253;  break;
                case 162:   xorKey = 19;   break;
                case 163:   xorKey = 228;  break;
                case 164:   xorKey = 66;   break;
                case 165:   xorKey = 78;   break;
                case 166:   xorKey = 94;   break;
                case 167:   xorKey = 112;  break;
                case 168:   xorKey = 196;  break;
                case 169:   xorKey = 68;   break;
                case 170:   xorKey = 183;  break;
                case 171:   xorKey = 190;  break;
                case 172:   xorKey = 138;  break;
                case 173:   xorKey = 160;  break;
                case 174:   xorKey = 6;    break;
                case 175:   xorKey = 224;  break;
                case 176:   xorKey = 231;  break;
                case 177:   xorKey = 32;   break;
                case 178:   xorKey = 170;  break;
                case 179:   xorKey = 61;   break;
                case 180:   xorKey = 141;  break;
                case 181:   xorKey = 27;   break;
                case 182:   xorKey = 210;  break;
                case 183:   xorKey = 203;  break;
                case 184:   xorKey = 208;  break;
                case 185:   xorKey = 182;  break;
                case 186:   xorKey = 111;  break;
                case 187:   xorKey = 62;   break;
                case 188:   xorKey = 26;   break;
                case 189:   xorKey = 77;   break;
                case 190:   xorKey = 101;  break;
                case 191:   xorKey = 161;  break;
                case 192:   xorKey = 14;   break;
                case 193:   xorKey = 46;   break;
                case 194:   xorKey = 199;  break;
                case 195:   xorKey = 171;  break;
                case 196:   xorKey = 102;  break;
                case 197:   xorKey = 179;  break;
                case 198:   xorKey = 237;  break;
                case 199:   xorKey = 98;   break;
                case 200:   xorKey = 59;   break;
                case 201:   xorKey = 2;    break;
                case 202:   xorKey = 119;  break;
                case 203:   xorKey = 173;  break;
                case 204:   xorKey = 250;  break;
                case 205:   xorKey = 106;  break;
                case 206:   xorKey = 116;  break;
                case 207:   xorKey = 135;  break;
                case 208:   xorKey = 89;   break;
                case 209:   xorKey = 152;  break;
                case 210:   xorKey = 93;   break;
                case 211:   xorKey = 251;  break;
                case 212:   xorKey = 249;  break;
                case 213:   xorKey = 85;   break;
                case 214:   xorKey = 184;  break;
                case 215:   xorKey = 245;  break;
                case 216:   xorKey = 23;   break;
                case 217:   xorKey = 67;   break;
                case 218:   xorKey = 86;   break;
                case 219:   xorKey = 118;  break;
                case 220:   xorKey = 7;    break;
                case 221:   xorKey = 248;  break;
                case 222:   xorKey = 1;    break;
                case 223:   xorKey = 33;   break;
                case 224:   xorKey = 137;  break;
                case 225:   xorKey = 28;   break;
                case 226:   xorKey = 181;  break;
                case 227:   xorKey = 232;  break;
                case 228:   xorKey = 188;  break;
                case 229:   xorKey = 60;   break;
                case 230:   xorKey = 109;  break;
                case 231:   xorKey = 63;   break;
                case 232:   xorKey = 157;  break;
                case 233:   xorKey = 64;   break;
                case 234:   xorKey = 211;  break;
                case 235:   xorKey = 73;   break;
                case 236:   xorKey = 215;  break;
                case 237:   xorKey = 40;   break;
                case 238:   xorKey = 35;   break;
                case 239:   xorKey = 164;  break;
                case 240:   xorKey = 217;  break;
                case 241:   xorKey = 151;  break;
                case 242:   xorKey = 34;   break;
                case 243:   xorKey = 29;   break;
                case 244:   xorKey = 233;  break;
                case 245:   xorKey = 75;   break;
                case 246:   xorKey = 207;  break;
                case 247:   xorKey = 3;    break;
                case 248:   xorKey = 99;   break;
                case 249:   xorKey = 167;  break;
                case 250:   xorKey = 209;  break;
                case 251:   xorKey = 45;   break;
                case 252:   xorKey = 197;  break;
                case 253:   xorKey = 108;  break;
                case 254:   xorKey = 186;  break;
                default:    xorKey = 39;   break;
            }//switch
            // The low byte of mask minus the table key, wrapped into 0..255; for example 10 - 20 =
            // -10 becomes 246.
            int evenKey = (mask & 0xff) - xorKey;
            if (evenKey < 0)
                evenKey += 256;
            // Same as the even key, but from the second byte of mask; it is used for odd
            // positions.
            int oddKey = ((mask & 0xffff) >>> 8) - xorKey;
            if (oddKey < 0)
                oddKey += 256;
            // Even and odd positions keep separate keys, so each half of the string depends only
            // on the chars before it in that half.
            for (int i = 0; i < charArray.length; i++) {
                if (i % 2 == 0) {
                    charArray[i] = (char) (charArray[i] ^ evenKey);
                    // After each char the key is rotated right by 3 within 8 bits and mixed with
                    // the unmasked char, so a wrong earlier char corrupts every later char in the
                    // same half.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[i]) & 0xff;
                } else {
                    charArray[i] = (char) (charArray[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[i]) & 0xff;
                }//if
            }//for
            // Interned so equal texts from different slots share one instance.
            decodedStrings[index] = new String(charArray).intern();
        }//if
        return decodedStrings[index];
    }//decodePackedString()


}//GeneratorR116
