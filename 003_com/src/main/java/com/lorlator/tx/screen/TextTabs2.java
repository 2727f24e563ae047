/*
 * Builds a flat tabbed menu from the permissions of the context's access control, with no mode
 * switch: each granted entry is added once in a fixed order, and the result goes with a fixed
 * utility list to a MenuScreenView. A single learning tab stands for both certifications and
 * training plan, and the communicate tab is at most one item whose style is picked from the
 * granted rights.
 */
package com.lorlator.tx.screen;

import com.lorlator.appl.Permissions.Permission;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.menuitem.AccountMenuItem;
import com.lorlator.tx.screen.menuitem.DefaultMenuItem;
import com.lorlator.tx.screen.menuitem.HelpMenuItem;
import com.lorlator.tx.screen.menuitem.HomeItem;
import com.lorlator.tx.screen.menuitem.InstructorItem;
import com.lorlator.tx.screen.menuitem.FeatureItem;
import com.lorlator.tx.screen.menuitem.ExitItem;
import com.lorlator.tx.screen.menuitem.RecommendationsItem;
import com.lorlator.tx.screen.menuitem.LearningItem;
import com.lorlator.tx.screen.menuitem.ManageItem;
import com.lorlator.tx.screen.menuitem.MenuContext;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.PreferencesItem;
import com.lorlator.tx.screen.menuitem.ReviewItem;
import com.lorlator.view.menu.MenuScreenView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TextTabs2 implements Transaction {

    private static final int NONE = -1;

    @Override
    public final void execute(TransactionContext context) {
        final List menuItems = new ArrayList();
        menuItems.add(new HomeItem(new MenuContext()));
        // One LearningItem is added when either right is granted, not one per right.
        if (context.getAccessControl().isAllowed(Permission.CERTIFICATIONS) || context.getAccessControl().isAllowed(Permission.TRAINING_PLAN)) {
            menuItems.add(new LearningItem(new MenuContext()));
        }

        if (context.getAccessControl().isAllowed(Permission.COMMUNICATE_MENU)) {
            // the last granted permission decides the style
            int style = -1;
            if (context.getAccessControl().isAllowed(Permission.MASS_EMAIL_SENDER))
                style = 3;
            if (context.getAccessControl().isAllowed(Permission.MESSAGE_BOARD))
                style = 1;
            if (context.getAccessControl().isAllowed(Permission.KNOW_YOUR_COLLEAGUES))
                style = 4;
            if (context.getAccessControl().isAllowed(Permission.MAIL))
                style = 0;
            menuItems.add(new CommunicateItem(new MenuContext(), (style == -1) ? 2 : style));
        }

        if (FeatureItem.isVisible(context.getAccessControl()))
            menuItems.add(new FeatureItem(new MenuContext()));
        if (context.getAccessControl().isAllowed(Permission.RECOMMENDATIONS))
            menuItems.add(new RecommendationsItem(new MenuContext()));

        if (context.getAccessControl().isAllowed(Permission.REVIEW_MENU)) {
            menuItems.add(new ReviewItem(new MenuContext()));
        }

        if (context.getAccessControl().isAllowed(Permission.INSTRUCTOR))
            menuItems.add(new InstructorItem(new MenuContext()));
        if (context.getAccessControl().isAllowed(Permission.MANAGE_MENU))
            menuItems.add(new ManageItem(new MenuContext()));
        // Preferences sits at the end of the main list here, not in the utility list.
        if (context.getAccessControl().isAllowed(Permission.PREFERENCES_MENU))
            menuItems.add(new PreferencesItem(new MenuContext()));
        context.setView(new MenuScreenView(menuItems, buildUtilityItems(), context.getUserSession()));
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so add or remove on it throws;
     * the four items are always present, with no access check.
     */
    private static final List<MenuItem> buildUtilityItems() {
        return Arrays.asList(new MenuItem[]{
                new DefaultMenuItem(), new AccountMenuItem(new MenuContext()), new HelpMenuItem(new MenuContext()), new ExitItem(new MenuContext())
        });
    }
}
