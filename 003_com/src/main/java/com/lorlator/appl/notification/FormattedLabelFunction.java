/*
 * Maps an Enrollment to display text by wrapping its key and label in a ChoiceItem and formatting
 * that with the stored Formatter.
 */
package com.lorlator.appl.notification;

import com.lorlator.format.Formatter;
import com.lorlator.appl.Enrollment;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Mapper;

final class FormattedLabelFunction
    implements Mapper<Enrollment, String>
{

    FormattedLabelFunction(Formatter formatter)
    {
        super();
        this.formatter = formatter;
    }

    public final String apply(Enrollment enrollment)
    {
        // The false flag goes straight to Formatter.format, so its effect is decided by the
        // formatter passed in.
        return formatter.format(new ChoiceItem(enrollment.getKey(), enrollment.getLabel()), false);
    }

    final Formatter formatter;
}
