/*
 * Throws before the handler runs when the controller's transaction metadata marks it unsafe or as
 * requiring unrestricted access and the request is not a POST; every other request is allowed
 * through.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.appl.mvcsupport.annotation.EkpTxMeta;
import com.lorlator.appl.mvcsupport.exception.SecurityViolationException;
import com.lorlator.servlet.Servlets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

@Component
public class UnsafeTransactionCheckInterceptor extends AbstractInterceptor {
	
	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		EkpTxMeta txMeta = getControllerClassEkpTxMeta(handler);
		
		// Either flag alone is enough to require POST.
		if(txMeta.unsafe() || txMeta.requiresUnrestrictedAccess()) {
			
			 if(!Servlets.isPost(request)) {
				 throw new SecurityViolationException();
			 }
		}
		return true;
	}
}
