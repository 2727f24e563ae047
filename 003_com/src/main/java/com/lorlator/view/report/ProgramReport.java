/*
 * Writes a program-level report of ModuleProgress rows. The title names the program found by
 * programCode in the scope's program map. The column set depends on the scope's enrollment mode
 * and item scope, and the name, last-updated and compliance columns are always present.
 */
package com.lorlator.view.report;

import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.analyticssync.EnrollmentMode;
import com.lorlator.appl.analyticssync.ItemScope;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment3.ProgramColumns;
import com.lorlator.appl.enrollment3.ProgressStats;
import com.lorlator.appl.enrollment3.ValueRenderer;
import com.lorlator.dao.enrollment2.ModuleProgress;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ProgramReport extends ReportBase<ModuleProgress>{

	private String programCode;
	private boolean hideSummary;
	private final Map<String, Collection<com.lorlator.dao.enrollment2.Enrollment>> groups;
	
	/**
	 * The title label's bundle key is derived once, at class load, through decode.
	 */
	private static final String titleKey = decode("".toCharArray());

	// Reverses the XOR masking applied to the stored resource key
	private static String decode(char[] chars) {
		int i = 0;
		do {
			int mask;
			// The masks repeat every seven characters, selected by position modulo 7. Each
			// character is XORed with 125 and the chosen mask.
			switch (i % 7) {
				case 0:
					mask = 56;
					break;
				case 1:
					mask = 196;
					break;
				case 2:
					mask = 145;
					break;
				case 3:
					mask = 183;
					break;
				case 4:
					mask = 149;
					break;
				case 5:
					mask = 69;
					break;
				default:
					mask = 223;
					break;
			}
			chars[i] ^= 125 ^ mask;
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public ProgramReport(List<ModuleProgress> s, String programCode, MatchContext scope, ViewContext viewContext, ProgressStats stats, Map<String, Enrollment> courseInfo, boolean hideSummary, Map<String, Collection<com.lorlator.dao.enrollment2.Enrollment>> groups, OutputStream out) {
		super(out, viewContext, s, scope, stats, courseInfo);
		this.programCode = programCode;
		this.hideSummary = hideSummary;
		this.groups = groups;
	}

	@Override
	protected void writeTitle() {
		// hideSummary removes only the title row; the columns and body are still produced.
		if (!hideSummary) {
			// programCode must be a key in scope.getPrograms(); the program found there is
			// formatted with the scope's item formatter and the context's name formatter.
			writer.addRow(CellFactory.create(viewContext.getBundle().getString(titleKey)), CellFactory.create(scope.getItemFormatter().format(scope.getPrograms().get(programCode), viewContext.getContextManager().getNameFormatter())));
		}
	}

	@Override
	protected List<ValueRenderer<ModuleProgress>> createColumns() {
		List<ValueRenderer<ModuleProgress>> out = Lists.newArrayList();
		out.add(ProgramColumns.NAME);

		// The per-module column appears only when the enrollment mode is anything other than ALL.
		if (scope.getEnrollmentMode() != EnrollmentMode.ALL) {
			out.add(new ModuleColumn(this));
		}
		out.add(ProgramColumns.LAST_UPDATED_ON);
		// Total module completion is shown only when the item scope is PROGRAMS.
		if (scope.getItemScope() == ItemScope.PROGRAMS) {
			out.add(ProgramColumns.TOTAL_MODULE_COMPLETION);
		}
		out.add(ProgramColumns.COMPLIANCE.forScope(this.scope));
		out.add(ProgramColumns.COMPLIANCE_STATUS);
		return out;
	}

}
