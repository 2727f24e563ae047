package com.lorlator.adapters.courseware.lti;

import com.lorlator.appl.course.Course;
import com.lorlator.launch.Launcher;
import com.lorlator.launch.SettingsLauncher;

/**
 * Makes the launcher of a course an LTI tool provides (course type 15).
 */
public class LTIToolLauncherFactory
{
   public static final int COURSE_TYPE = 15;

   /** A launcher for a new course of the template. */
   public Launcher createLauncher(Course template)
   {
      // Every launcher is made with course type 15, whatever the template.
      return new SettingsLauncher(COURSE_TYPE);
   }
}
