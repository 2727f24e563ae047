/*
 * Defines the contract for an appraisal action. A subclass finds an AppraisalKey from a
 * TransactionContext, loads an AppraisalBean for it, builds a BasePage2 view and runs the action
 * through execute. The final matchesKey method gives every subclass the same key comparison.
 */
package com.lorlator.appl.copy;

import com.lorlator.jsp.beans.AppraisalBean;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage2;

import java.io.IOException;
import java.sql.SQLException;

public abstract class AbstractAppraisalAction
{
    public AbstractAppraisalAction()
    {
    }

    public abstract AppraisalKey findAppraisal(TransactionContext transactioncontext);

    public abstract BasePage2 createView(AppraisalKey appraisalkey, boolean flag, int i);

    public abstract AppraisalBean loadBean(AppraisalKey appraisalkey);

    public abstract void execute(TransactionContext transactioncontext)
        throws IOException, SQLException;

    protected final boolean matchesKey(AppraisalKey appraisalkey, String primary, String secondary)
    {
        // Gives false when the key or either of its parts is null. Otherwise both parts must equal
        // the given strings through String.equals, so the comparison is case-sensitive and a null
        // argument never matches.
        return appraisalkey != null && appraisalkey.getPrimary() != null && appraisalkey.getSecondary() != null && appraisalkey.getPrimary().equals(primary) && appraisalkey.getSecondary().equals(secondary);
    }
}
