/*
 * Renders a list of catalog items as a table, which CatalogTable builds from a column list
 * assembled on each call. The columns depend on the context's settings. A coordinator column
 * appears only when booking coordinators are enabled. A selection column appears only when the
 * inherited selectable flag is set. The booking-coordinator flag and the sorting pair are passed
 * to most columns. Two static accessors give helper classes in this package the inherited
 * formatter and entries.
 */
package com.lorlator.view.catalogviewer;

import com.lorlator.appl.learning.search.DisplayOptions;
import com.lorlator.appl.learning.search.LearningObjectSearch;
import com.lorlator.appl.search.core.FacetReader;
import com.lorlator.appl.search.core.SortOption;
import com.lorlator.catalogtable.ActionsColumn;
import com.lorlator.catalogtable.CatalogTable;
import com.lorlator.catalogtable.CodeColumn;
import com.lorlator.catalogtable.CoordinatorColumn;
import com.lorlator.catalogtable.DateColumn;
import com.lorlator.catalogtable.LinkColumn;
import com.lorlator.catalogtable.SelectionColumn;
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

public class SimpleCatalogViewer extends AbstractCatalogViewer {
    public SimpleCatalogViewer(LearningObjectSearch itemSearch, Formatter config, DisplayOptions displayOptions, Map<String, String> renderers, Map<String, FacetReader> sortOptions) {
        super(itemSearch, config, displayOptions, renderers, sortOptions);
    }

    @Override
    public Element render(List<CatalogItem> workingCatalogItems, ViewContext ctx) {
        // The order in which columns are added below is the order in which they appear in the
        // table.
        return new CatalogTable(workingCatalogItems, buildColumns(ctx), ctx.getBundle(), "", sorting).build();
    }

    private List<TableColumn<CatalogItem>> buildColumns(ViewContext ctx) {
        List<TableColumn<CatalogItem>> columns = new ArrayList<>();
        boolean hasBookingCoordinator = ctx.getContextManager().getSettings().isBookingCoordinatorEnabled();
        // BookingKind is built from this viewer, the flag and the context, and only the link
        // column uses it.
        BookingKind bk = new BookingKind(this, hasBookingCoordinator, ctx);
        SortOption so = sorting.first;
        ColumnSorting cs = sorting.second;
        Locale locale = ctx.getLocale();
        columns.add(new TypeColumn(so, cs, locale, hasBookingCoordinator));
        columns.add(new LinkColumn(so, cs, locale, hasBookingCoordinator,bk));
        // This reads the same setting as hasBookingCoordinator, so the coordinator column follows
        // that flag and sits between the link and code columns.
        if (ctx.getContextManager().getSettings().isBookingCoordinatorEnabled()) {
            columns.add(new CoordinatorColumn(so, cs, locale));
        }
        columns.add(new CodeColumn(so, cs, hasBookingCoordinator,locale));
        columns.add(new DateColumn(so, cs, hasBookingCoordinator, locale));
        columns.add(new ActionsColumn(so, cs, locale, ctx.getBundle(), hasBookingCoordinator,ctx.getDocumentRoot()));
        // When enabled, the selection column is always the last column.
        if (selectable) {
            columns.add(new SelectionColumn(ctx));
        }
        return columns;
    }

    // Static access to inherited state for helper classes in this package.
    static Formatter formatterOf(SimpleCatalogViewer viewer) {
        return viewer.formatter;
    }

    static List entriesOf(SimpleCatalogViewer viewer) {
        return viewer.entries;
    }
}
