/*
 * Builds a report of people, their courses or job profiles, and each requirement's assignment
 * status, then a one-row summary with a percentage. generate builds the SQL text, binds the
 * organization id and hands the statement to writeRowsAndGetPercent, which first reads every row
 * into memory with readReportData and only then writes output. Writing opens a section each time
 * the person id or course key changes, writes requirement rows with one line per matching
 * assignment, and finally turns the group flags into the percentage kept in resultRows. SQL
 * fragments, column names and resource keys all come from decrypt, which decodes entries of a
 * static table filled at class load and caches them. previousJobProfile and previousTitle carry
 * section state from one row to the next during writing.
 */
package com.lorlator.newreports.generators;

import com.google.common.collect.Lists;
import com.lorlator.localization.YesNoLabel;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.BulkNameDao;
import com.lorlator.dao.competency.ApplicationDao;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.selection.Assignment;
import com.lorlator.selection.RequirementAssignment;
import com.lorlator.util.EKPDate;
import com.lorlator.util.SqlUtil;
import com.lorlator.util.BooleanText;
import com.lorlator.util.cells.ReportCell;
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

	/**
	 * Decoded once in the static block; reportKeyH uses the same table entry and seed as the first
	 * data key and base header.
	 */
	private static final String reportKeyD;
	private static final String reportKeyE;
	private static final String reportKeyF;
	private static final String reportKeyG;
	private static final String reportKeyH;
	private static final String reportKeyI;
	private static final String reportKeyJ;
	private ResourceBundle resourceBundle;
	private NameFormat nameFormat;
	private boolean multipleSelection;
	/**
	 * Holds the superclass default until generate finishes, then either one summary row or an
	 * empty array.
	 */
	private String[][] resultRows = EMPTY_RESULT_ROWS;
	// Keeps track of previously printed Job Profiles when displaying Job Profile
	// Requirements (Learning Items)
	String previousJobProfile = null;

	/**
	 * Course key of the section last opened; a section stays open only while both this and
	 * previousJobProfile match the current row.
	 */
	String previousTitle = null;

	// Packed encoded strings and their lazily decoded values
	private static final String[] encryptedStrings;
	private static final String[] decryptedStrings;

	static {
		// Splits packed text into 61 table entries. The first chunk has no length prefix and uses
		// the initial chunkLength; each later chunk is preceded by a char that gives its length.
		// The loop runs over two packed blocks, each with its own key and first chunk length.
		String[] strings = new String[61];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 11;
		int position = -1;
		int key = 137;
		boolean lastPart = false;
		while (true) {
			// position starts at -1, so the first increment lands on index 0; later, this
			// increment steps over the length char read below.
			position++;
			char[] chars = packed.substring(position, position + chunkLength)
					.toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 154;
					break;
				case 1:
					mask = 132;
					break;
				case 2:
					mask = 228;
					break;
				case 3:
					mask = 159;
					break;
				case 4:
					mask = 203;
					break;
				case 5:
					mask = 253;
					break;
				default:
					mask = 45;
					break;
				}
				// The mask cycles through seven values by position modulo 7 and is combined with
				// the block key; for example index 8 gives 8 % 7 = 1, mask 132, and 137 ^ 132 = 13
				// as the XOR value in the first block.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			// Interning lets equal decoded text share one String instance.
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				// Each following chunk is prefixed by its length
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// Continue with the second packed block
			packed = "";
			packedLength = "".length();
			chunkLength = 10;
			position = -1;
			key = 255;
			lastPart = true;
		}
		// decryptedStrings matches the table length and is filled lazily by decrypt, one index at
		// a time.
		encryptedStrings = strings;
		decryptedStrings = new String[61];
		// These assignments must stay after both arrays are set, because decrypt reads them;
		// moving them earlier would fail during class initialization.
		reportKeyG = decrypt(31585, 29081);
		reportKeyI = decrypt(31607, -15316);
		reportKeyJ = decrypt(31586, 28833);
		reportKeyD = decrypt(31595, 23005);
		reportKeyE = decrypt(31605, -16288);
		reportKeyF = decrypt(31587, -11414);
		reportKeyH = decrypt(31553, 3410);
	}

	public GeneratorR116(String name, OutputFormatter f) {
		super(name, f);
	}

	@Override
	protected String getTitle() {
		return decrypt(31579, -10277);
	}

	@Override
	protected Collection<String> getDataKeys(ReportContext context) {
		// Same five entries, in the same order, as getBaseHeaders.
		List<String> list = new ArrayList<String>();
		list.add(decrypt(31553, 3410));
		list.add(decrypt(31583, 22577));
		list.add(decrypt(31602, -17500));
		list.add(decrypt(31561, -10430));
		list.add(decrypt(31584, 27570));
		return list;
	}

	@Override
	protected void generate(ReportContext context, OutputFormatter formatter)
			throws SQLException {

		ContextManager cm = context.getContextManager();
		this.resourceBundle = context.getResourceBundle();
		this.nameFormat = context.getNameFormat();

		// Load the Organization based on the id parameter
		Connection conn = context.getConnection();
		// Only this organization's id is bound to the query's single parameter; the ORG_IDS
		// selection is written into the SQL text instead.
		Organization2 organization = Organization2.load(cm, conn,
				ReportOptionsKey.ORG_ID.getValue(context));

		// Check for multiple organizations
		Set<String> selectedOrgs = context.getOptions().getValues(ReportOptionsKey.ORG_IDS);
		// True when no organization ids are selected or more than one is; for example a single
		// selected id gives false, and writeHeaderRow then prints nothing.
		multipleSelection = selectedOrgs.isEmpty() || selectedOrgs.size() > 1;

		// Extract the parameter value
		Utility.ExtendedParams params = Utility.getExtendedParams(context);

		// Write the report rows out
		String query = buildQuery(params, selectedOrgs);
		// Only the length (five) is used, to size the per-person summary row.
		String[] headerRow = getBaseHeaders();

		Double percentageOfAllJobProfileRequirementsMet = null;
		// The statement is closed by try-with-resources; the finally block still runs if reading
		// or writing throws, leaving the percentage null.
		try (PreparedStatement ps = conn.prepareStatement(query);) {
			ps.setString(1, organization.getOrgId());

			// Return percentage of all Job Profile requirements met
			percentageOfAllJobProfileRequirementsMet =
			// Calculate the percentage of requirements met
			percentageOfAllJobProfileRequirementsMet = writeRowsAndGetPercent(
					context, formatter, ps, headerRow.length);

		} finally {

			// Set the summary row
			if (percentageOfAllJobProfileRequirementsMet != null) {
				// The summary row is a bundle label next to the percentage formatted by
				// BooleanText.formatDecimal with 2 as its first argument.
				resultRows = new String[][] {
						{
								resourceBundle.getString(decrypt(31603, 4597)),
								BooleanText.formatDecimal(2,
										percentageOfAllJobProfileRequirementsMet
												.doubleValue())
										+ "" + "" } };
			} else {
				// No percentage was computed, for instance because an exception is propagating, so
				// getResultRows returns no rows.
				resultRows = new String[0][0];
			}
		}
	}

	@Override
	protected String[][] getResultRows() {
		return resultRows;
	}

	private final String[] getBaseHeaders() {
		return new String[] { resourceBundle.getString(decrypt(31553, 3410)),
				resourceBundle.getString(decrypt(31583, 22577)),
				resourceBundle.getString(decrypt(31602, -17500)),
				resourceBundle.getString(decrypt(31561, -10430)),
				resourceBundle.getString(decrypt(31584, 27570)), };
	}

	/**
	 * Produces eight labels, or nine when the completion column is shown; the order must match the
	 * row2 cell indices in writeRowsAndGetPercent.
	 */
	private final String[] getColumnHeaders(ReportContext context) {
		List<String> headers = Lists.newArrayList();

		headers.add(resourceBundle.getString(decrypt(31615, 29858)));
		headers.add(resourceBundle.getString(decrypt(31562, -17857)));
		headers.add(resourceBundle.getString(decrypt(31564, 27614)));
		headers.add(resourceBundle.getString(decrypt(31610, -29286)));
		headers.add(resourceBundle.getString(decrypt(31591, -20256)));
		headers.add(resourceBundle.getString(decrypt(31598, -18514)));
		headers.add(resourceBundle.getString(decrypt(31573, 19587)));
		if (context.getContextManager().showCompletionColumn()) {
			// Inserted before the last label so it lines up with row2[7] when the completion
			// column is shown.
			headers.add(resourceBundle.getString(decrypt(31569, 8049)));
		}
		headers.add(resourceBundle.getString(decrypt(31581, 25473)));
		return headers.toArray(new String[headers.size()]);
	}

	/**
	 * Reads the whole result set into memory first, so group flags and course keys are complete
	 * before anything is written. count is the width of the summary row written when the person
	 * changes. Returns the percentage computed from the group flags.
	 */
	private final Double writeRowsAndGetPercent(ReportContext context,
			OutputFormatter formatter, PreparedStatement ps, int count)
			throws SQLException {

		Locale locale = resourceBundle.getLocale();
		ResultSet rs = null;
		ReportData data = null;
		try {
			rs = ps.executeQuery();

			// Consume result into structure to list course keys to fetch job
			// profiles
			data = readReportData(rs);
		} finally {
			// Closes the result set even if reading throws.
			if (rs != null) {
				rs.close();
			}
		}

		if (data == null) {
			return null;
		}

		// Fetch job profiles assigned to courses
		List<String> courses = ReportData.getRows(data).stream()
				.map(GeneratorR116::getRowKey).collect(Collectors.toList());

		// One bulk lookup covers the course keys of all rows, repeats included; the map is read by
		// course key when each section header is written.
		Map<String, List<Assignment>> jobProfileMap = BulkNameDao
				.findNames(context.getConnection(), courses);

		// Process the requirements
		for (RowData row : ReportData.getRows(data)) {

			String lastName = RowData.getLastName(row);
			String firstName = RowData.getFirstName(row);
			String pid = RowData.getGroupKey(row);
			String title = RowData.getTitle(row);
			// A null status is replaced by a label from the bundle.
			String status = RowData.getStatus(row) == null ? resourceBundle
					.getString(decrypt(31608, 27038)) : RowData.getStatus(row);

			String assignDate = RowData.getDate(row);

			String person = nameFormat.formatNameAndPid(new UserName(pid,
					lastName, firstName));
			String currentCourse = RowData.getCourseKey(row);
			// Consecutive rows with the same person id and course key share one section; a pair
			// that appears again after another pair opens a new section.
			boolean jobProfileIsCurrent = pid.equals(previousJobProfile);
			boolean courseIsCurrent = currentCourse.equals(previousTitle);
			String note = RowData.getNote(row);

			if (!jobProfileIsCurrent || !courseIsCurrent) {
				// Print new Job Profile title for the course
				if (previousJobProfile != null) {
					formatter.closeTable();
					formatter.addBlankLine();
				}

				// The summary row appears only when the person id changes. For rows (p1,c1),
				// (p1,c2), (p2,c1), p1 gets one summary row, c2 gets only a new header, and p2
				// gets its own summary row.
				if (!jobProfileIsCurrent) {
					ReportCell[] row1 = new ReportCell[count];

					int n = 0;
					row1[n++] = CellFactory.of(title);
					row1[n++] = CellFactory.of(person);
					row1[n++] = CellFactory.of(status);
					row1[n++] = CellFactory.of(assignDate);

					// A missing flag counts as true, so the row then shows the yes label.
					Boolean groupFlag = ReportData.getGroupFlags(data).get(
							RowData.getDataKey(row));
					boolean groupStatus = (groupFlag != null)
							? groupFlag.booleanValue() : true;
					row1[n++] = CellFactory
							.of(new YesNoLabel(groupStatus).localize(locale));
					formatter.writeRow(row1);
				}

				// Print job profile title and person
				writeHeaderRow(RowData.getHeader(row),
						joinParts(jobProfileMap.get(RowData.getCourseKey(row))),
						note, formatter);

				// Print requirement headers
				formatter.writeHeaders(getColumnHeaders(context));
				// Updated only after the header is written, so following rows with the same keys
				// fall into this section.
				previousTitle = currentCourse;
				previousJobProfile = pid;
			}

			String category = RowData.getCategory(row);
			String subcategory = RowData.getSubcategory(row);
			// Holds the value of RowData.isOptional, which is shown as a yes/no label in column 4.
			boolean isRequired = RowData.isOptional(row);
			String itemName = RowData.getItemName(row);
			String itemDesc = RowData.getItemDescription(row);
			String itemStatus = RowData.getItemStatus(row);

			// Print requirement row
			String courseKey = RowData.getDataKey(row);

			// One lookup per row, using the row's data key and course key.
			RequirementAssignment[] assignments = ApplicationDao
					.findAssignments(context.getContextManager(), context.getConnection(), courseKey,
							currentCourse, false);

			// Cells 0-4 are requirement data, 5 the assignment title, 6 its status, 7 the
			// completion label when shown, and the last one the date. With completion shown there
			// are 9 cells and the date goes in 8; without it there are 8 cells and the date goes
			// in 7.
			int completionColumn = context.getContextManager().showCompletionColumn() ? 1 : 0;
			ReportCell[] row2 = new ReportCell[8 + completionColumn];

			row2[0] = CellFactory.of(subcategory);
			row2[1] = CellFactory.of(itemName);
			row2[2] = CellFactory.of(itemDesc);
			row2[3] = CellFactory.of(itemStatus);

			row2[4] = CellFactory
					.of(new YesNoLabel(isRequired).localize(locale));

			boolean firstAssignment = true;
			boolean hasAssignment = false;

			// Process assignments
			for (RequirementAssignment assignment : assignments) {

				// Only handle those assignments for current category
				if (assignment.getKey().equals(category)) {

					// Flag we found an assignment
					hasAssignment = true;

					// Requirement text appears only on the first matching line; later lines for
					// the same requirement show blanks there.
					if (!firstAssignment) {
						// Blank out the requirement columns after the first
						// assignment
						row2[0] = CellFactory.of("");
						row2[1] = CellFactory.of("");
						row2[2] = CellFactory.of("");
						row2[3] = CellFactory.of("");
						row2[4] = CellFactory.of("");
					} else {
						firstAssignment = false;
					}

					// Assignment columns
					row2[5] = CellFactory.of(assignment.getTitle());

					String status2 = "";
					String finished = "";
					String dueDate = "";
					// There are three cases. With a date, the completion label and the date (using
					// the bundle's locale) are filled in. With a known status, the upper-cased
					// localized status is shown, and the completion label and date (using the
					// context locale) are added only if the status counts as completed. Otherwise
					// all three cells stay empty.
					if (assignment.hasDate()) {
						finished = new YesNoLabel(assignment.hasDate())
								.localize(locale);
						dueDate = EKPDate.showDate(assignment.getDate(),
								locale, context.getTimeZone());
					} else if (assignment
							.getStatus() != CourseStatus.UNKNOWN.ordinal()) {

						status2 = CourseStatus.fromValue(assignment.getStatus()).getLabel()
								.localize(context.getLocale()).toUpperCase();

						if (CourseStatus.isCompleted(assignment.getStatus())) {
							finished = new YesNoLabel(assignment.hasDate())
									.localize(locale);
							dueDate = EKPDate.showDate(assignment.getDate(),
									context.getLocale(), context.getTimeZone());
						}
					}
					row2[6] = CellFactory.of(status2);

					if (completionColumn == 1) {
						row2[7] = CellFactory.of(finished);
					}
					row2[7 + completionColumn] = CellFactory
							.of(dueDate);

					formatter.writeRow(row2);
				}
			}

			// Complete the line if no assignments
			if (!hasAssignment) {
				row2[5] = CellFactory.of("");
				row2[6] = CellFactory.of("");
				row2[7] = CellFactory.of("");
				if (completionColumn == 1) {
					row2[8] = CellFactory.of("");
				}
				formatter.writeRow(row2);
			}

		}

		// Clean up last record
		if (previousJobProfile != null) {
			formatter.closeTable();
			formatter.addBlankLine();
		}

		// Return the percent
		return new PercentageOfAllJobProfileRequirementsMet(
				ReportData.getGroupFlags(data)).calculate();

	}

	/**
	 * Writes nothing unless multipleSelection is set. Given a job profile title, it writes a title
	 * row and closes that table; otherwise it writes the course header as a single title. A
	 * non-blank note adds a further title line.
	 */
	private void writeHeaderRow(String header, String jobProfileTitle,
			String note, OutputFormatter formatter) {

		// Only include the headers when more than one organization is
		// reported
		if (multipleSelection) {
			// Header text is a bundle label, a decoded separator, then the row's header value; the
			// same separator is reused for the profile and note lines.
			String courseHeader = "" + resourceBundle.getString(decrypt(31601, -23051))
					+ decrypt(31576, 3281) + header;
			if (StringUtils.isNotEmpty(jobProfileTitle)) {
				String profile = resourceBundle.getString(decrypt(31611, -7502))
						+ decrypt(31576, 3281) + jobProfileTitle;
				formatter.writeTitleRow(courseHeader, profile, "", "", "");
				formatter.closeTable();
			} else {
				// Print the course/certification/job title header
				formatter.writeTitle(courseHeader);
			}

			if (StringUtils.isNotBlank(note)) {
				formatter.writeTitle("" + resourceBundle.getString(decrypt(31555, -8492))
						+ decrypt(31576, 3281) + resourceBundle.getString(note) + "");
			}
		}
	}

	/**
	 * Assembles the SQL from fixed fragments in this order, an optional organization IN-list, the
	 * clause added by Utility.appendClause, and a closing fragment. The text carries the one
	 * placeholder that generate binds.
	 */
	private static final String buildQuery(Utility.ExtendedParams params,
			Set<String> selectedOrgs) {
		StringBuilder query = new StringBuilder(255);
		query.append(decrypt(31558, -25016))
				.append(decrypt(31613, 31372))
				.append(decrypt(31596, -29907))
				.append(decrypt(31577, -6507))
				.append(decrypt(31593, 15164))
				.append(decrypt(31606, -28913))
				.append(decrypt(31604, 30143))
				.append(decrypt(31565, 17934))
				.append(decrypt(31589, -13059))
				.append(decrypt(31575, 21876))
				.append(decrypt(31556, -12868));
		if (selectedOrgs != null && !selectedOrgs.isEmpty()) {
			// Added only for a non-empty selection; with no selected ids the SQL text has no
			// IN-list.
			query.append(
					decrypt(31614, 6718) + SqlUtil.toInList(selectedOrgs)
							+ decrypt(31560, 14427));
		}
		Utility.appendClause(query,
				decrypt(31590, 19061), params);
		query.append(decrypt(31559, -13740));
		return query.toString();
	}

	/**
	 * Builds one RowData per result row and a flag per group key. A group's flag starts at the
	 * parsed flag of its first row and is ANDed with the flag of each row where the job profile
	 * key changes within that group. For group g with rows (A,true), (A,false), (B,true), the flag
	 * stays true: the second row keeps the same profile, and the third gives true && true. If g's
	 * rows appear again after another group, its flag restarts and the later value overwrites the
	 * earlier one.
	 */
	private ReportData readReportData(ResultSet rs) throws SQLException {
		Map<String /* group key */, Boolean /* group flag */> groupFlags = new HashMap<>();
		List<RowData> rows = new ArrayList<>();

		String currentDataKey = null, currentCategory = null;
		boolean currentFlag = true;
		while (rs.next()) {

			String lastName = rs.getString(decrypt(31580, -2980));
			String firstName = rs.getString(decrypt(31567, -10198));
			String courseKey = rs.getString(decrypt(31552, 1323));
			String header = rs.getString(decrypt(31554, -21362));

			String status = rs
					.getString(decrypt(31600, 21870));
			String note = rs.getString(decrypt(31566, -19612));
			String jobProfileKey = rs.getString(decrypt(31572, -2162));
			String category = rs.getString(decrypt(31592, -24165));
			String subcategory = rs.getString(decrypt(31609, 2829));
			String item = rs.getString(decrypt(31612, -260));
			boolean itemAssigned = BooleanText
					.parse(rs.getString(decrypt(31557, -1776)));
			String dataKey = rs.getString(decrypt(31582, -18504));
			String title = rs.getString(decrypt(31563, -32144));
			String pid = rs.getString(decrypt(31574, 13105));
			String groupKey = rs.getString(decrypt(31588, -5465));
			boolean itemRequired = BooleanText
					.parse(rs.getString(decrypt(31597, -584)));
			String itemDetail = rs.getString(decrypt(31594, -21811));

			// Every group key gets an entry at once; the flushed flag replaces it later.
			groupFlags.putIfAbsent(groupKey, true);

			if (!groupKey.equals(currentDataKey)) {
				// Flush current flag
				putGroupFlag(groupFlags, currentDataKey, currentFlag);

				currentCategory = jobProfileKey;
				currentFlag = itemRequired;
				currentDataKey = groupKey;
			}

			// Combine the flag across job profiles of the same group
			if (!jobProfileKey.equals(currentCategory)) {
				currentFlag = currentFlag && itemRequired;
				currentCategory = jobProfileKey;
			}

			rows.add(new RowData(lastName, firstName, courseKey, header, status,
					note, jobProfileKey, category, subcategory, item,
					itemAssigned, dataKey, title, pid, groupKey, itemDetail));

		}

		// Flush final flag
		putGroupFlag(groupFlags, currentDataKey, currentFlag);

		return new ReportData(groupFlags, rows);
	}

	private void putGroupFlag(
			Map<String, Boolean> groupFlags,
			String currentDataKey,
			boolean currentFlag) {
		if (currentDataKey != null) {
			groupFlags.put(currentDataKey, currentFlag);
		}
	}

	/**
	 * Joins the key and label of each entry with nothing between them; a null list gives an empty
	 * string.
	 */
	private String joinParts(List<Assignment> list) {
		if (list != null) {
			return list.stream()
					.map(GeneratorR116::formatPart)
					.collect(Collectors.joining(""));
		}
		return "";
	}

	private static String formatPart(Assignment part) {
		return part.key + "" + part.label + "";
	}

	private static String getRowKey(RowData row) {
		return RowData.getCourseKey(row);
	}

	/**
	 * Decodes table entry index = (id ^ 0x7b6d) & 0xffff and caches it; for example 31553 is
	 * 0x7B41, and 0x7B41 ^ 0x7B6D = 0x2C = 44. The cache is keyed by index alone, so the seed
	 * affects only the first decoding of each entry.
	 */
	private static String decrypt(int id, int seed) {
		int index = (id ^ 0x7b6d) & 0xffff;
		if (decryptedStrings[index] == null) {
			char[] chars = encryptedStrings[index].toCharArray();
			int shift;
			// The shift comes from this table, chosen by the low byte of the entry's first char;
			// any byte above 254 falls to the default.
			switch (chars[0] & 0xff) {
			case 0: shift = 84; break;
			case 1: shift = 98; break;
			case 2: shift = 171; break;
			case 3: shift = 25; break;
			case 4: shift = 249; break;
			case 5: shift = 143; break;
			case 6: shift = 150; break;
			case 7: shift = 80; break;
			case 8: shift = 244; break;
			case 9: shift = 250; break;
			case 10: shift = 106; break;
			case 11: shift = 248; break;
			case 12: shift = 78; break;
			case 13: shift = 44; break;
			case 14: shift = 115; break;
			case 15: shift = 195; break;
			case 16: shift = 190; break;
			case 17: shift = 59; break;
			case 18: shift = 246; break;
			case 19: shift = 99; break;
			case 20: shift = 53; break;
			case 21: shift = 227; break;
			case 22: shift = 100; break;
			case 23: shift = 57; break;
			case 24: shift = 28; break;
			case 25: shift = 71; break;
			case 26: shift = 10; break;
			case 27: shift = 131; break;
			case 28: shift = 94; break;
			case 29: shift = 209; break;
			case 30: shift = 83; break;
			case 31: shift = 6; break;
			case 32: shift = 148; break;
			case 33: shift = 157; break;
			case 34: shift = 188; break;
			case 35: shift = 122; break;
			case 36: shift = 30; break;
			case 37: shift = 13; break;
			case 38: shift = 76; break;
			case 39: shift = 52; break;
			case 40: shift = 36; break;
			case 41: shift = 48; break;
			case 42: shift = 155; break;
			case 43: shift = 127; break;
			case 44: shift = 119; break;
			case 45: shift = 90; break;
			case 46: shift = 63; break;
			case 47: shift = 158; break;
			case 48: shift = 212; break;
			case 49: shift = 138; break;
			case 50: shift = 110; break;
			case 51: shift = 210; break;
			case 52: shift = 160; break;
			case 53: shift = 24; break;
			case 54: shift = 167; break;
			case 55: shift = 251; break;
			case 56: shift = 156; break;
			case 57: shift = 20; break;
			case 58: shift = 19; break;
			case 59: shift = 16; break;
			case 60: shift = 58; break;
			case 61: shift = 61; break;
			case 62: shift = 200; break;
			case 63: shift = 81; break;
			case 64: shift = 178; break;
			case 65: shift = 120; break;
			case 66: shift = 87; break;
			case 67: shift = 241; break;
			case 68: shift = 211; break;
			case 69: shift = 165; break;
			case 70: shift = 23; break;
			case 71: shift = 233; break;
			case 72: shift = 149; break;
			case 73: shift = 46; break;
			case 74: shift = 102; break;
			case 75: shift = 96; break;
			case 76: shift = 11; break;
			case 77: shift = 60; break;
			case 78: shift = 2; break;
			case 79: shift = 235; break;
			case 80: shift = 189; break;
			case 81: shift = 229; break;
			case 82: shift = 70; break;
			case 83: shift = 197; break;
			case 84: shift = 214; break;
			case 85: shift = 175; break;
			case 86: shift = 18; break;
			case 87: shift = 72; break;
			case 88: shift = 68; break;
			case 89: shift = 117; break;
			case 90: shift = 9; break;
			case 91: shift = 139; break;
			case 92: shift = 242; break;
			case 93: shift = 252; break;
			case 94: shift = 180; break;
			case 95: shift = 41; break;
			case 96: shift = 137; break;
			case 97: shift = 79; break;
			case 98: shift = 187; break;
			case 99: shift = 125; break;
			case 100: shift = 3; break;
			case 101: shift = 126; break;
			case 102: shift = 51; break;
			case 103: shift = 163; break;
			case 104: shift = 239; break;
			case 105: shift = 123; break;
			case 106: shift = 34; break;
			case 107: shift = 240; break;
			case 108: shift = 62; break;
			case 109: shift = 237; break;
			case 110: shift = 145; break;
			case 111: shift = 172; break;
			case 112: shift = 205; break;
			case 113: shift = 128; break;
			case 114: shift = 124; break;
			case 115: shift = 191; break;
			case 116: shift = 65; break;
			case 117: shift = 32; break;
			case 118: shift = 75; break;
			case 119: shift = 47; break;
			case 120: shift = 153; break;
			case 121: shift = 207; break;
			case 122: shift = 181; break;
			case 123: shift = 179; break;
			case 124: shift = 43; break;
			case 125: shift = 114; break;
			case 126: shift = 152; break;
			case 127: shift = 194; break;
			case 128: shift = 173; break;
			case 129: shift = 40; break;
			case 130: shift = 196; break;
			case 131: shift = 224; break;
			case 132: shift = 185; break;
			case 133: shift = 132; break;
			case 134: shift = 230; break;
			case 135: shift = 183; break;
			case 136: shift = 37; break;
			case 137: shift = 74; break;
			case 138: shift = 177; break;
			case 139: shift = 21; break;
			case 140: shift = 136; break;
			case 141: shift = 255; break;
			case 142: shift = 169; break;
			case 143: shift = 55; break;
			case 144: shift = 42; break;
			case 145: shift = 166; break;
			case 146: shift = 134; break;
			case 147: shift = 161; break;
			case 148: shift = 54; break;
			case 149: shift = 140; break;
			case 150: shift = 45; break;
			case 151: shift = 109; break;
			case 152: shift = 129; break;
			case 153: shift = 232; break;
			case 154: shift = 204; break;
			case 155: shift = 66; break;
			case 156: shift = 5; break;
			case 157: shift = 135; break;
			case 158: shift = 222; break;
			case 159: shift = 39; break;
			case 160: shift = 118; break;
			case 161: shift = 198; break;
			case 162: shift = 15; break;
			case 163: shift = 112; break;
			case 164: shift = 154; break;
			case 165: shift = 164; break;
			case 166: shift = 217; break;
			case 167: shift = 95; break;
			case 168: shift = 105; break;
			case 169: shift = 203; break;
			case 170: shift = 56; break;
			case 171: shift = 151; break;
			case 172: shift = 121; break;
			case 173: shift = 8; break;
			case 174: shift = 85; break;
			case 175: shift = 93; break;
			case 176: shift = 14; break;
			case 177: shift = 254; break;
			case 178: shift = 4; break;
			case 179: shift = 225; break;
			case 180: shift = 64; break;
			case 181: shift = 144; break;
			case 182: shift = 234; break;
			case 183: shift = 88; break;
			case 184: shift = 101; break;
			case 185: shift = 219; break;
			case 186: shift = 245; break;
			case 187: shift = 238; break;
			case 188: shift = 92; break;
			case 189: shift = 208; break;
			case 190: shift = 108; break;
			case 191: shift = 82; break;
			case 192: shift = 130; break;
			case 193: shift = 221; break;
			case 194: shift = 168; break;
			case 195: shift = 103; break;
			case 196: shift = 236; break;
			case 197: shift = 89; break;
			case 198: shift = 31; break;
			case 199: shift = 17; break;
			case 200: shift = 29; break;
			case 201: shift = 159; break;
			case 202: shift = 133; break;
			case 203: shift = 162; break;
			case 204: shift = 243; break;
			case 205: shift = 201; break;
			case 206: shift = 206; break;
			case 207: shift = 49; break;
			case 208: shift = 27; break;
			case 209: shift = 22; break;
			case 210: shift = 0; break;
			case 211: shift = 97; break;
			case 212: shift = 50; break;
			case 213: shift = 226; break;
			case 214: shift = 216; break;
			case 215: shift = 107; break;
			case 216: shift = 104; break;
			case 217: shift = 86; break;
			case 218: shift = 113; break;
			case 219: shift = 73; break;
			case 220: shift = 253; break;
			case 221: shift = 247; break;
			case 222: shift = 26; break;
			case 223: shift = 33; break;
			case 224: shift = 223; break;
			case 225: shift = 38; break;
			case 226: shift = 220; break;
			case 227: shift = 35; break;
			case 228: shift = 147; break;
			case 229: shift = 69; break;
			case 230: shift = 12; break;
			case 231: shift = 176; break;
			case 232: shift = 111; break;
			case 233: shift = 215; break;
			case 234: shift = 67; break;
			case 235: shift = 116; break;
			case 236: shift = 228; break;
			case 237: shift = 170; break;
			case 238: shift = 7; break;
			case 239: shift = 142; break;
			case 240: shift = 1; break;
			case 241: shift = 213; break;
			case 242: shift = 218; break;
			case 243: shift = 77; break;
			case 244: shift = 193; break;
			case 245: shift = 141; break;
			case 246: shift = 146; break;
			case 247: shift = 186; break;
			case 248: shift = 192; break;
			case 249: shift = 202; break;
			case 250: shift = 91; break;
			case 251: shift = 182; break;
			case 252: shift = 174; break;
			case 253: shift = 231; break;
			case 254: shift = 184; break;
			default: shift = 199; break;
			}
			// The starting masks are the seed's low and high bytes minus the shift, wrapped into
			// 0-255. For seed 3410 (0x0D52) and shift 84, low = 82 - 84 + 256 = 254 and high = 13
			// - 84 + 256 = 185.
			int low = (seed & 0xff) - shift;
			if (low < 0) {
				low += 256;
			}
			int high = ((seed & 0xffff) >>> 8) - shift;
			if (high < 0) {
				high += 256;
			}
			// Even and odd positions use their own rolling masks
			for (int pos = 0; pos < chars.length; pos++) {
				if (pos % 2 == 0) {
					chars[pos] = (char) (chars[pos] ^ low);
					low = ((low >>> 3 | low << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[pos] = (char) (chars[pos] ^ high);
					high = ((high >>> 3 | high << 5) ^ chars[pos]) & 0xff;
				}
			}
			// Interned and cached, so later calls for this index return the same instance without
			// decoding again.
			decryptedStrings[index] = new String(chars).intern();
		}
		return decryptedStrings[index];
	}
}
