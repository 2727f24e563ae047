/*
 * Immutable value describing one rating option, built either with a label or with a description
 * and weight. Equality and hash code use only name, sequence and weight. Two keys whose codes,
 * labels or descriptions differ still count as equal, which matters when keys serve as map keys or
 * set members.
 */
package com.lorlator.appl.appraisal;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RatingKey {
    final private String code;
    final private String name;
    final private int sequence;
    final private String label;
    final private String description;
    final private double weight;

    /**
     * Label form: description stays null and weight is 0.
     */
    public RatingKey(String code, String label, String name, int sequence) {
        this.code = code;
        this.label = label;
        this.name = name;
        this.sequence = sequence;
        this.description = null;
        this.weight = 0;
    }

    /**
     * Weighted form: label stays null.
     */
    public RatingKey(String code, String description, String name, int sequence, double weight) {
        this.code = code;
        this.label = null;
        this.name = name;
        this.sequence = sequence;
        this.description = description;
        this.weight = weight;
    }

    public int getSequence() {
        return sequence;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getWeight() {
        return weight;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(11, 53).append(this.name).append(this.sequence).append(this.weight);
        return builder.toHashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // The classes must match exactly, so a subclass instance never equals a RatingKey; equals
        // is final, so subclasses cannot change this.
        if (obj.getClass() != this.getClass()) {
            return false;
        }

        RatingKey other = (RatingKey) obj;

        EqualsBuilder builder = new EqualsBuilder().append(this.name, other.name).append(this.sequence, other.sequence).append(this.weight, other.weight);

        return builder.isEquals();
    }
}
