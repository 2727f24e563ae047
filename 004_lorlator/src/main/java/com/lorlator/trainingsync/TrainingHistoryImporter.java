/*
 * Imports the training records of a TrainingHistory document as course sessions and transcript
 * results, and returns a report of records it skipped. convert passes this importer and the
 * history to the task executor as a RegradeParams task, and importHistoryFor lets package helpers
 * run importHistory with a connection. Each record then goes through importRecord in order: module
 * id check, course id lookup or auto-creation, session choice and course save (resolveTargets),
 * user lookup, and enrolInItems, which records a result against the one matching transcript entry.
 * Every rejection is added to the shared skipLog, and message texts come from decode's lazily
 * filled string cache.
 */
package com.lorlator.trainingsync;

import com.google.common.collect.Iterables;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.TranscriptService;
import com.lorlator.appl.course.CourseResult;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.User;
import com.lorlator.mail.LogContext;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.CopyContext;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.graph.TaskExecutor;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.net.Content;
import com.lorlator.report.ImportReport;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Range;
import com.lorlator.util.Elements;
import com.lorlator.util.Converter2;
import com.lorlator.util.Hashes;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;
import com.netdimensions._2010._03.traininghistory.TrainingHistory;
import com.netdimensions._2010._03.traininghistory.TrainingRecord;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * One instance keeps a single ImportReport for its whole life, so failures from every convert call
 * on the same importer build up in the same report.
 */
public final class TrainingHistoryImporter implements Converter2
{
	// Per-position masks used when unpacking the encoded string table
	private static final int[] CHUNK_MASK = { 224, 201, 130, 250, 219, 85, 180 };

	// Lookup table used when decoding a single entry of the string table
	private static final int[] KEY_TABLE = {
			128, 90, 186, 20, 176, 37, 41, 183, 241, 56, 143, 53, 48, 137, 236, 252,
			82, 13, 108, 146, 113, 40, 148, 167, 165, 215, 140, 104, 36, 145, 173, 182,
			177, 73, 46, 135, 96, 211, 242, 62, 23, 30, 238, 187, 101, 116, 227, 72,
			22, 57, 117, 61, 99, 204, 163, 234, 245, 60, 159, 42, 50, 192, 6, 189,
			161, 154, 120, 14, 103, 1, 2, 74, 157, 121, 233, 155, 205, 150, 254, 172,
			127, 64, 67, 5, 130, 76, 114, 229, 228, 174, 224, 122, 45, 84, 124, 71,
			0, 38, 206, 47, 158, 216, 193, 198, 246, 70, 138, 65, 166, 255, 55, 49,
			79, 115, 11, 111, 18, 184, 134, 92, 28, 133, 223, 43, 212, 93, 214, 35,
			153, 95, 194, 175, 226, 102, 250, 118, 168, 237, 210, 66, 132, 197, 191, 100,
			126, 144, 181, 222, 109, 219, 33, 180, 149, 207, 80, 52, 239, 24, 217, 81,
			3, 225, 87, 220, 136, 34, 98, 51, 106, 68, 25, 119, 196, 16, 201, 190,
			253, 54, 203, 17, 141, 125, 97, 202, 4, 160, 8, 248, 85, 200, 129, 249,
			75, 185, 251, 112, 162, 105, 131, 123, 107, 208, 231, 21, 142, 235, 171, 179,
			151, 247, 78, 12, 164, 83, 29, 243, 19, 91, 156, 63, 232, 32, 77, 152,
			9, 89, 44, 94, 170, 188, 26, 209, 88, 86, 230, 244, 221, 139, 59, 240,
			199, 169, 218, 7, 15, 69, 10, 178, 195, 39, 58, 147, 213, 110, 31, 27 };

	/**
	 * Holds the 19 unpacked table entries, indexed by the slot number that decode derives from its
	 * first argument.
	 */
	private static final String[] ENCODED_STRINGS;
	/**
	 * Cache of decoded entries with the same indexing as ENCODED_STRINGS; a slot stays null until
	 * decode first asks for it.
	 */
	private static final String[] DECODED_STRINGS;
	/**
	 * This is the same entry that notifyRecord and resolveTargets get by calling decode with the
	 * same two arguments.
	 */
	private static final String LOADER_NAME;

	/**
	 * Unpacks two blobs one after the other into a single array, each blob with its own first
	 * chunk length and key, and each chunk unmasked with its blob's key.
	 */
	static
	{
		// Unpack the encoded string table from its two blobs
		final String[] strings = new String[19];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int chunkLength = 38;
		int key = 47;
		boolean lastBlob = false;
		int index = -1;
		while (true)
		{
			index++;
			// The pre-increment skips the character that held this chunk's length; on the first
			// pass it moves the start index from -1 to 0.
			strings[count++] = unmask(blob.substring(index, index + chunkLength), key);
			if ((index += chunkLength) < blobLength)
			{
				// The character just after a chunk gives the length of the next chunk, so the blob
				// is a chain of length-prefixed chunks.
				chunkLength = blob.charAt(index);
				continue;
			}
			if (lastBlob)
			{
				break;
			}
			// Switches to the second blob with its own first length and key; lastBlob makes the
			// loop end once this blob is used up.
			blob = "";
			blobLength = blob.length();
			chunkLength = 22;
			key = 164;
			lastBlob = true;
			index = -1;
		}
		ENCODED_STRINGS = strings;
		DECODED_STRINGS = new String[19];
		// Must come after both arrays are assigned, because decode reads ENCODED_STRINGS and
		// writes DECODED_STRINGS.
		LOADER_NAME = decode(-13847, 18318);
	}

	private final CourseDao courseDao;
	private final boolean autoCreate;
	private final TranscriptService enrolmentService;
	private final ContextSettings settings;
	private final AssessmentContext context;
	private final LogContext catalogDao;
	private final ImportReport skipLog;
	private final String sourceName;
	private final TaskExecutor executor;

	/**
	 * catalogDao is a LogContext that is only passed on to course.save; the report starts empty
	 * here and is never reset.
	 */
	public TrainingHistoryImporter(final TaskExecutor executor, final CourseDao courseDao, final TranscriptService enrolmentService, final LogContext catalogDao, final boolean autoCreate, final String sourceName, final AssessmentContext context, final ContextSettings settings)
	{
		this.executor = executor;
		this.courseDao = courseDao;
		this.enrolmentService = enrolmentService;
		this.catalogDao = catalogDao;
		this.autoCreate = autoCreate;
		this.context = context;
		this.settings = settings;
		this.skipLog = new ImportReport();
		this.sourceName = sourceName;
	}

	@Override
	public Content convert(final Object history)
	{
		// Input of any other type is only logged with its class name, and the report is still
		// returned.
		if (history instanceof TrainingHistory)
		{
			try
			{
				executor.execute(new RegradeParams(this, history), Optional.empty());
			}
			catch (final ExecutionException ex)
			{
				// Unwraps the executor's ExecutionException, so the caller sees the task's failure
				// as an unchecked exception.
				throw new RuntimeException(ex.getCause());
			}
		}
		else
		{
			LoggerFactory.getLogger().warning(decode(-13853, 8934) + history.getClass());
		}

		return skipLog.toContent();
	}

	private void importHistory(final Connection connection, final TrainingHistory history)
	{
		// Elements that are not TrainingRecord instances are skipped without a report entry.
		for (final Object element : history.getTrainingRecord())
		{
			if (element instanceof TrainingRecord)
			{
				final TrainingRecord record = (TrainingRecord) element;
				// Whether the record carries a learning type is worked out here and later decides
				// in resolveCourseId whether auto-creation is refused.
				importRecord(connection, record.getLearningModule().getLearningType() != null, this.courseDao, record);
			}
		}
	}

	/**
	 * The checks run in this order on purpose: a bad module id stops the record before
	 * resolveCourseId can auto-create a course. The user is only looked up after resolveTargets
	 * has saved the course, so a session may be created even when the user turns out to be
	 * unknown. Returns enrolInItems' result, or false on any earlier rejection.
	 */
	private final boolean importRecord(final Connection connection, final boolean learningTypeNotNull, final CourseDao courseService, final TrainingRecord record)
	{
		final String userId = record.getUserId();
		final String courseCode = record.getLearningModule().getId();
		LoggerFactory.getLogger().info(decode(-13842, 26876) + userId + decode(-13854, 7157) + courseCode + "");

		// Check that we have a valid course code
		if (!hasValidModule(record))
		{
			return false;
		}

		// Check that we have a valid course ID
		final String resolvedCourseId = resolveCourseId(connection, record, learningTypeNotNull, userId, courseCode, this.context);
		if (resolvedCourseId == null)
		{
			return false;
		}

		// Loaded from the DAO cache; resolveTargets evicts it again if saving fails.
		final Enrollment course = courseService.cache.load(connection, resolvedCourseId);

		// Set course title
		if (!Validate.isBlank(record.getLearningModule().getTitle()))
		{
			course.setTitle(record.getLearningModule().getTitle());
		}

		// Get target items for enrolment
		final List<CourseSession> items = resolveTargets(connection, courseService.requestContext, course, record);
		if (items == null)
		{
			skipLog.addFailure(courseCode, record.getLearningModule().getSessionCode(), record.getUserId(), decode(-13840, 12773));
			return false;
		}

		final User user = findUser(connection, record);
		if (user == null)
		{
			return false;
		}

		// Replaces the record's user id with the stored user's id before enrolment.
		record.setUserId(user.getId());

		// Enrol user to each matching assessment item
		final boolean rv = enrolInItems(connection, user, items, record, resolvedCourseId);

		// Ensure that groups with assessment admins are updated
		courseService.cache.refreshUser(connection, user.getId());

		LoggerFactory.getLogger().info(decode(-13856, 16691) + user.getUsername() + decode(-13854, 7157) + courseCode + "");
		return rv;
	}

	private final void notifyRecord(final Connection connection, final CourseDao courseService, final TrainingRecord record, final String courseId)
	{
		// A fresh result id is used as the new course's category.
		final String category = Enrollment.newResultId(connection);
		final String resolvedCourseId = record.getLearningModule().getId();
		final String taskMeta = courseId;
		final ChoiceItem moduleLocaleValue = new ChoiceItem(record.getLearningModule().getTitle(), resolvedCourseId, taskMeta);
		// Creates the course with DEFAULT module type, the feed title, the external module id and
		// the newly generated internal id.
		Enrollment.create(null, connection, moduleLocaleValue, Module.DEFAULT, false, "", new String[0], courseService, category, "", "", Collections.emptySet(), courseService.requestContext.getUser(), decode(-13847, 18318), Locale.getDefault(), ESignature.none());
	}

	/**
	 * Maps a null learning type, NOT_TRACKED and any other value to DEFAULT; only TRACKED gives
	 * SINGLE_SESSION.
	 */
	private Module resolveMode(final TrainingRecord record)
	{
		if (record.getLearningModule().getLearningType() == null)
		{
			// Set default learning type
			return Module.DEFAULT;
		}

		switch (record.getLearningModule().getLearningType())
		{
			case NOT_TRACKED:
				return Module.DEFAULT;
			case TRACKED:
				return Module.SINGLE_SESSION;
			default:
				return Module.DEFAULT;
		}
	}

	private CourseStatus mapStatus(final TrainingRecord record)
	{
		// A fixed one-to-one table whose targets do not always share the source name, for example
		// COMPLETED_PERFORMED_MET_EXPECTATION gives UNKNOWN. Values not listed also give UNKNOWN,
		// and a null status makes the switch throw NullPointerException.
		switch (record.getOverallStatus())
		{
			case CANCELLED:
				return CourseStatus.CANCELLED;
			case COMPLETED_ATTENDED:
				return CourseStatus.COMPLETED;
			case COMPLETED_SELF_CERTIFIED:
				return CourseStatus.COMPLETED_SELF_ASSERTED;
			case IN_PROCESS:
				return CourseStatus.IN_PROCESS;
			case COMPLETED_PERFORMED_BELOW_EXPECTATION:
				return CourseStatus.NOT_STARTED;
			case COMPLETED_NO_OPINION_ON_PERFORMANCE:
				return CourseStatus.NO_SHOW;
			case PENDING_APPROVAL:
				return CourseStatus.PENDING_APPROVAL;
			case READ:
				return CourseStatus.RESOURCE;
			case COMPLETED_PERFORMED_EXCEEDED_EXPECTATION:
				return CourseStatus.SHARED;
			case COMPLETED_PERFORMED_MET_EXPECTATION:
				return CourseStatus.UNKNOWN;
			case WAITLISTED_FOR_SESSION:
				return CourseStatus.WAITLISTED;
			case WITHDRAWN:
				return CourseStatus.WITHDRAWN;
			case REGISTERED_OTHER_LMS:
				return CourseStatus.ADMINISTRATIVE_ENTRY;
			default:
				return CourseStatus.UNKNOWN;
		}
	}

	private final boolean hasValidModule(final TrainingRecord record)
	{
		final String userId = record.getUserId();
		final String courseCode = record.getLearningModule().getId();

		// Ensure the course code is valid
		if (!Enrollment.isValidModuleId(courseCode))
		{
			// Make note of invalid record
			skipLog.addFailure(courseCode, record.getLearningModule().getSessionCode(), userId, decode(-13839, 1531) + courseCode + "");
			return false;
		}

		return true;
	}

	/**
	 * Returns the internal id mapped to the external module code. If none is mapped, returns null
	 * when auto-creation is off. Otherwise it generates an id and creates the course. Example: an
	 * unknown code on a TRACKED record with autoCreate on maps to SINGLE_SESSION, not DEFAULT, so
	 * the record is reported and the generated id is discarded.
	 */
	private final String resolveCourseId(final Connection connection,
			final TrainingRecord record,
			final boolean learningTypeNotNull,
			final String userId,
			final String courseCode,
			final AssessmentContext context)
	{
		String courseId = new CourseIdMapper(connection).toInternalId(courseCode);

		if (courseId != null)
		{
			return courseId;
		}
		if (!autoCreate)
		{
			skipLog.addFailure(courseCode, record.getLearningModule().getSessionCode(), userId, decode(-13855, 15901) + courseCode + "");
			return null; // Auto creation disabled; skip this record
		}

		// Generate ID
		courseId = Enrollment.newCourseId(context);

		// Only records whose learning type is missing, or maps to DEFAULT, may auto-create a
		// course.
		if (learningTypeNotNull && !Module.DEFAULT.equals(resolveMode(record)))
		{
			skipLog.addFailure(courseCode, record.getLearningModule().getSessionCode(), userId, decode(-13846, 23732) + courseCode + "");
			return null;
		}
		else
		{
			// Register the auto-created course
			notifyRecord(connection, this.courseDao, record, courseId);
		}

		return courseId;
	}

	/**
	 * Determine the target assessment item to which users will be enrolled,
	 * based on the specified {@link Course} and session code.
	 */
	private final CourseSession findItemBySession(final CompositeEnrollment course, final String sessionCode)
	{
		CourseSession item = null;
		final Map<String, CourseSession> items = course.getSessionsByCode();

		// A single-session course is matched on its first session only, comparing trimmed codes
		// without regard to case. That needs at least one session, because next() on an empty map
		// throws NoSuchElementException, and it needs a non-null session code.
		if (course.getType() != null && Module.SINGLE_SESSION.equals(course.getType()))
		{
			// Take the first item if its session code matches
			final CourseSession first = items.values().iterator().next();
			if (first.getSessionCode().trim().equalsIgnoreCase(sessionCode.trim()))
				item = first;
		}
		else
			// Find assessment item with matching session ID
			item = items.get(sessionCode);

		return item;
	}

	/**
	 * Select the last assessment item of the course that matches the
	 * specified {@link TrainingRecord}, or null if none matches.
	 */
	private final CourseSession findLatestItem(final CompositeEnrollment course, final TrainingRecord record)
	{
		// Keeps the sessions that the ReportLimits predicate (built from this importer and the
		// record) accepts, and takes the last one in the course's order.
		final List<CourseSession> items = CollectionUtil.filter(course.getSessions(), new ReportLimits(this, record));

		return items.isEmpty() ? null : Iterables.getLast(items);
	}

	private final Timestamp toTimestamp(final XMLGregorianCalendar date)
	{
		// A missing XML date gives a null timestamp, so a date range built from it can have open
		// ends.
		return date != null ? new Timestamp((date.toGregorianCalendar().getTimeInMillis())) : null;
	}

	private final boolean sameDate(final Timestamp a, final Timestamp b)
	{
		if (a == null)
			return b == null;
		// Compares Calendar.YEAR, MONTH and DATE, so the time of day is ignored. Example: 10:00
		// and 23:59 on the same day match, but 23:00 and 01:00 the next day do not. Two nulls
		// count as equal; one null does not.
		return (b != null) && sameDateField(a, b, 1) && sameDateField(a, b, 2) && sameDateField(a, b, 5);
	}

	private final boolean sameDateField(final Timestamp a, final Timestamp b, final int field)
	{
		return getCalendarField(a, field) == getCalendarField(b, field);
	}

	private final int getCalendarField(final Timestamp a, final int calendarField)
	{
		// Uses the default time zone, so whether two instants fall on the same day depends on the
		// JVM's zone.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(a);
		return calendar.get(calendarField);
	}

	private final boolean isSessionBased(final CompositeEnrollment course)
	{
		return Module.hasSessions(course.getType());
	}

	/**
	 * Session-based courses are matched by session code and, failing that, by the latest session
	 * that fits the record. Other types take the first session. Since the fallback for other types
	 * repeats the same lookup, a course with no sessions gets null here, and resolveTargets then
	 * calls resolveItems.
	 */
	private final CourseSession resolveItem(final CompositeEnrollment course, final TrainingRecord record)
	{
		// Only a single assessment item matching session ID is returned
		CourseSession item = isSessionBased(course) ? //
				findItemBySession(course, record.getLearningModule().getSessionCode()) : //
				Elements.first(course.getSessions());

		// Exit early if item is found
		if (item != null)
			return item;

		// Item specified not available in the matching course
		// If session based course, select the last matching assessment item
		if (isSessionBased(course))
			item = findLatestItem(course, record);
		else
			// Select first item if applicable
			item = Elements.first(course.getSessions());

		return item;
	}

	private final CourseSession createItem(final CourseDao courseService, final TrainingRecord record, final CompositeEnrollment course, final Connection connection)
	{
		// Create assessment item
		final CatalogDao resolver = new CatalogDao(connection);
		// The new session takes its domain and defaults from the context settings and its catalog
		// code from the course id.
		final CourseSession item = new CourseSession(settings.getDomain().getId(),
				course.getId(),
				course.getType(),
				resolver.lookupCatalogCode(course.getId()),
				settings.getSessionDefaults());
		// The new session is marked as created so that the later course.save treats it as new.
		item.setCreated(true); // Item has a single enrolment
		item.setCourse(course); // Associate with the course

		// Inherit settings from module
		item.setDateRange(new Range<Timestamp>(toTimestamp(record.getStartDate()), toTimestamp(record.getEndDate())));

		if (course.getType().isScheduled())
		{
			item.setNeedsReschedule(true); // No approval learning type
		}

		// Build other attributes
		item.setTitle(record.getLearningModule().getSessionTitle());

		// Set session code only if present
		if (!Validate.isBlank(record.getLearningModule().getSessionCode()))
		{
			item.setSessionCode(record.getLearningModule().getSessionCode());
		}

		// Add assessment item to course
		course.addSession(item);
		return item;
	}

	/**
	 * Dates are always overwritten, even with null, while a blank title or code keeps the
	 * session's current value. isNoAppr is passed straight through as the reschedule flag.
	 */
	private final void updateItem(final TrainingRecord record, final CourseSession item, final boolean isNoAppr)
	{
		// Inherit settings from module
		item.setDateRange(new Range<Timestamp>(toTimestamp(record.getStartDate()), toTimestamp(record.getEndDate())));

		// Ensure strings are not null prior to update
		if (!Validate.isBlank(record.getLearningModule().getSessionTitle()))
		{
			item.setTitle(record.getLearningModule().getSessionTitle());
		}

		if (!Validate.isBlank(record.getLearningModule().getSessionCode()))
		{
			item.setSessionCode(record.getLearningModule().getSessionCode());
		}

		item.setUpdated(true); // Enrol automatically
		item.setNeedsReschedule(isNoAppr);
	}

	/**
	 * Returns false only for a null list, which then makes resolveItems set the reschedule flag.
	 * With exactly one enrolment its dates take the record's dates and are written back through
	 * AssignmentLoader. With none, or with several, nothing changes and the result is still true;
	 * several never get here because isAmbiguous has already stopped the record.
	 */
	private final boolean updateEnrolments(final Connection connection, final RequestContext context, final String courseId, final TrainingRecord record, final List<Course> regradeEntries)
	{
		if (regradeEntries == null)
		{
			return false;
		}

		if (regradeEntries.size() == 1)
		{
			final Course regradeEntry = regradeEntries.get(0);
			regradeEntry.setStartDate(toTimestamp(record.getStartDate()));
			regradeEntry.setEndDate(toTimestamp(record.getEndDate()));

			// regrade enrolment
			new AssignmentLoader(connection).update(regradeEntry, context, courseId);

			return true;
		}

		return true;
	}

	/**
	 * More than one existing enrolment on a session means the target is unclear, so the record is
	 * reported as ambiguous rather than failed.
	 */
	private final boolean isAmbiguous(final List<Course> existingEnrolments, final TrainingRecord record)
	{
		if (existingEnrolments != null && existingEnrolments.size() > 1)
		{
			skipLog.addAmbiguous(record.getLearningModule().getId(),
					record.getLearningModule().getSessionCode(),
					record.getUserId(),
					decode(-13848, -14104));
			return true;
		}

		return false;
	}

	private final void enrolUser(final Connection connection,
			final User user,
			final TranscriptService service,
			final TrainingRecord record,
			final CourseSession item,
			final Transcript entry,
			final String resolvedCourseId)
	{
		// The result is marked as imported and dated at import time.
		final CourseResult enrolment = new CourseResult();
		enrolment.setDate(Clock.now());
		enrolment.setImported(true);

		// Determine status from the record's overall status
		enrolment.setStatus(mapStatus(record));
		enrolment.setEnrollmentId(entry.getEnrollmentId());
		enrolment.setUserId(user.getId());
		enrolment.setTranscriptId(entry.getId());
		// The completion time is the record's end date, or the current time when the record has
		// none.
		service.recordResult(null, connection,
				enrolment,
				resolvedCourseId,
				item.getId(),
				false,
				Hashes.<Timestamp>firstNonNull(toTimestamp(record.getEndDate()), Clock.now()),
				decode(-13838, -7284),
				ESignature.none(),
				TranscriptSource.DATA_LOADER);
	}

	/**
	 * Rejects a blank id, then an id that fails the format check, then an id with no stored user,
	 * each time with its own report message.
	 */
	private final User findUser(final Connection connection, final TrainingRecord record)
	{
		final String userId = record.getUserId();
		final String courseCode = record.getLearningModule().getId();

		if (Validate.isBlank(userId))
		{
			skipLog.addFailure(courseCode, record.getLearningModule().getSessionCode(), userId, decode(-13852, 9629));
			return null;
		}

		if (!Validate.isValidId(userId))
		{
			skipLog.addFailure(courseCode, record.getLearningModule().getSessionCode(), userId, decode(-13849, 14413) + userId + "");
			return null;
		}

		// Look up user by ID
		final User user = User.find(null, connection, userId);
		if (user == null)
		{
			skipLog.addFailure(courseCode, record.getLearningModule().getSessionCode(), userId, decode(-13850, -20559) + userId + "");
			return null;
		}
		return user;
	}

	/**
	 * Determine the target assessment item to which users will be enrolled,
	 * based on the specified {@link Course} and {@link TrainingRecord}.
	 * Enrolment is not performed if target item is ambiguous!
	 */
	private final List<CourseSession> resolveItems(final Connection connection, final RequestContext context, final CompositeEnrollment course, final TrainingRecord record)
	{
		List<CourseSession> items = null;

		if (course.getSessions().isEmpty())
			if (isSessionBased(course))
				items = Collections.singletonList(createItem(courseDao, record, course, connection));
			else
				items = Collections.emptyList();
		else if (course.getSessions().size() > 1)
		{
			skipLog.addAmbiguous(record.getLearningModule().getId(),
					record.getLearningModule().getSessionCode(),
					record.getUserId(),
					decode(-13845, -31846));
			return null;
		}
		else
		{
			// Collect any existing enrolments for item
			final CourseSession item = Iterables.getLast(course.getSessions());
			boolean isNoAppr = false;
			// Only scheduled types look at existing enrolments; for others isNoAppr stays false.
			if (course.getType().isScheduled())
			{
				final List<Course> existingEnrolments = new AssignmentLoader(connection).findBySession(item.getId());
				if (isAmbiguous(existingEnrolments, record))
					return null;

				isNoAppr = !updateEnrolments(connection, context, course.getId(), record, existingEnrolments);
			}

			updateItem(record, item, isNoAppr);
			items = Collections.singletonList(item);
		}

		return items;
	}

	/**
	 * Picks the target sessions and then saves the course, even when the list is empty. A null
	 * from resolveItems returns before the save, so an ambiguous record changes nothing in
	 * storage. A non-composite course always gives an empty list.
	 */
	private final List<CourseSession> resolveTargets(final Connection connection, final RequestContext context, final Enrollment course, final TrainingRecord record)
	{
		try
		{
			List<CourseSession> items = Collections.emptyList();
			if (course instanceof CompositeEnrollment)
			{
				final CompositeEnrollment castCourse = (CompositeEnrollment) course;

				// Determine the appropriate assessment item to update
				CourseSession item = resolveItem(castCourse, record);
				if (item == null)
				{
					items = resolveItems(connection, context, (CompositeEnrollment) course, record);
					if (items == null)
						return null;
				}
				else
				{
					// A scheduled session with no enrolment list from the loader is flagged for
					// rescheduling.
					final boolean isNoAppr = castCourse.getType().isScheduled() && new AssignmentLoader(connection).findBySession(item.getId()) == null;
					updateItem(record, item, isNoAppr);
					items = Collections.singletonList(item);
				}
			}
			// The save must come after the session changes above, since it persists the sessions
			// that createItem added and updateItem changed.
			course.save(enrolmentService.saveOptions, new CopyContext(connection, courseDao.requestContext, courseDao.cache), this.catalogDao, enrolmentService, courseDao.notifier, DataAccessFactory.defaultHandler, decode(-13847, 18318), sourceName, TranscriptSource.DATA_LOADER);

			return items;
		}
		catch (final RuntimeException ex)
		{
			// Evicting the cached course makes the next load read the stored state and not this
			// half-updated copy; the exception is then thrown again.
			if (course != null)
			{
				// Evict the course from the cache on failure
				courseDao.cache.evict(course.getId());
			}
			throw ex;
		}
	}

	/**
	 * Enrol specified user to target assessment items specified and record,
	 * based on awarded status.
	 */
	private final boolean enrolInItems(final Connection connection, final User user, final List<CourseSession> items, final TrainingRecord record, final String resolvedCourseId)
	{
		boolean rv = false;

		final String username = user.getUsername();
		for (final CourseSession item : items)
		{
			// Transcript statuses matching the record's overall status
			final List<CourseStatus> transcriptStatuses = mapStatus(record).getMatchingStatuses();

			final String resolvedCourseCode = record.getLearningModule().getId();

			// Exit early if no status applies
			if (transcriptStatuses.isEmpty())
			{
				skipLog.addFailure(resolvedCourseCode, item.getSessionCode(), username, decode(-13843, 31024) + record.getOverallStatus());
				break;
			}

			// Find matching transcript entries
			final List<Transcript> entries = new TranscriptDao(connection).findByStatus(user.getId(), item.getId(), transcriptStatuses.toArray(new CourseStatus[transcriptStatuses.size() - 1]));

			// Report multiple matching entries
			if (entries.size() > 1)
			{
				// Lists every matching transcript id so the report shows why the user could not be
				// matched to a single entry.
				final StringBuilder builder = new StringBuilder(decode(-13841, -20831));
				for (final Transcript entry : entries)
				{
					builder.append(" " + entry.getId());
				}

				skipLog.addFailure(resolvedCourseCode, item.getSessionCode(), username, builder.toString());
			}
			else if (entries.size() < 1)
			{
				skipLog.addFailure(resolvedCourseCode, item.getSessionCode(), username, decode(-13843, 31024) + record.getOverallStatus());
			}
			else
			{
				// User enrolment/transcript entry found
				// Create new enrolment entry and transcript entry
				enrolUser(connection, user, enrolmentService, record, item, entries.get(0), resolvedCourseId);
			}
			rv = true;
		}

		return rv;
	}

	// Accessors used by the helper classes of this package

	static void importHistoryFor(final TrainingHistoryImporter importer, final Connection connection, final TrainingHistory history)
	{
		importer.importHistory(connection, history);
	};

	/**
	 * Lets package helpers use the same date conversion and day comparison as this importer.
	 */
	static Timestamp toTimestampFor(final TrainingHistoryImporter importer, final XMLGregorianCalendar date)
	{
		return importer.toTimestamp(date);
	}

	static boolean sameDateFor(final TrainingHistoryImporter importer, final Timestamp a, final Timestamp b)
	{
		return importer.sameDate(a, b);
	}

	private static String unmask(final String chunk, final int key)
	{
		final char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			// Each character is XORed with the blob key combined with a mask picked by its
			// position modulo 7.
			chars[i] = (char) (chars[i] ^ (key ^ CHUNK_MASK[i % 7]));
		}
		return new String(chars).intern();
	}

	// Decodes an entry of the string table on first use and caches it
	private static String decode(final int id, final int seed)
	{
		// The low 16 bits of the id, after the XOR, pick the table slot.
		final int index = (id ^ 0xffffc9e0) & 0xffff;
		if (DECODED_STRINGS[index] == null)
		{
			final char[] chars = ENCODED_STRINGS[index].toCharArray();
			// The first encoded character, looked up in KEY_TABLE, gives an offset that is
			// subtracted modulo 256 from the seed's low and high bytes to get the starting keys
			// for even and odd positions.
			final int offset = KEY_TABLE[chars[0] & 0xff];
			int even = (seed & 0xff) - offset;
			if (even < 0)
			{
				even += 256;
			}
			int odd = ((seed & 0xffff) >>> 8) - offset;
			if (odd < 0)
			{
				odd += 256;
			}
			for (int i = 0; i < chars.length; i++)
			{
				if (i % 2 == 0)
				{
					chars[i] = (char) (chars[i] ^ even);
					// After each character the key for its parity is rotated right by 3 within a
					// byte and mixed with the character just decoded, so every character depends
					// on all earlier ones of the same parity.
					even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
				}
				else
				{
					chars[i] = (char) (chars[i] ^ odd);
					odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
				}
			}
			// The decoded string is cached, so later calls return the same interned instance
			// without decoding again.
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}
}
