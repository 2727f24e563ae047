/*
 * Decides for each request whether the chain gets the original request or an
 * InsecureSessionCookieRequestWrapper around it. The choice comes from a boolean setting of the
 * context manager, read on every call under the name held in secureFlagParam. When no context
 * manager is present, the request passes through unchanged.
 */
package com.lorlator.servlet;

import com.google.common.base.Optional;
import com.lorlator.core.ContextManager;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class SecureRequestFilter extends TalentSuiteFilter {
  private static final String secureFlagParam = decode("".toCharArray());

  // The parameter name is stored encoded; each char is XORed with a rotating key.
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 190;
          break;
        case 1:
          key = 109;
          break;
        case 2:
          key = 179;
          break;
        case 3:
          key = 224;
          break;
        case 4:
          key = 170;
          break;
        case 5:
          key = 184;
          break;
        default:
          key = 183;
          break;
      }
      // XOR is its own inverse, so the same mixing with 29 and the key for each position both
      // encodes and decodes.
      chars[i] = (char) (chars[i] ^ (29 ^ key));
    }
    return new String(chars).intern();
  }

  @Override
  public final void doFilter(ServletRequest request, ServletResponse response,
      FilterChain chain) throws IOException, ServletException {
    boolean asserts = true;
    ServletRequest r = request;
    Optional<ContextManager> manager = contextManager();
    if (manager.isPresent()) {
      // Defaults to true when the setting is absent; parseBoolean treats anything but a
      // case-insensitive "true", such as "yes", as false, and so selects the wrapper.
      asserts = Boolean.parseBoolean(manager.get().getSettings().getProperty(
          secureFlagParam, Boolean.toString(true)));
    }
    if (!asserts) {
      // The casts assume an HTTP request and response, and the wrapper is given the response as
      // well as the request.
      r = new InsecureSessionCookieRequestWrapper((HttpServletRequest) request,
          (HttpServletResponse) response);
    }
    chain.doFilter(r, response);
  }
}
