/*
 * Carries the transaction settings of a controller class. Runtime retention and a type-only target
 * let it be read reflectively from the class, as EkpControllerWrapper does. txCode, feature and
 * accessLevel have no defaults and must always be given.
 */
package com.lorlator.appl.mvcsupport.annotation;

import com.lorlator.appl.Permissions.Permission;
import com.lorlator.appl.access.AccessLevel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
annotation used to contain all transaction specific meta data of a controller class.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EkpTxMeta {

	String txCode();

	String labelKey() default "";

	String txType() default "DEFAULT";

	/**
	 * EkpControllerWrapper turns this into the AccessRight with the same constant name, so each
	 * value used here needs a matching AccessRight constant.
	 */
	Permission feature();

	AccessLevel accessLevel();

	boolean requiresAuthentication() default true;

	boolean requiresESignature() default false;

	boolean cacheable() default false;

	boolean requiresSecure() default false;

	boolean unsafe() default false;

	boolean parallelTx() default false;

	String parentTxCode() default "";

	boolean gadget() default false;

	boolean verifyCSRFToken() default false;

	int maxTimeSinceAuthn() default 0;

	boolean requiresUnrestrictedAccess() default false;

	String[] allowedClientFeatureSet() default {};

	boolean newUiRedirect() default false;

	String newUiRouterUrl() default "";
}
