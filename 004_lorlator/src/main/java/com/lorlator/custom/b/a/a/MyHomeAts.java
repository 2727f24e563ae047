/*
 * Runs a transaction that selects navigation item 48, reads the career qualifications of the
 * user's catalog item, prepares an OtherSection and sets a HomeView built from them as the
 * context's view. A static four-slot string array, shared through its accessors, is replaced with
 * a fresh one whenever DisplayRow.current() returns null.
 */
package com.lorlator.custom.b.a.a;

import com.lorlator.appl.user.User;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.section.OtherSection;
import com.lorlator.view.DisplayRow;

import java.util.List;

public final class MyHomeAts implements Transaction {
	private static String[] cache;

	static {
		if (getCache() != null) {
			setCache(new String[4]);
		}
	}

	@Override
	public void execute(TransactionContext context) {
		context.getContextManager().getNavigation().setSelectedItem(48);
		final String[] cacheCopy = getCache();
		// The assignment is cast to User unchecked, so any other type throws ClassCastException
		// here.
		final User user = (User) context.assignment().get();
		final List listCareerQualification = user.getCatalogItem().getCareerQualifications(context);
		OtherSection otherSection = new OtherSection();
		otherSection.prepare(context);
		context.setView(new HomeView(this, otherSection,
				listCareerQualification, context));
		if (DisplayRow.current() == null) {
			setCache(new String[4]);
		}
	}

	public static void setCache(String c[]) {
		cache = c;
	}

	public static String[] getCache() {
		return cache;
	}
}
