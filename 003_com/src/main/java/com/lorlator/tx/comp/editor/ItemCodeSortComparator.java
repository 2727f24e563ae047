/*
 * Orders item records by their code string, using the Collator for the transaction context's
 * locale, so the order follows that language's rules rather than raw char values.
 */
package com.lorlator.tx.comp.editor;

import com.lorlator.reminder.mail.ItemRecord;
import com.lorlator.transaction.TransactionContext;

import java.text.Collator;
import java.util.Comparator;

final class ItemCodeSortComparator implements Comparator<ItemRecord> {

	final TransactionContext context;
	
	ItemCodeSortComparator(TransactionContext context) {
		this.context = context;
	}
	@Override
	public final int compare(ItemRecord j1, ItemRecord j2) {
		return Collator.getInstance(context.getLocale()).compare(j1.code, j2.code);
	}

}
