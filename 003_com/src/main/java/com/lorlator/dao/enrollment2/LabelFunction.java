/*
 * Guava function that maps a ModuleProgress to its label string.
 */
package com.lorlator.dao.enrollment2;

import com.google.common.base.Function;

final class LabelFunction implements Function<ModuleProgress, String> {

	@Override
	public String apply(ModuleProgress progress) {
		return progress.getLabel();
	}

}
