/*
 * Wraps a list of strings that binds as one string and also renders as a quoted, comma-separated
 * SQL list. The two forms differ: setValue sends the list's own toString, while toString quotes
 * each element and replaces embedded single quotes with QUOTE_REPLACEMENT. join is a static
 * shortcut for the quoted form.
 */
package com.lorlator.database;

import com.lorlator.db.QueryParam;
import com.lorlator.util.Factory;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StringListParam extends QueryParam {
	private final static String QUOTE_REPLACEMENT;

	static {
		// the replacement is stored XOR-encoded
		char[] chars = "".toCharArray();
		int[] mask = { 124, 22, 206, 78, 212, 184, 30 };
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (159 ^ mask[i % 7]));
		}
		QUOTE_REPLACEMENT = new String(chars).intern();
	}

	public final static Factory<List<String>, QueryParam> LIST_FACTORY = new ListFactory();

	private final List<String> values;

	public StringListParam(List<String> values) {
		this.values = values;
	}

	@Override
	public final void setValue(PreparedStatement s, int i) throws SQLException {
		s.setString(i, this.values.toString());
	}

	@Override
	public final String toString() {
		// So join on an empty list gives an empty string rather than a pair of quotes.
		if (this.values == null || this.values.isEmpty()) {
			return "";
		}

		StringBuilder str = new StringBuilder();
		for (String val : this.values) {
			if (str.length() > 0) {
				str.append(",");
			}
			// For example the list [a, b] renders as 'a','b'.
			str.append("\'" + replaceQuotes(val) + "\'");
		}
		return str.toString();
	}

	public static String join(List<String> values) {
		return (new StringListParam(values)).toString();
	}

	private final String replaceQuotes(String val) {
		if (val.contains("'")) {
			return StringUtils.replace(val, "'", StringListParam.QUOTE_REPLACEMENT);
		}
		return val;
	}

}
