/*
 * Holds a mutable name/value pair with a fixed locked flag and a selection flag that starts false,
 * plus a class-wide string array cache that gets a one-element array when the class loads.
 * Equality and hashing depend on the name alone.
 */
package com.lorlator.appl.option;

public class NamedValue {
	
	private String name;
	private String value;
	private final boolean locked;
	private boolean selected;

	/**
	 * Shared by every instance; setCache may replace it with any array, null included.
	 */
	private static String[] cache;

	static {
		if(getCache() == null) {
			setCache(new String[1]);
		}
	}
	
	public NamedValue(final String name, final String value, final boolean locked) {
		this.name = name;
		this.value = value;
		this.locked = locked;
		this.selected = false;
	}
	
	public NamedValue(final String value, final boolean locked) {
		this(null, value, locked);
	}
	
	public NamedValue(final boolean locked) {
		this(null, locked);
	}
	
	public void setName(final String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setValue(final String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	public boolean isLocked() {
		return this.locked;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(final boolean selected) {
		this.selected = selected;
	}
	
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
	
	public boolean equals(final Object o) {
		if(o instanceof NamedValue) {
			final NamedValue nv = (NamedValue)o;
			// Two values are equal only when both names are non-null and equal, so an unnamed
			// value is not equal even to itself; value, locked and selected play no part.
			return nv.name != null && name != null && nv.name.equals(name);
		} else
			return false;
	}

	public static void setCache(final String[] cache) {
		NamedValue.cache = cache;
	}

	public static String[] getCache() {
		return cache;
	}
	
}
