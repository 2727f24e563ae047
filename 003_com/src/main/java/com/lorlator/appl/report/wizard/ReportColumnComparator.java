package com.lorlator.appl.report.wizard;

import java.util.Comparator;

import org.apache.commons.lang3.builder.CompareToBuilder;

/**
 * Orders report columns by group, then by label.
 */
public class ReportColumnComparator implements Comparator<ReportColumn> {
	@Override
	public int compare(final ReportColumn lhs, final ReportColumn rhs) {
		// Groups compare before labels, so a label never moves a column out of its group; how null
		// groups or labels order is left to CompareToBuilder.
		return new CompareToBuilder()
				// First sort by column group
				.append(lhs.getGroup(), rhs.getGroup())

				// Then by label within the group
				.append(lhs.getLabel(), rhs.getLabel())

				.toComparison();
	}
}
