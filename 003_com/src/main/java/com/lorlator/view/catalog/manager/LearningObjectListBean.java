/*
 * Holds the data and per-row permission checks needed to render a sortable list of learning object
 * search results. Every field is set once through the builder. The checks combine the
 * ViewContext's access control, context settings and each result's own state. A dynamic attribute
 * column is turned into a sort column by combining its data type's sort prefix with its attribute
 * id.
 */
package com.lorlator.view.catalog.manager;

import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.equivalency.EquivalencyRules;
import com.lorlator.appl.mvcsupport.AbstractViewBean;
import com.lorlator.appl.search.criteria.DynamicAttributeCriteria;
import com.lorlator.format.Formatter;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.ComponentPresetDropdown;

import java.util.List;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;

/**
 * Lombok generates a builder and a getter for each field, so callers build the bean in one step
 * and cannot change it afterwards.
 */
@Builder
@Getter
public class LearningObjectListBean extends AbstractViewBean {

    private final List<LearningObjectSearchResult> searchResults;

    private final Formatter titleAndIdFormat;

    private final ColumnSortProvider sortBy;

    private final boolean asc;

    private final List<DynamicAttributeCriteria<?>> sortedCriteriaList;

    private final Set<String> hiddenColumns;

    private final boolean canCreateLearningModule;

    private final ComponentPresetDropdown presetDropdown;

    private final boolean canDeleteCourse;

    private final ViewContext viewContext;

    /**
     * Passes the inverse of asc, so an ascending list yields the text for false.
     */
    public String descYn() {
        return Values.booleanToText(!asc);
    }

    public String formatTitleAndId(ChoiceItem choiceItem, boolean forCsv) {
        return titleAndIdFormat.format(choiceItem, forCsv);
    }

    public String getLearningTypeIconClassName(Module moduleType) {
        return moduleType.getQualifiedKey();
    }

    public String getLearningTypeDisplayName(Module moduleType) {
        return moduleType.getDisplayName(viewContext.getLocale());
    }

    /**
     * Requires both the catalog clone setting and module editor access; when cloning is disabled,
     * the access check is skipped.
     */
    public boolean isAllowCloneLo() {
        return viewContext.getContextManager().getSettings().getCatalogSettings().isCloneEnabled()
                && viewContext.getAccessControl().canAccess(Permission.MODULE_EDITOR);
    }

    /**
     * Checked per row, because editability belongs to each result while the delete permission
     * applies to the user.
     */
    public boolean isAllowDeleteLo(LearningObjectSearchResult searchResult) {
        return searchResult.isEditable()
                && viewContext.getAccessControl().hasPermission(Permission.RO_DELETE_COURSE);
    }

    public boolean isAllowViewLanguageBundle(LearningObjectSearchResult loSearchResult) {
        return loSearchResult.getLearningType().hasLanguageBundle();
    }

    /**
     * All three must hold; the equivalency rules and the context flag are only consulted once the
     * user has the permission.
     */
    public boolean isAllowViewEquivalency(LearningObjectSearchResult searchResult) {
        return viewContext.getAccessControl().hasPermission(Permission.EQUIVALENCY_MANAGER)
            && EquivalencyRules.isApplicable(searchResult.getLearningType())
            && viewContext.getContextManager().isEquivalencyEnabled();
    }

    public DynamicSortColumn getDynamicSortColumn(
        DynamicAttributeCriteria column) {
        // Concatenates the data type's sort prefix with the attribute id, for example prefix p and
        // id 42 give p42.
        final var sortBy =
            column.getDynamicAttribute().getType().getDataType().getSortPrefix()
                + column
                .getDynamicAttribute().getAttributeId();

        return new DynamicSortColumn(column.getDynamicAttribute().getAttributeId(),
            true, sortBy);

    }
}
