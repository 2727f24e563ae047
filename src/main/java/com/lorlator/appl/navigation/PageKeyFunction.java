/*
 * Guava function that maps each page to its code field, read directly.
 */
package com.lorlator.appl.navigation;

import com.google.common.base.Function;

/**
 * A page's code.
 */
final class PageKeyFunction implements Function<NavPage, String> {

	@Override
	public String apply(NavPage page) {
		return page.code;
	}
}
