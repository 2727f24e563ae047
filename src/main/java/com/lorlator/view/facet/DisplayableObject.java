package com.lorlator.view.facet;

import com.lorlator.appl.user.name.NameFormat;

/**
 * A search hit that can be shown in a result list: its name, with the matched terms marked, and
 * its id.
 */
public interface DisplayableObject {

	/** The name of the hit in the given format. */
	String getName(NameFormat format);

	/** The name of the hit in the given format, with the matched terms marked. */
	String getHighlightedName(NameFormat format);

	/** The id of the hit, with the matched terms marked. */
	String getHighlightedId();

	/** The internal id of the object the hit stands for. */
	String getInternalObjectId();
}
