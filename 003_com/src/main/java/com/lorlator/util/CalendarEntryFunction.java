/*
 * Guava function that turns a CodeMapper into an entry pairing the mapper's calendar field with
 * the owner's source value formatted by that mapper.
 */
package com.lorlator.util;

import com.google.common.base.Function;

import java.util.Map;

class CalendarEntryFunction implements Function<CodeMapper, Map.Entry<Integer, String>> {

	final EntryOwner owner;
	
	CalendarEntryFunction(EntryOwner owner) {
		this.owner = owner;
	}
	
	@Override
	public final Map.Entry<Integer, String> apply(CodeMapper t) {
		return new MapEntry<>(t.calendarField, t.format(owner.source.value));
	}
}
