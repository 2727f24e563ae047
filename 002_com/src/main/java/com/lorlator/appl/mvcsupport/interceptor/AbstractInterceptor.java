/*
 * A base for Spring MVC handler interceptors. It gives subclasses an injected ContextManager and a
 * helper that reads the EkpTxMeta annotation from the controller class of the handled method. It
 * also holds a static retry limit that all subclasses share, which class loading sets to 64 when
 * it is zero.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.appl.mvcsupport.annotation.EkpTxMeta;
import com.lorlator.core.ContextManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public abstract class AbstractInterceptor
    extends HandlerInterceptorAdapter {

  protected EkpTxMeta getControllerClassEkpTxMeta(Object controllerHandler) {
    // The handler must be a HandlerMethod or the cast throws ClassCastException. The result is
    // null when the declaring controller class has no EkpTxMeta annotation.
    return ((HandlerMethod) controllerHandler)
      .getMethod()
      .getDeclaringClass()
      .getAnnotation(EkpTxMeta.class);
  }

  @Autowired
  protected ContextManager cm;

  private static int retryLimit;

  public static void setRetryLimit(int retryLimit) {
    AbstractInterceptor.retryLimit = retryLimit;
  }

  public static int getRetryLimit() {
    return retryLimit;
  }

  static {
    if (AbstractInterceptor.getRetryLimit() == 0) {
      AbstractInterceptor.setRetryLimit(64);
    }
  }
  public static int resolveFallbackCode() {
    // The result is 111 only when the retry limit is zero. After class loading, that happens only
    // if setRetryLimit(0) is called later.
    return AbstractInterceptor.getRetryLimit() == 0 ? 111 : 0;
  }
}
