/*
 * Produces the left-hand career menu. execute gathers app settings, access rights, the message
 * bundle and the assigned user, builds a main list and a footer list, and wraps both with the
 * session in a CareerLeftView. The main list is assembled in a fixed order, and each entry is
 * gated by a permission check, a settings preference, or whether TextSide supplies side text. The
 * footer carries the preferences entry only when the main list did not take it, followed by a
 * divider and the about, help and sign-out entries.
 */
package com.lorlator.tx.screen;

import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.User;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.user.UserContext;
import com.lorlator.core.ContextManager;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AboutItem;
import com.lorlator.tx.screen.menuitem.AdminMenuItem;
import com.lorlator.tx.screen.menuitem.CareerCenterItem;
import com.lorlator.tx.screen.menuitem.CatalogListItem;
import com.lorlator.tx.screen.menuitem.CatalogMenuItem;
import com.lorlator.tx.screen.menuitem.CourseItem;
import com.lorlator.tx.screen.menuitem.DiscussionItem;
import com.lorlator.tx.screen.menuitem.DividerMenuItem;
import com.lorlator.tx.screen.menuitem.ExtrasMenuItem;
import com.lorlator.tx.screen.menuitem.HelpItem;
import com.lorlator.tx.screen.menuitem.HomeMenuItem;
import com.lorlator.tx.screen.menuitem.ItemContext;
import com.lorlator.tx.screen.menuitem.ManageItem;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.MenuItemFilter;
import com.lorlator.tx.screen.menuitem.PreferencesItem;
import com.lorlator.tx.screen.menuitem.ProgramItem;
import com.lorlator.tx.screen.menuitem.ReportItem;
import com.lorlator.tx.screen.menuitem.ReviewItem;
import com.lorlator.tx.screen.menuitem.SignOutItem;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.view.NavigationItem;
import com.lorlator.util.view.NavigationItems;
import com.lorlator.view.menu.CareerLeftView;
import com.lorlator.custom.career.screen.menu.item.FeedbackMenuItem;
import com.lorlator.custom.catalog.screen.menu.item.AdminCatalogMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public final class CareerLeft implements Transaction
{
    @Override
    public final void execute(TransactionContext txc)
    {
        ContextManager contextManager = txc.getContextManager();
        AppSettings settings = contextManager.getAppSettings();
        AccessRights accessControl = txc.getUserSession().getAccessRights();
        MessageBundle bundle = txc.getBundle();
        User user = ((User)txc.assignment().orNull());
        txc.setView(new CareerLeftView(buildMenuItems(settings, contextManager.getUserContext(), accessControl, user, bundle), buildFooterItems(txc), txc.getUserSession()));
    }

    /**
     * Returns the list in insertion order, which is the display order. The side text is fetched
     * once here and steers three places: the catalog block, the career-center block and the
     * communicate items.
     */
    private static final Iterable<MenuItem> buildMenuItems(AppSettings settings, UserContext viewConfig, AccessRights accessControl, User user, ResourceBundle resourceBundle)
    {
        boolean feedbackEnabled = settings.getPreferences().isFeedbackEnabled();
        String sideText = TextSide.getSideText();
        boolean discussionEnabled = settings.getPreferences().isCommunityEnabled();

        List menuItems = new ArrayList();

        if (accessControl.allows(MenuPermission.HOME_MENU))
        {
            menuItems.add(new HomeMenuItem(new ItemContext()));
        }

        // Because the flag is set to true here, CATALOG_SEARCH alone decides whether the catalog
        // block runs.
        Boolean useCatalogList = Boolean.valueOf(true);
        // Without side text, every enabled source adds an entry and a CatalogMenuItem closes the
        // block. With tabs and lists both enabled the list gains CatalogMenuItem, CatalogListItem,
        // CatalogMenuItem, in that order; the labelled break leaves early only when side text
        // exists.
        catalog:
        if ((accessControl.allows(MenuPermission.CATALOG_SEARCH)) && (useCatalogList.booleanValue()))
        {
            // with side text present only the first matching catalog entry is added
            if (viewConfig.catalogTabs.isEnabled()) {
                menuItems.add(new CatalogMenuItem(new ItemContext()));
                if (sideText != null) {
                    break catalog;
                }
            }
            if (viewConfig.catalogLists.isEnabled()) {
                menuItems.add(new CatalogListItem(new ItemContext()));
                if (sideText != null) {
                    break catalog;
                }
            }
            menuItems.add(new CatalogMenuItem(new ItemContext()));
        }

        // An enabled community adds both the report entry and the discussion entry, with report
        // first.
        if (discussionEnabled)
        {
            menuItems.add(new ReportItem(new ItemContext()));
        }

        if (discussionEnabled)
        {
            menuItems.add(new DiscussionItem(new ItemContext()));
        }

        if (AdminMenuItem.isAvailable(accessControl))
        {
            menuItems.add(new AdminMenuItem(new ItemContext()));
        }

        if (CourseItem.isAvailable(accessControl))
        {
            menuItems.add(new CourseItem(new ItemContext()));
        }

        // The break skips the navigation-item lookup only when the career-center permission is
        // held and side text is present; otherwise the lookup runs either way. This check uses
        // grants rather than allows.
        careerCenter:
        {
            if (accessControl.grants(MenuPermission.CAREER_DEVELOPMENT_CENTER))
            {
                menuItems.add(new CareerCenterItem(new ItemContext()));
                if (sideText != null) {
                    break careerCenter;
                }
            }

            // Navigation items come from the resource bundle, the access rights and the user's
            // role; only the first of them becomes a menu entry.
            List<NavigationItem> navigationItems = NavigationItems.buildNavigationItems(resourceBundle, accessControl, false, 0, user.getRole(), 3);
            if (navigationItems.size() > 0)
            {
                NavigationItem navigationItem = ((NavigationItem)navigationItems.get(0));
                // The flag is true when more entries stand behind this one. For example, three
                // navigation items give the first item with true, and a single item gives false.
                menuItems.add(new NavigationMenuItem(navigationItem, navigationItems.size() > 1));
            }
        }

        if (ProgramItem.isAvailable(accessControl))
        {
            menuItems.add(new ProgramItem(new ItemContext()));
        }

        if (accessControl.allows(MenuPermission.REVIEW_MENU))
        {
            menuItems.add(new ReviewItem(new ItemContext()));
        }

        // Communicate items are left out only when feedback is enabled and side text is present.
        // In every other case TextSide appends them, either after the feedback entry or in its
        // place.
        if (feedbackEnabled)
        {
            menuItems.add(new FeedbackMenuItem(new ItemContext()));
            if (sideText == null) {
                TextSide.addCommunicateItems(accessControl, menuItems);
            }
        }
        else
        {
            TextSide.addCommunicateItems(accessControl, menuItems);
        }

        if (accessControl.allows(MenuPermission.INSTRUCTOR))
        {
            menuItems.add(new MenuItemFilter(new ItemContext()));
        }

        if (accessControl.allows(MenuPermission.MANAGE_MENU))
        {
            menuItems.add(new ManageItem(new ItemContext()));
        }

        // The admin catalog entry needs both the HOME_MENU permission and the admin catalog
        // preference.
        if (accessControl.allows(MenuPermission.HOME_MENU))
        {
            if (settings.getPreferences().isAdminCatalogEnabled()) {
                menuItems.add(new AdminCatalogMenuItem(new ItemContext()));
            }
        }

        // The preferences entry lands here when the preference is on. buildFooterItems adds it
        // only when the preference is off, so it never shows in both lists.
        if (settings.getPreferences().isPreferencesEnabled()) {
            menuItems.add(new PreferencesItem(new ItemContext()));
        }

        if (ExtrasMenuItem.isAvailable(accessControl))
        {
            menuItems.add(new ExtrasMenuItem(new ItemContext()));
        }

        return menuItems;
    }

    private static final List<MenuItem> buildFooterItems(TransactionContext txc)
    {
        AppSettings settings = txc.getContextManager().getAppSettings();
        AccessRights accessControl = txc.getAccessControl();

        List menuItems = new ArrayList();

        if ((!settings.getPreferences().isPreferencesEnabled()) && (accessControl.allows(MenuPermission.PREFERENCES_MENU))) {
            menuItems.add(new PreferencesItem(new ItemContext()));
        }

        // Divider, about, help and sign-out are always added, so the footer holds four entries, or
        // five when the preferences entry moved here.
        menuItems.add(new DividerMenuItem());
        menuItems.add(new AboutItem(new ItemContext()));
        menuItems.add(new HelpItem(new ItemContext()));
        menuItems.add(new SignOutItem(new ItemContext()));

        return menuItems;
    }
}
