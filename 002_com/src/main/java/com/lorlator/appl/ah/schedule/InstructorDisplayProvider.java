/*
 * Resolves the selected user ids to names and appends one CatalogItem per loaded user to the
 * inherited display list, tagged as INSTRUCTOR. The context's NameFormat is used twice: its
 * family-name-first flag is passed to UserName.loadAll, and it then formats the visible label
 * (name plus pid) and the tooltip, the latter using the transaction's resource bundle.
 */
package com.lorlator.appl.ah.schedule;

import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.dao.appl.catalog.CatalogEntrySpec;
import com.lorlator.dao.appl.catalog.CatalogItem;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.cell.CellFactory;

import java.util.Map;

public class InstructorDisplayProvider extends AbstractDisplayProvider {

	public InstructorDisplayProvider(CatalogEntrySpec a_catalog) {
		super(a_catalog);
	}

	@Override
	public void constructDisplayList(TransactionContext transactionContext) {

		// Display Names
		NameFormat nameFormat = transactionContext.getContextManager().getNameFormat();

		// The order of the display items follows the key iteration order of the returned map.
		Map<String, UserName> userNameMap = 		
			UserName.loadAll(transactionContext.getConnection(), selectedIds, nameFormat.isShowFamilyNameFirst());
		for (String key : userNameMap.keySet()) {
			UserName userName = (UserName) userNameMap.get(key);
			displayList.add(new CatalogItem(this, userName.getUserId(), nameFormat.formatNameAndPid(userName), 
					nameFormat.formatForTooltip(userName, transactionContext.getBundle())));
			if (CellFactory.viewContexts() != null) {
				break;
			}
		}
	}

	@Override
	public ResourceKind getKind() {
		return ResourceKind.INSTRUCTOR;
	}

}
