/*
 * Builds the side navigation for the current user and passes it to a CareerLeftView as a main list
 * plus a utility list. execute walks fixed groups in order (home, catalog, career, program,
 * review, communicate, instructor, manage) and adds the items that the user's access rights and
 * the app's custom-menu flag allow. TopMenu shares the static lookup key; while it is non-null,
 * the catalog, career and communicate groups each keep only their first qualifying item.
 * addCommunicateItems is public so other menus can reuse the same communicate rule.
 */
package com.lorlator.tx.screen;

import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.career.ui.menu.items.CertificationsMenuItem;
import com.lorlator.custom.career.ui.menu.items.FeedbackMenuItem;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AboutItem;
import com.lorlator.tx.screen.menuitem.CareerCenterItem;
import com.lorlator.tx.screen.menuitem.CatalogListItem;
import com.lorlator.tx.screen.menuitem.CatalogMenuItem;
import com.lorlator.tx.screen.menuitem.DividerMenuItem;
import com.lorlator.tx.screen.menuitem.ExtraItem;
import com.lorlator.tx.screen.menuitem.HelpItem;
import com.lorlator.tx.screen.menuitem.HomeMenuItem;
import com.lorlator.tx.screen.menuitem.ItemContext;
import com.lorlator.tx.screen.menuitem.ManageItem;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.MenuItemFilter;
import com.lorlator.tx.screen.menuitem.PreferencesItem;
import com.lorlator.tx.screen.menuitem.ProgramItem;
import com.lorlator.tx.screen.menuitem.ReviewItem;
import com.lorlator.tx.screen.menuitem.SignOutItem;
import com.lorlator.tx.screen.menuitem.TrainingPlanItem;
import com.lorlator.view.career.CareerLeftView;

import java.util.ArrayList;
import java.util.List;

public final class TextSide
    implements Transaction
{
  private static final int NO_SELECTION_INDEX = -1;
  // Set when the class loads, so each menu group stops after its first added item
  private static String lookupKey;

  @Override
  public final void execute(TransactionContext transactionContext)
  {
    // Read once here for the catalog, career and feedback groups; addCommunicateItems reads the
    // key again on its own.
    String str = getLookupKey();
    ContextManager localContextManager = transactionContext.getContextManager();
    AppSettings localAppSettings = localContextManager.getAppSettings();
    // When true, the career group is cut down to certifications and a feedback item is added ahead
    // of the communicate items.
    boolean bool = localAppSettings.getAppInfo().isCustomMenuEnabled();
    AccessRights localAccessRights = transactionContext.getUserSession().getAccessRights();
    List localList = new ArrayList();
    // Home is always first, whatever the rights.
    localList.add(new HomeMenuItem(new ItemContext()));
    catalog:
    {
      // With a non-null key this group adds exactly one item: search first, then list, else a
      // plain catalog item as the default. For example, search disabled and list enabled gives
      // only CatalogListItem.
      if (localAccessRights.isMenuVisible(MenuPermission.CATALOG_SEARCH))
      {
        if (transactionContext.getContextManager().getUserContext().catalogSearch.isEnabled())
        {
          localList.add(new CatalogMenuItem(new ItemContext()));
          if (str != null)
            break catalog;
        }
        if (transactionContext.getContextManager().getUserContext().catalogList.isEnabled())
        {
          localList.add(new CatalogListItem(new ItemContext()));
          if (str != null)
            break catalog;
        }
        localList.add(new CatalogMenuItem(new ItemContext()));
      }
    }
    career:
    {
      // In custom-menu mode, lacking CERTIFICATIONS skips the whole career group, including
      // training plan and recommendations.
      if (bool)
      {
        if (!localAccessRights.hasAccess(MenuPermission.CERTIFICATIONS))
          break career;
        localList.add(new CertificationsMenuItem(new ItemContext()));
        // With a non-null key, the standard career checks below are never reached in custom-menu
        // mode.
        if (str != null)
          break career;
      }
      // Standard mode tries items in the priority order center, certifications, training plan,
      // recommendations. For example, a user with only TRAINING_PLAN and RECOMMENDATIONS gets
      // TrainingPlanItem and, with a non-null key, no ExtraItem.
      if (localAccessRights.hasAccess(MenuPermission.CAREER_DEVELOPMENT_CENTER))
      {
        localList.add(new CareerCenterItem(new ItemContext()));
        if (str != null)
          break career;
      }
      if (localAccessRights.hasAccess(MenuPermission.CERTIFICATIONS))
      {
        localList.add(new CertificationsMenuItem(new ItemContext()));
        if (str != null)
          break career;
      }
      if (localAccessRights.hasAccess(MenuPermission.TRAINING_PLAN))
      {
        localList.add(new TrainingPlanItem(new ItemContext()));
        if (str != null)
          break career;
      }
      if (localAccessRights.hasAccess(MenuPermission.RECOMMENDATIONS))
        localList.add(new ExtraItem(new ItemContext()));
    }
    if (ProgramItem.isAvailable(localAccessRights))
      localList.add(new ProgramItem(new ItemContext()));
    if (localAccessRights.hasAccess(MenuPermission.REVIEW_MENU))
      localList.add(new ReviewItem(new ItemContext()));
    // In custom-menu mode the feedback item takes the communicate slot, and communicate items are
    // added only when the key is null.
    if (bool)
    {
      localList.add(new FeedbackMenuItem(new ItemContext()));
      if (str == null)
        addCommunicateItems(localAccessRights, localList);
    }
    else
      addCommunicateItems(localAccessRights, localList);
    if (localAccessRights.hasAccess(MenuPermission.INSTRUCTOR))
      localList.add(new MenuItemFilter(new ItemContext()));
    if (localAccessRights.hasAccess(MenuPermission.MANAGE_MENU))
      localList.add(new ManageItem(new ItemContext()));
    // The utility list is built fresh from the same rights and goes to the view together with the
    // main list and the session.
    CareerLeftView localCareerLeftView = new CareerLeftView(localList, buildUtilityItems(localAccessRights), transactionContext.getUserSession());
    transactionContext.setView(localCareerLeftView);
  }

  /**
   * Preferences is added only when its menu is visible; the divider, about, help and sign-out
   * items are always added, in that order.
   */
  private static final Iterable<MenuItem> buildUtilityItems(
      AccessRights localAccessRights)
  {
    List localList = new ArrayList();
    if (localAccessRights.isMenuVisible(MenuPermission.PREFERENCES_MENU))
      localList.add(new PreferencesItem(new ItemContext()));
    localList.add(new DividerMenuItem());
    localList.add(new AboutItem(new ItemContext()));
    localList.add(new HelpItem(new ItemContext()));
    localList.add(new SignOutItem(new ItemContext()));
    return localList;
  }

  /**
   * Adds nothing without COMMUNICATE_MENU, and at most one item while the key is non-null. Later
   * checks overwrite earlier ones, so the index favours MAIL (0) over MESSAGE_BOARD (1) over
   * MASS_EMAIL_SENDER (3). For example, MESSAGE_BOARD plus MASS_EMAIL_SENDER gives 1. With none of
   * the three, index 2 is used.
   */
  public static final void addCommunicateItems(
      AccessRights paramAccessRights,
      List<MenuItem> paramList)
  {
    String str = getLookupKey();
    if (paramAccessRights.hasAccess(MenuPermission.COMMUNICATE_MENU))
    {
      int i = -1;
      if (paramAccessRights.hasAccess(MenuPermission.MASS_EMAIL_SENDER))
        i = 3;
      if (paramAccessRights.hasAccess(MenuPermission.MESSAGE_BOARD))
        i = 1;
      if (paramAccessRights.hasAccess(MenuPermission.MAIL))
        i = 0;
      if (i != -1)
      {
        paramList.add(new CommunicateMenuItem(new ItemContext(), i));
        // With a null key, the default index-2 item is appended after the chosen one, giving two
        // entries.
        if (str != null)
          return;
      }
      paramList.add(new CommunicateMenuItem(new ItemContext(), 2));
    }
  }

  /**
   * The field is static, so this changes every later menu build in TextSide and TopMenu; null
   * makes each group add every qualifying item.
   */
  public static void setLookupKey(String paramString)
  {
    lookupKey = paramString;
  }

  public static String getLookupKey()
  {
    return lookupKey;
  }

  static {
    // Guarantees a non-null key from class load onward, so keeping only the first item is the
    // default.
    if (getLookupKey() == null)
      setLookupKey("HlIeib");
  }
}
