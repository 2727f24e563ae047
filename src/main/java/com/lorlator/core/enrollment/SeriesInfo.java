package com.lorlator.core.enrollment;

import com.lorlator.util.TimeOffset;

/** The series a section request belongs to: its id and kind, and whether and by how much a lost access may be extended. */
public class SeriesInfo {
	public final String id;
	public final String kind;
	public final boolean extendable;
	/**
	 * Nothing here ties extension to extendable; both are kept as given.
	 */
	public final TimeOffset extension;

	public SeriesInfo(String id, String kind, boolean extendable, TimeOffset extension) {
		this.id = id;
		this.kind = kind;
		this.extendable = extendable;
		this.extension = extension;
	}
}
