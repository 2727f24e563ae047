package com.lorlator.reminder.mail;

import com.lorlator.dao.binding.JobProfile2;

import java.util.Collection;

/**
 * A job profile as stored: its name, its id (the number it is indexed under), its description (its
 * code), its active flag, its category and its language bundles.
 */
public interface ReminderMail {

    String getName();

    /**
     * An int index, kept apart from getDescription, which holds the code.
     */
    int getId();

    String getDescription();

    boolean isActive();

    String getCategory();

    Collection<JobProfile2> getLanguageBundles();
}
