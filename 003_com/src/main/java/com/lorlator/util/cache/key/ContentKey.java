/*
 * Identifies a cached content entry by group, kind, name and index, and carries a scope that is
 * never compared. Keys built from a session take their group and scope from it and use the CONTENT
 * kind. Equality and hashing rest on the same four fields. All fields are mutable, so changing one
 * after a key is stored in a hash map changes its hash.
 */
package com.lorlator.util.cache.key;

import com.lorlator.core.UserSession;

public class ContentKey {
	/**
	 * separator placed between the group and the rest of the key in toString()
	 */
	private static final String separator = "";
	
	private KeyKind kind;
	private String name;
	private int index;
	private String group;
	private String scope;

	/**
	 * constructor to cover common usage of content list,
	 * where typically the only difference in keys is the index
	 * @param session
	 * @param name
	 * @param index
	 */
	public ContentKey(UserSession session, String name, int index) {
		this(KeyKind.CONTENT, session.getGroup(), session.getScope(), name, index);
	}

	public ContentKey(KeyKind kind, String group, String scope, String name, int index) {
		this.kind = kind;
		this.name = name;
		this.index = index;
		this.group = group;
		this.scope = scope;
	}

	public String toString() {
		// Joins group, separator, kind name, name and index, with colons between the last three;
		// for example, group g, CONTENT, name list and index 2 give g, then separator, then
		// CONTENT:list:2.
		return getGroup() + separator + kind.name() + ':' + name + ':' + index;
	}

	public KeyKind getKind() {
		return kind;
	}

	public void setKind(KeyKind kind) {
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Label is an alias for name, and both accessors read and write the same field.
	 */
	public String getLabel() {
		return name;
	}

	public void setLabel(String label) {
		this.name = label;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}


	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public boolean equals(Object other) {
		if (other instanceof ContentKey) {
			ContentKey ckOther = (ContentKey)other;

			// Each check includes the one before it, so the result is true only when group, kind,
			// label and index all match.
			boolean equalGroup   = (getGroup().equals(ckOther.getGroup()));
			boolean equalKind  = equalGroup && (getKind().equals(ckOther.getKind()));
			boolean equalLabel = equalKind && (getLabel().equals(ckOther.getLabel()));
			boolean equalIndex = equalLabel && (getIndex() == ckOther.getIndex());

			return equalGroup && equalKind && equalLabel && equalIndex;
		} else {
			return false;
		}
	}

	/**
	 * Hashing the key string keeps hashCode consistent with equals, since both use only group,
	 * kind, name and index.
	 */
	public int hashCode() {
		return toString().hashCode();
	}
	
	/**
	 * Class-wide flag shared by every key and on by default, so isProduction returns false until
	 * setDebug(false) is called.
	 */
	private static boolean debug = true;
	public static void setDebug(boolean debug) {
		ContentKey.debug = debug;
	}
	
	public static boolean isDebug() {
		return debug;
	}
	public static boolean isProduction() {
		return !isDebug();
	}
}
