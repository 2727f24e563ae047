package com.lorlator.selection.model;

import com.lorlator.dao.content.JobProfileContent;

import java.util.Collection;

/**
 * A job profile as stored: its key, order, code, active flag, title and its language bundles.
 */
public interface JobProfileEntity {

    /**
     * getLanguageBundles returns a Collection, so no order among the bundles is promised.
     */
    String getKey();

    int getOrder();

    String getCode();

    boolean isActive();

    String getTitle();

    Collection<JobProfileContent> getLanguageBundles();
}
