/*
 * Strategy that applies a result of type T to one course enrollment over a connection and returns
 * the resulting EnrollmentStatus.
 */
package com.lorlator.appl.course;

import java.sql.Connection;

public interface ResultProcessor<T> {

    EnrollmentStatus process( Connection connection,  CourseDefinition course,  CourseEnrollment
                                   courseEnrollment, T result);

}
