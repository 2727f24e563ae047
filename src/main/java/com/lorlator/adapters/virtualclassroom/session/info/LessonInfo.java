package com.lorlator.adapters.virtualclassroom.session.info;

/**
 * The lesson a virtual classroom course holds (CourseInfo).
 */
public class LessonInfo {
}
