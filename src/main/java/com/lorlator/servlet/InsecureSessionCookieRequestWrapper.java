/*
 * Wraps a request so that the first new session obtained through it gets a session cookie carrying
 * its id, added to the response with the secure flag off. Name, path, domain and HttpOnly follow
 * the context's session cookie configuration, with fallbacks where it leaves them unset.
 */
package com.lorlator.servlet;

import javax.servlet.SessionCookieConfig;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A request whose new session gets its session cookie without the secure flag, so the session
 * also holds over plain HTTP.
 */
public class InsecureSessionCookieRequestWrapper extends HttpServletRequestWrapper {
  private final HttpServletResponse response;
  private boolean cookieSent;

  public InsecureSessionCookieRequestWrapper(HttpServletRequest request, HttpServletResponse response) {
    super(request);
    this.response = response;
  }

  @Override
  public HttpSession getSession() {
    // Routing the no-argument form through getSession(true) puts it through the same cookie logic.
    return getSession(true);
  }

  @Override
  public HttpSession getSession(boolean create) {
    HttpSession session = super.getSession(create);
    // A cookie can only be added while the response is uncommitted, and cookieSent limits each
    // wrapper to one.
    if (session != null && session.isNew() && !cookieSent && !response.isCommitted()) {
      SessionCookieConfig config = getServletContext().getSessionCookieConfig();
      String name = config.getName() != null ? config.getName() : "JSESSIONID";
      Cookie cookie = new Cookie(name, session.getId());
      String path = config.getPath() != null ? config.getPath() : getContextPath();
      // An empty or null path falls back to "/"; for example, an application at the root has
      // context path "" and gets "/".
      cookie.setPath(path == null || path.isEmpty() ? "/" : path);
      if (config.getDomain() != null) {
        cookie.setDomain(config.getDomain());
      }
      cookie.setHttpOnly(config.isHttpOnly());
      cookie.setSecure(false);
      response.addCookie(cookie);
      cookieSent = true;
    }
    return session;
  }
}
