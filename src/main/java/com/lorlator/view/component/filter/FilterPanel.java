package com.lorlator.view.component.filter;

import com.lorlator.util.FormFields;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;

/**
 * A panel of filter fields above a list: a form posting to the page's action with its hidden
 * fields, its sections of fields and, where asked, a button that applies the filter.
 */
public class FilterPanel {

	private final String id;
	private final String action;
	private final ResourceBundle bundle;
	private final List<Element> hiddenFields = new ArrayList<Element>();
	private final List<Element> sections = new ArrayList<Element>();
	private String view;
	private boolean expanded;
	private boolean submitButton;
	private String submitLabel;

	private FilterPanel(final String id, final String action, final ResourceBundle bundle) {
		this.id = id;
		this.action = action;
		this.bundle = bundle;
	}

	/**
	 * @param id the id of the panel
	 * @param action the URL the filter form posts to
	 * @param bundle the labels of the panel
	 */
	public static FilterPanel create(final String id, final String action, final ResourceBundle bundle) {
		return new FilterPanel(id, action, bundle);
	}

	/** Sets the view of the page the filter applies to. */
	public void setView(final String view) {
		this.view = view;
	}

	public void setExpanded(final boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * @param submitButton whether the panel has a button that applies the filter
	 * @param label the label of the button; null for the bundle's label of a filter button
	 */
	public void setSubmitButton(final boolean submitButton, final String label) {
		this.submitButton = submitButton;
		// The label is kept even with the button off, but used only when it is on.
		this.submitLabel = label;
	}

	public void addHiddenField(final String id, final String name, final String value) {
		hiddenFields.add(FormFields.hiddenInput(id, name, value));
	}

	public void addHiddenField(final String name, final String value) {
		hiddenFields.add(FormFields.hiddenInput(name, value));
	}

	public void addSection(final Element section) {
		sections.add(section);
	}

	/** The panel: its form with the hidden fields, the sections and the button. */
	public Element generate() {
		final Div panel = new Div();
		panel.setID(id);
		// Expanded only adds a style class; the fields are rendered either way.
		panel.setClass(expanded ? "filter-panel expanded" : "filter-panel");
		// The form posts to the action given at creation.
		final Form form = new Form(action, Form.POST);
		// The view goes first, as a hidden field named view, ahead of the other hidden fields.
		if (view != null) {
			form.addElement(FormFields.hiddenInput("view", view));
		}
		for (final Element field : hiddenFields) {
			form.addElement(field);
		}
		for (final Element section : sections) {
			// Each section is wrapped in its own div of class filter-section, in the order added.
			form.addElement(new Div().addElement(section).setClass("filter-section"));
		}
		if (submitButton) {
			final Input button = new Input(Input.SUBMIT);
			// Without a label of its own, the button uses the bundle's button.filter text; a
			// bundle lacking that key makes getString throw MissingResourceException.
			button.setValue(submitLabel != null ? submitLabel : bundle.getString("button.filter"));
			form.addElement(button);
		}
		return panel.addElement(form);
	}
}
