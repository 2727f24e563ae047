package com.lorlator.appl.language.bundle;

/**
 * The key of a field whose texts are submitted each under the prefix followed by the text's own
 * key (its number).
 */
public class SuffixSpec extends FieldSpec {

	/**
	 * Only hands the text on to FieldSpec; this type adds no state of its own.
	 */
	public SuffixSpec(String text) {
		super(text);
	}
}
