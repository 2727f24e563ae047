/*
 * Guava Function mapping a config to its location code; apply never reads the stored owner
 * builder.
 */
package com.lorlator.appl.esignature;

import com.google.common.base.Function;

class LocationCodeFunction implements Function<ESignatureConfig, String> {

	LocationCodeFunction(final ESignatureBuilder owner) {
		this.owner = owner;
	}

	@Override
	public String apply(ESignatureConfig input) {
		return input.locationCode();
	}
	
	final ESignatureBuilder owner;
}
