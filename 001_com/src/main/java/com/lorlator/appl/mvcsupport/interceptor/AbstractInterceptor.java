/*
 * Base class for the MVC interceptors that supplies an injected ContextManager, a helper that
 * reads the EkpTxMeta annotation from the controller class handling a request, and a static
 * string-array slot.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.appl.mvcsupport.annotation.EkpTxMeta;
import com.lorlator.core.ContextManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public abstract class AbstractInterceptor extends HandlerInterceptorAdapter {

    @Autowired
    protected ContextManager contextManager;


    /**
     * @param handler the handler method being invoked
     * @return the EkpTxMeta annotation of the handler's controller class, or null if absent.
     */
    protected EkpTxMeta getControllerClassEkpTxMeta(Object handler) {
        // The handler must be a HandlerMethod, because any other handler type makes this cast
        // throw ClassCastException.
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        Class<?> controllerClass = handlerMethod.getMethod().getDeclaringClass();
        EkpTxMeta ekpTxMeta = controllerClass.getAnnotation(EkpTxMeta.class);
        return ekpTxMeta;
    }

    
    
    static {
        // cachedStrings is still null when this runs, so the test fails and no array is created;
        // it stays null until setCachedStrings is called.
        if (getCachedStrings() != null) {
            setCachedStrings(new String[5]);
        }
    }

    public static void setCachedStrings(String[] cachedStrings) {
        AbstractInterceptor.cachedStrings = cachedStrings;
    }

    private static String[] cachedStrings;

    public static String[] getCachedStrings() {
        return cachedStrings;
    }
}
