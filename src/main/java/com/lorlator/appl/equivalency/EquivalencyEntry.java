package com.lorlator.appl.equivalency;

import com.lorlator.appl.allocation.Module;

import java.sql.Timestamp;

/**
 * One entry of an equivalency listing: a course item by title and course id, the date it was
 * completed or is due, whether the user holds it, its module, content type and code.
 */
public class EquivalencyEntry {

    private final String title;
    private final String courseId;
    private final Timestamp date;
    private final boolean held;
    private final Module module;
    private final String contentType;
    private final String code;

    /**
     * All values are kept as given, with no null checks.
     */
    public EquivalencyEntry(String title, String courseId, Timestamp date, boolean held, Module module, String contentType, String code) {
        this.title = title;
        this.courseId = courseId;
        this.date = date;
        this.held = held;
        this.module = module;
        this.contentType = contentType;
        this.code = code;
    }

    public Timestamp getDate() {
        return date;
    }

    public boolean isHeld() {
        return held;
    }

    /** The code of the entry: entries of one code stand for the same item. */
    public String getCode() {
        return code;
    }
}
