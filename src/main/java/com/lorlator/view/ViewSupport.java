package com.lorlator.view;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How classes are bound to the views that show them.
 */
public final class ViewSupport {

	/**
	 * Only a holder of the nested types; never instantiated.
	 */
	private ViewSupport() {
	}

	/** The ways a class can be shown. */
	public enum BindingFormat {
		/** Written out as JSON. */
		JSON,
		/** Filled into a template. */
		TEMPLATE,
		/** Rendered by the MVC support of the pages. */
		MVC_SUPPORT
	}

	/** Marks a class with the way it is shown. */
	@Documented
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface FormatBinding {

		BindingFormat format() default BindingFormat.JSON;

		/** The same as {@link #format()}, for the short form of the annotation. */
		BindingFormat value() default BindingFormat.JSON;
	}
}
