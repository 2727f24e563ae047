package com.lorlator.view.template;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type or method that the page templates call, so it is kept though no Java code calls it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface TemplateMethod {

	// Runtime retention lets reflection read the mark. usage has no default, so every use must
	// name one.
	TemplateUsage usage();
}
