/*
 * Maps one row of a user query to the 25-field list that becomes one CSV row. Columns 1 to 20 are
 * read in order and mixed with derived values: the first letter of column 4, a flag from the
 * status in column 7, a formatted timestamp from column 8, a constant false flag, the code of the
 * owning QueryTemplate and blank fields. The shared ViewContext array from TableExporter is read
 * on every row.
 */
package com.lorlator.external.export;

import com.lorlator.appl.user.UserStatus;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

class UserRowMapper implements RowMapper<List<String>> {
	UserRowMapper(final QueryTemplate source) {
		this.source = source;
	}

	@Override
	public final List<String> mapRow(final ResultSet set) throws SQLException {
		final String column1 = set.getString(1);
		final ViewContext[] cache = TableExporter.getTableCache();
		final String column2 = ResultSetReader.readString(set, 2);
		final String column3 = ResultSetReader.readString(set, 3);
		final String column4 = ResultSetReader.readString(set, 4);
		// A null or blank column 4 gives an empty string; otherwise the result is its first
		// character after trimming, so " xyz " gives "x".
		final String initial = column4 == null
				|| column4.trim().equals("") ? "" : column4.trim().substring(0, 1);
		final String column5 = ResultSetReader.readString(set, 5);
		final String column6 = ResultSetReader.readString(set, 6);
		// Column 7 is an ordinal into UserStatus; a value outside 0 to values().length - 1 throws
		// ArrayIndexOutOfBoundsException.
		final UserStatus userStatus = UserStatus.values()[set.getInt(7)];
		// Suspended users are flagged as active in the same way as active ones; every other status
		// gives the false flag.
		final boolean active = userStatus == UserStatus.ACTIVE || userStatus == UserStatus.SUSPENDED;
		final String activeFlag = ExportFormat.formatFlag(active);
		final String column8 = ExportFormat.formatDate(set.getTimestamp(8));
		final String falseFlag = ExportFormat.formatFlag(false);
		final String column9 = ResultSetReader.readString(set, 9);
		final String column10 = ResultSetReader.readString(set, 10);
		final String column11 = ResultSetReader.readString(set, 11);
		final String column12 = ResultSetReader.readString(set, 12);
		final String column13 = ResultSetReader.readString(set, 13);
		final String column14 = ResultSetReader.readString(set, 14);
		final String column15 = ResultSetReader.readString(set, 15);
		final String column16 = ResultSetReader.readString(set, 16);
		final String column17 = ResultSetReader.readString(set, 17);
		final String column18 = ResultSetReader.readString(set, 18);
		final String column19 = ResultSetReader.readString(set, 19);
		final String column20 = ResultSetReader.readString(set, 20);
		// The field order is fixed: position 2 holds the template code, positions 3, 17 and 25 are
		// always empty, and columns 7 and 8 of the result set fill positions 9 and 10.
		// Arrays.asList returns a fixed-size list, so callers cannot add or remove fields.
		final List<String> list = Arrays.asList(column1, QueryTemplate.getCode(this.source), "", column2, column3,
				initial, column5, column6, activeFlag, column8, falseFlag, column9, column10, column11, column12,
				column13, "", column14, column15, column16, column17, column18, column19, column20, "");
		if (cache == null) {
			ViewContext.verify(tag);
		}
		return list;
	}

	// decodes the obfuscated tag string
	static {
		final char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 7) {
				case 0:
					key = 228;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 56;
					break;
				case 3:
					key = 34;
					break;
				case 4:
					key = 172;
					break;
				case 5:
					key = 248;
					break;
				default:
					key = 227;
					break;
			}
			chars[i] = (char) (chars[i] ^ (125 ^ key));
		}
		tag = new String(chars).intern();
	}

	private static final String tag;
	/**
	 * The template whose code fills the second field of every mapped row.
	 */
	final QueryTemplate source;
}
