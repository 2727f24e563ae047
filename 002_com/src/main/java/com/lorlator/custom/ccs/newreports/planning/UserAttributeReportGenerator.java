package com.lorlator.custom.ccs.newreports.planning;

import com.lorlator.db.ResultSetReader;
import com.lorlator.appl.permission.constants.PermissionConstants;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ParamParser;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class UserAttributeReportGenerator implements ReportGenerator {
	private final OutputFormatter of;
	private final UserAttr userAttribute1 = new UserAttr(1, PermissionConstants.USER_ATTRIBUTE_1);
	private final UserAttr userAttribute2 = new UserAttr(2, PermissionConstants.USER_ATTRIBUTE_2);
	private final UserAttr userAttribute3 = new UserAttr(3, PermissionConstants.USER_ATTRIBUTE_3);
	private final UserAttr userAttribute4 = new UserAttr(4, PermissionConstants.USER_ATTRIBUTE_4);
	private final UserAttr userAttribute5 = new UserAttr(5, PermissionConstants.USER_ATTRIBUTE_5);
	private final UserAttr userAttribute6 = new UserAttr(6, PermissionConstants.USER_ATTRIBUTE_6);
	private final UserAttr userAttribute7 = new UserAttr(7, PermissionConstants.USER_ATTRIBUTE_7);
	private final UserAttr userAttribute8 = new UserAttr(8, PermissionConstants.USER_ATTRIBUTE_8);
	private Timestamp fromDate = null;
	private String filterValue = "";
	private Set<String> selectedValues = null;
	private Set<String> selectedFilters = null;

	public UserAttributeReportGenerator(OutputFormatter of) {
		this.of = of;
	}

	@Override
	public void generate(ReportContext reportContext) throws SQLException, ReportWizardException {
		ResourceBundle bundle = reportContext.getResourceBundle();
		ViewContext[] vc = PlanningReportGenerator.getContext();
		Connection conn = reportContext.getConnection();
		HttpServletRequest request = reportContext.getRequest();
		List<String> returnedValuesTitle = new ArrayList<>();

		returnedValuesTitle.add(bundle.getString(_decodeString(-19615, -19186)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19658, 562)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19703, 22512)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19606, 4214)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19619, 2445)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19707, 22979)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19677, 15755)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19614, -27614)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19685, -29394)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19684, 29236)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19676, 27793)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19687, -922)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19588, 1721)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19600, -20750)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19609, -22189)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19665, -14726)));
		returnedValuesTitle.add(bundle.getString(_decodeString(-19610, -26368)));
		filterValue = Utility.readTrimmedParam(ReportOptionsKey.FILTER_VALUE.toString(), request);
		selectedValues = new HashSet<String>(ParamParser.split(Utility.readTrimmedParam(ReportOptionsKey.SELECTED_VALUES.toString(), request), ""));
		selectedFilters = ReportOptionsKey.SELECTED_FILTERS.getValues(reportContext);
		fromDate = EKPDate.getTimestamp(ReportOptionsKey.FROM_DATE.toString(), request, reportContext.getCalendarFactory());
		if(reportContext.getContextManager().getSettings().getUserAttribute1Setting().isEnabled()){
			userAttribute1.setupDisplayValue(reportContext.getContextManager(), conn);
		}
		if(reportContext.getContextManager().getSettings().getUserAttribute2Setting().isEnabled()){
			userAttribute2.setupDisplayValue(reportContext.getContextManager(), conn);
		}
		if(reportContext.getContextManager().getSettings().getUserAttribute3Setting().isEnabled()){
			userAttribute3.setupDisplayValue(reportContext.getContextManager(), conn);
		}
		if(reportContext.getContextManager().getSettings().getUserAttribute4Setting().isEnabled()){
			userAttribute4.setupDisplayValue(reportContext.getContextManager(), conn);
		}
		if(reportContext.getContextManager().getSettings().getUserAttribute5Setting().isEnabled()){
			userAttribute5.setupDisplayValue(reportContext.getContextManager(), conn);
		}
		if(reportContext.getContextManager().getSettings().getUserAttribute6Setting().isEnabled()){
			userAttribute6.setupDisplayValue(reportContext.getContextManager(), conn);
		}
		if(reportContext.getContextManager().getSettings().getUserAttribute7Setting().isEnabled()){
			userAttribute7.setupDisplayValue(reportContext.getContextManager(), conn);
		}
		if(reportContext.getContextManager().getSettings().getUserAttribute8Setting().isEnabled()){
			userAttribute8.setupDisplayValue(reportContext.getContextManager(), conn);
		}

		// get unique users for sites and users
		String userSQL = buildFilteredQuery();
		List<String[]> uniqueUsers = new ArrayList<String[]>();
		PreparedStatement ps = conn.prepareStatement(userSQL);

		try{
			int i = 1;
			try {
				ps.setString(i++, filterValue);

				if (selectedFilters != null && !selectedFilters.isEmpty()) {
					i = Utility.bindSetParameters(i, ps, selectedFilters);
				}
				if (fromDate != null){
					ps.setTimestamp(i++, fromDate);
				}
			} catch (SQLException e) {
				throw wrapException(e);
			}
			collectRecords(ps, reportContext, uniqueUsers);
		}
		finally{
			ps.close();
		}
		// load all the data that matches the filters
		Map<String, ArrayList<String[]>> filteredRecords = new HashMap<String, ArrayList<String[]>>();
		ps = conn.prepareStatement(buildSelectedQuery());
		try {
			int i = 1;
			ps.setString(i++, filterValue);
			i = Utility.bindSetParametersTrimmed(i, ps, selectedValues, true);
			try {
				if (fromDate != null){
					ps.setTimestamp(i++, fromDate);
				}
			} catch (SQLException e) {
				throw wrapException(e);
			}
			loadGroupedRecords(ps, filteredRecords);
		} finally {
			ps.close();
		}
		ps = conn.prepareStatement(buildMainQuery());
		try {
			int i = 1;
			ps.setString(i++, filterValue);
			i = Utility.bindSetParametersTrimmed(i, ps, selectedValues, true);
			writeDetailRows(ps, reportContext, bundle, returnedValuesTitle, uniqueUsers, filteredRecords);
		}finally {
			ps.close();
			of.close();
		}
		if (vc != null) {
			ViewContext.setContext(new String[3]);
		}
	}

	private final void writeDetailRows(PreparedStatement ps, ReportContext context, ResourceBundle bundle, List<String> titles, List<String[]> uniqueUsers, Map<String, ArrayList<String[]>> filteredRecords) throws SQLException {
		ViewContext[] vc = PlanningReportGenerator.getContext();

		boolean showTitle = true;
		String siteIDKey = "";
		String shiftStartKey = "";
		String extIDKey = "";
		String shiftIDKey = "";
		int skipColumns = 0;
		int nColumnsUtility = 0;
		String[] strRow = new String[0];
		ResultSet rs = ps.executeQuery();
		try {
			while (rs.next()) {
				//get key info from sql result set
				siteIDKey = ResultSetReader.getString(rs, _decodeString(-19680, 29484));
				shiftStartKey = ResultSetReader.getString(rs, _decodeString(-19682, -1610));
				extIDKey = ResultSetReader.getString(rs, _decodeString(-19690, -32300));
				shiftIDKey = ResultSetReader.getString(rs, _decodeString(-19613, -21375));

				// column names
				try {
					titles.add(bundle.getString(ResultSetReader.getString(rs, _decodeString(-19625, -28977))));
					if (shiftIDKey.equalsIgnoreCase("")) {
						titles.add(bundle.getString(ResultSetReader.getString(rs, _decodeString(-19607, 31052))));
					}
				} catch (SQLException e) {
					throw wrapException(e);
				}

				try {
					if (shiftStartKey.equalsIgnoreCase("")) {
						titles.add(bundle.getString(ResultSetReader.getString(rs, _decodeString(-19672, -29850))));
					}
				} catch (SQLException e) {
					throw wrapException(e);
				}

				try {
					if (extIDKey.equalsIgnoreCase("")) {
						titles.add(bundle.getString(ResultSetReader.getString(rs, _decodeString(-19592, 3671))));
					}
				} catch (SQLException e) {
					throw wrapException(e);
				}

				strRow = titles.toArray(new String[titles.size()]);

				// the first section writes the report title, later ones close the previous section
				if (showTitle) {
					of.writeTitle(bundle.getString(_decodeString(-19598, 4431)), bundle.getString(_decodeString(-19587, -20607)), new String[0]);
					if (context.getUser() != null) {
						of.writeText(context.getMessage(_decodeString(-19626, 23464)));
					}
				} else {
					of.endTable();
					of.endSection();
				}

				of.writeText(ResultSetReader.getString(rs, _decodeString(-19657, 7931)) + _decodeString(-19652, 11226) + ResultSetReader.getString(rs, _decodeString(-19595, 11213)));
				of.writeHeaders(strRow);

				// remove the optional column names again
				titles.remove(bundle.getString(ResultSetReader.getString(rs, _decodeString(-19625, -28977))));
				titles.remove(bundle.getString(ResultSetReader.getString(rs, _decodeString(-19672, -29850))));
				titles.remove(bundle.getString(ResultSetReader.getString(rs, _decodeString(-19592, 3671))));
				titles.remove(bundle.getString(ResultSetReader.getString(rs, _decodeString(-19607, 31052))));

				showTitle = false;
				nColumnsUtility = strRow.length;

				for (String[] user : uniqueUsers) {
					// get from the map the correct content
					List<String[]> records;
					records = filteredRecords.get(user[0] + siteIDKey);

					if (records == null) {
						// no data: user columns followed by empty cells
						CellValue[] cells = new CellValue[nColumnsUtility];
						int col = fillUserColumns(context, bundle, skipColumns, user, cells);
						cells[col++] = CellFactory.text("");
						if (shiftIDKey.equalsIgnoreCase("")) {
							cells[col++] = CellFactory.text("");
						}
						if (shiftStartKey.equalsIgnoreCase("")) {
							cells[col++] = CellFactory.text("");
						}
						if (extIDKey.equalsIgnoreCase("")) {
							cells[col++] = CellFactory.text("");
						}

						of.writeRow(cells);
						skipColumns = 0;
					} else {
						// one row for each record of the user
						for (String[] rec : records) {
							CellValue[] cells = new CellValue[nColumnsUtility];
							int col = fillUserColumns(context, bundle, skipColumns, user, cells);

							cells[col++] = CellFactory.text(rec[0]);

							//process date
							if (shiftIDKey.equalsIgnoreCase("")) {
								// no time
								if (rec[1].equals("")) {
									cells[col++] = CellFactory.text("");
								} else {
									Date dt = new Date(Long.valueOf(rec[1]));
									cells[col++] = CellFactory.date(dt);
								}
							}

							if (shiftStartKey.equalsIgnoreCase("")) {
								cells[col++] = CellFactory.text(rec[2]);
							}
							if (extIDKey.equalsIgnoreCase("")) {
								cells[col++] = CellFactory.text(rec[3]);
							}

							of.writeRow(cells);
							skipColumns = 0;
						}
					}
				}
			}
			if (showTitle) {
				// no result rows at all
				strRow = titles.toArray(new String[titles.size()]);
				of.writeTitle(bundle.getString(_decodeString(-19598, 4431)), bundle.getString(_decodeString(-19587, -20607)), strRow);
				if (context.getUser() != null) {
					of.writeText(context.getMessage(_decodeString(-19626, 23464)));
				}
				of.writeNoRecords();
				return;
			}

			of.endTable();
			of.endSection();
		} finally {
			rs.close();
		}
	}

	// writes the user columns of a row and returns the next free column index
	private int fillUserColumns(ReportContext context, ResourceBundle bundle, int col, String[] user, CellValue[] cells) {
		cells[col++] = CellFactory.text(user[1]);
		cells[col++] = CellFactory.text(user[2]);
		cells[col++] = CellFactory.text(user[3]);
		cells[col++] = CellFactory.text(user[4]);
		cells[col++] = CellFactory.text(user[5]);
		cells[col++] = CellFactory.text(user[6]);
		cells[col++] = CellFactory.text(user[7]);
		cells[col++] = CellFactory.text(user[8]);
		cells[col++] = CellFactory.text(user[9]);
		cells[col++] = userAttribute1.db2CellValue(user[10], bundle.getLocale(), context.getTimeZone());
		cells[col++] = userAttribute2.db2CellValue(user[11], bundle.getLocale(), context.getTimeZone());
		cells[col++] = userAttribute3.db2CellValue(user[12], bundle.getLocale(), context.getTimeZone());
		cells[col++] = userAttribute4.db2CellValue(user[13], bundle.getLocale(), context.getTimeZone());
		cells[col++] = userAttribute5.db2CellValue(user[14], bundle.getLocale(), context.getTimeZone());
		cells[col++] = userAttribute6.db2CellValue(user[15], bundle.getLocale(), context.getTimeZone());
		cells[col++] = userAttribute7.db2CellValue(user[16], bundle.getLocale(), context.getTimeZone());
		cells[col++] = userAttribute8.db2CellValue(user[17], bundle.getLocale(), context.getTimeZone());
		return col;
	}

	private final void collectRecords(PreparedStatement ps, ReportContext context, List<String[]> userInfo) throws SQLException {
		ViewContext[] vc = PlanningReportGenerator.getContext();
		String[] tempValues = null;
		NameFormat nf = context.getNameFormat();
		ResultSet rs = ps.executeQuery();
		try {
			while (rs.next()) {
				tempValues = new String[18];
				tempValues[0] = ResultSetReader.getString(rs, _decodeString(-19675, -11389));
				tempValues[1] = ResultSetReader.getString(rs, _decodeString(-19623, 15271));
				tempValues[2] = ResultSetReader.getString(rs, _decodeString(-19705, -10524));
				tempValues[3] = ResultSetReader.getString(rs, _decodeString(-19599, 26534));
				tempValues[4] = nf.formatName(ResultSetReader.getString(rs, _decodeString(-19601, 8111)), ResultSetReader.getString(rs, _decodeString(-19701, -29438)));
				tempValues[5] = ResultSetReader.getString(rs, _decodeString(-19688, -8910));
				tempValues[6] = ResultSetReader.getString(rs, _decodeString(-19590, 27840));
				tempValues[7] = ResultSetReader.getString(rs, _decodeString(-19618, 23418));
				tempValues[8] = ResultSetReader.getString(rs, _decodeString(-19604, 16001));
				tempValues[9] = ResultSetReader.getString(rs, _decodeString(-19650, -28808));
				tempValues[10] = ResultSetReader.getString(rs, _decodeString(-19708, -3968));
				tempValues[11] = ResultSetReader.getString(rs, _decodeString(-19653, -1062));
				tempValues[12] = ResultSetReader.getString(rs, _decodeString(-19661, 8118));
				tempValues[13] = ResultSetReader.getString(rs, _decodeString(-19629, 5581));
				tempValues[14] = ResultSetReader.getString(rs, _decodeString(-19693, -1769));
				tempValues[15] = ResultSetReader.getString(rs, _decodeString(-19679, 6237));
				tempValues[16] = ResultSetReader.getString(rs, _decodeString(-19706, -1129));
				tempValues[17] = ResultSetReader.getString(rs, _decodeString(-19671, 26681));
				userInfo.add(tempValues);
			}
		} finally {
			rs.close();
		}
	}

	private final void loadGroupedRecords(PreparedStatement ps, Map<String, ArrayList<String[]>> filteredRecords) throws SQLException {
		ViewContext[] vc = PlanningReportGenerator.getContext();
		String[] record;
		String keyRec = "";

		ResultSet rs = ps.executeQuery();
		try {
			while (rs.next()) {
				//get the site id from the record
				keyRec = ResultSetReader.getString(rs, _decodeString(-19622, -10559)) + ResultSetReader.getString(rs, _decodeString(-19680, 29484));
				record = new String[4];
				record[0] = ResultSetReader.getString(rs, _decodeString(-19663, -25099));
				try {
					if (ResultSetReader.getTimestamp(rs, 3) == null)
						record[1] = "";
					else {
						record[1] = ResultSetReader.getTimestamp(rs, 3).getTime() + "";
					}
				} catch (SQLException e) {
					throw wrapException(e);
				}
				record[2] = ResultSetReader.getString(rs, _decodeString(-19596, 4709));
				record[3] = ResultSetReader.getString(rs, _decodeString(-19624, -19929));

				if (filteredRecords.get(keyRec) == null) {
					List<String[]> sites = new ArrayList<String[]>();
					sites.add(record);

					filteredRecords.put(keyRec, (ArrayList<String[]>) sites);
				} else {
					filteredRecords.get(keyRec).add(record);
				}
			}
		} finally {
			rs.close();
		}
	}

	private final String buildMainQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append(_decodeString(-19668, -18535));
		sb.append(_decodeString(-19689, -23336));
		sb.append(_decodeString(-19655, -25192));
		sb.append(_decodeString(-19605, -20173));
		sb.append(_decodeString(-19631, -15453));
		sb.append(_decodeString(-19702, 11935));
		sb.append(_decodeString(-19673, -21165));
		sb.append(_decodeString(-19686, 22960));
		sb.append(_decodeString(-19608, -17944));
		sb.append(_decodeString(-19709, -14053));
		sb.append(_decodeString(-19711, 2466));
		sb.append(_decodeString(-19603, -30621));
		sb.append(_decodeString(-19696, 843));
		sb.append(_decodeString(-19670, -16775));
		sb.append(_decodeString(-19617, 6758));
		sb.append(_decodeString(-19695, -14412));
		Utility.appendInClause(sb, _decodeString(-19654, -10576), selectedValues);
		sb.append(_decodeString(-19698, 28844));
		return sb.toString();
	}

	private final String buildFilteredQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append(_decodeString(-19691, 21343));
		sb.append(_decodeString(-19589, 797));
		sb.append(_decodeString(-19704, -4355));
		sb.append(_decodeString(-19656, 6964));
		sb.append(_decodeString(-19621, -15048));
		sb.append(_decodeString(-19678, 13784));
		sb.append(_decodeString(-19681, -7166));
		sb.append(_decodeString(-19664, -13140));
		sb.append(_decodeString(-19597, -12455));
		sb.append(_decodeString(-19669, 28450));
		sb.append(_decodeString(-19710, 10311));
		sb.append(_decodeString(-19632, -16219));
		sb.append(_decodeString(-19593, 17189));
		sb.append(_decodeString(-19674, -26706));
		sb.append(_decodeString(-19699, -28282));
		sb.append(_decodeString(-19694, -6404));
		sb.append(_decodeString(-19662, -17094));
		sb.append(_decodeString(-19651, -17430));
		sb.append(_decodeString(-19667, 17922));
		sb.append(_decodeString(-19700, 22763));
		sb.append(_decodeString(-19659, -9661));
		sb.append(_decodeString(-19585, -823));
		sb.append(_decodeString(-19692, -29347));

		if (selectedFilters != null && !selectedFilters.isEmpty()) {
			sb.append(_decodeString(-19591, 31239));
		}
		sb.append(_decodeString(-19666, 10295));

		if (selectedFilters != null && !selectedFilters.isEmpty()) {
			Utility.appendInClause(sb, _decodeString(-19630, 25514), selectedFilters);
		}
		if (fromDate != null){
			sb.append(_decodeString(-19611, -26190));
		}
		sb.append(_decodeString(-19586, -28323));
		return sb.toString();
	}

	private final String buildSelectedQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append(_decodeString(-19616, -15664));
		sb.append(_decodeString(-19602, 17580));
		sb.append(_decodeString(-19649, -10669));
		sb.append(_decodeString(-19620, -28879));
		sb.append(_decodeString(-19594, -20935));
		sb.append(_decodeString(-19683, -8166));
		sb.append(_decodeString(-19697, -31656));
		sb.append(_decodeString(-19712, 20713));
		sb.append(_decodeString(-19612, 8131));
		sb.append(_decodeString(-19666, 10295));
		Utility.appendInClause(sb, _decodeString(-19654, -10576), selectedValues);

		if (fromDate != null){
			sb.append(_decodeString(-19611, -26190));
		}
		sb.append(_decodeString(-19660, 15927));
		return sb.toString();
	}

	private static SQLException wrapException(SQLException cause) {
		return cause;
	}

	private static final String EMPTY = "";
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	static {
		String[] strings = new String[110];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char segmentLength = '\t';
		int position = -1;
		int key = 222;
		boolean lastBlob = false;
		while (true) {
			position++;
			char[] chars = blob.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 130;
						break;
					case 1:
						mask = 10;
						break;
					case 2:
						mask = 251;
						break;
					case 3:
						mask = 125;
						break;
					case 4:
						mask = 96;
						break;
					case 5:
						mask = 180;
						break;
					default:
						mask = 169;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += segmentLength) < blobLength) {
				segmentLength = blob.charAt(position);
				continue;
			}
			if (lastBlob) {
				break;
			}
			// continue with the second encoded block
			blob = "";
			blobLength = "".length();
			segmentLength = '\u000f';
			position = -1;
			key = 250;
			lastBlob = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[110];
	}

	private static String _decodeString(int id, int key) {
		int index = (id ^ 0xffffb33b) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int seed;
			switch (chars[0] & 0xff) {
				case 0: seed = 183; break;
				case 1: seed = 32; break;
				case 2: seed = 226; break;
				case 3: seed = 234; break;
				case 4: seed = 178; break;
				case 5: seed = 100; break;
				case 6: seed = 132; break;
				case 7: seed = 96; break;
				case 8: seed = 189; break;
				case 9: seed = 170; break;
				case 10: seed = 121; break;
				case 11: seed = 87; break;
				case 12: seed = 45; break;
				case 13: seed = 144; break;
				case 14: seed = 123; break;
				case 15: seed = 111; break;
				case 16: seed = 210; break;
				case 17: seed = 193; break;
				case 18: seed = 25; break;
				case 19: seed = 62; break;
				case 20: seed = 9; break;
				case 21: seed = 165; break;
				case 22: seed = 103; break;
				case 23: seed = 120; break;
				case 24: seed = 97; break;
				case 25: seed = 203; break;
				case 26: seed = 94; break;
				case 27: seed = 175; break;
				case 28: seed = 6; break;
				case 29: seed = 190; break;
				case 30: seed = 12; break;
				case 31: seed = 69; break;
				case 32: seed = 138; break;
				case 33: seed = 60; break;
				case 34: seed = 131; break;
				case 35: seed = 19; break;
				case 36: seed = 252; break;
				case 37: seed = 43; break;
				case 38: seed = 133; break;
				case 39: seed = 92; break;
				case 40: seed = 71; break;
				case 41: seed = 221; break;
				case 42: seed = 39; break;
				case 43: seed = 44; break;
				case 44: seed = 127; break;
				case 45: seed = 217; break;
				case 46: seed = 13; break;
				case 47: seed = 239; break;
				case 48: seed = 186; break;
				case 49: seed = 156; break;
				case 50: seed = 26; break;
				case 51: seed = 67; break;
				case 52: seed = 107; break;
				case 53: seed = 114; break;
				case 54: seed = 30; break;
				case 55: seed = 33; break;
				case 56: seed = 215; break;
				case 57: seed = 46; break;
				case 58: seed = 229; break;
				case 59: seed = 211; break;
				case 60: seed = 152; break;
				case 61: seed = 76; break;
				case 62: seed = 163; break;
				case 63: seed = 68; break;
				case 64: seed = 169; break;
				case 65: seed = 41; break;
				case 66: seed = 224; break;
				case 67: seed = 204; break;
				case 68: seed = 104; break;
				case 69: seed = 235; break;
				case 70: seed = 59; break;
				case 71: seed = 161; break;
				case 72: seed = 192; break;
				case 73: seed = 80; break;
				case 74: seed = 49; break;
				case 75: seed = 116; break;
				case 76: seed = 65; break;
				case 77: seed = 238; break;
				case 78: seed = 236; break;
				case 79: seed = 128; break;
				case 80: seed = 58; break;
				case 81: seed = 173; break;
				case 82: seed = 125; break;
				case 83: seed = 5; break;
				case 84: seed = 64; break;
				case 85: seed = 214; break;
				case 86: seed = 212; break;
				case 87: seed = 140; break;
				case 88: seed = 35; break;
				case 89: seed = 216; break;
				case 90: seed = 81; break;
				case 91: seed = 225; break;
				case 92: seed = 219; break;
				case 93: seed = 53; break;
				case 94: seed = 171; break;
				case 95: seed = 16; break;
				case 96: seed = 199; break;
				case 97: seed = 162; break;
				case 98: seed = 220; break;
				case 99: seed = 50; break;
				case 100: seed = 136; break;
				case 101: seed = 155; break;
				case 102: seed = 115; break;
				case 103: seed = 187; break;
				case 104: seed = 251; break;
				case 105: seed = 99; break;
				case 106: seed = 141; break;
				case 107: seed = 22; break;
				case 108: seed = 242; break;
				case 109: seed = 179; break;
				case 110: seed = 137; break;
				case 111: seed = 108; break;
				case 112: seed = 126; break;
				case 113: seed = 47; break;
				case 114: seed = 70; break;
				case 115: seed = 227; break;
				case 116: seed = 134; break;
				case 117: seed = 147; break;
				case 118: seed = 160; break;
				case 119: seed = 195; break;
				case 120: seed = 79; break;
				case 121: seed = 148; break;
				case 122: seed = 237; break;
				case 123: seed = 78; break;
				case 124: seed = 84; break;
				case 125: seed = 182; break;
				case 126: seed = 205; break;
				case 127: seed = 202; break;
				case 128: seed = 248; break;
				case 129: seed = 77; break;
				case 130: seed = 157; break;
				case 131: seed = 168; break;
				case 132: seed = 112; break;
				case 133: seed = 139; break;
				case 134: seed = 250; break;
				case 135: seed = 51; break;
				case 136: seed = 122; break;
				case 137: seed = 129; break;
				case 138: seed = 255; break;
				case 139: seed = 98; break;
				case 140: seed = 200; break;
				case 141: seed = 159; break;
				case 142: seed = 83; break;
				case 143: seed = 82; break;
				case 144: seed = 241; break;
				case 145: seed = 206; break;
				case 146: seed = 158; break;
				case 147: seed = 18; break;
				case 148: seed = 233; break;
				case 149: seed = 10; break;
				case 150: seed = 31; break;
				case 151: seed = 213; break;
				case 152: seed = 223; break;
				case 153: seed = 232; break;
				case 154: seed = 24; break;
				case 155: seed = 75; break;
				case 156: seed = 106; break;
				case 157: seed = 72; break;
				case 158: seed = 74; break;
				case 159: seed = 57; break;
				case 160: seed = 29; break;
				case 161: seed = 1; break;
				case 162: seed = 185; break;
				case 163: seed = 150; break;
				case 164: seed = 36; break;
				case 165: seed = 37; break;
				case 166: seed = 118; break;
				case 167: seed = 243; break;
				case 168: seed = 91; break;
				case 169: seed = 2; break;
				case 170: seed = 95; break;
				case 171: seed = 0; break;
				case 172: seed = 89; break;
				case 173: seed = 56; break;
				case 174: seed = 88; break;
				case 175: seed = 52; break;
				case 176: seed = 198; break;
				case 177: seed = 230; break;
				case 178: seed = 184; break;
				case 179: seed = 145; break;
				case 180: seed = 130; break;
				case 181: seed = 113; break;
				case 182: seed = 86; break;
				case 183: seed = 101; break;
				case 184: seed = 61; break;
				case 185: seed = 105; break;
				case 186: seed = 208; break;
				case 187: seed = 201; break;
				case 188: seed = 222; break;
				case 189: seed = 146; break;
				case 190: seed = 153; break;
				case 191: seed = 194; break;
				case 192: seed = 14; break;
				case 193: seed = 207; break;
				case 194: seed = 176; break;
				case 195: seed = 246; break;
				case 196: seed = 166; break;
				case 197: seed = 143; break;
				case 198: seed = 17; break;
				case 199: seed = 3; break;
				case 200: seed = 174; break;
				case 201: seed = 151; break;
				case 202: seed = 38; break;
				case 203: seed = 66; break;
				case 204: seed = 228; break;
				case 205: seed = 21; break;
				case 206: seed = 90; break;
				case 207: seed = 191; break;
				case 208: seed = 7; break;
				case 209: seed = 209; break;
				case 210: seed = 117; break;
				case 211: seed = 254; break;
				case 212: seed = 109; break;
				case 213: seed = 93; break;
				case 214: seed = 197; break;
				case 215: seed = 231; break;
				case 216: seed = 172; break;
				case 217: seed = 55; break;
				case 218: seed = 253; break;
				case 219: seed = 27; break;
				case 220: seed = 164; break;
				case 221: seed = 15; break;
				case 222: seed = 40; break;
				case 223: seed = 142; break;
				case 224: seed = 249; break;
				case 225: seed = 124; break;
				case 226: seed = 181; break;
				case 227: seed = 28; break;
				case 228: seed = 23; break;
				case 229: seed = 8; break;
				case 230: seed = 167; break;
				case 231: seed = 54; break;
				case 232: seed = 188; break;
				case 233: seed = 177; break;
				case 234: seed = 63; break;
				case 235: seed = 244; break;
				case 236: seed = 4; break;
				case 237: seed = 20; break;
				case 238: seed = 73; break;
				case 239: seed = 110; break;
				case 240: seed = 102; break;
				case 241: seed = 85; break;
				case 242: seed = 42; break;
				case 243: seed = 196; break;
				case 244: seed = 245; break;
				case 245: seed = 240; break;
				case 246: seed = 180; break;
				case 247: seed = 154; break;
				case 248: seed = 218; break;
				case 249: seed = 119; break;
				case 250: seed = 48; break;
				case 251: seed = 34; break;
				case 252: seed = 11; break;
				case 253: seed = 247; break;
				case 254: seed = 149; break;
				default: seed = 135; break;
			}
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int pos = 0; pos < chars.length; pos++) {
				if (pos % 2 == 0) {
					chars[pos] = (char) (chars[pos] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[pos] = (char) (chars[pos] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
