package com.lorlator.tx.question;

import com.google.common.base.Function;
import com.lorlator.core.notify.RangeBounds;
import com.lorlator.format.TitleFormat;
import com.lorlator.util.TitleAndId;

/**
 * Shows an item that can't be used as its title and code, then its course's title and code, in the user's format.
 */
final class TitleTransform implements Function<RangeBounds, String> {

	private final SetPoolDefaults owner;
	private final TitleFormat format;

	TitleTransform(final SetPoolDefaults owner, final TitleFormat format) {
		this.owner = owner;
		this.format = format;
	}

	@Override
	public String apply(final RangeBounds item) {
		// The formatted start and end are joined with no separator between them.
		return format.format(new TitleAndId(item.getStartLabel(), item.getStartId()))
				+ format.format(new TitleAndId(item.getEndLabel(), item.getEndId()));
	}
}
