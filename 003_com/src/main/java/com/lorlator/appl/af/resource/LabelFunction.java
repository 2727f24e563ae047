/*
 * Maps a Resource2 to its label as a Guava Function; Resource2 keeps one shared instance in
 * labelOf.
 */
package com.lorlator.appl.af.resource;

import com.google.common.base.Function;

final class LabelFunction implements Function<Resource2, String> {

	/* (non-Javadoc)
	 * @see com.google.common.base.Function#apply(java.lang.Object)
	 */
	@Override
	public String apply(Resource2 resource) {
		return resource.getLabel();
	}

}
