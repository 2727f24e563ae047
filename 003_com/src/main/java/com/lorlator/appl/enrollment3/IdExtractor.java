/*
 * Guava Function that maps an AttributeSummary to its key; AttributeSummary exposes a shared
 * instance as ID_EXTRACTOR.
 */
package com.lorlator.appl.enrollment3;

import com.google.common.base.Function;

import java.io.Serializable;

final class IdExtractor implements Function<AttributeSummary<? extends Serializable>,	 String> {
	@Override
	public String apply(AttributeSummary<? extends Serializable> source) {
		return source.getKey();
	}
	
}
