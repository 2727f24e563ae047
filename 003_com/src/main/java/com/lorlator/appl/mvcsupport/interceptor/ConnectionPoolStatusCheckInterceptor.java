/*
 * Gates request handling on the connection pool status read through contextManager, which is
 * inherited from AbstractInterceptor. Before a handler runs, preHandle rejects the request with
 * ConnectionPoolOfflineException whenever the status reports offline. After completion, any
 * exception other than the authentication and permission ones marks the pool offline and logs an
 * error, but only the first time. preHandle reads isOffline, while afterCompletion reads and sets
 * the separate isMarkedOffline flag.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.mvcsupport.exception.ConnectionPoolOfflineException;
import com.lorlator.transaction.AuthenticationExpiredException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.util.logging.BaseLogger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

@Component
public class ConnectionPoolStatusCheckInterceptor extends AbstractInterceptor {

    /**
     * Error text that is logged when a failing request first marks the pool offline; it is built
     * once, when the class loads.
     */
    private static final String errorMessage = deobfuscate("");

    public ConnectionPoolStatusCheckInterceptor() {

    }

    // Each character is XORed with 47 and a key that repeats every seven characters.
    private static String deobfuscate(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 186;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 40;
                    break;
                case 4:
                    key = 104;
                    break;
                case 5:
                    key = 175;
                    break;
                default:
                    key = 93;
                    break;
            }
            // The mask depends only on the position modulo 7, so running the same loop twice gives
            // back the input.
            chars[i] = (char) (chars[i] ^ (47 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    @Override
    public boolean preHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o) throws Exception {
        // Throwing here, rather than returning false, stops the handler from running and lets the
        // exception carry the reason to the caller.
        if (contextManager.getPoolStatus().isOffline()) {
            throw new ConnectionPoolOfflineException();
        }

        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest httpServletRequest, HttpServletResponse response, Object o, Exception e) {
        // A request that finished without an exception leaves the pool status unchanged.
        if (e == null) return;

        // no need to set the pool offline if the authentication is required/expired
        if (e instanceof AuthenticationRequiredException
                || e instanceof AuthenticationExpiredException
                || e instanceof PermissionDeniedException) return;

        // Checking the flag first means the error is logged only once, instead of again for every
        // later failing request while the pool stays marked.
        if (! contextManager.getPoolStatus().isMarkedOffline()) {
            BaseLogger.getDefaultLogger().error(errorMessage);
            contextManager.getPoolStatus().setMarkedOffline(true);
        }
    }

}
