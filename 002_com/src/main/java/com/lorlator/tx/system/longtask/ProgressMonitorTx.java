/*
 * Starts the long task tied to a transaction context and shows its progress page. A request
 * lacking the parameter named by paramKey starts the task; while the static enabled flag is set,
 * that request ends there without a view. Every other request syncs the task's source and installs
 * a ProgressMonitorView, which reads and may rewrite the same flag.
 */
package com.lorlator.tx.system.longtask;

import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transaction.longtask.LongTask;
import com.lorlator.transaction.longtask.TaskManager;
import com.lorlator.view.ViewContext;

/**
 * This transaction is used to display the progress of long-running transactions.
 */

public final class ProgressMonitorTx implements Transaction {

    static private boolean enabled = false;

    /**
     * Built once at class load from enc and interned.
     */
    static final private String paramKey;

    static {
        setEnabled(true);
        String enc = "";
        char[] orig = enc.toCharArray();
        char[] clk = new char[orig.length];
        for (int i = 0; i < clk.length; i++) {
            char k;
            switch (i%7) {
                case 0:  k=(char)150; break;
                case 1:  k=(char)61; break;
                case 2:  k=(char)1; break;
                case 3:  k=(char)219; break;
                case 4:  k=(char)120; break;
                case 5:  k=(char)138; break;
                default:  k=(char)21; break;
            }
            // Each char is XORed with k ^ '0', where k follows a seven-step cycle by index; index
            // 8 takes the case 1 value.
            clk[i] = (char) (orig[i] ^ (k ^ '0'));
        }
        paramKey = new String(clk).intern();
    }

    public ProgressMonitorTx() {
    }

    /**
     * This is the method that actually does the work
     */
    @Override
    public final void execute(TransactionContext context) {
        LongTask task = TaskManager.getTask(context);
        final boolean enh = isEnabled();
        if (context.getStringParameter(paramKey) == null) {
            task.start(context);
            if (enh)
                return;
            ViewContext.run(new String[2]);
        }
        // Reached by every request that does not return early, so the view renders from a synced
        // source.
        task.source.sync();

        ProgressMonitorView v = new ProgressMonitorView(this, task, context);
        context.setView(v);
    }

    static public void setEnabled(boolean set) {
        enabled = set;
    }

    static public boolean isEnabled() {
        return enabled;
    }

    static public boolean isDisabled() {
        return !isEnabled();
    }
}
