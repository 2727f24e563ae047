/*
 * Guava function that maps a module index entry to the string ModuleIndexEntry.titleOf returns for
 * it.
 */
package com.lorlator.core.index.module.field;

import com.google.common.base.Function;

final class CourseIdFunction implements Function<ModuleIndexEntry, String> {

	@Override
	public String apply(ModuleIndexEntry input) {
		return ModuleIndexEntry.titleOf(input);
	}
}
