package com.lorlator.view.catalogtree;

import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.util.TitleAndId;

/**
 * The label of an entry of a selection list: its name with its id after it.
 */
public final class LabelFormatter {

	private LabelFormatter() {
	}

	public static String format(String id, String label) {
		// The label goes first into TitleAndId and the id second, the reverse of this method's
		// parameters.
		return TitleAndIdFormat.TITLE_AND_ID_FORMAT.format(new TitleAndId(label, id));
	}
}
