package com.lorlator.appl.ap.assessment;

import com.lorlator.appl.assessment.review.ReviewPolicy;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.esignature.ESignatureInfo;
import com.lorlator.appl.language.Languages;
import com.lorlator.appl.language.TestTranslations;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.question.choice.OptionLabels;
import com.lorlator.appl.quiz.AssessmentAttempt;
import com.lorlator.appl.quiz.AttemptLimitException;
import com.lorlator.appl.quiz.ExamMode;
import com.lorlator.appl.quiz.ExamPaperAssembler;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.appl.quiz.FeedbackStore;
import com.lorlator.appl.quiz.GradingMode;
import com.lorlator.appl.quiz.ItemRecord;
import com.lorlator.appl.quiz.PageWriter;
import com.lorlator.appl.quiz.PaginationException;
import com.lorlator.appl.quiz.PaginationOverflowException;
import com.lorlator.appl.quiz.SignaturePlacement;
import com.lorlator.appl.quiz.dao.Allocation;
import com.lorlator.appl.quiz.dao.Report;
import com.lorlator.appl.quiz.dao.SectionScoreDao;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.records.ReviewContext;
import com.lorlator.dao.appl.records.SectionDao;
import com.lorlator.dao.appl.records.SubmissionContext;
import com.lorlator.dao.binding.LocalizedEntity;
import com.lorlator.dao.binding.LocalizedTest;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.StatementWriter;
import com.lorlator.error.RecordNotFoundException;
import com.lorlator.objects.ObjectType;
import com.lorlator.pdf.DocumentFooter;
import com.lorlator.random.RandomCodes;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.CodeMapper;
import com.lorlator.util.Converter;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Messages;
import com.lorlator.util.PageHeader;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.Script;

public final class Assessment {

	public static final String BLANK = "";

	public static final String EMPTY = "";

	public static final String NO_TEXT = "";
	
	public static final String NO_VALUE = "";


	private String extraNote;

	private final String testId;

	private int attempt;

	private int[] sectionScores = {0, -1, -1, -1, -1, -1};

	private final List<PageConfig> sections;

	private final boolean showResults;
	private final boolean allowRetake;
	public final ExamType grader;
	private final boolean locked;

	private final boolean showScore;

	public final ReviewPolicy status;
	private final int passingScore;
	private final String description;

	/**
	 * -1 when no attempt limit is stored.
	 */
	public final long attemptLimit;
	private final boolean graded;
	private final boolean requiresLogin;
	private final boolean timed;
	private final String title;
	private final float totalPoints;
	private final String summary;
	private final float minScore;
	private final boolean open;
	private final Date startDate;
	private final Date endDate;
	private final Converter calendarConfig;
	private final boolean verbose;


	private SubmissionResult result = new SubmissionResult();

	private String selectedLabel = null;
	private String comment = null;
	
	private boolean pending = false;

	private float progress = 0;


	public final GradingMode scoreMode;
	private final String displayName;

	/**
	 * Null when not set.
	 */
	private final Integer maxAttempts;
	private final boolean showAnswers;
	private final boolean allowSkip;

	private final boolean randomize;

	private String accessCode;

	private final String instructions; 
	
	public final String subtitle;
	
	public final int displayOrder; 

	private final int durationMinutes;

	private final String footer;

	private final Timestamp lastSubmitted;
	private final String reviewNote;

	private final String templateName;

	private final String category;

	private String ownerId;

	private final Timestamp closedAt; 
	
	private final boolean template;

	private ExamMode certificate;
	private final boolean signed;
	
	private final boolean readOnly;
	
	private final String signature; 
	
	private final String signatureImage;

	/* Strings of this class are stored masked and unmasked on first use. */
	private static final String[] ENCODED_TEXT;
	private static final String[] TEXT_CACHE;

	static {
		String[] table = new String[30];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = '\u03cf';
		int offset = -1;
		int key = 141;
		boolean lastBlock = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0: mask = 251; break;
				case 1: mask = 74; break;
				case 2: mask = 186; break;
				case 3: mask = 102; break;
				case 4: mask = 38; break;
				case 5: mask = 171; break;
				default: mask = 130; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u0002';
			offset = -1;
			key = 227;
			lastBlock = true;
		}
		ENCODED_TEXT = table;
		TEXT_CACHE = new String[30];
	}
	

	public final int getDurationMinutes() {
		return durationMinutes;
	}


	public final boolean isShowScore() {
		return showScore;
	}


	public static final void persistFeedback(Connection dbc, String assessmentId,
			ESignatureInfo signature) {
		
		FeedbackStore.persist(dbc, assessmentId, signature);
	}


	public final int getPassingScore() {
		return passingScore;
	}


	public final String getDescription() {
		return description;
	}


	public final boolean isGradingEnabled() {
		return grader.isEnabled();
	}


	public final boolean hasAttemptLimit() {
		return attemptLimit != -1;
	}


	public boolean isGraded() {
		return graded;
	}


	public final boolean requiresLogin() {
		return requiresLogin;
	}


	public final boolean isTimed() {
		return timed;
	}


	public final List<PageConfig> getSections() {
		return sections;
	}


	public final float getTotalPoints() {
		return totalPoints;
	}


	public final String getSummary() {
		return summary;
	}


	public final float getMinScore() {
		return minScore;
	}


	public final boolean isOpen() {
		return open;
	}


	
	public final void renderHeader(TransactionContext transactionContext) {
		renderHeader(transactionContext, null, null);
	}

	
	public final void renderHeader(TransactionContext transactionContext, String headerScript, String selectedLabel) {

		StringBuilder sb = transactionContext.getPageBuffer();

		String extra = "";

		if (selectedLabel != null) {
			extra = decode(-26359, -9410) + selectedLabel + "";
		}	
		
		PageHeader.render(sb, null, decode(-26340, -17220), summary + decode(-26361, -1203), 
			extra, transactionContext.getContextManager(), transactionContext, Collections.emptyList());

		sb.append(new Script(headerScript));
	}


	public final Date getStartDate() {
		return EKPDate.clone(startDate);
	}


	public final Date getEndDate() {
		return EKPDate.clone(endDate);
	}


	public static void insert(Connection dbc, String assessmentId,
			int attempt, String userId, boolean showScore, int passingScore,
			ReviewPolicy status, boolean open, float totalPoints, String description,
			String title, String summary, ExamType grader, long attemptLimit,
			boolean requiresLogin, boolean timed, Date startDate, 
			Date endDate, Converter calendarConfig,
			boolean showResults, boolean verbose, boolean allowRetake,
			boolean locked, String label, boolean pending,
			float progress, String sourceTestId, GradingMode scoreMode, String displayName,
			Integer maxAttempts, String subtitle, boolean showAnswers,
			boolean allowSkip, boolean randomize, String accessCode,
			String instructions, int displayOrder, int durationMinutes,
			String templateName, ESignatureInfo eSignature,
			boolean graded, boolean template,
			Timestamp created, Timestamp updated, ExamMode certificate,
			boolean signed, boolean readOnly, String signature) {

		try {
			PreparedStatement ps = dbc.prepareStatement(decode(-26352, 26824));
			try {
				ps.setString(1, assessmentId);
				ps.setString(2, userId);
				ps.setInt(3, 0);
				StatementWriter.setBoolean(ps, 4, showScore);
				ps.setInt(5, passingScore);
				ps.setString(6, status.code);
				StatementWriter.setBoolean(ps, 7, open);
				ps.setTimestamp(8, created);
				ps.setFloat(9, totalPoints);
				ps.setString(10, description);
				ps.setString(11, title);
				ps.setString(12, summary);
				ps.setInt(13, grader.id);
				if (attemptLimit == -1) {
					ps.setNull(14, Types.BIGINT);
				} else {
					ps.setLong(14, attemptLimit);
				}
				StatementWriter.setBoolean(ps, 15, requiresLogin);
				StatementWriter.setBoolean(ps, 16, timed);
				StatementWriter.setDate(ps, 17, startDate);
				StatementWriter.setDate(ps, 18, endDate);
				ps.setInt(19, calendarConfig.getUnit().calendarField);
				ps.setInt(20, calendarConfig.getAmount());
				ps.setString(21, Values.toFlag(showResults));
				ps.setString(22, Values.toFlag(verbose));
				ps.setString(23, Values.toFlag(allowRetake));
				ps.setString(24, Values.toFlag(locked));
				ps.setString(25, label);
				ps.setString(26, Values.toFlag(pending));
				ps.setFloat(27, progress);
				ps.setString(28, sourceTestId);
				ps.setString(29, scoreMode.getCode());
				ps.setString(30, Validate.isBlank(displayName) ? decode(-26348, 133) : displayName.trim());
				if (maxAttempts == null) {
					ps.setNull(31, Types.NUMERIC);
				} else {
					ps.setInt(31, maxAttempts);
				}
				ps.setString(32, subtitle);
				StatementWriter.setBoolean(ps, 33, showAnswers);
				StatementWriter.setBoolean(ps, 34, allowSkip);
				ps.setString(35, accessCode);
				ps.setString(36, instructions);
				ps.setInt(37, displayOrder);
				ps.setInt(38, durationMinutes);
				ps.setString(39, templateName);
				ps.setString(40, userId);
				ps.setString(41, eSignature.getLastUpdatedByUid());
				ps.setTimestamp(42, updated == null ? eSignature.getLastUpdatedDate() : updated);
				ps.setString(43, eSignature.getUpdateMeaning());
				ps.setString(44, eSignature.getUpdaterLegalName());
				ps.setString(45, Values.toFlag(graded));
				ps.setString(46, Values.toFlag(template));
				ps.setString(47, Values.toFlag(randomize));
				ps.setString(48, certificate.getCode());
				ps.setString(49, Values.toFlag(signed));
				ps.setString(50, Values.toFlag(readOnly));
				ps.setString(51, signature);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		SectionScoreDao.insert(dbc, assessmentId, attempt);
	}


	public final String getFeedbackText(int itemNumber, Locale locale) {

		String msg = Messages.getMessage(decode(-26338, -5894), locale);
		String feedback = MessageFormat.format(msg, NumberFormat.getIntegerInstance(locale).format(itemNumber))
				+ decode(-26360, -3231);
		feedback += getSections().get(itemNumber - 1).getHeader();
		return feedback;

	}


	public final Converter getCalendarConfig() {
		return calendarConfig;
	}


	public final boolean hasAnyScoring() {
		for (PageConfig section : sections) {
			if (section.hasWeight())
				return true;
		}
		return getTotalPoints() > 0;
	}


	public boolean isPrivate() {
		return showResults;
	}


	public boolean isAllowRetake() {
		return allowRetake;
	}


	public final boolean isVerbose() {
		BaseLogger logger = BaseLogger.getDefaultLogger();
		logger.debug(decode(-26337, 9662));
		return verbose;
	}


	public final String getStatusLabel() {
		return hasStatusInfo() ? decode(-26368, -20063) : decode(-26350, 30116);
	}


	private final boolean hasStatusInfo() {
		return isVerbose() || hasAttemptLimit();
	}


	public final boolean isLocked() {
		return locked;
	}


	public void begin(TransactionContext transactionContext, boolean clearLabel,
			String userLanguageCode, boolean verbose) throws SQLException, AttemptLimitException, MessageException {

		final ESignature signature = ESignature.from(transactionContext);
		final Connection dbc = transactionContext.getConnection();
		final RequestContext idc = transactionContext.getIDManager();
		final PermissionChecker permissions = 
			transactionContext.getUserSession().getPermissions();
		final UserAccount learner = (UserAccount) transactionContext.assignment().get();
		final String userId = learner.getId();
		
		final boolean performerIsOwner = learner.isOwner();

		Timestamp endTime = EKPDate.getTimestamp(decode(-26346, -4867), transactionContext.getRequest(), 
			transactionContext.calendarFactory()); 

		if (null == endTime && null != endDate) {
			endTime = new Timestamp(endDate.getTime());
		}

		String label = verbose ? testId : selectedLabel;

		if (!Validate.isBlank(accessCode)) {
			boolean mixedCase = transactionContext
					.getContextManager().getSettings().accessCodes.isMixedCase();
			ReviewContext review = new ReviewContext(dbc);
			/* Draw new codes until one is not in use yet. */
			do {
				accessCode = RandomCodes.generate(6, mixedCase ? decode(-26349, -26667) : decode(-26365, 7559));
			} while (review.isAccessCodeTaken(accessCode));
		}
		

		try {
			PageWriter writer = new PageWriter(dbc, idc, userId,
					transactionContext.getContextManager().forUser(userId, dbc));

			List<LocalizedTest> lrecords = writer.translations().forTest(testId);

			LocalizedTest record = (LocalizedTest) Iterables.find(lrecords, new ItemActiveFilter(this));


			writer.save(userLanguageCode, attempt, userId, showScore, passingScore, status,
					open, totalPoints, description, title, summary,
					grader, attemptLimit, requiresLogin, timed, startDate,
					endDate, calendarConfig, showResults, this.verbose, allowRetake,
					locked, label, false, progress, null,
					scoreMode, displayName, maxAttempts, subtitle, 
					showAnswers, allowSkip, randomize, accessCode, 
					instructions, displayOrder, durationMinutes, templateName, 
					signature, this.graded,
					template, Clock.now(), null,
					Languages.fromCode(record.getLanguageCode()),
					certificate, signed, readOnly, this.signature);


			if (!sections.isEmpty()) {

				ImmutableList localizedLabels = FluentIterable.from(lrecords)
						.transform(LocalizedEntity.TO_PAIR).toList();
				
				for (PageConfig section : sections) {
					section
							.saveDerived(dbc, userLanguageCode, clearLabel,
									endTime, idc, signature, localizedLabels);
				}
			}

			Report.remove(dbc, testId, userLanguageCode);

			saveSectionScores(permissions, dbc, performerIsOwner, userLanguageCode, sectionScores, 0);

			gradeSections(dbc, userLanguageCode, signature);

			PermissionChecker.grant(dbc, testId, userLanguageCode, userId,
					ObjectType.TEST);
			PermissionChecker.grant(dbc, testId, userLanguageCode, userId,
					ObjectType.TEST_REVIEW);

			saveResult(writer, userLanguageCode, signature);

			
			writer.translations().copy(testId, userLanguageCode, signature, 
				true, userId
			);
			
			
		} catch (AttemptLimitException e) {
			throw e;
		} catch (MessageException e) {
			BaseLogger.getDefaultLogger().log(LogLevel.ERROR, "", e);
			throw e;
		}
	}



	public void submitForUser(ContextManager eksResponse, Connection dbc,
			String userId, String languageCode, PermissionChecker permissions,
			boolean performerIsOwner, ESignatureInfo signature, 
			RequestContext idc) throws SQLException,
			AttemptLimitException {

		try {			

			PageWriter writer = new PageWriter(dbc, idc, languageCode, 
				eksResponse.forUser(languageCode, dbc));
			LocalizedTest record = writer.translations().primary(
				testId);

			writer.save(userId, attempt, languageCode, showScore,
					passingScore, status, open, totalPoints, description,
					title, summary, grader, attemptLimit, 
					this.requiresLogin, timed, startDate,
					endDate, calendarConfig, showResults, verbose, allowRetake,
					locked, selectedLabel, true, progress, testId,
					scoreMode, displayName, maxAttempts, subtitle, 
					showAnswers, allowSkip, randomize, accessCode, 
					instructions, displayOrder, durationMinutes, templateName, 
					signature, this.graded, template, Clock.now(), null,
					Languages.fromCode(record.getLanguageCode()), 
					certificate, signed, readOnly, this.signature);

			boolean export = eksResponse.getExportSettings().isEnabled();
			Timestamp endTime = export && endDate != null ? new Timestamp(
					endDate.getTime()) : null;

			new ExamPaperAssembler(
					testId, userId, progress, export, endTime).assemble(dbc,
					idc, signature);


			Report.remove(dbc, testId, userId);

			saveSectionScores(permissions, dbc, performerIsOwner, userId, sectionScores, 0);

			gradeSections(dbc, userId, signature);

			PermissionChecker.grant(dbc, testId, userId, languageCode,
					ObjectType.TEST);
			PermissionChecker.grant(dbc, testId, userId, languageCode,
					ObjectType.TEST_REVIEW);

			saveResult(writer, userId, signature);
			
			writer.translations().copy(testId, userId, signature, 
				true, languageCode
			);

		} catch (AttemptLimitException e) {
			throw e;
		} catch (MessageException e) {
			BaseLogger.getDefaultLogger().log(LogLevel.ERROR, "", e);
			throw new RuntimeException(e);
		}
	}


	private Assessment(String testId, boolean showScore,
			ReviewPolicy status, ExamType grader,
			int passingScore, String description, List<PageConfig> sections,
			long attemptLimit, boolean requiresLogin,
			boolean timed, String title, float totalPoints,
			String summary, float minScore,
			boolean open, Date startDate, Date endDate,
			Converter calendarConfig, boolean showResults, boolean verbose,
			boolean allowRetake, boolean locked, int attempt,
			Timestamp closedAt, String selectedLabel, boolean pending,
			float progress, String comment, String extraNote,
			GradingMode scoreMode, String displayName, 
			Integer maxAttempts, String subtitle,
			boolean showAnswers, boolean allowSkip,
			boolean randomize, boolean template, String accessCode,
			String instructions, int displayOrder, int durationMinutes,
			String templateName, String category, String footer,
			Timestamp lastSubmitted, String reviewNote, boolean graded,
			ExamMode certificate, boolean signed, boolean readOnly, String signature, String signatureImage) {
		this.testId = testId;
		this.showScore = showScore;
		this.status = status;
		this.grader = grader;
		this.passingScore = passingScore;
		this.description = description;
		this.sections = sections;
		this.attemptLimit = attemptLimit;
		this.requiresLogin = requiresLogin;
		this.timed = timed;
		this.title = title;
		this.totalPoints = totalPoints;
		this.summary = summary;
		this.minScore = minScore;
		this.open = open;
		this.startDate = EKPDate.clone(startDate);
		this.endDate = EKPDate.clone(endDate);
		this.calendarConfig = calendarConfig;
		this.showResults = showResults;
		this.verbose = verbose;
		this.allowRetake = allowRetake;
		this.locked = locked;
		this.attempt = attempt;
		this.selectedLabel = selectedLabel;
		this.pending = pending;
		this.progress = progress;
		this.comment = comment;
		this.extraNote = extraNote;
		this.scoreMode = scoreMode;
		this.displayName = Validate.isBlank(displayName) ? decode(-26348, 133) : displayName.trim();
		this.maxAttempts = maxAttempts;
		this.subtitle = subtitle;
		this.showAnswers = showAnswers;
		this.allowSkip = allowSkip;
		this.randomize = randomize;
		this.template = template;
		this.accessCode = accessCode;
		this.instructions = instructions;
		this.displayOrder = displayOrder;
		this.durationMinutes = durationMinutes;
		this.templateName = templateName;
		this.category = category;
		this.footer = footer;
		this.lastSubmitted = lastSubmitted;
		this.reviewNote = reviewNote;
		this.graded = graded;
		this.closedAt = closedAt;
		this.certificate = certificate;
		this.signed = signed;
		this.readOnly = readOnly;
		this.signature = signature;
		this.signatureImage = signatureImage;
	}
	
	
	public static final Assessment load(Connection dbc, String testId) {
		
		try {
			PreparedStatement ps = dbc.prepareStatement(decode(-26366, -27529));
			try {
				ps.setString(1, testId);

				ResultSet rs = ps.executeQuery();
				try {
					if (!rs.next()) {
						throw new RecordNotFoundException();
					}

					boolean showScore = ResultSetReader.getBoolean(rs, 1);
					ReviewPolicy status = ReviewPolicy.fromCode(rs.getString(2));
					ExamType grader = ExamType.fromId(rs.getInt(3));
					int passingScore = rs.getInt(4);
					String description = StringUtils.defaultString(rs.getString(5));
					long attemptLimit = rs.getLong(6);
					
					if (rs.wasNull()) {
						attemptLimit = -1;
					}
					boolean requiresLogin = ResultSetReader.getBoolean(rs, 7);
					boolean timed = ResultSetReader.getBoolean(rs, 8);
					String title = StringUtils.defaultString(rs.getString(9)) +
						StringUtils.defaultString(rs.getString(10));
					float totalPoints = rs.getFloat(11);
					String summary = rs.getString(12).trim();
					float minScore = rs.getFloat(13);
					boolean open = ResultSetReader.getBoolean(rs, 14);
					Date startDate = ResultSetReader.getDate(rs, 15);
					Date endDate = ResultSetReader.getDate(rs, 16);
					int calendarField = rs.getInt(17);
					int duration = rs.getInt(18);
					boolean showResults = Values.isFlagSet(rs.getString(19));
					boolean verbose = ResultSetReader.getBoolean(rs, 20);
					boolean allowRetake = Values.isFlagSet(rs.getString(21));
					boolean locked = Values.isFlagSet(rs.getString(22));
					Timestamp closedAt = rs.getTimestamp(23);
					String selectedLabel = rs.getString(24);
					boolean pending = Values.isFlagSet(rs.getString(25));
					float progress = rs.getFloat(26);
					String comment = rs.getString(27);
					String extraNote = rs.getString(28);
					GradingMode scoreMode = GradingMode.fromCode(rs.getString(29));
					String displayName = rs.getString(30);
					Integer maxAttempts = rs.getInt(31);
					if (rs.wasNull()) {
						maxAttempts = null;
					}
					String subtitle = rs.getString(32);

					boolean showAnswers = ResultSetReader.getBoolean(rs,
							33);
					boolean allowSkip = ResultSetReader.getBoolean(rs, 34);
					String accessCode = rs.getString(35);
					String instructions = rs.getString(36);
					int displayOrder = rs.getInt(37);
					int durationMinutes = rs.getInt(38);
					String templateName = rs.getString(39);
					String category = rs.getString(40);
					String footer = rs.getString(41);
					Timestamp lastSubmitted = rs.getTimestamp(42);
					String reviewNote = rs.getString(43);
					boolean graded = Values.isFlagSet(rs.getString(44));
					boolean randomize = Values.isFlagSet(rs.getString(45));
					boolean template = Values.isFlagSet(rs.getString(46));
					ExamMode certificate = ExamMode.fromCode(rs.getString(47));
					boolean signed = Values.isFlagSet(rs.getString(decode(-26358, -32652)));
					boolean readOnly = Values.isFlagSet(rs.getString(decode(-26341, 2532)));
					String signature = rs.getString(decode(-26344, -25885)); 
					String signatureImage = rs.getString(decode(-26342, 24906)); 
					
					if (footer == null) {
						footer = extraNote;
					}
					
					Converter converter = new Converter(CodeMapper.fromCalendarField(calendarField), duration);
					List<PageConfig> sections = SectionDao.loadSections(dbc, testId);
					final int sectionNumber;
					try {
						int[] sectionScores = SectionScoreDao.load(dbc, testId);

						if (null == sectionScores || sectionScores.length <= 0) {
							throw new RuntimeException(decode(-26343, -10047));
						}

						sectionNumber = sectionScores[0];

					} catch (SQLException e) {
						throw new RuntimeException(e);
					}
					
					final String actualDisplayName;
					if (Validate.isBlank(displayName)) {
						actualDisplayName = decode(-26348, 133);
					} else {
						actualDisplayName = displayName.trim();
					}
					
					
					Assessment test = new Assessment(testId, showScore, status,
						grader, passingScore, description, sections,
						attemptLimit, requiresLogin, timed, title,
						totalPoints, summary, minScore, open, startDate, endDate,
						converter, showResults, verbose, allowRetake, locked,
						sectionNumber, closedAt, selectedLabel, pending, progress,
						comment, extraNote, scoreMode, actualDisplayName, maxAttempts,
						subtitle, showAnswers, allowSkip, randomize, template,
						accessCode, instructions, displayOrder, durationMinutes,
						templateName, category, footer, lastSubmitted, reviewNote,
						graded, certificate, signed, readOnly, signature, signatureImage);

					test.loadResult(dbc, testId);
					test.loadSectionScores(dbc);
					
					return test;

				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}


	public static final boolean gradeSections(Connection dbc, String userLanguageCode,
			ESignatureInfo eSignature) throws SQLException {
		boolean sectionPossibleCorrectExceedsTotal = true;
		float actualPoints = 0;
		List<PageConfig> sections = SectionDao.loadSections(dbc, userLanguageCode);
		for (PageConfig sectionRecord : sections) {

			int index = sectionRecord.getReferenceIndex();
			
			float totalCorrect = -1;
			int totalPossible = -1;


			switch (sectionRecord.isEnabled() ? 2 : 1) {
			case 2:

				totalCorrect = sumScores(dbc, userLanguageCode, index);
				totalPossible = (int) totalCorrect;

				break;
			case 1:

				String gradeSectionQuery = decode(-26362, 9200);
				PreparedStatement ps = dbc.prepareStatement(gradeSectionQuery);
				try {
					ps.setString(1, userLanguageCode);
					ps.setInt(2, index);

					ResultSet rs = ps.executeQuery();
					try {
						rs.next();
						totalCorrect = rs.getFloat(1);
						totalPossible = rs.getInt(2);
					} finally {
						rs.close();
					}

				} finally {
					ps.close();
				}
				
				break;
			default:
				throw new SQLException(decode(-26367, -4300));
			}


			float scorePossible = 0;
			GradingMode style = sectionRecord.getStyle();

			float pos = sectionRecord.getWeight();
			if (style == GradingMode.POINTS) {
				if (pos > totalCorrect) {
					sectionPossibleCorrectExceedsTotal = false;
				}
			} else if (pos < 0 || pos > 100) {
				sectionPossibleCorrectExceedsTotal = false;
			}

			SectionDao.saveScore(dbc, totalCorrect, totalPossible,
					userLanguageCode, index, eSignature);

			actualPoints += totalCorrect;
		}

		float testPossiblePoints = 0;
		GradingMode testMode = GradingMode.POINTS;

		{	
			String gradeTestQuery = decode(-26347, 8726);
			PreparedStatement ps = dbc.prepareStatement(gradeTestQuery);
			try {
				ps.setString(1, userLanguageCode);

				ResultSet rs = ps.executeQuery();
				try {
					while (rs.next()) {
						testPossiblePoints = rs.getFloat(1);
						String modeCode = rs.getString(2);
						testMode = GradingMode.fromCode(modeCode);
					}
				} finally {
					rs.close();
				}

			} finally {
				ps.close();
			}

		}
		
		boolean testScorePossibleCorrectExceedsTotal = true;

		if (testMode == GradingMode.POINTS) {
			if (testPossiblePoints > actualPoints) {
				testScorePossibleCorrectExceedsTotal = false;
			}
		} else if (testPossiblePoints < 0 || testPossiblePoints > 100) {
			testScorePossibleCorrectExceedsTotal = false;
		}
		
		boolean result = sectionPossibleCorrectExceedsTotal
				&& testScorePossibleCorrectExceedsTotal;

		ReviewContext im = new ReviewContext(dbc);
		im.saveTotal(actualPoints, userLanguageCode, eSignature);

		return result;
	}


	public final Map<Integer, List<Map<Integer, String>>> buildReport(
			ContextManager appContext, Connection dbc, ResourceBundle resources, Locale locale,
			NameFormat ni, Document document, ServletContext servletContext, CalendarFactory calendarFactory,
			UserSession session, RequestContext idc, String userLanguageCode) throws DocumentException, IOException,
			PaginationException, PaginationOverflowException {
			
		TestTranslations translations = new TestTranslations(dbc, idc, appContext.forUser((String) session
			.getUserId().orNull(), dbc));

		LocalizedTest record;
		if (!Validate.isBlank(userLanguageCode)) {
			record = (LocalizedTest) translations.lookup(translations.keyFor(
				testId, userLanguageCode)).orNull();
		} else {
			record = translations.primary(testId);
		}


		final DocumentFooter documentFooter = new DocumentFooter(appContext);

		if (Validate.isBlank(record.getSubtitle())) {
			document.add(headingTable(documentFooter, record.getTitle(), session.getLanguage().isRightToLeft()));
		} else {
			document.add(headingTable(documentFooter, record.getSubtitle(), session.getLanguage().isRightToLeft()));
			document.add(subheadingTable(documentFooter, record.getTitle(), session.getLanguage().isRightToLeft()));
		}

		document.add(documentFooter.spacer(12));
		document.add(documentFooter.spacer(12));
		document.add(documentFooter.spacer(12));

		Map<Integer, List<Map<Integer, String>>> resultsMap = 
			new HashMap<Integer, List<Map<Integer, String>>>();

		for (int sectionNumber = 1; sectionNumber <= sections.size(); ++sectionNumber) {
			List<Map<Integer, String>> pageResultList = renderSection(dbc, resources, locale,
					document, sections.get(sectionNumber - 1),
					sectionNumber, servletContext, documentFooter, appContext, session, record);
			resultsMap.put(sectionNumber, pageResultList);
		}

		return resultsMap;
	}


	private final PdfPTable headingTable(DocumentFooter documentFooter, String record,
		boolean isRightToLeft) {

		final Paragraph paragraph = documentFooter.paragraph(record, 16, Paragraph.ALIGN_CENTER);
		final PdfPTable table = DocumentFooter.table(1);
		final PdfPCell cell = new PdfPCell(paragraph);

		if (isRightToLeft) {
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		}

		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBorder(Rectangle.NO_BORDER);
		table.addCell(cell);
		return table;
	}


	private final PdfPTable subheadingTable(DocumentFooter documentFooter,
		String record, boolean isRightToLeft) {

		final Paragraph paragraph = documentFooter.paragraph(record, 16);
		final PdfPTable table = DocumentFooter.table(1);
		final PdfPCell cell = new PdfPCell(paragraph);

		if (isRightToLeft) {
			cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		}

		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBorder(Rectangle.NO_BORDER);
		table.addCell(cell);
		return table;
	}


	private final List<Map<Integer, String>> renderSection(Connection dbc, ResourceBundle resources,
			Locale locale,
			Document document, 
			PageConfig sectionRecord,
			int sectionNumber, 
			ServletContext servletContext, 
			DocumentFooter documentFooter,
			ContextManager appContext, 
			UserSession session, 
			LocalizedTest record) throws DocumentException, PaginationException, PaginationOverflowException {

		try {
			if (!appContext.getConfig().getPdf().hideSectionHeadings()) {

				document.add(documentFooter.spacer(14));
				document.add(documentFooter.paragraph(
						record.getSectionTitle(sectionRecord.getKey()), 14));
				document.add(documentFooter.spacer(12));
				document.add(documentFooter.paragraph(
						record.getSectionDescription(sectionRecord.getKey()), 12));
			}

			UserAccount learner = UserAccount.load(appContext,
					dbc, (String) session.getUserId().orNull());
			
			ImmutableList localizedLabels = AssessmentAttempt.labelsFor(
					record.getLanguageCode(), learner);
			
			return sectionRecord.renderPages(dbc, resources, locale,
					document, sectionNumber, servletContext, documentFooter,
					result.getEntries(), appContext, session,
					localizedLabels);
		} catch (DocumentException e) {
			throw e;
		}
	}


	public final void writeResults(DocumentFooter documentFooter,
			Document document, ResourceBundle resources,
			Map<Integer, List<Map<Integer, String>>> resultsMap, UserSession session)
			throws DocumentException {
		
		String badges = MessageFormat.format(resources
						.getString(decode(-26355, 5734)),
				decode(-26357, 25681) + description);
		PdfPTable summaryTable = headingTable(documentFooter, badges, session.getLanguage().isRightToLeft());
		document.add(summaryTable);
		document.add(documentFooter.spacer(14));
		PdfPTable scoreTable = new PdfPTable(1);
		scoreTable.setWidthPercentage(100f);
		for (int i = 1; i <= resultsMap.size(); ++i) {
			List<Map<Integer, String>> pageArrayList = resultsMap
					.get(i);
			for (int j = 0; j < pageArrayList.size(); ++j) {
				String questionScore = decode(-26339, -28551)
						+ i
						+ ""
						+ (j + 1)
						+ decode(-26364, -29017);
				Map<Integer, String> resultMap = pageArrayList
						.get(j);
				Integer resultKey = lastKey(resultMap);
				String resultValue = resultMap.get(resultKey);
				if (resultValue == null) {
					questionScore += resources.getString(decode(-26351, 30677));
				} else if (isNumeric(resultValue) && !isFullMark(resultKey)) {
					/* Each digit selects an option label. */
					StringBuilder sb = new StringBuilder();
					for (int k = 0; k < resultValue.length(); k++) {
						Integer resultValueToInt = Integer
								.parseInt(resultValue.substring(k, k + 1));
						String resultValueString = OptionLabels.LABELS[resultValueToInt];
						if (sb.length() > 0) {
							sb.append(decode(-26356, -644));
						}
						sb.append(resultValueString);
					}
					questionScore += sb.toString();
				} else {
					questionScore += resultValue;
				}

				PdfPCell scoreCell = new PdfPCell();
				scoreCell.setBorder(Rectangle.NO_BORDER);
				if (session.getLanguage().isRightToLeft()) {
					scoreCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
				}

				documentFooter.fillCell(scoreCell, questionScore);
				scoreTable.addCell(scoreCell);
			}
		}
		document.add(scoreTable);
	}


	private boolean isFullMark(int resultKey) {
		if (5 == resultKey) {
			return true;
		}
		return false;
	}


	private boolean isNumeric(String resultValue) {
		try {
			new Integer(resultValue);
		} catch (NumberFormatException exc) {
			return false;
		}
		return true;
	}


	private Integer lastKey(Map<Integer, String> resultMap) {
		Set<Integer> keySet = resultMap.keySet();
		Integer resultKey = null;
		for (Iterator<Integer> keySetIterator = keySet.iterator(); keySetIterator
				.hasNext();) {
			resultKey = keySetIterator.next();
		}
		return resultKey;
	}


	public final String getSelectedLabel() {
		return selectedLabel;
	}


	public void setSelectedLabel(String label) {
		selectedLabel = label;
	}

	
	public SubmissionResult getResult() {
		return result;
	}


	private final void loadResult(Connection dbc, String userLanguageCode) {
		SubmissionContext evil = new SubmissionContext(dbc);
		SubmissionResult result = evil.load(userLanguageCode);
		if (result != null) {
			this.result = result;
		}
	}


	private final void saveResult(PageWriter writer, String assessmentId,
		ESignatureInfo eSignature) throws MessageException {

		result.assignTo(assessmentId);
		writer.saveResult(result, eSignature);
	}


	public final boolean isPending() {
		return pending;
	}


	public final void setPending(boolean pending) {
		this.pending = pending;
	}


	public final float getProgress() {
		return progress;
	}


	public final void setProgress(float progress) {
		this.progress = progress;
	}


	public final String getComment() {
		return comment;
	}


	public final void setComment(String comment) {
		this.comment = comment;
	}


	public boolean isAllowSkip() {
		return allowSkip;
	}


	public boolean isRandomize() {
		return randomize;
	}


	public final String getExtraNote() {
		return extraNote;
	}


	public final void setExtraNote(String reviewNote) {
		this.extraNote = reviewNote;
	}


	public final int getSectionScore(int part) {
		return sectionScores[part - 1];
	}


	public final void setSectionScore(int part, int score) {
		sectionScores[part - 1] = score;
	}


	public static final boolean saveSectionScores(PermissionChecker permissions, Connection dbc,
			boolean performerIsOwner, String userLanguageCode, int[] rawSectionScores, int offset) {
		
		int trailingValue = -1;
		int[] sectionScores = new int[15];
		for (int i = 0; i < sectionScores.length; ++i) {
			if (i + offset >= rawSectionScores.length) {
				sectionScores[i] = trailingValue;
			} else {
				sectionScores[i] = rawSectionScores[i + offset];
			}
		}
		
		boolean done = ItemRecord.canSave(permissions, performerIsOwner, dbc,
				sectionScores);
		if (done) {
			SectionScoreDao.save(dbc, userLanguageCode, sectionScores);
		}
		return done;
	}


	private final void loadSectionScores(Connection dbc) {
		try {
			sectionScores = SectionScoreDao.load(dbc, testId);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}


	private static final int sumScores(Connection dbc, String userLanguageCode, 
			int sectionNumber) {
		SignaturePlacement placement = Allocation.load(dbc, userLanguageCode,
				sectionNumber);
		int sum = 0;
		List<Integer> offsets = placement.getOffsets();
		if (offsets != null) {
			for (int i = 0; i < offsets.size(); ++i) {
				sum += offsets.get(i).intValue();
			}
		}
		return sum;
	}


	public String getTestId() {
		return testId;
	}


	public boolean isShowAnswers() {
		return showAnswers;
	}


	public String getDisplayName() {
		return Validate.isBlank(displayName) ? decode(-26348, 133) : displayName;
	}


	public static final int countQuestions(Connection dbc, String userLanguageCode) {
		int count = 0;
		Assessment assessment = Assessment.load(dbc, userLanguageCode);
		List<PageConfig> sections = assessment.getSections();
		for (int i = 0; i < sections.size(); ++i) {
			count += sections.get(i).getHeight();
		}
		return count;
	}


	public static final void updateTimestamp(Connection dbc, String userLanguageCode,
			String userProvidedTimestamp) throws SQLException {
		String timestampQuery = decode(-26345, -2456);
		Timestamp someTimestamp = new Timestamp(System.currentTimeMillis());
		PreparedStatement ps = dbc.prepareStatement(timestampQuery);
		try {
			ps.setTimestamp(1, someTimestamp);
			ps.setString(2, userProvidedTimestamp);
			ps.setString(3, userLanguageCode);
			ps.executeUpdate();
		} finally {
			ps.close();
		}

	}


	public String getFooter() {
		return footer;
	}


	public Timestamp getLastSubmitted() {
		return lastSubmitted;
	}

	
	public String getReviewNote() {
		return reviewNote;
	}


	public String getTemplateName() {
		return templateName;
	}


	public String getCategory() {
		return category;
	}

	
	public String getTitle() {
		return title;
	}


	public String getOwnerId() {
		return ownerId;
	}
	
	
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}


	public Timestamp getClosedAt() {
		return closedAt;
	}


	public ExamMode getCertificate() {
		return certificate;
	}


	public void setCertificate(ExamMode certificate) {
		this.certificate = certificate;
	}


	public boolean isSigned() {
		return signed;
	}


	public boolean isReadOnly() {
		return readOnly;
	}


	public String getSignature() {
		return signature;
	}


	public String getSignatureImage() {
		return signatureImage;
	}


	private static String decode(int id, int seed) {
		int index = (id ^ 0xffff9910) & 0xffff;
		if (TEXT_CACHE[index] == null) {
			char[] chars = ENCODED_TEXT[index].toCharArray();
			int mask;
			switch (chars[0] & 0xff) {
			case 0: mask = 91; break;
			case 1: mask = 218; break;
			case 2: mask = 88; break;
			case 3: mask = 140; break;
			case 4: mask = 145; break;
			case 5: mask = 15; break;
			case 6: mask = 192; break;
			case 7: mask = 219; break;
			case 8: mask = 113; break;
			case 9: mask = 55; break;
			case 10: mask = 255; break;
			case 11: mask = 175; break;
			case 12: mask = 10; break;
			case 13: mask = 105; break;
			case 14: mask = 76; break;
			case 15: mask = 37; break;
			case 16: mask = 104; break;
			case 17: mask = 109; break;
			case 18: mask = 29; break;
			case 19: mask = 127; break;
			case 20: mask = 167; break;
			case 21: mask = 117; break;
			case 22: mask = 92; break;
			case 23: mask = 153; break;
			case 24: mask = 180; break;
			case 25: mask = 80; break;
			case 26: mask = 47; break;
			case 27: mask = 199; break;
			case 28: mask = 233; break;
			case 29: mask = 114; break;
			case 30: mask = 190; break;
			case 31: mask = 138; break;
			case 32: mask = 52; break;
			case 33: mask = 103; break;
			case 34: mask = 231; break;
			case 35: mask = 188; break;
			case 36: mask = 207; break;
			case 37: mask = 66; break;
			case 38: mask = 120; break;
			case 39: mask = 156; break;
			case 40: mask = 38; break;
			case 41: mask = 152; break;
			case 42: mask = 26; break;
			case 43: mask = 224; break;
			case 44: mask = 142; break;
			case 45: mask = 220; break;
			case 46: mask = 173; break;
			case 47: mask = 17; break;
			case 48: mask = 146; break;
			case 49: mask = 6; break;
			case 50: mask = 193; break;
			case 51: mask = 144; break;
			case 52: mask = 223; break;
			case 53: mask = 133; break;
			case 54: mask = 12; break;
			case 55: mask = 115; break;
			case 56: mask = 20; break;
			case 57: mask = 238; break;
			case 58: mask = 246; break;
			case 59: mask = 57; break;
			case 60: mask = 208; break;
			case 61: mask = 150; break;
			case 62: mask = 212; break;
			case 63: mask = 30; break;
			case 64: mask = 79; break;
			case 65: mask = 48; break;
			case 66: mask = 83; break;
			case 67: mask = 93; break;
			case 68: mask = 65; break;
			case 69: mask = 85; break;
			case 70: mask = 183; break;
			case 71: mask = 186; break;
			case 72: mask = 222; break;
			case 73: mask = 99; break;
			case 74: mask = 108; break;
			case 75: mask = 158; break;
			case 76: mask = 1; break;
			case 77: mask = 96; break;
			case 78: mask = 64; break;
			case 79: mask = 226; break;
			case 80: mask = 252; break;
			case 81: mask = 40; break;
			case 82: mask = 23; break;
			case 83: mask = 184; break;
			case 84: mask = 72; break;
			case 85: mask = 247; break;
			case 86: mask = 172; break;
			case 87: mask = 0; break;
			case 88: mask = 159; break;
			case 89: mask = 228; break;
			case 90: mask = 60; break;
			case 91: mask = 237; break;
			case 92: mask = 89; break;
			case 93: mask = 164; break;
			case 94: mask = 162; break;
			case 95: mask = 24; break;
			case 96: mask = 53; break;
			case 97: mask = 62; break;
			case 98: mask = 54; break;
			case 99: mask = 45; break;
			case 100: mask = 116; break;
			case 101: mask = 129; break;
			case 102: mask = 197; break;
			case 103: mask = 90; break;
			case 104: mask = 213; break;
			case 105: mask = 41; break;
			case 106: mask = 61; break;
			case 107: mask = 70; break;
			case 108: mask = 229; break;
			case 109: mask = 25; break;
			case 110: mask = 245; break;
			case 111: mask = 106; break;
			case 112: mask = 87; break;
			case 113: mask = 8; break;
			case 114: mask = 160; break;
			case 115: mask = 166; break;
			case 116: mask = 19; break;
			case 117: mask = 119; break;
			case 118: mask = 221; break;
			case 119: mask = 174; break;
			case 120: mask = 171; break;
			case 121: mask = 36; break;
			case 122: mask = 131; break;
			case 123: mask = 33; break;
			case 124: mask = 128; break;
			case 125: mask = 240; break;
			case 126: mask = 98; break;
			case 127: mask = 254; break;
			case 128: mask = 84; break;
			case 129: mask = 191; break;
			case 130: mask = 176; break;
			case 131: mask = 50; break;
			case 132: mask = 67; break;
			case 133: mask = 101; break;
			case 134: mask = 135; break;
			case 135: mask = 234; break;
			case 136: mask = 182; break;
			case 137: mask = 43; break;
			case 138: mask = 214; break;
			case 139: mask = 189; break;
			case 140: mask = 195; break;
			case 141: mask = 35; break;
			case 142: mask = 239; break;
			case 143: mask = 209; break;
			case 144: mask = 149; break;
			case 145: mask = 71; break;
			case 146: mask = 236; break;
			case 147: mask = 139; break;
			case 148: mask = 100; break;
			case 149: mask = 5; break;
			case 150: mask = 134; break;
			case 151: mask = 217; break;
			case 152: mask = 243; break;
			case 153: mask = 125; break;
			case 154: mask = 94; break;
			case 155: mask = 31; break;
			case 156: mask = 251; break;
			case 157: mask = 179; break;
			case 158: mask = 74; break;
			case 159: mask = 13; break;
			case 160: mask = 227; break;
			case 161: mask = 111; break;
			case 162: mask = 123; break;
			case 163: mask = 216; break;
			case 164: mask = 200; break;
			case 165: mask = 73; break;
			case 166: mask = 126; break;
			case 167: mask = 95; break;
			case 168: mask = 3; break;
			case 169: mask = 69; break;
			case 170: mask = 168; break;
			case 171: mask = 244; break;
			case 172: mask = 21; break;
			case 173: mask = 155; break;
			case 174: mask = 118; break;
			case 175: mask = 132; break;
			case 176: mask = 230; break;
			case 177: mask = 202; break;
			case 178: mask = 194; break;
			case 179: mask = 18; break;
			case 180: mask = 14; break;
			case 181: mask = 49; break;
			case 182: mask = 205; break;
			case 183: mask = 225; break;
			case 184: mask = 157; break;
			case 185: mask = 68; break;
			case 186: mask = 137; break;
			case 187: mask = 161; break;
			case 188: mask = 170; break;
			case 189: mask = 130; break;
			case 190: mask = 169; break;
			case 191: mask = 27; break;
			case 192: mask = 198; break;
			case 193: mask = 154; break;
			case 194: mask = 232; break;
			case 195: mask = 211; break;
			case 196: mask = 147; break;
			case 197: mask = 201; break;
			case 198: mask = 235; break;
			case 199: mask = 249; break;
			case 200: mask = 248; break;
			case 201: mask = 185; break;
			case 202: mask = 34; break;
			case 203: mask = 102; break;
			case 204: mask = 163; break;
			case 205: mask = 78; break;
			case 206: mask = 196; break;
			case 207: mask = 86; break;
			case 208: mask = 77; break;
			case 209: mask = 63; break;
			case 210: mask = 7; break;
			case 211: mask = 59; break;
			case 212: mask = 151; break;
			case 213: mask = 215; break;
			case 214: mask = 242; break;
			case 215: mask = 253; break;
			case 216: mask = 58; break;
			case 217: mask = 206; break;
			case 218: mask = 44; break;
			case 219: mask = 32; break;
			case 220: mask = 148; break;
			case 221: mask = 136; break;
			case 222: mask = 204; break;
			case 223: mask = 124; break;
			case 224: mask = 241; break;
			case 225: mask = 75; break;
			case 226: mask = 165; break;
			case 227: mask = 39; break;
			case 228: mask = 82; break;
			case 229: mask = 97; break;
			case 230: mask = 28; break;
			case 231: mask = 81; break;
			case 232: mask = 110; break;
			case 233: mask = 9; break;
			case 234: mask = 177; break;
			case 235: mask = 178; break;
			case 236: mask = 122; break;
			case 237: mask = 203; break;
			case 238: mask = 42; break;
			case 239: mask = 112; break;
			case 240: mask = 11; break;
			case 241: mask = 4; break;
			case 242: mask = 107; break;
			case 243: mask = 46; break;
			case 244: mask = 16; break;
			case 245: mask = 143; break;
			case 246: mask = 210; break;
			case 247: mask = 22; break;
			case 248: mask = 56; break;
			case 249: mask = 181; break;
			case 250: mask = 121; break;
			case 251: mask = 141; break;
			case 252: mask = 187; break;
			case 253: mask = 51; break;
			case 254: mask = 2; break;
			default: mask = 250; break;
			}
			int lowMask = (seed & 0xff) - mask;
			if (lowMask < 0) {
				lowMask += 256;
			}
			int highMask = ((seed & 0xffff) >>> 8) - mask;
			if (highMask < 0) {
				highMask += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ lowMask);
					lowMask = ((lowMask >>> 3 | lowMask << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ highMask);
					highMask = ((highMask >>> 3 | highMask << 5) ^ chars[i]) & 0xff;
				}
			}
			TEXT_CACHE[index] = new String(chars).intern();
		}
		return TEXT_CACHE[index];
	}
}
