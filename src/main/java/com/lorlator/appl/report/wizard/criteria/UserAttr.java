package com.lorlator.appl.report.wizard.criteria;

import com.lorlator.appl.permission.constants.PermissionConstants;
import com.lorlator.core.ContextManager;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * One of the eight numbered user attributes as a report shows it: its number and the labels of
 * its values (user_attribute_values), read by setupDisplayValue. A stored value is shown by its
 * label, or as stored where it has none.
 */
public class UserAttr {

	/**
	 * Value labels of one attribute, selected by its number (1 to 8 for the constants below).
	 */
	private static final String SELECT_LABELS = "SELECT value_id, label FROM user_attribute_values WHERE attribute_number = ?";

	/** The eight user attributes, as the reports show them. */
	public static final UserAttr ATTR_1 = new UserAttr(1, PermissionConstants.USER_ATTRIBUTE_1);
	public static final UserAttr ATTR_2 = new UserAttr(2, PermissionConstants.USER_ATTRIBUTE_2);
	public static final UserAttr ATTR_3 = new UserAttr(3, PermissionConstants.USER_ATTRIBUTE_3);
	public static final UserAttr ATTR_4 = new UserAttr(4, PermissionConstants.USER_ATTRIBUTE_4);
	public static final UserAttr ATTR_5 = new UserAttr(5, PermissionConstants.USER_ATTRIBUTE_5);
	public static final UserAttr ATTR_6 = new UserAttr(6, PermissionConstants.USER_ATTRIBUTE_6);
	public static final UserAttr ATTR_7 = new UserAttr(7, PermissionConstants.USER_ATTRIBUTE_7);
	public static final UserAttr ATTR_8 = new UserAttr(8, PermissionConstants.USER_ATTRIBUTE_8);

	private final int number;
	/**
	 * Empty until setupDisplayValue runs, so values show as stored until then.
	 */
	private final Map<String, String> labels = new HashMap<String, String>();

	// The permission names who may see the attribute; the reports check it themselves.
	public UserAttr(final int number, final String permission) {
		this.number = number;
	}

	/**
	 * Reads the labels of this attribute's values.
	 */
	public void setupDisplayValue(final ContextManager context, final Connection connection) {
		// Cleared first, so labels removed from the table do not linger from an earlier read. A
		// failing read leaves the map empty or partly filled.
		labels.clear();
		try (PreparedStatement ps = connection.prepareStatement(SELECT_LABELS)) {
			ps.setInt(1, number);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A repeated value_id keeps the label read last.
					labels.put(rs.getString(1), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The cell showing a stored value of this attribute: its label where setupDisplayValue found
	 * one, else the value itself.
	 */
	public CellValue db2CellValue(final String value, final Locale locale, final TimeZone zone) {
		// A null value skips the lookup and is passed on as null.
		final String label = value == null ? null : labels.get(value);
		return CellFactory.text(label != null ? label : value);
	}
}
