package com.lorlator.dao.competency;

import com.lorlator.reminder.mail.MailMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items (proficiency levels) of competency codes (table competency_levels). Each comes as a message:
 * its subject the item id, its body the competency code, its address the item's key (the same key
 * pairs the items of two codes), its level and its weight.
 */
public class CodeDao {

	private final Connection connection;

	public CodeDao(Connection connection) {
		this.connection = connection;
	}

	/** The items of the given competency codes, by code and weight. */
	public List<MailMessage> findByCodes(String[] codes) {
		List<MailMessage> items = new ArrayList<>();
		// An empty IN () list is not valid SQL, so no codes means no query and an empty list.
		if (codes.length == 0) {
			return items;
		}
		// There is one placeholder per code, so three codes give "?, ?, ?". The loop below binds
		// the codes in that same order.
		String marks = String.join(", ", Collections.nCopies(codes.length, "?"));
		// Ordering by code, then weight, keeps each code's items together, lightest first. item_id
		// breaks ties so the order stays the same between calls.
		try (PreparedStatement ps = connection.prepareStatement("SELECT item_id, competency_id, item_key, level_id, weight FROM competency_levels"
				+ " WHERE competency_id IN (" + marks + ") ORDER BY competency_id, weight, item_id")) {
			for (int i = 0; i < codes.length; i++) {
				ps.setString(i + 1, codes[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					items.add(new MailMessage(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getInt(5)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The items of the competencies can't be read", e);
		}
		return items;
	}

	/** The other names the competency is found by (table competency_aliases), in alphabetical order. */
	public List<String> getAliases(String competencyId) {
		List<String> aliases = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT alias FROM competency_aliases WHERE competency_id = ? ORDER BY alias")) {
			ps.setString(1, competencyId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					aliases.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The aliases of the competency can't be read", e);
		}
		return aliases;
	}

	/** The ids of the items of each of the given competency codes (by code), in the order of their weight. */
	public Map<String, List<String>> loadCriteria(String[] codes) {
		Map<String, List<String>> criteria = new HashMap<>();
		for (MailMessage item : findByCodes(codes)) {
			// Each list keeps the weight order of findByCodes. A code with no items gets no key,
			// so get returns null for it, not an empty list.
			criteria.computeIfAbsent(item.getBody(), code -> new ArrayList<>()).add(item.getSubject());
		}
		return criteria;
	}

	/** The first item (by weight) of the competency code, or null where it has none. */
	public MailMessage findByCode(String code) {
		List<MailMessage> items = findByCodes(new String[] { code });
		// "First" relies on findByCodes ordering each code's items by weight.
		return items.isEmpty() ? null : items.get(0);
	}

	/** The items of the given competency codes, by code, each list in the order of weight. */
	public Map<String, List<MailMessage>> mapByCodes(String[] codes) {
		Map<String, List<MailMessage>> items = new HashMap<>();
		for (MailMessage item : findByCodes(codes)) {
			// As in loadCriteria, a code with no items has no entry in the map.
			items.computeIfAbsent(item.getBody(), code -> new ArrayList<>()).add(item);
		}
		return items;
	}
}
