/*
 * Describes a plain page button that chained setters configure and generate renders as markup. The
 * three factories differ only in whether an icon is given and whether the label is shown.
 */
package com.lorlator.view.component.button;

import com.lorlator.view.component.icon.IconType;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Button;

/**
 * A button of a page's controls (not a submit button): its label, maybe an icon (alone or beside
 * the label), a tooltip and style classes.
 */
public final class ComponentButton {

	private final String id;
	private final String label;
	private final IconType icon;
	private boolean showLabel;
	private String tooltip;
	private String cssClass;

	private ComponentButton(final String id, final String label, final IconType icon, final boolean showLabel) {
		this.id = id;
		this.label = label;
		this.icon = icon;
		this.showLabel = showLabel;
	}

	public static ComponentButton create(final String id, final String label) {
		// Create and createWithIcon show the label, while createIconOnly hides it.
		return new ComponentButton(id, label, null, true);
	}

	public static ComponentButton createWithIcon(final String id, final String label, final IconType icon) {
		return new ComponentButton(id, label, icon, true);
	}

	public static ComponentButton createIconOnly(final String id, final String label, final IconType icon) {
		return new ComponentButton(id, label, icon, false);
	}

	/**
	 * Each setter returns this, so calls can be chained before generate.
	 */
	public ComponentButton setShowLabel(final boolean showLabel) {
		this.showLabel = showLabel;
		return this;
	}

	public ComponentButton setTooltip(final String tooltip) {
		this.tooltip = tooltip;
		return this;
	}

	public ComponentButton setCssClass(final String cssClass) {
		this.cssClass = cssClass;
		return this;
	}

	/** The button's markup. */
	public Element generate() {
		final Button button = new Button();
		// Type "button" keeps a click from submitting the enclosing form.
		button.setType("button");
		button.setID(id);
		// A cssClass of "primary" gives "component-button primary", and null gives only the base
		// class.
		button.setClass(cssClass == null ? "component-button" : "component-button " + cssClass);
		if (tooltip != null) {
			button.setTitle(tooltip);
		}
		if (icon != null) {
			// The icon comes before the label, so in an icon-with-label button it appears on the
			// left.
			button.addElement(icon.createIcon());
		}
		// When showLabel is false, the label is not written anywhere in the markup.
		if (showLabel) {
			button.addElement(StringEscapeUtils.escapeHtml4(label));
		}
		return button;
	}
}
