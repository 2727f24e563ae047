package com.lorlator.appl.catalog.listing;

import java.sql.Timestamp;

/**
 * One item of a catalog listing: its id and title, the scope it is listed under, whether it is
 * active, its date, where it sits (parent) and what it links (source or target), and whether
 * changes to it are notified.
 */
public class CatalogItem {
    private final String id;
    private final String title;
    private final CatalogScope scope;
    private final boolean active;
    private final Timestamp date;
    private final String parentId;
    private final String sourceId;
    private final String targetId;
    private final boolean notifiable;

    /**
     * Every value is kept as given, nulls included.
     */
    public CatalogItem(String id, String title, CatalogScope scope, boolean active, Timestamp date,
            String parentId, String sourceId, String targetId, boolean notifiable) {
        this.id = id;
        this.title = title;
        this.scope = scope;
        this.active = active;
        this.date = date;
        this.parentId = parentId;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.notifiable = notifiable;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public CatalogScope getScope() {
        return scope;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * This returns the stored Timestamp itself. Timestamp is mutable, so a caller's change to it
     * shows in this item.
     */
    public Timestamp getDate() {
        return date;
    }

    public String getParentId() {
        return parentId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean isNotifiable() {
        return notifiable;
    }
}
