/*
 * Loads the charges of one course's sessions in one locale, as a map keyed by (item id, course
 * id). The two public loaders differ only in the alternate flag they pass to the shared query.
 * Each call runs one query and builds a new map, and nothing is kept between calls.
 */
package com.lorlator.dao.appl;

import com.lorlator.appl.LocalizedTitle;
import com.lorlator.appl.billing.InvoiceKey;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.util.LocalizedText;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The charges shown on the pages of a course's sessions (table session_charge), by (session id,
 * course id): the regular one and the alternate one, with name and description in the locale.
 */
public class PageMapDao {

	/**
	 * Only static loaders; no instances are made.
	 */
	private PageMapDao() {
	}

	public static Map<Pair<String, String>, LocalizedTitle> loadPageMap(Connection connection, String courseId,
			Locale locale) {
		return load(connection, courseId, locale, false);
	}

	public static Map<Pair<String, String>, LocalizedTitle> loadAltPageMap(Connection connection, String courseId,
			Locale locale) {
		return load(connection, courseId, locale, true);
	}

	/**
	 * Rows match the locale by its toString form exactly, so Locale.US matches rows stored as
	 * en_US but not en. The query has no ORDER BY, so when two rows share an item id and course
	 * id, which one the HashMap keeps is not fixed.
	 */
	private static Map<Pair<String, String>, LocalizedTitle> load(Connection connection, String courseId,
			Locale locale, boolean alternate) {
		Map<Pair<String, String>, LocalizedTitle> map = new HashMap<>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT item_id, course_id, charge_type, name, amount, currency, charge_value, description"
						+ " FROM session_charge WHERE course_id = ? AND alternate = ? AND locale = ?")) {
			ps.setString(1, courseId);
			ps.setBoolean(2, alternate);
			ps.setString(3, locale.toString());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String currency = rs.getString(6);
					// A NULL currency leaves the amount without an invoice key, and a NULL amount
					// reads as 0.0 through getDouble.
					map.put(Pair.of(rs.getString(1), rs.getString(2)),
							new LocalizedTitle(ChargeType.valueOf(rs.getString(3)), rs.getString(4),
									new LocalizedText(rs.getDouble(5), currency == null ? null : new InvoiceKey(currency)),
									rs.getString(7), rs.getString(8)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return map;
	}
}
