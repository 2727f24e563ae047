package com.lorlator.adapters.courseware.resource;

import com.lorlator.appl.course.Course;
import com.lorlator.launch.Launcher;
import com.lorlator.launch.SettingsLauncher;

/**
 * Makes the launcher of a course whose package an engine plays (course type 14).
 */
public class RusticiEngineLauncherFactory
{
   public static final int COURSE_TYPE = 14;

   /** A launcher for a new course of the template. */
   public Launcher createLauncher(Course template)
   {
      // Every launcher is made with course type 14, whatever the template.
      return new SettingsLauncher(COURSE_TYPE);
   }
}
