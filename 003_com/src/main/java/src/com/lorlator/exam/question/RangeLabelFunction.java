/*
 * Builds a display label for a range by formatting its start and end, each as a choice item of
 * label and id, through one shared formatter.
 */
package com.lorlator.exam.question;

import com.google.common.base.Function;
import com.lorlator.format.Formatter;
import com.lorlator.core.notify.RangeBounds;
import com.lorlator.util.ChoiceItem;

class RangeLabelFunction implements Function<RangeBounds,String> {
    final Formatter formatter;
    final SetPoolDefaults defaults;
    // placed between the start and end labels
    private static final String SEPARATOR = "".intern();

    RangeLabelFunction(SetPoolDefaults defaults, Formatter formatter) {
        this.defaults = defaults;
        this.formatter = formatter;
    }

    @Override
    public String apply(RangeBounds source) {
        // The formatter runs twice per range, start first, and the two results are joined with
        // SEPARATOR in between.
        return formatter.format(new ChoiceItem(source.getStartLabel(), source.getStartId())) + SEPARATOR + formatter.format(new ChoiceItem(source.getEndLabel(), source.getEndId()));
    }

}
