package com.lorlator.appl.permission.constants;

/**
 * Names of permissions the reports check: seeing each of the eight numbered user attributes.
 */
public final class PermissionConstants {

	/**
	 * Each value is the name that gets checked, so changing a value changes which permission a
	 * report asks for.
	 */
	public static final String USER_ATTRIBUTE_1 = "user_attribute_1";
	public static final String USER_ATTRIBUTE_2 = "user_attribute_2";
	public static final String USER_ATTRIBUTE_3 = "user_attribute_3";
	public static final String USER_ATTRIBUTE_4 = "user_attribute_4";
	public static final String USER_ATTRIBUTE_5 = "user_attribute_5";
	public static final String USER_ATTRIBUTE_6 = "user_attribute_6";
	public static final String USER_ATTRIBUTE_7 = "user_attribute_7";
	public static final String USER_ATTRIBUTE_8 = "user_attribute_8";

	private PermissionConstants() {
	}
}
