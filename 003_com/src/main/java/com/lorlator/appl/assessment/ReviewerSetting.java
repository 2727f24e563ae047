/*
 * Holds how many reviewers a role needs and when they are due: count, weight, days, an optional
 * fixed due date and a deadline type, plus a display name. New settings start with 30 days, count
 * 1, weight 1.0 and DAYS_FROM_ASSIGNMENT. equals and hashCode cover every field except name, so
 * two settings that differ only in name compare equal.
 */
package com.lorlator.appl.assessment;

import java.sql.Timestamp;

public class ReviewerSetting {
    private String name;
    private Timestamp dueDate;
    private int days;
    private float weight;
    private RecipientRole role;
    private ReminderTiming deadlineType;
    private int count;
    public static final int DEFAULT_DAYS = 30;
    public static final float DEFAULT_WEIGHT = 1.0F;
    public static final int DEFAULT_COUNT = 1;

    public ReviewerSetting(RecipientRole role) {
        super();
        this.role = role;
        // These literals equal DEFAULT_DAYS, DEFAULT_COUNT and DEFAULT_WEIGHT, so changing a
        // constant alone does not change what new settings get.
        this.days = 30;
        this.count = 1;
        this.weight = 1.0F;
        this.deadlineType = ReminderTiming.DAYS_FROM_ASSIGNMENT;
    }

    public ReminderTiming getDeadlineType() {
        return this.deadlineType;
    }

    public void setDeadlineType(ReminderTiming deadlineType) {
        this.deadlineType = deadlineType;
    }

    public RecipientRole getRole() {
        return this.role;
    }

    public void setRole(RecipientRole type) {
        this.role = type;
    }

    public Timestamp getDueDate() {
        return this.dueDate;
    }

    public void setDueDate(Timestamp ts) {
        this.dueDate = ts;
    }

    public int getDays() {
        return this.days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public float getWeight() {
        return this.weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = 31 * result + this.days;
        result = 31 * result + (this.deadlineType == null ? 0 : this.deadlineType.hashCode());
        result = 31 * result + (this.dueDate == null ? 0 : this.dueDate.hashCode());
        result = 31 * result + this.count;
        result = 31 * result + (this.role == null ? 0 : this.role.hashCode());
        result = 31 * result + Float.floatToIntBits(this.weight);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ReviewerSetting))
            return false;
        ReviewerSetting other = (ReviewerSetting) obj;

        if (this.days != other.days)
            return false;
        if (this.deadlineType != other.deadlineType)
            return false;
        // A null due date equals only another null due date.
        if (this.dueDate == null) {
            if (other.dueDate != null)
                return false;
        } else if (!this.dueDate.equals(other.dueDate)) {
            return false;
        }
        if (this.count != other.count)
            return false;
        if (this.role != other.role)
            return false;
        // floatToIntBits makes NaN equal NaN and tells 0.0 from -0.0, unlike ==, which keeps
        // equals consistent with the hash.
        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight))
            return false;
        return true;
    }
}
