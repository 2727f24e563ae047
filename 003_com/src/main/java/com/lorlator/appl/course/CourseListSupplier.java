package com.lorlator.appl.course;

import com.google.common.base.Supplier;
import com.lorlator.appl.catalog.submission.Batch;
import com.lorlator.appl.transcript.TranscriptRecordFactory;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Collection;

final class CourseListSupplier implements Supplier<Collection<Batch>> {
	final ContextManager context;
	final Connection connection;
	final User user;

	CourseListSupplier(ContextManager appcontext, Connection connection1, User user3) {
		context = appcontext;
		connection = connection1;
		user = user3;
	}

	@Override
	public Collection<Batch> get() {
		return TranscriptRecordFactory.loadCourses(context, connection, 
				user, context.getAccessContext(user.getUserId(), connection));
	}
}
