/*
 * Holds the details of one enrollment request, all filled by load: the transcript found by the
 * owner's transcript id, its user, the course layout, the session or assessment the transcript
 * points to, the enrollment policy and up to three resolved references. The static load must run
 * before any getter, because the getters only read fields that load sets.
 */
package com.lorlator.appl.course.enrollment;

import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.CourseLayout;
import com.lorlator.appl.catalog.TranscriptJob;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.display2.ReferenceResolver;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.util.Validate;

import java.sql.Connection;

public final class CourseContext
{
   private ReferenceResolver summaryReport;
   private ReferenceResolver noteReport;
   private ReferenceResolver gradeReport;

   private User user;
   private TranscriptEntry3 transcript;
   private CourseLayout layout;
   private AssessmentItem source;
   private LearningSession display;
   private EnrollmentPolicy settings;

   final CourseOwner owner;

   private CourseContext(CourseOwner owner)
   {
      this.owner = owner;
   }

   public final ReferenceResolver getGradeReport()
   {
      return gradeReport;
   }

   public final ReferenceResolver getNoteReport()
   {
      return noteReport;
   }

   public final ReferenceResolver getSummaryReport()
   {
      return summaryReport;
   }

   public final User getUser()
   {
      return user;
   }

   public final TranscriptEntry3 getTranscript()
   {
      return transcript;
   }

   public final CourseLayout getLayout()
   {
      return layout;
   }

   /**
    * The layout mode picks the result: the session in root mode, otherwise the assessment,
    * matching the field that load filled. Calling this before load throws, because layout is still
    * null.
    */
   public final CatalogEntry getDisplay()
   {
      return Module.ROOT.equals(layout.getMode()) ? display : source;
   }

   /**
    * Makes the same mode-based choice as getDisplay, returned as a transcript job.
    */
   public final TranscriptJob getCurrentList()
   {
      return Module.ROOT.equals(layout.getMode()) ? display : source;
   }

   public final EnrollmentPolicy getCourseSettings()
   {
      return settings;
   }

   private final void load(ContextManager context, Connection connection)
   {
      // The transcript is loaded first because the user, layout and item lookups below all take
      // ids from it.
      transcript = new ApprovalDao(connection).getTranscript(CourseOwner.getTranscriptId(owner));
      user = User.load(context, connection, transcript.getUserId());
      // Without a context manager, layouts come from the default registry.
      layout = (context == null ? CourseLayout.DEFAULT_REGISTRY : context.getCourseService().getLayoutRegistry()).getLayout(connection, transcript.getLayoutId());

      // The cast follows the mode: a root-mode layout is treated as a course catalog and any other
      // as a course, so a layout of the wrong type throws ClassCastException here.
      if (Module.ROOT.equals(layout.getMode()))
      {
         display = ((CourseCatalog) layout).getSession(transcript.getItemId());
      }
      else
      {
         source = ((Course) layout).getAssessment(transcript.getItemId());
      }

      if (context != null)
      {
         settings = context.getPolicyService().getPolicy(connection, CourseOwner.getPolicyId(owner));

         // With no policy, all three references and settings stay null.
         if (settings == null)
         {
            return;
         }
         // Each reference is resolved in the user's locale only when its code is not blank;
         // otherwise its getter returns null.
         if (!Validate.isBlank(settings.getApproverCode()))
         {
            summaryReport = ReferenceResolver.resolve(context, connection, settings.getApproverCode(), context.getUserLocale());
         }
         if (!Validate.isBlank(settings.getTargetCode()))
         {
            noteReport = ReferenceResolver.resolve(context, connection, settings.getTargetCode(), context.getUserLocale());
         }
         if (!Validate.isBlank(settings.getSourceCode()))
         {
            ReferenceResolver.resolve(context, connection, settings.getSourceCode(), context.getUserLocale());
         }
         if (!Validate.isBlank(settings.getAliasName()))
         {
            gradeReport = ReferenceResolver.resolve(context, connection, settings.getAliasName(), context.getUserLocale());
         }
         return;
      }
      // Without a context manager, no policy is looked up, so settings is null.
      settings = null;
   }

   CourseContext(CourseOwner owner, CourseHelper helper)
   {
      this(owner);
   }

   static void load(CourseContext context, ContextManager parentContext, Connection connection)
   {
      context.load(parentContext, connection);
   }
}
