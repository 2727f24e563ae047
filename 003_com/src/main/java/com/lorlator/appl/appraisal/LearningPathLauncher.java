/*
 * Builds learning-path options for an appraisal's user. It reads a yes/no transaction parameter
 * named by flagKey and looks up the appraisal's user. Only when that user is found does it load
 * the learning path for the context's assigned user and the appraisal's user id. It returns null
 * when the appraisal is null or the user lookup yields null.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.learningpath.LearningPathLoader;
import com.lorlator.appl.learningpath.LearningPathOptions;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.SignatureConfigResolver;
import com.lorlator.view.TransactionView;

import java.sql.Connection;

public class LearningPathLauncher
{
	private final TransactionContext context;

	private final AppraisalContext2 appraisal;

	public LearningPathLauncher(TransactionView transactionObject, AppraisalContext2 appraisal)
	{
		// The view must be a TransactionContext at run time, or this cast throws
		// ClassCastException.
		this.context = (TransactionContext)transactionObject;
		this.appraisal = appraisal;
	}

	public LearningPathOptions buildLearningPath()
	{
		ContextManager appContext = context.getContextManager();
		Connection connection = context.getConnection();
		boolean useLearningPath = context.getYnParameter(flagKey);
		// The looked-up user only decides whether to continue; the loader below receives the user
		// id, not this object.
		User appraisalUser = appraisal == null? null:User.findById(
		        appContext, connection, appraisal.getUserId());

		if (appraisalUser != null)
		{
			return new LearningPathOptions(
			        new SignatureConfigResolver(connection, context.getContextManager()),
					LearningPathLoader.load(appContext, connection,
					        (User)context.assignment().get(), appraisal.getUserId(), useLearningPath),
					useLearningPath);
		}

		return null;
	}

	private static final String flagKey;

	/**
	 * Runs at class load, before any instance exists, so flagKey is set before buildLearningPath
	 * reads it.
	 */
	static
	{
		flagKey = decode("".toCharArray());
	}

	/**
	 * Unmasks an XOR-encoded string constant.
	 */
	private static String decode(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 184;
					break;
				case 1:
					mask = 197;
					break;
				case 2:
					mask = 166;
					break;
				case 3:
					mask = 138;
					break;
				case 4:
					mask = 31;
					break;
				case 5:
					mask = 80;
					break;
				default:
					mask = 103;
					break;
			}
			chars[i] = (char) (chars[i] ^ (90 ^ mask));
		}
		return new String(chars).intern();
	}
}
