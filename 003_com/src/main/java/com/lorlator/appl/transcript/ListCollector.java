/*
 * Appends each consumed transcript line to the caller's list in arrival order; the list itself is
 * held, so the caller sees every addition.
 */
package com.lorlator.appl.transcript;

import com.lorlator.util.ItemConsumer;

import java.util.List;

class ListCollector implements ItemConsumer<TranscriptLine> {
	ListCollector(TranscriptBuilder3 builder, List list) {
		this.builder = builder;
		this.items = list;
	}

	@Override
	public final void accept(TranscriptLine item) {
		this.items.add(item);
	}

	final TranscriptBuilder3 builder;
	final List items;
}
