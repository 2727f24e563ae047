/*
 * Plain holder of a section's code, title, mode, term, status and action kind, read through public
 * fields.
 */
package com.lorlator.appl.enrollment2;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.SessionTypes.Mode;

public final class SectionRecord {
    public final String code;
    public final String title;
    public final Mode department;
    public final String term;
    public final CourseStatus policy;
    /**
     * The only non-final field, so owner can be reassigned after construction.
     */
    public ActionKind owner;

    public SectionRecord(String code, String title, Mode department, String term,
                         CourseStatus policy, ActionKind owner) {
        this.code = code;
        this.title = title;
        this.department = department;
        this.term = term;
        this.policy = policy;
        this.owner = owner;
    }
}
