/*
 * Loads the text fragments of an enrollment policy from enrollment_policy_fragment as immutable
 * pairs of id and text.
 */
package com.lorlator.appl.catalog.policy;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A piece of the text of an enrollment policy, in its order (table enrollment_policy_fragment).
 */
public class PolicyFragment implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String SELECT = "SELECT fragment_id, fragment_text FROM enrollment_policy_fragment WHERE policy_code = ? ORDER BY sort_order";

	private final String fragmentId;
	private final String text;

	public PolicyFragment(String fragmentId, String text) {
		this.fragmentId = fragmentId;
		this.text = text;
	}

	public String getFragmentId() {
		return fragmentId;
	}

	public String getText() {
		return text;
	}

	/**
	 * The list keeps the stored sort_order of the fragments, although that column is not itself
	 * returned. A policy with no rows yields an empty list, and an SQLException is rethrown
	 * unchecked after the statement closes.
	 */
	public static List<PolicyFragment> listByPolicy(Connection connection, String policyCode) {
		List<PolicyFragment> fragments = new ArrayList<PolicyFragment>();
		try (PreparedStatement ps = connection.prepareStatement(SELECT)) {
			ps.setString(1, policyCode);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					fragments.add(new PolicyFragment(rs.getString(1), rs.getString(2)));
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return fragments;
	}
}
