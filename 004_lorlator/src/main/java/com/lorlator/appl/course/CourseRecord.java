package com.lorlator.appl.course;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.transcript.TranscriptOptions;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds one course entry in two shapes: a full record built from course details, or a pending
 * placeholder carrying only a code and a member set. Fields not set by the chosen constructor stay
 * null or false.
 */
public class CourseRecord {
   private boolean pending = false;
   private SortableCourse course;
   private String title;
   private String code;
   private boolean open;
   private String location;
   private SignatureContext signature;
   private TranscriptOptions transcript;
   private Set<String> members = new HashSet<>();

   public CourseRecord(SortableCourse course, String title, String code, boolean open, String location, SignatureContext signature, TranscriptOptions transcript) {
      this.course = course;
      this.title = title;
      this.code = code;
      this.open = open;
      this.location = location;
      this.signature = signature;
      this.transcript = transcript;
   }

   /**
    * The dummy flag is never read; it only gives this constructor a distinct signature. Members
    * are copied, so later changes to the caller's set are not seen, and a null set throws.
    */
   public CourseRecord(boolean pending, boolean dummy, String code, Set<String> members) {
      this.pending = pending;
      this.code = code;
      this.members.addAll(members);
   }

   static boolean isPending(CourseRecord courseRecord) {
      return courseRecord.pending;
   }

   static String getTitle(CourseRecord courseRecord) {
      return courseRecord.title;
   }

   static String getCode(CourseRecord courseRecord) {
      return courseRecord.code;
   }

   static SortableCourse getCourse(CourseRecord courseRecord) {
      return courseRecord.course;
   }

   static boolean isOpen(CourseRecord courseRecord) {
      return courseRecord.open;
   }

   static String getLocation(CourseRecord courseRecord) {
      return courseRecord.location;
   }

   static SignatureContext getSignature(CourseRecord courseRecord) {
      return courseRecord.signature;
   }

   static TranscriptOptions getTranscript(CourseRecord courseRecord) {
      return courseRecord.transcript;
   }

   /**
    * Returns the internal set itself, so callers can change this record's members.
    */
   static Set getMembers(CourseRecord courseRecord) {
      return courseRecord.members;
   }
}
