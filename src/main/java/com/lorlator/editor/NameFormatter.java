package com.lorlator.editor;

import com.google.common.base.Function;
import com.lorlator.json.JsonValue;

/**
 * Turns a value of a list parameter of the module editor page (a prerequisite or objective) into
 * its json string.
 */
public class NameFormatter implements Function<String, JsonValue> {

	private final ModuleEditor page;

	public NameFormatter(ModuleEditor page) {
		this.page = page;
	}

	@Override
	public JsonValue apply(String value) {
		return JsonValue.string(value);
	}
}
