/*
 * Flattens a learning-object search result into an item holding display ID, title, picture and
 * bundle title.
 */
package com.lorlator.api.rest.coursesession.result;

import com.lorlator.core.index.module.LearningObjectSearchResult;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter @Setter @AllArgsConstructor(access = AccessLevel.PACKAGE)
public class CourseSessionSearchItem {
    private String displayId;
    private String title;
    private String picture;
    private String bundle;

    /**
     * The bundle field takes the title of the result's display bundle, so that bundle must be
     * present. The constructor is package-private, so other packages build items here or through
     * the builder.
     */
    public static CourseSessionSearchItem fromSearchResult(LearningObjectSearchResult result) {
        return CourseSessionSearchItem.builder()
                .setDisplayId(result.getDisplayId())
                .setTitle(result.getTitle())
                .setPicture(result.getPicture())
                .setBundle(result.getDisplayBundle().getTitle())

                .build();
    }

    public static CourseSessionSearchItemBuilder builder() {
        return new CourseSessionSearchItemBuilder();
    }
}
