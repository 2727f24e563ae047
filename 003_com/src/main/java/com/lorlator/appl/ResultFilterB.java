/*
 * Specializes SearchResultFilter for BIndexField fields, Competency records and CompetencyItem
 * results, adding nothing.
 */
package com.lorlator.appl;

import com.lorlator.core.index.fields.CompetencyItem;
import com.lorlator.core.index.fields.BIndexField;
import com.lorlator.dao.binding.Competency;

public class ResultFilterB extends SearchResultFilter<BIndexField, Competency, CompetencyItem> {

}
