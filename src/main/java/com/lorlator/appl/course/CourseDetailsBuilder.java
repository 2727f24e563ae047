/*
 * Collects the ten values of a CourseDetails through chained setters, each storing its argument
 * and returning this same builder, then hands them all to the CourseDetails constructor in
 * build(). Values never set stay at Java defaults: null for references, false for the two flags.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.db.CourseSession;

import java.util.Map;

/**
 * Builder that CourseDetails.builder() hands out: each value is set by the method of its name, and
 * build() makes the CourseDetails from them.
 */
public class CourseDetailsBuilder {

    private String courseId;
    private String courseName;
    private String courseCode;
    private Module term;
    private String location;
    private CourseSession instructor;
    private ESignature2 signatureSettings;
    /**
     * Open and graded read as false unless their setters are called, since a boolean field cannot
     * be left unset.
     */
    private boolean open;
    private boolean graded;
    private Map<String, String> attributes;

    /**
     * Package-private, so only code in this package can create a builder.
     */
    CourseDetailsBuilder() {
    }

    public CourseDetailsBuilder courseId(String courseId) {
        this.courseId = courseId;
        return this;
    }

    public CourseDetailsBuilder courseName(String courseName) {
        this.courseName = courseName;
        return this;
    }

    public CourseDetailsBuilder courseCode(String courseCode) {
        this.courseCode = courseCode;
        return this;
    }

    public CourseDetailsBuilder term(Module term) {
        this.term = term;
        return this;
    }

    public CourseDetailsBuilder location(String location) {
        this.location = location;
        return this;
    }

    public CourseDetailsBuilder instructor(CourseSession instructor) {
        this.instructor = instructor;
        return this;
    }

    public CourseDetailsBuilder signatureSettings(ESignature2 signatureSettings) {
        this.signatureSettings = signatureSettings;
        return this;
    }

    public CourseDetailsBuilder open(boolean open) {
        this.open = open;
        return this;
    }

    public CourseDetailsBuilder graded(boolean graded) {
        this.graded = graded;
        return this;
    }

    /**
     * The builder keeps the map reference it is given, so changes the caller makes to that map
     * before build() are seen.
     */
    public CourseDetailsBuilder attributes(Map<String, String> attributes) {
        this.attributes = attributes;
        return this;
    }

    public CourseDetails build() {
        // Arguments are passed by position, and four adjacent Strings would still compile if
        // swapped, so this order must match the constructor's parameters; each call makes a new
        // CourseDetails from the current values.
        return new CourseDetails(courseId, courseName, courseCode, term, location, instructor, signatureSettings, open, graded, attributes);
    }
}
