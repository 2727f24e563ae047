/*
 * Applies CSRF token checks per request, based on the EkpTxMeta that getControllerClassEkpTxMeta
 * resolves for the handler. When that metadata asks for CSRF verification or for unrestricted
 * access, the token is verified through the injected TransactionContext before the handler runs.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.appl.mvcsupport.annotation.EkpTxMeta;
import com.lorlator.transaction.TransactionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CsrfTokenInterceptor extends AbstractInterceptor {

    private final TransactionContext tc;

    @Autowired
    public CsrfTokenInterceptor(TransactionContext tc) {
        this.tc = tc;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object target) {
        EkpTxMeta methodAnnotation = getControllerClassEkpTxMeta(target);

        if (methodAnnotation.verifyCSRFToken() || methodAnnotation.requiresUnrestrictedAccess()) {
            tc.verifyCsrfToken();
        }

        // The method never returns false, so this interceptor can stop a request only through an
        // exception thrown by verifyCsrfToken.
        return true;
    }
}
