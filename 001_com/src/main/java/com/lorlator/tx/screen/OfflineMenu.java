/*
 * Builds a side-menu view from two lists: a main list of home and catalog-search items, filtered
 * by the caller's access rights and layout, and a fixed fallback list of account, help and exit
 * items. execute reads the layout and access rights from the transaction context, then hands both
 * lists and the user session to a SideMenuView, which it sets as the view. The catalog-search
 * section depends on TextSide.isSideEnabled(): when that is off, building stops at the first
 * enabled search entry.
 */
package com.lorlator.tx.screen;

import static com.lorlator.appl.features.Feature.CATALOG_SEARCH;

import com.lorlator.appl.rights.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.site.layout.Layout2;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AccountMenuItem;
import com.lorlator.tx.screen.menuitem.CatalogMenuItem;
import com.lorlator.tx.screen.menuitem.HelpMenuItem;
import com.lorlator.tx.screen.menuitem.HomeMenuItem;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.MenuItemContext;
import com.lorlator.tx.screen.menuitem.ExitMenuItem;
import com.lorlator.tx.screen.menuitem.SearchMenuItem;
import com.lorlator.view.menu.SideMenuView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OfflineMenu implements Transaction {
    /**
     * Execute transaction.
     */
    @Override
    public final void execute(final TransactionContext arguments) {
        final ContextManager manager = arguments.getContextManager();
        final Layout2 local = manager.getLayout();
        final AccessRights access = arguments.getAccessControl();
        // Only the main list depends on layout and rights; the fallback list is the same for every
        // call.
        final SideMenuView view = new SideMenuView(buildMenuItems(local, access), buildFallbackMenuItems(), arguments.getUserSession());

        arguments.setView(view);
    }

    /**
     * Builds menu items.
     */
    private static final Iterable<MenuItem> buildMenuItems(final Layout2 ui, final AccessRights authority) {
        // builds menu items
        final List<MenuItem> menus = new ArrayList<MenuItem>();

        // side menu option
        final boolean enhanced = TextSide.isSideEnabled();

        // adds home menu item
        menus.add(new HomeMenuItem(new MenuItemContext()));

        // adds catalog search; unless enabled, only the first matching item is added
        if (authority.hasAccess(CATALOG_SEARCH)) {
            // Returning here skips the catalog and trailing search items; with search enabled and
            // the side option off, the list is home plus one SearchMenuItem.
            if (ui.search.isEnabled()) {
                menus.add(new SearchMenuItem(new MenuItemContext()));
                if (!enhanced) {
                    return menus;
                }
            }
            if (ui.catalog.isEnabled()) {
                menus.add(new CatalogMenuItem(new MenuItemContext()));
                if (!enhanced) {
                    return menus;
                }
            }
            // Reached when neither check returned: with the side option on, this can give two
            // SearchMenuItems, or when both layout entries are disabled.
            menus.add(new SearchMenuItem(new MenuItemContext()));
        }

        // returns menu items
        return menus;
    }

    /**
     * Builds fallback menu items.
     */
    private final static List<MenuItem> buildFallbackMenuItems() {
        // Arrays.asList returns a fixed-size list, so callers cannot add to it.
        return Arrays.asList(
                new AccountMenuItem(),
                new HelpMenuItem(new MenuItemContext()),
                new ExitMenuItem(new MenuItemContext())
        );
    }
}
