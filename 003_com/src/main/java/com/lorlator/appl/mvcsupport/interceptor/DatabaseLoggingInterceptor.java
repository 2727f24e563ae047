/*
 * Brackets each request with the transaction id. preHandle stores the string form of the injected
 * TransactionContext in ConnectionProvider.currentTransactionId before the handler runs, and
 * afterCompletion sets it back to null afterwards.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.transaction.TransactionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

/*
 *  Used for tracking the current Transaction Id for logging purposes.
 */
@Component
public class DatabaseLoggingInterceptor extends AbstractInterceptor {

    private final TransactionContext tc;

    @Override
    public boolean preHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o) {
        ConnectionProvider.currentTransactionId.set(tc.toString());
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest httpServletRequest, HttpServletResponse response, Object o, Exception e) {
        // preHandle always returns true, so this reset runs after every request, including
        // requests that ended in an exception, and the id does not carry over to the next request.
        ConnectionProvider.currentTransactionId.set(null);
    }

    public DatabaseLoggingInterceptor(TransactionContext tc) {
        this.tc = tc;
    }
}
