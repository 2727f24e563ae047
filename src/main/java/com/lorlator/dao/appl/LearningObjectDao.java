package com.lorlator.dao.appl;

import com.lorlator.graph.ArticleQuery;

import java.sql.Connection;
import java.util.Collections;

/**
 * The learning objects (courses) of the search index.
 */
public class LearningObjectDao {

	private final Connection connection;

	public LearningObjectDao(Connection connection) {
		this.connection = connection;
	}

	/** The index document of the course: its learning object, written again with its bundles. */
	public ArticleQuery buildIndexDocument(String courseId) {
		// Built from the id alone; this method reads nothing through the connection.
		return ArticleQuery.fromIds(Collections.singletonList(courseId));
	}
}
