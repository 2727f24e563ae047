/*
 * Guava Function that maps each FieldKey to its FieldSpec, for use in collection transforms.
 */
package com.lorlator.dao.binding;

import com.google.common.base.Function;
import com.lorlator.appl.language.bundle.FieldSpec;

final class ExtractTerm implements Function<FieldKey, FieldSpec> {
	/* (non-Javadoc)
	 * @see com.google.common.base.Function#apply(java.lang.Object)
	 */
	@Override
	public FieldSpec apply(FieldKey input) {
		// Delegates straight to spec() with no caching.
		return input.spec();
	}
}
