package com.lorlator.txserver;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessLevel;

/**
 * What the dispatch knows of a transaction: its code, its place in the menu and the access it
 * requires. Held by a TransactionContainer, or by the wrapper of an annotated controller.
 */
public interface TransactionMetaData {

	/** Whether the transaction needs a signed-in user. */
	boolean getRequiresAuthentication();

	/** The access level the transaction requires. */
	AccessLevel accessLevel();

	/** Whether the transaction's pages may be cached. */
	boolean isCacheable();

	/** The code of the transaction this one stands under, or null. */
	String getParentTxCode();

	/** The bundle key of the transaction's label. */
	String getLabelKey();

	/** The code the transaction is reached by. */
	String getTxCode();

	/** Whether the transaction is an annotated controller rather than a transaction class. */
	boolean isSpringController();

	/** The feature permission the transaction requires. */
	AccessRight feature();

	/** The address of the transaction in the new user interface, or null. */
	String getNewUiRouterUrl();
}
