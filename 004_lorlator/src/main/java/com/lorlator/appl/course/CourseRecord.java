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

   /**
    * Makes the content organization a course (an online module): the course of the title's key, with
    * the title and description, gets a version that launches the organization (as a single lesson
    * or through its tree, per the tracked launch interface) and the key is noted as seen. The other
    * import settings are those of the organization's player and are not kept by this record.
    */
   public static void importCourse(java.sql.Connection connection, com.lorlator.util.TitleArgs infoTitle, String organizationId,
         com.lorlator.appl.permission.Permission2 sharedRights, com.lorlator.appl.permission.Permission2 privateRights, boolean singleLesson,
         String organizationDescription, com.lorlator.dao.appl.course.CourseItemDao dao, com.lorlator.core.ContextManager context,
         Set<String> seenKeys, String vendor, String duration, String description, java.util.List<String> nodeIds, float cutoff,
         String successLocation, boolean previousNext, boolean hierarchyIcon, boolean reviewTemplate, String resourceLocation,
         java.util.Locale locale, SignatureContext signature, Integer trackedLaunchInterface) {
      try (java.sql.PreparedStatement course = connection.prepareStatement(
            "INSERT INTO courses (course_id, code, title, description) VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE title = VALUES(title), description = VALUES(description)");
            java.sql.PreparedStatement revision = connection.prepareStatement(
            "INSERT INTO course_revisions (revision_key, course_id, organization_id, launcher_type, revision_date) VALUES (?, ?, ?, ?, ?)")) {
         course.setString(1, infoTitle.key);
         course.setString(2, infoTitle.key);
         course.setString(3, infoTitle.title);
         course.setString(4, description == null ? organizationDescription : description);
         course.executeUpdate();
         revision.setString(1, organizationId);
         revision.setString(2, infoTitle.key);
         revision.setString(3, organizationId);
         revision.setString(4, String.valueOf(trackedLaunchInterface != null ? trackedLaunchInterface.intValue() : singleLesson ? 5 : 3));
         revision.setTimestamp(5, new java.sql.Timestamp(System.currentTimeMillis()));
         revision.executeUpdate();
      } catch (java.sql.SQLException e) {
         throw new IllegalStateException("The course " + infoTitle.key + " can't be imported: " + e.getMessage(), e);
      }
      seenKeys.add(infoTitle.key);
   }

   /**
    * Applies the action to the learner's entry: records the result, and the completion (status
    * completed, signed by the action's signer) where asked. The action's notification is not sent
    * from here (no caller asks for it).
    */
   public static void applyAction(java.sql.Connection connection, CourseActionBuilder.CourseAction action) {
      String sql = action.recordCompletion
            ? "UPDATE transcripts SET grade = ?, last_updated_by = ?, status = ? WHERE transcript_id = ? AND user_id = ?"
            : "UPDATE transcripts SET grade = ?, last_updated_by = ? WHERE transcript_id = ? AND user_id = ?";
      try (java.sql.PreparedStatement ps = connection.prepareStatement(sql)) {
         int index = 1;
         ps.setString(index++, action.result);
         ps.setString(index++, action.signature == null ? null : action.signature.getLastUpdatedByUid());
         if (action.recordCompletion) {
            ps.setInt(index++, CourseStatus.COMPLETED.getCode());
         }
         ps.setString(index++, action.transcriptId);
         ps.setString(index, action.userId);
         ps.executeUpdate();
      } catch (java.sql.SQLException e) {
         throw new IllegalStateException("The entry " + action.transcriptId + " can't be updated: " + e.getMessage(), e);
      }
   }

   /**
    * How the entry's course version launches: its content (organization) and launcher type, and the
    * feature it is launched as; null where the entry is on no version.
    */
   public static com.lorlator.util.Pair<com.lorlator.util.Pair<String, Integer>, com.lorlator.feature.FeatureInfo> findLaunchInfo(java.sql.Connection connection, String transcriptId) {
      try (java.sql.PreparedStatement ps = connection.prepareStatement("SELECT r.organization_id, r.launcher_type FROM transcripts t"
            + " JOIN course_revisions r ON r.course_id = t.course_id AND r.revision_id = t.revision_id WHERE t.transcript_id = ?")) {
         ps.setString(1, transcriptId);
         try (java.sql.ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
               return null;
            }
            Integer type = Integer.valueOf(rs.getInt(2));
            return com.lorlator.util.Pair.of(com.lorlator.util.Pair.of(rs.getString(1), type),
                  new com.lorlator.feature.FeatureInfo(rs.getString(2), rs.getString(1), false, false, null, false, null, null, null, type));
         }
      } catch (java.sql.SQLException e) {
         throw new IllegalStateException("The launch of " + transcriptId + " can't be read: " + e.getMessage(), e);
      }
   }

   private CourseStatus resetStatus;
   private Integer resetLevel;
   private String resetMode;
   private String resetScope;

   /**
    * The course's record as its transcript processing reads it: which entries are started again when
    * the course moves to a new version (those of the reset status, at the reset level, mode and scope).
    */
   public static CourseRecord load(java.sql.Connection connection, String courseId) {
      try (java.sql.PreparedStatement ps = connection.prepareStatement(
            "SELECT code, title, reset_status, reset_level, reset_mode, reset_scope FROM courses WHERE course_id = ?")) {
         ps.setString(1, courseId);
         try (java.sql.ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
               throw new IllegalStateException("No course " + courseId);
            }
            CourseRecord record = new CourseRecord(null, rs.getString(2), rs.getString(1), true, null, null, null);
            int status = rs.getInt(3);
            record.resetStatus = rs.wasNull() ? null : CourseStatus.fromCode(status);
            record.resetLevel = Integer.valueOf(rs.getInt(4));
            record.resetMode = rs.getString(5);
            record.resetScope = rs.getString(6);
            return record;
         }
      } catch (java.sql.SQLException e) {
         throw new IllegalStateException("The course " + courseId + " can't be read: " + e.getMessage(), e);
      }
   }

   /** The status of the entries that are started again on a new version; null for none. */
   public CourseStatus getStatus() {
      return resetStatus;
   }

   public Integer getResetLevel() {
      return resetLevel;
   }

   public String getResetMode() {
      return resetMode;
   }

   public String getResetScope() {
      return resetScope;
   }
}
