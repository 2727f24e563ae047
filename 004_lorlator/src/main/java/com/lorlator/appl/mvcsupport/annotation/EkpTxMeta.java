package com.lorlator.appl.mvcsupport.annotation;

import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.settings.Permission;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to describe the transaction layer attributes of the class.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EkpTxMeta
{

	/**
	 * EKP transaction ID. This field is mandatory.
	 */
	String txCode();

	/**
	 * EKP transaction label key.
	 */
	String labelKey() default "";
	
	/**
	 * The type of transaction. This is optional and will be set to the
	 * DEFAULT type if not provided.
	 */
	String txType() default "DEFAULT";

	/**
	 * The feature this transaction belongs to. This field is mandatory.
	 */
	Permission feature();

	/**
	 * The access level at which this transaction will be permitted. This field
	 * is mandatory.
	 */
	AccessLevel accessLevel();

	/**
	 * Indicates whether this transaction requires an authenticated user.
	 */
	boolean requiresAuthentication() default true;

	/**
	 * Ignore the basic authentication.
	 */
	boolean bypassBasicAuth() default false;

	/**
	 * Indicates whether this transaction requires the user to enter his
	 * electronic signature.
	 */
	boolean requiresESignature() default false;

	/**
	 * Indicates whether the result of this transaction can be cached.
	 */
	boolean cacheable() default false;

	/**
	 * Indicates whether this transaction requires an SSL (HTTPS)
	 * connection.
	 */
	boolean requiresSecure() default false;

	/**
	 * Flags the transaction as containing unsafe elements.
	 */
	boolean unsafe() default false;
		
	/**
	 * Indicates whether this transaction can execute in parallel with other
	 * transactions by the same user.
	 */
	boolean parallelTx() default false;
	
	/**
	 * Code of the parent transaction, if any.
	 */
	String parentTxCode() default "";
	
	/**
	 * Marks the transaction as a gadget.
	 */
	boolean gadget() default false;
	
	/**
	 * Whether CSRF token verification is required for the transaction or not.
	 */
	boolean verifyCSRFToken() default false;

	/**
	 * Max time allowed from last user authentication event.
	 * If the last user authentication event time exceeds this value, then
	 * user has to re-enter his credentials to perform this transaction successfully.
	 */
	int maxTimeSinceAuthn() default 0;
	
	/**
	 * Whether this transaction requires unrestricted access.
	 */
	boolean requiresUnrestrictedAccess() default false;
	
	/**
	 * The client feature sets for which this transaction is available.
	 */
	String[] allowedClientFeatureSet() default {};

	/**
	 * Whether to redirect to the new UI page.
	 */
	boolean newUiRedirect() default false;

	/**
	 * Router url to be accessed
	 */
	String newUiRouterUrl() default "";
}
