/*
 * Builds a reduced menu screen. buildOfflineItems always adds HomeItem and, when catalog-search
 * rights are granted, adds catalog entries chosen by the layout settings and the TextSide mode.
 * buildFooterItems returns three fixed footer entries. Both lists and the session go to one
 * MenuScreenView. No access check guards the home or footer entries.
 */
package com.lorlator.tx.screen;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AccountMenuItem;
import com.lorlator.tx.screen.menuitem.CatalogItem;
import com.lorlator.tx.screen.menuitem.CatalogSearchItem;
import com.lorlator.tx.screen.menuitem.DefaultMenuItem;
import com.lorlator.tx.screen.menuitem.HomeItem;
import com.lorlator.tx.screen.menuitem.LastFooterItem;
import com.lorlator.tx.screen.menuitem.MenuContext;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.view.menu.MenuScreenView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OfflineMenu implements Transaction {

    @Override
    public final void execute( final TransactionContext t ) {

        final ContextManager contextManager = t.getContextManager();
        final ContextSettings layout = contextManager.getLayoutConfig();
        final AccessRights acl = t.getAccessControl();

        t.setView( new MenuScreenView(
            buildOfflineItems( layout, acl ),
            buildFooterItems(),
            t.getUserSession() ) );

    }

    /**
     * Answers the sequential menu-item list for the current navigation view.
     *
     * @param layout The current screen layout
     * 
     * @param acl The current session's access rights
     *
     * @return The ordered list of menu-items
     */
    private static final Iterable<MenuItem> buildOfflineItems(
            ContextSettings layout,
            AccessRights acl ) {

        // In mode 0 the first enabled catalog entry ends the method through return, which is
        // correct only because nothing is added after the catalog block.
        final int mode = TextSide.getMode();

        final List<MenuItem> results = new ArrayList<>();

        // Added unconditionally, so the returned list is never empty.
        results.add( new HomeItem( new MenuContext() ));

        // Trace with both settings enabled and rights granted: mode 0 gives Home, Catalog, and
        // mode 1 gives Home, Catalog, CatalogSearch, Catalog. Without the rights, the list is Home
        // alone.
        if ( acl.hasPermission( AccessRight.CATALOG_SEARCH ) ) {
            // In mode 0 only the first matching catalog item is added.
            if ( layout.catalogSearch.isEnabled() ) {
                results.add( new CatalogItem( new MenuContext() ));
                if ( mode==0 ) return results;
            }

            if ( layout.quickSearch.isEnabled() ) {
                results.add( new CatalogSearchItem( new MenuContext() ));
                if ( mode==0 ) return results;
            }

            results.add( new CatalogItem( new MenuContext() ));
        }

        return results;
    }

    private static final List<MenuItem> buildFooterItems() {
        // Arrays.asList returns a fixed-size list backed by its array, so a caller cannot add or
        // remove entries. A new list with new items is built on every call.
        return Arrays.asList(
                new DefaultMenuItem(),
                new AccountMenuItem( new MenuContext() ),
                new LastFooterItem( new MenuContext() ) );
    }

}
