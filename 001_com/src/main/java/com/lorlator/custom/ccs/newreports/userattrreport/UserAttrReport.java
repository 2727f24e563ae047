/*
 * Builds a table of users in one group, with one output row for each user and each distinct key in
 * the second column of two value queries. generate reads the request options, prepares the eight
 * user attributes, loads the column titles (17 fixed ones plus one per header-query row), loads
 * the user rows and the values, then streams the header, title and rows to the OutputFormatter.
 * The header query fills columnIndexes, and writeRows uses that map to size each row and place
 * each value, so the headers must load before any row is written. All SQL text, resource keys and
 * captions come from decodeString, which decodes and caches entries of a string table built once
 * in the static initializer.
 */
package com.lorlator.custom.ccs.newreports.userattrreport;

import com.lorlator.appl.appraisal.SectionType;
import com.lorlator.appl.appraisal.RecordKind;
import com.lorlator.appl.permission.constants.PermissionConstants;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ParamParser;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds state that lives for one generate call: loadColumnHeaders fills columnIndexes and
 * setupUserAttrs prepares the eight UserAttr fields, and writeRows reads both afterwards.
 */
public final class UserAttrReport implements ReportGenerator {
	/**
	 * Receives, in order, the header, the title, startRows, each row and finally finish.
	 */
	private final OutputFormatter formatter;
	
	/**
	 * Slots 0 to 16 of every output row hold nine user fields and then eight user attributes, so
	 * the first dynamic value slot is 17.
	 */
	private static final int FIXED_COLUMN_COUNT = 17;
	/**
	 * Added to the 1-based position stored in columnIndexes, so position 1 lands in slot 17 and
	 * position 2 in slot 18, right after the fixed slots.
	 */
	private static final int ATTR_COLUMN_OFFSET = 16;

	/**
	 * Maps the first-column id of each header-query row to its 1-based position in that result,
	 * and its size fixes how many dynamic slots each row has. For example, three header rows give
	 * positions 1, 2 and 3 and rows 20 cells long.
	 */
	private final Map<String, Integer> columnIndexes;
	
	//用户属性 add 8 个用户属性
	private final UserAttr userAttribute1 = new UserAttr(1, PermissionConstants.USER_ATTRIBUTE_1);
	private final UserAttr userAttribute2 = new UserAttr(2, PermissionConstants.USER_ATTRIBUTE_2);
	private final UserAttr userAttribute3 = new UserAttr(3, PermissionConstants.USER_ATTRIBUTE_3);
	private final UserAttr userAttribute4 = new UserAttr(4, PermissionConstants.USER_ATTRIBUTE_4);
	private final UserAttr userAttribute5 = new UserAttr(5, PermissionConstants.USER_ATTRIBUTE_5);
	private final UserAttr userAttribute6 = new UserAttr(6, PermissionConstants.USER_ATTRIBUTE_6);
	private final UserAttr userAttribute7 = new UserAttr(7, PermissionConstants.USER_ATTRIBUTE_7);
	private final UserAttr userAttribute8 = new UserAttr(8, PermissionConstants.USER_ATTRIBUTE_8);
	
	/**
	 * columnIndexes starts empty and only loadColumnHeaders adds to it.
	 */
	public UserAttrReport(OutputFormatter formatter){
		this.formatter  = formatter;
		this.columnIndexes = new HashMap<String, Integer>();
	}

	/**
	 * The order of the steps matters: setupUserAttrs must run before writeRows converts attribute
	 * values, and loadColumnHeaders must run before writeRows because it sets the row width and
	 * the slot of each value.
	 */
	@Override
	public final void generate(ReportContext context) throws SQLException {
		final HttpServletRequest request = context.getRequest();
		final Connection conn = context.getConnection();
		final ContextManager cm = context.getContextManager();
		final ResourceBundle rb = context.getResourceBundle();
		
		String groupId = Utility.getRequestValue(ReportOptionsKey.GROUP_ID.toString(), request);
		// The selected ids are split from one request value into a HashSet, which drops repeats
		// and loses their order. The same set feeds the IN lists of the header query and of both
		// value queries.
		Set<String> columns = new HashSet<String>(ParamParser.split(Utility.getRequestValue(ReportOptionsKey.COLUMNS.toString(), request), ""));

		Set<String> userAttrs = ReportOptionsKey.USER_ATTRIBUTES.getValues(context);
		// endDate may be null, in which case both value queries leave out their date fragment and
		// bind one parameter fewer.
		Timestamp endDate = EKPDate.getTimestamp(ReportOptionsKey.END_DATE.toString(), request, context.getCalendar());
		
		//setup the display values of the user attributes
		setupUserAttrs(cm, conn);
		
		String[] columnTitles = loadColumnHeaders(conn, groupId, columns, rb);
		
		List<ReportRow> rows = loadRows(cm, conn, groupId, userAttrs);
		Map<String, Map<String, List<ValueEntry>>> values = loadValues(conn, rb, groupId, columns, endDate);
		
		// Written before the try block, so only the title and the rows are covered by the finally
		// that calls finish.
		formatter.writeHeader(
			rb.getString(decodeString(10395, -24522)),
			rb.getString(decodeString(10418, -16463)),
			columnTitles			
		);
		
		try {
			formatter.writeTitle(
				context.getCaption(decodeString(10425, 24535))
			);
			
			formatter.startRows();
			
			writeRows(context, rows, values);
		}
		finally {
			// Runs even when writing a row throws, so the formatter is always finished once the
			// title step has begun.
			formatter.finish();
		}
		
		// When a current ViewContext exists, the static guard is replaced by a new empty
		// three-slot array shared by all instances.
		if (ViewContext.getCurrent() != null) {
			setGuard(new ViewContext[3]);
		}
	}
	
	/**
	 * Calls setupDisplayValue only for attributes whose setting is enabled. writeRows still
	 * converts all eight attributes, whether or not they were prepared here.
	 */
	private final void setupUserAttrs(ContextManager cm, Connection conn){
		if(cm.getSettings().getUserAttribute1Setting().isEnabled()){//用户属性1
			this.userAttribute1.setupDisplayValue(cm, conn);
		}
		if(cm.getSettings().getUserAttribute2Setting().isEnabled()){//用户属性2
			this.userAttribute2.setupDisplayValue(cm, conn);
		}
		if(cm.getSettings().getUserAttribute3Setting().isEnabled()){//用户属性3
			this.userAttribute3.setupDisplayValue(cm, conn);
		}
		if(cm.getSettings().getUserAttribute4Setting().isEnabled()){//用户属性4
			this.userAttribute4.setupDisplayValue(cm, conn);
		}
		if(cm.getSettings().getUserAttribute5Setting().isEnabled()){//用户属性5
			this.userAttribute5.setupDisplayValue(cm, conn);
		}
		if(cm.getSettings().getUserAttribute6Setting().isEnabled()){//用户属性6
			this.userAttribute6.setupDisplayValue(cm, conn);
		}
		if(cm.getSettings().getUserAttribute7Setting().isEnabled()){//用户属性7
			this.userAttribute7.setupDisplayValue(cm, conn);
		}
		if(cm.getSettings().getUserAttribute8Setting().isEnabled()){//用户属性8
			this.userAttribute8.setupDisplayValue(cm, conn);
		}
	}
	
	/**
	 * Builds the user query from fixed fragments, plus an extra clause with an IN list when
	 * userAttrs has entries; a null or empty set adds no clause. UserFilter receives groupId and
	 * userAttrs for binding, and RowMapper turns each result row into a ReportRow.
	 */
	private static List<ReportRow> loadRows(ContextManager cm, Connection conn, String groupId, Set<String> userAttrs) {
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append(decodeString(10411, -23094));
		stringBuilder.append(decodeString(10431, 17548));
		stringBuilder.append(decodeString(10375, -27628));
		stringBuilder.append(decodeString(10420, 23861));
		
		stringBuilder.append(decodeString(10379, 576));
		stringBuilder.append(decodeString(10405, 5154));
		stringBuilder.append(decodeString(10385, 1923));
		stringBuilder.append(decodeString(10391, -12749));
		
		stringBuilder.append(decodeString(10392, -3701));
		stringBuilder.append(decodeString(10415, 10002));
		stringBuilder.append(decodeString(10404, -22888));
		stringBuilder.append(decodeString(10422, 5888));
		
		stringBuilder.append(decodeString(10390, -3163));
		stringBuilder.append(decodeString(10419, 349));
		stringBuilder.append(decodeString(10402, 24628));
		stringBuilder.append(decodeString(10414, -21184));
		
		stringBuilder.append(decodeString(10389, -30938));
		stringBuilder.append(decodeString(10408, -19350));
		stringBuilder.append(decodeString(10424, -21324));
		
		if (userAttrs != null && !userAttrs.isEmpty()) {
			// The first two fragments of this optional clause are the same pair that was appended
			// in the fourth group above.
			stringBuilder.append(decodeString(10402, 24628));
			stringBuilder.append(decodeString(10414, -21184));
			stringBuilder.append(decodeString(10378, 17035));
			stringBuilder.append(decodeString(10427, -11279));
			Utility.appendInClause(stringBuilder, decodeString(10399, 10744), userAttrs);
			stringBuilder.append(decodeString(10429, -10988));
		}
		
		// The closing fragment comes last, after the optional clause.
		stringBuilder.append(decodeString(10397, 20126));

		return QueryExecutor.queryList(decodeString(10373, 16885), conn, stringBuilder.toString(), new UserFilter(
				groupId, userAttrs), new RowMapper());
	}
	
	/**
	 * Returns the 17 fixed titles followed by one title per header-query row, and as a side effect
	 * records each row's id in columnIndexes. Every title is a ResourceBundle lookup, so a missing
	 * key throws MissingResourceException.
	 */
	private final String[] loadColumnHeaders(Connection conn, String groupId, Set<String> columns, ResourceBundle rb) throws SQLException {
		// LinkedHashSet keeps the titles in insertion order but stores a repeated title text only
		// once.
		Set<String> titles = new LinkedHashSet<String>();
		
		titles.add(rb.getString(decodeString(10393, 32038)));
		titles.add(rb.getString(decodeString(10410, -10487)));
		titles.add(rb.getString(decodeString(10368, 8441)));
		titles.add(rb.getString(decodeString(10423, -6701)));
		titles.add(rb.getString(decodeString(10374, -23936)));
		titles.add(rb.getString(decodeString(10428, 7895)));
		titles.add(rb.getString(decodeString(10416, -12588)));
		titles.add(rb.getString(decodeString(10372, 31062)));
		titles.add(rb.getString(decodeString(10371, 20945)));
		titles.add(rb.getString(decodeString(10417, 14018)));
		titles.add(rb.getString(decodeString(10382, -13676)));
		titles.add(rb.getString(decodeString(10426, 966)));
		
		titles.add(rb.getString(decodeString(10406, -20225)));
		titles.add(rb.getString(decodeString(10421, -27139)));
		titles.add(rb.getString(decodeString(10388, -32705)));
		titles.add(rb.getString(decodeString(10413, 6099)));
		titles.add(rb.getString(decodeString(10394, 22763)));

		// The query for the dynamic columns ends with an IN list over the selected ids.
		StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(decodeString(10381, -2472));
        stringBuilder.append(decodeString(10386, 12273));
        stringBuilder.append(decodeString(10465, 23448));
        stringBuilder.append(decodeString(10398, -6704));

        Utility.appendInClause(stringBuilder, decodeString(10401, 17581), columns);
        stringBuilder.append(decodeString(10387, 16078));
        
		// Values must be bound in the same order as the placeholders in the assembled text: two
		// section type codes, the record kind code, the group id, then the selected ids. The value
		// that bindValues returns is taken as the next index.
		int parameterIndex=1;
		PreparedStatement preparedStatement = conn.prepareStatement(stringBuilder.toString()); 
		
		// Nested finally blocks release the result set and the statement even when reading fails.
		try {
			preparedStatement.setString(parameterIndex++, SectionType.SINGLE_CHOICE.getCode());
			preparedStatement.setString(parameterIndex++, SectionType.FREE_TEXT.getCode());
			preparedStatement.setString(parameterIndex++, RecordKind.FUTURE_PLANNING.getCode());
			preparedStatement.setString(parameterIndex++, groupId);
			
			parameterIndex = Utility.bindValues(parameterIndex, preparedStatement, columns, true);
			
			ResultSet rs = preparedStatement.executeQuery();
			
			try {			
				// i counts result rows from 1, so positions follow the query's row order. If an id
				// repeats, put overwrites it and the id keeps its later position.
				for (int i = 1; rs.next(); i++) {
					this.columnIndexes.put(rs.getString(1), Integer.valueOf(i));
					// Column 2 holds a resource key, not display text, and the key is looked up in
					// the bundle.
					titles.add(rb.getString(rs.getString(2)));
				}
			}
			finally {
				rs.close();
			}
		}
		finally {
			preparedStatement.close();
		}
		
		return titles.toArray(new String[titles.size()]);
	}
	
	/**
	 * Runs two value queries that share the same filter tail and binding order, and merges both
	 * into one map keyed by the first column and then by the second. Each ValueEntry holds the
	 * column id from column 3 and a text. In the first query the text is a bundle lookup of
	 * columns 5, 4 and 6 joined together; in the second it is column 4 as read. For the same keys,
	 * entries from the second query come after those from the first.
	 */
	@SuppressWarnings("rawtypes")
	private static final Map<String, Map<String, List<ValueEntry>>> loadValues(Connection conn, ResourceBundle rb, String groupId,
			Set<String> columns, Timestamp endDate) throws SQLException {
		Map<String, Map<String, List<ValueEntry>>> values = new HashMap<String, Map<String, List<ValueEntry>>>();
				
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append(decodeString(10430, -30892));
		stringBuilder.append(decodeString(10464, -13562));

		stringBuilder.append(decodeString(10380, 22483));
		stringBuilder.append(decodeString(10370, 16742));
		
		stringBuilder.append(decodeString(10409, 3581));
		stringBuilder.append(decodeString(10377, -13288));
		stringBuilder.append(decodeString(10369, 22792));
		stringBuilder.append(decodeString(10412, 24180));
		
		// Both queries share these tail fragments, so both take parameters in one order: record
		// kind code, group id, selected ids, then endDate if present.
		stringBuilder.append(decodeString(10403, 6415)); 
		Utility.appendInClause(stringBuilder, decodeString(10376, 17043), columns);
		// The date fragment is added only for a non-null endDate, which matches the conditional
		// setTimestamp below.
		if (endDate != null) {
			stringBuilder.append(decodeString(10384, -20634));
		}
		
		stringBuilder.append(decodeString(10396, -18595));
		
		PreparedStatement preparedStatement = conn.prepareStatement(stringBuilder.toString());
		try {
			int index = 1;
			preparedStatement.setString(index++, RecordKind.FUTURE_PLANNING.getCode());
			preparedStatement.setString(index++, groupId);
			index = Utility.bindValues(index, preparedStatement, columns, true);
			
			if (endDate != null) {
				preparedStatement.setTimestamp(index++, endDate);
			}
			
			ResultSet rs = preparedStatement.executeQuery();
			
			try {			
				while (rs.next()) {
					String employeeId = rs.getString(1);
					String questionId = rs.getString(2);
					// The joined key takes column 5, then column 4, then column 6, not the columns
					// in their natural order.
					ValueEntry value = new ValueEntry(
						rs.getString(3),
						rb.getString(ParamParser.join(new String[]{ rs.getString(5), rs.getString(4), rs.getString(6) }))
					);
					
					// This is a three-way merge: append to an existing list, or create a list
					// under an existing outer key, or create both the inner map and the list. For
					// example, rows (e1,q1), (e1,q1) and (e1,q2) give e1 mapped to q1 with two
					// entries and q2 with one.
					if (values.containsKey(employeeId) && values.get(employeeId).containsKey(questionId)) {
						values.get(employeeId).get(questionId).add(value);
					}
					else if (values.containsKey(employeeId)) {
						List<ValueEntry> valueList = new ArrayList<ValueEntry>();
						valueList.add(value);
						
						values.get(employeeId).put(questionId, valueList);
					}
					else {
						List<ValueEntry> valueList = new ArrayList<ValueEntry>();
						valueList.add(value);
						
						Map<String, List<ValueEntry>> questionValues = new HashMap<String, List<ValueEntry>>();
						questionValues.put(questionId, valueList);
						values.put(employeeId, questionValues);
					}
				}
			}
			finally {
				rs.close();
			}
		}
		finally {
			preparedStatement.close();
		}
		
		// The second query is built in a fresh builder and uses only four leading fragments before
		// the shared tail.
		stringBuilder = new StringBuilder();
		
		stringBuilder.append(decodeString(10407, -11969));
		stringBuilder.append(decodeString(10400, -27304));
		stringBuilder.append(decodeString(10369, 22792));
		stringBuilder.append(decodeString(10383, 22659));
		
		stringBuilder.append(decodeString(10403, 6415)); 
		Utility.appendInClause(stringBuilder, decodeString(10376, 17043), columns);
		if (endDate != null) {
			stringBuilder.append(decodeString(10384, -20634));
		}
		
		stringBuilder.append(decodeString(10396, -18595));
		
		preparedStatement = conn.prepareStatement(stringBuilder.toString());
		try {
			int index = 1;
			preparedStatement.setString(index++, RecordKind.FUTURE_PLANNING.getCode());
			preparedStatement.setString(index++, groupId);
			index = Utility.bindValues(index, preparedStatement, columns, true);
			
			if (endDate != null) {
				preparedStatement.setTimestamp(index++, endDate);
			}
			
			ResultSet rs = preparedStatement.executeQuery();
			
			try {			
				while (rs.next()) {
					String employeeId = rs.getString(1);
					String questionId = rs.getString(2);
					// Here column 4 is used as read, with no bundle lookup, so an SQL NULL becomes
					// a null text.
					ValueEntry value = new ValueEntry(
						rs.getString(3),
						rs.getString(4)
					);
					
					if (values.containsKey(employeeId) && values.get(employeeId).containsKey(questionId)) {
						values.get(employeeId).get(questionId).add(value);
					}
					else if (values.containsKey(employeeId)) {
						List<ValueEntry> valueList = new ArrayList<ValueEntry>();
						valueList.add(value);
						
						values.get(employeeId).put(questionId, valueList);
					}
					else {
						List<ValueEntry> valueList = new ArrayList<ValueEntry>();
						valueList.add(value);
						
						Map<String, List<ValueEntry>> questionValues = new HashMap<String, List<ValueEntry>>();
						questionValues.put(questionId, valueList);
						values.put(employeeId, questionValues);
					}
				}
			}
			finally {
				rs.close();
			}
		}
		finally {
			preparedStatement.close();
		}
		
		return values;
	}
	
	/**
	 * For each ReportRow whose id has values, writes one output row per inner key of that user's
	 * map. Users without values are skipped, and when the whole map is null or empty nothing at
	 * all is written.
	 */
	private final void writeRows(ReportContext context, List<ReportRow> rows, 
		Map<String, Map<String, List<ValueEntry>>> values) throws SQLException {
		
		if (values == null || values.isEmpty()) {
			return;
		}
		NameFormat nf = context.getNameFormat();
		
		Locale locale = context.getLocale();
		
		for (ReportRow row : rows) {
			
			// The formatted name is computed once per user and reused for each of that user's
			// rows.
			String username = nf.formatName(new PersonName(row.firstName, row.middleName, row.lastName));
			Map<String, List<ValueEntry>> columnValues = values.get(row.id);
			if (columnValues != null) {
				// The inner map is a HashMap, so the order of one user's rows is not fixed.
				for (Map.Entry<String, List<ValueEntry>> entry : columnValues.entrySet()) {
					// The row length is 17 plus the number of header-query ids; for example, three
					// ids give 20 cells.
					CellValue[] rowData = new CellValue[FIXED_COLUMN_COUNT + this.columnIndexes.size()];
					
					rowData[0] = CellFactory.create(row.userId);
					
					rowData[1] = CellFactory.create(row.employeeNumber);
					rowData[2] = CellFactory.create(row.userName);
					rowData[3] = CellFactory.create(row.password);
					rowData[4] = CellFactory.create(username);
					rowData[5] = CellFactory.create(row.manager);
					rowData[6] = CellFactory.create(row.jobTitle);
					rowData[7] = CellFactory.create(row.phoneticName);
					rowData[8] = CellFactory.create(row.organization);
					
					
					//用户属性
					rowData[9]  = userAttribute1.db2CellValue(row.userAttribute1, locale,  null);
					rowData[10] = userAttribute2.db2CellValue(row.userAttribute2, locale,  null);
					rowData[11] = userAttribute3.db2CellValue(row.userAttribute3, locale,  null);
					rowData[12] = userAttribute4.db2CellValue(row.userAttribute4, locale,  null);
					rowData[13] = userAttribute5.db2CellValue(row.userAttribute5, locale,  null);
					rowData[14] = userAttribute6.db2CellValue(row.userAttribute6, locale,  null);
					rowData[15] = userAttribute7.db2CellValue(row.userAttribute7, locale,  null);
					rowData[16] = userAttribute8.db2CellValue(row.userAttribute8, locale,  null);
					
					// Each entry's columnId picks its slot as its position plus 16; for example,
					// position 2 maps to slot 18. Entries with the same columnId overwrite one
					// another, so the last one wins.
					for (ValueEntry value : entry.getValue()) {
						rowData[ATTR_COLUMN_OFFSET + this.columnIndexes.get(value.columnId).intValue()] = CellFactory.create(value.text);
					}
					// Slots 0 to 16 are always set above, so only the dynamic slots need the EMPTY
					// fill.
					for (int n = FIXED_COLUMN_COUNT; n < rowData.length; n++) {
						if (rowData[n] == null) {
							rowData[n] = CellFactory.EMPTY;
						}
					}
					
					formatter.writeRow(rowData);
				}
			}
		}
	}
	
	/**
	 * Static and shared by all instances; the static initializer sets it to null and generate may
	 * replace it.
	 */
	private static ViewContext[] guard;
	
	/**
	 * Holds the 66 encoded entries built by the static initializer, and decodeString indexes into
	 * it.
	 */
	private static final String[] stringTable;
	
	/**
	 * Has the same size as stringTable and holds each slot's decoded text once it has first been
	 * requested.
	 */
	private static final String[] decodedCache;	
	
	/**
	 * Replaces the shared guard array for every instance.
	 */
	public static void setGuard(ViewContext[] guard) {
		UserAttrReport.guard = guard;
	}
	
	public static ViewContext[] getGuard() {
		return UserAttrReport.guard;
	}
	
	static {
		// Fills one 66-slot array from two packed sources. Each segment is read and decoded, and
		// the length of the next segment is taken from the char right after it. The first source
		// starts with length 52 and key 107, the second with length 50 and key 58, and count runs
		// across both sources.
		String[] strings = new String[66];
		int count = 0;
		
		// The guard is reset before the table is built.
		setGuard(null);
		
		String s = "";
		int len = "".length();
		char segmentLength = 52;
		int key = 107;
		// Starting pos at -1 makes the first pos++ land on 0. Later, pos++ skips the length char
		// that was just read.
		int pos = -1;
		
		// two packed tables, each a run of length-prefixed segments
		while (true) {
			pos++;
			char[] chars = s.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			
			do {
				int mask;
				
				// The mask repeats every seven positions: 131, 239, 196, 169, 26, 227, 186. For
				// example, index 9 gives 9 % 7 = 2, so the mask is 196.
				switch (index % 7) {
				case 0:
					mask = 131;
					break;
				case 1:
					mask = 239;
					break;
				case 2:
					mask = 196;
					break;
				case 3:
					mask = 169;
					break;
				case 4:
					mask = 26;
					break;
				case 5:
					mask = 227;
					break;
				default:
					mask = 186;
					break;
				}
				
				// Each char is XORed with key XOR mask, so both the key and the position within
				// the segment change the result.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			
			strings[count++] = new String(chars).intern();
			
			// When chars remain, the char at the new pos is this segment's length and the segment
			// begins one char later.
			if ((pos += segmentLength) < len) {
				segmentLength = s.charAt(pos);
				continue;
			}
			
			// A key still at 107 means only the first source is finished, so the loop resets and
			// reads the second source. After that pass the key is 58 and the loop ends.
			if (key == 107) {
				s = "";
				len = "".length();
				segmentLength = 50;
				pos = -1;
				key = 58;
				continue;
			}
			
			break;
		}
		
		stringTable = strings;
		// The cache starts with every slot null and is filled lazily by decodeString.
		decodedCache = new String[66];
	}
	
	/**
	 * The slot is i XOR 10400, kept to 16 bits; for example, 10400 gives slot 0. The result must
	 * be below 66 or the array access throws.
	 */
	private static String decodeString(int i, int j) {
		i ^= 10400;
		i &= 65535;
		
		if (decodedCache[i] == null) {
			char[] chars = stringTable[i].toCharArray();
			int k;
			
			// The low byte of the entry's first char selects a base from this 256-case table, and
			// the default covers 255.
			switch (chars[0] & 255) {
			case 0:
				k = 70;
				break;
			case 1:
				k = 253;
				break;
			case 2:
				k = 129;
				break;
			case 3:
				k = 75;
				break;
			case 4:
				k = 111;
				break;
			case 5:
				k = 179;
				break;
			case 6:
				k = 30;
				break;
			case 7:
				k = 119;
				break;
			case 8:
				k = 76;
				break;
			case 9:
				k = 90;
				break;
			case 10:
				k = 110;
				break;
			case 11:
				k = 154;
				break;
			case 12:
				k = 220;
				break;
			case 13:
				k = 251;
				break;
			case 14:
				k = 216;
				break;
			case 15:
				k = 236;
				break;
			case 16:
				k = 118;
				break;
			case 17:
				k = 71;
				break;
			case 18:
				k = 33;
				break;
			case 19:
				k = 39;
				break;
			case 20:
				k = 19;
				break;
			case 21:
				k = 197;
				break;
			case 22:
				k = 41;
				break;
			case 23:
				k = 97;
				break;
			case 24:
				k = 107;
				break;
			case 25:
				k = 123;
				break;
			case 26:
				k = 210;
				break;
			case 27:
				k = 84;
				break;
			case 28:
				k = 15;
				break;
			case 29:
				k = 94;
				break;
			case 30:
				k = 185;
				break;
			case 31:
				k = 213;
				break;
			case 32:
				k = 4;
				break;
			case 33:
				k = 88;
				break;
			case 34:
				k = 103;
				break;
			case 35:
				k = 87;
				break;
			case 36:
				k = 6;
				break;
			case 37:
				k = 147;
				break;
			case 38:
				k = 156;
				break;
			case 39:
				k = 47;
				break;
			case 40:
				k = 225;
				break;
			case 41:
				k = 219;
				break;
			case 42:
				k = 175;
				break;
			case 43:
				k = 180;
				break;
			case 44:
				k = 127;
				break;
			case 45:
				k = 228;
				break;
			case 46:
				k = 234;
				break;
			case 47:
				k = 178;
				break;
			case 48:
				k = 105;
				break;
			case 49:
				k = 182;
				break;
			case 50:
				k = 2;
				break;
			case 51:
				k = 61;
				break;
			case 52:
				k = 112;
				break;
			case 53:
				k = 109;
				break;
			case 54:
				k = 59;
				break;
			case 55:
				k = 211;
				break;
			case 56:
				k = 215;
				break;
			case 57:
				k = 91;
				break;
			case 58:
				k = 208;
				break;
			case 59:
				k = 122;
				break;
			case 60:
				k = 68;
				break;
			case 61:
				k = 172;
				break;
			case 62:
				k = 13;
				break;
			case 63:
				k = 115;
				break;
			case 64:
				k = 69;
				break;
			case 65:
				k = 149;
				break;
			case 66:
				k = 143;
				break;
			case 67:
				k = 151;
				break;
			case 68:
				k = 55;
				break;
			case 69:
				k = 165;
				break;
			case 70:
				k = 218;
				break;
			case 71:
				k = 10;
				break;
			case 72:
				k = 46;
				break;
			case 73:
				k = 29;
				break;
			case 74:
				k = 252;
				break;
			case 75:
				k = 150;
				break;
			case 76:
				k = 86;
				break;
			case 77:
				k = 235;
				break;
			case 78:
				k = 161;
				break;
			case 79:
				k = 186;
				break;
			case 80:
				k = 24;
				break;
			case 81:
				k = 22;
				break;
			case 82:
				k = 202;
				break;
			case 83:
				k = 0;
				break;
			case 84:
				k = 5;
				break;
			case 85:
				k = 245;
				break;
			case 86:
				k = 233;
				break;
			case 87:
				k = 137;
				break;
			case 88:
				k = 53;
				break;
			case 89:
				k = 134;
				break;
			case 90:
				k = 152;
				break;
			case 91:
				k = 116;
				break;
			case 92:
				k = 164;
				break;
			case 93:
				k = 98;
				break;
			case 94:
				k = 153;
				break;
			case 95:
				k = 121;
				break;
			case 96:
				k = 37;
				break;
			case 97:
				k = 117;
				break;
			case 98:
				k = 27;
				break;
			case 99:
				k = 194;
				break;
			case 100:
				k = 222;
				break;
			case 101:
				k = 248;
				break;
			case 102:
				k = 18;
				break;
			case 103:
				k = 95;
				break;
			case 104:
				k = 114;
				break;
			case 105:
				k = 79;
				break;
			case 106:
				k = 158;
				break;
			case 107:
				k = 81;
				break;
			case 108:
				k = 80;
				break;
			case 109:
				k = 189;
				break;
			case 110:
				k = 25;
				break;
			case 111:
				k = 92;
				break;
			case 112:
				k = 9;
				break;
			case 113:
				k = 176;
				break;
			case 114:
				k = 177;
				break;
			case 115:
				k = 223;
				break;
			case 116:
				k = 168;
				break;
			case 117:
				k = 23;
				break;
			case 118:
				k = 31;
				break;
			case 119:
				k = 166;
				break;
			case 120:
				k = 60;
				break;
			case 121:
				k = 3;
				break;
			case 122:
				k = 17;
				break;
			case 123:
				k = 214;
				break;
			case 124:
				k = 209;
				break;
			case 125:
				k = 200;
				break;
			case 126:
				k = 224;
				break;
			case 127:
				k = 198;
				break;
			case 128:
				k = 36;
				break;
			case 129:
				k = 56;
				break;
			case 130:
				k = 207;
				break;
			case 131:
				k = 93;
				break;
			case 132:
				k = 38;
				break;
			case 133:
				k = 155;
				break;
			case 134:
				k = 184;
				break;
			case 135:
				k = 66;
				break;
			case 136:
				k = 204;
				break;
			case 137:
				k = 241;
				break;
			case 138:
				k = 238;
				break;
			case 139:
				k = 250;
				break;
			case 140:
				k = 131;
				break;
			case 141:
				k = 141;
				break;
			case 142:
				k = 45;
				break;
			case 143:
				k = 135;
				break;
			case 144:
				k = 125;
				break;
			case 145:
				k = 21;
				break;
			case 146:
				k = 50;
				break;
			case 147:
				k = 1;
				break;
			case 148:
				k = 63;
				break;
			case 149:
				k = 65;
				break;
			case 150:
				k = 173;
				break;
			case 151:
				k = 144;
				break;
			case 152:
				k = 62;
				break;
			case 153:
				k = 8;
				break;
			case 154:
				k = 7;
				break;
			case 155:
				k = 174;
				break;
			case 156:
				k = 193;
				break;
			case 157:
				k = 226;
				break;
			case 158:
				k = 162;
				break;
			case 159:
				k = 124;
				break;
			case 160:
				k = 237;
				break;
			case 161:
				k = 11;
				break;
			case 162:
				k = 159;
				break;
			case 163:
				k = 205;
				break;
			case 164:
				k = 160;
				break;
			case 165:
				k = 78;
				break;
			case 166:
				k = 77;
				break;
			case 167:
				k = 32;
				break;
			case 168:
				k = 146;
				break;
			case 169:
				k = 240;
				break;
			case 170:
				k = 126;
				break;
			case 171:
				k = 187;
				break;
			case 172:
				k = 128;
				break;
			case 173:
				k = 138;
				break;
			case 174:
				k = 230;
				break;
			case 175:
				k = 136;
				break;
			case 176:
				k = 242;
				break;
			case 177:
				k = 169;
				break;
			case 178:
				k = 130;
				break;
			case 179:
				k = 181;
				break;
			case 180:
				k = 139;
				break;
			case 181:
				k = 188;
				break;
			case 182:
				k = 12;
				break;
			case 183:
				k = 99;
				break;
			case 184:
				k = 157;
				break;
			case 185:
				k = 247;
				break;
			case 186:
				k = 191;
				break;
			case 187:
				k = 201;
				break;
			case 188:
				k = 170;
				break;
			case 189:
				k = 192;
				break;
			case 190:
				k = 34;
				break;
			case 191:
				k = 140;
				break;
			case 192:
				k = 48;
				break;
			case 193:
				k = 163;
				break;
			case 194:
				k = 16;
				break;
			case 195:
				k = 51;
				break;
			case 196:
				k = 199;
				break;
			case 197:
				k = 28;
				break;
			case 198:
				k = 221;
				break;
			case 199:
				k = 249;
				break;
			case 200:
				k = 232;
				break;
			case 201:
				k = 206;
				break;
			case 202:
				k = 42;
				break;
			case 203:
				k = 167;
				break;
			case 204:
				k = 85;
				break;
			case 205:
				k = 104;
				break;
			case 206:
				k = 132;
				break;
			case 207:
				k = 58;
				break;
			case 208:
				k = 227;
				break;
			case 209:
				k = 40;
				break;
			case 210:
				k = 145;
				break;
			case 211:
				k = 83;
				break;
			case 212:
				k = 43;
				break;
			case 213:
				k = 255;
				break;
			case 214:
				k = 190;
				break;
			case 215:
				k = 52;
				break;
			case 216:
				k = 239;
				break;
			case 217:
				k = 64;
				break;
			case 218:
				k = 142;
				break;
			case 219:
				k = 82;
				break;
			case 220:
				k = 26;
				break;
			case 221:
				k = 254;
				break;
			case 222:
				k = 54;
				break;
			case 223:
				k = 35;
				break;
			case 224:
				k = 14;
				break;
			case 225:
				k = 196;
				break;
			case 226:
				k = 113;
				break;
			case 227:
				k = 108;
				break;
			case 228:
				k = 246;
				break;
			case 229:
				k = 96;
				break;
			case 230:
				k = 148;
				break;
			case 231:
				k = 243;
				break;
			case 232:
				k = 74;
				break;
			case 233:
				k = 133;
				break;
			case 234:
				k = 101;
				break;
			case 235:
				k = 171;
				break;
			case 236:
				k = 203;
				break;
			case 237:
				k = 89;
				break;
			case 238:
				k = 57;
				break;
			case 239:
				k = 73;
				break;
			case 240:
				k = 217;
				break;
			case 241:
				k = 100;
				break;
			case 242:
				k = 67;
				break;
			case 243:
				k = 195;
				break;
			case 244:
				k = 44;
				break;
			case 245:
				k = 106;
				break;
			case 246:
				k = 49;
				break;
			case 247:
				k = 229;
				break;
			case 248:
				k = 102;
				break;
			case 249:
				k = 20;
				break;
			case 250:
				k = 72;
				break;
			case 251:
				k = 183;
				break;
			case 252:
				k = 120;
				break;
			case 253:
				k = 231;
				break;
			case 254:
				k = 212;
				break;
			default:
				k = 244;
				break;
			}
			
			int base = k;
			// The even-position key is the low byte of j minus the base, wrapped into 0 to 255;
			// for example, low byte 10 with base 20 gives -10, which becomes 246.
			int evenKey = ((j & 255) - base);
			
			if (evenKey < 0) {
				evenKey += 256;
			}
			
			// The odd-position key comes the same way from the high byte of j's low 16 bits.
			int oddKey = (((j & 65535) >>> 8) - base);
			
			if (oddKey < 0) {
				oddKey += 256;
			}
			
			// Even and odd positions each keep their own key. After each char, its key is rotated
			// right by 3 within 8 bits and XORed with the decoded char, so every output char
			// depends on all earlier chars of the same parity. For example, key 1 rotates to 32.
			for (int pos = 0; pos < chars.length; pos++) {
				int parity = pos % 2;
				
				if (parity == 0) {
					chars[pos] = (char) (chars[pos] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]);
					evenKey &= 255;
				}
				else {
					chars[pos] = (char) (chars[pos] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]);
					oddKey &= 255;
				}
			}
			
			// Once a slot is cached, later calls return it whatever j they pass, so j only matters
			// on the first call for each slot.
			decodedCache[i] = new String(chars).intern();
		}
		
		return decodedCache[i];
	}
}
