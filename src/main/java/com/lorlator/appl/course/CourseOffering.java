package com.lorlator.appl.course;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.Timestamp;

/**
 * One version of a course as it is offered: its code, id and version, title, whether it is
 * active, and when it was created and last edited. Notifications carry it as JSON.
 */
public class CourseOffering {

    private static final Gson GSON = new Gson();

    private String code;
    private int id;
    private int version;
    private Timestamp created;
    private String title;
    private boolean active;
    private Timestamp lastEdited;
    private String note;

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public Timestamp getCreated() {
        return created;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }

    public Timestamp getLastEdited() {
        return lastEdited;
    }

    public String getNote() {
        return note;
    }

    public JsonElement toJson() {
        return GSON.toJsonTree(this);
    }

    public static CourseOffering fromJson(JsonObject json) {
        return GSON.fromJson(json, CourseOffering.class);
    }
}
