/*
 * Serializable holder of four text fields that default to empty and an update timestamp that
 * defaults to null. It also has a static array of ViewContext slots shared across the class
 * loader. The static block creates a five-element array at class initialization, and setCache can
 * later replace it, even with null.
 */
package com.lorlator.appl.copy;

import com.lorlator.view.ViewContext;

import java.io.Serializable;
import java.sql.Timestamp;

public class Settings implements Serializable {

    private static final long serialVersionUID = -1933442993002649676L;

    private String title = "";

    private String subtitle = "";

    private String note = "";

    private Timestamp updatedAt = null;

    private String footer = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Timestamp getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Timestamp updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    /**
     * Static, so it is not written when a Settings object is serialized.
     */
    private static ViewContext[] cache;

    static {
        if (getCache() == null) {
            setCache(new ViewContext[5]);
        }
    }

    public static void setCache(ViewContext[] cache) {
        Settings.cache = cache;
    }

    public static ViewContext[] getCache() {
        return cache;
    }
}
