package com.lorlator.tx.user;

import com.lorlator.appl.organization.Organization2;
import com.lorlator.config.context.ContextSettings;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The choices of the self-registration form.
 */
final class SelfRegistrationTX {

	/** The organization levels the form offers, in its order. */
	private static final int[] LEVELS = {1, 2, 3, 4, 8};

	private SelfRegistrationTX() {
	}

	/**
	 * The choices of each organization level the form offers (1 to 4, then 8): the organizations at
	 * that depth below the root, id to name, after an empty choice. In a flat organization all of
	 * them stand at the first level.
	 */
	static List<Map<String, String>> loadOrganizations(final Connection connection, final ContextSettings settings) {
		final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < LEVELS.length; i++) {
			final Map<String, String> choices = new LinkedHashMap<String, String>();
			// LinkedHashMap keeps insertion order, so the empty choice always comes first in every
			// row, even in a row that gets no organization.
			choices.put("", "");
			rows.add(choices);
		}
		final Organization2 root = Organization2.getRootOrganization(connection);
		// Without a root, each row holds only the empty choice.
		if (root == null) {
			return rows;
		}
		final boolean flat = settings.getFeatures().isFlatOrganization();
		for (Organization2 organization : root.getDescendants(null, connection)) {
			// Depth is level minus one. A depth not in LEVELS (0, 5 to 7, above 8) falls into no
			// row. In a flat organization every descendant goes to the first row.
			final int depth = flat ? 1 : organization.getLevel(null, connection) - 1;
			for (int i = 0; i < LEVELS.length; i++) {
				if (LEVELS[i] == depth) {
					rows.get(i).put(organization.getId(), organization.getDisplayName());
				}
			}
		}
		return rows;
	}
}
