package com.lorlator.appl.course;

import com.lorlator.appl.Enrollment;

/**
 * A learning module made of several sessions or items.
 */
public class CompositeEnrollment extends Enrollment {
}
