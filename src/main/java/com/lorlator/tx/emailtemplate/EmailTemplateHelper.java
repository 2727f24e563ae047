package com.lorlator.tx.emailtemplate;

import com.lorlator.appl.keyfunctions.Permission;
import com.lorlator.appl.keyfunctions.TemplateModel;
import com.lorlator.appl.keyfunctions.UserEntry;
import com.lorlator.appl.user.User;
import com.lorlator.core.UserSession;
import com.lorlator.report.store.ReportSaver;
import com.lorlator.transaction.TransactionContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the email template a request edits: the template (parameter "templateId", table email_templates), the
 * users it names as recipients (parameter "recipients", ids separated by commas) and the view asked for
 * (parameter "mode").
 */
final class EmailTemplateHelper {

	private EmailTemplateHelper() {
	}

	/** The template of the request with the recipients it names. */
	static Permission createPermission(TransactionContext context) {
		Permission permission = new Permission();
		// split drops the empty tokens between adjacent commas, and blank tokens are skipped. "a,
		// b,,c " gives a, b and c. Duplicate ids are not removed.
		for (String userId : StringUtils.split(context.getStringParameter("recipients", ""), ',')) {
			if (StringUtils.isNotBlank(userId)) {
				permission.getEntries().add(new UserEntry(userId.trim()));
			}
		}
		return permission;
	}

	/** The content of the template the request names; an empty one for a new template. */
	static TemplateModel createModel(TransactionContext context, Permission permission) throws SQLException {
		String templateId = context.getStringParameter("templateId", "");
		// A blank id means a new template, and no query runs.
		if (StringUtils.isNotBlank(templateId)) {
			try (PreparedStatement ps = context.getConnection()
					.prepareStatement("SELECT template_id, name, subject, body FROM email_templates WHERE template_id = ?")) {
				ps.setString(1, templateId);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						// Only the first match is used. An unknown id falls through to the empty
						// template.
						return new TemplateModel(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
					}
				}
			}
		}
		// The null id marks a template that is not saved yet; DisplayEmailTemplate.loadEntries
		// then lists no roles for it.
		return new TemplateModel(null, "", "", "");
	}

	/** Keeps the template for the domain (organization) of the user editing it. */
	static void applyContext(Permission permission, TransactionContext context) {
		User user = context.assignmentOrNull();
		// Without an assigned user, the domain is null.
		permission.setDomainId(user == null ? null : user.getOrganizationId());
	}

	/** The reader of the editing user's rights on the templates. */
	static ReportSaver createReportSaver(Permission permission, UserSession session) {
		return new ReportSaver(permission);
	}

	/** The view the request asks for (parameter "mode"; 0 where none or not a number). */
	static int getViewOptions(TransactionContext context) {
		String mode = context.getStringParameter("mode", "");
		// isNumeric rejects signs and decimal points. Keeping the length under 10 digits keeps
		// parseInt within int range. "12" gives 12, while "-1" and "9999999999" give 0.
		return StringUtils.isNumeric(mode) && !mode.isEmpty() && mode.length() < 10 ? Integer.parseInt(mode) : 0;
	}
}
