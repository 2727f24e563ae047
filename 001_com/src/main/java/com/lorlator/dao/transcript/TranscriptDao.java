package com.lorlator.dao.transcript;

import com.google.common.collect.Sets;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache.CacheFactory;
import com.lorlator.appl.cache.KeyValueStore;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.transcript.TranscriptTable;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.AbstractCache;
import com.lorlator.core.cache.Cache2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

/**
 * Cache of TranscriptTable entries for the PERSON_TRANSCRIPT realm, evicted when learning objects or
 * transcripts change. Made on a connection alone it keeps no entries and reads transcript records (table
 * transcripts) with their course and session: by key, and a user's current record of the same course.
 */
public class TranscriptDao extends AbstractCache<String, TranscriptTable> {

	private KeyValueStore<TranscriptTable> cache;

	public TranscriptDao(ContextManager contextManager, CacheFactory recordset, int initialCapacity, int maxCapacity, boolean fillImmediately) {
		super(contextManager, fillImmediately);
		cache = recordset.createStore(initialCapacity, maxCapacity, fillImmediately, CacheConfig.PERSON_TRANSCRIPT);
	}

	@Override
	public void register(Connection connection, Map<Class<?>, Cache2<?, ?>> daoMap) {
		registerIfEnabled(daoMap, EntryQuery.class);
		// Subscriptions are made only while the cache is active, so an inactive cache never
		// receives learning object or transcript change events.
		if (isEnabled()) {
			attach(CacheConfig.LEARNING_OBJECT);
			attach(CacheConfig.TRANSCRIPT);
		}
	}

	@Override
	public void onChange(CacheConfig key, Object vo, Object daoMap) {
		// Learning object changes are matched against table columns and transcript changes against
		// rows. Both casts expect a String payload, so any other payload type throws
		// ClassCastException. All other keys go to the base handling.
		switch (key) {
		case LEARNING_OBJECT:
			selectByColumn((String)vo);
			break;
		case TRANSCRIPT:
			selectByRow((String)vo);
			break;
		default:
			super.onChange(key, vo, daoMap);
		}
	}

	/**
	 * Collects the cache keys whose table holds the given row and removes them from the cache. When
	 * nothing matches, nothing is removed.
	 */
	public void selectByRow (String row) {
		Set<String> keys = Sets.newHashSet();
		for (Map.Entry<String, TranscriptTable> entry: cache.entries()) {
			if (entry.getValue().getEntries().containsRow(row)) {
				keys.add(entry.getKey());
			}
		}
		cache.removeAll(keys);
	}

	/**
	 * Same as selectByRow, but it matches on a table column.
	 */
	private void selectByColumn (String column) {
		Set<String> keys = Sets.newHashSet();
		for (Map.Entry<String, TranscriptTable> entry: cache.entries()) {
			if (entry.getValue().getEntries().containsColumn(column)) {
				keys.add(entry.getKey());
			}
		}
		cache.removeAll(keys);
	}

	@Override
	public void clear() {
		cache.clear();
	}

	@Override
	public CacheConfig getOwner() {
		return CacheConfig.PERSON_TRANSCRIPT;
	}

	private static final String SELECT = "SELECT t.transcript_id, t.user_id, t.course_id, t.status, s.code, c.code, c.title"
			+ " FROM transcripts t JOIN courses c ON c.course_id = t.course_id LEFT JOIN course_sessions s ON s.session_id = t.session_id";

	private Connection connection;

	/** The DAO on the connection alone: no store, not enabled; it reads the tables each time. */
	public TranscriptDao(final Connection connection) {
		super(null, false);
		this.connection = connection;
	}

	/** The DAO on the connection, for the course services of a context. */
	public TranscriptDao(final Connection connection, final com.lorlator.appl.course.CourseRegistry registry) {
		this(connection);
	}

	/** The DAO on the connection, for the catalog settings of a context. */
	public TranscriptDao(final Connection connection, final com.lorlator.config.context.ContextSettings.CatalogSettings catalog) {
		this(connection);
	}

	/**
	 * Makes the learner's transcript record of the enrollment at once (where the enrollment has made
	 * none yet), and logs the change of its session.
	 */
	public void createRecord(final String parentId, final ContextManager context, final com.lorlator.persistence.DataAccess handler,
			final com.lorlator.appl.user.User learner, final com.lorlator.appl.course.CourseEnrollment enrollment, final TranscriptSource source,
			final ESignature2 signature) {
		try (PreparedStatement ps = connection.prepareStatement("INSERT IGNORE INTO transcripts"
				+ " (transcript_id, user_id, course_id, session_id, organization_id, status, primary_course_id) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, enrollment.getId());
			ps.setString(2, learner.getUserId());
			ps.setString(3, enrollment.getCourseId());
			ps.setString(4, enrollment.getSessionId());
			ps.setString(5, enrollment.getOrganizationId());
			ps.setInt(6, com.lorlator.appl.course.EnrollmentStatus.SUCCESSFUL.ordinal());
			ps.setString(7, parentId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		log(enrollment.getCourseId(), enrollment.getSessionId(), source, signature);
	}

	/** The record of that key, or null. */
	public Transcript get(final String key) throws SQLException {
		return findFirst(SELECT + " WHERE t.transcript_id = ?", key, null);
	}

	/** The user's latest record of the course of the record given (by key), or null. */
	public Transcript getCurrent(final String key, final String userId) throws SQLException {
		return findFirst(SELECT + " WHERE t.user_id = ? AND t.course_id = (SELECT course_id FROM transcripts WHERE transcript_id = ?)"
				+ " ORDER BY t.start_date DESC, t.transcript_id DESC", userId, key);
	}

	/** The number of the user's records in an enrolled status. */
	public int countEnrolled(final String userId) {
		return countStatuses(userId, false);
	}

	/** The number of the user's records in a completed status. */
	public int countCompleted(final String userId) {
		return countStatuses(userId, true);
	}

	private int countStatuses(final String userId, final boolean completed) {
		int count = 0;
		try (PreparedStatement ps = connection.prepareStatement("SELECT status FROM transcripts WHERE user_id = ?")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					final CourseStatus status = CourseStatus.fromCode(rs.getInt(1));
					if (completed ? CourseStatus.isCompleted(status) : CourseStatus.isEnrolled(status)) {
						count++;
					}
				}
			}
		} catch (final SQLException e) {
			throw new IllegalStateException(e);
		}
		return count;
	}

	private Transcript findFirst(final String sql, final String first, final String second) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, first);
			if (second != null) {
				ps.setString(2, second);
			}
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				final Transcript transcript = new Transcript();
				transcript.setId(rs.getString(1));
				transcript.setKey(rs.getString(1));
				transcript.setUserId(rs.getString(2));
				transcript.setOfferingCode(rs.getString(2));
				transcript.setCourseId(rs.getString(3));
				transcript.setProgramCode(rs.getString(3));
				final CourseStatus status = CourseStatus.fromCode(rs.getInt(4));
				transcript.setStatus(status);
				transcript.setCompletionStatus(status);
				transcript.setOwnerDisplayName(rs.getString(5));
				transcript.setCode(rs.getString(6));
				transcript.setTitle(rs.getString(7));
				return transcript;
			}
		}
	}

	/** Logs that the session of the course changed in a way its transcript records show (table transcript_changes). */
	public void log(final String courseId, final String sessionCode, final TranscriptSource source, final ESignature2 signature) {
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO transcript_changes (course_id, session_code, source, changed_by, changed_at) VALUES (?, ?, ?, ?, ?)")) {
			ps.setString(1, courseId);
			ps.setString(2, sessionCode);
			ps.setString(3, source.name());
			ps.setString(4, signature == null ? null : signature.getLastUpdatedByUid());
			ps.setTimestamp(5, signature == null || signature.getLastUpdatedDate() == null
					? new java.sql.Timestamp(System.currentTimeMillis()) : signature.getLastUpdatedDate());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes the entry's status and completion date, as changed by the context's actor; whether its row was written. */
	public boolean saveTranscript(final com.lorlator.core.ContextManager context, final Transcript transcript) {
		try (PreparedStatement ps = connection.prepareStatement(
				"UPDATE transcripts SET status = ?, completion_date = ?, last_updated_by = ? WHERE transcript_id = ?")) {
			if (transcript.getStatus() == null) {
				ps.setNull(1, java.sql.Types.INTEGER);
			} else {
				ps.setInt(1, transcript.getStatus().getCode());
			}
			ps.setTimestamp(2, transcript.getCompletionDate());
			ps.setString(3, context.getActorId());
			ps.setString(4, transcript.getId());
			return ps.executeUpdate() == 1;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the entry of an attempt that is checked by hand (the other versions of CourseAttemptState call this
	 * the manual save): its status, as changed by the context's actor, without a completion date, which the check
	 * sets; whether its row was written.
	 */
	public boolean deleteTranscript(final com.lorlator.core.ContextManager context, final Transcript transcript) {
		try (PreparedStatement ps = connection.prepareStatement(
				"UPDATE transcripts SET status = ?, completion_date = NULL, last_updated_by = ? WHERE transcript_id = ?")) {
			if (transcript.getStatus() == null) {
				ps.setNull(1, java.sql.Types.INTEGER);
			} else {
				ps.setInt(1, transcript.getStatus().getCode());
			}
			ps.setString(2, context.getActorId());
			ps.setString(3, transcript.getId());
			return ps.executeUpdate() == 1;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The record of that key, if there is one. */
	public com.google.common.base.Optional<Transcript> findOptional(final String key) {
		try {
			return com.google.common.base.Optional.fromNullable(get(key));
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The records of those keys that exist. */
	public java.util.List<Transcript> findAll(final String[] keys) {
		return new java.util.ArrayList<>(findByKeys(java.util.Arrays.asList(keys)).values());
	}

	/** The records of those keys that exist, by key. */
	public com.google.common.collect.ImmutableMap<String, Transcript> findByKeys(final java.util.Collection<String> keys) {
		final java.util.Map<String, Transcript> found = new java.util.LinkedHashMap<>();
		for (final String key : keys) {
			final Transcript transcript = findOptional(key).orNull();
			if (transcript != null) {
				found.put(key, transcript);
			}
		}
		return com.google.common.collect.ImmutableMap.copyOf(found);
	}

	/** Whether a shared record must be read again: it is no longer shared (its own record now stands). */
	public boolean needsRefresh(final String key, final java.util.TimeZone timeZone) {
		final Transcript transcript = findOptional(key).orNull();
		return transcript != null && transcript.getStatus() != CourseStatus.SHARED;
	}

	/** The key of the user's record of the course session, of a status other than the one given; null when none. */
	public String findKey(final String userId, final String courseCode, final String sectionCode,
			final com.lorlator.appl.allocation.Module kind, final int excludedStatus) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT t.transcript_id FROM transcripts t"
				+ " JOIN courses c ON c.course_id = t.course_id LEFT JOIN course_sessions s ON s.session_id = t.session_id"
				+ " WHERE t.user_id = ? AND c.code = ? AND (s.code = ? OR (? IS NULL AND t.session_id IS NULL)) AND t.status <> ?"
				+ " ORDER BY t.start_date DESC, t.transcript_id DESC")) {
			ps.setString(1, userId);
			ps.setString(2, courseCode);
			ps.setString(3, sectionCode);
			ps.setString(4, sectionCode);
			ps.setInt(5, excludedStatus);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Marks the records of those keys signed now. */
	public void signAll(final java.util.List<String> keys, final Object userContext, final com.lorlator.appl.esignature.SignatureContext signature,
			final java.util.TimeZone timeZone, final com.lorlator.appl.transcript.TranscriptOptions options) {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE transcripts SET signature_date = ? WHERE transcript_id = ?")) {
			final java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
			for (final String key : keys) {
				ps.setTimestamp(1, now);
				ps.setString(2, key);
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The records of those courses, of those users (of every user when none are given). */
	public java.util.List<Transcript> findByOfferings(final java.util.Collection<String> courseIds, final java.util.Collection<String> userIds) {
		final java.util.List<String> keys = new java.util.ArrayList<>();
		if (courseIds.isEmpty()) {
			return new java.util.ArrayList<>();
		}
		final String sql = "SELECT transcript_id FROM transcripts WHERE course_id IN (" + String.join(", ", java.util.Collections.nCopies(courseIds.size(), "?")) + ")"
				+ (userIds.isEmpty() ? "" : " AND user_id IN (" + String.join(", ", java.util.Collections.nCopies(userIds.size(), "?")) + ")");
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			int index = 1;
			for (final String courseId : courseIds) {
				ps.setString(index++, courseId);
			}
			for (final String userId : userIds) {
				ps.setString(index++, userId);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					keys.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return new java.util.ArrayList<>(findByKeys(keys).values());
	}

	/** The ids of the courses on the transcripts of those users. */
	public java.util.Set<String> getEnrolledIds(final String... userIds) {
		final java.util.Set<String> ids = new java.util.HashSet<>();
		if (userIds == null || userIds.length == 0) {
			return ids;
		}
		final String sql = "SELECT DISTINCT course_id FROM transcripts WHERE user_id IN ("
				+ String.join(", ", java.util.Collections.nCopies(userIds.length, "?")) + ")";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < userIds.length; i++) {
				ps.setString(i + 1, userIds[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return ids;
	}

	/**
	 * A condition on the transcripts t of the select of {@link #buildSelect}: with activeUsersOnly only
	 * those of active users, with completedOnly only completed ones, with organization ids only those
	 * of users of these organizations, without archived ones unless includeArchived; the values are
	 * added to params. The owner type is not narrowed by the transcript table.
	 */
	public String buildAccessFilter(final com.lorlator.core.ContextManager context, final com.lorlator.hierarchy.DatabaseType databaseType,
			final boolean activeUsersOnly, final boolean completedOnly, final java.util.Collection<String> organizationIds,
			final String userId, final boolean includeArchived, final java.util.List<com.lorlator.db.QueryParam> params,
			final boolean withOwnerType) {
		final StringBuilder sql = new StringBuilder("1 = 1");
		if (activeUsersOnly) {
			sql.append(" AND u.status = ?");
			params.add(com.lorlator.db.params.ParamBuilder.ofInt(com.lorlator.appl.user.UserStatus.ACTIVE.getCode()));
		}
		if (completedOnly) {
			sql.append(" AND t.completion_date IS NOT NULL");
		}
		if (organizationIds != null && !organizationIds.isEmpty()) {
			sql.append(" AND u.organization_id IN (").append(String.join(", ", java.util.Collections.nCopies(organizationIds.size(), "?")))
					.append(")");
			params.addAll(java.util.Arrays.asList(com.lorlator.db.params.ParamBuilder.ofStrings(organizationIds)));
		}
		if (userId != null) {
			sql.append(" AND t.user_id = ?");
			params.add(com.lorlator.db.params.ParamBuilder.ofString(userId));
		}
		if (!includeArchived) {
			sql.append(" AND (t.archived IS NULL OR t.archived = 0)");
		}
		return sql.toString();
	}

	/** The condition on the transcripts t of one user (see {@link #buildAccessFilter}). */
	public String buildUserFilter(final com.lorlator.core.ContextManager context, final com.lorlator.hierarchy.DatabaseType databaseType,
			final String userId, final java.util.List<com.lorlator.db.QueryParam> params, final boolean includeArchived) {
		return buildAccessFilter(context, databaseType, false, false, null, userId, includeArchived, params, false);
	}

	/** The transcripts (id, user, course) of users u that meet {@link #buildAccessFilter}. */
	public String buildSelect(final com.lorlator.core.ContextManager context, final com.lorlator.hierarchy.DatabaseType databaseType,
			final boolean activeUsersOnly, final boolean completedOnly, final java.util.Collection<String> organizationIds,
			final String userId, final boolean includeArchived, final java.util.List<com.lorlator.db.QueryParam> params,
			final boolean withOwnerType) {
		return "SELECT t.transcript_id, t.user_id, t.course_id FROM transcripts t JOIN users u ON u.user_id = t.user_id WHERE "
				+ buildAccessFilter(context, databaseType, activeUsersOnly, completedOnly, organizationIds, userId, includeArchived, params,
						withOwnerType);
	}

	/** The transcripts of the user in the session, of any of the statuses given. */
	public java.util.List<Transcript> findByStatus(final String userId, final String sessionId, final CourseStatus[] statuses) {
		final java.util.List<Transcript> found = new java.util.ArrayList<Transcript>();
		if (statuses.length == 0) {
			return found;
		}
		final StringBuilder in = new StringBuilder();
		for (int i = 0; i < statuses.length; i++) {
			in.append(i == 0 ? "?" : ", ?");
		}
		try (PreparedStatement ps = connection.prepareStatement(SELECT + " WHERE t.user_id = ? AND t.session_id = ? AND t.status IN ("
				+ in + ") ORDER BY t.transcript_id")) {
			ps.setString(1, userId);
			ps.setString(2, sessionId);
			for (int i = 0; i < statuses.length; i++) {
				ps.setInt(i + 3, statuses[i].getCode());
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					final Transcript transcript = new Transcript();
					transcript.setId(rs.getString(1));
					transcript.setKey(rs.getString(1));
					transcript.setUserId(rs.getString(2));
					transcript.setCourseId(rs.getString(3));
					transcript.setStatus(CourseStatus.fromCode(rs.getInt(4)));
					transcript.setCode(rs.getString(6));
					transcript.setTitle(rs.getString(7));
					found.add(transcript);
				}
			}
		} catch (final SQLException e) {
			throw new IllegalStateException(e);
		}
		return found;
	}

	/**
	 * The record of the course of that code as it stood at the given time: the latest one started
	 * by then (any, where no time is given); null where there is none.
	 */
	public Transcript loadRecord(final String courseCode, final java.sql.Timestamp at) {
		try {
			return at == null ? findFirst(SELECT + " WHERE c.code = ? ORDER BY t.start_date DESC, t.transcript_id DESC", courseCode, null)
					: findFirst(SELECT + " WHERE c.code = ? AND (t.start_date IS NULL OR t.start_date <= ?)"
							+ " ORDER BY t.start_date DESC, t.transcript_id DESC", courseCode, at.toString());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
