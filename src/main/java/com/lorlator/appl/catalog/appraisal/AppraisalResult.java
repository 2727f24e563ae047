package com.lorlator.appl.catalog.appraisal;

import com.lorlator.util.LabelValue;

/**
 * The result predicted for an appraisal item, shown to users as a label.
 */
public interface AppraisalResult extends LabelValue
{
}
