package com.lorlator.custom.porsche.ui.catalog.editor;

import com.google.common.base.Optional;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.custom.porsche.attributes.AttributeGroup;

import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

/**
 * The editor of an item's grouped attributes: a warning listing the attributes the groups lack, the summary of
 * the attributes (when the editor is off), and one drop-down a supported attribute (when it is on).
 */
public class GroupEditor {

	private final AttributeDefinition attributes;
	private final boolean enabled;
	private final String html;

	public GroupEditor(final AttributeDefinition attributes, final ResourceBundle bundle, final List<String> missingLabels,
			final boolean missing, final boolean enabled, final Optional<?> cheatSheet) {
		this.attributes = attributes;
		this.enabled = enabled;
		final StringBuilder builder = new StringBuilder();
		// The warning appears only when the item is flagged as missing attributes and there is at
		// least one label. Each label is escaped before it goes into the markup.
		if (missing && !missingLabels.isEmpty()) {
			builder.append("<div class=\"warning\"><ul>");
			for (final String label : missingLabels) {
				builder.append("<li>").append(StringEscapeUtils.escapeHtml4(label)).append("</li>");
			}
			builder.append("</ul></div>");
		}
		// Any object may be passed as the cheat sheet: its String.valueOf text is escaped. An
		// absent one adds nothing.
		if (cheatSheet.isPresent()) {
			builder.append("<div class=\"cheatSheet\">").append(StringEscapeUtils.escapeHtml4(String.valueOf(cheatSheet.get())))
					.append("</div>");
		}
		// The markup is built once here, so isEmpty and getHtml always agree.
		this.html = builder.toString();
	}

	/** Whether the editor has neither a warning nor a summary to show. */
	public boolean isEmpty() {
		return html.isEmpty();
	}

	/** The warning and the summary. */
	public String getHtml() {
		return html;
	}

	/** The drop-downs of the supported attributes (their group's codes), or null when the editor is off. */
	public Element getElement() {
		// The result is also null when there is no attribute definition.
		if (!enabled || attributes == null) {
			return null;
		}
		final Div div = new Div();
		div.setClass("attributeGroups");
		for (final DynamicAttribute attribute : AttributeGroup.supportedAttributes(attributes.getAttributes(null))) {
			final Select select = new Select(attribute.getKey());
			for (final String code : AttributeGroup.forKey(attribute.getCode()).getCodeMap().keySet()) {
				// The option whose code equals the attribute's current value is preselected. The
				// code is both the option's value and its text.
				select.addElement(new Option(code).setSelected(code.equals(attribute.getValue())).addElement(code));
			}
			div.addElement(new Div().addElement(StringEscapeUtils.escapeHtml4(attribute.getCode()) + " ").addElement(select));
		}
		return div;
	}
}
