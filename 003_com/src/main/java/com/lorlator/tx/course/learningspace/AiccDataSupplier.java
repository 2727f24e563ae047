/*
 * Defers loading a course's AICC data. The course, session and JDBC connection are captured at
 * construction and handed to Course2.loadAiccData only when get() runs, so the connection must
 * still be usable at that point.
 */
package com.lorlator.tx.course.learningspace;

import com.google.common.base.Supplier;
import com.lorlator.aicc.core.data.model.AiccData;
import com.lorlator.appl.course.Course2;
import com.lorlator.core.ContextManager;

import java.sql.Connection;

final class AiccDataSupplier implements Supplier<AiccData>
{
	final Course2 course;
	final ContextManager session;
	final Connection connection;

	AiccDataSupplier(final Course2 course, final ContextManager session, final Connection connection)
	{
		this.course = course;
		this.session = session;
		this.connection = connection;
	}

	@Override
	public AiccData get()
	{
		// Nothing is cached here, so each call performs a new load.
		return this.course.loadAiccData(this.session, this.connection);
	}
}
