package com.lorlator.appl.facility;

import com.lorlator.view.ViewContext;
import com.lorlator.core.ContextManager;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.util.TitleAndId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The facilities (places) where sessions are held, kept in table facilities.
 */
public class Facility {

	/** The facility of a session held at no facility of the table (online): no id, no name. */
	public static final Facility DEFAULT = new Facility(null, "");

	/** The place of a session given as free text rather than a facility of the table. */
	public static final Facility OTHER = new Facility("OTHER", "");

	/** The id of the facility. */
	public final String id;
	/** The name of the facility. */
	public final String name;
	/** Whether the facility can be booked. */
	public boolean active;
	/** The bookings of the facility, where loaded. */
	public java.util.List<com.lorlator.appl.scheduling.allocation.Allocation> allocations;

	private Facility() {
		this(null, null);
	}

	private Facility(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * The names of the facilities by id, each its title and code in the given format; only the
	 * active ones, or all of them.
	 */
	public static Map<String, String> getLocationMap(Connection connection, boolean activeOnly, TitleAndIdFormat format,
			ContextManager context) {
		// Linked map, so the ids keep the title order of the query; a repeated id keeps its first
		// place with the last label.
		Map<String, String> names = new LinkedHashMap<String, String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT facility_id, title, code FROM facilities"
				+ (activeOnly ? " WHERE active = ?" : "") + " ORDER BY title")) {
			if (activeOnly) {
				ps.setBoolean(1, true);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					names.put(rs.getString(1), format.format(new TitleAndId(rs.getString(2), rs.getString(3))));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return names;
	}

	/**
	 * Whether a facility of the given code exists.
	 */
	public static boolean exists(String code) {
		// Takes its own connection and gives it back in finally, even when the query throws; the
		// other methods use the caller's connection and leave it open.
		ContextManager context = ContextManager.getInstance();
		Connection connection = context.getConnection();
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM facilities WHERE code = ?")) {
			ps.setString(1, code);
			try (ResultSet rs = ps.executeQuery()) {
				// True where at least one row matches.
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			context.releaseConnection(connection);
		}
	}

	/**
	 * The location of a session as shown: the title (and code, in the view's format) of its
	 * facility, then the given description, separated by a comma; either may be missing.
	 */
	public static String formatLocation(ViewContext view, String facilityId, String description) {
		String facility = null;
		// A null or empty id skips the query; an id with no row likewise leaves no facility.
		if (facilityId != null && !facilityId.isEmpty()) {
			try (PreparedStatement ps = view.getConnection().prepareStatement("SELECT title, code FROM facilities WHERE facility_id = ?")) {
				ps.setString(1, facilityId);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						facility = view.getTitleAndIdFormat().format(new TitleAndId(rs.getString(1), rs.getString(2)));
					}
				}
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
		if (facility == null || facility.isEmpty()) {
			// With no facility the description is returned as given, possibly null or empty.
			return description;
		}
		// E.g. facility "Hall (H1)" and description "Room 2" gives "Hall (H1), Room 2".
		return description == null || description.isEmpty() ? facility : facility + ", " + description;
	}

	/**
	 * The label of a facility as listed: its title and, in brackets, its code, then its description
	 * after a comma; the bundle gives the pattern (key "facility.label", arguments title and code)
	 * where it has one.
	 */
	public static String format(String title, String code, String description, java.util.ResourceBundle bundle) {
		// The default pattern puts the code in brackets, e.g. title "Hall" and code "H1" give
		// "Hall (H1)"; a bundle's pattern follows MessageFormat rules, so a single quote in it
		// starts quoted text.
		String pattern = bundle != null && bundle.containsKey("facility.label") ? bundle.getString("facility.label") : "{0} ({1})";
		// Without a code the title stands alone and the pattern is not used.
		String label = code == null || code.isEmpty() ? title : java.text.MessageFormat.format(pattern, title, code);
		if (description == null || description.isEmpty()) {
			return label;
		}
		// With no label the description stands alone, e.g. "Ground floor".
		return label == null || label.isEmpty() ? description : label + ", " + description;
	}

	/** The facility's label: its name. */
	public String getLabel() {
		return name;
	}

	/**
	 * The details of the facility as a list of label and value: its name and, for those who may edit
	 * it, its id; the labels are the bundle's texts of "name" and "id" where it has them.
	 */
	public java.util.List<com.lorlator.util.Pair<String, String>> getDetails(java.util.ResourceBundle bundle, boolean editable) {
		java.util.List<com.lorlator.util.Pair<String, String>> details = new java.util.ArrayList<>();
		// Unlike format, the bundle may not be null here; a missing key falls back to the key
		// itself as the label.
		details.add(new com.lorlator.util.Pair<String, String>(bundle.containsKey("name") ? bundle.getString("name") : "name", name));
		// The id is listed only for those who may edit.
		if (editable) {
			details.add(new com.lorlator.util.Pair<String, String>(bundle.containsKey("id") ? bundle.getString("id") : "id", id));
		}
		return details;
	}
}
