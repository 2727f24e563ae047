/*
 * Builds a menu view from the navigation configured in the layout. execute fetches the layout's
 * navigation for the current context manager and keeps only the items the session's access
 * predicate admits. It then takes a style sheet and a style name from the two abstract hooks,
 * wraps everything in a new MenuView and sets that view on the transaction context.
 */
package com.lorlator.tx.screen;

import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.menu.MenuUtils;
import com.lorlator.screen.Layout;
import com.lorlator.screen.Navigation;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.menu.MenuView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public abstract class AbstractConfiguredMenus implements Transaction {

    @Override
    public void execute( final TransactionContext t )
            throws IOException, SQLException {
        final UserSession session = t.getUserSession();
        final ContextManager contextManager = t.getContextManager();

        final Layout layout = t.getLayout();
        final Navigation navigations = layout.getNavigations( contextManager );
        final String styleSheet = styleSheetFor( layout );

        // Filtering happens here, before the view exists, using a predicate built from both the
        // session and the context manager.
        final List navigationItems = navigations.getNavigationItems(
                MenuUtils.userAccessControlPredicate( session, contextManager ) );

        t.setView( new MenuView( navigationItems, styleSheet, getStyleName() ) );
    }

    /**
     * Subclasses return the style name that goes to MenuView next to the sheet. styleSheetFor
     * chooses that sheet from the layout it is given.
     */
    protected abstract String getStyleName();
    protected abstract String styleSheetFor( Layout layout );

}
