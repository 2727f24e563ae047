/*
 * Base for the factories that turn a ProgressContext into a list of Query2 objects; subclasses
 * implement createQueries and reuse two helpers. createSource picks the source eligibility rule
 * from the context's source type. collectEntries splits each context SKU into a catalog SKU and an
 * entry id, then loads the courses for every item in those catalog entries into the caller's
 * course map. Callers must already have the catalog courses in that map, because collectEntries
 * looks each catalog SKU up there.
 */
package com.lorlator.appl.usersync;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Course;
import com.lorlator.appl.catalog.access.AccessRules;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.enrollment2.OrgCodePair;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.enrollment4.Query2;
import com.lorlator.appl.q.registration.eligibility.CatalogRule;
import com.lorlator.appl.q.registration.eligibility.EligibilityRule;
import com.lorlator.appl.progress.registration.eligibility.UnrestrictedRule;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractQueryFactory {
    public abstract List<Query2> createQueries(ContextManager contextManager, Connection connection, ProgressContext progressContext);

    public EligibilityRule createSource(ProgressContext context) {
        // The source type's ordinal goes through a lookup array: a result of 1 gives an
        // unrestricted rule, 2 gives a catalog rule built from the context, and any other value
        // throws IllegalArgumentException with no message.
        switch(N.a[context.getSourceType().ordinal()]) {
            case 1:
                return new UnrestrictedRule();
            case 2:
                return new CatalogRule(context);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Both reads and grows courses. Each split SKU must already map to a course with a matching
     * entry: a missing course gives a NullPointerException, and an absent entry fails at get().
     */
    List<OrgCodePair> collectEntries(ContextManager manager, Connection connection, Map<String, Course> courses, ProgressContext progressContext) {
        boolean flag = RuntimeFlags.primary();
        List<OrgCodePair> orgCodePairs = Lists.newArrayList();
        HashSet<String> skus = Sets.newHashSet();
        Iterator<String> skuIterator = progressContext.getSkus().iterator();

        while(skuIterator.hasNext()) {
            String skuWithOrg = (String)skuIterator.next();
            Pair<String, String> katSku = AccessRules.splitSku(skuWithOrg);
            // The order is swapped here: the split's second part is passed first to OrgCodePair.
            OrgCodePair pair = new OrgCodePair((String)katSku.second, (String)katSku.first);
            orgCodePairs.add(pair);
            // Item SKUs are collected into a set, so an item shared by two entries is fetched only
            // once.
            FluentIterable.from(((CatalogEntry)((CourseCatalog)courses.get(pair.catalogSku)).findEntry(pair.entryId).get()).getCourseItems())
                    .transform(new ItemSkuFunction(this)).copyInto(skus);
            // When RuntimeFlags.primary() is false, only the first SKU is handled.
            if (!flag) {
                break;
            }
        }

        // A single course-service call fetches all collected item SKUs, and putAll replaces any
        // course already stored under the same key.
        Map<String, Course> catalogCourses = manager.getAppContext().getCourseService().getCourses(connection, Lists.newArrayList(skus));
        courses.putAll(catalogCourses);
        return orgCodePairs;
    }
}
