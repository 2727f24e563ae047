package com.lorlator.appl;

/**
 * Captures the name of a value and the actual value. A usual programming
 * construct.
 */
public final class NamedValue {
	public NamedValue(String name, String value, String desc) {
		super();
		this.name = name;
		this.value = value;
		this.setDescription(desc);

	}

	private String name;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	private String value;

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
