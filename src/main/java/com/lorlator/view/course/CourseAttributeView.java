package com.lorlator.view.course;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.catalog.AttributeValue;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.AttributeGroup;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.porsche.review.lookup.LookupEntry;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.catalog.attributes.AttributeLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.ecs.Element;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * The dynamic attributes of an enrollment (of its session and of the transcript record it makes):
 * their stored values, the form fields they are filled in with, and the saving of what was posted.
 */
public final class CourseAttributeView {

	/** The bundle key of the setting whether learners' enrollment information may be edited. */
	private static final String EDITABLE_KEY = "enrollmentInfo.editable";

	/**
	 * One shared instance serves every caller, since it holds no state.
	 */
	private static final CourseAttributeView INSTANCE = new CourseAttributeView();

	private CourseAttributeView() {
	}

	public static CourseAttributeView getInstance() {
		return INSTANCE;
	}

	/** The values stored for the definition's attributes under the enrollment (or else the course item), by attribute id. */
	public Map<String, String> loadValues(final Connection connection, final AttributeDefinition definition, final String courseId,
			final String itemId, final String enrollmentId) {
		final Map<String, String> values = new HashMap<String, String>();
		// Values are stored under the enrollment when there is one. A null or empty enrollment id
		// falls back to the course item.
		final String owner = enrollmentId == null || enrollmentId.isEmpty() ? itemId : enrollmentId;
		// With no owner or no definition the map is empty and no query runs.
		if (owner == null || owner.isEmpty() || definition == null) {
			return values;
		}
		try (PreparedStatement ps = connection.prepareStatement("SELECT attribute_id, attribute_value FROM dynamic_attribute_values WHERE owner_id = ?")) {
			ps.setString(1, owner);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Rows for attributes the definition doesn't know are dropped, so the map
					// holds only its attributes.
					if (definition.getAttribute(rs.getString(1)) != null) {
						values.put(rs.getString(1), rs.getString(2));
					}
				}
			}
		} catch (final SQLException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/** The setting, from the bundle, whether enrollment information may be edited. */
	public LookupEntry loadLookup(final MessageBundle bundle) {
		final LookupEntry entry = new LookupEntry();
		entry.setCode(EDITABLE_KEY);
		// A bundle without the key reads as "false", so editing stays off unless the bundle allows
		// it.
		entry.setValue(bundle.containsKey(EDITABLE_KEY) ? bundle.getString(EDITABLE_KEY) : "false");
		return entry;
	}

	/** Whether the user may edit the attributes of the group: the setting allows it. */
	public boolean isEditable(final Connection connection, final MessageBundle bundle, final ContextManager context, final LookupEntry lookup,
			final User user, final AttributeGroup group) {
		// Only the setting and a present user count. parseBoolean takes "true" in any case as
		// true, and anything else, null included, as false.
		return user != null && lookup != null && Boolean.parseBoolean(lookup.getValue());
	}

	/** The attributes the group enrollment form shows: those of the definition shown in that area. */
	public AttributeDefinition groupEnrollmentAttributes(final AttributeDefinition definition) {
		return shownIn(definition, AttributeGroup.GROUP_ENROLLMENT);
	}

	/** The attributes of the transcript record the enrollment makes: those shown with the enrollment information. */
	public AttributeDefinition transcriptAttributes(final AttributeDefinition definition) {
		return shownIn(definition, AttributeGroup.ENROLLMENT_INFO);
	}

	/**
	 * Keeps the definition's order. A null definition gives an empty definition rather than null.
	 */
	private static AttributeDefinition shownIn(final AttributeDefinition definition, final AttributeGroup group) {
		final List<DynamicAttribute> shown = new ArrayList<DynamicAttribute>();
		if (definition != null) {
			for (final DynamicAttribute attribute : definition.getAttributes()) {
				if (attribute.getDisplayAreaSet().contains(group)) {
					shown.add(attribute);
				}
			}
		}
		return new AttributeDefinition(shown);
	}

	/**
	 * The form fields of the transcript attributes, filled with the learner's values, else the
	 * session's, else the enrollment's; null where there are none.
	 */
	public Element render(final TransactionContext context, final AttributeDefinition transcriptAttributes,
			final AttributeDefinition sessionAttributes, final Map<String, String> learnerValues, final Map<String, String> sessionValues,
			final Map<String, AttributeValue> catalogValues, final Map<String, String> enrollmentValues, final String documentRoot,
			final TimeZone timeZone, final String formId, final String itemId, final Enrollment enrollment, final Connection connection,
			final boolean editable, final Map<String, String> defaults, final boolean showEmpty, final AttributeGroup group) {
		final Table table = new Table();
		table.setID(formId);
		int rows = 0;
		for (final DynamicAttribute attribute : transcriptAttributes.getAttributes()) {
			final String id = attribute.getAttributeId();
			// The first non-null value wins, in the order learner, session, enrollment, defaults.
			// An empty string is non-null and still wins.
			String value = first(id, learnerValues, sessionValues, enrollmentValues, defaults);
			// Attributes with no value in any source are left out unless showEmpty is set.
			if (value == null && !showEmpty) {
				continue;
			}
			// Both name and id are the attribute id, which is the request parameter saveValues
			// reads back.
			final Input input = new Input(Input.TEXT, id, value == null ? "" : value);
			input.setID(id);
			if (!editable) {
				// Browsers do not post disabled fields, so a value shown here is not sent with the
				// form.
				input.setDisabled(true);
			}
			table.addElement(new TR().addElement(new TD().addElement(new Label(id).addElement(attribute.localize(context.getLocale()))))
					.addElement(new TD().addElement(input)));
			rows++;
		}
		// Returns null rather than an empty table when no row was drawn.
		return rows == 0 ? null : table;
	}

	private static String first(final String id, final Map<String, String>... maps) {
		for (final Map<String, String> map : maps) {
			// Null maps are passed over, so a caller can leave any source out.
			if (map != null && map.get(id) != null) {
				return map.get(id);
			}
		}
		return null;
	}

	/** The script of the fields: where the attributes can't be edited, it locks their fields. */
	public StringBuilder buildScript(final MessageBundle bundle, final Connection connection, final TransactionContext context,
			final String itemId, final boolean editable, final AttributeDefinition definition, final Map<String, String> values,
			final String enrollmentId, final String formId) {
		final StringBuilder script = new StringBuilder();
		if (!editable) {
			for (final DynamicAttribute attribute : definition.getAttributes()) {
				// Each field is found by the attribute id that render used as its element id. The
				// ids are written into the script as they are.
				script.append("document.getElementById('").append(attribute.getAttributeId()).append("').readOnly = true;\n");
			}
		}
		return script;
	}

	/** Stores the posted values of the session attributes under the enrollment. */
	public void saveValues(final TransactionContext context, final String enrollmentId) {
		final Connection connection = context.getConnection();
		try {
			// Only session-scope attributes are saved, whatever the form drew.
			final List<DynamicAttribute> attributes = AttributeLoader.load(context.getContextManager(), connection, null, AttributeScope.SESSION);
			// REPLACE removes any row that clashes on a key of the table before inserting. A
			// repeated save overwrites rather than duplicates wherever owner and attribute make up
			// such a key.
			try (PreparedStatement ps = connection.prepareStatement("REPLACE INTO dynamic_attribute_values (owner_id, attribute_id, attribute_value) VALUES (?, ?, ?)")) {
				for (final DynamicAttribute attribute : attributes) {
					final String value = context.getStringParameter(attribute.getAttributeId(), null);
					// An attribute that was not posted keeps its stored value. A posted empty
					// string is stored as empty.
					if (value == null) {
						continue;
					}
					ps.setString(1, enrollmentId);
					ps.setString(2, attribute.getAttributeId());
					ps.setString(3, value);
					ps.executeUpdate();
				}
			}
		} catch (final SQLException e) {
			// Database errors are rethrown unchecked, so callers do not declare SQLException.
			throw new IllegalStateException(e);
		}
	}
}
