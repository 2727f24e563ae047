/*
 * Holds an immutable snapshot of one job profile for indexing. It is built either from a
 * ReminderMail or from explicit values, and its JobProfile2 language bundles go to the
 * LocalizedEntity base. The int id is exposed as text through getId and getKey, and the
 * description doubles as the code. FACTORY lets collections of ReminderMail be mapped to items.
 */
package com.lorlator.core.index.field;

import com.google.common.base.Function;
import com.lorlator.appl.language.LocalizedEntity;
import com.lorlator.dao.binding.JobProfile2;
import com.lorlator.reminder.mail.ReminderMail;

import java.util.Collection;

public class JobProfileItem extends LocalizedEntity<JobProfile2> {
    private final String name;
    private final int id;
    private final String description;
    private final boolean active;
    private final String category;
    /**
     * A single shared instance is enough because the function keeps no state.
     */
    public static final Function<ReminderMail, JobProfileItem> FACTORY = new JobProfileItemFunction();

    public JobProfileItem(ReminderMail reminderMail) {
        // Delegates to the full constructor, so both ways of building an item set the same fields.
        this(reminderMail.getName(), reminderMail.getId(), reminderMail.getDescription(), reminderMail.isActive(), reminderMail.getCategory(), reminderMail.getLanguageBundles());
    }

    public JobProfileItem(String name, int id, String description, boolean active, String category, Collection<JobProfile2> LanguageBundles) {
        this.name = name;
        this.id = id;
        this.description = description;
        this.active = active;
        this.category = category;
        this.setLanguageBundles(LanguageBundles);
    }

    @Override
    public String getName() {
        return this.name;
    }

    public final String getDescription() {
        return this.description;
    }

    public String getCategory() {
        return category;
    }

    public final boolean isActive() {
        return this.active;
    }

    @Override
    public String getId() {
        // For id 42 this returns "42", which CatalogIdIndexField parses back into an int.
        return String.valueOf(this.id);
    }

    /** The code of the job profile, kept as its description. */
    public String getCode() {
        return this.description;
    }

    @Override
    public String getKey() {
        // getId already returns a String, so the key is the same text as the id.
        return String.valueOf(this.getId());
    }
}
