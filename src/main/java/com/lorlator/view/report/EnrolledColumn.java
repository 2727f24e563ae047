package com.lorlator.view.report;

import com.lorlator.appl.enrollment3.ValueRenderer;
import com.lorlator.dao.enrollment2.Enrollment;
import com.lorlator.labels.YesNoLabel;
import com.lorlator.view.ViewContext;

/**
 * The enrolled column of an enrollment report: yes while the enrollment is not dropped.
 */
public class EnrolledColumn implements ValueRenderer<Enrollment> {

	public EnrolledColumn(ReportBase<Enrollment> report) {
	}

	@Override
	public String render(ViewContext context, Enrollment e) {
		// Yes for any enrollment that is not dropped, whatever its credit or status.
		return new YesNoLabel(!e.isDropped()).localize(context.getLocale());
	}

	@Override
	public String render(ViewContext context) {
		return context.getBundle().getString("enrolled");
	}
}
