/*
 * Each setter stores one of four values and returns the same builder so calls can chain, and build
 * passes the values to the item's constructor.
 */
package com.lorlator.api.rest.coursesession.result;

/**
 * Collects the values of a {@link CourseSessionSearchItem} one by one and builds it.
 */
public class CourseSessionSearchItemBuilder {
    private String displayId;
    private String title;
    private String picture;
    private String bundle;

    /**
     * Package-private, so only code in this package can start a builder.
     */
    CourseSessionSearchItemBuilder() {
    }

    public CourseSessionSearchItemBuilder setDisplayId(String displayId) {
        this.displayId = displayId;
        return this;
    }

    public CourseSessionSearchItemBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CourseSessionSearchItemBuilder setPicture(String picture) {
        this.picture = picture;
        return this;
    }

    public CourseSessionSearchItemBuilder setBundle(String bundle) {
        this.bundle = bundle;
        return this;
    }

    /**
     * Values never set stay null in the item, and each call makes a new item from the values held
     * at that moment.
     */
    public CourseSessionSearchItem build() {
        return new CourseSessionSearchItem(displayId, title, picture, bundle);
    }
}
