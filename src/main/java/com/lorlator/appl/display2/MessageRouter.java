package com.lorlator.appl.display2;

/**
 * The recipients a notice template's text may be routed to, as the template form lists them: the
 * value of each and the key of its label.
 */
public final class MessageRouter {

	private MessageRouter() {
	}

	/**
	 * Both arrays follow RecipientType declaration order, so index i in one matches index i in the
	 * other.
	 */
	public static String[] getValues() {
		final RecipientType[] types = RecipientType.values();
		final String[] values = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			values[i] = types[i].getFieldName();
		}
		return values;
	}

	public static String[] getLabelKeys() {
		final RecipientType[] types = RecipientType.values();
		final String[] keys = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			keys[i] = types[i].getLabelKey();
		}
		return keys;
	}
}
