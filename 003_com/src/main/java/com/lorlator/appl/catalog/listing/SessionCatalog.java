/*
 * Catalog page for one session of a module. The module is the enrollment named in the session
 * attributes. Its items come from the course item set that buildSessionSet derives for the current
 * term, and PagedCatalog filters them by scope and pages them in memory. Editing needs the
 * session-editor feature and a successful KeyBuilder check for this name and term.
 */
package com.lorlator.appl.catalog.listing;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.catalog.editing.KeyBuilder;
import com.lorlator.appl.settings.Permission;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.View;
import com.lorlator.view.catalog.listing.CatalogViewModel;
import com.lorlator.view.catalog.listing.ReportFlags;
import com.lorlator.view.catalog.listing.SessionCatalogView;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class SessionCatalog extends PagedCatalog {

    public SessionCatalog(TransactionContext context) {
        super(context);
    }

    @Override
    public boolean isChecklistEnabled() {
        return false;
    }

    @Override
    public boolean canEdit() {
        return getSessionContext().getFeatures().isEnabled(Permission.MODULE_SESSION_EDITOR) &&
               KeyBuilder.isBuildable(getDatabase(), getName(), getTerm());
    }

    @Override
    public CatalogFilter buildFilter() {
        Enrollment enrollment = findEnrollment(request.getSessionAccess().getName());
        // The filter takes its term from the derived session set rather than from getTerm()
        // directly.
        CourseItem set = buildSessionSet(enrollment, getTerm());
        return new CatalogFilter(getScope(), enrollment.getName(), set.getTerm());
    }

    @Override
    public View createView(ReportFlags flags) {
        return new SessionCatalogView(flags, getSessionModule(), getTerm(), buildFilter(), getOptions());
    }

    public Enrollment getSessionModule() {
        return findEnrollment(request.getSessionAccess().getName());
    }

    /**
     * loadItems uses this overload. It reaches the enrollment through getSessionModule, which
     * reads the name that PagedCatalog's constructor stored just before it loaded the items.
     */
    private CourseItem buildSessionSet() {
        return buildSessionSet(getSessionModule(), getTerm());
    }

    @Override
    protected List<CatalogItem> loadItems() {
        return buildSessionSet().getItems();
    }

    @Override
    protected Map<String, CatalogItem> loadItemMap() {
        // Unlike loadItems, this queries CatalogDao directly by name and term instead of going
        // through the session set.
        return new CatalogDao(connection).findSessionItems(request.getSessionAccess().getName(), getTerm());
    }

    @Override
    public CatalogViewModel buildViewModel() {
        ResourceBundle rb = getResourceBundle();
        boolean canEdit = canEdit();
        CatalogViewModel view = new CatalogViewModel(rb);
        if (canEdit) {
            view.showEditControls();
        }
        view.setEditable(canEdit);
        view.addActions(getFlags(), canEdit);
        view.addStartColumn(getContext().getLocale());
        view.addEndColumn(getContext().getLocale());
        view.addStatusColumn(getContext().getLocale());
        view.addFooter(getContext().getLocale(), getFlags());
        return view;
    }

}
