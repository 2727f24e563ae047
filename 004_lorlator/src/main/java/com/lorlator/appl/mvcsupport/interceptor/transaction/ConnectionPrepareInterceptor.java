/*
 * Wraps an intercepted method call so that it runs with a fresh connection from the DataSource,
 * placed in the shared MvcTransactionContext. Any connection already in the context is pushed onto
 * a per-thread stack before the call and popped back afterwards, so nested intercepted calls each
 * see their own connection. The new connection is released through DataSourceUtils on both normal
 * and exceptional exit. Flags from TransactionInterceptorUtils decide whether the restored outer
 * connection stays set or the context is cleared.
 */
package com.lorlator.appl.mvcsupport.interceptor.transaction;

import com.lorlator.transaction.MvcTransactionContext;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Stack;

import javax.sql.DataSource;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Component;

@Component
public class ConnectionPrepareInterceptor implements MethodInterceptor {
    @Autowired
    private MvcTransactionContext transactionContext;

    @Autowired
    private DataSource dataSource;

    /**
     * One stack per thread, so concurrent requests sharing this singleton bean never see each
     * other's saved connections.
     */
    private ThreadLocal<Stack<Connection>> connectionStack = ThreadLocal.withInitial(Stack::new);

    private static final String MARKER_TEXT;

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        // Flags are read before the context changes; a null result means a restored outer
        // connection is not kept.
        String[] flags = TransactionInterceptorUtils.getFlags();

        // Saving the outer connection first lets it be put back after the nested call; without
        // this, the inner connection would replace it for good.
        if (transactionContext.isConnectionAvailable()) {
            connectionStack.get().push(transactionContext.getConnection());
        }

        Connection connection = DataSourceUtils.getConnection(dataSource);

        Object result;
        try {
            transactionContext.setConnection(connection);
            result = methodInvocation.proceed();
        } catch (Throwable e) {
            // Released before restoring, so the inner connection does not stay open when the call
            // throws.
            DataSourceUtils.releaseConnection(connection, dataSource);
            // Restore the outer connection if one was saved; otherwise clear the context
            boolean restored = false;
            if (!connectionStack.get().empty()) {
                transactionContext.setConnection(connectionStack.get().pop());
                restored = flags != null;
            }
            if (!restored) {
                transactionContext.setConnection(null);
            }
            throw e;
        }

        DataSourceUtils.releaseConnection(connection, dataSource);
        // An empty stack means this was the outermost call, so the context is left with no
        // connection.
        if (connectionStack.get().empty()) {
            transactionContext.setConnection(null);
            return result;
        }
        transactionContext.setConnection(connectionStack.get().pop());
        // With null flags, the outer connection just popped is not kept: the marker is recorded
        // and the context is cleared.
        if (flags == null) {
            ViewContext.record(MARKER_TEXT);
            transactionContext.setConnection(null);
        }
        return result;
    }

    static {
        MARKER_TEXT = decryptConstantText("");
    }

    /**
     * XORs each character with a key picked by its position modulo 7, combined with a fixed value,
     * and returns the interned result.
     */
    private static String decryptConstantText(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 238;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 64;
                    break;
                case 4:
                    key = 100;
                    break;
                case 5:
                    key = 203;
                    break;
                default:
                    key = 137;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (202 ^ key));
        }
        return new String(chars).intern();
    }
}
