package com.lorlator.appl.course;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlator.appl.course.module.CourseModule2;

import java.sql.Timestamp;

/**
 * One version of a course as it is offered: its code, id and version, title, whether it is
 * active, and when it was created and last edited. Notifications carry it as JSON.
 */
public class CourseOffering {

    /**
     * Gson leaves out transient fields, so the module never goes into JSON or comes back from it.
     */
    private static final Gson GSON = new Gson();

    private String code;
    private int id;
    private int version;
    private Timestamp created;
    private String title;
    private boolean active;
    private Timestamp lastEdited;
    private String note;
    private String uniqueId;
    private String organizationId;
    /**
     * The full constructor does not set this, so it is 0, and selectId is null, unless read from
     * JSON.
     */
    private int launcherType;
    private String selectId;
    private transient CourseModule2 module;

    /**
     * Lets Gson build an empty offering to fill from JSON; until then every field keeps its
     * default.
     */
    public CourseOffering() {
    }

    /** A version as read from its record: the uniqueId and organizationId are its record key and content organization. */
    public CourseOffering(String code, int id, Timestamp created, int version, String uniqueId, String organizationId,
            String title, CourseModule2 module, boolean active, Timestamp lastEdited, String note) {
        this.code = code;
        this.id = id;
        this.created = created;
        this.version = version;
        this.uniqueId = uniqueId;
        this.organizationId = organizationId;
        this.title = title;
        this.module = module;
        this.active = active;
        this.lastEdited = lastEdited;
        this.note = note;
    }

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

    /** The key of this version's record (course_revisions.revision_key). */
    public String getUniqueId() {
        return uniqueId;
    }

    /** The content organization of this version, where its content is structured. */
    public String getOrganizationId() {
        return organizationId;
    }

    /** The kind of launcher that starts this version's content (LauncherRegistry type). */
    public int getLauncherType() {
        return launcherType;
    }

    /** The id of the selection this version's learners are taken from (the version they are on). */
    public String getSelectId() {
        return selectId;
    }

    /** Where the transcript processing of this version reads its courses and entries from. */
    public CourseModule2 getModule() {
        // An offering read from JSON has no module. A new, empty one is then made on each call, so
        // nothing set on it is kept.
        return module != null ? module : new CourseModule2();
    }

    public JsonElement toJson() {
        // Every non-transient field goes in, and fields that are null are left out under Gson's
        // default settings.
        return GSON.toJsonTree(this);
    }

    public static CourseOffering fromJson(JsonObject json) {
        return GSON.fromJson(json, CourseOffering.class);
    }
}
