package com.lorlator.appl.enrollment;

import com.google.common.base.Function;

/**
 * Maps a mode to its code.
 */
final class ModeNamer implements Function<Mode, String> {

	@Override
	public String apply(Mode mode) {
		// Reads the code field, not getName() as ModeLabeler does.
		return mode.code;
	}
}
