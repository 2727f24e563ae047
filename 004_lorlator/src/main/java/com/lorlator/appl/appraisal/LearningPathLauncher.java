/*
 * Builds a LearningPathModel for the user named in the appraisal criteria, using the transaction
 * context's connection, its context manager and a yes/no parameter read from the context. It
 * returns null when there are no criteria or that user cannot be found. Otherwise it loads the
 * path for the user id, also passing the context's assigned user, and wraps the path with a
 * DataLoader.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.learningpath.LearningPath;
import com.lorlator.appl.learningpath.LearningPathModel;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.DataLoader;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

public class LearningPathLauncher {

	private final TransactionContext context;
	private final AppraisalContext criteria;

	/**
	 * Name of the yes/no context parameter read by buildLearningPath.
	 */
	private static final String parameterName;
	static {
		// decodes the obfuscated parameter name
		char[] data = "".toCharArray();
		int pos = 0;
		for (int key = 119, len = data.length; len > pos; pos++) {
			char ch = data[pos];
			switch (pos % 7) {
			case 0:
				ch ^= 168;
				break;
			case 1:
				ch ^= 37;
				break;
			case 2:
				ch ^= 65;
				break;
			case 3:
				ch ^= 35;
				break;
			case 4:
				ch ^= 127;
				break;
			case 5:
				ch ^= 158;
				break;
			default:
				ch ^= 143;
				break;
			}
			data[pos] = (char) (ch ^ key);
		}
		parameterName = new String(data).intern();
	}

	/**
	 * The cast requires the view context to be a TransactionContext; any other kind throws
	 * ClassCastException here.
	 */
	public LearningPathLauncher(ViewContext context, AppraisalContext criteria) {
		super();
		this.context = (TransactionContext) context;

		this.criteria = criteria;

	}

	public LearningPathModel buildLearningPath() {
		ContextManager contextManager = this.context.getContextManager();
		Connection conn = this.context.getConnection();
		// Read before the checks, so this lookup happens even when the result is null.
		boolean ynParameter = this.context.getYnParameter(parameterName);

		// The || short-circuits, so a null criteria never reaches getUserId.
		if (criteria == null || User.find(contextManager, conn, criteria.getUserId()) == null) {
			return null;
		} else {
			DataLoader loader = new DataLoader(conn, this.context.getContextManager());
			// The same flag goes to both the load and the model, so the two stay consistent.
			LearningPath learningPath = LearningPath.load(contextManager, conn, (User) this.context.assignment().get(),
					criteria.getUserId(), ynParameter);


			return new LearningPathModel(loader, learningPath, ynParameter);
		}
	}

}
