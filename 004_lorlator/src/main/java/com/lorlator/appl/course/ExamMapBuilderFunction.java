/*
 * Guava Function that finishes an ImmutableMap builder of CourseExam entries by calling build,
 * which throws on duplicate keys. It keeps the CourseExamLoader reference it receives at
 * construction.
 */
package com.lorlator.appl.course;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMap.Builder;
import com.lorlator.dao.appl.course.CourseExam;

class ExamMapBuilderFunction implements Function<Builder<String, CourseExam>, ImmutableMap<String, CourseExam>>
{
    final CourseExamLoader owner;

    ExamMapBuilderFunction(CourseExamLoader owner)
    {
	this.owner = owner;
    }

    @Override
    public ImmutableMap<String, CourseExam> apply(Builder<String, CourseExam> builder)
    {
	return builder.build();
    }

}
