/*
 * Represents a grouped enrollment node that expands into one SingleEnrollment child per charge
 * item of the catalog entry for its group. buildItems first picks a representative record; if that
 * record is completed in the provider, only the group item is returned. Otherwise each processed
 * child's progress items are collected. When any child is inherited, the group item carries a
 * combined flag derived from the children's items. The group item comes first, followed by the
 * children's items, and getProgressItems then sets the group item's eligibility.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Course;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.q.registration.eligibility.EligibilityRule;
import com.lorlator.appl.progress.enrollment4.source.Entity;
import com.lorlator.dao.progress.EnrollmentRecord;
import com.lorlator.dao.progress.ModuleLevel;
import com.lorlator.dao.progress.ProgressItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupEnrollment extends BaseEnrollment implements Query2 {
    
    private final List<SingleEnrollment> children = Lists.newArrayList();
    private final CatalogEntry courseSet;
    /**
     * True when at least one processed charge item is inherited; it decides whether the group item
     * gets a combined flag or null.
     */
    private boolean anyChildEnrolled;
    
    public GroupEnrollment(String code,
                           String group,
                           Map<String, Course> catalog,
                           ProgressContext param,
                           Entity enrollmentBlock,
                           List<EligibilityRule> rules,
                           ModuleLevel type) {
        // The module found under the code must be a CourseCatalog because of the cast below; group
        // nodes always pass inherited true and no fullKey.
        super(code, group, null, catalog.get(code), param, enrollmentBlock, rules, type, true);
        
        courseSet = ((CourseCatalog) module).getCatalogEntry(group).orNull();
        addChildren(catalog);
    }

    private void addChildren(Map<String, Course> pathSet) {
        
        boolean success = TranscriptLoader.isTestMode();
        for (ChargeItem item : courseSet.getChargeItems()) {
            
            // Each child is a SUBMODULE that inherits this group's fullKey, so outside test mode
            // its items share the group's key.
            children.add(new SingleEnrollment(item.getCode(), item.getGroup(), fullKey,
                    pathSet.get(item.getCode()), provider, enrollmentBlock, rules, ModuleLevel.SUBMODULE, item.isInherited()));
            anyChildEnrolled |= item.isInherited();
            // In test mode only the first charge item becomes a child.
            if (success) break;
        }
    }
    
    @Override
    protected List<ProgressItem> buildItems(NodeContext context, List<EnrollmentRecord> enrollments) {
        
        List<ProgressItem> items = new ArrayList<>(children.size());
        
        boolean resume = true;
        boolean inner = TranscriptLoader.isProduction();
        
        EnrollmentRecord enrollment = firstMatch(enrollments);
        
        // A completed record short-circuits the children: the single group item carries a null
        // result.
        if (enrollment != null && enrollment.isCompletedIn(provider))
            return ImmutableList.<ProgressItem>builder().add(createGroupItem(context.getCode(), enrollment, null)).build();
        
        for (SingleEnrollment child : children) {
            // Children are SUBMODULE nodes, so neither filter in getProgressItems can make this
            // call return null.
            List<ProgressItem> childItems = child.getProgressItems(context);
            items.addAll(childItems);
            
            if (childItems.isEmpty()) {
                resume = false;
                if (inner) continue;
            }
            
            // For an inherited child, the flag is combined with the eligibility of that child's
            // primary item.
            if (child.isInherited())
                resume &= childItems.get(0).isEligible();
            
            if ( !inner) break;
        }

        // Example: two children, one inherited, both producing items with the inherited child's
        // first item eligible, give a group item with TRUE; with no inherited child the result is
        // null.
        ProgressItem parent = anyChildEnrolled ?
                createGroupItem(context.getCode(), enrollment, Boolean.valueOf(resume)) :
                createGroupItem(context.getCode(), enrollment, null);
        
        return ImmutableList.<ProgressItem>builder().add(parent).addAll(items).build();
    }

    private EnrollmentRecord lastOf(List<EnrollmentRecord> enrollments) {
        return Iterables.getLast(enrollments, null);
    }
    
    private EnrollmentRecord firstMatch(List<EnrollmentRecord> enrollments) {
        // Appending the whole list after the filtered records makes this fall back to the first
        // record when none match, and return null only for an empty list. For example, with [a,b]
        // where only b matches, b is returned; with no match, a is returned.
        return FluentIterable.from(enrollments)
                .filter(new GroupRecordPredicate(this))
                .append(enrollments)
                .first()
                .orNull();
    }
    
    private ProgressItem createGroupItem(String user,
                                         EnrollmentRecord enrollment,
                                         Boolean result) {
        
        // Always uses TOP_LEVEL, prefix + code as the key and no end time, whatever level this
        // node was built with.
        return createItem(user, code, prefix, prefix + code, enrollment, ModuleLevel.TOP_LEVEL, result, null);
    }

}
