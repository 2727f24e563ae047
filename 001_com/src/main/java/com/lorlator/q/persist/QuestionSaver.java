/*
 * Writes a question page and its type-specific detail rows through JDBC and DAO classes that share
 * one connection. saveRecord binds the page row and saveLinks writes its link metadata. The
 * per-kind methods such as saveScore, saveMatrix or saveMultiChoice either load the stored detail
 * and overlay only the changed form fields, or build a fresh one from every field; they then save
 * it and copy the result into a translation record. fillChoices and fillAnswers keep tag lists and
 * per-translation answer records aligned by position. SQL text and field names come from a string
 * table that is unpacked when the class loads and decoded into a cache on first use.
 */
package com.lorlator.q.persist;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.model.Answer;
import com.lorlator.appl.model.ArticleTag;
import com.lorlator.appl.model.IndexLoader;
import com.lorlator.appl.model.MetaData;
import com.lorlator.appl.model.PageType;
import com.lorlator.appl.model.ScoreParser;
import com.lorlator.appl.model.item.ItemSet;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.core.DataSource;
import com.lorlator.dao.appl.question.detail.ChoiceDao;
import com.lorlator.dao.appl.question.detail.DetailDao;
import com.lorlator.dao.appl.question.detail.DetailSearch;
import com.lorlator.dao.appl.question.detail.NumericDao;
import com.lorlator.dao.appl.question.detail.RangeDao;
import com.lorlator.dao.appl.question.detail.ScaleDao;
import com.lorlator.dao.appl.question.detail.TextFieldDao;
import com.lorlator.dao.html.HtmlLinksDao;
import com.lorlator.dao.html.MetaDataHtmlDao;
import com.lorlator.dao.order.AnswerRecord;
import com.lorlator.dao.order.ChoiceRecord;
import com.lorlator.dao.order.ColumnKey;
import com.lorlator.dao.order.MatrixRecord;
import com.lorlator.dao.order.MultiChoiceRecord;
import com.lorlator.dao.order.NumericRecord;
import com.lorlator.dao.order.QuestionTranslation;
import com.lorlator.dao.order.RangeRecord;
import com.lorlator.dao.order.RecordLookup;
import com.lorlator.dao.order.ScaleRecord;
import com.lorlator.dao.order.TextFieldRecord;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.KeywordQuery;
import com.lorlator.jdbc.BooleanResultHandler;
import com.lorlator.jdbc.IntParam;
import com.lorlator.jdbc.StringParam;
import com.lorlator.objects.ObjectType;
import com.lorlator.errors.SaveException;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Locale;

public final class QuestionSaver {

	/**
	 * Half the number of answer slots that saveMultiChoice scans; its field-name suffixes start
	 * just past this value.
	 */
	public static final int SLOT_COUNT = 5;

	/**
	 * Shared by every instance method and passed to each DAO, so all writes made through one saver
	 * go through the same connection.
	 */
	private final Connection connection;

	/**
	 * Handed to DAOs that take a context argument: the metadata HTML save, DetailDao, DetailSearch
	 * and ItemSet writes.
	 */
	private final DataSource context;

	// Per-position keys used while unpacking the encrypted string table
	private static final int[] UNPACK_KEYS = {231, 25, 168, 69, 241, 46, 102};

	// Seed lookup for decode(int, int), indexed by the first char of an encrypted string
	private static final int[] DECODE_KEYS = {
			162, 49, 210, 45, 169, 10, 207, 75, 102, 165,
			73, 167, 46, 222, 31, 90, 125, 83, 8, 23,
			201, 43, 183, 229, 148, 20, 25, 204, 100, 221,
			133, 136, 234, 135, 104, 216, 239, 74, 245, 99,
			195, 236, 248, 42, 50, 202, 33, 209, 97, 15,
			17, 9, 18, 0, 174, 115, 51, 47, 119, 35,
			7, 110, 246, 146, 77, 24, 44, 6, 145, 223,
			109, 101, 203, 126, 92, 5, 26, 200, 233, 181,
			188, 66, 38, 191, 21, 247, 84, 154, 213, 168,
			160, 112, 37, 139, 149, 39, 54, 179, 253, 12,
			144, 131, 98, 156, 87, 250, 96, 107, 93, 228,
			164, 150, 140, 143, 55, 185, 88, 198, 190, 180,
			172, 224, 178, 219, 231, 170, 85, 176, 225, 80,
			41, 95, 78, 134, 214, 255, 114, 187, 40, 70,
			22, 232, 163, 197, 132, 106, 34, 76, 14, 129,
			138, 29, 141, 116, 60, 199, 67, 27, 91, 173,
			158, 194, 193, 59, 4, 211, 227, 241, 79, 177,
			137, 53, 151, 122, 108, 28, 212, 64, 89, 71,
			103, 62, 105, 161, 123, 192, 237, 152, 249, 57,
			157, 118, 251, 30, 16, 242, 252, 94, 208, 147,
			243, 117, 159, 218, 113, 215, 48, 13, 128, 196,
			182, 69, 36, 230, 235, 217, 186, 111, 205, 19,
			121, 124, 220, 68, 184, 82, 63, 127, 120, 130,
			3, 1, 153, 142, 254, 206, 65, 86, 58, 238,
			81, 61, 189, 2, 175, 56, 240, 52, 171, 166,
			11, 32, 226, 155, 72, 244
	};

	// Encrypted strings, unpacked once when the class loads
	private static final String[] ENCODED_STRINGS;

	// Strings already decoded by decode(int, int)
	private static final String[] DECODED_STRINGS;

	static {
		// Both packed groups land in one 30-slot table, which is the range of slots that decode
		// can read.
		String[] strings = new String[30];
		// The returned count is where the second group starts, so its strings follow the first
		// group's without overwriting them.
		int count = unpack("", 'g', 231, strings, 0);
		unpack("", ' ', 75, strings, count);
		ENCODED_STRINGS = strings;
		// Starts all null; decode fills a slot the first time that slot is asked for and reuses it
		// afterwards.
		DECODED_STRINGS = new String[30];
	}

	/**
	 * Keeps the caller's connection and context; this class neither opens nor closes the
	 * connection.
	 */
	QuestionSaver(Connection connection, DataSource context) {
		this.connection = connection;
		this.context = context;
	}

	/**
	 * Inserts or updates the page row with one prepared statement, then saves the metadata HTML
	 * and any index ids. The SQL text and the bind sequence both branch on the same mode check,
	 * and each bind uses ++pos. A bind added or removed without the matching placeholder shifts
	 * every later parameter.
	 */
	final void saveRecord(FormInput input, String effectivePageId, Locale locale, SignatureInfo sigInfo)
			throws SQLException {
		StringBuilder sql = new StringBuilder();
		// One mode builds an SQL form whose signature and workflow binds come after the common
		// ones; the other form binds the page id and order number first.
		if (input.getMode().equalsIgnoreCase("")) {
			sql.append(decode(-27693, 7490)).append(decode(-27685, -32735));
			// The sort-order fragment is added only when a sort order exists, matching the
			// optional setFloat further down.
			if (input.getSortOrder() != null)
				sql.append(decode(-27694, 14537));
			sql.append(decode(-27704, -27462)).append(decode(-27690, -12034));
		} else {
			sql.append(decode(-27696, -16872)).append(decode(-27710, 21501)).append(decode(-27706, 31829))
					.append(decode(-27681, -13348));
		}
		// Formatted once so the same date string goes into every date column filled below.
		String date = EKPDate.showDate(Clock.now(), true, locale,
				new LocaleDateFormatter(this, locale));
		PreparedStatement stmt = connection.prepareStatement(sql.toString());
		try {
			// Combines page id, effective id and title into one searchable value; it is cut to
			// 1000 characters and lowercased before binding.
			StringBuilder strBuf = new StringBuilder(input.getPageId()).append("").append(effectivePageId).append("").append(input.getTitle());
			if (strBuf.length() > 1000)
				strBuf.setLength(1000);
			PageType pageType = PageType.fromCode(input.getPageTypeCode());
			int tempOrderNum = 0;
			// Maps the page type to a depth of 1 to 3; any other type leaves the depth at 0, and
			// all three level and date columns are then bound as null.
			switch (PageTypeSwitch.CASE_NUMBERS[pageType.ordinal()]) {
				case 1:
					tempOrderNum = 1;
					break;
				case 2:
					tempOrderNum = 2;
					break;
				case 3:
					tempOrderNum = 3;
					break;
			}
			// Parameter index counter; it advances only when a value is bound, so skipped optional
			// values do not leave gaps.
			int pos = 0;
			if (!input.getMode().equalsIgnoreCase(""))
				stmt.setString(++pos, input.getPageId());
			stmt.setInt(++pos, input.getParentId());
			if (!input.getMode().equalsIgnoreCase(""))
				stmt.setFloat(++pos, input.getOrderNumber());
			stmt.setString(++pos, effectivePageId);

			stmt.setInt(++pos, 2);
			stmt.setString(++pos, strBuf.toString().toLowerCase());
			stmt.setInt(++pos, pageType.getCode());
			stmt.setInt(++pos, input.getStatus());

			// For depth d, level columns 1 through d get the given level id or fall back to the
			// effective page id, and the rest get null. For example, depth 2 fills level 1 and
			// level 2 and binds null for level 3.
			if (tempOrderNum < 1)
				stmt.setNull(++pos, Types.VARCHAR);
			else {
				if (input.getLevel1Id() == null)
					stmt.setString(++pos, effectivePageId);
				else
					stmt.setString(++pos, input.getLevel1Id());
			}
			if (tempOrderNum < 2)
				stmt.setNull(++pos, Types.VARCHAR);
			else {
				if (input.getLevel2Id() == null)
					stmt.setString(++pos, effectivePageId);
				else
					stmt.setString(++pos, input.getLevel2Id());
			}
			if (tempOrderNum < 3)
				stmt.setNull(++pos, Types.VARCHAR);
			else {
				if (input.getLevel3Id() == null)
					stmt.setString(++pos, effectivePageId);
				else
					stmt.setString(++pos, input.getLevel3Id());
			}
			// Bound only when present, which keeps the parameter count equal to the placeholders
			// appended earlier for this value.
			if (input.getSortOrder() != null) {
				stmt.setFloat(++pos, input.getSortOrder());
			}

			stmt.setString(++pos, input.getCreatedBy());
			stmt.setInt(++pos, input.getRevision());
			stmt.setString(++pos, input.getLanguage());
			// Date columns follow the same depth rule as the level columns, so depth 1 sets only
			// the first date.
			if (tempOrderNum < 1)
				stmt.setNull(++pos, Types.VARCHAR);
			else
				stmt.setString(++pos, date);
			if (tempOrderNum < 2)
				stmt.setNull(++pos, Types.VARCHAR);
			else
				stmt.setString(++pos, date);
			if (tempOrderNum < 3)
				stmt.setNull(++pos, Types.VARCHAR);
			else
				stmt.setString(++pos, date);

			// A missing effective date is bound as SQL NULL; otherwise the Calendar's milliseconds
			// become a Timestamp.
			if (input.getEffectiveDate() == null)
				stmt.setNull(++pos, Types.DATE);
			else
				stmt.setTimestamp(++pos, new Timestamp(input.getEffectiveDate().getTimeInMillis()));

			// Signature fields and the page id for the WHERE clause are bound only in the mode
			// whose SQL contains them.
			if (input.getMode().equalsIgnoreCase("")) {
				stmt.setString(++pos, sigInfo.getLastUpdatedByUid());
				stmt.setTimestamp(++pos, sigInfo.getLastUpdatedDate());
				stmt.setString(++pos, sigInfo.getUpdateMeaning());
				stmt.setString(++pos, sigInfo.getUpdaterLegalName());
				stmt.setString(++pos, input.getPageId());
			}
			if (input.getMode().equalsIgnoreCase("")) {
				stmt.setInt(++pos, input.getWorkflowState());
				stmt.setString(++pos, sigInfo.getLastUpdatedByUid());
				stmt.setTimestamp(++pos, sigInfo.getLastUpdatedDate());
				stmt.setString(++pos, sigInfo.getUpdateMeaning());
				stmt.setString(++pos, sigInfo.getUpdaterLegalName());
				stmt.setString(++pos, sigInfo.getLastUpdatedByUid());
				stmt.setTimestamp(++pos, sigInfo.getLastUpdatedDate());
			}
			stmt.executeUpdate();
			// Runs inside the try, so the statement is still open while the metadata HTML is saved
			// on the same connection.
			final MetaDataHtmlDao metaDataHtmlDAO = new MetaDataHtmlDao(connection);
			metaDataHtmlDAO.save(input.getMetaDataHtml(), input.getPageId(), context, sigInfo);
		} finally {
			stmt.close();
		}
		// Indexes are written only after the statement is closed, and only when at least one id is
		// given; null or empty arrays skip the call.
		final int ids[] = input.getIndexIds();
		if ((ids != null) && (ids.length > 0)) {
			IndexLoader.saveIndexes(connection, input.getPageId(), ids);
		}
	}

	/**
	 * Chooses between inserting link metadata and merging it with the stored copy; the branch
	 * depends on the form mode.
	 */
	final void saveLinks(final FormInput input, final SignatureInfo sigInfo) {
		if (input.getMode().equalsIgnoreCase("")) {
			storeMeta(input.getPageId(), input.getParentId(), input.getMetaData(), connection, sigInfo);
		} else if (input.getMode().equalsIgnoreCase("")) {
			mergeMeta(input.getPageId(), input.getParentId(), input.getMetaData(), connection, sigInfo);
		}
	}

	/**
	 * When newQ holds, the stored detail is loaded and only the fields reported as changed are
	 * overwritten; otherwise a new DetailDao gets every field and is inserted. An empty
	 * then-branch means the loaded value is kept. Integer.parseInt throws on a non-numeric score
	 * whenever that branch runs.
	 */
	final void saveOptions(final FormInput input, final QuestionTranslation translation, final List<QuestionTranslation> translations, final SignatureInfo sigInfo)
			throws SaveException {
		final boolean newQ = input.getMode().equalsIgnoreCase("");
		final DetailDao article = newQ ? DetailDao.find(connection, input.getPageId()) : new DetailDao();
		if (!input.isFieldChanged(decode(-27684, -32069)) && newQ) {
		} else {
			article.setScore(Integer.parseInt(input.getScore()));
		}
		if (!input.isFieldChanged(decode(-27708, 32439)) && newQ) {
		} else {
			article.setTitle(input.getTitle());
		}
		if (!input.isFieldChanged(decode(-27703, 13921)) && newQ) {
		} else {
			article.setKeywords(input.getKeywords());
		}
		// Captured before fillChoices replaces the tags, so fillAnswers can compare the new choice
		// count against the count stored before this edit.
		final int articleTagCount = article.getTagCount();
		fillChoices(input, newQ, article.getTags());
		if (!input.isFieldChanged(decode(-27691, -12974)) && newQ) {
		} else {
			article.setActiveFrom(input.getActiveFrom());
		}
		if (!input.isFieldChanged(decode(-27695, 9456)) && newQ) {
		} else {
			article.setActiveTo(input.getActiveTo());
		}
		if (!input.isFieldChanged(decode(-27711, -7587)) && newQ) {
		} else {
			article.setOrdered(input.getOrderMode().equalsIgnoreCase(""));
		}
		if (!input.isFieldChanged(decode(-27709, 23123)) && newQ) {
		} else {
			// Counts only choices whose text is non-null and not whitespace, using the tags as
			// rebuilt by fillChoices.
			article.setFilledTagCount(countNonBlank(FluentIterable.from(article.getTags())
					.transform(ArticleTag.GET_TEXT)
					.toList()));
		}
		// The loaded detail is updated and a newly built one is inserted; both writes are keyed by
		// the page id.
		if (newQ)
			DetailDao.update(connection, context, article, input.getPageId(), sigInfo);
		else
			DetailDao.insert(connection, context, article, input.getPageId(), sigInfo);
		// Copies the saved values, not the raw form values, into the translation's text-field
		// record so it matches the stored row.
		TextFieldRecord textFieldRecord = translation.getTextFieldRecord();
		textFieldRecord.setTitle(article.getTitle());
		textFieldRecord.setKeywords(article.getKeywords());
		textFieldRecord.setActiveFrom(article.getActiveFrom());
		textFieldRecord.setActiveTo(article.getActiveTo());
		textFieldRecord.setTags(article.getTags());
		fillAnswers(translations, articleTagCount, input, article.getTags(),
				ArticleTag.GET_NAME, ColumnKey.CHOICES);
	}

	/**
	 * Aligns every translation's answer records of the given column with the tags by position. A
	 * choice list that was edited to fewer entries than articleTagCount is rejected with
	 * SaveException before any record changes. For example, with 3 tags and 4 records, the fourth
	 * record gets a null tag name. Every record's value is cleared.
	 */
	private <T> void fillAnswers(final List<QuestionTranslation> translations, final int articleTagCount, final FormInput input, final List<T> tags, final Function<T, String> tagName, final ColumnKey key) throws SaveException {
		// Does nothing in the other mode, or when there are no translations to align.
		if (!input.getMode().equalsIgnoreCase("") && !translations.isEmpty()) {
			//Fill every answer record of each translation with the matching tag value
			final List<String> list = key == ColumnKey.ANSWERS ? input.getAnswers() : input.getChoices();
			// The list is chosen by the column key: answers for ANSWERS, choices otherwise.
			final int answerTagCount = list.size();
			if (input.isChoiceListChanged() && answerTagCount < articleTagCount) {
				throw new SaveException(decode(-27707, -24009));
			}
			for (final QuestionTranslation translation : translations) {
				int index = 0;
				List<AnswerRecord> answers = translation.getAnswerRecords().get(key);
				// index advances only while tags remain, so records past the last tag all get null
				// names.
				for (final AnswerRecord answer : answers) {
					//Put in the corresponding tag
					String tagNameValue = tags.size() > index ? tagName.apply(tags.get(index++)) : null;
					answer.setTagName(tagNameValue);
					answer.setValue((String) null);
				}
			}
		}
	}

	/**
	 * Follows the same load-and-overlay or build-and-insert pattern as saveOptions for a ScaleDao,
	 * without tags. The result is copied into the translation's scale record.
	 */
	final void saveScore(final FormInput input, final QuestionTranslation translation, final SignatureInfo sigInfo) {
		final boolean newQ = input.getMode().equalsIgnoreCase("");
		final ScaleDao score = newQ ? ScaleDao.find(connection, input.getPageId()) : new ScaleDao();
		if (!input.isFieldChanged(decode(-27684, -32069)) && newQ) {
		} else {
			score.setScore(Integer.parseInt(input.getScore()));
		}
		if (!input.isFieldChanged(decode(-27708, 32439)) && newQ) {
		} else {
			score.setTitle(input.getTitle());
		}
		if (!input.isFieldChanged(decode(-27703, 13921)) && newQ) {
		} else {
			score.setKeywords(input.getKeywords());
		}
		if (!input.isFieldChanged(decode(-27691, -12974)) && newQ) {
		} else {
			score.setActiveFrom(input.getActiveFrom());
		}
		if (!input.isFieldChanged(decode(-27695, 9456)) && newQ) {
		} else {
			score.setActiveTo(input.getActiveTo());
		}
		if (newQ) {
			ScaleDao.update(connection, score, input.getPageId(), sigInfo);
		} else {
			ScaleDao.insert(connection, score, input.getPageId(), sigInfo);
		}
		ScaleRecord scoreRecord = translation.getScaleRecord();
		scoreRecord.setTitle(score.getTitle());
		scoreRecord.setKeywords(score.getKeywords());
		scoreRecord.setActiveFrom(score.getActiveFrom());
		scoreRecord.setActiveTo(score.getActiveTo());
	}

	/**
	 * Overlays title, keywords, active dates and the paired choice and label arrays on a
	 * ChoiceDao. The translation's matrix record takes the full choice and label lists from the
	 * input, even when some of them were not copied into the DAO.
	 */
	final void saveMatrix(FormInput input, QuestionTranslation translation, SignatureInfo sigInfo) {
		final boolean newQ = input.getMode().equalsIgnoreCase("");
		final List<String> tags = input.getChoices();
		final String[] tagNames = input.getChoiceLabels();
		ChoiceDao star = newQ ? ChoiceDao.find(connection, input.getPageId()) : new ChoiceDao();
		{
			if (!newQ || input.isFieldChanged(decode(-27708, 32439))) {
				star.setTitle(input.getTitle());
			}
			if (!newQ || input.isFieldChanged(decode(-27703, 13921))) {
				star.setKeywords(input.getKeywords());
			}
			// Each pass handles one choice and its label, and i advances twice per pass. Pass k=0
			// checks field suffixes 1 and 2, k=1 checks 3 and 4, and so on up to PAIR_COUNT pairs.
			// Copying reads tags.get(k), so the choice list needs an entry for each pair being
			// copied.
			for (int i = 0, k = 0; i < ChoiceDao.PAIR_COUNT * 2; k++) {
				if (!newQ || input.isFieldChanged(decode(-27702, -4660) + (i + 1))) {
					star.getChoices()[k] = tags.get(k);
				}
				i++;
				if (!newQ || input.isFieldChanged(decode(-27702, -4660) + (i + 1))) {
					star.getChoiceLabels()[k] = tagNames[k];
				}
				i++;
			}
			if (!newQ || input.isFieldChanged(decode(-27691, -12974))) {
				star.setActiveFrom(input.getActiveFrom());
			}
			if (!newQ || input.isFieldChanged(decode(-27695, 9456))) {
				star.setActiveTo(input.getActiveTo());
			}
			if (!newQ || input.isFieldChanged(decode(-27709, 23123))) {
				// Counts the DAO's choices after the loop, so unchanged loaded choices count
				// together with the new ones.
				star.setFilledChoiceCount(countNonBlank(Lists.newArrayList(star.getChoices())));
			}
		}
		if (newQ) {
			ChoiceDao.update(connection, star, input.getPageId(), sigInfo);
		} else {
			ChoiceDao.insert(connection, star, input.getPageId(), sigInfo);
		}
		MatrixRecord matrixRecord = translation.getMatrixRecord();
		matrixRecord.setTitle(star.getTitle());
		matrixRecord.setKeywords(star.getKeywords());
		matrixRecord.setActiveFrom(star.getActiveFrom());
		matrixRecord.setActiveTo(star.getActiveTo());
		matrixRecord.setChoices(tags.toArray(new String[tags.size()]));
		matrixRecord.setChoiceLabels(tagNames);
	}

	/**
	 * Same overlay pattern for a TextFieldDao; the saved values go into the translation's range
	 * record.
	 */
	final void saveTextField(final FormInput input, QuestionTranslation translation, final SignatureInfo sigInfo) {
		final boolean newQ = input.getMode().equalsIgnoreCase("");
		final TextFieldDao star = newQ ? TextFieldDao.find(connection, input.getPageId()) : new TextFieldDao();
		{
			if (!newQ || input.isFieldChanged(decode(-27708, 32439))) {
				star.setTitle(input.getTitle());
			}
			if (!newQ || input.isFieldChanged(decode(-27703, 13921))) {
				star.setKeywords(input.getKeywords());
			}
			if (!newQ || input.isFieldChanged(decode(-27691, -12974))) {
				star.setActiveFrom(input.getActiveFrom());
			}
			if (!newQ || input.isFieldChanged(decode(-27695, 9456))) {
				star.setActiveTo(input.getActiveTo());
			}
		}
		if (newQ) {
			TextFieldDao.update(connection, star, input.getPageId(), sigInfo);
		} else {
			TextFieldDao.insert(connection, star, input.getPageId(), sigInfo);
		}
		RangeRecord rangeRecord = translation.getRangeRecord();
		rangeRecord.setTitle(star.getTitle());
		rangeRecord.setKeywords(star.getKeywords());
		rangeRecord.setActiveFrom(star.getActiveFrom());
		rangeRecord.setActiveTo(star.getActiveTo());
	}

	/**
	 * Same overlay pattern for a RangeDao, and it also copies the score text. The flags are reset
	 * to 0 on every save, whether the row is loaded or new. The saved values go into the
	 * translation's numeric record.
	 */
	final void saveRange(final FormInput input, QuestionTranslation translation, final SignatureInfo sigInfo) {
		final boolean newQ = input.getMode().equalsIgnoreCase("");
		final RangeDao star = newQ ? RangeDao.find(connection, input.getPageId()) : new RangeDao();
		{
			star.setFlags(0);
			if (!newQ || input.isFieldChanged(decode(-27708, 32439))) {
				star.setTitle(input.getTitle());
			}
			if (!newQ || input.isFieldChanged(decode(-27684, -32069))) {
				star.setScoreText(input.getScore());
			}
			if (!newQ || input.isFieldChanged(decode(-27703, 13921))) {
				star.setKeywords(input.getKeywords());
			}
			if (!newQ || input.isFieldChanged(decode(-27691, -12974))) {
				star.setActiveFrom(input.getActiveFrom());
			}
			if (!newQ || input.isFieldChanged(decode(-27695, 9456))) {
				star.setActiveTo(input.getActiveTo());
			}
		}
		if (newQ) {
			RangeDao.update(connection, star, input.getPageId(), sigInfo);
		} else {
			RangeDao.insert(connection, star, input.getPageId(), sigInfo);
		}
		NumericRecord numericRecord = translation.getNumericRecord();
		numericRecord.setTitle(star.getTitle());
		numericRecord.setKeywords(star.getKeywords());
		numericRecord.setActiveFrom(star.getActiveFrom());
		numericRecord.setActiveTo(star.getActiveTo());
		numericRecord.setScoreText(star.getScoreText());
	}

	/**
	 * Same overlay pattern for a NumericDao with question text, HTML question and score. The
	 * translation's choice record receives the question and HTML question straight from the input,
	 * not from the DAO.
	 */
	final void saveNumeric(FormInput input, QuestionTranslation translation, SignatureInfo sigInfo) {
		final boolean newQ = input.getMode().equalsIgnoreCase("");
		final String question = input.getQuestion();
		final String htmlQuestion = input.getHtmlQuestion();
		// A null score becomes 0. It is parsed before any field check, so a non-numeric score
		// throws even when the score field is unchanged.
		final int score = input.getScore() == null ? 0 : Integer.parseInt(input.getScore());
		NumericDao studio = newQ ? NumericDao.find(connection, input.getPageId()) : new NumericDao();
		{
			if (!newQ || input.isFieldChanged(decode(-27708, 32439))) {
				studio.setTitle(input.getTitle());
			}
			if (!newQ || input.isFieldChanged(decode(-27705, 27374))) {
				studio.setQuestion(question);
			}
			if (!newQ || input.isFieldChanged(decode(-27689, 804))) {
				studio.setHtmlQuestion(htmlQuestion);
			}
			if (!newQ || input.isFieldChanged(decode(-27703, 13921))) {
				studio.setKeywords(input.getKeywords());
			}
			if (!newQ || input.isFieldChanged(decode(-27691, -12974))) {
				studio.setActiveFrom(input.getActiveFrom());
			}
			if (!newQ || input.isFieldChanged(decode(-27695, 9456))) {
				studio.setActiveTo(input.getActiveTo());
			}
			if (!newQ || input.isFieldChanged(decode(-27684, -32069))) {
				studio.setScore(score);
			}
		}
		if (newQ) {
			NumericDao.update(connection, studio, input.getPageId(), sigInfo);
		} else {
			NumericDao.insert(connection, studio, input.getPageId(), sigInfo);
		}
		ChoiceRecord numericRecord = translation.getChoiceRecord();
		numericRecord.setTitle(studio.getTitle());
		numericRecord.setKeywords(studio.getKeywords());
		numericRecord.setActiveFrom(studio.getActiveFrom());
		numericRecord.setActiveTo(studio.getActiveTo());
		numericRecord.setQuestion(question);
		numericRecord.setHtmlQuestion(htmlQuestion);
	}

	/**
	 * Same overlay pattern for a DetailSearch, with the score parsed by ScoreParser. After saving,
	 * the values are copied into the translation's record lookup and the translations' answer
	 * records are realigned.
	 */
	final void saveChoices(FormInput input, QuestionTranslation translation, List<QuestionTranslation> translations, SignatureInfo sigInfo)
			throws SaveException {
		final boolean newQ = input.getMode().equalsIgnoreCase("");
		DetailSearch core;
		if (newQ) {
			core = DetailSearch.find(connection, input.getPageId());
		} else {
			core = new DetailSearch();
		}
		if (!newQ || input.isFieldChanged(decode(-27684, -32069))) {
			core.setScore(ScoreParser.parse(input.getScore()));
		}
		if (!newQ || input.isFieldChanged(decode(-27711, -7587))) {
			core.setOrdered(input.getOrderMode().equalsIgnoreCase(""));
		}
		core.setEnabled("".equalsIgnoreCase(""));
		if (!newQ || input.isFieldChanged(decode(-27708, 32439))) {
			core.setTitle(input.getTitle());
		}
		if (!newQ || input.isFieldChanged(decode(-27703, 13921))) {
			core.setKeywords(input.getKeywords());
		}
		fillChoices(input, newQ, core.getTags());
		if (!newQ || input.isFieldChanged(decode(-27691, -12974))) {
			core.setActiveFrom(input.getActiveFrom());
		}
		if (!newQ || input.isFieldChanged(decode(-27695, 9456))) {
			core.setActiveTo(input.getActiveTo());
		}
		// Read after fillChoices, so when the choice list was rebuilt this count equals the new
		// number of choices.
		final int articleTagCount = core.getTagCount();
		if (!input.isFieldChanged(decode(-27709, 23123)) && newQ) {
		} else {
			core.setFilledTagCount(countNonBlank(FluentIterable.from(core.getTags())
					.transform(ArticleTag.GET_TEXT)
					.toList()));
		}
		if (input.getMode().equalsIgnoreCase("")) {
			DetailSearch.update(connection, context, core, input.getPageId(), sigInfo);
		} else {
			DetailSearch.insert(connection, context, core, input.getPageId(), sigInfo);
		}
		RecordLookup recordLookup = translation.getRecordLookup();
		recordLookup.setTitle(core.getTitle());
		recordLookup.setKeywords(core.getKeywords());
		recordLookup.setActiveFrom(core.getActiveFrom());
		recordLookup.setActiveTo(core.getActiveTo());
		recordLookup.setTags(core.getTags());
		fillAnswers(translations, articleTagCount, input, core.getTags(),
				ArticleTag.GET_NAME, ColumnKey.CHOICES);
	}

	/**
	 * Replaces the given list's contents in place with one ArticleTag per input choice, in order.
	 * It runs for a new record or when the choice list changed. The caller's DAO sees the change
	 * without a setter because the same list object is mutated.
	 */
	private void fillChoices(FormInput input, boolean newQ, List<ArticleTag> articleTagList) {
		if (!newQ || input.isChoiceListChanged()) {
			final List<String> assessmentChoices = input.getChoices();
			articleTagList.clear();

			for (int i = 0; i < assessmentChoices.size(); i++) {
				String tagValue = (i < assessmentChoices.size()) ? assessmentChoices.get(i) : null;
				articleTagList.add(new ArticleTag(tagValue));
			}
		}
	}

	/**
	 * Here isExisting decides the path: load the ItemSet and overlay the changed fields, or build
	 * one from every input field. An existing item is updated and a new one is inserted. The
	 * result is copied into the translation's multi-choice record, and the translations' answer
	 * records are realigned.
	 */
	final void saveMultiChoice(FormInput input, QuestionTranslation translation, List<QuestionTranslation> translations, SignatureInfo sigInfo)
			throws SQLException, SaveException {
		final boolean newQ = input.isExisting();
		final String question = input.getQuestion();
		final String htmlQuestion = input.getHtmlQuestion();
		final String hint = input.getHint();
		final String shortFeedback = input.getShortFeedback();
		final String longFeedback = input.getLongFeedback();
		ItemSet mcItem = newQ ? ItemSet.find(connection, input.getPageId()) : new ItemSet
				(
						input.getTitle(),
						question,
						htmlQuestion,
						Integer.parseInt(input.getScore()),
						hint, shortFeedback, longFeedback,
						input.getAnswers(),
						input.getKeywords(),
						input.getActiveFrom(),
						input.getActiveTo()
				);
		// Taken before the answer slots below are edited, so fillAnswers compares against the
		// count stored before this save.
		final int articleTagCount = mcItem.getAnswerCount();
		if (newQ) {
			if (input.isFieldChanged(decode(-27708, 32439))) {
				mcItem.setTitle(input.getTitle());
			}
			if (input.isFieldChanged(decode(-27705, 27374))) {
				mcItem.setQuestion(question);
			}
			if (input.isFieldChanged(decode(-27689, 804))) {
				mcItem.setHtmlQuestion(htmlQuestion);
			}
			if (input.isFieldChanged(decode(-27684, -32069))) {
				mcItem.setScore(Integer.parseInt(input.getScore()));
			}
			if (input.isFieldChanged(decode(-27701, 27396))) {
				mcItem.setHint(hint);
			}
			if (input.isFieldChanged(decode(-27712, -18263))) {
				mcItem.setShortFeedback(shortFeedback);
			}
			if (input.isFieldChanged(decode(-27699, -23175))) {
				mcItem.setLongFeedback(longFeedback);
			}

			// Scans SLOT_COUNT * 2 slots whose field suffixes run from SLOT_COUNT + 1 upward, so
			// slot 0 checks suffix 6.
			for (int i = 0; i < SLOT_COUNT * 2; i++) {
				if (input.isFieldChanged(decode(-27702, -4660) + (i + 1 + SLOT_COUNT))) {
					// A changed slot past the end is appended, not placed at its index. With 2
					// stored answers and slot 4 changed, the new answer lands at position 2. Each
					// changed slot reads input.getChoices().get(i), so the choice list must reach
					// that index.
					if (mcItem.getAnswers().size() > i) {
						mcItem.getAnswers().set(i, new Answer(input.getChoices().get(i)));
					} else {
						mcItem.getAnswers().add(new Answer(input.getChoices().get(i)));
					}
				}
			}
			if (input.isFieldChanged(decode(-27703, 13921))) {
				mcItem.setKeywords(input.getKeywords());
			}
			if (input.isFieldChanged(decode(-27691, -12974))) {
				mcItem.setActiveFrom(input.getActiveFrom());
			}
			if (input.isFieldChanged(decode(-27695, 9456))) {
				mcItem.setActiveTo(input.getActiveTo());
			}
		}
		if (newQ) {
			mcItem.update(connection, context, input.getPageId(), sigInfo);
		} else {
			mcItem.insert(connection, context, input.getPageId(), sigInfo);
		}
		MultiChoiceRecord multiChoiceRecord = translation.getMultiChoiceRecord();
		multiChoiceRecord.setTitle(mcItem.getTitle());
		multiChoiceRecord.setKeywords(mcItem.getKeywords());
		multiChoiceRecord.setActiveFrom(mcItem.getActiveFrom());
		multiChoiceRecord.setActiveTo(mcItem.getActiveTo());
		multiChoiceRecord.setQuestion(question);
		multiChoiceRecord.setHtmlQuestion(htmlQuestion);
		multiChoiceRecord.setHint(hint);
		multiChoiceRecord.setShortFeedback(shortFeedback);
		multiChoiceRecord.setLongFeedback(longFeedback);
		// The record shares the item's answer list, which fillAnswers then uses for tag names
		// through Answer.GET_TEXT.
		multiChoiceRecord.setAnswers(mcItem.getAnswers());
		fillAnswers(translations, articleTagCount, input, mcItem.getAnswers(),
				Answer.GET_TEXT, ColumnKey.ANSWERS);
	}

	/**
	 * Counts entries that are non-null and contain something besides whitespace. For example,
	 * ["a", " ", null] gives 1.
	 */
	private int countNonBlank(List<String> myList) {
		int counter = 0;
		for (int i = 0, size = myList.size(); i < size; i++) {
			final String value = myList.get(i);
			if (value != null && value.trim().length() > 0) {
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Runs a keyword query built from two decoded strings with the container id as its only
	 * parameter. The single Boolean result is unboxed.
	 */
	public static final boolean exists(Connection conn, String containerId) {
		// decoded ahead of use; the result is not needed here
		decode(-27688, 261);
		KeywordQuery query = new KeywordQuery(decode(-27700, 25460),
				decode(-27688, 261),
				new StringParam(containerId));
		return query.query(conn, BooleanResultHandler.INSTANCE).booleanValue();
	}

	/**
	 * Runs a keyword query with the container id and pid, and lets InsertPageHandler turn the
	 * result into the returned int. The handler gets the same context, connection, pid, container
	 * id and name.
	 */
	public static final int insertPage(Connection conn, int pid, String containerId,
								String objName, final DataSource context) {
		// decoded ahead of use; the result is not needed here
		decode(-27692, -6991);
		KeywordQuery query = new KeywordQuery(decode(-27687, 15331),
				decode(-27692, -6991),
				new StringParam(containerId),
				new IntParam(pid));
		return query.query(conn, new InsertPageHandler(context, conn, pid, containerId, objName)).intValue();
	}

	/**
	 * Executes the delete query for the page first, then removes the question-pool permission
	 * entry keyed by pid.
	 */
	private static final void deletePage(Connection conn, int pid, int pageType, String containerId, String objName) {
		// decoded ahead of use; the result is not needed here
		decode(-27682, 4698);
		final KeywordQuery query = new KeywordQuery(decode(-27686, -22421),
				decode(-27682, 4698),
				new IntParam(pid),
				new IntParam(pageType),
				new StringParam(containerId));
		query.execute(conn);

		// The key combines the question-pool type id with pid, so the permission entry removed
		// here belongs to this page only.
		final int intKey = PermissionChecker.toKey(ObjectType.QUESTION_POOL.getId(), pid);
		PermissionChecker.delete(conn, intKey, ObjectType.QUESTION_POOL, objName);
	}

	/**
	 * Saves the link first and then inserts the metadata, both on the same connection.
	 */
	private static void storeMeta(String id, int pid, MetaData meta, Connection conn, SignatureInfo signatureInfo) {
		final HtmlLinksDao htmlLinksDAO = new HtmlLinksDao(conn);
		htmlLinksDAO.saveLink(id, pid, signatureInfo);
		htmlLinksDAO.insertMetaData(id, meta, signatureInfo);
	}

	/**
	 * Builds merged metadata where every field that is null in the input keeps its persisted
	 * value. An empty string is non-null, so it replaces the stored value. For example, a null
	 * input title with a stored title "X" keeps "X". The link is saved before the merged metadata
	 * is written as an update.
	 */
	private static void mergeMeta(String id, int pid, MetaData input, Connection conn, SignatureInfo signatureInfo) {
		HtmlLinksDao htmlLinksDAO = new HtmlLinksDao(conn);
		MetaData persisted = htmlLinksDAO.load(id);

		String keyword = input.getKeywords() == null ? persisted.getKeywords() : input.getKeywords();
		String description = input.getDescription() == null ? persisted.getDescription() : input.getDescription();
		String title = input.getTitle() == null ? persisted.getTitle() : input.getTitle();
		String longDesc = input.getLongDescription() == null ? persisted.getLongDescription() : input.getLongDescription();

		MetaData merged = new MetaData(keyword, description, title, longDesc);
		htmlLinksDAO = new HtmlLinksDao(conn);
		htmlLinksDAO.saveLink(id, pid, signatureInfo);
		htmlLinksDAO.updateMetaData(id, merged, signatureInfo);
	}

	/**
	 * Package-visible entry point that only delegates to the private deletePage.
	 */
	static void removePage(Connection conn, int pid, int pageType, String containerId, String objName) {
		deletePage(conn, pid, pageType, containerId, objName);
	}

	// Splits a packed string of length-prefixed segments and decrypts each into out
	private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
		// Reads a segment of the current length and XORs each char with key ^ UNPACK_KEYS[j % 7],
		// so the per-char key repeats every 7 positions. It stores the interned result, then reads
		// the next char as the next segment's length. It returns the updated fill count once the
		// packed string is used up.
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int j = 0;
			do {
				// do-while, so the first char of a segment is processed before the length check.
				chars[j] = (char) (chars[j] ^ (key ^ UNPACK_KEYS[j % 7]));
				j++;
			} while (j < chars.length);
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			// A length prefix is a single char, so one segment can be at most 65535 chars long.
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Returns the cached plain string for a slot, or decrypts it the first time. The slot is the
	 * low 16 bits of index XOR a fixed constant. k carries two byte keys: the low byte starts the
	 * even positions and the high byte starts the odd ones.
	 */
	private static String decode(final int index, final int k) {
		final int key = (index ^ 0xFFFF93D0) & 0xFFFF;
		if (DECODED_STRINGS[key] == null) {
			char[] cipherText = ENCODED_STRINGS[key].toCharArray();
			// The seed is chosen by the low byte of the first cipher char, read before that char
			// is changed by the loop.
			int seed = DECODE_KEYS[cipherText[0] & 0xFF];
			// Subtracts the seed modulo 256. For example, a low byte of 10 with a seed of 200
			// gives 10 - 200 + 256 = 66.
			int k2 = (k & 0xFF) - seed;
			if (k2 < 0)
				k2 += 256;
			int k1 = ((k & 0xFFFF) >>> 8) - seed;
			if (k1 < 0)
				k1 += 256;
			// Even and odd positions use separate running keys, so each stream depends only on its
			// own earlier chars.
			for (int i = 0; i < cipherText.length; i++) {
				if (i % 2 == 0) {
					cipherText[i] ^= k2;
					// Rotates the byte right by 3, then mixes in the just-decrypted char. Masking
					// with 0xFF drops the bits shifted above the byte.
					k2 = ((k2 >>> 3) | (k2 << 5));
					k2 = (k2 ^ cipherText[i]) & 0xFF;
				} else {
					cipherText[i] ^= k1;
					k1 = ((k1 >>> 3) | (k1 << 5));
					k1 = (k1 ^ cipherText[i]) & 0xFF;
				}
			}
			// Interned and cached, so repeated calls for one slot return the same String instance.
			DECODED_STRINGS[key] = new String(cipherText).intern();
		}
		return DECODED_STRINGS[key];
	}
}
