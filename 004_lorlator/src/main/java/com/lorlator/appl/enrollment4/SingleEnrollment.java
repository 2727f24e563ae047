/*
 * Represents a leaf enrollment node whose buildItems returns exactly one progress item, choosing
 * which enrollment record that item describes. An eligible record gives status TRUE, and an empty
 * record list gives an item without an enrollment and status FALSE. Otherwise the first record
 * matching PreferredRecordPredicate gives FALSE, and failing that the first record gives a null
 * status. The item's end time is the expiry date of the chosen record's transcript entry.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.Course;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.q.registration.eligibility.EligibilityRule;
import com.lorlator.appl.progress.enrollment4.source.Entity;
import com.lorlator.dao.progress.EnrollmentRecord;
import com.lorlator.dao.progress.ModuleLevel;
import com.lorlator.dao.progress.ProgressItem;

import java.util.List;

public class SingleEnrollment extends BaseEnrollment implements Query2 {
    
    public SingleEnrollment(String code,
                            String group,
                            String fullKey,
                            Course course,
                            ProgressContext provider,
                            Entity enrollmentBlock,
                            List<EligibilityRule> rules,
                            ModuleLevel type,
                            boolean inherited) {
        super(code, group, fullKey, course, provider, enrollmentBlock, rules, type, inherited);
    }
    
    @Override
    protected List<ProgressItem> buildItems(NodeContext context, List<EnrollmentRecord> enrollments) {
        
        // Outside production only the first record is tested for eligibility before falling
        // through to the cases below.
        boolean extraCredit = TranscriptLoader.isProduction();
        for (EnrollmentRecord enrollment : enrollments) {
            if (isEligible(context, enrollment))
                return ImmutableList.of(createSingleItem(context.getCode(), enrollment, Boolean.valueOf(true)));

            if (!extraCredit) break;
        }

        // Reached only when no record was found eligible; with no records the item carries no
        // enrollment, so all of its transcript fields are null.
        if (enrollments.isEmpty()) {
            return ImmutableList.of(createSingleItem(context.getCode(), null, Boolean.valueOf(false)));
        }
        
        Optional<EnrollmentRecord> enrollment = FluentIterable.from(enrollments)
                .firstMatch(buildPredicate());
        
        // Example: records [a,b], neither eligible, with b preferred gives b and FALSE; with
        // neither preferred it gives a and null.
        return enrollment.isPresent() ?
                ImmutableList.of(createSingleItem(context.getCode(), enrollment.get(), Boolean.valueOf(false))) :
                ImmutableList.of(createSingleItem(context.getCode(), enrollments.get(0), null));
        
    }
    
    private Predicate<EnrollmentRecord> buildPredicate() {
        // The predicate is bound to this node, so matching can depend on its configuration.
        return new PreferredRecordPredicate(this);
    }
    
    private ProgressItem createSingleItem(String user,
                                          EnrollmentRecord enrollment,
                                          Boolean result) {
        
        // Unlike the group item, this uses the node's own fullKey and level, and the expiry date
        // as end time, which is null without an enrollment.
        return createItem(user, code, prefix, fullKey, enrollment, type, result, getExpiryDate(getTranscriptEntry(enrollment)));
    }

    /**
     * Read by GroupEnrollment to decide whether this child's eligibility counts toward the group
     * flag.
     */
    public boolean isInherited() {
        return inherited;
    }
}
