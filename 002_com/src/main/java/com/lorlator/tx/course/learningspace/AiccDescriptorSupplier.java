package com.lorlator.tx.course.learningspace;

import com.google.common.base.Supplier;
import com.lorlator.aicc.internal.model.updater.AiccItemUpdater;
import com.lorlator.appl.course.Course;
import com.lorlator.core.ContextManager;

import java.sql.Connection;

final class AiccDescriptorSupplier implements Supplier<AiccItemUpdater> {

	/**
	 * Course that creates the updater.
	 */
	final Course course;

	/**
	 * Session passed to the course when creating the updater.
	 */
	final ContextManager session;

	/**
	 * Database connection passed to the course when creating the updater.
	 */
	final Connection connection;

	AiccDescriptorSupplier(Course course, ContextManager session, Connection connection) {
		this.course = course;
		this.session = session;
		this.connection = connection;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AiccItemUpdater get() {
		return this.course.createItemUpdater(this.session, this.connection);
	}
}
