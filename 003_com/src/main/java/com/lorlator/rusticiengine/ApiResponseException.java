package com.lorlator.rusticiengine;

import RusticiSoftware.Core.api.client.ApiException;

public class ApiResponseException extends RuntimeException {
  private static final long serialVersionUID = 1L;
  private static final String nullCauseMessage;

  static {
    // Decodes the message used when a null cause is given
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 170;
          break;
        case 1:
          mask = 34;
          break;
        case 2:
          mask = 108;
          break;
        case 3:
          mask = 130;
          break;
        case 4:
          mask = 89;
          break;
        case 5:
          mask = 219;
          break;
        default:
          mask = 229;
          break;
      }
      chars[i] = (char) (chars[i] ^ (161 ^ mask));
    }
    nullCauseMessage = new String(chars).intern();
  }


  public ApiResponseException(String message, Throwable cause) {
    super(message, cause);
    if (cause == null) {
      throw new IllegalArgumentException(nullCauseMessage);
    }
  }

  /**
   * Returns the response body of the cause if the cause is an
   * ApiException, else null.
   * 
   * @return ApiException response body.
   */
  public String getResponseBody() {
    return getCause() instanceof ApiException
        ? ((ApiException)getCause()).getResponseBody()
        : null;
  }

}
