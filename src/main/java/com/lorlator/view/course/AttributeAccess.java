/*
 * Reads and draws enrollment attributes. The attribute codes come from message bundle keys. Stored
 * fields come from attribute_fields, one lookup per attribute of a set. Viewing rights come from
 * attribute_access. renderAttributeTable then builds a table from the transcript and session
 * attribute sets, using the maps that loadValues returns. The class keeps no state of its own, so
 * the single shared instance serves every caller.
 */
package com.lorlator.view.course;

import com.lorlator.appl.Course;
import com.lorlator.appl.catalog.AttributeField;
import com.lorlator.appl.catalog.dynamicattributes.AttributeCatalog;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.permission.ObjectPermission;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.porsche.attribute.model.codes.AttributeCodes;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.MessageBundle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Access to the portal's enrollment attributes: their codes, the fields entered for a catalog course
 * (table attribute_fields), who may see them (table attribute_access) and their table on a page.
 */
public class AttributeAccess {

	/**
	 * The class has no fields, so sharing this one instance carries no state between callers.
	 */
	private static final AttributeAccess INSTANCE = new AttributeAccess();

	public static AttributeAccess getInstance() {
		return INSTANCE;
	}

	/** The codes of the portal's attributes, as the message bundle names them. */
	public AttributeCodes getAttributeCodes(MessageBundle bundle) {
		// Argument order is primary, dependent1, dependent2. getPrimaryCode, used by canView, is
		// expected to return the first of these.
		return new AttributeCodes(bundle.getString("attribute.code.primary"), bundle.getString("attribute.code.dependent1"),
				bundle.getString("attribute.code.dependent2"));
	}

	/** The fields of the set's attributes for the catalog entry and course, by attribute id. */
	public Map<String, AttributeField> loadValues(Connection connection, AttributeSet attributes, String prefix,
			String catalogCode, String courseCode) {
		// A LinkedHashMap keeps the order in which the set lists its attributes.
		Map<String, AttributeField> fields = new LinkedHashMap<>();
		String sql = "SELECT field_id, shown, enabled FROM attribute_fields WHERE attribute_id = ? AND catalog_code = ? AND course_code = ?";
		// One statement serves every attribute. All three parameters are set again on each pass.
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (DynamicAttribute attribute : attributes.getAttributes()) {
				ps.setString(1, attribute.getAttributeId());
				ps.setString(2, catalogCode);
				ps.setString(3, courseCode);
				try (ResultSet rs = ps.executeQuery()) {
					// Only the first matching row counts. An attribute with no row is left out of
					// the map, so addRows skips it.
					if (rs.next()) {
						// Example: prefix "tr_" and field_id "42" give the field id "tr_42".
						fields.put(attribute.getAttributeId(),
								new AttributeField(prefix + rs.getString(1), rs.getBoolean(2), rs.getBoolean(3)));
					}
				}
			}
		} catch (SQLException e) {
			// SQL failures are rethrown unchecked with the original exception as the cause.
			throw new IllegalStateException(e);
		}
		return fields;
	}

	/** Whether the user may see the portal's attributes at the place. */
	public boolean canView(Connection connection, MessageBundle bundle, ContextManager context, AttributeCodes codes, User user,
			AttributeCatalog place) {
		// A missing user can see nothing, and no query is run.
		if (user == null) {
			return false;
		}
		// Access exists when any row matches the user, the place's enum name and the primary code.
		String sql = "SELECT 1 FROM attribute_access WHERE user_id = ? AND place = ? AND attribute_code = ?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, user.getUserId());
			ps.setString(2, place.name());
			ps.setString(3, codes.getPrimaryCode());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The table of the attributes the user may see with their field ids; null when there are none. */
	public Element renderAttributeTable(TransactionContext context, AttributeSet transcriptAttributes,
			AttributeSet sessionAttributes, Map<String, ObjectPermission> transcriptPermissions,
			Map<String, ObjectPermission> sessionPermissions, Map<String, AttributeField> transcriptValues,
			Map<String, AttributeField> sessionValues, String theme, ContextSettings.DisplaySettings display, String title,
			String catalogCode, Course course, Connection connection, boolean showAttributes, String formId, boolean editable,
			AttributeCatalog place) {
		// When attributes are hidden, the result is null before any table is built.
		if (!showAttributes) {
			return null;
		}
		Table table = new Table();
		table.setClass("attributes");
		// Transcript rows come before session rows. For example, 2 + 0 rows returns the table and
		// 0 + 0 returns null.
		int rows = addRows(table, context, transcriptAttributes, transcriptPermissions, transcriptValues)
				+ addRows(table, context, sessionAttributes, sessionPermissions, sessionValues);
		return rows == 0 ? null : table;
	}

	/**
	 * Adds a label and field-id row for each attribute that is shown and permitted, and returns
	 * how many rows it added.
	 */
	private static int addRows(Table table, TransactionContext context, AttributeSet attributes,
			Map<String, ObjectPermission> permissions, Map<String, AttributeField> values) {
		int rows = 0;
		for (DynamicAttribute attribute : attributes.getAttributes()) {
			AttributeField field = values.get(attribute.getAttributeId());
			// A null permissions map, or an attribute missing from it, means no permission check
			// applies.
			ObjectPermission permission = permissions == null ? null : permissions.get(attribute.getAttributeId());
			// Skipped when no field was stored, when the field is not shown, or when an explicit
			// permission is not granted.
			if (field == null || !field.isShown() || (permission != null && !permission.isGranted())) {
				continue;
			}
			// The label is looked up in the request's bundle by the attribute's label key. Both
			// the label and the field id are HTML-escaped.
			table.addElement(new TR().addElement(new TD(StringEscapeUtils.escapeHtml4(context.getBundle().getString(attribute.getLabelKey()))))
					.addElement(new TD(StringEscapeUtils.escapeHtml4(field.getFieldId()))));
			rows++;
		}
		return rows;
	}
}
