/*
 * Builds a tab-style left menu for a CareerLeftView from the context's access control rather than
 * the session's rights. Home comes first, then at most one certifications tab and exactly one
 * communicate item when COMMUNICATE_MENU is granted. Program, recommendations, review, instructor,
 * manage and preferences entries follow. Preferences sits in the main list here, and the utility
 * list is fixed and does not depend on rights.
 */
package com.lorlator.tx.screen;

import com.lorlator.appl.page.MenuPermission;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AboutItem;
import com.lorlator.tx.screen.menuitem.CertificationsTabMenuItem;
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
import com.lorlator.view.career.CareerLeftView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TextTabs2
    implements Transaction
{
  private static final int NO_SELECTION_INDEX = -1;

  @Override
  public final void execute(TransactionContext transactionContext)
  {
    List<MenuItem> items = new ArrayList();
    items.add(new HomeMenuItem(new ItemContext()));
    // One tab covers both certifications and training plan; either right is enough.
    if ((transactionContext.getAccessControl().hasAccess(MenuPermission.CERTIFICATIONS)) || (transactionContext.getAccessControl().hasAccess(MenuPermission.TRAINING_PLAN)))
      items.add(new CertificationsTabMenuItem(new ItemContext()));
    if (transactionContext.getAccessControl().hasAccess(MenuPermission.COMMUNICATE_MENU))
    {
      // Later checks overwrite earlier ones, so the priority is MAIL (0), KNOW_YOUR_COLLEAGUES
      // (4), MESSAGE_BOARD (1), MASS_EMAIL_SENDER (3). For example, MESSAGE_BOARD plus
      // KNOW_YOUR_COLLEAGUES yields 4.
      int i = -1;
      if (transactionContext.getAccessControl().hasAccess(MenuPermission.MASS_EMAIL_SENDER))
        i = 3;
      if (transactionContext.getAccessControl().hasAccess(MenuPermission.MESSAGE_BOARD))
        i = 1;
      if (transactionContext.getAccessControl().hasAccess(MenuPermission.KNOW_YOUR_COLLEAGUES))
        i = 4;
      if (transactionContext.getAccessControl().hasAccess(MenuPermission.MAIL))
        i = 0;
      // No lookup key is consulted here: a user with none of the four rights gets index 2, and
      // never a second communicate item.
      if (i == -1)
        i = 2;
      items.add(new CommunicateMenuItem(new ItemContext(), i));
    }
    if (ProgramItem.isAvailable(transactionContext.getAccessControl()))
      items.add(new ProgramItem(new ItemContext()));
    if (transactionContext.getAccessControl().hasAccess(MenuPermission.RECOMMENDATIONS))
      items.add(new ExtraItem(new ItemContext()));
    if (transactionContext.getAccessControl().hasAccess(MenuPermission.REVIEW_MENU))
      items.add(new ReviewItem(new ItemContext()));
    if (transactionContext.getAccessControl().hasAccess(MenuPermission.INSTRUCTOR))
      items.add(new MenuItemFilter(new ItemContext()));
    if (transactionContext.getAccessControl().hasAccess(MenuPermission.MANAGE_MENU))
      items.add(new ManageItem(new ItemContext()));
    if (transactionContext.getAccessControl().hasAccess(MenuPermission.PREFERENCES_MENU))
      items.add(new PreferencesItem(new ItemContext()));
    CareerLeftView view = new CareerLeftView(items, buildUtilityItems(), transactionContext.getUserSession());
    transactionContext.setView(view);
  }

  /**
   * Arrays.asList returns a fixed-size list, so entries cannot be added or removed; the same four
   * items are built on every call.
   */
  private static final List<MenuItem> buildUtilityItems()
  {
    return Arrays.asList(new MenuItem[] { 
        new DividerMenuItem(), 
        new AboutItem(new ItemContext()), 
        new HelpItem(new ItemContext()), 
        new SignOutItem(new ItemContext()) });
  }
}
