/*
 * Writes one user's enrollment report. The title row pairs a localized label with the user's
 * formatted name. The body, rendered through the columns chosen here, is written only when no
 * keyword is set. The constructor builds the inherited summary from the rows, hierarchy level and
 * context settings, so the summary exists before any writing starts.
 */
package com.lorlator.view.report;

import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.enrollment3.EnrollmentColumns;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment3.NodeKind;
import com.lorlator.appl.enrollment3.ProgressStats;
import com.lorlator.appl.enrollment3.ValueRenderer;
import com.lorlator.appl.user.User;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class EnrollmentReport extends ReportBase<com.lorlator.dao.enrollment2.Enrollment> {

	private final SummaryBuilder builder;
	private User user;
	private String keyword;
	private String heading;
	private NodeKind hierarchyLevel;

	/**
	 * The bundle key for the title label is worked out once, when the class loads, and is read in
	 * writeTitle.
	 */
	private static final String titleKey = decode("".toCharArray());

	// Reverses the XOR masking applied to the stored resource key
	private static String decode(char[] chars) {
		int i = 0;
		do {
			int mask;
			// The mask cycles with the position modulo 7, so position 8 reuses position 1's mask
			// of 147. Each character is XORed with 189 and that mask, and XORing a character twice
			// with the same values gives it back.
			switch (i % 7) {
				case 0:
					mask = 201;
					break;
				case 1:
					mask = 147;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 158;
					break;
				case 4:
					mask = 67;
					break;
				case 5:
					mask = 229;
					break;
				default:
					mask = 241;
					break;
			}
			chars[i] ^= 189 ^ mask;
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public EnrollmentReport(List<com.lorlator.dao.enrollment2.Enrollment> s, MatchContext scope, ViewContext viewContext, String keyword, String heading,
			NodeKind hierarchyLevel, ProgressStats stats, Map<String, Enrollment> courseInfo, User user, OutputStream out) {
		super(out, viewContext, s, scope, stats, courseInfo);
		this.keyword = keyword;
		this.heading = heading;
		this.user = user;
		this.hierarchyLevel = hierarchyLevel;
		// The summary is built eagerly here from the same row list, so viewContext and its context
		// manager must be non-null when the report is created.
		this.builder = new SummaryBuilder(s, hierarchyLevel, viewContext.getContextManager().getSettings());
		this.summary = this.builder.build();
	}

	@Override
	protected void writeTitle() {
		// user.getName() is called directly, so the report needs a non-null user by the time the
		// title is written.
		writer.addRow(CellFactory.create(viewContext.getBundle().getString(titleKey)),
				CellFactory.create(viewContext.getContextManager().getNameFormatter().formatName(user.getName())));
	}

	@Override
	protected void writeBody() {
		// The body is only written when no keyword filter is set
		if (Validate.isBlank(keyword)) {
			super.writeBody();
		}
	}

	@Override
	public List<ValueRenderer<com.lorlator.dao.enrollment2.Enrollment>> createColumns() {
		List<ValueRenderer<com.lorlator.dao.enrollment2.Enrollment>> out = Lists.newArrayList();
		out.add(EnrollmentColumns.TITLE);
		// The progress column is added only when the scope reports progress, so the column count
		// varies between reports.
		if (scope.showsProgress()) {
			out.add(new ProgressColumn(this));
		}
		out.add(new EnrolledColumn(this));
		out.add(new CompletionColumn(this));
		out.add(EnrollmentColumns.ENROLLED_ON);
		out.add(EnrollmentColumns.COMPLETED_ON);
		out.add(EnrollmentColumns.DEADLINE);
		out.add(EnrollmentColumns.LAST_UPDATED_ON);
		// At the LEAF hierarchy level the compliance status column is left out.
		if (hierarchyLevel != NodeKind.LEAF) {
			out.add(EnrollmentColumns.COMPLIANCE_STATUS);
		}
		return out;
	}

}
