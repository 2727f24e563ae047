/*
 * Loads a user's selection items from CompetencyDao and localizes them for that user before
 * handing them back. loadEntriesFor first resolves the requester string to a User through
 * User.load. loadEntries then queries by that user's id, passes the list to MessageRouter.localize
 * with false, and returns the same list object it queried.
 */
package com.lorlator.appl.jobs;

import com.lorlator.appl.language.MessageRouter;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.CompetencyDao;
import com.lorlator.selection.SelectionItem;

import java.sql.Connection;
import java.util.List;
import java.util.ResourceBundle;

public class EntryLoader {

	private final MessageRouter messages;
	private final Connection connection;
	private final ContextManager context;

	public EntryLoader(Connection connection, ContextManager context, ResourceBundle bundle) {
		this.messages = new MessageRouter(connection, context, bundle);
		this.connection = connection;
		this.context = context;
	}

	private List<SelectionItem> queryEntries(String requestName) {
		return CompetencyDao.findByUser(connection, requestName);
	}

	public List<SelectionItem> loadEntries(User dest) {
		List<SelectionItem> elements = queryEntries(dest.getId());
		messages.localize(dest, elements, false);
		return elements;
	}

	public List<SelectionItem> loadEntriesFor(String requester) {
		final User dest = User.load(context, connection, requester);
		return loadEntries(dest);
	}
}
