/*
 * Guava supplier that asks the held loader for the courses under one course id on every get call.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Supplier;
import com.google.common.collect.Lists;

import java.util.List;

class RecordListSupplier implements Supplier<List<Course>> {

    final AssignmentLoader repository;
    final String courseId;

    RecordListSupplier(final AssignmentLoader repository, final String courseId) {
        this.repository = repository;
        this.courseId = courseId;
    }

    @Override
    public List<Course> get() {
        // Copying into a new ArrayList gives each caller its own mutable list.
        return Lists.newArrayList(repository.loadCourses(courseId));
    }
}
