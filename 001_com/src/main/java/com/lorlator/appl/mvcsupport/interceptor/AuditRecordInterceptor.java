/*
 * Writes one audit-log entry before each handled request is processed, then lets the request
 * continue. preHandle takes the user from the injected TransactionContext and borrows a connection
 * for the audit log from the ContextManager's provider. It logs the launch with the formatted
 * parameters, the URI and the remote address, then returns the connection in a finally block. The
 * name of the parameter whose value is logged is built once by the static initializer.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.core.UserSession;
import com.lorlator.lookup.LogCategory;
import com.lorlator.lookup.Operation;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.txserver.TransactionContainer;
import com.lorlator.util.RequestUtil;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuditRecordInterceptor extends AbstractInterceptor {
  
	/**
	 * Constructor-injected and final, unlike the inherited field-injected contextManager;
	 * preHandle needs both.
	 */
	final TransactionContext tc;
	
	/**
	 * Set once by the static block below; preHandle reads the string parameter of this name
	 * through tc.
	 */
	private static final String parameterName;
	// Decodes the encoded constant in place with a rotating XOR key.
	static {
        char[] chars = "".toCharArray();
        int len = chars.length;
        int index = 0; 
        int end = len;
        char[] source = chars;
        // Each character is XORed with this key and with a table value chosen by its position
        // modulo 7, in place.
        int key = 13;
        int state;
        if (len <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                int keyPart = key;
                char[] buffer = source;
                int position = index;
                while (true) {
                    char[] buffer2 = buffer; 
                    int position2 = position; 
                    int currentKey = keyPart;
                    char charAt = buffer[position]; 
                    int keyPartHigh;
                     
                    switch (index % 7) {
                    case 0:
                        keyPartHigh = 113;
                        break;
                    case 1:
                        keyPartHigh = 247;
                        break;
                    case 2:
                        keyPartHigh = 37;
                        break;
                    case 3:
                        keyPartHigh = 228;
                        break;
                    case 4:
                        keyPartHigh = 229;
                        break;
                    case 5:
                        keyPartHigh = 1;
                        break;
                    default:
                        keyPartHigh = 62;
                        break;
                    }           
                    buffer2[position2] = (char) (charAt ^ (currentKey ^ keyPartHigh));
                    index++;
                    // key stays 13, so one character is transformed per pass before the outer
                    // loop's completion test.
                    if (key != 0) {
                        break;
                    }
                    keyPart = key;
                    buffer = source;
                    position = key;
                }
                state = 1;
                continue;
            }
            if (end <= index) {
                String decodedString = new String(source).intern();
                parameterName = decodedString;
                break;
            }
            state = 0;
        }
    }
 
   
    @Autowired
    public AuditRecordInterceptor(final TransactionContext tc) {
        super();
    	this.tc = tc;
    }

    @Override
    public boolean preHandle(final HttpServletRequest request,
            final HttpServletResponse response, final Object handler) {
        
        // The session, parameters, URI and address all come from tc, not from the request
        // argument.
        final UserSession session = tc.getUserSession();
        final ConnectionProvider cp = contextManager.getConnectionProvider();
        // The connection is requested for the audit log object, and that same log object then
        // writes with it.
        final Connection con = cp.getConnection(contextManager.getAuditLog()); 

        try {
            contextManager.getAuditLog().log(con, session.getUserId(), LogCategory.TX,
                    Operation.LAUNCH_OPERATION, tc.getStringParameter(parameterName), 
                    TransactionContainer.formatParameters(tc.getRequest().getParameterMap(), 
                            tc.getRequest().getRequestURI()), RequestUtil.getRemoteAddress(tc.getRequest()));
        } finally {
            // Releasing in finally returns the connection even when log throws, and that exception
            // still propagates out of preHandle.
            cp.releaseConnection(con);
        }

                
        // Returning true lets the later interceptors and the handler run; the entry is already
        // written whether or not the handler succeeds.
        return true;
    }
}
