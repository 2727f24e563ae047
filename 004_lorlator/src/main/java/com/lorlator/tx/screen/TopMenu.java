/*
 * Builds the top navigation: a main menu array and a utility array, both passed to a CareerTopView
 * together with the user id of the current assignment. The main menu follows TextSide's lookup
 * key, so while that key is non-null the catalog and career groups keep only their first
 * qualifying item. Communicate items come from TextSide.addCommunicateItems. Visibility is checked
 * with isMenuVisible throughout, and the utility array always ends with divider, about, help and
 * sign-out items.
 */
package com.lorlator.tx.screen;

import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.user.UserContext;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.career.ui.menu.items.CertificationsMenuItem;
import com.lorlator.custom.catalog.ui.menu.items.AdminCatalogMenuItem;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AdminMenuItem;
import com.lorlator.tx.screen.menuitem.AboutItem;
import com.lorlator.tx.screen.menuitem.CareerCenterItem;
import com.lorlator.tx.screen.menuitem.CatalogFallbackMenuItem;
import com.lorlator.tx.screen.menuitem.CatalogMenuItem;
import com.lorlator.tx.screen.menuitem.DividerMenuItem;
import com.lorlator.tx.screen.menuitem.ExtrasMenuItem;
import com.lorlator.tx.screen.menuitem.HelpItem;
import com.lorlator.tx.screen.menuitem.HomeMenuItem;
import com.lorlator.tx.screen.menuitem.ItemContext;
import com.lorlator.tx.screen.menuitem.ManageItem;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.MenuItemFilter;
import com.lorlator.tx.screen.menuitem.PreferencesItem;
import com.lorlator.tx.screen.menuitem.ReviewItem;
import com.lorlator.tx.screen.menuitem.SignOutItem;
import com.lorlator.view.career.CareerTopView;

import java.util.ArrayList;
import java.util.List;

public final class TopMenu
    implements Transaction
{
  @Override
  public final void execute(TransactionContext transactionContext)
  {
    AccessRights localAccessRights = transactionContext.getUserSession().getAccessRights();
    ContextManager localContextManager = transactionContext.getContextManager();
    AppSettings localAppSettings = localContextManager.getAppSettings();
    // May be null; the user id below is then null too.
    UserAccount localUserAccount = transactionContext.assignmentOrNull();
    MenuItem[] mainMenuItems = buildMainMenuItems(localAccessRights, localAppSettings, localContextManager.getUserContext());
    MenuItem[] topMenuItems = buildTopMenuItems(localAppSettings, localAccessRights);
    // The view also gets an empty string and false as fixed arguments, plus the open connection.
    transactionContext.setView(new CareerTopView(mainMenuItems, topMenuItems, "", false, localUserAccount == null ? null : localUserAccount.getUserId(), transactionContext.getConnection()));
  }

  private static final MenuItem[] buildMainMenuItems(AccessRights paramAccessRights, AppSettings paramAppSettings, UserContext paramUserContext)
  {
    // Reads TextSide's static key, so setLookupKey there also changes this menu.
    String str = TextSide.getLookupKey();
    List<MenuItem> localList = new ArrayList();
    // Unlike in TextSide, home here depends on HOME_MENU visibility and can be absent.
    if (paramAccessRights.isMenuVisible(MenuPermission.HOME_MENU))
      localList.add(new HomeMenuItem(new ItemContext()));
    catalog:
    {
      // With a non-null key and search enabled, only CatalogMenuItem is added; with search
      // disabled, only the fallback item is added. With a null key, an enabled search yields both
      // items.
      if (paramAccessRights.isMenuVisible(MenuPermission.CATALOG_SEARCH))
      {
        if (paramUserContext.catalogSearch.isEnabled())
        {
          localList.add(new CatalogMenuItem(new ItemContext()));
          if (str != null)
            break catalog;
        }
        localList.add(new CatalogFallbackMenuItem(new ItemContext()));
      }
    }
    career:
    {
      // While the key is non-null, career center wins over certifications: a user with both gets
      // only CareerCenterItem.
      if (paramAccessRights.isMenuVisible(MenuPermission.CAREER_DEVELOPMENT_CENTER))
      {
        localList.add(new CareerCenterItem(new ItemContext()));
        if (str != null)
          break career;
      }
      if (paramAccessRights.isMenuVisible(MenuPermission.CERTIFICATIONS))
        localList.add(new CertificationsMenuItem(new ItemContext()));
    }
    // Appends zero or one communicate item, or two when the key is null.
    TextSide.addCommunicateItems(paramAccessRights, localList);
    if (AdminMenuItem.isAvailable(paramAccessRights))
      localList.add(new AdminMenuItem(new ItemContext()));
    if (paramAccessRights.isMenuVisible(MenuPermission.REVIEW_MENU))
      localList.add(new ReviewItem(new ItemContext()));
    if (paramAccessRights.isMenuVisible(MenuPermission.INSTRUCTOR))
      localList.add(new MenuItemFilter(new ItemContext()));
    if (paramAccessRights.isMenuVisible(MenuPermission.MANAGE_MENU))
      localList.add(new ManageItem(new ItemContext()));
    // The admin catalog item needs both home visibility and the app-level admin catalog flag.
    if ((paramAccessRights.isMenuVisible(MenuPermission.HOME_MENU)) && (paramAppSettings.getAppInfo().isAdminCatalogEnabled()))
      localList.add(new AdminCatalogMenuItem(new ItemContext()));
    if (ExtrasMenuItem.isAvailable(paramAccessRights))
      localList.add(new ExtrasMenuItem(new ItemContext()));
    // Passing an array of the exact size lets toArray fill it directly instead of allocating
    // another.
    return (MenuItem[])localList.toArray(new MenuItem[localList.size()]);
  }

  /**
   * Preferences needs both the app not disabling it and its menu being visible; the four items
   * after it are added in a fixed order whatever the rights.
   */
  private static final MenuItem[] buildTopMenuItems(AppSettings paramAppSettings, AccessRights paramAccessRights)
  {
    List<MenuItem> localList = new ArrayList();
    if ((!paramAppSettings.getAppInfo().isPreferencesDisabled()) && (paramAccessRights.isMenuVisible(MenuPermission.PREFERENCES_MENU)))
      localList.add(createPreferencesItem());
    localList.add(new DividerMenuItem());
    localList.add(createSupportItem());
    localList.add(createProfileItem());
    localList.add(createSignOutItem());
    return (MenuItem[])localList.toArray(new MenuItem[localList.size()]);
  }

  private static final SignOutItem createSignOutItem()
  {
    return new SignOutItem(new ItemContext());
  }

  /**
   * Returns a HelpItem, which fills the slot after the AboutItem.
   */
  private static final HelpItem createProfileItem()
  {
    return new HelpItem(new ItemContext());
  }

  /**
   * Returns an AboutItem, placed right after the divider.
   */
  private static final AboutItem createSupportItem()
  {
    return new AboutItem(new ItemContext());
  }

  private static final PreferencesItem createPreferencesItem()
  {
    return new PreferencesItem(new ItemContext());
  }
}
