/*
 * Marks the timing tracker's source as the TX category plus the controller's transaction code
 * while a request is handled, and clears it once the request completes.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.util.Pair;
import com.lorlator.util.tracking.TaskTimingTracker;
import com.lorlator.util.tracking.TxCategory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

@Component
public class BackgroundTaskRequestSourceInterceptor
    extends AbstractInterceptor {

  @Override
  public boolean preHandle(final HttpServletRequest request,
                           final HttpServletResponse response,
                           final Object controllerHandler) {

    // Throws NullPointerException when the controller class lacks EkpTxMeta, because the helper
    // then returns null.
    String txCode = getControllerClassEkpTxMeta(controllerHandler).txCode();
    TaskTimingTracker.setSource(Pair.of(TxCategory.TX, txCode));
    return true;
  }

  @Override
  public void afterCompletion(final HttpServletRequest request,
                         final HttpServletResponse response,
                         final Object controllerHandler,
                         final Exception exception) {
    // Spring calls this even when the handler threw, so the source set in preHandle does not stay
    // set for later work.
    TaskTimingTracker.clearSource();
  }
}
