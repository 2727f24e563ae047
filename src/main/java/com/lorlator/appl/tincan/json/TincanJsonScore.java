package com.lorlator.appl.tincan.json;

import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

/**
 * The score of a Tin Can statement's result: scaled, raw, and the range the raw score lies in.
 * A value the statement does not give is null.
 */
@FormatBinding(format = BindingFormat.JSON)
public class TincanJsonScore {
    /**
     * Boxed so that a value the statement does not give stays null; the score converter sets only
     * the values that are not null.
     */
    private Float scaled;
    private Float raw;
    private Float min;
    private Float max;

    public Float getScaled() {
        return scaled;
    }

    public void setScaled(Float scaled) {
        this.scaled = scaled;
    }

    public Float getRaw() {
        return raw;
    }

    public void setRaw(Float raw) {
        this.raw = raw;
    }

    public Float getMin() {
        return min;
    }

    public void setMin(Float min) {
        this.min = min;
    }

    public Float getMax() {
        return max;
    }

    public void setMax(Float max) {
        this.max = max;
    }
}
