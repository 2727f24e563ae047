/*
 * Package-private class with no fields or methods.
 */
package com.lorlator.appl.course.menu;

class CourseMenuPlaceholder {
}
