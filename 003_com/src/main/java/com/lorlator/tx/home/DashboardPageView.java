package com.lorlator.tx.home;

import com.lorlator.tx.home.widgets.HomeWidget;
import com.lorlator.view.BookingKind;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assignment.AssignmentAccessChecker;
import com.lorlator.view.util.ViewHelper;

/**
 * Dashboard page holding four widgets.
 */
class DashboardPageView extends BookingKind {

    final HomeWidget firstWidget;

    final HomeWidget secondWidget;

    final HomeWidget thirdWidget;

    final HomeWidget fourthWidget;

    final AssignmentAccessChecker tabBar;

    final DashboardHome home;

    DashboardPageView(final DashboardHome home,
            final HomeWidget firstWidget,
            final HomeWidget secondWidget,
            final HomeWidget thirdWidget,
            final HomeWidget fourthWidget,
            final AssignmentAccessChecker tabBar) {
        super();
        this.home = home;
        this.firstWidget = firstWidget;
        this.secondWidget = secondWidget;
        this.thirdWidget = thirdWidget;
        this.fourthWidget = fourthWidget;
        this.tabBar = tabBar;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getPageTitle(final ViewContext ctx) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void renderContent(final ViewContext ctx) {
        ctx.getPageBuffer().append(
                this.home.renderWidgets(this.firstWidget, this.secondWidget,
                        this.thirdWidget, this.fourthWidget));
        ViewHelper.finishPage(ctx);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isTabAccessible(final ViewContext ctx, final String code) {
        if (ctx.getLayout().isUseTab()) {
            return this.tabBar.canAccess(ctx, code);
        }
        return false;
    }

}
