package com.lorlator.breadcrumb;

import com.lorlator.transaction.TransactionContext;

/**
 * A transaction that sets up its own breadcrumbs: how they are shown, and the transaction whose
 * page comes before its own in the trail.
 */
public interface BreadcrumbCustomizer {

	/**
	 * Gets the builder to set up and answers how the transaction's breadcrumbs are shown.
	 */
	BreadcrumbCustomization getBreadcrumbCustomization(TransactionContext context, BreadcrumbBuilder builder);

	/** The code of the transaction before this one in the trail, null for none. */
	String getParentTxCode(TransactionContext context);
}
