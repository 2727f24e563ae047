package com.lorlator.editor;

import com.google.common.base.Predicate;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps the values of a list the module editor page was sent that are not blank.
 */
public class ValueTransformer implements Predicate<String> {

	private final ModuleEditorPage page;

	public ValueTransformer(ModuleEditorPage page) {
		this.page = page;
	}

	@Override
	public boolean apply(String value) {
		// Null, empty and whitespace-only values are dropped; the page plays no part in the test.
		return StringUtils.isNotBlank(value);
	}
}
