package com.lorlator.element;

/**
 * A member of a JSON object: its name and its value.
 */
public final class JsonNode {

	final String name;
	final Element2 value;

	public JsonNode(String name, Element2 value) {
		this.name = name;
		// A null value is stored as the JSON null element, so writing never meets a null.
		this.value = value == null ? Element2.NULL : value;
	}

	public String getName() {
		return name;
	}

	public Element2 getValue() {
		return value;
	}
}
