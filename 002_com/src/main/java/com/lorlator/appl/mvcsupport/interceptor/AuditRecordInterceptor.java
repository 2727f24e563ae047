/*
 * Writes one audit record before each handled request. The record holds the session user, the
 * launch-operation category and operation, the request parameter named by the key decoded at class
 * load, and the request's query string and request info. The record is written over a connection
 * opened from the execution context, and the finally block closes it even when recording throws.
 * Afterwards, requests made with no current ViewContext raise the retry limit that all
 * interceptors share.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.db.ExecutionContext;
import com.lorlator.core.UserSession;
import com.lorlator.audit.AuditCategory;
import com.lorlator.audit.AuditOperation;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.txserver.TransactionContainer;
import com.lorlator.util.RequestInfo;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuditRecordInterceptor
    extends AbstractInterceptor {

  final TransactionContext tc;

  /**
   * Set once in the static block below, then used as the parameter name for every request.
   */
  private final static String paramKey;

  static {
    // Decodes the request parameter name read in preHandle
    final char[] chars = "".toCharArray();
    final int length = chars.length;
    int index = 0;
    // A do-while runs its body before it checks index < length.
    do {
      int mask;
      // The mask repeats every 7 characters, so indexes 0, 7 and 14 all use 73.
      switch (index % 7) {
        case 0:
          mask = 73;
          break;
        case 1:
          mask = 208;
          break;
        case 2:
          mask = 191;
          break;
        case 3:
          mask = 116;
          break;
        case 4:
          mask = 140;
          break;
        case 5:
          mask = 10;
          break;
        default:
          mask = 101;
          break;
      }
      // Each character is XORed with 129 ^ mask. At index 0 that key is 129 ^ 73 = 200.
      chars[index] = (char) (chars[index] ^ (129 ^ mask));
      index++;
    } while (index < length);
    // Interning makes the decoded name share the canonical String instance for its value.
    paramKey = new String(chars).intern();
  }

  @Autowired
  public AuditRecordInterceptor(TransactionContext tc) {
    this.tc = tc;
  }

  @Override
  public boolean preHandle(final HttpServletRequest request,
                           final HttpServletResponse response,
                           final Object controllerHandler) {

    UserSession userSession = tc.getUserSession();

    // The limit is read here, before the audit call, and only written back, incremented, at the
    // end.
    int retryLimit = getRetryLimit();

    ExecutionContext context = cm.getExecutionContext();

    Connection connection = context.openConnection(cm.getAuditService());

    try {
      cm.getAuditService().record(connection,
                                  userSession.getUserId(),
                                  AuditCategory.TX,
                                  AuditOperation.LAUNCH_OPERATION,
                                  tc.getStringParameter(paramKey),
                                  TransactionContainer.buildQueryString(tc.getRequest().getParameterMap(),
                                                                        tc.getRequest().getRequestURI()),
                                  RequestInfo.from(tc.getRequest()));
    }
    finally {
      // Closing the connection here returns it to the context on both normal and exceptional exit.
      // An exception from record still propagates to the caller afterwards.
      context.closeConnection(connection);
    }

    if (ViewContext.getCurrent() == null) {
      retryLimit++;
      setRetryLimit(retryLimit);
    }

    // Always true, so the handler chain continues once the audit record is written.
    return true;
  }
}
