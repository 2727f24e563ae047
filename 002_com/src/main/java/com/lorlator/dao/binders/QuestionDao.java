/*
 * Saves questions and their type-specific records through one JDBC connection, and counts
 * questions per type and id. Saving writes the main question column, then any media, then one
 * type-specific update chosen by which type's first column holds a value; the choice, response and
 * timing types also update a summary table. Detail load, delete and purge go to a
 * QuestionDetailDao built on the same connection, alongside the base class's own handling.
 * diffCounts runs two grouped count queries with matching filters and subtracts the second from
 * the first for each type and id. SQL fragments and the other string arguments come from a string
 * table built in the static initializer and decoded on first use.
 */
package com.lorlator.dao.binders;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.google.common.collect.Table.Cell;
import com.lorlator.appl.advert.Media;
import com.lorlator.appl.attributes.AttributeCategory;
import com.lorlator.core.ContentContext;
import com.lorlator.dao.SqlUtils;
import com.lorlator.database.IntegerParam;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.TimestampParam;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;
import com.lorlator.db.SqlBuilder;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.question.SetMedia;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class QuestionDao extends BaseDao<Question> {

	/**
	 * Created in the constructor over the same connection as this DAO, so detail reads and writes
	 * go through that connection too.
	 */
	private QuestionDetailDao detailDao;

	public QuestionDao(Connection connection) {
		super(connection);
		detailDao = new QuestionDetailDao(connection);
	}
	
	@Override
	public ObjectType getType() {
		return ObjectType.QUESTION;
	}

	@Override
	protected RowMapper<Question> getFactory() {
		// The mapper is static and built once in the static initializer, so every instance of this
		// DAO returns the same object.
		return factory;
	}
	
	@Override
	public void saveDetail(Question entity, ContentContext cx) {
		// The base save runs before the detail record is written.
		super.saveDetail(entity, cx);
		String id = entity.getId();
		String questionId = entity.getQuestionId();
		String creator = entity.getCreator();
		String approver = entity.getApprover();
		// The entity id is passed in both the first and third positions, next to the question id,
		// creator and approver.
		QuestionDetail ad = new QuestionDetail(id, questionId, id, creator, approver);
		detailDao.save(ad);
	}

	@Override
	public void loadDetails(List<Question> list) {
		// Gathers every id first so all details are fetched in one load call rather than one query
		// per question.
		List<String> ids = Lists.newArrayList();
		for (Question question : list) {
			ids.add(question.getId());
		}
		Map<String, QuestionDetail> details = detailDao.load(ids);
		for (Question question : list) {
			// Details are matched back by entity id, then owner, creator and approver ids are
			// copied onto each question.
			QuestionDetail ad = details.get(question.getId());
			question.setOwnerId(ad.getOwnerId());
			question.setCreatorId(ad.getCreatorId());
			question.setApproverId(ad.getApproverId());
		}
	}

	@Override
	public void deleteDetails(String id) {
		// The detail record is deleted before the base class deletes its own data; purgeDetails
		// below keeps the same order.
		detailDao.delete(id);
		super.deleteDetails(id);
	}
	
	@Override
	public void purgeDetails(String id) {
		detailDao.purge(id);
		super.purgeDetails(id);
	}

	@Override
	public void rejectWrite(String id, QueryParam... params) {
		// Always throws, whatever params are passed, so rejected writes are not supported for this
		// type.
		throw new UnsupportedOperationException();
	}


	@Override
	public void saveQuestion(Question question) {
		// These preconditions are checked by assert, so they only run when the JVM has assertions
		// enabled.
		assert(question.getId() != null);
		assert(question.isValid());
		
		// Resolved from the connection and passed to columnValue for each column written in this
		// statement.
		DatabaseType builder = DatabaseType.of(connection);
		// The question id, not the entity id, keys every update below and the media save.
		String id = question.getQuestionId();
		
		new SqlBuilder(decode(-17660, -32498))
			.set(columnValue(QuestionColumn.QUESTION, question, builder))
			.param(decode(-17639, 9535), id)
			.where(decode(-17663, -28219))
			.execute(connection);	
		
		
		// The type is derived after the main update, so the question column is written even when
		// the type later turns out to be unknown.
		int type = typeOf(question);
		
		Media media = question.getMedia();
		// Media is optional; when present it is saved under the question id and type code,
		// together with the approver.
		if (media != null) {
			SetMedia.save(id, type, media, connection, question.getApprover());
		}

		// Each code maps to one log method; codes 1, 5 and 7 also update the summary table inside
		// that method. No case exists for 9, and the -1 that typeOf returns when nothing matches
		// falls to default and throws AssertionError. Example: a question whose only non-empty
		// flag column is TIMING_1 gets code 5 and goes to logTiming.
		switch (type) {
		case 1:
			logChoice(question);
			break;
		case 2:
			logOrder(question);
			break;
		case 3:
			logPoints(question);
			break;
		case 4:
			logRanking(question);
			break;
		case 5:
			logTiming(question);
			break;
		case 6:
			logBlank(question);
			break;
		case 7:
			logResponse(question);
			break;
		case 8:
			logMatch(question);
			break;
		case 10:
			logRating(question);
			break;
		case 11:
			logScale(question);
			break;
		default:
			throw new AssertionError(decode(-17646, -31046));
		}
	}

	/**
	 * The first non-empty flag column decides the code, so check order matters: BLANK_1 is tested
	 * before TIMING_1, so a question with both filled gets 6, not 5. Returns -1 when none of the
	 * ten flag columns holds a value, and never returns 9.
	 */
	private int typeOf(Question question) {
		if (hasFlag(question, QuestionColumn.CHOICE_1))
			return 1;
		else if (hasFlag(question, QuestionColumn.ORDER_1))
			return 2;
		else if (hasFlag(question, QuestionColumn.POINTS_1))
			return 3;
		else if (hasFlag(question, QuestionColumn.RANKING_1))
			return 4;
		else if (hasFlag(question, QuestionColumn.BLANK_1))
			return 6;
		else if (hasFlag(question, QuestionColumn.TIMING_1))
			return 5;
		else if (hasFlag(question, QuestionColumn.RESPONSE_1))
			return 7;
		else if (hasFlag(question, QuestionColumn.MATCH_1))
			return 8;
		else if (hasFlag(question, QuestionColumn.RATING_1))
			return 10;
		else if (hasFlag(question, QuestionColumn.SCALE_1))
			return 11;
		else
			return -1;
	}

	private boolean hasFlag(Question question, QuestionColumn qc) {
		// A column counts as set when its value is non-empty; an empty value is treated as absent.
		return !question.getValue(qc).isEmpty();
	}
	
	/**
	 * Writes only the SUMMARY column to SUMMARY's table, keyed by question id; logChoice,
	 * logResponse and logTiming call it after their own update.
	 */
	private void logSummary(Question question) {
		DatabaseType builder = DatabaseType.of(connection);
		new SqlBuilder(decode(-17658, -28773) + QuestionColumn.SUMMARY.getTable() + decode(-17656, -32104))
			.set(columnValue(QuestionColumn.SUMMARY, question, builder))
			.param(decode(-17639, 9535), question.getQuestionId())
			.where(decode(-17640, -20830))
			.execute(connection);		
	}

	private void logChoice(Question question) {
		DatabaseType builder = DatabaseType.of(connection);
		// One statement on CHOICE_2's table sets CHOICE_1 to CHOICE_4 for the question id; the
		// appended empty sequences add no text.
		new SqlBuilder(decode(-17658, -28773) + QuestionColumn.CHOICE_2.getTable() + decode(-17656, -32104))
			.set(columnValue(QuestionColumn.CHOICE_1, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.CHOICE_2, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.CHOICE_3, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.CHOICE_4, question, builder))
			.param(decode(-17639, 9535), question.getQuestionId())
			.where(decode(-17605, 20607))
			.execute(connection);
		// The summary update runs only after the choice columns have been written.
		logSummary(question);
	}

	private void logPoints(Question question) {
		DatabaseType builder = DatabaseType.of(connection);
		// All 24 points columns go into one statement on POINTS_2's table. The set calls run
		// POINTS_1 to POINTS_5, then odd numbers 7 to 23, then even numbers 6 to 24: 5 + 9 + 10 =
		// 24 columns.
		new SqlBuilder(decode(-17658, -28773) + QuestionColumn.POINTS_2.getTable() + decode(-17656, -32104))
			.set(columnValue(QuestionColumn.POINTS_1, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_2, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_3, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_4, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_5, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_7, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_9, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_11, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_13, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_15, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_17, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_19, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_21, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_23, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_6, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_8, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_10, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_12, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_14, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_16, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_18, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_20, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_22, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.POINTS_24, question, builder))
			.param(decode(-17639, 9535), question.getQuestionId())
			.where(decode(-17664, 31880))
			.execute(connection);
	}

	private void logResponse(Question question) {
		DatabaseType builder = DatabaseType.of(connection);
		// Sets RESPONSE_1 to RESPONSE_4 on RESPONSE_2's table, then updates the summary the same
		// way logChoice does.
		new SqlBuilder(decode(-17658, -28773) + QuestionColumn.RESPONSE_2.getTable() + decode(-17656, -32104))
			.set(columnValue(QuestionColumn.RESPONSE_1, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.RESPONSE_2, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.RESPONSE_3, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.RESPONSE_4, question, builder))
			.param(decode(-17639, 9535), question.getQuestionId())
			.where(decode(-17655, 18033))
			.execute(connection);
		logSummary(question);
	}

	private void logTiming(Question question) {
		DatabaseType builder = DatabaseType.of(connection);
		// Sets the five timing columns on TIMING_2's table, followed by the summary update.
		new SqlBuilder(decode(-17658, -28773) + QuestionColumn.TIMING_2.getTable() + decode(-17656, -32104))
			.set(columnValue(QuestionColumn.TIMING_1, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.TIMING_2, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.TIMING_3, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.TIMING_4, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.TIMING_5, question, builder))
			.param(decode(-17639, 9535), question.getQuestionId())
			.where(decode(-17606, -13307))
			.execute(connection);
		logSummary(question);
	}

	private void logBlank(Question question) {
		DatabaseType builder = DatabaseType.of(connection);
		// Sets BLANK_1 to BLANK_6 on BLANK_2's table; unlike choice, response and timing, no
		// summary update follows.
		new SqlBuilder(decode(-17658, -28773) + QuestionColumn.BLANK_2.getTable() + decode(-17656, -32104))
			.set(columnValue(QuestionColumn.BLANK_1, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.BLANK_2, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.BLANK_3, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.BLANK_4, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.BLANK_5, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.BLANK_6, question, builder))
			.param(decode(-17639, 9535), question.getQuestionId())
			.where(decode(-17645, -18776))
			.execute(connection);
	}

	private void logMatch(Question question) {
		DatabaseType builder = DatabaseType.of(connection);
		// The first nine match columns share one statement on MATCH_2's table; MATCH_10 is written
		// by a separate statement below.
		new SqlBuilder(decode(-17658, -28773) + QuestionColumn.MATCH_2.getTable() + decode(-17656, -32104))
			.set(columnValue(QuestionColumn.MATCH_1, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.MATCH_2, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.MATCH_3, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.MATCH_4, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.MATCH_5, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.MATCH_6, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.MATCH_7, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.MATCH_8, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.MATCH_9, question, builder))
			.param(decode(-17639, 9535), question.getQuestionId())
			.where(decode(-17654, 20976))
			.execute(connection);
		
		// A second update on MATCH_10's own table with its own where clause; if it fails, the
		// first update has already run on the connection.
		new SqlBuilder(decode(-17658, -28773) + QuestionColumn.MATCH_10.getTable() + decode(-17656, -32104))
			.set(columnValue(QuestionColumn.MATCH_10, question, builder))
			.param(decode(-17639, 9535), question.getQuestionId())
			.where(decode(-17634, -9387))
			.execute(connection);
	}

	private void logOrder(Question question) {
		DatabaseType builder = DatabaseType.of(connection);
		// Sets ORDER_1 to ORDER_4 on ORDER_2's table in one statement, with no summary update.
		new SqlBuilder(decode(-17658, -28773) + QuestionColumn.ORDER_2.getTable() + decode(-17656, -32104))
			.set(columnValue(QuestionColumn.ORDER_1, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.ORDER_2, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.ORDER_3, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.ORDER_4, question, builder))
			.param(decode(-17639, 9535), question.getQuestionId())
			.where(decode(-17648, 22831))
			.execute(connection);
	}

	private void logRanking(Question question) {
		DatabaseType builder = DatabaseType.of(connection);
		// Sets RANKING_1 to RANKING_4 on RANKING_2's table in one statement, with no summary
		// update.
		new SqlBuilder(decode(-17658, -28773) + QuestionColumn.RANKING_2.getTable() + decode(-17656, -32104))
			.set(columnValue(QuestionColumn.RANKING_1, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.RANKING_2, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.RANKING_3, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.RANKING_4, question, builder))
			.param(decode(-17639, 9535), question.getQuestionId())
			.where(decode(-17608, 32416))
			.execute(connection);
	}

	private void logScale(Question question) {
		DatabaseType builder = DatabaseType.of(connection);
		// Sets SCALE_1 to SCALE_4 on SCALE_2's table in one statement, with no summary update.
		new SqlBuilder(decode(-17658, -28773) + QuestionColumn.SCALE_2.getTable() + decode(-17656, -32104))
			.set(columnValue(QuestionColumn.SCALE_1, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.SCALE_2, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.SCALE_3, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.SCALE_4, question, builder))
			.param(decode(-17639, 9535), question.getQuestionId())
			.where(decode(-17647, 5022))
			.execute(connection);
	}

	private void logRating(Question question) {
		DatabaseType builder = DatabaseType.of(connection);
		// Sets RATING_1 to RATING_4 on RATING_2's table in one statement, with no summary update.
		new SqlBuilder(decode(-17658, -28773) + QuestionColumn.RATING_2.getTable() + decode(-17656, -32104))
			.set(columnValue(QuestionColumn.RATING_1, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.RATING_2, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.RATING_3, question, builder)).append((CharSequence) "")
			.set(columnValue(QuestionColumn.RATING_4, question, builder))
			.param(decode(-17639, 9535), question.getQuestionId())
			.where(decode(-17601, -23555))
			.execute(connection);
	}
	

	/**
	 * Returns, for each type and id, the totals count minus the details count. Cells found only in
	 * the details result are dropped. Example: totals (1, "a") = 5 and details (1, "a") = 2 give
	 * 3; if details lacks (1, "a"), the result is 5. params must be a mutable list, since
	 * collectTotals adds to it and List.add on an unmodifiable list throws; the caller's list
	 * stays changed afterwards.
	 */
	public Table<Integer, String, Integer> diffCounts(List<Integer> types, String text, List<QueryParam> params) {
		Table<Integer, String, Integer> table1 = HashBasedTable.create();
		
		// Totals must run first: it adds parameters to the shared params list, and collectDetails
		// then binds that same, now longer, list.
		Table<Integer, String, Integer> table2 = collectTotals(types, text, params);
		Table<Integer, String, Integer> table3 = collectDetails(types, text, params);
		
		for (Cell<Integer, String, Integer> cell : table2.cellSet()) {
			Integer type = cell.getRowKey();
			String id = cell.getColumnKey();
			
			int count1 = cell.getValue();			
			Integer count2 = table3.get(type, id);
			
			// A pair missing from the details table counts as zero rather than causing an unboxing
			// error.
			if (count2 == null) {
				count2 = 0;
			}
			
			int diff = count1 - count2;
			table1.put(type, id, diff);
		}
		
		return table1;
	}

	/**
	 * Builds the count query from fixed fragments, with two optional filters between the head and
	 * the tail, and fills a table through CountCallback.
	 */
	private Table<Integer, String, Integer> collectTotals(List<Integer> types, String text, List<QueryParam> params) {
		Table<Integer, String, Integer> table = HashBasedTable.create();
		StringBuilder sb = new StringBuilder();
		sb.append(decode(-17637, -29120))
			.append(decode(-17653, 31533))
			.append(decode(-17650, -24877))
			.append(decode(-17643, 29291))
			.append(decode(-17638, -11714));
		
		// The type filter is added only for a non-empty types list, as an IN clause over those
		// values.
		String exprA = Validate.isEmpty(types) ? "" : (SqlUtils.inClause(decode(-17651, 17787), types) + decode(-17649, -23521));
		sb.append(exprA);
		
		// The text filter is added only when text is not blank; the text is placed between two
		// fragments of the query string.
		String exprB = Validate.isBlank(text) ? "" : (decode(-17636, -14664) + text + decode(-17652, -25539));
		sb.append(exprB);
		
		sb.append(decode(-17633, -1681))
			.append(decode(-17607, -18401))
			.append(decode(-17644, 27525))
			.append(decode(-17659, -14247));

		// The object type id goes in at index 0, so it binds before any caller parameters.
		params.add(0, ParamBuilder.ofInt(getType().getId()));
		
		// These bind ordinals, so their values follow the declaration order of AttributeCategory;
		// reordering that enum changes what is bound. The current time from Clock is bound last.
		params.add(new IntegerParam(AttributeCategory.Q_ACTIVE.ordinal()));
		params.add(new IntegerParam(AttributeCategory.Q_APPROVED.ordinal()));
		params.add(new TimestampParam(Clock.now()));
		

		// Each result row is handed to the callback, which writes into table; the table is
		// returned once the query finishes.
		QueryExecutor.query(decode(-17661, 30061), connection, sb.toString(), createCallback(table), params.toArray(new QueryParam[0]));
		return table;
	}

	/**
	 * Uses the same head and filters as collectTotals plus one more fragment after the fourth, and
	 * a different tail. It adds no parameters itself, so it relies on the list as collectTotals
	 * left it.
	 */
	private Table<Integer, String, Integer> collectDetails(List<Integer> types, String text, List<QueryParam> params) {
		Table<Integer, String, Integer> table = HashBasedTable.create();
		StringBuilder sb = new StringBuilder();
		sb.append(decode(-17637, -29120))
			.append(decode(-17653, 31533))
			.append(decode(-17650, -24877))
			.append(decode(-17643, 29291))
			.append(decode(-17642, -19248))
			.append(decode(-17638, -11714));
		
		String exprA = Validate.isEmpty(types) ? "" : (SqlUtils.inClause(decode(-17651, 17787), types) + decode(-17649, -23521));
		sb.append(exprA);
		
		String exprB = Validate.isBlank(text) ? "" : (decode(-17636, -14664) + text + decode(-17652, -25539));
		sb.append(exprB);
		
		sb.append(decode(-17633, -1681))
			.append(decode(-17607, -18401))
			.append(decode(-17644, 27525));
		
		DatabaseType cb = DatabaseType.of(connection);
		// pick chooses one of two fragments based on the database type resolved from the
		// connection, so this tail varies with the database in use.
		sb.append(decode(-17635, 22955) + cb.pick(decode(-17641, 13182), decode(-17657, -16306)) + "")
			.append(decode(-17659, -14247));
		
		
		QueryExecutor.query(decode(-17662, 3015), connection, sb.toString(), createCallback(table), params.toArray(new QueryParam[0]));
		return table;
	}
	
	/**
	 * Each query gets a fresh CountCallback bound to this DAO and the table it should fill.
	 */
	private RowProcessor createCallback(Table<Integer, String, Integer> table) {
		return new CountCallback(this, table);
	}
	
	/**
	 * Holds 37 entries after the first pass; decode reads an entry here, transforms it further and
	 * caches the result in decodedStrings.
	 */
	private static final String[] encodedStrings;
	/**
	 * A cache parallel to encodedStrings; a slot stays null until decode first asks for it.
	 */
	private static final String[] decodedStrings;
	/**
	 * Assigned at the end of the static initializer, after both string arrays exist.
	 */
	private static RowMapper<Question> factory;

	// Builds the encoded string table read by decode(); each chunk is XOR-decrypted once here.
	static {
		// Reads chunks from two source strings in turn. Each chunk's length is taken from the
		// character just before it, with a fixed starting length for the first chunk of each
		// source. Every character is XORed with key ^ mask, where the mask cycles through seven
		// values by position in the chunk. Results are interned and stored in reading order.
		String[] strs = new String[37];
		int count = 0;
		String tmp = ""; //$NON-NLS-1$
		int n = tmp.length();
		int chunkLength = '1';
		int pos = -1;
		int key = 205;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = tmp.substring(pos, pos + chunkLength).toCharArray();
			// the first character of a chunk is always decrypted
			int x = 0;
			do {
				int mask;
				switch (x % 7) {
				case 0: mask = 137; break;
				case 1: mask = 203; break;
				case 2: mask = 77; break;
				case 3: mask = 187; break;
				case 4: mask = 255; break;
				case 5: mask = 180; break;
				default: mask = 173; break;
				}
				// The mask depends on the position mod 7, so character 8 of a chunk uses the same
				// mask as character 1.
				chars[x] = (char) (chars[x] ^ (key ^ mask));
				x++;
			} while (x < chars.length);
			strs[count++] = new String(chars).intern();
			// Skips past the chunk; the character there, if any, gives the next chunk's length.
			pos += chunkLength;
			if (pos < n) {
				chunkLength = tmp.charAt(pos);
			} else if (!secondPart) {
				secondPart = true;
				tmp = "";
				n = tmp.length();
				chunkLength = ':';
				pos = -1;
				key = 184;
			} else {
				break;
			}
		}
		// The array is published only after both passes finish; the cache starts empty with the
		// same size.
		encodedStrings = strs;
		decodedStrings = new String[37];
		// Created last, so it exists before any instance calls getFactory.
		factory = createFactory();
	}

	
	private static RowMapper<Question> createFactory() {
		return new QuestionFactory(); 
	}
	
	/**
	 * Resolves an index from v1, decodes that table entry with a key derived from v2 on the first
	 * request, and caches the result. Only the low 16 bits of v1 ^ 0xffffbb1b are kept; for
	 * example, a v1 whose low 16 bits are 0xBB1B maps to slot 0.
	 */
	private static String decode(int v1, int v2) {
		int idx = (v1 ^ 0xffffbb1b) & 0x0000ffff;
		if (decodedStrings[idx] == null) {
			char[] cstr = encodedStrings[idx].toCharArray();
			int mask; 
			// The first character's low byte selects the mask from a 256-way table; byte values
			// not listed fall to the default.
			switch (cstr[0] & 0x000000ff) {
			case 0:  mask = 190; break;
			case 1:  mask = 138; break;
			case 2:  mask = 96; break;
			case 3:  mask = 216; break;
			case 4:  mask = 39; break;
			case 5:  mask = 206; break;
			case 6:  mask = 72; break;
			case 7:  mask = 110; break;
			case 8:  mask = 100; break;
			case 9:  mask = 80; break;
			case 10:  mask = 43; break;
			case 11:  mask = 15; break;
			case 12:  mask = 181; break;
			case 13:  mask = 161; break;
			case 14:  mask = 47; break;
			case 15:  mask = 196; break;
			case 16:  mask = 133; break;
			case 17:  mask = 52; break;
			case 18:  mask = 131; break;
			case 19:  mask = 35; break;
			case 20:  mask = 16; break;
			case 21:  mask = 48; break;
			case 22:  mask = 55; break;
			case 23:  mask = 66; break;
			case 24:  mask = 87; break;
			case 25:  mask = 156; break;
			case 26:  mask = 37; break;
			case 27:  mask = 36; break;
			case 28:  mask = 73; break;
			case 29:  mask = 93; break;
			case 30:  mask = 34; break;
			case 31:  mask = 31; break;
			case 32:  mask = 212; break;
			case 33:  mask = 69; break;
			case 34:  mask = 236; break;
			case 35:  mask = 85; break;
			case 36:  mask = 22; break;
			case 37:  mask = 126; break;
			case 38:  mask = 91; break;
			case 39:  mask = 114; break;
			case 40:  mask = 247; break;
			case 41:  mask = 208; break;
			case 42:  mask = 255; break;
			case 43:  mask = 172; break;
			case 44:  mask = 122; break;
			case 45:  mask = 176; break;
			case 46:  mask = 163; break;
			case 47:  mask = 90; break;
			case 48:  mask = 28; break;
			case 49:  mask = 173; break;
			case 50:  mask = 125; break;
			case 51:  mask = 143; break;
			case 52:  mask = 23; break;
			case 53:  mask = 112; break;
			case 54:  mask = 46; break;
			case 55:  mask = 167; break;
			case 56:  mask = 44; break;
			case 57:  mask = 162; break;
			case 58:  mask = 164; break;
			case 59:  mask = 84; break;
			case 60:  mask = 20; break;
			case 61:  mask = 222; break;
			case 62:  mask = 24; break;
			case 63:  mask = 234; break;
			case 64:  mask = 130; break;
			case 65:  mask = 199; break;
			case 66:  mask = 78; break;
			case 67:  mask = 119; break;
			case 68:  mask = 146; break;
			case 69:  mask = 225; break;
			case 70:  mask = 115; break;
			case 71:  mask = 0; break;
			case 72:  mask = 207; break;
			case 73:  mask = 139; break;
			case 74:  mask = 57; break;
			case 75:  mask = 83; break;
			case 76:  mask = 205; break;
			case 77:  mask = 99; break;
			case 78:  mask = 219; break;
			case 79:  mask = 111; break;
			case 80:  mask = 152; break;
			case 81:  mask = 61; break;
			case 82:  mask = 235; break;
			case 83:  mask = 246; break;
			case 84:  mask = 183; break;
			case 85:  mask = 252; break;
			case 86:  mask = 136; break;
			case 87:  mask = 26; break;
			case 88:  mask = 198; break;
			case 89:  mask = 108; break;
			case 90:  mask = 45; break;
			case 91:  mask = 10; break;
			case 92:  mask = 148; break;
			case 93:  mask = 1; break;
			case 94:  mask = 184; break;
			case 95:  mask = 197; break;
			case 96:  mask = 191; break;
			case 97:  mask = 3; break;
			case 98:  mask = 221; break;
			case 99:  mask = 123; break;
			case 100:  mask = 11; break;
			case 101:  mask = 2; break;
			case 102:  mask = 121; break;
			case 103:  mask = 254; break;
			case 104:  mask = 147; break;
			case 105:  mask = 71; break;
			case 106:  mask = 95; break;
			case 107:  mask = 120; break;
			case 108:  mask = 97; break;
			case 109:  mask = 13; break;
			case 110:  mask = 98; break;
			case 111:  mask = 6; break;
			case 112:  mask = 105; break;
			case 113:  mask = 182; break;
			case 114:  mask = 40; break;
			case 115:  mask = 134; break;
			case 116:  mask = 253; break;
			case 117:  mask = 18; break;
			case 118:  mask = 154; break;
			case 119:  mask = 215; break;
			case 120:  mask = 62; break;
			case 121:  mask = 229; break;
			case 122:  mask = 82; break;
			case 123:  mask = 29; break;
			case 124:  mask = 5; break;
			case 125:  mask = 227; break;
			case 126:  mask = 76; break;
			case 127:  mask = 38; break;
			case 128:  mask = 189; break;
			case 129:  mask = 141; break;
			case 130:  mask = 51; break;
			case 131:  mask = 144; break;
			case 132:  mask = 8; break;
			case 133:  mask = 166; break;
			case 134:  mask = 60; break;
			case 135:  mask = 65; break;
			case 136:  mask = 210; break;
			case 137:  mask = 4; break;
			case 138:  mask = 67; break;
			case 139:  mask = 116; break;
			case 140:  mask = 12; break;
			case 141:  mask = 228; break;
			case 142:  mask = 177; break;
			case 143:  mask = 145; break;
			case 144:  mask = 169; break;
			case 145:  mask = 58; break;
			case 146:  mask = 128; break;
			case 147:  mask = 103; break;
			case 148:  mask = 77; break;
			case 149:  mask = 63; break;
			case 150:  mask = 41; break;
			case 151:  mask = 224; break;
			case 152:  mask = 94; break;
			case 153:  mask = 59; break;
			case 154:  mask = 211; break;
			case 155:  mask = 237; break;
			case 156:  mask = 19; break;
			case 157:  mask = 14; break;
			case 158:  mask = 50; break;
			case 159:  mask = 64; break;
			case 160:  mask = 132; break;
			case 161:  mask = 200; break;
			case 162:  mask = 195; break;
			case 163:  mask = 249; break;
			case 164:  mask = 187; break;
			case 165:  mask = 101; break;
			case 166:  mask = 242; break;
			case 167:  mask = 21; break;
			case 168:  mask = 180; break;
			case 169:  mask = 159; break;
			case 170:  mask = 240; break;
			case 171:  mask = 213; break;
			case 172:  mask = 137; break;
			case 173:  mask = 30; break;
			case 174:  mask = 151; break;
			case 175:  mask = 140; break;
			case 176:  mask = 230; break;
			case 177:  mask = 75; break;
			case 178:  mask = 113; break;
			case 179:  mask = 201; break;
			case 180:  mask = 194; break;
			case 181:  mask = 226; break;
			case 182:  mask = 217; break;
			case 183:  mask = 68; break;
			case 184:  mask = 251; break;
			case 185:  mask = 142; break;
			case 186:  mask = 218; break;
			case 187:  mask = 86; break;
			case 188:  mask = 102; break;
			case 189:  mask = 158; break;
			case 190:  mask = 32; break;
			case 191:  mask = 186; break;
			case 192:  mask = 107; break;
			case 193:  mask = 157; break;
			case 194:  mask = 153; break;
			case 195:  mask = 239; break;
			case 196:  mask = 214; break;
			case 197:  mask = 171; break;
			case 198:  mask = 89; break;
			case 199:  mask = 81; break;
			case 200:  mask = 204; break;
			case 201:  mask = 233; break;
			case 202:  mask = 106; break;
			case 203:  mask = 135; break;
			case 204:  mask = 248; break;
			case 205:  mask = 7; break;
			case 206:  mask = 118; break;
			case 207:  mask = 243; break;
			case 208:  mask = 174; break;
			case 209:  mask = 178; break;
			case 210:  mask = 56; break;
			case 211:  mask = 33; break;
			case 212:  mask = 70; break;
			case 213:  mask = 170; break;
			case 214:  mask = 203; break;
			case 215:  mask = 9; break;
			case 216:  mask = 160; break;
			case 217:  mask = 179; break;
			case 218:  mask = 117; break;
			case 219:  mask = 27; break;
			case 220:  mask = 220; break;
			case 221:  mask = 74; break;
			case 222:  mask = 231; break;
			case 223:  mask = 53; break;
			case 224:  mask = 185; break;
			case 225:  mask = 42; break;
			case 226:  mask = 127; break;
			case 227:  mask = 104; break;
			case 228:  mask = 155; break;
			case 229:  mask = 79; break;
			case 230:  mask = 149; break;
			case 231:  mask = 193; break;
			case 232:  mask = 49; break;
			case 233:  mask = 202; break;
			case 234:  mask = 188; break;
			case 235:  mask = 192; break;
			case 236:  mask = 223; break;
			case 237:  mask = 241; break;
			case 238:  mask = 124; break;
			case 239:  mask = 109; break;
			case 240:  mask = 209; break;
			case 241:  mask = 92; break;
			case 242:  mask = 165; break;
			case 243:  mask = 25; break;
			case 244:  mask = 129; break;
			case 245:  mask = 150; break;
			case 246:  mask = 54; break;
			case 247:  mask = 175; break;
			case 248:  mask = 238; break;
			case 249:  mask = 250; break;
			case 250:  mask = 245; break;
			case 251:  mask = 244; break;
			case 252:  mask = 168; break;
			case 253:  mask = 232; break;
			case 254:  mask = 88; break;
			default: mask = 17; break;
			}
			int k1 = mask;
			int k2 = mask;
			// k1 comes from the low byte of v2 and k2 from the next byte, each minus the mask and
			// kept within 0 to 255.
			k1 = 0xff & (v2         - k1);
			if (k1 < 0) k1 += 0x100;
			k2 = 0xff & ((v2 >>> 8) - k2);
			if (k2 < 0) k2 += 0x100;
			// Even positions use k1 and odd positions use k2. After each character its key is
			// rotated right by 3 within 8 bits and XORed with the new output, so each output
			// depends on the earlier ones in its half. Example rotation: 0x01 becomes (0x01 >>> 3)
			// | (0x01 << 5) = 0x20.
			for (int i = 0; i < cstr.length; ++i) {
				if (i % 2 == 0) {
					cstr[i] = (char) (cstr[i] ^ k1);
					k1 = 0xff & ((k1 >>> 3) | (k1 << 5));
					k1 = 0xff & (k1 ^ cstr[i]);
				} else {
					cstr[i] = (char) (cstr[i] ^ k2);
					k2 = 0xff & ((k2 >>> 3) | (k2 << 5));
					k2 = 0xff & (k2 ^ cstr[i]);
				}
			}
			// Interned so that repeated calls and other equal strings share one instance; later
			// calls return this cached value directly.
			decodedStrings[idx] = new String(cstr).intern();
		}
		return decodedStrings[idx];
	}

}
