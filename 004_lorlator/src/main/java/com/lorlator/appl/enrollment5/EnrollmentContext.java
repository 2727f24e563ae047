/*
 * Mutable holder for one section's enrollment details, filled through setters and read back
 * through getters, with no validation and no derived values. Most fields start null, enrolled
 * starts false, and tags and options start as empty collections. Getters hand back the stored
 * objects themselves. Changing a returned set, map, list or multimap therefore changes this
 * context.
 */
package com.lorlator.appl.enrollment5;

import com.google.common.base.Function;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Course;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.rowloader.CourseRecord;
import com.lorlator.util.AttributeValue;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnrollmentContext {
      
      /**
       * Public, static and not final, so every caller that reads this field shares one object, and
       * an assignment anywhere replaces it for all of them.
       */
      public static Function<EnrollmentContext, String> nameFunction = new SectionEnrollment();
      
     
      private String title;

      private String code;
      

      private String section;
      

      private String campus;
      
      
      private String room;
      

      private Date startDate;
      
      
      private Date endDate;
      
      
      /**
       * Starts as an empty set, so getTags returns a non-null set until setTags is given null.
       */
      private Set<String> tags = new HashSet<>();
      
      
      private CourseStatus status;
      
      
      private boolean enrolled;
      
      
      
      
      /**
       * These fields have no initial value and stay null until their setters run.
       */
      private String location;
      private String department;
      private String instructor;
      private String notes;
      private String reference;
      private Module format;
      private Course course;
      private List<CatalogEntry> items;
      private Map<String, String> attributes;
      private List<AttributeValue> entries;

      /**
       * LinkedListMultimap keeps entries in insertion order and allows several values under one
       * key, repeated values included.
       */
      private Multimap<String, Object> options = LinkedListMultimap.create();
      private Map<String, CourseRecord> levels;

      public EnrollmentContext() { }

      public List<AttributeValue> getEntries() {
            return entries;
      }

      /**
       * Stores the caller's list itself, so later changes to that list show through getEntries.
       */
      public void setEntries(List<AttributeValue> entries) { this.entries = entries;
      }

      public String getDepartment() {
            return department;
      }

      public String getCode() {
            return code;
      }

      public void setCode(String code) {
            this.code = code;
      }

      public String getSection() {
            return section;
      }

      public void setSection(String section) {
            this.section = section;
      }
      
      public void setDepartment(String department) {
            this.department = department;
      }

      public String getInstructor() {
            return instructor;
      }

      public void setInstructor(String instructor) {
            this.instructor = instructor;
      }

      public String getLocation() {
            return location;
      }

      public void setLocation(String location) {
            this.location = location;
      }

      public String getTitle() {
            return title;
      }

      public void setTitle(String title) {
            this.title = title;
      }

      public String getCampus() {
            return campus;
      }

      public void setCampus(String campus) {
            this.campus = campus;
      }

      public String getRoom() {
            return room;
      }

      public void setRoom(String room) {
            this.room = room;
      }

      public Date getStartDate() {
            return startDate;
      }

      public void setStartDate(Date startDate) {
            this.startDate = startDate;
      }

      public Date getEndDate() {
            return endDate;
      }

      public void setEndDate(Date endDate) {
            this.endDate = endDate;
      }

      public Set<String> getTags() {
            return tags;
      }

      /**
       * Replaces the default empty set; passing null makes getTags return null.
       */
      public void setTags(Set<String> tags) {
            this.tags = tags;
      }

      public CourseStatus getStatus() {
            return status;
      }

      public void setStatus(CourseStatus status) {
            this.status = status;
      }

      public boolean isEnrolled() {
            return enrolled;
      }

      public void setEnrolled(boolean enrolled) {
            this.enrolled = enrolled;
      }

      public String getNotes() {
            return notes;
      }

      public void setNotes(String notes) {
            this.notes = notes;
      }

      public String getReference() {
            return reference;
      }

      public void setReference(String reference) {
            this.reference = reference;
      }

      public Module getFormat() {
            return format;
      }

      public void setFormat(Module format) {
            this.format = format;
      }
      
      public List<CatalogEntry> getItems() {
            return items;
      }
      
      /**
       * Unlike the other setters, setItems, setAttributes and setCourse return this so calls can
       * be chained, as in new EnrollmentContext().setItems(list).setCourse(course).
       */
      public EnrollmentContext setItems(final List<CatalogEntry> items) {
            this.items = items;
            return this;
      }

      public Map<String, String> getAttributes() {
            return attributes;
      }

      public EnrollmentContext setAttributes(Map<String, String> attributes) {
            this.attributes = attributes;
            return this;
      }

      public Course getCourse() {
            return course;
      }

      public EnrollmentContext setCourse(Course course) {
            this.course = course;
            return this;
      }

      public Multimap<String, Object> getOptions() {
            return options;
      }

      /**
       * Replacing the multimap drops the default one, and the passed object is shared rather than
       * copied.
       */
      public void setOptions(Multimap<String, Object> options) {
            this.options = options;
      }

      public Map<String, CourseRecord> getLevels() {
            return levels;
      }

      /**
       * levels has no default, so getLevels returns null until this runs.
       */
      public void setLevels(Map<String, CourseRecord> levels) {
            this.levels = levels;
      }
}
