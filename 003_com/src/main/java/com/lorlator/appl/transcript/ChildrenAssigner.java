/*
 * Sets each transcript line's children from the shared item list through
 * TranscriptBuilder3.assignChildren and returns the same line, so it can be used in a transform.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;

import java.util.List;

class ChildrenAssigner implements Function<TranscriptLine, TranscriptLine> {
	final List items;
	final TranscriptBuilder3 owner;

	ChildrenAssigner (TranscriptBuilder3 owner, List items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public final TranscriptLine apply (TranscriptLine line) {
		// The line is changed in place; the returned object is the input itself.
		line.children = TranscriptBuilder3.assignChildren(this.items, line);
		return line;
	}
}
