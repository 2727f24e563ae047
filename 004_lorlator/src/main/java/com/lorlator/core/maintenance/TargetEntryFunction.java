/*
 * Turns a TargetRecord into a map entry whose key is the record's toString and whose value is its
 * getValue result for the owning ParameterMapping's config context.
 */
package com.lorlator.core.maintenance;

import com.lorlator.util.MapEntry;
import com.lorlator.util.ParameterFactory;

import java.util.Map;

class TargetEntryFunction implements ParameterFactory<TargetRecord, Map.Entry<String, String>> {

	final ParameterMapping owner;

	TargetEntryFunction(ParameterMapping parameterMapping) {
		this.owner = parameterMapping;
	}

	@Override
	public final Map.Entry<String, String> apply(TargetRecord targetRecord) {
		// owner.config.context is read on each call rather than captured when the function is
		// built.
		MapEntry<String, String> targetEntry = new MapEntry<>(targetRecord.toString(), targetRecord.getValue(owner.config.context));
		return targetEntry;
	}

}
