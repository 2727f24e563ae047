/*
 * Orders frame nodes alphabetically by their JPFramesTree title, using the Collator for the
 * transaction context's locale.
 */
package com.lorlator.tx.comp.editor;

import com.lorlator.reminder.mail.FrameNode;
import com.lorlator.transaction.TransactionContext;

import java.text.Collator;
import java.util.Comparator;

final class FrameTitleComparator implements Comparator<FrameNode> {
	final TransactionContext context;
	
	FrameTitleComparator(TransactionContext context) {
		this.context = context;
	}
	@Override
	public final int compare(FrameNode k1, FrameNode k2) {
		// The locale is read from the context on each call, so both the titles and the collation
		// rules follow that locale.
		return Collator.getInstance(context.getLocale()).compare(JPFramesTree.getTitle(k1, context.getLocale()), JPFramesTree.getTitle(k2, context.getLocale()));
	}
}
