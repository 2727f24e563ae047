package com.lorlator.appl.enrollment;

import com.google.common.base.Function;
import com.lorlator.util.Descriptor;
import com.lorlator.util.Pair;

/**
 * Maps a mode to its name and its label in the reader's language.
 */
final class ModeLabeler implements Function<Mode, Pair<String, Descriptor>> {

	@Override
	public Pair<String, Descriptor> apply(final Mode mode) {
		// The label is a method reference, so it is resolved in a locale only when the descriptor
		// is called.
		return Pair.<String, Descriptor>of(mode.getName(), mode::getLabel);
	}
}
