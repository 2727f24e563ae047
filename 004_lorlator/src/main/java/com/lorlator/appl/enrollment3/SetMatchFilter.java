/*
 * Collects the enrollment contexts whose term set contains a fixed key into a list supplied by the
 * caller. Matching in evaluate is passed straight to the context, using the user's own catalog
 * sections and program id rather than those parameters.
 */
package com.lorlator.appl.enrollment3;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.user.User;
import com.lorlator.selection.AttributeValue;

import java.util.List;
import java.util.Map;
import java.util.Set;

class SetMatchFilter implements CourseMatcher {
    final String key;
    final List matched;
    final EnrollmentService owner;
    
    SetMatchFilter(EnrollmentService enrollmentService, String key, List matched) {
        this.owner = enrollmentService;
        this.key = key;
        this.matched = matched;
    }
    
    @Override
    public boolean evaluate(EnrollmentContext context, User user, boolean nomult, boolean nocorequisite, List<String> catalogs, Map<Integer, String> catalogSections, Map<String, Map<String, DynamicAttribute2>> dynamicAttributes, List<AttributeValue> academicYears, List<String> academicLevels, String programId, boolean showDesire) {
        return context.matches(user, nomult, nocorequisite, catalogs, user.getCatalogSections(), dynamicAttributes, academicYears, academicLevels, (String) user.getProgramId().orNull(), showDesire);
    }

    @Override
    public void collect(EnrollmentContext context, Set<String> terms) {
        // An empty set returns early; it could not contain the key anyway.
        if (terms.isEmpty()) {
            return;
        }
        if (terms.contains(key)) {
            // The list is added to across calls and nothing prevents duplicates, so the same
            // context is added again each time collect is called with it.
            matched.add(context);
        }
    }
    
    
}
