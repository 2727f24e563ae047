/*
 * Reads and writes news article rows and related access, expiry and translation data over one JDBC
 * connection per instance. Every SQL text and statement label comes from an 80-entry string table:
 * the static initializer fills it and decode expands entries on demand and caches them. Lookups
 * that return ArticleData hand their rows to NewsLanguageManager.loadTexts, keyed by article id.
 * findArticle and findArticlesFormatted then also resolve author and editor names through
 * fillUserNames. A static int array, guardState, is shared by every instance and steers branches
 * in fillUserNames, updateArticle and findIdsLocalized; insertArticle may replace it.
 */
package com.lorlator.dao.appl.article;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.jdbc.BooleanResultHandler;
import com.lorlator.jdbc.IntParam;
import com.lorlator.jdbc.ParamBuilder;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.jdbc.TimestampParam;
import com.lorlator.hierarchy.Argument;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.CollectionConverter;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.db.RowMapper;
import com.lorlator.hierarchy.Statistics;
import com.lorlator.appl.R.Article;
import com.lorlator.appl.R.ArticleData;
import com.lorlator.appl.R.ScopeType;
import com.lorlator.appl.context.ViewContext;
import com.lorlator.appl.language.NewsLanguageManager;
import com.lorlator.appl.assessment.ArticleLink;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.LearningObjectFilter;
import com.lorlator.appl.user.lookup.UserNameLoader;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.order.LocaleQueryBuilder;
import com.lorlator.error.AppException;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Validate;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.ResourceUtil;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.sort.SortField2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.curator.shaded.com.google.common.collect.Sets;

/**
 * The connection is the only instance state, and no method here closes it, so the caller owns its
 * lifetime; listChangedSince is static and takes its own connection instead.
 */
public class ArticleDao {
    
    private final Connection connection;
    
    /**
     * Assigned as the last steps of the static initializer, because decode reads encodedStrings
     * and decodedStrings and needs both arrays in place first.
     */
    private static final String PRELOADED_STRING;

    /**
     * One SearchRowMapper shared by every CollectionConverter that buildSearchQuery creates.
     */
    private static final RowMapper<ArticleData> articleMapper;

    public ArticleDao(Connection con) {
        connection = con;
    }

    /** Finds an Article by its id. */
    public ArticleData findArticle(ContextManager person, NameFormat localeUser, String articleId) {
        // The counter is bumped before the id check, so calls that return null early are counted
        // too.
        Statistics.queries.singleLookups.incrementAndGet();
        // An id equal to one decoded constant returns null without any query; a null articleId
        // throws NullPointerException here.
        if (articleId.equals(decode(-13435, -32457))) return null;
		String sql = decode(-13378, -24432);
        // The ArticleMapper gets this DAO; when no row matches, queryForObject's null result turns
        // into an AppException on the next line.
        ArticleData result = QueryExecutor.queryForObject(decode(-13428, -31571), connection, sql, new ArticleMapper(this), new StringParam(articleId));
        if (result == null) throw new AppException();
        
		// The language manager gets only the connection and fills the texts of the single result
		// through a one-entry map keyed by its id.
		NewsLanguageManager lm = new NewsLanguageManager(connection, null, null, null, null, null);
    	Map<String,ArticleData> dataMap = Collections.singletonMap(result.getArticleId(), result);
		lm.loadTexts(dataMap);

    	Set<ArticleData> arcs = Collections.singleton(result);
		// Names are resolved after the texts; with a null format the article keeps no user names,
		// because fillUserNames returns at once.
		fillUserNames(person,connection,localeUser, arcs);
        return result;
    }

	/**
	 * Gathers the distinct author and last-editor ids of the given articles, loads their names in
	 * one UserNameLoader call and writes formatted names back into every article.
	 */
	private void fillUserNames(ContextManager person, Connection conn,NameFormat localeUser, Collection<ArticleData> articles)
	{
		// Read before the null-format return, so the guard reflects whatever the last
		// setGuardState call stored, shared across all instances.
		int[] guard = getGuardState();
		if (localeUser == null) return;

		// A set, so an article written and last edited by the same user asks for that id once;
		// blank ids are never added.
		Set<String> uidSet = Sets.newHashSet();
		for (ArticleData c : articles) {
			if (!Validate.isBlank(c.getFromUserId())) uidSet.add(c.getFromUserId());
			if (!Validate.isBlank(c.getLastUpdatedByUid())) uidSet.add(c.getLastUpdatedByUid());
			// without guard state only the first article is collected
			if (guard == null) break;
		}

		UserNameLoader unl = new UserNameLoader(person);
		// The raw map is keyed by user id; applyUserNames casts its values to PersonName.
		Map userNames = unl.load(conn,uidSet);
		// Runs over the whole collection even when the loop above stopped after the first article,
		// so later articles look up ids that may not have been loaded.
		articles.stream().forEach(a -> applyUserNames(localeUser, userNames, a));
	}

	/**
	 * The 22 arguments must match the placeholder order of the decoded statement. The sixth comes
	 * from Clock.now(), not from the article. Display status goes through toString() and survey
	 * option through code(), so both must be non-null. Boolean flags are stored through
	 * BooleanStrings.format.
	 */
	protected void insertArticle(ArticleData a) {
		String sql = decode(-13407, 16265);
        QueryExecutor.executeUpdate(decode(-13397, -22274), connection, sql, Argument.of(a.getArticleId()), Argument.of(a.getDisplayStatus().toString()), Argument.of(a.getNewsCatId()),
        		Argument.of(a.getArticleDisplay()), Argument.of(a.getFromUserId()), Argument.of(Clock.now()), Argument.of(a.getExpireDate()), Argument.of(a.getTitle()), Argument.of(a.getFileAttachmentUrl()), 
				Argument.of(a.getText()), Argument.of(a.getTeaser()), Argument.of(a.getPictureUrl()), Argument.of(a.getDisplayOrder()), Argument.of(a.getTestId()), Argument.of(a.getSurveyOption().code()), 
				Argument.of(a.getAutoDelete()),Argument.of(a.getDeleteDate()), Argument.of(BooleanStrings.format(a.isShowInCompCenter())), Argument.of(BooleanStrings.format(a.isReplaceNewLinesWithHTML())), 
				Argument.of(BooleanStrings.format(a.isPoll())), Argument.of(BooleanStrings.format(a.isToDescOrg())), Argument.of(a.getArticleType())
        );
	// When a view context is current, a fresh one-element array replaces the static guard, which
	// every instance sees from then on.
	if(ViewContext.current() != null)
	{
	setGuardState(new int[1]);
	}
    }

    /**
     * Binds 23 positional parameters, with the article id last. lastUpdated is set on the passed
     * object before the statement runs, so the caller's object carries the new timestamp even when
     * the update then fails.
     */
    protected void updateArticle(ArticleData a) {
		int[] guard = getGuardState();
		String sql = decode(-13401, 32489);
		a.setLastUpdated(new Timestamp(System.currentTimeMillis()));
		try {
            PreparedStatement pstmt = connection.prepareStatement(sql);
			
			try {
				pstmt.setString(1, a.getDisplayStatus().toString());
				pstmt.setInt(2, a.getNewsCatId());
				pstmt.setString(3, a.getArticleDisplay());
				pstmt.setString(4, a.getTitle());
				pstmt.setString(5, a.getFileAttachmentUrl());
				pstmt.setString(6, a.getTestId());
				pstmt.setString(7, a.getTeaser());
				pstmt.setTimestamp(8, a.getExpireDate());
				pstmt.setString(9, a.getPictureUrl());
				pstmt.setInt(10, a.getDisplayOrder());
				pstmt.setString(11, a.getAutoDelete());
				pstmt.setTimestamp(12, a.getDeleteDate());
				// The body text is bound through DatabaseType.setClob rather than setString,
				// leaving the large-text handling to that helper.
				DatabaseType.setClob(pstmt, 13, a.getText());
				pstmt.setString(14, BooleanStrings.format(a.isShowInCompCenter()));
				pstmt.setTimestamp(15, a.getDateEntered());
				pstmt.setString(16, BooleanStrings.format(a.isReplaceNewLinesWithHTML()));
				pstmt.setTimestamp(17, a.getLastUpdated());
				pstmt.setString(18, a.getLastUpdatedByUid());
				pstmt.setString(19, BooleanStrings.format(a.isPoll()));
				pstmt.setString(20, BooleanStrings.format(a.isToDescOrg()));
				pstmt.setString(21, a.getArticleType());
				pstmt.setString(22, a.getSurveyOption().code());
				pstmt.setString(23, a.getArticleId());
				// An update count of zero means no row had this id and raises AppException; any
				// positive count is accepted.
				int updateCount = pstmt.executeUpdate();
				if (updateCount == 0) throw new AppException();
            } finally {
                // Closes the statement on success and on failure, before a SQLException reaches
                // the wrapping catch below.
                pstmt.close();
            }
        } catch (SQLException e) {
            // Checked SQL errors leave as an unchecked RuntimeException with the original as
            // cause.
            throw new RuntimeException(e);
        }

		// Uses the guard value read at the start of the method: the message is added only when it
		// was null then.
		if(guard == null) ViewContext.addMessage(decode(-13363, -13961));
    }


	/** Delete the record with the given id; fails if nothing was deleted.
	 * @param articleId the article primary key.
	 */
	protected void deleteById(String articleId, ViewContext res) {
		// Binds the id as a string; a zero row count raises AppException, while any positive count
		// passes.
		String sql = decode(-13427, -12879);
		int deletedRows = QueryExecutor.executeUpdate(decode(-13414, -18065), connection, sql, new StringParam(articleId));

		if (deletedRows == 0) {
			throw new AppException();
		}
	}

	/**
	 * The caller supplies the reference time, so one purge run can use the same instant across
	 * statements; the result is the JDBC affected-row count.
	 */
	protected int deleteExpiredArticles(Timestamp now,ViewContext res)
	{
		String sql = decode(-13379, 24963);
		try {
			PreparedStatement pstmt = connection.prepareStatement(sql);
			try {
				pstmt.setTimestamp(1, now);
				// JDBC query timeouts are in seconds, so this statement may run for up to three
				// minutes before the driver cancels it.
				pstmt.setQueryTimeout(180);
				return pstmt.executeUpdate();
			} finally {
				pstmt.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e); 
		}
	}

	/**
	 * Same pattern as deleteExpiredArticles: one timestamp parameter, a 180-second timeout, the
	 * affected-row count returned and SQLException wrapped.
	 */
	protected int purgeArticlesBefore(Timestamp cutoff)
	{
		String sql = decode(-13406, 2686);
		try {
			PreparedStatement pstmt = connection.prepareStatement(sql);
			try {
				pstmt.setTimestamp(1, cutoff);
				pstmt.setQueryTimeout(180);
				return pstmt.executeUpdate();
			} finally {
				pstmt.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e); 
		}
	}

	/**
	 * Same single-timestamp purge pattern as the two methods above, with its own decoded
	 * statement.
	 */
	protected int purgeDeletedBefore(Timestamp cutoff)
	{
		String sql = decode(-13417, 14461);
		try {
			PreparedStatement pstmt = connection.prepareStatement(sql);
			try {
				pstmt.setTimestamp(1, cutoff);
				pstmt.setQueryTimeout(180);
				return pstmt.executeUpdate();
			} finally {
				pstmt.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e); 
		}
	}

	/**
	 * Stores the three flags as BooleanStrings text, then the current system time (taken from
	 * System.currentTimeMillis, not Clock.now as in insertArticle), then the criteria string, in
	 * that placeholder order.
	 */
	public void recordAccess(boolean searched, boolean searchSuccessful,
			boolean viewed, String searchCriteria) {

		String sql = decode(-13419, -32216);

		QueryExecutor.executeUpdate(decode(-13423, 15730), connection, sql,
				new StringParam(BooleanStrings.format(searched)),
				new StringParam(BooleanStrings.format(searchSuccessful)),
				new StringParam(BooleanStrings.format(viewed)),
				new TimestampParam(new Timestamp(System.currentTimeMillis())),
				new StringParam(searchCriteria));
	}

	public int countArticles() {
		String sql = decode(-13369, -24281);
		// LookupMode.INTEGER makes the executor return a number, unboxed here; a null result would
		// throw NullPointerException.
		return QueryExecutor.queryForValue(decode(-13388, -17169), connection, sql, LookupMode.INTEGER).intValue();
	}

 /**
  * Arguments pass positionally: published becomes ifExpired, field becomes searchText, until
  * becomes startDate and from becomes endDate. searchHeaders is fixed to true and locale to null.
  */
 public List<String> findIds(boolean published, int recursionLevel, String field,
		Timestamp until, Timestamp from) {
	return findIdsLocalized(published,recursionLevel,field,until,from,true,null);
 }


    /**
     * Builds the id query from optional fragments and binds parameters in the same order as those
     * fragments. Example: only ifExpired false gives the opening, the expiry fragment with its
     * last four characters trimmed, and one parameter, Clock.now().
     */
    public List<String> findIdsLocalized(boolean ifExpired, int recursionLevel, String searchText,
									 Timestamp startDate, Timestamp endDate, boolean searchHeaders, Locale localized) {
        int[] guard = getGuardState();
        ParamBuilder params = new ParamBuilder();
        StringBuilder sql = new StringBuilder(decode(-13421, 16280));

		// Because findIds always passes searchHeaders true, calls through it always take this
		// branch, never the else branch.
		if( startDate != null || endDate != null || !ifExpired || recursionLevel != 0 || searchHeaders || !Validate.isBlank(searchText) )
		{
			sql.append(decode(-13413, 16985));
		    if (startDate != null) {
		    	sql.append(decode(-13399, -23487));
		    }
		    if (endDate != null) {
				sql.append(decode(-13426, 15972));
		    }
		    if (!ifExpired) {
				sql.append(decode(-13396, 29486));
		    }
		    if (recursionLevel != 0) {
				// The level is written into the SQL text as digits (level 3 puts a literal 3
				// between the two fragments) and binds no parameter.
				sql.append(decode(-13440, -7307) + recursionLevel + decode(-13425, 32530));
		    }
		    if (searchHeaders){
				sql.append(decode(-13373, 7209));
		    }
			if (!Validate.isBlank(searchText)) {
				sql.append(decode(-13402, -18550));
			}
			
			// drop the trailing connective of the last condition
			sql.delete(sql.length()-4, sql.length());

		    // Order here must follow the fragment order above; the recursion and header fragments
		    // carry no placeholders, so they add nothing.
		    if (startDate != null) {
		    	params.add(new TimestampParam(startDate));
		    }

		    if (endDate != null) {
		    	params.add(new TimestampParam(endDate));
		    }
			
		    if (!ifExpired) {
		    	params.add(new TimestampParam(Clock.now()));
		    }

		    if (!Validate.isBlank(searchText)) {
				// Uppercased and then escaped, and bound twice, so the text fragment must carry
				// two placeholders for it.
				String text = ResourceUtil.escape(searchText.toUpperCase());

		    	params.add(new StringParam(text));
		    	params.add(new StringParam(text));
		    	// A null guard appends the same fragment the else branch uses, after the
		    	// search-text placeholders.
		    	if (guard == null) {
		    		sql.append(decode(-13372, -12155));
		    	}
		    }
		}
		else 
		{
			sql.append(decode(-13372, -12155));
		}
        
		if( localized != null )
		{
			// The locale filter appends its own SQL and parameters after all others, so its
			// placeholders come last.
			new LocaleQueryBuilder(connection).appendLocaleFilter(sql,params,decode(-13416, -32419), localized);
		}
		
		sql.append(decode(-13382, -6856));
		
        // Each row is read as a single string column.
        return QueryExecutor.queryForList(decode(-13436, -20483), connection, sql.toString(), LookupMode.STRING, params.toArray());
	}


	public List<String> findIdsMatching(String dateString) {
		String sql = decode(-13366, 19174);
		// The date string is bound as a plain string parameter; any date matching is done by the
		// decoded SQL.
		return QueryExecutor.queryForList(decode(-13368, 11287), connection, sql, LookupMode.STRING, new StringParam(dateString));
	}

	/** Returns the name of an article */
	public String findNameOf(String key) {
		String sql = decode(-13394, 30214);
		// Returns one string column for the given key, as LookupMode.STRING yields.
		return QueryExecutor.queryForObject(decode(-13365, -8484), connection, sql, LookupMode.STRING, new StringParam(key));
	}

	public List<Article> findArticles(ContextManager person,String key) {
		// Passes a null format, so the articles get texts loaded but no user names.
		return findArticlesFormatted(person,key, null);
	}

    public List<Article> findArticlesFormatted(ContextManager person,String key, NameFormat da) {
		Statistics.queries.listLookups.incrementAndGet();
    	String sql = decode(-13393, 32503);
    	// The mapper is built with the person, so which rows become Article objects depends on
    	// that context.
    	List<Article> articles = QueryExecutor.queryForList(decode(-13389, -31915), connection, sql, new PermittedArticleMapper(person), new StringParam(key));
		Statistics.queries.rowsLoaded.addAndGet(articles.size());

		// Lists.transform returns a lazy view, so TO_ARTICLE_DATA runs again on each access of adl
		// rather than once.
		List<ArticleData> adl = Lists.transform(articles, Article.TO_ARTICLE_DATA);
		NewsLanguageManager lm = new NewsLanguageManager(connection, null, null, null, null, null);
		// Maps.uniqueIndex throws IllegalArgumentException when two rows share an id, and
		// NullPointerException on a null id.
		Map<String, ArticleData> al = Maps.uniqueIndex(adl, ArticleData.TO_ID);
		lm.loadTexts(al);
			
		fillUserNames(person,connection,da, adl);
    	return articles;
    }

	public int countVisibleArticles() {
		// The three scope codes are concatenated into the SQL text, so the statement binds no
		// parameters.
		String sql = decode(-13390, -26718) + ScopeType.ORGANIZATION.code() + decode(-13415, 22592)
				+ ScopeType.LOGIN.code() + decode(-13420, 20713) + ScopeType.LEARNING_SPACE_OBJECT.code()
				+ decode(-13361, 10122);
		return QueryExecutor.queryForValue(decode(-13384, -18884), connection, sql, LookupMode.INTEGER).intValue();
	}

	/**
	 * The object-type id of NEWS is always the first parameter. A non-null timestamp appends one
	 * more fragment and binds it second, and a null one leaves that bound out. User names are not
	 * resolved here.
	 */
	public List<ArticleData> listUpdatedSince(Timestamp timestamp) {
    	Statistics.queries.listLookups.incrementAndGet();
		StringBuilder sql = new StringBuilder();
		sql.append(decode(-13434, 18847)).append(decode(-13408, 18362)).append(decode(-13374, 14083));
		
		List<Argument> args = new ArrayList<>();
		args.add(ParamBuilder.param(ObjectType.NEWS.id()));
    	
    	if( timestamp != null) 
    	{
    		sql.append(decode(-13438, -12127));
    		args.add(new TimestampParam(timestamp)); 
		}
		
    	// The converted array keeps the order of args, which must match the placeholder order of
    	// the built text.
    	List<ArticleData> adl = QueryExecutor.queryForList(decode(-13404, -3022), connection, sql.toString(), new ArticleListMapper(this), args.toArray(new Argument[args.size()]));
		Statistics.queries.rowsLoaded.addAndGet(adl.size());
		
		NewsLanguageManager lm = new NewsLanguageManager(connection, null, null, null, null, null);
		Map<String, ArticleData> al = Maps.uniqueIndex(adl, ArticleData.TO_ID);
		lm.loadTexts(al);

		return adl;
	}

    public List<ArticleData> listMatching(String dateString) {
		Statistics.queries.listLookups.incrementAndGet();
        String sql = decode(-13380, -22314);
		// Rows are mapped by IdListMapper and then given their texts like the other list lookups.
		List<ArticleData> keys = QueryExecutor.queryForList(decode(-13409, 13770), connection, sql, new IdListMapper(this), new StringParam(dateString));
		Statistics.queries.rowsLoaded.addAndGet(keys.size());
		
		NewsLanguageManager lm = new NewsLanguageManager(connection, null, null, null, null, null);
		Map<String, ArticleData> al = Maps.uniqueIndex(keys, ArticleData.TO_ID);
		lm.loadTexts(al);
		
        return keys;
    }


	/* Deletes the named article, then its locale entries. */
	public void removeArticle(String articleId) {

		// A null or empty id returns without touching the database.
		if (Strings.isNullOrEmpty(articleId)) {
			return;
		}

		// The delete's row count is ignored, so an unknown id passes silently, unlike deleteById.
		// Translations are removed afterwards either way.
		QueryExecutor.executeUpdate(decode(-13412, -17104), connection, decode(-13405, 2121), new StringParam(articleId));

		LocaleQueryBuilder lq = new LocaleQueryBuilder(connection);

		lq.deleteTranslations(articleId);

	}
	
    /** Returns true if the specified article ID exists.  Returns false otherwise.
     * @param articleId the primary key to find.
     */
    public boolean existsArticle(int articleId) {
        // Binds the id as an int, whereas the other lookups here bind article ids as strings.
        String sql = decode(-13362, -14204);
        return QueryExecutor.queryForResult(decode(-13424, -26164), connection, sql, BooleanResultHandler.INSTANCE, new IntParam(articleId))
                .booleanValue();
    }

	public List<ArticleData> listForSearch(String expression, String user) {
		Statistics.queries.listLookups.incrementAndGet();
		// Only an empty expression runs a query; any other value returns null and a null
		// expression throws NullPointerException.
		if (expression.equals(""))
		 {
			// Scope codes go into the text while the user is the only bound parameter.
			String sql = decode(-13418, -24058) + ScopeType.ORGANIZATION.code() + decode(-13415, 22592)
					+ ScopeType.LOGIN.code() + decode(-13420, 20713)
					+ ScopeType.LEARNING_SPACE_OBJECT.code() + decode(-13381, -2520);
			List<ArticleData> articles = QueryExecutor.queryForList(decode(-13429, 9061), connection, sql, new NameListMapper(this), new StringParam(user));
			Statistics.queries.rowsLoaded.addAndGet(articles.size());

			NewsLanguageManager lm = new NewsLanguageManager(connection, null, null, null, null, null);
			Map<String, ArticleData> al = Maps.uniqueIndex(articles, ArticleData.TO_ID);
			lm.loadTexts(al);

			return articles;
		}
		return null;
	}

	public void setStatus(String articleId) {
		// The value written comes from a decoded constant and is bound first, with the article id
		// second.
		QueryExecutor.executeUpdate(decode(-13386, 23520), connection, decode(-13371, 13049), Argument.of(decode(-13422, 32282)), Argument.of(articleId));
	}

	public void deleteByUser(String id) {
		QueryExecutor.executeUpdate(decode(-13395, 12655), connection, decode(-13377, 3543), Argument.of(id));
	}

	public boolean existsByKey(String keyString) 
	{
		// Counted under existsChecks rather than the lookup counters; BooleanResultHandler turns
		// the result into a Boolean that is unboxed.
		Statistics.queries.existsChecks.incrementAndGet();
		String sql = decode(-13403, 12498);
		return QueryExecutor.queryForResult(decode(-13376, 31413), connection, sql, BooleanResultHandler.INSTANCE, new StringParam(keyString)).booleanValue();
	}

    /** Returns a list of Articles changed between the specified date and now.
	 * @param lastTimeCapturedRaw the lower bound; null means from the beginning of time
     * @param conn the connection on which to operate
     */
    public static List<ArticleData> listChangedSince(Connection conn, Timestamp lastTimeCapturedRaw) {
		Statistics.queries.listLookups.incrementAndGet();
        String sql = decode(-13375, -27346);

        // A null lower bound becomes epoch millisecond 0, so the window spans every stored change
        // up to now.
        if (lastTimeCapturedRaw == null) lastTimeCapturedRaw = new Timestamp(0);
        
        Timestamp ts1 = lastTimeCapturedRaw;
        Timestamp ts2 = new Timestamp(System.currentTimeMillis());

		// Binds the lower bound first and the current time second; TimestampListMapper is built
		// without a DAO reference.
		List<ArticleData> xy = QueryExecutor.queryForList(decode(-13400, 4547), conn, sql, new TimestampListMapper(), new TimestampParam(ts1), new TimestampParam(ts2));
		Statistics.queries.rowsLoaded.addAndGet(xy.size());

		NewsLanguageManager lm = new NewsLanguageManager(conn, null, null, null, null, null);
		Map<String, ArticleData> articles = Maps.uniqueIndex(xy, ArticleData.TO_ID);
		lm.loadTexts(articles);
		
		return xy;
    }

	public final List<ArticleData> searchArticles(Timestamp fromDate, Timestamp toDate, boolean showExpired,
			int authorId, String searchText, String fields, String categoryIds) {
		// Fixed defaults: first page, a page size from LearningObjectFilter.ALL, enrolled true, no
		// pool or locale, DATE_POSTED descending. With enrolled true the pool is never read, so
		// null is accepted.
		return executeSearch(fromDate, toDate, showExpired, authorId, searchText, fields, categoryIds,
				(Locale)null, 1, LearningObjectFilter.ALL.value(), true, (PermittedObjectPool)null, SortField2.DATE_POSTED, false);
	}

	/**
	 * When enrolled is false the pool must be non-null, because buildSearchQuery calls pool.sqlFor
	 * on that path.
	 */
	public final List<ArticleData> searchArticlesFor(Timestamp fromDate, Timestamp toDate, boolean showExpired,
			int authorId, String searchText, String fields, String categoryIds, PermittedObjectPool pool,
			boolean enrolled, Locale locale) {
		return executeSearch(fromDate, toDate, showExpired, authorId, searchText, fields, categoryIds, locale, 1,
				LearningObjectFilter.ALL.value(), enrolled, pool, SortField2.DATE_POSTED, false);
	}

	/**
	 * Builds the filtered converter, turns page and size into a first row index, fetches that
	 * slice in the chosen order, and then loads texts into the returned rows.
	 */
	private final List<ArticleData> executeSearch(Timestamp fromDate, Timestamp toDate, boolean showExpired,
												  int authorId, String searchText, String fields, String categoryIds, Locale locale,
												  int page, int pageSize, boolean enrolled, PermittedObjectPool pool,
												  SortField2 sortField, boolean ascending) {
		CollectionConverter<ArticleData> cc = buildSearchQuery(connection, fromDate, toDate, showExpired, authorId,
				searchText, fields, categoryIds, locale, enrolled, pool);
		int firstIndex = cc.firstIndexOf(page, pageSize);
		// The order clause is the sort field's column, one space, and the ASC or DESC constant;
		// the defaults give the date-posted column followed by DESC.
		String sql = sortField.column() + " " + (ascending ? ColumnSorting.ASC : ColumnSorting.DESC);
		List<ArticleData> articles = cc.fetch(firstIndex, pageSize, sql);

		NewsLanguageManager lm = new NewsLanguageManager(connection, null, null, null, null, null);
		Map<String, ArticleData> data = Maps.uniqueIndex(articles, ArticleData.TO_ID);
		lm.loadTexts(data);
		
		return articles;
	}

	public final List<ArticleData> searchArticlesPaged(Timestamp fromDate, Timestamp toDate, boolean showExpired,
														int authorId, String searchText, String fields, String categoryIds, int page, int pageSize,
														boolean enrolled, PermittedObjectPool pool, SortField2 sortField, boolean ascending) {
		return executeSearch(fromDate, toDate, showExpired, authorId, searchText, fields, categoryIds, (Locale)null,
				page, pageSize, enrolled, pool, sortField, ascending);
	}

	/**
	 * Uses the same filters as the searches but never a locale, so its count ignores the locale
	 * filter that searchArticlesFor can apply.
	 */
	public final int countSearchResults(Timestamp fromDate, Timestamp toDate, boolean showExpired, int authorId,
										 String searchText, String fields, String categoryIds, boolean enrolled, PermittedObjectPool pool) {
		return buildSearchQuery(connection, fromDate, toDate, showExpired, authorId, searchText, fields, categoryIds,
				(Locale)null, enrolled, pool).count();
	}

	/**
	 * Returns select, from and where parts separately so CollectionConverter can both count and
	 * page one filter. The where text is built from fragments that each end in the same four
	 * characters, and all but the locale part are trimmed as a group.
	 */
	private CollectionConverter<ArticleData> buildSearchQuery(Connection conn, Timestamp fromDate, Timestamp toDate,
															  boolean showExpired, int authorId, String searchText, String fields, String categoryIds, Locale locale,
															  boolean enrolled, PermittedObjectPool pool) {
		String selectPart = decode(-13431, 32035);
		String fromPart = decode(-13370, -31145);
		StringBuilder sql = new StringBuilder();
		// Resolved for every call but used only on the not-enrolled path below.
		DatabaseType dbType = DatabaseType.forConnection(conn);
		// Locale is not part of this test, so a search filtered only by locale leaves the builder
		// empty until the locale step.
		if (fromDate != null || toDate != null || !showExpired || authorId != 0 || !Validate.isBlank(searchText)
				|| !Validate.isBlank(fields) || !Validate.isBlank(categoryIds) || !enrolled) {
			if (fromDate != null) {
				sql.append(decode(-13364, 2366));
			}
			if (toDate != null) {
				sql.append(decode(-13426, 15972));
			}
			if (!showExpired) {
				sql.append(decode(-13396, 29486));
			}

			if (authorId != 0) {
				// The author id is written into the SQL text as digits, not bound.
				sql.append(decode(-13440, -7307) + authorId + decode(-13425, 32530));
			}
			if (!Validate.isBlank(searchText)) {
				sql.append(decode(-13391, 8164));
			}
			if (!Validate.isBlank(fields)) {
				// Fields and category ids are escaped with escapeSql and concatenated into the
				// text; neither adds a bound parameter.
				sql.append(decode(-13437, -26086) + ResourceUtil.escapeSql(fields) + decode(-13385, 18125));
			}
			if (!Validate.isBlank(categoryIds)) {
				sql.append(decode(-13383, -14385) + ResourceUtil.escapeSql(categoryIds) + decode(-13385, 18125));
			}
			if (!enrolled) {
				// Restricts results to pool-approved news and to articles in pool-approved
				// categories; the category check concatenates the category type id with a decoded
				// column cast to ten characters, in the database's own syntax.
				sql.append(decode(-13392, -17829) + pool.sqlFor(ObjectType.NEWS) + decode(-13439, -25226));
				sql.append(dbType.concat("" + ObjectType.NEWS_CATEGORY.id() + "",
						dbType.castToChar(decode(-13411, -20166), 10)));
				sql.append(decode(-13398, -18811) + pool.sqlFor(ObjectType.NEWS_CATEGORY)
						+ decode(-13439, -25226));
			}

			// drop the trailing connective of the last condition
			sql.delete(sql.length() - 4, sql.length());
		}

		// Built after the text, in the same order as the placeholder-carrying fragments: from, to,
		// current time, then the search text twice.
		ParamBuilder params = new ParamBuilder();

		if (fromDate != null) {
			params.add(new TimestampParam(fromDate));
		}

		if (toDate != null) {
			params.add(new TimestampParam(toDate));
		}

		if (!showExpired) {
			params.add(new TimestampParam(Clock.now()));
		}

		if (!Validate.isBlank(searchText)) {
			String text = ResourceUtil.escape(searchText.toUpperCase());

			params.add(new StringParam(text));
			params.add(new StringParam(text));
		}
		
		if (locale != null) {
			// The length before the locale step shows whether any filter came first; if none did,
			// the locale part's leading four characters are removed below.
			int nLen = sql.length();
			
			new LocaleQueryBuilder(conn).appendLocaleFilter(sql, params, decode(-13416, -32419), locale);
			
			// no filter came before the locale part: drop its leading connective
			if( nLen == 0)
			{
				sql.delete(0, 4);
			}
		}

		// The converter does the counting and paging itself, using the shared articleMapper and
		// the parameters in their final order.
		return new CollectionConverter<>(decode(-13430, 7349), selectPart, fromPart, sql.toString(), conn, articleMapper,
				params.toArray());
	}

	public ArticleLink findArticleRef(String keyString) {
		String sql = decode(-13432, -9165);
		// The single string returned by the query is handed to ArticleLink.parse to build the
		// link.
		return ArticleLink.parse(QueryExecutor.queryForObject(decode(-13387, -16512), connection, sql, LookupMode.STRING, Argument.of(keyString)));
	}

	public List<String> findIdsForUser(String temp, String authorId) {
		String sql = decode(-13433, 24425);
		// ParamBuilder.params binds temp first and authorId second, in that placeholder order.
		return QueryExecutor.queryForList(decode(-13367, -3940), connection, sql, LookupMode.STRING, ParamBuilder.params(temp, authorId));
	}

	/** Associate user names with the article */
	private static void applyUserNames(NameFormat userFormat, Map userNames, ArticleData article)
	{
		article.setFromUserName(userFormat.formatNameAndPid((PersonName) userNames.get(article.getFromUserId())));
		article.setLastUpdatedByUserName(userFormat.formatNameAndPid((PersonName) userNames.get(article.getLastUpdatedByUid())));
	}
	
	/**
	 * Static, so one value is shared by every ArticleDao and by every thread that reads it.
	 */
	private static int[] guardState;

	public static void setGuardState(int[] g)
	{
		guardState = g;
	}

	public static int[] getGuardState()
	{
		return guardState;
	}

	/**
	 * Both tables have 80 slots: one holds the entries built at class load, the other lazily
	 * caches each decoded result.
	 */
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	static {
		// Fills 80 slots in two blocks, the first with seed 41 and a first entry length of '3',
		// the second with seed 111 and length 7. Each character is XORed with the seed XORed with
		// a mask that cycles through seven values by position.
		String[] ss = new String[80];
		int idx = 0;
		String s = "";
		int len = "".length();
		int eof = '3';
		int seed = 41;
		boolean lastBlock = false;
		// Set before the loop, so the guard already holds a one-element array when table building
		// starts.
		setGuardState(new int[1]);
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = s.substring(pos, pos + eof).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0: mask = 155; break;
					case 1: mask = 182; break;
					case 2: mask = 17; break;
					case 3: mask = 254; break;
					case 4: mask = 89; break;
					case 5: mask = 5; break;
					default: mask = 13; break;
				}
				// For the first character of the first block the XOR value is 41 ^ 155 = 178;
				// position seven reuses mask 155 because k % 7 wraps.
				chars[k] = (char) (chars[k] ^ (seed ^ mask));
				k++;
			} while (k < chars.length);
			ss[idx++] = new String(chars).intern();
			// Skips past the entry just read; if text remains, the character there gives the next
			// entry's length.
			pos += eof;
			if (pos < len) {
				// each following entry is preceded by its length
				eof = s.charAt(pos);
				continue;
			}
			// After the first block is used up, the state is reset once for the second block, and
			// the loop ends when that one runs out too.
			if (lastBlock) {
				break;
			}
			s = "";
			len = "".length();
			eof = 7;
			pos = -1;
			seed = 111;
			lastBlock = true;
		}
		encodedStrings = ss;
		decodedStrings = new String[80];
		// Runs after both tables are assigned, since decode reads them.
		PRELOADED_STRING = decode(-13410, -10242);
		articleMapper = new SearchRowMapper();
	}


	/** Decodes an entry of the string table, caching the result. */
	private static String decode(int id, int key) {
		
		// Maps an id to a table slot: id -13435 is 0xFFFFCB85, and XOR with 0xFFFFCB88 leaves 13.
		// Ids from -13440 to -13361 land between 0 and 79.
		int x = ((id ^ 0xffffcb88) & 0xffff);
		
		// Only the first call for a slot decodes; later calls return the cache regardless of the
		// key they pass.
		if( decodedStrings[x] == null )
		{
			char[] s = encodedStrings[x].toCharArray();	  
			int v;
			// v depends only on the low byte of the entry's first stored character, picked from a
			// 256-case table.
			switch(s[0] & 0xff) {
		case 0x00:v=0xdd;break;
		case 0x01:v=0xca;break;
		case 0x02:v=0xb1;break;
		case 0x03:v=0x37;break;
		case 0x04:v=0xf7;break;
		case 0x05:v=0x0b;break;
		case 0x06:v=0xa6;break;
		case 0x07:v=0x1e;break;
		case 0x08:v=0x83;break;
		case 0x09:v=0x3d;break;
		case 0x0a:v=0x28;break;
		case 0x0b:v=0x99;break;
		case 0x0c:v=0xab;break;
		case 0x0d:v=0xf1;break;
		case 0x0e:v=0x39;break;
		case 0x0f:v=0x07;break;
		case 0x10:v=0x06;break;
		case 0x11:v=0xcf;break;
		case 0x12:v=0xbe;break;
		case 0x13:v=0x9c;break;
		case 0x14:v=0xb6;break;
		case 0x15:v=0x24;break;
		case 0x16:v=0x4c;break;
		case 0x17:v=0xb2;break;
		case 0x18:v=0xb4;break;
		case 0x19:v=0x2f;break;
		case 0x1a:v=0x21;break;
		case 0x1b:v=0xb9;break;
		case 0x1c:v=0x1b;break;
		case 0x1d:v=0x03;break;
		case 0x1e:v=0x00;break;
		case 0x1f:v=0xb0;break;
		case 0x20:v=0xd5;break;
		case 0x21:v=0x73;break;
		case 0x22:v=0xf5;break;
		case 0x23:v=0x6c;break;
		case 0x24:v=0x48;break;
		case 0x25:v=0xdf;break;
		case 0x26:v=0xad;break;
		case 0x27:v=0x52;break;
		case 0x28:v=0x05;break;
		case 0x29:v=0x9d;break;
		case 0x2a:v=0x87;break;
		case 0x2b:v=0x5b;break;
		case 0x2c:v=0x84;break;
		case 0x2d:v=0x38;break;
		case 0x2e:v=0xaa;break;
		case 0x2f:v=0xeb;break;
		case 0x30:v=0x02;break;
		case 0x31:v=0xc6;break;
		case 0x32:v=0xe8;break;
		case 0x33:v=0xa8;break;
		case 0x34:v=0xc1;break;
		case 0x35:v=0xed;break;
		case 0x36:v=0x77;break;
		case 0x37:v=0xf8;break;
		case 0x38:v=0x7c;break;
		case 0x39:v=0x53;break;
		case 0x3a:v=0xdc;break;
		case 0x3b:v=0x0a;break;
		case 0x3c:v=0xb3;break;
		case 0x3d:v=0x51;break;
		case 0x3e:v=0xa7;break;
		case 0x3f:v=0x7e;break;
		case 0x40:v=0x8d;break;
		case 0x41:v=0x81;break;
		case 0x42:v=0x68;break;
		case 0x43:v=0xe5;break;
		case 0x44:v=0xde;break;
		case 0x45:v=0xf4;break;
		case 0x46:v=0xc9;break;
		case 0x47:v=0xff;break;
		case 0x48:v=0x79;break;
		case 0x49:v=0x1c;break;
		case 0x4a:v=0x12;break;
		case 0x4b:v=0xef;break;
		case 0x4c:v=0xac;break;
		case 0x4d:v=0x35;break;
		case 0x4e:v=0x91;break;
		case 0x4f:v=0x61;break;
		case 0x50:v=0xe3;break;
		case 0x51:v=0xf0;break;
		case 0x52:v=0x6d;break;
		case 0x53:v=0x09;break;
		case 0x54:v=0xc7;break;
		case 0x55:v=0x0d;break;
		case 0x56:v=0x9f;break;
		case 0x57:v=0x65;break;
		case 0x58:v=0xea;break;
		case 0x59:v=0xcd;break;
		case 0x5a:v=0x56;break;
		case 0x5b:v=0x7b;break;
		case 0x5c:v=0x5d;break;
		case 0x5d:v=0x26;break;
		case 0x5e:v=0x97;break;
		case 0x5f:v=0x5c;break;
		case 0x60:v=0xc0;break;
		case 0x61:v=0x22;break;
		case 0x62:v=0x86;break;
		case 0x63:v=0xf3;break;
		case 0x64:v=0x2b;break;
		case 0x65:v=0x31;break;
		case 0x66:v=0xa2;break;
		case 0x67:v=0xa9;break;
		case 0x68:v=0x3c;break;
		case 0x69:v=0x2d;break;
		case 0x6a:v=0x4e;break;
		case 0x6b:v=0x54;break;
		case 0x6c:v=0xe6;break;
		case 0x6d:v=0xe0;break;
		case 0x6e:v=0x49;break;
		case 0x6f:v=0x6f;break;
		case 0x70:v=0x98;break;
		case 0x71:v=0x70;break;
		case 0x72:v=0x4d;break;
		case 0x73:v=0xc5;break;
		case 0x74:v=0xbc;break;
		case 0x75:v=0xc8;break;
		case 0x76:v=0xd7;break;
		case 0x77:v=0x20;break;
		case 0x78:v=0x2c;break;
		case 0x79:v=0xce;break;
		case 0x7a:v=0x5a;break;
		case 0x7b:v=0x43;break;
		case 0x7c:v=0x90;break;
		case 0x7d:v=0x80;break;
		case 0x7e:v=0x27;break;
		case 0x7f:v=0x4b;break;
		case 0x80:v=0x18;break;
		case 0x81:v=0x9a;break;
		case 0x82:v=0x3b;break;
		case 0x83:v=0xc4;break;
		case 0x84:v=0x1a;break;
		case 0x85:v=0xf6;break;
		case 0x86:v=0x50;break;
		case 0x87:v=0x76;break;
		case 0x88:v=0x0e;break;
		case 0x89:v=0x11;break;
		case 0x8a:v=0xfd;break;
		case 0x8b:v=0x1f;break;
		case 0x8c:v=0xcc;break;
		case 0x8d:v=0xa5;break;
		case 0x8e:v=0x47;break;
		case 0x8f:v=0x9b;break;
		case 0x90:v=0x71;break;
		case 0x91:v=0x75;break;
		case 0x92:v=0x2a;break;
		case 0x93:v=0x69;break;
		case 0x94:v=0xee;break;
		case 0x95:v=0x5e;break;
		case 0x96:v=0xbb;break;
		case 0x97:v=0xec;break;
		case 0x98:v=0x25;break;
		case 0x99:v=0xe7;break;
		case 0x9a:v=0x58;break;
		case 0x9b:v=0x60;break;
		case 0x9c:v=0xfe;break;
		case 0x9d:v=0x01;break;
		case 0x9e:v=0x7f;break;
		case 0x9f:v=0x46;break;
		case 0xa0:v=0x7a;break;
		case 0xa1:v=0x14;break;
		case 0xa2:v=0x0c;break;
		case 0xa3:v=0x3e;break;
		case 0xa4:v=0x63;break;
		case 0xa5:v=0xb8;break;
		case 0xa6:v=0xfa;break;
		case 0xa7:v=0x6a;break;
		case 0xa8:v=0xda;break;
		case 0xa9:v=0xd9;break;
		case 0xaa:v=0x8b;break;
		case 0xab:v=0x10;break;
		case 0xac:v=0xfb;break;
		case 0xad:v=0x42;break;
		case 0xae:v=0xa0;break;
		case 0xaf:v=0xdb;break;
		case 0xb0:v=0x8e;break;
		case 0xb1:v=0x95;break;
		case 0xb2:v=0x45;break;
		case 0xb3:v=0x85;break;
		case 0xb4:v=0x3f;break;
		case 0xb5:v=0x16;break;
		case 0xb6:v=0xcb;break;
		case 0xb7:v=0xe2;break;
		case 0xb8:v=0x13;break;
		case 0xb9:v=0xbd;break;
		case 0xba:v=0xf9;break;
		case 0xbb:v=0x04;break;
		case 0xbc:v=0xd0;break;
		case 0xbd:v=0xba;break;
		case 0xbe:v=0x67;break;
		case 0xbf:v=0x8c;break;
		case 0xc0:v=0xa1;break;
		case 0xc1:v=0xf2;break;
		case 0xc2:v=0x41;break;
		case 0xc3:v=0x19;break;
		case 0xc4:v=0x17;break;
		case 0xc5:v=0x23;break;
		case 0xc6:v=0xe4;break;
		case 0xc7:v=0x1d;break;
		case 0xc8:v=0xd4;break;
		case 0xc9:v=0xe9;break;
		case 0xca:v=0x78;break;
		case 0xcb:v=0xaf;break;
		case 0xcc:v=0xd6;break;
		case 0xcd:v=0x15;break;
		case 0xce:v=0xc2;break;
		case 0xcf:v=0x34;break;
		case 0xd0:v=0xa3;break;
		case 0xd1:v=0x93;break;
		case 0xd2:v=0xae;break;
		case 0xd3:v=0x62;break;
		case 0xd4:v=0x55;break;
		case 0xd5:v=0x30;break;
		case 0xd6:v=0x8f;break;
		case 0xd7:v=0x5f;break;
		case 0xd8:v=0x36;break;
		case 0xd9:v=0x64;break;
		case 0xda:v=0x7d;break;
		case 0xdb:v=0xd1;break;
		case 0xdc:v=0x4a;break;
		case 0xdd:v=0x44;break;
		case 0xde:v=0x33;break;
		case 0xdf:v=0x2e;break;
		case 0xe0:v=0x94;break;
		case 0xe1:v=0xb7;break;
		case 0xe2:v=0x57;break;
		case 0xe3:v=0xc3;break;
		case 0xe4:v=0xbf;break;
		case 0xe5:v=0x96;break;
		case 0xe6:v=0x89;break;
		case 0xe7:v=0x3a;break;
		case 0xe8:v=0x74;break;
		case 0xe9:v=0x92;break;
		case 0xea:v=0x6e;break;
		case 0xeb:v=0xa4;break;
		case 0xec:v=0x6b;break;
		case 0xed:v=0xb5;break;
		case 0xee:v=0xd3;break;
		case 0xef:v=0x9e;break;
		case 0xf0:v=0x82;break;
		case 0xf1:v=0x88;break;
		case 0xf2:v=0x32;break;
		case 0xf3:v=0xd8;break;
		case 0xf4:v=0x08;break;
		case 0xf5:v=0x29;break;
		case 0xf6:v=0x66;break;
		case 0xf7:v=0x40;break;
		case 0xf8:v=0x8a;break;
		case 0xf9:v=0x72;break;
		case 0xfa:v=0x0f;break;
		case 0xfb:v=0x59;break;
		case 0xfc:v=0xfc;break;
		case 0xfd:v=0x4f;break;
		case 0xfe:v=0xd2;break;
		default:  v=0xe1;break;
			
	        }
			// Each key byte is reduced by v modulo 256; key -13961 is 0xFFFFC977, so its low byte
			// 0x77 feeds b1 and its second byte 0xC9 feeds b2.
			int b1 = (key & 0xff) - v;
			if (b1 < 0) b1 += 256;
			int b2 = ((key & 0xffff) >>> 8) - v;
			if (b2 < 0) b2 += 256;
			
			for(int i=0;i<s.length; i++) 
			{
				// Even positions use b1 and odd positions b2. After each use the byte is rotated
				// right by three within eight bits and XORed with the character just produced, so
				// each output depends on every earlier character in its lane.
				if ((i % 2) == 0) 
				{
					s[i] = (char)(s[i] ^ b1);
					b1 = (((b1>>>3)|(b1<<5))^s[i])&0xff;
				} 
				else 
				{
					s[i] = (char)(s[i] ^ b2);
					b2 = (((b2>>>3)|(b2<<5))^s[i])&0xff;
				}
			}
			// Stored interned, so repeated decodes of one slot return the same String instance.
			decodedStrings[x] = new String(s).intern();
	}
		return decodedStrings[x];  
	}
	
}
