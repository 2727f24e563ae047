/*
 * Runs a catalog search and records one transcript stamp for each distinct owner among the visible
 * results. search loads rows through CatalogDao and drops shared rows whose linked transcript is
 * absent or not visible. It then updates the matching records, saves the new stamps and clears
 * cached progress for the affected users. All DAOs and the progress cache share the connection
 * given to the constructor, and each stamp is attributed to the user held in the assessment
 * context.
 */
package com.lorlator.appl.catalog;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.Course;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.progress.cache.ProgressCache;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.transcript.TranscriptStamp;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.catalog.CatalogRow;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CatalogService {
	private ContextManager core;
	private Connection connection;
	private AssessmentContext settings;
	private ApprovalDao dao;

	/**
	 * The ApprovalDao is built once here, so it keeps the course manager that the core returns at
	 * construction time.
	 */
	public CatalogService(ContextManager core, Connection connection, AssessmentContext settings) {
		this.core = core;
		this.connection = connection;
		this.settings = settings;
		this.dao = new ApprovalDao(connection, core.getCourseManager());
	}

	/**
	 * When no row survives filtering, returns an empty list and touches no records, stamps or
	 * cache. Otherwise record updates run before the stamps are saved, and progress is cleared
	 * last for the user ids of all visible rows.
	 */
	public List<UserStamp> search(String keyword, String userId, String orgName, String version) {
		List<UserStamp> stamps = Lists.newArrayList();
		CatalogDao catalogDao = new CatalogDao(connection);
		List<CatalogRow> rows = catalogDao.findRows(keyword, orgName, version);
		List<CatalogRow> filteredRows = filterVisible(rows);
		if (!filteredRows.isEmpty()) {
			List<String> names = collectNames(catalogDao, filteredRows);
			stamps = buildStamps(catalogDao, filteredRows, keyword, userId, orgName, version);
			new ProgressCache(core, connection).clearProgress(names);
		}
		return stamps;
	}

	// shared rows are kept only when their transcript is in one of the visible statuses
	private List<CatalogRow> filterVisible(List<CatalogRow> rows) {
		// The index is keyed by transcript code, so a shared row is dropped when its shared code
		// is blank or matches no key here.
		Map<String, TranscriptEntry> transcripts = indexTranscripts(rows);
		List<CatalogRow> filteredRows = Lists.newArrayList();
		for (CatalogRow row : rows) {
			if (row.getStatus() == CourseStatus.SHARED) {
				String userName = row.getSharedCode();
				if (!Validate.isBlank(userName) && transcripts.containsKey(userName)) {
					TranscriptEntry transcript = transcripts.get(userName);
					CourseStatus status = transcript.getStatus();
					if (CourseStatus.visibleStatuses().contains(status)) {
						filteredRows.add(row);
					}
				}
			} else {
				filteredRows.add(row);
			}
		}
		return filteredRows;
	}

	/**
	 * Queries transcripts once for the distinct owner ids and indexes them by code; with no rows
	 * the DAO is not called. Guava's uniqueIndex fails if two transcripts have the same code.
	 */
	private Map<String, TranscriptEntry> indexTranscripts(List<CatalogRow> rows) {
		Set<String> userIds = Sets.newHashSet();
		for (CatalogRow row : rows) {
			userIds.add(row.getOwnerId());
		}
		Map<String, TranscriptEntry> transcriptsMap = Maps.newHashMap();
		if (!userIds.isEmpty()) {
			String[] courseCodes = userIds.toArray(new String[userIds.size()]);
			List<TranscriptEntry> transcripts = this.dao.findTranscripts(courseCodes);
			transcriptsMap = Maps.uniqueIndex(transcripts, new TranscriptCodeFunction(this));
		}
		return transcriptsMap;
	}

	/**
	 * Besides returning the distinct user ids in no fixed order, this passes the distinct record
	 * ids to updateRecords, so each call writes to the database.
	 */
	private List<String> collectNames(CatalogDao catalogDao, List<CatalogRow> rows) {
		Set<String> usernames = Sets.newHashSet();
		Set<String> names = Sets.newHashSet();
		for (CatalogRow row : rows) {
			usernames.add(row.getRecordId());
			names.add(row.getUserName().getUserId());
		}
		catalogDao.updateRecords(usernames);
		return Lists.newArrayList(names);
	}

	/**
	 * Only the first row for each owner id is stamped: owners A, A, B give two stamps, with A's
	 * taken from the first row. All stamps are saved in one call after the loop, and a stamp's
	 * timestamp may be null.
	 */
	private List<UserStamp> buildStamps(CatalogDao catalogDao, List<CatalogRow> rows, String keyword, String userId, String orgName, String version) {
		List<UserStamp> entries = Lists.newArrayList();
		Set<String> userNames = Sets.newHashSet();
		List<TranscriptStamp> transcriptRecords = Lists.newArrayList();
		for (CatalogRow row : rows) {
			String userId2 = row.getOwnerId();
			if (!userNames.contains(userId2)) {
				Timestamp timestamp = lookupTimestamp(keyword, orgName, version, row);
				transcriptRecords.add(new TranscriptStamp(settings.getUser().getId(), userId2, orgName, version, timestamp));
				userNames.add(userId2);
				entries.add(new UserStamp(row.getUserName(), timestamp));
			}
		}
		catalogDao.saveTranscripts(transcriptRecords);
		return entries;
	}

	/**
	 * The course is looked up by orgName on every call, so once per distinct owner. A null result
	 * means no stamp matched.
	 */
	private Timestamp lookupTimestamp(String keyword, String orgName, String version, CatalogRow row) {
		TranscriptStamp transcript = dao.findTranscriptStamp(settings, row.getCatalogId(), row.getItemId(), row.getSharedCode(), lookupCourse(orgName), orgName, version, keyword, row.getAttempt());
		if (transcript != null) {
			return transcript.getTimestamp();
		}
		return null;
	}

	private final Course lookupCourse(String orgName) {
		return this.core.getCourseManager().findCourse(connection, orgName);
	}
}
