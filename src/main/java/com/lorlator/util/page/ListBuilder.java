package com.lorlator.util.page;

import com.google.common.html.HtmlEscapers;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.PageWriter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.apache.ecs.html.A;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.UL;

/**
 * A page listing the links of a menu section (table menu_links), each to its transaction, with
 * its description unless the list is simple.
 */
public final class ListBuilder {

	private final ResourceBundle bundle;
	private final int section;
	private final String baseUrl;
	private final boolean simple;

	private ListBuilder(ResourceBundle bundle, String userId, int section, String baseUrl, boolean simple) {
		this.bundle = bundle;
		this.section = section;
		this.baseUrl = baseUrl;
		this.simple = simple;
	}

	public static ListBuilder build(ResourceBundle bundle, String userId, int section, String baseUrl, boolean simple) {
		return new ListBuilder(bundle, userId, section, baseUrl, simple);
	}

	/** Writes the page: its header, the list, and the footer text where one is given. */
	public static void show(TransactionContext context, ListBuilder list, String footer) {
		final StringBuilder page = context.getPageBuffer();
		PageWriter.writeHeader(page, context.getContextManager(), context);
		page.append(list.toList(context));
		if (footer != null) {
			page.append(footer);
		}
	}

	private UL toList(TransactionContext context) {
		final UL ul = new UL();
		try (PreparedStatement ps = context.getConnection().prepareStatement(
				"SELECT label_key, description_key, tx_name FROM menu_links WHERE section = ? ORDER BY position")) {
			ps.setInt(1, section);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					final LI item = new LI().addElement(new A(baseUrl + "?tx=" + rs.getString(3),
							HtmlEscapers.htmlEscaper().escape(bundle.getString(rs.getString(1)))));
					if (!simple && rs.getString(2) != null) {
						item.addElement(" " + HtmlEscapers.htmlEscaper().escape(bundle.getString(rs.getString(2))));
					}
					ul.addElement(item);
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return ul;
	}
}
