/*
 * Page view that renders four widgets in one row by delegating the markup to the owning
 * WidgetContainerPage and then finishing the page. Tab access is checked against the given
 * AssignmentAccessChecker, but only when the layout uses tabs.
 */
package com.lorlator.tx.home;

import com.lorlator.appl.coursestatus.Widget;
import com.lorlator.view.BookingKind;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assignment.AssignmentAccessChecker;
import com.lorlator.util.ViewHelper;

/**
 * Dashboard page holding four widgets.
 */
class DashboardPageView extends BookingKind {

    final Widget firstWidget;

    final Widget secondWidget;

    final Widget thirdWidget;

    final Widget fourthWidget;

    final AssignmentAccessChecker tabBar;

    final WidgetContainerPage home;

    DashboardPageView(final WidgetContainerPage home,
            final Widget firstWidget,
            final Widget secondWidget,
            final Widget thirdWidget,
            final Widget fourthWidget,
            final AssignmentAccessChecker tabBar) {
        super(false);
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
        // No page title is supplied for this view.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void renderContent(final ViewContext ctx) {
        // Widgets are laid out in the fixed order first to fourth. renderWidgets gives each one
        // its own column and leaves a column empty for a null widget.
        ctx.getPageBuffer().append(
                this.home.renderWidgets(this.firstWidget, this.secondWidget,
                        this.thirdWidget, this.fourthWidget));
        // The page is finished only after the widget markup is in the buffer.
        ViewHelper.finishPage(ctx);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isTabAccessible(final ViewContext ctx, final String code) {
        // When the layout does not use tabs, every tab counts as inaccessible and tabBar is not
        // consulted.
        if (ctx.getLayout().isUseTab()) {
            return this.tabBar.canAccess(ctx, code);
        }
        return false;
    }

}
