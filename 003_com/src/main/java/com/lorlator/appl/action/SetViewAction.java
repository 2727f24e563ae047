package com.lorlator.appl.action;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.View;

/**
 * Applies a change to the view stored in a {@link TransactionContext}.
 */
public class SetViewAction implements ActionResult {
    private final View view;

    public SetViewAction(View view) {
        assert view != null;
        this.view = view;
    }

    @Override
    public void applyTo(TransactionContext tc) {
        tc.setView(view);
    }

    public View getView() {
        return view;
    }
}
