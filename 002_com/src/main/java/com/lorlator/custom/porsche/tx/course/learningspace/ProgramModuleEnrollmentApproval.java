/*
 * Answers an enrollment-approval JSON request by handing it to a ContextResponder for the
 * knowledge-center area. A class-wide suppressed flag controls what follows. The flag is true once
 * the class loads, so the trailing ViewContext.clear call runs only after setSuppressed(false).
 */
package com.lorlator.custom.porsche.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.net.JsonResponse;
import com.lorlator.transaction.JsonTransaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.helper.ContextResponder;
import com.lorlator.view.ViewContext;

import java.io.IOException;

public class ProgramModuleEnrollmentApproval extends JsonTransaction {

	private static boolean suppressed = false;

	static {
		if (!getSuppressed()) {
			setSuppressed(true);
		}
	}

	@Override
	protected JsonResponse createContent(TransactionContext context) throws IOException {

		final ContextResponder responder = new ContextResponder();
		// The flag is read before responding, so a change made during respond does not alter
		// whether the view context is cleared afterwards.
		boolean initValueRegardingSuppressed = getSuppressed();
		final JsonResponse response = responder.respond(context, AppArea.KNOWLEDGE_CENTER);
		if (!initValueRegardingSuppressed) {
			ViewContext.clear(new String[2]);
		}
		return response;

	}

	public static void setSuppressed(boolean suppressedx) {
		suppressed = suppressedx;
	}

	public static boolean getSuppressed() {
		return suppressed;
	}

	public static boolean isNotSuppressed() {
		return (getSuppressed() ? false : true);
	}

}
