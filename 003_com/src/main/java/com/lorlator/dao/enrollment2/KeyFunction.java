/*
 * Builds an enrollment key by joining subject code and section number unseparated.
 */
package com.lorlator.dao.enrollment2;

import com.google.common.base.Function;

final class KeyFunction implements Function<Enrollment, String> {

    @Override
    public String apply(Enrollment enrollment) {
        return enrollment.getSubjectCode() + enrollment.getSectionNumber();
    }
}
