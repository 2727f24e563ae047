package com.lorlator.view.template;

/**
 * Where a type or method marked with {@link TemplateMethod} is used.
 */
public enum TemplateUsage {
	/** Read by the page templates. */
	TEMPLATE
}
