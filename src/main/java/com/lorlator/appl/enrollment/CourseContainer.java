package com.lorlator.appl.enrollment;

import com.lorlator.appl.Enrollment;

/**
 * A learning module that holds courses: a program or learning path.
 */
public class CourseContainer extends Enrollment {
}
