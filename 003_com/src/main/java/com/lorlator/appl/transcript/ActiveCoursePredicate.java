/*
 * Accepts a group only when the enrollment state of its own entry is not inactive; its children
 * are not checked. buildGroups uses it to drop inactive entries from each group's direct child
 * list.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.tree.ItemGroup;

class ActiveCoursePredicate implements Predicate<ItemGroup<TranscriptEntry>>
{
    ActiveCoursePredicate(TranscriptLoader transcriptLoader)
    {
        loader = transcriptLoader;
    }

    @Override
    public boolean apply(ItemGroup<TranscriptEntry> item)
    {
        return !CourseStatus.isInactive(item.item.enrollmentState);
    }

    final TranscriptLoader loader;
}
