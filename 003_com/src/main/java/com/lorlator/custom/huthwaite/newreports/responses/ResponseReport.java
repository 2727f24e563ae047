package com.lorlator.custom.huthwaite.newreports.responses;

import com.lorlator.appl.assessment.query.PairQueryDao;
import com.lorlator.appl.assessment.query.RoleQueryDao;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.layout.grid.ColumnDefinition;
import com.lorlator.appl.layout.grid.ColumnValue;
import com.lorlator.appl.layout.grid.GridLayout;
import com.lorlator.dao.appl.layout.grid.column.ColumnLabelDao;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class ResponseReport implements ReportGenerator {
	private final OutputFormatter formatter;
	private String organizationName = "";
	private String selectedOption;
	private Timestamp startDate;
	private Timestamp endDate;

	private int columnIndex;

	public ResponseReport(OutputFormatter formatter) {
		this.formatter = formatter;
	}

	@Override
	public final void generate(ReportContext context)
			throws SQLException, ReportWizardException {
		HttpServletRequest request = context.getRequest();
		Connection connection = context.getConnection();
		ResourceBundle resources = context.getResourceBundle();
		NameFormat nameFormat = context.getNameFormat();
		TimeZone timeZone = context.getUser().getTimeZone();
		
		selectedOption = Utility.getRequestValue(ReportOptionsKey.o.toString(), request);
		startDate = EKPDate.getTimestamp(ReportOptionsKey.g.toString(), request, context.getCalendarFactory());
		endDate = EKPDate.getDayEndTimestamp(ReportOptionsKey.h.toString(), request, context.getCalendarFactory());
		
		RowCursor cursor = new RowCursor(connection, resources, selectedOption);

		formatter.writeHeader(resources.getString(decodeString(-15897, -13474)),
				resources.getString(decodeString(-15899, -14752)), cursor.getHeaders());
		formatter.writeCriteria(context.getParameterSummary(decodeString(-15878, -21429)));

		Utility.ExtendedParams params = Utility.buildExtendedParams(context);

		try {
			formatter.beginRows();
			if (hasCompletedResponse(connection, selectedOption)) {
				formatter.writeMessage(resources.getString(decodeString(-15902, 6304)));
				return;
			}
		} catch (SQLException e) {
			throw unwrap(e);
		}

		Organization2 organization = Organization2.load(context.getContextManager(), context.getConnection(),
				context.getUser().getOrganizationId());

		if (organization != null) {
			organizationName = organization.getName();
		}

		PreparedStatement statement = connection.prepareStatement(buildQuery(params));
		try {
			writeRows(statement, nameFormat, cursor, timeZone);
		} finally {
			statement.close();
			formatter.finish();
		}
	}

	private void writeRows(
			final PreparedStatement statement,
			final NameFormat nameFormat,
			final RowCursor cursor,
			final TimeZone timeZone) throws SQLException {

		statement.setString(1, this.organizationName);

		int parameterIndex = 2;

		try {
			if (startDate != null) {
				statement.setTimestamp(parameterIndex++, startDate);
			}
		} catch (SQLException e) {
			throw unwrap(e);
		}

		try {
			if (endDate != null) {
				statement.setTimestamp(parameterIndex, endDate);
			}
		} catch (SQLException e) {
			throw unwrap(e);
		}

		ResultSet set = statement.executeQuery();
		try {
			if (set.next()) {
				do {
					columnIndex = 0;

					CellValue[] cells = new CellValue[cursor.getColumnCount()];

					String lastName = set.getString(2);
					String firstName = set.getString(3);
					String title = set.getString(4);
					String courseTitle = set.getString(5);
					float score = set.getFloat(6);
					Timestamp startTs = set.getTimestamp(8);
					String responseId = set.getString(10);
					String email = set.getString(11);
					Timestamp endTs = set.getTimestamp(12);
					int examType = set.getInt(13);
					String externalId = set.getString(14);
					
					cells[columnIndex++] = CellFactory.of(externalId);
					cells[columnIndex++] = CellFactory.of(email);
					cells[columnIndex++] = CellFactory.of(
							(examType == ExamType.SURVEY.id) ? decodeString(-15876, 9771) : nameFormat.formatName(new UserName(
									email,
									firstName,
									lastName)));
					cells[columnIndex++] = CellFactory.of(title);
					cells[columnIndex++] = CellFactory.of(responseId);
					cells[columnIndex++] = CellFactory.of(courseTitle);
					cells[columnIndex++] = CellFactory.of(score);
					cells[columnIndex++] = CellFactory.of(endTs, timeZone);
					cells[columnIndex++] = CellFactory.of(startTs, timeZone);
					
					fillSubRows(statement.getConnection(), cursor, responseId, cells);
					formatter.writeRow(cells);
				} while (set.next());
			}
		} finally {
			set.close();
		}
	}

	private String buildQuery(final Utility.ExtendedParams params) {

		final StringBuilder query = new StringBuilder(256);
		// the request value is put into the SQL text: its backslashes and quotes escaped
		final String escapedOption = selectedOption.replace("\\", "\\\\").replace("'", "''");

		query.append(decodeString(-15874, -9756)).append(decodeString(-15901, -23273))
				.append(decodeString(-15923, -8113)).append(decodeString(-15925, -3254));
		query.append(decodeString(-15893, -19916));
		query.append(decodeString(-15891, 5539));
		query.append(decodeString(-15889, 15763));
		query.append(decodeString(-15875, 1401));
		query.append(decodeString(-15926, -12608));
		query.append(decodeString(-15890, 31522));
		query.append(decodeString(-15888, 31108));
		query.append(decodeString(-15898, 19018)).append(escapedOption).append(decodeString(-15922, -24790));
		query.append(decodeString(-15885, -21895));
		query.append(decodeString(-15903, 3354)).append(escapedOption).append(decodeString(-15922, -24790));
		query.append(decodeString(-15884, 24289));
		query.append(decodeString(-15877, -16001));
		query.append(decodeString(-15887, 1483));

		if (startDate != null) {
			query.append(decodeString(-15883, 24426));
		}
		if (endDate != null) {
			query.append(decodeString(-15895, 24054));
		}

		Utility.appendExtendedParams(query, "", params);

		query.append(decodeString(-15900, 28999));

		return query.toString();
	}

	private void fillSubRows(
			final Connection connection,
			final RowCursor cursor,
			final String responseId,
			final CellValue[] cells) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(decodeString(-15928, 27853));
		try {
			statement.setString(1, responseId);
			ResultSet set = statement.executeQuery();
			try {
				int index = 1;
				CompositeKey key = cursor.getKey(index);
				while (set.next()) {
					if (key == null) {
						break;
					}
					index++;
					int questionId = set.getInt(1);
					int sectionId = set.getInt(2);
					String name = set.getString(3);
					int questionType = set.getInt(4);
					String answerText = set.getString(5);
					// columns that do not match the current answer are left empty
					while (key.questionId <= questionId && key.sectionId < sectionId || !name.equals(key.name)) {
						cells[columnIndex++] = CellFactory.of(decodeString(-15927, 17745));
						key = cursor.getKey(index);
						if (key == null) {
							return;
						}
						index++;
					}
					buildDataCell(
							connection,
							cells,
							responseId,
							questionId,
							sectionId,
							name,
							questionType,
							answerText);
					key = cursor.getKey(index);
				}
				while (key != null) {
					cells[columnIndex++] = CellFactory.of(decodeString(-15927, 17745));
					index++;
					key = cursor.getKey(index);
				}
			} finally {
				set.close();
			}
		} finally {
			statement.close();
		}
	}

	private void buildDataCell(
			final Connection connection,
			final CellValue[] cells,
			final String responseId,
			final int answerId,
			final int sectionId,
			final String responseTitle,
			final int questionType,
			final String answerText1) throws SQLException {

		int answerNumber = -1;
		try {
			answerNumber = Integer.parseInt(answerText1);
		} catch (Exception ex) {
			// not a number: keep -1
		}

		switch (questionType) {

		case 1:
			if (answerNumber == 0) {
				cells[columnIndex++] = CellFactory.of(decodeString(-15927, 17745));
			} else {
				cells[columnIndex++] = CellFactory.of(answerNumber);
			}
			break;

		case 2:
			if (answerNumber == 0) {
				cells[columnIndex++] = CellFactory.of(decodeString(-15927, 17745));
			} else if (answerNumber == 1) {
				cells[columnIndex++] = CellFactory.of(decodeString(-15896, 23759));
			} else {
				cells[columnIndex++] = CellFactory.of(decodeString(-15873, 19254));
			}
			break;

		case 3:
			cells[columnIndex++] = CellFactory.of(decodeString(-15924, 18155));
			break;

		case 4:
			cells[columnIndex++] = lookupValue(
					connection,
					responseId,
					answerId,
					sectionId,
					responseTitle,
					4);
			break;

		case 5:
			cells[columnIndex++] = lookupValue(
					connection,
					responseId,
					answerId,
					sectionId,
					responseTitle,
					5);
			break;

		case 6:
			if (answerNumber == 0) {
				cells[columnIndex++] = CellFactory.of(decodeString(-15927, 17745));
			} else {
				cells[columnIndex++] = CellFactory.of(answerNumber);
			}
			break;

		case 7:
			if (answerNumber == 0) {
				cells[columnIndex++] = CellFactory.of(decodeString(-15927, 17745));
			} else {
				cells[columnIndex++] = CellFactory.of(answerText1);
			}
			break;

		case 10:
			cells[columnIndex++] = buildCombinedText(
					connection,
					responseId,
					answerId,
					sectionId,
					responseTitle,
					questionType);
			break;

		case 11:
			cells[columnIndex++] = lookupPairValue(
					connection,
					responseId,
					answerId,
					sectionId,
					questionType);
			break;

		default:
			cells[columnIndex++] = CellFactory.of(decodeString(-15924, 18155));
			break;
		}
	}

	private static CellValue lookupValue(
			final Connection connection,
			final String responseId,
			final int answerId,
			final int sectionId,
			final String responseTitle,
			final int questionType) throws SQLException {
		String query;
		if (questionType == 4) {
			query = decodeString(-15886, -23861);
		} else if (questionType == 5) {
			query = decodeString(-15880, 29072);
		} else {
			return CellFactory.of(decodeString(-15894, 9426));
		}
		PreparedStatement statement = connection.prepareStatement(query);
		try {
			statement.setString(1, responseId);
			statement.setInt(2, answerId);
			statement.setInt(3, sectionId);
			statement.setString(4, responseTitle);
			ResultSet set = statement.executeQuery();
			try {
				String answer;
				if (set.next()) {
					answer = cleanText(set.getString(1));
				} else {
					answer = decodeString(-15927, 17745);
				}
				return CellFactory.of(answer);
			} finally {
				set.close();
			}
		} finally {
			statement.close();
		}
	}

	private static CellValue buildCombinedText(
			final Connection connection,
			final String responseId,
			final int answerId,
			final int sectionId,
			final String responseTitle,
			final int questionType) {
		if (questionType != 10) {
			return CellFactory.of(decodeString(-15894, 9426));
		}
		List list = new RoleQueryDao(connection).findValues(responseId, answerId, sectionId);
		if (list.isEmpty()) {
			return CellFactory.of(decodeString(-15927, 17745));
		}
		final StringBuilder output = new StringBuilder();
		GridLayout pageLayout = new ColumnLabelDao(connection).load(responseTitle);

		for (ColumnDefinition column : pageLayout.getSlots()) {
			boolean selected = false;
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				ColumnValue itemKey = (ColumnValue) iterator.next();
				if (!column.getKey().equals(itemKey.getKey())) {
					continue;
				}
				selected = true;
				output.append(column.getLabel()).append(decodeString(-15904, -12748)).append(itemKey.getValue())
						.append(decodeString(-15892, -17939)).append(itemKey.getDetail())
						.append(decodeString(-15879, 2520));
				break;
			}
			if (!selected) {
				output.append(column.getLabel()).append(decodeString(-15921, -5294));
			}

		}

		return CellFactory.of(output.toString());
	}

	private static CellValue lookupPairValue(
			final Connection connection,
			final String responseId,
			final int answerId,
			final int sectionId,
			final int questionType) {
		if (questionType != 11) {
			return CellFactory.of(decodeString(-15894, 9426));
		}

		final Pair itemIds = new PairQueryDao(connection).findPair(responseId, answerId, sectionId);
		if (itemIds == null) {
			return CellFactory.of(decodeString(-15927, 17745));
		}
		final String pairText = "" + itemIds.first + decodeString(-15892, -17939) + itemIds.second + "";
		return CellFactory.of(pairText);
	}

	private static String cleanText(final String text) {
		if (Validate.isBlank(text)) {
			return decodeString(-15927, 17745);
		}
		return StringUtils.replace(
				StringUtils.replace(
						StringUtils.replace(text, "\n", " "), "\r", " "),
				"",
				" ");
	}

	private static final boolean hasCompletedResponse(final Connection connection, final String responseId)
			throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(decodeString(-15881, -15748))) {
			statement.setString(1, responseId);
			try (ResultSet set = statement.executeQuery()) {
				while (set.next()) {
					if (set.getInt(1) == 2) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static <T extends Throwable> T unwrap(final T throwable) {
		return throwable;
	}
	

	private static final String DEFAULT_TEXT;
	private static final String[] strings;
	private static final String[] decodedCache;

	// Unpacks the masked string table; each chunk is prefixed by the length of the next one.
	static {
		String[] table = new String[40];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		int key = 229;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 160;
					break;
				case 1:
					mask = 138;
					break;
				case 2:
					mask = 196;
					break;
				case 3:
					mask = 99;
					break;
				case 4:
					mask = 62;
					break;
				case 5:
					mask = 27;
					break;
				default:
					mask = 153;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
			} else if (!lastPart) {
				data = "";
				dataLength = "".length();
				chunkLength = '\u0002';
				position = -1;
				key = 174;
				lastPart = true;
			} else {
				break;
			}
		}
		strings = table;
		decodedCache = new String[40];
		DEFAULT_TEXT = decodeString(-15927, 17745);
	}

	// Decodes one entry of the string table once and caches the result.
	private static String decodeString(int id, int seedBits) {
		int index = (id ^ 0xffffc1e8) & 0xffff;
		if (decodedCache[index] == null) {
			char[] chars = strings[index].toCharArray();
			int offset;
			switch (chars[0] & 0xff) {
			case 0: offset = 228; break;
			case 1: offset = 130; break;
			case 2: offset = 17; break;
			case 3: offset = 25; break;
			case 4: offset = 155; break;
			case 5: offset = 181; break;
			case 6: offset = 231; break;
			case 7: offset = 128; break;
			case 8: offset = 236; break;
			case 9: offset = 115; break;
			case 10: offset = 82; break;
			case 11: offset = 140; break;
			case 12: offset = 19; break;
			case 13: offset = 223; break;
			case 14: offset = 84; break;
			case 15: offset = 217; break;
			case 16: offset = 89; break;
			case 17: offset = 254; break;
			case 18: offset = 47; break;
			case 19: offset = 174; break;
			case 20: offset = 177; break;
			case 21: offset = 22; break;
			case 22: offset = 182; break;
			case 23: offset = 224; break;
			case 24: offset = 63; break;
			case 25: offset = 179; break;
			case 26: offset = 124; break;
			case 27: offset = 60; break;
			case 28: offset = 244; break;
			case 29: offset = 219; break;
			case 30: offset = 71; break;
			case 31: offset = 99; break;
			case 32: offset = 214; break;
			case 33: offset = 255; break;
			case 34: offset = 197; break;
			case 35: offset = 146; break;
			case 36: offset = 204; break;
			case 37: offset = 123; break;
			case 38: offset = 154; break;
			case 39: offset = 196; break;
			case 40: offset = 116; break;
			case 41: offset = 131; break;
			case 42: offset = 139; break;
			case 43: offset = 134; break;
			case 44: offset = 243; break;
			case 45: offset = 27; break;
			case 46: offset = 247; break;
			case 47: offset = 106; break;
			case 48: offset = 91; break;
			case 49: offset = 113; break;
			case 50: offset = 102; break;
			case 51: offset = 141; break;
			case 52: offset = 14; break;
			case 53: offset = 50; break;
			case 54: offset = 49; break;
			case 55: offset = 186; break;
			case 56: offset = 237; break;
			case 57: offset = 149; break;
			case 58: offset = 21; break;
			case 59: offset = 200; break;
			case 60: offset = 2; break;
			case 61: offset = 250; break;
			case 62: offset = 16; break;
			case 63: offset = 216; break;
			case 64: offset = 137; break;
			case 65: offset = 190; break;
			case 66: offset = 169; break;
			case 67: offset = 33; break;
			case 68: offset = 185; break;
			case 69: offset = 97; break;
			case 70: offset = 73; break;
			case 71: offset = 161; break;
			case 72: offset = 88; break;
			case 73: offset = 225; break;
			case 74: offset = 87; break;
			case 75: offset = 10; break;
			case 76: offset = 252; break;
			case 77: offset = 78; break;
			case 78: offset = 142; break;
			case 79: offset = 209; break;
			case 80: offset = 109; break;
			case 81: offset = 112; break;
			case 82: offset = 201; break;
			case 83: offset = 53; break;
			case 84: offset = 69; break;
			case 85: offset = 29; break;
			case 86: offset = 83; break;
			case 87: offset = 114; break;
			case 88: offset = 28; break;
			case 89: offset = 24; break;
			case 90: offset = 0; break;
			case 91: offset = 72; break;
			case 92: offset = 61; break;
			case 93: offset = 42; break;
			case 94: offset = 62; break;
			case 95: offset = 171; break;
			case 96: offset = 51; break;
			case 97: offset = 187; break;
			case 98: offset = 39; break;
			case 99: offset = 37; break;
			case 100: offset = 193; break;
			case 101: offset = 242; break;
			case 102: offset = 45; break;
			case 103: offset = 133; break;
			case 104: offset = 125; break;
			case 105: offset = 213; break;
			case 106: offset = 111; break;
			case 107: offset = 54; break;
			case 108: offset = 40; break;
			case 109: offset = 191; break;
			case 110: offset = 5; break;
			case 111: offset = 66; break;
			case 112: offset = 220; break;
			case 113: offset = 163; break;
			case 114: offset = 253; break;
			case 115: offset = 9; break;
			case 116: offset = 98; break;
			case 117: offset = 152; break;
			case 118: offset = 150; break;
			case 119: offset = 147; break;
			case 120: offset = 227; break;
			case 121: offset = 168; break;
			case 122: offset = 67; break;
			case 123: offset = 80; break;
			case 124: offset = 122; break;
			case 125: offset = 110; break;
			case 126: offset = 160; break;
			case 127: offset = 6; break;
			case 128: offset = 41; break;
			case 129: offset = 108; break;
			case 130: offset = 194; break;
			case 131: offset = 93; break;
			case 132: offset = 36; break;
			case 133: offset = 136; break;
			case 134: offset = 218; break;
			case 135: offset = 210; break;
			case 136: offset = 232; break;
			case 137: offset = 170; break;
			case 138: offset = 245; break;
			case 139: offset = 239; break;
			case 140: offset = 75; break;
			case 141: offset = 166; break;
			case 142: offset = 126; break;
			case 143: offset = 20; break;
			case 144: offset = 207; break;
			case 145: offset = 189; break;
			case 146: offset = 222; break;
			case 147: offset = 144; break;
			case 148: offset = 156; break;
			case 149: offset = 77; break;
			case 150: offset = 48; break;
			case 151: offset = 120; break;
			case 152: offset = 241; break;
			case 153: offset = 81; break;
			case 154: offset = 34; break;
			case 155: offset = 101; break;
			case 156: offset = 135; break;
			case 157: offset = 188; break;
			case 158: offset = 249; break;
			case 159: offset = 165; break;
			case 160: offset = 1; break;
			case 161: offset = 234; break;
			case 162: offset = 31; break;
			case 163: offset = 251; break;
			case 164: offset = 118; break;
			case 165: offset = 38; break;
			case 166: offset = 158; break;
			case 167: offset = 198; break;
			case 168: offset = 56; break;
			case 169: offset = 246; break;
			case 170: offset = 79; break;
			case 171: offset = 119; break;
			case 172: offset = 233; break;
			case 173: offset = 18; break;
			case 174: offset = 226; break;
			case 175: offset = 100; break;
			case 176: offset = 248; break;
			case 177: offset = 199; break;
			case 178: offset = 148; break;
			case 179: offset = 7; break;
			case 180: offset = 23; break;
			case 181: offset = 85; break;
			case 182: offset = 206; break;
			case 183: offset = 121; break;
			case 184: offset = 11; break;
			case 185: offset = 211; break;
			case 186: offset = 44; break;
			case 187: offset = 103; break;
			case 188: offset = 70; break;
			case 189: offset = 162; break;
			case 190: offset = 26; break;
			case 191: offset = 132; break;
			case 192: offset = 105; break;
			case 193: offset = 96; break;
			case 194: offset = 203; break;
			case 195: offset = 205; break;
			case 196: offset = 172; break;
			case 197: offset = 3; break;
			case 198: offset = 43; break;
			case 199: offset = 74; break;
			case 200: offset = 104; break;
			case 201: offset = 195; break;
			case 202: offset = 30; break;
			case 203: offset = 4; break;
			case 204: offset = 32; break;
			case 205: offset = 164; break;
			case 206: offset = 15; break;
			case 207: offset = 221; break;
			case 208: offset = 183; break;
			case 209: offset = 192; break;
			case 210: offset = 151; break;
			case 211: offset = 153; break;
			case 212: offset = 230; break;
			case 213: offset = 173; break;
			case 214: offset = 157; break;
			case 215: offset = 68; break;
			case 216: offset = 202; break;
			case 217: offset = 159; break;
			case 218: offset = 138; break;
			case 219: offset = 13; break;
			case 220: offset = 167; break;
			case 221: offset = 175; break;
			case 222: offset = 59; break;
			case 223: offset = 107; break;
			case 224: offset = 90; break;
			case 225: offset = 240; break;
			case 226: offset = 46; break;
			case 227: offset = 215; break;
			case 228: offset = 176; break;
			case 229: offset = 95; break;
			case 230: offset = 55; break;
			case 231: offset = 127; break;
			case 232: offset = 178; break;
			case 233: offset = 117; break;
			case 234: offset = 12; break;
			case 235: offset = 35; break;
			case 236: offset = 65; break;
			case 237: offset = 94; break;
			case 238: offset = 184; break;
			case 239: offset = 208; break;
			case 240: offset = 238; break;
			case 241: offset = 212; break;
			case 242: offset = 76; break;
			case 243: offset = 64; break;
			case 244: offset = 229; break;
			case 245: offset = 58; break;
			case 246: offset = 8; break;
			case 247: offset = 52; break;
			case 248: offset = 145; break;
			case 249: offset = 235; break;
			case 250: offset = 129; break;
			case 251: offset = 92; break;
			case 252: offset = 180; break;
			case 253: offset = 57; break;
			case 254: offset = 86; break;
			default: offset = 143; break;
			}
			int evenKey = (seedBits & 0xff) - offset;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seedBits & 0xffff) >>> 8) - offset;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			decodedCache[index] = new String(chars).intern();
		}
		return decodedCache[index];
	}

}
