package com.lorlator.view.catalog;

import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;

/**
 * Renders the image field of a catalog item: the image, the hidden field that posts its address and, where the
 * item is edited, the button that opens the image picker of the user's own images.
 */
public final class EntryTransform {

	private EntryTransform() {
	}

	public static Element transform(final ViewContext context, final String field, final String imageUrl,
			final String language, final String formName, final boolean editable, final String prefix, final String userId) {
		// A null prefix leaves the field name alone. The picker gets this name, and the hidden
		// input's id is this name, so the two must match.
		final String name = StringUtils.defaultString(prefix) + field;
		final ElementContainer container = new ElementContainer();
		final IMG image = new IMG(StringUtils.defaultString(imageUrl));
		// The image's id is the name plus "Image", for example photoImage for field photo.
		image.setID(name + "Image");
		container.addElement(image);
		final Input input = new Input(Input.HIDDEN, name, StringUtils.defaultString(imageUrl));
		input.setID(name);
		container.addElement(input);
		if (editable) {
			final Input button = new Input(Input.BUTTON, name + "Pick", "...");
			// Each argument is escaped for a single-quoted JavaScript string. A null user id or
			// language is passed as empty.
			button.setOnClick("openImagePicker('" + StringEscapeUtils.escapeEcmaScript(formName) + "','"
					+ StringEscapeUtils.escapeEcmaScript(name) + "','" + StringEscapeUtils.escapeEcmaScript(StringUtils.defaultString(userId))
					+ "','" + StringEscapeUtils.escapeEcmaScript(StringUtils.defaultString(language)) + "')");
			container.addElement(button);
		}
		return container;
	}
}
