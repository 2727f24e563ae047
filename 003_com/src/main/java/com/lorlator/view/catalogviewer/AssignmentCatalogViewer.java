/*
 * Renders a list of catalog items as a table whose columns depend on the current view context and
 * its settings. render assembles a fresh column list on each call and passes it, with the
 * inherited sorting pair, to CatalogTable, then returns the built element. The booking-coordinator
 * flag is read once per build and given to most columns. An assignment column is added only when
 * assignment settings are enabled. Two static accessors give helper classes in this package the
 * inherited formatter and entries.
 */
package com.lorlator.view.catalogviewer;

import com.lorlator.appl.learning.search.DisplayOptions;
import com.lorlator.appl.learning.search.LearningObjectSearch;
import com.lorlator.appl.search.core.FacetReader;
import com.lorlator.appl.search.core.SortOption;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.catalogtable.ActionsColumn;
import com.lorlator.catalogtable.AssignmentColumn;
import com.lorlator.catalogtable.CatalogTable;
import com.lorlator.catalogtable.CodeColumn;
import com.lorlator.catalogtable.DateColumn;
import com.lorlator.catalogtable.LinkColumn;
import com.lorlator.catalogtable.SelectionColumn;
import com.lorlator.catalogtable.StatusColumn;
import com.lorlator.catalogtable.TypeColumn;
import com.lorlator.format.Formatter;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.CatalogItem;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.component.table.TableColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.ecs.Element;

public class AssignmentCatalogViewer extends AbstractCatalogViewer {

    public AssignmentCatalogViewer(LearningObjectSearch learningObjectSearch, Formatter view, DisplayOptions options, Map<String, String> rendererOptions, Map<String, FacetReader> searchOptions) {
        super(learningObjectSearch, view, options, rendererOptions, searchOptions);
    }

    @Override
    public Element render(List<CatalogItem> catalogItems, ViewContext viewContext) {
        // The columns are rebuilt on every call, so a change to the context's settings shows up on
        // the next render.
        return new CatalogTable(catalogItems, buildColumns(viewContext), viewContext.getBundle(), "", sorting).build();
    }

    private List<TableColumn<CatalogItem>> buildColumns(ViewContext ctx) {
        List<TableColumn<CatalogItem>> columns = new ArrayList<>();
        boolean hasBookingCoordinator = ctx.getContextManager().getSettings().isBookingCoordinatorEnabled();
        CourseEntry ce = new CourseEntry(this,ctx,hasBookingCoordinator);
        // The inherited sorting value is a pair: the first part is the active sort option and the
        // second is the column sorting. Each column below that takes them gets both.
        SortOption so = sorting.first;
        ColumnSorting cs = sorting.second;
        Locale locale = ctx.getLocale();
        columns.add(new TypeColumn(so, cs, locale, hasBookingCoordinator));
        columns.add(new LinkColumn(so, cs, locale, hasBookingCoordinator,ce));
        if (ctx.getContextManager().getSettings().getAssignmentSettings().isEnabled()) {
            // This is false when the context carries no assignment. When an assignment is present,
            // it must be a UserAssignment for this cast to succeed.
            boolean usingGlobalContext = ctx.assignment().isPresent()?((UserAssignment) ctx.assignment().get()).usesGlobalContext():false;
            columns.add(new AssignmentColumn(ctx, assignmentOptions, assignmentRenderers,usingGlobalContext));
        }
        columns.add(new CodeColumn(so, cs, hasBookingCoordinator,locale));
        columns.add(new StatusColumn(so, cs, hasBookingCoordinator, locale));
        columns.add(new DateColumn(so, cs,  hasBookingCoordinator, locale));
        columns.add(new ActionsColumn(so, cs, locale, ctx.getBundle(), hasBookingCoordinator,ctx.getDocumentRoot()));
        // When the inherited selectable flag is set, the selection column is added last, after the
        // actions column.
        if (selectable) {
            columns.add(new SelectionColumn(ctx));
        }
        return columns;
    }

    // Static access to inherited state for helper classes in this package.
    static Formatter formatterOf(AssignmentCatalogViewer viewer) {
        return viewer.formatter;
    }

    static List entriesOf(AssignmentCatalogViewer viewer) {
        return viewer.entries;
    }
}
