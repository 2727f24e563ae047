package com.lorlator.cache2.loaders;

import com.google.common.base.Function;

/**
 * The handlers a report's values are written through, a format each.
 */
public final class ValueHandlers {

	private ValueHandlers() {
	}

	/** Escapes the characters XML reserves; null is written empty. */
	public static Function<String, String> forXml() {
		// A new function each call; it keeps no state between values.
		return new Function<String, String>() {
			@Override
			public String apply(String value) {
				if (value == null) {
					return "";
				}
				// Sized to the input; escaping only lengthens the text, so the builder may grow.
				StringBuilder out = new StringBuilder(value.length());
				// Works char by char, so surrogate pairs pass through unchanged: "a<b" gives
				// "a&lt;b".
				for (char c : value.toCharArray()) {
					switch (c) {
						case '&':
							out.append("&amp;");
							break;
						case '<':
							out.append("&lt;");
							break;
						case '>':
							out.append("&gt;");
							break;
						case '"':
							out.append("&quot;");
							break;
						case '\'':
							out.append("&apos;");
							break;
						default:
							out.append(c);
					}
				}
				return out.toString();
			}
		};
	}
}
