package com.lorlator.trainingsync;

import com.google.common.collect.Iterables;
import com.lorlator.appl.CachedCourse;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.RegradeEntry;
import com.lorlator.appl.enrollment.RegradeService;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseConfig;
import com.lorlator.appl.course.SortableCourse;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.appl.user.User;
import com.lorlator.cache.CatalogDao;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.ReportSession;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.dao.appl.ApplicationDao;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.graph.TaskExecutor;
import com.lorlator.logging.LogPolicy;
import com.lorlator.net.Response2;
import com.lorlator.results.SkipLog;
import com.lorlator.session.context.UserContext;
import com.lorlator.transaction.catalog.CatalogResolver;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.DateRange;
import com.lorlator.util.Elements;
import com.lorlator.util.Processor;
import com.lorlator.util.Timestamps;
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

public final class TrainingHistoryImporter implements Processor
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

	private static final String[] ENCODED_STRINGS;
	private static final String[] DECODED_STRINGS;
	private static final String LOADER_NAME;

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
			strings[count++] = unmask(blob.substring(index, index + chunkLength), key);
			if ((index += chunkLength) < blobLength)
			{
				chunkLength = blob.charAt(index);
				continue;
			}
			if (lastBlob)
			{
				break;
			}
			blob = "";
			blobLength = blob.length();
			chunkLength = 22;
			key = 164;
			lastBlob = true;
			index = -1;
		}
		ENCODED_STRINGS = strings;
		DECODED_STRINGS = new String[19];
		LOADER_NAME = decode(-13847, 18318);
	}

	private final CourseDao courseDao;
	private final boolean autoCreate;
	private final CourseConfig enrolmentService;
	private final UserContext settings;
	private final AssessmentContext context;
	private final CatalogDao catalogDao;
	private final SkipLog skipLog;
	private final String sourceName;
	private final TaskExecutor executor;

	public TrainingHistoryImporter(final TaskExecutor executor, final CourseDao courseDao, final CourseConfig enrolmentService, final CatalogDao catalogDao, final boolean autoCreate, final String sourceName, final AssessmentContext context, final UserContext settings)
	{
		this.executor = executor;
		this.courseDao = courseDao;
		this.enrolmentService = enrolmentService;
		this.catalogDao = catalogDao;
		this.autoCreate = autoCreate;
		this.context = context;
		this.settings = settings;
		this.skipLog = new SkipLog();
		this.sourceName = sourceName;
	}

	@Override
	public Response2 process(final Object object)
	{
		if (object instanceof TrainingHistory)
		{
			try
			{
				executor.execute(new RegradeParams(this, object), Optional.empty());
			}
			catch (final ExecutionException ex)
			{
				throw new RuntimeException(ex.getCause());
			}
		}
		else
		{
			LoggerFactory.getLogger().warning(decode(-13853, 8934) + object.getClass());
		}

		return skipLog.toResponse();
	}

	private void importHistory(final Connection connection, final TrainingHistory history)
	{
		for (final Object element : history.getTrainingRecord())
		{
			if (element instanceof TrainingRecord)
			{
				final TrainingRecord record = (TrainingRecord) element;
				importRecord(connection, record.getLearningModule().getLearningType() != null, this.courseDao, record);
			}
		}
	}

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

		final CachedCourse course = courseService.catalogDao.load(connection, resolvedCourseId);

		// Set course title
		if (!Validate.isBlank(record.getLearningModule().getTitle()))
		{
			course.setTitle(record.getLearningModule().getTitle());
		}

		// Get target items for enrolment
		final List<AssessmentItem> items = resolveTargets(connection, courseService.enrolmentService, course, record);
		if (items == null)
		{
			skipLog.skip(courseCode, record.getLearningModule().getSessionCode(), record.getUserId(), decode(-13840, 12773));
			return false;
		}

		final User user = findUser(connection, record);
		if (user == null)
		{
			return false;
		}

		record.setUserId(user.getId());

		// Enrol user to each matching assessment item
		final boolean rv = enrolInItems(connection, user, items, record, resolvedCourseId);

		// Ensure that groups with assessment admins are updated
		courseService.catalogDao.updateGroups(connection, user.getId());

		LoggerFactory.getLogger().info(decode(-13856, 16691) + user.getUsername() + decode(-13854, 7157) + courseCode + "");
		return rv;
	}

	private final void notifyRecord(final Connection connection, final CourseDao courseService, final TrainingRecord record, final String courseId)
	{
		final String category = CachedCourse.getDefaultCategory(connection);
		final String resolvedCourseId = record.getLearningModule().getId();
		final String taskMeta = courseId;
		final AttributeValue moduleLocaleValue = new AttributeValue(record.getLearningModule().getTitle(), resolvedCourseId, taskMeta);
		CachedCourse.register(null, connection, moduleLocaleValue, Module.PRIMARY, false, "", new String[0], courseService, category, "", "", Collections.emptySet(), courseService.enrolmentService.getOwner(), decode(-13847, 18318), Locale.getDefault(), ESignatureContext.empty());
	}

	private Module resolveMode(final TrainingRecord record)
	{
		if (record.getLearningModule().getLearningType() == null)
		{
			// Set default learning type
			return Module.PRIMARY;
		}

		switch (record.getLearningModule().getLearningType())
		{
			case RESOURCE:
				return Module.PRIMARY;
			case SELF_ASSERTED:
				return Module.LEFT;
			default:
				return Module.PRIMARY;
		}
	}

	private CourseStatus mapStatus(final TrainingRecord record)
	{
		switch (record.getOverallStatus())
		{
			case CANCELLED:
				return CourseStatus.CANCELLED;
			case COMPLETED:
				return CourseStatus.COMPLETED;
			case COMPLETED_SELF_ASSERTED:
				return CourseStatus.COMPLETED_SELF_ASSERTED;
			case IN_PROCESS:
				return CourseStatus.IN_PROCESS;
			case NOT_STARTED:
				return CourseStatus.NOT_STARTED;
			case NO_SHOW:
				return CourseStatus.NO_SHOW;
			case PENDING_APPROVAL:
				return CourseStatus.PENDING_APPROVAL;
			case RESOURCE:
				return CourseStatus.RESOURCE;
			case SHARED:
				return CourseStatus.SHARED;
			case UNKNOWN:
				return CourseStatus.UNKNOWN;
			case WAITLISTED:
				return CourseStatus.WAITLISTED;
			case WITHDRAWN:
				return CourseStatus.WITHDRAWN;
			case ADMINISTRATIVE_ENTRY:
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
		if (!CachedCourse.isValidCode(courseCode))
		{
			// Make note of invalid record
			skipLog.skip(courseCode, record.getLearningModule().getSessionCode(), userId, decode(-13839, 1531) + courseCode + "");
			return false;
		}

		return true;
	}

	private final String resolveCourseId(final Connection connection,
			final TrainingRecord record,
			final boolean learningTypeNotNull,
			final String userId,
			final String courseCode,
			final AssessmentContext context)
	{
		String courseId = ApplicationDao.findCourseId(connection, courseCode);

		if (courseId != null)
		{
			return courseId;
		}
		if (!autoCreate)
		{
			skipLog.skip(courseCode, record.getLearningModule().getSessionCode(), userId, decode(-13855, 15901) + courseCode + "");
			return null; // Auto creation disabled; skip this record
		}

		// Generate ID
		courseId = CachedCourse.generateId(context);

		if (learningTypeNotNull && !Module.PRIMARY.equals(resolveMode(record)))
		{
			skipLog.skip(courseCode, record.getLearningModule().getSessionCode(), userId, decode(-13846, 23732) + courseCode + "");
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
	private final AssessmentItem findItemBySession(final Course course, final String sessionCode)
	{
		AssessmentItem item = null;
		final Map<String, AssessmentItem> items = course.getItemsBySession();

		if (course.getMode() != null && Module.LEFT.equals(course.getMode()))
		{
			// Take the first item if its session code matches
			final AssessmentItem first = items.values().iterator().next();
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
	private final AssessmentItem findLatestItem(final Course course, final TrainingRecord record)
	{
		final List<AssessmentItem> items = CollectionUtil.filter(course.getItems(), new ReportLimits(this, record));

		return items.isEmpty() ? null : Iterables.getLast(items);
	}

	private final Timestamp toTimestamp(final XMLGregorianCalendar date)
	{
		return date != null ? new Timestamp((date.toGregorianCalendar().getTimeInMillis())) : null;
	}

	private final boolean sameDate(final Timestamp a, final Timestamp b)
	{
		if (a == null)
			return b == null;
		return (b != null) && sameDateField(a, b, 1) && sameDateField(a, b, 2) && sameDateField(a, b, 5);
	}

	private final boolean sameDateField(final Timestamp a, final Timestamp b, final int field)
	{
		return getCalendarField(a, field) == getCalendarField(b, field);
	}

	private final int getCalendarField(final Timestamp a, final int calendarField)
	{
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(a);
		return calendar.get(calendarField);
	}

	private final boolean isSessionBased(final Course course)
	{
		return course.getMode().isSessionBased();
	}

	private final AssessmentItem resolveItem(final Course course, final TrainingRecord record)
	{
		// Only a single assessment item matching session ID is returned
		AssessmentItem item = isSessionBased(course) ? //
				findItemBySession(course, record.getLearningModule().getSessionCode()) : //
				Elements.first(course.getItems());

		// Exit early if item is found
		if (item != null)
			return item;

		// Item specified not available in the matching course
		// If session based course, select the last matching assessment item
		if (isSessionBased(course))
			item = findLatestItem(course, record);
		else
			// Select first item if applicable
			item = Elements.first(course.getItems());

		return item;
	}

	private final AssessmentItem createItem(final CourseDao courseService, final TrainingRecord record, final Course course, final Connection connection)
	{
		// Create assessment item
		final CatalogResolver resolver = new CatalogResolver(this.enrolmentService.catalogConfig, courseService.enrolmentService, connection);
		final AssessmentItem item = new AssessmentItem(courseService.enrolmentService.getSite().getId(),
				course.getId(),
				course.getMode(),
				resolver.resolve(course.getId(), course.getCategory()),
				settings.getTimeZone());
		item.setSingleEnrolment(true); // Item has a single enrolment
		item.setCourse(course); // Associate with the course

		// Inherit settings from module
		item.setDates(new DateRange<Timestamp>(toTimestamp(record.getStartDate()), toTimestamp(record.getEndDate())));

		if (course.getMode().isNoApproval())
		{
			item.setNoApproval(true); // No approval learning type
		}

		// Build other attributes
		item.setSessionTitle(record.getLearningModule().getSessionTitle());

		// Set session code only if present
		if (!Validate.isBlank(record.getLearningModule().getSessionCode()))
		{
			item.setSessionCode(record.getLearningModule().getSessionCode());
		}

		// Add assessment item to course
		course.addItem(item);
		return item;
	}

	private final void updateItem(final TrainingRecord record, final AssessmentItem item, final boolean isNoAppr)
	{
		// Inherit settings from module
		item.setDates(new DateRange<Timestamp>(toTimestamp(record.getStartDate()), toTimestamp(record.getEndDate())));

		// Ensure strings are not null prior to update
		if (!Validate.isBlank(record.getLearningModule().getSessionTitle()))
		{
			item.setSessionTitle(record.getLearningModule().getSessionTitle());
		}

		if (!Validate.isBlank(record.getLearningModule().getSessionCode()))
		{
			item.setSessionCode(record.getLearningModule().getSessionCode());
		}

		item.setAutoEnrol(true); // Enrol automatically
		item.setNoApproval(isNoAppr);
	}

	private final boolean updateEnrolments(final Connection connection, final AssessmentContext context, final String courseId, final TrainingRecord record, final List<RegradeEntry> regradeEntries)
	{
		if (regradeEntries == null)
		{
			return false;
		}

		if (regradeEntries.size() == 1)
		{
			final RegradeEntry regradeEntry = regradeEntries.get(0);
			regradeEntry.setStartDate(toTimestamp(record.getStartDate()));
			regradeEntry.setEndDate(toTimestamp(record.getEndDate()));

			// regrade enrolment
			new RegradeService(connection).regrade(regradeEntry, context, courseId);

			return true;
		}

		return true;
	}

	private final boolean isAmbiguous(final List<RegradeEntry> existingEnrolments, final TrainingRecord record)
	{
		if (existingEnrolments != null && existingEnrolments.size() > 1)
		{
			skipLog.skipAmbiguous(record.getLearningModule().getId(),
					record.getLearningModule().getSessionCode(),
					record.getUserId(),
					decode(-13848, -14104));
			return true;
		}

		return false;
	}

	private final void enrolUser(final Connection connection,
			final User user,
			final CourseConfig service,
			final TrainingRecord record,
			final AssessmentItem item,
			final TranscriptEntry3 entry,
			final String resolvedCourseId)
	{
		final SortableCourse enrolment = new SortableCourse();
		enrolment.setDate(Clock.now());
		enrolment.setStandalone(true);

		// Determine status from the record's overall status
		enrolment.setStatus(mapStatus(record));
		enrolment.setEntryKey(entry.getKey());
		enrolment.setUserId(user.getId());
		enrolment.setEntryKey(entry.getId());
		service.enrol(null, connection,
				enrolment,
				resolvedCourseId,
				item.getId(),
				false,
				Timestamps.coalesce(toTimestamp(record.getEndDate()), Clock.now()),
				decode(-13838, -7284),
				ESignatureContext.empty(),
				TranscriptOptions.DATA_LOADER);
	}

	private final User findUser(final Connection connection, final TrainingRecord record)
	{
		final String userId = record.getUserId();
		final String courseCode = record.getLearningModule().getId();

		if (Validate.isBlank(userId))
		{
			skipLog.skip(courseCode, record.getLearningModule().getSessionCode(), userId, decode(-13852, 9629));
			return null;
		}

		if (!Validate.isValidId(userId))
		{
			skipLog.skip(courseCode, record.getLearningModule().getSessionCode(), userId, decode(-13849, 14413) + userId + "");
			return null;
		}

		// Look up user by ID
		final User user = User.find(null, connection, userId);
		if (user == null)
		{
			skipLog.skip(courseCode, record.getLearningModule().getSessionCode(), userId, decode(-13850, -20559) + userId + "");
			return null;
		}
		return user;
	}

	/**
	 * Determine the target assessment item to which users will be enrolled,
	 * based on the specified {@link Course} and {@link TrainingRecord}.
	 * Enrolment is not performed if target item is ambiguous!
	 */
	private final List<AssessmentItem> resolveItems(final Connection connection, final AssessmentContext context, final Course course, final TrainingRecord record)
	{
		List<AssessmentItem> items = null;

		if (course.getItems().isEmpty())
			if (isSessionBased(course))
				items = Collections.singletonList(createItem(courseDao, record, course, connection));
			else
				items = Collections.emptyList();
		else if (course.getItems().size() > 1)
		{
			skipLog.skipAmbiguous(record.getLearningModule().getId(),
					record.getLearningModule().getSessionCode(),
					record.getUserId(),
					decode(-13845, -31846));
			return null;
		}
		else
		{
			// Collect any existing enrolments for item
			final AssessmentItem item = Iterables.getLast(course.getItems());
			boolean isNoAppr = false;
			if (course.getMode().isNoApproval())
			{
				final List<RegradeEntry> existingEnrolments = new RegradeService(connection).findEnrolments(item.getId());
				if (isAmbiguous(existingEnrolments, record))
					return null;

				isNoAppr = !updateEnrolments(connection, context, course.getId(), record, existingEnrolments);
			}

			updateItem(record, item, isNoAppr);
			items = Collections.singletonList(item);
		}

		return items;
	}

	private final List<AssessmentItem> resolveTargets(final Connection connection, final AssessmentContext context, final CachedCourse course, final TrainingRecord record)
	{
		try
		{
			List<AssessmentItem> items = Collections.emptyList();
			if (course instanceof Course)
			{
				final Course castCourse = (Course) course;

				// Determine the appropriate assessment item to update
				AssessmentItem item = resolveItem(castCourse, record);
				if (item == null)
				{
					items = resolveItems(connection, context, (Course) course, record);
					if (items == null)
						return null;
				}
				else
				{
					final boolean isNoAppr = castCourse.getMode().isNoApproval() && new RegradeService(connection).findEnrolments(item.getId()) == null;
					updateItem(record, item, isNoAppr);
					items = Collections.singletonList(item);
				}
			}
			course.save(enrolmentService.saveContext, new ReportSession(connection, courseDao.enrolmentService, courseDao.catalogDao), this.catalogDao, enrolmentService, courseDao.saveOptions, LogPolicy.DEFAULT, decode(-13847, 18318), sourceName, TranscriptOptions.DATA_LOADER);

			return items;
		}
		catch (final RuntimeException ex)
		{
			if (course != null)
			{
				// Evict the course from the cache on failure
				courseDao.catalogDao.evict(course.getId());
			}
			throw ex;
		}
	}

	/**
	 * Enrol specified user to target assessment items specified and record,
	 * based on awarded status.
	 */
	private final boolean enrolInItems(final Connection connection, final User user, final List<AssessmentItem> items, final TrainingRecord record, final String resolvedCourseId)
	{
		boolean rv = false;

		final String username = user.getUsername();
		for (final AssessmentItem item : items)
		{
			// Transcript statuses matching the record's overall status
			final List<CourseStatus> transcriptStatuses = mapStatus(record).getTranscriptStatuses();

			final String resolvedCourseCode = record.getLearningModule().getId();

			// Exit early if no status applies
			if (transcriptStatuses.isEmpty())
			{
				skipLog.skip(resolvedCourseCode, item.getSessionCode(), username, decode(-13843, 31024) + record.getOverallStatus());
				break;
			}

			// Find matching transcript entries
			final List<TranscriptEntry3> entries = new ApprovalDao(connection).findEntries(user.getId(), item.getId(), transcriptStatuses.toArray(new CourseStatus[transcriptStatuses.size() - 1]));

			// Report multiple matching entries
			if (entries.size() > 1)
			{
				final StringBuilder builder = new StringBuilder(decode(-13841, -20831));
				for (final TranscriptEntry3 entry : entries)
				{
					builder.append(" " + entry.getId());
				}

				skipLog.skip(resolvedCourseCode, item.getSessionCode(), username, builder.toString());
			}
			else if (entries.size() < 1)
			{
				skipLog.skip(resolvedCourseCode, item.getSessionCode(), username, decode(-13843, 31024) + record.getOverallStatus());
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

	static void importHistoryFor(final TrainingHistoryImporter object, final Connection connection, final TrainingHistory history)
	{
		object.importHistory(connection, history);
	};

	static Timestamp toTimestampFor(final TrainingHistoryImporter object, final XMLGregorianCalendar date)
	{
		return object.toTimestamp(date);
	}

	static boolean sameDateFor(final TrainingHistoryImporter object, final Timestamp a, final Timestamp b)
	{
		return object.sameDate(a, b);
	}

	private static String unmask(final String chunk, final int key)
	{
		final char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			chars[i] = (char) (chars[i] ^ (key ^ CHUNK_MASK[i % 7]));
		}
		return new String(chars).intern();
	}

	// Decodes an entry of the string table on first use and caches it
	private static String decode(final int id, final int seed)
	{
		final int index = (id ^ 0xffffc9e0) & 0xffff;
		if (DECODED_STRINGS[index] == null)
		{
			final char[] chars = ENCODED_STRINGS[index].toCharArray();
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
					even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
				}
				else
				{
					chars[i] = (char) (chars[i] ^ odd);
					odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
				}
			}
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}
}
