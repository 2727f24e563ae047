package com.lorlator.tx.util;

import com.lorlator.appl.workflow.ApprovalWorkflow;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A request of the logical domain selector: the view it asks for ("view", the list by default) and
 * the domains already chosen ("id", repeated).
 */
final class DomainRequest {

	private final TransactionContext context;

	DomainRequest(final TransactionContext context) {
		this.context = context;
	}

	String getViewType() {
		final String view = context.getRequest().getParameter("view");
		// A missing or empty view falls back to LIST. Any other value is returned as sent, even
		// one that no PageViewType names.
		return view == null || view.isEmpty() ? PageViewType.LIST.name() : view;
	}

	Collection<String> getSelectedIds() {
		final String[] ids = context.getRequest().getParameterValues("id");
		// With no "id" parameter the list is empty. Either way the list cannot grow or shrink.
		return ids == null ? Collections.<String>emptyList() : Arrays.asList(ids);
	}

	/** The logical domains, by name. */
	List<ApprovalWorkflow> getDomains() throws SQLException {
		final List<ApprovalWorkflow> domains = new ArrayList<>();
		final Connection connection = context.getConnection();
		// domain_id breaks ties between equal names, so the order is the same on every request.
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT domain_id, name FROM logical_domain ORDER BY name, domain_id");
				ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				domains.add(new ApprovalWorkflow(rs.getString(1), rs.getString(2)));
			}
		}
		return domains;
	}
}
