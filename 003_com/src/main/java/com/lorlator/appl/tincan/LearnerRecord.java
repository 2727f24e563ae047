/*
 * Extends the name and value pair with one learner's course details: code, title, provider step,
 * location, instructor and an optional waitlist note. The learner name becomes the pair's name and
 * the description its value. The course setters reject null, and the string ones also reject empty
 * strings, so a constructed record has non-empty code, title, location and instructor.
 */
package com.lorlator.appl.tincan;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

public class LearnerRecord extends StringPair {
  private String courseCode;
  private String courseTitle;
  private PatchStep provider;
  private String location;
  private String instructor;
  private Optional<String> waitlistNote;
  
  public LearnerRecord(String learnerName, String courseCode, String courseTitle, PatchStep provider, String location, String instructor, Optional<String> waitlistNote, String description) {
    super(learnerName, description);
    // The superclass constructor has already stored the name and description, and these two calls
    // store them again. Both remain unchecked, so either may be null.
    setName(learnerName);
    setCourseCode(courseCode);
    setCourseTitle(courseTitle);
    setProvider(provider);
    setLocation(location);
    setInstructor(instructor);
    setWaitlistNote(waitlistNote);
    setValue(description);
  }
  
  public final String getCourseCode() {return courseCode;}
  public final void setCourseCode(String courseCode) {
    Preconditions.checkNotNull(courseCode);
    Preconditions.checkArgument(!courseCode.isEmpty());
    this.courseCode = courseCode;
  }
  public final String getCourseTitle() {return courseTitle;}
  public final void setCourseTitle(String courseTitle) {
    Preconditions.checkNotNull(courseTitle);
    Preconditions.checkArgument(!courseTitle.isEmpty());
    this.courseTitle = courseTitle;
  }
  public final PatchStep getProvider() {return provider;}
  public final void setProvider(PatchStep provider) {
    Preconditions.checkNotNull(provider);
    this.provider = provider;
  }
  public final String getLocation() {return location;}
  public final void setLocation(String location) {
    Preconditions.checkNotNull(location);
    Preconditions.checkArgument(!location.isEmpty());
    this.location = location;
  }
  public final String getInstructor() {return instructor;}
  public final void setInstructor(String instructor) {
    Preconditions.checkNotNull(instructor);
    Preconditions.checkArgument(!instructor.isEmpty());
    this.instructor = instructor;
  }
  public final Optional<String> getWaitlistNote() {return waitlistNote;}
  public final void setWaitlistNote(Optional<String> waitlistNote) {
    // Absence is expressed as Optional.absent(); a null reference throws NullPointerException.
    Preconditions.checkNotNull(waitlistNote);
    this.waitlistNote = waitlistNote;
  }
}
