package com.lorlator.appl.assessment.detail;

import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The names chosen in one section of a response, each with the item position it answers (table
 * assessment_response_names).
 */
public final class NameLookup {

	private NameLookup() {
	}

	/** The names (first) and their item positions (second) of the section of the response. */
	public static List<Pair<String, Integer>> load(Connection connection, String responseId, int scoreNumber) {
		// Stays empty, never null, when the section has no names.
		final List<Pair<String, Integer>> names = new ArrayList<Pair<String, Integer>>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT name, item_no FROM assessment_response_names WHERE response_id = ? AND section_no = ? ORDER BY item_no")) {
			ps.setString(1, responseId);
			ps.setInt(2, scoreNumber);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A null item_no reads as 0 through getInt.
					names.add(new Pair<String, Integer>(rs.getString(1), rs.getInt(2)));
				}
			}
		} catch (SQLException e) {
			// SQL failures surface unchecked, and no partial list is returned.
			throw new IllegalStateException(e);
		}
		return names;
	}
}
