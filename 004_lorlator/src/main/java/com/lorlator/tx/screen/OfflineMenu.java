/*
 * Produces a reduced left menu. execute builds a catalog list and a fixed fallback footer and
 * wraps them with the session in a CareerLeftView. Only home, catalog, divider, about and sign-out
 * entries can appear.
 */
package com.lorlator.tx.screen;

import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.config.user.UserContext;
import com.lorlator.core.ContextManager;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AboutItem;
import com.lorlator.tx.screen.menuitem.CatalogListItem;
import com.lorlator.tx.screen.menuitem.CatalogMenuItem;
import com.lorlator.tx.screen.menuitem.DividerMenuItem;
import com.lorlator.tx.screen.menuitem.HomeMenuItem;
import com.lorlator.tx.screen.menuitem.ItemContext;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.SignOutItem;
import com.lorlator.view.menu.CareerLeftView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OfflineMenu implements Transaction
{
    @Override
    public final void execute(TransactionContext txc)
    {
        ContextManager contextManager = txc.getContextManager();
        UserContext viewConfig = contextManager.getUserContext();
        AccessRights accessControl = txc.getAccessControl();

        // Catalog items are built from the user context's catalog settings and the transaction's
        // access rights.
        CareerLeftView careerLeftView = new CareerLeftView(buildCatalogItems(viewConfig, accessControl), buildFallbackItems(), txc.getUserSession());
        txc.setView(careerLeftView);
    }

    private static final Iterable<MenuItem> buildCatalogItems(UserContext viewConfig, AccessRights accessControl)
    {
        String sideText = TextSide.getSideText();
        List catalogItems = new ArrayList();
        // The home entry is added without a permission check, so the returned list always has at
        // least one entry.
        catalogItems.add(new HomeMenuItem(new ItemContext()));
        // Without side text, tabs and lists both enabled give home, CatalogMenuItem,
        // CatalogListItem, CatalogMenuItem. The early returns here do the job that the labelled
        // breaks do in CareerLeft.
        if (accessControl.allows(MenuPermission.CATALOG_SEARCH))
        {
            // with side text present only the first matching catalog entry is added
            if (viewConfig.catalogTabs.isEnabled()) {
                catalogItems.add(new CatalogMenuItem(new ItemContext()));
                if (sideText != null) {
                    return catalogItems;
                }
            }
            if (viewConfig.catalogLists.isEnabled()) {
                catalogItems.add(new CatalogListItem(new ItemContext()));
                if (sideText != null) {
                    return catalogItems;
                }
            }
            catalogItems.add(new CatalogMenuItem(new ItemContext()));
        }
        return catalogItems;
    }

    /**
     * Arrays.asList returns a fixed-size list, so callers cannot add or remove entries. Unlike the
     * career footers, this one has no help entry.
     */
    private static final List<MenuItem> buildFallbackItems()
    {
        return Arrays.asList(new MenuItem[] { new DividerMenuItem(), new AboutItem(new ItemContext()), new SignOutItem(new ItemContext()) });
    }

}
