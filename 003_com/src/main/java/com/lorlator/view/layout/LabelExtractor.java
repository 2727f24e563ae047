package com.lorlator.view.layout;

import com.google.common.base.Function;

/**
 * A Function that returns the label of a TextRange
 */
final class LabelExtractor implements Function<TextRange, String> {

	@Override
	public final String apply(final TextRange range) {
		return range.label;
	}
}
