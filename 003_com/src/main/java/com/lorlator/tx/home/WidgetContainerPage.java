package com.lorlator.tx.home;

import com.lorlator.appl.coursestatus.Widget;
import com.lorlator.appl.an.WidgetPageTemplate;
import com.lorlator.appl.user.User;
import com.lorlator.dao.appl.template.TemplateDao;
import com.lorlator.dao.page.WidgetPageTemplateDao;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.view.assignment.AssignmentAccessChecker;
import com.lorlator.view.assignment.NoTemplateView;
import com.lorlator.view.assignment.WidgetContainerView;

import java.io.IOException;
import java.sql.SQLException;

/**
 * It is the home/container page which contains widgets.
 */
public class WidgetContainerPage implements Transaction {

    /**
     * <pre>
     * 1. Check assignment assigned or not.
     *  1.1. Assignment exists: its template is used, else the template found for the user's group.
     *  1.2. Still no template: the homepage template of the session is used.
     * 2. Is there a template?
     *  2.1. Yes: the widget rows are shown.
     *  2.2. No: a view telling that there is no template is shown.
     * </pre>
     */
    @Override
    public void execute(final TransactionContext context) throws IOException, SQLException {
        String templateId = "";
        if (context.assignment().isPresent()) {
            final User user = context.assignment().get();
            templateId = user.getProfile().getTemplateId();
            if (Validate.isBlank(templateId)) {
                templateId = new TemplateDao(context.getContextManager(),
                        context.getConnection()).findFor(user.getGroupId()).getTemplateId();
            }
        }
        if (Validate.isBlank(templateId)) {
            templateId = context.getUserSession().getPortalSettings().getHomepageTemplate();
        }
        final WidgetPageTemplate template = new WidgetPageTemplateDao(
                context.getConnection()).find(context.getPermittedObjectPool(), templateId);
        context.getContextManager().getPageState().setSection(48);
        if (template == null) {
            context.setView(new NoTemplateView());
            return;
        }
        Widget.prepareAll(context, template.getAllRows());
        final WidgetContainerView view = new WidgetContainerView(context, template.getAllRows());
        this.addTabBar(context, view);
        context.setView(view);
    }

    /**
     * The given widgets side by side in one row, each in a column of its own; a null widget leaves its column empty.
     */
    String renderWidgets(final Widget... widgets) {
        final StringBuilder buffer = new StringBuilder("<div class=\"widgetContainer\"><div class=\"widgetRow\">");
        for (Widget widget : widgets) {
            buffer.append("<div class=\"widgetColumn\">");
            if (widget != null) {
                buffer.append("<div class=\"widget\" data-type=\"")
                        .append(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(widget.getTypeId())).append("\"></div>");
            }
            buffer.append("</div>");
        }
        return buffer.append("</div></div>").toString();
    }

    /**
     * Add tab bar to the view, unless the layout is frameless.
     */
    private void addTabBar(final TransactionContext context, final WidgetContainerView view) {
        if (!context.getLayout().isFrameless()) {
            AssignmentAccessChecker tabBar = new AssignmentAccessChecker();
            tabBar.prepareAccess(context);
            view.setTabBar(tabBar);
        }
    }
}
