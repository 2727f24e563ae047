/*
 * Serializable holder that pairs a session id and a course id, each with its own CourseStatus; all
 * fields are public and mutable.
 */
package com.lorlator.appl.transcript;

import com.lorlator.appl.course.CourseStatus;

import java.io.Serializable;

public class TranscriptEntry5 implements Serializable {
   private static final long serialVersionUID = -1344142424886737216L;
   public String sessionId;
   public String courseId;
   public CourseStatus sessionType;
   public CourseStatus courseType;
}
