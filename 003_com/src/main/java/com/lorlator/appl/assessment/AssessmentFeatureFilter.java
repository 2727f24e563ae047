/*
 * Maps a column to true when its capabilities include ASSESSMENT and to false otherwise; apply
 * reads only the column and never the stored owner.
 */
package com.lorlator.appl.assessment;

import com.lorlator.dao.competency.Column;
import com.lorlator.util.Mapper;
import com.lorlator.view.assignment2.ViewCapabilities;

class AssessmentFeatureFilter implements Mapper<Column, Boolean> {
	final BookingPosition owner;

    AssessmentFeatureFilter(BookingPosition owner) {
        this.owner = owner;
    }

    @Override
	public Boolean apply(Column input) {
		return input.capabilities.has(ViewCapabilities.ASSESSMENT);
	}
}
