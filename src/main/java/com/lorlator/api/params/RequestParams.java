package com.lorlator.api.params;

import com.lorlator.net.Content;

/**
 * What an API answer carries back to the client; it writes itself as the answer's body.
 */
public interface RequestParams
{
  /**
   * The body of the answer; secure tells whether the request came over a secure connection.
   */
  public abstract Content toBody(boolean secure);
}
