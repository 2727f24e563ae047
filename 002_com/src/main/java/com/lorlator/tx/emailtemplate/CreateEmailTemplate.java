/*
 * Builds the email template editing page for the transaction's assignment and sets it as the
 * transaction's view. perform creates a Permission and attaches the assignment id, a model built
 * from that permission, and the request context. It then counts recipients and prepares
 * TemplateEditorSupport. The recipient count against the configured limit, together with the
 * framed flag, decides between a page that lists loaded entries and one built after loading user
 * entries with decodedText. The optional date filter goes on whichever page results, and
 * decodedText is set once by the static initializer.
 */
package com.lorlator.tx.emailtemplate;

import com.lorlator.appl.keyfunctions.EmailSender;
import com.lorlator.appl.keyfunctions.Permission;
import com.lorlator.appl.keyfunctions.TemplateModel;
import com.lorlator.appl.keyfunctions.UserEntry;
import com.lorlator.appl.keyfunctions.support.TemplateEditorSupport;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.core.ContextManager;
import com.lorlator.editor.RoleType;
import com.lorlator.report.store.ReportSaver;
import com.lorlator.transaction.DataAccessTransaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.DateFilter;
import com.lorlator.view.ContentPage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.emailtemplate.EmailTemplatePage;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * 
 * CreateEmailTemplate prepares the email template editing view and sets it on the transaction context.
 *
 */
public final class CreateEmailTemplate implements DataAccessTransaction {

	@Override
	public final void perform(TransactionContext transactionContext) throws SQLException, PermissionDeniedException {
		// These flags and the default role code stay fixed and are passed to both page
		// constructors.
		boolean forDisplay = false;
		boolean readOnly = false;
		boolean embedded = false;
		Connection connection = transactionContext.getConnection();
		
		int role = RoleType.DEFAULT.getCode();

		Permission permission = EmailTemplateHelper.createPermission(transactionContext);
		// assignmentOrNull is dereferenced directly, so an assignment must be present on the
		// context.
		permission.setAssignmentId(transactionContext.assignmentOrNull().getId());

		boolean framed = EmailTemplateFrames.isFramed();
		
		TemplateModel model = EmailTemplateHelper.createModel(transactionContext, permission);
		permission.setModel(model);
		
		EmailTemplateHelper.applyContext(permission, transactionContext);
		
		ContextManager contextManager = transactionContext.getContextManager();
		
		ReportSaver holder = EmailTemplateHelper.createReportSaver(permission, transactionContext.getUserSession());

		// This count is compared with the recipient limit below to pick which form of the page is
		// built.
		long key = EmailSender
				.countRecipients(connection, permission, contextManager.getRecipientScope(), contextManager.getRecipientOptions());

		/*
		 * Prepares the editor support before the page is built.
		 */
		try {
			TemplateEditorSupport.initialize(contextManager);
			TemplateEditorSupport.loadSettings(transactionContext.getConnection(), contextManager.getServices(), contextManager.getConfiguration().getEditorSettings()
					.getEditorType());

			// Extended editor settings load only after the base settings, and only when the
			// configuration enables them.
			if (contextManager.getConfiguration().getEditorSettings().isExtendedEditorEnabled()) {
				TemplateEditorSupport.loadExtendedSettings(connection, transactionContext.getContextManager().getServices());
			}
		} catch (SQLException exception) {
			throw wrapException(exception);
		}

		boolean dates = contextManager.getFeatures().dateFiltering.isEnabled();

		DateFilter filter = null;

		/**
		 * If filtering is applicable, then generate a filter.
		 */
		try {
			// With date filtering off, the filter stays null and setDateFilter receives null.
			filter = dates ? new DateFilter() : null;
		} catch (RuntimeException exception) {
			throw exception;
		}

		ContentPage injector;

		/*
		 * Within the limit the page lists the entries; otherwise the entries are loaded
		 * and the page is built with the decoded text.
		 */
		build: {
			// At or under the limit the listing page is built. When not framed, the labelled break
			// keeps that page; when framed, control falls through so the page below replaces it.
			// Over the limit, control goes straight to the entry loop.
			if (key <= contextManager.getConfiguration().getRecipientLimit()) {
				holder.load(connection, transactionContext.getUserSession().getUserId());
				List list = DisplayEmailTemplate.loadEntries(transactionContext,
						permission);
				injector = new EmailTemplatePage(permission,
						holder.getSavedReports(connection), forDisplay, true, null,
						EmailTemplateHelper.getViewOptions(transactionContext), null, list,
						readOnly, embedded, role,
						TemplateEditorSupport.filterPermitted(transactionContext.getPermittedObjectPool()));

				if (!framed) {
					break build;
				}
				ViewContext.register(new String[4]);
			}

			for (UserEntry userEntry : permission.getEntries()) {
				userEntry.load(connection);

				// In a framed view the loop stops after loading the first entry.
				if (framed) {
					break;
				}
			}

			// This form sets forDisplay to true, passes decodedText, and passes no entry list.
			injector = new EmailTemplatePage(permission, holder.getSavedReports(connection),
					true, true, decodedText,
					EmailTemplateHelper.getViewOptions(transactionContext), null, null,
					readOnly, embedded, role,
					TemplateEditorSupport.filterPermitted(transactionContext.getPermittedObjectPool()));
		}
		injector.setDateFilter(filter);
		transactionContext.setView(injector);
	}
	
	private static SQLException wrapException(SQLException x) {
		// The exception is returned unchanged, so callers rethrow the original SQLException.
		return x;
	}

	private static final String decodedText;

	// Unmasks the encoded text with a fixed key and a seven-entry table.
	static {
		char[] lock = "".toCharArray();
		int lockSize = 17;
		for (int i = 0; i < lock.length; ++i) {
			int bm;
			switch (i % 7) {
			case 0:
				bm = 43;
				break;
			case 1:
				bm = 144;
				break;
			case 2:
				bm = 38;
				break;
			case 3:
				bm = 187;
				break;
			case 4:
				bm = 169;
				break;
			case 5:
				bm = 79;
				break;
			default:
				bm = 41;
				break;
			}
			// Each character is XORed with lockSize XOR the table entry for i % 7, so the mask
			// pattern repeats every seven characters. Applying XOR with the same mask again
			// restores the input.
			lock[i] = (char) (lock[i] ^ (lockSize ^ bm));
		}
		decodedText = new String(lock).intern();
	}

}
