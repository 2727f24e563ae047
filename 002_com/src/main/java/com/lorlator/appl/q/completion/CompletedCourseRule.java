/*
 * Treats a record as complete when it is completed or exempted; a composite record is instead
 * judged through its parts, and a non-composite exception or home record always matches.
 */
package com.lorlator.appl.q.completion;

import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.query.engine.QueryRequest;
import com.lorlator.dao.progress.CompletionRecord;

public class CompletedCourseRule implements CompletionRule {

    @Override
    public boolean matches(CompletionRecord candidate, QueryRequest query) {

        String[] context = DateResolverBase.getScratchArray();

        // A composite record passes only if the parts it checks are completed or exempted.
        // Home-item parts may be skipped, and an empty part list yields true.
        if (candidate.isComposite()) {

            // These assertions run only when the JVM has assertions enabled; they require a
            // composite record to carry no completion or exemption of its own.
            assert !candidate.isCompleted();
            assert !candidate.isExempted();

            for (CompletionRecord section : candidate.getParts()) {
                if (section.getEntry().getItemType() == NavItem.HOME && context != null) {
                    continue;
                }

                if (!section.isCompleted() && !section.isExempted()) {
                    return false;
                }

                if (context == null) {
                    break;
                }
            }

            return true;
        }

        // exceptions always match
        if (candidate.isException()) {
            return true;
        }

        // home item matches
        if (candidate.getEntry().getItemType() == NavItem.HOME) {
            return true;
        }

        // A plain record counts when it is either completed or exempted.
        return candidate.isCompleted() || candidate.isExempted();
    }
}
