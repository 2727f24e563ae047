/*
 * Holds the per-item results that the loaders fill in: lessons from the batch load, catalog
 * details from the context filter, and reviews from the person-keyed fetch, along with plain
 * setters for title and progress.
 */
package com.lorlator.appl.rowloader;

import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.appl.allocation.CourseEntry;
import com.lorlator.appl.allocation.ScheduleContext;
import com.lorlator.appl.transcript.tag.TranscriptEntry;

import java.util.Collection;

public class CourseRecord {

    private Collection<CourseEntry> lessons;
    private ScheduleContext progress;
    private Collection<TranscriptEntry> reviews;
    private CatalogItem catalogItem;
    private String title;

    public CourseRecord() {

        super();
    }

    /**
     * The catalog details loaded for this item, if any.
     */
    public CatalogItem getCatalogItem() {

        return catalogItem;
    }

    public void setCatalogItem(CatalogItem catalogItem) {

        this.catalogItem = catalogItem;
    }

    public Collection<CourseEntry> getLessons() {

        return lessons;
    }

    public void setLessons(Collection<CourseEntry> lessons) {

        this.lessons = lessons;
    }

    public ScheduleContext getProgress() {

        return progress;
    }

    public void setProgress(ScheduleContext progress) {

        this.progress = progress;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getProgressPercent() {

        // Reads the remaining value from the schedule context, so progress must be set first or
        // this throws a NullPointerException.
        return progress.getRemaining();
    }

    /**
     * Keeps the reference it is given; fetch passes the Multimap view for the item's id, which is
     * empty rather than null when the person has no entries for that id.
     */
    public void setReviews(Collection<TranscriptEntry> toSet) {
        reviews = toSet;
    }

    public Collection<TranscriptEntry> getReviews() {

        return reviews;

    }
}
