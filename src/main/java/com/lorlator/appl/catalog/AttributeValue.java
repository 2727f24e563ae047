package com.lorlator.appl.catalog;

/**
 * The value a custom catalog attribute holds for an item: the attribute's id, and whether the
 * attribute is active and shown.
 */
public class AttributeValue {

	private final String id;
	/**
	 * active and visible are set separately; nothing here ties them, so an inactive attribute may
	 * still be visible.
	 */
	private final boolean active;
	private final boolean visible;

	public AttributeValue(final String id, final boolean active, final boolean visible) {
		this.id = id;
		this.active = active;
		this.visible = visible;
	}

	public String getId() {
		return id;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isVisible() {
		return visible;
	}
}
