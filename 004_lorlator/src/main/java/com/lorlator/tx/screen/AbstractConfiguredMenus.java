/*
 * Builds a navigation menu view from the layout's configured navigation. execute reads the
 * session, context and layout from the transaction context. It keeps only the navigation items
 * that the user's access predicate admits and hands them to a NavigationMenuView. Each subclass
 * picks the layout style sheet and the menu name the view carries, and both hooks are called on
 * every execute.
 */
package com.lorlator.tx.screen;

import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.menu.MenuUtils;
import com.lorlator.screen.Layout;
import com.lorlator.screen.Navigation;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.menu.NavigationMenuView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public abstract class AbstractConfiguredMenus implements Transaction
{
    @Override
    public void execute(TransactionContext txc) throws IOException, SQLException
    {
        UserSession session = txc.getUserSession();
        ContextManager context = txc.getContextManager();
        Layout layout = txc.getLayout();
        com.lorlator.screen.Navigation navigation = layout.getNavigations(context);
        String styleSheet = resolveStyleSheet(layout);

        List menuItems = navigation.getNavigationItems(MenuUtils.userAccessControlPredicate(session, context));
        txc.setView(new NavigationMenuView(menuItems, styleSheet, getMenuName()));
    }

    protected abstract String resolveStyleSheet(Layout layout);

    protected abstract String getMenuName();
}
