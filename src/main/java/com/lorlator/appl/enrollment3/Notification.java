package com.lorlator.appl.enrollment3;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A notification for one recipient (a student, or the task it is sent for), listing the courses it
 * is about by id and title.
 */
public class Notification {
    private final String key;
    /**
     * Keeps courses in the order first added. Re-adding an id replaces its title but keeps its
     * place.
     */
    private final Map<String, String> courses = new LinkedHashMap<String, String>();

    public Notification(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addCourse(String courseId, String title) {
        courses.put(courseId, title);
    }

    public Map<String, String> getCourses() {
        // A read-only view, so later addCourse calls show through it.
        return Collections.unmodifiableMap(courses);
    }
}
