/*
 * Validates a user edit through a series of checks, each throwing AppException with its own
 * ErrorCode, so the first failure stops the rest. validate runs them in a fixed order: assignment
 * references, then super-appraiser and report-owner references, then the profile and original
 * names, then the system user and approver ids. The checks share no state and read through the
 * caller's Connection.
 */
package com.lorlator.appl.user;

import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.dao.entries.SuperAppraiserDAO;
import com.lorlator.errors.AppException;
import com.lorlator.errors.ErrorCode;
import com.lorlator.util.ResourceUtil;

import java.sql.Connection;

public final class UserEditValidator {
	private static final String assignmentTable = "".intern();

	/**
	 * Private constructor blocks instantiation; every entry point is static.
	 */
	private UserEditValidator() {
	}

	/*
	 * Reune as verificacoes do editor de usuarios para o usuario informado:
	 * assignments, referencias (super appraiser, dono de relatorio), o usuario
	 * do profile, o administrador e os usuarios de sistema.
	 */

	public static final void validate(
      ContextManager context,
      Connection con,
      String username,
      String admin,
      String profile,
      String original,
      AccessChecker accessChecker,
      boolean previousBeingImported) throws AppException
	{
		// Because of this order, an assignment failure is reported ahead of any reference or name
		// error.
		checkAssignments(con, username, admin, context, previousBeingImported);
		checkUserReferences(context, con, username);
		if (username.equals(profile)) {
			throw new AppException(ErrorCode.USER_EDITOR_REG_PROFILE_USER, username);
		}
		if (username.equals(original) && !username.equals("")) {
			throw new AppException(ErrorCode.USER_EDITOR_REG_ADMIN, username);
		}
		checkSystemUsers(con, username, accessChecker);
	}
	
	public static final void checkAssignments(
	  Connection con,
	  String username,
	  String admin,
	  ContextManager context,
	  boolean previousBeingImported) throws AppException
  {
		// The whole check is skipped when the setting disables it or when the previous data is
		// being imported.
		if (!context.getSettings().isAssignmentCheckEnabled()) {
			return;
		}
		if (previousBeingImported) {
			return;
		}
		// References are checked only if the access list for admin has more than one entry; a
		// single entry skips the check.
		if (new AccessDao(con).list(admin, context).size() > 1) {
			try {
				ResourceUtil.checkReferences(con, assignmentTable, username);
			}
			catch (AppException e) {
				throw new AppException(ErrorCode.USER_EDITOR_ASSIGNMENT_HAS_RECORDS, username);
			}
		}
	}
	
	
	public static void checkUserReferences(
	  ContextManager ctx,
	  Connection con,
	  String userId) throws AppException
  {
	  // Super appraiser is tested first, so a user who is also a report owner gets the super
	  // appraiser error.
	  if (new SuperAppraiserDAO(con, ctx.getDomain()).isSuperAppraiser(userId)) {
			throw new AppException(ErrorCode.USER_EDITOR_SUPER_APPRAISER, userId);
		}
	  if (ReportWizardDAO.isReportOwner(con, userId)) {
	  	throw new AppException(ErrorCode.USER_EDITOR_REPORT_OWNER, userId);
	  }
  }
	
	private static final void checkSystemUsers(Connection con, String userId, AccessChecker accessChecker) throws AppException {
    // Matching ignores case, so "Admin" and "ADMIN" count as the same id.
    if (userId.equalsIgnoreCase(accessChecker.getSystemUserId())) {
    	throw new AppException(ErrorCode.USER_EDITOR_SYSTEM_USER, userId);
    }
    if (userId.equalsIgnoreCase(accessChecker.getSystemApproverId())) {
    	throw new AppException(ErrorCode.USER_EDITOR_SYSTEM_APPROVER, userId);
    }
  }

}
