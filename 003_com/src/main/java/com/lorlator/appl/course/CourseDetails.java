/*
 * Mutable holder for one course's details: identity, name and code, term, location, instructor
 * session, signature settings, open and graded flags, and free-form string attributes. Code
 * outside the package cannot call the constructor and obtains a builder through builder(). After
 * construction, every field can be replaced through its setter.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.db.CourseSession;

import java.util.Map;

public class CourseDetails {

    private String courseId;
    private String courseName;
    private String courseCode;
    private Module term;
    private String location;
    private CourseSession instructor;
    private ESignature2 signatureSettings;
    private boolean open;
    private boolean graded;
    private Map<String, String> attributes;

    /**
     * Stores each argument as given, without null checks or copies, so a null argument leaves the
     * matching getter returning null.
     */
    CourseDetails(String courseId, String courseName, String courseCode,
                              Module term, String location,
                              CourseSession instructor,
                              ESignature2 signatureSettings, boolean open,
                              boolean graded, Map<String, String> attributes) {
        this.courseId = courseId;
        this.courseName = courseName;
        this.courseCode = courseCode;
        this.term = term;
        this.location = location;
        this.instructor = instructor;
        this.signatureSettings = signatureSettings;
        this.open = open;
        this.graded = graded;
        this.attributes = attributes;
    }

    /**
     * Each call returns a new builder, so builders are never shared between callers.
     */
    public static CourseDetailsBuilder builder() {
        return new CourseDetailsBuilder();
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public Module getTerm() {
        return term;
    }

    public String getLocation() {
        return location;
    }

    public CourseSession getInstructor() {
        return instructor;
    }

    public ESignature2 getSignatureSettings() {
        return signatureSettings;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isGraded() {
        return graded;
    }

    /**
     * Returns the stored map itself, so a caller's changes to it are seen by every other holder of
     * this object.
     */
    public Map<String, String> getAttributes() {
        return attributes ;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public void setTerm(Module term) {
        this.term = term;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setInstructor(CourseSession instructor) {
        this.instructor = instructor;
    }

    public void setSignatureSettings(ESignature2 signatureSettings) {
        this.signatureSettings = signatureSettings;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setGraded(boolean graded) {
        this.graded = graded;
    }

    /**
     * Keeps the caller's map reference, so later changes the caller makes to that map show through
     * getAttributes().
     */
    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }
}
