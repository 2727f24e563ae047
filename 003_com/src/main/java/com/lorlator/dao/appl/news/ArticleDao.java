package com.lorlator.dao.appl.news;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.cache.CacheEntry;
import com.lorlator.appl.language.NewsLanguageManager;
import com.lorlator.appl.R.Article;
import com.lorlator.appl.article.ArticleData;
import com.lorlator.appl.R.ArticleType;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.assessment.Category;
import com.lorlator.appl.user.Scope2;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binding.LanguageBinding;
import com.lorlator.A.jdbc.ConnectionSource;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.params.TimestampParam;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.IdFormatter;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.db.QueryParam;
import com.lorlator.db.QueryStats;
import com.lorlator.db.RowMapper;
import com.lorlator.error.ApiException2;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.listing.SortKey;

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
    private static ViewContext[] contexts;
    private static final String news_list;

    private static final String[] __ENCODED;
    private static final String[] __DECODED;

    private static final RowMapper<ArticleData> rm;

    static {
        final String[] decoded = new String[80];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();

        setContexts(null);

        char chunkLength = '\u0005';
        int pos = -1;
        int xorKey = 224;
        boolean lastBlock = false;
        while (true) {
            pos++;
            final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                final int mask;
                switch (k % 7) {
                    case 0: mask = 229; break;
                    case 1: mask = 8; break;
                    case 2: mask = 126; break;
                    case 3: mask = 53; break;
                    case 4: mask = 235; break;
                    case 5: mask = 156; break;
                    default: mask = 37; break;
                }
                chars[k] = (char) (chars[k] ^ (xorKey ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();

            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }

            // Switch to the second packed block.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0007';
            pos = -1;
            xorKey = 142;
            lastBlock = true;
        }
        __ENCODED = decoded;
        __DECODED = new String[80];
        news_list = decodeString(-19276, 32130);
        rm = new ArticleRowMapper();
    }



    private final Connection c;


    /**
     * Constructor
     */
    public ArticleDao(final Connection c) {
        this.c = c;
    }

    // ==========================
    // Load an article
    // ==========================
    /**
     * Load an Article instance.
     * @param app the session context.
     * @param format optional NameFormat; when set, user names are filled in.
     */
    public ArticleData loadArticle( ContextManager app, NameFormat format, final String articleId )

    {
        QueryStats.counters.lookups.incrementAndGet();

            if ( articleId.equals( decodeString( -19218, -18532 ) ) ) return null;

            final String sqlString = decodeString( -19269, -19714 );
            final String trace = decodeString( -19290, -363 );

            final ArticleData article = QueryRunner.queryForObject( trace, c, sqlString,

                                                        new SingleArticleMapper(this), new StringParam(articleId)

                                                     );
            if(article == null) throw new ApiException2();

            final NewsLanguageManager langMgr = new NewsLanguageManager(c, null, null, null, null, null);
            langMgr.loadLanguages( Collections.singletonMap( article.getArticleId(), article ) );

            // Load user names if desired.
            final Collection<ArticleData> articles = Collections.singleton( article );
            fillUserNames( app, c, format, articles );

            return article;

    }

    /**
     * Load user names and put them in the Article objects.
     */
    private void fillUserNames( ContextManager app, final Connection c, NameFormat format, final Collection<ArticleData> articles ) {

        final ViewContext[] ctx = getContexts();
        if ( format == null ) return;


            // Get the distinct user IDs.
            final Set<String> uids = Sets.newHashSet();
            for ( final ArticleData article : articles ) {
                if ( !( Validate.isBlank( article.getFromUserId()        ) ) ) uids.add( article.getFromUserId()        );
                if ( !( Validate.isBlank( article.getLastUpdatedByUid()  ) ) ) uids.add( article.getLastUpdatedByUid()  );
                if ( ctx != null ) break;
            }


            final Map<String,UserName> users = UserName.load( c, uids, false );

            // Fill in the formatted names for each attached user ID.
            articles.stream().forEach( ( final ArticleData article ) -> { applyUserNames( format, users, article ); } );


    }

    // ==========================
    // Create a News Article
    // ==========================
    protected void insertArticle(final ArticleData article) {
        final String sqlString;

            sqlString = decodeString( -19308, -10425 );
            final String trace = decodeString( -19275, 6094 );

            QueryRunner.update( trace, c, sqlString, QueryParam.of(article.getArticleId()),
                                               QueryParam.of(article.getDisplayStatus().toString()),
                                               QueryParam.of(article.getNewsCatId()),
                                               QueryParam.of(article.getArticleDisplay()),
                                               QueryParam.of(article.getFromUserId()),
                                               QueryParam.of(Clock.now()),
                                               QueryParam.of(article.getExpireDate()),
                                               QueryParam.of(article.getTitle()),
                                               QueryParam.of(article.getFileAttachmentUrl()),
                                               QueryParam.of(article.getText()),
                                               QueryParam.of(article.getTeaser()),
                                               QueryParam.of(article.getPictureUrl()),
                                               QueryParam.of(article.getDisplayOrder()),
                                               QueryParam.of(article.getTestId()),
                                               QueryParam.of(article.getSurveyOption().code()),
                                               QueryParam.of(article.getAutoDelete()),
                                               QueryParam.of(article.getDeleteDate()),
                                               QueryParam.of(Values.booleanToText(article.isShowInCompCenter())),
                                               QueryParam.of(Values.booleanToText(article.isReplaceNewLinesWithHTML())),
                                               QueryParam.of(Values.booleanToText(article.isPoll())),
                                               QueryParam.of(Values.booleanToText(article.isToDescOrg())),
                                               QueryParam.of(article.getArticleType())
                                               );

    }



    // ==========================
    // Edit existing News Article
    // ==========================
    protected void updateArticle(final ArticleData article) {

        final ViewContext[] ctx = getContexts();

        final String sqlString;
        final PreparedStatement ps;
        int updateCount;

        sqlString = decodeString( -19304, -23193 );

        try {

            // Stamp the modification time before writing.
            article.setLastUpdated( new Timestamp( System.currentTimeMillis() ) );

            ps = c.prepareStatement( sqlString );
            try {

            ps.setString      (  1, article.getDisplayStatus().toString() );
            ps.setInt         (  2, article.getNewsCatId()                );
            ps.setString      (  3, article.getArticleDisplay()           );
            ps.setString      (  4, article.getTitle()                    );
            ps.setString      (  5, article.getFileAttachmentUrl()        );
            ps.setString      (  6, article.getTestId()                   );
            ps.setString      (  7, article.getTeaser()                   );
            ps.setTimestamp   (  8, article.getExpireDate()               );
            ps.setString      (  9, article.getPictureUrl()               );
            ps.setInt         ( 10, article.getDisplayOrder()             );
            ps.setString      ( 11, article.getAutoDelete()               );
            ps.setTimestamp   ( 12, article.getDeleteDate()               );
            DatabaseType.setText( ps, 13, article.getText()             );
            ps.setString      ( 14, Values.booleanToText(article.isShowInCompCenter())                );
            ps.setTimestamp   ( 15, article.getDateEntered()              );
            ps.setString      ( 16, Values.booleanToText(article.isReplaceNewLinesWithHTML())         );
            ps.setTimestamp   ( 17, article.getLastUpdated()              );
            ps.setString      ( 18, article.getLastUpdatedByUid()         );
            ps.setString      ( 19, Values.booleanToText(article.isPoll())                            );
            ps.setString      ( 20, Values.booleanToText(article.isToDescOrg())                       );
            ps.setString      ( 21, article.getArticleType()              );
            ps.setString      ( 22, article.getSurveyOption().code()   );
            ps.setString      ( 23, article.getArticleId()                 );

            updateCount = ps.executeUpdate();
            } finally {
                ps.close();
            }

            if (updateCount == 0)
            {
                throw new ApiException2();
            }

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        if (ctx != null)
        {
            ViewContext.record( decodeString( -19296, -29307 ) );
        }

    }






    // ==========================
    // Delete News Article
    // ==========================
    protected void deleteArticle(final String articleId,final CacheEntry cacheEntry) {

            final String sqlString = decodeString( -19312, 12426 );
            final String trace = decodeString( -19326, 13382 );

            int count = QueryRunner.update( trace, c, sqlString, new StringParam(articleId) );

            if(count == 0) throw new ApiException2();

    }


    // ==========================
    // Delete News by Date Range
    // ==========================
    protected int deleteBefore( Timestamp dt, final CacheEntry cacheEntry ) {
        final String sqlString;
        final PreparedStatement ps;
        int rows;

        try {

            sqlString = decodeString( -19277, -18589 );
            ps = c.prepareStatement( sqlString );
            try {

                ps.setTimestamp( 1, dt );
                ps.setQueryTimeout( 180 );

                rows = ps.executeUpdate();
            } finally {
                ps.close();
            } 

            return rows;

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    protected int deleteExpiredBefore( Timestamp dt ) {
        final String sqlString;
        final PreparedStatement ps;
        int rows;

        try {

            sqlString = decodeString( -19226, 29604 );
            ps = c.prepareStatement( sqlString );
            try {

                ps.setTimestamp( 1, dt );
                ps.setQueryTimeout( 180 );

                rows = ps.executeUpdate();
            } finally {
                ps.close();
            } 

            return rows;

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }





    // ==========================
    // Delete Archived
    // ==========================
    protected int deleteArchivedBefore( Timestamp dt ) {
        final String sqlString;
        final PreparedStatement ps;
        int rows;

        try {

            sqlString = decodeString( -19320, 10156 );
            ps = c.prepareStatement( sqlString );
            try {

                ps.setTimestamp( 1, dt );
                ps.setQueryTimeout( 180 );

                rows = ps.executeUpdate();
            } finally {
                ps.close();
            } 

            return rows;

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Update the display and published status flags of an article,
     * stamping the current time.
     *
     * @param articleId The ID of the article that should be updated
     */
    public void updateFlags(boolean displayNav, boolean published, boolean portal, String articleId)
    {
        final String sqlString;


            sqlString = decodeString( -19221, -12370 );
            final String trace = decodeString( -19314, -245 );

            QueryRunner.update( trace, c, sqlString,
                new StringParam(Values.booleanToText(displayNav)),
                new StringParam(Values.booleanToText(published)),
                new StringParam(Values.booleanToText(portal)),
                new TimestampParam(new Timestamp(System.currentTimeMillis())),
                new StringParam(articleId));

    }

    public int countArticles()
    {

            final String sqlString;
            final String trace = decodeString( -19281, 3078 );

            sqlString = decodeString( -19327, 3849 );
            return QueryRunner.queryForNumber( trace, c, sqlString, LookupMode.NUMBER ).intValue();

    }

    /**
     * Same as the full form with showMainPageToggleOn set and no locale.
     */
    public List<String> searchIds( final boolean showInPortalContext, final int filterType, final String filterId,
            final Timestamp startDate, final Timestamp endDate )
    {
        return searchIds( showInPortalContext, filterType, filterId, startDate, endDate, true, null );
    }
    

    /**
     * Find the IDs of all articles matching the given filters.
     * @param locale if not null, a language condition is added to the query
     */
    public List<String> searchIds( final boolean showInPortalContext, final int filterType, final String filterId,
            final Timestamp startDate, final Timestamp endDate, final boolean showMainPageToggleOn,
            Locale locale )
    {

            final ViewContext[] ctx = getContexts();
            final ParamBuilder params = new ParamBuilder();



            final StringBuilder b = new StringBuilder( decodeString( -19325, -29822 ) );

            if (startDate == null && endDate == null && showInPortalContext && filterType == 0 && !showMainPageToggleOn && Validate.isBlank( filterId ) )
            {
                b.append( decodeString( -19298, -25032 ) );
            }
            else
            {
                b.append( decodeString( -19282, -14201 ) );
                if (startDate != null)
                    b.append( decodeString( -19232, 8325 ) );
                if (endDate != null)
                    b.append( decodeString( -19300, 12745 ) );
                if (!showInPortalContext)
                    b.append( decodeString( -19307, -26663 ) );
                if (filterType != 0)
                    b.append( decodeString( -19297, 15111 ) + filterType + decodeString( -19309, -14299 ) );
                if (showMainPageToggleOn)
                    b.append( decodeString( -19328, -24123 ) );
                if (!Validate.isBlank( filterId ))
                    b.append( decodeString( -19230, -20777 ) );

                // Drop the trailing connector of the last condition.
                b.delete( b.length() - 4, b.length() );

                if (startDate != null)
                    params.add( new TimestampParam( startDate ) );
                if (endDate != null)
                    params.add( new TimestampParam( endDate ) );
                if (!showInPortalContext)
                    params.add( new TimestampParam( Clock.now() ) );
                if (!Validate.isBlank( filterId ))
                {
                    String upperCaseCrsString = ResourceUtil.toLikePattern( filterId.toUpperCase() );
                    params.add( new StringParam( upperCaseCrsString ) );
                    params.add( new StringParam( upperCaseCrsString ) );
                    if (ctx != null)
                        b.append( decodeString( -19298, -25032 ) );
                }
            }
            
            if(locale != null){
                new LanguageBinding(c).appendLanguageFilter( b, params, decodeString( -19267, 17572 ), locale );
            }
	    
            b.append( decodeString( -19268, -24531 ) );



            final String trace = decodeString( -19293, 9529 );

            return QueryRunner.queryForList( trace, c, b.toString(), LookupMode.STRING, params.toArray() );


    }

    public List<String> findIds( String email )
    {


            final String trace = decodeString( -19291, -12122 );

            final String sqlString = decodeString( -19316, -14340 );
            return QueryRunner.queryForList( trace, c, sqlString, LookupMode.STRING, new StringParam(email) );

    }



    public String findValue(String userIdString)
    {


            final String trace = decodeString( -19288, -1309 );

            final String sqlString = decodeString( -19292, -24005 );
            return QueryRunner.queryForObject( trace, c, sqlString, LookupMode.STRING, new StringParam(userIdString) );

    }

    public List<Article> listArticles( ContextManager app, final String filterId )
    {
        return listArticles( app, filterId, null );
    }

    /**
     * @param app the session context.
     * @param format optional NameFormat; when set, user names are filled in.
     */
    public List<Article> listArticles( ContextManager app, final String filterId, NameFormat format )
    {

        QueryStats.counters.queries.incrementAndGet();

            final String trace = decodeString( -19283, 25407 );

            final String sqlString = decodeString( -19266, -11084 );
            final List<Article> result = QueryRunner.queryForList( trace, c, sqlString, new ArticleMapper(app), new StringParam(filterId) );

            QueryStats.counters.rows.addAndGet( result.size() );

            final List<ArticleData> articles = Lists.transform( result, Article.TO_ARTICLE_DATA );

            final NewsLanguageManager langMgr = new NewsLanguageManager(c, null, null, null, null, null);
            langMgr.loadLanguages( Maps.uniqueIndex( articles, ArticleData.TO_ID ) );

            // Load user names if desired.
            fillUserNames( app, c, format, articles );

            return result;
    }


    public int countVisible()
    {

            final String sqlString = new StringBuilder()
                    .append( decodeString( -19318, -7163 ) )
                    .append( ArticleType.ORGANIZATION.value() )
                    .append( decodeString( -19287, -13355 ) )
                    .append( ArticleType.LOGIN.value() )
                    .append( decodeString( -19273, 24200 ) )
                    .append( ArticleType.LEARNING_SPACE_OBJECT.value() )
                    .append( decodeString( -19278, -6636 ) )
                    .toString();

            final String trace = decodeString( -19285, 28395 );

            return QueryRunner.queryForNumber( trace, c, sqlString, LookupMode.NUMBER ).intValue();


    }

    public List<ArticleData> listSince( Timestamp maxUpdated )
    {

        QueryStats.counters.queries.incrementAndGet();


            final StringBuilder sql = new StringBuilder();
            sql.append( decodeString( -19217, 12236 ) ).append( decodeString( -19317, 14988 ) ).append( decodeString( -19271, -4482 ) );

            final List<QueryParam> params = new ArrayList<QueryParam>();

            params.add( ParamBuilder.ofInt( ObjectType.NEWS.id() ) );

            // Add the filter if maxUpdated is not null.
            if ( maxUpdated != null )
            {
                sql.append( decodeString( -19323, -23976 ) );
                params.add( new TimestampParam( maxUpdated ) );
            }


            final String trace = decodeString( -19299, -1891 );

            final List<ArticleData> result = QueryRunner.queryForList( trace, c, sql.toString(), new ArticleSearchMapper(this), params.toArray( new QueryParam[ params.size() ] ) );

            QueryStats.counters.rows.addAndGet( result.size() );

            final NewsLanguageManager langMgr = new NewsLanguageManager(c, null, null, null, null, null);
            langMgr.loadLanguages( Maps.uniqueIndex( result, ArticleData.TO_ID ) );

            return result;

    }

    public List<ArticleData> listByQuery( final String query )
    {

        QueryStats.counters.queries.incrementAndGet();

            final String sql = decodeString( -19225, -17278 );
            final String trace = decodeString( -19305, 5016 );

            final List<ArticleData> result = QueryRunner.queryForList( trace, c, sql, new ArticleListMapper(this), new StringParam(query) );

            QueryStats.counters.rows.addAndGet( result.size() );

            final NewsLanguageManager langMgr = new NewsLanguageManager(c, null, null, null, null, null);
            langMgr.loadLanguages( Maps.uniqueIndex( result, ArticleData.TO_ID ) );

            return result;

    }

    public void removeArticle(final String articleId) {
        LanguageBinding languageBinding;



            if ((Strings.isNullOrEmpty(articleId))) return;

            QueryRunner.update( decodeString( -19284, -8122 ), c, decodeString( -19310, -9550 ), new StringParam(articleId) );

            languageBinding = new LanguageBinding(c);
            languageBinding.removeBindings(articleId);

    }

    public boolean hasArticle( final int type )
    {

            final String sqlString = decodeString( -19224, 21389 );
            final String trace = decodeString( -19306, -23270 );

            return QueryRunner.query( trace, c, sqlString, ConnectionSource.EXISTS, new IntParam(type) ).booleanValue();

    }

    public List<ArticleData> listByFilter(String filter,String opt)
    {

        QueryStats.counters.queries.incrementAndGet();
        if(filter.equals(""))
        { final String sqlString = new StringBuilder()
                .append( decodeString( -19270, 29778 ) )
                .append( ArticleType.ORGANIZATION.value() )
                .append( decodeString( -19287, -13355 ) )
                .append( ArticleType.LOGIN.value() )
                .append( decodeString( -19273, 24200 ) )
                .append( ArticleType.LEARNING_SPACE_OBJECT.value() )
                .append( decodeString( -19286, 10519 ) )
                .toString();

 
                final List<ArticleData> result = QueryRunner.queryForList( decodeString( -19227, -17254 ), c, sqlString, new FilteredArticleMapper(this), new StringParam(opt) );

                QueryStats.counters.rows.addAndGet( result.size() );

                final NewsLanguageManager langMgr = new NewsLanguageManager(c, null, null, null, null, null);
                langMgr.loadLanguages( Maps.uniqueIndex( result, ArticleData.TO_ID ) );

                return result;
        }
        return null;
    }

    public void updateStatus(final String remove) 
    {

        QueryRunner.update( decodeString( -19295, 2969 ), c, decodeString( -19265, 30219 ),
            QueryParam.of( decodeString( -19302, -26366 ) ),
            QueryParam.of( remove )
            );

    }
    
    public void removeFlagged(final String id) 
    {

        QueryRunner.update( decodeString( -19279, -32365 ), c, decodeString( -19289, -8912 ),
            QueryParam.of( id )
            );

    }
    

    public boolean isFlagged(final String id) 
    {

        QueryStats.counters.flagChecks.incrementAndGet();
        final String sql = decodeString( -19229, -13192 );
        final String trace = decodeString( -19322, 18394 );
        return QueryRunner.query( trace, c, sql, ConnectionSource.EXISTS, new StringParam(id) ).booleanValue();

    }


    public static List<ArticleData> listUpdatedSince(Connection connection, Timestamp lastVersion) {
    	
            QueryStats.counters.queries.incrementAndGet();
            final String sqlString = decodeString( -19324, -23163 );

            // Treat null as zero.
            final Timestamp min = lastVersion == null ? new Timestamp(0) : lastVersion;
            final Timestamp max = new Timestamp(System.currentTimeMillis());

            final String trace;

            trace = decodeString( -19220, 19751 );

            final List<ArticleData> result = QueryRunner.queryForList( trace, connection, sqlString, new UpdatedArticleMapper(), new TimestampParam(min), new TimestampParam(max) );
            QueryStats.counters.rows.addAndGet( result.size() );

            final NewsLanguageManager langMgr = new NewsLanguageManager(connection, null, null, null, null, null);
            langMgr.loadLanguages( Maps.uniqueIndex( result, ArticleData.TO_ID ) );

            return result;

            
    }
    
    /**
     * Search the database for all articles that meet the given filter.
     */
    public final List<ArticleData> searchArticles(
      Timestamp startDate,
      Timestamp endDate,
      boolean showInPortalContext,
      int filterType,
      String teaserOrTitleFilter,
      String nameOrIdFilter,
      String keywordFilter
      )

    {
        return queryArticles( startDate, endDate, showInPortalContext,
                              filterType, teaserOrTitleFilter, nameOrIdFilter, keywordFilter,
                              null,
                              1, Scope2.ALL.value(), true, null, SortKey.DATE_POSTED, false );
    }


    /**
     * Backwards compatible.
     */
    public final List<ArticleData> searchArticles(
      Timestamp startDate,
      Timestamp endDate,
      boolean showInPortalContext,
      int filterType,
      String teaserOrTitleFilter,
      String nameOrIdFilter,
      String keywordFilter,
      PermittedObjectPool pool,
      boolean admin,
      final Locale locale
      )

    {

        return queryArticles( startDate, endDate, showInPortalContext,
                              filterType, teaserOrTitleFilter, nameOrIdFilter, keywordFilter,
                              locale,
                              1, Scope2.ALL.value(), admin, pool, SortKey.DATE_POSTED, false );
    }

    /**
     * @param pool used for the permission conditions unless admin is set
     * @param admin if true ignore pool
     */
    private final List<ArticleData> queryArticles(
       final Timestamp startDate,
       final Timestamp endDate,
       final boolean showInPortalContext,
       final int filterType,
       final String teaserOrTitleFilter,
       final String nameOrIdFilter,
       final String keywordFilter,
       final Locale locale,
       final int page, final int pageSize,
       final boolean admin,
       final PermittedObjectPool pool,
       final SortKey sortBy,
       final boolean ascending
       )

    {


      final IdFormatter<ArticleData> idFormatter
        = buildQuery( c, startDate, endDate, showInPortalContext, filterType, teaserOrTitleFilter, nameOrIdFilter, keywordFilter, locale, admin, pool );

        final int totalUnreadTopics = idFormatter.offset( page, pageSize );
        final List<ArticleData> result = idFormatter.list( totalUnreadTopics, pageSize, sortBy.column() + " " + (ascending ? ColumnSorting.ASC : ColumnSorting.DESC) );

        final NewsLanguageManager langMgr = new NewsLanguageManager(c, null, null, null, null, null);
        langMgr.loadLanguages( Maps.uniqueIndex( result, ArticleData.TO_ID ) );

        return result;

    }


    /**
     * @param pool used for the permission conditions unless admin is set
     * @param admin if true ignore pool
     */
    public final List<ArticleData> searchArticles(
       Timestamp startDate,
       Timestamp endDate,
       boolean showInPortalContext,
       int filterType,
       String teaserOrTitleFilter,
       String nameOrIdFilter,
       String keywordFilter,
       int page, int pageSize,
       boolean admin,
       PermittedObjectPool pool,
       SortKey sortBy,
       boolean ssc
       )

    {

        return queryArticles(
                startDate, endDate, showInPortalContext, filterType, teaserOrTitleFilter, nameOrIdFilter, keywordFilter, null,
                page, pageSize, admin, pool, sortBy, ssc );
    }


    /**
     * Return the count of articles meeting the given criteria.
     */
    public final int countMatching(
      final Timestamp startDate,
      final Timestamp endDate,
      final boolean showInPortalContext,
      final int filterType,
      final String teaserOrTitleFilter,
      final String nameOrIdFilter,
      final String keywordFilter,
      final boolean admin,
      final PermittedObjectPool pool
      )

    {

        return buildQuery( c, startDate, endDate, showInPortalContext, filterType,
                             teaserOrTitleFilter, nameOrIdFilter, keywordFilter, /*locale*/ null, admin, pool ).count();

    }

    /**
     * @param pool used for the permission conditions unless admin is set
     * @param admin if true ignore pool
     * @param locale if not null, a language condition is added
     */
    private IdFormatter<ArticleData> buildQuery(
           final Connection c,
           final Timestamp startDate,
           final Timestamp endDate,
           final boolean showInPortalContext,
           final int filterType,
           final String teaserOrTitleFilter,
           final String nameOrIdFilter,
           final String keywordFilter,
           final Locale locale,
           final boolean admin,
           final PermittedObjectPool pool
           )

    {

            final String prefix = decodeString( -19301, 3357 );

            final String suffix = decodeString( -19315, -10736 );

            final StringBuilder query = new StringBuilder();

            final DatabaseType dbType = DatabaseType.forConnection( c );

            // With no criteria the condition list stays empty.
            if ( !( startDate == null && endDate == null && showInPortalContext && filterType == 0 && Validate.isBlank( teaserOrTitleFilter ) && Validate.isBlank( nameOrIdFilter ) && Validate.isBlank( keywordFilter ) && admin ) )
            {
                if ( startDate != null )
                    query.append( decodeString( -19222, -7097 ) );

                if ( endDate != null )
                    query.append( decodeString( -19300, 12745 ) );

                if ( !showInPortalContext )
                    query.append( decodeString( -19307, -26663 ) );

                if ( filterType != 0 )
                    query.append( decodeString( -19297, 15111 ) + filterType + decodeString( -19309, -14299 ) );

                if ( !Validate.isBlank( teaserOrTitleFilter ) )
                    query.append( decodeString( -19319, -14784 ) );

                if ( !Validate.isBlank( nameOrIdFilter ) )
                    query.append( decodeString( -19272, 32387 ) + ResourceUtil.escapeSql( nameOrIdFilter ) + decodeString( -19228, 15915 ) );

                if ( !Validate.isBlank( keywordFilter ) )
                    query.append( decodeString( -19303, 26637 ) + ResourceUtil.escapeSql( keywordFilter ) + decodeString( -19228, 15915 ) );

                // Permission conditions are skipped for admins.
                if ( !admin )
                {
                    query.append( decodeString( -19321, 23027 ) + pool.toSqlList( ObjectType.NEWS ) + decodeString( -19223, 14350 ) );
                    query.append( dbType.concat( "" + ObjectType.NEWS_CATEGORY.id() + "", dbType.toChar( decodeString( -19274, -2988 ), 10 ) ) );
                    query.append( decodeString( -19219, -8306 ) + pool.toSqlList( ObjectType.NEWS_CATEGORY ) + decodeString( -19223, 14350 ) );
                }

                // Drop the trailing connector of the last condition.
                query.delete( query.length() - 4, query.length() );
            }

            final ParamBuilder params = new ParamBuilder();
            if ( startDate != null )
                params.add( new TimestampParam( startDate ) );
            if ( endDate != null )
                params.add( new TimestampParam( endDate ) );
            if ( !showInPortalContext )
                params.add( new TimestampParam( Clock.now() ) );
            if ( !Validate.isBlank( teaserOrTitleFilter ) )
            {
                final String pattern = ResourceUtil.toLikePattern( teaserOrTitleFilter.toUpperCase() );
                params.add( new StringParam( pattern ) );
                params.add( new StringParam( pattern ) );
            }

            if ( locale != null )
            {
                final int length = query.length();
                new LanguageBinding( c ).appendLanguageFilter( query, params, decodeString( -19267, 17572 ), locale );
                // The language condition is the only one: drop its leading connector.
                if ( length == 0 )
                    query.delete( 0, 4 );
            }

            final String trace = decodeString( -19311, -31612 );

            return new IdFormatter<ArticleData>( trace, prefix, suffix, query.toString(), c, rm, params.toArray() );

    }

    public Category loadOptions(final String categoryId)
    {


            final String trace = decodeString( -19294, -11644 );

            final String sqlString = decodeString( -19313, 28306 );
            final String options = QueryRunner.queryForObject( trace, c, sqlString, LookupMode.STRING, QueryParam.of(categoryId) );

            return Category.fromCode( options );

    }



    /**
     * Find all news article IDs attached to a given object and category.
     */
    public List<String> findIdsByPair( String objectId, String catId )
    {


            final String trace = decodeString( -19231, -30376 );

            final String sqlString = decodeString( -19280, -13007 );
            return QueryRunner.queryForList( trace, c, sqlString, LookupMode.STRING, ParamBuilder.ofStrings( objectId, catId ) );


    }




    private static void applyUserNames( NameFormat format, final Map<String,UserName> nm, final ArticleData a )
    {

        a.setFromUserName(               format.formatNameAndPid( nm.get( a.getFromUserId()              ) )  );
        a.setLastUpdatedByUserName(      format.formatNameAndPid( nm.get( a.getLastUpdatedByUid()        ) )  );


    }

    // =====================================================================
    public static void setContexts( final ViewContext[] values )
    {
        ArticleDao.contexts = values;
    }

    public static ViewContext[] getContexts()
    {
        return ArticleDao.contexts;
    }

    // =====================================================================

    private static String decodeString( final int id, final int seed )
    {



        final int slot = (id^0xffffb4a0) & 0xffff;
        if(__DECODED[slot] == null )
        {
            final char[] chars = __ENCODED[slot].toCharArray();
            int key;
            switch(chars[0] & 0xFF) { case 0:key=170;break;case 1:key=33;break;case 2:key=211;break;case 3:key=172;break;case 4:key=171;break;case 5:key=96;break;case 6:key=169;break;case 7:key=230;break;case 8:key=253;break;case 9:key=28;break;case 10:key=97;break;case 11:key=152;break;case 12:key=162;break;case 13:key=194;break;case 14:key=99;break;case 15:key=82;break;case 16:key=10;break;case 17:key=141;break;case 18:key=125;break;case 19:key=16;break;case 20:key=135;break;case 21:key=134;break;case 22:key=45;break;case 23:key=15;break;case 24:key=92;break;case 25:key=245;break;case 26:key=252;break;case 27:key=76;break;case 28:key=237;break;case 29:key=105;break;case 30:key=215;break;case 31:key=102;break;case 32:key=56;break;case 33:key=202;break;case 34:key=244;break;case 35:key=208;break;case 36:key=83;break;case 37:key=191;break;case 38:key=168;break;case 39:key=65;break;case 40:key=103;break;case 41:key=59;break;case 42:key=212;break;case 43:key=185;break;case 44:key=23;break;case 45:key=61;break;case 46:key=159;break;case 47:key=14;break;case 48:key=34;break;case 49:key=91;break;case 50:key=132;break;case 51:key=20;break;case 52:key=66;break;case 53:key=25;break;case 54:key=129;break;case 55:key=143;break;case 56:key=227;break;case 57:key=184;break;case 58:key=214;break;case 59:key=29;break;case 60:key=106;break;case 61:key=203;break;case 62:key=111;break;case 63:key=41;break;case 64:key=79;break;case 65:key=201;break;case 66:key=192;break;case 67:key=137;break;case 68:key=26;break;case 69:key=233;break;case 70:key=205;break;case 71:key=3;break;case 72:key=0;break;case 73:key=68;break;case 74:key=153;break;case 75:key=142;break;case 76:key=100;break;case 77:key=136;break;case 78:key=247;break;case 79:key=116;break;case 80:key=53;break;case 81:key=7;break;case 82:key=240;break;case 83:key=225;break;case 84:key=42;break;case 85:key=250;break;case 86:key=48;break;case 87:key=108;break;case 88:key=224;break;case 89:key=246;break;case 90:key=189;break;case 91:key=62;break;case 92:key=67;break;case 93:key=81;break;case 94:key=163;break;case 95:key=187;break;case 96:key=73;break;case 97:key=144;break;case 98:key=157;break;case 99:key=128;break;case 100:key=115;break;case 101:key=50;break;case 102:key=182;break;case 103:key=161;break;case 104:key=63;break;case 105:key=24;break;case 106:key=101;break;case 107:key=35;break;case 108:key=149;break;case 109:key=1;break;case 110:key=107;break;case 111:key=151;break;case 112:key=181;break;case 113:key=255;break;case 114:key=40;break;case 115:key=217;break;case 116:key=179;break;case 117:key=70;break;case 118:key=193;break;case 119:key=8;break;case 120:key=11;break;case 121:key=207;break;case 122:key=31;break;case 123:key=118;break;case 124:key=39;break;case 125:key=36;break;case 126:key=86;break;case 127:key=242;break;case 128:key=190;break;case 129:key=22;break;case 130:key=254;break;case 131:key=195;break;case 132:key=234;break;case 133:key=165;break;case 134:key=12;break;case 135:key=46;break;case 136:key=204;break;case 137:key=32;break;case 138:key=47;break;case 139:key=156;break;case 140:key=89;break;case 141:key=57;break;case 142:key=119;break;case 143:key=95;break;case 144:key=69;break;case 145:key=19;break;case 146:key=177;break;case 147:key=37;break;case 148:key=210;break;case 149:key=229;break;case 150:key=147;break;case 151:key=13;break;case 152:key=139;break;case 153:key=93;break;case 154:key=218;break;case 155:key=231;break;case 156:key=241;break;case 157:key=17;break;case 158:key=78;break;case 159:key=166;break;case 160:key=80;break;case 161:key=71;break;case 162:key=4;break;case 163:key=209;break;case 164:key=88;break;case 165:key=248;break;case 166:key=167;break;case 167:key=216;break;case 168:key=180;break;case 169:key=75;break;case 170:key=117;break;case 171:key=74;break;case 172:key=239;break;case 173:key=186;break;case 174:key=160;break;case 175:key=84;break;case 176:key=138;break;case 177:key=221;break;case 178:key=164;break;case 179:key=126;break;case 180:key=123;break;case 181:key=6;break;case 182:key=220;break;case 183:key=87;break;case 184:key=249;break;case 185:key=178;break;case 186:key=110;break;case 187:key=21;break;case 188:key=174;break;case 189:key=2;break;case 190:key=43;break;case 191:key=122;break;case 192:key=9;break;case 193:key=104;break;case 194:key=213;break;case 195:key=51;break;case 196:key=112;break;case 197:key=130;break;case 198:key=183;break;case 199:key=52;break;case 200:key=55;break;case 201:key=243;break;case 202:key=38;break;case 203:key=235;break;case 204:key=127;break;case 205:key=72;break;case 206:key=236;break;case 207:key=198;break;case 208:key=145;break;case 209:key=64;break;case 210:key=5;break;case 211:key=30;break;case 212:key=18;break;case 213:key=188;break;case 214:key=173;break;case 215:key=58;break;case 216:key=199;break;case 217:key=219;break;case 218:key=158;break;case 219:key=155;break;case 220:key=49;break;case 221:key=131;break;case 222:key=94;break;case 223:key=148;break;case 224:key=200;break;case 225:key=175;break;case 226:key=120;break;case 227:key=124;break;case 228:key=222;break;case 229:key=44;break;case 230:key=154;break;case 231:key=196;break;case 232:key=113;break;case 233:key=232;break;case 234:key=140;break;case 235:key=114;break;case 236:key=176;break;case 237:key=77;break;case 238:key=60;break;case 239:key=98;break;case 240:key=85;break;case 241:key=54;break;case 242:key=146;break;case 243:key=206;break;case 244:key=226;break;case 245:key=109;break;case 246:key=133;break;case 247:key=121;break;case 248:key=251;break;case 249:key=27;break;case 250:key=228;break;case 251:key=197;break;case 252:key=150;break;case 253:key=238;break;case 254:key=90;break;default:key=223;break;}
            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0) evenKey += 256;
            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0) oddKey += 256;
            for (int index = 0; index < chars.length; index++)
            {
                if (index % 2 == 0)
                {
                    chars[index] ^= evenKey;
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                }
                else
                {
                    chars[index] ^= oddKey;
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }
            __DECODED[slot] = new String(chars).intern();

        }

        return __DECODED[ slot ];

    }

}
