/*
 * Groups the appraisal components of one review section under a key, a title key and a sort order,
 * and answers questions about those components. Most queries walk the item list in order and stop
 * at the first hit. A null or empty list makes them return false, null or an empty list, except
 * checkPermitted, which then returns true. checkPermitted builds on hasMatchingItem to decide
 * whether the per-item permission checks run at all, and localize turns the title key into text
 * for a locale.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.util.BundleLoader;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.ListMapper;
import com.lorlator.util.Localizable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class ReviewSection implements Localizable {
    private final String key;
    private final List<AppraisalComponent> items;
    private final String titleKey;
    /**
     * Sort order; -1 when the constructor is not given one.
     */
    private final int order;

    /**
     * Builds an empty, growable section with no key.
     */
    public ReviewSection(String titleKey) {
        this.key = null;
        this.items = new ArrayList<>();
        this.titleKey = titleKey;
        this.order = -1;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show in this section.
     */
    public ReviewSection(String key,
                         List<AppraisalComponent>items,
                         String titleKey) {
        this.items = items;
        this.titleKey = titleKey;
        this.key = key;
        this.order = -1;
    }

    public ReviewSection(String key,
                         List<AppraisalComponent> items,
                         String titleKey,
                         int order) {
        this.items = items;
        this.titleKey = titleKey;
        this.key = key;
        this.order = order;
    }

    public List<AppraisalComponent> getItems() {
        return items;
    }

    @Override
    public final String localize(Locale locale) {
        return BundleLoader.getString(titleKey, locale);
    }

    public String getKey() {
        return key;
    }

    public String getTitleKey() {
        return titleKey;
    }

    /**
     * Checks only the type flag of each item, unlike hasPastCompetencyIssue, which treats past
     * competency ratings specially.
     */
    public boolean isAnyItemFlagged() {
        if (items != null) {
            for (AppraisalComponent item : items) {
                if (item.getType().isFlagged()) {
                    return true;
                }
            }
        }
        return false;
    }

        /**
         * Past competency items count when the appraisal is open and their
         * summary is visible, or, when the appraisal is not open, by their
         * own flag status; all other items count by their flag status.
         *
         * @return Returns "true" if any item indicates an issue.
         */
        public boolean hasPastCompetencyIssue() {
            boolean hasIssue = false;

            if (items != null) {
                for (AppraisalComponent item : items) {
                    // Types are compared by name, and an item with that name is assumed to be a
                    // PastCompetencyRating; any other class would throw ClassCastException at the
                    // cast below.
                    if (SectionType.PAST_COMPETENCY.name()
                        .equals(item.getType().name())) {
                        PastCompetencyRating rating = (PastCompetencyRating) item;

                        // For an open appraisal the flag is ignored and summary visibility alone
                        // decides.
                        if (rating.isAppraisalOpen()) {
                            if (rating.isSummaryVisible()) {
                                hasIssue = true;
                                break;
                            }
                        } else if (rating.getType().isFlagged()) {
                            hasIssue = true;
                            break;
                        }
                    } else if (item.getType().isFlagged()) {
                        hasIssue = true;
                        break;
                    }
                }
            }
            return hasIssue;
        }

    /**
     * Returns at the first type present; with no types given it returns false.
     */
    public boolean hasAnyType(SectionType... types) {
        for (SectionType type : types) {
            boolean isType = hasType(type);
            if (isType)
                return true;
        }
        return false;
    }

    public boolean hasType(SectionType type) {
        if (items != null) {
            for (AppraisalComponent item : items) {
                // Compares the item's type with the argument by identity.
                if (item.getType() == type)
                    return true;
            }
        }
        return false;
    }

    public boolean checkPermitted(AppraisalContext context, boolean allowEdit,
                                  boolean showAppraiseeVersion) {
        // The context's own objective definition decides whether goal items are in play.
        boolean includeGoal = hasMatchingItem(context.getObjectiveDefinition(), context);

        // With no matching included item and no appraisee version requested, the section is
        // permitted without asking any item.
        if (!includeGoal && !showAppraiseeVersion)
            return true;

        if (items != null) {
            for (AppraisalComponent item : items) {
                // One refused item refuses the whole section; e.g. with three items where the
                // second refuses, the result is false and the third is never checked.
                if (!item.isPermitted(context, allowEdit,showAppraiseeVersion, includeGoal))
                    return false;
            }
        }
        return true;
    }

    public boolean hasMatchingItem(ObjectiveDefinition objectiveDefinition,
                                   AppraisalContext context) {
        if (items == null || items.size() == 0)
            return false;

        for (AppraisalComponent item : items) {
            // For a matching item, inclusion is tested across all items of the section, not just
            // the matching one: with A matching but excluded and B included, the result is true.
            if (item.matches(objectiveDefinition)) {
                boolean found = false;
                if (getItems() != null) {
                    for (AppraisalComponent si : getItems()) {
                        if (si.isIncluded(context)) {
                            found = true;
                        }
                    }
                }
                if (found) {
                    return true;
                }
            }
        }
        return false;
    }

    public AppraisalComponent findItem(String code) {
        AppraisalComponent item = null;
        if (items == null)
            return null;

        for (AppraisalComponent si : items) {
            // When codes repeat, the first item whose code equals the argument wins; an item with
            // a null code throws here.
            if (si.getCode().equals(code)) {
                item = si;
                break;
            }
        }
        return item;
    }

    public int getOrder() {
        return order;
    }

    public Collection<? extends AppraisalComponent> getItemsOfType(
        SectionType type) {
        // The filter is built from this section and the requested type; with no items, a new empty
        // list comes back rather than null.
        if (items != null) {
            return CollectionUtil.filter(items,
                ListMapper.wrap(new Record(this, type)));
        } else {
            return new ArrayList<>();
        }
    }


}
