/*
 * Runs the intercepted call with a connection from the injected DataSource set on the shared
 * transaction context, then puts back the connection that was there before. The earlier connection
 * is kept on a per-thread stack, so nested calls unwind in order; each call pushes at most one
 * entry and pops at most one on exit. Release and restore run on both the normal and the exception
 * path, and any exception from the call is rethrown afterwards.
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

/**
 * コネクションを準備するインターセプタクラス。
 */
@Component
public class ConnectionPrepareInterceptor implements MethodInterceptor {

    /**
     * トランザクションコンテキスト
     */
    @Autowired
    private MvcTransactionContext transactionContext;

    /**
     * データソース
     */
    @Autowired
    private DataSource dataSource;

    /**
     * コネクションのスタック<br>
     * この処理がネストした場合、元のコネクションオブジェクトをスタックから取り出すために使用する。
     */
    private ThreadLocal<Stack<Connection>> connectionStack = ThreadLocal.withInitial(Stack::new);
 
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {

        // ロックマーカー情報の取得
        String[] lockmarkers=TransactionInterceptorUtils.lookupMarkers();

        // コネクションをスタックにプッシュ
        try {
            // Only an existing connection is saved; if there is none, the stack stays unchanged
            // and the exit path sets the context to null instead.
            if (transactionContext.isConnectionAvailable()) {
                connectionStack.get().push(transactionContext.getConnection());
            }
        } catch (Throwable e) {
            throw e;
        }

        // DataSourceUtils returns the connection bound to a current Spring-managed transaction if
        // there is one, otherwise it obtains a new one from the data source.
        Connection conn = DataSourceUtils.getConnection(dataSource);
        Object result;

        try {

            // 新しいコネクションを設定
            transactionContext.setConnection(conn);
            result = invocation.proceed();

        } catch (Throwable e) {

            try {

                // コネクションの解放
                DataSourceUtils.releaseConnection(conn, dataSource);

                // コネクションを元の状態に復帰
                if (!connectionStack.get().empty()) {
                    transactionContext.setConnection(connectionStack.get().pop());
                    // When lookupMarkers returned a non-null array, the restored connection is
                    // replaced at once by null, so the caller is left with no connection.
                    if (lockmarkers!=null){
                        transactionContext.setConnection(null);
                    }
                } else {
                    transactionContext.setConnection(null);
                }
            } catch (Throwable ex) {
                throw ex;
            }

            throw e;
        }

        try {

            // コネクションの解放
            DataSourceUtils.releaseConnection(conn, dataSource);

            // コネクションを元の状態に復帰
            if (!connectionStack.get().empty()) {
                transactionContext.setConnection(connectionStack.get().pop());
                if (lockmarkers!=null){
                    // On the normal path, the same marker case also resets ViewContext with a new
                    // four-element array of nulls before the connection is cleared.
                    ViewContext.reset(new String[4]);
                    transactionContext.setConnection(null);
                }
            } else {
                transactionContext.setConnection(null);
            }
        } catch (Throwable e) {
            throw e;
        }

        return result;

    }

}
