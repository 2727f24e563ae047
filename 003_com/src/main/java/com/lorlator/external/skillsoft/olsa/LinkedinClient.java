/*
 * Immutable holder of an app client's numeric id, client id, secret and prefix. All fields are
 * final and are set only by the constructor.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

/**
 * LinkedIn app client.
 */
@FormatBinding(format = BindingFormat.MVC_SUPPORT)
public class LinkedinClient {
  private final int id;
  private final String clientId;
  private final String clientSecret;
  private final String prefix;

  /**
   * Stores the values as given; none is checked for null or blank.
   */
  public LinkedinClient(int id, String clientId,
      String clientSecret, String prefix) {
    this.id = id;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.prefix = prefix;
  }

  public int getId() {
    return id;
  }
  public String getClientId() {
    return clientId;
  }
  public String getClientSecret() {
    return clientSecret;
  }
  public String getPrefix() {
    return prefix;
  }
}
