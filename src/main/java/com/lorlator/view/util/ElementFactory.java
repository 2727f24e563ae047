package com.lorlator.view.util;

import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.ConcreteElement;
import org.apache.ecs.Element;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;

/**
 * Builds the ECS elements of a page: tags, texts (escaped), form fields and links.
 */
public class ElementFactory {

	/** An empty element of the given tag. */
	public Element createElement(final String elementType) {
		// Returned as Element, but the methods below cast it back to ConcreteElement, so this must
		// keep returning one.
		final ConcreteElement element = new ConcreteElement();
		element.setElementType(elementType);
		return element;
	}

	/** An element of the given tag holding the given text, escaped. */
	public Element createLabeledElement(final String elementType, final String labelText) {
		final ConcreteElement element = (ConcreteElement) createElement(elementType);
		// The label text is escaped before it is wrapped; a null label gives an element with empty
		// text instead of failing.
		element.addElementToRegistry(new StringElement(escapeText(labelText)));
		return element;
	}

	/** The given text, escaped. */
	public Element createTextElement(final String value) {
		return new StringElement(escapeText(value));
	}

	/** A Y/N flag as a parameter: key=Y or key=N. */
	public String encodeFlag(final String key, final boolean val) {
		// For example, encodeFlag("show", true) gives show=Y, and false gives show=N.
		return key + '=' + (val ? 'Y' : 'N');
	}

	public String escapeText(final String value) {
		// Null becomes the empty string, so every escaped text in this class may be null.
		return value == null ? "" : StringEscapeUtils.escapeHtml4(value);
	}

	/** A hidden field of the given name, empty. */
	public Element createHiddenElement(final String fieldName) {
		return new Input(Input.HIDDEN, fieldName, "");
	}

	/** An empty element of the given tag in the language of the context. */
	public Element createElementWith(final String elementType, final ViewContext viewContext) {
		final ConcreteElement element = (ConcreteElement) createElement(elementType);
		element.setLang(viewContext.getLocale().getLanguage());
		return element;
	}

	/** An input field of the given type, named and identified by id, with its value, width and maximum length. */
	public Element createInputElement(final String id, final String type, final String value, final int fieldLength,
			final int maxLength) {
		// The id is also the input's name; a null value renders as an empty one.
		final Input input = new Input(type, id, value == null ? "" : value);
		input.setID(id);
		input.setSize(fieldLength);
		input.setMaxlength(maxLength);
		return input;
	}

	/** As {@link #createInputElement}, checked where selected (check boxes, radio buttons). */
	public Element createCheckedInputElement(final String id, final String type, final String value, final int fieldLength,
			final int maxLength, final boolean selected) {
		final Input input = (Input) createInputElement(id, type, value, fieldLength, maxLength);
		input.setChecked(selected);
		return input;
	}

	/** A link to the given URL showing the given title, escaped. */
	public Element createLinkElement(final String title, final String url) {
		return new A(url, escapeText(title));
	}

	/** A button showing the given label. */
	public Element createButtonElement(final String label) {
		final Input button = new Input();
		button.setType(Input.BUTTON);
		// A null label gives a button with an empty value.
		button.setValue(label == null ? "" : label);
		return button;
	}

	/** A drop-down list of the given options, the one of the given value selected. */
	public Element createSelectElement(final String name, final Option[] options, final String selected) {
		for (final Option option : options) {
			// Every option is reset, so a null selected leaves none selected. Options are matched
			// on their value attribute and changed in place.
			option.setSelected(selected != null && selected.equals(option.getAttribute("value")));
		}
		return new Select(name, options);
	}

	/** A span holding the given text, escaped. */
	public Element createSpanElement(final String text) {
		return new Span(escapeText(text));
	}
}
