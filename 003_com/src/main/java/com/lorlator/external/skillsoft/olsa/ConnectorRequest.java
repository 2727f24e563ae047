/*
 * Holds the credentials and paging options of a connector request as a mutable bean that is bound
 * as JSON. It can be filled in three ways: the no-argument constructor followed by the setters,
 * the all-field constructor, or the builder. No field is checked or normalized in this class.
 */
package com.lorlator.external.skillsoft.olsa;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

import javax.validation.constraints.NotNull;

/**
 * Only null fields are left out of the JSON. An unset prefix is therefore dropped, while count,
 * start and licensedOnly are primitives and are always written, as 0 or false when unset.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@FormatBinding(format = BindingFormat.JSON)
public class ConnectorRequest {
  /**
   * The NotNull constraints on the four string fields act only when a Bean Validation validator
   * runs on the instance. The setters and constructors accept null without complaint.
   */
  @NotNull
  private String clientId;
  @NotNull
  private String clientSecret;
  private int count;
  private int start;
  private boolean licensedOnly;
  @NotNull
  private String launchMode;
  @NotNull
  private String product;
  private String prefix;

  /**
   * Returns a new ConnectorRequestBuilder on every call, so builders are never shared.
   */
  public static ConnectorRequestBuilder builder() {
    return new ConnectorRequestBuilder();
  }

  public String getClientId() {
    return this.clientId;
  }

  public String getClientSecret() {
    return this.clientSecret;
  }

  public int getCount() {
    return this.count;
  }

  public int getStart() {
    return this.start;
  }

  public boolean isLicensedOnly() {
    return this.licensedOnly;
  }

  public String getLaunchMode() {
    return this.launchMode;
  }

  public String getProduct() {
    return this.product;
  }

  public String getPrefix() {
    return this.prefix;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setStart(int start) {
    this.start = start;
  }

  public void setLicensedOnly(boolean licensedOnly) {
    this.licensedOnly = licensedOnly;
  }

  public void setLaunchMode(String launchMode) {
    this.launchMode = launchMode;
  }

  public void setProduct(String product) {
    this.product = product;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public ConnectorRequest
      (String clientId, String clientSecret, int count, int start,
          boolean licensedOnly, String launchMode, String product,
          String prefix) {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.count = count;
    this.start = start;
    this.licensedOnly = licensedOnly;
    this.launchMode = launchMode;
    this.product = product;
    this.prefix = prefix;
  }

  /**
   * Leaves every field at its default (null, 0 or false), for binders that create the bean first
   * and then call the setters.
   */
  public ConnectorRequest() {
  }
}
