package com.lorlator.appl.report.wizard;

/**
 * A column the report wizard offers: its label, the group it is listed under, its data type, and
 * whether it is hidden from the user.
 */
public class ReportColumn {
	private final String label;
	private final String group;
	private final String type;
	private final boolean hidden;

	public ReportColumn(final String label, final String group, final String type, final boolean hidden) {
		this.label = label;
		this.group = group;
		this.type = type;
		this.hidden = hidden;
	}

	public String getLabel() {
		return label;
	}

	public String getGroup() {
		return group;
	}

	public String getType() {
		return type;
	}

	public boolean isHidden() {
		return hidden;
	}
}
