package com.lorlator.view.layout;

import com.google.common.base.Function;

public final class TextRange {

	public TextRange(String label, int lowerBound, int upperBound) {
		super();
		this.label = label;
		this.start = lowerBound;
		this.end = upperBound;
	}


	public final String label;

/**
 * A Function that returns the label of a TextRange
 */
public static final Function<TextRange, String> labelFunction = new LabelExtractor();

public final int start;
		public final int end;

}
