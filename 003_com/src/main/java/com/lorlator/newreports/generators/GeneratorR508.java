package com.lorlator.newreports.generators;

import com.lorlator.db.Clock;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseType;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.generators.dao.r508.R508Dao;
import com.lorlator.report.column.ColumnType;
import com.lorlator.report.column.Scope;
import com.lorlator.util.EKPDate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.format.DateTimeFormat;

public class GeneratorR508 implements ReportGenerator {
	// encoded string table, decoded lazily by decodeString
	private static final String columnKeys[];
	private static final String decodedCache[];
	// key offsets indexed by the first character of an encoded entry
	private static final int[] keyTable = {
		36, 52, 185, 22, 118, 178, 175, 188, 163, 116, 130, 162, 172, 213, 21, 232,
		26, 10, 220, 141, 226, 137, 31, 242, 115, 176, 24, 15, 108, 23, 67, 91,
		35, 222, 37, 11, 89, 54, 216, 179, 168, 155, 33, 177, 72, 34, 104, 149,
		167, 50, 246, 25, 49, 106, 38, 243, 128, 136, 51, 114, 181, 158, 180, 255,
		140, 204, 210, 71, 40, 159, 58, 201, 251, 101, 235, 75, 229, 203, 55, 171,
		84, 103, 44, 73, 111, 85, 153, 166, 194, 47, 184, 19, 7, 230, 0, 126,
		143, 82, 110, 209, 150, 48, 170, 62, 212, 165, 224, 217, 95, 199, 164, 225,
		18, 13, 139, 122, 127, 123, 249, 29, 195, 12, 8, 2, 27, 68, 198, 131,
		14, 105, 233, 28, 231, 237, 152, 61, 215, 146, 221, 112, 96, 83, 70, 121,
		92, 245, 240, 6, 183, 193, 207, 53, 161, 100, 94, 191, 1, 241, 196, 125,
		17, 80, 214, 197, 5, 102, 133, 244, 79, 182, 41, 147, 43, 56, 97, 234,
		174, 142, 63, 107, 157, 144, 248, 238, 219, 254, 64, 59, 239, 60, 151, 135,
		46, 211, 30, 98, 45, 20, 87, 9, 236, 187, 192, 250, 78, 16, 57, 156,
		200, 138, 132, 88, 227, 39, 208, 173, 42, 129, 4, 189, 124, 109, 120, 90,
		190, 86, 32, 145, 186, 65, 154, 206, 218, 117, 93, 202, 66, 205, 99, 253,
		247, 228, 69, 252, 76, 169, 119, 77, 113, 148, 223, 81, 160, 3, 74, 134
	};
	private static final String nameColumn;
	private static final String courseIdColumn;
	private static final String timeZoneColumn;
	private static final String groupColumn;
	private static final String typeColumn;
	private static final String keyPrefix;
	private static final String dateColumn;
	private static final String idColumn;
	private static final String sessionColumn;
	private static final String rowColumn;
	private static final String userTypeColumn;
	private static final String labelColumn;
	private static final String dateValueColumn;
	private static final String courseColumn;

	private static final String statusColumn;

	private static final String detailColumn;

	private final OutputFormatter formatter;

	private final Scope encoder;

	private void setDateValue(CellValue[] cells, int index, Date date, TimeZone timeZone) {
		if (index < cells.length) {
			cells[index] = CellFactory.dateTime(date, timeZone);
		}
	}

	private void setValue(CellValue[] cells, int index, String value) {
		if (index < cells.length) {
			cells[index] = CellFactory.text(value);
		}
	}

	public static Date parseDate(String value) {
		return DateTimeFormat.forPattern(GeneratorR508.decodeString(-12665, 23680)).parseDateTime(value.split(GeneratorR508.decodeString(-12619, 931))[0]).toDate();
	}

	@Override
	public void generate(ReportContext reportContext) throws RuntimeException, ReportWizardException {
		TimeZone timeZone = reportContext.getUser().getTimeZonePreference().orElse(TimeZone.getDefault());
		HttpServletRequest request = reportContext.getRequest();
		ResourceBundle resourceBundle = reportContext.getResourceBundle();
		// while report views are registered, only the first cell of the first row is processed
		ViewContext[] views = ReportGeneratorConstants.getReportViews();
		String[] columns = (String[])ArrayUtils.addAll(new String[]{GeneratorR508.decodeString(-12615, -30767)}, request.getParameterValues(GeneratorR508.decodeString(-12668, -23179)));
		Timestamp startDate = EKPDate.getTimestamp(ReportOptionsKey.START_DATE.toString(), request, reportContext.getDateSettings());
		Timestamp endDate = EKPDate.getDayEndTimestamp(ReportOptionsKey.END_DATE.toString(), request, reportContext.getDateSettings());
		String filterValue = Utility.getRequestValue(ReportOptionsKey.FILTER.toString(), request);
		Set selection = ReportOptionsKey.SELECTION.getValues(reportContext);
		this.writeHeader(resourceBundle, this.localizeColumns(columns, resourceBundle), reportContext);
		this.writeFooter(reportContext);
		this.formatter.startBody();
		try (ResultSet resultSet = new R508Dao(reportContext.getConnection(), selection, filterValue, startDate, endDate).query()) {
			while (resultSet != null && resultSet.next()) {
				CellValue[] cells = new CellValue[columns.length];
				String firstName = "";
				String lastName = "";
				String userId = "";
				int nameIndex = 0;
				Module module = Module.fromCode(resultSet.getString(GeneratorR508.decodeString(-12666, -18194)));
				boolean convertDates = module.isZoneAware();
				timeZone = this.resolveZone(module, timeZone, resultSet);
				for (int i = 0; i < columns.length; ++i) {
					String column = columns[i];
					String value = resultSet.getString(column);
					if (column.equalsIgnoreCase(GeneratorR508.decodeString(-12614, -28789))) {
						this.setValue(cells, i, resourceBundle.getString(ColumnType.fromCode(value).labelKey));
						if (views == null) continue;
					}
					if (column.equalsIgnoreCase(GeneratorR508.decodeString(-12644, 21119))) {
						if (StringUtils.isBlank(value)) {
							value = resourceBundle.getString(GeneratorR508.decodeString(-12672, 9974));
						}
						this.setValue(cells, i, value);
						if (views == null) continue;
					}
					if (column.equalsIgnoreCase(GeneratorR508.decodeString(-12642, 16755))) {
						firstName = value;
						this.setValue(cells, i, value);
						if (views == null) continue;
					}
					if (column.equalsIgnoreCase(GeneratorR508.decodeString(-12638, -30403))) {
						lastName = value;
						nameIndex = i;
						this.setValue(cells, i, value);
						if (views == null) continue;
					}
					if (column.equalsIgnoreCase(GeneratorR508.decodeString(-12615, -30767))) {
						userId = value;
						this.setValue(cells, i, value);
						if (views == null) continue;
					}
					if (column.equalsIgnoreCase(GeneratorR508.decodeString(-12660, -27132))) {
						this.setValue(cells, i, CourseStatus.fromValue(Integer.parseInt(value)).getLabel().localize(resourceBundle.getLocale()));
						if (views == null) continue;
					}
					if (column.equalsIgnoreCase(GeneratorR508.decodeString(-12670, 27052)) || column.equalsIgnoreCase(GeneratorR508.decodeString(-12621, 12919)) || column.equalsIgnoreCase(GeneratorR508.decodeString(-12661, -2235)) || column.equalsIgnoreCase(GeneratorR508.decodeString(-12640, -29348)) || column.equalsIgnoreCase(GeneratorR508.decodeString(-12635, 8481))) {
						if (!StringUtils.isBlank(value)) {
							Date date = GeneratorR508.parseDate(value);
							if (convertDates) {
								date = Clock.toZone(date, timeZone);
							}
							this.setDateValue(cells, i, date, timeZone);
							if (views == null) continue;
						}
						this.setValue(cells, i, value);
						if (views == null) continue;
					}
					if (column.equalsIgnoreCase(GeneratorR508.decodeString(-12646, 186))) {
						this.setValue(cells, i, CourseType.fromValue(Integer.parseInt(value)).getLabel(resourceBundle));
						if (views == null) continue;
					}
					this.setValue(cells, i, value);
					if (views != null) break;
				}
				if (!(StringUtils.isBlank(firstName) && StringUtils.isBlank(lastName) || nameIndex < 0)) {
					cells[nameIndex] = CellFactory.text(reportContext.getNameFormatter().formatNameAndPidSecure(new UserName(userId, firstName, lastName)));
				}
				this.formatter.writeRow(cells);
				if (views != null) break;
			}
		}
		catch (SQLException e) {
			// a failed query ends the report with the rows written so far
		}
		finally {
			this.formatter.finish();
		}
	}

	public GeneratorR508(OutputFormatter outputFormatter) {
		this.formatter = outputFormatter;
		this.encoder = new Scope();
	}

	private TimeZone resolveZone(Module module, TimeZone timeZone, ResultSet resultSet) throws SQLException {
		ViewContext[] views = ReportGeneratorConstants.getReportViews();
		boolean zoneAware = module.isZoneAware();
		if (!zoneAware) {
			return timeZone;
		}
		if (module == Module.EVENT) {
			timeZone = TimeZone.getTimeZone(resultSet.getString(GeneratorR508.decodeString(-12616, 16685)));
			if (views == null) return timeZone;
		}
		timeZone = TimeZone.getTimeZone(resultSet.getString(GeneratorR508.decodeString(-12643, 15130)));
		return timeZone;
	}

	private String[] localizeColumns(String[] columns, ResourceBundle resourceBundle) {
		ViewContext[] views = ReportGeneratorConstants.getReportViews();
		String[] headers = new String[columns.length];
		String prefix = this.translate(GeneratorR508.decodeString(-12650, -6200));
		for (int i = 0; i < columns.length; ++i) {
			String column = columns[i];
			if (GeneratorR508.decodeString(-12638, -30403).equalsIgnoreCase(column) || GeneratorR508.decodeString(-12642, 16755).equalsIgnoreCase(column)) {
				if (views == null) continue;
				break;
			}
			if (GeneratorR508.decodeString(-12617, -2402).equalsIgnoreCase(column)) {
				headers[i] = resourceBundle.getString(GeneratorR508.decodeString(-12664, -28447));
				if (views == null) continue;
			}
			if (GeneratorR508.decodeString(-12614, -28789).equalsIgnoreCase(column)) {
				headers[i] = resourceBundle.getString(GeneratorR508.decodeString(-12622, 13454));
				if (views == null) continue;
			}
			if (GeneratorR508.decodeString(-12644, 21119).equalsIgnoreCase(column)) {
				headers[i] = resourceBundle.getString(GeneratorR508.decodeString(-12657, -23427));
				if (views == null) continue;
			}
			if (GeneratorR508.decodeString(-12615, -30767).equalsIgnoreCase(column)) {
				headers[i] = resourceBundle.getString(GeneratorR508.decodeString(-12627, 20764));
				if (views == null) continue;
			}
			if (GeneratorR508.decodeString(-12670, 27052).equalsIgnoreCase(column)) {
				headers[i] = resourceBundle.getString(GeneratorR508.decodeString(-12626, -28681));
				if (views == null) continue;
			}
			if (GeneratorR508.decodeString(-12635, 8481).equalsIgnoreCase(column)) {
				headers[i] = resourceBundle.getString(GeneratorR508.decodeString(-12645, 29630));
				if (views == null) continue;
			}
			if (GeneratorR508.decodeString(-12639, 12526).equalsIgnoreCase(column)) {
				headers[i] = resourceBundle.getString(GeneratorR508.decodeString(-12663, 29792));
				if (views == null) continue;
			}
			if (GeneratorR508.decodeString(-12647, 22259).equalsIgnoreCase(column)) {
				headers[i] = resourceBundle.getString(GeneratorR508.decodeString(-12641, -29343));
				if (views == null) continue;
			}
			if (GeneratorR508.decodeString(-12649, -5330).equalsIgnoreCase(column)) {
				headers[i] = resourceBundle.getString(GeneratorR508.decodeString(-12659, 12625));
				if (views == null) continue;
			}
			headers[i] = resourceBundle.getString(GeneratorR508.decodeString(-12667, -27319) + prefix + "" + column.toLowerCase()) + GeneratorR508.decodeString(-12648, -12766) + column + "";
			if (views != null) break;
		}
		return headers;
	}

	private void writeFooter(ReportContext reportContext) {
		if (reportContext.getReport() != null) {
			this.formatter.writeRow(reportContext.getReport().getComponents().find(GeneratorR508.decodeString(-12612, 2173)).create().render(reportContext));
		}
	}

	private void writeHeader(ResourceBundle resourceBundle, String[] headers, ReportContext reportContext) {
		String owner = reportContext.getReport().getOwner().getDisplayName();
		String ownerLabel = owner == null ? resourceBundle.getString(GeneratorR508.decodeString(-12636, -18294)) : owner;
		String ownerLine = resourceBundle.getString(GeneratorR508.decodeString(-12620, -22771)) + GeneratorR508.decodeString(-12633, -7553) + ownerLabel;
		this.formatter.writeHeader(resourceBundle.getString(GeneratorR508.decodeString(-12611, -32014)) + GeneratorR508.decodeString(-12625, -7869) + resourceBundle.getString(this.translate(GeneratorR508.decodeString(-12650, -6200))), resourceBundle.getString(GeneratorR508.decodeString(-12669, 13845)), ownerLine, headers);
	}

	private String translate(String key) {
		if (StringUtils.isBlank(key)) {
			return "";
		}
		return this.encoder.get(key).getKey();
	}

	static {
		String[] decoded = new String[58];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char entryLength = '\u0005';
		int position = -1;
		int key = 131;
		boolean lastBlob = false;
		while (true) {
			position++;
			char[] chars = blob.substring(position, position + entryLength).toCharArray();
			int index = 0;
			// every character is masked with the blob key and a seven-step pattern
			do {
				int mask;
				switch (index % 7) {
					case 0: {
						mask = 143;
						break;
					}
					case 1: {
						mask = 223;
						break;
					}
					case 2: {
						mask = 59;
						break;
					}
					case 3: {
						mask = 193;
						break;
					}
					case 4: {
						mask = 1;
						break;
					}
					case 5: {
						mask = 111;
						break;
					}
					default: {
						mask = 243;
					}
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += entryLength;
			if (position < blobLength) {
				// the character after an entry holds the length of the next one
				entryLength = blob.charAt(position);
				continue;
			}
			if (lastBlob) {
				break;
			}
			blob = "";
			blobLength = blob.length();
			entryLength = '\u0013';
			position = -1;
			key = 72;
			lastBlob = true;
		}
		columnKeys = decoded;
		decodedCache = new String[58];
		labelColumn = GeneratorR508.decodeString(-12621, 12919);
		courseIdColumn = GeneratorR508.decodeString(-12660, -27132);
		timeZoneColumn = GeneratorR508.decodeString(-12610, 20185);
		groupColumn = GeneratorR508.decodeString(-12647, 22259);
		typeColumn = GeneratorR508.decodeString(-12661, -2235);
		keyPrefix = GeneratorR508.decodeString(-12650, -6200);
		dateColumn = GeneratorR508.decodeString(-12629, 15287);
		idColumn = GeneratorR508.decodeString(-12632, -20074);
		sessionColumn = GeneratorR508.decodeString(-12646, 186);
		dateValueColumn = GeneratorR508.decodeString(-12635, 8481);
		rowColumn = GeneratorR508.decodeString(-12649, -5330);
		statusColumn = GeneratorR508.decodeString(-12670, 27052);
		detailColumn = GeneratorR508.decodeString(-12640, -29348);
		courseColumn = GeneratorR508.decodeString(-12639, 12526);
		nameColumn = GeneratorR508.decodeString(-12644, 21119);
		userTypeColumn = GeneratorR508.decodeString(-12666, -18194);
	}

	private static String decodeString(int id, int seed) {
		int slot = (id ^ 0xffffceaf) & 0xffff;
		if (decodedCache[slot] == null) {
			char[] chars = columnKeys[slot].toCharArray();
			int offset = keyTable[chars[0] & 0xff];
			int evenKey = (seed & 0xff) - offset;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - offset;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// even and odd positions each use their own rolling key
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char)(chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char)(chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			decodedCache[slot] = new String(chars).intern();
		}
		return decodedCache[slot];
	}
}
