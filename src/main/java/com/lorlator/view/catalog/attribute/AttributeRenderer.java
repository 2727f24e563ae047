package com.lorlator.view.catalog.attribute;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.permission.AccessFlags;
import com.lorlator.view.ViewContext;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

/**
 * Renders the dynamic attributes of a catalog item as rows of a form: the attribute's label, then its value
 * (an input where the attribute may be written, the plain value where it may only be read).
 */
public class AttributeRenderer {

	private final Enrollment item;
	private final AttributeDefinition definition;
	private String target;

	public AttributeRenderer(final Enrollment item, final AttributeDefinition definition) {
		this.item = item;
		this.definition = definition;
	}

	/** The class of the editor the text inputs use, null for plain inputs. */
	public void setTarget(final String target) {
		this.target = target;
	}

	/**
	 * The rows of the attributes: each attribute the permissions (by attribute id; all where none given) let the user
	 * read; editable where the page is and the permissions let the user write. Null where there is no attribute.
	 */
	public Element render(final ViewContext context, final boolean editable, final String title,
			final Map<String, AccessFlags> permissions, final boolean readOnly, final String documentRoot,
			final TimeZone timeZone, final String prefix) {
		if (definition == null) {
			return null;
		}
		final List<DynamicAttribute> attributes = definition.getAttributes(context.getLocale());
		if (attributes.isEmpty()) {
			return null;
		}
		final Map<String, String> values = item.getModuleAttributeValues();
		final ElementContainer rows = new ElementContainer();
		for (final DynamicAttribute attribute : attributes) {
			// Without a permissions map, or without an entry for this id, flags stays null, and
			// null counts as full read and write access.
			final AccessFlags flags = permissions == null ? null : permissions.get(attribute.getAttributeId());
			if (flags != null && !flags.grantsRead()) {
				continue;
			}
			// A missing or null value shows as "".
			final String value = StringUtils.defaultString(values.get(attribute.getAttributeId()));
			// The bundle is checked first, so a label key it lacks falls back to the code, as a
			// null key does.
			final String label = attribute.getLabelKey() == null ? attribute.getCode()
					: context.getBundle().containsKey(attribute.getLabelKey()) ? context.getBundle().getString(attribute.getLabelKey())
							: attribute.getCode();
			final TR row = new TR().addElement(new TD(StringEscapeUtils.escapeHtml4(label)));
			// Writing needs an editable page that is not read only, and either no flags or flags
			// that grant write.
			if (editable && !readOnly && (flags == null || flags.grantsWrite())) {
				// The name is the prefix (none when null) followed by the id: prefix "a_" and id
				// "7" give "a_7".
				final Input input = new Input(Input.TEXT, StringUtils.defaultString(prefix) + attribute.getAttributeId(), value);
				if (target != null) {
					input.setClass(target);
				}
				row.addElement(new TD(input));
			} else {
				// Read-only values are HTML-escaped text, not fields.
				row.addElement(new TD(StringEscapeUtils.escapeHtml4(value)));
			}
			rows.addElement(row);
		}
		// An empty container, not null, when the user can read none of the attributes.
		return rows;
	}
}
