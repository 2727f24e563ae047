package com.lorlator.mekp.common.dao;

import java.sql.Timestamp;

/**
 * The downloads of courses to the synchronized nodes; owner of the row a download is read into.
 */
class CourseDownloadInfoDao {

	/**
	 * A course a user downloaded: when, and the learning progress the download carried.
	 */
	static class CourseDownloadInfo {

		/**
		 * Package-private final fields: a read-only row for this package's code.
		 */
		final String courseId;
		final String userId;
		final Timestamp downloaded;
		/**
		 * The progress is kept as the text the download carried, without parsing.
		 */
		final String learningProgress;

		CourseDownloadInfo(String courseId, String userId, Timestamp downloaded, String learningProgress) {
			this.courseId = courseId;
			this.userId = userId;
			this.downloaded = downloaded;
			this.learningProgress = learningProgress;
		}
	}
}
