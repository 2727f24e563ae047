/*
 * Pairs a name with an arbitrary value and owns one static session string shared by every caller
 * in the class loader. The session changes only through setCurrentSession, which Allocation calls;
 * Scope's constructor reads it and, when it is null, pushes this class's label into ViewContext.
 */
package com.lorlator.external.skillsoft.olsa.records;

import com.lorlator.view.ViewContext;

import java.io.Serializable;

public final class Scope implements Serializable {
	
	private static final long serialVersionUID = 5782388194755045415L;
	
	/**
	 * Set once in the static block below; the constructor passes it to ViewContext.setLabel.
	 */
	private static final String label;
	
	/**
	 * Starts non-null, so the constructor's null branch runs only after someone calls
	 * setCurrentSession(null).
	 */
	private static String currentSession = "";
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		// decodes the label in place; the first character is always processed
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 221;
					break;
				case 1:
					key = 181;
					break;
				case 2:
					key = 66;
					break;
				case 3:
					key = 252;
					break;
				case 4:
					key = 173;
					break;
				case 5:
					key = 216;
					break;
				default:
					key = 118;
					break;
			}
			chars[index] = (char) (chars[index] ^ (110 ^ key));
			index++;
		} while (index < length);

		label = new String(chars).intern();
	}
	
	public Scope(String name, Object value) {
		String before = getCurrentSession();
		this.name = name;
		this.value = value;
		// The label is pushed only when no session is set; any non-null session leaves ViewContext
		// untouched.
		if (before == null) {
			ViewContext.setLabel(label);
		}
	}
	public final String name;
	public final Object value;
	
	public static void setCurrentSession(String currentSession) {
		Scope.currentSession = currentSession;
	}
	public static String getCurrentSession() {
		return currentSession;
	}
	
}
