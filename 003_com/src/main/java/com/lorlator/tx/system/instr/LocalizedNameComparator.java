/*
 * Sorts key-column rows by the text of each pair's first part, using a Collator for the column
 * context's locale so the order follows that language's collation rather than raw character codes.
 */
package com.lorlator.tx.system.instr;

import com.lorlator.util.Pair;

import java.text.Collator;
import java.util.Comparator;

class LocalizedNameComparator implements Comparator {

	final KeyColumn table;

	LocalizedNameComparator(KeyColumn table) {
		this.table = table;

	}

	public final int compare(Pair left, Pair right) {
		return Collator.getInstance(this.table.context.getLocale()).compare(left.first.toString(),
				right.first.toString());
	}

	@Override
	public int compare(Object left, Object right) {
		return compare((Pair) left, (Pair) right);
	}
}
