/*
 * Pairs a value with an optional code, a display label and an integer rank; code is fixed at
 * construction, while label, value and rank can be changed. VALUE_OF and LABEL_OF expose the value
 * and the label as Guava Functions.
 */
package com.lorlator.appl.attributes;

import com.google.common.base.Function;

public class LabelledValue {

    public static final Function<LabelledValue, String> VALUE_OF = new ValueFunction();
    public static final Function<LabelledValue, String> LABEL_OF = new LabelFunction();

    private final String code;
    private String label;
    private String value;
    private int rank;

    /**
     * Creates a bare value with null code and label and rank 0.
     */
    public LabelledValue(String value) {
        this(null, null, value, 0);
    }

    public LabelledValue(String code, String label, String value, int rank) {
        this.code = code;
        this.label = label;
        this.value = value;
        this.rank = rank;
    }

    public String getCode() {
        return code;
    }

    public int getRank() {
        return rank;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
