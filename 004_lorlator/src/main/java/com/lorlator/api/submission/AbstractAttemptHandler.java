package com.lorlator.api.submission;

import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.JsonObject;
import com.lorlator.aicc.runtime.data.session.SessionTracker;
import com.lorlator.api.ApiErrors;
import com.lorlator.api.assessment.json.ResultJson;
import com.lorlator.appl.Activity;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.assessment.AccessibleItems;
import com.lorlator.appl.assessment.AnswerSaveException;
import com.lorlator.appl.assessment.AssessmentException;
import com.lorlator.appl.assessment.AssessmentStateException;
import com.lorlator.appl.assessment.EmptySectionException;
import com.lorlator.appl.assessment.Exam;
import com.lorlator.appl.assessment.NoSectionsException;
import com.lorlator.appl.assessment.PageItem;
import com.lorlator.appl.assessment.PageSet;
import com.lorlator.appl.assessment.ProcessingException;
import com.lorlator.appl.assessment.SubmitOptions;
import com.lorlator.appl.assessment.ValidationException;
import com.lorlator.appl.ar.assessment.Question;
import com.lorlator.appl.assessment.permissions.AttemptRecord;
import com.lorlator.appl.assessment.permissions.QuestionScore;
import com.lorlator.appl.content.ContentItemDao;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.content.Session;
import com.lorlator.appl.course.ContentActivity;
import com.lorlator.appl.course.CourseProgress;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.esignature.ElectronicSignature;
import com.lorlator.appl.language.Languages;
import com.lorlator.appl.questionbank.QuestionItem;
import com.lorlator.appl.questionbank.QuestionPaths;
import com.lorlator.appl.questionbank.answer.AnswerFormat;
import com.lorlator.appl.questionbank.choice.MultipleChoiceFormat;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.transcript.UpdateSource;
import com.lorlator.appl.user.User;
import com.lorlator.core.IdGenerator;
import com.lorlator.core.ViewContext;
import com.lorlator.dao.appl.access.ActivityAccessDao;
import com.lorlator.dao.appl.assessment.AttemptDao;
import com.lorlator.dao.appl.assessment.query.ExamSessionQueries;
import com.lorlator.dao.appl.assessment.query.QuestionQueries;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.logging.AuditLog;
import com.lorlator.logging.LoggerFactory;
import com.lorlator.net.HttpStatus;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.HttpResponse;
import com.lorlator.servlet.Servlets;
import com.lorlator.hierarchy.Clock;
import com.lorlator.transcript.course.DeferredTracking;
import com.lorlator.tx.test.manage.EditTest;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.LocalizableMessage;
import com.lorlator.util.MessageText;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;
import com.lorlator.util.TimePeriod;
import com.lorlator.util.Validate;
import com.lorlator.util.archive.ZipUtils;
import com.lorlator.util.logging.Log;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.ViewContext;
import com.lorlator.view.test.options.ExamOptions;
import com.lorlator.storage.Helpers;
import com.lorlator.resource.NamedContent;
import com.lorlator.zip.ZipEntries;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractAttemptHandler implements SubmissionHandler {

	public static final int MODE_SINGLE = 1;

	public static final int MODE_MULTIPLE = 2;

	public static final int MODE_RANDOM = MODE_MULTIPLE;

	public static final String SITE_PATH;

	protected final ViewContext context;

	protected final Connection connection;
	protected final ResourceBundle messages;

	private static boolean skipChecks;

	private static final String[] encryptedStrings;
	private static final String[] decodedStrings;

	static {
		String[] table = new String[25];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = '\'';
		int position = -1;
		setSkipChecks(false);
		int key = 45;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			// each stored chunk is unmasked with the part key and a rotating seven-value mask
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 115;
						break;
					case 1:
						mask = 156;
						break;
					case 2:
						mask = 154;
						break;
					case 3:
						mask = 53;
						break;
					case 4:
						mask = 202;
						break;
					case 5:
						mask = 244;
						break;
					default:
						mask = 158;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < length) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			lastPart = true;
			data = "";
			length = data.length();
			chunkLength = '\u000f';
			position = -1;
			key = 31;
		}
		encryptedStrings = table;
		decodedStrings = new String[25];
		SITE_PATH = decode(22175, 3743);
	}

	public AbstractAttemptHandler(ViewContext context, Connection connection, ResourceBundle messages) {
		this.context = context;
		this.connection = connection;
		this.messages = messages;
	}

	protected static DefaultHttpResponse badRequest(String hint) {
		return ApiErrors.badRequest(HttpStatus.BAD_REQUEST.withMessage(hint)).build(true);
	}

	protected static DefaultHttpResponse forbidden(String hint) {
		return ApiErrors.forbidden(HttpStatus.FORBIDDEN.withMessage(hint)).build(true);
	}

	protected static DefaultHttpResponse notFound(String hint) {
		return ApiErrors.notFound(HttpStatus.NOT_FOUND.withMessage(hint)).build(true);
	}

	protected void verifyAttemptAllowed(TranscriptEntry item, User user)
			throws ReportLimits {
		ActivityAccessDao manager = new ActivityAccessDao(connection);
		if (!manager.canAccess(item.getActivityId(), user.getId())) {
			throw new ReportLimits(MessageText.format(decode(22149, 21344), user.getDisplayName()));
		}
		if (item.getStatus() == CourseStatus.NOT_STARTED) {
			return;
		}
		if (item.getStatus() == CourseStatus.IN_PROCESS) {
			return;
		}
		if (item.getAttemptPolicy().isRepeatable() && CourseStatus.isTerminal(item.getStatus())) {
			return;
		}
		throw new ReportLimits(MessageText.format(decode(22146, 14481), user.getDisplayName()));
	}

	private void validateAnswers(AccessibleItems items) throws ProcessingException {
		ImmutableMap<String, Question> questions = Maps.uniqueIndex(items.getDefinition().getQuestions(),
				new QuestionKeyFunction(this));
		boolean checksEnabled = isChecksEnabled();
		for (PageSet pages : items.getPageSets()) {
			Question question = questions.get(pages.getQuestionKey());
			if (question.isEnabled()) {
				for (PageItem item : pages.getItems()) {
					switch (item.getType()) {
						case MODE_SINGLE:
						case MODE_MULTIPLE:
						case 7:
							if (!checksEnabled) {
								break;
							}
							continue;
						default:
							break;
					}
					throw new ProcessingException(decode(22167, 18633));
				}
			}
			if (!checksEnabled) {
				break;
			}
		}
	}

	protected void checkTestAccess(User user, Exam test)
			throws ReportLimits {
		checkTestAccessWindow(user, test, false);
	}

	protected void checkTestAccessWindow(User user, Exam test, boolean monitorWindow)
			throws ReportLimits {
		if (test.isPublished()
				&& EditTest.isAccessible(connection, test, context.getRoles())) {
			Timestamp currentTimestamp = Clock.now();
			if (!context.getSettings().getConcurrentAttempts().isEnabled()
					&& ExamSessionQueries.countActive(connection, test.getVersion(), currentTimestamp) > 0) {
				throw new ReportLimits(MessageText.format(decode(22168, -15510), user.getDisplayName()));
			}

			Date startDate = test.getStartDate();
			Date endDate = test.getEndDate();

			if (startDate != null && startDate.after(currentTimestamp)) {
				throw new ReportLimits(MessageFormat.format(messages.getString(decode(22144, 9857)), startDate));
			}
			if (endDate != null && endDate.before(currentTimestamp)) {
				throw new ReportLimits(MessageFormat.format(messages.getString(decode(22166, 14174)), endDate));
			}

			if (monitorWindow) {
				Date windowStartDate = AttemptRecord.getWindowStart(connection,
						test.getVersion(), user.getId());
				if (windowStartDate != null) {
					TimePeriod period = test.getPeriod();
					Timestamp storedEndDate = new AttemptRecord(connection).getWindowEnd(
							test.getVersion(), user.getId());
					Date windowEndDate;
					if (storedEndDate == null) {
						windowEndDate = period.addTo(windowStartDate,
								context.getCalendarFactory());
					} else {
						windowEndDate = new Date(storedEndDate.getTime());
					}

					if (currentTimestamp.before(windowEndDate)) {
						throw new ReportLimits(MessageFormat.format(messages.getString(decode(22145, -9467)), windowStartDate, windowEndDate));
					}
				}
				if (AttemptRecord.countAttempts(connection,
							user.getId(),
							test.getVersion()) < test.getTimeLimit()
						|| test.getTimeLimit() <= 0) {
					return; // accepted
				}
				throw new ReportLimits(messages.getString(decode(22174, 705)));
			}
		} else {
			throw new ReportLimits(MessageText.format(decode(22172, -12988), user.getDisplayName()));
		}
	}

	protected DefaultHttpResponse buildViewResponse(
			Helpers helpers,
			String requestHost, TranscriptEntry item, String viewerUrl, boolean viewMode) {
		String languageCode = Languages.lookupLanguageRecord(
				connection, context.getAccessContext(), item).getCode();

		List<NamedContent> files = Lists.newArrayList();
		files.add(new NamedContent(decode(22163, -5791), new ViewerScriptContent(this,
				viewerUrl, languageCode, viewMode)));
		files.add(new NamedContent(decode(22162, -4638), new ViewerPropertiesContent(this, helpers,
				requestHost)));
		if (viewMode) {
			return HttpResponse.ok(ZipUtils.zip(
					Servlets.sitePath(context.getSite(), SITE_PATH),
					Functions.constant(ZipEntries.DEFAULT), files));
		} else {
			DefaultHttpResponse response = HttpResponse.ok(ZipUtils.zip(files));
			return response;
		}
	}

	protected Pair<AccessibleItems, Boolean> findOrCreateAttempt(AttemptDao questions,
			String ticketHash,
			TranscriptEntry item, User user, Exam exam)
			throws ReportLimits, AssessmentException {
		String hash = AttemptRecord.findTicket(connection, exam.getVersion(),
				item.getId());
		Optional<AccessibleItems> result = hash
				!= null ? questions.findByTicket(hash)
						: Optional.<AccessibleItems> absent();
		boolean created;
		AccessibleItems items;
		if (result.isPresent()) {
			created = false;
			items = result.get();
			if (StringUtils.isNotBlank(ticketHash) && !items.getTicket().equals(ticketHash)) {
				throw new ReportLimits(MessageText.format(decode(22170, -25911), user.getDisplayName()));
			}
		} else if (StringUtils.isNotBlank(ticketHash)) {
			throw new ReportLimits(MessageText.format(decode(22170, -25911), user.getDisplayName()));
		} else {
			created = true;
			items = createAttempt(item, user, exam);
		}
		return Pair.of(items, created);
	}

	protected DefaultHttpResponse renderResults(User user,
			TranscriptEntry item, String examCode) {
		AccessContext logger = context.getAccessContext();
		AttemptDao questions = new AttemptDao(connection);
		Exam exam = Exam.load(connection, examCode);
		try {
			Pair<AccessibleItems, Boolean> result;
			try {
				result = findOrCreateAttempt(questions, null, item, user, exam);
			} catch (ReportLimits ex) {
				return badRequest(ex.getMessage());
			}
			AccessibleItems questionPages = result.getFirst();
			boolean isNew = result.getSecond().booleanValue();
			validateAnswers(questionPages);
			checkTestAccessWindow(user, exam, isNew);

			if (isNew) {
				submitAnswers(item, user.getId(), exam, questionPages, user);
				questionPages = questions.findByTicket(questionPages.getTicket())
						.orNull();
			}
			float score = calculateScore(exam.getVersion(), questionPages);

			Map<String, QuestionItem> questionItems = indexItemsByName(logger, questionPages);

			JsonObject responseData;
			double d = score;
			responseData = ResultJson.toJson(
					exam, d, questionPages, questionItems, messages, null, !ExamOptions.isAnswerRequired(exam),
					resolveTemplate(item.getId(), questionPages.getTicket()));

			NamedContent content = new NamedContent(decode(22150, -28119), new JsonContent(this, responseData));
			List<NamedContent> items = Lists.newArrayList();
			items.add(content);
			items.addAll(ResultJson.questionResources(context, questionItems));
			return HttpResponse.ok(ZipUtils.zip(items));
		} catch (ReportLimits ex) {
			return forbidden(ex.getMessage());
		} catch (AssessmentException ex) {
			try {
				ex.rethrowCause();
				throw new AssertionError();
			} catch (EmptySectionException ex_) {
				return forbidden(MessageFormat.format(messages.getString(decode(22173, -24097)),
						Integer.valueOf(ex_.getSectionNumber())));
			} catch (AnswerSaveException ex_) {
				String path = QuestionPaths.getPath(connection,
						ex_.getQuestionId(), logger);
				return forbidden(MessageFormat.format(messages.getString(decode(22160, -20303)),
						Integer.valueOf(ex_.getQuestionNumber()), path));
			} catch (NoSectionsException ex_) {
				return forbidden(messages.getString(decode(22147, -3288)));
			} catch (ValidationException | ProcessingException e) {
				return forbidden(((LocalizableMessage) e.getMessages().get(0)).localize(messages.getLocale()));
			}
		} catch (AssessmentStateException ex) {
			return forbidden(messages.getString(ex.getMessageKey()));
		} catch (SQLException ouch) {
			throw new RuntimeException(MessageText.format(decode(22153, 8269), user.getDisplayName()), ouch);
		}
	}

	protected AccessibleItems createAttempt(
			TranscriptEntry item, User user, Exam exam) throws AssessmentException {
		return AccessibleItems.create(connection, exam.getVersion(), false, item.getId(), item.getRegistrationId(), user,
				context.getUserSession().getUser().getDomainId(), context
						.getPreferences().getLanguage(), false, null);
	}

	abstract String resolveTemplate(String exam, String ticket);

	String resolveName(List<String> names, String originName, User user)
			throws ReportLimits {
		if (!Validate.isBlank(originName)) {
			return originName;
		}

		if (names.size() < 2) {
			throw new ReportLimits(MessageText.format(decode(22170, -25911), user.getDisplayName()));
		}
		return names.get(1);
	}

	String getThirdEntry(List<String> entries) {
		if (entries.size() < 3) {
			return null;
		}
		return entries.get(2);
	}

	Resource loadContentResource(TranscriptEntry item, Activity course, User user)
			throws ReportLimits, RegradeParams {
		if (!(course instanceof ContentActivity)) {
			throw new ReportLimits(MessageText.format(decode(22165, -18307), user.getDisplayName()));
		}
		ContentActivity scorm = (ContentActivity) course;
		boolean aicc = scorm.getLaunchType() == 5;
		ContentItemDao bo = new ContentItemDao(connection);
		Resource contentObject = bo
				.load(scorm.getContentRef().id)
				.getContentObject();
		if (aicc && contentObject.getRunTimeEnvironment() == RunTimeEnvironment.TEST) {
			if (DeferredTracking.isManualGrading(item.getGradingMode())
					&& item.isGraded()
					&& !context.getSettings().getTestAccess().isEnabled()) {
				throw new ReportLimits(MessageText.format(decode(22146, 14481), user.getDisplayName()));
			}
		} else {
			throw new RegradeParams(MessageText.format(decode(22169, -24058), user.getDisplayName()));
		}

		return contentObject;
	}

	protected boolean isGenericWithMatchingHref(Resource resource) {
		if (resource.getRunTimeEnvironment() != RunTimeEnvironment.GENERIC) {
			return false;
		}
		if (!resource.getHref().toUpperCase().endsWith(decode(22148, -3117))) {
			return false;
		}
		return true;
	}

	protected void validateQuestionCounts(List<List<List<Boolean>>> answers,
				AccessibleItems items, Map<String, QuestionItem> questionItems, Exam exam)
				throws ReportLimits {
		boolean checksEnabled = isChecksEnabled();
		int singleResponses = ExamOptions.isAnswerRequired(exam) ? 1 : 0;
		for (int i = 0; i < items.getPageSets().size(); i++) {
			PageSet section = items.getPageSets().get(i);
			for (int j = 0; j < section.getItems().length; j++) {
				PageItem question = section.getItems()[j];
				AnswerFormat questionItem = questionItems
						.get(question.getQuestionId()).getBody().getAnswerFormat();

				int validChoices = 1;
				if (questionItem instanceof MultipleChoiceFormat) {
					if (!((MultipleChoiceFormat) questionItem).isSingleResponse()) {
						validChoices = ((MultipleChoiceFormat) questionItem).getChoices().size();
					}
				}

				List<Boolean> sectionAnswers = answers.get(i).get(j);
				int selectionCount = 0;
				for (Boolean checked : sectionAnswers) {
					if (checked) selectionCount++;
					if (!checksEnabled) break;
				}

				Range<Integer> range = new Range<>(singleResponses, validChoices);

				if (!range.contains(Integer.valueOf(selectionCount))) {
					throw new ReportLimits(messages.getString(decode(22171, 2334)));
				}
				if (!checksEnabled) break;
			}
			if (!checksEnabled) break;
		}
	}

	protected void saveResult(Exam exam, AccessibleItems items, String hash, String userName,
			String userGuid, String lto, String lid, float score) {
		AuditLog logger = LoggerFactory.getLogger(context, hash);
		ElectronicSignature electronicSignature = ElectronicSignature.of(hash);
		String ticket = items.getTicket();

		AttemptRecord.save(connection, userGuid, userName, ticket, exam.getType(),
				exam.getVersion(), lto, lid, false, exam.gradingScheme,
				logger, electronicSignature, score, false, exam.getPrimaryBundle().getCode());
	}

	protected void markAttempted(TranscriptEntry item, String hash,
			User user) {
		ElectronicSignature electronicSignature = ElectronicSignature.of(hash);
		SessionTracker.start(context, connection, item.getRegistrationId(),
				Clock.now());
		Session.markAsAttempted(connection, item.getRegistrationId(), context.getRequestInfo()
				.getClientAddress(), context, electronicSignature, user);
	}

	protected TranscriptEntry resolveAttempt(TranscriptEntry item, String hash) {
		DeferredTracking delatedTracking = new DeferredTracking(connection, item);
		if (!delatedTracking.isEnabled() || !delatedTracking.hasPending()) {
			return item;
		}
		delatedTracking.apply(context, ElectronicSignature.of(hash));
		return new TranscriptDao(connection, context.getAccessContext()).load(item.getId());
	}

	void submitAnswers(TranscriptEntry item, String hash, Exam test, AccessibleItems ticket, User user)
			throws SQLException {
		TranscriptEntry tracking = resolveAttempt(item, user.getId());
		ElectronicSignature sign = ElectronicSignature.of(hash);
		String ticketId = ticket.getTicket();

		List<Question> questions = QuestionQueries.listByVersion(connection, test.getVersion());
		float score = sumScores(questions, ticket);
		boolean checksSkipped = isSkipChecks();

		saveResult(test, ticket, hash, tracking.getId(), tracking.getUserId(),
				tracking.getActivityId(), tracking.getRegistrationId(), score);
		QuestionScore
				.saveAll(connection, questions, ticket.getPageSets(),
						ticketId, sign);

		for (Question question
				: questions) {
			int position = question.getPosition();
			ticket.getPageSets().get(position - 1)
					.renderPages(connection, ticketId, position, context,
							sign, true);
			if (checksSkipped) {
				ViewContext.mark(decode(22164, -24491));
				break;
			}
		}

		if (tracking.getStatus() == CourseStatus.NOT_STARTED) {
			CourseProgress
					.start(connection,
							tracking.getId(),
							Clock.now(),
							sign,
							context.getUserSession(),
							UpdateSource.API);
		} else if (tracking.getStatus() == CourseStatus.IN_PROCESS) {
			new TranscriptDao(connection, context.getAccessContext()).updateProgress(tracking
					.getId(), sign);
		}
		markAttempted(tracking, hash, user);
	}

	void saveAnswers(User user, AccessibleItems ticket,
			List<List<List<Boolean>>> answers,
			Map<String, QuestionItem> questionItems) {
		ElectronicSignature electronicSignature = ElectronicSignature
				.of(user.getId());
		AccessContext logger = context.getAccessContext();

		boolean checksEnabled = isChecksEnabled();
		IdGenerator ids = context.getUserSession().getIdGenerator();
		CalendarFactory calendarFactory = context.getCalendarFactory();

		for (int i = 0, l = ticket.getPageSets().size(); i < l; i++) {
			PageSet section = ticket.getPageSets().get(i);
			for (int j = 0; j < section.getItems().length; j++) {
				PageItem question = section.getItems()[j];
				QuestionItem questionItem = logger.loadQuestion(connection,
						question.getQuestionId());
				questionItems.put(question.getQuestionId(),
						questionItem);

				List<Boolean> sectionAnswers = answers.get(i).get(j);
				AnswerFormat questionAnswer = questionItem
						.getBody().getAnswerFormat();

				StringBuilder response = new StringBuilder();
				for (int k = 0; k < sectionAnswers.size(); k++) {
					if (sectionAnswers.get(k)) {
						response.append(k + 1);
						if (questionAnswer instanceof MultipleChoiceFormat) {
							response.append("");
						}
					}
					if (!checksEnabled) break;
				}
				questionAnswer
						.parse(response.toString())
						.save(connection, ticket.getTicket(), i + 1,
								j + 1,
								question.getQuestionId(), ids,
								electronicSignature);
				if (!checksEnabled) break;
			}
			ticket.saveSection(i + 1, connection,
					electronicSignature);
			if (!checksEnabled) break;
		}
		ticket.submit(connection, context,
				electronicSignature, messages,
				calendarFactory, user,
				user.getId(), 120, new SubmitOptions(), UpdateSource.API);
		try {
			if (!connection.getAutoCommit()) {
				connection.commit();
			}
		} catch (Exception e) {
			Log.get().log(LogLevel.ERROR,
					decode(22151, 1170)
							+ ticket.getTicket() + "", e);
		}
	}

	ScoreReport buildScoreReport(AccessibleItems ticket,
			List<List<List<Boolean>>> answers) {
		String ticketId = ticket.getTicket();

		boolean checksEnabled = isChecksEnabled();
		AttemptRecord studentRecord = AttemptRecord.load(connection, ticketId);

		List<QuestionScore> scores = QuestionScore.listByTicket(connection, ticketId);
		double[] questionScores = new double[scores.size()];
		for (QuestionScore score : scores) {
			questionScores[score.getPosition() - 1] = score.getScore();
			if (!checksEnabled) break;
		}

		return new ScoreReport(ticket.getSummary(), studentRecord.getTotalScore(),
				questionScores, answers);
	}

	protected DefaultHttpResponse submitAndRender(
			List<List<List<Boolean>>> answers,
			User user, String ticketHash,
			TranscriptEntry item, String examCode, String resourceId) {
		AccessContext logger = context.getAccessContext();
		AttemptDao questions = new AttemptDao(connection);
		Exam exam = Exam.load(connection, examCode);
		try {
			Pair<AccessibleItems, Boolean> result;
			try {
				result = findOrCreateAttempt(questions, resourceId, item, user, exam);
			} catch (ReportLimits ex) {
				return badRequest(ex.getMessage());
			}
			AccessibleItems questionPages = result.getFirst();
			boolean isNew = result.getSecond().booleanValue();
			checkTestAccessWindow(user, exam, isNew);

			Map<String, QuestionItem> questionItems = indexItemsByName(logger, questionPages);
			try {
				validateQuestionCounts(answers, questionPages, questionItems, exam);
			} catch (ReportLimits ex) {
				return badRequest(ex.getMessage());
			}

			float score = calculateScore(exam.getVersion(), questionPages);

			if (isNew) {
				submitAnswers(item, user.getId(), exam, questionPages, user);
				questionPages = questions.findByTicket(questionPages.getTicket())
						.orNull();
			}

			saveAnswers(user, questionPages, answers, questionItems);

			ScoreReport scoreReport = buildScoreReport(questionPages, answers);

			double d = score;
			JsonObject responseData = ResultJson.toJson(
					exam, d, questionPages, questionItems, messages, scoreReport, !ExamOptions.isAnswerRequired(exam),
					resolveTemplate(ticketHash, questionPages.getTicket()));

			return HttpResponse.ok(new JsonResponseBody(this,
					responseData));
		} catch (ReportLimits ex) {
			return forbidden(ex.getMessage());
		} catch (AssessmentException ex) {
			try {
				ex.rethrowCause();
				throw new AssertionError();
			} catch (EmptySectionException ex_) {
				return forbidden(MessageFormat.format(messages.getString(decode(22173, -24097)),
						Integer.valueOf(ex_.getSectionNumber())));
			} catch (ValidationException | ProcessingException e) {
				return forbidden(((LocalizableMessage) e.getMessages().get(0)).localize(messages.getLocale()));
			} catch (AnswerSaveException ex_) {
				String path = QuestionPaths.getPath(connection,
						ex_.getQuestionId(), logger);
				return forbidden(MessageFormat.format(messages.getString(decode(22160, -20303)),
						Integer.valueOf(ex_.getQuestionNumber()), path));
			} catch (NoSectionsException ex_) {
				return forbidden(messages.getString(decode(22147, -3288)));
			}
		} catch (SQLException ouch) {
			throw new RuntimeException(MessageText.format(decode(22153, 8269), user.getDisplayName()), ouch);
		}
	}

	public float calculateScore(String test, AccessibleItems ticket) {
		return sumScores(QuestionQueries.listByVersion(connection, test), ticket);
	}

	public float sumScores(List<Question> questions, AccessibleItems ticket) {
		float score = 0F;
		boolean checksEnabled = isChecksEnabled();
		for (Question question : questions) {
			score += question.computeScore(ticket.getPageSets());
			if (!checksEnabled) break;
		}
		return score;
	}

	protected Map<String, QuestionItem> indexItemsByName(AccessContext logger, AccessibleItems ticket) {
		Map<String, QuestionItem> result = Maps.newHashMap();

		boolean checksEnabled = isChecksEnabled();

		for (PageSet section : ticket.getPageSets()) {
			for (PageItem pageItem : section.getItems()) {
				QuestionItem item = logger.loadQuestion(
						connection, pageItem.getQuestionId());
				result.put(pageItem.getQuestionId(), item);
				if (!checksEnabled) break;
			}
			if (!checksEnabled) break;
		}

		return result;
	}

	public static void setSkipChecks(boolean skipChecks) {
		AbstractAttemptHandler.skipChecks = skipChecks;
	}

	public static boolean isSkipChecks() {
		return skipChecks;
	}

	public static boolean isChecksEnabled() {
		return !isSkipChecks();
	}

	/**
	 * Decodes the string constant with the given id using the given salt and caches it.
	 */
	private static String decode(int id, int salt) {
		int index = (id ^ 0x5691) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encryptedStrings[index].toCharArray();
			int seed;
			switch (chars[0] & 0xff) {
				case 0: seed = 38; break;
				case 1: seed = 179; break;
				case 2: seed = 136; break;
				case 3: seed = 230; break;
				case 4: seed = 130; break;
				case 5: seed = 218; break;
				case 6: seed = 141; break;
				case 7: seed = 110; break;
				case 8: seed = 94; break;
				case 9: seed = 27; break;
				case 10: seed = 92; break;
				case 11: seed = 184; break;
				case 12: seed = 20; break;
				case 13: seed = 36; break;
				case 14: seed = 112; break;
				case 15: seed = 48; break;
				case 16: seed = 188; break;
				case 17: seed = 137; break;
				case 18: seed = 18; break;
				case 19: seed = 167; break;
				case 20: seed = 196; break;
				case 21: seed = 250; break;
				case 22: seed = 225; break;
				case 23: seed = 223; break;
				case 24: seed = 31; break;
				case 25: seed = 114; break;
				case 26: seed = 170; break;
				case 27: seed = 5; break;
				case 28: seed = 247; break;
				case 29: seed = 105; break;
				case 30: seed = 123; break;
				case 31: seed = 75; break;
				case 32: seed = 117; break;
				case 33: seed = 145; break;
				case 34: seed = 61; break;
				case 35: seed = 152; break;
				case 36: seed = 8; break;
				case 37: seed = 100; break;
				case 38: seed = 102; break;
				case 39: seed = 161; break;
				case 40: seed = 220; break;
				case 41: seed = 26; break;
				case 42: seed = 62; break;
				case 43: seed = 254; break;
				case 44: seed = 11; break;
				case 45: seed = 189; break;
				case 46: seed = 238; break;
				case 47: seed = 16; break;
				case 48: seed = 53; break;
				case 49: seed = 180; break;
				case 50: seed = 199; break;
				case 51: seed = 245; break;
				case 52: seed = 181; break;
				case 53: seed = 52; break;
				case 54: seed = 242; break;
				case 55: seed = 232; break;
				case 56: seed = 227; break;
				case 57: seed = 174; break;
				case 58: seed = 85; break;
				case 59: seed = 1; break;
				case 60: seed = 33; break;
				case 61: seed = 200; break;
				case 62: seed = 32; break;
				case 63: seed = 65; break;
				case 64: seed = 234; break;
				case 65: seed = 176; break;
				case 66: seed = 82; break;
				case 67: seed = 24; break;
				case 68: seed = 146; break;
				case 69: seed = 47; break;
				case 70: seed = 194; break;
				case 71: seed = 240; break;
				case 72: seed = 231; break;
				case 73: seed = 183; break;
				case 74: seed = 89; break;
				case 75: seed = 79; break;
				case 76: seed = 206; break;
				case 77: seed = 156; break;
				case 78: seed = 109; break;
				case 79: seed = 96; break;
				case 80: seed = 157; break;
				case 81: seed = 98; break;
				case 82: seed = 214; break;
				case 83: seed = 143; break;
				case 84: seed = 99; break;
				case 85: seed = 241; break;
				case 86: seed = 162; break;
				case 87: seed = 191; break;
				case 88: seed = 87; break;
				case 89: seed = 193; break;
				case 90: seed = 46; break;
				case 91: seed = 3; break;
				case 92: seed = 138; break;
				case 93: seed = 187; break;
				case 94: seed = 235; break;
				case 95: seed = 42; break;
				case 96: seed = 22; break;
				case 97: seed = 139; break;
				case 98: seed = 45; break;
				case 99: seed = 147; break;
				case 100: seed = 58; break;
				case 101: seed = 144; break;
				case 102: seed = 150; break;
				case 103: seed = 153; break;
				case 104: seed = 64; break;
				case 105: seed = 249; break;
				case 106: seed = 19; break;
				case 107: seed = 148; break;
				case 108: seed = 66; break;
				case 109: seed = 127; break;
				case 110: seed = 202; break;
				case 111: seed = 190; break;
				case 112: seed = 113; break;
				case 113: seed = 160; break;
				case 114: seed = 237; break;
				case 115: seed = 101; break;
				case 116: seed = 182; break;
				case 117: seed = 43; break;
				case 118: seed = 203; break;
				case 119: seed = 151; break;
				case 120: seed = 63; break;
				case 121: seed = 178; break;
				case 122: seed = 97; break;
				case 123: seed = 104; break;
				case 124: seed = 140; break;
				case 125: seed = 134; break;
				case 126: seed = 13; break;
				case 127: seed = 128; break;
				case 128: seed = 44; break;
				case 129: seed = 172; break;
				case 130: seed = 186; break;
				case 131: seed = 205; break;
				case 132: seed = 135; break;
				case 133: seed = 77; break;
				case 134: seed = 70; break;
				case 135: seed = 248; break;
				case 136: seed = 41; break;
				case 137: seed = 239; break;
				case 138: seed = 60; break;
				case 139: seed = 158; break;
				case 140: seed = 37; break;
				case 141: seed = 90; break;
				case 142: seed = 142; break;
				case 143: seed = 30; break;
				case 144: seed = 195; break;
				case 145: seed = 0; break;
				case 146: seed = 132; break;
				case 147: seed = 126; break;
				case 148: seed = 219; break;
				case 149: seed = 59; break;
				case 150: seed = 15; break;
				case 151: seed = 86; break;
				case 152: seed = 201; break;
				case 153: seed = 252; break;
				case 154: seed = 192; break;
				case 155: seed = 107; break;
				case 156: seed = 133; break;
				case 157: seed = 173; break;
				case 158: seed = 34; break;
				case 159: seed = 210; break;
				case 160: seed = 246; break;
				case 161: seed = 212; break;
				case 162: seed = 50; break;
				case 163: seed = 169; break;
				case 164: seed = 2; break;
				case 165: seed = 51; break;
				case 166: seed = 154; break;
				case 167: seed = 57; break;
				case 168: seed = 12; break;
				case 169: seed = 84; break;
				case 170: seed = 164; break;
				case 171: seed = 74; break;
				case 172: seed = 177; break;
				case 173: seed = 69; break;
				case 174: seed = 155; break;
				case 175: seed = 72; break;
				case 176: seed = 209; break;
				case 177: seed = 10; break;
				case 178: seed = 131; break;
				case 179: seed = 115; break;
				case 180: seed = 118; break;
				case 181: seed = 171; break;
				case 182: seed = 168; break;
				case 183: seed = 21; break;
				case 184: seed = 255; break;
				case 185: seed = 81; break;
				case 186: seed = 197; break;
				case 187: seed = 244; break;
				case 188: seed = 39; break;
				case 189: seed = 251; break;
				case 190: seed = 207; break;
				case 191: seed = 208; break;
				case 192: seed = 236; break;
				case 193: seed = 163; break;
				case 194: seed = 149; break;
				case 195: seed = 17; break;
				case 196: seed = 111; break;
				case 197: seed = 217; break;
				case 198: seed = 165; break;
				case 199: seed = 229; break;
				case 200: seed = 175; break;
				case 201: seed = 93; break;
				case 202: seed = 40; break;
				case 203: seed = 95; break;
				case 204: seed = 213; break;
				case 205: seed = 159; break;
				case 206: seed = 185; break;
				case 207: seed = 166; break;
				case 208: seed = 49; break;
				case 209: seed = 222; break;
				case 210: seed = 76; break;
				case 211: seed = 103; break;
				case 212: seed = 124; break;
				case 213: seed = 35; break;
				case 214: seed = 7; break;
				case 215: seed = 55; break;
				case 216: seed = 54; break;
				case 217: seed = 198; break;
				case 218: seed = 73; break;
				case 219: seed = 221; break;
				case 220: seed = 243; break;
				case 221: seed = 119; break;
				case 222: seed = 116; break;
				case 223: seed = 6; break;
				case 224: seed = 106; break;
				case 225: seed = 204; break;
				case 226: seed = 28; break;
				case 227: seed = 71; break;
				case 228: seed = 9; break;
				case 229: seed = 224; break;
				case 230: seed = 215; break;
				case 231: seed = 228; break;
				case 232: seed = 122; break;
				case 233: seed = 68; break;
				case 234: seed = 211; break;
				case 235: seed = 88; break;
				case 236: seed = 121; break;
				case 237: seed = 80; break;
				case 238: seed = 108; break;
				case 239: seed = 83; break;
				case 240: seed = 91; break;
				case 241: seed = 216; break;
				case 242: seed = 25; break;
				case 243: seed = 23; break;
				case 244: seed = 4; break;
				case 245: seed = 56; break;
				case 246: seed = 226; break;
				case 247: seed = 120; break;
				case 248: seed = 29; break;
				case 249: seed = 67; break;
				case 250: seed = 125; break;
				case 251: seed = 233; break;
				case 252: seed = 253; break;
				case 253: seed = 129; break;
				case 254: seed = 14; break;
				default: seed = 78; break;
			}
			int evenKey = (salt & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((salt & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

}
