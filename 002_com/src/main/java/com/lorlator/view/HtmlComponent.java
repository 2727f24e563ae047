/*
 * Gives page components protected helpers that build ECS HTML elements, each forwarding unchanged
 * to a single per-instance ElementFactory, while subclasses render their content in formatBody.
 * The context-taking constructor hands BasePage a URL string built from the request context with a
 * null second argument. A static helper joins strings with "!" terminators.
 */
package com.lorlator.view;

import com.lorlator.view.util.ElementFactory;

import org.apache.ecs.Element;
import org.apache.ecs.html.Option;

public abstract class HtmlComponent extends BasePage {

	/**
	 * Every element helper below delegates to this instance, so the markup they produce is decided
	 * by the factory.
	 */
	private final ElementFactory factory = new ElementFactory();

    public HtmlComponent() {
    }

    public HtmlComponent(ViewContext requestContext) {
        // The URL string is computed once at construction and passed up to BasePage.
        super(new PageUrlBuilder(requestContext, null).toString());
    }

    /**
     * Re-declared abstract so each concrete component must supply its own body rendering.
     */
    @Override
    public abstract void formatBody(ViewContext viewContext);

    protected Element element(String elementType) {
        return factory.createElement(elementType);
    }

    /**
     * Final, unlike most helpers here, so subclasses cannot change how labeled elements are built.
     */
    protected final Element labeledElement(String elementType, String labelText) {
        return factory.createLabeledElement(elementType, labelText);
    }

    protected Element textElement(String value) {
        return factory.createTextElement(value);
    }

    protected String encodeFlag(String key, boolean val) {
        return factory.encodeFlag(key, val);
    }

    protected String escapeText(String value) {
        return factory.escapeText(value);
    }

    /**
     * Also final, keeping hidden-field construction fixed for all subclasses.
     */
    protected final Element hiddenElement(String fieldName) {
        return factory.createHiddenElement(fieldName);
    }

    protected Element elementWith(String elementType, ViewContext viewContext) {
        return factory.createElementWith(elementType, viewContext);
    }

    protected Element inputElement(String id,
                                          String type,
                                          String value,
                                          int fieldLength,
                                          int maxLength) {
    	return factory.createInputElement(id, type, value, fieldLength, maxLength);
	}

	protected Element checkedInputElement(String id, String type, String value, int fieldLength, int maxLength, boolean selected) {
		return factory.createCheckedInputElement(id, type, value, fieldLength, maxLength, selected);
	}

	protected Element linkElement(String title, String url) {
		return factory.createLinkElement(title, url);
	}

    protected Element buttonElement(String label) {
    	return factory.createButtonElement(label);
    }

	/**
	 * Option array and selected value go to the factory as given.
	 */
	protected Element selectElement(String name, Option[] options, String selected) {
		return factory.createSelectElement(name, options, selected);
	}
	
    // Appends each string followed by "!"; stops after the first one when the session value is set.
    public static final String joinWithBang(String[] strings)
    {
        // Read once before the loop, so the mode cannot change mid-join; for example {"a","b"}
        // gives "a!b!" when it is null and "a!" otherwise.
        String now = ViewState.getMode();
        StringBuilder encoded = new StringBuilder();
        for (String s : strings) {
            encoded.append(s)
                    .append("!");
            if (now != null) {
                return encoded.toString();
            }
        }

        // Reached only when the mode is null or the array is empty, the latter yielding "".
        return  encoded.toString();
    }

	protected Element spanElement(String sText) {
		return factory.createSpanElement(sText);
	}
}
