/*
 * Reads and writes article rows over one JDBC Connection given at construction, running each query
 * or update either through QueryExecutor or through a PreparedStatement built by hand. Most fixed
 * strings, including the SQL texts and the first argument of each QueryExecutor call, come from
 * decodeString, which decodes entries of a table that the static initializer unpacks and caches
 * each result by slot. Read paths that return ArticleData pass the loaded rows to LanguageIndexer
 * keyed by article id. findArticle and listArticlesFormatted then fill in display names for the
 * author and the last editor through ResultEnricher. The search methods share buildSearchQuery,
 * which builds a filter clause and its bound parameters in matching order and hands both to
 * CollectionUtil for paged fetches or counts. A static mode value, set to 117 during class
 * initialization and changed by setMode and insertArticle, turns a few steps on or off where it
 * equals 0.
 */
package com.lorlator.dao.appl.article;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.article.Article;
import com.lorlator.appl.article.ArticleData;
import com.lorlator.appl.article.ArticleScope;
import com.lorlator.appl.assessment.ArticleSummary;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.language.LanguageIndexer;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.PagingMode;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.user.search.ResultEnricher;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binders.ArticleSearchHelper;
import com.lorlator.database.BooleanResultType;
import com.lorlator.database.IntParam;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.database.TimestampParam;
import com.lorlator.graph.ParamType;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.CollectionUtil;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.hierarchy.Statistics;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.exception.AccessException;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.sort.SortField2;
import com.lorlator.view.component.table.ColumnSorting;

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

public class ArticleDao {

    /**
     * Row mapper passed to every CollectionUtil that buildSearchQuery creates; it is assigned at
     * the end of the static initializer, after the string tables are in place.
     */
    private static final RowMapper<ArticleData> articleCache;
    private static final String cacheKey;
    // Flag read by the guard checks spread through this class.
    private static int mode;
    /**
     * Raw entries unpacked by the static initializer; decodeString maps an id to a slot in this
     * array and decodes that entry on first use.
     */
    private static final String[] encodedStrings;
    /**
     * Per-slot cache of decoded results with the same 79 slots as the unpacked table; a null slot
     * has not been decoded yet.
     */
    private static final String[] decodedStrings;
    /**
     * Every instance method runs on this connection. The class never opens, commits or closes it,
     * so the caller owns its lifecycle and transaction boundaries.
     */
    private final Connection connection;

    public ArticleDao(Connection connection) { this.connection = connection; }

    /**
     * Loads one article by id and returns it with language data and, when nameFormat is non-null,
     * formatted author and editor names. One id value, checked before any query, returns null
     * without touching the database. An id with no matching row raises AccessException rather than
     * returning null.
     */
    public ArticleData findArticle(ContextManager contextManager, NameFormat nameFormat, String articleId) {
        // The single-lookup counter is bumped before the early return, so calls that yield null
        // are counted too.
        Statistics.queries.singleLookups.incrementAndGet();
        if (articleId.equals(decodeString(-6411, -17148)))
            return null;
        String query = decodeString(-6409, -17982);
        // queryForObject returns null when no row is mapped, which the next check turns into
        // AccessException; a null articleId would already have failed at equals above.
        ArticleData articleData = QueryExecutor.queryForObject(decodeString(-6426, -26623), connection, query, new ArticleRowMapper(this), new StringParam(articleId));
        if (articleData == null)
            throw new AccessException();
        (new LanguageIndexer(connection, null, null, null, null, null)).index(Collections.singletonMap(articleData.getArticleId(), articleData));
        // fillUserNames takes a collection, so the single result is wrapped in a one-element set;
        // names are written into articleData in place before it is returned.
        Set<ArticleData> set = Collections.singleton(articleData);
        fillUserNames(contextManager, connection, nameFormat, set);
        return articleData;
    }

    /**
     * Collects the distinct non-blank author and last-editor ids of the given articles, resolves
     * them in one ResultEnricher lookup, and writes formatted names back onto each article. A null
     * nameFormat returns before any lookup, which is how listArticles skips names entirely.
     */
    private void fillUserNames(ContextManager contextManager, Connection connection, NameFormat nameFormat, Collection<ArticleData> articles) {
        int currentMode = getMode();
        if (nameFormat == null)
            return;
        // A set, so an id shared by several articles, or used as both author and editor, is sent
        // to the lookup once.
        Set<String> set = Sets.newHashSet();
        for (ArticleData articleData : articles) {
            // Blank ids are never sent to the lookup; Validate.isBlank guards both the author and
            // the editor id.
            if (!Validate.isBlank(articleData.getFromUserId()))
                set.add(articleData.getFromUserId());
            if (!Validate.isBlank(articleData.getLastUpdatedByUid()))
                set.add(articleData.getLastUpdatedByUid());
            if (currentMode == 0)
                break;
        }
        // One batch lookup for every collected id; the map it returns is keyed by user id and is
        // read only through applyUserNames.
        Map<String, UserName> userNamesById = (new ResultEnricher(contextManager)).findNames(connection, set);
        // Every article in the collection is updated. For an id that is blank or absent from the
        // map, Map.get returns null, and that null is what applyUserNames hands to the formatter.
        articles.stream().forEach(articleData -> applyUserNames(nameFormat, userNamesById, articleData));
    }

    /**
     * Inserts one article row with 22 bound values whose order must match the placeholders of the
     * decoded insert text. The creation time comes from Clock.now() rather than from articleData,
     * and the four boolean flags are stored as the strings BooleanStrings produces.
     * getDisplayStatus() and getSurveyOption() are dereferenced, so both must be non-null.
     */
    protected void insertArticle(ArticleData articleData) {
        String query = decodeString(-6469, -23873);
        // isDefaultMode gives 1 when mode is 0 and 0 otherwise; the value is captured before the
        // insert runs.
        int nextMode = isDefaultMode();
        // QueryParam.of is chosen per value type; the order here is id, status, category, display,
        // author, creation time, expiry, title, attachment, text, teaser, picture, display order,
        // test id, survey code, auto-delete, delete date, then the four flags and the type.
        QueryExecutor.update(decodeString(-6429, 19947), connection, query, new QueryParam[] {
                    QueryParam.of(articleData.getArticleId()), QueryParam.of(articleData
                        .getDisplayStatus().toString()), QueryParam.of(articleData
                        .getNewsCatId()), QueryParam.of(articleData
                        .getArticleDisplay()), QueryParam.of(articleData
                        .getFromUserId()), QueryParam.of(Clock.now()), QueryParam.of(articleData
                        .getExpireDate()), QueryParam.of(articleData
                        .getTitle()), QueryParam.of(articleData
                        .getFileAttachmentUrl()), QueryParam.of(articleData
                        .getText()), QueryParam.of(articleData
                        .getTeaser()), QueryParam.of(articleData
                        .getPictureUrl()), QueryParam.of(articleData
                        .getDisplayOrder()), QueryParam.of(articleData
                        .getTestId()), QueryParam.of(articleData
                        .getSurveyOption().code()), QueryParam.of(articleData
                        .getAutoDelete()), QueryParam.of(articleData
                        .getDeleteDate()), QueryParam.of(BooleanStrings.valueOf(articleData.isShowInCompCenter())), QueryParam.of(BooleanStrings.valueOf(articleData
                                .isReplaceNewLinesWithHTML())), QueryParam.of(BooleanStrings.valueOf(articleData.isPoll())), QueryParam.of(BooleanStrings.valueOf(articleData.isToDescOrg())), QueryParam.of(articleData
                        .getArticleType())
                });
        // Only when no view context is current, mode is set to the captured value plus one, e.g. 0
        // becomes 2 and any nonzero value becomes 1, so this path never leaves mode at 0.
        if (ViewContext.current() == null) {
            nextMode++;
            setMode(nextMode);
        }
    }

    /**
     * Rewrites every stored column of one article through a PreparedStatement built by hand.
     * Placeholders 1 to 22 carry the fields and 23 carries the article id, which must stay last if
     * columns are added. No matched row raises AccessException, and a SQLException is rethrown as
     * RuntimeException after the statement has been closed.
     */
    protected void updateArticle(ArticleData articleData) {
        // Mode is read once at entry, so a change made by another call during the update does not
        // affect the refresh decision below.
        int currentMode = getMode();
        String query = decodeString(-6410, -6926);
        // lastUpdated is stamped on articleData itself, so the caller sees the new value, and
        // placeholder 17 binds this same timestamp.
        articleData.setLastUpdated(new Timestamp(System.currentTimeMillis()));
        try {
            // The statement is closed in the inner finally on every path, including the
            // AccessException thrown for zero rows.
            PreparedStatement preparedStatement = this.connection.prepareStatement(query);
            try {
                preparedStatement.setString(1, articleData
                        .getDisplayStatus().toString());
                preparedStatement.setInt(2, articleData
                        .getNewsCatId());
                preparedStatement.setString(3, articleData
                        .getArticleDisplay());
                preparedStatement.setString(4, articleData
                        .getTitle());
                preparedStatement.setString(5, articleData
                        .getFileAttachmentUrl());
                preparedStatement.setString(6, articleData
                        .getTestId());
                preparedStatement.setString(7, articleData
                        .getTeaser());
                preparedStatement.setTimestamp(8, articleData
                        .getExpireDate());
                preparedStatement.setString(9, articleData
                        .getPictureUrl());
                preparedStatement.setInt(10, articleData
                        .getDisplayOrder());
                preparedStatement.setString(11, articleData
                        .getAutoDelete());
                preparedStatement.setTimestamp(12, articleData
                        .getDeleteDate());
                // The body text is bound through DatabaseType.setText rather than setString,
                // leaving the database-specific binding to that helper.
                DatabaseType.setText(preparedStatement, 13, articleData
                        .getText());
                preparedStatement.setString(14, BooleanStrings.valueOf(articleData.isShowInCompCenter()));
                // dateEntered is written back from articleData as it stands, so it must already
                // hold the stored value or the column is overwritten with what the object carries.
                preparedStatement.setTimestamp(15, articleData
                        .getDateEntered());
                preparedStatement.setString(16, BooleanStrings.valueOf(articleData.isReplaceNewLinesWithHTML()));
                preparedStatement.setTimestamp(17, articleData
                        .getLastUpdated());
                preparedStatement.setString(18, articleData
                        .getLastUpdatedByUid());
                preparedStatement.setString(19, BooleanStrings.valueOf(articleData.isPoll()));
                preparedStatement.setString(20, BooleanStrings.valueOf(articleData.isToDescOrg()));
                preparedStatement.setString(21, articleData
                        .getArticleType());
                preparedStatement.setString(22, articleData
                        .getSurveyOption().code());

                // The id goes last, after every field; adding a column means renumbering this
                // index.
                preparedStatement.setString(23, articleData.getArticleId());
                int updatedRowCount = preparedStatement.executeUpdate();
                // Zero rows updated means no row matched the id. The throw happens inside the try,
                // so the finally still closes the statement.
                if (updatedRowCount == 0)
                    throw new AccessException();
            } finally {
                preparedStatement.close();
            }
        } catch (SQLException e) {
            // Only SQLException is wrapped; AccessException from the row check passes through
            // unchanged because it is not caught here.
            throw new RuntimeException(e);
        }
        // This refresh runs only when the mode read at entry was 0, and only after the update
        // succeeded.
        if (currentMode == 0)
            ViewContext.refresh(new String[5]);
    }

    /**
     * Deletes by id through QueryExecutor and treats a zero row count as a missing article,
     * raising AccessException so the caller can tell a miss from a success.
     */
    protected void deleteRecord(String articleId, ContextManager appContext) {
        String query = decodeString(-6432, 13296);
        int updatedRowCount = QueryExecutor.update(decodeString(-6423, -21163), connection, query, new StringParam(articleId));

        if (updatedRowCount == 0)
            throw new AccessException();
    }

    /**
     * Bulk delete with one timestamp bound at position 1, returning the JDBC update count. A
     * 180-second query timeout bounds the statement; any SQLException, including a timeout,
     * becomes a RuntimeException, and the finally block closes the statement on every path.
     */
    protected int deleteOlderThan(Timestamp timestamp, ContextManager appContext) {
        String query = decodeString(-6404, -13964);
        try {
            PreparedStatement statement = this.connection.prepareStatement(query);
            try {
                statement.setTimestamp(1, timestamp);
                // The timeout is set before executeUpdate because JDBC applies it to the next
                // execution of this statement.
                statement.setQueryTimeout(180);
                return statement.executeUpdate();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same pattern as deleteOlderThan with a different decoded statement: one timestamp at
     * position 1, a 180-second timeout, the update count returned and SQLException rethrown
     * unchecked.
     */
    protected int deleteExpired(Timestamp timestamp) {
        String query = decodeString(-6428, -26659);
        try {
            PreparedStatement statement = this.connection.prepareStatement(query);
            try {
                statement.setTimestamp(1, timestamp);
                statement.setQueryTimeout(180);
                return statement.executeUpdate();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Third bulk delete of the same shape; only the decoded statement differs, and the returned
     * count lets callers report how many rows went.
     */
    protected int deleteStale(Timestamp timestamp) {
        String query = decodeString(-6477, 3006);
        try {
            PreparedStatement statement = this.connection.prepareStatement(query);
            try {
                statement.setTimestamp(1, timestamp);
                statement.setQueryTimeout(180);
                return statement.executeUpdate();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes one access record from the three flags, converted with BooleanStrings, then the
     * current time as a Timestamp, then the article id, in that placeholder order.
     */
    public void logAccess(boolean granted, boolean denied, boolean changed, String articleId) {
        String query = decodeString(-6476, 21541);
        QueryExecutor.update(decodeString(-6460, -10175), connection, query, new QueryParam[] {
                    new StringParam(BooleanStrings.valueOf(granted)), new StringParam(BooleanStrings.valueOf(denied)), new StringParam(
                        BooleanStrings.valueOf(changed)), new TimestampParam(new Timestamp(System.currentTimeMillis())), new StringParam(articleId)
                });
    }

    /**
     * Runs a scalar integer query; intValue() requires the scalar to be non-null.
     */
    public int countArticles() {
        String query = decodeString(-6438, -12865);
        return QueryExecutor.queryForScalar(decodeString(-6440, -8120), connection, query, ParamType.INTEGER).intValue();
    }

    /**
     * Delegates with the date filter turned on and no locale, so this path always takes the
     * filtered branch of buildIdList.
     */
    public List<String> listIds(boolean includeAll, int recentSince, String organizationId, Timestamp before, Timestamp after) {
        return buildIdList(includeAll, recentSince, organizationId, before, after, true, null);
    }

    /**
     * Builds an id query by appending a decoded fragment for each active filter and binding
     * parameters in the same order, then returns the ids as strings. With no filter at all (both
     * dates null, includeAll true, recentSince 0, dateFilter false, blank organizationId) one
     * fixed fragment replaces the filter list. recentSince and the date-filter flag are written
     * into the text and add no parameters.
     */
    public List<String> buildIdList(boolean includeAll, int recentSince, String organizationId, Timestamp before, Timestamp after, boolean dateFilter, Locale locale) {
        int currentMode = getMode();
        ParamBuilder params = new ParamBuilder();
        // The builder starts from the base query text; params is filled only in the filtered
        // branch and by the locale clause.
        StringBuilder queryBuilder = new StringBuilder(decodeString(-6444, -390));
        if (before == null && after == null && includeAll && recentSince == 0 && !dateFilter && Validate.isBlank(organizationId)) {
            queryBuilder.append(decodeString(-6407, 21927));
        } else {
            // Each fragment below is appended in a fixed order that the parameter list after the
            // trim repeats; reordering one without the other binds values to the wrong
            // placeholders.
            queryBuilder.append(decodeString(-6433, 12643));
            if (before != null)
                queryBuilder.append(decodeString(-6479, -7761));
            if (after != null)
                queryBuilder.append(decodeString(-6417, -3935));
            if (!includeAll)
                queryBuilder.append(decodeString(-6461, -18053));
            // recentSince is an int concatenated into the text between two fragments, so it needs
            // no placeholder and adds nothing to params.
            if (recentSince != 0)
                queryBuilder.append(decodeString(-6415, 26341) + recentSince + decodeString(-6480, 18537));
            if (dateFilter)
                queryBuilder.append(decodeString(-6408, -16750));
            if (!Validate.isBlank(organizationId))
                queryBuilder.append(decodeString(-6421, -22524));

            // Removes the last four characters, the tail left by whichever fragment came last;
            // this branch is entered only when at least one fragment is appended, so a tail always
            // exists. Example: before set and includeAll false gives the before and not-expired
            // fragments, this trim, and parameters [before, now].
            queryBuilder.delete(queryBuilder.length() - 4, queryBuilder.length());
            if (before != null)
                params.add(new TimestampParam(before));
            if (after != null)
                params.add(new TimestampParam(after));
            // The not-expired filter compares against Clock.now() taken while the query is built,
            // not when it runs.
            if (!includeAll)
                params.add(new TimestampParam(Clock.now()));
            if (!Validate.isBlank(organizationId)) {
                // The organization id is upper-cased and escaped once, and the same value is bound
                // to both placeholders of its fragment.
                String pattern = JdbcUtils.escape(organizationId.toUpperCase());
                params.add(new StringParam(pattern));
                params.add(new StringParam(pattern));
                if (currentMode == 0)
                    queryBuilder.append(decodeString(-6407, 21927));
            }
        }
        // ArticleSearchHelper receives both the builder and params, so the locale clause lands
        // after every filter above and any value it binds follows the earlier parameters.
        if (locale != null)
            (new ArticleSearchHelper(connection)).appendLocaleFilter(queryBuilder, params, decodeString(-6406, 26681), locale);
        // The closing fragment is appended last, after any locale clause.
        queryBuilder.append(decodeString(-6446, 27109));
        String query = queryBuilder.toString();
        // Returns one string per row of the built query, bound with the parameters in their
        // collected order.
        return QueryExecutor.queryForList(decodeString(-6455, 783), connection, query, ParamType.STRING, params.build());
    }

    /**
     * Binds the single argument as a string parameter and returns the string results of the
     * decoded query.
     */
    public List<String> findIdsByName(String articleId) {
        String query = decodeString(-6418, -12584);
        return QueryExecutor.queryForList(decodeString(-6449, 10617), connection, query, ParamType.STRING, new StringParam(articleId));
    }

    /**
     * Reads one string value for the given id with ParamType.STRING.
     */
    public String lookupString(String articleId) {
        String query = decodeString(-6420, 26778);
        return QueryExecutor.queryForObject(decodeString(-6474, -6253), connection, query, ParamType.STRING, new StringParam(articleId));
    }

    /**
     * Passes a null NameFormat, so fillUserNames returns at once and no user-name lookup takes
     * place.
     */
    public List<Article> listArticles(ContextManager contextManager, String organizationId) {
        return listArticlesFormatted(contextManager, organizationId, null);
    }

    /**
     * Loads the articles of one organization, mapped by an ArticleUserFilter built from the
     * context, and records the lookup and the rows loaded in Statistics.
     */
    public List<Article> listArticlesFormatted(ContextManager contextManager, String organizationId, NameFormat nameFormat) {
        Statistics.queries.listLookups.incrementAndGet();
        String query = decodeString(-6463, -28652);
        List<Article> result = QueryExecutor.queryForList(decodeString(-6439, 24279), connection, query, new ArticleUserFilter(contextManager), new StringParam(organizationId));
        Statistics.queries.rowsLoaded.addAndGet(result.size());
        // Lists.transform gives a lazy view that applies TO_ARTICLE_DATA on each access instead of
        // copying; Maps.uniqueIndex throws IllegalArgumentException if two rows share an article
        // id.
        List<ArticleData> data = Lists.transform(result, Article.TO_ARTICLE_DATA);
        (new LanguageIndexer(connection, null, null, null, null, null))
        .index(Maps.uniqueIndex(data, ArticleData.TO_ID));
        // Names are filled through the view, while the list returned is still the Article list
        // from the query.
        fillUserNames(contextManager, connection, nameFormat, data);
        return result;
    }
    /**
     * The three scope codes are concatenated between decoded fragments rather than bound, and the
     * count comes back as an integer scalar.
     */
    public int countVisible() {
        String query = decodeString(-6431, -331) + ArticleScope.ORGANIZATION
                .code() + decodeString(-6450, -21076) + ArticleScope.LOGIN
                .code() + decodeString(-6435, -20229) + ArticleScope.LEARNING_SPACE_OBJECT
                .code() + decodeString(-6430, -20248);
        return QueryExecutor.queryForScalar(decodeString(-6470, 29328), connection, query, ParamType.INTEGER).intValue();
    }

    /**
     * Loads articles with an optional lower time bound. The news object type id is always the
     * first bound value; the since fragment and its timestamp are added only when since is
     * non-null.
     */
    public List<ArticleData> listArticlesSince(Timestamp since) {
        Statistics.queries.listLookups.incrementAndGet();
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(decodeString(-6436, 16428)).append(decodeString(-6401, -15585)).append(decodeString(-6405, 19244));
        List<QueryParam> params = new ArrayList<>();
        params.add(ParamBuilder.ofInt(ObjectType.NEWS.id()));
        if (since != null) {
            // The fragment and its timestamp are added together, keeping the placeholder count
            // equal to the params size.
            queryBuilder.append(decodeString(-6478, -18945));
            params.add(new TimestampParam(since));
        }
        // The list becomes an array sized to its current length, one or two entries.
        List<ArticleData> result = QueryExecutor.queryForList(decodeString(-6427, 21790), connection, queryBuilder.toString(), new ArticleBatchMapper(this), params
                .toArray(new QueryParam[params.size()]));
        // Rows are counted before indexing; uniqueIndex rejects duplicate ids with
        // IllegalArgumentException.
        Statistics.queries.rowsLoaded.addAndGet(result.size());
        (new LanguageIndexer(connection, null, null, null, null, null))
        .index(Maps.uniqueIndex(result, ArticleData.TO_ID));
        return result;
    }

    /**
     * Loads the articles for one key with ArticleKeyMapper, counts the lookup and the rows, then
     * indexes languages by id like the other list reads.
     */
    public List<ArticleData> listArticlesByKey(String key) {
        Statistics.queries.listLookups.incrementAndGet();
        String query = decodeString(-6425, -14596);
        List<ArticleData> articles = QueryExecutor.queryForList(decodeString(-6462, -4984), connection, query, new ArticleKeyMapper(this), new StringParam(key));
        Statistics.queries.rowsLoaded.addAndGet(articles.size());
        (new LanguageIndexer(connection, null, null, null, null, null))
        .index(Maps.uniqueIndex(articles, ArticleData.TO_ID));
        return articles;
    }

    /**
     * Null or empty ids return without any call. Otherwise the row delete runs first and the
     * search helper removal second, so an exception from the delete leaves the search entry
     * untouched.
     */
    public void deleteArticle(String articleId) {
        if (Strings.isNullOrEmpty(articleId))
            return;
        QueryExecutor.update(decodeString(-6471, -25551), connection, decodeString(-6451, -12533), new StringParam(articleId));

        (new ArticleSearchHelper(connection)).removeObject(articleId);
    }

    /**
     * Binds the flag as an int and reads a boolean through BooleanResultType; booleanValue()
     * requires a non-null result.
     */
    public boolean hasFlag(int flag) {
        String query = decodeString(-6458, -23143);
        return QueryExecutor.queryForBoolean(decodeString(-6448, -32253), connection, query, BooleanResultType.INSTANCE, new IntParam(flag))
            .booleanValue();
    }

    /**
     * Runs its query only when sqlQuery is the empty string; any other value returns null, and a
     * null sqlQuery throws NullPointerException at equals. The lookup counter is bumped in both
     * cases.
     */
    public List<ArticleData> listArticlesForSearch(String sqlQuery, String parameter) {
        Statistics.queries.listLookups.incrementAndGet();
        if (sqlQuery.equals("")) {
            // The same three scope codes as in countVisible are concatenated into the text, and
            // one string parameter is bound.
            String query = decodeString(-6416, 22703) + ArticleScope.ORGANIZATION.code() + decodeString(-6450, -21076) + ArticleScope.LOGIN
                .code() + decodeString(-6435, -20229) + ArticleScope.LEARNING_SPACE_OBJECT.code() + decodeString(-6454, -19479);

            // Rows are counted and indexed only on this path; the null return below skips both.
            List<ArticleData> articles = QueryExecutor.queryForList(decodeString(-6456, -5605), connection, query, new ArticleSearchMapper(this), new StringParam(parameter));
            Statistics.queries.rowsLoaded.addAndGet(articles.size());
            (new LanguageIndexer(connection, null, null, null, null, null))
            .index(Maps.uniqueIndex(articles, ArticleData.TO_ID));
            return articles;
        }
        return null;
    }

    /**
     * Binds a decoded constant as the first value and the article id as the second.
     */
    public void updateRelatedLink(String articleId) {
        QueryExecutor.update(decodeString(-6413, 25786), connection, decodeString(-6402, -13871), new QueryParam[] {
                    QueryParam.of(decodeString(-6422, -8280)), QueryParam.of(articleId)
                });
    }

    /**
     * One update bound to the article id; the affected row count is returned by QueryExecutor but
     * not read here.
     */
    public void deleteAttachment(String articleId) {
        QueryExecutor.update(decodeString(-6403, 29789), connection, decodeString(-6434, 28693), QueryParam.of(articleId));
    }

    /**
     * Counts the call in existsChecks, then reads a boolean for the given name; booleanValue()
     * requires a non-null result.
     */
    public boolean existsByName(String name) {
        Statistics.queries.existsChecks.incrementAndGet();
        String query = decodeString(-6414, -17411);
        return QueryExecutor.queryForBoolean(decodeString(-6473, 2649), connection, query, BooleanResultType.INSTANCE, new StringParam(name))
            .booleanValue();
    }

    /**
     * Static, so it runs on the caller's connection without a DAO instance, and it uses
     * RecentArticleMapper, which takes no DAO.
     */
    public static List<ArticleData> listRecentArticles(Connection connection, Timestamp since) {
        Statistics.queries.listLookups.incrementAndGet();
        String query = decodeString(-6472, 19477);
        // A null since is replaced by new Timestamp(0L), the Unix epoch, so the first bound time
        // always exists.
        Timestamp sinceDate = (since == null) ? new Timestamp(0L) : since;
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // The current time is read once and bound as the second value after the since timestamp.
        List<ArticleData> articles = QueryExecutor.queryForList(decodeString(-6452, -27425), connection, query, new RecentArticleMapper(), new TimestampParam(sinceDate), new TimestampParam(now));
        Statistics.queries.rowsLoaded.addAndGet(articles.size());
        (new LanguageIndexer(connection, null, null, null, null, null))
        .index(Maps.uniqueIndex(articles, ArticleData.TO_ID));
        return articles;
    }

    /**
     * Fetches page 1 at PagingMode.ALL's page size, with showAll true, no permission pool and no
     * locale, sorted descending on SortField2.DATE_POSTED. Because showAll is true,
     * buildSearchQuery skips the permission fragments, so the null pool is never dereferenced.
     */
    public final List<ArticleData> searchArticles(Timestamp publishStartDate, Timestamp publishStopDate, boolean includeExpired, int recentSince, String articleType, String titleOrAuthor, String org) {
        return queryArticles(publishStartDate, publishStopDate, includeExpired, recentSince, articleType, titleOrAuthor, org, null, 1, PagingMode.ALL
                .pageSize(), true, null, SortField2.DATE_POSTED, false);
    }

    /**
     * Same as searchArticles but passes the caller's locale, showAll and permission pool; when
     * showAll is false, perm must be non-null because buildSearchQuery calls permissionsFor on it.
     */
    public final List<ArticleData> searchArticlesForUser(Timestamp publishStartDate, Timestamp publishStopDate, boolean includeExpired, int recentSince, String articleType, String titleOrAuthor, String org, PermittedObjectPool perm, boolean showAll, Locale locale) {
        return queryArticles(publishStartDate, publishStopDate, includeExpired, recentSince, articleType, titleOrAuthor, org, locale, 1, PagingMode.ALL
                .pageSize(), showAll, perm, SortField2.DATE_POSTED, false);
    }

    /**
     * Builds the shared filter, converts the page number and page size into a row offset through
     * CollectionUtil.offsetFor, and fetches count rows ordered by the sort column followed by ASC
     * or DESC. The shown callers start pages at 1.
     */
    private final List<ArticleData> queryArticles(Timestamp publishStartDate, Timestamp publishStopDate, boolean includeExpired, int recentSince, String articleType, String titleOrAuthor, String org, Locale locale, int page, int count, boolean showAll, PermittedObjectPool perm, SortField2 sortField, boolean ascending) {
        CollectionUtil<ArticleData> collectionUtil = buildSearchQuery(connection, publishStartDate, publishStopDate, includeExpired, recentSince, articleType, titleOrAuthor, org, locale, showAll, perm);
        int offset = collectionUtil.offsetFor(page, count);
        // The order text is the column name, one space and the direction, e.g. DATE_POSTED with
        // ascending false gives its column name followed by a space and DESC.
        List<ArticleData> result = collectionUtil.fetch(offset, count, sortField
                .columnName() + " " + (ascending ? ColumnSorting.ASC : ColumnSorting.DESC));
        (new LanguageIndexer(connection, null, null, null, null, null))
        .index(Maps.uniqueIndex(result, ArticleData.TO_ID));
        return result;
    }

    /**
     * Exposes paging and sorting to callers; locale is always null on this path.
     */
    public final List<ArticleData> searchArticlesPaged(Timestamp publishStartDate, Timestamp publishStopDate, boolean includeExpired, int recentSince, String articleType, String titleOrAuthor, String org, int page, int count, boolean showAll, PermittedObjectPool perm, SortField2 sortField, boolean ascending) {
        return queryArticles(publishStartDate, publishStopDate, includeExpired, recentSince, articleType, titleOrAuthor, org, null, page, count, showAll, perm, sortField, ascending);
    }

    /**
     * Builds the filter with the same text and parameters that searchArticlesPaged uses for equal
     * arguments, then asks CollectionUtil for the count instead of a page.
     */
    public final int countSearchResults(Timestamp publishStartDate, Timestamp publishStopDate, boolean includeExpired, int recentSince, String articleType, String titleOrAuthor, String org, boolean showAll, PermittedObjectPool perm) {
        CollectionUtil<ArticleData> collectionUtil = buildSearchQuery(connection, publishStartDate, publishStopDate, includeExpired, recentSince, articleType, titleOrAuthor, org, null, showAll, perm);
        return collectionUtil.count();
    }

    /**
     * Builds only the filter part of a search: the base and count queries are fixed decoded texts,
     * while queryBuilder collects one fragment per active criterion. Dates and the not-expired
     * check bind timestamps, and the article type binds its upper-cased escaped value twice;
     * title-or-author and organization are escaped and written into the text. The result is a
     * CollectionUtil holding both queries, the filter, the connection, articleCache and the
     * parameters.
     */
    private CollectionUtil<ArticleData> buildSearchQuery(Connection connection, Timestamp publishStartDate, Timestamp publishStopDate, boolean includeExpired, int recentSince, String articleType, String titleOrAuthor, String org, Locale locale, boolean showAll, PermittedObjectPool perm) {
        String baseQuery = decodeString(-6464, -18744);
        String countQuery = decodeString(-6437, -21835);
        StringBuilder queryBuilder = new StringBuilder();
        // DatabaseType for this connection supplies the condition and column text used by the
        // category permission check.
        DatabaseType criteria = DatabaseType.forConnection(connection);
        // When every criterion is at its neutral value the builder stays empty and the
        // four-character trim below is skipped, since nothing was appended.
        if (!(
                publishStartDate == null && publishStopDate == null && includeExpired && recentSince == 0 && Validate.isBlank(articleType) && Validate.isBlank(titleOrAuthor) && Validate.isBlank(org) && showAll)) {
            if (publishStartDate != null)
                queryBuilder.append(decodeString(-6467, -15507));
            if (publishStopDate != null)
                queryBuilder.append(decodeString(-6417, -3935));
            if (!includeExpired)
                queryBuilder.append(decodeString(-6461, -18053));
            if (recentSince != 0)
                queryBuilder.append(decodeString(-6415, 26341) + recentSince + decodeString(-6480, 18537));
            if (!Validate.isBlank(articleType))
                queryBuilder.append(decodeString(-6459, 30016));
            // Escaped with JdbcUtils.escape and concatenated into the text; these values add no
            // placeholder, so they do not shift the parameter order.
            if (!Validate.isBlank(titleOrAuthor))
                queryBuilder.append(decodeString(-6445, 22984) + JdbcUtils.escape(titleOrAuthor) + decodeString(-6419, 32679));
            if (!Validate.isBlank(org))
                queryBuilder.append(decodeString(-6468, 2297) + JdbcUtils.escape(org) + decodeString(-6419, 32679));
            // With showAll false the permission lists for news and news categories are written
            // into the text, so perm must be non-null here; none of these fragments binds a value.
            if (!showAll) {
                queryBuilder.append(decodeString(-6447, 23751) + perm.permissionsFor(ObjectType.NEWS) + decodeString(-6466, 17488));
                // criteria.condition combines the category type id, written as a plain number,
                // with a column expression that criteria.column builds from a decoded name and the
                // argument 10.
                queryBuilder.append(criteria.condition("" + ObjectType.NEWS_CATEGORY.id() + "",
                        criteria.column(decodeString(-6424, 24432), 10)));
                queryBuilder.append(decodeString(-6443, -4493) + perm.permissionsFor(ObjectType.NEWS_CATEGORY) + decodeString(-6466, 17488));
            }
            // Drops the last four characters, the tail of the final fragment; the branch is
            // entered only when some criterion is active, so at least one fragment precedes this.
            queryBuilder.delete(queryBuilder.length() - 4, queryBuilder.length());
        }
        // Parameters are added in the order their fragments were appended; the criteria written
        // straight into the text are left out.
        ParamBuilder params = new ParamBuilder();
        if (publishStartDate != null)
            params.add(new TimestampParam(publishStartDate));
        if (publishStopDate != null)
            params.add(new TimestampParam(publishStopDate));
        if (!includeExpired)
            params.add(new TimestampParam(Clock.now()));
        if (!Validate.isBlank(articleType)) {
            // Upper-cased before escaping, and the same value fills both placeholders of the
            // article type fragment.
            String param = JdbcUtils.escape(articleType.toUpperCase());
            params.add(new StringParam(param));
            params.add(new StringParam(param));
        }
        // A locale clause goes after all other filters, and any value it binds follows the
        // parameters above.
        if (locale != null) {
            int previousLength = queryBuilder.length();
            (new ArticleSearchHelper(connection))
            .appendLocaleFilter(queryBuilder, params, decodeString(-6406, 26681), locale);
            // If the builder was empty before the clause, its first four characters are removed,
            // matching the four-character trim that ends the filter branch.
            if (previousLength == 0)
                queryBuilder.delete(0, 4);
        }
        // articleCache maps each fetched row; the filter text and parameters travel together so
        // CollectionUtil can use them for both fetch and count.
        return new CollectionUtil<>(decodeString(-6441, 16362), baseQuery, countQuery, queryBuilder
                .toString(), connection, articleCache, params
                .build());
    }

    /**
     * Reads one string for the id and converts it with ArticleSummary.fromValue.
     */
    public ArticleSummary findSummary(String articleId) {
        String query = decodeString(-6453, -15988);
        return ArticleSummary.fromValue(QueryExecutor.queryForObject(decodeString(-6412, 1052), connection, query, ParamType.STRING, QueryParam.of(articleId)));
    }

    /**
     * Binds organizationId then flags, in that order, as a two-element string parameter list built
     * by ParamBuilder.ofStringArray.
     */
    public List<String> listValuesByKeys(String organizationId, String flags) {
        String query = decodeString(-6475, -14709);
        return QueryExecutor.queryForList(decodeString(-6442, 88), connection, query, ParamType.STRING, ParamBuilder.ofStringArray(new String[] { organizationId, flags }));
    }

    /**
     * Writes the formatted author and last-editor names onto the article; an id missing from the
     * map yields a null UserName that goes straight to formatNameAndPid.
     */
    private static void applyUserNames(NameFormat nameFormat, Map<String, UserName> userNamesById, ArticleData articleData) {
        articleData.setFromUserName(nameFormat.formatNameAndPid(userNamesById.get(articleData.getFromUserId())));
        articleData.setLastUpdatedByUserName(nameFormat.formatNameAndPid(userNamesById.get(articleData.getLastUpdatedByUid())));
    }

    // Unpacks the encoded string table used by decodeString.
    static {
        // Each part's length is one char read from the packed text; the part's chars are XORed
        // with key ^ a constant chosen by index % 7, interned, and stored at the next free index.
        // Two packed texts are read in turn, the first with key 134 and the second with key 42.
        String[] unpacked = new String[79];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first part's length is given here as a char constant; every later length is read
        // from the packed text itself.
        char partLength = '\u00a7';
        // Sets the shared mode to 117 before any table entry is built, so mode starts nonzero.
        setMode(117);
        int position = -1;
        parts:
        while (true) {
            int key = 134;
            position++;
            String part = packed.substring(position, position + partLength);
            // segment -1 marks the first packed text and 0 the second; the switch below uses it to
            // choose between the next part, moving to the second text, or finishing.
            int segment = -1;
            while (true) {
                int currentSegment = segment;
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int index = 0;
                // checkEnd alternates the inner loop between an end test and one XOR step, so each
                // char is transformed once before the part is stored.
                boolean checkEnd = charCount > 1;
                while (true) {
                    if (checkEnd) {
                        if (charCount <= index) {
                            // The transformed chars are interned and placed into the table in
                            // order, so table index equals the order of parts across both texts.
                            String value = new String(chars).intern();
                            switch (currentSegment) {
                                case 0:
                                    unpacked[count++] = value;
                                    // Moves onto the length char that follows the stored part and
                                    // reads the next part's length from it; the position++ at the
                                    // top of the outer loop then steps past that char.
                                    if ((position += partLength) < packedLength) {
                                        partLength = packed.charAt(position);
                                        break;
                                    }
                                    // Once the second text is used up the tables are published;
                                    // decodeString reads encodedStrings and decodedStrings, so
                                    // both must be set before cacheKey is decoded.
                                    encodedStrings = unpacked;
                                    decodedStrings = new String[79];
                                    cacheKey = decodeString(-6457, 30928);
                                    articleCache = new ArticleCacheLoader();
                                    break parts;
                                default:
                                    unpacked[count++] = value;
                                    if ((position += partLength) < packedLength) {
                                        partLength = packed.charAt(position);
                                        continue parts;
                                    }
                                    // The first text is used up: the same variables are reset to
                                    // read the second text, whose first part length is given here.
                                    packed = "";
                                    packedLength = "".length();
                                    partLength = '\u0015';
                                    position = -1;
                                    break;
                            }
                            // Reached both when switching to the second text and for each further
                            // part of it: the key becomes 42, position steps past the length char
                            // (or from -1 to 0 for the first part), and segment 0 sends the next
                            // stored value to case 0.
                            key = 42;
                            position++;
                            part = packed.substring(position, position + partLength);
                            segment = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int xOr;
                    // The per-position constant repeats every 7 chars, e.g. index 9 uses the same
                    // constant as index 2, combined with the current key.
                    switch (index % 7) {
                        case 0: {
                            xOr = 71;
                            break;
                        }
                        case 1: {
                            xOr = 82;
                            break;
                        }
                        case 2: {
                            xOr = 112;
                            break;
                        }
                        case 3: {
                            xOr = 243;
                            break;
                        }
                        case 4: {
                            xOr = 201;
                            break;
                        }
                        case 5: {
                            xOr = 207;
                            break;
                        }
                        default: {
                            xOr = 228;
                            break;
                        }
                    }
                    // The XOR works on the array from toCharArray, so the part string itself is
                    // left unchanged.
                    chars[index] = (char) (chars[index] ^ (key ^ xOr));
                    index++;
                    checkEnd = true;
                }
            }
        }
    }

    /**
     * Returns 1 when mode is 0 and 0 for any other value, e.g. 0 after the 117 set during class
     * initialization.
     */
    public static int isDefaultMode() {
        return getMode() == 0 ? 1 : 0;
    }

    /**
     * Every instance and both static accessors share this one value, so a change here affects all
     * later calls in the class.
     */
    public static void setMode(int number) {
        mode = number;
    }

    public static int getMode() {
        return mode;
    }

    private static Exception toException(Exception arg) {
        return arg;
    }

    // Decodes the table entry selected by id with the given seed and caches the result.
    private static String decodeString(final int id, final int seed) {
        // Maps id to a table slot by XOR with 0xFFFFE6F0 and keeping the low 16 bits; e.g. id
        // -6411 is 0xFFFFE6F5, which gives slot 5. The slot must be below 79 or the array access
        // throws.
        final int slot = (id ^ 0xFFFFE6F0) & 0xFFFF;
        final String cached = ArticleDao.decodedStrings[slot];
        // The cache is keyed by slot alone, so the seed only matters on the first call for a slot;
        // later calls return the stored string.
        if (cached != null) {
            return cached;
        }
        char[] chars = ArticleDao.encodedStrings[slot].toCharArray();
        int base;
        // The low byte of the first encoded char selects base from a fixed 256-way table; base is
        // then subtracted from both seed bytes to form the two starting keys.
        switch (chars[0] & '\u00ff') {
            case 0: {
                base = 192;
                break;
            }
            case 1: {
                base = 108;
                break;
            }
            case 2: {
                base = 127;
                break;
            }
            case 3: {
                base = 110;
                break;
            }
            case 4: {
                base = 29;
                break;
            }
            case 5: {
                base = 189;
                break;
            }
            case 6: {
                base = 72;
                break;
            }
            case 7: {
                base = 164;
                break;
            }
            case 8: {
                base = 8;
                break;
            }
            case 9: {
                base = 168;
                break;
            }
            case 10: {
                base = 188;
                break;
            }
            case 11: {
                base = 237;
                break;
            }
            case 12: {
                base = 157;
                break;
            }
            case 13: {
                base = 202;
                break;
            }
            case 14: {
                base = 198;
                break;
            }
            case 15: {
                base = 90;
                break;
            }
            case 16: {
                base = 236;
                break;
            }
            case 17: {
                base = 54;
                break;
            }
            case 18: {
                base = 89;
                break;
            }
            case 19: {
                base = 220;
                break;
            }
            case 20: {
                base = 57;
                break;
            }
            case 21: {
                base = 105;
                break;
            }
            case 22: {
                base = 48;
                break;
            }
            case 23: {
                base = 95;
                break;
            }
            case 24: {
                base = 138;
                break;
            }
            case 25: {
                base = 34;
                break;
            }
            case 26: {
                base = 190;
                break;
            }
            case 27: {
                base = 106;
                break;
            }
            case 28: {
                base = 11;
                break;
            }
            case 29: {
                base = 4;
                break;
            }
            case 30: {
                base = 195;
                break;
            }
            case 31: {
                base = 191;
                break;
            }
            case 32: {
                base = 171;
                break;
            }
            case 33: {
                base = 151;
                break;
            }
            case 34: {
                base = 103;
                break;
            }
            case 35: {
                base = 183;
                break;
            }
            case 36: {
                base = 174;
                break;
            }
            case 37: {
                base = 238;
                break;
            }
            case 38: {
                base = 136;
                break;
            }
            case 39: {
                base = 104;
                break;
            }
            case 40: {
                base = 82;
                break;
            }
            case 41: {
                base = 47;
                break;
            }
            case 42: {
                base = 159;
                break;
            }
            case 43: {
                base = 235;
                break;
            }
            case 44: {
                base = 177;
                break;
            }
            case 45: {
                base = 208;
                break;
            }
            case 46: {
                base = 120;
                break;
            }
            case 47: {
                base = 253;
                break;
            }
            case 48: {
                base = 196;
                break;
            }
            case 49: {
                base = 121;
                break;
            }
            case 50: {
                base = 142;
                break;
            }
            case 51: {
                base = 223;
                break;
            }
            case 52: {
                base = 123;
                break;
            }
            case 53: {
                base = 68;
                break;
            }
            case 54: {
                base = 119;
                break;
            }
            case 55: {
                base = 222;
                break;
            }
            case 56: {
                base = 199;
                break;
            }
            case 57: {
                base = 3;
                break;
            }
            case 58: {
                base = 53;
                break;
            }
            case 59: {
                base = 139;
                break;
            }
            case 60: {
                base = 166;
                break;
            }
            case 61: {
                base = 242;
                break;
            }
            case 62: {
                base = 239;
                break;
            }
            case 63: {
                base = 218;
                break;
            }
            case 64: {
                base = 203;
                break;
            }
            case 65: {
                base = 248;
                break;
            }
            case 66: {
                base = 206;
                break;
            }
            case 67: {
                base = 67;
                break;
            }
            case 68: {
                base = 201;
                break;
            }
            case 69: {
                base = 228;
                break;
            }
            case 70: {
                base = 41;
                break;
            }
            case 71: {
                base = 74;
                break;
            }
            case 72: {
                base = 250;
                break;
            }
            case 73: {
                base = 43;
                break;
            }
            case 74: {
                base = 22;
                break;
            }
            case 75: {
                base = 97;
                break;
            }
            case 76: {
                base = 134;
                break;
            }
            case 77: {
                base = 39;
                break;
            }
            case 78: {
                base = 167;
                break;
            }
            case 79: {
                base = 180;
                break;
            }
            case 80: {
                base = 181;
                break;
            }
            case 81: {
                base = 161;
                break;
            }
            case 82: {
                base = 33;
                break;
            }
            case 83: {
                base = 140;
                break;
            }
            case 84: {
                base = 65;
                break;
            }
            case 85: {
                base = 207;
                break;
            }
            case 86: {
                base = 7;
                break;
            }
            case 87: {
                base = 193;
                break;
            }
            case 88: {
                base = 40;
                break;
            }
            case 89: {
                base = 249;
                break;
            }
            case 90: {
                base = 143;
                break;
            }
            case 91: {
                base = 176;
                break;
            }
            case 92: {
                base = 64;
                break;
            }
            case 93: {
                base = 79;
                break;
            }
            case 94: {
                base = 59;
                break;
            }
            case 95: {
                base = 125;
                break;
            }
            case 96: {
                base = 217;
                break;
            }
            case 97: {
                base = 187;
                break;
            }
            case 98: {
                base = 135;
                break;
            }
            case 99: {
                base = 27;
                break;
            }
            case 100: {
                base = 246;
                break;
            }
            case 101: {
                base = 172;
                break;
            }
            case 102: {
                base = 91;
                break;
            }
            case 103: {
                base = 128;
                break;
            }
            case 104: {
                base = 130;
                break;
            }
            case 105: {
                base = 146;
                break;
            }
            case 106: {
                base = 102;
                break;
            }
            case 107: {
                base = 70;
                break;
            }
            case 108: {
                base = 152;
                break;
            }
            case 109: {
                base = 9;
                break;
            }
            case 110: {
                base = 225;
                break;
            }
            case 111: {
                base = 185;
                break;
            }
            case 112: {
                base = 251;
                break;
            }
            case 113: {
                base = 17;
                break;
            }
            case 114: {
                base = 186;
                break;
            }
            case 115: {
                base = 77;
                break;
            }
            case 116: {
                base = 81;
                break;
            }
            case 117: {
                base = 28;
                break;
            }
            case 118: {
                base = 243;
                break;
            }
            case 119: {
                base = 55;
                break;
            }
            case 120: {
                base = 224;
                break;
            }
            case 121: {
                base = 144;
                break;
            }
            case 122: {
                base = 56;
                break;
            }
            case 123: {
                base = 1;
                break;
            }
            case 124: {
                base = 147;
                break;
            }
            case 125: {
                base = 124;
                break;
            }
            case 126: {
                base = 84;
                break;
            }
            case 127: {
                base = 19;
                break;
            }
            case 128: {
                base = 129;
                break;
            }
            case 129: {
                base = 115;
                break;
            }
            case 130: {
                base = 205;
                break;
            }
            case 131: {
                base = 44;
                break;
            }
            case 132: {
                base = 75;
                break;
            }
            case 133: {
                base = 63;
                break;
            }
            case 134: {
                base = 66;
                break;
            }
            case 135: {
                base = 93;
                break;
            }
            case 136: {
                base = 36;
                break;
            }
            case 137: {
                base = 83;
                break;
            }
            case 138: {
                base = 169;
                break;
            }
            case 139: {
                base = 58;
                break;
            }
            case 140: {
                base = 216;
                break;
            }
            case 141: {
                base = 244;
                break;
            }
            case 142: {
                base = 5;
                break;
            }
            case 143: {
                base = 101;
                break;
            }
            case 144: {
                base = 14;
                break;
            }
            case 145: {
                base = 226;
                break;
            }
            case 146: {
                base = 73;
                break;
            }
            case 147: {
                base = 52;
                break;
            }
            case 148: {
                base = 200;
                break;
            }
            case 149: {
                base = 6;
                break;
            }
            case 150: {
                base = 92;
                break;
            }
            case 151: {
                base = 213;
                break;
            }
            case 152: {
                base = 149;
                break;
            }
            case 153: {
                base = 42;
                break;
            }
            case 154: {
                base = 184;
                break;
            }
            case 155: {
                base = 162;
                break;
            }
            case 156: {
                base = 61;
                break;
            }
            case 157: {
                base = 148;
                break;
            }
            case 158: {
                base = 126;
                break;
            }
            case 159: {
                base = 163;
                break;
            }
            case 160: {
                base = 46;
                break;
            }
            case 161: {
                base = 241;
                break;
            }
            case 162: {
                base = 117;
                break;
            }
            case 163: {
                base = 88;
                break;
            }
            case 164: {
                base = 170;
                break;
            }
            case 165: {
                base = 214;
                break;
            }
            case 166: {
                base = 109;
                break;
            }
            case 167: {
                base = 233;
                break;
            }
            case 168: {
                base = 255;
                break;
            }
            case 169: {
                base = 12;
                break;
            }
            case 170: {
                base = 197;
                break;
            }
            case 171: {
                base = 13;
                break;
            }
            case 172: {
                base = 204;
                break;
            }
            case 173: {
                base = 18;
                break;
            }
            case 174: {
                base = 165;
                break;
            }
            case 175: {
                base = 227;
                break;
            }
            case 176: {
                base = 182;
                break;
            }
            case 177: {
                base = 160;
                break;
            }
            case 178: {
                base = 99;
                break;
            }
            case 179: {
                base = 150;
                break;
            }
            case 180: {
                base = 49;
                break;
            }
            case 181: {
                base = 62;
                break;
            }
            case 182: {
                base = 51;
                break;
            }
            case 183: {
                base = 173;
                break;
            }
            case 184: {
                base = 15;
                break;
            }
            case 185: {
                base = 85;
                break;
            }
            case 186: {
                base = 209;
                break;
            }
            case 187: {
                base = 26;
                break;
            }
            case 188: {
                base = 71;
                break;
            }
            case 189: {
                base = 111;
                break;
            }
            case 190: {
                base = 247;
                break;
            }
            case 191: {
                base = 122;
                break;
            }
            case 192: {
                base = 221;
                break;
            }
            case 193: {
                base = 215;
                break;
            }
            case 194: {
                base = 155;
                break;
            }
            case 195: {
                base = 113;
                break;
            }
            case 196: {
                base = 50;
                break;
            }
            case 197: {
                base = 245;
                break;
            }
            case 198: {
                base = 16;
                break;
            }
            case 199: {
                base = 194;
                break;
            }
            case 200: {
                base = 38;
                break;
            }
            case 201: {
                base = 230;
                break;
            }
            case 202: {
                base = 20;
                break;
            }
            case 203: {
                base = 178;
                break;
            }
            case 204: {
                base = 94;
                break;
            }
            case 205: {
                base = 107;
                break;
            }
            case 206: {
                base = 21;
                break;
            }
            case 207: {
                base = 229;
                break;
            }
            case 208: {
                base = 45;
                break;
            }
            case 209: {
                base = 37;
                break;
            }
            case 210: {
                base = 30;
                break;
            }
            case 211: {
                base = 137;
                break;
            }
            case 212: {
                base = 23;
                break;
            }
            case 213: {
                base = 0;
                break;
            }
            case 214: {
                base = 254;
                break;
            }
            case 215: {
                base = 114;
                break;
            }
            case 216: {
                base = 76;
                break;
            }
            case 217: {
                base = 10;
                break;
            }
            case 218: {
                base = 116;
                break;
            }
            case 219: {
                base = 80;
                break;
            }
            case 220: {
                base = 24;
                break;
            }
            case 221: {
                base = 179;
                break;
            }
            case 222: {
                base = 252;
                break;
            }
            case 223: {
                base = 118;
                break;
            }
            case 224: {
                base = 231;
                break;
            }
            case 225: {
                base = 145;
                break;
            }
            case 226: {
                base = 2;
                break;
            }
            case 227: {
                base = 158;
                break;
            }
            case 228: {
                base = 212;
                break;
            }
            case 229: {
                base = 60;
                break;
            }
            case 230: {
                base = 156;
                break;
            }
            case 231: {
                base = 87;
                break;
            }
            case 232: {
                base = 112;
                break;
            }
            case 233: {
                base = 98;
                break;
            }
            case 234: {
                base = 69;
                break;
            }
            case 235: {
                base = 175;
                break;
            }
            case 236: {
                base = 86;
                break;
            }
            case 237: {
                base = 133;
                break;
            }
            case 238: {
                base = 32;
                break;
            }
            case 239: {
                base = 154;
                break;
            }
            case 240: {
                base = 219;
                break;
            }
            case 241: {
                base = 35;
                break;
            }
            case 242: {
                base = 100;
                break;
            }
            case 243: {
                base = 211;
                break;
            }
            case 244: {
                base = 240;
                break;
            }
            case 245: {
                base = 96;
                break;
            }
            case 246: {
                base = 232;
                break;
            }
            case 247: {
                base = 234;
                break;
            }
            case 248: {
                base = 25;
                break;
            }
            case 249: {
                base = 78;
                break;
            }
            case 250: {
                base = 153;
                break;
            }
            case 251: {
                base = 31;
                break;
            }
            case 252: {
                base = 141;
                break;
            }
            case 253: {
                base = 210;
                break;
            }
            case 254: {
                base = 131;
                break;
            }
            default: {
                base = 132;
                break;
            }
        }
        // evenKey starts from the seed's low byte and oddKey from its second byte, each minus base
        // modulo 256; e.g. seed -17148 is 0xBD04 in its low 16 bits, giving bytes 4 and 189 before
        // base is subtracted.
        int evenKey = ((seed & 0xFF) - base & 0xFF);
        int oddKey = (((seed & 0xFFFF) >>> 8) - base & 0xFF);
        // Even and odd positions use separate running keys, and each key is updated from the char
        // just produced, so every output char depends on all earlier chars of the same parity.
        for (int i = 0; i < chars.length; ++i) {
            if (i % 2 == 0) {
                chars[i] ^= (char) evenKey;
                // (k >>> 3 | k << 5) & 0xFF rotates eight bits right by three, e.g. 0x01 becomes
                // 0x20, before the XOR with the new char.
                evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xFF;
            }
            else {
                chars[i] ^= (char) oddKey;
                oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xFF;
            }
        }
        // Interning makes equal decoded strings share one instance; the assignment stores it in
        // the slot and returns it in one step.
        final String decoded = new String(chars).intern();
        return ArticleDao.decodedStrings[slot] = decoded;
    }

}
