/*
 * Function that resolves a bundle source's name by delegating to the owning LocaleMapper.
 */
package com.lorlator.appl.language;

import com.google.common.base.Function;

class ResolvedNameFunction implements Function<BundleSource, String> {
	final LocaleMapper owner;

	ResolvedNameFunction(LocaleMapper owner) {
		this.owner = owner;
	}

	@Override
	public String apply(BundleSource source) {
		return owner.resolveName(source);
	}
}
