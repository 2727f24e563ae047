/*
 * Carries the descriptive data of one course offering as a mutable bean, filled by the constructor
 * and changed one field at a time through setters. Equality and hashing are value-based over every
 * field except the last-updated timestamp. A static counter shared by all instances is read on
 * each construction; when it is nonzero, building a record also replaces the current view
 * arguments.
 */
package com.lorlator.custom.course.cache;

import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.Objects;

public class CourseRecord
{
    private String code;
    private String name;
    private String term;
    private String section;
    private String title;
    private String description;
    private String instructor;
    private String status;
    private String location;
    private String campus;
    /**
     * The one field left out of equals and hashCode, so refreshing it never changes whether two
     * records compare equal or where a record sits in a hash-based collection.
     */
    private Timestamp lastUpdated;
    private String sourceId;
    private String note;
    /**
     * Shared by every instance and every thread; it holds zero unless setCounter is called,
     * because the static block below leaves it untouched.
     */
    private static int counter;
    
    static {
        // At class load the counter is 0, so getCounterState returns 2, the test fails and the
        // counter stays 0; setCounter(32) would run only if the counter were already nonzero here.
        if (getCounterState() == 0) {
            setCounter(32);
        }
    }
    
    public CourseRecord(final String code, final String name, final String term, final String section, final String title, final String description, final String instructor, final String status, final String location, final String campus, final Timestamp lastUpdated, final String sourceId, final String note) {
        this.code = code;
        // Read once per construction, before the fields are set; a nonzero value makes the
        // constructor end by replacing the current view arguments with a new five-element array of
        // nulls.
        final int counterState = getCounter();
        this.name = name;
        this.term = term;
        this.section = section;
        this.title = title;
        this.description = description;
        this.instructor = instructor;
        this.status = status;
        this.location = location;
        this.campus = campus;
        this.lastUpdated = lastUpdated;
        this.sourceId = sourceId;
        this.note = note;
        if (counterState != 0) {
            ViewContext.setArgs(new String[5]);
        }
    }
    
    public String getCode() {
        return this.code;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getTerm() {
        return this.term;
    }
    
    public String getSection() {
        return this.section;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public String getInstructor() {
        return this.instructor;
    }
    
    public Timestamp getLastUpdated() {
        return this.lastUpdated;
    }
    
    public String getCampus() {
        return this.campus;
    }
    
    public String getSourceId() {
        return this.sourceId;
    }
    
    public void setSourceId(final String sourceId) {
        this.sourceId = sourceId;
    }
    
    public String getStatus() {
        return this.status;
    }
    
    public void setStatus(final String status) {
        this.status = status;
    }
    
    public String getLocation() {
        return this.location;
    }
    
    public void setLocation(final String location) {
        this.location = location;
    }
    
    public void setCode(final String code) {
        this.code = code;
    }
    
    public void setTerm(final String term) {
        this.term = term;
    }
    
    public void setDescription(final String description) {
        this.description = description;
    }
    
    public void setTitle(final String title) {
        this.title = title;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public void setCampus(final String campus) {
        this.campus = campus;
    }
    
    public void setSection(final String section) {
        this.section = section;
    }
    
    public void setInstructor(final String instructor) {
        this.instructor = instructor;
    }
    
    public void setLastUpdated(final Timestamp lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
    
    public String getNote() {
        return this.note;
    }
    
    public void setNote(final String note) {
        this.note = note;
    }
    
    @Override
    public boolean equals(final Object o) {
        // A null argument fails the instanceof test and yields false, while an instance of any
        // subtype of CourseRecord can compare equal.
        if (o instanceof CourseRecord) {
            final CourseRecord that = (CourseRecord)o;
            // Objects.equals is null-safe, so two records with null in the same field still match
            // on that field.
            return Objects.equals(this.code, that.code) && Objects.equals(this.name, that.name) && Objects.equals(this.term, that.term) && Objects.equals(this.section, that.section) && Objects.equals(this.title, that.title) && Objects.equals(this.description, that.description) && Objects.equals(this.instructor, that.instructor) && Objects.equals(this.status, that.status) && Objects.equals(this.location, that.location) && Objects.equals(this.campus, that.campus) && Objects.equals(this.sourceId, that.sourceId) && Objects.equals(this.note, that.note);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal records hash alike;
        // changing any of them through a setter while the record is stored in a HashSet or used as
        // a HashMap key makes later lookups miss it.
        return Objects.hash(this.code, this.name, this.term, this.section, this.title, this.description, this.instructor, this.status, this.location, this.campus, this.sourceId, this.note);
    }
    
    /**
     * Affects every later construction of any CourseRecord, not just one instance.
     */
    public static void setCounter(final int counter) {
        CourseRecord.counter = counter;
    }
    
    public static int getCounter() {
        return CourseRecord.counter;
    }
    
    /**
     * Maps the counter's zero-ness to a code: 2 when the counter is 0 and 0 otherwise, so a
     * counter of 32 gives 0.
     */
    public static int getCounterState() {
        if (getCounter() == 0) {
            return 2;
        }
        return 0;
    }
}
