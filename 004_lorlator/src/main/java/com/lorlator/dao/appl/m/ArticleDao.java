package com.lorlator.dao.appl.m;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.lorlator.A.jdbc.ConnectionSource;
import com.lorlator.A.jdbc.IntValue;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.A.jdbc.TimestampParameter;
import com.lorlator.graph.ArticleQuery;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.graph.ParamType;
import com.lorlator.sql.QueryStatistics;
import com.lorlator.db.RowMapper;
import com.lorlator.graph.SqlParameter;
import com.lorlator.appl.article.Article;
import com.lorlator.appl.article.ArticleData;
import com.lorlator.appl.article.EntryType;
import com.lorlator.appl.assessment.Category;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.language.ReportBundle;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.Scope2;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.user.search.ResultPostProcessor;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.content.LocaleQuery;
import com.lorlator.error.AppException;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.BooleanText;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.sorting.SortField2;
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
import java.util.stream.Collectors;

import org.apache.curator.shaded.com.google.common.collect.Sets;

public class ArticleDao
{
  private final Connection connection;
  private static final String CONSTANT_TEXT;
  private static final RowMapper<ArticleData> ARTICLE_CACHE;
  private static String[] stringTable;
  private static final String[] ENCODED_STRINGS;
  private static final String[] DECODED_STRINGS;

  // Splits the encoded blobs into the string table used by resolveString
  static
  {
    String[] strings = new String[80];
    int count = 0;
    String blob = "";
    int blobLength = blob.length();
    char partLength = '\u0006';
    int position = -1;
    setStringTable(new String[3]);
    int key = 251;
    boolean lastBlob = false;
    while (true)
    {
      position++;
      char[] chars = blob.substring(position, position + partLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0: mask = 83; break;
        case 1: mask = 125; break;
        case 2: mask = 55; break;
        case 3: mask = 248; break;
        case 4: mask = 195; break;
        case 5: mask = 47; break;
        default: mask = 105; break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((position += partLength) < blobLength)
      {
        partLength = blob.charAt(position);
        continue;
      }
      if (lastBlob) break;
      blob = "";
      blobLength = blob.length();
      partLength = '\u00a7';
      position = -1;
      key = 175;
      lastBlob = true;
    }
    ENCODED_STRINGS = strings;
    DECODED_STRINGS = new String[80];
    CONSTANT_TEXT = resolveString(4015, -31057);
    ARTICLE_CACHE = new ArticleCacheMapper();
  }

  public ArticleDao(Connection connection)
  {
    this.connection = connection;
  }

  public ArticleData getArticle(ContextManager context, NameFormat nameFormat, String id)
  {
    QueryStatistics.counters.singleLoads.incrementAndGet();

    if (id.equals(resolveString(4061, -27357))) return null;
    ArticleData article = (ArticleData)QueryRunner.queryForObject(resolveString(3981, -2132), this.connection, resolveString(3984, -14908), new ReportLimits(this), new StringParameter(id));

    if (article == null) throw new AppException();
    new ReportBundle(this.connection, null, null, null, null, null).load(Collections.singletonMap(article.getArticleId(), article));

    Set set = Collections.singleton(article);
    fillUserNames(context, this.connection, nameFormat, set);
    return article;
  }

  private void fillUserNames(ContextManager context, Connection connection, NameFormat nameFormat, Collection<ArticleData> articles)
  {
    String[] table = getStringTable();
    if (nameFormat == null) return;

    Set lookUps = Sets.newHashSet();
    for (ArticleData article : articles)
    {
      if (!Validate.isBlank(article.getFromUserId()))
      {
        lookUps.add(article.getFromUserId());
      }
      if (!Validate.isBlank(article.getLastUpdatedByUid()))
      {
        lookUps.add(article.getLastUpdatedByUid());
      }
      if (table == null) break;
    }

    Map _nameMap = new ResultPostProcessor(context).loadNames(connection, lookUps);

    articles
      .stream()
      .forEach(article -> applyUserNames(nameFormat, _nameMap, article));
  }

  protected void insert(ArticleData article)
  {
    QueryRunner.update(resolveString(4026, -10158), this.connection, resolveString(3997, 14352), SqlParameter.of(article.getArticleId()), SqlParameter.of(article.getDisplayStatus().toString()), SqlParameter.of(article.getNewsCatId()), SqlParameter.of(article.getArticleDisplay()), SqlParameter.of(article.getFromUserId()), SqlParameter.of(Clock.now()), SqlParameter.of(article.getExpireDate()), SqlParameter.of(article.getTitle()), SqlParameter.of(article.getFileAttachmentUrl()), SqlParameter.of(article.getText()), SqlParameter.of(article.getTeaser()), SqlParameter.of(article.getPictureUrl()), SqlParameter.of(article.getDisplayOrder()), SqlParameter.of(article.getTestId()), SqlParameter.of(article.getSurveyOption().code()), SqlParameter.of(article.getAutoDelete()), SqlParameter.of(article.getDeleteDate()), SqlParameter.of(BooleanText.valueOf(article.isShowInCompCenter())), SqlParameter.of(BooleanText.valueOf(article.isReplaceNewLinesWithHTML())), SqlParameter.of(BooleanText.valueOf(article.isPoll())), SqlParameter.of(BooleanText.valueOf(article.isToDescOrg())), SqlParameter.of(article.getArticleType()));
    if (ViewContext.current() == null) setStringTable(new String[3]);
  }

  protected void update(ArticleData article)
  {
    String[] table = getStringTable();
    article.setLastUpdated(new Timestamp(System.currentTimeMillis()));
    try
    {
      PreparedStatement statement = this.connection.prepareStatement(resolveString(4050, -12750));
      try
      {
        statement.setString(1, article.getDisplayStatus().toString());
        statement.setInt(2, article.getNewsCatId());
        statement.setString(3, article.getArticleDisplay());
        statement.setString(4, article.getTitle());
        statement.setString(5, article.getFileAttachmentUrl());
        statement.setString(6, article.getTestId());
        statement.setString(7, article.getTeaser());
        statement.setTimestamp(8, article.getExpireDate());
        statement.setString(9, article.getPictureUrl());
        statement.setInt(10, article.getDisplayOrder());
        statement.setString(11, article.getAutoDelete());
        statement.setTimestamp(12, article.getDeleteDate());
        DatabaseType.setText(statement, 13, article.getText());
        statement.setString(14, BooleanText.valueOf(article.isShowInCompCenter()));
        statement.setTimestamp(15, article.getDateEntered());
        statement.setString(16, BooleanText.valueOf(article.isReplaceNewLinesWithHTML()));
        statement.setTimestamp(17, article.getLastUpdated());
        statement.setString(18, article.getLastUpdatedByUid());
        statement.setString(19, BooleanText.valueOf(article.isPoll()));
        statement.setString(20, BooleanText.valueOf(article.isToDescOrg()));
        statement.setString(21, article.getArticleType());
        statement.setString(22, article.getSurveyOption().code());
        statement.setString(23, article.getArticleId());
        int count = statement.executeUpdate();
        if (count == 0) throw new AppException();
        
      }
      finally
      {
        statement.close();
      }
    }
    catch (SQLException ex)
    {
      throw new RuntimeException(ex);
    }
    if (table == null) ViewContext.invalidate(resolveString(3988, -31356));
  }

  protected void deleteArticle(String articleKey, AccessContext context)
  {
    int deleted = QueryRunner.update(resolveString(3998, -14654), this.connection, resolveString(4010, 31882), new StringParameter(articleKey));
    if (deleted == 0) throw new AppException();
  }

  protected int deleteExpiredBefore(Timestamp expire, AccessContext context)
  {
    try
    {
      PreparedStatement statement = this.connection.prepareStatement(resolveString(3976, 13493));
      try
      {
        statement.setTimestamp(1, expire);
        statement.setQueryTimeout(180);
        return statement.executeUpdate();
      }
      finally
      {
        statement.close();
      }
    }
    catch (SQLException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  protected int deleteOlderThan(Timestamp expire)
  {
    try
    {
      PreparedStatement statement = this.connection.prepareStatement(resolveString(4056, 25860));
      try
      {
        statement.setTimestamp(1, expire);
        statement.setQueryTimeout(180);
        return statement.executeUpdate();
      }
      finally
      {
        statement.close();
      }
    }
    catch (SQLException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  protected int deleteStaleBefore(Timestamp expire)
  {
    try
    {
      PreparedStatement statement = this.connection.prepareStatement(resolveString(3995, 25835));
      try
      {
        statement.setTimestamp(1, expire);
        statement.setQueryTimeout(180);
        return statement.executeUpdate();
      }
      finally
      {
        statement.close();
      }
    }
    catch (SQLException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public void recordAccess(boolean isDelivered, boolean isUpdated, boolean isRemoved, String articleId)
  {
    QueryRunner.update(
      resolveString(4020, -24932), 
      this.connection, 
      resolveString(4059, -8987),
      new StringParameter(BooleanText.valueOf(isDelivered)),
      new StringParameter(BooleanText.valueOf(isUpdated)),
      new StringParameter(BooleanText.valueOf(isRemoved)),
      new TimestampParameter(new Timestamp(System.currentTimeMillis())),
      new StringParameter(articleId));
  }

  public int count()
  {
    return QueryRunner.queryForValue(resolveString(4025, 26926), this.connection, resolveString(3980, -5180), ParamType.INTEGER)
      .intValue();
  }

  public List<String> findIds(boolean includeHidden, int modifieBy, String query, Timestamp from, Timestamp until)
  {
    return findIdsWithLocale(includeHidden, modifieBy, query, from, until, true, null); }

  public List<String> findIdsWithLocale(boolean includeHidden, int modifiedBy, String query, Timestamp from, Timestamp until, boolean localeFilter, Locale locale)
  {
    String[] table = getStringTable();
    ParameterBuilder parameterBuilder = new ParameterBuilder();

    StringBuilder sql = new StringBuilder(resolveString(4007, -25715));
    if ((from != null) || (until != null) || (!includeHidden) || (modifiedBy != 0) || (localeFilter) || (!Validate.isBlank(query))) {
      sql.append(resolveString(4055, -16028));
      if (from != null) sql.append(resolveString(4000, 5369));
      if (until != null) sql.append(resolveString(3973, 27469));
      if (!includeHidden) sql.append(resolveString(3983, 11706));
      if (modifiedBy != 0) sql.append(resolveString(4060, 19775) + modifiedBy + resolveString(3985, 31260));
      if (localeFilter) sql.append(resolveString(4005, -29263));
      if (!Validate.isBlank(query)) sql.append(resolveString(4012, -17611));
      sql.delete(sql.length() - 4, sql.length());
      if (from != null) parameterBuilder.add(new TimestampParameter(from));
      if (until != null) parameterBuilder.add(new TimestampParameter(until));
      if (!includeHidden)parameterBuilder.add(new TimestampParameter(Clock.now()));
      if (!Validate.isBlank(query)) {
        String _query = JdbcUtils.escape(query.toUpperCase());
        parameterBuilder.add(new StringParameter(_query));
        parameterBuilder.add(new StringParameter(_query));
        if (table == null) sql.append(resolveString(3990, -19187));
      }
    }
    else sql.append(resolveString(3990, -19187));
    if (locale != null)
      new LocaleQuery(this.connection).appendFilter(sql, parameterBuilder, resolveString(3975, -29811), locale);
    sql.append(resolveString(4014, -4340));
    return QueryRunner.queryForList(resolveString(3969, 29780), this.connection, sql.toString(), ParamType.STRING, parameterBuilder.toArray());
  }

  public List<String> findIdsForKey(String key)
  {
    return QueryRunner.queryForList(resolveString(4006, 17388), this.connection, resolveString(4018, 14212), ParamType.STRING, new StringParameter(key));
  }

  public String fetchString(String id)
  {
    return (String)QueryRunner.queryForObject(resolveString(3996, 26388), this.connection, resolveString(4011, -29258), ParamType.STRING, new StringParameter(id));
  }

  public List<Article> listArticles(ContextManager context, String articleGroup)
  {
    return listArticlesFormatted(context, articleGroup, null);
  }

  public List<Article> listArticlesFormatted(ContextManager context, String articleGroup, NameFormat nameFormat)
  {
    QueryStatistics.counters.listLoads.incrementAndGet();
    List list = QueryRunner.queryForList(resolveString(3987, 5293), 
      this.connection, resolveString(4009, 10894), 
      new AccessibleArticleMapper(context), 
      new StringParameter(articleGroup));
    QueryStatistics.counters.rowsLoaded.addAndGet(list.size());
    List _articleDataCollection = (List)list.stream()
      .map(Article.TO_ARTICLE_DATA)
      .collect(Collectors.toList());
    new ReportBundle(this.connection, null, null, null, null, null).load(Maps.uniqueIndex(_articleDataCollection, ArticleData.TO_ID));
    fillUserNames(context, this.connection, nameFormat, _articleDataCollection);
    return list;
  }

  public int countAccessible()
  {
    String objectFilter = resolveString(4030, 31756) + 
      EntryType.ORGANIZATION.code() + resolveString(4052, 12779) + 
      EntryType.LOGIN.code() + resolveString(3994, -26883) + 
      EntryType.LEARNING_SPACE_OBJECT.code() + resolveString(4001, 32643);

    return QueryRunner.queryForValue(resolveString(4013, -7576), this.connection, objectFilter, ParamType.INTEGER)
      .intValue();
  }

  public List<ArticleData> findNewsSince(Timestamp date)
  {
    QueryStatistics.counters.listLoads.incrementAndGet();

    StringBuilder where = new StringBuilder();
    where.append(resolveString(3989, -25176))
      .append(resolveString(4048, 1139))
      .append(resolveString(4027, 26528));
    List params = new ArrayList();
    params.add(ParameterBuilder.parameter(ObjectType.NEWS.id()));
    if (date != null)
    {
      where.append(resolveString(3991, -17055));
      params.add(new TimestampParameter(date));
    }
    List list = QueryRunner.queryForList(resolveString(4031, -18637), this.connection, where.toString(), new NewsArticleMapper(this), (SqlParameter[])params.toArray(new SqlParameter[params.size()]));
    QueryStatistics.counters.rowsLoaded.addAndGet(list.size());
    new ReportBundle(this.connection, null, null, null, null, null).load(Maps.uniqueIndex(list, ArticleData.TO_ID));
    return list;
  }

  public List<ArticleData> findByQuery(String query)
  {
    QueryStatistics.counters.listLoads.incrementAndGet();
    List list = QueryRunner.queryForList(resolveString(4054, 22722), this.connection, resolveString(4019, -24208), new ArticleKeyMapper(this), new StringParameter(query));
    QueryStatistics.counters.rowsLoaded.addAndGet(list.size());
    new ReportBundle(this.connection, null, null, null, null, null).load(Maps.uniqueIndex(list, ArticleData.TO_ID));
    return list;
  }

  public void removeArticle(String articleId)
  {
    if (Strings.isNullOrEmpty(articleId)) return;
    QueryRunner.update(resolveString(3978, 4020), this.connection, resolveString(3979, -7936), new StringParameter(articleId));
    new LocaleQuery(this.connection).removeFor(articleId);
  }

  public boolean isPresent(int newsId)
  {
    return QueryRunner.queryForBoolean(resolveString(4029, -30192), 
      this.connection, 
      resolveString(4016, 8259), 
      ConnectionSource.EXISTS, 
      new IntValue(newsId)).booleanValue();
  }

  public List<ArticleData> findByUserSearch(String langPref, String countryCode)
  {
    QueryStatistics.counters.listLoads.incrementAndGet();
    if (langPref.equals("")) {
      String objectFilter = resolveString(4058, -6720) + EntryType.ORGANIZATION.code() + resolveString(4052, 12779) + EntryType.LOGIN.code() + resolveString(3994, -26883) + EntryType.LEARNING_SPACE_OBJECT.code() + resolveString(4003, 24277);

      List list = QueryRunner.queryForList(resolveString(3992, -1821), this.connection, objectFilter, new ArticleSearchMapper(this), new StringParameter(countryCode));
      QueryStatistics.counters.rowsLoaded.addAndGet(list.size());
      new ReportBundle(this.connection, null, null, null, null, null).load(Maps.uniqueIndex(list, ArticleData.TO_ID));
      return list;
    }
    return null;
  }

  public void updateByKey(String articleId)
  {
    QueryRunner.update(resolveString(3982, 19750), this.connection, resolveString(3971, 17068), SqlParameter.of(resolveString(4008, -1622)), SqlParameter.of(articleId));
  }

  public void markRemoved(String articleId)
  {
    QueryRunner.update(resolveString(4053, 9103), this.connection, resolveString(4049, 19107), SqlParameter.of(articleId));
  }

  public boolean exists(String articleId)
  {
    QueryStatistics.counters.existenceChecks.incrementAndGet();
    return QueryRunner.queryForBoolean(resolveString(3974, -21904), 
      this.connection, 
      resolveString(4023, 18997), 
      ConnectionSource.EXISTS, 
      new StringParameter(articleId)).booleanValue();
  }

  public static List<ArticleData> findUpdatedSince(Connection connection, Timestamp since)
  {
    QueryStatistics.counters.listLoads.incrementAndGet();

    Timestamp from = since == null ? new Timestamp(0L) : since;
    Timestamp until = new Timestamp(System.currentTimeMillis());

    List list = QueryRunner.queryForList(resolveString(4024, -17150), 
      connection, 
      resolveString(3968, 24977), 
      new UpdatedArticleMapper(), 
      new TimestampParameter(from), 
      new TimestampParameter(until));

    QueryStatistics.counters.rowsLoaded.addAndGet(list.size());
    new ReportBundle(connection, null, null, null, null, null).load(Maps.uniqueIndex(list, ArticleData.TO_ID));

    return list;
  }

  private final List<ArticleData> queryArticles(Timestamp from, Timestamp until, boolean excludeHiddenArticles, int modifiedBy, String language, String region, String title, Locale filterLocale, int index, int count, boolean strictPermissions, PermittedObjectPool permission, SortField2 sortField, boolean sortAscending)
  {
    ArticleQuery articleQuery = buildArticleQuery(this.connection, from, until, excludeHiddenArticles, modifiedBy, language, region, title, filterLocale, strictPermissions, permission);
    int firstRow = articleQuery.firstRow(index, count);
    List articles = articleQuery.fetch(firstRow, count, sortField.column() + " " + (sortAscending ? ColumnSorting.ASC : ColumnSorting.DESC));
    new ReportBundle(this.connection, null, null, null, null, null).load(Maps.uniqueIndex(articles, ArticleData.TO_ID));
    return articles;
  }

  public final List<ArticleData> searchArticles(Timestamp from, Timestamp until, boolean excludeHiddenArticles, int modifiedBy, String language, String region, String title)
  {
    return queryArticles(from, until, excludeHiddenArticles, modifiedBy, language, region, title, null, 1, Scope2.ALL.value(), true, null, SortField2.DATE_POSTED, false);
  }

  public final List<ArticleData> searchArticlesLocalized(Timestamp from, Timestamp until, boolean excludeHiddenArticles, int modifiedBy, String language, String region, String title, PermittedObjectPool permission, boolean strictPermissions, Locale filterLocale)
  {
    return queryArticles(from, until, excludeHiddenArticles, modifiedBy, language, region, title, filterLocale, 1, Scope2.ALL.value(), strictPermissions, permission, SortField2.DATE_POSTED, false);
  }

  public final List<ArticleData> queryArticlesPaged(Timestamp from, Timestamp until, boolean excludeHiddenArticles, int modifiedBy, String language, String region, String title, int index, int count, boolean strictPermissions, PermittedObjectPool permission, SortField2 sortField, boolean sortAscending)
  {
    return queryArticles(from, until, excludeHiddenArticles, modifiedBy, language, region, title, null, index, count, strictPermissions, permission, sortField, sortAscending);
  }

  public final int countArticles(Timestamp from, Timestamp until, boolean excludeHiddenArticles, int modifiedBy, String language, String region, String title, boolean strictPermissions, PermittedObjectPool permission)
  {
    ArticleQuery articleQuery = buildArticleQuery(this.connection, from, until, excludeHiddenArticles, modifiedBy, language, region, title, null, strictPermissions, permission);
    return articleQuery.count();
  }

  private ArticleQuery<ArticleData> buildArticleQuery(Connection connection, Timestamp from, Timestamp until, boolean excludeHiddenArticles, int modifiedBy, String language, String region, String title, Locale filterLocale, boolean strictPermissions, PermittedObjectPool permission)
  {
    String queryHead = resolveString(3999, 27446);
    String queryBody = resolveString(4004, -30372);

    StringBuilder where = new StringBuilder();
    DatabaseType databaseType = DatabaseType.forConnection(connection);
    if ((from != null) || (until != null) || (!excludeHiddenArticles) || (modifiedBy != 0) || (!Validate.isBlank(language)) || (!Validate.isBlank(region)) || (!Validate.isBlank(title)) || (!strictPermissions)) {
      if (from != null) where.append(resolveString(4063, -7896));
      if (until != null) where.append(resolveString(3973, 27469));
      if (!excludeHiddenArticles) where.append(resolveString(3983, 11706));
      if (modifiedBy != 0) where.append(resolveString(4060, 19775) + modifiedBy + resolveString(3985, 31260));
      if (!Validate.isBlank(language)) where.append(resolveString(3977, -16817));
      if (!Validate.isBlank(region)) where.append(resolveString(4051, 27747) + JdbcUtils.escape(region) + resolveString(3972, -24279));
      if (!Validate.isBlank(title)) where.append(resolveString(4022, 5887) + JdbcUtils.escape(title) + resolveString(3972, -24279));
      if (!strictPermissions) {
        where.append(resolveString(4028, -31652) + permission.permittedIds(ObjectType.NEWS) + resolveString(4017, -28237));

        String categoryType = "" + ObjectType.NEWS_CATEGORY.id() + "";
        where.append(databaseType.combine(categoryType, databaseType
          .format(resolveString(4021, 16528), 10)));
        where.append(resolveString(3993, 28095) + permission
          .permittedIds(ObjectType.NEWS_CATEGORY) + resolveString(4017, -28237));
      }
      where.delete(where.length() - 4, where.length());
    }
    ParameterBuilder parameterBuilder = new ParameterBuilder();
    if (from != null) parameterBuilder.add(new TimestampParameter(from));
    if (until != null) parameterBuilder.add(new TimestampParameter(until));
    if (!excludeHiddenArticles) parameterBuilder.add(new TimestampParameter(Clock.now()));
    if (!Validate.isBlank(language)) {
      String _query = JdbcUtils.escape(language.toUpperCase());
      parameterBuilder.add(new StringParameter(_query));
      parameterBuilder.add(new StringParameter(_query));
    }

    if (filterLocale != null) {
      int whereOffset = where.length();
      new LocaleQuery(connection).appendFilter(where, parameterBuilder, resolveString(3975, -29811), filterLocale);
      if (whereOffset == 0) where.delete(0, 4);
    }
    return new ArticleQuery<>(
      resolveString(4002, 12721), 
      queryHead, 
      queryBody, 
      where.toString(), 
      connection, 
      ARTICLE_CACHE, 
      parameterBuilder.toArray());
  }

  public Category findCategory(String articleId)
  {
    return Category.fromCode(QueryRunner.queryForObject(resolveString(4057, 8580), this.connection, resolveString(4062, -8958), ParamType.STRING, 
      SqlParameter.of(articleId)));
  }

  public List<String> findIdsForPair(String fromUserIdDateEntered1, String fromUserIdDateEntered2)
  {
    return QueryRunner.queryForList(resolveString(3986, -27713), this.connection, resolveString(3970, -27851), ParamType.STRING, ParameterBuilder.parameters(
      new String[] { fromUserIdDateEntered1, fromUserIdDateEntered2 }));
  }

  private static void applyUserNames(NameFormat nameFormat, Map nameMap, ArticleData article)
  {
    article.setFromUserName(nameFormat.formatNameAndPid((UserName)nameMap.get(article.getFromUserId())));
    article.setLastUpdatedByUserName(nameFormat.formatNameAndPid((UserName)nameMap.get(article.getLastUpdatedByUid())));
  }

  public static void setStringTable(String[] table)
  {
    stringTable = table;
  }

  public static String[] getStringTable()
  {
    return stringTable;
  }

  // Decodes an entry of the encoded string table once and caches it
  private static String resolveString(int id, int seed)
  {
    int index = (id ^ 0xf94) & 0xffff;
    if (DECODED_STRINGS[index] == null)
    {
      char[] chars = ENCODED_STRINGS[index].toCharArray();
      int shift;
      switch (chars[0] & 0xff)
      {
      case 0: shift = 102; break;
      case 1: shift = 64; break;
      case 2: shift = 236; break;
      case 3: shift = 84; break;
      case 4: shift = 224; break;
      case 5: shift = 125; break;
      case 6: shift = 159; break;
      case 7: shift = 81; break;
      case 8: shift = 237; break;
      case 9: shift = 100; break;
      case 10: shift = 142; break;
      case 11: shift = 105; break;
      case 12: shift = 145; break;
      case 13: shift = 89; break;
      case 14: shift = 194; break;
      case 15: shift = 228; break;
      case 16: shift = 132; break;
      case 17: shift = 29; break;
      case 18: shift = 178; break;
      case 19: shift = 250; break;
      case 20: shift = 95; break;
      case 21: shift = 244; break;
      case 22: shift = 230; break;
      case 23: shift = 231; break;
      case 24: shift = 158; break;
      case 25: shift = 58; break;
      case 26: shift = 204; break;
      case 27: shift = 44; break;
      case 28: shift = 186; break;
      case 29: shift = 17; break;
      case 30: shift = 87; break;
      case 31: shift = 252; break;
      case 32: shift = 170; break;
      case 33: shift = 242; break;
      case 34: shift = 156; break;
      case 35: shift = 24; break;
      case 36: shift = 234; break;
      case 37: shift = 31; break;
      case 38: shift = 183; break;
      case 39: shift = 11; break;
      case 40: shift = 94; break;
      case 41: shift = 232; break;
      case 42: shift = 38; break;
      case 43: shift = 80; break;
      case 44: shift = 51; break;
      case 45: shift = 140; break;
      case 46: shift = 165; break;
      case 47: shift = 108; break;
      case 48: shift = 222; break;
      case 49: shift = 41; break;
      case 50: shift = 93; break;
      case 51: shift = 249; break;
      case 52: shift = 32; break;
      case 53: shift = 57; break;
      case 54: shift = 163; break;
      case 55: shift = 74; break;
      case 56: shift = 151; break;
      case 57: shift = 16; break;
      case 58: shift = 52; break;
      case 59: shift = 154; break;
      case 60: shift = 96; break;
      case 61: shift = 59; break;
      case 62: shift = 69; break;
      case 63: shift = 213; break;
      case 64: shift = 221; break;
      case 65: shift = 3; break;
      case 66: shift = 235; break;
      case 67: shift = 0; break;
      case 68: shift = 193; break;
      case 69: shift = 200; break;
      case 70: shift = 127; break;
      case 71: shift = 172; break;
      case 72: shift = 121; break;
      case 73: shift = 113; break;
      case 74: shift = 206; break;
      case 75: shift = 126; break;
      case 76: shift = 21; break;
      case 77: shift = 115; break;
      case 78: shift = 251; break;
      case 79: shift = 103; break;
      case 80: shift = 63; break;
      case 81: shift = 216; break;
      case 82: shift = 239; break;
      case 83: shift = 247; break;
      case 84: shift = 133; break;
      case 85: shift = 8; break;
      case 86: shift = 248; break;
      case 87: shift = 66; break;
      case 88: shift = 152; break;
      case 89: shift = 171; break;
      case 90: shift = 169; break;
      case 91: shift = 187; break;
      case 92: shift = 218; break;
      case 93: shift = 255; break;
      case 94: shift = 207; break;
      case 95: shift = 55; break;
      case 96: shift = 26; break;
      case 97: shift = 4; break;
      case 98: shift = 45; break;
      case 99: shift = 78; break;
      case 100: shift = 123; break;
      case 101: shift = 139; break;
      case 102: shift = 28; break;
      case 103: shift = 67; break;
      case 104: shift = 220; break;
      case 105: shift = 40; break;
      case 106: shift = 117; break;
      case 107: shift = 9; break;
      case 108: shift = 42; break;
      case 109: shift = 196; break;
      case 110: shift = 168; break;
      case 111: shift = 88; break;
      case 112: shift = 107; break;
      case 113: shift = 233; break;
      case 114: shift = 37; break;
      case 115: shift = 34; break;
      case 116: shift = 76; break;
      case 117: shift = 5; break;
      case 118: shift = 229; break;
      case 119: shift = 245; break;
      case 120: shift = 130; break;
      case 121: shift = 238; break;
      case 122: shift = 160; break;
      case 123: shift = 217; break;
      case 124: shift = 137; break;
      case 125: shift = 167; break;
      case 126: shift = 131; break;
      case 127: shift = 30; break;
      case 128: shift = 162; break;
      case 129: shift = 61; break;
      case 130: shift = 53; break;
      case 131: shift = 33; break;
      case 132: shift = 173; break;
      case 133: shift = 27; break;
      case 134: shift = 166; break;
      case 135: shift = 114; break;
      case 136: shift = 101; break;
      case 137: shift = 118; break;
      case 138: shift = 75; break;
      case 139: shift = 36; break;
      case 140: shift = 208; break;
      case 141: shift = 161; break;
      case 142: shift = 43; break;
      case 143: shift = 85; break;
      case 144: shift = 182; break;
      case 145: shift = 56; break;
      case 146: shift = 149; break;
      case 147: shift = 110; break;
      case 148: shift = 116; break;
      case 149: shift = 90; break;
      case 150: shift = 68; break;
      case 151: shift = 241; break;
      case 152: shift = 99; break;
      case 153: shift = 19; break;
      case 154: shift = 195; break;
      case 155: shift = 71; break;
      case 156: shift = 49; break;
      case 157: shift = 214; break;
      case 158: shift = 175; break;
      case 159: shift = 211; break;
      case 160: shift = 184; break;
      case 161: shift = 79; break;
      case 162: shift = 192; break;
      case 163: shift = 25; break;
      case 164: shift = 48; break;
      case 165: shift = 136; break;
      case 166: shift = 109; break;
      case 167: shift = 86; break;
      case 168: shift = 7; break;
      case 169: shift = 146; break;
      case 170: shift = 226; break;
      case 171: shift = 243; break;
      case 172: shift = 12; break;
      case 173: shift = 144; break;
      case 174: shift = 203; break;
      case 175: shift = 70; break;
      case 176: shift = 199; break;
      case 177: shift = 46; break;
      case 178: shift = 155; break;
      case 179: shift = 1; break;
      case 180: shift = 240; break;
      case 181: shift = 181; break;
      case 182: shift = 91; break;
      case 183: shift = 20; break;
      case 184: shift = 148; break;
      case 185: shift = 150; break;
      case 186: shift = 225; break;
      case 187: shift = 106; break;
      case 188: shift = 134; break;
      case 189: shift = 15; break;
      case 190: shift = 50; break;
      case 191: shift = 104; break;
      case 192: shift = 22; break;
      case 193: shift = 179; break;
      case 194: shift = 60; break;
      case 195: shift = 2; break;
      case 196: shift = 210; break;
      case 197: shift = 197; break;
      case 198: shift = 177; break;
      case 199: shift = 98; break;
      case 200: shift = 10; break;
      case 201: shift = 120; break;
      case 202: shift = 97; break;
      case 203: shift = 176; break;
      case 204: shift = 185; break;
      case 205: shift = 198; break;
      case 206: shift = 18; break;
      case 207: shift = 54; break;
      case 208: shift = 223; break;
      case 209: shift = 62; break;
      case 210: shift = 147; break;
      case 211: shift = 111; break;
      case 212: shift = 190; break;
      case 213: shift = 119; break;
      case 214: shift = 143; break;
      case 215: shift = 128; break;
      case 216: shift = 112; break;
      case 217: shift = 83; break;
      case 218: shift = 191; break;
      case 219: shift = 122; break;
      case 220: shift = 141; break;
      case 221: shift = 180; break;
      case 222: shift = 219; break;
      case 223: shift = 47; break;
      case 224: shift = 164; break;
      case 225: shift = 246; break;
      case 226: shift = 23; break;
      case 227: shift = 73; break;
      case 228: shift = 35; break;
      case 229: shift = 72; break;
      case 230: shift = 77; break;
      case 231: shift = 254; break;
      case 232: shift = 6; break;
      case 233: shift = 135; break;
      case 234: shift = 39; break;
      case 235: shift = 124; break;
      case 236: shift = 13; break;
      case 237: shift = 227; break;
      case 238: shift = 153; break;
      case 239: shift = 82; break;
      case 240: shift = 209; break;
      case 241: shift = 189; break;
      case 242: shift = 129; break;
      case 243: shift = 201; break;
      case 244: shift = 205; break;
      case 245: shift = 188; break;
      case 246: shift = 212; break;
      case 247: shift = 174; break;
      case 248: shift = 138; break;
      case 249: shift = 157; break;
      case 250: shift = 253; break;
      case 251: shift = 65; break;
      case 252: shift = 202; break;
      case 253: shift = 215; break;
      case 254: shift = 92; break;
      default: shift = 14; break;
      }
      int evenKey = (seed & 0xff) - shift;
      if (evenKey < 0) evenKey += 256;
      int oddKey = ((seed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) oddKey += 256;
      for (int i = 0; i < chars.length; i++)
      {
        if (i % 2 == 0)
        {
          chars[i] = (char)(chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else
        {
          chars[i] = (char)(chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      DECODED_STRINGS[index] = new String(chars).intern();
    }
    return DECODED_STRINGS[index];
  }
}
