/*
 * Bean holding a primary and a secondary ListItem list plus title, subtitle and summary strings,
 * each through a plain getter and setter.
 */
package com.lorlator.tx.util;

import com.lorlator.model.ListItem;

import java.util.ArrayList;
import java.util.List;

public final class SelectorState {
    /**
     * Both lists start as empty ArrayLists, so their getters return a non-null list until a setter
     * stores null.
     */
    private List<ListItem> primaryItems   = new ArrayList<>();
    private List<ListItem> secondaryItems = new ArrayList<>();
    /**
     * All three strings start null.
     */
    private String         subtitle;
    private String         summary;
    private String         title;

    public SelectorState() {
        super();
    }

    public List<ListItem> getPrimaryItems() {
        // Returns the stored list itself, so changes made by the caller alter this state.
        return primaryItems;
    }

    public void setPrimaryItems(List<ListItem> primaryItems) {
        // Keeps the caller's reference, and null is accepted.
        this.primaryItems = primaryItems;
    }

    public List<ListItem> getSecondaryItems() {
        return secondaryItems;
    }

    public void setSecondaryItems(List<ListItem> secondaryItems) {
        this.secondaryItems = secondaryItems;
    }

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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
