/*
 * Passes each request down the filter chain, first wrapping it in
 * InsecureSessionCookieRequestWrapper when a context manager is present and its configuration
 * property reads as false. Without a context, or when the property is missing or true, the
 * original request goes through unchanged.
 */
package com.lorlator.servlet;

import static java.nio.charset.StandardCharsets.UTF_16;

import com.google.common.base.Optional;
import com.lorlator.core.ContextManager;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class SecureRequestFilter extends TalentSuiteFilter {

  @Override
public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws java.io.IOException, ServletException {

    Optional<ContextManager> context = contextManager();

    ServletRequest filteredRequest = request;

    if (context.isPresent()) {
      // The default of "true" leaves the request unwrapped when the property is absent;
      // Boolean.parseBoolean reads any text other than "true" (in any case) as false, so such
      // values turn the wrapper on.
      String insecureSessionPropertyValue = context.get().configuration().getProperty(contextKey, Boolean.toString(true));

      if (!Boolean.parseBoolean(insecureSessionPropertyValue)) {
        // The casts assume an HTTP request and response.
        HttpServletRequest requestWrapper = new InsecureSessionCookieRequestWrapper(
            (HttpServletRequest) request, (HttpServletResponse) response);
        filteredRequest = requestWrapper;
      }

    }

    chain.doFilter(filteredRequest, response);
  }

  private static final String contextKey = new String("".getBytes(UTF_16), UTF_16).intern();

}
