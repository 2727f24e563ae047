/*
 * Ties each constant to the exact name its launch request parameter travels under. The constant's
 * own name() differs, carrying a PARAM_ prefix and upper case, so request lookups need getKey
 * instead.
 */
package com.lorlator.tx.auth.controller;

/**
 * The parameters of an LTI 1.x basic launch request, each under the name the LTI specification
 * gives it.
 */
public enum LtiParameter {
	/**
	 * The first six constants are the OAuth 1.0 request fields. The rest carry the LTI launch
	 * data.
	 */
	PARAM_OAUTH_NONCE("oauth_nonce"),
	PARAM_OAUTH_SIGNATURE_METHOD("oauth_signature_method"),
	PARAM_OAUTH_TIMESTAMP("oauth_timestamp"),
	PARAM_OAUTH_VERSION("oauth_version"),
	PARAM_OAUTH_CONSUMER_KEY("oauth_consumer_key"),
	PARAM_OAUTH_SIGNATURE("oauth_signature"),
	PARAM_LTI_VERSION("lti_version"),
	PARAM_LTI_MESSAGE_TYPE("lti_message_type"),
	PARAM_USER_ID("user_id"),
	PARAM_ROLES("roles"),
	PARAM_CONTEXT_ID("context_id"),
	PARAM_CONTEXT_LABEL("context_label"),
	PARAM_LAUNCH_PRESENTATION_RETURN_URL("launch_presentation_return_url"),
	PARAM_LAUNCH_PRESENTATION_DOCUMENT_TARGET("launch_presentation_document_target"),
	PARAM_RESOURCE_LINK_ID("resource_link_id"),
	PARAM_RESOURCE_LINK_DESCRIPTION("resource_link_description"),
	PARAM_LIS_PERSON_NAME_GIVEN("lis_person_name_given"),
	PARAM_LIS_PERSON_NAME_FAMILY("lis_person_name_family"),
	PARAM_LIS_PERSON_NAME_FULL("lis_person_name_full"),
	PARAM_LIS_PERSON_CONTACT_EMAIL_PRIMARY("lis_person_contact_email_primary"),
	PARAM_TOOL_CONSUMER_INSTANCE_GUID("tool_consumer_instance_guid"),
	PARAM_TOOL_CONSUMER_INFO_PRODUCT_FAMILY_CODE("tool_consumer_info_product_family_code"),
	PARAM_TOOL_CONSUMER_INSTANCE_NAME("tool_consumer_instance_name"),
	PARAM_TOOL_CONSUMER_INSTANCE_URL("tool_consumer_instance_url");

	/**
	 * Set once per constant by the constructor. It must match the request name character for
	 * character: PARAM_USER_ID reads "user_id", not "USER_ID".
	 */
	private final String key;

	LtiParameter(String key) {
		this.key = key;
	}

	/** The name of the parameter in the launch request. */
	public String getKey() {
		return key;
	}
}
