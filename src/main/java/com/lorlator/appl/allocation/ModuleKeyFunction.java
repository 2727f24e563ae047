/*
 * Maps each module to its key, for use in Guava transforms over modules.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Function;

/**
 * A module's key.
 */
final class ModuleKeyFunction implements Function<Module, String> {

	@Override
	public String apply(Module module) {
		return module.key;
	}
}
