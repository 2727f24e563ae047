/*
 * Decides whether a completion record satisfies the query's requirement when only the student's
 * planned catalog sections are considered. Exception records pass at once, and non-composite
 * records that are neither home items nor completed are rejected. Every other record goes to a
 * requirement evaluator that the shared query context builds.
 */
package com.lorlator.appl.q.completion;

import com.google.common.base.Predicates;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.catalog.requirement.CatalogCourse;
import com.lorlator.appl.query.QueryContext;
import com.lorlator.appl.query.engine.QueryRequest;
import com.lorlator.dao.progress.CompletionRecord;

import java.util.Map;

public class ActiveSectionRule implements CompletionRule {

    /**
     * Supplies the catalog, the student's plan and the evaluator factory.
     */
    private final QueryContext context;

    public ActiveSectionRule(QueryContext queryContext) {
        super();
        context = queryContext;
    }

    @Override
    public boolean matches(CompletionRecord candidate, QueryRequest query) {

        // matches exception requests
        if (candidate.isException()) {
            return true;
        }

        // home section or completed section
        if ((!candidate.isComposite()) && (candidate.getEntry().getItemType() != NavItem.HOME) && (
                !candidate.isCompleted())) {
            return false;
        }

        // The entry's user id is the key for both the plan lookup and the evaluation.
        String collegeCode = candidate.getEntry().getUserId();
        String courseCode = candidate.getEntry().getCourseCode();
        Map<String, CatalogCourse> eligible = filteredSections(collegeCode, candidate, context);

        // The evaluator for the query's requirement sees only the filtered sections and starts
        // from an empty set and an empty map. Only its satisfied flag is returned.
        return context.getEvaluatorFactory().forRequirement(query.getRequirementId()).withCatalog(eligible)
                .evaluate(collegeCode, courseCode, Sets.newHashSet(), Maps.newHashMap(), false, true).satisfied;
    }

    private Map<String, CatalogCourse> filteredSections(String collegeCode, CompletionRecord candidate,
            QueryContext context) {

        Map<String, CatalogCourse> sections = Maps.newHashMap();
        // Without a catalog the map stays empty, so the evaluator is given no sections.
        if (context.hasCatalog()) {
            // Maps.filterKeys returns a live view of the catalog entries whose ids are in the
            // plan, not a copy.
            sections = Maps.filterKeys(context.getCatalogCourses(),
                    Predicates.in(context.getPlannedCourseIds(collegeCode)));
        }
        return sections;
    }
}
