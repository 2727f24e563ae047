package com.lorlator.appl.report.wizard;

import java.util.Comparator;

/**
 * Orders the sort columns of a report as the report shows its columns; columns it does not show
 * come after, by label.
 */
class ReportWizardDAO$3 implements Comparator<ReportColumn> {

	private final ReportWizardDAO dao;

	ReportWizardDAO$3(ReportWizardDAO dao) {
		this.dao = dao;
	}

	@Override
	public int compare(ReportColumn a, ReportColumn b) {
		int ia = dao.getSelectedColumns().indexOf(a);
		int ib = dao.getSelectedColumns().indexOf(b);
		// Columns not shown rank last. Ties, including two columns not shown, fall back to label
		// order, with a null label compared as the text "null".
		if (ia < 0) {
			ia = Integer.MAX_VALUE;
		}
		if (ib < 0) {
			ib = Integer.MAX_VALUE;
		}
		if (ia != ib) {
			return ia < ib ? -1 : 1;
		}
		return String.valueOf(a.getLabel()).compareTo(String.valueOf(b.getLabel()));
	}
}
