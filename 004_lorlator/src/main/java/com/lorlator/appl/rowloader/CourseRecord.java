package com.lorlator.appl.rowloader;

import com.lorlator.appl.catalog.CatalogDetail;
import com.lorlator.appl.enrollment.RegradeEntry;
import com.lorlator.appl.enrollment.ReviewScore;
import com.lorlator.appl.session.matching.SessionMatcher;

import java.util.Collection;

public class CourseRecord {

    private Collection<RegradeEntry> lessons;
    private ReviewScore progress;
    private Collection<SessionMatcher> reviews;
    private CatalogDetail catalogItem;
    private String title;

    public CourseRecord() {

        super();
    }

    /**
     * The catalog details loaded for this item, if any.
     */
    public CatalogDetail getCatalogItem() {

        return catalogItem;
    }

    public void setCatalogItem(CatalogDetail catalogItem) {

        this.catalogItem = catalogItem;
    }

    public Collection<RegradeEntry> getLessons() {

        return lessons;
    }

    public void setLessons(Collection<RegradeEntry> lessons) {

        this.lessons = lessons;
    }

    public ReviewScore getProgress() {

        return progress;
    }

    public void setProgress(ReviewScore progress) {

        this.progress = progress;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getProgressPercent() {

        return progress.getPercent();
    }

    public void setReviews(Collection<SessionMatcher> toSet) {
        reviews = toSet;
    }

    public Collection<SessionMatcher> getReviews() {

        return reviews;

    }
}
