/*
 * Maps an XLIFF note to its text, turning a null value into an empty string so callers always get
 * non-null text.
 */
package com.lorlator.appl.language.notes;

import com.google.common.base.Function;
import com.google.common.base.Strings;

import oasis.names.tc.xliff.document._1.Note;

class NoteValueFunction implements Function<Note, String> {

	final NoteOwner owner;
	
	NoteValueFunction(final NoteOwner owner) {
		this.owner = owner;
	}
	
	@Override
	public String apply(Note input) {
		return Strings.nullToEmpty(input.getValue());
	}
	
	
}
