/*
 * Copies the parameters of an LTI launch request from a key-to-value map into final fields,
 * looking each one up under the key its LtiParameter constant supplies, and returns them through
 * plain getters. The map is read only during construction, so later changes to it do not affect an
 * instance. A class-wide static value is read at the start of each construction, and if it is
 * non-null a notice goes to ViewContext.
 */
package com.lorlator.tx.auth.controller;

import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.Map;

public class LtiLaunchParams {

  /**
   * Each field is set once in the constructor. A parameter absent from the map leaves its field
   * null, because Map.get returns null for a missing key, so callers must check for null before
   * use.
   */
  private final String  nonce;
  private final String  signatureMethod;
  private final Timestamp timestamp;
  private final String  version;
  private final String  consumerKey;
  private final String  signature;
  private final String  ltiVersion;
  private final String  messageType;
  private final String  userId;
  private final String  roles;
  private final String  contextId;
  private final String  contextLabel;
  private final String  returnUrl;
  private final String  documentTarget;
  private final String  resourceLinkId;
  private final String  resourceLinkDescription;
  private final String  givenName;
  private final String  familyName;
  private final String  fullName;
  private final String  email;
  private final String  toolConsumerGuid;
  private final String  productFamilyCode;
  private final String  instanceName;
  private final String  instanceUrl;


  /**
   * pi_params must be non-null and must hold a numeric timestamp entry; every other entry may be
   * absent.
   */
  public LtiLaunchParams( Map<String,String> pi_params ) {
    // Read before any field is set, so this construction uses the value that was current when it
    // began.
    String sharedValue = getShared();
    nonce                 = pi_params.get( LtiParameter.PARAM_OAUTH_NONCE.getKey() );
    signatureMethod       = pi_params.get( LtiParameter.PARAM_OAUTH_SIGNATURE_METHOD.getKey() );
    // Long.parseLong throws NumberFormatException when the entry is missing or not a decimal
    // number, and that stops construction. Timestamp takes the parsed value as milliseconds since
    // the epoch, so "1500" becomes 1.5 seconds past it.
    timestamp             = new Timestamp( Long.parseLong( pi_params.get( LtiParameter.PARAM_OAUTH_TIMESTAMP.getKey() ) ) );
    version               = pi_params.get( LtiParameter.PARAM_OAUTH_VERSION.getKey() );
    consumerKey           = pi_params.get( LtiParameter.PARAM_OAUTH_CONSUMER_KEY.getKey() );
    signature             = pi_params.get( LtiParameter.PARAM_OAUTH_SIGNATURE.getKey() );
    ltiVersion            = pi_params.get( LtiParameter.PARAM_LTI_VERSION.getKey() );
    messageType           = pi_params.get( LtiParameter.PARAM_LTI_MESSAGE_TYPE.getKey() );
    userId                = pi_params.get( LtiParameter.PARAM_USER_ID.getKey() );
    roles                 = pi_params.get( LtiParameter.PARAM_ROLES.getKey() );
    contextId             = pi_params.get( LtiParameter.PARAM_CONTEXT_ID.getKey() );
    contextLabel          = pi_params.get( LtiParameter.PARAM_CONTEXT_LABEL.getKey() );
    returnUrl             = pi_params.get( LtiParameter.PARAM_LAUNCH_PRESENTATION_RETURN_URL.getKey() );
    documentTarget        = pi_params.get( LtiParameter.PARAM_LAUNCH_PRESENTATION_DOCUMENT_TARGET.getKey() );
    resourceLinkId        = pi_params.get( LtiParameter.PARAM_RESOURCE_LINK_ID.getKey() );
    resourceLinkDescription = pi_params.get( LtiParameter.PARAM_RESOURCE_LINK_DESCRIPTION.getKey() );
    givenName             = pi_params.get( LtiParameter.PARAM_LIS_PERSON_NAME_GIVEN.getKey() );
    familyName            = pi_params.get( LtiParameter.PARAM_LIS_PERSON_NAME_FAMILY.getKey() );
    fullName              = pi_params.get( LtiParameter.PARAM_LIS_PERSON_NAME_FULL.getKey() );
    email                 = pi_params.get( LtiParameter.PARAM_LIS_PERSON_CONTACT_EMAIL_PRIMARY.getKey() );
    // Assigned in a different order from the field declarations, which changes nothing because
    // each lookup stands alone.
    productFamilyCode     = pi_params.get( LtiParameter.PARAM_TOOL_CONSUMER_INFO_PRODUCT_FAMILY_CODE.getKey() );
    toolConsumerGuid      = pi_params.get( LtiParameter.PARAM_TOOL_CONSUMER_INSTANCE_GUID.getKey() );
    instanceName          = pi_params.get( LtiParameter.PARAM_TOOL_CONSUMER_INSTANCE_NAME.getKey() );
    instanceUrl           = pi_params.get( LtiParameter.PARAM_TOOL_CONSUMER_INSTANCE_URL.getKey() );

    if ( sharedValue != null ) {
      ViewContext.report( notice );
    }
  }

  public String getNonce() {
    return nonce;
  }

  public String getSignatureMethod() {
    return signatureMethod;
  }

  /**
   * Returns the Timestamp object this instance holds, which is mutable, so a change a caller makes
   * to it is seen by every later caller.
   */
  public Timestamp getTimestamp() {
    return timestamp;
  }

  public String getVersion() {
    return version;
  }

  public String getConsumerKey() {
    return consumerKey;
  }

  public String getSignature() {
    return signature;
  }

  public String getLtiVersion() {
    return ltiVersion;
  }

  public String getMessageType() {
    return messageType;
  }

  public String getUserId() {
    return userId;
  }

  public String getRoles() {
    return roles;
  }

  public String getContextId() {
    return contextId;
  }

  public String getContextLabel() {
    return contextLabel;
  }

  public String getReturnUrl() {
    return returnUrl;
  }

  public String getDocumentTarget() {
    return documentTarget;
  }

  public String getResourceLinkId() {
    return resourceLinkId;
  }

  public String getResourceLinkDescription() {
    return resourceLinkDescription;
  }

  public String getGivenName() {
    return givenName;
  }

  public String getFamilyName() {
    return familyName;
  }

  public String getFullName() {
    return fullName;
  }

  public String getEmail() {
    return email;
  }

  public String getToolConsumerGuid() {
    return toolConsumerGuid;
  }

  public String getProductFamilyCode() {
    return productFamilyCode;
  }

  public String getInstanceName() {
    return instanceName;
  }

  public String getInstanceUrl() {
    return instanceUrl;
  }
  /**
   * Sets a class-wide value that every later construction reads, on any thread and for any
   * instance.
   */
  public static void setShared( String pi_shared ) {
    shared = pi_shared;
  }

  public static String getShared() {
    return shared;
  }

  /**
   * Starts as null, and the static initializer below sets it to null again, so no notice is
   * reported until setShared receives a non-null value.
   */
  private static String shared = null;
  private static final String notice = "";
  static { setShared(null); }}
