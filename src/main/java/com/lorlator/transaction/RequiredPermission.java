package com.lorlator.transaction;

import com.lorlator.appl.Permissions.AccessRight;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The feature permission a transaction class requires, and whether it only reads (then any
 * access level of the feature suffices).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequiredPermission {

	AccessRight feature();

	/**
	 * Defaults to false, so a class must declare readOnly = true before any access level of the
	 * feature suffices.
	 */
	boolean readOnly() default false;
}
