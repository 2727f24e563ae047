/*
 * Carries one submission's visibility, creation time, label, owner and weight, set once in the
 * constructor alongside the inherited name and title, plus its items.
 */
package com.lorlator.reminder.mail;

import com.lorlator.appl.user.name.UserName;
import java.sql.Timestamp;
import java.util.Collection;

public final class Submission extends ViewContext {

    public final boolean visible;
    public final Timestamp createdAt;
    public final String label;
    public final UserName owner;
    public final float weight;
    /**
     * Unlike the other fields this one is not final, and getItems returns this same reference.
     */
    public Collection<Item3> items;

    public Submission(String name, String title, boolean visible, Timestamp createdAt, 
                String label, UserName owner, float weight, 
                Collection<Item3> items) {
        this.name = name;
        this.title = title;
        this.visible = visible;
        this.createdAt = createdAt;
        this.label = label;
        this.owner = owner;
        this.weight = weight;
        this.items = items;
    }

    public Collection<Item3> getItems() {
        return items;
    }
}
