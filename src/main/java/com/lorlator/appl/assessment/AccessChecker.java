package com.lorlator.appl.assessment;

import com.lorlator.appl.permission.PermissionMaps;
import com.lorlator.core.UserSession;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;

/**
 * Who may change an exam.
 */
public final class AccessChecker {

	private AccessChecker() {
	}

	/** Whether the user may edit the exam: it exists, and the user works unrestricted or holds the exam for editing. */
	public static boolean canEdit(final Connection conn, final UserSession userSession, final String examId, final TransactionContext ctx) {
		// Checked first, so a missing exam is refused even for unrestricted users.
		if (ExamDefinition.load(conn, examId) == null) {
			return false;
		}
		if (ctx.assignmentOrNull() != null && ctx.assignmentOrNull().isUnrestricted()) {
			return true;
		}
		// Only held test objects count; the key is the test prefix followed by the exam id.
		final PermissionMaps permMaps = userSession.getPermissionResolver().resolve(ctx.getPermittedObjectPool(), conn, ObjectType.TEST, true);
		return permMaps.getHeld().get(ObjectType.TEST.getPrefix() + examId) != null;
	}
}
