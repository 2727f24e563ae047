/*
 * Guava supplier that loads one course id through the held loader on every get call and wraps the
 * result in a new ArrayList.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Supplier;
import com.google.common.collect.Lists;

import java.util.List;

class SingleRecordSupplier implements Supplier<List<Course>> {

    final AssignmentLoader repository;
    final String courseId;

    SingleRecordSupplier(final AssignmentLoader repository, final String courseId) {
        this.repository = repository;
        this.courseId = courseId;
    }

    @Override
    public List<Course> get() {
        return Lists.newArrayList(repository.loadCourse(courseId));
    }
}
