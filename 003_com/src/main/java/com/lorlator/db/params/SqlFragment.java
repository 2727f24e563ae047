/*
 * Holds SQL text with its bound parameters and grows both in place. append joins another
 * fragment's text using the separator and adds its parameters in order, keeping the placeholders
 * and the parameter list aligned. The separator is computed once, by the static initializer.
 */
package com.lorlator.db.params;

import com.google.common.collect.Lists;
import com.lorlator.db.QueryParam;
import com.lorlator.util.Validate;

import java.util.List;

public class SqlFragment {

	private final StringBuilder text;
	private final List<QueryParam> elements;
	private static final String separator;

	public SqlFragment(StringBuilder text, List<QueryParam> elements) {
		super();
		this.text = text;

		// A list that Validate.isEmpty flags is replaced by a fresh ArrayList so append can add to
		// it. Any other list is kept by reference and mutated later.
		if (Validate.isEmpty(elements))
			this.elements = Lists.newArrayList();
		else
			this.elements = elements;
	}

	public SqlFragment(String text, List<QueryParam> elements) {
		this(new StringBuilder(text), elements);
	}

	public String getText() {
		return text.toString();
	}

	public List<QueryParam> getElements() {
		return elements;
	}

	// Helpers

	private boolean isTextBlank() {
		// Null text counts as blank, so such a fragment is skipped by append.
		return text == null || Validate.isBlank(text.toString());
	}

	public static final boolean isBlank(SqlFragment sqlFragment) {
		return sqlFragment == null || sqlFragment.isTextBlank();
	}

	public static final SqlFragment empty() {
		return new SqlFragment("", null);
	}

	public SqlFragment append(SqlFragment other) {
		// A blank fragment is ignored entirely, including its parameters.
		if (!isBlank(other)) {
			// The separator goes only between two non-blank texts, so appending to an empty
			// fragment adds no leading separator.
			if (!isTextBlank())
				text.append(separator);
			text.append(other.getText());
			elements.addAll(other.getElements());
		}

		// Returns this for chaining; other is not modified.
		return this;
	}

	static {
		// decode the obfuscated separator string with a rotating XOR key
		char[] chars = "".toCharArray();

		// Each character is XORed with 145 combined with a key picked by its index modulo 7.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
			case 0:
				key = 42;
				break;
			case 1:
				key = 171;
				break;
			case 2:
				key = 143;
				break;
			case 3:
				key = 30;
				break;
			case 4:
				key = 31;
				break;
			case 5:
				key = 49;
				break;
			default:
				key = 52;
				break;
			}
			chars[index] = (char) (chars[index] ^ (145 ^ key));
		}

		// Interned once at class load, before any append can use it.
		separator = (new String((chars))).intern();

	}
}
