/*
 * Catalog page for the module editor. Items come from the enrollment named in the session
 * attributes and are filtered by scope and paged in memory by PagedCatalog. Editing is offered
 * only when the editor feature is on and EditorAccess allows the assignment. The filter, view and
 * enrollment getter each look the enrollment up again by name.
 */
package com.lorlator.appl.catalog.listing;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.catalog.editing.EditorAccess;
import com.lorlator.appl.settings.Permission;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.View;
import com.lorlator.view.catalog.listing.CatalogViewModel;
import com.lorlator.view.catalog.listing.EditorCatalogView;
import com.lorlator.view.catalog.listing.ReportFlags;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class EditorCatalog extends PagedCatalog {

    public EditorCatalog(TransactionContext context) {
        super(context);
    }

    @Override
    public boolean isChecklistEnabled() {
        return false;
    }

    @Override
    public boolean canEdit() {
        // Both the feature flag and the per-assignment check must pass. buildViewModel calls this
        // once and reuses the result, so the edit controls and the editable state agree.
        return getSessionContext().getFeatures().isEnabled(Permission.MODULE_EDITOR) &&
               EditorAccess.isEditable(attributes.assignmentId().get(), connection, getName());
    }

    @Override
    public View createView(ReportFlags flags) {
        return new EditorCatalogView(flags, buildFilter(), findEnrollment(getName()), canEdit());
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

    @Override
    public CatalogFilter buildFilter() {
        // Uses the enrollment's own name and never sets a term, so editor filters differ only by
        // scope and enrollment.
        Enrollment enrollment = findEnrollment(request.getSessionAccess().getName());
        return new CatalogFilter(getScope(), enrollment.getName(), null);
    }

    @Override
    public String getTerm() {
        // PagedCatalog's constructor stores this value as the term in the session attributes.
        return "";
    }

    @Override
    protected List<CatalogItem> loadItems() {
        return getEnrollment().getItems();
    }

    @Override
    protected Map<String, CatalogItem> loadItemMap() {
        return new CatalogDao(connection).findModuleItems(request.getSessionAccess().getName());
    }

    public Enrollment getEnrollment() {
        return findEnrollment(request.getSessionAccess().getName());
    }

}
