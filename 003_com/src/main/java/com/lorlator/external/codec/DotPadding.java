/*
 * Pads a string on the right with dots to at least four characters, and removes every dot from a
 * string.
 */
package com.lorlator.external.codec;

import org.apache.commons.lang3.StringUtils;

public final class DotPadding {
	private DotPadding() {
	}
	
	public static final String padDots(final String s) {
		return StringUtils.rightPad(s, 4, '.');
	}
	
	public static final String stripDots(final String s) {
		return StringUtils.replace(s, ".", "");
	}
}
