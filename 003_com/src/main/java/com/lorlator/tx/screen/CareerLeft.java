/*
 * Builds the main and footer menus for a navigation screen and hands both to one MenuScreenView.
 * execute gathers configuration, access rights, the message bundle and the assigned user.
 * buildMenuItems then decides each main entry from permissions, settings and the TextSide mode,
 * while buildOfflineMenuItems assembles the footer. Both builders read the
 * preferences-in-main-menu setting, which decides which of the two lists carries the
 * PreferencesItem. The order of the add calls fixes the order of each list.
 */
package com.lorlator.tx.screen;

import com.lorlator.appl.Permissions.Permission;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.AssignedUser;
import com.lorlator.core.ContextManager;
import com.lorlator.settings.app.ConfigContext;
import com.lorlator.settings.layout.LayoutConfig;
import com.lorlator.custom.certification.screen.menu.items.CustomCertsItem;
import com.lorlator.custom.home.screen.menu.items.CustomHomeItem;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AccountMenuItem;
import com.lorlator.tx.screen.menuitem.CareerCenterItem;
import com.lorlator.tx.screen.menuitem.CareerMenuItem;
import com.lorlator.tx.screen.menuitem.CareerSideItem;
import com.lorlator.tx.screen.menuitem.CatalogItem;
import com.lorlator.tx.screen.menuitem.CatalogSearchItem;
import com.lorlator.tx.screen.menuitem.DefaultMenuItem;
import com.lorlator.tx.screen.menuitem.GatedMenuItem;
import com.lorlator.tx.screen.menuitem.HelpMenuItem;
import com.lorlator.tx.screen.menuitem.HistoryItem;
import com.lorlator.tx.screen.menuitem.HomeItem;
import com.lorlator.tx.screen.menuitem.InstructorItem;
import com.lorlator.tx.screen.menuitem.LastFooterItem;
import com.lorlator.tx.screen.menuitem.LogoutItem;
import com.lorlator.tx.screen.menuitem.ManageItem;
import com.lorlator.tx.screen.menuitem.MenuContext;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.PerformanceItem;
import com.lorlator.tx.screen.menuitem.PreferencesItem;
import com.lorlator.tx.screen.menuitem.ReviewItem;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.page.ListBuilder;
import com.lorlator.util.page.MenuEntry;
import com.lorlator.view.menu.MenuScreenView;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public final class CareerLeft implements Transaction {

    @Override
    public final void execute( TransactionContext t ) {

        final ContextManager contextManager = t.getContextManager();
        final ConfigContext appConfig = contextManager.getConfigContext();
        final AccessRights acl = t.getUserSession().getAccessRights();
        final MessageBundle resources = t.getBundle();
        // The user is read only inside buildMenuItems, where its id goes to ListBuilder.
        final AssignedUser user = t.assignment().orNull();

        // Both lists are built before the view. The main list gets the layout config from the
        // context manager, while the footer builder reads config and access rights from t again.
        t.setView( new MenuScreenView(
                buildMenuItems( appConfig, contextManager.getLayoutConfig(), acl, user, resources ),
                buildOfflineMenuItems( t ),
                t.getUserSession() ) );

    }

    /**
     * Answers the sequential menu-item list for the current navigation view.
     *
     * @param appConfig The application- and client-specific configuration
     * 
     * @param layout The current layout-configuration
     *
     * @param acl The current session's access-rights
     *
     * @param user The assigned user
     * 
     * @param bundle The current session's locale-bundle
     *
     * @return The ordered list of menu-items
     *
     */
    private static final Iterable<MenuItem> buildMenuItems(
            final ConfigContext appConfig,
            final LayoutConfig layout,
            final AccessRights acl,
            final AssignedUser user,
            final ResourceBundle bundle ) {

        // This mode is read once and steers every mode test below: the catalog block, the
        // career-center block and the communicate items.
        final int mode = TextSide.getMode();
        final boolean enableCerts = appConfig.getSettings().isCertsEnabled();
        final boolean enableHistory = appConfig.getSettings().isHistoryEnabled();
        // Raw list that collects MenuItem instances in add order; it is returned as the Iterable
        // without copying.
        final List results = new ArrayList();

        if ( acl.hasPermission( Permission.HOME_MENU ) ) {
            results.add( new HomeItem( new MenuContext() ));
        }

        // Trace with both catalog settings enabled: mode 0 yields only CatalogItem, while any
        // other mode yields CatalogItem, CatalogSearchItem, CatalogItem. With neither setting
        // enabled, the last line still adds one CatalogItem in every mode.
        if ( acl.hasPermission( Permission.CATALOG_SEARCH ) ) {
            // In mode 0 only the first matching catalog item is added.
            catalog: {
                if ( layout.catalogSetting.isEnabled() ) {
                    results.add( new CatalogItem( new MenuContext() ));
                    if ( mode == 0 ) break catalog;
                }

                if ( layout.catalogSearchSetting.isEnabled() ) {
                    results.add( new CatalogSearchItem( new MenuContext() ));
                    if ( mode == 0 ) break catalog;
                }

                results.add( new CatalogItem( new MenuContext() ));
            }
        }

        // HistoryItem and PerformanceItem depend on the same history setting, so they appear
        // together or not at all.
        if ( enableHistory ) {
            results.add( new HistoryItem( new MenuContext() ));
        }

        if ( enableHistory ) {
            results.add( new PerformanceItem( new MenuContext() ));
        }

        // CareerMenuItem and CareerSideItem each decide their availability from the rights through
        // a static isAvailable check.
        if ( CareerMenuItem.isAvailable( acl ) ) {
            results.add( new CareerMenuItem( new MenuContext() ));
        }

        if ( CareerSideItem.isAvailable( acl ) ) {
            results.add( new CareerSideItem( new MenuContext() ));
        }

        // In mode 0 a granted career-center item ends the block, so the ListBuilder query below
        // runs only when that item is missing or the mode is nonzero.
        careerCenter: {
            if ( acl.hasAccess( Permission.CAREER_DEVELOPMENT_CENTER )) {
                results.add( new CareerCenterItem( new MenuContext() ));
                if ( mode == 0 ) break careerCenter;
            }

            // Only the size and the first element of this result are used below.
            final List items = ListBuilder.build(
                    bundle, acl, false, 0,
                    user.getUserId(), 3 );

            // Example: three entries give one EntryMenuItem for the first entry with the flag
            // true, and one entry gives the flag false. An empty list adds nothing.
            if ( items.size() > 0 ) {

                // The first entry stands for the whole list; the flag tells whether more entries exist.

                final MenuEntry topMostItem = (MenuEntry)items.get( 0 );
                results.add( new EntryMenuItem( topMostItem, items.size() > 1 ) );
            }
        }

        if ( GatedMenuItem.isAvailable( acl ) ) {
            results.add( new GatedMenuItem( new MenuContext() ));
        }

        if ( acl.hasPermission( Permission.REVIEW_MENU ) ) {
            results.add( new ReviewItem( new MenuContext() ));
        }

        // With certs enabled, the communicate items follow CustomCertsItem only when the mode is
        // nonzero. With certs disabled they are always added. In both cases TextSide appends them
        // straight into results.
        if ( enableCerts ) {
            results.add( new CustomCertsItem( new MenuContext() ));
            if ( mode != 0 ) {
                TextSide.addCommunicateItems( acl, results );
            }
        }
        else {
            TextSide.addCommunicateItems( acl, results );
        }

        if ( acl.hasPermission( Permission.INSTRUCTOR ) ) {
            results.add( new InstructorItem( new MenuContext() ));
        }

        if ( acl.hasPermission( Permission.MANAGE_MENU ) ) {
            results.add( new ManageItem( new MenuContext() ));
        }

        // CustomHomeItem needs both the home permission and the custom-home setting, while
        // HomeItem at the top needs only the permission.
        if ( acl.hasPermission( Permission.HOME_MENU ) &&
                appConfig.getSettings().isCustomHomeEnabled() ) {
            results.add( new CustomHomeItem( new MenuContext() ));
        }

        // Added without a permission check, unlike the footer path, which also requires
        // PREFERENCES_MENU.
        if ( appConfig.getSettings().isPreferencesInMainMenu() ) {
            results.add( new PreferencesItem( new MenuContext() ));
        }

        if ( LogoutItem.isAvailable( acl ) ) {
            results.add( new LogoutItem( new MenuContext() ));
        }

        return results;
    }

    /**
     * Answers the footer menu-item list for the current navigation view.
     *
     * @param t The current transaction-context
     *
     * @return The ordered list of menu-items
     */
    private static final List<MenuItem> buildOfflineMenuItems(
            TransactionContext t ) {

        final ContextManager contextManager = t.getContextManager();
        final ConfigContext appConfig = contextManager.getConfigContext();
        final AccessRights acl = t.getAccessControl();
        final List results = new ArrayList();

        // This test is the inverse of the main-menu check, so PreferencesItem lands in exactly one
        // list as long as the setting reads the same in both calls.
        if ( ! appConfig.getSettings().isPreferencesInMainMenu() ) {
            if ( acl.hasPermission( Permission.PREFERENCES_MENU ) ) {
                results.add( new PreferencesItem( new MenuContext() ));
            }
        }

        // DefaultMenuItem is the only footer entry built without a MenuContext. It and the three
        // entries after it are always added, so the footer holds four or five items.
        results.add( new DefaultMenuItem() );

        results.add( new AccountMenuItem( new MenuContext() ));
        results.add( new HelpMenuItem( new MenuContext() ));

        results.add( new LastFooterItem( new MenuContext() ));

        return results;
    }

}
