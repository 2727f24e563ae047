/*
 * Wraps an access-rights scope so each course can be tested against it through
 * ProgressUtils.matchesScope, returning the result as a Boolean.
 */
package com.lorlator.progress;

import com.lorlator.appl.access.AccessRights;
import com.lorlator.util.Schedule;

final class CourseScopeFilter implements Schedule<ProgressUtils> {
    final AccessRights scope;

    CourseScopeFilter(AccessRights scope) {
        this.scope = scope;
    }

    @Override
    public Boolean apply(ProgressUtils course) {
        return ProgressUtils.matchesScope(course, scope);
    }
}
