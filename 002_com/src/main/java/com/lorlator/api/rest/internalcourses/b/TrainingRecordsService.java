/*
 * Serves three operations on the current user's training transcript: a filtered, sorted and paged
 * list of training records; the sessions an existing enrollment may choose; and enrollment into a
 * chosen session. Each public method uses the connection carried by the TransactionContext. Each
 * resolves the transcript entry, the course and the user's own enrollment through shared lookup
 * helpers, which throw permission, not-found or bad-request exceptions instead of returning null.
 * Message keys and request parameter names come from decodeString, which reads a 20-slot table
 * filled by the static initializer. A static enrollmentBypass flag, set to true at class load, is
 * read by getTrainingRecords, enroll and checkSessionEnrollment, and enroll may write it back.
 */
package com.lorlator.api.rest.internalcourses.b;

import com.lorlator.tree.ItemGroup;
import com.lorlator.api.rest.core.exception.ResourceNotFoundException;
import com.lorlator.api.rest.core.modelattribute.Pagination;
import com.lorlator.api.rest.course.service.CourseAction2;
import com.lorlator.api.rest.course.service.CoursesService;
import com.lorlator.api.rest.course.dto.EnrollRequestBody;
import com.lorlator.api.rest.course.dto.SessionDto;
import com.lorlator.api.rest.course.dto.TrainingRecordInfo;
import com.lorlator.api.rest.internalcourses.dto.AvailableSessionsResponse;
import com.lorlator.api.rest.internalcourses.dto.AvailableSessionsResponse.AvailableSession;
import com.lorlator.api.rest.internalcourses.dto.AvailableSessionsResponse.SessionInfo;
import com.lorlator.api.rest.internalcourses.dto.TrainingRecordsResponse;
import com.lorlator.api.rest.internalcourses.dto.TrainingRecordsResponse.TrainingRecordDto;
import com.lorlator.appl.allocation.ConnectionProvider;
import com.lorlator.appl.allocation.ChargeRecord;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.allocation.SlotAllocator;
import com.lorlator.appl.enrollment.ActiveScheduleList;
import com.lorlator.appl.enrollment.CourseSession2;
import com.lorlator.appl.AppArea;
import com.lorlator.appl.Course;
import com.lorlator.appl.catalog.policy.CatalogSettings;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.ApprovalState;
import com.lorlator.appl.course.AssignmentStatus;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.appl.course.AssignmentRecord;
import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.CourseSessionResolver;
import com.lorlator.appl.language.LocalizedCourseLoader;
import com.lorlator.appl.assignment.AssignmentRef;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.transcript.EnrollmentSource;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.transcript.TranscriptLoader;
import com.lorlator.appl.transcript.CourseStatusLoader;
import com.lorlator.appl.policy.RegradeParams;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptOrdering;
import com.lorlator.appl.user.User;
import com.lorlator.auth.login.PreloadLoginUserTranscripts;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.LearningObjectSearchService;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.dao.appl.assignment.AssignmentDao;
import com.lorlator.net.NameValuePair;
import com.lorlator.servlet.BadRequestException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.course.CourseEnrollmentContext;
import com.lorlator.tx.course.learningspace.SessionMatcher;
import com.lorlator.transcript.course.EnrollmentAccessChecker;
import com.lorlator.transcript.course.EnrollmentProcessor;
import com.lorlator.util.Pair;
import com.lorlator.util.EnrollmentContextFactory;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TrainingRecordsService {
	
	/**
	 * The pattern comes from table slot 4, because 29287 ^ 0x7263 = 4. It formats the start and
	 * end dates that are repeated as pagination link parameters.
	 */
	public static final DateTimeFormatter dateFormatter;
	/**
	 * One plain static value is shared by every instance and request thread. The static block sets
	 * it to true, so isBypassDisabled returns false until setEnrollmentBypass changes it.
	 */
	private static boolean enrollmentBypass;
	/**
	 * Holds 20 entries unpacked by the static block. decodeString reads slot (id ^ 0x7263) &
	 * 0xffff, and the ids 29280 to 29299 used in this class map one to one onto slots 0 to 19.
	 */
	private static final String[] encodedStrings;
	/**
	 * A lazy cache parallel to encodedStrings. A null slot means that entry has not been decoded
	 * yet.
	 */
	private static final String[] decodedStrings;

	// Unpacks the encoded string table: two blocks of length-prefixed chunks, each XOR-masked with its own key.
	static {
		// Sized to match decodedStrings. count advances by one per unpacked chunk and carries on
		// across both passes, so the second pass fills the slots after the first.
		String[] strings = new String[20];
		int count = 0;
		// Runs during class initialization, before any request, so the flag starts out true.
		setEnrollmentBypass(true);
		String data = "";
		// The first pass XORs with key 214, and the second pass switches to 188. The 7-step mask
		// cycle is the same in both passes.
		int key = 214;
		for (int pass = 0; pass < 2; pass++) {
			int length = data.length();
			// The first chunk of each pass has a fixed length of 28 (0x1c). Each later chunk
			// length is read from the character right after the previous chunk.
			char chunkLength = '\u001c';
			int pos = -1;
			while (true) {
				// Steps past the length character. On the first iteration it only lifts pos from
				// -1 to 0, because the first chunk has no length prefix.
				pos++;
				char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				int i = 0;
				do {
					int mask;
					// The mask repeats with period 7 across a chunk, so positions 0 and 7 share
					// 57, positions 1 and 8 share 31, and so on. For example, with key 214 at
					// position 0 each char is XORed with 214 ^ 57 = 239.
					switch (i % 7) {
						case 0: mask = 57; break;
						case 1: mask = 31; break;
						case 2: mask = 234; break;
						case 3: mask = 42; break;
						case 4: mask = 82; break;
						case 5: mask = 185; break;
						default: mask = 104; break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
					i++;
				} while (i < chars.length);
				// Interning gives equal strings one shared instance. Slots fill in chunk order,
				// all of the first pass before the second.
				strings[count++] = new String(chars).intern();
				// pos now points at the next length prefix. When pos reaches or passes the data
				// length, the pass ends without reading a prefix.
				pos += chunkLength;
				if (pos >= length) {
					break;
				}
				chunkLength = data.charAt(pos);
			}
			data = "";
			key = 188;
		}
		// The table is published only after both passes, so decodeString never sees a half-filled
		// table.
		encodedStrings = strings;
		decodedStrings = new String[20];
		// Must stay after encodedStrings and decodedStrings are assigned, because decodeString
		// reads both arrays. Moved earlier, it would find null arrays during class initialization.
		dateFormatter = DateTimeFormat.forPattern(decodeString(29287, -20223));
	}

	/**
	 * Loads every transcript entry of the user, then filters, sorts and maps all of them before
	 * paging in memory. The response total therefore counts the whole filtered set, not just the
	 * returned page. The bypass flag is read once at entry, and its value decides whether the view
	 * context is reset before returning.
	 */
	@Transactional
	public TrainingRecordsResponse getTrainingRecords(Pagination pagination, String query, List<String> deliveryModes, List<String> types, DateTime startDate, DateTime endDate, boolean naturalOrder, TransactionContext context) {
		Connection connection = context.getConnection();
		ContextManager contextManager = ContextManager.getContextManager();
		boolean bypass = isEnrollmentBypass();
		
		List<TranscriptEntry> entries = loadTranscriptEntries(connection, contextManager, context.assignment().orNull(), context.assignmentId().orNull(), context.getBundle());
		
		// Ids come from the unfiltered entries. The keyword search is limited to exactly these
		// ids, so it cannot match courses outside the user's transcript.
		List<String> learningIds = entries.stream().map(TranscriptEntry::getLearningId).collect(Collectors.toList());
		Predicate<TranscriptEntry> filter = buildFilter(query, deliveryModes, types, startDate, endDate, learningIds, contextManager);
		// Administrative entries are dropped in every case, even when the request sets no filter
		// at all.
		filter = filter.and(TrainingRecordsService::isNotAdministrative);
		
		List<TranscriptEntry> filteredEntries = entries.stream()
			.filter(filter)
			.collect(Collectors.toList());
		
		// The mapper is built from the filtered entries only, so its bulk lookups cover exactly
		// the records that will be mapped.
		Function<TranscriptEntry, TrainingRecordDto> mapper = buildRecordMapper(context, filteredEntries);
		Comparator<TranscriptEntry> comparator = createComparator(naturalOrder);
		
		// Sorting happens before mapping because the comparator works on TranscriptEntry fields
		// such as modified time, which the DTOs do not expose to it.
		List<TrainingRecordDto> records = filteredEntries.stream()
			.sorted(comparator)
			.map(mapper)
			.collect(Collectors.toList());
		
		TrainingRecordsResponse response = buildResponse(pagination, query, deliveryModes, types, startDate, endDate, records, context.getSchemeAndAuthority(), contextManager.getContextPath());
		// The reset runs only after the response is fully built. With the flag true, which is the
		// class-load default, the view context is left untouched.
		if (!bypass) {
			ViewContext.reset(new String[2]);
		}
		return response;
	}
	
	/**
	 * A true naturalOrder delegates to TranscriptOrdering.defaultOrder. Otherwise entries go
	 * newest-modified first: entries modified at 10:00, 12:00 and 11:00 come out as 12:00, 11:00,
	 * 10:00.
	 */
	private Comparator<TranscriptEntry> createComparator(boolean naturalOrder) {
		if(naturalOrder) {
			return TrainingRecordsService::compareOrdering;
		}

		return Comparator.comparing(TranscriptEntry::getModifiedTime).reversed();
	}
	
	/**
	 * Pages the already-sorted records and attaches links that carry only the filters that were
	 * actually set, so following a link repeats the same query.
	 */
	private TrainingRecordsResponse buildResponse(Pagination pagination, String query, List<String> deliveryModes, List<String> types, DateTime startDate, DateTime endDate, List<TrainingRecordDto> records, String schemeAndAuthority, String imagesPrefix) {
		TrainingRecordsResponse response = new TrainingRecordsResponse(pagination);
		// Offset and limit apply to the in-memory list. With offset 20, limit 10 and 25 records,
		// the page holds records 21 to 25. An offset past the end gives an empty page, not an
		// error.
		List<TrainingRecordDto> paginatedResults = records.stream()
				.skip(pagination.getOffset().intValue())
				.limit(pagination.getLimit().intValue())
				.collect(Collectors.toList());
		response.setResults(paginatedResults);
		// Parameter names are read from the string table. Each parameter is added only when its
		// filter is non-empty or non-null, matching the conditions buildFilter uses.
		List<NameValuePair> params = new ArrayList<>();
		if (StringUtils.isNotEmpty(query)) {
			params.add(new NameValuePair(decodeString(29292, -17976), query));
		}
		if (startDate != null) {
			params.add(new NameValuePair(decodeString(29298, 22202), startDate.toString(dateFormatter)));
		}
		if (endDate != null) {
			params.add(new NameValuePair(decodeString(29289, -5006), endDate.toString(dateFormatter)));
		}
		if (CollectionUtils.isNotEmpty(deliveryModes)) {
			params.add(new NameValuePair(decodeString(29296, 8259), String.join("", deliveryModes)));
		}
		if (CollectionUtils.isNotEmpty(types)) {
			params.add(new NameValuePair(decodeString(29294, -5258), String.join("", types)));
		}
		// The total is the size of the full filtered list, not of paginatedResults.
		response.getPagination().setTotalResults(records.size());
		// The caller passes the context path as imagesPrefix. withLinks receives it together with
		// the scheme and authority, a path taken from the string table, and the parameters
		// collected above.
		response.getPagination().withLinks(schemeAndAuthority, imagesPrefix, decodeString(29299, -29071), params);
		return response;
	}
	
	/**
	 * The preload step runs first on the same connection, before TranscriptLoader reads. Each
	 * loaded ItemGroup is unwrapped to its item, and the resulting list is localized for loginUser
	 * before being returned. The assignmentId argument is the value callers take from
	 * context.assignmentId().
	 */
	private List<TranscriptEntry> loadTranscriptEntries(Connection connection, ContextManager contextManager, User loginUser, String assignmentId, ResourceBundle bundle) {
		new PreloadLoginUserTranscripts(contextManager, assignmentId)
			.execute(connection);
		List<TranscriptEntry> entries = new TranscriptLoader(contextManager, false, assignmentId)
			.load(connection, true, null, true)
			.stream()
			.map(TrainingRecordsService::toEntry)
			.collect(Collectors.toList());
		
		// Called after unwrapping, so it receives the same list object that this method returns.
		new LocalizedCourseLoader(connection, contextManager, bundle).localize(loginUser, entries);
		
		return entries;
	}
	
	/**
	 * Combines criteria with AND, and an absent or empty criterion adds no condition. For example,
	 * an empty query, deliveryModes [X] and a start date give acceptAll AND module code in [X] AND
	 * range after start.
	 */
	private Predicate<TranscriptEntry> buildFilter(String query, List<String> deliveryModes, List<String> types, DateTime startDate, DateTime endDate, List<String> learningIds, ContextManager contextManager) {
		Predicate<TranscriptEntry> predicate = keywordFilter(query, learningIds, contextManager);

		if (CollectionUtils.isNotEmpty(deliveryModes)) {
			predicate = predicate.and(entry -> matchesCodes(deliveryModes, entry));
		}

		if (CollectionUtils.isNotEmpty(types)) {
			predicate = predicate.and(entry -> matchesTypes(types, entry));
		}

		if (startDate != null) {
			predicate = predicate.and(entry -> matchesStart(startDate, entry));
		}

		if (endDate != null) {
			predicate = predicate.and(entry -> matchesEnd(endDate, entry));
		}
		
		return predicate;
	}
	
	/**
	 * The search service is called once per request, not once per entry. The returned predicate
	 * only checks membership in the set of matched learning ids.
	 */
	private Predicate<TranscriptEntry> keywordFilter(String query, List<String> learningIds, ContextManager contextManager) {
		if(StringUtils.isEmpty(query)) {
			return TrainingRecordsService::acceptAll;
		}
		LearningObjectSearchRequest searchRequest = new LearningObjectSearchRequest();
		
		searchRequest.withKeyword(query);
		searchRequest.addToInclusionSet(learningIds);

		searchRequest.setStart(0);
		// The limit equals the number of loaded ids, so 30 transcript entries allow up to 30 hits.
		// The inclusion set keeps hits within those ids.
		searchRequest.setLimit(learningIds.size());
		List<LearningObjectSearchResult> results = new LearningObjectSearchService(contextManager).search(searchRequest).getItems();
		Set<String> matchingIds = results.stream()
				.map(LearningObjectSearchResult::getLearningId)
				.collect(Collectors.toSet());
		
		return entry -> hasLearningId(matchingIds, entry);
	}
	
	/**
	 * Fetches transcripts, courses, assignment references and statuses in four bulk calls keyed by
	 * id, so the returned mapper only does map lookups per entry. Transcript ids go into a set,
	 * which merges duplicates, while learning ids are passed as a list.
	 */
	private Function<TranscriptEntry, TrainingRecordDto> buildRecordMapper(TransactionContext context, List<TranscriptEntry> entries) {
		Connection connection = context.getConnection();
		ContextManager contextManager = ContextManager.getContextManager();
		
		List<String> learningIds = entries.stream()
			.map(TranscriptEntry::getLearningId)
			.collect(Collectors.toList());
		
		Set<String> transactionIds = entries.stream()
			.map(TranscriptEntry::getTranscriptId)
			.collect(Collectors.toSet());

		// Keyed by transcript id, the same key used for the assignment references below.
		Map<String, com.lorlator.appl.transcript.TranscriptEntry3> transcriptEntries = new TranscriptDao2(connection).findTranscripts(transactionIds);

		Map<String, Course> courses = Course.loadAll(context.getConnection(), learningIds);

		Map<String, AssignmentRef> assignmentRefs = new AssignmentDao(connection).findAssignments(context.assignmentId().orNull(), transactionIds);

		Map<String, Pair<Boolean, RegradeParams>> statuses = CourseStatusLoader.loadStatusesByIds(connection, learningIds, contextManager);
		
		return entry -> toTrainingRecord(context, courses, transcriptEntries, assignmentRefs, statuses, entry);
	}

	/**
	 * Resolves the transcript entry with an access check, the course, and the enrollment owned by
	 * the current user, then picks a session source by course kind. If neither branch applies, an
	 * empty list is returned.
	 */
	@Transactional
	public AvailableSessionsResponse getAvailableSessions(TransactionContext context, String enrollmentId) throws BadRequestException {
		Connection connection = context.getConnection();
		final TranscriptEntry3 transcriptEntry = findTranscriptEntry(connection, context.getBundle(), enrollmentId, context.assignmentId().orNull());
		final Course course = findCourse(connection, context.getBundle(), transcriptEntry.getLearningId());
		final Enrollment2 courseEntry = findCourseEntry(connection, context.getBundle(), context.assignment().orNull(), enrollmentId);
		// Looks up the session the enrollment currently holds, not a requested one.
		final CourseFilter entryFilter = course.getSessions().get(courseEntry.getSessionId());
		final boolean selectSessionNeeded = transcriptEntry.getCourseType() == CourseStatus.SELECT_SESSION_NEEDED;

		// Rejects the call only when the transcript entry is waiting for a session choice and that
		// session's enrollment is closed. Entries with any other course type continue even if
		// enrollment is closed.
		if (selectSessionNeeded && !entryFilter.isEnrollmentOpen(connection)) {
			throw new PermissionDeniedException(context.getBundle().getString(decodeString(29286, 27955)));
		}

		List<AvailableSession> sessions = Collections.emptyList();

		final Module navItem = course.getKind();
		// ROOT kinds also need session selection enabled in the system enrollment settings. For
		// other kinds the isDefaultEnabled test repeats a check that findCourse has already
		// enforced by throwing.
		if (ContextManager.getContextManager().getSystemConfig().getEnrollmentSettings().isSessionSelectionEnabled() && Module.ROOT == navItem) {
			sessions = loadAvailableSessions(context, course, selectSessionNeeded);
		} else if (Module.ROOT != navItem && navItem.isDefaultEnabled()) {
			sessions = sessionsForEntry(context, transcriptEntry, course, selectSessionNeeded);
		}
		return AvailableSessionsResponse.builder().data(sessions).build();
	}

	/**
	 * Builds an ActiveScheduleList from a copy of the course's sessions, the current time, the
	 * session-settings flag and the assignment. listVisible, using a new SlotAllocator on the same
	 * connection, decides which sessions are shown, and each one is converted through toNavRecord.
	 */
	private List<AvailableSession> loadAvailableSessions(TransactionContext context, Course course, boolean selectSessionNeeded) {
		ContextManager contextManager = ContextManager.getContextManager();
		Connection connection = context.getConnection();

		final ActiveScheduleList filterSelector = new ActiveScheduleList(connection, new ArrayList<>(course.getSessionContainer().getSessions()
				.values()), new Timestamp(System.currentTimeMillis()), contextManager.getSettings().getSessionSettings()
				.isEnabled(), selectSessionNeeded, contextManager, context.assignment());

		final List<CourseSession2> sessions = new ArrayList<>(filterSelector.listVisible(new SlotAllocator(connection)));

		// An empty visible list returns the shared immutable empty list instead of mapping
		// nothing.
		if (CollectionUtils.isNotEmpty(sessions)) {
			return sessions.stream()
					.map(session -> toNavRecord(context, course, session))
					.collect(Collectors.toList());
		}

		return Collections.emptyList();
	}

	/**
	 * Keeps loaded sessions in three steps: they must match the entry's record via SessionMatcher,
	 * must not be closed, and must be selectable.
	 */
	private List<AvailableSession> sessionsForEntry(TransactionContext context, TranscriptEntry3 transcriptEntry, Course course, boolean selectSessionNeeded) {
		ContextManager contextManager = ContextManager.getContextManager();
		Connection connection = context.getConnection();
		ConnectionProvider connectionProvider = new ConnectionProvider(connection, contextManager);
		// Wraps the transcript entry's record in the learningspace TranscriptEntry type that
		// SessionMatcher takes.
		com.lorlator.tx.course.learningspace.TranscriptEntry entryRecord = new com.lorlator.tx.course.learningspace.TranscriptEntry(transcriptEntry.getRecord());
		
		List<ChargeRecord> sessions = connectionProvider.loadSessions(transcriptEntry.getLearningId());
		
		List<ChargeRecord> filteredSessions = sessions.stream()
			.filter(session -> matchesSession(entryRecord, contextManager, connection, session))
			.collect(Collectors.toList())
			.stream()
			.filter(TrainingRecordsService::isAvailable)
			.filter(session -> isSelectable(selectSessionNeeded, session))
			.collect(Collectors.toList());

		return filteredSessions.stream().map(session -> toSessionRecord(context, course, session)).collect(Collectors.toList());
	}
	
	/**
	 * The cast makes the call resolve to the CourseFilter overload. Without it, overload
	 * resolution would pick this ChargeRecord method again and it would call itself endlessly.
	 */
	private AvailableSession toSessionRecord(TransactionContext context, Course course, ChargeRecord session) {
		return toSessionRecord(context, course, (CourseFilter) session);
	}
	
	/**
	 * Asks CoursesService only for the class schedule and enrollment availability sections.
	 * Scheduling conflicts are read only for non-ROOT kinds; for ROOT courses the field stays
	 * null.
	 */
	private AvailableSession toSessionRecord(TransactionContext context, Course course, CourseFilter session) {
		SessionDto dto = CoursesService.getSessionDto(
				context,
				session.getId(),
				session,
				course,
				Arrays.asList(CourseAction2.CLASS_SCHEDULE, CourseAction2.ENROLLMENT_AVAILABILITY));
		
		List conflictingSessions = null;
		if (Module.ROOT != course.getKind()) {
			conflictingSessions = dto.getEnrollmentAvailability()
					.getSchedulingConflicts();
		}

		return AvailableSession.builder()
					.session(SessionInfo.builder()
							.sessionDetails(dto.getSessionDetails())
							.classSchedule(dto.getClassSchedule())
							.build())
					.schedulingConflicts(conflictingSessions)
					.build();
	}
	
	/**
	 * The cast routes sessions from ActiveScheduleList into the shared CourseFilter overload, the
	 * same one used for ChargeRecord sessions.
	 */
	private AvailableSession toNavRecord(TransactionContext context, Course course, CourseSession2 session) {
		return toSessionRecord(context, course, (CourseFilter) session);
	}

	/**
	 * Checks the requested session id against the course before loading the enrollment. The
	 * enrollment's status then picks the path: SELECT_SESSION_NEEDED goes to enrollInCourse, and
	 * every other status goes to checkSessionEnrollment, which throws unless enrollment passes.
	 * The bypass state is captured once at entry.
	 */
	@Transactional
	public TrainingRecordInfo enroll(TransactionContext context, String enrollmentId, EnrollRequestBody body) throws BadRequestException {
		Connection connection = context.getConnection();
		final boolean enrollmentTransaction = isBypassDisabled();
		final TranscriptEntry3 transcriptEntry = findTranscriptEntry(connection, context.getBundle(), enrollmentId, context.assignmentId().orNull());
		final Course course = findCourse(connection, context.getBundle(), transcriptEntry.getLearningId());

		final String sessionId = body.getSessionId();
		validateSessionId(context.getBundle(), course, sessionId);
		
		final Enrollment2 courseEntry = findCourseEntry(connection, context.getBundle(), context.assignment().orNull(), enrollmentId);
		// This is the enrollment's current session and is used for the open check. The target
		// session is body.getSessionId().
		final CourseFilter filter = course.getSessions().get(courseEntry.getSessionId());
		
		TrainingRecordInfo selectSessionBlockTranscriptRecord = null; 
		if(courseEntry.getStatus() == CourseStatus.SELECT_SESSION_NEEDED ) {
			if (!filter.isEnrollmentOpen(connection)) {
				throw new PermissionDeniedException(context.getBundle().getString(decodeString(29280, -485)));
			}
			selectSessionBlockTranscriptRecord = enrollInCourse(context, course, courseEntry, enrollmentId, body);
		} else {
			checkSessionEnrollment(context, course, sessionId, enrollmentId, filter);
		}
		
		// A null record means either enrollInCourse processed the enrollment directly and
		// succeeded, or checkSessionEnrollment passed. The transcript is reloaded by id so the
		// response reflects what this transaction wrote.
		if(selectSessionBlockTranscriptRecord == null) {
			TranscriptDao2 transcriptDao = new TranscriptDao2(connection);
			final TranscriptEntry3 transcriptEntr2 = transcriptDao.findTranscript(enrollmentId);
			AssignmentRef assignmentRef = new AssignmentDao(connection).findAssignment(transcriptEntr2.getUserId(), transcriptEntr2.getTranscriptId());
			Pair<Boolean, RegradeParams> statusRecord = CourseStatusLoader.loadStatus(connection, transcriptEntr2.getLearningId(), ContextManager.getContextManager());
			return CoursesService.getTrainingRecordInfo(context, transcriptEntr2, course, assignmentRef, statusRecord, context.assignment().orNull(), false);
		}
		else if(ViewContext.current() == null) {
			setEnrollmentBypass(!enrollmentTransaction);
		}
		
		return selectSessionBlockTranscriptRecord;
	}

	/**
	 * canAccess decides with loggedInUserId, which callers fill from context.assignmentId(). When
	 * access is denied, a localized message from the string table is thrown.
	 */
	private TranscriptEntry3 findTranscriptEntry(Connection connection, MessageBundle bundle, String enrollmentId, String loggedInUserId) {
		final TranscriptDao2 transcriptDao = new TranscriptDao2(connection);

		final TranscriptEntry3 transcriptEntry = transcriptDao.findTranscript(enrollmentId);
		if (!transcriptDao.canAccess(ContextManager.getContextManager(), transcriptEntry, loggedInUserId)) {
			throw new PermissionDeniedException(bundle.getString(decodeString(29281, 15015)));
		}
		
		return transcriptEntry;
	}

	/**
	 * loadKind must run before getKind is read. A missing course raises ResourceNotFoundException
	 * naming the id, and a kind that is not default-enabled raises BadRequestException.
	 */
	private Course findCourse(Connection connection, MessageBundle bundle, String learningObjectId) throws BadRequestException {
		final Course course = Course.find(connection, learningObjectId);
		if (course == null) {
			throw new ResourceNotFoundException(decodeString(29291, -17002), learningObjectId);
		}
		course.loadKind(connection);
		if (!course.getKind().isDefaultEnabled()) {
			throw new BadRequestException(bundle.getString(decodeString(29282, -32473)));
		}
		
		return course;
	}

	/**
	 * A null, empty or whitespace id such as "  " gives BadRequestException. A non-blank id that
	 * is not a key of the course's session map gives ResourceNotFoundException naming that id.
	 */
	private void validateSessionId(MessageBundle bundle, Course course, final String sessionId) throws BadRequestException {
		if (StringUtils.isBlank(sessionId)) {
			throw new BadRequestException(bundle.getString(decodeString(29293, -27546)));
		}
		
		final CourseFilter filter = course.getSessions().get(sessionId);
		if (filter == null) {
			throw new ResourceNotFoundException(decodeString(29285, 4287), sessionId);
		}
	}

	/**
	 * Runs its checks in order and stops at the first failure. Prompt-user sessions are refused
	 * first, then the access checker is consulted, and prerequisites are checked only when the
	 * system configuration enables them.
	 */
	private void checkEnrollmentAllowed(Connection connection, MessageBundle bundle, Course course, String sessionId, String loggedInUserId) {
		ContextManager contextManager = ContextManager.getContextManager();
		CourseFilter entryFilter = course.getSessions().get(sessionId);

		if (entryFilter.getPromptMode() == PromptMode.PROMPT_USER) {
			throw new PermissionDeniedException(bundle.getString(decodeString(29284, -26740)));
		}

		if (!EnrollmentAccessChecker.canEnroll(course, sessionId, contextManager)) {
			throw new PermissionDeniedException(bundle.getString(decodeString(29283, 6951)));
		}

		if (!contextManager.getSystemConfig().isPrerequisiteCheckEnabled()) return;
		if (ActionOutcome.arePrerequisitesMet(course, connection, loggedInUserId, contextManager, true)) return;
		throw new PermissionDeniedException(bundle.getString(decodeString(29295, -21907)));
	}

	/**
	 * A null user, a missing row and a row owned by another user all end in the same
	 * PermissionDeniedException, so callers cannot tell them apart. SQL failures are wrapped in
	 * IllegalStateException instead.
	 */
	private Enrollment2 findCourseEntry(Connection connection, MessageBundle bundle, User user, String enrollmentId) {
		Enrollment2 record = null;
		if (user != null) {
			final Enrollment2 enrollment;
			try {
				enrollment = new EnrollmentDao(connection).findByID(enrollmentId);
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
			if (enrollment != null && user.getUserId().equals(enrollment.getUserId())) {
				record = enrollment;
			}
		}
		
		if (record == null) {
			throw new PermissionDeniedException(bundle.getString(decodeString(29288, 4051)));
		}
		
		return record;
	}

	/**
	 * Runs for enrollments waiting for a session choice. After the permission checks, it resolves
	 * the session container and its catalog settings to decide whether a session transfer
	 * assignment applies. If not, EnrollmentProcessor handles the enrollment and success returns
	 * null; if it does, the work goes to CoursesService.enrollInSession with a temporary
	 * enrollment context.
	 */
	private TrainingRecordInfo enrollInCourse(TransactionContext context, Course course, Enrollment2 courseEntry, String enrollmentId, EnrollRequestBody body)
			throws BadRequestException {
		final ContextManager contextManager = ContextManager.getContextManager();
		final Connection connection = context.getConnection();

		final MessageBundle mb = context.getBundle();
		
		String loggedInUserId = context.assignmentId().orNull();
		final String sessionId = body.getSessionId();
		checkEnrollmentAllowed(connection, mb, course, sessionId, loggedInUserId);
		
		String sessionContainerPath = new CourseSessionResolver(contextManager).resolve(connection, course, context.assignment()).getId();
		CatalogSettings ctreq = CatalogSettings.fetch(connection, sessionContainerPath);
		
		final CourseEnrollmentContext enrollmentContext = new CourseEnrollmentContext();

		// The context copies the current enrollment's course, transcript id, held session and
		// status, marked confirmed. The target session id is passed separately to the processing
		// calls.
		enrollmentContext.courseId = courseEntry.getCourseId();
		enrollmentContext.recordId = courseEntry.getTranscriptId();
		enrollmentContext.sessionId = courseEntry.getSessionId();
		enrollmentContext.status = courseEntry.getStatus();
		enrollmentContext.confirmed = true;
		
		// The result decides the path: not applicable means direct processing below, applicable
		// means enrollInSession further down.
		boolean session_transfer_needed = AssignmentRecord.isApplicable(contextManager, connection, course, AssignmentStatus.SESSION_TRANSFER, true, ctreq, sessionContainerPath);
		if (!session_transfer_needed) {
			final ApprovalState approvalState;
			try {
				approvalState = EnrollmentProcessor.processEnrollment(context, enrollmentContext, sessionId, loggedInUserId, EnrollmentSource.SELF);
			} catch (SQLException e) {
				// A SQL failure becomes PermissionDeniedException whose message is the string
				// table entry itself, not a bundle lookup as in the other denials here.
				throw new PermissionDeniedException(decodeString(29290, -10869));
			}
			
			// Returning null tells enroll to reload the transcript and build the response itself.
			if (ApprovalState.SUCCESSFUL == approvalState) {
				return null;
			}
			
			// A failed prerequisite gets its own message. Every other unsuccessful state shares
			// the table entry 29280, the same message enroll uses for closed enrollment.
			if (!Prerequisite.isPrerequisiteFulfilled(approvalState)) {
				throw new PermissionDeniedException(mb.getString(decodeString(29297, 4418)));
			}
			
			throw new PermissionDeniedException(mb.getString(decodeString(29280, -485)));
		}

		// The enrollment context is stored in the user session only while enrollInSession runs.
		// The finally block clears it even when that call throws, so later requests in the same
		// session do not pick it up.
		context.getUserSession()
			.getEnrollmentState()
			.setEnrollmentContext(enrollmentContext);
		try {
			return CoursesService.enrollInSession(context, course, sessionId, body, true, enrollmentId);
		} finally {
			context.getUserSession().getEnrollmentState().setEnrollmentContext((CourseEnrollmentContext) null);
		}
	}

	/**
	 * Runs the enrollment service's checkEnrollment for the KNOWLEDGE_CENTER area, and a non-blank
	 * message key is thrown as its localized text. Otherwise validateEnrollment runs with self as
	 * the source and the session's charges, and an error listed under this enrollment id is thrown
	 * as-is.
	 */
	private void checkSessionEnrollment(TransactionContext context, Course course, String sessionId, String enrollmentId, CourseFilter filter) {
		final Connection connection = context.getConnection();
		final boolean enrollmentTransation = isBypassDisabled();
		
		ResourceBundle bundle = context.getBundle();
		ErrorMessage em = context.getEnrollmentService()
			.checkEnrollment(connection, bundle, context.getAccessControl(), course, enrollmentId, sessionId, context.assignment().orNull(), false, false, AppArea.KNOWLEDGE_CENTER, false);

		// A null result and a blank message key both count as passing checkEnrollment.
		if (em == null || StringUtils.isBlank(em.getMessageKey())) {
			Map<String, String> errMsgs = context.getEnrollmentService()
					.validateEnrollment(		
						connection
						, bundle
						, course.getCourseId()
						, filter
						, sessionId
						, EnrollmentContextFactory.create(context)
						, context.isSystemAdministrator()
						, true
						, false
						, context
						, null
						, EnrollmentSource.SELF
						, filter.getCharges(connection, false)
						, false
						, null
						, 0.0
						, null
						, context.assignmentId().orNull()
						, context.getUserSession()
						, false);

			// Only the message stored under this enrollment id is checked. Entries under other
			// keys in the returned map are not looked at.
			if (StringUtils.isNotBlank(errMsgs.get(enrollmentId))) {
				throw new PermissionDeniedException(errMsgs.get(enrollmentId));
			}
			// With the bypass disabled, execution falls through to the error below.
			if (!enrollmentTransation) {
				return;
			}
		}

		throw new PermissionDeniedException(bundle.getString(em.getMessageKey()));
	}
	
	/**
	 * Courses and statuses are looked up by learning id, transcripts and assignment references by
	 * transcript id. A key missing from its map hands null to CoursesService.
	 */
	private static TrainingRecordDto toTrainingRecord(TransactionContext context, Map<String, Course> courses, Map<String, com.lorlator.appl.transcript.TranscriptEntry3> transcriptEntries, Map<String, AssignmentRef> assignmentRefs, Map<String, Pair<Boolean, RegradeParams>> statuses, TranscriptEntry entry) {
		return TrainingRecordDto.builder()
			.courseCoreInfo(CoursesService.getCourseCoreInfo(context, courses.get(entry.getLearningId())))
			.trainingRecordInfo(CoursesService.getTrainingRecordInfo(
				context
				, transcriptEntries.get(entry.getTranscriptId())
				, courses.get(entry.getLearningId())
				, assignmentRefs.get(entry.getTranscriptId())
				, statuses.get(entry.getLearningId())
				, context.assignment().orNull(), false))
			.build();
	}

	private static boolean hasLearningId(Set<String> matchingIds, TranscriptEntry entry) {
		return matchingIds.contains(entry.getLearningId());
	}

	/**
	 * Used for an empty query so that buildFilter can always chain further conditions with and().
	 */
	private static boolean acceptAll(TranscriptEntry entry) {
		return true;
	}

	/**
	 * The Timestamp is built from the DateTime's epoch millis, so the comparison uses the same
	 * instant whatever zone the request date carries.
	 */
	private static boolean matchesStart(DateTime startDate, TranscriptEntry entry) {
		return entry.getRange().isAfter(new Timestamp(startDate.getMillis()));
	}

	private static boolean matchesEnd(DateTime endDate, TranscriptEntry entry) {
		return entry.getRange().isBefore(new Timestamp(endDate.getMillis()));
	}

	/**
	 * Module.keyFunction turns the entry's module into a code. List.contains then compares it with
	 * String equality against the requested values, so case must match exactly.
	 */
	private static boolean matchesCodes(List<String> deliveryCodes, TranscriptEntry entry) {
		return deliveryCodes.contains(Module.keyFunction.apply(entry.getModule()));
	}

	/**
	 * Reads the category field directly and matches its value exactly against the requested types.
	 */
	private static boolean matchesTypes(List<String> objectTypes, TranscriptEntry entry) {
		return objectTypes.contains(entry.category.getValue());
	}

	/**
	 * Drops sessions reporting isClosed, so only open sessions are offered.
	 */
	private static boolean isAvailable(ChargeRecord chargeRecord) {
		return !chargeRecord.isClosed();
	}
	
	/**
	 * With no session choice pending every session passes. While a choice is pending, prompt-user
	 * sessions are dropped: selectSessionNeeded true plus PROMPT_USER gives false.
	 */
	private static boolean isSelectable(boolean selectSessionNeeded, ChargeRecord filter) {
		return !selectSessionNeeded || (PromptMode.PROMPT_USER != filter.getPromptMode());
	}
	
	private static boolean matchesSession(com.lorlator.tx.course.learningspace.TranscriptEntry entryRecord, ContextManager contextManager, Connection connection, ChargeRecord session) {
		return SessionMatcher.matches(session, entryRecord, contextManager, connection);
	}

	/**
	 * Unwraps each loaded group to its item field, the plain entry that later steps filter and
	 * sort.
	 */
	private static TranscriptEntry toEntry(ItemGroup<TranscriptEntry> source) {
		return source.item;
	}

	private static int compareOrdering(TranscriptEntry first, TranscriptEntry second) {
		return TranscriptOrdering.defaultOrder()
				.compare(first, second);
	}
	
	/**
	 * Compares by identity with the ADMINISTRATIVE_ENTRY constant. getTrainingRecords ANDs this
	 * onto every filter.
	 */
	private static boolean isNotAdministrative(TranscriptEntry entry) {
		return entry.getStatus() != CourseStatus.ADMINISTRATIVE_ENTRY;
	}
	
	/**
	 * Public and static, so a call from any code changes how getTrainingRecords, enroll and
	 * checkSessionEnrollment behave for all later requests.
	 */
	public static void setEnrollmentBypass(boolean enrollment) {
		TrainingRecordsService.enrollmentBypass = enrollment; 
	}
	
	public static boolean isEnrollmentBypass() {
		return enrollmentBypass;
	}

	/**
	 * enroll and checkSessionEnrollment read this negated form. It is false under the class-load
	 * default.
	 */
	public static boolean isBypassDisabled() {
		return !isEnrollmentBypass();
	}

	// Decodes an entry of the string table on first use and caches it.
	private static String decodeString(int id, int seed) {
		// Turns the id into a slot. For example, 29287 ^ 29283 = 4 and 29299 ^ 29283 = 16; the
		// mask keeps the index within 16 bits.
		int index = (id ^ 0x7263) & 0xffff;
		// Each slot is decoded at most once and then served from the cache. Nothing synchronizes
		// this, so two threads may decode the same slot, and both store the same interned result.
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int shift;
			// The low byte of the first stored char picks a shift from a fixed 256-way lookup (255
			// cases plus default). The first char is then decoded along with the rest.
			switch (chars[0] & 0xff) {
				case 0: shift = 253; break;
				case 1: shift = 236; break;
				case 2: shift = 71; break;
				case 3: shift = 251; break;
				case 4: shift = 14; break;
				case 5: shift = 86; break;
				case 6: shift = 133; break;
				case 7: shift = 59; break;
				case 8: shift = 154; break;
				case 9: shift = 109; break;
				case 10: shift = 30; break;
				case 11: shift = 118; break;
				case 12: shift = 167; break;
				case 13: shift = 221; break;
				case 14: shift = 254; break;
				case 15: shift = 55; break;
				case 16: shift = 135; break;
				case 17: shift = 103; break;
				case 18: shift = 153; break;
				case 19: shift = 143; break;
				case 20: shift = 120; break;
				case 21: shift = 94; break;
				case 22: shift = 212; break;
				case 23: shift = 131; break;
				case 24: shift = 170; break;
				case 25: shift = 43; break;
				case 26: shift = 99; break;
				case 27: shift = 104; break;
				case 28: shift = 168; break;
				case 29: shift = 252; break;
				case 30: shift = 77; break;
				case 31: shift = 61; break;
				case 32: shift = 27; break;
				case 33: shift = 225; break;
				case 34: shift = 169; break;
				case 35: shift = 165; break;
				case 36: shift = 56; break;
				case 37: shift = 112; break;
				case 38: shift = 227; break;
				case 39: shift = 146; break;
				case 40: shift = 102; break;
				case 41: shift = 130; break;
				case 42: shift = 93; break;
				case 43: shift = 178; break;
				case 44: shift = 152; break;
				case 45: shift = 134; break;
				case 46: shift = 73; break;
				case 47: shift = 157; break;
				case 48: shift = 54; break;
				case 49: shift = 110; break;
				case 50: shift = 12; break;
				case 51: shift = 219; break;
				case 52: shift = 21; break;
				case 53: shift = 177; break;
				case 54: shift = 60; break;
				case 55: shift = 176; break;
				case 56: shift = 79; break;
				case 57: shift = 197; break;
				case 58: shift = 84; break;
				case 59: shift = 37; break;
				case 60: shift = 22; break;
				case 61: shift = 160; break;
				case 62: shift = 181; break;
				case 63: shift = 64; break;
				case 64: shift = 122; break;
				case 65: shift = 208; break;
				case 66: shift = 216; break;
				case 67: shift = 19; break;
				case 68: shift = 190; break;
				case 69: shift = 237; break;
				case 70: shift = 191; break;
				case 71: shift = 132; break;
				case 72: shift = 172; break;
				case 73: shift = 200; break;
				case 74: shift = 72; break;
				case 75: shift = 179; break;
				case 76: shift = 35; break;
				case 77: shift = 226; break;
				case 78: shift = 66; break;
				case 79: shift = 206; break;
				case 80: shift = 228; break;
				case 81: shift = 74; break;
				case 82: shift = 248; break;
				case 83: shift = 88; break;
				case 84: shift = 4; break;
				case 85: shift = 231; break;
				case 86: shift = 85; break;
				case 87: shift = 105; break;
				case 88: shift = 90; break;
				case 89: shift = 156; break;
				case 90: shift = 142; break;
				case 91: shift = 80; break;
				case 92: shift = 194; break;
				case 93: shift = 155; break;
				case 94: shift = 91; break;
				case 95: shift = 29; break;
				case 96: shift = 220; break;
				case 97: shift = 40; break;
				case 98: shift = 20; break;
				case 99: shift = 57; break;
				case 100: shift = 3; break;
				case 101: shift = 213; break;
				case 102: shift = 148; break;
				case 103: shift = 186; break;
				case 104: shift = 136; break;
				case 105: shift = 41; break;
				case 106: shift = 5; break;
				case 107: shift = 108; break;
				case 108: shift = 158; break;
				case 109: shift = 65; break;
				case 110: shift = 174; break;
				case 111: shift = 164; break;
				case 112: shift = 48; break;
				case 113: shift = 101; break;
				case 114: shift = 205; break;
				case 115: shift = 28; break;
				case 116: shift = 82; break;
				case 117: shift = 224; break;
				case 118: shift = 192; break;
				case 119: shift = 218; break;
				case 120: shift = 26; break;
				case 121: shift = 125; break;
				case 122: shift = 162; break;
				case 123: shift = 42; break;
				case 124: shift = 81; break;
				case 125: shift = 76; break;
				case 126: shift = 96; break;
				case 127: shift = 199; break;
				case 128: shift = 38; break;
				case 129: shift = 210; break;
				case 130: shift = 151; break;
				case 131: shift = 50; break;
				case 132: shift = 23; break;
				case 133: shift = 67; break;
				case 134: shift = 116; break;
				case 135: shift = 62; break;
				case 136: shift = 202; break;
				case 137: shift = 187; break;
				case 138: shift = 78; break;
				case 139: shift = 18; break;
				case 140: shift = 230; break;
				case 141: shift = 234; break;
				case 142: shift = 183; break;
				case 143: shift = 149; break;
				case 144: shift = 232; break;
				case 145: shift = 119; break;
				case 146: shift = 89; break;
				case 147: shift = 145; break;
				case 148: shift = 126; break;
				case 149: shift = 141; break;
				case 150: shift = 7; break;
				case 151: shift = 87; break;
				case 152: shift = 207; break;
				case 153: shift = 184; break;
				case 154: shift = 247; break;
				case 155: shift = 16; break;
				case 156: shift = 171; break;
				case 157: shift = 163; break;
				case 158: shift = 204; break;
				case 159: shift = 175; break;
				case 160: shift = 9; break;
				case 161: shift = 214; break;
				case 162: shift = 25; break;
				case 163: shift = 6; break;
				case 164: shift = 127; break;
				case 165: shift = 114; break;
				case 166: shift = 201; break;
				case 167: shift = 52; break;
				case 168: shift = 36; break;
				case 169: shift = 51; break;
				case 170: shift = 173; break;
				case 171: shift = 229; break;
				case 172: shift = 113; break;
				case 173: shift = 242; break;
				case 174: shift = 107; break;
				case 175: shift = 97; break;
				case 176: shift = 161; break;
				case 177: shift = 15; break;
				case 178: shift = 63; break;
				case 179: shift = 47; break;
				case 180: shift = 10; break;
				case 181: shift = 44; break;
				case 182: shift = 159; break;
				case 183: shift = 245; break;
				case 184: shift = 123; break;
				case 185: shift = 166; break;
				case 186: shift = 140; break;
				case 187: shift = 193; break;
				case 188: shift = 144; break;
				case 189: shift = 239; break;
				case 190: shift = 241; break;
				case 191: shift = 233; break;
				case 192: shift = 250; break;
				case 193: shift = 34; break;
				case 194: shift = 147; break;
				case 195: shift = 121; break;
				case 196: shift = 45; break;
				case 197: shift = 139; break;
				case 198: shift = 2; break;
				case 199: shift = 69; break;
				case 200: shift = 75; break;
				case 201: shift = 195; break;
				case 202: shift = 188; break;
				case 203: shift = 211; break;
				case 204: shift = 128; break;
				case 205: shift = 196; break;
				case 206: shift = 115; break;
				case 207: shift = 255; break;
				case 208: shift = 92; break;
				case 209: shift = 95; break;
				case 210: shift = 106; break;
				case 211: shift = 17; break;
				case 212: shift = 215; break;
				case 213: shift = 182; break;
				case 214: shift = 235; break;
				case 215: shift = 238; break;
				case 216: shift = 244; break;
				case 217: shift = 58; break;
				case 218: shift = 209; break;
				case 219: shift = 83; break;
				case 220: shift = 13; break;
				case 221: shift = 129; break;
				case 222: shift = 33; break;
				case 223: shift = 137; break;
				case 224: shift = 243; break;
				case 225: shift = 1; break;
				case 226: shift = 185; break;
				case 227: shift = 98; break;
				case 228: shift = 203; break;
				case 229: shift = 240; break;
				case 230: shift = 124; break;
				case 231: shift = 39; break;
				case 232: shift = 198; break;
				case 233: shift = 246; break;
				case 234: shift = 31; break;
				case 235: shift = 223; break;
				case 236: shift = 111; break;
				case 237: shift = 53; break;
				case 238: shift = 249; break;
				case 239: shift = 217; break;
				case 240: shift = 49; break;
				case 241: shift = 138; break;
				case 242: shift = 222; break;
				case 243: shift = 8; break;
				case 244: shift = 24; break;
				case 245: shift = 117; break;
				case 246: shift = 70; break;
				case 247: shift = 100; break;
				case 248: shift = 150; break;
				case 249: shift = 189; break;
				case 250: shift = 68; break;
				case 251: shift = 0; break;
				case 252: shift = 46; break;
				case 253: shift = 32; break;
				case 254: shift = 180; break;
				default: shift = 11; break;
			}
			// Each key is a seed byte minus shift, wrapped into 0 to 255. With seed 8259 = 0x2043,
			// the low byte is 67 and the high byte 32; with shift 100, the even key is 67 - 100 =
			// -33, which becomes 223. A negative seed such as -20223 becomes 45313 = 0xB101 after
			// masking, giving bytes 1 and 177.
			int evenKey = (seed & 0xff) - shift;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// The same wrap applies to the high seed byte. In the example above, 32 - 100 = -68
			// becomes 188.
			int oddKey = ((seed & 0xffff) >>> 8) - shift;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions each keep their own rolling key. After each char, the key is
			// rotated right by 3 within 8 bits and XORed with the decoded char, so every output
			// depends on all earlier outputs of the same parity. For example, 223 = 11011111
			// rotates to 11111011 = 251.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// Interned before caching, so repeated calls for the same id return the identical
			// instance.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
